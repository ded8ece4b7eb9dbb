/*
 * Puts an installation directory into the state that ClientSecurityIntegrityVerifier checks. It
 * writes the target JRE path plus a newline into both the install and the preferred JRE config
 * files, then removes the local JRE bundle directory. A later verification then finds matching
 * file contents and no bundle.
 */
package com.norravio.cs.executer.consistence;

import com.norravio.cs.executer.utils.EnvironmentUtils;
import com.norravio.cs.executer.utils.FileOutputStreamUtils;
import com.norravio.cs.executer.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

public class ClientSecurityUpdaterPreparation {

  public static void prepareInstallationDirectory(String clientSecurityInstallationPath, String targedJRE) throws IOException {

    Path installedJreConfigFilePath = EnvironmentUtils.getInstallJREConfigFilePath(clientSecurityInstallationPath);
    FileOutputStreamUtils.writeTextToFile(
        installedJreConfigFilePath.toFile(),
        targedJRE + "\n"
    );

    Path preferedJreConfigFilePath = EnvironmentUtils.getPreferedJREConfigFilePath(clientSecurityInstallationPath);
    FileOutputStreamUtils.writeTextToFile(
        preferedJreConfigFilePath.toFile(),
        targedJRE + "\n"
    );

    Path localJreBundle = EnvironmentUtils.getJREBundlePath(clientSecurityInstallationPath);
    File localJreBundleFile = localJreBundle.toFile();
    // Deleting only when present lets repeated runs succeed when the bundle is already gone.
    if (localJreBundleFile.exists()) {
      FileUtils.deleteDirectory(localJreBundleFile);
    }
  }
}
