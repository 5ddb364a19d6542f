/*
 * Draws an outline of the mf2280C body with text labels, in one of two views chosen by which.
 * Value 0 gives a tall view with a USB-C rectangle, a power LED rectangle and two Camera Link
 * connectors placed along the bottom edge. Any other value gives a strip 20 units tall holding
 * only the two connectors. The constructor sizes the canvas, creates the child components and
 * positions them. swingPaint then draws the outline and places each label relative to a child's
 * location, so the children must be located before painting.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

//============================================================================
// PIXCImf2280CBody - picture of mf2280C body with labels.
//============================================================================

class PIXCImf2280CBody extends Ecap {

   /**
    * Graphics helper built in the constructor; its size becomes this component's size, and
    * swingPaint draws the body outline through it.
    */
   protected EcapGraphics eg;
   protected Font  font;
   protected EcapMDR ecap_cl1;
   protected EcapMDR ecap_cl2;
   protected EcapRectangle ecap_usb1;
   protected EcapRectangle ecap_pwr;

   /**
    * View selector. The constructor and swingPaint both test it against 0, so it must stay
    * unchanged after construction or the layout and the painting will disagree.
    */
   protected int which;
   
   /**
    * Chains to scale 2.0 and then to view 0.
    */
   public PIXCImf2280CBody()
   {  this(2.0); }

   public PIXCImf2280CBody(
      double scale)
   {  this(0, scale); }
       
   //-----------------------------------------------------------------------
   // Constructor
   //-----------------------------------------------------------------------

   public PIXCImf2280CBody(
      int    which,
      double scale)
   {
      super(null, scale);
      this.which = which;

      font = findFont("Monospaced", Font.PLAIN, mmrnd(3.5), 0, null);

      // Create graphics.
      if (which == 0)
      {  eg = EcapGraphics.makeEG(
            mmceil(115) + 1, mmceil(80 + EcapMDR.planviewHangOver) + 1,
            0, false);
      }
      else // (which == 1)
      {  eg = EcapGraphics.makeEG(
            mmceil(115) + 1, mmceil(20) + 1,
            0, false);
      }

      // The component size follows the graphics helper, so the canvas height differs between the
      // two views.
      setSize(eg.getSize());

      // In view 0 the connectors are rotated 270 and the final flag is true; in the other view
      // they are unrotated and the flag is false.
      ecap_cl1 = new EcapMDR(null, scale, ((which == 0) ? 270 : 0), 26, true, (which == 0));
      ecap_cl2 = new EcapMDR(null, scale, ((which == 0) ? 270 : 0), 26, true, (which == 0));
      // Both rectangles are always created but are added and positioned only in view 0.
      ecap_usb1 = new EcapRectangle(null, scale, 7, 6);
      ecap_pwr = new EcapRectangle(null, scale, 4, 2);

      swingAdd(ecap_cl1);
      swingAdd(ecap_cl2);

      if (which == 0)
      {  swingAdd(ecap_usb1);
         swingAdd(ecap_pwr);
         ecap_usb1.setLocation( mmrnd(0), mmrnd(10) );
         // The power rectangle sits at 111 plus one pixel, just inside the right end of the
         // 115-wide outline.
         ecap_pwr.setLocation( mmrnd(111) + 1, mmrnd(10) );
         // The height after rotation is subtracted so the bottom of each connector lands at 80,
         // whatever size EcapMDR chose for it.
         ecap_cl1.setLocation(mmrnd(35) + 1, mmrnd(80) - ecap_cl1.getSize().height);
         ecap_cl2.setLocation(mmrnd(72) + 1, mmrnd(80) - ecap_cl2.getSize().height);
      }
      else // (which == 1)
      {  ecap_cl1.setLocation(mmrnd(35) + 1, mmrnd(7));
         ecap_cl2.setLocation(mmrnd(72) + 1, mmrnd(7));
      }
   }

   //-----------------------------------------------------------------------
   // paint - paint component.
   //-----------------------------------------------------------------------

   @Override public void swingPaint(
      Graphics graphics)
   {
      graphics.setColor(MuiStyle.foreColor);
      graphics.setFont(font);
      FontMetrics fontMetrics = getFontMetrics(font);

      // The outline is drawn planviewHangOver shorter than 80, while the connectors end at 80 and
      // the canvas is 80 plus planviewHangOver tall. The connectors therefore overhang below the
      // body and still fit on the canvas.
      if (which == 0)
      {  eg.drawThickRect(graphics,
            mmrnd(0), mmrnd(0), mmrnd(115), mmrnd(80 - EcapMDR.planviewHangOver),
            true);
   
         // The labels are positioned from the child components' current locations; the trailing 0
         // and 1 separate the two lines of each two-line label.
         drawCenteredStringRight(graphics, fontMetrics, "ThunderBolt", ecap_usb1, 0);
         drawCenteredStringRight(graphics, fontMetrics, "(USB-C connector)", ecap_usb1, 1);

         drawCenteredStringLeft(graphics, fontMetrics, "Power", ecap_pwr, 0);
         drawCenteredStringLeft(graphics, fontMetrics, "LED",   ecap_pwr, 1);

         drawCenteredStringAbove(graphics, fontMetrics, "Camera Link", ecap_cl1, 0);
         drawCenteredStringAbove(graphics, fontMetrics, "Camera Link", ecap_cl2, 0);
      }
      else // (which == 1)
      {  eg.drawThickRect(graphics,
            mmrnd(0), mmrnd(0), mmrnd(115), mmrnd(20),
            true);
      }
    }

}
