/*
 * Holds the settings as a lazily built singleton: the field initialisers run when getInstance
 * first constructs it, so later edits to the settings file are not seen. The public fields can
 * still be changed at run time, as MainTest does with stripOpt.
 */
package norderia;

// The program's settings, read from the settings file once
public class Checker {
  private static Checker instance = null;
  // upstream DNS server used in proxy mode
  public String proxyDnsServer = Config.setting("proxyDnsServer");
  // log less
  public boolean silent = Boolean.parseBoolean(Config.setting("silent"));
  // strip OPT records from the answers sent to clients
  public boolean stripOpt = Boolean.parseBoolean(Config.setting("stripOpt"));
  /**
   * Unlike the public fields, this has no setter and stays as read at construction; a missing
   * setting parses as false.
   */
  private final boolean proxyMode = Boolean.parseBoolean(Config.setting("proxyMode"));

  private Checker() {
  }

  public static synchronized Checker getInstance() {
    if (instance == null) {
      instance = new Checker();
    }
    return instance;
  }

  // forward every query to proxyDnsServer, with no DoH fallback
  public boolean isProxyMode() {
    return proxyMode;
  }

  // the system's DNS server changed: read the network again
  public void onDnsChanged() {
    NetworkInfo.getInstance().read();
  }
}
