/*
 * Entry point that chooses between a verify-only run and the normal start. In normal mode it
 * starts logging, checks a remote update descriptor and runs a blocking updater when an update is
 * offered, then launches the executer application with default environment variables and exits
 * with 0. The --verifyOnly flag hands control to CSExecuterVerifyOnly instead.
 */
package com.norravio.cs.executer;

import com.install4j.api.launcher.ApplicationLauncher;
import com.install4j.api.update.ApplicationDisplayMode;
import com.install4j.api.update.UpdateChecker;
import com.install4j.api.update.UpdateDescriptor;
import com.install4j.api.update.UpdateDescriptorEntry;
import com.norravio.cs.executer.logger.Logger;
import com.norravio.cs.executer.ui.ExceptionText;
import com.norravio.cs.executer.utils.EnvironmentUtils;
import com.norravio.cs.executer.utils.ExceptionHandlingUtils;
import com.norravio.cs.executer.utils.ExecutionUtils;
import com.norravio.cs.executer.utils.Install4JApiUtils;

import java.io.File;
import java.util.Map;
import java.util.Objects;

public class CSExecuterInitializer {
  private static final String UPDATES_XML_FILE = "/updates.xml";
  private static final String ARG_OPT_VERIFY_ONLY = "--verifyOnly";

  private static final Logger logger = Logger.buildFor(CSExecuterInitializer.class);

  public static void main(String[] args) {
    boolean verifyOnlyMode = false;
    // The flag may appear at any position; any other arguments are ignored.
    if (args != null && args.length > 0) {
      for (String arg : args) {
        if (Objects.equals(ARG_OPT_VERIFY_ONLY, arg)) {
          verifyOnlyMode = true;
        }
      }
    }
    if (verifyOnlyMode) {
      // Passes no arguments, so CSExecuterVerifyOnly takes its compiler-variable path rather than
      // the explicit two-path mode.
      CSExecuterVerifyOnly.main(new String[0]);
    } else {
      ExceptionHandlingUtils.executeAndShowDialogOnException(CSExecuterInitializer::new, () -> System.exit(1));
    }
  }

  private CSExecuterInitializer() {
    String publisher = Install4JApiUtils.getCompilerVariable("csPublisher");
    String shortName = Install4JApiUtils.getCompilerVariable("csShortName");
    Logger.initializeLogging(publisher, shortName);

    // The update check must finish before the executer starts, because the blocking updater is
    // launched and waited for here.
    checkForBlockingUpdate();
    runCSExecuter();
    System.exit(0);
  }

  private void runCSExecuter() {
    try {
      Map<String, String> defaults = EnvironmentUtils.getDefaultCSJavaHomeEnvironmentVariables();
      // putAll lets a custom variable override a Java home default that has the same key.
      defaults.putAll(EnvironmentUtils.getDefaultCSCustomEnvironmentVariables());
      File applicationFile = ExecutionUtils.determineCSExecuterApplicationFile();
      ExecutionUtils.executeApplication(applicationFile, null, defaults, false);
    } catch (Exception e) {
      throw new IllegalStateException(ExceptionText.EXECUTE_CS_EXCEPTION_TEXT, e);
    }
  }

  private void checkForBlockingUpdate() {
    //check if there is a blocking update
    try {
      // The descriptor URL is the csExecuterUrl compiler variable with /updates.xml appended.
      String updateUrl = Install4JApiUtils.getCompilerVariable("csExecuterUrl") + UPDATES_XML_FILE;
      UpdateDescriptor updateDescriptor = UpdateChecker.getUpdateDescriptor(updateUrl, ApplicationDisplayMode.UNATTENDED);
      UpdateDescriptorEntry possibleUpdateEntry = updateDescriptor.getPossibleUpdateEntry();
      // A non-null entry means an update applies. The launch blocks (third argument true) until
      // the updater returns.
      if (possibleUpdateEntry != null) {
        ApplicationLauncher.launchApplication("blockingUpdater", null, true, null);
      }
    } catch (Exception e) {
      // Failures here, such as an unreachable URL, are only logged, so startup goes on without the
      // update check.
      logger.error(String.format("could not determine blocking update because of '%s'", e));
    }
  }
}
