import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Shows the MHF connector notes followed by the shared PIXCICLDescription header text.
 */
class PIXCIECB134Description extends MuiCanvas {

   int dx, dy; // String size.
   int xpad = 10, ypad = 10; // String padding.

   /**
    * The size is fixed here: longest line x dx plus 2 x xpad wide, lines x dy plus 2 x ypad high.
    */
   public PIXCIECB134Description() {

      // Determine font size.
      FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
      dy = fm.getHeight();
      dx = fm.stringWidth("0");

      // Set monospace font.
      setFont(MuiStyle.fixedFont());

      // Store text.
      text = StringX.concat(ecb134text, "", PIXCICLDescription.headertext);

      // Set size based on text size.
      setSize(StringX.maxLength(text)*dx + xpad*2, text.length*dy + ypad*2);
   }

   /**
    * The baseline of line i is ypad + i x dy.
    */
   public void paint(Graphics g) {
      if (MuiAWT.isDisplayFrozen()) return;

      // Print the text.
      for (int i = 0; i < text.length; ++i)
         g.drawString(text[i], 0 + xpad + 0*dx, 0 + ypad + i*dy);
   }

   String[] text; // Text to display.

   protected String[] ecb134text = // PIXCIECB134 text.
   {
   "",
   "Upper MHF connector is TRG  Trigger In TTL(3.3V)",
   "Lower MHF connector is TRGO Strobe Out TTL(3.3V)",
   ""
   };
}
