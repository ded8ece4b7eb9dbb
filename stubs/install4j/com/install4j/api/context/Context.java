// Stand-in for install4j (the installer and launcher runtime, which Maven Central does not serve): the context of an action.
package com.install4j.api.context;

import java.io.File;

public interface Context {

  String getCompilerVariable(String variableName);

  File getInstallationDirectory();
}
