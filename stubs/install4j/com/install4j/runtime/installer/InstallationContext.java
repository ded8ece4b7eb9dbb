// Stand-in for install4j (the installer and launcher runtime, which Maven Central does not serve): the host's context for an
// installation, its folder and the compiler variables of its .install4j/i4jparams.conf.
package com.install4j.runtime.installer;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UninstallerContext;
import com.install4j.runtime.installer.config.InstallerConfig;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class InstallationContext implements InstallerContext, UninstallerContext {

  private final File installationDirectory;
  private final Map<String, String> compilerVariables;

  public InstallationContext(File installationDirectory) throws IOException {
    this.installationDirectory = installationDirectory;
    compilerVariables = InstallerConfig.getConfigFromFile(new File(installationDirectory, ".install4j/i4jparams.conf"))
        .getCompilerVariables();
  }

  @Override
  public String getCompilerVariable(String variableName) {
    return compilerVariables.get(variableName);
  }

  @Override
  public File getInstallationDirectory() {
    return installationDirectory;
  }
}
