/*
 * Writes a settings file of its own into a temporary folder, points Config.baseDir at it and
 * starts Main. It then sends A queries until five SERVFAIL answers have arrived, and checks that
 * DnsWatcher switches to DoH only after that.
 */
package norderia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import norderia.dns.DnsWatcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Type;

// Outside proxy mode (settings of the test's own): plain-resolver failures are counted,
// and from the fifth on the queries go to the DoH resolver.
class DohFallbackTest {
  @TempDir
  static Path dir;

  @Test
  void fifthFailureSwitchesToDoh() throws Exception {
    Files.writeString(dir.resolve(Config.settingsFile), "listenAddress=127.0.0.1\nlistenPort=5301\nproxyMode=false\n");
    // This must come before startMain so that Main's setting reads, which reread the file on every
    // call, find this file. The closing separator matters because Config joins folder and name
    // with nothing between.
    Config.baseDir = dir + File.separator;
    MainTest.startMain();
    Message query = Message.newQuery(org.xbill.DNS.Record.newRecord(Name.fromString("a.norderia.test."), Type.A, DClass.IN));
    byte[] data = query.toWire();
    try (DatagramSocket client = new DatagramSocket()) {
      // The short timeout lets the loop try again while Main is still binding its socket.
      client.setSoTimeout(200);
      // failures grows only when a SERVFAIL arrives, so timeouts are retried and the loop ends
      // after exactly five answered failures.
      for (int failures = 0; failures < 5; ) {
        // This is checked before every send, so it proves that up to four failures never switch to
        // DoH.
        assertFalse(DnsWatcher.getInstance().shouldUseDoh());
        client.send(new DatagramPacket(data, data.length, new InetSocketAddress("127.0.0.1", 5301)));
        DatagramPacket packet = new DatagramPacket(new byte[512], 512);
        try {
          client.receive(packet);
        } catch (java.net.SocketTimeoutException e) {
          continue; // not listening yet
        }
        assertEquals(Rcode.SERVFAIL, new Message(packet.getData()).getRcode());
        failures++;
      }
      assertTrue(DnsWatcher.getInstance().shouldUseDoh());
      DatagramPacket packet = new DatagramPacket(data, data.length, new InetSocketAddress("127.0.0.1", 1));
      // The packet is built only to make a session; its address becomes the session's client, and
      // the test's own socket serves as the session's socket.
      ProxySession session = new ProxySession(client, packet);
      try {
        DnsWatcher.getInstance().sendQuery(session);
      } catch (Exception e) {
        // the DoH endpoint is one of the hidden strings
      }
      // The exception is ignored, so this checks only that the DoH resolver was chosen, not that
      // it answered.
      assertFalse(session.plainResolver);
    }
  }
}
