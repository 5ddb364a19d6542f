import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;

/**
 * PIXCIDXXChrontel5001Adjust is the adjust panel for a PIXCI D frame grabber operating with a
 * Chrontel CH5001 video chip.
 *
 * <p>
 * The adjust panel uses common controls, with the Chrontel dependent portion
 * handled with drop-down menus to select the video mode and data format.
 */
class PIXCIDXXChrontel5001Adjust extends XCAPCaptureAdjust2
		implements
		MuiInputee
	{

	/**
	 * Parameters keeper object for this class. Holds the saved state of the panel for each capture unit.
	 */
	final PIXCIDXXChrontel5001Parms	keeper	= PIXCIDXXChrontel5001Parms.keeper;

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
	 * PIXCIDXXChrontel5001Adjust initializes the adjust panel.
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
	PIXCIDXXChrontel5001Adjust(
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
			|| keeper.adjstate[getUnitID()] == null) {

			// Bit 0 of capture_unit_n, or no saved state for this unit, gives the defaults. After
			// this, captadjparms and adjstate name the same object.
			captadjparms= adjstate= new PIXCIDXXChrontel5001State();
		}
		else {

			// The saved state is cloned, so panel edits reach the keeper only through dispose.
			// getUnitID() must stay below the keeper array length, which is 16 or more.
			captadjparms= adjstate=
				(PIXCIDXXChrontel5001State)keeper.adjstate[getUnitID()].clone();
		}

		MoiFrases frases= new MoiFrases(getClass());

		//**********************************************
		// Sub-adjust panel widgets.

		dox_mode=
			new MuiDoxInput(this, new RefIntVar(adjstate.videomode), -1, true, 0);

		// These item values must equal the videomode values tested in widgetsToCameraAndFormat, or
		// that method writes nothing.
		dox_mode.addItem(
			frases,
			"CIF", IntX.CCCC(67, 73, 70, 0), true);
		dox_mode.addItem(
			frases,
			"QCIF", IntX.CCCC(81, 67, 73, 70), true);
		dox_mode.addItem(
			frases,
			"CCIR601", IntX.CCCC(67, 54, 48, 49), true);

		dox_mode.fixVar();

		dox_format=
			new MuiDoxInput(this, new RefIntVar(adjstate.format), -1, true, 0);

		dox_format.addItem(frases, "8 bit format", 8, true);
		dox_format.addItem(frases, "16 bit format", 16, true);

		dox_format.fixVar();

		dox_rawdata=
			new MuiDoxInput(this, new RefIntVar(adjstate.rawdata), -1, true, 0);

		// Any nonzero rawdata makes widgetsToCameraAndFormat write dataformat 1.
		dox_rawdata.addItem(frases, "Show Color Image", 0, true);
		dox_rawdata.addItem(
			frases,
			"Show Data Image", 1, true);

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

		setDefaultLocation();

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

		// A clone is stored, so the keeper's copy stays apart from captadjparms. This keeper is
		// the one captured when the panel was built.
		keeper.adjstate[getUnitID()]=
			(PIXCIDXXChrontel5001State)adjstate.clone();

		super.dispose();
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
		)
		{

		// Widget values go into adjstate first, then the superclass reads its own controls.
		adjstate.videomode= dox_mode.getTheVar().get();
		adjstate.format= dox_format.getTheVar().get();
		adjstate.rawdata= dox_rawdata.getTheVar().get();

		super.getMuiInput(o);
	}

	/**
	 * Update widgets from camera state variables.
	 */
	void
	setMuiInput(
		)
		{

		dox_mode.updateVar(adjstate.videomode);
		dox_format.updateVar(adjstate.format);
		dox_rawdata.updateVar(adjstate.rawdata);

		super.setMuiInput();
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
	}

	/**
	 * Update widget constraints; delegates to the superclass.
	 */
	void
	setMuiConstraints(
		CameraState camstate,
		Jxcformat jxcformat,
		Jpxcamcard jpxcamcard,
		Jpxvidmode jpxvidmode
		)
		{

		super.setMuiConstraints(camstate, jxcformat, jpxcamcard, jpxvidmode);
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

			// Each of the six codes is written by one branch of widgetsToCameraAndFormat. Any
			// other code leaves videomode unchanged.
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

			// Dataformat 1 carries no mode, so videomode keeps its prior value.
			adjstate.rawdata= 1;
		}
		else
			adjstate.rawdata= 0;

		// This is checked last, so rsvd1[1] decides the format. For example, dataformat 29010 with
		// rsvd1[1] 0 gives CIF at 8 bit. Other values keep the format set above.
		if (jxcformat.rsvd1[1] == 0)
			adjstate.format= 8;

		if (jxcformat.rsvd1[1] == 2)
			adjstate.format= 16;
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
			// unchanged.
			jxcformat.pxform.xdim= 704;
			jxcformat.pxform.ydim= 288;

			jxcformat.hoffset= 87;
			jxcformat.voffset= 19;

			jxcformat.dataformat= 28962;

			jxcformat.pxform.xaspect= 30;
			jxcformat.pxform.yaspect= 30;

			// rsvd1[1] holds the format, 0 for 8 bit and 2 for 16 bit, and it survives the raw
			// data override below.
			jxcformat.rsvd1[1]= 0;
		}
		else if (adjstate.videomode == IntX.CCCC(81, 67, 73, 70)
			&& adjstate
				.format == 8) {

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
			&& adjstate
				.format == 16) {

			jxcformat.pxform.xdim= 704;
			jxcformat.pxform.ydim= 288;

			// The 16-bit branches use hoffset 44 and 96 where the 8-bit ones use 87 and 193.
			// voffset is 19 in all six.
			jxcformat.hoffset= 44;
			jxcformat.voffset= 19;

			jxcformat.dataformat= 29010;

			jxcformat.pxform.xaspect= 30;
			jxcformat.pxform.yaspect= 30;

			jxcformat.rsvd1[1]= 2;
		}
		else if (adjstate.videomode == IntX.CCCC(81, 67, 73, 70)
			&& adjstate
				.format == 16) {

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
			& adjstate
				.format == 16) {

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

			// This overrides the code set above. For example, CIF at 16 bit with raw data writes
			// dataformat 1 and rsvd1[1] 2. Reading that back restores format 16 and rawdata 1, but
			// not the mode.
			jxcformat.dataformat= 1;
		}

	}

	/**
	 * Mui interface callback invoked when input from user.
	 */
	public void
	muiAction(
		Object o,
		Object o1,
		Object o2
		) {

		// Only input widgets refresh adjstate before the superclass acts, and o2 is not passed on.
		if (o instanceof MuiInput) getMuiInput(o);

		super.muiAction1(o, o1);
	}

}
