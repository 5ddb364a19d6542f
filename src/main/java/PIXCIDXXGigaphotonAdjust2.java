/*
 * Builds the capture-adjust panel for three camera submodels that deliver single lines, and
 * converts between its settings and the board's format registers. The constructor restores or
 * creates a per-unit state, binds widgets to it, applies submodel limits and lays the widgets out
 * on cards; dispose stores a copy back for the next panel. getMuiInput and setMuiInput move values
 * between the widgets and adjstate. widgetsToCameraAndFormat and cameraToFormatAndWidgets encode
 * adjstate into PRINC, exsync, prin and the line count through ratecalc, and
 * formatToCameraAndWidgets decodes those registers back.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXGigaphotonAdjust2 extends XCAPCaptureAdjustPanel implements MuiInputee
{
	MuiNumInput ni_linerate;
	MuiNumInput ni_exposure;
	MuiNumInput ni_ydim;
	MuiListInput lst_triggerinput;
	MuiListInput lst_vertinput;
	/**
	 * Submodel ID taken from mofid; initModelAndWidgets accepts only 64769, 64770 and 64771.
	 */
	int submodel;
	
	/**
	 * Same object the superclass holds as captadjparms; restored from and saved to keeper per
	 * unit.
	 */
	PIXCIDXXGigaphotonState	adjstate;
	

	MuiCard card;
	/**
	 * card0 holds the capture sub-pages and sits inside card's Capt page, next to the Preset page.
	 */
	MuiCard card0;
	
	public PIXCIDXXGigaphotonAdjust2(MuiFrame bf, Kpxlib kpxlib, VideoImageObj vio, ImageVorkerVideo ivid, int options, int mofid, String title)
	{
		super(bf, kpxlib, vio, ivid, true, options);
		submodel = mofid;
		// options&1 forces fresh defaults; otherwise a saved state is cloned, so edits change
		// keeper only in dispose. getUnitID indexes keeper's 16-slot array, so a unit ID of 16 or
		// more throws.
		if(((options&1) == 0) && PIXCIDXXGigaphotonParms.keeper.adjstate[getUnitID()]!=null)
		{
			captadjparms = adjstate = (PIXCIDXXGigaphotonState)PIXCIDXXGigaphotonParms.keeper.adjstate[getUnitID()].clone();
		}
		else
		{
			adjstate = new PIXCIDXXGigaphotonState();
			captadjparms = adjstate; 
		}

		MoiFrases frases= new MoiFrases(this.getClass());

		// Item values are character codes ('n', '+', '-') stored as ints; setMuiDisable, ratecalc
		// and the register encode and decode switch on these same codes.
		lst_triggerinput = new MuiListInput(this,
		 new RefIntVar(adjstate.triginput),
		 frases, "H Trigger Input",
		 MuiStyle1.intWidth,
		 true,
		 32);
		lst_triggerinput.addItem(frases,
		 "None", (int)'n');
		lst_triggerinput.addItem(frases,
		 "Rising Edge", (int)'+');
		lst_triggerinput.addItem(frases,
		 "Falling Edge", (int)'-');
		lst_triggerinput.fixVar();
		lst_triggerinput.setTip(frases,
		 "In camera modes where initiation of each"
		  +" line exposure is controlled externally (to the camera), how"
		  +" each single exposure is to be initiated: periodically by the imaging"
		  +" board, by the rising edge of an H Valid signal, or the falling"
		  +" edge of an H Valid signal.");

		lst_vertinput = new MuiListInput(this,
		 new RefIntVar(adjstate.vertinput),
		 frases, "V Drive",
		 MuiStyle1.intWidth,
		 true,
		 32);
		lst_vertinput.addItem(frases,
		 "Mastered", (int)'m');
		lst_vertinput.addItem(frases,
		 "Slaved", (int)'s');
		lst_vertinput.fixVar();
		lst_vertinput.setTip(frases,
		 "Whether each group of lines is captured as an image: periodically, or"
		  +" only when the Frame Valid signal is asserted.");
		

		// These limits are only a start; initModelAndWidgets replaces the line-rate and exposure
		// constraints for the chosen submodel.
		ni_linerate = new MuiNumInput(this,
		 frases,
		 "Controlled Line Rate", null,
		 new RefDblVar(adjstate.linerate),
		 new MoiConstraintDblFreq(0.0030,58000.),
		 new MoiStrDblFreq(102,3,MuiStyle1.intWidth,786438,262144,262144),
		 new MoiIncDecDbl(1), 
		 MuiStyle1.intWidth,
		 -1069481952);
		ni_linerate.setTip(frases,
		 "In camera modes where the initiation of each"
		  +" exposure is controlled externally (to the camera) and"
		  +" where the imaging board is generating periodic exposure pulses,"
		  +" the period, or rate, of the exposure pulses.");
		
		// Exposure is in microseconds: ratecalc divides it by 1e6 to get seconds.
		ni_exposure = new MuiNumInput(this,
		 frases,
		 "Controlled Exposure", null,
		 new RefDblVar(adjstate.exposure),
		 new MoiConstraintDblTime(10,(4)*Math.pow(2.0,7.0)*Math.pow(2.0,16.0)/33.),
		 new MoiStrDblTime(102,3,MuiStyle1.intWidth,7,1,1),
		 new MoiIncDecDbl(10), 
		 MuiStyle1.intWidth,
		 -1069481952);
		ni_exposure.setTip(frases,
		 "In camera modes where the duration of each"
		  +" exposure is controlled externally (to the camera) and"
		  +" by the imaging board, the duration of the exposure pulses.");

		
		ni_ydim = new MuiNumInput(this,
		 frases,
		 "Lines per Image", null,
		 new RefIntVar(adjstate.ydim),
		 new MoiConstraintLong(1L,Integer.MAX_VALUE),
		 new MoiStrLong(10),
		 new MoiIncDecLong(1), 
		 MuiStyle1.intWidth,
		 4259872);
		ni_ydim.setTip(frases,
		 "The number of consecutive camera lines"
		  +" that are collected and thus the height of the image.");

		// Must come after the widgets exist, because it resets their constraints, and before
		// getMuiInput copies the widget values into adjstate. An unknown submodel throws
		// IllegalArgumentException out of the constructor.
		initModelAndWidgets();
		getMuiInput(null);
		setMuiDisable(camstate);
		
		
		MuiBoxN bt = new MuiBoxN(frases, "Timing & Trigger", new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(bt,0,-1,1,1, GridBagConstraints.EAST,ni_linerate);
		AwtX.gridBagAdd(bt,0,-1,1,1, GridBagConstraints.EAST,ni_exposure);
		AwtX.gridBagAdd(bt,0,-1,1,1, GridBagConstraints.EAST,lst_triggerinput);
		AwtX.gridBagAdd(bt,0,-1,1,1, GridBagConstraints.EAST,lst_vertinput);


		MuiBoxN bres = new MuiBoxN(frases, "Resolution", new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(bres,0,-1,1,1, GridBagConstraints.EAST,ni_ydim);
		
		
		MuiBoxN br= new MuiBoxN(frases, "Note", new GridBagLayout(), 3407872);
		addPreliminaryWarning(br);
		
		
		card0= new MuiCard(393216);
		// Options value 2 hides the Note card that carries the preliminary warning.
		if((options&2) == 0)
		{
			card0.addCard(frases, "!!", "Capt !!", br);
		}
		card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
		card0.addCard(frases, "Trig", "Capt Trig", bt);
		card0.addCard(frases, "Res", "Capt Res", bres);

 		card= new MuiCard(1310720);
		
		card.addCard(frases, "Capt", new MuiBox1(frases,
		 "Capture", 
		 new MuiBorderPanel(null, null,card0, null,box_live)));
		card.addCard(frases, "Preset", pan_saved);
		
		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.WEST, new MuiBox1((vio==null?kpxlib.getBoardName():kpxlib.modelName(kpxlib.getConfModel(vio.getUnitID()),true)), card));
		
		pack();
		this.setVisible(true);
		super.setHooks();
	}

	public void dispose()
	{
		// The copy is restored by the next panel for this unit unless that panel is opened with
		// options&1.
		PIXCIDXXGigaphotonParms.keeper.adjstate[getUnitID()] = (PIXCIDXXGigaphotonState)adjstate.clone();
		super.dispose();
	}
	
	public static int getAdjustPanelType()
	{
		return(TYPECAMERACUSTOM);
	}

	void getMuiInput(Object source)
	{
		adjstate.ydim=((RefInt)ni_ydim.getTheVar()).get();
		
		adjstate.linerate=((RefDbl)ni_linerate.getTheVar()).get();
		adjstate.exposure=((RefDbl)ni_exposure.getTheVar()).get();
		adjstate.triginput=lst_triggerinput.getTheVar().get();
		adjstate.vertinput=lst_vertinput.getTheVar().get();
		super.getMuiInput(source);
	}

	void setMuiInput()
	{
		ni_ydim.updateVar(adjstate.ydim);
		ni_linerate.updateVar(adjstate.linerate);
		ni_exposure.updateVar(adjstate.exposure);
		lst_triggerinput.updateVar(adjstate.triginput);
		lst_vertinput.updateVar(adjstate.vertinput);
		super.setMuiInput();
	}

	void setMuiDisable(CameraState cst, Kpxvidstate kvs)
	{
		// Line rate is used only when the board paces exposures ('n'); with an edge trigger
		// ratecalc forces prin to 1.
		if(adjstate.triginput==(int)'n')
		{
			ni_linerate.setActive(true, 0);
		}
		else
		{
			ni_linerate.setActive(false, 0);
		}
		ni_exposure.setActive(true, 0);
		lst_triggerinput.setActive(true, 0);
		super.setMuiDisable(cst, kvs);
	}


	private void initModelAndWidgets()
	{
		switch(submodel)
		{
		// All three submodels share one exposure ceiling and the 33 MHz clock. As pixperchanel
		// doubles from 256 to 512 to 1024, the line-rate ceiling roughly halves (7087, 3543, 1771
		// Hz). These values overwrite any restored ones.
		case 64769:
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(10,
			 (Math.pow(2.0,16.0)*Math.pow(2.0,7.0)*4.)/33.));
			ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(1.0/1000,7087));
			adjstate.pixperchanel= 256;
			adjstate.camclock= 33.e6;
			adjstate.trt= 3.6e-6;
			break;
		case 64770:
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(10,
			 (Math.pow(2.0,16.0)*Math.pow(2.0,7.0)*4.)/33.));
			ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(1.0/1000,3543));
			adjstate.pixperchanel= 512;
			adjstate.camclock= 3.3e7;
			adjstate.trt= 3.6e-6;
			break;
		case 64771:
			ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(10,
			 (Math.pow(2.0,16.0)*Math.pow(2.0,7.0)*4.)/33.));
			ni_linerate.setConstraintsAndFix(new MoiConstraintDblFreq(1.0/1000,1771));
			adjstate.pixperchanel= 1024;
			adjstate.camclock= 3.3e7;
			adjstate.trt= 3.6e-6;
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	void setConstraints(CameraState cst, Kpxvidstate kvs)
	{
	}
	
	void formatToCameraAndWidgets(CameraState cst, Kpxvidstate kvs)
	{
		// Seconds per register tick: 8 clock cycles, about 242.4 ns at 33 MHz.
		double wwm=  (8.)/adjstate.camclock;
		
		// The 0xffff masks undo the sign of the short fields, which ratecalc fills with counts up
		// to 65535. PRINC bits 7-9 hold the prescaler exponent.
		int wy= 0xffff&kvs.xcdxxformat.exsync;
		int wx= 0xffff&kvs.xcdxxformat.prin;
		int wz= (0x380&kvs.xcdxxformat.PRINC)>>7;
		
		// Example at 33 MHz, prescaler 0: exsync 4125 and prin 4125 give ww0 = ww1 = 1 ms, so
		// exposure is 1000 µs and linerate is 1/0.002 = 500 Hz. If both counts are 0, the rate is
		// 1/0, which double arithmetic makes Infinity.
		double ww0= wy*wwm*Math.pow(2.0,wz);
		double ww1= wx*wwm*Math.pow(2.0,wz);
		
		adjstate.exposure= ww0*(1e6);
		adjstate.linerate= 1/(ww0+ww1);
		
		framemode(kvs);
		
		// Masking bit 15 leaves only two values, so one case always matches: set means 'm', clear
		// means 's'.
		switch((0x8000&kvs.xcdxxformat.PRINC))
		{
		case 0x0000:
			adjstate.vertinput=(int)'s';
			break;
		case 0x8000:
			adjstate.vertinput=(int)'m';
			break;
		}
		// Bit 0 enables an edge trigger and bit 4 picks the falling edge; with bit 0 clear, bit 4
		// is ignored, matching how widgetsToCameraAndFormat writes them.
		switch((0x11&kvs.xcdxxformat.PRINC))
		{
		case 0x0000:
		case 0x0010:
			adjstate.triginput=(int)'n';
			break;
		case 0x0001:
			adjstate.triginput=(int)'+';
			break;
		case 0x0011:
			adjstate.triginput=(int)'-';
			break;
		}

		adjstate.ydim= kvs.vidres.y.datsamples;
		
		super.formatToCameraAndWidgets(cst, kvs);
	}

	void cameraToFormatAndWidgets(CameraState cst, Kpxvidstate kvs)
	{
		// PRINC is not cleared here, so bits already set, including the trigger bits, survive. Bit
		// 15 is always set, which decodes as 'm'.
		kvs.xcdxxformat.PRINC|= 0x0002;
		kvs.xcdxxformat.PRINC|= 0x0004;
		kvs.xcdxxformat.PRINC|= 0x0008;
		
		kvs.xcdxxformat.PRINC|= 0X0040; 
		kvs.xcdxxformat.PRINC|= 0X1000; 
		kvs.xcdxxformat.PRINC|= 0x8000;

		ratecalc(cst, kvs);
		
		framemode(kvs);

		super.cameraToFormatAndWidgets(cst, kvs);
	}

	void widgetsToCameraAndFormat(CameraState cst, Kpxvidstate kvs, Object source)
	{
		// Cleared first so no bits from an earlier setting carry over.
		kvs.xcdxxformat.PRINC= 0;
		kvs.xcdxxformat.EXSYNC= 0;
		kvs.xcdxxformat.PRINC|= 0x0002;
		kvs.xcdxxformat.PRINC|= 0x0004;
		kvs.xcdxxformat.PRINC|= 0x0008;
		
		kvs.xcdxxformat.PRINC|= 0X0040; 
		kvs.xcdxxformat.PRINC|= 0X1000; 
		kvs.xcdxxformat.PRINC|= 0x8000;

		// An exposure edit resets line rate to the submodel's maximum, so ratecalc derives the
		// shortest idle gap for the new exposure.
		if(source==ni_exposure)
		{
			adjstate.linerate= ((MoiConstraintDbl)ni_linerate.getConstraints()).getMaxValue();
		}

		// ratecalc reads triginput from adjstate, not PRINC, so it can run before the trigger bits
		// below are written.
		ratecalc(cst, kvs);
		
		framemode(kvs);
		
		// For 'n', bit 4 needs no clearing because PRINC was zeroed above.
		switch(adjstate.triginput)
		{
		case '+':
			kvs.xcdxxformat.PRINC|= 0x0001;
			kvs.xcdxxformat.PRINC&= ~0x0010;
			break;
		case '-':
			kvs.xcdxxformat.PRINC|= 0x0001;
			kvs.xcdxxformat.PRINC|= 0x0010;
			break;
		case 'n':
			kvs.xcdxxformat.PRINC&= ~0x0001;
			break;
		}
		// Bit 15 was set above, so 'm' changes nothing and 's' clears it.
		switch(adjstate.vertinput)
		{
		case 'm':
			kvs.xcdxxformat.PRINC|= 0x8000;
			break;
		case 's':
			kvs.xcdxxformat.PRINC&= ~0x8000;
			break;
		}
		

		kvs.vidres.y.datsamples= adjstate.ydim;
		kvs.vidres.y.vidsamples= adjstate.ydim;
		
		super.widgetsToCameraAndFormat(cst, kvs, source);
	}

	/*
	 * Converts exposure and line rate into exsync and prin tick counts,
	 * halving both until they fit 16 bits; the halvings are stored as
	 * the prescaler in PRINC bits 7-9.
	 */
	private void ratecalc(CameraState cst, Kpxvidstate kvs)
	{
		// The cast throws ClassCastException unless cst is a DalsaPiranha2State or null.
		DalsaPiranha2State pst= (DalsaPiranha2State)cst;
		
		kvs.xcdxxformat.prin= (short)(0);
		kvs.xcdxxformat.exsync= (short)(0);
		
		double pr0;
		double pr1;
		double tick;

		tick = ((8.)/adjstate.camclock)
		 /((1e0));
		// Idle time in seconds is the line period minus the exposure, floored at 0 when the
		// exposure outlasts the period.
		pr1 = Math.max(0., (1/adjstate.linerate) - adjstate.exposure/(1e6));

		pr0= (adjstate.exposure/(1e6))/tick;
		// The idle count gets one extra tick.
		pr1= (pr1/tick) +1;

		int	psc;
		// Example at 33 MHz: an exposure of 100000 µs gives pr0 = 412500, and three halvings bring
		// it to 51562, so psc = 3 if pr1 also fits by then. psc reaches 7 only after seven
		// halvings, and any count still above 0xFFFF is then clamped.
		for(psc=0; psc<7; psc++)
		{
			if(((int)pr0<=0x0000FFFF)&&((int)pr1<=0x0000FFFF))
			{
				break;
			}
			pr0/= 2;
			pr1/= 2;
			
		}
		if(psc>=7)
		{
			psc= 7;
			pr0= Math.min(pr0,0x0000FFFF);
			pr1= Math.min(pr1,0x0000FFFF);
		}

		// With an external edge trigger, the idle count is forced to 1 after scaling, so line rate
		// has no effect.
		if(adjstate.triginput!=(int)'n')
		{
			pr1= 1;
		}

		pr0= Math.max(1, pr0);
		pr1= Math.max(1, pr1);
		
		// Bits 7-9 are cleared before psc goes in; 7, the largest psc, fits those three bits.
		kvs.xcdxxformat.PRINC&= ~0x380;
		kvs.xcdxxformat.PRINC|= (psc<<7);
		// (short) keeps the low 16 bits, so counts above 32767 are stored as negatives;
		// formatToCameraAndWidgets masks them back.
		kvs.xcdxxformat.exsync= (short)(int)(pr0);
		kvs.xcdxxformat.prin= (short)(int)(pr1);
	}

	private void framemode(Kpxvidstate kvs)
	{
		// Every path leaves fieldperiodicity at 1, whatever PRINC bit 0 holds.
		kvs.vidformat.is.fieldperiodicity= 1;
		if((kvs.xcdxxformat.PRINC&0x0001)==0)
		{
		}
		else
		{
			kvs.vidformat.is.fieldperiodicity= 1;
		}
	}


 	/**
 	 * Input-widget events refresh adjstate before the superclass handles the event; other sources
 	 * go straight to muiAction1.
 	 */
 	public void muiAction(Object source, Object event, Object extra)
 	{
 		if(source instanceof MuiInput)
 		{
 			getMuiInput(source);
 		}
 		super.muiAction1(source, event);
	}
	
}
