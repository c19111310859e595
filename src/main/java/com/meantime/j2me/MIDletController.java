package com.meantime.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Resources;

/**
 * The MIDlet that starts the game: on the first start it loads the text table, creates the sound
 * player and the canvas, and asks for the sound question (MenuScreen2 state 7).
 */
public final class MIDletController extends MIDlet {
    private static MIDletController instance;
    private static SoundPlayer soundPlayer;
    public ScreenManager canvas;

    public MIDletController() {
        instance = this;
    }

    public static final MIDletController getInstance() {
        return instance;
    }

    public static final SoundPlayer getSoundPlayer() {
        return soundPlayer;
    }

    protected final void startApp() {
        if (canvas == null) {
            Resources.loadTexts();
            soundPlayer = new SoundPlayer();
            canvas = new ScreenManager();
            canvas.changeScreen(0, 7, -1, false, false);
        }
        canvas.start();
        Display.getDisplay(this).setCurrent(canvas);
    }

    /**
     * The phone is interrupted: no frames run and the sound stops until startApp, where the
     * canvas's showNotify brings the game back paused.
     */
    protected final void pauseApp() {
        if (canvas != null)
            canvas.stop();
        soundPlayer.stop();
    }

    protected final void destroyApp(boolean unconditional) {
        pauseApp();
    }

    public final void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
