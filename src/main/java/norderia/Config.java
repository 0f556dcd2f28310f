/*
 * Locates the settings file under baseDir and reads single keys from it. Each setting call rereads
 * the file, so changing baseDir, as DohFallbackTest does, redirects later reads.
 */
package norderia;

import java.io.File;

import norderia.net.FileUtils;

// The program's folder and its settings file
public class Config {
  // the program's folder: the working directory, ending in the file separator
  public static String baseDir = System.getProperty("user.dir") + File.separator;
  // the settings file, in baseDir
  public static final String settingsFile = "norderia.properties";
  // the network connection whose DNS server DnsWatcher resets
  public static String networkName = setting("networkName");

  // a setting read from the settings file, or "" when it is not there
  public static String setting(String key) {
    // A missing key or file comes back as "" from readProperty, as FileUtilsTest shows, so the
    // trim never meets null.
    return FileUtils.readProperty(baseDir + settingsFile, key).trim();
  }
}
