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
     * Does nothing while sound is off. Without a sound device the game goes on silent.
     */
    public final synchronized void play(int id) {
        stop();
        if (!Resources.isSoundEnabled())
            return;
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/snd" + id + ".wav"), "audio/x-wav");
            if (id == 0)
                player.setLoopCount(-1);
            player.start();
        } catch (Exception e) {
            stop();
        }
    }

    public final synchronized void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
