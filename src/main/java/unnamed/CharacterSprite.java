package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The player's character, standing on the shadow at x 86, y 175. It plays one animation at a time
 * from a strip of four frames (image 43) and shows a short reaction after each hit.
 */
public final class CharacterSprite {
    /**
     * Frame sequences by animation number: 0 idle, 1 to 4 bonus dances, 6 game over, 7 landing, 9
     * looking up, 10 walking. 5 and 8 are not used.
     */
    private static final int[][] animations = {
        {0, 0, 0, 1, 1, 1},
        {2, 2, 3, 3, 2, 2, 3, 3, 2, 2, 3, 3, 2, 2, 3, 3},
        {1, 2, 3, 2, 1, 2, 3, 2, 1, 2, 3, 2, 1, 2, 3, 2},
        {3, 3, 3, 0, 0, 0, 3, 3, 3, 0, 0, 0, 3, 3, 3, 0},
        {1, 1, 3, 3, 1, 1, 3, 3, 2, 2, 0, 0, 2, 2, 0, 0},
        null,
        {0, 1, 1, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3},
        {3, 3, 2, 2, 1, 1, 0, 0},
        null,
        {2, 2, 2, 3, 3, 3},
        {0, 0, 1, 1, 2, 2, 3, 3}
    };
    public int animState;
    private int step;
    private int reaction;
    private int reactionFrame;
    private Sprite sprite;

    public final void reset() {
        Image image = Resources.loadImage(43);
        sprite = new Sprite(image, image.getWidth() / 4, image.getHeight());
        reaction = 0;
        setAnimation(0);
    }

    public final void setAnimation(int n) {
        animState = n;
        step = 0;
    }

    /**
     * One step. Idle, looking up and walking loop; game over holds its last frame; the others go
     * back to idle once played through.
     */
    public final boolean advance() {
        if (reaction > 0)
            reaction--;
        if (step < animations[animState].length - 1) {
            step++;
            return false;
        }
        if (animState == 0 || animState == 9 || animState == 10)
            step = 0;
        else if (animState != 6)
            setAnimation(0);
        return true;
    }

    /**
     * A centre hit shows the last frame for three steps, any other hit the second.
     */
    public final void react(int hit) {
        reactionFrame = hit == 160 ? 3 : 1;
        reaction = 3;
    }

    public final void paint(Graphics g) {
        sprite.setFrame(reaction > 0 ? reactionFrame : animations[animState][step]);
        sprite.setPosition(96 - sprite.getWidth() / 2, 180 - sprite.getHeight() + GameScreen.groundOffset);
        sprite.paint(g);
    }
}
