/*
 * Draws a PIXCIECB134 bracket outline by hand and places one EcapSDR child on it. With layout off,
 * the constructor's setLocation call fixes the connector at (mmrnd(10), mmrnd(1.5)).
 * getPreferredSize reports the outline's extent, and swingPaint traces its edges.
 */
import java.awt.Dimension;
import java.awt.Graphics;

class PIXCIECB134Bracket extends Ecap {

   static final int inset = 0; // Inset from border.

   protected EcapSDR ecap_sdr = new EcapSDR(null, 3.0 /* radius */, 26);

   /**
    * Constructor.
    */
   public PIXCIECB134Bracket() {
      super(null, 4.0 /* width */);   

      // Turn off layout.
      swingSetLayout(null);

      // Add ecap_sdr to panel.
      swingAdd(ecap_sdr);

      // Set ecap_sdr location.
      ecap_sdr.setLocation(inset + mmrnd(10), inset + mmrnd(1.5));
   }

   /**
    * Get preferred size.
    *
    */
   public Dimension getPreferredSize() {
      // The size is the ceiling of the 34.0 by 5.0 outline plus one, so lines drawn at x=34.0 and
      // y=5.0 stay inside the reported size.
      return new Dimension(inset + mmceil(34.0) + 1, inset + mmceil(5.0) + 1);
   }

   public void swingPaint(Graphics g) {

      g.setColor(MuiStyle.foreColor);
      // Eight segments go clockwise from the top-left. Each straight edge stops 0.5 short of a
      // corner, and a diagonal joins it to the next edge, for example from (33.5,0.0) to
      // (34.0,0.5).
      g.drawLine(inset + mmrnd(0.5), inset + mmrnd(0.0),
        inset + mmrnd(33.5), inset + mmrnd(0.0));

      g.drawLine(inset + mmrnd(33.5), inset + mmrnd(0.0),
        inset + mmrnd(34.0), inset + mmrnd(0.5));

      g.drawLine(inset + mmrnd(34.0), inset + mmrnd(0.5),
        inset + mmrnd(34.0), inset + mmrnd(4.5));

      g.drawLine(inset + mmrnd(34.0), inset + mmrnd(4.5),
        inset + mmrnd(33.5), inset + mmrnd(5.0));

      g.drawLine(inset + mmrnd(33.5), inset + mmrnd(5.0),
        inset + mmrnd(0.5), inset + mmrnd(5.0));

      g.drawLine(inset + mmrnd(0.5), inset + mmrnd(5.0),
        inset + mmrnd(0.0), inset + mmrnd(4.5));

      g.drawLine(inset + mmrnd(0.0), inset + mmrnd(4.5),
        inset + mmrnd(0.0), inset + mmrnd(0.5));

      g.drawLine(inset + mmrnd(0.0), inset + mmrnd(0.5),
        inset + mmrnd(0.5), inset + mmrnd(0.0));
   }

   /**
    * Returns false, which will cause key focus to skip over this Component.
    */
   public boolean isFocusTraversable() { return false; }
}
