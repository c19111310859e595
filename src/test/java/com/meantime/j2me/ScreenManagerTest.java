/*
 * Tests the canvas's own rules, with the test advancing the frames. Pressed keys become bits that
 * last one frame, and several keys pressed in the same frame are combined. A screen change asked
 * for during an update waits for the next frame. goBack skips screens that were not kept and pages
 * already left.
 */
package com.meantime.j2me;

import static com.meantime.j2me.Emu.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.MenuScreen2;

/** The canvas's rules, with the frames run by the test. */
public class ScreenManagerTest {
    @BeforeClass
    public static void mainMenuWithoutTheLoop() throws Exception {
        atMainMenu();
        stopLoop();
    }

    private static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++)
            frame();
    }

    @Test
    public void keysBecomeBitsForOneFrameAndDigitsSetOnlyTheirOwn() throws Exception {
        canvas.changeScreen(0, 6, -1, true, false);
        frames(1);
        // Digits map to bits 15 to 24, so KEY_NUM2 gives 1 << (15 + 2) = 1 << 17; directions, FIRE
        // and the soft keys use lower bits.
        int[][] keys = {
            {Canvas.KEY_NUM2, 1 << 17}, {Canvas.KEY_NUM0, 1 << 15}, {Canvas.KEY_NUM9, 1 << 24},
            {UP, 0x2}, {LEFT, 0x4}, {-4, 0x20}, {DOWN, 0x40}, {FIRE, 0x100}, {RIGHT_SOFT, 0x1000}, {LEFT_SOFT, 0x4000}
        };
        for (int[] key : keys) {
            canvas.keyPressed(key[0]);
            frames(1);
            assertEquals(key[1], canvas.getKeyStates(false));
        }
        canvas.keyPressed(Canvas.KEY_NUM8);
        canvas.keyPressed(UP);
        frames(1);
        // KEY_NUM8 and UP in the same frame combine as 1 << 23 | 0x2, and one more frame clears
        // them to 0.
        assertEquals(1 << 23 | 0x2, canvas.getKeyStates(false));
        frames(1);
        assertEquals(0, canvas.getKeyStates(false));
        assertEquals(3, state());
    }

    @Test
    public void aChangeAskedForInAnUpdateIsCarriedOutBeforeTheNextUpdate() throws Exception {
        canvas.changeScreen(0, 3, -1, true, false);
        frames(1);
        ((int[]) get(get(canvas, "menu"), "selectedIndex"))[1] = 4;
        canvas.keyPressed(FIRE);
        frames(1);
        assertEquals(3, state());
        assertNotNull(get(canvas, "pending"));
        frames(1);
        assertEquals(4, state());
        assertEquals(7, menu());
    }

    @Test
    public void backSkipsWhatWasNotKeptAndWhatWasLeft() throws Exception {
        canvas.changeScreen(0, 3, -1, true, false);
        canvas.changeScreen(0, 4, -1, true, false);
        frames(1);
        // Help pages opened and then left with goBack do not stay in the history: after four of
        // them, going back from 4 still lands on 3.
        for (int page = 18; page <= 21; page++) {
            canvas.changeScreen(0, page, -1, true, false);
            frames(1);
            canvas.goBack();
            frames(1);
            assertEquals(4, state());
        }
        canvas.goBack();
        frames(1);
        assertEquals(3, state());

        canvas.changeScreen(0, 10, 17, true, false);
        frames(1);
        // Screens 11, 12 and 14 are opened with the three-argument form, so goBack from 14 passes
        // over them to 10 and restores code 17 in place of -5.
        canvas.changeScreen(0, 11, 17);
        frames(1);
        canvas.changeScreen(0, 12, 17);
        frames(1);
        canvas.changeScreen(0, 14, -5);
        frames(1);
        canvas.goBack();
        frames(1);
        assertEquals(10, state());
        assertEquals(17, get(MenuScreen2.class, "selectedCode"));
        canvas.changeScreen(0, 3, -1);
        frames(1);
        canvas.changeScreen(0, 4, -1, true, false);
        frames(1);
        canvas.goBack();
        frames(1);
        assertEquals(3, state());
    }
}
