/*
 * Draws a fixed-font reference table of shutter speeds in milliseconds for sixteen shutter
 * positions (labelled 0 to F) under four mode pairs, followed by a legend of mode abbreviations.
 * The constructor measures the font once to get a character cell and sizes the canvas in those
 * cells; paint places every string on that grid. Each table cell comes from formatShutterSpeed,
 * which asks the static shutterSpeed for a time derived from the period given to the constructor
 * and pads it to a 12-character column with aligned decimal points.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class UniqUPXXXDescription extends MuiCanvas {

    /**
     * Character cell size in pixels: dy is the font's line height and dx the width of "0", used as
     * the width of every column.
     */
    int     dx;
    int     dy;
    int     xpad = 10;
    int     ypad = 10;
    /**
     * Multiplied by a divisor in shutterSpeed; formatShutterSpeed scales the product by 1000 under
     * a msec header, so it is taken in seconds.
     */
    double  hperiod;

    public UniqUPXXXDescription(double hperiod) {
        FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
                    dy = fm.getHeight();
                    dx = fm.stringWidth("0");
        setFont(MuiStyle.fixedFont());
        // 58 columns matches the width of the header lines and 28 rows covers rows 0 to 27, the
        // last legend line; changing the text layout needs these counts changed too.
        setSize(dx * 58 + 2 * xpad, dy * 28 + 2 * ypad);
        this.hperiod = hperiod;
    }

    /**
     * The y coordinate given to drawString is the text baseline, so row 0's baseline sits at ypad
     * and its ascent falls inside the top padding.
     */
    private void  drawTextAt(Graphics g, int col, int row, String text) {
        g.drawString(text, xpad + col * dx, ypad + row * dy);
    }

    public void  paint(Graphics g) {
        drawTextAt(g, 0,  0, "Shutter    --------  Shutter Speed (msec) in Mode  -------");
        drawTextAt(g, 0,  1, "Position   NS+NM       NS+AM       DS+NM       DS+AM");
        drawTextAt(g, 0,  2, "----------------------------------------------------------");
        // Each data row is an 11-character label then four 12-character cells in header order;
        // screen row r+3 shows shutter value r, and values 10 to 15 are labelled A to F.
        drawTextAt(g, 0,  3, "0          " +formatShutterSpeed(0,  "NS+NM",12)
                            +formatShutterSpeed(0,  "NS+AM",12)
                            +formatShutterSpeed(0,  "DS+NM",12)
                            +formatShutterSpeed(0,  "DS+AM",12));
        drawTextAt(g, 0,  4, "1          " +formatShutterSpeed(1,  "NS+NM",12)
                            +formatShutterSpeed(1,  "NS+AM",12)
                            +formatShutterSpeed(1,  "DS+NM",12)
                            +formatShutterSpeed(1,  "DS+AM",12));
        drawTextAt(g, 0,  5, "2          " +formatShutterSpeed(2,  "NS+NM",12)
                            +formatShutterSpeed(2,  "NS+AM",12)
                            +formatShutterSpeed(2,  "DS+NM",12)
                            +formatShutterSpeed(2,  "DS+AM",12));
        drawTextAt(g, 0,  6, "3          " +formatShutterSpeed(3,  "NS+NM",12)
                            +formatShutterSpeed(3,  "NS+AM",12)
                            +formatShutterSpeed(3,  "DS+NM",12)
                            +formatShutterSpeed(3,  "DS+AM",12));
        drawTextAt(g, 0,  7, "4          " +formatShutterSpeed(4,  "NS+NM",12)
                            +formatShutterSpeed(4,  "NS+AM",12)
                            +formatShutterSpeed(4,  "DS+NM",12)
                            +formatShutterSpeed(4,  "DS+AM",12));
        drawTextAt(g, 0,  8, "5          " +formatShutterSpeed(5,  "NS+NM",12)
                            +formatShutterSpeed(5,  "NS+AM",12)
                            +formatShutterSpeed(5,  "DS+NM",12)
                            +formatShutterSpeed(5,  "DS+AM",12));
        drawTextAt(g, 0,  9, "6          " +formatShutterSpeed(6,  "NS+NM",12)
                            +formatShutterSpeed(6,  "NS+AM",12)
                            +formatShutterSpeed(6,  "DS+NM",12)
                            +formatShutterSpeed(6,  "DS+AM",12));
        drawTextAt(g, 0, 10, "7          " +formatShutterSpeed(7,  "NS+NM",12)
                            +formatShutterSpeed(7,  "NS+AM",12)
                            +formatShutterSpeed(7,  "DS+NM",12)
                            +formatShutterSpeed(7,  "DS+AM",12));
        drawTextAt(g, 0, 11, "8          " +formatShutterSpeed(8,  "NS+NM",12)
                            +formatShutterSpeed(8,  "NS+AM",12)
                            +formatShutterSpeed(8,  "DS+NM",12)
                            +formatShutterSpeed(8,  "DS+AM",12));
        drawTextAt(g, 0, 12, "9          " +formatShutterSpeed(9,  "NS+NM",12)
                            +formatShutterSpeed(9,  "NS+AM",12)
                            +formatShutterSpeed(9,  "DS+NM",12)
                            +formatShutterSpeed(9,  "DS+AM",12));
        drawTextAt(g, 0, 13, "A          " +formatShutterSpeed(10, "NS+NM",12)
                            +formatShutterSpeed(10, "NS+AM",12)
                            +formatShutterSpeed(10, "DS+NM",12)
                            +formatShutterSpeed(10, "DS+AM",12));
        drawTextAt(g, 0, 14, "B          " +formatShutterSpeed(11, "NS+NM",12)
                            +formatShutterSpeed(11, "NS+AM",12)
                            +formatShutterSpeed(11, "DS+NM",12)
                            +formatShutterSpeed(11, "DS+AM",12));
        drawTextAt(g, 0, 15, "C          " +formatShutterSpeed(12, "NS+NM",12)
                            +formatShutterSpeed(12, "NS+AM",12)
                            +formatShutterSpeed(12, "DS+NM",12)
                            +formatShutterSpeed(12, "DS+AM",12));
        drawTextAt(g, 0, 16, "D          " +formatShutterSpeed(13, "NS+NM",12)
                            +formatShutterSpeed(13, "NS+AM",12)
                            +formatShutterSpeed(13, "DS+NM",12)
                            +formatShutterSpeed(13, "DS+AM",12));
        drawTextAt(g, 0, 17, "E          " +formatShutterSpeed(14, "NS+NM",12)
                            +formatShutterSpeed(14, "NS+AM",12)
                            +formatShutterSpeed(14, "DS+NM",12)
                            +formatShutterSpeed(14, "DS+AM",12));
        drawTextAt(g, 0, 18, "F          " +formatShutterSpeed(15, "NS+NM",12)
                            +formatShutterSpeed(15, "NS+AM",12)
                            +formatShutterSpeed(15, "DS+NM",12)
                            +formatShutterSpeed(15, "DS+AM",12));
        // Row 19 is left blank to separate the table from the legend.
        drawTextAt(g, 0, 20, "------ MODES ------");
        drawTextAt(g, 0, 21, "NP:  No Pre-Sweep");
        drawTextAt(g, 0, 22, "DS:  Double Sweep");
        drawTextAt(g, 0, 23, "NR:  Normal Readout");
        drawTextAt(g, 0, 24, "RI:  Readout Inhibit");
        drawTextAt(g, 0, 25, "PS:  Pre-Sweep");
        drawTextAt(g, 0, 26, "NM:  Normal Mode");
        drawTextAt(g, 0, 27, "AM:  Aync Mode");
    }

    /**
     * A negative time from shutterSpeed prints "pulse width", eleven characters padded to
     * fieldWidth. Otherwise the time is converted to milliseconds, formatted by
     * MuiPeer.doubleToFE, left-padded so the '.' lands at index 3, then right-padded to
     * fieldWidth; text already wider is not cut.
     */
    String formatShutterSpeed(int aShutterValue, String modePair, int fieldWidth) {
        String res = "";
        double shutterSpeed = shutterSpeed(hperiod, aShutterValue, modePair);
        if (shutterSpeed < 0.0)
            res = "pulse width" + StringX.repeatedChars(' ', Math.max(0, fieldWidth - 11));
        else {
            res = MuiPeer.doubleToFE(1000.0 * shutterSpeed, 3, fieldWidth, 0, false);
            // If the formatted text were "51.200", '.' is at index 2 and one space is added; with
            // no '.', indexOf gives -1 and four spaces are added.
            int ind = res.indexOf('.');
            res = StringX.repeatedChars(' ', Math.max(0, 3 - ind)) + res;
            res = res + StringX.repeatedChars(' ', Math.max(0, fieldWidth - res.length()));
        }
        return  res;
    }

    /**
     * Maps a raw value 0 to 15 and a mode pair to period times an entry of div, each pair with its
     * own offsets: NS+NM uses div[v] up to 9 then div[v+1]; NS+AM uses div[0] at 0, DS+AM div[1],
     * and both shift by one up to 8 and by two from 9; DS+NM shifts by one throughout. Value 15 in
     * the two AM pairs returns -1.0; any other mode string or value returns 0.0.
     */
    static double  shutterSpeed(double period, int rawShutterValue, String modePair) {
        final double  div[]       = {
            512.0, 256.0, 128.0,  64.0,   32.0,
            16.0,    8.0,   6.0, 5.0, 4.0,
            3.5, 3.0,   2.5,    2.0,   1.5,
            1.0,   0.5
        };
        if (modePair.equals("NS+NM"))
            switch (rawShutterValue) {
                case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
                case 8: case 9:
                        // With a period of 0.0001, value 0 gives 0.0001 × 512 = 0.0512 s, shown as
                        // 51.2 ms; value 10 skips to div[11] = 3.0, giving 0.3 ms.
                        return  period * div[rawShutterValue];
                case 10: case 11: case 12: case 13: case 14: case 15:
                        return  period * div[rawShutterValue + 1];
                default:
                        break;
            }
        if (modePair.equals("NS+AM"))
            switch (rawShutterValue) {
                case 0:
                        return  period * div[rawShutterValue];
                case 1: case 2: case 3: case 4: case 5: case 6: case 7: case 8:
                        return  period * div[rawShutterValue + 1];
                case 9: case 10: case 11: case 12: case 13: case 14:
                        // The largest index reached is 16, at value 14 here and at 15 in DS+NM,
                        // which is div's last entry.
                        return  period * div[rawShutterValue + 2];
                case 15:
                        return  -1.0;
                default:
                        break;
            }
        if (modePair.equals("DS+NM"))
            switch (rawShutterValue) {
                case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
                case 8: case 9: case 10:    case 11:  case 12: case 13: case 14:
                case 15:
                        return  period * div[rawShutterValue + 1];
                default:
                        break;
            }
        if (modePair.equals("DS+AM"))
            switch (rawShutterValue) {
                case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
                case 8:
                        return  period * div[rawShutterValue + 1];
                case 9: case 10: case 11: case 12: case 13: case 14:
                        return  period * div[rawShutterValue + 2];
                case 15:
                        return  -1.0;
                default:
                        break;
            }
        return  0.0;
    }
}
