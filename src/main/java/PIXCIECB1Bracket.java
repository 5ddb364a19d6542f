/*
 * Draws a PIXCIECB1 bracket outline by hand and places two EcapSDR children on it, built with 14
 * and 26 as their last argument. With layout off, setLocation fixes them at x=mmrnd(6) and
 * x=mmrnd(30), both at y=mmrnd(1.5). getPreferredSize and swingPaint share the 54.0 by 5.0
 * outline.
 */
import java.awt.Dimension;
import java.awt.Graphics;

class PIXCIECB1Bracket extends Ecap {

   static final int inset = 0; // Inset from border.

   protected EcapSDR ecap_sdra = new EcapSDR(null, 3.0 /* radius */, 14);
   protected EcapSDR ecap_sdrb = new EcapSDR(null, 3.0 /* radius */, 26);

   /**
    * Constructor.
    */
   public PIXCIECB1Bracket() {
      super(null, 4.0 /* width */);   

      // Turn off layout.
      swingSetLayout(null);

      // Add connectors to panel.
      swingAdd(ecap_sdra);
      swingAdd(ecap_sdrb);

      // Set connector locations.
      ecap_sdra.setLocation(inset + mmrnd(6), inset + mmrnd(1.5));
      ecap_sdrb.setLocation(inset + mmrnd(30), inset + mmrnd(1.5));
   }

   /**
    * Get preferred size.
    *
    */
   public Dimension getPreferredSize() {
      // The size is the ceiling plus one, so lines drawn at x=54.0 and y=5.0 stay inside the
      // reported size.
      return new Dimension(inset + mmceil(54.0) + 1, inset + mmceil(5.0) + 1);
   }

   public void swingPaint(Graphics g) {

      g.setColor(MuiStyle.foreColor);
      // This is the same chamfered shape as the PIXCIECB134 bracket but 54.0 wide. It has eight
      // segments drawn clockwise with corners cut by 0.5, for example from (53.5,0.0) to
      // (54.0,0.5).
      g.drawLine(inset + mmrnd(0.5), inset + mmrnd(0.0),
        inset + mmrnd(53.5), inset + mmrnd(0.0));

      g.drawLine(inset + mmrnd(53.5), inset + mmrnd(0.0),
        inset + mmrnd(54.0), inset + mmrnd(0.5));

      g.drawLine(inset + mmrnd(54.0), inset + mmrnd(0.5),
        inset + mmrnd(54.0), inset + mmrnd(4.5));

      g.drawLine(inset + mmrnd(54.0), inset + mmrnd(4.5),
        inset + mmrnd(53.5), inset + mmrnd(5.0));

      g.drawLine(inset + mmrnd(53.5), inset + mmrnd(5.0),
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
