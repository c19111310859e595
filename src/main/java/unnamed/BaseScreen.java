/*
 * Renders text with three bitmap fonts and gives screens a shared frame that subclasses fill in
 * through leave, handleInput, update, paint and advance. Each font is one image strip with its
 * glyphs side by side. load reads the strip and builds per-character tables of strip offset and
 * width, indexed directly by character code, from a charset string and a width table whose entries
 * match it position by position. measureText, drawLines and drawText give 0 or false until the
 * font is loaded. drawText shows one glyph at a time by clipping to it, and the screen helpers
 * work on a 176 by 220 area.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen implements Runnable {
    /**
     * Cycles 0 to 3 across paintLoading calls: 0 restarts the loading text and each other phase
     * appends one dot, so at most three dots show.
     */
    private int dotPhase = 0;
    private String dotsText;
    public int frame;
    public int state;
    public Thread thread;
    /**
     * Public flags that the subclass reads and clears; start only sets running, before the thread
     * begins.
     */
    public boolean busy, running;
    // font indices: 0 = title, 1 = text, 2 = numbers
    private static final Image[] images = new Image[3];
    /**
     * Per-font metrics indexed by font number; each getter returns -1 for a number outside 0 to 2.
     */
    private static final int[] charGaps =
    {
        1, 1, 0
    },
    lineHeights =
    {
        13, 10, 13
    },
    spaceWidths =
    {
        5, 4, 0
    },
    lineGaps =
    {
        3, 1, 0
    };
    private static final String[] imageNames =
    {
        "typ_title.png", "typ_text.png", "typ_numbers.png"
    };
    /**
     * Tables indexed by character code, sized to the highest code in the charset plus one; null
     * until load builds them and again after unload.
     */
    private static short[][] glyphX = new short[3][];
    private static byte[][] glyphWidths = new byte[3][];
    /**
     * Font 2 uses only the first entry of its width table for every glyph.
     */
    private static final boolean[] uniformWidth =
    {
        false, false, true
    };

    /**
     * Empty by default; start runs this on a new thread, so a subclass overrides it to load in the
     * background.
     */
    public void run() {
    }

    public abstract void leave(int next);

    public abstract void handleInput(int state, int keyCode);

    public abstract void update();

    public abstract void paint(Graphics g);

    public abstract void advance();

    /**
     * Clears the whole screen, draws the loading panel and advances the dots by one phase per
     * call. With font 1 the panel is 16 high (line height 10 plus 6), runs from y 198 to 214 and x
     * 21 to 155, and the text is centered on x 88 with its top at y 201. Font 1 must be loaded or
     * drawText draws nothing.
     */
    public final void paintLoading(Graphics g) {
        if (dotPhase == 0)
            dotsText = Resources.texts[20];
        else
            dotsText = dotsText + ".";

        // BASE
        BaseScreen.clearScreen(g, 0x2b7a1e);

        int height = BaseScreen.getLineHeight(1) + 6;
        int y = 214 - height;
        int width = 134;

        // FRAME
        g.setColor(0x86bb71);
        g.fillRect(21, y, width, height);

        // MESSAGE
        BaseScreen.drawText(1, dotsText, 88, 214 - BaseScreen.getLineHeight(1) - 3, Graphics.HCENTER | Graphics.TOP, g);
        dotPhase = (dotPhase + 1) % 4;
    }

    /**
     * running is set before the thread starts, so a caller checking it right after start sees a
     * load under way; frame is reset after the launch.
     */
    public final void start() {
        running = true;
        thread = new Thread(this);
        thread.start();
        frame = 0;
    }

    /**
     * The first pass finds the highest character code to size the arrays; the second gives each
     * character the running sum of earlier widths as its strip offset. For font 2 with uniform
     * width 10, '0' gets offset 0, '1' gets 10 and '+' gets 100. Codes not in the charset keep
     * offset and width 0.
     */
    private static void loadGlyphs(int f, byte[] widths, String charSet) {
        int offset = 0;
        int charCount = charSet.length();
        boolean uniform = uniformWidth[f];
        char c = 0;

        if (!isValidFont(f))
            return;

        for (int i = 0; i < charCount; i++) {
            char current = charSet.charAt(i);
            if (current > c)
                c = current;
        }

        glyphX[f] = new short[c + 1];
        glyphWidths[f] = new byte[c + 1];

        for (int i = 0; i < charCount; i++) {
            char ch;
            ch = charSet.charAt(i);

            glyphX[f][ch] = (short) offset;
            if (!uniform) {
                glyphWidths[f][ch] = widths[i];
                offset += widths[i];
            } else {
                // All chars the same width.
                glyphWidths[f][ch] = widths[0];
                offset += widths[0];
            }
        }
    }

    /**
     * Characters each strip holds, left to right; this order must match both the image and the
     * width table. Returns null for any other font number.
     */
    private static final String getCharset(int f) {
        String charStr = null;

        switch (f) {
            case 0:
                charStr = "?\u00bf!\u00a1:.,-ABCDEFGHIJKLMNOPQRSTUVWXYZ'/#\u00c1\u00c0\u00c2\u00c3\u00c4\u00c9\u00c8\u00ca\u00cb\u00cd\u00cc\u00ce\u00cf\u00d3\u00d2\u00d4\u00d5\u00d6\u00da\u00d9\u00db\u00dc\u00c7\u00d1\u00df0123456789@";
                break;
            case 1:
                charStr = "?\u00bf!\u00a1:.,-ABCDEFGHIJKLMNOPQRSTUVWXYZ'/#\u00c1\u00c0\u00c2\u00c3\u00c4\u00c9\u00c8\u00ca\u00cb\u00cd\u00cc\u00ce\u00cf\u00d3\u00d2\u00d4\u00d5\u00d6\u00da\u00d9\u00db\u00dc\u00c7\u00d1\u00df0123456789@+\u00a9";
                break;
            case 2:
                charStr = "0123456789+";
                break;
        }
        return charStr;
    }

    /**
     * Widths in pixels, one per charset character in the same order, except font 2, which keeps a
     * single shared width.
     */
    private static final byte[] getGlyphWidths(int f) {
        byte[] widths = null;

        switch (f) {
            case 0:
                widths = new byte[]
                {
                    6, 6, 2, 2, 2, 2, 3, 4, 6, 6, 6, 6, 5, 5, 6, 6, 2, 4, 6, 5, 9, 7, 6, 6,
                    7, 6, 5, 6, 6, 6, 10, 7, 8, 6, 3, 5, 9, 6, 6, 6, 6, 6, 5, 5, 5, 5, 3, 3,
                    4, 5, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 7, 7, 6, 3, 5, 5, 5, 5, 5, 5, 5, 5,
                    10
                };
                break;
            case 1:
                widths = new byte[]
                {
                    5, 5, 1, 1, 1, 1, 2, 4, 5, 5, 5, 5, 5, 5, 5, 5, 3, 5, 5, 4, 5, 5, 5,
                    5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 2, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
                    3, 3, 3, 3, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 2, 5, 5, 5, 5, 5,
                    5, 5, 5, 5, 5, 8
                };
                break;
            case 2:
                widths = new byte[]
                {
                    10
                };
                break;
        }
        return widths;
    }

    private static boolean isValidFont(int f) {
        if (f < 0 || f >= 3)
            return false;
        return true;
    }

    /**
     * True only when the image and both glyph tables are all present.
     */
    public static final boolean isLoaded(int f) {
        boolean allLoaded = false;
        if (isValidFont(f) && images[f] != null && glyphX[f] != null && glyphWidths[f] != null)
            allLoaded = true;
        return allLoaded;
    }

    /**
     * Reads the strip and builds the tables once; calling it on a loaded font does nothing and
     * still returns true. Returns false for an invalid number, or after printing the stack trace
     * when the image cannot be read.
     */
    public static final boolean load(int f) {
        if (isValidFont(f)) {
            try {
                if (!isLoaded(f)) {
                    images[f] = Image.createImage("/" + imageNames[f]);
                    loadGlyphs(f, getGlyphWidths(f), getCharset(f));
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * After this the font counts as not loaded, so draws with it return false until load runs
     * again.
     */
    public static final boolean unload(int f) {
        if (isValidFont(f)) {
            images[f] = null;
            glyphX[f] = null;
            glyphWidths[f] = null;
            return true;
        }
        return false;
    }

    public static final int getSpaceWidth(int f) {
        int spaceWidth = -1;
        if (isValidFont(f))
            spaceWidth = spaceWidths[f];
        return spaceWidth;
    }

    public static final int getLineGap(int f) {
        int rv = -1;
        if (isValidFont(f))
            rv = lineGaps[f];
        return rv;
    }

    /**
     * Searches the charset string rather than the tables, so it answers before load too;
     * measureText and drawText use it to send unknown characters, space included, to the space
     * width.
     */
    public static final boolean hasChar(int f, char c) {
        if (isValidFont(f)) {
            if (getCharset(f).indexOf(c) >= 0)
                return true;
        }
        return false;
    }

    public static final Image getImage(int f) {
        Image image = null;
        if (isLoaded(f))
            image = images[f];
        return image;
    }

    /**
     * The character code indexes the table directly, so callers check hasChar first; -1 when the
     * font is not loaded.
     */
    public static final int getCharWidth(int f, char c) {
        byte charLength = -1;
        if (isLoaded(f))
            charLength = glyphWidths[f][c];
        return charLength;
    }

    /**
     * Left edge of the glyph within the strip; it has the same precondition as getCharWidth.
     */
    public static final int getGlyphX(int f, char c) {
        short startX = (short) (-1);
        if (isLoaded(f))
            startX = glyphX[f][c];
        return startX;
    }

    public static final int getLineHeight(int f) {
        int lineHeight = -1;
        if (isValidFont(f))
            lineHeight = lineHeights[f];
        return lineHeight;
    }

    /**
     * Resets the clip to the full 176 by 220 area even when a negative color skips the fill.
     */
    public static final void clearScreen(Graphics g, int color) {
        g.setClip(0, 0, 176, 220);


        if (color >= 0) {
            g.setColor(color);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        }
    }

    /**
     * Works like clearScreen, but takes the color as red, green and blue parts and always fills.
     */
    public static final void fillScreen(Graphics g, int r, int green, int b) {
        g.setClip(0, 0, 176, 220);

        g.setColor(r, green, b);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
    }

    /**
     * Each glyph counts its width plus 1, and chars missing from the font, space among them, the
     * space width. This matches drawText, where fonts 0 and 1 add a char gap of 1 and font 2 adds
     * 1 by hand. Returns 0 when the font is not loaded.
     */
    public static final int measureText(int f, String text) {
        int width = 0;
        if (isLoaded(f)) {
            for (int i = 0; i < text.length(); i++) {
                if (!hasChar(f, text.charAt(i)))
                    width += getSpaceWidth(f);
                else
                    width += getCharWidth(f, text.charAt(i)) + 1;
            }
        }
        return width;
    }

    /**
     * Splits on single spaces and packs words greedily. Each word adds its measured width plus one
     * space width, and a new line starts when that sum passes wrapWidth or the current line ends
     * with a newline followed by a space. Every line keeps a trailing space, and a word wider than
     * wrapWidth still gets a line of its own. Returns null for an invalid font and one empty line
     * for empty text.
     */
    public static final String[] wrapText(int f, String text, int wrapWidth) {
        String words[];
        int offsetInText, width, spaceIdx;
        int currentLine;
        String lines[];
        Vector v = null;

        if (!isValidFont(f))
            return null;

        // empty strings should be rendered as empty (not just ignored)
        if (text.length() == 0)
            return new String[]
                   {
                       "",
                   };

        // split the text into words
        v = new Vector();
        width = wrapWidth;

        // Consecutive spaces produce empty words; a trailing space adds no empty final word,
        // because the loop stops once the offset reaches the end.
        for (offsetInText = 0, spaceIdx = 0; (offsetInText < text.length()) && (spaceIdx != -1);) {
            spaceIdx = text.indexOf(' ', offsetInText);
            if (spaceIdx != -1) {
                v.addElement(text.substring(offsetInText, spaceIdx));
                offsetInText = spaceIdx + 1;
            } else
                v.addElement(text.substring(offsetInText, text.length()));
        }

        currentLine = 0;
        width = 0;
        // Sized to the word count, which bounds the line count because each word starts at most
        // one line.
        lines = new String[v.size()];

        for (int i = 0; i < v.size(); i++) {
            if (lines[currentLine] == null)
                lines[currentLine] = "";

            String word = (String) v.elementAt(i);

            // With a space width of 4, wrapWidth 30 and words measuring 10 each, the first word
            // brings width to 14 and the second to 28, so both share a line; a third would reach
            // 42, start a new line and reset width to 14.
            width += measureText(f, word) + getSpaceWidth(f);

            if ((width <= wrapWidth) && (!lines[currentLine].endsWith("\n ")))
                lines[currentLine] = lines[currentLine] + word + " ";
            else {
                if (!lines[currentLine].equals(""))
                    currentLine++;
                width = measureText(f, word) + getSpaceWidth(f);
                lines[currentLine] = word + " ";
            }
        }

        // Drops the unused tail of lines.
        words = new String[currentLine + 1];
        System.arraycopy(lines, 0, words, 0, currentLine + 1);
        v.setSize(0);
        lines = null;
        v = null;
        return words;
    }

    /**
     * Draws up to lineCount lines from startLine, stopping early at the end of texts. The vertical
     * anchor applies once to the whole block and the horizontal anchor to each line. Returns false
     * without drawing when the font is not loaded.
     */
    public static final boolean drawLines(int f, String[] texts, int x, int y, int startLine, int lineCount, int anchor, Graphics g) {
        if (isLoaded(f)) {
            // For font 1 and three lines this is 3 × 10 + 2 × 1 = 32, so VCENTER moves y up by 16.
            // The height uses lineCount even when fewer lines remain.
            int height = (lineCount * BaseScreen.getLineHeight(f)) + ((lineCount - 1) * BaseScreen.getLineGap(f));

            if ((anchor & Graphics.BOTTOM) != 0)
                y -= height;
            else if ((anchor & Graphics.VCENTER) != 0)
                y -= height / 2;

            int newX = x, newY = y;
            for (int i = startLine; i < texts.length && (i < startLine + lineCount); i++) {
                if ((anchor & Graphics.RIGHT) != 0)
                    newX -= BaseScreen.measureText(f, texts[i]);
                else if ((anchor & Graphics.HCENTER) != 0)
                    newX -= BaseScreen.measureText(f, texts[i]) / 2;

                BaseScreen.drawText(f, texts[i], newX, newY, Graphics.TOP | Graphics.LEFT, g);
                // Resets x so each line's horizontal shift starts again from the caller's x.
                newX = x;
                newY += BaseScreen.getLineHeight(f) + BaseScreen.getLineGap(f);
            }
            return true;
        }
        return false;
    }

    /**
     * For each character it clips to the glyph's box and draws the whole strip shifted left by the
     * glyph's offset, so only that glyph shows; the caller's clip is saved first and restored at
     * the end.
     */
    public static final boolean drawText(int f, String text, int x, int y, int anchor, Graphics g) {
        if (isLoaded(f)) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();

            if ((anchor & Graphics.BOTTOM) != 0) { // move up by the line height
                y -= BaseScreen.getLineHeight(f);
            } else if ((anchor & Graphics.VCENTER) != 0) {
                y -= BaseScreen.getLineHeight(f) / 2;
            }

            if ((anchor & Graphics.RIGHT) != 0) { // shift left by the width of the string
                x -= BaseScreen.measureText(f, text);
            } else if ((anchor & Graphics.HCENTER) != 0) { // shift left by half the width of the string
                x -= BaseScreen.measureText(f, text) / 2;
            }

            int textLength = text.length();
            for (int i = 0; i < textLength; i++) {
                char c = text.charAt(i);
                if (BaseScreen.hasChar(f, c)) {
                    g.setClip(x, y, BaseScreen.getCharWidth(f, c), BaseScreen.getLineHeight(f));
                    // Example: font 2 glyph '1' at offset 10, drawn at x 50, puts the strip at x
                    // 40, and the clip from 50 to 60 shows just that glyph.
                    g.drawImage(BaseScreen.getImage(f), x - BaseScreen.getGlyphX(f, c), y, Graphics.TOP | Graphics.LEFT);
                    x += BaseScreen.getCharWidth(f, c) + BaseScreen.getCharGap(f);
                    if (f == 2)
                        x++;
                } else {
                    // For font 2 this gap is 0.
                    x += BaseScreen.getSpaceWidth(f);
                }
            }
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            return true;
        } else
            return false;
    }

    public static final int getCharGap(int f) {
        int rv = -1;
        if (isValidFont(f)) {
            rv = charGaps[f];
        }
        return rv;
    }
}
