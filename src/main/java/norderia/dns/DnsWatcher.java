/*
 * Keeps one background thread that chooses which plain DNS server the process resolves through,
 * and sends each caller's query through that server or through a DNS-over-HTTPS fallback. After
 * its first two passes, run() repeats a refresh every minute. A refresh first tries the network's
 * own DNS servers in order, then a saved server, a platform-specific extracted server and, if
 * allowed, a system DNS reset. Callers count plain-DNS failures with recordFailure(), and at five
 * sendQuery() switches to DoH. The loop resets the count once the plain resolver answers again.
 * Every literal string comes from decodeString(), which relies on the static initializer having
 * filled its table first.
 */
package norderia.dns;

import java.util.HashMap;
import java.util.Map;

import norderia.Checker;
import norderia.Config;
import norderia.NetworkInfo;
import norderia.ProxyListLoader;
import norderia.ProxySession;
import norderia.net.NetworkUtils;
import norderia.net.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xbill.DNS.DohResolver;
import org.xbill.DNS.Message;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.Section;
import org.xbill.DNS.SimpleResolver;

/**
 * Singleton thread; getInstance() creates it lazily, and start() must be called for run() to do
 * any refreshing.
 */
public class DnsWatcher extends Thread {
  private static DnsWatcher instance = null;
  private Logger logger = null;
  private Checker checker = null;
  NetworkInfo network = null;
  private Resolver resolver = null;
  /**
   * dnsjava's setTimeout(int) takes seconds, so plain, probe and DoH queries wait up to six
   * seconds.
   */
  private final int resolverTimeout = 6;
  /**
   * True while refresh() is selecting or updating a server, and set back to false on every path
   * that refresh() returns by.
   */
  public boolean checking = false;
  private String currentServer = "";
  // 是否可用
  public boolean usable = false;
  // 探测失败的 DNS 服务器，key: DNS 服务器地址
  public Map<String, String> failedHosts = null;

  // DNS-over-HTTPS: 连续失败计数，达到阈值后切换到 DoH
  private int failureCount = 0;
  /**
   * shouldUseDoh() compares failureCount against this with >=, so the fifth recorded failure
   * switches sendQuery() to DoH.
   */
  private final int maxFailures = 5;

  // DoH 解析器, 用作普通 DNS 的备用方案
  private DohResolver dohResolver = null;
  private final String dohEndpoint = decodeString(-25988, -6557);

  // private constructor
  private DnsWatcher() {
    // Logger, checker and network must be set before switchServer(), which reads checker.silent
    // and logs.
    logger = LoggerFactory.getLogger(getClass());
    checker = Checker.getInstance();
    network = NetworkInfo.getInstance();
    failedHosts = new HashMap<>();

    // In proxy mode the constructor returns before the DoH resolver is built, so dohResolver stays
    // null and sendQuery() always uses the plain resolver.
    if (checker.isProxyMode()) {
      logger.info(decodeString(-26043, 32190));
      switchServer(checker.proxyDnsServer);
      return;
    }
    switchServer(decodeString(-26001, 27347));
    // 备用方案用
    dohResolver = new DohResolver(decodeString(-26042, -19226));
    // The DoH resolver gets the same timeout as the plain resolver.
    dohResolver.setTimeout(resolverTimeout);
    // 使用 POST 传输 DNS 报文
    dohResolver.setUsePost(true);
  }

  public static DnsWatcher getInstance() {
    // Creates the instance on first use; later calls return that same object.
    if (instance == null) {
      instance = new DnsWatcher();
    }
    return instance;
  }

  // 切换 DNS 解析器；无效地址时使用默认地址
  private synchronized void switchServer(String server) {
    try {
      // 重复切换相同地址直接返回
      if (server.equals(currentServer)) {
        // Returning here keeps the existing resolver and its settings in place when the address
        // has not changed.
        logger.info(decodeString(-25996, -12086), server);
        return;
      }
      // Addresses with a given prefix, and anything NetworkUtils does not accept as a hostname,
      // are replaced by a default address before the resolver is built.
      if (server.startsWith(decodeString(-26037, -13548)) || !NetworkUtils.isHostname(server)) {
        server = decodeString(-26038, 13191);
      }
      // currentServer is updated only after SimpleResolver is built, so a constructor exception
      // leaves the old name in place.
      resolver = new SimpleResolver(server);
      currentServer = server;
      if (!checker.silent) {
        logger.info(decodeString(-25989, -30099), server);
      }
      // 统一超时设置
      resolver.setTimeout(resolverTimeout);
    } catch (Exception e) {
      // 任何异常视为致命错误，进程直接退出
      logger.error(decodeString(-26041, -12487), e.toString());
      // Any exception ends the process, including the NullPointerException from server.equals()
      // when server is null.
      System.exit(-1);
    }
  }

  /**
   * 失败计数加一。
   * synchronized 保证 failureCount++ 的多线程安全，同时避免与
   * resetFailures/shouldUseDoh 并发导致的计数丢更新。
   */
  public synchronized void recordFailure() {
    logger.debug(decodeString(-25991, 25678), failureCount);
    // The count is logged before it is incremented, so the log shows the value from before this
    // failure.
    failureCount++;
  }

  // 重置失败计数，恢复使用普通 DNS
  private synchronized void resetFailures() {
    logger.debug(decodeString(-26005, 23688), failureCount);
    failureCount = 0;
  }

  // 达到阈值返回true
  public synchronized boolean shouldUseDoh() {
    // Stays true until resetFailures() runs, which only the run() loop triggers after
    // checkDnsAnswer() succeeds.
    return failureCount >= maxFailures;
  }

  // 失败次数达到阈值时改用 DoH 发送查询；代理模式下没有 DoH 解析器
  public synchronized void sendQuery(ProxySession session) {
    // Both conditions are read under this object's lock, so the choice is consistent with
    // concurrent recordFailure() calls.
    if (dohResolver != null && shouldUseDoh()) {
      logger.debug(decodeString(-26000, -3742), failureCount);
      dohResolver.sendAsync(session.query, session);
    } else {
      // Marks sessions that went through the plain resolver. DoH sessions do not get this flag set
      // here.
      session.plainResolver = true;
      resolver.sendAsync(session.query, session);
    }
  }

  // 临时探测某 DNS 服务器可用性；与当前 resolver 隔离，不影响主流程
  private boolean probeServer(String server) {
    try {
      Message query = DnsResponses.newQuery(decodeString(-26008, 17835));
      // The probe uses its own resolver, so a failed probe never touches resolver or
      // currentServer.
      SimpleResolver probe = new SimpleResolver(server);
      probe.setTimeout(resolverTimeout);
      Message response = probe.send(query);
      // Success needs both a NOERROR code and at least one answer record. Any exception, including
      // a timeout, counts as failure.
      if (response.getRcode() != Rcode.NOERROR) {
        return false;
      }
      Record[] answers = response.getSectionArray(Section.ANSWER);
      if (answers == null || answers.length <= 0) {
        return false;
      }

      System.out.println(answers[0]);
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  private void verifyConnectivity() {
    // Without connectivity the server is marked unusable without sending any query.
    if (!network.connected) {
      logger.debug(decodeString(-26046, 29268));
      usable = false;
      return;
    }
    // 已记录失败的服务器不再探测
    if (failedHosts.containsKey(currentServer)) {
      return;
    }

    // 私有地址不做外部探测
    if (!NetworkUtils.isPrivateAddress(currentServer) && !probeServer(currentServer)) {
      // Only public servers that fail the probe are recorded in failedHosts. Later calls skip them
      // and leave usable unchanged.
      logger.info(decodeString(-25998, -1906), currentServer);
      failedHosts.put(currentServer, "");
      usable = false;
      return;
    }
    try {
      // The final check resolves the network's test host and compares the first answer's rdata
      // text with one expected string.
      String primaryHost = network.getTestHost();
      Message query = DnsResponses.newQuery(primaryHost);
      Message response = resolver.send(query);
      if (response.getRcode() == Rcode.NOERROR) {
        Record[] answers = response.getSectionArray(Section.ANSWER);
        if (answers != null && answers.length > 0) {
          String ip = answers[0].rdataToString();
          // isNotEmpty guards the comparison, so an empty rdata string never counts as a match.
          if (StringUtils.isNotEmpty(ip) && ip.equals(decodeString(-26040, -28110))) {
            logger.info(decodeString(-26003, 25792), currentServer);
            usable = true;
            return;
          }
        }
      }
    } catch (Exception e) {
      // 查询失败按不可用处理
    }
    // Reached when the rcode, the answer count or the address does not match, or when the query
    // threw.
    logger.info(decodeString(-25999, -7982));
    usable = false;
  }

  private boolean checkDnsAnswer() {
    try {
      Message query = DnsResponses.newQuery(decodeString(-25993, -19711));
      Message response = resolver.send(query);
      // The rcode is not checked, so any response that carries answer records counts as success.
      Record[] answers = response.getSectionArray(Section.ANSWER);
      if (answers == null) {
        return false;
      }
      // An empty answer section returns false, the same as a null one.
      if (answers.length > 0) {
        return true;
      }
      return false;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  private boolean isReachable(String server) {
    try {
      // 短超时快速判断服务器是否响应
      SimpleResolver queryResolver = new SimpleResolver(server);
      // A 2-second timeout instead of 6 keeps scanning several dead servers short.
      queryResolver.setTimeout(2);
      queryResolver.send(DnsResponses.newQuery(decodeString(-26014, -620)));
      // Any reply at all counts as reachable, error rcodes included. Only an exception such as a
      // timeout makes it false.
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  private String extractServer(String resolvPath) {
    // Only lines that contain the marker string are examined. Each one is logged before it is
    // parsed.
    String content = ProxyListLoader.readSubConfig(resolvPath, 6000, decodeString(-26039, -28913),
        decodeString(-26006, 10368), decodeString(-26012, 13559), "");
    String[] lines = content.split("\n");
    for (String line : lines) {
      line = line.trim();
      // 记录匹配的行
      if (line.contains(decodeString(-26011, 26702))) {
        logger.info(decodeString(-26013, -8664) + line);
      } else {
        continue;
      }
      // 拆分并提取地址
      String[] parts = line.split("");
      if (parts.length >= 2) {
        String server = parts[1].split("")[0].trim();
        // 确认提取的地址有效
        if (NetworkUtils.isHostname(server)) {
          return server;
        }
      }
    }
    // "" means no candidate passed isHostname(). Callers test the result with isHostname() before
    // using it.
    return "";
  }

  private void updateResolver(boolean checkConnectivity) {
    // The saved server is tried first, unless it starts with the excluded prefix.
    String savedServer = ProxyListLoader.readSavedProxy();
    logger.info(decodeString(-26044, 17755), savedServer);
    if (!savedServer.startsWith(decodeString(-26002, 28958))) {
      logger.info(decodeString(-26007, -3440), savedServer);
      // A reachable saved server ends the update here, even if a platform-specific address exists.
      if (isReachable(savedServer)) {
        logger.info(decodeString(-26048, 6835), savedServer);
        switchServer(savedServer);
        return;
      }
      logger.info(decodeString(-25994, 16005));
    }
    logger.debug(decodeString(-25985, -13027));
    String validServer = "";
    // Extraction runs only on Windows and macOS. On other systems validServer stays "" and fails
    // the hostname check below.
    if (StringUtils.isWindows()) {
      validServer = extractServer(Config.baseDir + decodeString(-25987, 22787));
    } else if (StringUtils.isMac()) {
      validServer = extractServer(Config.baseDir + decodeString(-26009, 22446));
    }
    // 如果有新的有效地址，切换到提取的地址
    if (NetworkUtils.isHostname(validServer) && !validServer.equals(currentServer)) {
      // Only on Windows is the checker told about the change after the switch.
      switchServer(validServer);
      logger.info(decodeString(-26016, -27415), validServer);
      if (!StringUtils.isWindows()) {
        return;
      }
      checker.onDnsChanged();
      return;
    }
    // 未切换时，按需重置系统 DNS 后重新读取
    if (!checkConnectivity) {
      // Without checkConnectivity the method stops here, before running any system command.
      return;
    }
    logger.debug(decodeString(-26010, -13847));
    if (StringUtils.isWindows()) {
      // The Windows command gets the configured network name as its last argument. On macOS a
      // script under Config.baseDir is run.
      StringUtils.runCommandOutput(
          new String[]{
              decodeString(-25986, -25081),
              decodeString(-25997, -15565),
              Config.networkName,
          });
    } else if (StringUtils.isMac()) {
      StringUtils.runCommandOutput(
          new String[]{decodeString(-26015, 4354), Config.baseDir + decodeString(-25990, 26781)});
    }
    // The two-second pause gives the command time to apply before the saved server is read again.
    StringUtils.sleep(2000);
    // 检查更新后的 DNS 服务器
    validServer = ProxyListLoader.readSavedProxy();
    logger.info(decodeString(-25995, 11686), validServer);
    // A value that is not a valid hostname leaves the current resolver untouched.
    if (!NetworkUtils.isHostname(validServer)) {
      return;
    }
    // 验证提取的地址是否与当前使用地址不同，采用相同处理
    if (!validServer.equals(currentServer)) {
      switchServer(validServer);
      logger.info(decodeString(-26004, -13425), validServer);
    }
  }

  private boolean selectServer() {
    String[] dnsServers = network.getDnsServers();
    // A null or empty list counts as failure, so refresh() falls through to updateResolver().
    if (dnsServers == null || dnsServers.length == 0) {
      return false;
    }
    for (String server : dnsServers) {
      if (!NetworkUtils.isHostname(server)) {
        continue;
      }
      // Each unreachable server costs up to two seconds, so a long list of dead servers delays the
      // refresh.
      if (!isReachable(server)) {
        continue;
      }
      // The first reachable server that is already current returns true without rebuilding the
      // resolver.
      if (server.equals(currentServer)) {
        logger.debug(decodeString(-26045, -1787), server);
        return true;
      }
      // 切换到第一个可达的服务器
      switchServer(server);
      // Servers are tried in list order. For example, with [bad, A, B] where bad fails isHostname
      // and A answers, A is chosen and B is never contacted.
      logger.info(decodeString(-25992, -509), server);
      return true;
    }
    // Reached when every listed server was invalid or unreachable.
    return false;
  }

  private void refresh(boolean checkConnectivity) {
    // In proxy mode the resolver fixed by the constructor is kept, and checking is never set.
    if (checker.isProxyMode()) {
      logger.debug(decodeString(-26047, 8589));
      return;
    }
    checking = true;
    // updateResolver() runs only when no listed network DNS server was usable.
    if (selectServer()) {
      checking = false;
      return;
    }
    updateResolver(checkConnectivity);
    checking = false;
  }

  @Override
  public void run() {
    // Only the first refresh may reset the system DNS. Later refreshes pass false.
    refresh(true);
    // 等待后再次尝试
    StringUtils.sleep(10000);
    // A second attempt after ten seconds, without a system DNS reset.
    refresh(false);
    // 每分钟刷新服务器选择；DoH 模式下普通 DNS 恢复后重置失败计数
    while (true) {
      // The loop has no exit condition, so the thread runs until the process ends.
      StringUtils.sleep(60000);

      refresh(false);
      // Short-circuit order means checkDnsAnswer() only sends its test query while in DoH mode,
      // and success returns sendQuery() to the plain resolver.
      if (shouldUseDoh() && checkDnsAnswer()) {
        resetFailures();
      }
    }
  }

  /**
   * Filled once by the static initializer. A null entry makes decodeString() return "" for that
   * slot.
   */
  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  /**
   * Turns an id into a table slot, decodes that slot with the given key on first use, and returns
   * the cached result on later calls.
   */
  private static String decodeString(int id, int key) {
    // XOR with the constant and masking to 16 bits gives the slot. For example, id -26001 is
    // 0xFFFF9A6F, and XOR with 0xFFFF9A61 leaves 0x0E, slot 14.
    int idx = (id ^ 0xFFFF9A61) & 0xFFFF;
    if (encodedStrings[idx] == null) {
      return "";
    }
    // Decoding happens once per slot. After that the interned result is returned, and the key
    // passed on later calls is ignored.
    if (decodedStrings[idx] == null) {
      char[] chars = encodedStrings[idx].toCharArray();
      // The low byte of the first encoded char picks a starting state from a fixed 256-entry
      // table.
      int state = switch (chars[0] & 0xFF) {
        case 0 -> 253;
        case 1 -> 53;
        case 2 -> 4;
        case 3 -> 242;
        case 4 -> 158;
        case 5 -> 191;
        case 6 -> 154;
        case 7 -> 26;
        case 8 -> 2;
        case 9 -> 51;
        case 10 -> 221;
        case 11 -> 54;
        case 12 -> 161;
        case 13 -> 172;
        case 14 -> 27;
        case 15 -> 145;
        case 16 -> 192;
        case 17 -> 91;
        case 18 -> 190;
        case 19 -> 170;
        case 20 -> 135;
        case 21 -> 176;
        case 22 -> 45;
        case 23 -> 84;
        case 24 -> 59;
        case 25 -> 148;
        case 26 -> 139;
        case 27 -> 166;
        case 28 -> 140;
        case 29 -> 47;
        case 30 -> 36;
        case 31 -> 245;
        case 32 -> 1;
        case 33 -> 57;
        case 34 -> 227;
        case 35 -> 186;
        case 36 -> 6;
        case 37 -> 74;
        case 38 -> 234;
        case 39 -> 220;
        case 40 -> 210;
        case 41 -> 42;
        case 42 -> 232;
        case 43 -> 127;
        case 44 -> 97;
        case 45 -> 167;
        case 46 -> 168;
        case 47 -> 18;
        case 48 -> 211;
        case 49 -> 85;
        case 50 -> 30;
        case 51 -> 28;
        case 52 -> 113;
        case 53 -> 98;
        case 54 -> 65;
        case 55 -> 125;
        case 56 -> 159;
        case 57 -> 142;
        case 58 -> 92;
        case 59 -> 214;
        case 60 -> 201;
        case 61 -> 202;
        case 62 -> 104;
        case 63 -> 77;
        case 64 -> 48;
        case 65 -> 83;
        case 66 -> 61;
        case 67 -> 162;
        case 68 -> 194;
        case 69 -> 86;
        case 70 -> 239;
        case 71 -> 25;
        case 72 -> 121;
        case 73 -> 246;
        case 74 -> 88;
        case 75 -> 58;
        case 76 -> 89;
        case 77 -> 0;
        case 78 -> 10;
        case 79 -> 250;
        case 80 -> 114;
        case 81 -> 157;
        case 82 -> 151;
        case 83 -> 100;
        case 84 -> 212;
        case 85 -> 52;
        case 86 -> 137;
        case 87 -> 169;
        case 88 -> 196;
        case 89 -> 131;
        case 90 -> 76;
        case 91 -> 134;
        case 92 -> 150;
        case 93 -> 198;
        case 94 -> 22;
        case 95 -> 163;
        case 96 -> 108;
        case 97 -> 224;
        case 98 -> 123;
        case 99 -> 37;
        case 100 -> 15;
        case 101 -> 200;
        case 102 -> 182;
        case 103 -> 238;
        case 104 -> 44;
        case 105 -> 229;
        case 106 -> 40;
        case 107 -> 254;
        case 108 -> 103;
        case 109 -> 73;
        case 110 -> 235;
        case 111 -> 128;
        case 112 -> 183;
        case 113 -> 228;
        case 114 -> 33;
        case 115 -> 90;
        case 116 -> 208;
        case 117 -> 230;
        case 118 -> 152;
        case 119 -> 16;
        case 120 -> 218;
        case 121 -> 75;
        case 122 -> 41;
        case 123 -> 79;
        case 124 -> 213;
        case 125 -> 101;
        case 126 -> 126;
        case 127 -> 72;
        case 128 -> 244;
        case 129 -> 184;
        case 130 -> 109;
        case 131 -> 115;
        case 132 -> 17;
        case 133 -> 80;
        case 134 -> 216;
        case 135 -> 69;
        case 136 -> 204;
        case 137 -> 99;
        case 138 -> 222;
        case 139 -> 64;
        case 140 -> 71;
        case 141 -> 143;
        case 142 -> 178;
        case 143 -> 50;
        case 144 -> 146;
        case 145 -> 55;
        case 146 -> 107;
        case 147 -> 205;
        case 148 -> 243;
        case 149 -> 67;
        case 150 -> 96;
        case 151 -> 118;
        case 152 -> 226;
        case 153 -> 95;
        case 154 -> 105;
        case 155 -> 132;
        case 156 -> 43;
        case 157 -> 129;
        case 158 -> 13;
        case 159 -> 9;
        case 160 -> 110;
        case 161 -> 117;
        case 162 -> 31;
        case 163 -> 206;
        case 164 -> 233;
        case 165 -> 49;
        case 166 -> 155;
        case 167 -> 102;
        case 168 -> 106;
        case 169 -> 34;
        case 170 -> 111;
        case 171 -> 141;
        case 172 -> 160;
        case 173 -> 236;
        case 174 -> 116;
        case 175 -> 32;
        case 176 -> 68;
        case 177 -> 60;
        case 178 -> 240;
        case 179 -> 136;
        case 180 -> 223;
        case 181 -> 7;
        case 182 -> 156;
        case 183 -> 56;
        case 184 -> 251;
        case 185 -> 20;
        case 186 -> 133;
        case 187 -> 180;
        case 188 -> 199;
        case 189 -> 207;
        case 190 -> 248;
        case 191 -> 8;
        case 192 -> 21;
        case 193 -> 144;
        case 194 -> 249;
        case 195 -> 177;
        case 196 -> 252;
        case 197 -> 173;
        case 198 -> 138;
        case 199 -> 29;
        case 200 -> 119;
        case 201 -> 3;
        case 202 -> 189;
        case 203 -> 78;
        case 204 -> 94;
        case 205 -> 112;
        case 206 -> 164;
        case 207 -> 188;
        case 208 -> 195;
        case 209 -> 153;
        case 210 -> 181;
        case 211 -> 120;
        case 212 -> 5;
        case 213 -> 203;
        case 214 -> 82;
        case 215 -> 39;
        case 216 -> 124;
        case 217 -> 149;
        case 218 -> 12;
        case 219 -> 255;
        case 220 -> 87;
        case 221 -> 225;
        case 222 -> 237;
        case 223 -> 93;
        case 224 -> 247;
        case 225 -> 193;
        case 226 -> 187;
        case 227 -> 165;
        case 228 -> 24;
        case 229 -> 147;
        case 230 -> 66;
        case 231 -> 19;
        case 232 -> 23;
        case 233 -> 171;
        case 234 -> 241;
        case 235 -> 185;
        case 236 -> 179;
        case 237 -> 35;
        case 238 -> 197;
        case 239 -> 70;
        case 240 -> 38;
        case 241 -> 11;
        case 242 -> 209;
        case 243 -> 231;
        case 244 -> 63;
        case 245 -> 14;
        case 246 -> 175;
        case 247 -> 62;
        case 248 -> 217;
        case 249 -> 219;
        case 250 -> 46;
        case 251 -> 130;
        case 252 -> 81;
        case 253 -> 174;
        case 254 -> 122;
        default -> 215;
      };
      // Each key byte minus the state, wrapped into 0..255, seeds one of two stream keys. For
      // example, key 27347 (0x6AD3) gives low byte 211 and high byte 106.
      int k1 = (key & 0xFF) - state;
      if (k1 < 0) k1 += 256;
      int k2 = ((key & 0xFFFF) >>> 8) - state;
      if (k2 < 0) k2 += 256;
      // Even positions use k1 and odd positions use k2. After each char its key is rotated right
      // by three bits within a byte and XORed with the decoded char, so each output char affects
      // the next key on its side.
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ k1);
          k1 = ((k1 >>> 3 | k1 << 5) ^ chars[i]) & 0xFF;
        } else {
          chars[i] = (char) (chars[i] ^ k2);
          k2 = ((k2 >>> 3 | k2 << 5) ^ chars[i]) & 0xFF;
        }
      }
      // Interning makes equal decoded strings share one instance.
      decodedStrings[idx] = new String(chars).intern();
    }
    return decodedStrings[idx];
  }

  // 解码加密字符串表
  static {
    // The table holds 44 slots, which matches decodedStrings and covers every slot index that the
    // ids used in this class produce.
    String[] strings = new String[44];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    // Only the first chunk has a fixed length. Every later chunk's length is read from the char
    // just before it.
    int partLength = 7;
    int index = -1;
    boolean secondPart = false;
    // The loop runs only while the current data string is non-empty, so an empty string leaves
    // every slot null.
    while (dataLength > 0) {
      index++;
      // The pre-increment skips the length char. After a chunk ending at 7, index becomes 8 and
      // the next chunk starts there.
      char[] chars = data.substring(index, index + partLength).toCharArray();
      int pos = 0;
      do {
        // Each chunk char is XORed with a mask that repeats every seven positions, counted from
        // the start of that chunk.
        int mask = switch (pos % 7) {
          case 0 -> 47;
          case 1 -> 69;
          case 2 -> 35;
          case 3 -> 78;
          case 4 -> 2;
          case 5 -> 33;
          default -> 64;
        };
        chars[pos] = (char) (chars[pos] ^ mask);
        pos++;
      } while (pos < chars.length);
      strings[count++] = new String(chars).intern();
      index += partLength;
      // A remaining char means another chunk follows, and that char gives its length.
      if (index < dataLength) {
        partLength = data.charAt(index);
        continue;
      }
      // The second data string is the last one, so its end ends loading.
      if (secondPart) {
        break;
      }
      // The second data string uses a fixed first-chunk length of 4 and restarts index at -1.
      data = "";
      dataLength = data.length();
      partLength = 4;
      index = -1;
      secondPart = true;
    }
    // Assigned only after loading finishes, so decodeString() never sees a partly filled table.
    encodedStrings = strings;
    decodedStrings = new String[44];
    // The singleton is left unset, so the first getInstance() call builds it.
    instance = null;
  }
}
