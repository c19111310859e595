package com.meantime.j2me;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the game once per test JVM in MicroEmulator's headless host, with the stand-in score
 * server from stubs/ on a free loopback port, and drives it by its keys.
 */
final class Emu {
    static final int UP = -1, DOWN = -2, LEFT = -3, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static ScreenManager canvas;
    static Process server;
    static int port;

    static synchronized ScreenManager start() throws Exception {
        if (canvas != null)
            return canvas;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new ProcessBuilder("java", "stubs/ScoreServer.java", String.valueOf(port)).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        waitFor(() -> {
            try (Socket s = new Socket("localhost", port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        }, 30000);
        File jad = File.createTempFile("pendulum", ".jad");
        jad.deleteOnExit();
        String text = new String(Files.readAllBytes(Paths.get("src/main/resources/pendulum.jad")), "UTF-8");
        Files.write(jad.toPath(), text.replace("localhost:8765", "localhost:" + port).getBytes("UTF-8"));
        Headless.main(new String[] {"--propertiesjad", jad.getPath(), "--appclassloader", "system", MIDletController.class.getName()});
        waitFor(() -> MIDletController.getInstance() != null && MIDletController.getInstance().canvas != null, 10000);
        canvas = MIDletController.getInstance().canvas;
        return canvas;
    }

    /** Presses the keys one frame apart, the way a player does. */
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            canvas.keyPressed(key);
            Thread.sleep(200);
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 5000);
    }

    static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Reads a field that the game keeps private, such as a screen's state. */
    static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    static int current() throws Exception {
        return (Integer) get(canvas, "current");
    }

    /** The state of the screen shown, and the menu shown over it or -1. */
    static int state() throws Exception {
        return ((unnamed.BaseScreen[]) get(canvas, "screens"))[current()].state;
    }

    static int menu() throws Exception {
        return (Boolean) get(canvas, "menuShown") ? (Integer) get(get(canvas, "menu"), "menuState") : -1;
    }

    static void waitForScreen(int screen, int state, int menu) throws Exception {
        waitFor(() -> current() == screen && state() == state && menu() == menu);
    }

    /** From the sound question to the main menu, with the sound on or off. */
    static void toMainMenu(boolean sound) throws Exception {
        start();
        waitForScreen(0, 7, 0);
        press(sound ? FIRE : DOWN, FIRE);
        waitForScreen(0, 2, -1);
        press(KEY5);
        waitForScreen(0, 3, 1);
    }

    static final int KEY5 = Canvas.KEY_NUM5;
}
