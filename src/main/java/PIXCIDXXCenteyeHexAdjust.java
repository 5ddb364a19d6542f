import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * PIXCI Centeye Hex adjust panel.
 * <p>
 * Hook-ups:
 * <ul>
 *  <li> Add bit packing listbox
 * </ul>
 */

class PIXCIDXXCenteyeHexAdjust extends XCAPCaptureAdjustPanel
implements MuiInputee {

	/**
	 * Captures the static keeper when the panel is built; if setParmsSaveee later replaces the
	 * static, this panel keeps reading and saving the earlier instance.
	 */
	final PIXCIDXXCenteyeHexParms keeper =
			PIXCIDXXCenteyeHexParms.keeper;
 	PIXCIDXXCenteyeHexState adjstate = null;

	// Child panes:
	/** Camera control panel.	*/		CenteyeHexControl pan_camctrl;

	// Constraint-based GUI stuff.
	/** Middle level. */				MuiCard card;
	/** Bottom level. */				MuiCard card0;

	/** Silicon model. */				int model;
	/** Silicon submodel. */			int submodel;

	// GridBagLayout items
	/** Bit packing selector. */		MuiListInput lst_bitpack;
	/** Serial terminal dialog. */	MuiDialog dlg_serial;

	// Methods:

	/**
	 * PIXCIDXXCenteyeHexAdjust constructor.
	 * <p>
	 * @param frame		Parent frame.
	 * @param pxlib		Library instance.
	 * @param imgobj	Target image object or null.
	 * @param video		Video instance.
	 * @param options	Option bits.
	 * @param model		Silicon model.
	 * @param submodel	Silicon submodel, or 0.
	 * @param title		Title or null.
	 */

	public PIXCIDXXCenteyeHexAdjust(
		MuiFrame frame, Kpxlib pxlib, VideoImageObj imgobj, ImageVorkerVideo video,
		int options, int model, int submodel, String title)
	{
		super(frame, pxlib, imgobj, video, true, options | 0x100);

	// Set silicon type and instantiate PIXCIDXXCenteyeHexParms and PIXCIDXXCenteyeHexState instances, if needed.

		this.model = model;
		this.submodel = submodel;

		// Option bit 1 forces fresh per-unit state. Otherwise the state kept from an earlier panel
		// for this unit is reused.
		if ((options & 1) != 0 || keeper.camstate[getUnitID()] == null)
			keeper.camstate[getUnitID()] =
					new CenteyeHexState(cameraName(submodel));

		// The panel edits a clone, so the kept per-unit state changes only when dispose stores a
		// new clone back.
		if ((options & 1) != 0 || keeper.adjstate[getUnitID()] == null)
			captadjparms =
				adjstate = new PIXCIDXXCenteyeHexState(submodel);
		else
			captadjparms =
				adjstate =
					(PIXCIDXXCenteyeHexState) keeper.adjstate[getUnitID()].clone();

		// Option bit 4 forces fresh serial link parms for this unit. The argument is true only
		// when there is an image object.
		if ((options & 4) != 0 || keeper.camlinkparm[getUnitID()] == null)
			keeper.camlinkparm[getUnitID()] =
				new KxclibCamLinkSerialControlParms(imgobj != null);

		// When keeping saved ACE parms, ask for the serial link to be opened,
		// unless there is no image object or the camera is in control mode 111.
		if ((options & 1) != 0 || keeper.aceparm[getUnitID()] == null)
			keeper.aceparm[getUnitID()] = new PIXCIDXXACEParms();
		else if (imgobj != null && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
			keeper.camlinkparm[getUnitID()].open = 1;

		// Instantiate camstate as a clone of keeper.camstate[].

		camstate =
			(CenteyeHexState)keeper.camstate[getUnitID()].clone();

		// Instantiate camera control panel.
		// If no image object, pass null serial control parms and controller.

		camctrl =
			pan_camctrl = new CenteyeHexControl(
				this, (CenteyeHexState) camstate,
				imgobj == null ? nullPxlibCameraLinkSerialControlParms() : keeper.camlinkparm[getUnitID()],
				title, cameraName(submodel),
				imgobj == null ? nullPxlibCameraLinkSerialControl() :
					new KxclibCamLinkSerialControl(pxlib, getUnitID(), 1),
				(options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

		// Create bit-packing controls.
		// Offer "On" bit packing on CL2E1 series boards with fpgalevel 2 or above, or unknown.

		MoiFrases fr = new MoiFrases(getClass());
		// A null unitinfo counts as an unknown FPGA level, which still offers "On" below.
		Kxcdevinfo unitinfo = ((Kxclib) pxlib).getKxcdevinfo(getUnitID());
		lst_bitpack = new MuiListInput(
			this, new RefIntVar(adjstate.bitpack),
			fr, "Bit Packing", MuiStyle.intWidth, true, 32);
		lst_bitpack.addItem(fr, "Off", 0);
		if (fpgaCL2E1Series(model)
			&& (unitinfo == null || unitinfo.fpgalevel >= 2)) {
			lst_bitpack.addItem(fr, "On", 1);
		}
		lst_bitpack.fixVar();
		lst_bitpack.setTip(fr, "Select unpacked, Off," +
			" for faster display rates and processing;" +
			" select On" +
			" for a smaller frame buffer, more frame buffers" +
			" in a given amount of memory, and smaller and more efficient" +
			" video to disk files.");

		// Hook-up orientation widgets.
		// Instantiate captures widgets and add to card 0 panel, and ffc and ace to card panel.

		addOrientWidget(fr);
		// Must follow creation of lst_bitpack, because getMuiInput and setMuiDisable both read it.
		getMuiInput(null);
		setMuiDisable(camstate);

		MuiBoxN capR = new MuiBoxN(fr, "Capture - Resolution",
			new GridBagLayout(), 3407872);
		if (lst_orient != null)
			AwtX.gridBagAdd(capR, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				lst_orient);
		// On other boards the list exists but is never shown, so bitpack stays at the list's value
		// (only "Off" is offered there).
		if (fpgaCL2E1Series(model)) {
			AwtX.gridBagAdd(capR, 0, GridBagConstraints.RELATIVE, 1, 1,
				GridBagConstraints.EAST,
				lst_bitpack);
		}
		AwtX.gridBagAdd(capR, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(capR, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			btn_aoisub);

		addPreliminaryWarning(new MuiBoxN(fr, "Note",
			new GridBagLayout(), 3407872));

		card0 = new MuiCard(393216);
		card0.addCard(fr, "Buf", "Capt Buf", box_bufs);
		card0.addCard(fr, "Res", "Capt Res", capR);
		card = new MuiCard(1310720);
		card.addCard(fr, "Capt", new MuiBorderPanel(null,
			null,
			new MuiInsetPanel(card0, 4, 0, 0, 0),
			null, box_live));
		// Below version 38, the Ffc card gets whatever pan_goc is already held.
		if (XXAP.getCompiledVersion() >= 38) {
			pan_goc = new PIXCIDXXGainOffsetPanel(
				pxlib, imgobj, video,
				0x22
					| ((XXAP.okCustomized("contact@client.example")) ? 64
						: 0));
		}
		card.addCard(fr, "Ffc", "Ffc\0Norm", new MuiBox1(fr, "Flat Field Correction", pan_goc));
		pan_ace = new PIXCIDXXACEPanel(pxlib, imgobj, video,
			keeper.aceparm[getUnitID()], 0);
		card.addCard(fr, "Ace", new MuiBox1(fr, "Auto Contrast Enhancement", pan_ace));
		card.addCard(fr, "Preset", pan_saved);

		// Finalize layout, layout containter, including insets, provide border and title text.

		swingSetLayout(new BorderLayout());
		swingAdd("East", new MuiBox1(title, pan_camctrl));
		swingAdd("Center", new MuiBox1(imgobj == null ? pxlib.getBoardName()
			: pxlib.modelName(pxlib.getConfModel(imgobj.getUnitID()), true),
			card));
		pack();
		setDefaultLocation();
		setVisible(true);

		// With option bit 0x40 no hooks are set here.
		if ((options & 0x40) == 0)
			setHooks();

		} // END Constructor.

	/**
	 * Set GUI hooks.
	 * Show camera controls and create the serial terminal dialog.
	 */
	@Override
	protected void setHooks() {
		// Only with option bit 0x40 is the camera control panel shown here.
		if ((_options & 0x40) != 0) {
			if (pan_camctrl instanceof CenteyeHexControl)
				pan_camctrl.showAndTell();
			}
		if (pxlib != null) {
			// The terminal always uses unit 0 at 115200 baud, whatever getUnitID() returns.
			KxclibCamLinkSerialControlParms rs232parm = new KxclibCamLinkSerialControlParms(true, 0, 115200);
			dlg_serial = new PIXCIRS232Dialog(
				MuiDialog.parentMuiFrameOf(this),
					pxlib.getImageObj(0).getName(), "Serial Terminal",
				new KxclibCamLinkSerialControl(pxlib, 0, rs232parm, 0),
				rs232parm, pxlib);
			}
		super.setHooks();
		}


	/**
	 * Adjust widget dispose method.
	 * Save camera and ace states, close any camera serial link,
	 * and close.
	 */
	@Override
	public void dispose() {
		// States are read from pan_camctrl before it is disposed below; after its dispose they
		// would no longer be read.
		if (pan_camctrl != null) {
			// If the control returns a state of another class, the previously kept camstate stays.
			try {
				keeper.camstate[getUnitID()] = (CenteyeHexState) pan_camctrl.getCameraState();
				}
			catch (ClassCastException e) {
				}
			// The kept serial parms are replaced only by an object of the same runtime class.
			if (pan_camctrl.getRS232Parms().getClass().getName().equals(keeper.camlinkparm[getUnitID()].getClass().getName()))
				keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms) pan_camctrl.getRS232Parms();
			// Stores a clone, so later edits to adjstate don't reach the keeper.
			keeper.adjstate[getUnitID()] = (PIXCIDXXCenteyeHexState) adjstate.clone();
			}
		if (pan_ace != null) {
			keeper.aceparm[getUnitID()] = pan_ace.getParmsCopy();
			}
		if (pan_camctrl != null) {
			pan_camctrl.dispose();
			}
		if (dlg_serial != null) {
			dlg_serial.dispose();
			}
		super.dispose();
		}

	/**
	 * Get constructor argument adjustPanelType.
	 * @return	Constructor argument adjustPanelType.
	 */

	public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

	/**
	 * Snap current extended camera sync parameters.
	 * Nothing is snapped for this camera.
	 * <p>
	 * @param ret	Snapshot storage.
	 * @param args		Configuration entries.
	 */
	@Override
	protected void snapExsyncParameters(RefString ret, Object[] args)
		{
		}

	/**
	 * Get Mui input.
	 * Extend base to store bit packing option.
	 * <p>
	 * @param source	MuiInput instance, else null if all sources.
	 */
	@Override
	void getMuiInput(Object source) {
		// Copies the list selection into adjstate before the base reads the other widgets.
		adjstate.bitpack =
			lst_bitpack.getTheVar().get();
		super.getMuiInput(source);
		}

	/**
	 * Set Mui input.
	 * Extend base to manage bit packing option.
	 */
	@Override
	void setMuiInput() {
		// Pushes adjstate.bitpack to the list before the base updates the other widgets.
		lst_bitpack.updateVar(adjstate.bitpack);
		super.setMuiInput();
		}

	/**
	 * Set Mui constraints.
	 * <p>
	 * @param camstate	Current camera/sensor state.
	 * @param vidstate	Video state and format, or null.
	 */
	@Override
	void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate) {
		super.setMuiConstraints(camstate, vidstate);
		}

	/**
	 * Set Mui disable.
	 * Extend base to enable/disable bit packing options
	 * that depend on bit depth.
	 * <p>
	 * @param camstate	Current camera/sensor state.
	 * @param vidstate	Video state.
	 */
	@Override
	void setMuiDisable(CameraState camstate, Kpxvidstate vidstate) {
		CenteyeHexState cs = ((CenteyeHexState)camstate);
		// The low byte of bitDepth is the pixel depth. Packing is active only for 10 and 12 bits,
		// the only depths that get packed formats in cameraToFormatAndWidgets.
		final int bitdepth = cs.bitDepth & 0xFF;
		lst_bitpack.setActive(bitdepth == 10 || bitdepth == 12, 0);
		super.setMuiDisable(camstate, vidstate);
		}

	/**
	 * Format to Camera and widgets.
	 * Extend base to take AOI size, bit depth, pixels per clock
	 * and bit packing from the format.
	 * Differs from {@link #cameraToFormatAndWidgets} by
	 * populating camera state from the format rather than
	 * populating the format from camera state.
	 * <p>
	 * @param camstate	Current camera/sensor state.
	 * @param vidstate	Video state, or null.
	 */
	@Override
	void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
		CenteyeHexState cs = (CenteyeHexState) camstate;

		cs.aoiHeight = vidstate.vidformat.yviddim[1];
		cs.aoiWidth = vidstate.vidformat.xviddim[1];
		// Packs depth in the low byte and pixels per clock above it. For example, 12 bits at 2
		// pixels per clock gives 12 | (2 << 8) = 524.
		cs.bitDepth = vidstate.vidformat.dat.pixbits[0][0][0]
			| (vidstate.vidformat.is.pixelsperclock << 8);
		// At other depths bitpack keeps its previous value.
		if (vidstate.vidformat.dat.pixbits[0][0][0] == 10
			|| vidstate.vidformat.dat.pixbits[0][0][0] == 12) {
			adjstate.bitpack =
				((vidstate.vidformat.dat.pixmems[0]
					& 0x1000) == 0) ? 0 : 1;
			}
		super.formatToCameraAndWidgets(camstate, vidstate);
		}

	/**
	 * Camera to Format and widgets.
	 * Extend base to set AOI size, bit depth, pixels per clock
	 * and bit packing in the format.
	 * Differs from {@link #formatToCameraAndWidgets} by
	 * populating the format from camera state rather than
	 * populating camera state from the format.
	 * <p>
	 * @param camstate	Current camera/sensor state.
	 * @param vidstate	Video state, or null.
	 */
	@Override
	void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
		CenteyeHexState cs = (CenteyeHexState) camstate;

		// Set acquisition size.
		vidstate.vidformat.yviddim[1] = vidstate.vidformat.ydatdim[1] = cs.aoiHeight;
		vidstate.vidformat.xviddim[1] = vidstate.vidformat.xdatdim[1] = cs.aoiWidth;

		// Set bit depth and pixels per clock.
		final int bits8 = cs.bitDepth & 0xFF;
		// Undoes the packing above. For example, 524 >> 8 = 2 pixels per clock and 524 & 0xFF = 12
		// bits.
		final int xpelsperclock = cs.bitDepth >> 8;
		vidstate.vidformat.dat.pixbits[0][0][0] = bits8;
		vidstate.vidformat.dat.pixbits[0][0][1] = bits8;
		vidstate.vidformat.is.pixelsperclock = xpelsperclock;

		// More than 8 bits uses pixmems 2 unless a packed code replaces it below. Every branch
		// sets [3] to pixels per clock, which the AOI rounding uses as its column step.
		if (bits8 > 8) {
			vidstate.vidformat.dat.pixmems[0] =
				2;
			vidstate.vidformat.xviddim[3] =
			vidstate.vidformat.xdatdim[3] = xpelsperclock;
			if (fpgaCL2E1Series(model)
			&& adjstate.bitpack == 1
			&& bits8 == 10) {
				// Both packed codes (4101 and 4099) have bit 0x1000 set, which
				// formatToCameraAndWidgets reads back as bitpack 1.
				vidstate.vidformat.dat.pixmems[0] =
					4101;
				vidstate.vidformat.xviddim[3] =
				vidstate.vidformat.xdatdim[3] = xpelsperclock;
					}
			else if (fpgaCL2E1Series(model)
			&& adjstate.bitpack == 1
			&& bits8 == 12) {
				vidstate.vidformat.dat.pixmems[0] =
					4099;
				vidstate.vidformat.xviddim[3] =
				vidstate.vidformat.xdatdim[3] = xpelsperclock;
					}
				}
		else {
			vidstate.vidformat.dat.pixmems[0] =
				1;
			vidstate.vidformat.xviddim[3] =
			vidstate.vidformat.xdatdim[3] = xpelsperclock;
			}

		super.cameraToFormatAndWidgets(camstate, vidstate);
		}

	/**
	 * Widgets to Camera and Format.
	 * Camera to format and widgets,
	 * then calls super implementation.
	 * <p>
	 * @param cameraState	Current camera/sensor state.
	 * @param vidstate	Video state, or null.
	 * @param initiator	Initiator, or null.
	 */

	@Override
	void
	widgetsToCameraAndFormat(
	CameraState cameraState,
	Kpxvidstate vidstate,
	Object initiator)
		{
		CenteyeHexState cs = (CenteyeHexState) cameraState;
		// Rebuilds the format from the camera state before the base handles the widgets.
		cameraToFormatAndWidgets(cameraState, vidstate);
		super.widgetsToCameraAndFormat(cameraState, vidstate, initiator);
		}

	/**
	 * Mui action.
	 * Called on changes to the associated checkboxes, buttons,
	 * or input lists.
	 * <p>
	 * @param source	Widget generating command.
	 * @param cmd		Command string.
	 * @param arg3		Unspecified.
	 */
	@Override
	public void muiAction(Object source, Object cmd, Object arg3) {

		// Only MuiInput sources are read back; arg3 is not forwarded.
		if (source instanceof MuiInput) {
			getMuiInput(source);
			}
		super.muiAction1(source, cmd);
		}

	/**
	 * Map model code to underlying model.
	 * <p>
	 * @param submodel	Silicon submodel, or 0.
	 * @return		Printable camera name.
	 */


	private String cameraName(int submodel) {
		// Any other submodel, including 0, yields an empty name.
		switch(submodel) {
		case 65301:
			return("Centeye Hex 512"); //$NON-NLS-1$
		case 65302:
			return("Centeye Hex 1024"); //$NON-NLS-1$
		default:
			return(""); //$NON-NLS-1$
			}
		}

	/**
	 * Identify and constrain selected AOI (interesting subarray).
	 * Adjust widget values and camera, and format, settings.
	 * <p>
	 * @param camstate	Current camera/sensor state.
	 * @param vidstate	Video state, or null.
	 * @param temprect1	Temporary storage.
	 * @param temprect2	Temporary storage.
	 * @param  roi2		Interesting subrectangle, or null for full area.
	 */
	@Override
	protected void aoiToWidgetsAndCameraAndFormat(
		CameraState camstate,
		Kpxvidstate vidstate,
		Jpxywindow temprect1, Jpxywindow temprect2, Jpxywindow roi2)
		{
		CenteyeHexState cs = (CenteyeHexState) camstate;

		int xfactor = 1;
		int yfactor = 1;

		// A null roi selects the full sensor area.
		if (roi2 == null) {
			cs.aoiLeft = 0;
			cs.aoiTop = 0;
			cs.aoiWidth = cs.MAXWIDTH;
			cs.aoiHeight = cs.MAXHEIGHT;
			}

		else {	// Round, within camera limitations.
			int ystep = 1;
			int xmincolumnsperclock =
				IntX.lcm(xfactor, 1);
				// The column step is the lcm with xdatdim[3], at least 1. For example,
				// xdatdim[3]=2 gives a step of 2.
				xmincolumnsperclock =
					IntX.lcm(xmincolumnsperclock,
						Math.max(1, vidstate.vidformat.xdatdim[3]));
			int yminrowsperclock =
					IntX.lcm(yfactor, ystep);
				yminrowsperclock =
					IntX.lcm(yminrowsperclock,
						Math.max(1, vidstate.vidformat.ydatdim[3]));
			// Integer division rounds the origin down to a step multiple. With step 2, nwx=5 gives
			// aoiLeft=4.
			cs.aoiLeft = xmincolumnsperclock * (
				((xfactor * roi2.nwx) /
					xmincolumnsperclock));
			cs.aoiTop  = yminrowsperclock * (
				((yfactor * roi2.nwy) /
					yminrowsperclock));
			// Sizes round down too, but never below one step. With step 2, width 7 becomes 6 and
			// width 1 becomes 2.
			cs.aoiWidth  = Math.max(xmincolumnsperclock,
				xmincolumnsperclock * (
				      ((xfactor * roi2.xdim()) /
					xmincolumnsperclock)));
			cs.aoiHeight = Math.max(yminrowsperclock,
				yminrowsperclock * (
				      ((yfactor * roi2.ydim()) /
					yminrowsperclock)));
			}


		// Set decimating divider.

		vidstate.vidres.x.setmaxdatsamples = 3;
		vidstate.vidres.x.setmaxvidsamples = 3;
		vidstate.vidres.y.setmaxdatsamples = 3;
		vidstate.vidres.y.setmaxvidsamples = 3;

		// Update current format.

		vidstate.vidformat.yviddim[1] = cs.aoiHeight / yfactor;
		vidstate.vidformat.xviddim[1] = cs.aoiWidth / xfactor;

		// Update camera control constraints.

		pan_camctrl.setStateConstraints(
			pan_camctrl.ni_aoiHeight, cs);
		}


	/**
	 * Snap current capture subarray settings.
	 * <p>
	 * @param  camstate	Current camera/sensor state.
	 * @param  vidstate	Video state.
	 * @return 		Capture subarray is at maximum area.
	 */

	@Override
	protected boolean isCaptureSubEnabled(
		CameraState camstate,
		Kpxvidstate vidstate)
		{
		CenteyeHexState cs = (CenteyeHexState) camstate;
		int xfactor = 1;
		int yfactor = 1;
		// True only when both vid and dat samples equal the sensor maximum on both axes.
		if (vidstate.vidres.x.vidsamples == cs.MAXWIDTH / xfactor
		    && vidstate.vidres.x.datsamples == cs.MAXWIDTH / xfactor
		    && vidstate.vidres.y.vidsamples == cs.MAXHEIGHT / yfactor
		    && vidstate.vidres.y.datsamples == cs.MAXHEIGHT / yfactor)
			return(true);
		else
		       return(false);
		}

	/**
	 * Snap current capture subarray settings.
	 * <p>
	 * @param camstate	Current camera/sensor state.
	 * @param vidstate	Video state.
	 * @return		Capture is at full resolution, and
	 * 			not at maximum area.
	 */

	@Override
	protected boolean isCaptureAllEnabled(
		CameraState camstate,
		Kpxvidstate vidstate)
		{
		CenteyeHexState cs = (CenteyeHexState) camstate;
		final int xfactor = 1;
		final int yfactor = 1;
		// True only when capture matches the format size and is not already at the full sensor
		// size.
		if (vidstate.vidres.x.vidsamples == vidstate.vidformat.xviddim[1]
		    && vidstate.vidres.y.vidsamples == vidstate.vidformat.yviddim[1]) {
			if (vidstate.vidres.x.vidsamples == cs.MAXWIDTH / xfactor
			    && vidstate.vidres.x.datsamples == cs.MAXWIDTH / xfactor
			    && vidstate.vidres.y.vidsamples == cs.MAXHEIGHT / yfactor
			    && vidstate.vidres.y.datsamples == cs.MAXHEIGHT / yfactor)
				return(false);
			else
			       return(true);
			}
		return(false);
		}

	} // END CLASS.
