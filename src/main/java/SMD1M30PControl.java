/*
 * Builds a serial-port control panel for an SMD1M30 camera and converts between its widgets, an
 * SMD1M30State and the camera's byte protocol. The constructor fixes the port settings, creates
 * list and number inputs bound to the initial state, lays them out on four cards plus a flip
 * panel, and calls showAndTell unless a flag defers it. User edits reach muiAction, which copies
 * widget values into the state through getMuiInput before the base class handler runs, and
 * setStateConstraints and setMuiConstraints keep related fields consistent. camUploadState encodes
 * the state as register/value byte pairs, sending all pairs when no old state is given and
 * otherwise only changed ones. camDownloadID and camDownloadState read values back through query1,
 * query2 and query, which layer error filtering and one retry over a single-byte request and
 * reply.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.io.OutputStream;

/* SMD1M30PControl
 *
 *   public entries:
 *
 *   public SMD1M30PControl (inputee, state, rs232parms, cameraTitle, cameraModel, filePathBack, flags)
 *   public void          showAndTell()
 *   public void          setState (state)
 *   public SMD1M30State  getState()                 returns a copy
*/

class SMD1M30PControl extends CameraControlRS232
{
    /**
     * Holds four panels whose short names "Port", "Gain", "Mode" and "Stat" are compared as
     * strings and passed to setCard in showAndTell and setMuiDisable, so renaming a card means
     * changing those calls too.
     */
    MuiCard     card;
    /**
     * Flip false shows an empty panel and flip true shows the exposure box; setMuiDisable sets it
     * true on every card except Port.
     */
    MuiFlip     flp_panexp;
    /**
     * Display-only identification fields shown in base 16 and filled from camDownloadID results.
     */
    MuiNumInput ni_cameratype, ni_firmware;
    MuiNumInput ni_gain, ni_offset, ni_integratetime, ni_frametime;
    /**
     * Item values are packed as (x << 8) + y for an x by y binning choice, the same form
     * SMD1M30State.binMode holds.
     */
    MuiListInput lst_binningmode;
    MuiListInput lst_syncmode;
    MuiListInput lst_integratemode;
    String      cameraTitle;
    String      cameraModel;

    /*----------------------------------------------------------------------
    //       public SMD1M30PControl (inputee, initstate, rs232parms, ...)
    //
    //     Description:
    //       Builds the camera control panel and, unless suppressed by
    //       the control ticket, opens the port and shows it.
    */

    public SMD1M30PControl
       (MuiInputee inputee, 
        SMD1M30State initstate,
        RS232SerialControlParms rs232parms, 
        String cameraTitle, 
        String cameraModel, 
        String filePathBack,
        int flags)
    {
        super (inputee, initstate, cameraTitle, rs232parms, 14527, "");
        this.cameraTitle = cameraTitle;
        this.cameraModel = cameraModel;

        /* local input defaults
        */
        int baud = 9600;
        int bits = 8;
        int parity = 110;
        int stopbits = 10;
        int flow = 0;
        // These fixed values overwrite whatever the caller placed in rs232parms, so the port
        // always uses 9600 baud, 8 bits and flow 0.
        rs232parms.baud    = baud;
        rs232parms.bits    = bits;
        rs232parms.parity  = parity;
        rs232parms.stopbits= stopbits;
        rs232parms.flow    = flow;

        // SMD1M30State leaves gain at 0 to mark an uninitialized state; 0 lies below the 1.0 to
        // 10.0 gain range and would divide by zero in the offset encoding of camUploadState, so it
        // becomes 1.0 here.
        if (initstate.gain == 0) initstate.gain = 1.0;

        MoiFrases frases = new MoiFrases (this.getClass());
        String cameraString = "Identification, as reported by the camera.";
        String statusString = "Status, as reported by the camera.";
        String moreString = "See the Dalsa (SMD) camera's manual for more information.";
        String inputString = "Adjustment of the camera's operating mode.";

        /* remember; when any lst or ckb is set the associated var must be
        ** fixed(), which require that all listitems be listed
        */
        lst_binningmode = new MuiListInput
             (this, new RefIntVar(initstate.binMode), frases,
              "Binning Mode", MuiStyle.intWidth, true, 0);
        // Adds 64 entries, one per pair of factors from 1 to 8; "2x3" gets (2 << 8) + 3 = 0x0203,
        // which camUploadState later unpacks into one register byte.
        for (int x = 1; x <= 8; x++)
            for (int y = 1; y <= 8; y++)
                lst_binningmode.addItem (frases, x+"x"+y, (x << 8) + y);
        lst_binningmode.fixVar();
        lst_binningmode.setTip (frases, inputString+"  "+moreString);

        // The sync and integration lists map the state's booleans to 0 and 1, and getMuiInput maps
        // any nonzero value back to true.
        lst_syncmode = new MuiListInput
             (this, new RefIntVar(initstate.externalSync ? 1 : 0), frases,
              "Sync Mode", MuiStyle.intWidth, true, 0);
        lst_syncmode.addItem (frases, "Internal", 0);
        lst_syncmode.addItem (frases, "External", 1);
        lst_syncmode.fixVar();
        lst_syncmode.setTip (frases, inputString+"  "+moreString);

        lst_integratemode = new MuiListInput
             (this, new RefIntVar(initstate.externalIntegrate ? 1 : 0), frases,
              "Integration Mode", MuiStyle.intWidth, true, 0);
        lst_integratemode.addItem (frases, "Internal", 0);
        lst_integratemode.addItem (frases, "External", 1);
        lst_integratemode.fixVar();
        lst_integratemode.setTip (frases, inputString+"  "+moreString);

        /* camera type and firmware revision are display-only
        */
        ni_cameratype = new MuiNumInput
            (this, frases, "Camera Type", null,
             new RefIntVar (initstate.cameraType), null, new MoiStrLong(16), null,
             MuiStyle.intWidth, false, 3);
        ni_firmware = new MuiNumInput
            (this, frases, "Firmware Rev.", null,
             new RefIntVar (initstate.firmwareRev), null, new MoiStrLong(16), null,
             MuiStyle.intWidth, false, 3);
        ni_cameratype.setTip (frases, cameraString+"  "+moreString);
        ni_firmware.setTip (frases, cameraString+"  "+moreString);

        // Offset is an integer from -4095 to 4095 stepping by 1.
        ni_offset = new MuiNumInput
            (this, frases, "Offset", null,
             new RefIntVar (initstate.offset), 
             new MoiConstraintLong(-4095L, 4095L, 'i', 8191), new MoiStrLong(10),
             new MoiIncDecLong (1L), MuiStyle.intWidth, true, -732889088);
        ni_offset.setTip (frases, inputString+"  "+moreString);

        // Gain is a double from 1.0 to 10.0 stepping by 1.0, matching the 1.0 default set above.
        ni_gain = new MuiNumInput
            (this, frases, "Gain", null,
             new RefDblVar (initstate.gain), 
             new MoiConstraintDbl(1.0, 10.0, 'i', 10), new MoiStrDbl(102, 1, MuiStyle.intWidth),
             new MoiIncDecDbl (1.0), MuiStyle.intWidth, true, -732889088);
        ni_gain.setUnits (frases, "dB");
        ni_gain.setTip (frases, inputString+"  "+moreString);

        // These starting frame period bounds last only until setMuiConstraints replaces them with
        // limits derived from the binning mode.
        double framePeriodMin = 14.71;
        double framePeriodMax = 262.143;
        ni_frametime = new MuiNumInput
            (this, frases, "Frame Period", null,
             new RefDblVar (initstate.frameTime), 
             new MoiConstraintDblTime(framePeriodMin, framePeriodMax, 'i', 248),
             new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
             new MoiIncDecDbl (10.0), MuiStyle.intWidth, -732889088);
        ni_frametime.setTip (frases, inputString+"  "+moreString);

        // Integration period accepts 0.001 to 262.143 and steps by 10.0, like the frame period.
        double integrateTimeMin = 0.001;
        double integrateTimeMax = 262.143;
        ni_integratetime = new MuiNumInput
            (this, frases, "Integration Period", null,
             new RefDblVar (initstate.integrateTime), 
             new MoiConstraintDblTime(integrateTimeMin, integrateTimeMax, 'i', 262),
             new MoiStrDblTime(102, 3, MuiStyle.intWidth, 7, 2, 2),
             new MoiIncDecDbl (10.0), MuiStyle.intWidth, -732889088);
        ni_integratetime.setTip (frases, inputString+"  "+moreString);

        btn_reset = new MuiButton (this, frases, "Reset Camera", MuiStyle.intWidth, 64);
        btn_reset.setTip (frases, inputString+"  "+moreString);
        btn_camUpdateID = new MuiButton (this, frases, "Update Status", MuiStyle.intWidth, 72);

        // Reads each widget's variable back into initstate, so the state carries the values the
        // lists hold after fixVar before anything is shown or sent.
        getMuiInput (initstate, null);

        /* assemble communication panel
        */
        MuiPanel panCommunication = new MuiPanel (new GridBagLayout());
        AwtX.gridBagAdd (panCommunication, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
        AwtX.gridBagAdd (panCommunication, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
        AwtX.gridBagAdd (panCommunication, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd (panCommunication, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

        /* arrange the exposure and rate inputs
        */
        MuiPanel panExposure = new MuiPanel (new GridBagLayout());
        // Each number input is followed by its scroll pot on the next row, stretched horizontally
        // with no insets; the gain panel below uses the same pairing.
        AwtX.gridBagAdd (panExposure, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_frametime);
        AwtX.gridBagAdd (panExposure, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_frametime.getScrollPot(), new Insets(0,0,0,0));
        AwtX.gridBagAdd (panExposure, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_integratetime);
        AwtX.gridBagAdd (panExposure, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_integratetime.getScrollPot(), new Insets(0,0,0,0));

        /* arrange the acquisition inputs
        */
        MuiPanel panAcquire = new MuiPanel (new GridBagLayout());
        AwtX.gridBagAdd (panAcquire, 0, -1, 1, 1, GridBagConstraints.EAST, lst_syncmode);
        AwtX.gridBagAdd (panAcquire, 0, -1, 1, 1, GridBagConstraints.EAST, lst_integratemode);
        AwtX.gridBagAdd (panAcquire, 0, -1, 1, 1, GridBagConstraints.EAST, lst_binningmode);

        /* arrange the gain and offset inputs
        */
        MuiPanel panGain = new MuiPanel (new GridBagLayout());
        AwtX.gridBagAdd (panGain, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gain);
        AwtX.gridBagAdd (panGain, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0,0,0,0));
        AwtX.gridBagAdd (panGain, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ni_offset);
        AwtX.gridBagAdd (panGain, 0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_offset.getScrollPot(), new Insets(0,0,0,0));

        /* arrange the status inputs
        */
        MuiPanel panStatus = new MuiPanel (new GridBagLayout());
        AwtX.gridBagAdd (panStatus, 0, -1, 1, 1, GridBagConstraints.EAST, ni_cameratype);
        AwtX.gridBagAdd (panStatus, 0, -1, 1, 1, GridBagConstraints.EAST, ni_firmware);
        // Save and load buttons are added only when the base class created them.
        if (btn_save != null)
        AwtX.gridBagAdd (panStatus, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save, MuiStyle.getScaledVerticalInsets());
        if (btn_load != null)
        AwtX.gridBagAdd (panStatus, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
        AwtX.gridBagAdd (panStatus, 0, -1, 1, 1, GridBagConstraints.EAST, btn_reset);


        /* assemble the card
        */
        card = new MuiCard (this, 589824);
        // The first name of each card is the one showAndTell and setMuiDisable compare against,
        // and "Port" is the card that hides the exposure box.
        card.addCard (frases, "Port", "CamPort",  panCommunication, "Communication");
        card.addCard (frases, "Gain", "CamGain",  panGain, "Gain & Offset");
        card.addCard (frases, "Mode", "CamMode",  panAcquire, "Timing & Mode");
        card.addCard (frases, "Stat", "CamStat",  panStatus, "Status");

        /* assemble the bottom panel
        */
        flp_panexp = new MuiFlip ();
        flp_panexp.addFlip (false, new MuiPanel());
        flp_panexp.addFlip (true, new MuiBox1 (frases, "Exposure & Rate", panExposure, 
                                               3407872, .5));

        /* assemble the pieces
        */
        swingSetLayout (new BorderLayout());
        // Cards go at the top, the exposure flip in the middle and the base class status panel at
        // the bottom.
        swingAdd ("North", card);
        swingAdd ("Center", flp_panexp);
        swingAdd ("South", new MuiBox1 (pan_status, 3407872));

        // With NOSHOWANDTELL set the caller must call showAndTell itself, since until then
        // constraints are not applied and the port is not opened.
        if ((flags&NOSHOWANDTELL) == 0) showAndTell();
    }


    /*----------------------------------------------------------------------
    // public void showAndTell()
    */
    public void showAndTell()
    {
        // State rules run first so setMuiConstraints and setMuiDisable work from a consistent
        // state; the null source makes every rule in setStateConstraints apply.
        setStateConstraints (null, state);
        setMuiConstraints (null, state);
        setMuiDisable (state);

        rs232open (true);

        // Once the channel is usable, a panel still showing the Port card moves to the Gain card
        // and reveals the exposure box; an IllegalArgumentException from the card calls is
        // ignored.
        if (isChannelOpenOrOffline())
        try {if (card.getCurrentCardName().equals("Port")) { card.setCard ("Gain"); flp_panexp.setFlip(true); }}
        catch (IllegalArgumentException x) {}
    }


    /*----------------------------------------------------------------------
    //    protected void harvestCameraSettings(rs, params)
    */
    protected void harvestCameraSettings (RefString rs, Object[] params)
    {
        // Settings are collected from the flip panel first and then from each card component.
        snapSettings (rs, params, flp_panexp);

        // walk the cards until getCardComponent runs out
        try {
        // Indexing starts at 1 and has no end test; the loop stops only when getCardComponent
        // throws IllegalArgumentException, which is caught below.
        int i=1; for (;; i++) {
            snapSettings (rs, params, card.getCardComponent(i));
        }}
        catch (IllegalArgumentException x) {}
    }


    /*----------------------------------------------------------------------
    //  protected void setMuiConstraints (source, state)
    */
    protected void setMuiConstraints (Object source, CameraState cstate) 
    {
        SMD1M30State   state  = (SMD1M30State)  cstate;

        // The minimum period is the reciprocal of the highest frame rate for the low byte of
        // binMode; binMode 0x0101 gives maximumFrameRate(1) = 30 and a minimum of 1/30, about
        // 0.0333.
        double framePeriodMin = 1.0 / maximumFrameRate(state.binMode & 0xFF);
        double framePeriodMax = 4194.303;
        // The last argument is the span cast to int; for that example (int)(4194.303 - 0.0333) is
        // 4194.
        ni_frametime.setConstraintsAndFix 
            (new MoiConstraintDblTime(framePeriodMin, framePeriodMax, 'i', (int)(framePeriodMax-framePeriodMin)));
        // Clamps the stored frame time into the new range so the state matches the limits just
        // given to the widget.
        state.frameTime = Math.min(framePeriodMax, Math.max(framePeriodMin, state.frameTime));

        super.setMuiConstraints (source, state);
    } // setMuiConstraints


    /*----------------------------------------------------------------------
    //    protected void setStateConstraints (source, cstate)
    */
    protected void setStateConstraints (Object source, CameraState cstate) 
    {
        // A null source applies every rule; otherwise only the rules tied to the widget that
        // changed run.
        SMD1M30State  state  = (SMD1M30State)  cstate;

        // With a null source the sync rule runs first, so internal sync clears external
        // integration before the next rule could turn external sync back on.
        if ((source==null || source.equals(lst_syncmode))
         && !state.externalSync)
            state.externalIntegrate = false;  // can't do external integrate with internal sync
        if ((source==null || source.equals(lst_integratemode))
         && state.externalIntegrate)
            state.externalSync = true;  // can't do external integrate with internal sync

        // Whichever time was edited wins: a longer integration lengthens the frame, and a shorter
        // frame shortens the integration. With a null source the first rule already makes
        // frameTime at least integrateTime, so the second changes nothing.
        if ((source==null || source.equals(ni_integratetime))
         && state.integrateTime > state.frameTime)
            state.frameTime = state.integrateTime;
        if ((source==null || source.equals(ni_frametime))
         && state.integrateTime > state.frameTime)
            state.integrateTime = state.frameTime;

        super.setStateConstraints (source, state);
    } // setStateConstraints


    /*----------------------------------------------------------------------
    //   protected void setMuiDisable (state)
    //
    //     Disables appropriate mui input components, based on state
    */
    protected void setMuiDisable (CameraState cstate)
    {
        SMD1M30State state = (SMD1M30State) cstate;

        // Every mode, gain and offset input follows whether the channel is open or offline.
        boolean camera = isChannelOpenOrOffline();
        isChannelOpen();

        lst_binningmode.setActive(camera, 0);
        lst_syncmode.setActive(camera, 0);
        lst_integratemode.setActive(camera, 0);
        // Frame and integration periods are further disabled when the camera takes them from
        // external sync or external integration.
        ni_frametime.setActive(camera && !state.externalSync, 0);
        ni_integratetime.setActive(camera && !state.externalIntegrate, 0);

        ni_gain.setActive (camera, 0);
        ni_offset.setActive (camera, 0);

        ni_cameratype.setActive (false, (camera ? 3 : 0));
        ni_firmware.setActive (false, (camera ? 3 : 0));

        // Keeps the exposure box visible on every card except Port, matching showAndTell; a failed
        // card name lookup is ignored.
        try {flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));}
        catch (IllegalArgumentException x) {}

        super.setMuiDisable (state);
    }


    /*----------------------------------------------------------------------
    //   protected void getMuiInput (cstate, source)
    */
    protected void getMuiInput (CameraState cstate, Object source)
    {
        SMD1M30State state = (SMD1M30State) cstate;
        // Camera type and firmware are not read back because their widgets are display-only; gain
        // and both times are read as doubles, offset as an int.
        state.binMode           = lst_binningmode.getTheVar().get();
        state.externalSync      = lst_syncmode.getTheVar().get() != 0;
        state.externalIntegrate = lst_integratemode.getTheVar().get() != 0;
        state.gain              = ((RefDbl)(ni_gain.getTheVar())).get();
        state.offset         = ((RefInt)(ni_offset.getTheVar())).get();
        state.integrateTime     = ((RefDbl)(ni_integratetime.getTheVar())).get();
        state.frameTime         = ((RefDbl)(ni_frametime.getTheVar())).get();

        super.getMuiInput (state, source);
    }


    /*----------------------------------------------------------------------
    //   protected void setMuiInput (state)
    */
    protected void setMuiInput (CameraState cstate)
    {
        SMD1M30State state = (SMD1M30State) cstate;
        // Pushes every state field into its widget, including the display-only identification
        // fields, the reverse of getMuiInput.
        ni_cameratype.updateVar (state.cameraType);
        ni_firmware.updateVar (state.firmwareRev);
        ni_gain.updateVar (state.gain);
        ni_offset.updateVar (state.offset);
        ni_integratetime.updateVar (state.integrateTime);
        ni_frametime.updateVar (state.frameTime);

        lst_binningmode.updateVar (state.binMode);
        lst_syncmode.updateVar (state.externalSync ? 1 : 0);
        lst_integratemode.updateVar (state.externalIntegrate ? 1 : 0);

        super.setMuiInput (state);
    }


    /*----------------------------------------------------------------------
    //   protected void camReset (hard) throws SerialControlException
    */
    protected void camReset (boolean hard) throws SerialControlException
    {
        // Sends three single bytes, 0x80 twice and then 0xC3, logging each one.
        byte[] b1 = {(byte)0x80}; rs232.xmt(b1); logXmt(b1);
        byte[] b2 = {(byte)0x80}; rs232.xmt(b2); logXmt(b2);
        byte[] b3 = {(byte)0xC3}; rs232.xmt(b3); logXmt(b3);
        // Waits one second and then drops anything received, so leftover replies cannot be taken
        // as the answer to a later query.
        rs232.sleep(1000);
        rs232.rcvQueueRemoveAllElements();
        super.camReset (hard);
    } // camReset


    /*----------------------------------------------------------------------
    //   protected int camUploadState (ostream, state, oldstate) throws SerialControlException
    */
    protected int camUploadState (OutputStream ostream, CameraState cstate, CameraState coldstate) throws SerialControlException
    {
        SMD1M30State  state = (SMD1M30State) cstate;
        SMD1M30State  oldstate = (SMD1M30State) coldstate;

        // Each block runs when there is no old state or when its fields differ, so a null oldstate
        // uploads every register.
        if (oldstate == null || state.binMode != oldstate.binMode)
        {
            // The x factor moves from bits 8 to 11 into bits 4 to 7 and y stays in bits 0 to 3,
            // with a factor of 8 sent as 0: 2x3 (0x0203) becomes 0x23 and 8x8 (0x0808) becomes
            // 0x00.
            int binmode = 
                ((state.binMode & 0xFF00) == 0x0800 ? 0 : (state.binMode & 0xFF00) >> 4) |
                ((state.binMode & 0xFF) == 0x08 ? 0 : (state.binMode & 0x0F));
            send (ostream, 0x85, binmode);
        }

        if (oldstate == null || state.externalSync != oldstate.externalSync ||
                                state.externalIntegrate != oldstate.externalIntegrate)
        {
            // Sync sets bit 0x08 and integration bit 0x80 of one value, so a change to either flag
            // resends both.
            int externals = (state.externalSync ? 0x08 : 0) | (state.externalIntegrate ? 0x80 : 0);
            send (ostream, 0x82, externals);
        }

        if (oldstate == null || state.integrateTime != oldstate.integrateTime)
        {
            // The time times 1000, rounded, is split into three bytes sent low first to 0x8A, 0x8B
            // and 0x8C; 31.271 gives 31271 = 0x007A27, sent as 0x27, 0x7A, 0x00.
            int divisions = IntX.round(state.integrateTime * 1000);
            send (ostream, 0x8A, divisions >> 0 & 0xFF);
            send (ostream, 0x8B, divisions >> 8 & 0xFF);
            send (ostream, 0x8C, divisions >> 16 & 0xFF);
        }

        if (oldstate == null || state.frameTime != oldstate.frameTime)
        {
            // Same three-byte layout as integration time, to 0x8D through 0x8F; the largest frame
            // period, 4194.303, gives 4194303 = 0x3FFFFF, which fits.
            int divisions = IntX.round(state.frameTime * 1000);
            send (ostream, 0x8D, divisions >> 0 & 0xFF);
            send (ostream, 0x8E, divisions >> 8 & 0xFF);
            send (ostream, 0x8F, divisions >> 16 & 0xFF);
        }

        // Offset and gain are sent together because the offset value sent depends on gain.
        if (oldstate == null || 
                state.offset != oldstate.offset ||
                state.gain != oldstate.gain)
        {
            // Offset is scaled by 8 / gain and sent high byte to 0x03, then low byte to 0x02;
            // offset 50 at gain 1.0 gives 400 = 0x0190, sent as 0x01 and 0x90. Negative results go
            // as their low 16 bits in two's complement, which camDownloadState reads back through
            // a short cast.
            int offset = IntX.round(state.offset * 8.0 / state.gain);
            send (ostream, 0x03, offset >> 8 & 0xFF);
            send (ostream, 0x02, offset >> 0 & 0xFF);
            // Gain becomes 32768 times its base-10 log, sent high byte to 0x06, then low byte to
            // 0x05; gain 1.0 gives 0 and gain 10.0 gives 32768 = 0x8000.
            int gain = IntX.round(32768.0 * Math.log(state.gain) / Math.log(10.0));
            send (ostream, 0x06, gain >> 8 & 0xFF);
            send (ostream, 0x05, gain >> 0 & 0xFF);
        }

        return super.camUploadState (ostream, state, oldstate);
    } // camUploadState


    /*----------------------------------------------------------------------
    //   protected void camDownloadID (cstate) throws SerialControlException
    */
    protected void camDownloadID (CameraState cstate) throws SerialControlException
    {
        SMD1M30State  state = (SMD1M30State) cstate;
        state.cameraType = 0;   // force it to display when it changes (back) to STAT display
        state.cameraInfo = "";

        // Type is the raw reply to 0xC3, and firmware keeps only the low four bits of the reply to
        // 0xC5. A failure that query1 logs instead of rethrowing leaves 0 in the field.
        state.cameraType = query1 (0xC3);
        state.firmwareRev = query1 (0xC5) & 0x0F;
                
        super.camDownloadID (state);
    } // camDownloadID


    /*----------------------------------------------------------------------
    //   protected void camDownloadState (cstate) throws SerialControlException
    */
    protected void camDownloadState (CameraState cstate) throws SerialControlException
    {
        SMD1M30State  state = (SMD1M30State) cstate;

        // get mode
        int mode = query1 (0xC2);
        // The reply uses the same bits camUploadState writes: 0x08 for external sync and 0x80 for
        // external integration.
        state.externalSync = (mode & 0x08) != 0;
        state.externalIntegrate = (mode & 0x80) != 0;

        // Gain is rebuilt from a high byte from 0x46 and a low byte from 0x45, reversing the
        // upload's log encoding: 0x8000 gives 10^(32768/32768) = 10.0.
        int channelGain = query1 (0x46) << 8 | query1 (0x45);
        state.gain = Math.pow(10.0, channelGain / 32768.0);
        // The offset word is cast to short, so values above 0x7FFF read as negative, then scaled
        // by gain / 8 to undo the upload's 8 / gain; 400 at gain 1.0 gives 50. Gain must be read
        // first because this line uses it.
        int channelOffset = query1 (0x43) << 8 | query1 (0x42);
        state.offset = IntX.round((short)(channelOffset) * state.gain / 8.0);

        super.camDownloadState (state);
    } // camDownloadState


    /*-------------------------------------------------------------------------------------------
    // private int query1 (askbyte) throws SerialControlException
    //
    // serious errors are rethrown; others are logged and yield 0
    */

    private int query1 (int askbyte) throws SerialControlException
    {
        try {
            return query2(askbyte);
        }
        catch (SerialControlException x) 
        {
            // Codes at or below -15 propagate, including the -20 no-response code once query2's
            // retry has also failed; codes above -15 are posted to the error log and read as 0.
            if (x.code <= -15) throw x;
            else
            {
                MuiSystem.theErrorLog.post (this, x);
                return 0;
            }
        }
    } // query1


    /*-------------------------------------------------------------------------------------------
    // private int query2 (askbyte) throws SerialControlException
    //
    // gets a response from camera; if it doesn't respond, asks once more
    // and lets the exception from query() through
    */

    private int query2 (int askbyte) throws SerialControlException
    {
        try {
            return query(askbyte);
        }
        catch (SerialControlException x) 
        {
            // A code of -20 or lower, such as query's no-response code, gets exactly one more
            // attempt, and that attempt's exception is not caught here.
            if (x.code <= -20) 
                 return query(askbyte);
            else throw x;
        }
    } // query2


    /*-------------------------------------------------------------------------------------------
    // private int query (askbyte) throws SerialControlException
    //
    // sends one byte and returns the camera's one-byte response;
    // throws if nothing arrives within a second
    */

    private int query (int askbyte) throws SerialControlException
    {
        // Polls and then empties the receive queue before sending, so the first element that
        // arrives afterward is taken as the reply to this byte.
        rs232.rcvPollAndQueue();
        rs232.rcvQueueRemoveAllElements();
        byte[] b = new byte[1];  b[0] = (byte)askbyte;
        rs232.xmt(b); logXmt(b);
        long gototime = System.currentTimeMillis();
        // Waits in 5 ms steps for up to one second, tickling the status panel each step when one
        // exists.
        while ((gototime+1000 > System.currentTimeMillis()) && rs232.rcvQueueSize() <= 0)
        {
            rs232.sleep (5);
            if (pan_status != null) pan_status.tickle();
        }
        if (rs232.rcvQueueSize() == 0) 
            throw new SerialControlException 
                (-20, errorMessage (SerialControlException.mesgNoResponse, Integer.toString(askbyte, 16)));
        // Only the first queued element is consumed and only its first byte returned, masked to 0
        // through 255; other bytes in that element are discarded.
        byte[] rs = rs232.rcvQueueElementAt(0);
        logRcv(rs);
        rs232.rcvQueueRemoveElementAt(0);
        return rs[0] & 0xFF;
    } // query


    /*-------------------------------------------------------------------------------------------
    // private void send (ostream, reg, val) throws SerialControlException
    //
    // writes a register/value pair to the stream if given, else to the camera
    */
    private void send (OutputStream ostream, int reg, int val) throws SerialControlException
    {
        // Each pair is a register byte followed by a value byte, and only the low 8 bits of each
        // int are kept.
        byte[] instructions = new byte[2];  instructions[0] = (byte)reg;  instructions[1] = (byte)val;

        if (ostream != null)
        {
            // An IOException from the stream is rethrown as a SerialControlException with code
            // -22.
            try {ostream.write (instructions);} catch(IOException x) 
                {throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO,x.getMessage()));}
        }
        else
        {
            rs232.xmt(instructions); logXmt(instructions);
            // Every pair sent to the camera is followed by a 100 ms pause; a full upload sends 12
            // pairs, so it takes at least 1.2 seconds.
            rs232.sleep(100);
        }
    } // send



    /*----------------------------------------------------------------------
     * public void muiAction (source, spec, value)
     */
    public void muiAction(Object source, Object spec, Object value)
    {
        // Switching cards only refreshes enablement, which also sets the exposure flip; any other
        // source refreshes the state from an input widget and then goes to the base handler.
        if (source == card)
            setMuiDisable (state);
        else
        {
            if (source instanceof MuiInput)
                getMuiInput (source);
            super.muiAction1 (source, spec);
        }
    } // muiAction


    /*----------------------------------------------------------------------
     * public void setState (state)
     */

    public void setState (SMD1M30State s)
    {
        // Returns without effect when s equals the held state in every field; otherwise copies s
        // into the held state and passes s on to the base class.
        if (state.equals(s)) return;
        state.copy (s, state);
        super.setCameraState (s);
    }

    public SMD1M30State getState()
    {
        return (SMD1M30State) state.clone();
    }

    /*----------------------------------------------------------------------
    // public static int totalLinesPerFrame (mode)
    */
    public static int totalLinesPerFrame (int mode)
    {
        // Table for binning factors 1 to 8, and any other value throws IllegalArgumentException;
        // each total is 1 to 6 above the matching usableLinesPerFrame entry, e.g. 1030 against
        // 1024 for factor 1.
        switch (mode)
        {
        case 1: return 1030;
        case 2: return 515;
        case 3: return 344;
        case 4: return 258;
        case 5: return 206;
        case 6: return 172;
        case 7: return 148;
        case 8: return 129;
        default: throw new IllegalArgumentException();
        }
    } // totalLinesPerFrame

    /*----------------------------------------------------------------------
    // public static int usableLinesPerFrame (mode)
    */
    public static int usableLinesPerFrame (int mode)
    {
        // Each count is 1024 divided by the factor and truncated: factor 3 gives 341 and factor 7
        // gives 146.
        switch (mode)
        {
        case 1: return 1024;
        case 2: return 512;
        case 3: return 341;
        case 4: return 256;
        case 5: return 204;
        case 6: return 170;
        case 7: return 146;
        case 8: return 128;
        default: throw new IllegalArgumentException();
        }
    } // usableLinesPerFrame

    /*----------------------------------------------------------------------
    // public static int maximumFrameRate (mode)
    */
    public static int maximumFrameRate (int mode)
    {
        // setMuiConstraints passes the low byte of binMode here, so a binMode whose low byte is
        // outside 1 to 8 makes it throw IllegalArgumentException.
        switch (mode)
        {
        case 1: return 30;
        case 2: return 54;
        case 3: return 72;
        case 4: return 88;
        case 5: return 101;
        case 6: return 112;
        case 7: return 122;
        case 8: return 129;
        default: throw new IllegalArgumentException();
        }
    } // maximumFrameRate

    /*----------------------------------------------------------------------
    // public static double maximumIntegrationTime (frameperiod)
    */
    public static double maximumIntegrationTime (double frameperiod)
    {
        // Takes the reciprocal of frameperiod and subtracts 0.00216; a frame period of 0.5 gives 2
        // - 0.00216 = 1.99784.
        return 1.0 / frameperiod - 0.00216;
    } // maximumIntegrationTime



} // SMD1M30PControl
