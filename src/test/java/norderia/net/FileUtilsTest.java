/*
 * Tests FileUtils' property, text, listing, copy, move, delete and archive helpers. Each test runs
 * in a fresh temporary folder that JUnit removes afterwards.
 */
package norderia.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Folders are given with a closing separator: the code joins a folder and a name with nothing between.
class FileUtilsTest {
  @TempDir
  Path tmp;

  String dir() {
    return tmp + File.separator;
  }

  // dir/a.txt, dir/b.log, dir/sub/c.txt
  String tree() throws Exception {
    Files.writeString(tmp.resolve("a.txt"), "a");
    Files.writeString(tmp.resolve("b.log"), "bb");
    Files.createDirectory(tmp.resolve("sub"));
    Files.writeString(tmp.resolve("sub/c.txt"), "c");
    return dir();
  }

  static String[] sorted(String[] names) {
    Arrays.sort(names);
    return names;
  }

  @Test
  void properties() {
    String path = dir() + "s.properties";
    Properties props = new Properties();
    props.setProperty("port", "5300");
    assertTrue(FileUtils.storeProperties(path, props));
    assertEquals("5300", FileUtils.loadProperties(path).getProperty("port"));
    // readProperty gives "" for a missing key and for a missing file, while loadProperties gives
    // null for a missing file.
    assertEquals("5300", FileUtils.readProperty(path, "port"));
    assertEquals("", FileUtils.readProperty(path, "missing"));
    assertNull(FileUtils.loadProperties(dir() + "none"));
    assertEquals("", FileUtils.readProperty(dir() + "none", "port"));
    // A missing parent folder makes storeProperties return false instead of throwing.
    assertFalse(FileUtils.storeProperties(dir() + "no/such/dir", props));
  }

  @Test
  void text() {
    String path = dir() + "t.txt";
    assertTrue(FileUtils.writeText(path, "one\n two \n"));
    assertTrue(FileUtils.appendToFile(path, "three"));
    // appendToFile adds no newline, so three joins the end of the text; readLines trims each line,
    // turning " two " into two.
    assertEquals("one\n two \nthree", FileUtils.readText(path));
    assertArrayEquals(new String[] {"one", "two", "three"}, FileUtils.readLines(path));

    // The overloads that take an encoding round-trip non-ASCII text in UTF-8.
    assertTrue(FileUtils.writeText(path, "é\n", "UTF-8"));
    assertTrue(FileUtils.appendToFile(path, "ü", "UTF-8"));
    assertEquals("é\nü", FileUtils.readText(path, "UTF-8"));
    assertArrayEquals(new String[] {"é", "ü"}, FileUtils.readLines(path, "UTF-8"));

    // An unknown encoding name makes writeText return false, and a missing folder does the same
    // for appendToFile.
    assertFalse(FileUtils.writeText(path, "x", "no such encoding"));
    assertFalse(FileUtils.appendToFile(dir() + "no/such/file", "x"));
    // A missing file reads as "" and as no lines.
    assertEquals("", FileUtils.readText(dir() + "none"));
    assertEquals(0, FileUtils.readLines(dir() + "none").length);
  }

  @Test
  void listing() throws Exception {
    String dir = tree();
    // Results are sorted before comparing, so the test does not depend on listing order.
    assertArrayEquals(new String[] {"a.txt", "b.log", "sub"}, sorted(FileUtils.listNames(dir)));
    // listFilesOnly leaves out the sub folder; listSubdirectories gives only the name.
    assertArrayEquals(new String[] {"a.txt", "b.log"}, sorted(FileUtils.listFilesOnly(dir)));
    assertArrayEquals(new String[] {"sub"}, FileUtils.listSubdirectories(dir));
    String[] subPaths = FileUtils.listSubdirectoryPaths(dir);
    assertTrue(subPaths[0].startsWith(dir) && subPaths[0].endsWith("sub") && new File(subPaths[0]).isDirectory());
    // listFilePaths gives folder-prefixed paths of the top-level files only.
    assertArrayEquals(new String[] {dir + "a.txt", dir + "b.log"}, sorted(FileUtils.listFilePaths(dir)));
    // containsAll leaves room for more entries, such as the nested file.
    assertTrue(Arrays.asList(FileUtils.listAllFiles(dir)).containsAll(List.of(dir + "a.txt", dir + "b.log")));
    List<String> txt = Arrays.asList(FileUtils.listFilesWithSuffix(dir, ".txt"));
    assertTrue(txt.contains(dir + "a.txt") && !txt.contains(dir + "b.log"));
    List<File> files = new ArrayList<>();
    FileUtils.collectFiles(tmp.toFile(), files);
    assertTrue(files.contains(tmp.resolve("sub/c.txt").toFile()) && files.size() == 4);

    // A missing folder gives empty arrays, not null.
    assertEquals(0, FileUtils.listSubdirectories(dir + "none").length);
    assertEquals(0, FileUtils.listFilePaths(dir + "none").length);
    assertEquals(0, FileUtils.listAllFiles(dir + "none").length);
  }

  @Test
  void copyMoveDelete() throws Exception {
    String dir = tree();
    // Without overwrite, copyFile refuses an existing target; with it, the target is replaced, so
    // x.txt ends up holding b.log's bb.
    assertTrue(FileUtils.copyFile(dir + "a.txt", dir + "x.txt", false));
    assertFalse(FileUtils.copyFile(dir + "b.log", dir + "x.txt", false));
    assertTrue(FileUtils.copyFile(dir + "b.log", dir + "x.txt", true));
    assertEquals("bb", FileUtils.readText(dir + "x.txt"));
    // copyFileIfAbsent leaves an existing target untouched and returns false, as it does for a
    // missing source.
    assertFalse(FileUtils.copyFileIfAbsent(dir + "a.txt", dir + "x.txt"));
    assertEquals("bb", FileUtils.readText(dir + "x.txt"));
    assertTrue(FileUtils.copyFileIfAbsent(dir + "a.txt", dir + "y.txt"));
    assertFalse(FileUtils.copyFileIfAbsent(dir + "none", dir + "z.txt"));

    assertTrue(FileUtils.makeDirectories(dir + "flat/empty"));
    FileUtils.writeText(dir + "flat/f.txt", "f");
    assertTrue(FileUtils.makeDirectories(dir + "copy"));
    // copyDirectory copies files and empty folders alike, with both paths given with a closing
    // separator.
    assertTrue(FileUtils.copyDirectory(dir + "flat/", dir + "copy/"));
    assertEquals("f", FileUtils.readText(dir + "copy/f.txt"));
    assertTrue(FileUtils.isDirectory(dir + "copy/empty"));
    // deleteDirectory removes a folder that still has contents.
    assertTrue(FileUtils.deleteDirectory(dir + "copy/"));
    assertFalse(FileUtils.isDirectory(dir + "copy"));

    assertTrue(FileUtils.renameFile(dir + "y.txt", dir + "w.txt"));
    assertTrue(FileUtils.isFile(dir + "w.txt") && !FileUtils.isFile(dir + "y.txt"));
    assertEquals(2, FileUtils.fileLength(dir + "x.txt"));
    // getParent returns the folder without a closing separator, so it equals tmp.toString().
    assertEquals(tmp.toString(), FileUtils.getParent(dir + "w.txt"));
    assertEquals("w.txt", FileUtils.getName(dir + "w.txt"));
    // A relative name is resolved against the working directory.
    assertEquals(new File("w.txt").getAbsolutePath(), FileUtils.getAbsolutePath("w.txt"));
    assertTrue(FileUtils.deleteFile(dir + "w.txt"));
    // Both removeFile and deleteFile delete; deleting x.txt a second time returns false.
    assertTrue(FileUtils.removeFile(dir + "x.txt"));
    assertFalse(FileUtils.deleteFile(dir + "x.txt"));
  }

  @Test
  void archives() throws Exception {
    tree();
    // The archive is written beside tmp, not inside it, so it does not zip itself, and the finally
    // block deletes it.
    String zip = tmp.resolve("../" + tmp.getFileName() + ".zip").toString();
    FileUtils.zipDirectory(tmp.toString(), zip);
    try (ZipFile file = new ZipFile(zip)) {
      assertEquals("c", new String(file.getInputStream(file.getEntry("sub/c.txt")).readAllBytes()));
      // Three entries match the three files, so the archive has no separate entry for the folder;
      // entry names are relative to the zipped folder, as sub/c.txt shows.
      assertEquals(3, file.size());
    } finally {
      new File(zip).delete();
    }

    // The JDK's own GZIPOutputStream makes the input, so gunzipFile is checked against the
    // standard format.
    try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(dir() + "g.gz"))) {
      out.write("packed".getBytes());
    }
    FileUtils.gunzipFile(dir() + "g.gz", dir() + "g");
    assertEquals("packed", FileUtils.readText(dir() + "g"));
  }
}
