/*
 * Holds shared AWT state: the main frames, the screen size, an optional limit on the usable screen
 * area, and a wait cursor applied across registered windows. The work area comes from WinPeer when
 * it reports one and from the full screen otherwise. Any limits set through
 * setScreenWorkAreaLimits then narrow it. setWaitCursor and setDefaultCursor nest by counting, so
 * calls must be paired.
 */
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.Vector;

class MuiAWT
	{
	public static Frame mainFrame=null, mainFrameApparent=null;
	public static Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();	//entire screen, not work area
	/**
	 * A value of -1 means no limit is set for that side.
	 */
	private static int swaLeft=-1,swaTop=-1,swaWidth=-1,swaHeight=-1;
	public static void setScreenWorkAreaLimits(int l,int t,int w,int h) {
		swaWidth=Math.min(w,screenSize.width);
		swaHeight=Math.min(h,screenSize.height);
		// Keeps the area on screen; with a 1920x1080 screen, l=1500 and w=800 give left
		// min(1500,1120)=1120, and a negative l gives 0.
		swaLeft=Math.max(0,Math.min(l,screenSize.width-w));
		swaTop=Math.max(0,Math.min(t,screenSize.height-h));
		}
	public static Rectangle getScreenWorkArea() {
		// Raises x and y and lowers width and height to respect the limits; each unset limit
		// leaves its field alone.
		Rectangle r=getScreenWorkAreaUnbounded();
		r.x=(swaLeft>=0) ? Math.max(swaLeft,r.x) : r.x;
		r.y=(swaTop>=0) ? Math.max(swaTop,r.y) : r.y;
		r.width=(swaWidth>=0) ? Math.min(swaWidth,r.width) : r.width;
		r.height=(swaHeight>=0) ? Math.min(swaHeight,r.height) : r.height;
		return r;		
		}
	public static Rectangle getScreenWorkAreaUnbounded()
		{
		int r[]=new int[4];
		// r comes back as left, top, right and bottom, which are converted to width and height;
		// for example, {0,0,1920,1040} gives a 1920x1040 rectangle.
		if (WinPeer.SystemParametersInfoWorkArea(r))
			{return new Rectangle(r[0],r[1],r[2]-r[0],r[3]-r[1]);}
		else
			{return new Rectangle(0,0,screenSize.width,screenSize.height);}	//default to full screen dimensions
		}
	public static Rectangle getScreenArea() {return new Rectangle(0,0,screenSize.width,screenSize.height);}
	public static int getScreenWorkWidth() {return (swaWidth>=0) ? swaWidth : screenSize.width;}
	public static int getScreenWorkHeight() {return (swaHeight>=0) ? swaHeight : screenSize.height;}

	public static int maxScrollRange=32767;
	private static boolean displayFrozen=false;						//when frozen, setWaitCursor() and setDefaultCursor() do nothing
	public static boolean isDisplayFrozen() {return displayFrozen;}
	public static void setDisplayFrozen(boolean to) {displayFrozen=to;}
	public static Vector windowList=new Vector();	//windows that get the wait cursor
	public static Object windowShowHideLock=new Object();
	private static int waitCursorCount=0;
	private static Object waitCursorLock=new Object();			//same lock for all calls on setWaitCursor and setDefaultCursor
	private static Cursor waitCursor=Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR),
	                      defaultCursor=Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	public static final void setWaitCursor() {
		if (isDisplayFrozen()) {return;}
		synchronized (waitCursorLock) {
			// Only the first of nested calls changes cursors; later calls just count.
			if (waitCursorCount++!=0) return;
			try {for (int i=0;i<windowList.size();i++)
				{Window co=(Window)windowList.elementAt(i); if (co.getCursor().equals(defaultCursor)) co.setCursor(waitCursor);}
				}
			catch (ArrayIndexOutOfBoundsException ae) {;}
			}
		}
	public static final void setDefaultCursor() {
		// A frozen display skips the count as well as the cursor change.
		if (isDisplayFrozen()) {return;}
		synchronized (waitCursorLock) {
			// Cursors return to default only when the count drops back to zero, after the last
			// matching setWaitCursor.
			if (--waitCursorCount!=0) return;
			try {for (int i=0;i<windowList.size();i++)
				{ Window co=(Window)windowList.elementAt(i); if (co.getCursor().equals(waitCursor)) co.setCursor(defaultCursor);}
				}
			catch (ArrayIndexOutOfBoundsException ae) {;}
			}
		}
	}
