/*
 * Holds one snapshot of a camera's identity strings and imaging parameters, with field-by-field
 * equality and copying built on the CameraState base. Both equals and copy accept the general
 * CameraState type, check the runtime class, and narrow to typed overloads. Those overloads handle
 * this class's fields and then pass the rest to the superclass. The string fields start empty, the
 * numeric fields hold defaults, and the area of interest starts at the full MAXWIDTH by MAXHEIGHT
 * size. MAXWIDTH, MAXHEIGHT, MODHEIGHT and MINHEIGHT are neither compared nor copied, so two
 * states that differ only there count as equal.
 */
import java.io.Serializable;

class TeliCS15BC23State
extends CameraState
    implements Serializable
{
    public int      MAXWIDTH    = 2456;
    public int      MAXHEIGHT   = 2058;
    public int      MODHEIGHT   = 1;
    public int      MINHEIGHT   = 100;
    public String   vendorname = "", modelname = "", serialnumber = "", firmwareversion = "",
		    fpgaversion = "", cpld1version = "", cpld2version = "", regmapversion = "";
    /**
     * aoiWidth and aoiHeight read MAXWIDTH and MAXHEIGHT, so those limits must stay declared
     * above, because an initialiser cannot read a later field by simple name.
     */
    public int      aoiLeft = 0,
		    aoiTop = 0,
		    aoiWidth = MAXWIDTH,
		    aoiHeight = MAXHEIGHT,
		    hres = 0, vres = 0;
    public int      blacklevel = 264;
    public double   analoggain = 0.0;
    public int      videooutput = 0x01;
    public int  bitdepth = 8;
    /**
     * These modes are stored as character codes in int fields and compared with != like any other
     * int.
     */
    public int  scanmode = 'n';
    public int  shuttermode = 'n';
    public int  format = 'b';
    public int  trigshut = 'f';
    public int  trigpolarity = 'p';
    public double exposure = 66.66666666666667;
    public int  wbmode = 'a';
    public int  colortemp = 55;
    public int  redgain = 0;
    public int  bluegain = 0;
    public int  balmode = 'a';
    public int  balgain = 0;
    public int  gamma = 0x00000000;
    public int  masking = 0;
    public int  maskRG = 0;
    public int  maskRB = 0;
    public int  maskGR = 0;
    public int  maskGB = 0;
    public int  maskBR = 0;
    public int  maskBG = 0;
    
    public TeliCS15BC23State(){
	super();
	// retries and timeout come from the base class, and this constructor sets this camera's own
	// values for them.
	this.retries = 3;
        this.timeout = 1000;
    }
    /**
     * Any other CameraState subtype, and null, gives false because instanceof fails.
     */
    public boolean equals(CameraState ncs){
	if (ncs instanceof TeliCS15BC23State)
	    return equals((TeliCS15BC23State)ncs);
	return false;
    }
    public boolean equals(TeliCS15BC23State ncs){
	// This calls equals on this object's own strings, so they must never be null; a null string in
	// the argument just compares as unequal.
	if (! vendorname.equals(ncs.vendorname) ||
	    ! modelname.equals(ncs.modelname) ||
	    ! serialnumber.equals(ncs.serialnumber) ||
	    ! firmwareversion.equals(ncs.firmwareversion) ||
	    ! fpgaversion.equals(ncs.fpgaversion) ||
	    ! cpld1version.equals(ncs.cpld1version) ||
	    ! cpld2version.equals(ncs.cpld2version) ||
	    ! regmapversion.equals(ncs.regmapversion)) return false;
	// analoggain and exposure are doubles compared exactly with !=, so any rounding difference
	// counts as a change.
	if (blacklevel != ncs.blacklevel ||
	    analoggain != ncs.analoggain ||
	    videooutput != ncs.videooutput ||
	    bitdepth != ncs.bitdepth ||
	    scanmode != ncs.scanmode ||
	    shuttermode != ncs.shuttermode ||
	    trigshut != ncs.trigshut ||
	    format != ncs.format ||
	    trigpolarity != ncs.trigpolarity ||
	    redgain != ncs.redgain ||
	    bluegain != ncs.bluegain ||
	    exposure != ncs.exposure ||
	    aoiLeft != ncs.aoiLeft ||
	    aoiTop != ncs.aoiTop ||
	    aoiWidth != ncs.aoiWidth ||
	    aoiHeight != ncs.aoiHeight ||
	    wbmode != ncs.wbmode ||
	    colortemp != ncs.colortemp ||
	    balmode != ncs.balmode ||
	    balgain != ncs.balgain ||
	    gamma != ncs.gamma ||
	    masking != ncs.masking ||
	    maskRG != ncs.maskRG ||
	    maskRB != ncs.maskRB ||
	    maskGR != ncs.maskGR ||
	    maskGB != ncs.maskGB ||
	    maskBR != ncs.maskBR ||
	    maskBG != ncs.maskBG ||
	    hres != ncs.hres ||
	    vres != ncs.vres) return false;
	// The base class compares its own fields only when every field here matches.
	return super.equals(ncs);
    }
    public void copy(CameraState from, CameraState to){
	// A null on either side also fails instanceof, so null also throws IllegalArgumentException.
	if (!(from instanceof TeliCS15BC23State) ||
	    !(to instanceof TeliCS15BC23State))
	    throw new IllegalArgumentException();
	copy((TeliCS15BC23State)from, (TeliCS15BC23State)to);
    }
    public void copy(TeliCS15BC23State from, TeliCS15BC23State to){
	// Strings are immutable, so sharing the references leaves the two states independent for these
	// fields.
	to.vendorname = from.vendorname;
	to.modelname = from.modelname;
	to.serialnumber = from.serialnumber;
	to.firmwareversion = from.firmwareversion;
	to.fpgaversion = from.fpgaversion;
	to.cpld1version = from.cpld1version;
	to.cpld2version = from.cpld2version;
	to.regmapversion = from.regmapversion;
	to.blacklevel = from.blacklevel;
	to.analoggain = from.analoggain;
	to.redgain = from.redgain;
	to.bluegain = from.bluegain;
	to.hres = from.hres;
	to.vres = from.vres;

	to.videooutput = from.videooutput;
	to.bitdepth = from.bitdepth;
	to.scanmode = from.scanmode;
	to.shuttermode = from.shuttermode;
	to.trigshut = from.trigshut;
	to.format = from.format;
	to.trigpolarity = from.trigpolarity;
	to.exposure = from.exposure;
	to.aoiLeft = from.aoiLeft;
	to.aoiTop = from.aoiTop;
	to.aoiWidth = from.aoiWidth;
	to.aoiHeight = from.aoiHeight;
	to.wbmode = from.wbmode;
	to.colortemp = from.colortemp;
	to.balmode = from.balmode;
	to.balgain = from.balgain;
	to.gamma = from.gamma;
	to.masking = from.masking;
	to.maskRG = from.maskRG;
	to.maskRB = from.maskRB;
	to.maskGR = from.maskGR;
	to.maskGB = from.maskGB;
	to.maskBR = from.maskBR;
	to.maskBG = from.maskBG;
	// Base-class fields are copied last, after every field of this class.
	super.copy(from, to);
    }
}
