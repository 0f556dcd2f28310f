/*
 * Runs a small HTTP/1.0 server on loopback for the whole class and checks NetworkUtils' fetch and
 * download helpers against it, along with their failure results. It also tests the TCP
 * reachability checks and the address, URL and host-name helpers.
 */
package norderia.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NetworkUtilsTest {
  static ServerSocket http;
  static String base;

  // A small HTTP server on the loopback address: /big gives 100000 bytes, any other path three lines.
  // It reads past the request headers whatever their names (the code's own header names are hidden).
  @BeforeAll
  static void serve() throws IOException {
    // Port 0 picks a free port, bound to loopback only, with a backlog of 50.
    http = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    base = "http://127.0.0.1:" + http.getLocalPort();
    Thread thread = new Thread(() -> {
      while (true) {
        try (Socket socket = http.accept()) {
          BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
          // The path is the second word of the request line, e.g. /big in "GET /big HTTP/1.1".
          String path = in.readLine().split(" ")[1];
          // The loop consumes headers up to the blank line that ends them, so the response is
          // written only after the whole request is read.
          for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            // headers
          }
          byte[] body = path.equals("/big") ? new byte[100000] : "one\ntwo\nthree\n".getBytes();
          OutputStream out = socket.getOutputStream();
          // Content-Length and Connection: close tell the client where the body ends.
          out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes());
          out.write(body);
        } catch (IOException e) {
          // Any IOException, in accept or while serving a connection, ends the server thread.
          return;
        }
      }
    });
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * Binds a free port and closes it at once, so the returned port has no listener.
   */
  static int closedPort() throws IOException {
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      return socket.getLocalPort();
    }
  }

  @Test
  void http(@TempDir Path dir) throws Exception {
    // The last argument limits the lines: 2 gives the first two and 0 gives all of them, without
    // the closing newline.
    assertEquals("one\ntwo", NetworkUtils.fetchText(base + "/text", 2, 2, "UTF-8", 2));
    // A null encoding is accepted.
    assertEquals("one\ntwo\nthree", NetworkUtils.fetchText(base + "/text", 2, 2, null, 0));
    assertEquals("one\ntwo\nthree", NetworkUtils.fetchUrl(base + "/text", 2, 2));
    assertEquals("one\ntwo\nthree", NetworkUtils.fetchUrlQuick(base + "/text", 2));
    assertEquals("one\ntwo\nthree", NetworkUtils.fetchUrlSimple(base + "/text"));

    String whole = dir.resolve("whole").toString();
    assertTrue(NetworkUtils.downloadFile(base + "/big", whole, 2, 2, 0));
    assertEquals(100000, new File(whole).length());
    String capped = dir.resolve("capped").toString();
    // The download stops after about 4096 bytes; since it may overshoot by up to a buffer, only a
    // length of at least 4096 and below the full 100000 is asserted.
    assertTrue(NetworkUtils.downloadFile(base + "/big", capped, 2, 2, 4096));
    long length = new File(capped).length();
    assertTrue(length >= 4096 && length < 100000, "capped at " + length);
  }

  @Test
  void httpFailures(@TempDir Path dir) throws Exception {
    String unreachable = "http://127.0.0.1:" + closedPort() + "/text";
    assertNull(NetworkUtils.fetchText(unreachable, 2, 2, null, 0));
    // A string that is no URL and an unknown encoding also give null rather than an exception.
    assertNull(NetworkUtils.fetchText("no url", 2, 2, null, 0));
    assertNull(NetworkUtils.fetchText(base + "/text", 2, 2, "no such encoding", 0));
    assertFalse(NetworkUtils.downloadFile(unreachable, dir.resolve("f").toString(), 2, 2, 0));
  }

  @Test
  void reachability() throws Exception {
    try (ServerSocket open = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      assertTrue(NetworkUtils.isHostReachable("127.0.0.1", open.getLocalPort(), 1000));
      // While the listener holds the port, both checks see it as open.
      assertTrue(NetworkUtils.isPortOpen(open.getLocalPort()));
    }
    int closed = closedPort();
    assertFalse(NetworkUtils.isHostReachable("127.0.0.1", closed, 1000));
    assertFalse(NetworkUtils.isPortOpen(closed));
  }

  @Test
  void addressesAndUrls() throws Exception {
    assertTrue(NetworkUtils.isIpv6Address("::1"));
    assertFalse(NetworkUtils.isIpv6Address("127.0.0.1"));
    // An address with a zone suffix such as %eth0 is not accepted as IPv6, and neither is an empty
    // string.
    assertFalse(NetworkUtils.isIpv6Address("fe80::1%eth0"));
    assertFalse(NetworkUtils.isIpv6Address(""));
    // 0x7F000001 splits into the bytes 7F, 00, 00 and 01, read from the most significant down.
    assertEquals("127.0.0.1", NetworkUtils.longToIpv4(0x7F000001L));
    assertEquals("a.norderia.test", NetworkUtils.getUrlHost("http://a.norderia.test:8080/x"));
    // A string that is no URL gives an empty host.
    assertEquals("", NetworkUtils.getUrlHost("no url"));
    assertEquals("https://a.norderia.test", NetworkUtils.getOrigin("https://a.norderia.test/x/y"));
    // getOrigin keeps the scheme and host and drops the path; a URL with no path comes back
    // unchanged.
    assertEquals("http://a.norderia.test", NetworkUtils.getOrigin("http://a.norderia.test"));
    // Everything up to and including the first dot is dropped.
    assertEquals("norderia.test", NetworkUtils.stripFirstLabel("www.norderia.test"));
    // The expected values come straight from InetAddress, so these checks depend on how this
    // machine resolves its own name.
    assertEquals(InetAddress.getLocalHost().getHostAddress(), NetworkUtils.getLocalHostAddress());
    assertEquals(InetAddress.getLocalHost().getHostName(), NetworkUtils.getLocalHostName());
    assertEquals(InetAddress.getLoopbackAddress().getHostName(), NetworkUtils.lookupHostName("127.0.0.1"));
  }
}
