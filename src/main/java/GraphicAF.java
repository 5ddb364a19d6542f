/*
 * Models either an elliptical annulus or a rectangular frame region, chosen by isannulus, from an
 * origin, inner and outer widths and heights, and a rotation angle. Sizes come either from widths
 * plus an aspect ratio, which forces the angle to zero, or from explicit widths, heights and
 * angle, where angle0 forces zero. renderOnImage and renderOnVGA both reach the static render,
 * which maps the shape through an optional HV map and a VGA map into a float region and then
 * paints or outlines it. setFromJpximregion and getJpximregion convert to and from integer regions
 * of the matching type, with the mask flag carried as bit 0x100 of regiontype.
 */
import java.awt.Dimension;

/**
 *  Class GraphicAF: <i>Annulus Frame</i>.
 */
class GraphicAF
extends GraphicObj
implements java.lang.Cloneable, java.io.Serializable
{
    //-----------------------------------------------------------------
    //  Variable parameter
    //-----------------------------------------------------------------

    double  innerwidth, innerheight, outerwidth, outerheight, aspect, angle;

    /**
     * fill makes render paint the region instead of drawing its boundary; mask adds bit 0x100 to
     * the region type when painting or exporting.
     */
    boolean fill = false;
    boolean mask = false;

    /**
     * When true, setWidthHeightAngle stores an angle of 0 whatever angle it is given; only the
     * width and aspect constructor sets it.
     */
    boolean angle0 = false;
    /**
     * Boundary thickness in image units; render maps it through mapItoG and uses it only when the
     * canvas code is 115, otherwise a width of 1.
     */
    int thickness;

    /**
     * Chooses annulus or frame in render, setFromJpximregion, getJpximregion and getTypeName.
     */
    boolean isannulus = true;

    //-----------------------------------------------------------------
    //  Constructor
    //-----------------------------------------------------------------

    public GraphicAF( Jpxyd origin, double innerwidth, double outerwidth, double aspect, boolean isannulus)
    {
        this.origin = origin;
        // angle0 is set before the sizes, so later calls to setWidthHeightAngle also keep the
        // angle at 0.
        this.angle0 = true;
        this.isannulus = isannulus;
        setWidthAspect( innerwidth, outerwidth, aspect);
        thickness = 1;
    }
    public GraphicAF( Jpxyd origin,
            double innerwidth, double innerheight, double outerwidth, double outerheight, double angle,
            boolean isannulus)
    {
        this.origin = origin;
        this.isannulus = isannulus;
        // angle0 is still false here, so the given angle is kept.
        setWidthHeightAngle( innerwidth, innerheight, outerwidth, outerheight, angle);
        thickness = 1;
    }
    public Object clone()
    {
        // super.clone copies fields shallowly, so origin is cloned separately; moving the copy's
        // origin then leaves this object's origin unchanged.
        try { if (false) throw (CloneNotSupportedException) null; GraphicAF other=(GraphicAF)super.clone(); other.origin=(Jpxyd)origin.clone(); return other; }
        catch( CloneNotSupportedException e){ throw new InternalError(); }
    }

    //-----------------------------------------------------------------
    //  Access (special)
    //-----------------------------------------------------------------

    /**
     *  Set the rectangle's size using a <i>width</i> and an <i>aspect-ratio</i>.
     *  Change to Height = Width / <i>aspect</i>.
     */
    public void setWidthAspect( double innerwidth, double outerwidth, double aspect)
    {
        this.innerwidth  = innerwidth;
        this.outerwidth  = outerwidth;
        this.aspect  = aspect;
        // A zero aspect is treated as 1 for the heights but stored as 0; for example innerwidth 40
        // with aspect 2 gives innerheight 20, and with aspect 0 gives 40.
        this.innerheight = innerwidth  / (aspect!=0.0 ? aspect : 1.0);
        this.outerheight = outerwidth / (aspect!=0.0 ? aspect : 1.0);
        this.angle       = 0.0;
    }

    /**
     *  Set the rectangle's size using a <i>width</i> and <i>height</i>.
     */
    public void setWidthHeightAngle( double innerwidth, double innerheight, double outerwidth, double outerheight, double angle)
    {
        this.innerwidth  = innerwidth;
        this.innerheight = innerheight;
        this.outerwidth  = outerwidth;
        this.outerheight = outerheight;
        this.angle       = angle0 ? 0.0 : angle;
        // aspect is derived from the outer size only, and a zero outer height gives 0 instead of a
        // division by zero.
        this.aspect      = outerheight==0.0 ? 0.0 : outerwidth/outerheight;
    }


    //-----------------------------------------------------------------
    //  Functions
    //-----------------------------------------------------------------

    /**
     *  Re-draw onto image.
     */
    public void renderOnImage( Jpximage image, ImageMapHV mapHV)
    {
        try
        {
            // The color is converted to the image's pixel type so that the rescaled integer value
            // matches the image's depth.
            PixelValue color = new PixelValue( this.color);
            color.resetPixelType( image.d);

            // Drawing goes straight into image coordinates through the no-op VGA map; the canvas
            // code 115 lets render fill and use the mapped thickness.
            render( this, image, ImageMapVGANop.mapVGA, mapHV!=null ? mapHV : ImageMapHVNop.mapHV, 115, color.getRescaledIntValue( image.d, false), null, null);
        }
        catch( JpxerrnoException e)
        {
            // Failures are logged and not rethrown, so a failed draw leaves the caller running.
            ErrLog.post( null, e);
        }
    }

    /**
     *  Re-draw onto VGA.
     */
    public void renderOnVGA( Jpximage image, ImageMapVGA mapVGA, ImageMapHV mapHV)
    {
        // For VGA the color is converted to BGR using the bits the image uses.
        renderOnVGA( image, mapVGA, mapHV, 115, AwtX.toBGR( this.color, image.d.i_bitsused));
    }
    void renderOnVGA( Jpximage image, ImageMapVGA mapVGA, ImageMapHV mapHV, int v_canvas, int[] v_color)
    {
        try
        {
            render( this, image, mapVGA, mapHV!=null ? mapHV : ImageMapHVNop.mapHV, v_canvas, v_color, null, null);
        }
        catch( JpxerrnoException e)
        {
            ErrLog.post( null, e);
        }
    }


    static void render(
            GraphicAF sf, Jpximage image, ImageMapVGA mapVGA, ImageMapHV mapHV, int v_canvas, int[] v_color,
            Jpximage jpdc, int[] ojpdc_bgr)
    throws JpxerrnoException
    {
        // In demo or lite mode nothing is drawn.
        if( XxapIpr.isDemoMode( true) || XxapIpr.isLiteMode( true)) return;

        if( mapHV != ImageMapHVNop.mapHV)
        {
            // The shape is cloned before remapping, so setNewMapHV does not change the caller's
            // object.
            sf = (GraphicAF)sf.clone();
            sf.setNewMapHV( mapHV, null);
        }

        // A long vector along the height axis, scaled by 100000 so rounding to integers keeps its
        // direction, is mapped together with the point (0,0); atan20 of their difference gives RA,
        // the shape's angle as it appears after VGA mapping.
        double dsin = Math.sin( sf.angle);
        double dcos = Math.cos( sf.angle);
        Jpxy p0 = mapVGA.mapItoVGA( IntX.round( 100000.0*dsin), IntX.round( 100000.0*dcos), true);
        Jpxy pz = mapVGA.mapItoVGA( IntX.round( 0.0), IntX.round( 0.0), true);
        double  RA = MathX.atan20( p0.x - pz.x, p0.y - pz.y);
        double dsinA = Math.sin( RA), dcosA = Math.cos( RA);


        // From here p0 is the mapped (0,0), the base point against which each mapped length is
        // measured.
        p0 = pz;

        // Widths are laid along RA and scaled by 1000 before rounding, then divided by 1000 after
        // hypot; with an identity map innerwidth 12.3456 becomes 12346 and comes back as 12.346.
        Jpxy pinnerwidth = mapVGA.mapItoVGA( IntX.round( 1000.0*sf.innerwidth*dcosA), IntX.round( 1000.0*sf.innerwidth*dsinA), true);
        Jpxy poutterwidth = mapVGA.mapItoVGA( IntX.round( 1000.0*sf.outerwidth*dcosA), IntX.round( 1000.0*sf.outerwidth*dsinA), true);

        // Heights use the unmapped angle's sine and cosine, not RA's, matching the probe vector
        // used for RA.
        Jpxy innerheight = mapVGA.mapItoVGA( IntX.round( 1000.0*sf.innerheight*dsin), IntX.round( 1000.0*sf.innerheight*dcos), true);

        Jpxy outterheight = mapVGA.mapItoVGA( IntX.round( 1000.0*sf.outerheight*dsin), IntX.round( 1000.0*sf.outerheight*dcos), true);

        Jpxy ptrxy = mapVGA.mapItoVGA( sf.origin, true);
        Dimension thickness = mapVGA.mapItoG( new Jpxywindow( 0, 0, sf.thickness, sf.thickness));

        // sr starts null, so the finally block frees a region only if one was created, detaching
        // the image before destruct.
        Jpximregion sr = null;
        try
        {
            // Both region types take the same measured lengths, and both inner and outer angles
            // are set to the negated screen angle.
            if(sf.isannulus)
            {
                sr = new Jpximregionannulusf( null);


                ((Jpximregionannulusf)sr).innerwidth  = (float)(MathX.hypot( pinnerwidth.x -p0.x, pinnerwidth.y  - p0.y)/1000.0);
                ((Jpximregionannulusf)sr).outerwidth = (float)(MathX.hypot( poutterwidth.x -p0.x, poutterwidth.y - p0.y)/1000.0);

                ((Jpximregionannulusf)sr).innerheight  = (float)(MathX.hypot( innerheight.x -p0.x, innerheight.y  - p0.y)/1000.0);
                ((Jpximregionannulusf)sr).outerheight = (float)(MathX.hypot( outterheight.x -p0.x, outterheight.y - p0.y)/1000.0);
                ((Jpximregionannulusf)sr).innerangle = -(float) RA;
                ((Jpximregionannulusf)sr).outerangle = -(float) RA;
            }
            else
            {
                sr = new Jpximregionframef( null);

                ((Jpximregionframef)sr).innerwidth  = (float)(MathX.hypot( pinnerwidth.x -p0.x, pinnerwidth.y  - p0.y)/1000.0);
                ((Jpximregionframef)sr).outerwidth = (float)(MathX.hypot( poutterwidth.x -p0.x, poutterwidth.y - p0.y)/1000.0);

                ((Jpximregionframef)sr).innerheight  = (float)(MathX.hypot( innerheight.x -p0.x, innerheight.y  - p0.y)/1000.0);
                ((Jpximregionframef)sr).outerheight = (float)(MathX.hypot( outterheight.x -p0.x, outterheight.y - p0.y)/1000.0);
                ((Jpximregionframef)sr).innerangle = -(float) RA;
                ((Jpximregionframef)sr).outerangle = -(float) RA;
            }

            sr.origin = ptrxy;
            sr.image  = image;

            // The region is painted only when fill is set and the canvas code is 115; every other
            // case draws the boundary instead.
            if( sf.fill && v_canvas==115)
            {
                // The mask bit is added only for painting; boundary drawing uses the plain region
                // type.
                if( sf.mask)
                    sr.regiontype |= 0x100;
                Jpxipl.pxirp8_paintregion( null, sr, v_canvas, null, 0, v_color, v_color, 0);
            }
            else
            {
                Jpxipl.pxirp8_drawboundary( null, sr, 0, 1, v_canvas==115 ? thickness.width : 1, v_canvas, v_color, jpdc, ojpdc_bgr);
            }
        }
        finally { if( sr != null){ sr.image=null; sr.destruct(); }}
    }


    //-----------------------------------------------------------------
    //  Override
    //-----------------------------------------------------------------

    /** {@inheritDoc} */
    public GraphicObjPanel getMuiPanel( MuiInputee inputee, ImageObj ith, ImageVorker imagevorker, ImageMapHV mapHV, long dope, String caption, String typename)
    {
        return new GraphicAFPanel( this, inputee, ith, imagevorker, mapHV, dope, caption, typename);
    }

    /** {@inheritDoc} */
    public void setFromJpximregion( Jpximregion region, ImageMapHV region_mapHV)
    {
        // Work is done on a clone, so an IllegalArgumentException thrown below leaves this object
        // unchanged; results are copied back only at the end.
        GraphicAF sf = (GraphicAF)clone();

    if(this.isannulus)
    {
        //  check region type matches.
        if( region.regiontype != 9 &&   region.regiontype != (9|0x100))
            throw new IllegalArgumentException();
        if( !(region instanceof Jpximregionannulus)) throw new IllegalArgumentException();

        Jpximregionannulus sf_r = (Jpximregionannulus)region;

        sf.innerwidth = sf_r.innerwidth;
        sf.innerheight = sf_r.innerheight;

        sf.outerwidth = sf_r.outerwidth;
        sf.outerheight = sf_r.outerheight;

        sf.angle   = -sf_r.innerangle;
        sf.angle   = -sf_r.outerangle;
        sf.origin.xd = sf_r.origin.x;
        sf.origin.yd = sf_r.origin.y;
    }
    else
    {
        // A frame accepts only region type 11, with or without bit 0x100.
        if( region.regiontype != 11 &&   region.regiontype != (11|0x100))
            throw new IllegalArgumentException();
        if( !(region instanceof Jpximregionframe)) throw new IllegalArgumentException();
        Jpximregionframe sf_r = (Jpximregionframe)region;

        sf.innerwidth = sf_r.innerwidth;
        sf.innerheight = sf_r.innerheight;

        sf.outerwidth = sf_r.outerwidth;
        sf.outerheight = sf_r.outerheight;

        sf.angle   = -sf_r.innerangle;
        sf.angle   = -sf_r.outerangle;
        sf.origin.xd = sf_r.origin.x;
        sf.origin.yd = sf_r.origin.y;
    }
        // The mask flag is read from bit 0x100 of the region type, for either shape.
        sf.mask   = 0!=(region.regiontype&0x100);


        // The region's HV map is passed as the second argument, the reverse of how render and
        // getJpximregion pass theirs.
        if( region_mapHV != null) sf.setNewMapHV( null, region_mapHV);

        // Going through setWidthHeightAngle applies the angle0 rule, so a shape built from width
        // and aspect drops the region's angle and recomputes aspect.
        setWidthHeightAngle( sf.innerwidth, sf.innerheight, sf.outerwidth,  sf.outerheight, sf.angle);
        setOrigin( sf.origin);
        this.mask = sf.mask;
    }

    /** {@inheritDoc} */
    public Jpximregion getJpximregion( Jpximage jpximage, ImageMapHV mapHV)
    {
        // Without an HV map this object is read directly; a clone is made only when remapping
        // would change it.
        GraphicAF sf = this;
        if( mapHV != null)
        {
            sf = (GraphicAF)sf.clone();
            sf.setNewMapHV( mapHV, null);
        }


    if(this.isannulus)
    {
        Jpximregionannulus dst = new Jpximregionannulus( jpximage);

        if( sf.mask)
            dst.regiontype |= 0x100;

        // The sizes are rounded to integers, so fractional sizes do not survive a round trip
        // through the region.
        dst.innerwidth = IntX.round( sf.innerwidth);
        dst.innerheight = IntX.round( sf.innerheight);

        dst.outerwidth = IntX.round( sf.outerwidth);
        dst.outerheight = IntX.round( sf.outerheight);

        // The angle is negated, the inverse of the negation in setFromJpximregion.
        dst.innerangle = -(float)sf.angle;
        dst.outerangle = -(float)sf.angle;
        dst.origin = new  Jpxy( IntX.round( sf.origin.xd), IntX.round( sf.origin.yd));
        return dst;
    }
    else
    {
        Jpximregionframe dst = new Jpximregionframe( jpximage);

        if( sf.mask)
            dst.regiontype |= 0x100;

        dst.innerwidth = IntX.round( sf.innerwidth);
        dst.innerheight = IntX.round( sf.innerheight);

        dst.outerwidth = IntX.round( sf.outerwidth);
        dst.outerheight = IntX.round( sf.outerheight);

        dst.innerangle = -(float)sf.angle;
        dst.outerangle = -(float)sf.angle;
        dst.origin = new  Jpxy( IntX.round( sf.origin.xd), IntX.round( sf.origin.yd));
        return dst;
    }
    }

    /** {@inheritDoc} */
    public int getDope(){   return 3;       }

    /** {@inheritDoc} */
    public String getTypeName(){
    // The name depends on isannulus and on angle0, which only the width and aspect constructor
    // sets.
    if( this.isannulus){
        return   angle0 ? "Annulus Region"   :  "Elliptical Annulus Region";
    }
    else
    {
        return angle0 ? "Square Frame Region" : "Rectangular Frame Region";
    }
    }

    /** {@inheritDoc} */
    public String toString(){   return "("+origin.xd+","+origin.yd+","+innerwidth+","+innerheight+","+outerwidth+","+outerheight+","+angle+")"; }
}
