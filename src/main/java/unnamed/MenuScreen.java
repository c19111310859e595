/*
 * Shows one of fifteen menu screens, chosen by an integer state, and turns key presses into
 * numbered commands. setMenuState sets the titles, fonts, item list and two soft-key commands for
 * a state. update reads the keys, moves a per-state selection, and sends the chosen command to
 * runCommand, which toggles sound, quits, or asks the navigator to change screen. Each command
 * number is also the index of its label in itemLabels, so item lists and soft keys share one
 * table. paint lays the screen out again on every call, using the same vertical arithmetic as
 * layoutHighlight.
 */
package unnamed;

import com.meantime.j2me.MIDletController;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MenuScreen {
    private Image footerImage;
    private Image headerImage;
    /**
     * Indexed by command number: every int in the item arrays and in rightCommand and leftCommand
     * points here. Entry 2 is the sound toggle label, rebuilt by updateToggleLabel. Entry 6 is
     * empty because command 6 does nothing and its soft key is never drawn.
     */
    private final String[] itemLabels;
    private final int[] soundChoiceItems;
    private final int[] confirmItems;
    private final int[] quitConfirmItems;
    private final int[] mainMenuItems;
    private final int[] resultItems;
    private final int[] pauseItems;
    private final int[] promptItems;
    private final int[] topicItems;
    /**
     * Selection position per menu state, indexed by menuState, so fifteen slots cover states 0 to
     * 14. States that do not reset their slot keep the last selection when they are shown again.
     */
    private int[] selectedIndex;
    private String titleTop;
    private int titleTopFont;
    private int titleBottomFont;
    private int itemFont;
    private int spacerFont;
    private String titleBottom;
    /**
     * Item list for the current state, or null when the state has no list. While it is null,
     * selection, the select key and item painting are all skipped.
     */
    private int[] currentItems;
    /**
     * Its label is drawn at the bottom-left and it runs on key bit 0x4000; rightCommand is drawn at
     * the bottom-right and runs on bit 0x1000.
     */
    private int leftCommand;
    private int rightCommand;
    private int menuState;
    /**
     * Only setMenuStateFlagged can leave this true, because setMenuState clears it.
     */
    private boolean showHighlight;
    private int highlightX;
    private int highlightY;
    private int highlightHeight;
    private Image cursorImage;
    /**
     * Animation step from 0 to 3, advanced once each time the selected item is painted.
     */
    private int cursorFrame;
    private BvgSprite softKeys;

    public MenuScreen() {
        itemLabels = new String[] {
            Resources.texts[4], Resources.texts[6], (new StringBuffer())
                .append(Resources.texts[7]).append(": ").toString(), Resources.texts[15], Resources.texts[19], Resources.texts[21], "", Resources.texts[12], Resources.texts[13], Resources.texts[14], Resources.texts[2],
            Resources.texts[2], Resources.texts[3], Resources.texts[3], Resources.texts[17], Resources.texts[18], Resources.texts[8], Resources.texts[9], Resources.texts[16], Resources.texts[16], Resources.texts[13],
            Resources.texts[13], Resources.texts[39], Resources.texts[40], Resources.texts[41], Resources.texts[42], Resources.texts[43], Resources.texts[55]
        };
        soundChoiceItems = (new int[] {
            16, 17
        });
        confirmItems = (new int[] {
            11, 13
        });
        quitConfirmItems = (new int[] {
            10, 12
        });
        mainMenuItems = (new int[] {
            0, 1, 26, 2, 3
        });
        resultItems = (new int[] {
            27, 5, 20
        });
        pauseItems = (new int[] {
            4, 2, 8
        });
        promptItems = (new int[] {
            27, 21
        });
        topicItems = (new int[] {
            22, 23, 24, 25
        });
        // Fifteen entries, one for each menuState value from 0 to 14; a larger state would index
        // past the end.
        selectedIndex = new int[15];
        softKeys = new BvgSprite("softkey.bvg");
        cursorImage = Resources.loadImage(22);
        cursorFrame = 0;
        showHighlight = false;
        highlightX = 0;
        highlightY = 0;
    }

    /**
     * setMenuState must run first: it clears the flag and sets the titles and items that
     * layoutHighlight measures.
     */
    public final void setMenuStateFlagged(int menuState, boolean showHighlight) {
        setMenuState(menuState);
        this.showHighlight = showHighlight;
        layoutHighlight();
    }

    /**
     * Resets every font to 1 and clears both images before the switch, so each case sets only what
     * differs. States 1, 5, 7 and 10 leave their selection slot alone and so remember it; the
     * others start again at the first item.
     */
    public final void setMenuState(int menuState) {
        this.menuState = menuState;
        showHighlight = false;
        titleTopFont = 1;
        titleBottomFont = 1;
        itemFont = 1;
        spacerFont = 1;
        footerImage = null;
        headerImage = null;

        switch (this.menuState) {
        case 0:
            selectedIndex[0] = 0;
            titleTopFont = 0;
            titleBottomFont = 0;
            itemFont = 0;
            titleTop = Resources.texts[7];
            titleBottom = Resources.texts[0];
            currentItems = soundChoiceItems;
            leftCommand = 9;
            rightCommand = 6;
            return;

        case 1:
            titleTopFont = 0;
            titleBottomFont = 0;
            itemFont = 0;
            titleTop = Resources.texts[1];
            titleBottom = null;
            currentItems = mainMenuItems;
            leftCommand = 9;
            rightCommand = 7;
            // Entry 2 of the main menu is the sound toggle, so its label is refreshed from the
            // current sound setting each time the menu is entered.
            updateToggleLabel();
            return;

        case 2:
            selectedIndex[2] = 0;
            titleTopFont = 0;
            titleBottomFont = 0;
            itemFont = 0;
            titleTop = Resources.texts[10];
            titleBottom = null;
            currentItems = quitConfirmItems;
            leftCommand = 9;
            rightCommand = 6;
            return;

        case 3:
            selectedIndex[3] = 0;
            titleTop = null;
            titleBottom = Resources.texts[11];
            currentItems = confirmItems;
            leftCommand = 9;
            rightCommand = 6;
            return;

        case 4:
            selectedIndex[4] = 0;
            titleTop = null;
            titleBottom = null;
            currentItems = pauseItems;
            leftCommand = 9;
            rightCommand = 6;
            updateToggleLabel();
            return;

        case 5:
            titleTop = null;
            titleBottom = null;
            currentItems = resultItems;
            leftCommand = 9;
            rightCommand = 6;
            return;

        case 6:
            titleTop = null;
            titleBottom = null;
            currentItems = null;
            leftCommand = 6;
            rightCommand = 15;
            // The footer image replaces the drawn right-command label in paintSoftKeys. The header
            // image is already null from the reset above.
            footerImage = Resources.loadImage(35);
            headerImage = null;
            return;

        case 7:
            titleTopFont = 0;
            itemFont = 0;
            titleTop = Resources.texts[15];
            titleBottom = null;
            currentItems = topicItems;
            leftCommand = 9;
            rightCommand = 14;
            return;

        case 8:
            titleTopFont = 0;
            titleTop = Resources.texts[6];
            titleBottom = null;
            currentItems = null;
            leftCommand = 19;
            rightCommand = 6;
            return;

        case 9:
            titleTop = null;
            titleBottom = null;
            currentItems = null;
            leftCommand = 18;
            rightCommand = 6;
            return;

        case 10:
            titleTop = null;
            titleBottom = null;
            currentItems = promptItems;
            leftCommand = 9;
            rightCommand = 11;
            break;

        case 11:
            titleTopFont = 0;
            titleTop = Resources.texts[39];
            titleBottom = null;
            currentItems = null;
            leftCommand = 6;
            rightCommand = 14;
            return;

        case 12:
            titleTopFont = 0;
            titleTop = Resources.texts[40];
            titleBottom = null;
            currentItems = null;
            leftCommand = 6;
            rightCommand = 14;
            return;

        case 13:
            titleTopFont = 0;
            titleTop = Resources.texts[41];
            titleBottom = null;
            currentItems = null;
            leftCommand = 6;
            rightCommand = 14;
            return;

        case 14:
            titleTopFont = 0;
            titleTop = Resources.texts[42];
            titleBottom = null;
            currentItems = null;
            leftCommand = 6;
            rightCommand = 14;
            return;

        default:
            break;
        }
    }

    /**
     * Up, down and select are exclusive, checked in that order. The soft keys are checked on their
     * own, so one poll can move the selection and also run a soft-key command.
     */
    public final void update() {
        int inputState = MIDletController.getInstance().canvas.getKeyStates(false);

        if ((inputState & GameCanvas.UP_PRESSED) != 0) {
            moveSelectionUp();
        } else if ((inputState & GameCanvas.DOWN_PRESSED) != 0) {
            moveSelectionDown();
        } else if ((inputState & GameCanvas.FIRE_PRESSED) != 0 && currentItems != null) {
            // The selected entry holds a command number, so selecting an item runs that command
            // directly.
            runCommand(currentItems[selectedIndex[menuState]]);
        }

        if ((inputState & 0x4000) != 0) {
            runCommand(leftCommand);
        } else if ((inputState & 0x1000) != 0) {
            runCommand(rightCommand);
        }
    }

    /**
     * Wraps around: moving up from index 0 with three items gives index 2.
     */
    private void moveSelectionUp() {
        if (currentItems == null) {
            return;
        }
        selectedIndex[menuState]--;
        if (selectedIndex[menuState] < 0) {
            selectedIndex[menuState] = currentItems.length - 1;
        }
    }

    /**
     * Wraps around: moving down from the last index goes back to 0.
     */
    private void moveSelectionDown() {
        if (currentItems == null) {
            return;
        }
        selectedIndex[menuState]++;
        if (selectedIndex[menuState] > currentItems.length - 1) {
            selectedIndex[menuState] = 0;
        }
    }

    public final void paint(Graphics g) {
        paintContent(g);
        paintSoftKeys(g);
    }

    /**
     * A command of 6 does nothing, so its soft key is not drawn. A header or footer image, when
     * set, replaces the label on that side.
     */
    private void paintSoftKeys(Graphics g) {
        if (headerImage != null) {
            Resources.drawRegion(
                g, headerImage, 0, 0, headerImage.getWidth(),
                headerImage.getHeight(), 0, 5, 5, Graphics.BOTTOM | Graphics.LEFT
            );
        } else if (leftCommand != 6) {
            // Slot 0 draws the left soft-key background, and the label is drawn over it just below
            // it.
            softKeys.setFrame(0);
            softKeys.paint(g);
            BaseScreen.drawText(
                1, itemLabels[leftCommand], 3, 217,
                Graphics.BOTTOM | Graphics.LEFT, g
            );
        }

        if (footerImage != null) {
            Resources.drawRegion(
                g, footerImage, 0, 0, footerImage.getWidth(),
                footerImage.getHeight(), 0, 171, 215,
                Graphics.BOTTOM | Graphics.RIGHT
            );
        } else if (rightCommand != 6) {
            softKeys.setFrame(1);
            softKeys.paint(g);
            BaseScreen.drawText(
                1, itemLabels[rightCommand], 173, 217,
                Graphics.BOTTOM | Graphics.RIGHT, g
            );
        }
    }

    /**
     * Draws the optional highlight box, then the titles at fixed y values 55 and 102, then the
     * items spaced to sit in the middle of the 220-pixel-high area below. State 10 has its own
     * layout: a fixed text block at the top-left, then the items.
     */
    private void paintContent(Graphics g) {
        int y = 0;
        int itemGap = 0;

        if (menuState == 10) {
            BaseScreen.drawText(
                1, Resources.texts[55], 17, 22,
                Graphics.TOP | Graphics.LEFT, g
            );
            // The items start two line heights below the text block, one for font 0 and one for
            // font 1.
            y = 22 + (BaseScreen.getLineHeight(0) + BaseScreen.getLineHeight(1));
            paintItems(y, g);
            return;
        }

        if (showHighlight) {
            g.setColor(0x093900);
            // Two nested rectangles, the outer one dark with a 2-pixel margin and the inner one
            // light with a 1-pixel margin. Both are centred across a 176-pixel width because the
            // same inset is taken from each side.
            g.fillRect(
                highlightX - 2, (highlightY - 2) - (cursorImage.getHeight() / 2),
                176 - 2 * (highlightX - 2), (4 + highlightHeight) + (cursorImage.getHeight() / 2)
            );
            g.setColor(0x86BB71);
            g.fillRect(
                highlightX - 1, (highlightY - 1) - (cursorImage.getHeight() / 2),
                176 - 2 * (highlightX - 1), (2 + highlightHeight) + (cursorImage.getHeight() / 2)
            );
        }

        if (titleTop != null) {
            BaseScreen.drawText(
                titleTopFont, titleTop, 88, 55,
                Graphics.TOP | Graphics.HCENTER, g
            );
            // If titleBottom is also set, the next block overwrites y, so the items are placed
            // after whichever title comes last.
            y = 55 + BaseScreen.getLineHeight(titleTopFont);
        }

        if (titleBottom != null) {
            BaseScreen.drawText(
                titleBottomFont, titleBottom, 88, 102,
                Graphics.TOP | Graphics.HCENTER, g
            );
            y = 102 + BaseScreen.getLineHeight(titleBottomFont);
        }

        if (currentItems != null) {
            // Half the free height left below the titles, after taking away the item lines, the
            // 5-pixel gaps between them and 3 pixels. For example, with y 67, three items and a
            // line height of 12: (220 - 67 - 10 - 36 - 3) / 2 = 52.
            itemGap = (
                220 - y - 5 * (currentItems.length - 1) -
                BaseScreen.getLineHeight(itemFont) * currentItems.length - 3
            ) / 2;

            // When space is tight the gap can be small or negative, so items start at least 4
            // pixels below the titles.
            if (itemGap < 4) {
                y += 4;
            } else {
                y += itemGap;
            }

            paintItems(y, g);
        }
    }

    /**
     * Steps through four transform values, 0, 5, 3 and 6, that are passed to drawRegion for the
     * cursor, so the cursor changes once per paint of the selected item.
     */
    private int nextCursorFrame() {
        int frame = 0;

        cursorFrame++;
        if (cursorFrame > 3) {
            cursorFrame = 0;
        }

        switch (cursorFrame) {
        case 0:
            frame = 0;
            break;

        case 1:
            frame = 5;
            break;

        case 2:
            frame = 3;
            break;

        case 3:
            frame = 6;
            break;

        default:
            break;
        }

        return frame;
    }

    /**
     * y is the vertical centre of the first item, and each later item sits 5 pixels plus one line
     * height lower.
     */
    private void paintItems(int y, Graphics g) {
        if (currentItems == null) {
            return;
        }

        for (int i = 0; i < currentItems.length; i++) {
            BaseScreen.drawText(
                itemFont, itemLabels[currentItems[i]], 88, y,
                Graphics.VCENTER | Graphics.HCENTER, g
            );

            if (i == selectedIndex[menuState]) {
                // The label is centred on x 88, so its left edge is at (176 - width) / 2.
                // Anchoring the cursor's right edge at this value leaves 4 pixels between the
                // cursor and the text.
                int cursorX = (
                    176 - BaseScreen.measureText(
                        itemFont, itemLabels[currentItems[i]]
                    ) - 8
                ) / 2;
                int frame = nextCursorFrame();

                // Draws one eighth-width slice, the seventh from the left, of the cursor image,
                // with the current animation transform.
                Resources.drawRegion(
                    g, cursorImage, (cursorImage.getWidth() / 8) * 6, 0,
                    cursorImage.getWidth() / 8, cursorImage.getHeight(), frame,
                    cursorX, y, Graphics.VCENTER | Graphics.RIGHT
                );
            }

            y += 5 + BaseScreen.getLineHeight(itemFont);
        }
    }

    /**
     * Rebuilds entry 2 as the sound label followed by the on text or the off text, whichever
     * matches the setting now.
     */
    private void updateToggleLabel() {
        boolean soundOn = Resources.isSoundEnabled();

        if (soundOn) {
            itemLabels[2] = (new StringBuffer())
                .append(Resources.texts[7]).append(": ").append(Resources.texts[8]).toString();
        } else {
            itemLabels[2] = (new StringBuffer())
                .append(Resources.texts[7]).append(": ").append(Resources.texts[9]).toString();
        }
    }

    /**
     * Takes command numbers from soft keys and selected items alike. Most of them hand a target to
     * the navigator and do nothing else on this screen.
     */
    private void runCommand(int commandId) {
        switch (commandId) {
        case 0:
        case 5:
            // Playback stops before the navigation that both of these commands share.
            MIDletController.getSoundPlayer().stop();
            MIDletController.getInstance().canvas.changeScreen(1, 0, 1, true, true);
            return;

        case 1:
            MIDletController.getInstance().canvas.changeScreen(0, 6, -1, true, false);
            return;

        case 2: {
            // Toggle sound, stopping playback when it gets switched off
            boolean soundOn = !Resources.isSoundEnabled();
            if (!soundOn) {
                MIDletController.getSoundPlayer().stop();
            }
            Resources.setSoundEnabled(soundOn);
            updateToggleLabel();
            return;
        }

        case 3:
            MIDletController.getInstance().canvas.changeScreen(0, 4, -1, true, false);
            return;

        case 4:
            MIDletController.getInstance().canvas.changeScreen(1, 0, 2, false, false);
            return;

        case 6:
            return;

        case 7:
            MIDletController.getInstance().canvas.changeScreen(0, 5, -1, true, false);
            return;

        case 8:
            MIDletController.getInstance().canvas.changeScreen(1, 1, -1, false, false);
            return;

        // When the selected entry is itself 9, the call is skipped, so this case cannot call
        // itself without end.
        case 9:
            // Acts on the highlighted item
            if (currentItems != null && currentItems[selectedIndex[menuState]] != 9) {
                runCommand(currentItems[selectedIndex[menuState]]);
                return;
            }
            break;

        case 10:
            MIDletController.getInstance().quit();
            return;

        case 11:
            MIDletController.getInstance().canvas.changeScreen(0, 3, -1, true, true);
            return;

        case 12:
            MIDletController.getInstance().canvas.changeScreen(0, 3, -1, false, false);
            return;

        case 13:
            MIDletController.getInstance().canvas.changeScreen(1, 2, -1, false, false);
            return;

        case 14:
            MIDletController.getInstance().canvas.goBack();
            return;

        case 15:
            MIDletController.getInstance().canvas.changeScreen(1, 2, -1, false, false);
            return;

        case 16:
            Resources.setSoundEnabled(true);
            updateToggleLabel();
            MIDletController.getInstance().canvas.changeScreen(0, 1, -1, true, false);
            return;

        case 17:
            Resources.setSoundEnabled(false);
            updateToggleLabel();
            MIDletController.getInstance().canvas.changeScreen(0, 1, -1, true, false);
            return;

        case 18:
            MIDletController.getInstance().canvas.changeScreen(1, 5, -1, false, false);
            return;

        case 19:
        case 20:
        case 21:
            MIDletController.getInstance().canvas.changeScreen(0, 3, -1, true, false);
            return;

        case 22:
            MIDletController.getInstance().canvas.changeScreen(0, 18, -1, true, false);
            return;

        case 23:
            MIDletController.getInstance().canvas.changeScreen(0, 19, -1, true, false);
            return;

        case 24:
            MIDletController.getInstance().canvas.changeScreen(0, 20, -1, true, true);
            return;

        case 25:
            MIDletController.getInstance().canvas.changeScreen(0, 21, -1, true, false);
            break;

        case 26:
            // The mode is set before either branch, so both destinations see it.
            OptionsStore.setMode(0);
            // An empty player name sends the user to a different destination than a stored name
            // does; command 27 below makes the same choice.
            if ("".equals(Resources.getPlayerName())) {
                MIDletController.getInstance().canvas.changeScreen(0, 8, 15, true, false);
                return;
            }
            MIDletController.getInstance().canvas.changeScreen(0, 10, 15, true, false);
            return;

        case 27:
            if ("".equals(Resources.getPlayerName())) {
                MIDletController.getInstance().canvas.changeScreen(0, 8, 17, true, false);
                return;
            }
            MIDletController.getInstance().canvas.changeScreen(0, 10, 17, true, false);
            return;

        default:
            break;
        }
    }

    /**
     * Works out the highlight box for setMenuStateFlagged. Its top is the first drawn block, its
     * height covers every title and item, and its width comes from the widest label. highlightX is
     * set only when the state has items.
     */
    private void layoutHighlight() {
        int width = -1;
        int cursorY = 0;
        int bestFont = 1;
        String bestLabel = null;

        highlightY = -1;
        highlightHeight = 0;

        if (titleTop != null) {
            int measuredWidth = BaseScreen.measureText(titleTopFont, titleTop);

            if (measuredWidth > width) {
                width = measuredWidth;
                bestLabel = titleTop;
                bestFont = titleTopFont;
            }

            // Sets cursorY, the running bottom edge, to just below the top title, as paintContent
            // does.
            highlightY = 55;
            highlightHeight += BaseScreen.getLineHeight(titleTopFont);
            cursorY = 55 + BaseScreen.getLineHeight(titleTopFont);
        }

        if (titleBottom != null) {
            int measuredWidth = BaseScreen.measureText(titleBottomFont, titleBottom);

            if (measuredWidth > width) {
                width = measuredWidth;
                bestLabel = titleBottom;
                bestFont = titleBottomFont;
            }

            // When both titles exist, the 47 pixels between their fixed y values of 55 and 102 are
            // added to the height.
            if (highlightY == -1) {
                highlightY = 102;
            } else {
                highlightHeight += 47;
            }

            highlightHeight += BaseScreen.getLineHeight(titleBottomFont);
            cursorY = 102 + BaseScreen.getLineHeight(titleBottomFont);
        }

        if (currentItems != null) {
            // Follows paintContent's gap formula but also takes away one spacerFont line. It
            // therefore gives a smaller gap than the one used in painting.
            int gap = (
                220 - cursorY - 5 * (currentItems.length - 1) -
                BaseScreen.getLineHeight(itemFont) * currentItems.length - 3 -
                BaseScreen.getLineHeight(spacerFont)
            ) / 2;

            // A negative gap falls back to 5 pixels. The height grows only when a title already
            // set the box's top; otherwise the box starts at the items.
            if (gap < 0) {
                cursorY += 5;
                if (highlightY != -1) {
                    highlightHeight += 5;
                }
            } else {
                cursorY += gap;
                if (highlightY != -1) {
                    highlightHeight += gap;
                }
            }

            if (highlightY == -1) {
                highlightY = cursorY;
            }

            for (int i = 0; i < currentItems.length; i++) {
                int measuredWidth = BaseScreen.measureText(itemFont, itemLabels[currentItems[i]]);

                if (measuredWidth > width) {
                    width = measuredWidth;
                    bestLabel = itemLabels[currentItems[i]];
                    bestFont = itemFont;
                }
            }

            // Adds the height of the item block: the lines plus the 5-pixel gaps between them. For
            // three items with a line height of 12, that is 36 + 10 = 46.
            highlightHeight += BaseScreen.getLineHeight(itemFont) * currentItems.length + 5 * (currentItems.length - 1);
            // Centres a span as wide as the widest label, plus 8 pixels, plus one cursor slice, so
            // the cursor on the left fits inside the box.
            highlightX = (
                176 - BaseScreen.measureText(bestFont, bestLabel) - 8 -
                2 * (cursorImage.getWidth() / 8)
            ) / 2;
            highlightHeight += cursorImage.getHeight() / 2;
        }
    }
}
