import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;

/**
 * PIXCIDXXChrontel5001Adjust2 is an adjust panel for a PIXCI D frame grabber operating with a
 * Chrontel CH5001 video chip.
 *
 * <p>
 * The adjust panel uses common controls, with the Chrontel dependent portion
 * handled with drop-down menus to select the video mode and data format.
 */
class PIXCIDXXChrontel5001Adjust2 extends XCAPCaptureAdjust2
		implements
		MuiInputee
	{

	/**
	 * Controls the video mode.
	 */
	MuiDoxInput						dox_mode;

	/**
	 * Controls the data format.
	 */
	MuiDoxInput						dox_format;

	/**
	 * Controls whether an image of color data or raw data is displayed.
	 */
	MuiDoxInput						dox_rawdata;

	/**
	 * Adjustment parameters of this panel.
	 */
	PIXCIDXXChrontel5001State		adjstate= null;

	/**
	 * PIXCIDXXChrontel5001Adjust2 initializes the adjust panel.
	 *
	 * @param frame
	 *            parent frame.
	 * @param kpxlib
	 *            library instantiation.
	 * @param video_window_n
	 *            video image object to be adjusted.
	 * @param ivw
	 *            video worker associated with <JCODE>video_window_n</JCODE>.
	 * @param capture_unit_n
	 *            capture unit value; if bit 0 is set, default parameters are used.
	 * @param option_n
	 *            option (ignored).
	 * @param label
	 *            window title (ignored).
	 */
	public
	PIXCIDXXChrontel5001Adjust2(
		MuiFrame frame,
		Kpxlib kpxlib,
		VideoImageObj video_window_n,
		ImageVorkerVideo ivw,
		int capture_unit_n,
		int option_n,
		String label			
		) 
		{

		super(
				frame, kpxlib, video_window_n, ivw, true /* forcetab */,
				capture_unit_n);

		//**********************************************
		// Create or inherit adjust panel parameters.

		if (	(capture_unit_n & 1)
				!= 0
			|| PIXCIDXXChrontel5001Parms.keeper.adjstate[getUnitID()]
				== null) {

			// Bit 0 of capture_unit_n, or no saved state for this unit, gives the defaults.
			// captadjparms and adjstate then share one object.
			captadjparms= adjstate= new PIXCIDXXChrontel5001State();
		}
		else {

			// The saved state is cloned, so edits stay local until dispose. getUnitID() must be
			// below the keeper array length, which is 16 or more.
			captadjparms= adjstate=
				(PIXCIDXXChrontel5001State)PIXCIDXXChrontel5001Parms.keeper
					.adjstate[getUnitID()].clone();
		}

		MoiFrases frases= new MoiFrases(getClass());

		//**********************************************
		// Sub-adjust panel widgets.

		dox_mode= new MuiDoxInput(this, new RefIntVar(adjstate.videomode), -1, true, 0);

		// These item values must equal the mode values tested in widgetsToCameraAndFormat, or no
		// branch there writes anything.
		dox_mode.add(
			frases,
			"CIF", IntX.CCCC(67, 73, 70, 0), true);
		dox_mode.add(
			frases,
			"QCIF", IntX.CCCC(81, 67, 73, 70), true);
		dox_mode.add(
			frases,
			"CCIR601", IntX.CCCC(67, 54, 48, 49), true);

		dox_mode.fixVar();

		dox_format= new MuiDoxInput(this, new RefIntVar(adjstate.format), -1, true, 0);

		dox_format.add(frases, "8 bit format", 8, true);
		dox_format.add(frases, "16 bit format", 16, true);

		dox_format.fixVar();

		dox_rawdata=
			new MuiDoxInput(this, new RefIntVar(adjstate.rawdata), -1, true, 0);

		// Any nonzero rawdata makes widgetsToCameraAndFormat write dataformat 1.
		dox_rawdata.add(frases, "Show Color Image", 0, true);
		dox_rawdata.add(frases, "Show Data Image", 1, true);

		dox_rawdata.fixVar();

		//**********************************************
		// Adjust panel widgets.

		getMuiInput(null);

		setMuiDisable(camstate);

		//**********************************************
		// Adjust panel widgets arrayed.

		MuiBoxN picbigb= new MuiBoxN("PIXCI® D", new GridBagLayout());

		AwtX.gridBagAdd(
			picbigb, 0, -1, 1, 5, GridBagConstraints.EAST, pan_ctrl);

		MuiBoxN chobj= new MuiBoxN("Chrontel 5001", new GridBagLayout());

		AwtX.gridBagAdd(chobj, 0, -1, 1, 1, GridBagConstraints.WEST, dox_mode);
		AwtX.gridBagAdd(
			chobj,
			0, -1, 1, 1, GridBagConstraints.WEST, dox_format,
			MuiStyle.getScaledVerticalInsets());

		AwtX.gridBagAdd(
			chobj,
			0, -1, 1, 1, GridBagConstraints.WEST,
			new Label("The above controls don't"),
			MuiStyle.getScaledVerticalInsets());

		AwtX.gridBagAdd(
			chobj,
			0, -1, 1, 1, GridBagConstraints.WEST, new Label("adjust the CH5001, but"));
		AwtX.gridBagAdd(
			chobj,
			0, -1, 1, 1, GridBagConstraints.WEST, new Label("must be set to correspond"));
		AwtX.gridBagAdd(
			chobj,
			0, -1, 1, 1, GridBagConstraints.WEST, new Label("to CH5001 settings."));

		AwtX.gridBagAdd(
			chobj,
			0, -1, 1, 1, GridBagConstraints.WEST, dox_rawdata,
			MuiStyle.getScaledVerticalInsets());

		//**********************************************
		// Panel superstructure.

		swingSetLayout(new BorderLayout());

		swingAdd("Center", chobj);

		swingAdd("West", picbigb);

		pack();

		setVisible(true);

		super.setHooks();

	}

	/**
	 * Destroy adjust panel, saving parameters.
	 */
	public void
	dispose(
		)
		{

		// Reads the static keeper at this moment, so a keeper replaced by setParmsSaveee still
		// receives the copy. A clone keeps it apart from captadjparms.
		PIXCIDXXChrontel5001Parms.keeper.adjstate[getUnitID()]=
			(PIXCIDXXChrontel5001State)adjstate.clone();

		super.dispose();

		return;
	}

	/**
	 * Query the adjust type.
	 *
	 * @return The adjust type.
	 */
	public static int
	getAdjustPanelType(
		)
		{

		return (8);
	}

	/**
	 * Get input from adjust panel and update camera state variables.
	 *
	 * @param o
	 *            passed on to the superclass.
	 */
	void
	getMuiInput(
		Object o
		) {

		// Widget values go into adjstate before the superclass reads its own controls.
		adjstate.videomode= dox_mode.getTheVar().get();
		adjstate.format= dox_format.getTheVar().get();
		adjstate.rawdata= dox_rawdata.getTheVar().get();

		super.getMuiInput(o);

		return;
	}

	/**
	 * Update widgets from camera state variables.
	 */
	void
	setMuiInput(
		) {

		dox_mode.updateVar(adjstate.videomode);
		dox_format.updateVar(adjstate.format);
		dox_rawdata.updateVar(adjstate.rawdata);

		super.setMuiInput();

		return;
	}

	/**
	 * Enable/disable widgets; delegates to the superclass.
	 */
	void
	setMuiDisable(
		CameraState camstate,
		Jxcformat jxcformat,
		Jpxcamcard jpxcamcard,
		Jpxvidmode jpxvidmode
		)
		{

		super.setMuiDisable(camstate, jxcformat, jpxcamcard, jpxvidmode);

		return;
	}

	/**
	 * Update widget constraints; does nothing for this panel.
	 */
	void
	setMuiConstraints(
		CameraState camstate,
		Jxcformat jxcformat,
		Jpxcamcard jpxcamcard,
		Jpxvidmode jpxvidmode
		)
		{

	}

	/**
	 * Set panel state values to correspond to Format values.
	 *
	 * @param jxcformat
	 *            the data format and <JCODE>rsvd1[1]</JCODE> select the video mode, data format and raw data display.
	 */
	void
	formatToCameraAndWidgets(
		CameraState camstate,
		Jxcformat jxcformat,
		Jpxcamcard jpxcamcard,
		Jpxvidmode jpxvidmode,
		Jpxvidparm jpxvidparm
		)
		{

		//**********************************************

		if (jxcformat.dataformat == 28962) {

			// Each of the six codes comes from one branch of widgetsToCameraAndFormat. Any other
			// code leaves mode unchanged.
			adjstate.videomode= IntX.CCCC(67, 73, 70, 0);
			adjstate.format= 8;
		}

		if (jxcformat.dataformat == 28978) {

			adjstate.videomode= IntX.CCCC(81, 67, 73, 70);
			adjstate.format= 8;
		}

		if (jxcformat.dataformat == 28994) {

			adjstate.videomode= IntX.CCCC(67, 54, 48, 49);
			adjstate.format= 8;
		}

		//**********************************************

		if (jxcformat.dataformat == 29010) {

			adjstate.videomode= IntX.CCCC(67, 73, 70, 0);
			adjstate.format= 16;
		}

		if (jxcformat.dataformat == 29026) {

			adjstate.videomode= IntX.CCCC(81, 67, 73, 70);
			adjstate.format= 16;
		}

		if (jxcformat.dataformat == 29042) {

			adjstate.videomode= IntX.CCCC(67, 54, 48, 49);
			adjstate.format= 16;
		}

		//**********************************************

		if (jxcformat.dataformat == 1) {

			// Dataformat 1 carries no mode, so mode keeps its prior value.
			adjstate.rawdata= 1;
		}
		else
			adjstate.rawdata= 0;

		// This runs after the dataformat checks, so rsvd1[1] wins. For example, dataformat 29042
		// with rsvd1[1] 0 gives the CCIR601 mode at 8 bit. Other values keep the format set above.
		if (jxcformat.rsvd1[1] == 0)
			adjstate.format= 8;

		if (jxcformat.rsvd1[1] == 2)
			adjstate.format= 16;

		return;
	}

	/**
	 * Update from camera; delegates to the superclass's update from the widgets.
	 *
	 * @param o
	 *            passed on to the superclass.
	 */
	protected
	void
	updateFromCamera(
		Object o
		) {

		super.updateFromMui(o);

		return;
	}

	/**
	 * Camera state to format; nothing to do for this panel.
	 */
	void
	cameraToFormatAndWidgets(
		CameraState camstate,
		Jxcformat jxcformat,
		Jpxcamcard jpxcamcard,
		Jpxvidmode jpxvidmode,
		Jpxvidparm jpxvidparm
		)
		{

	}

	/**
	 * Save panel state values to Format values.
	 *
	 * @param jxcformat
	 *            dimensions, offsets, data format, aspect and <JCODE>rsvd1[1]</JCODE> are set
	 *            per the video mode and data format.
	 * @param o
	 *            optional (ignored).
	 *
	 */
	void
	widgetsToCameraAndFormat(
		CameraState camstate,
		Jxcformat jxcformat,
		Jpxcamcard jpxcamcard,
		Jpxvidmode jpxvidmode,
		Jpxvidparm jpxvidparm,
		Object o
		)
		{

		//**********************************************
		// Size.

		if (adjstate.videomode == IntX.CCCC(67, 73, 70, 0)
			&& adjstate.format == 8) {

			// Only the six mode and format pairs write anything. Any other pair leaves jxcformat
			// as it was.
			jxcformat.pxform.xdim= 704;
			jxcformat.pxform.ydim= 288;

			jxcformat.hoffset= 87;
			jxcformat.voffset= 19;

			jxcformat.dataformat= 28962;

			jxcformat.pxform.xaspect= 30;
			jxcformat.pxform.yaspect= 30;

			// rsvd1[1] records 0 for 8 bit and 2 for 16 bit, and it outlasts the raw data override
			// below.
			jxcformat.rsvd1[1]= 0;
		}
		else if (adjstate.videomode == IntX.CCCC(81, 67, 73, 70)
			&& adjstate.format == 8) {

			jxcformat.pxform.xdim= 704;
			jxcformat.pxform.ydim= 288;

			jxcformat.hoffset= 87;
			jxcformat.voffset= 19;

			jxcformat.dataformat= 28978;

			jxcformat.pxform.xaspect= 30;
			jxcformat.pxform.yaspect= 30;

			jxcformat.rsvd1[1]= 0;
		}
		else if (adjstate.videomode == IntX.CCCC(67, 54, 48, 49)
			&& adjstate.format == 8) {

			// xdim 1408 is twice the CIF 704, and aspect 60:30 is likewise 2:1.
			jxcformat.pxform.xdim= 1408;
			jxcformat.pxform.ydim= 240;

			jxcformat.hoffset= 193;
			jxcformat.voffset= 19;

			jxcformat.dataformat= 28994;

			jxcformat.pxform.xaspect= 60;
			jxcformat.pxform.yaspect= 30;

			jxcformat.rsvd1[1]= 0;
		}

		else if (adjstate.videomode == IntX.CCCC(67, 73, 70, 0)
			&& adjstate.format == 16) {

			jxcformat.pxform.xdim= 704;
			jxcformat.pxform.ydim= 288;

			// The 16-bit branches use hoffset 44 and 96 in place of 87 and 193. voffset stays 19
			// throughout.
			jxcformat.hoffset= 44;
			jxcformat.voffset= 19;

			jxcformat.dataformat= 29010;

			jxcformat.pxform.xaspect= 30;
			jxcformat.pxform.yaspect= 30;

			jxcformat.rsvd1[1]= 2;
		}
		else if (adjstate.videomode == IntX.CCCC(81, 67, 73, 70)
			&& adjstate.format == 16) {

			jxcformat.pxform.xdim= 704;
			jxcformat.pxform.ydim= 288;

			jxcformat.hoffset= 44;
			jxcformat.voffset= 19;

			jxcformat.dataformat= 29026;

			jxcformat.pxform.xaspect= 30;
			jxcformat.pxform.yaspect= 30;

			jxcformat.rsvd1[1]= 2;
		}
		else if (adjstate.videomode == IntX.CCCC(67, 54, 48, 49)
			& adjstate.format == 16) {

			jxcformat.pxform.xdim= 1406;
			jxcformat.pxform.ydim= 240;

			jxcformat.hoffset= 96;
			jxcformat.voffset= 19;

			jxcformat.dataformat= 29042;

			jxcformat.pxform.xaspect= 60;
			jxcformat.pxform.yaspect= 30;

			jxcformat.rsvd1[1]= 2;
		}

		//**********************************************

		if (adjstate.rawdata != 0) {

			// Applied last, this replaces the mode code. For example, QCIF at 8 bit with raw data
			// writes dataformat 1 and rsvd1[1] 0. Reading that back gives format 8 and rawdata 1,
			// with mode unchanged.
			jxcformat.dataformat= 1;
		}

		return;
	}

	/**
	 * Mui interface callback invoked when input from user.
	 */
	public void
	muiAction(
		Object o,
		Object o1,
		Object extra
		) {

		// Only input widgets refresh adjstate before the superclass handles the action.
		if (o instanceof MuiInput) getMuiInput(o);

		super.muiAction1(o, o1);

		return;
	}

}
