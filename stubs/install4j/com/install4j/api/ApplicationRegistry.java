// Stand-in for install4j (the installer and launcher runtime, which Maven Central does not serve): the registry of installations,
// here a plain text file ~/.install4j-registry with one "applicationId installationFolder" a line.
package com.install4j.api;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ApplicationRegistry {

  public static ApplicationInfo[] getApplicationInfoById(String id) {
    try {
      return Files.readAllLines(Paths.get(System.getProperty("user.home"), ".install4j-registry")).stream()
          .map(line -> line.split(" ", 2))
          .filter(entry -> entry.length == 2 && entry[0].equals(id))
          .map(entry -> new ApplicationInfo(new File(entry[1])))
          .toArray(ApplicationInfo[]::new);
    } catch (IOException e) {
      return new ApplicationInfo[0];
    }
  }

  public static class ApplicationInfo {
    private final File installationDirectory;

    ApplicationInfo(File installationDirectory) {
      this.installationDirectory = installationDirectory;
    }

    public File getInstallationDirectory() {
      return installationDirectory;
    }
  }
}
