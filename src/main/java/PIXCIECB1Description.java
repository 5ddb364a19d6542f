/*
 * Shows the PIXCIECB1 connector notes and the 14-pin table, followed by
 * PIXCICLDescription.headertext, as fixed-font lines. The constructor measures the font, stores
 * the joined text and sizes the canvas to it. paint draws one line every dy pixels.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCIECB1Description extends MuiCanvas {

   int dx, dy; // String size.
   int xpad = 10, ypad = 10; // String padding.

   public PIXCIECB1Description() {

      // Determine font size.
      FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
      dy = fm.getHeight();
      // dx, the width of "0", stands for every character's width in the monospace font. Together
      // with dy it sets the size: 30 lines at dy=15 give 30*15+2*10 = 470 pixels high.
      dx = fm.stringWidth("0");

      // Set monospace font.
      setFont(MuiStyle.fixedFont());

      // Store text.
      text = StringX.concat(ecb1text, "", PIXCICLDescription.headertext);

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

   /**
    * Instance initializers run before the constructor body, so this array is filled when the
    * constructor reads it.
    */
   protected String[] ecb1text = // PIXCIECB1 text.
   {
   "",
   "Base Camera Link connector on right.",
   "Trigger/I/O connector on left.",
   "",
   "Trigger/I/O Connector",
   "---------------------------------------",
   "Pin 1     Ground",
   "Pin 2     TRIG in  TTL(3.3V)",
   "Pin 3     TRIG out TTL(3.3V)",
   "Pin 4     FVAL out TTL(3.3V)",
   "Pin 5     LVAL out TTL(3.3V)",
   "Pin 6     CC1  out TTL(3.3V)",
   "Pin 7     Ground",
   "Pin 8     Ground",
   "Pin 9     IN1     TTL(3.3V) G.P. Input",
   "Pin 10    OUT1    TTL(3.3V) G.P. Output",
   "Pin 11    CC2 out TTL(3.3V)",
   "Pin 12    CC3 out TTL(3.3V)",
   "Pin 13    3.3V (10 mA max)",
   "Pin 14    Ground",
   ""
   };
}
