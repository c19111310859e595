/*
 * Stops the sound player as an interruption would, then calls showNotify on the title screen and
 * expects track 0 to be playing again.
 */
package com.meantime.j2me;

import static com.meantime.j2me.Emu.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResumeTest {
    @Test
    public void theTitleMusicStartsAgainWhenTheApplicationIsShownAgain() throws Exception {
        start();
        waitForScreen(0, 7, 0);
        press(FIRE);
        waitForScreen(0, 2, -1);
        // an interruption silences the phone
        MIDletController.getSoundPlayer().stop();
        canvas.showNotify();
        assertEquals(0, sound());
    }
}
