/*
 * Opens, writes and closes files, turning checked exceptions into RuntimeException with the file
 * named in the message. initFileOutputStream creates any missing parent folders and the file
 * first; writeTextToFile builds on it and closes the stream.
 */
package com.norravio.cs.executer.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;

public final class FileOutputStreamUtils {

    private FileOutputStreamUtils() {
    }

    public static FileOutputStream initFileOutputStream(File file) {
        return ExceptionHandlingUtils.executeAndWrapOnException(() -> {
            if (!file.exists()) {
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
            }
            // A FileOutputStream opened this way truncates an existing file rather than appending
            // to it.
            return new FileOutputStream(file);
        }, String.format("could not init FileOutputStream for '%s'", file));
    }

    public static void writeTextToFile(File file, String text) {
        ExceptionHandlingUtils.executeAndWrapOnException(() -> {
            try (FileOutputStream fileOutputStream = initFileOutputStream(file)) {
                // getBytes() encodes with the platform default charset.
                fileOutputStream.write(text.getBytes());
            }
        }, String.format("could not write file '%s'", file));
    }


    public static void close(Closeable c) {
        if (c == null) return;
        ExceptionHandlingUtils.executeAndWrapOnException(c::close);
    }

}
