package com.fensalor.esb.sr;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/** Copies of the tests' home folder, for a server booted with settings of its own. */
public final class Homes {

    private Homes() {
    }

    public static void copy(final Path from, final Path to) throws Exception {
        Stream<Path> paths = Files.walk(from);
        try {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } finally {
            paths.close();
        }
    }
}
