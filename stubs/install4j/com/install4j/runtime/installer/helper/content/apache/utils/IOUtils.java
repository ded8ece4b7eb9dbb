// Stand-in for install4j (the installer and launcher runtime, which Maven Central does not serve): IOUtils.
package com.install4j.runtime.installer.helper.content.apache.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

  public static void closeQuietly(Closeable closeable) {
    try {
      if (closeable != null) {
        closeable.close();
      }
    } catch (IOException ignored) {
    }
  }
}
