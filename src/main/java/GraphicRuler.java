/*
 * Draws a ruler overlay: a measured line from origin to end, a border line offset sideways by
 * width, and tick marks along the line. The static render method maps each point through an
 * HV-to-XY map and then to VGA screen pixels, and draws every segment with Jpxipl.pxip8_drawline.
 * setNewMapHV rescales width and tickinterval so they keep their geometric length when the
 * coordinate system changes. getMuiPanel hands this same object to a GraphicRulerPanel, which
 * edits these fields in place.
 */
import java.awt.Color;
import java.io.Serializable;
import java.util.Vector;

class GraphicRuler extends GraphicLine implements Cloneable, Serializable {
  /**
   * Perpendicular distance from the measured line to the border line; render also derives every
   * tick length from it.
   */
  double width;
  /**
   * Spacing of major ticks along the line; render draws no ticks at all when it is zero or
   * negative.
   */
  double tickinterval;
  /**
   * Subdivisions per major interval; render handles 2, 4, 5, 8, 10, 16, 32, 64 and 100, and any
   * other value gives major ticks only.
   */
  int subtickmode;
  Color tickcolor = Color.yellow;
  Color bordercolor = Color.yellow;
  
  public GraphicRuler(Jpxyd p1, Jpxyd p2, double width, double tickinterval, int subtickmode) {
    super(p1, p2);
    this.width = width;
    this.tickinterval = tickinterval;
    this.subtickmode = subtickmode;
  }
  public Object clone() {    
    try {      
      // Never runs: keeps the catch legal, since the superclass clone declares no exception.
      if (false) throw (CloneNotSupportedException) null;
      GraphicRuler g = (GraphicRuler)super.clone();
      // The endpoints are copied, so moving the clone's points leaves this ruler's points where
      // they were.
      g.origin = (Jpxyd)origin.clone();
      g.end = (Jpxyd)end.clone();
      return g;
    } catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }
  public String getTypeName() { 
    return  "Ruler"; 
  }
  public int getDope() { 
    return 64; 
  }
  public String toString() {
    return  "((" + origin.xd + "," + origin.yd + "),(" + end.xd+ "," +  end.yd + "))";      
  }
  public void setNewMapHV(ImageMapHV mapHV, ImageMapHV mapXY) {
    double cosa;
    double sina;
    if  (mapHV != null) {
      cosa = Math.cos(angle);
      sina = Math.sin(angle);
      Jpxyd op = mapHV.mapHVtoXY(origin); 
      // Width becomes the mapped distance between origin and a point width units away at angle
      // minus 90 degrees; for example, if the map doubles all distances, width 10 becomes 20.
      Jpxyd wp = mapHV.mapHVtoXY(origin.xd + width * Math.cos(angle - Math.PI/2), origin.yd + width * Math.sin(angle - Math.PI/2));      
      Jpxyd tp = mapHV.mapHVtoXY(origin.xd + tickinterval * Math.cos(angle), origin.yd + tickinterval * Math.sin(angle));          
      width = MathX.hypot(wp.xd - op.xd, wp.yd - op.yd);
      tickinterval = MathX.hypot(tp.xd - op.xd, tp.yd - op.yd);
    }        
    // The mapHV conversion runs before this call and the mapXY conversion after it, so each uses
    // origin and angle as they stand at that moment.
    super.setNewMapHV(mapHV, mapXY);
    if (mapXY != null) {
      cosa = Math.cos(angle);
      sina = Math.sin(angle);
      Jpxyd op = mapXY.mapXYtoHV(origin);
      Jpxyd wp = mapXY.mapXYtoHV(origin.xd + width * Math.cos(angle - Math.PI/2), origin.yd + width * Math.sin(angle - Math.PI/2));      
      Jpxyd tp = mapXY.mapXYtoHV(origin.xd + tickinterval * Math.cos(angle), origin.yd + tickinterval * Math.sin(angle));          
      width = MathX.hypot(wp.xd - op.xd, wp.yd - op.yd);
      tickinterval = MathX.hypot(tp.xd - op.xd, tp.yd - op.yd);
    }
  }  
  public void renderOnImage(Jpximage image, ImageMapHV mapHV) {
    PixelValue p = new PixelValue(color);
    PixelValue p1 = new PixelValue(tickcolor);
    PixelValue p2 = new PixelValue(bordercolor);      
    render(this, image, ImageMapVGANop.mapVGA, (mapHV != null ? mapHV : ImageMapHVNop.mapHV), 
      115, p.getRescaledIntValue(image.d, false), p1.getRescaledIntValue(image.d, false), 
            p2.getRescaledIntValue(image.d, false));      
  }    
  public void renderOnVGA(Jpximage image, ImageMapVGA mapVGA, ImageMapHV mapHV) {
    renderOnVGA(image, mapVGA, mapHV, 115, AwtX.toBGR(color, image.d.i_bitsused), 
        AwtX.toBGR(tickcolor, image.d.i_bitsused), AwtX.toBGR(bordercolor, 
        image.d.i_bitsused));                
  }
  void renderOnVGA(Jpximage image, ImageMapVGA mapVGA, ImageMapHV mapHV, int mode, int[] pv, int[] tpv, int[] bpv) {
    render(this, image, mapVGA, (mapHV != null ? mapHV : ImageMapHVNop.mapHV), mode, pv, tpv, bpv);
  }
  static void render(GraphicRuler graphic, Jpximage image, ImageMapVGA mapVGA, 
                     ImageMapHV mapHV, int mode, int[] pv, int[] tpv, int[] bpv) {
    // Unit vector pointing sideways (angle minus 90 degrees) toward the border; xincr and yincr
    // are the unit vector along the ruler.
    double xdif = Math.cos(graphic.angle - Math.PI/2);
    double ydif = Math.sin(graphic.angle - Math.PI/2);
    double xincr = Math.cos(graphic.angle);
    double yincr = Math.sin(graphic.angle);    
    Jpxy op = mapVGA.mapItoVGA(mapHV.mapHVtoXY(graphic.origin.xd, graphic.origin.yd), true);
    Jpxy ep = mapVGA.mapItoVGA(mapHV.mapHVtoXY(graphic.end.xd, graphic.end.yd), true); 
    Jpxy wp = mapVGA.mapItoVGA(mapHV.mapHVtoXY(graphic.origin.xd + graphic.width * xdif, graphic.origin.yd + graphic.width * ydif), true);         
    try {
      Jpxipl.pxip8_drawline(null, image, op, wp, 1, 1, mode, bpv, null, null);
      // The far border corner is wp shifted by the screen vector from op to ep, so the border runs
      // parallel to the measured line.
      Jpxipl.pxip8_drawline(null, image, ep, new Jpxy(wp.x + ep.x - op.x, wp.y + ep.y - op.y), 3, 1, mode, bpv, null, null);
      Jpxipl.pxip8_drawline(null, image, wp, new Jpxy(wp.x + ep.x - op.x, wp.y + ep.y - op.y), 1, 1, mode, bpv, null, null);
      if (graphic.tickinterval > 0) {            
        double[] subtick = new double[10];
        double[] ticklength = new double[10]; 
        Vector tickplot = new Vector();
        int n = 0;
        // The switch falls through so each mode fills every finer level below it; with interval 16
        // and mode 8, subtick is 16, 8, 4, 2 and n is 4.
        subtick[0] = graphic.tickinterval;
        n++;
        switch (graphic.subtickmode) {
          case 100:
            subtick[3] = subtick[0]/100;
            n++;
          case 10:
            subtick[2] = subtick[0]/10;
            n++;
            subtick[1] = subtick[0]/2;
            n++;
            break;
          case 64:
            subtick[6] = subtick[0]/64;
            n++;
          case 32:
            subtick[5] = subtick[0]/32;
            n++;
          case 16:
            subtick[4] = subtick[0]/16;
            n++;
          case 8:
            subtick[3] = subtick[0]/8;
            n++;
          case 4:
            subtick[2] = subtick[0]/4;
            n++;
          case 2:
            subtick[1] = subtick[0]/2;
            n++;
            break;
          case 5:
            subtick[1] = subtick[0]/5;
            n++;
            break;
        }   
        // Coarser levels get longer ticks; with width 16 and n 4 the lengths are 13, 10, 7 and 4.
        for (int i=0; i < n; i++)            
          ticklength[i] = graphic.width * 0.75 * (n - i)/n + graphic.width/16;
        for (int i=0; i < n; i++) {
          // In XOR mode only the major level is drawn.
          if ((i == 1) && (mode == 'x'))
            break;
          Jpxy last = new Jpxy(-1, -1);
          if ((subtick[i] > 0)) {
            int cnt = 0;
            // cnt limits each level to about a thousand ticks, however small the step is compared
            // with the length.
            for (double pos = subtick[i]; pos < graphic.length && cnt++ <= 1000; pos += subtick[i]) {
              // skip positions already covered by a coarser tick level
              boolean interval_match = false;
              for (int j=0; j < i; j++)
                if ((int)(pos/subtick[j]) * subtick[j]  == pos) {
                  interval_match = true;
                  break;
                }
              if (interval_match)
                continue;
              Jpxy sp1 = mapVGA.mapItoVGA(mapHV.mapHVtoXY(graphic.origin.xd + pos * xincr, 
                                                graphic.origin.yd + pos * yincr), true);
              Jpxy sp2 = mapVGA.mapItoVGA(mapHV.mapHVtoXY(graphic.origin.xd + pos * xincr + 
                                      ticklength[i] * xdif, graphic.origin.yd + pos * yincr + ticklength[i] * ydif), true);            
              // Ticks landing on an endpoint or on an already plotted pixel are skipped, so no
              // pixel gets a second tick, which in XOR mode would erase the first.
              if (!sp1.equals(op) && !sp1.equals(ep) && !sp1.equals(last)) {
                boolean coincident_point = false;
                for (int j=0; j < tickplot.size(); j++)         
                  if (sp1.equals((Jpxy) tickplot.elementAt(j))) {
                    coincident_point = true;
                    break;
                  }
                if (!coincident_point) {                                
                  try {
                    // A failed tick is ignored so the remaining ticks are still drawn.
                    Jpxipl.pxip8_drawline(null, image, sp1, sp2, 1, 1, mode, tpv, null, null);
                  } catch (JpxerrnoException e) { }
                  last = sp1;
                  tickplot.addElement(sp1);
                } 
              }                
            } 
          }
        }
      }
      // The measured line is drawn last, so its colour lies over the border and ticks where they
      // cross.
      Jpxipl.pxip8_drawline(null, image, op, ep, 1, 1, mode, pv, null, null);
    } catch (JpxerrnoException e) {
      // Any other drawing error is logged, and whatever segments were still to come are not drawn.
      ErrLog.post(null, e);        
    }
  }
  public GraphicObjPanel getMuiPanel(MuiInputee inputee, ImageObj iobj, ImageVorker imover, 
                     ImageMapHV mapHV, long options, String prompt, String dname) {
    return new GraphicRulerPanel(this, inputee, iobj, imover, mapHV, options, prompt, dname);
  } 
}
