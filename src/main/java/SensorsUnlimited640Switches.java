/*
 * Draws a rear-panel picture of the camera, with switches and connectors placed in millimetres
 * through mmrnd. It keeps the two switches in step with a SensorsUnlimited320Settings object.
 * Switch events write intext or exposure into that object and notify notifee. setCurrentSettings
 * pushes the values into the switches, and getCurrentSettings returns a clone. With null settings
 * the switches are built with a false flag and events are ignored.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class SensorsUnlimited640Switches extends Ecap implements MuiInputee, CameraControl
{
	MuiInputee notifee;

	SensorsUnlimited320Settings settings;

	EcapRotary16 com_exposure;
	EcapDB2N com_37pin;
	EcapLever2 com_intext;
	EcapCircle com_power;
	EcapBNC com_video;
	EcapBNC com_trigger;
		
	final int pad = 4;
	
	public SensorsUnlimited640Switches(MuiInputee notifee, SensorsUnlimited320Settings settings)
	{
		super(2.5D);

		this.notifee = notifee;
		this.settings = settings;

		com_exposure = new EcapRotary16(this,"Exposure Time",4.0,settings != null);
		com_intext   = new EcapLever2(this,"Int/Ext",4.0,4.0,5.0,settings != null);
		com_37pin = new EcapDB2N(this,37,3.0,180);
		com_power = new EcapCircle(this,2.5,15.0);
		com_video =   new EcapBNC(this,"Video Out",4.0);
		com_trigger = new EcapBNC(this,"Trigger In",4.0);

		// The panel is 104 mm square. swingPaint frames it with a 95 mm rectangle starting at 4
		// mm.
		setSize(mmrnd(104.0),mmrnd(104.0));
		
		swingSetLayout(null);
		
		swingAdd(com_intext);
		swingAdd(com_exposure);
		swingAdd(com_trigger);
		swingAdd(com_power);
		swingAdd(com_video);
		swingAdd(com_37pin);
		
		com_intext.setLocation(  mmrnd(19.0),mmrnd(26.0));
		com_exposure.setLocation(mmrnd(39.0),mmrnd(34.0));
		com_trigger.setLocation( mmrnd(14.0),mmrnd(49.0));
		com_video.setLocation(   mmrnd(52.0),mmrnd(74.0));
		com_37pin.setLocation(   mmrnd(74.0),mmrnd(12.0));
		com_power.setLocation(   mmrnd(22.0),mmrnd(73.0));
		
		setCurrentSettings(settings);
	}

	public void muiAction(Object comp, Object event, Object token)
	{
		if (settings == null) return;

		// Only Integer events change a field. The settings object itself, not a copy, is then
		// passed to notifee.
		if (comp.equals(com_intext)   && event instanceof Integer) settings.intext = ((Integer)event).intValue();
		if (comp.equals(com_exposure) && event instanceof Integer) settings.exposure = ((Integer)event).intValue();

		if (notifee != null) notifee.muiAction(this,settings,null);
	}

	public void swingPaint(Graphics g)
	{
		g.setFont(new Font("SansSerif",Font.PLAIN,scaledFontSize(10)));
		g.setColor(MuiStyle.foreColor);

		FontMetrics fm = getFontMetrics(g.getFont());
		
		g.drawRect(mmrnd(4.0),mmrnd(4.0),mmrnd(95.0),mmrnd(95.0));
		g.drawString("SU64 REAR VIEW",mmrnd(4.0),mmrnd(4.0)-1);

		drawCenteredStringAbove(g,fm,"INT",com_intext);
		drawCenteredStringBelow(g,fm,"EXT",com_intext);

		drawCenteredStringBelow(g,fm,"TRIGGER IN",com_trigger);
		drawCenteredStringBelow(g,fm,"VIDEO OUT",com_video);
		drawCenteredStringBelow(g,fm,"POWER/TEC",com_power);
		
		drawCenteredStringBelow(g,fm,"EXPOSURE",com_exposure,0);
		drawCenteredStringBelow(g,fm,"TIME",com_exposure,1);
		
		String string;
		
		// Draws the label vertically one character at a time, 8 mm apart. DIGITAL starts at 27 mm,
		// then 35 mm and so on, and INTERFACE starts at 19 mm.
		string = "DIGITAL"; for (int i=0; i<string.length(); i++) g.drawChars(new char[]{string.charAt(i)},0,1,mmrnd(88.0),mmrnd(23+i*8+4));
		string = "INTERFACE"; for (int i=0; i<string.length(); i++) g.drawChars(new char[]{string.charAt(i)},0,1,mmrnd(94.0),mmrnd(15+i*8+4));
	}

	public SensorsUnlimited320Settings getCurrentSettings()
	{
		if (settings == null) return null;
		return (SensorsUnlimited320Settings)settings.clone();
	}

	public void setCurrentSettings(SensorsUnlimited320Settings settings)
	{
		this.settings = settings;

		if (settings != null)
		{
			com_intext.setState(settings.intext);
			com_exposure.setSwitch(settings.exposure);
		}
	}

	/**
	 * A non-null state of any other class throws ClassCastException here.
	 */
	public void setCameraState(CameraState state) { setCurrentSettings((SensorsUnlimited320Settings)state); }

	public CameraState getCameraState() { return getCurrentSettings(); }
}
