package com.meantime.j2me;

import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

import unnamed.BaseScreen;
import unnamed.GameScreen;
import unnamed.Pendulum;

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
        startServer();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
        File jad = File.createTempFile("pendulum", ".jad");
        jad.deleteOnExit();
        String text = new String(Files.readAllBytes(Paths.get("src/main/resources/pendulum.jad")), "UTF-8");
        Files.write(jad.toPath(), text.replace("localhost:8765", "localhost:" + port).getBytes("UTF-8"));
        Headless.main(new String[] {"--propertiesjad", jad.getPath(), "--appclassloader", "system", MIDletController.class.getName()});
        waitFor(() -> MIDletController.getInstance() != null && MIDletController.getInstance().canvas != null);
        canvas = MIDletController.getInstance().canvas;
        return canvas;
    }

    static void startServer() throws Exception {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        server = new ProcessBuilder(java, "stubs/ScoreServer.java", String.valueOf(port)).inheritIO().start();
        waitFor(() -> {
            try (Socket s = new Socket("localhost", port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        }, 30000);
    }

    static void stopServer() throws Exception {
        server.destroy();
        server.waitFor();
    }

    /** Sends one entry to the stand-in the way the game does, to fill the rankings. */
    static void post(String name, String number, int score) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/").openConnection();
        c.setDoOutput(true);
        try (DataOutputStream out = new DataOutputStream(c.getOutputStream())) {
            out.writeUTF(name);
            out.writeUTF(number);
            out.writeBoolean(false);
            out.writeByte(1);
            out.writeInt(score);
        }
        c.getInputStream().readAllBytes();
    }

    /** Presses the keys a few frames apart, the way a player does. */
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            canvas.keyPressed(key);
            Thread.sleep(250);
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 10000);
    }

    static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!between(condition)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Reads the game between two frames, never halfway through one. */
    static <T> T between(Callable<T> read) throws Exception {
        if (canvas == null)
            return read.call();
        synchronized (canvas) {
            return read.call();
        }
    }

    /** Stops the frame loop, so that a test runs the frames itself with frame(). */
    static void stopLoop() throws Exception {
        canvas.stop();
        Thread.sleep(300);
    }

    static void frame() throws Exception {
        Method frame = ScreenManager.class.getDeclaredMethod("frame");
        frame.setAccessible(true);
        frame.invoke(canvas);
    }

    /** Reads a field that the game keeps private, such as a screen's state. */
    static Object get(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner instanceof Class ? null : owner, value);
    }

    static BaseScreen screen(int i) throws Exception {
        return ((BaseScreen[]) get(canvas, "screens"))[i];
    }

    static int current() throws Exception {
        return (Integer) get(canvas, "current");
    }

    static int state() throws Exception {
        return screen(current()).state;
    }

    /** The menu shown over the screen, or -1. */
    static int menu() throws Exception {
        return (Boolean) get(canvas, "menuShown") ? (Integer) get(get(canvas, "menu"), "menuState") : -1;
    }

    static void waitForScreen(int screen, int state, int menu) throws Exception {
        waitFor(() -> current() == screen && state() == state && menu() == menu);
    }

    static int selected() throws Exception {
        Object menu = get(canvas, "menu");
        return ((int[]) get(menu, "selectedIndex"))[(Integer) get(menu, "menuState")];
    }

    /** Moves the menu cursor to the item and selects it. */
    static void choose(int item) throws Exception {
        while (selected() != item)
            press(DOWN);
        press(FIRE);
    }

    static int sound() throws Exception {
        return (Integer) get(MIDletController.getSoundPlayer(), "sound");
    }

    /** From the sound question to the main menu, with the sound on or off. */
    static void toMainMenu(boolean sound) throws Exception {
        start();
        waitForScreen(0, 7, 0);
        press(sound ? FIRE : DOWN, FIRE);
        waitForScreen(0, 2, -1);
        press(Canvas.KEY_NUM5);
        waitForScreen(0, 3, 1);
    }

    /** Starts the MIDlet on the first call; every test begins and ends at the main menu. */
    static void atMainMenu() throws Exception {
        if (canvas == null)
            toMainMenu(true);
        waitForScreen(0, 3, 1);
    }

    static GameScreen scene() throws Exception {
        return (GameScreen) get(screen(1), "scene");
    }

    static Pendulum pendulum() throws Exception {
        return (Pendulum) get(scene(), "player");
    }

    static int score() throws Exception {
        return (Integer) get(scene(), "score");
    }

    /** PLAY from the main menu, up to the running game. */
    static void play() throws Exception {
        choose(0);
        waitFor(() -> current() == 1 && !screen(1).busy && scene() != null && scene().state == 0 && menu() == 6);
    }

    /** Ends the game by filling the gauge, with the given score. */
    static void gameOver(int score) throws Exception {
        synchronized (canvas) {
            set(scene(), "score", score);
            pendulum().targetLevel = 123;
        }
    }
}
