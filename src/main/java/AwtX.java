/*
 * Gathers static AWT helpers for windows, layouts, colors and text. Window helpers find the
 * enclosing frame or window and place a window inside the screen area reported by MuiAWT, either
 * clamping it or snapping it to a corner or the centre. Each gridBagAdd overload builds a fresh
 * GridBagConstraints, sets only the given fields and adds the component to a container that must
 * already use GridBagLayout. Other helpers scale color channels to a bit depth, rasterise one
 * character through an offscreen image into a byte map via MuiPeer, and wrap text into lines no
 * wider than a pixel limit.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.IllegalComponentStateException;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.PixelGrabber;
import java.util.StringTokenizer;
import java.util.Vector;

class AwtX {
    AwtX() {}
    public static final boolean swing() {
        return false;
    }
    /**
     * Climbs to the root of the hierarchy and returns it only when it is a Frame, otherwise null.
     * The container itself must not be null.
     */
    public static final Frame mainFrameOf(Container container) {
        while (container.getParent() != null) container = container.getParent();
        return container instanceof Frame ? (Frame) container : null;
    }
    /**
     * Checks the component itself first, so a Window passed in is returned as is; null input or a
     * chain without a Window gives null.
     */
    public static final Window parentWindowOf(Component component) {
        while (component != null) {
            if (component instanceof Window) return (Window) component;
            component = component.getParent();
        }
        return null;
    }
    public static final boolean isWithinScreenWorkArea(Window window) {
        Dimension dimension = window.getSize();
        Rectangle rectangle = MuiAWT.getScreenWorkArea();
        Point point = window.getLocation();
        // True only when all four edges lie inside, and touching an edge counts as inside.
        // Example: in an area 1000 wide starting at 0, a window 300 wide at x 700 ends at 1000 and
        // passes, while at x 701 it fails.
        if (point.x < rectangle.x || point.y < rectangle.y || ((point.x + dimension.width) > (rectangle.x + rectangle.width)) || ((point.y + dimension.height) > (rectangle.y + rectangle.height))) return false;
        else return true;
    }
    public static final void moveWithinScreenWorkArea(Window window) {
        Dimension dimension = window.getSize();
        Rectangle rectangle = MuiAWT.getScreenWorkArea();
        Point point = window.getLocation();
        // Clamps to the far edge first and then to the near edge, so a window larger than the area
        // ends up aligned left or top. Example: area x 0, width 1000, window 300 wide at x 900
        // gives min(700, 900) = 700; a window 1200 wide gives min(-200, x) and then max(0, -200) =
        // 0.
        point.x = Math.max(rectangle.x, Math.min(rectangle.x + rectangle.width - dimension.width, point.x));
        point.y = Math.max(rectangle.y, Math.min(rectangle.y + rectangle.height - dimension.height, point.y));
        window.setLocation(point.x, point.y);
    }
    public static final void moveWithinScreen(Window window) {
        Dimension dimension = window.getSize();
        Dimension screenSize = MuiAWT.screenSize;
        Point point = window.getLocation();
        // Same clamp as moveWithinScreenWorkArea, but against the full screen size with its origin
        // taken as 0,0.
        point.x = Math.max(0, Math.min(screenSize.width - dimension.width, point.x));
        point.y = Math.max(0, Math.min(screenSize.height - dimension.height, point.y));
        window.setLocation(point.x, point.y);
    }
    public static final void moveMe(Window window, int position) {
        Dimension dimension = window.getSize();
        Rectangle rectangle = MuiAWT.getScreenWorkArea();
        // 16 snaps to bottom left, 18 to top left, 12 to top right, 14 to bottom right, 10 to the
        // centre and 15 to bottom centre of the work area; any other value leaves the window where
        // it is.
        switch (position) {
            case 16:
                window.setLocation(rectangle.x, rectangle.y + rectangle.height - dimension.height);
                break;
            case 18:
                window.setLocation(rectangle.x, rectangle.y);
                break;
            case 12:
                window.setLocation(rectangle.x + rectangle.width - dimension.width, rectangle.y);
                break;
            case 14:
                window.setLocation(rectangle.x + rectangle.width - dimension.width, rectangle.y + rectangle.height - dimension.height);
                break;
            case 10:
                // Integer division rounds the centring offset down, e.g. area width 1001 and
                // window width 300 put the window 350 pixels in.
                window.setLocation(rectangle.x + (rectangle.width - dimension.width) / 2, rectangle.y + (rectangle.height - dimension.height) / 2);
                break;
            case 15:
                window.setLocation(rectangle.x + (rectangle.width - dimension.width) / 2, rectangle.y + rectangle.height - dimension.height);
                break;
        }
    }
    public static final void gridBagAdd(Container container, int gridx, int gridy, int gridwidth, int gridheight, int anchor, Component component) {
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        // Passing -1 keeps the default GridBagConstraints.RELATIVE, which places the component
        // right after the one added before it.
        if (gridx != -1) gridbagconstraints.gridx = gridx;
        if (gridy != -1) gridbagconstraints.gridy = gridy;
        gridbagconstraints.gridwidth = gridwidth;
        gridbagconstraints.gridheight = gridheight;
        gridbagconstraints.anchor = anchor;
        // A container without GridBagLayout gets IllegalArgumentException and nothing is added.
        if (container.getLayout() instanceof GridBagLayout) {
            ((GridBagLayout) container.getLayout()).setConstraints(component, gridbagconstraints);
            container.add(component);
        } else throw new IllegalArgumentException();
    }
    public static final void gridBagAdd(Container container, int gridx, int gridy, int gridwidth, int gridheight, int anchor, int fill, Component component) {
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        if (gridx != -1) gridbagconstraints.gridx = gridx;
        if (gridy != -1) gridbagconstraints.gridy = gridy;
        gridbagconstraints.gridwidth = gridwidth;
        gridbagconstraints.gridheight = gridheight;
        gridbagconstraints.anchor = anchor;
        gridbagconstraints.fill = fill;
        if (container.getLayout() instanceof GridBagLayout) {
            ((GridBagLayout) container.getLayout()).setConstraints(component, gridbagconstraints);
            container.add(component);
        } else throw new IllegalArgumentException();
    }
    /**
     * Delegates with fill NONE, the same default the overloads without a fill argument keep.
     */
    public static final void gridBagAdd(Container container, int gridx, int gridy, int gridwidth, int gridheight, int anchor, Component component, Insets insets) {
        gridBagAdd(container, gridx, gridy, gridwidth, gridheight, anchor, GridBagConstraints.NONE, component, insets);
    }
    public static final void gridBagAdd(Container container, int gridx, int gridy, int gridwidth, int gridheight, int anchor, int fill, Component component, Insets insets) {
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        if (gridx != -1) gridbagconstraints.gridx = gridx;
        if (gridy != -1) gridbagconstraints.gridy = gridy;
        gridbagconstraints.gridwidth = gridwidth;
        gridbagconstraints.gridheight = gridheight;
        gridbagconstraints.anchor = anchor;
        gridbagconstraints.fill = fill;
        gridbagconstraints.insets = insets;
        if (container.getLayout() instanceof GridBagLayout) {
            ((GridBagLayout) container.getLayout()).setConstraints(component, gridbagconstraints);
            container.add(component);
        } else throw new IllegalArgumentException();
    }
    /**
     * Weights decide how spare space is shared out; overloads without weights leave them at 0, so
     * their components get none of it.
     */
    public static final void gridBagAdd(Container container, int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty, int anchor, int fill, Component component, Insets insets) {
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        if (gridx != -1) gridbagconstraints.gridx = gridx;
        if (gridy != -1) gridbagconstraints.gridy = gridy;
        gridbagconstraints.gridwidth = gridwidth;
        gridbagconstraints.gridheight = gridheight;
        gridbagconstraints.anchor = anchor;
        gridbagconstraints.fill = fill;
        gridbagconstraints.insets = insets;
        gridbagconstraints.weightx = weightx;
        gridbagconstraints.weighty = weighty;
        if (container.getLayout() instanceof GridBagLayout) {
            ((GridBagLayout) container.getLayout()).setConstraints(component, gridbagconstraints);
            container.add(component);
        } else throw new IllegalArgumentException();
    }
    public static final void gridBagAdd(Container container, int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty, int anchor, Component component, Insets insets) {
        gridBagAdd(container, gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, GridBagConstraints.NONE, component, insets);
    }
    /**
     * Same as the full overload but keeps the default zero insets.
     */
    public static final void gridBagAdd(Container container, int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty, int anchor, int fill, Component component) {
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        if (gridx != -1) gridbagconstraints.gridx = gridx;
        if (gridy != -1) gridbagconstraints.gridy = gridy;
        gridbagconstraints.gridwidth = gridwidth;
        gridbagconstraints.gridheight = gridheight;
        gridbagconstraints.anchor = anchor;
        gridbagconstraints.fill = fill;
        gridbagconstraints.weightx = weightx;
        gridbagconstraints.weighty = weighty;
        if (container.getLayout() instanceof GridBagLayout) {
            ((GridBagLayout) container.getLayout()).setConstraints(component, gridbagconstraints);
            container.add(component);
        } else throw new IllegalArgumentException();
    }
    /**
     * Keeps both the default fill NONE and zero insets.
     */
    public static final void gridBagAdd(Container container, int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty, int anchor, Component component) {
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        if (gridx != -1) gridbagconstraints.gridx = gridx;
        if (gridy != -1) gridbagconstraints.gridy = gridy;
        gridbagconstraints.gridwidth = gridwidth;
        gridbagconstraints.gridheight = gridheight;
        gridbagconstraints.anchor = anchor;
        gridbagconstraints.weightx = weightx;
        gridbagconstraints.weighty = weighty;
        if (container.getLayout() instanceof GridBagLayout) {
            ((GridBagLayout) container.getLayout()).setConstraints(component, gridbagconstraints);
            container.add(component);
        } else throw new IllegalArgumentException();
    }
    /**
     * Channels arrive in the range 0 to 255 and are shifted to the requested bit depth. Example:
     * red 200 at 5 bits gives 200 >> 3 = 25, and at 10 bits gives 200 << 2 = 800; at 8 bits the
     * values are unchanged. Index 0 holds red, 2 holds blue.
     */
    public static final int[] toRGB(Color color, int bits) {
        int[] rgb = new int[3];
        int blue = color.getBlue();
        int green = color.getGreen();
        int red = color.getRed();
        rgb[2] = blue;
        rgb[1] = green;
        rgb[0] = red;
        if (bits < 8) {
            rgb[2] >>= 8 - bits;
            rgb[1] >>= 8 - bits;
            rgb[0] >>= 8 - bits;
        }
        if (bits > 8) {
            rgb[2] <<= bits - 8;
            rgb[1] <<= bits - 8;
            rgb[0] <<= bits - 8;
        }
        return rgb;
    }
    /**
     * Same scaling as toRGB with the order reversed, so index 0 holds blue and 2 holds red.
     */
    public static final int[] toBGR(Color color, int bits) {
        int[] bgr = new int[3];
        int blue = color.getBlue();
        int green = color.getGreen();
        int red = color.getRed();
        bgr[0] = blue;
        bgr[1] = green;
        bgr[2] = red;
        if (bits < 8) {
            bgr[2] >>= 8 - bits;
            bgr[1] >>= 8 - bits;
            bgr[0] >>= 8 - bits;
        }
        if (bits > 8) {
            bgr[2] <<= bits - 8;
            bgr[1] <<= bits - 8;
            bgr[0] <<= bits - 8;
        }
        return bgr;
    }
    /**
     * Gives the component's position relative to the native window's outer top-left. Example: a
     * component at screen 150,120 in a window whose rectangle starts at 100,80 yields 50,40.
     */
    public static final Point getLocationOnWindow(long windowHandle, Component component) throws IllegalComponentStateException {
        try {
            Point point = component.getLocationOnScreen();
            Rectangle rectangle = new Rectangle();
            WinPeer.GetWindowRect(windowHandle, rectangle);
            point.x -= rectangle.x;
            point.y -= rectangle.y;
            return point;
        } catch (NullPointerException nullpointerexception) {
            throw new IllegalComponentStateException();
        }
    }
    public static final int scrollbarMaxIncExcl() {
        return 1;
    }
    /**
     * Draws c in white on black at x 0 and the given baseline, so lit pixels mark the glyph, then
     * hands the grabbed pixels to MuiPeer.charmapfixup to fill charMap.
     */
    public static final void getCharMap(Component component, Font font, char c, byte[] charMap, int width, int height, int baseline) {
        Object object = null;
        Graphics graphics = null;
        Image image;
        try {
            image = component.createImage(width, height);
            graphics = image.getGraphics();
            graphics.setColor(Color.black);
            graphics.fillRect(0, 0, width, height);
            graphics.setColor(Color.white);
            graphics.setFont(font);
            char[] cs = new char[1];
            cs[0] = c;
            graphics.drawChars(cs, 0, 1, 0, baseline);
        } finally {
            // Disposing in finally releases the graphics context even when drawing throws.
            if (graphics != null) graphics.dispose();
        }
        int[] pixels = new int[width * height];
        PixelGrabber pixelgrabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
        try {
            // Waits at most one second; an interruption is ignored and the pixels gathered so far
            // are passed on.
            pixelgrabber.grabPixels(1000L);
        } catch (InterruptedException interruptedexception) {
        }
        MuiPeer.charmapfixup(charMap, pixels, width * height);
    }
    public static final String[] buildText(Font font, int maxWidth, String text) {
        return buildText(Toolkit.getDefaultToolkit().getFontMetrics(font), maxWidth, text);
    }
    /**
     * Greedy wrap: a word joins the current line while line, one space and word fit within
     * maxWidth; otherwise the line is closed and the word starts the next. Example with 40 pixel
     * words, a 5 pixel space and a limit of 100: "aa bb" measures 85, adding "cc" would make 130,
     * so "aa bb" is emitted and "cc" starts a new line. A word wider than the limit still gets its
     * own unsplit line.
     */
    public static final String[] buildText(FontMetrics fontmetrics, int maxWidth, String text) {
        Vector vector = new Vector();
        // Tokens split on spaces, tabs and line breaks alike, so a newline in text does not force
        // a line break.
        StringTokenizer stringtokenizer = new StringTokenizer(text);
        String line = "";
        String unused = "";
        // leading spaces of the text indent the first line
        for (int index = 0; index < text.length(); index++) {
            if (text.charAt(index) != ' ') break;
            line += " ";
        }
        while (stringtokenizer.hasMoreTokens()) {
            String word = stringtokenizer.nextToken();
            if (line.length() == 0)
                line = word;
            else if (fontmetrics.stringWidth(line) + fontmetrics.stringWidth(" ") + fontmetrics.stringWidth(word) <= maxWidth)
                line = line + " " + word;
            else {
                vector.addElement(line);
                line = word;
            }
        }
        // Keeps the last partial line; text with no words and no leading spaces returns an empty
        // array.
        if (line.length() != 0) vector.addElement(line);
        String[] lines = new String[vector.size()];
        vector.copyInto(lines);
        return lines;
    }
    /**
     * Joins two line arrays with gap empty strings between them, e.g. 2 head lines, gap 1 and 3
     * tail lines give 6 entries with "" at index 2. The gap must not be negative.
     */
    public static final String[] buildText(String[] head, int gap, String[] tail) {
        String[] combined = new String[head.length + tail.length + gap];
        int position = head.length;
        for (int index = 0; index < position; index++) combined[index] = head[index];
        for (int index = 0; index < gap; index++) combined[position++] = "";
        for (int index = 0; index < tail.length; index++) combined[position + index] = tail[index];
        return combined;
    }
}
