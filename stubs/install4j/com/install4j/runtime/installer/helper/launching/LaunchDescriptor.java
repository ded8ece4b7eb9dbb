// Stand-in for install4j (the installer and launcher runtime, which Maven Central does not serve): what LaunchHelper starts.
package com.install4j.runtime.installer.helper.launching;

import java.io.File;
import java.util.List;
import java.util.Map;

public class LaunchDescriptor {

  final File file;
  List<String> arguments;
  Map<String, String> environmentVariables;
  boolean receiveProcess;
  Process process;

  public LaunchDescriptor(File file) {
    this.file = file;
  }

  public LaunchDescriptor arguments(List<String> arguments) {
    this.arguments = arguments;
    return this;
  }

  public LaunchDescriptor specificEnvironmentVariables(Map<String, String> environmentVariables) {
    this.environmentVariables = environmentVariables;
    return this;
  }

  public LaunchDescriptor receiveProcess(boolean receiveProcess) {
    this.receiveProcess = receiveProcess;
    return this;
  }

  public Process getProcess() {
    return process;
  }
}
