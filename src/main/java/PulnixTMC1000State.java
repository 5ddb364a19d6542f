/*
 * Holds the TMC1000 camera's settings: gains, ADC offsets, edge enhancement, white balance, three
 * black levels, gamma, shutter and exposure, with defaults set in the constructor. equals and copy
 * go field by field and then defer to CameraState. clone gives the copy its own blackLevel array.
 */
import java.io.Serializable;

class PulnixTMC1000State extends CameraState
    implements Serializable
{

    public PulnixTMC1000State()
    {

        panelOverride = 1;
        vcaGain = 90;
        adcOffset = 228;
        adcRefTop = 225;
        edgeEnhanceLevel = 0;
        edgeEnhanceMode = 0;
        wbMode = 0;
        wbRedOffset = 0;
        wbBlueOffset = 0;
        // Exactly three entries. equals and copy read indexes 0 to 2 of both states' arrays, so
        // any array put here needs at least three.
        blackLevel = (new int[] {
            0, 0, 0
        });
        gamma = 0;
        shutterMode = 77;
        shutterSpeed = 60;
        exposure = 50D;
        initmode = 2;
    }

    /**
     * Anything other than a PulnixTMC1000State compares unequal without any field being read.
     */
    @Override
    public boolean equals(CameraState state)
    {
        if(state instanceof PulnixTMC1000State)
            return equals((PulnixTMC1000State)state);
        else
            return false;
    }

    public boolean equals(PulnixTMC1000State state)
    {
        if(panelOverride != state.panelOverride)
            return false;
        if(vcaGain != state.vcaGain)
            return false;
        if(adcOffset != state.adcOffset)
            return false;
        if(adcRefTop != state.adcRefTop)
            return false;
        if(edgeEnhanceLevel != state.edgeEnhanceLevel)
            return false;
        if(edgeEnhanceMode != state.edgeEnhanceMode)
            return false;
        if(wbMode != state.wbMode)
            return false;
        if(wbRedOffset != state.wbRedOffset)
            return false;
        if(wbBlueOffset != state.wbBlueOffset)
            return false;
        if(blackLevel[0] != state.blackLevel[0])
            return false;
        if(blackLevel[1] != state.blackLevel[1])
            return false;
        if(blackLevel[2] != state.blackLevel[2])
            return false;
        // Exposure is compared exactly as a double, so values differing only by rounding are
        // unequal.
        if(exposure != state.exposure)
            return false;
        if(gamma != state.gamma)
            return false;
        if(shutterMode != state.shutterMode)
            return false;
        if(shutterSpeed != state.shutterSpeed)
            return false;
        return super.equals(state);
    }

    @Override
    public Object clone()
    {
        // Giving the clone its own copy of blackLevel means the two states never share that array,
        // whatever super.clone did.
        PulnixTMC1000State cloned = (PulnixTMC1000State)super.clone();
        cloned.blackLevel = blackLevel.clone();
        return cloned;
    }

    @Override
    public void copy(CameraState from, CameraState to)
    {
        if((from instanceof PulnixTMC1000State) && (to instanceof PulnixTMC1000State))
        {
            copy((PulnixTMC1000State)from, (PulnixTMC1000State)to);
            return;
        } else
        {
            // Throws when either argument is of another type, so nothing is copied.
            throw new IllegalArgumentException();
        }
    }

    /**
     * Black levels are copied element by element into the target's existing array, so to keeps its
     * own array, which must already hold three entries.
     */
    public void copy(PulnixTMC1000State from, PulnixTMC1000State to)
    {
        to.panelOverride = from.panelOverride;
        to.vcaGain = from.vcaGain;
        to.adcOffset = from.adcOffset;
        to.adcRefTop = from.adcRefTop;
        to.edgeEnhanceLevel = from.edgeEnhanceLevel;
        to.edgeEnhanceMode = from.edgeEnhanceMode;
        to.wbMode = from.wbMode;
        to.wbRedOffset = from.wbRedOffset;
        to.wbBlueOffset = from.wbBlueOffset;
        to.blackLevel[0] = from.blackLevel[0];
        to.blackLevel[1] = from.blackLevel[1];
        to.blackLevel[2] = from.blackLevel[2];
        to.exposure = from.exposure;
        to.gamma = from.gamma;
        to.shutterMode = from.shutterMode;
        to.shutterSpeed = from.shutterSpeed;
        super.copy(from, to);
    }

    public int panelOverride;
    public int vcaGain;
    public int adcOffset;
    public int adcRefTop;
    public int edgeEnhanceLevel;
    public int edgeEnhanceMode;
    public int wbMode;
    public int wbRedOffset;
    public int wbBlueOffset;
    public int blackLevel[];
    public int gamma;
    public int shutterMode;
    public int shutterSpeed;
    public double exposure;
}
