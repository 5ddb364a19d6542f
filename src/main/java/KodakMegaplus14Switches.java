/*
 * Draws a camera control unit's front panel as five simulated controls, two levers and three
 * rotary switches, and keeps them in step with one settings object. setCurrentSettings moves the
 * controls to match the field values, and muiAction writes a moved control back into its field and
 * forwards the same settings object to the notifee. getCurrentSettings hands out a clone. Sizes
 * and positions are given in millimetres and converted with mmrnd; swingPaint adds the outline box
 * and the captions above the controls.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class KodakMegaplus14Switches extends Ecap implements MuiInputee, CameraControl {

    MuiInputee		notifee;
    /**
     * Stored as the caller's object, not a copy, so muiAction writes straight into whatever
     * setCurrentSettings was given.
     */
    KodakMegaplus14Settings	settings;
    EcapRotaryPanel	com_exposure;
    EcapRotaryPanel	com_mode;
    EcapRotaryPanel	com_gain;
    EcapLever2		com_shutter;
    EcapLever2		com_black;
    static final int pad = 4;
    String cameraTitle, cameraModel;

    public KodakMegaplus14Switches(MuiInputee notifee,
				KodakMegaplus14Settings settings,
				String camera,
				String model)
    {
	super(pad);
	this.notifee = notifee;
	this.settings = settings;
	this.cameraTitle = camera;
	this.cameraModel = model;
	com_black = new EcapLever2(this,
			    "Black Level", 3.0, 4.0, 6.0, true);
	com_shutter = new EcapLever2(this,
			    "Shutter", 3.0, 4.0, 6.0, true);
	String[] gainLabels = { "-6dB", "0dB", "+6dB", "+12dB", "+18dB" };
	com_gain = new EcapRotaryPanel(this,
			    "Gain", 5, gainLabels, 1.2, 5.0, 10.0,
				     MathX.toRadians(270.0), true);
	String[] modeLabels = { "Trig.", "Cont.", "Ctrl.", "Comp." };
	com_mode = new EcapRotaryPanel(this, 
			    "Mode", 4, modeLabels, 1.2, 5.0, 10.0,
				     MathX.toRadians(270.0), true);
	String[] exposureLabels = { "10ms", "20ms", "50ms", "100ms", "200ms", "500ms" };
	com_exposure = new EcapRotaryPanel(this,
			    "Exposure", 6, exposureLabels, 1.4, 5.0, 10.0,
				     MathX.toRadians(270.0), true);
	// The panel is 88 by 43 mm; each control below is centred vertically on the 24 mm line by
	// subtracting half its pixel height.
	setSize(mmrnd(88.0), mmrnd(43.0));
	// With a null layout, the setLocation calls below fix each control's position.
	swingSetLayout(null);
	swingAdd(com_shutter);
	swingAdd(com_exposure);
	swingAdd(com_mode);
	swingAdd(com_gain);
	swingAdd(com_black);
	com_shutter.setLocation(mmrnd(9.0),
			     mmrnd(24.0) - com_shutter.getHeight()/2);
	com_exposure.setLocation(mmrnd(18.0),
			      mmrnd(24.0) - com_exposure.getHeight()/2);
	com_mode.setLocation(mmrnd(35.0),
			     mmrnd(24.0) - com_mode.getHeight()/2);
	com_gain.setLocation(mmrnd(54.0),
			     mmrnd(24.0) - com_gain.getHeight()/2);
	com_black.setLocation(mmrnd(77.0),
			      mmrnd(24.0) - com_black.getHeight()/2);
	// Moves the controls to match the initial settings; null settings leaves them untouched.
	setCurrentSettings(settings);
    }

    public void swingPaint(Graphics g)
    {
	g.setFont(new Font("SansSerif", Font.PLAIN, scaledFontSize(10)));
	g.setColor(MuiStyle.foreColor);
	FontMetrics fm = getFontMetrics(g.getFont());
	g.drawRect(mmrnd(4.0),
		   mmrnd(4.0),
		   mmrnd(80.0),
		   mmrnd(35.0));
	// The baseline sits one pixel above the box's top edge, so the title appears just over the
	// outline.
	g.drawString("CONTROL UNIT FRONT VIEW",
		     mmrnd(4.0),
		     mmrnd(4.0) - 1);
	g.setFont(new Font("SansSerif", Font.PLAIN, scaledFontSize(9)));
	fm = getFontMetrics(g.getFont());
	// All captions share one baseline, 3 mm above the top edge of the highest control.
	int y_top = Math.min(com_shutter.getY(),
		    Math.min(com_exposure.getY(),
		    Math.min(com_mode.getY(),
		    Math.min(com_gain.getY(),
		    com_black.getY())))) - mmrnd(3.0);
	drawCenteredString(g, fm, "SHUTTER", com_shutter, y_top);
	drawCenteredString(g, fm, "EXPOSURE", com_exposure, y_top);
	drawCenteredString(g, fm, "MODE", com_mode, y_top);
	drawCenteredString(g, fm, "GAIN", com_gain, y_top);
	drawCenteredString(g, fm, "BLACK", com_black, y_top);
	// BLACK LEVEL takes two lines, so LEVEL is drawn one font height lower.
	drawCenteredString(g, fm, "LEVEL", com_black, y_top + fm.getHeight());
    }

    public void muiAction(Object source, Object par1, Object par2)
    {
	// With no settings object, control changes are ignored and the notifee is not called.
	if (settings == null)
	    return;
	// Lever state 0 gives the ON code and any other state gives the FO code; setCurrentSettings
	// uses the same mapping in reverse.
	if (source.equals(com_shutter))
	    settings.shutter = com_shutter.getState() == 0
			    ? IntX.CC('O', 'N')
			    : IntX.CC('F', 'O');
	if (source.equals(com_black))
	    settings.factoryBlack = com_black.getState() == 1;
	// Each position sets exposure to its label in ms; for example, position 3 gives 100.0. Any
	// other position leaves exposure unchanged.
	if (source.equals(com_exposure))
	    switch (com_exposure.getSwitch()) {
		case 0: settings.exposure = 10;  break;
		case 1: settings.exposure = 20;  break;
		case 2: settings.exposure = 50;  break;
		case 3: settings.exposure = 100; break;
		case 4: settings.exposure = 200; break;
		case 5: settings.exposure = 500; break;
	    }
	// Positions 0 to 4 give -6, 0, 6, 12 and 18, as labelled. Any other position leaves gain
	// unchanged.
	if (source.equals(com_gain))
	    switch (com_gain.getSwitch()) {
		case 0: settings.gain = -6; break;
		case 1: settings.gain = 0;  break;
		case 2: settings.gain = 6;  break;
		case 3: settings.gain = 12; break;
		case 4: settings.gain = 18; break;
	    }
	// Positions 0 to 3 follow the Trig., Cont., Ctrl. and Comp. labels and store the TR, CS, CD
	// and CO codes.
	if (source.equals(com_mode))
	    switch (com_mode.getSwitch()) {
		case 0: settings.trigmode = IntX.CC('T', 'R');
			break;
		case 1: settings.trigmode = IntX.CC('C', 'S');
			break;
		case 2: settings.trigmode = IntX.CC('C', 'D');
			break;
		case 3: settings.trigmode = IntX.CC('C', 'O');
			break;
	    }
	// Passes the live settings object, so later control moves also change what the notifee holds.
	if (notifee != null)
	    notifee.muiAction(this, settings, null);
    }

    public KodakMegaplus14Settings getCurrentSettings()
    {
	// Gives callers settings.clone() rather than the stored object, or null when none is set.
	return settings == null
		? (KodakMegaplus14Settings) null
		: (KodakMegaplus14Settings) settings.clone();
    }

    public void setCurrentSettings(KodakMegaplus14Settings newSetting)
    {
	// Keeps the reference itself, so later control moves change the caller's object.
	settings = newSetting;
	if (settings != null) {
	    com_shutter.setState(settings.shutter == IntX.CC('O', 'N')
				     ? 0 : 1);
	    com_black.setState(settings.factoryBlack ? 1 : 0);
	    // A trigmode that matches none of the four codes leaves the Mode switch where it was; gain
	    // or exposure values off the label list, such as gain 3, do the same.
	    if (settings.trigmode == IntX.CC('T', 'R'))
		com_mode.setSwitch(0);
	    if (settings.trigmode == IntX.CC('C', 'S'))
		com_mode.setSwitch(1);
	    if (settings.trigmode == IntX.CC('C', 'D'))
		com_mode.setSwitch(2);
	    if (settings.trigmode == IntX.CC('C', 'O'))
		com_mode.setSwitch(3);
	    switch (settings.gain) {
		case -6: com_gain.setSwitch(0); break;
		case 0:  com_gain.setSwitch(1); break;
		case 6:  com_gain.setSwitch(2); break;
		case 12: com_gain.setSwitch(3); break;
		case 18: com_gain.setSwitch(4); break;
	    }
	    // Exposure must equal a label value exactly, so 15.0 moves nothing.
	    if (settings.exposure == 10)  com_exposure.setSwitch(0);
	    if (settings.exposure == 20)  com_exposure.setSwitch(1);
	    if (settings.exposure == 50)  com_exposure.setSwitch(2);
	    if (settings.exposure == 100) com_exposure.setSwitch(3);
	    if (settings.exposure == 200) com_exposure.setSwitch(4);
	    if (settings.exposure == 500) com_exposure.setSwitch(5);
	}
    }

    public void setCameraState(CameraState cameraState) {
	// Throws ClassCastException for any other CameraState subtype; null passes the cast and clears
	// the settings.
	setCurrentSettings((KodakMegaplus14Settings) cameraState);
    }

    public CameraState getCameraState() {
	return getCurrentSettings();
    }

}
