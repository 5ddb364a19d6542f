/*
 * Holds one camera's firmware strings, temperatures, image format, exposure, AOI, gain, cooling
 * and trigger settings as public fields, with frame limits that the constructor picks from the
 * model name. The exposure is kept as a double and also as separate micro and macro integer parts,
 * and an FPGA control byte travels with the rest. The CameraState-typed equals and copy overloads
 * check the runtime type and dispatch to typed versions. Those versions walk the fields and finish
 * by calling the base class, so the base part is always compared or copied last.
 */
import java.io.Serializable;

class RaptorFalconState extends CameraState implements Serializable{
    public int MAXWIDTH=1004;
    public int MAXHEIGHT=1002;
    public int MINWIDTH=1;
    public int MINHEIGHT=1;
    //firmware info
    public String microVersion="";
    public String fpgaVersion="";
    public String serial="";
    //temperatures
    public double ccdTemp=0;  //ccd temperature
    public double pcbTemp=0;  //pcb temperature
    //Image Format
    public int videoMode=99;
    public int testPattern=0;
    //Exposure
    public double exposure=30;
    public int microExposure=0;
    public int macroExposure=0;
    //AOI
    public int aoiLeft=0;
    public int aoiTop=0;
    /**
     * This is initialized from the default 1004 before the constructor runs, so only the KITE/ATOR
     * branch needs to reset it.
     */
    public int aoiWidth=MAXWIDTH;
    public int aoiHeight=MAXHEIGHT;
    public int subsample=257;
    //Gain
    public int gain=0;
    //TEC
    public int tec=1;
    //Trigger
    public int trigPolarity=0;
    public int antiBloom=0;
    public byte fpgaCtrl=0;

    public RaptorFalconState(String model){
        // These are substring tests on the upper-cased model. "FALCON" or "EFIS" pick 1004 by
        // 1002; "KITE" or "ATOR" pick 658 by 496 with exposure 1. The second if runs after the
        // first, so it wins when both match, and a null model throws NullPointerException.
        if(model.toUpperCase().indexOf("FALCON")>=0 || model.toUpperCase().indexOf("EFIS")>=0){
            MAXWIDTH=1004; MAXHEIGHT=1002;
            exposure=30;
        }
        if(model.toUpperCase().indexOf("KITE")>=0 || model.toUpperCase().indexOf("ATOR")>=0){
            MAXWIDTH=658; MAXHEIGHT=496;
            aoiWidth=MAXWIDTH; aoiHeight=MAXHEIGHT;
            exposure=1;
        }
        retries=3;
        ctrlmode=MINUPLOAD;
    }
    public boolean equals(CameraState cs){
        // A null argument fails instanceof and returns false rather than throwing.
        if(cs instanceof RaptorFalconState) return equals((RaptorFalconState)cs);
        else return false;
    }
    /**
     * Called directly with null, this throws NullPointerException at the first field access; the
     * first differing field returns false.
     */
    public boolean equals(RaptorFalconState cs){
        if(!microVersion.equals(cs.microVersion)) return false;
        if(!fpgaVersion.equals(cs.fpgaVersion)) return false;
        if(!serial.equals(cs.serial)) return false;
        if(MAXWIDTH!=cs.MAXWIDTH) return false;
        if(MAXHEIGHT!=cs.MAXHEIGHT) return false;
        if(aoiLeft!=cs.aoiLeft) return false;
        if(aoiWidth!=cs.aoiWidth) return false;
        if(aoiTop!=cs.aoiTop) return false;
        if(aoiHeight!=cs.aoiHeight) return false;
        if(gain!=cs.gain) return false;
        if(tec!=cs.tec) return false;
        if(subsample!=cs.subsample) return false;
        if(videoMode!=cs.videoMode) return false;
        if(testPattern!=cs.testPattern) return false;
        if(trigPolarity!=cs.trigPolarity) return false;
        if(antiBloom!=cs.antiBloom) return false;
        if(exposure!=cs.exposure) return false;
        if(microExposure!=cs.microExposure) return false;
        if(macroExposure!=cs.macroExposure) return false;
        if(fpgaCtrl!=cs.fpgaCtrl) return false;
        if(ccdTemp!=cs.ccdTemp) return false;
        if(pcbTemp!=cs.pcbTemp) return false;
        return super.equals((CameraState) cs);
    }
    public Object clone(){
        return (RaptorFalconState) super.clone();
    }
    /**
     * Throws IllegalArgumentException unless both arguments are RaptorFalconState instances,
     * subclasses included.
     */
    public void copy(CameraState cs, CameraState cs2){
        if(cs instanceof RaptorFalconState && cs2 instanceof RaptorFalconState)
            copy((RaptorFalconState)cs,(RaptorFalconState)cs2);
        else throw new IllegalArgumentException();    
    }
    /**
     * Writes cs's values into cs2 and leaves this untouched, then lets the base class copy its own
     * part.
     */
    public void copy(RaptorFalconState cs, RaptorFalconState cs2){
        cs2.MAXWIDTH=cs.MAXWIDTH;
        cs2.MAXHEIGHT=cs.MAXHEIGHT;
        cs2.microVersion=cs.microVersion;
        cs2.fpgaVersion=cs.fpgaVersion;
        cs2.serial=cs.serial;
        cs2.ccdTemp=cs.ccdTemp;
        cs2.pcbTemp=cs.pcbTemp;
        cs2.videoMode=cs.videoMode;
        cs2.testPattern=cs.testPattern;
        cs2.exposure=cs.exposure;
        cs2.microExposure=cs.microExposure;
        cs2.macroExposure=cs.macroExposure;
        cs2.aoiLeft=cs.aoiLeft;
        cs2.aoiWidth=cs.aoiWidth;
        cs2.aoiTop=cs.aoiTop;
        cs2.aoiHeight=cs.aoiHeight;
        cs2.subsample=cs.subsample;
        cs2.gain=cs.gain;
        cs2.tec=cs.tec;
        cs2.trigPolarity=cs.trigPolarity;
        cs2.antiBloom=cs.antiBloom;
        cs2.fpgaCtrl=cs.fpgaCtrl;
        super.copy(cs,cs2);
    }
}
