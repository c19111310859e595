/*
 * End-to-end tests of the play screens, run on the one shared MIDlet in the headless host through
 * Emu. Each test starts with atMainMenu and ends back at the main menu, so the tests can run in
 * any order. Keys are pressed a few frames apart so the frame loop picks them up. Game fields are
 * read between frames, and screens are checked as (screen, state, menu) triples.
 */
package com.meantime.j2me;

import static com.meantime.j2me.Emu.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import unnamed.GameScreen;
import unnamed.Resources;

public class GameJobsTest {
    /** The marker keeps moving: the game is not frozen. */
    private static void moving() throws Exception {
        // Reads y under the canvas lock, then waits for a frame to change it; a frozen game times
        // out after ten seconds.
        int y = between(() -> pendulum().y);
        waitFor(() -> pendulum().y != y);
    }

    /**
     * The right soft key opens menu 4 over state 2. Its third item leads to confirmation menu 3,
     * whose first item returns to the main menu.
     */
    private static void quitTheGame() throws Exception {
        press(RIGHT_SOFT);
        waitForScreen(1, 2, 4);
        choose(2);
        waitForScreen(1, 1, 3);
        choose(0);
        waitForScreen(0, 3, 1);
    }

    @Test
    public void fireScoresByBandAndAFullGaugeEndsWithTheRankAndTheResults() throws Exception {
        atMainMenu();
        play();
        assertEquals(0, score());
        moving();
        int[] target = new int[1];
        // pickTarget is polled until it gives a target, and fire is pressed inside the same locked
        // read, so no frame runs between seeing the target and pressing.
        waitFor(() -> {
            target[0] = pendulum().pickTarget();
            if (target[0] != -1)
                canvas.keyPressed(FIRE);
            return target[0] != -1;
        });
        waitFor(() -> score() > 0);
        // Expected points by target: 160 gives 5, 144 or 169 give 2, any other target 1. For
        // example, target 169 expects a score of 2.
        int band = target[0] == 160 ? 5 : target[0] == 144 || target[0] == 169 ? 2 : 1;
        assertEquals(band, score());

        // A score of 1000 reaches all four rank thresholds, so the rank text is entry 81 (RANKS 78
        // plus 3).
        gameOver(1000);
        waitFor(() -> scene().state == 5);
        waitForScreen(1, 3, 9);
        assertEquals(4, scene().state);
        assertEquals(Resources.texts[81], scene().message);
        press(LEFT_SOFT);
        waitForScreen(1, 5, 5);
        choose(2);
        waitForScreen(0, 3, 1);
    }

    @Test
    public void pauseContinuesWhereTheGameWasTogglesSoundAndQuitsWithConfirmation() throws Exception {
        atMainMenu();
        play();
        // Three rounds check that every resume keeps the game running, not only the first.
        for (int i = 0; i < 3; i++) {
            press(RIGHT_SOFT);
            waitForScreen(1, 2, 4);
            assertEquals(1, scene().state);
            assertTrue((Boolean) get(get(canvas, "menu"), "showHighlight"));
            choose(0);
            waitForScreen(1, 0, 6);
            assertEquals(0, scene().state);
            moving();
        }
        press(RIGHT_SOFT);
        waitForScreen(1, 2, 4);
        // Choosing item 1 twice must give back the starting sound setting.
        boolean sound = Resources.isSoundEnabled();
        choose(1);
        assertEquals(!sound, Resources.isSoundEnabled());
        choose(1);
        assertEquals(sound, Resources.isSoundEnabled());
        choose(2);
        waitForScreen(1, 1, 3);
        choose(1);
        waitForScreen(1, 2, 4);
        choose(0);
        waitForScreen(1, 0, 6);
        quitTheGame();
    }

    @Test
    public void resultsPlayAgainStartsAFreshGameAndMenuReturns() throws Exception {
        atMainMenu();
        play();
        GameScreen first = scene();
        // 20 is below the lowest rank threshold of 50.
        gameOver(20);
        waitForScreen(1, 5, 5);
        choose(1);
        waitFor(() -> scene() != first && !screen(1).busy && scene().state == 0 && menu() == 6);
        assertNotSame(first, scene());
        assertEquals(0, score());
        assertEquals(0, get(scene(), "stage"));
        moving();
        press(RIGHT_SOFT);
        waitForScreen(1, 2, 4);
        choose(0);
        waitForScreen(1, 0, 6);
        moving();
        gameOver(0);
        waitForScreen(1, 5, 5);
        choose(2);
        waitForScreen(0, 3, 1);
    }

    @Test
    public void anInterruptedGameComesBackPaused() throws Exception {
        atMainMenu();
        play();
        // the host's path when the phone is interrupted: no frame runs until it starts again
        MIDletAccess host = MIDletBridge.getMIDletAccess(MIDletController.getInstance());
        host.pauseApp();
        // Read without the lock, since no frame runs while paused.
        int y = pendulum().y, score = score();
        Thread.sleep(500);
        assertEquals(y, pendulum().y);
        assertEquals(score, score());
        host.startApp();
        // On startApp, showNotify brings the game back in state 1 under pause menu 4.
        waitFor(() -> scene().state == 1 && menu() == 4);
        choose(0);
        waitForScreen(1, 0, 6);
        moving();
        quitTheGame();
    }
}
