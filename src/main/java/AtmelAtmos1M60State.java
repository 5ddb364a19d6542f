/*
 * Holds one settings snapshot for a camera model as public fields: identity strings, gains and
 * offsets, binning, trigger and shutter options, an area of interest, and a set of processing
 * switches and levels. Snapshots are compared with equals, duplicated with clone, and moved
 * between existing objects with copy. The equals and copy chains each handle this class's fields
 * first and then pass the same pair to CameraState, so base fields take part too. Any new field
 * must be added to both equals and copy; otherwise states that differ only in that field will
 * compare equal and the field will not be transferred.
 */
import java.io.Serializable;

//-------------------------------------------------------------------------------------------------
// CLASS: AtmelAtmos1M60State
//-------------------------------------------------------------------------------------------------

class AtmelAtmos1M60State extends CameraState implements Serializable  {

//----------------------------------
// Variables, public
//----------------------------------

	public  int     MAXWIDTH = 1312;
	public  int     MAXHEIGHT = 1024;
    /**
     * The three identity strings must be non-null on the object whose equals runs, because their
     * own equals method is called on them directly.
     */
    public  String  hardwareId = "";
    public  String  userId = "";
    public  String  firmwareId = "";

    public  double  analogGain = 0.0;
    public  double  digitalGain = 0.0;
    public  int     digitalOffset = 0;
    public  int     binning = 257;
    public  int     testpattern = 0;
    public  int     outputformat = 12;

    /**
     * These mode fields hold character codes widened to int, so equals compares them as plain
     * numbers, e.g. 'c' against 'c'.
     */
    public  int     triggersource = 'c';
    public  int     triggerpolarity = 'p';
    public  int     shutterpolarity = 'p';

	public  int     aoiLeft=0;
	public  int     aoiTop=0;
	/**
	 * Initializers run in declaration order, so this takes MAXWIDTH's value at construction, 1312.
	 * Changing MAXWIDTH later does not move aoiWidth, and aoiHeight behaves the same way with
	 * MAXHEIGHT.
	 */
	public  int     aoiWidth=MAXWIDTH;
	public  int     aoiHeight=MAXHEIGHT;

    public  int     syncmode = 'f';
    public  int     outputmode = 1;

    public  int     procDigGain = 1;
    public  int     procDigOffs = 1;
    public  double  exposure = 30.0;
    public  double  ersIntegration = 100.0;
    public  int     procHotPixels = 0;
    public  int     procDeadPixels = 0;
    public  int     procLUT = 0;
    public  int     hotPixelLevel = 50;
    public  int     deadPixelLevel = 50;
	public	double	gamma = 1.0;
    public  int     procFPN = 0;

//----------------------------------
// Constructors
//----------------------------------

    public AtmelAtmos1M60State () {

      }

//----------------------------------
// Methods, public
//----------------------------------

    public boolean equals (CameraState x) {

        // This overload takes the base type: an argument of another CameraState subclass fails the
        // instanceof test and yields false, and so does a null argument.
        if (x instanceof AtmelAtmos1M60State)   return equals ((AtmelAtmos1M60State) x);
        return false;
      }

    public boolean equals (AtmelAtmos1M60State x) {

        // Fields are tested in turn and the first mismatch returns false; doubles are compared
        // with !=, so a NaN value never matches.
        if (!userId.equals (x.userId)) return false;
        if (!hardwareId.equals (x.hardwareId)) return false;
        if (!firmwareId.equals (x.firmwareId)) return false;

        if (analogGain != x.analogGain) return false;
        if (MAXWIDTH != x.MAXWIDTH)  return false;
        if (MAXHEIGHT != x.MAXHEIGHT)  return false;
        if (digitalGain != x.digitalGain) return false;
        if (binning != x.binning)  return false;
        if (syncmode != x.syncmode)  return false;
        if (outputmode != x.outputmode)  return false;

        if (triggersource != x.triggersource)  return false;
        if (triggerpolarity != x.triggerpolarity)  return false;
        if (shutterpolarity != x.shutterpolarity)  return false;

        if (procDigGain != x.procDigGain) return false;
        if (procDigOffs != x.procDigOffs) return false;
        if (procHotPixels != x.procHotPixels) return false;
        if (procDeadPixels != x.procDeadPixels) return false;
        if (procLUT != x.procLUT) return false;
        if (procFPN != x.procFPN) return false;
        if (hotPixelLevel != x.hotPixelLevel) return false;
        if (deadPixelLevel != x.deadPixelLevel) return false;

        if (aoiWidth != x.aoiWidth) return false;
        if (aoiHeight != x.aoiHeight) return false;
        if (aoiTop != x.aoiTop) return false;
        if (aoiLeft != x.aoiLeft) return false;
		if (exposure != x.exposure) return false;
		if (gamma != x.gamma) return false;
		if (ersIntegration != x.ersIntegration) return false;
		if (testpattern != x.testpattern) return false;
		if (outputformat != x.outputformat) return false;
		if (digitalOffset != x.digitalOffset) return false;
        // The base class decides only when every field declared here matches.
        return super. equals (x);
      }

    public Object clone () {

        // No arrays or other mutable objects are declared here, so nothing is duplicated after the
        // inherited clone.
        return super. clone ();
      }

    public void copy (CameraState x, CameraState y) {

        // Both arguments must be this class or a subclass; any other pairing, including a null,
        // raises IllegalArgumentException.
        if ((x instanceof AtmelAtmos1M60State) && (y instanceof AtmelAtmos1M60State))   copy ((AtmelAtmos1M60State) x, (AtmelAtmos1M60State) y);
        else   throw new IllegalArgumentException ();
      }

    public void copy (AtmelAtmos1M60State x, AtmelAtmos1M60State y) {

        // Copies from x into y regardless of the object it is called on; y keeps its identity, and
        // the strings are shared by reference, which is harmless because Strings cannot change.
        y.userId = x.userId;
        y.hardwareId = x.hardwareId;
        y.firmwareId = x.firmwareId;

        y.analogGain = x.analogGain;
        y.MAXWIDTH = x.MAXWIDTH;
        y.MAXHEIGHT = x.MAXHEIGHT;
        y.digitalGain = x.digitalGain;
        y.digitalOffset = x.digitalOffset;
        y.binning = x.binning;
        y.testpattern = x.testpattern;
        y.outputformat = x.outputformat;
        y.triggersource = x.triggersource;
        y.triggerpolarity = x.triggerpolarity;
        y.shutterpolarity = x.shutterpolarity;

        y.aoiWidth = x.aoiWidth;
        y.aoiHeight = x.aoiHeight;
        y.aoiTop = x.aoiTop;
        y.aoiLeft = x.aoiLeft;
        y.syncmode = x.syncmode;
        y.outputmode = x.outputmode;

        y.procDigGain = x.procDigGain;
        y.procDigOffs = x.procDigOffs;
        y.exposure = x.exposure;
		y.gamma = x.gamma;
        y.ersIntegration = x.ersIntegration;
        y.procHotPixels = x.procHotPixels;
        y.procDeadPixels = x.procDeadPixels;
        y.procLUT = x.procLUT;
        y.procFPN = x.procFPN;
        y.hotPixelLevel = x.hotPixelLevel;
        y.deadPixelLevel = x.deadPixelLevel;

        // Base fields are copied last, after this class's own fields are in place.
        super.copy (x, y);
      }
  }
