/*
 * Keeps the settings of a Basler A300 camera on top of the fields inherited from
 * BaslerClass1State. These are output and exposure modes, exposure and period, digital shift, area
 * of interest, gain, offset, test image, and eight low/high reference gain and offset values for
 * odd and even. The equals and copy pairs share one field list: each first narrows a CameraState
 * to this type, then hands inherited fields to the superclass. A field added here must go into
 * both methods.
 */
import java.io.Serializable;

class BaslerA300State extends BaslerClass1State implements java.io.Serializable {
    /**
     * New states get the inherited initmode of 1 before any caller changes the fields.
     */
    public BaslerA300State() {
        initmode = 1;
    }

    public int outputMode = 0x020A;
    public int expMode = IntX.CC('p','f');

    public double exposure = 5.0;
    public double period = 10.0;
    public int digitalShift = 0;

    public int aoiLeft = 0;
    public int aoiTop = 0;
    public int aoiWidth = 782;
    public int aoiHeight = 582;

    public double gain = 0;
    public double offset = 0;
    public int testimage = 0;
    
    /**
     * Each lo and hi value is compared and copied on its own, so a difference in only one half
     * already makes two states unequal.
     */
    public int refgainoddlo = 0, refgainoddhi = 0;
    public int refgainevnlo = 0, refgainevnhi = 0;
    public int refoffsoddlo = 0, refoffsoddhi = 0;
    public int refoffsevnlo = 0, refoffsevnhi = 0;
    
    /**
     * Any other state type, or null, yields false without touching fields.
     */
    public boolean equals(CameraState state) {
        if (state instanceof BaslerA300State) {
        		return this.equals((BaslerA300State)state);
        }
        else return false;
    }

    public boolean equals(BaslerA300State state) {
        if (outputMode != state.outputMode) return false;
        if (expMode != state.expMode) return false;
        if (exposure != state.exposure) return false;
        if (period != state.period) return false;
        if (digitalShift != state.digitalShift) return false;
        if (aoiLeft != state.aoiLeft) return false;
        if (aoiWidth != state.aoiWidth) return false;
        if (aoiTop != state.aoiTop) return false;
        if (aoiHeight != state.aoiHeight) return false;
        if (gain != state.gain) return false;
        if (offset != state.offset) return false;
        if (testimage != state.testimage) return false;
        if (refgainoddlo != state.refgainoddlo) return false;
        if (refgainoddhi != state.refgainoddhi) return false;
        if (refgainevnlo != state.refgainevnlo) return false;
        if (refgainevnhi != state.refgainevnhi) return false;
        if (refoffsoddlo != state.refoffsoddlo) return false;
        if (refoffsoddhi != state.refoffsoddhi) return false;
        if (refoffsevnlo != state.refoffsevnlo) return false;
        if (refoffsevnhi != state.refoffsevnhi) return false;
        // Reached only when all twenty fields here match exactly; doubles are compared with !=, so
        // NaN in gain, offset, exposure or period never matches.
        return super.equals(state);
    }    

    /**
     * The cast fails with ClassCastException if the superclass returns an object of a different
     * type.
     */
    public Object clone() {
		return (BaslerA300State)super.clone();
	}
    
    /**
     * Throws IllegalArgumentException when either side is not an A300 state, so nothing is
     * half-copied across camera types.
     */
    public void copy(CameraState fromstate, CameraState tostate) {
        if (fromstate instanceof BaslerA300State && tostate instanceof BaslerA300State)
            copy((BaslerA300State)fromstate, (BaslerA300State)tostate);
        else throw new IllegalArgumentException();
    }

    public void copy(BaslerA300State fromstate, BaslerA300State tostate) {
        tostate.outputMode = fromstate.outputMode;
	    tostate.expMode = fromstate.expMode;
	    tostate.exposure = fromstate.exposure;
	    tostate.period = fromstate.period;
	    tostate.digitalShift = fromstate.digitalShift;
 	    tostate.aoiLeft = fromstate.aoiLeft;
	    tostate.aoiWidth = fromstate.aoiWidth;
	    tostate.aoiTop = fromstate.aoiTop;
	    tostate.aoiHeight = fromstate.aoiHeight;
	    tostate.gain = fromstate.gain;
	    tostate.offset = fromstate.offset;
	    tostate.testimage = fromstate.testimage;
	    tostate.refgainoddlo = fromstate.refgainoddlo;
	    tostate.refgainoddhi = fromstate.refgainoddhi;
	    tostate.refgainevnlo = fromstate.refgainevnlo;
	    tostate.refgainevnhi = fromstate.refgainevnhi;
	    tostate.refoffsoddlo = fromstate.refoffsoddlo;
	    tostate.refoffsoddhi = fromstate.refoffsoddhi;
	    tostate.refoffsevnlo = fromstate.refoffsevnlo;
	    tostate.refoffsevnhi = fromstate.refoffsevnhi;
	    super.copy(fromstate, tostate);
    }    
}
