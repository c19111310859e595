/*
 * Walks the three ways a send can fail and checks that each one shows message screen 14 with its
 * own code in selectedCode: -5 when the name is refused, -6 with the server's text, and -1 with no
 * connection. sendAndGoBack sends with LEFT_SOFT, checks the code, and returns to entry screen 10.
 */
package com.meantime.j2me;

import static com.meantime.j2me.Emu.*;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.GameSession;
import unnamed.MenuScreen2;

public class OnlineErrorsTest {
    private static void sendAndGoBack(int code) throws Exception {
        press(LEFT_SOFT);
        waitForScreen(0, 14, -1);
        assertEquals(code, get(MenuScreen2.class, "selectedCode"));
        press(RIGHT_SOFT);
        waitForScreen(0, 10, -1);
    }

    @Test
    public void refusalServerMessageAndNoConnectionEachShowTheMessageScreen() throws Exception {
        atMainMenu();
        // Name B is taken by number 999 beforehand, so the entry typed below clashes with it.
        post("B", "999", 10);
        choose(2);
        waitForScreen(0, 8, -1);
        press(LEFT_SOFT);
        waitForScreen(0, 10, -1);

        press(DOWN, DOWN, DOWN, DOWN, LEFT_SOFT);
        waitForScreen(0, 11, -1);
        // Multitap 2, 2 types B; DOWN moves to the number field, where 1 is typed.
        press(Canvas.KEY_NUM2, Canvas.KEY_NUM2, DOWN, Canvas.KEY_NUM1);
        sendAndGoBack(-5);

        press(Canvas.KEY_NUM2, Canvas.KEY_NUM2, DOWN, Canvas.KEY_NUM1);
        sendAndGoBack(-6);
        // The server's message is kept as the first element of responseData.
        assertEquals("THIS NAME BELONGS TO ANOTHER NUMBER.", GameSession.getInstance().responseData.elementAt(0));

        // With the server stopped, the next send can reach nothing and must give -1.
        stopServer();
        press(Canvas.KEY_NUM2, DOWN, Canvas.KEY_NUM1);
        sendAndGoBack(-1);
        press(RIGHT_SOFT);
        waitForScreen(0, 3, 1);
    }
}
