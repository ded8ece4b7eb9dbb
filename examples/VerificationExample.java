import com.norravio.verification.directory.DirectoryIntegrityVerifier;
import com.norravio.verification.utils.DirectoryUtils;
import com.norravio.verification.utils.KeyUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;

/**
 * Example of the com.norravio.verification library: checks a folder against its signed checksum.xml, with a public
 * key in PEM form (args: folder key.pem) or with the certificate of a PKCS12 key store (args: folder store.p12
 * password alias).
 */
public class VerificationExample {

    public static void main(String[] args) throws Exception {
        Path folder = Paths.get(args[0]);
        for (Path file : DirectoryUtils.listRegularFilePathsInDirectory(folder)) {
            System.out.println(folder.relativize(file));
        }
        DirectoryIntegrityVerifier verifier = new DirectoryIntegrityVerifier();
        // checksum.xml is expected inside the checked folder itself.
        File checksumXml = folder.resolve("checksum.xml").toFile();
        try {
            // Two arguments mean a PEM key; any other count takes args[1] to args[3] as store
            // file, password and alias.
            if (args.length == 2) {
                // Drops the "-----BEGIN/END" armour lines and keeps only the base64 body, joined
                // by newlines.
                String base64 = Files.readAllLines(Paths.get(args[1])).stream()
                    .filter(line -> !line.startsWith("-----")).collect(Collectors.joining("\n"));
                verifier.verifyDirectoryIntegrity(checksumXml, args[0], KeyUtils.getRSAPublicKeyFromPEMFormat(base64));
            } else {
                verifier.verifyDirectoryIntegrity(checksumXml, args[0],
                    KeyUtils.loadAndExtractPKCS12KeyStoreFromFile(new File(args[1]), args[2], args[3]).getCertificate());
            }
            System.out.println("Integrity check passed.");
        } catch (DirectoryIntegrityVerifier.DirectoryIntegrityVerificationException e) {
            // The cause carries the reason for the refusal.
            System.out.println("Integrity check failed: " + e.getCause());
        }
    }
}
