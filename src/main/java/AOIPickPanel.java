import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;

/** AOI customizer/chooser  panel
*/
class AOIPickPanel extends MuiPanel implements MuiInputee {
    //parameters

    /** flag: allow ROI selection in stead of AOI selection
     */
    public static final int ALLOWROI = 0x1;

    /** flag: don't allow buffer selection (don't show ni_buffer & ni_buffers)
     */
    public static final int NOBUFFER = 0x4;

    /** flag: show buffer selection even for single-buffer images
     */
    public static final int DOBUFFER = 0x8;

    /** flag: allow the user to select the image
     */
    public static final int SLCTIMAGE = 0x10;

    /** flag: show area panel only
     */
    public static final int AREAONLY = 0x20;

    public static final int NOOTHER = 0x40;

    //fields

    /** notifee - may be null
     */
    MuiInputee notifee;

    /** Object to sample from
     */
    ImageObj imageobj;

    /** Vorker that containes imageobj, may be null
     */
    ImageVorker imagevorker;

    /** Buffer to sample
     */
    MuiNumInput ni_buffer;

    /** End buffer
     */
    MuiNumInput ni_bufend;

    /** #buffers of the image
     */
    MuiNumInput ni_buffers;

    /** Show selected buffer
      */
    MuiOnInput on_showbuf;

    /** mappings choice
    */
    MuiListInput lst_mappings;

    /** graphics choice
    */
    MuiListInput lst_graphics;

    /** Object to sample from 
     */
    MuiLostInput lst_image;

    /** colorspace to use
    */
    PickColorSpace pck_color;

    /** image's colorspace
    */
    PickColorSpace pck_defcolor;

    /** region coordinates
     */
    PickAoiDim pck_aoidim;

    /** area of interest
     */
    MuiBoxN box_region;

    /** General purpose graphics picker panel
     */
    GraphicPickPanel pck_region;

    /**
     * -1 means no buffer has been chosen yet; showing a buffer is skipped until one is.
     */
    int lastselectedbuffer = -1;

    //constructor

    /** with bias towards a sequence
    * @param notifee	MuiInputee that will receive the new selection with MuiAction (), may be null
    * @param imagevorker	ImageVorker to use - may be null
    * @param selaoi	selected AOI
    * @param selseq	selected AOI sequence - may be null
    * @param slctImage	flag: Indicates wether the user should select an image to use
    * @param doBuffer	flag: show buffer selection
    * @param what	what it will be used for
    */
    public AOIPickPanel (
    MuiInputee notifee,
    ImageVorker imagevorker,
    ImageAOI1 selaoi,
    ImageAOISeq selseq,
    boolean slctImage,
    boolean doBuffer,
    String what) {
	// The boolean arguments become bit flags. ALLOWROI stays clear, so only an AOI can be picked
	// here.
	this (notifee, imagevorker, selaoi, selseq, what, (slctImage ? SLCTIMAGE : 0) | (doBuffer ? DOBUFFER : 0));
    }

    /** constructor
    * @param notifee	MuiInputee that will receive the new selection with MuiAction (), may be null
    * @param imagevorker	ImageVorker to use - may be null
    * @param selroi		selected ROI
    * @param slctImage	flag: Indicates wether the user should select an image to use
    * @param doBuffer	flag: show buffer selection
    * @param what	what it will be used for
    */
    public AOIPickPanel (
    MuiInputee notifee,
    ImageVorker imagevorker,
    ImageROI1 selroi,
    boolean slctImage,
    boolean doBuffer,
    String what) {
	// A ROI always sets ALLOWROI and never comes with a sequence.
	this (notifee, imagevorker, selroi, null, what, ALLOWROI | (slctImage ? SLCTIMAGE : 0) | (doBuffer ? DOBUFFER : 0));
    }

    /** with possible bias towards a sequence
    * @param notifee	MuiInputee that will receive the new selection with MuiAction (), may be null
    * @param imagevorker	ImageVorker to use - may be null
    * @param selroi	selected ROI/AOI
    * @param selseq	selected AOI sequence - may be null
    * @param slctImage	flag: Indicates wether the user should select an image to use
    * @param doBuffer	flag: show buffer selection
    * @param what	what it will be used for
    * @param allowROI	flag: allows for changing between AOI/ROI
    */
    public AOIPickPanel (
    MuiInputee notifee,
    ImageVorker imagevorker,
    ImageXOI1 selroi,
    ImageAOISeq selseq,
    boolean slctImage,
    boolean doBuffer,
    String what,
    boolean allowROI) {
	// Same flags as the bit-flag constructor, with allowROI mapped to ALLOWROI.
	this (notifee, imagevorker, selroi, selseq, what, (slctImage ? SLCTIMAGE : 0) | (doBuffer ? DOBUFFER : 0) | (allowROI ? ALLOWROI : 0));
    }

    /** with more possible flags
     * @param selroi	selected ROI/AOI
     * @param selseq	selected AOI sequence - may be null
     */
    public AOIPickPanel (
    MuiInputee notifee,
    ImageVorker imagevorker,
    ImageXOI1 selroi,
    ImageAOISeq selseq,
    String what,
    int flags) {

	//parent constructor
	super ();

	//fields
	this.notifee = notifee;
	// selroi must not be null. Its image is the one sampled unless the user picks another.
	this.imageobj = selroi.io;
	this.imagevorker = imagevorker;

	//parameters
	MoiFrases msg = new MoiFrases (getClass ());
	// Each input gets a plain label and a second name prefixed with what.
	final String MSG_SEQUENCE_BUFFER = "Sequence Buffer";
	final String MSG_SEQUENCE_LENGTH = "Sequence Length";
	final String MSG_SHOW_BUFFER = "Show Selected Buffer";
	final String MSG_BUFFER = "Buffer";
	final String MSG_IMAGE_NAME = "Image Name";
	final String MSG_USE_COLORSPACE = "Use Color Space";
	final String MSG_USE_PIXELDATA = "Use Pixel Data";
	final String MSG_IMAGES_COLORSPACE = "Image's Color Space";
	final String MSG_UNCHANGED = "Unchanged";
	final String MSG_THRUPALETTE = "thru Palette";
	final String MSG_USEGRAPHICS = "Use Pixel Graphics ";
	final String MSG_UNCHANGEDGRAPHICS = "w/out Graphics";
	final String MSG_GRAPHICS = "with Graphics";
	final String MSG_IMAGE_COLORSPACE = "Image & Color Space";
	final String MSG_IMAGE = "Image";
	final String MSG_AREA = "AOI";
	final String MSG_REGION = "ROI";
	final String MSG_VERTICAL_DIM = "Vertical";
	// The card titles reuse the AOI and ROI labels.
	final String MSG_IMAGE_AREA = MSG_AREA;
	final String MSG_IMAGE_REGION = MSG_REGION;
	
	//configuration
	Jpxywindow imageaoi = imageobj.getImdim ();
	// Buffer inputs accept 0 to sez-1. Example: sez 5 allows buffers 0 to 4.
	Jpxyzwindow imageaoi3 = imageobj.getImdim3 ();
	Jpximagedata imagedata = imageobj.getImageData ();

	//build gui

	//buffers 
	if (selseq == null) {
	    //selected a single buffer
	    ni_buffer = new MuiNumInput (this, msg, MSG_SEQUENCE_BUFFER, what + MSG_SEQUENCE_BUFFER, new RefIntVar (selroi.buffer), 
		new MoiConstraintLong (0, imageaoi3.sez - 1), new MoiStrLongOffset (XXAP.guiImageZIndex (), 10), new MoiIncDecLong (1), MuiStyle1.intWidth, 
		4259840);

	    //no end needed
	    ni_bufend = null;
	} else {
	    //selected more buffers

	    ni_buffer = new MuiNumInput (this, msg, MSG_SEQUENCE_BUFFER + " Start", what + MSG_SEQUENCE_BUFFER + " Start", new RefIntVar (selroi.buffer), 
		new MoiConstraintLong (0, imageaoi3.sez - 1), new MoiStrLongOffset (XXAP.guiImageZIndex (), 10), new MoiIncDecLong (1), MuiStyle1.intWidth, 
		4259840);

	    //need end
	    ni_bufend = new MuiNumInput (this, msg, MSG_SEQUENCE_BUFFER + " End", what + MSG_SEQUENCE_BUFFER + " End", new RefIntVar (selseq.bufend), 
		new MoiConstraintLong (0, imageaoi3.sez - 1), new MoiStrLongOffset (XXAP.guiImageZIndex (), 10), new MoiIncDecLong (1), MuiStyle1.intWidth, 
		4259840);
	}

	//#buffers 
	ni_buffers = new MuiNumInput (this, msg, MSG_SEQUENCE_LENGTH, what + MSG_SEQUENCE_LENGTH, new RefIntVar (imageaoi3.sez), 
	    null, new MoiStrLong (10, false), null, 
	    MuiStyle1.intWidth, false, 11);

	//show buffer 
	on_showbuf = new MuiOnInput (this, new RefIntVar (0), -1, 
	    1, msg, MSG_SHOW_BUFFER, true, true, 48);

	//colorspace
	pck_color = new PickColorSpace (this, (ColorSpace) selroi.cs.clone (), selroi.csrules, msg, MSG_USE_COLORSPACE, what + MSG_USE_COLORSPACE, true, 0);

	//image's colorspace
	pck_defcolor = new PickColorSpace (this, new ColorSpace (imagedata.pixelhint), 0x313e, msg, MSG_IMAGES_COLORSPACE, what + MSG_IMAGES_COLORSPACE, false, 3);

	//image list
	lst_image = new MuiLostInput (this, new RefObjectVar (imageobj), msg, MSG_IMAGE_NAME, what + MSG_IMAGE_NAME, MuiStyle1.intWidth, (flags & SLCTIMAGE) != 0, 
	    3);

	//fill image list
	try {
	    // The list is walked from its last entry to its first. An index error ends the fill early
	    // without failing the panel.
	    int cnt = ImageObjList.imageobjlist.imageobjs.size ();

	    while (--cnt >= 0) {
		ImageObj imgobj = (ImageObj) ImageObjList.imageobjlist.imageobjs.elementAt (cnt);

		lst_image.addItem (null, imgobj.getName (), imgobj);
	    }
	} catch (ArrayIndexOutOfBoundsException ex) {
	}

	//add us
	lst_image.addItem (null, imageobj.getName (), imageobj);

	//mappings stuff
	if (selroi instanceof ImageAOI1PG || selseq instanceof ImageAOISeqPG) {
	    //mapings list
	    lst_mappings = new MuiListInput (this, new RefIntVar (0), msg, MSG_USE_PIXELDATA, what + MSG_USE_PIXELDATA, MuiStyle1.intWidth, true, 3);
	    // Item values are compared only against zero by the getters, so any nonzero value means
	    // the palette is used.
	    lst_mappings.addItem (null, MSG_UNCHANGED, 0);
	    lst_mappings.addItem (null, MSG_THRUPALETTE, 112);

	    //graphics list
	    lst_graphics = new MuiListInput (this, new RefIntVar (0), msg, MSG_USE_PIXELDATA, what + MSG_USEGRAPHICS, MuiStyle1.intWidth, true, 3);
	    // As with the mappings, any nonzero value means graphics are included.
	    lst_graphics.addItem (null, MSG_UNCHANGEDGRAPHICS, 0);
	    lst_graphics.addItem (null, MSG_GRAPHICS, 103);

	    //set the defaults
	    if (selroi instanceof ImageAOI1PG) {
		//set palette
		lst_mappings.setVar (new RefIntVar (IntX.isbit (((ImageAOI1PG) selroi).aoioptions, ImageAOI.USEPALETTE) ? 112 : 0));

		//set graphics
		lst_graphics.setVar (new RefIntVar (IntX.isbit (((ImageAOI1PG) selroi).aoioptions, ImageAOI.USEGRAPHICS) ? 103 : 0));
	    }
	    // When both a PG AOI and a PG sequence are given, the sequence's settings win because they
	    // are set last.
	    if (selseq instanceof ImageAOISeqPG) {
		//set palette
		lst_mappings.setVar (new RefIntVar (IntX.isbit (((ImageAOISeqPG) selseq).aoioptions, ImageAOI.USEPALETTE) ? 112 : 0));

		//set graphics
		lst_graphics.setVar (new RefIntVar (IntX.isbit (((ImageAOISeqPG) selseq).aoioptions, ImageAOI.USEGRAPHICS) ? 103 : 0));
	    }
	}
	
	//region visibility checks
	if ((flags & ALLOWROI) == 0 && selroi instanceof ImageAOI1) {
	    //select an AOI
	    ImageAOI1 aoi = (ImageAOI1) selroi;

	    // Without a vorker the window is typed in as coordinates, and pck_region stays null, so
	    // getROI1 throws.
	    if (imagevorker == null) {
		//no zooming:rearrange
		pck_aoidim = new PickAoiDim (this, imageaoi, aoi.wind, 0, null, null, null, MSG_VERTICAL_DIM, 1);
	    } else {
		//zoom box

		//options
		long options = 1703936L;

		//lets go
		GraphicWindow window = new GraphicWindow (aoi.wind);
		// Uses the same mode value, 32, as the graphic branch below uses when ALLOWROI is clear.
		pck_region = new GraphicPickPanel (this, imagevorker, window, false, 32, options, "", what);
	    }
	} else {
	  // Reached when ALLOWROI is set or selroi is not an ImageAOI1.
	  GraphicObj graphic;

	  if (selroi instanceof ImageROI1) {
	    graphic = (GraphicObj) ((ImageROI1) selroi).region.clone ();
	  } else {
	    // Anything that is neither an ImageROI1 nor an ImageAOI1 fails this cast.
	    ImageAOI1 aoi = (ImageAOI1) selroi;
	    graphic = new GraphicWindow (aoi.wind);
	  }

	  //select a ROI

	  //setup selector
	  pck_region = new GraphicPickPanel (this, imagevorker, graphic, false, (flags & ALLOWROI) != 0 ? 1 : 32, 1703936L, "", what);
	}

	//buffers panels

	MuiBoxN box_buffer = new MuiBoxN (msg, selseq != null ? MSG_BUFFER + "s" : MSG_BUFFER, new GridBagLayout ());
	// RELATIVE rows stack in the order they are added, so the order of these calls is the
	// on-screen order.
	AwtX.gridBagAdd (box_buffer, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_buffer);
	if (ni_bufend != null)
	    AwtX.gridBagAdd (box_buffer, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_bufend);
	AwtX.gridBagAdd (box_buffer, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_buffers);
	AwtX.gridBagAdd (box_buffer, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, on_showbuf);

	//image panels

	MuiBoxN box_image = new MuiBoxN (msg, MSG_IMAGE_COLORSPACE, new GridBagLayout ());
	AwtX.gridBagAdd (box_image, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_image);
	AwtX.gridBagAdd (box_image, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, pck_defcolor);
	if (lst_mappings != null)
	    AwtX.gridBagAdd (box_image, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_mappings);
	if (lst_graphics != null)
	    AwtX.gridBagAdd (box_image, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_graphics);
	AwtX.gridBagAdd (box_image, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, pck_color);

	//left pane
	Panel panel_left = new Panel (new GridBagLayout ());
	AwtX.gridBagAdd (panel_left, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, box_image);
	// NOBUFFER always hides the buffer box. Otherwise it is shown for multi-buffer images, with
	// DOBUFFER, or when a sequence is picked.
	if ((flags & NOBUFFER) == 0 && (imageaoi3.sez != 1 || (flags & DOBUFFER) != 0 || selseq != null)) {
	    AwtX.gridBagAdd (panel_left, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, box_buffer);
	}

	//region panels
	box_region = new MuiBoxN (msg, (flags & ALLOWROI) == 0 ? MSG_AREA : MSG_REGION);

	// Exactly one of pck_aoidim and pck_region has been created at this point.
	if (pck_aoidim != null) {
	    //coor picker
	    box_region.add (pck_aoidim);
	} else {
	    //graphic picker
	    box_region.add (pck_region);
	}

	// With AREAONLY the image card is left out, but its inputs still exist and the getters still
	// read them.
	if ((flags & AREAONLY) == 0) {
	    //put the activity box as cards
	    MuiCard card = new MuiCard ();
	    // The region card is added first, ahead of the image card.
	    card.addCard (msg, (flags & ALLOWROI) == 0 ? MSG_IMAGE_AREA : MSG_IMAGE_REGION, new MuiScrollPanel (box_region));
	    card.addCard (msg, MSG_IMAGE, panel_left);

	    //putupframe
	    setLayout (new BorderLayout ());
	    add ("Center", card);
	} else {
	    //putupframe
	    setLayout (new BorderLayout ());
	    add ("Center", new MuiScrollPanel (box_region));
	}
    }

    //dispose -----------------------------------------

    //dispose
    public void dispose () {
	//deallocate displays
	if (pck_region != null)
	    pck_region.dispose ();

	//be right
	super.dispose ();
    }

    //inputee's ---------------------------------------

    /** Active events
    * @param src	the MuiInputer instance responsible for the event
    * @param event	the event kind
    */
    public void muiAction (Object src, Object event) {
	//See who wants what
	if (src.equals (lst_image) && event instanceof ImageObj) {
	    //select new image

	    //notify
	    if (notifee != null)
		notifee.muiAction (this, event);
	} else {
	    //other play

	    //check some parts
	    if (src.equals (ni_buffer))
		lastselectedbuffer = ((RefInt)ni_buffer.getTheVar ()).get ();

	    // When there is no end input, ni_bufend is null and equals(null) is false, so this test is
	    // simply skipped.
	    if (src.equals (ni_bufend))
		lastselectedbuffer = ((RefInt)ni_bufend.getTheVar ()).get ();

	    //check for showing buffer
	    if ((src.equals (ni_buffer) || src.equals (ni_bufend) || src.equals (on_showbuf)) &&
		on_showbuf.getTheVar ().get () == 1 && lastselectedbuffer >= 0 && imagevorker != null)
		//show buffer
		imagevorker.setCurrentBuffer (lastselectedbuffer);

	    //notify
	    if (notifee != null)
		notifee.muiAction (this, null);
	}
    }

    /** get the selected region
    */
    public ImageAOI1 getAOI1 () {
	//check selection type
	Jpxywindow aoi;

	// Numeric entry gives the window directly. Otherwise it must come from a rectangular graphic.
	if (pck_aoidim != null) {
	    //aoidim
	    aoi = pck_aoidim.getWindow ();
	} else {
	    //extract from selected graphic
	    GraphicObj graphic = pck_region.getGraphicObj ();

	    //check type
	    if (graphic instanceof GraphicWindow) {
		//get the aoi
		Jpxydwindow jpxydwindow = ((GraphicWindow) graphic).getWindow ();
		// Casting truncates toward zero. Example: 10.7 becomes 10 and -0.5 becomes 0.
		aoi = new Jpxywindow ((int) jpxydwindow.nwx, (int) jpxydwindow.nwy, (int) jpxydwindow.sex, (int) jpxydwindow.sey);
	    } else {
                    // Only window graphics can become an AOI; any other shape throws.
                    throw new IllegalArgumentException ();
            }
    	}

	// Only the start buffer is used, even when an end buffer is shown.
	return new ImageAOI1 (imageobj, pck_color.getSelectedColor (), aoi, ((RefInt)ni_buffer.getTheVar ()).get ());
    }

    /** get the selected plane
    */
    public ImageAOI1 getAOI1PG () {
	//check selection type
	Jpxywindow aoi;

	if (pck_aoidim != null) {
	    //aoidim
	    aoi = pck_aoidim.getWindow ();
	} else {
	    //extract from selected graphic
	    GraphicObj graphic = pck_region.getGraphicObj ();

	    //check type
	    if (graphic instanceof GraphicWindow) {
		//get the aoi
		Jpxydwindow jpxydwindow = ((GraphicWindow) graphic).getWindow ();
		aoi = new Jpxywindow ((int) jpxydwindow.nwx, (int) jpxydwindow.nwy, (int) jpxydwindow.sex, (int) jpxydwindow.sey);
	    } else {
                    throw new IllegalArgumentException ();
            }
    	}

	// The panel must have been built with a PG AOI or sequence, since the mapping and graphics
	// lists exist only then.
	return new ImageAOI1PG (imageobj, 15678, pck_color.getSelectedColor (), (lst_mappings.getTheVar ().get () != 0 ? ImageAOI.USEPALETTE : 0) | (lst_graphics.getTheVar ().get () != 0 ? ImageAOI.USEGRAPHICS : 0), aoi, ((RefInt)ni_buffer.getTheVar ()).get ());
    }

    /** get the selected plane
    */
    public ImageAOISeq getAOISeq () {
	// Needs a panel built with a sequence, because only then is there an end buffer input.
	if (ni_bufend == null)
	    throw new IllegalArgumentException ();

	//check selection type
	Jpxywindow aoi;

	if (pck_aoidim != null) {
	    //aoidim
	    aoi = pck_aoidim.getWindow ();
	} else {
	    //extract from selected graphic
	    GraphicObj graphic = pck_region.getGraphicObj ();

	    //check type
	    if (graphic instanceof GraphicWindow) {
		//get the aoi
		Jpxydwindow jpxydwindow = ((GraphicWindow) graphic).getWindow ();
		aoi = new Jpxywindow ((int) jpxydwindow.nwx, (int) jpxydwindow.nwy, (int) jpxydwindow.sex, (int) jpxydwindow.sey);
	    } else {
                    throw new IllegalArgumentException ();
            }
    	}

	//construct class
	int bufstart = ((RefInt)ni_buffer.getTheVar ()).get ();
	int bufend = ((RefInt)ni_bufend.getTheVar ()).get ();

	// Start and end are swapped so that start is never after end. Example: 7 and 3 give 3 to 7.
	if (bufstart > bufend) {
	    //swap
	    bufstart = ((RefInt)ni_bufend.getTheVar ()).get ();
	    bufend = ((RefInt)ni_buffer.getTheVar ()).get ();
	}

	return new ImageAOISeq (imageobj, pck_color.getSelectedColor (), aoi, bufstart, bufend);
    }

    /** get the selected plane for palette graphics
    */
    public ImageAOISeq getAOISeqPG () {
	if (ni_bufend == null)
	    throw new IllegalArgumentException ();

	//check selection type
	Jpxywindow aoi;

	if (pck_aoidim != null) {
	    //aoidim
	    aoi = pck_aoidim.getWindow ();
	} else {
	    //extract from selected graphic
	    GraphicObj graphic = pck_region.getGraphicObj ();

	    //check type
	    if (graphic instanceof GraphicWindow) {
		//get the aoi
		Jpxydwindow jpxydwindow = ((GraphicWindow) graphic).getWindow ();
		aoi = new Jpxywindow ((int) jpxydwindow.nwx, (int) jpxydwindow.nwy, (int) jpxydwindow.sex, (int) jpxydwindow.sey);
	    } else {
                    throw new IllegalArgumentException ();
            }
    	}

	//construct class
	int bufstart = ((RefInt)ni_buffer.getTheVar ()).get ();
	int bufend = ((RefInt)ni_bufend.getTheVar ()).get ();

	if (bufstart > bufend) {
	    //swap
	    bufstart = ((RefInt)ni_bufend.getTheVar ()).get ();
	    bufend = ((RefInt)ni_buffer.getTheVar ()).get ();
	}

	return new ImageAOISeqPG (imageobj, 15678, pck_color.getSelectedColor (), (lst_mappings.getTheVar ().get () != 0 ? ImageAOI.USEPALETTE : 0) | (lst_graphics.getTheVar ().get () != 0 ? ImageAOI.USEGRAPHICS : 0), aoi, bufstart, bufend);
    }

    /** get region of interest
    */
    public ImageROI1 getROI1 () {
	// A ROI needs the graphic picker. With numeric coordinate entry this throws.
	if (pck_region == null)
	    throw new IllegalArgumentException ();

	//extract from selected graphic
	GraphicObj graphic = pck_region.getGraphicObj ();

	return new ImageROI1 (imageobj, pck_color.getSelectedColor (), graphic, ((RefInt)ni_buffer.getTheVar ()).get ());
    }
}
