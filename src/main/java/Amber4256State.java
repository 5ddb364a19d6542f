// Class for the Amber4256 State
//------------------------------------------------------------------
class Amber4256State extends CameraState implements java.io.Serializable
{
  // camera identification info
  public String FPATempStatus = "";
  /**
   * equals calls .equals on this object's two strings, so they must not be null on the receiving
   * side. A null on the other state just compares unequal.
   */
  public String SwRevision = "";

  /**
   * Counters and run times count as state: equals and copy both include them. Two snapshots of the
   * same camera taken at different times can therefore compare unequal.
   */
  public int NUCBadPixels = 0;
  public int cameraCycles = 0;
  public int coolerCycles = 0;
  public double cameraRunTime = 0.0;
  public double coolerRunTime = 0.0;
  
  // camera controlled params
  public int colorBars = 0;
  public int ADC = 1;

  public int NUC = 0;
  public int NUCSelect = 1;
  /**
   * This and the other doubles are compared with ==, so values that differ only by rounding count
   * as different.
   */
  public double NUCIntegration = 0.5;  	// Integration Time

  public int AGC = 1;
  public int AGCAlgorithm = 115;
  public double AGCRateOfChange = 50;
  public double globalGain = 0.0;
  public int globalOffset = 0;
  public int AGCPixelSkip = 1;

  public double norm2ColdSourceTemp = 0.0;
  public double norm2HotSourceTemp = 0.0;
  public double norm1SourceTemp = 0.0;

	public Amber4256State()
	{
	}
	
	/**
	 * Overload for the base type. It returns false for null or any other CameraState subclass;
	 * otherwise it defers to the Amber4256State overload.
	 */
	public boolean equals(CameraState cc)
	{
	  if (cc instanceof Amber4256State) return equals((Amber4256State)cc);
	  return false;
	}

	/**
	 * Returns true only when all 21 fields declared here match. super.equals then runs last and
	 * checks the CameraState part, and only after every local field has passed.
	 */
	public boolean equals(Amber4256State st_)
	{
	  if
		(
		  SwRevision.equals(st_.SwRevision)
			&& FPATempStatus.equals(st_.FPATempStatus)
			&& colorBars == st_.colorBars
		  && ADC == st_.ADC
		  && NUCSelect == st_.NUCSelect
		  && NUCIntegration == st_.NUCIntegration
			&& NUCBadPixels == st_.NUCBadPixels
			&& NUC == st_.NUC
		  && AGC == st_.AGC
		  && AGCAlgorithm == st_.AGCAlgorithm
		  && AGCPixelSkip == st_.AGCPixelSkip
		  && AGCRateOfChange == st_.AGCRateOfChange
		  && globalGain == st_.globalGain
		  && globalOffset == st_.globalOffset
		  && norm2ColdSourceTemp == st_.norm2ColdSourceTemp
			&& norm2HotSourceTemp == st_.norm2HotSourceTemp
			&& norm1SourceTemp == st_.norm1SourceTemp
			&& cameraCycles == st_.cameraCycles
			&& coolerCycles == st_.coolerCycles
		  && cameraRunTime == st_.cameraRunTime
		  && coolerRunTime == st_.coolerRunTime
		  )
		{
		  return super.equals(st_);
		}
		return false;
	}
	
	public Object clone()
	{
		return (Amber4256State)super.clone();
	}
	
	/**
	 * Throws IllegalArgumentException unless both arguments are Amber4256State. A null argument
	 * fails instanceof and is rejected the same way.
	 */
	public void copy(CameraState src, CameraState dst)
	{
	  if (src instanceof Amber4256State && dst instanceof Amber4256State)
		{
		  copy((Amber4256State)src, (Amber4256State)dst);
		}
		else throw new IllegalArgumentException();
	}
	
	/**
	 * Assigns all 21 fields one by one, then calls super.copy for the base fields; strings are
	 * shared by reference. A field added to the class must also be added here and to equals, or
	 * the two will disagree.
	 */
	public void copy(Amber4256State src, Amber4256State dst)
	{
	  dst.SwRevision = src.SwRevision;
  	dst.FPATempStatus = src.FPATempStatus;

	  dst.colorBars = src.colorBars;
	  dst.ADC = src.ADC;
	  dst.NUCSelect = src.NUCSelect;
	  dst.NUCIntegration = src.NUCIntegration;
	  dst.NUCBadPixels = src.NUCBadPixels;
	  dst.NUC = src.NUC;
	  dst.AGC = src.AGC;
	  dst.AGCAlgorithm = src.AGCAlgorithm;
	  dst.AGCPixelSkip = src.AGCPixelSkip;
	  dst.AGCRateOfChange = src.AGCRateOfChange;
	  dst.globalGain = src.globalGain;
	  dst.globalOffset = src.globalOffset;
		dst.norm2ColdSourceTemp = src.norm2ColdSourceTemp;
	  dst.norm2HotSourceTemp = src.norm2HotSourceTemp;
	  dst.norm1SourceTemp = src.norm1SourceTemp;
	  dst.cameraCycles = src.cameraCycles;
	  dst.coolerCycles = src.coolerCycles;
	  dst.cameraRunTime = src.cameraRunTime;
		dst.coolerRunTime = src.coolerRunTime;

	  super.copy(src, dst);
	}
}
