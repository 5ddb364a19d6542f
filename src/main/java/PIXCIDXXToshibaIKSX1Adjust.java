/*
 * Builds and runs an adjustment dialog for one camera on one frame-grabber unit. It converts
 * between the trigger and exposure widgets, a camera settings object, and the grabber's PRINC,
 * exsync and prin fields. The constructor loads per-unit state from a shared keeper, builds the
 * widgets and cards, and reads every widget once; dispose writes the state back.
 * widgetsToCameraAndFormat encodes the trigger choices into PRINC bits and calls ratecalc to fill
 * the counters, and formatToCameraAndWidgets decodes them again. cameraToFormatAndWidgets sets
 * frame size and timing limits per scan mode, and framemode keeps fieldperiodicity in step with
 * the bits just written.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/** This is the adjustment dialog for the Toshiba IK-SX1 camera. */

class PIXCIDXXToshibaIKSX1Adjust extends XCAPCaptureAdjustPanel
	implements MuiInputee
  {
    /**
     * Shared holder whose camstate and adjstate arrays are indexed by unit ID, so each unit's last
     * settings outlive a single dialog instance.
     */
    final PIXCIDXXToshibaIKSX1Parms keeper = PIXCIDXXToshibaIKSX1Parms.keeper;

	MuiNumInput ni_integrationtime;
	MuiNumInput ni_framerate;
	MuiNumInput ni_trigerate;
	MuiListInput lst_triginput;
	MuiDoxInput dox_trigmode;
	MuiStdBtn btn_std;
	MuiFlip flp_framerate;
	
	/**
	 * Working adjustment values; captadjparms is set to the same object, so the superclass sees
	 * every edit made here.
	 */
	PIXCIDXXToshibaIKSX1State adjstate = null;
	
	ToshibaIKSX1Switches pan_camctrl;
	MuiCard card, card0;
	final String camtitle;
	final int submodel;
	MuiDialog dlg_info;
	MuiBoxN box_trig;
	
	public PIXCIDXXToshibaIKSX1Adjust(
				MuiFrame fmui,
				Kpxlib pxlib,
				VideoImageObj vio,
				ImageVorkerVideo video,
				int options,
				int version,
				int submodel,
				String camtitle
			)
	  { super(fmui, pxlib, vio, video, true, options);
	  	this.camtitle = camtitle;
	  	this.submodel = submodel;
		// Options bit 1 forces fresh defaults even when the keeper already holds stored state for
		// this unit.
		if ((options&1) != 0
		 || keeper.camstate[getUnitID()] == null)
			keeper.camstate[getUnitID()] = new ToshibaIKSX1Settings();
		if ((options&1) != 0
		 || keeper.adjstate[getUnitID()] == null)
		  { captadjparms = adjstate = new PIXCIDXXToshibaIKSX1State();
		  }
		else
			captadjparms = adjstate = (PIXCIDXXToshibaIKSX1State)(
				keeper.adjstate[getUnitID()].clone());
		camstate = (ToshibaIKSX1Settings)(keeper.camstate[getUnitID()].clone());
		camctrl = pan_camctrl = new ToshibaIKSX1Switches(this, (ToshibaIKSX1Settings)camstate,
				camtitle, "");
		
		MoiFrases mf = new MoiFrases(getClass());
		
		// Trigger mode is stored as a char code, 's' single shot or 'c' continuous; the same codes
		// are tested in setMuiDisable, framemode and widgetsToCameraAndFormat.
		dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode),
					-1, true, 131072);
		dox_trigmode.addItem(mf, "Single Shot", 's', true);
		dox_trigmode.addItem(mf, "Continuous", 'c', true);
		dox_trigmode.setTip(mf, "In camera modes where initiation of each exposure"
				+ " is controlled externally (to the camera), whether the frame grabber"
				+ " is to continuously generate periodic exposure pulses.");
				
		// Trigger input codes are 'n' none, '+' rising, '-' falling and 'b' button; the PRINC
		// encoding below switches on these characters.
		lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput),
									mf, "Trigger Input", MuiStyle.intWidth,
									true, 32);
		lst_triginput.addItem(mf, "None", 'n');
		lst_triginput.addItem(mf, "Rising Edge", '+');
		lst_triginput.addItem(mf, "Falling Edge", '-');
		lst_triginput.addItem(mf, "Snap Button", "Button", 'b');
		lst_triginput.setTip(mf, "In camera modes where initiation of each"
				+ " exposure is controlled externally (to the camera), how"
				+ " each single exposure is to be triggered: By clicking"
				+ " Snap (no external trigger), the rising edge of an"
				+ " external trigger, or the falling edge of an external trigger."
				);
					
		// The integration value is kept in milliseconds; ratecalc and setMuiConstraints divide it
		// by 1e3 to get seconds.
		ni_integrationtime = new MuiNumInput(this,
					mf, "Controlled Integration", null,
					new RefDblVar(adjstate.integration),
					new MoiConstraintDblTime(.08e-3, 1200.),
					new MoiStrDblTime(
							102, 3,
							MuiStyle.intWidth,
							15,
							2, 2),
					new MoiIncDecDbl(1.), MuiStyle.intWidth,
					4259872);
		ni_integrationtime.setTip(mf, "In camera modes where the"
			+ " duration of each exposure is controlled externally (to the"
			+ " camera) and by the frame grabber, the duration of the exposure"
			+ " pulses.");
		ni_framerate = new MuiNumInput(this, 
					mf, "Controlled Frame Rate", null,
					new RefDblVar(adjstate.framerate),
					new MoiConstraintDblFreq(.05, 14.98),
					new MoiStrDblFreq(
							102, 3,
							MuiStyle.intWidth,
	            			786438,
							262144,
							262144
						),
					new MoiIncDecDbl(1., 1., 5, 4), MuiStyle.intWidth,
						4259872);
		ni_framerate.setTip(mf, "In camera modes where the initiation of"
				+ " each exposure is controlled externally (to the camera) and"
				+ " where the frame grabber is generating periodic exposure pulses,"
				+ " the period, or rate, of the exposure pulses.");
				
		// Bound to the same adjstate.framerate as ni_framerate, so both inputs edit one value and
		// the flip shows only one of them at a time.
		ni_trigerate = new MuiNumInput(this, 
					mf, "Min. Retrigger Period", null,
					new RefDblVar(adjstate.framerate),
					new MoiConstraintDblFreq(0.05, 14.98),
					new MoiStrDblFreq(
							102, 3,
	            			MuiStyle.intWidth, 
	            			786528,
							32,
	            			262144
	            		),
					new MoiIncDecDbl(1., 1., 5, 4), MuiStyle.intWidth,
					4259872);
		ni_trigerate.setTip(mf, "The minimum period after application of"
				+ " one trigger during which any additional triggers to the"
				+ " frame grabber are ignored.");
					
		btn_std = new MuiStdBtn(this, 4194816, 64);
		
		// shows either the frame rate or the retrigger period, depending on trigger input
		flp_framerate = new MuiFlip();	
		flp_framerate.addFlip('f', ni_framerate);
		flp_framerate.addFlip('t', ni_trigerate);
		// Passing null copies every widget value into adjstate before the enable rules first run.
		getMuiInput(null);
		setMuiDisable(camstate);

		box_trig = new MuiBoxN(mf, "Trigger", new GridBagLayout(), 3407872);

		AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST,
			ni_integrationtime
			);
		
		AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST,
			flp_framerate
			);	

		AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST,
			lst_triginput
			);
			
		AwtX.gridBagAdd(box_trig, 0, GridBagConstraints.RELATIVE,
			1, 1, GridBagConstraints.EAST,
			dox_trigmode,
			MuiStyle.getScaledVerticalInsets(50));

			MuiBoxN box_res;
			AwtX.gridBagAdd(box_res = new MuiBoxN(mf, "Resolution",
				new GridBagLayout(), 3407872), 0, 
				GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, btn_aoiall, 
				MuiStyle.getScaledVerticalInsets()
				);	

		AwtX.gridBagAdd(box_res, 0, 
					GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,
					GridBagConstraints.HORIZONTAL, btn_aoisub
					);
			
			// The card names "Capt" and "Trig" are also used by setMuiDisable to bring the trigger
			// page forward.
			card0 = new MuiCard(393216);
			card0.addCard(mf, "Buf", "Capt Buf", box_bufs);
			card0.addCard(mf, "Res", "Capt Res", box_res);
	    	card0.addCard(mf, "Trig", "Capt Trig", box_trig);

	    	card = new MuiCard(1310720);		
			card.addCard(mf, "Capt",
		  		new MuiBox1(mf, "Capture",
					new MuiBorderPanel(null, null, card0, null, box_live)));
			card.addCard(mf, "Preset", pan_saved);
		swingSetLayout(new BorderLayout());
		// With no video object the board name is shown; otherwise the model name of this unit's
		// configured model.
		swingAdd("West", new MuiBox1(
						vio == null ? pxlib.getBoardName() : pxlib.modelName(
							pxlib.getConfModel(vio.getUnitID()), true)
						, card) );
		swingAdd("Center", new MuiBox1(camtitle, new MuiBorderPanel(null, pan_camctrl,
				null, null, new MuiBox1(btn_std, 3407872))));
		
		pack();
		setDefaultLocation();

		setVisible(true);
		// Options bit 0x40 skips installing the superclass hooks from the constructor.
		if ((options&0x40) == 0)
			super.setHooks();
	  }	  

	protected void setHooks()
	  {
	  	if ((_options&0x40) != 0)
	  	  {
	  	  }
		super.setHooks();
	  }

	/**
	 * Stores the switch panel's camera state and a clone of adjstate in the keeper before
	 * releasing the panel. If the camera state has another class, the cast fails and the stored
	 * camera state is left as it was.
	 */
	public void dispose()
	  {
		if (pan_camctrl != null)
		  {
			try
			  { keeper.camstate[getUnitID()] = (ToshibaIKSX1Settings)
							(pan_camctrl.getCameraState());
			  }
			catch (ClassCastException e)
			  {
			  }
			keeper.adjstate[getUnitID()] = (PIXCIDXXToshibaIKSX1State)(adjstate.clone());
		  }
		if (pan_camctrl != null)
			pan_camctrl.dispose();
		super.dispose();
	  }

	static public int getAdjustPanelType()
	  { return TYPECAMERACUSTOM; }
	
	protected void snapExsyncParameters(
		RefString msg_r, Object[] exsyncparms_r)
	  {
		snapParameters(msg_r, exsyncparms_r, box_trig);
	  }
	
	/**
	 * With src null all widgets are read. Otherwise only the changed rate widget writes framerate,
	 * since both rate widgets share that one value. On a null read the retrigger widget is read
	 * last, so its value wins.
	 */
	void getMuiInput(Object src)
	  {
		adjstate.integration = ((RefDbl)ni_integrationtime.getTheVar()).get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.trigmode = dox_trigmode.getTheVar().get();

		if (src == null || src == ni_framerate)
			adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
		if (src == null || src == ni_trigerate)
			adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();

		super.getMuiInput(src);
	  }
	
	void setMuiInput()
	  {
		ni_integrationtime.updateVar(adjstate.integration);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triginput.updateVar(adjstate.triginput);
		dox_trigmode.updateVar(adjstate.trigmode);
		super.setMuiInput();
	  }
	  
	/**
	 * Saves each control's active flag, then recomputes it from the camera mode and trigger
	 * choices. Example: switching input from 'n' to '+' makes ni_trigerate active and flips the
	 * rate slot to 't'.
	 */
	void setMuiDisable(CameraState camstate, Kpxvidstate vidstate)
	  {
		ToshibaIKSX1Settings cam = (ToshibaIKSX1Settings)camstate;
		boolean intActive, rateActive, inputActive, modeActive, retrigActive;
		intActive = ni_integrationtime.getActive();
		rateActive = ni_framerate.getActive();
		inputActive = lst_triginput.getActive();
		modeActive = dox_trigmode.getActive();
		retrigActive = ni_trigerate.getActive();

		ni_integrationtime.setActive(cam.mode == IntX.CC(87, 84),
				0);
		ni_framerate.setActive(
				(cam.mode == IntX.CC(87, 84) || cam.mode == IntX.CC(49, 84))
					&& adjstate.trigmode == 'c'
					&& adjstate.triginput == 'n', 0);
		lst_triginput.setActive(cam.mode == IntX.CC(87, 84) || 
				cam.mode == IntX.CC(49, 84), 0);
		dox_trigmode.setActive(cam.mode == IntX.CC(87, 84) || 
				cam.mode == IntX.CC(49, 84), 0);
		
		// the retrigger period only applies to edge triggering
		ni_trigerate.setActive( adjstate.triginput == '+' || 
				adjstate.triginput == '-', 0);	

		// show the retrigger period instead of the frame rate for edge triggering
		flp_framerate.setFlip( (adjstate.triginput == '+' || adjstate.triginput == '-') ? 't' : 'f');
		
		// Only a change from inactive to active switches cards, so controls that stay active never
		// pull the trigger page forward on their own.
		if ((!intActive && ni_integrationtime.getActive()) || (!rateActive && ni_framerate.getActive()) ||
				(!inputActive && lst_triginput.getActive()) || !modeActive && dox_trigmode.getActive() ||
				!retrigActive && ni_trigerate.getActive())
		{
			// bring the trigger controls into view once they become usable
			try
			  {
				// Both cards may still be null when this runs from the constructor, before the
				// cards are built; setCard rejecting a name is ignored.
				if (card != null && card0 != null)
				  {
					card.setCard("Capt");
					card0.setCard("Trig");
				  }
			  }
			catch (IllegalArgumentException e)
			  {
			  }
		}
		
		super.setMuiDisable(camstate, vidstate);
	  }
	  
	/**
	 * The upper limit is 1/(integration seconds + rnl). Example: 10 ms integration and rnl =
	 * 1/14.98 + trt with trt 0 gives about 1/0.0768, or 13.0 Hz. The stored rate is then clamped
	 * into [minfps, maxfps].
	 */
	void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate)
	  {
		ToshibaIKSX1Settings cam = (ToshibaIKSX1Settings)camstate;
		double minfps = minfps(camstate, vidstate);
		double maxfps = 1./(adjstate.integration / 1.e3 + adjstate.rnl);
		ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(minfps, maxfps));
		ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(minfps, maxfps));		
		adjstate.framerate = Math.min(maxfps, Math.max(minfps, adjstate.framerate));
			
		super.setMuiConstraints(camstate, vidstate);
	  }
	  
	/**
	 * Decodes the counters back into milliseconds and hertz: each count lasts ti·2^pfe seconds.
	 * Example: with ti 10 µs, exsync 100 and pfe 2, the exposure is 100·10 µs·4 = 4 ms.
	 */
	void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate)
	  {
	  	ToshibaIKSX1Settings cam = (ToshibaIKSX1Settings)camstate;
		double ti = 1024./adjstate.camclock;
		int exsync = vidstate.xcdxxformat.exsync & 0xffff;
		int prin = vidstate.xcdxxformat.prin & 0xffff;
		int pfe = (vidstate.xcdxxformat.PRINC & 0x380) >> 7;
		double inttime = exsync * ti * Math.pow(2, pfe);
		double rmtime = prin * ti * Math.pow(2, pfe);
		adjstate.integration = inttime * 1.e3;
		adjstate.framerate = 1./(inttime + rmtime);
		
		// Outside the IntX.CC(87, 84) mode the exposure comes from the camera shutter value
		// instead, e.g. shutter 100 gives 1e3/100 = 10 ms.
		if(cam.mode != IntX.CC(87, 84))
			adjstate.integration = 1.e3 / cam.shutter ;

		if(cam.mode == IntX.CC(73, 83) || cam.mode == IntX.CCC(73, 83, 68))
			adjstate.triginput = 'n';
			
		// The mask keeps bits 0x1, 0x2 and 0x10, and the eight cases cover every value it can
		// take. Bit 0x1 marks an edge, bit 0x10 picks falling over rising, and bit 0x2 alone means
		// continuous with no input.
		switch((vidstate.xcdxxformat.PRINC & 0x13))
		{
		case 0x0:
		case 0x10:
			adjstate.triginput = 'b';
			adjstate.trigmode = 's';
			break;
		case 0x1:
		case 0x3:
			adjstate.triginput = '+';
			adjstate.trigmode = 's';
			break;
		case 0x12:
		case 0x2:
			adjstate.triginput = 'n';
			adjstate.trigmode = 'c';
			break;
		case 0x11:
		case 0x13:
			adjstate.triginput = '-';
			adjstate.trigmode = 's';
			break;
		default:
			break;
		}
		
		framemode(vidstate);	
		super.formatToCameraAndWidgets(camstate, vidstate);
	  }

	/**
	 * Sets 1:1 pixel shape and the frame size. The maximum rate and rnl (one frame time plus trt)
	 * follow the scan mode. An unknown partial-scan height falls back to 700 lines at 20 Hz.
	 */
	void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate)
	  {
		ToshibaIKSX1Settings cam = (ToshibaIKSX1Settings)camstate;
		vidstate.vidformat.pixelheight[0] = vidstate.vidformat.pixelwidth[0] = 1;
		vidstate.vidformat.pixelheight[1] = vidstate.vidformat.pixelwidth[1] = 1;
		vidstate.vidformat.pixelheight[0] = 1;
		vidstate.vidformat.xviddim[1] = adjstate.maxpixline;
		vidstate.vidformat.yviddim[1] = adjstate.maxlinframe;
		
		adjstate.maxframerate = 14.98; 
		adjstate.rnl = (1. / 14.98) + adjstate.trt;  
		if(cam.partialScanning == 1)
		{
			if(cam.partialScan == 70)
			{
				vidstate.vidformat.yviddim[1] = 70;
				adjstate.maxframerate = 60.0;
				adjstate.rnl = (1./60.) + adjstate.trt;
			}
			else if(cam.partialScan == 400)
			{
				vidstate.vidformat.yviddim[1] = 400;
				adjstate.maxframerate = 30.0;
				adjstate.rnl = (1./30.) + adjstate.trt;
			}
			else if(cam.partialScan == 560)
			{
				vidstate.vidformat.yviddim[1] = 560;
				adjstate.maxframerate = 24.0;
				adjstate.rnl = (1./24.) + adjstate.trt;
			}
			else if(cam.partialScan == 700)
			{
				vidstate.vidformat.yviddim[1] = 700;
				adjstate.maxframerate = 20.0;
				adjstate.rnl = (1./20.) + adjstate.trt;
			}
			else
			{
				vidstate.vidformat.yviddim[1] = 700;
				adjstate.maxframerate = 20.0;
				adjstate.rnl = (1./20.) + adjstate.trt;
			}
		}
		else if(cam.mode == IntX.CCC(73, 83, 68))
		{
			vidstate.vidformat.yviddim[1] = 260;
			adjstate.maxframerate = 60.0;
			adjstate.rnl = (1./60.) + adjstate.trt;
			vidstate.vidformat.pixelheight[0] = 3;
		}	
		else
		{
				vidstate.vidformat.yviddim[1] = adjstate.maxlinframe;
				adjstate.maxframerate = 14.98; 
				adjstate.rnl = (1. / 14.98) + adjstate.trt;  
		}

		if(cam.mode != IntX.CC(87, 84))
			adjstate.integration = 1.e3 / cam.shutter ;
		
		// In the two externally controlled modes, bits 0x4 and 0x8 are set and the counters
		// recomputed. Other modes clear bits 0x1 to 0x8, force input 'n' with single shot, and set
		// both counters to 1.
		if(cam.mode == IntX.CC(87, 84) || cam.mode == IntX.CC(49, 84))
		{
			vidstate.xcdxxformat.PRINC |= 0x4;
			vidstate.xcdxxformat.PRINC |= 0x8;
			ratecalc(camstate, vidstate);
		}
		else
		{
			adjstate.triginput = 'n';
			adjstate.trigmode = 's';		
			vidstate.xcdxxformat.PRINC &= ~0x1;
			vidstate.xcdxxformat.PRINC &= ~0x2;
			vidstate.xcdxxformat.PRINC &= ~0x4;
			vidstate.xcdxxformat.PRINC &= ~0x8;
			vidstate.xcdxxformat.exsync = 1;
			vidstate.xcdxxformat.prin = 1;
		}
		// Bit 0x40 is cleared on every camera-to-format pass.
		vidstate.xcdxxformat.PRINC &= ~0x40;
		
		framemode(vidstate);

		super.cameraToFormatAndWidgets(camstate, vidstate);
	  }

	/**
	 * Rebuilds PRINC from zero, always with bit 0x4. Picking any input but 'n' forces single shot,
	 * and picking continuous forces input 'n'. Example: '-' yields 0x4|0x2|0x1|0x10 = 0x17, which
	 * formatToCameraAndWidgets masks to 0x13 and decodes back to '-' single shot.
	 */
	void widgetsToCameraAndFormat(CameraState camstate,
					Kpxvidstate vidstate, Object src)
	  {
		ToshibaIKSX1Settings cam = (ToshibaIKSX1Settings)camstate;
		vidstate.xcdxxformat.PRINC = 0;
		vidstate.xcdxxformat.EXSYNC = 0; //** always 0 **
		vidstate.xcdxxformat.PRINC |= 0x4;	
		if(src == lst_triginput && pxlib != null)
		{
			if(adjstate.triginput != 'n')
			{
				adjstate.trigmode = 's';
			}
		}
		if(src == dox_trigmode && pxlib != null)
			if(adjstate.trigmode == 'c')
				adjstate.triginput = 'n';
		if(adjstate.trigmode == 'c')
		{
			vidstate.xcdxxformat.PRINC |= 2;
		}
		// An integration change resets the rate to 1/rnl, the camera's frame limit;
		// setMuiConstraints then clamps it.
		if(src == ni_integrationtime )
			adjstate.framerate = 1./adjstate.rnl;
			
		switch(adjstate.triginput)
		{
		case 'b':
			vidstate.xcdxxformat.PRINC &= ~0x1;
			vidstate.xcdxxformat.PRINC &= ~0x2;
			break;
		case '-':
			vidstate.xcdxxformat.PRINC |= 2;
			vidstate.xcdxxformat.PRINC |= 1;
			vidstate.xcdxxformat.PRINC |= 0x10;
			break;
		case '+':
			vidstate.xcdxxformat.PRINC |= 2;
			vidstate.xcdxxformat.PRINC |= 1;
			vidstate.xcdxxformat.PRINC &= ~0x10;
			break;
		case 'n':	
			vidstate.xcdxxformat.PRINC &= ~0x1;
			break;
		default:
			break;
		}
		//in this camera PRINC is set using both 'Trigger Mode and 'Trigger Input' boxes...
		
		ratecalc(camstate, vidstate);

		framemode(vidstate);

		// Bit 0x8 is set after framemode, which only tests bits 0x1 to 0x3, so the order does not
		// change fieldperiodicity.
		if(adjstate.trigmode == 'c')
		{
			vidstate.xcdxxformat.PRINC |= 0x8;
		}
		
		super.widgetsToCameraAndFormat(camstate, vidstate, src);
	  }
	
	/**
	 * Turns integration and frame period into counts of ti seconds. The wait count is the larger
	 * of rnl and period minus integration. Example: ti 10 µs with 1000 ms integration gives 100000
	 * counts; one halving gives 50000 with pfe 1. It also stores maxframerate as 1/(integration +
	 * rnl).
	 */
	private void ratecalc(CameraState camstate, Kpxvidstate vidstate)
	  {	
		ToshibaIKSX1Settings cam = (ToshibaIKSX1Settings)camstate;
		double ti;
				
		ti = (1024.) / adjstate.camclock; // units for PRINC in seconds
		// Both counters are zeroed so the ORs at the end act as plain assignments.
		vidstate.xcdxxformat.prin = 0;
		vidstate.xcdxxformat.exsync = 0;
		double inttime = adjstate.integration / 1.e3; // so that we are in seconds
		double rmtime = 1./adjstate.framerate - adjstate.integration / 1.e3;
		double wtime = Math.max(adjstate.rnl, rmtime);
		adjstate.maxframerate = 1. / (inttime + adjstate.rnl);
		inttime = inttime / ti;
		wtime =  wtime / ti;
		int counter_range = 7;
		double max_range = 65535.; // 16 bit counters
		double pfe = 0;
		
		// scale both counts down by powers of two until they fit the counters
		while(pfe < counter_range && ((int)inttime > max_range || (int)wtime > max_range))
		{
			inttime= (inttime/2.0);
			wtime = (wtime/2.0);
			pfe++;
		}
		// The loop stops at the 3-bit maximum of 7. Counts still too large there are saturated at
		// 65535, so the period comes out shorter than asked for.
		if((int)pfe >= counter_range)
		{
			pfe = counter_range;
			inttime = Math.min(inttime, max_range);
			wtime = Math.min(wtime, max_range); 
		}
	
		// When any trigger input other than 'n' is chosen, the wait counter is always 1.
		if(adjstate.triginput != 'n' )
			wtime = 1.0;
	
		// Counts are at least 1, so a zero integration still writes a count of 1.
		inttime= Math.max(1.0, inttime);
		wtime = Math.max(1.0, wtime);
		// Clears the 3-bit prescale field at bits 7 to 9 before inserting pfe. The short casts
		// keep the 16-bit pattern; 65535 becomes -1, and readers mask it with 0xffff.
		vidstate.xcdxxformat.PRINC &= ~0x380;
		vidstate.xcdxxformat.PRINC |= (int)pfe << 7;
		vidstate.xcdxxformat.exsync |= (short)IntX.round(inttime);
		vidstate.xcdxxformat.prin |= (short)IntX.round(wtime);		
}
	
	/**
	 * Derives fieldperiodicity from the trigger bits in the two externally controlled modes: edge
	 * with continuous gives 8, edge with single gives 2, continuous without edge gives 1, and
	 * neither gives 4. In the IntX.CC(73, 83) and IntX.CCC(73, 83, 68) modes it is 1, and in other
	 * modes it is left unchanged.
	 */
	private void framemode(Kpxvidstate vidstate)
	  {
		ToshibaIKSX1Settings cam = (ToshibaIKSX1Settings)camstate;
		if(cam.mode != IntX.CC(73, 83) && cam.mode != IntX.CCC(73, 83, 68)) 	
		{
			if((vidstate.xcdxxformat.PRINC & 0x1) == 1 && adjstate.trigmode == 'c' &&
					(cam.mode == IntX.CC(87, 84) || cam.mode == IntX.CC(49, 84)))
				vidstate.vidformat.is.fieldperiodicity = 8;
			else if((vidstate.xcdxxformat.PRINC & 0x1) == 1 && 
				adjstate.trigmode == 's' && (cam.mode == IntX.CC(87, 84) || cam.mode == IntX.CC(49, 84)))
				vidstate.vidformat.is.fieldperiodicity = 2;
			else if((vidstate.xcdxxformat.PRINC & 0x3) == 0x2 && (cam.mode == IntX.CC(87, 84) 
									|| cam.mode == IntX.CC(49, 84)))
			{
				vidstate.vidformat.is.fieldperiodicity = 1;
			}
			else if((vidstate.xcdxxformat.PRINC & 0x3) == 0x0 && (cam.mode == IntX.CC(87, 84) 
									|| cam.mode == IntX.CC(49, 84)))
			{
				vidstate.vidformat.is.fieldperiodicity = 4;
			}

		}
		else
		{
			vidstate.vidformat.is.fieldperiodicity = 1; //no trigger modes here
		}	
		return;
	  };
	  
	/**
	 * The lowest rate is 1 over the current exposure plus the longest wait the counters can hold,
	 * 65535 counts at prescale 2^7. Example: with ti 10 µs that wait is 65535·1e-5·128 ≈ 83.9 s,
	 * so the limit is about 0.012 Hz.
	 */
	private double minfps(CameraState camstate, Kpxvidstate vidstate)
    { ToshibaIKSX1Settings cam = (ToshibaIKSX1Settings)camstate;
	  double ti = 1024./adjstate.camclock;
	  int exsync = (vidstate.xcdxxformat.exsync & 0xffff);
	  int pfe = ((vidstate.xcdxxformat.PRINC & 0x380) >> 7);
	  int i = ((vidstate.xcdxxformat.PRINC & 0x40) >> 6);
	  return 1./(exsync * ti  * Math.pow(2, pfe)
				+ (( Math.pow(2, 16.) - 1) *  ti * Math.pow(2,7))); // correct for 16 bit counter
	  }
	  	  
	public void muiAction(Object src, Object action, Object xtra)
	  {	
	  	synchronized(this)
		  {
			// The lock guards dlg_info between the close callback clearing it and the info button
			// creating it.
			if (src instanceof MuiDialog && src == dlg_info)
			  {
				dlg_info = null;	// dialog is being destroyed
				return;
			  }
	  	  }
	
		if (src.equals(btn_std) && action instanceof Integer)
		  {// action is ubiquitous button
			switch (((Integer)action).intValue())
			  {
			case 512:
				mesgAdjustSketch();
				return;

			// Shows the existing info dialog if one is open; otherwise it creates one, so at most
			// one info dialog is held at a time.
			case 4194304:
				synchronized(this)
				  { if (dlg_info != null)
				  		dlg_info.setVisible(true);
					else dlg_info = MuiDialog.makeMuiDialog(getMuiWindow(),
						this, camtitle, false, 0x64
							| (XXAP.guiExplicitCloseButton() ?
									512 : 0),
						new MuiScrollPanel(new ToshibaIKSX1Description())
					  );
				  }
				return;
			  }
		  }

		// Only input widgets refresh adjstate before the event goes to the shared handler.
		if (src instanceof MuiInput)
			getMuiInput(src);
		super.muiAction1(src, action);
	  }
	  
  }
