// Stand-in for install4j (the installer and launcher runtime, which Maven Central does not serve): messages read from properties.
package com.install4j.runtime.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class FileResourceBundle extends PropertyResourceBundle {

  public FileResourceBundle(InputStream in, ResourceBundle parent) throws IOException {
    super(in);
    setParent(parent);
  }
}
