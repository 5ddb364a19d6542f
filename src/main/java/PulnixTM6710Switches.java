/*
 * Builds a scaled picture of the camera's back panel from child components at fixed positions, and
 * binds only the ten-position shutter switch to a settings object. Settings come in through
 * setSettings or setCameraState, which move that switch to the stored position. When a child
 * reports an action, muiAction writes the switch back into the settings and passes them on to the
 * notifee.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
Draws the TM-6710 rear view with its switches and connectors.
*/
class PulnixTM6710Switches extends Ecap implements MuiInputee, CameraControl
{
	MuiInputee notifee;
	PulnixTM1040Settings settings;
	EcapRotary10 com_rotary10;
	EcapRotary16 com_rotary16;
	EcapAirborn51 com_connector;
	EcapBNC com_bnc;
	EcapCircle com_power;
	EcapCircle com_updwn;
	final int pad = 4;



public PulnixTM6710Switches(MuiInputee notifee, 
	PulnixTM1040Settings settings)
{ 
	super(4.0);
	this.notifee = notifee;
	this.settings = settings;
	
	
	setSize(mmrnd(54.0), mmrnd(47.0));
	// The last argument is true only when settings were given.
	com_rotary10 = new EcapRotary10(this, "Shutter",3.0,settings != null);
	com_rotary16 = new EcapRotary16(this, "Mode",3.0,settings != null);
	com_connector = new EcapAirborn51(this, 4.0);
	com_bnc = new EcapBNC(this, 4.0);
	com_power = new EcapCircle(this, 3.0, 11.0);
	com_updwn = new EcapCircle(this, 4.0, 2.0);

	// With no layout manager, each child is placed only by its setLocation call below, so the
	// order of adds does not set position.
	swingSetLayout(null);
	swingAdd(com_bnc);
	swingAdd(com_rotary10);
	swingAdd(com_power);
	swingAdd(com_updwn);
	swingAdd(com_rotary16);
	swingAdd(com_connector);

	com_rotary10.setLocation(mmrnd(20.0), mmrnd(9.0));
	com_rotary16.setLocation(mmrnd(28.0), mmrnd(18.0));
	com_bnc.setLocation(mmrnd(7.0), mmrnd(7.0));
	com_connector.setLocation(mmrnd(14.0), mmrnd(31.5));
	com_power.setLocation(mmrnd(37.0), mmrnd(7.0));
	com_updwn.setLocation(mmrnd(22.0), mmrnd(24.0));

	setFont(new Font("SansSerif", Font.PLAIN, 
			scaledFontSize(10)));
	// Runs last because setSettings moves com_rotary10, which must exist by then.
	setSettings(settings);
}


public void swingPaint(Graphics g)
{
	g.setColor(MuiStyle.foreColor);
	FontMetrics fm = getFontMetrics(g.getFont());

	g.drawRect(mmrnd(4.0), mmrnd(4.0), mmrnd(46.0), mmrnd(39.0));
	g.drawRect(mmrnd(5.0), mmrnd(5.0), mmrnd(44.0), mmrnd(37.0));
	g.drawString("TM-6710 REAR VIEW", mmrnd(5.0), mmrnd(4.0)-1);

	g.setFont(new Font("SansSerif", Font.PLAIN, 
			scaledFontSize(9)));
	// Metrics are re-read so the centring matches the smaller label font.
	fm = getFontMetrics(g.getFont());

	drawCenteredStringBelow(g, fm, "POWER", com_power);
	drawCenteredStringBelow(g, fm, "VIDEO", com_bnc);
	drawCenteredStringBelow(g, fm, "DIGITAL", com_connector);

	drawCenteredStringAbove(g, fm, "SHUTTER", com_rotary10);
	drawCenteredStringAbove(g, fm, "UP", com_updwn);
	drawCenteredStringBelow(g, fm, "DWN", com_updwn);
	drawCenteredStringBelow(g, fm, "MODE", com_rotary16);
}

public void setSettings(PulnixTM1040Settings settings)
{
	this.settings = settings;
	if(settings == null) return;
	com_rotary10.setSwitch(settings.shutterPos);
}

public PulnixTM1040Settings getSettings()
{
    return settings;
}

public void muiAction(Object src, Object cmd, Object info)
{
	// Without settings, actions are ignored and nothing is forwarded.
	if(settings == null) return;
	if(src.equals(com_rotary10))
		settings.shutterPos = com_rotary10.getSwitch();
	// The notifee hears about every child action, not only shutter changes, and receives this
	// panel and the settings.
	if(notifee != null)
		notifee.muiAction(this, settings, null);
}

public void setCameraState(CameraState state)
{ setSettings((PulnixTM1040Settings)state); }

public CameraState getCameraState()
{ return getSettings(); }

}
