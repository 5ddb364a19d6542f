import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
* <CODE>PIXCIDXXSiliconImaging4000Adjust2</CODE> sets the video format
* and controls other features of PIXCI&reg; frame grabbers
* with a Silicon Imaging SI-4000 camera.
*
*/
class PIXCIDXXSiliconImaging4000Adjust2 extends XCAPCaptureAdjustPanel 
				implements MuiInputee {

/* ************************************************************************ */

 // updatable adjust dialog components
MuiListInput lst_videoMode;			// video mode
MuiListInput lst_bits;				// bit depth
MuiListInput lst_bitpack;			// bit packing

PIXCIDXXSI4000State adjstate;	// adjust parameters
SiliconImaging4000Control pan_camctrl;	// camera controller

int submodel;						// accepted sub-models
int model;							// adjustment model

MuiCard mainCard;				// card of adjustments
MuiCard captureCard;			// card of capture adjustments

/** 
* Creates <CODE>PIXCIDXXSiliconImaging4000Adjust2</CODE>, a dialog for 
* adjusting parameters associated with a Silicon Imaging SI-4000 camera.
* @param 	frame		<EM>Mui</EM> containing frame.
* @param 	kpxlib		to be associated frame grabber board.
* @param	videoict	<CODE>VideoImageObj</CODE> containing to be
*						associated image.
* @param 	workthread	<CODE>ImageVorkerVideo</CODE> in charge of image.
* @param	options		state constraints specification bits.
* @param	submodel	sub-model.
* @param	model		adjustment model.
* @param	dlgtitle	dialog name.
*/
public PIXCIDXXSiliconImaging4000Adjust2(MuiFrame frame, Kpxlib kpxlib,
				    VideoImageObj videoict, ImageVorkerVideo workthread,
				    int options, int model, int submodel, 
				    String dlgtitle) { 

 super(frame, kpxlib, videoict, workthread, true, options);

 // remember model
 this.submodel = submodel;
 this.model = model;

 // locate camera control; copy adj parms
 if ((options & 1) == 0 && 
 	PIXCIDXXSI4000Parms.keeper.adjstate[this.getUnitID()] != null)
  {
  // Unless options bit 1 is set, start from a clone of the saved per-unit settings, so edits stay
  // local until dispose stores them back. The same object is shared with the base class as
  // captadjparms.
  captadjparms = adjstate = (PIXCIDXXSI4000State) 
 		PIXCIDXXSI4000Parms.keeper.adjstate[this.getUnitID()].clone();
  }
 else 
  captadjparms = adjstate = new PIXCIDXXSI4000State(submodel); 

 // create default parms
 if ((options & 1) != 0 || 
 	PIXCIDXXSI4000Parms.keeper.camstate[this.getUnitID()] == null)
  {
  // Restore bit 1 resets the camera state; otherwise a fresh state is made only when none has been
  // saved for this unit.
  PIXCIDXXSI4000Parms.keeper.camstate[this.getUnitID()] = 
  		new SiliconImaging4000State();
  }
 // Restore bit 4 resets all three serial parameter sets; otherwise each is created only if
 // missing.
 if ((options & 4) != 0 || 
 	PIXCIDXXSI4000Parms.keeper.rs232parm[this.getUnitID()] == null)
  {
  PIXCIDXXSI4000Parms.keeper.rs232parm[this.getUnitID()] = 
  		new RS232SerialControlParms();
  }
 if ((options & 4) != 0 || 
 	PIXCIDXXSI4000Parms.keeper.camlinkparm[this.getUnitID()] == null)
  {
  // The Camera Link parameters are built according to whether a video image object was given.
  PIXCIDXXSI4000Parms.keeper.camlinkparm[this.getUnitID()] = 
  		new KxclibCamLinkSerialControlParms((videoict != null));
  }
 if ((options & 4) != 0 || 
 	PIXCIDXXSI4000Parms.keeper.clserparm[this.getUnitID()] == null)
  {
  PIXCIDXXSI4000Parms.keeper.clserparm[this.getUnitID()] = 
  	new CamLinkCOMSerialControlParms("EPX", 8);
  }

 // get local camera state
 camstate = (SiliconImaging4000State) PIXCIDXXSI4000Parms.keeper.camstate
    	[this.getUnitID()].clone();

 // local controller
 camctrl = pan_camctrl = new SiliconImaging4000Control(this,
 	(SiliconImaging4000State) camstate,
 	(videoict == null) ?
 		(RS232SerialControlParms) PIXCIDXXSI4000Parms.
 			keeper.clserparm[this.getUnitID()] :
 		(RS232SerialControlParms) PIXCIDXXSI4000Parms.
 			keeper.camlinkparm[this.getUnitID()],
 	dlgtitle, "", "",
	(videoict == null) ? 
		(SerialControl) new CamLinkCOMSerialControl("EPX", 8) :
		new KxclibCamLinkSerialControl(kpxlib, this.getUnitID()), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

 // translator
 MoiFrases frases = new MoiFrases(this.getClass());
 Kxcdevinfo kxcdevinfo = ((Kxclib)kpxlib).getKxcdevinfo(this.getUnitID());

/* ************************************************************************ */

 // components specific to this panel

   // camera mode enumerations
  lst_videoMode = new MuiListInput(this, 
  		new RefIntVar(((SiliconImaging4000State)camstate).videoMode),
 		frases, 
 		"Camera Video Mode", MuiStyle1.intWidth, true, 32);
  lst_videoMode.addItem(frases, "Continuous", 99);
  lst_videoMode.addItem(frases, "Triggered", 115);
  lst_videoMode.fixVar();
  lst_videoMode.setTip(frases, "Camera's operating mode; "+
  		"a duplicate of the Video Mode control for convenience. "+
  		"See the Silicon Imaging camera's manual for more information.");

  // bit depth enumerations
  lst_bits = new MuiListInput(this, new RefIntVar(adjstate.bits), 
  		frases, 
  		"Bit Depth", MuiStyle1.intWidth, true, 32);
  lst_bits.addItem(frases, "8 Bits", 8);
  lst_bits.addItem(frases, "12 Bits", 12);
  lst_bits.fixVar();
  lst_bits.setTip(frases, "Capture 12 bits per pixel value for "+
 			"higher dynamic range, 8 bits for smaller saved "+
 			"image sizes and reduced PCI bus overhead.");

  // bit packing enumerations
  lst_bitpack = new MuiListInput(this, new RefIntVar(adjstate.bitpack), 
  		frases, 
  		"Bit Packing", MuiStyle1.intWidth, true, 32);
  lst_bitpack.addItem(frases, "16 Bits", 16);
  // Packed 12-bit storage is offered only on fpgaCL2E1Series models, and only when the FPGA level
  // is at least 2 or no device info is available.
  if (fpgaCL2E1Series(model) &&
  		(kxcdevinfo == null || kxcdevinfo.fpgalevel >= 2))
   {
   lst_bitpack.addItem(frases, "12 Bits", 12);
   }
  lst_bitpack.fixVar();
  lst_bitpack.setTip(frases, "With a Bit Depth of 12: "+
  		"Select unpacked, 16 bits, for faster display rates and processing; "+
  		"select 12 bits for a smaller frame buffer, more frame buffers "+
  		"in a given amount of memory, and smaller and more "+
  		"efficient video to disk files.");

 // orientation widget
 addOrientWidget(frases, false);

 // Load the initial list values into adjstate, so that setMuiDisable below sees the current bits
 // when it enables the Bit Packing list.
 getMuiInput(null);

 // initial widget enable states
 setMuiDisable(camstate);

  // resolution  
 MuiBoxN resBox = new MuiBoxN(frases, "Resolution",
 			new GridBagLayout(), 
 			3407872);
 AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bits);
 // Bit Packing is shown only on the model series where packing can take effect.
 if (fpgaCL2E1Series(model))
  AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bitpack);
 AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_orient);
 AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, 
 			btn_aoiall, MuiStyle.getScaledVerticalInsets());
 AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, 
 			btn_aoisub);

  // trigger
 MuiBoxN trigBox = new MuiBoxN(frases, "Trigger",
 			new GridBagLayout(),
 			3407872);
 AwtX.gridBagAdd(trigBox, 0, -1, 1, 2, GridBagConstraints.EAST, lst_videoMode);

  // capture
 captureCard = new MuiCard(393216);
 captureCard.addCard(frases, "Res", "Capt Res", resBox);
 captureCard.addCard(frases, "Buf", "Capt Buf", box_bufs);
 captureCard.addCard(frases, "Trig", "Capt Trig", trigBox);

  // main cards
 mainCard = new MuiCard(1310720);
 mainCard.addCard(frases, "Capt", new MuiBox1(frases, "Capture", 
 		new MuiBorderPanel(null, null, captureCard, null, box_live)));
 mainCard.addCard(frases, "Preset", pan_saved);
 mainCard.addCard(frases, "Norm", new MuiBox1(frases, "Pixel Normalization", 
 		new PIXCIDXXGainOffsetPanel(kpxlib, videoict, workthread, true, true)));

 swingSetLayout(new BorderLayout());
 swingAdd("Center", new MuiBox1(dlgtitle, pan_camctrl));
 swingAdd("West", new MuiBox1((videoict == null) ? kpxlib.getBoardName() :
 		kpxlib.modelName(kpxlib.getConfModel(videoict.getUnitID()), true),
 		 mainCard));
 pack();

 // make visible
 setVisible(true);

 // hook listeners
 super.setHooks();

} // PIXCIDXXSiliconImaging4000Adjust2

/** 
* <CODE>dispose</CODE> destroys this <CODE>PIXCIDXXSiliconImaging4000Adjust2</CODE>. 
*
*/
public void dispose() {

 // save parms
 if (pan_camctrl != null)
  {
  // If the controller's state is not a SiliconImaging4000State, the previously saved camera state
  // is kept.
  try {
   PIXCIDXXSI4000Parms.keeper.camstate[this.getUnitID()] = 
  		(SiliconImaging4000State) pan_camctrl.getCameraState();
   }
  catch (ClassCastException e) { }

  // The controller holds only one parameter set: the clserparm one without a video image object,
  // the camlinkparm one with it. Only the saved slot whose class name matches it is replaced, and
  // the other slots keep their saved values.
  if (pan_camctrl.getRS232Parms().getClass().getName().equals(
   		PIXCIDXXSI4000Parms.keeper.rs232parm[this.getUnitID()].getClass().getName()))
   PIXCIDXXSI4000Parms.keeper.rs232parm[this.getUnitID()] = 
  		(RS232SerialControlParms) pan_camctrl.getRS232Parms();

  if (pan_camctrl.getRS232Parms().getClass().getName().equals(
   		PIXCIDXXSI4000Parms.keeper.camlinkparm[this.getUnitID()].getClass().getName()))
   PIXCIDXXSI4000Parms.keeper.camlinkparm[this.getUnitID()] = 
  		(KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();

  if (pan_camctrl.getRS232Parms().getClass().getName().equals(
   		PIXCIDXXSI4000Parms.keeper.clserparm[this.getUnitID()].getClass().getName()))
   PIXCIDXXSI4000Parms.keeper.clserparm[this.getUnitID()] = 
  		(CamLinkCOMSerialControlParms) pan_camctrl.getRS232Parms();

  // Store a clone, so later use of this panel's adjstate cannot alter the saved copy.
  PIXCIDXXSI4000Parms.keeper.adjstate[this.getUnitID()] = 
  		(PIXCIDXXSI4000State) adjstate.clone();
  }

 // destroy more
 if (pan_camctrl != null) 
  pan_camctrl.dispose();

 // super destroy
 super.dispose();

 // done
 return;

} // dispose

/** 
* <CODE>getAdjustPanelType</CODE> returns type of adjust panel.
*
* @return	interface type.
*/
public static int getAdjustPanelType() {

 return(TYPECAMERACUSTOM);

} // getAdjustPanelType

/** 
* <CODE>getMuiInput</CODE> obtains input from the MuiInput controls on a
* button or keyboard event.
*
* @param	src		button or keyboard event or MuiInput widget or
*	<EM>null</EM>.
*/
void getMuiInput(Object src) {

 // Read the lists before calling super, so the base class works from the updated bit depth and
 // packing.
 adjstate.bits = lst_bits.getTheVar().get();
 adjstate.bitpack = lst_bitpack.getTheVar().get();

 // call super
 super.getMuiInput(src);

 // done
 return;

} // getMuiInput

/** 
* <CODE>setMuiInput</CODE> displays current settings to widgets.
*/
void setMuiInput() {

 // local camera descriptor
 lst_videoMode.updateVar(((SiliconImaging4000State)camstate).videoMode);
 lst_bits.updateVar(adjstate.bits);
 lst_bitpack.updateVar(adjstate.bitpack);

 // call super
 super.setMuiInput();

 // done
 return;

} // setMuiInput

/** 
* <CODE>setMuiDisable</CODE> locks/unlocks GUI control widgets.
*
* @param camstate		current widget state.
* @param vidstate		current FrameWork video parameters structure.
*/
void setMuiDisable(CameraState camstate, Kpxvidstate vidstate) {

 SiliconImaging4000State state = (SiliconImaging4000State) camstate;

 // limits check
 lst_videoMode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
 lst_bits.setActive(true, 0);
 // Packing only matters above 8 bits, so the list is disabled at a depth of 8.
 lst_bitpack.setActive(adjstate.bits != 8, 0);

 // call super
 super.setMuiDisable(camstate, vidstate);

 // done
 return;

} // setMuiDisable

/** 
* <CODE>setConstraints</CODE> enforces consistent widget settings.
*
* @param camstate		current widget state.
* @param vidstate		current FrameWork video parameters structure.
*/
void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate) {

 SiliconImaging4000State state = (SiliconImaging4000State) camstate;

 // call super
 super.setMuiConstraints(camstate, vidstate);

 // done
 return;

} // setConstraints

/** 
* <CODE>formatToCameraAndWidgets</CODE> updates widgets to the current definition of
* video.
*
* @param camstate		current widget state.
* @param vidstate		current FrameWork video parameters structure.
*/
void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate) {

 SiliconImaging4000State state = (SiliconImaging4000State) camstate;

 // from video format
 if (vidstate.vidformat.fgcamdope[0] != 0 && 
  		lst_videoMode.hasItem(
         		vidstate.vidformat.fgcamdope[0]))
  state.videoMode = vidstate.vidformat.fgcamdope[0];
 // Index 1 of the video dimensions holds the area of interest size that is exchanged with the
 // camera state.
 state.aoiHeight = vidstate.vidformat.yviddim[1];
 state.aoiWidth = vidstate.vidformat.xviddim[1];
 adjstate.bits = vidstate.vidformat.dat.pixbits[0][0][0];
 // Skip when either part is zero, which would give an infinite or undefined clock. For example,
 // 40000/1000 gives 40.0.
 if (vidstate.vidformat.is.pixelclkfreq[0] != 0 && 
 		vidstate.vidformat.is.pixelclkfreq[1] != 0)
  state.pixelclk = (double) vidstate.vidformat.is.pixelclkfreq[0] /
 			 (double) vidstate.vidformat.is.pixelclkfreq[1];

 // call super
 super.formatToCameraAndWidgets(camstate, vidstate);

 // from the control
 uploadCameraToFormat(camstate, vidstate);

 // done
 return;

} // formatToCameraAndWidgets

/** 
* <CODE>cameraToFormatAndWidgets</CODE> updates widgets to the current
* camera settings.
*
* @param camstate		current widget state.
* @param vidstate		current FrameWork video parameters structure.
*/
void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate) {

 SiliconImaging4000State state = (SiliconImaging4000State) camstate;

 vidstate.vidformat.yviddim[1] = state.aoiHeight;
 vidstate.vidformat.xviddim[1] = state.aoiWidth;
 // This is the inverse of formatToCameraAndWidgets, with a fixed denominator of 1000. For example,
 // 40.0 becomes 40000/1000, so precision is 0.001.
 vidstate.vidformat.is.pixelclkfreq[0] = IntX.round(state.pixelclk *1000.0);
 vidstate.vidformat.is.pixelclkfreq[1] = 1000;

 // call super
 super.cameraToFormatAndWidgets(camstate, vidstate);

 // from the control
 uploadCameraToFormat(camstate, vidstate);

 // done
 return;

} // cameraToFormatAndWidgets

/** 
* <CODE>widgetsToCameraAndFormat</CODE> updates video definition fields to
* the current widget settings.
*
* @param camstate	current widget state.
* @param vidstate	current FrameWork video parameters structure.
* @param src	the widget that changed, or <EM>null</EM>.
*/
void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate vidstate,
				Object src) {

 SiliconImaging4000State state = (SiliconImaging4000State) camstate;

 // pixel depth
 vidstate.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
 // Both pixbits entries receive the same depth.
 vidstate.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
 // Above 8 bits, pixels take 2 bytes with a horizontal granularity of 2. At 8 bits they take 1
 // byte with a granularity of 4. These granularities feed the area of interest rounding in
 // aoiToWidgetsAndCameraAndFormat.
 if (adjstate.bits > 8)
  {
  vidstate.vidformat.dat.pixmems[0] = 2; 
  vidstate.vidformat.xviddim[3] = 2;
  vidstate.vidformat.xdatdim[3] = 2;
  // Packed storage replaces pixmems only when the model supports it and 12-bit packing is
  // selected. At 8 bits the packing choice is ignored.
  if (fpgaCL2E1Series(model) &&
  		adjstate.bitpack == 12)
   {
   // packed 12 bit pixels
   vidstate.vidformat.dat.pixmems[0] = 4099; 
   vidstate.vidformat.xviddim[3] = 2;
   vidstate.vidformat.xdatdim[3] = 2;
   }
  }
 else
  {
  vidstate.vidformat.dat.pixmems[0] = 1; 
  vidstate.vidformat.xviddim[3] = 4;
  vidstate.vidformat.xdatdim[3] = 4;
  }

 // call super
 super.widgetsToCameraAndFormat(camstate, vidstate, src);

 // to the control
 uploadCameraToFormat(camstate, vidstate);

 // done
 return;

} // widgetsToCameraAndFormat

/**
* <CODE>aoiToWidgetsAndCameraAndFormat</CODE> updates widgets to the current definition of
* area of interest.
*
* @param 	state		current widget state.
* @param 	vidstate	current PIXCI&reg; image area parameters structure.
* @param	parentrect	image size in screen pixels.
* @param	workrect	maximum area of interest for current format.
* @param	selectrect	current area of interest, or <B><CODE>null</CODE></B>
*	for the full frame.
*/
protected void aoiToWidgetsAndCameraAndFormat(CameraState state, Kpxvidstate vidstate,
				 Jpxywindow parentrect, Jpxywindow workrect,
				 Jpxywindow selectrect) { 

 SiliconImaging4000State camstate = (SiliconImaging4000State) state;

 // With no selection, use the full 2048 x 2048 frame.
 if (selectrect == null)
  {
  // easy default case
  camstate.aoiLeft = 0;
  camstate.aoiTop = 0;

  camstate.aoiWidth = SiliconImaging4000State.MAXWIDTH;
  camstate.aoiHeight = SiliconImaging4000State.MAXHEIGHT;
  }
 else
  {
  // adjust selection to granularity
  int xgran = IntX.lcm(IntX.lcm(1, 2), 
  		Math.max(1, vidstate.vidformat.xdatdim[3]));
  int ygran= IntX.lcm(IntX.lcm(1, 2), 
 		Math.max(1, vidstate.vidformat.ydatdim[3]));

  // Round the origin down to the granularity. For example, nwx = 13 with xgran = 4 gives 12.
  camstate.aoiLeft = xgran * (selectrect.nwx / xgran);
  camstate.aoiTop = ygran * (selectrect.nwy / ygran);

  // no zero area of interest
  camstate.aoiWidth = Math.max(xgran, xgran * (selectrect.xdim() / xgran));
  // The size is rounded down as well, but never below one granule. For example, a width of 3 with
  // xgran = 4 gives 4.
  camstate.aoiHeight = Math.max(ygran, ygran * (selectrect.ydim() / ygran));
  }

 vidstate.vidres.x.setmaxdatsamples = 3;
 vidstate.vidres.x.setmaxvidsamples = 3;
 vidstate.vidres.y.setmaxdatsamples = 3;
 vidstate.vidres.y.setmaxvidsamples = 3;
 vidstate.vidformat.yviddim[1] = camstate.aoiHeight / 1;
 vidstate.vidformat.xviddim[1] = camstate.aoiWidth / 1;

 // widget states
 pan_camctrl.setStateConstraints(pan_camctrl.ni_aoiHeight, camstate);

 // upload
 uploadCameraToFormat(state, vidstate);

 // done
 return;

} // aoiToWidgetsAndCameraAndFormat

/**
* <CODE>isCaptureSubEnabled</CODE> defines whether the CAPTURE Subset
* button is enabled.
*
* @param 	state		current widget state.
* @param 	vidstate	current PIXCI&reg; image area parameters structure.
* @return	true if enabled.
*/
protected boolean isCaptureSubEnabled(CameraState state, Kpxvidstate vidstate) {

 SiliconImaging4000State camstate = (SiliconImaging4000State) state;

 // determine if appropriate
 if (vidstate.vidres.x.vidsamples == SiliconImaging4000State.MAXWIDTH &&
 		vidstate.vidres.x.datsamples == SiliconImaging4000State.MAXWIDTH &&
 		vidstate.vidres.y.vidsamples == SiliconImaging4000State.MAXHEIGHT &&
 		vidstate.vidres.y.datsamples == SiliconImaging4000State.MAXHEIGHT)
  return(true);
 else 
  return(false);

} // isCaptureSubEnabled

/**
* <CODE>isCaptureAllEnabled</CODE> defines whether the CAPTURE All
* button is enabled.
*
* @param 	state		current widget state.
* @param 	vidstate	current PIXCI&reg; image area parameters structure.
* @return	true if enabled.
*/
protected boolean isCaptureAllEnabled(CameraState state, Kpxvidstate vidstate) {

 SiliconImaging4000State camstate = (SiliconImaging4000State) state;

 // determine if CAPTURE All is active
 if (vidstate.vidres.x.vidsamples == vidstate.vidformat.xviddim[1] &&
 		vidstate.vidres.y.vidsamples == vidstate.vidformat.yviddim[1])
  {
  // already full frame
  if (vidstate.vidres.x.vidsamples == SiliconImaging4000State.MAXWIDTH &&
		vidstate.vidres.x.datsamples == SiliconImaging4000State.MAXWIDTH &&
		vidstate.vidres.y.vidsamples == SiliconImaging4000State.MAXHEIGHT &&
		vidstate.vidres.y.datsamples == SiliconImaging4000State.MAXHEIGHT)
   {
   return(false);
   }
  return(true);
  }

 return(false);

} // isCaptureAllEnabled

/* ************************************************************************ */

/** 
* <CODE>muiAction</CODE> dispatches a e.g. button or keyboard event.
*
* @param source	object generating e.g. button event.
* @param data	<EM>Event</EM> or object from dispatching event.
*/
public void muiAction(Object source, Object data, Object extra) 
{

 // internal list box assistance
 if (source == lst_videoMode)
  {
  // This list duplicates the controller's Video Mode list. The value is forwarded and the
  // controller handles the change; returning here keeps the base dispatch from processing it as
  // well.
  pan_camctrl.lst_videoMode.updateVar(lst_videoMode.getTheVar().get());
  pan_camctrl.muiAction(pan_camctrl.lst_videoMode, null);
  return;
  }

 // updating button
 if (source instanceof MuiInput)
  getMuiInput(source);

 // dispatch to routines
 super.muiAction1(source, data);

 // done
 return;

} // muiAction

/* ************************************************************************ */

/**
* <CODE>uploadCameraToFormat</CODE> copies the camera's upload data
* into the video format.
*
* @param 	camstate		  current widget state.
* @param 	vidstate	current PIXCI&reg; image area parameters structure.
*/ 
private void uploadCameraToFormat(CameraState camstate, Kpxvidstate vidstate) {

 SiliconImaging4000State state = (SiliconImaging4000State) camstate;

 // copy upload data after the reset, eot and init data
 try {
  byte[] data = pan_camctrl.getUploadDataStream();
  // Upload data is placed after the reset, transmit end-of-text, receive end-of-text and init
  // blocks of cntldata8. If it does not fit, arraycopy throws before copying anything, cntlcntadj
  // is left unchanged, and the error is posted.
  System.arraycopy(
  		data, 0,
  		vidstate.camcntl.cntldata8,
  			vidstate.camcntl.cntlcntreset + vidstate.camcntl.cntlcntxmteot + 
  			vidstate.camcntl.cntlcntrcveot + vidstate.camcntl.cntlcntinit,
  		data.length);
  // cntlcntadj records the length, which downloadFormatToCamera uses to read the same region back.
  vidstate.camcntl.cntlcntadj = data.length;
  // The receive timeout and the retry count are only ever raised here, never lowered. Retries are
  // the controller's count plus one.
  vidstate.camcntl.cntlrcvtout = Math.max(vidstate.camcntl.cntlrcvtout, 
  		pan_camctrl.getUploadDataTimeout());
  vidstate.camcntl.cntlretries = Math.max(vidstate.camcntl.cntlretries, 
  		pan_camctrl.getUploadDataRetries()+1);
  }
 catch (ArrayIndexOutOfBoundsException e) 
  {
  ErrLog.postError((Component) this, mesgCamDataNotFit);
  }
 catch (SerialControlException e) { ErrLog.post((Component) this, e); }

 // done
 return;

} // uploadCameraToFormat

/**
* <CODE>downloadFormatToCamera</CODE> downloads updates about the video format
* to the SI-4000 camera.
*
* @param 	camstate		  current widget state.
* @param 	camcntl	current camera control parameters.
*/ 
void downloadFormatToCamera(CameraState camstate, Kpxcamcntl camcntl) {

 // only functional in control mode 4 with adjustment data
 if (camcntl.cntlmode != 4 ||
 		camcntl.cntlcntadj == 0)
  return;

 // get upload state
 try {
  // This reads back exactly the region that uploadCameraToFormat wrote, at the same offset and
  // with cntlcntadj bytes.
  byte[] data = new byte[camcntl.cntlcntadj];
  System.arraycopy(
  		camcntl.cntldata8,
  			camcntl.cntlcntreset + camcntl.cntlcntxmteot + 
  			camcntl.cntlcntrcveot + camcntl.cntlcntinit,
  		data, 0, data.length);
  pan_camctrl.setUploadDataStream(data);
  }
 catch (SerialControlException e) { ErrLog.post((Component) this, e); }

 // done
 return;

} // downloadFormatToCamera

} // class PIXCIDXXSiliconImaging4000Adjust2
