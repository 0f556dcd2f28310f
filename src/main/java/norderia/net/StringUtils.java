/*
 * Provides static helpers for turning values into strings, parsing strings into numbers with
 * defaults, joining, diffing and cutting text, pulling out text between markers, and running
 * outside commands. Text whose width matters is measured by counting each char up to 0xFF as one
 * unit and every other char as two. Several methods get their fixed text from decodeString, which
 * reads a table that the static initializer fills once and keeps each decoded entry in
 * decodedStrings after its first use. runCommandLine splits a command line on whitespace and hands
 * it to runCommand. runCommand reads stdout on the calling thread while a helper thread reads
 * stderr. Many helpers catch exceptions and return a default such as 0, "" or the input itself.
 */
package norderia.net;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

/**
 * 字符串工具类
 */
public class StringUtils {

    public static boolean isEmpty(String str) { return str == null || str.length() == 0; }

    public static boolean isNotEmpty(String str) { return !isEmpty(str); }

    public static String toStringOrEmpty(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * Goes through toStringOrEmpty and then parseIntOrZero, so Integer 5 gives 5, "12" gives 12,
     * Double 3.7 becomes "3.7" and fails to parse, giving 0, and null becomes "" and gives 0.
     */
    public static int toInt(Object n) {
        return parseIntOrZero(toStringOrEmpty(n));
    }

    /**
     * Null gives false. Otherwise the value's toString is trimmed and lowercased, so "  " counts
     * as blank. A toString that throws also gives false.
     */
    public static boolean isEmptyText(Object o) {
        if (o == null) return false;
        String s;
        try {
            s = o.toString().trim().toLowerCase();

        } catch (Exception e) {
            return false;
        }
        if (s.equals(decodeString(-22682, 27777)) || s.equals("")) {
            return true;
        }
        return false;
    }

    /**
     * The null check and the cast share one try block, so null or a non-Boolean argument falls to
     * the third decoded literal. true and false each map to their own decoded literal.
     */
    public static String booleanToString(Object num) {
        Boolean flag;
        try {
            flag = (Boolean) Objects.requireNonNull(num);
        } catch (Exception e) {
            return decodeString(-22696, -11340);
        }
        if (flag) {
            return decodeString(-22699, 25054);
        }
        return decodeString(-22692, -10176);
    }

    public static int boolToInt(boolean b) {
        return b ? 1 : 0;
    }

    public static boolean intToBool(int number) {
        return number != 0;
    }

    public static String bitSetToString(BitSet n) {
        if (n == null) return "";
        // BitSet.toString gives a form like "{1, 3}". Every match of the decoded regex is then
        // removed from it.
        return n.toString().replaceAll(decodeString(-22684, 858), "");
    }

    /**
     * Splitting on "" yields one string per char, so each char is its own bit index: "135" sets
     * bits 1, 3 and 5, and "12" sets bits 1 and 2, not bit 12. Chars that fail parseInt are
     * skipped without notice.
     */
    public static BitSet parseBitSet(String s) {
        if (isEmpty(s)) return new BitSet();
        BitSet result = new BitSet();
        String[] split = s.split("");
        for (String c : split) {
            try {
                result.set(Integer.parseInt(c.trim()));
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Each item goes on its own line. If printing one item throws, its message is printed instead
     * and the loop goes on. A null collection throws before the loop starts.
     */
    public static void printCollection(Collection col) {
        for (Object item : col) {
            try {
                System.out.println(item);

            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
    }

    /**
     * A null key or a null value makes toString throw. The entry is then replaced by the exception
     * message and the other entries still print. Key and value are joined by a decoded separator.
     */
    public static void printMap(Map map) {
        for (Object key : map.keySet()) {
            try {
                String k = key.toString();
                String v = map.get(key).toString();
                System.out.println(k + decodeString(-22687, 16457) + v);

            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
    }

    /**
     * The break on the last index keeps a delimiter off the end: ["a","b","c"] with "," gives
     * "a,b,c", and an empty array gives "". StringBuilder.append writes a null element as "null".
     */
    public static String joinWith(String[] array, String delimiter) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            builder.append(array[i]);
            if (i == array.length - 1) break;
            builder.append(delimiter);
        }
        return builder.toString();
    }

    public static String joinCollection(Collection<String> col, String delimiter) {
        // Elements are joined in the collection's iteration order.
        String[] array = col.toArray(new String[0]);
        return joinWith(array, delimiter);
    }

    /**
     * 返回堆栈信息
     *
     * @param e 异常
     * @return 堆栈信息
     */
    public static String traceStack(Exception e) {
        // printStackTrace writes the trace, with any cause chain, into the StringWriter through
        // the PrintWriter. A null exception throws at that call, is caught, and gives "".
        try {
            var ws = new StringWriter();
            var ps = new PrintWriter(ws);
            e.printStackTrace(ps);
            return ws.toString();

        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Trims in place and returns the same array, so the caller's array changes too. A null element
     * throws NullPointerException.
     */
    public static String[] trimAll(String[] array) {
        for (int i = 0; i < array.length; i++) {
            array[i] = array[i].trim();
        }
        return array;
    }

    /**
     * equals is called on each array item, so a null item throws when it is reached. A null n
     * never matches a non-null item.
     */
    public static boolean contains(String[] array, String n) {
        for (var item : array) {
            if (item.equals(n)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the order and duplicates of arrayA and drops any element found in arrayB:
     * ["a","b","a","c"] minus ["b"] gives ["a","a","c"]. Each element of arrayA causes a full scan
     * of arrayB.
     */
    public static String[] diffArray(String[] arrayA, String[] arrayB) {
        List<String> result = new ArrayList<>();
        for (var a : arrayA) {
            if (!contains(arrayB, a)) {
                result.add(a);
            }
        }
        return result.toArray(new String[0]);
    }

    /**
     * On any failure, such as an index out of range or i1 > i2, the whole input comes back instead
     * of an exception: subStr("hello",1,3) gives "el" and subStr("hi",0,5) gives "hi".
     */
    public static String subStr(String m, int i1, int i2) {
        try {
            return m.substring(i1, i2);
        } catch (Exception e) {
            return m;
        }
    }

    /**
     * Keeps the first i chars, or the whole string when i is past its end: subStr("hello",3) gives
     * "hel".
     */
    public static String subStr(String m, int i) {
        return subStr(m, 0, i);
    }

    /**
     * 将字符串转换为 int 类型, 失败返回 0
     *
     * @param str 字符串
     * @return 0(默认值) or int
     */
    public static int parseIntOrZero(String str) {
        // Integer.parseInt does not trim, so " 5", null, "" and values beyond int range all give
        // 0.
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 将字符串转换为 long 类型, 失败返回 0
     *
     * @param str 字符串
     * @return 0(默认值) or long
     */
    public static long parseLongOrZero(String str) {
        // Same rules as parseIntOrZero over the long range: null, "", padded or out-of-range text
        // gives 0L.
        try {
            return Long.parseLong(str);
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * 将字符串转换为 double 类型, 失败返回 0.0d
     *
     * @param str 字符串
     * @return 0.0d(默认值) or double
     */
    public static Double parseDoubleOrZero(String str) {
        // Unlike the int and long parsers, Double.parseDouble ignores surrounding whitespace, so "
        // 2.5 " gives 2.5. Null throws inside the try and gives 0.0. The result is a boxed Double.
        try {
            return Double.parseDouble(str);
        } catch (Exception e) {
            return 0.0d;
        }
    }

    /**
     * 比较两个字符串是否完全相同
     *
     * @param a 字符串 1
     * @param b 字符串 2
     * @return true 相同, false 不同
     */
    public static boolean strEquals(String a, String b) {
        // Two nulls count as equal and a single null as unequal. Otherwise the comparison is
        // case-sensitive String.equals, so "A" and "a" differ.
        try {
            if (a == null && b == null) {
                return true;
            }
            if (a == null || b == null) {
                return false;
            }
            if (a.equals(b)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Any char above 127 gives false. An empty string gives true.
     */
    public static boolean isASCII(String string) {
        for (int i = 0; i < string.length(); i++) {
            if (string.charAt(i) > 127) {
                return false;
            }
        }
        return true;
    }

    public static boolean matchesPattern(String content) {
        // String.matches must match the whole of content against the decoded regex, not just part
        // of it. The regex is compiled again on each call.
        return content.matches(decodeString(-22717, -29816));
    }

    public static boolean matchesOtherPattern(String content) {
        // Same as matchesPattern, but with a second decoded regex. The whole of content must
        // match.
        return content.matches(decodeString(-22668, 10414));
    }

    /**
     * time is in milliseconds. On interruption the method returns early and sets the interrupt
     * flag again, so callers can still see it. A negative time throws IllegalArgumentException,
     * which is swallowed.
     */
    public static void sleep(int time) {
        try {
            Thread.sleep(time);

        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception ignored) {
        }
    }

    public static String codeToStr(int code) {
        // Codes 1 and 255 give ""; each other listed code gives its own decoded literal. The case
        // order has no effect.
        switch (code) {
            case (257):
                return decodeString(-22719, -4602);
            case (252):
                return decodeString(-22686, -19616);
            case (1):
                return "";
            case (2):
                return decodeString(-22674, -9016);
            case (250):
                return decodeString(-22678, -29451);
            case (251):
                return decodeString(-22702, 17420);
            case (249):
                return decodeString(-22685, 16637);
            case (32768):
                return decodeString(-22701, -31162);
            case (255):
                return "";
            case 5:
                return decodeString(-22679, 2765);
            case (33):
                return decodeString(-22665, 31463);
            case (24):
                return decodeString(-22709, -7773);
            case (25):
                return decodeString(-22714, -27096);
            case (18):
                return decodeString(-22667, 12891);
            case (6):
                return decodeString(-22677, 6103);
            case (45):
                return decodeString(-22673, -10494);
            case (50):
                return decodeString(-22683, 4326);
            case (16):
                return decodeString(-22693, 19620);
            case (12):
                return decodeString(-22698, -3624);
            case (55):
                return decodeString(-22691, 29394);
            case (28):
                return decodeString(-22713, -16747);
            case (52):
                return decodeString(-22710, 32735);
            case (46):
                return decodeString(-22688, -19066);
            case (41):
                return decodeString(-22666, 1497);
            case (15):
                return decodeString(-22675, -12390);
            case (99):
                return decodeString(-22707, -22047);
            case (17):
                return decodeString(-22712, -6283);
            case (36):
                return decodeString(-22694, 27120);
            case (43):
                return decodeString(-22697, 446);
            case (47):
                return decodeString(-22681, -32349);
            case (44):
                return decodeString(-22708, 19559);
            case (35):
                return decodeString(-22676, 10643);
            case (42):
                return decodeString(-22700, 22360);
            case (29):
                return decodeString(-22716, 23118);
            case (39):
                return decodeString(-22690, -14262);
            case (49):
                return decodeString(-22680, -26611);
            case (48):
                return decodeString(-22695, -1213);
            case (32769):
                return decodeString(-22689, 5349);
            case (37):
                return decodeString(-22718, -21648);
            case (51):
                return decodeString(-22711, -22989);
        }
        // A code not listed comes back as its decimal text, so 7 gives "7".
        return code + "";
    }

    /**
     * The lower bound is applied first and the upper bound second, so with min > max the result is
     * max: clamp(5,10,3) goes 5 → 10 → 3. clamp(15,0,10) gives 10.
     */
    public static int clamp(int value, int min, int max) {
        if (value < min) {
            value = min;
        }
        if (value > max) {
            value = max;
        }
        return value;
    }

    /**
     * Same two-step bounding for long values, with the upper bound applied last.
     */
    public static long clamp(long value, long min, long max) {
        if (value < min) {
            value = min;
        }
        if (value > max) {
            value = max;
        }
        return value;
    }

    public static String removePatterns(String n) {
        // Two regex removals run in order; the second runs on the output of the first.
        return n.replaceAll(decodeString(-22706, -29169), "")
                .replaceAll(decodeString(-22703, 28110), "");
    }

    /**
     * Computes n*(x-1), with x raised to at least 1 and the result floored at 0: n=10, x=3 gives
     * 20; x=0 is treated as 1 and gives 0; n=-5, x=3 gives -10, then 0.
     */
    public static int genIncreaseNumber(int n, int x) {
        int rs = ((x <= 0 ? 1 : x) * n) - n;
        rs = rs < 0 ? 0 : rs;
        return rs;
    }

    /**
     * A null output returns false before any process starts. Only one stream reaches output:
     * stdout if it has any text, otherwise stderr. The result is true only for exit code 0. Any
     * exception is printed to System.out and gives false.
     */
    public static boolean runCommand(String[] cmdLine, StringBuilder output) {
        if (output == null) {
            return false;
        }
        StringBuilder stdout = new StringBuilder();
        StringBuilder error = new StringBuilder();
        BufferedReader bir = null;
        BufferedReader eir = null;
        try {
            // The array form runs the program directly with one argument per element and no shell,
            // so quotes and pipe signs are passed through as plain text.
            Process process = Runtime.getRuntime().exec(cmdLine);
            // InputStreamReader is built without a charset, so output is decoded with the platform
            // default charset.
            bir = new BufferedReader(new InputStreamReader(process.getInputStream()));
            eir = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            // 错误输出在另一个线程读取, 以免子进程写满管道后阻塞
            BufferedReader errorReader = eir;
            Thread errorThread = new Thread(() -> {
                try {
                    int c;
                    while ((c = errorReader.read()) != -1) {
                        error.append((char) c);
                    }
                } catch (Exception ignored) {
                }
            });
            errorThread.start();
            int x;
            // stdout is read one char at a time until the child closes it. Only after that is the
            // stderr thread joined.
            while ((x = bir.read()) != -1) {
                stdout.append((char) x);
            }
            bir.close();
            // join makes sure the helper thread has appended all of stderr before the builder is
            // read here.
            errorThread.join();
            eir.close();
            // waitFor must come before exitValue, which throws if the process has not yet ended.
            process.waitFor();
            // 标准输出为空时才写入错误输出
            if (stdout.length() > 0) {
                output.append(stdout);
            } else if (error.length() > 0) {
                output.append(error);
            }
            return process.exitValue() == 0;
        } catch (Exception e) {
            System.out.println(e);
            return false;
        } finally {

            // Closing again here covers paths where an exception skipped the explicit close calls.
            // Closing a reader that is already closed has no effect.
            if (bir != null) {
                try {
                    bir.close();
                } catch (Exception ignored) {
                }
            }
            if (eir != null) {
                try {
                    eir.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Ignores the success flag and returns stdout, else stderr, or "" if the command failed to
     * start.
     */
    public static String runCommandOutput(String[] cmdLine) {
        StringBuilder sb = new StringBuilder();
        runCommand(cmdLine, sb);
        return sb.toString();
    }

    public static boolean runCommandLine(String commandLine, StringBuilder sb) {
        // trim stops leading spaces from making an empty first token. Splitting on whitespace runs
        // ignores quotes, so echo "a b" becomes ["echo", "\"a", "b\""].
        String[] cmdLine = commandLine.trim().split("\\s+");
        return runCommand(cmdLine, sb);
    }

    /**
     * Same as the two-argument form but returns the captured text and drops the exit status.
     */
    public static String runCommandLine(String commandLine) {
        StringBuilder sb = new StringBuilder();
        runCommandLine(commandLine, sb);
        return sb.toString();
    }

    /**
     * Reads a system property named by a decoded literal, lowercases it, and looks for a decoded
     * substring. If the property is unset, getProperty gives null and toLowerCase throws.
     */
    public static boolean isWindows() {
        String value = System.getProperty(decodeString(-22715, 8798)).toLowerCase();
        return value.contains(decodeString(-22720, -16090));
    }

    /**
     * Same property-and-substring check as isWindows, using its own decoded literals.
     */
    public static boolean isMac() {
        String value = System.getProperty(decodeString(-22704, 12768)).toLowerCase();
        return value.contains(decodeString(-22705, -19126));
    }

    public static int countChar(String str, char ch) {
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == ch) {
                count++;
            }
        }
        return count;
    }

    /**
     * Chars up to 0xFF count 1 and all other chars count 2: "ab中" gives 1+1+2 = 4. A char outside
     * the BMP is two chars, so it counts 4.
     */
    public static int byteLength(String string) {
        char[] chars = string.toCharArray();
        int count = 0;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] < 0) {
                count += 2;
            } else if (chars[i] <= 0xff) {
                count++;
            } else {
                count += 2;
            }
        }
        return count;
    }

    /**
     * Stops before the char that takes the count past byteCount: "ab中c" with limit 3 counts a=1,
     * b=2, 中=4, breaks at i=2, and gives "ab". If the limit is never passed, i reaches the end and
     * the whole string is kept; a limit of 0 gives "".
     */
    public static String subStrByByte(String str, int byteCount) {
        char[] chars = str.toCharArray();
        int count = 0;
        int i = 0;
        for (; i < chars.length; i++) {
            if (chars[i] < 0) {
                count += 2;
            } else if (chars[i] <= 0xff) {
                count++;
            } else {
                count += 2;
            }
            if (count > byteCount) {
                break;
            }
        }
        char[] charr = new char[i];
        System.arraycopy(chars, 0, charr, 0, charr.length);
        return new String(charr);
    }

    /**
     * Here only chars below 0xFF count as one unit. Once the limit is passed, the cut moves
     * forward past the rest of the current run of letters and digits. "hello world" with 3 goes h1
     * e2 l3 l4, then extends over "lo" and gives "hello". "ab cd" with 2 stops at the space, which
     * is not a letter, and gives "ab".
     */
    public static String safeCutWordBoundaryByBytes(String val, int maxBytes) {
        char[] chars = val.toCharArray();
        int bytes = 0;
        int charIndex = 0;
        while (charIndex < chars.length) {
            char c = chars[charIndex];
            if (c < 0) {
                bytes += 2;
            } else if (c < 0xff) {
                bytes += 1;
            } else {
                bytes += 2;
            }
            if (bytes > maxBytes) {
                // 超出字节数后不截断当前单词, 继续包含其后的字母和数字
                while (charIndex < chars.length && Character.isLetterOrDigit(chars[charIndex])) {
                    charIndex++;
                }
                break;
            }
            charIndex++;
        }
        char[] charr = new char[charIndex];
        System.arraycopy(chars, 0, charr, 0, charr.length);
        return new String(charr);
    }

    /**
     * Drops one trailing char at a time and measures the whole string again each time, so long
     * inputs cost quadratic time. "ab中" with 3 has width 4, which becomes "ab" with width 2, and
     * stops there.
     */
    public static String subStrByByteFix(String m, int byteFix) {
        String n = m;
        while (StringUtils.byteLength(n) > byteFix) {
            n = n.substring(0, n.length() - 1);
        }
        return n;
    }

    /**
     * Character.isDigit also accepts Unicode digits outside 0–9. A sign, a decimal point or a
     * space gives false. An empty string gives true.
     */
    public static boolean isNumber(String str) {
        char charr[] = str.toCharArray();
        for (char c : charr) {
            if (Character.isDigit(c)) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * The search starts again after the end of each match, so matches never overlap: "aaaa" and
     * "aa" gives 2, not 3.
     */
    public static int countStrInStr(String big, String small) {
        int off = 0;
        int count = 0;
        while (true) {
            int newOff = big.indexOf(small, off);
            if (newOff != -1) {
                count++;
                off = newOff + small.length();
            } else {
                return count;
            }
        }
    }

    public static int countStrInStrIgnoreCase(String big, String small) {
        // Both strings are lowercased in the default locale before counting, with the same
        // non-overlapping rule as countStrInStr.
        big = big.toLowerCase();
        small = small.toLowerCase();
        int off = 0;
        int count = 0;
        while (true) {
            int newOff = big.indexOf(small, off);
            if (newOff != -1) {
                count++;
                off = newOff + small.length();
            } else {
                return count;
            }
        }
    }

    /**
     * Only ASCII A–Z (65–90) and a–z (97–122) count; accented letters do not.
     */
    public static boolean isEn(char ch) {
        if ((ch >= 65 && ch <= 90) || (ch >= 97 && ch <= 122)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each char must be an ASCII letter. An empty string gives true.
     */
    public static boolean isEn(String string) {
        char[] chars = string.toCharArray();
        for (char ch : chars) {
            if ((ch >= 65 && ch <= 90) || (ch >= 97 && ch <= 122)) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Only ASCII '0' to '9' (48–57).
     */
    public static boolean isN(char ch) {
        if (ch >= 48 && ch <= 57) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Union of the isEn and isN ranges: ASCII letters and digits.
     */
    public static boolean isEnN(char ch) {
        if ((ch >= 65 && ch <= 90) || (ch >= 97 && ch <= 122) || (ch >= 48 && ch <= 57)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isCN(char ch) {
        // The char is encoded as GBK on each call. Charset.forName throws if the runtime has no
        // GBK support.
        byte[] bs = String.valueOf(ch).getBytes(Charset.forName("GBK"));
        // 检查 GBK 编码后前两个字节的取值范围
        if ((bs[0] & 0x00FF) >= 0xCA && (bs[0] & 0x00FF) <= 0xFD &&
                (bs[1] & 0x00FF) >= 0xA1 && (bs[1] & 0x00FF) <= 0xFE) {
            return true;
        } else {
            return false;
        }
    }

    public static String subV(String str, String fromStr, String toStr) {
        // Searches from index 0.
        return subV(str, fromStr, toStr, 0);
    }

    public static String subVIgnoreCase(String str, String fromStr, String toStr) {
        // Searches from index 0, ignoring case.
        return subVIgnoreCase(str, fromStr, toStr, 0);
    }

    /**
     * Finds the first fromStr at or after indexStr, then the first toStr after that fromStr ends,
     * and returns the text between them: subV("a[b]c[d]","[","]") gives "b", and with indexStr 4
     * it gives "d". A missing marker gives "", and null input throws inside the try and also gives
     * "".
     */
    public static String subV(String str, String fromStr, String toStr, int indexStr) {
        try {
            int begin = str.indexOf(fromStr, indexStr);
            int end = str.indexOf(toStr, begin + fromStr.length());
            if (begin == -1 || end == -1) {
                return "";
            }
            return str.substring((begin + fromStr.length()), end);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Positions come from lowercased copies, but the text is cut from the original, so its case is
     * kept: "Name=Bob;" with "name=" and ";" gives "Bob".
     */
    public static String subVIgnoreCase(String str, String fromStr, String toStr, int indexStr) {
        String str2 = str.toLowerCase();
        String fromStr2 = fromStr.toLowerCase();
        String toStr2 = toStr.toLowerCase();
        try {
            int begin = str2.indexOf(fromStr2, indexStr);
            int end = str2.indexOf(toStr2, begin + fromStr.length());
            if (begin == -1 || end == -1) {
                return "";
            }
            return str.substring((begin + fromStr2.length()), end);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Both ends are inclusive: randomInt(1,6) uses nextInt(6), which gives 0–5, so the result is
     * 1–6. to < from makes the bound zero or negative, and nextInt throws
     * IllegalArgumentException. A new Random is made on each call.
     */
    public static int randomInt(int from, int to) {
        Random r = new Random();
        return from + r.nextInt(to - from + 1);
    }

    /**
     * LinkedHashMap keys keep first-seen order, so ["b","a","b"] gives ["b","a"]. A null element
     * is kept once.
     */
    public static List<String> distinct(List<String> alist) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String item : alist) {
            map.put(item, null);
        }
        return new ArrayList<>(map.keySet());
    }

    public static double de(double token, double de) {
        // Gives de as a percentage of token: de(200, 50) gives 25.0. A token of 0 gives Infinity
        // or NaN under double division.
        return (de * 100d / token);
    }

    public static double token(double token, double de) {
        // Takes de percent off token: token(200, 25) is 200 × 0.75 = 150.0.
        return (token * ((100d - de) * 0.01d));
    }

    /**
     * Filled in order by the static initializer and indexed by the slot number that decodeString
     * works out.
     */
    private static final String[] encodedStrings;
    /**
     * Same length as encodedStrings. A slot stays null until decodeString first decodes it.
     */
    private static final String[] decodedStrings;

    public static int counter;

    static {
        // Reads the data string as a chain of segments. The first segment's length is fixed at 3
        // for the first block and 15 for the second. After that, the char following each segment
        // gives the next segment's length. Each segment is XORed, interned and stored at the next
        // slot. When the first block runs out, the loop switches once to the second block and
        // stops when that one runs out too.
        String[] strings = new String[52];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 3;
        int which = -1;
        boolean secondBlock = false;
        while (dataLength > 0) {
            which++;
            // The increment at the top moves which from -1 to 0 at the start, and later steps past
            // the length char read at the end of the previous segment.
            char[] chars = data.substring(which, which + partLength).toCharArray();
            int i = 0;
            do {
                // The XOR key repeats every seven positions, chosen by i % 7, so positions 0 and 7
                // of a segment use the same key char.
                chars[i] ^= (i % 7 == 0) ? 'e' : (i % 7 == 1) ? ']' : (i % 7 == 2) ? '\031' : (i % 7 == 3) ? '{' : (i % 7 == 4) ? '*' : (i % 7 == 5) ? '\026' : 'U';
                i++;
            } while (i < chars.length);
            // Segments are stored in read order, so a segment's place in the data decides the slot
            // decodeString reads.
            strings[count++] = (new String(chars)).intern();
            which += partLength;
            if (which < dataLength) {
                // 每段的第一个字符为下一段的长度
                partLength = data.charAt(which);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // The second block starts with which at -1 and a first length of 15; secondBlock makes
            // the next exhaustion end the loop.
            data = "";
            dataLength = data.length();
            partLength = 15;
            which = -1;
            secondBlock = true;
        }
        encodedStrings = strings;
        decodedStrings = new String[52];
    }

    /**
     * The slot number is id XOR 0xffffa746, cut to 16 bits: -22682 is 0xffffa766, which gives
     * 0x20, slot 32. An empty slot gives "". Otherwise the slot is decoded once and then served
     * from decodedStrings.
     */
    private static String decodeString(int id, int key) {
        int i = (id ^ 0xffffa746) & 0xffff;
        if (encodedStrings[i] == null) {
            return "";
        }
        if (decodedStrings[i] == null) {
            char[] chars = encodedStrings[i].toCharArray();
            int x;
            // The low byte of the first encoded char picks x from this fixed lookup, which covers
            // 0–254, with 127 for 255.
            switch (chars[0] & 0xff) {
                case 0 -> x = 237;
                case 1 -> x = 202;
                case 2 -> x = 71;
                case 3 -> x = 147;
                case 4 -> x = 155;
                case 5 -> x = 224;
                case 6 -> x = 178;
                case 7 -> x = 243;
                case 8 -> x = 246;
                case 9 -> x = 195;
                case 10 -> x = 60;
                case 11 -> x = 233;
                case 12 -> x = 47;
                case 13 -> x = 212;
                case 14 -> x = 27;
                case 15 -> x = 149;
                case 16 -> x = 236;
                case 17 -> x = 45;
                case 18 -> x = 125;
                case 19 -> x = 187;
                case 20 -> x = 43;
                case 21 -> x = 176;
                case 22 -> x = 14;
                case 23 -> x = 44;
                case 24 -> x = 131;
                case 25 -> x = 215;
                case 26 -> x = 254;
                case 27 -> x = 141;
                case 28 -> x = 32;
                case 29 -> x = 111;
                case 30 -> x = 102;
                case 31 -> x = 90;
                case 32 -> x = 74;
                case 33 -> x = 23;
                case 34 -> x = 184;
                case 35 -> x = 51;
                case 36 -> x = 9;
                case 37 -> x = 229;
                case 38 -> x = 118;
                case 39 -> x = 69;
                case 40 -> x = 216;
                case 41 -> x = 198;
                case 42 -> x = 255;
                case 43 -> x = 8;
                case 44 -> x = 238;
                case 45 -> x = 20;
                case 46 -> x = 55;
                case 47 -> x = 235;
                case 48 -> x = 123;
                case 49 -> x = 107;
                case 50 -> x = 35;
                case 51 -> x = 183;
                case 52 -> x = 36;
                case 53 -> x = 128;
                case 54 -> x = 245;
                case 55 -> x = 6;
                case 56 -> x = 209;
                case 57 -> x = 18;
                case 58 -> x = 4;
                case 59 -> x = 168;
                case 60 -> x = 134;
                case 61 -> x = 143;
                case 62 -> x = 249;
                case 63 -> x = 10;
                case 64 -> x = 53;
                case 65 -> x = 228;
                case 66 -> x = 226;
                case 67 -> x = 67;
                case 68 -> x = 230;
                case 69 -> x = 175;
                case 70 -> x = 160;
                case 71 -> x = 132;
                case 72 -> x = 153;
                case 73 -> x = 244;
                case 74 -> x = 50;
                case 75 -> x = 29;
                case 76 -> x = 65;
                case 77 -> x = 214;
                case 78 -> x = 39;
                case 79 -> x = 73;
                case 80 -> x = 126;
                case 81 -> x = 2;
                case 82 -> x = 49;
                case 83 -> x = 248;
                case 84 -> x = 93;
                case 85 -> x = 252;
                case 86 -> x = 52;
                case 87 -> x = 66;
                case 88 -> x = 34;
                case 89 -> x = 221;
                case 90 -> x = 103;
                case 91 -> x = 197;
                case 92 -> x = 122;
                case 93 -> x = 61;
                case 94 -> x = 169;
                case 95 -> x = 137;
                case 96 -> x = 129;
                case 97 -> x = 167;
                case 98 -> x = 92;
                case 99 -> x = 185;
                case 100 -> x = 140;
                case 101 -> x = 171;
                case 102 -> x = 115;
                case 103 -> x = 189;
                case 104 -> x = 25;
                case 105 -> x = 89;
                case 106 -> x = 5;
                case 107 -> x = 121;
                case 108 -> x = 87;
                case 109 -> x = 100;
                case 110 -> x = 19;
                case 111 -> x = 193;
                case 112 -> x = 84;
                case 113 -> x = 194;
                case 114 -> x = 80;
                case 115 -> x = 206;
                case 116 -> x = 199;
                case 117 -> x = 227;
                case 118 -> x = 108;
                case 119 -> x = 139;
                case 120 -> x = 48;
                case 121 -> x = 56;
                case 122 -> x = 188;
                case 123 -> x = 38;
                case 124 -> x = 145;
                case 125 -> x = 201;
                case 126 -> x = 203;
                case 127 -> x = 82;
                case 128 -> x = 104;
                case 129 -> x = 179;
                case 130 -> x = 70;
                case 131 -> x = 164;
                case 132 -> x = 79;
                case 133 -> x = 144;
                case 134 -> x = 46;
                case 135 -> x = 207;
                case 136 -> x = 99;
                case 137 -> x = 253;
                case 138 -> x = 220;
                case 139 -> x = 250;
                case 140 -> x = 114;
                case 141 -> x = 120;
                case 142 -> x = 138;
                case 143 -> x = 136;
                case 144 -> x = 222;
                case 145 -> x = 218;
                case 146 -> x = 22;
                case 147 -> x = 157;
                case 148 -> x = 130;
                case 149 -> x = 124;
                case 150 -> x = 242;
                case 151 -> x = 86;
                case 152 -> x = 57;
                case 153 -> x = 117;
                case 154 -> x = 159;
                case 155 -> x = 186;
                case 156 -> x = 174;
                case 157 -> x = 148;
                case 158 -> x = 151;
                case 159 -> x = 109;
                case 160 -> x = 234;
                case 161 -> x = 204;
                case 162 -> x = 232;
                case 163 -> x = 85;
                case 164 -> x = 165;
                case 165 -> x = 30;
                case 166 -> x = 1;
                case 167 -> x = 83;
                case 168 -> x = 62;
                case 169 -> x = 76;
                case 170 -> x = 41;
                case 171 -> x = 190;
                case 172 -> x = 182;
                case 173 -> x = 97;
                case 174 -> x = 170;
                case 175 -> x = 217;
                case 176 -> x = 95;
                case 177 -> x = 191;
                case 178 -> x = 77;
                case 179 -> x = 166;
                case 180 -> x = 161;
                case 181 -> x = 116;
                case 182 -> x = 113;
                case 183 -> x = 13;
                case 184 -> x = 177;
                case 185 -> x = 163;
                case 186 -> x = 119;
                case 187 -> x = 225;
                case 188 -> x = 0;
                case 189 -> x = 101;
                case 190 -> x = 251;
                case 191 -> x = 200;
                case 192 -> x = 112;
                case 193 -> x = 63;
                case 194 -> x = 142;
                case 195 -> x = 68;
                case 196 -> x = 105;
                case 197 -> x = 17;
                case 198 -> x = 12;
                case 199 -> x = 180;
                case 200 -> x = 15;
                case 201 -> x = 135;
                case 202 -> x = 162;
                case 203 -> x = 75;
                case 204 -> x = 152;
                case 205 -> x = 213;
                case 206 -> x = 91;
                case 207 -> x = 28;
                case 208 -> x = 205;
                case 209 -> x = 240;
                case 210 -> x = 59;
                case 211 -> x = 154;
                case 212 -> x = 78;
                case 213 -> x = 94;
                case 214 -> x = 231;
                case 215 -> x = 146;
                case 216 -> x = 58;
                case 217 -> x = 172;
                case 218 -> x = 211;
                case 219 -> x = 223;
                case 220 -> x = 26;
                case 221 -> x = 158;
                case 222 -> x = 64;
                case 223 -> x = 16;
                case 224 -> x = 110;
                case 225 -> x = 156;
                case 226 -> x = 98;
                case 227 -> x = 42;
                case 228 -> x = 150;
                case 229 -> x = 196;
                case 230 -> x = 208;
                case 231 -> x = 72;
                case 232 -> x = 37;
                case 233 -> x = 24;
                case 234 -> x = 239;
                case 235 -> x = 7;
                case 236 -> x = 219;
                case 237 -> x = 247;
                case 238 -> x = 40;
                case 239 -> x = 181;
                case 240 -> x = 241;
                case 241 -> x = 210;
                case 242 -> x = 96;
                case 243 -> x = 192;
                case 244 -> x = 81;
                case 245 -> x = 106;
                case 246 -> x = 173;
                case 247 -> x = 88;
                case 248 -> x = 3;
                case 249 -> x = 31;
                case 250 -> x = 54;
                case 251 -> x = 21;
                case 252 -> x = 11;
                case 253 -> x = 133;
                case 254 -> x = 33;
                default -> x = 127;
            }
            // lead is (low byte of key − x) and tail is (high byte of key − x), each wrapped into
            // 0–255. For a key of 0x1234 and x of 60, lead is 52−60+256 = 248 and tail is
            // 18−60+256 = 214. Masking with 0xffff first keeps a negative key's high byte correct.
            int lead = (key & 0xff) - x;
            if (lead < 0) {
                lead = lead + 256;
            }
            int tail = ((key & 0xffff) >>> 8) - x;
            if (tail < 0) {
                tail = tail + 256;
            }
            // Even positions XOR with lead and odd positions with tail. After each char, its
            // stream is rotated right by 3 within 8 bits (1 becomes 32) and XORed with the char
            // just decoded, so each char's key depends on all earlier chars in that stream.
            for (int f = 0; f < chars.length; ++f) {
                if (f % 2 == 0) {
                    chars[f] = (char) (chars[f] ^ lead);
                    lead = ((lead >>> 3 | lead << 5) ^ chars[f]) & 0xff;
                } else {
                    chars[f] = (char) (chars[f] ^ tail);
                    tail = ((tail >>> 3 | tail << 5) ^ chars[f]) & 0xff;
                }
            }
            // Decoding gives the same result every time, so two threads that fill the same slot at
            // once both store an equal interned string.
            decodedStrings[i] = (new String(chars)).intern();
        }
        return decodedStrings[i];
    }
}
