/*
 * Holds one full set of Photonis Nocturn camera settings as public fields, on top of the shared
 * CameraState fields: trigger, gain control, correction, gamma and area-of-interest settings. The
 * typed equals and copy handle the settings declared here and then defer to CameraState, while the
 * CameraState-typed overloads only check the runtime class and forward. The six size-limit fields
 * are set in the constructor but are left out of both equals and copy.
 */
import java.io.Serializable;

class PhotonisNocturnState extends CameraState implements Serializable {
    /**
     * These are size limits for the area of interest, and the constructor reads the maxima for the
     * default sizes. Because equals skips all six, two states that differ only here compare equal,
     * and copy leaves b's limits as they were.
     */
    public int MAXWIDTH;
    public int MAXHEIGHT;
    public int MINWIDTH;
    public int MINHEIGHT;
    public int MODWIDTH;
    public int MODHEIGHT;

    public double temp;

    public double avGamma;
    public int avPower;
    public int avSet;
    public int avTp;

    public double clGamma;
    public int clPower;

    public int videoAgc;
    public int videoBpp;
    public int videoContrast;
    public int videoMf;
    public int videoSf;
    public int videoFlip;
    public int videoFramerate;
    public int videoTp;
    public int videoTrigipolarity;
    public int videoTrigopolarity;
    public double videoTrigidelay;
    public double videoTrigodelay;
    public int videoTrigienable;
    public int videoTrigoenable;
    public double videoTrigowidth;

    public int noagcGain;
    public double noagcExposure;
    
    public int agcBhitgt;
    public int agcCount;
    public int agcBhipcagc;
    public int agcBlopcagc;
    public double agcMaxExposure;
    public int agcMinGain;
    public int agcMaxGain;

    public int nucGain;
    public int nucOffset;
    public int nucSet;
    public int nucEnable;
    
    public int aoiLeft;
    public int aoiWidth;
    public int aoiTop;
    public int aoiHeight;

    public int sensorAoiTop;   /* sensor area of interest */
    public int sensorAoiHeight;
    public int setSensorAoi;

    /**
     * The limit fields must be assigned first, because the area defaults below are read from them.
     * With these values the default area is 1280 by 1024 at 0,0, and the sensor area covers all
     * 1024 rows.
     */
    public PhotonisNocturnState() {
	MAXWIDTH = 1280;
	MAXHEIGHT= 1024;
	MINWIDTH = 1;
	MINHEIGHT = 1;
	MODWIDTH = 1;
	MODHEIGHT = 1;
	temp = 0;
	avGamma = 1;
	avPower = 0;
	avSet = 110;
	avTp = 0;
	clGamma = 1;
	clPower = 1;
	videoAgc = 1;
	videoBpp = 10;
	videoContrast = 0;
	videoMf = 0;
	videoSf = 0;
	videoFlip = 0;
	videoFramerate = 100;
	videoTp = 0;
	videoTrigipolarity = 104;
	videoTrigopolarity = 104;
	videoTrigidelay = 0.0;
	videoTrigodelay = 0.0;
	videoTrigienable = 0;
	videoTrigoenable = 0;
	videoTrigowidth = 0.0;
	noagcGain = 7;
	noagcExposure = 10.0;
	agcBhitgt = 750;
	agcCount = 16;
	agcBhipcagc = 95;
	agcBlopcagc = 5;
	agcMaxExposure = 10.0;
	agcMinGain = 0;
	agcMaxGain = 7;
	nucGain = 1;
	nucOffset = 1;
	nucSet = 0;
	nucEnable = 1;
	aoiLeft = 0;
	aoiTop = 0;
	// This reads MAXWIDTH and MAXHEIGHT, so if the limit assignments moved below this point these
	// sizes would start at 0.
	aoiWidth = MAXWIDTH;
	aoiHeight = MAXHEIGHT;
	sensorAoiTop = 0;
	sensorAoiHeight = MAXHEIGHT;
	setSensorAoi = 0;

	/* camera init mode */
	initmode = 1;
	timeout = 500;
    }

    /**
     * This is an overload, not an override of equals(Object). A different runtime class, or null,
     * returns false.
     */
    public boolean equals(CameraState o) {
	if (o instanceof PhotonisNocturnState) {
	    return equals((PhotonisNocturnState) o);
	} else {
	    return false;
	}
    }

    /**
     * temp is compared too, so two states that differ only in that reading are unequal. Doubles
     * use ==, so NaN never matches, and o must not be null.
     */
    public boolean equals(PhotonisNocturnState o) {
	return(temp == o.temp
	       && avGamma == o.avGamma
	       && avPower == o.avPower
	       && avSet == o.avSet
	       && avTp == o.avTp
	       && clGamma == o.clGamma
	       && clPower == o.clPower
	       && videoAgc == o.videoAgc
	       && videoBpp == o.videoBpp
	       && videoContrast == o.videoContrast
	       && videoMf == o.videoMf
	       && videoSf == o.videoSf
	       && videoFlip == o.videoFlip
	       && videoFramerate == o.videoFramerate
	       && videoTp == o.videoTp
	       && videoTrigipolarity == o.videoTrigipolarity
	       && videoTrigopolarity == o.videoTrigopolarity
	       && videoTrigidelay == o.videoTrigidelay
	       && videoTrigodelay == o.videoTrigodelay
	       && videoTrigowidth == o.videoTrigowidth
	       && videoTrigienable == o.videoTrigienable
	       && videoTrigoenable == o.videoTrigoenable
	       && noagcGain == o.noagcGain
	       && noagcExposure == o.noagcExposure
	       && agcCount == o.agcCount
	       && agcMinGain == o.agcMinGain
	       && agcMaxGain == o.agcMaxGain
	       && agcMaxExposure == o.agcMaxExposure
	       && agcBhitgt == o.agcBhitgt
	       && agcBhipcagc == o.agcBhipcagc
	       && agcBlopcagc == o.agcBlopcagc
	       && aoiLeft == o.aoiLeft
	       && aoiWidth == o.aoiWidth
	       && aoiTop == o.aoiTop
	       && aoiHeight == o.aoiHeight
	       && sensorAoiTop == o.sensorAoiTop
	       && sensorAoiHeight == o.sensorAoiHeight
	       && setSensorAoi == o.setSensorAoi
	       && nucGain == o.nucGain
	       && nucOffset == o.nucOffset
	       && nucSet == o.nucSet
	       && nucEnable == o.nucEnable
	       && super.equals(o));
    }

    public Object clone() {
	return super.clone();
    }

    /**
     * Throws an IllegalArgumentException with no message unless both a and b are of this class.
     */
    public void copy(CameraState a, CameraState b) {
	if (a instanceof PhotonisNocturnState
	    && b instanceof PhotonisNocturnState) {
	    copy((PhotonisNocturnState) a, (PhotonisNocturnState) b);
	} else {
	    throw new IllegalArgumentException();
	}
    }

    /**
     * Copies every setting except the six limits from a into b, in a different order from the
     * field declarations; the order does not matter because no field depends on another.
     */
    public void copy(PhotonisNocturnState a, PhotonisNocturnState b) {
	b.temp = a.temp;
	b.avGamma = a.avGamma;
	b.avPower = a.avPower;
	b.avSet = a.avSet;
	b.avTp = a.avTp;
	b.clGamma = a.clGamma;
	b.clPower = a.clPower;
	b.videoAgc = a.videoAgc;
	b.videoBpp = a.videoBpp;
	b.videoContrast = a.videoContrast;
	b.videoMf = a.videoMf;
	b.videoSf = a.videoSf;
	b.videoFlip = a.videoFlip;
	b.videoFramerate = a.videoFramerate;
	b.videoTp = a.videoTp;
	b.videoTrigipolarity = a.videoTrigipolarity;
	b.videoTrigopolarity = a.videoTrigopolarity;
	b.videoTrigidelay = a.videoTrigidelay;
	b.videoTrigodelay = a.videoTrigodelay;
	b.videoTrigowidth = a.videoTrigowidth;
	b.videoTrigienable = a.videoTrigienable;
	b.videoTrigoenable = a.videoTrigoenable;
	b.noagcGain = a.noagcGain;
	b.noagcExposure = a.noagcExposure;
	b.agcCount = a.agcCount;
	b.agcMinGain = a.agcMinGain;
	b.agcMaxGain = a.agcMaxGain;
	b.agcMaxExposure = a.agcMaxExposure;
	b.agcBhitgt = a.agcBhitgt;
	b.agcBhipcagc = a.agcBhipcagc;
	b.agcBlopcagc = a.agcBlopcagc;
	b.nucGain = a.nucGain;
	b.nucOffset = a.nucOffset;
	b.nucSet = a.nucSet;
	b.nucEnable = a.nucEnable;
	b.aoiLeft = a.aoiLeft;
	b.aoiWidth = a.aoiWidth;
	b.aoiTop = a.aoiTop;
	b.aoiHeight = a.aoiHeight;
	b.sensorAoiTop = a.sensorAoiTop;
	b.sensorAoiHeight = a.sensorAoiHeight;
	b.setSensorAoi = a.setSensorAoi;
	// This runs last so that CameraState copies the inherited fields, such as timeout and
	// initmode, by its own rules.
	super.copy(a, b);
    }
}
