// Stand-in for install4j (the installer and launcher runtime, which Maven Central does not serve): an action of an installer.
package com.install4j.api.actions;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;

public abstract class AbstractInstallAction {

  public abstract boolean install(InstallerContext context) throws UserCanceledException;
}
