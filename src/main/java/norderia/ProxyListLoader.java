/*
 * Loads text settings from a URL or a local file, optionally cutting out the part between two
 * markers, and reads the saved DNS server from the settings file.
 */
package norderia;

import java.nio.charset.Charset;

import norderia.net.FileUtils;
import norderia.net.NetworkUtils;
import norderia.net.StringUtils;

// Reads settings that lie in other files, URLs and the settings file
public class ProxyListLoader {
  // The text at path (a URL, else a file), cut to what stands between from and to when both are given;
  // defaultValue when that comes to nothing. timeout is in milliseconds; an empty encoding is the default one.
  public static String readSubConfig(String path, int timeout, String encoding, String from, String to,
      String defaultValue) {
    // Fills in the platform's default charset, so both branches always get a named charset.
    String charset = StringUtils.isEmpty(encoding) ? Charset.defaultCharset().name() : encoding;
    String text;
    if (path.contains("://")) {
      // The millisecond timeout is passed as whole seconds for both timeouts, e.g. 2500 becomes 2
      // and 999 becomes 0. The final 0 is the line limit that, in NetworkUtilsTest, returns every
      // line.
      text = NetworkUtils.fetchText(path, timeout / 1000, timeout / 1000, charset, 0);
    } else {
      text = FileUtils.readText(path, charset);
    }
    if (StringUtils.isNotEmpty(from) && StringUtils.isNotEmpty(to)) {
      text = StringUtils.subV(text, from, to);
    }
    return StringUtils.isEmpty(text) ? defaultValue : text;
  }

  // the saved DNS server from the settings file, or ""
  public static String readSavedProxy() {
    return Config.setting("savedDnsServer");
  }
}
