// Stand-in for install4j (the installer and launcher runtime, which Maven Central does not serve): an installation's
// .install4j/i4jparams.conf, here a plain properties file with applicationId, applicationVersion, mediaSetId,
// launcher.<id>=<file, relative to the installation folder> and variable.<name>=<value>.
package com.install4j.runtime.installer.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class InstallerConfig {

  private static final String VARIABLE_PREFIX = "variable.";

  private final Properties properties = new Properties();

  public static InstallerConfig getConfigFromFile(File file) throws IOException {
    InstallerConfig config = new InstallerConfig();
    try (InputStream in = new FileInputStream(file)) {
      config.properties.load(in);
    }
    return config;
  }

  public String getApplicationId() {
    return properties.getProperty("applicationId");
  }

  public String getApplicationVersion() {
    return properties.getProperty("applicationVersion");
  }

  public String getMediaSetId() {
    return properties.getProperty("mediaSetId");
  }

  /** The launcher of that id, or null for an unknown id. */
  public LauncherConfig getLauncherConfigById(String id) {
    String file = properties.getProperty("launcher." + id);
    return file == null ? null : new LauncherConfig(file);
  }

  public Map<String, String> getCompilerVariables() {
    Map<String, String> variables = new HashMap<>();
    for (String name : properties.stringPropertyNames()) {
      if (name.startsWith(VARIABLE_PREFIX)) {
        variables.put(name.substring(VARIABLE_PREFIX.length()), properties.getProperty(name));
      }
    }
    return variables;
  }
}
