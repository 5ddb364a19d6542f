/**
*	User trigger based upon GPIN counter.
*
*	The trigger "fires" when the GPIN counter either changes (and
*	the minimum duration is reached) or changes and then changes
*	again (and the minimum duration is reached).
**/

class PIXCIGpinCntTrigger implements PIXCITrigger
	{
	protected int trigstate;	// 0..3:
					//	arm to 0, then to 01,... 03 until fired.
	protected int		whichGPin;
	protected int		oldvalue;
	protected long		oldtime;
	protected VideoImageObj	imageobj;
	protected Kpxlib	pxlib;
	protected int		debounce;	// debounce in ms.

/**
*	Constructs trigger.
*
*	@param	pxlib		library handle.
*	@param	imageobj	image object whose image hardware
*				provides the status and trigger.
*	@param	whichGPin	GPIN for counter.
*	@param	debounce	debounce duration in ms or zero.
**/
	public PIXCIGpinCntTrigger(Kpxlib pxlib, VideoImageObj imageobj,
					int whichGPin,
					int debounce)
		{
		this.pxlib = pxlib;
		this.imageobj	= imageobj;
		this.whichGPin	= whichGPin;
		// The debounce argument is halved, rounding up, before being stored, and fired() compares
		// elapsed milliseconds against the stored value: 0 stays 0, 1 becomes 1, 10 becomes 5.
		this.debounce	= (debounce + 1)/2;
		}
/**
*	Arms trigger.
**/
	public void arm()
		{
		// Arming records the current counter value and the time as the baseline that fired()
		// measures change and stability against.
		oldvalue	= pxlib.getVidStatusGptrigCount(
					imageobj.getVideoControlMap(),
					0x8000, whichGPin);
		oldtime	= System.currentTimeMillis();
		trigstate	= 0x00;
		}
/**
*	Disarms trigger.
**/
	public void disarm()
		{
		trigstate	= 0x000;
		}
/**
*	Reports if trigger fired since arm.
**/
	public boolean fired()
		{
		// Once trigstate reaches 3 the result latches as true without reading the hardware, until
		// arm() or disarm() resets it to 0.
		if (trigstate >= 0x03)
			return (true);		// quick out
		int		cursetting;	// current GPIN counter.
		long		now;		// time
		cursetting	=
		pxlib.getVidStatusGptrigCount(
					imageobj.getVideoControlMap(),
					0x8000, whichGPin);
		// With zero debounce, any difference from the value recorded at arm fires at once and
		// skips the stepped states.
		if (debounce == 0)
			{		// check for counter change
			if (oldvalue != cursetting)
				trigstate	= 0x003;
			return (trigstate >= 0x003);
			}
		now	= System.currentTimeMillis();
		switch (trigstate)
			{	// try 1st in debounce of 1st
		case 0x000:
		// States 0 and 2 advance only after the counter has held one value for at least debounce
		// ms; any change records the new value and restarts the timer. With stored debounce 5, arm
		// at t=0 with count 7, a poll at t=6 with count 7 reaches state 1; a count of 8 gives
		// state 2; a poll 5 ms later still at 8 gives 3.
		case 0x002:	if ((cursetting == oldvalue) &&
					(((now - oldtime)) >= debounce))
					{
					trigstate++;
					}
			if (cursetting != oldvalue)
				{
				oldvalue	= cursetting;
				oldtime		= now;
				}
			break;
		// State 1 waits for the counter to change, and records the new value and time so state 2
		// times stability from that moment.
		case 0x001:	if (oldvalue != cursetting)
					{
					trigstate++;
					oldvalue = cursetting;
					oldtime = now;
					}
			break;
			};
		return (trigstate >= 0x003);
		}
/**
*	Destructor.
**/
	public void destruct()
		{
		;		// nothing
		}
/**
*	Reports if trigger is implemented via PIXCI(R) parameter capture.
**/
	public boolean isTrigIrq()
		{
		return (false);
		}
	};
