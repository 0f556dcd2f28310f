/*
 * Static helpers built on java.io for reading and writing text and properties files, looking up
 * and rewriting key/value lines, walking directory trees, copying and deleting files and folders,
 * expanding a gzip file and zipping a folder. Many methods report failure by returning false, an
 * empty string, null or an empty array instead of throwing. The key/value helpers read through
 * readLines and write through writeText. They take their split patterns and line formats from
 * decodeString, which derives each entry from a string table built in the static initializer and
 * caches the result. The recursive walkers build on listFilesOnly and listSubdirectories, and
 * their public callers catch the NullPointerException that listFilesOnly throws for a path it
 * cannot list.
 */
package norderia.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Holds no instance state; its only shared state is the pair of string tables below, filled once
 * at class load and then lazily by decodeString.
 */
public class FileUtils {
    /**
     * Eleven slots, filled in order by the static initializer; decodeString maps an id to one of
     * these indexes and never writes here.
     */
    private static final String[] encodedStrings;
    /**
     * Cache parallel to encodedStrings, with the same length of 11; a null slot means that entry
     * has not been requested yet.
     */
    private static final String[] decodedStrings;

    static {
        // Builds the encoded string table from two blocks of length-prefixed chunks.
        final String[] table = new String[11];
        // Next free slot in table; each chunk taken from either block goes into the next slot, in
        // block order.
        int count = 0;
        final String[] blocks = { "", "" };
        // Length of the first chunk in each block; every later chunk length is read from the
        // character that sits just before that chunk.
        final int[] firstLengths = { 7, 3 };
        for (int block = 0; block < blocks.length; block++) {
            final String data = blocks[block];
            int chunkLength = firstLengths[block];
            int offset = 0;
            while (!data.isEmpty()) {
                // Each chunk is XORed by its own position, so the tableKey cycle restarts at 0 for
                // every chunk, not for every block.
                final char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    chars[j] = (char) (chars[j] ^ tableKey(j));
                }
                table[count++] = new String(chars).intern();
                offset += chunkLength;
                // Stops at the end of the block so charAt below never reads past it; a block whose
                // last chunk ends exactly at its length adds no further entry.
                if (offset >= data.length()) {
                    break;
                }
                // The character after a chunk is a length, not data. For example, with a first
                // length of 3, characters 0 to 2 form chunk one, character 3 gives length L, and
                // chunk two spans characters 4 to 3+L.
                chunkLength = data.charAt(offset);
                offset++;
            }
        }
        encodedStrings = table;
        // Starts with every slot null, so each entry is derived only on its first decodeString
        // call.
        decodedStrings = new String[11];
    }

    /**
     * Returns null, not an empty Properties, when the file is missing or unreadable, so callers
     * must check for null as readProperty does.
     */
    public static Properties loadProperties(String filePath) {
        Properties properties = new Properties();
        FileInputStream input = null;
        try {
            input = new FileInputStream(new File(filePath));
            properties.load(input);
            // Closing here and again in finally does no harm, because closing an already closed
            // FileInputStream has no effect; the finally call covers the case where load throws.
            input.close();
        }
        catch (Exception e) {
            return null;
        }
        finally {
            try {
                if (input != null) {
                    input.close();
                }
            }
            catch (Exception ex) {}
        }
        return properties;
    }

    /**
     * Reloads and parses the whole file on every call. A file that cannot be loaded gives an empty
     * string directly.
     */
    public static String readProperty(String filePath, String name) {
        final Properties p = loadProperties(filePath);
        if (p == null) {
            return "";
        }
        // Uses get rather than getProperty, so defaults are not consulted; the cast holds because
        // load stores only String keys and values.
        final String value = (String) p.get(name);
        return StringUtils.toStringOrEmpty(value);
    }

    /**
     * Opens in append mode, creating the file if it is absent. An unknown encoding name or any I/O
     * error returns false, and try-with-resources flushes and closes the writer before true is
     * returned.
     */
    public static boolean appendToFile(final String filePath, final String text, final String encoding) {
        try (final BufferedWriter bufWriter = new BufferedWriter(
            new OutputStreamWriter(new FileOutputStream(filePath, true), encoding))) {
            bufWriter.write(text);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    public static boolean appendToFile(final String filePath, final String text) {
        // Passes the name of the JVM default charset, so the bytes written depend on the platform
        // running the code.
        return appendToFile(filePath, text, Charset.defaultCharset().toString());
    }

    /**
     * Unlike appendToFile, this truncates any existing content before writing.
     */
    public static boolean writeText(final String filePath, final String text, final String encoding) {
        try (final BufferedWriter bufWriter = new BufferedWriter(
            new OutputStreamWriter(new FileOutputStream(filePath), encoding))) {
            bufWriter.write(text);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    public static boolean writeText(final String filePath, final String text) {
        return writeText(filePath, text, Charset.defaultCharset().toString());
    }

    public static String readText(final String filePath, final String encoding) {
        try (final BufferedReader bufReader = new BufferedReader(
            new InputStreamReader(new FileInputStream(filePath), encoding))) {
            // Sizes the buffer by the file's byte count; reading stops when that buffer is full or
            // the stream ends, so the result has at most as many chars as the file has bytes.
            final char[] buf = new char[(int)new File(filePath).length()];
            int length = 0;
            int n;
            // read may return fewer chars than asked, so the loop keeps filling from length. For
            // example, a 10-byte UTF-8 file holding four ASCII chars and two 3-byte chars decodes
            // to 6 chars, after which read returns -1 and 6 chars are returned.
            while (length < buf.length && (n = bufReader.read(buf, length, buf.length - length)) != -1) {
                length += n;
            }
            return new String(buf, 0, length);
        }
        catch (Exception e) {
            // A missing file, bad encoding name or read error all give an empty string, the same
            // as an empty file.
            return "";
        }
    }

    public static String readText(final String filePath) {
        return readText(filePath, Charset.defaultCharset().toString());
    }

    /**
     * Each returned line is trimmed at both ends. Because list lives outside the try, a missing
     * file gives an empty array, and an error partway through gives the lines read before it.
     */
    public static String[] readLines(final String filePath, final String encoding) {
        String line = null;
        final List<String> list = new ArrayList<>();
        try (final BufferedReader bufReader = new BufferedReader(
            new InputStreamReader(new FileInputStream(filePath), encoding))) {
            while ((line = bufReader.readLine()) != null) {
                list.add(line.trim());
            }
        }
        catch (Exception ex) {}
        return list.toArray(new String[0]);
    }

    public static String[] readLines(final String filePath) {
        return readLines(filePath, Charset.defaultCharset().toString());
    }

    /**
     * Returns the value for the first line whose leading field equals key, comparing
     * case-sensitively; lines without '=' are skipped before splitting.
     */
    public static String lookupValue(final String filePath, final String key) {
        final String[] lines = readLines(filePath);
        for (String line : lines) {
            line = line.trim();
            if (line.indexOf('=') != -1) {
                // The split pattern comes from entry index 2 of the string table, since (23428 ^
                // 0x5b86) & 0xffff is 2; parseMap uses the same entry.
                final String[] split = line.split(decodeString(23428, -16576));
                if (split.length > 0 &&
                    split[0].equals(key)) {
                    // A matching key whose line splits into anything other than exactly two parts
                    // yields an empty string rather than a partial value.
                    return (split.length == 2) ? split[1] : "";
                }
            }
        }
        return "";
    }

    /**
     * Later lines with the same key overwrite earlier ones, and the HashMap keeps no line order. A
     * missing file gives an empty map.
     */
    public static Map<String, String> parseMap(final String filePath) {
        final Map<String, String> map = new HashMap<>();
        for (final String line : readLines(filePath)) {
            final String trimmed = line.trim();
            if (trimmed.indexOf('=') != -1) {
                final String[] substr = trimmed.split(decodeString(23428, -16576));
                // A line that splits into one part stores the key with an empty value. It then
                // also fails the two-part check and is skipped, so its empty value stays.
                if (substr.length == 1) {
                    map.put(substr[0], "");
                }
                // Lines that split into more than two parts are dropped entirely.
                if (substr.length != 2) {
                    continue;
                }
                map.put(substr[0], substr[1]);
            }
        }
        return map;
    }

    /**
     * Writes one formatted entry per key in HashMap iteration order, so the saved order can differ
     * from insertion order. A null map throws NullPointerException to the caller.
     */
    public static boolean saveMap(String filePath, Map<String, String> map) {
        final StringBuilder builder = new StringBuilder();
        for (final String key : map.keySet()) {
            // Null values are passed through StringUtils.toStringOrEmpty before formatting.
            final String value = StringUtils.toStringOrEmpty(map.get(key));
            builder.append(String.format(decodeString(23426, 32608), key, value));
        }
        // The whole text is trimmed, then written with the default charset, replacing the existing
        // file.
        return writeText(filePath, builder.toString().trim());
    }

    /**
     * Rewrites the whole file. Every line whose leading field equals key is replaced, not only the
     * first. If none matches, a new formatted line is appended, so a missing file ends up holding
     * just that line.
     */
    public static boolean setLineValue(final String filePath, final String key, final String newValue) {
        final StringBuilder builder = new StringBuilder();
        final String[] lines = readLines(filePath);
        boolean found = false;
        for (String line : lines) {
            line = line.trim();
            // Uses a different table entry from lookupValue and parseMap, so the field test here
            // follows its own split pattern.
            final String[] str = line.split(decodeString(23438, 23469));
            if (str.length > 0 && str[0].equals(key)) {
                line = String.format(decodeString(23427, -4878), key, newValue);
                found = true;
            }
            // Lines are rejoined with '\n' whatever line endings the file had before, and each
            // line keeps the trim readLines already applied.
            builder.append(line).append('\n');
        }
        if (!found) {
            builder.append(String.format(decodeString(23430, 10292), key, newValue));
        }
        // Trimming drops the trailing newline, so the file ends without one; the result of
        // writeText is the return value.
        return writeText(filePath, builder.toString().trim());
    }

    /**
     * Returns bare entry names, not paths, of the children that are directories. A path that is
     * not a directory, or a listing that fails, gives an empty array.
     */
    public static String[] listSubdirectories(final String directory) {
        if (!new File(directory).isDirectory()) {
            return new String[0];
        }
        final String[] names = new File(directory).list();
        // File.list can still return null after the isDirectory check, for example on an I/O
        // error, so this second guard is needed.
        if (names == null) {
            return new String[0];
        }
        final List<String> list = new ArrayList<>();
        String filePath;
        for (final String name : names) {
            filePath = directory + "" + name;
            if (new File(filePath).isDirectory()) {
                list.add(name);
            }
        }
        final String[] array = new String[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * Builds on listSubdirectories and rewrites its array in place before returning it.
     */
    public static String[] listSubdirectoryPaths(final String directory) {
        final String[] subdirectories = listSubdirectories(directory);
        for (int i = 0; i < subdirectories.length; ++i) {
            // The separator choice depends on whether the entry name contains a backslash; any
            // other name is joined with '/'.
            if (subdirectories[i].indexOf('\\') > -1) {
                subdirectories[i] = directory + '\\' + subdirectories[i];
            }
            else {
                subdirectories[i] = directory + '/' + subdirectories[i];
            }
        }
        return subdirectories;
    }

    /**
     * Unlike listSubdirectories, this returns the joined path strings of regular files, not bare
     * names.
     */
    public static String[] listFilePaths(final String directory) {
        if (!new File(directory).isDirectory()) {
            return new String[0];
        }
        final String[] names = new File(directory).list();
        if (names == null) {
            return new String[0];
        }
        final List<String> list = new ArrayList<>();
        String filePath;
        for (final String name : names) {
            filePath = directory + "" + name;
            if (new File(filePath).isFile()) {
                list.add(filePath);
            }
        }
        final String[] array = new String[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * Overwrites the target file. Because the comments argument is null, store writes only its
     * date comment line before the entries. Errors are printed to standard output and reported as
     * false.
     */
    public static boolean storeProperties(final String filePath, final Properties props) {
        OutputStream output = null;
        try {
            final File file = new File(filePath);
            output = new FileOutputStream(file);
            props.store(output, null);
            return true;
        }
        catch (Exception e) {
            System.out.println(e);
            return false;
        }
        finally {
            try {
                if (output != null) {
                    output.close();
                }
            }
            catch (Exception ex) {}
        }
    }

    /**
     * File.length gives 0 for a missing file, so a zero result does not prove the file exists.
     */
    public static long fileLength(final String filePath) {
        return new File(filePath).length();
    }

    /**
     * Chooses the largest unit whose value is at least 1. For example, 1536 gives k = 1.5 and m
     * below 1, so the second branch is taken, while 500 falls through to the bare number with no
     * unit suffix.
     */
    public static String formatSize(final long size) {
        String hrSize;
        final double k = size / 1024.0;
        final double m = size / 1048576.0;
        // m >= 1.0 holds exactly when size is at least 1048576.
        if (m >= 1.0) {
            final DecimalFormat dec = new DecimalFormat(decodeString(23439, -32609));
            hrSize = dec.format(m).concat(decodeString(23436, 1745));
        }
        else if (k >= 1.0) {
            final DecimalFormat dec = new DecimalFormat(decodeString(23424, 23278));
            hrSize = dec.format(k).concat(decodeString(23431, 22567));
        }
        else {
            hrSize = String.valueOf(size);
        }
        return hrSize;
    }

    public static boolean isFile(final String path) {
        return new File(path).isFile();
    }

    public static boolean isDirectory(final String path) {
        return new File(path).isDirectory();
    }

    /**
     * Returns null when the path has no parent part, such as a bare file name.
     */
    public static String getParent(final String path) {
        return new File(path).getParent();
    }

    public static String getName(final String path) {
        return new File(path).getName();
    }

    public static String beforeLastSeparator(final String str) {
        return str.substring(0, str.lastIndexOf(""));
    }

    public static String afterLastSeparator(final String str) {
        return str.substring(str.lastIndexOf("") + 1);
    }

    public static String getAbsolutePath(final String path) {
        return new File(path).getAbsolutePath();
    }

    /**
     * Reads only the final maxLineLength bytes, so a last line longer than that window comes back
     * cut short. Any error, including a negative length, returns an empty string.
     */
    public static String readLastLine(final String filePath, final int maxLineLength) {
        RandomAccessFile file = null;
        String lastLine = "";
        try {
            file = new RandomAccessFile(filePath, "");
            final long fileLength = file.length();
            // Seeks to the start of the window. For example, a 100-byte file with a limit of 40
            // seeks to 60 and reads 40 bytes, while a 30-byte file seeks to 0 and reads all 30.
            file.seek(Math.max(0, fileLength - maxLineLength));
            final byte[] bytes = new byte[(int) Math.min(maxLineLength, fileLength)];
            file.readFully(bytes);
            file.close();
            // Trimming first removes trailing line breaks, so the split below does not end on an
            // empty element.
            final String text = new String(bytes, decodeString(23429, 4553)).trim();
            final String[] lines = text.split(decodeString(23425, -2798));
            // After trim, the split has at least one element, so this index is always in range.
            lastLine = lines[lines.length - 1];
        }
        catch (Exception ex) {}
        finally {
            try {
                if (file != null) {
                    file.close();
                }
            }
            catch (Exception ex2) {}
        }
        return lastLine;
    }

    /**
     * Copies only when the source exists and the target does not; otherwise it returns false
     * without touching either file.
     */
    public static boolean copyFileIfAbsent(final String path1, final String path2) {
        final File file = new File(path1);
        final File nfile = new File(path2);
        if (!file.exists() || nfile.exists()) {
            return false;
        }
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            // The target is created before any bytes are copied, so a read or write error leaves a
            // partial target file and returns false.
            fileOutputStream = new FileOutputStream(nfile);
            final byte[] buf = new byte[1024];
            int i;
            while ((i = fileInputStream.read(buf)) != -1) {
                // Writes only the i bytes actually read, because the final read usually fills the
                // buffer only partly.
                fileOutputStream.write(buf, 0, i);
            }
        }
        catch (Exception e) {
            return false;
        }
        finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            }
            catch (Exception ex) {}
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }
            catch (Exception ex2) {}
        }
        return true;
    }

    public static boolean copyFile(final String path1, final String path2, final boolean overwrite) {
        final File file = new File(path1);
        final File nfile = new File(path2);
        // With overwrite true, an existing target is truncated by the FileOutputStream below; the
        // copy loop matches copyFileIfAbsent.
        if (!file.exists() || (!overwrite && nfile.exists())) {
            return false;
        }
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            fileOutputStream = new FileOutputStream(nfile);
            final byte[] buf = new byte[1024];
            int i;
            while ((i = fileInputStream.read(buf)) != -1) {
                fileOutputStream.write(buf, 0, i);
            }
        }
        catch (Exception e) {
            return false;
        }
        finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            }
            catch (Exception ex) {}
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }
            catch (Exception ex2) {}
        }
        return true;
    }

    public static boolean makeDirectories(final String path) {
        // mkdirs returns false when the directory already exists, so false does not always mean
        // failure.
        return new File(path).mkdirs();
    }

    public static boolean renameFile(final String path1, final String path2) {
        return new File(path1).renameTo(new File(path2));
    }

    public static boolean deleteFile(final String path) {
        // File.delete fails on a directory that still has entries; deleteDirectory empties it
        // first.
        return new File(path).delete();
    }

    public static boolean removeFile(final String path) {
        // Same behaviour as deleteFile.
        return new File(path).delete();
    }

    public static String[] listNames(String path) {
        // Returns null, not an empty array, when the path cannot be listed.
        return new File(path).list();
    }

    /**
     * Returns bare names of regular files.
     */
    public static String[] listFilesOnly(String path) {
        final String[] names = new File(path).list();
        final ArrayList<String> list = new ArrayList<>();
        String filePath;
        // There is no null check on names, so a path that cannot be listed throws
        // NullPointerException here; listAllFiles, listFilesWithSuffix, copyDirectory and
        // deleteDirectory rely on catching it.
        for (String name : names) {
            filePath = path + "" + name;
            if (new File(filePath).isFile()) {
                list.add(name);
            }
        }
        final String[] array = new String[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * Appends to the caller's list depth first: the files of a directory come before anything
     * inside its subdirectories.
     */
    public static void collectFilePaths(String path, ArrayList<String> list) {
        String[] names = listFilesOnly(path);
        for (String name : names) {
            list.add(path + "" + name);
        }
        names = listSubdirectories(path);
        for (String name : names) {
            collectFilePaths(path + "" + name, list);
        }
    }

    public static String[] listAllFiles(String path) {
        final ArrayList<String> list = new ArrayList<String>();
        try {
            // A NullPointerException from any level of the walk discards everything collected so
            // far and yields an empty array.
            collectFilePaths(path, list);
        }
        catch (NullPointerException err) {
            return new String[0];
        }
        final String[] array = new String[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * Same walk and order as collectFilePaths, keeping only file names that end with the suffix;
     * the comparison is case-sensitive.
     */
    public static void collectFilePathsBySuffix(final String path, final String suffix, final ArrayList<String> list) {
        final String ending = "" + suffix;
        for (final String name : listFilesOnly(path)) {
            if (name.endsWith(ending)) {
                list.add(path + "" + name);
            }
        }
        for (final String name : listSubdirectories(path)) {
            collectFilePathsBySuffix(path + "" + name, suffix, list);
        }
    }

    public static String[] listFilesWithSuffix(final String path, final String suffix) {
        final ArrayList<String> list = new ArrayList<String>();
        try {
            collectFilePathsBySuffix(path, suffix, list);
        }
        catch (NullPointerException err) {
            return new String[0];
        }
        final String[] array = new String[list.size()];
        list.toArray(array);
        return array;
    }

    /**
     * Stops at the first failure and returns false, leaving whatever was already copied. The
     * target root is not created here, and copyFileIfAbsent refuses any file that already exists
     * there.
     */
    public static boolean copyDirectory(final String path1, final String path2) {
        String[] listNames;
        try {
            listNames = listFilesOnly(path1);
        }
        catch (NullPointerException e) {
            return false;
        }
        for (final String name : listNames) {
            final String srcFilePath = path1 + "" + name;
            final String destFilePath = path2 + "" + name;
            if (!copyFileIfAbsent(srcFilePath, destFilePath)) {
                return false;
            }
        }
        final String[] lstDirs = listSubdirectories(path1);
        for (final String name : lstDirs) {
            final String srcPath = path1 + "" + name;
            final String destPath = path2 + "" + name;
            final File file = new File(destPath);
            // mkdir must create each target subdirectory, so an already existing subdirectory at
            // the target also ends the copy with false.
            if (!file.mkdir()) {
                return false;
            }
            if (!copyDirectory(srcPath, destPath)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes files first and then subdirectories recursively, so that the final delete runs on an
     * empty directory. The first failure returns false and leaves the remaining entries in place.
     */
    public static boolean deleteDirectory(final String path) {
        String[] listNames;
        try {
            listNames = listFilesOnly(path);
        }
        catch (NullPointerException e) {
            return false;
        }
        for (final String name : listNames) {
            final String filePath = path + "" + name;
            if (!new File(filePath).delete()) {
                return false;
            }
        }
        final String[] lstDirs = listSubdirectories(path);
        for (final String name : lstDirs) {
            final String dirPath = path + "" + name;
            if (!deleteDirectory(dirPath)) {
                return false;
            }
        }
        // Removes the now empty directory itself; its result is the overall result.
        return new File(path).delete();
    }

    public static boolean gunzipFile(final String src, final String dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(new GZIPInputStream(new FileInputStream(src)));
            out = new BufferedOutputStream(new FileOutputStream(dest));
            final byte[] buffer = new byte[1024];
            int i = 0;
            // read on a non-empty buffer returns at least 1 byte or -1 at end of stream, so
            // testing for > 0 ends the loop only at the end of the data.
            while ((i = in.read(buffer)) > 0) {
                out.write(buffer, 0, i);
            }
            // The flush runs before the return so the buffered tail reaches the file even if close
            // later fails quietly.
            out.flush();
            return true;
        }
        catch (Exception e) {
            return false;
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            }
            catch (Exception ex) {}
            try {
                if (out != null) {
                    out.close();
                }
            }
            catch (Exception ex2) {}
        }
    }

    /**
     * Adds every entry, directories included, in pre-order: each directory appears before its
     * contents.
     */
    public static void collectFiles(final File dir, final List<File> filesList) {
        final File[] files = dir.listFiles();
        // listFiles returns null for a directory that cannot be read, and the loop then throws
        // NullPointerException; zipDirectory catches it.
        for (final File file : files) {
            filesList.add(file);
            if (file.isDirectory()) {
                collectFiles(file, filesList);
            }
        }
    }

    public static void zipDirectory(final String src, final String dest) {
        try {
            final File dir = new File(src);
            // A source that is not a directory returns without creating the target archive.
            if (!dir.isDirectory()) {
                return;
            }
            final List<File> filesList = new ArrayList<>();
            collectFiles(dir, filesList);
            try (final FileOutputStream fileOutput = new FileOutputStream(dest);
                final ZipOutputStream zip = new ZipOutputStream(fileOutput)) {
                for (final File file : filesList) {
                    // Only regular files become entries, so empty directories do not appear in the
                    // archive.
                    if (!file.isDirectory()) {
                        addFileToZip(dir, file, zip);
                    }
                }
            }
        }
        catch (Exception e) {
            // Any failure, including a partly written archive, is only printed to standard output;
            // the caller gets no signal.
            System.out.println(e);
        }
    }

    public static void addFileToZip(final File dir, final File file, final ZipOutputStream zip) throws FileNotFoundException, IOException {
        try (final FileInputStream in = new FileInputStream(file)) {
            // The entry name is the file's canonical path with the directory's canonical path and
            // the following separator removed. For example, dir /a/b and file /a/b/c/d.txt give
            // c/d.txt; canonical paths keep this working when src is relative.
            final String entryName = file.getCanonicalPath().substring(dir.getCanonicalPath().length() + 1, file.getCanonicalPath().length());
            zip.putNextEntry(new ZipEntry(entryName));
            final byte[] buffer = new byte[1024];
            int len;
            // read returns 0 only for a zero-length buffer, so this loop ends when read returns -1
            // at end of file.
            while ((len = in.read(buffer)) >= 0) {
                zip.write(buffer, 0, len);
            }
            // Closing the entry before the next putNextEntry finishes its data in the archive; the
            // archive stream itself stays open for the caller.
            zip.closeEntry();
        }
    }

    // XOR mask applied to each character of a table chunk, by position.
    private static int tableKey(final int position) {
        // position is never negative, so the remainder is 0 to 6 and 6 takes the default; the
        // cycle repeats every seven characters, so position 9 uses the same mask as position 2.
        switch (position % 7) {
            case 0: return 57;
            case 1: return 43;
            case 2: return 127;
            case 3: return 59;
            case 4: return 121;
            case 5: return 109;
            default: return 111;
        }
    }

    // Decodes an entry of the string table on first use and caches the result.
    private static String decodeString(final int id, final int seed) {
        // Maps an id to a table slot. For example, 23428 ^ 0x5b86 is 2, so every id used in this
        // class selects one of the eleven slots.
        final int index = (id ^ 0x5b86) & 0xffff;
        // An empty slot yields an empty string and nothing is cached for it.
        if (encodedStrings[index] == null) {
            return "";
        }
        if (decodedStrings[index] == null) {
            final char[] chars = encodedStrings[index].toCharArray();
            // The first character, cut to its low byte, goes through the substitution table to get
            // the mask both starting keys subtract.
            final int mask = substitution(chars[0] & 0xff);
            // Takes the low byte of seed and adds 256 when the difference is negative, keeping the
            // key in 0 to 255. For example, seed -16576 has a low byte of 64; with a mask of 100,
            // evenKey becomes 64 - 100 + 256 = 220.
            int evenKey = (seed & 0xff) - mask;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // Takes the second byte of seed. For -16576, that byte is 191, so a mask of 100 gives
            // oddKey 91.
            int oddKey = ((seed & 0xffff) >>> 8) - mask;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions use separate keys. After each character, its key is rotated
            // right by 3 within 8 bits and XORed with the character just produced, so characters
            // must be processed strictly in order. For example, a key of 1 rotates to 32 before
            // the XOR.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // The result is stored so later calls with the same id return the cached string
            // without repeating the work.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

    // Byte substitution used to derive the starting keys from an entry's first character.
    private static int substitution(final int value) {
        // Its input is a low byte from 0 to 255. Each of 0 to 254 has its own case, and 255 falls
        // through to the default.
        switch (value) {
            case 0: return 234;
            case 1: return 122;
            case 2: return 221;
            case 3: return 211;
            case 4: return 117;
            case 5: return 64;
            case 6: return 168;
            case 7: return 118;
            case 8: return 183;
            case 9: return 11;
            case 10: return 5;
            case 11: return 188;
            case 12: return 112;
            case 13: return 48;
            case 14: return 199;
            case 15: return 144;
            case 16: return 176;
            case 17: return 114;
            case 18: return 47;
            case 19: return 245;
            case 20: return 223;
            case 21: return 228;
            case 22: return 95;
            case 23: return 135;
            case 24: return 222;
            case 25: return 32;
            case 26: return 24;
            case 27: return 92;
            case 28: return 206;
            case 29: return 167;
            case 30: return 224;
            case 31: return 102;
            case 32: return 62;
            case 33: return 220;
            case 34: return 190;
            case 35: return 139;
            case 36: return 125;
            case 37: return 30;
            case 38: return 193;
            case 39: return 137;
            case 40: return 184;
            case 41: return 113;
            case 42: return 85;
            case 43: return 131;
            case 44: return 111;
            case 45: return 119;
            case 46: return 247;
            case 47: return 195;
            case 48: return 178;
            case 49: return 166;
            case 50: return 87;
            case 51: return 74;
            case 52: return 52;
            case 53: return 60;
            case 54: return 37;
            case 55: return 100;
            case 56: return 149;
            case 57: return 129;
            case 58: return 218;
            case 59: return 13;
            case 60: return 83;
            case 61: return 201;
            case 62: return 61;
            case 63: return 236;
            case 64: return 19;
            case 65: return 43;
            case 66: return 124;
            case 67: return 23;
            case 68: return 4;
            case 69: return 179;
            case 70: return 150;
            case 71: return 6;
            case 72: return 72;
            case 73: return 143;
            case 74: return 39;
            case 75: return 248;
            case 76: return 210;
            case 77: return 164;
            case 78: return 231;
            case 79: return 217;
            case 80: return 2;
            case 81: return 239;
            case 82: return 59;
            case 83: return 198;
            case 84: return 86;
            case 85: return 88;
            case 86: return 105;
            case 87: return 173;
            case 88: return 238;
            case 89: return 51;
            case 90: return 205;
            case 91: return 69;
            case 92: return 93;
            case 93: return 189;
            case 94: return 70;
            case 95: return 203;
            case 96: return 138;
            case 97: return 134;
            case 98: return 22;
            case 99: return 194;
            case 100: return 243;
            case 101: return 151;
            case 102: return 9;
            case 103: return 20;
            case 104: return 219;
            case 105: return 0;
            case 106: return 191;
            case 107: return 169;
            case 108: return 242;
            case 109: return 250;
            case 110: return 103;
            case 111: return 84;
            case 112: return 58;
            case 113: return 158;
            case 114: return 33;
            case 115: return 81;
            case 116: return 197;
            case 117: return 7;
            case 118: return 162;
            case 119: return 187;
            case 120: return 27;
            case 121: return 233;
            case 122: return 177;
            case 123: return 77;
            case 124: return 160;
            case 125: return 34;
            case 126: return 128;
            case 127: return 25;
            case 128: return 229;
            case 129: return 41;
            case 130: return 253;
            case 131: return 155;
            case 132: return 68;
            case 133: return 46;
            case 134: return 130;
            case 135: return 241;
            case 136: return 126;
            case 137: return 18;
            case 138: return 40;
            case 139: return 94;
            case 140: return 249;
            case 141: return 216;
            case 142: return 29;
            case 143: return 196;
            case 144: return 8;
            case 145: return 35;
            case 146: return 115;
            case 147: return 152;
            case 148: return 136;
            case 149: return 148;
            case 150: return 181;
            case 151: return 208;
            case 152: return 163;
            case 153: return 147;
            case 154: return 44;
            case 155: return 63;
            case 156: return 98;
            case 157: return 49;
            case 158: return 209;
            case 159: return 226;
            case 160: return 185;
            case 161: return 101;
            case 162: return 107;
            case 163: return 225;
            case 164: return 204;
            case 165: return 65;
            case 166: return 15;
            case 167: return 104;
            case 168: return 16;
            case 169: return 55;
            case 170: return 106;
            case 171: return 161;
            case 172: return 90;
            case 173: return 174;
            case 174: return 145;
            case 175: return 246;
            case 176: return 17;
            case 177: return 175;
            case 178: return 79;
            case 179: return 14;
            case 180: return 36;
            case 181: return 153;
            case 182: return 121;
            case 183: return 3;
            case 184: return 159;
            case 185: return 108;
            case 186: return 230;
            case 187: return 142;
            case 188: return 232;
            case 189: return 38;
            case 190: return 154;
            case 191: return 123;
            case 192: return 192;
            case 193: return 67;
            case 194: return 213;
            case 195: return 91;
            case 196: return 82;
            case 197: return 89;
            case 198: return 127;
            case 199: return 26;
            case 200: return 133;
            case 201: return 172;
            case 202: return 80;
            case 203: return 21;
            case 204: return 186;
            case 205: return 66;
            case 206: return 132;
            case 207: return 255;
            case 208: return 235;
            case 209: return 116;
            case 210: return 141;
            case 211: return 252;
            case 212: return 75;
            case 213: return 120;
            case 214: return 180;
            case 215: return 42;
            case 216: return 78;
            case 217: return 12;
            case 218: return 10;
            case 219: return 254;
            case 220: return 227;
            case 221: return 99;
            case 222: return 96;
            case 223: return 237;
            case 224: return 146;
            case 225: return 56;
            case 226: return 71;
            case 227: return 109;
            case 228: return 50;
            case 229: return 244;
            case 230: return 171;
            case 231: return 214;
            case 232: return 110;
            case 233: return 31;
            case 234: return 140;
            case 235: return 157;
            case 236: return 215;
            case 237: return 165;
            case 238: return 156;
            case 239: return 97;
            case 240: return 170;
            case 241: return 251;
            case 242: return 54;
            case 243: return 45;
            case 244: return 1;
            case 245: return 200;
            case 246: return 57;
            case 247: return 202;
            case 248: return 28;
            case 249: return 53;
            case 250: return 76;
            case 251: return 212;
            case 252: return 182;
            case 253: return 207;
            case 254: return 240;
            default: return 73;
        }
    }
}
