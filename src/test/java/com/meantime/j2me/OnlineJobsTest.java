/*
 * Covers a first online visit and the next one. Six players are posted with scores 100 to 600. The
 * intro leads to entry screen 10, where three option boxes open and close, and an empty send gives
 * -7. A typed name and number are then sent and ranked. On the next visit the intro is skipped and
 * the saved name is already filled in.
 */
package com.meantime.j2me;

import static com.meantime.j2me.Emu.*;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.MenuScreen2;

public class OnlineJobsTest {
    @Test
    public void firstTimeIntroEntryOptionBoxesThenTheRankingsAndTheSavedNameNextTime() throws Exception {
        atMainMenu();
        for (int i = 1; i <= 6; i++)
            post("P" + i, "" + i, 100 * i);
        choose(2);
        waitForScreen(0, 8, -1);
        press(LEFT_SOFT);
        waitForScreen(0, 10, -1);
        // Each row gives how many DOWN presses reach the option, the screen it opens, and the soft
        // key that closes it again.
        int[][] boxes = {{2, 9, LEFT_SOFT}, {3, 16, LEFT_SOFT}, {4, 11, RIGHT_SOFT}};
        for (int[] box : boxes) {
            for (int i = 0; i < box[0]; i++)
                press(DOWN);
            press(LEFT_SOFT);
            waitForScreen(0, box[1], -1);
            press(box[2]);
            waitForScreen(0, 10, -1);
        }
        press(LEFT_SOFT);
        waitForScreen(0, 14, -1);
        assertEquals(-7, get(MenuScreen2.class, "selectedCode"));
        press(RIGHT_SOFT);
        waitForScreen(0, 10, -1);

        // Multitap 2, 2 gives B and 3 gives D; LEFT removes the D, and 4 adds G, leaving BG.
        press(Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM3, LEFT, Canvas.KEY_NUM4);
        assertEquals("BG", MenuScreen2.getNameText());
        // The same editing on the number field: 1 and 2, then LEFT removes the 2, then 3, leaving
        // 13.
        press(DOWN, Canvas.KEY_NUM1, Canvas.KEY_NUM2, LEFT, Canvas.KEY_NUM3);
        assertEquals("13", MenuScreen2.getNumberText());
        press(LEFT_SOFT);
        waitForScreen(0, 13, -1);
        press(LEFT_SOFT);
        waitForScreen(0, 15, -1);
        int[] ranks = (int[]) get(MenuScreen2.class, "ranks");
        byte[] types = (byte[]) get(MenuScreen2.class, "rankTypes");
        String[][] names = (String[][]) get(MenuScreen2.class, "rankText");
        // BG has no score, so it ranks seventh behind the six posted players; the list shows the
        // top five plus its own row, marked type 1, with its number padded to seven digits.
        assertEquals(6, ranks.length);
        assertEquals(5, ranks[4]);
        assertEquals(7, ranks[5]);
        assertEquals(1, types[5]);
        assertEquals("BG", names[0][5]);
        assertEquals("0000013", names[1][5]);
        press(RIGHT_SOFT);
        waitForScreen(0, 3, 1);

        choose(2);
        waitForScreen(0, 10, -1);
        assertEquals("BG", MenuScreen2.getNameText());
        // The second visit opens on screen 10 directly, with inputMode 1 and the saved name.
        assertEquals(1, get(screen(0), "inputMode"));
        press(RIGHT_SOFT);
        waitForScreen(0, 3, 1);
    }
}
