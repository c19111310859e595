/*
 * Runs a menu screen with many numbered states on a 176-pixel-wide canvas: handleInput loads
 * sprites and images and prepares text for a state, update reads the key bits each frame to switch
 * screens or edit input, and paint draws the layout for the current state. The states share
 * fields: lines, pageSize, scrollIndex, scrollOffset, maxScroll and thumbY serve the scrolled text
 * panels, while nameBuffer, numberBuffer, inputMode and lastKeyTime serve name and number entry.
 * Static rank arrays are filled from GameSession responseData. handleInput must run before update
 * or paint, which both use the sprites and buffers it creates and do nothing while busy is set;
 * leave drops those references and unloads resources.
 */
package unnamed;

import com.meantime.j2me.MIDletController;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MenuScreen2 extends BaseScreen {
    /**
     * Counts frames so that blinkOn flips on every fifth update, after which the counter drops
     * back to 0.
     */
    private int frameCounter;
    /**
     * Counts updates in splash state 1; every fifteenth update switches the screen to state 2.
     */
    private int timer;
    private Image splashImage;
    private boolean blinkOn;
    private BvgSprite backMenuSprite;
    private BvgSprite softKeySprite;
    private Image iconStrip;
    /**
     * Holds the x, y, width and height of the scrolled panel; the x of 12 and width of 137 also
     * set the wrap widths in setLines and loadItems.
     */
    private final int[] panelRect = {
        12, 77, 137, 118
    };
    /**
     * Holds the top y of the scroll-thumb icon; scrollUp never lets it go below 65, and scrollDown
     * keeps its bottom above 200.
     */
    private int thumbY = 65;
    private String[] headerLines;
    private String[] lines;
    private String[][] itemLines;
    /**
     * Lists the item indexes described in state 20; its six entries match the six rows loadItems
     * allocates in itemLines.
     */
    private static int[] indexes = {
        0, 1, 2, 3, 4, 5
    };
    /**
     * pageSize is the number of lines per page, scrollIndex is the first line shown (or the first
     * item, stepping by two in state 20), maxScroll is the last allowed step, and scrollOffset is
     * the current step used for the arrows and thumb.
     */
    private int pageSize;
    private int scrollIndex;
    private int maxScroll;
    private int scrollOffset;
    private Image arrowImage;
    /**
     * Code handed in with the state; -5, -6 and -7 choose message texts, and states 13 and the
     * submit callback pass it on or use it as the next screen number.
     */
    private static int selectedCode;
    /**
     * Caps the name length and is the width that rank numbers are zero-padded to.
     */
    public static int maxInputLength = 7;
    /**
     * Maximum digits in the number field; when it is full, a new digit overwrites the last one.
     */
    private static int digitLimit = 6;
    /**
     * inputMode values: 0 is the multi-tap name field, 1 is the number field, and 2 to 4 are the
     * three option rows shown only in state 10.
     */
    private static byte MODE_CYCLE = 0;
    private static byte MODE_DIRECT = 1;
    private static byte OPTION_ONE = 2;
    private static byte OPTION_TWO = 3;
    private static byte OPTION_THREE = 4;
    /**
     * Static, so getNameText can read the entry after the screen is left; in name mode the last
     * character is the one being cycled, and a trailing space marks an empty slot for the next
     * letter.
     */
    private static StringBuffer nameBuffer;
    private static StringBuffer numberBuffer;
    private int inputMode;
    /**
     * Time of the last multi-tap press, or 0 when no letter is pending; drawRankings also uses it
     * as the base of its reveal timer.
     */
    private long lastKeyTime;
    private int lastKey;
    /**
     * Letters and digit for each number key, indexed by the key's digit, cycled by cycleKeyChar.
     */
    private static String[] keyChars = {
        "0", "1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"
    };
    /**
     * Row 0 holds names and row 1 holds zero-padded numbers, with one column per ranking entry
     * from loadRankings.
     */
    private static String[][] rankText = null;
    private static int[] ranks = null;
    private static byte[] rankTypes = null;

    /**
     * Resets the blink and scroll, records the state and code, loads the two resource sets and the
     * shared sprites, then prepares each state. Text states wrap at 150 pixels and fit as many
     * lines as 100 pixels allows; with a line height of 20 that gives a pageSize of 5.
     */
    public final void handleInput(int state, int code) {
        // Set first, because update and paint return at once while it is true and so never see
        // fields that are only half built.
        super.busy = true;
        blinkOn = false;
        super.state = state;
        scrollIndex = 0;
        selectedCode = code;
        load(0);
        load(1);
        backMenuSprite = new BvgSprite("back_menu.bvg");
        softKeySprite = new BvgSprite("softkey.bvg");
        iconStrip = Resources.loadImage(22);
        arrowImage = Resources.loadImage(27);
        switch (super.state) {
            case 1:
                splashImage = Resources.getSplashImage(0);
                break;

            case 2:
                backMenuSprite = new BvgSprite("back_menu.bvg");
                MIDletController.getSoundPlayer().play(0);
                break;

            case 3:
                MIDletController.getInstance().canvas.showMenu(1);
                break;

            case 4:
                MIDletController.getInstance().canvas.showMenu(7);
                break;

            case 5:
                MIDletController.getInstance().canvas.showMenu(2);
                break;

            case 6:
                lines = Resources.getInfoLines();
                pageSize = 100 / getLineHeight(0);
                // The integer division drops a partial page; for example, 23 lines at 5 per page
                // gives 4.
                maxScroll = lines.length / pageSize;
                MIDletController.getInstance().canvas.showMenu(8);
                break;

            case 7:
                MIDletController.getInstance().canvas.showMenu(0);
                break;

            case 8:
                setHeader(Resources.texts[56]);
                lines = wrapText(1, Resources.texts[59], 150);
                pageSize = 100 / getLineHeight(1);
                break;

            case 9:
                setHeader(Resources.texts[15]);
                lines = wrapText(1, Resources.texts[59], 150);
                pageSize = 100 / getLineHeight(1);
                break;

            case 10:
                setHeader(Resources.texts[56]);
                // An empty stored name starts on the name field with one space as the slot for the
                // first letter; otherwise input starts on the number field, and a slot is added
                // only while the name is below maxInputLength.
                nameBuffer = new StringBuffer(Resources.getPlayerName());
                numberBuffer = new StringBuffer("");
                if ("".equals(nameBuffer.toString())) {
                    inputMode = MODE_CYCLE;
                    nameBuffer.append(' ');
                } else {
                    inputMode = MODE_DIRECT;
                    if (nameBuffer.length() < maxInputLength) {
                        nameBuffer.append(' ');
                    }
                }
                break;

            case 11:
                setHeader(Resources.texts[44]);
                // The second form always starts with a blank single-space name, an empty number
                // and the name field selected.
                nameBuffer = new StringBuffer(" ");
                numberBuffer = new StringBuffer("");
                inputMode = 0;
                break;

            case 13:
                setHeader(Resources.texts[51]);
                lines = wrapText(1, Resources.texts[60], 150);
                pageSize = 100 / getLineHeight(1);
                break;

            case 14:
                setHeader(Resources.texts[48]);
                lines = buildMessage();
                break;

            case 15:
                setHeader(Resources.texts[43]);
                loadRankings();
                break;

            case 16:
                setHeader(Resources.texts[57]);
                lines = wrapText(1, Resources.texts[61], 150);
                pageSize = 100 / getLineHeight(1);
                break;

            case 17:
                setHeader(Resources.texts[51]);
                lines = wrapText(1, Resources.texts[62], 150);
                pageSize = 100 / getLineHeight(1);
                break;

            case 18:
                setLines(Resources.getHowToPlayLines());
                // Must follow setLines, because setupScroll reads lines.length for states 18, 19
                // and 21; state 20 relies on loadItems instead.
                setupScroll(8);
                MIDletController.getInstance().canvas.showMenu(11);
                break;

            case 19:
                setLines(Resources.getControlsLines());
                setupScroll(8);
                MIDletController.getInstance().canvas.showMenu(12);
                break;

            case 20:
                loadItems();
                setupScroll(8);
                MIDletController.getInstance().canvas.showMenu(13);
                break;

            case 21:
                setLines(Resources.getHintsLines());
                setupScroll(8);
                MIDletController.getInstance().canvas.showMenu(14);
                break;
        }
        super.busy = false;
    }

    /**
     * Draws the backdrop frame 2 that the form, message and ranking states use.
     */
    private void drawBackMenu(Graphics g) {
        backMenuSprite.setFrame(2);
        backMenuSprite.paint(g);
    }

    /**
     * Draws every line starting from index 0 at (16,40), ignoring pageSize, over the same 152x154
     * panel used by the message and ranking views.
     */
    private void drawTextPanel(Graphics g) {
        g.setColor(0x86bb71);
        g.fillRect(12, 34, 152, 154);
        drawLines(1, lines, 16, 40, 0, lines.length, 20, g);
    }

    /**
     * Clears every sprite, image and text reference, then unloads resource set 1 before set 0, the
     * reverse of the order handleInput loads them. The static buffers and rank arrays are kept, so
     * getNameText and getNumberText still answer after this.
     */
    public final void leave(int i) {
        backMenuSprite = null;
        softKeySprite = null;
        iconStrip = null;
        arrowImage = null;
        splashImage = null;
        headerLines = null;
        lines = null;
        itemLines = null;
        unload(1);
        unload(0);
        Resources.clearImages();
        Resources.clearCache();
    }

    /**
     * Reads the key state once per frame and dispatches it by state. Bit 0x4000 is checked where
     * paint shows the left softkey label (texts[16]), and bit 0x1000 is checked where it shows the
     * right label (texts[17]).
     */
    public final void update() {
        if (super.busy) {
            return;
        }
        frameCounter++;
        if (frameCounter % 5 == 0) {
            blinkOn = !blinkOn;
            frameCounter = 0;
        }
        int k = MIDletController.getInstance().canvas.getKeyStates(false);
        if (state == 2) {
            // The title screen goes on to state 3 on any key.
            if (k != 0) {
                MIDletController.getInstance().canvas.changeScreen(0, 3, -1, true, false);
            }
        } else if (state == 1) {
            timer++;
            if (timer % 15 == 0) {
                MIDletController.getInstance().canvas.changeScreen(0, 2, -1, true, false);
                timer = 0;
            }
        } else if (state == 18 || state == 19 || state == 20 || state == 21) {
            handleScrollKeys(k);
        } else if (state == 10 || state == 11) {
            handleKeys(k);
        } else if (state == 14) {
            if ((k & 0x1000) != 0) {
                MIDletController.getInstance().canvas.goBack();
            }
        } else if (state == 13) {
            if ((k & 0x4000) != 0) {
                MIDletController.getInstance().canvas.changeScreen(0, selectedCode, -1, true, false);
            }
        } else if (state == 17) {
            if ((k & 0x4000) != 0) {
                MIDletController.getInstance().canvas.changeScreen(0, 3, -1, true, false);
            }
        } else if (state == 8 || state == 16 || state == 9) {
            if ((k & 0x4000) != 0) {
                // The info texts reached from the form return to form state 10 and keep
                // selectedCode.
                MIDletController.getInstance().canvas.changeScreen(0, 10, selectedCode, true, false);
            }
        } else if (state == 15 && (k & 0x1000) != 0) {
            MIDletController.getInstance().canvas.changeScreen(0, 3, -1, true, false);
        }
    }

    /**
     * Clears the screen to white, then draws the layout for the state; a state without a branch
     * shows only the white screen.
     */
    public final void paint(Graphics g) {
        int y;
        String s;
        int x;
        if (super.busy) {
            return;
        }
        clearScreen(g, 0xffffff);
        if (state == 2) {
            backMenuSprite.setFrame(0);
            backMenuSprite.paint(g);
            if (blinkOn) {
                s = Resources.texts[5];
                // The prompt sits 40 pixels plus one line height above y=220, on a box centred on
                // the 176-pixel width with a 2-pixel margin; text 100 pixels wide gives a box at
                // x=36 that is 104 wide.
                y = 220 - getLineHeight(1) - 40;
                x = measureText(1, s);
                g.setColor(0x86bb71);
                g.fillRect((176 - x) / 2 - 2, y, x + 4, getLineHeight(1));
                drawText(1, s, 88, y, 17, g);
            }
        } else if (state == 1) {
            g.drawImage(splashImage, 88, 110, 3);
        } else if (state == 4) {
            backMenuSprite.setFrame(1);
            backMenuSprite.paint(g);
        } else if (state == 18 || state == 19 || state == 20 || state == 21) {
            backMenuSprite.setFrame(1);
            backMenuSprite.paint(g);
            drawItemPanel(g);
        } else if (state == 6) {
            backMenuSprite.setFrame(1);
            backMenuSprite.paint(g);
            y = 85;
            // Each line is placed one font-0 line height plus 1 pixel below the previous one,
            // centred on x=88.
            for (int i = 0; i < lines.length; i++) {
                drawText(0, lines[i], 88, y, 17, g);
                y += getLineHeight(0) + 1;
            }

        } else if (state == 3 || state == 5 || state == 7) {
            backMenuSprite.setFrame(1);
            backMenuSprite.paint(g);
        } else if (state == 10 || state == 11) {
            drawBackMenu(g);
            drawHeader(g);
            drawNameEntry(g);
            drawSoftKeyLeft(g, Resources.texts[16]);
            drawSoftKeyRight(g, Resources.texts[17]);
        } else if (state == 12) {
            drawBackMenu(g);
            drawHeader(g);
            drawWaiting(g);
        } else if (state == 14) {
            drawBackMenu(g);
            drawHeader(g);
            drawMessage(g);
            drawSoftKeyRight(g, Resources.texts[17]);
        } else if (state == 13 || state == 17 || state == 8 || state == 16 || state == 9) {
            drawBackMenu(g);
            drawHeader(g);
            drawTextPanel(g);
            drawSoftKeyLeft(g, Resources.texts[16]);
        } else if (state == 15) {
            drawBackMenu(g);
            drawHeader(g);
            drawRankings(g);
            drawSoftKeyRight(g, Resources.texts[17]);
        }
    }

    /**
     * Anchor 36 is Graphics.BOTTOM|LEFT, so the label ends at y=217 starting at x=3; the
     * right-hand version uses 40, BOTTOM|RIGHT at x=173.
     */
    private void drawSoftKeyLeft(Graphics g, String s) {
        softKeySprite.setFrame(0);
        softKeySprite.paint(g);
        drawText(1, s, 3, 217, 36, g);
    }

    private void drawSoftKeyRight(Graphics g, String s) {
        softKeySprite.setFrame(1);
        softKeySprite.paint(g);
        drawText(1, s, 173, 217, 40, g);
    }

    /**
     * Draws nothing until setHeader has been called; the lines are centred (TOP|HCENTER) at x=88
     * from y=6.
     */
    private void drawHeader(Graphics g) {
        if (headerLines != null) {
            drawLines(0, headerLines, 88, 6, 0, headerLines.length, 17, g);
        }
    }

    /**
     * Fills the panel, draws a white track at x=160 from y=62, 141 high, and draws the thumb as
     * the seventh of eight equal frames cut from iconStrip. Text states show pageSize lines from
     * scrollIndex. State 20 shows two items from scrollIndex, each with its 16x16 icon taken at
     * k*16 and its text at x=40. Since scrollIndex steps by two and stops at 4, k never passes 5.
     */
    private void drawItemPanel(Graphics g) {
        boolean showScrollBar = false;
        g.setColor(0x86bb71);
        g.fillRect(panelRect[0], panelRect[1], panelRect[2], panelRect[3]);
        if (state == 19 || state == 18 || state == 21) {
            showScrollBar = lines.length > pageSize;
        } else if (state == 20) {
            showScrollBar = true;
        }
        g.setColor(0xffffff);
        g.fillRect(160, 62, 1, 141);
        if (showScrollBar) {
            int iconWidth = iconStrip.getWidth() / 8;
            Resources.drawRegion(g, iconStrip, 6 * iconWidth, 0, iconWidth, iconStrip.getHeight(), 0, 151, thumbY, 20);
        }
        drawScrollArrows(g);
        if (state == 19 || state == 18 || state == 21) {
            drawLines(1, lines, 17, 85, scrollIndex, pageSize, 20, g);
            return;
        }
        if (state == 20) {
            int i = 85;
            for (int k = scrollIndex; k < 2 + scrollIndex; k++) {
                Resources.drawRegion(g, iconStrip, k * 16, 0, 16, 16, 0, 19, i, 20);
                drawLines(1, itemLines[k], 40, i, 0, itemLines[k].length, 20, g);
                // The next item starts below the taller of its text and its 16-pixel icon, plus
                // one line gap per text line and 7 pixels.
                i += itemHeight(k) + itemLines[k].length * getLineGap(1) + 7;
            }

        }
    }

    /**
     * Both arrows sit at y=201 as a centred pair; an arrow 10 wide gives j=78. The down arrow is
     * drawn at j, and the up arrow is drawn to its right using transform 1 instead of 0.
     */
    private void drawScrollArrows(Graphics g) {
        boolean canScrollUp = false;
        boolean canScrollDown = false;
        int j = (176 - 2 * arrowImage.getWidth()) / 2;
        if (state == 19 || state == 18 || state == 21) {
            if (scrollOffset < maxScroll) {
                canScrollDown = true;
            }
            if (scrollOffset > 0) {
                canScrollUp = true;
            }
        } else if (state == 20) {
            if (scrollOffset < maxScroll) {
                canScrollDown = true;
            }
            if (scrollOffset > 0) {
                canScrollUp = true;
            }
        }
        if (canScrollDown) {
            Resources.drawRegion(g, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 0, j, 201, 20);
        }
        if (canScrollUp) {
            Resources.drawRegion(g, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 1, j + arrowImage.getWidth(), 201, 20);
        }
    }

    /**
     * Wraps the title with font 0 across the full 176-pixel width into headerLines, which
     * drawHeader reads.
     */
    public final void setHeader(String s) {
        headerLines = wrapText(0, s, 176);
    }

    /**
     * Draws the name and number fields, highlighting whichever one inputMode selects. In state 10
     * it also draws the three option rows; their boxes are bottom-anchored, so text drawn with
     * BOTTOM|HCENTER at the same y sits inside them.
     */
    private void drawNameEntry(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(54, 42, 67, 12);
        g.setColor(0xffffff);
        drawText(1, Resources.texts[45], 88, 43, 17, g);
        drawInputField(nameBuffer.toString(), 54, 54, 67, 12, 54, 53, 67, 13, 54, 54, 67, 12, inputMode == MODE_CYCLE, g);
        g.setColor(0xffffff);
        g.fillRect(54, 84, 67, 12);
        g.setColor(0xffffff);
        drawText(1, Resources.texts[46], 88, 85, 17, g);
        drawInputField(numberBuffer.toString(), 54, 96, 67, 12, 54, 95, 67, 13, 54, 96, 67, 12, inputMode == MODE_DIRECT, g);
        if (state == 10) {
            drawFieldBox(26, 151, 123, 11, 26, 151, 123, 11, 26, 151, 123, 11, inputMode == OPTION_ONE, g);
            g.setColor(0xffffff);
            drawText(1, Resources.texts[53], 88, 151, 33, g);
            drawFieldBox(26, 164, 123, 11, 26, 164, 123, 11, 26, 164, 123, 11, inputMode == OPTION_TWO, g);
            g.setColor(0xffffff);
            drawText(1, Resources.texts[52], 88, 164, 33, g);
            drawFieldBox(26, 177, 123, 11, 26, 177, 123, 11, 26, 177, 123, 11, inputMode == OPTION_THREE, g);
            g.setColor(0xffffff);
            drawText(1, Resources.texts[54], 88, 177, 33, g);
        }
    }

    /**
     * An unselected field gets one plain fill. A selected field gets a fill, a black frame and a
     * one-pixel underline, one "N" wide, drawn a line height below fillY, starting at 88 plus half
     * the measured text width.
     */
    private void drawInputField(String s, int x, int y, int width, int height, int frameX, int frameY, int frameWidth, int frameHeight, int fillX,
            int fillY, int fillWidth, int fillHeight, boolean selected, Graphics g) {
        if (!selected) {
            g.setColor(0x86bb71);
            g.fillRect(x, y, width, height);
        } else {
            g.setColor(0x45d10d);
            g.fillRect(fillX, fillY, fillWidth, fillHeight);
            g.setColor(0);
            g.drawRect(frameX, frameY, frameWidth, frameHeight);
            g.setColor(0);
            int textWidth = 0;
            if (s.length() > 0) {
                String s1 = s;
                // Because && binds tighter than ||, the last character is left out of the width in
                // name mode, or in number mode only when all digitLimit digits are entered.
                if (inputMode == MODE_CYCLE || inputMode == MODE_DIRECT && s.length() == digitLimit) {
                    s1 = s.substring(0, s.length() - 1);
                }
                textWidth = measureText(1, s1);
            }
            // Cursor underline after the entered text
            g.fillRect(88 + textWidth / 2, fillY + getLineHeight(1), measureText(1, "N"), 1);
        }
        if (s != null) {
            g.setColor(0xffffff);
            drawText(1, s, 88, fillY, 17, g);
        }
    }

    /**
     * Treats y as the bottom edge; y=151 with height 11 fills rows 140 to 151.
     */
    private void drawFieldBox(int x, int y, int width, int height, int frameX, int frameY, int frameWidth, int frameHeight, int fillX, int fillY, int fillWidth, int fillHeight, boolean selected,
            Graphics g) {
        if (!selected) {
            g.setColor(0x86bb71);
            g.fillRect(x, y - height, width, height);
            return;
        } else {
            g.setColor(0x45d10d);
            g.fillRect(fillX, fillY - fillHeight, fillWidth, fillHeight);
            g.setColor(0);
            g.drawRect(frameX, frameY - frameHeight, frameWidth, frameHeight);
            return;
        }
    }

    private void drawWaiting(Graphics g) {
        g.setColor(0x86bb71);
        g.fillRect(12, 34, 152, 154);
        // The left x is computed by hand to centre the text, because anchor 20 is TOP|LEFT.
        drawText(1, Resources.texts[47], (176 - measureText(1, Resources.texts[47])) / 2, 110, 20, g);
    }

    /**
     * Rewraps the text at 146 pixels on each paint. Code -6 appends the first element of
     * responseData after a space, -7 and -5 share texts[58], and any other code shows texts[50].
     */
    private void drawMessage(Graphics g) {
        String messageLines[] = null;
        if (selectedCode == -6) {
            messageLines = wrapText(1, new StringBuffer().append(Resources.texts[49]).append(" ").append(GameSession.getInstance().responseData.elementAt(0)).toString(), 146);
        } else if (selectedCode == -7 || selectedCode == -5) {
            messageLines = wrapText(1, Resources.texts[58], 146);
        } else {
            messageLines = wrapText(1, Resources.texts[50], 146);
        }
        g.setColor(0x86bb71);
        g.fillRect(12, 34, 152, 154);
        drawLines(1, messageLines, 16, 40, 0, messageLines.length, 20, g);
    }

    /**
     * Handles at most one key group per call, in this priority: bit 0x4000, bit 0x1000, digit
     * bits, then LEFT, DOWN and UP. The pending-letter check at the end runs on every call,
     * including calls with no key pressed.
     */
    private void handleKeys(int key) {
        // The option rows open states 9, 16 and 11. On a field, a name or number that is blank
        // after trimming leads to state 14 with code -7; otherwise state 12 is shown and
        // GameSession is asked to submit, passing true only from state 10.
        if ((key & 0x4000) != 0) {
            if (inputMode == OPTION_ONE) {
                MIDletController.getInstance().canvas.changeScreen(0, 9, selectedCode);
            } else if (inputMode == OPTION_TWO) {
                MIDletController.getInstance().canvas.changeScreen(0, 16, selectedCode);
            } else if (inputMode == OPTION_THREE) {
                MIDletController.getInstance().canvas.changeScreen(0, 11, selectedCode);
            } else if (nameBuffer.toString().trim().length() <= 0 || numberBuffer.toString().trim().length() <= 0) {
                selectedCode = -7;
                MIDletController.getInstance().canvas.changeScreen(0, 14, selectedCode);
            } else {
                MIDletController.getInstance().canvas.changeScreen(0, 12, selectedCode);
                GameSession.getInstance().submit(state == 10);
            }
        } else if ((key & 0x1000) != 0) {
            if (state == 10) {
                MIDletController.getInstance().canvas.changeScreen(0, 3, -1);
            } else if (state == 11) {
                MIDletController.getInstance().canvas.changeScreen(0, 10, selectedCode);
            } else {
                MIDletController.getInstance().canvas.goBack();
            }
        } else if ((key & 0x1ff8000) != 0) {
            if (inputMode == MODE_CYCLE) {
                cycleKeyChar(keyToDigit(key));
            } else if (inputMode == MODE_DIRECT) {
                // Appends digits until digitLimit is reached, then replaces the last one; "123456"
                // followed by 7 becomes "123457".
                if (numberBuffer.length() < digitLimit) {
                    numberBuffer.append(String.valueOf(keyToDigit(key)).charAt(0));
                } else {
                    numberBuffer.setCharAt(numberBuffer.length() - 1, String.valueOf(keyToDigit(key)).charAt(0));
                }
            }
        } else if ((key & GameCanvas.LEFT_PRESSED) != 0) {
            if (inputMode == MODE_DIRECT) {
                if (numberBuffer.length() > 0) {
                    numberBuffer.setLength(numberBuffer.length() - 1);
                }
            } else if (inputMode == MODE_CYCLE) {
                // Drops a trailing empty slot, then blanks the new last character; "AB " becomes
                // "A ", and a single " " stays " ".
                if (nameBuffer.length() > 1 && nameBuffer.charAt(nameBuffer.length() - 1) == ' ') {
                    nameBuffer.setLength(nameBuffer.length() - 1);
                }
                nameBuffer.setCharAt(nameBuffer.length() - 1, ' ');
            }
            // Clearing the timer stops the next key press from committing a letter, and a blanked
            // last character makes cycleKeyChar restart at the key's first letter.
            lastKeyTime = 0L;
        } else if ((key & GameCanvas.DOWN_PRESSED) != 0) {
            lastKeyTime = 0L;
            // Steps down and wraps to the name field: after field 1 in state 11, or after option 4
            // otherwise.
            inputMode++;
            if (state == 11 && inputMode > MODE_DIRECT) {
                inputMode = MODE_CYCLE;
            } else if (inputMode > OPTION_THREE) {
                inputMode = MODE_CYCLE;
            }
            // Leaving the name field closes a pending letter by adding a slot space, as long as
            // there is room and the name does not already end in a space.
            if (inputMode > MODE_CYCLE && nameBuffer.length() < maxInputLength && nameBuffer.length() > 0 && nameBuffer.charAt(nameBuffer.length() - 1) != ' ') {
                nameBuffer.append(' ');
            }
        } else if ((key & GameCanvas.UP_PRESSED) != 0) {
            lastKeyTime = 0L;
            // Steps up and wraps from the name field to field 1 in state 11, or to option 4 in
            // state 10.
            inputMode--;
            if (inputMode < 0) {
                if (state == 11) {
                    inputMode = MODE_DIRECT;
                } else {
                    inputMode = OPTION_THREE;
                }
            }
            if (inputMode > MODE_CYCLE && nameBuffer.length() < maxInputLength && nameBuffer.length() > 0 && nameBuffer.charAt(nameBuffer.length() - 1) != ' ') {
                nameBuffer.append(' ');
            }
        }
        // Commit the cycled character after a second without input
        if (lastKeyTime != 0L && System.currentTimeMillis() - lastKeyTime > 1000L && inputMode == MODE_CYCLE && nameBuffer.length() < maxInputLength) {
            // Zeroing the timer keeps the next frame from appending a second space.
            lastKeyTime = 0L;
            nameBuffer.append(' ');
        }
    }

    /**
     * Multi-tap letter entry. A different key pressed while a letter is pending commits that
     * letter by appending a space, if there is room. The last character is then advanced along
     * this key's letters, wrapping at the end. A character that is not on this key, such as a
     * space, gives index -1+1=0 and so the key's first letter. On key 2, 'B' becomes 'C', 'C'
     * becomes '2', and '2' wraps to 'A'.
     */
    private void cycleKeyChar(int i) {
        if (lastKey != i && lastKeyTime != 0L && nameBuffer.length() <= maxInputLength - 1) {
            lastKeyTime = 0L;
            nameBuffer.append(' ');
        }
        int j = 0;
        if (nameBuffer.length() > 0) {
            j = keyChars[i].indexOf(nameBuffer.charAt(nameBuffer.length() - 1));
            j++;
        }
        if (j >= keyChars[i].length()) {
            j = 0;
        }
        if (nameBuffer.length() > 0) {
            nameBuffer.setCharAt(nameBuffer.length() - 1, keyChars[i].charAt(j));
        } else {
            nameBuffer.append(keyChars[i].charAt(j));
        }
        lastKeyTime = System.currentTimeMillis();
        lastKey = i;
    }

    // Number keys are reported as bits 15..24 of the key state
    private static int keyToDigit(int i) {
        // Returns the lowest set digit bit, so bit 17 gives 2; a caller passing a mask from bits
        // 15 to 24 always gets 0 to 9 back, never -1.
        for (int j = 0; j <= 9; j++) {
            if ((i & 1 << j + 15) != 0) {
                return j;
            }
        }

        return -1;
    }

    /**
     * Trimming removes the slot space from the end; the result is an empty string before any entry
     * has been made.
     */
    public static final String getNameText() {
        if (nameBuffer != null) {
            return nameBuffer.toString().trim();
        } else {
            return "";
        }
    }

    public static final String getNumberText() {
        if (numberBuffer != null) {
            return numberBuffer.toString().trim();
        } else {
            return "";
        }
    }

    /**
     * Reads responseData in groups of four: an Integer rank, a Byte type, a String name and a
     * String number. The integer division ignores a partial trailing group, so 10 elements give 2
     * entries.
     */
    private void loadRankings() {
        Vector vector = GameSession.getInstance().responseData;
        int i = vector.size() / 4;
        rankText = new String[2][i];
        ranks = new int[i];
        rankTypes = new byte[i];
        int j = 0;
        for (int k = 0; k < i; k++) {
            ranks[k] = ((Integer) vector.elementAt(j++)).intValue();
            rankTypes[k] = ((Byte) vector.elementAt(j++)).byteValue();
            rankText[0][k] = (String) vector.elementAt(j++);
            String s = (String) vector.elementAt(j++);
            // Pads the number on the left with zeros up to maxInputLength; "42" becomes "0000042".
            for (int l = s.length(); l < maxInputLength; l++) {
                s = new StringBuffer().append("0").append(s).toString();
            }

            rankText[1][k] = s;
        }

    }

    /**
     * Fills the panel and lists each rank at x=40. A single "..." row goes in before the first
     * rank above 5.
     */
    private void drawRankings(Graphics g) {
        int j = 38;
        boolean gapShown = false;
        g.setColor(0x86bb71);
        g.fillRect(12, 34, 152, 154);
        for (int k = 0; k < rankText[0].length; k++) {
            if (ranks[k] > 5 && !gapShown) {
                drawText(1, "...", 88, j, 3, g);
                j += getLineHeight(1);
                gapShown = true;
            }
            drawText(1, String.valueOf(ranks[k]), 40, j, 20, g);
            // Row k switches from the name to the number k+1 seconds after lastKeyTime. Once every
            // row plus one more second has passed, the base is reset and the names return; with 3
            // rows, the reset comes after 4 seconds.
            if (lastKeyTime + (k + 1) * 1000 < System.currentTimeMillis()) {
                drawText(1, rankText[1][k], 95, j, 20, g);
                if (lastKeyTime + (rankText[0].length + 1) * 1000 < System.currentTimeMillis()) {
                    lastKeyTime = System.currentTimeMillis();
                }
            } else {
                drawText(1, rankText[0][k], 95, j, 20, g);
            }
            j += getLineHeight(1) + 3;
        }

    }

    /**
     * Static completion callback: success opens state 13 and keeps the code, while failure passes
     * selectedCode itself where the next screen number goes.
     */
    public static final void submit(boolean success) {
        if (success) {
            MIDletController.getInstance().canvas.changeScreen(0, 13, selectedCode);
        } else {
            MIDletController.getInstance().canvas.changeScreen(0, selectedCode, -1);
        }
    }

    /**
     * Replays sound 0 only on the title state, as handleInput does when entering it.
     */
    public final void advance() {
        if (state == 2) {
            MIDletController.getSoundPlayer().play(0);
        }
    }

    private void handleScrollKeys(int i) {
        // DOWN is checked first, so pressing both keys scrolls down.
        if ((i & GameCanvas.DOWN_PRESSED) != 0) {
            scrollDown();
        } else if ((i & GameCanvas.UP_PRESSED) != 0) {
            scrollUp();
        }
    }

    /**
     * Text states move one line until the last page is in view, and state 20 moves two items until
     * maxScroll. Dividing by maxScroll is reached only after a move, which needs maxScroll of at
     * least 1. With an icon height of 16 and maxScroll 2, step 1 puts the thumb at 124; step 2
     * gives 187, which reaches 200 and is capped to 184.
     */
    private void scrollDown() {
        boolean moved = false;
        if (state == 19 || state == 18 || state == 21) {
            if (scrollIndex + 1 <= lines.length - pageSize) {
                scrollIndex++;
                scrollOffset++;
                moved = true;
            }
        } else if (state == 20 && scrollOffset < maxScroll) {
            scrollIndex += 2;
            scrollOffset++;
            moved = true;
        }
        if (moved) {
            thumbY = 62 + (scrollOffset * (141 - iconStrip.getHeight())) / maxScroll;
            if (thumbY + iconStrip.getHeight() >= 200) {
                thumbY = (203 - iconStrip.getHeight()) - 3;
            }
        }
    }

    private void scrollUp() {
        boolean moved = false;
        if (state == 19 || state == 18 || state == 21) {
            if (scrollIndex - 1 >= 0) {
                scrollIndex--;
                scrollOffset--;
                moved = true;
            }
        } else if (state == 20 && scrollOffset > 0) {
            scrollIndex -= 2;
            scrollOffset--;
            moved = true;
        }
        if (moved) {
            // The scrollUp mapping matches scrollDown; only the top is clamped, so the thumb never
            // rises above 65.
            thumbY = 62 + (scrollOffset * (141 - iconStrip.getHeight())) / maxScroll;
            if (thumbY <= 65) {
                thumbY = 65;
            }
        }
    }

    /**
     * Wraps each entry to the panel width minus margins, 137-2*(17-12)=127 pixels, and joins the
     * results in order into lines. Reassigning texts only rebinds the parameter, so the caller's
     * array is left untouched.
     */
    public final void setLines(String texts[]) {
        Vector vector = new Vector();
        int j = 0;
        for (int i = 0; i < texts.length; i++) {
            String wrapped[] = wrapText(1, texts[i], panelRect[2] - 2 * (17 - panelRect[0]));
            j += wrapped.length;
            vector.addElement(wrapped);
        }

        texts = new String[j];
        j = 0;
        for (int k = 0; k < vector.size(); k++) {
            String part[] = (String[]) vector.elementAt(k);
            System.arraycopy(part, 0, texts, j, part.length);
            j += part.length;
        }

        lines = texts;
    }

    /**
     * Picks texts in the same way as drawMessage, but wraps at 150 pixels and adds no space after
     * texts[49]; handleInput stores the result in lines.
     */
    private String[] buildMessage() {
        String messageLines[] = null;
        if (selectedCode == -6) {
            messageLines = wrapText(1, new StringBuffer().append(Resources.texts[49]).append(GameSession.getInstance().responseData.elementAt(0)).toString(), 150);
        } else if (selectedCode == -7 || selectedCode == -5) {
            messageLines = wrapText(1, Resources.texts[58], 150);
        } else {
            messageLines = wrapText(1, Resources.texts[50], 150);
        }
        return messageLines;
    }

    /**
     * Call this after lines or itemLines are set. State 20 allows two steps, because six items
     * shown two at a time give start indexes 0, 2 and 4. Text states allow lines.length minus
     * pageSize steps, so a text that fits on one page cannot scroll down.
     */
    private void setupScroll(int i) {
        scrollIndex = 0;
        scrollOffset = 0;
        pageSize = i;
        thumbY = 65;
        if (state == 20) {
            maxScroll = 2;
        } else if (state == 19 || state == 18 || state == 21) {
            maxScroll = lines.length - pageSize;
        }
    }

    /**
     * Allocates the item array only once and reuses it. The wrap width is 137-16-4-10=107 pixels,
     * which leaves room for the 16-pixel icon.
     */
    private void loadItems() {
        if (itemLines == null) {
            itemLines = new String[6][];
        }
        for (int i = 0; i < indexes.length; i++) {
            itemLines[i] = wrapText(1, Resources.getItemDescription(indexes[i]), panelRect[2] - 16 - 4 - 2 * (17 - panelRect[0]));
        }
    }

    private int itemHeight(int i) {
        int j = itemLines[i].length * getLineHeight(1);
        return Math.max(j, 16);
    }
}
