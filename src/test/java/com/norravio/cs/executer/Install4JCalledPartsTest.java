package com.norravio.cs.executer;

import com.install4j.api.update.ApplicationDisplayMode;
import com.install4j.api.update.UpdateChecker;
import com.install4j.api.update.UpdateDescriptor;
import com.install4j.runtime.installer.InstallationContext;
import com.install4j.runtime.installer.frontend.Messages;
import com.norravio.cs.executer.actions.style.SetMacOsFolderIconAction;
import com.norravio.cs.executer.actions.uninstall.UninstallCSAction;
import com.norravio.cs.executer.download.SslConfigurer;
import com.norravio.cs.executer.misc.UpdateParser;
import com.norravio.cs.executer.utils.Install4JApiUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The parts that install4j's installer and uninstaller call, with the stand-in's context for an installation.
 */
class Install4JCalledPartsTest {

  /**
   * Must match both the registry line written below and the csUpdaterApplicationId property set
   * later.
   */
  private static final String CS_APPLICATION_ID = "8406-6197-2513-2912";

  @TempDir
  Path temp;

  /**
   * Each call rewrites i4jparams.conf, so a second call on the same folder replaces the variables
   * of the first.
   */
  private static InstallationContext context(Path installation, String csExecuterUrl) throws IOException {
    Files.createDirectories(installation.resolve(".install4j"));
    Files.writeString(installation.resolve(".install4j/i4jparams.conf"), "variable.csPublisher=norravio-test\n"
        + "variable.csShortName=ClientSecurity\nvariable.csExecuterUrl=" + csExecuterUrl + "\n");
    return new InstallationContext(installation.toFile());
  }

  @Test
  void sslConfigurerSetsTheTrustStoreForTheQaUrlOnly() throws Exception {
    // The trust store properties are global to the JVM, so the finally clears them for the tests
    // that follow.
    try {
      SslConfigurer.setup(context(temp, "https://cs.example.org/executer"));
      // A URL other than the QA one leaves the trust store unset.
      assertNull(System.getProperty("javax.net.ssl.trustStore"));

      SslConfigurer.setup(context(temp, "https://cs.qa.corp.example/executer"));
      // The expected store lies below the context's installation folder, at
      // application/wsint-truststore.p12.
      assertEquals(temp + "/application/wsint-truststore.p12", System.getProperty("javax.net.ssl.trustStore"));
      assertEquals("changeit", System.getProperty("javax.net.ssl.trustStorePassword"));
    } finally {
      System.clearProperty("javax.net.ssl.trustStore");
      System.clearProperty("javax.net.ssl.trustStorePassword");
    }
  }

  @Test
  void updateParserFindsTheEntryOfAMediaFileId() throws Exception {
    UpdateDescriptor descriptor = UpdateChecker.getUpdateDescriptor(
        Paths.get("stubs", "updates", "updates.xml").toUri().toString(), ApplicationDisplayMode.UNATTENDED);
    assertEquals("windowsExecuterMedia", UpdateParser.getEntryFrom(descriptor, "windowsExecuterMedia").getTargetMediaFileId());
    // The descriptor has no macOS entry, and a missing id gives null rather than an exception.
    assertNull(UpdateParser.getEntryFrom(descriptor, "macosExecuterMedia"));
  }

  @Test
  void overriddenMessagesGiveTheNewTextAndKeepTheOthers() {
    Install4JApiUtils.overrideMessageProperties(List.of(Map.entry("title", "Setup"), Map.entry("close", "Schließen")));
    // Overrides add up across calls: a later call replaces only the keys it names.
    Install4JApiUtils.overrideMessageProperties(List.of(Map.entry("title", "beA Client Security")));
    ResourceBundle messages = Messages.getMessagesInternal();
    assertEquals("beA Client Security", messages.getString("title"));
    assertEquals("Schließen", messages.getString("close"));
  }

  @Test
  void folderIconIsSetOnMacOsOnly() throws Exception {
    Path linuxFolder = temp.resolve("linux");
    Path macFolder = temp.resolve("mac");
    SetMacOsFolderIconAction action = new SetMacOsFolderIconAction();
    assertTrue(action.install(context(linuxFolder, "http://localhost")));

    String osName = System.getProperty("os.name");
    System.setProperty("os.name", "Mac OS X");
    // The finally restores os.name even when the assertion fails, or later tests would run as
    // macOS.
    try {
      assertTrue(action.install(context(macFolder, "http://localhost")));
    } finally {
      System.setProperty("os.name", osName);
    }
    // osascript, the stand-in's on PATH, runs beside the action
    Path directoryFile = macFolder.resolve(".directory");
    // Polls up to 100 × 100 ms = 10 s; if the file never appears, readAllLines throws.
    for (int i = 0; i < 100 && !Files.exists(directoryFile); i++) {
      Thread.sleep(100);
    }
    // The second line of .directory is "Icon=<path>"; the icon there must equal the bundled asset
    // byte for byte.
    Path icon = Paths.get(Files.readAllLines(directoryFile).get(1).substring("Icon=".length()));
    try (InputStream asset = getClass().getClassLoader().getResourceAsStream("assets/folder_icon.png")) {
      assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(icon));
    }
    assertFalse(Files.exists(linuxFolder.resolve(".directory")));
  }

  @Test
  void uninstallActionRunsTheUninstallerOfEachRegisteredInstallation() throws Exception {
    // the surefire configuration makes user.home and $HOME, which the uninstaller uses, one folder below target
    Path home = Files.createDirectories(Paths.get(System.getProperty("user.home")));
    Path clientSecurity = home.resolve(".norravio-test/ClientSecurity");
    Files.createDirectories(clientSecurity.resolve(".install4j"));
    for (String file : new String[] {"uninstall", ".install4j/i4jparams.conf"}) {
      Files.copy(Paths.get("stubs", "clientsecurity", file), clientSecurity.resolve(file), StandardCopyOption.REPLACE_EXISTING);
    }
    Path registry = home.resolve(".install4j-registry");
    // One registry line, "applicationId installationFolder", so exactly one installation is found
    // for the id.
    Files.writeString(registry, CS_APPLICATION_ID + " " + clientSecurity + "\n");
    InstallationContext context = context(temp, "http://localhost");
    UninstallCSAction action = new UninstallCSAction();

    String javaHome = System.getProperty("java.home");
    // the host runs on its installation's bundled jre
    System.setProperty("java.home", temp.resolve("jre").toString());
    try {
      action.init(context);
      assertTrue(action.uninstall(context));
      assertTrue(Files.exists(clientSecurity), "without csUpdaterApplicationId nothing is uninstalled");

      System.setProperty("csUpdaterApplicationId", CS_APPLICATION_ID);
      action.init(context);
      assertTrue(action.uninstall(context));
      assertFalse(Files.exists(clientSecurity));
      // The uninstaller removes its own line, leaving the registry empty.
      assertEquals("", Files.readString(registry));
    } finally {
      System.setProperty("java.home", javaHome);
      System.clearProperty("csUpdaterApplicationId");
    }
  }
}
