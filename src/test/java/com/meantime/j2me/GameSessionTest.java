/*
 * Checks how GameSession encodes its request and parses the answer, using an HTTP server started
 * on the client's port inside the test. The server's reply is whatever bytes the test last put in
 * answer, and the server records the five request fields in request. submit drives the menus to
 * the entry screen, fills in the name and number buffers, sends, waits for the result screen and
 * returns selectedCode.
 */
package com.meantime.j2me;

import static com.meantime.j2me.Emu.*;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameSession;
import unnamed.MenuScreen2;
import unnamed.Resources;

/** The client's rules, against a server in the test that gives the answers the stand-in never does. */
public class GameSessionTest {
    /**
     * Shared between the server's handler thread and the tests; answer must be set before each
     * submit, because the handler reads answer.length.
     */
    private static byte[] answer;
    private static String request;

    @BeforeClass
    public static void serverInTheTest() throws Exception {
        atMainMenu();
        // The running server is stopped first so this one can bind the same port.
        stopServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            DataInputStream in = new DataInputStream(exchange.getRequestBody());
            // Reads the fields in the order the client writes them: name, number, returning flag,
            // mode byte, score.
            request = in.readUTF() + "," + in.readUTF() + "," + in.readBoolean() + "," + in.readByte() + "," + in.readInt();
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(answer);
            }
        });
        server.start();
    }

    private static int submit(String name, String number, int screen) throws Exception {
        canvas.changeScreen(0, 10, 15, true, false);
        waitForScreen(0, 10, -1);
        between(() -> {
            set(MenuScreen2.class, "nameBuffer", new StringBuffer(name + " "));
            set(MenuScreen2.class, "numberBuffer", new StringBuffer(number));
            return null;
        });
        GameSession.getInstance().submit(true);
        waitForScreen(0, screen, -1);
        return (Integer) get(MenuScreen2.class, "selectedCode");
    }

    @Test
    public void anAcceptedAnswerFillsResponseDataAndKeepsTheName() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Status 0 and count 2, then two entries of rank, type, name and number; responseData must
        // hold those eight fields in order, without the status or the count.
        out.writeByte(0);
        out.writeInt(2);
        out.writeInt(1);
        out.writeByte(0);
        out.writeUTF("AA");
        out.writeUTF("11");
        out.writeInt(7);
        out.writeByte(1);
        out.writeUTF("NEW");
        out.writeUTF("42");
        answer = bytes.toByteArray();
        // The saved score 321 is what the request must carry, together with returning true and
        // mode 1.
        GameSession.saveScore(321);

        assertEquals(15, submit("NEW", "42", 13));
        assertEquals("NEW,42,true,1,321", request);
        assertEquals(Arrays.asList(1, (byte) 0, "AA", "11", 7, (byte) 1, "NEW", "42"), GameSession.getInstance().responseData);
        assertEquals("NEW", Resources.getPlayerName());
    }

    @Test
    public void anUnknownStatusOrACutAnswerCountsAsNoConnection() throws Exception {
        // A status byte the client does not handle, and an answer that ends part-way through its
        // entries, both lead to screen 14 with code -1.
        answer = new byte[] {9};
        assertEquals(-1, submit("X", "1", 14));
        answer = new byte[] {0, 0, 0, 0, 2, 0, 0, 0, 1, 0};
        assertEquals(-1, submit("X", "1", 14));
    }
}
