/*
 * Builds a camera capture-adjust dialog that holds bit depth and bit packing in a
 * PIXCIDXXSV5642State, camera settings in a SiliconVideo5642Control, and color settings in an
 * inner white-balance panel. The constructor loads per-unit state from the shared keeper, builds
 * the widgets and lays them out, and dispose stores the state back under the same unit ID. The
 * translation methods move values between the video format (Kpxvidstate), the camera state and the
 * widgets, and each one ends by calling its superclass counterpart. exportCameraToFormat appends
 * the camera's upload bytes to the format's control data, and downloadFormatToCamera reads them
 * back from there.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXSV5642Adjust extends XCAPCaptureAdjustPanel
					    implements MuiInputee {

  /**
   * Shared by every instance; its arrays are indexed by getUnitID(), so each board unit keeps its
   * own saved state.
   */
  final PIXCIDXXSV5642Parms keeper = PIXCIDXXSV5642Parms.keeper;
  MuiListInput lst_bits, lst_bitpack;
  PIXCIDXXSV5642State adjstate;
  SiliconVideo5642Control pan_camctrl;
  /**
   * Model 18 gets a 12-bit choice in place of 10 bits, a default of 12 bits, and the opposite
   * mapping of scan bit 0.
   */
  int model, submodel;
  MuiCard card, card0;
  MuiBoxN box_trig;
  KxclibI2CSerialControl i2c;

  public PIXCIDXXSV5642Adjust (MuiFrame fr, Kpxlib kxlib, VideoImageObj vimgobj,
			ImageVorkerVideo worker, int options,
			int model, int submodel,
			String camname) {
    super(fr, kxlib, vimgobj, worker, true, options | 0x100);
    this.model = model;
    this.submodel = submodel;

    // Bit 1 of options, or no saved state for this unit, starts from defaults; otherwise the panel
    // edits a clone, and the keeper entry is only replaced in dispose.
    if ((options & 1) != 0 ||
	keeper.adjstate[getUnitID()] == null)
      captadjparms = adjstate = new PIXCIDXXSV5642State(model, submodel);
    else {
      captadjparms = adjstate = (PIXCIDXXSV5642State)
	keeper.adjstate[getUnitID()].clone();
    }

    if ((options & 1) != 0 ||
	keeper.camstate[getUnitID()] == null)
      keeper.camstate[getUnitID()] = new SiliconVideo5642State();

    if ((options & 4) == 0 &&
	keeper.i2cparm[getUnitID()] != null) {
      // saved I2C parameters are not reused
    }
    // A fresh I2C parameter object is stored on every construction; its flag argument is true only
    // when a video image object was given.
    keeper.i2cparm[getUnitID()] =
      new KxclibI2CSerialControlParms(vimgobj != null, "SCCB");

    camstate =
      (SiliconVideo5642State) keeper.camstate[getUnitID()].clone();

    MoiFrases frases = new MoiFrases(getClass());

// Capture Panel Widgets

    lst_bits = new MuiListInput
      (this, new RefIntVar(adjstate.bits), frases, "Bit Depth",
       MuiStyle.intWidth, true, 32);
    // The list offers 8 bits plus either 12 (model 18) or 10, matching what
    // widgetsToCameraAndFormat handles.
    lst_bits.addItem(frases, "8 Bits", 8);
    if (model == 18) lst_bits.addItem(frases, "12 Bits", 12);
    else lst_bits.addItem(frases, "10 Bits", 10);
    lst_bits.fixVar();
    if (model == 18) {
      lst_bits.setTip
	(frases, "Capture 12 bits per pixel value for higher dynamic range, " +
	 "8 bits for smaller saved image sizes " +
	 "and reduced PCI bus overhead.");
    } else {
      lst_bits.setTip
	(frases, "Capture 10 bits per pixel value for higher dynamic range, " +
	 "8 bits for smaller saved image sizes " +
	 "and reduced PCI bus overhead.");
    }

    lst_bitpack = new MuiListInput
      (this, new RefIntVar(adjstate.bitpack), frases, "Bit Packing",
       MuiStyle.intWidth, true, 32);
    lst_bitpack.addItem(frases, "Off", 0);
    // Only fpgaCL2E1Series models can choose "On"; other models only offer Off, so bitpack stays 0
    // in the widget.
    if (fpgaCL2E1Series(model))
      lst_bitpack.addItem(frases, "On", 1);
    lst_bitpack.fixVar();
    lst_bitpack.setTip
      (frases,
       "With a Bit Depth of 10: " +
       "Select unpacked, Off, for faster display rates and processing; " +
       "select On for a smaller frame buffer, more " +
       "frame buffers in a given amount of memory, " +
       "and smaller and more efficient video to disk files.");

    pan_whitebalance2 =
      new WhiteBalance2Panel
	(pan_camctrl, kxlib, vimgobj, worker, keeper.wbparm[getUnitID()],
	 513);

    addBayerSharpenWidget(frases);
    addBayerAlgWidget(frases);
    addOrientWidget(frases);  

    // The I2C control uses the image object's unit bit, or 0 when there is none; options bit 0x40
    // selects NOSHOWANDTELL, which setHooks handles later.
    camctrl = pan_camctrl =
      new SiliconVideo5642Control
	(this, (SiliconVideo5642State) camstate,
	 keeper.i2cparm[getUnitID()],
	 camname, "",
	 vimgobj == null ? new KxclibI2CSerialControl
	 	(kxlib, 0, kxlib != null ? kxlib.modelName(model) : "", 120, true) :
			  new KxclibI2CSerialControl
	 	(kxlib, vimgobj.getUnitBit(), kxlib != null ? kxlib.modelName(model) : "", 120, true),
	 (options & 0x40) != 0 ?
	  CameraControlPanel.NOSHOWANDTELL : 0);

    // Widget values are read into adjstate first so that the enable state set next (bit packing is
    // active only above 8 bits) reflects the current bit depth.
    getMuiInput(null);
    setMuiDisable(camstate);

    box_trig = new MuiBoxN(frases, "Capture - Trigger", new GridBagLayout(),
			   3407872);

    MuiBoxN box_res = new MuiBoxN(frases, "Capture - Resolution",
				  new GridBagLayout(), 3407872); 
    AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
		    lst_bits);
    // The bit-packing widget is only laid out for models that can select packing.
    if (fpgaCL2E1Series(model)) {
      AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST,
		      lst_bitpack);
    }

    if (lst_orient != null)
      AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, lst_orient);

    MuiBoxN box_note = new MuiBoxN(frases, "Note", new GridBagLayout(),
				   3407872);
    addPreliminaryWarning(box_note);

// card 0

    card0 = new MuiCard(393216);

    // Options bit 2 hides the Note card.
    if ((options & 2) == 0) {
      card0.addCard(frases, "!!", "Capt !!", box_note);
    }
    card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
    card0.addCard(frases, "Res", "Capt Res", box_res);
    card0.addCard(frases, "Trig", "Capt Trig", box_trig);

// card

    card = new MuiCard(1310720);
    card.addCard(frases, "Capt",
		 new MuiBorderPanel(null, null,
		 		    new MuiInsetPanel(card0, 4, 0, 0, 0),
		 		    null, box_live));
    card.addCard(frases, "Preset", pan_saved);
    card.addCard(frases, "Clr", "Color",
		 new MuiBox1(frases, "Color & White Balance", pan_whitebalance2));

    swingSetLayout(new BorderLayout());
    swingAdd("Center", new MuiBox1(camname, pan_camctrl));
    // The West box is titled with the board name when there is no image object, otherwise with the
    // model name of the unit's configured model.
    swingAdd("West", new MuiBox1(vimgobj == null ? kxlib.getBoardName() :
			    kxlib.modelName(kxlib.getConfModel
					    (vimgobj.getUnitID()), true),
			    card));

    pack();
    setDefaultLocation();
    setVisible(true);
    // With options bit 0x40 clear, the superclass hooks are installed here; with it set, they are
    // left to the overriding setHooks, which first runs the camera control's showAndTell.
    if ((options & 0x40) == 0)
      super.setHooks();
  }

  protected void setHooks() {
    if ((_options & 0x40) != 0 &&
	pan_camctrl instanceof SiliconVideo5642Control) {
      SiliconVideo5642Control para =
	pan_camctrl;
      para.showAndTell();
    }
    super.setHooks();
  }

  /**
   * Camera state is read from pan_camctrl before it is disposed; if the state is not a
   * SiliconVideo5642State, the keeper keeps its earlier camera state. The adjust state is cloned
   * so that later edits cannot reach the keeper.
   */
  public void dispose() {
    if (pan_camctrl != null) {
      try {
	keeper.camstate[getUnitID()] =
	  (SiliconVideo5642State) pan_camctrl.getCameraState();
      } catch (ClassCastException xx) { ; }

      keeper.adjstate[getUnitID()] =
	(PIXCIDXXSV5642State) adjstate.clone();

      if (pan_camctrl instanceof CameraControlRS232)
	keeper.i2cparm[getUnitID()] =
	  (KxclibI2CSerialControlParms) 
	  ((CameraControlRS232) pan_camctrl).getRS232Parms();
    }
    if (pan_camctrl != null) pan_camctrl.dispose();

    if (pan_whitebalance2 != null)
      keeper.wbparm[getUnitID()] = pan_whitebalance2.getParmsCopy();

    super.dispose();
  }

  public static int getAdjustPanelType() {
    return TYPECAMERACUSTOM;
  }

  protected void snapExsyncParameters
    (RefString text, Object[] paras) {
    // The trigger snapshot is built from the widgets in the trigger box only.
    snapParameters(text, paras, box_trig);
  }

  // read widget values into adjstate

  void getMuiInput(Object wid) {
    // Copies both list values into adjstate, then lets the superclass read its own widgets.
    adjstate.bits = lst_bits.getTheVar().get();
    adjstate.bitpack = lst_bitpack.getTheVar().get();
    super.getMuiInput(wid);
  }

  // update widgets from adjstate

  void setMuiInput() {
    lst_bits.updateVar(adjstate.bits);
    lst_bitpack.updateVar(adjstate.bitpack);
    super.setMuiInput();
  }

  // disable or enable widgets based on camera state and video state

  void setMuiDisable(CameraState camstate, Kpxvidstate kpxvidstate) {
    SiliconVideo5642State sv5642 = (SiliconVideo5642State) camstate;
    // Bit packing only means something above 8 bits, so the widget is inactive at 8.
    lst_bitpack.setActive(adjstate.bits != 8, 0);
    super.setMuiDisable(camstate, kpxvidstate);
  }

  // constrain widgets based on camera state

  void setMuiConstraints(CameraState camstate, Kpxvidstate kpxvidstate) {
    SiliconVideo5642State sv5642 = (SiliconVideo5642State) camstate;
    super.setMuiConstraints(camstate, kpxvidstate);
  }


  // set camera state and widgets from the current video format

  void formatToCameraAndWidgets (CameraState cs, Kpxvidstate kxst) {
    SiliconVideo5642State sv5642 = (SiliconVideo5642State) cs;
    // The frequency is the ratio of the two entries and is skipped when either one is 0, leaving
    // the previous value; for example {48000, 1000} gives 48.0.
    if (kxst.vidformat.as.pixelclkfreq[0] != 0 &&
	kxst.vidformat.as.pixelclkfreq[1] != 0)
    sv5642.pixelClkFreq =
      ((double) kxst.vidformat.as.pixelclkfreq[0]) /
      ((double) kxst.vidformat.as.pixelclkfreq[1]);
    // The low byte of subsample is the vertical factor and the upper bits are the horizontal one;
    // for example, subsample 0x0202 with yviddim[1] 240 gives aoiHeight 480.
    sv5642.aoiHeight = kxst.vidformat.yviddim[1] * (sv5642.subsample & 0xff);
    sv5642.aoiWidth = kxst.vidformat.xviddim[1] * (sv5642.subsample >> 8);

    adjstate.bits = kxst.vidformat.dat.pixbits[0][0][1];
    // bitpack is only updated above 8 bits, from flag 0x1000 of pixmems; the packed values 4101
    // (0x1005) and 4099 (0x1003) both carry it, while the unpacked value 2 does not.
    if(kxst.vidformat.dat.pixbits[0][0][1] > 8)
    adjstate.bitpack =
      (kxst.vidformat.dat.pixmems[0] & 0x1000) != 0 ?
      1 : 0;

// Bit 1 of arg[1] picks the low byte (84 or 66), and bit 0 picks the upper part; model 18 maps bit
// 0 the other way round from the other models.
if (model == 18) {
    sv5642.scanDirection =
      ((kxst.vidimage.bp.arg[1] & 1) == 0 ?
       19456 :
       20992) |
      ((kxst.vidimage.bp.arg[1] & 2) != 0 ?
       84 :
       66);
} else {
    sv5642.scanDirection =
      ((kxst.vidimage.bp.arg[1] & 1) == 0 ?
       20992 :
       19456) |
      ((kxst.vidimage.bp.arg[1] & 2) != 0 ?
       84 :
       66);
}

    super.formatToCameraAndWidgets(cs, kxst);
  }

  void cameraToFormatAndWidgets (CameraState cs, Kpxvidstate kxst) {
    SiliconVideo5642State sv5642 = (SiliconVideo5642State) cs;

    // The frequency is stored as thousandths over 1000, for example 48.0 becomes 48000/1000; if
    // this differs from either the "is" or the "as" entry, live capture is aborted before the
    // format changes.
    int pclkqty = IntX.round(sv5642.pixelClkFreq * 1000.);
    int pclkunt = 1000;
    if (kxst.vidformat.is.pixelclkfreq[0] != pclkqty ||
	kxst.vidformat.is.pixelclkfreq[1] != pclkunt ||
	kxst.vidformat.as.pixelclkfreq[0] != pclkqty ||
	kxst.vidformat.as.pixelclkfreq[1] != pclkunt) {
      if (imagevorker != null) {
	ImageVorkerVideoControl worker = imagevorker.getVideoControl();
	if (worker != null) worker.goAbortLive(false);
      }
    }
    kxst.vidformat.is.pixelclkfreq[0] = pclkqty;
    kxst.vidformat.is.pixelclkfreq[1] = pclkunt;
    kxst.vidformat.as.pixelclkfreq[0] = pclkqty;
    kxst.vidformat.as.pixelclkfreq[1] = pclkunt;

    // Inverse of formatToCameraAndWidgets, using integer division; for example, aoiWidth 640 with
    // subsample 0x0202 gives xviddim[1] 320.
    kxst.vidformat.yviddim[1] = sv5642.aoiHeight / (sv5642.subsample & 0xff);
    kxst.vidformat.xviddim[1] = sv5642.aoiWidth / (sv5642.subsample >> 8);

// Inverts the mapping used when reading: 20992 >> 8 is 82, so on model 18, bit 0 is set for 20992;
// on other models it is set for 19456, and bit 1 is set when the low byte is 84.
if (model == 18) {
    kxst.vidimage.bp.arg[1] =
      ((sv5642.scanDirection & 0xff) ==
      84 ? 2 : 0) |
      ((sv5642.scanDirection >> 8) ==
      82 ? 1 : 0);
} else {
    kxst.vidimage.bp.arg[1] =
      ((sv5642.scanDirection & 0xff) ==
      84 ? 2 : 0) |
      ((sv5642.scanDirection >> 8) ==
      82 ? 0 : 1);
}

    super.cameraToFormatAndWidgets(cs, kxst);
  }


  // set camera state and video format from widgets

  void widgetsToCameraAndFormat
    (CameraState cs, Kpxvidstate kxst, Object src) {
    SiliconVideo5642State sv5642 = (SiliconVideo5642State) cs;

    // Both pixbits entries take the selected depth.
    kxst.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
    kxst.vidformat.dat.pixbits[0][0][1] = adjstate.bits;

    // Above 8 bits the defaults are pixmems 2 with dimension 2; on CL2E1 models with packing on,
    // 10 bits switches to 4101 with dimension 4, and 12 bits to 4099 with dimension 2. At 8 bits,
    // bitpack is ignored.
    if (adjstate.bits > 8) {
      kxst.vidformat.dat.pixmems[0] = 2;
      kxst.vidformat.xviddim[3] = 2;
      kxst.vidformat.xdatdim[3] = 2;

      if (fpgaCL2E1Series(model)) {
        if (adjstate.bitpack == 1 && adjstate.bits == 10) {
          kxst.vidformat.dat.pixmems[0] = 4101;
          kxst.vidformat.xviddim[3] = 4;
          kxst.vidformat.xdatdim[3] = 4;
        }
        else if (adjstate.bitpack == 1 && adjstate.bits == 12) {
          kxst.vidformat.dat.pixmems[0] = 4099;
          kxst.vidformat.xviddim[3] = 2;
          kxst.vidformat.xdatdim[3] = 2;
        }
      }
    } else {
      kxst.vidformat.dat.pixmems[0] = 1;
      kxst.vidformat.xviddim[3] = 4;
      kxst.vidformat.xdatdim[3] = 4;
    }

    super.widgetsToCameraAndFormat(cs, kxst, src);
  }

  // MUI responder

  public void muiAction (Object src, Object arg1, Object arg2) {
    // A "Camera Reset" action returns here without reaching getMuiInput or muiAction1.
    if (arg1 instanceof String &&
	((String) arg1).equals("Camera Reset")) {
      if (imageobj != null) {
      }
      return;
    }
    // Widget events are copied into adjstate before the shared responder acts on them.
    if (src instanceof MuiInput) {
      // want to update setting from widget
      getMuiInput(src);
    }
    super.muiAction1(src, arg1);
  }

  protected void exportCameraToFormat(CameraState cs, Kpxvidstate kxst) {
    if (pan_camctrl == null) return;
    try {
      // The new control buffer keeps the first cntlcntinit bytes of the existing data and appends
      // the camera's upload stream; for example, 4 initial bytes plus 10 uploaded ones give a
      // 14-byte array with cntlcntadj 10.
      int cntlcntinit = kxst.camcntl.cntlcntinit;

      byte[] genindata = pan_camctrl.getUploadDataStream();
      byte[] dataURL = new byte[cntlcntinit + genindata.length];
      System.arraycopy(kxst.camcntl.cntldata8, 0,
		       dataURL, 0, cntlcntinit);
      System.arraycopy(genindata, 0,
		       dataURL, cntlcntinit, genindata.length);

      kxst.camcntl.cntldata8 = dataURL;
      kxst.camcntl.cntlcntadj = genindata.length;
      // The timeout and retry count are only raised, never lowered, and the retry count is at
      // least one more than the camera asks for.
      kxst.camcntl.cntlrcvtout = Math.max
	(kxst.camcntl.cntlrcvtout,
	 pan_camctrl.getUploadDataTimeout());
      kxst.camcntl.cntlretries = Math.max
	(kxst.camcntl.cntlretries,
	 pan_camctrl.getUploadDataRetries() + 1);
    } catch (SerialControlException xx) {
      ErrLog.post(this, xx);
    }
  }

  void downloadFormatToCamera(CameraState cs, Kpxcamcntl kxcntl) {
    if (pan_camctrl == null) return;
    // Acts only when cntlmode is 2 and bytes were appended; it takes the cntlcntadj bytes that
    // follow the first cntlcntinit bytes, which is the part exportCameraToFormat added.
    if (kxcntl.cntlmode == 2 &&
	kxcntl.cntlcntadj != 0) {
      try {
	byte[] indata = new byte[kxcntl.cntlcntadj];
	System.arraycopy(kxcntl.cntldata8, kxcntl.cntlcntinit,
			 indata, 0, indata.length);
	pan_camctrl.setUploadDataStream(indata);
      } catch (SerialControlException xx) {
	ErrLog.post(this, xx);
      }
    }
  }

  // white balance

  class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {

    public WhiteBalance2Panel (CameraControlPanel cmpan, Kpxlib kxlib,
			       VideoImageObj vimgobj, ImageVorkerVideo worker,
			       PIXCIDXXWhiteBalanceParms para,
			       int options) {
      super(cmpan, kxlib, vimgobj, worker, para,
	    options | 0x1000);
    }

    protected String[] _ctmodes () {
      return new String[] {
	"Uncorrected",
	"Corrected",
      };
    }

    protected int _nctmodes () { return 2; }

    protected String nameOfStdFilter() {
      return null;
    }

    protected boolean enumModeParms
      (int index, PIXCIDXXWhiteBalanceParms.WBC _wbc) {
      // indexToTriplet packs the three mode states into separate bytes, and -1 means no mode
      // exists at that index.
      if (indexToTriplet(index) == -1) return false;
      int ctstate = (indexToTriplet(index) >> 16) & 0xff;
      int csstate = (indexToTriplet(index) >> 8) & 0xff;
      int wbstate = (indexToTriplet(index) >> 0) & 0xff;

      _wbc.vidimage = new Kpxvidimage();

      // Unless options bit 0x200 is set, wbstate from 0 to 4 picks arg[0]; other values leave it
      // unchanged.
      if ((options & 0x200) == 0) {
	switch (wbstate) {
	case 0: _wbc.vidimage.bp.arg[0] = 27; break;
	case 1: _wbc.vidimage.bp.arg[0] = 51; break;
	case 2: _wbc.vidimage.bp.arg[0] = 15; break;
	case 3: _wbc.vidimage.bp.arg[0] = 18; break;
	case 4: _wbc.vidimage.bp.arg[0] = 0; break;
	default: break;
	}
      }

      _wbc.vidimage.cs.mode = 0;

      // Combined values 2 and 3 turn white balance on (mode 3) with references and targets of 1000
      // and a color matrix; 3 also sets cs.mode to 1. Every other value gets mode 0 with an
      // identity matrix.
      switch ((ctstate * _ncqmodes()) + csstate) {
      case 2:
      case 3:
	_wbc.vidimage.cs.order = 1;
	_wbc.vidimage.wb.mode = 3;
	_wbc.vidimage.wb.brightreference[0][0] =
	  _wbc.vidimage.wb.brightreference[0][1] =
	  _wbc.vidimage.wb.brightreference[0][2] = 1000;
	_wbc.vidimage.wb.brighttarget[0][0] =
	  _wbc.vidimage.wb.brighttarget[0][1] =
	  _wbc.vidimage.wb.brighttarget[0][2] = 1000;
	_wbc.vidimage.wb.darkreference[0][0] = 0;

	_wbc.vidimage.wb.gamma[0][0] = 1000;
	_wbc.ccintorgb[1][1] = 1.0;
	_wbc.ccintorgb[1][2] = 0.0;
	_wbc.ccintorgb[1][3] = 0.0;
	_wbc.ccintorgb[1][4] = 0.0;
	_wbc.ccintorgb[2][1] = 0.0;
	_wbc.ccintorgb[2][2] = 1.0;
	_wbc.ccintorgb[2][3] = 0.0;
	_wbc.ccintorgb[2][4] = 0.0;
	_wbc.ccintorgb[3][1] = 0.0;
	_wbc.ccintorgb[3][2] = 0.0;
	_wbc.ccintorgb[3][3] = 1.0;
	_wbc.ccintorgb[3][4] = 0.0015;
	_wbc.saturation = 100;
	if ((ctstate * _ncqmodes()) + csstate == 3)
	  _wbc.vidimage.cs.mode = 1;
	break;
      default:
	_wbc.vidimage.cs.mode = 0;
	_wbc.vidimage.cs.order = 1;
	_wbc.vidimage.wb.mode = 0;
	_wbc.vidimage.wb.gamma[0][0] = 1000;
	_wbc.saturation = 100;
	setIdentity(_wbc.ccintorgb);
	break;
      }
      // Only when white balance is active is the corrected matrix also copied to csintorgb.
      if (_wbc.vidimage.wb.mode != 0)
	LinearAlgebra.copy(_wbc.ccintorgb, _wbc.csintorgb);

      // Spreads the channel-0 values of row 0 across all three channels of rows 0 and 1.
      for (int jj = 0; jj < 2; jj++) {
	_wbc.vidimage.wb.gamma[jj][2] =
	  _wbc.vidimage.wb.gamma[jj][1] =
	  _wbc.vidimage.wb.gamma[jj][0] =
	  _wbc.vidimage.wb.gamma[0][0];
	_wbc.vidimage.wb.darkreference[jj][2] =
	  _wbc.vidimage.wb.darkreference[jj][1] =
	  _wbc.vidimage.wb.darkreference[jj][0] =
	  _wbc.vidimage.wb.darkreference[0][0];

	_wbc.vidimage.wb.brighttarget[jj][0] =
	  _wbc.vidimage.wb.brighttarget[0][0];
	_wbc.vidimage.wb.brighttarget[jj][1] =
	  _wbc.vidimage.wb.brighttarget[0][1];
	_wbc.vidimage.wb.brighttarget[jj][2] =
	  _wbc.vidimage.wb.brighttarget[0][2];
	_wbc.vidimage.wb.brightreference[jj][0] =
	  _wbc.vidimage.wb.brightreference[0][0];
	_wbc.vidimage.wb.brightreference[jj][1] =
	  _wbc.vidimage.wb.brightreference[0][1];
	_wbc.vidimage.wb.brightreference[jj][2] =
	  _wbc.vidimage.wb.brightreference[0][2];
      }

      return true;
    }

  }

}
