// Stand-in for install4j (the installer and launcher runtime, which Maven Central does not serve): the compiler variables of the
// running installation's i4jparams.conf, read anew on each call.
package com.install4j.api.launcher;

import com.install4j.runtime.installer.config.InstallerConfig;
import com.install4j.runtime.installer.helper.InstallerUtil;

import java.io.IOException;

public class Variables {

  public static String getCompilerVariable(String variableName) throws IOException {
    String value = InstallerConfig.getConfigFromFile(InstallerUtil.getInstallerFile("i4jparams.conf"))
        .getCompilerVariables().get(variableName);
    if (value == null) {
      throw new IOException("no compiler variable " + variableName);
    }
    return value;
  }

  public static void clearInstallerVariablesCache() {
    // nothing is cached here
  }
}
