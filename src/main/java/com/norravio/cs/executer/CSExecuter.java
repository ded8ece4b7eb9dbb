/*
 * Makes sure a usable client security installation exists, then runs its updater between two
 * integrity checks, all from the constructor. The order is fixed: read the compiler variables and
 * the current Java home, start logging, and check that the running JRE lies under CS_JAVA_HOME. It
 * then resolves the installation directory and wipes and reinstalls it when
 * validCSInstallationExists rejects it. After that it prepares the directory, verifies it, runs
 * the updater, verifies again and exits with 0. The checks after the reinstall decision report
 * failures through a yes/no dialog whose callbacks either rerun the initial installer or exit with
 * -1.
 */
package com.norravio.cs.executer;

import com.install4j.api.launcher.ApplicationLauncher;
import com.install4j.runtime.installer.config.InstallerConfig;
import com.install4j.runtime.util.VersionCheck;
import com.norravio.cs.executer.consistence.ClientSecurityIntegrityVerifier;
import com.norravio.cs.executer.consistence.ClientSecurityUpdaterPreparation;
import com.norravio.cs.executer.logger.Logger;
import com.norravio.cs.executer.ui.ExceptionText;
import com.norravio.cs.executer.ui.Notification;
import com.norravio.cs.executer.utils.EnvironmentUtils;
import com.norravio.cs.executer.utils.ExceptionHandlingUtils;
import com.norravio.cs.executer.utils.ExecutionUtils;
import com.norravio.cs.executer.utils.Install4JApiUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

public class CSExecuter {

  private static final Logger logger = Logger.buildFor(CSExecuter.class);
  /**
   * Installed versions that VersionCheck does not accept against this minimum make
   * validCSInstallationExists return false, which leads to a wipe and reinstall.
   */
  private static final String MIN_SUPPORTED_CS_VERSION = "3.19.0.2";
  /**
   * Compared with the media set id read from the installed config; a match counts as an invalid
   * installation.
   */
  private static final String INCOMPATIBLE_MEDIA_FILE_ID = "windowsMediaFileId";

  private final String applicationId;
  private final String publisher;
  private final String shortName;
  private final String javaHome;

  /**
   * Shared by the validity test, which uses it to locate the verification XML, and by both
   * integrity checks.
   */
  private final ClientSecurityIntegrityVerifier consistencyChecker = new ClientSecurityIntegrityVerifier();

  public static void main(String[] args) {
    // The constructor does all the work; it is handed to executeAndShowDialogOnException together
    // with a callback that exits with status 1.
    ExceptionHandlingUtils.executeAndShowDialogOnException(CSExecuter::new, () -> System.exit(1));
  }

  private CSExecuter() {
    applicationId = Install4JApiUtils.getCompilerVariable("csUpdaterApplicationId");
    publisher = Install4JApiUtils.getCompilerVariable("csPublisher");
    shortName = Install4JApiUtils.getCompilerVariable("csShortName");

    javaHome = EnvironmentUtils.getCurrentJavaHome();
    Logger.initializeLogging(publisher, shortName);
    // Runs before anything on disk is touched, so a wrong JRE stops the run before any deletion or
    // install.
    checkJavaHome(javaHome);

    File clientSecurityInstallationDirectory = determineClientSecurityInstallationPath(publisher, shortName);
    String clientSecurityInstallationPath = clientSecurityInstallationDirectory.getAbsolutePath();

    // Any rejected installation, including one whose directory does not exist, is deleted and
    // installed fresh.
    if (!validCSInstallationExists(clientSecurityInstallationDirectory)) {
      try (Stream<Path> walk = Files.walk(clientSecurityInstallationDirectory.toPath())) {
        // Reverse path order puts children before their parents, because a child path compares
        // greater than its parent, so each directory is already empty when File.delete reaches it.
        walk.sorted(Comparator.reverseOrder())
            .map(Path::toFile)
            .forEach(File::delete);
      } catch (IOException e) {
        // Files.walk also throws here when the directory does not exist yet, as on a first run;
        // that case lands here as well and is only logged.
        logger.error("failed to delete old cs installation directory %s but continue anyway", clientSecurityInstallationPath);
      }

      initialClientSecurityDownloadAndInstallation();
    }
    //Installationsverzeichnis vorbereiten
    prepareInstallationDirectory(clientSecurityInstallationPath);
    //installation integrity verifizieren
    checkConsistencyOfClientSecurityInstallation(clientSecurityInstallationPath);
    //updater aufrufen
    executeCsUpdaterApplication(clientSecurityInstallationPath);
    //installation integrity verifizieren
    checkConsistencyOfClientSecurityInstallation(clientSecurityInstallationPath);

    // Exits explicitly with 0 once the second integrity check has returned.
    System.exit(0);
  }

  /**
   * Returns true only if the directory and its verification XML both exist, the media set id
   * differs from the incompatible one, and the version passes the minimum check; every other
   * outcome returns false.
   */
  private boolean validCSInstallationExists(File clientSecurityInstallationDirectory) {
    String clientSecurityInstallationPath = clientSecurityInstallationDirectory.getAbsolutePath();
    try {
      if (!clientSecurityInstallationDirectory.exists() ||
          !consistencyChecker.determineVerificationXMLFile(clientSecurityInstallationPath).exists()) {
        return false;
      }
      InstallerConfig config = ExecutionUtils.determineInstallerConfig(clientSecurityInstallationPath);

      // reject installations from the incompatible media set
      if (INCOMPATIBLE_MEDIA_FILE_ID.equals(config.getMediaSetId())) {
        return false;
      }

      // reject versions older than the minimum supported version
      String csApplicationVersion = config.getApplicationVersion();
      if (!VersionCheck.checkCompatible(MIN_SUPPORTED_CS_VERSION, csApplicationVersion)) {
        return false;
      }
    } catch (Exception e) {
      // Any failure while reading the config counts as "no valid installation" and triggers a
      // reinstall instead of an error for the user.
      logger.error("could not determine installed cs version", e);
      //keine user information anzeigen
      return false;
    }
    return true;
  }

  /**
   * Requires CS_JAVA_HOME and the current Java home to be set, and the current home to lie inside
   * CS_JAVA_HOME. Every failure is rethrown with the generic initialization text, and the detailed
   * message is kept as the cause.
   */
  private void checkJavaHome(String currentJavaHome) {
    try {
      String csJavaHome = System.getenv(EnvironmentUtils.CS_JAVA_HOME_ENV_VARIABLE_NAME);
      if (csJavaHome == null) {
        throw new IllegalStateException("CS_JAVA_HOME is not set");
      }
      if (currentJavaHome == null) {
        throw new IllegalStateException("current java home is not set");
      }
      Path csJavaHomeJavaHomePath = Paths.get(csJavaHome).toAbsolutePath();
      Path currentJavaHomePath = Paths.get(currentJavaHome).toAbsolutePath();
      // Path.startsWith compares whole name elements: with CS_JAVA_HOME C:\cs\jre, the home
      // C:\cs\jre\bin passes, but C:\cs\jre2 fails.
      if (!currentJavaHomePath.startsWith(csJavaHomeJavaHomePath)) {
        throw new IllegalStateException(String.format("current java home '%s' does not corresponds to value of " +
            "CS_JAVA_HOME environment variable '%s'", currentJavaHome, csJavaHome));
      }
    } catch (Exception e) {
      // Wraps the IllegalStateExceptions above too, so callers only see this RuntimeException.
      throw new RuntimeException(ExceptionText.INCORRECT_INITIALIZED_EXCEPTION_TEXT, e);
    }

  }

  private File determineClientSecurityInstallationPath(String publisher, String shortName) {
    try {
      return ExecutionUtils.determineClientSecurityApplicationPath(publisher, shortName);
    } catch (Exception e) {
      throw new RuntimeException(ExceptionText.DETERMINE_PREVIOUS_INSTALLATION_EXCEPTION_TEXT, e);
    }
  }


  private void initialClientSecurityDownloadAndInstallation() {
    try {
      String tempDir = System.getProperty("java.io.tmpdir");
      // With tmpdir /tmp, publisher P and short name S, the installer logs to
      // /tmp/P/S/init_cs.log.
      String logFile = tempDir + File.separator + publisher + File.separator + shortName + File.separator + "init_cs.log";
      // The third argument true makes the launch blocking, so the constructor only goes on to
      // prepare and verify the directory once the installer has finished.
      ApplicationLauncher.launchApplication("initialCSInstaller", new String[] {
          "-Dinstall4j.log=" + logFile,
          "-Dinstall4j.logTimestamps=true"
      }, true, null);
    } catch (IOException e) {
      throw new RuntimeException(ExceptionText.INSTALLATION_EXCEPTION_TEXT, e);
    }
  }

  /**
   * Failures are not rethrown. Once the dialog call returns, the constructor carries on with the
   * next step.
   */
  private void prepareInstallationDirectory(String clientSecurityInstallationPath) {
    try {
      ClientSecurityUpdaterPreparation.prepareInstallationDirectory(clientSecurityInstallationPath, javaHome);
    } catch (Exception e) {
      logger.error(ExceptionText.CONSISTENCY_CHECK_EXCEPTION_TEXT, e);
      // Offers a reset: one callback reruns the initial installer, the other exits with -1.
      Notification
          .showErrorMessageDialog(ExceptionText.CONSISTENCY_CHECK_EXCEPTION_TEXT + ExceptionText.RESET_INSTALLATION_TEXT,
              "Ja", " Nein", this::initialClientSecurityDownloadAndInstallation, () -> System.exit(-1));
    }
  }

  /**
   * Verifies the installation against the updater application id and the current Java home; it is
   * called both before and after the updater runs.
   */
  private void checkConsistencyOfClientSecurityInstallation(String clientSecurityInstallationPath) {
    try {
      consistencyChecker.verifyIntegrity(clientSecurityInstallationPath, applicationId, javaHome);
    } catch (Exception e) {
      logger.error(ExceptionText.CONSISTENCY_CHECK_EXCEPTION_TEXT, e);
      Notification
          .showErrorMessageDialog(ExceptionText.CONSISTENCY_CHECK_EXCEPTION_TEXT + ExceptionText.RESET_INSTALLATION_TEXT,
              "Ja", " Nein", this::initialClientSecurityDownloadAndInstallation, () -> System.exit(-1));
    }
  }

  /**
   * Resolves the updater executable inside the installation and refuses to run it if the file is
   * missing. That failure, like any launch failure, goes to the reset dialog.
   */
  private void executeCsUpdaterApplication(String clientSecurityInstallationPath) {
    try {
      File executableFile = ExecutionUtils.determineCSUpdaterApplicationFile(clientSecurityInstallationPath);
      logger.info("execute '%s'", executableFile);
      if (!executableFile.exists()) {
        throw new IllegalStateException("executable does not exit");
      }
      ExecutionUtils.executeApplication(executableFile, null, null, true);
    } catch (Exception e) {
      logger.error(ExceptionText.EXECUTE_CS_EXCEPTION_TEXT, e);
      Notification
          .showErrorMessageDialog(ExceptionText.EXECUTE_CS_EXCEPTION_TEXT + ExceptionText.RESET_INSTALLATION_TEXT,
              "Ja", " Nein", this::initialClientSecurityDownloadAndInstallation, () -> System.exit(-1));
    }
  }
}
