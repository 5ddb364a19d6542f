/*
 * Builds a tabbed control panel for a camera on a serial link and keeps it in step with a state
 * object. The constructor adds inputs for the Vref switch, the Vref value, speed and output bit
 * depth, places them with inherited controls on Port, Gain, Mode, EEPROM and Misc cards, and then
 * runs showAndTell unless a flag suppresses it. getMuiInput copies widget values into the state
 * and setMuiInput pushes them back, while setMuiDisable enables widgets according to channel
 * status and the Vref switch. camUploadState sends commands only for fields that changed, and
 * parseRP reads a camera reply back into the state. xmt1 and query pause after every exchange.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.OutputStream;
import java.util.StringTokenizer;

class UniqAS620Control extends UniqClass0Control {
    /**
     * The bits in d are flags; when NOSHOWANDTELL is among them, the constructor ends without
     * calling showAndTell.
     */
    public UniqAS620Control (MuiInputee aparent, UniqAS620State a, SerialControlParms parms, String a2, String a3, SerialControl camctrl, int d) {
	super (aparent, a, parms, a2, a3, camctrl, d);

	MoiFrases mf = new MoiFrases (getClass ());
	String tipID = "Identification, as reported by the camera.";
	String tipSTATUS = "Status, as reported by the camera.";
	String tipFIRMWARE = "See the Uniq camera's manual for more information.";
	String tipMODE = "Adjustment of the camera's operating mode.";

	on_vset = new MuiOnInput (this, new RefIntVar (a.vset), -1, 1, mf,
				  "Set Vref", true, true, 48);
	// Vref accepts 0 to 4095, steps by 1 and is shown in base 10.
	ni_vref = new MuiNumInput (this, mf, "Vref", null, new RefIntVar (a.vref),
				   new MoiConstraintLong (0L, 4095L), new MoiStrLong (10), new MoiIncDecLong (1L),
				   MuiStyle.intWidth, -1069481984);
	ni_vref.setTip (mf, tipMODE + "  " + tipFIRMWARE);

	// Speed item values run from 1 to 4. camUploadState sends speed-1 and parseRP adds 1 back, so
	// item 1 is camera code 0.
	lst_speed = new MuiListInput (this, new RefIntVar (a.speed),
				      mf, "Speed", MuiStyle.intWidth, true, 0);
	lst_speed.addItem (mf, "658\u00d7490 120 Hz",  1);// \u00d7 is the multiplication sign
	lst_speed.addItem (mf, "640\u00d7200 260 Hz",  2);
	lst_speed.addItem (mf, "320\u00d7246 400 Hz",  3);
	lst_speed.addItem (mf, "320\u00d780  1000 Hz", 4);
	lst_speed.setTip (mf, tipMODE + "  " + tipFIRMWARE);
	lst_speed.fixVar ();

	// The item values 8, 10 and 12 are sent unchanged, so choosing 10 sends "b10".
	lst_bitdepth = new MuiListInput (this, new RefIntVar (a.bitdepth),
					 mf, "Output", MuiStyle.intWidth, true, 0);
	lst_bitdepth.addItem (mf, "8 Bit",  8);
	lst_bitdepth.addItem (mf, "10 Bit", 10);
	lst_bitdepth.addItem (mf, "12 Bit", 12);
	lst_bitdepth.fixVar ();
	lst_bitdepth.setTip (mf, tipMODE + "  " + tipFIRMWARE);

	// Both calls must come after the widgets above are created, because both skip any widget that
	// is still null.
	getMuiInput (a, null);
	setMuiDisable (a);

	MuiPanel pan_port = new MuiPanel (new GridBagLayout ());
	AwtX.gridBagAdd (pan_port, 0,-1,1,1, GridBagConstraints.EAST, pck_rs232parm);
	AwtX.gridBagAdd (pan_port, 0,-1,1,1, GridBagConstraints.EAST, lst_ctrlmode);
	AwtX.gridBagAdd (pan_port, 0,-1,1,1, GridBagConstraints.EAST, ni_timeout);
	AwtX.gridBagAdd (pan_port, 0,-1,1,1, GridBagConstraints.EAST, ni_retries);
	AwtX.gridBagAdd (pan_port, 0,-1,1,1, GridBagConstraints.EAST, lst_logging,
			 MuiStyle.getScaledVerticalInsets (50));
	AwtX.gridBagAdd (pan_port, 0,-1,1,1, GridBagConstraints.EAST, btn_exportCommands,
			 MuiStyle.getScaledVerticalInsets (25));


	MuiPanel pan_mode = new MuiPanel (new GridBagLayout ());
	AwtX.gridBagAdd (pan_mode, 0,-1,1,1, GridBagConstraints.EAST, lst_cammode);
	AwtX.gridBagAdd (pan_mode, 0,-1,1,1, GridBagConstraints.EAST, lst_speed);
	AwtX.gridBagAdd (pan_mode, 0,-1,1,1, GridBagConstraints.EAST, lst_bitdepth);


	MuiPanel pan_gain_1x = new MuiPanel (new GridBagLayout ());
	AwtX.gridBagAdd (pan_gain_1x, 0,-1,1,1,1.0,0.0, GridBagConstraints.EAST, ni_gain);
	AwtX.gridBagAdd (pan_gain_1x, 0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			 ni_gain.getScrollPot (), new Insets (0,0,0,0));
	MuiPanel pan_gain_2x = new MuiPanel (new GridBagLayout ());
	AwtX.gridBagAdd (pan_gain_2x, 0,-1,1,1,1.0,0.0, GridBagConstraints.EAST, ni_rawgain);
	AwtX.gridBagAdd (pan_gain_2x, 0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			 ni_rawgain.getScrollPot (), new Insets (0,0,0,0));
	// The two gain panels are keyed by the characters 'c' and 'r'.
	flp_gain = new MuiFlip ();
	flp_gain.addFlip ('c', pan_gain_1x);
	flp_gain.addFlip ('r', pan_gain_2x);
	dox_gainmode.setLayout (new GridLayout (1,0));
	MuiPanel pan_gain = new MuiPanel (new GridBagLayout ());
	AwtX.gridBagAdd (pan_gain, 0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, flp_gain);
	AwtX.gridBagAdd (pan_gain, 0,-1,1,1, GridBagConstraints.EAST, dox_gainmode);


	MuiPanel pan_misc = new MuiPanel (new GridBagLayout ());
	AwtX.gridBagAdd (pan_misc, 0,-1,2,1, GridBagConstraints.EAST, on_vset);
	AwtX.gridBagAdd (pan_misc, 0,-1,2,1, GridBagConstraints.EAST, ni_vref);
	AwtX.gridBagAdd (pan_misc, 0,-1,2,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			 btn_camPresets[0], MuiStyle.getScaledVerticalInsets (50));
	if (btn_save != null)
	    AwtX.gridBagAdd (pan_misc, 0,-1,2,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
	if (btn_load != null)
	    AwtX.gridBagAdd (pan_misc, 0,-1,2,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);


	MuiPanel pan_eeprom = new MuiPanel (new GridBagLayout ());
	AwtX.gridBagAdd (pan_eeprom, 2,-1,2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[0]);
	AwtX.gridBagAdd (pan_eeprom, 2,-1,2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[1]);
	AwtX.gridBagAdd (pan_eeprom, 2,-1,2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[2]);
	AwtX.gridBagAdd (pan_eeprom, 2,-1,2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_loadEeprom[3]);
	AwtX.gridBagAdd (pan_eeprom, 0,-1,2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[0]);
	AwtX.gridBagAdd (pan_eeprom, 0,-1,2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[1]);
	AwtX.gridBagAdd (pan_eeprom, 0,-1,2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[2]);
	AwtX.gridBagAdd (pan_eeprom, 0,-1,2,1, GridBagConstraints.EAST, GridBagConstraints.NONE, btn_saveEeprom[3]);
	AwtX.gridBagAdd (pan_eeprom, 0,-1,4,1, GridBagConstraints.WEST, GridBagConstraints.NONE, on_saveEepromEnable);


	// The card names "Port" and "Gain" are matched as literal strings in showAndTell and
	// setMuiDisable, so renaming a card breaks those checks.
	card = new MuiCard (this, 589824);

	card.addCard (mf, "Port",   "CamPort", pan_port, "Communication");
	card.addCard (mf, "Gain",   "CamGain", pan_gain, "Gain");
	card.addCard (mf, "Mode",   "CamMode", pan_mode, "Timing & Mode");
	card.addCard (mf, "EEPROM", "CamEEPROM", pan_eeprom, "EEPROM");
	card.addCard (mf, "Misc",   "CamMisc", pan_misc, "Miscellaneous");


	// Only a false entry holding an empty panel is added. setMuiDisable flips it according to
	// whether the Port card is showing.
	flp_panexp = new MuiFlip ();
	flp_panexp.addFlip (false, new MuiPanel ());


	swingSetLayout (new BorderLayout ());
	swingAdd (BorderLayout.NORTH,  card);
	swingAdd (BorderLayout.CENTER, flp_panexp);
	swingAdd (BorderLayout.SOUTH,  new MuiBox1 (pan_status, 3407872));
	setMuiConstraints (null, a);

	if ((d & NOSHOWANDTELL) == 0)
	    showAndTell ();
    };



    /**
     * Refreshes enable states and opens the serial channel. If the channel is then usable and the
     * Port card is showing, it moves to the Gain card. An IllegalArgumentException from the card
     * lookup is ignored.
     */
    public void showAndTell () {
	setMuiDisable (state);
	rs232open (true);
	try {
	    if (isChannelOpenOrOffline () && card.getCurrentCardName ().equals ("Port")) {
		card.setCard ("Gain");
		flp_panexp.setFlip (true);
	    }
	} catch (IllegalArgumentException iar) {}
    };



    /**
     * Collects settings from flp_panexp and then from each card from index 1 upward, leaving out
     * the EEPROM save-enable switch.
     */
    protected void harvestCameraSettings (RefString status, Object[] settings) {
	Component[] exclude = { on_saveEepromEnable };
	snapSettings (status, settings, flp_panexp,   exclude);
	// walk the cards until getCardComponent runs past the last one
	try {
	    // This loop ends only when getCardComponent throws IllegalArgumentException for an index
	    // past the last card.
	    for (int i = 1; true; i++)
		snapSettings (status, settings, card.getCardComponent (i), exclude);
	} catch (IllegalArgumentException iar) {}
    };




    /**
     * The Vref value is enabled only when the channel is open or offline and vset is non-zero. For
     * example, with vset 0 the field stays disabled even on an open channel.
     */
    protected void setMuiDisable (CameraState a) {
	UniqAS620State s = (UniqAS620State) a;
	boolean opn = isChannelOpenOrOffline ();
	isChannelOpen ();

	if (on_vset != null) on_vset.setActive (opn, 0);
	if (ni_vref != null) ni_vref.setActive (opn&&(s.vset!=0), 0);
	if (lst_speed != null) lst_speed.setActive (opn, 0);
	if (lst_bitdepth != null) lst_bitdepth.setActive (opn, 0);

	try {
	    // The flip is set to true on every card except Port.
	    if (flp_panexp != null)
		flp_panexp.setFlip (!card.getCurrentCardName ().equals ("Port"));
	} catch (IllegalArgumentException iar) {}

	super.setMuiDisable (s);
    };



    /**
     * The null checks matter because these fields stay null until this constructor's body assigns
     * them, so any call made during the superclass constructor finds them unset.
     */
    protected void getMuiInput (CameraState a, Object muicomponent) {
	UniqAS620State s = (UniqAS620State) a;
	if (on_vset != null) s.vset = on_vset.getTheVar ().get ();
	if (ni_vref != null) s.vref = ((RefInt) ni_vref.getTheVar ()).get ();
	if (lst_speed != null) s.speed = lst_speed.getTheVar ().get ();
	if (lst_bitdepth != null) s.bitdepth = lst_bitdepth.getTheVar ().get ();
	super.getMuiInput (a, muicomponent);
    };

    /**
     * Mirrors getMuiInput in the other direction, and skips any widget that is still null.
     */
    protected void setMuiInput (CameraState a) {
	UniqAS620State s = (UniqAS620State) a;
	if (on_vset != null) on_vset.updateVar (s.vset);
	if (ni_vref != null) ni_vref.updateVar (s.vref);
	if (lst_speed != null) lst_speed.updateVar (s.speed);
	if (lst_bitdepth != null) lst_bitdepth.updateVar (s.bitdepth);
	super.setMuiInput (a);
    };

    protected void setMuiConstraints (Object muicomponent, CameraState a) {
	super.setMuiConstraints (muicomponent, (UniqAS620State) a);
    };
    
    protected void setStateConstraints (Object muicomponent, CameraState a) {
	super.setStateConstraints (muicomponent, (UniqAS620State) a);
    };
    



    /**
     * b is the previous state. When b is null every command is sent; otherwise a command is sent
     * only when its fields differ. Vref goes out as "bn" only while vset is non-zero. Any change
     * of speed or mode resends both: speed 3 with mode 'p' sends "sc2", then "am" and "smf".
     */
    protected int camUploadState (OutputStream c, CameraState aa, CameraState ab)
	throws SerialControlException {
	UniqAS620State a = (UniqAS620State) aa;
	UniqAS620State b = (UniqAS620State) ab;
	if (b == null || a.bitdepth != b.bitdepth) xmt (c, "b" + Integer.toString (a.bitdepth), -1, -1);
	if ((b == null || a.vset != b.vset || a.vref != b.vref) && a.vset != 0)
	    xmt (c, "bn", a.vref, 3);
	if (b == null || a.speed != b.speed || a.mode != b.mode) {
	    xmt (c, "sc" + (a.speed-1), -1, -1);
	    if (a.mode == 'n') { xmt (c, "nm", -1, -1); xmt (c, "sm", 0, 1); }
	    if (a.mode == 'a') { xmt (c, "am", -1, -1); xmt (c, "sm", 0, 1); }
	    if (a.mode == 'p') { xmt (c, "am", -1, -1); xmt (c, "smf", -1, -1); }
	}

	return (super.camUploadState (c, a, b));
    };



    /**
     * Pauses after every send, whether it succeeds or fails, and then rethrows any failure.
     */
    void xmt1 (OutputStream out, String s, int i, int d) throws SerialControlException {
	try { super.xmt1 (out, s, i, d);
	      stupidpause ();
	} catch (SerialControlException sce) {
	    stupidpause ();
	    throw sce;
	}
    };


    /**
     * Same pattern as xmt1: pauses after the inherited query, on success or failure, before
     * returning or rethrowing.
     */
    String query () throws SerialControlException {
	try { String x = super.query ();
	      stupidpause ();
	      return (x);
	} catch (SerialControlException sce) {
	    stupidpause ();
	    throw sce;
	}
    };




    protected void camDownloadState (CameraState c) throws SerialControlException {
	super.camDownloadState ((UniqAS620State) c);
    };



    /**
     * The superclass parses the reply first. The reply is then split on whitespace, and each
     * keyword consumes the next token as its value: "R FFF" gives vref 4095, "SC 3" gives speed 4
     * and "B 10" gives bitdepth 10.
     */
    void parseRP (UniqClass0State aa, String resp) {
	UniqAS620State a = (UniqAS620State) aa;
	super.parseRP (a, resp);
	try {
	    for (StringTokenizer st = new StringTokenizer (resp); st.hasMoreTokens ();) {
		String com = st.nextToken ();
		if (com.equals ("R")       && st.hasMoreTokens ()) a.vref     = Integer.parseInt (st.nextToken (), 16);
		if (com.equals ("SC")      && st.hasMoreTokens ()) a.speed    = Integer.parseInt (st.nextToken (), 16) + 1;
		if (com.equals ("B")       && st.hasMoreTokens ()) a.bitdepth = Integer.parseInt (st.nextToken (), 10);
	    }
	    // In the second pass, an "S" value of 0xf changes mode 'a' to 'p'. Mode is only read here,
	    // so it holds whatever the superclass parse or the earlier state left.
	    for (StringTokenizer st = new StringTokenizer (resp); st.hasMoreTokens ();) {
		String com = st.nextToken ();
		if (com.equals ("S") && st.hasMoreTokens ()) {
		    int s = Integer.parseInt (st.nextToken (), 16);
		    if (a.mode == 'a' && s == 0xf) a.mode = 'p';
		}
	    }
	} catch (NumberFormatException nfe) {
	    MuiSystem.theErrorLog.post (this, new SerialControlException
					(-15,
					 errorMessage (SerialControlException.mesgBadResponse, "", resp)));
	}
    };


    MuiOnInput on_vset;
    MuiNumInput ni_vref;
    MuiListInput lst_speed, lst_bitdepth;

    /**
     * A card switch only refreshes the enable states. An input change first copies that input into
     * the state and then passes the event to muiAction1.
     */
    public void muiAction (Object source, Object event, Object obj) {
	if (source == card) {
	    setMuiDisable (state);
	} else {
	    if (source instanceof MuiInput) getMuiInput (source);
	    super.muiAction1 (source, event);
	}
    };
};
