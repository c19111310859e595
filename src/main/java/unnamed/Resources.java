package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game's resources: the text table, the images by id (/img<id>.png) and the settings the
 * screens share. The player name is kept in a record store, since it is only given once accepted
 * online.
 */
public final class Resources {
    /**
     * One entry a line of /texts.txt, upper case only because the bitmap fonts have no lower case.
     */
    public static String[] texts;
    private static final Image[] images = new Image[44];
    private static final Hashtable frames = new Hashtable();
    private static boolean soundEnabled = true;
    private static String playerName;
    // First text entry of each block of lines; a block ends where the next one starts.
    private static final int ITEMS = 31, INFO = 63, HOW_TO_PLAY = 67, CONTROLS = 70, HINTS = 74,
    RANKS = 78;
    // Lowest score of each rank, in the order of the rank names.
    private static final int[] rankScores = {
        50, 200, 500, 1000
    };

    /**
     * Reads a whole resource as UTF-8 text, or returns null when it cannot be read.
     */
    public static final String readText(String name) {
        InputStream in = Resources.class.getResourceAsStream("/" + name);
        if (in == null)
            return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read())
                out.write(b);
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static final void loadTexts() {
        String text = readText("texts.txt");
        int count = 1;
        for (int i = text.indexOf('\n'); i != -1; i = text.indexOf('\n', i + 1))
            count++;
        texts = new String[count];
        int start = 0;
        for (int i = 0; i < count; i++) {
            int end = text.indexOf('\n', start);
            if (end == -1)
                end = text.length();
            String line = text.substring(start, end);
            texts[i] = line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
            start = end + 1;
        }
    }

    /**
     * Images stay in the table until clearImages, so every screen shares one copy.
     */
    public static final Image loadImage(int id) {
        if (images[id] == null)
            images[id] = createImage(id);
        return images[id];
    }

    public static final void clearImages() {
        for (int i = 0; i < images.length; i++)
            images[i] = null;
    }

    /**
     * Scenery frames are kept apart from the image table, so the game can drop them with
     * clearCache on its own.
     */
    public static final Image loadFrame(int id) {
        Image image = (Image) frames.get(new Integer(id));
        if (image == null) {
            image = createImage(id);
            frames.put(new Integer(id), image);
        }
        return image;
    }

    public static final void clearCache() {
        frames.clear();
    }

    public static final Image getSplashImage(int i) {
        return loadImage(i);
    }

    private static Image createImage(int id) {
        try {
            return Image.createImage("/img" + id + ".png");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static final void drawRegion(Graphics g, Image image, int x, int y, int width, int height, int transform, int destX, int destY, int anchor) {
        g.drawRegion(image, x, y, width, height, transform, destX, destY, anchor);
    }

    public static final boolean isSoundEnabled() {
        return soundEnabled;
    }

    public static final void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    /**
     * "" until a name was accepted online.
     */
    public static final String getPlayerName() {
        if (playerName == null) {
            playerName = "";
            try {
                RecordStore store = RecordStore.openRecordStore("player", true);
                if (store.getNumRecords() > 0)
                    playerName = new String(store.getRecord(1), "UTF-8");
                store.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return playerName;
    }

    public static final void setPlayerName(String name) {
        playerName = name;
        try {
            RecordStore store = RecordStore.openRecordStore("player", true);
            byte[] data = name.getBytes("UTF-8");
            if (store.getNumRecords() > 0)
                store.setRecord(1, data, 0, data.length);
            else
                store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final String[] getInfoLines() {
        return lines(INFO, HOW_TO_PLAY);
    }

    public static final String[] getHowToPlayLines() {
        return lines(HOW_TO_PLAY, CONTROLS);
    }

    public static final String[] getControlsLines() {
        return lines(CONTROLS, HINTS);
    }

    public static final String[] getHintsLines() {
        return lines(HINTS, RANKS);
    }

    public static final String getItemDescription(int i) {
        return texts[ITEMS + i];
    }

    /**
     * The highest rank the score reaches, or null below the lowest one.
     */
    public static final String getRankName(int score) {
        String name = null;
        for (int i = 0; i < rankScores.length && score >= rankScores[i]; i++)
            name = texts[RANKS + i];
        return name;
    }

    private static String[] lines(int from, int to) {
        String[] block = new String[to - from];
        System.arraycopy(texts, from, block, 0, block.length);
        return block;
    }
}
