// Stand-in for install4j (the installer and launcher runtime, which Maven Central does not serve): starts a launcher file with the
// process's environment plus the descriptor's variables, its output on this process's.
package com.install4j.runtime.installer.helper.launching;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LaunchHelper {

  /** @return the started process, or null where it can't start */
  public static Process launchApplication(LaunchDescriptor descriptor) {
    List<String> command = new ArrayList<>();
    command.add(descriptor.file.getAbsolutePath());
    if (descriptor.arguments != null) {
      command.addAll(descriptor.arguments);
    }
    ProcessBuilder builder = new ProcessBuilder(command).directory(descriptor.file.getAbsoluteFile().getParentFile())
        .redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT);
    if (descriptor.environmentVariables != null) {
      builder.environment().putAll(descriptor.environmentVariables);
    }
    try {
      Process process = builder.start();
      if (descriptor.receiveProcess) {
        descriptor.process = process;
      }
      return process;
    } catch (IOException e) {
      return null;
    }
  }
}
