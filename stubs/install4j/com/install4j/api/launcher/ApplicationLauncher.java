// Stand-in for install4j (the installer and launcher runtime, which Maven Central does not serve): runs a launcher of the running
// installation.
package com.install4j.api.launcher;

import com.exe4j.runtime.util.ResourceHelper;
import com.install4j.runtime.installer.config.LauncherConfig;
import com.install4j.runtime.installer.helper.launching.LaunchDescriptor;
import com.install4j.runtime.installer.helper.launching.LaunchHelper;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import static com.install4j.runtime.installer.config.InstallerConfig.getConfigFromFile;
import static com.install4j.runtime.installer.helper.InstallerUtil.getInstallerFile;

public class ApplicationLauncher {

  public interface Callback {
    void exited(int exitValue);

    void prepareShutdown();
  }

  public static void launchApplication(String launcherId, String[] arguments, boolean blocking, Callback callback) throws IOException {
    LauncherConfig launcher = getConfigFromFile(getInstallerFile("i4jparams.conf")).getLauncherConfigById(launcherId);
    if (launcher == null) {
      throw new IOException("unknown launcher " + launcherId);
    }
    Process process = LaunchHelper.launchApplication(
        new LaunchDescriptor(new File(ResourceHelper.getRuntimeDir().getParentFile(), launcher.getFile()))
            .arguments(arguments == null ? null : Arrays.asList(arguments)));
    if (process == null) {
      throw new IOException("could not start launcher " + launcherId);
    }
    if (blocking) {
      try {
        int exitValue = process.waitFor();
        if (callback != null) {
          callback.exited(exitValue);
        }
      } catch (InterruptedException e) {
        throw new IOException(e);
      }
    }
  }
}
