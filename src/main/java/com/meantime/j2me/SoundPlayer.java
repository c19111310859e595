package com.meantime.j2me;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import unnamed.Resources;

/**
 * Plays the game's sounds (/snd<id>.wav, ids 0 to 5) one at a time; 0, the title music, loops.
 */
public final class SoundPlayer {
    private Player player;
    /**
     * The sound asked for and not stopped since, or -1. Without a sound device nothing is heard
     * and the game goes on silent.
     */
    private int sound = -1;

    /**
     * Does nothing while sound is off.
     */
    public final synchronized void play(int id) {
        stop();
        if (!Resources.isSoundEnabled())
            return;
        sound = id;
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/snd" + id + ".wav"), "audio/x-wav");
            if (id == 0)
                player.setLoopCount(-1);
            player.start();
        } catch (Exception e) {
            player = null;
        }
    }

    public final synchronized void stop() {
        sound = -1;
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
