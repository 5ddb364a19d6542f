/*
 * Shows a viewer's shortcut icon panel in a separate dialog placed just below the viewer frame,
 * and forwards key presses to that panel. On the first show it changes the window's extended style
 * through WinPeer.
 */
import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class ImageViewer1ShortcutDialog extends MuiDialog implements KeyListener {
    MuiIconPanel pan_icon;
    
	public ImageViewer1ShortcutDialog(MuiFrame frame, MuiInputee inputee, ImageObj obj, ImageViewer1 viewer,MuiIconPanel pan_icon,Rectangle frameBounds,Rectangle screenBounds){
		super(frame,inputee,viewer.getTitle()+eTcs()+"Shortcuts",false,100);
		this.pan_icon = pan_icon;
		this.setSubTitle(viewer,new MoiFrases(getClass()),"Shortcuts");
		this.swingSetLayout(new BorderLayout());
		this.swingAdd(BorderLayout.CENTER,pan_icon);
		// pack must run before setLocation, because the bottom clamp uses the packed height.
		pack();
		// Worked example: a frame at y=100 with height 500 has its bottom at 600. With a screen
		// height of 768 and a dialog height of 200, min(600, 568) is 568, so the dialog is pulled
		// up to fit and is never placed above screenBounds.y.
		this.setLocation(Math.max(screenBounds.x,frameBounds.x),
						 Math.max(screenBounds.y,Math.min(frameBounds.y+frameBounds.height,screenBounds.height-this.size().height)));
		addKeyListener(this);
	}
	public void dispose() {
		super.dispose();
	}
    /**
     * This ensures the style change runs only on the first show of each dialog instance.
     */
    private boolean first=true;
    public void show(){
        super.show();
        if (first){
        	first=false;
        	// Any WinPeerException is swallowed, which leaves the dialog shown with its existing
        	// style.
        	try {
				// minimize, add tool-window extended style (0x80), then restore
				WinPeer.SetShowWindow(super.gethWnd(),6);
				WinPeer.SetExWindowStyle(super.gethWnd(),WinPeer.GetExWindowStyle(super.gethWnd())|0x80);
				WinPeer.SetShowWindow(super.gethWnd(),9);
			} catch (WinPeerException e) {
			}
        }
    }

	public void keyTyped(KeyEvent event) {}
	/**
	 * Only pressed keys reach the icon panel, with this dialog as the source; typed and released
	 * keys are ignored.
	 */
	public void keyPressed(KeyEvent event) {
		pan_icon.muiAction(this,event,null);
	}
	public void keyReleased(KeyEvent event) {}
}
