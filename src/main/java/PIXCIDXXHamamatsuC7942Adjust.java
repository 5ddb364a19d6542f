/*
 * Builds a capture adjustment window for one camera model on a frame grabber unit, keeping its
 * settings in a state object cloned from, and written back to, a per-unit keeper. Widget events
 * reach muiAction, which copies widget values into that state through getMuiInput. The overridden
 * widgetsToCameraAndFormat turns the binning, internal/external control and trigger choices into
 * EXSYNC, PRINC, exsync and prin register fields and video dimensions. formatToCameraAndWidgets
 * goes the other way, deriving frame rate and trigger edge from those registers. setMuiDisable and
 * setMuiConstraints keep widget activity and frame-rate limits in line with the state.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXHamamatsuC7942Adjust extends XCAPCaptureAdjustPanel
implements MuiInputee
{
	/**
	 * Shared holder whose adjstate array, indexed by unit ID, carries settings from one panel
	 * instance to the next.
	 */
	final PIXCIDXXHamamatsuC7942Parms keeper =
		PIXCIDXXHamamatsuC7942Parms.keeper;

	MuiNumInput ni_framerate, ni_trigerate;
	MuiListInput lst_triginput, lst_binning, lst_intext;
	MuiFlip flp_framerate;
	PIXCIDXXHamamatsuC7942State adjstate;
	MuiCard card, card0;
	MuiBoxN box_trig;

	public PIXCIDXXHamamatsuC7942Adjust(MuiFrame parent,
		Kpxlib pixcilib, VideoImageObj capttarg, ImageVorkerVideo vidvorker,
		int options, int submodel, String capttit)
	{
		super(parent, pixcilib, capttarg, vidvorker, true, options);
		// Kept state is reused only when bit 0 of options is clear; it is cloned so edits reach
		// the keeper only through dispose.
		if ((options&0x01) == 0
		&&  keeper.adjstate[getUnitID()] != null)
		{	captadjparms = adjstate =
				(PIXCIDXXHamamatsuC7942State)keeper.adjstate[getUnitID()]
					.clone();
		}
		else
		{	captadjparms = adjstate = new PIXCIDXXHamamatsuC7942State();
		}
		MoiFrases frases = new MoiFrases(getClass());
		// Trigger codes are the characters 'n', '+' and '-'; setMuiDisable and
		// widgetsToCameraAndFormat test the same values.
		lst_triginput = new MuiListInput(this, new RefIntVar(adjstate.triginput),
			frases, "Trigger Input", MuiStyle.intWidth, true, 0x20);
		lst_triginput.addItem(frases, "None", 'n');
			lst_triginput.addItem(frases, "Rising Edge", '+');
			lst_triginput.addItem(frases, "Falling Edge", '-');
		lst_triginput.fixVar();
		lst_triginput.setTip(frases,
"In camera modes where initiation of each exposure is controlled" +
" externally (to the camera), how each single exposure is to be" +
" triggered: By clicking Snap (no external trigger), the rising edge" +
" of an external trigger, or the falling edge of an external trigger.");
		ni_framerate = new MuiNumInput(this, frases, "Controlled Frame Rate",
			null, new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.010,8.000),
			new MoiStrDblFreq('f', 3, MuiStyle.intWidth, 786438,
				262144, 262144),
			new MoiIncDecDbl(1., 1., 5, 4),
			MuiStyle.intWidth, -1069481952);
		ni_framerate.setTip(frases,
"In camera modes where the initiation of each exposure is controlled externally" +
" (to the camera) and where the frame grabber is generating periodic" +
" exposure pulses, the period, or rate, of the exposure pulses.");
		ni_trigerate = new MuiNumInput(this, frases, "Min. Retrigger Period",
			null, new RefDblVar(adjstate.framerate),
			new MoiConstraintDblFreq(0.010,8.000),
			new MoiStrDblFreq('f', 3, MuiStyle.intWidth, 786528,
				32, 262144),
			new MoiIncDecDbl(1., 1., 5, 4),
			MuiStyle.intWidth, -1069481952);
		ni_trigerate.setTip(frases,
"The minimum period after application of one trigger during which any additional" +
" triggers to the frame grabber are ignored.");
		// binning codes: low nibble is vertical factor, second nibble horizontal
		lst_binning = new MuiListInput(this, new RefIntVar(adjstate.binning),
			frases, "Binning", MuiStyle.intWidth, true, 0x20);
        lst_binning.addItem(frases, "1 "+'\u00D7'+" 1", 0x0101);
        lst_binning.addItem(frases, "2 "+'\u00D7'+" 2", 0x0202);
        lst_binning.addItem(frases, "4 "+'\u00D7'+" 4", 0x0404);
		lst_binning.fixVar();
		lst_intext = new MuiListInput(this, new RefIntVar(adjstate.intext),
			frases, "IntExt", MuiStyle.intWidth, true, 0x20);
        lst_intext.addItem(frases, "Internal Control", 'i');
        lst_intext.addItem(frases, "External Control", 'e');
		lst_intext.fixVar();
		flp_framerate = new MuiFlip();
        // The flip shows one of the two rate inputs at a time, keyed 'f' or 't'; setMuiDisable
        // chooses the key.
        flp_framerate.addFlip('f', ni_framerate);
        flp_framerate.addFlip('t', ni_trigerate);

		// With a null input, every widget value is copied into adjstate, so the state matches the
		// widgets before any disabling or layout.
		getMuiInput(null);
		setMuiDisable(camstate);

		box_trig = new MuiBoxN(frases, "Trigger", new GridBagLayout(),
			3407872);
		AwtX.gridBagAdd(box_trig, 0,-1, 1,1, GridBagConstraints.EAST,
			flp_framerate);
		AwtX.gridBagAdd(box_trig, 0,-1, 1,1, GridBagConstraints.EAST,
			lst_triginput);
		MuiBoxN box = new MuiBoxN(frases, "Resolution", new GridBagLayout(),
			3407872);
		AwtX.gridBagAdd(box, 0,-1, 1,1, GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL, btn_aoiall,
			MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box, 0,-1, 1,1, GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL, btn_aoisub);
		card0 = new MuiCard(393216);
			card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
			card0.addCard(frases, "Res", "Capt Res", box);
			card0.addCard(frases, "Trig", "Capt Trig", box_trig);
		card = new MuiCard(1310720);
			card.addCard(frases, "Capt",
				new MuiBox1(frases, "Capture", new MuiBorderPanel(
				null, null, card0, null, box_live)));
			card.addCard(frases, "Preset", pan_saved);

		MuiPanel pan = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(pan, 0,-1, 1,1, GridBagConstraints.EAST, lst_binning);
		AwtX.gridBagAdd(pan, 0,-1, 1,1, GridBagConstraints.EAST, lst_intext);

		swingSetLayout(new BorderLayout());
		// The outer title is the board name when there is no capture target, otherwise the model
		// name of the target's configured unit.
		swingAdd("West", new MuiBox1(capttarg == null
			? pixcilib.getBoardName()
			: pixcilib.modelName(pixcilib.getConfModel(
				capttarg.getUnitID()), true), card));
		swingAdd("Center", new MuiBox1(capttit, pan));

		pack();
		setDefaultLocation();
		setVisible(true);

		// Bit 0x40 of options skips installing hooks here.
		if ((options&0x40) == 0) super.setHooks();
	}
	/**
	 * Every call ends in super.setHooks, whatever bit 0x40 of _options holds.
	 */
	protected void setHooks()
	{	if ((_options&0x40) != 0)
		{
		}
		super.setHooks();
	}
    /**
     * Stores a clone rather than the live object, so a later panel for the same unit starts from
     * these settings without sharing this instance.
     */
    public void dispose()
    {   if (adjstate != null)
        {   keeper.adjstate[getUnitID()] =
				(PIXCIDXXHamamatsuC7942State)adjstate.clone();
        }
		super.dispose();
    }
    public static int getAdjustPanelType()
    {   return TYPECAMERACUSTOM;
    }
	/**
	 * Passing box_trig makes the trigger box the container whose parameters are snapped.
	 */
	protected void snapExsyncParameters(RefString ret,
		Object[] args)
	{	snapParameters(ret, args, box_trig);
	}
    /**
     * The list values are always read. Each numeric input is read only when it is the source of
     * the event or on a full refresh with null, so an event from one widget does not overwrite the
     * state with another widget's value.
     */
    void getMuiInput(Object input)
    {	adjstate.triginput = lst_triginput.getTheVar().get();
		adjstate.binning = lst_binning.getTheVar().get();
		adjstate.intext = lst_intext.getTheVar().get();
		if (input == null || input == ni_framerate)
		{	adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
		}
		if (input == null || input == ni_trigerate)
		{	adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
		}
		super.getMuiInput(input);
    }
	void setMuiInput()
	{	ni_framerate.updateVar(adjstate.framerate);
		ni_trigerate.updateVar(adjstate.framerate);
        lst_binning.updateVar(adjstate.binning);
        lst_triginput.updateVar(adjstate.triginput);
        lst_intext.updateVar(adjstate.intext);
		super.setMuiInput();
	}
	/**
	 * 0x65 is 'e', 0x6e is 'n', 0x2b is '+' and 0x2d is '-'. The trigger list is active only under
	 * external control, the frame-rate input only under external control with no trigger, and the
	 * retrigger input only for an edge trigger.
	 */
	void setMuiDisable(CameraState camstate, Kpxvidstate vidstate)
	{	lst_binning.setActive(true, 0);
		lst_intext.setActive(true, 0);
		boolean before1 = lst_triginput.getActive();
		boolean before2 = ni_framerate.getActive();
		boolean before3 = ni_trigerate.getActive();
		lst_triginput.setActive(adjstate.intext==0x65, 0);
		ni_framerate.setActive(adjstate.intext==0x65&&adjstate.triginput==0x6e
			, 0);
		ni_trigerate.setActive(adjstate.triginput==0x2b
			||adjstate.triginput==0x2d, 0);
		flp_framerate.setFlip(
			adjstate.triginput==0x2b||adjstate.triginput==0x2d
			? 't' : 'f');
		// show the trigger card when a trigger widget becomes active
		if (!before1 && lst_triginput.getActive()
		||  !before2 && ni_framerate.getActive()
		||  !before3 && ni_trigerate.getActive())
		{	try
			{	if (card != null && card0 != null)
				{	card.setCard("Capt");
					card0.setCard("Trig");
				}
			}
			catch (IllegalArgumentException ee)
			{
			}
		}
		// An IllegalArgumentException from switching cards is ignored, so the state update still
		// reaches the superclass.
		super.setMuiDisable(camstate, vidstate);
	}
	void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate)
	{	ni_framerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(0.005, adjstate.maxframerate));
		ni_trigerate.setConstraintsAndFix(
			new MoiConstraintDblFreq(0.005, adjstate.maxframerate));
		// Clamps the stored rate into the new range. For example, with maxframerate 2.0 a rate of
		// 3.0 becomes 2.0 and 0.001 becomes 0.005.
		adjstate.framerate = Math.min(adjstate.maxframerate,
			Math.max(0.005, adjstate.framerate));
		super.setMuiConstraints(camstate, vidstate);
	}
	void formatToCameraAndWidgets(CameraState camstate,
		Kpxvidstate vidstate)
	{	adjstate.pixcistep = 2. / adjstate.camclock;

		int extim = vidstate.xcdxxformat.exsync&0xffff;
		int prtim = vidstate.xcdxxformat.prin&0xffff;
		int prsca = (vidstate.xcdxxformat.PRINC&0x380)>>7;
		// Both counts are scaled by the 3-bit prescale in PRINC bits 7 to 9. With extim 10, prtim
		// 10, prsca 0 and step 0.05, s = r = 0.5 and framerate = 1/(0.5+0.5) = 1.0.
		double s = extim*adjstate.pixcistep*Math.pow(2, prsca);
		double r = prtim*adjstate.pixcistep*Math.pow(2, prsca);
		adjstate.framerate = 1. / (s + r); 

		// Bit 0 enables the trigger and bit 4 picks the falling edge. With bit 0 clear the trigger
		// is 'n' whatever bit 4 holds.
		switch(vidstate.xcdxxformat.PRINC&0x11)
		{
			case(0x00):
			case(0x10):
				adjstate.triginput = 'n';
				break;
			case(0x01):
				adjstate.triginput = '+';
				break;
			case(0x11):
				adjstate.triginput = '-';
				break;
    	}
		framemode(vidstate);

		super.formatToCameraAndWidgets(camstate, vidstate);
	}
	void cameraToFormatAndWidgets(CameraState camstate,
		Kpxvidstate vidstate)
	{	super.cameraToFormatAndWidgets(camstate, vidstate);
	}
	void widgetsToCameraAndFormat(CameraState camstate,
		Kpxvidstate vidstate, Object input)
	{	int x, y;
		// The vertical factor comes from bits 0 to 3 and the horizontal factor from bits 8 to 11.
		// For 0x0202 and maxlinframe 1024, x = 512.
		x = adjstate.maxlinframe/((adjstate.binning&0x0f)>>0);
		y = adjstate.maxpixline/((adjstate.binning&0x0f00)>>8);
		// The max-sample flags are raised only when the binned dimensions differ from the current
		// format.
		if (x != vidstate.vidformat.yviddim[1]
		||  y != vidstate.vidformat.xviddim[1])
		{   vidstate.vidres.y.setmaxdatsamples = 1;
			vidstate.vidres.y.setmaxvidsamples = 1;
			vidstate.vidres.x.setmaxdatsamples = 1;
			vidstate.vidres.x.setmaxvidsamples = 1;
		}
		vidstate.vidformat.yviddim[1] = x;
		vidstate.vidformat.xviddim[1] = y;
		vidstate.xcdxxformat.PRINC |= 0x02;
		vidstate.xcdxxformat.PRINC |= 0x04;
		// maxframerate is set here and later used by setMuiConstraints as the upper limit. An
		// unlisted binning code leaves it and the EXSYNC bits 0x20/0x40 unchanged.
		switch(adjstate.binning)
		{
			case(0x0101):
				vidstate.xcdxxformat.EXSYNC &= ~(0x20|0x40);
				adjstate.maxframerate = 2.0;
				break;
			case(0x0202):
				vidstate.xcdxxformat.EXSYNC |= (0x20);
				vidstate.xcdxxformat.EXSYNC &= ~(0x40);
				adjstate.maxframerate = 4.;
				break;
			case(0x0404):
				vidstate.xcdxxformat.EXSYNC |= (0x20|0x40);
				adjstate.maxframerate = 8.;
				break;
		}
		// This runs before ratecalc and the trigger switch, because internal control forces the
		// trigger to 'n' and ratecalc reads intext.
		switch(adjstate.intext)
		{
			case(0x65):
				vidstate.xcdxxformat.EXSYNC |= 0x10;
				break;
			case(0x69):
				vidstate.xcdxxformat.EXSYNC &= ~0x10;
				vidstate.xcdxxformat.PRINC &= ~0x01;
				adjstate.triginput = 'n';
				break;
		}
		ratecalc(camstate, vidstate);
		switch(adjstate.triginput)
		{
			case('+'):
				vidstate.xcdxxformat.PRINC|= 0x02;
				vidstate.xcdxxformat.PRINC|= 0x01;
				vidstate.xcdxxformat.PRINC&= ~0x10;
				break;
			case('-'):
				vidstate.xcdxxformat.PRINC |= 0x02;
				vidstate.xcdxxformat.PRINC |= 0x01;
				vidstate.xcdxxformat.PRINC |= 0x10;
				break;
			case('n'):
				vidstate.xcdxxformat.PRINC &= ~0x01;
				break;
		}
		framemode(vidstate);
		super.widgetsToCameraAndFormat(camstate, vidstate, input);
	}
	/**
	 * Rebuilds the prescale field and the exsync/prin counts from adjstate.framerate. Under
	 * internal control both counts stay 1 and the prescale stays 0.
	 */
	private void ratecalc(CameraState camstate,
		Kpxvidstate vidstate)
	{	vidstate.xcdxxformat.PRINC &= ~0x380;
		vidstate.xcdxxformat.prin &= ~0xffff;
		vidstate.xcdxxformat.EXSYNC &= ~0x0;
		vidstate.xcdxxformat.exsync &= ~0xffff;
		double sampleintervals = 1.;
		double integratedperiodintervals = 1.;
		int ordscale = 0;
		if (adjstate.intext == 'e')
		{	adjstate.pixcistep = 2. / adjstate.camclock;
			// Half the period goes to each count. For example, rate 1.0 and step 0.05 give 10
			// intervals each, and the recomputed rate is 1/(20*0.05) = 1.0.
			sampleintervals = 1. / adjstate.framerate / 2. / adjstate.pixcistep;
			integratedperiodintervals = sampleintervals;
			adjstate.framerate = 1. / ((integratedperiodintervals
				+ sampleintervals) * adjstate.pixcistep);
			// prescale by powers of two until both counts fit in 16 bits
			while (ordscale < 7 && ((int)sampleintervals > 0xffff
				|| (int)integratedperiodintervals > 0xffff))
			{	sampleintervals /= 2.;
				integratedperiodintervals /= 2.;
				ordscale++;
			}
			// The loop stops at 7, the most the 3-bit field holds; counts still too large are
			// capped at 65535.
			if (ordscale >= 7)
			{	ordscale = 7;
				sampleintervals = Math.min(sampleintervals, 65535.);
				integratedperiodintervals = Math.min(integratedperiodintervals,
					65535.);
			}
		}
		// A count of zero is raised to 1 before it is stored in a 16-bit field.
		integratedperiodintervals = Math.max(integratedperiodintervals, 1.);
		sampleintervals = Math.max(sampleintervals, 1.);
		vidstate.xcdxxformat.exsync = (short)IntX.round(sampleintervals);
		vidstate.xcdxxformat.prin = (short)IntX.round(integratedperiodintervals);
		vidstate.xcdxxformat.PRINC |= ordscale<<7;
		// The stored frame rate is the value computed before prescaling and rounding, expressed as
		// a ratio.
		vidstate.vidformat.is.framerate = IntX.doubleToRatio(
			adjstate.framerate, 0x40000000, 0);
	}
	/**
	 * Picks the field periodicity from trigger enable, PRINC bit 1, trigmode and control mode. If
	 * no external case matches, the previous value stays. Internal control always ends at 1.
	 */
	private void framemode(Kpxvidstate vidstate)
	{	if ((vidstate.xcdxxformat.PRINC&0x01) == 1
		&&  adjstate.trigmode=='c'&&adjstate.intext=='e')
		{	vidstate.vidformat.is.fieldperiodicity = 8;
		}
		else if ((vidstate.xcdxxformat.PRINC&0x01) == 1
		&&  adjstate.trigmode=='s'&&adjstate.intext=='e')
		{	vidstate.vidformat.is.fieldperiodicity = 2;
		}
		else if ((vidstate.xcdxxformat.PRINC&0x03) == 2
		&&  adjstate.intext=='e')
		{	vidstate.vidformat.is.fieldperiodicity = 1;
		}
		else if ((vidstate.xcdxxformat.PRINC&0x03) == 0
		&&  adjstate.intext=='e')
		{	vidstate.vidformat.is.fieldperiodicity = 4;
		}
		if (adjstate.intext=='i')
		{	vidstate.vidformat.is.fieldperiodicity = 1;
		}
	}
    /**
     * Widget events update adjstate first, so the superclass handler sees the new values.
     */
    public void muiAction(Object source, Object arg, Object arg2)
    {   if (source instanceof MuiInput)
        {   getMuiInput(source);
        }
        super.muiAction1(source, arg);
    }
}
