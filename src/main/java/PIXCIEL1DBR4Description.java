/*
 * Shows the Rev. 4 PIXCIEL1DB notes, the P3 and P4 header tables and the DB-9 adapter table,
 * followed by PIXCICLDescription.headertext, as fixed-font lines. It extends MuiCanvas directly,
 * unlike PIXCIEL1DBDescription, so its constructor measures, stores and sizes its own text. paint
 * then draws one line every dy pixels.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;

class PIXCIEL1DBR4Description extends MuiCanvas {

   int dx, dy; // String size.
   int xpad = 10, ypad = 10; // String padding.

   public PIXCIEL1DBR4Description() {

      // Determine font size.
      FontMetrics fm = getFontMetrics(MuiStyle.fixedFont());
      dy = fm.getHeight();
      // dx, the width of "0", stands for every character's width in the monospace font. A
      // 51-character widest line at dx=7 gives 51*7+2*10 = 377 pixels wide.
      dx = fm.stringWidth("0");

      // Set monospace font.
      setFont(MuiStyle.fixedFont());

      // Store text.
      text = StringX.concat(el1dbtext, "", PIXCICLDescription.headertext);

      // Set size based on text size.
      setSize(StringX.maxLength(text)*dx + xpad*2, text.length*dy + ypad*2);
   }

   public void paint(Graphics g) {
      // While MuiAWT.isDisplayFrozen() is true, nothing is drawn. Otherwise line i lands at
      // baseline ypad + i*dy.
      if (MuiAWT.isDisplayFrozen()) return;

      // Print the text.
      for (int i = 0; i < text.length; ++i)
         g.drawString(text[i], 0 + xpad + 0*dx, 0 + ypad + i*dy);
   }

   String[] text; // Text to display.

   /**
    * Instance initializers run before the constructor body, so this array is filled when the
    * constructor passes it to StringX.concat. The name matches PIXCIEL1DBDescription's field, but
    * the two fields are separate.
    */
   protected String[] el1dbtext = // PIXCIEL1DB Rev. 4 text.
   {
   "",
   "Applies to Rev. 4 and later boards:",
   "",
   "The bottom Camera Link connector is unit 0,",
   "the top Camera Link connector is unit 1.",
   "",
   "10 Pin Header (P3) - Unit 0 Signals",
   "--------------------------------------------",
   "Pin 1     Ground",
   "Pin 2     +3.3V",
   "Pin 3     TRG      TTL Trigger Input",
   "Pin 4     TRGOUT   TTL Copy of CC1, Output",
   "Pin 5     FENIN    TTL Frame Enable Input",
   "Pin 6     FENOUT   TTL Copy of FENIN, Output",
   "Pin 7     IN2      TTL G.P. Input",
   "Pin 8     OUT1     TTL G.P. Output",
   "Pin 9     IN1      TTL G.P. Input",
   "Pin 10    OUT2     TTL G.P. Output",
   "",
   "10 Pin Header (P4) - Unit 1 Signals",
   "---------------------------------------------------",
   "Pin 1     Ground",
   "Pin 2     +3.3V",
   "Pin 3     TRG2     TTL(3.3V) Trigger Input",
   "Pin 4     TRGOUT2  TTL(3.3V) Copy of CC1, Output",
   "Pin 5     FENIN2   TTL(3.3V) Frame Enable Input",
   "Pin 6     FENOUT2  TTL(3.3V) Copy of FENIN2, Output",
   "Pin 7     IN22     TTL(3.3V) G.P. Input",
   "Pin 8     OUT12    TTL(3.3V) G.P. Output",
   "Pin 9     IN12     TTL(3.3V) G.P. Input",
   "Pin 10    OUT22    TTL(3.3V) G.P. Output",
   "",
   "Optional DB-9 Adapter (for either P3 or P4)",
   "--------------------------------------------",
   "Pin 1     +3.3V",
   "Pin 2     TRGOUT   TTL Copy of TRG, Output",
   "Pin 3     FENOUT   TTL Copy of FENIN, Output",
   "Pin 4     OUT1     TTL G.P. Output",
   "Pin 5     OUT2     TTL G.P. Output",
   "Pin 6     Ground",
   "Pin 7     TRG      TTL Trigger Input",
   "Pin 8     FENIN    TTL Frame Enable Input",
   "Pin 9     IN2      TTL G.P. Input",
   "",
   "Inputs accept 3.3V TTL and 5V TTL.",
   "Outputs are 3.3V TTL."
   };
}
