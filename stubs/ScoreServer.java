/*
 * Stand-in for the game's online ranking server, for trying the game and for its tests. It is not
 * the real server: a small HTTP server on a loopback port that keeps every entry in memory and
 * answers the protocol that unnamed.GameSession speaks.
 *
 * Start it with: java stubs/ScoreServer.java [port]   (the port defaults to 8765)
 *
 * Request (any path, POST): UTF name, UTF number, boolean returning, byte mode, int score.
 * Answer: byte status; 0 accepted, then int count and per entry int rank, byte type (1 for the
 * asking player), UTF name, UTF number; 1 refused (a new player took a name another number
 * holds); 2 a message for a returning player whose number does not match, as one UTF string.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScoreServer {
    // The number that holds each name, and the best score recorded for it.
    private static final Map<String, String> numbers = new HashMap<>();
    private static final Map<String, Integer> scores = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            DataInputStream in = new DataInputStream(exchange.getRequestBody());
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            answer(in.readUTF(), in.readUTF(), in.readBoolean(), in.readByte(), in.readInt(), new DataOutputStream(answer));
            exchange.sendResponseHeaders(200, answer.size());
            try (OutputStream body = exchange.getResponseBody()) {
                answer.writeTo(body);
            }
        });
        server.start();
        System.out.println("score server on port " + port);
    }

    private static synchronized void answer(String name, String number, boolean returning, byte mode, int score, DataOutputStream out) throws IOException {
        String holder = numbers.get(name);
        if (holder != null && !holder.equals(number)) {
            if (returning) {
                out.writeByte(2);
                out.writeUTF("THIS NAME BELONGS TO ANOTHER NUMBER.");
            } else {
                out.writeByte(1);
            }
            return;
        }
        numbers.put(name, number);
        scores.merge(name, mode == 1 ? score : 0, Math::max);

        List<String> ranking = new ArrayList<>(scores.keySet());
        ranking.sort((a, b) -> scores.get(b) - scores.get(a));
        int own = ranking.indexOf(name);
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < Math.min(5, ranking.size()); i++)
            shown.add(i);
        if (own >= 5)
            shown.add(own);

        out.writeByte(0);
        out.writeInt(shown.size());
        for (int i : shown) {
            String entry = ranking.get(i);
            out.writeInt(i + 1);
            out.writeByte(i == own ? 1 : 0);
            out.writeUTF(entry);
            out.writeUTF(numbers.get(entry));
        }
    }
}
