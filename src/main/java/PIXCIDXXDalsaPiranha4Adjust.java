/*
 * Builds an adjustment window for a line-scan camera on a frame grabber. It pairs a serial camera
 * control panel with trigger, exposure, line-rate and resolution widgets. The settings live in two
 * objects: camstate, shared with the control panel, and adjstate, which holds the grabber-side
 * settings. formatToCameraAndWidgets decodes a Kpxvidstate into both objects, while
 * cameraToFormatAndWidgets and widgetsToCameraAndFormat encode them back; exposure and line period
 * become 16-bit counts with a shared scale shift kept in PRINC. Per-unit copies are loaded from
 * the static keeper in the constructor and written back in dispose, so the next panel for the same
 * unit starts where this one stopped.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXDalsaPiranha4Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {

	/**
	 * Shared per-unit store, indexed by getUnitID(), whose camstate, adjstate and camlinkparm
	 * arrays outlive any one panel; this panel works on clones and writes them back only in
	 * dispose.
	 */
	final PIXCIDXXDalsaPiranha4Parms keeper = PIXCIDXXDalsaPiranha4Parms.keeper;

   MuiListInput lst_expmode;
   MuiListInput lst_trigmode;
   MuiNumInput ni_linerate;
   MuiNumInput ni_exposure;
   MuiNumInput ni_ydim;
   MuiListInput lst_triginput;
   MuiListInput lst_vertinput;
   MuiListInput lst_bitpack;
   MuiDoxInput dox_linemode;

   MuiStdBtn btn_std;
   MuiDialog dlg_tip;
   Frase mesgTip;

   /**
    * Board model and camera submodel; model gates the CL mode fallback in modelToCamera and the
    * bit-packing options through fpgaCL2E1Series.
    */
   int model;
   int submodel;
   PIXCIDXXDalsaPiranha4State adjstate = null;
   DalsaPiranha4Control pan_camctrl;

   MuiCard card;
   MuiCard card0;
   MuiBoxN box_trig;

   /**
    * Order matters: the saved states are restored and cloned first, then the control panel is
    * built on camstate, then the widgets read their initial values from camstate and adjstate, and
    * only after that are they laid out and shown.
    */
   public PIXCIDXXDalsaPiranha4Adjust(
      MuiFrame xparent,
      Kpxlib xclib,
      VideoImageObj xobj,
      ImageVorkerVideo xvw,
      int options,
      int xmodel,
      int xsubmodel,
      String title
   ) {
      super(xparent, xclib, xobj, xvw, true, options);
      submodel = xsubmodel;
      model = xmodel;


		// Bit 0 of options discards both saved states. Without it, a state saved by an earlier
		// panel for this unit is reused.
		if ((options & 1) != 0 || keeper.camstate[getUnitID()] == null)
         keeper.camstate[getUnitID()] = new DalsaPiranha4State();
		if ((options & 1) != 0 || keeper.adjstate[getUnitID()] == null)
         captadjparms = adjstate = new PIXCIDXXDalsaPiranha4State();
      else
         captadjparms = adjstate = (PIXCIDXXDalsaPiranha4State) keeper.adjstate[getUnitID()].clone();

		// Bit 2 of options, or no saved parameters, starts serial settings afresh. Otherwise, when
		// a video object exists and ctrlmode is not OFFLINE, the port is marked open.
		if ((options & 4) != 0 || keeper.camlinkparm[getUnitID()] == null)
         keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(xobj != null);
		else if (xobj != null)
			if (keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
            keeper.camlinkparm[getUnitID()].open = 1;

		// The panel edits a clone, so the keeper copy stays as it was until dispose stores the
		// result.
		camstate = (DalsaPiranha4State) keeper.camstate[getUnitID()].clone();
		// Steps clMode down to a mode the board's fgCLMode supports before the control panel sees
		// it.
		modelToCamera(camstate);

      // Without a video object there is no hardware to talk to, so null serial parameters and a
      // null serial control are passed in place of a real port.
      camctrl =
         pan_camctrl = new DalsaPiranha4Control(
         this,
         ((DalsaPiranha4State) camstate),
         xobj == null?nullPxlibCameraLinkSerialControlParms():keeper.camlinkparm[getUnitID()],
         title,
			cameraName(submodel),
         xobj == null?nullPxlibCameraLinkSerialControl():new KxclibCamLinkSerialControl(xclib, getUnitID()),
			(options & 0x40) != 0?CameraControlPanel.NOSHOWANDTELL:0
      );

		MoiFrases uistrs = new MoiFrases(getClass());

      mesgTip = uistrs.ftext(
         "The camera manufacturer has not precisely specified allowable limits for the Controlled Line Rate or Controlled Exposure.  Image quality will be affected if the either is too large.  Reduce the Controlled Line Rate or Controlled Exposure as needed for acceptable image quality."
      );

      // The exposure and trigger lists are bound to camstate, not adjstate; muiAction forwards
      // their changes to the control panel's own lists.
      lst_expmode = new MuiListInput(this, new RefIntVar(((DalsaPiranha4State) camstate).expmode), uistrs, "Camera Exposure Mode", MuiStyle.intWidth, true, 32);
      lst_expmode.addItem(uistrs, "Internal/Timed", 105);
      lst_expmode.addItem(uistrs, "Ext./PulseWidth", "External/PulseWidth", 120);
      lst_expmode.fixVar();
		lst_expmode.setTip(uistrs, "Camera's operating mode; a duplicate of the Exposure Mode control for convenience. See the Dalsa camera's manual for more information.");

      lst_trigmode = new MuiListInput(this, new RefIntVar(((DalsaPiranha4State) camstate).trigmode), uistrs, "Camera Trigger Mode", MuiStyle.intWidth, true, 32);
      lst_trigmode.addItem(uistrs, "Internal", 105);
      lst_trigmode.addItem(uistrs, "External", 120);
      lst_trigmode.fixVar();
		lst_trigmode.setTip(uistrs, "Camera's operating mode; a duplicate of the Exposure Mode control for convenience. See the Dalsa camera's manual for more information.");

      lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput), uistrs, "H Trigger Input", MuiStyle.intWidth, true, 32);
      lst_triginput.addItem(uistrs, "None", 110);
      lst_triginput.addItem(uistrs, "Rising Edge", 43);
      lst_triginput.addItem(uistrs, "Falling Edge", 45);
      lst_triginput.fixVar();
		lst_triginput.setTip(uistrs, "In camera modes where initiation of each line exposure is controlled externally (to the camera), how each single exposure is to be initiated: periodically by the frame grabber, by the rising edge of an H Valid signal, or the falling edge of an H Valid signal.");

      lst_vertinput = new MuiListInput(this, new RefIntVar(adjstate.vertinput), uistrs, "V Drive", MuiStyle.intWidth, true, 32);
      lst_vertinput.addItem(uistrs, "Mastered", 109);
      lst_vertinput.addItem(uistrs, "Slaved", 115);
      lst_vertinput.fixVar();
		lst_vertinput.setTip(uistrs, "Whether each group of lines is captured as an image: periodically, or only when the Frame Valid signal is asserted.");

      // Line rate is limited to 0 through 50000; a rate of 0 drives ratecalc to its clamped
      // maximum period.
      ni_linerate = new MuiNumInput(this,
         uistrs,
         "Controlled Line Rate",
         null,
         (new RefDblVar(adjstate.linerate)),
         new MoiConstraintDblFreq(0, 50000.0),
			new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786438, 256 * 1024, 256 * 1024),
         new MoiIncDecDbl(1.),
         MuiStyle.intWidth, -1069481952
      );
      ni_linerate.setTip(uistrs, "In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

      ni_exposure = new MuiNumInput(this,
         uistrs,
         "Controlled Exposure",
         null,
         (new RefDblVar(adjstate.exposure)),
         new MoiConstraintDblTime(
         0.13333333333333333,
         4.0 * Math.pow(2.0, 7.0) * Math.pow(2.0, 16.0) / 30.0)
         ,
         new MoiStrDblTime(102, 3, MuiStyle.intWidth, 15, 1, 1),
         new MoiIncDecDbl(10.),
         MuiStyle.intWidth, -1069481952
      );
      ni_exposure.setTip(uistrs, "In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

      ni_ydim = new MuiNumInput(this,
         uistrs,
         "Lines per Image",
         null,
         (new RefIntVar(adjstate.ydim)),
			new MoiConstraintLong(1, Integer.MAX_VALUE),
         new MoiStrLong(10),
         new MoiIncDecLong(1),
			MuiStyle.intWidth, 4259872
      );
      ni_ydim.setTip(uistrs, "The number of consecutive camera lines that are collected and thus the height of the image.");

      // The On choice, value 1, exists only on fpgaCL2E1Series boards, and bitdepthToFormat
      // honours bitpack == 1 only on those boards.
      lst_bitpack = new MuiListInput(this, new RefIntVar(adjstate.bitpack), uistrs, "Bit Packing", MuiStyle.intWidth, true, 32);
		lst_bitpack.addItem(uistrs, "Off", 0);
      if (fpgaCL2E1Series(xmodel)) {
			lst_bitpack.addItem(uistrs, "On", 1);
      }
      lst_bitpack.fixVar();
		lst_bitpack.setTip(uistrs, "With a Bit Depth of 10 or 12: Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files.");

      // The values 'c' and 's' are the same characters that formatToCameraAndWidgets sets and
      // widgetsToCameraAndFormat tests when it chooses MWETS.
      dox_linemode = new MuiDoxInput(this, (new RefIntVar(adjstate.linemode)), -1, true, 131072);
		dox_linemode.addItem(uistrs, "Snap Sync @ Counter", 'c', true);
		dox_linemode.addItem(uistrs, "Snap Async @ Counter", 's', true);
      dox_linemode.fixVar();
      if (fpgaCL2E1Series(xmodel)) {
			dox_linemode.setTip(uistrs, "In Mastered mode, upon clicking Snap: wait for the current counter of 'Lines per Image' to expire before starting to capture, or start capturing immediately.");
      }

      // Its click event value, 134217728, is the case muiAction uses to show the tip dialog.
      btn_std = new MuiStdBtn(this, 134217728, 64);

      // Copies the widgets' starting values into adjstate before the enablement rules are applied.
      getMuiInput(null);  // fetch any data
      setMuiDisable(camstate);  // set menus/buttons  disables

      box_trig = new MuiBoxN(
         uistrs,
         "Trigger",
         new GridBagLayout(),
         3407872
      );
		AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_trigmode);
		AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.EAST, lst_expmode);
		AwtX.gridBagAdd(box_trig, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_linerate);
		AwtX.gridBagAdd(box_trig, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd(box_trig, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_triginput);
		AwtX.gridBagAdd(box_trig, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_vertinput);
		// The tip button sits at column 0, row 3, below the column-0 trigger lists, to the left of
		// the column-1 inputs.
		AwtX.gridBagAdd(box_trig, 0, 3, 1, 1, GridBagConstraints.SOUTHWEST, btn_std);
      AwtX.gridBagAdd(
         box_trig,
         0,
			GridBagConstraints.RELATIVE,
         2,
         1,
         GridBagConstraints.EAST,
			dox_linemode,
			MuiStyle.getScaledVerticalInsets(50)
      );

      MuiBoxN box_res = new MuiBoxN(
         uistrs,
         "Resolution",
         new GridBagLayout(),
         3407872
      );
		AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_ydim);
		AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_bitpack);

		// The card names "Capt" and "Trig" are the ones setMuiDisable selects when a trigger input
		// becomes active.
		card0 = new MuiCard(393216);
      card0.addCard(uistrs, "Buf", "Capt Buf", box_bufs);
      card0.addCard(uistrs, "Trig", "Capt Exp", box_trig);
      card0.addCard(uistrs, "Res", "Capt Res", box_res);

      card = new MuiCard(1310720);
      card.addCard(uistrs, "Capt", new MuiBox1(uistrs, "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
      card.addCard(uistrs, "Preset", pan_saved);

      swingSetLayout(new BorderLayout());
      swingAdd("Center", new MuiBox1(title, pan_camctrl));
		// The West box is titled with the board name when there is no video object, or else with
		// the model name configured for that unit.
		swingAdd("West", new MuiBox1(xobj == null ? xclib.getBoardName():xclib.modelName(xclib.getConfModel(xobj.getUnitID()), true), card));

		pack();
      setDefaultLocation();
	  setVisible(true);
	  // With option 0x40 the hooks are not set here; the setHooks override then runs the control
	  // panel's showAndTell before the base hooks.
	  if ((options & 0x40) == 0)
		  super.setHooks();
   }

	protected void setHooks() {
	   if ((_options & 0x40) != 0 && pan_camctrl instanceof DalsaPiranha4Control)
		   pan_camctrl.showAndTell();
	   super.setHooks();
   }

	/**
	 * Saves this panel's state into keeper so the constructor can restore it. A camera state of
	 * another class is silently not stored, and the serial parameters are stored only when their
	 * class name matches the stored one.
	 */
	public void dispose() {
		if (pan_camctrl != null) {
			try {
         keeper.camstate[getUnitID()] = (DalsaPiranha4State) pan_camctrl.getCameraState();
			}
			catch (ClassCastException e1) {
			}
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(keeper.camlinkparm[getUnitID()].getClass().getName()))
            keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();

         keeper.adjstate[getUnitID()] = (PIXCIDXXDalsaPiranha4State) adjstate.clone();
      }
      if (pan_camctrl != null)
         pan_camctrl.dispose();

		super.dispose();
	}

   public static int getAdjustPanelType() {
      return TYPECAMERACUSTOM;
   }

   /**
    * Hands the trigger box and exposure-mode list to the base class's snapParameters.
    */
   protected void snapExsyncParameters(RefString ret, Object[] args) {
      snapParameters(ret, args, box_trig, lst_expmode);
	}

   /**
    * A cascade that runs in order: a mode the board's fgCLMode bits don't support falls to the
    * next one, 100 to 102 to 109 to 98. For example, clMode 100 on a board with none of bits 8, 4
    * and 2 passes all three tests and ends at 98.
    */
   protected void modelToCamera(CameraState camstate) {
      DalsaPiranha4State cs = (DalsaPiranha4State) camstate;
		if (
			cs.clMode == 100 && (fgCLMode(model) & 8) == 0
		)
			cs.clMode = 102;
		if (
			cs.clMode == 102 && (fgCLMode(model) & 4) == 0
		)
			cs.clMode = 109;
		if (
			cs.clMode == 109 && (fgCLMode(model) & 2) == 0
		)
			cs.clMode = 98;
   }
	/**
	 * Widget values are copied into adjstate before the base class handles the generic fields, so
	 * later format encoding sees the user's latest input.
	 */
	void getMuiInput(Object src) {

      adjstate.linemode = dox_linemode.getTheVar().get();
      adjstate.ydim = ((RefInt) ni_ydim.getTheVar()).get();
      adjstate.linerate = ((RefDbl) ni_linerate.getTheVar()).get();
      adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
      adjstate.triginput = lst_triginput.getTheVar().get();
      adjstate.vertinput = lst_vertinput.getTheVar().get();
      adjstate.bitpack = lst_bitpack.getTheVar().get();

		super.getMuiInput(src);
	}

   /**
    * The reverse of getMuiInput: it pushes camstate's modes and adjstate's values back into the
    * widgets.
    */
   void setMuiInput() {

      lst_expmode.updateVar(((DalsaPiranha4State) camstate).expmode);
      lst_trigmode.updateVar(((DalsaPiranha4State) camstate).trigmode);

      ni_ydim.updateVar(adjstate.ydim);
      ni_linerate.updateVar(adjstate.linerate);
      ni_exposure.updateVar(adjstate.exposure);
      lst_triginput.updateVar(adjstate.triginput);
      lst_vertinput.updateVar(adjstate.vertinput);
		lst_bitpack.updateVar(adjstate.bitpack);
      dox_linemode.updateVar(adjstate.linemode);

		super.setMuiInput();
	}
	/**
	 * Enablement rules: bit packing only for depths other than 8; line rate only when online, with
	 * trigger input None and a trigger mode other than Internal (105); exposure only when the
	 * exposure mode is not Internal/Timed (105); trigger input only when the trigger mode is not
	 * Internal.
	 */
	void setMuiDisable(CameraState camstate, Kpxvidstate kpxvidstate) { //local

      DalsaPiranha4State cs = (DalsaPiranha4State) camstate;

		boolean online = pan_camctrl.isChannelOpenOrOffline();

      lst_bitpack.setActive(
         cs.bits != 8,
			0
      );

		lst_expmode.setActive(online, 0);
		lst_trigmode.setActive(online, 0);

      // if set active goes from false to true, expand card
		boolean odo_triginput = lst_triginput.getActive();
		boolean odo_linerate = ni_linerate.getActive();
		boolean odo_exposure = ni_exposure.getActive();

      ni_linerate.setActive(
			online && adjstate.triginput == 110 && cs.trigmode != 105,
			0
      );
      ni_exposure.setActive(
			online && cs.expmode != 105,
			0
      );
      lst_triginput.setActive(
			online && cs.trigmode != 105,
			0
      );
      if (
         (!odo_triginput && lst_triginput.getActive())
            || (!odo_linerate && ni_linerate.getActive())
            || (!odo_exposure && ni_exposure.getActive())
      )
         try {
            if (card != null && card0 != null) {
               card.setCard("Capt");
               card0.setCard("Trig");
            }
         } catch (IllegalArgumentException e1) {
         }

		super.setMuiDisable(camstate, kpxvidstate);
	}
	void setMuiConstraints(CameraState camstate, Kpxvidstate kpxvidstate) { //local

      DalsaPiranha4State cs = (DalsaPiranha4State) camstate;

		super.setMuiConstraints(camstate, kpxvidstate);
	}
	/**
	 * Sets the pixel bit depth and memory format for both data and video. Depths 10 and 12 use
	 * 16-bit pixels unless bit packing is on for an fpgaCL2E1Series board, when the packed codes
	 * 4101 and 4099 are used. Any other depth leaves pixmems and dimensions untouched.
	 */
	private void bitdepthToFormat(int bits, int clocks, int bitpack, Kpxvidstate kpxvidstate) {
      kpxvidstate.vidformat.dat.pixbits[0][0][0] = bits;
      kpxvidstate.vidformat.dat.pixbits[0][0][1] = bits;
      kpxvidstate.vidformat.vid.pixbits[0][0][0] = bits;
      kpxvidstate.vidformat.vid.pixbits[0][0][1] = bits;
      switch (bits) {
         case 8 :
            kpxvidstate.vidformat.dat.pixmems[0] = 1; // 8 bit
				kpxvidstate.vidformat.vid.pixmems[0] = 1; // 8 bit
            kpxvidstate.vidformat.xviddim[3] = 4;
				kpxvidstate.vidformat.xdatdim[3] = 4;
            break;
         case 10 :
         case 12 :
            kpxvidstate.vidformat.dat.pixmems[0] = 2; // 16 bit
				kpxvidstate.vidformat.vid.pixmems[0] = 2; // 16 bit
            kpxvidstate.vidformat.xviddim[3] = 2;
				kpxvidstate.vidformat.xdatdim[3] = 2;
            if (fpgaCL2E1Series(model) && bitpack == 1 && bits == 10) {
               kpxvidstate.vidformat.dat.pixmems[0] = 4101;
               kpxvidstate.vidformat.vid.pixmems[0] = 4101;
               kpxvidstate.vidformat.xviddim[3] = 4;
					kpxvidstate.vidformat.xdatdim[3] = 4;
            }
            if (fpgaCL2E1Series(model) && bitpack == 1 && bits == 12) {
               kpxvidstate.vidformat.dat.pixmems[0] = 4099;
               kpxvidstate.vidformat.vid.pixmems[0] = 4099;
               kpxvidstate.vidformat.xviddim[3] = 2;
					kpxvidstate.vidformat.xdatdim[3] = 2;
			   }

            break;
         default :
				break;

			}
      kpxvidstate.vidformat.is.pixelsperclock = clocks;
      kpxvidstate.vidformat.xdatdim[0] = kpxvidstate.vidformat.xviddim[3];
		kpxvidstate.vidformat.xviddim[0] = kpxvidstate.vidformat.xdatdim[3];
	}
	/**
	 * Decodes the grabber format into camstate and adjstate, undoing what widgetsToCameraAndFormat
	 * and ratecalc encode.
	 */
	void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate kpxvidstate) { //local
      DalsaPiranha4State cs = (DalsaPiranha4State) camstate;
      cs.bits = kpxvidstate.vidformat.dat.pixbits[0][0][1];
      // Pixels per clock maps back to clMode: 2 to 98, 4 to 109, 8 to 102, 10 to 100; any other
      // value leaves clMode as it was.
      switch (kpxvidstate.vidformat.is.pixelsperclock) {
         case 2 :
            cs.clMode = 98;
            break;
         case 4 :
            cs.clMode = 109;
            break;
         case 8 :
            cs.clMode = 102;
            break;
         case 10 :
            cs.clMode = 100;
            break;
			}
		// Bit packing is read back only for depths above 8; at 8 bits the previous bitpack value
		// is kept.
		if (kpxvidstate.vidformat.dat.pixbits[0][0][1] > 8) {
			if (
				kpxvidstate.vidformat.dat.pixmems[0] == 4101 || kpxvidstate.vidformat.dat.pixmems[0] == 4099
			)
            adjstate.bitpack = 1;
			else
            adjstate.bitpack = 0;
		}
      adjstate.ydim = kpxvidstate.vidres.y.datsamples;
      cs.aoiWidth = kpxvidstate.vidformat.xviddim[1];
      cs.clSpeed = kpxvidstate.vidformat.is.pixelclkfreq[0];
      double ligtclock = 4.0 / (cs.clSpeed * 1e6);

      // The (short) casts in ratecalc store counts above 0x7fff as negatives; the mask restores 0
      // to 0xffff.
      int exsync = kpxvidstate.xcdxxformat.exsync & 0xffff;
      int prin = kpxvidstate.xcdxxformat.prin & 0xffff;
      int sr = (kpxvidstate.xcdxxformat.PRINC & 0x380)
         >> 7;

      double exp = (double) exsync * ligtclock * Math.pow(2.0, sr);
      double lro = (double) prin * ligtclock * Math.pow(2.0, sr);

      adjstate.exposure = exp * 1e6;
      adjstate.linerate = 1 / (exp + lro + pan_camctrl.infoLineOverhead(cs) / 1e3);


		// When the camera times its own exposure under external trigger, the camera's exposure,
		// scaled by 1e3, replaces the value decoded from exsync.
		if (cs.expmode == 105 && cs.trigmode == 120)
         adjstate.exposure = cs.exposure * 1e3;

      if (cs.trigmode == 105) {
         adjstate.exposure = cs.exposure * 1e3;
         adjstate.linerate = cs.linerate;
         adjstate.triginput = 110;
      }
      framemode(kpxvidstate);

      switch (kpxvidstate.xcdxxformat.PRINC & 0x11) {
         case 0 :
         case 16 :
            adjstate.triginput = 110;
            break;
         case 1 :
            adjstate.triginput = 43;
            break;
         case 17 :
            adjstate.triginput = 45;
            break;
			}
      // Bit 0x8000 set reads back as Mastered (109), clear as Slaved (115).
      switch (kpxvidstate.xcdxxformat.PRINC & 0x8000) {
         case 0 :
            adjstate.vertinput = 115;
            break;
         case 0x8000 :
            adjstate.vertinput = 109;
            break;
			}

      adjstate.linemode = 'c'; // snap synced at counter
      // Async snap is decoded only in Mastered mode with MWETS bit 0x200, which is the only case
      // where the encoder sets that bit.
      if (adjstate.vertinput == 109 && (kpxvidstate.xcdxxformat.MWETS & 0x200) != 0)
         adjstate.linemode = 's';
		super.formatToCameraAndWidgets(camstate, kpxvidstate);
	}
	/**
	 * Called when the camera state changes. It re-derives the pixel format from the camera's bits,
	 * taps and clock, and updates the trigger registers to match the trigger mode.
	 */
	void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate kpxvidstate) { //local

      DalsaPiranha4State cs = (DalsaPiranha4State) camstate;
      modelToCamera(cs);

		// changing pixel clocking might change number of taps, which
		//	affects pixels per clock
      bitdepthToFormat(cs.bits, pan_camctrl.infoTaps(cs), adjstate.bitpack, kpxvidstate);

      kpxvidstate.vidformat.is.pixelclkfreq[0] = cs.clSpeed;
      kpxvidstate.vidformat.is.pixelclkfreq[1] = 1;

      kpxvidstate.vidformat.xviddim[1] = cs.aoiWidth;
		kpxvidstate.vidformat.xdatdim[1] = cs.aoiWidth;

		if (cs.trigmode == 120 && cs.expmode == 105) {
         adjstate.exposure = cs.exposure * 1e3;
      }
      if (cs.trigmode == 120) { // external trigger mode
         ratecalc(cs, kpxvidstate);
         framemode(kpxvidstate);
		}
      else { // internal trigger mode
         adjstate.triginput = 110;
         kpxvidstate.xcdxxformat.PRINC &= ~1;
         kpxvidstate.xcdxxformat.PRINC &= ~2;
			kpxvidstate.xcdxxformat.exsync = 1;
			kpxvidstate.xcdxxformat.prin = 1;
		}
		super.cameraToFormatAndWidgets(camstate, kpxvidstate);
	}
	/**
	 * Rebuilds PRINC from zero on every call, so no stale trigger or scale bits survive. ratecalc
	 * must run after the reset so that its scale bits land in the fresh value.
	 */
	void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate kpxvidstate, Object caller) { //local

      DalsaPiranha4State cs = (DalsaPiranha4State) camstate;

      kpxvidstate.vidres.y.datsamples = adjstate.ydim;
		kpxvidstate.vidres.y.vidsamples = adjstate.ydim;

		bitdepthToFormat(cs.bits, pan_camctrl.infoTaps(cs), adjstate.bitpack, kpxvidstate);

      kpxvidstate.xcdxxformat.PRINC = 0;
      kpxvidstate.xcdxxformat.EXSYNC = 0;

		kpxvidstate.xcdxxformat.PRINC |= 0x2;
      kpxvidstate.xcdxxformat.PRINC |= 0x4;
      kpxvidstate.xcdxxformat.PRINC |= 0x8;
      kpxvidstate.xcdxxformat.PRINC |= 0x40;
      kpxvidstate.xcdxxformat.PRINC |= 0x1000;
      kpxvidstate.xcdxxformat.PRINC |= 0x8000;

		if (cs.trigmode == 120) {
			// When exposure was the widget changed, line rate is reset to its constraint maximum
			// (50000), so ratecalc gives the shortest period that fits the new exposure, since lro
			// is clamped at 0.
			if (caller == ni_exposure)
				adjstate.linerate = ((MoiConstraintDbl) ni_linerate.getConstraints()).getMaxValue();
			ratecalc(cs, kpxvidstate);

         framemode(kpxvidstate);
		}
      else {
         adjstate.triginput = 110;
		}

      switch (adjstate.triginput) { // trigger mode
         case 43 : // rising trigger
            kpxvidstate.xcdxxformat.PRINC |= 0x1;
            kpxvidstate.xcdxxformat.PRINC &= ~(0x10);
            break;
         case 45 : // falling input trigger
            kpxvidstate.xcdxxformat.PRINC |= 0x1;
            kpxvidstate.xcdxxformat.PRINC |= (0x10);
				break;
			case 110 : // internal
            kpxvidstate.xcdxxformat.PRINC &= ~(0x1);
				break;
			default:
				break;
		}

      kpxvidstate.xcdxxformat.MWETS = 0;
      if ((kpxvidstate.xcdxxformat.PRINC & 0x8000) != 0
         && adjstate.linemode == 's'
      ) {
         kpxvidstate.xcdxxformat.MWETS = 0x200;
		  if (fpgaCL2E1Series(model))
         kpxvidstate.vidformat.is.voffset = 0;
      }

      switch (adjstate.vertinput) {
          case 109: // master frame periodicity
             kpxvidstate.xcdxxformat.PRINC |= 0x8000;
             break;
          case 115: // userinput frame periodicity
             kpxvidstate.xcdxxformat.PRINC &= ~0x8000;
             break;
			}

		// Bit 0x4, set with the fixed bits above, ends up cleared in every result.
		kpxvidstate.xcdxxformat.PRINC &= ~(0x4);

		super.widgetsToCameraAndFormat(camstate, kpxvidstate, caller);
	}

   /**
    * Turns the exposure (µs) and line rate into exsync and prin counts of 4-pixel-clock units,
    * halving both until each fits 16 bits. For example, with a 50 ns unit, exposure 100 µs and
    * line rate 100, taking the overhead term as 0: exp = 2000 and lro = 0.0099/50e-9 = 198000, so
    * two halvings give 500 and 49500, scalrt is 2 and PRINC gains 0x100.
    */
   private void ratecalc(CameraState camstate, Kpxvidstate kpxvidstate) {
      DalsaPiranha4State cs = (DalsaPiranha4State) camstate;

      int scalrt = 0;

      kpxvidstate.xcdxxformat.prin = 0;
      kpxvidstate.xcdxxformat.exsync = 0;

		// exsync 0-0FFFF; prin 0-0FFFF; PRINC bits 9:7 hold the scale shift
		double ligtclock = 4.0 / (cs.clSpeed * 1e6);
      double exp = adjstate.exposure / 1.e6;
      // The time left in the line period after overhead and exposure; it is clamped at 0 when the
      // exposure alone fills the period.
      double lro =  1 / adjstate.linerate - pan_camctrl.infoLineOverhead(cs) / 1e3 - exp;
		lro = Math.max(0., lro);
      exp /= ligtclock;
      lro /= ligtclock;
      while (scalrt < 7 && ((int) exp > 0x0ffff || (int) lro > 0x0ffff)) {
         exp /= 2.0;
         lro /= 2.0;
         scalrt++;
		}
      // Seven halvings were not enough. The shift stays at the 3-bit field's maximum of 7 and
      // the counts are clamped to 0xffff. A line rate of 0 makes lro infinite and always ends
      // here.
      if (scalrt >= 7) {
         scalrt = 7;
         exp = Math.min(exp, 0x0ffff);
         lro = Math.min(lro, 0x0ffff);
		}
      // With an edge trigger the external edge starts each line, so the period count is held at
      // its minimum.
      if (adjstate.triginput != 110)
         lro = 1;
      // Both counts are at least 1, so a zero exposure or a zero remaining period still encodes as
      // 1.
      exp = (exp < 1 ? 1 : exp);
      lro = (lro < 1 ? 1 : lro);

		// set registers without modifying other bits
      kpxvidstate.xcdxxformat.PRINC &= ~0x380;
      kpxvidstate.xcdxxformat.PRINC |= (scalrt << 7);
      kpxvidstate.xcdxxformat.exsync = (short) IntX.round(exp);
      kpxvidstate.xcdxxformat.prin = (short) IntX.round(lro);
	}
   private void framemode(Kpxvidstate kpxvidstate) {
      kpxvidstate.vidformat.is.fieldperiodicity = 1;
      if ((kpxvidstate.xcdxxformat.PRINC & 1) != 0)
         kpxvidstate.vidformat.is.fieldperiodicity = 1;
	}

   /**
    * Changes to the exposure and trigger lists are handed to the control panel's own lists, which
    * carry the camera logic; the base handler is skipped for them.
    */
   public void muiAction(Object UIobj, Object event, Object parameters) {

      if (UIobj == lst_expmode) {
         pan_camctrl.lst_expmode.updateVar(lst_expmode.getTheVar().get());
         pan_camctrl.muiAction(pan_camctrl.lst_expmode, null, null);
         return;
		}

      if (UIobj == lst_trigmode) {
         pan_camctrl.lst_trigmode.updateVar(lst_trigmode.getTheVar().get());
         pan_camctrl.muiAction(pan_camctrl.lst_trigmode, null, null);
         return;
		}

      synchronized (this) {
         // A notification from the tip dialog clears the reference, so the next click builds a new
         // dialog.
         if (UIobj instanceof MuiDialog && UIobj == dlg_tip) {
            dlg_tip = null;
			   return;
			}
		}

      if (UIobj.equals(btn_std) && event instanceof Integer) { // any button click

			// Mui widgets are notified according to the desires of registration callbacks.
			// which are especially necessary for MuiNumInput.
			// Discard wayward calls
         switch (((Integer) event).intValue()) {

            // The first click builds a non-modal message dialog with mesgTip wrapped to half the
            // screen width; later clicks show the same dialog again.
            case 134217728 : {
						synchronized (this) {
                  if (dlg_tip != null)
                     dlg_tip.setVisible(true);
						else {
               Frase[] mesg = Frase.roff(
                  MuiStyle.largeLabelFont(),
                  MuiAWT.getScreenWorkWidth() / 2,
                  mesgTip
               );
                  dlg_tip = MuiMesgDialog.makeMuiMesgDialog(
                     MuiWindowX.parentMuiWindowOf(this),
                     this,
                     false,
                     new Frase(MuiWindowX.parentMuiWindowOf(this).getTitle()),
							MuiWindowX.parentMuiWindowOf(this).getScriptTitle(),
							mesg,
                     MuiStyle.largeLabelFont()
						);
						}
					}
               return;
            }

            default :
               break;

				}
		}

      // For any other input, adjstate is refreshed from the widgets before the base class acts on
      // the event.
      if (UIobj instanceof MuiInput)
         this.getMuiInput(UIobj);
		super.muiAction1(UIobj, event);
	}
   /**
    * Submodels 397 and 398 map to fixed camera names; any other value gives an empty name.
    */
   private String cameraName(int xsubmodel) {

      switch (xsubmodel) {
			case 397 :
            return "P4-CM-02K10";

			case 398 :
            return "P4-CM-04K05";

         default :
            return "";
		}
   }

   /**
    * Keeps the first ch0 bytes of cntldata8, made up of the reset, transmit-EOT, receive-EOT and
    * init sections, and appends the camera's upload stream. Its length goes to cntlcntadj, so
    * downloadFormatToCamera can find it at the same offset.
    */
   protected void exportCameraToFormat(CameraState camstate, Kpxvidstate kpxvidstate) {

		if (pan_camctrl == null)
			return;
		try {

			int ch0 =
				kpxvidstate.camcntl.cntlcntreset +
				kpxvidstate.camcntl.cntlcntxmteot +
				kpxvidstate.camcntl.cntlcntrcveot +
				kpxvidstate.camcntl.cntlcntinit;
			byte[] downdata = pan_camctrl.getUploadDataStream();

			// byte array add
			byte[] cntldata8 = new byte[ch0 + downdata.length];
         System.arraycopy(kpxvidstate.camcntl.cntldata8, 0, cntldata8, 0, ch0);
         System.arraycopy(downdata, 0, cntldata8, ch0, downdata.length);
			kpxvidstate.camcntl.cntldata8 = cntldata8;

			kpxvidstate.camcntl.cntlcntadj = downdata.length;

			// Timeout and retries are only raised, never lowered; retries get one more than the
			// camera asks for.
			kpxvidstate.camcntl.cntlrcvtout = Math.max(kpxvidstate.camcntl.cntlrcvtout, pan_camctrl.getUploadDataTimeout());

			kpxvidstate.camcntl.cntlretries = Math.max(kpxvidstate.camcntl.cntlretries, pan_camctrl.getUploadDataRetries() + 1);

			//	bps including surrounding bits
			SerialControlParms sparms = pan_camctrl.getRS232Parms();
			if (sparms != null)
            kpxvidstate.camcntl.cntlparms[0] = sparms.baud * 10;

		}
		catch (SerialControlException e) {
         ErrLog.post(this, e);
		}
	}
   /**
    * Reads back the cntlcntadj bytes that exportCameraToFormat appended after the four leading
    * sections. It does nothing unless cntlmode is 4 and such bytes exist.
    */
   void downloadFormatToCamera(CameraState camstate, Kpxcamcntl kpxcamcntl) {
		// single attempt only, for given set of download data

		if (
         kpxcamcntl.cntlmode != 4
           || kpxcamcntl.cntlcntadj == 0
		)
			return;

		try {
         byte[] updata = new byte[kpxcamcntl.cntlcntadj];
			System.arraycopy(
            kpxcamcntl.cntldata8,
            kpxcamcntl.cntlcntreset + kpxcamcntl.cntlcntxmteot + kpxcamcntl.cntlcntrcveot + kpxcamcntl.cntlcntinit,
				updata,
				0,
            updata.length
			);
			pan_camctrl.setUploadDataStream(updata);
		}
		catch (SerialControlException e) {
         ErrLog.post(this, e);
		}
	}
}
