/*
 * Sets fixed defaults on top of RaptorClass0State for a 128 by 128 sensor.
 */
import java.io.Serializable;

class RaptorKestrelState extends RaptorClass0State implements Serializable{
    public RaptorKestrelState(String model){
        super(model);
		retries=3;
        videoMode=IntX.CC(116,99);
        videoMode=IntX.CC(119,99);
        framePeriod=1.0;
        readoutMode=0;
        axcLevel=400;
        tecSetpoint=-35.0;
        framePeriod=2;
        // This follows the framePeriod=2 assignment, so exposure ends at 2, not 1.
        exposure=framePeriod;
        readoutMode=0;
        subsample=256+1;
        agcState=0;
        MAXWIDTH=128; MAXHEIGHT=128;
        MODHEIGHT=16;
        aoiWidth=MAXWIDTH; aoiHeight=MAXHEIGHT;
        ctrlmode=MINUPLOAD;

    }
}
