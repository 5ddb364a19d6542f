/**
 * Wraps another trigger and reports firing only once that trigger has fired and the video field
 * count has then advanced by at least nfields. fired() must be polled. It moves phase from armed
 * to triggered when the underlying trigger fires, recording the field count, and moves it to done
 * once enough fields have passed. arm and disarm reset the phase.
 */
class PIXCIFieldDelayedTrigger implements PIXCITrigger
{
  protected int vbtime;
  protected int nfields;

  protected VideoImageObj imageobj;
  protected Kpxlib pxlib;
  protected Trigger trig;
  protected int phase;  // 0-armed, 1-triggered, 2-done

//==============================================================================
// Constructor
//==============================================================================
  public PIXCIFieldDelayedTrigger(Trigger trig, Kpxlib pxlib,
    VideoImageObj imageobj, int nfields)
  {
    this.imageobj = imageobj;
    this.nfields = nfields;
    this.pxlib = pxlib;
    this.trig = trig;
  }

//==============================================================================
// Arm the underlying trigger and restart the delay.
//==============================================================================
  public void arm()
  {
    trig.arm();
    phase = 0;
  }

//==============================================================================
// Disarm the underlying trigger and reset the delay.
//==============================================================================
  public void disarm()
  {
    trig.disarm();
    phase = 0;
  }

//==============================================================================
// Trigger has fired and the requested number of fields has elapsed since.
//==============================================================================
  public boolean fired()
  {
    // Both checks run in the same call, so with nfields 0 the call that sees the trigger also
    // returns true.
    if (phase == 0)
    {
      if (trig.fired())
      {
        phase += 1;
        vbtime = vbtime();
      }
    }
    if (phase == 1)
    {
      // Example: a trigger seen at count 100 with nfields 3 returns true from the first poll where
      // the count is 103 or more. It keeps returning true until arm or disarm resets phase.
      if (vbtime() >= vbtime+nfields)
        phase += 1;
    }
    return(phase == 2);
  }

//==============================================================================
// Destruct.
//==============================================================================
  public void destruct()
  {
    // Only the wrapped trigger is destructed; phase is left as it is.
    trig.destruct();
  }

//==============================================================================
// Current video field count.
//==============================================================================
  private int vbtime()
  {
    // Reads the current field count for the unit of this image object.
    return(pxlib.getVidStatusTimeVcnt(imageobj.getUnitBit(),
               16384));
  }

//******************************************************************************
// Get underlying trigger.
//******************************************************************************
  public Trigger getUnderlyingTrigger()  { return(trig); }

//******************************************************************************
// Not an interrupt driven trigger.
//******************************************************************************
  public boolean isTrigIrq()  { return(false); }

}
