/*
 * A color picker canvas that lets the user set a color by clicking a hue and saturation disc or
 * one of seven bars: grey, hue, saturation, brightness, red, green and blue. The current color is
 * kept both as a Color and as an HSB triple. Mouse presses update the pair under the object lock,
 * call repaint, then report the new color to the notifee. paint copies the pair under the same
 * lock and renders the whole picture into an off-screen pixel array before drawing it in one step.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.MemoryImageSource;

/**
* Canvas to select hue, saturation, brightness values.
*/

class PixelValueHSBCanvas extends MuiCanvas implements MouseListener{

    // dimensions
    private final int border = 10;
    private final int width = 155;
    private int height = 410;
    private final int hsradius = 50;
    private final int hsxcenter = 75;
    private final int hsycenter = 75;
    private final int barheight = 14;
    private final int boxedge = 4;
    /**
     * Consecutive bars start barheight + 2*boxedge = 22 px apart, which leaves room for each bar's
     * frame. The constructor then pushes bar k down by k label lines.
     */
    private int yGryBar = 133;  // these will be offset by label lines in constructor
    private int yHueBar = yGryBar + barheight + boxedge*2;
    private int ySatBar = yHueBar + barheight + boxedge*2;
    private int yBrtBar = ySatBar + barheight + boxedge*2;
    private int yRedBar = yBrtBar + barheight + boxedge*2;
    private int yGrnBar = yRedBar + barheight + boxedge*2;
    private int yBluBar = yGrnBar + barheight + boxedge*2;
    
    // data
    private MuiInputee notifee;
    private String  mesgHS;
    private String  mesgGry;
    private String  mesgHue;
    private String  mesgSat;
    private String  mesgBrt;
    private String  mesgRed;
    private String  mesgGrn;
    private String  mesgBlu;
    /**
     * color and colorhsb always describe the same color. Writers update both inside
     * synchronized(this), and paint reads both under the same lock.
     */
    private Color   color;
    private float[] colorhsb = new float[3];

    /**
    * Creates the canvas for the given initial color; changes are reported to notifee.
    */

    public PixelValueHSBCanvas(MuiInputee notifee, Color color){
        this.notifee = notifee;
        MoiFrases frases = new MoiFrases(this.getClass());
        mesgHS  = frases.hint("(click hue & saturation)");
        mesgGry = frases.hint("(click grey level)");
        mesgHue = frases.hint("(click hue)");
        mesgSat = frases.hint("(click saturation)");
        mesgBrt = frases.hint("(click brightness)");
        mesgRed = frases.hint("(click red content)");
        mesgGrn = frases.hint("(click green content)");
        mesgBlu = frases.hint("(click blue content)");

        ErrLog.warnVGAColorBrowser(null);
        setBackground(Color.white);
        // The hint font's ascent sets the label line height used for layout here. paint draws the
        // labels with the same font.
        FontMetrics fontmetrics = getFontMetrics(MuiStyle.hintFont());

        // adjust dimensions for the label lines
        height -= 94;
        height += 7*fontmetrics.getAscent()*3/2;               // 7 label lines below the bars
        yGryBar += 1*fontmetrics.getAscent()*3/2;
        yHueBar += 2*fontmetrics.getAscent()*3/2;
        ySatBar += 3*fontmetrics.getAscent()*3/2;
        yBrtBar += 4*fontmetrics.getAscent()*3/2;
        yRedBar += 5*fontmetrics.getAscent()*3/2;
        yGrnBar += 6*fontmetrics.getAscent()*3/2;
        yBluBar += 7*fontmetrics.getAscent()*3/2;

        this.color = color;
        // Fills colorhsb from the initial color, so the disc marker and bar ticks match it on the
        // first paint.
        Color.RGBtoHSB(this.color.getRed(), this.color.getGreen(), this.color.getBlue(), colorhsb);
        addMouseListener(this);
    }

    /**
     * Calls paint directly instead of AWT's default update, which clears the component first.
     * Since paint covers every pixel with one image, skipping the clear avoids flicker.
     */
    public void update(Graphics g){
        if (MuiAWT.isDisplayFrozen()) return;
        paint(g);
    }
    public void paint(Graphics g){
        if (MuiAWT.isDisplayFrozen()) return;

        // initializations
        Image im = null;
        Graphics imgc = null;
        Color realColor;
        float[] realHsb;
        // The HSB array is cloned because mousePressed either writes into colorhsb in place
        // (RGBtoHSB) or swaps in a new array. Without the copy, the disc and bars could be drawn
        // from a half-updated triple.
        synchronized(this){
            realColor = this.color;
            realHsb = this.colorhsb.clone();
        }
        try{
            im = createImage(width,height);
            if (im == null) return;
            imgc  = im.getGraphics();
            int[] pixels = new int[width*height];

            // background is complement
            int rgb = (~realColor.getRGB()) | 0xff000000;
            int ii = width*height;
            while (--ii >= 0) pixels[ii] = rgb;
            
            // border
            rgb = realColor.getRGB() | 0xff000000;
            // A 10-pixel frame in the current color runs along the top and bottom edges, then the
            // left and right edges.
            for (int b=0; b<border; b++){
                for (int i=0; i<width; i++){
                    pixels[i + b*width] = rgb;
                    pixels[i + (height-1-b)*width] = rgb;
                }
            }
            for (int b=0; b<border; b++){
                for (int i=0; i<height; i++){
                    pixels[b + i*width] = rgb;
                    pixels[width-1-b + i*width] = rgb;
                }
            }
            
            // hue saturation
            int px = -1;
            int py = -1;
            float dMinSq = Float.MAX_VALUE;
            // Pixels are written only within hsradius+4 of the center (75,75), so every index
            // stays inside the image. At a distance between 50 and 52 a black ring is drawn, and
            // between 52 and 54 a white one.
            for (int h=0; h < 254; h++){
                for (int w=0; w < 254; w++){
                    double rMetric = MathX.hypot(w-hsxcenter, h-hsycenter);
                    if (rMetric > hsradius){
                        if (rMetric < hsradius+2) pixels[w + h*width] = 0xff000000;
                        else if (rMetric < hsradius+4) pixels[w + h*width] = 0xffffffff;
                    }else{
                        // atan2 takes the x offset first, so hue 0 lies straight below the center.
                        // A point to the right (dx=50, dy=0) gets π/2, which is hue 0.25.
                        // Saturation grows linearly from 0 at the center to 1 at the rim.
                        // Brightness is fixed at the current value.
                        double hue = Math.atan2(w-hsxcenter, h-hsycenter);
                        if (hue < 0) hue += 2*Math.PI;
                        hue /= (2*Math.PI);
                        float sat = (float) (rMetric / hsradius);
                        pixels[w + h*width] = Color.HSBtoRGB((float) hue, sat, realHsb[2]);
                        // The marker goes on the disc pixel whose (hue, saturation) is nearest, by
                        // squared distance, to the current color's. px stays -1 only if the loop
                        // writes no disc pixel.
                        float distSq = ((float) hue - realHsb[0]) * ((float) hue - realHsb[0]) +
                                       (sat - realHsb[1]) * (sat - realHsb[1]);
                        if (distSq < dMinSq) {
                            dMinSq = distSq;
                            px = w;
                            py = h;
                        }
                    }
                }
            }
            // Draws an X of four 5-pixel diagonals around the chosen pixel. The upper-left and
            // lower-right arms are white, the other two black, so the X shows on any disc color.
            if (px >= 0){
                int d;
                for (d=1; d<=5; d++) pixels[px-d + (py-d)*width] = 0xffffffff;
                for (d=1; d<=5; d++) pixels[px+d + (py+d)*width] = 0xffffffff;
                for (d=1; d<=5; d++) pixels[px+d + (py-d)*width] = 0xff000000;
                for (d=1; d<=5; d++) pixels[px-d + (py+d)*width] = 0xff000000;
            }
            
            // grey level
            for (int i=0; i<100; i++){
                int level = (int) (255 * i / 100.0);
                rgb = level<<16 | level<<8 | level | 0xff000000;
                for (int j=0; j<barheight; j++){
                    pixels[i+hsxcenter-hsradius + (yGryBar+j)*width] = rgb;
                }
            }
            // The grey bar's tick shows the current brightness, not a grey level taken from the
            // RGB values.
            paintBarTick(pixels, width, height, yGryBar, realHsb[2]);

            // hue
            for (int i=0; i<100; i++){
                float hue = (float) (1.0 * i / 100.0);
                rgb = Color.HSBtoRGB(hue, realHsb[1], realHsb[2]) | 0xff000000;
                for (int j=0; j<barheight; j++){
                    pixels[i+hsxcenter-hsradius + (yHueBar+j)*width] = rgb;
                }
            }
            paintBarTick(pixels, width, height, yHueBar, realHsb[0]);

            // saturation
            for (int i=0; i<100; i++){
                float sat = (float) (1.0 * i / 100.0);
                rgb = Color.HSBtoRGB(realHsb[0], sat, realHsb[2]) | 0xff000000;
                for (int j=0; j<barheight; j++){
                    pixels[i+hsxcenter-hsradius + (ySatBar+j)*width] = rgb;
                }
            }
            paintBarTick(pixels, width, height, ySatBar, realHsb[1]);

            // brightness
            for (int i=0; i<100; i++){
                float bri = (float) (1.0 * i / 100.0);
                rgb = Color.HSBtoRGB(realHsb[0], realHsb[1], bri) | 0xff000000;
                for (int j=0; j<barheight; j++){
                    pixels[i+hsxcenter-hsradius + (yBrtBar+j)*width] = rgb;
                }
            }
            paintBarTick(pixels, width, height, yBrtBar, realHsb[2]);

            // red
            for (int i=0; i<100; i++){
                rgb = new Color( (int) (255 * i / 100.0), realColor.getGreen(), realColor.getBlue()).getRGB();
                rgb |= 0xff000000;
                for (int j=0; j<barheight; j++){
                    pixels[i+hsxcenter-hsradius + (yRedBar+j)*width] = rgb;
                }
            }
            paintBarTick(pixels, width, height, yRedBar, realColor.getRed() / 255.0f);

            // green
            for (int i=0; i<100; i++){
                rgb = new Color( realColor.getRed(), (int) (255 * i / 100.0), realColor.getBlue()).getRGB();
                rgb |= 0xff000000;
                for (int j=0; j<barheight; j++){
                    pixels[i+hsxcenter-hsradius + (yGrnBar+j)*width] = rgb;
                }
            }
            paintBarTick(pixels, width, height, yGrnBar, realColor.getGreen() / 255.0f);

            // blue
            for (int i=0; i<100; i++){
                rgb = new Color( realColor.getRed(), realColor.getGreen(), (int) (255 * i / 100.0)).getRGB();
                rgb |= 0xff000000;
                for (int j=0; j<barheight; j++){
                    pixels[i+hsxcenter-hsradius + (yBluBar+j)*width] = rgb;
                }
            }
            paintBarTick(pixels, width, height, yBluBar, realColor.getBlue() / 255.0f);

            // image
            Image newim = createImage(new MemoryImageSource(width, height, pixels, 0, width));
            imgc.drawImage(newim,0,0,null);
            paintBox(imgc, yGryBar);
            paintBox(imgc, yHueBar);
            paintBox(imgc, ySatBar);
            paintBox(imgc, yBrtBar);
            paintBox(imgc, yRedBar);
            paintBox(imgc, yGrnBar);
            paintBox(imgc, yBluBar);

            // labels
            imgc.setFont(MuiStyle.hintFont());
            imgc.setColor(realColor);
            FontMetrics fontmetrics = getFontMetrics(MuiStyle.hintFont());
            imgc.drawString(mesgHS      , hsxcenter - fontmetrics.stringWidth(mesgHS)/2, hsycenter + hsradius + boxedge + fontmetrics.getAscent());
            imgc.drawString(mesgGry     , hsxcenter - fontmetrics.stringWidth(mesgGry)/2, yGryBar + barheight+boxedge + fontmetrics.getAscent()  );
            imgc.drawString(mesgHue     , hsxcenter - fontmetrics.stringWidth(mesgHue)/2, yHueBar + barheight+boxedge + fontmetrics.getAscent()  );
            imgc.drawString(mesgSat     , hsxcenter - fontmetrics.stringWidth(mesgSat)/2, ySatBar + barheight+boxedge + fontmetrics.getAscent()  );
            imgc.drawString(mesgBrt     , hsxcenter - fontmetrics.stringWidth(mesgBrt)/2, yBrtBar + barheight+boxedge + fontmetrics.getAscent()  );
            imgc.drawString(mesgRed     , hsxcenter - fontmetrics.stringWidth(mesgRed)/2, yRedBar + barheight+boxedge + fontmetrics.getAscent()  );
            imgc.drawString(mesgGrn     , hsxcenter - fontmetrics.stringWidth(mesgGrn)/2, yGrnBar + barheight+boxedge + fontmetrics.getAscent()  );
            imgc.drawString(mesgBlu     , hsxcenter - fontmetrics.stringWidth(mesgBlu)/2, yBluBar + barheight+boxedge + fontmetrics.getAscent()  );
            g.drawImage(im, 0, 0, null);
        }finally{
            // Only the off-screen Graphics is disposed. The g passed in belongs to the caller.
            if (imgc != null) imgc.dispose();
        }
    }

    /**
     * Maps frac in [0,1] to a column with rounding: ii = (int)(frac*99 + 0.5). So 1.0 gives 99,
     * the last column, and 0.5 gives 50. The top half of the bar's rows in that column turns black
     * and the bottom half white, which is 7 rows each for barheight 14.
     */
    private void paintBarTick(int pixels[], int width, int height, int yBar, float frac){
        int ii = (int) ((frac*(101-2)/1.0) + 0.5);
        for (int j=0; j<barheight/2; j++){
            pixels[ii+hsxcenter-hsradius + (yBar+j)*width] = 0xff000000;
        }
        for (int j=barheight/2; j<barheight; j++){
            pixels[ii+hsxcenter-hsradius + (yBar+j)*width] = 0xffffffff;
        }
    }

    /**
     * Draws four nested rectangles around a bar: two black ones just outside the 100-pixel strip
     * at x = 25, then two white ones further out. The fixed 50 equals hsradius, so the frames line
     * up with the bars.
     */
    private void paintBox(Graphics g2,int yBar){
        g2.setColor(Color.black);
        g2.drawRect(hsxcenter-50-1   , yBar-1  , 101   , barheight+1   );
        g2.drawRect(hsxcenter-50-1-1 , yBar-1-1, 101+2 , barheight+1+2 );
        g2.setColor(Color.white);
        g2.drawRect(hsxcenter-50-1-2 , yBar-1-2, 101+2+2 , barheight+1+2+2 );
        g2.drawRect(hsxcenter-50-1-3 , yBar-1-3, 101+2+2+2 , barheight+1+2+2+2 );
    }

    /**
     * Bar clicks count for x from 25 to 125 inclusive, and the fraction is (x-25)/100, so x = 125
     * yields 1.0. The disc covers y from 25 to 125 and every bar starts at y 133 or lower down, so
     * a click hits at most one of these areas.
     */
    public void mousePressed(MouseEvent e){
        Point p = e.getPoint();
        Color colorNew = null;
        float hsbNew[] = {Float.NaN, Float.NaN, Float.NaN};
        if (p.x >= hsxcenter-50 && p.x <= hsxcenter+50){
            // A grey bar click sets R = G = B = fraction. It recomputes HSB, repaints, notifies
            // and returns at once, because it replaces all three components.
            if (p.y >= yGryBar && p.y <= yGryBar + barheight){
                float fraction = (float) (1.0 * (p.x - (hsxcenter-50)) / 100.0);
                synchronized(this){
                    this.color = new Color(fraction, fraction, fraction);
                    Color.RGBtoHSB(this.color.getRed(), this.color.getGreen(), this.color.getBlue(), colorhsb);
                }
                repaint();
                if (notifee != null) notifee.muiAction(this, this.color, null);
                return;
            }else if(p.y >= yHueBar && p.y <= yHueBar + barheight){
                // Hue, saturation and brightness bar clicks fill just one slot of hsbNew. NaN in
                // the other slots marks them as unchanged, and they are filled from the current
                // triple below.
                hsbNew[0] = (float) (1.0 * (p.x - (hsxcenter-50)) / 100.0);
            }else if(p.y >= ySatBar && p.y <= ySatBar + barheight){
                hsbNew[1] = (float) (1.0 * (p.x - (hsxcenter-50)) / 100.0);
            }else if(p.y >= yBrtBar && p.y <= yBrtBar + barheight){
                hsbNew[2] = (float) (1.0 * (p.x - (hsxcenter-50)) / 100.0);
            }else if(p.y >= yRedBar && p.y <= yRedBar + barheight){
                // An RGB bar click replaces one channel with (int)(255*fraction). For example, x =
                // 75 gives 127. The other two channels come from the current color.
                colorNew = new Color((int) (255.0*((p.x - (hsxcenter-50)) / 100.0)), this.color.getGreen(), this.color.getBlue());
            }else if(p.y >= yGrnBar && p.y <= yGrnBar + barheight){
                colorNew = new Color(this.color.getRed(), (int) (255.0*((p.x - (hsxcenter-50)) / 100.0)), this.color.getBlue());
            }else if(p.y >= yBluBar && p.y <= yBluBar + barheight){
                colorNew = new Color(this.color.getRed(), this.color.getGreen(), (int) (255.0*((p.x - (hsxcenter-50)) / 100.0)));
            }
        }
        // A click inside the disc uses the same angle and radius mapping as paint. It sets hue and
        // saturation and keeps the current brightness.
        double rMetric = MathX.hypot(p.x - hsxcenter, p.y - hsycenter);
        if (rMetric <= hsradius){
            double hue = Math.atan2(p.x - hsxcenter, p.y - hsycenter);
            if (hue < 0) hue += 2*Math.PI;
            hue /= (2*Math.PI);   // hue is in range [0.0, 1.0]
            hsbNew[0] = (float) hue;
            hsbNew[1] = (float) (rMetric / hsradius);
            hsbNew[2] = colorhsb[2];
        }

        // All three slots still NaN means no HSB area was hit. An RGB bar result is applied and
        // announced if there is one; otherwise the click outside every area is ignored.
        if (Float.isNaN(hsbNew[0]) && Float.isNaN(hsbNew[1]) && Float.isNaN(hsbNew[2])){
            if (colorNew != null){
                synchronized(this){
                    this.color = colorNew;
                    Color.RGBtoHSB(this.color.getRed(), this.color.getGreen(), this.color.getBlue(), colorhsb);
                }
                repaint();
                if (notifee != null) notifee.muiAction(this, this.color, null);
                return;
            }else{
                return;    // no valid input
            }
        }
        // Missing components are filled in and the color is rebuilt under the lock. colorhsb is
        // then replaced by hsbNew as a new array, rather than written into, so that paint never
        // sees a partly updated triple.
        synchronized(this){
            if (Float.isNaN(hsbNew[0])) hsbNew[0] = colorhsb[0];
            if (Float.isNaN(hsbNew[1])) hsbNew[1] = colorhsb[1];
            if (Float.isNaN(hsbNew[2])) hsbNew[2] = colorhsb[2];
            colorhsb = hsbNew;
            this.color = Color.getHSBColor(colorhsb[0], colorhsb[1], colorhsb[2]);
        }
        repaint();
        if (notifee != null) notifee.muiAction(this, this.color, null);
    }

    public void mouseClicked(MouseEvent e){}
    public void mouseReleased(MouseEvent e){}
    public void mouseEntered(MouseEvent e){}
    public void mouseExited(MouseEvent e){}

    /**
     * The minimum and preferred sizes are both the fixed width and the height computed from the
     * font in the constructor.
     */
    public Dimension getMinimumSize(){
        return new Dimension(width, height);
    }

    public Dimension getPreferredSize(){
        return new Dimension(width, height);
    }

    public Color getColor(){return this.color;}
}
