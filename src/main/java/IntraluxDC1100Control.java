/*
 * Builds a control panel for a serial-port device with one intensity setting from 0 to 1023 and
 * sends that setting to the device as a 12-byte pattern. The constructor fixes the serial
 * settings, builds the intensity input and the tabbed cards, and, unless the NOSHOWANDTELL flag is
 * given, calls showAndTell to set which inputs are active and open the port. User edits arrive
 * through muiAction, which pulls widget values into the shared state with getMuiInput.
 * camUploadState compares the new state with the previous one and transmits the level only when it
 * changed, then hands over to the superclass. setState copies a caller's state into the held one,
 * and getState hands out a clone.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;

class IntraluxDC1100Control extends CameraControlRS232
{
    MuiNumInput ni_level;
    MuiCard card;

    //  Constructor

    public IntraluxDC1100Control(MuiInputee mui_inputee, IntraluxDC1100State cameraState, SerialControlParms cc_parms, String rs232name, String camera, int moreFlags)
    {
        super(mui_inputee, cameraState, rs232name, cc_parms, 0x38BF, "NoMinUpDown,NoFullUpDown,YesLoad,YesSave,NonCameraActivityStyle");
        super.setTipsUsingNoun("device");

        // These serial settings replace whatever the caller put in cc_parms, and setParms then
        // shows them in the port panel: 9600 baud, 7 data bits, even parity, flow 0.
        cc_parms.baud      = 9600;
        cc_parms.bits      = 7;
        cc_parms.parity    = 'e';
        cc_parms.stopbits  = 10;
        cc_parms.flow      = 0;
        pck_rs232parm.setParms(cc_parms);

        MoiFrases frases = new MoiFrases(getClass());
//
// Make parts.
//
        String tt_ident  = "Identification, as reported by the device.";
        String tt_status = "Status, as reported by the device.";
        String tt_more   = "See the Intralux device's manual for more information.";

        String tt_level     =  "Adjustment of the device's operating mode.";

        // The input starts from cameraState.level, and its constraint keeps values in 0..1023, the
        // range that camUploadState encodes in ten bits.
        ni_level = new MuiNumInput(this, frases, "Intensity", null, new RefIntVar(cameraState.level),
                        new MoiConstraintLong(0,1023,'i',1024), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, -732889088);
        ni_level.setTip(frases, tt_level + " " + tt_more);

        // Reads the widget values straight back into cameraState before layout, so the state and
        // the inputs agree from the start.
        getMuiInput(cameraState, null);
//
// Put parts together.
//

        final MuiPanel pan_port = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
        AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
        AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
        AwtX.gridBagAdd(pan_port, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

        final MuiPanel pan_ctrl = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_ctrl, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_level);
        // Puts the input's slider under the number field and stretches it across the panel width.
        AwtX.gridBagAdd(pan_ctrl, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_level.getScrollPot(), new Insets(0,0,0,0));

        final MuiPanel pan_misc = new MuiPanel(new GridBagLayout());
        // btn_save and btn_load can be null, so each is added only if present, and the Misc card
        // is created only when at least one exists.
        if (btn_save!=null) AwtX.gridBagAdd(pan_misc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
        if (btn_load!=null) AwtX.gridBagAdd(pan_misc, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);

        card = new MuiCard(589824);
        card.addCard(frases, "Port", "CamPort", pan_port, "Communication");
        card.addCard(frases, "Ctrl", "CamCtrl", pan_ctrl, "Control");
        if (btn_save!=null || btn_load!=null) card.addCard(frases, "Misc", "CamMisc", pan_misc, "Miscellaneous");

        swingSetLayout(new BorderLayout());
        swingAdd("Center", card);
        swingAdd("South", new MuiBox1(pan_status, 3407872));
        // With NOSHOWANDTELL set the port is not opened here, and the caller must call showAndTell
        // itself.
        if ((moreFlags & NOSHOWANDTELL)==0) showAndTell();
    }


    /**
     * Sets which inputs are active before opening the port, so the inputs reflect the channel
     * state that rs232open then changes.
     */
    public void showAndTell()
    {
        setMuiDisable(state);
        rs232open(true);
    }

//  Operations

    protected void setMuiDisable(CameraState camerastate)
    {
        IntraluxDC1100State s = (IntraluxDC1100State)camerastate;
        // The intensity input stays usable while the channel is open or offline, so edits can be
        // made without a live port.
        boolean mux = isChannelOpenOrOffline();
        isChannelOpen();
        ni_level.setActive(mux, 0);
        super.setMuiDisable(s);
    }

    protected void getMuiInput(CameraState camerastate, Object src)
    {
        IntraluxDC1100State s = (IntraluxDC1100State)camerastate;
        // Assumes the input's variable is a RefInt, as created in the constructor.
        s.level = ((RefInt)ni_level.getTheVar()).get();
        super.getMuiInput(s, src);
    }

    protected void setMuiInput(CameraState camerastate)
    {
        IntraluxDC1100State s = (IntraluxDC1100State)camerastate;
        ni_level.updateVar(s.level);
        super.setMuiInput(s);
    }

    protected int camUploadState(OutputStream os, CameraState cameraState, CameraState was) throws SerialControlException
    {
        IntraluxDC1100State now = (IntraluxDC1100State)cameraState;
        IntraluxDC1100State z = (IntraluxDC1100State)was;

        // A null previous state means nothing is known about the device, so the level is always
        // sent; otherwise it is sent only when it differs.
        if (z==null || now.level != z.level)
        {
            // 10 bit-bytes of the inverted level, most significant first, then two zero bytes
            byte[] strobedata = new byte[12];
            // Example: level 511 gives 1023-511 = 512, binary 1000000000, so the first byte is
            // 0xFF and the other nine are 0x00. Level 1023 gives ten 0x00 bytes. Only bits 9 down
            // to 0 of the inverted value are ever sent.
            int bits = 1023 - now.level;
            for (int i = 0; i < 10; i++)
            {
                strobedata[i] = (byte)((bits & 0x200)==0 ? 0x00 : 0xFF);
                bits <<= 1;
            }
            strobedata[10] = 0;
            strobedata[11] = 0;

            xmt(os, strobedata);
        }

        // The superclass upload runs after the device bytes, and its result is returned as this
        // method's result.
        return super.camUploadState(os, now, z);
    }

    /**
     * Errors with code -15 or lower are rethrown and stop the upload; milder ones go to the error
     * log and the upload goes on. Stream write failures come back from writeOrTransmit as code
     * -22, so they always propagate.
     */
    private void xmt(OutputStream os, byte[] bytes) throws SerialControlException
    {
        try
        {
            writeOrTransmit(os, bytes);
        }
        catch (SerialControlException xc)
        {
            if (xc.code <= -15) throw xc;
            else MuiSystem.theErrorLog.post(this, xc);
        }
    }

    private void writeOrTransmit(OutputStream os, byte[] bytes) throws SerialControlException
    {
        // With a stream the bytes are written there and not to the port, and IO failures are
        // wrapped as a SerialControlException.
        if (os!=null)
        {
            try
            {
                os.write(bytes);
            }
            catch(IOException xc)
            {
                throw new SerialControlException(-22, errorMessage(SerialControlException.mesgIO, xc.getMessage()));
            }
        }
        else // (os==null)
        {
            // Pending input is polled and the receive queue emptied before sending, so stale data
            // is not taken for a reply to these bytes.
            rs232.rcvPollAndQueue();
            rs232.rcvQueueRemoveAllElements();
            rs232.xmt(bytes);
        }
    }

//  Event handling.

    public void muiAction(Object source, Object event, Object obj)
    {
        // Only input widgets feed the state; every event, whatever its source, then goes to
        // muiAction1.
        if (source instanceof MuiInput)
        {
            getMuiInput(source);
        }
        super.muiAction1(source, event);
    }

//  Accessors

    public void setState(IntraluxDC1100State s)
    {
        // Equal states do nothing. Otherwise s's fields are copied into the held state, so the
        // caller's object is not kept.
        if (state.equals(s)) return;
        s.copy(s, state);
        super.setCameraState(state);
    }

    public IntraluxDC1100State getState()
    {
        // A clone is returned so callers cannot change the held state through it.
        return (IntraluxDC1100State)state.clone();
    }

}
