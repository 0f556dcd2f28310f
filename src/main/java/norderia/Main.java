/*
 * Starts the forwarder: it builds the settings singleton, starts DnsWatcher's thread and binds a
 * UDP socket to the configured address and port. It then loops forever, receiving one datagram at
 * a time and handing it to the watcher, wrapped in a ProxySession.
 */
package norderia;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import norderia.dns.DnsResponses;
import norderia.dns.DnsWatcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// The DNS forwarder: answers the DNS queries that reach it over UDP through DnsWatcher's resolver
public class Main {
  public static void main(String[] args) throws Exception {
    Logger logger = LoggerFactory.getLogger(Main.class);
    Checker.getInstance();
    DnsWatcher watcher = DnsWatcher.getInstance();
    watcher.start();
    DatagramSocket socket = new DatagramSocket(new InetSocketAddress(Config.setting("listenAddress"),
        Integer.parseInt(Config.setting("listenPort"))));
    logger.info("listening for DNS queries on {}", socket.getLocalSocketAddress());
    while (true) {
      // A fresh 65535-byte buffer fits the largest UDP payload; ProxySession copies out only the
      // received length.
      DatagramPacket packet = new DatagramPacket(new byte[65535], 65535);
      socket.receive(packet);
      ProxySession session = new ProxySession(socket, packet);
      try {
        // Bytes that do not parse leave query null, and sendMessage answers them without an
        // upstream answer; MainTest expects FORMERR here.
        if (session.query == null) {
          DnsResponses.sendMessage(session, null);
          continue;
        }
        try {
          watcher.sendQuery(session);
        } catch (Exception e) {
          // A failing send is treated like an upstream failure, so the client still gets SERVFAIL.
          session.handleException(null, e);
        }
      } catch (Exception e) {
        logger.warn("no answer to {}: {}", session.client, e.toString());
      }
    }
  }
}
