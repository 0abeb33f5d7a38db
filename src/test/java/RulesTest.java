/*
 * Checks the rules and helpers that play rests on, with no game running: bingo detection on fresh
 * cards, localized string lookup with locale fallback, line splitting in LineReader, width-based
 * wrapping in LineBreaker, and HttpUtils.replaceAll. The host is started first so that Display and
 * Font work. bingoWith builds its own BingoCanvas, apart from the MIDlet's board, and calls the
 * private hasBingo by reflection.
 */
import static org.junit.Assert.*;

import java.io.StringReader;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that play rests on; the host is started for the fonts and the display they need. */
public class RulesTest {
    @BeforeClass
    public static void start() {
        Host.start("src/test/resources/bingo.jad");
    }

    /** A fresh card with the given cells marked, each as {row, column}; the centre is always free. */
    static boolean bingoWith(int[][] marks) throws Exception {
        BingoCanvas canvas = new BingoCanvas(Display.getDisplay(Host.midlet), Host.midlet);
        // buildCells deals the card; the marks are then set straight on the cells' flags.
        canvas.buildCells();
        BingoCell[][] cells = (BingoCell[][]) Host.field(canvas, "cells");
        for (int[] m : marks) cells[m[0]][m[1]].marked = true;
        Method hasBingo = BingoCanvas.class.getDeclaredMethod("hasBingo");
        hasBingo.setAccessible(true);
        return (Boolean) hasBingo.invoke(canvas);
    }

    @Test
    public void bingoIsFiveInARowColumnOrDiagonalAndNotFour() throws Exception {
        assertTrue(bingoWith(new int[][] {{3, 0}, {3, 1}, {3, 2}, {3, 3}, {3, 4}}));
        assertTrue(bingoWith(new int[][] {{0, 4}, {1, 4}, {2, 4}, {3, 4}, {4, 4}}));
        // A diagonal needs only four marks because the centre (2,2) counts as marked.
        assertTrue(bingoWith(new int[][] {{0, 0}, {1, 1}, {3, 3}, {4, 4}}));
        assertTrue(bingoWith(new int[][] {{0, 4}, {1, 3}, {3, 1}, {4, 0}}));
        assertFalse(bingoWith(new int[][] {{3, 0}, {3, 1}, {3, 2}, {3, 3}}));
        // Three marks in column 2 plus the free centre make four, so no bingo.
        assertFalse(bingoWith(new int[][] {{0, 2}, {1, 2}, {3, 2}}));
        assertFalse(bingoWith(new int[][] {{0, 4}, {1, 3}, {4, 0}}));
    }

    @Test
    public void stringsFallBackToTheLanguageThenToTheBaseBundle() {
        try {
            // Under de-AT with getInstance's second argument true, pair is null even though the
            // base bundle has it. Under fr with false, every key resolves from the base bundle.
            System.setProperty("microedition.locale", "de-AT");
            LocalizedStrings de = LocalizedStrings.getInstance("TestStrings", true);
            assertEquals("Hallo", de.getString("greeting"));
            assertEquals("JA", de.getString("menu.yes"));
            assertNull(de.getString("pair"));
            System.setProperty("microedition.locale", "fr");
            LocalizedStrings base = LocalizedStrings.getInstance("TestStrings", false);
            assertEquals("Hello", base.getString("greeting"));
            assertEquals("a=b", base.getString("pair"));
            assertEquals("yes", base.getString("menu.yes"));
        } finally {
            // The locale is set back to en so later code sees the default.
            System.setProperty("microedition.locale", "en");
        }
    }

    @Test
    public void lineReaderEndsLinesAtLfCrOrCrLfAcrossRefills() throws Exception {
        // A 5-char buffer forces refills. The first fill is "abcd\r", so the \n of that CR-LF
        // arrives in the next fill and must not produce an extra empty line. The "" expected later
        // comes from "\n\n".
        LineReader in = new LineReader(new StringReader("abcd\r\nef\rg\n\nh"), 5);
        for (String line : new String[] {"abcd", "ef", "g", "", "h"})
            assertEquals(line, in.readLine());
        assertNull(in.readLine());
    }

    @Test
    public void lineBreakerWrapsAtSpacesAndNewlinesAndCutsAWordWiderThanTheLine() {
        Font font = Font.getDefaultFont();
        String text = "one two three\nfour";
        LineBreaker breaker = new LineBreaker();
        breaker.start(font, text, font.stringWidth("one two th"));
        // The width fits "one two th", so "three" does not fit and the first line ends after "one
        // two " at 8, keeping the space. The next end, 14, includes the newline, the last is the
        // text length, and then -1 follows.
        assertEquals("one two ".length(), breaker.nextLine());
        assertEquals("one two three\n".length(), breaker.nextLine());
        assertEquals(text.length(), breaker.nextLine());
        assertEquals(-1, breaker.nextLine());
        breaker.start(font, "mmmmmmmm ii", font.stringWidth("mmmm"));
        // "mmmmmmmm" is wider than the line, so it is cut after 4 characters, and the second line,
        // "mmmm ", ends after the space at 9.
        assertEquals("mmmm".length(), breaker.nextLine());
        assertEquals("mmmmmmmm ".length(), breaker.nextLine());
    }

    @Test
    public void replaceAllReplacesEveryMatch() {
        assertEquals("x and x", HttpUtils.replaceAll("{0} and {0}", "{0}", "x"));
        assertEquals("a\nb", HttpUtils.replaceAll("a\\nb", "\\n", "\n"));
        String none = "no match";
        // With no match, or with a null pattern, the very same String object comes back rather
        // than a copy.
        assertSame(none, HttpUtils.replaceAll(none, "{0}", "x"));
        assertSame(none, HttpUtils.replaceAll(none, null, "x"));
    }
}
