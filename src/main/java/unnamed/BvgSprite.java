package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A small vector picture read from a .bvg resource. The file is a list of filled rectangles, six
 * numbers each: frame, x, y, width, height and the colour in hex. paint draws the rectangles of
 * the chosen frame in file order.
 */
public final class BvgSprite {
    private final int[][] shapes;
    private int frame;

    public BvgSprite(String name) {
        String text = Resources.readText(name);
        Vector words = new Vector();
        int start = -1;
        for (int i = 0; i <= text.length(); i++) {
            boolean space = i == text.length() || text.charAt(i) <= ' ';
            if (!space && start < 0) {
                start = i;
            } else if (space && start >= 0) {
                words.addElement(text.substring(start, i));
                start = -1;
            }
        }
        shapes = new int[words.size() / 6][6];
        for (int i = 0; i < shapes.length * 6; i++)
            shapes[i / 6][i % 6] = Integer.parseInt((String) words.elementAt(i), i % 6 == 5 ? 16 : 10);
    }

    public final void setFrame(int frame) {
        this.frame = frame;
    }

    public final void paint(Graphics g) {
        for (int i = 0; i < shapes.length; i++) {
            if (shapes[i][0] == frame) {
                g.setColor(shapes[i][5]);
                g.fillRect(shapes[i][1], shapes[i][2], shapes[i][3], shapes[i][4]);
            }
        }
    }
}
