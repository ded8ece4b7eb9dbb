// Stand-in for install4j (the installer and launcher runtime, which Maven Central does not serve): the context of an installer.
package com.install4j.api.context;

public interface InstallerContext extends Context {
}
