import java.io.Serializable;

//The SonyXCLX700State class declares all possible properties to save during a State. CameraState must be serializable.
class SonyXCLX700State extends CameraState implements Serializable
{
	//Fields
	//Picture properties
	public String cameraVersion=""; //The version of the camera that this state was recorded on. This state will properly apply only to cameras that have the same "Camera Version"

	//Camera properties
	public String cameraID=""; //The factory set camera ID

	//Power-on defaults
	public double gain=0.0;
	/**
	 * The power-on defaults and the other mode fields hold integer codes. The constant names in
	 * each trailing comment list the choices a field takes.
	 */
	public int vdhdInOut=105; //SONYXCLX700_IN, SONYXCLX700_OUT
	public int vdhdCLkSrc=99; //SONYXCLX700_SELF, SONYXCLX700_SYNCSIGIN
	public int extTrigSrc=99; //SONYXCLX700_NONE, SONYXCLX700_CC1, SONYXCLX700_CC2
	public int trigOverlap=0; //SONYXCLX700_TRIGGEROVERLAPOFF, SONYXCLX700_TRIGGEROVERLAPON
	public int ohm75=0; //SONYXCLX700_OFF, SONYXCLX700_ON

	//Other
	public int masterClk=105; //SONYXCLX700_INTERNAL,SONYXCLX700_GERNLOCK

	//Current Camera shared properties
	public int binning=257;
	public int bits=12;

	//Video settings
	public int partialscan=0; //SONYXCLX700_PARTIALSCANOFF, SONYXCLX700_PARTIALSCANON
	/**
	 * The default partial-scan window runs from 1 to 15. It is kept with the other video settings
	 * even while partialscan is 0.
	 */
	public int partialstart=1;
	public int partialstop=15;

	public int videoMode=110; //SONYXCLX700_15FRAMES, SONYXCLX700_30FRAMES50MHZ, SONYXCLX700_30FRAMES30MHZ

	//Shutter settings
	public int normalShutter=0;
	public int triggerShutter=0;

	//Constructor
	public SonyXCLX700State()
	{
		super();
		// This is set after super() so it replaces any control mode the CameraState constructor
		// assigns.
		ctrlmode=MINUPLOAD; //Default control mode for SonyXCLX700State
	}

	//Overload parent equals
	@Override
	public boolean equals(CameraState o)
	{
		//Check we can cast
		if (o instanceof SonyXCLX700State)
		{
			//Call overloaded function
			return equals((SonyXCLX700State)o);
		}
		else
		{
			//Not equal
			return false;
		}
	}

	/**
	 * Compares two objects for equality. Generally, O1.equals(O2) iff O1 and O2 are logically equivalent.
	 */
	public boolean equals(SonyXCLX700State o)
	{
		//Would this be faster by comparing packed Strings?
		if (gain!=o.gain || binning!=o.binning || bits!=o.bits || videoMode!=o.videoMode || normalShutter!=o.normalShutter || triggerShutter!=o.triggerShutter || partialscan!=o.partialscan || partialstart!=o.partialstart || partialstop!=o.partialstop
			|| vdhdInOut!=o.vdhdInOut || vdhdCLkSrc!=o.vdhdCLkSrc || extTrigSrc!=o.extTrigSrc || trigOverlap!=o.trigOverlap || ohm75!=o.ohm75 || masterClk!=o.masterClk)
		{
			//Not equal
			return false;
		}

		//Check strings
		if (!cameraVersion.equals(o.cameraVersion))
		{
			//Not equal
			return false;
		}

		//Overloaded function
		return super.equals(o);
	}

	//Copy overload
	@Override
	public void copy(CameraState o1, CameraState o2)
	{
		//Check we can cast
		if ((o1 instanceof SonyXCLX700State) && (o2 instanceof SonyXCLX700State))
		{
			//Call overloaded function
			copy((SonyXCLX700State)o1,(SonyXCLX700State)o2);
		}
		else
		{
			//Can't perform a copy
			throw(new IllegalArgumentException());
		}
	}

	/**
	 * Copies from the source object to the destination object. Simple members are copied.
	 */
	public void copy(SonyXCLX700State src, SonyXCLX700State dest)
	{
		//Do the copy
		dest.cameraVersion=src.cameraVersion;
		// cameraID is not copied here, so dest keeps its own value. A null src or dest throws
		// NullPointerException at the first access.
		dest.gain=src.gain;
		dest.binning=src.binning;
		dest.bits=src.bits;
		dest.videoMode=src.videoMode;
		dest.normalShutter=src.normalShutter;
		dest.triggerShutter=src.triggerShutter;
		dest.partialscan=src.partialscan;
		dest.partialstart=src.partialstart;
		dest.partialstop=src.partialstop;
		dest.vdhdInOut=src.vdhdInOut;
		dest.vdhdCLkSrc=src.vdhdCLkSrc;
		dest.extTrigSrc=src.extTrigSrc;
		dest.trigOverlap=src.trigOverlap;
		dest.ohm75=src.ohm75;
		// The parent copies its own fields after the subclass fields.
		dest.masterClk=src.masterClk;

		//Call overloaded function
		super.copy(src,dest);
	}
}
