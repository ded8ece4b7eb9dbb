// Stand-in for install4j (the installer and launcher runtime, which Maven Central does not serve): VersionCheck.
package com.install4j.runtime.util;

public class VersionCheck {

  /** True when version is at least minimumVersion, dotted numbers compared part by part. */
  public static boolean checkCompatible(String minimumVersion, String version) {
    String[] minimum = minimumVersion.split("\\.");
    String[] current = version.split("\\.");
    for (int i = 0; i < Math.max(minimum.length, current.length); i++) {
      int minimumPart = i < minimum.length ? Integer.parseInt(minimum[i]) : 0;
      int currentPart = i < current.length ? Integer.parseInt(current[i]) : 0;
      if (currentPart != minimumPart) {
        return currentPart > minimumPart;
      }
    }
    return true;
  }
}
