package com.norravio.cs.executer;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the programs as their launchers in stubs/executer do, each in a new home and temporary folder.
 */
class StartsTest {

  private static final Path EXECUTER = Paths.get("stubs", "executer").toAbsolutePath();
  /**
   * The test JVM's own java.home, taken before any test changes the property.
   */
  private static final String JAVA_HOME = System.getProperty("java.home");

  private Path home;
  private Path tmp;
  private Path installation;
  private Path logFolder;

  @BeforeEach
  void newHome() throws IOException {
    // below target, as a launched executer may still write there when a test ends
    Path root = Files.createTempDirectory(Files.createDirectories(Paths.get("target", "starts").toAbsolutePath()), "start");
    // A fresh folder per test, so no test sees another's installation or logs.
    home = Files.createDirectories(root.resolve("home"));
    tmp = Files.createDirectories(root.resolve("tmp"));
    // The programs derive these from HOME and TMPDIR: installation in
    // $HOME/.norravio/ClientSecurity, logs in $TMPDIR/norravio/ClientSecurity.
    installation = home.resolve(".norravio/ClientSecurity");
    logFolder = tmp.resolve("norravio/ClientSecurity");
  }

  private String run(int expectedExitCode, String input, Map<String, String> environment, String... command) throws Exception {
    ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
    // Without DISPLAY, Java runs headless and Util's dialogs read their answers from standard
    // input.
    builder.environment().remove("DISPLAY");
    builder.environment().putAll(Map.of("HOME", home.toString(), "TMPDIR", tmp.toString()));
    // Applied last, so a caller's variables can override HOME and TMPDIR.
    builder.environment().putAll(environment);
    Process process = builder.start();
    // Closing stdin after the answers makes any further read hit end of stream, which Util turns
    // into no choice (-1).
    try (OutputStream in = process.getOutputStream()) {
      in.write(input.getBytes(StandardCharsets.UTF_8));
    }
    // Output is read to its end before waiting, so the child never blocks on a full pipe.
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // A timeout fails the test instead of hanging it; the exit code message carries the output.
    assertTrue(process.waitFor(2, TimeUnit.MINUTES));
    assertEquals(expectedExitCode, process.exitValue(), output);
    return output;
  }

  private static String read(Path file) throws IOException {
    // A missing file reads as "", so polling and contains checks work before the file exists.
    return Files.exists(file) ? Files.readString(file) : "";
  }

  private static void awaitLine(Path file, String text) throws Exception {
    // Polls up to 600 × 100 ms = 60 s for processes the launcher left running.
    for (int i = 0; i < 600 && !read(file).contains(text); i++) {
      Thread.sleep(100);
    }
    assertTrue(read(file).contains(text), file + " has no " + text);
  }

  private void installClientSecurity() throws IOException {
    Path source = Paths.get("stubs", "clientsecurity");
    Files.createDirectories(installation.getParent());
    try (Stream<Path> walk = Files.walk(source)) {
      for (Path file : walk.toList()) {
        // The walk yields the source folder first; relativize gives "" and the copy creates the
        // installation folder before its contents.
        Files.copy(file, installation.resolve(source.relativize(file).toString()));
      }
    }
  }

  @Test
  void initializerRunsTheBlockingUpdaterAndStartsTheExecuter() throws Exception {
    // The launchers' update URL is expected on this port; the next test runs without a server
    // there and expects a ConnectException.
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 48127), 0);
    server.createContext("/updates.xml", exchange -> {
      byte[] body = Files.readAllBytes(Paths.get("stubs", "updates", "updates.xml"));
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try {
      run(0, "", Map.of(), EXECUTER.resolve("InitializerApp").toString());
    } finally {
      // Stopped at once, even if the run fails, so the port is free for the other tests.
      server.stop(0);
    }
    assertTrue(read(logFolder.resolve("exec.log")).contains("blockingUpdater ran"));
    // the executer, started on the bundled jre, installs the Client Security and refuses it on the maker's key
    awaitLine(logFolder.resolve("exec.log"), "CSExecuter: Konsistenzprüfung der beA Client Security Installation fehlgeschlagen");
    // Exactly one install line: the initializer installs once.
    assertEquals("installed " + installation + "\n", read(logFolder.resolve("init_cs.log")));
  }

  @Test
  void initializerGoesOnWhenTheUpdateUrlDoesNotAnswer() throws Exception {
    run(0, "", Map.of(), EXECUTER.resolve("InitializerApp").toString());
    String log = read(logFolder.resolve("exec.log"));
    assertTrue(log.contains("could not determine blocking update because of 'java.net.ConnectException"), log);
    assertFalse(log.contains("blockingUpdater ran"));
    awaitLine(logFolder.resolve("init_cs.log"), "installed " + installation);
  }

  @Test
  void executerReplacesAnOldInstallationAndResetsItOnJa() throws Exception {
    Files.createDirectories(installation.resolve(".install4j"));
    Files.writeString(installation.resolve("checksum.xml"), "");
    Files.writeString(installation.resolve("old"), "");
    // An installation with an empty checksum.xml and an old version, which the executer must
    // replace.
    Files.writeString(installation.resolve(".install4j/i4jparams.conf"), "applicationVersion=3.19.0.1\nmediaSetId=linuxMediaFileId\n");

    // Ja to the first dialog, Nein to the second
    String output = run(255, "1\n2\n", Map.of("CS_JAVA_HOME", JAVA_HOME, "INSTALL4J_JAVA_HOME_OVERRIDE", JAVA_HOME),
        EXECUTER.resolve("ExecuterApp").toString());

    assertTrue(output.contains("[1] Ja"), output);
    assertFalse(Files.exists(installation.resolve("old")));
    // Two install lines: the replacement, then the reset chosen by "Ja".
    assertEquals(List.of("installed " + installation, "installed " + installation),
        Files.readAllLines(logFolder.resolve("init_cs.log")));
    assertEquals(JAVA_HOME + "\n", read(installation.resolve(".install4j/inst_jre.cfg")));
    awaitLine(installation.resolve("clientSecurity.log"), "clientSecurity started");
  }

  @Test
  void executerRefusesAJavaHomeOutsideCsJavaHome() throws Exception {
    // CS_JAVA_HOME does not contain the Java in use, so the executer stops with exit 1 before
    // installing.
    String output = run(1, "", Map.of("CS_JAVA_HOME", tmp.toString(), "INSTALL4J_JAVA_HOME_OVERRIDE", JAVA_HOME),
        EXECUTER.resolve("ExecuterApp").toString());
    assertTrue(output.contains("Diese Anwendung wurde nicht korrekt initialisiert."), output);
    assertFalse(Files.exists(installation));
  }

  @Test
  void initializerVerifyOnlyPreparesAndChecksTheInstallationInHome() throws Exception {
    installClientSecurity();
    String output = run(1, "", Map.of(), EXECUTER.resolve("InitializerApp").toString(), "--verifyOnly");
    assertTrue(output.contains("Integrity check failed."), output);
    // Both sides are resolved to real paths, so symbolic links and relative forms compare equal.
    assertEquals(EXECUTER.resolve("jre").toRealPath(),
        Paths.get(read(installation.resolve(".install4j/inst_jre.cfg")).trim()).toRealPath());
  }

  @Test
  void verifyOnlyChecksTheGivenInstallationAndRefusesABlankPath() throws Exception {
    installClientSecurity();
    // The installation path comes second to last, the JRE path last; java.io.tmpdir points the log
    // below tmp.
    String[] command = {JAVA_HOME + "/bin/java", "-Djava.io.tmpdir=" + tmp, "-cp", Paths.get("target", "classes").toString(),
        CSExecuterVerifyOnly.class.getName(), installation.toString(), JAVA_HOME};
    // A failed check still exits 0 and only prints "Failed.".
    assertTrue(run(0, "", Map.of(), command).contains("Failed."));
    assertEquals(JAVA_HOME + "\n", read(installation.resolve(".install4j/pref_jre.cfg")));
    assertTrue(read(logFolder.resolve("exec.log")).contains("Konsistenzprüfung der beA Client Security Installation fehlgeschlagen"));

    // a failed preparation ends the check before the verification
    Files.delete(installation.resolve(".install4j/inst_jre.cfg"));
    // A directory where inst_jre.cfg belongs makes writing that file fail.
    Files.createDirectory(installation.resolve(".install4j/inst_jre.cfg"));
    Files.delete(logFolder.resolve("exec.log"));
    assertEquals("Failed.\n", run(0, "", Map.of(), command));
    assertFalse(read(logFolder.resolve("exec.log")).contains("xml signature"));

    // A blank installation path is refused with exit 1.
    command[command.length - 2] = " ";
    assertTrue(run(1, "", Map.of(), command).contains("no passed client security installation path"));
  }
}
