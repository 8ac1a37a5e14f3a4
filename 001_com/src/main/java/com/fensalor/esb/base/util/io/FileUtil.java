/*
 * Static file and stream helpers: create, copy, read, write, delete and locate files, and
 * manipulate path and file-name strings. Stream copies go through copy, which moves data in 8 KiB
 * chunks. The file-based wrappers open and close their own streams with IOUtil.close in finally,
 * while streams passed in by the caller are left open. Read methods that take a null charset fall
 * back to the platform default. Write methods differ on a missing file: writeStringToFile requires
 * it to exist, while writeByteArrayToFile and copyFile create it with its parent directories
 * first.
 */
package com.fensalor.esb.base.util.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

    /**
     * 8 KiB chunk size for copy, readFileToByteArray and readInputStreamToString.
     */
    private static final int BUF_SIZE = 1024 * 8;

    /**
     * Always "/", independent of the platform's File.separator. replaceFilePath uses it.
     */
    public static final String FILE_SEPARATOR = "/";

    private FileUtil() {
    }

    /**
     * An existing file is left as it is. A missing one is created empty together with its parent
     * directories.
     */
    public static File createFile(String path) throws IOException {
        File file = new File(path);
        createFileAndParentIfNecessary(file);
        return file;
    }

    public static void copyFile(File srcFile, File destFile) throws IOException {
        // Creates the destination and its parents first, because FileOutputStream cannot open a
        // file whose parent directory is missing. Existing content is then truncated.
        createFileAndParentIfNecessary(destFile);
        InputStream input = null;
        try {
            input = new FileInputStream(srcFile);
            copyInputStreamToFile(input, destFile);
        } finally {
            IOUtil.close(input);
        }
    }

    public static void createFileAndParentIfNecessary(File file) throws IOException {
        if (file.exists()) {
            return;
        }
        File parent = file.getParentFile();
        // The results of mkdirs and createNewFile are not checked. A failure surfaces later, when
        // the file is opened.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        file.createNewFile();
    }

    /**
     * Unlike copyFile, this does not create parent directories, so the destination's parent must
     * already exist.
     */
    public static void copyURLToFile(URL source, File destFile) throws IOException {
        InputStream input = null;
        try {
            input = source.openStream();
            copyInputStreamToFile(input, destFile);
        } finally {
            IOUtil.close(input);
        }
    }

    /**
     * Only the output stream is closed here. The caller still owns and closes input.
     */
    public static void copyInputStreamToFile(InputStream input, File destFile) throws IOException {
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(destFile);
            copy(input, output);
        } finally {
            IOUtil.close(output);
        }
    }

    /**
     * Reads until end of stream and writes each chunk as read. Neither stream is flushed or closed
     * here.
     */
    public static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buf = new byte[BUF_SIZE];
        int len = 0;
        while ((len = input.read(buf, 0, buf.length)) != -1) {
            output.write(buf, 0, len);
        }
    }

    /**
     * The result array is sized from file.length() taken before reading, so it holds as many bytes
     * as the file had at that moment.
     */
    public static byte[] readFileToByteArray(File file) throws IOException {
        if (!file.exists() || !file.isFile()) {
            throw new IOException("File to be readed not exist, file path : " + file.getAbsolutePath());
        }
        BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));
        try {
            byte[] buf = new byte[BUF_SIZE];
            byte[] bytes = new byte[(int) file.length()];
            int readedNum = -1;
            int start = 0;
            while ((readedNum = inputStream.read(buf)) != -1) {
                System.arraycopy(buf, 0, bytes, start, readedNum);
                start = start + readedNum;
            }
            return bytes;
        } finally {
            IOUtil.close(inputStream);
        }
    }

    /**
     * A null charset means InputStreamReader uses the platform default encoding.
     */
    public static String readFileToString(File file) throws IOException {
        return readFileToString(file, null);
    }

    public static String readFileToString(File file, String charset) throws IOException {
        if (!file.exists() || !file.isFile()) {
            throw new IOException("File to be readed not exist, file path : " + file.getAbsolutePath());
        }
        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
            return readInputStreamToString(input, charset);
        } finally {
            IOUtil.close(input);
        }
    }

    public static String readInputStreamToString(InputStream input) throws IOException {
        return readInputStreamToString(input, null);
    }

    /**
     * A null stream is turned into an IOException, which lets callers such as SQLKeywordUtil treat
     * a missing resource as a read failure. The stream is read to the end but not closed.
     */
    public static String readInputStreamToString(InputStream input, String charset) throws IOException {
        if (input == null) {
            throw new IOException("InputStream is null ");
        }
        BufferedReader reader = new BufferedReader(charset == null ? new InputStreamReader(input) : new InputStreamReader(input, charset));
        StringBuffer content = new StringBuffer();
        char[] charBuf = new char[BUF_SIZE];
        int readNum = -1;
        while ((readNum = reader.read(charBuf)) != -1) {
            content.append(charBuf, 0, readNum);
        }
        return content.toString();
    }

    public static List<String> readLines(File file) throws IOException {
        return readLines(file, Charset.defaultCharset());
    }

    public static List<String> readLines(File file, String encoding) throws IOException {
        Charset charset = encoding == null ? Charset.defaultCharset() : Charset.forName(encoding);
        return readLines(file, charset);
    }

    /**
     * Checks run in order: existence, then not a directory, then readable, each with its own
     * exception. Line terminators are stripped by readLine, so an empty file gives an empty list.
     */
    public static List<String> readLines(File file, Charset charset) throws IOException {
        if (file.exists()) {
            if (file.isDirectory()) {
                throw new IOException("File '" + file + "' exists but is a directory");
            }
            if (file.canRead() == false) {
                throw new IOException("File '" + file + "' cannot be read");
            }
        } else {
            throw new FileNotFoundException("File '" + file + "' does not exist");
        }
        BufferedReader reader = null;
        List<String> list = new ArrayList<String>();
        charset = (charset == null) ? Charset.defaultCharset() : charset;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
            String line = reader.readLine();
            while (line != null) {
                list.add(line);
                line = reader.readLine();
            }
        } finally {
            IOUtil.close(reader);
        }
        return list;
    }

    public static void writeStringToFile(File file, String content) throws IOException {
        writeStringToFile(file, content, null);
    }

    public static void writeStringToFile(File file, String content, String charset) throws IOException {
        writeStringToFile(file, content, charset, false);
    }

    /**
     * The file must already exist and be a regular file, otherwise an IOException is thrown. With
     * append false the old content is replaced. Closing writer also closes output, which is then
     * closed again.
     */
    public static void writeStringToFile(File file, String content, String charset, boolean append) throws IOException {
        if (!file.exists() || !file.isFile()) {
            throw new IOException("File to be written not exist, file path : " + file.getAbsolutePath());
        }
        BufferedWriter writer = null;
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file, append);
            writer = new BufferedWriter(charset == null ? new OutputStreamWriter(output) : new OutputStreamWriter(output, charset));
            writer.write(content);
            writer.flush();
        } finally {
            IOUtil.close(writer);
            IOUtil.close(output);
        }
    }

    public static void writeByteArrayToFile(File file, byte[] contents) throws IOException {
        writeByteArrayToFile(file, contents, false);
    }

    /**
     * Creates the file and parents if needed. The isFile check then rejects a path that exists as
     * a directory.
     */
    public static void writeByteArrayToFile(File file, byte[] contents, boolean append) throws IOException {
        createFileAndParentIfNecessary(file);
        if (!file.isFile()) {
            throw new IOException("File to be written not exist, file path : " + file.getAbsolutePath());
        }
        BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(file, append));
        try {
            output.write(contents);
            output.flush();
        } finally {
            IOUtil.close(output);
        }
    }

    /**
     * Copies exactly size bytes, each read asking for at most min(size, 8192). For example, size
     * 10000 takes one read of 8192 and then up to 1808. End of stream before size bytes gives an
     * IOException. Size 0 or less leaves an empty file. input is not closed.
     */
    public static void writeInputStreamToFile(InputStream input, File file, int size) throws IOException {
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file);
            byte[] buf = new byte[8 * 1024];
            int len = 0;
            while (size > 0) {
                len = input.read(buf, 0, (size > buf.length ? buf.length : size));
                if (len == -1) {
                    throw new IOException("Data reach the end");
                }
                output.write(buf, 0, len);
                size = size - len;
            }
        } finally {
            IOUtil.close(output);
        }
    }

    /**
     * Returns false for null or a missing file, otherwise the result of File.delete.
     */
    public static boolean deleteFile(File file) {
        if (file != null && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Depth-first: children go before their parent. The first failure throws
     * IllegalStateException, leaving whatever was already deleted gone.
     */
    public static void deleteDirectory(File dir) {
        if (!dir.exists() || !dir.isDirectory()) {
            throw new IllegalStateException("Directory to be deleted not exist, directory path : " + dir.getAbsolutePath());
        }

        for (File child : dir.listFiles()) {
            if (child.isDirectory()) {
                deleteDirectory(child);
            } else {
                if (!child.delete()) {
                    throw new IllegalStateException("Failed to delete file:" + child.getAbsolutePath());
                }
            }
        }
        if (!dir.delete()) {
            throw new IllegalStateException("Failed to delete directory:" + dir.getAbsolutePath());
        }
    }

    /**
     * Only children the filter accepts are visited. A subdirectory must itself pass the filter to
     * be entered, and the same filter applies inside it. Delete results are ignored. dir.delete at
     * the end succeeds only if nothing is left, so a directory still holding unmatched files
     * stays.
     */
    public static void deleteFilesInDirectory(final File dir, final FilenameFilter filter) throws IOException {
        if (!dir.exists() || !dir.isDirectory()) {
            throw new IOException("Directory to be deleted not exist, directory path : " + dir.getAbsolutePath());
        }
        File[] children = dir.listFiles(filter);
        for (File child : children) {
            if (child.isDirectory()) {
                deleteFilesInDirectory(child, filter);
            } else {
                child.delete();
            }
        }
        dir.delete();
    }

    public static String getFilenameFromPath(String path) {
        return getFilenameFromPath(path, false);
    }

    public static String getFilenameFromPath(String path, boolean isExt) {
        File file = new File(path);
        return getFilenameFromPath(file, isExt);
    }

    /**
     * Uses the last platform separator and the last dot. For "/tmp/a.tar.gz" the result is
     * "a.tar", or "a.tar.gz" when isExt is true. For "/tmp/v1.0/readme" the dot comes before the
     * separator, so the whole name "readme" is returned.
     */
    public static String getFilenameFromPath(File file, boolean isExt) {
        String path = file.getAbsolutePath();
        int begin = path.lastIndexOf(File.separator);
        int end = path.lastIndexOf(".");
        if (isExt || end == -1 || end < begin) {
            return path.substring(begin + 1);
        } else {
            return path.substring(begin + 1, end);
        }
    }

    /**
     * Depth-first, in listFiles order, returning the first regular file with that exact name. null
     * when dir cannot be listed or nothing matches.
     */
    public static File findFile(File dir, String filename) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().equals(filename)) {
                return file;
            }
            if (file.isDirectory()) {
                File found = findFile(file, filename);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String replaceFileSeparator(String path) {
        char[] chArr = path.toCharArray();
        StringBuffer sb = new StringBuffer();
        for (char ch : chArr) {
            if (ch == '\\') {
                sb.append("/");
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Removes as many leading characters as the slash-terminated sourcePath has, without checking
     * that filename starts with it. For example, ("/a/b/c.txt", "/a", "/x") drops "/a/" and gives
     * "/x/b/c.txt".
     */
    public static String replaceFilePath(String filename, String sourcePath, String destPath) {
        if (!sourcePath.endsWith(FILE_SEPARATOR)) {
            sourcePath = sourcePath + FILE_SEPARATOR;
        }
        if (!destPath.endsWith(FILE_SEPARATOR)) {
            destPath = destPath + FILE_SEPARATOR;
        }
        return destPath + filename.substring(sourcePath.length());
    }

    /**
     * Each part is followed by File.separator, so ("tmp", "x") becomes "tmp/x/" on Unix. Missing
     * levels are created, and an existing directory is kept with its contents.
     */
    public static File createDir(String... pathArray) {
        StringBuilder sb = new StringBuilder();
        for (String pathPart : pathArray) {
            sb.append(pathPart);
            sb.append(File.separator);
        }
        File target = new File(sb.toString());
        if (!target.exists()) {
            target.mkdirs();
        }
        return target;
    }

    public static String removeExtension(String filename) {
        String ret = filename;
        int lastIndex = filename.lastIndexOf('.');
        // A dot at index 0 or as the last character is not treated as an extension. ".bashrc" and
        // "a." come back unchanged, while "a.b.c" gives "a.b".
        if (lastIndex > 0 && lastIndex < (filename.length() - 1)) {
            ret = filename.substring(0, lastIndex);
        }
        return ret;
    }

    public static String getExtension(String filename) {
        String extension = null;
        int lastIndex = filename.lastIndexOf('.');
        // Same rule as removeExtension, returning null where that method returns the name
        // unchanged. For example, "a.b.c" gives "c" and ".bashrc" gives null.
        if (lastIndex > 0 && lastIndex < (filename.length() - 1)) {
            extension = filename.substring(lastIndex + 1);
        }
        return extension;
    }

    /**
     * An existing directory at this path is deleted with all its contents first, so the returned
     * directory is always recreated empty. A plain file there makes deleteDirectory throw
     * IllegalStateException.
     */
    public static File mkdirs(String parent, String child) {
        File dir = new File(parent, child);
        if (dir.exists()) {
            deleteDirectory(dir);
        }
        dir.mkdirs();
        return dir;
    }

    /**
     * Unlike the two-argument form, an existing directory and its contents are kept.
     */
    public static File mkdirs(String pathname) {
        File dir = new File(pathname);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }
}
