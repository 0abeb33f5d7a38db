/*
 * Walks a one-player game from launch to exit, in name order, since each test continues on the
 * screen and game the previous one left: splash, main list, board, pause and resume, Back, sound,
 * help and about, then exit. The board is the MIDlet's gameCanvas, read once at setup. Its private
 * drawnCount, message, cells, drawnNumbers and recentNumbers are read through Host by reflection
 * while numbers keep being called.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** One-player play, on the MIDlet as MicroEmulator starts it (Sequence-Interval 150 ms). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnePlayerTest {
    static BingoCanvas board;

    @BeforeClass
    public static void start() {
        // There is no list wait here, so the first test can still find the splash as the first
        // screen.
        Host.start("src/test/resources/bingo.jad");
        board = (BingoCanvas) Host.field(Host.midlet, "gameCanvas");
    }

    static int drawnCount() {
        return (Integer) Host.field(board, "drawnCount");
    }

    static String message() {
        return (String) Host.field(board, "message");
    }

    @Test
    public void test1StartShowsTheSplashThenTheMainList() {
        // Pressing key 5 on the splash moves on to the main list.
        assertTrue(Host.firstScreen instanceof SplashScreen);
        ((SplashScreen) Host.firstScreen).keyPressed(Canvas.KEY_NUM5);
        List main = Host.await(List.class, "Bingo");
        assertArrayEquals(new String[] {"One player", "Multiplayer"}, Host.entries(main));
    }

    @Test
    public void test2OnePlayerGameCallsNumbersAndAClaimedRowWins() {
        Host.select("One player");
        Host.await(BingoCanvas.class, null);
        BingoCell[][] cells = (BingoCell[][]) Host.field(board, "cells");
        // Column c holds c*15+1 to c*15+15; column 2, for example, holds 31 to 45. The centre
        // holds 0 and starts marked as the free cell, and every other cell starts unmarked.
        for (int r = 0; r < 5; r++)
            for (int c = 0; c < 5; c++) {
                int n = cells[r][c].number.intValue();
                if (r == 2 && c == 2) assertTrue(n == 0 && cells[r][c].marked);
                else assertTrue(n + " in column " + c, n > c * 15 && n <= c * 15 + 15 && !cells[r][c].marked);
            }
        Vector<?> drawn = (Vector<?>) Host.field(board, "drawnNumbers");
        Vector<?> recent = (Vector<?>) Host.field(board, "recentNumbers");
        // After four calls recentNumbers holds three, and its last element sits at index 3 or
        // later in drawnNumbers, so it keeps only the latest calls.
        Host.await("four calls", () -> drawnCount() >= 4);
        assertEquals(3, recent.size());
        assertTrue(drawn.indexOf(recent.lastElement()) >= 3);

        // A claim with no complete line leaves message null.
        Host.command("Bingo!");
        assertNull("no bingo yet", message());
        Host.markLine(board, false);
        Host.command("Bingo!");
        // The claim sets the message at once, with no wait.
        assertEquals("Bingo! You win!", message());
        // reset() clears the message before the count, so both are awaited.
        Host.await("a new game 3 s later", () -> message() == null && drawnCount() < 5);
    }

    @Test
    public void test3FireIsRefusedBeforeTheLastThreeAndATouchMarksARecentNumber() {
        BingoCell[][] cells = (BingoCell[][]) Host.field(board, "cells");
        Vector<?> drawn = (Vector<?>) Host.field(board, "drawnNumbers");
        Vector<?> recent = (Vector<?>) Host.field(board, "recentNumbers");
        BingoCell[] passed = new BingoCell[1];
        // Searches indexes 0 to count-4 of drawnNumbers, the calls made before the last three;
        // with count 7 that is indexes 0 to 3.
        Host.await("a card number to leave the last three", () -> {
            int count = drawnCount();
            for (int i = 0; i < count - 3; i++)
                for (BingoCell[] row : cells)
                    for (BingoCell cell : row)
                        if (cell.number.equals(drawn.elementAt(i))) passed[0] = cell;
            return passed[0] != null;
        });
        Host.moveTo(board, passed[0].row, passed[0].column);
        Host.press(board, Canvas.FIRE);
        assertFalse(passed[0].marked);

        BingoCell[] called = new BingoCell[1];
        Host.await("a card number among the last three", () -> {
            for (BingoCell[] row : cells)
                for (BingoCell cell : row)
                    if (!cell.marked && recent.contains(cell.number)) called[0] = cell;
            return called[0] != null;
        });
        // x, y, width and height are the cell's private bounds, and a touch at their centre must
        // mark it.
        int x = (Integer) Host.field(called[0], "x"), width = (Integer) Host.field(called[0], "width");
        int y = (Integer) Host.field(called[0], "y"), height = (Integer) Host.field(called[0], "height");
        board.pointerPressed(x + width / 2, y + height / 2);
        assertTrue(called[0].marked);
    }

    @Test
    public void test4PauseStopsTheCallingAndResumeBringsTheBoardBack() throws Exception {
        // pauseApp and startApp are called through MicroEmulator's access to the MIDlet, as the
        // platform would call them.
        MIDletBridge.getMIDletAccess().pauseApp();
        // 300 ms lets a call already under way finish before counting. At the 150 ms interval, the
        // next 500 ms would allow three calls if calling went on.
        Thread.sleep(300);
        int paused = drawnCount();
        Thread.sleep(500);
        assertEquals(paused, drawnCount());
        MIDletBridge.getMIDletAccess().startApp();
        Host.await(BingoCanvas.class, null);
        // More than three new calls shows that calling resumed, not just that one late call
        // slipped through.
        Host.await("calling again", () -> drawnCount() > paused + 3);
    }

    @Test
    public void test5BackLeavesTheBoardForTheMainList() throws Exception {
        Host.command("Back");
        Host.await(List.class, "Bingo");
        // The same check after Back: 400 ms covers two calls at the 150 ms interval.
        Thread.sleep(300);
        int left = drawnCount();
        Thread.sleep(400);
        assertEquals(left, drawnCount());
    }

    @Test
    public void test6SoundCommandSwapsOnTheMainListAndTheBoard() {
        // After Back the main list is current, so Sound off is fired there.
        Host.command("Sound off");
        assertFalse(board.getSoundOn());
        assertTrue(Host.hasCommand(Host.current(), "Sound on") && !Host.hasCommand(Host.current(), "Sound off"));
        // The label swaps on both the list and the board, so they share one sound setting.
        assertTrue(Host.hasCommand(board, "Sound on") && !Host.hasCommand(board, "Sound off"));
        Host.command("Sound on");
        assertTrue(board.getSoundOn());
        assertTrue(Host.hasCommand(board, "Sound off"));
    }

    @Test
    public void test7HelpNamesTheFireKeyAndAboutTheVersionAndLocale() {
        Host.command("Help");
        Alert help = Host.await(Alert.class, "Help");
        // The help must name whatever key this device binds to FIRE, as getKeyName reports it.
        String fire = board.getKeyName(board.getKeyCode(Canvas.FIRE));
        assertTrue(help.getString(), help.getString().contains("press " + fire + " to mark"));
        // A real line break, and no backslash-n pair left in the text, shows that escapes in the
        // strings become newlines.
        assertTrue(help.getString(), help.getString().contains("\n") && !help.getString().contains("\\n"));
        Host.command(Alert.DISMISS_COMMAND.getLabel());
        Host.await(List.class, "Bingo");
        Host.command("About");
        Alert about = Host.await(Alert.class, "About");
        assertTrue(about.getString(), about.getString().startsWith("Bingo\n"));
        // The version and the locale follow the name, each on its own line.
        assertTrue(about.getString(), about.getString().contains("\nversion 1.0.0\nlocale en"));
        Host.command(Alert.DISMISS_COMMAND.getLabel());
        Host.await(List.class, "Bingo");
    }

    @Test
    public void test8ExitEndsTheMidlet() {
        Host.command("Exit");
        // Exit is complete once MicroEmulator's current MIDlet is no longer this one, and by then
        // the board must have set stopped.
        Host.await("the MIDlet gone", () -> MIDletBridge.getCurrentMIDlet() != Host.midlet);
        assertTrue((Boolean) Host.field(board, "stopped"));
    }
}
