/*
 * Thin wrapper over install4j logging that formats messages with String.format and tags each one
 * with the owning class. initializeLogging redirects the install4j log to a per-product file in
 * the temp directory.
 */
package com.norravio.cs.executer.logger;

import com.install4j.api.Util;
import com.install4j.runtime.installer.helper.LoggerImpl;

import java.io.File;

public class Logger {

  private final Class<?> clazz;

  public static Logger buildFor(Class<?> clazz) {
    return new Logger(clazz);
  }

  private Logger(Class<?> clazz) {
    this.clazz = clazz;
  }

  /**
   * The message is a format string, so a literal percent sign must be written as %%.
   */
  public void info(String message, Object... args) {
    Util.logInfo(clazz, String.format(message, args));
  }

  public void error(String message, Object... args) {
    Util.logError(clazz, String.format(message, args));
  }

  /**
   * Logs the formatted message first, then the throwable's stack trace; the format arguments come
   * after the throwable.
   */
  public void error(String message, Throwable t, Object... args) {
    error(message, args);
    Util.log(t);
  }

  /**
   * The log path is built from the system temp directory plus the two names; for example /tmp with
   * X and Y gives /tmp/X/Y/exec.log. The properties are set before checkAlternativeLogfile so that
   * it picks them up.
   */
  public static void initializeLogging(String manufacturerName, String applicationFolderName) {
    String tempDir = System.getProperty("java.io.tmpdir");
    System.setProperty("install4j.log", tempDir + File.separator + manufacturerName + File.separator + applicationFolderName + File.separator + "exec.log");
    System.setProperty("install4j.logTimestamps", Boolean.TRUE.toString());

    ((LoggerImpl) com.install4j.runtime.installer.helper.Logger.getInstance()).checkAlternativeLogfile();
  }

}
