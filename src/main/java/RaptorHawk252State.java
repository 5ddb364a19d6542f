/*
 * Specializes RaptorClass0State for three sensor sizes. The constructor sets fixed control and
 * trigger defaults, and fixFor reads the model name to set frame size, AOI, frame timing, auto-ROI
 * window and processing values.
 */
import java.io.Serializable;

class RaptorHawk252State extends RaptorClass0State implements Serializable{
    public RaptorHawk252State(String model){
        super(model);
        AUTOROIMOD=8;
        agcState=0;
        aecState=1;
        autoRoiGain=0;
        mirrorProc=1;
        trigPolarity=1;
    }
    public void fixFor(String model){
        int width=0; int height=0;
        if(model.toUpperCase().indexOf("HAWK-252")>=0){
            width=1280; height=1024;
        }
        if(model.toUpperCase().indexOf("HAWK-800")>=0){
            width=816; height=624;
        }
        if(model.toUpperCase().indexOf("HAWK-1920")>=0){
            width=1944; height=1472;
        }
        if(width==0) return;
        // When the size already matches, this returns before any timing or auto-ROI values are
        // written, so a repeated call for the same model keeps what a caller changed.
        if(MAXWIDTH==width && MAXHEIGHT==height) return;
        MAXWIDTH=width; aoiWidth=width;
        MAXHEIGHT=height; aoiHeight=height;
        if(model.toUpperCase().indexOf("HAWK-252")>=0){
            // 3200000/80000000.0*1000.0 evaluates to 40.0, and 1000000/40 to 25000. The next two
            // lines then set that same pair directly: 1000/(25000/1000.0) = 40.
            framePeriod=3200000/80000000.0*1000.0;
            frameRate=IntX.round(1000000.0/framePeriod);
            frameRate=25000;
            framePeriod=1000.0/(frameRate/1000.0);
            nucState=3; axcLevel=3072;
            autoPeak=50; autoAve=50;
            // This centres the auto ROI on half the frame: for 1280 by 1024 it starts at 320,256
            // and is 640 by 512.
            autoRoiLeft=MAXWIDTH/4; autoRoiTop=MAXHEIGHT/4;
            autoRoiWidth=MAXWIDTH/2; autoRoiHeight=MAXHEIGHT/2;
        }
        if(model.toUpperCase().indexOf("HAWK-800")>=0){
            frameRate=25000; framePeriod=1000.0/(frameRate/1000.0);
            nucState=96; axcLevel=2047;
            autoPeak=0; autoAve=100;
            autoRoiLeft=64; autoRoiTop=64;
            autoRoiWidth=688; autoRoiHeight=504;
            procState=0x33;
            procThreshold=64;
        }
        if(model.toUpperCase().indexOf("HAWK-1920")>=0){
            frameRate=25000; framePeriod=1000.0/(frameRate/1000.0);
            nucState=96; axcLevel=2047;
            autoPeak=0; autoAve=100;
            autoRoiLeft=144; autoRoiTop=112;
            autoRoiWidth=1640; autoRoiHeight=1232;
            procState=0x33;
            procThreshold=64;
        }
    }
}
