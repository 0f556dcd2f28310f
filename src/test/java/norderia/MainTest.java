/*
 * Starts a fake upstream on loopback port 53 and the real Main, both in daemon threads, and waits
 * until Main answers. The tests then send UDP queries to check forwarding, OPT stripping, FORMERR
 * for malformed bytes, and SERVFAIL with no DoH fallback in proxy mode. All tests share one Main,
 * one upstream and the Checker and DnsWatcher singletons, so stripOptRemovesOptRecords resets its
 * flag in a finally block.
 */
package norderia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import norderia.dns.DnsWatcher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.OPTRecord;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

// The program as its start joins it, with the shipped settings (proxy mode), against an upstream
// responder in the test where DnsWatcher's resolver points: the loopback address, port 53.
class MainTest {
  // a header that promises a question which is not there
  static final byte[] bad = {0x12, 0x34, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 5, 'a'};
  /**
   * This is read when the class loads, from the settings file under Config.baseDir, so it targets
   * the address and port that Main binds.
   */
  static final InetSocketAddress server = new InetSocketAddress(Config.setting("listenAddress"),
      Integer.parseInt(Config.setting("listenPort")));

  @BeforeAll
  static void start() throws Exception {
    // The upstream starts first so that Main's forwarded queries find it; daemon threads let the
    // JVM exit even though both loop forever.
    Thread upstream = new Thread(MainTest::respond);
    upstream.setDaemon(true);
    upstream.start();
    startMain();
    // Any reply, FORMERR for bad, shows Main is listening. It polls up to 100 rounds of a 100 ms
    // timeout plus a 100 ms sleep, about 20 s, and goes on even if no reply came.
    for (int i = 0; i < 100 && query(bad, 100) == null; i++) {
      Thread.sleep(100);
    }
  }

  // runs the program's start in the background, with the settings in Config.baseDir
  static void startMain() {
    Thread main = new Thread(() -> {
      try {
        Main.main(new String[0]);
      } catch (Exception e) {
        // The unchecked wrapper ends only this thread; the tests then see the failure as missing
        // answers.
        throw new IllegalStateException(e);
      }
    });
    main.setDaemon(true);
    main.start();
  }

  // the upstream DNS server: answers every A query (RD set) with 127.0.0.7 and keeps its OPT record;
  // a name under fail. gets three bytes that are no DNS message
  static void respond() {
    // If binding port 53 fails, the thread ends and forwarded queries go unanswered.
    try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 53))) {
      while (true) {
        DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
        socket.receive(packet);
        Message query = new Message(packet.getData());
        Message answer = new Message(query.getHeader().getID());
        answer.getHeader().setFlag(Flags.QR);
        answer.getHeader().setFlag(Flags.RD);
        answer.addRecord(query.getQuestion(), Section.QUESTION);
        answer.addRecord(new ARecord(query.getQuestion().getName(), DClass.IN, 300,
            InetAddress.getByName("127.0.0.7")), Section.ANSWER);
        // Echoing the client's OPT gives startForwardsToUpstream an OPT to find and
        // stripOptRemovesOptRecords one to see removed.
        if (query.getOPT() != null) {
          answer.addRecord(query.getOPT(), Section.ADDITIONAL);
        }
        // Three zero bytes are too short for a DNS header, so
        // upstreamFailureGetsServfailUncountedInProxyMode expects SERVFAIL for these names.
        byte[] out = query.getQuestion().getName().toString().startsWith("fail.") ? new byte[3] : answer.toWire();
        socket.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
      }
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Returns the reply trimmed to its received length, or null on a timeout; other errors propagate
   * to the test.
   */
  static byte[] query(byte[] data, int timeout) throws Exception {
    try (DatagramSocket socket = new DatagramSocket()) {
      socket.setSoTimeout(timeout);
      socket.send(new DatagramPacket(data, data.length, server));
      DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
      socket.receive(packet);
      return java.util.Arrays.copyOf(packet.getData(), packet.getLength());
    } catch (java.net.SocketTimeoutException e) {
      return null;
    }
  }

  static Message ask(String name) throws Exception {
    Message query = Message.newQuery(org.xbill.DNS.Record.newRecord(Name.fromString(name), Type.A, DClass.IN));
    // Every query carries an EDNS OPT record so that the upstream has one to echo back.
    query.addRecord(new OPTRecord(1232, 0, 0), Section.ADDITIONAL);
    Message answer = new Message(query(query.toWire(), 10000));
    // A matching ID shows the reply belongs to this query.
    assertEquals(query.getHeader().getID(), answer.getHeader().getID());
    return answer;
  }

  @Test
  void startForwardsToUpstream() throws Exception {
    assertTrue(DnsWatcher.getInstance().isAlive());
    Message answer = ask("www.norderia.test.");
    assertEquals(Rcode.NOERROR, answer.getRcode());
    assertEquals("127.0.0.7", answer.getSectionArray(Section.ANSWER)[0].rdataToString());
    // The fake upstream never sets RA, so the flag in the reply comes from the forwarder.
    assertTrue(answer.getHeader().getFlag(Flags.RA));
    assertTrue(answer.getOPT() != null);
  }

  @Test
  void stripOptRemovesOptRecords() throws Exception {
    // The running Main reads this shared field while building its answer, so flipping it here
    // takes effect without a restart.
    Checker.getInstance().stripOpt = true;
    try {
      assertNull(ask("opt.norderia.test.").getOPT());
    } finally {
      Checker.getInstance().stripOpt = false;
    }
  }

  @Test
  void malformedQueryGetsFormerr() throws Exception {
    byte[] answer = query(bad, 10000);
    // Byte 0 holds the high half of the ID: bytes 0x12 and 0x34 give 0x1234, which is the ID in
    // bad.
    assertEquals(0x1234, ((answer[0] & 0xff) << 8) | (answer[1] & 0xff));
    // The low four bits of byte 3 hold the rcode.
    assertEquals(Rcode.FORMERR, answer[3] & 0xf);
    assertTrue((answer[2] & 0x80) != 0); // QR
  }

  @Test
  void upstreamFailureGetsServfailUncountedInProxyMode() throws Exception {
    for (int i = 0; i < 5; i++) {
      Message answer = ask("fail.norderia.test.");
      assertEquals(Rcode.SERVFAIL, answer.getRcode());
      // The question is copied into the SERVFAIL reply, so the client can match it.
      assertEquals("fail.norderia.test.", answer.getQuestion().getName().toString());
    }
    // Five upstream failures in proxy mode are not counted toward the switch.
    assertFalse(DnsWatcher.getInstance().shouldUseDoh());
    assertEquals(Rcode.NOERROR, ask("www.norderia.test.").getRcode());
    // proxy mode has no DoH resolver: counted failures leave queries on the proxy server
    for (int i = 0; i < 5; i++) {
      DnsWatcher.getInstance().recordFailure();
    }
    // The answer still comes from the fake upstream, not from a DoH resolver.
    assertEquals("127.0.0.7", ask("www.norderia.test.").getSectionArray(Section.ANSWER)[0].rdataToString());
  }
}
