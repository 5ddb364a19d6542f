/*
 * Builds a Swing panel that lets a user read, write and dump the chip registers of a camera
 * reached over a serial control channel. The constructor creates the register widgets, loads their
 * values into the passed Maxim9526State, lays out a communication card and a register card, and
 * opens the channel through showAndTell unless NOSHOWANDTELL is set in flags. Register traffic
 * goes through query8/query16 for reads and send8/send16 for writes. adrsbits picks one or two
 * address bytes and a stride of 1 or 2, and databits picks 8-bit or 16-bit transfers. muiAction
 * routes each widget event to the matching register operation, and the auto-read and auto-write
 * toggles are kept in the state object.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.io.OutputStream;

//---------------------------------------------------------------------------
class Maxim9526Control extends CameraControlRS232
//  The Maxim 9526 camera control in a Java Swing component.
    {
    //  the MUI
        MuiCard card;
        MuiNumInput ni_ID;
        MuiNumInput ni_rawadrs;
        MuiNumInput ni_rawdata;
        MuiButton btn_rawread;
        MuiButton btn_rawwrite;
        MuiButton btn_rawdump;
        MuiOnInput on_autoReadReg;
        MuiOnInput on_autoRiteReg;
    //  constants
        String cameraModel;
    //  the serial port'ish backend
        SerialControl rs232;
        /**
         * Set once in the constructor. adrsbits decides address width (at most 8 gives a byte
         * address and stride 1, otherwise a short address and stride 2) and databits decides
         * transfer width and the mask applied to every value read.
         */
        int adrsbits;
        int databits;

    public Maxim9526Control(
        MuiInputee aboss,
        Maxim9526State instate,
        SerialControlParms rs232Parms,
        String cameraName,
        String cameraModel,
        SerialControl rs232,
        String rs232Mode,
        int flags,
        int adrsbits,
        int databits
    )
    //  The camera control panel.
        {
        super(
            aboss,
            instate,
            cameraName,
            rs232Parms,
            14527,
            "NotifyBeforeUpdate,NoHexLog,SiliconVideoActivityStyle",
            rs232
        );
        this.cameraModel = cameraModel;
        this.rs232 = rs232;
        this.adrsbits = adrsbits;
        this.databits = databits;

        MoiFrases frs = new MoiFrases(getClass());

    //  Register access
        btn_rawread = new MuiButton(this, frs, "Read Register", MuiStyle.intWidth, 32832);
        btn_rawwrite = new MuiButton(this, frs, "Write Register", MuiStyle.intWidth, 32832);
        btn_rawdump = new MuiButton(this, frs, "Dump Registers", MuiStyle.intWidth, 32832);

        // The address input runs from 0 to IntX.mask(adrsbits) in steps of 1 or 2. This is the
        // same stride the dump loop in muiAction uses, so wide registers are only addressed at
        // every second value.
        ni_rawadrs = new MuiNumInput(
            this, frs, "Register Adrs",
            null, new RefIntVar(0),
            new MoiConstraintLongMod(0L, IntX.mask(adrsbits), adrsbits <= 8 ? 1L : 2L),
            new MoiStrLong(16, IntX.mask(adrsbits), true),
            new MoiIncDecLong(adrsbits <= 8 ? 1L : 2L),
            MuiStyle.intWidth, -1069481984);
        ni_rawdata = new MuiNumInput(
            this, frs, "Register Data",
            null, new RefIntVar(0),
            new MoiConstraintLong(0L, IntX.mask(databits)),
            new MoiStrLong(16, IntX.mask(databits), true),
            new MoiIncDecLong(1L),
            MuiStyle.intWidth, -1069481984);

        // Each toggle is seeded with a fresh RefIntVar holding the incoming state's flag, with a
        // range of -1 to 1. getMuiInput reads the flag back and setMuiInput writes it into the
        // toggle.
        on_autoReadReg = new MuiOnInput(
            this, new RefIntVar(instate.autoReadReg),
            -1, 1,
            frs, "Auto Read upon Adrs Entry", true,
            true, 48);
        on_autoRiteReg = new MuiOnInput(
            this, new RefIntVar(instate.autoRiteReg),
            -1, 1,
            frs, "Auto Write upon Data Entry", true,
            true, 48);
    //  Input setup.
        getMuiInput(instate, null);
        // getMuiInput, called just before this, has copied the new toggle values into instate, so
        // the constraints are set against a state that matches the widgets.
        setStateConstraints(null, instate);
    //  Card management
        MuiPanel pan_usb = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_usb, 0, -1, 1, 1,
            GridBagConstraints.EAST, pck_rs232parm);
        AwtX.gridBagAdd(pan_usb, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_ctrlmode);
        AwtX.gridBagAdd(pan_usb, 0, -1, 1, 1,
            GridBagConstraints.EAST, lst_logging);
    //  Registers layout
        MuiPanel pan_regs = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_regs, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_rawadrs);
        AwtX.gridBagAdd(pan_regs, 0, -1, 1, 1,
            GridBagConstraints.EAST, ni_rawdata);
        AwtX.gridBagAdd(pan_regs, 0, -1, 1, 1,
            GridBagConstraints.EAST, btn_rawread, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(pan_regs, 0, -1, 1, 1,
            GridBagConstraints.EAST, btn_rawwrite);
        AwtX.gridBagAdd(pan_regs, 0, -1, 2, 1,
            GridBagConstraints.EAST, on_autoReadReg, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(pan_regs, 0, -1, 2, 1,
            GridBagConstraints.EAST, on_autoRiteReg);
        AwtX.gridBagAdd(pan_regs, 0, -1, 1, 1,
            GridBagConstraints.EAST, btn_rawdump, MuiStyle.getScaledVerticalInsets());
    //  Card
        card = new MuiCard(this, 589824);
        // Cards are added in this order, and harvestCameraSettings later walks card components by
        // index starting at 1.
        card.addCard(frs, "Chan.", "CamChan", pan_usb, "Communication");
        card.addCard(frs, "Regs", "CamRegs", pan_regs, "Chip Registers");
    //  the layout
        swingSetLayout(new BorderLayout());
        swingAdd("North", card);
        swingAdd("South", new MuiBox1(pan_status, 3407872));
    //  preparations complete - the window may be shown
        if ((flags & NOSHOWANDTELL) == 0)
            showAndTell();
        }

    /**
     * Enablement is set from the current state before openChannel runs, so the register controls
     * show the pre-open channel status first.
     */
    public void showAndTell()
        {
        setMuiDisable(state);
        openChannel();
        }

    @Override
    protected void harvestCameraSettings(RefString rs, Object[] params)
    //  Fetches the state settings from the GUI and places value in
    //  Strings into [rs]; params[0] holds the snapshot flags.
    //  Walks the cards from index 1 until no further card exists.
    //  @see CameraControl
        {
        try {
            // The loop has no exit test. It stops only when an IllegalArgumentException is thrown,
            // expected from getCardComponent once mid passes the last card. Such an exception
            // thrown from snapSettings also ends the walk silently.
            for(int mid = 1; ; ++mid)
                snapSettings(rs, params, card.getCardComponent(mid));
            } catch (IllegalArgumentException ae) {}
        }

    @Override
    protected void setMuiDisable(CameraState cst)
    //  Sets the enablement of the GUI components depending on the
    //  state and situation.
    //  @see CameraControl
        {
        Maxim9526State pst = (Maxim9526State)cst;
        // All register buttons, inputs and toggles below follow rw, which is true when the channel
        // is open or offline.
        boolean rw = isChannelOpenOrOffline();
        boolean ro = isChannelOpen();
    //  Camera register abstract camera control
        btn_rawread.setActive(  rw, 0);
        btn_rawdump.setActive(  rw, 0);
        btn_rawwrite.setActive( rw, 0);
        ni_rawdata.setActive(   rw, 0);
        ni_rawadrs.setActive(   rw, 0);
        on_autoReadReg.setActive( rw, 0);
        on_autoRiteReg.setActive( rw, 0);
    //  parent
        super.setMuiDisable(pst);
        }

    @Override
    protected void getMuiInput(CameraState cst, Object parm)
    //  Fetches parameter inputs from the user as whole and
    //  updates the state.
    //  @see CameraControl
        {
        Maxim9526State pst = (Maxim9526State)cst;
    //  other
        pst.autoReadReg = on_autoReadReg.getTheVar().get();
        pst.autoRiteReg = on_autoRiteReg.getTheVar().get();
    //  parent
        super.getMuiInput(cst, parm);
        }

    @Override
    protected void setMuiInput(CameraState cst)
    //  Sets the camera control parameter as staged in the state.
    //  Does not normally change exported state.
    //  @see CameraControl
        {
        Maxim9526State pst = (Maxim9526State)cst;
    //  other items
        on_autoReadReg.updateVar(pst.autoReadReg);
        on_autoRiteReg.updateVar(pst.autoRiteReg);
    //  parent
        super.setMuiInput(cst);
        }

    /**
     * With a stream, the address goes out high byte first (one byte if adrsbits is at most 8),
     * then the data high then low. For example, adrsbits 10, adrs 0x123 and data 0xABCD send 01 23
     * AB CD. With a null stream the ioctl path below is used instead.
     */
    private void send16(OutputStream dev, int adrs, int data)
    //  Sends address [adrs] and data [data] to the stream
    //  or IOCTL.
        throws SerialControlException
        {
        // The try block is the body of this if, so a null dev skips straight to the ioctl write.
        // IOException is rewrapped with code -22.
        if (dev != null)
        try {
            if (adrsbits <= 8)
                dev.write((byte)(adrs>>0));
            else {
                dev.write((byte)(adrs>>8));
                dev.write((byte)(adrs>>0));
                }
            dev.write((byte)(data>>8));
            dev.write((byte)(data>>0));
            return;
            } catch (IOException ae) {
                 throw new SerialControlException(-22,
                    errorMessage(SerialControlException.mesgIO, ae.getMessage(), ""));
                }
        try {
            short data16[] = new short[1];
            data16[0] = (short)data;
            // The cast of adrs to byte or short selects the one-byte or two-byte address overload
            // for both the log and the write, and the log entry is made before the write is
            // attempted.
            if (adrsbits <= 8) {
                logIoctlWrite((byte)adrs, data16);
                rs232.ioctlwrite((byte)adrs, data16);
                }
            else {
                logIoctlWrite((short)adrs, data16);
                rs232.ioctlwrite((short)adrs, data16);
                }
            return;
            } catch (SerialControlException ae) {
                throw new SerialControlException(ae.code, errorMessage(ae.getMessage(), ""));
                }
        }

    /**
     * The 8-bit counterpart of send16. On the stream path the address is always sent as a single
     * byte, while the ioctl path still chooses byte or short by adrsbits. Data above the low 8
     * bits is dropped by the casts.
     */
    private void send8(OutputStream dev, int adrs, int data)
    //  Sends address [adrs] and data [data] to the stream
    //  or IOCTL.
        throws SerialControlException
        {
        if (dev != null)
        try {
            dev.write((byte)adrs);
            dev.write((byte)data);
            return;
            } catch (IOException ae) {
                 throw new SerialControlException(-22,
                    errorMessage(SerialControlException.mesgIO, ae.getMessage(), ""));
                }
        try {
            byte data8[] = new byte[1];
            data8[0] = (byte)data;
            if (adrsbits <= 8) {
                logIoctlWrite((byte)adrs, data8);
                rs232.ioctlwrite((byte)adrs, data8);
                }
            else {
                logIoctlWrite((short)adrs, data8);
                rs232.ioctlwrite((short)adrs, data8);
                }
            return;
            } catch (SerialControlException ae) {
                throw new SerialControlException(ae.code, errorMessage(ae.getMessage(), ""));
                }
        }

    private int query8(int adrs)
    //  Fetches 8 data bits input from address [adrs] dropping remaining.
        throws SerialControlException
        {
        try {
            byte[] data = { 0 };
            rs232.ioctlread(adrs, data);
            logIoctlRead((byte)adrs, data);
            // The cast to int sign-extends, so a byte 0xF0 becomes -16 before the mask with
            // IntX.mask(databits) is applied.
            return ((int)data[0])&IntX.mask(databits);
            } catch (SerialControlException ae) {
                throw new SerialControlException(ae.code, errorMessage(ae.getMessage(), "", ""));
                }
        }

    private int query16(int adrs)
    //  Fetches 16 data bits input from address [adrs] dropping remaining.
        throws SerialControlException
        {
        try {
            short[] data = { 0 };
            // Both branches issue the same read with the full int address. They differ only in
            // whether the log records the address as a byte or a short.
            if (adrsbits <= 8) {
                rs232.ioctlread(adrs, data);
                logIoctlRead((byte)adrs, data);
                }
            else {
                rs232.ioctlread(adrs, data);
                logIoctlRead((short)adrs, data);
                }
            return ((int)data[0])&IntX.mask(databits);
            } catch (SerialControlException ae) {
                throw new SerialControlException(ae.code, errorMessage(ae.getMessage(), "", ""));
                }
        }

    @Override
    public void muiAction(Object src, Object subid, Object parm)
    //  Receives notifications from the GUI.
    //  @see CameraControl
        {
    //  receive component data from user
        Maxim9526State pst = (Maxim9526State)state;
    //  card disablement
        if (src == card) {
            setMuiDisable(pst);
            return;
            }
    //  register dump
        if (src == btn_rawdump) {
            try {
                // Reads every address from 0 to IntX.mask(adrsbits) in steps of 1 or 2. It uses
                // 8-bit or 16-bit reads by databits and logs each value as a dump entry. The first
                // failed read ends the whole dump and posts the error.
                for(int adrs = 0; adrs <= IntX.mask(adrsbits); adrs += (adrsbits <= 8 ? 1 : 2)) {
                    if (adrsbits <= 8) {
                        if (databits <= 8) {
                            byte[] data = { (byte)query8(adrs) };
                            logIoctlDump((byte)adrs, data);
                            }
                        else {
                            short[] data = { (short)query16(adrs) };
                            logIoctlDump((byte)adrs, data);
                            }
                        }
                    else {
                        short[] data = { (short)query16(adrs) };
                        logIoctlDump((short)adrs, data);
                        }
                    }
                } catch (SerialControlException ae) {
                    MuiSystem.theErrorLog.post(this, ae);
                    }
            return;
            }
        // A read runs on the button, or on address entry when autoReadReg is nonzero. The result
        // is masked again and placed into the data input.
        if (src == btn_rawread || (src == ni_rawadrs && pst.autoReadReg != 0)) {
            try {
                if (databits <= 8)
                    ni_rawdata.updateVar(query8(((RefInt)ni_rawadrs.getTheVar()).get()) & IntX.mask(databits));
                else
                    ni_rawdata.updateVar(query16(((RefInt)ni_rawadrs.getTheVar()).get()) & IntX.mask(databits));
                } catch (SerialControlException ae) {
                    MuiSystem.theErrorLog.post(this, ae);
                    }
            return;
            }
        // A write runs on the button, or on data entry when autoRiteReg is nonzero. Passing a null
        // stream makes send8/send16 use the rs232 ioctl path with the current address and data
        // inputs.
        if (src == btn_rawwrite || (src == ni_rawdata && pst.autoRiteReg != 0)) {
            try {
                if (databits <= 8)
                    send8(null, ((RefInt)ni_rawadrs.getTheVar()).get(), ((RefInt)ni_rawdata.getTheVar()).get());
                else
                    send16(null, ((RefInt)ni_rawadrs.getTheVar()).get(), ((RefInt)ni_rawdata.getTheVar()).get());
                } catch (SerialControlException ae) {
                    MuiSystem.theErrorLog.post(this, ae);
                    }
            return;
            }
        // Address or data entries that did not trigger an auto action stop here, so they never
        // reach the generic input handling below.
        if (src == ni_rawdata || src == ni_rawadrs)
            return;
    //  unrecognized parameter data
        if (src instanceof MuiInput)
            getMuiInput(src);
        // Any source not handled above, including other MuiInput widgets after getMuiInput has
        // run, is passed to the parent's muiAction1.
        super.muiAction1(src, subid);
        }

    public void setState(Maxim9526State instate)
    //  Install a camera state into this component's settings.
    //  Does nothing if the state is unchanged.
    //  @see CameraControl
        {
        // Returns early when the incoming state equals the held one, so no copy or parent update
        // happens.
        if (state.equals(instate))
            return;
        // copy is called on instate but writes into its second argument, so the held state
        // receives instate's values before the parent installs it.
        instate.copy(instate, state);
        super.setCameraState(state);
        }

    public Maxim9526State getState()
    //  Returns the settings currently held by this camera control as a state.
    //  @see CameraControl
        {
        // Returns a clone rather than the held state object.
        return (Maxim9526State)state.clone();
        }

    // end of class
    }

//---------------------------------------------------------------------------
