/*
 * Builds the settings panel for a Uniq 600-series camera on a serial link, and routes each panel
 * event into the shared camera state. The constructor first pulls the state into the inherited
 * controls and sets which ones are enabled. It then lays out four cards (Port, Gain, Mode, Misc)
 * above an exposure box and a status box, and can open the port at once through showAndTell. The
 * exposure box is swapped for an empty panel whenever the Port card is showing. The remaining
 * overrides cast the state to Uniq600CLState and defer to UniqClass1Control, apart from a speed
 * and binning override for "UC" models.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.OutputStream;

class Uniq610CLControl extends UniqClass1Control {
    /**
     * Bit NOSHOWANDTELL in i skips the final showAndTell, so a caller can build the panel without
     * touching the serial port.
     */
    public Uniq610CLControl(MuiInputee muiinputee, Uniq600CLState uniq600clstate, SerialControlParms serialcontrolparms, String s, String s1, SerialControl serialcontrol, int i)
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
        getMuiInput(uniq600clstate, null);
        // This runs before card and flp_panexp are built, which is why setMuiDisable tests
        // flp_panexp for null before reading the current card.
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
        // The NMDS and AMDS lists are added only if present, so their flip panels can stay empty;
        // both shutter tables below return null for this model.
        if(lst_NMDSshutter != null)
            AwtX.gridBagAdd(muipanel2, 0, -1, 1, 1, GridBagConstraints.EAST, lst_NMDSshutter);
        muipanel3 = new MuiPanel(new GridBagLayout());
        if(lst_AMDSshutter != null)
            AwtX.gridBagAdd(muipanel3, 0, -1, 1, 1, GridBagConstraints.EAST, lst_AMDSshutter);
        // The exposure flip is keyed by the four names "NMNS", "AMNS", "NMDS" and "AMDS", and each
        // key shows the panel holding the matching shutter list.
        flp_exp = new MuiFlip();
        flp_exp.addFlip("NMNS", muipanel4);
        flp_exp.addFlip("AMNS", muipanel1);
        flp_exp.addFlip("NMDS", muipanel2);
        flp_exp.addFlip("AMDS", muipanel3);
        muipanel4 = new MuiPanel(new GridBagLayout());
        // Each gain panel pairs the number field, which takes all the horizontal weight, with its
        // scroll control below it, stretched to full width.
        AwtX.gridBagAdd(muipanel4, 0, -1, 1, 1, 1.0D, 0.0D, GridBagConstraints.EAST, ni_gain);
        AwtX.gridBagAdd(muipanel4, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot(), new Insets(0, 0, 0, 0));
        muipanel5 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(muipanel5, 0, -1, 1, 1, 1.0D, 0.0D, GridBagConstraints.EAST, ni_rawgain);
        AwtX.gridBagAdd(muipanel5, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_rawgain.getScrollPot(), new Insets(0, 0, 0, 0));
        // The gain flip holds two pages, keyed 'c' for the ni_gain panel and 'r' for the
        // ni_rawgain panel.
        flp_gain = new MuiFlip();
        flp_gain.addFlip('c', muipanel4);
        flp_gain.addFlip('r', muipanel5);
        dox_gainmode.setLayout(new GridLayout(1, 0));
        // The muipanel3 variable is reused here; the AMDS panel it held is already owned by
        // flp_exp.
        muipanel3 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(muipanel3, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, flp_gain);
        AwtX.gridBagAdd(muipanel3, 0, -1, 1, 1, GridBagConstraints.EAST, dox_gainmode);
		// The muipanel4 variable is reused a third time for the Misc card: a preset button, then
		// the save and load buttons only when the base class created them.
		muipanel4 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(muipanel4, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camPresets[0], MuiStyle.getScaledVerticalInsets(50));
	    if(btn_save != null)
			AwtX.gridBagAdd(muipanel4, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
	    if(btn_load != null)
			AwtX.gridBagAdd(muipanel4, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
        // Cards are added in the order Port, Gain, Mode, Misc, and the names "Port" and "Gain" are
        // what showAndTell and setMuiDisable compare against.
        card = new MuiCard(this, 0x90000);
        card.addCard(moifrases, "Port", "CamPort", muipanel6, "Communication");
        card.addCard(moifrases, "Gain", "CamGain", muipanel3, "Gain");
        card.addCard(moifrases, "Mode", "CamMode", muipanel, "Timing & Mode");
        card.addCard(moifrases, "Misc", "CamMisc", muipanel4, "Miscellaneous");
        // Key false shows an empty panel and key true shows the boxed exposure flip, so the
        // exposure controls are hidden while the Port card is current.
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
	 * Snapshots the exposure area, then each card from index 1 upward, so the card at index 0 is
	 * skipped. The loop has no bound and ends only when getCardComponent throws
	 * IllegalArgumentException past the last card.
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
        isChannelOpenOrOffline();
        isChannelOpen();
        // The exposure box is shown for every card except "Port". An IllegalArgumentException from
        // the card lookup is ignored, leaving the flip as it was.
        try {
			if (flp_panexp != null)
				flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));
        } catch (IllegalArgumentException x) { }
        super.setMuiDisable(uniq600clstate);
    }
    protected void getMuiInput(CameraState camerastate, Object obj)
    {
        Uniq600CLState uniq600clstate = (Uniq600CLState)camerastate;
        super.getMuiInput(camerastate, obj);
    }
    protected void setMuiInput(CameraState camerastate)
    {
        Uniq600CLState uniq600clstate = (Uniq600CLState)camerastate;
        super.setMuiInput(camerastate);
    }
    protected void setStateConstraints(Object obj, CameraState camerastate)
    {
        Uniq600CLState uniq600clstate = (Uniq600CLState)camerastate;
		// For a model name starting with "UC", speed is forced to 1 and binning to 0x101 before
		// the base constraints are applied, whatever the user chose.
		if (cameraModel.startsWith("UC")) {
		    uniq600clstate.speed = 1;
			uniq600clstate.binning = 0x101;
		}

        super.setStateConstraints(obj, uniq600clstate);
    }
	/**
	 * Fixed table of 16 values for the NMNS shutter list, starting at 110 and ending at 62000.
	 */
	int [] NMNSShutter() {
		return(new int [] {110, 125, 250, 500, 1000, 2000, 4000, 5000, 6000, 8000, 10000, 12500, 15000, 20000, 31000, 62000});
		}
	int [] NMDSShutter() {
		return(null);
		}
	/**
	 * The AMNS table has 15 values ending at 62000, followed by a -1 entry.
	 */
	int [] AMNSShutter() {
		return(new int [] {110, 250, 500, 1000, 2000, 4000, 5000, 6000, 8000, 10000, 12000, 15000, 20000, 31000, 62000, -1});
		}
	int [] AMDSShutter() {
		return(null);
		}
    protected int camUploadState(OutputStream outputstream, CameraState camerastate, CameraState camerastate1)
        throws SerialControlException
    {
        Uniq600CLState uniq600clstate = (Uniq600CLState)camerastate;
        Uniq600CLState uniq600clstate1 = (Uniq600CLState)camerastate1;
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
        super.parseRP(uniq600clstate, s);
    }
    /**
     * A card switch only refreshes enabled state and exposure visibility. Any other MuiInput
     * source is first read back into the state, and then every event goes to muiAction1.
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
