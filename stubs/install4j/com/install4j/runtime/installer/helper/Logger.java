// Stand-in for install4j (the installer and launcher runtime, which Maven Central does not serve): the runtime's log.
package com.install4j.runtime.installer.helper;

public abstract class Logger {

  private static final Logger INSTANCE = new LoggerImpl();

  public static Logger getInstance() {
    return INSTANCE;
  }

  public abstract void log(Object requester, String level, String message);

  public abstract void log(Throwable t);
}
