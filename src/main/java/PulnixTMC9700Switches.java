/*
 * Draws the camera's rear panel to millimetre scale, with an outline, the shutter and mode rotary
 * switches, the connectors and their labels. Only the shutter rotary is tied to the settings
 * object. setSettings or setCameraState moves it to settings.shutter; turning it reaches
 * muiAction, which writes the new position back and forwards the settings to the notifee. The mode
 * rotary is created and drawn but never read or set here.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class PulnixTMC9700Switches extends Ecap implements MuiInputee, CameraControl {
	MuiInputee notifee;
	PulnixTM1010Settings settings;
	EcapRotary10 com_rotary10;
	EcapRotary16 com_rotary16;
	EcapAirborn31 com_connector;
	EcapDB2NB com_rgb;
	EcapCircle com_rs232;
	EcapCircle com_power;
	EcapCircle com_updwn;
	final int pad = 4;
	public PulnixTMC9700Switches(MuiInputee notifee, PulnixTM1010Settings settings) {
		super(4.0);
		this.notifee = notifee;
		this.settings = settings;
		// Panel size is 59 by 54 mm, converted to pixels by mmrnd; the outer rectangle spans 4 to
		// 55 mm across and 4 to 50 mm down, inside that area.
		setSize(mmrnd(4.0 + 49.0 + 6.0), mmrnd(4.0 + 46.0 + 4.0));
		// The last argument is true only when settings were supplied at construction.
		com_rotary10 = new EcapRotary10(this, "Shutter", 3.5, settings!=null);
		com_rotary16 = new EcapRotary16(this, "Mode", 3.5, settings!=null);
		com_connector = new EcapAirborn31(this, 4.0);
		com_rgb = new EcapDB2NB(this, 9, 4.0, 270);
		com_rs232 = new EcapCircle(this, 4.0, 9.0);		
		com_power = new EcapCircle(this, 4.0, 11.0);
		com_updwn = new EcapCircle(this, 4.0, 2.0);
		
		// With no layout manager, each part stays at the absolute millimetre position set below.
		swingSetLayout(null);
		swingAdd(com_rotary10);
		swingAdd(com_updwn);
		swingAdd(com_rotary16);	
		swingAdd(com_rs232);	
		swingAdd(com_rgb);
		swingAdd(com_power);
		swingAdd(com_connector);
		
		com_rotary10.setLocation(mmrnd(7.0), mmrnd(9.0));
		com_rotary16.setLocation(mmrnd(26.0), mmrnd(9.0));
		com_connector.setLocation(mmrnd(19.0), mmrnd(41.0));
		com_rgb.setLocation(mmrnd(7.0), mmrnd(26.0));
		com_rs232.setLocation(mmrnd(41.0), mmrnd(10.0));
		com_power.setLocation(mmrnd(41.0), mmrnd(24.0));
		com_updwn.setLocation(mmrnd(20.5), mmrnd(13.0));
		
		
		setFont(new Font("SansSerif", Font.PLAIN, scaledFontSize(10)));
		setSettings(settings);
	}
	public void swingPaint(Graphics g) {
		g.setColor(MuiStyle.foreColor);
		FontMetrics fm = getFontMetrics(g.getFont());
		g.drawRect(mmrnd(  4.0), mmrnd(  4.0), mmrnd( 51.0), mmrnd( 46.0));
		g.drawRect(mmrnd(  5.0), mmrnd(  5.0), mmrnd( 49.0), mmrnd( 44.0));
		// The title baseline is one pixel above the outer rectangle's top edge at 4 mm, so the
		// text sits just outside the box.
		g.drawString("TMC-9700 REAR VIEW", mmrnd(5.0), mmrnd(4.0)-1);
		drawCenteredStringAbove(g, fm, "SHUTTER", com_rotary10);
		drawCenteredStringAbove(g, fm, "MODE", com_rotary16);
		drawCenteredStringAbove(g, fm, "UP", com_updwn);
		drawCenteredStringBelow(g, fm, "DWN", com_updwn);
		drawCenteredStringAbove(g, fm, "DIGITAL", com_connector);
		drawCenteredStringAbove(g, fm, "PWR", com_power);
		drawCenteredStringAbove(g, fm, "RGB", com_rgb);
		drawCenteredStringAbove(g, fm, "RS-232", com_rs232);
	}
	// set display info based on settings
	public void setSettings(PulnixTM1010Settings settings) {
		this.settings = settings;
		if (settings == null) return;
		com_rotary10.setSwitch(settings.shutter);
	}
	public PulnixTM1010Settings getSettings() {
		return settings;
	}
	public void muiAction(Object source, Object event, Object action) {
		// With no settings, events change nothing and the notifee is not called.
		if (settings == null) return;
		// Events from any other source leave settings unchanged but still notify.
		if (source.equals(com_rotary10))
			settings.shutter = com_rotary10.getSwitch();
		if (notifee != null)
			notifee.muiAction(this, settings, null);
	}
	public void setCameraState(CameraState s) {
		// A CameraState that is not a PulnixTM1010Settings throws ClassCastException; null passes
		// the cast and clears settings.
		setSettings((PulnixTM1010Settings) s);
	}
	public CameraState getCameraState() {
		return getSettings();
	}
}
