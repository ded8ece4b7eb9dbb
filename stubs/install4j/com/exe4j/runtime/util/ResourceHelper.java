// Stand-in for install4j (the installer and launcher runtime, which Maven Central does not serve): ResourceHelper.
package com.exe4j.runtime.util;

import java.io.File;

public class ResourceHelper {

  /** The running installation's .install4j folder, named by the system property install4j.runtimeDir (null without it). */
  public static File getRuntimeDir() {
    String runtimeDir = System.getProperty("install4j.runtimeDir");
    return runtimeDir == null ? null : new File(runtimeDir).getAbsoluteFile();
  }
}
