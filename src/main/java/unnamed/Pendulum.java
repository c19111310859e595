/*
 * Moves a sprite up and down at a fixed x and reports which hit level the current position falls
 * on. While falling is set, step lowers y toward a target level; after that it pushes y back
 * toward 175. Once y is back past 125, pickTarget names the hit level, and onHit shifts the target
 * by an amount set by that level, shows a colored ring and starts the next fall. setState picks
 * the frame, damping, speed and target change for each state code, and both setState and onHit
 * clamp the target to 59 to 123. init must run first because it creates the sprite.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Pendulum {
    private boolean wobbleUp = true,
    arrowDown = true,
    showRing = true,
    active;

    // true while the pendulum moves towards its target level
    public boolean falling;

    // how fast the pendulum moves down/up
    private int speed, defaultSpeed;

    // divides the remaining distance to the target level
    private int damping;
    /**
     * State code set through setState; it chooses the settings there and changes behavior in step,
     * pickTarget, onHit and paint.
     */
    private int state;

    // counts consecutive hits on the same level
    private int bounceCount;

    // current position and the level the pendulum moves to
    public int y,
    targetLevel;
    /**
     * Fixed at 70 by init; only y changes.
     */
    private int x;

    // hit indicator
    private int ringY, ringOffset, ringPulse, wiggle, frameIndex;
    private int ringColor;
    private Random random;
    private Sprite sprite;
    private Image arrowImage;

    /**
     * Starts at y 175, aiming at level 91 with speed 1 in state 6.
     */
    public final void reset() {
        init(1, 91, 6);
    }

    public final void init(int initSpeed, int initLevel, int initState) {
        // position
        x = 70;
        y = 175;
        active = true;

        falling = true;
        bounceCount = 0;

        speed = initSpeed;
        defaultSpeed = initSpeed;
        targetLevel = initLevel;

        ringY = -1;
        ringPulse = 0;
        frameIndex = 0;
        wiggle = 0;
        // A new generator, seeded from the clock, on every init.
        random = new Random(System.currentTimeMillis());
        arrowImage = Resources.loadImage(24);

        Image image = Resources.loadImage(22);
        // The image is a strip of 8 equal frames. The reference pixel sits on the left edge at
        // half height, so y is the sprite's vertical middle.
        sprite = new Sprite(image, image.getWidth() / 8, image.getHeight());
        sprite.defineReferencePixel(0, image.getHeight() / 2);
        setState(initState);
    }


    /**
     * Code 7 changes nothing. Codes 0 and 1 shift the target by +10 and -10, code 5 asks for 43,
     * which the clamp raises to 59, and codes 8 and 9 restart the fall. An unlisted code still
     * records the state and clamps.
     */
    public final void setState(int newState) {
        if (newState == 7)
            return;
        this.state = newState;
        switch (this.state) {
            case 0:
                sprite.setFrame(0);
                damping = 2;
                speed = defaultSpeed;
                targetLevel += 10;
                showRing = true;
                break;
            case 1:
                sprite.setFrame(1);
                damping = 5;
                speed = 1;
                targetLevel -= 10;
                showRing = true;
                break;
            case 2:
                sprite.setFrame(2);
                damping = 5;
                speed = defaultSpeed;
                showRing = true;
                break;
            case 3:
                sprite.setFrame(7);
                damping = 3;
                speed = defaultSpeed;
                showRing = true;
                break;
            case 4:
                sprite.setFrame(4);
                damping = 2;
                speed = defaultSpeed;
                showRing = true;
                break;
            case 5:
                sprite.setFrame(6);
                damping = 3;
                speed = 1;
                targetLevel = 43;
                showRing = true;
                break;
            case 6:
                sprite.setFrame(6);
                damping = 3;
                speed = defaultSpeed;
                showRing = true;
                break;
            case 8:
                sprite.setFrame(6);
                damping = 3;
                speed = defaultSpeed;
                showRing = false;
                falling = true;
                break;
            case 9:
                sprite.setFrame(6);
                damping = 2;
                speed = 6;
                showRing = false;
                falling = true;
                break;
        }

        if (targetLevel < 59) targetLevel = 59;
        else if (targetLevel > 123)
            targetLevel = 123;
        // Keeps y no smaller than the target level, so the next fall never starts past it.
        if (y < targetLevel) y = targetLevel;
    }

    /**
     * Returns -1 while falling or while y is under 125. Otherwise state 3 always gives 160, states
     * 5 and 9 give -1, and other states give the first of 134, 144, 160 and 169 that y is below,
     * or 175 if none. For y 140 that is 144; for y 170 it is 175.
     */
    public final int pickTarget() {
        int rv;

        if (!falling && y >= 125) {
            rv = 175;
            if (state == 3)
                rv = 160;
            // arrow isnt actual notes, so it'll just pass them by
            else if (state == 5) {
                rv = -1;
            } else if (state == 9) {
                rv = -1;
            } else if (y < 134)
                rv = 134;
            else if (y < 144)
                rv = 144;
            else if (y < 160)
                rv = 160;
            else if (y < 169)
                rv = 169;
        } else {
            rv = -1;
        }
        return rv;
    }

    /**
     * Hits at 134 or 175 raise the target by 9 and hits at 144 or 169 raise it by 6. A hit at 160
     * keeps the target, except that the third and later consecutive 160 hits lower it by 6.
     * Example: target 91 hit at 175 becomes 100. Any other value reapplies the previous offset and
     * color but still restarts the fall and the ring.
     */
    public final void onHit(int target) {
        switch (target) {
            case 134:
            case 175:
                bounceCount = 0;
                ringOffset = 9;
                ringColor = 0xff0000; // red
                break;
            case 144:
            case 169:
                bounceCount = 0;
                ringOffset = 6;
                ringColor = 0xffff00; // yellow
                break;
            case 160:
                bounceCount++;
                if (bounceCount >= 3) {
                    ringOffset = -6;
                } else {
                    ringOffset = 0;
                }
                ringColor = 0x1cddff; // light blue
                break;
        }
        // The ring starts at the sprite's top edge.
        ringY = y - sprite.getHeight() / 2;
        ringPulse = 0;
        falling = true;
        targetLevel += ringOffset;
        if (targetLevel < 59) targetLevel = 59;
        else if (targetLevel > 123)
            targetLevel = 123;
        if (y < targetLevel) y = targetLevel;
        if (state == 6 || state == 4
                || state == 2 || state == 3) {
            wiggle = Math.abs(random.nextInt()) % 2; // wiggle half the time
        } else {
            wiggle = 0;
        }
        frameIndex = 0;
    }

    /**
     * Each falling step moves y toward the level by speed plus the remaining distance divided by
     * damping. With speed 1, damping 3, y 175 and level 91, y goes 146, 127, 114, 106, 100, 96,
     * 94, 92, 91, and the fall ends there. The return uses the same terms with the sign flipped,
     * so it speeds up as y leaves the level, until y is capped at 175.
     */
    public final void step() {
        if (!active) {
            return;
        }

        // calculate the target position
        int level = targetLevel;

        // States 8 and 9 aim at 59 whatever targetLevel holds.
        if (state == 8 || state == 9) {
            level = 59;
        }

        // In state 5 the pull toward the level acts on every step. The clamp applies only when y
        // first passes the target while falling; on every other step y also moves by 2 in
        // alternating directions.
        if (state == 5) {
            y = y - speed - (y - level) / damping;
            arrowDown = !arrowDown;
            // once the arrow passes its target level while falling, stop it there
            if (y < targetLevel && falling) {
                y = targetLevel;
                falling = false;
            } else {
                // make the arrow move up and down gently
                if (wobbleUp) {
                    y -= 2;
                    wobbleUp = false;
                } else {
                    y += 2;
                    wobbleUp = true;
                }
            }
        } else if (falling) {
            y = y - speed - (y - level) / damping;
            if (y <= level) {
                y = level;
                falling = false;
            }
        } else {
            y = y + speed + (y - level) / damping;
            if (y >= 175) {
                y = 175;
            }
        }

        sprite.setRefPixelPosition(x, y);

        // if it is wiggling, animate it
        if (wiggle == 1 || state == 9) {
            flipFrame();
        }

        // update the state of the ring
        if (ringY != -1 && ringPulse < 5) {
            ringPulse++;
        } else {
            ringY = -1;
            ringPulse = 0;
        }
    }

    /**
     * Turns the sprite a quarter turn per call, cycling through four rotations.
     */
    public final void flipFrame() {
        frameIndex++;
        if (frameIndex > 3) {
            frameIndex = 0;
        }
        switch (frameIndex) {
            case 0:
                sprite.setTransform(Sprite.TRANS_NONE);
                break;
            case 1:
                sprite.setTransform(Sprite.TRANS_ROT90);
                break;
            case 2:
                sprite.setTransform(Sprite.TRANS_ROT180);
                break;
            case 3:
                sprite.setTransform(Sprite.TRANS_ROT270);
                break;
        }
    }

    /**
     * Moves the sprite as well, keeping its current x.
     */
    public final void setY(int newY) {
        y = newY;
        sprite.setRefPixelPosition(sprite.getRefPixelX(), y);
    }

    public final void paint(Graphics g) {
        if (!active) {
            return;
        }
        // calculate the top left corner of the sprite
        int offsetX = 0, offsetY = -sprite.getHeight() / 2;

        sprite.setPosition(x + offsetX, y + offsetY);
        sprite.paint(g);

        offsetY = 0;

        // draw the ring
        if (ringY != -1 && showRing) {
            g.setColor(ringColor);
            int pulse = ringPulse;
            // The fill shrinks inward by pulse on each side while the outline grows outward by the
            // same amount.
            g.fillArc(x + pulse + offsetX, ringY + pulse + offsetY, sprite.getWidth() - 2 * pulse,
                    sprite.getHeight() - 2 * pulse, 0, 360);
            g.drawArc(x - pulse + offsetX, ringY - pulse + offsetY, sprite.getWidth() + 2 * pulse,
                    sprite.getHeight() + 2 * pulse, 0, 360);
        }

        if (state == 5) {
            int offsetArrowX = 0,
                    offsetArrowY = 0,
                    spriteWidth = sprite.getWidth();
            int px = sprite.getX() + offsetArrowX, py = sprite.getY() + offsetArrowY;
            px += spriteWidth / 2;
            // The line runs up from the sprite's top center by 2 plus half the arrow's height, and
            // the arrow is centered on its upper end.
            int pl = 2 + arrowImage.getHeight() / 2;

            // draw the vertical line
            g.setColor(0x999999);
            g.drawLine(px, py, px, py - pl);

            // draw the arrow itself
            // turned around on every other step
            int flip = 0;
            if (arrowDown) {
                flip = Sprite.TRANS_ROT180;
            }
            Resources.drawRegion(g, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), flip, px, py - pl,
                    Graphics.VCENTER | Graphics.HCENTER);

        }


    }

    /**
     * An accepted value reaches speed only at the next setState that copies defaultSpeed into it.
     */
    public final void setDefaultSpeed(int defaultSpeed) {
        // only speeds up to 3 are accepted
        if (defaultSpeed <= 3)
            this.defaultSpeed = defaultSpeed;
    }
}
