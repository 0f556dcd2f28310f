/*
 * Static helpers for host and address checks, IPv4 text-to-number conversion, URL slicing, local
 * host lookups and simple HTTP text fetches and file downloads. Literal strings such as patterns,
 * delimiters, header names and fallback hosts are kept encoded: the static initializer unpacks
 * them into encodedStrings, and each use calls decodeString with an id and a key, which decodes
 * that entry once and caches it in decodedStrings. fetchText and downloadFile report failure
 * through null or false and keep the exception text in lastError instead of throwing, while the
 * lookup helpers fall back to null, an empty string or a decoded default. The three fetchUrl
 * variants all route through fetchText, and isPortOpen routes through isHostReachable to
 * HostProbe.
 */
package norderia.net;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.codec.binary.Base64;

public class NetworkUtils {


	/**
	 * Compiled case-insensitively in the static block; if compiling fails it stays null, and
	 * isHostname then throws a NullPointerException for any non-empty input.
	 */
	private static Pattern hostPattern;
	private final static String sentinelString;
	/**
	 * Shared by fetchText and downloadFile, which overwrite it with the exception's toString on
	 * failure; a later success does not clear it.
	 */
	private static String lastError;

	public static int flags;

	/**
	 * Filled by unpackStrings and indexed by the slot number decodeString derives from its id;
	 * decodedStrings is the parallel cache for the same slots.
	 */
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	static {
		// Both packed constants go into one 31-slot array: the first call starts at slot 0 with a
		// first segment length of 13 (the value of '\r'), and the second continues at the slot the
		// first returned, with a first length of 34 (the value of '"').
		String[] unpacked = new String[31];
		int count = unpackStrings("", '\r', unpacked, 0);
		unpackStrings("", '"', unpacked, count);
		encodedStrings = unpacked;
		decodedStrings = new String[31];
		// Must run after encodedStrings and decodedStrings are assigned, because decodeString
		// reads both arrays.
		sentinelString = decodeString(9750, 29257);
		hostPattern = null;
		lastError = "";
		try {
			// On a bad pattern the error text is printed and class loading continues with
			// hostPattern still null.
			hostPattern = Pattern.compile(decodeString(9728, 18022), Pattern.CASE_INSENSITIVE);
		} catch (PatternSyntaxException e) {
			System.out.println(decodeString(9752, 3169) + e.toString());
		}
	}

	public static boolean isHostname(String host) {
		// Null or empty input short-circuits to false before the matcher runs; matches() requires
		// the whole string to fit the pattern.
		return StringUtils.isNotEmpty(host) && hostPattern.matcher(host).matches();
	}

	public static boolean isIpv6Address(String host) {
		// Zone-indexed forms containing '%' are rejected up front, and requiring a ':' makes
		// getByName treat the text as an IPv6 literal rather than a name to look up.
		if ((StringUtils.isEmpty(host)) || (host.indexOf('%') > -1) || (host.indexOf(':') == -1)) {
			return false;
		}
		try {
			Inet6Address.getByName(host);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static boolean isValidHostPattern(String host) {
		// Length must be 1 to 255 characters before any pattern checks run.
		boolean valid = StringUtils.isNotEmpty(host) && (host.length() <= 255);

		if (valid) {
			// A '*' is allowed only at index 0, so a leading wildcard like *.example.org passes
			// this step while a*b fails; the text must also not contain a decoded substring.
			valid = (host.indexOf('*', 1) == -1) && !host.contains(decodeString(9739, -366));

			if (valid) {
				valid = !host.startsWith("");
			}

			if (valid) {
				// String.matches needs the decoded regex to cover the entire host, not just a part
				// of it.
				valid = host.matches(decodeString(9756, 32274));
			}
		}
		return valid;
	}

	public static boolean isShortHost(String host) {
		return (StringUtils.isNotEmpty(host)) && (host.length() >= 3) && (host.contains(""));
	}

	public static boolean isPrivateAddress(String host) {
		// Two decoded prefixes count as private without parsing; otherwise the address is compared
		// numerically against an inclusive range whose ends are decoded addresses.
		if ((host.startsWith(decodeString(9729, -11595))) || (host.startsWith(decodeString(9735, 4895)))) {
			return true;
		}

		// Malformed input becomes 0 here, so its result depends only on whether 0 falls inside the
		// decoded range; a null host throws at the first startsWith.
		long addr = ipv4ToLong(host);
		long rangeStart = ipv4ToLong(decodeString(9732, 3023));
		long rangeEnd = ipv4ToLong(decodeString(9738, 26437));
		return (addr >= rangeStart) && (addr <= rangeEnd);
	}

	public static String reverseIpv4(String address) {
		// The address is split on a decoded delimiter; anything other than exactly four parts
		// returns null, otherwise the parts are passed to the decoded format in reverse order,
		// fourth to first.
		String[] parts = address.split(decodeString(9753, -32224));
		if (parts.length != 4) {
			return null;
		}
		return String.format(decodeString(9746, 22887), parts[3], parts[2], parts[1], parts[0]);
	}

	public static long ipv4ToLong(String address) {
		// Splits on a decoded delimiter; a wrong part count or any part that Long.parseLong
		// rejects yields 0, which the caller cannot tell apart from an all-zero address.
		String[] parts = address.split(decodeString(9730, 22598));
		if (parts.length != 4) {
			return 0L;
		}
		long[] longParts = new long[4];
		try {
			for (int i = 0; i < parts.length; i++) {
				longParts[i] = Long.parseLong(parts[i]);
			}
		} catch (Exception e) {
			return 0L;
		}
		// Shifts bind tighter than |, so each part is placed in its own byte: parts 192, 168, 1
		// and 10 give 3221225472 + 11010048 + 256 + 10 = 3232235786. Parts are not range-checked,
		// so a value above 255 overlaps the next byte.
		return longParts[3] | longParts[2] << 8 | longParts[1] << 16 | longParts[0] << 24;
	}

	public static String longToIpv4(long longIp) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			sb.insert(0, String.valueOf(longIp & 0xFF));
			if (i < 3) {
				sb.insert(0, '.');
			}
			longIp >>= 8;
		}
		return sb.toString();
	}

	public static String getUrlHost(String url) {
		try {
			// A malformed URL or an unknown protocol throws and yields an empty string rather than
			// null.
			return new URL(url).getHost();
		} catch (Exception ignored) {
		}
		return "";
	}

	public static String getUrlAuthority(String url) {
		// The +2 skips past the found decoded marker; if the marker is missing, indexOf gives -1
		// and the search starts at index 1.
		int schemeIndex = url.indexOf(decodeString(9755, -13293)) + 2;
		int endIndex = url.indexOf("", schemeIndex);
		return endIndex > -1 ? url.substring(0, endIndex) : url;
	}

	public static String getMacAddress() {
		try {
			// Finds the interface that owns the local host address; a null interface or a null
			// hardware address throws inside the try and makes the method return null.
			byte[] mac = NetworkInterface.getByInetAddress(InetAddress.getLocalHost()).getHardwareAddress();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mac.length; i++) {
				// Each byte is formatted with a decoded format string, with a separate argument
				// chosen for the last byte.
				sb.append(String.format(decodeString(9758, -6124), mac[i], i < mac.length - 1 ? "" : ""));
			}
			return sb.toString();
		} catch (Exception ignored) {
		}
		return null;
	}

	public static boolean isLoopbackHost(String host) {
		// Prefix tests, so any host that begins with one of the three decoded strings counts, not
		// only exact matches.
		return (host.startsWith(decodeString(9736, 31758))) ||
				(host.startsWith(decodeString(9731, -32233))) ||
				(host.startsWith(decodeString(9759, -24789)));
	}

	public static boolean isHostReachable(String host, int port, int timeout) {
		// Reachability means HostProbe.probe returned a non-null value; the meaning of port and
		// timeout is left to HostProbe.
		return HostProbe.probe(host, port, timeout) != null;
	}

	public static boolean isPortOpen(int port) {
		// Probes the decoded local host (the same constant getLocalHostAddress falls back to) with
		// a fixed timeout of 100.
		return isHostReachable(decodeString(9736, 31758), port, 100);
	}

	/**
	 * Runs in two phases: the first builds the request and returns null on any setup error, the
	 * second opens the stream, reads lines and returns null on any read error, recording lastError
	 * in both. Timeouts are given in seconds and converted to milliseconds; HttpURLConnection
	 * treats 0 as no limit.
	 */
	public static String fetchText(String url, int connectTimeout, int readTimeout, String encoding, int maxLines) {
		HttpURLConnection conn = null;

		try {
			URL urlObject = new URL(url);
			conn = (HttpURLConnection) urlObject.openConnection();
			conn.setConnectTimeout(connectTimeout * 1000);
			conn.setReadTimeout(readTimeout * 1000);
			conn.setRequestProperty(decodeString(9743, -28416), decodeString(9748, 20356));

			// getUserInfo is the user:password part before '@' in the URL, null when absent; when
			// present it is Base64-encoded with the platform charset and sent after a decoded
			// prefix in a decoded header.
			String authHeader = urlObject.getUserInfo();
			if (authHeader != null) {
				authHeader = decodeString(9754, -13739) + new String(new Base64().encode(urlObject.getUserInfo().getBytes()));
				conn.setRequestProperty(decodeString(9734, -23948), authHeader);
			}
		} catch (Exception ex) {
			lastError = ex.toString();
			return null;
		}

		StringBuilder result = new StringBuilder();
		BufferedReader reader = null;

		try {
			// A null encoding means the platform default charset; an unknown charset name throws
			// here, is caught and returns null. The request is actually sent at getInputStream.
			if (encoding != null) {
				reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), encoding));
			} else {
				reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			}

			int lineCount = 0;
			String line;
			while ((line = reader.readLine()) != null) {
				// Every line is re-terminated with "\n" whatever the server used. A negative
				// maxLines stops after the first line, because ++lineCount >= maxLines is then
				// already true.
				result.append(line).append("\n");
				// maxLines == 0 reads everything
				if ((maxLines != 0) && (++lineCount >= maxLines)) {
					break;
				}
			}
		} catch (Exception ex) {
			lastError = ex.toString();
			return null;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception ignored) {
			}
		}

		// trim drops the last appended newline together with any leading or trailing whitespace in
		// the body.
		return result.toString().trim();
	}

	public static String fetchUrl(String url, int connectTimeout, int readTimeout) {
		return fetchText(url, connectTimeout, readTimeout, null, 0);
	}

	public static String fetchUrlQuick(String url, int timeout) {
		// The same value in seconds is used for both the connect and the read timeout.
		return fetchText(url, timeout, timeout, null, 0);
	}

	public static String fetchUrlSimple(String url) {
		// Zero timeouts mean the connect and read can wait indefinitely.
		return fetchText(url, 0, 0, null, 0);
	}

	public static String stripFirstLabel(String hostname) {
		return hostname.substring(hostname.indexOf('.') + 1);
	}

	public static String getOrigin(String url) {
		int endIndex = url.indexOf('/', 8);
		return endIndex > -1 ? url.substring(0, endIndex) : url;
	}

	/**
	 * Shares fetchText's request setup, then streams the body to outputPath, replacing any
	 * existing file. Returns true on a complete or size-capped copy and false on any failure, with
	 * lastError set.
	 */
	public static boolean downloadFile(String url, String outputPath, int connectTimeout, int readTimeout, long maxBytes) {
		HttpURLConnection conn = null;

		try {
			URL urlObject = new URL(url);
			conn = (HttpURLConnection) urlObject.openConnection();
			conn.setConnectTimeout(connectTimeout * 1000);
			conn.setReadTimeout(readTimeout * 1000);
			conn.setRequestProperty(decodeString(9751, 30300), decodeString(9733, -14287));

			String authHeader = urlObject.getUserInfo();
			if (authHeader != null) {
				authHeader = decodeString(9745, -16670) + new String(new Base64().encode(urlObject.getUserInfo().getBytes()));
				conn.setRequestProperty(decodeString(9747, -15059), authHeader);
			}
		} catch (Exception ex) {
			lastError = ex.toString();
			return false;
		}

		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			inputStream = conn.getInputStream();
			outputStream = new FileOutputStream(new File(outputPath));

			long totalBytes = 0L;
			int bytesRead;
			byte[] buffer = new byte[1024];

			// maxBytes of 0 or less copies everything. The limit is checked after each whole chunk
			// is written, so the file can pass maxBytes by up to 1023 bytes: with maxBytes 1500
			// and full 1024-byte reads, copying stops at 2048 bytes.
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
				totalBytes += bytesRead;
				if ((maxBytes > 0L) && (totalBytes >= maxBytes)) {
					// Returning from inside the try still runs the finally block, so both streams
					// are closed on early exit too.
					return true;
				}
			}
			return true;
		} catch (Exception ex) {
			lastError = ex.toString();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception ignored) {
			}
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (Exception ignored) {
			}
		}
		return false;
	}

	public static String getLocalHostAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
		}
		// On failure the decoded default host is returned instead of an empty string.
		return decodeString(9736, 31758);
	}

	public static String getLocalHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
		}
		// On failure a decoded default name is returned.
		return decodeString(9741, 8206);
	}

	public static String lookupHostName(String ip) {
		try {
			// For an address literal, getHostName does a reverse lookup and returns the literal
			// itself if that fails; an exception gives an empty string.
			return InetAddress.getByName(ip).getHostName();
		} catch (Exception ignored) {
		}
		return "";
	}

	public static String resolveHostAddress(String hostname) {
		try {
			String address = InetAddress.getByName(hostname).getHostAddress();
			// The resolved address is returned only when it also fits hostPattern; otherwise, and
			// on any lookup error, the result is empty.
			return isHostname(address) ? address : "";
		} catch (Exception ignored) {
		}
		return "";
	}

	public static boolean isValidIpv4Range(String cidr) {
		// Two decoded suffixes are accepted outright; only when neither matches does the third
		// suffix lead to a prefix-length check.
		boolean valid = (cidr.endsWith(decodeString(9749, -27042))) || (cidr.endsWith(decodeString(9757, 13177)));

		if (!valid && cidr.endsWith(decodeString(9744, 28990))) {
			String[] parts = cidr.split(decodeString(9753, -32224));
			// Uses the same decoded delimiter as reverseIpv4 and reads the prefix length from the
			// third part; with fewer than three parts the length is 0 and fails the 16 to 31
			// inclusive range.
			int prefixLength = parts.length >= 3 ? StringUtils.parseIntOrZero(parts[2]) : 0;
			valid = (prefixLength >= 16) && (prefixLength <= 31);
		}
		return valid;
	}

	public static String extractFirstMatch(String input) {
		// The decoded default is returned when nothing matches; the pattern is recompiled on each
		// call, and find takes the first match anywhere in the input.
		String result = decodeString(9737, -27508);
		Pattern pattern = Pattern.compile(decodeString(9742, -15016));
		Matcher matcher = pattern.matcher(input);
		if (matcher.find()) {
			result = matcher.group();
		}
		return result;
	}

	// Splits a packed constant into segments, each preceded by a length character, and removes their XOR mask
	private static int unpackStrings(String packed, int firstLength, String[] target, int index) {
		// The return value is the next free slot, which lets the static block append the second
		// packed constant after the first.
		int length = firstLength;
		int pos = 0;
		while (!packed.isEmpty()) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				// The mask depends only on the character's position inside its segment and repeats
				// every seven characters, so positions 0 and 7 use the same mask.
				switch (j % 7) {
					case 0:
						mask = 70;
						break;
					case 1:
						mask = 66;
						break;
					case 2:
						mask = 114;
						break;
					case 3:
						mask = 72;
						break;
					case 4:
						mask = 21;
						break;
					case 5:
						mask = 59;
						break;
					default:
						mask = 60;
						break;
				}
				chars[j] = (char) (chars[j] ^ mask);
			}
			target[index++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return index;
			}
			// After the first segment, each segment's length is the character stored right before
			// it; the loop ends once pos reaches the end of the packed text.
			length = packed.charAt(pos);
			pos++;
		}
		return index;
	}

	// Decodes and caches one of the unpacked constants
	private static String decodeString(int id, int key) {
		// The slot is the id XOR 0x2613 kept to 16 bits: id 9728 (0x2600) maps to slot 19. Slots
		// must be below 31, and an empty slot decodes to an empty string.
		int hash = (id ^ 0x2613) & 0xFFFF;
		if (encodedStrings[hash] == null) {
			return "";
		}
		if (decodedStrings[hash] == null) {
			char[] chars = encodedStrings[hash].toCharArray();

			// The low byte of the first stored character picks a table value; any byte the switch
			// does not list keeps the default of 32.
			int i = chars[0] & 0xFF;
			int keystream = 32;
			switch (i) {case 0:keystream = 70;break;case 1:keystream = 29;break;case 2:keystream = 101;break;case 3:keystream = 148;break;case 4:keystream = 163;break;case 5:keystream = 155;break;case 6:keystream = 176;break;case 7:keystream = 9;break;case 8:keystream = 60;break;case 9:keystream = 170;break;case 10:keystream = 112;break;case 11:keystream = 42;break;case 12:keystream = 80;break;case 13:keystream = 20;break;case 14:keystream = 47;break;case 15:keystream = 30;break;case 16:keystream = 39;break;case 17:keystream = 120;break;case 18:keystream = 5;break;case 19:keystream = 168;break;case 20:keystream = 216;break;case 21:keystream = 86;break;case 22:keystream = 11;break;case 23:keystream = 129;break;case 24:keystream = 13;break;case 25:keystream = 117;break;case 26:keystream = 208;break;case 27:keystream = 146;break;case 28:keystream = 103;break;case 29:keystream = 31;break;case 30:keystream = 127;break;case 31:keystream = 45;break;case 32:keystream = 106;break;case 33:keystream = 41;break;case 34:keystream = 17;break;case 35:keystream = 153;break;case 36:keystream = 84;break;case 37:keystream = 167;break;case 38:keystream = 54;break;case 39:keystream = 250;break;case 40:keystream = 52;break;case 41:keystream = 186;break;case 42:keystream = 3;break;case 43:keystream = 150;break;case 44:keystream = 143;break;case 45:keystream = 205;break;case 46:keystream = 230;break;case 47:keystream = 82;break;case 48:keystream = 218;break;case 49:keystream = 78;break;case 50:keystream = 229;break;case 51:keystream = 48;break;case 52:keystream = 161;break;case 53:keystream = 248;break;case 54:keystream = 26;break;case 55:keystream = 34;break;case 56:keystream = 2;break;case 57:keystream = 255;break;case 58:keystream = 245;break;case 59:keystream = 252;break;case 60:keystream = 131;break;case 61:keystream = 40;break;case 62:keystream = 77;break;case 63:keystream = 141;break;case 64:keystream = 37;break;case 65:keystream = 87;break;case 66:keystream = 233;break;case 67:keystream = 81;break;case 68:keystream = 104;break;case 69:keystream = 201;break;case 70:keystream = 166;break;case 71:keystream = 185;break;case 72:keystream = 133;break;case 73:keystream = 73;break;case 74:keystream = 115;break;case 75:keystream = 154;break;case 76:keystream = 242;break;case 77:keystream = 222;break;case 78:keystream = 138;break;case 79:keystream = 209;break;case 80:keystream = 130;break;case 81:keystream = 75;break;case 82:keystream = 97;break;case 83:keystream = 119;break;case 84:keystream = 151;break;case 85:keystream = 53;break;case 86:keystream = 251;break;case 87:keystream = 36;break;case 88:keystream = 107;break;case 89:keystream = 21;break;case 90:keystream = 158;break;case 91:keystream = 183;break;case 92:keystream = 109;break;case 93:keystream = 220;break;case 94:keystream = 180;break;case 95:keystream = 210;break;case 96:keystream = 56;break;case 97:keystream = 213;break;case 98:keystream = 12;break;case 99:keystream = 71;break;case 100:keystream = 211;break;case 101:keystream = 66;break;case 102:keystream = 193;break;case 103:keystream = 189;break;case 104:keystream = 228;break;case 105:keystream = 118;break;case 106:keystream = 234;break;case 107:keystream = 121;break;case 108:keystream = 184;break;case 109:keystream = 144;break;case 110:keystream = 224;break;case 111:keystream = 135;break;case 112:keystream = 22;break;case 113:keystream = 102;break;case 114:keystream = 132;break;case 115:keystream = 165;break;case 116:keystream = 50;break;case 117:keystream = 241;break;case 118:keystream = 72;break;case 119:keystream = 177;break;case 120:keystream = 223;break;case 121:keystream = 179;break;case 122:keystream = 159;break;case 123:keystream = 83;break;case 124:keystream = 10;break;case 125:keystream = 207;break;case 126:keystream = 49;break;case 127:keystream = 79;break;case 128:keystream = 246;break;case 129:keystream = 111;break;case 130:keystream = 44;break;case 131:keystream = 219;break;case 132:keystream = 110;break;case 133:keystream = 231;break;case 134:keystream = 69;break;case 135:keystream = 243;break;case 136:keystream = 85;break;case 137:keystream = 172;break;case 138:keystream = 235;break;case 139:keystream = 160;break;case 140:keystream = 113;break;case 141:keystream = 169;break;case 142:keystream = 100;break;case 143:keystream = 200;break;case 144:keystream = 46;break;case 145:keystream = 192;break;case 146:keystream = 126;break;case 147:keystream = 198;break;case 148:keystream = 51;break;case 149:keystream = 187;break;case 150:keystream = 178;break;case 151:keystream = 225;break;case 152:keystream = 196;break;case 153:keystream = 152;break;case 154:keystream = 240;break;case 155:keystream = 237;break;case 156:keystream = 206;break;case 157:keystream = 124;break;case 158:keystream = 94;break;case 159:keystream = 96;break;case 160:keystream = 164;break;case 161:keystream = 215;break;case 162:keystream = 123;break;case 163:keystream = 88;break;case 164:keystream = 197;break;case 165:keystream = 139;break;case 166:keystream = 27;break;case 167:keystream = 90;break;case 168:keystream = 0;break;case 169:keystream = 171;break;case 170:keystream = 175;break;case 171:keystream = 63;break;case 172:keystream = 221;break;case 173:keystream = 55;break;case 174:keystream = 28;break;case 175:keystream = 89;break;case 176:keystream = 253;break;case 177:keystream = 174;break;case 178:keystream = 1;break;case 179:keystream = 137;break;case 180:keystream = 249;break;case 181:keystream = 194;break;case 182:keystream = 147;break;case 183:keystream = 74;break;case 184:keystream = 64;break;case 185:keystream = 61;break;case 186:keystream = 35;break;case 187:keystream = 38;break;case 188:keystream = 67;break;case 189:keystream = 182;break;case 190:keystream = 134;break;case 191:keystream = 202;break;case 192:keystream = 99;break;case 193:keystream = 190;break;case 194:keystream = 57;break;case 195:keystream = 98;break;case 196:keystream = 142;break;case 197:keystream = 254;break;case 198:keystream = 18;break;case 199:keystream = 204;break;case 200:keystream = 188;break;case 201:keystream = 43;break;case 202:keystream = 14;break;case 203:keystream = 136;break;case 204:keystream = 247;break;case 205:keystream = 92;break;case 206:keystream = 8;break;case 207:keystream = 15;break;case 208:keystream = 128;break;case 209:keystream = 7;break;case 210:keystream = 125;break;case 211:keystream = 122;break;case 212:keystream = 91;break;case 213:keystream = 19;break;case 214:keystream = 93;break;case 215:keystream = 65;break;case 216:keystream = 62;break;case 217:keystream = 59;break;case 218:keystream = 199;break;case 219:keystream = 236;break;case 220:keystream = 24;break;case 221:keystream = 156;break;case 222:keystream = 162;break;case 223:keystream = 68;break;case 224:keystream = 105;break;case 225:keystream = 4;break;case 226:keystream = 157;break;case 227:keystream = 232;break;case 228:keystream = 58;break;case 229:keystream = 203;break;case 230:keystream = 145;break;case 231:keystream = 217;break;case 232:keystream = 181;break;case 233:keystream = 227;break;case 234:keystream = 149;break;case 235:keystream = 108;break;case 236:keystream = 6;break;case 237:keystream = 195;break;case 238:keystream = 23;break;case 239:keystream = 244;break;case 240:keystream = 25;break;case 241:keystream = 214;break;case 242:keystream = 226;break;case 243:keystream = 140;break;case 244:keystream = 95;break;case 245:keystream = 116;break;case 246:keystream = 33;break;case 247:keystream = 173;break;case 248:keystream = 239;break;case 249:keystream = 238;break;case 250:keystream = 114;break;case 251:keystream = 212;break;case 252:keystream = 16;break;case 253:keystream = 191;break;case 254:keystream = 76;}
			int k0 = keystream;

			// Two starting keys come from the key's low and second bytes, each minus the table
			// value modulo 256: for key 3169 the bytes are 97 and 12, so a table value of 70 gives
			// k0 = 27 and k1 = 198. Masking with 0xFFFF first makes negative keys work the same
			// way.
			k0 = (key & 0xFF) - k0;
			if (k0 < 0) {
				k0 += 256;
			}
			int k1 = ((key & 0xFFFF) >>> 8) - keystream;
			if (k1 < 0) {
				k1 += 256;
			}

			// Even positions use k0 and odd positions k1; after each character its key is rotated
			// right by three bits within a byte and XORed with the decoded character, so every
			// output character affects the decoding of the later characters on its side.
			for (i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = ((char) (chars[i] ^ k0));
					k0 = ((k0 >>> 3 | k0 << 5) ^ chars[i]) & 0xFF;
				} else {
					chars[i] = ((char) (chars[i] ^ k1));
					k1 = ((k1 >>> 3 | k1 << 5) ^ chars[i]) & 0xFF;
				}
			}

			// The decoded result is cached, so later calls with an id for the same slot return it
			// without decoding again.
			decodedStrings[hash] = new String(chars).intern();
		}

		return decodedStrings[hash];
	}
}
