package com.norravio.verification.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * This class provides utility methods for the processing of directories.
 */
public final class DirectoryUtils {

    private DirectoryUtils() {
    }

    /**
     * Lists all regular files inside the given path.
     * <p>
     * This method also includes files that are located inside a subdirectory of the given path.
     *
     * @param directoryPath a path of a directory from which the files should be listed
     * @return a list of all regular files inside the given path (including those that are located in a subdirectory)
     * @throws IOException              if the filesystem could not be read
     * @throws IllegalArgumentException if the given path is not a directory
     */
    public static List<Path> listRegularFilePathsInDirectory(Path directoryPath) throws IOException {
        // A null path also gives IllegalArgumentException. A symbolic link to a directory passes,
        // because isDirectory follows links.
        if (directoryPath == null || !directoryPath.toFile().isDirectory()) {
            throw new IllegalArgumentException(String.format("'%s' is not a directory", directoryPath));
        }
        // Files.walk does not follow symbolic links by default, so files under linked
        // subdirectories are left out. The stream is closed to release directory handles.
        try (Stream<Path> walk = Files.walk(directoryPath)) {
            return walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
    }
}
