// Stand-in for install4j (the installer and launcher runtime, which Maven Central does not serve): the user has canceled.
package com.install4j.api.context;

public class UserCanceledException extends Exception {
}
