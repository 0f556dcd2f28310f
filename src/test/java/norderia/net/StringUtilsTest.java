/*
 * JUnit 5 tests that pin down how the static StringUtils helpers behave, each test method checking
 * one group through direct calls and expected values. Covered groups are null and empty handling,
 * parsing that falls back to zero, joining and array filtering, cutting text by byte counts,
 * character classes, counting, clamping and timing, and running external processes through sh. The
 * tests share no state. The only global change, redirecting System.out, is undone before its
 * assertion runs. The command tests need a POSIX sh, echo, head and /dev/zero on the path.
 */
package norderia.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;

class StringUtilsTest {
  @Test
  void emptyAndConversions() {
    assertTrue(StringUtils.isEmpty(null) && StringUtils.isEmpty(""));
    assertTrue(StringUtils.isNotEmpty("a"));
    assertEquals("", StringUtils.toStringOrEmpty(null));
    assertEquals("5", StringUtils.toStringOrEmpty(5));
    assertEquals(12, StringUtils.toInt("12"));
    assertEquals(0, StringUtils.toInt(null));
    assertEquals(1, StringUtils.boolToInt(true));
    assertFalse(StringUtils.intToBool(0));
    // Any nonzero value maps to true, including negative ones.
    assertTrue(StringUtils.intToBool(-3));
    assertEquals(0, StringUtils.parseIntOrZero("x"));
    // Five billion lies beyond the int range, so this proves the value is parsed as a long.
    assertEquals(5000000000L, StringUtils.parseLongOrZero("5000000000"));
    assertEquals(0L, StringUtils.parseLongOrZero(null));
    assertEquals(1.5, StringUtils.parseDoubleOrZero("1.5"));
    assertEquals(0.0, StringUtils.parseDoubleOrZero("x"));
    assertTrue(StringUtils.strEquals(null, null) && StringUtils.strEquals("a", "a"));
    assertFalse(StringUtils.strEquals(null, "a") || StringUtils.strEquals("a", "b"));
  }

  @Test
  void arraysAndCollections() {
    assertEquals("a,b,c", StringUtils.joinWith(new String[] {"a", "b", "c"}, ","));
    assertEquals("", StringUtils.joinWith(new String[0], ","));
    assertEquals("a-b", StringUtils.joinCollection(List.of("a", "b"), "-"));
    assertArrayEquals(new String[] {"a", "b"}, StringUtils.trimAll(new String[] {" a", "b "}));
    assertTrue(StringUtils.contains(new String[] {"a", "b"}, "b"));
    assertFalse(StringUtils.contains(new String[] {"a"}, "c"));
    // Removing "b" keeps the remaining elements in the order of the first array.
    assertArrayEquals(new String[] {"a", "c"}, StringUtils.diffArray(new String[] {"a", "b", "c"}, new String[] {"b"}));
    // Duplicates are dropped and first-occurrence order is kept, so "b" stays ahead of "a".
    assertEquals(List.of("b", "a"), StringUtils.distinct(List.of("b", "a", "b")));

    // The original stream is kept so that the finally block can restore it even if printCollection
    // throws; otherwise later output would be captured.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      StringUtils.printCollection(List.of("x", "y"));
    } finally {
      System.setOut(out);
    }
    // Carriage returns are stripped so the check holds whatever line separator the platform uses.
    assertEquals("x\ny\n", printed.toString().replace("\r", ""));
  }

  @Test
  void cuttingText() {
    assertEquals("el", StringUtils.subStr("hello", 1, 3));
    // The two-argument form returns the first 2 characters, unlike String.substring(2), which
    // would return the tail.
    assertEquals("he", StringUtils.subStr("hello", 2));
    // An end index past the length is tolerated and the whole string comes back.
    assertEquals("hi", StringUtils.subStr("hi", 0, 5));
    assertEquals("b", StringUtils.subV("a[b]c", "[", "]"));
    // With no closing marker the result is empty rather than the rest of the text.
    assertEquals("", StringUtils.subV("a[b", "[", "]"));
    assertEquals("val", StringUtils.subVIgnoreCase("xxSTARTvalENDyy", "start", "End"));
    assertEquals("", StringUtils.subVIgnoreCase("xx", "start", "end"));
    // "a" counts 1 and 中 counts 2, giving 3.
    assertEquals(3, StringUtils.byteLength("a中"));
    // A limit of 3 reaches "ab" at 2 bytes, and adding 中 would make 4, so the cut stops before it.
    assertEquals("ab", StringUtils.subStrByByte("ab中c", 3));
    assertEquals("ab中", StringUtils.subStrByByte("ab中c", 4));
    assertEquals("ab", StringUtils.subStrByByteFix("ab中c", 3));
    // 1+1+2+1 = 5 bytes, so a limit of 5 keeps the whole string.
    assertEquals("ab中c", StringUtils.subStrByByteFix("ab中c", 5));
  }

  @Test
  void safeCutKeepsTheWordWhole() {
    // A 3-byte limit still yields the full first word "hello" rather than splitting it.
    assertEquals("hello", StringUtils.safeCutWordBoundaryByBytes("hello world", 3));
    assertEquals("hi", StringUtils.safeCutWordBoundaryByBytes("hi", 10));
  }

  @Test
  void charactersAndCounting() {
    assertTrue(StringUtils.isASCII("abc~"));
    assertFalse(StringUtils.isASCII("é"));
    assertTrue(StringUtils.isNumber("123"));
    assertFalse(StringUtils.isNumber("12a"));
    assertTrue(StringUtils.isEn('a') && StringUtils.isEn('Z') && !StringUtils.isEn('1'));
    assertTrue(StringUtils.isEn("abC"));
    assertFalse(StringUtils.isEn("ab1"));
    assertTrue(StringUtils.isN('5') && !StringUtils.isN('a'));
    assertTrue(StringUtils.isEnN('z') && StringUtils.isEnN('5') && !StringUtils.isEnN('-'));
    assertTrue(StringUtils.isCN('中') && StringUtils.isCN('是'));
    assertFalse(StringUtils.isCN('a'));
    assertEquals(3, StringUtils.countChar("banana", 'a'));
    // Matches do not overlap: "aaaa" holds two "aa" runs, not three.
    assertEquals(2, StringUtils.countStrInStr("aaaa", "aa"));
    assertEquals(0, StringUtils.countStrInStr("abc", "x"));
    assertEquals(2, StringUtils.countStrInStrIgnoreCase("Hello HELLO", "hello"));
    // The needle's own case does not matter; both spellings count the same two matches.
    assertEquals(2, StringUtils.countStrInStrIgnoreCase("Hello HELLO", "Hello"));
  }

  @Test
  void numbers() {
    assertEquals(3, StringUtils.clamp(5, 0, 3));
    assertEquals(0, StringUtils.clamp(-1, 0, 3));
    assertEquals(2, StringUtils.clamp(2, 0, 3));
    assertEquals(10L, StringUtils.clamp(50L, 0L, 10L));
    assertEquals(20, StringUtils.genIncreaseNumber(10, 3));
    assertEquals(0, StringUtils.genIncreaseNumber(10, 0));
    // Fifty draws check that both bounds are inclusive and never exceeded.
    for (int i = 0; i < 50; i++) {
      int n = StringUtils.randomInt(1, 3);
      assertTrue(n >= 1 && n <= 3);
    }
    assertEquals(25.0, StringUtils.de(200, 50));
    assertEquals(150.0, StringUtils.token(200, 25));
    long start = System.nanoTime();
    StringUtils.sleep(20);
    // 20 ms equals 20_000_000 ns; nanoTime is used because it is monotonic.
    assertTrue(System.nanoTime() - start >= 20_000_000L);
    assertTrue(StringUtils.traceStack(new IllegalStateException("boom")).contains("IllegalStateException: boom"));
  }

  @Test
  void commands() {
    StringBuilder out = new StringBuilder();
    // Only stdout reaches the builder: the text written to stderr is absent from the expected
    // value.
    assertTrue(StringUtils.runCommand(new String[] {"sh", "-c", "echo hi; echo err >&2"}, out));
    assertEquals("hi\n", out.toString());
    assertEquals("err\n", StringUtils.runCommandOutput(new String[] {"sh", "-c", "echo err >&2"}));
    assertFalse(StringUtils.runCommand(new String[] {"sh", "-c", "exit 3"}, new StringBuilder()));
    // A program that cannot be started yields false instead of an exception.
    assertFalse(StringUtils.runCommand(new String[] {"no-such-program-here"}, new StringBuilder()));
    assertFalse(StringUtils.runCommand(new String[] {"true"}, null));
    // Leading and repeated spaces are collapsed when the line is split into arguments.
    assertEquals("a b\n", StringUtils.runCommandLine(" echo a  b"));
    // much on stderr while stdout stays open
    assertTimeoutPreemptively(Duration.ofSeconds(20), () -> assertEquals("done\n", StringUtils.runCommandOutput(
        new String[] {"sh", "-c", "head -c 300000 /dev/zero >&2; echo done"})));
  }
}
