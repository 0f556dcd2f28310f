/*
 * Tests reachability by opening a TCP connection and closing it again through try-with-resources.
 * Any failure, an unresolvable host or a timeout alike, gives null.
 */
package norderia.net;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

// Tells whether a TCP port of a host can be reached
public class HostProbe {
  // the address reached when a TCP connection to host:port opens within timeout milliseconds, else null
  public static InetAddress probe(String host, int port, int timeout) {
    try (Socket socket = new Socket()) {
      socket.connect(new InetSocketAddress(host, port), timeout);
      return socket.getInetAddress();
    } catch (Exception e) {
      return null;
    }
  }
}
