/*
 * Holds the state of a family of cameras picked by model name: firmware and build strings,
 * temperatures, gains, exposure, trigger and timing, processing switches, the auto-ROI window and
 * EEPROM calibration values. The constructor first calls fixFor to set the frame size, then
 * overlays per-model defaults; fixFor can also be called again later. equals and copy dispatch
 * from the CameraState overloads to typed versions that walk the fields and end in the base class.
 * clone gives its result its own fpgaVersions array.
 */
import java.io.Serializable;

class RaptorHawkState extends CameraState implements Serializable{
    public int MAXWIDTH=658;
    public int MAXHEIGHT=496;
    //firmware info
    public String microVersion="";
    public String fpgaVersion="";
    /**
     * Two elements are expected: equals and copy index [0] and [1] directly, so a shorter array on
     * either side throws ArrayIndexOutOfBoundsException.
     */
    public int[] fpgaVersions=new int[]{3,0};
    public String serial="";
    public String buildDate="";
    public String buildCode="";
    //Temperatures
    public double ccdTemp=0;  //ccd temperature
    public double pcbTemp=0;  //pcb temperature
    //Gains
    public double exposure=30.0;
    public double exposureLong=30.0;
    public int emGain=0;
    public int analogGain=0;
    public double digitalGain=0;
    //Image Format
    public int videoMode=99;
    public int trigPolarity=0;
    /**
     * trigDelay defaults to 1/160 = 0.00625, and framePeriod below defaults to 1000/60, about
     * 16.667.
     */
    public double trigDelay=1.0/160.0;
    public double framePeriod=1000.0/60.0;
    //Processing params
    public int gammaProc=0;
    public int patternProc=0;
    public int frameRate=2500;
    public int nucState=2;
    public int roicGain=1;
    public int longExpMode=0;
    public int tecState=1;
    public double tecSetpoint=15;
    public int agcState=1;
    public int aecState=1;
    public int agcSpeed=7;
    public int aecSpeed=7;
    public int axcLevel=3072;
    public int badPixelProc=0;
    public int mirrorProc=0;
    public double autoPeak=50;
    public double autoAve=50;
    public int autoRoi=41943520;
    public int autoRoiGain=1;
    public int autoRoiTop=0;
    public int autoRoiLeft=0;
    /**
     * These stay zero until fixFor changes the frame size; for a HAWK model the size stays 658 by
     * 496, so they remain 0.
     */
    public int autoRoiWidth=0;
    public int autoRoiHeight=0;
    //EEPROM params
    public int adcCal0=1725;
    public int adcCal40=1286; //0x506
    public int dacCal0=712;   //0x2C8
    public int dacCal40=1592; //0x638
    /**
     * It has no initializer, so it starts at 0 like any int field.
     */
    public int invertProc;
    public boolean chksum=false;
    public int aieState=0;
    public int fanControl=1;
    public int pixelClk=0;

	public RaptorHawkState(String model){
        retries=2;
        // fixFor must run before the overrides below, because it compares against the field
        // defaults to decide whether to reset the auto-ROI size.
        fixFor(model);
        if(model.toUpperCase().indexOf("HAWK")>=0){
        }
        // The model checks are separate ifs applied in order. A name matching several substrings
        // collects each matching branch's values, and the last one wins for shared fields. For
        // example, NINOX-1280 runs the NINOX block and then its own.
        if(model.toUpperCase().indexOf("OWL-CL-320")>=0){
            axcLevel=8500;
        }
        if(model.toUpperCase().indexOf("OWL-CL-640")>=0){
            axcLevel=8500;
            roicGain=0;
            nucState=3;
            autoRoiGain=0;
            agcState=1;
            if(model.toUpperCase().indexOf("OWL-CL-640-MINI")>=0){
                nucState=6;
                mirrorProc=1;
                agcState=1;
                aecState=1;
                axcLevel=8192;
                autoPeak=43;
                autoAve=57;
                frameRate=2500;
                // With frameRate 2500 this gives 1000/(2500/100.0) = 1000/25 = 40.
                framePeriod=1000.0/(frameRate/100.0);
            }
        }
        if(model.toUpperCase().indexOf("NINOX")>=0){
            axcLevel=8500;
            roicGain=0;
            nucState=3;
            autoRoiGain=0;
            tecSetpoint=-15;
        }
        if(model.toUpperCase().indexOf("OWL-1280COTS")>=0){
            axcLevel=8500;
            roicGain=0;
            nucState=3;
            autoRoiGain=0;
            agcState=1;
            frameRate=2800000;
            framePeriod=40;
        }
        if(model.toUpperCase().indexOf("NINOX-1280")>=0){
            axcLevel=8500;
            roicGain=0;
            nucState=3;
            autoRoiGain=0;
            agcState=1;
            frameRate=2800000;
            framePeriod=40;
            tecSetpoint=-15;
        }
        if(model.toUpperCase().indexOf("FALCON-III")>=0){
            agcState=0;
            aecState=0;
            roicGain=0;
        }
	}
    public void fixFor(String model){
        // The previous size is saved so the auto-ROI is reset to full frame only when this call
        // actually changes MAXWIDTH or MAXHEIGHT.
        int oldWidth=MAXWIDTH;
        int oldHeight=MAXHEIGHT;
        if(model.toUpperCase().indexOf("HAWK")>=0){
            MAXWIDTH=658; MAXHEIGHT=496;
        }
        if(model.toUpperCase().indexOf("OWL-CL-320")>=0){
            MAXWIDTH=640; MAXHEIGHT=512;
        }
        if(model.toUpperCase().indexOf("OWL-CL-640")>=0){
            MAXWIDTH=640; MAXHEIGHT=512;
            if(model.toUpperCase().indexOf("OWL-CL-640-MINI")>=0){
                // The -MINI variant switches the inherited control mode here, so it is set on
                // every fixFor call and not only during construction.
                ctrlmode=MINUPLOAD;
            }
        }
        if(model.toUpperCase().indexOf("NINOX")>=0){
            MAXWIDTH=640; MAXHEIGHT=512;
        }
        if(model.toUpperCase().indexOf("OWL-1280COTS")>=0){
            MAXWIDTH=1280; MAXHEIGHT=1024;
        }
        // This comes after the NINOX test, which also matches NINOX-1280 names, so the 1280 by
        // 1024 size overrides its 640 by 512.
        if(model.toUpperCase().indexOf("NINOX-1280")>=0){
            MAXWIDTH=1280; MAXHEIGHT=1024;
        }
        if(model.toUpperCase().indexOf("FALCON-III")>=0){
            MAXWIDTH=1024; MAXHEIGHT=1024;
        }
        // Example: starting from 658 by 496, an OWL-CL-320 model gives 640 by 512, so the auto-ROI
        // becomes 640 by 512. A second call with the same model changes nothing and keeps any
        // auto-ROI a caller set.
        if(oldWidth!=MAXWIDTH || oldHeight!=MAXHEIGHT){
            autoRoiWidth=MAXWIDTH; autoRoiHeight=MAXHEIGHT;
        }
    }
    public boolean equals(CameraState cs){
        // A null or non-Hawk argument returns false; the typed overload below throws
        // NullPointerException on null.
        if(cs instanceof RaptorHawkState) return equals((RaptorHawkState)cs);
        else return false;
    }
    /**
     * Strings are compared with equals and numbers, doubles included, with exact !=. The first
     * difference returns false, and the base class is consulted only when all of these match.
     */
    public boolean equals(RaptorHawkState cs){
        if(!microVersion.equals(cs.microVersion)) return false;
        if(!fpgaVersion.equals(cs.fpgaVersion)) return false;
        if(!serial.equals(cs.serial)) return false;
        if(!buildDate.equals(cs.buildDate)) return false;
        if(!buildCode.equals(cs.buildCode)) return false;
        if(MAXWIDTH!=cs.MAXWIDTH) return false;
        if(MAXHEIGHT!=cs.MAXHEIGHT) return false;
        if(ccdTemp!=cs.ccdTemp) return false;
        if(pcbTemp!=cs.pcbTemp) return false;
        if(emGain!=cs.emGain) return false;
        if(analogGain!=cs.analogGain) return false;
        if(digitalGain!=cs.digitalGain) return false;
        if(exposure!=cs.exposure) return false;
        if(exposureLong!=cs.exposureLong) return false;
        if(videoMode!=cs.videoMode) return false;
        if(trigPolarity!=cs.trigPolarity) return false;
        if(trigDelay!=cs.trigDelay) return false;
        if(mirrorProc!=cs.mirrorProc) return false;
        if(gammaProc!=cs.gammaProc) return false;
        if(tecState!=cs.tecState) return false;
        if(tecSetpoint!=cs.tecSetpoint) return false;
        if(agcState!=cs.agcState) return false;
        if(aecState!=cs.aecState) return false;
        if(autoRoi!=cs.autoRoi) return false;
        if(autoRoiGain!=cs.autoRoiGain) return false;
        if(autoRoiTop!=cs.autoRoiTop) return false;
        if(autoRoiLeft!=cs.autoRoiLeft) return false;
        if(autoRoiWidth!=cs.autoRoiWidth) return false;
        if(autoRoiHeight!=cs.autoRoiHeight) return false;
        if(agcSpeed!=cs.agcSpeed) return false;
        if(aecSpeed!=cs.aecSpeed) return false;
        if(axcLevel!=cs.axcLevel) return false;
        if(badPixelProc!=cs.badPixelProc) return false;
        if(frameRate!=cs.frameRate) return false;
        if(framePeriod!=cs.framePeriod) return false;
        if(nucState!=cs.nucState) return false;
        if(roicGain!=cs.roicGain) return false;
        if(longExpMode!=cs.longExpMode) return false;
        if(autoPeak!=cs.autoPeak) return false;
        if(autoAve!=cs.autoAve) return false;
        if(patternProc!=cs.patternProc) return false;
        if(adcCal0!=cs.adcCal0) return false;
        if(adcCal40!=cs.adcCal40) return false;
        if(dacCal0!=cs.dacCal0) return false;
        if(dacCal40!=cs.dacCal40) return false;
        if(chksum!=cs.chksum) return false;
        if(invertProc!=cs.invertProc) return false;
        if(aieState!=cs.aieState) return false;
        if(pixelClk!=cs.pixelClk) return false;
        if(fanControl!=cs.fanControl) return false;
        if(fpgaVersions[0]!=cs.fpgaVersions[0]) return false;
        if(fpgaVersions[1]!=cs.fpgaVersions[1]) return false;
        return super.equals((CameraState) cs);
    }
    public Object clone(){
        // fpgaVersions is replaced with a fresh copy, so writing elements of the clone's array
        // does not change this state's array.
        RaptorHawkState cs=(RaptorHawkState) super.clone();
        cs.fpgaVersions=fpgaVersions.clone();
        return cs;
    }
    public void copy(CameraState cs, CameraState cs2){
        if(cs instanceof RaptorHawkState && cs2 instanceof RaptorHawkState)
            copy((RaptorHawkState)cs,(RaptorHawkState)cs2);
        else throw new IllegalArgumentException();    
    }
    /**
     * Writes cs's values into cs2 and leaves this untouched. fpgaVersions is copied element by
     * element into cs2's existing array, so cs2 keeps its own array.
     */
    public void copy(RaptorHawkState cs, RaptorHawkState cs2){
        cs2.MAXWIDTH=cs.MAXWIDTH;
        cs2.MAXHEIGHT=cs.MAXHEIGHT;
        cs2.microVersion=cs.microVersion;
        cs2.fpgaVersion=cs.fpgaVersion;
        cs2.serial=cs.serial;
        cs2.buildDate=cs.buildDate;
        cs2.buildCode=cs.buildCode;
        cs2.ccdTemp=cs.ccdTemp;
        cs2.pcbTemp=cs.pcbTemp;
        cs2.emGain=cs.emGain;
        cs2.analogGain=cs.analogGain;
        cs2.digitalGain=cs.digitalGain;
        cs2.videoMode=cs.videoMode;
        cs2.trigPolarity=cs.trigPolarity;
        cs2.trigDelay=cs.trigDelay;
        cs2.exposure=cs.exposure;
        cs2.exposureLong=cs.exposureLong;
        cs2.gammaProc=cs.gammaProc;
        cs2.patternProc=cs.patternProc;
        cs2.frameRate=cs.frameRate;
        cs2.framePeriod=cs.framePeriod;
        cs2.tecSetpoint=cs.tecSetpoint;
        cs2.tecState=cs.tecState;
        cs2.agcState=cs.agcState;
        cs2.aecState=cs.aecState;
        cs2.agcSpeed=cs.agcSpeed;
        cs2.aecSpeed=cs.aecSpeed;
        cs2.axcLevel=cs.axcLevel;
        cs2.badPixelProc=cs.badPixelProc;
        cs2.mirrorProc=cs.mirrorProc;
        cs2.autoPeak=cs.autoPeak;
        cs2.autoAve=cs.autoAve;
        cs2.autoRoi=cs.autoRoi;
        cs2.autoRoiGain=cs.autoRoiGain;
        cs2.autoRoiTop=cs.autoRoiTop;
        cs2.autoRoiLeft=cs.autoRoiLeft;
        cs2.autoRoiWidth=cs.autoRoiWidth;
        cs2.autoRoiHeight=cs.autoRoiHeight;
        cs2.nucState=cs.nucState;
        cs2.roicGain=cs.roicGain;
        cs2.longExpMode=cs.longExpMode;
        cs2.adcCal0=cs.adcCal0;
        cs2.adcCal40=cs.adcCal40;
        cs2.dacCal0=cs.dacCal0;
        cs2.dacCal40=cs.dacCal40;
        cs2.invertProc=cs.invertProc;
        cs2.chksum=cs.chksum;
        cs2.aieState=cs.aieState;
        cs2.fanControl=cs.fanControl;
        cs2.fpgaVersions[0]=cs.fpgaVersions[0];
        cs2.fpgaVersions[1]=cs.fpgaVersions[1];
        cs2.pixelClk=cs.pixelClk;
        super.copy(cs,cs2);
    }
}
