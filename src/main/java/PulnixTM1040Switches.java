/*
 * Shows the camera's rear panel as a set of switch and connector components placed at fixed
 * millimetre positions, with painted labels and borders. Only the shutter rotary is tied to the
 * shared PulnixTM1040Settings object. A user change there is written into shutterPos and then
 * reported to the notifee. The CameraControl methods route through setSettings and getSettings, so
 * the component holds the caller's settings object rather than a copy.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class PulnixTM1040Switches extends Ecap implements MuiInputee,CameraControl {

    MuiInputee notifee;
    PulnixTM1040Settings settings;

    EcapRotary10 com_rotary10;
    EcapRotary16 com_rotary16;
    EcapAirborn31 com_connector;
    EcapBNC com_bnc;
    EcapHorzDip com_dip;
    EcapCircle com_rs232;
    EcapCircle com_power;
    EcapCircle com_updwn;
    EcapCircle com_angain;

    final int pad=4;

    /**
     * Each switch is told whether settings exist. When settings is null, actions are ignored in
     * muiAction.
     */
    public PulnixTM1040Switches(MuiInputee notifee, PulnixTM1040Settings settings) {
        super(4);
        this.notifee=notifee;
        this.settings=settings;

        setSize(mmrnd(74),mmrnd(59));

        com_rotary10=new EcapRotary10(this, "Shutter", 3.5, settings!=null);
        com_rotary16=new EcapRotary16(this, "Mode", 3.5, settings!=null);
        com_connector=new EcapAirborn31(this, pad);
        com_bnc=new EcapBNC(this, pad);
        String dips[]={"170","343"};
        com_dip=new EcapHorzDip(this, "Mode", pad, 2, 1, dips, 2, 2, 1, settings!=null);
        com_rs232=new EcapCircle(this,pad,9);
        com_power=new EcapCircle(this,pad,11);
        com_updwn=new EcapCircle(this,pad,2);
        com_angain=new EcapCircle(this,pad,4);

        // use null layout manager
        swingSetLayout (null);
        swingAdd(com_rotary10);
        swingAdd(com_updwn);
        swingAdd(com_rotary16);
        swingAdd(com_rs232);
        swingAdd(com_bnc);
        swingAdd(com_angain);
        swingAdd(com_power);
        swingAdd(com_connector);
        swingAdd(com_dip);

        com_rotary10.setLocation(mmrnd(12),mmrnd(9));
        com_rotary16.setLocation(mmrnd(32),mmrnd(9));
        com_bnc.setLocation(mmrnd(12),mmrnd(31));
        com_connector.setLocation(mmrnd(22),mmrnd(48));
        com_dip.setLocation(mmrnd(49),mmrnd(47));
        com_rs232.setLocation(mmrnd(49),mmrnd(11));
        com_power.setLocation(mmrnd(46),mmrnd(30));
        com_updwn.setLocation(mmrnd(26),mmrnd(13));
        com_angain.setLocation(mmrnd(31),mmrnd(32));

        setFont(new Font("SansSerif",0,scaledFontSize(10)));

        // This call must come after the components are created, because setSettings calls
        // com_rotary10.setSwitch.
        setSettings(settings);
    }

    public void swingPaint(Graphics g) {
        g.setColor(MuiStyle.foreColor);
        FontMetrics fm=getFontMetrics(g.getFont());
        // Draws two nested frames, with the inner one inset by 1 on each side (4 becomes 5 and 66
        // becomes 64).
        g.drawRect(mmrnd(4),mmrnd(4),mmrnd(66),mmrnd(51));
        g.drawRect(mmrnd(5),mmrnd(5),mmrnd(64),mmrnd(49));
        // The title baseline sits one pixel above the outer frame, so the text rests just on top
        // of it.
        g.drawString("TM-1040 REAR VIEW",mmrnd(5),mmrnd(4)-1);

        // Labels are placed relative to each component's current bounds, so moving a component
        // with setLocation also moves its label.
        drawCenteredStringAbove(g,fm,"POWER",com_power);
        drawCenteredStringAbove(g,fm,"VIDEO",com_bnc);
        drawCenteredStringAbove(g,fm,"RS-232",com_rs232);
        drawCenteredStringAbove(g,fm,"SHUTTER",com_rotary10);
        drawCenteredStringAbove(g,fm,"MODE",com_rotary16);
        drawCenteredStringAbove(g,fm,"DIGITAL",com_connector);

        drawCenteredStringAbove(g,fm,"UP",com_updwn);
        drawCenteredStringBelow(g,fm,"DWN",com_updwn);
        drawCenteredStringAbove(g,fm,"AN-GAIN",com_angain);
    }




    /**
     * Sets the current camera settings and updates display.
     */
    public void setSettings(PulnixTM1040Settings settings) {
        this.settings=settings;
        if (settings==null) return;
        com_rotary10.setSwitch(settings.shutterPos);
    }

    public PulnixTM1040Settings getSettings() {
        return settings;
    }

    /**
     * Handles actions from the switch components.
     */
    public void muiAction(Object sender, Object type, Object data) {
        // With no settings, actions are dropped and the notifee is not called.
        if (settings==null) return;

        // Only the shutter rotary changes settings. Actions from any other sender still reach the
        // notifee with shutterPos unchanged.
        if (sender.equals(com_rotary10)) settings.shutterPos=com_rotary10.getSwitch();

        // The notifee receives this component as the sender and the live settings object as the
        // type argument.
        if (notifee != null) notifee.muiAction(this,settings,null);
    } 

    public void setCameraState(CameraState s) {
        // The cast throws ClassCastException for any other CameraState subclass, such as
        // PulnixTM1040State.
        setSettings((PulnixTM1040Settings)s);
    }
    public CameraState getCameraState() {
        return getSettings();
    }
}
