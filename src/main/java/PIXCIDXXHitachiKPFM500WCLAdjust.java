/*
 * Builds and runs a capture-adjustment window for one camera-link camera model. It keeps camera,
 * trigger and resolution settings in step among four places: the on-screen widgets, a camera-state
 * object, a working adjustment state, and the frame grabber's video format. The three ...To...
 * conversion methods map between these, and each ends by calling framemode and then the superclass
 * version. Per-unit state lives in the shared keeper arrays: the constructor clones it into
 * working copies, and dispose writes the copies back. Serial camera control and its upload byte
 * stream go through pan_camctrl, whose bytes are packed into the camera-control section of the
 * format.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.GridBagConstraints;

class PIXCIDXXHitachiKPFM500WCLAdjust
extends XCAPCaptureAdjustPanel
implements MuiInputee
{
	/**
	 * Shared per-unit storage indexed by getUnitID(); it survives this window, so settings
	 * reappear when a new panel is opened for the same unit.
	 */
	final PIXCIDXXHitachiKPFM500WCLParms
	keeper = PIXCIDXXHitachiKPFM500WCLParms.keeper;
	/**
	 * Camera control panel, also assigned to the inherited camctrl; it owns the serial link and
	 * the camera-side state that lst_trigMode mirrors.
	 */
	HitachiKPFM500WCLControl
	pan_camctrl;
	String camtitle;
	int model, submodel;
	/**
	 * card is the outer tab set and card0 the inner capture tabs; setMuiDisable switches both to
	 * bring the trigger tab forward.
	 */
	MuiCard card, card0;
	MuiBoxN box_trig;
	Kxcdevinfo info;	
	
	MuiListInput lst_trigMode, lst_triginput, lst_bitpack;
	MuiNumInput ni_exposure, ni_framerate, ni_trigerate;
	MuiDoxInput dox_trigmode;
	MuiFlip flp_framerate;
	MuiStdBtn btn_std;
	MuiDialog dlg_tip;
	Frase mesgTip;
	/**
	 * Working copy of the trigger, exposure, rate and bit-packing settings, also published as
	 * captadjparms; dispose stores a clone of it in keeper.
	 */
	PIXCIDXXHitachiKPFM500WCLState adjstate = null;

	/**
	 * Options bit 1 discards the saved camera and adjustment states, bit 4 discards the saved
	 * serial parameters, and bit 0x40 is passed to the control panel as NOSHOWANDTELL and defers
	 * hook setup to setHooks. A null uobj gives the control panel null serial objects, so the
	 * window can be built with no live unit.
	 */
	public PIXCIDXXHitachiKPFM500WCLAdjust(
		MuiFrame owner,
		Kpxlib pxlib,
		VideoImageObj uobj,
		ImageVorkerVideo imagevorker,
		int options,
		int model, int submodel,
		String camtitle)
	{
		super(owner,pxlib,uobj,imagevorker,true,options);
		this.submodel = submodel;
		this.model = model;
		this.camtitle = camtitle;
		// A fresh camera state is made on request or when none was saved; otherwise the saved one
		// is cloned below.
		if ((options&1)!=0 || keeper.camstate[getUnitID()]==null)
			keeper.camstate[getUnitID()] = new HitachiKPFM500WCLState();
		if ((options&1)==0 && keeper.adjstate[getUnitID()]!=null)
			captadjparms = adjstate =
			  (PIXCIDXXHitachiKPFM500WCLState)keeper.adjstate[getUnitID()].clone();
		else
			captadjparms = adjstate = new PIXCIDXXHitachiKPFM500WCLState();
		// When parameters are reused, the serial link is marked open again only if a unit exists
		// and the saved camera state was not offline.
		if ((options&4)!=0 || keeper.camlinkparm[getUnitID()]==null)
			keeper.camlinkparm[getUnitID()] =
			  new KxclibCamLinkSerialControlParms(uobj!=null);
		else if (uobj!=null && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
			keeper.camlinkparm[getUnitID()].open = 1;
		// The working state is a clone, so edits stay out of keeper until dispose runs;
		// modelToCamera then lowers config to a mode the grabber model supports.
		camstate = (HitachiKPFM500WCLState)keeper.camstate[getUnitID()].clone();
		modelToCamera(camstate);

		camctrl = pan_camctrl = new HitachiKPFM500WCLControl(
				this,
				(HitachiKPFM500WCLState)camstate,
				(uobj==null)?nullPxlibCameraLinkSerialControlParms():
							 keeper.camlinkparm[getUnitID()],
				camtitle,
				cameraName(submodel),
				(uobj==null)?nullPxlibCameraLinkSerialControl():
							 new KxclibCamLinkSerialControl(pxlib,getUnitID()),
				(options&0x40)!=0?CameraControlPanel.NOSHOWANDTELL:0);
		MoiFrases o = new MoiFrases(this.getClass());
		info = ((Kxclib)pxlib).getKxcdevinfo(getUnitID());
		mesgTip = o.ftext(
			"The Controlled Exposure and Controlled Frame Rate are "
		 	+"not bounded by the camera manufacturer's suggested "
		 	+"limits. Image quality may be affected if the Controlled "
		 	+"Exposure or Controlled Frame Rate is too large, "
		 	+"or the camera may not output images. Setting the "
		 	+"camera's Shutter period to an excessive value may "
		 	+"have a similar effect. Adjust these values for acceptable "
		 	+"operation and image quality.");
		// The list edits camstate.trigMode directly. Its values 110, 49 and 102 are the codes that
		// setMuiDisable, cameraToFormatAndWidgets and framemode test for Normal, One Trigger and
		// Fix Shutter.
		lst_trigMode = new MuiListInput(this,new RefIntVar(((HitachiKPFM500WCLState)camstate).trigMode),
			o, "Camera Trigger Mode", MuiStyle.intWidth, true,
			32);
		lst_trigMode.addItem(o, "Normal", 110);
		lst_trigMode.addItem(o, "One Trigger", 49);
		lst_trigMode.addItem(o, "Fix Shutter", 102);
		lst_trigMode.fixVar();
		lst_trigMode.setTip(o, "Camera's operating mode; a duplicate "
		 	+"of the Shutter Mode control for "
		 	+"convenience. See the Hitachi camera's manual for "
		 	+"more information.");
		lst_bitpack = new MuiListInput(this,
			new RefIntVar(adjstate.bitpack),
			o, "Bit Packing", MuiStyle.intWidth, true,
			32);
		lst_bitpack.addItem(o, "Off", 0);
		// The "On" choice is offered only on fpgaCL2E1Series boards whose FPGA level is at least
		// 2, or when device info is unavailable; otherwise Off is the only item.
		if (fpgaCL2E1Series(model) && (info==null||info.fpgalevel>=2)) {
			lst_bitpack.addItem(o, "On", 1);
		}
		lst_bitpack.fixVar();

		lst_bitpack.setTip(o, "With a bit depth of 10 or 12: "
		 	+"Select unpacked, Off, for faster display "
		 	+"rates and processing; select On for a "
		 	+"smaller frame buffer, more frame buffers "
		 	+"in a given amount of memory, and smaller "
		 	+"and more efficient video to disk files.");
		// Items use the char codes 's' (115) and 'c' (99), which are the trigmode values tested
		// elsewhere for Single Shot and Continuous.
		dox_trigmode = new MuiDoxInput(this,new RefIntVar(adjstate.trigmode),-1,true,
			131072);
		dox_trigmode.addItem(o, "Single Shot", 's', true);
		dox_trigmode.addItem(o, "Continuous", 'c', true);
		dox_trigmode.fixVar();
		dox_trigmode.setTip(o, "In camera modes where initiation of each "
		 	+"exposure is controlled externally (to the camera), "
		 	+"whether the frame grabber is to continuously "
		 	+"generate periodic exposure pulses.");
		// Values 110, 43, 45 and 98 are the trigger-input codes None, Rising Edge, Falling Edge
		// and Snap Button that widgetsToCameraAndFormat encodes into PRINC.
		lst_triginput = new MuiListInput(this,new RefIntVar(adjstate.triginput),
			o, "Trigger Input", MuiStyle.intWidth, true,
			32);
		lst_triginput.addItem(o,"None",110);
		lst_triginput.addItem(o,"Rising Edge",43);
		lst_triginput.addItem(o,"Falling Edge",45);
		lst_triginput.addItem(o,"Snap Button","Button",98);
		lst_triginput.fixVar();
		lst_triginput.setTip(o, "In camera modes where initiation of each "
		 	+"exposure is controlled externally (to the camera), "
		 	+"how each single exposure is to be triggered: By "
		 	+"clicking Snap"
		 	+" (no external trigger), the "
		 	+"rising edge of an external trigger, or the falling "
			+"edge of an external trigger.");
		// Exposure is held in milliseconds; ratecalc divides it by 1000 to get seconds.
		ni_exposure = new MuiNumInput(this,o,
			  "Controlled Exposure", null,
			  new RefDblVar(adjstate.exposure),
			  new MoiConstraintDblTime(0.001,1.0e100),
			  new MoiStrDblTime(
				  102,
				  3,
				  MuiStyle.intWidth,
				  15,
				  2,
				  2),
			  new MoiIncDecDbl(0.1),MuiStyle.intWidth,
			  -1069481952);
		ni_exposure.setTip(o, "In camera modes where the duration of each "
		 	+"exposure is controlled externally (to the camera) and by "
		 	+"the frame grabber, the duration of the exposure pulses.");
		ni_framerate = new MuiNumInput(this,o,
			  "Controlled Frame Rate", null,
			  new RefDblVar(adjstate.framerate),
			  new MoiConstraintDblFreq(0.001,5.0e6),
			  new MoiStrDblFreq(
				  102,
				  3,
				  MuiStyle.intWidth,
				  786438,
				  262144,
				  262144),
			  new MoiIncDecDbl(1.0,1.0,5,4),MuiStyle.intWidth,
			  -1069481952);
		ni_framerate.setTip(o, "In camera modes where the initiation of "
		 	+"each exposure is controlled externally (to the camera) and "
		 	+"where the frame grabber is "
		 	+"generating periodic exposure pulses, the period, or "
		 	+"rate, of the exposure pulses.");
		// This widget is bound to the same adjstate.framerate as ni_framerate; flp_framerate shows
		// only one of the two at a time.
		ni_trigerate = new MuiNumInput(this,o,
			  "Min. Retrigger Period", null,
			  new RefDblVar(adjstate.framerate),
			  new MoiConstraintDblFreq(0.001,5.0e6),
			  new MoiStrDblFreq(
				  102,
				  3,
				  MuiStyle.intWidth,
				  786528,
				  32,
				  262144) ,
			  new MoiIncDecDbl(1.0,1.0,5,4),MuiStyle.intWidth,
			  -1069481952);
		ni_trigerate.setTip(o, "The minimum period after application of "
		  +"one trigger during which any additional triggers to "
		  +"the frame grabber are ignored.");
		btn_std = new MuiStdBtn(this,134217728,
			64);
		// Only submodels 552 and 554 get the color/white-balance panel, the Bayer widgets and,
		// later, flip handling.
		if (submodel==552 || submodel==554) {
			pan_whitebalance2 = new WhiteBalance2Panel(
				pan_camctrl,
				pxlib,
				uobj,
				imagevorker,
				keeper.wbparm[getUnitID()],
				513);
			addBayerSharpenWidget(o);
			addBayerAlgWidget(o);
		}
		// Flip keys 102 and 116 are the values setMuiDisable passes to setFlip to choose the rate
		// or the retrigger widget.
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip(102,ni_framerate);
		flp_framerate.addFlip(116,ni_trigerate);

		// Seeds adjstate from the freshly built widgets and sets their enabled states before they
		// are laid out.
		getMuiInput(null);
		setMuiDisable(camstate);

		box_trig = new MuiBoxN(o, "Trigger",
			new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(box_trig, 1, -1,1,2, GridBagConstraints.EAST, lst_trigMode);
		AwtX.gridBagAdd(box_trig, 1, -1,1,2, GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd(box_trig, 1, -1,1,2, GridBagConstraints.EAST, flp_framerate);
		AwtX.gridBagAdd(box_trig, 1, -1,1,2, GridBagConstraints.EAST, lst_triginput);
		AwtX.gridBagAdd(box_trig, 1, -1,1,2, GridBagConstraints.EAST, dox_trigmode,
			MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(box_trig, 0, 5,1,1, GridBagConstraints.EAST, btn_std);
		MuiBoxN   box_res = new MuiBoxN(o,"Resolution",
			new GridBagLayout(), 3407872);
		// Bit packing is laid out only for fpgaCL2E1Series models; the list itself is created for
		// every model.
		if (fpgaCL2E1Series(model)) {
			AwtX.gridBagAdd(box_res,
				0,-1,1,1,GridBagConstraints.EAST, lst_bitpack);
		}
		AwtX.gridBagAdd(box_res,
			0,-1,1,1,GridBagConstraints.EAST,        GridBagConstraints.HORIZONTAL, btn_aoiall,
			MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_res,
			0,-1,1,1,GridBagConstraints.EAST,        GridBagConstraints.HORIZONTAL, btn_aoisub);

		addPreliminaryWarning(new MuiBoxN(o, "Note", 
			new GridBagLayout(), 3407872));
		card0 = new MuiCard(393216);
		card0.addCard(o,"Buf", "Capt Buf",      box_bufs);
		card0.addCard(o,"Res", "Capt Res",      box_res);
		card0.addCard(o,"Trig", "Capt Trig",    box_trig);

		card = new MuiCard(1310720);
		card.addCard(o,"Capt",   new MuiBox1(o,
			"Capture",new MuiBorderPanel(
				null,null,card0,null,
				box_live)));
		card.addCard(o,"Preset", pan_saved);
		if (pan_whitebalance2 != null)
		card.addCard(o,"Clr","Color",new MuiBox1(o,
			"Color & White Balance",pan_whitebalance2));

		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.CENTER,new MuiBox1(camtitle,pan_camctrl));
		swingAdd(BorderLayout.WEST,new MuiBox1((uobj==null?
			pxlib.getBoardName():
			pxlib.modelName(pxlib.getConfModel(uobj.getUnitID()),true)),
			card));
		pack();
		setDefaultLocation();
		setVisible(true);
		// With option 0x40 set, hooks are not installed here; the setHooks override installs them
		// later.
		if ((options&0x40)==0)
			super.setHooks();		
	}

	/**
	 * When option 0x40 is set, the camera control panel runs showAndTell before the superclass
	 * installs the hooks.
	 */
	protected void setHooks() {
		if ((_options&0x40)!=0
		 && pan_camctrl instanceof HitachiKPFM500WCLControl)
			pan_camctrl.showAndTell();
		super.setHooks();
	}

	/**
	 * Saves the working states back into keeper for this unit before disposing of the control
	 * panel.
	 */
	public void dispose() {
		if (pan_camctrl != null) {
			// If the control panel returns a state of another class, the cast fails and keeper
			// keeps its previous camera state.
			try {  keeper.camstate[getUnitID()] =
				(HitachiKPFM500WCLState)
					pan_camctrl.getCameraState();
			} catch (ClassCastException e) {}

			// Serial parameters are stored only when they are the same class as those already in
			// keeper, so parameters of another type never replace them.
			if (pan_camctrl.getRS232Parms().getClass().getName()
			.equals(keeper.camlinkparm[getUnitID()].getClass().getName())) {
				keeper.camlinkparm[getUnitID()]
					= (KxclibCamLinkSerialControlParms)
						pan_camctrl.getRS232Parms();
			}
			keeper.adjstate[getUnitID()] =
				(PIXCIDXXHitachiKPFM500WCLState)adjstate.clone();
		}
		if (pan_whitebalance2 != null)
			keeper.wbparm[getUnitID()] =
				pan_whitebalance2.getParmsCopy();
		if (pan_camctrl != null)
			pan_camctrl.dispose();
		super.dispose();
	}

	public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

	/**
	 * The exposure and trigger-mode widgets, inside the trigger box, are the components recorded
	 * for exsync parameters.
	 */
	protected void snapExsyncParameters(RefString ret, Object[] args) {
		Component[] ca = {ni_exposure,lst_trigMode};
		snapParameters(ret, args, box_trig, ca);
	}
	/**
	 * Copies widget values into adjstate; src names the widget that changed, and null means read
	 * everything. Both rate widgets write adjstate.framerate: a change copies only that widget's
	 * value, and on a full read the retrigger widget is read last, so its value is kept.
	 */
	void getMuiInput(Object src){
		adjstate.bitpack = lst_bitpack.getTheVar().get();
		adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.trigmode = dox_trigmode.getTheVar().get();
		if (src==null||src==ni_framerate)
			adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
		if (src==null||src==ni_trigerate)
			adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
		super.getMuiInput(src);
	}
	/**
	 * Pushes state back into the widgets, the reverse of getMuiInput; both rate widgets get the
	 * same framerate value.
	 */
	void setMuiInput(){
		lst_trigMode.updateVar(((HitachiKPFM500WCLState)camstate).trigMode);
		lst_bitpack.updateVar(adjstate.bitpack);
		ni_exposure.updateVar(adjstate.exposure);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triginput.updateVar(adjstate.triginput);
		dox_trigmode.updateVar(adjstate.trigmode);
		super.setMuiInput();
	}
	void setMuiConstraints(CameraState camstate, Kpxvidstate state) {
		HitachiKPFM500WCLState cstate = (HitachiKPFM500WCLState)camstate;
		super.setMuiConstraints(camstate,state);
	}
	/**
	 * Enables each widget from the current modes: exposure only in One Trigger; frame rate only
	 * for Continuous with no trigger input outside Normal mode; trigger input and
	 * single/continuous outside Normal mode; retrigger period only for edge inputs. Trigger mode
	 * can be changed only while the channel is open or offline, and bit packing only when data
	 * bits are not 8.
	 */
	void setMuiDisable(CameraState camstate, Kpxvidstate state) {
		HitachiKPFM500WCLState cstate = (HitachiKPFM500WCLState)camstate;
		boolean isOffLine = pan_camctrl.isChannelOpenOrOffline();
		lst_trigMode.setActive(isOffLine,0);
		lst_bitpack.setActive(cstate.databits!=8,0);
		// Earlier enabled states are saved so a control that has just become active can be
		// detected below.
		boolean oldexposur = ni_exposure.getActive(),
				oldframrat = ni_framerate.getActive(),
				oldtriginp = lst_triginput.getActive(),
				oldtrigmod = dox_trigmode.getActive(),
				oldetrigpr = ni_trigerate.getActive();
		ni_exposure.setActive(cstate.trigMode==49,0);
		ni_framerate.setActive(cstate.trigMode!=110&&
			adjstate.trigmode==99&&
			adjstate.triginput==110, 0);
		lst_triginput.setActive(cstate.trigMode!=110,0);
		dox_trigmode.setActive(cstate.trigMode!=110,0);
		ni_trigerate.setActive(adjstate.triginput==43||
			adjstate.triginput==45, 0);
		// Edge inputs show the retrigger-period widget, and every other input shows the frame-rate
		// widget.
		flp_framerate.setFlip((adjstate.triginput==43
			||adjstate.triginput==45)?
			116:102);
		// A trigger control that goes from inactive to active brings the Capt/Trig tabs forward.
		// An IllegalArgumentException from setCard is ignored, so a missing tab leaves the view
		// unchanged.
		if ((!oldexposur && ni_exposure.getActive())
		 || (!oldframrat&&ni_framerate.getActive())
		 || (!oldtriginp && lst_triginput.getActive())
		 || (!oldtrigmod && dox_trigmode.getActive())
		 || (!oldetrigpr && ni_trigerate.getActive())) {
			/* Popup the trigger related tab when appropriate */
			try {
				if (card != null && card0 != null) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			} catch (IllegalArgumentException e) {}
		}
		super.setMuiDisable(camstate, state);
	}
	/**
	 * Reads the grabber format back into camera state and adjstate; the trigger decoding is the
	 * reverse of widgetsToCameraAndFormat.
	 */
	void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate state) {
		HitachiKPFM500WCLState cstate = (HitachiKPFM500WCLState)camstate;
		cstate.databits
		= state.vidformat.dat.pixbits[0][0][0];
		// Flag 0x1000 in pixmems is the packed marker that bitdepthToFormat sets for 10- and
		// 12-bit modes, so packing is only read back for depths above 8.
		if (state.vidformat.dat.pixbits[0][0][0] > 8) {
			adjstate.bitpack = ((state.vidformat.dat.pixmems[0]&0x1000)!=0)?1:0;
		}
		// Binning is taken only when the pixel aspect denominators are 1, and it packs the
		// horizontal factor in the high byte and the vertical in the low byte. For example, 2x2
		// gives 0x0202, and 500 lines at ybin 2 give aoiHeight 1000.
		if (state.vidformat.pixelwidth[1] == 1
		 && state.vidformat.pixelheight[1] == 1)
			cstate.binning = (state.vidformat.pixelwidth[0] << 8)
			 | (state.vidformat.pixelheight[0] & 0xFF);
		cstate.aoiHeight  = state.vidformat.yviddim[1]
						* (cstate.binning&0xff);
		if (submodel==552 || submodel==554)
			cstate.flip = ((state.vidimage.bp.arg[1]&2)!=0?
						   2:0)
						  |((state.vidimage.bp.arg[1]&1)!=0?
							1:0);
		// Reverses ratecalc. With clk 40 the tunit is 25.6 us, and exsync 391 with prin 911 at
		// prescaler 0 gives 10.0096 ms exposure plus 23.3216 ms interval, so exposure is 10.0096
		// ms and framerate is about 30.0 Hz.
		double      tunit = 1024.0/(cstate.clk*(1.0e6));
		int exsync = (int)state.xcdxxformat.exsync&0xFFFF;
		int    prin = (int)state.xcdxxformat.prin&0xFFFF;
		double  exposuresec = exsync*tunit*Math.pow(2.0,(state.xcdxxformat.PRINC&0x380)>>7);
		double  intervalsec = prin*tunit*Math.pow(2.0,(state.xcdxxformat.PRINC&0x380)>>7);
		adjstate.exposure  = exposuresec*1000.0;
		adjstate.framerate = 1.0/(exposuresec+intervalsec);
		// With the 0x40 EXSYNC flag set, only PRINC bit 0x10 is decoded, as rising or falling
		// edge, always with Single Shot.
		if ((state.xcdxxformat.EXSYNC&0x40)==0x40)
		{
			switch (state.xcdxxformat.PRINC&(0x10))
			{
			case (0x00):	adjstate.triginput = 43;	break;
			case (0x10):	adjstate.triginput = 45;	break;
			default: break;
			}
			adjstate.trigmode		= 115;
		}else {
			// Decodes PRINC bits 0, 1 and 4 as written by widgetsToCameraAndFormat. Bit 0 marks an
			// edge input, and bit 4 picks the falling edge; bit 1 alone, with or without bit 4,
			// means Continuous with no input; and both bits 0 and 1 clear means Snap. Any other
			// pattern leaves adjstate unchanged.
			switch (state.xcdxxformat.PRINC&(0x13))
			{
			case (0x00):	adjstate.triginput		= 98;
							adjstate.trigmode		= 115;
				break;
			case (0x01):
			case (0x03):	adjstate.triginput		= 43;
							adjstate.trigmode		= 115;
				break;
			case (0x10):	adjstate.triginput		= 98;
							adjstate.trigmode		= 115;
				break;
			case (0x11):
			case (0x13):	adjstate.triginput		= 45;
							adjstate.trigmode		= 115;
				break;
			case (0x02):
			case (0x12):	adjstate.triginput		= 110;
							adjstate.trigmode		= 99;
				break;
			default: break;
			}
		}
		// Bit 2 of PRINC selects trigger polarity 110; if it is clear, the polarity is 112.
		cstate.trigPolarity  = 112;
		if ((state.xcdxxformat.PRINC&4)!=0)	cstate.trigPolarity = 110;
		framemode(state);
		super.formatToCameraAndWidgets(camstate, state);
	}

	/**
	 * Writes bit depth, pixels per clock and line width into the format from config and databits.
	 * Configs 98, 109, 102 and 100 use 2, 4, 8 and 10 pixels per clock; any other config leaves
	 * pixels per clock and width as they were.
	 */
	private void bitdepthToFormat(
		HitachiKPFM500WCLState cstate, Kpxvidstate state
	) {
		state.vidformat.dat.pixbits[0][0][0]
		  = cstate.databits;
		state.vidformat.dat.pixbits[0][0][1]
		  = cstate.databits;
		switch (cstate.config) {
			case 98:
			state.vidformat.is.pixelsperclock = 2;
			state.vidformat.xviddim[1] =
			state.vidformat.xdatdim[1] = cstate.MAXWIDTH;
			break;
		case 102:
			state.vidformat.is.pixelsperclock	= 8;
			state.vidformat.xviddim[1]			=
			state.vidformat.xdatdim[1]			= cstate.MAXWIDTH;
			break;
		case 109:
			state.vidformat.is.pixelsperclock	= 4;
			state.vidformat.xviddim[1]			=
			state.vidformat.xdatdim[1]			= cstate.MAXWIDTH;
			break;
		case 100:
			state.vidformat.is.pixelsperclock	= 10;
			state.vidformat.xviddim[1]			=
			state.vidformat.xdatdim[1]			= IntX.multup(cstate.MAXWIDTH,10);
			break;
		}
		// The x granularity entries default to pixels per clock; 8-bit data and packed 10-bit data
		// override them with 4 below.
		state.vidformat.xviddim[0] = state.vidformat.xviddim[3]
		 =    state.vidformat.is.pixelsperclock;
		state.vidformat.xdatdim[0] = state.vidformat.xdatdim[3]
		 =    state.vidformat.is.pixelsperclock;
		// pixmems is 1 byte for 8 bits and 2 for 10 or 12 bits, or carries the 0x1000 packed flag
		// when packing is on for a CL2E1-series board. Other depths leave pixmems unchanged.
		switch (cstate.databits) {
			case	8:	state.vidformat.dat.pixmems[0] = 1;
			state.vidformat.xviddim[0] = state.vidformat.xviddim[3]
			 = 4;
			state.vidformat.xdatdim[0] = state.vidformat.xdatdim[3]
			 = 4;
			break;
			case 10:	state.vidformat.dat.pixmems[0] = 2;
			if (fpgaCL2E1Series(model) && adjstate.bitpack==1) {
				state.vidformat.dat.pixmems[0] = 0x1005;
				state.vidformat.xviddim[0] = state.vidformat.xviddim[3]
				 = 4;
				state.vidformat.xdatdim[0] = state.vidformat.xdatdim[3]
				 = 4;
			}
			break;
			case 12:	state.vidformat.dat.pixmems[0] = 2;
			if (fpgaCL2E1Series(model) && adjstate.bitpack==1) {
				state.vidformat.dat.pixmems[0] = 0x1003;
			}
			break;
		}
	}
	/**
	 * Lowers config one step at a time when the grabber mode lacks the needed bit, in the order
	 * 100 to 102 to 109 to 98. Because the checks run in this order, one call can cascade. For
	 * example, fgCLMode 0x02 takes 100 to 102 to 109 and stops there, while 0x00 ends at 98.
	 */
	protected void modelToCamera(CameraState camstate) {
		HitachiKPFM500WCLState cstate = (HitachiKPFM500WCLState)camstate;
		if ((fgCLMode(model)&0x08)==0 && cstate.config==100)
			cstate.config = 102;
		if ((fgCLMode(model)&0x04)==0 && cstate.config==102)
			cstate.config = 109;
		if ((fgCLMode(model)&0x02)==0 && cstate.config==109)
			cstate.config = 98;
	}
	/**
	 * Pushes camera state into the format. It first normalises config, then sets depth, width,
	 * vertical size, binning, flip and polarity, and finally the timing.
	 */
	void cameraToFormatAndWidgets(
		CameraState camstate,
		Kpxvidstate state
	) {
		HitachiKPFM500WCLState cstate = (HitachiKPFM500WCLState)camstate;
		modelToCamera(cstate);
		bitdepthToFormat(cstate, state);
		// Height in lines is the AOI height divided by the vertical binning held in the low byte
		// of binning.
		state.vidformat.yviddim[1] = cstate.aoiHeight /
									(cstate.binning & 0xFF);
		state.vidformat.pixelwidth[0]
		 = cstate.binning >> 8;
		state.vidformat.pixelwidth[1] = 1;
		state.vidformat.pixelheight[0]
		 = cstate.binning & 0xFF;
		state.vidformat.pixelheight[1] = 1;
		if (submodel==552 || submodel==554) {
			state.vidimage.bp.arg[1]
			 = (cstate.flip&2)!=0?2:0;
			state.vidimage.bp.arg[1]
			 |= (cstate.flip&1)!=0?1:0;
		}
		// Polarity bit 2 is cleared and then set again only for polarity 110, so the value does
		// not depend on what was there before.
		state.xcdxxformat.PRINC &= ~4; 
		if (	cstate.trigPolarity == 110		)
				state.xcdxxformat.PRINC |= (1<<2);

		if (cstate.trigMode!=110) {
			ratecalc(camstate,state);
		} else {
			adjstate.trigmode = 115;
			adjstate.triginput = 110;
			state.xcdxxformat.PRINC &= ~1;
			state.xcdxxformat.PRINC &= ~2;
			state.xcdxxformat.exsync= 1;
			state.xcdxxformat.prin	= 1;
		}
		state.xcdxxformat.PRINC &= ~0x40;
		framemode(state);
		super.cameraToFormatAndWidgets(camstate,state);
	}
	/**
	 * Rebuilds the trigger and timing bits of the format from adjstate after a widget change; src
	 * names the widget that changed.
	 */
	void widgetsToCameraAndFormat(
		CameraState camstate,
		Kpxvidstate state,
		Object src
	) {
		HitachiKPFM500WCLState cstate = (HitachiKPFM500WCLState)camstate;
		modelToCamera(cstate);
		bitdepthToFormat(cstate,state);
		// PRINC and EXSYNC are rebuilt from zero each time.
		state.xcdxxformat.PRINC = 0;
		state.xcdxxformat.EXSYNC = 0;
		if  (cstate.trigPolarity == 110 )
				state.xcdxxformat.PRINC |= (1<<2);
		
		// Bit 3 of PRINC is always set here; formatToCameraAndWidgets does not read it.
		state.xcdxxformat.PRINC |= (1<<3);

		// Keeps the two trigger controls consistent: choosing any input but None forces Single
		// Shot, and choosing Continuous forces input None. This keeps the PRINC patterns within
		// those that formatToCameraAndWidgets decodes.
		if (src==lst_triginput && pxlib!=null&&adjstate.triginput!=110)
			adjstate.trigmode = 115;
		if (src==dox_trigmode  && pxlib!=null&&adjstate.trigmode==99)
			adjstate.triginput = 110;
		//initial trigger mode
		if (adjstate.trigmode == 99)
			state.xcdxxformat.PRINC |= (1<<1);
		//setting trigger input
		switch(adjstate.triginput) {
			// Snap clears bits 0 and 1, None clears only bit 0 so bit 1 can still carry
			// Continuous, and the two edges set bits 0 and 1 with bit 4 choosing falling.
			case 98:
				state.xcdxxformat.PRINC &= ~1;
				state.xcdxxformat.PRINC &= ~2;
				break;
			case 110:
				state.xcdxxformat.PRINC &= ~1;	
				break;
			case 43:
				state.xcdxxformat.PRINC |= 2;
				state.xcdxxformat.PRINC |= 1;
				state.xcdxxformat.PRINC &= ~0x10; 
				break;
			case 45:
				state.xcdxxformat.PRINC |= 2;
				state.xcdxxformat.PRINC |= 1;
				state.xcdxxformat.PRINC |= 0x10; 
				break;
		}
		ratecalc(camstate,state);
		framemode(state);
		super.widgetsToCameraAndFormat(camstate, state, src);
	}
	/**
	 * Converts exposure (ms) and frame rate (Hz) into 16-bit counts of tunit = 1024/(clk MHz)
	 * seconds. A shared prescaler of 2^control, stored in PRINC bits 7-9, keeps both counts in
	 * range. For example, clk 40 gives tunit 25.6 us; 10 ms at 30 Hz gives exsync 391 and prin 911
	 * with control 0. This method clears PRINC bits 7-9 before ORing control in.
	 */
	private void ratecalc(
		CameraState camstate,
		Kpxvidstate state) {
		HitachiKPFM500WCLState cstate = (HitachiKPFM500WCLState)camstate;
		state.xcdxxformat.prin = 0;
		state.xcdxxformat.exsync = 0;
		// The prescaler can reach at most 7 (maxcntrls - 1), which is the 3-bit field at PRINC
		// bits 7-9.
		int maxcntrls 		= 8;		
		int control   		= 0;				
		double tunit		= 	1024.0/(cstate.clk*(1.0e6));
		double exptime_sec	= 	adjstate.exposure/1000.0;
		// The interval is the frame period minus the exposure. A rate faster than 1/exposure makes
		// it negative, and the floor of 1 below then applies.
		double inttime_sec	= 	1.0 / adjstate.framerate - exptime_sec;
		double exp_tu       =   exptime_sec/tunit;
		double int_tu       =   inttime_sec/tunit;
		while (control < maxcntrls-1 )
		{
			// The non-short-circuit & evaluates both fit tests; the loop halves both counts
			// together until both fit in 16 bits or the prescaler runs out.
			if (!(((int)exp_tu <= 65535) & ((int)int_tu <= 65535)))
			{
				exp_tu    = exp_tu/2.0;
				int_tu    = int_tu/2.0;
				control	++;
			}
			else break;
		}
		// After seven halvings the loop stops with control at 7, and both counts are clamped to
		// 65535.
		if (control >= maxcntrls-1)	{
			control    = maxcntrls-1;
			exp_tu    = Math.min(exp_tu,65535.0);
			int_tu    = Math.min(int_tu,65535.0);
		}
		// With an edge or Snap input, the interval count is forced to 1.
		if (adjstate.triginput != 110) {
			int_tu		=  1;
		}
		// Both counts are raised to at least 1 before rounding into the 16-bit fields.
		exp_tu    =   Math.max(1.0,exp_tu);
		int_tu    =   Math.max(1.0,int_tu);
		state.xcdxxformat.PRINC			    &= ~0x380;
		state.xcdxxformat.PRINC			    |= (control<<7);//bit 7~9
		state.xcdxxformat.exsync			= (short)IntX.round(exp_tu);
		state.xcdxxformat.prin			    = (short)IntX.round(int_tu);
    }


	
	/**
	 * Sets the format's field periodicity from the trigger mode and PRINC. Normal mode gives 1.
	 * Otherwise an edge input (bit 0) gives 8 when Continuous and 2 when Single Shot, Continuous
	 * with no input (bits 1:0 = 10) gives 1, and Snap (both clear) gives 4. It reads the camstate
	 * field, not a parameter.
	 */
	private void framemode(Kpxvidstate state) {
		HitachiKPFM500WCLState
		
		cstate = (HitachiKPFM500WCLState)camstate;
		if (cstate.trigMode == 110)
		{
			state.vidformat.is.fieldperiodicity = 1;
		} else {
			if		((state.xcdxxformat.PRINC&1)==1	&& adjstate.trigmode==99
				&& cstate.trigMode != 110)
				state.vidformat.is.fieldperiodicity = 8;
			else if ((state.xcdxxformat.PRINC&1)==1	&& adjstate.trigmode==115
				&& cstate.trigMode != 110)
				state.vidformat.is.fieldperiodicity = 2;
			else if ((state.xcdxxformat.PRINC&3)==2	&& cstate.trigMode != 110)
				state.vidformat.is.fieldperiodicity = 1;
			else if ((state.xcdxxformat.PRINC&3)==0	&& cstate.trigMode != 110)
				state.vidformat.is.fieldperiodicity = 4;
		}
	}
 
	/**
	 * Handles widget and control-panel events. Access to dlg_tip is synchronized on this, because
	 * closing the dialog and pressing the button both change it.
	 */
	public void muiAction(Object src, Object arg, Object tag)
	{
		synchronized (this) {
		if (src instanceof MuiDialog && src == dlg_tip) {
			dlg_tip = null;
			return;
		}
		}
		// The standard button with code 134217728 shows the limits tip, re-showing an existing
		// dialog or building a new one wrapped to half the screen width.
		if (src.equals(btn_std) && arg instanceof Integer) {
			if (((Integer)arg).intValue() == 134217728) {
				synchronized (this) {
					if (dlg_tip != null)
						dlg_tip.setVisible(true);
					else {
						Frase[] frase = Frase.roff(MuiStyle.largeLabelFont(), MuiAWT.getScreenWorkWidth()/2, mesgTip);
						dlg_tip = MuiMesgDialog.makeMuiMesgDialog(MuiWindowX.parentMuiWindowOf(this),this,false,new Frase(MuiWindowX.parentMuiWindowOf(this).getTitle()),MuiWindowX.parentMuiWindowOf(this).getScriptTitle(),frase,MuiStyle.largeLabelFont());
					}
				}
				return;
			}
		}
		// The trigger-mode list here mirrors the control panel's own list. The value is copied
		// there and the panel's handler runs as if its own list had changed.
		if (src == lst_trigMode) {
			pan_camctrl.lst_trigMode.updateVar(lst_trigMode.getTheVar().get());
			pan_camctrl.muiAction(pan_camctrl.lst_trigMode, null, null);
		} else if (src instanceof HitachiKPFM500WCLControl
		&& tag instanceof String) {
			ImageVorkerVideoControl conl = imagevorker.getVideoControl();
			if (conl != null) {
				if (((String)tag).equals("Video Off")) {
					if (arg instanceof RefObjectVar)
						((RefObjectVar)arg).set(conl.saveVideoState());
					conl.goAbortLive(false);
				}
				if (((String)tag).equals("Video Restore")
				&& arg instanceof RefObjectVar)
					conl.restoreVideoState(((RefObjectVar)arg).get());
				if (((String)tag).equals("Video Count")) {
					int vidt = pxlib.getVidStatusTimeVcnt(imageobj.getUnitBit(),8192);
					if (arg instanceof RefIntVar) ((RefIntVar)arg).set(vidt);
				}
			}
		} else {
			if (src instanceof MuiInput)
				getMuiInput(src);
			super.muiAction1(src, arg);			
		}
	}

	/**
	 * Builds the camera-control byte stream as the four fixed sections followed by the control
	 * panel's upload data. Anything after the four sections is dropped. For example, sections of
	 * 4+2+2+10 bytes plus 30 data bytes give a 48-byte array with cntlcntadj 30.
	 */
	protected void exportCameraToFormat(CameraState camstate, Kpxvidstate state) {
		if (pan_camctrl == null) return;
		try {
			int leng = state.camcntl.cntlcntreset
					 + state.camcntl.cntlcntxmteot
					 + state.camcntl.cntlcntrcveot
					 + state.camcntl.cntlcntinit;
			byte[] data = pan_camctrl.getUploadDataStream(
							HitachiKPFM500WCLControl.STREAMFORMAT_LENGTHDATA);
			byte[] newc = new byte[leng+data.length];
			System.arraycopy(state.camcntl.cntldata8,0,newc,0,leng);
			System.arraycopy(data,0,newc,leng,data.length);
			state.camcntl.cntldata8     = newc;
			state.camcntl.cntlcntadj    = data.length;
			// Timeout and retries only ever grow, so other users' larger settings are kept;
			// retries get one extra attempt.
			state.camcntl.cntlrcvtout = Math.max(state.camcntl.cntlrcvtout,
						pan_camctrl.getUploadDataTimeout());
			state.camcntl.cntlretries = Math.max(state.camcntl.cntlretries,
						pan_camctrl.getUploadDataRetries() + 1);
			SerialControlParms parms =
				pan_camctrl.getRS232Parms();
			if (parms != null)
				state.camcntl.cntlparms[0] = parms.baud*10;
		} catch (SerialControlException e) {
			ErrLog.post(this,e);
		}
	}
	/**
	 * Reverse of exportCameraToFormat: it acts only in control mode 4 with a non-empty adjustment
	 * section, and sends the bytes that follow the four fixed sections back to the control panel.
	 */
	void downloadFormatToCamera(CameraState camstate, Kpxcamcntl state) {
		if (state.cntlmode != 4) return;
		if (state.cntlcntadj == 0) return;
		try {
			byte[] data = new byte[state.cntlcntadj];
			System.arraycopy(state.cntldata8,		state.cntlcntreset
										+ state.cntlcntxmteot
										+ state.cntlcntrcveot
										+ state.cntlcntinit,
							 data,0,data.length);
			pan_camctrl.setUploadDataStream(data);
		} catch (SerialControlException e) {
			ErrLog.post(this,e);
		}
	}
	/**
	 * Submodels 551 and 553 share one name, and 552 and 554 share another; any other submodel gets
	 * an empty string.
	 */
	private String cameraName(int submodel) {
		switch (submodel) {
			case 551:	return "KP-FM500WCL";
			case 552:	return "KP-FMD500WCL";
			case 553:	return "KP-FM500WCL";
			case 554:	return "KP-FMD500WCL";
			default:	return "";
		}
	}
	/**
	 * Sets vertical AOI in camera rows after the superclass handles the rest. A null window
	 * selects the full sensor height.
	 */
	protected void aoiToWidgetsAndCameraAndFormat(
		CameraState camstate,
		Kpxvidstate state,
		Jpxywindow fullwin,
		Jpxywindow curwin,
		Jpxywindow aoiwin
	) {
		HitachiKPFM500WCLState cstate = (HitachiKPFM500WCLState)camstate;
		super.aoiToWidgetsAndCameraAndFormatX(camstate, state, fullwin, curwin, aoiwin);
		int ybin = cstate.binning & 0xFF;
		if (aoiwin == null) {
			cstate.aoiTop    = 0;
			cstate.aoiHeight = cstate.MAXHEIGHT;
		} else {
			// keep top and height multiples of binning, sensor and format granularity
			int lcm = IntX.lcm(IntX.lcm(ybin, cstate.MODHEIGHT),
							   Math.max(1, state.vidformat.ydatdim[3]));
			cstate.aoiTop    = lcm * (ybin * aoiwin.nwy / lcm);
			cstate.aoiHeight = Math.max(lcm, lcm * (ybin * aoiwin.ydim() / lcm));
			// With vertical flip, the top is measured from the opposite end of the sensor.
			if ((cstate.flip&2) != 0)
				cstate.aoiTop = cstate.MAXHEIGHT - cstate.aoiTop - cstate.aoiHeight;
		}
		state.vidres.y.setmaxdatsamples = 3;
		state.vidres.y.setmaxvidsamples = 3;
		state.vidformat.ydatdim[1] = cstate.aoiHeight / ybin;
		state.vidformat.yviddim[1] = cstate.aoiHeight / ybin;
	}
	/**
	 * The sub-capture action is enabled only when the current capture covers the full sensor
	 * height at the current binning; for example, with MAXHEIGHT 2048 and ybin 2, both counts must
	 * be 1024.
	 */
	protected boolean isCaptureSubEnabled(CameraState camstate, Kpxvidstate state) {
		HitachiKPFM500WCLState cstate = (HitachiKPFM500WCLState)camstate;
		if (!super.isCaptureSubEnabledX(camstate, state))
			return false;
		int ybin = cstate.binning & 0xFF;
		if (state.vidres.y.vidsamples == cstate.MAXHEIGHT / ybin
		 && state.vidres.y.datsamples == cstate.MAXHEIGHT / ybin)
			return true;
		return false;
	}
	/**
	 * Capture-all is enabled only when the vertical sample count matches the format height and is
	 * less than the full binned height.
	 */
	protected boolean isCaptureAllEnabled(CameraState camstate, Kpxvidstate state) {
		HitachiKPFM500WCLState cstate = (HitachiKPFM500WCLState)camstate;
		if (!super.isCaptureAllEnabledX(camstate, state))
			return false;
		int ybin = cstate.binning & 0xFF;
		if (state.vidres.y.vidsamples != state.vidformat.yviddim[1])
			return false;
		if (state.vidres.y.vidsamples == cstate.MAXHEIGHT / ybin
		 && state.vidres.y.datsamples == cstate.MAXHEIGHT / ybin)
			return false;
		return true;
	}

	/**
	 * Color and white-balance panel for the 552/554 submodels; it always adds option 0x1000 to the
	 * options passed in.
	 */
	class WhiteBalance2Panel
	 extends PIXCIDXXWhiteBalance3Panel
	{
		public WhiteBalance2Panel(
			CameraControlPanel parent,
			Kpxlib pxlib,
			VideoImageObj uobj,
			ImageVorkerVideo imagevorker,
			PIXCIDXXWhiteBalanceParms	parms,
			int	options
		) { super(parent,pxlib,uobj,imagevorker,parms,options|0x1000); }
		/**
		 * Wraps the note into lines about 7/4 of a standard field wide and stacks them as labels
		 * in one column.
		 */
		protected Panel buildIntroNotePanel() {
			MuiPanel box = new MuiPanel(new GridBagLayout());
			MoiFrases o = new MoiFrases(this.getClass());
			Frase label[] = Frase.roff(
				MuiStyle.hintFont(),
				MuiStyle.getFieldSize(
					MuiStyle.intWidth*7/4,
					MuiStyle.hintFont()).width,
				Frase.format(o.fhint(
					  "Note: The underlying color controls are in addition to, and "
					+ "separate from, the camera's color controls.  Generally: first set "
					+ "white balance via the camera's 'White' tab; use these controls "
					+ "for fine tuning and additional enhancements."
				)));
			for (int i=0; i<label.length; i++)
				AwtX.gridBagAdd(box,0,-1,1,1,GridBagConstraints.WEST,
								new MuiLabel(label[i],MuiStyle.hintFont()));
			return box;
		}
		protected void colorBalanceHelp(MuiFrame window,Frase text, String title) {
			MoiFrases o = new MoiFrases(this.getClass());
			Frase label[] = Frase.roff(
				MuiStyle.largeLabelFont(),
				MuiAWT.getScreenWorkWidth()/2,
				o.ftext(
					"For most common illumination conditions:\n"+
					"a) Choose one of the predefined color qualities, trading quality for speed,\n"+
					"b) Cover lens and do 'Adjust Black Balance',\n"+
					"c) Point camera at white target, but preferably a target not using fluorescent brighteners, and do 'Adjust White Balance'.\n"+
					"d) Optionally, point the camera at a Macbeth chart and do 'Advanced Color Space Calibration'."
				));
			new MuiMesgDialog(window, text, title, label, MuiStyle.largeLabelFont());
		}
		protected String[] _ctmodes() {
			return new String[] { "Uncorrected", "Corrected",};
	 }
		protected int _nctmodes() {
			return 2;
	 }
		protected String nameOfStdFilter() {
			return null;
	 }
	 	/**
	 	 * Fills oParms for one enumerated mode index; it returns false when the index maps to no
	 	 * mode.
	 	 */
	 	protected boolean enumModeParms(int mode, PIXCIDXXWhiteBalanceParms.WBC oParms) {
			if (indexToTriplet(mode) == -1)	return false;
			// The mode triplet packs sharp in bits 16-23, bayer in bits 8-15 and ctmode in bits
			// 0-7; -1 means there is no such mode.
			int	sharp	= (indexToTriplet(mode)>>16)&0xFF,
				bayer	= (indexToTriplet(mode)>>8)&0xFF,
				ctmode	= (indexToTriplet(mode)>>0)&0xFF;
			oParms.vidimage    = new Kpxvidimage();

			// The Bayer argument is set from ctmode only when option 0x200 is clear; a ctmode
			// above 4 leaves it unchanged.
			if ((options&0x200) == 0)
				switch (ctmode)
				{
					case 0: oParms.vidimage.bp.arg[0] = 0x1B;	break;
					case 1: oParms.vidimage.bp.arg[0] = 0x33;	break;
					case 2: oParms.vidimage.bp.arg[0] = 0x0F;	break;
					case 3: oParms.vidimage.bp.arg[0] = 0x12;	break;
					case 4: oParms.vidimage.bp.arg[0] = 0x00;	break;
				}
			oParms.vidimage.cs.mode = 0;
			// The index combines the sharpen and Bayer choices. Case 3 has no break, so it sets
			// cs.mode 1 and then runs all of case 2's settings; indices 0, 1 and any others get
			// the identity setup.
			switch (sharp*_ncqmodes()+bayer) {
				case 3: oParms.vidimage.cs.mode = 1;
				case 2: oParms.vidimage.cs.order = 1;
						oParms.vidimage.wb.mode = 3;
						oParms.vidimage.wb.brightreference[0][0] = 1000;
						oParms.vidimage.wb.brightreference[0][1] = 1000;
						oParms.vidimage.wb.brightreference[0][2] = 1000;
						oParms.vidimage.wb.brighttarget[0][0]	   = 1000;
						oParms.vidimage.wb.brighttarget[0][1]	   = 1000;
						oParms.vidimage.wb.brighttarget[0][2]    = 1000 ;
						oParms.vidimage.wb.darkreference[0][0]	   = 0;
						oParms.vidimage.wb.gamma[0][0] 	   = 1000;
						oParms.ccintorgb[1][1] = 1.0;
						oParms.ccintorgb[1][2] = 0.0;
						oParms.ccintorgb[1][3] = 0.0;
						oParms.ccintorgb[1][4] = 0.0;
						oParms.ccintorgb[2][1] = 0.0;
						oParms.ccintorgb[2][2] = 1.0;
						oParms.ccintorgb[2][3] = 0.0;
						oParms.ccintorgb[2][4] = 0.0;
						oParms.ccintorgb[3][1] = 0.0;
						oParms.ccintorgb[3][2] = 0.0;
						oParms.ccintorgb[3][3] = 1.0;
						oParms.ccintorgb[3][4] = 0.0015;
						oParms.saturation  = 100;
						break;
				case 0:
				case 1:
				default:oParms.vidimage.cs.mode = 0;
						oParms.vidimage.cs.order = 1;
						oParms.vidimage.wb.mode = 0;
						oParms.vidimage.wb.gamma[0][0] 	   = 1000;
						oParms.saturation = 100;
						setIdentity(oParms.ccintorgb);
						break;
			}
			// The color-space matrix gets a copy of the correction matrix only when white balance
			// is on, which only happens in cases 2 and 3.
			if (oParms.vidimage.wb.mode != 0)
							LinearAlgebra.copy(oParms.ccintorgb,oParms.csintorgb);
			// Copies the channel-0 gamma, dark, bright target and bright reference values of row 0
			// to all three channels of rows 0 and 1.
			for (int i=0;i<2;i++){
				oParms.vidimage.wb.gamma[i][0] = oParms.vidimage.wb.gamma[i][1] = oParms.vidimage.wb.gamma[i][2] = oParms.vidimage.wb.gamma[0][0];
				oParms.vidimage.wb.darkreference[i][0] = oParms.vidimage.wb.darkreference[i][1] = oParms.vidimage.wb.darkreference[i][2] = oParms.vidimage.wb.darkreference[0][0];
				oParms.vidimage.wb.brighttarget[i][0]		= oParms.vidimage.wb.brighttarget[0][0];
				oParms.vidimage.wb.brighttarget[i][1]		= oParms.vidimage.wb.brighttarget[0][1];
				oParms.vidimage.wb.brighttarget[i][2]		= oParms.vidimage.wb.brighttarget[0][2];
				oParms.vidimage.wb.brightreference[i][0]	= oParms.vidimage.wb.brightreference[0][0];
				oParms.vidimage.wb.brightreference[i][1]	= oParms.vidimage.wb.brightreference[0][1];
				oParms.vidimage.wb.brightreference[i][2]	= oParms.vidimage.wb.brightreference[0][2];
			}
			return true;
	 }
	}
}
