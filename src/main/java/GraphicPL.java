/*
 * Holds a polyline or closed polygon as an array of double vertices and draws or samples it
 * through a polygon region from the imaging library. Vertices can also be turned into a vector
 * form and back: entry 0 is the start point, and each later entry stores a segment length in xd
 * and an angle in yd. Drawing and pixel readout all go through the static render method. render
 * maps each vertex through the HV map and then the VGA map, and paints or outlines the region. The
 * constructor and setters copy the first vertex into origin, and setOrigin moves every vertex by
 * the change in origin.
 */
import java.awt.Dimension;
import java.io.Serializable;

class
GraphicPL extends GraphicObj implements Cloneable, java.io.Serializable
{

    
    /**
     * The array passed to the constructor or setVertices is stored as is, not copied, so later
     * changes made by the caller affect this shape; getVertices returns copies instead.
     */
    Jpxyd 	    vertices[] = null;
    /**
     * Selects region type 3 rather than 8, and adds a closing vector in toVectors.
     */
    boolean                 polygon;
    /**
     * Takes effect in render only when i_swsa is 115; in every other case the boundary is drawn.
     */
    boolean                 fill = false;
    boolean                 mask = false;
    /**
     * Given in image units and converted for display by mapItoG in render; the pixel readout
     * methods pass 1 instead.
     */
    int                     thickness;

    
    public
    GraphicPL(Jpxyd v[], boolean polygon)
    {
        // An empty array is rejected because origin is copied from v[0].
        if (v.length == 0)
            throw(new IllegalArgumentException());
        origin = (Jpxyd)v[0].clone();
        vertices = v;
        this.polygon = polygon;
        thickness = 1;
    }
    
    @Override
    public Object
    clone()
    {
        GraphicPL   graphicpl = null;
    	try { if (false) throw (CloneNotSupportedException) null; graphicpl = (GraphicPL)super.clone(); }
    	catch (CloneNotSupportedException e) { throw new InternalError(); }
    	// super.clone is shallow, so origin and every vertex are cloned to keep the copy from
    	// sharing mutable points with this object.
    	graphicpl.origin = (Jpxyd)origin.clone();
    	// Cloning the array copies only its slots; the loop then replaces each slot with a clone
    	// of the point.
    	graphicpl.vertices = vertices.clone();
    	for (int j = 0; j < vertices.length; j++)
     	    graphicpl.vertices[j] = (Jpxyd)vertices[j].clone();
    	return graphicpl;
    }
    
    public int
    getVertexCount()
    {
        return(vertices.length);
    }
    
    public void
    setVertices(Jpxyd[] arg_vertices)
    {
        if (arg_vertices.length == 0)
            throw(new IllegalArgumentException());
        origin = (Jpxyd)arg_vertices[0].clone();
        vertices = arg_vertices;
    }
    
    public Jpxyd[]
    getVertices()
    {
        Jpxyd[] v = vertices;
        // Returns deep copies, so callers cannot change this shape through the result.
        Jpxyd[] result = new Jpxyd[v.length];
        for (int j = 0; j < v.length; j++)
            result[j] = (Jpxyd)v[j].clone();
        return(result);
    }
    
    public void
    setVectors(Jpxyd[] v0, boolean polygon)
    {
    	// A polygon needs at least two entries because toCoordinates drops the closing vector. For
    	// example, three entries make two vertices, so v1[0] always exists here.
    	int min = polygon ? 2 : 1;
        if (v0.length < min)
            throw(new IllegalArgumentException());
        Jpxyd[] v1 = toCoordinates(v0, polygon);
        origin = (Jpxyd)v1[0].clone();
        vertices = v1;
    }

    public Jpxyd[]
    getVectors(boolean polygon)
    {
        // Uses the caller's polygon flag, not the field.
        return(toVectors(vertices, polygon));
    }
    
    Jpxyd[]
    toVectors(Jpxyd[] v0, boolean polygon)
    {
        // For n vertices the result has n entries, or n+1 for a polygon, whose last entry is the
        // side from the last vertex back to the first. Entry 0 stays in absolute coordinates.
        Jpxyd[] v1 = new Jpxyd[v0.length + (polygon ? 1 : 0)];
        if (v0.length > 0)
            {
        	    v1[0] = (Jpxyd)v0[0].clone();
        	    if (polygon)
        	        v1[v0.length] = 
        	            new Jpxyd(
        	                MathX.hypot(v0[v0.length - 1].yd - v0[0].yd, v0[v0.length - 1].xd - v0[0].xd),
        	                MathX.angle02PI(MathX.atan20(v0[0].yd - v0[v0.length - 1].yd,v0[0].xd - v0[v0.length - 1].xd))
        	                );
            }
        // For vertices (0,0) then (3,4), entry 1 gets xd = hypot(4,3) = 5 and yd =
        // angle02PI(atan20(4,3)).
        for (int i = 1; i < v0.length; i++)
            v1[i] = //v0[i] minus v0[i - 1]
                new Jpxyd(
                    MathX.hypot(v0[i].yd - v0[i - 1].yd, v0[i].xd - v0[i - 1].xd),
                    MathX.angle02PI(MathX.atan20(v0[i].yd - v0[i - 1].yd, v0[i].xd - v0[i - 1].xd))
                    );
        return(v1);
    }
    
    Jpxyd[]
    toCoordinates(Jpxyd[] v0, boolean polygon)
    {
        if (v0.length == 0)
			throw(new IllegalArgumentException());
        // For a polygon the last entry, the closing side, is not used to rebuild points.
        Jpxyd[] v1 = new Jpxyd[v0.length - (polygon ? 1 : 0)];
        if (v1.length > 0)
            {
    	        v1[0] = (Jpxyd)v0[0].clone();
    	        // Each point is the previous point plus length times cos(angle) and sin(angle).
    	        // From (0,0), a vector of length 5 whose cos is 0.6 and sin is 0.8 gives (3,4).
    	        for (int i = 1; i < v1.length; i++)
    	            v1[i] = new Jpxyd(v1[i - 1].xd + Math.cos(v0[i].yd) * v0[i].xd,
    	                                        v1[i - 1].yd + Math.sin(v0[i].yd) * v0[i].xd);
            }
        return(v1);
    }
    
    @Override
    public void
    renderOnImage(Jpximage data, ImageMapHV mapHV)
    {
	    try {
		// The color is rescaled to the image's pixel description, and ImageMapVGANop.mapVGA is
		// passed in place of a display map.
		PixelValue pvalue = new PixelValue(color);		
		render(vertices, vertices.length, polygon ? 3 : 8,
		    fill, mask, thickness,
		    data, ImageMapVGANop.mapVGA, mapHV != null ? mapHV : ImageMapHVNop.mapHV,
		    115, pvalue.getRescaledIntValue(data.d, false),
		    null, null);
		}
	    catch (JpxerrnoException e)
	        {
	        // Errors are logged and not rethrown, so callers see no failure.
	        ErrLog.post(null, e);
	        }
    }
    
    public void
    renderOnVGA(Jpximage data, ImageMapVGA mapVGA, ImageMapHV mapHV)
    {
	    try
	        {
		    // Unlike renderOnImage, this applies the caller's VGA map and converts the color with
		    // AwtX.toBGR using the image's bits in use.
		    render(vertices, vertices.length, polygon ? 3 : 8,
		        fill, mask, thickness,
		        data, mapVGA, mapHV != null ? mapHV : ImageMapHVNop.mapHV,
		        115, AwtX.toBGR(color, data.d.i_bitsused),
		        null, null);
                }
	    catch (JpxerrnoException e)
	        {
		        ErrLog.post(null, e);
		    }
    }
    
        static void
        render(Jpxyd[]    vertices,
               int                  nv,
               int                  regiontype,
               boolean              fill,
               boolean              mask,
               int                  thickness,
               Jpximage             data,
               ImageMapVGA          mapVGA,
               ImageMapHV           mapHV,
               int                  i_swsa,
	           int                  icoldisp[],
	           Jpximage             dataTo,
	           int[]                npixels
	           )
		    throws JpxerrnoException
        {
    	    // Nothing is drawn in demo or lite mode, and npixels is left unchanged; the readout
    	    // methods then see a count of 0 and return empty arrays.
    	    if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true))
    	        return;
    	    // Only the first nv vertices are used.
    	    Jpxy    rplvertex[] = new Jpxy[nv];
    	    for (int i = 0; i < nv; i++)
    	        {
    		        Jpxyd fbm = mapHV.mapHVtoXY(vertices[i]);
    		        rplvertex[i] = mapVGA.mapItoVGA(fbm, true);
    	        }
    	    // Only the width of the mapped size is used, and only when i_swsa is 115.
    	    Dimension thicknessg = mapVGA.mapItoG(new Jpxywindow(0, 0, thickness, thickness));
    	    Jpximregionpolygon rppl = null;
    	    try
    	        {
    	            rppl = new Jpximregionpolygon(data);
    	            // The origin is zero because the mapped vertices are already absolute.
    	            rppl.origin = new Jpxy(0, 0);
    	            rppl.N = nv;
    	            rppl.vertex = rplvertex;
    	            rppl.regiontype = regiontype;
    	            // Painting needs both fill and i_swsa 115. The readout calls pass 0, 99 or 82,
    	            // so they always take the boundary path.
    	            if (fill && i_swsa == 115)
    	                {
    	                    if (mask)
    	                        rppl.regiontype |= 0x100;
    	                    Jpxipl.pxirp8_paintregion(null, rppl, 115,
    	                        null, 0, icoldisp, icoldisp, 0);
    	                }
    	            else
    	                {
    	                    Jpxipl.pxirp8_drawboundary(null,rppl, 0, 1, i_swsa == 115 ? thicknessg.width : 1,
    	                        i_swsa, icoldisp, dataTo,
    	                        npixels);
    	                }
    	        }
    	    finally
    	        {
    	            // Runs even when a drawing call throws; the region's image reference is
    	            // cleared before destruct.
    	            if (rppl != null) 
    	                {rppl.image = null; rppl.destruct();}
    	        }
        }
    
    @Override
    public int
    getNumberOfPixelArrays()
    {
        return(1);
    }
    
    @Override
    public int[]
    getPixelCoord(int arrayidx, Jpximage data, ImageMapHV mapHV)
		throws JpxerrnoException
    {
        if (arrayidx != 0)
            throw(new IllegalArgumentException());
	    // This one-element array lets the first render pass report the boundary pixel count.
	    int npixels[] = new int[] {0};
	    render(vertices, vertices.length, polygon ? 3 : 8,
	        false, // can't do with fill
	        false,
	        1,
	        data, ImageMapVGANop.mapVGA, mapHV != null ? mapHV : ImageMapHVNop.mapHV,
	        0, // only get number of pixels
	        null,
	        null, npixels);
	    // No pixels, which includes demo or lite mode, gives an empty result.
	    if (npixels[0] == 0)
	        return(new int[0]); // empty
	    Jpximage bdijpximage = null;
	    JpixelMem bdimem = null;
	    try
		    {
			    bdijpximage = new Jpximage();
			    // Room for two ints per pixel, so a boundary of 10 pixels needs 20 ints in an
			    // image 10 pixels wide.
			    int npix = npixels[0] * 2;
			    bdimem = new JpixelMem(4, npix);
			    bdijpximage.pximage_memory3(bdimem.getAdrs(), bdimem.getSize(),
		        new Jpxy(npixels[0] , 1), 0,
		        4, 0, 2, 0, 0,
		        0.0F, 0.0F, 0);
		        // The second pass uses the same vertices, thickness and no fill as the counting
		        // pass, but with i_swsa 99 it writes into bdijpximage.
		        render(vertices, vertices.length, polygon ? 3 : 8,
		            false, // can't do with fill
		            false,
		            1,
		            data, ImageMapVGANop.mapVGA, mapHV != null ? mapHV : ImageMapHVNop.mapHV,
		            99,// get pixel coord
		            null,
		            bdijpximage, null);
		        int[] topix = new int[npix];
		        bdijpximage.ioset(0, 516, 3);
		        // Reads npixels[0] pixels into topix, which holds two values per pixel.
		        bdijpximage.ioread_int(0, topix, npixels[0], 0, 0);
		        return(topix);
		        }
	        finally
	            {
		            // Runs even if render throws. The image built on bdimem's address is destroyed
		            // before that memory is freed.
		            if (bdijpximage != null) bdijpximage.destruct();
	                if (bdimem != null) bdimem.free();
	            }
    }
    
    @Override
    public float[]
    getPixelData(int arrayidx, Jpximage data, ImageMapHV mapHV)
    	throws JpxerrnoException
    {
        if (arrayidx != 0)
            throw(new IllegalArgumentException());

	    int npixels[] = new int[] {0};
	    render(vertices, vertices.length, polygon ? 3 : 8,
	        false, // can't do with fill
	        false,
	        1,
	        data, ImageMapVGANop.mapVGA, mapHV != null ? mapHV : ImageMapHVNop.mapHV,
	        0, // only get number of pixels
	        null,
	        null, npixels);
	    if (npixels[0] == 0)
	        return(new float[0]); // empty
	    Jpximage bditojpximage = null;
	    Jpximage bdicjpximage = null;
	    JpixelMem bdimem = null;
	    try
		    {
	            bditojpximage = new Jpximage();
	            bdicjpximage = new Jpximage();
			    // One float per pixel component. For example, 10 pixels with pixies 3 need 30
			    // floats.
			    int npix = npixels[0] * data.d.pixies;
			    bdimem = new JpixelMem(16, npix);
			    bditojpximage.pximage_memory3(bdimem.getAdrs(), bdimem.getSize(),
		        new Jpxy(npixels[0] , 1), 0,
		        16, 0, data.d.pixies, 0, 0,
		        0.0F, 0.0F, 0);
			    // bdicjpximage is built by pximage_converter over bditojpximage using data's pixel
			    // description. render writes through it with i_swsa 82, and the floats are then
			    // read back from bditojpximage.
			    bdicjpximage.pximage_converter(bditojpximage, data.d, 0, 0, 0);
		        render(vertices, vertices.length, polygon ? 3 : 8,
		            false, // can't do with fill
		            false,
		            1,
		            data, ImageMapVGANop.mapVGA, mapHV != null ? mapHV : ImageMapHVNop.mapHV,
		            82,
		            null,
		            bdicjpximage, null);
		        float[] toflt = new float[npix];
		        bditojpximage.ioset(0, 16,
		            IntX.mask(data.d.pixies));
		        // Reads npixels[0] pixels, using the component mask from IntX.mask(pixies) set
		        // just above.
		        bditojpximage.ioread_float(0, toflt, npixels[0], 0, 0);
		        return(toflt);
		        }
	        finally
	            {
		            // Both images are destroyed before the memory they use is freed, even when
		            // render throws.
		            if (bditojpximage != null) bditojpximage.destruct();
	                if (bdicjpximage != null) bdicjpximage.destruct();
	                if (bdimem != null) bdimem.free();
	            }
    }
    
    @Override
    public void
    setOrigin(Jpxy origin)
    {
        setOrigin(origin.x, origin.y);
    }
    
    @Override
    public void
    setOrigin(Jpxyd origin)
    {
        setOrigin(origin.xd, origin.yd);
    }
    
    @Override
    public void
    setOrigin(double x, double y)
    {
        // Each vertex moves by the new origin minus the current one. For example, moving the
        // origin from (1,1) to (4,5) moves vertex (2,3) to (5,7). super.setOrigin runs last
        // because this loop still reads the old origin.
        for (int i = 0; i < vertices.length; i++)
            {
                vertices[i].xd = vertices[i].xd - origin.xd + x;
                vertices[i].yd = vertices[i].yd - origin.yd + y;
            }
        super.setOrigin(x, y);
    }
    
    @Override
    public void
    setFromJpximregion(Jpximregion region, ImageMapHV mapHV)
    {
        // Changes go to a clone first, so a rejected region leaves this object unchanged.
        GraphicPL gpl = (GraphicPL)this.clone();
        if (polygon)
	        {
	            // A polygon accepts type 3, or 259, which is 3 with bit 0x100 set. A polyline
	            // accepts only 8, so a masked polyline is rejected.
	            if (region.regiontype != 3
	                && region.regiontype != 259)
		                throw(new IllegalArgumentException());
	        }
	    else if (region.regiontype != 8)
	        throw(new IllegalArgumentException());
	    if (region instanceof Jpximregionpolygon == false)
	        throw(new IllegalArgumentException());
	    Jpximregionpolygon rppl = (Jpximregionpolygon)region;
        // The region's origin is replaced by the first vertex when N is above zero.
        gpl.origin.xd = rppl.origin.x;
        gpl.origin.yd = rppl.origin.y;
        gpl.vertices = new Jpxyd[rppl.N];
        for (int j = 0; j < rppl.N; j++)
	        {
	            if (mapHV == null)
	                gpl.vertices[j] = new Jpxyd(rppl.vertex[j].x, rppl.vertex[j].y);
	            else
	                gpl.vertices[j] = mapHV.mapXYtoHV(rppl.vertex[j]);
	            // Keeping origin on vertex 0 makes the setOrigin call below shift by zero, since
	            // setVertices has already set origin to that vertex. A region with N of 0 makes
	            // setVertices throw.
	            if (j == 0) {gpl.origin.xd = gpl.vertices[0].xd; gpl.origin.yd = gpl.vertices[0].yd;}
 	        }
    	gpl.mask = (region.regiontype & 0x100) != 0;
    	this.setVertices(gpl.vertices);
    	this.setOrigin(gpl.origin);
    	this.mask = gpl.mask;
    }
    
    @Override
    public Jpximregion
    getJpximregion(Jpximage data, ImageMapHV mapHV)
    {
        // Vertices are rounded to ints, after mapHVtoXY when a map is given, which reverses the
        // mapping done in setFromJpximregion.
        Jpxy rplvertex[] = new Jpxy[vertices.length];
        for (int i = 0; i < vertices.length; i++)
	        {
		        if (mapHV == null)
                    rplvertex[i] = new Jpxy(IntX.round(vertices[i].xd), IntX.round(vertices[i].yd));
                else
                    {
                        Jpxyd fbm = mapHV.mapHVtoXY(vertices[i]);
                        rplvertex[i] = new Jpxy(IntX.round(fbm.xd), IntX.round(fbm.yd));
                    }
		    }
        Jpximregionpolygon rppl = new Jpximregionpolygon(data);
        rppl.origin = new Jpxy(0, 0);
        rppl.N = vertices.length;
        rppl.vertex = rplvertex;
        rppl.regiontype = polygon ? 3 : 8;
        // The mask bit lets setFromJpximregion restore mask on a round trip.
        if (mask) rppl.regiontype |= 0x100;
        return(rppl);
    }
    
    @Override
    public int
    getDope()
    {
        return polygon ? 139 : 136;
    }
}
