/*
 * Models a diamond, a square turned onto its corner, centred on origin with each corner half the
 * diameter away. getVertices derives the four corners. render turns them into a four-vertex
 * polygon region that is either painted or outlined, and every drawing and pixel method goes
 * through render with a different flag. Pixel extraction renders twice: first to learn the pixel
 * count, then into a buffer sized from that count. getJpximregion and setFromJpximregion convert
 * between this object and a polygon region, carrying the mask flag in bit 0x100 of the region
 * type.
 */
import java.awt.Dimension;
import java.io.Serializable;

class GraphicDiamond extends GraphicObj
 implements Cloneable, Serializable {
    /**
     * Corner-to-corner width. Half of it, but at least 1, is each corner's distance from origin.
     */
    double diameter;
    /**
     * When true and render is called with flag 115, the polygon is painted instead of outlined.
     */
    boolean fill = false;
    /**
     * Sets bit 0x100 in the region type when the polygon is painted or exported.
     */
    boolean mask = false;
    /**
     * Boundary width in image pixels, which render scales to the screen.
     */
    int thickness = 1;
    
    public GraphicDiamond(Jpxyd origin_, double diameter_) {
        origin = origin_;
        diameter = diameter_;
    }
    
    /**
     * Copies origin as well, so a clone can be moved without moving this diamond.
     */
    public Object clone() {
        GraphicDiamond c;
        try {
            // Never runs: keeps the catch legal, since the superclass clone declares no exception.
            if (false) throw (CloneNotSupportedException) null;
            c = (GraphicDiamond) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(); 
        }
        c.origin = (Jpxyd) origin.clone();
        return c;
    }
    
    public String getTypeName() { return "Diamond Region"; }

    public void setDiameter(double diameter_) {
        diameter = diameter_;
    }

    public double getDiameter() {
        return diameter;
    }

    // corners lie half the diameter (at least 1) above, right of, below and left of the origin
    static Jpxy[] getVertices(GraphicDiamond g) {
        Jpxy[] v = new Jpxy[4];
        // Example: diameter 10 and origin (20,30) give r = 5 and corners (20,25), (25,30), (20,35)
        // and (15,30).
        int r = IntX.round(Math.max(g.diameter / 2.0, 1.0));
        v[0] = new Jpxy(
            IntX.round(g.origin.xd + 0)
          , IntX.round(g.origin.yd - r));
        v[1] = new Jpxy(
            IntX.round(g.origin.xd + r)
          , IntX.round(g.origin.yd + 0));
        v[2] = new Jpxy(
            IntX.round(g.origin.xd + 0)
          , IntX.round(g.origin.yd + r));
        v[3] = new Jpxy(
            IntX.round(g.origin.xd - r)
          , IntX.round(g.origin.yd + 0));
        return v;
    }
    
    /**
     * Renders into the image through ImageMapVGANop.mapVGA with the color rescaled to the image.
     * Errors are logged, not thrown.
     */
    public void renderOnImage(Jpximage JpximageI_, ImageMapHV mapHV_) {
        try {
            PixelValue c = new PixelValue(color);
            render(
                this, JpximageI_
              , ImageMapVGANop.mapVGA
              , mapHV_ != null? mapHV_ : ImageMapHVNop.mapHV
              , 115
              , c.getRescaledIntValue(JpximageI_.d, false)
              , null, null
              );
        } catch (JpxerrnoException e) {
            ErrLog.post( null, e);
        }
    }

    /**
     * Uses flag 115 and the color converted by AwtX.toBGR for the image's used bits.
     */
    public void renderOnVGA(
        Jpximage JpximageI_, ImageMapVGA mapVGA_, ImageMapHV mapHV_
    ) {
        renderOnVGA(
            JpximageI_, mapVGA_, mapHV_
          , 115, AwtX.toBGR(color, JpximageI_.d.i_bitsused));
    }

    void renderOnVGA(
        Jpximage JpximageI_, ImageMapVGA mapVGA_, ImageMapHV mapHV_
      , int flag_, int[] c
    ) {
        try {
            render(
                this, JpximageI_, mapVGA_
              , mapHV_ != null? mapHV_ : ImageMapHVNop.mapHV
              , flag_, c, null, null);
        } catch (JpxerrnoException e) {
            ErrLog.post( null, e);
        }
    }

    /**
     * Returns without drawing in demo or lite mode. The region is painted only for a filled
     * diamond at flag 115; every other case draws the boundary. The boundary uses the scaled
     * thickness at flag 115 and width 1 otherwise. outdata and coord reach only the boundary call,
     * and that is how the pixel methods collect their results.
     */
    static void render(
        GraphicDiamond g
      , Jpximage JpximageI_, ImageMapVGA mapVGA_, ImageMapHV mapHV_
      , int flag_, int[] c
      , Jpximage outdata, int[] coord
    ) throws JpxerrnoException {
        if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)) {
            return;
        }

        Jpxy[] v = getVertices(g);
        for (int i = 0; i < v.length; i++) {
            v[i] = mapVGA_.mapItoVGA(v[i], true);
        }
        // Thickness is mapped to screen size as a square window, and only its width is used.
        Dimension t = mapVGA_.mapItoG(
            new Jpxywindow(0, 0, g.thickness, g.thickness));

        Jpximregionpolygon polygon = null;
        try {
            polygon = new Jpximregionpolygon(JpximageI_);
            polygon.origin = new Jpxy(0, 0);
            polygon.N = v.length;
            polygon.vertex = v;
            polygon.regiontype = 4;
            if (g.fill && (flag_ == 115)) {
                if (g.mask) {
                    polygon.regiontype |= 0x100;
                }
                Jpxipl.pxirp8_paintregion(
                    null, polygon, 115
                  , null, 0, c, c, 0
                  );
            } else {
                Jpxipl.pxirp8_drawboundary(
                    null, polygon, 0
                  , 1, flag_ == 115? t.width : 1
                  , flag_, c, outdata, coord
                  );
            }
        } finally {
            // The polygon is released even when a call throws, and its image reference is cleared
            // first.
            if (polygon != null) {
                polygon.image = null;
                polygon.destruct();
            }
        }
    }

    public int getNumberOfPixelArrays() {
        return 1;
    }

    /**
     * Only pixel array 0 exists. The flag 0 render fills length[0] with the pixel count, and an
     * empty outline returns an empty array. The flag 99 render then writes into a buffer holding
     * two ints per pixel, so 40 pixels yield 80 values.
     */
    public int[] getPixelCoord(
        int ix, Jpximage imagedispX0, ImageMapHV mapHV_
    ) throws JpxerrnoException {
        if (ix != 0)
            throw new IllegalArgumentException();

        int[] length = new int[] { 0 };
        render(
            this, imagedispX0
          , ImageMapVGANop.mapVGA
          , mapHV_ != null? mapHV_ : ImageMapHVNop.mapHV
          , 0, null, null, length);
        if (length[0] == 0) {
            return new int[0];
        }

        Jpximage outdata = null;
        JpixelMem outmem = null;
        try {
            outdata = new Jpximage();
            outmem = new JpixelMem(4, length[0] * 2);
            outdata.pximage_memory3(
                outmem.getAdrs(), outmem.getSize()
              , new Jpxy(length[0], 1)
              , 0, 4, 0, 2, 0, 0, 0.0f, 0.0f, 0
              );
            render(
                this, imagedispX0, ImageMapVGANop.mapVGA
              , mapHV_ != null? mapHV_ : ImageMapHVNop.mapHV
              , 99, null, outdata, null
              );
            int[] coord = new int[length[0] * 2];
            outdata.ioset(0, 516, 3);
            outdata.ioread_int(0, coord, length[0], 0, 0);
            return coord;
        } finally {
            if (outdata != null) { outdata.destruct(); }
            if (outmem  != null) { outmem.free(); }
        }
    }

    /**
     * Follows the same two passes as getPixelCoord. The second render uses flag 82 through a
     * converter built from the buffer and the image's descriptor, and returns pixies floats per
     * pixel; for example, 40 pixels of a 3-pixie image yield 120 floats.
     */
    public float[] getPixelData(
        int ix, Jpximage imagedispX0, ImageMapHV mapHV_
    ) throws JpxerrnoException {
        if (ix != 0)
            throw new IllegalArgumentException();

        int[] length = new int[] { 0 };
        render(
            this, imagedispX0
          , ImageMapVGANop.mapVGA
          , mapHV_ != null? mapHV_ : ImageMapHVNop.mapHV
          , 0, null, null, length);
        if (length[0] == 0) {
            return new float[0];
        }

        Jpximage outdata = null;
        Jpximage converter = null;
        JpixelMem outmem = null;
        try {
            outdata = new Jpximage();
            converter = new Jpximage();
            outmem = new JpixelMem(
                16, length[0] * imagedispX0.d.pixies);
            outdata.pximage_memory3(
                outmem.getAdrs(), outmem.getSize()
              , new Jpxy(length[0], 1) // Dim
              , 0
              , 16, 0, imagedispX0.d.pixies, 0, 0
              , 0.0f, 0.0f, 0
              );
            converter.pximage_converter(
                outdata, imagedispX0.d, 0, 0, 0);
            render(
                this, imagedispX0, ImageMapVGANop.mapVGA
              , mapHV_ != null? mapHV_ : ImageMapHVNop.mapHV
              , 82, null, converter, null
              );
            float[] coord = new float[length[0] * imagedispX0.d.pixies];
            outdata.ioset(0, 16, IntX.mask(imagedispX0.d.pixies));
            outdata.ioread_float(0, coord, length[0], 0, 0);
            return coord;
        } finally {
            if (outdata  != null) { outdata.destruct(); }
            if (converter != null) { converter.destruct(); }
            if (outmem    != null) { outmem.free(); }
        }
    }

    public GraphicObjPanel getMuiPanel(
        MuiInputee notifee_, ImageObj imageobj_
      , ImageVorker imagevorker_, ImageMapHV mapHV_, long muiGraphicOptions
      , String muiHelpPrefix_, String muiHelpAdrs_
    ) {
        return new GraphicDiamondPanel(
            this, notifee_, imageobj_
          , imagevorker_, mapHV_, muiGraphicOptions
          , muiHelpPrefix_, muiHelpAdrs_
          );
    }

    public void setNewMapHV(ImageMapHV mapHV0, ImageMapHV mapHV1) {
    }
    
    /**
     * Accepts only a polygon of region type 4, with or without bit 0x100, that has exactly 4
     * vertices; anything else throws IllegalArgumentException before this diamond changes. It
     * inverts getVertices. The diameter is twice the x distance from the top corner to the right
     * corner, and the origin takes x from the top corner and y from the right corner. Example:
     * corners (20,25) and (25,30) give diameter 10 and origin (20,30).
     */
    public void setFromJpximregion(
        Jpximregion geo, ImageMapHV mapHV_
    ) {
        GraphicDiamond x  = (GraphicDiamond) clone();
        int is = geo.regiontype;
        if (is != 4
         && is != (4 | 0x100))
        {
            throw new IllegalArgumentException();
        }
        if (!(geo instanceof Jpximregionpolygon)) {
            throw new IllegalArgumentException();
        }
        Jpximregionpolygon polygon = (Jpximregionpolygon) geo;
        if (polygon.N != 4) {
            throw new IllegalArgumentException();
        }
        
        x.diameter = (
            (polygon.vertex[1].x - polygon.vertex[0].x) * 2
          );
        x.origin.xd = polygon.vertex[0].x;
        x.origin.yd = polygon.vertex[1].y;
        x.mask = (geo.regiontype & 0x100) != 0;

        setDiameter(x.diameter);
        setOrigin(x.origin);
        mask = x.mask;
    }

    /**
     * Builds a new polygon from getVertices in image coordinates, setting bit 0x100 of the region
     * type when mask is set.
     */
    public Jpximregion getJpximregion(
        Jpximage image, ImageMapHV mapHV0
    ) {
        GraphicDiamond x  = this;
        Jpxy[] v = GraphicDiamond.getVertices(x);
        Jpximregionpolygon polygon = new Jpximregionpolygon(image);
        polygon.regiontype = 4;
        if (x.mask) {
            polygon.regiontype |= 0x100;
        }
        polygon.origin = new Jpxy(0, 0);
        polygon.N = v.length;
        polygon.vertex = v;
        return polygon;
    }

    public String toString() {
        return "(("+origin.xd+","+origin.yd+","+diameter+")";
    }

    public int getDope() {
        return 0x8b;
    }
}
