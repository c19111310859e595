/*
 * Tests the game scene's rules (scoring bands, the stage multiplier, the automatic outer hit, the
 * end at gauge 123, pause and continue, the climb to the next stage, and marker drawing) with the
 * test advancing every frame itself. All tests share one canvas, prepared once in the class setup.
 * Each test begins a new game through newGame and then sets marker or scene fields directly
 * between frames. This is safe because no loop is running to change them at the same time.
 */
package com.meantime.j2me;

import static com.meantime.j2me.Emu.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameScreen;
import unnamed.OptionsStore;
import unnamed.Pendulum;

/** The rules the game rests on, with the frames run by the test. */
public class GameRulesTest {
    @BeforeClass
    public static void withoutTheLoop() throws Exception {
        atMainMenu();
        // With the loop stopped, only frame() advances the game, so a field set by a test stays as
        // written until the next frame reads it.
        stopLoop();
    }

    /** PLAY AGAIN's way into a fresh game. */
    private static Pendulum newGame() throws Exception {
        canvas.changeScreen(1, 0, 1, true, true);
        frame();
        // Waits for screen 1 to stop being busy, so the pendulum returned is the one belonging to
        // the new game.
        waitFor(() -> !screen(1).busy);
        return pendulum();
    }

    private static Graphics screenGraphics() {
        // A 176 by 220 offscreen image supplies a Graphics to paint into without touching the
        // display.
        return Image.createImage(176, 220).getGraphics();
    }

    /**
     * Puts the marker at level y and clears falling so the FIRE press counts as a hit at that
     * level; the frame lets the canvas handle the key.
     */
    private static void hitAt(Pendulum marker, int y) throws Exception {
        marker.y = y;
        marker.falling = false;
        canvas.keyPressed(FIRE);
        frame();
    }

    @Test
    public void fireScoresTheBandTimesTheStageMultiplier() throws Exception {
        Pendulum marker = newGame();
        // Pairs of level and expected points for a new game's multiplier: 130 and 172 give 1, 140
        // and 165 give 2, 150 gives 5.
        int[][] bands = {{130, 1}, {140, 2}, {150, 5}, {165, 2}, {172, 1}};
        for (int[] band : bands) {
            int before = score();
            hitAt(marker, band[0]);
            assertEquals(before + band[1], score());
            // A scored hit starts the marker falling again, which is why hitAt clears falling
            // before every press.
            assertTrue(marker.falling);
        }
        set(scene(), "scoreMultiplier", 3);
        int before = score();
        hitAt(marker, 150);
        assertEquals(before + 15, score());
        before = score();
        // Level 120 lies above the highest band, so the press adds nothing.
        hitAt(marker, 120);
        assertEquals(before, score());
    }

    @Test
    public void aMarkerLeftAloneLandsAsAnOuterHit() throws Exception {
        Pendulum marker = newGame();
        // 174 lies past the last band, so with no key pressed one frame lands it as an outer hit:
        // 1 point, targetLevel 100, and falling again.
        marker.y = 174;
        marker.falling = false;
        frame();
        assertEquals(1, score());
        assertEquals(100, marker.targetLevel);
        assertTrue(marker.falling);
    }

    @Test
    public void theGameEndsWhenTheGaugeReaches123() throws Exception {
        Pendulum marker = newGame();
        marker.y = 100;
        marker.falling = true;
        // The gauge at 122 leaves the scene in play (state 0); only 123 moves it to state 5 and
        // stores mode 1.
        marker.targetLevel = 122;
        frame();
        assertEquals(0, scene().state);
        marker.targetLevel = 123;
        frame();
        assertEquals(5, scene().state);
        assertEquals(1, OptionsStore.getMode());
        // The 40-frame bound makes a missing switch to menu 5 fail the asserts instead of hanging
        // the test.
        for (int i = 0; i < 40 && menu() != 5; i++)
            frame();
        assertEquals(5, screen(1).state);
        assertEquals(5, menu());
    }

    @Test
    public void continueRestoresTheStateThePauseInterrupted() throws Exception {
        Pendulum marker = newGame();
        // The scene is put in state 6 before the pause, so continuing must bring back 6 and not
        // the paused state 1.
        scene().setState(6);
        frame();
        canvas.changeScreen(1, 2, -1, false, false);
        frame();
        assertEquals(1, scene().state);
        assertEquals(4, menu());
        canvas.changeScreen(1, 0, 2, false, false);
        frame();
        assertEquals(6, scene().state);
        int y = marker.y;
        frame();
        // The marker moving on the next frame shows that play actually resumed, beyond the state
        // value.
        assertTrue(marker.y != y);
    }

    @Test
    public void theTriggerClimbsToTheNextStageAndPlayGoesOn() throws Exception {
        Pendulum marker = newGame();
        GameScreen scene = scene();
        // The current landscape image is captured so the test can check that the climb replaces
        // it.
        Object scenery = get(scene, "landscapeImage");
        set(scene, "triggerPending", true);
        marker.y = 140;
        marker.falling = true;
        frame();
        assertEquals(3, scene.state);
        for (int i = 0; i < 400 && scene.state == 3; i++)
            frame();
        assertEquals(6, scene.state);
        assertEquals(1, get(scene, "stage"));
        assertEquals(2, get(scene, "scoreMultiplier"));
        assertEquals(0, GameScreen.groundOffset);
        assertNotSame(scenery, get(scene, "landscapeImage"));
        // A hit after the climb returns the scene to state 0, showing that normal play continues
        // on the new stage.
        hitAt(marker, 130);
        assertEquals(0, scene.state);
    }

    @Test
    public void theMarkerIsDrawnCentredOnItsLevel() throws Exception {
        Pendulum marker = newGame();
        frame();
        marker.paint(screenGraphics());
        Sprite sprite = (Sprite) get(marker, "sprite");
        // The sprite's top edge sits half its height above the marker level, so the sprite is
        // centred on y.
        assertEquals(marker.y - sprite.getHeight() / 2, sprite.getY());
    }

    /** releaseResources() and the end sequence release the scene; its own startGame() starts again. */
    @Test
    public void aSceneResetAfterItsEndSequenceClimbsAndDraws() throws Exception {
        newGame();
        GameScreen scene = scene();
        scene.setState(4);
        scene.startGame();
        assertEquals(0, scene.state);
        scene.setState(3);
        scene.paint(screenGraphics());
        // These paints carry no asserts; the test passes when painting after releaseResources and
        // a second startGame throws nothing.
        scene.releaseResources();
        scene.startGame();
        scene.paint(screenGraphics());
    }
}
