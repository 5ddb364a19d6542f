/*
 * Declares what an image viewer offers the rest of the program: its image objects, window sizing,
 * pan and scroll, per-buffer default AOI, ROI and pregel variants, cursor and zoom, buffer
 * selection, coordinate mappings, and a drawing pipeline. In that pipeline drawers, substitutors
 * and painters are registered by add methods and set going through the request methods. Each add
 * method has a matching remove and an is query for membership. Events come in through the two
 * event methods, which name the source image object and, for the viewer variant, the viewer they
 * came from.
 */
import java.awt.event.KeyEvent;

interface ImageVorker {

    ImageObj getImageObj();
    ImageObj getLutImageObj();

    void    showIV();    // show or raise to top
    double  getAspectRatio();
    double  getDefaultAspectRatio();

    void    setWindowSizingMode(int opwindowsizingmode);
    void    setResizeMode(int resizeMode);
    int     getResizeMode();
    void    prepareReinit();

    // viewport control
    void setPanScroll( int indexX, int indexY );
    void applyPanScrollKey( KeyEvent e );

    // generic AOI's
    ImageAOI1 getDefaultAOI();
    /**
     * The overloads taking a buffer index and a sync flag let the caller name the buffer; the
     * plain forms take neither.
     */
    ImageAOI1 getDefaultAOI(int buffer,boolean sync);
    ImageAOISeq getDefaultAOISeq();
    ImageAOISeq getDefaultAOISeq(int buffer,boolean sync);
    ImageXOI1 getDefaultROI();
    ImageXOI1 getDefaultROI(int buffer,boolean sync);

    // pregel's
    void setDefaultAOISeqPG( final ImageAOISeqPG defaultAOIPG );

    ImageAOI1PG getDefaultAOIPG();
    ImageAOI1PG getDefaultAOIPG(int buffer,boolean sync);
    ImageAOISeqPG getDefaultAOISeqPG();


    // for use by XOIs
    void setDefaultAOISeq( int firstObj, int nObj );

    Jpxy getImageCursor();      // the best current cursor
    void setNewCursor(int objx, int objy);
    void setNewCursorHV(double objxa, double objya);
    /**
     * startCursor returns an untyped Object and endCursor takes an Object parameter; the interface
     * fixes no type for it, so implementations define its content.
     */
    Object startCursor();
    void endCursor(Object convas);
    void setNewZoom(double zdd, int WIdX, int WIdY);

    // manage display buffer controls
    int getCurrentBuffer();
    /**
     * The overloads add a second buffer and a pan flag; superSetCurrentBuffer is a separate
     * single-buffer entry point.
     */
    public void setCurrentBuffer(int buffer);
    public void setCurrentBuffer(int buffer,int buffertwo);
    public void setCurrentBuffer(int buffer,int buffertwo,boolean pan);
    void superSetCurrentBuffer(int buffer);

    // Image drawing pipeline... drawer calls substitutor calls painter
    public void addDrawer(ImageDrawer d);
    public int[] getDrawerPixel();
    public void removeDrawer(ImageDrawer d);
    public boolean isDrawer(ImageDrawer d);

    public void requestDraw(ImageDrawer the_changed_drawer);

    // manage painters
    public void addPainter(ImagePainter painter);
    public void removePainter(ImagePainter painter);
    public void requestPaint();
    public boolean isPainter(ImagePainter p);
    public int nPainters();

    // manage mapping
    ImageMapZI getMapZI();
    ImageMapHV getMapHV();
    void setMapZI(ImageMapZI map);
    void setMapHV(ImageMapHV map);
    ImageMapVGA getMapVGA();

    // manage drawer/substitutor updates
    int getDisplayUpdateCount();
    void getDisplayUpdateDope(long double_long_int_double[]);
    int getDisplayPixelHint();

    public boolean isSubstitutor(ImageSubstitutor s);
    public void addSubstitutor(ImageSubstitutor s);
    public void removeSubstitutor(ImageSubstitutor s);
    public void requestSubstitute();
    public void requestSubstituteAndPaint();

    /**
     * Copying the displayed image may fail with JpxerrnoException, which callers must catch or
     * declare.
     */
    void copyDisplayedImage(
            Jpximage dstImg,
            int dstRootScale,
            boolean imAddOvr,
            boolean imAddVup,
            Jpxywindow dstSubWin
            )
        throws JpxerrnoException;
    Jpximage getCurrentPalette();

    // manage window controls
    void setTopMost(boolean setTopMost);
    boolean getTopMost();
    public void setImageContextParms(MuiParms parms);
    public Object getParms();
    public void setImageResolution(int imgRes);

    // throw events to handle
    public void eventFromImageObj(ImageObj iobj, ImageObjEvent eobe,
        int dstXorI);
    public void eventFromImageViewer(ImageObj iobj, ImageVorker iviwr,
        ImageObjEvent eobe, int srcXorI);
}
