/*
 * When the compiler variable csExecuterUrl points at a QA host, sets JVM-wide system properties so
 * that later SSL connections use a truststore shipped under application in the install directory.
 * Any other URL leaves the JVM defaults in place.
 */
package com.norravio.cs.executer.download;

import com.install4j.api.context.InstallerContext;

import java.io.File;

public class SslConfigurer {

  public static void setup(InstallerContext context) {
    String csExecuterUrl = context.getCompilerVariable("csExecuterUrl");
    String basePath = context.getInstallationDirectory().getAbsolutePath() + File.separator;

    if (csExecuterUrl.contains(".qa.corp.example/")) {
      String truststore = basePath + "application" + File.separator + "wsint-truststore.p12";
      System.setProperty("javax.net.ssl.trustStore", truststore);
      System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

  }
}
