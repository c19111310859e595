package com.meantime.j2me;

import static com.meantime.j2me.Emu.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void reachesTheMainMenuByItsKeysAndItsCursorWraps() throws Exception {
        toMainMenu(true);
        Object menu = get(canvas, "menu");
        int[] selected = (int[]) get(menu, "selectedIndex");
        press(UP);
        assertEquals(4, selected[1]);
        press(DOWN);
        assertEquals(0, selected[1]);
    }
}
