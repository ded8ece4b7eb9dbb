package com.norravio.cs.executer.consistence;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class ClientSecurityUpdaterPreparationTest {

  @TempDir
  Path installation;

  @Test
  void bothJreConfigFilesHoldTheJreAndTheBundledJreIsRemoved() throws Exception {
    Files.createDirectories(installation.resolve("jre/bin"));
    // An empty java file is enough to make the bundled jre present.
    Files.writeString(installation.resolve("jre/bin/java"), "");
    Files.createDirectories(installation.resolve(".install4j"));
    // The earlier content must be replaced, not appended to.
    Files.writeString(installation.resolve(".install4j/inst_jre.cfg"), "/an/older/jre/that/was/configured/before\n");

    ClientSecurityUpdaterPreparation.prepareInstallationDirectory(installation.toString(), "/opt/jre");

    assertEquals("/opt/jre\n", Files.readString(installation.resolve(".install4j/inst_jre.cfg")));
    assertEquals("/opt/jre\n", Files.readString(installation.resolve(".install4j/pref_jre.cfg")));
    assertFalse(Files.exists(installation.resolve("jre")));
  }
}
