// Stand-in for install4j (the installer and launcher runtime, which Maven Central does not serve): FileUtil.
package com.exe4j.runtime.util;

import java.io.File;
import java.io.IOException;

public class FileUtil {

  public static String getCanonicalPath(File file) {
    try {
      return file.getCanonicalPath();
    } catch (IOException e) {
      return file.getAbsolutePath();
    }
  }
}
