/*
 * Shows a camera's rear panel as a fixed drawing with one rotary switch and several connector
 * shapes, and keeps a settings object's mode in step with that switch. Settings come in through
 * setSettings or setCameraState, which turn the rotary to the stored mode. User changes come back
 * through muiAction, which writes the new mode into that same settings object and passes it to the
 * notifee. The settings object is shared by reference, so the notifee receives the edited
 * instance, not a new one.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class TakenakaFC1500Switches extends Ecap implements MuiInputee,
    CameraControl {
    MuiInputee notifee;
    TakenakaFC1300Settings settings;
    EcapRotary16 com_mode;
    EcapMiniSCSI com_data;
    EcapCircle com_rs232, com_power, com_updn;

    final int pad = 4;
    
    public TakenakaFC1500Switches(MuiInputee notifee, TakenakaFC1300Settings settings) {
	super(4.0);
	this.notifee = notifee;
	this.settings = settings;
	setSize(mmrnd(54), mmrnd(50));
	// The last argument is true only when a settings object was passed in.
	com_mode = new EcapRotary16(this, "Mode", 3.5, settings != null);
	com_data = new EcapMiniSCSI(this, 36, pad, 270);
	com_power = new EcapCircle(this, pad, 10);
	com_updn = new EcapCircle(this, pad, 2);
	com_rs232 = new EcapCircle(this, pad, 6);
	// With a null layout, each child keeps the position that setLocation gives it below, all
	// computed through mmrnd.
	swingSetLayout(null);
	swingAdd(com_data);
	swingAdd(com_mode);
	swingAdd(com_rs232);
	swingAdd(com_power);
	swingAdd(com_updn);
	com_data.setLocation(mmrnd(6), mmrnd(8));
	com_mode.setLocation(mmrnd(14), mmrnd(18));
	com_rs232.setLocation(mmrnd(34), mmrnd(22));
	com_power.setLocation(mmrnd(8), mmrnd(34));
	com_updn.setLocation(mmrnd(29), mmrnd(36));
        // This call must stay after the components are built, because setSettings turns com_mode
        // and would fail on a null field.
        setSettings(settings);
    }

    public void swingPaint(Graphics g) {
	Font font = new Font("SansSerif", Font.PLAIN,
			     scaledFontSize(10)); 
	g.setFont(font);
	g.setColor(MuiStyle.foreColor);
	FontMetrics fm = getFontMetrics(g.getFont());
	g.drawRect(mmrnd(4),
		   mmrnd(4),
		   mmrnd(46),
		   mmrnd(42));
	// This second rectangle sits half a unit inside the first on each side, which draws a double
	// outline.
	g.drawRect(mmrnd(4.5),
		   mmrnd(4.5),
		   mmrnd(45),
		   mmrnd(41));
	// The title's baseline is one pixel above the outer rectangle's top edge, so the text rests on
	// the frame.
	g.drawString("FC1500 REAR VIEW", mmrnd(5), mmrnd(4) - 1);
	drawCenteredStringAbove(g, fm, "DIGITAL OUT", com_data);
	drawCenteredStringAbove(g, fm, "UP", com_updn);
	drawCenteredStringBelow(g, fm, "DWN", com_updn);
	drawCenteredStringAbove(g, fm, "MODE", com_mode);
	drawCenteredStringAbove(g, fm, "POWER", com_power);
	drawCenteredStringAbove(g, fm, "RS-232", com_rs232);	
    }
	
    public void setSettings(TakenakaFC1300Settings settings) {
        this.settings = settings;
	// A null settings object is still stored, but the switch is left where it is.
	if (settings == null) return;
        com_mode.setSwitch(settings.mode);
    }
    public TakenakaFC1300Settings getSettings() {
        return this.settings;
    }

    public void muiAction(Object who, Object dat1, Object dat2) {
	// Without settings, switch events are dropped and the notifee is not told.
	if (settings == null) return;
	if (who.equals(com_mode)) {
	    settings.mode = com_mode.getSwitch();
	}
	// This fires for an event from any child, not only the rotary, but only the rotary changes
	// settings.
	if (notifee != null) notifee.muiAction(this, settings, null);
    }

    // CameraControl
    public void setCameraState(CameraState state) {
        // The cast throws ClassCastException if the state is not a TakenakaFC1300Settings.
        setSettings((TakenakaFC1300Settings)state);
    }
    public CameraState getCameraState() {return getSettings();}
}
