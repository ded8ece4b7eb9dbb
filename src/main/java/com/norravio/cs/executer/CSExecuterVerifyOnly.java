/*
 * Runs only the preparation and integrity check for a client security installation and reports the
 * result on standard output and through the exit code. With fewer than two arguments it takes the
 * application id, publisher and short name from compiler variables and resolves the installation
 * as CSExecuter does. With two arguments (installation path and JRE path) it reads those values
 * from the installation's own i4jparams.conf. Unlike CSExecuter, exceptions from both checks
 * propagate to the constructor, which prints a result line instead of showing a dialog.
 */
package com.norravio.cs.executer;

import com.install4j.runtime.installer.config.InstallerConfig;
import com.norravio.cs.executer.consistence.ClientSecurityIntegrityVerifier;
import com.norravio.cs.executer.consistence.ClientSecurityUpdaterPreparation;
import com.norravio.cs.executer.logger.Logger;
import com.norravio.cs.executer.ui.ExceptionText;
import com.norravio.cs.executer.utils.EnvironmentUtils;
import com.norravio.cs.executer.utils.ExecutionUtils;
import com.norravio.cs.executer.utils.Install4JApiUtils;

import java.io.File;
import java.util.Map;

public class CSExecuterVerifyOnly {
  private static final Logger logger = Logger.buildFor(CSExecuterVerifyOnly.class);

  private final String applicationId;
  private final String publisher;
  private final String shortName;
  private final String javaHome;
  /**
   * Filled on the first call to getCompilerVariableByInstallationPath and reused afterwards.
   */
  private Map<String, String> compilerVariables;
  private final String clientSecurityInstallationPath;
  private final ClientSecurityIntegrityVerifier consistencyChecker = new ClientSecurityIntegrityVerifier();

  public static void main(String[] args) {
    // Exactly one argument also falls back to the no-argument mode; any third argument is ignored.
    if (args != null && args.length > 1) {
      new CSExecuterVerifyOnly(args[0], args[1]);
    } else {
      new CSExecuterVerifyOnly();
    }
  }

  private CSExecuterVerifyOnly() {
    applicationId = Install4JApiUtils.getCompilerVariable("csUpdaterApplicationId");
    publisher = Install4JApiUtils.getCompilerVariable("csPublisher");
    shortName = Install4JApiUtils.getCompilerVariable("csShortName");

    javaHome = EnvironmentUtils.getCurrentJavaHome();
    Logger.initializeLogging(publisher, shortName);

    // This lookup sits outside the try below, so a failure here leaves main as a RuntimeException
    // and not as "Integrity check failed.".
    File clientSecurityInstallationDirectory = determineClientSecurityInstallationPath(publisher, shortName);
    clientSecurityInstallationPath = clientSecurityInstallationDirectory.getAbsolutePath();
    try {
      //Installationsverzeichnis vorbereiten
      prepareInstallationDirectory(clientSecurityInstallationPath);
      //installation integrity verifizieren
      checkConsistencyOfClientSecurityInstallation(clientSecurityInstallationPath);
      // Exit code 0 means both checks passed; the catch block below exits with 1.
      System.out.println("Integrity check ok.");
      System.exit(0);
    } catch (Exception e) {
      logger.error(ExceptionText.CONSISTENCY_CHECK_EXCEPTION_TEXT, e);
      System.out.println("Integrity check failed.");
      System.exit(1);
    }
    System.exit(0);
  }

  private CSExecuterVerifyOnly(String csInstallationPath, String installedJREPath) {
    // Each missing, blank or nonexistent path prints a message to standard error and exits with 1
    // before any check runs.
    if (csInstallationPath == null || csInstallationPath.isBlank()) {
      System.err.println("no passed client security installation path");
      System.exit(1);
    }
    if (installedJREPath == null || installedJREPath.isBlank()) {
      System.err.println("no passed jre installation path");
      System.exit(1);
    }
    File clientSecurityInstallationDirectory = new File(csInstallationPath);
    if (!clientSecurityInstallationDirectory.exists()) {
      System.err.println("cannot find client security installation path " + csInstallationPath);
      System.exit(1);
    }
    File jreInstallationDirectory = new File(installedJREPath);
    if (!jreInstallationDirectory.exists()) {
      System.err.println("cannot find jre installation path " + installedJREPath);
      System.exit(1);
    }
    clientSecurityInstallationPath = clientSecurityInstallationDirectory.getAbsolutePath();

    // The three lookups share the cached map, which is loaded from this installation's config on
    // the first call.
    applicationId = getCompilerVariableByInstallationPath(clientSecurityInstallationPath, "csUpdaterApplicationId");
    publisher = getCompilerVariableByInstallationPath(clientSecurityInstallationPath, "csPublisher");
    shortName = getCompilerVariableByInstallationPath(clientSecurityInstallationPath, "csShortName");
    // The supplied JRE path replaces the running Java home for both checks.
    javaHome = installedJREPath;

    Logger.initializeLogging(publisher, shortName);

    try {
      //Installationsverzeichnis vorbereiten
      prepareInstallationDirectory(clientSecurityInstallationPath);
      //installation integrity verifizieren
      checkConsistencyOfClientSecurityInstallation(clientSecurityInstallationPath);
      System.out.println("Checked.");
    } catch (Exception e) {
      logger.error(ExceptionText.CONSISTENCY_CHECK_EXCEPTION_TEXT, e);
      System.out.println("Failed.");
    }
    // In this mode the exit code is 0 whether the checks pass or fail; only the printed "Checked."
    // or "Failed." tells them apart.
    System.exit(0);
  }

  private File determineClientSecurityInstallationPath(String publisher, String shortName) {
    try {
      return ExecutionUtils.determineClientSecurityApplicationPath(publisher, shortName);
    } catch (Exception e) {
      throw new RuntimeException(ExceptionText.DETERMINE_PREVIOUS_INSTALLATION_EXCEPTION_TEXT, e);
    }
  }


  private void checkConsistencyOfClientSecurityInstallation(String clientSecurityInstallationPath) throws Exception {
    consistencyChecker.verifyIntegrity(clientSecurityInstallationPath, applicationId, javaHome);
  }

  private void prepareInstallationDirectory(String clientSecurityInstallationPath) throws Exception {
    ClientSecurityUpdaterPreparation.prepareInstallationDirectory(clientSecurityInstallationPath, javaHome);
  }

  /**
   * The path is used only while nothing is cached; once the map is loaded, later calls ignore
   * csInstallationPath. A name missing from the map returns null.
   */
  public String getCompilerVariableByInstallationPath(String csInstallationPath, String variableName) {
    try {
      if (compilerVariables == null) {
        File configFile = new File(csInstallationPath + "/.install4j/i4jparams.conf");
        InstallerConfig config = InstallerConfig.getConfigFromFile(configFile);
        compilerVariables = config.getCompilerVariables();
      }
      return compilerVariables.get(variableName);
    } catch (Exception e) {
      // When the config cannot be read, the value comes from the system property of the same name.
      // Nothing is cached in that case, so each call retries the file.
      return System.getProperty(variableName);
    }
  }
}
