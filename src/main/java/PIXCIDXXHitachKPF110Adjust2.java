/*
 * Shows and applies capture adjustments for one camera unit: exposure time, frame rate or
 * retrigger period, trigger edge, and single-shot or continuous mode. The constructor restores the
 * unit's kept adjust state and camera settings from PIXCIDXXHitachKPF110Parms.keeper, or uses
 * defaults, binds the widgets to adjstate and lays out the cards; dispose stores clones back.
 * getMuiInput and setMuiInput move values between the widgets and adjstate, and setMuiDisable
 * enables widgets from the camera's fd setting. formatToCameraAndWidgets decodes the counts and
 * flag bits in ncamcard.initialargs into adjstate and the camera mode. cameraToFormatAndWidgets
 * and widgetsToCameraAndFormat encode them back and set the frame format's rate, timeout and
 * periodic fields.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXHitachKPF110Adjust2 extends XCAPCaptureAdjust2 implements MuiInputee
{
	MuiNumInput ni_integrationtime, ni_framerate, ni_trigerate;
	MuiListInput lst_triggerinput;
	MuiDoxInput dox_mode;

	MuiFlip flp_framerate;
	
	MuiStdBtn btn_std;
	
	/**
	 * Working adjust state for this unit; the constructor also assigns it to captadjparms, so both
	 * names refer to the same object.
	 */
	PIXCIDXXHitachKPF110State adjstate = null;
	/**
	 * Switch panel over camstate, also stored as camctrl; dispose reads its camera state back into
	 * the keeper.
	 */
	HitachiKPF110Switches pan_camctrl;
	String camtitle;
	/**
	 * Outer and capture cards; they stay null until the layout step of the constructor, which
	 * comes after the first setMuiDisable, so setMuiDisable checks them before switching cards.
	 */
	MuiCard card, card0;
	/**
	 * Info dialog, built on demand by muiAction and set back to null when that dialog reports an
	 * action.
	 */
	MuiDialog dlg_info;

	public PIXCIDXXHitachKPF110Adjust2(MuiFrame f, Kpxlib kpxlib, VideoImageObj i, ImageVorkerVideo w, int options, int c, String cn)
	{
		super(f, kpxlib, i, w, true, options);
		camtitle = cn;
		// If bit 0 of options is set, or nothing is kept for this unit, the kept camera settings are
		// replaced with defaults.
		if ((options & 1) != 0
			|| PIXCIDXXHitachKPF110Parms.keeper.camstate[getUnitID()] == null)
			PIXCIDXXHitachKPF110Parms.keeper.camstate[getUnitID()] =
				new HitachiKPF100Settings();
		// Adjust state is restored as a clone, so edits here leave the kept copy alone until
		// dispose stores a new clone; option bit 0 forces a fresh state.
		if ((options & 1) == 0
			&& PIXCIDXXHitachKPF110Parms.keeper.adjstate[getUnitID()] != null)
			captadjparms = adjstate = (PIXCIDXXHitachKPF110State)
				PIXCIDXXHitachKPF110Parms.keeper.adjstate[getUnitID()].clone();
		else
			captadjparms = adjstate = new PIXCIDXXHitachKPF110State();
		// camstate is likewise a clone of the kept settings, and the switch panel works on that
		// clone.
		camstate = (HitachiKPF100Settings)
			PIXCIDXXHitachKPF110Parms.keeper.camstate[getUnitID()].clone();
		camctrl =
			pan_camctrl = new HitachiKPF110Switches
				(this, (HitachiKPF100Settings)camstate);

		MoiFrases mb = new MoiFrases(getClass());
		// Mode is kept as a char code, 's' or 'c', which the encoders map to bit 1 of
		// initialargs[0].
		dox_mode = new MuiDoxInput
			(this, new RefIntVar(adjstate.mode), -1, true, 131072);
		dox_mode.add(mb, "Single Shot", 's', true);
		dox_mode.add(mb, "Continuous", 'c', true);          
		dox_mode.fixVar();
		dox_mode.setTip(mb, "In camera modes where initiation of "
			+ "each exposure is controlled externally (to the camera),"
			+ " whether the imaging board is to continuously generate "
			+ "periodic exposure pulses.");
		// Trigger codes 'n', '+' and '-' map to bits 0 and 4 of initialargs[0] in
		// widgetsToCameraAndFormat and formatToCameraAndWidgets.
		lst_triggerinput = new MuiListInput
			(this, new RefIntVar(adjstate.trigger), mb, "Trigger Input",
			MuiStyle1.intWidth, true, 32);
		lst_triggerinput.addItem(mb, "None", 'n');
		lst_triggerinput.addItem(mb, "Rising Edge", '+');
		lst_triggerinput.addItem(mb, "Falling Edge", '-');
		lst_triggerinput.fixVar();
		lst_triggerinput.setTip(mb, "In camera modes where initiation of "
			+ "each exposure is controlled externally (to the camera),"
			+ " how each single exposure is to be triggered: By "
			+ "clicking Snap (no external trigger), the rising edge "
			+ "of an external trigger, or the falling edge of an "
			+ "external trigger.");
		// Range is in seconds: the lower bound is 2 counts of 2.962962962962963e-05 s (about 59.3
		// µs), and each step is 10 counts (about 296 µs).
		ni_integrationtime = new MuiNumInput(this, mb,
			"Controlled Integration", null, new RefDblVar(adjstate.integration),
			new MoiConstraintDblTime(2.0*2.962962962962963e-05, 497.0),
			new MoiStrDblTime(102, 3,
				MuiStyle1.intWidth, 7, 4,
				4),
			new MoiIncDecDbl(10.0*2.962962962962963e-05),
			MuiStyle1.intWidth, -1069481952);
		ni_integrationtime.setTip(mb, "In camera modes where the duration "
			+ "of each exposure is controlled externally (to the camera) "
			+ "and by the imaging board, the duration of the exposure "
			+ "pulses.");

		// The lower rate bound, 0.002012072434607646 Hz, is 1/497, the reciprocal of the 497 s
		// integration maximum.
		ni_framerate = new MuiNumInput(this, mb, "Controlled Frame Rate", null,
			new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.002012072434607646, 30.0),
			new MoiStrDblFreq(102, 3,
				MuiStyle1.intWidth, 786438,
				262144, 262144),
			new MoiIncDecDbl(1.0), MuiStyle1.intWidth, -1069481952);
		ni_framerate.setTip(mb, "In camera modes where the initiation "
			+ "of each exposure is controlled externally (to the camera) "
			+ "and where the imaging board is generating periodic "
			+ "exposure pulses, the period, or rate, of the exposure "
			+ "pulses.");

		// Bound to the same adjstate.framerate as ni_framerate; flp_framerate shows only one of
		// the two at a time.
		ni_trigerate = new MuiNumInput (this, mb, "Min. Retrigger Period",
			null, new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.002012072434607646, 30.0),
			new MoiStrDblFreq(102, 3,
				MuiStyle1.intWidth, 786528,
				64, 262144),
			new MoiIncDecDbl(.1), MuiStyle1.intWidth, -1069481952);
		ni_trigerate.setTip(mb, "The minimum period after application of one trigger during which any additional triggers are ignored.");

		btn_std = new MuiStdBtn(this,
			4194816, 64);
		
		flp_framerate = new MuiFlip();
		flp_framerate.addFlip('f', ni_framerate);
		flp_framerate.addFlip('t', ni_trigerate);

		// Reads the widgets' starting values into adjstate, so adjstate.trigger is set before the
		// disable pass uses it.
		getMuiInput(null);
		setMuiDisable(camstate);

		MuiBoxN b = new MuiBoxN
			(mb, "Trigger", new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(b, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, ni_integrationtime);
		AwtX.gridBagAdd(b, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, flp_framerate);
		AwtX.gridBagAdd(b, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, lst_triggerinput);
		AwtX.gridBagAdd(b, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, dox_mode, MuiStyle.getScaledVerticalInsets(50));

		MuiBoxN ba = new MuiBoxN
			(mb, "Resolution", new GridBagLayout(), 3407872);
		AwtX.gridBagAdd(ba, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			btn_aoiall, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(ba, 0, GridBagConstraints.RELATIVE, 1, 1,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			btn_aoisub);
			
		// Card names "Capt" and "Trig" are the ones setMuiDisable switches to by name.
		card0 = new MuiCard(393216);
		card0.addCard(mb, "Buf", "Capt Buf", box_bufs);
		card0.addCard(mb, "Res", "Capt Res", ba);
		card0.addCard(mb, "Trig", "Capt Trig", b);
		card = new MuiCard(1310720);
		card.addCard(mb, "Capt", new MuiBox1(mb, "Capture",
			new MuiBorderPanel(null, null, card0, null, box_live)));
		card.addCard(mb, "Preset", pan_saved);
	
		swingSetLayout(new BorderLayout());
		// The title uses the board name when there is no image object, otherwise the model name
		// configured for the image's unit.
		swingAdd("West", new MuiBox1
			((i == null)
			? kpxlib.getBoardName() : kpxlib.modelName(
			kpxlib.getConfModel(i.getUnitID()), true), card));
        swingAdd("Center", new MuiBox1(camtitle, new MuiBorderPanel(null, pan_camctrl,
				null, null, new MuiBox1(btn_std, 3407872))));

		pack();
		setVisible(true);

		super.setHooks();
	}
			
	public void dispose()
	{
		// Saves the camera state and a clone of adjstate for this unit, so the next dialog for the
		// unit starts from them unless option bit 0 is set.
		if (pan_camctrl != null)
		{
			// A camera state of another type is not stored, and the keeper keeps its earlier
			// entry.
			try { PIXCIDXXHitachKPF110Parms.keeper.camstate[getUnitID()] = (HitachiKPF100Settings)pan_camctrl.getCameraState(); }
			catch (ClassCastException e) {}
			
			PIXCIDXXHitachKPF110Parms.keeper.adjstate[getUnitID()] =
				(PIXCIDXXHitachKPF110State)adjstate.clone();
		}

		if (pan_camctrl != null) pan_camctrl.dispose();
		
		super.dispose();
	}
	
	public static int getAdjustPanelType()
		{ return TYPECAMERACUSTOM; }
			
	void getMuiInput(Object src)
	{
		// widgets to state
		adjstate.integration = ((RefDbl)ni_integrationtime.getTheVar()).get();
		// Trigger and mode are stored as the int values of their char codes.
		adjstate.trigger = lst_triggerinput.getTheVar().get();
		adjstate.mode = dox_mode.getTheVar().get();
		// Both widgets write the same field, so only the one that changed is read. With a null
		// src both are read, and ni_trigerate wins.
		if (src == null || src == ni_framerate)
			adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
		if (src == null || src == ni_trigerate)
			adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
		
		super.getMuiInput(src);
	}

	void setMuiInput()
	{
		// state to widgets
		ni_integrationtime.updateVar(adjstate.integration);
		// framerate goes into both rate widgets, so whichever one the flip shows is current.
		ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
		lst_triggerinput.updateVar(adjstate.trigger);
		dox_mode.updateVar(adjstate.mode);

		super.setMuiInput();
	}

	void setMuiDisable(final CameraState ncamstate, final Jxcformat nframeformat,
		final Jpxcamcard ncamcard, final Jpxvidmode nviewvideo)
	{
		final HitachiKPF100Settings cstate = (HitachiKPF100Settings)ncamstate;
			
		// widget disablings
		boolean su0 = ni_integrationtime.getActive();
		boolean su1 = ni_framerate.getActive();
		boolean su2 = lst_triggerinput.getActive();
		boolean su3 = dox_mode.getActive();
		boolean su4 = ni_trigerate.getActive();
		
		// Integration, rate, trigger and mode can be used only while the camera setting fd is set.
		ni_integrationtime.setActive(cstate.fd, 0);
		ni_framerate.setActive(cstate.fd, 0);
		lst_triggerinput.setActive(cstate.fd, 0);
		dox_mode.setActive(cstate.fd, 0);
		// The retrigger period applies only with an edge trigger; the flip then shows it in place
		// of the frame rate.
		ni_trigerate.setActive
			(adjstate.trigger == '+' || adjstate.trigger == '-', 0);

		flp_framerate.setFlip
			((adjstate.trigger != '+' && adjstate.trigger != '-')
				? 'f' : 't');

		// If any widget has gone from inactive to active, the outer card switches to Capt and the
		// inner one to Trig so it is visible; a failed card switch is ignored.
		if (!su0 && ni_integrationtime.getActive()
			|| !su1 && ni_framerate.getActive()
			|| !su2 && lst_triggerinput.getActive()
			|| !su3 && dox_mode.getActive()
			|| !su4 && ni_trigerate.getActive())
			try { if (card != null && card0 != null){
					card.setCard("Capt"); card0.setCard("Trig"); }}
			catch (IllegalArgumentException e) {}

		super.setMuiDisable(ncamstate, nframeformat, ncamcard, nviewvideo);
	}

	void setConstraints(final CameraState ncamstate, final Jxcformat nframeformat,
		final Jpxcamcard ncamcard, final Jpxvidmode nviewvideo)
	{
		final HitachiKPF100Settings cstate = (HitachiKPF100Settings)ncamstate;

	}
	
	void formatToCameraAndWidgets(final CameraState ncamstate, final Jxcformat nframeformat,
		final Jpxcamcard ncamcard, final Jpxvidmode nviewvideo,
		final Jpxvidparm nvidparm)
	{
		final HitachiKPF100Settings cstate = (HitachiKPF100Settings)ncamstate;

		// triga is set in camera modes 1 and 2, trigb only in mode 2, and both only while fd is
		// set.
		cstate.triga = (cstate.mode == 1 || cstate.mode == 2) && cstate.fd;
		cstate.trigb = (cstate.mode == 2) && cstate.fd;
		
		double integration, rate;

		// Reads back what the encoders wrote. Both args hold a count in bits 16 to 31, scaled by
		// 2.962962962962963e-05. When 0x40 is set, it is also scaled by 2^(shift+1), with shift
		// taken from bits 7 to 9. The integration gets back the 3 counts the encoders take off.
		if ((ncamcard.initialargs[0] & 0x40) == 0)
		{
			integration = 3*2.962962962962963e-05
				+ (ncamcard.initialargs[1] >> 16 & 0xffff)
				* 2.962962962962963e-05;
			rate =
				(ncamcard.initialargs[0] >> 16 & 0xffff)
				* 2.962962962962963e-05;
		}
		else
		{
			int shift = (ncamcard.initialargs[0] & 0x380) >> 7;
			integration = 3*2.962962962962963e-05
				+ (ncamcard.initialargs[1] >> 16 & 0xffff)
				* 2.962962962962963e-05 * Math.pow(2, shift+1);
			rate =
				(ncamcard.initialargs[0] >> 16 & 0xffff)
				* 2.962962962962963e-05 * Math.pow(2, shift+1);
		}

		// The variable rate holds the decoded delay here. Example without 0x40: integration count
		// 997 plus 3 gives 1000 counts, and a delay of 3000 counts makes a period of 4000 counts,
		// about 0.1185 s, so the frame rate is about 8.44 Hz.
		adjstate.framerate = 1 / (integration + rate);

		// In camera mode 3 with fd, the exposure comes from the sda switches instead; this runs
		// after framerate is set, so the rate still comes from the board args.
		if (cstate.mode == 3 && cstate.fd)
			switch (sdabits(cstate))
			{	case 0: integration = 1/30.0; break;
				case 1: integration = 1/120.0; break;
				case 2: integration = 1/250.0; break;
				case 3: integration = 1/500.0; break;
				case 4: integration = 1/1000.0; break;
				case 5: integration = 1/2000.0; break;
				case 6: integration = 1/5000.0; break;
				case 7: integration = 1/10000.0; break;
			}

		adjstate.integration = integration;
		
		// A clear bit 0 means no trigger whatever bit 4 holds; 0x01 means rising edge and 0x11
		// falling edge.
		switch (ncamcard.initialargs[0] & 0x11)
		{
		case 0: case 16:
			adjstate.trigger = 'n';
			break;
		case 1:
			adjstate.trigger = '+';
			break;
		case (1 | 16):
			adjstate.trigger = '-';
			break;
		}

		// Bit 1 of initialargs[0] selects continuous; clear means single shot.
		adjstate.mode = ((ncamcard.initialargs[0] & 2) == 0) ? 's' : 'c';

		// On the first call only, the sda switches are cleared and the camera mode is taken from
		// whether an integration count is present: mode 2 with fd if so, else mode 1 without fd.
		// Later calls keep the mode unless that count is zero.
		if (!adjstate.setonce)
		{	adjstate.setonce = true;

			cstate.sda0 = cstate.sda1 = cstate.sda2 = cstate.sda3 = false;
			if ((ncamcard.initialargs[1] & 0xffff0000) != 0)
			{	cstate.mode = 2;
				cstate.fd = true;
			}
			else
			{	cstate.mode = 1;
				cstate.fd = false;
			}
		}
		else
		{	if ((ncamcard.initialargs[1] & 0xffff0000) != 0)
				cstate.fd = true;
			else
			{	cstate.mode = 1;
				cstate.fd = false;
			}
		}

		// periodic is 2 with a trigger, 1 when continuous and 4 otherwise, but 1 whenever fd is
		// clear.
		if ((ncamcard.initialargs[0] & 1) != 0 && cstate.fd)
			nframeformat.pxform.periodic = 2;
		else if ((ncamcard.initialargs[0] & 2) != 0 && cstate.fd)
			nframeformat.pxform.periodic = 1;
		else
			nframeformat.pxform.periodic = 4;
		if (!cstate.fd)
			nframeformat.pxform.periodic = 1;
	}
		
	void cameraToFormatAndWidgets(final CameraState ncamstate, final Jxcformat nframeformat,
		final Jpxcamcard ncamcard, final Jpxvidmode nviewvideo,
		final Jpxvidparm nvidparm)
	{
		final HitachiKPF100Settings cstate = (HitachiKPF100Settings)ncamstate;

		cstate.triga = (cstate.mode == 1 || cstate.mode == 2) && cstate.fd;
		cstate.trigb = (cstate.mode == 2) && cstate.fd;
		if (cstate.fd)
		{	nframeformat.voffset = 4;
			
			// Takes off the 3 counts that the decoder adds back, floored at zero.
			double integration = Math.max(0, adjstate.integration - 3*2.962962962962963e-05);
			double rate = adjstate.framerate;
			if (cstate.mode == 3 && cstate.fd)
				switch (sdabits(cstate))
				{
				default: case 0: integration = 1/30.0; break;
				case 1: integration = 1/120.0; break;
				case 2: integration = 1/250.0; break;
				case 3: integration = 1/500.0; break;
				case 4: integration = 1/1000.0; break;
				case 5: integration = 1/2000.0; break;
				case 6: integration = 1/5000.0; break;
				case 7: integration = 1/10000.0; break;
				}
			
			// The delay is the frame period minus the exposure, floored at zero.
			double delay = Math.max(0, 1/rate - integration);

			double fintegration = integration / 2.962962962962963e-05;
			double fdelay = delay / 2.962962962962963e-05;
			
			// Each pass halves both counts until they fit in 16 bits, up to nine passes; fd ends
			// at -1 if no pass was needed. Example: fintegration 100000 takes one pass to 50000
			// with fd 0, and the decoder scales it back by 2^(0+1).
			int fd = -1;
			while (fd <= 7 &&
				(!(fintegration <= 65535) || !(fdelay <= 65535)))
			{
				fintegration /= 2;
				fdelay /= 2;
				fd++;
			}

			// vl is the minimum delay count before scaling.
			int vl = 1125;
			// No scaling: 0x40 is cleared, the delay is kept at 1125 counts or more and the
			// integration at 2 or more.
			if (fd < 0)
			{
				fd = 0;
				ncamcard.initialargs[0] &= ~0x40;
				fdelay = Math.max(vl, fdelay);
				fintegration = Math.max(2, fintegration);
			}
			else
			{	ncamcard.initialargs[0] |= 0x40;
				ncamcard.initialargs[0] &= ~0x380;
				fd = Math.min(fd, 7);
				ncamcard.initialargs[0] |= fd << 7;
				fdelay = Math.max((int)Math.ceil(vl/Math.pow(2, fd+1)), fdelay);
				fintegration = Math.max((int)Math.ceil(6/Math.pow(2, fd+1)), fintegration);
			}
			
			// Counts go into the upper 16 bits with the low 16 bits kept, and a count below 1 is
			// stored as 1.
			ncamcard.initialargs[0] =
				((ncamcard.initialargs[0] & 0xffff) |
					(Math.max(1, (int)fdelay) << 16));
			ncamcard.initialargs[1] =
				((ncamcard.initialargs[1] & 0xffff) |
					(Math.max(1, (int)fintegration) << 16));

			// Recomputes the period from the clamped counts with the decoder's formula. For
			// example, a period of 0.1 s gives vbfields 1000 over vbsecs 100 and a timeout of
			// 2*ceil(1000/1000) = 2.
			double period2;
			if ((ncamcard.initialargs[0] & 0x40) == 0)
			{
				period2 = 3*2.962962962962963e-05
					+ fintegration * 2.962962962962963e-05;
				period2 += fdelay * 2.962962962962963e-05;
			}
			else
			{	int shift = (ncamcard.initialargs[0] & 0x380) >> 7;
				period2 = 3*2.962962962962963e-05
					+ fintegration * 2.962962962962963e-05 * Math.pow(2, shift+1);
				period2 += fdelay * 2.962962962962963e-05 * Math.pow(2, shift+1);
			}
			nframeformat.pxform.vbfields = (int)(100 * (1 / period2));
			nframeformat.pxform.vbsecs = 100;
			nframeformat.timeout = 2*(int)Math.ceil(1000.0/Math.max(1, nframeformat.pxform.vbfields));

			switch (adjstate.mode)
			{
			case 'c': ncamcard.initialargs[0] |= 2; break;
			case 's': ncamcard.initialargs[0] &= ~2; break;
			}
		}
		else
		{	nframeformat.voffset = 56;
			ncamcard.initialargs[1] = ((ncamcard.initialargs[1] & 0xffff));
			adjstate.integration = 0;
			ncamcard.initialargs[0] &= ~1;
			ncamcard.initialargs[0] &= ~2;
			adjstate.trigger = 'n';
			adjstate.mode = 's';
		}

		if ((ncamcard.initialargs[0] & 1) != 0 && cstate.fd)
			nframeformat.pxform.periodic = 2;
		else if ((ncamcard.initialargs[0] & 2) != 0 && cstate.fd)
			nframeformat.pxform.periodic = 1;
		else 
			nframeformat.pxform.periodic = 4;
		if (!cstate.fd)
			nframeformat.pxform.periodic = 1;
	}
		
	void widgetsToCameraAndFormat(final CameraState ncamstate, final Jxcformat nframeformat,
		final Jpxcamcard ncamcard, final Jpxvidmode nviewvideo,
		final Jpxvidparm nvidparm, final Object src)
	{
		final HitachiKPF100Settings cstate = (HitachiKPF100Settings)ncamstate;

		cstate.triga = (cstate.mode == 1 || cstate.mode == 2) && cstate.fd;
		cstate.trigb = (cstate.mode == 2) && cstate.fd;
		
		// Same count encoding as cameraToFormatAndWidgets, but done whatever fd holds, with an
		// integration minimum of 1 when scaled.
		double integration = Math.max(0, adjstate.integration - 3*2.962962962962963e-05);
		double rate = adjstate.framerate;

		if (cstate.mode == 3 && cstate.fd)
			switch (sdabits(cstate))
			{
			case 0: integration = 1/30.0; break;
			case 1: integration = 1/120.0; break;
			case 2: integration = 1/250.0; break;
			case 3: integration = 1/500.0; break;
			case 4: integration = 1/1000.0; break;
			case 5: integration = 1/2000.0; break;
			case 6: integration = 1/5000.0; break;
			case 7: integration = 1/10000.0; break;
			}

		// A change of integration resets the rate to the frame-rate widget's maximum of 30 Hz. For
		// example, an integration of 0.01 s then leaves a delay of about 0.0233 s.
		if (src == ni_integrationtime)
			rate = adjstate.framerate =
				((MoiConstraintDbl)ni_framerate.getConstraints()).getMaxValue();

		double delay = Math.max(0, 1/rate - integration);
		
		double fintegration = integration / 2.962962962962963e-05;
		double fdelay = delay / 2.962962962962963e-05;

		int fd = -1;
		while (fd <= 7 && (!(fintegration <= 65535) || !(fdelay <= 65535)))
		{
			fintegration /= 2;
			fdelay /= 2;
			fd++;
		}
		
		int vl = 1125;
		if (fd < 0)
		{
			fd = 0;
			ncamcard.initialargs[0] &= ~0x40;
			fdelay = Math.max(vl, fdelay);
			fintegration = Math.max(2, fintegration);
		}
		else
		{	ncamcard.initialargs[0] |= 0x40;
			ncamcard.initialargs[0] &= ~0x380;
			fd = Math.min(fd, 7);
			ncamcard.initialargs[0] |= fd << 7;
			fdelay = Math.max((int)Math.ceil(vl/Math.pow(2, fd+1)), fdelay);
			fintegration = Math.max(1, fintegration);
		}
	
		ncamcard.initialargs[0] =
			((ncamcard.initialargs[0] & 0xffff) | (Math.max(1, (int)fdelay) << 16));
		ncamcard.initialargs[1] =
			((ncamcard.initialargs[1] & 0xffff) | (Math.max(1, (int)fintegration) << 16));
		
		double period2;
		if ((ncamcard.initialargs[0] & 0x40) == 0)
		{
			period2 = 3*2.962962962962963e-05
				+ fintegration * 2.962962962962963e-05;
			period2 += fdelay * 2.962962962962963e-05;
		}
		else
		{	int shift = (ncamcard.initialargs[0] & 0x380) >> 7;
			period2 = 3*2.962962962962963e-05
				+ fintegration * 2.962962962962963e-05 * Math.pow(2, shift+1);
			period2 += fdelay * 2.962962962962963e-05 * Math.pow(2, shift+1);
		}
		nframeformat.pxform.vbfields = (int)(100 * (1 / period2));
		nframeformat.pxform.vbsecs = 100;
		nframeformat.timeout = 2*(int)Math.ceil(1000.0/Math.max(1, nframeformat.pxform.vbfields));

		// '+' sets bit 0 and clears bit 4, '-' sets both, and 'n' clears bit 0 and leaves bit 4 as
		// it was.
		switch (adjstate.trigger)
		{
		case '+':
			ncamcard.initialargs[0] |= 1;
			ncamcard.initialargs[0] &= ~(1 << 4);
			break;
		case '-':
			ncamcard.initialargs[0] |= 1;
			ncamcard.initialargs[0] |= 1 << 4;
			break;
		case 'n':
			ncamcard.initialargs[0] &= ~1;
			break;
		}

		if (adjstate.trigger != 'n') // restrict use of mode by use of trigger
			adjstate.mode = 'c';
		switch (adjstate.mode)
		{
		case 'c': ncamcard.initialargs[0] |= 2; break;
		case 's': ncamcard.initialargs[0] &= ~2; break;
		}
		
		// Bits 2 and 3 of initialargs[0] are set on every call of this method.
		ncamcard.initialargs[0] |= 3 << 2;
		
		if ((ncamcard.initialargs[0] & 1) != 0 && cstate.fd)
			nframeformat.pxform.periodic = 2;
		else if ((ncamcard.initialargs[0] & 2) != 0 && cstate.fd)
			nframeformat.pxform.periodic = 1;
		else
			nframeformat.pxform.periodic = 4;
		if (!cstate.fd)
			nframeformat.pxform.periodic = 1;
	}

	/**
	 * Packs sda0, sda1 and sda2 into a 3-bit code with sda0 highest; for example, sda0 and sda2
	 * set give 5, which picks 1/2000 s.
	 */
	private int sdabits (HitachiKPF100Settings cstate)
	{
		return ((cstate.sda0 ? 4 : 0)
				| (cstate.sda1 ? 2 : 0)
				| (cstate.sda2 ? 1 : 0));
	}

	public void muiAction(Object source, Object event, Object extra)
	{
		synchronized (this)
		{
			// An action from dlg_info means that dialog is done, so the reference is dropped and
			// the next info request builds a new one.
			if (source instanceof MuiDialog)
			{
				if (source == dlg_info)
				{
					dlg_info = null;
					return;
				}
			}
		}

		// For the standard button, 512 shows the adjust sketch and 4194304 shows the info dialog,
		// reusing an existing one; both return without passing the event on.
		if (source.equals(btn_std) && event instanceof Integer)
			switch ((Integer)event)
		{
			case 512:
				mesgAdjustSketch(); return;
			case 4194304:
				// dlg_info is checked and set under the same lock as the clearing above.
				synchronized (this)
				{	if (dlg_info != null)
						dlg_info.setVisible(true);
					else
						dlg_info = MuiDialog.makeMuiDialog(getMuiWindow(),
							this, camtitle, false,
							new MuiScrollPanel(new HitachiKPF110Description()));
				}
				return;
			default:
				break;
		}

		// A change from an input widget is read into adjstate, with that widget as source, before
		// the superclass handles the event.
		if (source instanceof MuiInput)
			getMuiInput(source);
				
		super.muiAction1(source, event);
	}
}
