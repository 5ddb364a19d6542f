/*
 * Draws a labelled rear view of the camera with its connectors, an exposure rotary switch and an
 * Int/Ext lever, all at absolute positions. Only the lever and the rotary carry data. muiAction
 * writes their positions into the shared settings object and passes it on to notifee, while
 * setCurrentSettings moves them to match a settings object. setCameraState and getCameraState
 * expose the same path through the CameraControl interface. With null settings, the panel only
 * displays and ignores input.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class SensorsUnlimited320Switches extends Ecap implements MuiInputee, CameraControl
{

	MuiInputee notifee;
	SensorsUnlimited320Settings settings;

	EcapRotary16 com_exposure;
	EcapSMB com_cblnk;
	EcapSMB com_cvideo;
	EcapSMB com_trig;
	EcapSMB com_pixclk;
	EcapSMB com_video;
	EcapSMB com_fsync;
	EcapDB2N com_37pin;
	EcapLever2 com_intext;
	EcapCircle com_cooler;
	EcapCircle com_power;
	final int pad = 4;
	// ----------------------------------------------------------------------------------
	public SensorsUnlimited320Switches(MuiInputee inputee, SensorsUnlimited320Settings thesettings)
	{
		super(2.5);
		this.notifee = inputee;
		this.settings = thesettings;
		// construct up
		com_cblnk = new EcapSMB(this, 4.0);
		com_cvideo = new EcapSMB(this, 4.0);
		com_trig = new EcapSMB(this, 4.0);
		com_pixclk = new EcapSMB(this, 4.0);
		com_video = new EcapSMB(this, 4.0);
		com_fsync = new EcapSMB(this, 4.0);
		// The last argument tells the two controls that can change settings whether settings were
		// given.
		com_exposure = new EcapRotary16(this, "Exposure", 4.0, thesettings != null);
		com_intext = new EcapLever2(this, "Int/Ext", 4.0, 4.0, 5.0, thesettings != null);
		com_37pin = new EcapDB2N(this, 37, 3.0, 180);
		com_cooler = new EcapCircle(this, 2.5, 15.0);
		com_power = new EcapCircle(this, 2.5, 15.0);
		// Width and height are the same sum, 24+24+25+4+24+6-4 = 103, passed through mmrnd. The
		// outline drawn in swingPaint spans 4 to 99, so it fits inside.
		setSize(mmrnd(24+24+25+4+24+2*3-4), mmrnd(24+24+25+4+24+2*3-4));
		// add up
		swingSetLayout(null);
		swingAdd(com_exposure);
		swingAdd(com_intext);
		swingAdd(com_cblnk);
		swingAdd(com_cvideo);
		swingAdd(com_trig);
		swingAdd(com_pixclk);
		swingAdd(com_video);
		swingAdd(com_fsync);
		swingAdd(com_cooler);
		swingAdd(com_power);
		swingAdd(com_37pin);
		// arrange up.
		com_exposure.setLocation(mmrnd(3+3+8), mmrnd(3+3+8));
		com_intext.setLocation(mmrnd(49), mmrnd(18));
		com_cblnk.setLocation(mmrnd(3+9+6), mmrnd(3+9+27));
		com_cvideo.setLocation(mmrnd(34), mmrnd(3+9+27));
		com_trig.setLocation(mmrnd(49), mmrnd(3+9+27));
		com_pixclk.setLocation(mmrnd(3+9+6), mmrnd(54));
		com_video.setLocation(mmrnd(34), mmrnd(54));
		com_fsync.setLocation(mmrnd(49), mmrnd(54));
		com_37pin.setLocation(mmrnd(74), mmrnd(14));
		com_cooler.setLocation(mmrnd(3+8+3), mmrnd(69));
		com_power.setLocation(mmrnd(3+8+15+3+15), mmrnd(69));
		// graft up
		setCurrentSettings(thesettings);
	}
	// ===================================================================================
	// GRAPHICAL INPUTS
	// -----------------------------------------------------------------------------------
	public void muiAction(Object source, Object event, Object extra)
	{
		// Without settings, events are ignored and nobody is notified.
		if (settings == null) return;
		// Lever position 0 stores 'i' and any other position stores 'e'. Events that are not an
		// Integer leave the fields alone.
		if (source.equals(com_intext) && event instanceof Integer) settings.intext = ((Integer)event).intValue() == 0 ? 'i' : 'e';
		if (source.equals(com_exposure) && event instanceof Integer) settings.exposure = ((Integer) event).intValue();
		// Once settings exist, notifee hears about every event, even one that changed nothing,
		// with the settings object itself as the event.
		if (notifee != null) notifee.muiAction(this, settings, null);
	}
	// ===================================================================================
	// GRAPHICS
	// -----------------------------------------------------------------------------------
	public void swingPaint(Graphics g)
	{
		g.setFont(new Font("SansSerif", Font.PLAIN, scaledFontSize(10)));
		g.setColor(MuiStyle.foreColor);
		FontMetrics fm = getFontMetrics(g.getFont());
		int offset;
		g.drawRect(mmrnd(4), mmrnd(4), mmrnd(95), mmrnd(95));
		// The title sits one pixel above the outline's top edge.
		g.drawString("SU320 REAR VIEW", mmrnd(4), mmrnd(4) - 1);
		// labels
		drawCenteredStringAbove(g, fm, "INT", com_intext);
		drawCenteredStringBelow(g, fm, "EXT", com_intext);
		drawCenteredStringAbove(g, fm, "EXPOSURE", com_exposure);
		drawCenteredStringBelow(g, fm, "CBLNK", com_cblnk);
		drawCenteredStringBelow(g, fm, "CVIDEO", com_cvideo);
		drawCenteredStringBelow(g, fm, "TRIG", com_trig);
		drawCenteredStringBelow(g, fm, "PIXCLK", com_pixclk);
		drawCenteredStringBelow(g, fm, "VIDEO", com_video);
		drawCenteredStringBelow(g, fm, "FSYNC", com_fsync);
		drawCenteredStringBelow(g, fm, "POWER", com_power);
		drawCenteredStringBelow(g, fm, "TE COOLER", com_cooler);
		//
		String vertdigital = "DIGITAL";
		offset = 8;
		// Letters are drawn one per row so they read vertically. Row ii sits at 25+ii*8+4, so the
		// seven letters of DIGITAL run from 29 to 77 before mmrnd.
		for (int ii = 0; ii < vertdigital.length(); ++ii)
			g.drawChars((new char[] { vertdigital.charAt(ii) }), 0, 1, mmrnd(88), mmrnd(25+ii*offset+offset/2));
		//
		String vertinterface = "INTERFACE";
		offset = 8;
		// Same scheme at x 94 starting from 17: the nine letters of INTERFACE run from 21 to 85.
		for (int ii = 0; ii < vertinterface.length(); ++ii)
			g.drawChars((new char[] { vertinterface.charAt(ii) }), 0, 1, mmrnd(94), mmrnd(17+ii*offset+offset/2));
	}
	// ===================================================================================
	// PROPERTIES API
	// -----------------------------------------------------------------------------------
	public SensorsUnlimited320Settings getCurrentSettings()
	{
		// Returns null when no settings are held. Otherwise it returns a clone rather than the
		// object that muiAction edits.
		if (settings==null) return null;
		return (SensorsUnlimited320Settings) settings.clone();
	}
	// ---------------------------------------------------------------------------------------------
	public void setCurrentSettings(SensorsUnlimited320Settings thesettings)
	{
		// Keeps the given object itself, so later muiAction calls edit it in place. An intext of
		// 105 puts the lever at 0, and any other value puts it at 1.
		settings = thesettings;
		if (settings != null)
			{
			com_intext.setState(settings.intext==105 ? 0 : 1);
			com_exposure.setSwitch(settings.exposure);
			}
	}
	// CameraControl interface
	public void setCameraState(CameraState thestate)
	{setCurrentSettings((SensorsUnlimited320Settings) thestate);}
	/**
	 * Returns the clone from getCurrentSettings, or null when there are no settings.
	 */
	public CameraState getCameraState()
	{return getCurrentSettings();}
}
