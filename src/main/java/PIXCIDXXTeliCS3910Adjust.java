import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXTeliCS3910Adjust
	extends XCAPCaptureAdjustPanel
	implements MuiInputee
{
	public static int getAdjustPanelType()
		{ return TYPECAMERACUSTOM; }
	
	final PIXCIDXXTeliCS3910Parms keeper;
	{
		keeper = PIXCIDXXTeliCS3910Parms.keeper;
	}
	
	MuiNumInput ni_integrationtime;
	MuiNumInput ni_framerate;
	MuiNumInput ni_trigerate;
	MuiListInput lst_triginput;
	MuiDoxInput dox_trigmode;
	MuiStdBtn btn_std;
	MuiFlip flp_framerate;
	
	PIXCIDXXTeliCS3910State adjstate = null;
	
	TeliCS3910Switches pan_camctrl;
	
	String camtitle;
	MuiCard card;
	MuiCard card0;
	int submodel;
	MuiBoxN box_trig;
	
	public PIXCIDXXTeliCS3910Adjust(MuiFrame frame, Kpxlib pxlib, VideoImageObj vidimg, ImageVorkerVideo vidcapt, int options, int model, String title)
	{
		super(frame, pxlib, vidimg, vidcapt, true, options);
		
		camtitle = title;
		
		submodel = model;
		
		// Bit 1 of options discards the kept camera state; otherwise the state last saved
		// by dispose is reused.
		if (((options & 1) != 0) || (keeper.camstate[getUnitID()] == null))
		{ keeper.camstate[getUnitID()] = new TeliCS3910Settings(); }
		
		// The panel edits a clone, so the keeper copy changes only when dispose stores it back.
		if (((options & 1) == 0) && (keeper.adjstate[getUnitID()] != null))
		{ adjstate = (PIXCIDXXTeliCS3910State)(keeper.adjstate[getUnitID()].clone()); }
		else
		{ adjstate = new PIXCIDXXTeliCS3910State(); }
		// From here on, captadjparms and adjstate refer to the same object.
		adjstate = (PIXCIDXXTeliCS3910State)(captadjparms = adjstate);
		camstate = (TeliCS3910Settings)(keeper.camstate[getUnitID()].clone());
		
		// pixcistep is seconds per register count, e.g. 4/50000 = 80 µs. Model values not listed
		// set neither pixcistep nor camctrl.
		switch (model) {
	
			case 4353:
				adjstate.pixcistep = 4.0 / 50000.0;		/* PIXCI step size in seconds */
				break;
			case 4354:
				adjstate.pixcistep = 0.0001026694045174538;
				break;
			case 4355:
				adjstate.pixcistep = 6.250781347668459e-05;		/* PIXCI step size in seconds */
				break;
			case 4356:
				adjstate.pixcistep = 0.00012515644555694618;
				break;
		}
									/* These are CCD specific. */
		switch (model)
		{

			case 4353:
		
			case 4354:

			case 4356:

				camctrl = pan_camctrl=new TeliCS3910Switches(this, (TeliCS3910Settings)camstate, title, modelToName(model));
				break;
							
		    case 4355:
		
				camctrl = pan_camctrl=new TeliCS3910BHSwitches(this, (TeliCS3910Settings)camstate, title, modelToName(model));
				break;
		}
	
		MoiFrases frases = new MoiFrases(getClass());

		dox_trigmode = new MuiDoxInput(this, new RefIntVar(adjstate.trigmode), -1, true, 0x20000);
		dox_trigmode.addItem(frases, "Single Shot", 's', true);
		dox_trigmode.addItem(frases, "Continuous", 'c', true);
		dox_trigmode.fixVar();
		dox_trigmode.setTip(frases,
			"In camera modes where initiation of each exposure is controlled externally (to the camera), whether the frame grabber is to continuously generate periodic exposure pulses.");
		lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput), frases,
			"Trigger Input", MuiStyle.intWidth, true, 0x20);
		lst_triginput.addItem(frases, "None", 'n');
		lst_triginput.addItem(frases, "Rising Edge", '+');
		lst_triginput.addItem(frases, "Falling Edge", '-');
		lst_triginput.addItem(frases, "Snap Button", "Button", 'b');
		lst_triginput.fixVar();
		lst_triginput.setTip(frases,
			"In camera modes where initiation of each exposure is controlled externally (to the camera), how each single exposure is to be triggered: By clicking Snap (no external trigger), the rising edge of an external trigger, or the falling edge of an external trigger.");

		ni_integrationtime = new MuiNumInput(this, frases,
			"Controlled Integration",   /* title */
			null,						/* units */
			new RefDblVar(adjstate.integration),
			/* const */new MoiConstraintDblTime(1. * adjstate.hperiod * 1e3, Math.pow(2, 16) * Math.pow(2, 7) * adjstate.hperiod * 1e3),
			new MoiStrDblTime('f', 3, MuiStyle.intWidth, 15, 2, 2),
			new MoiIncDecDbl(1.0),		/* inc */
			MuiStyle.intWidth,			/* wused */
			-1069481952);
		ni_integrationtime.setTip(frases,
			"In camera modes where the duration of each exposure is controlled externally (to the camera) and by the frame grabber, the duration of the exposure pulses.");

		ni_framerate = new MuiNumInput(this, frases,
			"Controlled Frame Rate",    /* title */
			null,						/* units */
			new RefDblVar(adjstate.framerate),
			/* const */new MoiConstraintDblFreq(1e-3, 12),
			new MoiStrDblFreq('f', 3, MuiStyle.intWidth, 786438, 262144, 262144),
			new MoiIncDecDbl(1.0, 1.0, 5, 4), /* inc */
			MuiStyle.intWidth,			/* wused */
			-1069481952);  /* badinit */
		ni_framerate.setTip(frases,
			"In camera modes where the initiation of each exposure is controlled externally (to the camera) and where the frame grabber is generating periodic exposure pulses, the period, or rate, of the exposure pulses.");

		// Both rate inputs edit adjstate.framerate, and flp_framerate shows only one of them at a
		// time.
		ni_trigerate = new MuiNumInput(this, frases,
			"Min. Retrigger Period",    /* title */
			null,						/* units */
			new RefDblVar(adjstate.framerate),
			/* const */new MoiConstraintDblFreq(1e-3, 12),
			new MoiStrDblFreq('f', 3, MuiStyle.intWidth, 786528, 32, 262144),
			new MoiIncDecDbl(1.0, 1.0, 5, 4), /* inc */
			MuiStyle.intWidth,			/* wused */
			-1069481952);  /* badinit */
		ni_trigerate.setTip(frases,
			"The minimum period after application of one trigger during which any additional triggers to the frame grabber are ignored.");

		btn_std = new MuiStdBtn(this,
			4194816,  	/* buttons */
			64);     	/* bstyle */

		flp_framerate = new MuiFlip();
		flp_framerate.addFlip('f', ni_framerate);
		flp_framerate.addFlip('t', ni_trigerate);

		// Pulls the initial widget values into adjstate before setMuiDisable reads trigmode and
		// triginput. card and card0 are still null here, so setMuiDisable skips card selection.
		getMuiInput(null);
		setMuiDisable(camstate);
		
		box_trig = new MuiBoxN(frases, "Trigger", new GridBagLayout(),
			3407872);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.WEST, ni_integrationtime);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.WEST, flp_framerate);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.WEST, lst_triginput);
		AwtX.gridBagAdd(box_trig, 0, -1, 1, 1, GridBagConstraints.WEST, dox_trigmode,
			MuiStyle.getScaledVerticalInsets(50));

		MuiBoxN box_res = new MuiBoxN(frases, "Resolution", new GridBagLayout(),
			3407872);
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			btn_aoisub);

		card0 = new MuiCard(393216);
		card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
		card0.addCard(frases, "Res", "Capt Res", box_res);
		card0.addCard(frases, "Trig", "Capt Trig", box_trig);

		card = new MuiCard(1310720);
		card.addCard(frases, "Capt",
			new MuiBox1(frases, "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
		card.addCard(frases, "Preset", pan_saved);

		swingSetLayout(new BorderLayout());

		swingAdd("West", new MuiBox1(vidimg == null ? pxlib.getBoardName()
			: pxlib.modelName(pxlib.getConfModel(vidimg.getUnitID()), true),
			card));
		swingAdd("Center", new MuiBox1(camtitle,
			new MuiBorderPanel(null, pan_camctrl, null, null,
			new MuiBox1(btn_std, 3407872))));

		pack();
		setDefaultLocation();
		setVisible(true);

		// Hooks are installed only after the panel is built and shown; bit 0x40 skips them.
		if ((options & 0x40) == 0)
			{ super.setHooks(); } /* to name specific hooks */
	}

	/**
	 * Setup hooks to listen for this panels events.
	 */
	protected void setHooks()
	{
		if ((_options & 0x40) != 0)
			{ }
		super.setHooks();
	}

	/**
	 * Release any resources held by the panel.
	 */
	public void dispose()
	{
		// State is read from pan_camctrl before it is disposed. On a ClassCastException the keeper
		// keeps its previous camera state, but the adjustment state is still saved.
		if (pan_camctrl != null)
		{
			/* Save camera settings in keeper. */
			try { keeper.camstate[getUnitID()] = (TeliCS3910Settings)(pan_camctrl.getCameraState()); }
			catch (ClassCastException exc) {}
			/* Save adjustment settings in keeper. */
			keeper.adjstate[getUnitID()] = (PIXCIDXXTeliCS3910State)adjstate.clone();
		}
		if (pan_camctrl != null)
			{ pan_camctrl.dispose(); }
		super.dispose();
	}

	protected void snapExsyncParameters(RefString ret, Object[] args)
	{
		snapParameters(ret, args, box_trig);
	}

	/**
	 * Pull status from the widgets to the internal variables.
	 */
	void getMuiInput(Object src)
	{
		adjstate.integration = ((RefDbl)(ni_integrationtime.getTheVar())).get();
		adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.trigmode = dox_trigmode.getTheVar().get();

		// Only the rate widget that raised the event is copied, since both share
		// adjstate.framerate. With a null source, the retrigger widget's value wins because it is
		// read last.
		if (src == null || src == ni_framerate)
			{ adjstate.framerate = ((RefDbl)(ni_framerate.getTheVar())).get(); }
		if (src == null || src == ni_trigerate)
			{ adjstate.framerate = ((RefDbl)(ni_trigerate.getTheVar())).get(); }

		super.getMuiInput(src);
	}
	/**
	 * Push status from the internal variables to the widgets.
	 */
	void setMuiInput()
	{
		ni_integrationtime.updateVar(adjstate.integration);
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triginput.updateVar(adjstate.triginput);
		dox_trigmode.updateVar(adjstate.trigmode);

		super.setMuiInput();
	}

	void setMuiDisable(CameraState instate, Kpxvidstate invidst)
	{
		TeliCS3910Settings csettings = (TeliCS3910Settings)instate;
		boolean saveact_integrationtime = ni_integrationtime.getActive();
		boolean saveact_framerate = ni_framerate.getActive();
		boolean saveact_triginput = lst_triginput.getActive();
		boolean saveact_trigmode = dox_trigmode.getActive();
		boolean saveact_trigerate = ni_trigerate.getActive();

		ni_integrationtime.setActive(csettings.shuttermode == 'p', 4);
		ni_framerate.setActive((csettings.shuttermode == 'p' || csettings.shuttermode == 'f')
			&& adjstate.trigmode == 'c' && adjstate.triginput == 'n', 0);
		lst_triginput.setActive(csettings.shuttermode == 'p' || csettings.shuttermode == 'f', 0);
		dox_trigmode.setActive(csettings.shuttermode == 'p' || csettings.shuttermode == 'f', 0);
		ni_trigerate.setActive(adjstate.triginput == '+' || adjstate.triginput == '-', 0);
		// Under an edge trigger the flip shows the retrigger-period input instead of the
		// frame-rate input.
		flp_framerate.setFlip((adjstate.triginput == '+' || adjstate.triginput == '-') ? 't' : 'f');

		if ((!saveact_integrationtime && ni_integrationtime.getActive())
			|| (!saveact_framerate && ni_framerate.getActive())
			|| (!saveact_triginput && lst_triginput.getActive())
			|| (!saveact_trigmode && dox_trigmode.getActive())
			|| (!saveact_trigerate && ni_trigerate.getActive()))
		{ /* Ensure precondition card button page is selectable for each active/enabled widget. */
			try
			{
				if (card != null && card0 != null)
				{
					card.setCard("Capt");
					card0.setCard("Trig");
				}
			} catch (IllegalArgumentException exc) {} /* in case called before card setup in constructor */
		}

		super.setMuiDisable(instate, invidst);
	}

	void setMuiConstraints(CameraState instate, Kpxvidstate invidst)
	{
		TeliCS3910Settings csettings = (TeliCS3910Settings)instate;
		/* Adjust frame rate range limits. */
		double min_framerate = 1.0/1200.0;
		// csettings.framerate is ten times the cap in Hz, so 240 gives 24 Hz; partial scan on
		// model 4355 doubles the cap.
		double max_framerate = csettings.framerate / 10.0;
		if (submodel == 4355)
			if (csettings.partialscan != 0)
				max_framerate = 2.0 * csettings.framerate / 10.0;

		ni_framerate.setConstraintsAndFix(new MoiConstraintDblFreq(min_framerate, max_framerate));
		ni_trigerate.setConstraintsAndFix(new MoiConstraintDblFreq(min_framerate, max_framerate));
		/* Constrain frame rate within range limits. */
		adjstate.framerate = Math.min( max_framerate, Math.max( min_framerate, adjstate.framerate ));

		/* Setup integration range limits. */
		/* Configure widget range limits. */
		ni_integrationtime.setConstraintsAndFix(
			new MoiConstraintDblTime(adjstate.minintegration, adjstate.maxintegration));
		/* Constrain integration within range limits. */
		adjstate.integration = Math.min( adjstate.maxintegration,
			Math.max( adjstate.minintegration, adjstate.integration ));

		super.setMuiConstraints(instate, invidst);
	}

	/**
	 * Adjust the Video format, Camera and Widget settings to the new camera state,
	 * such as when a camera change event occurs.
	 */
	void formatToCameraAndWidgets(CameraState instate, Kpxvidstate invidst)
	{
		// A pixelheight[0] of 60 marks the mode that cameraToFormatAndWidgets writes for the first
		// frame rate of each model, so the pair round-trips; model 4353 with 60 gives 240, which
		// maps back to 60.
		TeliCS3910Settings csettings = (TeliCS3910Settings)instate;
		/* Set initial frame rate. */
		if (submodel == 4353)
			csettings.framerate = ((invidst.vidformat.pixelheight[0] == 60) ? 240 : 120);
		if (submodel == 4355)
			csettings.framerate = ((invidst.vidformat.pixelheight[0] == 60) ? 600 : 150);
		if (submodel == 4354)
			csettings.framerate = ((invidst.vidformat.pixelheight[0] == 60) ? 75 : 300);
		if (submodel == 4356)
			csettings.framerate = ((invidst.vidformat.pixelheight[0] == 60) ? 300 : 76);

		/* Dig up current frame rate and integration setting from external trigger parms. */
		if (csettings.shuttermode == 'p' || csettings.shuttermode == 'f')
			{
			// The masks recover the unsigned 16-bit counts that framecalc stored in short fields.
			int exsync = invidst.xcdxxformat.exsync & 0xffff;
			int prin = invidst.xcdxxformat.prin & 0xffff;
			double extime, notime;
			// With bit 0x40 clear the counts are unscaled; when it is set they are multiplied by
			// 2^(N+1), with N taken from bits 7 to 9.
			if ((invidst.xcdxxformat.PRINC & 0x40) == 0x00)
				{ /* prescaler 1H clock is internal camera clock. */
				extime = (double)exsync * adjstate.pixcistep;
				notime = (double)prin * adjstate.pixcistep;
				}
			else
				{ extime = (double)exsync * adjstate.pixcistep *
					Math.pow(2, ((invidst.xcdxxformat.PRINC & 0x380)
						>> 7) + 1);
				  notime = (double)prin * adjstate.pixcistep *
					Math.pow(2, ((invidst.xcdxxformat.PRINC & 0x380)
						>> 7) + 1);
				}
			// exsync=250 and prin=1000 at 80 µs give a 0.1 s period, so 10 Hz and 20 ms
			// integration.
			adjstate.framerate = 1. / (extime + notime);
			adjstate.integration = extime * 1e3;
			}

		/* Dig up trigger modes from PXL3. */
		switch (invidst.xcdxxformat.PRINC & 0x13)
			{
			// Bits 0, 1 and 4 decode the trigger choice that widgetsToCameraAndFormat encodes. All
			// eight combinations are listed, so both fields are always assigned.
			case 0x00:
			case 0x10:
				adjstate.triginput = 'b';
				adjstate.trigmode = 's';
				break;
			case 0x01:
			case 0x03:
				adjstate.triginput = '+';
				adjstate.trigmode = 's';
				break;
			case 0x02:
			case 0x12:
				adjstate.triginput = 'n';
				adjstate.trigmode = 'c';
				break;
			case 0x11:
			case 0x13:
				adjstate.triginput = '-';
				adjstate.trigmode = 's';
				break;
			}

		// Only the first call picks the shutter mode, and it does so from whether an exsync count
		// is already set.
		if ((!adjstate.setonce))
		{ /* Setup for user initiated change. */
			adjstate.setonce = true;
			if (invidst.xcdxxformat.exsync != 0)
				{ csettings.shuttermode = 'f'; /* external non-period trigger mode */ }
			else
				{ csettings.shuttermode = 'n'; /* autoexposure control mode */ }
		}
		else
		{ /* On change of camera mode, convert compatible controls. */
			/* Calculate approximate control from frame rate and resolution. */
			if (csettings.shuttermode == 'n' ||  csettings.shuttermode == 'm')
				{ adjstate.integration = 1e3 / (csettings.framerate/10.0); }
			/* Convert SoftwareShutter time to integration. */
			if (csettings.shuttermode == 'f')
				{ adjstate.integration = ((1000.0/csettings.shutterspeed)); }
		}

		// framemode reads trigmode, so it must follow the trigger decoding above.
		framemode(instate, invidst);

		super.formatToCameraAndWidgets(instate, invidst);
	}

	/**
	 * Adjust the Widgets and Camera settings to the new Video Format, such as
	 * when an external Video Format change event occurs.
	 */
	void cameraToFormatAndWidgets(CameraState instate, Kpxvidstate invidst)
	{
		TeliCS3910Settings csettings = (TeliCS3910Settings)instate;
		/* Integration period (internal variable in seconds). */
		double integration = adjstate.integration / 1e3;
		/* No pixel quantization. */
		invidst.vidformat.pixelwidth[1] = 1;
		invidst.vidformat.pixelheight[1] = 1;

		/* Adjust video format diagnostic image. */
		switch (submodel) {

		    case 4353:
				if (csettings.framerate == 240)
				{
					invidst.vidformat.pixelwidth[0] = 30;
					invidst.vidformat.pixelheight[0] = 2*30;
					integration = 0.041666666666666664;		/* TYP readout time */
					invidst.vidformat.yviddim[1] = 512; /* Pixel count. */
				}
				else
				{
					invidst.vidformat.pixelwidth[0] = 30;
					invidst.vidformat.pixelheight[0] = 30;
					integration = 0.08333333333333333;		/* TYP readout time */
					invidst.vidformat.yviddim[1] = 1024; /* Pixel count. */
				}
				invidst.vidformat.is.hoffset = 13;			/* 13 pixels from left of frame */
				invidst.vidformat.is.voffset = 2;		/* 2 pixels from top of frame */
				adjstate.pixcistep = 4.0 / 50000.0;	/* PIXCI step size in seconds */
				// The range runs from one count to 2^16 counts at the largest 2^7 prescale; at 80
				// µs that is 0.08 ms to about 671089 ms.
				adjstate.minintegration = 1. * adjstate.pixcistep * 1e3;
				adjstate.maxintegration = Math.pow(2, 16) * Math.pow(2, 7) * adjstate.pixcistep * 1e3;

				break;

			case 4354:

				if (csettings.framerate == 75)
				{
					adjstate.rnl = 650;
					invidst.vidformat.pixelwidth[0] = 30;
					invidst.vidformat.pixelheight[0] = 60;
					invidst.vidformat.yviddim[1] = 618; /* Pixel count. */
					invidst.vidformat.is.hoffset = 94; 	/* from left of frame */
					invidst.vidformat.is.voffset = 22; 	/* from top of frame */
				}
				else /* = 300 */
				{
					adjstate.rnl = 650 / 2;
					invidst.vidformat.pixelwidth[0] = 30;
					invidst.vidformat.pixelheight[0] = 120;
					invidst.vidformat.yviddim[1] = 309; /* Pixel count. */
					invidst.vidformat.is.hoffset = 94; 	/* from left of frame */
					invidst.vidformat.is.voffset = 7; 	/* from top of frame */
				}

				invidst.vidformat.pixelwidth[1] = 1;
				invidst.vidformat.pixelheight[1] = 1;
				adjstate.pixcistep = 0.0001026694045174538; 	/* PIXCI step size in seconds */
				invidst.xcdxxformat.PRINC |= (1<<5); 	/* 1H is external clock */
				adjstate.minintegration = 1. * adjstate.pixcistep * 1e3;
				adjstate.maxintegration = Math.pow(2, 16) * Math.pow(2, 7) * adjstate.pixcistep * 1e3;

				invidst.vidformat.datfields[0] = 1;
				invidst.vidformat.datfields[1] = invidst.vidformat.datfields[0];
				invidst.vidformat.vidylaces[0] = 1;
				invidst.vidformat.vidylaces[1] = 1;
				invidst.vidformat.vidylaces[2] = 1;
				invidst.vidformat.fieldmods[0] = 1;
				invidst.vidformat.fieldmods[1] = 0;
				invidst.vidformat.fieldmods[2] = 0;	// 0 = av even odd, 32 = even first, 96 = odd first, 64 = even only, 16 = odd only.
				invidst.vidformat.is.fieldsperframe = 1;
				invidst.vidformat.fieldflip = 0;

				/* Interlaced field mode. */
				if ((csettings.fieldmode == 2) && (csettings.framerate == 75))
				{
					// Interlaced mode doubles rnl and pixelwidth and narrows the integration limit
					// to 648 counts.
					adjstate.rnl *= 2;
					invidst.vidformat.pixelwidth[0] *= 2;
					invidst.vidformat.datfields[0] = 1;
					invidst.vidformat.datfields[1] = 2;
					invidst.vidformat.vidylaces[0] = 1;
					invidst.vidformat.vidylaces[1] = 2;
					invidst.vidformat.vidylaces[2] = 3;
					invidst.vidformat.fieldmods[0] = 1;
					invidst.vidformat.fieldmods[1] = 4;
					invidst.vidformat.fieldmods[2] = 2;
					invidst.vidformat.is.fieldsperframe = 2;
					invidst.vidformat.fieldflip = 1;
					adjstate.maxintegration = (2*324) * adjstate.pixcistep * 1e3;
				}
				break;

		    case 4355:

				adjstate.rnl = 0;

				if (csettings.framerate == 600)
				{
		            if (csettings.partialscan != 0)
					{                        /* Partial scan */
						invidst.vidformat.is.voffset = 21; /* from top of frame */
						integration = 0.016666666666666666;
						invidst.vidformat.yviddim[1] = 91; /* Pixel count. */
					}
					else
					{                                /* Full scan */
						invidst.vidformat.is.voffset = 2; /* from top of frame */
						integration = 0.008333333333333333;
						invidst.vidformat.yviddim[1] = 260; /* Pixel count. */
					}
					invidst.vidformat.pixelwidth[0] = 15;
					invidst.vidformat.pixelheight[0] = 60;
				}
				else
				{
					if (csettings.partialscan != 0)
					{
						invidst.vidformat.is.voffset = 61; /* from top of frame */
						integration = 0.06540222367560497;
						invidst.vidformat.yviddim[1] = 487; /* Pixel count. */
					}
					else
					{
						invidst.vidformat.is.voffset = 3; /* from top of frame */
						integration = 0.032701111837802485;
						invidst.vidformat.yviddim[1] = 1040; /* Pixel count. */
					}
					invidst.vidformat.pixelwidth[0] = 30;
					invidst.vidformat.pixelheight[0] = 30;
				}
				invidst.vidformat.is.hoffset = 119;    	/* from left of frame */

				adjstate.pixcistep = 6.250781347668459e-05;	/* PIXCI step size in seconds */
				adjstate.minintegration = 1. * adjstate.pixcistep * 1e3;
				adjstate.maxintegration = Math.pow(2, 16) * Math.pow(2, 7) * adjstate.pixcistep * 1e3;
				break;

		    case 4356:

				adjstate.rnl = 0;
				if (csettings.framerate == 300)
				{
					invidst.vidformat.is.voffset = 0; /* from top of frame */
					integration = 0.03333333333333333;
					invidst.vidformat.yviddim[1] = 260; /* Pixel count. */
					invidst.vidformat.pixelwidth[0] = 15;
					invidst.vidformat.pixelheight[0] = 60;
				}
				else
				{
					invidst.vidformat.is.voffset = 0; /* from top of frame */
					integration = 0.13123359580052493;		/* 1/7.62s typical at fullsize.*/
					invidst.vidformat.yviddim[1] = 1040; /* Pixel count. */
					invidst.vidformat.pixelwidth[0] = 30;
					invidst.vidformat.pixelheight[0] = 30;
				}
				invidst.vidformat.is.hoffset = 299;    	/* from left of frame */

				adjstate.pixcistep = 0.00012515644555694618;	/* PIXCI step size in seconds */
				adjstate.minintegration = 1. * adjstate.pixcistep * 1e3;
				adjstate.maxintegration = Math.pow(2, 16) * Math.pow(2, 7) * adjstate.pixcistep * 1e3;
				break;
		}

		// Converts back to ms for adjstate.
		adjstate.integration = 1e3 * integration;

		if ((csettings.shuttermode == 'p') || (csettings.shuttermode == 'f'))
		{
			/* For external sync mode, calculate new trigger sync. */

			/* For convenience, use integration & detection regions approximately
			 * equal and compute from integration time.
			 */
			/* Allocate the frame rate between integration time and detection time. */
			double t0 = Math.max( 0., integration );
			// t1 holds the rate in Hz until it is turned into detection seconds.
			double t1 = adjstate.framerate;
			if (csettings.shuttermode == 'f')
				{ t0 = 1.0/(double)csettings.shutterspeed; }
			t1 = Math.max( 0., 1.0/t1 - t0 );      /* Detection time. */

			/* Convert to lines. */
			double w = t0 / adjstate.pixcistep;
			double d = t1 / adjstate.pixcistep;

			/* Adjust lines as necessary to fit in registers.
			 * NWORD = POSTWORD + PRESCALE(OPRDC + ((w>d)?w:d))
			 */
			int i;
			// This fits the counts into 16 bits the same way framecalc does.
			for (i = -1;  i <= 7;  i++)
			{
				if ((w <= 65535.) && (d <= 65535.))
					{ break; }
				w /= 2.;
				d /= 2.;
			}
			double winc;
			double dinc;
			if (i < 0)
			{ /* Minimum time constants. */
				invidst.xcdxxformat.PRINC &= ~0x40;
				/* minimum w value depends on readout time (and integration time). */
				winc = Math.max((double)adjstate.rnl, d);	/* Integration register soft. */
				dinc = Math.max(1.0, w); 	/* Readout register - pulse start. */
			}
			else
			{ /* Larger time constants with scaling. */
				invidst.xcdxxformat.PRINC |= 0x40;
				int ii = Math.min(i, 7);
				if (i > 7)
					{ w = Math.min(w*2., 65535.);  d = Math.min(d*2., 65535.); }
				invidst.xcdxxformat.PRINC &= ~0x380;
				invidst.xcdxxformat.PRINC |= ii << 7;
				/* Minimum w value depends on readout time (and integration time). */
				winc = Math.max( /* Integration register soft. */
					Math.ceil((double)adjstate.rnl / Math.pow(2.0, ii+1)), d);
				dinc = Math.max( /* Readout register - pulse start. */
					Math.ceil(6.0 / Math.pow(2.0, ii+1)), w);
			}
			/* Put values for integration & detection time within PIXCI limits. */
			winc = Math.max( winc, 1.0 );				/* Integration register soft. */
			dinc = Math.max( dinc, 1.0 );				/* Readout register - pulse start. */

			invidst.xcdxxformat.exsync = (short)IntX.round(dinc);
			invidst.xcdxxformat.prin = (short)IntX.round(winc);

			/* Calculate actual frame rate. */
			if ((invidst.xcdxxformat.PRINC & 0x40) == 0)
			{ /* No clock scaling.
					s = (PRIN + EXSYNC) * tpix
				 */
				t1 = dinc * adjstate.pixcistep;
				t0 = winc * adjstate.pixcistep;
			}
			else
			{ /* Clock scaling.
					s = (PRIN + EXSYNC) * 2^(N+1) * tpix
				*/
				int ii = ((invidst.xcdxxformat.PRINC & 0x380)
					>> 7) + 1;
				t1 = dinc * adjstate.pixcistep * Math.pow( 2.0, ii );
				t0 = winc * adjstate.pixcistep * Math.pow( 2.0, ii );
			}
			adjstate.framerate = 1.0 / (t1+t0);

			/* Update fields having rate. */
			invidst.vidformat.is.framerate
				= IntX.doubleToRatio(adjstate.framerate, 1073741824, 0);

			/* Adjust trigger control. */
			switch (adjstate.trigmode)
			{
				case 'c':
					invidst.xcdxxformat.PRINC |= 2;
					break;
				case 's':
					invidst.xcdxxformat.PRINC &= ~2;
					break;
			}
		}
		else
		{ /* Not an external sync mode: clear trigger settings. */
			invidst.xcdxxformat.exsync = 0;
			adjstate.integration = 0.0;
			adjstate.triginput = 'n';
			adjstate.trigmode = 's';
			invidst.xcdxxformat.PRINC &= ~1;
			invidst.xcdxxformat.PRINC &= ~2;
		}

		/* Constrain frame rate within range limits. */
		double max_framerate = csettings.framerate / 10.0;
		if (submodel == 4355)
			if (csettings.partialscan != 0)
				max_framerate = 2.0 * csettings.framerate / 10.0;

		// Only the upper limit is applied here.
		adjstate.framerate = Math.min( max_framerate, adjstate.framerate );

		// framecalc reruns on the capped rate and overwrites the registers computed above.
		framecalc(instate, invidst);
		if (adjstate.triginput == '-')
			{ invidst.xcdxxformat.PRINC |= 0x10; }
		framemode(instate, invidst);

		super.cameraToFormatAndWidgets(instate, invidst);
	}

	/**
	 * Adjust the Video Format and Camera to the new Widget settings, such as when
	 * the widget changed event occurs.
	 */
	void widgetsToCameraAndFormat(CameraState instate, Kpxvidstate invidst, Object widget_name)
	{
		TeliCS3910Settings csettings = (TeliCS3910Settings)instate;
		// Single shot with no trigger input is not allowed; which field changes depends on the
		// widget the user touched.
		if ((adjstate.trigmode == 's') && (adjstate.triginput == 'n'))
		{ /* Switch to hardware trigger mode. */
			if (widget_name == lst_triginput)
				{ adjstate.trigmode = 'c'; }		/* Selected out of none, make continuous. */
			else
				{ adjstate.triginput = 'b'; }		/* Selected out of single, force trigger input. */
		}

		if (adjstate.trigmode == 'c')
			{ invidst.xcdxxformat.PRINC
				|= 2; }
		double saverate = adjstate.framerate;

		// Setting the rate to its maximum makes framecalc rebuild the period from the new
		// integration plus the shortest detection time.
		if (widget_name == ni_integrationtime)
			{ /* Force user change in one independent parameter, rather than both. */
			  adjstate.framerate = ((MoiConstraintDbl)(ni_framerate.getConstraints())).getMaxValue();
			}

		// Picking a trigger input forces single shot, and picking continuous forces no trigger
		// input; both happen only when pxlib is present.
		if (widget_name == lst_triginput && pxlib != null && adjstate.triginput != 'n')
			{ adjstate.trigmode = 's'; }
		if (widget_name == dox_trigmode && pxlib != null && adjstate.trigmode == 'c')
			{ adjstate.triginput = 'n'; }

		/* Determine free-run register contents. */

		framecalc(instate, invidst);

		/* Ensure external trigger mode. */
		switch (adjstate.triginput)
			{
			// This runs after framecalc, which cleared bit 0x10; the falling-edge case sets it
			// again.
			case 'n': /* No trigger mode. */
				invidst.xcdxxformat.PRINC &= ~1;
				break;
			case 'b': /* Software pulse mode. */
				invidst.xcdxxformat.PRINC &= ~1;
				invidst.xcdxxformat.PRINC &= ~2;
				break;
			case '+': /* Positive trigger mode. */
				invidst.xcdxxformat.PRINC |= 2;
				invidst.xcdxxformat.PRINC |= 1;
				invidst.xcdxxformat.PRINC &= ~0x10;
				break;
			case '-': /* Negative trigger mode. */
				invidst.xcdxxformat.PRINC |= 2;
				invidst.xcdxxformat.PRINC |= 1;
				invidst.xcdxxformat.PRINC |= 0x10;
				break;
			}

		// Bits 2 and 3 are set on every widget change.
		invidst.xcdxxformat.PRINC |= (1<<3);
		invidst.xcdxxformat.PRINC |= (1<<2); 	/* always do user readout. */

		framemode(instate, invidst);

		super.widgetsToCameraAndFormat(instate, invidst, widget_name);
	}

	/* Determine free-run register contents. */
	private void framecalc(CameraState instate, Kpxvidstate invidst)
	{
		TeliCS3910Settings csettings = (TeliCS3910Settings)instate;
		// Clears bits 4 and 5 before recomputing, so a caller that needs the falling-edge bit 0x10
		// must set it again after this call.
		invidst.xcdxxformat.PRINC &= ~0x30;
		if (submodel == 4356 || submodel == 4354)
			{ invidst.xcdxxformat.PRINC |= 0x20; }

		/* Calculate exposure time. */
		/* Allocate the frame rate between integration time and detection time. */
		double t1 = adjstate.framerate;
		double t0 = Math.max( 0., adjstate.integration / 1e3 );
		// In mode 'f' the exposure comes from shutterspeed, so 500 gives 2 ms.
		if (csettings.shuttermode == 'f')
			{ t0 = 1.0/(double)csettings.shutterspeed; }
		t1 = Math.max( 0., 1.0/t1 - t0 ); /* Detection time. */

		/* Convert to lines. */
		double w = t0 / adjstate.pixcistep;
		double d = t1 / adjstate.pixcistep;

		/* Adjust lines as necessary to fit in registers. */
		/* NWORD = POSTWORD + PRESCALE(OPRDC + ((w>d)?w:d))
		*/
		int i;
		// The loop counts halvings. i stays -1 when both counts already fit in 16 bits; otherwise
		// it ends one below the number of halvings, to match the 2^(N+1) prescale below. With
		// w=125000 and d=1000, one halving gives w=62500, the loop stops at i=0, and the prescale
		// is 2^1.
		for (i = -1;  i <= 7;  i++)
			{
			if ((w <= 65535.) && (d <= 65535.))
				{ break; }
			w /= 2.;
			d /= 2.;
			}
		double winc;
		double dinc;
		if (i < 0)
		{ /* Minimum time constants. */
			invidst.xcdxxformat.PRINC &= ~0x40;
			/* Minimum w value depends on readout time (and integration time). */
			winc = Math.max( (double)adjstate.rnl, d ); /* Integration register soft. */
			dinc = Math.max( 1.0, w ); 	/* Readout register - pulse start. */
		}
		else
		{ /* Larger time constants with scaling. */
			invidst.xcdxxformat.PRINC |= 0x40;
			// N is capped at 7 because the prescale field under mask 0x380 holds three bits.
			int ii = Math.min(i, 7);
			if (i > 7)
				{ w = Math.min(w*2., 65535.);  d = Math.min(d*2., 65535.); }
			invidst.xcdxxformat.PRINC &= ~0x380;
			invidst.xcdxxformat.PRINC |= ii << 7;
			/* Minimum w value depends on readout time (and integration time). */
			winc = Math.max( /* Integration register soft. */
				Math.ceil((double)adjstate.rnl/Math.pow(2.0,ii+1)), d);
			dinc = Math.max( /* Readout register - pulse start. */
				Math.ceil(6.0/Math.pow(2.0,ii+1)), w);
		}
		/* Put values for integration & detection time within PIXCI limits. */
		winc = Math.max( winc, 1.0 );	 			/* Integration register soft. */
		dinc = Math.max( dinc, 1.0 );				/* Readout register - pulse start. */

		// exsync gets the integration count and prin gets the detection count, and
		// formatToCameraAndWidgets reads them back in the same roles. Counts above 32767 wrap
		// negative in a short, so readers mask them with 0xffff.
		invidst.xcdxxformat.exsync = (short)IntX.round(dinc);
		invidst.xcdxxformat.prin = (short)IntX.round(winc);

		/* Calculate frame rate. */
		if ((invidst.xcdxxformat.PRINC & 0x40) == 0)
			{ /* No clock scaling. */
			/* s = (PRIN + EXSYNC) * tpix
			*/
			t1 = dinc * adjstate.pixcistep;
			t0 = winc * adjstate.pixcistep;
		}
		else
			{ /* Clock scaling. */
			/* s = (PRIN + EXSYNC) * 2^(N+1) * tpix
			*/
			i = ((invidst.xcdxxformat.PRINC & 0x380) >> 7) + 1;
			t1 = dinc * adjstate.pixcistep * Math.pow(2.0,i);
			t0 = winc * adjstate.pixcistep * Math.pow(2.0,i);
		}
		// The rate is recomputed from the rounded register counts, so it can differ slightly from
		// the request. With an 80 µs step, 10 Hz and 20 ms integration (and rnl at most 1000):
		// w=250, d=1000, no prescale, and the period is (250+1000) * 80 µs = 0.1 s.
		adjstate.framerate = 1.0/(t1+t0);

		/* Update fields having rate. */
		invidst.vidformat.is.framerate = IntX.doubleToRatio(adjstate.framerate, 1073741824, 0);
	}
	/**
	 * Sets fieldperiodicity from the trigger bits. The first matching branch wins, and any shutter
	 * mode other than 'p' or 'f' forces 1 at the end.
	 */
	private void framemode(CameraState instate, Kpxvidstate invidst)
	{
		TeliCS3910Settings csettings = (TeliCS3910Settings)instate;
			if (((invidst.xcdxxformat.PRINC & 1) == 1) &&
				(adjstate.trigmode == 'c') && ((csettings.shuttermode == 'p') || (csettings.shuttermode == 'f')))
			{ invidst.vidformat.is.fieldperiodicity = 8; }
		else
		if (((invidst.xcdxxformat.PRINC & 1) == 1) &&
			(adjstate.trigmode == 's') && ((csettings.shuttermode == 'p') || (csettings.shuttermode == 'f')))
			{ invidst.vidformat.is.fieldperiodicity = 2; }
		else
		if (((invidst.xcdxxformat.PRINC & 3) == 0x02) &&
			((csettings.shuttermode == 'p') || (csettings.shuttermode == 'f')))
			{ invidst.vidformat.is.fieldperiodicity = 1; }
		else
		if (((invidst.xcdxxformat.PRINC & 3) == 0x00) &&
			((csettings.shuttermode == 'p') || (csettings.shuttermode == 'f')))
			{ invidst.vidformat.is.fieldperiodicity = 4; }

		if ((csettings.shuttermode != 'p') && (csettings.shuttermode != 'f'))
			{ invidst.vidformat.is.fieldperiodicity = 1; }
	}

	String modelToName(int model)
	{
		switch (model) {
			case 4353:
				return "CS3910";
			case 4354:
				return "CS3920";
			case 4355:
				return "CS3910BH";
			case 4356:
				return "CS3930UV";
		}
		// Unlisted models get an empty name.
		return "";
	}

	MuiDialog dlg_info;

	public void muiAction(Object widget, Object action, Object param)
	{
		// Handle info dialog events.
		synchronized (this) {
			// The info dialog's closing event drops the reference, so the next Info click builds a
			// new dialog.
			if (widget instanceof MuiDialog && widget == dlg_info)
			{ dlg_info = null; return; }
		}
		// Handle button events.
		if (widget.equals(btn_std) && action instanceof Integer)
		{
			switch (((Integer)action).intValue())
			{
				case 4194304:
					synchronized (this) {
						if (dlg_info != null)
							{ dlg_info.setVisible(true); }
						else
							{
							// Models 4353 and 4354 share one description class; an unlisted
							// submodel leaves dlg_info null.
							switch (submodel) {
								case 4353:
								case 4354:
									dlg_info = MuiDialog.makeMuiDialog(getMuiWindow(), this,
										camtitle, false,
										0x64
										| (XXAP.guiExplicitCloseButton() ? 512 : 0x0),
										new MuiScrollPanel(new TeliCS3910Description(modelToName(submodel)))
									);
									break;
								case 4355:
									dlg_info = MuiDialog.makeMuiDialog(getMuiWindow(), this,
										camtitle, false,
										0x64
										| (XXAP.guiExplicitCloseButton() ? 512 : 0x0),
										new MuiScrollPanel(new TeliCS3910BHDescription(modelToName(submodel)))
									);
									break;
								case 4356:
									dlg_info = MuiDialog.makeMuiDialog(getMuiWindow(), this,
										camtitle, false,
										0x64
										| (XXAP.guiExplicitCloseButton() ? 512 : 0x0),
										new MuiScrollPanel(new TeliCS3930UVDescription(modelToName(submodel)))
									);
									break;
							}
						}
						// Returns inside the case, so control never falls through to 512.
						return;
					}
				case 512:
					mesgAdjustSketch();
					return;
			}
		}
		// Handle input changed events.
		if (widget instanceof MuiInput)
			{ getMuiInput(widget); }
		super.muiAction1(widget, action);
	}
}
