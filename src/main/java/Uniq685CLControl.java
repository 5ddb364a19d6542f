/*
 * Builds the settings panel for Uniq 680 and 685 series cameras, using the same layout and event
 * flow as the 600-series panel. It adds a "Set Vref" switch and a Vref number field to the Misc
 * card, both bound to the vset and vref fields of Uniq600CLState. On upload, a "bn" command
 * carries vref while vset is nonzero and either value has changed. On parsing, vref is read as hex
 * from the token after "R" in a camera reply. The shutter tables are chosen by whether the model
 * name contains the 685 or the 680 model strings.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.OutputStream;
import java.util.StringTokenizer;

class Uniq685CLControl extends UniqClass1Control 
{
    /**
     * Switch bound to state.vset; while it is off, the Vref field is disabled and no "bn" command
     * is sent.
     */
    MuiOnInput on_vset;
    /**
     * Number field bound to state.vref and limited to 0 through 4095.
     */
    MuiNumInput ni_vref;
    
    public Uniq685CLControl(MuiInputee muiinputee, Uniq600CLState uniq600clstate, SerialControlParms serialcontrolparms, String s, String s1, SerialControl serialcontrol, int i)
    {
        super(muiinputee, uniq600clstate, serialcontrolparms, s, s1, serialcontrol, i);
        MuiPanel muipanel;
        MuiPanel muipanel1;
        MuiPanel muipanel2;
        MuiPanel muipanel3;
        MuiPanel muipanel4;
        MuiPanel muipanel5;
        MuiPanel muipanel6;
        MoiFrases moifrases = new MoiFrases(getClass());
        String s2 = "Identification, as reported by the camera.";
        String s3 = "Status, as reported by the camera.";
        String s4 = "See the Uniq camera's manual for more information.";
        String s5 = "Adjustment of the camera's operating mode.";
        // Both Vref controls are created right after super returns, so any earlier call to the
        // overrides finds them null; each override therefore guards them.
        ni_vref = new MuiNumInput(this, moifrases, "Vref", null, new RefIntVar(uniq600clstate.vref), new MoiConstraintLong(0L, 4095L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 0xc0410000);
        ni_vref.setTip(moifrases, s5 +"  "+ s4);
        on_vset = new MuiOnInput(this, new RefIntVar(uniq600clstate.vset), -1, 1, moifrases, "Set Vref", true, true, 48);
        // Reads the UI back into the state, then sets enable states before any panel exists;
        // flp_panexp is still null here, so its guard in setMuiDisable applies.
        getMuiInput(uniq600clstate, null);
        setMuiDisable(uniq600clstate);
        muipanel6 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(muipanel6, 0, -1, 1, 1, GridBagConstraints.EAST, pck_rs232parm);
        AwtX.gridBagAdd(muipanel6, 0, -1, 1, 1, GridBagConstraints.EAST, lst_ctrlmode);
        AwtX.gridBagAdd(muipanel6, 0, -1, 1, 1, GridBagConstraints.EAST, ni_retries);
        AwtX.gridBagAdd(muipanel6, 0, -1, 1, 1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets(50));
        AwtX.gridBagAdd(muipanel6, 0, -1, 1, 1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));
        muipanel = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(muipanel, 0, -1, 1, 1, GridBagConstraints.EAST, lst_cammode);
        AwtX.gridBagAdd(muipanel, 0, -1, 1, 1, GridBagConstraints.EAST, lst_speed);
        muipanel4 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(muipanel4, 0, -1, 1, 1, GridBagConstraints.EAST, lst_NMNSshutter);
        muipanel1 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(muipanel1, 0, -1, 1, 1, GridBagConstraints.EAST, lst_AMNSshutter);
        muipanel2 = new MuiPanel(new GridBagLayout());
        if(lst_NMDSshutter != null)
            AwtX.gridBagAdd(muipanel2, 0, -1, 1, 1, GridBagConstraints.EAST, lst_NMDSshutter);
        muipanel3 = new MuiPanel(new GridBagLayout());
        if(lst_AMDSshutter != null)
            AwtX.gridBagAdd(muipanel3, 0, -1, 1, 1, GridBagConstraints.EAST, lst_AMDSshutter);
        // Keys "NMNS" through "AMDS" select the panel for the current shutter list; for 685 models
        // the NMDS and AMDS panels stay empty because their tables are null.
        flp_exp = new MuiFlip();
        flp_exp.addFlip("NMNS", muipanel4);
        flp_exp.addFlip("AMNS", muipanel1);
        flp_exp.addFlip("NMDS", muipanel2);
        flp_exp.addFlip("AMDS", muipanel3);
        muipanel4 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(muipanel4, 0, -1, 1, 1, 1.0D, 0.0D, GridBagConstraints.EAST, ni_gain);
        AwtX.gridBagAdd(muipanel4, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0, 0, 0, 0));
        muipanel5 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(muipanel5, 0, -1, 1, 1, 1.0D, 0.0D, GridBagConstraints.EAST, ni_rawgain);
        AwtX.gridBagAdd(muipanel5, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_rawgain.getScrollPot(), new Insets(0, 0, 0, 0));
        // Gain pages are keyed 'c' for ni_gain and 'r' for ni_rawgain, with the gain mode controls
        // laid out in one row beneath them.
        flp_gain = new MuiFlip();
        flp_gain.addFlip('c', muipanel4);
        flp_gain.addFlip('r', muipanel5);
        dox_gainmode.setLayout(new GridLayout(1, 0));
        muipanel3 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(muipanel3, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, flp_gain);
        AwtX.gridBagAdd(muipanel3, 0, -1, 1, 1, GridBagConstraints.EAST, dox_gainmode);
		// The Misc card puts the Vref switch and field first, then the preset button, then save
		// and load if the base class made them.
		muipanel4 = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(muipanel4, 0, -1, 1, 1, GridBagConstraints.EAST, on_vset);
		AwtX.gridBagAdd(muipanel4, 0, -1, 1, 1, GridBagConstraints.EAST, ni_vref);
        AwtX.gridBagAdd(muipanel4, 0, -1, 1, 1, GridBagConstraints.EAST, btn_camPresets[0], MuiStyle.getScaledVerticalInsets(50));
	    if(btn_save != null)
			AwtX.gridBagAdd(muipanel4, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
	    if(btn_load != null)
			AwtX.gridBagAdd(muipanel4, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
        // The card order is Port, Gain, Mode, Misc; the names "Port" and "Gain" are the ones
        // matched in showAndTell and setMuiDisable.
        card = new MuiCard(this, 0x90000);
        card.addCard(moifrases, "Port", "CamPort", muipanel6, "Communication");
        card.addCard(moifrases, "Gain", "CamGain", muipanel3, "Gain");
        card.addCard(moifrases, "Mode", "CamMode", muipanel, "Timing & Mode");
        card.addCard(moifrases, "Misc", "CamMisc", muipanel4, "Miscellaneous");
        // False shows an empty panel and true shows the boxed exposure flip, hiding the exposure
        // controls on the Port card.
        flp_panexp = new MuiFlip();
        flp_panexp.addFlip(false, new MuiPanel());
        flp_panexp.addFlip(true, new MuiBox1(moifrases, "Exposure", flp_exp, 0x340000, 0.5D));
        swingSetLayout(new BorderLayout());
        swingAdd("North", card);
        swingAdd("Center", flp_panexp);
        swingAdd("South", new MuiBox1(pan_status, 0x340000));
	setMuiConstraints(null, uniq600clstate);

        if((i & NOSHOWANDTELL) == 0)
            showAndTell();
    }
    public void showAndTell()
    {
        setMuiDisable(state);
        rs232open(true);
		try {
			if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
				card.setCard("Gain");
				flp_panexp.setFlip(true);
			}
		} catch (IllegalArgumentException x) {
		}
    }
	/**
	 * Captures the exposure area, then cards from index 1 onward until getCardComponent throws
	 * IllegalArgumentException, which is the loop's only exit.
	 */
	protected void harvestCameraSettings( RefString r, Object [] onlyIfThese )
	{
		snapSettings(r,onlyIfThese,flp_panexp);

		int i = 1;

		try {
			for(;(true); i++)
				snapSettings(r, onlyIfThese, card.getCardComponent(i));
		} catch (IllegalArgumentException x) {}
	}
    protected void setMuiDisable(CameraState camerastate)
    {
        Uniq600CLState uniq600clstate = (Uniq600CLState)camerastate;
        // The switch follows the channel state alone, while the field also needs vset nonzero; for
        // example, with the channel open and vset 0, the switch is active and Vref is not.
        boolean flag1 = isChannelOpenOrOffline();
        isChannelOpen();
        if(on_vset != null)
            on_vset.setActive(flag1, 0);
        if(ni_vref != null)
            ni_vref.setActive(uniq600clstate.vset != 0 && flag1, 0);
        try {
			if (flp_panexp != null)
				flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
        } catch (IllegalArgumentException x) { }

        super.setMuiDisable(uniq600clstate);
    }
    /**
     * Copies the switch and field values into vset and vref before the base class reads its own
     * controls.
     */
    protected void getMuiInput(CameraState camerastate, Object obj)
    {
        Uniq600CLState uniq600clstate = (Uniq600CLState)camerastate;
        if(on_vset != null)
            uniq600clstate.vset = on_vset.getTheVar().get();
        if(ni_vref != null)
            uniq600clstate.vref = ((RefInt)ni_vref.getTheVar()).get();
        super.getMuiInput(camerastate, obj);
    }
    /**
     * Pushes vset and vref into the two controls, then lets the base class update the rest.
     */
    protected void setMuiInput(CameraState camerastate)
    {
        Uniq600CLState uniq600clstate = (Uniq600CLState)camerastate;
        if(on_vset != null)
            on_vset.updateVar(uniq600clstate.vset);
        if(ni_vref != null)
            ni_vref.updateVar(uniq600clstate.vref);
        super.setMuiInput(camerastate);
    }
    protected void setStateConstraints(Object obj, CameraState camerastate)
    {
        Uniq600CLState uniq600clstate = (Uniq600CLState)camerastate;
		// A model name starting with "UC" forces speed 1 and binning 0x101 before base constraints
		// run.
		if (cameraModel.startsWith("UC")) {
		    uniq600clstate.speed = 1;
			uniq600clstate.binning = 0x101;
		}

        super.setStateConstraints(obj, uniq600clstate);
    }
	/**
	 * The first match wins: a name containing UP685 or UC685 gets the 110-based table, UP680 or
	 * UC680 gets the 60-based one, and any other name gets null.
	 */
	int [] NMNSShutter() {
		if((cameraModel.indexOf("UP685") >= 0) || (cameraModel.indexOf("UC685") >= 0))
			return(new int [] {110, 125, 250, 500, 1000, 2000, 4000, 5000, 6000, 8000, 10000, 12500, 15000, 20000, 31000, 62000});
		if((cameraModel.indexOf("UP680") >= 0) || (cameraModel.indexOf("UC680") >= 0))
			return(new int [] {60, 125, 250, 500, 1000, 2000, 4000, 5000, 6000, 8000, 10000, 12500, 15000, 20000, 31000, 62000});
		return(null);
		}
	/**
	 * 685 models have no NMDS table; 680 models get 16 values starting at 120.
	 */
	int [] NMDSShutter() {
		if((cameraModel.indexOf("UP685") >= 0) || (cameraModel.indexOf("UC685") >= 0))
			return(null);
		if((cameraModel.indexOf("UP680") >= 0) || (cameraModel.indexOf("UC680") >= 0))
			return(new int [] {120, 250, 500, 1000, 2000, 4000, 5000, 6000, 8000, 9000, 10000, 12500, 15000, 20000, 31000, 62000});
		return(null);
		}
	/**
	 * Both AMNS tables end in -1 and differ only in the first entry, 110 for 685 and 60 for 680.
	 */
	int [] AMNSShutter() {
		if((cameraModel.indexOf("UP685") >= 0) || (cameraModel.indexOf("UC685") >= 0))
			return(new int [] {110, 250, 500, 1000, 2000, 4000, 5000, 6000, 8000, 10000, 12000, 15000, 20000, 31000, 62000, -1});
		if((cameraModel.indexOf("UP680") >= 0) || (cameraModel.indexOf("UC680") >= 0))
			return(new int [] {60, 250, 500, 1000, 2000, 4000, 5000, 6000, 8000, 10000, 12000, 15000, 20000, 31000, 62000, -1});
		return(null);
		}
	/**
	 * Only 680 models get an AMDS table; it matches the 680 NMDS table except for 12000 in place
	 * of 9000, with -1 added at the end.
	 */
	int [] AMDSShutter() {
		if((cameraModel.indexOf("UP685") >= 0) || (cameraModel.indexOf("UC685") >= 0))
			return(null);
		if((cameraModel.indexOf("UP680") >= 0) || (cameraModel.indexOf("UC680") >= 0))
			return(new int [] {120, 250, 500, 1000, 2000, 4000, 5000, 6000, 8000, 10000, 12000, 15000, 20000, 31000, 62000, -1});
		return(null);
		}
    protected int camUploadState(OutputStream outputstream, CameraState camerastate, CameraState camerastate1)
        throws SerialControlException
    {
        Uniq600CLState uniq600clstate = (Uniq600CLState)camerastate;
        Uniq600CLState uniq600clstate1 = (Uniq600CLState)camerastate1;
        // With no previous state every upload sends vref, provided vset is nonzero. For example, a
        // previous vref of 100, a new vref of 200 and vset 1 send "bn" with 200. With vset 0,
        // nothing is sent even if vref changed.
        if((uniq600clstate1 == null || uniq600clstate.vset != uniq600clstate1.vset || uniq600clstate.vref != uniq600clstate1.vref) && uniq600clstate.vset != 0)
            xmt(outputstream, "bn", uniq600clstate.vref, 3);
        return super.camUploadState(outputstream, uniq600clstate, uniq600clstate1);
    }
    protected void camDownloadState(CameraState camerastate)
        throws SerialControlException
    {
        super.camDownloadState((Uniq600CLState)camerastate);
    }
    void parseRP(UniqClass1State uniqclass1state, String s)
    {
        Uniq600CLState uniq600clstate = (Uniq600CLState)uniqclass1state;
        // The base parser runs first; this pass then scans the same whitespace-separated reply for
        // the token "R".
        super.parseRP(uniq600clstate, s);
        try {
            for(StringTokenizer stringtokenizer = new StringTokenizer(s); stringtokenizer.hasMoreTokens();) {
                String s1 = stringtokenizer.nextToken();
                // The next token is parsed as hex, so "R 1F4" sets vref to 500. An "R" that is the
                // last token is ignored, and a later "R" overwrites an earlier one.
                if(s1.equals("R") && stringtokenizer.hasMoreTokens())
                    uniq600clstate.vref = Integer.parseInt(stringtokenizer.nextToken(), 16);
            }

        }
        catch(NumberFormatException numberformatexception) {
            // A bad hex token stops the scan, leaves vref as it was, and posts error -15 with the
            // raw reply.
            MuiSystem.theErrorLog.post(this, new SerialControlException(-15, errorMessage(SerialControlException.mesgBadResponse, "", s)));
        }
    }
    /**
     * Card changes only refresh enable state and exposure visibility; input events are saved into
     * the state before being passed on through muiAction1.
     */
    public void muiAction(Object obj, Object obj1, Object obj2)
    {
        if(obj == card) {
            setMuiDisable(state);
            return;
        }
        if(obj instanceof MuiInput)
            getMuiInput(obj);
        super.muiAction1(obj, obj1);
    }
}
