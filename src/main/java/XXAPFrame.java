/*
 * Builds the application's main window and runs its life cycle from startup checks to process
 * exit. The constructor publishes itself through shared XXAP, MuiAWT and MuiSystem statics, reads
 * display and GUI options from properties, and builds a style-dependent menu bar with every menu
 * disabled. It then shows the Splash canvas, runs license, key, display, age, date and AWT checks,
 * and cleans up the installation; showAndTell later enables the menus, adds the tray icon and
 * starts scripts. Menu and dialog events arrive through muiAction and are split between muiAction0
 * and muiAction1. Closing runs on ShutDown threads, which tear down windows and images, save
 * settings, may relaunch, and halt the JVM.
 */
import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

//=======================================
/**
 * XXAPFrame.java -- XCAP MainFrame
 */
class XXAPFrame extends MuiFrame implements Observer,WindowListener,MuiInputee,MouseListener {
	/**
	 * Lines drawn as the splash's first text block. When the display is frozen only the first
	 * element is used, so the array needs at least one element.
	 */
	private String[] splashText;
	/**
	 * The Images menu, or null when that menu isn't built. setImageList keeps its first two
	 * entries and rebuilds the rest.
	 */
	private MuiMenu menu_images;
	/**
	 * Prefix of every Window List item. muiAction0 recognizes such items by it and
	 * processWindowListPopUp strips it to get the window title, so building and parsing must see
	 * the same translated value.
	 */
	public static String mesgWindowList = "Window: ";
	public static String mesgImageList = "Image: ";
	private static String mesgCancel = "Cancel";
	static {
		MoiFrases frases = new MoiFrases("XXAPFrame");
		mesgWindowList = frases.xyz("Window: ");
		mesgImageList = frases.xyz("Image: ");
		mesgCancel = frases.xyz("Cancel");
		}

	/**
	 * Internal class IconTray.
	 */
	class IconTray extends TrayIcon implements MouseListener {
		public IconTray(Image im, boolean autosize) {
			super(im);
			this.setImageAutoSize(autosize);
			this.addMouseListener(this);
			}
		/**
		 * A right-button click sends the main window to the background task's minimized state; any
		 * other button restores it. Native failures are ignored.
		 */
		public void mouseClicked(MouseEvent ev) {
			try {
				long hwnd = XXAP.theMainFrame.gethWnd();
				if ((ev.getModifiers() & ev.BUTTON3_MASK) != 0) {
					WinPeer.BackgroundTaskMinimize(hwnd);
					}
				else {
					WinPeer.BackgroundTaskNormalize(hwnd);
					}
				}
			catch (WinPeerException e) {
				}
			}
		public void mousePressed(MouseEvent ev) {
			}
		public void mouseReleased(MouseEvent ev) {
			}
		public void mouseEntered(MouseEvent ev) {
			}
		public void mouseExited(MouseEvent ev) {
			}
		}
	//---------------------------------------

	/**
	 * Internal class _TrayIcon.
	 * Adds itself to the system tray when constructed.
	 */
	class _TrayIcon extends TrayIcon implements MouseListener {
		/**
		 * Unlike IconTray, this class registers itself with the system tray during construction.
		 * An AWTException from add leaves the icon unregistered and is not reported.
		 */
		public _TrayIcon(Image im, boolean autosize) {
			super(im);
			System.out.println("d");
			this.setImageAutoSize(autosize);
			this.addMouseListener(this);
			{
			System.out.println("e");
			try {
				if (SystemTray.getSystemTray() != null) {
					System.out.println("f");
					SystemTray.getSystemTray().add(this);
					System.out.println("g");
					}
				}
			catch (AWTException e) {
				}
			}
			}
		public void mouseClicked(MouseEvent ev) {
			try {
				long hwnd = XXAP.theMainFrame.gethWnd();
				if ((ev.getModifiers() & ev.BUTTON3_MASK) != 0) {
					WinPeer.BackgroundTaskMinimize(hwnd);
					}
				else {
					WinPeer.BackgroundTaskNormalize(hwnd);
					}
				}
			catch (WinPeerException e) {
				}
			}
		public void mousePressed(MouseEvent ev) {
			}
		public void mouseReleased(MouseEvent ev) {
			}
		public void mouseEntered(MouseEvent ev) {
			}
		public void mouseExited(MouseEvent ev) {
			}
		}
	//---------------------------------------

	/**
	 * Internal class Splash.
	 */
	class Splash extends Canvas implements ImageObserver,MouseListener {
		private Image splash_img;
		/**
		 * Value of background.style. paint compares it case-insensitively with tile, center,
		 * abovecenter and fill, and stretches the image for any other value, including the empty
		 * default.
		 */
		private String splash_style;
		private Color splash_color;
		/**
		 * The font, its line height, the target rectangle and the size it was computed for, all
		 * cached by paint. They are recomputed only when the canvas size differs from lastSize,
		 * not when the set of text lines changes.
		 */
		private Font lastFont = null;
		private int lastFontHeight;
		private Rectangle lastRect = null;
		private Dimension lastSize = null;
		/**
		 * Fixed canvas size from background.size.width and background.size.height. It stays null
		 * when either value is missing, non-positive or unparsable, and null means the canvas
		 * fills the screen work area.
		 */
		private Dimension sizeAs = null;
		private MuiFrame frame;
		/**
		 * Incremented at the end of every paint call and read through getUpdateCount.
		 */
		private int updatecount;
		/**
		 * splashJavaDope shows the Java runtime lines and splashNoKey shows the missing-key line.
		 * Both are switched by methods that also request a repaint.
		 */
		private boolean splashJavaDope = true;
		private boolean splashNoKey = false;
		public Splash(MuiFrame frame) {
			super();
			this.splash_img =
				Toolkit.getDefaultToolkit().getImage(
					XXAP.propToHomePath("background.image")
				);
			this.splash_style =
				XXAP.getPropS("background.style","");

			// Integer.decode accepts "0x336699", "#336699" and plain decimal. The mask keeps the
			// low 24 bits, so "-1" becomes 0xFFFFFF (white). A value outside int range, such as
			// "0xFF336699", throws and falls back to white.
			try {
				Integer rgb =
					Integer.decode(
						XXAP.getPropS(
							"background.color",
							"0xFFFFFF"
						)
					);
				this.splash_color = new Color(rgb.intValue() & 0xFFFFFF);
				}
			catch (NumberFormatException e) {
				this.splash_color = Color.white;
				}

			// Both dimensions must be positive: width "640" with height "0" leaves sizeAs null.
			// sizeAs is set only after both values parse, so a bad height also leaves it null.
			int width = 0, height = 0;
			try {
				width =
					Integer.decode(
						XXAP.getPropS("background.size.width","0")
					).intValue();
				height =
					Integer.decode(
						XXAP.getPropS("background.size.height","0")
					).intValue();
				if (width > 0 && height > 0) this.sizeAs = new Dimension(width,height);
				}
			catch (NumberFormatException e) {
				}
			this.setBackground(splash_color);
			if (this.sizeAs != null) {
				this.setSize(sizeAs);
				}
			else {
				Rectangle rectangle = MuiAWT.getScreenWorkArea();
				this.setSize(rectangle.width,rectangle.height);
				}
			// Starts loading the image and polls prepareImage up to 25 times, 10 ms apart, at most
			// about 250 ms in all, so the first paint is more likely to know the image's
			// dimensions. Data that arrives later triggers imageUpdate.
			try {
				for (int i=0; i<25; i++) {
					if (Toolkit.getDefaultToolkit().prepareImage(splash_img,-1,-1,this)) {
						break;
						}
					Thread.sleep(10);
					}
				}
			catch (InterruptedException e) {
				}
			}
		/**
		 * While the display is frozen, Canvas's own update runs, which clears the canvas to the
		 * background color before painting. Otherwise paint draws straight over the old content
		 * without clearing.
		 */
		public void update(Graphics g) {
			if (!MuiAWT.isDisplayFrozen()) {
				paint(g);
				}
			else {
				super.update(g);
				}
			}
		public void paint(Graphics g) {
			Dimension size = getSize();
			if (!MuiAWT.isDisplayFrozen()) {
				// Width and height stay at -1 until the loader knows them. In that case the canvas
				// is only filled with splash_color, and the text is drawn in gray.
				int width = splash_img.getWidth(this);
				int height = splash_img.getHeight(this);
				if (width > 0 && height > 0) {
					// Tiling shifts every odd row left by half an image width, giving a brick
					// pattern. With a 100-pixel-wide image, rows start at x 0, -50, 0, -50 and so
					// on down the canvas.
					if (this.splash_style.equalsIgnoreCase("tile")) {
						int j = 0;
						for (int y=0; y<size.height; y+=height,j++) {
							int x0 = (j&1) != 0 ? -width/2 : 0;
							for (int x=x0; x<size.width; x+=width) {
								g.drawImage(
									this.splash_img,
									x, y, x+width, y+height,
									0, 0, width, height,
									this
								);
								}
							}
						}
					else
					if (this.splash_style.equalsIgnoreCase("center")) {
						int areawidth = size.width;
						int areaheight = size.height;
						// The background is filled only when the image leaves some of the canvas
						// uncovered. On an 800x600 canvas a 200x100 image lands at (300,250). A
						// larger image gets negative offsets and is cropped equally on both sides.
						if (width < areawidth || height < areaheight) {
							g.setColor(splash_color);
							g.fillRect(0,0, size.width,size.height);
							}

						g.drawImage(
							this.splash_img,
							(areawidth-width)/2, (areaheight-height)/2,
							(areawidth-width)/2+width, (areaheight-height)/2+height,
							0, 0, width, height,
							this
						);
						}
					else
					if (this.splash_style.equalsIgnoreCase("abovecenter")) {
						int areawidth = size.width;
						int areaheight = size.height;
						// The image's bottom edge sits at mid-height: on a 600-pixel-high canvas a
						// 100-pixel image spans y 200 to 300. An image taller than half the canvas
						// is clamped to start at y 0.
						if (width < areawidth || height < areaheight) {
							g.setColor(splash_color);
							g.fillRect(0,0, size.width,size.height);
							}

						g.drawImage(
							this.splash_img,
							(areawidth-width)/2,
							Math.max(0,(areaheight/2)-height),
							(areawidth-width)/2+width, 
							Math.max(0,(areaheight/2)-height)+height,
							0, 0, width, height,
							this
						);
						}
					else
					if (this.splash_style.equalsIgnoreCase("fill")) {
						// Both fill and any unrecognized style stretch the whole image over the
						// whole canvas, ignoring its aspect ratio.
						g.drawImage(
							this.splash_img,
							0, 0, size.width, size.height,
							0, 0, width, height,
							this
						);
						}
					else
						g.drawImage(
							this.splash_img,
							0, 0, size.width, size.height,
							0, 0, width, height,
							this
						);

					// Text color used after an image is drawn; the style branches further down may
					// replace it.
					g.setColor(
						new Color(
							128,
							128,
							160
						)
					);
					}
				else {
					g.setColor(splash_color);
					g.fillRect(0,0, size.width,size.height);
					g.setColor(Color.gray);
					}
				}
			// Text is built as four blocks drawn in the order t1, t2, t4, t3, each in its own
			// color: splash text, missing-key notice, privilege notice and Java runtime lines. An
			// empty array contributes no lines.
			String[] t1 = splashText;
			String[] t2 = new String[0];
			// When frozen, the image is not redrawn, and t1 becomes the first splash line, a blank
			// line and the frozen message. The XOR inverts the background's RGB so the text
			// contrasts, e.g. a white background gives black text. The no-key block is not shown
			// in this state.
			if (MuiAWT.isDisplayFrozen()) {
				t1 = new String[3];
				t1[0] = splashText[0];
				t1[1] = "";
				t1[2] = mesgFrozen;
				g.setColor(new Color(getBackground().getRGB() ^ 0xFFFFFF));
				}
			else
			if (splashNoKey) {
				t2 = new String[2];
				t2[0] = "";
				t2[1] = mesgNoKey;
				}
			String[] t3 = new String[0];
			// Two lines come from standard system properties: runtime name and version, then VM
			// vendor and VM version. A missing property contributes an empty string.
			if (splashJavaDope) {
				t3 = new String[3];
				t3[0] = "";
				t3[1] = 
					System.getProperties().getProperty(
						"java.runtime.name",
						""
					) 
					+ ("  ") 
					+ System.getProperties().getProperty(
						"java.runtime.version",
						""
					);
				t3[2] = 
					System.getProperties().getProperty(
						"java.vm.vendor",
						""
					) 
					+ ("  ") 
					+ System.getProperties().getProperty(
						"java.vm.version",
						""
					);
				}
			String[] t4 = new String[0];
			// Privilege notice: super-user on Linux when the effective user id is 0, and
			// administrator on Windows when UAC is present and the user belongs to the local
			// administrators group.
			if (WinPeer.isLinux() && WinPeer.geteuid() == 0) {
				t4 = new String[2];
				t4[0] = "";
				t4[1] = mesgSuperUser;
				}
			if (WinPeer.isWindows() && WinPeer.hasWinUAC() && WinPeer.IsMemberAdminLocalGroup()) {
				t4 = new String[2];
				t4[0] = "";
				t4[1] = mesgAdmin;
				}
			// Layout is computed once per canvas size, into a rectangle set by style. For
			// isWatchGuardStyle on a 1000x800 canvas it is x 50, y 450, width 417, height 250,
			// with a fixed 20-point bold font. isCViewStyle and isICASStyle use the band from 60%
			// to 90% of the height. Other styles use the middle 80% both ways.
			if (lastSize == null || lastSize.width != size.width || lastSize.height != size.height) {
				lastRect = new Rectangle(0,0,size.width,size.height);
				lastFont = MuiStyle.largeMesgFont();
				if (XXAP.isWatchGuardStyle()) {
					lastRect.x = IntX.round(size.width * 0.05);
					lastRect.y = IntX.round(size.height * 9.0 / 16.0);
					lastRect.width = IntX.round(size.width / 2 / 1.2);
					lastRect.height = IntX.round(size.height * 3.0 / 8.0 / 1.2);
					lastFont = new Font("Helvetica",Font.BOLD,20);
					}
				else
				if (XXAP.isCViewStyle() || XXAP.isICASStyle()) {
					lastRect.x = IntX.round(size.width * 0.1);
					lastRect.y = IntX.round(size.height * 0.6);
					lastRect.width = IntX.round(size.width * 0.8);
					lastRect.height = IntX.round(size.height * 0.3);
					}
				else {
					lastRect.x = IntX.round(size.width * 0.1);
					lastRect.y = IntX.round(size.height * 0.1);
					lastRect.width = IntX.round(size.width * 0.8);
					lastRect.height = IntX.round(size.height * 0.8);
					}

				FontMetrics fm = this.getFontMetrics(lastFont);

				int textHeight;
				int maxWidth = 0;
				do { 
					// Shrink the font until all lines fit the target rectangle.
					maxWidth = 0;
					for (int i=0; i<t1.length; i++) maxWidth = Math.max(maxWidth, fm.stringWidth(t1[i]));
					for (int i=0; i<t2.length; i++) maxWidth = Math.max(maxWidth, fm.stringWidth(t2[i]));
					for (int i=0; i<t4.length; i++) maxWidth = Math.max(maxWidth, fm.stringWidth(t4[i]));
					for (int i=0; i<t3.length; i++) maxWidth = Math.max(maxWidth, fm.stringWidth(t3[i]));
					textHeight = fm.getHeight() * (t1.length + t2.length + t4.length + t3.length);

					if (
						lastFont.getSize() <= 4 ||
						maxWidth <= lastRect.width && textHeight <= lastRect.height
					) {
						break;
						}

					lastFont = new Font(
						lastFont.getName(),
						lastFont.getStyle(),
						lastFont.getSize()-1
					);
					fm = this.getFontMetrics(lastFont);
					}
				while (true);
				lastFontHeight = fm.getHeight();

				// Outside isWatchGuardStyle, the widest line is centered horizontally in the
				// rectangle: with width 800 and a 300-pixel widest line, x moves right by 250. The
				// default style also centers the block vertically. isCViewStyle and isICASStyle
				// instead derive y from the canvas height and the line count. isWatchGuardStyle
				// text stays at the rectangle's top-left.
				if (!XXAP.isWatchGuardStyle()) {
					if (XXAP.isCViewStyle() || XXAP.isICASStyle()) {
						lastRect.y = Math.max(0,size.height-lastFontHeight*(t1.length+t2.length+t4.length+t3.length-1));
						lastRect.x += Math.max(0,(lastRect.width-maxWidth)/2);
						}
					else {
						lastRect.x += Math.max(0,(lastRect.width-maxWidth)/2);
						lastRect.y += Math.max(0,(lastRect.height-textHeight)/2);
						}
					}
				lastSize = size;
				}
			if (XXAP.isWatchGuardStyle()) {
				g.setColor(new Color(55,57,150));
				}
			else
			if (XXAP.isCViewStyle() || XXAP.isICASStyle()) {
				g.setColor(Color.black);
				}
			// With accessible default colors, the foreground color replaces every style color, and
			// the red and blue overrides below are skipped.
			if (MuiStyle.accessibleDefaultColors) g.setColor(getForeground());
			g.setFont(lastFont);
			// Each baseline sits one line height below the previous one, starting one line height
			// below lastRect.y. Later blocks continue the count after the lengths of the earlier
			// blocks.
			for (int i=0; i<t1.length; i++) {
				g.drawString(
					t1[i],
					lastRect.x,
					lastRect.y + (i+1)*lastFontHeight
				);
				}
			if (!MuiStyle.accessibleDefaultColors) g.setColor(Color.red);
			for (int i=0; i<t2.length; i++) {
				g.drawString(
					t2[i],
					lastRect.x,
					lastRect.y + (t1.length+i+1)*lastFontHeight
				);
				}
			if (!MuiStyle.accessibleDefaultColors) g.setColor(Color.red);
			for (int i=0; i<t4.length; i++) {
				g.drawString(
					t4[i],
					lastRect.x,
					lastRect.y + (t1.length+t2.length+i+1)*lastFontHeight
				);
				}
			if (!MuiStyle.accessibleDefaultColors) g.setColor(Color.blue);
			for (int i=0; i<t3.length; i++) {
				g.drawString(
					t3[i],
					lastRect.x,
					lastRect.y + (t1.length+t2.length+t4.length+i+1)*lastFontHeight
				);
				}
			updatecount++;
			}
		/**
		 * Requests a repaint within 50 ms once the width, the height or the whole image is known.
		 * Returning true keeps this observer receiving later updates.
		 */
		public boolean imageUpdate(Image img,int infoflags,int x,int y,int w,int h) {
			if ((infoflags & ImageObserver.WIDTH) != 0
				|| (infoflags & ImageObserver.HEIGHT) != 0
				|| (infoflags & ImageObserver.ALLBITS) != 0
			) {
				this.repaint(50);
				}
			return true;
			}
		public Dimension getMinimumSize() {
			if (this.sizeAs != null) return new Dimension(sizeAs.width,sizeAs.height);
			else return super.getMinimumSize();
			}
		/**
		 * Without a fixed size, the preferred size is the inherited minimum size.
		 */
		public Dimension getPreferredSize() {
			if (this.sizeAs != null) return new Dimension(sizeAs.width,sizeAs.height);
			else return super.getMinimumSize();
			}
		/**
		 * The frame constructor and show use this to choose between packing the window around the
		 * canvas and sizing it to the work area.
		 */
		public boolean isFixedSize() {
			return this.sizeAs != null;
			}
		public int getUpdateCount() {
			return this.updatecount;
			}
		public void showSplashJavaDope(boolean on) {
			this.splashJavaDope = on;
			this.repaint();
			}
		public void showSplashNoKey(boolean on) {
			this.splashNoKey = on;
			this.repaint();
			}
		/**
		 * A right-click opens the frame's popup, which makePopup(Point) builds only in
		 * isPuttFitStyle. showAndTell registers this listener after startup.
		 */
		public void mouseClicked(MouseEvent ev) {
			if ((ev.getModifiers() & ev.BUTTON3_MASK) != 0) {
				makePopup(ev.getPoint());
				return;
				}
			}
		public void mousePressed(MouseEvent ev) {
			}
		public void mouseReleased(MouseEvent ev) {
			}
		public void mouseEntered(MouseEvent ev) {
			}
		public void mouseExited(MouseEvent ev) {
			}
		} // class Splash

	/**
	 * Notice texts for the splash. The constructor replaces them with translations before the
	 * window is first made visible.
	 */
	private String mesgFrozen = "Display frozen - Unfreeze via 'Scripts'";
	private String mesgNoKey = "Missing authorization key - operating in restricted mode";
	private String mesgAdmin = "Running with Elevated (Administrator) Privileges";
	private String mesgSuperUser = "Running with Super-User Privileges";

	/**
	 * Freeze and thaw items, created only with the Scripts menu. The handlers in muiAction0 keep
	 * exactly one of the two enabled.
	 */
	private MuiMenuItem mi_freeze;
	private MuiMenuItem mi_thawrefresh;
	/**
	 * Single-instance dialogs. A menu request shows the existing dialog or creates one while
	 * holding the frame's lock. muiAction0 clears the field when the dialog reports back, so the
	 * next request makes a fresh one.
	 */
	private MuiStyleDialog dlg_windowstyle;
	private WindowsInfoDialog dlg_windowsinfo;
	private LinuxInfoDialog dlg_linuxinfo;
	private XXAPJavaInfoDialog dlg_javainfo;
	private MuiSnapDialog dlg_screencapture;
	private XXAPSetupDialog dlg_programsetup;
	/**
	 * Created on the first Script Record request and never cleared in this class, so the same
	 * dialog is shown again each time.
	 */
	private ScriptRecordDialog dlg_scriptrecord;
	/**
	 * Tray icon used on Java 1.6 and later. altDispose removes it and sets this field to null.
	 */
	private TrayIconX icn_trayicon;
	/**
	 * TWAIN items, set only with the full File menu. The TWAIN threads disable all three while
	 * they run and enable them again when they finish.
	 */
	MuiMenuItem mi_twaininfo;
	MuiMenuItem mi_twainselect;
	MuiMenuItem mi_twainacquire;
	protected Splash can_splash;

	/**
	 * System settings to restore on dispose: -1 means the setting was not changed, and 0 or 1
	 * records its earlier off or on state.
	 */
	private int apiWindowDrag = -1;
	private int apiScreenSaver = -1;

	//-----------------------------------
	/**
	 * Constructor.
	 */
	public XXAPFrame(
		Frase title,
		String lookandfeel,
		String[] splashText,
		boolean checkKey,
		String options
	) {
		super(null,title,lookandfeel,100);
  		MuiStyle.setStyle(this);
		this.splashText = splashText;

		// Publishes the frame in the shared statics first, because later steps and other classes
		// reach it through XXAP.theMainFrame and MuiAWT.mainFrame.
		XXAP.theMainFrame = this;
		XXAP.theMainFrameApparent = this;
		MuiAWT.mainFrame = this;
		MuiAWT.mainFrameApparent = this;

	// Create the shared image and store the software identification string in it
	try {
		// Sets up a shared image over a 4096-byte memory block and copies in at most 64 characters
		// of the identification string. testKeyAndPost later uses this image and passes the
		// block's address to the key library, so this must run before the key check. Errors are
		// ignored.
		XXAP.theImage = new Jpximage();
		XXAP.theImageMem = new JpixelMem(1,4096L);
		XXAP.theImage.pximage_memory3(
			XXAP.theImageMem.getAdrs(),
			XXAP.theImageMem.getSize(),
			new Jpxy(64,64),
			0,
			16,
			8,
			1,
			0, 0,
			0.0F, 0.0F,
			0
		);

		XXAP.theImage.ioset(
			0,
			513,
			1
		);
		XXAP.theImage.iorite_byte(
			0,
			XXAP.getSoftNTVR().getBytes(),
			Math.min(64,XXAP.getSoftNTVR().length()),
			0,
			0
		);
		}
	catch (JpxerrnoException e) {
		}

		// Registers a ShutDown with fromRuntimeHook true as a JVM shutdown hook, so altDispose
		// also runs on exits that don't go through the menu. The hook returns at once if a
		// shutdown is already under way.
		Runtime.getRuntime().addShutdownHook(new ShutDown(this,true));

		// When autodisable is 1, the current window-drag and screen-saver states are saved as 1 or
		// 0 before being turned off; altDispose puts them back.
		if (XXAP.getPropInt("api.display.dragwindows.autodisable") == 1) {
			this.apiWindowDrag = WinPeer.SystemParametersGetDragWindows() ? 1 : 0;
			WinPeer.SystemParametersSetDragWindows(false);
			}
		if (XXAP.getPropInt("api.display.screensaver.autodisable") == 1) {
			this.apiScreenSaver = WinPeer.SystemParametersGetScreenSaver() ? 1 : 0;
			WinPeer.SystemParametersSetScreenSaver(false);
			}

        { if (XXAP.getPropS("system.stdout","").equals("MessageLog")) {
               // When the property equals MessageLog, each stream is wrapped in an
               // ErrLogOutputStream around the previous stream, with autoflush on.
               System.setOut(new PrintStream(new ErrLogOutputStream(System.out),true));
               }
          if (XXAP.getPropS("system.stderr","").equals("MessageLog")) {
                 System.setErr(new PrintStream(new ErrLogOutputStream(System.err),true));
                 }
          }
		// Thread groups and the name prefix used by the threads this class creates later, such as
		// ShutDown, Killer and the TWAIN workers.
		MuiSystem.theDaemonThreadGroup =
			new ThreadGroup(XXAP.getSoftN()+"-Daemons");
		MuiSystem.theThreadNamePrefix = XXAP.getSoftN();
		MuiSystem.theMainThreadGroup =
			Thread.currentThread().getThreadGroup();

		MuiStyle.scaleFonts = 
			XXAP.getPropDbl(
				"gui.display.scale.fonts",
				1.0
			);
		MuiStyle.scaleIcons = 
			XXAP.getPropDbl(
				"gui.display.scale.icons",
				1.0
			);
		new ErrLog(this);
		MuiSystem.theErrorLog = new ErrorLog();
		MuiSystem.theErrorText = new ErrorLogText();
		MuiSystem.theShutdown = this;
		// Each flag is on when its property equals "1". The file and directory popups and
		// browseless entry default to on; the browse options and tooltips default to off.
		MuiStyle.allowFileLoadPopup = 
			XXAP.getPropS("gui.fileloadexists.popup","1").equals("1")
		;
		MuiStyle.allowFileSavePopup = 
			XXAP.getPropS("gui.filesaveexists.popup","1").equals("1")
		;
		MuiStyle.allowDirSelectPopup = 
			XXAP.getPropS("gui.directoryselect.popup","1").equals("1")
		;
		MuiStyle.allowFileBrowselessEntry = 
			XXAP.getPropS("gui.filebrowseless.entry","1").equals("1")
		;
		MuiStyle.allowNumberBrowse = 
			XXAP.getPropS("gui.numberfield.browse","0").equals("1")
		;
		MuiStyle.allowNumberDirectionalBrowse = 
			XXAP.getPropS("gui.numberfield.browse.directional","0").equals("1")
		;
		MuiStyle.allowNumberVariableBrowse = 
			XXAP.getPropS("gui.numberfield.browse.variable","0").equals("1")
		;
		MuiStyle.allowNumberAutoRepeatBrowse = 
			XXAP.getPropS("gui.numberfield.browse.autorepeat","0").equals("1")
		;
		MuiStyle.allowColorBrowse = 
			XXAP.getPropS("gui.colorfield.browse","0").equals("1")
		;
		MuiStyle.allowToolTipsPopup =
			XXAP.getPropS("gui.tooltips.popup","0").equals("1");

		MuiStyle.allowToolTipsLog =
			XXAP.getPropS("gui.tooltips.log","0").equals("1");

		// Cut and paste is allowed only from compiled version 20 on.
		MuiStyle.allowCutPaste =
			XXAP.getCompiledVersion() >= 20;
		MuiStyle.tipHideDelay =
			XXAP.getPropInt("gui.tooltips.hidedelay",8000);
		MuiStyle.tipWordDelay =
			XXAP.getPropDbl("gui.tooltips.worddelay",0.0);
		MuiStyle.tipShowDelay =
			XXAP.getPropInt("gui.tooltips.showdelay",1000);
		// Mode "(2)", the default, selects 'n' and any other value '.'. Likewise the constants
		// base mode "b", the default, selects 'b' and any other value 'x'.
		MuiStyle.differentiateDuplicateTitles =
			(
				XXAP.getPropS("gui.duplicate.titles.mode","(2)").equals("(2)") ?
				'n' : '.'
			);
		MuiStyle.atonumFormat =
			(
				XXAP.getPropS("gui.expression.constants.base.mode","b").equals("b") ?
				'b' : 'x'
			);
		XxapIpr.setProcessingIndicator(
			XXAP.getPropInt("gui.processing.indicator")
		);
		XxapIpr.setProcessingReport(
			XXAP.getPropInt("gui.processing.report")
		);
		MuiStyle.scaleSketches = 
			XXAP.getPropDbl(
				"gui.display.scale.sketches",
				1.0
			);
		// The integer property is compared with the character codes of 'a' and 'n': 97 selects
		// 4096, 110 selects 8192, and anything else, including the default 0, selects 0.
		int proxy =
			XXAP.getPropInt("api.driverassistant.proxy",0);
		RuntimeX.setExecProxyDefaults(
			(
				proxy == 'a' ? 4096 :
				(proxy == 'n' ? 8192 : 0)
			)
		);

		// The splash is built here, before the menu bar and the layout, because its size decides
		// the window layout chosen below.
		this.can_splash = new Splash(this);


		XXAPSetupDialog.setMoiFrasesOptions();
		// Phrases are looked up for this class. The data directory is created if missing before it
		// becomes the default directory.
		MoiFrases frases = new MoiFrases(this.getClass());
		new File(XXAP.getDataDir()).mkdirs();
		MuiSystem.theDefaultDirectory =
			XXAP.getDataDir();
		MuiSystem.theDefaultScriptDirectory =
			XXAP.getScriptsDir();
		MuiSystem.theDefaultTempDirectory =
			XXAP.getTmpDir();
		mesgFrozen = frases.xyz(mesgFrozen);
		mesgNoKey = frases.xyz(mesgNoKey);
		mesgAdmin = frases.xyz(mesgAdmin);
		mesgSuperUser = frases.xyz(mesgSuperUser);

// The menu bar tree.
		MuiMenuBar theMenuBar = null;
		// A menu bar exists only for the five listed styles. Without one, every menu section below
		// is skipped and no menu bar is installed.
		if (
			XXAP.isXXAPStyle() ||
			XXAP.isCViewStyle() ||
			XXAP.isICASStyle() ||
			XXAP.isWatchGuardStyle() ||
			XXAP.isROSFidsStyle()
		) {
			theMenuBar = new MuiMenuBar();
			}

// File
		if (theMenuBar != null) {
			// Every menu is created disabled. showAndTell enables them once startup has finished,
			// so no command can run during the startup checks.
			MuiMenu menu = new MuiMenu(
				this,
				this,
				frases,
				"File"
			);
			menu.setEnabled(false);
			theMenuBar.add(menu);

				if (XXAP.isXXAPStyle() && !XXAP.sourceryMinimalViewer()) {
					menu.add(new MuiMenuItem(frases,"Load New Image"));
					menu.add(new MuiMenuItem(frases,"Load New Image Sequence"));
					menu.add(new MuiMenuItem(frases,"Image File Info"));
					menu.addSeparator();
					}

	// TWAIN items receive WinPeer.isWindows() as their third argument. Their fields stay null when
	// this block is skipped.
	if (XXAP.isXXAPStyle() && !XXAP.sourceryMinimalViewer()) {
		menu.add(mi_twainselect = new MuiMenuItem(frases,"TWAIN Select Source",WinPeer.isWindows()));
		menu.add(mi_twainacquire = new MuiMenuItem(frases,"TWAIN New Acquire",WinPeer.isWindows()));
		menu.add(mi_twaininfo = new MuiMenuItem(frases,"TWAIN Source Info",WinPeer.isWindows()));
		menu.addSeparator();
		}

				menu.add(new MuiMenuItem(frases,"Window List"));
				if (
					XXAP.isCViewStyle() ||
						XXAP.isICASStyle() ||
						XXAP.isWatchGuardStyle() ||
						XXAP.isROSFidsStyle()
					) {
					menu.add(new MuiMenuItem(frases,"Image List"));
					}
				menu.addSeparator();
			// Close appears only in tool-task mode, and Exit & Restart only when okObscureRD
			// allows it.
			if (XXAP.initToolTask()) {
				menu.add(new MuiMenuItem(frases,"Close"));
				}
			menu.add(new MuiMenuItem(frases,"Exit"));
			if (XXAP.okObscureRD()) {
				menu.add(new MuiMenuItem(frases,"Exit & Restart"));
				}

			}

// Images
		if (theMenuBar != null
			&& XXAP.isXXAPStyle() && !XXAP.sourceryMinimalViewer()
		) {
			// The first two entries, New Image and its separator, are fixed. setImageList replaces
			// everything after them with the current images.
			menu_images = new MuiMenu(
				this,
				this,
				frases,
				"Images"
			);
			menu_images.setEnabled(false);
			theMenuBar.add(menu_images);
				menu_images.add(new MuiMenuItem(frases,"New Image"));
				menu_images.addSeparator();

			this.setImageList();
			}

// Scripts
		if (theMenuBar != null && 
			(XXAP.isXXAPStyle() ||
				XXAP.isICASStyle() ||
				XXAP.isWatchGuardStyle() ||
				XXAP.isROSFidsStyle())
			&& !XXAP.sourceryMinimalViewer()
		) {
			MuiMenu menu = new MuiMenu(
				this,
				this,
				frases,
				"Scripts"
			);
			menu.setEnabled(false);
			theMenuBar.add(menu);
				menu.add(new MuiMenuItem(frases,"Script Record"));
				menu.add(new MuiMenuItem(frases,"Script Play"));
				menu.add(new MuiMenuItem(frases,"Script Remote Control"));
				menu.add(new MuiMenuItem(frases,"Script Edit"));
				menu.add(new MuiMenuItem(frases,"Script Tools"));
				menu.addSeparator();
				// Compiled version 23 and later offer Script Tool Bar, earlier versions Load Tool
				// Bar. muiAction1 opens the same file dialog for both.
				if (XXAP.getCompiledVersion() >= 23) {
				menu.add(new MuiMenuItem(frases,"Script Tool Bar"));
				}
				else {
				menu.add(new MuiMenuItem(frases,"Load Tool Bar"));
				}
				menu.addSeparator();
				// Thaw starts disabled because the display begins unfrozen.
				menu.add(mi_freeze = new MuiMenuItem(frases,"Freeze Display"));
				menu.add(mi_thawrefresh = new MuiMenuItem(frases,"Thaw & Refresh Display"));
				mi_thawrefresh.setEnabled(false);

			}

// Utility
		if (theMenuBar != null) {
			MuiMenu menu = new MuiMenu(
				this,
				this,
				frases,
				"Utility"
			);
			menu.setEnabled(false);
			theMenuBar.add(menu);
			if (XXAP.isXXAPStyle() && !XXAP.sourceryMinimalViewer()) {
				menu.add(new MuiMenuItem(frases,"Black Board"));
				}
				menu.add(new MuiMenuItem(frases,"Message Log"));
			if (XXAP.isXXAPStyle() && !XXAP.sourceryMinimalViewer()) {
				menu.addSeparator();
				menu.add(new MuiMenuItem(frases,"Audio Clip",WinPeer.isWindows()));
				if (XXAP.getCompiledVersion() >= 30) {
					menu.add(new MuiMenuItem(frases,"RS-232 Terminal"));
					}
				else {
					menu.add(new MuiMenuItem(frases,"RS-232 Control"));
					}
				menu.add(new MuiMenuItem(frases,"Screen Capture"));
				menu.add(new MuiMenuItem(frases,"I/O Port Peek & Poke", WinPeer.isWindows()));
				}
				menu.addSeparator();
				menu.add(new MuiMenuItem(frases,"Program Setup"));
			if (WinPeer.isWindows()) {
				menu.add(new MuiMenuItem(frases,"Windows Info"));
				menu.add(new MuiMenuItem(frases,"Window Style"));
				}
			if (WinPeer.isLinux()) {
				menu.add(new MuiMenuItem(frases,"Window Style"));
				menu.add(new MuiMenuItem(frases,"Linux Info"));
				}
				menu.add(new MuiMenuItem(frases,"Java Info"));
			}

// AddMenu
		if (theMenuBar != null && options.indexOf("AddMenu=") >= 0) {
			int iend = -1;
			while ((iend = options.indexOf("AddMenu=",iend)) >= 0) {
			int iend2 = options.indexOf(",",iend);
			String menuTitle;
			if (iend2 >= 0) {
				menuTitle = options.substring(iend+"AddMenu=".length(),iend2);
				}
			else {
				menuTitle = options.substring(iend+"AddMenu=".length());
				}
			MuiMenu menu;
			theMenuBar.add(menu = new MuiMenu(this,this,null,menuTitle));
			menu.setEnabled(false);
				
			iend += "AddMenu=".length();
			}
			}

// Help
		if (theMenuBar != null) {
			MuiMenu menu = new MuiMenu(
				this,
				this,
				frases,
				"Help"
			);
			menu.setEnabled(false);
			// Help is installed as the bar's help menu rather than as an ordinary menu.
			theMenuBar.setHelpMenu(menu);
			menu.add(new MuiMenuItem(frases,"License"));
			menu.add(new MuiMenuItem(frases,"About"));
			}


		if (theMenuBar != null) super.setMuiMenuBar(theMenuBar);

		// The program icon is loaded only if its file exists. showAndTell builds the tray icon
		// from it.
		if (new MoiFile(XXAP.propToHomePath("icon.program.gif")).exists()) {
		MuiSystem.theIconImage =
			Toolkit.getDefaultToolkit().getImage(
				XXAP.propToHomePath("icon.program.gif")
			);
			}

		Rectangle rectangle = MuiAWT.getScreenWorkArea();

		// There are four layouts, each with the splash in the center. A fixed-size splash packs
		// the window around itself. The combined viewer takes three quarters of the work area's
		// width and half its height, centered, e.g. 1200x450 at (200,225) for a 1600x900 work area
		// at the origin. Linux takes the full width and a quarter of the height at the top.
		// Otherwise the window fills the whole work area.
		if (this.can_splash.isFixedSize()) {
			this.swingSetLayout(new BorderLayout());
			this.swingAdd("Center",this.can_splash);
			this.pack();
			AwtX.moveMe(this,10);
			this.setVisible(true);
			}
		else
		if (XXAP.combinedMainViewer()) {
			this.swingSetLayout(new BorderLayout());
			this.swingAdd("Center",this.can_splash);
			this.setSize(rectangle.width*3/4,rectangle.height/2);
			this.setLocation(rectangle.x+rectangle.width/8,rectangle.y+rectangle.height/4);
			this.setVisible(true);
			}
		else
		if (WinPeer.isLinux()) {
			this.swingSetLayout(new BorderLayout());
			this.swingAdd("Center",this.can_splash);
			this.setSize(rectangle.width,rectangle.height/4);
			this.setLocation(rectangle.x,rectangle.y);
			this.setVisible(true);
			}
		else {
			this.swingSetLayout(new BorderLayout());
			this.swingAdd("Center",this.can_splash);
			this.setSize(rectangle.width,rectangle.height);
			this.setLocation(rectangle.x,rectangle.y);
			this.setVisible(true);
			}

		// Observing the image list keeps the Images menu current through update.
		ImageObjList.imageobjlist.addObserver(this);

		this.addWindowListener(this);

		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

		// Set the timer period from the properties, if requested.
		if (WinPeer.isWindows() && XXAP.getPropDbl("init.timerperiod.task",0.0) != 0.0) {
			// The property value is rounded to an int before being applied as the timer period.
			XXAP.setTimePeriod(IntX.round(XXAP.getPropDbl("init.timerperiod.task",9.9E99)));
			}

		// A stored signature that differs from licenseCode() opens the license dialog. If a
		// shutdown has begun by the time the dialog returns, throwing stops construction of a
		// frame that is already closing.
		if (!XXAP.getPropS("save.id.license","").equals(this.licenseCode())) {
			new XXAPLicenseDialog(this,this.getTitle()+xTcs()+"License",MuiStyle.largeMesgFont(),this.licenseCode());
			if (XXAP.isShutDown()) throw new IllegalStateException();
			}

		// Every check below except priority is skipped when options contains ErrorStartup.
		// TWAIN-source builds also skip the display, age, date and AWT checks.
		if (options.indexOf("ErrorStartup") < 0) {
			if (checkKey) {
				// A result of zero or less means no valid key, and the splash then shows the
				// restricted-mode line.
				if (testKeyAndPost(
					this,
					XXAP.initWarningDialogs(),
					XXAP.initWarningErrLog(),
					true,
					XXAP.getPropInt("init.key.driver.wait"),
					"",
					false, 
					false
				) <= 0) {
					this.can_splash.showSplashNoKey(true);
					}
				}
			}

		if (options.indexOf("ErrorStartup") < 0) {
			if (!XXAP.isTWAINSourcery) {
			testVgaAndPost(
				this,
				XXAP.initWarningDialogs(),
				XXAP.initWarningErrLog(),
				""
			);
			}
			}

		if (options.indexOf("ErrorStartup") < 0) {
			if (!XXAP.isTWAINSourcery) {
			testAgeAndPost(
				this,
				XXAP.initWarningDialogs(),
				XXAP.initWarningErrLog(),
				""
			);
			}
			}

		if (options.indexOf("ErrorStartup") < 0) {
			if (!XXAP.isTWAINSourcery) {
			testDateAndPost(
				this,
				XXAP.initWarningDialogs(),
				XXAP.initWarningErrLog(),
				""
			);
			}
			}

		if (options.indexOf("ErrorStartup") < 0) {
			if (!XXAP.isTWAINSourcery) {
			testAWTAndPost(
				this,
				XXAP.initWarningDialogs(),
				XXAP.initWarningErrLog(),
				""
			);
			}
			}

		if (options.indexOf("ErrorStartup") < 0) {
			finishInstallation(XXAP.isSetupVersion());
			}


		// When these styles have no software configuration yet, the ID setup dialog runs and a
		// restart is flagged.
		if (options.indexOf("ErrorStartup") < 0
			&& (
				XXAP.isXXAPStyle() ||
				XXAP.isICASStyle() ||
				XXAP.isPuttFitStyle() ||
				XXAP.isWatchGuardStyle() ||
				XXAP.isROSFidsStyle()
			)
			&& XXAPIDSetupDialog.getSoftwareConfigSetup() == null
		) {
			new XXAPIDSetupDialog(this,0);
			XXAP.restartRequested = true;
			}
		// A priority other than "0" is applied even in ErrorStartup mode.
		String priority = XXAP.getPropS("init.priority.task","0");
		if (!priority.equals("0")) {
			testPriorityAndPost(
				this,
				XXAP.initWarningDialogs(),
				XXAP.initWarningErrLog(),
				priority
			);
			}

		if (options.indexOf("ErrorStartup") < 0) {
			// Each non-null startup argument opens a load dialog for that image.
			for (int i=0; i<XXAP.cookedArgs.length; i++) {
				if (XXAP.cookedArgs[i] == null) continue;
				new ImageLoadNewDialog(
					this,
					null,
					XXAP.cookedArgs[i]
				);
				}
			}
	}

	/**
	 * @see java.awt.Window#dispose()
	 */
	public void dispose() {
		// Restores the system settings and removes the tray icon before the window is released.
		// altDispose resets the saved settings to -1, so a later call from ShutDown doesn't apply
		// them again.
		this.altDispose();
		super.dispose();
	}

	/**
	 * Alternate Dispose.
	 */
	public
	void altDispose() {
		if (this.apiWindowDrag >= 0) {
			WinPeer.SystemParametersSetDragWindows(this.apiWindowDrag == 0 ? false : true);
			this.apiWindowDrag = -1;
			}
		if (this.apiScreenSaver >= 0) {
			WinPeer.SystemParametersSetScreenSaver(this.apiScreenSaver == 0 ? false : true);
			this.apiScreenSaver = -1;
			}
		// On Java before 1.6 the tray entry is native and tied to the window handle. From 1.6 on
		// it is the TrayIconX, which is removed and dropped so a second call skips it.
		if (JavaX.javaVersion() < JavaX.javaVersion(1,6,0)) {
			if (XXAP.initToolTask()) {
				try {
					WinPeer.SystemTrayRemove(this.gethWnd());
					}
				catch (WinPeerException e) {
					}
				}
			}
		else {
			if(this.icn_trayicon != null) {
				try {
					new SystemTrayX().remove(this.icn_trayicon);
					this.icn_trayicon = null;
					}
				catch (AWTException e) {
					}
				}
			}
		}

	/**
	 * Number of times the splash display has been painted.
	 */
	public
	int getUpdateCount() {
		// Returns 0 when no splash exists.
		return this.can_splash == null ? 0 : this.can_splash.getUpdateCount();
		}

	boolean firstshow = true;
	/**
	 * Show.
	 */
	public
	void show() {
		// On the first show only, the size chosen in the constructor is applied again by the same
		// rules. The menu bar's style is refreshed on every show.
		super.show();

		MuiStyle.updateDefaultStyle(this.getMenuBar());
		if (this.firstshow) {
			this.firstshow = false;
			Rectangle rectangle = MuiAWT.getScreenWorkArea();

			if (this.can_splash != null && this.can_splash.isFixedSize()) {
				this.pack();
				}
			else
			if (XXAP.combinedMainViewer()) {
				this.setSize(rectangle.width*3/4,rectangle.height/2);
				}
			else
			if (WinPeer.isLinux()) {
				this.setSize(rectangle.width,rectangle.height/4);
				}
			else
				this.setSize(rectangle.width,rectangle.height);
			}
		}

	/**
	 * Method showAndTell.
	 */
	public
	void showAndTell() {
		try {
			MuiMenuBar.fix();
			MuiMenuBar theMenuBar;
			if ((theMenuBar = XXAP.theMainFrame.getMuiMenuBar()) != null) {
				// Enables every menu; ends when the index runs past the last one.
				for (int i=0; ; i++) {
					theMenuBar.getMuiMenu(i).setEnabled(true);
					}
				}
			}
		catch (ArrayIndexOutOfBoundsException e) {
			}
		// The splash's right-click popup becomes available only now that startup has finished.
		if (this.can_splash != null) {
			this.can_splash.addMouseListener(this.can_splash);
			}

		// In tool-task mode a tray entry is added: a native one through WinPeer on Java before
		// 1.6, otherwise a TrayIconX whose clicks reach this frame's mouseClicked. The tooltip
		// spells the registered sign as (R).
		if (XXAP.initToolTask()) {
			if (JavaX.javaVersion() < JavaX.javaVersion(1,6,0)) {
				try {
					String ico = XXAP.propToHomePath("icon.program.win");
					WinPeer.SystemTrayAdd(this.gethWnd(),StringX.replace(XXAP.getMainTitle(),"\u00ae","(R)"),ico);
					}
				catch (WinPeerException e) {
					}
				}
			else {
				try {
					this.icn_trayicon = new TrayIconX(
						MuiSystem.theIconImage
					);
					this.icn_trayicon.setImageAutoSize(true);
					this.icn_trayicon.addMouseListener(this);
					this.icn_trayicon.setToolTip(StringX.replace(XXAP.getMainTitle(),"\u00ae","(R)"));
					new SystemTrayX().add(this.icn_trayicon);
					}
				catch (AWTException e) {
					}
				}
			}

		// Records this instance's handle in hexadecimal under the program's key in HKCU, e.g.
		// 0x400000 is stored as "400000". ShutDown deletes the value before exiting.
		WinPeer.RegSetValueString(
			"HKCU",
			"SOFTWARE\\EPIX\\XCAP",
			0,
			"RunHinstance",
			Long.toString(XXAP.hInstance,16)
		);
	
		
		// Marks startup as complete, then plays the command-line script and the script named by
		// init.script, in that order.
		XXAP.openedUp = true;

		if (XXAP.scriptpathname != null) {
			new MuiScriptPlay(
				XXAP.theMainFrame,
				XXAP.scriptpathname,
				false
			);
			}

		String scriptname = XXAP.getPropS("init.script","");
		if (scriptname.length() > 0) {
			new MuiScriptPlay(XXAP.theMainFrame,scriptname,false);
			}
		}

	/*
	 * @see muiutil.MuiInputee#muiAction(Object, Object, Object)
	 */
	public void muiAction(Object object,Object action,Object obj2) {
		// Quick actions handled by muiAction0 return at once. The rest run under a wait cursor,
		// except on script threads, and the cursor is disposed even if the action throws.
		if (this.muiAction0(object,action)) return;
		MuiWaitCursor muiwaitcursor = null;
		try {
			if (!MuiSystem.currentThreadIsScript()) muiwaitcursor = new MuiWaitCursor(this,100);
			this.muiAction1(object,action);
			}
		finally {
			if (muiwaitcursor != null) muiwaitcursor.dispose();
			}
		}

	protected
	boolean muiAction0(Object object,Object action) {
		// A Shutdown action ends the program through the static shutDown, whatever object sent it.
		if (action instanceof String && ((String)action).equals("Shutdown")) {
			shutDown();
	
			return true;
			}

       // Window List entries are matched by their translated prefix before the first-letter
       // dispatch, because their first letter depends on the translation.
       if ((object instanceof MuiPopupMenu || object instanceof MuiMenuItem)
           && action instanceof String) {
           String event = (String)action;
           if (event.startsWith(mesgWindowList)) {
               processWindowListPopUp(event);
               return true;
               }
           }

		if ((object instanceof MuiMenu || object instanceof MuiPopupMenu || object instanceof MuiMenuItem) 
			&& action instanceof String && ((String)action).length() > 0
		) {
			String event = (String)action;
			String itemLabel = 
					object instanceof MuiMenuItem ?
					((MuiMenuItem)object).getLabel() :
					event
			;
			// Dispatch reads the first character and then compares the whole string. Anything left
			// unmatched returns false, and muiAction then passes it to muiAction1.
			switch (event.charAt(0)) {
			case 'F':
				// Freezing swaps which of the freeze and thaw items is enabled. Splash.update and
				// Splash.paint read the frozen flag and show the frozen message.
				if (event.equals("Freeze Display")) {
					MuiAWT.setDisplayFrozen(true);
					mi_freeze.setEnabled(false);
					mi_thawrefresh.setEnabled(true);
					return true;
					}
				break;
			case 'I':
				if (event.equals("Image List")) {
					makeImageListPopUp(this,this);
					return true;
					}
				break;
			case 'L':
				if (event.equals("License")) {
				new XXAPLicenseDialog(this,XXAP.getSoftNTVR()+xTcs()+"License",MuiStyle.largeMesgFont(),this.licenseCode());
					return true;
					}
				break;
			case 'T':
				if (event.equals("Thaw & Refresh Display")) {
					MuiAWT.setDisplayFrozen(false);
					mi_freeze.setEnabled(true);
					mi_thawrefresh.setEnabled(false);
	
					// The refresh runs under a wait cursor, which the finally block resets even if
					// refreshing fails.
					try {
						MuiAWT.setWaitCursor();
						MuiStyleDisplay.refreshDisplay();
						}
					finally {
						MuiAWT.setDefaultCursor();
						}
					return true;
					}
				break;
			case 'W':
				if (event.equals("Window List")) {
					makeWindowListPopUp(this,this,null);
					return true;
					}
				break;
			}
			}
		// A tracked dialog that reports back has its field cleared under the same lock the menu
		// handlers use, so the next request builds a new dialog. Any other dialog returns false
		// and goes on to muiAction1.
		if (object instanceof MuiDialog) {
			synchronized (this) {
				if (object.equals(this.dlg_windowstyle)) {
					this.dlg_windowstyle = null;
					
					}
				else
				if (object.equals(this.dlg_linuxinfo)) {
					this.dlg_linuxinfo = null;
					}
				else
				if (object.equals(this.dlg_windowsinfo)) {
					this.dlg_windowsinfo = null;
					}
				else
				if (object.equals(this.dlg_javainfo)) {
					this.dlg_javainfo = null;
					}
				else
				if (object.equals(this.dlg_screencapture)) {
					this.dlg_screencapture = null;
					}
				else
				if (object.equals(this.dlg_programsetup)) {
					this.dlg_programsetup = null;
					}
				else
					return false;

				return true;
				}
			}
		return false;
		}

	protected
	boolean muiAction1(Object object,Object action) {
		if ((object instanceof MuiMenu || object instanceof MuiPopupMenu || object instanceof MuiMenuItem) 
			&& action instanceof String && ((String)action).length() > 0
		) {
			String event = (String)action;
			String itemLabel = 
					object instanceof MuiMenuItem ?
					((MuiMenuItem)object).getLabel() :
					event
			;
			// Each case compares the full item text and returns true once handled. An unmatched
			// string breaks out of the switch to the image-list and file-dialog checks below.
			switch (event.charAt(0)) {
			case 'A':
				if (event.equals("About")) {
					showAbout(this);
					return true;
					}
				if (event.equals("Audio Clip")) {
					new UtilAudioDialog(this);
					return true;
					}
				break;
			case 'B':
				// The blackboard and its frame are created once and reused. The blackboard is
				// published to MuiSystem only outside demo, lite and limited modes.
				if (event.equals("Black Board")) {
					if (XXAP.theBlackBoard == null) {
						XXAP.theBlackBoard = new BlackBoard();
						}

					if (
						XxapIpr.isDemoMode(true,itemLabel)
							|| XxapIpr.isLiteMode(true,itemLabel)
								|| XxapIpr.isLtdMode(true,itemLabel)
					) {
						}
					else {
						MuiSystem.theBlackBoard = (MuiBlackBoard)XXAP.theBlackBoard;
						}
					if (XXAP.theBlackBoardFrame == null) {
						XXAP.theBlackBoardFrame = new BlackBoardFrame(
							this,
							(BlackBoard)XXAP.theBlackBoard
						);
						}
					else {
					((Frame)XXAP.theBlackBoardFrame).setVisible(true);
						}
					return true;
					}
				break;
			case 'C':
				if (event.equals("Close")) {
					// When the main frame is also the apparent one, Close shuts down; otherwise it
					// only hides this frame.
					if (XXAP.theMainFrame == XXAP.theMainFrameApparent) {
						shutdown();
						}
					else {
						this.setVisible(false);
						}
					return true;
					}
				break;
			case 'E':
				if (event.equals("Exit")) {
					shutdown();
					return true;
					}
				if (event.equals("Exit & Restart")) {
					// Accepting the restart question sets XXAP.restartAuto, which ShutDown.run
					// reads to relaunch the program.
					this.mesgInstallRestart(this);
					shutdown();

					return true;
					}
				break;
			case 'H':
				if (event.equals("Hide")) {
					// In tool-task mode the window goes to the background task. Otherwise
					// SetShowWindow receives 0 here, 6 for Minimize, 3 for Maximize and 1 for
					// Restore. Native failures are ignored.
					try {
						if (XXAP.initToolTask()) {
							WinPeer.BackgroundTaskMinimize(this.gethWnd());
							}
						else {
							WinPeer.SetShowWindow(this.gethWnd(),0);
							}
						}
					catch (WinPeerException e) {
						}
					return true;
					}
				break;
			case 'I':
				if (event.equals("I/O Port Peek & Poke")) {
					new UtilPortsDialog(this);
					return true;
					}
				if (event.equals("Image File Info")) {
					new ImageFileShowInfoDialog(this);
					return true;
					}
				break;
			case 'J':
				if (event.equals("Java Info")) {
					synchronized (this) {
						if (this.dlg_javainfo != null) {
							this.dlg_javainfo.setVisible(true);
							}
						else {
							this.dlg_javainfo = 
								new XXAPJavaInfoDialog(
									this,
									this
								);
							}
						}
					return true;
					}
				break;
			case 'L':
				if (event.equals("Linux Info")) {
					synchronized (this) {
						if (this.dlg_linuxinfo != null) {
							this.dlg_linuxinfo.setVisible(true);
							}
						else {
							this.dlg_linuxinfo = 
								new LinuxInfoDialog(
									this,
									this
								);
							}
						}
					return true;
					}
				if (event.equals("Load New Image")) {
					new ImageLoadNewDialog(
						this,
						null,
						ImageFileDialog.LOADFILE
					);
					return true;
					}
				if (event.equals("Load New Image Sequence")) {
					new ImageLoadNewDialog(
						this,
						null,
						ImageFileDialog.LOADFILESEQ
					);
					return true;
					}
				// In demo, lite or limited mode nothing opens. Otherwise a file dialog for a .ini
				// file in the scripts directory starts, and its answer comes back later as an
				// Object[], handled by the MuiFileInputDialog branch below.
				if (event.equals("Load Tool Bar")) {
				       if (
						XxapIpr.isDemoMode(true,itemLabel)
							|| XxapIpr.isLiteMode(true,itemLabel)
								|| XxapIpr.isLtdMode(true,itemLabel)
					) {
						}
					else {
					new MuiFileInputDialog(
						this,
						this,
						new Frase(itemLabel),
						event,
						MuiFileInputDialog.xltMesgFileName,
						MuiFileInputDialog.engMesgFileName,
						0,
						event,
						".ini",
						null,
						XXAP.getScriptsDir()
					);
					}
					return true;
					}
				break;
			case 'M':
				if (event.equals("Message Log")) {
					ErrLog.setShow();
					return true;
					}
				if (event.equals("Minimize")) {
					try {
						if (XXAP.initToolTask()) {
							WinPeer.BackgroundTaskMinimize(this.gethWnd());
							}
						else {
							WinPeer.SetShowWindow(this.gethWnd(),6);
							}
						}
					catch (WinPeerException e) {
						}
					return true;
					}
				if (event.equals("Maximize")) {
					try {
						WinPeer.SetShowWindow(this.gethWnd(),3);
						}
					catch (WinPeerException e) {
						}
					return true;
					}
				break;
			case 'N':
				if (event.equals("New Image")) {
					new ImageNewDialog(this);
					return true;
					}
				break;
			case 'P':
				if (event.equals("Program Setup")) {
					synchronized (this) {
						if (this.dlg_programsetup != null) {
							this.dlg_programsetup.setVisible(true);
							}
						else {
							this.dlg_programsetup = 
								new XXAPSetupDialog(
									this,
									this
								);
							}
						}
					return true;
					}
				break;
			case 'R':
				if (event.equals("RS-232 Control")) {
					new UtilRS232Dialog(
						this,
						"RS-232 Control",
						new RS232SerialControl(),
						new RS232SerialControlParms(),
						3
					);
					return true;
					}
				if (event.equals("RS-232 Terminal")) {
					new UtilRS232Dialog(
						this,
						"RS-232 Terminal",
						new RS232SerialControl(),
						new RS232SerialControlParms(),
						3
					);
					return true;
					}
				if (event.equals("Restore")) {
					try {
						if (XXAP.initToolTask()) {
							WinPeer.BackgroundTaskNormalize(this.gethWnd());
							}
						else {
							WinPeer.SetShowWindow(this.gethWnd(),1);
							}
						}
					catch (WinPeerException e) {
						}
					return true;
					}
				break;
			case 'S':
				if (event.equals("Script Tool Bar")) {
				       if (
						XxapIpr.isDemoMode(true,itemLabel)
							|| XxapIpr.isLiteMode(true,itemLabel)
								|| XxapIpr.isLtdMode(true,itemLabel)
					) {
						}
					else {
					new MuiFileInputDialog(
						this,
						this,
						new Frase(itemLabel),
						event,
						MuiFileInputDialog.xltMesgFileName,
						MuiFileInputDialog.engMesgFileName,
						0,
						event,
						".ini",
						null,
						XXAP.getScriptsDir()
					);
					}
					return true;
					}
				if (event.equals("Script Record")) {
					synchronized (this) {
						if (this.dlg_scriptrecord != null) {
							this.dlg_scriptrecord.setVisible(true);
							}
						else {
							this.dlg_scriptrecord = 
								new ScriptRecordDialog(
									this
								);
							this.dlg_scriptrecord.setVisible(true);
							}
						}
					return true;
					}
				if (event.equals("Script Play")) {
					new MuiScriptPlay(this,"",false);
					return true;
					}
				if (event.equals("Script Remote Control")) {
					if (
						XxapIpr.isDemoMode(true,itemLabel)
							|| XxapIpr.isLiteMode(true,itemLabel)
								|| XxapIpr.isLtdMode(true,itemLabel)
					) {
						}
					else {
					new MuiScriptPlayRC(
						this,
						"Script Remote Control Player"
					);
					}
					return true;
					}
				if (event.equals("Script Tools")) {
					new ScriptToolsDialog(this);
					return true;
					}
				if (event.equals("Script Edit")) {
					new ScriptEditDialog(this);
					return true;
					}
				// With the ScreenCaptureEroff customization, a new dialog is built on every
				// request and the switch is left without returning. Otherwise the tracked dialog
				// is reused.
				if (event.equals("Screen Capture")) {
					if (XXAP.okCustomized("ScreenCaptureEroff")) {
						this.dlg_screencapture = new MuiSnapDialog(this,this);
						break;
						}
					synchronized (this) {
						if (this.dlg_screencapture != null) {
							this.dlg_screencapture.setVisible(true);
							}
						else {
							this.dlg_screencapture = 
								new MuiSnapDialog(
									this,
									this
								);
							}
						}
					return true;
					}
				break;
			case 'T':
				if (event.equals("TWAIN Select Source")) {

					// TWAIN work runs on its own thread, which keeps the event thread free during
					// the native dialog or transfer. Restricted modes skip it.
					if (
						XxapIpr.isDemoMode(true,itemLabel)
						|| XxapIpr.isLiteMode(true,itemLabel)
						|| XxapIpr.isLtdMode(true,itemLabel)
					) {
						}
					else {
					new TwainSelect(this,itemLabel).start();
					}
					return true;
					}
				if (event.equals("TWAIN New Acquire")) {
				       if (
						XxapIpr.isDemoMode(true,itemLabel)
						|| XxapIpr.isLiteMode(true,itemLabel)
						|| XxapIpr.isLtdMode(true,itemLabel)
					) {
						}
					else {
					new TwainAcquire(this,itemLabel).start();
					}
					return true;
					}
				if (event.equals("TWAIN Source Info")) {
				       if (
						XxapIpr.isDemoMode(true,itemLabel)
						|| XxapIpr.isLiteMode(true,itemLabel)
						|| XxapIpr.isLtdMode(true,itemLabel)
					) {
						}
					else {
					new TwainSourceInfo(this,itemLabel).start();
					}
					return true;
					}
				break;
			case 'W':
				if (event.equals("Window Style")) {
					synchronized (this) {
						if (this.dlg_windowstyle != null) {
							this.dlg_windowstyle.setVisible(true);
							}
						else {
							this.dlg_windowstyle = 
								new MuiStyleDialog(
									this,
									this
								);
							}
						}
					return true;
					}
				if (event.equals("Windows Info")) {
					synchronized (this) {
						if (this.dlg_windowsinfo != null) {
							this.dlg_windowsinfo.setVisible(true);
							}
						else {
							this.dlg_windowsinfo = 
								new WindowsInfoDialog(
									this,
									this
								);
							}
						}
					return true;
					}
				break;
			}
			if (event.startsWith(mesgImageList)) {
				processImageListPopUp(event);
				}
			}
       // Image entries from menus or popups are opened by name through processImageListPopUp.
       if ((object instanceof MuiPopupMenu || object instanceof MuiMenuItem)
           && action instanceof String) {
           String event = (String)action;
	       if (event.startsWith(mesgImageList)) {
               processImageListPopUp(event);
               return true;
               }
           }

		// Answer from a tool-bar file dialog: element 0 is the operation string given when the
		// dialog was opened, and element 1 is the chosen file, which opens as a tool-bar frame.
		if (object instanceof MuiFileInputDialog
			&& action instanceof Object[]
		) {
			String operation = (String)((Object[])action)[0];
			String filename = (String)((Object[])action)[1];
			if (operation.equals("Load Tool Bar")
				|| operation.equals("Script Tool Bar")) {
				new MuiToolbarScriptFrame(getFrame(), filename);
				return true;
				}
			}
		
		return false;
		}

	/**
	 * Adds the items shared by the splash's right-click menu to popup.
	 */
	void makePopup(MuiPopupMenu popup) {
			MoiFrases frases = new MoiFrases(this.getClass());
			popup.add(new MuiMenuItem(frases,"Window List"));
			popup.addSeparator();
			popup.add(new MuiMenuItem(frases,"Message Log"));
			popup.add(new MuiMenuItem(frases,"Program Setup"));
			popup.add(new MuiMenuItem(frases,"Windows Info"));
			popup.add(new MuiMenuItem(frases,"Window Style"));
			popup.add(new MuiMenuItem(frases,"Java Info"));
			popup.addSeparator();
			popup.add(new MuiMenuItem(frases,"License"));
			popup.add(new MuiMenuItem(frases,"About"));
			popup.addSeparator();
			popup.add(new MuiMenuItem(frases,"Exit"));
			}

	/**
	 * Only isPuttFitStyle shows a popup. Cancel and a separator are inserted at positions 0 and 1,
	 * ahead of the shared items, and the popup is added to the frame before it is shown at the
	 * point.
	 */
	void makePopup(Point point) {
		if (!XXAP.isPuttFitStyle()) return;

		MoiFrases frases = new MoiFrases(this.getClass());
		MuiPopupMenu popup = new MuiPopupMenu(this);
		this.makePopup(popup);
			popup.insert(new MuiMenuItem(frases,"Cancel"),0);
			popup.insertSeparator(1);
			this.add(popup);
		popup.show(this,point.x,point.y);
		}

	// -----------------------------------
	// For WindowListener
	public void windowOpened(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {
		}
	public void windowDeactivated(WindowEvent e) {
		}
	public void windowIconified(WindowEvent e) {
		}
	public void windowDeiconified(WindowEvent e) {
		}
	public void windowClosed(WindowEvent e) {}
	/**
	 * Closing the window does not always exit. On Windows in tool-task mode the window goes to the
	 * background. In the combined viewer, when this is not the apparent main frame, the window
	 * only hides. Otherwise shutdown starts.
	 */
	public void windowClosing(WindowEvent e) {
		if (WinPeer.isWindows() && XXAP.initToolTask()) {
			try {
				WinPeer.BackgroundTaskMinimize(this.gethWnd());
				}
			catch (WinPeerException ex) {
				}
			}
		else
		if (XXAP.combinedMainViewer() && (XXAP.theMainFrame != XXAP.theMainFrameApparent)) {
			this.setVisible(false);
			}
		else {
			shutdown();
			}
		}

	//------------------------------------------
	// For MouseListener (tray icon)
	public void mouseClicked(MouseEvent e) {
		// Tray clicks need a double click: the left button restores the main window and the right
		// button minimizes it. Single clicks do nothing.
		try {
			long hwnd = XXAP.theMainFrame.gethWnd();
			if (e.getClickCount() >= 2) {
				if ((e.getModifiers() & e.BUTTON1_MASK) != 0) {
					WinPeer.BackgroundTaskNormalize(hwnd);
					}
				if ((e.getModifiers() & e.BUTTON3_MASK) != 0) {
					WinPeer.BackgroundTaskMinimize(hwnd);
					}
				}
			}
		catch (WinPeerException ex) {
			}
		}
	public void mousePressed(MouseEvent e) {
		}
	public void mouseReleased(MouseEvent e) {
		}
	public void mouseEntered(MouseEvent e) {
		}
	public void mouseExited(MouseEvent e) {
		}


	// Observer
	//-----------------------------------
	/**
	 * update.
	 * @param o Observable
	 * @param arg Object
	 */
	public void update(Observable o,Object arg) {
		// Any change notice from the image list rebuilds the Images menu.
		if (o instanceof ImageObjList) {
			setImageList();
			}
		}

	//-----------------------------------
	/**
	 * Signature of the program and its environment.
	 */
	static String licenseCode() {
		// Concatenates the signatures of the program name, build date, Java, OS and user
		// properties; a missing property adds nothing. On Windows the OS name and major.minor
		// version come from WinPeer, and os.name is used when the name is null. The constructor
		// compares the result with save.id.license.
		String s = "";

		s += licenseCode(XXAP.getSoftN());
		s += licenseCode(XXAP.getCompiledYMD());

		s += licenseCode(System.getProperty("java.version"));
		s += licenseCode(System.getProperty("java.vendor"));
		s += licenseCode(System.getProperty("java.home"));
		s += licenseCode(System.getProperty("java.class.version"));
		s += licenseCode(System.getProperty("java.class.path"));
		s += licenseCode(System.getProperty("awt.toolkit"));
		if (WinPeer.isWindows()) {
			int[] osversion = new int[4];
			WinPeer.GetVersion(osversion);
			String s1 = WinPeer.GetWindowsName();
			String s2 = Integer.toString(osversion[0])+"."+Integer.toString(osversion[1]);
			if (s1 == null) s1 = System.getProperty("os.name");
			s += licenseCode(s1);
			s += licenseCode(s2);
			s += licenseCode(System.getProperty("os.arch"));
			}
		else {
			s += licenseCode(System.getProperty("os.name"));
			s += licenseCode(System.getProperty("os.arch"));
			s += licenseCode(System.getProperty("os.version"));
			}
		s += licenseCode(System.getProperty("user.name"));
		s += licenseCode(System.getProperty("user.language"));
		s += licenseCode(System.getProperty("user.region"));
		s += licenseCode(System.getProperty("user.timezone"));
		s += licenseCode(System.getProperty("file.encoding"));
		
		return s;
		}

	/**
	 * Signature of one string.
	 */
	static String licenseCode(String s) {
		// A null value gives an empty string. Other values are upper-cased and trimmed first, so
		// "en " and "EN" give the same signature.
		if (s == null) return "";

		return 
			Jpxipl3.pxio8_signature(
				null,
				s.toUpperCase().trim(),
				0L,
				0L,
				3L
			)
		;
		}

    /**
     * Method processWindowListPopUp.
     * @param s String
     */
    public static
    void processWindowListPopUp(String s) {
        // Finds the first window whose title equals the text after the prefix, and brings it to
        // the front with hide then show. A window narrower than four caption heights or shorter
        // than one is enlarged: with captionHeight 20, 50x10 becomes 80x20. It is then moved
        // inside the work area under isPuttFitStyle, or inside the screen otherwise.
        String w = s.substring(mesgWindowList.length());
        try {
            for (int i=0; i<MuiAWT.windowList.size(); i++) {
                MuiWindow window = (MuiWindow)MuiAWT.windowList.elementAt(i);
                if (w.equals(window.getTitle())) {
                    window.hide();
                    window.show();
                    if (window instanceof Window) {
                        Rectangle r = ((Window)window).getBounds();
                        if (r.width < WinPeer.captionHeight*4 || r.height < WinPeer.captionHeight) {
                            ((Window)window).setBounds(
                                r.x,
                                r.y,
                                Math.max(r.width,WinPeer.captionHeight*4),
                                Math.max(r.height,WinPeer.captionHeight)
                            );
                            }
                        }
                    if (window instanceof Window && XXAP.isPuttFitStyle()) {
                        AwtX.moveWithinScreenWorkArea((Window)window);
                        }
                    else
                    if (window instanceof Window) {
                        AwtX.moveWithinScreen((Window)window);
                        }
                    break;
                    }
                }
            }
        catch (ArrayIndexOutOfBoundsException e) {
            }
        }

	/**
	 * makeWindowListPopUp.
	 */
	public static
	void makeWindowListPopUp(MuiFrame muiframe,MuiInputee muiinputee,MuiFrame muinewimageframe) {
		// Builds a popup of Cancel, a separator, and the sorted titles of every listed window
		// except muinewimageframe.
		MuiPopupMenu popup = new MuiPopupMenu(muiframe,muiinputee,"Window List");
		MuiPopup2Menu popup2 = null;
		popup.add(new MuiMenuItem(mesgCancel));
		popup.addSeparator();
		Vector windowlist = new Vector();
		try {
			for (int i=0; i<MuiAWT.windowList.size(); i++) {
				MuiWindow theWindow = (MuiWindow)MuiAWT.windowList.elementAt(i);
				if (theWindow != muinewimageframe) {
					windowlist.addElement(theWindow.getTitle());
					}	
				}
			}
		catch (ArrayIndexOutOfBoundsException e) {
			}

        String[] names = new String[windowlist.size()];
        for (int i=0; i<names.length; i++) {
            names[i] = (String)windowlist.elementAt(i);
		    }
        StringX.sort(names);

		// When the current menu already holds more than 16 items, a More submenu is added to it
		// and filling continues there. Cancel, the separator and 15 titles make 17 items, so the
		// 16th title goes into a new submenu.
		for (int i=0; i<names.length; i++) {
			int n = (popup2 != null ? popup2.getItemCount() : popup.getItemCount());
			if (n > 16) {
				MuiPopup2Menu popup21 = new MuiPopup2Menu(
					muiframe,muiinputee,"Window List",null,MuiMenu.mesgMore
				);
				if (popup2 != null) popup2.add(popup21);
				else popup.add(popup21);
				popup2 = popup21;
				}
		    MuiMenuItem menuitem1 = new MuiMenuItem(mesgWindowList+names[i]);
			MuiMenuItem menuitem = menuitem1;
			if (popup2 != null) popup2.add(menuitem);
			else popup.add(menuitem);
			}	
		// Shows the popup at the cursor, converted to frame coordinates by subtracting the frame's
		// screen position. If the frame isn't on screen the exception is swallowed and nothing is
		// shown.
		try {
			int[] cursorpos = new int[2];
			WinPeer.GetCursorPos(cursorpos);
			Point p = muiframe.getLocationOnScreen();
	        popup.addToAndShow(
				muiframe,
				cursorpos[0]-p.x,cursorpos[1]-p.y
			);
			}
		catch (java.awt.IllegalComponentStateException e) {
			}
		catch (RuntimeException e) {
			}
		}

	//-----------------------------------
	/**
	 * setImageList.
	 */
	private
	void setImageList() {
		// Removes entries from the last one down to index 2, then appends one prefixed entry per
		// image. If the list shrinks during the loop, the caught exception ends it.
		if (this.menu_images == null) return;
		for (int i=this.menu_images.getItemCount(); --i>=2; ) {
			this.menu_images.remove(i);
			}
		try {
			for (int i=0; i<ImageObjList.imageobjlist.imageobjs.size(); i++) {
				ImageObj obj = (ImageObj)ImageObjList.imageobjlist.imageobjs.elementAt(i);
				MuiMenuItem menuitem = new MuiMenuItem(mesgImageList+imageName(obj.getName()));
				menu_images.add(menuitem);
				}
			}
		catch (ArrayIndexOutOfBoundsException e) {
			}
		}

	/**
	 * Image name without the corporate trademark prefix.
	 */
	private
	static String imageName(String imageName) {
		// Strips the corporate trademark prefix, so with prefix "AB" the name "ABImage1" gives
		// "Image1". The same stripping is applied when items are built and when they are matched,
		// so both sides compare the short form.
		if (imageName.startsWith(XXAP.getCorpTM())) {
			imageName = imageName.substring(XXAP.getCorpTM().length());
			}
		return imageName;
		}

    /**
     * Method processImageListPopUp.
     * @param s String
     */
    public static
    void processImageListPopUp(String s) {
        // Opens the first image whose stripped name matches. An image that already has viewers is
        // shown; one without gets a new viewer on the apparent main frame.
        String name = s.substring(mesgImageList.length());
        try {
            for (int i=0; i<ImageObjList.imageobjlist.imageobjs.size(); i++) {
                ImageObj imageobj = (ImageObj)ImageObjList.imageobjlist.imageobjs.elementAt(i);
                if (name.equals(imageName(imageobj.getName()))) {
                    if (imageobj.getVorkerCount() > 0) {
                        imageobj.showIV();
                        }
                    else {
                        imageobj.makeVorker(XXAP.theMainFrameApparent,null,"");
                        }
                    break;
                    }
                }
            }
        catch (ArrayIndexOutOfBoundsException e) {
            }
        }

	/**
	 * makeImageListPopUp.
	 */
	public static
	void makeImageListPopUp(MuiFrame muiframe,MuiInputee muiinputee) {
		// Uses the same layout and 16-item overflow rule as makeWindowListPopUp, but keeps
		// image-list order without sorting.
		MuiPopupMenu popup = new MuiPopupMenu(muiframe,muiinputee,"Image List");
		MuiPopup2Menu popup2 = null;
		popup.add(new MuiMenuItem(mesgCancel));
		popup.addSeparator();
		try {
			for (int i=0; i<ImageObjList.imageobjlist.imageobjs.size(); i++) {
				ImageObj obj = (ImageObj)ImageObjList.imageobjlist.imageobjs.elementAt(i);
				int n = (popup2 != null ? popup2.getItemCount() : popup.getItemCount());
				if (n > 16) {
					MuiPopup2Menu popup21 = new MuiPopup2Menu(
						muiframe,muiinputee,"Image List",null,MuiMenu.mesgMore
					);
					if (popup2 != null) popup2.add(popup21);
					else popup.add(popup21);
					popup2 = popup21;
					}
			    MuiMenuItem menuitem1 = new MuiMenuItem(mesgImageList+imageName(obj.getName()));
				MuiMenuItem menuitem = menuitem1;
				if (popup2 != null) popup2.add(menuitem);
				else popup.add(menuitem);
				}
			}
		catch (ArrayIndexOutOfBoundsException e) {
			}
		try {
			int[] cursorpos = new int[2];
			WinPeer.GetCursorPos(cursorpos);
			Point p = muiframe.getLocationOnScreen();
	        popup.addToAndShow(
				muiframe,
				cursorpos[0]-p.x,cursorpos[1]-p.y
			);
			}
		catch (java.awt.IllegalComponentStateException e) {
			}
		catch (RuntimeException e) {
			}
		}

	//------------------------------------
	static protected String mesgAbout = new MoiFrases("XXAPFrame").title("About");
	public static
	void showAbout(MuiFrame muiframe) {
		String[] sig = new String [] {
			"XXAP, XXAP-Lite, XXAP-Plus",
			"Copyright (c) 1997-2000 Northwind Imaging, Inc.",
			"All Rights Reserved.",
			"",
			"XXAP is a trademark of " + "Northwind Imaging, Inc.",
			"Northwind is a registered trademark of " + "Northwind Imaging, Inc.",
			"",
			"Northwind Imaging, Inc.",
			"100 Example Drive",
			"Springfield, XX  00000  USA",
			"555.010.0100",
			"555.010.0199 (fax)",
			"info@vendor.example",
			"http://www.vendor.example",
			"",
			"Java is a registered trademark of Sun Microsystems, Inc.",
			"Portions (c) 1996 Sun Microsystems, Inc."
			};
		// Shows the fixed text lines in a message dialog titled with the program name.
		new MuiMesgDialog(
			muiframe,
			new Frase(XXAP.getSoftNTV()+xTcs()+mesgAbout),
			XXAP.getSoftNTV()+eTcs()+"About",
			
			Frase.build(sig),
			MuiStyle.largeMesgFont()
			);
		}


//-----------------------------------
	private static Frase mesgAge1 =
		new MoiFrases("XXAPFrame")
			.ferror(
			"This release of {0} is more than three months old.  Please obtain a newer, more up-to-date version at your earliest convenience!  Download from:\n\t{0}\n\nNote: {1} does not have an expiration date; this warning will NOT affect this program's operation.")
	;
	public static
	boolean testAgeAndPost(
		MuiFrame frame,
		boolean popup,
		boolean post,
		String xxx
	) {
	if (XXAP.getSoftNTVR().indexOf("\u00df") < 0) {
		return true;
		}

	if (XXAP.getCompiledVersion() >= 10) {
		return true;
		}
try {
	// The compiled YMD's first two digits are the year and the next two the month; years below 50
	// get 100 added to match Date.getYear's count since 1900. compiledDate holds the current time.
	// A compiled month of 3 against a current zero-based month of 6 in the same year gives 6 - 2 =
	// 4, which is over 3 and warns. A malformed date skips the test and warns.
	int compyy = Integer.parseInt(XXAP.getCompiledYMD().substring(0,2));
	int compmm = Integer.parseInt(XXAP.getCompiledYMD().substring(2,4));
	if (compyy < 50) compyy += 100;
	Date compiledDate = new Date(System.currentTimeMillis());
	int months = (
		(compiledDate.getYear()*12 + compiledDate.getMonth())
			- (compyy*12 + compmm-1)
	);
	if (months <= 3) return true;
	}
catch (NumberFormatException e) {
	}

		boolean warning = true;

		Frase warningMesg = 
			Frase.format(
				mesgAge1,
				new Frase(XXAP.getSoftNT()),
				new Frase("www.vendor.example/downloads"),
				new Frase(XXAP.getSoftNT())
			)
		;

		// A popup takes precedence over posting to the message log. The method returns false after
		// either.
		if (popup) { 
			new MuiMesgDialog(
				frame,
				new Frase(frame.getTitle()+xTcs()+MuiDialog.xMesgWarning),
				frame.getScriptTitle()+eTcs()+MuiDialog.eMesgWarning,
				Frase.roff(
					MuiStyle.largeMesgFont(),
					MuiAWT.getScreenWorkWidth()/2,
					warningMesg
					),
				MuiStyle.largeMesgFont()
				);
				}
			else
		if (post) {
			ErrLog.postWarningStory(0,null,warningMesg);
			}

		return !warning;
		}

//-----------------------------------
	private static Frase mesgAWT1 =
		new MoiFrases("XXAPFrame")
			.ferror(
			"This release of {0} will operate, but is not optimized for use under {1}.  Please obtain a more appropriate version from: \n\t{0}\n\n")
	;
	public static
	boolean testAWTAndPost(
		MuiFrame frame,
		boolean popup,
		boolean post,
		String xxx
	) {
	// Warns only on Java before 1.6 under one of the listed Windows versions; every other case
	// returns true.
	if (JavaX.javaVersion() >= JavaX.javaVersion(1,6,0)) return true;
	if (WinPeer.isWindows() &&
		(
			WinPeer.isWinVS() || WinPeer.isWinVSx64() ||
			WinPeer.isWin7() || WinPeer.isWin7x64() ||
			WinPeer.isWin810() || WinPeer.isWin81011x64()
		)
	) {
		}
	else {
		return true;
		}

		boolean warning = true;

		Frase warningMesg = 
			Frase.format(
				mesgAWT1,
				new Frase(XXAP.getSoftNT()),
				new Frase(xcapwxx.getWindowsName3()),
				new Frase("www.vendor.example/downloads")
			)
		;

		if (popup) { 
			new MuiMesgDialog(
				frame,
				new Frase(frame.getTitle()+xTcs()+MuiDialog.xMesgWarning),
				frame.getScriptTitle()+eTcs()+MuiDialog.eMesgWarning,
				Frase.roff(
					MuiStyle.largeMesgFont(),
					MuiAWT.getScreenWorkWidth()/2,
					warningMesg
					),
				MuiStyle.largeMesgFont()
				);
				}
			else
		if (post) {
			ErrLog.postWarningStory(0,null,warningMesg);
			}

		return !warning;
		}

//-----------------------------------
	private static Frase mesgDate1 =
		new MoiFrases("XXAPFrame")
			.ferror(
				"This is a beta version of {0} for 64 bit operating systems, and will only operate until {1}.  Please be sure to replace this Beta release with the final release version of {0} for 64 bit operating systems before the end of {1}.\n\n")
	;

	public static
	boolean testDateAndPost(
		MuiFrame frame,
		boolean popup,
		boolean post,
		String xxx
	) {
	if (XXAP.getSoftNTVR().indexOf("\u00df") < 0) {
		return true;
		}

	if (XXAP.isSetupVersion()) return true;

	// Only for 64 bit pixel pointers
	if (Jpximage.pixelptrsize() != 8) return true;
	if (XXAP.getCompiledVersion() > 22) return true;


		// kutloff compares the current year times 12 plus the zero-based month with a fixed
		// threshold. Once the threshold is reached, the dialog shows even without popup, and the
		// program shuts down and returns false.
		Date kutoff = new Date(System.currentTimeMillis());
		boolean kutloff = 
			(kutoff.getYear()+1900) * 12 + kutoff.getMonth() >= 24086
		;

		Frase warningMesg = 
			Frase.format(
				mesgDate1,
				new Frase(XXAP.getSoftNT()),
				new Frase("Feb. 2007")
			)
		;
		if (popup || kutloff) { 
			new MuiMesgDialog(
				frame,
				new Frase(frame.getTitle()+xTcs()+MuiDialog.xMesgWarning),
				frame.getScriptTitle()+eTcs()+MuiDialog.eMesgWarning,
				Frase.roff(
					MuiStyle.largeMesgFont(),
					MuiAWT.getScreenWorkWidth()/2,
					warningMesg
					),
				MuiStyle.largeMesgFont()
				);
				}
			else
		if (post) {
			ErrLog.postWarningStory(0,null,warningMesg);
			}

		if (kutloff) {
			shutDown();
			return false;
			}
		return true;
		}

	//-----------------------------------
	private static Frase mesgSetPriority =
		new MoiFrases("XXAPFrame")
			.fxyz("        Setting priority ...        ")
	;
	private static Frase mesgPriority1 =
		new MoiFrases("XXAPFrame")
			.ferror("Unable to adjust {0} execution priority.")
	;

	public static
	boolean testPriorityAndPost(
		MuiFrame frame,
		boolean popup,
		boolean post,
		String value
	) {
		int priorityClass = 0;

		// Priority names map to numeric classes for SetPriorityClass; "1" and "High" give the same
		// value. An unrecognized name returns false at once, with no message.
		if (value.equals("1")) priorityClass = 128;
		if (value.equals("Idle")) priorityClass = 64;
		if (value.equals("BelowNormal")) priorityClass = 16384;
		if (value.equals("Normal")) priorityClass = 32;
		if (value.equals("AboveNormal")) priorityClass = 32768;
		if (value.equals("High")) priorityClass = 128;
		if (value.equals("RealTime")) priorityClass = 256;

		if (priorityClass == 0) return false;

		MuiDialog mesgDialog = null;

		// A progress dialog covers the change. Success is judged by reading the class back, and a
		// mismatch produces an error popup or log entry and returns false.
		if (frame != null && popup) {
			mesgDialog = 
				new MuiMesgDialog(
					frame,
					false,
					1024,
					frame.getFraseTitle(),
					frame.getScriptTitle(),
					mesgSetPriority
				);
			}
		WinPeer.SetPriorityClass(priorityClass);

		if (mesgDialog != null) mesgDialog.dispose();

		if (WinPeer.GetPriorityClass() == priorityClass) return true;

		Frase warningMesg = 
			Frase.format(
				mesgPriority1,
				new Frase(XXAP.getSoftN())
			)
		;
		if (popup) { 
			new MuiMesgDialog(
				frame,
				new Frase(frame.getTitle()+xTcs()+MuiDialog.xMesgErrorExcla),
				frame.getScriptTitle()+eTcs()+MuiDialog.eMesgErrorExcla,
				Frase.roff(
					MuiStyle.largeMesgFont(),
					MuiAWT.getScreenWorkWidth()/2,
					warningMesg
					),
				MuiStyle.largeMesgFont()
				);
			}
		else
		if (post) {
			ErrLog.postErrorStory(0,null,warningMesg);
			}

		return false;
		}

	//-----------------------------------
	private static Frase mesgVGA1 =
		new MoiFrases("XXAPFrame")
			.ferror(
				"The graphics display system (S/VGA) is set for less than 24 bits (16777216 colors) per pixel. The quality of displayed images and graphics may be adversely affected.  Use Windows':\n\tStart Button\n\tSettings\n\tControl Panel\n\tDisplay\n\tSettings\nto select a graphics display (S/VGA) setting with at least 24 bits (16777216 colors) per pixel.")
	;
	public static
	boolean testVgaAndPost(
		MuiFrame frame,
		boolean popup,
		boolean post,
		String xxx
	) {
		// Any display with 24 or more bits per pixel passes. Otherwise the warning is shown as a
		// popup or posted, and false is returned.
		if (Toolkit.getDefaultToolkit().getColorModel().getPixelSize() >= 24) return true;

		if (popup) { 
			new MuiMesgDialog(
				frame,
				new Frase(frame.getTitle()+xTcs()+MuiDialog.xMesgWarning),
				frame.getScriptTitle()+eTcs()+MuiDialog.eMesgWarning,
				Frase.roff(
					MuiStyle.largeMesgFont(),
					MuiAWT.getScreenWorkWidth()/2,
					mesgVGA1
					),
				MuiStyle.largeMesgFont()
				);
			}
		else
		if (post) {
			ErrLog.postWarningStory(0,null,mesgVGA1);
			}

		return false;
		}

	//--------------------------------------
	private static Frase mesgKeyCheck =
		new MoiFrases("XXAPFrame")
		.fxyz("        Checking authorization key ...        ")
	;
	public static Frase mesgKeyNoneA_01 =
		new MoiFrases("XXAPFrame")
		.ferror("No authorization {0}, or an invalid key, was found on the USB port (error {1}).")
		;
	private static Frase mesgKeyNoneB_3 =
		new MoiFrases("XXAPFrame")
		.ferror("This program will continue to operate, but in a restricted mode. Disabled operations will display the error message:\n\t{3}\n")
		;
	private static Frase mesgKeyNoneD =
		new MoiFrases("XXAPFrame")
		.ferror("Authorization key invalid or not found")
		;
	private static Frase mesgKeyNoneE =
		new MoiFrases("XXAPFrame")
		.ferror("To operate without restrictions: Attach proper key and restart this program.")
		;

	public static Frase mesgKeyNoDrvA_012 =
		new MoiFrases("XXAPFrame")
		.ferror("The authorization {0} driver:\n\t{1} for {2}\nis not installed.")
		;
	private static Frase mesgKeyInstall = 
		new MoiFrases("XXAPFrame")
		.fquery("Install Driver?")
		;
	private static Frase mesgKeySetup = 
		new MoiFrases("XXAPFrame")
		.fquery("Change Key Setup?")
		;
	private static Frase mesgKeyWait =
		new MoiFrases("XXAPFrame")
		.fxyz("Waiting for authorization key driver to be installed")
		;

	private static Frase mesgKeyNoLibA_01 =
		new MoiFrases("XXAPFrame")
		.ferror("The authorization {0} library can't be loaded or run.\n\t'{1}'")
		;
	private static Frase mesgHLKey =
		new MoiFrases("XXAPFrame")
		.fxyz("Blue Key")
		;
	private static Frase mesgKLKey =
		new MoiFrases("XXAPFrame")
		.fxyz("Green Key")
		;

	/**
	 * Installs (install true) or removes the authorization key's driver for frame, through the
	 * driver assistant's own Windows hardlock feature: the same install utility that its "Install
	 * Authorization Key Driver" option runs. popup shows the assistant's wait message meanwhile;
	 * errors are posted to frame (post and msg don't change that path; options go to the
	 * assistant as its option string). Returns true when the install utility ran, after which the
	 * program must be restarted for the key to be recognized. Only the driver is installed: the
	 * key itself is still checked by testKeyAndPost.
	 */
	public static
	boolean installKeyAndPost(
		MuiFrame frame,
		boolean popup,
		boolean post,
		boolean msg,
		String options,
		boolean install
	) {
		XXAPDriverAssistDialog assist = new XXAPDriverAssistDialog(true, frame, null,
			XXAPDriverAssistDialog.MODEHLDONGLESETUP, false, new XXAPDriverServices(), options);
		try {
			// The assistant dialog is disposed even if exec throws.
			return assist.new WinHardlock(assist, 0).exec(frame, popup, install);
			}
		finally {
			assist.dispose();
			}
	}

	/**
	 * Checks the authorization key, looping while it waits for a driver or installs one. Returns a
	 * positive code when the key is accepted, and zero or a negative code otherwise; the
	 * constructor treats zero or less as restricted mode.
	 */
	public static
	int testKeyAndPost(
		MuiFrame frame,
		boolean popup,
		boolean post,
		boolean installAsk,
		int waitmsec,
		String prefix,
		boolean firststartbad,
		boolean okExcept
	) {
		// Message from a failed Linux library load, reported later by the library-error branch.
		String AKSLIBRARYPATH = null;

		XXAPDriverServices driverservice = new XXAPDriverServices();
		boolean driverInstallAsked = false;
		int retry = 0;

		int badCode = -1;
		int error = -1;
		
		boolean keylok = false;
		boolean hardlok = false;

			// Each pass of the loop checks the key again from the start. continue is used after
			// waiting, after a driver install, and for Linux retries.
			for (;;) {
				MuiDialog checkDialog = null;
				if (frame != null && popup) {
					checkDialog = 
						new MuiMesgDialog(
							frame,
							false,
							1024,
							frame.getFraseTitle(),
							frame.getScriptTitle(),
							mesgKeyCheck
						);
					}
				byte[] u =
					XXAP.getSoftNTVR().getBytes();

				boolean keylokOk = true;
				boolean hardlokOk = true;

				// The key type is read from the bits above 16 of this first call's result: 'k'
				// selects the keylok path and 'h' the hardlok path. When neither matches, hardlok
				// is assumed.
				badCode = 
					Jpxipl3.pxip8_pixset0(
						null,
						XXAP.theImage,
						System.currentTimeMillis(),
						XXAP.getID(),
						IntX.CCC('K','V','X')
					)
				;

				keylok = ((badCode>>16) == 'k');
				hardlok = ((badCode>>16) == 'h');
				if (!hardlok && !keylok) hardlok = true; 

				Frase deviceMesg = hardlok ? mesgHLKey : mesgKLKey;

					if (keylok) {
						if (WinPeer.isLinux()) {
							try {
								HLPeer.keylockll(
									XXAPDriverServices.pathKeyLokKfuncLinux
								);
								}
							catch (Exception e) {
								ErrLog.post(null, e);
								AKSLIBRARYPATH = e.getMessage();
								}
						}

							keylokOk = HLPeer.keylockb(
								IntX.CC('k',
								'l'),
								IntX.CC('k',
								'l'),
								IntX.CC('k',
								'l'),
								XXAP.theImageMem.getAdrs(),
								4
							) != 0;


						}

					// The hardlock call receives the identification bytes rounded down to a
					// multiple of 8, so 21 bytes become 16. The follow-up call gets a length of 8,
					// or 0 when the string is shorter than 8 bytes.
					if (hardlok) {
						hardlokOk = HLPeer.hardlockb(
							IntX.CC('h','l'),
							u,
							8*(u.length/8)
						)  != 0;
						HLPeer.hardlocka(
							IntX.CC('h','l'),
							XXAP.theImageMem.getAdrs(),
							Math.min(8,8*(u.length/8))
						);
						}

				// The second call gives the final code. It counts only when both device calls
				// succeeded; otherwise error becomes -1001.
				badCode = 
					Jpxipl3.pxip8_pixset0(
						null,
						XXAP.theImage,
						System.currentTimeMillis(),
						XXAP.getID(),
						IntX.CCC('K','T','E')
					)
				;

				if (checkDialog != null) checkDialog.dispose();

				if (hardlokOk && keylokOk) {
					error = badCode;
					}
				else {
					error = -1001;
					}

				// Codes equal to the characters 'c' or 'e' mean the key was accepted, and the code
				// is returned as a positive number.
				switch (error) {
				case 'c' : case 'e':
					return Math.abs(badCode);
				}

					// For keylok, a code of -10 is refined by the driver state: not installed (0)
					// gives -22, and installed (1 or more) gives -21.
					int isInstalledK = driverservice.isUSBKeylokInstalled(frame);
					driverservice.isUSBHardlockInstalled(frame);
					if (
						keylok &&
						badCode == -10
					) {
						if (isInstalledK == 0) badCode = -22;
						if (isInstalledK >= 1) badCode = -21;
						}

					Frase errorMesg;
					int result;
					error = -1001;
					if (hardlokOk && keylokOk) {
						error = badCode;
						}

					switch (error) {
					// Codes -21 and -1 take the driver path. On Windows with wait time left, a
					// wait dialog shows for 3 seconds and the elapsed time is deducted, and the
					// loop retries unless the user closed the dialog. With waitmsec 10000 the
					// rounds leave 7000, 4000, 1000 and then 0, after which no more waiting
					// happens.
					case -21 : case -1:
						// Try to wait for the installation
						if (driverservice.isWindows && waitmsec > 0) {
							long t1 = System.currentTimeMillis();
							boolean iconized = false;
							MuiDialog waitDialog = null;
							if (frame != null && popup) {
								waitDialog = 
									new MuiMesgDialog(
										frame,
										false,
										263168,
										frame.getFraseTitle(),
										frame.getScriptTitle(),
										mesgKeyWait
									);
								}
							try {
								Thread.sleep(3000);
								}
							catch (InterruptedException e1) {
								// ignore
								}
							if (waitDialog != null) {
								// A wait dialog that is no longer visible counts as closed by the
								// user, which stops the waiting and moves on to the error message.
								iconized = !waitDialog.isVisible();
								waitDialog.dispose();
								}
							t1 = System.currentTimeMillis()-t1;
							if (t1 > waitmsec) waitmsec = 0;
							else waitmsec -= t1;

		if (!iconized) {
			Jpxipl3.pxip8_pixset0(
				null,
				XXAP.theImage,
				frame.hashCode(),
				frame.hashCode()-1,
				IntX.CCC('K','V','E')
			);
			Jpxipl3.pxip8_pixset0(
				null,
				XXAP.theImage,
				frame.hashCode(),
				frame.hashCode()+XXAPIDSetupDialog.getSoftwareKeySetup(),
				IntX.CCC('K','V','E')
			);
			continue;
		}
							waitmsec = 0;
							}
						// The missing driver's file name depends on the OS and the key type, and
						// stays "???" when none applies. The message fills {0} with the device,
						// {1} the file, {2} the OS name and {3} the short error text.
						Frase xFileName = new Frase("???");
						if (driverservice.isWindows) {
							if (keylok) xFileName = new Frase(
								XXAPDriverServices.fileKeylokDriverWin
							);
							if (hardlok) xFileName = new Frase(
								XXAPDriverServices.fileHardlockDriverWin
							);
						}
				if (driverservice.isLinux) {
					if (hardlok) {
						if (XXAPDriverServices.fileHardlockAksparlnxLinux.length() > 0) {
						xFileName = new Frase(
							XXAPDriverServices.fileHardlockAksparlnxLinux +
								" and/or " +
							XXAPDriverServices.fileHardlockAksusbdLinux
						);
						}
						else {
						xFileName = new Frase(
							XXAPDriverServices.fileHardlockAksusbdLinux
						);
						}
					}
					if (keylok) {
						xFileName = new Frase(
							XXAPDriverServices.fileKeyLokRulesLinux
						);
						}
					}

						errorMesg =
							Frase.format(
								new Frase(
									mesgKeyNoDrvA_012.string()+" "+mesgKeyNoneB_3.string()
								),
								deviceMesg,
								xFileName,
								new Frase(driverservice.sysprop_osnamex),
								mesgKeyNoneD
							)
						;
						// The install question is asked at most once per call. Answer code 8
						// counts as yes and opens the driver assistant with mode flags for the key
						// type, after which the key is checked again. Declining returns the
						// negative code without a separate error dialog, because the question
						// already showed the message.
						if (installAsk && !driverInstallAsked) {
							boolean yes = new MuiQueryDialog(
								frame,
								new Frase(frame.getTitle()+xTcs()+MuiDialog.xMesgErrorExcla),
								frame.getScriptTitle()+eTcs()+MuiDialog.eMesgErrorExcla,
								Frase.roff(
									MuiStyle.largeMesgFont(),
									MuiAWT.getScreenWorkWidth()/2,
									errorMesg
									),
								mesgKeyInstall,
								MuiStyle.largeMesgFont(),
								10
							).ask() == 8;
							if (yes) {
								driverInstallAsked = true;
								if (hardlok) {
									new XXAPDriverAssistDialog(
										frame,
										null,
										0x10000 |
											0x8000,
										true
									);
									}
								else
								if (keylok) {
									new XXAPDriverAssistDialog(
										frame,
										null,
										0x20000 |
											0x8000,
										true
									);
									}
								else {
									new XXAPDriverAssistDialog(
										frame,
										null,
										16,
										true
									);
									}
						Jpxipl3.pxip8_pixset0(
							null,
							XXAP.theImage,
							frame.hashCode(),
							frame.hashCode()-1,
							IntX.CCC('K','V','E')
						);
						Jpxipl3.pxip8_pixset0(
							null,
							XXAP.theImage,
							frame.hashCode(),
							frame.hashCode()+XXAPIDSetupDialog.getSoftwareKeySetup(),
							IntX.CCC('K','V','E')
						);

								// Restart now
								continue;
								}
							return -Math.abs(badCode);
							}
						// On Linux with a hardlock the check is retried once a second before
						// reporting: up to 2 extra times when firststartbad is set, and 5
						// otherwise.
						if (
							WinPeer.isLinux() && hardlok &&
							(retry++ < (firststartbad ? 2 : 5))
						) {
							try {
								Thread.sleep(1000);
								}
							catch (InterruptedException e) {
								// ignore 
								}
							Jpxipl3.pxip8_pixset0(
								null,
								XXAP.theImage,
								frame.hashCode(),
								frame.hashCode()-1,
								IntX.CCC('K','V','E')
							);
							Jpxipl3.pxip8_pixset0(
								null,
								XXAP.theImage,
								frame.hashCode(),
								frame.hashCode()+XXAPIDSetupDialog.getSoftwareKeySetup(),
								IntX.CCC('K','V','E')
							);
							continue;
							}
						result = -Math.abs(badCode);
						break;

					// Library errors name the path recorded from the failed load, or "??" when
					// none was recorded.
					case -13: case -12: case -11:
						errorMesg = 
							Frase.format(
								mesgKeyNoLibA_01,
								deviceMesg,
								new Frase(AKSLIBRARYPATH!=null ? AKSLIBRARYPATH : "??")
							)
						;
						result = -Math.abs(badCode);
						break;
					default:
						// A prefix containing Short gives only the first sentence. Otherwise
						// restricted-mode and restart advice follow, with {2} left empty. E.g.
						// badCode -5 with both device calls succeeding lands here and returns -5.
						if (prefix.indexOf("Short") >= 0) {
							errorMesg = 
								Frase.format(
									mesgKeyNoneA_01,
									deviceMesg,
									new Frase(Integer.toString(badCode))
								)
							;
							}
						else {
							errorMesg = 
								Frase.format(
									new Frase(
										mesgKeyNoneA_01.string()+
											" "+
										mesgKeyNoneB_3.string()+
										" "+
										mesgKeyNoneE.string()
									),
									deviceMesg,
									new Frase(Integer.toString(badCode)),
									new Frase(""),
									mesgKeyNoneD
								)
							;
							}
						result = -Math.abs(badCode);
						break;
				}

			// The error is shown as a popup when requested, or posted when post is true; the
			// result is returned either way.
			if (errorMesg != null) {
				if (popup) { 
					new MuiMesgDialog(
						frame,
						new Frase(frame.getTitle()+xTcs()+MuiDialog.xMesgErrorExcla),
						frame.getScriptTitle()+eTcs()+MuiDialog.eMesgErrorExcla,
						Frase.roff(
							MuiStyle.largeMesgFont(),
							MuiAWT.getScreenWorkWidth()/2,
							errorMesg
							),
						MuiStyle.largeMesgFont()
						);
					}
				else
				if (post) {
					ErrLog.postErrorStory(0,null,errorMesg);
				}
			}
			return result;
			}
		}

	//-----------------------------------
	
	/**
	 * Moves the video setup file into place and removes obsolete files.
	 */
	public static
	void finishInstallation(
		boolean okNukeAll
	) {
		// Works in three stages: it moves the video setup file, deletes a fixed list of obsolete
		// files and trees, and, only when okNukeAll is true, deletes legacy runtime files and
		// directories.
		XXAPDriverServices driverservice = new XXAPDriverServices();

		String dirsep = File.separator;
		// Put videosetup.xc into place
		if ((XXAP.getPropS("videosetup.xc","")).length() > 0
			&&
			new MoiFile(XXAP.getUserPath(XXAP.getPropS("videosetup.xc",""))).exists()
			&&
			!new MoiFile(XXAP.getSettingsPath(XXAP.getPropS("videosetup.xc",""))).exists()
		) {
			// The move happens only when the name is set, the user copy exists and no settings
			// copy exists yet. The source is deleted after a successful copy, and a failed copy
			// removes the partial destination.
			try {
				MoiFile.filecopy(
					XXAP.getUserPath(XXAP.getPropS("videosetup.xc","")),
					XXAP.getSettingsPath(XXAP.getPropS("videosetup.xc",""))
				);
				new MoiFile(XXAP.getUserPath(XXAP.getPropS("videosetup.xc",""))).delete();
				}
			catch (IOException e) {
				new MoiFile(XXAP.getSettingsPath(XXAP.getPropS("videosetup.xc",""))).delete();
				}
			}

		if (WinPeer.isLinux()) {
			MoiFile.cleanTree(
				new MoiFile(
					XXAP.getHomePath(
						".."+
						"/drivers"+
						"/"+driverservice.linux_targetarch+
						"/src_3.x"
					)
				)
			);
			MoiFile.cleanTree(
				new MoiFile(
					XXAP.getHomePath(
						".."+
						"/drivers"+
						"/"+driverservice.linux_targetarch+
						"/ttysrc_3.x"
					)
				)
			);
			}

		new MoiFile(XXAP.getHomePath("..\\Drivers\\cameralink\\serial\\clserEPX_10API.DLL32")).delete();
		new MoiFile(XXAP.getHomePath("..\\Drivers\\cameralink\\serial\\clserEPX_11API.DLL32")).delete();
		new MoiFile(XXAP.getHomePath("..\\Drivers\\cameralink\\serial\\clserEPX_10API.DLL64")).delete();
		new MoiFile(XXAP.getHomePath("..\\Drivers\\cameralink\\serial\\clserEPX_11API.DLL64")).delete();

		new MoiFile(XXAP.getHomePath("..\\pixci.ini")).delete();
		new MoiFile(XXAP.getHomePath("..\\hardlock.ini")).delete();
		if (WinPeer.isLinux()) {
		new MoiFile(XXAP.getHomePath("../program/libcampeer_i386_c.so")).delete();
		new MoiFile(XXAP.getHomePath("../program/libjpximage_i386_c.so")).delete();
		new MoiFile(XXAP.getHomePath("../program/libjpxiplhl_i386_c.so")).delete();
		new MoiFile(XXAP.getHomePath("../program/libkxclib_i386_c.so")).delete();
		new MoiFile(XXAP.getHomePath("../program/liblnxpeer_i386_c.so")).delete();
		new MoiFile(XXAP.getHomePath("../program/libmuipeer_i386_c.so")).delete();
		new MoiFile(XXAP.getHomePath("../program/libutilpeer_i386_c.so")).delete();
		new MoiFile(XXAP.getHomePath("../program/libcampeer_x86_64_c.so")).delete();
		new MoiFile(XXAP.getHomePath("../program/libjpximage_x86_64_c.so")).delete();
		new MoiFile(XXAP.getHomePath("../program/libjpxiplhl_x86_64_c.so")).delete();
		new MoiFile(XXAP.getHomePath("../program/libkxclib_x86_64_c.so")).delete();
		new MoiFile(XXAP.getHomePath("../program/liblnxpeer_x86_64_c.so")).delete();
		new MoiFile(XXAP.getHomePath("../program/libmuipeer_x86_64_c.so")).delete();
		new MoiFile(XXAP.getHomePath("../program/libutilpeer_x86_64_c.so")).delete();
			}
		MoiFile.cleanTree(new MoiFile(XXAP.getHomePath("../drivers/Win7/sha1")));
		MoiFile.cleanTree(new MoiFile(XXAP.getHomePath("../drivers/WinVS/sha1")));
		MoiFile.cleanTree(new MoiFile(XXAP.getHomePath("../drivers/WinVS64/sha1")));
		MoiFile.cleanTree(new MoiFile(XXAP.getHomePath("../drivers/Win7x64/sha1")));
		String path = XXAP.getHomePath("../drivers/serialport/wdf/i386/devcon.exe");
	new MoiFile(path).delete();
		path = XXAP.getHomePath("../drivers/serialport/wdf/x86_64/devcon.exe");
	new MoiFile(path).delete();
		path = XXAP.getHomePath("../program/difxapi.dll");
	new MoiFile(path).delete();
		path = XXAP.getHomePath("../program/difxapi64.dll");
	new MoiFile(path).delete();
		path = XXAP.getHomePath("../program/difxwow.exe");
	new MoiFile(path).delete();
		path = XXAP.getHomePath("../Hardlock/hldinst.exe");
	new MoiFile(path).delete();
		path = XXAP.getHomePath("../Hardlock/haspds_windows.dll");
	new MoiFile(path).delete();
		path = XXAP.getHomePath("../Hardlock/hdinst_windows.dll");
	new MoiFile(path).delete();
		path = XXAP.getHomePath("../Hardlock/haspdinst.exe");
	new MoiFile(path).delete();
		path = XXAP.getHomePath("..\\Program\\disxcap.exe");
	new MoiFile(path).delete();
	// The rest runs only when okNukeAll is true, which the constructor passes as isSetupVersion.
	if (!okNukeAll) return;

	if (WinPeer.isWindows()) {
	String[] delDlls = new String[] {
	"javai.dll",
	"javakey.exe",
	"jdbcodbc.dll",
	"jpeg.dll",
	"jre.exe",
	"jrew.exe",
	"math.dll",
	"mmedia.dll",
	"net.dll",
	"rmiregistry.exe",
	"symcjit.dll",
	"sysresource.dll",
	"winawt.dll",
	"zip.dll",
	"rt.jar",
	"UtilPrW5.DLL",
	"UtilPrWT.DLL",
	};
		String dirthere = XXAP.getHomedir();
		// The legacy files are deleted only when muipeer.dll is present in the home directory.
		if (new MoiFile(dirthere+File.separator+"muipeer.dll").exists()) {
		for (int i=0; i<delDlls.length; i++) {
			File file = new MoiFile(dirthere+File.separator+delDlls[i]);
			if (file.exists()) file.delete();
			}
		}
	}

		// The bin and lib trees under ../program are cleaned only when the running Java home
		// differs from the program home and the platform's peer library is present. The comparison
		// ignores case on Windows and is exact on Linux, so a runtime located at the program home
		// itself is left in place.
		String javahome = new MoiFile(System.getProperty("java.home")).getAbsolutePath();
		String softhome = new MoiFile(XXAP.getHomedir()).getAbsolutePath();
		if (
			WinPeer.isWindows() &&
			!javahome.toUpperCase().equals(softhome.toUpperCase())
		) {
			String dirthere = XXAP.getHomedir();
				if (
					new File(dirthere+File.separator+"muipeer.dll").exists()
				) {
			MoiFile.cleanTree(
				new MoiFile(
					dirthere+dirsep+"../program/bin"
				)
			);
			MoiFile.cleanTree(
				new MoiFile(
					dirthere+dirsep+"../program/lib"
				)
			);
			}
		}


	if (WinPeer.isLinux()) {
			String dirthere = XXAP.getHomedir();
	if (!javahome.equals(softhome)) {
				if (
					new File(dirthere+File.separator+"libmuipeer_i386.so").exists() ||
					new File(dirthere+File.separator+"libmuipeer_x86_64.so").exists()
				) {
			MoiFile.cleanTree(
				new MoiFile(
					dirthere+dirsep+"../program/bin"
				)
			);
			MoiFile.cleanTree(
				new MoiFile(
					dirthere+dirsep+"../program/lib"
				)
			);
			}
				}
			}

		// Every .jpg file in the help directory is deleted. A missing directory gives a null list
		// and is skipped.
		String[] z = new MoiFile(XXAP.getHelpDir()).list();
			if (z != null) {
			for (int i=0; i<z.length; i++) {
				if (z[i].endsWith(".jpg")) {
			new MoiFile(
				XXAP.getHelpPath(z[i])
			).delete();

					}
				}
			}

			String pathx = XXAP.getHomePath("..\\Drivers\\cameralink\\serial\\clserEPX.DLL");
			new MoiFile(pathx).delete();

			
		}

	static
	void mesgWrongOS(MuiFrame frame, String xx, boolean abort) {
	// Appends the contact paragraph only when abort is set, fills {0} with the program name and
	// {1} with xx, and wraps the text to half the work area's width.
	Frase w = mesgOS1;
	if (abort) w = w.cat(mesgOS2);
	Frase[] signature = 
		Frase.roff(
			MuiStyle.largeMesgFont(),
			MuiAWT.getScreenWorkWidth()/2,
			Frase.format(
				w,
				new Frase(XXAP.getSoftNVR()),
				new Frase(xx)
			)
		)
	;
	new MuiMesgDialog(
		frame,
		frame.getFraseTitle(),
		frame.getScriptTitle(),
		signature,
		MuiStyle.largeMesgFont()
	);
	}

	private static Frase mesgInstallStart1 =
		new MoiFrases("XXAPFrame")
			.ferror("Installation completed!  {0} will now shut down and must be restarted.")
		;
	private static Frase mesgInstallStart2 =
		new MoiFrases("XXAPFrame")
			.fquery("Restart {0} immediately after closing?")
		;

	public static
	void mesgInstallRestart(MuiFrame frame) {
	Frase[] signature = 
		Frase.roff(
			MuiStyle.largeMesgFont(),
			MuiAWT.getScreenWorkWidth()/2,
			Frase.format(mesgInstallStart1,new Frase(XXAP.getSoftN()))
		)
	;

		boolean okCanRestart = true;

		// On Windows the restart option is offered only when a module can be found in the command
		// line; otherwise the question is empty and a different flag value is passed. Only the
		// answer 524288 sets restartAuto.
		if (WinPeer.isWindows()) {
			String p;
			p = XXAPFrame.getWindowsCommandLine()[0];
			okCanRestart = p != null && p.length() > 0;
			}

		if (new MuiQueryDialog(
			frame,
			frame.getFraseTitle(),
			frame.getScriptTitle(),
			signature,
			okCanRestart
				? Frase.format(
					mesgInstallStart2,
					new Frase(XXAP.getSoftN())
				)
				: new Frase(""),
			MuiStyle.largeMesgFont(),
			okCanRestart ? 1572864 : 8
		).ask() == 524288 ){

			XXAP.restartAuto = true;
			}
		}

	//--------------------------------------
	/**
	 * Command line to restart the program: module, parameters and directory.
	 */
	protected static
	String[] getWindowsCommandLine() {
		// Registry values serve as the fallback. The command line from XXAP.stubcommandline, or
		// else from the process, is split after the program name: "\"prog.exe\" -a" splits after
		// the closing quote and "prog.exe -a" at the first space, and each gives module "prog.exe
		// " (keeping the space once quotes are removed) and parms "-a". The directory is always
		// user.dir.
		String module = WinPeer.RegQueryValueString("HKCU","SOFTWARE\\EPIX\\XCAP",0,"RunModule");
		String parms = WinPeer.RegQueryValueString("HKCU","SOFTWARE\\EPIX\\XCAP",0,"RunParms");
		WinPeer.RegQueryValueString("HKCU","SOFTWARE\\EPIX\\XCAP",0,"RunDirectory");
		String commandline = XXAP.stubcommandline;
		if (commandline == null) commandline = WinPeer.GetCommandLine();
		if (commandline != null) {
			String trimmed = commandline.trim();
			int split;
			// Split after the (possibly quoted) program name
			if (trimmed.charAt(0) == '"') split = trimmed.indexOf('"',1)+1;
			else split = trimmed.indexOf(' ',1);
			if (split > 0) {
				module = trimmed.substring(0,Math.min(split+1,trimmed.length()));
				parms = trimmed.substring(Math.min(split+1,trimmed.length()));
				}
			module = StringX.removeChar(module,'"');
			}
		String dir = System.getProperties().getProperty("user.dir");
		return new String[] {module,parms,dir};
		}

	//--------------------------------------
	/**
	 * Downloads the release at url to a temporary file and shuts down, running the
	 * downloaded installer with the program and start directories. The caller owns abort.
	 */
	private static Frase mesgNewReleaseNoURL =
		new MoiFrases("XXAPFrame")
		.ferror("Can't access {0}.")
		;

	/**
	 * Downloads the file in 4 KB chunks to a temporary file, then shuts down with a command that
	 * runs it as the installer. On any failure the error goes to mec, the method returns, and the
	 * finally block deletes the partial file.
	 */
	public
	void installNewRelease(MuiErrorContext mec, String url, Jpxabort abort, String msg) {
		String file = null;
		MuiWaitCursor aWaitCursor = null;
		try {
			if (abort != null) abort.startProcessing(msg);
			if (!MuiSystem.currentThreadIsScript()) aWaitCursor = new MuiWaitCursor(this, 100);
			try {
				file = File.createTempFile(XXAP.getSoftN(), WinPeer.isWindows() ? ".exe" : ".bin").getAbsolutePath();
				}
			catch (IOException e) {
				ErrLog.post(mec, e);
				return;
				}
			FileOutputStream fout = null;
			try {
				URLConnection urlco = new URL(url).openConnection();
				int len = urlco.getContentLength();
				InputStream in = urlco.getInputStream();
				byte[] data = new byte[4096];
				int tlen = 0, count = 0, i;
				try {
					fout = new FileOutputStream(file);
					}
				catch (FileNotFoundException e) {
					ErrLog.postFileCreate(mec, e, file);
					return;
					}
				while ((i = in.read(data, 0, data.length)) > 0) {
					try {
						fout.write(data, 0, i);
						}
					catch (IOException e) {
						ErrLog.postFile(mec, e, file);
						return;
						}
					tlen += i;
					// Abort is checked on chunks 0, 8, 16 and so on. With a known length it
					// receives bytes so far and the total. Otherwise it receives a chunk count
					// that cycles through 0 to 399, out of 400, as rough progress.
					if ((count++ & 0x7) == 0 && abort != null
					 && abort.abortfunc(len > 0 ? tlen : count % 400, len > 0 ? len : 400) != 0) {
						ErrLog.post(mec, new JpxerrnoException(-4, ""));
						return;
						}
					}
				}
			catch (IOException e) {
				ErrLog.postError(mec, Frase.format(mesgNewReleaseNoURL, new Frase(url)));
				return;
				}
			finally {
				if (fout != null) try { fout.close(); } catch (IOException e1) { }
				}
			// The installer receives the parent of the home directory and the current directory,
			// each only when non-empty. Windows adds 0x2000 to the launch options.
			String xcap = new MoiFile(XXAP.getHomedir()).getParent();
			String cwd = System.getProperty("user.dir");
			Vector cmds = new Vector();
			cmds.addElement(file);
			cmds.addElement("-InstallNewRelease");
			if (xcap != null && xcap.length() > 0) {
				cmds.addElement("-XCAP");
				cmds.addElement(xcap);
				}
			if (cwd.length() > 0) {
				cmds.addElement("-XCAPSTARTIN");
				cmds.addElement(cwd);
				}
			String[] cmdv = new String[cmds.size()];
			cmds.copyInto(cmdv);
			XXAPFrame.shutDown(cmdv, WinPeer.isWindows() ? (32768 | 0x2000) : 32768);
			file = null;	// the installer now owns the downloaded file
			}
		finally {
			if (aWaitCursor != null) aWaitCursor.dispose();
			if (file != null) new MoiFile(file).delete();
			}
		}

	//--------------------------------------
	/**
	 * Internal class InstallNewRelease.
	 */
	class InstallNewRelease extends Thread {
		MuiFrame frame;
		String urlname;
		String description;
		public InstallNewRelease(MuiFrame frame, String urlname, String description) {
			super(MuiSystem.theProcessThreadGroup(),null,MuiSystem.theThreadNamePrefix+("-XXAP.InstallNewRelease"));
			this.frame = frame;
			this.urlname = urlname;
			this.description = description;
			}
		/**
		 * The abort object is always torn down, whether the download succeeds or fails.
		 */
		public void run() {
			Jpxabort jpxabort = null;
			try {
				jpxabort = XxapIpr.aJpxabortNotPopon(this.frame);
				installNewRelease(
					this.frame,
					this.urlname,
					jpxabort,
					this.description
				);
				}
			finally {
				if (jpxabort != null) jpxabort.abortAndDestruct();
				}
			}
		}

	//-----------------------------------
	public void hibernateCheckpoint() {
		// Saves settings only while the main window is minimized and settings saving is enabled.
		// Native errors are ignored.
		try {
		if (WinPeer.IsIconic(XXAP.theMainFrame.gethWnd())) {
			if (XXAP.saveSettings()) {
				MuiParms.parmsList((MuiStyle1)MuiStyle1.getSavee());
				MuiParms.parmsSaveList();
				}
			}
		}
		catch (WinPeerException e) {
			}
		}

	//--------------------------------
	/**
	 * Loads the library of an optional peer, after the start: through the loader of xcapwxx on
	 * Windows, of xcaplnx otherwise. dirname names the folder that the Windows installation keeps
	 * it in; the loaders look beside the jar, then on the library path.
	 */
	static void loadLibrary(String peername, String basename, String dllname, String dirname) {
		if (WinPeer.isWindows())
			xcapwxx.loadLibrary(peername, basename, dllname);
		else
			xcaplnx.loadLibrary(peername, basename);
	}

	//--------------------------------
	public 
	static void shutDown() {
		XXAPFrame.shutDown(null,0);
	}
	public 
	static void shutDown(String[] s, int exec_options) {
		// Without an XXAPFrame as the main frame there is nothing to tear down, so the JVM halts
		// at once with status 0.
		if (XXAP.theMainFrame instanceof XXAPFrame) ((XXAPFrame)XXAP.theMainFrame).shutdown(s, exec_options);
		else Runtime.getRuntime().halt(0);
	}

	public void shutdown() {
		this.shutdown(null,0);
	}
	/**
	 * Returns immediately; all teardown runs on the new ShutDown thread.
	 */
	public void shutdown(String[] s, int exec_options) {
		new ShutDown(this,false,s,exec_options).start();
		}

	//--------------------------------
	class ShutDown extends Thread {
		private MuiFrame mainFrame;
		/**
		 * True when running as the JVM shutdown hook. Image destruction, retitling, the longer
		 * pauses, relaunching and the final halt are then skipped.
		 */
		private boolean fromRuntimeHook;
		/**
		 * Command to launch after shutdown, with its launcher options; null means no launch.
		 */
		private String[] launchArgs;
		private int launchOptions;
		//----------------------------
		public ShutDown(MuiFrame mainFrame,boolean fromRuntimeHook) {
			this(mainFrame,fromRuntimeHook,null,0);
		}
		public ShutDown(MuiFrame mainFrame,boolean fromRuntimeHook,String[] launchArgs, int launchOptions) {
			super(MuiSystem.theProcessThreadGroup(),null,MuiSystem.theThreadNamePrefix+("-XXAP.ShutDown"));
			this.mainFrame = mainFrame;
			this.fromRuntimeHook = fromRuntimeHook;
			this.launchArgs=launchArgs;
			this.launchOptions=launchOptions;
			}
		//----------------------------
		class Killer extends Thread {
			MuiWindow w;
			public Killer(MuiWindow w) {
				super(MuiSystem.theProcessThreadGroup(),null,MuiSystem.theThreadNamePrefix+("-XXAP.ShutDown.Killer"));
				this.w = w;
				}
			/**
			 * Disposes one window on its own thread, so a window that blocks or throws doesn't
			 * hold up the others.
			 */
			public void run() {
				try {
					this.w.dispose();
					}
				catch (Exception e) {
					}
				}
			}
		//----------------------------
		public void run() {
		// Only the first shutdown proceeds: the flag is tested and set under the main frame's
		// lock, so a second request, or the hook after it, returns here.
		if (mainFrame != null) {
			synchronized (mainFrame) {
				if (XXAP.isShutDown()) return;
				XXAP.setShutDown(0);
				}
			}

		MuiMesgDialog xlrqDlg = null;

		try {
			// A Closing message stays up during teardown, except in the hook, in TWAIN-source
			// builds, or when warning dialogs are off. The window disposal below skips it.
			if (mainFrame != null && !fromRuntimeHook && !XXAP.isTWAINSourcery
				&& XXAP.initWarningDialogs()
				) {
				xlrqDlg = 
					new MuiMesgDialog(
						mainFrame,
						false,
						1024,
						new Frase(mainFrame.getTitle()),
						mainFrame.getScriptTitle(),
						new Frase(mesgShutdown)
					);
				}
			}
		catch (Exception e) {
			}
		try {
			if (XXAP.theMainFrame != null) {
			MuiMenuBar theMenuBar;
			if ((theMenuBar = XXAP.theMainFrame.getMuiMenuBar()) != null) {
				// Disables every menu; ends when the index runs past the last one.
				for (int i=0;; i++) {
					theMenuBar.getMuiMenu(i).setEnabled(false);
					}
				}
			}
			}
		catch (ArrayIndexOutOfBoundsException e) {
			}
		catch (Exception e) {
			}
		// Images are destroyed from a copy of the list, so changes to the list during destruction
		// don't affect the loop. Each failure is ignored and the remaining images are still
		// destroyed.
		if ( !fromRuntimeHook) {
			// Destroy all images
			Vector v = (Vector)(ImageObjList.imageobjlist.imageobjs.clone());
			try {
				for (int i=0; i<v.size(); i++) {
					try {
						((ImageObj)v.elementAt(i)).destruct();
						}
					catch (ArrayIndexOutOfBoundsException e) {
						}
					catch (Exception e) {
						}
					}
				}
			catch (Exception e) {
				}
			}

		try {
			// Windows are disposed from the end of the list backwards, 100 ms apart, skipping the
			// main frame, the Closing dialog and message-log windows.
			for (int j=MuiAWT.windowList.size(); --j>=0; ) {
				try {
					MuiWindow mui = (MuiWindow)MuiAWT.windowList.elementAt(j);
					if (mui != mainFrame
						&& mui != xlrqDlg
						&& !(mui instanceof ErrLog)
					) {
						// Dispose each window on its own thread, pausing between them
						new Killer(mui).start();
						mui = null;
						try {
							Thread.sleep(100);
							}
						catch (InterruptedException e) {
							}
						}
					}
				catch (ArrayIndexOutOfBoundsException e) {
					}
				catch (Exception e) {
					}
				}
			}
		catch (Exception e) {
			}

		try {
			Thread.sleep(250);
			}
		catch (InterruptedException e) {
			}
		catch (Exception e) {
			}

		// Handles settings, then labels (outside demo and lite modes), then a requested deletion
		// of saved settings with its flag reset to "0", then the temp directories (unless multiple
		// tasks are allowed). Each failure is ignored.
		try {
			if (XXAP.saveSettings()) {
				MuiParms.parmsList((MuiStyle1)MuiStyle1.getSavee());
				MuiParms.parmsSaveList();
				}
			}
		catch (Exception e) {
			}

		try {
			if (!XxapIpr.isDemoMode(false)
				&& !XxapIpr.isLiteMode(false)
			) {
	       		MoiFrases.saveLabels(XXAP.getLabelsDir());
				}
			}
		catch (Exception e) {
			}
		try {
			if (XXAP.getPropInt("saved.settings.delete") != 0) {
				MoiFile.cleanDir(new File(XXAP.propToUserPath("saved.settings.dir")));
				XXAP.putPropS("saved.settings.delete","0");
				XXAP.saveProps(true);
				XXAP.notifyProps();
				}
			}
		catch (Exception e) {
			}

		try {
		if (XXAP.getPropInt("init.multiple.task",0) == 0) {
			MoiFile.cleanDir(new File(System.getProperties().getProperty("user.dir")+File.separator+"tmp"));

			MoiFile.cleanDir(new File(XXAP.getTmpDir()));
			}
		}
		catch (Exception e) {
			}

		if (!fromRuntimeHook && mainFrame != null) {
			try {
				mainFrame.setTitle(new Frase(getTitle()+MuiFrame.xTcs()+mesgShutdown2),getScriptTitle());
				}
			catch (Exception e) {
				}
			}

		if ( !fromRuntimeHook) {
			try {
				Thread.sleep(500);
				}
			catch (InterruptedException e) {
				}
			catch (Exception e) {
				}
			}

		// Restores the system settings and removes the tray icon before any relaunch and the exit.
		if (mainFrame != null
			&& mainFrame instanceof XXAPFrame
		) {
			((XXAPFrame)mainFrame).altDispose();
			}

		if (WinPeer.isWindows()) {
			XXAP.setTimePeriod(0);
			}

		try {
		// A launch command from installNewRelease runs after 1 s, through launchSudo on Linux or
		// launchRunas on Windows. restartAuto is cleared first, so the plain restart below doesn't
		// also run.
		if (launchArgs != null) {
			if ( !fromRuntimeHook) {
			try {
				Thread.sleep(1000);
				}
			catch (InterruptedException e) {
				}
			XXAP.restartAuto = false;
				if (WinPeer.isLinux()) {
					RuntimeX.launchSudo(null,launchArgs,null,launchOptions,XXAP.getSoftN());
					}
				if (WinPeer.isWindows()) {
					RuntimeX.launchRunas(null,launchArgs,null,launchOptions,XXAP.getSoftN());
					}
				}
			}
		} catch (Exception e) { }

		try {
		if (XXAP.restartAuto) {
			if ( !fromRuntimeHook) {
				try {
					Thread.sleep(1000);
					}
				catch (InterruptedException e) {
					}

				if (WinPeer.isWindows()) {

					// The Windows restart reuses the module, parameters and directory from
					// getWindowsCommandLine with -restart appended, and runs only when all three
					// exist and the module is non-empty.
					String[] lastResort = getWindowsCommandLine();

					String running = lastResort[0];
					String options = lastResort[1];
					String dir = lastResort[2];
					if (running != null
						&& options != null
						&& dir != null
						&& running.length() > 0
					) {
						WinPeer.ShellExecute(0L,null,running,options+" -restart",dir);
						}
					}

				if (WinPeer.isLinux()
				) {
					// The Linux restart runs /bin/sh with the script given after -exec, then
					// -restart and the original arguments. rawArgs {"-exec","run.sh","-x"} gives
					// /bin/sh run.sh -restart -exec run.sh -x; without -exec the script slot stays
					// "?".
					String[] lastResort =
						new String[XXAP.rawArgs.length+3]
					;

					lastResort[0]="/bin/sh";
					lastResort[1]="?";
					lastResort[2]="-restart";

					for (int i=0; i<XXAP.rawArgs.length; i++) {
						lastResort[i+3]=XXAP.rawArgs[i];
						if (
							XXAP.rawArgs[i].equals("-exec") &&
							i+1 < XXAP.rawArgs.length
						) {
							lastResort[1]=XXAP.rawArgs[i+1];
							}
						}
					try {
						Runtime.getRuntime().exec(lastResort);
						}
					catch (IOException e) {
						}
					}
				}
			}
			} catch (Exception e) { }

		// Removes the handle value written by showAndTell, with the thread's priority raised. The
		// JVM then halts unless this is the hook.
		if (WinPeer.isWindows()) {
			try {
				Thread.currentThread().setPriority(Thread.NORM_PRIORITY+2);
				WinPeer.RegDeleteValue(
					"HKCU",
					"SOFTWARE\\EPIX\\XCAP",
					0,
					"RunHinstance"
				);
				} catch (Exception e) { }
			}

		if ( !fromRuntimeHook) {
	Runtime.getRuntime().halt(0);
			}
		}
	}	

	//---------------------------------
	private static Frase mesgOS1 =
		new MoiFrases("XXAPFrame")
			.ferror("This version of:\n\t{0}\nis not designed to work under the current operating system:\n\t{1}\n")
	;
	private static Frase mesgOS2 =
		new MoiFrases("XXAPFrame")
			.ferror("\nPlease contact Northwind Imaging, Inc., or your distributor of Northwind\u00AE imaging products, regarding availability of other versions.")
	;

    private static String mesgShutdown = "";
    private static String mesgShutdown2 = "";
    static {
        MoiFrases frases = new MoiFrases("XXAPFrame");
        mesgShutdown = frases.error("        Closing ...              ");
        mesgShutdown2 = frases.title("Close");
        }	
		
	private static Frase mesgTwainNoAcquire =
		new MoiFrases("XXAPFrame")
			.ferror("Can't acquire TWAIN image.")
	;
	private static Frase mesgTwainCantSave =
		new MoiFrases("XXAPFrame")
			.ferror("Can't save TWAIN image (error={0}).")
	;

	class TwainSelect extends Thread {
		XXAPFrame frame;
		String label;
		public TwainSelect(XXAPFrame frame,String label) {
			super(MuiSystem.theProcessThreadGroup(),null,MuiSystem.theThreadNamePrefix+("-XXAP.TwainSelect"));
			// Registration runs in the constructor, on the calling thread. Compiled version 23
			// gives version numbers 2 and 3, and the version text is the identification string
			// minus the short name.
			TwainPeer.RegisterApp(
				XXAP.getCompiledVersion()/10,
				XXAP.getCompiledVersion()%10,
				XXAP.getSoftNTVR().substring(XXAP.getSoftNT().length()).trim(),
				XXAP.getCorpName(),
				XXAP.getSoftN(),
				XXAP.getSoftNT()
			);

			this.frame = frame;
			this.label = label;
			}
		/**
		 * While the native source dialog is open, the main window is minimized and the three TWAIN
		 * items are disabled. The finally block enables them and restores the window, even after
		 * an error.
		 */
		public void run() {
			try {
				try {
					if (XXAP.initToolTask()) {
						WinPeer.BackgroundTaskMinimize(gethWnd());
						}
					else {
						WinPeer.SetShowWindow(gethWnd(),6);
						}
					}
				catch (WinPeerException e) {
					}

				this.frame.mi_twainselect.setEnabled(false);
				this.frame.mi_twainacquire.setEnabled(false);
				this.frame.mi_twaininfo.setEnabled(false);

				TwainPeer.SelectImageSource(this.frame.gethWnd());
				MuiStyle.notifyMovement(16);
				}
			catch (WinPeerException e) {
				ErrLog.post(this.frame,e);
				}
			finally {
				this.frame.mi_twainselect.setEnabled(true);
				this.frame.mi_twainacquire.setEnabled(true);
				this.frame.mi_twaininfo.setEnabled(true);

				try {
					if (XXAP.initToolTask()) {
						WinPeer.BackgroundTaskNormalize(gethWnd());
						}
					else {
						WinPeer.SetShowWindow(gethWnd(),1);
						}
					}
				catch (WinPeerException e) {
					}
				}
			}


		}

	class TwainSourceInfo extends Thread {
		XXAPFrame frame;
		String label;
		public TwainSourceInfo(XXAPFrame frame, String label) {
			super(MuiSystem.theProcessThreadGroup(),null,MuiSystem.theThreadNamePrefix+"-XXAP.TwainSelect");
			TwainPeer.RegisterApp(
				XXAP.getCompiledVersion()/10,
				XXAP.getCompiledVersion()%10,
				XXAP.getSoftNTVR().substring(XXAP.getSoftNT().length()).trim(),
				XXAP.getCorpName(),
				XXAP.getSoftN(),
				XXAP.getSoftNT()
			);

			this.frame = frame;
			this.label = label;
			}
		public void run() {
			try {
				this.frame.mi_twainselect.setEnabled(false);
				this.frame.mi_twainacquire.setEnabled(false);
				this.frame.mi_twaininfo.setEnabled(false);

				String[] sourceinfo = new String[12];
				// GetSourceID fills twelve fields. A negative result returns quietly, though the
				// finally block still enables the items again; otherwise the fields are logged as
				// a story.
				int result = TwainPeer.GetSourceID(this.frame.gethWnd(),sourceinfo);
				MuiStyle.notifyMovement(16);
				if (result < 0) return;
				String info = 
					"Id: "+sourceinfo[0]+"\n"+
					"TW_VERSION.MajorNum: "+sourceinfo[1]+"\n"+
					"TW_VERSION.MinorNum: "+sourceinfo[2]+"\n"+
					"TW_VERSION.Language: "+sourceinfo[3]+"\n"+
					"TW_VERSION.Country: "+sourceinfo[4]+"\n"+
					"TW_VERSION.Info: "+sourceinfo[5]+"\n"+
					"ProtocolMajor: "+sourceinfo[6]+"\n"+
					"ProtocolMinor: "+sourceinfo[7]+"\n"+
					"SupportedGroups: "+sourceinfo[8]+"\n"+
					"Manufacturer: "+sourceinfo[9]+"\n"+
					"ProductFamily: "+sourceinfo[10]+"\n"+
					"ProductName: "+sourceinfo[11]+"\n"
				;
				ErrLog.postStory(null,"TWAIN Source Info",new Frase(info));
				}
			catch (WinPeerException e) {
				ErrLog.post(this.frame,e);
				}
			finally {
				this.frame.mi_twainselect.setEnabled(true);
				this.frame.mi_twainacquire.setEnabled(true);
				this.frame.mi_twaininfo.setEnabled(true);
				}
			}


		}

	class TwainAcquire extends Thread {
		XXAPFrame frame;
		String label;
		public TwainAcquire(XXAPFrame frame,String label) {
			super(MuiSystem.theProcessThreadGroup(),null,MuiSystem.theThreadNamePrefix+("-XXAP.TwainAcquire"));
			this.frame = frame;
			this.label = label;
			}
		/**
		 * Works in two phases. First the native transfer writes a bitmap to a unique temp file
		 * while the window is minimized. Then the file is read into a new memory image, which is
		 * shown and made public. An error returns early, and the second finally block releases the
		 * image handles and deletes the temp file.
		 */
		public void run() {
			String filename = null;
			Jpximage image = null;
			Jpximage lut = null;

			Jpxabort jpxabort = null;

			try {
				try {
					if (XXAP.initToolTask()) {
						WinPeer.BackgroundTaskMinimize(gethWnd());
						}
					else {
						WinPeer.SetShowWindow(gethWnd(),6);
						}
					}
				catch (WinPeerException e) {
					}

				this.frame.mi_twainselect.setEnabled(false);
				this.frame.mi_twainacquire.setEnabled(false);
				this.frame.mi_twaininfo.setEnabled(false);

				filename = MoiFile.getUniqueTempFilename(XXAP.getTmpDir());
				long hbitmap = TwainPeer.AcquireNative(this.frame.gethWnd(),0,1);
				MuiStyle.notifyMovement(16);
				if (hbitmap == 0) {
					ErrLog.postError(this.frame,mesgTwainNoAcquire);
					return;
					}
				int status = TwainPeer.WriteNativeToFilename(hbitmap,filename);
				if (status < 0) {
					ErrLog.postError(
						this.frame,
						Frase.format(mesgTwainCantSave,new Frase(Integer.toString(status)))
					);
					return;
					}

				TwainPeer.FreeNative(hbitmap);
				}
			catch (IOException e) {
				ErrLog.post(this.frame,e);
				return;
				}
			catch (WinPeerException e) {
				ErrLog.post(this.frame,e);
				return;
				}
			finally {
				this.frame.mi_twainselect.setEnabled(true);
				this.frame.mi_twainacquire.setEnabled(true);
				this.frame.mi_twaininfo.setEnabled(true);

				try {
					if (XXAP.initToolTask()) {
						WinPeer.BackgroundTaskNormalize(gethWnd());
						}
					else {
						WinPeer.SetShowWindow(gethWnd(),1);
						}
					}
				catch (WinPeerException e) {
					}
				}
			MuiStyle.notifyMovement(16);

			try {
				jpxabort = XxapIpr.aJpxabortNotPopon(this.frame);
				if (jpxabort != null) jpxabort.startProcessing(this.label);
				Jpximfileinfo fileinfo = new Jpximfileinfo();
				Jpxipl.pxio8_fileinfo(
					filename,
					fileinfo,
					0,
					0
				);
				Jpxy ppanxysize = new Jpxy(fileinfo.imdim.sex,fileinfo.imdim.sey);
				MemImageObj muiimageobj;
				// A bitmap without a palette uses the file's own pixel description; a paletted
				// bitmap gets fixed arguments instead.
				if (fileinfo.bmp_palette == 0) {
					muiimageobj =
						new MemImageObj(
							ImageObj.defImageName(),
							"",
							0,
							ppanxysize,
							fileinfo.d.i_bitsused,
							fileinfo.d.pixelhint,
							fileinfo.d.pixies, 
							1.0
						)
					;
					}
				else {
					muiimageobj =
						new MemImageObj(
							ImageObj.defImageName(),
							"",
							0,
							ppanxysize,
							fileinfo.d.i_bitsused,
							0,
							67,
							3,
							8,
							1.0
						)
					;						
					}
				image = muiimageobj.getRawPximage(0,0);
				lut = muiimageobj.getLut(0);

				Jpxipl.pxio8_bmpread(
					jpxabort,
					image,
					lut,
					filename,
					null,
					0
				);

				muiimageobj.makeVorker(XXAP.theMainFrameApparent,null,"");
				muiimageobj.setAsPublic();
				}
			catch (JpxerrnoException e) {
				ErrLog.post(frame,e);
				return;
				}
			finally {
				if (jpxabort != null) jpxabort.endProcessing();
				if (image != null) image.destruct();
				if (lut != null) lut.destruct();
				if (filename != null) (new MoiFile(filename)).delete();
				}
			}

		}

	static private boolean tooltasked = false;
	/**
	 * Acts at most once per process and only from compiled version 20 on. In combined-viewer mode
	 * it acts only when okMain is true, otherwise only when okMain is false, and in both cases
	 * only if tool-task mode or init.minimize.task is set and both main frames exist.
	 */
	static void setToolTask(boolean okMain) {
	if (XXAP.getCompiledVersion() < 20) return;
	if (XXAP.combinedMainViewer()) {
		if (!okMain) return;
		}
	else {
		if (okMain) return;
		}

	if (tooltasked) return;
	if (!XXAP.initToolTask()
		&& XXAP.getPropInt("init.minimize.task",0) == 0) return;

		if (XXAP.theMainFrame == null
			|| XXAP.theMainFrameApparent == null
		) return;

		try {
			Thread.sleep(250);
			}
		catch (InterruptedException e) {
			}

		// In tool-task mode the window is hidden, marked as a tool window and sent to the
		// background task, then restored unless init.minimize.task is set. Otherwise the apparent
		// frame is minimized after waiting init.minimize.task milliseconds. A native error leaves
		// tooltasked false, so a later call can try again.
		if (XXAP.initToolTask()) {
			try {
				long hwnd = XXAP.theMainFrame.gethWnd();
				WinPeer.SetShowWindow(hwnd,0);

				// Mark the window as a tool window
				WinPeer.SetExWindowStyle(hwnd,WinPeer.GetExWindowStyle(hwnd) | 0x80);

				WinPeer.BackgroundTaskMinimize(hwnd);

				if (XXAP.getPropInt("init.minimize.task",0) == 0) WinPeer.BackgroundTaskNormalize(hwnd);

				tooltasked = true;
				}
			catch (WinPeerException e) {
				}
			}
		else
		if (XXAP.getPropInt("init.minimize.task",0) != 0) {
			try {
				Thread.sleep(XXAP.getPropInt("init.minimize.task",0));
				WinPeer.SetShowWindow(XXAP.theMainFrameApparent.gethWnd(),6);
				tooltasked = true;
				}
			catch (WinPeerException e) {
				}
			catch (InterruptedException e) {
				}
			}
		}

}
