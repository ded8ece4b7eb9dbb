/*
 * During uninstall, looks up every installation registered under the application id from the
 * compiler variable csUpdaterApplicationId and runs each one's updater uninstaller, waiting for
 * each to finish. On Linux it also runs the uninstaller found under the login user's home. init
 * must run before uninstall, because it fills the fields that uninstall uses for logging and
 * lookup. Both return paths of uninstall give true, so a failed uninstaller never aborts this
 * uninstall.
 */
package com.norravio.cs.executer.actions.uninstall;

import com.install4j.api.ApplicationRegistry;
import com.install4j.api.Util;
import com.install4j.api.actions.UninstallAction;
import com.install4j.api.context.Context;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.norravio.cs.executer.logger.Logger;
import com.norravio.cs.executer.utils.EnvironmentUtils;
import com.norravio.cs.executer.utils.ExecutionUtils;
import com.norravio.cs.executer.utils.Install4JApiUtils;

import java.io.File;
import java.util.Map;

public class UninstallCSAction implements UninstallAction {
  private static final Logger logger = Logger.buildFor(UninstallCSAction.class);

  private String applicationId;
  private String publisher;
  private String shortName;

  @Override
  public void init(Context context) {
    this.applicationId = Install4JApiUtils.getCompilerVariable("csUpdaterApplicationId");
    this.publisher = Install4JApiUtils.getCompilerVariable("csPublisher");
    this.shortName = Install4JApiUtils.getCompilerVariable("csShortName");
  }

  @Override
  public boolean uninstall(UninstallerContext context) throws UserCanceledException {
    // Done first so that every later message goes to the exec.log under this publisher and
    // product.
    Logger.initializeLogging(publisher, shortName);

    // Without an id, no uninstaller runs, but true is still returned so the surrounding uninstall
    // goes on.
    if (applicationId == null) {
      logger.error("could not read compiler variable 'csUpdaterApplicationId'");
      return true;
    }

    ApplicationRegistry.ApplicationInfo[] applications = ApplicationRegistry.getApplicationInfoById(applicationId);
    logger.info("found %d applications for uninstall", applications.length);
    // With zero registered applications this loop does nothing and only the Linux case below can
    // apply.
    for (ApplicationRegistry.ApplicationInfo applicationInfo : applications) {
      File uninstallerFile =
          ExecutionUtils.determineCSUpdaterUninstallerFile(applicationInfo.getInstallationDirectory()
              .getAbsolutePath());
      executeUninstaller(uninstallerFile);
    }

    if (Util.isLinux()) {
      String lognameHome = EnvironmentUtils.determineLognameUserhomeOnLinux();
      // Handles a copy installed per user, for example home /home/user with publisher X and short
      // name Y gives the folder /home/user/.X/Y.
      if (lognameHome != null && new File(lognameHome).exists()) {
        // $LOGNAME_USERHOME/.$COMPANY_FOLDER/$PRODUCT_FOLDER
        File uninstallerFile =
            ExecutionUtils.determineCSUpdaterUninstallerFile(lognameHome + "/." + context.getCompilerVariable("csPublisher")
                + "/" + context.getCompilerVariable("csShortName"));
        executeUninstaller(uninstallerFile);
      }
    }

    return true;
  }

  /**
   * Runs the uninstaller with the default CS Java home environment variables and blocks until it
   * ends. A missing file or any exception is only logged, so one broken uninstaller does not stop
   * the others.
   */
  private void executeUninstaller(File uninstallerFile) {
    try {
      if (uninstallerFile.exists()) {
        logger.info("execute '%s'", uninstallerFile);
        Map<String, String> envVars = EnvironmentUtils.getDefaultCSJavaHomeEnvironmentVariables();
        ExecutionUtils.executeApplicationBlocking(uninstallerFile, null, envVars, "csuninstall");
      } else {
        logger.error("file '%s' does not exist.", uninstallerFile);
      }
    } catch (Exception e) {
      logger.error("could not uninstall '%s'", e, uninstallerFile.toString());
    }
  }
}
