/*
 * Computes message digests with a named algorithm, returning raw bytes or hex text from HashUtils.
 * Each thread lazily gets its own MessageDigest through a ThreadLocal, because a MessageDigest
 * instance keeps state while hashing.
 */
package com.norravio.verification.hash;

import com.norravio.verification.utils.HashUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class HashBuilder {

    private final ThreadLocal<MessageDigest> digestThreadLocal;

    HashBuilder(String hashAlgorithm) {
        // An unknown algorithm name is not detected here; it surfaces as IllegalStateException on
        // the first digest request in each thread.
        digestThreadLocal = ThreadLocal.withInitial(() -> {
            try {
                return MessageDigest.getInstance(hashAlgorithm);
            } catch (NoSuchAlgorithmException e) {
                //this is a quite impossible case and thus checked exception is converted into an unchecked exception
                throw new IllegalStateException(e);
            }
        });
    }

    public byte[] buildFrom(byte[] input) {
        // digest completes the hash and resets the instance, so the same per-thread object is
        // reused for the next input.
        return digestThreadLocal.get().digest(input);
    }

    public String buildHexFrom(byte[] input) {
        return HashUtils.bytesToHex(buildFrom(input));
    }

    public String buildHexFrom(Path input) throws IOException {
        // The whole file is loaded into memory before hashing.
        return HashUtils.bytesToHex(buildFrom(Files.readAllBytes(input)));
    }

}
