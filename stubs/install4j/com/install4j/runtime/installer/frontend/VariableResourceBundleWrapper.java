// Stand-in for install4j (the installer and launcher runtime, which Maven Central does not serve): a ResourceBundle over the current messages.
package com.install4j.runtime.installer.frontend;

import java.util.Enumeration;
import java.util.ResourceBundle;

public class VariableResourceBundleWrapper extends ResourceBundle {

  private final ResourceBundle messages;

  VariableResourceBundleWrapper(ResourceBundle messages) {
    this.messages = messages;
  }

  @Override
  protected Object handleGetObject(String key) {
    return messages.containsKey(key) ? messages.getObject(key) : null;
  }

  @Override
  public Enumeration<String> getKeys() {
    return messages.getKeys();
  }
}
