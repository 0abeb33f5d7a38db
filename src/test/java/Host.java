/*
 * Drives a headless MicroEmulator MIDlet for the test classes the way a user would. start launches
 * it and returns once it shows a screen and has set initialized; later calls read the current
 * Displayable through Display. Every wait polls its condition each 5 ms and fails the test after
 * 20 s. Private fields, and Displayable's getCommands and getCommandListener, are reached by
 * reflection. Commands go straight to the screen's listener, list entries are picked by setting
 * the selection and calling the MIDlet's commandAction, and board cells are reached by arrow-key
 * presses.
 */
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts Bingo in MicroEmulator with no window, as the host does, and works its screens as a user would. */
final class Host {
    static Bingo midlet;
    /**
     * Kept so a test can still inspect the first screen after later screens replace it.
     */
    static Displayable firstScreen;

    static void start(String jad) {
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad, "Bingo"});
        midlet = (Bingo) MIDletBridge.getCurrentMIDlet();
        await("a first screen", () -> current() != null);
        firstScreen = current();
        // Tests begin only once the MIDlet's initialized flag is true, not merely when its first
        // screen appears.
        await("initUi", () -> midlet.initialized);
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    static void await(String what, BooleanSupplier condition) {
        // The deadline is 20 s from now. The condition is checked before any sleep, so a condition
        // that is already true returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            // An interrupt is rethrown unchecked, so await needs no throws clause.
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Waits for a screen of this type and title (null: any title) to be shown. */
    static <T extends Displayable> T await(Class<T> type, String title) {
        // The description joins the simple name and the title, so a null title reads as "List
        // null" in a timeout message.
        await(type.getSimpleName() + " " + title, () -> type.isInstance(current())
                && (title == null || title.equals(current().getTitle())));
        return type.cast(current());
    }

    static Object field(Object owner, String name) {
        try {
            // getDeclaredField searches only the runtime class itself, not its superclasses, so
            // the field must be declared there.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object call(Displayable d, String method) throws ReflectiveOperationException {
        // The method is looked up on Displayable rather than on d's class, so it is found for any
        // subclass; setAccessible opens it for the call.
        Method m = Displayable.class.getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(d);
    }

    /** Hands the command with this label on the shown screen to its listener, as the soft keys do. */
    static void command(String label) {
        Displayable d = current();
        Command c = find(d, label);
        // fail throws, so a missing label never reaches the listener call below.
        if (c == null) fail("no command " + label + " on " + d.getTitle());
        // The listener is read from the screen itself, so the command reaches whatever listener
        // that screen registered, as a soft key would, with no key event.
        try {
            ((CommandListener) call(d, "getCommandListener")).commandAction(c, d);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static boolean hasCommand(Displayable d, String label) {
        return find(d, label) != null;
    }

    private static Command find(Displayable d, String label) {
        try {
            // The first command whose label matches is returned, so with duplicate labels the one
            // earliest in the Vector wins.
            for (Object c : (Vector<?>) call(d, "getCommands"))
                if (((Command) c).getLabel().equals(label)) return (Command) c;
            return null;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Picks the entry with this text on the shown list. */
    static void select(String entry) {
        // Waits until the entry is listed, so select can follow a screen change with no wait of
        // its own.
        await("a list with " + entry, () -> current() instanceof List
                && java.util.Arrays.asList(entries((List) current())).contains(entry));
        List list = (List) current();
        // Setting the selection fires no command, so SELECT_COMMAND is then handed to the MIDlet's
        // commandAction, not to the list's own listener.
        list.setSelectedIndex(java.util.Arrays.asList(entries(list)).indexOf(entry), true);
        midlet.commandAction(List.SELECT_COMMAND, list);
    }

    static String[] entries(List list) {
        String[] s = new String[list.size()];
        for (int i = 0; i < s.length; i++) s[i] = list.getString(i);
        return s;
    }

    /** Waits for a list with just these entries to be shown. */
    static List awaitList(String... entries) {
        // Arrays.equals needs the same entries in the same order and number, so one extra entry
        // keeps the wait going.
        await(java.util.Arrays.toString(entries), () -> current() instanceof List
                && java.util.Arrays.equals(entries, entries((List) current())));
        return (List) current();
    }

    static void press(BingoCanvas canvas, int gameAction) {
        // keyPressed takes key codes, so the game action is first mapped to this canvas's code for
        // it.
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    /** Moves the board's selection with the arrow keys to cells[row][column]. */
    static void moveTo(BingoCanvas canvas, int row, int column) {
        // At most 8 presses, because on the 5x5 grid any cell is at most 4 rows and 4 columns from
        // any other. The row is matched before the column, and selected is read again after each
        // press.
        for (int i = 0; i < 8; i++) {
            BingoCell s = (BingoCell) field(canvas, "selected");
            if (s.row != row) press(canvas, s.row < row ? Canvas.DOWN : Canvas.UP);
            else if (s.column != column) press(canvas, s.column < column ? Canvas.RIGHT : Canvas.LEFT);
            else return;
        }
        fail("selection did not reach " + row + "," + column);
    }

    /**
     * Marks the first row (or, with down, column) none of whose numbers is called yet, with FIRE,
     * each cell while its number is among the last three called.
     */
    static void markLine(BingoCanvas canvas, boolean down) {
        BingoCell[][] cells = (BingoCell[][]) field(canvas, "cells");
        Vector<?> drawn = (Vector<?>) field(canvas, "drawnNumbers");
        Vector<?> recent = (Vector<?>) field(canvas, "recentNumbers");
        // An array, so the lambda keeps the chosen line across polls; once set, it is not picked
        // again.
        int[] line = {-1};
        await((down ? "a column" : "a row") + " marked", () -> {
            int count = (Integer) field(canvas, "drawnCount");
            // A line qualifies when each of its cells is either marked or has its number in
            // drawnNumbers at index drawnCount or later, that is, not yet called. With drawnCount
            // 4, a number at index 7 is still to come, while one at index 2 rules the line out.
            for (int l = 0; l < 5 && line[0] < 0; l++) {
                boolean uncalled = true;
                for (int i = 0; i < 5; i++) {
                    BingoCell cell = down ? cells[i][l] : cells[l][i];
                    uncalled &= cell.marked || drawn.indexOf(cell.number) >= count;
                }
                if (uncalled) line[0] = l;
            }
            if (line[0] < 0) return false;
            boolean all = true;
            for (int i = 0; i < 5; i++) {
                int r = down ? i : line[0], c = down ? line[0] : i;
                // Only numbers still in recentNumbers are pressed, since FIRE on an older number
                // leaves the cell unmarked; the other cells wait for a later poll.
                if (!cells[r][c].marked && recent.contains(cells[r][c].number)) {
                    moveTo(canvas, r, c);
                    press(canvas, Canvas.FIRE);
                }
                // A poll returns true only once all five cells of the line are marked.
                all &= cells[r][c].marked;
            }
            return all;
        });
    }
}
