/*
 * Builds the capture adjustment panel that binds gain, offset, bit depth, field mode, orientation,
 * ALC and video and sync input choices to a PIXCIA310State working copy, with extra boxes for
 * model 47 and for models 59 and 70. The short constructor runs the full one to create the widgets
 * and boxes, then picks or resets the per-unit states held in PIXCIA310Parms.keeper, arranges the
 * boxes as card tabs, shows the panel and calls setHooks. Edits go from the widgets into adjstate
 * in getMuiInput, are reconciled with the gang values in setStateConstraints, and are written into
 * the video format by widgetsToCameraAndFormat. formatToCameraAndWidgets decodes a format back
 * into adjstate, and setMuiInput pushes adjstate to the widgets. dispose stores copies of adjstate
 * and the ACE parameters in the keeper, so a later panel for the same unit can start from them.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIA310Adjust extends XCAPCaptureAdjustPanel
									implements MuiInputee {

	/**
	 * Shared holder of per-unit arrays (adjstate, camstate, rs232parm, aceparm), indexed by
	 * getUnitID(); the panel reads them when built and writes them back in dispose.
	 */
	final PIXCIA310Parms keeper = PIXCIA310Parms.keeper;

	MuiListInput lst_captmode;
	MuiListInput lst_bitpack;
	MuiListInput lst_bits;
	/**
	 * Index 0 to 2 hold the red, green and blue controls and index 3 holds the gang control; the
	 * same layout applies to the next three arrays.
	 */
	MuiNumInput ni_fineGain[] = new MuiNumInput[4];
	MuiNumInput ni_fineOffset[] = new MuiNumInput[4];
	MuiNumInput ni_coarseGain[] = new MuiNumInput[4];
	MuiNumInput ni_coarseOffset[] = new MuiNumInput[4];
	MuiDoxInput dox_videoinput;
	MuiDoxInput dox_syncinput;
	MuiOnInput on_alc;
	MuiBoxN box_adj;
	MuiBoxN box_adj1a;
	MuiBoxN box_adj1b;
	MuiBoxN box_adj2;
	MuiBoxN box_adj3;
	PIXCIA310Bracket pan_a310;
	PIXCIA110Bracket pan_a110;
	TexasInstrumentsTVP7002Control pan_camctrl;
	
	/**
	 * Working state for this panel; the constructors point captadjparms at the same object, so the
	 * superclass and this class share one state.
	 */
	PIXCIA310State adjstate = null;
	int model;
	int submodel;

	MuiCard card;
	/**
	 * Dial positions for the analog gain widget: sixteen dB values, one per 4-bit register
	 * setting, filled in the full constructor.
	 */
	double[] coarseGainList = new double[16];
	Frase mesgDG, mesgAG, mesgDO, mesgAO;

	/**
	 * Builds the widgets through the full constructor, chooses the per-unit state objects, then
	 * lays out and shows the panel, so the widgets must exist before the card tabs are added.
	 */
	public PIXCIA310Adjust(MuiFrame parent, Kpxlib kpxlib, 
							VideoImageObj imageobj,
							ImageVorkerVideo imageprocobj,
							int adjmode, int model, int submodel) {
		// Delegate widget construction to the full constructor.
		this(parent, kpxlib, imageobj, imageprocobj,
			adjmode, model, submodel, "");

		this.submodel = submodel;
		this.model = model;

		// Bit 0 of adjmode forces a fresh state; when it is clear, a clone of the unit's stored
		// state is used, so edits stay local until dispose writes them back.
		if((adjmode&1)==0
		&&PIXCIA310Parms.keeper.adjstate[getUnitID()]!=null)
			captadjparms = adjstate 
					= (PIXCIA310State) PIXCIA310Parms.keeper.adjstate
							[getUnitID()].clone();
		else
			captadjparms = adjstate = new PIXCIA310State();

		// A fresh TVP7002 state is created when bit 0 is set or none is stored yet, so the clone
		// taken below never reads a null entry.
		if((adjmode&1)!=0
		||PIXCIA310Parms.keeper.camstate[getUnitID()]==null)
			PIXCIA310Parms.keeper.camstate[getUnitID()]
				= new TexasInstrumentsTVP7002State();

		// Bit 2 (value 4) of adjmode, or a missing entry, replaces the unit's serial control
		// parameters with a new default object.
		if((adjmode&4)!=0
		||PIXCIA310Parms.keeper.rs232parm[getUnitID()]==null)
			PIXCIA310Parms.keeper.rs232parm[getUnitID()]
		 = 
		  	new KxclibI2CSerialControlParms(false);

		// The panel edits a clone, so the keeper's camera state changes only if other code writes
		// it back.
		camstate = (TexasInstrumentsTVP7002State) PIXCIA310Parms.keeper.camstate
										[getUnitID()].clone();

		pan_ace = new PIXCIDXXACEPanel(kpxlib, imageobj, imageprocobj,
				PIXCIA310Parms.keeper.aceparm[getUnitID()], 0);

		MoiFrases mesg = new MoiFrases(getClass());
		card = new MuiCard(65536);

		// Rebuilds the inherited control box so that it holds only the buffer, buffer count,
		// blanking-time, clear-buffers and live widgets, stacked in one column.
		pan_ctrl.removeAll();
		AwtX.gridBagAdd(pan_ctrl, 0,-1,3,1, GridBagConstraints.EAST,GridBagConstraints.NONE, ni_buffer);
		AwtX.gridBagAdd(pan_ctrl, 0,-1,3,1, GridBagConstraints.EAST,GridBagConstraints.NONE, ni_buffers);
		AwtX.gridBagAdd(pan_ctrl, 0,-1,3,1, GridBagConstraints.EAST,GridBagConstraints.NONE, ni_vbtime);
		AwtX.gridBagAdd(pan_ctrl, 0,-1,3,1, GridBagConstraints.EAST,GridBagConstraints.NONE,
				btn_clearbufs, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(pan_ctrl, 0,-1,3,2, 1.0,1.0, GridBagConstraints.EAST,GridBagConstraints.NONE,
				box_live, MuiStyle.getScaledVerticalInsets(75));

		// Tabs are added only for boxes that the full constructor created for this model: model 47
		// gets Gain, Offs and Input, and models 59 and 70 get Adj.
		card.addCard(mesg, "Capt", new MuiBox1(mesg, "Capture", pan_ctrl));
		if(box_adj1a!=null)
			card.addCard(mesg, "Gain", box_adj1a);
		if(box_adj1b!=null)
			card.addCard(mesg, "Offs", box_adj1b);
		if(box_adj!=null)
			card.addCard(mesg, "Adj", box_adj);
		card.addCard(mesg, "Res", box_adj2);
		if(model==47)
			card.addCard(mesg, "Input", box_adj3);
		card.addCard(mesg, "Preset", pan_saved);
		if(pan_ace!=null)
			card.addCard(mesg, "Ace", new MuiBox1(mesg,
					"Auto Contrast Enhancement", pan_ace));
		// The card of tabs goes on the west side and any bracket or camera control panel takes the
		// center.
		swingSetLayout(new BorderLayout());
		swingAdd("West", new MuiBox1("", card));
		if(pan_camctrl!=null)
			swingAdd("Center", new MuiBox1("", pan_camctrl));
		if(pan_a310!=null)
			swingAdd("Center", new MuiBox1("", pan_a310));
		if(pan_a110!=null)
			swingAdd("Center", new MuiBox1("", pan_a110));

		pack();
		setDefaultLocation();
		setVisible(true);

		// Hooks are set only after the panel is packed and visible.
		setHooks();
	}

	/**
	 * Creates every widget bound to adjstate and builds the model-specific boxes; it does not lay
	 * out or show the panel.
	 */
	public PIXCIA310Adjust(MuiFrame parent, Kpxlib kpxlib, 
							VideoImageObj imageobj,
							ImageVorkerVideo imageprocobj, int adjmode,
							int model, int submodel, String optnames) {
		super (parent, kpxlib, imageobj, imageprocobj, true, adjmode);

		this.model = model;
		this.submodel = submodel;

		if((adjmode&1)==0
		&&PIXCIA310Parms.keeper.adjstate[getUnitID()]!=null)
			captadjparms = adjstate = (PIXCIA310State)
					PIXCIA310Parms.keeper.adjstate[getUnitID()].clone();
		else
			captadjparms = adjstate = new PIXCIA310State();

		MoiFrases mesg = new MoiFrases(getClass());
		Kxcdevinfo devinfo = ((Kxclib)kpxlib).getKxcdevinfo(getUnitID());

		// Converts each 4-bit analog gain step to dB by linear interpolation from 0..15 onto
		// 0.5..2.0 linear gain; for example, n=5 gives 0.5 + 5*0.1 = 1.0, which is 0 dB.
		for(int n=0; n<coarseGainList.length; n++)
			coarseGainList[n] = MathX.gainToDBGain(MathX.interpolateXtoY(n,
					0.0, 15.0, 0.5, 2.0));

		mesgDG = mesg.ftext("Digital Gain"	);
		mesgAG = mesg.ftext("Analog Gain"	);
		mesgDO = mesg.ftext("Digital Offset");
		mesgAO = mesg.ftext("Analog Offset" );

		String colornames[] = {"Red","Green","Blue","Gang"};
		// Builds one widget per color plus a gang widget (n==3) for each of the four adjustments;
		// the gang widgets get an extra flag bit.
		for(int n=0; n<4; n++) {
			// Digital gain is limited to the dB range of linear gain 1.0 to 1.99609375, which is 1
			// + 255/256, the span of the 8-bit register.
			ni_fineGain[n] = new MuiNumInput(this, mesg,
				colornames[n], colornames[n] + " Digital Gain",
				new RefDblVar(n==3?adjstate.fineGainGang:adjstate.fineGain[n]),
				new MoiConstraintDbl(MathX.gainToDBGain(1.0),
						MathX.gainToDBGain(1.99609375)),
				new MoiStrDbl(102, 2, MuiStyle.intWidth),
				new MoiIncDecDbl(0.1),
				MuiStyle.intWidth * 5 / 8, 0xc0410000|
								(n==3?0x20000000:0));
			ni_fineGain[n].setUnits(mesg, "dB");
			// Analog gain steps through coarseGainList rather than a fixed increment, so the dial
			// lands only on values the 4-bit register can hold.
			ni_coarseGain[n] = new MuiNumInput(this, mesg,
				colornames[n], colornames[n] + " Analog Gain",
				new RefDblVar(n==3?adjstate.coarseGainGang:adjstate.coarseGain[n]),
				new MoiConstraintDbl(MathX.gainToDBGain(0.5),
						MathX.gainToDBGain(2.0)),
				new MoiStrDbl(102, 2, MuiStyle.intWidth),
				new MoiIncDecDblList(coarseGainList),
				MuiStyle.intWidth * 5 / 8, 0xc0410000|
							(n==3?0x20000000:0));
			ni_coarseGain[n].setUnits(mesg, "dB");

			ni_fineOffset[n] = new MuiNumInput(this, mesg,
				colornames[n], colornames[n] + " Digital Offset",
				new RefIntVar(n==3?adjstate.fineOffsetGang:adjstate.fineOffset[n]),
				new MoiConstraintLong(-512, 511),
				new MoiStrLong(10), new MoiIncDecLong(1),
				MuiStyle.intWidth * 5 / 8, 0xc0410000|
							(n==3?0x20000000:0));

			// Analog offset is limited to -124..124 in steps of 4, matching the increment of 4.
			ni_coarseOffset[n] = new MuiNumInput(this, mesg,
				colornames[n], colornames[n] + " Analog Offset",
				new RefIntVar(n==3?adjstate.coarseOffsetGang:
												adjstate.coarseOffset[n]),
				new MoiConstraintLongMod(-124, 124, 4),
				new MoiStrLong(10), new MoiIncDecLong(4),
				MuiStyle.intWidth * 5 / 8, 0xc0410000|
							(n==3?0x20000000:0));
		}
		// Models 59 and 70 replace the four gang widgets with unlabeled single controls bound to
		// the same gang fields; only these replacements are placed in box_adj.
		if(model==59
		|| model==70) {
			ni_fineGain[3] = new MuiNumInput(this, mesg,
				"Digital Gain", null, new RefDblVar(adjstate.fineGainGang),
				new MoiConstraintDbl(MathX.gainToDBGain(1.0),
						MathX.gainToDBGain(1.99609375)),
				new MoiStrDbl(102, 2, MuiStyle.intWidth),
				new MoiIncDecDbl(0.1),
				MuiStyle.intWidth * 5 / 8, 0xc0410020);
			ni_fineGain[3].setUnits(mesg, "dB");
			ni_coarseGain[3] = new MuiNumInput(this, mesg,
				"Analog Gain", null,
				new RefDblVar(adjstate.coarseGainGang),
				new MoiConstraintDbl(MathX.gainToDBGain(0.5),
						MathX.gainToDBGain(2.0)),
				new MoiStrDbl(102, 2, MuiStyle.intWidth),
				new MoiIncDecDblList(coarseGainList),
				MuiStyle.intWidth * 5 / 8, 0xc0410020);
			ni_coarseGain[3].setUnits(mesg, "dB");

			ni_fineOffset[3] = new MuiNumInput(this, mesg,
				"Digital Offset", null,
				new RefIntVar(adjstate.fineOffsetGang),
				new MoiConstraintLong(-512, 511),
				new MoiStrLong(10), new MoiIncDecLong(1),
				MuiStyle.intWidth * 5 / 8, 0xc0410020);

			ni_coarseOffset[3] = new MuiNumInput(this, mesg,
				"Analog Offset", null,
				new RefIntVar(adjstate.coarseOffsetGang),
				new MoiConstraintLongMod(-124, 124, 4),
				new MoiStrLong(10), new MoiIncDecLong(4),
				MuiStyle.intWidth * 5 / 8, 0xc0410020);
		}

		// Each capture mode value packs the number of fields per buffer in the low nibble (1 or 2)
		// and a field-capture flag in bit 8 (256); widgetsToCameraAndFormat splits them apart.
		lst_captmode = new MuiListInput(this,
			new RefIntVar(adjstate.captmode), mesg, "Field/Frame Mode",
			MuiStyle.intWidth, true, 32);
		lst_captmode.addItem(mesg, "Frame at Frame",
			 2);
		lst_captmode.addItem(mesg, "Field at Frame",
			 1);
		lst_captmode.addItem(mesg, "Field at Field",
			 257);
		lst_captmode.addItem(mesg, "Frame at Field",
			 258);
		lst_captmode.setTip(mesg, "Select a frame or field mode of capture "
			+ "and display." 
			+ "For 'Frame at Frame', each frame buffer contains one "
			+ "interlaced frame; "
			+ "capture and display of a moving object may show the "
			+ "jitter typical of "
			+ "captured interlaced imagery. "

			+ " "
			+ "For 'Field at Field' or 'Field at Frame', each 'frame' "
			+ "buffer contains one field; "
			+ "capture and display of a moving object won't show "
			+ "interlace jitter, but "
			+ "vertical resolution is reduced by half. " 

			+ " "
			+ "The 'Frame at Field' selects capturing an interlaced frame "
			+ "that starts with an odd or an even "
			+ "field, whichever is next, rather than consistently "
			+ "starting with a specific field.");

		// Orientation codes 0 to 7 are passed unchanged to the resize argument; 0 is the native
		// orientation.
		lst_orient = new MuiListInput(this,new RefIntVar(adjstate.orient),
			mesg, "Image Orientation", MuiStyle.intWidth, true,
			32);

		lst_orient.addItem(mesg, "Top L-R", 0);
		lst_orient.addItem(mesg, "Top R-L", 4);
		lst_orient.addItem(mesg, "Bottom L-R", 2);
		lst_orient.addItem(mesg, "Bottom R-L", 6);
		lst_orient.addItem(mesg, "Left T-B",   1);
		lst_orient.addItem(mesg, "Left B-T",   3);
		lst_orient.addItem(mesg, "Right T-B",  5);
		lst_orient.addItem(mesg, "Right B-T",  7);

		lst_orient.fixVar();
		lst_orient.setTip(mesg,"Select display orientation."
				 + " The "
				 + "Top L-R is the camera's native orientation and provides "
				 + "the fastest display rates.");

		lst_bits = new MuiListInput(this, new RefIntVar(adjstate.bits),
			mesg, "Bit Depth", MuiStyle.intWidth, true,
			32);
		lst_bits.addItem(mesg, "8 Bits", 8);
		lst_bits.addItem(mesg, "10 Bits", 10);
		lst_bits.fixVar();
		lst_bits.setTip(mesg,"Capture 10 bits per pixel value for higher "
			+ "dynamic range, 8 bits for smaller "
			+ "saved image sizes and reduced PCI bus overhead.");

		// Bit packing always offers Off; On is added only for the CL2E1 series when the FPGA level
		// is at least 2, or when no device info is available.
		lst_bitpack = new MuiListInput(this, new RefIntVar(adjstate.bitpack),
			mesg, "Bit Packing", MuiStyle.intWidth, true,
			32);
		lst_bitpack.addItem(mesg, "Off", 0);
		if(fpgaCL2E1Series(model)
		&&(devinfo==null||devinfo.fpgalevel>=2))
			lst_bitpack.addItem(mesg, "On", 1);

		lst_bitpack.fixVar();
		lst_bitpack.setTip(mesg,"With a Bit Depth of 10: "
			+ "Select unpacked, Off, for "
			+ "faster display rates and processing; select On for a "
			+ "smaller frame buffer, more "
			+ "frame buffers in a given amount of memory, and smaller "
			+ "and more efficient video to disk "
			+ "files.");

		on_alc = new MuiOnInput(this, new RefIntVar(adjstate.alc),
				-1, 1,
				mesg, "ALC", true, true, 48);
		on_alc.setTip(mesg, "Enable and disable "
				+"Automatic Level Control (ALC).");

		// Video and sync choices are stored as character codes ('b', 'd', 's', 'a'), with 0 for a
		// customized register setting that matches neither preset.
		dox_videoinput = new MuiDoxInput(this, new RefIntVar(adjstate.videoinput),
			-1, true, 147456);
		dox_videoinput.addHead(mesg,
			"Video Input:", null, "Video Input: ", 1, true);
		dox_videoinput.addItem(mesg, "BNC Connector", 'b',true);
		dox_videoinput.addItem(mesg, "DB15 Connector", 'd',true);
		dox_videoinput.addItem(mesg, "Customized", 0,false);
		dox_videoinput.fixVar();

		dox_syncinput = new MuiDoxInput(this, new RefIntVar(adjstate.syncinput),
			-1, true, 147456);
		dox_syncinput.addHead(mesg,
			"Sync Input:", null, "Sync Input: ", 1, true);
		dox_syncinput.addItem(mesg, "Composite on Green", 's', true);
		dox_syncinput.addItem(mesg, "H & V on DB15", 'a', true);
		dox_syncinput.addItem(mesg, "Customized", 0, false);
		dox_syncinput.fixVar();

		Kpxvidstate vidstate = new Kpxvidstate();
		// A failed state read is posted to the error log and construction continues.
		try {
			if(this.imageobj!=null)
				kpxlib.getState(0, 31232
								+ this.imageobj.getDefineState(), vidstate);
		}
		catch(JpxerrnoException e) {
			ErrLog.post(this, e);
		}

		// Model 47 gets the A310 bracket and models 59 and 70 the A110 bracket; for any other
		// model both stay null, and setMuiInput skips the pin update.
		if (model==47)
			pan_a310 = new PIXCIA310Bracket();
		if(model==59
		|| model==70)
			pan_a110 = new PIXCIA110Bracket();

		// The per-color gain and offset boxes are built only for model 47; for other models
		// box_adj1a and box_adj1b stay null, and the tab code skips them.
		if(model==47) {
			box_adj1a = new MuiBoxN(mesg, "Gain", new GridBagLayout());
			AwtX.gridBagAdd(box_adj1a, 0,-1,1,1, GridBagConstraints.EAST, new MuiLabel(mesg,
						mesgDG.toString()), MuiStyle.getScaledVerticalInsets(50));
			AwtX.gridBagAdd(box_adj1a, 0,-1,1,1, GridBagConstraints.EAST, ni_fineGain[0]);
			AwtX.gridBagAdd(box_adj1a, 0,-1,1,1, GridBagConstraints.EAST, ni_fineGain[1]);
			AwtX.gridBagAdd(box_adj1a, 0,-1,1,1, GridBagConstraints.EAST, ni_fineGain[2]);
			AwtX.gridBagAdd(box_adj1a, 0,-1,1,1, GridBagConstraints.EAST, ni_fineGain[3]);
			AwtX.gridBagAdd(box_adj1a, 0,-1,1,1, GridBagConstraints.EAST, new MuiLabel(mesg,
						mesgAG.toString()));
			AwtX.gridBagAdd(box_adj1a, 0,-1,1,1, GridBagConstraints.EAST, ni_coarseGain[0]);
			AwtX.gridBagAdd(box_adj1a, 0,-1,1,1, GridBagConstraints.EAST, ni_coarseGain[1]);
			AwtX.gridBagAdd(box_adj1a, 0,-1,1,1, GridBagConstraints.EAST, ni_coarseGain[2]);
			AwtX.gridBagAdd(box_adj1a, 0,-1,1,1, GridBagConstraints.EAST, ni_coarseGain[3]);

			box_adj1b = new MuiBoxN(mesg, "Offset", new GridBagLayout());
			AwtX.gridBagAdd(box_adj1b, 0,-1,1,1, GridBagConstraints.EAST, new MuiLabel(mesg,
						mesgDO.toString()));
			AwtX.gridBagAdd(box_adj1b, 0,-1,1,1, GridBagConstraints.EAST, ni_fineOffset[0]);
			AwtX.gridBagAdd(box_adj1b, 0,-1,1,1, GridBagConstraints.EAST, ni_fineOffset[1]);
			AwtX.gridBagAdd(box_adj1b, 0,-1,1,1, GridBagConstraints.EAST, ni_fineOffset[2]);
			AwtX.gridBagAdd(box_adj1b, 0,-1,1,1, GridBagConstraints.EAST, ni_fineOffset[3]);
			AwtX.gridBagAdd(box_adj1b, 0,-1,1,1, GridBagConstraints.EAST, new MuiLabel(mesg,
						mesgAO.toString()));
			AwtX.gridBagAdd(box_adj1b, 0,-1,1,1, GridBagConstraints.EAST, ni_coarseOffset[0]);
			AwtX.gridBagAdd(box_adj1b, 0,-1,1,1, GridBagConstraints.EAST, ni_coarseOffset[1]);
			AwtX.gridBagAdd(box_adj1b, 0,-1,1,1, GridBagConstraints.EAST, ni_coarseOffset[2]);
			AwtX.gridBagAdd(box_adj1b, 0,-1,1,1, GridBagConstraints.EAST, ni_coarseOffset[3]);
		}

		if(model==59
		|| model==70) {
			box_adj = new MuiBoxN(mesg, "Adjust", new GridBagLayout());
		AwtX.gridBagAdd(box_adj, 0,-1,1,1, GridBagConstraints.EAST, ni_fineGain[3]);
			AwtX.gridBagAdd(box_adj, 0,-1,1,1, GridBagConstraints.EAST, ni_coarseGain[3]);

			AwtX.gridBagAdd(box_adj, 0,-1,1,1, GridBagConstraints.EAST, ni_fineOffset[3]);
			AwtX.gridBagAdd(box_adj, 0,-1,1,1, GridBagConstraints.EAST, ni_coarseOffset[3]);
		}

		box_adj2 = new MuiBoxN(mesg, "Resolution", new GridBagLayout());

		AwtX.gridBagAdd(box_adj2, 0,-1,1,1, GridBagConstraints.EAST, lst_captmode);
		AwtX.gridBagAdd(box_adj2, 0,-1,1,1, GridBagConstraints.EAST, lst_orient);
		AwtX.gridBagAdd(box_adj2, 0,-1,1,1, GridBagConstraints.EAST, lst_bits);
		// The bit packing list is shown only for the CL2E1 series, although it is created for
		// every model.
		if (fpgaCL2E1Series(model))
			AwtX.gridBagAdd(box_adj2, 0,-1,1,1, GridBagConstraints.EAST, lst_bitpack);
		AwtX.gridBagAdd(box_adj2, 0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall,
				MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_adj2, 0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);
		AwtX.gridBagAdd(box_adj2, 0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_clearbufs,
									MuiStyle.getScaledVerticalInsets());

		box_adj3 = new MuiBoxN(mesg, "Inputs", new GridBagLayout());

		AwtX.gridBagAdd(box_adj3, 0,-1,1,1, GridBagConstraints.EAST, dox_videoinput);
		AwtX.gridBagAdd(box_adj3, 0,-1,1,1, GridBagConstraints.EAST, dox_syncinput,
							MuiStyle.getScaledVerticalInsets(100));

	}

	@Override
	public void dispose() {
		PIXCIA310Parms.keeper.adjstate[getUnitID()] = (PIXCIA310State)
															adjstate.clone();
		// Copies are stored for use by a later panel instance.
		if(pan_ace!=null)
			keeper.aceparm[getUnitID()] = pan_ace.getParmsCopy();
		super.dispose();
	}

	/**
	 * Tells callers that this panel is a board-specific custom adjust panel.
	 */
	public static int getAdjustPanelType() {
		return TYPEBOARDCUSTOM;
	}

	@Override
	void setMuiConstraints(CameraState camstate, Kpxvidstate vtostate) {
		super.setMuiConstraints(camstate, vtostate);
	}

	// Keep the gang values consistent with the individual color values.
	@Override
	void setStateConstraints(Object o) {

		if(o==ni_fineGain[3] && o!=null)
			adjstate.fineGainGang = DoubleX.setGangValuesAsMin
											(adjstate.fineGainGang
										    ,adjstate.fineGain
										    ,MathX.gainToDBGain(1.0)
										    ,MathX.gainToDBGain(1.99609375)
										    ,true);
		if(o==ni_fineGain[0] || o==ni_fineGain[1] || o==ni_fineGain[2]
		|| o==null)
			adjstate.fineGainGang = DoubleX.setGangValuesAsMin
											(adjstate.fineGainGang
										    ,adjstate.fineGain
										    ,MathX.gainToDBGain(1.0)
										    ,MathX.gainToDBGain(1.99609375)
										    ,false);

		if(o==ni_coarseGain[3] && o!=null)
			adjstate.coarseGainGang = DoubleX.setGangValuesAsMin
											(adjstate.coarseGainGang
										    ,adjstate.coarseGain
										    ,MathX.gainToDBGain(0.5)
										    ,MathX.gainToDBGain(2.0)
										    ,true);
		if(o==ni_coarseGain[0] || o==ni_coarseGain[1] || o==ni_coarseGain[2]
		|| o==null)
			adjstate.coarseGainGang = DoubleX.setGangValuesAsMin
											(adjstate.coarseGainGang
										    ,adjstate.coarseGain
										    ,MathX.gainToDBGain(0.5)
										    ,MathX.gainToDBGain(2.0)
										    ,false);

		if(o==ni_fineOffset[3] && o!=null)
			adjstate.fineOffsetGang = IntX.setGangValuesAsMin
											(adjstate.fineOffsetGang
										    ,adjstate.fineOffset
										    ,-512, +511
										    ,true);
		if(o==ni_fineOffset[0] || o==ni_fineOffset[1] || o==ni_fineOffset[2]
		|| o==null)
			adjstate.fineOffsetGang = IntX.setGangValuesAsMin
											(adjstate.fineOffsetGang
										    ,adjstate.fineOffset
										    ,-512, +511
										    ,false);

		if(o==ni_coarseOffset[3] && o!=null)
			adjstate.coarseOffsetGang = IntX.setGangValuesAsMin
												(adjstate.coarseOffsetGang
										    ,adjstate.coarseOffset
										    ,-124, +124
										    ,true);
		if(o==ni_coarseOffset[0] || o==ni_coarseOffset[1] || o==ni_coarseOffset[2]
		|| o==null)
			adjstate.coarseOffsetGang = IntX.setGangValuesAsMin
												(adjstate.coarseOffsetGang
										    ,adjstate.coarseOffset
										    ,-124, +124
										    ,false);

		// The superclass runs after the gang values are settled, so it sees consistent values.
		super.setStateConstraints(o);
	}

	@Override
	void setMuiDisable(CameraState camstate, Kpxvidstate vtostate) {

		lst_bitpack.setActive
				 (adjstate.bits!=8, 0);
		lst_bits.setActive                             
						 (true, 0);

		// Red and blue adjustments are inactive when pixhints[0] is 1.
		ni_fineGain[0].setActive
			(vtostate.vidformat.dat.pixhints[0]
							!=1, 0);
		ni_fineGain[2].setActive
			(vtostate.vidformat.dat.pixhints[0]
			 			!=1, 0);

		ni_coarseGain[0].setActive
			(vtostate.vidformat.dat.pixhints[0]
					!=1, 0);
		ni_coarseGain[2].setActive
			(vtostate.vidformat.dat.pixhints[0]
					!=1, 0);

		ni_fineOffset[0].setActive
			(vtostate.vidformat.dat.pixhints[0]
					!=1, 0);
		ni_fineOffset[2].setActive
			(vtostate.vidformat.dat.pixhints[0]
					!=1, 0);

		ni_coarseOffset[0].setActive
			(vtostate.vidformat.dat.pixhints[0]
					!=1, 0);
		ni_coarseOffset[2].setActive
			(vtostate.vidformat.dat.pixhints[0]
					!=1, 0);

		super.setMuiDisable(camstate, vtostate);
	}

	@Override
	void widgetsToCameraAndFormat(CameraState camstate,
			Kpxvidstate vtostate, Object originator) {

		// Captmode, then resolution, then color (and video input)
		vtostate.vidres.datfields= adjstate.captmode&0x00f;
		// Only a 2-field capture requests the maximum fields; for example, captmode 258 gives
		// datfields 2, setmaxdatfields 1 and fieldmod 1, while captmode 1 gives datfields 1 and
		// setmaxdatfields 0.
		vtostate.vidres.setmaxdatfields = ((adjstate.captmode&0x00f)
										== 2)
										? 1 : 0;
		// Bits 8-11 of captmode select field capture.
		if((adjstate.captmode&0xf00)!=0)
			vtostate.vidmode.fieldmod[0] = 1;
		else if(vtostate.vidmode.fieldmod[0]==1)
			vtostate.vidmode.fieldmod[0] = 4;

		// Orientation
		if(adjstate.orient==0) {
			vtostate.vidimage.rz.arg[0] = adjstate.orient;
			if(vtostate.vidimage.rz.xdim==0)
				vtostate.vidimage.rz.mode = 0;
		} else {
			vtostate.vidimage.rz.mode = 111;
			vtostate.vidimage.rz.arg[0] = adjstate.orient;
		}
		vtostate.vidformat.dat.pixbits[0][0][0] = adjstate.bits;
		vtostate.vidformat.dat.pixbits[0][0][1] = adjstate.bits;
		
		// Above 8 bits each pixel takes 2 bytes of memory with a dimension factor of 2; packed
		// 10-bit on the CL2E1 series uses pixmems 4101 (0x1005), whose 0x1000 bit
		// formatToCameraAndWidgets reads back as bitpack.
		if(adjstate.bits>8) {
			vtostate.vidformat.dat.pixmems[0]=2;

			vtostate.vidformat.xviddim[3]=2;
			vtostate.vidformat.xdatdim[3]=2;

			if(fpgaCL2E1Series(model))
				if (adjstate.bitpack == 1) {
					// Packed pixels
					vtostate.vidformat.dat.pixmems[0] = 4101;
					vtostate.vidformat.xviddim[3]=4;
					vtostate.vidformat.xdatdim[3]=4;
				}
		} else {
			vtostate.vidformat.dat.pixmems[0]=1;

			vtostate.vidformat.xviddim[3]=4;
			vtostate.vidformat.xdatdim[3]=4;
		}

		// Line padding is based on bytes per pixel times pixies: with 10 bits and 1 pixie, bytes
		// is 2 and lcm(8,2)/2 gives 4, and with 8 bits and 3 pixies, bytes is 3 and lcm(8,3)/3
		// gives 8. A zero pixie count skips the step to avoid dividing by zero.
		if (vtostate.vidres.datfields>1 && adjstate.bitpack == 0) {
			// Keep the line length a multiple of 8 bytes when capturing several fields.
			int bytes = (adjstate.bits>8?2:1)*vtostate.vidres.dat.pixies;
			if (bytes != 0) {
				vtostate.vidformat.xviddim[3] =
				vtostate.vidformat.xdatdim[3] = IntX.lcm(8, bytes)/bytes;
			}
		}

		// The dimension factor in element 0 copies element 3 after any padding change.
		vtostate.vidformat.xviddim[0] = vtostate.vidformat.xdatdim[0] =
			vtostate.vidformat.xviddim[3];

		// Map digital gain in dB onto the 8-bit register range.
		double gain0 = adjstate.fineGain[0];
		double gain1 = adjstate.fineGain[1];
		double gain2 = adjstate.fineGain[2];

		// Linear gain 1.0 maps to register 0 and 1.99609375 maps to 255, so each step is 1/256;
		// for example, linear 1.5 gives (1.5 - 1) * 256 = 128.
		vtostate.xca310mode.fineGain[0] = (short) IntX.round
				(MathX.interpolateYtoX
				(MathX.dBGainToGain(gain0), 0., 255., 1.,
						1.99609375));
		vtostate.xca310mode.fineGain[1] = (short) IntX.round
				(MathX.interpolateYtoX
				(MathX.dBGainToGain(gain1), 0., 255., 1.,
						1.99609375));
		vtostate.xca310mode.fineGain[2] = (short) IntX.round
				(MathX.interpolateYtoX
				(MathX.dBGainToGain(gain2), 0., 255., 1.,
						1.99609375));

		// Offsets are copied as shorts, so negative values keep their two's complement bits, and
		// the reverse path sign-extends them.
		vtostate.xca310mode.fineOffset[0] = (short) adjstate.fineOffset[0];
		vtostate.xca310mode.fineOffset[1] = (short) adjstate.fineOffset[1];
		vtostate.xca310mode.fineOffset[2] = (short) adjstate.fineOffset[2];

		// Map analog gain in dB onto the 4-bit register range.
		gain0 = adjstate.coarseGain[0];
		gain1 = adjstate.coarseGain[1];
		gain2 = adjstate.coarseGain[2];

		// Linear gain 0.5 maps to register 0 and 2.0 maps to 15, so each step is 0.1; 0 dB (linear
		// 1.0) gives register 5, the same step used by coarseGainList.
		vtostate.xca310mode.gain[0] = (short) IntX.round
				(MathX.interpolateYtoX(MathX.dBGainToGain(gain0), 0,15,0.5,2.0));
		vtostate.xca310mode.gain[1] = (short) IntX.round
				(MathX.interpolateYtoX(MathX.dBGainToGain(gain1), 0,15,0.5,2.0));
		vtostate.xca310mode.gain[2] = (short) IntX.round
				(MathX.interpolateYtoX(MathX.dBGainToGain(gain2), 0,15,0.5,2.0));

		vtostate.xca310mode.offset[0] = (short) adjstate.coarseOffset[0];
		vtostate.xca310mode.offset[1] = (short) adjstate.coarseOffset[1];
		vtostate.xca310mode.offset[2] = (short) adjstate.coarseOffset[2];

		// ALC sits in bit 7; with alc 1 the byte is 0x80, which is negative as a Java byte, so the
		// reverse path masks with &1 after shifting.
		vtostate.xca310format.alcEnable = (byte) (adjstate.alc<<7);

		// Choose video input: each 2-bit mux field is 0 for DB15, 2 for BNC
		if(adjstate.videoinput=='d') {
			vtostate.xca310format.inputMuxSelect1 &= ~0x03;
			vtostate.xca310format.inputMuxSelect1 |= (0<<0);
			vtostate.xca310format.inputMuxSelect1 &= ~0x0C;
			vtostate.xca310format.inputMuxSelect1 |= (0<<2);
			vtostate.xca310format.inputMuxSelect1 &= ~0x30;
			vtostate.xca310format.inputMuxSelect1 |= (0<<4);
			vtostate.xca310format.inputMuxSelect1 &= ~0xc0;
			vtostate.xca310format.inputMuxSelect1 |= (0<<6);
		}
		if(adjstate.videoinput=='b') {
			vtostate.xca310format.inputMuxSelect1 &= ~0x03;
			vtostate.xca310format.inputMuxSelect1 |= (2<<0);
			vtostate.xca310format.inputMuxSelect1 &= ~0x0C;
			vtostate.xca310format.inputMuxSelect1 |= (2<<2);
			vtostate.xca310format.inputMuxSelect1 &= ~0x30;
			vtostate.xca310format.inputMuxSelect1 |= (2<<4);
			vtostate.xca310format.inputMuxSelect1 &= ~0xc0;
			vtostate.xca310format.inputMuxSelect1 |= (2<<6);
		}

		// Choose sync
		if(adjstate.syncinput=='s') {
			vtostate.xca310format.syncControl1 |= (1<<3);
			vtostate.xca310format.syncControl1 |= (1<<0);
		}
		if(adjstate.syncinput=='a') {
			vtostate.xca310format.syncControl1 &= ~(1<<3);
			vtostate.xca310format.syncControl1 &= ~(1<<0);
			vtostate.xca310format.inputMuxSelect2 &= ~(1<<0);
			vtostate.xca310format.inputMuxSelect2 &= ~(1<<2);
		}

	}

	@Override
	void cameraToFormatAndWidgets(CameraState camstate,
			Kpxvidstate vtostate) {
	}

	@Override
	void formatToCameraAndWidgets(CameraState camstate,
			Kpxvidstate vtostate) {

		// Rebuilds the capture mode as datfields plus 256 when the field modulus is 1; for
		// example, 2 fields with modulus 1 give 258.
		adjstate.captmode  = vtostate.vidres.datfields;
		adjstate.captmode |= (vtostate.vidmode.fieldmod[0]
							== 1 ? 256 : 0);

		// A resize mode other than 111 reads back as native orientation 0.
		adjstate.orient = (vtostate.vidimage.rz.mode
				     == 111
					? vtostate.vidimage.rz.arg[0] : 0);
		adjstate.bits = vtostate.vidformat.dat.pixbits[0][0][0];
		// Bitpack is read only for depths above 8, so an 8-bit format keeps the previous bitpack
		// value.
		if(adjstate.bits>8)
			adjstate.bitpack = 
				 ((vtostate.vidformat.dat.pixmems[0]
					&0x1000)!=0
					? 1 : 0);

		// Digital gain
		adjstate.fineGain[0] = MathX.gainToDBGain
				(MathX.interpolateXtoY(vtostate.xca310mode.fineGain[0],
				0.,255.,1.,1.99609375));
		adjstate.fineGain[1] = MathX.gainToDBGain
				(MathX.interpolateXtoY(vtostate.xca310mode.fineGain[1],
				0.,255.,1.,1.99609375));
		adjstate.fineGain[2] = MathX.gainToDBGain
				(MathX.interpolateXtoY(vtostate.xca310mode.fineGain[2],
				0.,255.,1.,1.99609375));

		// Digital offset
		adjstate.fineOffset[0] = IntX.signExtend
										(vtostate.xca310mode.fineOffset[0], 16);
		adjstate.fineOffset[1] = IntX.signExtend
										(vtostate.xca310mode.fineOffset[1], 16);
		adjstate.fineOffset[2] = IntX.signExtend
										(vtostate.xca310mode.fineOffset[2], 16);

		// Analog gain
		adjstate.coarseGain[0] = MathX.gainToDBGain(MathX.interpolateXtoY
												(vtostate.xca310mode.gain[0], 0,15,0.5,2.0));
		adjstate.coarseGain[1] = MathX.gainToDBGain(MathX.interpolateXtoY
												(vtostate.xca310mode.gain[1], 0,15,0.5,2.0));
		adjstate.coarseGain[2] = MathX.gainToDBGain(MathX.interpolateXtoY
												(vtostate.xca310mode.gain[2], 0,15,0.5,2.0));

		// Analog offset
		adjstate.coarseOffset[0] = IntX.signExtend
										(vtostate.xca310mode.offset[0], 8);
		adjstate.coarseOffset[1] = IntX.signExtend
										(vtostate.xca310mode.offset[1], 8);
		adjstate.coarseOffset[2] = IntX.signExtend
										(vtostate.xca310mode.offset[2], 8);

		// All gangs use false here, so each is derived from the three color values that were just
		// read.
		adjstate.fineGainGang = DoubleX.setGangValuesAsMin
										 (adjstate.fineGainGang
									    ,adjstate.fineGain
									    ,MathX.gainToDBGain(1.0)
									    ,MathX.gainToDBGain(1.99609375)
									    ,false);

		adjstate.fineOffsetGang = IntX.setGangValuesAsMin
										 (adjstate.fineOffsetGang
									    ,adjstate.fineOffset
									    ,-512, +511
									    ,false);
		adjstate.coarseOffsetGang = IntX.setGangValuesAsMin
											 (adjstate.coarseOffsetGang
									    ,adjstate.coarseOffset
									    ,-124, +124
									    ,false);
		adjstate.coarseGainGang = DoubleX.setGangValuesAsMin
											 (adjstate.coarseGainGang
									    ,adjstate.coarseGain
									    ,MathX.gainToDBGain(0.5)
									    ,MathX.gainToDBGain(2.0)
									    ,false);

		// The &1 drops the sign bits that a negative byte leaves after the shift.
		adjstate.alc = (vtostate.xca310format.alcEnable>>7)&1;

		// The raw pixie count and mux and sync registers are kept so that setMuiInput can drive
		// the bracket pins.
		adjstate.pixies = vtostate.vidres.dat.pixies;
		adjstate.syncControl1 = vtostate.xca310format.syncControl1;
		adjstate.muxSelect2   = vtostate.xca310format.inputMuxSelect2;
		adjstate.muxSelect1   = vtostate.xca310format.inputMuxSelect1;

		// Video input reads as 'd' only when all four 2-bit fields are 0, as 'b' only when all are
		// 2 (0xAA), and as customized (0) for any mix.
		if(((adjstate.muxSelect1>>0)&3)==0
		&& ((adjstate.muxSelect1>>2)&3)==0
		&& ((adjstate.muxSelect1>>4)&3)==0
		&& ((adjstate.muxSelect1>>6)&3)==0)
			adjstate.videoinput = 'd';
		else if(((adjstate.muxSelect1>>0)&3)==2
		&&    ((adjstate.muxSelect1>>2)&3)==2
		&&    ((adjstate.muxSelect1>>4)&3)==2
		&&    ((adjstate.muxSelect1>>6)&3)==2)
			adjstate.videoinput = 'b';
		else adjstate.videoinput = 0;

		// Composite sync needs both bit 3 and bit 0 set; otherwise H and V sync needs bits 0 and 2
		// of inputMuxSelect2 clear, and any other pattern reads as customized.
		if(((adjstate.syncControl1>>3)&1)!=0
		&& ((adjstate.syncControl1>>0)&1)!=0)
			adjstate.syncinput = 's';
		else if(((adjstate.muxSelect2>>0)&1)==0
		      && ((adjstate.muxSelect2>>2)&1)==0)
			adjstate.syncinput = 'a';
		else adjstate.syncinput = 0;
	}

	@Override
	public void muiAction(Object originator, Object activity, Object parms) {

	 super.muiAction(originator, activity, null);
	}

	@Override
	void getMuiInput(Object originator) {
		adjstate.alc = (on_alc.getTheVar().get());

		adjstate.bits = (lst_bits.getTheVar().get());
		adjstate.bitpack = (lst_bitpack.getTheVar().get());
		adjstate.captmode = (lst_captmode.getTheVar().get());

		adjstate.syncinput = (dox_syncinput.getTheVar().get());
		adjstate.videoinput = (dox_videoinput.getTheVar().get());

		adjstate.coarseGain[0]
			= ((RefDbl) ni_coarseGain[0].getTheVar()).get();
		adjstate.coarseGain[1]
			= ((RefDbl) ni_coarseGain[1].getTheVar()).get();
		adjstate.coarseGain[2]
			= ((RefDbl) ni_coarseGain[2].getTheVar()).get();
		adjstate.coarseGainGang
			= ((RefDbl) ni_coarseGain[3].getTheVar()).get();

		adjstate.coarseOffset[0]
			= ((RefInt) ni_coarseOffset[0].getTheVar()).get();
		adjstate.coarseOffset[1]
			= ((RefInt) ni_coarseOffset[1].getTheVar()).get();
		adjstate.coarseOffset[2]
			= ((RefInt) ni_coarseOffset[2].getTheVar()).get();
		adjstate.coarseOffsetGang
			= ((RefInt) ni_coarseOffset[3].getTheVar()).get();

		adjstate.fineGain[0]
			= ((RefDbl) ni_fineGain[0].getTheVar()).get();
		adjstate.fineGain[1]
			= ((RefDbl) ni_fineGain[1].getTheVar()).get();
		adjstate.fineGain[2]
			= ((RefDbl) ni_fineGain[2].getTheVar()).get();
		adjstate.fineGainGang
			= ((RefDbl) ni_fineGain[3].getTheVar()).get();

		adjstate.fineOffset[0]
			= ((RefInt) ni_fineOffset[0].getTheVar()).get();
		adjstate.fineOffset[1]
			= ((RefInt) ni_fineOffset[1].getTheVar()).get();
		adjstate.fineOffset[2]
			= ((RefInt) ni_fineOffset[2].getTheVar()).get();
		adjstate.fineOffsetGang
			= ((RefInt) ni_fineOffset[3].getTheVar()).get();

		super.getMuiInput(originator);
	}

	@Override
	void setMuiInput() {

		on_alc.updateVar(adjstate.alc);

		lst_bits.updateVar(adjstate.bits);
		lst_bitpack.updateVar(adjstate.bitpack);
		lst_captmode.updateVar(adjstate.captmode);

		dox_syncinput.updateVar(adjstate.syncinput);
		dox_videoinput.updateVar(adjstate.videoinput);
		
		ni_fineGain[0].updateVar(adjstate.fineGain[0]);
		ni_fineGain[1].updateVar(adjstate.fineGain[1]);
		ni_fineGain[2].updateVar(adjstate.fineGain[2]);
		ni_fineGain[3].updateVar(adjstate.fineGainGang);

		ni_fineOffset[0].updateVar(adjstate.fineOffset[0]);
		ni_fineOffset[1].updateVar(adjstate.fineOffset[1]);
		ni_fineOffset[2].updateVar(adjstate.fineOffset[2]);
		ni_fineOffset[3].updateVar(adjstate.fineOffsetGang);

		ni_coarseGain[0].updateVar(adjstate.coarseGain[0]);
		ni_coarseGain[1].updateVar(adjstate.coarseGain[1]);
		ni_coarseGain[2].updateVar(adjstate.coarseGain[2]);
		ni_coarseGain[3].updateVar(adjstate.coarseGainGang);

		ni_coarseOffset[0].updateVar(adjstate.coarseOffset[0]);
		ni_coarseOffset[1].updateVar(adjstate.coarseOffset[1]);
		ni_coarseOffset[2].updateVar(adjstate.coarseOffset[2]);
		ni_coarseOffset[3].updateVar(adjstate.coarseOffsetGang);

		// For each of the first three mux fields the pin shows 'd' for 0, 'b' for 2 and 0
		// otherwise; the two sync pins show 's' when their syncControl1 bit is set, otherwise 'a'
		// or 'b' from the matching inputMuxSelect2 bit, and the middle argument passes bit 1 of
		// inputMuxSelect2 as 0 or 2.
		if(pan_a310 != null)
			pan_a310.setActivePins(adjstate.pixies
				,((adjstate.muxSelect1>>0)&3)==0?'d':
					((adjstate.muxSelect1>>0)&3)==2?'b':0
				,((adjstate.muxSelect1>>2)&3)==0?'d':
					((adjstate.muxSelect1>>2)&3)==2?'b':0
				,((adjstate.muxSelect1>>4)&3)==0?'d':
					((adjstate.muxSelect1>>4)&3)==2?'b':0
				,((adjstate.syncControl1>>3)&1)!=0?'s':
					((adjstate.muxSelect2>>0)&1)==0?'a':'b'
				,adjstate.muxSelect2&2
				,((adjstate.syncControl1>>0)&1)!=0?'s':
					((adjstate.muxSelect2>>2)&1)==0?'a':'b'
				);

		super.setMuiInput();
	}

	/**
	 * Appends the TVP7002 control's upload data stream to the
	 * camera control data of the given format.
	 */
	@Override
	protected void exportCameraToFormat(CameraState camstate,
			Kpxvidstate vtostate) {
		// Each early return leaves the format's control data untouched.
		if (pan_camctrl == null)
			return;
		if (!(pan_camctrl instanceof TexasInstrumentsTVP7002Control))
			return;
		if (!(pan_camctrl
					.isChannelOpenOrOffline()))
			return;
		try {
			// The first cntlcntinit bytes of cntldata8 are kept and the upload stream is appended
			// after them, so cntldata8 must hold at least that many bytes. cntlcntadj then records
			// the appended length, and cntlcntinit still counts the kept bytes.
			int ind0 = vtostate.camcntl.cntlcntinit;
			byte[] dat8 = pan_camctrl
										.getUploadDataStream();
			// For example, 3 kept bytes and a 5-byte upload stream give an 8-byte array with the
			// stream at indexes 3 to 7.
			byte[] new_dat8 = new byte[ind0 + dat8.length];
			System.arraycopy(vtostate.camcntl.cntldata8, 0, new_dat8, 0, ind0);
			System.arraycopy(dat8, 0, new_dat8, ind0, dat8.length);

			vtostate.camcntl.cntldata8 = new_dat8;
			vtostate.camcntl.cntlcntadj = dat8.length;
			vtostate.camcntl.cntlrcvtout =
				pan_camctrl
										.getUploadDataTimeout();
			vtostate.camcntl.cntlmode   = 2;
			vtostate.camcntl.cntlcntinit = ind0;
			vtostate.camcntl.cntladrs   = 184;
		} catch (SerialControlException e) {
			// A serial control failure is logged, and the format keeps whatever fields were set
			// before the exception.
			ErrLog.post(this, e);
		}
		return;
	}

	/**
	 * Passes the adjusted part of the camera control data to the
	 * TVP7002 control.
	 */
	@Override
	void downloadFormatToCamera(CameraState camstate, Kpxcamcntl camcntl) {
		if (pan_camctrl == null)
			return;
		// Reads back the bytes that exportCameraToFormat appended after the first cntlcntinit
		// bytes; a different control mode or an empty adjusted part is ignored.
		if (camcntl.cntlmode == 2
		 && camcntl.cntlcntadj != 0) {
			try {
				byte[] dat8 = new byte[camcntl.cntlcntadj];
				System.arraycopy(camcntl.cntldata8, camcntl.cntlcntinit,
								 dat8, 0, dat8.length);

				pan_camctrl
						.setUploadDataStream(dat8);

			} catch (SerialControlException e) {
				ErrLog.post(this, e);
			}
			return;
		}

	}

	/**
	 * Adds the gain and offset widgets to the parameter snapshot.
	 */
	@Override
	protected void snapADParameters(RefString parmstrings, Object[] widgets) {
		// Only the gain and offset boxes of the current model are added to the snapshot; other
		// models add nothing.
		if(model==47) {
			snapParameters(parmstrings, widgets, box_adj1a);
			snapParameters(parmstrings, widgets, box_adj1b);
		}
		if(model==59
		|| model==70) {
			snapParameters(parmstrings, widgets, box_adj);
		}

	}
}
