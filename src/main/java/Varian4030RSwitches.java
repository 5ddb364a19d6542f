/*
 * Draws a boxed side view of a camera's controls: a BNC connector, a lit Ext/Int button and a
 * 16-position Frame Time rotary switch. It keeps a Varian4030RSettings in step with them. Clicking
 * a control updates the held settings in muiAction and forwards them to the notifee.
 * setCurrentSettings works the other way, pushing values into the controls. The settings object is
 * kept by reference, while getCurrentSettings hands out a clone; the CameraControl methods wrap
 * these two.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/*
*  Switches for the Varian 4030r.
*/
class Varian4030RSwitches extends Ecap
								implements MuiInputee, CameraControl {
	MuiInputee notifee;
	Varian4030RSettings settings;
	EcapRotaryPanel com_frametime;
	EcapLitButton com_extint;
	EcapBNC com_inout;
	final int pad = 4;
	String cameraTitle, cameraModel;

	public Varian4030RSwitches(MuiInputee aNotifee, Varian4030RSettings aSettings,
						String aCameraTitle, String aCameraModel) {
		super(4.);
		// verstall is the shared center line: each control's y is mmrnd(verstall) minus half its
		// height, so all three sit level.
		double horstall = 31., verstall = 19., clearance = 3.;
		notifee = aNotifee;
		settings = aSettings;
		cameraTitle = aCameraTitle;
		cameraModel = aCameraModel;

		com_extint = new EcapLitButton(this, "Ext/Int", clearance, 8., 8.,
			"Ext", "Int", Color.red.darker(), Color.red.brighter());

		com_inout = new EcapBNC(this, clearance);

		// Only positions 4, 8 and 12 of the 16 are labeled, with "12", "0" and "4".
		String[] sw_labels = { "", "", "", "", "12", "", "", "", 
							   "0", "", "", "", "4", "", "", "" };
		com_frametime = new EcapRotaryPanel(this, "Frame Time", 16, sw_labels,
			clearance, 5., 7.,
			MathX.toRadians(360.), true);

		setSize(mmrnd(56.), mmrnd(33.));

		swingSetLayout(null);

		swingAdd(com_inout);
		swingAdd(com_extint);
		swingAdd(com_frametime);

		com_inout.setLocation(mmrnd(9.), mmrnd(verstall) -
			com_inout.getHeight()/2);
		com_extint.setLocation(mmrnd(21.), mmrnd(verstall) - com_extint.getHeight()/2);
		com_frametime.setLocation(mmrnd(horstall),
						mmrnd(verstall) - com_frametime.getHeight()/2);

		setCurrentSettings(aSettings);
    }

	public void swingPaint(Graphics g) {

		g.setFont(new Font("SansSerif", Font.PLAIN, scaledFontSize(10)));
		g.setColor(MuiStyle.foreColor);
		FontMetrics fm = getFontMetrics(g.getFont());

		// The border is inset by pad on every side of the 56 by 33 panel.
		g.drawRect(mmrnd(pad), mmrnd(pad), mmrnd(56-pad*2), mmrnd(33-pad*2));

		// drawString places text by its baseline, so the title sits just above the border's top
		// edge.
		g.drawString("SENSOR SIDE VIEW", mmrnd(pad), mmrnd(pad)-1);

		g.setFont(new Font("SansSerif", Font.PLAIN, scaledFontSize(9)));
		fm = getFontMetrics(g.getFont());

		// Labels go 3 mmrnd units above the highest of the three controls, so none overlaps a
		// control.
		int ulabely = Math.min(com_inout.getY(), Math.min(com_extint.getY(), com_frametime.getY()))
						- mmrnd(3.);
		int blabely = Math.max(com_inout.getY()+com_inout.getHeight(),
							Math.max(com_extint.getY()+com_extint.getHeight(),
							com_frametime.getY()+com_frametime.getHeight())) + mmrnd(3.);

		drawCenteredString(g, fm, "IN/OUT", com_inout, ulabely);
		drawCenteredString(g, fm, "EXT/INT", com_extint, ulabely);
		drawCenteredString(g, fm, "FRAME TIME", com_frametime, ulabely);
	}

    public void  muiAction(Object source, Object data, Object extra) {
		// With no settings held, control clicks are ignored and the notifee hears nothing.
		if (settings == null)
			return;

		if (source.equals(com_extint))
			settings.extint = (com_extint.getState() == 0)
								? 101 : 105;

		if (source.equals(com_frametime))
			settings.frametime = (com_frametime.getSwitch()+8)%16;

		if (notifee != null)
			notifee.muiAction(this, settings, null);
    }

//////////////////////////////
//  Custom "get" and "set".
//////////////////////////////

	public Varian4030RSettings getCurrentSettings() {
		// A clone keeps callers from changing the live settings that the controls edit.
		if (settings == null)
			return null;
		return (Varian4030RSettings) settings.clone();
	}

	public void setCurrentSettings(Varian4030RSettings aSettings) {
		// Stored before the null check, so passing null detaches the controls and later clicks do
		// nothing.
		this.settings = aSettings;

		if (aSettings == null)
			return;

		com_extint.setState((aSettings.extint == 101) ? 0 : 1);
		// Adding 8 again undoes muiAction's offset, since 8 + 8 is 16, which is 0 mod 16:
		// frametime 0 puts the switch at 8.
		com_frametime.setSwitch((aSettings.frametime+8)%16);
	}

/////////////////////
// CameraControl
/////////////////////

	public void setCameraState(CameraState state) {
		// Any other CameraState subtype throws ClassCastException here; null passes and detaches
		// the controls.
		setCurrentSettings((Varian4030RSettings)state);
	}

	public CameraState getCameraState() {
		return getCurrentSettings();
	}
}
