// Stand-in for install4j (the installer and launcher runtime, which Maven Central does not serve): how the update check shows itself.
package com.install4j.api.update;

public enum ApplicationDisplayMode {
  /**
   * Only UNATTENDED exists in this stub, while install4j also defines GUI and CONSOLE.
   */
  UNATTENDED
}
