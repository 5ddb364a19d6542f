/*
 * Holds one set of video decoder adjustments as plain package-visible fields. clone gives an
 * independent copy, and equals compares two sets value by value. Object.clone copies the scalar
 * fields, so only the AdcMux array needs a copy of its own. equals checks the 21 scalar fields
 * first, then walks AdcMux element by element, and returns false at the first difference.
 */
import java.io.Serializable;

/**
 * Video decoder adjustments: the standard definition processor (SDP) and component processor
 * (CP) gains, offsets and AGC modes, and the four ADC input selections. Only AdcMux is an
 * array, so clone() copies it separately.
 */
class Kxcsv8mode implements Cloneable, Serializable
{
    byte  SDPBrightness;
    byte  SDPContrast;
    byte  SDPHue;
    byte  SDOffsetCb;
    byte  SDOffsetCr;
    byte  SDSaturationCb;
    byte  SDSaturationCr;
    byte  SDPeakingGain;
    short SDPChromaGain;
    short SDPLumaGain;
    byte  SDPChromaAgc;
    byte  SDPLumaAgc;

    short CPGainA;
    short CPGainB;
    short CPGainC;
    short CPAgcTarget;
    byte  CPGainAgc;
    byte  CPOffsetMode;
    short CPOffsetA;
    short CPOffsetB;
    short CPOffsetC;

    /**
     * Starts as four zero bytes. equals indexes the other object's AdcMux up to this array's
     * length, so both arrays must keep the same length.
     */
    byte  AdcMux[] = new byte[4];

    @Override
    public Object clone() {
        try {
            Kxcsv8mode c = (Kxcsv8mode) super.clone();
            // Without this copy the clone and the original would share one AdcMux, so setting an
            // input selection on one would change the other.
            c.AdcMux = AdcMux.clone();
            return c;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this line never runs.
            throw new InternalError();
        }
    }

    /**
     * Compares every field. Passing null throws NullPointerException.
     */
    public boolean equals(Kxcsv8mode o) {
        if (o.SDPBrightness != SDPBrightness
        || o.SDPContrast != SDPContrast
        || o.SDPHue != SDPHue
        || o.SDOffsetCb != SDOffsetCb
        || o.SDOffsetCr != SDOffsetCr
        || o.SDSaturationCb != SDSaturationCb
        || o.SDSaturationCr != SDSaturationCr
        || o.SDPeakingGain != SDPeakingGain
        || o.SDPChromaGain != SDPChromaGain
        || o.SDPLumaGain != SDPLumaGain
        || o.SDPChromaAgc != SDPChromaAgc
        || o.SDPLumaAgc != SDPLumaAgc
        || o.CPGainA != CPGainA
        || o.CPGainB != CPGainB
        || o.CPGainC != CPGainC
        || o.CPAgcTarget != CPAgcTarget
        || o.CPGainAgc != CPGainAgc
        || o.CPOffsetMode != CPOffsetMode
        || o.CPOffsetA != CPOffsetA
        || o.CPOffsetB != CPOffsetB
        || o.CPOffsetC != CPOffsetC
        ) {
            return false;
        }
        // Reached only when every scalar field matches.
        for (int i = 0; i < AdcMux.length; i++)
            if (o.AdcMux[i] != AdcMux[i]) return false;
        return true;
    }
}
