/*
 * Checks a directory against a signed XML manifest. The XML is parsed and its signature is checked
 * with a public key first. Each file element that is not marked ignored then becomes a FileTag,
 * and its SHA-256 hex digest is compared with the matching file under the directory. All four
 * public overloads lead to the InputStream/PublicKey variant. Verification stops at the first
 * failure; returning normally means every checked file matched.
 */
package com.norravio.verification.directory;

import com.norravio.verification.hash.Sha256Builder;
import com.norravio.verification.utils.XmlUtils;
import com.norravio.verification.xml.XMLSignatureVerifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DirectoryIntegrityVerifier {

    /**
     * Shared by all calls; the builder keeps one digest instance per thread, so one verifier can
     * be used from several threads.
     */
    public final Sha256Builder builder = new Sha256Builder();

    public DirectoryIntegrityVerifier() throws NoSuchAlgorithmException {
    }

    public void verifyDirectoryIntegrity(File verificationXMLFile, String directoryPath, Certificate certificate) {
        PublicKey publicKey = certificate.getPublicKey();
        // Certificate variants only extract the public key; certificate validity or chain is not
        // examined here.
        verifyDirectoryIntegrity(verificationXMLFile, directoryPath, publicKey);
    }

    public void verifyDirectoryIntegrity(File verificationXMLFile, String directoryPath, PublicKey publicKey) {
        // Try-with-resources closes the stream even when verification throws. Verification
        // failures are unchecked and pass through untouched, so only opening or closing the file
        // reaches this catch.
        try (FileInputStream fileInputStream = new FileInputStream(verificationXMLFile)) {
            verifyDirectoryIntegrity(fileInputStream, directoryPath, publicKey);
        } catch (IOException e) {
            // The message names the file, but the IOException itself is not attached as cause.
            throw new IllegalArgumentException("could not read verification xml file " + verificationXMLFile);
        }
    }

    public void verifyDirectoryIntegrity(InputStream verificationXMLFileInputStream, String directoryPath, Certificate certificate) {
        PublicKey publicKey = certificate.getPublicKey();
        verifyDirectoryIntegrity(verificationXMLFileInputStream, directoryPath, publicKey);
    }

    public void verifyDirectoryIntegrity(InputStream verificationXMLFileInputStream, String directoryPath, PublicKey publicKey) {
        try {
            //parse xml document from input stream
            DocumentBuilderFactory dbFactory = XmlUtils.initializeSecureDocumentBuilderFactory();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            // Signature checking happens on this parsed tree before any file is hashed, so a
            // manifest that fails the signature never leads to reading the directory.
            Document doc = dBuilder.parse(verificationXMLFileInputStream);

            //verify the xml signature
            XMLSignatureVerifier.verifyXMLSignature(doc, publicKey);

            //iterate over all file tags
            NodeList files = doc.getElementsByTagName("file");
            // getElementsByTagName matches elements named "file" at any depth, in document order.
            for (int i = 0; i < files.getLength(); i++) {
                //build FileTag instance from xml element
                FileTag fileTag = FileTag.buildFrom((Element) files.item(i));
                // Ignored tags carry null path and checksum, so they must be skipped before
                // verifyFileTag would dereference them.
                if (fileTag.isIgnored()) {
                    //if the file tag has ignored set to true, skip further verification
                    continue;
                }
                verifyFileTag(fileTag, directoryPath);
            }
        } catch (Exception e) {
            // Catches everything, including parse errors, signature failures, missing attributes,
            // missing files and checksum mismatches, so callers see one exception type with the
            // original as cause.
            throw new DirectoryIntegrityVerificationException("could not verify integrity of the given directory", e);
        }
    }

    /**
     * Reads the whole file into memory and hashes it. For example, directory "/data" and relpath
     * "a/b.txt" join with the separator into /data/a/b.txt, because redundant separators collapse.
     * A missing file throws NoSuchFileException from the read.
     */
    private void verifyFileTag(FileTag fileTag, String directoryPath) throws IOException {
        //build path of file that is originally described by the file tag
        Path filePath = Paths.get(directoryPath, File.separator, fileTag.getRelpath());
        //build the sha256 checksum of the file that is described by the file tag
        String hex = builder.buildHexFrom(filePath);
        // Exact, case-sensitive comparison, so the manifest's hex must use the same letter case as
        // HashUtils.bytesToHex produces.
        if (!hex.equals(fileTag.getSha256Sum())) {
            throw new IllegalStateException(String.format("sha256 checksum of file with tag '%s' does not match value from verification xml file", fileTag.getRelpath()));
        }
    }

    /**
     * Unchecked, which is why the public overloads declare no throws clause.
     */
    public static class DirectoryIntegrityVerificationException extends RuntimeException {
        public DirectoryIntegrityVerificationException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
