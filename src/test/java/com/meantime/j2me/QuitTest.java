/*
 * Checks that the quit question guards exit and that answering yes ends the game's MIDlet and
 * clears the canvas loop.
 */
package com.meantime.j2me;

import static com.meantime.j2me.Emu.*;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {
    @Test
    public void exitAsksFirstAndYesEndsTheMidlet() throws Exception {
        atMainMenu();
        MIDletController game = MIDletController.getInstance();
        press(RIGHT_SOFT);
        waitForScreen(0, 5, 2);
        choose(0);
        // The switch away from the game's MIDlet is waited for rather than asserted straight after
        // the press.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
        assertNull(get(canvas, "loop"));
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }
}
