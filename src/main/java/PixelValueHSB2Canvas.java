import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;

/**
 * Paints a gradient between four corner colors, interpolated in HSB, inside a two-pixel frame: a
 * black outer ring and a grey inner ring.
 */
class PixelValueHSB2Canvas extends MuiCanvas
   {
   MuiInputee notifee;
   Color ul, ur, ll, lr;
   
   public PixelValueHSB2Canvas (MuiInputee notifee,
         Dimension size,
         Color ul, Color ur, Color ll, Color lr)
      {
      this.notifee = notifee;
      this.ul = ul; this.ll = ll;
      this.ur = ur; this.lr = lr;
      setSize(size);
      }

   public void setColors (Color ul, Color ur, Color ll, Color lr)
      {
      // Held together with paint, so a repaint never mixes old and new corner colors.
      synchronized(this)
         {this.ul = ul;   this.ll = ll;
         this.ur = ur;   this.lr = lr;}
      repaint();
      }

   public void update  (Graphics g)
      {
      // Don't allow any paints during screen freeze
      if (MuiAWT.isDisplayFrozen()) return;
      // The background is not cleared before painting, unlike the AWT default, since the image
      // covers the whole canvas.
      paint(g);
      }

   public void paint  (Graphics g)
      {
      // Don't allow any paints during screen freeze
      if (MuiAWT.isDisplayFrozen()) return;
      Color ul, ur, ll, lr;

      Dimension d = getSize();
      // don't allow zero dimension
      if (d.width<1 || d.height<1) return;

      // Local copies taken under the lock give the whole paint one consistent set of colors.
      synchronized(this) // colors may be changed by setColors
         {
         ul=this.ul; ur=this.ur; ll=this.ll; lr=this.lr;
         }
      try {

      // Store the image data here
      int pxels[] = new int[d.width*d.height];
      // Pixels are ARGB, and an alpha of 0xff makes them opaque.
      int black = Color.black.getRGB() | 0xff000000;
      // black outer borders
      for (int x=0; x<d.width; x++)
         {
         pxels[x+0*d.width]=black;
         pxels[x+(d.height-1)*d.width]=black;
         }
      for (int y=0; y<d.height; y++)
         {
         pxels[0+y*d.width]=black;
         pxels[d.width-1+y*d.width]=black;
         }
      // grey inner borders
      if (d.width>=2 && d.height>=2)
         {
         int grey = Color.gray.getRGB() | 0xff000000;
         for (int x=1; x<d.width-1; x++)
            {
            pxels[x+1*d.width]=grey;
            pxels[x+(d.height-2)*d.width]=grey;
            }
         for (int y=1; y<d.height-1; y++)
            {
            pxels[1+y*d.width]=grey;
            pxels[d.width-2+y*d.width]=grey;
            }
         }
      // Get extreme colors in HSB format
      float hsbul[] = Color.RGBtoHSB(ul.getRed(),ul.getGreen(),ul.getBlue(),null);
      // Each array holds hue, saturation, brightness, each from 0 to 1.
      float hsbur[] = Color.RGBtoHSB(ur.getRed(),ur.getGreen(),ur.getBlue(),null);
      float hsbll[] = Color.RGBtoHSB(ll.getRed(),ll.getGreen(),ll.getBlue(),null);
      float hsblr[] = Color.RGBtoHSB(lr.getRed(),lr.getGreen(),lr.getBlue(),null);
      
      // Fill hsb for dimensions 0 to d.width-5
      for (int x=0; x < d.width-4; x++)
         {
         // Interpolate hue, saturation and brightness along the top and bottom edges
         double hh = hsbul[0] + hsbrange(hsbur[0],hsbul[0])*x/(d.width-4-1.0);
         // Hue goes forward around the circle from left to right and may pass 1.0. The inner width
         // is d.width-4, so x/(d.width-5) runs 0 to 1. For width 14 this is x/9 over 10 columns.
         double hf = hsbll[0] + hsbrange(hsblr[0],hsbll[0])*x/(d.width-4-1.0);
         double hsbul2 = hsbul[1]*(d.width-4-1-x)/(d.width-4-1.0)
               + hsbur[1]*x/(d.width-4-1.0);
         double hsblr2 = hsbll[1]*(d.width-4-1-x)/(d.width-4-1.0)
               + hsblr[1]*x/(d.width-4-1.0);
         double brtop = hsbul[2]*(d.width-4-1-x)/(d.width-4-1.0)
               + hsbur[2]*x/(d.width-4-1.0);
         double brbot = hsbll[2]*(d.width-4-1-x)/(d.width-4-1.0)
               + hsblr[2]*x/(d.width-4-1.0);
         // Fill the inner area column by interpolating between top and bottom
         for (int y=0; y < d.height-4; y++)
            {double hr = hh + hsbrange(hf%1.0,hh%1.0)*y/(d.height-4-1.0);
            double sr = hsbul2*(d.height-4-1-y)/(d.height-4-1.0)
                  + hsblr2*y/(d.height-4-1.0);
            double br = brtop*(d.height-4-1-y)/(d.height-4-1.0)
               +brbot*y/(d.height-4-1.0);
            // The offset of 2 skips the frame. HSBtoRGB uses only the fractional part of a hue
            // above 1.0, which wraps it.
            pxels[x+2+(y+2)*d.width] = Color.HSBtoRGB((float)hr,(float)sr,(float)br) | 0xff000000;
            }
         }
      
      // Construct the image piece and draw
      Image ii = createImage(new MemoryImageSource(d.width, d.height, pxels, 0, d.width));
      g.drawImage(ii, 0, 0, null);
      }
   catch (Throwable x) {throw x;}
   }

   // Hue distance going forward from b to a, wrapping around at 1.0
   private double hsbrange(double a, double b)
      {
      // Forward distance from b to a. For a=0.1 and b=0.9 it is 0.2; for a=0.9 and b=0.1 it is
      // 0.8. When a is below b by at most 0.01 it returns 0, not nearly a full turn.
      double r;
      if (a>=b)
         r = a - b;
      else if (Math.abs(a-b)<=0.01) // hues nearly equal
         r = 0.0;
      else
         r = 1.0-b+a;
      return r;
      }

   }
