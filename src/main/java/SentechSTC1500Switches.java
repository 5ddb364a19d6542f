/*
 * Draws a mock-up of the camera's internal board, with a shutter rotary, a three-position gain
 * rotary and a bank of eight DIP switches, and keeps it in step with a SentechSTC1500Settings.
 * setCurrentSettings turns the settings into switch positions. muiAction does the reverse when a
 * switch changes and then passes the same settings object on to notifee. setCameraState and
 * getCameraState expose this pair through the CameraControl interface.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class SentechSTC1500Switches extends Ecap implements MuiInputee, CameraControl {

    // GUI elements for Mui
    MuiInputee notifee;
    SentechSTC1500Settings settings;
    
    EcapRotary10 com_shutter;
    EcapRotaryN com_gain;
    EcapVertDip com_dip;
    final int pad = 4;
    
    String cameraTitle;
    String cameraModel;

    public SentechSTC1500Switches(MuiInputee notifee, SentechSTC1500Settings settings, String title, String model, int banks) {
        super(4.0);
        this.notifee = notifee;
        this.settings = settings;
        this.cameraTitle = title;
        this.cameraModel = model;

        // With no settings object, the last constructor argument of each switch is false.
        com_shutter = new EcapRotary10(this, "Shutter", 2.5, settings!=null);
        char[] ss = {'1','2','3'};
        com_gain = new EcapRotaryN(this, "Gain", 3, ss, 2.0, settings!=null);
        String[] sss = {"O", "1", "N", "2", "", "3", "", "4", "", "5", "", "6", "", "7", "", "8"};
        com_dip = new EcapVertDip(this, "DIP", 4.0, 2, 8, sss, 2.0, 2.0, 0.5, settings!=null);

        // The panel is 66 by 49 in mmrnd units, and the outline in swingPaint starts at 4 with
        // size 58 by 41, leaving a margin of 4 on each side (4 + 58 + 4 = 66, 4 + 41 + 4 = 49).
        setSize(mmrnd(66.0),mmrnd(49.0));
        // With a null layout, the switches stay where setLocation places them below.
        swingSetLayout(null);

        swingAdd(com_shutter);

        swingAdd(com_gain);

        swingAdd(com_dip);

        com_shutter.setLocation( mmrnd(9.0), mmrnd(32.0));
        com_gain .setLocation(   mmrnd(39.0), mmrnd(9.0));

        com_dip .setLocation(mmrnd(14.0),      mmrnd(9.0));

        // initialize state
        setCurrentSettings(settings);
    }

    public void swingPaint(Graphics g) {
        g.setFont(new Font("SansSerif", Font.PLAIN, scaledFontSize(10)));
        g.setColor(MuiStyle.foreColor);
        FontMetrics fm = getFontMetrics(g.getFont());
        // draw panel
        g.drawRect(mmrnd(4.0),mmrnd(4.0),mmrnd(58.0),mmrnd(41.0));
        // The title's baseline is 1 pixel above the outline's top edge, so the text sits on the
        // border.
        g.drawString(cameraTitle +" INTERNAL", mmrnd(4.0), mmrnd(4.0) - 1);
        // Draw gain and shutter labels below the switches
        drawCenteredStringBelow(g, fm, "GAIN", com_gain);
        drawCenteredStringBelow(g, fm, "SHUTTER", com_shutter);
    }
    
    public void muiAction(Object mui, Object parm, Object sub) {
        // get the GUI changes
        if (settings == null)
            return;
        // DIP entry i is switch i+1. A nonzero entry selects the first letter of each pair, so
        // entry 0 on gives speed 'n' and off gives 'd'.
        if (mui.equals(com_dip))
            if (parm instanceof int[]) {
                settings.speed           = ((int[])parm)[0]!=0?'n':'d';
                settings.triggerMode     = ((int[])parm)[1]!=0?'c':'t';
                settings.triggerType     = ((int[])parm)[2]!=0?'p':'e';
                settings.triggerPolarity = ((int[])parm)[3]!=0?'n':'p';
                settings.videoMode       = ((int[])parm)[4]!=0?'r':'n';
                settings.scan            = ((int[])parm)[7]!=0?'n':'d';
                // Entry 5 on gives frameMode 1; otherwise entry 6 on gives 2; otherwise the value
                // is 4.
                if      (((int[])parm)[5]!=0) settings.frameMode = 1;
                else if (((int[])parm)[6]!=0) settings.frameMode = 2;
                else                          settings.frameMode = 4;
            }
        if (mui.equals(com_shutter))
            if (parm instanceof Integer)
                settings.shutter = ((Integer)parm).intValue();

        // notify parent
        if (notifee != null)
            notifee.muiAction(this, settings, null);
    }

    public SentechSTC1500Settings getCurrentSettings() {
        if (settings==null)
            return null;
        // Returns settings.clone() rather than the held object, or null when no settings are
        // attached.
        return (SentechSTC1500Settings) this.settings.clone();
    }
    
    public void setCurrentSettings(SentechSTC1500Settings current) { 
        // The field is replaced before the null check, so passing null detaches the settings and
        // leaves the switches as they were.
        this.settings = current;
        if (settings != null) {
            int[] ii = new int[8];
            // 110, 99, 112 and 114 are the char codes of 'n', 'c', 'p' and 'r', so an entry is 1
            // exactly where muiAction would read that letter back.
            ii[0] = current.speed==110?1:0;
            ii[1] = current.triggerMode==99?1:0;
            ii[2] = current.triggerType==112?1:0;
            ii[3] = current.triggerPolarity==110?1:0;
            ii[4] = current.videoMode==114?1:0;
            ii[7] = current.scan==110?1:0;
            // frameMode 1 sets entries 5 and 6, 2 sets only entry 6, and any other value clears
            // both; muiAction maps these back to 1, 2 and 4.
            if (current.frameMode==1) {
                ii[5] = 1;
                ii[6] = 1;
            }
            else {
                ii[5] = 0;
                ii[6] = current.frameMode==2?1:0;
            }
            com_dip.setState(ii);
            com_shutter.setSwitch(settings.shutter);
        }
    }
    
    // CameraControl interface
    public void setCameraState(CameraState state) {
        // A state of another class raises ClassCastException, and null detaches the settings as in
        // setCurrentSettings.
        setCurrentSettings((SentechSTC1500Settings) state);
    }
    
    public CameraState getCameraState() {
        return getCurrentSettings();
    }

}
