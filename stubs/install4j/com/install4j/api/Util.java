// Stand-in for install4j (the installer and launcher runtime, which Maven Central does not serve): the operating system, the log
// and the dialogs: Swing's where there is a display; headless, on the console, answers read from standard input.
package com.install4j.api;

import com.install4j.runtime.installer.helper.Logger;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

import javax.swing.JOptionPane;

public class Util {

  private static final BufferedReader CONSOLE = new BufferedReader(new InputStreamReader(System.in));

  public static boolean isWindows() {
    return osName().startsWith("windows");
  }

  public static boolean isMacOS() {
    return osName().startsWith("mac");
  }

  public static boolean isLinux() {
    return osName().startsWith("linux");
  }

  private static String osName() {
    return System.getProperty("os.name").toLowerCase(Locale.ROOT);
  }

  public static void logInfo(Object requester, String message) {
    Logger.getInstance().log(requester, "INFO", message);
  }

  public static void logError(Object requester, String message) {
    Logger.getInstance().log(requester, "ERROR", message);
  }

  public static void log(Throwable t) {
    Logger.getInstance().log(t);
  }

  public static void showErrorMessage(String message) {
    if (GraphicsEnvironment.isHeadless()) {
      System.err.println(message);
    } else {
      JOptionPane.showMessageDialog(null, message, null, JOptionPane.ERROR_MESSAGE);
    }
  }

  /** @return the index of the option chosen, or -1 where there is none */
  public static int showOptionDialog(String message, String[] options, int messageType) {
    if (!GraphicsEnvironment.isHeadless()) {
      return JOptionPane.showOptionDialog(null, message, null, JOptionPane.DEFAULT_OPTION, messageType, null, options, options[0]);
    }
    System.out.println(message);
    for (int i = 0; i < options.length; i++) {
      System.out.println("[" + (i + 1) + "] " + options[i].trim());
    }
    try {
      String answer = CONSOLE.readLine();
      int chosen = answer == null ? 0 : Integer.parseInt(answer.trim());
      return chosen >= 1 && chosen <= options.length ? chosen - 1 : -1;
    } catch (IOException | NumberFormatException e) {
      return -1;
    }
  }
}
