/*
 * Adds fixed defaults to RaptorClass0State after the parent constructor runs, and fixFor resizes
 * the frame limits and AOI from the model name.
 */
import java.io.Serializable;

class RaptorFalconIIIState extends RaptorClass0State implements Serializable{
    public RaptorFalconIIIState(String model){
        super(model);
        agcState=0;
        aecState=0;
        roicGain=0;
        MAXWIDTH=1024; MAXHEIGHT=1024;
        aoiWidth=MAXWIDTH; aoiHeight=MAXHEIGHT;
        videoMode=IntX.CC(105,99);
        preampGain=0;
    }
    public void fixFor(String model){
        int width=0; int height=0;
        if(model.toUpperCase().indexOf("FALCON")>=0){
            width=1024; height=1024;
            if(model.toUpperCase().indexOf("-XOFF")>=0){
                // For an -XOFF model the height is 1024+257+800 = 2081 rows.
                width=1024; height=1024+257+800;
            }
        }
        if(model.toUpperCase().indexOf("KESTREL")>=0){
            width=128; height=128;
        }
        if(width==0) return;
        // An unchanged size returns early, so an AOI already set is kept.
        if(MAXWIDTH==width && MAXHEIGHT==height) return;
        MAXWIDTH=width; aoiWidth=width;
        MAXHEIGHT=height; aoiHeight=height;
    }
}
