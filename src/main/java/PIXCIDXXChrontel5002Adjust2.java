/*
 * Builds a capture adjust window for a Chrontel 5002 source on a PIXCI D board, offering video
 * mode, data width and color or raw display choices. The constructor seeds adjstate from the
 * shared keeper slot for this unit, or from defaults, lays out the inputs, and dispose() saves a
 * clone back. getMuiInput and setMuiInput copy between the inputs and adjstate.
 * widgetsToCameraAndFormat writes the chosen mode into capture format fields, and
 * formatToCameraAndWidgets recovers width and raw flag from a format.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;

/**
 * Chrontel 5002-specific Capture Adjust panel for PIXCI D boards.
 */
class PIXCIDXXChrontel5002Adjust2 extends XCAPCaptureAdjust2 implements
		MuiInputee {
	/**
	 * Video mode selector.
	 */
	MuiDoxInput dox_mode;

	MuiDoxInput dox_format;
	
	MuiDoxInput dox_rawdata;

	/**
	 * Working state, shared with the inherited captadjparms after construction and saved to the
	 * keeper slot in dispose().
	 */
	PIXCIDXXChrontel5002State adjstate = null;

	/**
	 * Constructor.
	 */
    public PIXCIDXXChrontel5002Adjust2
		( MuiFrame muiframe
		, Kpxlib thekpxlib
		, VideoImageObj theknobs
		, ImageVorkerVideo theimageside
		, int unitnum
		, int unitfrom
		, String title
		)
	{
        super
        ( muiframe
        , thekpxlib
        , theknobs
        , theimageside
        , true
        , unitnum
        );
		
		// An odd unitnum or an empty slot starts from defaults: mode code from 'C','N','T','1',
		// format 8 and rawdata 0. Otherwise the panel uses a clone of the saved state, so the
		// keeper changes only in dispose().
		if ( (unitnum & 1) != 0 || PIXCIDXXChrontel5002Parms.keeper.adjstate[getUnitID()] == null )
			captadjparms = adjstate = new PIXCIDXXChrontel5002State();
		else
			captadjparms
		 	= 
		 	adjstate
		 	= 
		 	(PIXCIDXXChrontel5002State) PIXCIDXXChrontel5002Parms.keeper.adjstate[getUnitID()].clone();
		
		// Allocate constraint-wrapped input controls.
		{
			MoiFrases frases = new MoiFrases(this.getClass());
			// Each RefIntVar starts from the adjstate value. The item values are the mode codes,
			// the widths 8 and 16 and the display values 0 and 1 that the format methods compare
			// and write.
			dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.videomode), -1,
					true, 0);
			dox_mode.addItem(frases, "CIF30", IntX.CCCC('C', '3', '0', 0), true);
			dox_mode.addItem(frases, "CIF25", IntX.CCCC('C', '2', '5', 0), true);
			dox_mode.addItem(frases, "CCIR-NTSC",
					IntX.CCCC('C', 'N', 'T', '1'), true);
			dox_mode.addItem(frases, "CCIR-PAL", IntX.CCCC('C', 'P', 'A', '1'), true);
			dox_mode.fixVar();

			dox_format = new MuiDoxInput(this, new RefIntVar(
					adjstate.format), -1,
					true, 0);
			dox_format.addItem(frases, "8 bit format", 8, true);
			dox_format.addItem(frases, "16 bit format", 16, true);
			dox_format.fixVar();

			dox_rawdata = new MuiDoxInput(this, new RefIntVar(
					adjstate.rawdata), -1,
					true, 0);
			dox_rawdata.addItem(frases, "Show Color Image", 0, true);
			dox_rawdata.addItem(frases, "Show Data Image", 1, true);
			dox_rawdata.fixVar();
		}

		// Sync local state from all widgets.
		getMuiInput(null); // Not via widget.

		// The one-argument setMuiDisable is inherited; this class overrides only the four-argument
		// form.
		setMuiDisable(camstate); // per camera limitations.

		// Primary pane layout.

		MuiBoxN pxd_panel = new MuiBoxN("PIXCI\u00AE D", new GridBagLayout());
		AwtX.gridBagAdd(pxd_panel, 0,
				GridBagConstraints.RELATIVE,
				1,
				5,
				GridBagConstraints.EAST, pan_ctrl);

		// Items stack in column 0 with RELATIVE placement: mode, width, a four-line note saying
		// these choices must match the CH5002's own settings, then display choice.
		MuiBoxN wingding_panel = new MuiBoxN("Chrontel 5002",
				new GridBagLayout());
		AwtX.gridBagAdd(wingding_panel, 0,
				GridBagConstraints.RELATIVE,
				1,
				1,
				GridBagConstraints.WEST, dox_mode);

		AwtX.gridBagAdd(wingding_panel, 0,
				GridBagConstraints.RELATIVE,
				1,
				1,
				GridBagConstraints.WEST, dox_format, MuiStyle.getScaledVerticalInsets()); // ins

		AwtX.gridBagAdd(wingding_panel, 0,
				GridBagConstraints.RELATIVE,
				1,
				1,
				GridBagConstraints.WEST, new Label("The above controls don't"),
				MuiStyle.getScaledVerticalInsets()); // ins

		AwtX.gridBagAdd(wingding_panel, 0,
				GridBagConstraints.RELATIVE,
				1,
				1,
				GridBagConstraints.WEST, new Label("adjust the CH5002, but"));

		AwtX.gridBagAdd(wingding_panel, 0,
				GridBagConstraints.RELATIVE,
				1,
				1,
				GridBagConstraints.WEST, new Label(
						"must be set to correspond"));

		AwtX.gridBagAdd(wingding_panel, 0,
				GridBagConstraints.RELATIVE,
				1,
				1,
				GridBagConstraints.WEST, new Label("to CH5002 settings."));
		
		AwtX.gridBagAdd(wingding_panel, 0,
				GridBagConstraints.RELATIVE,
				1,
				1,
				GridBagConstraints.WEST, dox_rawdata, MuiStyle.getScaledVerticalInsets()); // ins

		// Add subitems to window.

		swingSetLayout(new BorderLayout());
		swingAdd("Center", wingding_panel);
		swingAdd("West", pxd_panel);
		// The window is sized by pack() and shown; hooks are set only after that.
		pack();
		setVisible(true);

		super.setHooks();
	}

	/**
	 * Saves the local state for this unit, then disposes.
	 */
	public void dispose() {
		// Saves a clone before super.dispose(), keeping the slot independent of this panel's
		// object. The next panel for the same unit id with an even unitnum starts from it.
		PIXCIDXXChrontel5002Parms.keeper.adjstate[getUnitID()]
				= (PIXCIDXXChrontel5002State) adjstate.clone();
		super.dispose();
	}

	/**
	 * 
	 * Gets type of adjust panel for application code that wants to ensure it
	 * is a capture specific adjust.
	 * 
	 * @return Adjust panel type.
	 */
	public static int getAdjustPanelType() {
		// Returns the inherited TYPECAMERACUSTOM constant.
		return TYPECAMERACUSTOM;
	}

	/**
	 * Gets widgetry to local sync. This copies from widgetry to internal data
	 * fields.
	 * 
	 * @param input
	 *            Widget that changed, else null.
	 */
	void getMuiInput(Object input) {
		{
			// All three inputs are read, whichever one changed; the argument is used only by the
			// superclass.
			adjstate.videomode = dox_mode.getTheVar().get();
			adjstate.format = dox_format.getTheVar().get();
			adjstate.rawdata = dox_rawdata.getTheVar().get();
		}
		super.getMuiInput(input);
	}

	/**
	 * Sets widgetry from local sync. This copies internal data fields to
	 * widgetry.
	 */
	void setMuiInput() {
		{
			// Pushes adjstate into the inputs, the reverse of getMuiInput; the superclass then
			// updates its own inputs.
			dox_mode.updateVar(adjstate.videomode);
			dox_format.updateVar(adjstate.format);
			dox_rawdata.updateVar(adjstate.rawdata);
		}

		super.setMuiInput();

		return;
	}
	
    /**
     * Sets widget enablement; defers to the superclass.
     *
     * @param camstate   result of XCAP_GETCAMERASTATE.
     */
	void setMuiDisable
		( CameraState camstate
		, Jxcformat format
		, Jpxcamcard camcard
		, Jpxvidmode vidmode
		)
	{
		super.setMuiDisable
		(	camstate
		, 	format
		, 	camcard
		, 	vidmode
		);
	}

    /**
     * Sets widget constraints; none for this panel.
     */
	void setConstraints
		( CameraState camstate
		, Jxcformat format
		, Jpxcamcard camcard
		, Jpxvidmode vidmode
		)
	{
	}
	
	/**
	 * Later checks win: the rsvd1[1] tests override the width taken from dataformat. Unlisted
	 * values leave the width unchanged, and rawdata is 1 exactly when dataformat is 1.
	 */
	void formatToCameraAndWidgets
		( CameraState camstate
		, Jxcformat format
		, Jpxcamcard camcard
		, Jpxvidmode vidmode
		, Jpxvidparm vidparm
		)
	{
		// Round trip example: CIF30 at 16 bits with raw display writes dataformat 1 and rsvd1[1]
		// 2. Here no width code matches 1, rawdata becomes 1, and rsvd1[1] 2 sets format 16, so
		// the inputs get back their earlier values.
		if ( format.dataformat == 28962 )
			adjstate.format = 8;
		if ( format.dataformat == 28994 )
			adjstate.format = 8;
		if ( format.dataformat == 29010 )
			adjstate.format = 16;
		if ( format.dataformat == 29042 )
			adjstate.format = 16;
		if ( format.dataformat == 1 )
			adjstate.rawdata = 1;
		else
			adjstate.rawdata = 0;
		if ( format.rsvd1[1] == 0 )
			adjstate.format = 8;
		if ( format.rsvd1[1] == 2 )
			adjstate.format = 16;
	}

	void cameraToFormatAndWidgets
		( CameraState camstate
		, Jxcformat format
		, Jpxcamcard camcard
		, Jpxvidmode vidmode
		, Jpxvidparm vidparm
		)
	{
	}

	/**
	 * Forwards the same source to the superclass's updateFromMui.
	 */
	protected void updateFromCamera
	( Object sourse
	)
	{
	    super.updateFromMui
	    ( sourse
	    );
	         
	        return;
	 }

	/**
	 * Sets camera format and camera state from widgetry.
	 * 
	 * @param camstate
	 *            subclass state by presently not used.
	 * @param input
	 *            Widget whose ->get() was action, else null.
	 */
	void widgetsToCameraAndFormat
		( CameraState camstate
		, Jxcformat format
		, Jpxcamcard camcard
		, Jpxvidmode vidmode
		, Jpxvidparm vidparm
		, Object input
		)
	{
		// The first matching mode and width pair fills geometry, offsets, dataformat, aspect, the
		// rsvd1[1] width marker, vbfields, vbsecs and hclkfreq. A pair with no match leaves all of
		// these untouched.
		if (adjstate.videomode == IntX.CCCC('C', '3', '0', 0)
				&& adjstate.format == 8) {
			format.pxform.xdim = 704;
			format.pxform.ydim = 288;
			format.hoffset = 1;
			format.voffset = 0;
			format.dataformat = 28962;
			format.pxform.xaspect = 30;
			format.pxform.yaspect = 30;
			format.rsvd1[1] = 0;
			format.pxform.vbfields = 338;
			format.pxform.vbsecs = 10;
			// In integer arithmetic, 134*1000/10 is 13400 and 266*1000/10 is 26600.
			format.hclkfreq = 134*1000/10;
		}
		else if (adjstate.videomode == IntX.CCCC('C', '2', '5', 0)
				&& adjstate.format == 8) {
			format.pxform.xdim = 704;
			format.pxform.ydim = 288;
			format.hoffset = 1;
			format.voffset = 0;
			format.dataformat = 28962;
			format.pxform.xaspect = 30;
			format.pxform.yaspect = 30;
			format.rsvd1[1] = 0;
			format.pxform.vbfields = 282;
			format.pxform.vbsecs = 10;
			format.hclkfreq = 134*1000/10;
		}
		else if (adjstate.videomode == IntX.CCCC('C', 'N', 'T', '1')
				&& adjstate.format == 8) {
			format.pxform.xdim = 1392;
			format.pxform.ydim = 257;
			format.hoffset = 1;
			format.voffset = 15;
			format.dataformat = 28994;
			format.pxform.xaspect = 60;
			format.pxform.yaspect = 30;
			format.rsvd1[1] = 0;
			format.pxform.vbfields = 300;
			format.pxform.vbsecs = 10;
			format.hclkfreq = 266*1000/10;
		}
		else if (adjstate.videomode == IntX.CCCC('C', 'P', 'A', '1')
				&& adjstate.format == 8) {
			format.pxform.xdim = 1408;
			format.pxform.ydim = 288;
			format.hoffset = 21;
			format.voffset = 15;
			format.dataformat = 28994;
			format.pxform.xaspect = 60;
			format.pxform.yaspect = 30;
			format.rsvd1[1] = 0;
			format.pxform.vbfields = 250;
			format.pxform.vbsecs = 10;
			format.hclkfreq = 266*1000/10;
		}
		else if (adjstate.videomode == IntX.CCCC('C', '3', '0', 0)
				&& adjstate.format == 16) {
			format.pxform.xdim = 704;
			format.pxform.ydim = 288;
			format.hoffset = 1;
			format.voffset = 0;
			format.dataformat = 29010;
			format.pxform.xaspect = 30;
			format.pxform.yaspect = 30;
			format.rsvd1[1] = 2;
			format.pxform.vbfields = 338;
			format.pxform.vbsecs = 10;
			// 16-bit CIF uses 6800 and 16-bit CCIR uses 13400. 8-bit CIF uses 13400 and 8-bit CCIR
			// uses 26600.
			format.hclkfreq = 6800;
		}
		else if (adjstate.videomode == IntX.CCCC('C', '2', '5', 0)
				&& adjstate.format == 16) {
			format.pxform.xdim = 704;
			format.pxform.ydim = 288;
			format.hoffset = 1;
			format.voffset = 0;
			format.dataformat = 29010;
			format.pxform.xaspect = 30;
			format.pxform.yaspect = 30;
			format.rsvd1[1] = 2;
			format.pxform.vbfields = 282;
			format.pxform.vbsecs = 10;
			format.hclkfreq = 6800;
		}
		else if (adjstate.videomode == IntX.CCCC('C', 'N', 'T', '1')
				&& adjstate.format == 16) {
			format.pxform.xdim = 1392;
			format.pxform.ydim = 257;
			format.hoffset = 1;
			format.voffset = 15;
			format.dataformat = 29042;
			format.pxform.xaspect = 60;
			format.pxform.yaspect = 30;
			format.rsvd1[1] = 2;
			format.pxform.vbfields = 300;
			format.pxform.vbsecs = 10;
			format.hclkfreq = 134*1000/10;
		}
		else if (adjstate.videomode == IntX.CCCC('C', 'P', 'A', '1')
				&& adjstate.format == 16) {
			format.pxform.xdim = 1408;
			format.pxform.ydim = 288;
			// hoffset is 9 here but 21 in the 8-bit CCIR-PAL branch; every other branch uses 1.
			format.hoffset = 9;
			format.voffset = 15;
			format.dataformat = 29042;
			format.pxform.xaspect = 60;
			format.pxform.yaspect = 30;
			format.rsvd1[1] = 2;
			format.pxform.vbfields = 250;
			format.pxform.vbsecs = 10;
			format.hclkfreq = 134*1000/10;
		}
		// Raw data display overrides the chosen data format.
		if (adjstate.rawdata != 0)
		format.dataformat = 1;
	}

	public void muiAction
	    ( Object source
	    , Object target
	    , Object extra
	    )
	{
	 // This method isn't dox-specific -- it gets all other kind of
	 // *Input's as well.

	 if ( source instanceof MuiInput )
	 getMuiInput
	 ( source
	 );
	    // adjstate is refreshed before muiAction1 sees the event; extra is not passed on.
	    super.muiAction1
	    ( source
	    , target
	    );
	}

}
