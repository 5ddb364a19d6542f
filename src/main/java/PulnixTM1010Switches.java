/*
 * Renders the TM1010 rear panel with a shutter rotary, a sixteen-position mode rotary, an up/down
 * button and passive connectors. Only the shutter rotary is tied to a settings object. The
 * constructor builds and places the controls, then calls setSettings to show the stored shutter
 * position. muiAction copies a changed shutter position into the shared settings and notifies the
 * listener, while swingPaint draws a rounded housing outline and the labels.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/* package protected */ class PulnixTM1010Switches extends Ecap
    implements MuiInputee, CameraControl
{
    MuiInputee notifee;
    PulnixTM1010Settings settings;

    EcapRotary10 com_rotary10;
    EcapRotary16 com_rotary16;

    EcapAirborn31 com_connector;
    EcapBNC com_bnc;

    EcapCircle com_rs232;
    EcapCircle com_power;
    EcapCircle com_updwn;

    final int pad = 4;

    public PulnixTM1010Switches (MuiInputee notifee, PulnixTM1010Settings settings)
    {
	super (4.0);
	this.notifee = notifee;
	this.settings = settings;

	this.setSize (mmrnd (74.0), mmrnd (59.0));
	// The final flag is true only when settings were given.
	com_rotary10 = new EcapRotary10 (this, "Shutter", 3.5, settings != null);

	com_rotary16 = new EcapRotary16 (this, "Mode", 3.5, settings != null);

	com_connector = new EcapAirborn31 (this, 4.0);
	com_bnc = new EcapBNC (this, 4.0);

	com_rs232 = new EcapCircle (this, 4.0, 9.0);
	com_power = new EcapCircle (this, 4.0, 11.0);
	com_updwn = new EcapCircle (this, 4.0, 2.0);

	// Each location below adds the 4-unit border to the control's offset within the housing.
	this.swingSetLayout (null);
	this.swingAdd (com_rotary10);
	this.swingAdd (com_updwn);
	this.swingAdd (com_rotary16);
	this.swingAdd (com_rs232);
	this.swingAdd (com_bnc);
	this.swingAdd (com_power);
	this.swingAdd (com_connector);

	com_bnc.setLocation (mmrnd (4+8), mmrnd (4+26));
	com_power.setLocation (mmrnd (4+42), mmrnd (4+26));

	com_rotary10.setLocation (mmrnd (4+8), mmrnd (4+6));
	com_rotary16.setLocation (mmrnd (4+28), mmrnd (4+6));
	com_rs232.setLocation (mmrnd (4+45), mmrnd (4+6));
	com_connector.setLocation (mmrnd (4+20), mmrnd (4+44));

	com_updwn.setLocation (mmrnd (4+22), mmrnd (4+9));

	this.setFont (new Font("SansSerif", Font.PLAIN, scaledFontSize(10)));
	// This call comes after all controls exist, because setSettings writes to the shutter rotary.
	this.setSettings (settings);
    }

    public
    void swingPaint (Graphics g) {
	g.setColor (MuiStyle.foreColor);
	FontMetrics fm = this.getFontMetrics (g.getFont());

	// flair1 sets both the horizontal radius of the outer end arcs and how far the straight edges
	// stop short of each side.
	int flair1 = 8;

	// outer outline of the rounded housing
	{
	    int inset = flair1;
	    int rx = mmrnd (inset) - mmrnd (0.0);
	    int lx = 0 + inset;
	    int top = 0;
	    int bot = 51 - top;

	    // With lx at 8, the top and bottom edges run from 12 to 62 at heights 4 and 55.
	    // Half-ellipses of width 2*rx, centred on those end points, close the shape: the right one
	    // sweeps clockwise from 90 degrees and the left one counter-clockwise.
	    g.drawLine (mmrnd (lx + 4), mmrnd (top + 4), mmrnd (66 - lx + 4), mmrnd (top + 4));
	    g.drawLine (mmrnd (lx + 4), mmrnd (bot + 4), mmrnd (66 - lx + 4), mmrnd (bot + 4));
	    g.drawArc (mmrnd (66 - lx + 4) - rx, mmrnd (top + 4), 2 * rx, mmrnd (bot - top), 90, -180);
	    g.drawArc (mmrnd (lx + 4) - rx, mmrnd (top + 4), 2 * rx, mmrnd (bot - top), 90, +180);

	}

	// inner outline, same straight edges with a smaller corner radius
	{
	    int flair2 = 5;
	    int inset = flair2;
	    // The inner outline keeps the same straight-edge end points but moves in one unit at top
	    // and bottom. Its arcs use mmrnd(7) instead of mmrnd(8), so it sits inside the outer
	    // outline.
	    int rx = mmrnd (-0+2+inset) - mmrnd (0.0);
	    int lx = 0 + flair1;
	    int top = 1;
	    int bot = 51 - top;

	    g.drawLine (mmrnd (lx + 4), mmrnd (top + 4), mmrnd (66 - lx + 4), mmrnd (top + 4));
	    g.drawLine (mmrnd (lx + 4), mmrnd (bot + 4), mmrnd (66 - lx + 4), mmrnd (bot + 4));
	    g.drawArc (mmrnd (66 - lx + 4) - rx, mmrnd (top + 4), 2 * rx, mmrnd (bot - top), 90, -180);
	    g.drawArc (mmrnd (lx + 4) - rx, mmrnd (top + 4), 2 * rx, mmrnd (bot - top), 90, +180);
	}

	g.drawString ("TM-1010 REAR VIEW", mmrnd (5), mmrnd (4)-1);
	drawCenteredStringAbove (g, fm, "VIDEO", com_bnc);
	drawCenteredStringAbove (g, fm, "POWER", com_power);
	drawCenteredStringAbove (g, fm, "DIGITAL", com_connector);
	drawCenteredStringAbove (g, fm, "RS-232", com_rs232);
	drawCenteredStringAbove (g, fm, "MODE", com_rotary16);
	drawCenteredStringAbove (g, fm, "SHUTTER", com_rotary10);

	drawCenteredStringAbove (g, fm, "UP", com_updwn);
	drawCenteredStringBelow (g, fm, "DWN", com_updwn);
    }

    public
    void setSettings (PulnixTM1010Settings settings) {
	this.settings = settings;
	if (settings == null)
	    return;

	// Set the camera switches based on the supplied settings.

	com_rotary10.setSwitch (settings.shutter);
    }

    public
    PulnixTM1010Settings getSettings () {
	return settings;
    }

    public
	void muiAction (Object source, Object action, Object object) {
	// Without settings, control changes are ignored and not forwarded.
	if (settings == null)
	    return;

	if (source.equals (com_rotary10))
	    settings.shutter = com_rotary10.getSwitch ();

	// An event from any other source leaves settings unchanged but still notifies the listener.
	if (notifee != null)
	    notifee.muiAction (this, settings, null);
    }

    // CameraControl

    public
	void setCameraState (CameraState state) {
	// A state of another CameraState subtype fails the cast with ClassCastException. A null state
	// passes the cast and clears the stored settings.
	setSettings ((PulnixTM1010Settings)state);
    }

    public
	CameraState getCameraState () {
	return getSettings ();
    }
}
