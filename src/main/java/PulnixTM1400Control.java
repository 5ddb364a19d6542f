/*
 * Builds the Swing panel for one Pulnix camera model and keeps its widgets, its PulnixTM1400State
 * and the serial link in step. It adds fast-scan shutter lists, a partial-scan list and a
 * scan-rate list to what PulnixClass1Control provides. Widget values flow into the state through
 * getMuiInput and back through setMuiInput. After a widget changes, setStateConstraints reconciles
 * the shutter, binning and scan-rate fields, while setMuiConstraints and setMuiDisable pick which
 * exposure list shows and which are live. camUploadState turns changed fields into N and S
 * commands, and parsemodes decodes the camera's reply back into the same fields.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.OutputStream;

// -----------------------------------------------------------------------------
class PulnixTM1400Control extends PulnixClass1Control
// -----------------------------------------------------------------------------
{							   
	/**
	 * Manual shutter choices for the 50 MHz scan rate; item values are exposure denominators from
	 * MShutterFast, and camUploadState uses them in place of the plain manual shutter whenever
	 * scanSpeed is not 25.
	 */
	MuiListInput lst_MShutterFast;
	/**
	 * Async counterpart of lst_MShutterFast, filled from the AShutterFast table and used when
	 * shutterMode is 'A' and scanSpeed is not 25.
	 */
	MuiListInput lst_AShutterFast;
	
	/**
	 * Scan rate in MHz, 25 or 50, stored straight into scanSpeed; setStateConstraints and
	 * setMuiConstraints compare it against 50.
	 */
	MuiListInput lst_scanSpeed;

public PulnixTM1400Control (MuiInputee mii, PulnixTM1400State state, SerialControlParms parms, String idstr_label_lit, String idstr_label, SerialControl set1, int flags)
{
	super(mii, state, parms, idstr_label_lit, idstr_label, set1, flags);

	MoiFrases frases = new MoiFrases(getClass());
	
	String str_identification = "Identification, as reported by the camera.";
	String str_status = "Status, as reported by the camera.";
	String str_readpot = "See the Pulnix camera's manual for more information.";
	String str_static = "Adjustment of the camera's operating mode.";
	
	// The list is bound to a RefIntVar seeded with the state's current value, and its item values
	// are the shutter values themselves, not camera codes.
	lst_MShutterFast = new MuiListInput(this, new RefIntVar(state.MShutterFast), frases, "Shutter Speed", "Manual Shutter Speed Fast", MuiStyle.intWidth, true, 0);
	// Codes 0 to 15 are offered. codeToMShutterFast returns 0 for code 0 and for codes 10 to 15,
	// which lie past the table's end, and each of those adds a None item worth 0. Code 4, for
	// example, adds an item worth 1000.
	for (int i=0; i<16; ++i)
	{	if (codeToMShutterFast(i) == 0)
			lst_MShutterFast.addItem(frases, "None", 0);
		else
			lst_MShutterFast.addItem(frases, "1/" + IntX.toStringWithCommas(codeToMShutterFast(i)), codeToMShutterFast(i));
	}
	lst_MShutterFast.fixVar();
	lst_MShutterFast.setTip(frases, str_static + "  " + str_readpot);
	
	lst_AShutterFast = new MuiListInput(this, new RefIntVar(state.AShutterFast), frases, "Shutter Speed", "Async Shutter Speed Fast", MuiStyle.intWidth, true, 0);
	// Same build for async, but the table runs the other way: code 1 gives 32000 and code 8 gives
	// 250, and codes 9 to 15 join code 0 as None.
	for (int i=0; i<16; ++i)
	{	if (codeToAShutterFast(i) == 0)
			lst_AShutterFast.addItem(frases, "None", 0);
		else
			lst_AShutterFast.addItem(frases, "1/" + IntX.toStringWithCommas(codeToAShutterFast(i)), codeToAShutterFast(i));
	}
	lst_AShutterFast.fixVar();
	lst_AShutterFast.setTip(frases, str_static + "  " + str_readpot);
	
	// Item values are the binning codes compared throughout this class. 257 is Off, and at 50 MHz
	// camUploadState sends N0, N2 or N3 for 257, 258 or 260.
	lst_bin = new MuiListInput(this, new RefIntVar(state.binning), frases, "Partial Scan",
		MuiStyle.intWidth, true, 0);
	lst_bin.addItem(frases, "Off",  257);
	lst_bin.addItem(frases, "500 line",  258);
	lst_bin.addItem(frases, "250 line",  260);
	lst_bin.fixVar();
	lst_bin.setTip(frases, str_static + "  " + str_readpot);
	
	lst_scanSpeed = new MuiListInput(this, new RefIntVar(state.scanSpeed), frases, "Scan Rate",
		MuiStyle.intWidth, true, 0);
	lst_scanSpeed.addItem(frases, "25 MHz", 25);
	lst_scanSpeed.addItem(frases, "50 MHz", 50);
	lst_scanSpeed.fixVar();
	lst_scanSpeed.setTip(frases, str_static + "  " + str_readpot);
	
	// Pulls every widget value into the state with a null source before the panels are laid out;
	// inherited widgets are included through the super call.
	getMuiInput(state, null);

// -----------------------------------------------------------------------------
// CARD --- PORTSETTINGS --- PORTSETTINGS --- PORTSETTINGS --- PORTSETTINGS ---
// -----------------------------------------------------------------------------
	MuiPanel pan_portsettings = new MuiPanel(new GridBagLayout());
	// Port card: serial parameters, control mode, logging and the export button are stacked in one
	// column, each anchored east, with scaled vertical insets on the last two.
	AwtX.gridBagAdd(pan_portsettings, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
	AwtX.gridBagAdd(pan_portsettings, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
	AwtX.gridBagAdd(pan_portsettings, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(pan_portsettings, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
	
// -----------------------------------------------------------------------------
// CARD --- EXPOSURE --- EXPOSURE --- EXPOSURE --- EXPOSURE --- EXPOSURE ---
// -----------------------------------------------------------------------------
	MuiPanel pan_mshutter = new MuiPanel(new GridBagLayout());
	// The four exposure panels are not cards. They become pages of flp_exp, keyed M, A, MF and AF,
	// and setMuiConstraints shows the page that matches the shutter mode and scan rate.
	AwtX.gridBagAdd(pan_mshutter, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_MShutter);
	
	MuiPanel pan_ashutter = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_ashutter, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_AShutter);
	
	MuiPanel pan_mshutterfast = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_mshutterfast, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_MShutterFast);
	
	MuiPanel pan_ashutterfast = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_ashutterfast, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_AShutterFast);
	
	flp_exp = new MuiFlip();
	flp_exp.addFlip("M", pan_mshutter);
	flp_exp.addFlip("A", pan_ashutter);
	flp_exp.addFlip("MF", pan_mshutterfast);
	flp_exp.addFlip("AF", pan_ashutterfast);

// -----------------------------------------------------------------------------
// CARD --- GAIN --- GAIN --- GAIN --- GAIN --- GAIN --- GAIN --- GAIN
// -----------------------------------------------------------------------------
	MuiPanel pan_gain = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_gain);
	// The scroll pot of ni_gain sits below it and takes all extra width, with weight 1.0,
	// HORIZONTAL fill and zero insets.
	AwtX.gridBagAdd(pan_gain, 0, GridBagConstraints.RELATIVE, 1, 1, 1.0d, 0.0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0,0,0,0));

// -----------------------------------------------------------------------------
// CARD --- CAPTURE MODE --- CAPTURE MODE --- CAPTURE MODE --- CAPTURE MODE ---
// -----------------------------------------------------------------------------
	MuiPanel pan_capture = new MuiPanel(new GridBagLayout());
	// Mode card: a change to shutter mode or scan rate switches which exposure page is shown below
	// the cards.
	AwtX.gridBagAdd(pan_capture, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_shutterMode);
	AwtX.gridBagAdd(pan_capture, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_bin);
	AwtX.gridBagAdd(pan_capture, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_scanSpeed);

// -----------------------------------------------------------------------------
// CARD --- MISC --- MISC --- MISC --- MISC --- MISC --- MISC --- MISC ---
// -----------------------------------------------------------------------------
	MuiPanel pan_misc = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_misc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_vtop);
	AwtX.gridBagAdd(pan_misc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_vbot);
	// Save and load buttons are optional, so each is added only when it is non-null.
	if (btn_save != null) AwtX.gridBagAdd(pan_misc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
	if (btn_load != null) AwtX.gridBagAdd(pan_misc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);

// -----------------------------------------------------------------------------
// CARD --- LUT --- LUT --- LUT --- LUT --- LUT --- LUT --- LUT
// -----------------------------------------------------------------------------
	MuiPanel pan_lut = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_lut, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_lut);
	AwtX.gridBagAdd(pan_lut, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_lutN);
	AwtX.gridBagAdd(pan_lut, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_lutKneeLeftX);
	AwtX.gridBagAdd(pan_lut, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_lutKneeLeftY);
	AwtX.gridBagAdd(pan_lut, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_lutKneeRightX);
	AwtX.gridBagAdd(pan_lut, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_lutKneeRightY);

// -----------------------------------------------------------------------------
// CARD --- INFO --- INFO --- INFO --- INFO --- INFO --- INFO --- INFO --- IN
// -----------------------------------------------------------------------------
	MuiPanel pan_info = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_info, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_id);

	// Six cards are added; the exposure controls are kept out of them and live in flp_panexp under
	// the cards.
	card = new MuiCard(this, 589824);
	card.addCard(frases, "Port", "CamPort", pan_portsettings, "Communication");
	card.addCard(frases, "Gain", "CamGain", pan_gain, "Gain");
	card.addCard(frases, "Mode", "CamMode", pan_capture, "Mode");
	card.addCard(frases, "Lut", "CamLut", pan_lut, "LUT");
	card.addCard(frases, "Misc", "CamMisc", pan_misc, "Miscellaneous");
	card.addCard(frases, "Info", "CamInfo", pan_info, "Information");

// ---------------------------------------------------------------------------------------------------
// PANEL --- Exposure Control --- Exposure Control --- Exposure Control ---
// ---------------------------------------------------------------------------------------------------
	flp_panexp = new MuiFlip();
	// Page false is an empty panel and page true is the boxed exposure flip, so switching
	// flp_panexp hides or shows all exposure controls at once.
	flp_panexp.addFlip(false, new MuiPanel());
	flp_panexp.addFlip(true, new MuiBox1(frases, "Exposure", flp_exp, 3407872, 0.5d));

	swingSetLayout(new BorderLayout());
	swingAdd("North", card);
	swingAdd("Center", flp_panexp);
	// flag bits suppress the status box and the initial showAndTell()
	if ((flags & 0x4000) == 0) swingAdd("South", new MuiBox1(pan_status, 3407872));
	if ((flags & NOSHOWANDTELL) == 0) showAndTell();
}

@Override
protected void harvestCameraSettings (RefString rs, Object [] params)
{
	// The exposure flip is not one of the cards, so it is snapped on its own before the card loop.
	snapSettings(rs, params, flp_panexp);
	
	// walk the cards until getCardComponent runs past the last one
	for (int b=1; true; ++b) try {
		snapSettings(rs, params, card.getCardComponent(b));
	} catch (IllegalArgumentException e) { break; }
}

@Override
protected void setMuiDisable (CameraState se)
{
	// Only fields declared by PulnixClass1State are read here, so the cast is to the base state
	// type.
	PulnixClass1State eqvi = (PulnixClass1State) se;
	boolean b_alive = isChannelOpenOrOffline();
	boolean b_ping = isChannelOpen();
	
	// Scan rate is editable whenever the channel is open or offline. Each fast shutter list also
	// needs its own shutter mode, M or A, so in mode P both are greyed out.
	if (lst_scanSpeed != null) lst_scanSpeed.setActive(b_alive, 0);
	if (lst_MShutterFast != null) lst_MShutterFast.setActive(b_alive && eqvi.shutterMode == 'M', 0);
	if (lst_AShutterFast != null) lst_AShutterFast.setActive(b_alive && eqvi.shutterMode == 'A', 0);
	
	super.setMuiDisable(eqvi);
}

// Mui --> State
@Override
protected void getMuiInput (CameraState se, Object source)
{
	// Each list is null until the constructor assigns it, so the null checks let this run before
	// then. The subclass fields are filled before super.getMuiInput runs.
	PulnixTM1400State eqvi = (PulnixTM1400State) se;
	
	if (lst_scanSpeed != null) eqvi.scanSpeed = lst_scanSpeed.getTheVar().get();
	if (lst_MShutterFast != null) eqvi.MShutterFast = lst_MShutterFast.getTheVar().get();
	if (lst_AShutterFast != null) eqvi.AShutterFast = lst_AShutterFast.getTheVar().get();
	
    if (lst_bin != null) eqvi.binning = lst_bin.getTheVar().get();
	super.getMuiInput(eqvi, source);
}

// State --> Mui
@Override
protected void setMuiInput (CameraState se)
{
	// Mirror of getMuiInput: the state's scan rate, fast shutters and binning are pushed into the
	// lists, then the superclass updates the rest.
	PulnixTM1400State eqvi = (PulnixTM1400State) se;
	
	if (lst_scanSpeed != null) lst_scanSpeed.updateVar(eqvi.scanSpeed);
	if (lst_MShutterFast != null) lst_MShutterFast.updateVar(eqvi.MShutterFast);
	if (lst_AShutterFast != null) lst_AShutterFast.updateVar(eqvi.AShutterFast);
    
    if (lst_bin != null) lst_bin.updateVar(eqvi.binning);

	super.setMuiInput(eqvi);
}

@Override
protected void setMuiConstraints (Object source, CameraState se)
{
	PulnixClass1State eqvi = (PulnixClass1State) se;
	super.setMuiConstraints(source, eqvi);
	
	if (flp_exp != null)
	{	String string_expMode = null;
		if (eqvi.shutterMode == 'M') string_expMode = "M";
		if (eqvi.shutterMode == 'A') string_expMode = "A";
		if (string_expMode != null)
		{	if (eqvi.scanSpeed == 50) string_expMode += "F";
			flp_exp.setFlip(string_expMode);
		}
	}
}

@Override
protected void setStateConstraints (Object source, CameraState se)
{
	PulnixTM1400State eqvi = (PulnixTM1400State) se;

	// A change in one of the four shutter lists is copied to the other three. The new value is
	// turned into a code with the target table's ToCode method, then back into a value with its
	// codeTo method, so each field holds a value from its own table.
	if (source == lst_MShutter)
	{	eqvi.AShutter = codeToAShutter(AShutterToCode(eqvi.MShutter));
		eqvi.MShutterFast = codeToMShutterFast(MShutterFastToCode(eqvi.MShutter));
		eqvi.AShutterFast = codeToAShutterFast(AShutterFastToCode(eqvi.MShutter));
	}
	if (source == lst_AShutter)
	{	eqvi.MShutter = codeToMShutter(MShutterToCode(eqvi.AShutter));
		eqvi.MShutterFast = codeToMShutterFast(MShutterFastToCode(eqvi.AShutter));
		eqvi.AShutterFast = codeToAShutterFast(AShutterFastToCode(eqvi.AShutter));
	}
	if (source == lst_MShutterFast)
	{	eqvi.MShutter = codeToMShutter(MShutterToCode(eqvi.MShutterFast));
		eqvi.AShutter = codeToAShutter(AShutterToCode(eqvi.MShutterFast));
		eqvi.AShutterFast = codeToAShutterFast(AShutterFastToCode(eqvi.MShutterFast));
	}
	if (source == lst_AShutterFast)
	{	eqvi.MShutter = codeToMShutter(MShutterToCode(eqvi.AShutterFast));
		eqvi.AShutter = codeToAShutter(AShutterToCode(eqvi.AShutterFast));
		eqvi.MShutterFast = codeToMShutterFast(MShutterFastToCode(eqvi.AShutterFast));
	}	
	// Partial scan and 25 MHz exclude each other: a binning other than 257 forces 50 MHz, and a
	// rate other than 50 forces binning 257. With a null source both checks run in this order, so
	// binning 258 with scanSpeed 25 ends as 258 at 50 MHz, and the partial scan wins.
	if (source == null || source == lst_bin)
		if (eqvi.binning != 257) eqvi.scanSpeed = 50;
	if (source == null || source == lst_scanSpeed)
		if (eqvi.scanSpeed != 50) eqvi.binning = 257;
	
	super.setStateConstraints(source, eqvi);
}

/**
 * The empty body replaces the inherited one, so for this model the call does nothing.
 */
@Override
protected void stupidpause ()
{
}

// Mui --> Camera
@Override
protected int camUploadState (OutputStream ostream, CameraState se, CameraState oldstate)
	throws SerialControlException
{
	// A null oldstate means nothing is known about the camera, so every group is sent.
	PulnixTM1400State eqvi = (PulnixTM1400State) se;
	PulnixTM1400State old_eqvi = (PulnixTM1400State) oldstate;
	
	// Scan group: 25 MHz sends N1 whatever the binning. At 50 MHz, binning 257, 258 and 260 send
	// N0, N2 and N3, and any other binning sends nothing.
	if (old_eqvi == null ||
		eqvi.binning != old_eqvi.binning || eqvi.scanSpeed != old_eqvi.scanSpeed)
	{	if (eqvi.scanSpeed == 25)
			send(ostream, "N1");
		else if (eqvi.binning == 257)
			send(ostream, "N0");
		else if (eqvi.binning == 258)
			send(ostream, "N2");
		else if (eqvi.binning == 260)
			send(ostream, "N3");
	}
	
	// The shutter group is resent when the mode, any of the four shutter values or the scan rate
	// changes, because the rate decides whether the plain or the fast table supplies the code.
	if (old_eqvi == null ||
		eqvi.shutterMode != old_eqvi.shutterMode ||
		eqvi.MShutter != old_eqvi.MShutter ||
		eqvi.AShutter != old_eqvi.AShutter ||
		eqvi.MShutterFast != old_eqvi.MShutterFast ||
		eqvi.AShutterFast != old_eqvi.AShutterFast ||
		eqvi.scanSpeed != old_eqvi.scanSpeed)
	{	if (eqvi.shutterMode == 'A')
		{	if (eqvi.scanSpeed == 25)
				send(ostream, "SA" + IntX.toUpperCaseHex(AShutterToCode(eqvi.AShutter), 1));
			else
				send(ostream, "SA" + IntX.toUpperCaseHex(AShutterFastToCode(eqvi.AShutterFast), 1));
		}
		// As in the A branch, the code goes out as a single hex digit after the two-letter prefix.
		// It is taken from the plain table at 25 MHz and from the fast table otherwise.
		if (eqvi.shutterMode == 'M')
		{	if (eqvi.scanSpeed == 25)
				send(ostream, "SM" + IntX.toUpperCaseHex(MShutterToCode(eqvi.MShutter), 1));
			else
				send(ostream, "SM" + IntX.toUpperCaseHex(MShutterFastToCode(eqvi.MShutterFast), 1));
		}
		// Mode P carries no shutter value and always sends SA9; parsemodes reads async bits with
		// shutter code 9 back as P.
		if (eqvi.shutterMode == 'P')
		{	send(ostream, "SA9");
		}
	}
	
	// The superclass sends the settings it owns, and its return value is passed back to the
	// caller.
	return super.camUploadState(ostream, eqvi, old_eqvi);
}

// Camera --> Mui
@Override
protected void parsemodes (String p0, String p1, PulnixClass1State se)
	throws SerialControlException
{
	PulnixTM1400State eqvi = (PulnixTM1400State) se;
	
	// p1 is read at fixed offsets: the hex pair at indices 22 to 23 gives the mode bits, and the
	// pair at 26 to 27 gives the shutter code. A non-hex pair raises NumberFormatException, which
	// becomes a SerialControlException below.
	try
	{	int modecode = Integer.parseInt(p1.substring(22, 24), 16);
		
		int shutterCode = 0;
		shutterCode = Integer.parseInt(p1.substring(26, 28), 16);
		
		// Scan mode
		switch (modecode & 3)
		{
		// Bits 0 to 1: 0 is 50 MHz with binning 257, 1 is 25 MHz, and 2 and 3 are 50 MHz with
		// binning 258 and 260. The scan rate is decoded first because the shutter cases below use
		// it to choose between the plain and fast tables.
		case 0:
			eqvi.scanSpeed = 50;
			eqvi.binning = 257; break;
		case 1:
			eqvi.scanSpeed = 25;
			eqvi.binning = 257; break;
		case 2:
			eqvi.scanSpeed = 50;
			eqvi.binning = 258; break;
		case 3:
			eqvi.scanSpeed = 50;
			eqvi.binning = 260; break;
        default:
            MuiSystem.theErrorLog.postWarning(this, new Frase(errorMessage(mesgUnexpectedResponse, lst_bin.getLabel(), p1.substring(22, 24))));
            break;
		} // switch()
		
		// Shutter
		switch (modecode & 0xc)
		{
		// Bits 2 to 3: 0 is manual with both manual shutters set to 0. 4 is manual, with the code
		// stored in MShutter at 25 MHz or in MShutterFast otherwise. 8 posts a warning and leaves
		// the shutter fields alone. 12 is P when the code is 9, else async. Example: mode byte 0D
		// with shutter byte 03 gives 25 MHz, async, and AShutter = codeToAShutter(3).
		case 0:
			eqvi.shutterMode = 'M';
			eqvi.MShutter = 0;
			eqvi.MShutterFast = 0;
			break;
		case 4:
			eqvi.shutterMode = 'M';
			if (eqvi.scanSpeed == 25)
				eqvi.MShutter = codeToMShutter(shutterCode);
			else
				eqvi.MShutterFast = codeToMShutterFast(shutterCode);
			break;
		case 8:
            MuiSystem.theErrorLog.postWarning(this, new Frase(errorMessage(mesgUnexpectedResponse, lst_shutterMode.getLabel(), p1.substring(22, 24))));
			break;
		case 12:
			if (shutterCode == 9)
			{	eqvi.shutterMode = 'P';
			}
			else
			{	eqvi.shutterMode = 'A';
				if (eqvi.scanSpeed == 25)
					eqvi.AShutter = codeToAShutter(shutterCode);
				else
					eqvi.AShutterFast = codeToAShutterFast(shutterCode);
			}
			break;
		default: break;
		} // switch()
	}
	catch (NumberFormatException e)
	{	throw new SerialControlException(-13,
			errorMessage(SerialControlException.mesgUnknown,
			p0 + "=" + p1));
	}
}

/**
 * Fast tables are indexed by camera code, with 0 at code 0. The manual table then rises from 120
 * to 32000 and the async table falls from 32000 to 250. Each call returns a new array.
 */
int [] MShutterFast () { return new int [] {0, 120, 250, 500, 1000, 2000, 4000, 8000, 16000, 32000}; }
int [] AShutterFast () { return new int [] {0, 32000, 16000, 8000, 4000, 2000, 1000, 500, 250}; }

/**
 * Codes outside the table, negative or too large, map to 0, the same value as code 0.
 */
int codeToMShutterFast (int code)
	{ return (code >= 0 && code < MShutterFast().length) ? MShutterFast()[code] : 0; }
int codeToAShutterFast (int code)
	{ return (code >= 0 && code < AShutterFast().length) ? AShutterFast()[code] : 0; }
// -----------------------------------------------------------------------------
int MShutterFastToCode (int shutter)
	{ return shutterToCode(MShutterFast(), shutter); }
/**
 * Both reverse lookups pass the matching fast table to the inherited shutterToCode.
 */
int AShutterFastToCode (int shutter)
	{ return shutterToCode(AShutterFast(), shutter); }
}
