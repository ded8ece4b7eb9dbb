// Stand-in for install4j (the installer and launcher runtime, which Maven Central does not serve): InstallerUtil.
package com.install4j.runtime.installer.helper;

import com.exe4j.runtime.util.ResourceHelper;

import java.io.File;

public class InstallerUtil {

  /** The file of that name in the running installation's .install4j folder. */
  public static File getInstallerFile(String name) {
    return new File(ResourceHelper.getRuntimeDir(), name);
  }
}
