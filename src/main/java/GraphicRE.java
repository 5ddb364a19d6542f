/*
 * Models a rectangle or ellipse by origin, width, height and angle, draws it into images, extracts
 * its pixels, and converts it to and from native region objects. The constructors and setters keep
 * width, height, aspect and angle consistent with each other. render maps the shape into VGA
 * space, builds a rectangle or ellipse region, and then either paints or frames it. The
 * pixel-extraction methods call render twice: once to count pixels and once to fill buffers of
 * that size. Clones absorb handedness mapping so that this object's own origin is not moved.
 */
import java.awt.Dimension;
import java.io.Serializable;

class GraphicRE extends GraphicObj implements Cloneable, Serializable
{
    /**
     * Angle is in radians, since it goes straight to Math.sin and Math.cos in render.
     */
    double width, height, angle;
    /**
     * Kept as width/height, and set to 0 when height is 0.
     */
    double aspect;
    /**
     * rect selects rectangle over ellipse, and angle0 forces the angle to 0 in
     * setWidthHeightAngle. fill paints the interior only under gmode 0x73, and mask adds bit 0x100
     * to the native region type.
     */
    boolean rect=false, angle0=false, fill=false, mask=false;
    /**
     * Frame thickness in image units; render maps it through mapItoG, and every constructor sets
     * it to 1.
     */
    int thickness;

    /**
     * The third argument is stored as the height.
     */
    public GraphicRE(Jpxyd origin, double width, double aspectorheight, double angle, boolean rect)
	{
	this.origin=origin;
	this.rect=rect;
	setWidthHeightAngle(width, aspectorheight, angle);
	thickness=rect ? 1 : 1;
	}

    /**
     * Height is derived from width and aspect, and the angle is reset to 0.
     */
    public GraphicRE(Jpxyd origin, double width, double aspect, boolean rect, int tag)
	{
	this.origin=origin;
	this.rect=rect;
	setWidthAspect(width, aspect);
	thickness=rect ? 1 : 1;
	}

    /**
     * angle0 is stored before the setter runs, so this and every later setWidthHeightAngle call
     * keep the angle at 0.
     */
    public GraphicRE(Jpxyd origin, double width, double height, boolean rect, boolean angle0)
	{
	this.origin=origin;
	this.rect=rect;
	this.angle0=angle0;
	setWidthHeightAngle(width, height, 0);
	thickness=rect ? 1 : 1;
	}

    /**
     * Shallow copy plus a copy of origin, so moving or remapping the clone's origin leaves this
     * object unchanged.
     */
    public Object clone()
	{
	try
	    {
	    // Never runs: keeps the catch legal, since the superclass clone declares no exception.
	    if (false) throw (CloneNotSupportedException) null;
	    GraphicRE gre=(GraphicRE)super.clone();
	    gre.origin=(Jpxyd)origin.clone();
	    return gre;
	    }
	catch ( CloneNotSupportedException e )
	    {
	    throw new InternalError();
	    }
	}

    public void setWidthAspect(double width, double aspect)
	{
	this.width=width;
	this.aspect=aspect;
	// An aspect of 0 is treated as 1, so width 30 with aspect 0 gives height 30; width 40 with
	// aspect 2 gives height 20.
	height=width/(aspect != 0 ? aspect : 1);
	this.angle=0;
	}

    public void setWidthHeightAngle(double width, double height, double angle)
	{
	this.width=width;
	this.height=height;
	this.angle=angle0 ? 0 : angle;
	// For example, width 30 and height 15 give aspect 2, while height 0 gives aspect 0 rather than
	// dividing.
	aspect=height == 0 ? 0 : width/height;
	}

    public double getWidth()
	{
	return width;
	}

    public double getHeight()
	{
	return height;
	}

    public double getAngle()
	{
	return angle;
	}

    public void renderOnImage(Jpximage destin, ImageMapHV imv)
	{
	try
	    {
	    PixelValue value=new PixelValue(color);
	    // Draws with gmode 0x73, using the color rescaled to the destination's pixel format;
	    // failures are posted to ErrLog rather than thrown.
	    render(this,destin,ImageMapVGANop.mapVGA,imv != null ? imv : ImageMapHVNop.mapHV,0x73,value.getRescaledIntValue(destin.d,false),null,null);
	    }
	catch ( JpxerrnoException e )
	    {
	    ErrLog.post(null, e);
	    }
	}

    public void renderOnVGA(Jpximage photo, ImageMapVGA mapv, ImageMapHV imv)
	{
	// Converts the color to BGR for the photo's used bit depth before drawing with gmode 0x73.
	renderOnVGA(photo,mapv,imv,0x73,AwtX.toBGR(GraphicRE.this.color,photo.d.i_bitsused));
	}

    void renderOnVGA(Jpximage photo, ImageMapVGA mapv, ImageMapHV imv, int gmode, int[] gcolor)
	{
	try {
	    render(this,photo,mapv,imv != null ? imv : ImageMapHVNop.mapHV,gmode,gcolor,null,null);
	    }
	catch ( JpxerrnoException e )
	    {
	    ErrLog.post(null, e);
	    }
	}

    static void render(GraphicRE gre, Jpximage destin, ImageMapVGA mapv, ImageMapHV imv, int gmode, int[] gcolor, Jpximage photo, int[] count) throws JpxerrnoException
	{
	// In demo or lite mode nothing is drawn and count stays 0, so the pixel-extraction methods
	// return empty arrays.
	if (XxapIpr.isDemoMode(true)) return;
	if (XxapIpr.isLiteMode(true)) return;

	Jpximregion region=null;
	try
	    {
	    // handle handedness
	    if (imv != ImageMapHVNop.mapHV) { gre=(GraphicRE)gre.clone(); gre.setNewMapHV(imv,null); }

	    // draw in image space
	    double sin=Math.sin(gre.angle), cos=Math.cos(gre.angle);
	    // Direction vectors are scaled by 100000 and lengths by 1000 before integer mapping, which
	    // keeps precision. Each hypot is later divided by 1000, so a width of 12.5 becomes 12500,
	    // is mapped, and returns as its VGA length.
	    Jpxy xdir=mapv.mapItoVGA(IntX.round(100000*sin),IntX.round(100000*cos),true);
	    // The angle is recomputed in VGA space because the map may flip or skew the image
	    // direction; it is measured from the mapped zero point.
	    Jpxy point0=mapv.mapItoVGA(IntX.round(0),IntX.round(0),true);
	    // Measured from the mapped origin point, so any offset the map adds cancels out.
	    double angle=MathX.atan20(xdir.x-point0.x,xdir.y-point0.y);
	    double vsin=Math.sin(angle);
	    double vcos=Math.cos(angle);
	    Jpxy pointW=mapv.mapItoVGA(IntX.round((1000*gre.width)*vcos),IntX.round((1000*gre.width)*vsin),true);
	    Jpxy pointH=mapv.mapItoVGA(IntX.round((1000*gre.height)*sin),IntX.round((1000*gre.height)*cos),true);
	    Jpxy pointO=mapv.mapItoVGA(gre.origin,true);
	    Dimension thick=mapv.mapItoG(new Jpxywindow(0,0,gre.thickness,gre.thickness));

	    // rectangle or elliptical region
	    if (gre.rect)
		{
		Jpximregionrectanglef rect=new Jpximregionrectanglef(null);
		rect.origin=pointO;
		rect.width=(float)(MathX.hypot(pointW.x-point0.x,pointW.y-point0.y)/1000);
		rect.height=(float)(MathX.hypot(pointH.x-point0.x,pointH.y-point0.y)/1000);
		// The region angle is the negative of the VGA angle, the same negation that
		// setFromJpximregion and getJpximregion apply.
		rect.angle=-(float)angle;
		rect.image=destin;
		region=rect;
		}
	    else
		{
		Jpximregionellipsef oval=new Jpximregionellipsef(null);
		oval.origin=pointO;
		oval.width=(float)(MathX.hypot(pointW.x-point0.x,pointW.y-point0.y)/1000);
		oval.height=(float)(MathX.hypot(pointH.x-point0.x,pointH.y-point0.y)/1000);
		oval.angle=-(float)angle;
		oval.image=destin;
		region=oval;
		}

	    // paint (ie, fill) or frame, pixel-thick
	    if (gre.fill && gmode == 0x73)
		{
		if (gre.mask) region.regiontype|=1<<8; // 0x100
		Jpxipl.pxirp8_paintregion(null,region,gmode,null,0,gcolor,gcolor,0);
		}
	    else
		{
		Jpxipl.pxirp8_drawboundary(null,region,0,1,gmode == 0x73 ? thick.width : 1,gmode,gcolor,photo,count);
		}
	    }
	finally
	    {
	    // Runs even when drawing throws, so the region is always destructed and detached from its
	    // image.
	    if (region != null)
		{
		region.image=null; // allow GC to take it if it lets go
		region.destruct();
		region=null;
		}
	    }
	}

    /**
     * Exactly one pixel array is offered, so the getters reject any iset other than 0.
     */
    public int getNumberOfPixelArrays()
	{
	return 1;
	}

    /**
     * The first render pass only counts boundary pixels into count[0]. The second writes their
     * coordinates into a count-by-1 image of two four-byte cells per pixel, which are read back as
     * interleaved pairs.
     */
    public int[] getPixelCoord(int iset, Jpximage image, ImageMapHV imv) throws JpxerrnoException
	{
	if (iset != 0) throw new IllegalArgumentException();
	int[] count=new int[1];
	render(this,image,ImageMapVGANop.mapVGA,imv != null ? imv : ImageMapHVNop.mapHV,0,null,null,count);
	if (count[0] == 0)
	    return new int[0];
	else
	    {
	    Jpximage xy=null;
	    JpixelMem adrs=null;
	    try
		{
		xy=new Jpximage();
		// Must hold 2*count[0] cells, matching the array read back below.
		adrs=new JpixelMem(4,2*count[0]);
		xy.pximage_memory3(
		    adrs.getAdrs(),adrs.getSize(),
		    new Jpxy(count[0],1),
		    0,
		    4,0,
		    2,0,
		    0,
		    0,0,0
		);
		render(this,image,ImageMapVGANop.mapVGA,imv != null ? imv : ImageMapHVNop.mapHV,0x63,null,xy,null);
		int[] v=new int[2*count[0]];
		xy.ioset(0,516,3);
		xy.ioread_int(0,v,count[0],0,0);
		return v;
		}
	    finally
		{
		if (xy != null) xy.destruct();
		if (adrs != null) adrs.free();
		}
	    }
	}

    public float[] getPixelData(int iset, Jpximage image, ImageMapHV imv) throws JpxerrnoException
	{
	if (iset != 0) throw new IllegalArgumentException();
	int[] count=new int[1];
	render(GraphicRE.this,image,ImageMapVGANop.mapVGA,imv != null ? imv : ImageMapHVNop.mapHV,0,null,null,count);
	if (count[0] == 0)
	    return new float[0];
	else
	    {
	    Jpximage byte0=null, vrr=null;
	    JpixelMem vrrdata=null;
	    try
		{
		byte0=new Jpximage();
		vrr=new Jpximage();
		// Sized as count[0] times the image's pixies, so each boundary pixel gets one cell per
		// pixie.
		vrrdata=new JpixelMem(0x10,count[0]*image.d.pixies);
		byte0.pximage_memory3(
		    vrrdata.getAdrs(),vrrdata.getSize(),
		    new Jpxy(count[0],1),
		    0,
		    0x10,0,
		    image.d.pixies,0,
		    0,
		    0,0,0
		);
		// vrr is a converter view of byte0 in the image's format, so the 0x52 render writes pixel
		// values through vrr into vrrdata, and byte0 then reads them as floats.
		vrr.pximage_converter(byte0,image.d,0,0,0);
		render(GraphicRE.this,image,ImageMapVGANop.mapVGA,imv != null ? imv : ImageMapHVNop.mapHV,0x52,null,vrr,null);
		float[] v=new float[count[0]*image.d.pixies];
		byte0.ioset(0,0x10,IntX.mask(image.d.pixies));
		byte0.ioread_float(0,v,count[0],0,0);
		return v;
		}
	    finally
		{
		if (byte0 != null) byte0.destruct();
		if (vrr != null) vrr.destruct();
		if (vrrdata != null) vrrdata.free();
		}
	    }
	}

    public GraphicObjPanel getMuiPanel(MuiInputee inputee, ImageObj imobj, ImageVorker ivorker, ImageMapHV imv, long vorktype, String vorkname, String name)
	{
	return new GraphicREPanel(this,inputee,imobj,ivorker,imv,vorktype,vorkname,name);
	}

    public void setFromJpximregion(Jpximregion jregion, ImageMapHV imv)
	{
	// All changes go to a clone first, so a rejected region (IllegalArgumentException) leaves this
	// object untouched.
	GraphicRE gre=(GraphicRE)clone();

	// jregion is a native, absolutely positioned (origin,angle) region
	if (rect)
	    {
	    // Accepts type 2, alone or with the mask bit 0x100 (258), and it must be a rectangle
	    // instance.
	    if (jregion.regiontype != 2 && jregion.regiontype != (1<<8)+2)
		throw new IllegalArgumentException();
	    if (!(jregion instanceof Jpximregionrectangle))
		throw new IllegalArgumentException();
	    Jpximregionrectangle jrr=(Jpximregionrectangle)jregion;
	    gre.width=jrr.width;
	    gre.height=jrr.height;
	    gre.angle=-jrr.angle;
	    gre.origin.xd=jrr.origin.x;
	    gre.origin.yd=jrr.origin.y;
	    }
	else
	    {
	    // Accepts type 1, alone or with the mask bit (257), and it must be an ellipse instance.
	    if (jregion.regiontype != 1 && jregion.regiontype != (1<<8)+1)
		throw new IllegalArgumentException();
	    if (!(jregion instanceof Jpximregionellipse))
		throw new IllegalArgumentException();
	    Jpximregionellipse jez=(Jpximregionellipse)jregion;
	    gre.width=jez.width;
	    gre.height=jez.height;
	    gre.angle=-jez.angle;
	    gre.origin.xd=jez.origin.x;
	    gre.origin.yd=jez.origin.y;
	    }
	gre.mask=(jregion.regiontype & (1<<8)) != 0;

	// atomically map handedness
	if (imv != null) gre.setNewMapHV(null,imv);

	// atomically manage origin
	setWidthHeightAngle(gre.width,gre.height,gre.angle);
	setOrigin(gre.origin);
	mask=gre.mask;
	}

    /**
     * Integer fields are rounded (width 12.6 becomes 13), and the angle is negated. Mapping
     * happens on a clone, so this object is not altered.
     */
    public Jpximregion getJpximregion(Jpximage iref, ImageMapHV imv)
	{
	// return a native, absolutely positioned (origin,angle) region
	GraphicRE gre=this;
	if (imv != null)
	    {
	    gre=(GraphicRE)gre.clone();
	    gre.setNewMapHV(imv,null);
	    }

	if (rect)
	    {
	    Jpximregionrectangle jrr=new Jpximregionrectangle(iref);
	    if (gre.mask) jrr.regiontype|=1<<8;
	    jrr.width=IntX.round(gre.width);
	    jrr.height=IntX.round(gre.height);
	    jrr.angle=(float)-gre.angle;
	    jrr.origin=new Jpxy(IntX.round(gre.origin.xd),IntX.round(gre.origin.yd));
	    return jrr;
	    }
	else
	    {
	    Jpximregionellipse jez=new Jpximregionellipse(iref);
	    if (gre.mask) jez.regiontype|=1<<8;
	    jez.width=IntX.round(gre.width);
	    jez.height=IntX.round(gre.height);
	    jez.angle=(float)-gre.angle;
	    jez.origin=new Jpxy(IntX.round(gre.origin.xd),IntX.round(gre.origin.yd));
	    return jez;
	    }
	}

    public int getDope()
	{
	return 0x8b;
	}
    } // class GraphicRE
