/*
 * Runs the opening sequence: the sound question, the splash screen 1, the title screen 2 with
 * track 0 playing, and then the main menu 3. The menu cursor wraps both ways, from 0 up to 4 and
 * from 4 down to 0.
 */
package com.meantime.j2me;

import static com.meantime.j2me.Emu.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void soundQuestionSplashTitleWithMusicThenTheMainMenuWhoseCursorWraps() throws Exception {
        start();
        waitForScreen(0, 7, 0);
        press(FIRE);
        waitForScreen(0, 1, -1);
        waitForScreen(0, 2, -1);
        assertEquals(0, sound());
        press(FIRE);
        waitForScreen(0, 3, 1);
        assertEquals(0, selected());
        press(UP);
        assertEquals(4, selected());
        press(DOWN);
        assertEquals(0, selected());
    }
}
