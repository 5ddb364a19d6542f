/*
 * Builds the capture-adjustment window for one frame grabber unit driving one camera model family.
 * It pairs a serial camera control panel with widgets for capture resolution, bit depth, bit
 * packing, Bayer processing and white balance. Three kinds of state are kept in step: the
 * adjustable capture parms (adjstate, the same object as captadjparms), a cloned camera state
 * (camstate) and the video format state (Kpxvidstate). Paired methods convert between these in
 * each direction, and muiAction routes widget edits into that cycle. Per-unit copies live in the
 * shared keeper arrays indexed by getUnitID(); the constructor starts from clones of them unless
 * option bits force fresh ones, and dispose writes clones back. Camera commands reach the grabber
 * by appending the control panel's upload bytes to the format's control data, and come back by
 * slicing that same span out again.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXSiliconImaging14000Adjust extends
		XCAPCaptureAdjustPanel
		implements MuiInputee
{
	/**
	 * Shared store of per-unit states indexed by getUnitID(). The constructor reads it and dispose
	 * writes back, so settings outlive a single window.
	 */
	final PIXCIDXXSI14000Parms
			keeper = PIXCIDXXSI14000Parms.keeper;

	/**
	 * Trigger-box copy of the camera panel's video mode list. Its changes are forwarded in
	 * muiAction rather than read into adjstate.
	 */
	MuiListInput lst_videoMode;
	MuiListInput lst_bits;
	MuiListInput lst_bitpack;
	MuiListInput lst_cameramodel;


	/**
	 * Same object as the inherited captadjparms, so edits made through either name are shared.
	 */
	PIXCIDXXSI14000State adjstate;
	/**
	 * Same object as the inherited camctrl; it holds the serial link to the camera.
	 */
	SiliconImaging14000Control pan_camctrl;
	/**
	 * Picks the initial adjstate and the orient widget's flag; model drives the FPGA-series checks
	 * and the device info used for defaults.
	 */
	int submodel;
	int model;
	MuiCard card;
	MuiCard card0;
	MuiBoxN box_trig;


	/**
	 * In options, bit 0x1 discards the saved adjustment and camera states and bit 0x4 discards the
	 * saved serial parms. Bit 0x40 suppresses the camera panel's show-and-tell and skips setHooks.
	 * A null vidobj builds an offline window with null serial parms and a null serial control.
	 */
	public PIXCIDXXSiliconImaging14000Adjust
			(
			MuiFrame parent,
			Kpxlib lib,
			VideoImageObj vidobj,
			ImageVorkerVideo evidobj,
			int options,
			int model,
			int submodel,
			String label
			)
	{
		super(parent, lib, vidobj, evidobj, true,
				options | 0x100);

		this.submodel = submodel;
		this.model = model;

		// Clones the saved adjustment state so edits stay private until dispose; otherwise it
		// starts from defaults for this submodel.
		if ((options & 1) == 0
		&&  keeper.adjstate[getUnitID()] != null)
			captadjparms
			= adjstate
			= (PIXCIDXXSI14000State)keeper.adjstate[getUnitID()].clone();
		else
			captadjparms = adjstate = new PIXCIDXXSI14000State(submodel);

		// A fresh camera state is stored in keeper first, so the clone taken below always has a
		// source.
		if (((options & 1) != 0)
		||  keeper.camstate[getUnitID()] == null)
			keeper.camstate[getUnitID()] = new SiliconImaging14000State();

		// Bit 4 or a missing entry replaces the serial parms. Otherwise the saved parms are reused
		// and, when live and ctrlmode isn't OFFLINE, marked open.
		if ((options & 4) != 0
		||  keeper.camlinkparm[getUnitID()] == null)
			// Fresh serial control parms; the control
			// connection is opened only when live.
			keeper.camlinkparm[getUnitID()]
			= new KxclibCamLinkSerialControlParms
			(vidobj != null);
		else
		if (vidobj != null
		&&  keeper.camstate[getUnitID()].ctrlmode
			!= CameraState.OFFLINE)
			keeper.camlinkparm[getUnitID()].open = 1;

		// Works on a clone; the stored camera state is only replaced in dispose.
		this.camstate
		= (SiliconImaging14000State)
		  keeper.camstate[getUnitID()].clone();

		// The control panel gets the stored serial parms and a live serial control only when
		// vidobj is present.
		super.camctrl = this.pan_camctrl = new SiliconImaging14000Control
		(
			this,
			(SiliconImaging14000State)camstate,
			vidobj == null ?
				nullPxlibCameraLinkSerialControlParms() :
				keeper.camlinkparm[getUnitID()],
			label,
			"", "",
			vidobj == null ?
				nullPxlibCameraLinkSerialControl() :
				
					new KxclibCamLinkSerialControl(lib, getUnitID()),
			(options & 0x40) != 0 ?
			CameraControlPanel.NOSHOWANDTELL : 0
		);

		MoiFrases phrases = new MoiFrases(getClass());

		Kxcdevinfo kxcdev = ((Kxclib)lib).getKxcdevinfo
				(getUnitID());

		lst_videoMode
		= new MuiListInput
		(
			this,
			new RefIntVar(((SiliconImaging14000State)camstate).videoMode),
			phrases,
			"Camera Video Mode",
			MuiStyle.intWidth,
			true, 32
		);

		// Only one mode is offered here, and formatToCameraAndWidgets accepts a format's mode only
		// when hasItem finds it in this list.
		lst_videoMode.addItem(phrases,
				"Continuous",
				99);
		lst_videoMode.fixVar();
		lst_videoMode.setTip(phrases,
				"Camera's operating mode; a duplicate of the " +
				"Video Mode control for convenience. " +
				"See the Silicon Imaging camera's manual " +
				"for more information.");

		lst_bits
		= new MuiListInput(this, new RefIntVar(adjstate.bits), phrases,
			"Bit Depth", MuiStyle.intWidth, true, 32);
		lst_bits.addItem(phrases, "8 Bits", 8);
		lst_bits.addItem(phrases, "12 Bits", 12);
		lst_bits.fixVar();
		lst_bits.setTip(phrases,
			"Capture 12 bits per pixel value for higher dynamic " +
			"range, 8 bits for smaller saved image sizes " +
			"and reduced PCI bus overhead.");

		lst_bitpack = new MuiListInput(this,
			new RefIntVar(adjstate.bitpack), phrases,
			"Bit Packing", MuiStyle.intWidth, true, 32);
		// Off stores 16 and On stores 12 in adjstate.bitpack. widgetsToCameraAndFormat tests for
		// 12 to pack, and formatToCameraAndWidgets writes back either the bit depth or 16.
		lst_bitpack.addItem(phrases, "Off", 16);
		      // On is offered only for the CL2E1 series, and only at FPGA level 2 or higher when
		      // device info is available. With no device info it is offered anyway.
		      if (fpgaCL2E1Series (model)
		      &&  (kxcdev == null || kxcdev.fpgalevel >= 2)) {
		     lst_bitpack.addItem(phrases, "On", 12);
		}
		lst_bitpack.fixVar();
		lst_bitpack.setTip(phrases,
				"With a Bit Depth of 12: Select unpacked, Off, for faster display rates " +
				"and processing; select On for a smaller frame buffer, more frame buffers in a " +
				"given amount of memory, and smaller and more efficient video to disk files.");

		lst_cameramodel = new MuiListInput(this,
			new RefIntVar(adjstate.cameraAndPixelFormat), phrases,
			"Camera Model", MuiStyle.intWidth, true, 32);
		// The stored values 1 and 67 choose the submodel in widgetsToCameraAndFormat. Value 67
		// also gates the Bayer, sharpen and Color widgets in setMuiDisable.
		lst_cameramodel.addItem(phrases, "Monochrome",
			1);
		lst_cameramodel.addItem(phrases, "RGB",
			67);
		lst_cameramodel.fixVar();

		// Built from this unit's saved white balance parms, which dispose copies back into keeper.
		this.pan_whitebalance2 =
				new WhiteBalance2Panel(pan_camctrl, lib,
						vidobj, evidobj, keeper.wbparm[getUnitID()],
						513);

		// ni_sharpen and lst_bayeralg are null-checked wherever they are used below.
		addBayerSharpenWidget(phrases);
		addBayerAlgWidget(phrases);
		// 7186 is the submodel that the RGB choice maps to in widgetsToCameraAndFormat. It passes
		// false, and every other submodel passes true.
		if (submodel == 7186)
			addOrientWidget(phrases, false);
		else
			addOrientWidget(phrases, true);

		/* initial sync of state and widget enables */
		this.getMuiInput(null);
		this.setMuiDisable(camstate);

		MuiBoxN box_res
				= new MuiBoxN(phrases, "Capture - Resolution",
						new GridBagLayout(), 0x340000);

		AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
				GridBagConstraints.EAST, lst_bits);
        AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
				GridBagConstraints.EAST, lst_cameramodel);
        // The packing row is shown for the whole CL2E1 series, even when the FPGA check above left
        // only the Off choice.
        if (fpgaCL2E1Series(model))
            AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
				GridBagConstraints.EAST, lst_bitpack);

		if (ni_sharpen != null)
			AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
				GridBagConstraints.EAST, ni_sharpen);
		if (lst_bayeralg != null)
			AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
				GridBagConstraints.EAST, lst_bayeralg);
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
			GridBagConstraints.EAST, lst_orient);
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
			MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

		/*** camera trigger panel ***/

		box_trig = new MuiBoxN(phrases, "Capture - Trigger",
			new GridBagLayout(), 0x340000);
		// The video mode is the only input in the trigger box, and snapExsyncParameters snapshots
		// this box.
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 2,
			GridBagConstraints.EAST, lst_videoMode);

		/*** cards for expanded interface ***/

		card0 = new MuiCard(393216);
		card0.addCard(phrases, "Res", "Capt Res", box_res);
		card0.addCard(phrases, "Buf", "Capt Buf", box_bufs);
		card0.addCard(phrases, "Trig", "Capt Trig", box_trig);

		card = new MuiCard(1310720);

		card.addCard(phrases, "Capt",
			new MuiBorderPanel(null, null,
				new MuiInsetPanel(card0, 4, 0, 0, 0),
				null, box_live)
		);

		card.addCard(phrases, "Preset", pan_saved);

		// The Color card exists only when a white balance panel exists; setMuiDisable addresses it
		// by the name Color.
		if (pan_whitebalance2 != null)
			card.addCard(phrases, "Color", "Color",
				new MuiBox1(phrases, "Color & White Balance",
				pan_whitebalance2));

		card.addCard(phrases, "Ffc", "Ffc\0Norm",
			new MuiBox1(phrases,
				"Flat Field Correction",
				pan_goc = new PIXCIDXXGainOffsetPanel
					(lib, vidobj, evidobj, 97))
		);

		this.swingSetLayout(new BorderLayout());
		this.swingAdd(BorderLayout.EAST,
			new MuiBox1(label, pan_camctrl));
		// The title is the board name when offline, otherwise the configured model name for this
		// unit.
		this.swingAdd(BorderLayout.CENTER,
				new MuiBox1(vidobj == null ?
						lib.getBoardName() : lib.modelName
						(lib.getConfModel(vidobj.getUnitID()), true),
						card));
		this.pack();
		this.setDefaultLocation();
		this.setVisible(true);

		// With bit 0x40 set, hooks are not installed here, and the camera panel was built with
		// NOSHOWANDTELL.
		if ((options & 0x40) == 0)
			this.setHooks();

	}

	/**
	 * Runs the deferred showAndTell when the camera panel was built with NOSHOWANDTELL. It then
	 * pushes the current widget state into the format when an image object exists, and only after
	 * that installs the superclass hooks.
	 */
	@Override
	protected void setHooks ()
	{
		if ((_options & 0x40) != 0
		&&  pan_camctrl instanceof SiliconImaging14000Control)
			pan_camctrl.showAndTell();
		if (imageobj != null) {
			this.updateFromMui(null);
		}
		// After updateFromMui, so the widget state is current.
		super.setHooks();
	}

	/**
	 * Saves everything into keeper before teardown. The camera state and serial parms are read
	 * from the control panel before that panel is disposed, and super.dispose runs last.
	 */
	@Override
	public void
	dispose()
	{
		if (pan_camctrl != null) {
			try {
				// If the panel returns a state of another class, the stored camera state stays in
				// place.
				keeper.camstate[getUnitID()]
				= (SiliconImaging14000State)pan_camctrl.getCameraState();
			} catch (ClassCastException e) {
				// keep the previously saved camera state
			}
			// Serial parms are stored only when the panel's parms have the same class name as the
			// stored ones, so a mismatched object never replaces them.
			if (pan_camctrl.getRS232Parms().getClass().getName().
					equals(keeper.camlinkparm[
					             getUnitID()].getClass().getName()))
				keeper.camlinkparm[getUnitID()]
				= (KxclibCamLinkSerialControlParms)
					pan_camctrl.getRS232Parms();

			// Stored as a clone, so adjstate and the saved copy are separate objects.
			keeper.adjstate[getUnitID()]
			= (PIXCIDXXSI14000State)adjstate.clone();
		}

		if (pan_camctrl != null)
			pan_camctrl.dispose();

		if (pan_whitebalance2 != null)
			keeper.wbparm[getUnitID()]
				= pan_whitebalance2.getParmsCopy();

		super.dispose();
	}


	/**
	 * Static, so the panel type can be queried without an instance.
	 */
	public static int
	getAdjustPanelType()
	{
		return (TYPECAMERACUSTOM);
	}



	@Override
	protected void
	snapExsyncParameters(RefString videomode, Object[] jstriplets)
	// Snap the trigger-related parameters of the trigger box.
	{
		snapParameters(videomode, jstriplets, box_trig,lst_videoMode);

	}


	@Override
	void
	getMuiInput(Object sender)
	// Update captadjparms from the GUI widgets.
	{
		// The video mode is not read here; muiAction forwards it to the camera panel instead.
		adjstate.bits = lst_bits.getTheVar().get();
		adjstate.bitpack = lst_bitpack.getTheVar().get();
		adjstate.cameraAndPixelFormat = lst_cameramodel.getTheVar().get();
		super.getMuiInput(sender);
	}


	@Override
	void
	setMuiInput()
	// Update GUI widgets from captadjparms.
	{
		// The video mode comes from the camera state; the other three lists come from adjstate.
		lst_videoMode.updateVar(
			((SiliconImaging14000State)camstate).videoMode);

		lst_bits.updateVar(adjstate.bits);
		lst_bitpack.updateVar(adjstate.bitpack);
		lst_cameramodel.updateVar(adjstate.cameraAndPixelFormat);
		super.setMuiInput();
	}

	@Override
	void
	setMuiDisable
	(
		CameraState state,		// ex. SiliconImaging14000State
		Kpxvidstate vstate
	)
	{
		// Value 67 in cameraAndPixelFormat is the RGB list choice, so the Bayer widgets and the
		// Color card follow the camera model list.
		SiliconImaging14000State cstate = (SiliconImaging14000State)state;

		// 1. Enable video mode input when open.
		lst_videoMode.setActive(pan_camctrl.
				isChannelOpenOrOffline(), 0);

		// 1b. Enable Bayer sharpening only for color cam models.
		if (ni_sharpen != null)
			ni_sharpen.setActive(
			adjstate.cameraAndPixelFormat == 67,
			0);

		// 1c. Enable Bayer algorithm only for color cam models.
		if (lst_bayeralg != null)
			lst_bayeralg.setActive(
					adjstate.cameraAndPixelFormat
					== 67, 0);

		lst_videoMode.setActive(pan_camctrl.
				isChannelOpenOrOffline(), 0);

		// 2. Bit depth choices.
		lst_bits.setActive(true, 0);
		// Only enable bit packing for 12 bit mode.
		lst_bitpack.setActive(adjstate.bits != 8, 0);

		lst_cameramodel.setActive(true, 0);

		// 3. Color card only for color cam models.
		try {
			// An IllegalArgumentException from the card is swallowed, so the superclass call below
			// still runs.
			if (card != null)
				card.setDisabledAndUnset(
					adjstate.cameraAndPixelFormat
					== 67,
					"Color");
		} catch (IllegalArgumentException e) {
			// OK...
		}
		super.setMuiDisable(state, vstate);
	}

	@Override
	void
	setMuiConstraints(CameraState state,Kpxvidstate wstate)
	{
		// Adds no constraints of its own; all of them come from the superclass.
		SiliconImaging14000State cstate = (SiliconImaging14000State)state;
		super.setMuiConstraints(state, wstate);
	}

	@Override
	void
	formatToCameraAndWidgets
	(
		CameraState state,		// ex. SiliconImaging14000State
		Kpxvidstate vstate		// ex. Kpxvidstate
	)
	{
		// Reads a video format into the camera state and adjstate. It is the inverse of
		// cameraToFormatAndWidgets and widgetsToCameraAndFormat.
		SiliconImaging14000State cstate = (SiliconImaging14000State)state;

		// A zero mode in the format leaves the camera's mode untouched.
		if (vstate.vidformat.fgcamdope[0] != 0)
		{
			// Only modes present in the list are accepted.
			if (lst_videoMode.hasItem(vstate.vidformat.fgcamdope[0]))
				cstate.videoMode = vstate.vidformat.fgcamdope[0];
		}

		// Format sizes are subsampled, so they are multiplied back. With subsample 0x0202 and
		// xviddim[1] of 500, aoiWidth becomes 1000.
		cstate.aoiHeight = vstate.vidformat.yviddim[1] * (cstate.subsample & 0x0F);
		cstate.aoiWidth = vstate.vidformat.xviddim[1] * (cstate.subsample >> 8);

		// bitpack is rewritten only when bits exceed 8, so for 8 bits the previous choice stays. A
		// set 0x1000 bit in pixmems[0] gives bitpack equal to the depth; otherwise bitpack is 16.
		adjstate.bits = vstate.vidformat.dat.pixbits[0][0][0];
		if (adjstate.bits > 8)
			adjstate.bitpack = ((vstate.vidformat.dat.pixmems[0] & 0x1000)
				!= 0 ? adjstate.bits : 16);

		// The clock is held as a numerator and denominator, so 40500 over 1000 gives 40.5. If
		// either part is zero, pixelclk is left unchanged.
		if (vstate.vidformat.is.pixelclkfreq[0] != 0
		&&  vstate.vidformat.is.pixelclkfreq[1] != 0)
			cstate.pixelclk = (double)vstate.vidformat.is.pixelclkfreq[0]
				/ vstate.vidformat.is.pixelclkfreq[1];

		super.formatToCameraAndWidgets(state, vstate);
	}


	@Override
	void
	cameraToFormatAndWidgets
	(
		CameraState state,		// ex. SiliconImaging14000State
		Kpxvidstate vstate		// ex. Kpxvidstate
	)
	{
		SiliconImaging14000State cstate = (SiliconImaging14000State)state;

		// The x factor is everything above the low byte and the y factor is the low four bits. For
		// example, subsample 0x0201 gives x 2 and y 1, so an aoiWidth of 1000 becomes xviddim[1]
		// 500 with pixelwidth 2:1.
		int xfactor = cstate.subsample >> 8;
		int yfactor = cstate.subsample & 0x0F;
		vstate.vidformat.yviddim[1] = cstate.aoiHeight / yfactor;
		vstate.vidformat.xviddim[1] = cstate.aoiWidth / xfactor;
		vstate.vidformat.pixelwidth[0] = xfactor;
		vstate.vidformat.pixelwidth[1] = 1;
		vstate.vidformat.pixelheight[0] = yfactor;
		vstate.vidformat.pixelheight[1] = 1;
		// Stored in thousandths: pixelclk 40.5 becomes 40500 over 1000, which
		// formatToCameraAndWidgets reads back as 40.5. Finer digits are rounded off.
		vstate.vidformat.is.pixelclkfreq[0]
				= IntX.round(cstate.pixelclk * 1000.0);
		vstate.vidformat.is.pixelclkfreq[1] = 1000;

		super.cameraToFormatAndWidgets(state, vstate);
	}


	@Override
	void
	widgetsToCameraAndFormat
	(
		CameraState state,		// ex. SiliconImaging14000State
		Kpxvidstate vstate,		// ex. Kpxvidstate
		Object widget
	)
	// Update camera state and format state from widgets.
	{
		SiliconImaging14000State cstate = (SiliconImaging14000State)state;

		// Only a camera model change reloads the library defaults; other widgets keep the current
		// Bayer, color space and data layout.
		if (widget == lst_cameramodel
		&&  pxlib != null)
		{
			// Fetch the default parms for the chosen camera model.
			try {
				Kpxvidstate newstate = new Kpxvidstate();
				Kpxdevinfo di = new Kpxdevinfo();

				di.model = model;
				// Choices other than 1 and 67 leave the submodel as the new Kpxdevinfo holds it.
				switch (adjstate.cameraAndPixelFormat) {
				case 1:
					di.submodel = 7185;
					break;
				case 67:
					di.submodel = 7186;
					break;
				default:
					break;
				}

				pxlib.initStateCopy
				(
					0,
					0,
					newstate,
					di,
					"default",
					31232
				);

				// The reloaded Bayer arguments also reset the Bayer algorithm choice in
				// captadjparms.
				vstate.vidimage.bp = newstate.vidimage.bp;
				captadjparms.bayeralg
					= vstate.vidimage.bp.arg[0];

				vstate.vidimage.cs
					= newstate.vidimage.cs;

				// Because dat is replaced here, the bit depth must be written after this block, or
				// the defaults' depth would win.
				vstate.vidformat.dat = newstate.vidformat.dat;
				vstate.vidformat.xvidoffset = newstate.vidformat.xvidoffset;
				vstate.vidformat.yvidoffset = newstate.vidformat.yvidoffset;

			} catch (JpxerrnoException e)
			{
				// On failure the existing format is kept, and the bit depth settings below still
				// apply.
				ErrLog.post(this, e);
			}
		}

		// Both pixbits entries get the chosen depth.
		vstate.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
		vstate.vidformat.dat.pixbits[0][0][1] = adjstate.bits;

		// Above 8 bits, pixmems[0] is 2, or 4099 with CL2E1 packing; xviddim[3] and xdatdim[3] are
		// 2 either way, against 4 for 8 bits. aoiToWidgetsAndCameraAndFormat uses xdatdim[3] for
		// its block size.
		if (adjstate.bits > 8) {
			vstate.vidformat.dat.pixmems[0] = 2;
			vstate.vidformat.xviddim[3] = 2;
			vstate.vidformat.xdatdim[3] = 2;

			if (fpgaCL2E1Series (model)
			&&  adjstate.bitpack == 12) {
				vstate.vidformat.dat.pixmems[0]
					= 4099;
				vstate.vidformat.xviddim[3] = 2;
				vstate.vidformat.xdatdim[3] = 2;
			}
		}
		else {
			// Don't bitpack 8 bit samples.
			vstate.vidformat.dat.pixmems[0] = 1;
			vstate.vidformat.xviddim[3] = 4;
			vstate.vidformat.xdatdim[3] = 4;
		}

		super.widgetsToCameraAndFormat(state, vstate, widget);
	}


	@Override
	protected void
	aoiToWidgetsAndCameraAndFormat
	(
		CameraState state,		// ex. SiliconImaging14000State
		Kpxvidstate vstate,		// ex. Kpxvidstate
		Jpxywindow int_rect,
		Jpxywindow inw_rect,
		Jpxywindow aoi_rect
	)
	{
		// Snaps the requested AOI to a grid suited to subsampling and the data layout, or resets
		// to the full sensor when there is no AOI. It then updates the format size and asks the
		// camera panel to reapply its AOI height constraints.
		SiliconImaging14000State cstate = (SiliconImaging14000State)state;

		int xfactor = cstate.subsample >> 8;
		int yfactor = cstate.subsample & 0x0F;

		if (aoi_rect == null) {
			// Full sensor when there is no AOI.
			cstate.aoiLeft = 0;
			cstate.aoiTop = 0;
			cstate.aoiWidth = SiliconImaging14000State.MAXWIDTH;
			cstate.aoiHeight = SiliconImaging14000State.MAXHEIGHT;
		}
		else {
			// Subsampled x needs steps of 4 pixels; otherwise steps of 1.
			int pixels = xfactor == 1 ? 1 : 4;

			// For example, xfactor 2 with xdatdim[3] 4 gives lcm(lcm(4,2),4) = 4, and xfactor 1
			// with xdatdim[3] 2 gives 2. The Math.max(1, ...) keeps a zero dimension out of lcm.
			int blocks_x = IntX.lcm
					(IntX.lcm(pixels, 2),
							Math.max(1, vstate.vidformat.xdatdim[3]));
			int blocks_y = IntX.lcm
					(2, Math.max(1, vstate.vidformat.ydatdim[3]));

			// Round the AOI to whole blocks.
			cstate.aoiLeft = blocks_x * (1 * aoi_rect.nwx / blocks_x);
			cstate.aoiTop = blocks_y * (1 * aoi_rect.nwy / blocks_y);
			// Left, top, width and height all round down to whole blocks, but width and height
			// never fall below one block. With blocks of 4, a width of 3 becomes 4 and a width of
			// 101 becomes 100.
			cstate.aoiWidth = Math.max
					(blocks_x,
							blocks_x * (1 * aoi_rect.xdim() / blocks_x));
			cstate.aoiHeight = Math.max
					(blocks_y,
							blocks_y * (1 * aoi_rect.ydim() / blocks_y));

		}

		vstate.vidres.x.setmaxdatsamples = 3;
		vstate.vidres.x.setmaxvidsamples = 3;
		vstate.vidres.y.setmaxdatsamples = 3;
		vstate.vidres.y.setmaxvidsamples = 3;

		// Format sizes are the AOI divided by the subsampling factors.
		vstate.vidformat.yviddim[1] = cstate.aoiHeight / yfactor;
		vstate.vidformat.xviddim[1] = cstate.aoiWidth / xfactor;

		pan_camctrl.setStateConstraints(pan_camctrl.ni_aoiHeight, cstate);

	}


	@Override
	protected boolean
	isCaptureSubEnabled
	(
		CameraState state,		// ex. SiliconImaging14000State
		Kpxvidstate wstate
	)
	{
		// Returns true only when the video and data sample counts already cover the full sensor in
		// both x and y.
		SiliconImaging14000State cstate = (SiliconImaging14000State)state;

		if (wstate.vidres.x.vidsamples == SiliconImaging14000State.MAXWIDTH
		&&  wstate.vidres.x.datsamples == SiliconImaging14000State.MAXWIDTH
		&&  wstate.vidres.y.vidsamples == SiliconImaging14000State.MAXHEIGHT
		&&  wstate.vidres.y.datsamples == SiliconImaging14000State.MAXHEIGHT)
			return (true);
		else
			return (false);
	}


	@Override
	protected boolean
	isCaptureAllEnabled
	(
		CameraState state,		// ex. SiliconImaging14000State
		Kpxvidstate wstate
	)
	{
		// Returns true when the resolution matches the format size and is not already the full
		// sensor in all four counts; any mismatch between resolution and format size gives false.
		SiliconImaging14000State cstate = (SiliconImaging14000State)state;

		if (wstate.vidres.x.vidsamples == wstate.vidformat.xviddim[1]
		&&  wstate.vidres.y.vidsamples == wstate.vidformat.yviddim[1])
		{
			if (wstate.vidres.x.vidsamples == SiliconImaging14000State.MAXWIDTH
			&&  wstate.vidres.x.datsamples == SiliconImaging14000State.MAXWIDTH
			&&  wstate.vidres.y.vidsamples == SiliconImaging14000State.MAXHEIGHT
			&&  wstate.vidres.y.datsamples == SiliconImaging14000State.MAXHEIGHT)
				return (false);
			else
				return (true);
		}
		else
			return (false);
	}


	@Override
	public void
	muiAction(Object mui, Object refvar, Object handle)
	// Video mode changes are forwarded to the camera control panel;
	// other widget changes update the state from the widgets.
	{
		if (mui == lst_videoMode)
		{
			// Sets the camera panel's own list and runs its handler. The early return skips
			// getMuiInput and muiAction1.
			pan_camctrl.lst_videoMode.updateVar
					(lst_videoMode.getTheVar().get());

			pan_camctrl.muiAction
					(pan_camctrl.lst_videoMode, null, null);
			return;
		}

		// Senders that are not inputs skip the read-back but still reach muiAction1.
		if (mui instanceof MuiInput)
			this.getMuiInput(mui);

		super.muiAction1(mui, refvar);
		return;
	}


	@Override
	protected void
	exportCameraToFormat(CameraState state, Kpxvidstate vstate)
	// Append the camera's upload data stream to the control data.
	{
		if (pan_camctrl == null)
			return;

		try {
			// i is the sum of the four cntlcnt counts ahead of the adjustable span, and the upload
			// stream is appended after them. With counts 2, 3, 1 and 4 and a 5-byte stream, the
			// new array is 15 bytes with the stream at indices 10 to 14.
			int i = vstate.camcntl.cntlcntreset
				+ vstate.camcntl.cntlcntxmteot
				+ vstate.camcntl.cntlcntrcveot
				+ vstate.camcntl.cntlcntinit;


			byte[] download_data = pan_camctrl.getUploadDataStream();

			byte[] download_tstream = new byte[i + download_data.length];

			System.arraycopy(vstate.camcntl.cntldata8, 0,
				download_tstream,
				0,
				i);

			System.arraycopy(download_data, 0,
				download_tstream,
				i,
				download_data.length);

			vstate.camcntl.cntldata8 = download_tstream;
			// cntlcntadj records the appended length so that downloadFormatToCamera can cut the
			// same span back out.
			vstate.camcntl.cntlcntadj = download_data.length;

			// Taking the maximum never shortens a timeout or retry count already in the format,
			// and retries get one more than the panel reports.
			vstate.camcntl.cntlrcvtout =
					Math.max(vstate.camcntl.cntlrcvtout,
					pan_camctrl.getUploadDataTimeout());
			vstate.camcntl.cntlretries =
					Math.max(vstate.camcntl.cntlretries,
					pan_camctrl.getUploadDataRetries() +1);

			SerialControlParms serialparms = pan_camctrl.getRS232Parms();
			// cntlparms[0] gets ten times the baud rate; without serial parms it is left as is.
			if (serialparms != null)
				vstate.camcntl.cntlparms[0] = serialparms.baud * 10;
		}
		catch(SerialControlException e)
		{
			// The exception is logged rather than thrown; fields assigned before it stay set.
			ErrLog.post(this, e);
		}
	}

	@Override
	void
	downloadFormatToCamera
	(
		CameraState state,
		Kpxcamcntl cp
	)
	// Pass the adjustable part of the control data stream
	// back to the camera control panel.
	{
		// Acts only when cntlmode is 4 and the adjustable span is non-empty. The span starts after
		// the same four counts that exportCameraToFormat skips.
		if (cp.cntlmode == 4
		&&	cp.cntlcntadj != 0)
		{
			try {
				byte[] new_data = new byte[cp.cntlcntadj];

				System.arraycopy(cp.cntldata8,
					cp.cntlcntreset + cp.cntlcntxmteot + cp.cntlcntrcveot
						+ cp.cntlcntinit,
					new_data, 0,
					new_data.length);

				pan_camctrl.setUploadDataStream(new_data);
			}
			catch(SerialControlException e)
			{
				ErrLog.post(this, e);
			}
		}
	}




	class WhiteBalance2Panel
			extends PIXCIDXXWhiteBalance3Panel
	// Uses hard coded gamma and color correction tables
	{
		public WhiteBalance2Panel
				(
						CameraControlPanel pan_camctrl,
						Kpxlib lib,
						VideoImageObj obj,
						ImageVorkerVideo esync,
						PIXCIDXXWhiteBalanceParms param,
						int option
				)
		{
			super(pan_camctrl, lib, obj, esync, param, option
					| 0x1000);
		}



		/**
		 * Fills wbc for the mode at index which and returns true, or returns false when
		 * indexToTriplet gives -1. The triplet packs three byte fields, so 0x010203 gives w1 1, w2
		 * 2 and w3 3.
		 */
		@Override
		protected boolean enumModeParms(int which, PIXCIDXXWhiteBalanceParms.WBC wbc)
		{
			int w1;
			int w2;
			int w3;

			if (indexToTriplet(which) == -1)
					return (false);

			w1 = (indexToTriplet(which) >> 16) & 255;
			w2 = (indexToTriplet(which) >> 8) & 255;
			w3 = (indexToTriplet(which) >> 0) & 255;

			// Starts from a new Kpxvidimage, so nothing from a previous call carries into this
			// mode.
			wbc.vidimage = new Kpxvidimage();

			// With bit 0x200 clear, w3 picks the Bayer argument, and a w3 above 4 leaves the new
			// object's default. With the bit set, the argument is not set here.
			if ((options & 0x200) == 0) {
				switch (w3) {
					case 0:
						wbc.vidimage.bp.arg[0]
								= 27;
						break;
					case 1:
						wbc.vidimage.bp.arg[0]
								= 51;
						break;
					case 2:
						wbc.vidimage.bp.arg[0]
								= 15;
						break;
					case 3:
						wbc.vidimage.bp.arg[0]
								= 18;
						break;
					case 4:
						wbc.vidimage.bp.arg[0]
								= 0;
						break;
				}
			}

			wbc.vidimage.cs.mode = 0;
			// Odd cases also turn on the color space mode,
			// then share the tables of the even case below.
			switch (_ncqmodes() * w1 + w2) {
				// The key combines w1 and w2. If _ncqmodes() returns 2, then w1 1 and w2 1 give 3,
				// which sets cs.mode to 1 and falls through to the tables of case 2.
				case 3 :
					wbc.vidimage.cs.mode = 1;
				case 2 :
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					wbc.vidimage.wb.brightreference[0][0] = 4301;
					wbc.vidimage.wb.brightreference[0][1] = 4158;
					wbc.vidimage.wb.brightreference[0][2] = 3136;
					wbc.vidimage.wb.brighttarget[0][0] = 4068;
					wbc.vidimage.wb.brighttarget[0][1] = 4100;
					wbc.vidimage.wb.brighttarget[0][2] = 4036;
					wbc.vidimage.wb.darkreference[0][0] = 0;
					wbc.vidimage.wb.darkreference[0][1] = 0;
					wbc.vidimage.wb.darkreference[0][2] = 0;
					wbc.vidimage.wb.gamma[0][0] = 1000;
					wbc.ccintorgb[1][1] = 1.8292156862745097;
					wbc.ccintorgb[1][2] = -0.6890196078431372;
					wbc.ccintorgb[1][3] = -0.19058823529411764;
					wbc.ccintorgb[1][4] = 0.0;
					wbc.ccintorgb[2][1] = -0.5172549019607843;
					wbc.ccintorgb[2][2] = 2.622156862745098;
					wbc.ccintorgb[2][3] = -1.080392156862745;
					wbc.ccintorgb[2][4] = 0.0;
					wbc.ccintorgb[3][1] = 0.06843137254901961;
					wbc.ccintorgb[3][2] = -1.6409803921568626;
					wbc.ccintorgb[3][3] = 2.578627450980392;
					wbc.ccintorgb[3][4] = 0.0;
					wbc.saturation = 100;
					break;

				case 5 :
					wbc.vidimage.cs.mode = 1;
				case 4 :
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					wbc.vidimage.wb.brightreference[0][0] = 4528;
					wbc.vidimage.wb.brightreference[0][1] = 4045;
					wbc.vidimage.wb.brightreference[0][2] = 2836;
					wbc.vidimage.wb.brighttarget[0][0] = 4068;
					wbc.vidimage.wb.brighttarget[0][1] = 4036;
					wbc.vidimage.wb.brighttarget[0][2] = 4100;
					wbc.vidimage.wb.darkreference[0][0] = 0;
					wbc.vidimage.wb.darkreference[0][1] = 0;
					wbc.vidimage.wb.darkreference[0][2] = 0;
					wbc.vidimage.wb.gamma[0][0] = 1000;
					wbc.ccintorgb[1][1] = 1.6388235294117648;
					wbc.ccintorgb[1][2] = -0.6831372549019608;
					wbc.ccintorgb[1][3] = 0.05764705882352941;
					wbc.ccintorgb[1][4] = 0.0;
					wbc.ccintorgb[2][1] = -0.4772549019607843;
					wbc.ccintorgb[2][2] = 1.6641176470588235;
					wbc.ccintorgb[2][3] = -0.19215686274509805;
					wbc.ccintorgb[2][4] = 0.0;
					wbc.ccintorgb[3][1] = -0.1776470588235294;
					wbc.ccintorgb[3][2] = -1.526470588235294;
					wbc.ccintorgb[3][3] = 2.696078431372549;
					wbc.ccintorgb[3][4] = 0.0;
					wbc.saturation = 100;
					break;

				case 7 :
					wbc.vidimage.cs.mode = 1;
				case 6 :
					wbc.vidimage.cs.order
							= 1;
					wbc.vidimage.wb.mode = 3;
					wbc.vidimage.wb.brightreference[0][0] = 5230;
					wbc.vidimage.wb.brightreference[0][1] = 3928;
					wbc.vidimage.wb.brightreference[0][2] = 2359;
					wbc.vidimage.wb.brighttarget[0][0] = 4123;
					wbc.vidimage.wb.brighttarget[0][1] = 4155;
					wbc.vidimage.wb.brighttarget[0][2] = 4091;
					wbc.vidimage.wb.darkreference[0][0] = 0;
					wbc.vidimage.wb.darkreference[0][1] = 0;
					wbc.vidimage.wb.darkreference[0][2] = 0;
					wbc.vidimage.wb.gamma[0][0] = 1000;
					wbc.ccintorgb[1][1] = 0.984423076923077;
					wbc.ccintorgb[1][2] = 0.4807692307692308;
					wbc.ccintorgb[1][3] = -0.49884615384615383;
					wbc.ccintorgb[1][4] = 0.0;
					wbc.ccintorgb[2][1] = -0.9238461538461539;
					wbc.ccintorgb[2][2] = 2.983076923076923;
					wbc.ccintorgb[2][3] = -1.031923076923077;
					wbc.ccintorgb[2][4] = 0.0;
					wbc.ccintorgb[3][1] = -0.20288461538461539;
					wbc.ccintorgb[3][2] = -2.7275;
					wbc.ccintorgb[3][3] = 3.8778846153846156;
					wbc.ccintorgb[3][4] = 0.0;
					wbc.saturation = 100;
					break;

				// Any other key leaves color space mode off and uses an identity correction
				// matrix.
				default :
					wbc.vidimage.cs.mode = 0;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					wbc.vidimage.wb.gamma[0][0] = 1000;
					wbc.saturation = 100;
					setIdentity(wbc.ccintorgb);

					break;
			}

			// Use the same CC, gamma and WB tables
			// for all Bayer phase choices.
			if (wbc.vidimage.wb.mode != 0)
				LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb);

			// Every branch above sets wb.mode to 3, so the copy into csintorgb runs for each key.
			// Row 0 of each white balance table is copied to rows 0 and 1, and gamma[0][0] fills
			// all three columns.
			for (int j = 0; j < 2; j++) {
				wbc.vidimage.wb.gamma[j][0] = wbc
						.vidimage
						.wb
						.gamma[j][1]
						= wbc.vidimage.wb.gamma[j][2]
						= wbc.vidimage.wb.gamma[0][0];
				wbc.vidimage.wb.darkreference[j][0]
						= wbc.vidimage.wb.darkreference[0][0];
				wbc.vidimage.wb.darkreference[j][1]
						= wbc.vidimage.wb.darkreference[0][1];
				wbc.vidimage.wb.darkreference[j][2]
						= wbc.vidimage.wb.darkreference[0][2];
				wbc.vidimage.wb.brighttarget[j][0]
						= wbc.vidimage.wb.brighttarget[0][0];
				wbc.vidimage.wb.brighttarget[j][1]
						= wbc.vidimage.wb.brighttarget[0][1];
				wbc.vidimage.wb.brighttarget[j][2]
						= wbc.vidimage.wb.brighttarget[0][2];
				wbc.vidimage.wb.brightreference[j][0]
						= wbc.vidimage.wb.brightreference[0][0];
				wbc.vidimage.wb.brightreference[j][1]
						= wbc.vidimage.wb.brightreference[0][1];
				wbc.vidimage.wb.brightreference[j][2]
						= wbc.vidimage.wb.brightreference[0][2];
			}

			return (true);
		}
	}

} // PIXCIDXXSiliconImaging14000Adjust
