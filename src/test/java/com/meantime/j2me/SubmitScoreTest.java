/*
 * Plays a game that ends at 40 after ZZ has posted 30. The player then enters A with number 1 from
 * the game-over menu and sends. On the next visit only the number is typed, and the ranking must
 * list A above ZZ, which shows the last game's score was sent.
 */
package com.meantime.j2me;

import static com.meantime.j2me.Emu.*;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.GameSession;

public class SubmitScoreTest {
    @Test
    public void theScoreOfTheLastGameIsSentAndRankedTheNextTime() throws Exception {
        atMainMenu();
        post("ZZ", "9", 30);
        play();
        gameOver(40);
        waitForScreen(1, 5, 5);
        choose(0);
        waitForScreen(0, 8, -1);
        press(LEFT_SOFT);
        waitForScreen(0, 10, -1);
        // Multitap 2 once gives A; DOWN moves to the number field, and 1 is typed before sending.
        press(Canvas.KEY_NUM2, DOWN, Canvas.KEY_NUM1, LEFT_SOFT);
        waitForScreen(0, 13, -1);
        press(LEFT_SOFT);
        waitForScreen(0, 17, -1);
        press(LEFT_SOFT);
        waitForScreen(0, 3, 1);

        choose(2);
        waitForScreen(0, 10, -1);
        // The saved name A is already filled in, so only the number has to be typed again.
        press(Canvas.KEY_NUM1, LEFT_SOFT);
        waitForScreen(0, 13, -1);
        Vector answer = GameSession.getInstance().responseData;
        // Two entries of four fields each; element 2 is the first row's name and element 6 the
        // second's, so A with 40 ranks above ZZ with 30.
        assertEquals(8, answer.size());
        assertEquals("A", answer.elementAt(2));
        assertEquals("ZZ", answer.elementAt(6));
        press(LEFT_SOFT);
        waitForScreen(0, 15, -1);
        press(RIGHT_SOFT);
        waitForScreen(0, 3, 1);
    }
}
