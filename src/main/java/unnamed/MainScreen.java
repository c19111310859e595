/*
 * Hosts a GameScreen and routes state changes to it. handleInput records the state and swaps font
 * 0 out for font 1; for state 0 with key code 1 it builds a fresh scene, whose startGame then runs
 * on the thread launched by start. busy stays set while that thread works, so update and paint
 * skip the scene, and run clears busy and running when startGame returns. leave releases the scene
 * and both fonts.
 */
package unnamed;

import com.meantime.j2me.MIDletController;

import javax.microedition.lcdui.Graphics;

public final class MainScreen extends BaseScreen {
    private GameScreen scene;

    public final void handleInput(int state, int keyCode) {
        // block updating and painting until the scene is ready
        busy = true;

        this.state = state;

        BaseScreen.load(1);
        BaseScreen.unload(0);
        switch (this.state) {
            case 0:
                if (keyCode == 1) {
                    rebuildScene();
                } else if (keyCode == 2) {
                    // Reuses the current scene, so one must have been built earlier.
                    scene.restorePreviousState();
                }

                MIDletController.getInstance().canvas.showMenu(6);

                break;
            case 1:
                MIDletController.getInstance().canvas.showMenu(3);
                break;
            case 2:
                if (scene != null)
                    scene.pause();
                break;
            case 5:
                MIDletController.getInstance().canvas.showMenu(5);
                break;
            case 3:
                MIDletController.getSoundPlayer().play(3);
                MIDletController.getInstance().canvas.showMenu(9);

                scene.setState(4);
                break;
        }
        // After a scene load has started, running is true and busy stays set until run finishes.
        if (!running)
            busy = false; // otherwise the loading thread clears it
    }

    public final void run() {
        //load the scene
        scene.startGame();
        busy = false;
        running = false;
    }

    public final void leave(int state) {
        if (scene != null) {
            scene.releaseResources();
            scene = null;
        }

        BaseScreen.unload(1);
        BaseScreen.unload(0);
    }

    public final void update() {
        if (busy) return;
        // There is no null check here, so a scene must exist whenever busy is clear.
        scene.update();

    }

    public final void paint(Graphics g) {
        if (busy) return;

        if (scene != null) {
            scene.paint(g);
        }
    }

    private void createScene() {
        scene = new GameScreen();
        start();
    }

    private void rebuildScene() {
        if (scene != null) {
            scene.releaseResources();
            scene = null;
        }
        createScene();
    }

    public final void advance() {
        if (scene != null && state == 0) {
            if (scene.state != -1)
                scene.requestPause();
        }
    }

}
