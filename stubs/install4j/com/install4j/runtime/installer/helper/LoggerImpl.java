// Stand-in for install4j (the installer and launcher runtime, which Maven Central does not serve): writes the log to standard error
// until checkAlternativeLogfile() opens the file that the system property install4j.log names.
package com.install4j.runtime.installer.helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;

public class LoggerImpl extends Logger {

  private PrintStream out = System.err;

  public synchronized void checkAlternativeLogfile() {
    String logFile = System.getProperty("install4j.log");
    if (logFile == null) {
      return;
    }
    File file = new File(logFile).getAbsoluteFile();
    file.getParentFile().mkdirs();
    try {
      out = new PrintStream(new FileOutputStream(file, true), true, StandardCharsets.UTF_8);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  public synchronized void log(Object requester, String level, String message) {
    String timestamp = Boolean.getBoolean("install4j.logTimestamps") ? "[" + LocalDateTime.now() + "] " : "";
    String name = requester instanceof Class ? ((Class<?>) requester).getName() : String.valueOf(requester);
    out.println(timestamp + "[" + level + "] " + name + ": " + message);
  }

  @Override
  public synchronized void log(Throwable t) {
    t.printStackTrace(out);
  }
}
