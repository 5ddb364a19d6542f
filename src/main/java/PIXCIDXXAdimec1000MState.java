import java.io.Serializable;

/*****************************************************************************

PIXCIDXXAdimec1000MState.java - State of Adimec 1000M camera AOI setting

*****************************************************************************/
class PIXCIDXXAdimec1000MState extends XCAPCaptureAdjustState
 implements Cloneable, Serializable
{
  /**
   * trigmode and triginput hold character codes in ints, for example 's' and 'n'.
   */
  public int trigmode;			// Trigger mode
  public double framerate;		// Desired frame rate
  public double exposure;               // Exposure time
  public int triginput;			// Trigger input (external or internal)
  public double maxframerate;           // Camera's max allowed frame rate
  public int bitpack;			// Bit packing mode
  
  public PIXCIDXXAdimec1000MState(int cammodel)
  { 
    trigmode = 's';
    triginput = 'n';
    maxframerate = 30;
    bitpack = 0;
    bayeralg = 27;

    // Every listed model overwrites the default of 30 set above.
    switch (cammodel)
    {
      case 6657:
      case 6675: maxframerate = 50; break;
      case 6660:
      case 6661: maxframerate = 32; break;
      case 6662:
      case 6663: maxframerate = 32; break;
      case 6666:
      case 6683:
      case 6686: maxframerate = 30; break;
      case 6681:
      case 6684: maxframerate = 17; break;
      case 6682:
      case 6685: maxframerate = 34; break;

      // Any other model number throws, so no state object exists for an unlisted camera.
      default: throw new IllegalArgumentException();
    }
  }

  public Object clone()
  {
    try
    {
      return ((PIXCIDXXAdimec1000MState) super.clone());
    }
    catch (CloneNotSupportedException e)
    {
      // The checked exception cannot be declared by this override, so it is rethrown as an
      // unchecked InternalError.
      throw new InternalError();
    }
  }
}
