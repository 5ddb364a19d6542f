/*
 * Builds a settings panel and serial driver for a motorized lens, and moves values between
 * on-screen widgets, a shared lens state object and the device. The constructor creates widgets
 * bound to the state's fields and lays them out in cards; getMuiInput, setMuiInput and
 * setMuiDisable keep widgets, state and enablement in step. camInit, camDownloadID,
 * camDownloadState and camUploadState talk to the lens through xmt/xmt1, which send commands that
 * are acknowledged, and query/query1, which send requests that return data. Every frame is length,
 * command, data and a checksum byte that makes the byte sum zero mod 256. The inherited state
 * supplies the retry count and timeout that every exchange uses.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Adds lens widgets and the lens protocol to the base serial control; the inherited state field is
 * always cast to the lens state type.
 */
class FujinonCCTVLensC10Control extends CameraControlRS232
{
    /**
     * Holds the Port, Ctrl, Ctrl2 and Info panels and the Misc panel built in the constructor.
     */
    MuiCard card;

    /**
     * Identity value filled by camDownloadID; setMuiDisable never makes it editable.
     */
    MuiTextInput txt_name;
    /**
     * Read-only values reported by the lens, decoded by irisformat and distanceformat.
     */
    MuiNumInput ni_openF;
    MuiNumInput ni_telefar;
    MuiNumInput ni_telenear;
    MuiNumInput ni_focusnear;
    /**
     * Raw positions from 0 to 65535; camUploadState sends each as two data bytes and
     * camDownloadState reads each back as a two-byte reply.
     */
    MuiNumInput ni_iris;
    MuiNumInput ni_zoom;
    MuiNumInput ni_focus;
    /**
     * Two-entry lists holding 0 or 1; camUploadState turns a nonzero value into a set bit.
     */
    MuiListInput lst_irisauto;
    MuiListInput lst_irisctrl;
    MuiListInput lst_zoomctrl;
    MuiListInput lst_focusctrl;


    /* ********************************************************************** */

    public FujinonCCTVLensC10Control
    (
	MuiInputee parent,
	FujinonCCTVLensC10State theState,
	SerialControlParms rs232Settings,
	String descrip,
	String newtype,
	int flags
    )
    {
	super
	    (
		parent,
		theState,
		descrip,
		rs232Settings,
		14527,
		"YesLoad,YesSave,NonCameraActivityStyle"
	    );

	super.setTipsUsingNoun("device");

	// The serial settings are forced to 38400 baud, 8 data bits and no flow control, whatever the
	// caller passed, and then pushed into the port picker.
	rs232Settings.baud = 38400;
	rs232Settings.bits = 8;
	rs232Settings.parity = 110;
	rs232Settings.stopbits = 10;
	rs232Settings.flow = 0; /*None!*/

	pck_rs232parm.setParms(rs232Settings);

	MoiFrases thePhrases = new MoiFrases(getClass());
	String tip_info = "Identification, as reported by the lens.";
	String tip_status = "Status, as reported by the lens.";
	String tip_lens = "See the Fujinon CCTV Lens manual for more information.";
	String tip_mode = "Adjustment of the lens' operating mode.";

	// Java passes each field's value, not the field itself, so changes reach the state only
	// through getMuiInput and setMuiInput.
	txt_name = new MuiTextInput(this, thePhrases, "Name", new RefStringVar(theState.name), MuiStyle.intWidth, false, 3);
	txt_name.setTip(thePhrases, tip_info + " " + tip_lens);

	ni_openF = new MuiNumInput(this, thePhrases, "Open F-Stop", null, new RefDblVar(theState.openF), null, new MoiStrDbl(102,3,MuiStyle.intWidth), null, MuiStyle.intWidth, false, 3);

	// Focal lengths and near focus come from distanceformat and are only displayed.
	ni_telefar = new MuiNumInput(this, thePhrases, "Zoom Far Focal Length", null, new RefDblVar(theState.telefar), null, new MoiStrDblLength(102,3,MuiStyle.intWidth, 589846, 2, 4) , null, MuiStyle.intWidth, false, 3);
	ni_telenear = new MuiNumInput(this, thePhrases, "Zoom Near Focal Length", null, new RefDblVar(theState.telenear), null, new MoiStrDblLength(102,3,MuiStyle.intWidth, 589846, 2, 4) , null, MuiStyle.intWidth, false, 3);

	ni_focusnear = new MuiNumInput(this, thePhrases, "Near Focus Distance", null, new RefDblVar(theState.focusnear), null, new MoiStrDblLength(102,3,MuiStyle.intWidth, 589846, 4, 4) , null, MuiStyle.intWidth, false, 3);

	ni_telefar.setTip(thePhrases, tip_status + " " + tip_lens);
	ni_telenear.setTip(thePhrases, tip_status + " " + tip_lens);
	ni_focusnear.setTip(thePhrases, tip_status + " " + tip_lens);

	// The range 0 to 65535 matches the two data bytes that xmt1 sends for commands 32 to 34.
	ni_iris = new MuiNumInput(this, thePhrases, "Iris",
	    null, new RefIntVar(theState.iris),
	    new MoiConstraintLong(0L, 65535L, 'i', 65536),
	    new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth,
	    -1001324544
	);
	ni_iris.setTip(thePhrases, tip_mode + " " + tip_lens);

	ni_zoom = new MuiNumInput(this, thePhrases, "Zoom",
	    null, new RefIntVar(theState.zoom),
	    new MoiConstraintLong(0L, 65535L, 'i', 65536),
	    new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth,
	    -1001324544
	);
	ni_zoom.setTip(thePhrases, tip_mode + " " + tip_lens);

	ni_focus = new MuiNumInput(this, thePhrases, "Focus",
	    null, new RefIntVar(theState.focus),
	    new MoiConstraintLong(0L, 65535L, 'i', 65536),
	    new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth,
	    -1001324544
	);
	ni_focus.setTip(thePhrases, tip_mode + " " + tip_lens);

	// These buttons are inherited fields; they are created here so the Info and Misc panels can
	// place them.
	btn_camUpdateID = new MuiButton(this, thePhrases, "Update Info", 0, 64);
	btn_camUpdateID.setTip(thePhrases, tip_status + " " + tip_lens);

	btn_reset = new MuiButton(this, thePhrases, "Reset Lens", 0, 64);
	btn_reset.setTip(thePhrases, tip_mode + " " + tip_lens);

	// Auto stores 0 and Remote stores 1; camUploadState picks the byte it sends from this value.
	lst_irisauto = new MuiListInput(this, new RefIntVar(theState.irisauto), thePhrases, "Iris Mode", MuiStyle.intWidth, true, 0);
	lst_irisauto.addItem(thePhrases, "Auto", 0);
	lst_irisauto.addItem(thePhrases, "Remote", 1);
	lst_irisauto.fixVar();
	lst_irisauto.setTip(thePhrases, tip_mode + " " + tip_lens);

	lst_irisctrl = new MuiListInput(this, new RefIntVar(theState.irisctrl), thePhrases, "Iris Control", MuiStyle.intWidth, true, 0);
	lst_irisctrl.addItem(thePhrases, "Host", 0);
	lst_irisctrl.addItem(thePhrases, "Camera", 1);
	lst_irisctrl.fixVar();
	lst_irisctrl.setTip(thePhrases, tip_mode + " " + tip_lens);

	lst_zoomctrl = new MuiListInput(this, new RefIntVar(theState.zoomctrl), thePhrases, "Zoom Control", MuiStyle.intWidth, true, 0);
	lst_zoomctrl.addItem(thePhrases, "Host", 0);
	lst_zoomctrl.addItem(thePhrases, "Local", 1);
	lst_zoomctrl.fixVar();
	lst_zoomctrl.setTip(thePhrases, tip_mode + " " + tip_lens);

	lst_focusctrl = new MuiListInput(this, new RefIntVar(theState.focusctrl), thePhrases, "Focus Control", MuiStyle.intWidth, true, 0);
	lst_focusctrl.addItem(thePhrases, "Host", 0);
	lst_focusctrl.addItem(thePhrases, "Local", 1);
	lst_focusctrl.fixVar();
	lst_focusctrl.setTip(thePhrases, tip_mode + " " + tip_lens);

	// Copies the new widgets' values into theState, so the state matches what is shown from the
	// start.
	getMuiInput(theState, null);

	// The port panel gathers the inherited serial, control mode, retry, timeout, logging and
	// export widgets.
	MuiPanel pan_port = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_port, 0,-1, 1,1, GridBagConstraints.EAST, pck_rs232parm);
	AwtX.gridBagAdd(pan_port, 0,-1, 1,1, GridBagConstraints.EAST, lst_ctrlmode);
	AwtX.gridBagAdd(pan_port, 0,-1, 1,1, GridBagConstraints.EAST, ni_retries);
	AwtX.gridBagAdd(pan_port, 0,-1, 1,1, GridBagConstraints.EAST, ni_timeout);
	AwtX.gridBagAdd(pan_port, 0,-1, 1,1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(pan_port, 0,-1, 1,1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

	MuiPanel pan_ctrl = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_ctrl, 0,-1, 1,1, GridBagConstraints.EAST, ni_iris);
	// Each numeric input is followed by its scroll pot, stretched across the row;
	// setMuiConfiguration later sets tick labels on these pots.
	AwtX.gridBagAdd(pan_ctrl, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_iris.getScrollPot(), new Insets(0,0,0,0));
	AwtX.gridBagAdd(pan_ctrl, 0,-1, 1,1, GridBagConstraints.EAST, ni_zoom, MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(pan_ctrl, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_zoom.getScrollPot(), new Insets(0,0,0,0));
	AwtX.gridBagAdd(pan_ctrl, 0,-1, 1,1, GridBagConstraints.EAST, ni_focus, MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(pan_ctrl, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_focus.getScrollPot(), new Insets(0,0,0,0));

	MuiPanel pan_ctrl2 = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_ctrl2, 0,-1, 1,1, GridBagConstraints.EAST, lst_irisauto, MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(pan_ctrl2, 0,-1, 1,1, GridBagConstraints.EAST, lst_irisctrl);
	AwtX.gridBagAdd(pan_ctrl2, 0,-1, 1,1, GridBagConstraints.EAST, lst_zoomctrl);
	AwtX.gridBagAdd(pan_ctrl2, 0,-1, 1,1, GridBagConstraints.EAST, lst_focusctrl);

	MuiPanel pan_info = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_info, 0,-1, 1,1, GridBagConstraints.EAST, txt_name);
	AwtX.gridBagAdd(pan_info, 0,-1, 1,1, GridBagConstraints.EAST, ni_openF);
	AwtX.gridBagAdd(pan_info, 0,-1, 1,1, GridBagConstraints.EAST, ni_telefar);
	AwtX.gridBagAdd(pan_info, 0,-1, 1,1, GridBagConstraints.EAST, ni_telenear);
	AwtX.gridBagAdd(pan_info, 0,-1, 1,1, GridBagConstraints.EAST, ni_focusnear);
	AwtX.gridBagAdd(pan_info, 0,-1, 1,1, GridBagConstraints.EAST, btn_camUpdateID, MuiStyle.getScaledVerticalInsets());

	MuiPanel pan_misc = new MuiPanel(new GridBagLayout());
	// Save and Load are added only when the base class created them.
	if (btn_save != null) AwtX.gridBagAdd(pan_misc, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
	if (btn_load != null) AwtX.gridBagAdd(pan_misc, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
	AwtX.gridBagAdd(pan_misc, 0,-1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_reset);

	card = new MuiCard(589824);
	card.addCard(thePhrases, "Port", "CamPort", pan_port, "Communication");
	card.addCard(thePhrases, "Ctrl", "CamCtrl", pan_ctrl, "Control");
	card.addCard(thePhrases, "Ctrl2", "CamCtrl2", pan_ctrl2, "Control2");
	card.addCard(thePhrases, "Info", "CamInfo", pan_info, "Information");
	if (btn_save != null || btn_load != null || btn_reset != null)
	    card.addCard(thePhrases, "Misc", "CamMisc", pan_misc, "Miscellaneous");

	swingSetLayout(new BorderLayout());
	swingAdd(BorderLayout.CENTER, card);
	swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

	// A caller that sets NOSHOWANDTELL must call showAndTell itself to set enablement and open the
	// port.
	if ((flags & NOSHOWANDTELL) == 0) showAndTell();
    }

    /* ********************************************************************** */
    // Enables the console and opens the channel right away.

    public void showAndTell()
    {
	setMuiDisable(state);
	rs232open(true);
    }

    /* ********************************************************************** */

    @Override
    protected void setMuiDisable(CameraState theState)
    {
	FujinonCCTVLensC10State state = (FujinonCCTVLensC10State) theState;

        // connected comes from isChannelOpenOrOffline and drives every setActive call below.
        boolean connected = isChannelOpenOrOffline();
        isChannelOpen();

	// Identity fields are always inactive; only the second argument changes, 3 when connected and
	// 0 otherwise.
	txt_name.setActive(false, connected ? 3 : 0);
	ni_openF.setActive(false, connected ? 3 : 0);
	ni_telefar.setActive(false, connected ? 3 : 0);
	ni_telenear.setActive(false, connected ? 3 : 0);
	ni_focusnear.setActive(false, connected ? 3 : 0);
	
	// Lens controls can be edited only while connected.
	ni_iris.setActive(connected, 0);
	ni_zoom.setActive(connected, 0);
	ni_focus.setActive(connected, 0);
	lst_irisauto.setActive(connected, 0);
	lst_irisctrl.setActive(connected, 0);
	lst_zoomctrl.setActive(connected, 0);
	lst_focusctrl.setActive(connected, 0);

        super.setMuiDisable(state);
    }

    /* ********************************************************************** */

    @Override
    protected void getMuiInput(CameraState theState, Object source)
    {
	FujinonCCTVLensC10State state = (FujinonCCTVLensC10State) theState;

	// The numeric widgets hold RefInt values, so these casts require the int bindings made in the
	// constructor.
	state.iris = ((RefInt) ni_iris.getTheVar()).get();
	state.zoom = ((RefInt) ni_zoom.getTheVar()).get();
	state.focus = ((RefInt) ni_focus.getTheVar()).get();

	state.irisauto = lst_irisauto.getTheVar().get();
	state.irisctrl = lst_irisctrl.getTheVar().get();
	state.zoomctrl = lst_zoomctrl.getTheVar().get();
	state.focusctrl = lst_focusctrl.getTheVar().get();

	super.getMuiInput(state, source);
    }

    /* ********************************************************************** */

    @Override
    protected void setMuiInput(CameraState theState)
    {
	FujinonCCTVLensC10State state = (FujinonCCTVLensC10State) theState;

        // Pushes every field into its widget, read-only ones included, before the base class
        // handles its own fields.
        txt_name.updateVar(state.name);

        ni_openF.updateVar(state.openF);
        ni_telefar.updateVar(state.telefar);
        ni_telenear.updateVar(state.telenear);
        ni_focusnear.updateVar(state.focusnear);

        ni_focus.updateVar(state.focus);
        ni_zoom.updateVar(state.zoom);
        ni_iris.updateVar(state.iris);

        lst_irisauto.updateVar(state.irisauto);
        lst_irisctrl.updateVar(state.irisctrl);
        lst_zoomctrl.updateVar(state.zoomctrl);
        lst_focusctrl.updateVar(state.focusctrl);

        super.setMuiInput(state);
    }

    /* ********************************************************************** */

    @Override
    protected void camInit(OutputStream optstream, boolean firsttouch) throws SerialControlException
    {
	// Busy timeouts and other failures draw on this one budget.
	int tries = ((FujinonCCTVLensC10State) state).retries;

	for (; ;)
	{
	    try
	    {
		long tick = System.currentTimeMillis();
		long deadline = tick + ((FujinonCCTVLensC10State) state).timeout;
		SerialControlException busy = null;

		while (tick < deadline)
		{
		    try
		    {
			// On a first touch, command 1 is sent with one zero data byte; otherwise it is sent
			// with no data.
			if (!firsttouch) xmt1(optstream, 1, 0, 0);
			else xmt1(optstream, 1, 0, 1);
			break;
		    }

		    catch (SerialControlException e)
		    {
			// Only a busy reply (-18) is retried inside this timeout window; any other error falls
			// to the outer catch.
			if (e.code != -18) throw e;
			busy = e;
			// Waits 25 ms between busy retries and tickles the status panel.
			rs232.sleep(25);
			if (pan_status != null) pan_status.tickle();
		    }

		    tick = System.currentTimeMillis();
		}

		// Still busy when the time ran out: use up a try and start over.
		if (tick >= deadline)
		{
		    // Once no tries remain, the last busy error is thrown; otherwise a fresh window
		    // starts.
		    if (tries <= 0 && busy != null) throw busy;
		    tries--;
		    continue;
		}
		break;
	    }

	    catch (SerialControlException e)
	    {
		// Writing to a stream never retries; on a live port, each retry flips firsttouch so the
		// other form of command 1 is tried next.
		if (optstream != null || tries <= 0) throw e;
		tries--;
		firsttouch = !firsttouch;
	    }
	}

	// The base class receives firsttouch as it stood on the attempt that succeeded.
	super.camInit(optstream, firsttouch);
    }

	
    /* ********************************************************************** */

    @Override
    protected void camDownloadID(CameraState newstate) throws SerialControlException
    {
	FujinonCCTVLensC10State state = (FujinonCCTVLensC10State) newstate;

	// Fields are cleared first, so a failure part-way leaves empty or zero values instead of the
	// old ones.
	state.name = "";
	state.openF = 0.0; state.telefar = 0.0; state.telenear = 0.0; state.focusnear = 0.0;

	try
	{
	    byte[] resp = query(17, -15); // If this command fails, init first and query again.
	    // new String decodes with the platform default charset; the name is the text of replies 17
	    // and 18 joined.
	    state.name += new String(resp);
	}

	catch (SerialControlException e)
	{
	    // Sends command 1 with no data straight to the port, then queries once more, using query's
	    // own retries; a second failure propagates.
	    xmt1(null, 1, 0, 0);
	    byte[] resp = query(17, -15);
	    state.name += new String(resp);
	}

	byte[] resp;

	resp = query(18, -15);
	state.name += new String(resp);
	// Each value is a two-byte big-endian reply from queryint.
	state.openF = irisformat(queryint(19, 2));
	state.telefar = distanceformat(queryint(20, 2));
	state.telenear = distanceformat(queryint(21, 2));
	state.focusnear = distanceformat(queryint(22, 2));

	super.camDownloadID(state);
    }

    /* ********************************************************************** */

    @Override
    protected void setMuiConfiguration(CameraState theState, boolean optimized)
    {
	FujinonCCTVLensC10State state = (FujinonCCTVLensC10State) theState;

	int[] ticks;
	String[] labels;

	// The iris pot gets a tick at 0 labelled C and a tick at the raw position of the open F-stop.
	ticks = new int[] { 0, 0 };
	labels = new String[] { "C", "" };
	labels[1] = MuiPeer.doubleToFF(state.openF, 1);
	// An openF of 16 maps through irisformat1 to tick 32768.
	ticks[1] = irisformat1(state.openF);
	ni_iris.getScrollPot().setTicks(ticks, labels);

	// The zoom pot ends are labelled with telenear at 0 and telefar at 65535; both placeholder
	// labels are overwritten at once.
	ticks = new int[] { 0, 65535 };
	labels = new String[] { "Near", "Inf." };
	labels[0] = Double.toString(state.telenear);
	labels[1] = Double.toString(state.telefar);
	ni_zoom.getScrollPot().setTicks(ticks, labels);

	ticks = new int[] { 0, 65535 };
	labels = new String[] { "", "Inf." };
	// Only the near end of the focus pot is replaced; 65535 keeps Inf.
	labels[0] = Double.toString(state.focusnear);
	ni_focus.getScrollPot().setTicks(ticks, labels);
    }

    /* ********************************************************************** */

    private double irisformat(int irisdata)
    {
	// Gives 2 to the power 8*(1 - d/65536): d = 0 gives 256, d = 32768 gives 16, and d near 65535
	// gives about 1.
	return Math.pow(2, 8 * (1 - (irisdata & 0xFFFF) / 65536.0));
    }

    // Inverse of irisformat.
    private int irisformat1(double irisdata)
    {
	// Inverts irisformat: 16 gives 65536*(1 - 4/8) = 32768, and 256 gives 0.
	return IntX.round(65536 * (1 - MathX.log2(irisdata) / 8));
    }

    private double distanceformat(int distancedata)
    {
    	// The low 12 bits are the mantissa and bits 12 to 15 pass through IntX.signExtend with
    	// width 4 as a power of ten; 0x2064 gives 100 * 10^2 = 10000.
    	return (distancedata & 0xFFF) * Math.pow(10, IntX.signExtend((distancedata >> 12) & 15, 4));
    }

    /* ********************************************************************** */

    @Override
    protected int camUploadState(OutputStream optstream, CameraState thestate, CameraState thecache) throws SerialControlException
    {
	FujinonCCTVLensC10State state = (FujinonCCTVLensC10State) thestate;
	FujinonCCTVLensC10State cache = (FujinonCCTVLensC10State) thecache;

        // Sent on every upload: 0xF8 plus bit 4 for iris, bit 2 for zoom and bit 1 for focus;
        // irisctrl 1, zoomctrl 0 and focusctrl 1 give 0xFD.
        xmt(optstream, 68, 0xF8 | (state.irisctrl != 0 ? 4 : 0) | (state.zoomctrl != 0 ? 2 : 0) | (state.focusctrl != 0 ? 1 : 0), 1);
        // 207 (0xCF) for auto and 223 (0xDF) for remote differ only in bit 0x10, the bit
        // camDownloadState reads back.
        xmt(optstream, 66, state.irisauto == 0 ? 207 : 223, 1);

	// Positions are sent only with no cache or when a value differs from the cached copy, so a
	// null cache sends all three.
	if (cache == null || state.iris != cache.iris) xmt(optstream, 32, state.iris, 2);
	if (cache == null || state.zoom != cache.zoom) xmt(optstream, 33, state.zoom, 2);
	if (cache == null || state.focus != cache.focus) xmt(optstream, 34, state.focus, 2);

	return super.camUploadState(optstream, state, cache);
    }

    /* ********************************************************************** */

    @Override
    protected void camDownloadState(CameraState newstate) throws SerialControlException
    {
	FujinonCCTVLensC10State state = (FujinonCCTVLensC10State) newstate;

        state.iris = queryint(48, 2);
        state.zoom = queryint(49, 2);
        state.focus = queryint(50, 2);

	// Bit 0x10: clear is auto, set is remote.
        state.irisauto = (queryint(82, 1) & 0x10) == 0 ? 0 : 1;

	// Bits 4, 2, 1 for iris, zoom, focus: clear is host, set is camera.
        int resp = queryint(84, 1);
        state.irisctrl = (resp & 4) != 0 ? 1 : 0;
        state.zoomctrl = (resp & 2) != 0 ? 1 : 0;
        state.focusctrl = (resp & 1) != 0 ? 1 : 0;

        super.camDownloadState(state);
    }

    /*********************************************************************/

    private void xmt(OutputStream optstream, int cmd, int data, int dlen) throws SerialControlException
    {
        // Retries apply only on a live port, up to retries + 1 attempts; when writing to
        // optstream, the first failure is thrown.
        int tries = optstream == null ? ((FujinonCCTVLensC10State) state).retries : 0;

        for (; ;)
        {
            try
            {
        	xmt1(optstream, cmd, data, dlen);
        	break;
            }

            catch (SerialControlException e)
            {
                if (optstream != null || tries <= 0) throw e;
                tries -= 1;
            }
        }
    }

    /*********************************************************************/

    private void xmt1(OutputStream optstream, int cmd, int data, int dlen) throws SerialControlException
    {
	int k;

	// The frame is length, command, dlen data bytes and checksum; only dlen 0, 1 and 2 get data
	// bytes filled.
	byte[] xmt = new byte[1 + 1 + dlen + 1];

	xmt[0] = (byte) dlen;
	xmt[1] = (byte) cmd;

	// Big-endian: data 0x1234 becomes 0x12 then 0x34.
	if (dlen == 2)
	{
	    xmt[2] = (byte) (data >> 8);
	    xmt[3] = (byte) (data >> 0);
	}

	if (dlen == 1)
	{
	    xmt[2] = (byte) (data >> 0);
	}

	byte byte_cksum = 0;

	for (k = 0; k < xmt.length - 1; k++)
	    byte_cksum += xmt[k];

	// For cmd 32 with data 0x1234 the bytes sum to 2+32+18+52 = 104, so the last byte is 152 and
	// the frame totals 256.
	xmt[xmt.length - 1] = (byte) (256 - byte_cksum);

	// A stream target only records the frame; no reply is awaited.
	if (optstream != null)
	{
	    try
	    {
	        optstream.write(xmt);
	        return;
	    }
	    catch (IOException e)
	    {
		throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, e.getMessage()));
	    }
	}

        // Polls and then discards anything already received, so stale bytes are not taken as this
        // reply.
        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();
	rs232.xmt(xmt);
	logXmt(xmt);

        long tick = System.currentTimeMillis();
	long deadline = tick + ((FujinonCCTVLensC10State) state).timeout;

	byte[] rcv;

	while (tick < deadline)
	{
	    rs232.rcvPollAndQueue();
	    rs232.rcvMergeElements();

	    // A reply is complete when its first byte, the data length, equals rcvHasData() minus
	    // three for the length, command and checksum bytes.
	    if (rs232.rcvHasData() >= 3 && rs232.rcvQueueSize() >= 1)
	    {
		rcv = rs232.rcvQueueElementAt(0);

		if ((rcv[0] & 0xFF) == rs232.rcvHasData() - 3)
		    break;
	    }

	    // Time since sending picks the poll gap: 5 ms during the first 100 ms, 25 ms after that.
	    rs232.sleep(System.currentTimeMillis() - (deadline - ((FujinonCCTVLensC10State) state).timeout) < 100 ? 5 : 25);
	    if (pan_status != null) pan_status.tickle();

	    tick = System.currentTimeMillis();
	}

        rs232.rcvMergeElements();

	// After the deadline, whatever element is queued first is still checked; an empty queue gives
	// -20.
	if (rs232.rcvQueueSize() == 0)
	    throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, xmt));

	else rcv = rs232.rcvQueueElementAt(0);
	logRcv(rcv);
	rs232.rcvQueueRemoveElementAt(0);

	// Acknowledge carries no data, busy carries one data byte.
	if (rcv.length == 3 && rcv[0] == 0 && rcv[1] == cmd && (rcv[2] & 0xFF) == 256 - (byte) (0 + cmd))
	{
    	    return;
    	}

	else if (rcv.length == 3 + 1 && rcv[0] == 1 && rcv[1] == cmd && (rcv[rcv.length - 1] & 0xFF) == 256 - (byte) (1 + cmd + rcv[2]))
	{
    	    throw new SerialControlException(-18, errorMessage(SerialControlException.mesgBusyResponse, xmt, rcv));
	}

	else throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, xmt, rcv));
    }

    /*********************************************************************/

    private int queryint(int cmd, int dlen) throws SerialControlException
    {
        byte[] resp = query(cmd, dlen);
        int num = 0, k;

        // Combines bytes big-endian: {0x12, 0x34} gives 0x1234 = 4660.
        for(k = 0; k < dlen; k++)
        num = (num << 8) | resp[k] & 0xFF;

	return num;
    }

    private byte[] query(int cmd, int dlen) throws SerialControlException
    {
        // Any failure is retried, up to retries + 1 attempts in all.
        int tries = ((FujinonCCTVLensC10State) state).retries;

        for (; ;)
        {
            try
            {
        	return query1(cmd, dlen);
            }

            catch (SerialControlException e)
            {
                if (tries > 0) tries -= 1;
		else throw e;
            }
        }
    }

    // A negative dlen accepts a reply of any length.
    private byte[] query1(int cmd, int dlen) throws SerialControlException
    {
	int k;

	// A query carries no data: {0, cmd, 256 - cmd}, for example {0, 48, 208}.
	byte[] xmt = new byte[1 + 1 + 0 + 1];

	xmt[0] = 0;
	xmt[1] = (byte) cmd;

	byte byte_cksum = 0;

	for (k = 0; k < xmt.length - 1; k++)
	    byte_cksum += xmt[k];

	xmt[xmt.length - 1] = (byte) (256 - byte_cksum);

        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();
	rs232.xmt(xmt);
	logXmt(xmt);

	long tick = System.currentTimeMillis();
	long deadline = tick + ((FujinonCCTVLensC10State) state).timeout;

	byte[] rcv;

	while (tick < deadline)
	{
	    rs232.rcvPollAndQueue();
	    rs232.rcvMergeElements();

	    // With a fixed dlen, waiting stops once 3 + dlen bytes are buffered; a negative dlen waits
	    // for a complete frame, as in xmt1.
	    if (dlen >= 0 && rs232.rcvHasData() >= 3 + dlen)
		break;

	    if (dlen < 0 && rs232.rcvHasData() >= 3 && rs232.rcvQueueSize() >= 1)
	    {
		rcv = rs232.rcvQueueElementAt(0);

		if ((rcv[0] & 0xFF) == rs232.rcvHasData() - 3)
		    break;
	    }

	    rs232.sleep(System.currentTimeMillis() - (deadline - ((FujinonCCTVLensC10State) state).timeout) < 100 ? 5 : 25);
	    if (pan_status != null) pan_status.tickle();

	    tick = System.currentTimeMillis();
	}

        rs232.rcvMergeElements();

	if (rs232.rcvQueueSize() == 0)
	    throw new SerialControlException(-20, errorMessage(SerialControlException.mesgNoResponse, xmt));

	else rcv = rs232.rcvQueueElementAt(0);
	logRcv(rcv);
	rs232.rcvQueueRemoveElementAt(0);

	byte_cksum = 0;

	for (k = 0; k < rcv.length - 1; k++)
	    byte_cksum += rcv[k];

	// The reply must echo cmd and end with the byte that makes its sum zero mod 256.
	if (rcv.length >= 3 && rcv[1] == cmd && rcv[rcv.length - 1] == (byte) (256 - byte_cksum))
	{
	    // queryint(48, 2) accepts only a five-byte frame whose length byte is 2.
	    if (dlen >= 0 && (rcv.length != 3 + dlen || (rcv[0] & 0xFF) != dlen))
		throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, xmt, rcv));

	    if (dlen < 0 && (rcv[0] & 0xFF) != rcv.length - 3)
		throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, xmt, rcv));

	    // Returns only the data bytes between the command and the checksum.
	    byte[] data = new byte[rcv[0] & 0xFF];

	    for (k = 0; k < (rcv[0] & 0xFF); k++)
		data[k] = rcv[2 + k];

	    return data;
	}

	else throw new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, xmt, rcv));
    }

    /* ********************************************************************** */

    @Override
    public void muiAction(Object sender, Object action, Object why)
    {
	// Input events first pass the sender to getMuiInput's one-argument form; then muiAction1
	// handles the action.
	if (sender instanceof MuiInput) getMuiInput(sender);
	super.muiAction1(sender, action);
    }

    /* ********************************************************************** */

    public void setState(FujinonCCTVLensC10State newstate)
    {
	// An equal state is ignored; otherwise newstate.copy(newstate, state) runs and the held state
	// goes to setCameraState.
	if (state.equals(newstate)) return;
	newstate.copy(newstate, state);
	super.setCameraState(state);
    }

    /**
     * Returns state.clone(), not the held object.
     */
    public FujinonCCTVLensC10State getState()
    { return (FujinonCCTVLensC10State) state.clone(); }

}
