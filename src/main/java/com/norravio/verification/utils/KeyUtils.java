/*
 * Loads key material: PKCS12 key stores from a classpath resource or a file, X.509 certificates
 * from a resource, and RSA public keys from base64 text. The loadAndExtract methods load a store
 * and pull the certificate and private key stored under one alias into KeyPairElements. They use
 * the same password both to open the store and to recover the key.
 */
package com.norravio.verification.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * This class provides utility methods for the handling of certificates and keys.
 */
public final class KeyUtils {

    public static KeyPairElements loadAndExtractPKCS12KeyStoreFromResource(String resource, String keyStorePassword, String alias) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException, UnrecoverableKeyException {
        char[] pin = keyStorePassword.toCharArray();
        KeyStore keyStore = loadPKCS12KeyStoreFromResource(resource, pin);
        // KeyStore returns null for an unknown alias from both getCertificate and getKey, so
        // KeyPairElements can hold nulls. A secret-key entry under the alias fails the PrivateKey
        // cast.
        Certificate certificate = keyStore.getCertificate(alias);
        PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, pin);
        return new KeyPairElements(certificate, privateKey);
    }

    public static KeyPairElements loadAndExtractPKCS12KeyStoreFromFile(File keyStoreFile, String keyStorePassword, String alias) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException, UnrecoverableKeyException {
        char[] pin = keyStorePassword.toCharArray();
        KeyStore keyStore = loadPKCS12KeyStoreFromFile(keyStoreFile, pin);
        // Same extraction as the resource variant, reading the store from the file system instead.
        Certificate certificate = keyStore.getCertificate(alias);
        PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, pin);
        return new KeyPairElements(certificate, privateKey);
    }

    public static KeyStore loadPKCS12KeyStoreFromResource(String resource, char[] keyStorePassword) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // getResourceAsStream yields null for a missing resource, and KeyStore.load with a null
        // stream creates an empty store. A wrong resource name therefore gives an empty store
        // rather than an error.
        try (InputStream keyStoreData = KeyUtils.class.getClassLoader().getResourceAsStream(resource)) {
            keyStore.load(keyStoreData, keyStorePassword);
        }
        return keyStore;
    }

    public static KeyStore loadPKCS12KeyStoreFromFile(File keyStoreFile, char[] keyStorePassword) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // The file stream is closed once the store is loaded, so the returned KeyStore no longer
        // depends on the file.
        try (FileInputStream fileInputStream = new FileInputStream(keyStoreFile)) {
            keyStore.load(fileInputStream, keyStorePassword);
        }
        return keyStore;
    }

    public static Certificate loadCertificateFromResource(String resource) throws IOException, CertificateException {
        CertificateFactory fact = CertificateFactory.getInstance("X.509");
        try (InputStream certData = KeyUtils.class.getClassLoader().getResourceAsStream(resource)) {
            // Reads one certificate from the stream; CertificateFactory accepts DER or PEM-encoded
            // input.
            return fact.generateCertificate(certData);
        }
    }

    /**
     * Plain holder pairing a certificate with its private key; either may be null when the alias
     * was not found.
     */
    public static class KeyPairElements {
        private final Certificate certificate;
        private final PrivateKey privateKey;

        public KeyPairElements(Certificate certificate, PrivateKey privateKey) {
            this.certificate = certificate;
            this.privateKey = privateKey;
        }

        public Certificate getCertificate() {
            return certificate;
        }

        public PrivateKey getPrivateKey() {
            return privateKey;
        }
    }

    public static PublicKey getRSAPublicKeyFromPEMFormat(String base64) throws Exception {
        // The MIME decoder skips line breaks, so wrapped PEM bodies decode. The BEGIN and END
        // lines must already be removed, because their letters are base64 characters and would be
        // decoded too.
        byte[] keyBytes = Base64.getMimeDecoder().decode(base64);
        // The decoded bytes must be an X.509 SubjectPublicKeyInfo structure; other encodings fail
        // in generatePublic.
        X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        return kf.generatePublic(spec);
    }
}
