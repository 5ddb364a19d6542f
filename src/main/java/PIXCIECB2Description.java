/*
 * Shows the PIXCIECB2 connector notes and P3 pin table, followed by PIXCICLDescription.headertext,
 * as fixed-font lines. The constructor measures the font, stores the joined text and sizes the
 * canvas to it. paint draws the lines from top to bottom.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCIECB2Description extends MuiCanvas {

   int dx, dy; // String size.
   int xpad = 10, ypad = 10; // String padding.

   public PIXCIECB2Description() {

      // Determine font size.
      FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
      dy = fm.getHeight();
      // dx, the width of "0", stands for every character's width. A 46-character widest line at
      // dx=7 makes the canvas 46*7+2*10 = 342 pixels wide.
      dx = fm.stringWidth("0");

      // Set monospace font.
      setFont(MuiStyle.fixedFont());

      // Store text.
      text = StringX.concat(ecb2text, "", PIXCICLDescription.headertext);

      // Set size based on text size.
      setSize(StringX.maxLength(text)*dx + xpad*2, text.length*dy + ypad*2);
   }

   public void paint(Graphics g) {
      if (MuiAWT.isDisplayFrozen()) return;

      // Print the text.
      for (int i = 0; i < text.length; ++i)
         g.drawString(text[i], 0 + xpad + 0*dx, 0 + ypad + i*dy);
   }

   String[] text; // Text to display.

   protected String[] ecb2text = // PIXCIECB2 text.
   {
   "",
   "The Base 1 Camera Link connector is on the right,",
   "above which, left to right, are the Strobe 1",
   "and Trigger 1 SMB connectors.",
   "",
   "The Base 2 Camera Link connector is on the left,",
   "above which, left to right, are the Strobe 2",
   "and Trigger 2 SMB connectors.",
   "",
   "An SMB connector can be reconnected to any",
   "of the signals on P3, below, by moving the",
   "wire attached to the SMB connector to any",
   "of P3's pins.",
   "",
   "10 Pin Header (P3)",
   "----------------------------------------------",
   "Pin 1     Ground",
   "Pin 2     +3.3V",
   "Pin 3     TRIGin  TTL(3.3V) Base 1",
   "Pin 4     TRIGout TTL(3.3V) Base 1",
   "Pin 5     TRIGin  TTL(3.3V) Base 2",
   "Pin 6     TRIGout TTL(3.3V) Base 2",
   "Pin 7     IN      TTL(3.3V) G.P. Input  Base 1",
   "Pin 8     OUT     TTL(3.3V) G.P. Output Base 1",
   "Pin 9     IN      TTL(3.3V) G.P. Input  Base 2",
   "Pin 10    OUT     TTL(3.3V) G.P. Output Base 2",
   ""
   };
}
