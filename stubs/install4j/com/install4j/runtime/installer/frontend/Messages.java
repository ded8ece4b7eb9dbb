// Stand-in for install4j (the installer and launcher runtime, which Maven Central does not serve): the installer's messages,
// empty until the host sets them.
package com.install4j.runtime.installer.frontend;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

public class Messages {

  private static ResourceBundle messages = new ListResourceBundle() {
    @Override
    protected Object[][] getContents() {
      return new Object[0][];
    }
  };

  public static VariableResourceBundleWrapper getMessagesInternal() {
    return new VariableResourceBundleWrapper(messages);
  }

  public static void setMessages(ResourceBundle newMessages) {
    messages = newMessages;
  }
}
