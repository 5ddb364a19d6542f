/*
 * Shows a camera rear panel built from connector and switch widgets at fixed positions, either
 * editable or view-only. The constructor creates the widgets and makes the two rotary switches and
 * the DIP switch editable only when a settings object is given. It then places every widget
 * absolutely, and swingPaint adds the border and labels. Any widget action is passed on to the
 * notifee together with the held settings.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class HitachiKPF200Switches extends Ecap implements MuiInputee, CameraControl {
MuiInputee notifee;
CameraState settings; /* null for view only */
EcapBNC com_video;
EcapMDR com_26pin;
EcapCircle com_power;
EcapCircle com_remote1;
EcapRotary16 com_mode1;
EcapRotary16 com_mode2;
EcapHorzDip com_remote;
final int pad = 4;
String cameraTitle;
String cameraModel;

public HitachiKPF200Switches(MuiInputee notifee, CameraState current,
                        String cameraTitle, String cameraModel, int modelID) {
    super(4.0);

    this.notifee = notifee;
    this.settings = current;
    this.cameraTitle = cameraTitle;
    this.cameraModel = cameraModel;

    com_video = new EcapBNC(this, pad);
    com_26pin = new EcapMDR(this, pad, 26);
    com_power = new EcapCircle(this,pad,9.);
    com_remote1 = new EcapCircle(this,pad,6.);
    // The final argument fixes editability at construction, and setting settings later does not
    // change it.
    com_mode1 = new EcapRotary16(this,"Mode 1", pad, current != null);
    com_mode2 = new EcapRotary16(this,"Mode 2", pad, current != null);
    com_remote = new EcapHorzDip(this,"REMOTE",pad,2,1,
                       new String[] { "OFF", "ON" },2,2,.5,current != null);

    setSize(mmrnd(64),mmrnd(64));
    // With no layout manager each widget stays exactly where it is placed below, so positions must
    // keep it inside the 64-unit square set above.
    swingSetLayout(null);
    swingAdd(com_power);
    swingAdd(com_video);
    swingAdd(com_remote1);
    swingAdd(com_remote);
    swingAdd(com_mode1);
    swingAdd(com_mode2);
    swingAdd(com_26pin);
    com_video.setLocation(mmrnd(27),mmrnd(9));
    com_power.setLocation(mmrnd(10),mmrnd(9));
    com_remote1.setLocation(mmrnd(47),mmrnd(9));
    com_remote.setLocation(mmrnd(9),mmrnd(24));
    com_mode1.setLocation(mmrnd(9),mmrnd(33));
    com_mode2.setLocation(mmrnd(43),mmrnd(33));
    com_26pin.setLocation(mmrnd(19),mmrnd(50));
    setCurrentSettings(current);
    }

/** draws the rear panel outline and the connector labels */
public void
swingPaint(Graphics g) {
    g.setFont(new Font("SansSerif", Font.PLAIN, scaledFontSize(10)));
    g.setColor(MuiStyle.foreColor);
    FontMetrics fontstats = getFontMetrics(g.getFont());

    // Two nested rectangles one unit apart form a double border inside the panel square.
    g.drawRect(mmrnd(4), mmrnd(4), mmrnd(56), mmrnd(56));
    g.drawRect(mmrnd(5), mmrnd(5), mmrnd(54), mmrnd(54));
    // The title's baseline sits one pixel above the top edge of the outer rectangle.
    g.drawString((cameraTitle)+" REAR VIEW", mmrnd(4), mmrnd(4)-1);
    drawCenteredStringAbove(g,fontstats,"DC IN/SYNC",com_power);
    drawCenteredStringAbove(g,fontstats,"VIDEO OUT",com_video);
    drawCenteredStringAbove(g,fontstats,"REMOTE 1",com_remote1);
    drawCenteredStringAbove(g,fontstats,"REMOTE",com_remote);
    drawCenteredStringAbove(g,fontstats,"MODE 1",com_mode1);
    drawCenteredStringAbove(g,fontstats,"MODE 2",com_mode2);
    drawCenteredStringAbove(g,fontstats,"D.OUT/REMOTE 2",com_26pin);
    }

public void
muiAction(Object source, Object info, Object more) {
    if (settings == null) return; // presentation only
    // The notifee receives the held settings object itself, not a clone, so changes it makes show
    // up in this panel's state.
    if (notifee != null)
        notifee.muiAction(this, settings, null);
    }

public CameraState
getCurrentSettings() {
    if (settings == null)
        return null;
    // A clone is returned so callers cannot change the held settings through the result.
    return (CameraState) settings.clone();
    }

public void
setCurrentSettings(CameraState current) {
    // Keeps the given reference without copying. Passing null makes muiAction do nothing, though
    // the widgets keep the editability chosen at construction.
    settings = current;
    }

public void setCameraState(CameraState current) {setCurrentSettings(current);}
public CameraState getCameraState() {return getCurrentSettings();}

}
