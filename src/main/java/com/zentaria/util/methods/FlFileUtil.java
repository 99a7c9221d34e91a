package com.zentaria.util.methods;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** File helpers; texts are read and written as UTF-8. */
public final class FlFileUtil {

    public static Reader openReader(File file) throws IOException {
        return Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8);
    }

    public static BufferedWriter openWriter(File file) throws IOException {
        return Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8);
    }

    /** The absolute, normalized form of the file. */
    public static File normalizeFile(File file) {
        return file.toPath().toAbsolutePath().normalize().toFile();
    }

    /**
     * The absolute paths of the files under dir, in all its subfolders; with includeDirs the
     * folders too. A plain file gives itself.
     */
    public static String[] listFiles(File dir, boolean includeDirs) {
        List<String> result = new ArrayList<>();
        collect(dir, includeDirs, result);
        return result.toArray(new String[0]);
    }

    private static void collect(File file, boolean includeDirs, List<String> result) {
        File[] children = file.listFiles();
        if (children == null) {
            if (file.isFile())
                result.add(file.getAbsolutePath());
            return;
        }
        if (includeDirs)
            result.add(file.getAbsolutePath());
        for (File child : children)
            collect(child, includeDirs, result);
    }

    public static void closeQuietly(Closeable c) {
        try {
            if (c != null)
                c.close();
        } catch (IOException e) {
            // nothing to do
        }
    }
}
