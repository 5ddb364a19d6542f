/*
 * Shows the PIXCIEC1 notes and pin table, followed by PIXCICLDescription.headertext, as fixed-font
 * lines. The constructor measures the font, stores the joined text and sizes the canvas to fit it.
 * paint then draws one line every dy pixels.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCIEC1Description extends MuiCanvas {

   int dx, dy; // String size.
   int xpad = 10, ypad = 10; // String padding.

   public PIXCIEC1Description() {

      // Determine font size.
      FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
      // dy is the line height, and dx, the width of "0", stands for every character's width in the
      // monospace font. Together they size the canvas: a 40-character widest line at dx=8 gives
      // 40*8+2*10 = 340 pixels wide.
      dy = fm.getHeight();
      dx = fm.stringWidth("0");

      // Set monospace font.
      setFont(MuiStyle.fixedFont());

      // Store text.
      text = StringX.concat(ec1text, "", PIXCICLDescription.headertext);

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
    * Instance initializers run before the constructor body, so this array is already filled when
    * the constructor reads it.
    */
   protected String[] ec1text = // PIXCIEC1 text.
   {
   "",
   "Note: Base Camera Link connector on right,",
   "      Medium/Full connector on left.",
   "",
   "Right SMB connector is Pin 3 TRIGin.",
   "Left  SMB connector is Pin 4 TRIGout.",
   "An SMB connector can be reconnected to any",
   "of the signals on P3, below, by moving the",
   "wire attached to the SMB connector to any",
   "of P3's pins.",
   "",
   "10 Pin Header (P3)",
   "----------------------------------------",
   "Pin 1     Ground",
   "Pin 2     +3.3V",
   "Pin 3     TRIGin    TTL(3.3V)",
   "Pin 4     TRIGout   TTL(3.3V)",
   "Pin 5     FENin     TTL(3.3V)",
   "Pin 6     FENout    TTL(3.3V)",
   "Pin 7     IN2       TTL(3.3V) G.P. Input",
   "Pin 8     OUT1      TTL(3.3V) G.P. Output",
   "Pin 9     IN1       TTL(3.3V) G.P. Input",
   "Pin 10    OUT2      TTL(3.3V) G.P. Output",
   ""
   };
}
