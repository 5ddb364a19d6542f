/*
 * Draws the TM-1020 rear panel as an Ecap with shutter and mode rotary switches, a connector, a
 * BNC jack and two circles, all placed by millimetre positions and labelled in swingPaint. It
 * edits a PulnixTM1010Settings: setSettings pushes settings.shutter onto the shutter rotary, and
 * muiAction copies that rotary back and notifies the inputee. The CameraControl methods cast
 * camera states to and from that settings type.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class PulnixTM1020Switches
	extends Ecap
	implements MuiInputee, CameraControl {
	MuiInputee notifee;
	PulnixTM1010Settings settings;

	EcapRotary10 com_rotary10; // shutter
	EcapRotary16 com_rotary16; // mode
	EcapAirborn31 com_connector;
	EcapBNC com_bnc; // video out
	EcapCircle com_power;
	EcapCircle com_updwn;

	final int pad = 4;

	public PulnixTM1020Switches(
		MuiInputee inputee,
		PulnixTM1010Settings settings) {
		super(4.0);

		this.notifee = inputee;
		this.settings = settings;

		// The panel is 60 mm less padding on both sides: 60 - 2*4 = 52 mm square.
		setSize(mmrnd(60.-pad*2), mmrnd(60.-pad*2));

		com_rotary10 = new EcapRotary10(this, "Shutter", 3.5, settings != null);
		com_rotary16 = new EcapRotary16(this, "Mode", 3.5, settings != null);

		com_connector = new EcapAirborn31(this, 4.0); 

		com_bnc = new EcapBNC(this, 4.0);
		com_power = new EcapCircle(this, 4.0, 11.0);
		com_updwn = new EcapCircle(this, 4.0, 2.0);

		swingSetLayout(null);

		swingAdd(com_rotary10);
		swingAdd(com_rotary16);
		swingAdd(com_updwn);
		swingAdd(com_connector);
		swingAdd(com_power);
		swingAdd(com_bnc);

		com_rotary10.setLocation(mmrnd(10.0), mmrnd(7.0));
		com_rotary16.setLocation(mmrnd(24.0), mmrnd(7.0));
		com_connector.setLocation(mmrnd(14.0), mmrnd(24.0));
		com_bnc.setLocation(mmrnd(34.0), mmrnd(34.0));
		com_power.setLocation(mmrnd(11.0), mmrnd(32.0));
		com_updwn.setLocation(mmrnd(39.0), mmrnd(12.0));

		setFont(new Font("SansSerif", Font.PLAIN, scaledFontSize(10)));
		setSettings(settings);
	}

	public void swingPaint(Graphics g) {
		g.setColor(MuiStyle.foreColor);

		FontMetrics fm = getFontMetrics(g.getFont());

		// Double border: the outer frame starts at 4 mm with sides of 60 - 16 = 44 mm, and the
		// inner frame starts at 5 mm with sides of 42 mm.
		g.drawRect(mmrnd(4.0), mmrnd(4.0), mmrnd(60.-pad*4), mmrnd(60.-pad*4));
		g.drawRect(mmrnd(5.0), mmrnd(5.0), mmrnd(60.-pad*4-2), mmrnd(60.-pad*4-2));

		g.drawString("TM-1020 REAR VIEW", mmrnd(5.0), mmrnd(4.0)-1);

		drawCenteredStringBelow(g, fm, "POWER", com_power);
		drawCenteredStringBelow(g, fm, "VIDEO", com_bnc);

		drawCenteredStringAbove(g, fm, "UP", com_updwn);
		drawCenteredStringBelow(g, fm, "DWN", com_updwn);

		drawCenteredStringBelow(g, fm, "DIGITAL", com_connector);

		drawCenteredStringBelow(g, fm, "SHUTTER", com_rotary10);
		drawCenteredStringBelow(g, fm, "MODE", com_rotary16);
	}

	// settings

	public void setSettings(PulnixTM1010Settings x) {
		settings = x;

		// With null settings the rotary keeps its current position. Only the shutter rotary is
		// driven from settings; the mode rotary is never set here.
		if (settings == null) return;

		com_rotary10.setSwitch(settings.shutter);
	}

	public PulnixTM1010Settings getSettings() {
		return settings;
	}

	public void muiAction(Object who, Object what, Object how) {
		// Without settings nothing is stored and the inputee is not notified. An action from any
		// other component still notifies, passing the unchanged settings.
		if (settings == null) return;

		if (who.equals(com_rotary10)) {
			settings.shutter = com_rotary10.getSwitch();
		}

		if (notifee != null) notifee.muiAction(this, settings, null);
	}

	// interface CameraControl - do casting

	public void setCameraState(CameraState c_state) {
		// Throws ClassCastException unless c_state is a PulnixTM1010Settings or null.
		setSettings((PulnixTM1010Settings) c_state);
	}

	public CameraState getCameraState() {
		return getSettings();
	}

}
