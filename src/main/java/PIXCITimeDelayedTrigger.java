/**
** Implement time triggered image snap.
**/


class PIXCITimeDelayedTrigger
	implements Trigger
{

protected long time;
protected long delay;
protected VideoImageObj imageobj;
protected Kpxlib pxlib;
protected Trigger trig;
// 0=waiting for trig, 1=waiting out delay, 2=fired
protected int phase;

public PIXCITimeDelayedTrigger(
	Trigger trig,
	Kpxlib pxlib,
	VideoImageObj imageobj,
	long delay)
{
	this.imageobj = imageobj;
	this.delay = delay;
	this.pxlib = pxlib;
	this.trig = trig;
}

public void arm()
{
	trig.arm();
	phase = 0;
}

public void disarm()
{
	trig.disarm();
	phase = 0;
}

/**
 * Meant to be polled. The first call that sees the wrapped trigger fire records the time; later
 * calls return true once delay milliseconds have passed. With delay 0, a single call goes through
 * both phases and returns true. Phase stays at 2 until arm or disarm resets it.
 */
public boolean fired()
{
	if (phase == 0)
	{
		if (trig.fired())
		{
			phase++;
			time = WinPeer.sysTimeMillis();
		}
	}

	if (phase == 1)
	{
		if (WinPeer.sysTimeMillis() >= time + delay)
			{ phase++; }
	}

	return phase == 2;
}

public void destruct()
{
	trig.destruct();
}

}

// eof
