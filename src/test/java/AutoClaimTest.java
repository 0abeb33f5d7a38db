/*
 * Runs one-player games from the autoclaim JAD. The tests run in name order, so the first test's
 * win comes before the second test's wait for the numbers to run out. Setup starts the host, keeps
 * the board read from the MIDlet and picks One player from the main list. Both tests read the
 * board's private message through reflection and wait for it to clear, which marks the next game.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One player with Auto-Claim-Bingo true, and a game that runs out of numbers (Sequence-Interval 80 ms). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AutoClaimTest {
    static BingoCanvas board;

    @BeforeClass
    public static void start() {
        Host.start("src/test/resources/autoclaim.jad");
        board = (BingoCanvas) Host.field(Host.midlet, "gameCanvas");
        Host.await(List.class, "Bingo");
        Host.select("One player");
        Host.await(BingoCanvas.class, null);
    }

    static String message() {
        return (String) Host.field(board, "message");
    }

    @Test
    public void test1AMarkedColumnWinsWithNoClaimCommand() {
        // The board has no Bingo! command, so the win asserted after markLine can only come from
        // marking the line.
        assertFalse(Host.hasCommand(board, "Bingo!"));
        Host.markLine(board, true);
        assertEquals("Bingo! You win!", message());
        Host.await("a new game", () -> message() == null);
    }

    @Test
    public void test2AllNumbersCalledWithNoWinLoses() {
        Host.await("the lose message", () -> "All numbers are called. You lose!".equals(message()));
        assertEquals(75, ((Integer) Host.field(board, "drawnCount")).intValue());
        Host.await("a new game", () -> message() == null);
    }
}
