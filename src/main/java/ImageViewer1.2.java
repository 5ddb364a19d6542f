import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.awt.MenuShortcut;
import java.awt.Scrollbar;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;

/**
 * A frame showing one ImageObj. The Runnable side is the pan, scroll and update loop started at
 * the end of construction.
 */
class ImageViewer1 extends MuiFrame implements ImageVorker, MuiInputee, ComponentListener, ImageMapVGA, MouseListener, Runnable
	  {      

  	//viewer client component
	protected ImageViewerAwtCanvas canvas;

  	//pan position numinputs
  	protected MuiNumInput ni_panpos1x, ni_panpos1y;
  	protected Scrollbar panxscroll, panyscroll;
  	protected MuiNumInput ni_panpos2x, ni_panpos2y;
  	protected MuiNumInput ni_buffer;

  	//image being viewed & parms
  	protected ImageObj imageobj;
  	protected ImageViewer1Parms parms;

  	//image dimension instances
  	protected Jpxywindow imdim;
  	protected Jpxyzwindow imdim3;
  	protected Jpximagedata imdata;

	//lut image
	protected ImageObj lutimageobj;

	//image aoi's
	protected ImageAOISeqPG ipaois;

	//image roi
	protected ImageROI1 iproi1;

  	//adapters
  	protected int cursorcount;
  	protected AdaptNML ada_NML;

  	//menu items
  	protected MuiCheckboxMenuItem cmi_fullscreen1,  cmi_fullscreen3;
  	protected MuiCheckboxMenuItem cmi_ontop1,       cmi_ontop3;
  	protected MuiCheckboxMenuItem cmi_shortcuts1,   cmi_shortcuts3;
  	protected MuiCheckboxMenuItem cmi_statusbar1,   cmi_statusbar3;
	protected MuiCheckboxMenuItem cmi_menubar1,     cmi_menubar3;
	protected MuiMenuItem mi_seqplay, mi_seqshow, mi_palette, mi_cancel; 
	protected MuiMenu m_file, m_view, m_exam, m_modi, m_meas, m_grap, m_aoi, m_help;

  	//status bar canvas
  	protected MuiCanvas pan_statusbar;
	//pixel hint used for display
	protected int displayPixelHint;

  	//miscs
  	protected String options = "";
  	protected MuiNumInput ni_timebase;
  	protected MuiOnInput on_timeave;
  	protected MuiNumInput ni_disprate, ni_dispresizex, ni_dispresizey;

	//layout delegating to layout1()
	class Layout implements LayoutManager2 {
	  @Override
	  public void addLayoutComponent(String name, Component comp) {}
	  @Override
	  public void removeLayoutComponent(Component comp) {}
	  @Override
	  public Dimension preferredLayoutSize(Container parent) { return new Dimension(0, 0); }
	  @Override
	  public Dimension minimumLayoutSize(Container parent) { return new Dimension(0, 0); }
	  /**
	   * 32767 is the largest coordinate AWT layouts conventionally accept.
	   */
	  @Override
	  public Dimension maximumLayoutSize(Container parent) { return new Dimension(32767, 32767); }
	  @Override
	  public void addLayoutComponent(Component comp, Object constraints) {}
	  @Override
	  public float getLayoutAlignmentX(Container parent) { return 0.5F; }
	  @Override
	  public float getLayoutAlignmentY(Container parent) { return 0.5F; }
	  @Override
	  public void invalidateLayout(Container parent) {}
	  @Override
	  public void layoutContainer(Container parent) { ImageViewer1.this.layout1(); }
	  }

	/**
	 * Listens on the global movement-list notifier so the canvas can be redrawn when something
	 * moves over it.
	 */
	class AdaptNML implements MuiInputee { 
      ImageViewer1 iv;
      public AdaptNML(ImageViewer1 iv)
          {
          this.iv = iv;
          }
	  @Override
	  public void muiAction(Object src, Object type, Object data) { 
                    // Repaints only for movement notices with an Integer type, only while the
                    // canvas reports api 120, and only when any of bits 0x38 (8, 16, 32) is set.
                    // For example, 0x10 repaints and 0x07 does not.
                    if (src.equals(MuiStyle.notifyMovementList) && type instanceof Integer) 
			  if (canvas.getApiDrawn() == 120)
			    if ((((Integer)type).intValue() & 0x38) != 0)
			      canvas.repaint();
	                }
  	  }
	/**
	 * Forwards canvas actions to IVACMuiAction, passing source and type but dropping the data
	 * argument.
	 */
	class AdaptIVAC implements MuiInputee { 
      ImageViewer1 iv;
      public AdaptIVAC(ImageViewer1 iv)
          {
          this.iv = iv;
          }
	  @Override
	  public void muiAction(Object src, Object type, Object data) { iv.IVACMuiAction(src, type); }
	  }

    /*
     * Constructor.
     */
    public ImageViewer1(MuiFrame mf, ImageObj imageobj, Frase tframe0, String LF, 
    	MuiParms imagesubparms, String options) {
      	// Steps run in a fixed order. Parms are settled before widgets bind to their fields, and
      	// the lut image exists before the palette is loaded. Menu items exist before setDisable.
      	// The canvas is configured before the viewer hooks the image and starts its loop.
      	super(mf, tframe0, LF, 100);

		//set style
		MuiStyle.setStyle(this);
	
      	//set the frame 
      	this.imageobj = imageobj;

		//set the options
		this.options = options;

      	//and the parms
      	ErrLog.postTraceRD(this, "ImageViewer1:: Obtain parms");
 		// Image-specific parms come first, with fresh defaults when none are stored.
 		parms = ImageViewer0Parms.getImageSpecificParms(imageobj, this);
		if (parms == null)
			parms = new ImageViewer1Parms();

		//insure parms compatible with type
		if (imagesubparms instanceof ImageViewer1Parms) 
			{
			// The test matches any option containing "InheritParent", so "InheritParentAspect" or
			// "InheritParentLut" alone also take this branch. Only then are the two sub-options
			// checked, and none of the fields is copied unless a sub-option is named.
			if (options.indexOf("InheritParent") >= 0)
				{
				if (options.indexOf("InheritParentAspect") >= 0)
					{
					parms.resizeAspectDflt = ((ImageViewer1Parms)imagesubparms).resizeAspectDflt;
					parms.resizeAspectSpec = ((ImageViewer1Parms)imagesubparms).resizeAspectSpec;
					parms.resizeAspectSlct = ((ImageViewer1Parms)imagesubparms).resizeAspectSlct;
					}

				// A clone is stored rather than the parent's reference, so later palette edits
				// here go to this viewer's copy. The parent's null palette is never copied over an
				// existing one.
				if (options.indexOf("InheritParentLut") >= 0 && ((ImageViewer1Parms)imagesubparms).theImageLutParms4 != null)
					parms.theImageLutParms4 = (ImageLutParms4)((ImageViewer1Parms)imagesubparms).theImageLutParms4.clone();
				}
			else
				parms = (ImageViewer1Parms)imagesubparms;
			} 

      	//acquire image dimension data
      	ErrLog.postTraceRD(this, "ImageViewer1:: Get info");
      	imdim   = this.imageobj.getImdim();
      	imdim3  = this.imageobj.getImdim3();
      	imdata  = this.imageobj.getImageData();

		//create image rois
		iproi1 = new ImageROI1(imageobj, new ColorSpace(imdata.pixelhint), new GraphicWindow(new Jpxyd(0.0, 0.0), imdim.sex, imdim.sey));

		//create image aois
		ipaois = new ImageAOISeqPG(imageobj, new ColorSpace(imdata.pixelhint), XXAP.getCompiledVersion() >= 20 ? 1632 : 0, (Jpxywindow)imdim.clone(), 0, imdim3.sez-1);

		//set inherent display pixel hint  
		switch (imdata.pixelhint)
			{
			case 1 :
			case 3 :
			case 4 :
			case 36 :
			case 67 :
				displayPixelHint = imdata.pixelhint;
				break;
			default :
				displayPixelHint = 3;
				break;
			}

      	//ensure parms consistent
      	ErrLog.postTraceRD(this, "ImageViewer1:: Set & correct parms");
   		// Zoom is forced off at every open, so the canvas below always starts at ratio 1.0 with
   		// zoom button 0, whatever zoomratio holds.
   		parms.zoomonoff   = 0; 
		parms.orient      = 117;
		// Without an image palette both lut modes become 110, otherwise 0. The default-lut check
		// further down may still raise lutmode to 112.
		parms.lutmode     = !this.imageobj.hasLut() ? 110 : 0;
		parms.lutiomode   = !this.imageobj.hasLut() ? 110 : 0;
   		parms.buffer      = Math.min(parms.buffer, imdim3.sez-1);
		// This assignment wins over the clamp above: the viewer always opens on buffer 0, whatever
		// buffer was stored.
		parms.buffer      = 0;   //use 1st buffer visible to all
   		// Only the upper bound is clamped, to the last pixel: with sex=640 a stored x of 700
   		// becomes 639.
   		parms.cursorpos.x = Math.min(parms.cursorpos.x, imdim.sex-1);
   		parms.cursorpos.y = Math.min(parms.cursorpos.y, imdim.sey-1);
   		parms.cursorposhv.xd = parms.cursorpos.x;
   		parms.cursorposhv.yd = parms.cursorpos.y;
   		double aspr = this.imageobj.getImageAspectRatio();
   		// An aspect ratio of 0.0 is read as unknown and replaced by 1.0, so resizeAspectDflt is
   		// never zero.
   		parms.resizeAspectDflt = (aspr != 0.0 ? aspr : 1.0);
		// A caller that passes no sub-parms gets the default aspect as the specified one and
		// selection 0. Any non-null sub-parms, even of another type, leaves both as they were.
		if (imagesubparms == null)
			{
			parms.resizeAspectSpec = parms.resizeAspectDflt;
			parms.resizeAspectSlct = 0;
			}

		//single thread in lite mode
		if (XxapIpr.isLiteMode(false))
			parms.apiNthread = 1;

      	//create the widgets
      	ErrLog.postTraceRD(this, "ImageViewer1:: Do widgets");
      	MoiFrases mfr = new MoiFrases(this.getClass());

		// The range runs from 0 to the last pixel column, e.g. 0..639 for sex=640.
		ni_panpos1x = new MuiNumInput    (this, mfr, "Pan Position (X)",         null, 
			new RefIntVar(this.parms.panpos.x  ), new MoiConstraintLong(0L, imdim.sex-1), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 4849664);
      	ni_panpos1y = new MuiNumInput    (this, mfr, "Scroll Position (Y)",      null, 
			new RefIntVar(this.parms.panpos.y  ), new MoiConstraintLong(0L, imdim.sey-1), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 6553600);
		ni_panpos2x = new MuiNumInput    (this, mfr, "Pan Position (X)",         null, 
			new RefIntVar(this.parms.panpos.x  ), new MoiConstraintLong(0L, imdim.sex-1), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 4325376);
      	ni_panpos2y = new MuiNumInput    (this, mfr, "Scroll Position (Y)",      null, 
			new RefIntVar(this.parms.panpos.y  ), new MoiConstraintLong(0L, imdim.sey-1), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 4456448);

		ni_panpos1x.setTip(mfr,  "The X image coordinate visible at the upper left corner of the displayed image.");
      	ni_panpos2x.setTip(mfr,  "The X image coordinate visible at the upper left corner of the displayed image.");
		ni_panpos1y.setTip(mfr,  "The Y image coordinate visible at the upper left corner of the displayed image.");
      	ni_panpos2y.setTip(mfr,  "The Y image coordinate visible at the upper left corner of the displayed image.");

		// Only the first pair of pan inputs supplies scrollbars. The second pair is bound to the
		// same panpos fields, so both pairs edit one position.
		panxscroll  = ni_panpos1x.getScrollbar();
      	panyscroll  = ni_panpos1y.getScrollbar();
      	// The upper time-base limit is ten times larger when okObscureOrKeyedEPIX() holds: 600000
      	// versus 60000.
      	ni_timebase = new MuiNumInput    (this, mfr, "Rate - Time Base",          null, new RefDblVar(parms.statstimebase),
				new MoiConstraintDblTime(100.0, XXAP.okObscureOrKeyedEPIX() ? 600000.0 : 60000.0), new MoiStrDblTime(102, 1, MuiStyle.intWidth, 6, 4, 2), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 4259872);
		on_timeave = new MuiOnInput(this, new RefIntVar(parms.statsrecursiveave), -1, 3, mfr, "Rate - Filtering", true, true, 48);

		//display statistics
      	ni_disprate = new MuiNumInput    (this, mfr, "Display Update Rate",     new RefDblVar(0.0), new MoiStrDblFreq(102, 1, MuiStyle.intWidth, 131078, 131072, 131072),                      MuiStyle.intWidth, 43);
      	ni_dispresizex  = new MuiNumInput(this, mfr, "Display Resize Ratio, X", new RefDblVar(0.0), new MoiStrDbl(102, 1, MuiStyle.intWidth),                                                                            MuiStyle.intWidth, 43);
      	ni_dispresizey  = new MuiNumInput(this, mfr, "Display Resize Ratio, Y", new RefDblVar(0.0), new MoiStrDbl(102, 1, MuiStyle.intWidth),                                                                            MuiStyle.intWidth, 43);

		//sequence buffer, shown with the gui's z index offset
      	ni_buffer   = new MuiNumInput    (this, mfr, "Sequence Buffer",           null, 
			new RefIntVar(this.parms.buffer), new MoiConstraintLong(0L, imdim3.sez-1), new MoiStrLongOffset(XXAP.guiImageZIndex(),10),      new MoiIncDecLong(1L), MuiStyle.intWidth, 4259840);

		//create and bind lut image
		try {lutimageobj = new MemImageObj(this.getTitle(), "", 0, new Jpxyz(1, 1, 1), imdata.i_bitsused, 0, 67, 3, imdata.i_bitsused, 4097, 0.0, 0.0, 0);
     	 	lutimageobj.addViewer(this); }
		catch (JpxerrnoException e) {ErrLog.post(this, e);}

    	//now menu, need dim3 first
      	ErrLog.postTraceRD(this, "ImageViewer1:: Do menu");
		if (XXAP.isXXAPStyle() || XXAP.isCViewStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle())
  			{
  		 	//checkbox menu items
			cmi_shortcuts1   = new MuiCheckboxMenuItem(this, this, mfr, "Shortcuts", null, false);
			cmi_shortcuts3   = new MuiCheckboxMenuItem(this, this, mfr, "Shortcuts", null, false);
  		 	cmi_statusbar1   = new MuiCheckboxMenuItem(this, this, mfr, "Status Bar", null, false);
			cmi_statusbar3   = new MuiCheckboxMenuItem(this, this, mfr, "Status Bar", null, false);
  		 	cmi_fullscreen1  = new MuiCheckboxMenuItem(this, this, mfr, "Full Screen", null, false);
			cmi_fullscreen3  = new MuiCheckboxMenuItem(this, this, mfr, "Full Screen", null, false);
			cmi_ontop1       = new MuiCheckboxMenuItem(this, this, mfr, "Always-On-Top", null, false);
			cmi_ontop3       = new MuiCheckboxMenuItem(this, this, mfr, "Always-On-Top", null, false);
			cmi_menubar1     = new MuiCheckboxMenuItem(this, this, mfr, "Menu Bar", null, false);
			cmi_menubar3     = new MuiCheckboxMenuItem(this, this, mfr, "Menu Bar", null, false);

  		 	//disable mi's 
  		 	if (WinPeer.isLinux())
  		 		{
  		 		//always-on-top disabled on linux
  		 		cmi_ontop1.setEnabled(false);
  		 		}  

			if (XXAP.isXXAPStyle() || XXAP.isICASStyle()|| XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle())
				{
		  		//file menu
		  		m_file = new MuiMenu(this, this, mfr, "File");
				if (!XXAP.sourceryMinimalViewer())
			  		{
			  		m_file.add(new MuiMenuItem(mfr, "Save Image"));
					m_file.add(new MuiMenuItem(mfr, "Load Image", this.imageobj.isReadWrite()));
			  		m_file.add(new MuiMenuItem(mfr, "Save Image Sequence"));
					m_file.add(new MuiMenuItem(mfr, "Load Image Sequence", this.imageobj.isReadWrite()));
			  		m_file.add(new MuiMenuItem(mfr, "E-Mail Image"));
			  		m_file.addSeparator();
			  		m_file.add(new MuiMenuItem(mfr, "Print Image", new MenuShortcut(KeyEvent.VK_P)));
			  		m_file.addSeparator();
			  		m_file.add(new MuiMenuItem(mfr, "BlackBoard Image"));
			  		m_file.add(new MuiMenuItem(mfr, "Duplicate Image"));
			  		m_file.add(new MuiMenuItem(mfr, "Duplicate Image Sequence"));
			  		m_file.addSeparator();
			  		}
	  			m_file.add(new MuiMenuItem(mfr, "Image Attributes"));
	  			m_file.addSeparator();
				// The option strings are matched as substrings, so any option text containing
				// "NoMenu=CloseViewer" suppresses the item.
				if (options.indexOf("NoMenu=CloseViewer") < 0)
		  			{
		  			m_file.add(new MuiMenuItem(mfr, "Close Viewer"));
				  	m_file.addSeparator();
				  	}
				if (options.indexOf("NoMenu=Close&DisposeofImage") < 0)
					{
					m_file.add(new MuiMenuItem(mfr, "Close & Dispose of Image"));
					}
				}
			// This block assigns m_file afresh. When the earlier style test also holds, this
			// shorter CView menu replaces the first one.
			if (XXAP.isCViewStyle())
				{
		  		//file menu
		  		m_file = new MuiMenu(this, this, mfr, "File");
				if (!XXAP.sourceryMinimalViewer())
				  	{
				  	m_file.add(new MuiMenuItem(mfr, "Save Image"));
					m_file.add(new MuiMenuItem(mfr, "Load Image", this.imageobj.isReadWrite()));
				  	m_file.add(new MuiMenuItem(mfr, "Save Image Sequence"));
					m_file.add(new MuiMenuItem(mfr, "Load Image Sequence", this.imageobj.isReadWrite()));
			  		m_file.addSeparator();
				  	m_file.add(new MuiMenuItem(mfr, "Print Image", new MenuShortcut(KeyEvent.VK_P)));
				  	m_file.addSeparator();
				  	}
	  			m_file.add(new MuiMenuItem(mfr, "Attributes"));
	  			m_file.addSeparator();
				if (options.indexOf("NoMenu=CloseViewer") < 0)
		  			{
		  			m_file.add(new MuiMenuItem(mfr, "Close Viewer"));
				  	m_file.addSeparator();
				  	}
				if (options.indexOf("NoMenu=Close&DisposeofImage") < 0)
					{
					m_file.add(new MuiMenuItem(mfr, "Close & Dispose of Image"));
					}
		  		}

  		 	//view menu
			if (XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle())
				{
  	  		 	m_view = new MuiMenu(this, this, mfr, "View");
  	  		 	m_view.add			(cmi_shortcuts1);
  	  		 	m_view.add			(cmi_statusbar1);
  				m_view.add			(cmi_menubar1);
  	  		 	m_view.add			(cmi_fullscreen1);
  	  		 	m_view.add			(cmi_ontop1);
  	  		 	m_view.add			(new MuiMenuItem(mfr, "Refresh"));
  	  		 	m_view.addSeparator	();
  				// In the minimal viewer the image's palette item still appears when the image has
  				// a palette. It is enabled only when a palette exists.
  				if (!XXAP.sourceryMinimalViewer() || imageobj.hasLut())
  					{
  	  		 		m_view.add(mi_palette = new MuiMenuItem(mfr, "Image's Palette"));
					mi_palette.setEnabled(imageobj.hasLut());
  					}
  				m_view.add			(new MuiMenuItem(mfr, "Viewer's Palette"));
  				if (!XXAP.sourceryMinimalViewer())
  		  			{
	  		 		m_view.addSeparator	();
	  		 		m_view.add(mi_seqplay = new MuiMenuItem(mfr, "Sequence Play"));
						// Playing or thumbnailing needs more than one buffer, so single-frame
						// images get these items disabled.
						mi_seqplay.setEnabled(imdim3.sez > 1); 
	  		 		m_view.add(mi_seqshow = new MuiMenuItem(mfr, "Sequence Thumbnails"));
						mi_seqshow.setEnabled(imdim3.sez > 1); 
					}
				m_view.addSeparator	();
  				if (!XXAP.sourceryMinimalViewer())
  		  			{
  	  		 		m_view.add(new MuiMenuItem(mfr, "Cursor",   new MenuShortcut(KeyEvent.VK_R)));
  		  			} 
	  		 	m_view.add(new MuiMenuItem(mfr, "Display",  new MenuShortcut(KeyEvent.VK_D)));
	  		 	m_view.add(new MuiMenuItem(mfr, "Flip & Mirror", new MenuShortcut(KeyEvent.VK_F)));
  	  		 	m_view.add(new MuiMenuItem(mfr, "Zoom, Pan, Scroll", new MenuShortcut(KeyEvent.VK_Z)));
  	  		 	if (!XXAP.sourceryMinimalViewer())
  		  			{
  	  		 		m_view.addSeparator	();
  	  		 		m_view.add(new MuiMenuItem(mfr, "Launch 2nd Viewer"));
  		  			}
				}
			if (XXAP.isPuttFitStyle())
				{
  	  		 	m_view = new MuiMenu(this, this, mfr, "View");
  	  		 	m_view.add			(cmi_shortcuts1);
  	  		 	m_view.add			(cmi_statusbar1);
  	  		 	m_view.add			(cmi_fullscreen1);
  	  		 	m_view.add			(cmi_ontop1);
				}
  		
  		   	//cview style menu view
  		   	if (XXAP.isCViewStyle())
  		   	 	{
  	  		 	m_view = new MuiMenu(this, this, mfr, "View");
  	  		 	m_view.add			(cmi_shortcuts1);
  	  		 	m_view.add			(cmi_statusbar1);
  	  		 	m_view.add			(cmi_fullscreen1);
  	  		 	m_view.add			(cmi_ontop1);
  	  		 	m_view.add			(new MuiMenuItem(mfr, "Refresh"));
  	  		 	m_view.addSeparator	();
  				m_view.add			(new MuiMenuItem(mfr, "Viewer's Palette"));
  				if (!XXAP.sourceryMinimalViewer())
  		  			{
	  		 		m_view.addSeparator	();
					m_view.add(mi_seqplay = new MuiMenuItem(mfr, "Sequence Play"));
						mi_seqplay.setEnabled(imdim3.sez > 1); 
	  		 		m_view.add(mi_seqshow = new MuiMenuItem(mfr, "Sequence Thumbnails"));
						mi_seqshow.setEnabled(imdim3.sez > 1); 
					}
				m_view.addSeparator	();
				if (!XXAP.sourceryMinimalViewer())
  		  			{
  	  		 		m_view.add(new MuiMenuItem(mfr, "Cursor",   new MenuShortcut(KeyEvent.VK_R)));
  		  			}
	  		 	m_view.add(new MuiMenuItem(mfr, "Display",  new MenuShortcut(KeyEvent.VK_D)));
  	  		 	m_view.add(new MuiMenuItem(mfr, "Zoom, Pan, Scroll", new MenuShortcut(KeyEvent.VK_Z)));
  		   	 	}
  
  		   	//examine menu
			if ((XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle()) && !XXAP.sourceryMinimalViewer())
					{
					m_exam = new MuiMenu(this, this, mfr, "Examine");
					m_exam.add(new MuiMenuItem(mfr, "Pixel Peek"));
					m_exam.add(new MuiMenuItem(mfr, "Pixel Peek & Poke")); 
					m_exam.add(new MuiMenuItem(mfr, "Pixel Plot"));
					m_exam.add(new MuiMenuItem(mfr, "Pixel Plot 3D"));
					m_exam.add(new MuiMenuItem(mfr, "Pixel Magnifier"));
					m_exam.add(new MuiMenuItem(mfr, "SMPTE VITC"));
					if (XXAP.okObscureEPIX())
						m_exam.add(new MuiMenuItem(mfr, "Signature"));
					}
			if (XXAP.isCViewStyle() && !XXAP.sourceryMinimalViewer())
					{
  	  		  	  	m_exam = new MuiMenu(this, this, mfr, "Examine");
					m_exam.add(new MuiMenuItem(mfr, "Pixel Spreadsheet"));
  	  		 	   	m_exam.add(new MuiMenuItem(mfr, "Pixel Plot"));
  		   	 	   	}

  		   	//modify menu
			if ((XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle()) && !XXAP.sourceryMinimalViewer())
					{
			   	    m_modi = new MuiMenu(this, this, mfr, "Modify");
  		 	   		// The whole Modify menu is disabled for images that are not read-write. The
  		 	   		// load items above follow the same rule.
  		 	   		m_modi.setEnabled(this.imageobj.isReadWrite());

			   	 	m_modi.add(new MuiMenuItem(mfr, "Patterns"));
			   	 	m_modi.add(new MuiMenuItem(mfr, "Set"));
			   		m_modi.addSeparator();

			   	 	m_modi.add(new MuiMenuItem(mfr, "Arithmetic"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Binning"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Contrast Modification"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Convolution"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Correlation Map"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Edge Detection"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "FFT"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "HSB Tweak"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Interlace & Flicker"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Morphology"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Noise Generator"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Normalization"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Rotation & Shift"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Spatial Filtering"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Spatial Normalization"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Threshold"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Threshold Adaptive"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Warping"));
		   	   		m_modi.addSeparator();

		   	   		m_modi.add(new MuiMenuItem(mfr, "Copy & Resize"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Pair Arithmetic"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Pair Normalization"));
		   	   		m_modi.add(new MuiMenuItem(mfr, "Triplet Normalization"));
		   	   		m_modi.addSeparator();

					MuiMenu sbmi = new MuiMenu(this, this, mfr, "Sequence ...");
		   	   		m_modi.add(sbmi);
				   	sbmi.add(new MuiMenuItem(mfr, "Sequence Patterns"));
				   	sbmi.add(new MuiMenuItem(mfr, "Sequence Set"));
			   	 	sbmi.add(new MuiMenuItem(mfr, "Sequence Arithmetic"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Binning"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Contrast Modification"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Convolution"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Correlation Map"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Edge Detection"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence FFT"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence HSB Tweak"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Interlace & Flicker"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Morphology"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Noise Generator"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Normalization"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Rotation & Shift"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Spatial Filtering"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Spatial Normalization"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Threshold"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Threshold Adaptive"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Warping"));

		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Copy & Resize"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Pair Arithmetic"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Pair Normalization"));
		   	   		sbmi.add(new MuiMenuItem(mfr, "Sequence Triplet Normalization"));

			   		MuiMenu sbmi1 = new MuiMenu(this, this, mfr, "Src+Dst ...");
					m_modi.add(sbmi1);
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Arithmetic"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Binning"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Contrast Modification"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Correlation Map"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Convolution"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Edge Detection"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst FFT"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst HSB Tweak"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Interlace & Flicker"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Morphology"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Noise Generator"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Normalization"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Rotation & Shift"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Spatial Filtering"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Spatial Normalization"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Threshold"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Threshold Adaptive"));
					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Warping"));

					sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Pair Arithmetic"));
		   	   		sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Pair Normalization"));
		   	   		sbmi1.add(new MuiMenuItem(mfr, "Src+Dst Triplet Normalization"));

					MuiMenu sbmi2 = new MuiMenu(this, this, mfr, "... Sequence");
		   	   		m_modi.add(sbmi2);

			   	 	sbmi2.add(new MuiMenuItem(mfr, "Average Sequence"));
			   	 	sbmi2.add(new MuiMenuItem(mfr, "Difference Sequence"));
			   	 	if (XXAP.okObscureRD())
			   	 		sbmi2.add(new MuiMenuItem(mfr, "FFT Sequence"));
			   	 	sbmi2.add(new MuiMenuItem(mfr, "Tile Sequence"));
					}
		   	 	
			//measure menu
			if ((XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle()) && !XXAP.sourceryMinimalViewer())
					{
					m_meas = new MuiMenu(this, this, mfr, "Measure");
					m_meas.add(new MuiMenuItem(mfr, "Intensity Calibration"));
					m_meas.add(new MuiMenuItem(mfr, "Spatial Calibration"));
					m_meas.addSeparator();

					m_meas.add(new MuiMenuItem(mfr, "Histogram"));
					m_meas.add(new MuiMenuItem(mfr, "Histogram Pair"));
					m_meas.add(new MuiMenuItem(mfr, "Mass & Moments"));
					m_meas.add(new MuiMenuItem(mfr, "Line Profile"));
					m_meas.add(new MuiMenuItem(mfr, "Radial Mass Plot"));
					m_meas.addSeparator();

					m_meas.add(new MuiMenuItem(mfr, "Ruler"));
					m_meas.add(new MuiMenuItem(mfr, "Protractor"));
					m_meas.add(new MuiMenuItem(mfr, "Cartesian Reticle"));
					m_meas.add(new MuiMenuItem(mfr, "Polar Reticle"));
					m_meas.add(new MuiMenuItem(mfr, "Distance & Angle Crosshairs"));
					m_meas.addSeparator();

					m_meas.add(new MuiMenuItem(mfr, "Shape Analysis"));
					m_meas.add(new MuiMenuItem(mfr, "Blob Analysis"));
					m_meas.add(new MuiMenuItem(mfr, "Particle Tracking"));
					m_meas.add(new MuiMenuItem(mfr, "SubPixel Edger"));
					m_meas.add(new MuiMenuItem(mfr, "Ellipse Fitter"));
					m_meas.add(new MuiMenuItem(mfr, "Crosshair Fitter"));
					m_meas.add(new MuiMenuItem(mfr, "Correlation Finder"));
					
					if (XXAP.okCustomized("Chrontel") || XXAP.okObscureRD())
						m_meas.add(new MuiMenuItem(mfr, "Defect Analysis"));
					}

			//graphics menu
			if ((XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle()) && !XXAP.sourceryMinimalViewer())
					{
					m_grap = new MuiMenu(this, this, mfr, "Draw");
					m_grap.add(new MuiMenuItem(mfr, "Arrow"));
					m_grap.add(new MuiMenuItem(mfr, "Text"));
					m_grap.add(new MuiMenuItem(mfr, "Point"));
					m_grap.add(new MuiMenuItem(mfr, "Points"));
					m_grap.addSeparator();

					m_grap.add(new MuiMenuItem(mfr, "Circle"));
					m_grap.add(new MuiMenuItem(mfr, "Circle Arc"));
					m_grap.add(new MuiMenuItem(mfr, "Diamond"));
					m_grap.add(new MuiMenuItem(mfr, "Line"));
					m_grap.add(new MuiMenuItem(mfr, "Parallel Lines"));
					m_grap.add(new MuiMenuItem(mfr, "Path Curve"));
					m_grap.add(new MuiMenuItem(mfr, "Polyline"));
					m_grap.add(new MuiMenuItem(mfr, "Rectangle"));
					m_grap.add(new MuiMenuItem(mfr, "Window"));
					MuiMenu sbmi1 = new MuiMenu(this, this, mfr, "More ...");
					m_grap.add(sbmi1);
					sbmi1.add(new MuiMenuItem(mfr, "Bezier Curve"));
					sbmi1.add(new MuiMenuItem(mfr, "Ellipse"));
					sbmi1.add(new MuiMenuItem(mfr, "Ellipse Arc"));
					m_grap.addSeparator();

					m_grap.add(new MuiMenuItem(mfr, "Annulus"));
					m_grap.add(new MuiMenuItem(mfr, "Annulus Arc"));
					m_grap.add(new MuiMenuItem(mfr, "Path Enclosed"));
					m_grap.add(new MuiMenuItem(mfr, "Polygon"));
					m_grap.add(new MuiMenuItem(mfr, "Rectangular Frame"));
					MuiMenu sbmi2 = new MuiMenu(this, this, mfr, "More ...");
					m_grap.add(sbmi2);
					sbmi2.add(new MuiMenuItem(mfr, "Bezier Region"));
					sbmi2.add(new MuiMenuItem(mfr, "Elliptical Annulus"));
					sbmi2.add(new MuiMenuItem(mfr, "Elliptical Annulus Arc"));
					sbmi2.add(new MuiMenuItem(mfr, "Rectangle Array"));
					m_grap.addSeparator();

					m_grap.add(new MuiMenuItem(mfr, "Graphic Manager"));
					m_grap.add(new MuiMenuItem(mfr, "Image Overlay"));
					m_grap.add(new MuiMenuItem(mfr, "Paint Brush"));
					m_grap.add(new MuiMenuItem(mfr, "Paint Fill"));
					}

			//aoi/roi menu
			if ((XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle()) && !XXAP.sourceryMinimalViewer())
					{
					m_aoi = new MuiMenu(this, this, mfr, "Aoi");
					m_aoi.add(new MuiMenuItem(mfr, "Set AOI"));
					m_aoi.add(new MuiMenuItem(mfr, "Set ROI"));
					m_aoi.add(new MuiMenuItem(mfr, "Set Full Image"));
					m_aoi.add(new MuiMenuItem(mfr, "AOI/ROI Manager"));
					}
		   	 	
  		   	//help menu
			m_help = new MuiMenu(this, this, mfr, "Help");
			if (!XXAP.sourceryMinimalViewer())
			   	 	{
			   	 	m_help.add(new MuiMenuItem(mfr, "Vis-a-Vis"));
				   	}
		   	}

		//create non-top-level but non-menubar menuitems
		mi_cancel = new MuiMenuItem(mfr, "Cancel");
	 
    	//adjust enable/disable
		ErrLog.postTraceRD(this, "ImageViewer1:: Do enable/disable");
		// Runs after every menu item above exists, so it can set their enabled state.
		setDisable();
	
		//the client comp delegate
		ErrLog.postTraceRD(this, "ImageViewer1:: Create client");
    	// Windows and Linux get their own canvas classes, any other platform the plain AWT one.
    	// All receive an AdaptIVAC so canvas actions reach IVACMuiAction.
    	if (WinPeer.isWindows())
    	 	canvas = new ImageViewerWinCanvas(this, new AdaptIVAC(this), imdim);
    	else
		if (WinPeer.isLinux())
    	 	canvas = new ImageViewerLnxCanvas(this, new AdaptIVAC(this), imdim);
		else
    	 	canvas = new ImageViewerAwtCanvas(this, new AdaptIVAC(this), imdim);
    	// The canvas and both scrollbars are placed by layout1() through the Layout class.
    	swingSetLayout(new Layout());
    	swingAdd(canvas);
    	swingAdd(panxscroll);
    	swingAdd(panyscroll);

		//setsizes
		ErrLog.postTraceRD(this, "ImageViewer1:: Set sizes");
		// Sized only after the canvas and scrollbars are added, so the first layout sees all of
		// them.
		setInitialSize(99);

		//register ourselves
		ErrLog.postTraceRD(this, "ImageViewer1:: Add listeners");
    	addComponentListener(this);
    	// The adapter is kept in a field so this same instance stays reachable after registration.
    	MuiStyle.addMovementListener(ada_NML = new AdaptNML(this));

		//initialize the display lut from the hosting environment
		ErrLog.postTraceRD(this, "ImageViewer1:: Load lut");
		// The default palette loads only when the options do not say "NoDefaultLut", when the lut
		// image was created, and when parms carry palette settings. A failed lut-image creation
		// therefore skips this step instead of failing.
		if (options.indexOf("NoDefaultLut") < 0 && lutimageobj != null && parms.theImageLutParms4 != null)
			{
			//load lut
    	  	ImageLutFrame.setLutFromParms(lutimageobj, this, parms.theImageLutParms4);
			// Only a palette that is not the identity on the current buffer changes lutmode. An
			// identity palette keeps the mode from the corrections above.
			if (!lutimageobj.isLutIdentity(getCurrentBuffer()))
				{
				parms.lutmode = 112;
				
				//advise that the palette alters the display
				if (!(XXAP.isPuttFitStyle()) && !(XXAP.isROSFidsStyle()))
					ErrLog.postAdviseECS(0, this, mfr.fxyz("The displayed image does not show the 'true' pixel values.\n"+
					                                                 "The Viewer's Palette, previously set, is altering the displayed image.\n"+
					                                                 "Use, View, Viewer's Palette to disable the alteration(s)."));
				}
			}

		//statusbar
		ErrLog.postTraceRD(this, "ImageViewer1:: Add status bar");
    	addStatusbar(0);
		// The checkbox reflects whether addStatusbar actually created a status bar, and visibility
		// then follows the checkbox.
		cmi_statusbar1.setState(pan_statusbar != null);   																  
		setStatusbarVisible(cmi_statusbar1.getState());

		//menu
		ErrLog.postTraceRD(this, "ImageViewer1:: Update menu bar");
		cmi_menubar1.setState(true);
		updateMenuBar();

    	//initialize instance from parms
		ErrLog.postTraceRD(this, "ImageViewer1:: Init display canvas");
		// The cursor shows when parms enable it or when cursorcount is positive.
		canvas.setCursor		(parms.cursoron > 0 || cursorcount > 0, parms.cursorpos.x, parms.cursorpos.y, parms.cursorcolor, parms.cursorclick);
    	canvas.setZoom			(parms.zoomonoff == 0 ? 1.0 : parms.zoomratio, parms.panpos.x, parms.panpos.y, parms.zoomonoff == 0 ? 0 : (parms.zoomclick == 0 ? 0 : parms.zoombutton));
    	// The orient value forced to 117 above is mapped to the canvas's own code here.
    	canvas.setOrient		(ImageViewer1FlipDialog.mapOrientCodes(parms.orient));
    	canvas.setPanScrollMode	(parms.panmode);
		canvas.setDisplayMode	(parms.resizemode, parms.resizealg, parms.yignore);
		//api
		if (canvas instanceof ImageViewerWinCanvas)
    	 	((ImageViewerWinCanvas)canvas).setDisplayAPI(parms.apimodes, parms.apiDDdualbuf, parms.apiDDwaitVB, parms.apiDDchromakey);
		else
    	 	canvas.setDisplayAPI(parms.apimodes);
    	canvas.setLut			(parms.lutmode, parms.lutpremode); 
    	canvas.setThreads		(parms.apiNthread);

		//register and start the pan/scroll/update loop
		ErrLog.postTraceRD(this, "ImageViewer1:: Hook imagobj");
		// The canvas is fully configured before the viewer joins the image and its loop starts, so
		// the first update uses these settings.
		this.imageobj.addViewer(this);
		ErrLog.postTraceRD(this, "ImageViewer1:: Start runnable");
    	startRunnable();
	
		//finally, for anyone to hook us
		ErrLog.postTraceRD(this, "ImageViewer1:: Add listeners");
		// The mouse listener is added last, so no mouse event reaches a half-built viewer.
		addMouseListener(this);
		}

	}
