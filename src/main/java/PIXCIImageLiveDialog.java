/*
 * Builds the live video options dialog as a set of cards. It adds a Live Mode card, extra status
 * bar items, two rate fields on the Stats card and, when allowed, an R&D card to the cards
 * inherited from ImageViewer1DisplayDialog. The inputs start from the values in iv.xcparms. On any
 * MuiInput action, getMuiInput copies every input back into xcparms, stores that object as the
 * PXLIBVideoControlParms keeper, and muiAction then notifies pxlib observers with "VideoControl".
 * The constructor registers the dialog with io and with XXAP property observers, and dispose
 * removes both. Callers report the modes actually in use through setLiveModeUsed and
 * setSyncModeUsed.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.util.Observable;
import java.util.Observer;

/**
 * PIXCIImageLiveDialog allows the user to configure the live video image
 * capturing process.
 */

class PIXCIImageLiveDialog extends ImageViewer1DisplayDialog
    implements MuiInputee, Observer {

    /**
     * Used only in muiAction, where it is marked changed and notified with "VideoControl" after
     * each input edit.
     */
    protected Kpxlib pxlib;

    /**
     * Its xcparms fields supply the initial input values and receive edits in getMuiInput; its
     * ni_videorate and ni_capturerate fields are placed on the Stats card.
     */
    protected PIXCIImageViewer iv;	// the image viewer

    /**
     * Registered with addVatcher at the end of the constructor; dispose checks it for null before
     * removing the registration.
     */
    protected ImageObj io;	/* ImageObj associate with image viewer;
				   we look for Viewee change events */
    
    protected MuiNumInput ni_livemonprio;
    protected MuiNumInput ni_liveacqprio;
    protected MuiDoxInput dox_liveupdatesync;
    protected MuiDoxInput dox_liveinterlace;
    protected MuiDoxInput dox_livecopybuf;
    protected MuiDoxInput dox_livecopybuf0;
    /**
     * Three ranked preferences, index 0 the most preferred, each bound to the matching entry of
     * iv.xcparms.liveModes; getMuiInput indexes this array by xcparms.liveModes.length, so that
     * array may hold at most three entries.
     */
    protected MuiDoxInput[] dox_livemodes = new MuiDoxInput[3];
    /**
     * Backed by its own RefIntVar(0) rather than by xcparms, so getMuiInput never reads it; only
     * setLiveModeUsed changes its selection.
     */
    protected MuiGOnInput gon_livemode;/* contains an item for each live capture
                                          option, with one item selected
                                          according to the live mode
                                          actually in use */

    /**
     * Creates the PIXCIImageLiveDialog.
     * <p>Adds the video and capture items to the status bar options and
     * creates the live mode, live update, live display and R&amp;D inputs,
     * initialized from iv.xcparms.
     */
    public PIXCIImageLiveDialog (MuiFrame frame, MuiInputee inputee,
				 Kpxlib pxlib,
				 PIXCIImageViewer iv, ImageObj io,
				 int startCode) {
	super (frame, inputee, iv, io, true);
	MoiFrases fr = new MoiFrases (getClass());

	setSubTitle (iv, fr, "Live & Display Options");

	this.iv = iv;
	this.io = io;
	this.pxlib = pxlib;

	// setup gon_statusbar2 items for display update & misc settings

	gon_statusbar2.addItem (fr, "Status Bar: Video Field/Frame Rate",
				"Video Field/Frame Rate",
				524288,
				524288, true);

	// Each item passes its value twice, and each value is distinct; the setTip calls below find
	// their item by the same value, so a changed value must be changed in both places.
	gon_statusbar2.addItem (fr, "Status Bar: Video Field/Frame Count",
				"Video Field/Frame Count",
				262144,
				262144, true);

	gon_statusbar2.addItem (fr, "Status Bar: Capture Field/Frame Rate",
				"Capture Field/Frame Rate",
				65536,
				65536, true);

	gon_statusbar2.addItem (fr, "Status Bar: Capture Field/Frame Count",
				"Capture Field/Frame Count",
				131072,
				131072, true);

	gon_statusbar2.addItem (fr, "Status Bar: Display Rate",
				"Display Rate",
				1048576,
				1048576, true);

	gon_statusbar2.addItem (fr, "Status Bar: Camera Settings",
				"Capture Camera Settings",
				2097152,
				2097152, true);
	gon_statusbar2.addItem (fr, "Status Bar: Camera Status",
				"Capture Camera Status",
				4194304,
				4194304, true);

	gon_statusbar2.addItem (fr, "Status Bar: Camera Info",
				"Capture Camera Info",
				8388608,
				8388608, true);

	gon_statusbar2.addItem (fr, "Status Bar: Post Capture Processing",
				"Post Capture Processing",
				134217728,
				134217728, true);

	gon_statusbar2.addItem (fr, "Status Bar: A-D Converter Settings",
				"Capture A-D Converter Settings",
				16777216,
				16777216, true);

	gon_statusbar2.addItem (fr,
  "Status Bar: Trig. & Timing Gen. Settings",
	        "Capture Trig. & Timing Gen. Settings",
	        33554432,
	        33554432, true);

	gon_statusbar2.addItem (fr, "Status Bar: All Capture & Adjust Settings",
				"Capture All Capture & Adjust Settings",
				67108864,
				67108864, true);

        // Tips are keyed by the value of the matching addItem above, not by position, so their
        // order does not have to follow the items.
        gon_statusbar2.setTip (fr, "Show current average display rate"
				   + " in the status bar.",
			       1048576,
			       1048576);

        gon_statusbar2.setTip (fr,
		   "Show current average rate of video frames"
		   + " output by the camera in the status bar.",
			       524288,
			       524288);

        gon_statusbar2.setTip (fr, "Show current count of video frames"
				   + " output by the camera in the status bar.",
			       262144,
			       262144);

        gon_statusbar2.setTip (fr,
		       "Show current average rate of video frames captured"
				   + " in the status bar.",
			   65536,
			   65536);

        gon_statusbar2.setTip (fr, "Show current count of video frames captured"
				   + " in the status bar.",
			   131072,
			   131072);

	gon_statusbar2.setTip (fr, "Show current capture camera settings"
			       + " in the status bar.",
			   2097152,
			   2097152);
	gon_statusbar2.setTip (fr, "Show current capture camera status"
			       + " in the status bar.",
			   4194304,
			   4194304);

	gon_statusbar2.setTip (fr, "Show current capture camera info"
			       + " in the status bar.",
			   8388608,
			   8388608);

	gon_statusbar2.setTip (fr, "Show current post capture video processing"
			       + " options in the status bar.",
			   134217728,
			   134217728);

	gon_statusbar2.setTip (fr, "Show current capture A-D settings"
	       	       + " in the status bar.",
	       	       16777216,
	       	       16777216);

	gon_statusbar2.setTip (fr, "Show current capture trigger & timing"
	 	       + " generator settings in the status bar.",
           		       33554432,
           		       33554432);

	gon_statusbar2.setTip (fr,
	     	"Show current Capture & Adjust dialog settings in the status bar.",
           		       67108864,
           		       67108864);

	// Items are stored as int codes: 0 for the default, and the characters 's' and 'a' for the two
	// Java modes.
	dox_liveupdatesync = new MuiDoxInput
	    (this, new RefIntVar (iv.xcparms.liveUpdateSyncMode),
	     -1, true, 0);

	dox_liveupdatesync.addItem
	    (fr, "Live Video Updates: Default",
	     0, true);

	dox_liveupdatesync.addItem
	    (fr, "Live Video Updates: Java Sync",
	     's', true);

	dox_liveupdatesync.addItem
	    (fr, "Live Video Updates: Java ASync",
	     'a', true);

	// liveModeText, liveModes and liveModeTips are parallel arrays indexed by j and must keep the
	// same length and order; entry 4 ('a') is the auto choice.
	final String[] liveModeText = new String[]
	    {
		"Live Video: Continuous Capture",
		"Live Video: Continuous Dual Buffer Capture",
		"Live Video: Continuous All Buffer Capture",
		"Live Video: Alternate Snap & Display",
		"Live Video: Auto Select"
	    };

	final int[] liveModes = new int[]
	    {
		'z',
		'd',
		'n',
		's',
		'a'
	    };

	final String[] liveModeTips = new String[]
	    {
		"In Live Video: Continuous Capture mode,"
		+ " images are continuously captured"
		+ " into the selected frame buffer;"
		+ " display is from the same frame buffer,"
		+ " at the same time as capture.",
		"In Live Video: Continuous Dual Buffer"
		+ " Capture mode,"
		+ " images are alternately captured into"
		+ " the selected frame buffer"
		+ " and the last frame buffer;"
		+ " display alternates from the buffer"
		+ " not being captured.",
		"In Live Video: Continuous All Buffer Capture mode,"
		+ " images are captured into the circular sequence"
		+ " of frame buffers,"
		+ " display is from the last frame buffer captured.",
		"In Live Video: Alternate Snap & Display mode,"
		+ " images capture into the selected frame buffer"
		+ " alternates with display of the frame buffer;"
		+ " the capture and display rate is slower,"
		+ " but less bus bandwidth is needed.",
		"Automatically selects one of the"
		+ " Continuous Capture,"
		+ " Continuous Dual Buffer Capture,"
		+ " or Alternate Snap & Display modes."
	    };

	// user must select among 3 live mode options, first most preferred

	for (int i = 0 ; i < dox_livemodes.length; i++) {
	    // The fourth argument is true for the first two preferences (i = 0, 1) and false for the
	    // third.
	    dox_livemodes[i] = new MuiDoxInput
		(this, new RefIntVar (iv.xcparms.liveModes[i]),
		 -1, i < 2,
		 131072);

	    for (int j = 0; j < liveModeText.length; j += 1) {
		// Only row 0 gets the visible short label, so the mode names appear once above the
		// columns; every row gets the ranked text, e.g. i = 1, j = 1 gives "Live Video: Continuous
		// Dual Buffer Capture? (2)".
		dox_livemodes[i].addItem
		    (fr, i == 0 ? liveModeText[j] + "?" : "",
		     liveModeText[j] + "?" + " (" + (i + 1) + ")",
		     liveModes[j], true);

		dox_livemodes[i].setTip
		    (fr, liveModeTips[j], liveModes[j]);
	    }
	}

	gon_livemode = new MuiGOnInput (this, new RefIntVar (0), false, 0);

	// add only actual live modes; the auto mode option gets a space

	for (int j = 0; j < liveModeText.length; j += 1) {
	    // Auto select is never a mode in use, so the In Use row gets a 100-unit space in its place
	    // and holds only four selectable items.
	    if (liveModes[j] != 'a') {
		gon_livemode.addItem
		    (fr, "", liveModeText[j], liveModes[j], -1, true);
	    } else {
		gon_livemode.addSpace (100);
	    }
	}

	// The 1 to 10 constraint matches the range from Thread.MIN_PRIORITY to Thread.MAX_PRIORITY.
	ni_livemonprio = new MuiNumInput
	    (this, fr, "Live Monitor Thread Priority", null,
	     new RefIntVar (iv.xcparms.liveMonitorPriority),
	     new MoiConstraintLong (1, 10),
	     new MoiStrLong (10), new MoiIncDecLong (1),
	     MuiStyle.intWidth, 4259872);

	ni_liveacqprio = new MuiNumInput
	    (this, fr, "Live Acquire Thread Priority", null,
	     new RefIntVar (iv.xcparms.liveAcquirePriority),
	     new MoiConstraintLong (1, 10),
	     new MoiStrLong (10), new MoiIncDecLong (1),
	     MuiStyle.intWidth, 4259872);

	dox_liveinterlace = new MuiDoxInput
	    (this, new RefIntVar (iv.xcparms.liveInterlace),
	     -1, true, 131072);

	// Field rate is stored as 1 and frame rate as 0; the two setTip calls below are keyed by these
	// same values.
	dox_liveinterlace.addItem
	    (fr, "Live Update: Field Rate",
	     1, true);

	dox_liveinterlace.addItem
	    (fr, "Live Update: Frame Rate",
	     0, true);

	dox_liveinterlace.setTip (fr,
		       "The image display is updated"
				  + " once per video frame.",
			   0);

	dox_liveinterlace.setTip (fr,
		    	"The image display is updated"
				  + " once per video field,"
				  + " reducing interlace jitter"
				  + " at the expense of additional"
				  + " display overhead.",
			   1);

	dox_livecopybuf = new MuiDoxInput
	    (this, new RefIntVar (iv.xcparms.liveCopyBuf),
	     -1, true, 0);

	dox_livecopybuf.addItem
	    (fr, "Live Display: From Frame Buffer",
	     0, true);

	dox_livecopybuf.addItem
	    (fr, "Live Display: From Buffer Copy",
	     1, true);

	// Starts at -1, which matches neither item (0 or 1), so nothing is selected until
	// setSyncModeUsed reports a value; getMuiInput never reads it back.
	dox_livecopybuf0 = new MuiDoxInput
	    (this, new RefIntVar (-1),
	     -1, true, 0);

	dox_livecopybuf0.addItem
	    (fr, "", 0, true);

	dox_livecopybuf0.addItem
	    (fr, "", 1, true);

        MuiCard card = new MuiCard();

        MuiBoxN box;

        card.addCard (fr, "Display", box_display);
        card.addCard (fr, "API", box_api);
        // The minimal viewer omits the Palette card; the other inherited boxes are always added.
        if (!XXAP.sourceryMinimalViewer()) {
          card.addCard (fr, "Palette", box_palette);
        }

	box = new MuiBoxN (fr, "Live Mode", new GridBagLayout());

	// Runs four times: rows 0 to 2 hold the ranked preference inputs, and row 3 holds gon_livemode
	// under the label "In Use"; only row 0 appends " Preference" to the ordinal.
	for (int i = 0; i < dox_livemodes.length + 1; i++) {

	    AwtX.gridBagAdd	// add label
		(box, i, -1, 1, 1, GridBagConstraints.WEST,
		 new MuiLabel
		 (fr, i < dox_livemodes.length
		      ? StringX.priorityOrdinal (i + 1)
		      + (i == 0 ? " Preference" : "")
		      : "In Use",
		  MuiStyle.largeLabelFont()));

	    if (i < dox_livemodes.length) {
		AwtX.gridBagAdd
		    (box, i, -1, 1, 1, GridBagConstraints.WEST,
		     dox_livemodes[i]);
	    } else {
		AwtX.gridBagAdd
		    (box, i, -1, 1, 1, GridBagConstraints.WEST,
		     gon_livemode);
	    }
	}

	AwtX.gridBagAdd (box, 0, -1, 8, 1, GridBagConstraints.WEST,
				 new Label ("  "));	// spacer

	AwtX.gridBagAdd (box, 0, -1, 1, 2, GridBagConstraints.WEST,
				 dox_liveinterlace);

	AwtX.gridBagAdd (box, 0, -1, 1, 2, GridBagConstraints.WEST,
				 new Label ("  "));	// spacer

	AwtX.gridBagAdd (box, 1, -1, 2, 2, GridBagConstraints.WEST,
				 dox_livecopybuf);

	// The copy-buffer state input is laid out only when okObscureRD allows it, but setSyncModeUsed
	// updates it either way.
	if (XXAP.okObscureRD()) {
	    AwtX.gridBagAdd (box, 3, -1, 1, 2, GridBagConstraints.WEST,
				     new Label ("  "));	// spacer
	    AwtX.gridBagAdd (box, 4, -1, 1, 2, GridBagConstraints.WEST,
				     dox_livecopybuf0);
	}

	new MuiBoxN (fr, "Live Mode", new GridBagLayout());

	card.addCard (fr, "Live Mode", box);

        // The viewer's rate fields go into the inherited Stats box; updateStatus refreshes their
        // values.
        AwtX.gridBagAdd (box_stats, 0, 0, 1, 1, GridBagConstraints.EAST,
     	             iv.ni_videorate);
        AwtX.gridBagAdd (box_stats, 0, 1, 1, 1, GridBagConstraints.EAST,
	             iv.ni_capturerate);
	AwtX.gridBagAdd (box_stats, 1, 1, 1, 1, GridBagConstraints.EAST,
     	             new Label ("   "));

	// A GridLayout with zero rows and one column stacks any number of status bar items in a single
	// column.
	gon_statusbar.setLayout (new GridLayout (0, 1));
	gon_statusbar2.setLayout (new GridLayout (0, 1));

        card.addCard (fr, "Window", box_window);
        card.addCard (fr, "Zoom", box_zoom);
        card.addCard (fr, "Flip", box_orient);

        card.addCard (fr, "Status Bar",
     	          new MuiBox1 (fr, "Status Bar",
     		       new MuiBorderPanel 
				     (null, null,
				  new MuiScrollPanel
				  (new MuiGridPanel (1, 2, gon_statusbar,
					             gon_statusbar2),
				   0,
				   3),
				     null,
				     pan_status)));

        card.addCard (fr, "Stats", box_stats);

	// The R&D card appears only when okObscureReps allows it; the inherited DirectDraw and device
	// name inputs inside it also need okObscureRD.
	if (XXAP.okObscureReps()) {
	    box = new MuiBoxN (fr, "R&D", new GridBagLayout());

	    if (XXAP.okObscureRD()) {
		AwtX.gridBagAdd (box, 0, -1, 1, 1, GridBagConstraints.WEST,
					  on_apiDDchromakey);
		AwtX.gridBagAdd (box, 0, -1, 1, 1, GridBagConstraints.WEST,
					  on_apiDDwaitVB);
	    }

	    if (XXAP.okObscureRD()) {
		AwtX.gridBagAdd (box, 1, -1, 1, 1, GridBagConstraints.EAST,
	     				  lst_apiDDdualbuf);
		AwtX.gridBagAdd (box, 1, -1, 1, 1, GridBagConstraints.EAST,
	     				  txt_devname);
	    }

	    AwtX.gridBagAdd (box, 0, -1, 1, 1, GridBagConstraints.WEST,
				      dox_liveupdatesync);

	    AwtX.gridBagAdd (box, 1, -1, 1, 1, GridBagConstraints.EAST,
				      ni_livemonprio);

	    AwtX.gridBagAdd (box, 1, -1, 1, 1, GridBagConstraints.EAST,
				      ni_liveacqprio);

	    card.addCard (fr, "R&D", box);
	}

	// activate card based on which input button is invoked the live dialog

	try {
	    // A start code of 'l' opens on the Live Mode card; any other code leaves the current card
	    // unchanged, and the catch covers a card set without that name.
	    if (startCode == 'l') {
		card.setCard ("Live Mode");
	    }
	} catch (IllegalArgumentException e) {
	    // no Live Mode card
	}

	// position the cards in the dialog

	swingSetLayout (new BorderLayout());
	swingAdd ("East", card);
	swingAdd ("South", new MuiFlowPanel (btn_std));

	// pack runs before setDefaultLocation, so the dialog's size is known when it is positioned.
	pack();
	setDefaultLocation();
	setVisible (true);

	// watch the ImageObj for events

	io.addVatcher (this);

	// update the image status bar

	XXAP.addPropObserver (this);
	// Fills the status bar and the rate fields once at open; later refreshes come through
	// updateStatus calls.
	updateStatus();
    }

    /**
     * Undoes both registrations made at the end of the constructor; without this call the dialog
     * stays reachable from io and XXAP.
     */
    public void dispose() {
	XXAP.removePropObserver (this);

	if (io != null) {
	    io.removeVatcher (this);
	}

	super.dispose();
    }

    /**
     * getMuiInput overrides getMuiInput and updates iv.xcparms 
     * fields which represent live display parameters
     * and saves them as the PXLIBVideoControlParms keeper object.
     */
    protected void getMuiInput() {
        // Without a viewer nothing is copied back, but the base class inputs are still read.
        if (iv != null) {
	    iv.xcparms.liveUpdateSyncMode =
	       	dox_liveupdatesync.getTheVar().get();
	    // Copies each preference back in rank order; dox_livemodes must have at least as many
	    // entries as xcparms.liveModes.
	    for (int i = 0; i < iv.xcparms.liveModes.length; i++) {
	        iv.xcparms.liveModes[i] =
		    dox_livemodes[i].getTheVar().get();
	    }
	    iv.xcparms.liveInterlace = 	
	        dox_liveinterlace.getTheVar().get();
	    iv.xcparms.liveCopyBuf = 	
	        dox_livecopybuf.getTheVar().get();
	    iv.xcparms.liveMonitorPriority =
                ((RefInt) ni_livemonprio.getTheVar()).get();
            iv.xcparms.liveAcquirePriority =
                ((RefInt) ni_liveacqprio.getTheVar()).get();
            // The keeper is set only after every field above has been copied, so it receives the
            // complete set of edited values.
            PXLIBVideoControlParms.setKeeper (iv.xcparms);
        }
	
	super.getMuiInput();
    }

    /**
     * Called for every input and button event; the two style inputs return early after their own
     * handling, and all other sources fall through to the base handler at the end.
     */
    public void muiAction (Object source, Object event, Object extra) {
	// After the base class applies the shortcuts style, the second menu check item is set to match
	// the first, and the style is written to properties, saved and announced.
	if (source.equals (dox_shortcuts)) {
	    super.muiAction (source, event, (Object) null);

	    iv.cmi_shortcuts2.setState (iv.cmi_shortcuts1.getState());
	    parmsToProperties (iv.parms);
	    XXAP.saveProps (false);
	    XXAP.notifyProps();
	    return;
	} else if (source.equals (dox_adjustments)) {
	    super.muiAction (source, event, (Object) null);

	    iv.cmi_adjustments2.setState (iv.cmi_adjustments1.getState());
	    parmsToProperties (iv.parms);
	    XXAP.saveProps (false);
	    XXAP.notifyProps();
            return;
        } else {
	    // Reads all inputs on every change, not only the source, so xcparms and the keeper always
	    // hold the full current set.
	    if (source instanceof MuiInput) {
                getMuiInput();

		for (int i = 0; i < dox_livemodes.length; i++) {
		    // A change to any preference input takes live capture down with goUnLive(false) before
		    // observers are notified.
		    if (source.equals (dox_livemodes[i])) {
			iv.getVideoControl().goUnLive (false);
			break;
		    }
		}

		// Observable.notifyObservers does nothing unless setChanged was called first, so this pair
		// must stay in this order.
		pxlib.setChanged();
		pxlib.notifyObservers ("VideoControl");
            }
	}

	super.muiAction (source, event, (Object) null);
    }

    /** Updates GUI display for new live mode setting, once it is known
	which live mode option is actually in use.
    */
    public void setLiveModeUsed (int liveModeUsed) {
	// Replaces the variable only when the value differs, e.g. reporting 'd' while 'z' is shown
	// selects the Dual Buffer item; a value matching no item ('a', for example) selects none.
	if (liveModeUsed != gon_livemode.getTheVar().get()) {
	    gon_livemode.setVar (new RefIntVar (liveModeUsed));
	}
    }

    /**
     * Satisfies Observer and does nothing.
     */
    public void update (Observable obs, Object arg) {
	// nothing yet
    }

    /** Saves shortcut and adjustment autoattach options to properties. */
    static void parmsToProperties (ImageViewer1Parms parms) {
	// Only style 'a' maps to "1"; every other style, including 'd', maps to "0".
	XXAP.putPropS ("videoviewer.shortcuts.autoattach",
		parms.shortcutsStyle == 'a' ? "1" : "0");

	XXAP.putPropS ("videoviewer.adjustments.autoattach",
		parms.adjustmentsStyle == 'a' ? "1" : "0");

	XXAP.saveProps (false);
	XXAP.notifyProps();
    }

    /** Retrieves shortcut and adjustment autoattach options from properties. */
    static void propertiesToParms (ImageViewer1Parms parms) {
	// A missing property defaults to "0", so only an exact "1" yields 'a' and everything else
	// yields 'd'; e.g. style 'x' saved as "0" is read back as 'd'.
	if (XXAP.getPropS ("videoviewer.shortcuts.autoattach", "0").equals
		("1")) {
	    parms.shortcutsStyle = 'a';
	} else {
	    parms.shortcutsStyle = 'd';
	}

	if (XXAP.getPropS ("videoviewer.adjustments.autoattach", "0").equals
		("1")) {
	    parms.adjustmentsStyle = 'a';
	} else {
	    parms.adjustmentsStyle = 'd';
	}
    }

    /** Updates GUI display of the live update synchronization mode in use.
    */
    public void setSyncModeUsed (int syncMode) {
	// Because the input starts at -1, the first report of 0 or 1 always replaces the variable;
	// later reports replace it only when the value changes.
	if (syncMode != dox_livecopybuf0.getTheVar().get()) {
	    dox_livecopybuf0.setVar (new RefIntVar (syncMode));
	}
    }

    /**
     * Receives ImageObjEvents from associated ImageObj iv.imageobj,
     * and takes appropriate action.
     * @param io ImageObj generating the event; not used here
     * @param ioe ImageObjEvent describing event
     * @param tag int supplied by client; not used here
     */
    public void eventFromImageObj (ImageObj io, ImageObjEvent ioe, int tag) {
	if ((ioe.flags & 0x40) != 0) {
            // nothing to do here yet
	}
	
	// Every event, flagged or not, reaches the base handler.
	super.eventFromImageObj (io, ioe, tag);
    }
    
    /**
     * updateStatus is overridden here to update the video & capture rate
     * fields when the event rate update timer is invoked.
     */
    public void updateStatus() {
        // The base status update runs first, then the two rates are pushed as new RefDblVar
        // values.
        super.updateStatus();
        
        // iv stays null until the constructor assigns it after super(...) returns, so any earlier
        // call skips the rate fields.
        if (iv != null) {
            iv.ni_videorate.setVar
                (new RefDblVar (iv.currentVideoFieldRate));
            iv.ni_capturerate.setVar
                (new RefDblVar (iv.currentCaptureFieldRate));
        }
    }
}
