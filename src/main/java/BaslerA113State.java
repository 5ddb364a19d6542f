/*
 * Holds one camera's identity strings and capture settings as public fields with defaults, and
 * compares or copies them field by field before handing inherited fields to CameraState. Unlike
 * the BaslerClass1State subclasses it extends CameraState directly and does not override clone.
 */
import java.io.Serializable;

class BaslerA113State extends CameraState implements Serializable {
    /**
     * The five identity strings start empty. In equals they are compared by content, so this
     * object's strings must not be null, while a null on the other side simply fails the match.
     */
    public String theModel;
    public String theSN;
    public String theID;
    public String theSIPV;
    public String theFV;
    public double exposure;
    public double frameperiod;
    public int gain;
    public int offset;
    public int softclip;
    public int testimage;
    public int binning;
    public int modeETCM;
    public int scanoffs;
    public int scanydim;
    public boolean partialscan;
    /**
     * Partial scan starts switched off, with a scan offset of 513 and a height of 500 already
     * filled in.
     */
    BaslerA113State() {
        theModel = "";
        theSN = "";
        theID = "";
        theSIPV = "";
        theFV = "";
        exposure = 10000.0;
        frameperiod = 100.0;
        gain = 101;
        offset = 512;
        softclip = 15;
        testimage = 0;
        binning = 0;
        modeETCM = IntX.CC(102, 102);
        scanoffs = 513;
        scanydim = 500;
        partialscan = false;
    }
    /**
     * The instanceof test admits subclasses; any other CameraState type gives false.
     */
    public boolean equals(CameraState cameraState) {
        if (cameraState instanceof BaslerA113State) return equals((BaslerA113State) cameraState);
        else return false;
    }
    public boolean equals(BaslerA113State baslerA113State) {
        // Stops at the first mismatch. Ints and the boolean compare exactly, doubles by value, so
        // 0.0 equals -0.0 and NaN equals nothing.
        if ((!theModel.equals(baslerA113State.theModel)) || (!theSN.equals(baslerA113State.theSN)) || (!theID.equals(baslerA113State.theID)) || (!theSIPV.equals(baslerA113State.theSIPV)) || (!theFV.equals(baslerA113State.theFV)) || exposure != baslerA113State.exposure || frameperiod != baslerA113State.frameperiod || gain != baslerA113State.gain || offset != baslerA113State.offset || softclip != baslerA113State.softclip || testimage != baslerA113State.testimage || binning != baslerA113State.binning || modeETCM != baslerA113State.modeETCM || scanoffs != baslerA113State.scanoffs || scanydim != baslerA113State.scanydim || partialscan != baslerA113State.partialscan) return false;
        else return super.equals(baslerA113State);
    }
    public void copy(CameraState cameraState, CameraState cameraState1) {
        // Throws before writing if either side is another type.
        if (!(cameraState instanceof BaslerA113State) || !(cameraState1 instanceof BaslerA113State)) throw new IllegalArgumentException();
        copy((BaslerA113State) cameraState, (BaslerA113State) cameraState1);
    }
    /**
     * Strings are shared by reference, which cannot cause later changes to show through since
     * strings are immutable; super.copy then copies the inherited fields.
     */
    public void copy(BaslerA113State baslerA113State, BaslerA113State target) {
        target.theModel = baslerA113State.theModel;
        target.theSN = baslerA113State.theSN;
        target.theID = baslerA113State.theID;
        target.theSIPV = baslerA113State.theSIPV;
        target.theFV = baslerA113State.theFV;
        target.exposure = baslerA113State.exposure;
        target.frameperiod = baslerA113State.frameperiod;
        target.gain = baslerA113State.gain;
        target.offset = baslerA113State.offset;
        target.softclip = baslerA113State.softclip;
        target.testimage = baslerA113State.testimage;
        target.binning = baslerA113State.binning;
        target.modeETCM = baslerA113State.modeETCM;
        target.scanoffs = baslerA113State.scanoffs;
        target.scanydim = baslerA113State.scanydim;
        target.partialscan = baslerA113State.partialscan;
        super.copy(baslerA113State, target);
    }
}
