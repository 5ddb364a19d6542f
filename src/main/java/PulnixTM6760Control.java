/*
 * Extends the PulnixClass1Control card with a scan mode list and two fast shutter lists whose
 * speed tables double the normal ones. The constructor builds these lists and copies their values
 * into the state. It then lays them out with inherited controls in cards, and in a flip that shows
 * one of four shutter panels. Each override handles the three new fields and then defers to the
 * superclass: copying between lists and state, enabling, panel choice, keeping the four shutter
 * speeds in step, and sending serial commands. Replies are parsed back into the same fields, and
 * the scan mode must be parsed first because it chooses between the normal and fast tables.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.OutputStream;

/**
 * Shutter mode 77 selects the manual (M) lists and panels, 65 selects the async (A) ones, and 80
 * sends SA9. Scan mode 0x102e4, the 60 fps entry, switches every shutter path to the fast tables.
 */
class PulnixTM6760Control extends PulnixClass1Control
{
    public PulnixTM6760Control(MuiInputee theInputee, PulnixTM6760State state, SerialControlParms rs232parms, String channelname, String cameraname, SerialControl sc, int flags)
    {
        // The superclass builds the inherited controls laid out below. This class's three lists
        // are still null while it runs, which is why every override here tests them for null.
        super(theInputee, state, rs232parms, channelname, cameraname, sc, flags);

        MoiFrases sys = new MoiFrases(this.getClass());

        String pre = "Identification, as reported by the camera.";
        String pst = "Status, as reported by the camera.";
        String postscript1 = "See the Pulnix camera's manual for more information.";
        String preExposure = "Adjustment of the camera's operating mode.";

        lst_MShutterFast = new MuiListInput(this, new RefIntVar(state.MShutterFast), sys, "Shutter Speed", "Manual Shutter Speed Fast", MuiStyle.intWidth, true, 0);
        // Codes 0 to 15 are offered. codeToMShutterFast returns 0 for code 0 and for codes 10 to
        // 15, which lie past its ten-entry table, so each of those adds a None item with value 0.
        // Code 1 adds value 250.
        for(int i=0; i<16; i++)
        {
            if(codeToMShutterFast(i)==0)
                lst_MShutterFast.addItem(sys, "None", 0);
            else
                lst_MShutterFast.addItem(sys, "1/"+IntX.toStringWithCommas(codeToMShutterFast(i)), codeToMShutterFast(i));
        }
        lst_MShutterFast.fixVar();
        lst_MShutterFast.setTip(sys, preExposure + "  " + postscript1);

        lst_AShutterFast = new MuiListInput(this, new RefIntVar(state.AShutterFast), sys, "Shutter Speed", "Async Shutter Speed Fast", MuiStyle.intWidth, true, 0);
        // The async fast table has nine entries, so codes 0 and 9 to 15 add None items, and code 1
        // adds value 64000.
        for(int i=0; i<16; i++)
        {
            if(codeToAShutterFast(i)==0)
                lst_AShutterFast.addItem(sys, "None", 0);
            else
                lst_AShutterFast.addItem(sys, "1/"+IntX.toStringWithCommas(codeToAShutterFast(i)), codeToAShutterFast(i));
        }
        lst_AShutterFast.fixVar();
        lst_AShutterFast.setTip(sys, preExposure + "  " + postscript1);

        // The item values are the raw scan mode numbers kept in the state and matched in
        // camUploadState and parsebinningmode. 0x102e4 is the one that selects the fast shutter
        // tables.
        lst_scanMode = new MuiListInput(this, new RefIntVar(state.scanMode), sys, "Scan Mode", MuiStyle.intWidth, true, 0);
        lst_scanMode.addItem(sys, "30 fps", 0x1e4);
        lst_scanMode.addItem(sys, "60 fps", 0x102e4);
        lst_scanMode.addItem(sys, "Partial Scan 200", 0x0c8);
        lst_scanMode.addItem(sys, "2 Row Binning", 0x0f2);
        lst_scanMode.fixVar();
        lst_scanMode.setTip(sys, preExposure + "  " + postscript1);

        // Pulls the new lists' values into the state before layout, and then lets the superclass
        // gather its own controls the same way.
        getMuiInput(state, null);

        // The card consists of various panels, cobbled-together from common
        // elements and the ones defined above.
        MuiPanel panel0 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panel0, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
        AwtX.gridBagAdd(panel0, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
        AwtX.gridBagAdd(panel0, 0, -1, 1, 1, GridBagConstraints.EAST, ni_timeout);
        AwtX.gridBagAdd(panel0, 0, -1, 1, 1, GridBagConstraints.EAST, ni_pause);
        AwtX.gridBagAdd(panel0, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retries);
        AwtX.gridBagAdd(panel0, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(panel0, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

        MuiPanel panel1 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panel1, 0, -1, 1, 1, GridBagConstraints.EAST, lst_MShutter);

        MuiPanel panel12 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panel12, 0, -1, 1, 1, GridBagConstraints.EAST, lst_AShutter);

        MuiPanel panel13 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panel13, 0, -1, 1, 1, GridBagConstraints.EAST, lst_MShutterFast);

        MuiPanel panel14 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panel14, 0, -1, 1, 1, GridBagConstraints.EAST, lst_AShutterFast);

        // These keys are the ones setMuiConstraints picks from: M or A by shutter mode, with F
        // appended in the 60 fps scan mode.
        flp_exp = new MuiFlip();
        flp_exp.addFlip("M", panel1);
        flp_exp.addFlip("A", panel12);
        flp_exp.addFlip("MF", panel13);
        flp_exp.addFlip("AF", panel14);

        MuiPanel panel2 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panel2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_gain);
        AwtX.gridBagAdd(panel2, 0, -1, 1, 1, 1.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0, 0, 0, 0));

        MuiPanel panel3 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panel3, 0, -1, 1, 1, GridBagConstraints.EAST, lst_shutterMode);
        AwtX.gridBagAdd(panel3, 0, -1, 1, 1, GridBagConstraints.EAST, lst_scanMode);

        MuiPanel panel7 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panel7, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vtop);
        AwtX.gridBagAdd(panel7, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vbot);
        if(btn_save!=null)
                AwtX.gridBagAdd(panel7, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
        if(btn_load!=null)
                AwtX.gridBagAdd(panel7, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);

        MuiPanel panel8 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panel8, 0, -1, 1, 1, GridBagConstraints.EAST, lst_lut);
        AwtX.gridBagAdd(panel8, 0, -1, 1, 1, GridBagConstraints.EAST, lst_lutN);
        AwtX.gridBagAdd(panel8, 0, -1, 1, 1, GridBagConstraints.EAST, ni_lutKneeLeftX);
        AwtX.gridBagAdd(panel8, 0, -1, 1, 1, GridBagConstraints.EAST, ni_lutKneeLeftY);
        AwtX.gridBagAdd(panel8, 0, -1, 1, 1, GridBagConstraints.EAST, ni_lutKneeRightX);
        AwtX.gridBagAdd(panel8, 0, -1, 1, 1, GridBagConstraints.EAST, ni_lutKneeRightY);

        MuiPanel panel9 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(panel9, 0, -1, 1, 1, GridBagConstraints.EAST, txt_id);


        // harvestCameraSettings walks these six cards until getCardComponent throws.
        card = new MuiCard(this, 9<<16);
        card.addCard(sys, "Port", "CamPort", panel0, "Communication");
        card.addCard(sys, "Gain", "CamGain", panel2, "Gain");
        card.addCard(sys, "Mode", "CamMode", panel3, "Mode");
        card.addCard(sys, "Lut", "CamLut", panel8, "LUT");
        card.addCard(sys, "Misc", "CamMisc", panel7, "Miscellaneous");
        card.addCard(sys, "Info", "CamInfo", panel9, "Information");

        flp_panexp = new MuiFlip();
        flp_panexp.addFlip(false, new MuiPanel());
        // The exposure box holding flp_exp sits under key true and an empty panel under false. The
        // key is not chosen in this constructor.
        flp_panexp.addFlip(true, new MuiBox1(sys, "Exposure", flp_exp, 3407872, 0.5D));

        swingSetLayout(new BorderLayout());
        swingAdd("North", card);
        swingAdd("Center", flp_panexp);
        // The status box is added only when bit 0x4000 of flags is clear, and showAndTell runs
        // only when the NOSHOWANDTELL bit is clear.
        if((flags&0x4000)==0)
                swingAdd("South", new MuiBox1(pan_status, 3407872));
        if((flags&NOSHOWANDTELL)==0)
                showAndTell();
    }

    /**
     * Appends the exposure flip's settings, then each card's, into rs through snapSettings. The
     * loop has no bound and ends only when getCardComponent throws IllegalArgumentException.
     */
    @Override
    protected void harvestCameraSettings(RefString rs, Object params[])
    {
        snapSettings(rs, params, flp_panexp);
        // Walk the cards until the card container reports no more.
        for(int i = 1;; i++)
        {
            try
            {
                snapSettings(rs, params, card.getCardComponent(i));
            }
            catch(IllegalArgumentException e)
            {
                break;
            }
        }

    }

    /**
     * A fast list is active only when the channel is open or offline and the shutter mode matches
     * it: 77 for the manual list, 65 for the async one. The scan mode list needs only the channel
     * condition.
     */
    @Override
    protected void setMuiDisable(CameraState state)
    {
        PulnixClass1State pulnixState = (PulnixClass1State)state;
        boolean channelOpenOrOffline = isChannelOpenOrOffline();
        isChannelOpen();
        if(lst_scanMode!=null)
                lst_scanMode.setActive(channelOpenOrOffline, 0);
        if(lst_MShutterFast!=null)
                lst_MShutterFast.setActive(channelOpenOrOffline&&pulnixState.shutterMode==77, 0);
        if(lst_AShutterFast!=null)
                lst_AShutterFast.setActive(channelOpenOrOffline&&pulnixState.shutterMode==65, 0);
        super.setMuiDisable(pulnixState);
    }

    /**
     * Copies the three lists' values into the state, then lets the superclass copy its controls.
     * setMuiInput goes the other way.
     */
    @Override
    protected void getMuiInput(CameraState state, Object source)
    {
        PulnixTM6760State pulnixState = (PulnixTM6760State)state;
        if(lst_scanMode!=null)
                pulnixState.scanMode = lst_scanMode.getTheVar().get();
        if(lst_MShutterFast!=null)
                pulnixState.MShutterFast = lst_MShutterFast.getTheVar().get();
        if(lst_AShutterFast!=null)
                pulnixState.AShutterFast = lst_AShutterFast.getTheVar().get();
        super.getMuiInput(pulnixState, source);
    }

    @Override
    protected void setMuiInput(CameraState state)
    {
        PulnixTM6760State pulnixState = (PulnixTM6760State)state;
        if(lst_scanMode!=null)
                lst_scanMode.updateVar(pulnixState.scanMode);
        if(lst_MShutterFast!=null)
                lst_MShutterFast.updateVar(pulnixState.MShutterFast);
        if(lst_AShutterFast!=null)
                lst_AShutterFast.updateVar(pulnixState.AShutterFast);
        super.setMuiInput(pulnixState);
    }

    /**
     * The superclass runs first, then the shutter panel is picked. For example, shutter mode 65
     * with scan mode 0x102e4 gives AF, and 77 with 0x1e4 gives M. Any other shutter mode, such as
     * 80, leaves the shown panel unchanged.
     */
    @Override
    protected void setMuiConstraints(Object source, CameraState state)
    {
        PulnixClass1State pulnixState = (PulnixClass1State)state;
        super.setMuiConstraints(source, pulnixState);
        if(flp_exp!=null)
        {
                String flip = null;
                if(pulnixState.shutterMode == 77)
                        flip = "M";
                if(pulnixState.shutterMode == 65)
                        flip = "A";
                if(flip != null)
                {
                        if(pulnixState.scanMode == 0x102e4)
                                flip += "F";
                        flp_exp.setFlip(flip);
                }
        }
    }

    /**
     * When one of the four shutter lists is the source, its speed is turned into a code for each
     * other table by that table's ToCode method, then back into a speed through the matching
     * codeTo method. This way all four follow the edited list. Any other source changes nothing
     * here before the superclass runs.
     */
    @Override
    protected void setStateConstraints(Object source, CameraState state)
    {
        PulnixTM6760State pulnixState = (PulnixTM6760State)state;
        if(source == lst_MShutter)
        {
            pulnixState.AShutter = codeToAShutter(AShutterToCode(pulnixState.MShutter));
            pulnixState.MShutterFast = codeToMShutterFast(MShutterFastToCode(pulnixState.MShutter));
            pulnixState.AShutterFast = codeToAShutterFast(AShutterFastToCode(pulnixState.MShutter));
        }
        if(source == lst_AShutter)
        {
            pulnixState.MShutter = codeToMShutter(MShutterToCode(pulnixState.AShutter));
            pulnixState.MShutterFast = codeToMShutterFast(MShutterFastToCode(pulnixState.AShutter));
            pulnixState.AShutterFast = codeToAShutterFast(AShutterFastToCode(pulnixState.AShutter));
        }
        if(source == lst_MShutterFast)
        {
            pulnixState.MShutter = codeToMShutter(MShutterToCode(pulnixState.MShutterFast));
            pulnixState.AShutter = codeToAShutter(AShutterToCode(pulnixState.MShutterFast));
            pulnixState.AShutterFast = codeToAShutterFast(AShutterFastToCode(pulnixState.MShutterFast));
        }
        if(source == lst_AShutterFast)
        {
            pulnixState.MShutter = codeToMShutter(MShutterToCode(pulnixState.AShutterFast));
            pulnixState.AShutter = codeToAShutter(AShutterToCode(pulnixState.AShutterFast));
            pulnixState.MShutterFast = codeToMShutterFast(MShutterFastToCode(pulnixState.AShutterFast));
        }
        super.setStateConstraints(source, pulnixState);
    }

    /**
     * Empty override, so this hook does nothing for this camera.
     */
    @Override
    protected void stupidpause()
    {
    }

    /**
     * Sends only what differs from oldState, or everything when oldState is null. The scan mode
     * command goes first, then the shutter command, then whatever the superclass uploads. A scan
     * mode change also resends the shutter command, since the scan mode decides which table
     * supplies the code.
     */
    @Override
    protected int camUploadState(OutputStream out, CameraState newState, CameraState oldState) throws SerialControlException
    {
        PulnixTM6760State target = (PulnixTM6760State)newState;
        PulnixTM6760State previous = (PulnixTM6760State)oldState;
        // The cases are the list values in decimal. 484 is 0x1e4 and sends N1, 66020 is 0x102e4
        // and sends N0, 200 is 0x0c8 and sends N2, and 242 is 0x0f2 and sends N3, matching the two
        // bits parsebinningmode reads back. Any other value sends nothing.
        if(previous == null || target.scanMode != previous.scanMode)
            switch(target.scanMode)
            {
            case 484:
                    send(out, "N1");
                    break;

            case 66020:
                    send(out, "N0");
                    break;

            case 200:
                    send(out, "N2");
                    break;

            case 242:
                    send(out, "N3");
                    break;
            }
        if(previous == null ||
           target.scanMode != previous.scanMode ||
           target.shutterMode != previous.shutterMode ||
           target.MShutter != previous.MShutter ||
           target.AShutter != previous.AShutter ||
           target.MShutterFast != previous.MShutterFast ||
           target.AShutterFast != previous.AShutterFast)
        {
            // The digit sent is the table code that parseshuttermode reads back as j. For example,
            // code 3 at 60 fps stands for AShutterFast()[3], which is 16000.
            if(target.shutterMode == 65)
                if(target.scanMode != 0x102e4)
                        send(out, "SA" + IntX.toUpperCaseHex(AShutterToCode(target.AShutter), 1));
                else
                        send(out, "SA" + IntX.toUpperCaseHex(AShutterFastToCode(target.AShutterFast), 1));
            if(target.shutterMode == 77)
                if(target.scanMode != 0x102e4)
                        send(out, "SM" + IntX.toUpperCaseHex(MShutterToCode(target.MShutter), 1));
                else
                        send(out, "SM" + IntX.toUpperCaseHex(MShutterFastToCode(target.MShutterFast), 1));
            // SA9 uses code 9, which lies past both async tables (codes 0 to 8). parseshuttermode
            // turns mode bits 12 with j equal to 9 back into 80.
            if(target.shutterMode == 80)
                send(out, "SA9");
        }
        return super.camUploadState(out, target, previous);
    }

    /**
     * Reads the hex byte at reply characters 22 and 23 and keeps its low two bits. It maps 0 to
     * 0x102e4, 1 to 0x1e4, 2 to 0x0c8 and 3 to 0x0f2, the same pairing as N0 to N3. For example,
     * 05 gives 1 and so 30 fps. A byte that isn't hex becomes a SerialControlException with code
     * -13.
     */
    @Override
    protected void parsebinningmode(String command, String reply, PulnixClass1State state) throws SerialControlException
    {
        PulnixTM6760State pulnixState = (PulnixTM6760State)state;
        try
        {
            int i = Integer.parseInt(reply.substring(22, 24), 16) & 3;
            switch(i)
            {
            case 0:
                    pulnixState.scanMode = 0x102e4;
                    break;

            case 1:
                    pulnixState.scanMode = 0x1e4;
                    break;

            case 2:
                    pulnixState.scanMode = 0x0c8;
                    break;

            case 3:
                    pulnixState.scanMode = 0x0f2;
                    break;

            default:
                    MuiSystem.theErrorLog.postWarning(this, new Frase(errorMessage(mesgUnexpectedResponse, lst_scanMode.getLabel(), reply.substring(22, 24))));
                break;
            }
        }
        catch(NumberFormatException e)
        {
            throw new SerialControlException(-13, errorMessage(SerialControlException.mesgUnknown, command + "=" + reply));
        }
    }

    /**
     * Reads the mode byte at characters 22 and 23 (bits 0xc) and the code j at 26 and 27. The
     * table choice uses the scan mode already in the state, so the binning reply must be parsed
     * first. Bits 0 mean manual with both manual speeds 0, and 4 means manual with the speed from
     * j. Bits 12 mean async, or 80 when j is 9. Bits 8 only post a warning and leave the state
     * unchanged.
     */
    @Override
    protected void parseshuttermode(String command, String reply, PulnixClass1State state) throws SerialControlException
    {
        PulnixTM6760State pulnixState = (PulnixTM6760State)state;
        try
        {
            int i = Integer.parseInt(reply.substring(22, 24), 16);
            int j = Integer.parseInt(reply.substring(26, 28), 16);
            switch(i & 0xc)
            {
            case 0:
                    pulnixState.shutterMode = 77;
                    pulnixState.MShutter = 0;
                    pulnixState.MShutterFast = 0;
                    break;

            case 4:
                    pulnixState.shutterMode = 77;
                    if(pulnixState.scanMode != 0x102e4)
                            pulnixState.MShutter = codeToMShutter(j);
                    else
                            pulnixState.MShutterFast = codeToMShutterFast(j);
                    break;

            case 8:
                    MuiSystem.theErrorLog.postWarning(this, new Frase(errorMessage(mesgUnexpectedResponse, lst_shutterMode.getLabel(), reply.substring(22, 24))));
                    break;

            case 12:
                    if(j == 9)
                    {
                        pulnixState.shutterMode = 80;
                    } else
                    {
                        pulnixState.shutterMode = 65;
                        // For example, mode byte 0C with j equal to 3 at scan mode 0x102e4 sets
                        // AShutterFast to 16000.
                        if(pulnixState.scanMode != 0x102e4)
                                pulnixState.AShutter = codeToAShutter(j);
                        else
                                pulnixState.AShutterFast = codeToAShutterFast(j);
                    }
                    break;
            }
        }
        catch(NumberFormatException e)
        {
            throw new SerialControlException(-13, errorMessage(SerialControlException.mesgUnknown, command + "=" + reply));
        }
    }

    /**
     * The array index is the code exchanged with the camera, and entry 0 stands for no shutter.
     * Each call builds a new array.
     */
    @Override
    int[] MShutter()
    {
        return (new int[] {
            0, 125, 250, 500, 1000, 2000, 4000, 8000, 16000, 32000
        });
    }

    /**
     * The async table runs in falling order from code 1. The fast tables double every nonzero
     * entry, so async code 1 means 32000 normally and 64000 at 60 fps.
     */
    @Override
    int[] AShutter()
    {
        return (new int[] {
            0, 32000, 16000, 8000, 4000, 2000, 1000, 500, 250
        });
    }

    int[] MShutterFast()
    {
        return (new int[] {
            0, 250, 500, 1000, 2000, 4000, 8000, 16000, 32000, 64000
        });
    }

    int[] AShutterFast()
    {
        return (new int[] {
            0, 64000, 32000, 16000, 8000, 4000, 2000, 1000, 500
        });
    }

    /**
     * Negative or too-large codes give 0, the same as code 0.
     */
    int codeToMShutterFast(int i)
    {
        if(i < 0 || i >= MShutterFast().length)
            return 0;
        else
            return MShutterFast()[i];
    }

    int codeToAShutterFast(int i)
    {
        if(i < 0 || i >= AShutterFast().length)
            return 0;
        else
            return AShutterFast()[i];
    }

    /**
     * The speed-to-code step is left to the inherited shutterToCode, using the fast manual table.
     */
    int MShutterFastToCode(int i)
    {
        return shutterToCode(MShutterFast(), i);
    }

    int AShutterFastToCode(int i)
    {
        return shutterToCode(AShutterFast(), i);
    }

    MuiListInput lst_MShutterFast;
    MuiListInput lst_AShutterFast;
    MuiListInput lst_scanMode;
}
