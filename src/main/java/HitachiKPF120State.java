/*
 * Holds one camera's video configuration as plain integer fields, plus a mode number that packs
 * the combination of format, accelerator, trigger, smear reduction, shutter and scan position into
 * one value. Two numberings exist, 0-15 for the F120 and 0-8 for the F200, and each has a setter
 * that writes the fields for a number and a getter that rebuilds the number from the fields.
 * mapF200ModeNumberToCode converts an F200 number into the F120 number that has the same field
 * pattern. The equals and copy overloads cover every field here and then defer to the base class
 * for the inherited ones.
 */
import java.io.Serializable;

///////////////////////////////////////////////////////////////////////////
class HitachiKPF120State extends CameraState implements Serializable
{
  /**
   * The mode tables use only 103, 112 and 115, and both getters treat any value other than 112 or
   * 115 like 103.
   */
  public int videoMode;			// Video Format Mode
  public int videoAccelerator;	// Video Accelerator
  public int videoTrigger;
  public int videoSmearReduction;
  /**
   * The getters test this only against 99, so any other value reads as the second scan position,
   * which the tables write as 117.
   */
  public int videoScanPosition;
  /**
   * Read only when videoMode is 115, where 110 selects one mode number and any other value selects
   * the other.
   */
  public int videoShutter;
  public int videoModeNumber;		// 0-15
  public int shutterSpeed;
  public int gain;
  public int blackLevel;
  public int scanArea;
  public int hdReset;
  public int clockPhaser;
  public int clockPhase;
  public int triggerPolarity;

  // ---------------------
  // Public Constructor
  // ---------------------
  public HitachiKPF120State()
  {
    videoMode        = 103;
    videoAccelerator = 1;
    videoTrigger     = 0;
    videoSmearReduction = 0;
    videoScanPosition = 99;
    videoShutter     = 110;
    videoModeNumber  = 0;
    shutterSpeed     = 30;
    gain             = 0;
    blackLevel       = 0;
    scanArea         = 512;
    hdReset          = 0;
    clockPhaser      = 0;
    clockPhase       = 8;
    triggerPolarity  = 0;

    // Both names are inherited from CameraState and are not declared in this class.
    ctrlmode = MINUPLOAD;
    retries = 5;

    // Recomputed from the defaults above: 103 with accelerator 1, trigger 0 and smear 0 falls
    // through every test in the 103 branch and gives 0.
    videoModeNumber = getF120VideoModeNumber();
  }

  public boolean equals( CameraState s )
  {
  	// Any CameraState of another class compares unequal, even if its base fields match.
  	if ( s instanceof HitachiKPF120State )
	  return equals( (HitachiKPF120State)s );
	else
	  return false;
  }

  public boolean equals( HitachiKPF120State s )
  {
    boolean b =
      videoMode == s.videoMode &&
      videoModeNumber == s.videoModeNumber &&
      videoAccelerator == s.videoAccelerator &&
      videoTrigger == s.videoTrigger &&
      videoSmearReduction == s.videoSmearReduction &&
      videoScanPosition == s.videoScanPosition &&
      videoShutter == s.videoShutter &&
      shutterSpeed == s.shutterSpeed &&
      gain == s.gain &&
      blackLevel == s.blackLevel &&
      scanArea == s.scanArea &&
      hdReset == s.hdReset &&
      clockPhaser == s.clockPhaser &&
      clockPhase == s.clockPhase &&
      triggerPolarity == s.triggerPolarity;
    // Both this class's fields and the base class's comparison must agree.
    return b && super.equals(s);
  }

  public void copy( CameraState src, CameraState dest )
  {
  	// The casts run only when both sides are this type; a mixed pair throws rather than copying
  	// just the base fields.
  	if ( src instanceof HitachiKPF120State && dest instanceof HitachiKPF120State )
	  copy( (HitachiKPF120State)src, (HitachiKPF120State)dest );
	else
      throw new IllegalArgumentException();
  }

  /**
   * Uses only its arguments and never this, so it can be called on any instance to copy between
   * two others.
   */
  public void copy( HitachiKPF120State src, HitachiKPF120State dest )
  {
    dest.videoMode           = src.videoMode;
    dest.videoModeNumber     = src.videoModeNumber;
    dest.videoAccelerator    = src.videoAccelerator;
    dest.videoTrigger        = src.videoTrigger;
    dest.videoSmearReduction = src.videoSmearReduction;
    dest.videoScanPosition   = src.videoScanPosition;
    dest.videoShutter        = src.videoShutter;
    dest.shutterSpeed        = src.shutterSpeed;
    dest.gain                = src.gain;
    dest.blackLevel          = src.blackLevel;
    dest.scanArea            = src.scanArea;
    dest.hdReset             = src.hdReset;
    dest.clockPhaser         = src.clockPhaser;
    dest.clockPhase          = src.clockPhase;
    dest.triggerPolarity     = src.triggerPolarity;
    super.copy( src, dest );
  }

  public void setF120FromVideoModeNumber( int mode )
  {
    // Each case writes only the fields that tell its mode apart and leaves the rest as they were.
    // For example, videoShutter changes only in cases 8-10 and videoScanPosition only in 11-14. A
    // number outside 0-15 changes nothing, and videoModeNumber itself is never updated here.
    switch ( mode )
    {
    case 0:
      videoMode = 103;
      videoAccelerator = 1;
      videoTrigger = 0;
      videoSmearReduction = 0;
      break;
    case 1:
      videoMode = 103;
      videoAccelerator = 1;
      videoTrigger = 1;
      videoSmearReduction = 0;
      break;
    case 2:
      videoMode = 103;
      videoAccelerator = 1;
      videoTrigger = 2;
      videoSmearReduction = 0;
      break;
    case 3:
      videoMode = 103;
      videoAccelerator = 4;
      videoTrigger = 0;
      videoSmearReduction = 0;
      break;
    case 4:
      videoMode = 103;
      videoAccelerator = 4;
      videoTrigger = 1;
      videoSmearReduction = 0;
      break;
    case 5:
      videoMode = 103;
      videoAccelerator = 1;
      videoTrigger = 1;
      videoSmearReduction = 1;
      break;
    case 6:
      videoMode = 103;
      videoAccelerator = 1;
      videoTrigger = 2;
      videoSmearReduction = 1;
      break;
    case 7:
      videoMode = 103;
      videoAccelerator = 4;
      videoTrigger = 1;
      videoSmearReduction = 1;
      break;
    case 8:
      videoMode = 115;
      videoAccelerator = 1;
      videoTrigger = 0;
      videoSmearReduction = 0;
      videoShutter = 110;
      break;
    case 9:
      videoMode = 115;
      videoAccelerator = 1;
      videoTrigger = 0;
      videoSmearReduction = 0;
      videoShutter = 102;
      break;
    case 10:
      videoMode = 115;
      videoAccelerator = 1;
      videoTrigger = 0;
      videoSmearReduction = 1;
      videoShutter = 102;
      break;
    case 11:
      videoMode = 112;
      videoScanPosition  = 99;
      videoAccelerator = 1;
      videoTrigger = 0;
      videoSmearReduction = 0;
      break;
    case 12:
      videoMode = 112;
      videoScanPosition  = 117;
      videoAccelerator = 1;
      videoTrigger = 0;
      videoSmearReduction = 0;
      break;
    case 13:
      videoMode = 112;
      videoScanPosition  = 99;
      videoAccelerator = 1;
      videoTrigger = 1;
      videoSmearReduction = 0;
      break;
    case 14:
      videoMode = 112;
      videoScanPosition  = 117;
      videoAccelerator = 1;
      videoTrigger = 1;
      videoSmearReduction = 0;
      break;
    case 15:
      videoMode = 103;
      videoAccelerator = 2;
      videoTrigger = 0;
      videoSmearReduction = 0;
      break;
    }
  }

  public int getF120VideoModeNumber()
  {
    if ( videoMode == 112 )
    {
      if ( videoTrigger == 1 )
      {
        if ( videoScanPosition == 99 )
          return 13;
        else
          return 14;
      }
      else
      {
        if ( videoScanPosition == 99 )
          return 11;
        else
          return 12;
      }
    }
    else if ( videoMode == 115 )
    {
      // Shutter 110 gives 8 whatever the smear setting; otherwise smear 0 gives 9 and smear 1
      // gives 10.
      if ( videoShutter == 110 )
        return 8;
      else
        return videoSmearReduction == 0 ? 9 : 10;
    }
    else
    {
      // The order of these tests matters. Mode 7 also has trigger 1 and smear 1, so it must be
      // caught before the mode 5 test. For example, accelerator 4, trigger 1 and smear 1 gives 7
      // here, while accelerator 1 with the same trigger and smear gives 5.
      if ( videoAccelerator == 2 )
        return 15;
      else if ( ( videoAccelerator == 4 ) &&
                ( videoSmearReduction == 1 ) )
        return 7;
      else if ( ( videoSmearReduction == 1 ) &&
                ( videoTrigger == 2 ) )
        return 6;
      else if ( ( videoSmearReduction == 1 ) &&
                ( videoTrigger == 1 ) )
        return 5;
      else if ( ( videoAccelerator == 4 ) &&
                ( videoTrigger == 1 ) )
        return 4;
      else if ( ( videoAccelerator == 4 ) &&
                ( videoTrigger == 0 ) )
        return 3;
      else if ( videoTrigger == 2 )
        return 2;
      else if ( videoTrigger == 1 )
        return 1;
      else
        return 0;
    }
  }

  public void setF200FromVideoModeNumber( int mode )
  {
    // Touches only the mode, trigger, shutter and scan position fields, never accelerator or smear
    // reduction. Any unknown number resets to the same pattern as 0.
    switch ( mode )
    {
    case 0:
      videoMode = 103;
      videoTrigger = 0;
      break;
    case 1:
      videoMode = 115;
      videoTrigger = 0;
      videoShutter = 110;
      break;
    case 2:
      videoMode = 103;
      videoTrigger = 1;
      break;
    case 3:
      videoMode = 103;
      videoTrigger = 2;
      break;
    case 4:
      videoMode = 115;
      videoTrigger = 0;
      videoShutter = 102;
      break;
    case 5:
      videoMode = 112;
      videoTrigger = 0;
      videoScanPosition = 99;
      break;
    case 6:
      videoMode = 112;
      videoTrigger = 0;
      videoScanPosition = 117;
      break;
    case 7:
      videoMode = 112;
      videoTrigger = 1;
      videoScanPosition = 99;
      break;
    case 8:
      videoMode = 112;
      videoTrigger = 1;
      videoScanPosition = 117;
      break;
    default:
      videoMode = 103;
      videoTrigger = 0;
      break;
    }
  }

  public int getF200VideoModeNumber()
  {
    if ( videoMode == 112 )
    {
      if ( videoTrigger == 1 )
        return ( videoScanPosition == 99 ) ? 7 : 8;
      else
        return ( videoScanPosition == 99 ) ? 5 : 6;
    }
    else if ( videoMode == 115 )
    {
      // Shutter 110 is F200 mode 1; any other shutter is mode 4.
      return videoShutter == 110 ? 1 : 4;
    }
    else
    {
      if ( videoTrigger == 2 )
        return 3;
      else if ( videoTrigger == 1 )
        return 2;
      else
        return 0;
    }
  }

  public int mapF200ModeNumberToCode( int mode )
  {
    // Each result is the F120 number with the same field pattern. F200 mode 4 writes 115 with
    // shutter 102, which getF120VideoModeNumber reads as 9 when smear is off. Numbers above 8 have
    // no F200 meaning and map to 0.
    switch ( mode )
    {
    case 0: return 0;
    case 1: return 8;
    case 2: return 1;
    case 3: return 2;
    case 4: return 9;
    case 5: return 11;
    case 6: return 12;
    case 7: return 13;
    case 8: return 14;
    case 9: return 0;
    case 10: return 0;
    case 11: return 0;
    case 12: return 0;
    case 13: return 0;
    case 14: return 0;
    case 15: return 0;
    default: return 0;
    }
  }
}
