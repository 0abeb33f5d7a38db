/*
 * Plays the multiplayer screens end to end against BingoServer running in the same JVM. Tests run
 * in name order because each leaves the MIDlet where the next begins: login, a room's menu, play,
 * chat, winners and logout. Setup picks a free port, starts the server on it and appends a
 * Server-URL line to a temporary copy of the JAD. Other players are simulated by posting straight
 * to Bingo.serverUrl through HttpUtils.postForm, and the server's static players map is read to
 * check logins and logouts.
 */
import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Multiplayer play, from the main list through the MIDlet against the stand-in game server of stubs/. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MultiplayerTest {
    /**
     * A room's menu entries in order, as awaitList compares them.
     */
    static final String[] ROOM_MENU = {"Play", "Chat", "Winners"};
    static BingoCanvas board;

    @BeforeClass
    public static void start() throws Exception {
        // A free port, so that two builds can run side by side, named in a copy of the JAD.
        int port;
        // The socket is closed before the server binds, so the port is free when checked but is
        // not reserved.
        try (ServerSocket socket = new ServerSocket(0)) { port = socket.getLocalPort(); }
        BingoServer.main(new String[] {Integer.toString(port)});
        Path jad = Files.createTempFile("multiplayer", ".jad");
        jad.toFile().deleteOnExit();
        Files.writeString(jad, Files.readString(Path.of("src/test/resources/multiplayer.jad"))
                + "Server-URL: http://localhost:" + port + "/servlet/BingoServlet\n");
        Host.start(jad.toString());
        board = (BingoCanvas) Host.field(Host.midlet, "gameCanvas");
        // Both main entries must be shown before any test runs, so the first test starts from the
        // main list.
        Host.awaitList("One player", "Multiplayer");
    }

    static void login(String name) {
        Host.select("Multiplayer");
        ((TextField) Host.await(Form.class, "Login").get(0)).setString(name);
        // OK on the login form submits the name typed into its first item.
        Host.command("OK");
    }

    static String alert() {
        // The alert is dismissed before its text is returned, so the next step sees the screen the
        // alert gives way to.
        String text = Host.await(Alert.class, "Error").getString();
        Host.command(Alert.DISMISS_COMMAND.getLabel());
        return text;
    }

    static Vector<?> asOtherPlayer(String command, String... params) throws Exception {
        // Posts as a separate client. Each line of the server's answer becomes one element, so
        // elementAt(0) is the first line, for example the winner or "ok" for command s.
        return HttpUtils.postForm(Bingo.serverUrl, command, params);
    }

    @Test
    public void test1LoginRefusesAShortNameAndReportsAnUnreachableServer() {
        String url = Bingo.serverUrl;
        // The surrounding spaces do not count, so " a " is refused as too short; the players map
        // stays empty, so nothing reached the server.
        login(" a ");
        assertEquals("The name must be 2 to 15 characters long.", alert());
        assertTrue(BingoServer.players.isEmpty());
        // localhost port 1 is used as an address that refuses connections. serverUrl is restored
        // in finally so later tests use the running server.
        Bingo.serverUrl = "http://localhost:1/servlet/BingoServlet";
        try {
            Host.await(Form.class, "Login");
            ((TextField) ((Form) Host.current()).get(0)).setString("alice");
            Host.command("OK");
            assertTrue(alert().startsWith("Unable to connect. "));
            Host.awaitList("One player", "Multiplayer");
        } finally {
            Bingo.serverUrl = url;
        }
    }

    @Test
    public void test2LoginFillsTheRoomsAndAdoptsTheNameTheServerGives() throws Exception {
        // alice is registered first, so the server's login loop gives the next alice the suffix 2.
        // The spaces in " alice " are trimmed before the name is sent, since the adopted name is
        // alice2.
        asOtherPlayer("c=l", "1.0.0", "alice");
        login(" alice ");
        assertEquals("alice is taken; you play as alice2.", alert());
        assertEquals("alice2", Host.midlet.getLoginName());
        // Both counts are 0 because the server counts players by room name, and a fresh login is
        // stored with room "".
        Host.awaitList("Lobby (0)", "Garden (0)");
    }

    @Test
    public void test3ARoomOpensItsMenuAndBackReturnsToTheRooms() {
        Host.select("Lobby (0)");
        Host.awaitList(ROOM_MENU);
        // The room name is kept without the " (0)" count suffix.
        assertEquals("Lobby", Host.midlet.getRoomName());
        Host.command("Back");
        Host.await(List.class, "Rooms");
        Host.select("Lobby (0)");
        Host.awaitList(ROOM_MENU);
    }

    @Test
    public void test4PlayCallsTheServersNumbersAndAClaimedBingoEndsTheGame() throws Exception {
        Host.select("Play");
        Host.await(BingoCanvas.class, null);
        Host.await("a game", () -> !(Boolean) Host.field(board, "locked"));
        // bob joins the Lobby after alice's board, so the server sends back the numbers it already
        // dealt; the second line of its answer is the comma-separated list of numbers.
        String numbers = (String) asOtherPlayer("c=j", "1.0.0", "bob", "Lobby").elementAt(1);
        // run() unlocks the board before it fills drawnNumbers, so the numbers are awaited.
        Host.await("the server's numbers", () -> numbers.equals(
                Host.field(board, "drawnNumbers").toString().replaceAll("[\\[\\] ]", "")));
        // markLine presses only recent numbers, so it waits through the calls until a row is
        // complete.
        Host.markLine(board, false);
        Host.command("Bingo!");
        // The win shows up through the board's poll of the server rather than at the claim, so it
        // is awaited.
        Host.await("the poll's winner", () -> "Game over! alice2 wins.".equals(Host.field(board, "message")));
        // A status request from another player returns the room's winner, so the server has
        // recorded the claim.
        assertEquals("alice2", asOtherPlayer("c=s", "1.0.0", "bob", "Lobby").elementAt(0));
        Host.command("Back");
        Host.awaitList(ROOM_MENU);
    }

    @Test
    public void test5ChatSendsOnlyATextAndShowsItBack() throws Exception {
        Host.select("Chat");
        List chat = Host.await(List.class, "Chat");
        Host.command("Send");
        TextBox input = Host.await(TextBox.class, "Chat");
        // Whitespace-only text is not sent: 200 ms later the same text box is still shown.
        input.setString("  ");
        Host.command("Send");
        Thread.sleep(200);
        assertSame(input, Host.current());
        input.setString("hello all");
        Host.command("Send");
        Host.await(List.class, "Chat");
        // The server stores "id name: text", and the list shows the entry without the id.
        Host.await("the message back", () -> chat.size() == 1 && chat.getString(0).equals("alice2: hello all"));
        Host.command("Back");
        Host.awaitList(ROOM_MENU);
    }

    @Test
    public void test6WinnersAreNumberedOrShownAsNone() {
        Host.select("Winners");
        // Winners are numbered from 1; the Lobby has the one from the play test.
        Host.awaitList("1. alice2");
        Host.command("Back");
        Host.awaitList(ROOM_MENU);
        Host.command("Back");
        Host.await(List.class, "Rooms");
        Host.select("Garden (0)");
        Host.awaitList(ROOM_MENU);
        Host.select("Winners");
        // An empty winners answer shows a single placeholder entry.
        Host.awaitList("No winners yet");
        Host.command("Back");
        Host.awaitList(ROOM_MENU);
        // Leaves the room menu for the rooms list, where the logout test starts.
        Host.command("Back");
    }

    @Test
    public void test7BackFromTheRoomsLogsOut() throws Exception {
        Host.await(List.class, "Rooms");
        Host.command("Back");
        Host.awaitList("One player", "Multiplayer");
        // The screen can change before the server handles the logout, so the players map is
        // polled.
        Host.await("the server to forget alice2", () -> !BingoServer.players.containsKey("alice2"));
    }
}
