/*
 * Drives the info screen, the help topics and the quit question with key presses on the running
 * canvas, starting each test at the main menu. It checks which screen each step reaches and how
 * the help page scrolls.
 */
package com.meantime.j2me;

import static com.meantime.j2me.Emu.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import unnamed.BaseScreen;

public class MenuJobsTest {
    @Test
    public void infoShowsItsLinesAndItsSoftKeyReturns() throws Exception {
        atMainMenu();
        choose(1);
        waitForScreen(0, 6, 8);
        // The info screen is expected to hold four lines.
        assertEquals(4, ((String[]) get(screen(0), "lines")).length);
        press(LEFT_SOFT);
        waitForScreen(0, 3, 1);
    }

    @Test
    public void helpPagesScrollAndBackReturnsToTheTopicsThenTheMainMenu() throws Exception {
        atMainMenu();
        choose(4);
        waitForScreen(0, 4, 7);
        BaseScreen help = screen(0);
        // Each row gives a topic index, its screen state and its menu. One DOWN must scroll to
        // index 1 and move the thumb away from 65, and one UP must scroll back to 0.
        int[][] pages = {{0, 18, 11}, {1, 19, 12}, {3, 21, 14}};
        for (int[] page : pages) {
            choose(page[0]);
            waitForScreen(0, page[1], page[2]);
            press(DOWN);
            assertEquals(1, get(help, "scrollIndex"));
            assertNotEquals(65, get(help, "thumbY"));
            press(UP);
            assertEquals(0, get(help, "scrollIndex"));
            press(RIGHT_SOFT);
            waitForScreen(0, 4, 7);
        }
        // Topic 2 is checked separately: three DOWN presses end at scrollIndex 4.
        choose(2);
        waitForScreen(0, 20, 13);
        press(DOWN, DOWN, DOWN);
        assertEquals(4, get(help, "scrollIndex"));
        press(RIGHT_SOFT);
        waitForScreen(0, 4, 7);
        // A second RIGHT_SOFT leaves the topic list for the main menu.
        press(RIGHT_SOFT);
        waitForScreen(0, 3, 1);
    }

    @Test
    public void noAtTheQuitQuestionReturnsToTheMainMenu() throws Exception {
        atMainMenu();
        // RIGHT_SOFT at the main menu opens the quit question, where item 1 is no.
        press(RIGHT_SOFT);
        waitForScreen(0, 5, 2);
        choose(1);
        waitForScreen(0, 3, 1);
    }
}
