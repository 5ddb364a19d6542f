/*
 * Draws a protractor: an outer and an inner elliptical arc sharing one origin, radial lines at the
 * arc ends (and at the middle for the centered style), and graduated tick marks between the two
 * arcs. renderOnImage and renderOnVGA pick colors and a mode, then hand off to the static render.
 * render draws radials through radial and radialPoints, arcs through arc, and ticks through
 * renderTicks. Each geometric step maps HV coordinates through mapHV into user coordinates and
 * then through mapVGA into pixels, so ellipses are rebuilt in pixel space from mapped axis
 * vectors.
 */
import java.awt.Color;
import java.io.Serializable;
import java.util.Vector;

/** Protractor - A GraphicCircleArc graphic object type
* @see <a href=GraphicCircleArc.html>GraphicCircleArc Class</a>
*/
class GraphicProtractor extends GraphicCircleArc implements Cloneable,Serializable {
    /**
     * Inner arc radius in HV units along the width axis; render and renderTicks scale the inner
     * height from it by height/width.
     */
    double innerradius;
    /**
     * Angular step of the main ticks in radians; zero or less turns ticks off.
     */
    double tickinterval;
    /**
     * Divisor selecting finer tick levels; render recognizes 2, 4, 5, 10, 15, 30, 60 and 100, and
     * any other value gives main ticks only.
     */
    int    subtickmode;
    /**
     * Color for tick marks only; arcs and radials use the inherited color.
     */
    Color  tickcolor=Color.yellow;

    public GraphicProtractor(Jpxyd origin,double angle,double width,double height,double innerradius,double tickinterval,int subtickmode) {
        super(origin,angle,width,height);
        this.innerradius=innerradius;
        this.tickinterval=tickinterval;
        this.subtickmode=subtickmode;
    };

    /** Clone this GraphicObj */
    @Override
    public Object clone() {
        try {
            // Never taken; keeps the catch clause legal
            if (false) throw new CloneNotSupportedException();
            // Object.clone copies fields shallowly, so origin is replaced by its own clone right
            // after; without that step the copy and this object would hold the same origin
            // reference.
            GraphicProtractor grph=(GraphicProtractor)super.clone();
            grph.origin=(Jpxyd)origin.clone();
            return grph;
        } catch (CloneNotSupportedException e) {throw new InternalError();}
    };

    /** For internal use only.    User should reference this GraphicObj via Object.toString()<br>
     * Return a string that describes this object for Object.toString
     * @see #getTypeName
     */
    @Override
    public String getTypeName() {return "Protractor";}

    @Override
    public int getDope() { return 64; }

    /** Return a string that describes this object
     * @see #getDope
     */
    @Override
    public String toString() {return super.toString(); };

    /** For internal use only.  Directly managed by ImageObj during rendering */
    @Override
    public void setNewMapHV(ImageMapHV oldMapHV,ImageMapHV newMapHV) {
        super.setNewMapHV(oldMapHV,newMapHV);
    };

    /** For internal use only.  Directly managed by ImageObj during rendering */
    @Override
    public void renderOnImage(Jpximage jpximage,ImageMapHV mapHV) {
        // Colors are converted to pixel values rescaled to the image's pixel depth before drawing.
        PixelValue colorval=new PixelValue(color);
        PixelValue tickcolorval=new PixelValue(tickcolor);
        try {
            // A null mapHV falls back to the no-op mapping; drawing failures are logged instead of
            // propagated.
            render(this,jpximage,ImageMapVGANop.mapVGA,(mapHV!=null)?mapHV:ImageMapHVNop.mapHV,
              115,
              colorval.getRescaledIntValue(jpximage.d,false),
              tickcolorval.getRescaledIntValue(jpximage.d,false));
        } catch (JpxerrnoException e) { ErrLog.post(null,e); };
    };

    /** For internal use only.  Directly managed by ImageObj during rendering */
    @Override
    public void renderOnVGA(Jpximage jpximage,ImageMapVGA mapVGA,ImageMapHV mapHV) {
        // Colors are packed as BGR values sized to the image's bits per pixel.
        renderOnVGA(jpximage,mapVGA,mapHV,
          115,
          AwtX.toBGR(color,jpximage.d.i_bitsused),
          AwtX.toBGR(tickcolor,jpximage.d.i_bitsused));
    };

    /**
     * Shared entry for the public renderOnVGA and the panel's overlay, which passes its own mode
     * and pixel values.
     */
    void renderOnVGA(Jpximage jpximage,ImageMapVGA mapVGA,ImageMapHV mapHV,int mode,int[] pixel,int[] tickpixel) {
        try {
            render(this,jpximage,mapVGA,(mapHV!=null)?mapHV:ImageMapHVNop.mapHV,
            mode,pixel,tickpixel);
        } catch (JpxerrnoException e) { ErrLog.post(null,e); };
    }

 /**
  * Returns the offset from the center to the ellipse point in direction angleEntry, rotated by
  * -axisAngle and rounded to whole pixels. Both size arguments are full lengths and are halved;
  * the first becomes the semi-axis along x, the second along y. Example: 200 and 100 at angle 0
  * give semi-axes 100 and 50 and the point (100,0); at π/2 the point is (0,50).
  */
 static private Jpxy pointOnEllipse(int majorRadius,int minorRadius,double axisAngle,double angleEntry) {
  double adA=majorRadius/2.0*(majorRadius/2.0);
  double adB=minorRadius/2.0*(minorRadius/2.0);
  double adI=adA*adB;

  double adS=Math.sin(angleEntry);
  double adC=Math.cos(angleEntry);
  double adS2=adS*adS;
  double adC2=adC*adC;

  // Polar radius of the ellipse. If either axis is zero this is 0 or NaN, and the int cast turns
  // NaN into 0, so the result collapses to (0,0).
  double ad=Math.sqrt((adI)/(adA*adS2+adB*adC2));

  double adUntransformedX=ad*adC;
  double adUntransformedY=ad*adS;

  double adUntranslatedX;
  double adUntranslatedY;

  // Rotation is skipped only when the axis angle is exactly zero.
  if (axisAngle!=0) {
   double adCtr=Math.cos(-axisAngle);   // Opposite rotation
   double adStr=Math.sin(-axisAngle);   // of vectors = rotation of axes
   adUntranslatedX=adUntransformedX*adCtr-adUntransformedY*adStr;
   adUntranslatedY=adUntransformedX*adStr+adUntransformedY*adCtr;
   // Rounds half away from zero before the int cast truncates.
   adUntranslatedX=(adUntranslatedX>=0)?adUntranslatedX+0.5:adUntranslatedX-0.5;
   adUntranslatedY=(adUntranslatedY>=0)?adUntranslatedY+0.5:adUntranslatedY-0.5;
  } else {
   adUntranslatedX=(adUntransformedX>=0)?adUntransformedX+0.5:adUntransformedX-0.5;
   adUntranslatedY=(adUntransformedY>=0)?adUntransformedY+0.5:adUntransformedY-0.5;
  };

  return new Jpxy(
   (int)adUntranslatedX,(int)adUntranslatedY
  );
 }

 /**
  * Maps a point given relative to origin, and rotated by the angle whose sine and cosine are
  * passed, from HV to user coordinates and then to VGA pixels.
  */
 @SuppressWarnings("unused")
  static private Jpxy mapRotatedToVGA(double dX,double dY,double sinas,double cosas,ImageMapHV mapHV,ImageMapVGA mapVGA,Jpxyd origin) {
  Jpxyd xy_o=mapHV.mapHVtoXY(
   dX*cosas-dY*sinas+origin.xd,
   dX*sinas+dY*cosas+origin.yd
   );
  return mapVGA.mapItoVGA(xy_o,true);
 };

 /**
  * Draws one straight line between the outer and inner points from radialPoints at angleEntry,
  * using the given line pattern. render passes zero inner size, so the line runs from the center
  * to the outer ellipse.
  */
 @SuppressWarnings("unused")
  static private void radial(Jpxyd origin,Jpximage jpximage,ImageMapHV mapHV,
  double dInnerWidth,double dInnerHeight,
  double dOuterWidth,double dOuterHeight,
  double angleEntry,int linePattern,
  ImageMapVGA mapVGA,int[] pixel,int mode) throws JpxerrnoException {
  Jpxy[] rgxy=radialPoints(origin,jpximage,mapHV,dInnerWidth,dInnerHeight,dOuterWidth,dOuterHeight,
   angleEntry,mapVGA);
  Jpxipl.pxip8_drawline(null,jpximage,
   rgxy[0],rgxy[1],linePattern,
   1,mode,pixel,null,null);
 };

 /**
  * Finds where direction angleEntry meets the outer and inner ellipses, in VGA pixels, returned as
  * {outer, inner}. Each ellipse's axis lengths are measured in pixels as scaled distances between
  * mapped half-axis points and the image of (0,0). Its tilt is the pixel-space direction of the HV
  * x axis, so mappings that scale x and y differently or rotate still yield a matching ellipse.
  */
 static private Jpxy[] radialPoints(Jpxyd origin,Jpximage jpximage,ImageMapHV mapHV,
   double dInnerWidth,double dInnerHeight,
   double dOuterWidth,double dOuterHeight,
   double angleEntry,ImageMapVGA mapVGA) {
  double dScalex=mapVGA.ItoVGAscaleX();
  double dScaley=mapVGA.ItoVGAscaleY();

  // Compute the user coordinates of the major and minor axes
  Jpxyd xy_o=mapHV.mapHVtoXY(0,0);
  Jpxyd xy_ow=mapHV.mapHVtoXY(dOuterWidth/2.0,0);
  Jpxyd xy_oh=mapHV.mapHVtoXY(0,dOuterHeight/2.0);
  Jpxyd xy_owl=mapHV.mapHVtoXY(dOuterWidth,0);

  // Point on the outer ellipse at angleEntry, in VGA coordinates
  Jpxy  vga_o=mapVGA.mapItoVGA(mapHV.mapHVtoXY(origin.xd,origin.yd),true);
  // Tilt of the HV width axis in pixel space, taken from the vector between the half-width and
  // full-width points.
  double angle_ow=MathX.atan20(dScaley*(xy_owl.yd-xy_ow.yd),dScalex*(xy_owl.xd-xy_ow.xd));
  Jpxy ji_o=pointOnEllipse((int)Math.round(2.0*MathX.hypot(
   dScalex*(xy_oh.xd-xy_o.xd),
   dScaley*(xy_oh.yd-xy_o.yd)
  )),(int)Math.round(2.0*MathX.hypot(
   dScalex*(xy_ow.xd-xy_o.xd),
   dScaley*(xy_ow.yd-xy_o.yd)
  )),-angle_ow,angleEntry);

  // Compute the user coordinates of the major and minor axes
  Jpxyd xy_iw=mapHV.mapHVtoXY(dInnerWidth/2.0,0);
  Jpxyd xy_ih=mapHV.mapHVtoXY(0,dInnerHeight/2.0);
  Jpxyd xy_iwl=mapHV.mapHVtoXY(dInnerWidth,0);

  // Point on the inner ellipse at angleEntry, in VGA coordinates
  double angle_iw=MathX.atan20(dScaley*(xy_iwl.yd-xy_iw.yd),dScalex*(xy_iwl.xd-xy_iw.xd));
  Jpxy ji_i=pointOnEllipse((int)Math.round(2.0*MathX.hypot(
   dScalex*(xy_ih.xd-xy_o.xd),
   dScaley*(xy_ih.yd-xy_o.yd)
  )),(int)Math.round(2.0*MathX.hypot(
   dScalex*(xy_iw.xd-xy_o.xd),
   dScaley*(xy_iw.yd-xy_o.yd)
  )),-angle_iw,angleEntry);

  // pointOnEllipse returns offsets from the center, so both points are shifted onto the origin's
  // pixel position.
  ji_o.x+=vga_o.x; ji_o.y+=vga_o.y;
  ji_i.x+=vga_o.x; ji_i.y+=vga_o.y;
  return new Jpxy[] { ji_o, ji_i };
 };

 /**
  * Draws an elliptical section of the given full width and height around origin, from starta over
  * arca. The start and end angles are recomputed in pixel space by mapping unit-length offsets
  * along each direction, since the mapping can scale x and y differently.
  */
 @SuppressWarnings("unused")
  static private void arc(Jpxyd origin,double angle,double starta,double arca,
  Jpximage jpximage,ImageMapHV mapHV,double dWidth,double dHeight,
  ImageMapVGA mapVGA,int[] pixel,int mode) throws JpxerrnoException {
  double dScalex=mapVGA.ItoVGAscaleX();
  double dScaley=mapVGA.ItoVGAscaleY();

  Jpxyd xy_o=mapHV.mapHVtoXY(0,0);
  Jpxyd xy_ow=mapHV.mapHVtoXY(dWidth/2.0,0);
  Jpxyd xy_oh=mapHV.mapHVtoXY(0,dHeight/2.0);
  Jpxyd xy_owl=mapHV.mapHVtoXY(dWidth,0);
  Jpxyd user_o=mapHV.mapHVtoXY(origin.xd,origin.yd);
  Jpxy  vga_o=mapVGA.mapItoVGA(user_o,true);

  Jpxyd user_start=mapHV.mapHVtoXY(
   origin.xd+1*Math.cos(starta),
   origin.yd+1*Math.sin(starta)
  );

  Jpxyd user_end=mapHV.mapHVtoXY(
   origin.xd+1*Math.cos(starta+arca),
   origin.yd+1*Math.sin(starta+arca)
  );

  // Both angles are normalized into 0..2π for the ellipse-section call.
  double  angle_start02PI=MathX.angle02PI(MathX.atan20(dScaley*(user_start.yd-user_o.yd),dScalex*(user_start.xd-user_o.xd)));
  double  angle_end02PI=MathX.angle02PI(MathX.atan20(dScaley*(user_end.yd-user_o.yd),dScalex*(user_end.xd-user_o.xd)));

  double  angle_ow=MathX.atan20(dScaley*(xy_owl.yd-xy_ow.yd),dScalex*(xy_owl.xd-xy_ow.xd));

  Jpxipl.pxip8_drawellipsesect(null,jpximage,
   vga_o,
   (int)Math.round(2.0*MathX.hypot(
    dScalex*(xy_oh.xd-xy_o.xd),
    dScaley*(xy_oh.yd-xy_o.yd)
   )),(int)Math.round(2.0*MathX.hypot(
    dScalex*(xy_ow.xd-xy_o.xd),
    dScaley*(xy_ow.yd-xy_o.yd)
   )),-angle_ow,
   angle_start02PI,angle_end02PI,
   1,
   1,
   mode,pixel,
   null,null
   );
 };

 /**
  * Draws tick marks from starta over arca, with the sign of arca setting the direction, one pass
  * per level in rga_interval, coarsest first. A tick runs from the outer ellipse inward to an
  * ellipse lying the fraction rga_dScale of the way from inner to outer. The loop starts one
  * interval past starta, so no tick lands on starta itself.
  */
 @SuppressWarnings("unused")
  static void renderTicks(GraphicProtractor _this,Jpximage jpximage,ImageMapVGA mapVGA,ImageMapHV mapHV,
  int mode,int[] pixel,int[] tickpixel,double starta,double arca,
  double[] rga_interval,double[] rga_dScale,int cInterval) throws JpxerrnoException {
  double dOuterWidth=_this.width;
  double dOuterHeight=_this.height;
  double dInnerWidth=_this.innerradius*2.0;
  // Inner height keeps the outer aspect ratio; a zero width gives zero instead of dividing by
  // zero. Example: width 200, height 100 and innerradius 40 give an inner ellipse 80 by 40.
  double dInnerHeight=(_this.width==0.0)?0.0:
   _this.innerradius*2.0*_this.height/_this.width;
  double dWidthInc=Math.abs(_this.width/2.0-_this.innerradius);
  int iSign=(arca>=0.0)?1:-1;
  Vector vectorPointsVisible=new Vector();

  for ( int iInterval=0;iInterval<cInterval;iInterval++) {
   Jpxy xyLast=new Jpxy(-1,-1);
   if (rga_interval[iInterval]>0) {
    // ct caps each level at about 3601 steps, so a tiny interval cannot loop without end.
    int ct=0;
    /* Stop after 3600 steps to be safe: 3600 * 1/10 = 360 degrees */
    for ( double angle=rga_interval[iInterval]*iSign;
     ((arca>=0.0)?(angle<arca):(angle>arca)) && ct++<=3600;
     angle+=rga_interval[iInterval]*iSign
    ) {
     int i;
     // An angle that is an exact multiple of a coarser level was already ticked by that level with
     // a longer mark; the test uses exact floating equality.
     for (i=0;i<iInterval;i++)
      if (((int)(angle/rga_interval[i]))*rga_interval[i]==angle)
       break;
     if (i<iInterval) continue;   /* A coarser interval already covers this angle */

     // Example: with rga_dScale 0.25 the tick's inner end lies a quarter of the way from the inner
     // to the outer ellipse, so the tick covers 75% of the band.
     Jpxy[] rgxy=radialPoints(_this.origin,jpximage,mapHV,
     dInnerWidth+(dOuterWidth-dInnerWidth)*rga_dScale[iInterval],
     dInnerHeight+(dOuterHeight-dInnerHeight)*rga_dScale[iInterval],
     dOuterWidth,dOuterHeight,
     angle+starta,mapVGA);

     // Neighboring angles can round to the same pixel; this compares only with the previous tick
     // of this level.
     if (rgxy[0].equals(xyLast)) continue;  /* Don't draw same location repeatedly */

     // Checks every tick drawn so far in this call, across all levels.
     for (i=0;i<vectorPointsVisible.size();i++)   /* Skip points already drawn */
      if (rgxy[0].equals((Jpxy)vectorPointsVisible.elementAt(i))) break;
     if (i<vectorPointsVisible.size()) continue;

     // A failing tick is skipped silently so the remaining ticks still draw.
     try { Jpxipl.pxip8_drawline(null,jpximage,
      rgxy[0],rgxy[1],1,
      1,
      mode,tickpixel,
      null,null);
     } catch (JpxerrnoException e) { };
     xyLast=rgxy[0];
     vectorPointsVisible.addElement(rgxy[0]);
    };
   };
  };
 };

 /**
  * Draws the whole protractor, returning without drawing in the modes XxapIpr reports as demo,
  * lite or limited. Radials and both arcs are drawn otherwise; ticks are drawn only when the mode
  * is not 120 and tickinterval is positive.
  */
 static void render(GraphicProtractor _this,Jpximage jpximage,ImageMapVGA mapVGA,ImageMapHV mapHV,
   int mode,int[] pixel,int[] tickpixel) throws JpxerrnoException {
  if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)) return;
  if (XxapIpr.isLtdMode(true)) return;

  double dOuterWidth=_this.width;
  double dOuterHeight=_this.height;
  double dInnerWidth=_this.innerradius*2.0;
  double dInnerHeight=(_this.width==0.0)?0.0:
   _this.innerradius*2.0*_this.height/_this.width;

  // Style 101, listed as "0 Start" in the panel, draws radials at the start and end; any other
  // style also draws one at the middle of the arc.
  if (_this.style==101) {
   radial(_this.origin,jpximage,mapHV,0,0,
     dOuterWidth,dOuterHeight,_this.starta,1,
     mapVGA,pixel,mode);
   radial(_this.origin,jpximage,mapHV,0,0,
     dOuterWidth,dOuterHeight,_this.starta+_this.arca,2,
     mapVGA,pixel,mode);
  } else {
   radial(_this.origin,jpximage,mapHV,0,0,
     dOuterWidth,dOuterHeight,_this.starta,2,
     mapVGA,pixel,mode);
   radial(_this.origin,jpximage,mapHV,0,0,
     dOuterWidth,dOuterHeight,_this.starta+_this.arca,3,
     mapVGA,pixel,mode);
   radial(_this.origin,jpximage,mapHV,0,0,
     dOuterWidth,dOuterHeight,_this.starta+_this.arca/2,1,
     mapVGA,pixel,mode);
  };
  arc(_this.origin,_this.angle,_this.starta,_this.arca,jpximage,mapHV,dOuterWidth,dOuterHeight,mapVGA,pixel,mode);
  arc(_this.origin,_this.angle,_this.starta,_this.arca,jpximage,mapHV,dInnerWidth,dInnerHeight,mapVGA,pixel,mode);

  if (mode!=120 && _this.tickinterval>0) {
   // Up to four levels are filled, coarsest first, as renderTicks requires. Example: tickinterval
   // 10° with subtickmode 4 gives 10°, 5° and 2.5°, and cInterval 3.
   double[] rga_interval=new double[10];
   double[] rga_dScale=new double[10];
   int cInterval=1;
   rga_interval[0]=_this.tickinterval;

   // Cases 4, 100 and 60 fill their finest level and fall through into cases 2, 10 and 30 for the
   // coarser ones; 15 and 30 add a 1/3 or 1/6 level above their finest one.
   switch (_this.subtickmode) {
   case 4:
    rga_interval[2]=rga_interval[0]/4.0; cInterval++;          // Accept Fallthrough
   case 2:
    rga_interval[1]=rga_interval[0]/2.0; cInterval++; break;
   case 5:
    rga_interval[1]=rga_interval[0]/5.0; cInterval++; break;
   case 100:
    rga_interval[2]=rga_interval[0]/100.0; cInterval++;          // Accept Fallthrough
   case 10:
    rga_interval[1]=rga_interval[0]/10.0; cInterval++;
     break;
   case 15:
    rga_interval[2]=rga_interval[0]/15.0; cInterval++;
    rga_interval[1]=rga_interval[0]/3.0; cInterval++;
    break;
   case 60:
    rga_interval[3]=rga_interval[0]/60.0; cInterval++;          // Accept Fallthrough
   case 30:
    rga_interval[2]=rga_interval[0]/30.0; cInterval++;
    rga_interval[1]=rga_interval[0]/6.0; cInterval++;
    break;
   default:
    break;
   };
   // Levels 0 to 3 get 0.25, 0.4375, 0.578125 and about 0.684, so each finer level draws a shorter
   // tick; the 0.1 floor would need nine levels and is not reached here.
   for (int i=0;i<cInterval;i++)
    rga_dScale[i]=1.0-Math.max(0.1,Math.pow(0.75,i+1));

   // Style 101 ticks from the start over the whole arc; otherwise two passes go outward from the
   // middle in opposite directions, over half the arc each.
   if (_this.style==101) {
    renderTicks(_this,jpximage,mapVGA,mapHV,
    mode,pixel,tickpixel,_this.starta,_this.arca,
    rga_interval,rga_dScale,cInterval);
   } else {
    renderTicks(_this,jpximage,mapVGA,mapHV,
    mode,pixel,tickpixel,_this.starta+_this.arca/2,_this.arca/2,
      rga_interval,rga_dScale,cInterval);
    renderTicks(_this,jpximage,mapVGA,mapHV,
    mode,pixel,tickpixel,_this.starta+_this.arca/2,-_this.arca/2,
    rga_interval,rga_dScale,cInterval);
   };
  };
 };

  /** Return the Mui panel for editing this Protractor.
   * @see ImageObj
   */
  @Override
  public GraphicObjPanel getMuiPanel(MuiInputee inputee,ImageObj iobj,ImageVorker ivorker,ImageMapHV mapHV,long attribs,String title,String keyPrefix) {
   // The panel edits this object's fields directly.
   return new GraphicProtractorPanel(this,inputee,iobj,ivorker,mapHV,attribs,title,keyPrefix);
  };

}
