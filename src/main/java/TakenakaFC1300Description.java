/*
 * Draws a fixed reference card for the FC1300 rear switches: a left table mapping exposure
 * positions 0 to 9 to high and low speed shutter times, and a right table mapping mode positions
 * to the control each one selects. The constructor sizes the canvas from the fixed font's
 * character metrics, and paint places every string on a character grid through drawGridText, so
 * the layout scales with the font.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

//=============================================================================
//  TakenakaFC1300Description.java

//=============================================================================
//
  class TakenakaFC1300Description extends MuiCanvas
  {
  /**
   * dx and dy are the width of one "0" and the line height of the fixed font, set once in the
   * constructor; xpad and ypad are pixel margins on each side.
   */
  int dx, dy, xpad = 10, ypad = 10;

//=============================================================================
//

  public TakenakaFC1300Description()
    {
    // The same fixed font is measured here and then set on the canvas, so the grid cell size
    // matches the glyphs that paint actually draws.
    FontMetrics f = getFontMetrics(MuiStyle.fixedFont());
    dy = f.getHeight(); dx = f.stringWidth("0");
    setFont(MuiStyle.fixedFont());
    // Sized for 76 columns by 16 rows plus padding on both sides; for example, with dx 7 and dy 14
    // this is 532+20 = 552 by 224+20 = 244 pixels.
    setSize(76*dx + xpad + xpad, 16*dy + ypad + ypad);
    }

//=============================================================================
// Draws text at a column/row position of the fixed-width grid.
  private void drawGridText(Graphics g, int i, int j, String s)
    {
    // Column i and row j become pixel offsets from the margins; drawString places text on its
    // baseline, so row 0 has its baseline at ypad and its glyphs rise into the top margin.
    g.drawString(s,xpad + i*dx,ypad + j*dy);
    }

//=============================================================================
//
  public void paint(Graphics g)
    {
    // The left table uses column 0 for the switch position, column 4 for the high-speed shutter
    // and column 18 for the low-speed shutter, ending by column 31.
    drawGridText(g,4,0,  "SHUTTER CONTROL SWITCH");
    drawGridText(g,4,1,  "High Speed");
    drawGridText(g,18,1, "Low Speed");
    drawGridText(g,0,2,  "#");
    drawGridText(g,6,2,  "(successive mode)");
    drawGridText(g,0,3,  "-------------------------------");
    drawGridText(g,0,4,  "0");
    drawGridText(g,4,4,  "default");
    drawGridText(g,18,4, "default");
    drawGridText(g,0,5,  "1");
    drawGridText(g,4,5,  "1/10000 (1H)");
    drawGridText(g,18,5, "1/6 (2V)");
    drawGridText(g,0,6,  "2");
    drawGridText(g,4,6,  "1/5400 (2H)");
    drawGridText(g,18,6, "1/4 (3V)");
    drawGridText(g,0,7,  "3");
    drawGridText(g,4,7,  "1/2000 (6H)");
    drawGridText(g,18,7, "1/3 (4V)");
    drawGridText(g,0,8,  "4");
    drawGridText(g,4,8,  "1/1000 (12H)");
    drawGridText(g,18,8, "1/2 (6V)");
    drawGridText(g,0,9,  "5");
    drawGridText(g,4,9,  "1/500 (25H)");
    drawGridText(g,18,9, "1 sec. (12V)");
    drawGridText(g,0,10, "6");
    drawGridText(g,4,10, "1/250 (50H)");
    drawGridText(g,18,10,"2 sec. (24V)");
    drawGridText(g,0,11, "7");
    drawGridText(g,4,11, "1/125 (100H)");
    drawGridText(g,18,11,"3 sec. (36V)");
    drawGridText(g,0,12, "8");
    drawGridText(g,4,12, "1/60 (208H)");
    drawGridText(g,18,12,"4 sec. (48V)");
    drawGridText(g,0,13, "9");
    drawGridText(g,4,13, "1/24 (525H)");
    drawGridText(g,18,13,"5 sec. (60V)");
    drawGridText(g,4,14, "use #9 for pulse duration");

    // The right table puts the position in column 34, the control in column 38 and its up/down
    // meaning in column 54; the longest entries, the dashed rule and "(shortened / extended)", end
    // exactly at column 76, the canvas width.
    drawGridText(g,38,0,  "MODE CONTROL SWITCH");
    drawGridText(g,34,1,  "#");
    drawGridText(g,38,1, "Controls");
    drawGridText(g,54,1, "(up/down switch)");
    drawGridText(g,34,2,  "------------------------------------------");
    drawGridText(g,34,3,  "0");
    drawGridText(g,38,3, "Gain change");
    drawGridText(g,54,3, "(increase / decrease)");
    drawGridText(g,34,4,  "1");
    drawGridText(g,38,4, "Preset MGC 1");
    drawGridText(g,54,4, "(16 / 9 dB)");
    drawGridText(g,34,5,  "2");
    drawGridText(g,38,5, "Preset MGC 2");
    drawGridText(g,54,5, "(28 / 2 dB)");
    drawGridText(g,34,6,  "3");
    drawGridText(g,38,6, "Gain mode");
    drawGridText(g,54,6, "(MGC / AGC)");
    drawGridText(g,34,7,  "4");
    drawGridText(g,38,7, "Gamma");
    drawGridText(g,54,7, "(1.0 / 0.45)");
    drawGridText(g,34,8,  "5");
    drawGridText(g,38,8, "Shutter mode");
    drawGridText(g,54,8,"(successive / pulse)");
    drawGridText(g,34,9,  "6");
    drawGridText(g,38,9, "Shutter Speed");
    drawGridText(g,54,9, "(high / low)");
    drawGridText(g,34,10,  "7");
    drawGridText(g,38,10,"Exposure time");
    drawGridText(g,54,10,"(shortened / extended)");
    drawGridText(g,34,11,  "8");
    drawGridText(g,38,11,"Black level");
    drawGridText(g,54,11,"(up / down");
    drawGridText(g,34,12,  "9");
    drawGridText(g,38,12,"Frame mode");
    drawGridText(g,54,12,"(12 / 24 Hz)");
    drawGridText(g,34,13,  "B-D");
    drawGridText(g,38,13,"Program pages");
    drawGridText(g,54,13,"(read / write)");
    }

  }

/********** end of TakenakaFC1300Description.java **********/
