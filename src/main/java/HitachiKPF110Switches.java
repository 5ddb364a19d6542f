/*
 * Draws a rear view of the camera and a junction box, each with its connectors, and places the
 * mode, FD and shutter DIP switches as child widgets. The switches stay in step with a
 * HitachiKPF100Settings object in both directions. setCurrentSettings pushes the stored fields
 * into the widgets. muiAction writes switch changes back into that same object and passes it on to
 * notifee. With no settings, the DIP switches get false as their last argument and muiAction
 * ignores every event.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

class HitachiKPF110Switches extends Ecap
implements MuiInputee, CameraControl {
	MuiInputee notifee;
	HitachiKPF100Settings settings;
	EcapBNC com_video;
	EcapKPF52 com_52pin;
	EcapBNC com_trigb;
	EcapBNC com_bnc2,com_bnc3,com_triga;
	EcapHorzDip com_mode,com_fd,com_shutter;
	EcapCircle com_power,com_power2,com_camera;
	final int pad=4;

	public HitachiKPF110Switches(MuiInputee notifee,HitachiKPF100Settings settings) {
		super(4.0);
		this.notifee=notifee;
		this.settings=settings;
		com_video=new EcapBNC(this,"Video",pad);
		com_52pin=new EcapKPF52(this,pad);
		com_trigb=new EcapBNC(this,2);
		com_bnc2=new EcapBNC(this,2);
		com_bnc3=new EcapBNC(this,2);
		com_triga=new EcapBNC(this,2);
		// The final argument is true only when a settings object was supplied. The position and
		// switch counts (3,1 / 2,1 / 2,4) match how muiAction reads the state arrays: one entry
		// for mode, one for FD and four for shutter.
		com_mode=new EcapHorzDip(this,"Mode",4.5,3,1,new String[]{"",""},2,2,0.5,settings!=null);
		com_fd=new EcapHorzDip(this,"FD",4.5,2,1,new String[]{"OFF","ON"},2,2,0.5,settings!=null);
		// Eight labels for four two-position switches: each switch gets a blank label and a number
		// from 0 to 3.
		com_shutter=new EcapHorzDip(this,"Shutter",4.5,2,4,new String[]{"","0","","1","","2","","3"},2,2,0.5,settings!=null);
		com_power=new EcapCircle(this,4,9);
		com_power2=new EcapCircle(this,4,4.5);
		com_camera=new EcapCircle(this,4,5.5);
		// The box drawn from 4 to 57 and the junction box drawn from 62 to 82 both fit inside this
		// 61 by 86 area.
		setSize(mmrnd(61),mmrnd(86));
		// With no layout manager, the setLocation calls below fix each widget's position;
		// otherwise a layout could move them.
		swingSetLayout(null);
		swingAdd(com_52pin);
		swingAdd(com_power);
		swingAdd(com_mode);
		swingAdd(com_fd);
		swingAdd(com_shutter);
		swingAdd(com_video);
		swingAdd(com_trigb);
		swingAdd(com_bnc2);
		swingAdd(com_power2);
		swingAdd(com_camera);
		swingAdd(com_bnc3);
		swingAdd(com_triga);
		com_video.setLocation(mmrnd(34),mmrnd(44));
		com_52pin.setLocation(mmrnd(7),mmrnd(12));
		com_mode.setLocation(mmrnd(24),mmrnd(24));
		com_fd.setLocation(mmrnd(22),mmrnd(34));
		com_power.setLocation(mmrnd(34),mmrnd(8));
		com_shutter.setLocation(mmrnd(42),mmrnd(24));
		com_trigb.setLocation(mmrnd(15),mmrnd(64));
		com_bnc2.setLocation(mmrnd(24),mmrnd(64));
		com_bnc3.setLocation(mmrnd(24),mmrnd(74));
		com_triga.setLocation(mmrnd(34),mmrnd(74));
		com_power2.setLocation(mmrnd(34),mmrnd(64));
		com_camera.setLocation(mmrnd(10),mmrnd(73));
		// Runs last, after every widget exists, because it calls methods on the DIP switches and
		// BNCs.
		setCurrentSettings(settings);
	}
	@Override
	public void muiAction(Object source,Object action,Object ex) {
		// Without settings, nothing is stored and notifee is not told of the action.
		if (settings == null) return;
		if (source.equals(com_mode) && action instanceof int[]) {
			// The stored mode is 1-based: position index 2 (labelled F) becomes mode 3, and
			// setCurrentSettings subtracts the 1 again.
			settings.mode = ( (int[])action )[0]+1;
		}
		if (source.equals(com_fd) && action instanceof int[]) {
			// Any nonzero index counts as on, and index 1 is the position labelled ON.
			settings.fd = ( (int[])action )[0]!=0;
		}
		if (source.equals(com_shutter) && action instanceof int[]) {
			// Switches 0 to 3 map in order to sda0 to sda3, so the array must hold at least four
			// entries.
			settings.sda0  =( (int[])action )[0]!=0;
			settings.sda1  =( (int[])action )[1]!=0;
			settings.sda2  =( (int[])action )[2]!=0;
			settings.sda3  =( (int[])action )[3]!=0;
		}
		// Fires for any source once settings exist, even one not matched above. It passes the live
		// settings object, not a clone.
		if (notifee!=null) notifee.muiAction(this,settings,null);
	}
	@Override
	public void swingPaint(Graphics g) {
		g.setFont(new Font("SansSerif",Font.PLAIN,scaledFontSize(10)));
		g.setColor(MuiStyle.foreColor);
		FontMetrics fm=getFontMetrics(g.getFont());
		g.drawRect(mmrnd(4),mmrnd(4),mmrnd(53),mmrnd(53));
		// The title's baseline sits one pixel above the top edge of the box, so the text rests on
		// the box.
		g.drawString("KP-F110 REAR VIEW",mmrnd(4),mmrnd(4)-1);
		drawCenteredStringAbove(g,fm,"SHUTTER",com_shutter);
		drawCenteredStringAbove(g,fm,"DC IN/SYNC",com_power);
		drawCenteredStringAbove(g,fm,"VIDEO",com_video);
		// Two stacked lines: DIGITAL is one text height above OUTPUT, which sits just above the
		// connector.
		drawCenteredString(g,fm,"DIGITAL",com_52pin,com_52pin.getY()-1-fm.getHeight());
		drawCenteredString(g,fm,"OUTPUT",com_52pin,com_52pin.getY()-1);
		g.drawString("FD",mmrnd(22),mmrnd(34)-1);
		g.setFont(new Font("Monospaced",Font.PLAIN,scaledFontSize(8)));
		fm=getFontMetrics(g.getFont());
		Point mp=com_mode.getLocation();
		Rectangle pr=com_mode.getRect(0,0);
		// getRect is relative to the widget, so the widget's location is added to it. 1T is
		// right-aligned 4 pixels inside the first position; 2T and F are left-aligned.
		g.drawString("1T",mp.x+pr.x+pr.width-fm.stringWidth("1T")-4,mp.y+pr.y-mmrnd(1)-1);
		pr=com_mode.getRect(0,1);
		g.drawString("2T",mp.x+pr.x,mp.y+pr.y-mmrnd(1)-1);
		pr=com_mode.getRect(0,2);
		g.drawString(" F",mp.x+pr.x,mp.y+pr.y-mmrnd(1)-1);
		// Draws an elbow from the bottom centre of the mode switch's 2T position to the top centre
		// of FD's ON position, bending halfway: with my0=100 and fy0=140, the horizontal run is at
		// y=120.
		Rectangle mrec=com_mode.getRect(0,1);
		int mx0=mp.x+mrec.x+mrec.width/2;
		int my0=mp.y+mrec.y+mrec.height;
		Point fp=com_fd.getLocation();
		Rectangle frec=com_fd.getRect(0,1);
		int fx0=fp.x+frec.x+frec.width/2;
		int fy0=fp.y+frec.y;
		g.drawLine(mx0,my0,mx0,my0+(fy0-my0)/2);
		g.drawLine(mx0,my0+(fy0-my0)/2,fx0,my0+(fy0-my0)/2);
		g.drawLine(fx0,my0+(fy0-my0)/2,fx0,fy0);
		g.setFont(new Font("SansSerif",Font.PLAIN,scaledFontSize(10)));
		fm=getFontMetrics(g.getFont());
		g.drawRect(mmrnd(4),mmrnd(62),mmrnd(40),mmrnd(20));
		g.drawString("JUNCTION BOX",mmrnd(4),mmrnd(62)-1);
		// One shared baseline for the bottom row of labels: the ascent plus one pixel below the
		// lowest of the three connectors, so no label overlaps a connector.
		int y=Math.max(com_camera.getHeight()+com_camera.getY(),Math.max(com_bnc3.getHeight()+com_bnc3.getY(),com_triga.getHeight()+com_triga.getY()))+fm.getAscent()+1;
		drawCenteredString(g,fm,"CAMERA",com_camera,y);
		drawCenteredString(g,fm,"HD IN",com_bnc3,y);
		drawCenteredString(g,fm,"TRIG-A",com_triga,y);
		// The same rule for the upper row of junction-box connectors.
		y=Math.max(com_trigb.getHeight()+com_trigb.getY(),Math.max(com_power2.getHeight()+com_power2.getY(),com_bnc2.getHeight()+com_bnc2.getY()))+fm.getAscent()+1;
		drawCenteredString(g,fm,"TRIG-B",com_trigb,y);
		drawCenteredString(g,fm,"DC IN",com_power2,y);
		drawCenteredString(g,fm,"VIDEO",com_bnc2,y);
	}
	/**
	 * Hands out a clone rather than the shared object. Returns null when no settings were set.
	 */
	public HitachiKPF100Settings getCurrentSettings() {
		if (settings==null) return null;
		return (HitachiKPF100Settings)settings.clone();
	}
	/**
	 * Keeps the caller's object itself, so later switch changes in muiAction write straight into
	 * it. setCameraState casts its argument to HitachiKPF100Settings before calling this.
	 */
	public void setCurrentSettings(HitachiKPF100Settings settings) {
		this.settings=settings;
		if (settings!=null) {
			com_triga.setHighlighted(settings.triga);
			com_trigb.setHighlighted(settings.trigb);
			// Converts the 1-based mode back to a position index.
			com_mode.setState(new int[]{settings.mode-1});
			com_fd.setState(new int[]{settings.fd?1:0});
			com_shutter.setState(new int[]{settings.sda0?1:0,settings.sda1?1:0,settings.sda2?1:0,settings.sda3?1:0});
		}
	}
//	CameraControl methods
	@Override
	public void setCameraState(CameraState s) { setCurrentSettings((HitachiKPF100Settings)s); }
	/**
	 * Gives the same clone, or null, as getCurrentSettings.
	 */
	@Override
	public CameraState getCameraState() { return getCurrentSettings(); }
}
