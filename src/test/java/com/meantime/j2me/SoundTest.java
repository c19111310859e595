/*
 * Turning sound off at the opening question must keep the title silent and label the main menu
 * item SOUND: OFF. Choosing item 3 toggles the setting, starts or stops playback, and updates the
 * label. labels is read once, so the asserts after each toggle show that the menu rewrites that
 * same array.
 */
package com.meantime.j2me;

import static com.meantime.j2me.Emu.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Resources;

public class SoundTest {
    @Test
    public void offAtTheQuestionKeepsTheTitleSilentAndTheMainMenuTogglesIt() throws Exception {
        start();
        waitForScreen(0, 7, 0);
        // DOWN then FIRE picks the second answer, which turns sound off.
        press(DOWN, FIRE);
        waitForScreen(0, 2, -1);
        assertFalse(Resources.isSoundEnabled());
        assertEquals(-1, sound());
        press(FIRE);
        waitForScreen(0, 3, 1);
        String[] labels = (String[]) get(get(canvas, "menu"), "itemLabels");
        assertEquals("SOUND: OFF", labels[2]);

        choose(3);
        assertTrue(Resources.isSoundEnabled());
        assertEquals("SOUND: ON", labels[2]);
        // After sound is turned back on, playing track 0 must be audible; toggling off again must
        // stop it and give -1.
        MIDletController.getSoundPlayer().play(0);
        assertEquals(0, sound());
        choose(3);
        assertEquals("SOUND: OFF", labels[2]);
        assertEquals(-1, sound());
    }
}
