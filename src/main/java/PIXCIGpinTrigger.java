/**
*	User trigger based upon an extin signal.
*
*	The trigger "fires" when the level of the extin signal
*	either pulses (and the minimum duration is reached) or
*	changes and then pulses (and the minimum duration is reached).
*
*	The level determines whether the signal is assigned by the user
*	to be HIGH or to be LOW.
**/

class PIXCIGpinTrigger implements PIXCITrigger
	{
	protected boolean	hit;
	protected int		bitmask;	// which signal(s).
	protected int		level;		// +1==high, -1==low,
						// 0==both.
	protected int		oldvalue;
	protected long		oldtime;
	/**
	 * fired_new() advances state in steps of 0x0A: 0x00 waits for the signal to settle at the
	 * inactive level, 0x0A and 0x0B wait for the transition, 0x14 waits for the new level to hold,
	 * and 0x1E or above means fired.
	 */
	protected int		state;		// 0..3x:
					//	arm to 00, then to 10,
					// 	then to 20, fired at 30.
	protected VideoImageObj imageobj;
	protected Kpxlib	pxlib;
	protected int		debounce;	// debounce in ms.
/**
*	Constructs trigger.
*
*	@param	pxlib		library handle.
*	@param	imageobj	image object whose image hardware
*				provides the status and trigger.
*	@param	bitmask		extin mask for signal(s).
*				non-zero.
*	@param	level		+1==high, -1==low,
*				0==both.
*	@param	debounce	debounce duration in ms or zero.
**/
	public PIXCIGpinTrigger(Kpxlib pxlib, VideoImageObj imageobj,
					int bitmask,
					int level,
					int debounce)
		{
		this.pxlib = pxlib;
		this.imageobj	= imageobj;
		this.bitmask	= bitmask;
		this.level	= level;
		// Halved with rounding up as stored, so a debounce of 4 ms waits 2 ms in each timed state.
		this.debounce	= (debounce + 1)/2;
		}
/**
*	Arms trigger.
**/
	public void arm()
		{
		// setextin() runs before the baseline read so that the read sees signals after setGpin has
		// been applied with the mask.
		setextin();
		oldvalue	= getextin() & bitmask;
		oldtime		= System.currentTimeMillis();
		state		= 0x00;
		hit		= false;
		}
/**
*	Disarms trigger.
**/
	public void disarm()
		{
		hit		= false;
		}
	
/**
*	Reports if trigger fired since arm.
**/
	public boolean fired()
		{
		// Only fired_new() is used here; fired_old() relies on the hit latch instead of the
		// stepped state.
		return (fired_new());
		}
/**
*	Reports if trigger fired since arm.
**/
	public boolean fired_old()
		{
		int		cursetting;	// current EXTIN setting.
		cursetting	= getextin() & bitmask;
		// In fired_old() level 0 fires on any change from the armed value. Level -1 first needs a
		// nonzero reading and then fires on zero. Level +1 first needs zero and then fires on
		// nonzero. hit stays set once true.
		switch (level)
			{
		case 0x000:	// "SL_BOTH":
				if (oldvalue != cursetting)
					hit	= true;
				break;
		case -0x001:	// "SL_LOW":
				if (state == 0)
					{
					if (cursetting != 0)
						state++;
					}
				if (state != 0)
					{
					if 
						(cursetting == 0)
						hit = true;
					}
				break;
		case 0x001:	// must see exit then enter
				if (state == 0)
					{
					if (cursetting == 0)
						state++;
					}
				if (state != 0)
					{
					if
						(cursetting != 0)
						hit	= true;
					}
				break;
			};
		return (hit);
		}
/**
*	Reports if trigger fired since arm.
**/
	public boolean fired_new()
		{
		if (state >= 0x1E)
			return (true);		// quick out
		int		cursetting;	// current EXTIN setting.
		long		now;		// time
		cursetting	= getextin() & bitmask;
		now		= System.currentTimeMillis();
			// perfect immediate handling
		if ((state == 0x00) && (debounce == 0))
			state	+= 0x0A;
					// manage state changes
		switch (state)
			{
		// The wait is for a reading that stays unchanged for debounce ms. For level -1 that
		// reading must be nonzero, for +1 it must be zero, and for level 0 any value is accepted.
		case 0x00:	// not in, trying
					// check for level
				switch (level)
					{
					// try 1st in debounce of 1st.
				case 0x000:	// "SL_BOTH":  anything goes.
						if ((cursetting == oldvalue) &&
							(((now - oldtime)) >= debounce))
							{
							state	+= 0x0A;
							}
						break;
					// try 1st in debounce of 1st.
				case -0x001:	// "SL_LOW": goes active from t1; must stay active.
						if (cursetting != 0)
							{
							if (cursetting == oldvalue)
								{
								if (((now - oldtime)) >=
									debounce)
									state	+= 0x0A;
								}
							}
						break;
					// try 1st in debounce of 1st.
				case 0x001:	// "SL_HIGH": goes active from t1; must stay active.
						if (cursetting == 0)
							{
							if (cursetting == oldvalue)
								{
								if (((now - oldtime)) >=
									debounce)
									state	+= 0x0A;
								}
							}
						break;
					};
				// Any change from the last reading restarts the stability timer, so only an
				// unbroken run of equal readings counts.
				if (cursetting != oldvalue)
					{
					oldvalue	= cursetting;
					oldtime		= now;
					};
				break;
		// For level -1, state 0x0A moves to 0x0B on nonzero, then to 0x14 on zero. Level +1 is the
		// mirror image, and level 0 moves to 0x14 on any change. Both checks can pass in one poll,
		// because the 0x0B test follows the increment.
		case 0x0A:	// in, trying 0th in debounce
		case 0x0B:	// in, trying 1st out debounce
					// isn't independent
				switch (level)
					{
				case 0x000:	// "SL_BOTH":
					if (oldvalue !=cursetting)
						state	= 0x14;
					break;
				case -0x001:	// "SL_LOW":
					if (state == 0x0A)
							{
					if (cursetting != 0)
						state++;
							}
					if (state == 0x0B)
							{
					if (cursetting == 0)
						state	= 0x14;
							}
					break;
				case 0x001:
					if (state == 0x0A)
							{
					if (cursetting == 0)
						state++;
							}
					if (state == 0x0B)
							{
					if (cursetting != 0)
						state	= 0x14;
							}
					break;
					};
				// Entering 0x14 records the value and time of the transition; with zero debounce
				// the trigger goes straight to 0x1E.
				if (state	== 0x14)	// pick up...
					{
					oldvalue	= cursetting;
					oldtime		= now;
					if (debounce == 0)
						{
						state	+= 0x0A;
							// immediate handling 
						}
					}
				break;
		// Trace for level +1 with stored debounce 2: arm at t=0 with the signal at 0. A poll at
		// t=3 gives 0x0A, and the next zero reading gives 0x0B. A nonzero reading gives 0x14 with
		// the timer reset. The same reading 2 ms later gives 0x1E, which is fired.
		case 0x14:	// out, trying 0th out debounce
				switch (level)
					{
				case 0x000:	// "SL_BOTH":  anything goes.
					if ((cursetting == oldvalue) &&
					(((now - oldtime)) >= debounce))
					{
					state	+= 0x0A;
					}
					break;
				case -0x001:	// "SL_LOW": goes active from
						// t1; must stay active.
					if (cursetting == 0)
						{
					if (cursetting == oldvalue)
						{
					if (((now - oldtime)) >= debounce)
					state	+= 0x0A;
						}
						}
					break;
				case 0x001:	// "SL_HIGH": goes active
						// from t1; must stay active.
					if (cursetting != 0)
						{
					if (cursetting == oldvalue)
						{
					if (((now - oldtime)) >= debounce)
					state	+= 0x0A;
						}
						}
					break;
					};
					// manage state changes
				if (cursetting != oldvalue)
					{
					oldvalue	= cursetting;
					oldtime		= now;
					};
				break;
			};
		return (state >= 0x1E);
		}
/**
*	Destructor.
**/
	public void destruct()
		{
		;		// nothing
		}
	/**
	 * Library errors are logged rather than thrown, so arm() always completes.
	 */
	void setextin()
		{
		try {pxlib.setGpin(imageobj.getVideoControlMap(),
			0, bitmask);}
		catch (JpxerrnoException e)
			{ ErrLog.post(null, e); }
		}
	/**
	 * On an error this logs and returns 0, which callers see as every masked signal being at zero.
	 */
	int getextin()
		{
		int	rc;
		try {rc =
		pxlib.getGpin(imageobj.getVideoControlMap(), 0, 0);}
		catch (JpxerrnoException e)
			{ ErrLog.post(null, e); return (0); }
		return (rc);
		}
/**
*	Reports if trigger is implemented via PIXCI(R) parameter capture.
**/
	public boolean isTrigIrq()
		{
		return (false);
		}
	};
