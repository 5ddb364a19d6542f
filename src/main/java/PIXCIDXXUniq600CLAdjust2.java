/*
 * Builds a capture adjustment panel for a family of Camera Link cameras identified by a numeric
 * submodel. The constructor picks per-submodel timing limits and a camera control object, builds
 * trigger, exposure, frame rate and bit depth widgets, and places them in cards beside the camera
 * control panel. Settings move three ways: widgets to the board's video format, camera state to
 * format and widgets, and format back to widgets, and all three paths end by copying the camera
 * control's upload bytes into the format. Per-unit settings live in the shared
 * PIXCIDXXUniq600CLParms.keeper arrays indexed by getUnitID(); the constructor reads or resets
 * them and dispose writes them back, while adjstate carries the working values that every method
 * shares.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
 * Receives its widgets' callbacks through muiAction as a MuiInputee; the fields below hold those
 * widgets, the camera control, and the model numbers that choose per-camera behaviour.
 */
class PIXCIDXXUniq600CLAdjust2
extends XCAPCaptureAdjustPanel
implements MuiInputee {

    /**
     * Bound to the mode of the camera state ('n', 'a' or 'p'); muiAction hands changes to the
     * camera control's own mode list instead of to the format pipeline.
     */
    MuiListInput lst_cammode;
	MuiNumInput ni_exposure;
	MuiNumInput ni_framerate;
	/**
	 * Bound to the same adjstate.framerate as ni_framerate, so the two widgets always show one
	 * value; flp_framerate shows whichever one fits the current trigger input.
	 */
	MuiNumInput ni_trigerate;
	MuiListInput lst_triggerinput;
	MuiListInput lst_bits;
	/**
	 * Holds adjstate.trigmode as 's', 'c' or '\27'; the third choice is enabled only on boards
	 * with revision level 3 or higher.
	 */
	MuiDoxInput dox_mode;
    /**
     * Swaps ni_framerate ('f') and ni_trigerate ('t') in one layout slot; setMuiDisable picks 't'
     * for edge triggers and 'f' otherwise.
     */
    MuiFlip flp_framerate;

	/**
	 * Working copy of the adjust settings; the constructor also stores it in captadjparms, and
	 * dispose saves a clone of it to the keeper.
	 */
	PIXCIDXXUniq600CLState adjstate = null;
    /**
     * The same object as the inherited camctrl; its class depends on the submodel, and muiAction
     * tests that class before forwarding mode changes.
     */
    CameraControlRS232 pan_camctrl;
	String camtitle;
    /**
     * Only passed to fpgaCL2E1Series, which decides whether the 8-bit choice, the bit depth widget
     * and the 4909 offset adjustment apply.
     */
    int model;
	/**
	 * Picks the timing constants, the control class, the camera name, whether color widgets are
	 * built, and the video geometry set in cameraToFormatAndWidgets.
	 */
	int submodel;
	/**
	 * The outer tab set (Capt, Preset, Color); both card fields stay null until late in the
	 * constructor, after setMuiDisable has already run once, so code that switches tabs checks
	 * them for null first.
	 */
	MuiCard card;
	/**
	 * Inner tab set (Buf, Res, Trig) inside the Capt card; setMuiDisable shows Trig when trigger
	 * controls become active.
	 */
	MuiCard card0;

	/**
	 * Options bit 1 discards the saved camera and adjust state, bit 4 discards the saved serial
	 * parameters, and bit 0x40 passes NOSHOWANDTELL to the camera control. A submodel outside the
	 * switch below disposes the panel and throws IllegalArgumentException.
	 */
	public PIXCIDXXUniq600CLAdjust2(final MuiFrame muiframe,
			final Kpxlib pxlib, final VideoImageObj imageobj,
			final ImageVorkerVideo imagevorkervideo,
			final int options,
			final int model, final int submodel, final String camtitle) {
		super(muiframe, pxlib, imageobj, imagevorkervideo, true, options);
		this.camtitle = camtitle;
        this.model = model;
		this.submodel = submodel;
		// The camera state slot is replaced with a fresh Uniq600CLState when bit 1 is set or
		// nothing is saved yet for this unit.
		if ((options & 1) != 0 ||
				PIXCIDXXUniq600CLParms.keeper.camstate[getUnitID()] == null)
			PIXCIDXXUniq600CLParms.keeper.camstate[getUnitID()] = new Uniq600CLState();
		// Restores a clone rather than the saved object, so edits in this panel leave the keeper's
		// copy untouched until dispose stores a new clone.
		if ((options & 1) == 0 &&
				PIXCIDXXUniq600CLParms.keeper.adjstate[getUnitID()] != null)
			captadjparms = adjstate = ((PIXCIDXXUniq600CLState)
				PIXCIDXXUniq600CLParms.keeper.adjstate[getUnitID()].clone());
		else
			captadjparms = adjstate = new PIXCIDXXUniq600CLState();
		// Each of the three serial parameter slots is created on first use or when bit 4 asks for
		// a reset; the control built below takes only one of them, depending on imageobj.
		if ((options & 4) != 0 ||
				PIXCIDXXUniq600CLParms.keeper.rs232parm[getUnitID()] == null)
			PIXCIDXXUniq600CLParms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
		if ((options & 4) != 0 ||
				PIXCIDXXUniq600CLParms.keeper.camlinkparm[getUnitID()] == null)
			PIXCIDXXUniq600CLParms.keeper.camlinkparm[getUnitID()] = new KxclibCamLinkCOMSerialControlParms(imageobj != null);
		if ((options & 4) != 0 ||
				PIXCIDXXUniq600CLParms.keeper.clserparm[getUnitID()] == null)
			PIXCIDXXUniq600CLParms.keeper.clserparm[getUnitID()] = new CamLinkCOMSerialControlParms("EPX", 8);
		// The camera control works on this clone; dispose copies the control's state back into the
		// keeper, which keeps edits and the saved copy apart until then.
		camstate = (Uniq600CLState)
				PIXCIDXXUniq600CLParms.keeper.camstate[getUnitID()].clone();
		// Default bit depth limit; 4903, 4889 and 4890 raise it to 12 and then fall through into
		// the case that shares their timing.
		adjstate.maxbits = 10;
		// Each case sets the maximum frame rate, the line time in seconds, the minimum prin count
		// and the camera clock in Hz, then builds the matching control class. For example, 4903
		// sets maxbits 12 and falls into the 4887 case, taking 30 fps, a clock of 45E6 and minrnl
		// 1462 with a Uniq600CLControl.
		switch (submodel) {
		case 4885:
		case 4886:
			adjstate.maxframerate = (60.0);
			adjstate.linetime = (3.176115610608226e-05);
			adjstate.minrnl = (521);
			adjstate.camclock = (25E6);
			// With no imageobj, the CamLink COM serial control and its parameters are used.
			// Otherwise the library serial control for this unit is used. The parameter set always
			// matches the control chosen.
			camctrl = pan_camctrl = new Uniq600CLControl(
					this, (Uniq600CLState) camstate,
					(imageobj == null) ?
					PIXCIDXXUniq600CLParms.keeper.clserparm[getUnitID()] :
					PIXCIDXXUniq600CLParms.keeper.camlinkparm[getUnitID()],
					camtitle, cameraName(submodel),
					(imageobj == null) ?
						new CamLinkCOMSerialControl("EPX", 8) :
						new KxclibCamLinkCOMSerialControl(pxlib, getUnitID()), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
			break;
		// Falls through into 4887/4888 after raising maxbits, so it shares their timing and
		// control class.
		case 4903:
			adjstate.maxbits = 12;
		case 4887:
		case 4888:
			adjstate.maxframerate = (30.0);
			adjstate.linetime = (3.183902190524707e-05);
			adjstate.minrnl = (1462);
			adjstate.camclock = (45E6);
			camctrl = pan_camctrl = new Uniq600CLControl(
					this, (Uniq600CLState) camstate,
					(imageobj == null) ?
					PIXCIDXXUniq600CLParms.keeper.clserparm[getUnitID()] :
					PIXCIDXXUniq600CLParms.keeper.camlinkparm[getUnitID()],
					camtitle, cameraName(submodel),
					(imageobj == null) ?
						new CamLinkCOMSerialControl("EPX", 8) :
						new KxclibCamLinkCOMSerialControl(pxlib, getUnitID()), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
			break;
		// Falls through into 4893/4894, so these also get a Uniq900CLControl with a 15 fps limit
		// and a 25E6 clock, plus the 12-bit limit.
		case 4889:
		case 4890:
			adjstate.maxbits = 12;
		case 4893:
		case 4894:
			adjstate.maxframerate = (15.0);
			adjstate.linetime = (6.464124111182935e-05);
			adjstate.minrnl = (1047);
			adjstate.camclock = (25E6);
			camctrl = pan_camctrl = new Uniq900CLControl(
					this, (Uniq600CLState) camstate,
					(imageobj == null) ?
					PIXCIDXXUniq600CLParms.keeper.clserparm[getUnitID()] :
					PIXCIDXXUniq600CLParms.keeper.camlinkparm[getUnitID()],
					camtitle, cameraName(submodel),
					(imageobj == null) ?
						new CamLinkCOMSerialControl("EPX", 8) :
						new KxclibCamLinkCOMSerialControl(pxlib, getUnitID()), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
			break;
		case 4891:
		case 4892:
			adjstate.maxframerate = (110.0);
			adjstate.linetime = (1.8000504014112395e-05);
			adjstate.minrnl = (521);
			adjstate.camclock = (40E6);
			camctrl = pan_camctrl = new Uniq610CLControl(
					this, (Uniq600CLState) camstate,
					(imageobj == null) ?
					PIXCIDXXUniq600CLParms.keeper.clserparm[getUnitID()] :
					PIXCIDXXUniq600CLParms.keeper.camlinkparm[getUnitID()],
					camtitle, cameraName(submodel),
					(imageobj == null) ?
						new CamLinkCOMSerialControl("EPX", 8) :
						new KxclibCamLinkCOMSerialControl(pxlib, getUnitID()), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
			break;
		case 4895:
		case 4896:
			adjstate.maxframerate = (30.0);
			adjstate.linetime = (3.183902190524707e-05);
			adjstate.minrnl = (1047);
			adjstate.camclock = (45E6);
			camctrl = pan_camctrl = new Uniq930CLControl(
					this, (Uniq600CLState) camstate,
					(imageobj == null) ?
					PIXCIDXXUniq600CLParms.keeper.clserparm[getUnitID()] :
					PIXCIDXXUniq600CLParms.keeper.camlinkparm[getUnitID()],
					camtitle, cameraName(submodel),
					(imageobj == null) ?
						new CamLinkCOMSerialControl("EPX", 8) :
						new KxclibCamLinkCOMSerialControl(pxlib, getUnitID()), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
			break;
		case 4897:
		case 4911:
			adjstate.maxframerate = (110.0);
			adjstate.linetime = (1.7985611510791367e-05);
			adjstate.minrnl = (521);
			adjstate.camclock = (40E6);
			camctrl = pan_camctrl = new Uniq685CLControl(
					this, (Uniq600CLState) camstate,
					(imageobj == null) ?
					PIXCIDXXUniq600CLParms.keeper.clserparm[getUnitID()] :
					PIXCIDXXUniq600CLParms.keeper.camlinkparm[getUnitID()],
					camtitle, cameraName(submodel),
					(imageobj == null) ?
						new CamLinkCOMSerialControl("EPX", 8) :
						new KxclibCamLinkCOMSerialControl(pxlib, getUnitID()), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
			break;
		case 4902:
		case 4909:
			adjstate.maxframerate = (30.0);
			adjstate.linetime = (3.188063888800331e-05);
			adjstate.minrnl = (1627);
			adjstate.camclock = (50E6);
			camctrl = pan_camctrl = new Uniq600CLControl(
					this, (Uniq600CLState) camstate,
					(imageobj == null) ?
					PIXCIDXXUniq600CLParms.keeper.clserparm[getUnitID()] :
					PIXCIDXXUniq600CLParms.keeper.camlinkparm[getUnitID()],
					camtitle, cameraName(submodel),
					(imageobj == null) ?
						new CamLinkCOMSerialControl("EPX", 8) :
						new KxclibCamLinkCOMSerialControl(pxlib, getUnitID()), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
			break;
		case 4908:
		case 4914:
			adjstate.maxframerate = (15.0);
			adjstate.linetime = (6.356066865823429e-05);
			adjstate.minrnl = (1755);
			adjstate.camclock = (27E6);
			camctrl = pan_camctrl = new Uniq600CLControl(
					this, (Uniq600CLState) camstate,
					(imageobj == null) ?
					PIXCIDXXUniq600CLParms.keeper.clserparm[getUnitID()] :
					PIXCIDXXUniq600CLParms.keeper.camlinkparm[getUnitID()],
					camtitle, cameraName(submodel),
					(imageobj == null) ?
						new CamLinkCOMSerialControl("EPX", 8) :
						new KxclibCamLinkCOMSerialControl(pxlib, getUnitID()), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
			break;
		case 4910:
			adjstate.maxframerate = (30.0);
			adjstate.linetime = (3.178033432911714e-05);
			adjstate.minrnl = (1049);
			adjstate.camclock = (50E6);
			camctrl = pan_camctrl = new Uniq900CLControl(
					this, (Uniq600CLState) camstate,
					(imageobj == null) ?
					PIXCIDXXUniq600CLParms.keeper.clserparm[getUnitID()] :
					PIXCIDXXUniq600CLParms.keeper.camlinkparm[getUnitID()],
					camtitle, cameraName(submodel),
					(imageobj == null) ?
						new CamLinkCOMSerialControl("EPX", 8) :
						new KxclibCamLinkCOMSerialControl(pxlib, getUnitID()), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
			break;
		case 4912:
		case 4913:
			adjstate.maxframerate = (45.0);
			adjstate.linetime = (2.8304557033682423e-05);
			adjstate.minrnl = (1132);
			adjstate.camclock = (40E6);
			camctrl = pan_camctrl = new Uniq600CLControl(
					this, (Uniq600CLState) camstate,
					(imageobj == null) ?
					PIXCIDXXUniq600CLParms.keeper.clserparm[getUnitID()] :
					PIXCIDXXUniq600CLParms.keeper.camlinkparm[getUnitID()],
					camtitle, cameraName(submodel),
					(imageobj == null) ?
						new CamLinkCOMSerialControl("EPX", 8) :
						new KxclibCamLinkCOMSerialControl(pxlib, getUnitID()), (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
			break;
		// pan_camctrl is still null here, so dispose skips saving any state back to the keeper
		// before the exception leaves the constructor.
		default:
			dispose();
			throw new IllegalArgumentException();
		}

		final MoiFrases mui = new MoiFrases(this.getClass());

		// Board revision 3 or higher sets rev3, which keeps the EXSYNC TrigV/TrigH bits in
		// widgetsToCameraAndFormat and enables the Cont. TrigStart choice.
		final Kxcdevinfo kxcdevinfo =
			((Kxclib) pxlib).getKxcdevinfo(getUnitID());
		if (kxcdevinfo != null && kxcdevinfo.revlevel >= 3)
			adjstate.rev3 = (1);

		// Writes straight into the camera state's mode value rather than into adjstate.
		lst_cammode = new MuiListInput(this,
				new RefIntVar(
				((Uniq600CLState) camstate).mode),
				mui, "Camera Mode", MuiStyle1.intWidth, true,
				32);
		lst_cammode.addItem(mui, "Normal", (int) 'n');
		lst_cammode.addItem(mui, "Async.", (int) 'a');
		lst_cammode.addItem(mui, "Pulse Width", (int) 'p');
		lst_cammode.fixVar();
		lst_cammode.setTip(mui, "Camera's operating mode; a duplicate " +
						"of the camera's Mode control for convenience. " +
						"See the Uniq camera's manual for more information.");
		dox_mode = new MuiDoxInput(this,
				new RefIntVar(adjstate.trigmode),
				-1, true, 131072);
        dox_mode.add(mui, "Single Shot", 's', true);
        dox_mode.add(mui, "Continuous", 'c', true);
        // formatToCameraAndWidgets sets this '\27' code whenever EXSYNC bit 0x40 is set in the
        // format.
        dox_mode.add(mui, "Cont. TrigStart", '\27',
				kxcdevinfo != null && kxcdevinfo.revlevel >= 3);
        dox_mode.fixVarActive();
        dox_mode.setTip(mui,
                        "In camera modes where initiation of each exposure is " +
						"controlled externally (to the camera), whether the " +
				"imaging board is to continuously generate periodic " +
				"exposure pulses.");
        // Codes: 'n' no input, '+' rising edge, '-' falling edge, 'b' snap button;
        // widgetsToCameraAndFormat maps each code to PRINC and EXSYNC bits.
        lst_triggerinput = new MuiListInput(this,
				new RefIntVar(adjstate.triginput),
				mui, "Trigger Input", MuiStyle1.intWidth, true,
				32);
        lst_triggerinput.addItem(mui, "None", (int) 'n');
        lst_triggerinput.addItem(mui, "Rising Edge", (int) '+');
        lst_triggerinput.addItem(mui, "Falling Edge", (int) '-');
		lst_triggerinput.addItem(mui,
				"Snap Button", "Button", (int) 'b');
        lst_triggerinput.fixVar();
        lst_triggerinput.setTip(mui,
                                "In camera modes where initiation of each " +
								"exposure is controlled externally (to the " +
						"camera), how each single exposure is to be " +
						"triggered: None (for use with Continuous), the rising " +
						"edge of an external trigger, the falling edge of an " +
						"external trigger, or by clicking Snap.");

        // The exposure is in milliseconds, bounded by one line time and 2^16 * 2^7 line times. For
        // linetime 3.176e-5 s that is about 0.0318 ms to about 266,000 ms; setConstraints later
        // replaces the upper bound with one based on pixcistep.
        ni_exposure = new MuiNumInput(this, mui,
				"Controlled Exposure", null,
				new RefDblVar(adjstate.exposure),
				new MoiConstraintDblTime(1.0e3 * 1.0 * adjstate.linetime,
						1.0e3 * Math.pow(2, 16) * Math.pow(2, 7) *
						adjstate.linetime),
				new MoiStrDblTime(102, 3,
				MuiStyle1.intWidth,
				7,
				2,
				2),
				new MoiIncDecDbl(1.0),
				MuiStyle1.intWidth,
				-1069481952);
        ni_exposure.setTip(mui, "In camera modes where the duration of " +
						"each exposure is controlled externally (to the " +
				"camera) and by the imaging board, the duration of " +
				"the exposure pulses.");
        // The frame rate limits start at 0.005 to 15 Hz and are reset by setConstraints to 0.005
        // up to adjstate.maxframerate.
        ni_framerate = new MuiNumInput(this, mui,
				"Controlled Frame Rate", null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(
						0.005,
						15.0),
				new MoiStrDblFreq(102, 3,
				MuiStyle1.intWidth,
				786438,
				262144,
				262144),
				new MoiIncDecDbl(1.0),
				MuiStyle1.intWidth,
				-1069481952);
        ni_framerate.setTip(mui, "In camera modes where the initiation of " +
						"each exposure is controlled externally (to the " +
				"camera) and where the imaging board is generating " +
				"periodic exposure pulses, the period, or rate, of the " +
				"exposure pulses.");
        // Uses the same frame rate variable and limits as ni_framerate but a finer step of 0.1.
        ni_trigerate = new MuiNumInput(this, mui,
				"Min. Retrigger Period", null,
				new RefDblVar(adjstate.framerate),
				new MoiConstraintDblFreq(
						0.005,
						15.0),
				new MoiStrDblFreq(102, 3,
				MuiStyle1.intWidth,
				786528,
				64,
				262144),
				new MoiIncDecDbl(0.1),
				MuiStyle1.intWidth,
				-1069481952);
        ni_trigerate.setTip(mui, "The minimum period after application of "
                        + "one trigger during which any additional triggers "
                        + "are ignored.");
        // The 8-bit item exists only on fpgaCL2E1Series models, and only one of 10 or 12 follows,
        // chosen by maxbits; other models get a single item and the widget is left out of the
        // layout.
        lst_bits = new MuiListInput(this,
                                    new RefIntVar(adjstate.bits),
                                    mui, "Bit Depth", MuiStyle1.intWidth, true,
                                    32);
		if (fpgaCL2E1Series(model))
		lst_bits.addItem(mui, "8 Bits", 8);
		if (adjstate.maxbits==10)
        lst_bits.addItem(mui, "10 Bits", 10);
		if (adjstate.maxbits==12)
        lst_bits.addItem(mui, "12 Bits", 12);
        lst_bits.fixVar();
        lst_bits.setTip(mui, "Capture all bits per pixel value for higher "
                        + "dynamic range, 8 bits for smaller saved image sizes "
                        + "and reduced PCI bus overhead.");
		// Only color submodels get a white balance panel and Bayer widgets; the Resolution box and
		// the Color card below each check those fields for null.
		if (isColor(submodel)) {
			pan_whitebalance2 = new WhiteBalance2Panel(
					this, null,
					pxlib, imageobj, imagevorkervideo,
					PIXCIDXXUniq600CLParms.keeper.wbparm[getUnitID()],
					513);
			addBayerSharpenWidget(mui);
			addBayerAlgWidget(mui);
		}

        flp_framerate = new MuiFlip();
        flp_framerate.addFlip('f', ni_framerate);
        flp_framerate.addFlip('t', ni_trigerate);

        // Loads adjstate from the widgets before setMuiDisable reads adjstate.triginput and
        // adjstate.trigmode.
        getMuiInput(null);
        // Runs before the cards exist; the null check in setMuiDisable keeps it from switching
        // tabs during construction.
        setMuiDisable(camstate);
		// Trigger box rows, top to bottom: camera mode, exposure, the frame rate flip, trigger
		// input, and trigger mode.
		final MuiBoxN box0 =
				new MuiBoxN(mui, "Trigger", new GridBagLayout(),
				3407872);
		AwtX.gridBagAdd(box0, 0, -1, 1, 1,
				GridBagConstraints.EAST, lst_cammode);
		AwtX.gridBagAdd(box0, 0, -1, 1, 1,
				GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd(box0, 0, -1, 1, 1,
				GridBagConstraints.EAST, flp_framerate);
		AwtX.gridBagAdd(box0, 0, -1, 1, 1,
				GridBagConstraints.EAST, lst_triggerinput);
		AwtX.gridBagAdd(box0, 0, -1, 1, 1,
				GridBagConstraints.EAST, dox_mode,
				MuiStyle.getScaledVerticalInsets(50));

		// The Resolution box holds bit depth only on fpgaCL2E1Series models, sharpen and Bayer
		// choices only when they were created, and then the two AOI buttons.
		final MuiBoxN box1 =
				new MuiBoxN(mui, "Resolution", new GridBagLayout(),
				3407872);
		if (fpgaCL2E1Series(model))
		AwtX.gridBagAdd(box1, 0, -1, 1, 1,
				GridBagConstraints.EAST, lst_bits);
		if (ni_sharpen != null)
		AwtX.gridBagAdd(box1, 0, -1, 1, 1,
				GridBagConstraints.EAST, ni_sharpen);
		if (lst_bayeralg != null)
		AwtX.gridBagAdd(box1, 0, -1, 1, 1,
				GridBagConstraints.EAST, lst_bayeralg);
		AwtX.gridBagAdd(box1, 0, -1, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
				MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box1, 0, -1, 1, 1,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

        // The inner cards group buffers, resolution and trigger; the outer card set holds the
        // capture group, the presets and, for color cameras, white balance.
        card0 = new MuiCard(393216);
        card0.addCard(mui, "Buf", "Capt Buf", box_bufs);
        card0.addCard(mui, "Res", "Capt Res", box1);
        card0.addCard(mui, "Trig", "Capt Trig", box0);

        card = new MuiCard(1310720);
        card.addCard(mui, "Capt",
					 new MuiBox1(mui, "Capture", new MuiBorderPanel(null, null,
								 card0, null, box_live)));
        card.addCard(mui, "Preset", pan_saved);
        if (pan_whitebalance2 != null)
            card.addCard(mui, "Color", new MuiBox1(mui,
												   "Color & White Balance", pan_whitebalance2));

		swingSetLayout(new BorderLayout());
		// The title is the board name, or the configured model name of the imageobj's unit when
		// one is given.
		swingAdd(BorderLayout.CENTER,
				new MuiBox1((imageobj == null) ?
				pxlib.getBoardName() : pxlib.modelName(pxlib.getConfModel(
				imageobj.getUnitID()), true), card));
		// The camera control panel sits to the east under the camtitle heading.
		swingAdd(BorderLayout.EAST,
				new MuiBox1(camtitle, pan_camctrl));
		pack();
		setVisible(true);
		// Hooks are installed last, after every widget and the layout exist.
		super.setHooks();
	}

	/**
	 * Saves the control's camera state, its serial parameters and a clone of adjstate into the
	 * keeper, then disposes the control. A ClassCastException from the state cast leaves the
	 * previously saved camera state in place.
	 */
	public void dispose() {
		if (pan_camctrl != null) {
			try {
				PIXCIDXXUniq600CLParms.keeper.camstate[getUnitID()] = (Uniq600CLState) pan_camctrl.
					getCameraState();
			} catch (ClassCastException ickme) {
			}
			// The control's parameter object is stored only into keeper slots whose current object
			// has the same class name. With imageobj null the control holds clserparm, so normally
			// only that slot is refreshed and each slot keeps its own type.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
				PIXCIDXXUniq600CLParms.keeper.rs232parm[getUnitID()].
					getClass().getName())) {
				PIXCIDXXUniq600CLParms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms) pan_camctrl.
					getRS232Parms();
			}
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
				PIXCIDXXUniq600CLParms.keeper.camlinkparm[getUnitID()].
					getClass().getName())) {
				PIXCIDXXUniq600CLParms.keeper.camlinkparm[getUnitID()] = (KxclibCamLinkCOMSerialControlParms) pan_camctrl.
					getRS232Parms();
			}
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(
				PIXCIDXXUniq600CLParms.keeper.clserparm[getUnitID()].
					getClass().getName())) {
				PIXCIDXXUniq600CLParms.keeper.clserparm[getUnitID()] = (CamLinkCOMSerialControlParms) pan_camctrl.
					getRS232Parms();
			}
			PIXCIDXXUniq600CLParms.keeper.adjstate[getUnitID()] = (PIXCIDXXUniq600CLState)
				adjstate.clone();
		}
		// The control is disposed only after its state and parameters have been read above.
		if (pan_camctrl != null)
			pan_camctrl.dispose();
		// Saves a copy of the white balance parameters so the next panel for this unit starts from
		// them.
		if (pan_whitebalance2 != null)
			PIXCIDXXUniq600CLParms.keeper.wbparm[getUnitID()] =
				pan_whitebalance2.getParmsCopy();

		super.dispose();
	}

    public static int getAdjustPanelType() {
        return (TYPECAMERACUSTOM);
    }

    /**
     * Copies widget values into adjstate; from is the widget that changed, or null for all. Both
     * frame rate widgets write adjstate.framerate, so only the changed one is read. With null both
     * are read, and the retrigger widget, read last, sets the value that remains.
     */
    void getMuiInput(final Object from) {
		adjstate.bits = lst_bits.getTheVar().get();
        adjstate.triginput = lst_triggerinput.getTheVar().get();
        adjstate.trigmode = dox_mode.getTheVar().get();
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		if (from == null ||
			from == ni_framerate)
			adjstate.framerate = ((RefDbl) ni_framerate.getTheVar()).get();
		if (from == null ||
			from == ni_trigerate)
			adjstate.framerate = ((RefDbl) ni_trigerate.getTheVar()).get();
		super.getMuiInput(from);
    }

    /**
     * The reverse of getMuiInput: both frame rate widgets get the one framerate value, and the
     * camera mode comes from camstate, not adjstate.
     */
    void setMuiInput() {
        lst_bits.updateVar(adjstate.bits);
        ni_exposure.updateVar(adjstate.exposure);
        ni_framerate.updateVar(adjstate.framerate);
        ni_trigerate.updateVar(adjstate.framerate);
        lst_triggerinput.updateVar(adjstate.triginput);
        dox_mode.updateVar(adjstate.trigmode);
		lst_cammode.updateVar(((Uniq600CLState)
								camstate).mode);
		super.setMuiInput();
	}

	/**
	 * The exposure maximum uses pixcistep, so it follows the camera clock. With camclock 25E6,
	 * pixcistep is 4.096e-5 s and expmax = 1e3 * 8388608 * 4.096e-5, about 343,597 ms. The frame
	 * rate range is 0.005 Hz up to maxframerate.
	 */
	void setConstraints(final CameraState camstate,
					 final Kpxvidstate vidstate) {
		final Uniq600CLState state = (Uniq600CLState) camstate;
		final double expmin, expmax, framemin, framemax;

		expmin = 1.0e3 * 1 * adjstate.linetime;
		expmax = 1.0e3 * Math.pow(2, 16) * Math.pow(2, 7) * adjstate.pixcistep;
		framemin = 0.005;
		framemax = adjstate.maxframerate;
		{
		    ni_exposure.setConstraintsAndFix(
		    		new MoiConstraintDblTime(
		    			expmin, expmax));
		    ni_framerate.setConstraintsAndFix(
		    		new MoiConstraintDblFreq(
		    			framemin, framemax));
		    ni_trigerate.setConstraintsAndFix(
		    		new MoiConstraintDblFreq(
		    			framemin, framemax));
		    // Clamps the stored values into the new ranges, so a framerate of 200 with
		    // maxframerate 60 becomes 60.
		    adjstate.exposure =
		    		Math.min(expmax,
		    		Math.max(expmin, adjstate.exposure));
		    adjstate.framerate =
		    		Math.min(framemax,
		    		Math.max(framemin, adjstate.framerate));
	    }
	}

    /**
     * Enables widgets according to the camera mode and trigger choice. Any widget that goes from
     * inactive to active brings up the Capt and Trig cards; for example, switching the mode from
     * 'n' to 'a' activates trigger mode and trigger input, and the Trig tab is shown.
     */
    void setMuiDisable(final CameraState camstate,
					   final Kpxvidstate vidstate) {
		final UniqClass0State state =
				(Uniq600CLState) camstate;
		// The camera mode list can be used only when the control reports its channel open or
		// offline.
		lst_cammode.setActive(pan_camctrl.isChannelOpenOrOffline(), 0);
		lst_bits.setActive(true, 0);
		{
			final boolean dox1act = dox_mode.getActive(),
					lst1act = lst_triggerinput.getActive(),
					ni2act = ni_framerate.getActive(),
					ni1act = ni_exposure.getActive(),
					ni3act = ni_trigerate.getActive();
			dox_mode.setActive(
					state.mode == 'a' || state.mode == 'p', 0);
			lst_triggerinput.setActive(
					state.mode == 'a' || state.mode == 'p', 0);
			// The controlled frame rate applies only in async or pulse-width mode with no trigger
			// input and continuous mode, which is when the board generates periodic pulses itself.
			ni_framerate.setActive(
					(state.mode == 'a' || state.mode == 'p') &&
					adjstate.triginput == 'n' && adjstate.trigmode == 'c', 0);
			// The exposure is settable only in pulse-width mode, where the board sets the pulse
			// length.
			ni_exposure.setActive(state.mode == 'p', 0);
			// The retrigger period depends only on an edge trigger, not on the camera mode.
			ni_trigerate.setActive(
					adjstate.triginput == '+' || adjstate.triginput == '-', 0);
			flp_framerate.setFlip(((adjstate.triginput == '+' ||
									adjstate.triginput == '-') ? 't' : 'f'));
			if (!dox1act && dox_mode.getActive() ||
					!lst1act && lst_triggerinput.getActive() ||
					!ni2act && ni_framerate.getActive() ||
					!ni1act && ni_exposure.getActive() ||
					!ni3act && ni_trigerate.getActive())
				try {
					// setCard may throw IllegalArgumentException, which the catch below ignores,
					// leaving the current tabs.
					if (card != null && card0 != null) {
						card.setCard("Capt");
						card0.setCard("Trig");
				}
				} catch (final IllegalArgumentException ickme) {
			}
		}
		super.setMuiDisable(camstate, vidstate);
	}

	/**
	 * Reads an existing format back into adjstate: the bit depth comes from pixbits, exposure and
	 * rate from setexp, and the trigger choice from the PRINC and EXSYNC bits. It then refreshes
	 * the frame mode and re-uploads camera data.
	 */
	void formatToCameraAndWidgets(final CameraState camstate,
								  final Kpxvidstate vidstate) {
		final Uniq600CLState state = (Uniq600CLState) camstate;
		adjstate.bits = vidstate.vidformat.dat.pixbits[0][0][0];
		setexp(camstate, vidstate);
		// EXSYNC bit 0x40 means Cont. TrigStart, and PRINC bit 0x10 gives the edge; for example,
		// PRINC 0x10 reads back as '-' with trigmode '\27'.
		if ((vidstate.xcdxxformat.EXSYNC & 0x40) == 0x40) {
			switch (vidstate.xcdxxformat.PRINC & 0x10) {
			case 0:
				adjstate.triginput = '+';
				break;
			case 0x10:
				adjstate.triginput = '-';
				break;
			}
			adjstate.trigmode = '\27';
		} else {
			// trigger mode
			switch (vidstate.xcdxxformat.PRINC & 0x13) {
			// PRINC 0x1 is TrigIn, 0x2 is SnapFree and 0x10 is the polarity. An edge picked from
			// the trigger list sets SnapFree too, so 0x3 and 0x13 read back as the edges.
			case 0:
			// Together the cases cover all eight values of PRINC & 0x13, so this branch always
			// sets both triginput and trigmode. Without TrigIn (0 or 0x10) single shots come from
			// the snap button.
			case 0x10:
				adjstate.triginput = 'b';
				adjstate.trigmode = 's';
				break;
			case 1:
			case 3:
				adjstate.triginput = '+';
				adjstate.trigmode = 's';
				break;
			case 0x11:
			case 0x13:
				adjstate.triginput = '-';
				adjstate.trigmode = 's';
				break;
			// SnapFree without TrigIn reads back as continuous with no trigger input.
			case 2:
			case 0x12:
				adjstate.triginput = 'n';
				adjstate.trigmode = 'c';
				break;
			}
		}
		// framemode needs the final trigmode chosen above, so it runs after the trigger decoding.
		framemode(vidstate);
		super.formatToCameraAndWidgets(camstate, vidstate);
		uploadCameraToFormat(camstate, vidstate);
	}

    /**
     * Applies camera-dependent settings to the format: normal mode forces single shot with no
     * input, and some submodels get their own image size, offsets and timing limits, with variants
     * for speed other than 1 or binning 0x202. pixcistep is then recomputed, and setexp and
     * ratecalc rebuild exposure and counters from it.
     */
    void cameraToFormatAndWidgets(final CameraState camstate,
								  final Kpxvidstate vidstate) {
		final Uniq600CLState state = (Uniq600CLState) camstate;
		vidstate.xcdxxformat.PRINC |= 0x4;/* enable fifolvl */
		vidstate.xcdxxformat.EXSYNC &= ~0x140/* TrigV,TrigH */;
		vidstate.xcdxxformat.EXSYNC |= 0x80;/* mimic u600 rev3 */
		// In normal mode the widgets are forced to single shot with no input, and PRINC bits 0x803
		// are cleared so ratecalc and framemode treat the board as free running.
		if (state.mode == 'n') {
			adjstate.trigmode = 's';
			adjstate.triginput = 'n';
			vidstate.xcdxxformat.PRINC &= ~0x803;/* ignore Trigin until Pin */
		}
		// Sets pixel width and height to 1 for both entries.
		vidstate.vidformat.pixelheight[0] =
				vidstate.vidformat.pixelwidth[0] = 1;
		vidstate.vidformat.pixelheight[1] =
				vidstate.vidformat.pixelwidth[1] = 1;
		// For example, 4885 at speed other than 1 gets 252 lines, voffset 5, a 120 fps limit and
		// minrnl 258 in place of 494 lines and 60 fps.
		if (submodel == 4885 || submodel == 4886) {
			vidstate.vidformat.yviddim[1] = (524 - 30);
			vidstate.vidformat.is.voffset = (32 - 5);
			adjstate.maxframerate = 60.0;
			adjstate.minrnl = (521);
			if (state.speed != 1) {
				vidstate.vidformat.yviddim[1] = (252);
				vidstate.vidformat.is.voffset = (5);
				adjstate.maxframerate = (120.0);
				adjstate.minrnl = (258);
			}
		}
		// With binning 0x202, 4910 drops to 696 x 518, a 55 fps limit, minrnl 443 and a 25E6
		// clock.
		if (submodel == 4910) {
			vidstate.vidformat.xviddim[1] = ((1440 - 48) / 1);
			vidstate.vidformat.yviddim[1] = ((1078 - 42) / 1);
			vidstate.vidformat.is.hoffset = (61 - 8);
			vidstate.vidformat.is.voffset = (14 - 6);
			adjstate.maxframerate = (30.0);
			adjstate.minrnl = (1626);
			adjstate.camclock = (50E6);
			if (state.binning == 0x202) {
				vidstate.vidformat.xviddim[1] = (696);
				vidstate.vidformat.yviddim[1] = (518);
				vidstate.vidformat.is.hoffset = (103);
				vidstate.vidformat.is.voffset = (10 - 8);
				adjstate.maxframerate = (55.0);
				adjstate.minrnl = (443);
				adjstate.camclock = (25E6);
			}
		}
		if (submodel == 4908 || submodel == 4914) {
			vidstate.vidformat.xviddim[1] = ((1440 - 50) / 1);
			vidstate.vidformat.yviddim[1] = ((1080 - 43) / 1);
			vidstate.vidformat.is.hoffset = (61 - 8);
			vidstate.vidformat.is.voffset = (10);
			if (submodel == 4914) {
				vidstate.vidformat.is.hoffset = (62 - 8);
				vidstate.vidformat.is.voffset = (9);
			}
			// Async and pulse-width modes set voffset to 9 after the 4914 adjustment above, so it
			// takes priority.
			if (state.mode == 'a' || state.mode == 'p') {
				vidstate.vidformat.is.voffset = (9);
			}
			adjstate.maxframerate = (15.0);
			adjstate.minrnl = (1755);
			adjstate.camclock = (27E6);
			if (state.speed != 1) {
				vidstate.vidformat.xviddim[1] = ((720 - 26) / 1);
				vidstate.vidformat.yviddim[1] = ((520 - 2) / 1);
				vidstate.vidformat.is.hoffset = (30);
				vidstate.vidformat.is.voffset = (12 - 8);
				adjstate.maxframerate = (30.0);
				// Integer division gives minrnl 438 here.
				adjstate.minrnl = (1755 / 4);
				adjstate.camclock = (13.5E6);
			}
		}
		// fpgaCL2E1Series models move the 4909 window to offsets 44 and 7.
		if (submodel == 4909) {
			vidstate.vidformat.xviddim[1] = ((1440 - 60) / 1);
			vidstate.vidformat.yviddim[1] = ((1050 - 16) / 1);
			vidstate.vidformat.is.hoffset = (41);
			vidstate.vidformat.is.voffset = (6);
			if (fpgaCL2E1Series(model)) {
			vidstate.vidformat.is.hoffset = (44);
			vidstate.vidformat.is.voffset = (7);
			}
			adjstate.maxframerate = (30.0);
			adjstate.minrnl = (1627);
			adjstate.camclock = (50E6);
			if (state.binning == 0x202) {
				vidstate.vidformat.xviddim[1] = ((720 - 28) / 1);
				vidstate.vidformat.yviddim[1] = ((526 - 8) / 1);
				vidstate.vidformat.is.hoffset = (40 + 52);
				vidstate.vidformat.is.voffset = (8 - 8 + 0);
				adjstate.maxframerate = (55.0);
				adjstate.minrnl = (443);
				adjstate.camclock = (25E6);
			}
		}
		// minrnl becomes 867 for these submodels whenever this method runs, replacing the
		// constructor's value.
		if (submodel == 4912 || submodel == 4913) {
			vidstate.vidformat.xviddim[1] = ((1024 - 0) / 1);
			vidstate.vidformat.yviddim[1] = ((781 - 5) / 1);
			vidstate.vidformat.is.hoffset = (22 - 0);
			vidstate.vidformat.is.voffset = (6 - 0);
			adjstate.maxframerate = (45.0);
			adjstate.minrnl = (867);
			adjstate.camclock = (40E6);
			if (state.speed != 1) {
				vidstate.vidformat.xviddim[1] = ((512 - 2) / 1);
				vidstate.vidformat.yviddim[1] = ((390 - 2) / 1);
				vidstate.vidformat.is.hoffset = (24 + 24 - 0);
				vidstate.vidformat.is.voffset = (2 - 0);
				adjstate.maxframerate = (90.0);
				adjstate.minrnl = (229);
				adjstate.camclock = (20E6);
			}
		}
		// Counter step in seconds: 1024 clock cycles, so 25E6 gives 4.096e-5 s and 50E6 gives
		// 2.048e-5 s. Submodels not handled above keep the constructor's camclock. setexp and
		// ratecalc below both use it, so it must be set first.
		adjstate.pixcistep = (1024.0 / adjstate.camclock);
		// setexp turns the current counters or shutter code into exposure and rate, and ratecalc
		// converts those back to counters at the new step size.
		setexp(camstate, vidstate);
		ratecalc(camstate, vidstate);
		framemode(vidstate);
		super.cameraToFormatAndWidgets(camstate, vidstate);
		uploadCameraToFormat(camstate, vidstate);
	}

    /**
     * Runs when a widget changes. It rebuilds PRINC and EXSYNC from adjstate, sets the pixel size
     * in memory, settles trigger input against trigger mode according to which widget changed
     * (from), then recomputes counters and frame mode and re-uploads camera data.
     */
    void widgetsToCameraAndFormat(final CameraState camstate,
								  final Kpxvidstate vidstate,
								  final Object from) {
		final Uniq600CLState state = (Uniq600CLState) camstate;
		// Clears every PRINC bit except 0x20 and the trigger bits 0x13 (TrigIn, SnapFree, polarity)
		// before rebuilding the value, so the step bits and 0x800 start cleared here. ratecalc sets
		// 0x800 again later where it applies.
		vidstate.xcdxxformat.PRINC &= 0x33;
		// The prin count starts at zero; ratecalc writes the new count.
		vidstate.xcdxxformat.prin = (0);
		vidstate.xcdxxformat.PRINC |= 0x4;/* enable fifolvl */
		vidstate.xcdxxformat.EXSYNC &= ~0x100/* Trigin */;
		// Only boards before revision 3 lose TrigV/TrigH here; on revision 3, values set earlier
		// remain.
		if (adjstate.rev3 != 1)
			vidstate.xcdxxformat.EXSYNC &= ~0x140/* TrigV,TrigH */;
		vidstate.xcdxxformat.EXSYNC |= 0x80;/* mimic u600 rev3 */
		vidstate.vidformat.dat.pixbits[0][0][0] = (adjstate.bits);
		vidstate.vidformat.dat.pixbits[0][0][1] = (adjstate.bits);
		// Depths above 8 bits use pixmems 2 and index-3 dimensions of 2; 8 bits uses 1 and 4.
		if (adjstate.bits > 8) {
			vidstate.vidformat.dat.pixmems[0] = (2);
			vidstate.vidformat.xviddim[3] = (2);
			vidstate.vidformat.xdatdim[3] = (2);
		} else {
			vidstate.vidformat.dat.pixmems[0] = (1);
			vidstate.vidformat.xviddim[3] = (4);
			vidstate.vidformat.xdatdim[3] = (4);
		}
		// Single shot with no input cannot trigger anything, so the widget that changed decides:
		// choosing None in the trigger list switches to continuous, while any other change picks
		// the snap button.
		if (adjstate.trigmode == 's' && adjstate.triginput == 'n') {
			if (from == lst_triggerinput) {
				adjstate.trigmode = 'c';
			} else {
				adjstate.triginput = 'b';
			}
		}
		if (adjstate.trigmode == 'c')
			vidstate.xcdxxformat.PRINC |= 0x2;/* snapfree */
		// Changing the exposure resets the rate to the maximum; ratecalc then adds at least minrnl
		// counts after the exposure, which brings the stored rate down to what fits.
		if (from == ni_exposure)
			adjstate.framerate = adjstate.maxframerate;
		// Choosing any real input from the trigger list selects single shot, and choosing
		// continuous in the mode control clears the input to None.
		if (from == lst_triggerinput && pxlib != null && adjstate.triginput != 'n')
			adjstate.trigmode = 's';
		if (from == dox_mode && pxlib != null && adjstate.trigmode == 'c')
			adjstate.triginput = 'n';
		// Maps the trigger list choice to hardware bits. For example, '-' outside Cont. TrigStart
		// sets TrigIn 0x1, polarity 0x10 and SnapFree 0x2, so PRINC & 0x13 is 0x13, which
		// formatToCameraAndWidgets reads back as '-' with single shot.
		if (from == lst_triggerinput && pxlib != null) {
			if (adjstate.trigmode == '\27') {// last
				switch (adjstate.triginput) {
				case 'b':
					adjstate.trigmode = 's';// snap
					vidstate.xcdxxformat.PRINC &= ~0x1;/* TrigIn */
					vidstate.xcdxxformat.PRINC &= ~0x2;/* SnapFree */
					vidstate.xcdxxformat.EXSYNC &= ~0x40;/* StartVOf */
					break;
				case '+':
					vidstate.xcdxxformat.EXSYNC |= 0x40;/* StartVOf */
					vidstate.xcdxxformat.PRINC &= ~0x10;/* Trigact1 */
					break;
				case '-':
					vidstate.xcdxxformat.EXSYNC |= 0x40;/* StartVOf */
					vidstate.xcdxxformat.PRINC |= 0x10;/* Trigact0 */
					break;
				case 'n':
					adjstate.trigmode = 'c';// free
					vidstate.xcdxxformat.PRINC &= ~0x1;/* TrigIn */
					vidstate.xcdxxformat.PRINC |= 0x2;/* SnapFree */
					vidstate.xcdxxformat.EXSYNC &= ~0x40;/* StartVOf */
					break;
				}
			} else {
				switch (adjstate.triginput) {
				case 'b':
					adjstate.trigmode = 's';// snap
					vidstate.xcdxxformat.PRINC &= ~0x1;/* TrigIn */
					vidstate.xcdxxformat.PRINC &= ~0x2;/* SnapFree */
					vidstate.xcdxxformat.EXSYNC &= ~0x40;/* StartVOf */
					break;
				case '+':
					adjstate.trigmode = 's';// snap
					vidstate.xcdxxformat.PRINC |= 0x1;/* TrigIn */
					vidstate.xcdxxformat.PRINC &= ~0x10;/* Trigact1 */
					vidstate.xcdxxformat.PRINC |= 0x2;/* SnapFree */
					vidstate.xcdxxformat.EXSYNC &= ~0x40;/* StartVOf */
					break;
				case '-':
					adjstate.trigmode = 's';// snap
					vidstate.xcdxxformat.PRINC |= 0x1;/* TrigIn */
					vidstate.xcdxxformat.PRINC |= 0x10;/* Trigact0 */
					vidstate.xcdxxformat.PRINC |= 0x2;/* SnapFree */
					vidstate.xcdxxformat.EXSYNC &= ~0x40;/* StartVOf */
					break;
				case 'n':
					adjstate.trigmode = 'c';// free
					vidstate.xcdxxformat.PRINC &= ~0x1;/* TrigIn */
					vidstate.xcdxxformat.PRINC |= 0x2;/* SnapFree */
					vidstate.xcdxxformat.EXSYNC &= ~0x40;/* StartVOf */
					break;
				}
			}
		}
		// Maps the trigger mode choice to bits; the current input only chooses the polarity
		// written for Cont. TrigStart, while continuous and single shot reset the input to None or
		// the snap button.
		if (from == dox_mode && pxlib != null) {
			if (adjstate.triginput == '-') {
				switch (adjstate.trigmode) {
				case '\27':// last
					vidstate.xcdxxformat.EXSYNC |= 0x40;/* StartVOf */
					vidstate.xcdxxformat.PRINC |= 0x10;/* Trigact0 */
					break;
				case 'c':// free
					adjstate.triginput = 'n';
					vidstate.xcdxxformat.PRINC &= ~0x1;/* TrigIn */
					vidstate.xcdxxformat.PRINC |= 0x2;/* SnapFree */
					vidstate.xcdxxformat.EXSYNC &= ~0x40;/* StartVOf */
					break;
				case 's':// snap
					adjstate.triginput = 'b';
					vidstate.xcdxxformat.PRINC &= ~0x1;/* TrigIn */
					vidstate.xcdxxformat.PRINC &= ~0x2;/* SnapFree */
					vidstate.xcdxxformat.EXSYNC &= ~0x40;/* StartVOf */
					break;
				}
			} else {
				switch (adjstate.trigmode) {
				case '\27':// last
					vidstate.xcdxxformat.EXSYNC |= 0x40;/* StartVOf */
					vidstate.xcdxxformat.PRINC &= ~0x10;/* Trigact1 */
					break;
				case 'c':// free
					adjstate.triginput = 'n';
					vidstate.xcdxxformat.PRINC &= ~0x1;/* TrigIn */
					vidstate.xcdxxformat.PRINC |= 0x2;/* SnapFree */
					vidstate.xcdxxformat.EXSYNC &= ~0x40;/* StartVOf */
					break;
				case 's':// snap
					adjstate.triginput = 'b';
					vidstate.xcdxxformat.PRINC &= ~0x1;/* TrigIn */
					vidstate.xcdxxformat.PRINC &= ~0x2;/* SnapFree */
					vidstate.xcdxxformat.EXSYNC &= ~0x40;/* StartVOf */
					break;
				}
			}
		}
		// ratecalc must run before framemode, because framemode tests PRINC bit 0x800, which
		// ratecalc sets in async and pulse-width modes.
		ratecalc(camstate, vidstate);
		framemode(vidstate);
		super.widgetsToCameraAndFormat(camstate, vidstate, from);
		uploadCameraToFormat(camstate, vidstate);
    }

	/**
	 * Turns the exposure in ms and the rate in Hz into 16-bit exsync and prin counts in pixcistep
	 * units, adjusts the rate to match the counts, and scales by the nmns bit and step for long
	 * periods. For example, 25E6 clock, 10 ms and 15 Hz give about 244 exsync and 1383 prin counts
	 * with no scaling.
	 */
	private void ratecalc(final CameraState camstate,
						  final Kpxvidstate vidstate) {
		final Uniq600CLState state = (Uniq600CLState) camstate;
		// Clears the nmns bit 0x40 and the step field 0x380 together before they are set again
		// below.
		vidstate.xcdxxformat.PRINC &= ~0x3c0/* step */;
		vidstate.xcdxxformat.prin &= ~(0xffff);
		vidstate.xcdxxformat.EXSYNC &= ~(0)/* nmnsbit */;
		vidstate.xcdxxformat.exsync &= ~(0xffff);
		double exsync_ = 1.0;
		double prin_ = 1.0;
		int step = 0;
		boolean nmnsbit = false;
		// Outside async and pulse-width modes both counts stay 1, step 0 and nmns off.
		if (state.mode == 'a' || state.mode == 'p') {
			vidstate.xcdxxformat.PRINC |= 0x800;
			exsync_ = adjstate.exposure / 1.0e3;
			// The exposure count covers at least one line time.
			exsync_ = Math.max(adjstate.linetime, exsync_) /
					adjstate.pixcistep;
			prin_ = (1.0 / (adjstate.pixcistep * adjstate.framerate) -
				exsync_);
			// The gap after exposure is at least minrnl counts; framerate is recomputed from the
			// final counts, so the widgets show the rate that is actually used.
			prin_ = Math.max(prin_, adjstate.minrnl);
			adjstate.framerate = 1.0 / ((prin_ + exsync_) * adjstate.pixcistep);
			// counts too large for 16 bits: halve once via the nmns bit, then by step
			if (((int) exsync_ > 0xffff) | ((int) prin_ > 0xffff)) {
				nmnsbit = true;
				exsync_ /= 2.0;
				prin_ /= 2.0;
			}
			// Example: 0.005 Hz at pixcistep 4.096e-5 gives prin of about 4,882,568; the nmns bit
			// halves it to 2,441,284, and six steps bring it to 38,145, leaving step 6.
			while (step <= 7 && (((int) exsync_ > 0xffff) | ((int) prin_ > 0xffff))) {
				step++;
				exsync_ /= 2.0;
				prin_ /= 2.0;
			}
			// If 16 bits still are not enough, step is held at 7 and both counts are cut to
			// 0xffff.
			if (step >= 8) {
				step = 7;
				exsync_ = Math.min(exsync_, (double) 0xffff);
				prin_ = Math.min(prin_, (double) 0xffff);
			}
		}
		// The minimum of 1 also covers exposure counts halved below one, as in the 0.005 Hz
		// example where exsync ends near 1.9 and is stored as 1.
		exsync_ = Math.max(exsync_, 1.0);
		prin_ = Math.max(prin_, 1.0);
		// Counts above 0x7fff become negative shorts; setexp reads them back as unsigned.
		vidstate.xcdxxformat.exsync = ((short) (int) exsync_);
		vidstate.xcdxxformat.prin = ((short) (int) prin_);
		// Step goes into bits 7 to 9 and nmns into bit 6, matching the masks setexp reads.
		vidstate.xcdxxformat.PRINC |= step << 7;
		vidstate.xcdxxformat.PRINC |= (nmnsbit ? (1) : (0)) << 6;
		vidstate.vidformat.is.framerate =
				(IntX.doubleToRatio(adjstate.framerate, 0x40000000, 0));
	}

	/**
	 * The inverse of ratecalc in async and pulse-width modes: counts are scaled by pixcistep, by
	 * 2^step and by 2 more when nmns is set. In pulse-width mode the exposure comes from exsync;
	 * otherwise it comes from the camera's shutter code as 1000 / code ms, with code 0 meaning one
	 * frame at maxframerate.
	 */
	private void setexp(final CameraState camstate,
						final Kpxvidstate vidstate) {
		final Uniq600CLState state = (Uniq600CLState) camstate;
		if (state.mode == 'a' || state.mode == 'p') {
			// Shift left then unsigned shift right keeps the low 16 bits without sign, so short -1
			// reads as 65535.
			final int exsync_ = 
					(((int) vidstate.xcdxxformat.exsync) << 16) >>> 16;
			final int prin_ = 
					(((int) vidstate.xcdxxformat.prin) << 16) >>> 16;
			final int step = 
					(vidstate.xcdxxformat.PRINC & 0x380) >> 7;
			final int nmnsbit = (vidstate.xcdxxformat.PRINC & 0x40) >> 6;
			double fper, eper;
			eper = (double) exsync_ * adjstate.pixcistep * Math.pow(2, step);
			fper = (double) prin_ * adjstate.pixcistep * Math.pow(2, step);
			// Following the ratecalc example, prin 38145 with step 6 and nmns set gives 38145 *
			// 4.096e-5 * 128, about 200 s, so the frame rate is about 0.005 Hz.
			if (nmnsbit == 1) {
				eper = (double) exsync_ * adjstate.pixcistep * Math.pow(2, step + 1);
				fper = (double) prin_ * adjstate.pixcistep * Math.pow(2, step + 1);
			}
			adjstate.framerate = 1.0 / (eper + fper);
			adjstate.exposure = 1.0e3 / 15.0;
			if (state.mode == 'p')
				adjstate.exposure = 1.0e3 * eper;
			else {
				// Speed 1 reads the AMNS shutter code and any other speed reads AMDS. For example,
				// code 250 gives 4 ms, and code 0 with a 30 fps limit gives about 33.3 ms.
				final int shuttercode = (state.speed == 1) ?
						(state.AMNSshutter) : (state.AMDSshutter);
				if (shuttercode == 0)
					adjstate.exposure = 1.0e3 * 1.0 / adjstate.maxframerate;
				else
					adjstate.exposure = 1.0e3 / shuttercode;
			}
		} else {
			final int shuttercode = (state.speed == 1) ?
					(state.NMNSshutter) : (state.NMDSshutter);
			if (shuttercode == 0)
				adjstate.exposure = 1.0e3 * 1.0 / adjstate.maxframerate;
			else
				adjstate.exposure = 1.0e3 / shuttercode;
		}
	}

	/**
	 * Sets fieldperiodicity from the hardware bits, testing in order: with PRINC 0x800 clear the
	 * board is free running whatever else is set, and EXSYNC 0x40 wins over the trigger tests. A
	 * combination matching no test leaves the field as it was.
	 */
	private void framemode(final Kpxvidstate vidstate) {
		if ((vidstate.xcdxxformat.PRINC & 0x800) == 0)
			vidstate.vidformat.is.fieldperiodicity = 1/* freerun */;
		else if ((vidstate.xcdxxformat.EXSYNC & 0x40) == 0x40)
			vidstate.vidformat.is.fieldperiodicity =
					32/* lastframemode */;
		else if ((vidstate.xcdxxformat.PRINC &
					0x801) == 0x801 && adjstate.trigmode == 'c')
			vidstate.vidformat.is.fieldperiodicity =
					8/* contmode */;
		else if ((vidstate.xcdxxformat.PRINC &
					0x801) == 0x801 && adjstate.trigmode == 's')
			vidstate.vidformat.is.fieldperiodicity =
					2/* triggerml */;
		else if ((vidstate.xcdxxformat.PRINC &
					0x803) == 0x802)
			vidstate.vidformat.is.fieldperiodicity =
					1/* snapshot */;
		else if ((vidstate.xcdxxformat.PRINC &
					0x803) == 0x800)
			vidstate.vidformat.is.fieldperiodicity =
					4/* trigml */;
	}

	/**
	 * Places the control's upload bytes after the reset, transmit-EOT, receive-EOT and init
	 * segments. For example, with sizes 2, 1, 1 and 10 the data starts at offset 14. It records
	 * the length and raises the receive timeout and retry count to at least what the control
	 * needs, plus one retry.
	 */
	private void uploadCameraToFormat(final CameraState camstate,
									  final Kpxvidstate vidstate) {
		final Uniq600CLState state = (Uniq600CLState) camstate;
		try {
			final byte[] buf = pan_camctrl.getUploadDataStream();
			// System.arraycopy checks bounds before copying, so data that does not fit changes
			// nothing, skips the length update and posts mesgCamDataNotFit.
			System.arraycopy(buf, 0,
							 vidstate.camcntl.cntldata8, (vidstate.camcntl.cntlcntreset +
							 vidstate.camcntl.cntlcntxmteot +
							 vidstate.camcntl.cntlcntrcveot +
							 vidstate.camcntl.cntlcntinit), buf.length);
			vidstate.camcntl.cntlcntadj = buf.length;
			vidstate.camcntl.cntlrcvtout = Math.max(vidstate.camcntl.cntlrcvtout,
					pan_camctrl.getUploadDataTimeout());
			vidstate.camcntl.cntlretries = Math.max(vidstate.camcntl.cntlretries,
					pan_camctrl.getUploadDataRetries() + 1);
		} catch (final ArrayIndexOutOfBoundsException ickme) {
            ErrLog.postError((Component) this,
							 mesgCamDataNotFit);
        } catch (final SerialControlException ickme) {
            ErrLog.post((Component) this, ickme);
		}
	}

    /**
     * Camera mode changes are pushed into the control's own mode list and handled by the control,
     * then the method returns without the widget-to-format path. Every other MuiInput first
     * updates adjstate for just that widget.
     */
    public void muiAction(final Object source, final Object msg, final Object extra) {
    	if (source == lst_cammode) {
			if (pan_camctrl instanceof Uniq600CLControl) {
				((Uniq600CLControl) pan_camctrl).lst_cammode.updateVar(lst_cammode.getTheVar().get());
				((Uniq600CLControl) pan_camctrl).muiAction(((Uniq600CLControl) pan_camctrl).lst_cammode, null);
			}
			if (pan_camctrl instanceof Uniq610CLControl) {
				((Uniq610CLControl) pan_camctrl).lst_cammode.updateVar(lst_cammode.getTheVar().get());
				((Uniq610CLControl) pan_camctrl).muiAction(((Uniq610CLControl) pan_camctrl).lst_cammode, null);
			}
			if (pan_camctrl instanceof Uniq900CLControl) {
				((Uniq900CLControl) pan_camctrl).lst_cammode.updateVar(lst_cammode.getTheVar().get());
				((Uniq900CLControl) pan_camctrl).muiAction(((Uniq900CLControl) pan_camctrl).lst_cammode, null);
			}
			if (pan_camctrl instanceof Uniq930CLControl) {
				((Uniq930CLControl) pan_camctrl).lst_cammode.updateVar(lst_cammode.getTheVar().get());
				((Uniq930CLControl) pan_camctrl).muiAction(((Uniq930CLControl) pan_camctrl).lst_cammode, null);
			}
			if (pan_camctrl instanceof Uniq685CLControl) {
				((Uniq685CLControl) pan_camctrl).lst_cammode.updateVar(lst_cammode.getTheVar().get());
				((Uniq685CLControl) pan_camctrl).muiAction(((Uniq685CLControl) pan_camctrl).lst_cammode, null);
			}
			return;
		}
		if (source instanceof MuiInput)
			getMuiInput(source);
		super.muiAction1(source, msg);
	}

	/**
	 * Gives the camera name passed to the control; submodels not listed, such as 4891, get an
	 * empty string.
	 */
	private String cameraName(final int submodel) {
		switch (submodel) {
		case 4885: return("UP600");
		case 4886: return("UC600");
		case 4887: return("UP1830");
		case 4888: return("UC1830");
		case 4889: return("UP900");
		case 4890: return("UC900");
		case 4893: return("UP900");
		case 4894: return("UC900");
		case 4895: return("UP900");
		case 4896: return("UC900");
		case 4902: return("UC1800DS");
		case 4903: return("UP1830");
		case 4908: return("UP1800");
		case 4909: return("UP1800DS");
		case 4910: return("UP900DS");
		case 4912: return("UP800");
		case 4913: return("UC800");
		case 4914: return("UC1800");
		}
		return("");
	}
	/**
	 * Decides whether the white balance panel and Bayer widgets are built; any unlisted submodel
	 * counts as monochrome.
	 */
	private boolean isColor(final int submodel) {
		switch (submodel) {
		case 4885: return(false);
		case 4886: return(true);
		case 4887: return(false);
		case 4888: return(true);
		case 4889: return(false);
		case 4890: return(true);
		case 4891: return(false);
		case 4892: return(true);
		case 4893: return(false);
		case 4894: return(true);
		case 4895: return(false);
		case 4896: return(true);
		case 4897: return(true);
		case 4902: return(true);
		case 4903: return(false);
		case 4908: return(false);
		case 4909: return(false);
		case 4910: return(false);
		case 4911: return(false);
		case 4912: return(false);
		case 4913: return(true);
		case 4914: return(true);
		}
		return(false);
	}

	/**
	 * Supplies fixed white balance and color correction presets through enumModeParms for color
	 * submodels.
	 */
	static class WhiteBalance2Panel
	extends PIXCIDXXWhiteBalance3Panel {

		private final PIXCIDXXUniq600CLAdjust2 outer;

		public WhiteBalance2Panel(final PIXCIDXXUniq600CLAdjust2 outer,
								  final CameraControlPanel campanel, final Kpxlib pxlib,
								  final VideoImageObj vimage,
								  final ImageVorkerVideo vworkervideo,
								  final PIXCIDXXWhiteBalanceParms parmsIn,
								  final int options) {
			super(campanel, pxlib, vimage, vworkervideo, parmsIn, options);
			this.outer = outer;
		}

		/**
		 * The index maps to a packed triplet: image in bits 16 to 23, AOI in bits 8 to 15, Bayer
		 * algorithm in bits 0 to 7. A triplet of -1 returns false, and every other index returns
		 * true with wbcOut filled.
		 */
		protected boolean enumModeParms(final int imode,
				final PIXCIDXXWhiteBalanceParms.WBC wbcOut) {
			if (indexToTriplet(imode) == -1)
				return(false);
			final int iimage =
				(indexToTriplet(imode) >> 16 & 0xff);
			final int iaoi =
				(indexToTriplet(imode) >> 8 & 0xff);
			final int ibayeralg =
				(indexToTriplet(imode) >> 0 & 0xff);
			wbcOut.vidimage = new Kpxvidimage();
			// Unless options bit 0x200 is set, algorithm indexes 0 to 4 choose bp.arg[0]; other
			// indexes leave it unset.
			if ((options & 0x200) == 0)
			switch (ibayeralg) {
			case 0:
				wbcOut.vidimage.bp.arg[0] = 27;
				break;
			case 1:
				wbcOut.vidimage.bp.arg[0] = 51;
				break;
			case 2:
				wbcOut.vidimage.bp.arg[0] = 15;
				break;
			case 3:
				wbcOut.vidimage.bp.arg[0] = 18;
				break;
			case 4:
				wbcOut.vidimage.bp.arg[0] = 0;
				break;
			}
			// Combines image and AOI into one preset number; for example, if _ncqmodes() returned
			// 2, image 1 with AOI 1 would give preset 3. Presets 0, 1 and unlisted numbers set
			// only gamma, with color space mode 0.
			final int dig2code = iimage * _ncqmodes() + iaoi;
			wbcOut.vidimage.wb.mode = (3);
			// Presets 2, 4 and 6 give equal bright targets across colors with color space mode 0,
			// while presets 3, 5 and 7 use mode 1 with their own targets and the same correction
			// matrix.
			switch (dig2code) {
			case 0: case 1:
			default:
				wbcOut.vidimage.wb.gamma[0][0] = (1000);
				wbcOut.vidimage.cs.mode = (0);
				wbcOut.vidimage.cs.order = (1);
				break;
			case 2:
				wbcOut.vidimage.cs.mode = (0);
				wbcOut.vidimage.cs.order = (1);
				wbcOut.vidimage.wb.brightreference[0][0] = (512);
				wbcOut.vidimage.wb.brightreference[0][1] = (585);
				wbcOut.vidimage.wb.brightreference[0][2] = (583);
				wbcOut.vidimage.wb.brighttarget[0][0] = (561);
				wbcOut.vidimage.wb.brighttarget[0][1] = (561);
				wbcOut.vidimage.wb.brighttarget[0][2] = (561);
				wbcOut.vidimage.wb.darkreference[0][0] = (0);
				wbcOut.vidimage.wb.gamma[0][0] = (1000);
				break;
			case 3:
				wbcOut.vidimage.cs.mode = (1);
				wbcOut.vidimage.cs.order = (1);
				wbcOut.vidimage.wb.brightreference[0][0] = (498);
				wbcOut.vidimage.wb.brightreference[0][1] = (574);
				wbcOut.vidimage.wb.brightreference[0][2] = (557);
				wbcOut.vidimage.wb.brighttarget[0][0] = (439);
				wbcOut.vidimage.wb.brighttarget[0][1] = (538);
				wbcOut.vidimage.wb.brighttarget[0][2] = (471);
				wbcOut.vidimage.wb.darkreference[0][0] = (0);
				wbcOut.vidimage.wb.gamma[0][0] = (1000);
				// Matrix entries are written from index 1 in each dimension, three rows of four,
				// with the fourth column zero.
				wbcOut.ccintorgb[1 + 0][1 + 0] = (1.3198355436325073);
				wbcOut.ccintorgb[1 + 0][1 + 1] = (0.33501580357551575);
				wbcOut.ccintorgb[1 + 0][1 + 2] = (-0.4609500765800476);
				wbcOut.ccintorgb[1 + 0][1 + 3] = (0.0);
				wbcOut.ccintorgb[1 + 1][1 + 0] = (-0.5986432433128357);
				wbcOut.ccintorgb[1 + 1][1 + 1] = (2.3194189071655273);
				wbcOut.ccintorgb[1 + 1][1 + 2] = (-0.9387124180793762);
				wbcOut.ccintorgb[1 + 1][1 + 3] = (0.0);
				wbcOut.ccintorgb[1 + 2][1 + 0] = (0.24779418110847473);
				wbcOut.ccintorgb[1 + 2][1 + 1] = (-0.8989814519882202);
				wbcOut.ccintorgb[1 + 2][1 + 2] = (1.947884202003479);
				wbcOut.ccintorgb[1 + 2][1 + 3] = (0.0);
				break;
			case 4:
				wbcOut.vidimage.cs.mode = (0);
				wbcOut.vidimage.cs.order = (1);
				wbcOut.vidimage.wb.brightreference[0][0] = (309);
				wbcOut.vidimage.wb.brightreference[0][1] = (400);
				wbcOut.vidimage.wb.brightreference[0][2] = (334);
				wbcOut.vidimage.wb.brighttarget[0][0] = (348);
				wbcOut.vidimage.wb.brighttarget[0][1] = (348);
				wbcOut.vidimage.wb.brighttarget[0][2] = (348);
				wbcOut.vidimage.wb.darkreference[0][0] = (0);
				wbcOut.vidimage.wb.gamma[0][0] = (1000);
				break;
			case 5:
				wbcOut.vidimage.cs.mode = (1);
				wbcOut.vidimage.cs.order = (1);
				wbcOut.vidimage.wb.brightreference[0][0] = (444);
				wbcOut.vidimage.wb.brightreference[0][1] = (536);
				wbcOut.vidimage.wb.brightreference[0][2] = (507);
				wbcOut.vidimage.wb.brighttarget[0][0] = (416);
				wbcOut.vidimage.wb.brighttarget[0][1] = (470);
				wbcOut.vidimage.wb.brighttarget[0][2] = (455);
				wbcOut.vidimage.wb.darkreference[0][0] = (0);
				wbcOut.vidimage.wb.gamma[0][0] = (1000);
				wbcOut.ccintorgb[1 + 0][1 + 0] = (1.3198355436325073);
				wbcOut.ccintorgb[1 + 0][1 + 1] = (0.33501580357551575);
				wbcOut.ccintorgb[1 + 0][1 + 2] = (-0.4609500765800476);
				wbcOut.ccintorgb[1 + 0][1 + 3] = (0.0);
				wbcOut.ccintorgb[1 + 1][1 + 0] = (-0.5986432433128357);
				wbcOut.ccintorgb[1 + 1][1 + 1] = (2.3194189071655273);
				wbcOut.ccintorgb[1 + 1][1 + 2] = (-0.9387124180793762);
				wbcOut.ccintorgb[1 + 1][1 + 3] = (0.0);
				wbcOut.ccintorgb[1 + 2][1 + 0] = (0.24779418110847473);
				wbcOut.ccintorgb[1 + 2][1 + 1] = (-0.8989814519882202);
				wbcOut.ccintorgb[1 + 2][1 + 2] = (1.947884202003479);
				wbcOut.ccintorgb[1 + 2][1 + 3] = (0.0);
				break;
			case 6:
				wbcOut.vidimage.cs.mode = (0);
				wbcOut.vidimage.cs.order = (1);
				wbcOut.vidimage.wb.brightreference[0][0] = (657);
				wbcOut.vidimage.wb.brightreference[0][1] = (517);
				wbcOut.vidimage.wb.brightreference[0][2] = (322);
				wbcOut.vidimage.wb.brighttarget[0][0] = (499);
				wbcOut.vidimage.wb.brighttarget[0][1] = (499);
				wbcOut.vidimage.wb.brighttarget[0][2] = (499);
				wbcOut.vidimage.wb.darkreference[0][0] = (0);
				wbcOut.vidimage.wb.gamma[0][0] = (1000);
				break;
			case 7:
				wbcOut.vidimage.cs.mode = (1);
				wbcOut.vidimage.cs.order = (1);
				wbcOut.vidimage.wb.brightreference[0][0] = (650);
				wbcOut.vidimage.wb.brightreference[0][1] = (511);
				wbcOut.vidimage.wb.brightreference[0][2] = (316);
				wbcOut.vidimage.wb.brighttarget[0][0] = (244);
				wbcOut.vidimage.wb.brighttarget[0][1] = (299);
				wbcOut.vidimage.wb.brighttarget[0][2] = (262);
				wbcOut.vidimage.wb.darkreference[0][0] = (0);
				wbcOut.vidimage.wb.gamma[0][0] = (1000);
				wbcOut.ccintorgb[1 + 0][1 + 0] = (1.3198355436325073);
				wbcOut.ccintorgb[1 + 0][1 + 1] = (0.33501580357551575);
				wbcOut.ccintorgb[1 + 0][1 + 2] = (-0.4609500765800476);
				wbcOut.ccintorgb[1 + 0][1 + 3] = (0.0);
				wbcOut.ccintorgb[1 + 1][1 + 0] = (-0.5986432433128357);
				wbcOut.ccintorgb[1 + 1][1 + 1] = (2.3194189071655273);
				wbcOut.ccintorgb[1 + 1][1 + 2] = (-0.9387124180793762);
				wbcOut.ccintorgb[1 + 1][1 + 3] = (0.0);
				wbcOut.ccintorgb[1 + 2][1 + 0] = (0.24779418110847473);
				wbcOut.ccintorgb[1 + 2][1 + 1] = (-0.8989814519882202);
				wbcOut.ccintorgb[1 + 2][1 + 2] = (1.947884202003479);
				wbcOut.ccintorgb[1 + 2][1 + 3] = (0.0);
				break;
			}
			// In color space mode 0 the matrix becomes identity, replacing any values set above;
			// csintorgb then gets a copy of the result.
			if (wbcOut.vidimage.cs.mode == (0)) {
				PIXCIDXXWhiteBalance2Panel.setIdentity(wbcOut.ccintorgb);
			}
			LinearAlgebra.copy(wbcOut.ccintorgb, wbcOut.csintorgb);
			wbcOut.saturation = (100);
			// spread the first row's settings to all colors of both rows
			for (int ic = 0; ic < 2; ++ic) {
				// For ic 0 these statements spread row 0's first gamma and dark values over its
				// other two colors; for ic 1 they copy the values to row 1.
				wbcOut.vidimage.wb.gamma[ic][0] =
				wbcOut.vidimage.wb.gamma[ic][1] =
				wbcOut.vidimage.wb.gamma[ic][2] =
					wbcOut.vidimage.wb.gamma[0][0];
				wbcOut.vidimage.wb.darkreference[ic][0] =
				wbcOut.vidimage.wb.darkreference[ic][1] =
				wbcOut.vidimage.wb.darkreference[ic][2] =
					wbcOut.vidimage.wb.darkreference[0][0];
				for (int jc = 0; jc < 3; ++jc) {
					wbcOut.vidimage.wb.brighttarget[ic][jc] =
						wbcOut.vidimage.wb.brighttarget[0][jc];
				}
				for (int jc = 0; jc < 3; ++jc) {
					wbcOut.vidimage.wb.brightreference[ic][jc] =
						wbcOut.vidimage.wb.brightreference[0][jc];
				}
			}
			return(true);
		}
	}
}
