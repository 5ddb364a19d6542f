/*
 * Builds a capture-adjustment panel for one of several preset timing profiles chosen by an integer
 * code. It translates between user settings (line rate, exposure, trigger edge, vertical drive,
 * clock source, stage mode, lines per image) and the packed control words cd.initialargs[0] and
 * [1] plus fields of the capture format. The constructor seeds a state object, either cloned from
 * a per-unit keeper or new, then overwrites its timing presets for the profile, builds widgets
 * bound to it and lays them out on cards. Widget events go through muiAction into getMuiInput,
 * which copies widget values into the state. widgetsToCameraAndFormat quantizes those timings into
 * counts and bit fields, and formatToCameraAndWidgets decodes the fields back into the state.
 * dispose stores a clone of the state for the next panel on the same unit.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXDalsaCLCEXAdjust2 extends XCAPCaptureAdjust2 implements MuiInputee {

	MuiNumInput ni_linerate;
	MuiNumInput ni_exposure;
	MuiNumInput ni_clktocam;
	MuiNumInput ni_camsclk;
	MuiNumInput ni_ydim;
	MuiListInput lst_triggerinput;
	MuiListInput lst_vertinput;
	MuiListInput lst_cameraclock;
	MuiListInput lst_stagemode;
	/**
	 * The same object as the inherited captadjparms, since the constructor assigns both together,
	 * so edits made here are visible through the superclass field.
	 */
	PIXCIDXXDalsaCLCEXState adjstate;
	/**
	 * Outer card set holding the Capture and Preset pages; card0 is nested inside the Capture
	 * page.
	 */
	MuiCard card;
	MuiCard card0;

	public PIXCIDXXDalsaCLCEXAdjust2(MuiFrame fr, Kpxlib kpxlib, VideoImageObj imageobj, 
			ImageVorkerVideo ivw, int options, int adjustdatatype, String cname) {

		super(fr, kpxlib, imageobj, ivw, true, options);

		// Loading state
		if ((options & 1) == 0
				&& PIXCIDXXDalsaCLCEXParms.keeper.adjstate[getUnitID()] != null)
			captadjparms = adjstate =
				(PIXCIDXXDalsaCLCEXState)
					PIXCIDXXDalsaCLCEXParms.keeper.adjstate[getUnitID()].clone();
		else
			captadjparms = adjstate = new PIXCIDXXDalsaCLCEXState();
		// Whatever was loaded, the profile below overwrites the clock, timing and geometry fields,
		// so a kept clktocam or camsclk is reset on every reopen. Any code outside 297–307 throws
		// before a widget exists. trt, tbl and linevalid are in camera clocks and lineratemin is
		// per clock; the conversion methods divide or multiply them by camclock.
		switch (adjustdatatype) {
		default:
			throw new IllegalArgumentException();
		case 297:
			adjstate.camclock = 15000000.0;
			adjstate.camsclk = 15;
			adjstate.clktocam = 15;
			// At 15 MHz, 81 clocks of trt is 5.4 µs per line.
			adjstate.trt = 24+57.0;
			adjstate.tbl = 0.0;
			adjstate.pixperchannel = 512;
			adjstate.bitperpixel = 8;
			adjstate.linevalid = 512;
			// lineratemin is per camera clock, and the line-rate widget multiplies it by camclock:
			// 15e6/(33554432+81) ≈ 0.447 Hz lower bound.
			adjstate.lineratemin = 1.0/((4*Math.pow(2,7)*Math.pow(2,16))+15.0+66.0);
			adjstate.lineratemax = 23000;
			// 33554432 clocks, the product of the 4-clock exposure unit, a shift of up to 7 and a
			// 16-bit count used by the quantizer below; at 15 MHz this allows 1000*33554432/15e6 ≈
			// 2236.96 ms.
			adjstate.expmax =        4*Math.pow(2,7)*Math.pow(2,16);
			adjstate.channels = 1;
			break;
		case 298:	
			adjstate.camclock = 20000000.0;
			adjstate.camsclk = 20;
			adjstate.clktocam = 20;
			adjstate.trt = 81+24.0;
			adjstate.tbl = 24.0;
			adjstate.pixperchannel = 512;
			adjstate.bitperpixel = 8;
			adjstate.linevalid = 512;
			adjstate.lineratemin = 1.0/((4*Math.pow(2,7)*Math.pow(2,16))+9.0+96.0);
			adjstate.lineratemax = 31200;
			adjstate.expmax =        4*Math.pow(2,7)*Math.pow(2,16);
			adjstate.channels = 1;
			break;
		case 299:	
			adjstate.camclock = 15000000.0;
			adjstate.camsclk = 15;
			adjstate.clktocam = 15;
			adjstate.trt = 24+57.0;
			adjstate.tbl = 0.0;
			adjstate.pixperchannel = 512;
			adjstate.bitperpixel = 8;
			adjstate.linevalid = 512;
			adjstate.lineratemin = 1.0/((4*Math.pow(2,7)*Math.pow(2,16))+15.0+66.0);
			adjstate.lineratemax = 23000;
			adjstate.expmax =        4*Math.pow(2,7)*Math.pow(2,16);
			adjstate.channels = 1;
			break;
		case 300:	
			adjstate.camclock = 15000000.0;
			adjstate.camsclk = 15;
			adjstate.clktocam = 15;
			adjstate.trt = 19.4815;
			adjstate.tbl = 0.0;
			adjstate.pixperchannel = 1024;
			adjstate.bitperpixel = 8;
			adjstate.linevalid = 1024;
			adjstate.lineratemin = 1.0/((4*Math.pow(2,7)*Math.pow(2,16))+15.0+66.0);
			adjstate.lineratemax = 13000;
			adjstate.expmax =        4*Math.pow(2,7)*Math.pow(2,16);
			adjstate.channels = 1;
			break;
		case 301:	
			adjstate.camclock = 20000000.0;
			adjstate.camsclk = 20;
			adjstate.clktocam = 20;
			adjstate.trt = 81+24.0;
			adjstate.tbl = 24.0;
			adjstate.pixperchannel = 1024;
			adjstate.bitperpixel = 8;
			adjstate.linevalid = 1024;
			adjstate.lineratemin = 1.0/((4*Math.pow(2,7)*Math.pow(2,16))+9.0+96.0);
			adjstate.lineratemax = 17300;
			adjstate.expmax =        4*Math.pow(2,7)*Math.pow(2,16);
			adjstate.channels = 1;
			break;
		case 302:	
			adjstate.camclock = 15000000.0;
			adjstate.camsclk = 15;
			adjstate.clktocam = 15;
			adjstate.trt = 24+57.0;
			adjstate.tbl = 0.0;
			adjstate.pixperchannel = 1024;
			adjstate.bitperpixel = 8;
			adjstate.linevalid = 1024;
			adjstate.lineratemin = 1.0/((4*Math.pow(2,7)*Math.pow(2,16))+15.0+66.0);
			adjstate.lineratemax = 13000;
			adjstate.expmax =        4*Math.pow(2,7)*Math.pow(2,16);
			adjstate.channels = 1;
			break;
		case 303:
			adjstate.camclock = 15000000.0;
			adjstate.camsclk = 15;
			adjstate.clktocam = 15;
			adjstate.trt = 24+57.0;
			adjstate.tbl = 0.0;
			adjstate.pixperchannel = 2048;
			adjstate.bitperpixel = 8;
			adjstate.linevalid = 2048;
			adjstate.lineratemin = 1.0/((4*Math.pow(2,7)*Math.pow(2,16))+15.0+66.0);
			adjstate.lineratemax = 6900;
			adjstate.expmax =        4*Math.pow(2,7)*Math.pow(2,16);
			adjstate.channels = 1;
			break;
		case 304:
			adjstate.camclock = 20000000.0;
			adjstate.camsclk = 20;
			adjstate.clktocam = 20;
			adjstate.trt = 393.0;
			adjstate.tbl = 24.0;
			adjstate.pixperchannel = 2048;
			adjstate.bitperpixel = 8;
			adjstate.linevalid = 2048;
			adjstate.lineratemin = 1.0/((4*Math.pow(2,7)*Math.pow(2,16))+9.0+384);
			adjstate.lineratemax = 8000;
			adjstate.expmax =        4*Math.pow(2,7)*Math.pow(2,16);
			adjstate.channels = 1;
			break;
		case 305:	
			adjstate.camclock = 15000000.0;
			adjstate.camsclk = 15;
			adjstate.clktocam = 15;
			adjstate.trt = 24+57.0;
			adjstate.tbl = 0.0;
			adjstate.pixperchannel = 2048;
			adjstate.bitperpixel = 8;
			adjstate.linevalid = 2048;
			adjstate.lineratemin = 1.0/((4*Math.pow(2,7)*Math.pow(2,16))+15.0+66.0);
			adjstate.lineratemax = 6900;
			adjstate.expmax =        4*Math.pow(2,7)*Math.pow(2,16);
			adjstate.channels = 1;
			break;
		case 306:	
			adjstate.camclock = 15000000.0;
			adjstate.camsclk = 15;
			adjstate.clktocam = 15;
			adjstate.trt = 24+57.0;
			adjstate.tbl = 0.0;
			adjstate.pixperchannel = 256;
			adjstate.bitperpixel = 8;
			adjstate.linevalid = 256;
			adjstate.lineratemin = 1.0/((4*Math.pow(2,7)*Math.pow(2,16))+15.0+66.0);
			adjstate.lineratemax = 40700;
			adjstate.expmax =        4*Math.pow(2,7)*Math.pow(2,16);
			// Two channels double xdim in widgetsToCameraAndFormat and divide hclkfreq per channel
			// when the external clock is used.
			adjstate.channels = 2;
			break;
		case 307:	
			adjstate.camclock = 15000000.0;
			adjstate.camsclk = 15;
			adjstate.clktocam = 15;
			adjstate.trt = 24+57.0;
			adjstate.tbl = 0.0;
			adjstate.pixperchannel = 256;
			adjstate.bitperpixel = 8;
			adjstate.linevalid = 256;
			adjstate.lineratemin = 1.0/((4*Math.pow(2,7)*Math.pow(2,16))+15.0+66.0);
			adjstate.lineratemax = 44700;
			adjstate.expmax =        4*Math.pow(2,7)*Math.pow(2,16);
			adjstate.channels = 2;
			break;
		}

		MoiFrases fra = new MoiFrases(getClass());

		// Each item's int code is what is stored in adjstate.triginput and matched by the
		// conversion methods: 110 none, 43 rising, 45 falling.
		lst_triggerinput = new MuiListInput(this, new RefIntVar(adjstate.triginput),
				fra, "H Trigger Input", MuiStyle1.intWidth, true,
				32);
		lst_triggerinput.addItem(fra, "None", 110);
		lst_triggerinput.addItem(fra, "Rising Edge", 43);
		lst_triggerinput.addItem(fra, "Falling Edge", 45);
		lst_triggerinput.fixVar();
		lst_triggerinput.setTip(fra, 
		"In camera modes where initiation of each line exposure is controlled" +
		" externally (to the camera), how each single exposure is to be initiated:" +
		" periodically by the imaging board, by the rising edge of an H Valid signal, or" +
		" the falling edge of an H Valid signal.");

		lst_vertinput = new MuiListInput(this, new RefIntVar(adjstate.vertinput),
				fra, "V Drive", MuiStyle1.intWidth, true,
				32);
		// 109 (Mastered) sets bit 0x8000 of initialargs[0]; 115 (Slaved) clears it.
		lst_vertinput.addItem(fra, "Mastered", 109);
		lst_vertinput.addItem(fra, "Slaved", 115);
		lst_vertinput.fixVar();
		lst_vertinput.setTip(fra, 
		"Whether each group of lines is captured as an image: periodically, or only when" +
		" the Frame Valid signal is asserted.");

		lst_cameraclock = new MuiListInput(this, new RefIntVar(adjstate.drvcamclock),
				fra, "Clock Source", MuiStyle1.intWidth, true,
				32);
		// Code 99 selects the external clock, which enables Clock to Camera and derives camclock
		// from fm.hclkfreq; 105 uses camsclk.
		lst_cameraclock.addItem(fra, "Internal", 105);
		lst_cameraclock.addItem(fra, "ICD2053B (opt.)", 99);
		lst_cameraclock.fixVar();
	
		lst_stagemode = new MuiListInput(this, new RefIntVar(adjstate.stagemode),
				fra, "Stage Mode", MuiStyle1.intWidth, true,
				32);
		// 48 clears bit 4 of initialargs[1]; 49 sets it.
		lst_stagemode.addItem(fra, "Mode 0", 48);
		lst_stagemode.addItem(fra, "Mode 1", 49);
		lst_stagemode.fixVar();

		// Bounds run from lineratemin*camclock Hz up to lineratemax Hz, using the profile values
		// set just above.
		ni_linerate = new MuiNumInput(this, fra, 
				"Controlled Line Rate",
				null, new RefDblVar(adjstate.linerate), 
				new MoiConstraintDblFreq(adjstate.lineratemin*adjstate.camclock, 
						adjstate.lineratemax),
				new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 786438, 262144, 262144),
				new MoiIncDecDbl(1.0),
				MuiStyle1.intWidth, -1069481952);
		ni_linerate.setTip(fra, 
				"In camera modes where the initiation of each exposure is controlled" +
				" externally (to the camera) and where the imaging board is generating periodic" +
				" exposure pulses, the period, or rate, of the exposure pulses.");
	
		ni_exposure = new MuiNumInput(this, fra, 
				"Controlled Exposure",
				null, new RefDblVar(adjstate.exposure), 
				new MoiConstraintDblTime(adjstate.expmin, 1000*adjstate.expmax/adjstate.camclock),
				new MoiStrDblTime(102, 3, MuiStyle1.intWidth, 7, 2, 2),
				new MoiIncDecDbl(0.1),
				MuiStyle1.intWidth, -1069481952);
		ni_exposure.setTip(fra, 
				"In camera modes where the duration of each exposure is controlled externally (to the camera)" +
				" and by the imaging board, the duration of the exposure pulses.");

		// Value in MHz, 1–30; only active for clock code 99, where it is multiplied by 1000 and
		// channels into fm.hclkfreq.
		ni_clktocam = new MuiNumInput(this, fra, "Clock to Camera",
				null, new RefDblVar(adjstate.clktocam), 
				new MoiConstraintDblFreq(1.0,30.0),
				new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 1048576, 1048576, 1048576),
						
				new MoiIncDecDbl(1.0),
				MuiStyle1.intWidth, -1069481952);

		// Value in MHz; widgetsToCameraAndFormat multiplies it by 1E6 to get camclock.
		ni_camsclk = new MuiNumInput(this, fra, 
				"Camera's Clock is:",
				null, new RefDblVar(adjstate.camsclk), 
				new MoiConstraintDblFreq(1.0,30.0),
				new MoiStrDblFreq(102, 3, MuiStyle1.intWidth, 1048576, 1048576, 1048576),
				new MoiIncDecDbl(1.0),
				MuiStyle1.intWidth, -1069481952);

		// Written unchanged to pr.y.samples, so it sets the image height in lines.
		ni_ydim = new MuiNumInput(this, fra,
				"Lines per Image",
				null, new RefIntVar(adjstate.ydim),
				new MoiConstraintLong(1L, 2147483647L),
				new MoiStrLong(10),
				new MoiIncDecLong(1L),
				MuiStyle1.intWidth, 4259872);
		ni_ydim.setTip(fra, 
				"The number of consecutive camera lines that are collected and" +
				" thus the height of the image.");

		// Pulls the freshly built widget values back into adjstate before the enable pass, so both
		// agree.
		getMuiInput(null);
		setMuiDisable(camstate);

		MuiBoxN p = new MuiBoxN(fra, "Exposure & Rate", 
				new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(p, 0, -1, 1, 1, GridBagConstraints.EAST, ni_linerate);
		AwtX.gridBagAdd(p, 0, -1, 1, 1, GridBagConstraints.EAST, ni_exposure);
		AwtX.gridBagAdd(p, 0, -1, 1, 1, GridBagConstraints.EAST, lst_triggerinput);
		AwtX.gridBagAdd(p, 0, -1, 1, 1, GridBagConstraints.EAST, lst_vertinput);
		AwtX.gridBagAdd(p, 0, -1, 1, 1, GridBagConstraints.EAST, lst_stagemode);

		MuiBoxN p1 = new MuiBoxN(fra, "Clock", new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(p1, 0, -1, 1, 1, GridBagConstraints.EAST, lst_cameraclock);
		AwtX.gridBagAdd(p1, 0, -1, 1, 1, GridBagConstraints.EAST, ni_clktocam);
		AwtX.gridBagAdd(p1, 0, -1, 1, 1, GridBagConstraints.EAST, ni_camsclk);

		MuiBoxN p2 = new MuiBoxN(fra, "Resolution",
				new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(p2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ydim);
	
		// Inner tabs for buffers, exposure/rate, clock and resolution; box_bufs comes from the
		// superclass.
		card0 = new MuiCard(393216);
		card0.addCard(fra, "Buf", "Capt Buf", box_bufs);
		card0.addCard(fra, "Exp", "Capt Exp", p);
		card0.addCard(fra, "Clk", "Capt Clk", p1);
		card0.addCard(fra, "Res", "Capt Res", p2);

		card = new MuiCard(1310720);
		card.addCard(fra, "Capt", new MuiBox1(fra, "Capture",
				new MuiBorderPanel(null, null, card0, null, box_live)));
		card.addCard(fra, "Preset", pan_saved);

		// Display
		swingSetLayout(new BorderLayout());
		// Titles the panel with the board name when there is no image object, otherwise with the
		// configured model name for that unit.
		swingAdd("West", new MuiBox1(
				(imageobj == null) ? kpxlib.getBoardName() :
					kpxlib.modelName(kpxlib.getConfModel(imageobj.getUnitID()), true), card));

		pack();
		setVisible(true);	

		super.setHooks();
	}

	/**
	 * Saves a clone so later edits to this panel's state cannot change the kept copy; the next
	 * constructor call without option bit 0 clones it back.
	 */
	public void dispose() {
		PIXCIDXXDalsaCLCEXParms.keeper.adjstate[getUnitID()]=
			(PIXCIDXXDalsaCLCEXState) adjstate.clone();
		super.dispose();
	}

	public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

	/**
	 * Copies every widget value into adjstate, the reverse of setMuiInput, and then delegates to
	 * the superclass.
	 */
	void getMuiInput(Object src) {

		adjstate.ydim = ((RefInt) ni_ydim.getTheVar()).get();
		adjstate.linerate = ((RefDbl) ni_linerate.getTheVar()).get();
		adjstate.exposure = ((RefDbl) ni_exposure.getTheVar()).get();
		adjstate.clktocam = ((RefDbl) ni_clktocam.getTheVar()).get();
		adjstate.camsclk = ((RefDbl) ni_camsclk.getTheVar()).get();
		adjstate.triginput = lst_triggerinput.getTheVar().get();
		adjstate.vertinput = lst_vertinput.getTheVar().get();
		adjstate.drvcamclock = lst_cameraclock.getTheVar().get();
		adjstate.stagemode = lst_stagemode.getTheVar().get();

		super.getMuiInput(src);
	}

	/**
	 * Pushes adjstate into every widget, for example after formatToCameraAndWidgets has decoded
	 * new values.
	 */
	void setMuiInput() {

		ni_ydim.updateVar(adjstate.ydim);
		ni_linerate.updateVar(adjstate.linerate);
		ni_exposure.updateVar(adjstate.exposure);
		ni_clktocam.updateVar(adjstate.clktocam);
		ni_camsclk.updateVar(adjstate.camsclk);
		lst_triggerinput.updateVar(adjstate.triginput);
		lst_vertinput.updateVar(adjstate.vertinput);
		lst_cameraclock.updateVar(adjstate.drvcamclock);
		lst_stagemode.updateVar(adjstate.stagemode);
		

		super.setMuiInput();
	}

	/**
	 * Exactly one clock field is editable: Clock to Camera with the external clock (99), Camera's
	 * Clock otherwise.
	 */
	void setMuiDisable(CameraState cs, Jxcformat fm, Jpxcamcard cd, Jpxvidmode mo) {
		ni_clktocam.setActive(adjstate.drvcamclock==99, 0);
		ni_camsclk.setActive(adjstate.drvcamclock!=99, 0);
		super.setMuiDisable(cs, fm, cd, mo);
	}

	void setMuiConstraints(CameraState cs, Jxcformat fm, Jpxcamcard cd, Jpxvidmode mo){
		//Constraints for Exposure
		double expMin = adjstate.expmin; 
		// Recomputed from the current camclock: at 20 MHz the 33554432-clock maximum becomes
		// 1677.72 ms.
		double expMax = 1000.0*adjstate.expmax/adjstate.camclock;
		// After the widget gets the new range, the stored exposure is clamped into it, e.g. 3000
		// ms becomes 1677.72 ms at 20 MHz.
		ni_exposure.setConstraintsAndFix(new MoiConstraintDblTime(expMin,expMax));

		//Adjust value if outside new constraints
		adjstate.exposure = Math.min(expMax,Math.max(expMin, adjstate.exposure));

		cd.initialargs[8] = 1;
		cd.initialargs[9] = 65535;
		cd.initialargs[10] = 1;
	}
	
	/**
	 * Decodes the control words into adjstate: mode bits into the four list codes, then the shift
	 * and counts into exposure (ms) and line rate (Hz), and pr.y.samples into ydim.
	 */
	void formatToCameraAndWidgets(CameraState cs, Jxcformat fm, Jpxcamcard cd,
								  Jpxvidmode mo, Jpxvidparm pr) {
		double trt = adjstate.trt/adjstate.camclock;
		double tbl = adjstate.tbl/adjstate.camclock;
		double trtb = adjstate.trtb/adjstate.camclock;
		double tblb = adjstate.tblb/adjstate.camclock;
		double linevalid = adjstate.linevalid/adjstate.camclock;
		double lineratemin = adjstate.lineratemin*adjstate.camclock;

		// expmin in ms is the shortest line period minus trt: for profile 297, (1/23000 − 5.4 µs)
		// ≈ 0.038078 ms.
		adjstate.expmin=(1.0/adjstate.lineratemax-trt)*1000.0;
		double expmax =1000.0*adjstate.expmax/adjstate.camclock;

		// Bits 0 and 4 together select the trigger: 0x01 rising, 0x11 falling, and bit 0 clear
		// means none whatever bit 4 holds.
		switch (cd.initialargs[0]&0x11) {
		default:
			break;
		case 0x01:
			adjstate.triginput = 43;
			break;
		case 0x11:
			adjstate.triginput = 45;
			break;
		case 0x00:
		case 0x10:
			adjstate.triginput = 110;
			break;
		}
		switch (cd.initialargs[0]&0x8000) {
		default:
			break;
		case 0x8000:
			adjstate.vertinput = 109;
			break;
		case 0:
			adjstate.vertinput = 115;
			break;
		}
		switch (cd.initialargs[0]&0x800) {
		default:
			break;
		case 0x800:
			adjstate.drvcamclock = 99;
			break;
		case 0:
			adjstate.drvcamclock = 105;
			break;
		}
		switch (cd.initialargs[1]&4) {
		default:
			break;
		case 4:
			adjstate.stagemode = 49;
			break;
		case 0:
			adjstate.stagemode = 48;
			break;
		}
		//Exposure 
		double camclock=adjstate.camclock;
		//set clock
		if(adjstate.drvcamclock==99) {
			// With the external clock, hclkfreq is taken as kHz across all channels: 20000 with
			// one channel gives camclock 20e6 and clktocam 20 MHz.
			camclock=fm.hclkfreq*1000.0/adjstate.channels;
			adjstate.clktocam=fm.hclkfreq/(1000.0*adjstate.channels);
		}
		// periodic is 2 when bits 0 and 2 are set, 1 when bits 1 and 2 are set, otherwise 4; the
		// following test forces 1 whenever bit 2 is clear.
		if((cd.initialargs[0]&1)!=0 
			&& (cd.initialargs[0]&4)!=0)
			fm.pxform.periodic=2;
		else if((cd.initialargs[0]&2)!=0
			&& (cd.initialargs[0]&4)!=0)
			fm.pxform.periodic=1; 
		else
			fm.pxform.periodic=4;
		if((cd.initialargs[0]&4)==0)
			fm.pxform.periodic=1; 

		// One exposure clock is 4 camera clocks, in seconds: 0.26667 µs at 15 MHz.
		double ecpclk=4.0/(camclock);
		int invexrd = 4+((cd.initialargs[1]>>16)&0xffff); //exposure count, upper half of args[1]
		int invshr = (cd.initialargs[0]&0x0380)>>7;
		int linenum = (cd.initialargs[0]>>16)&0xffff; //line count, upper half of args[0]

		// Both counts are scaled by 2^shift; the line count never yields less than linevalid, e.g.
		// 167 counts × 0.26667 µs = 44.53 µs against linevalid 34.133 µs.
		double exposure=invexrd*ecpclk*Math.pow(2,invshr);		
		double tps=Math.max(linevalid,linenum*ecpclk*Math.pow(2,invshr));	
		
		// The reported exposure is the line time plus the exposure part, which makes it the line
		// period minus trt and matches the period rule used in widgetsToCameraAndFormat.
		adjstate.exposure=(tps+exposure)*1000;
		adjstate.linerate=1.0/(tps+exposure+trt);
		adjstate.ydim=pr.y.samples;
	}

	void cameraToFormatAndWidgets(CameraState cs, Jxcformat fm, Jpxcamcard cd,
								  Jpxvidmode mo, Jpxvidparm pr) {
	}

	/**
	 * Rebuilds both control words from zero each call, quantizes exposure and line time into a
	 * shared shift plus two 16-bit counts, rewrites linerate to the value actually achievable,
	 * then applies the mode bits and frame timing.
	 */
	void widgetsToCameraAndFormat(CameraState cs, Jxcformat fm, Jpxcamcard cd,
								  Jpxvidmode mo, Jpxvidparm pr, Object src) {
		
		
		cd.initialargs[0] = 0;
		cd.initialargs[1] = 0;
	
		cd.initialargs[0] |= 2;
		cd.initialargs[0] |= 4;
		
		cd.initialargs[0] |= 0x1000;
		cd.initialargs[0] |= 0x8000;

		// For example, 256 pixels × 2 channels gives xdim 512.
		fm.pxform.xdim=adjstate.pixperchannel*adjstate.channels;
		fm.pxform.periodic=1;
		adjstate.camclock=adjstate.camsclk*1E6;
		double camclock=adjstate.camclock;
		// clktocam 20 MHz with one channel gives hclkfreq 20000, and with clock code 99 camclock
		// becomes 20000*1000/1 = 20e6.
		fm.hclkfreq = (int)(adjstate.clktocam*1000.0*adjstate.channels);		
		if(adjstate.drvcamclock==99) {
			camclock=fm.hclkfreq*1000.0/adjstate.channels;
			adjstate.camclock=fm.hclkfreq*1000.0/adjstate.channels;
		}
		// trt, trtb, tbl, tblb, linevalid, and lineratemin are given in camera clocks
		double trt = adjstate.trt/adjstate.camclock;
		double tbl = adjstate.tbl/adjstate.camclock;
		double trtb = adjstate.trtb/adjstate.camclock;
		double tblb = adjstate.tblb/adjstate.camclock;
		double linevalid = adjstate.linevalid/adjstate.camclock;
		double lineratemin = adjstate.lineratemin*adjstate.camclock;

		adjstate.expmin=(1.0/adjstate.lineratemax-trt)*1000.0;
		double expmax =1000.0*adjstate.expmax/adjstate.camclock;

		// Editing exposure forces the shortest period, so the line period becomes trt plus the
		// entered exposure: for profile 297 and 1 ms, linerate ≈ 1/1005.4 µs ≈ 994.6 Hz.
		if(src==ni_exposure)
			adjstate.linerate=adjstate.lineratemax;

		/*Timings quantization*/
	
		double ecpclk=4.0/(camclock); //exposure duration clock
		double rlread=0;
		int invexrd=4;
		int linenum=5;
		
		double exposure = adjstate.exposure/1000.0; //variable used by the computation
		// Line time left after trt and exposure, never negative.
		double ctps=Math.max(0,1.0/adjstate.linerate-trt-exposure);
		// The line part cannot be shorter than linevalid, so exposure gives up the shortfall: for
		// profile 297 at 20000 Hz and 20 µs, ctps 24.6 µs < 34.133 µs, so exposure drops to 10.467
		// µs and the period stays 50 µs.
		if(ctps < linevalid)
			exposure-=(linevalid-ctps);
		// For profile 297 at 10000 Hz and 0.05 ms: ctps 44.6 µs gives 167.25 clocks, exposure 50
		// µs gives 187.5, and the recomputed rate stays 10000 Hz.
		double ncpps = ctps/ecpclk; //remaining line time in exposure clocks
		double ncpex = Math.max(1.0,exposure/ecpclk); //exposure in exposure clocks

		//Recalculating Line Rate
		double raw_linenum = Math.max(1.0,ncpps);
		// The line period is the longer of linevalid and the remaining line time, plus trt and the
		// exposure, with at least one exposure clock of each.
		adjstate.linerate=1.0/(Math.max(linevalid,raw_linenum*ecpclk)+trt+ncpex*ecpclk);

		// Both counts share one shift: a 100 ms exposure at 15 MHz is 375000 clocks, halved three
		// times to 46875, so shr is 3.
		int shr = 0;
	
		// halve both counts until they fit in 16 bits
		while(shr<7 && ((int)ncpex>65535 || (int)raw_linenum >65535)) {
			ncpex/=2.0;
			raw_linenum/=2.0;
			shr++;
		}
		// If seven halvings were not enough, keep the largest shift the 3-bit field allows and
		// clamp both counts to 65535.
		if(shr >= 7) {
			shr=7;
			ncpex=Math.min(ncpex,65535);
			raw_linenum=Math.min(raw_linenum,65535);
		}
		// Computed before linenum is reassigned, so it subtracts the initial value 5: 187.5 gives
		// 182, and linenum then becomes 167.
		invexrd=(int)Math.max(1.0,ncpex-linenum);
		linenum=(int)Math.max(1.0,raw_linenum);
		// Each count sits in the upper 16 bits of its word, the same fields
		// formatToCameraAndWidgets reads back.
		cd.initialargs[1]|=(invexrd<<16);
		cd.initialargs[0]|=((shr<<7)&0x0380); //shift count goes to bits 7-9
		cd.initialargs[0]|=linenum<<16;
		
		// Any trigger edge makes the capture periodic mode 2.
		if(adjstate.triginput!=110) {
			fm.pxform.periodic=2;
			cd.initialargs[0]|=2;
		}
		
		// Frames per 100 seconds: 10000 lines/s with ydim 1000 gives 1000.
		fm.pxform.vbfields =(int)(100.0*adjstate.linerate/fm.pxform.ydim); /* frames per vbsecs */
		fm.pxform.vbsecs = 100; /* 100 seconds */
		// Twice the rounded-up value of 1000 divided by vbfields, with vbfields floored at 1: 1000
		// frames gives 2, and 0 frames gives 2000.
		fm.timeout = 2*(int)Math.ceil(1000.0/Math.max(1, fm.pxform.vbfields));
		//Trigger business
		switch (adjstate.triginput) {
		default:
			break;
		// The inverse of the decoding in formatToCameraAndWidgets: rising sets bit 0 and clears
		// 0x10, falling sets both, none clears bit 0.
		case 43:
			cd.initialargs[0] |= 1;
			cd.initialargs[0] &= ~0x10;
			break;
		case 45:
			cd.initialargs[0] |= 1;
			cd.initialargs[0] |= 0x10;
			break;
		case 110:
			cd.initialargs[0] &= ~1;
		}

		//Vertical Drive business
		switch (adjstate.vertinput) {
		default:
			break;
		// 0x8000 is already set above, so only the Slaved code changes it.
		case 109:
			cd.initialargs[0] |= 0x8000;
			break;
		case 115:
			cd.initialargs[0] &= ~0x8000;
			break;
		}

		//Camera Clock business
		switch (adjstate.drvcamclock) {
		default:
			break;
		// External clock sets 0x800, internal clears it, matching the decode used for drvcamclock.
		case 99:
			cd.initialargs[0] |= 0x800;
			break;
		case 105:
			cd.initialargs[0] &= ~0x800;
		}

		//Stage Mode business
		switch (adjstate.stagemode) {
		default:
			break;
		// Stage mode lives in bit 4 of initialargs[1], separate from the exposure count in its
		// upper half.
		case 48:
			cd.initialargs[1] &= ~4;
			break;
		case 49:
			cd.initialargs[1] |= 4;
		}

		pr.y.samples = adjstate.ydim;
	}

	/**
	 * Any MuiInput event first refreshes adjstate from every widget, then the event is forwarded
	 * to the superclass handler.
	 */
	public void muiAction(Object source, Object what, Object extra) {
		if (source instanceof MuiInput)
			getMuiInput(source);
		super.muiAction1(source, what);
	}
}
