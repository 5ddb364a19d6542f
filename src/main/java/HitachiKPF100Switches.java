/*
 * Draws a scaled rear view of the camera and its junction box: connectors, mode/FD/shutter DIP
 * switches and their labels. It also acts as the editor for a HitachiKPF100Settings object that
 * the caller shares with it. When a switch changes, muiAction writes the new positions into that
 * object in place and forwards it to the notifee. setCurrentSettings goes the other way, pushing
 * stored values into the widgets. With null settings the switches are built disabled, and events
 * are ignored.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

//---------------------------------------------------------------------------
// HitachiKPF100Switches
//---------------------------------------------------------------------------

class HitachiKPF100Switches extends Ecap implements MuiInputee, CameraControl {

	/**
	 * Told through muiAction(this, settings, null) after each handled switch change; may be null.
	 */
	MuiInputee notifee;
	/**
	 * Shared by reference, never copied: muiAction changes the caller's object directly.
	 */
	HitachiKPF100Settings settings;

	// --- Instance Fields

	EcapBNC     com_video;
	EcapMDR 	com_26pin;
	EcapBNC     com_trigb;
	EcapBNC 	com_bnc2;
	EcapBNC     com_bnc3;
	EcapBNC		com_triga;

	/**
	 * Mode switch with three positions; its position index is stored in settings as mode minus
	 * one.
	 */
	EcapHorzDip com_mode;
	EcapHorzDip com_fd;
	EcapHorzDip com_shutter;

	EcapCircle  com_power;
	EcapCircle  com_power2;
	EcapCircle  com_camera;


	final int pad = 4;

	String cameraTitle;
	String cameraModel;

	//-- HitachiKPF100Switches -----------------------------------------------

	public HitachiKPF100Switches(MuiInputee notifee, HitachiKPF100Settings settings, String title, String model, int fontheight) {
		super(4.0);
		this.notifee = notifee;
		this.settings = settings;
		this.cameraTitle = title;
		this.cameraModel = model;

		// only the KP-F100 has a video out connector
		if (this.cameraModel.equals("KP-F100")) {
			// Only the exact model string "KP-F100" gets a video connector. Elsewhere com_video
			// stays null, which is why it is null-checked before use.
			com_video	= new EcapBNC(this,pad);
		}

		com_26pin  	= new EcapMDR(this,pad,26);
		com_trigb  	= new EcapBNC(this,2.0);
		com_bnc2	= new EcapBNC(this,2.0);
		com_bnc3	= new EcapBNC(this,2.0);
		com_triga 	= new EcapBNC(this,2.0);

		String[] mode_labels = { "", "" };
		// The last argument enables the switch only when a settings object exists.
		com_mode 	= new EcapHorzDip(this,"Mode",4.5,3,1,mode_labels,2.0,2.0,0.5,(settings!=null));
		String[] fd_labels = { "", "" };
		com_fd	 	= new EcapHorzDip(this,"FD",4.5,2,1,fd_labels,2.0,2.0,0.5,(settings!=null));
		// The four shutter switches map, in order, to A0, A1, A2 and RM; muiAction and
		// setCurrentSettings use the same indices 0–3.
		String[] shutter_labels = { "", "A0", "", "A1", "", "A2", "", "RM" };
		com_shutter	= new EcapHorzDip(this,"Shutter",4.5,2,4,shutter_labels,2.0,2.0,0.5,(settings!=null));

		com_power 	= new EcapCircle(this,4.0,9.0);		// DC IN/SYNC
		com_power2 	= new EcapCircle(this,4.0,4.5);		// DC IN
		com_camera  = new EcapCircle(this,4.0,5.5);		// CAMERA

		// The outer size is 43 by 68 units with pad on each side, passed through mmrnd; all later
		// positions use the same units.
		setSize(mmrnd(pad+43+pad),mmrnd(pad+68+pad));
		// Without a layout manager, the setLocation calls below are the only placement.
		swingSetLayout(null);

		swingAdd(com_power);
		swingAdd(com_shutter);

		if (com_video!=null) swingAdd(com_video);

		swingAdd(com_mode);
		swingAdd(com_fd);
		swingAdd(com_26pin);
		swingAdd(com_trigb);
		swingAdd(com_bnc2);
		swingAdd(com_power2);
		swingAdd(com_camera);
		swingAdd(com_bnc3);
		swingAdd(com_triga);


		//--

		if (com_video!=null) com_video.setLocation(mmrnd(pad+30),mmrnd(pad+4));

		com_26pin.setLocation(mmrnd(pad+8),mmrnd(pad+32));

		com_power.setLocation(mmrnd(8),mmrnd(8));

		com_mode .setLocation(mmrnd(7),mmrnd(24));
		com_fd	 .setLocation(mmrnd(37),mmrnd(24));
		com_shutter .setLocation(mmrnd(19),mmrnd(14));

		com_trigb .setLocation(mmrnd(pad+11),mmrnd(pad+50));

		com_bnc2 .setLocation(mmrnd(pad+20),mmrnd(pad+50));
		com_bnc3 .setLocation(mmrnd(pad+19),mmrnd(pad+60));

		com_triga .setLocation(mmrnd(pad+30),mmrnd(pad+60));
		com_power2.setLocation(mmrnd(pad+30),mmrnd(pad+50));

		com_camera.setLocation(mmrnd(pad+6),mmrnd(pad+59));

		// Runs after every widget exists, because it writes into them; with null it leaves the
		// widgets at their defaults.
		this.setCurrentSettings(settings);

	}

	//-- swingPaint ----------------------------------------------------------

	public void swingPaint(Graphics g) {

		String title = cameraTitle + " REAR VIEW";

		g.setFont(new Font("SansSerif",Font.PLAIN,scaledFontSize(10)));

		g.setColor(MuiStyle.foreColor);
		FontMetrics fm = getFontMetrics(g.getFont());

		int t4 = mmrnd(2+2);
		// Camera outline: both sides use the same 43-unit span, with the title baseline one pixel
		// above its top edge.
		g.drawRect(t4,t4,mmrnd(pad+43+pad-4*2),mmrnd(pad+43+pad-4*2));
		g.drawString(title,t4,t4-1);

		drawCenteredStringAbove(g,fm,"DIGITAL OUT",com_26pin);
		if (cameraModel.equals("KP-F100")) {
			drawCenteredStringAbove(g,fm,"VIDEO OUT",com_video);
		}
		drawCenteredStringAbove(g,fm,"DC IN/SYNC",com_power);
		drawCenteredStringAbove(g,fm,"FD",com_fd);
		drawCenteredStringAbove(g,fm,"MODE",com_mode);
		drawCenteredStringAbove(g,fm,"SHUTTER",com_shutter);

		g.setFont(new Font("Monospaced",Font.PLAIN,scaledFontSize(8)));
		fm = getFontMetrics(g.getFont());

		Point oy = com_mode.getLocation();
		Rectangle ome0  = com_mode.getRect(0,0);
		// Position numbers 1–3 go below each mode switch slot: slot bottom plus one unit plus one
		// font height.
		g.drawString("1",oy.x+ome0.x,oy.y+ome0.y+ome0.height+mmrnd(1)+fm.getHeight());
		Rectangle ome1  = com_mode.getRect(0,1);
		g.drawString("2",oy.x+ome1.x,oy.y+ome1.y+ome1.height+mmrnd(1)+fm.getHeight());
		Rectangle ome2  = com_mode.getRect(0,2);
		g.drawString("3",oy.x+ome2.x,oy.y+ome2.y+ome2.height+mmrnd(1)+fm.getHeight());

		Point ox = com_fd.getLocation();
		Rectangle ome00 = com_fd.getRect(0,0);
		// OFF sits under FD position 0 and ON under position 1, matching fd = (index != 0).
		g.drawString("OFF",ox.x+ome00.x+ome00.width-fm.stringWidth("Off"),ox.y+ome00.y+ome00.height+mmrnd(1)+fm.getHeight());
		Rectangle ome01 = com_fd.getRect(0,1);
		g.drawString(" ON",ox.x+ome01.x,ox.y+ome01.y+ome01.height+mmrnd(1)+fm.getHeight());

		//--

		g.setFont(new Font("SansSerif",Font.PLAIN,scaledFontSize(10)));
		fm = getFontMetrics(g.getFont());

		// Junction box outline, drawn below the camera outline and around the lower six
		// connectors.
		int y1 = mmrnd(48+4);
		int x1 = mmrnd(3+1);
		int w1 = mmrnd(pad+38+pad-3*2);
		int h1 = mmrnd(pad+18+pad-3*2);
		g.drawRect(x1,y1,w1,h1);
		g.drawString("JUNCTION BOX",x1,y1-1);

		// Lowest bottom edge of the bottom connector row, so all three labels share one baseline;
		// adding ascent+1 puts the text just below the deepest connector.
		int sy = Math.max(com_camera.getHeight() + com_camera.getY(),
			   Math.max(com_bnc3.getHeight() + com_bnc3.getY(),
						com_triga.getHeight() + com_triga.getY()));
		sy += fm.getAscent() + 1;

		drawCenteredString(g,fm,"CAMERA",com_camera,sy);
		drawCenteredString(g,fm,"HD IN",com_bnc3,sy);
		drawCenteredString(g,fm,"TRIG-A",com_triga,sy);

		// Same baseline rule for the upper junction-box row (TRIG-B, DC IN, VIDEO), which sits 10
		// units higher.
		sy = Math.max(com_trigb.getHeight() + com_trigb.getY(),
			  Math.max(com_power2.getHeight() + com_power2.getY(),
					   com_bnc2.getHeight() + com_bnc2.getY()));
		sy += fm.getAscent() + 1;

		drawCenteredString(g,fm,"TRIG-B",com_trigb,sy);
		drawCenteredString(g,fm,"DC IN",com_power2,sy);
		drawCenteredString(g,fm,"VIDEO",com_bnc2,sy);

	}

	//-- muiAction -----------------------------------------------------------

	public void muiAction(Object source, Object arg0, Object arg1) {
		// Without a settings object, events change nothing and nobody is notified.
		if (settings==null) return;
		if ((source.equals(com_mode)) && (arg0 instanceof int[])) {
			// arg0 holds one selected position per switch; index 0–2 becomes mode 1–3.
			settings.mode = ((int[]) arg0)[0] + 1;
		}
		if ((source.equals(com_fd)) && (arg0 instanceof int[])) {
			settings.fd = ((int[]) arg0)[0] != 0;
		}
		if ((source.equals(com_shutter)) && (arg0 instanceof int[])) {
			// Any non-zero position counts as on for each shutter bit.
			settings.sda0 = ((int[]) arg0)[0] != 0;
			settings.sda1 = ((int[]) arg0)[1] != 0;
			settings.sda2 = ((int[]) arg0)[2] != 0;
			settings.rm   = ((int[]) arg0)[3] != 0;
		}
		// Notification follows any event once settings exist, even one from an unmatched source,
		// and passes the shared object rather than a copy.
		if (notifee!=null) {
			notifee.muiAction(this,settings,null);
		}
	}

	// get current camera settings
	public HitachiKPF100Settings getCurrentSettings() {
		if (settings==null) {
			return null;
		}
		// Returns a clone, so changes by the caller do not reach the view; null settings give
		// null.
		return (HitachiKPF100Settings) settings.clone();
	}

	// set current camera settings
	public void setCurrentSettings(HitachiKPF100Settings x) {
		// Keeps the reference itself, so later switch changes write into x.
		settings = x;
		if (x!=null) {

			// Trigger flags are only shown as connector highlighting.
			com_triga.setHighlighted(x.triga);
			com_trigb.setHighlighted(x.trigb);

			int state_mode[] = { 0 };
			// Converts mode back to a 0-based index, e.g. mode 2 selects position 1.
			state_mode[0] = x.mode - 1;
			com_mode.setState(state_mode);

			int state_fd[] = { 0 };
			state_fd[0] = x.fd ? 1 : 0;
			com_fd.setState(state_fd);

			int state_shutter[] = { 0,0,0,0 };
			state_shutter[0] = x.sda0 ? 1 : 0;
			state_shutter[1] = x.sda1 ? 1 : 0;
			state_shutter[2] = x.sda2 ? 1 : 0;
			state_shutter[3] = x.rm ? 1 : 0;
			com_shutter.setState(state_shutter);

		}
	}

	// CameraControl interface ===============================================

	public void setCameraState(CameraState x) {
		// Any CameraState other than HitachiKPF100Settings throws ClassCastException; null passes
		// through and leaves the widgets as they are.
		setCurrentSettings((HitachiKPF100Settings) x);
	}

	public CameraState getCameraState() {
		return getCurrentSettings();
	}

}
