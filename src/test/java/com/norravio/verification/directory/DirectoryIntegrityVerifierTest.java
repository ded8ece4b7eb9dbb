package com.norravio.verification.directory;

import com.norravio.verification.utils.KeyUtils;
import com.norravio.verification.utils.XmlUtils;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.cert.Certificate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DirectoryIntegrityVerifierTest {

    // the stand-in Client Security, signed with the stand-in key
    private static final Path CLIENT_SECURITY = Paths.get("stubs", "clientsecurity");

    @TempDir
    Path temp;

    /**
     * Every check uses the certificate in stubs/keys/standin.p12, password "changeit", alias
     * "standin".
     */
    private static void verify(Path checksumXml, Path directory) throws Exception {
        Certificate certificate = KeyUtils.loadAndExtractPKCS12KeyStoreFromFile(
            new File("stubs/keys/standin.p12"), "changeit", "standin").getCertificate();
        new DirectoryIntegrityVerifier().verifyDirectoryIntegrity(checksumXml.toFile(), directory.toString(), certificate);
    }

    private static void assertRefused(String reason, Path checksumXml, Path directory) {
        Exception e = assertThrows(DirectoryIntegrityVerifier.DirectoryIntegrityVerificationException.class,
            () -> verify(checksumXml, directory));
        // Walks to the innermost cause, which holds the reason text that is matched.
        Throwable cause = e;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        assertTrue(cause.getMessage().contains(reason), cause.toString());
    }

    @Test
    void folderMatchingItsSignedChecksumXmlPassesAndIgnoredTagsAreSkipped() throws Exception {
        // checksum.xml also holds an ignored tag for a file that does not exist
        verify(CLIENT_SECURITY.resolve("checksum.xml"), CLIENT_SECURITY);
    }

    @Test
    void changedFileIsRefused() throws Exception {
        Files.createDirectories(temp.resolve(".install4j"));
        // Only these files are copied, so the copy matches checksum.xml before one file changes.
        for (String file : new String[]{"checksum.xml", "clientSecurity", "uninstall", ".install4j/i4jparams.conf"}) {
            Files.copy(CLIENT_SECURITY.resolve(file), temp.resolve(file));
        }
        // Appending changes the sha256 of uninstall, while checksum.xml still names its old value.
        Files.writeString(temp.resolve("uninstall"), "exit 0\n", StandardOpenOption.APPEND);
        assertRefused("with tag 'uninstall' does not match", temp.resolve("checksum.xml"), temp);
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "relpath=\"uninstall\"|relpath=\"clientSecurity\"|xml signature not valid",
        "URI=\"\"|URI=\"#checksums\"|Signature does not refer to document root",
        "<checksums>|<!DOCTYPE checksums><checksums>|DOCTYPE is disallowed"})
    void changedChecksumXmlIsRefused(String original, String changed, String reason) throws Exception {
        Path checksumXml = temp.resolve("checksum.xml");
        // Changes every occurrence, then checks the whole signed folder against the changed file.
        Files.writeString(checksumXml, Files.readString(CLIENT_SECURITY.resolve("checksum.xml")).replace(original, changed));
        assertRefused(reason, checksumXml, CLIENT_SECURITY);
    }

    @Test
    void fileTagWithoutSha256SumIsRefused() throws Exception {
        // Parsed with the same factory the verifier's parsing uses, so a missing sha256Sum is the
        // only fault.
        Element file = XmlUtils.initializeSecureDocumentBuilderFactory().newDocumentBuilder()
            .parse(new InputSource(new StringReader("<file relpath=\"uninstall\"/>"))).getDocumentElement();
        // FileTag.buildFrom requires the sha256Sum attribute and names it in the message.
        Exception e = assertThrows(IllegalArgumentException.class, () -> FileTag.buildFrom(file));
        assertTrue(e.getMessage().contains("sha256Sum"));
    }
}
