/*
 * Holds the data of one manifest file element as an immutable value created only through
 * buildFrom; an ignored tag holds null path and checksum, any other tag holds both.
 */
package com.norravio.verification.directory;

import com.norravio.verification.utils.XmlUtils;

import org.w3c.dom.Element;

public class FileTag {

    private final boolean ignore;
    private final String relpath;
    private final String sha256Sum;

    public static FileTag buildFrom(Element item) {
        String ignore = XmlUtils.getAttributeValue(item, "ignore");
        // Boolean.parseBoolean is true only for "true" in any letter case; an absent attribute or
        // any other text counts as not ignored. Ignored tags return before the required attributes
        // are checked, so they may lack them.
        if(Boolean.parseBoolean(ignore)){
            return new FileTag(true, null, null);
        }
        String relpath = XmlUtils.getAttributeValue(item, "relpath");
        // A non-ignored tag missing either attribute fails immediately, which aborts the whole
        // directory check.
        if (relpath == null) {
            throw new IllegalArgumentException("relpath attribute of file tag does not exist");
        }
        String sha256Sum = XmlUtils.getAttributeValue(item, "sha256Sum");
        if (sha256Sum == null) {
            throw new IllegalArgumentException("sha256Sum attribute of file tag does not exist");
        }
        return new FileTag(false, relpath, sha256Sum);
    }

    private FileTag(boolean ignore, String relpath, String sha256Sum) {
        this.ignore = ignore;
        this.relpath = relpath;
        this.sha256Sum = sha256Sum;
    }

    public boolean isIgnored() {
        return ignore;
    }

    public String getRelpath() {
        return relpath;
    }

    public String getSha256Sum() {
        return sha256Sum;
    }
}
