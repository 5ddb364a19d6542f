/*
 * Draws the PIXCIECB134 board outline into the EcapGraphics area eg and places two EcapSMB
 * children on it. The constructor adds and positions the connectors and sizes the component to eg.
 * swingPaint draws the outline, the connector and finger blocks, and phantom panel rectangles to
 * the left of the outline.
 */
import java.awt.Font;
import java.awt.Graphics;

/**
* Outline drawing of the PIXCIECB134 board body.
*/
class PIXCIECB134Body extends Ecap {

   /**
    * Each side is the ceiling of the far edge, 98.2 or 34.0, plus one, so those edges stay inside
    * the area.
    */
   protected EcapGraphics eg = EcapGraphics.makeEG(mmceil(98.2)+1, mmceil(34.0)+1,
      0, false);

   protected Font font; // Font.

   protected EcapSMB smb1 = new EcapSMB(null, 2.0 /* wire_len_inch */);
   protected EcapSMB smb2 = new EcapSMB(null, 2.0 /* wire_len_inch */);

   /**
    * Constructor.
    *
    * @param  padding_mm  Padding in mm.
    */
   public PIXCIECB134Body(double padding_mm) {
      super(null, padding_mm);

      swingAdd(smb1);
      swingAdd(smb2);

      // The y arguments 5-2 and 29-2 evaluate to 3 and 27, which places the two connectors 24
      // apart.
      smb1.setLocation(mmrnd(6.199999999999999), mmrnd(5-2));
      smb2.setLocation(mmrnd(6.199999999999999), mmrnd(29-2));

      setSize(eg.getSize());
   }

   public PIXCIECB134Body() {
      this(3.0);
   }

   public void swingPaint(Graphics g) {
      g.setColor(MuiStyle.foreColor);

      // Main outline x=4.2-98.2mm, y=0-34.0mm:
      eg.drawThickLine(g, mmrnd(4.2), mmrnd(0.0), mmrnd(98.2), mmrnd(0.0), hasFocus());
      eg.drawThickLine(g, mmrnd(98.2), mmrnd(0.0), mmrnd(98.2), mmrnd(34.0), hasFocus());
      eg.drawThickLine(g, mmrnd(98.2), mmrnd(34.0), mmrnd(4.2), mmrnd(34.0), hasFocus());
      eg.drawThickLine(g, mmrnd(4.2), mmrnd(34.0), mmrnd(4.2), mmrnd(0.0), hasFocus());

      // Camera Link connector:
      eg.fillRect(g, mmrnd(4.2), mmrnd(0.0), mmrnd(21.0), mmrnd(34.0));

      // PCIe connector:
      eg.fillRect(g, mmrnd(96.2), mmrnd(0.0), mmrnd(2.0), mmrnd(34.0));

      // PCIe fingers:
      eg.fillRect(g, mmrnd(93.2), mmrnd(5.0), mmrnd(5.0), mmrnd(24.0));

      // Phantom panel outlines:
      eg.drawThickRect(g, mmrnd(0.0), mmrnd(10.5), mmrnd(4.2), mmrnd(13.0), hasFocus());

      // The two small rectangles run from y=6 to 8.5 and from y=25.5 to 28. Each reaches x=4.4,
      // just past the outline's left edge at 4.2.
      eg.drawThickRect(g, mmrnd(0.4), mmrnd(6), mmrnd(4.0), mmrnd(2.5), hasFocus());
      eg.drawThickRect(g, mmrnd(0.4), mmrnd(25.5), mmrnd(4.0), mmrnd(2.5), hasFocus());
   }
}
