/*
 * Checks that a client security installation directory is intact and set up for an expected Java
 * runtime. First a signed checksum.xml is verified against the directory contents using an
 * embedded RSA public key. Then it checks the installer config's application id, the two JRE
 * config files and that no local JRE bundle exists. Each failed check throws, so a normal return
 * from verifyIntegrity means every check passed. ClientSecurityUpdaterPreparation writes the JRE
 * files and bundle state that these last checks expect.
 */
package com.norravio.cs.executer.consistence;

import com.install4j.runtime.installer.config.InstallerConfig;
import com.norravio.cs.executer.logger.Logger;
import com.norravio.cs.executer.utils.EnvironmentUtils;
import com.norravio.cs.executer.utils.ExceptionHandlingUtils;
import com.norravio.cs.executer.utils.ExecutionUtils;
import com.norravio.verification.directory.DirectoryIntegrityVerifier;
import com.norravio.verification.utils.KeyUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.PublicKey;
import java.util.Objects;

public class ClientSecurityIntegrityVerifier {
  private static final String CHECKSUM_XML_FILE = "checksum.xml";
  public static final boolean VERIFY_FILES = true;
  private static final Logger logger = Logger.buildFor(ClientSecurityIntegrityVerifier.class);

  private DirectoryIntegrityVerifier verifier;

  /**
   * The directory verifier is built once here and reused by every verifyIntegrity call on this
   * instance.
   */
  public ClientSecurityIntegrityVerifier() {
    ExceptionHandlingUtils.executeAndWrapOnException(() -> {
      verifier = new DirectoryIntegrityVerifier();
    });
  }

  /**
   * Gives the same file that verifyIntegrity checks; for example /opt/cs gives
   * /opt/cs/checksum.xml.
   */
  public File determineVerificationXMLFile(String installPath) {
    return Paths.get(installPath, CHECKSUM_XML_FILE).toFile();
  }

  /**
   * Checks run in a fixed order: signature and checksums first, so the config files read
   * afterwards are known to match the signed checksum file. The method stops at the first failure.
   */
  public void verifyIntegrity(String installPath, String applicationId, String targedJRE) throws Exception {
    PublicKey rsaPublicKey = KeyUtils.getRSAPublicKeyFromPEMFormat(getVerificationPupkeyInPEMFormat());
    verifier.verifyDirectoryIntegrity(
        Paths.get(installPath, CHECKSUM_XML_FILE).toFile(),
        installPath,
        rsaPublicKey
    );

    InstallerConfig installerConfig = ExecutionUtils.determineInstallerConfig(installPath);

    String currentApplicationId = installerConfig.getApplicationId();
    // Objects.equals lets a null expected id match only a null id in the config.
    if (!Objects.equals(currentApplicationId, applicationId)) {
      throw new IllegalStateException(String.format("current application id '%s' does not correspond to expected application id '%s'", currentApplicationId, applicationId));
    }

    // Both JRE config files must exist and name the same location as targedJRE.
    Path installedJreConfigFilePath = EnvironmentUtils.getInstallJREConfigFilePath(installPath);
    verifyJREFileContent(installedJreConfigFilePath, targedJRE);

    Path preferredJreConfigFilePath = EnvironmentUtils.getPreferedJREConfigFilePath(installPath);
    verifyJREFileContent(preferredJreConfigFilePath, targedJRE);

    File jreBundlePath = EnvironmentUtils.getJREBundlePath(installPath).toFile();
    // The installation is rejected while a local JRE bundle is present, since only targedJRE may
    // be used.
    if (jreBundlePath.exists()) {
      throw new IllegalStateException(String.format("static jre.bundle for cs executer installation exists: '%s'",  jreBundlePath.getAbsolutePath()));
    }
  }

  /**
   * Lines are joined with no separator, which drops the trailing newline written during
   * preparation; for example "/opt/jre\n" becomes "/opt/jre". Files.isSameFile accepts different
   * spellings of one location. For unequal paths it resolves them on disk, so a path that does not
   * exist raises an IOException instead of the IllegalStateException below.
   */
  private void verifyJREFileContent(Path filePath, String targedJRE) throws IOException {
    File file = filePath.toFile();
    if (!file.exists()) {
      throw new IllegalStateException(String.format("mandatory file does not exist: '%s'", file));
    }

    String content = String.join("", Files.readAllLines(filePath));
    if (!Files.isSameFile(Paths.get(content), Paths.get(targedJRE))) {
      throw new IllegalStateException(String.format("content of jre config file '%s' does not equals targetJRE: '%s'", content, targedJRE));
    }
  }


  /**
   * Key text that KeyUtils parses. Changing it changes which signed checksum files verifyIntegrity
   * accepts.
   */
  private static String getVerificationPupkeyInPEMFormat() {
    return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtxot7a/jcUr1s8DHuzlD\n" +
        "SxT4G5PYlYlYEuksLixic7dK+PtUZIkS14kfk7yKT3P6csi8gZwpzEUe/zTG13wg\n" +
        "LmJ0lqHUoHPckstPbZUMNDG+aNi1uZLV36dBisBZY80D2q5ruzExcXixh14+Yecy\n" +
        "EdDZKU1HQEEdhN4yaEjWpZA3gpa6xZpTK7S/f6AcCWwQ0+oxk3PV6jZgxGvxzsjI\n" +
        "X483r5Dslymqy4SZCBwedzCra/vQ7CPi5JeGqA8Ao2zWw4yM6QMp/DouSKpmywdr\n" +
        "COMELRwYwYcJrvou06eVCxgTDd0Y6pWsdmz+Xr0IsCadEZe0+Lr8cgbHy3w+6oZ2\n" +
        "2wIDAQAB";
  }
}
