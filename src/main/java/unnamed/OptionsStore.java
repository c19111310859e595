package unnamed;

/**
 * What the next online request asks for: mode 0 only the rankings, mode 1 also sends the saved
 * score.
 */
public final class OptionsStore {
    private static int mode;

    public static final void setMode(int m) {
        mode = m;
    }

    public static final int getMode() {
        return mode;
    }
}
