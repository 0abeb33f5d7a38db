/*
 * STAND-IN for Bingo's game server, which can't be had here. It is not that server: a plain
 * in-memory program on the JDK's own HTTP server that answers the commands the MIDlet sends
 * (HttpUtils.postForm: a POST to ?c=<command> whose body is writeUTF strings) with text lines, one
 * element a line, as the MIDlet's callers read them.
 *
 * Start it with: java stubs/BingoServer.java [port]   (default 18080, on localhost)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BingoServer {
    static final int POLL_INTERVAL = 1000;  // ms between a player's game polls
    static final int CHAT_DELAY = 1000;     // ms between a player's chat polls
    static final long NEXT_GAME_PAUSE = 5000;  // ms from a game's winner to the next game

    static final Map<String, Room> rooms = new LinkedHashMap<>();
    static final Map<String, String> players = new HashMap<>();  // name -> room, "" before joining
    static int lastMessageId = 0;

    static class Room {
        String numbers;
        String winner;
        long wonAt;
        final List<String> winners = new ArrayList<>();
        final List<String> messages = new ArrayList<>();  // "id name: text", oldest first
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        rooms.put("Lobby", new Room());
        rooms.put("Garden", new Room());
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", BingoServer::handle);
        server.start();
        System.out.println("Stand-in Bingo server on http://localhost:" + port + "/servlet/BingoServlet");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String command = query != null && query.startsWith("c=") ? query.substring(2) : "";
        List<String> params = new ArrayList<>();
        DataInputStream in = new DataInputStream(exchange.getRequestBody());
        try {
            while (true) params.add(in.readUTF());
        } catch (EOFException end) { /* all parameters read */ }
        List<String> lines = answer(command, params);
        // The client reads a byte a character.
        byte[] body = (String.join("\n", lines) + (lines.isEmpty() ? "" : "\n")).getBytes(StandardCharsets.ISO_8859_1);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static synchronized List<String> answer(String command, List<String> p) {
        List<String> lines = new ArrayList<>();
        String name = p.size() > 1 ? p.get(1) : "";
        Room room = null;
        if (p.size() > 2) {
            room = rooms.computeIfAbsent(p.get(2), r -> new Room());
            if (players.containsKey(name)) players.put(name, p.get(2));
        }
        switch (command) {
            case "l":
                String unique = name;
                for (int n = 2; players.containsKey(unique); n++) unique = name + n;
                players.put(unique, "");
                lines.add(unique);
                for (String r : rooms.keySet())
                    lines.add(r + " (" + Collections.frequency(players.values(), r) + ")");
                break;
            case "lo":
                players.remove(name);
                break;
            case "j":
                long now = System.currentTimeMillis();
                if (room.numbers == null || (room.winner != null && now - room.wonAt >= NEXT_GAME_PAUSE)) {
                    List<String> numbers = new ArrayList<>();
                    for (int i = 1; i <= 75; i++) numbers.add(Integer.toString(i));
                    Collections.shuffle(numbers);
                    room.numbers = String.join(",", numbers);
                    room.winner = null;
                }
                lines.add(Integer.toString(POLL_INTERVAL));
                lines.add(room.winner == null ? room.numbers : room.winner);
                break;
            case "s":
                lines.add(room.winner == null ? "ok" : room.winner);
                break;
            case "b":
                if (room.numbers != null && room.winner == null) {
                    room.winner = name;
                    room.wonAt = System.currentTimeMillis();
                    room.winners.add(name);
                }
                lines.add(room.winner == null ? "ok" : room.winner);
                break;
            case "w":
                lines.addAll(room.winners);
                break;
            case "c":
                if (p.size() > 4) room.messages.add(++lastMessageId + " " + name + ": " + p.get(4));
                lines.add(Integer.toString(CHAT_DELAY));
                int after = Integer.parseInt(p.get(3));
                for (int i = room.messages.size() - 1; i >= 0; i--) {
                    String message = room.messages.get(i);
                    if (Integer.parseInt(message.substring(0, message.indexOf(' '))) > after) lines.add(message);
                }
                break;
        }
        return lines;
    }
}
