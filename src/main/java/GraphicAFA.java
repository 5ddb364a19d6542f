/*
 * Extends the annulus shape with an arc, given by start angle starta and span arca, and both
 * constructors build it as an annulus. Its render repeats the parent's mapping of sizes and angle
 * into screen space, but builds an arc region whose end angle is starta plus arca.
 * setFromJpximregion and getJpximregion convert to and from arc regions, storing the end angle in
 * the region and the span in this object. As in the parent, render returns early in demo or lite
 * mode, and the render wrappers log a JpxerrnoException instead of throwing it.
 */
import java.awt.Dimension;

class GraphicAFA
extends GraphicAF
implements java.lang.Cloneable, java.io.Serializable
{

    //-----------------------------------------------------------------
    //  Variable parameter
    //-----------------------------------------------------------------

    double starta, arca;

    //-----------------------------------------------------------------
    //  Constructor
    //-----------------------------------------------------------------

    public GraphicAFA( Jpxyd origin, double innerwidth, double outerwidth, double aspect, double starta, double arca)
    {
        // true fixes the annulus branch; this constructor path also sets angle0, so the angle
        // stays 0.
        super( origin, innerwidth, outerwidth, aspect, true);
        this.starta  = starta;
        this.arca = arca;
    }
    public GraphicAFA( Jpxyd origin,
            double innerwidth, double innerheight, double outerwidth, double outerheight, double angle,
            double starta, double arca)
    {
        // The parent keeps the given angle here because angle0 stays false.
        super( origin, innerwidth, innerheight, outerwidth, outerheight, angle, true);
        this.starta  = starta;
        this.arca = arca;
    }
    public Object clone()
    {
        // starta and arca are primitives copied by super.clone; only origin needs its own clone.
        try { if (false) throw (CloneNotSupportedException) null; GraphicAFA other=(GraphicAFA)super.clone(); other.origin=(Jpxyd)origin.clone(); return other; }
        catch( CloneNotSupportedException e){ throw new InternalError(); }
    }


    //-----------------------------------------------------------------
    //  Functions
    //-----------------------------------------------------------------

    /** {@inheritDoc} */
    public void renderOnImage( Jpximage image, ImageMapHV mapHV)
    {
        try
        {
            PixelValue color = new PixelValue( this.color);
            color.resetPixelType( image.d);

            // Redefined so that this class's static render, which draws the arc, is the one
            // called; the parent's wrappers call the parent's render, which draws a full annulus.
            render( this, image, ImageMapVGANop.mapVGA, mapHV!=null ? mapHV : ImageMapHVNop.mapHV, 115, color.getRescaledIntValue( image.d, false), null, null);
        }
        catch( JpxerrnoException e)
        {
            ErrLog.post( null, e);
        }
    }


    /** {@inheritDoc} */
    public void renderOnVGA( Jpximage image, ImageMapVGA mapVGA, ImageMapHV mapHV)
    {
        // Redefined for the same reason as renderOnImage, so the VGA path also reaches this
        // class's render.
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
            GraphicAFA sf, Jpximage image, ImageMapVGA mapVGA, ImageMapHV mapHV, int v_canvas, int[] v_color,
            Jpximage jpdc, int[] ojpdc_bgr)
    throws JpxerrnoException
    {

        // The same early return as the parent in demo or lite mode.
        if( XxapIpr.isDemoMode( true) || XxapIpr.isLiteMode( true)) return;

        if( mapHV != ImageMapHVNop.mapHV)
        {
            // The caller's object is cloned before setNewMapHV changes it.
            sf = (GraphicAFA)sf.clone();

            sf.setNewMapHV( mapHV, null);
        }

        double dsin = Math.sin( sf.angle);
        double dcos = Math.cos( sf.angle);
        // The screen angle RA is found as in the parent, from a scaled probe vector and the mapped
        // point (0,0).
        Jpxy p0 = mapVGA.mapItoVGA( IntX.round( 100000.0*dsin), IntX.round( 100000.0*dcos), true);
        Jpxy pz = mapVGA.mapItoVGA( IntX.round( 0.0), IntX.round( 0.0), true);
        double  RA = MathX.atan20( p0.x - pz.x, p0.y - pz.y);
        double dsinA = Math.sin( RA), dcosA = Math.cos( RA);

        p0 = pz;
        // Widths along RA and heights along the unmapped angle are scaled by 1000 around rounding,
        // as in the parent.
        Jpxy pinnerwidth = mapVGA.mapItoVGA( IntX.round( 1000.0*sf.innerwidth*dcosA), IntX.round( 1000.0*sf.innerwidth*dsinA), true);
        Jpxy poutterwidth = mapVGA.mapItoVGA( IntX.round( 1000.0*sf.outerwidth*dcosA), IntX.round( 1000.0*sf.outerwidth*dsinA), true);

        Jpxy innerheight = mapVGA.mapItoVGA( IntX.round( 1000.0*sf.innerheight*dsin), IntX.round( 1000.0*sf.innerheight*dcos), true);

        Jpxy outterheight = mapVGA.mapItoVGA( IntX.round( 1000.0*sf.outerheight*dsin), IntX.round( 1000.0*sf.outerheight*dcos), true);

        Jpxy ptrxy = mapVGA.mapItoVGA( sf.origin, true);
        Dimension thickness = mapVGA.mapItoG( new Jpxywindow( 0, 0, sf.thickness, sf.thickness));

        // sr starts null so the finally block frees only a region that was created.
        Jpximregionannulusarcf sr = null;
        try
        {

            sr = new Jpximregionannulusarcf( null);
            sr.origin = ptrxy;

            sr.innerwidth  = (float)(MathX.hypot( pinnerwidth.x -p0.x, pinnerwidth.y  - p0.y)/1000.0);
            sr.outerwidth = (float)(MathX.hypot( poutterwidth.x -p0.x, poutterwidth.y - p0.y)/1000.0);
            sr.innerheight  = (float)(MathX.hypot( innerheight.x -p0.x, innerheight.y  - p0.y)/1000.0);
            sr.outerheight = (float)(MathX.hypot( outterheight.x -p0.x, outterheight.y - p0.y)/1000.0);

            sr.innerangle = -(float) RA;
            sr.outerangle = -(float) RA;

            // The arc angles are only cast to float and are not mapped through VGA; for example
            // starta 0.5 and arca 1.0 give an end angle of 1.5.
            sr.starta = (float)sf.starta;
            sr.enda = (float)(sf.starta+sf.arca);

            sr.image  = image;

            // Painting happens only with fill set and canvas code 115; otherwise the boundary is
            // drawn, 1 wide off that canvas.
            if( sf.fill && v_canvas==115)
            {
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




    /** {@inheritDoc} */
    public GraphicObjPanel getMuiPanel( MuiInputee inputee, ImageObj ith, ImageVorker imagevorker, ImageMapHV mapHV, long dope, String caption, String typename)
    {
        return new GraphicAFAPanel( this, inputee, ith, imagevorker, mapHV, dope, caption, typename);
    }

    /** {@inheritDoc} */
    public void setFromJpximregion( Jpximregion region, ImageMapHV region_mapHV)
    {
        // Work is done on a clone, so a type mismatch throws before this object changes.
        GraphicAFA sf = (GraphicAFA)clone();

        //  check region type matches.

        if(region.regiontype != 10 &&   region.regiontype != (10|0x100))
            throw new IllegalArgumentException();
        if( !(region instanceof Jpximregionannulusarc)) throw new IllegalArgumentException();

        Jpximregionannulusarc sf_r = (Jpximregionannulusarc)region;

        sf.innerwidth = sf_r.innerwidth;
        sf.innerheight = sf_r.innerheight;

        sf.outerwidth = sf_r.outerwidth;
        sf.outerheight = sf_r.outerheight;

        sf.angle   = -sf_r.innerangle;
        sf.angle   = -sf_r.outerangle;

        sf.starta = sf_r.starta;
        // The span is end minus start, the inverse of getJpximregion; starta 0.5 and enda 1.5 give
        // arca 1.0.
        sf.arca = sf_r.enda - sf_r.starta;
        sf.origin.xd = sf_r.origin.x;
        sf.origin.yd = sf_r.origin.y;

        sf.mask   = 0!=(region.regiontype&0x100);


        if( region_mapHV != null) sf.setNewMapHV( null, region_mapHV);

        // setWidthHeightAngle applies the angle0 rule, so an arc built from width and aspect keeps
        // angle 0.
        setWidthHeightAngle( sf.innerwidth, sf.innerheight, sf.outerwidth,  sf.outerheight, sf.angle);

        // setWidthHeightAngle does not touch the arc fields, so they are assigned here.
        starta = sf.starta;
        arca = sf.arca;

        setOrigin( sf.origin);
        this.mask = sf.mask;
    }

    /** {@inheritDoc} */
    public Jpximregion getJpximregion( Jpximage jpximage, ImageMapHV mapHV)
    {
        GraphicAFA sf = this;
        // This object is read directly unless an HV map requires a remapped clone.
        if( mapHV != null)
        {
            sf = (GraphicAFA)sf.clone();
            sf.setNewMapHV( mapHV, null);
        }

        Jpximregionannulusarc dst = new Jpximregionannulusarc( jpximage);

        if( sf.mask)
            dst.regiontype |= 0x100;
        // Sizes are rounded to integers, losing any fraction.
        dst.innerwidth = IntX.round( sf.innerwidth);
        dst.innerheight = IntX.round( sf.innerheight);

        dst.outerwidth = IntX.round( sf.outerwidth);
        dst.outerheight = IntX.round( sf.outerheight);

        // The rotation is negated, but the arc angles below are stored unnegated.
        dst.innerangle = -(float)sf.angle;
        dst.outerangle = -(float)sf.angle;

        dst.starta  = (float)sf.starta;
        // The region stores the end angle, so the span is added to the start.
        dst.enda  = (float)(sf.starta+sf.arca);


        dst.origin = new  Jpxy( IntX.round( sf.origin.xd), IntX.round( sf.origin.yd));
        return dst;
    }

    /** {@inheritDoc} */
    public int getDope(){   return 3;       }

    /** {@inheritDoc} */
    public String getTypeName(){
        // The name depends only on angle0.
        return angle0 ? "Annulus Arc Region" : "Elliptical Annulus Arc Region";
    }

    /** {@inheritDoc} */
    public String toString(){   return "("+origin.xd+","+origin.yd+","+innerwidth+","+innerheight+","+outerwidth+","+outerheight+","+angle+")"; }
}
