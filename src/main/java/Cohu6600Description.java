/*
 * Draws a fixed reference table that lists shutter speeds and their three switch positions, on a
 * canvas sized from the fixed font. Text sits on a character grid: column x and row y become
 * pixels through the width of "0", the line height and the padding.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

@SuppressWarnings("serial")
class Cohu6600Description extends MuiCanvas
{
   /* The dimensions of a character in the current font. */
   int dx, dy;
   /* The padding around the edge. */
   int xpad = 10, ypad = 10;

   public Cohu6600Description()
   {
      FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
      dy = fm.getHeight();
      dx = fm.stringWidth("0");
      setFont(MuiStyle.fixedFont());
      // Sized for 22 columns and 12 rows, which covers rows 0 to 11 drawn in paint and text
      // reaching column 21.
      setSize(22 * dx + xpad * 2, 12 * dy + ypad * 2);
   }

   /* Draw the text at the character location on the canvas. */
   private void drawAt(Graphics g, int x, int y, String str)
   {
      g.drawString(str, xpad + x * dx, ypad + y * dy);
   }

   public void paint(Graphics g)
   {
      drawAt(g, 0, 0, "SHUTTER SPEED");
      drawAt(g, 0, 1, "---------------------");
      drawAt(g, 0, 2, "Speed");
      drawAt(g, 10, 2, "Switches");
      drawAt(g, 0, 3, "---------------------");
      drawAt(g, 0, 4, "1/60");
      // Down the table, the switch columns count in binary from 1/60 upward, and the first column
      // is the lowest bit.
      drawAt(g, 10, 4, "OFF OFF OFF");
      drawAt(g, 0, 5, "1/125");
      drawAt(g, 10, 5, " ON OFF OFF");
      drawAt(g, 0, 6, "1/250");
      drawAt(g, 10, 6, "OFF  ON OFF");
      drawAt(g, 0, 7, "1/500");
      drawAt(g, 10, 7, " ON  ON OFF");
      drawAt(g, 0, 8, "1/1000");
      drawAt(g, 10, 8, "OFF OFF  ON");
      drawAt(g, 0, 9, "1/2000");
      drawAt(g, 10, 9, " ON OFF  ON");
      drawAt(g, 0, 10, "1/4000");
      drawAt(g, 10, 10, "OFF  ON  ON");
      drawAt(g, 0, 11, "1/10000");
      drawAt(g, 10, 11, " ON  ON  ON");
   }
}
