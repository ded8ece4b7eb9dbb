package com.norravio.cs.executer.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class FileUtils {

  private FileUtils() {
  }

  public static void deleteDirectory(File directory) throws IOException {
    List<Path> paths;
    try (Stream<Path> walk = Files.walk(directory.toPath())) {
      // Reverse order puts each folder after everything inside it, so Files.delete never meets a
      // non-empty folder.
      paths = walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList());
    }
    for (Path path : paths) {
      Files.delete(path);
    }
  }
}
