/*
 * Holds every setting and camera-reported value for an SMD1M30 camera as public fields, with
 * field-by-field equality and copying that finish by calling the CameraState versions. The
 * defaults describe 1x1 binning with internal sync and integration. Gain starts at 0 so
 * SMD1M30PControl's constructor can detect an uninitialized state and replace it with 1.0.
 */
import java.io.Serializable;

class SMD1M30State extends CameraState implements Serializable
{
    /**
     * Packed as (x << 8) + y for an x by y binning; 0x0101 is 1x1.
     */
    public int binMode;
    public boolean externalSync;
    public boolean externalIntegrate;
    public boolean autoContrast;
    public boolean mirrorMode;
    public double frameTime;
    public double integrateTime;
    public int offset;	//electrical, which means it has gain in it
    public double gain;
    public boolean autoOffset;
    public int contrastADCLow, contrastADCHigh;
    public String cameraInfo;
    public int cameraType;
    public int firmwareRev;
    /**
     * Always 16 entries from this initializer; equals and copy walk this object's length and index
     * the other object's array with it.
     */
    public int[] getADC = new int[16];

    public SMD1M30State()
    {
        binMode = 0x0101;
        externalSync = false;
        externalIntegrate = false;
        autoContrast = false;
        mirrorMode = false;
        frameTime = 31.271;
        integrateTime = 31.271;
        offset = 50;
        gain = 0;  // so that constructor knows that state not initialized
        autoOffset = true;
        contrastADCLow = 100;
        contrastADCHigh = 4000;
        cameraType = 0;
        cameraInfo = "";
        firmwareRev = 0;
    }


    /**
     * Any CameraState that is not an SMD1M30State compares unequal.
     */
    public boolean equals (CameraState x)
    {
        if (x instanceof SMD1M30State) return equals ((SMD1M30State)x);
        else return false;
    }

    public boolean equals (SMD1M30State x)
    {
        if (x.binMode != binMode ||
            x.externalSync != externalSync ||
            x.externalIntegrate != externalIntegrate ||
            x.autoContrast != autoContrast ||
            x.mirrorMode != mirrorMode ||
            x.frameTime != frameTime ||
            x.integrateTime != integrateTime ||
            x.offset != offset ||
            x.gain != gain ||
            x.autoOffset != autoOffset ||
            x.contrastADCLow != contrastADCLow ||
            x.contrastADCHigh != contrastADCHigh ||
            x.cameraType != cameraType ||
            x.firmwareRev != firmwareRev
           ) return false;
        // cameraInfo is dereferenced on this object, so it must not be null here; the constructor
        // sets it to an empty string.
        if (!cameraInfo.equals(x.cameraInfo)) return false;
        for (int i=0; i<getADC.length; i++)
            if (getADC[i] != x.getADC[i]) return false;
        return super.equals (x);
    }

    /**
     * Throws IllegalArgumentException unless both x and y are SMD1M30State.
     */
    public void copy (CameraState x, CameraState y)
    {
        if (x instanceof SMD1M30State && y instanceof SMD1M30State)
            copy((SMD1M30State)x,(SMD1M30State)y);
        else
            throw new IllegalArgumentException();
    }

    public void copy (SMD1M30State x, SMD1M30State y)
    {
        y.binMode = x.binMode;
        y.externalSync = x.externalSync;
        y.externalIntegrate = x.externalIntegrate;
        y.autoContrast = x.autoContrast;
        y.mirrorMode = x.mirrorMode;
        y.frameTime = x.frameTime;
        y.integrateTime = x.integrateTime;
        y.offset = x.offset;
        y.gain = x.gain;
        y.autoOffset = x.autoOffset;
        y.contrastADCLow = x.contrastADCLow;
        y.contrastADCHigh = x.contrastADCHigh;
        y.cameraType = x.cameraType;
        y.firmwareRev = x.firmwareRev;
        // cameraInfo is shared by reference, while getADC values are copied element by element
        // into y's own array.
        y.cameraInfo = x.cameraInfo;
        for (int i=0; i<getADC.length; i++)
            y.getADC[i] = x.getADC[i];
        super.copy (x, y);
    } // copy

} // SMD1M30State
