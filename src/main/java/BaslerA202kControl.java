/*
 * Builds a tabbed Swing control panel for a serial-controlled area camera and converts its
 * settings to and from camera register values. The constructor creates list and numeric inputs
 * seeded from a BaslerA202kState, copies their values back into the state, applies the state and
 * widget constraints, and lays the inputs out on named cards. User edits arrive through muiAction,
 * which copies widget values into the state. setStateConstraints then ties AOI edges to sizes and
 * exposure to period, and setMuiConstraints derives exposure and period limits from the maximum
 * frame rate. camUploadState writes settings as register values, and camDownloadState reads the
 * registers back through the inverse conversions, using the reference gains that camDownloadID
 * fetches.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.OutputStream;

/**
 * Most methods below dereference these widget fields without null checks, so they assume the
 * constructor has finished; only getMuiInput guards against an unset lst_outputMode.
 */
class BaslerA202kControl extends BaslerClass1Control {
	MuiCard card;
	MuiFlip flp_panexp;
	MuiListInput lst_outputMode, lst_expMode;
	MuiListInput lst_digitalShift, lst_binning;
	MuiListInput lst_testimage;
	MuiNumInput ni_exposure, ni_period;
	MuiNumInput ni_aoiLeft, ni_aoiWidth, ni_aoiTop, ni_aoiHeight;
	MuiNumInput ni_gain, ni_offset, ni_offsetbalance;
	MuiNumInput ni_refgainleft, ni_refgainright;
	/**
	 * Set from the constructor's name argument; a color camera has binning fixed at 1 × 1 and the
	 * binning list kept inactive.
	 */
	boolean isColor = false;

	public BaslerA202kControl(MuiInputee inputee, BaslerA202kState state,
			SerialControlParms parms, String title, String name,
			SerialControl control, int flags) {
		super(inputee,state,parms,title,name,control);
		// The case-insensitive "C" suffix test runs before lst_binning is built, so the list
		// starts at 0x101. The high byte holds the first factor shown in the binning labels and
		// the low byte the second, so 0x102 is shown as 1 × 2.
		if (name.toUpperCase().endsWith("C")) {isColor=true; state.binning = 0x101;}
		MoiFrases frases = new MoiFrases(this.getClass());
		String block1 = "Identification, as reported by the camera.";
		String block2 = "Status, as reported by the camera.";
		String block3 = "See the Basler camera's manual for more information.";
		String block4 = "Adjustment of the camera's operating mode.";

		// RefIntVar receives the int value of the field, not the field, so edits reach the state
		// only through getMuiInput and state changes reach the widget only through setMuiInput.
		lst_outputMode = new MuiListInput(this, new RefIntVar(state.outputMode), frases,
				"Output Mode",MuiStyle.intWidth,true,0);
		// These item values are matched in camUploadState and camDownloadState against codes 1 and
		// 3 of register 0xC0.
		lst_outputMode.addItem(frases,"8 Bit 2 Chan.",0x208);
		lst_outputMode.addItem(frases,"10 Bit 2 Chan.",0x20A);
		lst_outputMode.fixVar();
		lst_outputMode.setTip(frases,block4+"  "+block3);
		lst_expMode = new MuiListInput(this, new RefIntVar(state.expMode), frases,
				"Exposure Mode",MuiStyle.intWidth,true,0);
		// Upload sends register 0xA0 code 0 for the 'p','f' value, 4 for 'l','x' and 5 for
		// 'p','x'; download maps those codes back.
		lst_expMode.addItem(frases,"Free Run Prog.",IntX.CC('p','f'));
		lst_expMode.addItem(frases,"EXSYNC Level",IntX.CC('l','x'));
		lst_expMode.addItem(frases,"EXSYNC Prog.",IntX.CC('p','x'));
		lst_expMode.fixVar();
		lst_expMode.setTip(frases,block4+"  "+block3);

		lst_digitalShift = new MuiListInput(this, new RefIntVar(state.digitalShift), frases,
				"Digital Gain",MuiStyle.intWidth,true,0);
		// The selected shift count is written unchanged to register 0xA5.
		lst_digitalShift.addItem(frases,"0 Bits",0);
		lst_digitalShift.addItem(frases,"1 Bit",1);
		lst_digitalShift.addItem(frases,"2 Bits",2);
		lst_digitalShift.addItem(frases,"3 Bits",3);
		lst_digitalShift.fixVar();
		lst_digitalShift.setTip(frases,block4+"  "+block3);

		// This starting range is provisional; setMuiConstraints replaces it with limits derived
		// from the timer constants and the frame rate before the constructor returns.
		ni_exposure = new MuiNumInput(this, frases, "Exposure", null, new RefDblVar(state.exposure),
				new MoiConstraintDblTime(1E-3,0xFFFFFF/1E3,'i',0xFFFFF), new MoiStrDblTime('f',3,MuiStyle.intWidth,0x7,2,2),
				new MoiIncDecDbl(10.0), MuiStyle.intWidth,0xd4510000);
		ni_exposure.setTip(frases,block4+"  "+block3);
		ni_period = new MuiNumInput(this, frases, "Frame Period", null, new RefDblVar(state.period),
				new MoiConstraintDblTime(1E-3,0xFFFFFF/1E3,'i',0xFFFFF), new MoiStrDblTime('f',3,MuiStyle.intWidth,0x20007,2,2),
				new MoiIncDecDbl(10.0), MuiStyle.intWidth,0xd4510000);
		ni_period.setTip(frases,block4+"  "+block3);

		// AOI positions step by 2 and are limited to 0..1002, and sizes to 2..1004;
		// setStateConstraints also keeps position plus size within 1004.
		ni_aoiLeft = new MuiNumInput(this, frases, "AOI Left", null, new RefIntVar(state.aoiLeft),
				new MoiConstraintLongOdd(0,1002,false), new MoiStrLong(10),
				new MoiIncDecLong(2), MuiStyle.intWidth,0xC0410000);
		ni_aoiWidth = new MuiNumInput(this, frases, "AOI Width", null, new RefIntVar(state.aoiWidth),
				new MoiConstraintLongOdd(2,1004,false), new MoiStrLong(10),
				new MoiIncDecLong(2), MuiStyle.intWidth,0xC0410000);
		ni_aoiTop = new MuiNumInput(this, frases, "AOI Top", null, new RefIntVar(state.aoiTop),
				new MoiConstraintLongOdd(0,1002,false), new MoiStrLong(10),
				new MoiIncDecLong(2), MuiStyle.intWidth,0xC0410000);
		ni_aoiHeight = new MuiNumInput(this, frases, "AOI Height", null, new RefIntVar(state.aoiHeight),
				new MoiConstraintLongOdd(2,1004,false), new MoiStrLong(10),
				new MoiIncDecLong(2), MuiStyle.intWidth,0xC0410000);
		ni_aoiLeft.setTip(frases,block4+"  "+block3);
		ni_aoiTop.setTip(frases,block4+"  "+block3);
		ni_aoiWidth.setTip(frases,block4+"  "+block3);
		ni_aoiHeight.setTip(frases,block4+"  "+block3);

		// Entered in dB; camUploadState turns this one value into a separate register value for
		// each side through gain() and that side's reference gain.
		ni_gain = new MuiNumInput(this, frases, "Gain", null, new RefDblVar(state.gain),
				new MoiConstraintDbl(0.0,28.06,'i',0x800), new MoiStrDbl('f',1,MuiStyle.intWidth),
				new MoiIncDecDbl(1.0), MuiStyle.intWidth,0xd4510000);
		ni_gain.setUnits(frases,"dB");
		ni_gain.setTip(frases,block4+"  "+block3);
		ni_offset = new MuiNumInput(this, frases, "Offset", null, new RefIntVar(state.offset),
				new MoiConstraintLong(0,255,'i',0x100), new MoiStrLong(10),
				new MoiIncDecLong(1), MuiStyle.intWidth,0xd4510000);
		ni_offset.setTip(frases,block4+"  "+block3);
		// Ranges over -255..255; camUploadState splits it into opposite shifts of the two offset
		// registers around the common offset.
		ni_offsetbalance = new MuiNumInput(this, frases, "Offset Balance", null, new RefIntVar(state.offsetbalance),
				new MoiConstraintLong(-255,255), new MoiStrLong(10),
				new MoiIncDecLong(1), MuiStyle.intWidth,0xC0410000);
		ni_offsetbalance.setTip(frases,block4+"  "+block3);

		// The selected value, 0 to 3, is written unchanged to register 0xA1.
		lst_testimage = new MuiListInput(this, new RefIntVar(state.testimage), frases,
				"Test Image",MuiStyle.intWidth,true,0);
		lst_testimage.addItem(frases,"Off",0);
		lst_testimage.addItem(frases,"Diagonal",1);
		lst_testimage.addItem(frases,"Moving",2);
		lst_testimage.addItem(frases,"Vert/Horz",3);
		lst_testimage.fixVar();
		lst_testimage.setTip(frases,block4+"  "+block3);

		// These have no constraint or step object and setMuiDisable always makes them inactive, so
		// they only display the values read in camDownloadID.
		ni_refgainleft = new MuiNumInput(this, frases, "Ref. Gain, Left", null,
				new RefDblVar(state.refgainleft),null,
				new MoiStrDbl('f',4,MuiStyle.intWidth), null, MuiStyle.intWidth, false, 3);
		ni_refgainright = new MuiNumInput(this, frases, "Ref. Gain, Right", null,
				new RefDblVar(state.refgainright),null,
				new MoiStrDbl('f',4,MuiStyle.intWidth), null, MuiStyle.intWidth,false,3);
		ni_refgainleft.setTip(frases,block1+"  "+block3);
		ni_refgainright.setTip(frases,block1+"  "+block3);

		lst_binning = new MuiListInput(this, new RefIntVar(state.binning), frases,
				"Binning",MuiStyle.intWidth,true,0);
		lst_binning.addItem(frases,"1 \u00d7 1",0x101);
		lst_binning.addItem(frases,"1 \u00d7 2",0x102);
		lst_binning.addItem(frases,"2 \u00d7 1",0x201);
		lst_binning.addItem(frases,"2 \u00d7 2",0x202);
		lst_binning.fixVar();
		lst_binning.setTip(frases,block1+"  "+block3);

		// Order matters: the widget values go into the state first, then every coupling is applied
		// with a null source. setMuiConstraints comes last because its frame-rate limit reads the
		// already clamped aoiHeight and binning.
		getMuiInput(state,null);
		setStateConstraints(null,state);
		setMuiConstraints(null,state);

		// pck_rs232parm, lst_ctrlmode, lst_logging and btn_exportCommands come from the
		// superclass; this panel becomes the "Port" card.
		MuiPanel panconn = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panconn,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(panconn,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(panconn,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, lst_logging,
				MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(panconn,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, btn_exportCommands,
				MuiStyle.getScaledVerticalInsets(25));

		MuiPanel pangain = new MuiPanel(new GridBagLayout());
		// Gain and offset are each followed by their scroll control, stretched horizontally, while
		// the remaining inputs keep their natural width.
		AwtX.gridBagAdd(pangain,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, GridBagConstraints.NONE, ni_gain);
		AwtX.gridBagAdd(pangain,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_gain.getScrollPot());
		AwtX.gridBagAdd(pangain,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, GridBagConstraints.NONE, ni_offset);
		AwtX.gridBagAdd(pangain,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_offset.getScrollPot());
		AwtX.gridBagAdd(pangain,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, ni_offsetbalance);
		AwtX.gridBagAdd(pangain,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, lst_digitalShift);

		MuiPanel panexp = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panexp,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, GridBagConstraints.NONE, ni_exposure,
				MuiStyle.getScaledVerticalInsets(25));
		AwtX.gridBagAdd(panexp,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_exposure.getScrollPot());
		AwtX.gridBagAdd(panexp,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, GridBagConstraints.NONE, ni_period);
		AwtX.gridBagAdd(panexp,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, ni_period.getScrollPot());

		MuiPanel panaoi = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panaoi,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, lst_binning);
		AwtX.gridBagAdd(panaoi,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, ni_aoiWidth);
		AwtX.gridBagAdd(panaoi,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, ni_aoiLeft);
		AwtX.gridBagAdd(panaoi,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, ni_aoiHeight);
		AwtX.gridBagAdd(panaoi,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, ni_aoiTop);

		MuiPanel panmode = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panmode,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, lst_expMode);
		AwtX.gridBagAdd(panmode,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, lst_outputMode);
		AwtX.gridBagAdd(panmode,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, lst_testimage);

		MuiPanel panstat = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panstat,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, ni_camstatus);
		AwtX.gridBagAdd(panstat,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, btn_camUpdateID,
				MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(panstat,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, btn_reset,
				MuiStyle.getScaledVerticalInsets());
		// The superclass may leave the save and load buttons null, so each is added only when it
		// exists.
		if (btn_save!=null) AwtX.gridBagAdd(panstat,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
		if (btn_load!=null) AwtX.gridBagAdd(panstat,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);

		// Assigns the inherited paninfo field rather than a local, so the superclass can reach the
		// information panel.
		paninfo = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, txt_vendor);
		AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, txt_model);
		AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, txt_id);
		AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, txt_serial);
		AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, txt_ctrlFirmware);
		AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, txt_fpgaFirmware);
		AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, ni_refgainleft);
		AwtX.gridBagAdd(paninfo,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST, ni_refgainright);

			// The names given here ("Port", "Gain" and the others) are what showAndTell and
			// setMuiDisable compare against getCurrentCardName, and harvestCameraSettings walks
			// these cards by index.
			card = new MuiCard(this, 0x90000);
			card.addCard(frases,"Port","CamPort",panconn,"Communication");
			card.addCard(frases,"Gain","CamGain",pangain,"Gain & Offset");
			card.addCard(frases,"Mode","CamMode",panmode,"Timing & Mode");
			card.addCard(frases,"AOI","CamAOI",panaoi,"Area of Interest");
			card.addCard(frases,"Stat","CamStat",panstat,"Status");
			card.addCard(frases,"Info","CamInfo",new MuiScrollPanel(
				paninfo, 0, 3),
				"Information");

		// Flip state false shows an empty panel and true shows the exposure box; setMuiDisable
		// shows the box on every card except "Port".
		flp_panexp = new MuiFlip();
		flp_panexp.addFlip(false,new MuiPanel());
		flp_panexp.addFlip(true,new MuiBox1(frases,"Exposure & Rate",panexp,
			0x340000,0.500));

		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.NORTH,card);
		swingAdd(BorderLayout.CENTER,flp_panexp);
		swingAdd(BorderLayout.SOUTH,new MuiBox1(pan_status,
				0x340000));

		// Callers passing NOSHOWANDTELL can finish their own setup first and call showAndTell
		// themselves.
		if ((flags&NOSHOWANDTELL)==0) showAndTell();
	}

	/**
	 * Refreshes enable states, opens the serial port, and, if the link is usable while the "Port"
	 * card is still showing, moves to the "Gain" card with the exposure box visible. An
	 * IllegalArgumentException from the card calls is ignored, leaving the card unchanged.
	 */
	public void showAndTell() {
		setMuiDisable(state);
		rs232open(true);
		try {if (isChannelOpenOrOffline()&&card.getCurrentCardName().equals("Port"))
			{card.setCard("Gain"); flp_panexp.setFlip(true);}}
		catch (IllegalArgumentException e) {};
	}

	/**
	 * Snapshots the exposure flip first, then the component of each card from index 1 upward.
	 */
	protected void harvestCameraSettings(RefString rs, Object[] params) {
		snapSettings(rs,params,flp_panexp);
		// walk the cards until the index runs past the last one
		for (int i=1; ; i++) { try {
			snapSettings(rs,params,card.getCardComponent(i));
		} catch (IllegalArgumentException e) {break;}}
	}

	protected void setMuiDisable(CameraState state) {
		BaslerA202kState cam = (BaslerA202kState) state;
		boolean open = isChannelOpenOrOffline(); isChannelOpen();
		ni_gain.setActive(open,0);
		ni_offset.setActive(open,0);
		ni_offsetbalance.setActive(open,0);
		ni_aoiWidth.setActive(open,0);
		ni_aoiLeft.setActive(open,0);
		ni_aoiHeight.setActive(open,0);
		ni_aoiTop.setActive(open,0);
		// Binning can be edited only on monochrome cameras, because color cameras keep 1 × 1.
		lst_binning.setActive(open&&!isColor,0);
		lst_expMode.setActive(open,0);
		lst_outputMode.setActive(open,0);
		lst_testimage.setActive(open,0);
		lst_digitalShift.setActive(open,0);
		// Exposure is editable in the two programmable modes ('p','f' and 'p','x') and period only
		// in free-run 'p','f', so in 'l','x' mode both are inactive.
		ni_exposure.setActive(open &&
			(cam.expMode == IntX.CC('p','f') || cam.expMode == IntX.CC('p','x')),0);
		ni_period.setActive(open&&cam.expMode == IntX.CC('p','f'),0);
		ni_refgainleft.setActive(false,open?3:0);
		ni_refgainright.setActive(false,open?3:0);
		// Shows the exposure box on every card except "Port"; an IllegalArgumentException from the
		// card query is ignored and the flip keeps its state.
		try {flp_panexp.setFlip(!card.getCurrentCardName().equals("Port"));}
		catch (IllegalArgumentException e) {};
		super.setMuiDisable(cam);
	}

	/**
	 * Copies every editable widget value into the state; the reference gains are left alone
	 * because they come only from the camera. When lst_outputMode is null only the superclass part
	 * runs.
	 */
	protected void getMuiInput(CameraState state, Object source) {
		BaslerA202kState cam=(BaslerA202kState) state;
		if (lst_outputMode!=null) {
			cam.outputMode = lst_outputMode.getTheVar().get();
			cam.expMode = lst_expMode.getTheVar().get();
			cam.digitalShift = lst_digitalShift.getTheVar().get();
			cam.binning = lst_binning.getTheVar().get();
			cam.testimage = lst_testimage.getTheVar().get();
			cam.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
			cam.period = ((RefDbl) ni_period.getTheVar()).get();
			cam.aoiLeft = ((RefInt) ni_aoiLeft.getTheVar()).get();
			cam.aoiWidth = ((RefInt) ni_aoiWidth.getTheVar()).get();
			cam.aoiTop = ((RefInt) ni_aoiTop.getTheVar()).get();
			cam.aoiHeight = ((RefInt) ni_aoiHeight.getTheVar()).get();
			cam.gain = ((RefDbl) ni_gain.getTheVar()).get();
			cam.offset = ((RefInt) ni_offset.getTheVar()).get();
			cam.offsetbalance = ((RefInt) ni_offsetbalance.getTheVar()).get();
		}
		super.getMuiInput(cam,source);
	}

	/**
	 * Pushes every state field into its widget, including the read-only reference gains, and then
	 * lets the superclass update its own inputs.
	 */
	protected void setMuiInput(CameraState state) {
		BaslerA202kState cam=(BaslerA202kState) state;
		ni_gain.updateVar(cam.gain);
		ni_offset.updateVar(cam.offset);
		ni_offsetbalance.updateVar(cam.offsetbalance);
		ni_aoiHeight.updateVar(cam.aoiHeight);
		ni_aoiTop.updateVar(cam.aoiTop);
		ni_aoiWidth.updateVar(cam.aoiWidth);
		ni_aoiLeft.updateVar(cam.aoiLeft);
		lst_expMode.updateVar(cam.expMode);
		lst_outputMode.updateVar(cam.outputMode);
		lst_testimage.updateVar(cam.testimage);
		lst_digitalShift.updateVar(cam.digitalShift);
		lst_binning.updateVar(cam.binning);
		ni_exposure.updateVar(cam.exposure);
		ni_period.updateVar(cam.period);
		ni_refgainleft.updateVar(cam.refgainleft);
		ni_refgainright.updateVar(cam.refgainright);
		super.setMuiInput(cam);
	}

	/**
	 * Timing constants in the units of exposure and period, used to derive input limits and the
	 * exposure and period register values; MAXWIDTH and MAXHEIGHT match the 1004 limit of the AOI
	 * inputs.
	 */
	static final double MINTIMER1 = 6.0E-3;
	static final double MINTIMER2 = 35.0E-3;
	static final double OFFTIMER1 = 94.5E-3;
	static final double MAXTIMER1 = 4000.0;
	static final int MAXWIDTH = 1004;
	static final int MAXHEIGHT = 1004;

	/**
	 * Reruns only for a null source or a change to exposure mode, binning or AOI height, the
	 * inputs that can move the frame-rate limit. Worked limits: minexp = 0.0945 + 0.006 = 0.1005,
	 * maxperiod = 0.0945 + 4000 + 0.035 = 4000.1295, and maxexp = 4000.0945.
	 */
	protected void setMuiConstraints(Object ui, CameraState state) {
		BaslerA202kState cam = (BaslerA202kState) state;
		if (ui==null || ui==lst_expMode || ui==lst_binning || ui==ni_aoiHeight) {
			double minexp = OFFTIMER1+MINTIMER1;
			double maxperiod = OFFTIMER1+MAXTIMER1+MINTIMER2;
			// For a full 1004-row frame with the low binning byte 1, infoMaxFrameRate returns 48,
			// so minperiod = 1000 / 48 ≈ 20.833.
			double minperiod = 1E3/infoMaxFrameRate(cam);
			double maxexp = maxperiod - MINTIMER2;
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(minexp,
					maxexp,'i',0x1000));
			ni_period.setConstraintsAndFix(new MoiConstraintDblTime(minperiod,
					maxperiod,'i',0x1000));
			// The state is clamped to the same ranges just installed, so a stored value left
			// outside them by a binning or height change is pulled back in.
			cam.exposure = Math.min(maxexp,Math.max(minexp,cam.exposure));
			cam.period = Math.min(maxperiod,Math.max(minperiod,cam.period));
		}
		super.setMuiConstraints(ui,cam);
	}

	/**
	 * The first pass changes only the partner of the edited input: editing top trims height and
	 * editing height moves top, with left and width handled the same way. The second pass applies
	 * all four checks whatever the source. Example: with top 900, a height edited to 200 moves top
	 * to 804, while a top edited to 900 with height 200 trims height to 104.
	 */
	protected void setStateConstraints(Object ui, CameraState state) {
		BaslerA202kState cam = (BaslerA202kState) state;
		for (int i=0;i<2;i++) {
			if (ui==ni_aoiTop|| i>0) if (cam.aoiTop+cam.aoiHeight>MAXHEIGHT)
				cam.aoiHeight = MAXHEIGHT - cam.aoiTop;
			if (ui==ni_aoiHeight|| i>0) if (cam.aoiTop+cam.aoiHeight>MAXHEIGHT)
				cam.aoiTop = MAXHEIGHT - cam.aoiHeight;
			if (ui==ni_aoiLeft|| i>0) if (cam.aoiLeft+cam.aoiWidth>MAXWIDTH)
				cam.aoiWidth = MAXWIDTH - cam.aoiLeft;
			if (ui==ni_aoiWidth|| i>0) if (cam.aoiLeft+cam.aoiWidth>MAXWIDTH)
				cam.aoiLeft = MAXWIDTH - cam.aoiWidth;
		}
		// Only in free-run 'p','f' mode is the period kept at least MINTIMER2 above exposure: an
		// exposure edit raises the period, a period edit lowers the exposure, and a null source
		// runs both. Example: exposure 10 with period 5, edited at exposure, gives period 10.035.
		if (cam.expMode==IntX.CC('p','f')) {
			if (ui==null || ui==ni_exposure)
				cam.period = Math.max(cam.exposure+MINTIMER2,cam.period);
			if (ui==null || ui==ni_period)
				cam.exposure = Math.min(cam.exposure,cam.period-MINTIMER2);
		}
		super.setStateConstraints(ui,cam);
	}

	/**
	 * The superclass identification is read first. The reference gains are then decoded from 8
	 * bytes, 4 per side, as little-endian fixed point with 16 fraction bits. Example: bytes 00 80
	 * 05 00 give 0.5 + 5 = 5.5. Errors with code -0xF or below are rethrown; others are logged and
	 * the old reference gains stay.
	 */
	protected void camDownloadID(CameraState state) throws SerialControlException {
		BaslerA202kState cam = (BaslerA202kState) state;
		super.camDownloadID(state);
		try { // 4 bytes each of the two reference gains
			byte[] r = queryByte(0x08,0x10);
			cam.refgainleft = ((r[0] & 0xff) / 65536.0
				+ (r[1] & 0xff) / 256.0 + (r[2] & 0xff) +  256 * (r[3] & 0xff));
			cam.refgainright = ((r[4] & 0xff) / 65536.0
				+ (r[5] & 0xff) / 256.0 + (r[6] & 0xff) +  256 * (r[7] & 0xff));
			} catch (SerialControlException e) {
			if (e.code<=-0xF) throw e;
			MuiSystem.theErrorLog.post(this,e);
		}
	}
	/**
	 * Converts a dB gain plus a reference gain into a register value capped at 1023, with no lower
	 * cap. Below a combined 10 dB it uses the logarithmic form, otherwise the linear one. Example:
	 * ref 0 and gain 0 give gainvalue -8.15, and (658·1 - 658)/2 = 0; ref 0 and gain 20 give
	 * gainvalue 11.85, and 20 / 0.0354 ≈ 564.97.
	 */
	private double gain(double gain, double ref) {
		double gainvalue = 20.0 * MathX.log10((658.0+ref)/(658.0-ref)) - 8.15 + gain;
		double rvalue;
		if (gainvalue<10.0) rvalue = (658 * MathX.pow10((gainvalue+8.15)/20) - 658)
				/ (1 + MathX.pow10((gainvalue+8.15)/20));
		else rvalue = (gainvalue+8.15)/35.4E-3;
		return Math.min(1023,rvalue);
	}
	/**
	 * Inverts gain(): both forms are computed and the reference term is removed again. The switch
	 * at 512.7118 is where the linear form reaches 0.0354 · 512.7118 - 8.15 = 10.0, the same 10 dB
	 * boundary used in gain(). Example: register 565 with ref 0 gives 20.001 - 8.15 + 8.15 =
	 * 20.001 dB.
	 */
	private double gain1(double rvalue, double ref) {
		double g1 = 35.4E-3 * rvalue - 8.15;  // larger gain, above 512
		double g2 = 20*MathX.log10((658.0+rvalue)/(658.0-rvalue)) -8.15; // smaller
		double ng1 = g1 - 20*MathX.log10((658.0+ref)/(658.0-ref))+8.15;
		double ng2 = g2 - 20*MathX.log10((658.0+ref)/(658.0-ref))+8.15;
		return (rvalue<512.7118) ? ng2 : ng1;
	}

	/**
	 * Each xmt call sends a register number, a value and a byte count; the byte count matches the
	 * width camDownloadState uses to query the same register.
	 */
	protected int camUploadState(OutputStream s, CameraState state,
			CameraState oldstate) throws SerialControlException {
		BaslerA202kState cstate = (BaslerA202kState) state;
		BaslerA202kState pstate = (BaslerA202kState) oldstate;
		// Only settings that differ from oldstate are sent; a null oldstate sends everything.
		if (pstate==null || cstate.outputMode!=pstate.outputMode) {
			// Output modes other than the two list values send nothing.
			switch (cstate.outputMode) {
			case 0x208:
				xmt(s,0xC0,1,1);
				break;
			case 0x20A:
				xmt(s,0xC0,3,1);
				break;
			}
		}
		if (pstate==null || cstate.expMode!=pstate.expMode) {
			if (cstate.expMode==IntX.CC('p','f')) xmt(s,0xA0,0,1);
			if (cstate.expMode==IntX.CC('l','x')) xmt(s,0xA0,4,1);
			if (cstate.expMode==IntX.CC('p','x')) xmt(s,0xA0,5,1);
		}
		// A change to any one AOI field resends all four registers.
		if (pstate==null || cstate.aoiLeft!=pstate.aoiLeft
				|| cstate.aoiWidth!=pstate.aoiWidth
				|| cstate.aoiTop!=pstate.aoiTop
				|| cstate.aoiHeight!=pstate.aoiHeight) {
			xmt(s,0xA9,cstate.aoiLeft,2);
			xmt(s,0xAB,cstate.aoiWidth,2);
			xmt(s,0xA8,cstate.aoiTop,2);
			xmt(s,0xAA,cstate.aoiHeight,2);
		}
		// Exposure is sent as round((exposure - OFFTIMER1)·1000) and the period as the gap
		// round((period - exposure)·1000). Example: exposure 10.0945 and period 30.0945 send 10000
		// and 20000. These values are also resent when only the AOI height changes.
		if (pstate==null || cstate.aoiHeight!=pstate.aoiHeight
				|| cstate.exposure!=pstate.exposure
				|| cstate.period!=pstate.period) {
			xmt(s,0xA6,
				IntX.round((cstate.exposure-OFFTIMER1)*1E3),3);
			xmt(s,0xA7,
				IntX.round((cstate.period-cstate.exposure)*1E3),3);
		}
		if (pstate==null || cstate.digitalShift!=pstate.digitalShift)
				xmt(s,0xA5,cstate.digitalShift,1);
		if (pstate==null || cstate.gain!=pstate.gain
				|| cstate.refgainleft!=pstate.refgainleft
				|| cstate.refgainright!=pstate.refgainright) {
			// The same dB gain goes to both sides, each converted with its own reference gain: the
			// right side to 0x82 and the left side to 0x80.
			xmt(s,0x82,IntX.round(gain(cstate.gain,cstate.refgainright)),2);
			xmt(s,0x80,IntX.round(gain(cstate.gain,cstate.refgainleft)),2);
		}
		if (pstate==null || cstate.offset!=pstate.offset
				|| cstate.offsetbalance!=pstate.offsetbalance) {
			// Integer division splits the balance between register 0x83 and register 0x81 around
			// the common offset, and each result is clamped to 0..255. Download recovers the
			// balance as 0x81 minus 0x83.
			xmt(s,0x83,Math.max(0,Math.min(255,cstate.offset
					 -(cstate.offsetbalance+MathX.unit(cstate.offsetbalance))/2)),2);
			xmt(s,0x81,Math.max(0,Math.min(255,cstate.offset
					 +(cstate.offsetbalance+0)/2)),2);
		}
		// Each byte is sent as its binning factor minus one, so 0x202 sends 1 and 1 and 0x101
		// sends 0 and 0.
		if (pstate==null || cstate.binning!=pstate.binning) {
			xmt(s,0xA4,(cstate.binning & 0xFF)-1,1);
			xmt(s,0xA3,(cstate.binning >> 8)-1,1);
		}
		if (pstate==null || cstate.testimage!=pstate.testimage)
				xmt(s,0xA1,cstate.testimage,1);
		return super.camUploadState(s,cstate,pstate);
	}

	/**
	 * Reads back every setting with the inverse of the upload conversions. Unknown output-mode or
	 * exposure-mode codes leave those fields as they were, and the superclass is updated only
	 * after all queries succeed.
	 */
	protected void camDownloadState(CameraState state) throws SerialControlException {
		BaslerA202kState cstate = (BaslerA202kState) state;
		try {
		switch (queryInt(0xC0,1)) {
			case 1 : cstate.outputMode = 0x208; break;
			case 3 : cstate.outputMode = 0x20A; break;
		}
		switch (queryInt(0xA0,1)) {
		case 0 : cstate.expMode = IntX.CC('p','f'); break;
		case 4 : cstate.expMode = IntX.CC('l','x'); break;
		case 5 : cstate.expMode = IntX.CC('p','x'); break;
		}
			// Rebuilds exposure as OFFTIMER1 plus the count divided by 1000, then the period as
			// that exposure plus the gap count, undoing the upload. Example: counts 10000 and
			// 20000 give 10.0945 and 30.0945.
			cstate.exposure = OFFTIMER1
					+ queryInt(0xA6,3)/1E3;
			cstate.period = cstate.exposure
					+ queryInt(0xA7,3)/1E3;
			cstate.digitalShift = queryInt(0xA5,1);
		cstate.aoiLeft = queryInt(0xA9,2);
		cstate.aoiWidth = queryInt(0xAB,2);
		cstate.aoiTop = queryInt(0xA8,2);
		cstate.aoiHeight = queryInt(0xAA,2);

		cstate.testimage = queryInt(0xA1,1);

		// gr is register 0x81 and gl is register 0x83. With gr = gl = 100 the balance is 0 and the
		// offset is 100; for an odd balance a half-step correction is added before rounding.
		int gr = queryInt(0x81,2);
		int gl = queryInt(0x83,2);
		cstate.offsetbalance = gr - gl;
		cstate.offset = IntX.round((gr + gl)/2.0 +
			MathX.unit(cstate.offsetbalance)*(cstate.offsetbalance%2==0?0:1)/2.0);
		// The two per-side gains are averaged, so they match the entered gain only if
		// camDownloadID has already set the reference gains.
		cstate.gain = (
			gain1(queryInt(0x82,2),cstate.refgainright)
			+ gain1(queryInt(0x80,2),cstate.refgainleft)) / 2.0;
		// The + binds tighter than <<, so this is (0xA4 + 1) + ((0xA3 + 1) << 8); register values
		// 1 and 0 give 0x102.
		cstate.binning = queryInt(0xA4,1) + 1
				+ (queryInt(0xA3,1) + 1 << 8);

		} catch (SerialControlException e) {
			throw e;
		}
		super.camDownloadState(cstate);
	}

	/**
	 * A card switch only refreshes which inputs are active. Any other input's value is copied into
	 * the state before the superclass handles the action.
	 */
	public void muiAction(Object source, Object action, Object arg) {
		if (source==card) {setMuiDisable(state); return;}
		if (source instanceof MuiInput) getMuiInput(source);
		super.muiAction1(source,action);
	}

	/**
	 * Estimates the maximum frame rate from AOI height and the low binning byte; integer division
	 * makes MAXHEIGHT/2 equal 502. Example: height 502 with low byte 1 gives readout 10269.916 +
	 * 3614.4 + 282.4 = 14166.716, so fps is about 70.59, and adding 96E-6 to the period gives
	 * about 70.11.
	 */
	double infoMaxFrameRate(BaslerA202kState cstate) {
		double fps = 0.0;
		double readoutpar;
		// Only a low byte of exactly 2 takes this branch; every other value uses the unbinned
		// formula. Example: height 1004 gives 27768.632 - 7228.8 + 282.4 = 20822.232, or about
		// 47.81 after the added time.
		if ((cstate.binning&0xFF)==2) {
			readoutpar = cstate.aoiHeight*27.658+(MAXHEIGHT/2-cstate.aoiHeight)*14.4+282.4;
			fps = 1E6/readoutpar;
		} else {
			readoutpar = cstate.aoiHeight*20.458+(MAXHEIGHT/1-cstate.aoiHeight)*7.2+282.4;
			fps = 1E6/readoutpar;
		}
		// A full-height frame with low binning byte 1 returns the fixed 48 instead of the formula.
		if (cstate.aoiHeight==MAXHEIGHT && (cstate.binning&0xFF)==1) return 48.0;
		else return 1.0 / (1.0 / fps + 95E-6 + 1E-6);
	}
	/**
	 * Returns a fresh state with full 1004 × 1004 size and left and top at 1002, the largest AOI
	 * input values; every other field keeps the defaults of a new BaslerA202kState.
	 */
	public BaslerA202kState getMaxState(BaslerA202kState cstate) {
		BaslerA202kState max = new BaslerA202kState();
		max.aoiHeight = MAXHEIGHT; max.aoiWidth = MAXWIDTH;
		max.aoiTop = max.aoiHeight - 2; max.aoiLeft = max.aoiWidth - 2;
		return max;
	}
	/**
	 * Returns a fresh state with the smallest 2 × 2 AOI and default values everywhere else,
	 * including zero offsets.
	 */
	public BaslerA202kState getMinState(BaslerA202kState cstate) {
		BaslerA202kState min = new BaslerA202kState();
		min.aoiHeight = 2; min.aoiWidth = 2;
		return min;
	}
	/**
	 * Returns a fresh 2 × 2 state with left and top also at 2, the step size of the AOI inputs.
	 */
	public BaslerA202kState getAtomState(BaslerA202kState cstate) {
		BaslerA202kState atom = new BaslerA202kState();
		atom.aoiHeight = 2; atom.aoiWidth = 2;
		atom.aoiTop = 2; atom.aoiLeft = 2;
		return atom;
	}
}
