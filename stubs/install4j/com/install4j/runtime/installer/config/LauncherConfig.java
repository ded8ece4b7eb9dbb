// Stand-in for install4j (the installer and launcher runtime, which Maven Central does not serve): a launcher of an installation.
package com.install4j.runtime.installer.config;

public class LauncherConfig {

  private final String file;

  LauncherConfig(String file) {
    this.file = file;
  }

  /** The launcher's file, relative to the installation folder. */
  public String getFile() {
    return file;
  }
}
