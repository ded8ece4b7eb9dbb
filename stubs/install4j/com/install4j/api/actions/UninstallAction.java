// Stand-in for install4j (the installer and launcher runtime, which Maven Central does not serve): an action of an uninstaller.
package com.install4j.api.actions;

import com.install4j.api.context.Context;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;

public interface UninstallAction {

  void init(Context context);

  boolean uninstall(UninstallerContext context) throws UserCanceledException;
}
