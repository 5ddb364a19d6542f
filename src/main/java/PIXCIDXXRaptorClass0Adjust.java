/*
 * Builds a capture-adjustment window for a family of serial-controlled cameras, choosing widgets,
 * state classes and control panels by a numeric submodel code. The constructor restores per-unit
 * state from the shared keeper arrays and clones it so edits stay local. It then builds a
 * camera-specific control panel and capture widgets and lays them out on tabbed cards; dispose
 * copies the edited state back into the keeper. Three overriding conversion methods keep the video
 * format's dimensions, subsampling, bit depth and packing in step with the camera state and the
 * widgets. exportCameraToFormat and downloadFormatToCamera move the camera's serial upload stream
 * into and out of the format's control-data buffer.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXRaptorClass0Adjust
    extends XCAPCaptureAdjustPanel
    implements MuiInputee
{
  /**
   * Shared store of per-unit state, indexed by getUnitID(); it outlives each window, so the next
   * window for the same unit can reuse what this one saved in dispose.
   */
  final
    PIXCIDXXRaptorClass0Parms
      keeper = PIXCIDXXRaptorClass0Parms.keeper;

  /**
   * Working copy of the capture settings; the widgets are bound to its fields, and dispose stores
   * a clone of it back into the keeper.
   */
  PIXCIDXXRaptorClass0State
    adjstate;
    
  /**
   * Created only when lst_videoMode exists, so it stays null for submodels with no readout or
   * trigger mode list.
   */
  MuiBoxN
    box_trig;  

  MuiDoxInput
    dox_trigmode;
  /**
   * Holds both rate widgets under the keys 'f' and 't'; both edit the same adjstate.framerate
   * value.
   */
  MuiFlip
    flp_framerate;
  MuiListInput
    lst_bits,
    lst_bitpack,
    lst_triginput,
    lst_trigstyle,
    lst_videoMode;
  MuiNumInput
    ni_exposure,
    ni_framerate,
    ni_trigerate;

  /**
   * The same object as the base class's camctrl, kept here under its concrete serial-control type
   * so the RS232 and upload-stream calls need no cast.
   */
  CameraControlRS232
    pan_camctrl;
  MuiCard
    card,
    card0;
    
  /**
   * Hardware model and camera submodel codes as passed in; almost every branch below is chosen by
   * comparing submodel with fixed codes, and cameraName maps those codes to display names.
   */
  int
    model,
    submodel;

  final int
    FVB_FLAG = 3,
    TRACK_FLAG = 5;
   

  /**
   * Order matters here: camera state must be in the keeper before it is cloned into camstate, and
   * camstate must exist before the control panel and the video-mode list are bound to it.
   */
  public PIXCIDXXRaptorClass0Adjust(
		  final MuiFrame parent,
		  final Kpxlib kpxlib,
		  final VideoImageObj vido,
		  final ImageVorkerVideo vidi,
		  int options,
		  final int model,
		  final int submodel,
		  final String camname){
	  super(parent,kpxlib,vido,vidi,true,
			  options | 0x100);
	  adjstate=null;
	  this.model = model;
	  this.submodel = submodel;
	  
	  //reuse working memory where possible
	  // Falcon-III, Kestrel
	  if( (submodel == 0x3F8C) ||
	      (submodel == 0x3F8D) ||
	      (submodel == 0x3F9A) ||
	      (submodel == 0x3F9B) ||
	      (submodel == 0x3F8A) ||
	      (submodel == 0x3F9C) ){
		  // Each family block replaces the keeper's camera state when bit 1 of options forces a
		  // reset, when the slot is empty, or when it holds another family's state class;
		  // otherwise the saved state is kept for reuse.
		  if( (options & 1)!=0 ||
				  keeper.camstate[getUnitID()] == null ||
				  !(keeper.camstate[getUnitID()] instanceof RaptorFalconIIIState)){
			  keeper.camstate[getUnitID()] =
					  new RaptorFalconIIIState(cameraName(submodel));
		  }
	  }
	  // Ninox-1280, Owl-1280
	  if( (submodel == 0x3F8B) ||
	      (submodel == 0x3F91) ||
	      (submodel == 0x3F89) ||
	      (submodel == 0x3F94) ){
		  if( (options & 1)!=0 ||
				  keeper.camstate[getUnitID()] == null ||
				  !(keeper.camstate[getUnitID()] instanceof RaptorNinox1280State)){
			  keeper.camstate[getUnitID()] =
					  new RaptorNinox1280State(cameraName(submodel));
		  }
	  }
	  if( (submodel == 0x3F92) ||
		  (submodel == 0x3F99)){
		  if( (options & 1)!=0 ||
				  keeper.camstate[getUnitID()] == null ||
				  !(keeper.camstate[getUnitID()] instanceof RaptorOwl640State)){
			  keeper.camstate[getUnitID()] =
					  new RaptorOwl640State(cameraName(submodel));
		  }
	  }						
	  // HAWK
	  if( (submodel == 0x3F93) ||
	      (submodel == 0x3F9F) ||
	      (submodel == 0x3F9E) ||
	      (submodel == 0x3FA0) ){							
		  if( (options & 1)!=0 ||
				  keeper.camstate[getUnitID()] == null ||
				  !(keeper.camstate[getUnitID()] instanceof RaptorHawk252State)){
			  keeper.camstate[getUnitID()] =
					  new RaptorHawk252State(cameraName(submodel));
		  }
	  }						
	  if( (submodel == 0x3F0A) ||
	      (submodel == 0x3F95) ||
	      (submodel == 0x3F11) ||
	      (submodel == 0x3F96) ){
		  if( (options & 1)!=0 ||
				  keeper.camstate[getUnitID()] == null ||
				  !(keeper.camstate[getUnitID()] instanceof RaptorNinox640State)){
			  keeper.camstate[getUnitID()] =
					  new RaptorNinox640State(cameraName(submodel));
		  }
	  }						
	  if(submodel == 0x3F97){
		  if( (options & 1)!=0 ||
				  keeper.camstate[getUnitID()] == null ||
				  !(keeper.camstate[getUnitID()] instanceof RaptorOwl640TState)){
			  keeper.camstate[getUnitID()] =
					  new RaptorOwl640TState(cameraName(submodel));
		  }
	  }
	  if(submodel == 0x3F98){
		  if( (options & 1)!=0 ||
				  keeper.camstate[getUnitID()] == null ||
				  !(keeper.camstate[getUnitID()] instanceof RaptorCondorState)){
			  keeper.camstate[getUnitID()] =
					  new RaptorCondorState(cameraName(submodel));
		  }
	  }
	  // Without a forced reset, the saved capture settings are cloned so edits stay local until
	  // dispose; otherwise they are rebuilt for this submodel. captadjparms and adjstate always
	  // refer to the same object.
	  if ((options & 1) ==0  &&
		  keeper.adjstate[getUnitID()]!=null){
		captadjparms =
		adjstate=(PIXCIDXXRaptorClass0State)
		keeper.adjstate[getUnitID()].clone();
	  } else {
		captadjparms =
		adjstate=new PIXCIDXXRaptorClass0State(submodel);
	  }
	  
	// Bit 4 of options, or an empty slot, gives fresh serial parameters; otherwise, with a live
	// video object and a control mode other than 'o', the saved parameters are marked open again.
	if( (((options & 4)!=0) ||
	      (keeper.camlinkparm[getUnitID()]) == null )){
		  keeper.camlinkparm[getUnitID()] =
			  new KxclibCamLinkSerialControlParms(vido!=null);
	}else{
		if(vido!=null &&
		   keeper.camstate[getUnitID()].ctrlmode != 'o'){
		  keeper.camlinkparm[getUnitID()].open = 1;
		}
	}
	// Auto contrast parameters are reset under the same bit-1 rule as the camera state.
	if( (options & 1) !=0 ||
		keeper.aceparm[getUnitID()] == null){
		  keeper.aceparm[getUnitID()] =
			  new PIXCIDXXACEParms();
	}
	// The control panel works on this clone; the keeper's copy changes only in dispose.
	camstate =(RaptorClass0State)
		keeper.camstate[getUnitID()].clone();
	
	if( (submodel == 0x3F8C) ||
	    (submodel == 0x3F8D) ||
	    (submodel == 0x3F9A) ||
	    (submodel == 0x3F9B) ||
	    (submodel == 0x3F8A) ||
	    (submodel == 0x3F9C) ){
	 // With no video object, placeholder serial parameters and a placeholder serial control take
	 // the place of the live ones. The option string and the NOSHOWANDTELL flag, chosen by bit
	 // 0x40, are passed the same way to every family below.
	 camctrl =
		 pan_camctrl =
		 new RaptorFalconIIIControl(
			 this,
		    (RaptorClass0State)camstate,
		   vido==null ?
		    nullPxlibCameraLinkSerialControlParms() :
		    keeper.camlinkparm[getUnitID()],
		    camname,
		    cameraName(submodel),
		   vido==null ?
			nullPxlibCameraLinkSerialControl() :
		    new KxclibCamLinkSerialControl(kpxlib,getUnitID()),
		      (XXAP.okObscureEPIX() ? "EpixMode" : "") + "," +
		      XXAP.keywordCustomized("Raptor:Registers"),
		   (options & 0x40) != 0 ?
		   CameraControlPanel.NOSHOWANDTELL : 0
		);
	}
	if( (submodel == 0x3F8B) ||
	    (submodel == 0x3F91) ||
	    (submodel == 0x3F89) ||
	    (submodel == 0x3F94) ){
	 camctrl =
		 pan_camctrl =
		 new RaptorNinox1280Control(
			 this,
		    (RaptorClass0State)camstate,
		   vido==null ?
		    nullPxlibCameraLinkSerialControlParms() :
		    keeper.camlinkparm[getUnitID()],
		    camname,
		    cameraName(submodel),
		   vido==null ?
			nullPxlibCameraLinkSerialControl() :
		    new KxclibCamLinkSerialControl(kpxlib,getUnitID()),
		      (XXAP.okObscureEPIX() ? "EpixMode" : "") + "," +
		      XXAP.keywordCustomized("Raptor:Registers") + "," +
			  XXAP.keywordCustomized("RaptorOwl1280:ExtendedFrameRate"),
		   (options & 0x40) != 0 ?
		   CameraControlPanel.NOSHOWANDTELL : 0
		);
	}
	if( (submodel == 0x3F92) ||
		(submodel == 0x3F99)){
	 camctrl =
		 pan_camctrl =
		 new RaptorOwl640Control(
			 this,
			 (RaptorClass0State)camstate,
		   vido==null ?
		    nullPxlibCameraLinkSerialControlParms() :
		    keeper.camlinkparm[getUnitID()],
		    camname,
		    cameraName(submodel),
		   vido==null ?
			nullPxlibCameraLinkSerialControl() :
		    new KxclibCamLinkSerialControl(kpxlib,getUnitID()),
		      (XXAP.okObscureEPIX() ? "EpixMode" : "") + "," +
		      XXAP.keywordCustomized("Raptor:Registers"),
		   (options & 0x40) != 0 ?
		   CameraControlPanel.NOSHOWANDTELL : 0
		);
	}						
	if( (submodel == 0x3F93) ||
	    (submodel == 0x3F9F) ||
	    (submodel == 0x3F9E) ||
	    (submodel == 0x3FA0) ){							
	 camctrl =
		 pan_camctrl =
		 new RaptorHawk252Control(
			 this,
		    (RaptorClass0State)camstate,
		   vido==null ?
			nullPxlibCameraLinkSerialControlParms() :
		    keeper.camlinkparm[getUnitID()],
		    camname,
		    cameraName(submodel),
		   vido==null ?
			nullPxlibCameraLinkSerialControl() :
		    new KxclibCamLinkSerialControl(kpxlib,getUnitID()),
		    (XXAP.okObscureEPIX() ? "EpixMode" : "") + "," +
		      XXAP.keywordCustomized("Raptor:Registers"),
		   (options & 0x40) != 0 ?
		   CameraControlPanel.NOSHOWANDTELL : 0
		);
	}						
	if( (submodel == 0x3F0A) ||
	    (submodel == 0x3F95) ||
	    (submodel == 0x3F11) ||
	    (submodel == 0x3F96) ){
	 camctrl =
		 pan_camctrl =
		 new RaptorNinox640Control(
			 this,
			 (RaptorClass0State)camstate,
		   vido==null ?
			nullPxlibCameraLinkSerialControlParms() :
		    keeper.camlinkparm[getUnitID()],
		    camname,
			cameraName(submodel),
		   vido==null ?
			nullPxlibCameraLinkSerialControl() :
		    new KxclibCamLinkSerialControl(kpxlib,getUnitID()),
		    (XXAP.okObscureEPIX() ? "EpixMode" : "") + "," +
		      XXAP.keywordCustomized("Raptor:Registers"),
		   (options & 0x40) != 0 ?
		   CameraControlPanel.NOSHOWANDTELL : 0
		);
	}						
	if(submodel == 0x3F97){
	 camctrl =
		 pan_camctrl =
		 new RaptorOwl640TControl(
			 this,
			 (RaptorClass0State)camstate,
		   vido==null ?
			nullPxlibCameraLinkSerialControlParms() :
		    keeper.camlinkparm[getUnitID()],
		    camname,
			cameraName(submodel),
		   vido==null ?
			nullPxlibCameraLinkSerialControl() :
		    new KxclibCamLinkSerialControl(kpxlib,getUnitID()),
		    (XXAP.okObscureEPIX() ? "EpixMode" : "") + "," +
		      XXAP.keywordCustomized("Raptor:Registers"),
		   (options & 0x40) != 0 ?
		   CameraControlPanel.NOSHOWANDTELL : 0
		);
	}
	if(submodel == 0x3F98){
	 camctrl =
		 pan_camctrl =
		 new RaptorCondorControl(
			 this,
			 (RaptorClass0State)camstate,
		   vido==null ?
			nullPxlibCameraLinkSerialControlParms() :
		    keeper.camlinkparm[getUnitID()],
		    camname,
			cameraName(submodel),
		   vido==null ?
			nullPxlibCameraLinkSerialControl() :
		    new KxclibCamLinkSerialControl(kpxlib,getUnitID()),
		    (XXAP.okObscureEPIX() ? "EpixMode" : "") + "," +
		      XXAP.keywordCustomized("Raptor:Registers"),
		   (options & 0x40) != 0 ?
		   CameraControlPanel.NOSHOWANDTELL : 0
		);
	}
	MoiFrases basefrases = new MoiFrases(getClass());
	
	Kxcdevinfo kxcdevinfo =((Kxclib)kpxlib).getKxcdevinfo(getUnitID());

    // videoMode.
    // Falcon-III, Kestrel, Condor
    if( (submodel==0x3F8C) ||
        (submodel==0x3F8D) ||
        (submodel==0x3F9A) ||
        (submodel==0x3F9B) ||
        (submodel==0x3F8A) ||
        (submodel==0x3F9C) ||
        (submodel==0x3F98) ){
	    lst_videoMode =
	      new MuiListInput(this,
	        new RefIntVar(((RaptorClass0State)camstate).videoMode),
		basefrases, "Camera Readout Mode",MuiStyle.intWidth,
		true, 32);
	    lst_videoMode.addItem(basefrases,
		"Live - ITR",
		IntX.CC('i','c'));
	// This submodel gets no FFR entry, so its list offers three readout modes instead of four.
	if (submodel!=0x3F9A)
	    lst_videoMode.addItem(basefrases,
		"Live - FFR",
		IntX.CC('f','c'));
	    lst_videoMode.addItem(basefrases,
		"Ext. Triggered",
		IntX.CC('x','s'));
	    lst_videoMode.addItem(basefrases,
		"Btn. Triggered",
		IntX.CC('b','s'));
	    lst_videoMode.setTip(basefrases,
		"Camera's operating mode; a duplicate of the Readout Mode control for convenience. See the Raptor Photonic camera's manual for more information.");
	}				
    if( (submodel==0x3F8B) ||
    	(submodel==0x3F91) ||
    	(submodel==0x3F89) ||
    	(submodel==0x3F94) ||
    	(submodel==0x3F0A) ||
    	(submodel==0x3F95) ||
		(submodel==0x3F11) ||
		(submodel==0x3F96) ||
		(submodel==0x3F97) ){
	    lst_videoMode =
	      new MuiListInput(this,
	        new RefIntVar(((RaptorClass0State)camstate).videoMode),
		basefrases, "Camera Readout Mode",MuiStyle.intWidth,
		true, 32);
	    // The value 99 is the code for 'c', so framemode and setMuiDisable, which test the low
	    // byte of videoMode against 'c', treat Live as free running.
	    lst_videoMode.addItem(basefrases,
		"Live",
		99);
	    lst_videoMode.addItem(basefrases,
		"Ext. Triggered",
		IntX.CC('x','s'));
	    lst_videoMode.setTip(basefrases,
	    		"Camera's operating mode; a duplicate of the Readout Mode control for convenience. See the Raptor Photonic camera's manual for more information.");
	}
    if( (submodel==0x3F92) ||
		(submodel==0x3F99) ||
		(submodel==0x3F93) ||
		(submodel==0x3F9E) ||
		(submodel==0x3F9F) ){
	    lst_videoMode =
	      new MuiListInput(this,
	        new RefIntVar(((RaptorClass0State)camstate).videoMode),
		basefrases, "Camera Trigger Mode",MuiStyle.intWidth,
		true, 32);
	    lst_videoMode.addItem(basefrases,
		"Live",
		99);
	    lst_videoMode.addItem(basefrases,
		"Ext. Triggered",
		IntX.CC('x','s'));
	    // Only this submodel adds the continuous and button trigger modes to the trigger-mode
	    // list.
	    if( submodel==0x3F99){
			  lst_videoMode.addItem(basefrases,
				"Cont. Triggered",
				IntX.CC('c','s'));
			  lst_videoMode.addItem(basefrases,
					"Btn. Triggered",
					IntX.CC('b','s'));
	    }	    	  
	    lst_videoMode.setTip(basefrases,
	        "Camera's operating mode; a duplicate of the Trigger Mode control for convenience. See the Raptor Photonic camera's manual for more information.");
	}				
	// Submodels in none of the three groups get no video-mode list, so every later use of
	// lst_videoMode checks it for null.
	if(lst_videoMode!=null){
	    lst_videoMode.fixVar();
	}        

	// trigmode.
	dox_trigmode =
	       new MuiDoxInput(this,
		new RefIntVar(adjstate.trigmode),
		-1,
		true,131072);
	// Trigger mode is stored as a character code: 's' for single shot, 'c' for continuous.
	dox_trigmode.addItem(basefrases,
		"Single Shot", 's', true);
	dox_trigmode.addItem(basefrases,
		"Continuous", 'c',true);
	dox_trigmode.fixVar();
	dox_trigmode.setTip(basefrases,
    "In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");
	
	// triginput.
	lst_triginput =
		new MuiListInput(this,
	        new RefIntVar(adjstate.triginput),
	        basefrases,"Trigger Input",MuiStyle.intWidth,
	        true, 32);
	lst_triginput.addItem(basefrases,
		"None",
		110);
	lst_triginput.addItem(basefrases,
		"Rising Edge",
		43);
	lst_triginput.addItem(basefrases,
		"Falling Edge",
		45);
	lst_triginput.fixVar();
	lst_triginput.setTip(basefrases,
	"In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");
      
	// trigstyle.
		lst_trigstyle=
          new MuiListInput(this,
            new RefIntVar(adjstate.trigstyle),
	          basefrases,"Trigger Role",
	          MuiStyle.intWidth,
	    true, 32);
	      // The "Counted" value 'N' is what framemode compares against (byte)'N'; any other value,
	      // such as 126, falls to its default branch.
	      lst_trigstyle.addItem(basefrases,
	    "Continuous", 126);
	      lst_trigstyle.addItem(basefrases,
	    "Counted", 'N');
	      lst_trigstyle.fixVar();
	// exposure.
	ni_exposure =
		new MuiNumInput(this,
			basefrases,"Controlled Exposure",null,
        new RefDblVar(adjstate.exposure),
	new MoiConstraintDblTime(
		0.03279763857002296,
		Math.pow(2.,16.)*Math.pow(2.,7.)*1./30.49),
		new MoiStrDblTime(102,3,
			MuiStyle.intWidth, 15,2,2),
		new MoiIncDecDbl(10.),MuiStyle.intWidth,
		-1069481952);
		// The exposure range runs from the lower constant shown up to 2^16·2^7/30.49; values
		// outside it are held to those limits by the constraint object.
		ni_exposure.setTip(basefrases,
		    "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");
		
	// framerate.
	ni_framerate =
		new MuiNumInput(this,
			basefrases,"Controlled Frame Rate",null,
        new RefDblVar(adjstate.framerate),
        new MoiConstraintDblFreq(1./200,15.),
		new MoiStrDblFreq(102,3,MuiStyle.intWidth,
		786438, 262144, 262144),
		new MoiIncDecDbl(1.,1., 5,4),
        MuiStyle.intWidth,
            -1069481952);
		// The rate is limited to the range 1/200 to 15.
		ni_framerate.setTip(basefrases,
		"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");
    
	// Bound to adjstate.framerate like ni_framerate, with different display settings; both widgets
	// show and edit one stored value.
	ni_trigerate =
		new MuiNumInput(this,
			basefrases,"Min. Retrigger Period",null,
        new RefDblVar(adjstate.framerate),
        new MoiConstraintDblFreq(1./200,15.),
		new MoiStrDblFreq(102,3,MuiStyle.intWidth,
		786528, 32, 262144),
		new MoiIncDecDbl(1.,1., 5,4),
        MuiStyle.intWidth,
            -1069481952);
    
	// bitpack.
	lst_bitpack =
	        	new MuiListInput(this,
		        new RefIntVar(adjstate.bitpack),
		        basefrases,"Bit Packing",MuiStyle.intWidth,
		        true, 32);
         lst_bitpack.addItem(basefrases,
	    "Off", 0);
         // Packing can be turned On only on CL2E1-series boards with an FPGA level of at least 2,
         // or when no device information is available; otherwise only "Off" is offered.
         if( fpgaCL2E1Series(model) &&
        	(kxcdevinfo==null || kxcdevinfo.fpgalevel >= 2) ){
          lst_bitpack.addItem(basefrases,
	    "On", 1);         		
         }
        lst_bitpack.fixVar();
        lst_bitpack.setTip(basefrases,
     "Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files.");
    
	// bits.
	lst_bits =
            	new MuiListInput(this,
		        new RefIntVar(adjstate.bits),
		        basefrases,"Bit Depth",MuiStyle.intWidth,
		        true, 32);
            lst_bits.addItem(basefrases,
		    "8 Bits", 8);
            lst_bits.addItem(basefrases,
			    "12 Bits", 12);
            lst_bits.fixVar();
            lst_bits.setTip(basefrases,
		"Capture 12 bits per pixel value for higher dynamic range, 8 bits for smaller saved image sizes and reduced PCI bus overhead.");

	// orientation
	addOrientWidget(basefrases);

/*
 *  Other panels -
 *  Gain Offset Correction
 *  Auto Contrast Enhancement
 *  White Balance (Color cameras)
 */

	flp_framerate =
		new MuiFlip();
	// Maps the keys 'f' and 't' to the two rate widgets so a caller can pick which one to show;
	// the flip is only registered here.
	flp_framerate.addFlip('f',ni_framerate);
	flp_framerate.addFlip('t',ni_trigerate);

	// pan_ace.
	pan_ace =
	  new PIXCIDXXACEPanel(kpxlib,vido,vidi,
	  	keeper.aceparm[getUnitID()],0);

	// Reads the initial widget values into adjstate, then sets which widgets are enabled, before
	// the layout is built.
	getMuiInput(null);
	setMuiDisable(camstate);
	// Only the submodel that isColor accepts gets a white-balance panel, and with it the "Clr"
	// card.
	if( isColor(submodel) ){
	  pan_whitebalance2 =
	    new WhiteBalancePanel(null,kpxlib,vido,vidi,
		  keeper.wbparm[getUnitID()],577);
      }

	// The trigger box holds the mode list and the trigger-role list and exists only when a mode
	// list was built.
	if(lst_videoMode!=null){
	  box_trig = new MuiBoxN(basefrases,"Capture - Trigger",
	      new GridBagLayout(),3407872);
	  AwtX.gridBagAdd(box_trig,0,-1,1,1,
	      GridBagConstraints.EAST,lst_videoMode);
	  AwtX.gridBagAdd(box_trig,0,-1,1,1,
	      GridBagConstraints.EAST,lst_trigstyle);
	}
	MuiBoxN resBox = new MuiBoxN(basefrases,"Capture - Resolution",
		new GridBagLayout(),3407872);
	// Bit packing appears in the resolution box only for these submodels and only on a
	// CL2E1-series board.
	if( ((submodel==0x3F93) ||
		 (submodel==0x3F9F) ||
		 (submodel==0x3F9E) ||
		 (submodel==0x3FA0) ||
		 (submodel==0x3F92) ||
		 (submodel==0x3F99) ||
	     (submodel==0x3F89) ||
	     (submodel==0x3F94) ||
	     (submodel==0x3F8B) ||
	     (submodel==0x3F91) ||
	     (submodel==0x3F97)) &&
		 fpgaCL2E1Series(model)){
	    AwtX.gridBagAdd(resBox,0,-1,1,1,
	      GridBagConstraints.EAST,lst_bitpack);
	}
	if(lst_orient!=null)
	  AwtX.gridBagAdd(resBox,0,-1,1,1,
	      GridBagConstraints.EAST,lst_orient);
	AwtX.gridBagAdd(resBox,0,-1,1,1,
	        GridBagConstraints.EAST, // anchor 
	        GridBagConstraints.HORIZONTAL,//fill, 
	        btn_aoiall,
	        MuiStyle.getScaledVerticalInsets()
	        );
	AwtX.gridBagAdd(resBox,0,-1,1,1,
	        GridBagConstraints.EAST, // anchor 
	        GridBagConstraints.HORIZONTAL,//fill, 
	        btn_aoisub
	        );
	        
	MuiBoxN noteBox = new MuiBoxN(basefrases,"Note",
			new GridBagLayout(),3407872);
	addPreliminaryWarning(noteBox);
	
	card0 = new MuiCard(393216);
	// The note card is added only for this submodel and only when bit 2 of options is clear.
	if( (submodel==0x3F98) // Condor
	  &&  ((options & 2)==0))
		card0.addCard(basefrases,
				"!!",
				"Capt !!",
				noteBox);	
	card0.addCard(basefrases,
			"Buf",
			"Capt Buf",
			box_bufs);	
	card0.addCard(basefrases,
			"Res",
			"Capt Res",
			resBox);	
	  if(box_trig!=null)
		card0.addCard(basefrases,
				"Trig",
				"Capt Trig",
				box_trig);	
	
	
	// The outer tab set: "Capt" holds card0 beside the live box, followed by Color when present,
	// Preset, Norm and Ace.
	card = 
	  new MuiCard(1310720);
	  card.addCard(basefrases,
			"Capt",
			new MuiBorderPanel(null,null,new MuiInsetPanel(card0,4,0,0,0),null,box_live));
	  if(pan_whitebalance2!=null){
	    card.addCard(basefrases,
		"Clr","Color",
		new MuiBox1(basefrases,
		       "Color & White Balance",pan_whitebalance2));
	  }
	  card.addCard(basefrases,
			"Preset",
			pan_saved);
	  card.addCard(basefrases,
			"Norm",
			new MuiBox1(basefrases,
		      	"Pixel Normalization",
		      	pan_goc=
		      	new PIXCIDXXGainOffsetPanel(kpxlib,vido,vidi,
			PIXCIDXXGainOffsetPanel.NOTINLITE)));
	if(pan_ace!=null){
	  card.addCard(basefrases,
		"Ace",
		new MuiBox1(basefrases,
		       "Auto Contrast Enhancement",pan_ace));
	}
	// .card.
	swingSetLayout(new java.awt.BorderLayout());
	// The camera control panel sits on the right and the capture cards fill the centre.
	swingAdd(java.awt.BorderLayout.EAST,	
	    new MuiBox1(camname,pan_camctrl));

	swingAdd(java.awt.BorderLayout.CENTER,	
			new MuiBox1((vido==null ?
					kpxlib.getBoardName() :
					kpxlib.modelName(kpxlib.getConfModel(vido.getUnitID()),true)),
					card));

	pack();
	setDefaultLocation();
	setVisible(true);
	// With bit 0x40 set, hook setup is left to the setHooks override below, and the control panel
	// was built with NOSHOWANDTELL.
	if((options & 0x40)==0)
	super.setHooks();
  }
  
  /**
   * Under bit 0x40, runs the control panel's showAndTell before the base hooks; the constructor
   * skipped both in that mode.
   */
  protected void setHooks(){
	if((_options & 0x40)!=0 &&
	   pan_camctrl instanceof RaptorClass0Control)
	  ((RaptorClass0Control)pan_camctrl).showAndTell();
	super.setHooks();
}
  /**
   * Copies camera state, serial parameters and capture settings back to the keeper before the
   * control panel is disposed, so its final state is read while it still exists.
   */
  public void dispose(){

	if(pan_camctrl!=null){
      try{
	// A control panel whose state is not a RaptorClass0State throws here, and the keeper keeps its
	// previous state.
	keeper.camstate[getUnitID()] =
	  (RaptorClass0State)pan_camctrl.getCameraState();
      }catch(ClassCastException e){}
      // Serial parameters are stored back only when their runtime class matches the class already
      // in the keeper, so a placeholder set never replaces live parameters.
      if(pan_camctrl.getRS232Parms().getClass().getName().equals(
	       keeper.camlinkparm[getUnitID()].getClass().getName()))
	keeper.camlinkparm[getUnitID()] =
	(KxclibCamLinkSerialControlParms)
		pan_camctrl.getRS232Parms();
	// Capture settings are saved only when a control panel exists, and a clone is stored so later
	// edits elsewhere cannot change the saved copy.
	keeper.adjstate[getUnitID()] =
	  (PIXCIDXXRaptorClass0State)adjstate.clone();
      }
	if(pan_camctrl!=null)
		pan_camctrl.dispose();
	if(pan_ace!=null)
		keeper.aceparm[getUnitID()] = pan_ace.getParmsCopy();
	if( pan_whitebalance2!=null )
	  keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();
	
	super.dispose();
  }  

  /**
   * Reports this window as a custom camera adjustment type.
   */
  public static int getAdjustPanelType(){
    return(TYPECAMERACUSTOM);
  }

  /**
   * box_trig and lst_videoMode may both be null when no mode list was built.
   */
  protected void snapExsyncParameters(RefString ret,
		  Object args[]){
    snapParameters(ret,args,box_trig,lst_videoMode);
  }



  /**
   * Copies widget values into adjstate. src names the widget that changed; null means read all of
   * them.
   */
  void getMuiInput(Object src){
    adjstate.bits = lst_bits.getTheVar().get();
    adjstate.bitpack = lst_bitpack.getTheVar().get();
    adjstate.trigmode = dox_trigmode.getTheVar().get();
    adjstate.triginput = lst_triginput.getTheVar().get();
    adjstate.trigstyle = lst_trigstyle.getTheVar().get();
    adjstate.exposure =
    ((RefDbl)ni_exposure.getTheVar()).get();
    // Both rate widgets write adjstate.framerate. Only the widget that changed is read; when src
    // is null both are read and the retrigger widget's value is stored last.
    if(src==null || src==ni_framerate)
    adjstate.framerate =
    ((RefDbl)ni_framerate.getTheVar()).get();
   if(src==null || src==ni_trigerate)
    adjstate.framerate =
    ((RefDbl)ni_trigerate.getTheVar()).get();
    super.getMuiInput(src);
  }
  /**
   * The reverse of getMuiInput: pushes adjstate, and the camera's videoMode, back into the
   * widgets. Both rate widgets show the one framerate value.
   */
  void setMuiInput(){
    lst_bitpack.updateVar(adjstate.bitpack);
    lst_bits.updateVar(adjstate.bits);
    ni_exposure.updateVar(adjstate.exposure);
    ni_framerate.updateVar(adjstate.framerate);
    ni_trigerate.updateVar(adjstate.framerate);
    lst_triginput.updateVar(adjstate.triginput);
    lst_trigstyle.updateVar(adjstate.trigstyle);
    dox_trigmode.updateVar(adjstate.trigmode);
    if( lst_videoMode!= null)
    lst_videoMode.updateVar(
      ((RaptorClass0State)camstate).videoMode
    );
  	super.setMuiInput();
  }


  void setMuiConstraints(CameraState camstate,
		  Kpxvidstate vidstate){

    RaptorClass0State cam =(RaptorClass0State)camstate;

    super.setMuiConstraints(camstate,vidstate);

  }


  /**
   * Enables or disables widgets from the current state. Only widgets handled here change; the rest
   * is left to the base class.
   */
  void setMuiDisable(CameraState camstate,
		  Kpxvidstate vidstate){
    RaptorClass0State cam =(RaptorClass0State)camstate;

    // The mode can be changed only while the camera's serial channel is open, or while working
    // offline.
    if( lst_videoMode!= null)
      lst_videoMode.setActive(
    	  pan_camctrl.isChannelOpenOrOffline(),0);
   lst_bits.setActive(true,0);
   // Packing matters only above 8 bits; with 8 bits the packing list is disabled.
   lst_bitpack.setActive(adjstate.bits != 8,0);
   // A free-running mode, with 'c' in the low byte, disables the trigger-role list because
   // framemode then ignores trigstyle.
   lst_trigstyle.setActive(
	(cam.videoMode & 255) != 'c',0);
    super.setMuiDisable(camstate,vidstate);
  }


  /**
   * Derives camera and widget settings from the current video format: subsampling and AOI for one
   * group of submodels, then bit depth and packing for all, then the field periodicity.
   */
  void formatToCameraAndWidgets(CameraState camstate,
		  Kpxvidstate vidstate){
    RaptorClass0State cam =(RaptorClass0State)camstate;


    // restore consistency via imaging geometry.
    // Falcon-III, Kestrel, Condor
    if( (submodel==0x3F8C) ||
		(submodel==0x3F8D) ||
		(submodel==0x3F9A) ||
		(submodel==0x3F9B) ||
		(submodel==0x3F8A) ||
		(submodel==0x3F9C) ||
		(submodel==0x3F98) ){
	int ysamp =0, xsamp =0;
	// Subsampling is read from pixelwidth[0] and pixelheight[0] only when the second factors are
	// both 1. For example, xsamp 2 and ysamp 2 pack as (2<<8)|2, which is 514.
	if( vidstate.vidformat.pixelwidth[1]==1 &&
	    vidstate.vidformat.pixelheight[1]==1 ){
            ysamp = vidstate.vidformat.pixelheight[0];
            xsamp = vidstate.vidformat.pixelwidth[0];
	    cam.subsample =
	      (xsamp<<8)|(ysamp&255);
	}

	// For submodels in the group other than the four excluded codes, the AOI is rescaled when it
	// no longer matches the format. Example: aoiHeight 1024, ysamp 2 and yviddim[1] 500 give
	// ceil(1024/2) = 512, which differs from 500, so aoiHeight becomes 1000.
	if( ( (submodel!=0x3F8C) &&
	 (submodel!=0x3F8D) &&
	 (submodel!=0x3F9B) &&
	 (submodel!=0x3F9A) )  &&
	    ((vidstate.vidformat.yviddim[1]!=
		(int)Math.ceil(
	          (double)(cam.aoiHeight)/(cam.subsample&0xFF))) ||
		(vidstate.vidformat.xviddim[1]!=
		 (int)Math.ceil(
	         (double)(cam.aoiWidth)/(cam.subsample>>8))) )){
	  // Uses integer products, so the AOI becomes an exact multiple of the subsample factor.
	  cam.aoiHeight =
	    vidstate.vidformat.yviddim[1]*(cam.subsample&0xFF);
	  cam.aoiWidth =
	    vidstate.vidformat.xviddim[1]*(cam.subsample>>8);
	}
    }
	// bitspixel, bitpack.
	adjstate.bits =
	vidstate.vidformat.dat.pixbits[0][0][0];
	// At 8 bits or fewer, bitpack keeps its previous value. Above 8, it is 1 when the 0x1000 bit
	// of pixmems is set, as it is in the 4099 that widgetsToCameraAndFormat writes for packed
	// data.
	if(adjstate.bits>8){
	  adjstate.bitpack =
	    ((vidstate.vidformat.dat.pixmems[0]&0x1000)!=0 ? 1 : 0);
	}
	framemode(cam,vidstate);

    super.formatToCameraAndWidgets(camstate,vidstate);
  }


  /**
   * The reverse of formatToCameraAndWidgets: writes the camera's AOI and subsampling into the
   * format dimensions, adds extra shaping for some submodels, and sets one control bit for one
   * submodel.
   */
  void cameraToFormatAndWidgets(CameraState camstate,
		  Kpxvidstate vidstate){
    RaptorClass0State cam =(RaptorClass0State)camstate;

    // image sizes.
    int
    ysamp = (cam.subsample & 255),
    xsamp = cam.subsample >> 8;
    // Falcon-III, Kestrel, Condor
    if( (submodel==0x3F8C) ||
		(submodel==0x3F8D) ||
		(submodel==0x3F9A) ||
		(submodel==0x3F9B) ||
		(submodel==0x3F8A) ||
		(submodel==0x3F9C) ||
		(submodel==0x3F98) ){
    vidstate.vidformat.yviddim[1]=
    (int)Math.ceil((double)cam.aoiHeight/ ysamp );
    vidstate.vidformat.xviddim[1]=
    (int)Math.ceil((double)cam.aoiWidth / xsamp);
	// X.
	vidstate.vidformat.pixelwidth[0] = xsamp;
	vidstate.vidformat.pixelwidth[1] = 1;
	// Y.
	vidstate.vidformat.pixelheight[0] = ysamp;
	vidstate.vidformat.pixelheight[1] = 1;
	// For these four submodels, any horizontal subsampling drops one column from xviddim[1] and
	// sets both dimension [3] entries to 1.
	if( ( (submodel==0x3F8C) ||
	 (submodel==0x3F8D) ||
	 (submodel==0x3F9A) ||
	 (submodel==0x3F9B) ) && xsamp != 1 ){
	vidstate.vidformat.xviddim[1]--;
	vidstate.vidformat.xviddim[3] = 1;
	vidstate.vidformat.xdatdim[3] = 1;
	}
    if(submodel==0x3F98){ // Condor
		// A vertical factor of 255 collapses the image to a single row of height aoiHeight, and
		// sets both second pixel factors to 3.
		if(ysamp == 255){
		vidstate.vidformat.yviddim[1] = 1;
		vidstate.vidformat.pixelheight[0] = cam.aoiHeight;
		vidstate.vidformat.pixelwidth[1] = 3;
		vidstate.vidformat.pixelheight[1] = 3;
		}
		// Striped mode: each nonzero entry in aoiFlags counts as one stripe. Example: three
		// nonzero flags and aoiHeight 600 give 3 rows with pixelheight[0] set to 200.
		if(cam.aoiMode == 't'){ // striped
			int count = 0;
			for(int iSt = 0; iSt < cam.aoiFlags.length; iSt++){
				if( cam.aoiFlags[ iSt ] != 0 ){
					count++;
				}
			}
		// Striped mode runs after the 255 case, so its row count and factors of 5 replace the
		// values set there.
		vidstate.vidformat.yviddim[1] = count;
		vidstate.vidformat.pixelheight[0] = (cam.aoiHeight / count);
		vidstate.vidformat.pixelwidth[1] = 5;
		vidstate.vidformat.pixelheight[1] = 5;
		}
		}
    }
		// Bit 0x10 of CLCCSEhi is cleared when the control panel reports the DVAL option and set
		// otherwise; a panel of another class is ignored.
		if(submodel==0x3F92){
		try{
		  if(((RaptorOwl640Control)pan_camctrl).isOwl640SUseDval())
			vidstate.xcdxxformat.CLCCSEhi &=~
			 0x10;
		  else 
			vidstate.xcdxxformat.CLCCSEhi |=
			  0x10;
		}catch(ClassCastException e){}
		}

	super.cameraToFormatAndWidgets(camstate,vidstate);
  }



  
  /**
   * Writes adjstate's bit depth and packing into the video format for the listed submodels; the
   * frame mode is applied to every submodel.
   */
  void widgetsToCameraAndFormat(CameraState camstate,
		  Kpxvidstate vidstate,Object src){
    RaptorClass0State cam =(RaptorClass0State)camstate;

	// bitspixel, bitpack.
    if( (submodel==0x3F93) ||
		(submodel==0x3F9F) ||
		(submodel==0x3F9E) ||
		(submodel==0x3FA0) ||
		(submodel==0x3F92) ||
		(submodel==0x3F99) ||
	    (submodel==0x3F89) ||
	    (submodel==0x3F94) ||
	    (submodel==0x3F8B) ||
	    (submodel==0x3F91) ||
	    (submodel==0x3F97) ){
	vidstate.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
	vidstate.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
	// Above 8 bits, unpacked data uses pixmems 2 with both dimension [3] entries at 2.
	if(adjstate.bits>8){
	     vidstate.vidformat.dat.pixmems[0] =2;
	     vidstate.vidformat.xviddim[3] = 2;
	     vidstate.vidformat.xdatdim[3] = 2;
          // Packing is applied only on CL2E1-series boards; 4099 has the 0x1000 bit that
          // formatToCameraAndWidgets reads back as bitpack 1.
          if(fpgaCL2E1Series(model) && adjstate.bitpack!=0){
	     vidstate.vidformat.dat.pixmems[0] =4099;
	     vidstate.vidformat.xviddim[3] = 2;
	     vidstate.vidformat.xdatdim[3] = 2;
          }
	}else{
	     // 8-bit data uses pixmems 1 with both dimension [3] entries at 4.
	     vidstate.vidformat.dat.pixmems[0] =1;
	     vidstate.vidformat.xviddim[3] = 4;
	     vidstate.vidformat.xdatdim[3] = 4;
	}
	}

	// The frame mode is set after the bit settings and before the base class runs.
	framemode(cam,vidstate);

	
    super.widgetsToCameraAndFormat(camstate,vidstate,src);
  }



  private void ratecalc(
		  CameraState camstate,
		  Kpxvidstate vid){
      RaptorClass0State cam =(RaptorClass0State)camstate;
  }

  /**
   * Sets fieldperiodicity from the camera mode and trigger role: 1 when the low byte of videoMode
   * is 'c' (free running), 2 for the counted role 'N', otherwise 8.
   */
  private void framemode(
		  CameraState camstate,
		  Kpxvidstate vid){
      RaptorClass0State cam =(RaptorClass0State)camstate;

	// Returns early, so in free-running mode trigstyle has no effect.
	if(
	(cam.videoMode & 255)=='c'){ // free running mode.
	   vid.vidformat.is.fieldperiodicity =
	   1;
	return;
	}
	if(adjstate.trigstyle == (byte)'N' ){
	vid.vidformat.is.fieldperiodicity =
	  2;
	}else{
	vid.vidformat.is.fieldperiodicity =
	  8;
	}
	}


  /**
   * A change to the mode list is passed to the control panel's own mode list and handler, and then
   * the method returns, skipping getMuiInput and muiAction1.
   */
  public void muiAction(
		  Object src,
		  Object fmt,Object dst){

	// forward the mode to the camera control panel
	if(lst_videoMode != null && src == lst_videoMode){
	  // Updates the panel's widget value first so its muiAction reads the new mode.
	  if(pan_camctrl instanceof RaptorClass0Control){
	    ((RaptorClass0Control)pan_camctrl).
	      lst_videoMode.updateVar(
		lst_videoMode.getTheVar().get());
	    ((RaptorClass0Control)pan_camctrl).
	      muiAction(
	      ((RaptorClass0Control)pan_camctrl).
	      lst_videoMode,null,null);
	    }
	// The mode lives in camstate, not adjstate, so there is nothing to read back here.
	return;
	}

	if(src instanceof MuiInput)
	  getMuiInput(src); // which mui input was changed?
	super.muiAction1(src,fmt);
  }


  /**
   * Rebuilds the format's control-data buffer so it carries the camera's upload stream. For the
   * listed submodels a header, end-of-transmission bytes and a preamble are laid out first; for
   * every submodel the fresh upload stream is then appended after the header counts. Serial errors
   * are logged, not thrown.
   */
  protected void exportCameraToFormat(
		  CameraState camstate,
		  Kpxvidstate vidstate){
	  RaptorClass0State cam =(RaptorClass0State)camstate;

	if(pan_camctrl==null)
		return;
	try{
	// For these submodels the layout is reset, end-of-transmission, preamble, then body; the
	// counts stored below let later code find each part.
	if( (submodel==0x3F8A) ||
	    (submodel==0x3F9C) ||
	    (submodel==0x3F8B) ||
	    (submodel==0x3F91) ||
        (submodel==0x3F89) ||
        (submodel==0x3F94) ||
    	(submodel==0x3F8C) ||
    	(submodel==0x3F8D) ||
    	(submodel==0x3F9A) ||
		(submodel==0x3F9B) ||
		(submodel==0x3F0A) ||
		(submodel==0x3F95) ||
		(submodel==0x3F11) ||
		(submodel==0x3F96) ||
		(submodel==0x3F97) ||
		(submodel==0x3F98)
	   ){  // append control
	// Fixed preamble bytes; the last byte holds the checksum computed below.
	byte[] preamb =
 {
	 4,
	 79,
	 18,
	 80,
	 0, // checksum, set below.
 };

	byte[] bodyhd =
		pan_camctrl.getUploadDataStream(
			CameraControlRS232.STREAMFORMAT_LENGTHDATA
			);
	// Without a checksum, only the first eot byte is used; eotextent grows to the full length when
	// cam.chksum is set.
	byte[] eot = { 80,
		       0, // but chksum indeterminate.
		      };

	int options = 12;
		int eotextent = eot.length-1; // eot - chksum.
		// With checksums on, one preamble byte and the options value change, and the eot checksum
		// byte is included.
		if(cam.chksum){
	preamb[2] = 114;
	eotextent = eot.length;
	options = 13;
		}
	// The checksum is the XOR of preamble bytes 1 to 3, so it must be computed after the chksum
	// branch changes byte 2.
	preamb[4] = (byte)(preamb[1] ^
		  preamb[2] ^
		  preamb[3]);

	// Only the reset and transmit end-of-transmission parts of the old buffer are kept; any old
	// receive, init or body bytes are dropped.
	int hdextent = vidstate.camcntl.cntlcntreset +
		       vidstate.camcntl.cntlcntxmteot;
	byte[] bodydat =
		new byte[hdextent+eotextent
		+preamb.length+bodyhd.length];

	// Laid out in order: the kept header, eot, preamble, then the body. Example: hdextent 4,
	// eotextent 1, a 5-byte preamble and a 20-byte body give a 30-byte buffer with the body at
	// offset 10.
	System.arraycopy(vidstate.camcntl.cntldata8,0,
		 bodydat,0,hdextent);
	System.arraycopy(eot,0,
		 bodydat,hdextent,eotextent);
	System.arraycopy(preamb,0,
		 bodydat,hdextent+eotextent,
	          preamb.length);
	System.arraycopy(bodyhd,0,
		 bodydat,hdextent+eotextent+preamb.length,
	         bodyhd.length);

	// .preamb, bodyhd, eot.
	vidstate.camcntl.cntlcntrcveot=eotextent;
	// The preamble length becomes the init count, which downloadFormatToCamera uses to find where
	// data starts.
	vidstate.camcntl.cntlcntinit = preamb.length;
	vidstate.camcntl.cntlcntadj=bodyhd.length;
	vidstate.camcntl.cntloptions=options;
	vidstate.camcntl.cntldata8 = bodydat;
	}
       // place the upload data after the control header
       int cntlcnt = vidstate.camcntl.cntlcntreset +
		       vidstate.camcntl.cntlcntxmteot +
		       vidstate.camcntl.cntlcntrcveot +
                       vidstate.camcntl.cntlcntinit;
       // The stream is fetched again. cntlcnt ends at the preamble, so the body copied in the
       // block above is cut off and this fresh stream takes its place.
       byte[] bodydat =
      	pan_camctrl.getUploadDataStream(
	        CameraControlRS232.STREAMFORMAT_LENGTHDATA
	);

 	// For submodels outside the list, the existing receive and init counts are used as they stand.
 	byte[] databuf = new byte[cntlcnt+bodydat.length];
	System.arraycopy(vidstate.camcntl.cntldata8,0,
		  databuf,0,cntlcnt);
	System.arraycopy(bodydat,0,
		  databuf,cntlcnt,bodydat.length);

	vidstate.camcntl.cntldata8 = databuf;
	vidstate.camcntl.cntlcntadj=bodydat.length;

	// Timeout and retries only rise, never fall below what the format already had; the retries get
	// one extra attempt on top of the panel's own count.
	vidstate.camcntl.cntlrcvtout =
	  Math.max(vidstate.camcntl.cntlrcvtout,
                pan_camctrl.getUploadDataTimeout());
	// Example: a stored count of 2 with the panel asking for 3 gives max(2, 4), which is 4.
	vidstate.camcntl.cntlretries =
	  Math.max(vidstate.camcntl.cntlretries,
		pan_camctrl.getUploadDataRetries()+1);
	SerialControlParms sparms =
	  pan_camctrl.getRS232Parms();
	// The first control parameter is the baud rate times ten; with no serial parameters it is left
	// as it was.
	if(sparms!=null)
	  vidstate.camcntl.cntlparms[0] =
	  sparms.baud*10;
	} catch(SerialControlException e){
	  ErrLog.post(this,e);
	}
  }

  /**
   * Copies the upload data back from the format's control buffer into the camera control panel. It
   * does nothing unless the control mode is 4 and the buffer holds adjustment bytes.
   */
  void downloadFormatToCamera(
		  CameraState camstate,
		  Kpxcamcntl camcntl){

    if( camcntl.cntlmode !=
	4)
		return;

    if( camcntl.cntlcntadj==0)
		return;

	try{
		// For the listed submodels the init (preamble) bytes are handed over together with the
		// body; for any other submodel only the body after the init bytes is handed over.
		if( (submodel==0x3F8A) ||
		    (submodel==0x3F9C) ||
		    (submodel==0x3F8B) ||
		    (submodel==0x3F91) ||
		    (submodel==0x3F89) ||
		    (submodel==0x3F94) ||
		    (submodel==0x3F8C) ||
		    (submodel==0x3F8D) ||
		    (submodel==0x3F9A) ||
			(submodel==0x3F9B) ||
			(submodel==0x3F92) ||
			(submodel==0x3F99) ||
			(submodel==0x3F0A) ||
			(submodel==0x3F95) ||
			(submodel==0x3F11) ||
			(submodel==0x3F96) ||
			(submodel==0x3F93) ||
			(submodel==0x3F9F) ||
			(submodel==0x3F9E) ||
			(submodel==0x3FA0) ||
			(submodel==0x3F97) ||
			(submodel==0x3F98)
	){ // noninjecting.
	// Starts after the reset, transmit and receive end-of-transmission parts, so the copy begins
	// at the preamble that exportCameraToFormat placed there.
	byte[] bodydat = 
	  new byte[camcntl.cntlcntadj+camcntl.cntlcntinit];

	System.arraycopy(camcntl.cntldata8,
		  (camcntl.cntlcntreset +
		  camcntl.cntlcntxmteot +
		  camcntl.cntlcntrcveot),
		 bodydat,0,bodydat.length);
	pan_camctrl.setUploadDataStream(bodydat);
	}else{ // injecting.
	// Skips the init bytes as well, so only the cntlcntadj body bytes are copied.
	byte[] bodydat = 
	  new byte[camcntl.cntlcntadj];

	System.arraycopy(camcntl.cntldata8,
		  (camcntl.cntlcntreset +
		  camcntl.cntlcntxmteot +
		  camcntl.cntlcntrcveot +
                  camcntl.cntlcntinit),
		 bodydat,0,bodydat.length);
	
	pan_camctrl.setUploadDataStream(bodydat);
	}
	}catch(SerialControlException e){
	  ErrLog.post(this,e);
	}
  }

  

  
  /**
   * Only the 0x3FA0 code counts as color; every other code returns false.
   */
  private boolean isColor(int submodel){
	    switch( (submodel) ){
	    case 0x3FA0: // HAWK-1920-C
			return(true);
		}
	    return(false);
	  }

	  /**
	   * Maps each supported submodel code to a display name; some names are shared by two codes.
	   */
	  private String cameraName(int submodel){
		switch(submodel){
		case 0x3F0A:
			return("Owl-CL-640");
		case 0x3F11:
			return("Ninox-640");
		case 0x3F89:
			return("Owl-1280");
		case 0x3F8A:
			return("Kestrel");
		case 0x3F8B:
			return("Ninox-1280");
		case 0x3F8C:
			return("Falcon-III");
		case 0x3F8D:
			return("Falcon-III");
		case 0x3F91:
			return("Ninox-1280");
		case 0x3F92:
			return("OWL-CL-640-SWIR");
		case 0x3F93:
			return("HAWK-252");
		case 0x3F94:
			return("Owl-1280");
		case 0x3F95:
			return("Owl-CL-640");
		case 0x3F96:
			return("Ninox-640");
		case 0x3F97:
			return("Owl-640T");
		case 0x3F98:
			return("Condor");
		case 0x3F99:
			return("Ninox-CL-640-SU");
		case 0x3F9A:
			return("Falcon-III-XOFF");
		case 0x3F9B:
			return("Falcon-III-XO/XV");
		case 0x3F9C:
			return("Kestrel-1000");
		case 0x3F9E:
			return("HAWK-1920");
		case 0x3F9F:
			return("HAWK-800");
		case 0x3FA0:
			return("HAWK-1920-C");
		}
		// Unknown codes get an empty name.
		return("");
	  }


/**
 * White-balance panel with a single color mode, "Uncorrected"; the 0x1000 bit is always added to
 * the options passed to the base panel.
 */
class WhiteBalancePanel extends PIXCIDXXWhiteBalance3Panel{
  public WhiteBalancePanel(
    CameraControlPanel
      panref,
    Kpxlib kpxlib,
    VideoImageObj
      vido,
    ImageVorkerVideo
      vidi,
    PIXCIDXXWhiteBalanceParms
      adjparms,
    int
      options){
    super(
          panref,
          kpxlib,
          vido,
          vidi,
          adjparms,
          options|0x1000);
  }

//
// configuration.
//

  protected String[] _ctmodes() { return(new String[]{"Uncorrected"}); }
  protected int _nctmodes() { return(1); }
  protected String nameOfStdFilter() { return(null); }
  /**
   * Fills dst for a mode index and returns false when indexToTriplet returns -1 for it. Every
   * valid index takes the default case, so all modes are set up as uncorrected.
   */
  protected boolean enumModeParms(int mod, PIXCIDXXWhiteBalanceParms.WBC dst){
	  if(this.indexToTriplet(mod)==-1){
	      return(false);
	  }
	  // The triplet packs three bytes. Example: 0x010203 gives quadix 1, trimod 2 and bayer 3.
	  final int quadix = ((this.indexToTriplet(mod)>>16) & 0xFF);
	  final int trimod =  ((this.indexToTriplet(mod)>>8) & 0xFF);
	  final int bayer = ((this.indexToTriplet(mod)>>0) & 0xFF);
	  dst.vidimage = new Kpxvidimage();
	  // When option 0x200 is clear, the Bayer code sets bp.arg[0]; codes outside 0 to 4 leave it
	  // unchanged.
	  if((options & 0x200) == 0){
	      switch(bayer){
	      case 0: dst.vidimage.bp.arg[0] = 27; break;
	      case 1: dst.vidimage.bp.arg[0] = 51; break;
	      case 2: dst.vidimage.bp.arg[0] = 15; break;
	      case 3: dst.vidimage.bp.arg[0] = 18; break;
	      case 4: dst.vidimage.bp.arg[0] = 0; break;
	      }
	  }
	  dst.vidimage.cs.mode =0;
	  // The switch has only a default case, so the computed index does not change the result.
	  switch( quadix * _ncqmodes()+trimod ){
	  default: // uncorrected.
	      dst.vidimage.cs.mode = 0;
	      dst.vidimage.cs.order = 1;
	      dst.vidimage.wb.mode = 0;
	      dst.vidimage.wb.gamma[0][0] = 1000;
	      dst.saturation = 100;
	      setIdentity(dst.ccintorgb);
	      if(dst.vidimage.wb.mode != 0){
		  LinearAlgebra.copy(dst.ccintorgb,dst.csintorgb);
	      }
	        // Copies the row-0 gamma, dark reference, bright target and bright reference values
	        // into rows 0 and 1, so both rows hold the same settings.
	        for(int i0 = 0; i0 < 2; i0++){
				dst.vidimage.wb.gamma[i0][0] = dst.vidimage.wb.gamma[i0][1] =
					dst.vidimage.wb.gamma[i0][2] = dst.vidimage.wb.gamma[0][0];
				dst.vidimage.wb.darkreference[i0][0] = dst.vidimage.wb.darkreference[i0][1] =
					  dst.vidimage.wb.darkreference[i0][2] = dst.vidimage.wb.darkreference[0][0];
                	dst.vidimage.wb.brighttarget[i0][0] = dst.vidimage.wb.brighttarget[0][0];
                	dst.vidimage.wb.brighttarget[i0][1] = dst.vidimage.wb.brighttarget[0][1];
                	dst.vidimage.wb.brighttarget[i0][2] = dst.vidimage.wb.brighttarget[0][2];

                        for(int i1 = 0; i1 < 3; i1++ ){
							dst.vidimage.wb.brightreference[i0][i1] = dst.vidimage.wb.brightreference[0][i1];
						}
					}
				  
	      return(true);
	  }
  }

}

}
