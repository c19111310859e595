package com.meantime.j2me;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.BaseScreen;
import unnamed.MainScreen;
import unnamed.MenuScreen;
import unnamed.MenuScreen2;

/**
 * The full-screen canvas. It holds screen 0 (MenuScreen2), screen 1 (MainScreen) and the menu
 * shown over them, and runs the frame loop: carry out a pending change, update the screen, update
 * the shown menu, repaint.
 */
public final class ScreenManager extends Canvas implements Runnable {
    private final BaseScreen[] screens;
    private final MenuScreen menu;
    private int current;
    private boolean menuShown;
    private boolean loading;
    /**
     * The change asked for: screen, state, code, leave, loading and whether it is kept in the
     * history. The loop carries it out before the next update, so a screen asking for a change
     * still runs to the end of its update in the old state.
     */
    private int[] pending;
    /**
     * Screens Back returns to, as (screen, state, code). A screen first reached by the short form
     * of changeScreen is not kept; kept tells whether the one shown is on top.
     */
    private final Vector history = new Vector();
    private boolean kept;
    private int keys;
    private int frameKeys;
    /**
     * The one thread that runs frames, or null while stopped.
     */
    private Thread loop;

    public ScreenManager() {
        setFullScreenMode(true);
        screens = new BaseScreen[] {
            new MenuScreen2(), new MainScreen()
        };
        menu = new MenuScreen();
    }

    public final synchronized void changeScreen(int screen, int state, int code, boolean leave, boolean loading) {
        pending = new int[] {
            screen, state, code, leave ? 1 : 0, loading ? 1 : 0, 1
        };
    }

    public final synchronized void changeScreen(int screen, int state, int code) {
        pending = new int[] {
            screen, state, code, 1, 0, 0
        };
    }

    /**
     * Returns to the last kept screen before the one shown.
     */
    public final synchronized void goBack() {
        if (kept && history.size() > 1)
            history.removeElementAt(history.size() - 1);
        int[] to = (int[]) history.lastElement();
        changeScreen(to[0], to[1], to[2], true, false);
    }

    /**
     * Over the game, the menus with a list get the highlight box.
     */
    public final synchronized void showMenu(int n) {
        if (current == 1 && (n == 3 || n == 4 || n == 5))
            menu.setMenuStateFlagged(n, true);
        else
            menu.setMenuState(n);
        menuShown = true;
    }

    /**
     * The keys pressed before this frame as bits: up 0x2, left 0x4, right 0x20, down 0x40, fire
     * 0x100, right soft key 0x1000, left soft key 0x4000 and digit d 1 << (15 + d).
     */
    public final synchronized int getKeyStates(boolean clear) {
        int k = frameKeys;
        if (clear)
            frameKeys = 0;
        return k;
    }

    /**
     * Digits set only their digit bit, since a phone maps some of them to game actions too.
     */
    protected final synchronized void keyPressed(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
            keys |= 1 << (15 + keyCode - KEY_NUM0);
        else if (keyCode == -6)
            keys |= 0x4000;
        else if (keyCode == -7)
            keys |= 0x1000;
        else
            keys |= 1 << getGameAction(keyCode);
    }

    /**
     * The game comes back paused and the title music starts again.
     */
    protected final synchronized void showNotify() {
        screens[current].advance();
    }

    protected final synchronized void paint(Graphics g) {
        BaseScreen screen = screens[current];
        if (screen.busy && loading) {
            screen.paintLoading(g);
        } else {
            screen.paint(g);
            if (menuShown)
                menu.paint(g);
        }
    }

    public final synchronized void start() {
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    public final synchronized void stop() {
        loop = null;
    }

    public final void run() {
        while (true) {
            long start = System.currentTimeMillis();
            synchronized (this) {
                // a stopped loop ends here, even when a new one started before it woke up
                if (loop != Thread.currentThread())
                    return;
                frame();
            }
            repaint();
            serviceRepaints();
            long rest = 80 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    private synchronized void frame() {
        frameKeys = keys;
        keys = 0;
        if (pending != null) {
            int[] p = pending;
            pending = null;
            menuShown = false;
            if (p[3] != 0)
                screens[current].leave(p[1]);
            current = p[0];
            loading = p[4] != 0;
            remember(p);
            screens[current].handleInput(p[1], p[2]);
        }
        screens[current].update();
        if (menuShown)
            menu.update();
    }

    /**
     * Coming back to a screen already in the history, by either form, drops what was opened
     * after it; only the long form adds a new one.
     */
    private void remember(int[] p) {
        kept = p[5] != 0;
        for (int i = 0; i < history.size(); i++) {
            int[] h = (int[]) history.elementAt(i);
            if (h[0] == p[0] && h[1] == p[1]) {
                history.setSize(i);
                kept = true;
                break;
            }
        }
        if (kept)
            history.addElement(new int[] {
                p[0], p[1], p[2]
            });
    }
}
