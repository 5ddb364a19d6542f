/*
 * Holds one camera's firmware strings, temperatures and imaging settings as public fields, with
 * frame limits that the constructor picks from the model name. The CameraState-typed equals and
 * copy overloads check the runtime type and dispatch to the typed versions. Those versions walk
 * the fields one by one and finish by handing the base-class part to CameraState.
 */
import java.io.Serializable;

class RaptorFalcon285State extends CameraState implements Serializable{
    public int MAXWIDTH=1004;
    public int MAXHEIGHT=1002;
    public int MINWIDTH=1;
    public int MINHEIGHT=1;
    public String microVersion="";
    public String fpgaVersion="";
    public String serial="";
    public double ccdTemp=0;  //ccd temperature
    public double pcbTemp=0;  //pcb temperature
    public int videoMode=99;
    public int testPattern=0;
    public double exposure=30;
    public int aoiLeft=0;
    public int aoiTop=0;
    /**
     * Field initializers run in order before the constructor body, so this captures the default
     * 1004 and not any width the constructor later picks; that is why the KITE branch resets the
     * AOI size itself.
     */
    public int aoiWidth=MAXWIDTH;
    public int aoiHeight=MAXHEIGHT;
    public int subsample=257;
    public int gain=0;
    public int tec=0;
    public int trigPolarity=0;
    public int antiBloom=0;

    public RaptorFalcon285State(String model){
        // Each test upper-cases the model and searches for a substring, so a null model throws
        // NullPointerException. The two ifs are independent, so a name containing both words ends
        // with the KITE limits. A name with neither keeps 1004 by 1002. Example: "Kite" gives 658
        // by 496 with exposure 1.
        if(model.toUpperCase().indexOf("FALCON")>=0){
            MAXWIDTH=1004; MAXHEIGHT=1002;
            exposure=30;
        }
        if(model.toUpperCase().indexOf("KITE")>=0){
            MAXWIDTH=658; MAXHEIGHT=496;
            aoiWidth=MAXWIDTH; aoiHeight=MAXHEIGHT;
            exposure=1;
        }
        retries=2;
    }
    public boolean equals(CameraState cs){
        if(cs instanceof RaptorFalcon285State) return equals((RaptorFalcon285State)cs);
        else return false;
    }
    public boolean equals(RaptorFalcon285State cs){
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
        // Doubles are compared with exact !=, so readings that differ only in the last bit make
        // the states unequal.
        if(exposure!=cs.exposure) return false;
        if(ccdTemp!=cs.ccdTemp) return false;
        if(pcbTemp!=cs.pcbTemp) return false;
        return super.equals((CameraState) cs);
    }
    public Object clone(){
        return (RaptorFalcon285State) super.clone();
    }
    public void copy(CameraState cs, CameraState cs2){
        if(cs instanceof RaptorFalcon285State && cs2 instanceof RaptorFalcon285State)
            copy((RaptorFalcon285State)cs,(RaptorFalcon285State)cs2);
        else throw new IllegalArgumentException();    
    }
    /**
     * Writes cs's values into cs2 and never touches this; string fields are assigned by reference.
     */
    public void copy(RaptorFalcon285State cs, RaptorFalcon285State cs2){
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
        cs2.aoiLeft=cs.aoiLeft;
        cs2.aoiWidth=cs.aoiWidth;
        cs2.aoiTop=cs.aoiTop;
        cs2.aoiHeight=cs.aoiHeight;
        cs2.subsample=cs.subsample;
        cs2.gain=cs.gain;
        cs2.tec=cs.tec;
        cs2.trigPolarity=cs.trigPolarity;
        cs2.antiBloom=cs.antiBloom;
        super.copy(cs,cs2);
    }
}
