/*
 * Holds one camera's settings as public fields that callers read and write directly. equals
 * compares every field, including sensorTemp, and then hands off to CameraState.equals. clone
 * gives the copy its own digOffset and digGain arrays. copy writes all fields into an existing
 * instance and then calls the base copy, so a target object can be refilled in place.
 */
import java.io.Serializable;

class E2VLince5MState extends CameraState implements Serializable {

	/**
	 * These are instance fields, not constants, so copy and equals carry them like any other
	 * setting.
	 */
	public int MAXWIDTH = 2560, MAXHEIGHT = 2048, MODWIDTH = 64, MODHEIGHT = 1;
	public String firmware = ""; //the firmware string on the camera (from getInfoString)
	public double sensorTemp = 0;
	public int clMode = 0x0C02;
	/**
	 * Instance initializers run in declaration order, so the area defaults to the full 2560 x 2048
	 * frame taken from MAXWIDTH and MAXHEIGHT.
	 */
	public int aoiLeft = 0, aoiTop = 0, aoiWidth = MAXWIDTH, aoiHeight = MAXHEIGHT;
	public int subsample = 0x0101;
	public int binning = 0;
	public double exposure = 1.0;
	public int analogGain = 1;
	/**
	 * equals and copy touch only indices 0 to 3, so both arrays must keep at least four entries.
	 */
	public int[] digOffset = {0,0,0,0}; //before multiplication
	public double[] digGain = {0,0,0,0}; //for multiplication
	public int digOffsetGang = 0;
	public double digGainGang = 0;
	public int darkColumns = 0;
	public int hfpnCorrection = 1; //1 = off, 35960 = on
	public int vfpnCorrection = 1; //1 = off, 35960 = on
	public int trigSource = 99; //[101 - 103] external trigger, 99: internal trigger (timer based).
	public int trigMode = 102; //100: off, 101: standard, 102: overlapped (obsolete)
	public int trigMode2 = 99; //if trigSource = internal, then 99 = internal timer, 101 = chess, 102 = bulb
	

	//------------
	public E2VLince5MState() { super(); } 
	//------------
	
	public boolean equals(CameraState o) { 
		// Any other CameraState subtype is unequal. A matching one is cast so that the typed
		// overload below runs.
		if (o instanceof E2VLince5MState) return equals((E2VLince5MState) o); 
		return false;
	}

	//------------
	
	public boolean equals(E2VLince5MState p) {
		//note: sensorTemp is compared too, so a state read before the camera is connected differs from one read after.
		if (!firmware.equals(p.firmware)) 
			return false;
		// The double fields are compared with !=, so values must match exactly, and a NaN never
		// equals itself.
		if (MAXWIDTH != p.MAXWIDTH || MODWIDTH != p.MODWIDTH 
				|| MODHEIGHT != p.MODHEIGHT || MAXHEIGHT != p.MAXHEIGHT
				|| subsample != p.subsample
				|| binning != p.binning 
				|| exposure != p.exposure
				|| analogGain != p.analogGain
				|| aoiLeft != p.aoiLeft || aoiWidth != p.aoiWidth || aoiTop != p.aoiTop || aoiHeight != p.aoiHeight
				|| digOffsetGang != p.digOffsetGang
				|| digOffset[0] != p.digOffset[0] || digOffset[1] != p.digOffset[1] || digOffset[2] != p.digOffset[2] || digOffset[3] != p.digOffset[3]
				|| digGainGang != p.digGainGang
				|| digGain[0] != p.digGain[0] || digGain[1] != p.digGain[1] || digGain[2] != p.digGain[2] || digGain[3] != p.digGain[3]
				|| darkColumns != p.darkColumns
				|| hfpnCorrection != p.hfpnCorrection || vfpnCorrection != p.vfpnCorrection
				|| trigSource != p.trigSource || trigMode != p.trigMode || trigMode2 != p.trigMode2
				|| clMode != p.clMode
				|| sensorTemp != p.sensorTemp
				)
			return false;
		// The cast selects the CameraState overload, so the base fields are checked last.
		return super.equals((CameraState) p);
	}

	//------------

	public Object clone() {
		// Without these two lines the copy would share digOffset and digGain with this object.
		E2VLince5MState o = (E2VLince5MState) super.clone(); 
		o.digOffset = digOffset.clone();
		o.digGain = digGain.clone();
		return o;	
	}
		
	public void copy(CameraState fromEt, CameraState toEt) {
		// Both states must be of this type; otherwise an IllegalArgumentException is thrown.
		if (fromEt instanceof E2VLince5MState && toEt instanceof E2VLince5MState)
			copy((E2VLince5MState) fromEt, (E2VLince5MState) toEt);
		else
			throw new IllegalArgumentException();
	}

	/**
	 * The arrays are filled element by element, so the target keeps its own array objects. Both
	 * arrays need four slots.
	 */
	public void copy(E2VLince5MState from, E2VLince5MState to) {
		to.MODWIDTH = from.MODWIDTH;
		to.MODHEIGHT = from.MODHEIGHT;
		to.MAXWIDTH = from.MAXWIDTH;
		to.MAXHEIGHT = from.MAXHEIGHT;
		to.firmware = from.firmware;
		to.sensorTemp = from.sensorTemp;
		to.clMode = from.clMode;
		to.aoiLeft = from.aoiLeft;
		to.aoiWidth = from.aoiWidth;
		to.aoiTop = from.aoiTop;
		to.aoiHeight = from.aoiHeight;
		to.subsample = from.subsample;
		to.binning = from.binning;
		to.exposure = from.exposure;
		to.analogGain = from.analogGain;
		to.digOffsetGang = from.digOffsetGang;
		to.digOffset[0] = from.digOffset[0];
		to.digOffset[1] = from.digOffset[1];
		to.digOffset[2] = from.digOffset[2];
		to.digOffset[3] = from.digOffset[3];
		to.digGainGang = from.digGainGang;
		to.digGain[0] = from.digGain[0];
		to.digGain[1] = from.digGain[1];
		to.digGain[2] = from.digGain[2];
		to.digGain[3] = from.digGain[3];
		to.darkColumns = from.darkColumns;
		to.hfpnCorrection = from.hfpnCorrection;
		to.vfpnCorrection = from.vfpnCorrection;
		to.trigSource = from.trigSource;
		to.trigMode = from.trigMode;
		to.trigMode2 = from.trigMode2;
		// Base-class fields are copied after this class's fields.
		super.copy((CameraState) from, (CameraState) to);
	}

}                                      

/////////////////////////////////////////////////
