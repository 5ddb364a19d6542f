/*
 * Draws the PIXCIEC1 board outline into the EcapGraphics area eg and places an EcapDipHeader child
 * labelled "P3". The constructor sizes the component to eg and adds the header. swingPaint draws
 * the outline and connector blocks, then reads the header's location and size to place the label.
 */
import java.awt.Font;
import java.awt.Graphics;

/**
* Outline drawing of the PIXCIEC1 board body.
*/
class PIXCIEC1Body extends Ecap {

   /**
    * Each side is the ceiling of the outline's far edge plus one, so edges drawn at 105.0 and 53.5
    * still fall inside the area.
    */
   protected EcapGraphics eg = EcapGraphics.makeEG(mmceil(105.0)+1, mmceil(53.5)+1,
      0, false);

   protected Font font; // Font.

   protected EcapDipHeader ecap_head;

   /**
    * Constructor.
    *
    * @param  padding_mm  Padding in mm.
    */
   public PIXCIEC1Body(double padding_mm) {
      super(null, padding_mm);

      setSize(eg.getSize());

      ecap_head = new EcapDipHeader(null, 4.0, 10, 0);
      swingAdd(ecap_head);

      font = findFont("Monospaced", Font.PLAIN, mmrnd(5.08), 0, null);
      ecap_head.setLocation(mmrnd(30), mmrnd(3));
   }

   public PIXCIEC1Body() {
      this(3.0);
   }

   public void swingPaint(Graphics g) {
      g.setColor(MuiStyle.foreColor);

      // Main outline x=0-105.0mm, y=0-53.5mm:
      eg.drawThickLine(g, mmrnd(0.0), mmrnd(0.0), mmrnd(105.0), mmrnd(0.0), hasFocus());
      // From here the outline steps in at y=34.0 to x=83.0, so the lower part of the board is
      // narrower.
      eg.drawThickLine(g, mmrnd(105.0), mmrnd(0.0), mmrnd(105.0), mmrnd(34.0), hasFocus());
      eg.drawThickLine(g, mmrnd(105.0), mmrnd(34.0), mmrnd(83.0), mmrnd(34.0), hasFocus());
      eg.drawThickLine(g, mmrnd(83.0), mmrnd(34.0), mmrnd(83.0), mmrnd(53.5), hasFocus());
      eg.drawThickLine(g, mmrnd(83.0), mmrnd(53.5), mmrnd(0.0), mmrnd(53.5), hasFocus());
      eg.drawThickLine(g, mmrnd(0.0), mmrnd(53.5), mmrnd(0.0), mmrnd(0.0), hasFocus());

      // Dividing line between Medium & Base:
      eg.drawLine(g, mmrnd(105.0), mmrnd(32.5), mmrnd(83.0), mmrnd(32.5));

      // Camera Link connectors:
      eg.fillRect(g, mmrnd(103.0), mmrnd(0.0), mmrnd(2.0), mmrnd(34.0)); // Medium connector.
      eg.fillRect(g, mmrnd(81.0), mmrnd(32.5), mmrnd(2.0), mmrnd(35.5)); // Base connector.

      // PCIe connector:
      eg.fillRect(g, mmrnd(0.0), mmrnd(0.0), mmrnd(25.0), mmrnd(53.5));

      // P3:
      eg.drawRect(g, mmrnd(30.0), mmrnd(45.0), mmrnd(12.0), mmrnd(6.5));

      // "P3" beside header.
      g.setFont(font);
      g.setColor(MuiStyle.foreColor);
      // The label starts 3 past the header's right edge, since the header sits at mmrnd(30). Its
      // baseline is half the font size below the header's middle, which centres the text on the
      // header.
      g.drawString("P3", mmrnd(33) + ecap_head.getSize().width,
         ecap_head.getLocation().y + ecap_head.getSize().height/2 + mmrnd(5.08)/2);
   }
}
