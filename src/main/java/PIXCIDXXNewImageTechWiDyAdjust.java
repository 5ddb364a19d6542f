import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 *	Image capture adjustment panel (subclass of {@link XCAPCaptureAdjustPanel})
 *	for the New Image Technology (NIT) WiDy camera.
 */
class PIXCIDXXNewImageTechWiDyAdjust extends XCAPCaptureAdjustPanel
	implements MuiInputee
{
	/**
	 * Shared by every panel for this camera; its per-unit arrays are indexed by getUnitID (), so a
	 * unit ID must stay below the array length of 16 set where keeper is created.
	 */
	final PIXCIDXXNewImageTechWiDyParms keeper =
		PIXCIDXXNewImageTechWiDyParms.keeper;

	MuiListInput lst_trigMode;

	/** The adjustment state. */
	PIXCIDXXNewImageTechWiDyState adjstate = null;

	/**	Camera control and status panel. */
	NewImageTechWiDyControl pan_camctrl;

	/**	Capture and preset cards. */
	MuiCard card;

	/**	Buffer, resolution and trigger cards. */
	MuiCard card0;

	int model;

	int submodel;

	/**	Capture trigger box. */
	MuiBoxN box_trig;

	/**
	 *	Constructor (with video).
	 *	@param	frame	The frame that owns this dialog.
	 *	@param	kbrd	The board library object.
	 *	@param	myvidobj	The {@link VideoImageObj} object that
	 *				populates this panel, or <tt>null</tt>.
	 *	@param	vw	The {@link ImageVorkerVideo} object associated
	 *				with this panel.
	 *	@param	options		The options, the logical OR of:
	 *		<ul>
	 *		<li>0x1: start from new camera and adjustment state
	 *			instead of the saved state
	 *		<li>0x4: start from new serial link parameters
	 *		<li>0x40: defer showing the camera state until the
	 *			hooks are set
	 *		</ul>
	 *	@param	model	The camera model.
	 *	@param	submodel	The camera submodel.
	 *	@param	extname	The camera control panel's title.
	 */
	public PIXCIDXXNewImageTechWiDyAdjust (
		MuiFrame frame,
		Kpxlib kbrd,
		VideoImageObj myvidobj,
		ImageVorkerVideo vw,
		int options,
		int model,
		int submodel,
		String extname)
	{
		// Option 0x100 is always added to the caller's options before the base class sees them.
		super (frame, kbrd, myvidobj, vw, true,
			options | 0x100);

		this.model = model;
		this.submodel = submodel;

		// A new camera state is made when option 0x1 asks for one or none is kept for this unit
		// yet; otherwise the kept one is cloned below.
		if ((options & 1) != 0 ||
			keeper.camstate[getUnitID ()] == null)
			keeper.camstate[getUnitID ()] = new NewImageTechWiDyState ();

		// captadjparms and adjstate refer to the same object, either new or a clone of the kept
		// one, so edits reach keeper only when dispose copies them back.
		if ((options & 1) != 0 ||
			keeper.adjstate[getUnitID ()] == null)
			captadjparms =
			adjstate = new PIXCIDXXNewImageTechWiDyState (submodel);
		else
			captadjparms =
			adjstate = (PIXCIDXXNewImageTechWiDyState)
				keeper.adjstate[getUnitID ()].clone ();


		// Serial link parameters are rebuilt on option 0x4 or when none are kept; otherwise, with
		// video present and ctrlmode other than OFFLINE, the kept ones are marked open again.
		if ((options & 4) != 0 ||
			keeper.camlinkparm[getUnitID ()] == null)
			keeper.camlinkparm[getUnitID ()] =
				new KxclibCamLinkSerialControlParms (myvidobj != null);
		else
		{
			if (myvidobj != null &&
				keeper.camstate[getUnitID ()].ctrlmode != CameraState.OFFLINE)
				keeper.camlinkparm[getUnitID ()].open = 1;
		}

		// The panel works on a clone; the kept camera state changes only when dispose stores the
		// control panel's state back.
		camstate = (NewImageTechWiDyState)
			keeper.camstate[getUnitID ()].clone ();

		// Without a video object the control panel gets the nullPxlib objects instead of a serial
		// link to the board; option 0x40 passes 8192 rather than 0 as the last argument.
		camctrl =
		pan_camctrl =
				new NewImageTechWiDyControl (
				this,
				(NewImageTechWiDyState) camstate,
				myvidobj == null ? nullPxlibCameraLinkSerialControlParms () : keeper.camlinkparm[getUnitID ()],
				extname,
				cameraName (submodel),
				myvidobj == null ? nullPxlibCameraLinkSerialControl () :
					new KxclibCamLinkSerialControl (
						kbrd, getUnitID ()),
				"",
				(options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

		MoiFrases mf = new MoiFrases (getClass ());

		((Kxclib) kbrd).getKxcdevinfo (getUnitID ());

		/* External sync trigger mode.
		*/

		lst_trigMode = new MuiListInput (this,
			(new RefIntVar (((NewImageTechWiDyState) camstate)
				.trigMode)),
			mf, "Camera Trigger Mode",
			MuiStyle.intWidth, true,
			32);

		// RefIntVar is built from the trigMode value as it is now, since an int is copied;
		// setMuiInput pushes later trigMode changes into the list.
		lst_trigMode.addItem (mf, "Output",
			102);
		lst_trigMode.addItem (mf, "Input",
			99);
		lst_trigMode.fixVar ();

		lst_trigMode.setTip (mf, "Camera's operating mode; a duplicate of the Trigger Mode control for convenience. See the New Image Technology (NIT) camera's manual for more information.");


		addOrientWidget (mf);

		getMuiInput (null);

		setMuiDisable (camstate);

		/**	External trigger box.
		*/
		box_trig = new MuiBoxN (mf, "Capture - Trigger", new GridBagLayout (), 0x340000);

		AwtX.gridBagAdd (box_trig, 0, -1, 1, 1,
			GridBagConstraints.EAST, lst_trigMode);

		/* Capture - Resolution.
		*/
		MuiBoxN mb1 = new MuiBoxN (mf, "Capture - Resolution", new GridBagLayout (), 0x340000);
		// The resolution box leaves out the orientation list when there is none.
		if (lst_orient != null)
			AwtX.gridBagAdd (mb1, 0, -1, 1, 1,
				GridBagConstraints.EAST, lst_orient);
		AwtX.gridBagAdd (mb1, 0, -1, 1, 1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			btn_aoiall, MuiStyle.getScaledVerticalInsets ());
		AwtX.gridBagAdd (mb1, 0, -1, 1, 1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			btn_aoisub);

		MuiBoxN wrn = new MuiBoxN (mf, 
			"Note", new GridBagLayout (), 0x340000);

		addPreliminaryWarning (wrn);

		card0 = new MuiCard (0x60000);

		card0.addCard (mf, "Buf", "Capt Buf", box_bufs);
		card0.addCard (mf, "Res", "Capt Res", mb1);
		card0.addCard (mf, "Trig", "Capt Trig", box_trig);
		/**	Capture and preset card.
		*/
		card = new MuiCard (0x140000);
		// The Capt card shows the Buf, Res and Trig cards with box_live under them.
		card.addCard (mf, "Capt", new MuiBorderPanel (null, null,
			new MuiInsetPanel
			(card0, 4, 0, 0, 0), null, box_live));
		card.addCard (mf, "Preset", pan_saved);

		/**	Controls placed in the panel.
		*/
		swingSetLayout (new BorderLayout ());

		swingAdd (BorderLayout.EAST, new MuiBox1 (
			extname, pan_camctrl));

		// The title is the board name without video, else the model name of the configured model
		// for the video's unit.
		swingAdd (BorderLayout.CENTER, new MuiBox1 (
			myvidobj == null ? kbrd.getBoardName () :
			 kbrd.modelName (kbrd.getConfModel (
			myvidobj.getUnitID ()), true), card));

		// The panel is packed and shown before any hooks are set.
		pack ();
		setDefaultLocation ();
		setVisible (true);

		/*	With option 0x40 the hooks are set later.
		*/
		if ((options & 0x40) != 0)
			;
		else
			super.setHooks ();

	}


	/**
	 * Stores the camera state, serial parameters and a clone of the adjustment state in keeper for
	 * this unit, so the next panel for the unit starts from them; all of it is skipped when there
	 * is no control panel.
	 */
	public void dispose () {
		if (pan_camctrl != null) {
		try {
			// If the control panel's state is of another class, the ClassCastException leaves the
			// kept state as it was.
			keeper.camstate[getUnitID ()] =
				(NewImageTechWiDyState) pan_camctrl.getCameraState ();
		} catch (ClassCastException e) { }
			/**	The serial parameters may be of another class;
				keep them only if the class matches.
			*/
			if (pan_camctrl.getRS232Parms ().getClass ().getName ().equals (
				keeper.camlinkparm[getUnitID ()]
					.getClass ().getName ()))
			keeper.camlinkparm[getUnitID ()] = (KxclibCamLinkSerialControlParms)
				pan_camctrl.getRS232Parms ();

			// Cloned so that later changes to adjstate can't alter the kept copy.
			keeper.adjstate[getUnitID ()] = (PIXCIDXXNewImageTechWiDyState)
				adjstate.clone ();
		}

		// Disposed only after its state has been read above.
		if (pan_camctrl != null)
			pan_camctrl.dispose ();

		super.dispose ();
	}


	/**
	 *	Identifies this adjustment panel.
	 *	@return	The adjustment panel type.
	 */
	public static int getAdjustPanelType ()
		{ return (TYPECAMERACUSTOM); }


	/**
	 * With option 0x40 the constructor skipped the base hooks; here the camera state is shown
	 * first, then the base hooks are set. The instanceof test also fails on null.
	 */
	protected void setHooks () {

		if ((_options & 0x40) != 0 &&
			pan_camctrl instanceof NewImageTechWiDyControl)
		{
			pan_camctrl.showAndTell ();
		}

	super.setHooks ();


	}


	protected void snapExsyncParameters (RefString ret,
		Object[] args) {

		// Trigger settings are taken from the trigger box and the trigger mode list.
		snapParameters (ret, args, box_trig, lst_trigMode);

	}

	void getMuiInput (Object widget) {

		super.getMuiInput (widget);

	}

	void setMuiInput () {


	NewImageTechWiDyState nitcs = (NewImageTechWiDyState) camstate;

		// The list holds its own copy of trigMode, so it is refreshed from the camera state here.
		lst_trigMode.updateVar (
			nitcs.trigMode);

		super.setMuiInput ();
	}




	void setMuiConstraints (CameraState cs, Kpxvidstate kvs) {

	NewImageTechWiDyState nitcs = (NewImageTechWiDyState) cs;

		// The trigger mode list is active only while the channel is open or offline.
		lst_trigMode.setActive (pan_camctrl.isChannelOpenOrOffline (), 0);

		super.setMuiConstraints (cs, kvs);
	}

	/**	Disables.
	 */
	void setMuiDisable (CameraState cs, Kpxvidstate kvs)
	{
		NewImageTechWiDyState nitcs = (NewImageTechWiDyState) cs;

		super.setMuiDisable (cs, kvs);
	}


	/**	Copies the framegrabber format's AOI size and pixel bits
		into the camera state, then updates the GUI.
	 */

	void formatToCameraAndWidgets (CameraState cs, Kpxvidstate kvs)
	{
		NewImageTechWiDyState nitcs = (NewImageTechWiDyState) cs;

		// Index 1 of xviddim and yviddim holds the AOI size; pixbits[0][0][0] is read as the bit
		// depth.
		nitcs.aoiHeight = kvs.vidformat.yviddim[1];

		nitcs.aoiWidth = kvs.vidformat.xviddim[1];

		nitcs.bits = kvs.vidformat.dat.pixbits[0][0][0];

		super.formatToCameraAndWidgets (cs, kvs);
	}


	/** Rebuilds the framegrabber format and the GUI from the
		the camera state.
	 */
	void cameraToFormatAndWidgets (CameraState cs, Kpxvidstate kvs) {

		NewImageTechWiDyState nitcs = (NewImageTechWiDyState) cs;

		kvs.vidformat.yviddim[1] = nitcs.aoiHeight;

		kvs.vidformat.xviddim[1] = nitcs.aoiWidth;

		/* More than 8 bits per pixel need two bytes per pixel.
		*/
		if (nitcs.bits > 8)
		{
			// More than 8 bits gets 2 bytes of memory per pixel and 2 at index 3; 8 bits or fewer
			// gets 1 byte and 4. For example, 10 bits gives 2 bytes per pixel.
			kvs.vidformat.dat.pixmems[0] = 2;
			kvs.vidformat.xviddim[3] = 2;
			kvs.vidformat.xdatdim[3] = 2;
		}
		else
		{
			kvs.vidformat.dat.pixmems[0] = 1;
			kvs.vidformat.xviddim[3] = 4;
			kvs.vidformat.xdatdim[3] = 4;
		}

		// Both pixbits entries are set to the same depth.
		kvs.vidformat.dat.pixbits[0][0][0] = nitcs.bits;
		kvs.vidformat.dat.pixbits[0][0][1] = nitcs.bits;

		super.cameraToFormatAndWidgets (cs, kvs);
	}


	/** Builds the camera state for camera control from the
		GUI.
	 */
	void widgetsToCameraAndFormat (CameraState cs, Kpxvidstate kvs,
			Object widget) {

		NewImageTechWiDyState nitcs = (NewImageTechWiDyState) cs;

		super.widgetsToCameraAndFormat (cs, kvs, widget);

	}

	private void ratecalc (CameraState cs,
		Kpxvidstate kvs) {

	NewImageTechWiDyState nitcs = (NewImageTechWiDyState) cs;

	}


	private void framemode (Kpxvidstate kvs) {

	}
	public void muiAction (Object sender, Object param, Object signal) {

		// A trigger mode change is copied into the control panel's dox_trigMode and handled there
		// as if that widget had changed; the base action is skipped.
		if (sender == lst_trigMode)
		{
			if (pan_camctrl instanceof NewImageTechWiDyControl)
			{
					pan_camctrl.dox_trigMode.updateVar (
						lst_trigMode.getTheVar ().get ());

				pan_camctrl.muiAction (pan_camctrl.dox_trigMode, null, null);
			}

			return;
		}

		// Other input widgets are read into the state before the base action runs.
		if (sender instanceof MuiInput)
			getMuiInput (sender);

		super.muiAction1 (sender, param);
	}




	/**
	 * Returns an empty name for every submodel.
	 */
	private String cameraName (int submodel) {

		return ("");
	}


	/**
	 * Without a region the full 640 x 512 sensor is used. With one, left and top are rounded down
	 * to a multiple of lcm, and width and height too but never below lcm. With every multiple 1
	 * and xdatdim[3] at 4, lcm is 4: nwx 13 gives aoiLeft 12, and a width of 3 gives 4.
	 */
	protected void aoiToWidgetsAndCameraAndFormat (CameraState cs,
		Kpxvidstate kvs,
		Jpxywindow wrectclipped,
		Jpxywindow irectclipped, Jpxywindow roi)
	{
	NewImageTechWiDyState nitcs = (NewImageTechWiDyState) cs;
	
	int xaoimultiple = 1;
	int xaoioffsetmultiple = 1;
	int yaoimultiple = 1;
	int yaoioffsetmultiple = 1;

		/* RoI check; without one use the full 640 x 512 sensor.
		*/
		if (roi == null)
		{
			nitcs.aoiLeft = 0;
			nitcs.aoiTop = 0;
			nitcs.aoiWidth = 640;
			nitcs.aoiHeight = 512;
		}
		else
		{
		// Math.max keeps the divisor at least 1 when the data dimension is 0.
		int lcm = IntX.lcm (IntX.lcm (xaoimultiple, xaoioffsetmultiple), Math.max (1, kvs.vidformat.xdatdim[3]));
		int lcm1 = IntX.lcm (IntX.lcm (yaoimultiple, yaoioffsetmultiple), Math.max (1, kvs.vidformat.ydatdim[3]));

			nitcs.aoiLeft = lcm * ((
				xaoimultiple * roi.nwx) /
				lcm);
			nitcs.aoiTop = lcm1 * ((
				yaoimultiple * roi.nwy) /
				lcm1);


			nitcs.aoiWidth = Math.max (lcm, lcm * ((
				xaoimultiple * roi.xdim ()) / lcm));
			nitcs.aoiHeight = Math.max (lcm1, lcm1 * ((
				yaoimultiple * roi.ydim ()) / lcm1));


		} /* /if RoI */

		kvs.vidres.x.setmaxdatsamples = 3;
		kvs.vidres.x.setmaxvidsamples = 3;

		kvs.vidres.y.setmaxdatsamples = 3;
		kvs.vidres.y.setmaxvidsamples = 3;

		// The format size follows the AOI divided by the multiples, which are all 1 here.
		kvs.vidformat.yviddim[1] = nitcs.aoiHeight / yaoimultiple;

		kvs.vidformat.xviddim[1] = nitcs.aoiWidth / xaoimultiple;


	// The control panel's constraints are reapplied after the AOI changes.
	pan_camctrl.setStateConstraints (pan_camctrl.ni_aoiHeight, nitcs);

	}



	protected boolean isCaptureSubEnabled (CameraState cs,
		Kpxvidstate kvs) {
	NewImageTechWiDyState nitcs = (NewImageTechWiDyState) cs;
	
	int xaoimultiple = 1;
	int yaoimultiple = 1;

		// True only when both video and data samples equal the full 640 x 512 sensor.
		return (kvs.vidres.x.vidsamples == 640 / xaoimultiple &&
			kvs.vidres.x.datsamples == 640 / xaoimultiple &&
			kvs.vidres.y.vidsamples == 512 / yaoimultiple &&
			kvs.vidres.y.datsamples == 512 / yaoimultiple);
	}


	/** Test if the full sensor capture is enabled.
	 *	@param	cs	The camera state.
	 *	@param	kvs	The frame format state.
	 *	@return	<tt>true</tt> if the full sensor capture is enabled.
	 */
	protected boolean isCaptureAllEnabled (CameraState cs,
		Kpxvidstate kvs)
	{
	NewImageTechWiDyState nitcs = (NewImageTechWiDyState) cs;
	
	int xaoimultiple = 1;
	int yaoimultiple = 1;

		// True when the resolution matches the format size and is not already the full 640 x 512
		// sensor.
		return (kvs.vidres.x.vidsamples == kvs.vidformat.xviddim[1]
		&& kvs.vidres.y.vidsamples == kvs.vidformat.yviddim[1]

			&&
			!(kvs.vidres.x.vidsamples == 640 / xaoimultiple &&
			kvs.vidres.x.datsamples == 640 / xaoimultiple &&
			kvs.vidres.y.vidsamples == 512 / yaoimultiple &&
			kvs.vidres.y.datsamples == 512 / yaoimultiple
		));
	}


} /* /class PIXCIDXXNewImageTechWiDyAdjust */
