/*
 * Builds a capture-adjust panel that keeps three things in step: the widget values in a
 * PIXCIDXXSmd4M4State, the serial camera state, and the board format with its packed card
 * arguments (initialargs). formatToCameraAndWidgets unpacks initialargs into widget values.
 * cameraToFormatAndWidgets sets image geometry from the camera's binning and model index.
 * widgetsToCameraAndFormat repacks initialargs from the widgets. All three end in framemode, and
 * the last two call ratecalc to encode exposure and period as line counts. Per-unit states come
 * from the shared keeper at construction and are written back on dispose.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXSmd4M4Adjust2
	extends XCAPCaptureAdjust2
	implements MuiInputee 
{
	/**
	 * Also assigned to captadjparms, so the base class works on this same object.
	 */
	PIXCIDXXSmd4M4State adjstate = null; 
	/**
	 * Same object as the inherited camctrl; dispose reads the camera and serial state back from
	 * it.
	 */
	CameraControlRS232 pan_camctrl; 
	MuiDoxInput dox_mode; 
	MuiListInput lst_triggerinput;
	MuiNumInput ni_framerate; 
	MuiNumInput ni_trigerate; 
	MuiNumInput ni_exposure; 
	MuiFlip flp_framerate;
	/**
	 * Outer cards Capt and Preset; card0 holds Buf, Res and Trig inside Capt, and setMuiDisable
	 * switches both by these names.
	 */
	MuiCard card;
	MuiCard card0;

	public PIXCIDXXSmd4M4Adjust2(
		MuiFrame apnl,
		Kpxlib grlib,
		VideoImageObj imobj,
		ImageVorkerVideo ivw,
		int options, 
		int camtype, 
		String title)
	{
		super(apnl,grlib,imobj,ivw,true,options);

		// Bit 0 of options drops the kept camera and adjust states; bit 2 drops the kept serial
		// parameters.
		if ((options & 1) != 0
				|| PIXCIDXXSmd4M4Parms.keeper.camstate[getUnitID()] == null) 
			(PIXCIDXXSmd4M4Parms.keeper.camstate[getUnitID()])
				= new SMD4M4State();
		if ((options & 1) != 0
				|| PIXCIDXXSmd4M4Parms.keeper.adjstate[getUnitID()] == null) 
			captadjparms = adjstate 
				= new PIXCIDXXSmd4M4State();
		else {
			captadjparms = adjstate 
				= (PIXCIDXXSmd4M4State)
					PIXCIDXXSmd4M4Parms.keeper.adjstate[getUnitID()].clone();
		}
		if ((options & 4) != 0
				|| PIXCIDXXSmd4M4Parms.keeper.rs232parm[getUnitID()] == null) 
			(PIXCIDXXSmd4M4Parms.keeper.rs232parm[getUnitID()])
				= new RS232SerialControlParms();
		// The keeper arrays have 16 slots, so getUnitID() must be below 16. Camera and adjust
		// states are clones, but the serial parameters object is handed to the control as it is.
		camstate =((SMD4M4State)
				PIXCIDXXSmd4M4Parms.keeper.camstate[getUnitID()].clone());
		// Sets the model index im tested in cameraToFormatAndWidgets: 2050 gives 4, 2055 gives 15,
		// and any other type throws before a control is made.
		switch (camtype) {
			case 2050: adjstate.im = 4; break;
			case 2055: adjstate.im = 15; break;
			default: throw new IllegalArgumentException();
		}
		camctrl = pan_camctrl = new SMD4M4Control(
						this,
						(SMD4M4State) camstate, 
						(PIXCIDXXSmd4M4Parms.keeper.rs232parm[getUnitID()]),
						(camtype == 2050 ? "4M4" : "4M15"),
						title, (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
				
		MoiFrases frases = new MoiFrases(getClass());

		dox_mode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
									-1,true, 131072);
		dox_mode.add(frases, "Single Shot", 's', true);
		dox_mode.add(frases, "Continuous", 'c', true);
		dox_mode.fixVar();
		dox_mode.setTip(frases,
			"In camera modes where initiation of each exposure is controlled " +
			"externally (to the camera), whether the imaging board is to " +
			"continuously generate periodic exposure pulses.");

		lst_triggerinput = new MuiListInput(this,
									new RefIntVar(adjstate.triginput),
									frases,"Trigger Input", MuiStyle1.intWidth,
									true, 32);
		lst_triggerinput.addItem(frases,"None",'n');
		lst_triggerinput.addItem(frases,"Rising Edge",'+');
		lst_triggerinput.addItem(frases,"Falling Edge",'-');
		lst_triggerinput.fixVar();
		lst_triggerinput.setTip(frases,
			"In camera modes where initiation of each exposure is controlled "+
			"externally (to the camera), how each single exposure is to be " +
			"triggered: By clicking Snap (no external trigger), the rising " +
			"edge of an external trigger, or the falling edge of an external " +
			"trigger.");

		ni_framerate=new MuiNumInput(this,frases,"Controlled Frame Rate",null,
									new RefDblVar(adjstate.framerate),
									new MoiConstraintDblFreq(.01,40.0), 
									new MoiStrDblFreq('f',3,	
											MuiStyle1.intWidth,786438,
											262144,262144),
									new MoiIncDecDbl(1.0),
									MuiStyle1.intWidth, -1069481952);
		ni_framerate.setTip(frases,
			"In camera modes where the initiation of each exposure is controlled " + 
			"externally (to the camera) and where the imaging board is generating " + 
			"periodic exposure pulses, the period, or rate, of the exposure pulses.");

		ni_trigerate=new MuiNumInput(this,frases,"Min. Retrigger Period",null,
									new RefDblVar(adjstate.framerate),
									new MoiConstraintDblFreq(.01, 40.0), 
									new MoiStrDblFreq('f',3,	
									MuiStyle1.intWidth,	786528,
									64,262144),
									new MoiIncDecDbl(.1),
									MuiStyle1.intWidth,-1069481952);
		ni_trigerate.setTip(frases,
			"The minimum period after application of one trigger during which any additional triggers are ignored.");

		// The upper bound is 2^16*4*2^7/25e3, about 1342.18, in the units of adjstate.exposure.
		ni_exposure=new MuiNumInput(this,frases,"Controlled Exposure",null,
									new RefDblVar(adjstate.exposure),
									new MoiConstraintDblTime(.00016, 
											Math.pow(2.0,16)*4*Math.pow(2.0,7)/25e3), 
									new MoiStrDblTime('f',3,	
											MuiStyle1.intWidth,7,
											2,2),
									new MoiIncDecDbl(1.0),
									MuiStyle1.intWidth,-1069481952);
		ni_exposure.setTip(frases,
			"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the imaging board, the duration of the exposure pulses.");

		// Shows one of the two rate widgets at a time; setMuiDisable picks 't' for an edge
		// trigger, else 'f'.
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip('f',ni_framerate);
		flp_framerate.addFlip('t',ni_trigerate);

		getMuiInput(null);
		setMuiDisable(camstate);	

		MuiBoxN buboxn = new MuiBoxN(frases,"Trigger",
				new GridBagLayout(),3407872);
    	AwtX.gridBagAdd(buboxn,0,-1,1,1, GridBagConstraints.EAST, flp_framerate);
    	AwtX.gridBagAdd(buboxn,0,-1,1,1, GridBagConstraints.EAST, ni_exposure);
    	AwtX.gridBagAdd(buboxn,0,-1,1,1, GridBagConstraints.EAST, lst_triggerinput);
    	AwtX.gridBagAdd(buboxn,0,-1,1,1, GridBagConstraints.EAST, dox_mode,
			MuiStyle.getScaledVerticalInsets(50));

		MuiBoxN resboxn = new MuiBoxN(frases,"Resolution",
				new GridBagLayout(),3407872);

		AwtX.gridBagAdd(resboxn,0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			btn_aoiall,MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(resboxn,0,-1,1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,btn_aoisub);
				
		card0 = new MuiCard(393216);
		card0.addCard(frases,"Buf","Capt Buf",box_bufs);
		card0.addCard(frases,"Res","Capt Res",resboxn);
		card0.addCard(frases,"Trig","Capt Trig",buboxn);
	
		card = new MuiCard(1310720);
		card.addCard(frases,"Capt",new MuiBox1(frases,"Capture",
					new MuiBorderPanel(null,null,card0,null,box_live))); 
		card.addCard(frases,"Preset",pan_saved); 
		
		swingSetLayout(new BorderLayout());
		swingAdd("Center",new MuiBox1(title,pan_camctrl));
		swingAdd("West",new MuiBox1(
			(imobj == null)
			? grlib.getBoardName()
			: grlib.modelName(grlib.getConfModel(imobj.getUnitID()),true),
			card));	
		pack();
		setVisible(true);
		super.setHooks();
	}

	/**
	 * Stores the control's camera and serial state and a clone of adjstate in this unit's keeper
	 * slot, so the next panel on the unit starts from them.
	 */
	public void dispose() {
		if (pan_camctrl != null) {
			try {
				(PIXCIDXXSmd4M4Parms.keeper.camstate[getUnitID()])
				= (SMD4M4State)pan_camctrl.getCameraState();
			} catch (ClassCastException cce) {
				// a camera state of another type is not kept
			}
			(PIXCIDXXSmd4M4Parms.keeper.rs232parm[getUnitID()])
		 	 		= (RS232SerialControlParms)pan_camctrl.getRS232Parms();
			(PIXCIDXXSmd4M4Parms.keeper.adjstate[getUnitID()])
		 	 		= (PIXCIDXXSmd4M4State)adjstate.clone();
		}
		if (pan_camctrl != null) pan_camctrl.dispose();
		super.dispose();
	}

	public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

	/**
	 * With vw null, both rate widgets are read into the one framerate field, and ni_trigerate,
	 * read second, decides it. With a widget given, only that rate widget is read.
	 */
	void getMuiInput(Object vw) {
		adjstate.trigmode = dox_mode.getTheVar().get();
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		adjstate.exposure = ((RefDbl)ni_exposure.getTheVar()).get();
		if (vw == null || vw == ni_framerate) {
			adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
		}
		if (vw == null || vw == ni_trigerate) {
			adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
		}
		super.getMuiInput(vw);
	}

	void setMuiInput() {
		dox_mode.updateVar(adjstate.trigmode);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		ni_exposure.updateVar(adjstate.exposure);
		lst_triggerinput.updateVar(adjstate.triginput);
		super.setMuiInput();
	}

	/**
	 * Limits both rate widgets to 0.01..fr and clamps framerate into that range, e.g. 20 with fr
	 * 14 becomes 14, and 0 becomes 0.01.
	 */
	void setMuiConstraints(CameraState cstate, Jxcformat jxcformat, 
			Jpxcamcard jpxcamcard, Jpxvidmode vidmode) {
		ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(.01,adjstate.fr));
		ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(.01,adjstate.fr));
		adjstate.framerate=Math.min(adjstate.fr, Math.max(0.01,adjstate.framerate));
		super.setMuiConstraints(cstate,jxcformat,jpxcamcard,vidmode);
	}

	/**
	 * Trigger mode, input and controlled rate need triggerMode 101, and the rate also needs
	 * continuous mode with no trigger input. Exposure also needs integrateMode 101, and the
	 * retrigger period needs an edge trigger. The old active flags are kept so a newly enabled
	 * control can be brought into view.
	 */
	void setMuiDisable(CameraState cstate, Jxcformat jxcformat, 
			Jpxcamcard jpxcamcard, Jpxvidmode vidmode) {
		SMD4M4State scstate = (SMD4M4State)cstate;
		boolean dox = dox_mode.getActive(),
				ffr = ni_framerate.getActive(),
				fex = ni_exposure.getActive(),
				flst = lst_triggerinput.getActive(),
				ftr = ni_trigerate.getActive();
		dox_mode.setActive(scstate.triggerMode == 101,0);
		ni_framerate.setActive((scstate.triggerMode == 101)
				&& (adjstate.trigmode == 'c')
				&& (adjstate.triginput == 'n'),0);
		ni_exposure.setActive((scstate.integrateMode == 101)
				&& (scstate.triggerMode == 101),0);
		lst_triggerinput.setActive(scstate.triggerMode == 101,0);
		ni_trigerate.setActive(adjstate.triginput == '+'
									|| adjstate.triginput == '-',0);
		flp_framerate.setFlip(adjstate.triginput == '+'
									|| adjstate.triginput == '-'
									 ? 't' : 'f');
		// bring the trigger card forward when a control became active
		if ((!dox && dox_mode.getActive())
				|| (!ffr && ni_framerate.getActive())
				|| (!fex && ni_exposure.getActive())
				|| (!flst && lst_triggerinput.getActive())
				|| (!ftr && ni_trigerate.getActive())) {
			// An IllegalArgumentException from switching cards is ignored, so the base class still
			// runs.
			try {
				if (card != null && card0 != null) {
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			} catch (IllegalArgumentException iae) {
			}	
		}
		super.setMuiDisable(cstate,jxcformat,jpxcamcard,vidmode);
	}

	void formatToCameraAndWidgets(CameraState cstate, Jxcformat jxcformat, 
			Jpxcamcard jpxcamcard, Jpxvidmode vidmode, Jpxvidparm jpxvidparm) {  
		SMD4M4State scstate = (SMD4M4State)cstate;
		scstate.binningMode = 1;
		// Width 512 or less gives binning 4, 513 to 1024 gives 2, and wider stays 1.
		if (jxcformat.pxform.xdim <= 512)  scstate.binningMode = 4;
		else if (jxcformat.pxform.xdim <= 1024)  scstate.binningMode = 2;
		adjstate.trigmode = (0 == (jpxcamcard.initialargs[0]&2))
							? 's' : 'c';
		adjstate.exposure = scstate.integrateTime/1000;
		adjstate.framerate = adjstate.fr;
		// Unpacks what ratecalc stored. At binning 1, tpixel is 25.6 µs. explines 39, totlines
		// 9726 and logdiv 0 give exposure 0.998 ms and framerate 1/(0.000998+0.24899), about 4.
		if (scstate.triggerMode == 101) {
			adjstate.camclock = 20e6/scstate. binningMode;
			double tpixel = 512/adjstate.camclock;
			// explines is the top half of initialargs[1], totlines the top half of initialargs[0],
			// and logdiv bits 7 to 9 of initialargs[0].
			int explines = (jpxcamcard.initialargs[1]>>16)&0xFFFF,
				totlines = (jpxcamcard.initialargs[0]>>16)&0xFFFF;
			int logdiv = (jpxcamcard.initialargs[0] & 0x380)>>7;
			double texpo = explines*tpixel*Math.pow(2.0, logdiv),
				ttot = totlines*tpixel*Math.pow(2.0, logdiv);
			adjstate.exposure = texpo*1000;
			adjstate.framerate = 1/(texpo+ttot);
		}
		// Bit 0 alone means rising edge and bits 0 and 4 together mean falling; with bit 0 clear
		// the input is none, whatever bit 4 holds.
		switch (jpxcamcard.initialargs[0]&0x11) {
			case 0: adjstate.triginput = 'n';
					break;
			case 1: adjstate.triginput = '+';
					break;
			case 0x11: adjstate.triginput = '-';
					break;
			case 0x10: adjstate.triginput = 'n';
					break;
		}
		framemode(cstate,jxcformat,jpxcamcard);
	}


	void cameraToFormatAndWidgets(CameraState cstate, Jxcformat jxcformat, 
			Jpxcamcard jpxcamcard, Jpxvidmode vidmode, Jpxvidparm jpxvidparm) {  
		SMD4M4State scstate = (SMD4M4State)cstate;
		// Bit 2 is set again only outside triggerMode 101; while it is set, framemode always gives
		// periodic 1.
		jpxcamcard.initialargs[0] &= ~4;
		if (scstate.triggerMode != 101) {
			adjstate.trigmode = 's';
			adjstate.triginput = 'n';
			jpxcamcard.initialargs[0] &= ~3;
			jpxcamcard.initialargs[0] |= 4;
		}

		// Each binning has its own size table, and im 15 gets half the height. Binning 2 gives
		// 1024x1024 with fr 8 (1024x512, fr 28). Binning 4 gives 512x512 with 14 (512x256, 46).
		// Any other binning gives 2048x2048 with 4 (2048x1024, 15). fval, lval, hsync and vtoh set
		// the readout time in ratecalc.
		if  (scstate.binningMode == 2) {
			jxcformat.pxform.xdim = 1024;
			jxcformat.pxform.ydim = 1024;
			jxcformat.hoffset = 7;
			jxcformat.voffset = 0;
			adjstate.fr = 8;
			adjstate.fval = 1040;
			adjstate.lval = 1032;
			adjstate.hsync = 168;
			adjstate.vtoh = 19;

			if (adjstate.im == 15) {
				jxcformat.pxform.ydim = 512;
				jxcformat.hoffset = 6;
				jxcformat.voffset = 8;
				adjstate.fr = 28;
				adjstate.fval = 520;
				adjstate.lval = 524;
				adjstate.hsync = 164;
				adjstate.vtoh = 15;
			}
		}
		else if  (scstate.binningMode == 4) {
			jxcformat.pxform.xdim = 512;
			jxcformat.pxform.ydim = 512;
			jxcformat.hoffset = 6;
			jxcformat.voffset = 2;
			adjstate.fr = 14;
			adjstate.fval = 520;
			adjstate.lval = 522;
			adjstate.hsync = 154;
			adjstate.vtoh = 9;

			if (adjstate.im == 15) {
				jxcformat.pxform.ydim = 256;
				jxcformat.hoffset = 6;
				jxcformat.voffset = 4;
				adjstate.fr = 46;
				adjstate.fval = 260;
				adjstate.lval = 268;
				adjstate.hsync = 152;
				adjstate.vtoh = 7;
			}
		}
		else {
			jxcformat.pxform.xdim = 2048;
			jxcformat.pxform.ydim = 2048;
			jxcformat.hoffset = 7;
			jxcformat.voffset = 0;
			adjstate.fr = 4;
			adjstate.fval = 2080;
			adjstate.lval = 2052;
			adjstate.hsync = 188;
			adjstate.vtoh = 37;

			if (adjstate.im == 15) {
				jxcformat.pxform.ydim = 1024;
				jxcformat.hoffset = 6;
				jxcformat.voffset = 16;
				adjstate.fr = 15;
				adjstate.fval = 1040;
				adjstate.lval = 1034;
				adjstate.hsync = 182;
				adjstate.vtoh = 31;
			}
		}

		if (scstate.integrateMode != 101) {
			adjstate.exposure = scstate.integrateTime/1000;
		}
		ratecalc(cstate,jxcformat,jpxcamcard);
		// Replaces the vbfields that ratecalc set with one based on fr: fr 4 gives 40, and timeout
		// 2*ceil(100/40) = 6.
		jxcformat.pxform.vbfields = 10*adjstate.fr;
		jxcformat.pxform.vbsecs = 10;
		jxcformat.timeout = 2*(int)Math.ceil(100./jxcformat.pxform.vbfields);
		framemode(cstate,jxcformat,jpxcamcard);
	}

	void widgetsToCameraAndFormat(CameraState cstate, Jxcformat jxcformat, 
			Jpxcamcard jpxcamcard, Jpxvidmode vidmode, Jpxvidparm jpxvidparm,
			Object vw) {
		SMD4M4State scstate = (SMD4M4State)cstate;
		jpxcamcard.initialargs[0] = 0;
		jpxcamcard.initialargs[1] = 0;
		jpxcamcard.initialargs[0] |= 4;
		if (adjstate.trigmode == 'c') jpxcamcard.initialargs[0] |= 2;
		// After an exposure edit, the rate request goes back to fr, and ratecalc lengthens the
		// period only as far as exposure plus readout needs.
		if (vw == ni_exposure) adjstate.framerate = adjstate.fr;
		ratecalc(cstate,jxcformat,jpxcamcard);
		switch (adjstate.triginput) {
			case '+': jpxcamcard.initialargs[0] |= 1;
					   jpxcamcard.initialargs[0] &= ~0x10;
					   break;
			case '-': jpxcamcard.initialargs[0] |= 1;
					   jpxcamcard.initialargs[0] |= 0x10;
					   break;
			case 'n': jpxcamcard.initialargs[0] &= ~1;
					   break;
		}
		framemode(cstate,jxcformat,jpxcamcard);
	}

	/**
	 * Sets periodic from bits 0-2: bit 2 set gives 1. Otherwise bit 1 (continuous) gives 1, bit 0
	 * alone gives 2, and neither gives 4.
	 */
	private void framemode(CameraState cstate, Jxcformat jxcformat, 
			Jpxcamcard jpxcamcard) {
		if (0 != (jpxcamcard.initialargs[0]&1)
				&& 0 == (jpxcamcard.initialargs[0]&2)
				&& 0 == (jpxcamcard.initialargs[0]&4)) {
			jxcformat.pxform.periodic = 2;
		}
		else if (0 != (jpxcamcard.initialargs[0]&2)
				&& 0 == (jpxcamcard.initialargs[0]&4)) {
			jxcformat.pxform.periodic = 1;
		}
		else {
			jxcformat.pxform.periodic = 4;
		}
		if (0 != (jpxcamcard.initialargs[0]&4)) {
			jxcformat.pxform.periodic = 1;
		}
	}

	/**
	 * Packs exposure (exposure/1000 seconds) and period as line counts of tpixel, scaled by
	 * 2^logdiv. Outside triggerMode 101 both counts stay 1, logdiv stays 0 and the period is 1/fr.
	 */
	private void ratecalc(CameraState cstate, Jxcformat jxcformat, 
			Jpxcamcard jpxcamcard) {
		SMD4M4State scstate = (SMD4M4State)cstate;
		double explines, totlines;
		int logdiv;
		double tpixel;
		// 0xFC7F clears bits 7-9 and the upper half, the fields rewritten below; initialargs[1]
		// keeps only its low half.
		jpxcamcard.initialargs[0] &= 0xFC7F;
		jpxcamcard.initialargs[1] &= 0xFFFF;
		explines = 1;
		totlines = 1;
		logdiv = 0;
		double ttot = 1/adjstate.fr;
		if (scstate.triggerMode == 101) {
			jpxcamcard.initialargs[0] &= ~4;
			adjstate.camclock = 20e6/scstate. binningMode;
			tpixel = 512/adjstate.camclock; 
			// Readout time in seconds; at binning 1 with the full-size table it is
			// (2080*(2052+188)+37)/20e6, about 0.233 s.
			double trd = (adjstate.fval*(adjstate.lval+adjstate.hsync) 
						+ adjstate.vtoh)/adjstate.camclock; 
			double texp = adjstate.exposure/1000;
			double tt = 1/adjstate.framerate;
			explines = texp/tpixel;
			// The period is at least both 1/framerate and exposure plus readout. E.g. 1 ms at rate
			// 4 gives explines 39.06 and totlines 9765.6-39.06 = 9726.6, which is above 9100.5 for
			// readout, so ttot stays 0.25.
			totlines = Math.max(Math.max((tt/tpixel - explines),1.0),
												trd/tpixel); 
			ttot = (explines + totlines)*tpixel;
			// halve the line counts until both fit in 16 bits
			while (logdiv <= 7
					&& ((int)explines > 0xFFFF || (int)totlines > 0xffff)) {
				explines /= 2;
				totlines /= 2;
				logdiv++;
			}
			// If the loop reaches logdiv 8, logdiv is held at 7, the most three bits hold, and
			// each count is capped at 0xFFFF.
			if (logdiv >= 8) {
				logdiv = 7;
				explines = Math.min(explines,0xFFFF);
				totlines = Math.min(totlines,0xFFFF);
			}
			explines = Math.max(1,explines);
			totlines = Math.max(1,totlines);
		}
		adjstate.framerate = 1/ttot;
		totlines = Math.max(totlines,1);
		explines = Math.max(explines,1);
		jpxcamcard.initialargs[1] |= (int)explines<<16;
		jpxcamcard.initialargs[0] |= logdiv<<7;
		jpxcamcard.initialargs[0] |= (int)totlines<<16;
		// A period of 0.25 s gives 40 fields. A period over 10 s gives 0, which the max with 1
		// keeps out of the division.
		jxcformat.pxform.vbfields = (int)(10/ttot);
		jxcformat.pxform.vbsecs = 10;
		jxcformat.timeout= 2*(int)Math.ceil(100./Math.max(1, jxcformat.pxform.vbfields));
	}

    /**
     * Reads back the changed input before the base class handles the action.
     */
    public void muiAction(Object vw, Object arg, Object extra) {
		if (vw instanceof MuiInput) { 
			getMuiInput(vw); 
		}
		super.muiAction1(vw,arg);
	}

}
