/*
 * Builds a capture-adjust panel that pairs a serial camera-control panel with capture pages, and
 * derives the board's capture format from the camera state. The constructor restores or creates
 * three per-unit objects from keeper (camera state, adjust state, serial parameters), hands a
 * clone of the camera state to the control panel, and binds a single-shot or continuous trigger
 * widget to adjstate. formatToCameraAndWidgets and widgetsToCameraAndFormat both end in
 * camcardToFormat, which sets image size and bit depth from the camera state. dispose writes the
 * control panel's state, the serial parameters and a copy of adjstate back to keeper.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXHamamatsuC4742Adjust extends XCAPCaptureAdjust2 implements MuiInputee
{
	final PIXCIDXXHamamatsuC4742Parms keeper = PIXCIDXXHamamatsuC4742Parms.keeper;

	MuiDoxInput dox_trigmode;
	
	PIXCIDXXHamamatsuC4742State	adjstate= null;
	HamamatsuC4742Control	pan_camctrl;

	MuiCard	card;
	MuiCard card0;
	
	MuiBoxN box_trig;
	
	
	public PIXCIDXXHamamatsuC4742Adjust(MuiFrame bf, Kpxlib kpxlib, VideoImageObj vio, ImageVorkerVideo ivid, int options, int optioflag, String title)
	{
		super(bf, kpxlib, vio, ivid, true, options);
		// options&1 discards the saved camera and adjust states and options&4 the saved serial
		// parameters; an empty slot is filled with defaults either way.
		if((options&1) != 0 || keeper.camstate[getUnitID()]==null)
		{
			keeper.camstate[getUnitID()]= new HamamatsuC4742State();
		}
		if(((options&1) == 0) && keeper.adjstate[getUnitID()]!=null)
		{
			captadjparms = adjstate = (PIXCIDXXHamamatsuC4742State)keeper.adjstate[getUnitID()].clone();
		}
		else
		{
			adjstate = new PIXCIDXXHamamatsuC4742State();
			captadjparms = adjstate; 
		}
		if((options&4) != 0 || keeper.rs232parm[getUnitID()]==null)
		{
			keeper.rs232parm[getUnitID()]= new RS232SerialControlParms();
		}
		// The control panel works on a clone, so keeper's copy changes only in dispose.
		camstate= (HamamatsuC4742State)keeper.camstate[getUnitID()].clone();
		
			
		// Options value 0x40 creates the control panel with NOSHOWANDTELL; setHooks later calls
		// showAndTell.
		camctrl = pan_camctrl = new HamamatsuC4742Control(this, ((HamamatsuC4742State)camstate),
		 keeper.rs232parm[getUnitID()],
		 (options&0x40)!=0?CameraControlPanel.NOSHOWANDTELL:0);
		
		MoiFrases frases= new MoiFrases(this.getClass());

		dox_trigmode = new MuiDoxInput(this,
		 new RefIntVar(adjstate.trigmode),
		 -1,
		 true,
		 131072);
		dox_trigmode.addItem(frases,
		 "Single Shot", (int)'s', true);
		dox_trigmode.addItem(frases,
		 "Continuous", (int)'c', true);
		dox_trigmode.fixVar();
		dox_trigmode.setTip(frases,
		 "In receptor modes where initiation of each exposure is controlled"
		  +" externally (to the receptor), whether the frame grabber is to"
		  +" continuously generate periodic exposure pulses.");

		getMuiInput(null);
		setMuiDisable(camstate);
		
		box_trig = new MuiBoxN(frases, "Trigger", new GridBagLayout(), 3407872);

		MuiBoxN bres = new MuiBoxN(frases, "Resolution", new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(bres,0,-1,1,1, GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(bres,0,-1,1,1, GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_aoisub);
		
		card0= new MuiCard(393216);
		card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
		card0.addCard(frases, "Res", "Capt Res", bres);

 		card= new MuiCard(1310720);
		
		card.addCard(frases, "Capt", new MuiBox1(frases,
		 "Capture", 
		 new MuiBorderPanel(null, null,card0, null,box_live)));
		card.addCard(frases, "Preset", pan_saved);
		
		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.CENTER, new MuiBox1(title, pan_camctrl));
		swingAdd(BorderLayout.WEST, new MuiBox1((vio==null?kpxlib.getBoardName():kpxlib.modelName(kpxlib.getConfModel(vio.getUnitID()),true)), card));
		
		pack();
		this.setDefaultLocation();
		this.setVisible(true);
		// with deferred showing, the hooks are set later by setHooks()
		if((options&0x40) == 0)
		{
			super.setHooks();
		}
		
	}
	
	protected void setHooks()
	{
		// instanceof also fails for a null panel, so showAndTell runs only for deferred showing
		// with a panel present.
		if( (_options&0x40) != 0 && pan_camctrl instanceof HamamatsuC4742Control)
		{
			pan_camctrl.showAndTell();
		}
		super.setHooks();
	}

	public void dispose()
	{
		// State is saved only while a control panel exists. If getCameraState returns another
		// type, the ClassCastException is caught, so the serial parameters and adjstate are still
		// saved.
		if(pan_camctrl!=null)
		{
			try
			{
				keeper.camstate[getUnitID()] = (HamamatsuC4742State)(pan_camctrl.getCameraState());
			}
			catch(ClassCastException cce)
			{
			}
			keeper.rs232parm[getUnitID()] = (RS232SerialControlParms)pan_camctrl.getRS232Parms();
			keeper.adjstate[getUnitID()] = (PIXCIDXXHamamatsuC4742State)adjstate.clone();
		}
		if(pan_camctrl!=null)
		{
			// The control panel is disposed only after its state and serial parameters have been
			// read.
			pan_camctrl.dispose();
		}
		super.dispose();
	}

	public static int getAdjustPanelType()
	{
		return(TYPECAMERACUSTOM);
	}

	
	protected void snapExsyncParameters(RefString ret, Object args[])
	{
		snapParameters(ret, args, box_trig);
	}
	
	void getMuiInput(Object source)
	{
		adjstate.trigmode=dox_trigmode.getTheVar().get();
		super.getMuiInput(source);
	}

	void setMuiInput()
	{
		dox_trigmode.updateVar(adjstate.trigmode);
		super.setMuiInput();
	}

	void setMuiDisable(CameraState cst, Jxcformat jxf, Jpxcamcard jpc, Jpxvidmode jpv)
	{
		HamamatsuC4742State camst= (HamamatsuC4742State)cst;
		// The trigger-mode widget is usable only while the control panel reports its channel open
		// or offline.
		boolean on= pan_camctrl.isChannelOpenOrOffline();
		dox_trigmode.setActive(on, 0);

		super.setMuiDisable(cst, jxf, jpc, jpv);
	}

	void setMuiConstraints(CameraState cst, Jxcformat jxf, Jpxcamcard jpc, Jpxvidmode jpv)
	{
		super.setMuiConstraints(cst, jxf, jpc, jpv);
	}
	
	void formatToCameraAndWidgets(CameraState cst, Jxcformat jxf, Jpxcamcard jpc, Jpxvidmode jpv, Jpxvidparm jpr)
	{
		HamamatsuC4742State camst= (HamamatsuC4742State)cst;

		camcardToWidgets(camst, jxf, jpc);
		camcardToFormat(camst, jxf, jpc); 
	}

	void cameraToFormatAndWidgets(CameraState cst, Jxcformat jxf, Jpxcamcard jpc, Jpxvidmode jpv, Jpxvidparm jpr)
	{
	}

	/**
	 * Camera-side updates go through the same superclass path as widget updates.
	 */
	protected void updateFromCamera(Object source)
	{
		super.updateFromMui(source);
	}
	
	void widgetsToCameraAndFormat(CameraState cst, Jxcformat jxf, Jpxcamcard jpc, Jpxvidmode jpv, Jpxvidparm jpr, Object source)
	{
		HamamatsuC4742State camst= (HamamatsuC4742State)cst;
		
		widgetsToCamcard(camst, jxf, jpc, source);
		camcardToFormat(camst, jxf, jpc); 
	}
	
	

	private void camcardToFormat(HamamatsuC4742State cst, Jxcformat jxf, Jpxcamcard jpc)
	{
		
		jxf.pxform.periodic= 1;
		
		// Any scan area other than 1024 gives 1280x1024, and 1024 gives 1024x1024.
		switch(cst.scanHorizontalArea)
		{
		default:
			jxf.pxform.xdim= 1280;
			jxf.pxform.ydim= 1024;
			break;
		case 1024:
			jxf.pxform.xdim= 1024;
			jxf.pxform.ydim= 1024;
			break;
		}
		
		// Binning 2, 4 or 8 divides both sizes, so 1280x1024 at binning 4 gives 320x256; any other
		// binning leaves the size unchanged.
		if(cst.binning==2)
		{
			jxf.pxform.xdim/= 2;
			jxf.pxform.ydim/= 2;
		}
		if(cst.binning==4)
		{
			jxf.pxform.xdim/= 4;
			jxf.pxform.ydim/= 4;
		}
		if(cst.binning==8)
		{
			jxf.pxform.xdim/= 8;
			jxf.pxform.ydim/= 8;
		}

		// Bit depth goes to the first pixbits entry; zmemcfg becomes 2049 for 10- or 12-bit data
		// and stays 0 otherwise.
		jxf.pxform.pixbits[0]= cst.bitdepth;
		jxf.zmemcfg= 0;
		if(cst.bitdepth==12||cst.bitdepth==10)
		{
			jxf.zmemcfg= 2049;
		}
	}

	private void camcardToWidgets(HamamatsuC4742State cst, Jxcformat jxf, Jpxcamcard jpc)
	{
    				
	}
	

	private void widgetsToCamcard(HamamatsuC4742State cst, Jxcformat jxf, Jpxcamcard jpc, Object source)
	{		
	}
	

	/**
	 * Input-widget events refresh adjstate.trigmode before the superclass handles the event.
	 */
	public void muiAction(Object source, Object event, Object parm)
	{
 		if(source instanceof MuiInput)
 		{
 			getMuiInput(source);
 		}

 		super.muiAction1(source, event);
	}
	
}
