/*
 * Snapshots the system's DNS servers, through dnsjava's ResolverConfig, and whether any
 * non-loopback interface is up. The singleton reads once on construction and again whenever read
 * is called, as Checker.onDnsChanged does.
 */
package norderia;

import java.net.NetworkInterface;
import java.util.Collections;

import org.xbill.DNS.ResolverConfig;

// The state of this machine's network: whether it is connected, and its DNS servers
public class NetworkInfo {
  private static NetworkInfo instance = null;
  // some network interface other than loopback is up
  public boolean connected = false;
  private String[] dnsServers = new String[0];

  private NetworkInfo() {
    read();
  }

  public static synchronized NetworkInfo getInstance() {
    if (instance == null) {
      instance = new NetworkInfo();
    }
    return instance;
  }

  // reads the network interfaces and the system's DNS servers again
  synchronized void read() {
    // Without refresh, getCurrentConfig would keep returning the configuration it loaded earlier.
    ResolverConfig.refresh();
    dnsServers = ResolverConfig.getCurrentConfig().servers().stream()
        .map(server -> server.getAddress().getHostAddress()).toArray(String[]::new);
    boolean up = false;
    try {
      for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
        // The |= makes the result true as soon as a single interface qualifies.
        up |= nif.isUp() && !nif.isLoopback();
      }
    } catch (Exception e) {
      // If the interfaces cannot be listed, the machine counts as disconnected.
      up = false;
    }
    connected = up;
  }

  /**
   * Returns the array itself, not a copy; read replaces it rather than changing it.
   */
  public synchronized String[] getDnsServers() {
    return dnsServers;
  }

  // the host that DnsWatcher looks up to test a DNS server
  public String getTestHost() {
    return Config.setting("testHost");
  }
}
