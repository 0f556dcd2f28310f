/*
 * Stands for one client datagram. The constructor copies and parses its bytes, then prepares a
 * reply that echoes the ID, the RD flag and the question. The session then goes to DnsWatcher as
 * the resolver listener, and either receiveMessage or handleException answers the client through
 * DnsResponses on the shared socket.
 */
package norderia;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;

import norderia.dns.DnsResponses;
import norderia.dns.DnsWatcher;

import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.ResolverListener;
import org.xbill.DNS.Section;

// One client query: where it came from, its bytes, the parsed query and the reply being built.
// It receives the upstream resolver's answer and sends it on to the client.
public class ProxySession implements ResolverListener {
  public DatagramSocket socket;
  public InetSocketAddress client;
  public byte[] queryData;
  // null when the bytes are no DNS message
  public Message query = null;
  // a reply to the query: its id, its RD flag and its question
  public Message response = null;
  // the query went to the plain (not DoH) resolver
  public boolean plainResolver = false;

  public ProxySession(DatagramSocket socket, DatagramPacket packet) {
    this.socket = socket;
    client = (InetSocketAddress) packet.getSocketAddress();
    // Only offset through offset+length is copied, so leftover bytes of the large receive buffer
    // are never parsed as part of the message.
    queryData = Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset() + packet.getLength());
    try {
      query = new Message(queryData);
    } catch (Exception e) {
      // On a parse failure both query and response stay null; handleException needs both, so
      // callers check query first, as Main does.
      return;
    }
    response = new Message(query.getHeader().getID());
    response.getHeader().setFlag(Flags.QR);
    if (query.getHeader().getFlag(Flags.RD)) {
      response.getHeader().setFlag(Flags.RD);
    }
    if (query.getQuestion() != null) {
      response.addRecord(query.getQuestion(), Section.QUESTION);
    }
  }

  @Override
  public void receiveMessage(Object id, Message m) {
    DnsResponses.sendMessage(this, m);
  }

  // the upstream failed: count it for the DoH fallback, and answer SERVFAIL
  @Override
  public void handleException(Object id, Exception e) {
    // Only plain-resolver failures outside proxy mode feed DnsWatcher's failure count. MainTest
    // shows that five proxy-mode failures leave shouldUseDoh false.
    if (plainResolver && !Checker.getInstance().isProxyMode()) {
      DnsWatcher.getInstance().recordFailure();
    }
    // Reusing the prepared header gives the client its own query ID. DnsResponsesTest shows the
    // question is kept only for SERVFAIL.
    DnsResponses.sendPacket(this, DnsResponses.encodeResponse(response.getHeader(), Rcode.SERVFAIL, query.getQuestion()));
  }
}
