/*
 * A mutable settings record for one screen of a multi-screen-control switch, with two heads that
 * have identical grid fields and one Resolution each. The constructor resets both heads through
 * initDefaults1 and initDefaults2, and callers can run these later to unplace a single head. Both
 * methods are final, so the constructor's calls cannot reach an override. The nested Resolution
 * converts between width and height and the text form. Setters store values as given, without
 * range checks.
 */
package de.welberen.draco.tera.common.hidswitch.mscconfig;

/**
 * Settings of one screen of a multi-screen-control HID switch: its place in the grid for the
 * first head (x1, y1, col1, row1) and, when dual-head, for the second head (x2, y2, col2, row2),
 * in grid units, plus the resolution of each head and the USB 2.0 switch. A head whose place is
 * all zero is not placed and sits in the docking area.
 */
public class ScreenData {

    private static final int DEFAULT_WIDTH = 1920;
    private static final int DEFAULT_HEIGHT = 1080;

    /**
     * Width and height of a head in pixels, written as "WIDTHxHEIGHT", for example "1920x1080".
     */
    public static class Resolution {

        private int width;
        private int height;

        public Resolution(final int width, final int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Reads "WIDTHxHEIGHT". A missing or non-numeric part counts as 0, so "x" gives 0x0.
         */
        public static Resolution parse(final String text) {
            int w = 0;
            int h = 0;
            if (text != null) {
                // Splits on x or X with limit -1, so trailing empty parts are kept: "1920x" gives
                // width 1920 and height 0, and " 1280X720 " gives 1280 by 720. Parts after the
                // second are ignored, so "1x2x3" gives 1 by 2. An empty text gives one empty part,
                // which reads as 0.
                final String[] parts = text.trim().split("[xX]", -1);
                w = parsePart(parts[0]);
                if (parts.length > 1) {
                    h = parsePart(parts[1]);
                }
            }
            return new Resolution(w, h);
        }

        /**
         * Each part is trimmed before parsing, so " 720" counts. A signed value such as "-5"
         * parses as negative. A number beyond int range counts as 0, like any other
         * NumberFormatException.
         */
        private static int parsePart(final String part) {
            try {
                return Integer.parseInt(part.trim());
            } catch (NumberFormatException ex) {
                return 0;
            }
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(final int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(final int height) {
            this.height = height;
        }

        /**
         * This is the inverse of parse for any values. Width 1280 and height 720 give "1280x720",
         * which parse reads back to the same numbers.
         */
        public String getResolutionString() {
            return width + "x" + height;
        }
    }

    private final int id;
    private boolean usb20Enabled;
    /**
     * Starts false. initDefaults1 and initDefaults2 never touch it; only setDualhead changes it.
     */
    private boolean dualhead = false;

    private int x1;
    private int y1;
    private int col1;
    private int row1;
    private Resolution resolution1;

    private int x2;
    private int y2;
    private int col2;
    private int row2;
    private Resolution resolution2;

    /**
     * A screen with USB 2.0 off.
     *
     * @param id zero-based screen id
     */
    public ScreenData(final int id) {
        this(id, false);
    }

    public ScreenData(final int id, final boolean usb20Enabled) {
        this.id = id;
        this.usb20Enabled = usb20Enabled;
        initDefaults1();
        initDefaults2();
    }

    /**
     * Takes the first head out of the grid and sets its default resolution.
     */
    public final void initDefaults1() {
        x1 = 0;
        y1 = 0;
        col1 = 0;
        row1 = 0;
        // A new Resolution is made on each call, so heads never share one. getResolution1 hands
        // out this live object, so calling setWidth on it changes the screen directly.
        resolution1 = new Resolution(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * Takes the second head out of the grid and sets its default resolution. Dual-head stays as
     * it is.
     */
    public final void initDefaults2() {
        x2 = 0;
        y2 = 0;
        col2 = 0;
        row2 = 0;
        resolution2 = new Resolution(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    public int getId() {
        return id;
    }

    public boolean isUsb20Enabled() {
        return usb20Enabled;
    }

    public void setUsb20Enabled(final boolean usb20Enabled) {
        this.usb20Enabled = usb20Enabled;
    }

    public boolean isDualhead() {
        return dualhead;
    }

    public void setDualhead(final boolean dualhead) {
        this.dualhead = dualhead;
    }

    public int getX1() {
        return x1;
    }

    public void setX1(final int x1) {
        this.x1 = x1;
    }

    public int getY1() {
        return y1;
    }

    public void setY1(final int y1) {
        this.y1 = y1;
    }

    public int getCol1() {
        return col1;
    }

    public void setCol1(final int col1) {
        this.col1 = col1;
    }

    public int getRow1() {
        return row1;
    }

    public void setRow1(final int row1) {
        this.row1 = row1;
    }

    public Resolution getResolution1() {
        return resolution1;
    }

    /**
     * Stores the given object itself, so the caller and this screen share it from then on.
     */
    public void setResolution1(final Resolution resolution1) {
        this.resolution1 = resolution1;
    }

    public int getX2() {
        return x2;
    }

    public void setX2(final int x2) {
        this.x2 = x2;
    }

    public int getY2() {
        return y2;
    }

    public void setY2(final int y2) {
        this.y2 = y2;
    }

    public int getCol2() {
        return col2;
    }

    public void setCol2(final int col2) {
        this.col2 = col2;
    }

    public int getRow2() {
        return row2;
    }

    public void setRow2(final int row2) {
        this.row2 = row2;
    }

    public Resolution getResolution2() {
        return resolution2;
    }

    public void setResolution2(final Resolution resolution2) {
        this.resolution2 = resolution2;
    }
}
