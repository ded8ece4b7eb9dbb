/*
 * Fixes HashBuilder to SHA-256, an algorithm every Java platform is required to provide.
 */
package com.norravio.verification.hash;

import java.security.NoSuchAlgorithmException;

public class Sha256Builder extends HashBuilder {

    public Sha256Builder() throws NoSuchAlgorithmException {
        super("SHA-256");
    }
}
