/*
 * A serializable record of one camera's settings: image limits, identity and firmware values,
 * blemish, trigger, binning, exposure, area-of-interest and gain settings. The constructor sets
 * the inherited timeout, and clone gives the copy its own gain array. equals requires the identity
 * strings to match first, then each compared setting, and only then defers to CameraState. copy
 * transfers the fields from one state to another before CameraState's copy runs. The
 * CameraState-typed overloads forward only when the objects are of this class.
 */
import java.io.Serializable;

/** 
 *	Holds the <code>JAI AM1600CL</code> State Information parameters.
 *
 */

class JaiAM1600CLState extends CameraState implements Serializable 
{
	public int MAXWIDTH = 4872;
	public int MAXHEIGHT = 3248;
	public int MINHEIGHT = 800;
	public int MODHEIGHT = 2;

	/**
	 * These strings start empty rather than null because equals calls model.equals and the like on
	 * this object, and a null would throw NullPointerException.
	 */
	public String model = "";			
	public String revision = "";		
	public String manufacturer = "";	
	public String manufacturerinfo = "";
	public String serial = "";			
	public String ID     = "";			
	public long firmware0 = 0;	
	public long firmware1 = 0;		
	public long fpga0 = 0;				
	public long baseset = 0;			
	public int testpattern = 0;			
	/**
	 * ccdTemp and exposure are doubles compared with ==, so two states match only on identical
	 * values; 30 and 30.0000001 count as different.
	 */
	public double ccdTemp = 0;

	public int darkBlemish = 0;
	public int brightBlemish = 0;
	public int bitdepth = 12;

	public int controlmode = 102;
	public int triggermode = 101;
	public int cltriggerpolarity = 112;
	public int hitriggerpolarity = 112;
	public int triggerselect = 99;
	public int autosyncdetect = 1;	
	
	public int vbin = 0;
	public int hbin = 0;
	public int hlpf = 0;
	public int extio = 0;
	public int extip = 0;
	public double exposure = 30;
	public int expmode = 101;		

	public int aoiTop = 0;				
	/**
	 * The default area is the full sensor, 3248 rows by 4872 columns from top 0 and left 0. This
	 * relies on MAXHEIGHT and MAXWIDTH being declared above.
	 */
	public int aoiHeight = MAXHEIGHT;	
	public int aoiLeft = 0;			
	public int aoiWidth = MAXWIDTH;	
	/**
	 * gain holds two entries. equals and copy read and write indexes 0 and 1 directly.
	 */
	public int gain[] = {0,0};
	public int gaingang = 0;	
	public int flatfieldcomp = 0;

	public int blemishcomp = 0;

	/********************************
	 *
	 *	Initialisation Constructor
	 *
	 */

	public JaiAM1600CLState () 
	{
		// timeout is inherited from CameraState, and each new state of this class starts with it
		// at 2000.
		timeout = 2000;
	}
	@Override
	public Object clone() 
	{
		// The gain array is cloned after super.clone, so the copy's gain changes do not alter this
		// state.
		JaiAM1600CLState cs = (JaiAM1600CLState)super.clone();
		cs.gain = gain.clone();
		return cs;
	}
	
	@Override
	public boolean equals(CameraState cs)
	{
		// null or any other CameraState type fails instanceof and returns false.
		if(cs instanceof JaiAM1600CLState)
			return equals((JaiAM1600CLState)cs);
		return false;
	}	
	
	public boolean equals(JaiAM1600CLState cs)
	{
		// Both the identity strings and every setting must match before super.equals is consulted.
		if (model.equals (cs.model) && 
		   revision.equals (cs.revision) && 
		   manufacturer.equals (cs.manufacturer) &&	
		   manufacturerinfo.equals (cs.manufacturerinfo) && 
		   serial.equals (cs.serial) && 
		   ID.equals (cs.ID) )
		{
			// This block is reached only when all six identity strings match. Otherwise control
			// falls to return false without calling super.equals.
			if(firmware0  == cs.firmware0   	&&		
				firmware1  == cs.firmware1	&&		
				fpga0  == cs.fpga0		&&			
				baseset  == cs.baseset	&&			
				testpattern  == cs.testpattern	&&		
				ccdTemp  == cs.ccdTemp  && 
				darkBlemish == cs.darkBlemish &&
				brightBlemish == cs.brightBlemish &&
				bitdepth == cs.bitdepth &&	
				controlmode == cs.controlmode &&	
				triggermode == cs.triggermode &&	
				cltriggerpolarity == cs.cltriggerpolarity &&	
				hitriggerpolarity == cs.hitriggerpolarity &&	
				triggerselect == cs.triggerselect &&	
				autosyncdetect == cs.autosyncdetect &&	
				vbin  == cs.vbin  && 
				hbin  == cs.hbin  &&
				hlpf  == cs.hlpf  &&
				extio  == cs.extio  &&
				extip == cs.extip  &&
				exposure == cs.exposure &&
				expmode == cs.expmode &&					
				MAXWIDTH == cs.MAXWIDTH && 
				MAXHEIGHT  == cs.MAXHEIGHT && 
				aoiTop == cs.aoiTop &&
				aoiHeight == cs.aoiHeight &&
				aoiLeft == cs.aoiLeft &&
				aoiWidth == cs.aoiWidth &&
				gain[0] == cs.gain[0] &&
				gain[1] == cs.gain[1] &&
				gaingang == cs.gaingang &&	
				flatfieldcomp == cs.flatfieldcomp &&
				blemishcomp == cs.blemishcomp ) 
					return super.equals(cs);
		}
		return false;
	}
	@Override
	public void copy(CameraState source, CameraState dest)
	{
		// If either object is not of this class, IllegalArgumentException is thrown and nothing is
		// copied.
		if((source instanceof JaiAM1600CLState) && (dest instanceof JaiAM1600CLState))
			copy((JaiAM1600CLState)source, (JaiAM1600CLState)dest);
		else
			throw new IllegalArgumentException();
		
	}
	
	public void copy(JaiAM1600CLState source, JaiAM1600CLState dest)
	{
		dest.model = source.model;
		dest.revision = source.revision;
		dest.manufacturer = source.manufacturer;
		dest.manufacturerinfo = source.manufacturerinfo;
		dest.serial = source.serial;
		dest.ID = source.ID;
		dest.firmware0 = source.firmware0;
		dest.firmware1 = source.firmware1;
		dest.fpga0 = source.fpga0;
		dest.baseset = source.baseset;
		dest.testpattern = source.testpattern;
		dest.ccdTemp = source.ccdTemp;
		dest.darkBlemish = source.darkBlemish;
		dest.brightBlemish = source.brightBlemish;
		dest.bitdepth = source.bitdepth;	
		dest.controlmode = source.controlmode;	
		dest.triggermode = source.triggermode;	
		dest.cltriggerpolarity = source.cltriggerpolarity;
		dest.hitriggerpolarity = source.hitriggerpolarity;	
		dest.triggerselect = source.triggerselect;	
		dest.autosyncdetect = source.autosyncdetect;	
		dest.vbin = source.vbin;
		dest.hbin = source.hbin;
		dest.hlpf =	source.hlpf;
		dest.extio = source.extio;
		dest.extip = source.extip;
		dest.exposure = source.exposure;
		dest.expmode = source.expmode;
		dest.MAXWIDTH = source.MAXWIDTH;
		dest.MAXHEIGHT = source.MAXHEIGHT;
		dest.aoiTop = source.aoiTop;
		dest.aoiHeight = source.aoiHeight;
		dest.aoiLeft = source.aoiLeft;
		dest.aoiWidth = source.aoiWidth;
		// gain values are written into dest's own array, which must have at least two entries, so
		// the two states keep separate arrays.
		dest.gain[0] = source.gain[0];
		dest.gain[1] = source.gain[1];
		dest.gaingang = source.gaingang;
		dest.flatfieldcomp = source.flatfieldcomp;
		dest.blemishcomp = source.blemishcomp;
		// Base-class fields are copied last, after every field of this class.
		super.copy(source, dest);
	}
}
