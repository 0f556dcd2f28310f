package norderia.dns;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

import norderia.ProxySession;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.CNAMERecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.Type;

/**
 * Every test starts from the same fresh query, so the builders can be compared against its ID and
 * question.
 */
class DnsResponsesTest {
  DatagramSocket server;
  DatagramSocket client;
  Message query;

  @BeforeEach
  void sockets() throws Exception {
    // Port 0 picks a free port, so the tests never collide over a fixed number.
    server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    client = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    // The 5 s timeout makes a missing send fail the test instead of hanging it.
    client.setSoTimeout(5000);
    query = DnsResponses.newQuery("www.norderia.test");
  }

  @AfterEach
  void close() {
    server.close();
    client.close();
  }

  // a session for the query, as the server gets it from the client
  ProxySession session() {
    byte[] data = query.toWire();
    // The client socket's address becomes the session's client, so replies sent through server
    // arrive at client.
    return new ProxySession(server, new DatagramPacket(data, data.length, client.getLocalSocketAddress()));
  }

  Message received() throws Exception {
    DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
    client.receive(packet);
    return new Message(packet.getData());
  }

  static Record a(String name, long ttl, String address) throws Exception {
    return new ARecord(Name.fromString(name), DClass.IN, ttl, InetAddress.getByName(address));
  }

  static Record cname(String name, long ttl) throws Exception {
    // Every CNAME points at target.norderia.test., the name the A record in readingMessages
    // answers.
    return new CNAMERecord(Name.fromString(name), DClass.IN, ttl, Name.fromString("target.norderia.test."));
  }

  @Test
  void answers() throws Exception {
    // Two addresses give two A records in the given order, all with TTL 60, in a reply that has QR
    // set.
    Message m = DnsResponses.buildARecords(session(), new String[] {"127.0.0.2", "127.0.0.3"}, 60);
    Record[] answers = m.getSectionArray(Section.ANSWER);
    assertEquals(2, answers.length);
    assertEquals("127.0.0.3", answers[1].rdataToString());
    assertEquals(60, answers[0].getTTL());
    assertTrue(m.getHeader().getFlag(Flags.QR));
    // A string that is not an address yields null instead of a message.
    assertNull(DnsResponses.buildARecord(session(), "no address", 60));

    m = DnsResponses.buildAaaaAnswer(session(), new String[] {"::1"}, 30);
    assertEquals(Type.AAAA, m.getSectionArray(Section.ANSWER)[0].getType());
    // An empty address list gives a NOERROR reply with no answer records.
    m = DnsResponses.buildEmptyAnswer(session(), "", 30);
    assertEquals(0, m.getSectionArray(Section.ANSWER).length);
    assertEquals(Rcode.NOERROR, m.getRcode());

    m = DnsResponses.buildTxtAnswer(session(), "127.0.0.4", 20);
    assertEquals("127.0.0.4", m.getSectionArray(Section.ANSWER)[0].rdataToString());
    // The TXT answer carries the AA flag, unlike the A answers checked above.
    assertTrue(m.getHeader().getFlag(Flags.AA));

    // Send methods build and send in one step; the reply arrives with the query's ID and with RA
    // set.
    DnsResponses.sendARecord(session(), "127.0.0.5", 10);
    Message sent = received();
    assertEquals(query.getHeader().getID(), sent.getHeader().getID());
    assertEquals("127.0.0.5", sent.getSectionArray(Section.ANSWER)[0].rdataToString());
    assertTrue(sent.getHeader().getFlag(Flags.RA));

    Message other = new Message();
    other.addRecord(a("www.norderia.test.", 10, "127.0.0.6"), Section.ANSWER);
    // sendAnswers takes the answer records from another message and sends them in the session's
    // reply.
    DnsResponses.sendAnswers(session(), other);
    assertEquals("127.0.0.6", received().getSectionArray(Section.ANSWER)[0].rdataToString());
  }

  @Test
  void refusals() throws Exception {
    DnsResponses.sendNxdomain(session());
    assertEquals(Rcode.NXDOMAIN, received().getRcode());
    DnsResponses.sendRefused(session());
    assertEquals(Rcode.REFUSED, received().getRcode());

    // formErrorResponse works on raw bytes: it keeps the ID, sets QR and FORMERR and leaves out
    // the question.
    Message formerr = new Message(DnsResponses.formErrorResponse(query.toWire()));
    assertEquals(Rcode.FORMERR, formerr.getRcode());
    assertTrue(formerr.getHeader().getFlag(Flags.QR));
    assertEquals(query.getHeader().getID(), formerr.getHeader().getID());
    assertNull(formerr.getQuestion());
    // Three bytes are shorter than the 12-byte DNS header, so there is no ID to echo and the
    // result is null.
    assertNull(DnsResponses.formErrorResponse(new byte[3]));

    // the question goes only into SERVFAIL
    Message servfail = new Message(DnsResponses.encodeResponse(query.getHeader(), Rcode.SERVFAIL, query.getQuestion()));
    assertEquals(Rcode.SERVFAIL, servfail.getRcode());
    assertEquals(query.getQuestion(), servfail.getQuestion());
    // With the same arguments, NXDOMAIN leaves the question out and only SERVFAIL keeps it.
    Message nx = new Message(DnsResponses.encodeResponse(query.getHeader(), Rcode.NXDOMAIN, query.getQuestion()));
    assertEquals(Rcode.NXDOMAIN, nx.getRcode());
    assertNull(nx.getQuestion());
  }

  @Test
  void readingMessages() throws Exception {
    assertEquals(Name.fromString("www.norderia.test."), query.getQuestion().getName());
    assertEquals(Type.A, query.getQuestion().getType());
    assertFalse(DnsResponses.hasAnswer(query));
    // A message holding only a question has no records, and null is accepted and counts as none.
    assertFalse(DnsResponses.hasAnyRecords(query));
    assertFalse(DnsResponses.hasAnyRecords(null));

    Message m = new Message();
    m.addRecord(cname("www.norderia.test.", 50), Section.ANSWER);
    // A lone CNAME makes hasCname true, but not hasARecord, and yields no addresses.
    assertTrue(DnsResponses.hasCname(m));
    assertFalse(DnsResponses.hasARecord(m));
    assertTrue(DnsResponses.getAddresses(m).isEmpty());
    m.addRecord(a("target.norderia.test.", 40, "127.0.0.8"), Section.ANSWER);
    // Once the CNAME's target has an A record, the message has an answer and one address.
    assertTrue(DnsResponses.hasAnswer(m));
    assertTrue(DnsResponses.hasARecord(m));
    assertEquals(List.of("127.0.0.8"), DnsResponses.getAddresses(m));

    Message authority = new Message();
    authority.addRecord(a("ns.norderia.test.", 40, "127.0.0.9"), Section.AUTHORITY);
    // Records outside the answer section count for hasAnyRecords but not for hasAnswer.
    assertTrue(DnsResponses.hasAnyRecords(authority));
    assertFalse(DnsResponses.hasAnswer(authority));
  }

  @Test
  void minTtlTakesTheSmallestAOrCnameTtl() throws Exception {
    Record txt = new TXTRecord(Name.fromString("t.norderia.test."), DClass.IN, 1, "x");
    // Of A 100, CNAME 30 and TXT 1, the result is 30: the TXT's smaller TTL is ignored because
    // only A and CNAME records count.
    assertEquals(30, DnsResponses.minTtl(new Record[] {a("a.test.", 100, "127.0.0.1"), cname("c.test.", 30), txt}));
    assertEquals(20, DnsResponses.minTtl(new Record[] {a("a.test.", 100, "127.0.0.1"), a("b.test.", 20, "127.0.0.2")}));
    // Both null and an empty array give 0.
    assertEquals(0, DnsResponses.minTtl(null));
    assertEquals(0, DnsResponses.minTtl(new Message().getSectionArray(Section.ANSWER)));
  }

  @Test
  void capTtlLowersOnlyHigherTtlsInOrder() throws Exception {
    Message m = new Message();
    m.addRecord(a("a.test.", 600, "127.0.0.1"), Section.ANSWER);
    m.addRecord(cname("c.test.", 30), Section.ANSWER);
    m.addRecord(a("b.test.", 900, "127.0.0.2"), Section.ANSWER);
    // With a cap of 300, the TTLs 600 and 900 drop to 300 and 30 stays; the order and the record
    // data do not change.
    DnsResponses.capTtl(m, 300);
    Record[] answers = m.getSectionArray(Section.ANSWER);
    assertArrayEquals(new long[] {300, 30, 300},
        new long[] {answers[0].getTTL(), answers[1].getTTL(), answers[2].getTTL()});
    assertEquals("127.0.0.2", answers[2].rdataToString());
    assertEquals("target.norderia.test.", answers[1].rdataToString());
  }
}
