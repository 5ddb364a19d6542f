/*
 * Extends the generic image viewer into a live-video viewer for one frame-grabber unit: it adds
 * capture menus, a video controller, capture adjustments and shortcuts, and a background thread
 * that measures video, capture and display rates. The constructor builds the menu items for the
 * active application style, installs the default video controller, registers for sourcery client
 * notices and starts the worker thread. Menu commands go through muiAction to action1, which
 * either drives the current video controller or opens a capture dialog seeded with a clone of the
 * matching block in subparms. Controller state comes back through eventFromImageViewer or
 * eventFromImageObj and is pushed into menu enablement and shortcut icons. The run loop writes the
 * measured rates into fields that the status bar and display dialog read, and clears
 * resetRecursiveAve, which event handling can set at any time.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.IllegalComponentStateException;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JMenuItem;

/**
 * A viewer bound to a VideoImageObj and a Kpxlib; it also acts as the video-viewer hook that
 * controllers notify, and as a sourcery listener so client connects can add and remove acquire and
 * cancel commands.
 */
class PIXCIImageViewer extends ImageViewer1
implements MuiInputee, ImageVorkerVideo, PIXCITwainSourceryListener {

	/**
	 * Library handle for the unit; startRunnable starts no thread while it is null, but most menu
	 * commands and the rate loop use it without a check.
	 */
	Kpxlib pxlib;
	/**
	 * Same object as the parent's image, kept with its video type so unit ID, buffer count and
	 * multiple mode can be read directly.
	 */
	VideoImageObj imageobj;
	/**
	 * Keeper copy of the controller settings; every controller installed by setDefaultVideoControl
	 * or setCustomVideoControl is started with it.
	 */
	PXLIBVideoControlParms xcparms;
	/**
	 * Holds the last parameter block of each capture dialog; setImageContextParms fills it,
	 * dialogs are opened with clones of it, and dispose writes it back as the keeper.
	 */
	PIXCIImageViewerParms subparms;
	/**
	 * Alias of the parent's parms, taken after the super constructor has set them.
	 */
	ImageViewer1Parms superparms;

	/**
	 * Second copy of the shortcuts toggle; muiAction mirrors its state with cmi_shortcuts1, which
	 * is the one the parent acts on.
	 */
	MuiCheckboxMenuItem cmi_shortcuts2;
	/**
	 * Second copy of the adjustments toggle, mirrored with cmi_adjustments1 the same way as the
	 * shortcuts copy.
	 */
	MuiCheckboxMenuItem cmi_adjustments2;

	/**
	 * Set while a sourcery client is connected and cleared on disconnect; the acquire and cancel
	 * commands do nothing while it is null.
	 */
	PIXCITwainSourceryDialog dlg_sourcery;

	/**
	 * Inserted into the menubar and the popup menu when non-null.
	 */
	MuiMenu m_util;
	/**
	 * Handled like m_util; in the popup menu it is inserted after m_util at the same index and so
	 * ends up before it.
	 */
	MuiMenu m_pixci;

	/**
	 * The live, unlive, snap and buffer items are enabled or disabled by videoControlStateChanged;
	 * in styles that never create them they stay null, which that method checks.
	 */
	private MuiMenuItem mi_live;
	private MuiMenuItem mi_unlive;
	private MuiMenuItem mi_snap;
	private MuiMenuItem mi_first;
	private MuiMenuItem mi_last;
	private MuiMenuItem mi_prev;
	private MuiMenuItem mi_next;

	/**
	 * Acquire and cancel items for the two sourcery client kinds; they are created up front but
	 * only put into the Capture menu by sourceryConnected.
	 */
	private MuiMenuItem mi_twainacq;
	private MuiMenuItem mi_twaincan;
	private MuiMenuItem mi_imageproacq;
	private MuiMenuItem mi_imageprocan;

	/**
	 * Live options dialog; it is also stored as dlg_display so the rate thread can refresh it, and
	 * both references are dropped when the dialog sends an action.
	 */
	private PIXCIImageLiveDialog dlg_live;

	/**
	 * Reused while open: the Capture Attributes command shows the existing dialog instead of
	 * making a second one.
	 */
	private PIXCICaptureInfoDialog dlg_captinfo;

	// Video interface.
	private ImageVorkerVideoControl videoControl = null;
	/**
	 * True after setDefaultVideoControl and false after setCustomVideoControl; only one custom
	 * controller is accepted, and resolution or reset requests rebuild the controller only while
	 * this is true.
	 */
	private boolean isDefaultVideoControl = false;
	/**
	 * Comes from the "DefaultVideoSettings" token in vParameters and is cleared by the first
	 * adjustments panel or dialog that is built, so only that one gets bit 1 in its mode word.
	 */
	private boolean openWithDefaultSettings = false;

	// Measured rates.
	protected double currentVideoFieldRate = 0.0;
	/**
	 * The field rate divided by the fields per frame and phylds per frame of the controller, when
	 * those are non-zero; also sent to the image object.
	 */
	protected double currentVideoFrameRate = 0.0;
	/**
	 * Rate of end-of-capture counts, averaged the same way as the video rate.
	 */
	protected double currentCaptureFieldRate = 0.0;
	/**
	 * Capture field rate after the same per-frame division as the video rate.
	 */
	protected double currentCaptureFrameRate = 0.0;
	/**
	 * When set, the next sample in run restarts all three running averages; the run loop clears it
	 * after each sample.
	 */
	protected boolean resetRecursiveAve = false;
	/**
	 * Number input for a rate, built with a zero RefDblVar and the frequency formatter.
	 */
	protected MuiNumInput ni_videorate;
	/**
	 * Built the same way as ni_videorate, under the capture-rate label.
	 */
	protected MuiNumInput ni_capturerate;

	//**************************** PIXCIImageViewer ****************************
	public PIXCIImageViewer(
		MuiFrame owner,
		VideoImageObj imageobj,
		Frase eFrameTitle,
		String eJobs,
		String vParameters,
		Kpxlib pxlib) {
		// The parent gets null for its fifth argument; pxlib is not passed up and is kept only
		// here.
		super(owner, imageobj, eFrameTitle, eJobs, null, vParameters);

		this.pxlib = pxlib;
		this.imageobj = imageobj;
		// Each viewer works on its own keeper copies, so settings changed in one viewer do not
		// reach another until they are saved back.
		this.xcparms = PXLIBVideoControlParms.getKeeperCopy();
		this.subparms = PIXCIImageViewerParms.getKeeperCopy();
		// Must follow the super call, because parms is only set by the parent constructor.
		this.superparms = this.parms;
		// Plain substring test: any occurrence of the token in vParameters turns the flag on.
		this.openWithDefaultSettings =
			vParameters.indexOf("DefaultVideoSettings") >= 0;

		// Do other sub-class AWT initialization here.
		ErrLog.postTraceRD(this, "PIXCIImageViewer Add-ons");

		// Override parent, show status bar when configured.
		if (XXAP.getPropS("videoviewer.statusbar.autoshow", "1").equals("1")) {
			// Show.
			this.removeStatusbar();
			// The status bar is rebuilt even when the parent already made one, so the PIXCI status
			// canvas from makeStatusbarPanel replaces it.
			this.addStatusbar(0);
			// The toggle is set from whether a status bar panel really exists, not from the
			// property, so the menu stays true when addStatusbar made none.
			if (this.cmi_statusbar1 != null) {
				this.cmi_statusbar1.setState(this.pan_statusbar != null);
				this.setStatusbarVisible(this.cmi_statusbar1.getState());
			}
		} else {
			// Hide.
			this.removeStatusbar();
			if (this.cmi_statusbar1 != null) {
				// In the hidden case the toggle still follows pan_statusbar, which removeStatusbar
				// has just dropped.
				this.cmi_statusbar1.setState(this.pan_statusbar != null);
			}
		}

		// Copies the live dialog's saved properties into the shared viewer parms before any menu
		// or widget reads them.
		PIXCIImageLiveDialog.propertiesToParms(this.parms);

		ErrLog.postTraceRD(this, "PIXCIImageViewer Do menu");
		// Menu labels are looked up through this class's phrase table, so every MuiMenuItem below
		// shares it.
		MoiFrases bfrases = new MoiFrases(this.getClass());
		MuiMenuBar.fix();

		// Multiple-image modes disable most capture commands.
		int m_multiple = (this.imageobj.getMultipleMode() == 5) ||
			(this.imageobj.getMultipleMode() == 4) ? 1 : 0;

		// Multiple mode 4 or 5 sets m_multiple to 1, so the snap, live, buffer and most sequence
		// items are built disabled; RGB merge, frame average and quad pixel merge are built
		// enabled in any mode.
		if (XXAP.isXXAPStyle() || XXAP.isICASStyle() ||
			XXAP.isWatchGuardStyle() ||
			XXAP.isROSFidsStyle())
		{
			// The first argument pair registers this viewer as owner and listener; the fifth
			// string names the second copy, so both copies show the same label.
			this.cmi_adjustments2 = new MuiCheckboxMenuItem(this, this,
				bfrases, "Adjustments", "Adjustments 2", false);
			this.cmi_adjustments1 = new MuiCheckboxMenuItem(this, this,
				bfrases, "Adjustments", null, false);
			this.cmi_shortcuts2 = new MuiCheckboxMenuItem(this, this,
				bfrases, "Shortcuts", "Shortcuts 2", false);
			// Single-key shortcuts: S snap, L live, U unlive, Home and End first and last buffer,
			// Page Up next and Page Down previous.
			this.mi_snap = new MuiMenuItem(bfrases, "Snap",
				new MenuShortcut(KeyEvent.VK_S), m_multiple == 0);
			this.mi_live = new MuiMenuItem(bfrases, "Live",
				new MenuShortcut(KeyEvent.VK_L), m_multiple == 0);
			this.mi_unlive = new MuiMenuItem(bfrases, "UnLive",
				new MenuShortcut(KeyEvent.VK_U), m_multiple == 0);
			this.mi_first = new MuiMenuItem(bfrases, "First Buffer",
				new MenuShortcut(KeyEvent.VK_HOME), m_multiple == 0);
			this.mi_last = new MuiMenuItem(bfrases, "Last Buffer",
				new MenuShortcut(KeyEvent.VK_END), m_multiple == 0);
			this.mi_next = new MuiMenuItem(bfrases, "Next Buffer",
				new MenuShortcut(KeyEvent.VK_PAGE_UP), m_multiple == 0);
			this.mi_prev = new MuiMenuItem(bfrases, "Previous Buffer",
				new MenuShortcut(KeyEvent.VK_PAGE_DOWN), m_multiple == 0);
			// Built without shortcuts or an enabled flag; they appear only while a sourcery client
			// is connected.
			this.mi_twainacq = new MuiMenuItem(bfrases, "TWAIN App: Acquire Image");
			this.mi_twaincan = new MuiMenuItem(bfrases, "TWAIN App: Cancel Acquire");
			this.mi_imageproacq = new MuiMenuItem(bfrases, "Image-Pro: Snap Image");
			this.mi_imageprocan = new MuiMenuItem(bfrases, "Image-Pro: Cancel Preview");
		}
		else if (XXAP.isCViewStyle()) {
			// Same item set as the first style, except the adjustment toggles carry the "Camera
			// Control" label.
			this.cmi_adjustments2 = new MuiCheckboxMenuItem(this, this,
				bfrases, "Camera Control", "Camera Control 2", false);
			this.cmi_adjustments1 = new MuiCheckboxMenuItem(this, this,
				bfrases, "Camera Control", null, false);
			this.cmi_shortcuts2 = new MuiCheckboxMenuItem(this, this,
				bfrases, "Shortcuts", "Shortcuts 2", false);
			this.mi_snap = new MuiMenuItem(bfrases, "Snap",
				new MenuShortcut(KeyEvent.VK_S), m_multiple == 0);
			this.mi_live = new MuiMenuItem(bfrases, "Live",
				new MenuShortcut(KeyEvent.VK_L), m_multiple == 0);
			this.mi_unlive = new MuiMenuItem(bfrases, "UnLive",
				new MenuShortcut(KeyEvent.VK_U), m_multiple == 0);
			this.mi_first = new MuiMenuItem(bfrases, "First Buffer",
				new MenuShortcut(KeyEvent.VK_HOME), m_multiple == 0);
			this.mi_last = new MuiMenuItem(bfrases, "Last Buffer",
				new MenuShortcut(KeyEvent.VK_END), m_multiple == 0);
			this.mi_next = new MuiMenuItem(bfrases, "Next Buffer",
				new MenuShortcut(KeyEvent.VK_PAGE_UP), m_multiple == 0);
			this.mi_prev = new MuiMenuItem(bfrases, "Previous Buffer",
				new MenuShortcut(KeyEvent.VK_PAGE_DOWN), m_multiple == 0);
			this.mi_twainacq = new MuiMenuItem(bfrases, "TWAIN App: Acquire Image");
			this.mi_twaincan = new MuiMenuItem(bfrases, "TWAIN App: Cancel Acquire");
			this.mi_imageproacq = new MuiMenuItem(bfrases, "Image-Pro: Snap Image");
			this.mi_imageprocan = new MuiMenuItem(bfrases, "Image-Pro: Cancel Preview");
		}
		else if (XXAP.isPuttFitStyle()) {
			// This style builds only the three toggles, so the snap, live, buffer and sourcery
			// items stay null for it.
			this.cmi_adjustments2 = new MuiCheckboxMenuItem(this, this,
				bfrases, "Camera Control", "Camera Control 2", false);
			this.cmi_adjustments1 = new MuiCheckboxMenuItem(this, this,
				bfrases, "Camera Control", null, false);
			this.cmi_shortcuts2 = new MuiCheckboxMenuItem(this, this,
				bfrases, "Shortcuts", "Shortcuts 2", false);

			// Create standalone selves.
			cmi_adjustments2 = new MuiCheckboxMenuItem(this, this, bfrases,
				"Camera Control", "Camera Control 2", false);
			cmi_adjustments1 = new MuiCheckboxMenuItem(this, this, bfrases,
				"Camera Control", null, false);
			cmi_shortcuts2   = new MuiCheckboxMenuItem(this, this, bfrases,
				"Shortcuts", "Shortcuts 2", false);
		}
		else {
			// Create standalone selves.
			cmi_adjustments2 = new MuiCheckboxMenuItem(this, this, bfrases,
				"Camera Control", "Camera Control 2", false);
			// Styles not named above also get only the toggles and no Capture menu entries beyond
			// the parent's.
			cmi_adjustments1 = new MuiCheckboxMenuItem(this, this, bfrases,
				"Camera Control", null, false);
			cmi_shortcuts2   = new MuiCheckboxMenuItem(this, this, bfrases,
				"Shortcuts", "Shortcuts 2", false);
		}

		// Prepend capture menu.
		if (this.imageobj.isVideoGrabber()) {
			// Grabber units get a "Capture" menu, other units a "Stream" menu; the same field
			// holds either.
			this.m_capt = new MuiMenu(this, this, bfrases, "Capture");
		}
		else {
			this.m_capt = new MuiMenu(this, this, bfrases, "Stream");
		}

		MuiMenuItem menuadd;
		// The Capture menu is filled once per style group; the groups below are tested separately,
		// so the content depends on which style flags are true.
		if (XXAP.isXXAPStyle() || XXAP.isICASStyle() ||
			XXAP.isWatchGuardStyle() ||
			XXAP.isROSFidsStyle())
		{
			// Add to View menu.
			if (this.m_view != null && !XXAP.okCustomized("Enviro Products")) {
				// A fresh toggle is inserted at the top of the View menu and replaces the field,
				// so the instance mirrored by muiAction is the one actually shown.
				this.m_view.insert(
					this.cmi_adjustments2 = new MuiCheckboxMenuItem(
					this, this,
					bfrases, "Adjustments", "Adjustments 2", false),
					0);
			}

			// Add to Capture menu.
			if (this.m_capt != null) {
				// That customized build gets one custom record-and-play item in place of the
				// adjustment and shortcut toggles.
				if (XXAP.okCustomized("Enviro Products")) {
					this.m_capt.add(
						new MuiMenuItem(bfrases, "Enviro Record & Play"));
				}
				else {
					this.m_capt.add(this.cmi_adjustments1);
					this.m_capt.add(this.cmi_shortcuts2);
				}
				// Snap, live and unlive always follow the separator; the four buffer items are
				// left out in the minimal sourcery viewer.
				this.m_capt.addSeparator();
				this.m_capt.add(this.mi_snap);
				this.m_capt.add(this.mi_live);
				this.m_capt.add(this.mi_unlive);
				if (!XXAP.sourceryMinimalViewer()) {
					this.m_capt.add(this.mi_first);
					this.m_capt.add(this.mi_last);
					this.m_capt.add(this.mi_next);
					this.m_capt.add(this.mi_prev);
				}

				// Do not add twain or sourcery now; this tool instead does
				// its own when the sourcery module recognizes a twain driver.

				// Add sequence options
				if (!XXAP.sourceryMinimalViewer()) {
				// Sequence, event, waterfall, merge, average, lens and server items exist only for
				// grabber units and only outside the minimal sourcery viewer.
				if (this.imageobj.isVideoGrabber()) {
					this.m_capt.addSeparator();

					MuiMenu m;
					m = new MuiMenu(this, this, bfrases, "Sequence Capture ...");
					this.m_capt.add(m);
					m.add(new MuiMenuItem(bfrases, "Video to Frame Buffers",
						m_multiple == 0));

					// Compiled versions from 23 on pass only the "Video to Virtual Memory" label;
					// older ones add "Video to Memory Buffers" as a second label, and action1
					// accepts both strings for the same dialog.
					if (XXAP.getCompiledVersion() >= 23) {
						m.add(new MuiMenuItem(bfrases, "Video to Virtual Memory",
							m_multiple == 0));
					}
					else {
						m.add(new MuiMenuItem(bfrases, "Video to Virtual Memory",
							"Video to Memory Buffers", m_multiple == 0));
					}

					m.add(new MuiMenuItem(bfrases, "Video to Disk File",
						m_multiple == 0));
					m.add(new MuiMenuItem(bfrases, "Video to Image Files",
						m_multiple == 0));

					// Each sequence item's label is the exact string action1 compares in its 'V'
					// case.
					m.add(new MuiMenuItem(bfrases, "Video to StreamStor",
						m_multiple == 0));
				
					// These items go straight into the Capture menu, not into the sequence
					// submenu.
					menuadd = new MuiMenuItem(bfrases, "GIO Event Capture",
						m_multiple == 0);
					this.m_capt.add(menuadd);

					menuadd = new MuiMenuItem(bfrases, "Waterfall Display",
						m_multiple == 0);
					this.m_capt.add(menuadd);

					// Built enabled in every multiple mode, unlike the capture items above.
					menuadd = new MuiMenuItem(bfrases, "RGB Merge", true);
					this.m_capt.add(menuadd);

					menuadd = new MuiMenuItem(bfrases, "Frame Average", true);
					this.m_capt.add(menuadd);

					menuadd = new MuiMenuItem(bfrases, "Quad Pixel Merge", true);
					this.m_capt.add(menuadd);

					// Lens control lives in its own submenu with one item, handled in action1's
					// 'B' case.
					m = new MuiMenu(this, this, bfrases, "Lens Control ...");
					this.m_capt.add(m);
					m.add(new MuiMenuItem(bfrases, "Birger EF232", true));

					// The server item is offered only when okObscureRD allows it.
					if (XXAP.okObscureRD()) {
						menuadd = new MuiMenuItem(bfrases, "HTTP Server", true);
						this.m_capt.add(menuadd);
					}
				}
				// Generator units get a stream submenu; only the frame-buffer source is enabled,
				// and only when m_multiple is 0.
				if (this.imageobj.isVideoGenerator()) {
					this.m_capt.addSeparator();

					MuiMenu m;
					m = new MuiMenu(this, this, bfrases, "Sequence Stream ...");
					this.m_capt.add(m);
					m.add(new MuiMenuItem(bfrases, "Video from Frame Buffers",
						m_multiple == 0));
					m.add(new MuiMenuItem(bfrases, "Video from Virtual Memory",
						false));
					m.add(new MuiMenuItem(bfrases, "Video from Disk File",
						false));
					m.add(new MuiMenuItem(bfrases, "Video from Image Files",
						false));
					this.m_capt.add(m);
				}
				}

				// Live Options is added in every configuration of this style group, minimal viewer
				// included.
				this.m_capt.addSeparator();
				this.m_capt.add(menuadd = new MuiMenuItem(bfrases,
					"Live Options", m_multiple == 0));

				// Diagnostics and maintenance appear only when okObscureOrKeyedEPIX allows them.
				if (XXAP.okObscureOrKeyedEPIX()) {
					menuadd = new MuiMenuItem(bfrases, "Diagnostics");
					this.m_capt.add(menuadd);
					menuadd = new MuiMenuItem(bfrases, "Maintenance");
					this.m_capt.add(menuadd);
				}

				if (XXAP.okObscureOrKeyedEPIX()) {
					// The labels are built by concatenation; action1 builds the same strings in
					// its 'T' case to recognize them.
					this.m_capt.add(new MuiMenuItem("Test " + "?"));
					this.m_capt.add(new MuiMenuItem("Test " + "??"));
					this.m_capt.add(new MuiMenuItem("Test " + "???"));
					this.m_capt.add(new MuiMenuItem("Test " + "????"));
					this.m_capt.add(new MuiMenuItem("Test " + "?????"));
					this.m_capt.add(new MuiMenuItem("Test " + "??????"));
				}

				// Add R.O.S. FIDS test bed.
				if (XXAP.okObscureRD() ||
					XXAP.isROSFidsStyle() ||
					XXAP.okCustomized("user@customer.example"))
				{
					// Added for that style or an allowed customization and handled in action1's
					// 'R' case.
					this.m_capt.add(new MuiMenuItem("R.O.S. FIDS"));
				}
			}
		}
		// For this style the items are created again and the fields reassigned here, so enablement
		// updates reach the items in this menu.
		if (XXAP.isCViewStyle()) {

			// Add to View menu.
			if (this.m_view != null) {
				// Inserted at index 0, so the adjustments toggle heads the View menu.
				this.m_view.insert(this.cmi_adjustments2, 0);
			}

			// Add to Capture menu.
			if (this.m_capt != null) {
				this.m_capt.add(
					cmi_adjustments1 = new MuiCheckboxMenuItem(
					this, this,
					bfrases, "Camera Control", null, false));
				this.m_capt.add(
					cmi_shortcuts2 = new MuiCheckboxMenuItem(this, this,
					bfrases, "Shortcuts", "Shortcuts 2", false));
				this.m_capt.addSeparator();
				this.m_capt.add(this.mi_snap = new MuiMenuItem(bfrases,
					"Snap", new MenuShortcut(KeyEvent.VK_S), m_multiple == 0));
				this.m_capt.add(this.mi_live = new MuiMenuItem(bfrases,
					"Live", new MenuShortcut(KeyEvent.VK_L), m_multiple == 0));
				this.m_capt.add(this.mi_unlive = new MuiMenuItem(bfrases,
					"UnLive", new MenuShortcut(KeyEvent.VK_U), m_multiple == 0));
				if (!XXAP.sourceryMinimalViewer()) {
					this.m_capt.add(this.mi_first = new MuiMenuItem(bfrases,
						"First Buffer", new MenuShortcut(KeyEvent.VK_HOME), m_multiple == 0));
					this.m_capt.add(this.mi_last = new MuiMenuItem(bfrases,
						"Last Buffer", new MenuShortcut(KeyEvent.VK_END), m_multiple == 0));
					this.m_capt.add(this.mi_next = new MuiMenuItem(bfrases,
						"Next Buffer", new MenuShortcut(KeyEvent.VK_PAGE_UP), m_multiple == 0));
					this.m_capt.add(this.mi_prev = new MuiMenuItem(bfrases,
						"Previous Buffer", new MenuShortcut(KeyEvent.VK_PAGE_DOWN), m_multiple == 0));

					// Do not add twain or sourcery now; this tool instead does
					// its own when the sourcery module recognizes a twain driver.

					// Add sequence options
					this.m_capt.addSeparator();
					// A single "Sequence Capture" item replaces the submenu; action1 opens the
					// buffer sequence dialog for it.
					this.m_capt.add(new MuiMenuItem(bfrases,
						"Sequence Capture", m_multiple == 0));
					this.m_capt.add(new MuiMenuItem(bfrases,
						"RGB Merge", true));
				}

				this.m_capt.addSeparator();
				this.m_capt.add(new MuiMenuItem(bfrases,
					"Live Options", m_multiple == 0));
			}
		}
		// This style shows only the two toggles; it has no snap, live or buffer items.
		if (XXAP.isPuttFitStyle()) {

			// Add to View menu.
			if (this.m_view != null) {
				this.m_view.insert(this.cmi_adjustments2, 0);
			}

			// Add local copies to Capture menu.
			if (this.m_capt != null) {
				this.m_capt.add(this.cmi_adjustments1);
				this.m_capt.add(this.cmi_shortcuts2);
			}
		}

		// File menu add-ons.
		if (this.m_file != null) {
			// File menu load and save items are added only for the first style group and not in
			// the minimal viewer.
			if ((XXAP.isXXAPStyle() || XXAP.isICASStyle() ||
				XXAP.isWatchGuardStyle() ||
				XXAP.isROSFidsStyle()) &&
				!XXAP.sourceryMinimalViewer())
			{
				String strmenuadd   = "Load Frame Buffer Memory";
				String strmenuadd2   = "Save Frame Buffer Memory";
				try {
					// Both items are inserted at the first separator's index; the second insert
					// pushes the first down, so a separator at 5 gives Save at 5, Load at 6 and
					// the separator at 7.
					for (int i = 0; i < this.m_file.getItemCount(); i++) {
						// A separator may be an AWT MenuItem or a Swing JMenuItem labeled "-"; the
						// cast through Object lets the Swing test compile against the menu's item
						// type.
						if ((this.m_file.getItem(i) instanceof MenuItem &&
							this.m_file.getItem(i).getLabel().equals("-")) ||
							((Object) this.m_file.getItem(i) instanceof JMenuItem &&
							((JMenuItem) (Object) this.m_file.getItem(i)).getLabel().equals("-")))
						{
							this.m_file.insert(new MuiMenuItem(bfrases, strmenuadd), i);
							this.m_file.insert(new MuiMenuItem(bfrases, strmenuadd2), i);
							// Only the first separator gets the items; any later one is left
							// alone.
							break;
						}
					}
				}
				catch (ClassCastException e) {}
				catch (ArrayIndexOutOfBoundsException e) {}
				// Capture Attributes is placed just after the item whose script label is "Image
				// Attributes"; with no such item nothing is added.
				strmenuadd = "Capture Attributes";
				try {
					for (int i = 0; i < this.m_file.getItemCount(); i++) {
						if ((this.m_file.getItem(i) instanceof MuiMenuItem &&
							((MuiMenuItem) this.m_file.getItem(i)).getScriptLabel0().equals("Image Attributes")))
						{
							this.m_file.insert(new MuiMenuItem(bfrases, strmenuadd), i + 1);
							break;
						}
					}
				}
				catch (ClassCastException e) {}
				catch (ArrayIndexOutOfBoundsException e) {}
			}
			MuiMenuItem mmiclose;
			// The parent's close-and-dispose command is taken out of this viewer's File menu.
			if ((mmiclose = MuiMenu.getLabeledMuiMenuItem(
				this.m_file, "Close & Dispose of Image")) != null)
			{
				this.m_file.remove(mmiclose);
			}
		}

		// Help add-ons.
		if (XXAP.isCViewStyle() && this.m_help != null) {
			// The label found below is the one action1's 'V' case shows as an explanatory message.
			MuiMenuItem mmi;
			String vViewer   = "Vis-a-Vis";
			if ((mmi = MuiMenu.getLabeledMuiMenuItem(
				this.m_help, vViewer)) != null)
			{
				this.m_file.remove(mmi);
			}
			// Index 0 puts the manual item at the top; License and About are appended and handled
			// in action1's 'L' and 'A' cases.
			this.m_file.insert(new MuiMenuItem(bfrases,
				"C-View User's Manual"), 0);
			this.m_file.add(new MuiMenuItem(bfrases, "License"));
			this.m_file.add(new MuiMenuItem(bfrases, "About"));
		}
		// Web manual items are added only when the library exists; url is used here only to test
		// whether a manual link is known.
		if (XXAP.isXXAPStyle() && (this.m_help != null) && (pxlib != null)) {
			String url;
			if ((url = PIXCI.manualURL(
				this.pxlib.getRealModel(0), 0, 105)) != null)
			{
				// action1 rebuilds this label from the same model call and compares the event
				// string to it, so the two must be built alike.
				String strmenuadd = PIXCI.modelName(
					this.pxlib.getRealModel(0), true) +
					" User's Manual (via Web)";
				this.m_help.add(new MuiMenuItem(bfrases, strmenuadd));
			}
			if ((url = PIXCI.manualSVURL(
				this.pxlib.getRealModel(0), this.pxlib.getRealSubmodel(0))) != null)
			{
				// Same pattern for the submodel manual, with the name built by submodelName.
				String strmenuadd = PIXCI.submodelName(
					this.pxlib.getRealModel(0),this.pxlib.getRealSubmodel(0),
					false, false, true) + " User's Manual (via Web)";
				this.m_help.add(new MuiMenuItem(bfrases, strmenuadd));
			}
		}

		// Restore Menu state.
		if (XXAP.getPropS("videoviewer.menubar.autoshow", "1").equals("1")) {
			// The menubar toggle follows the property; "1" is the default when the property is
			// absent.
			this.cmi_menubar1.setState(true);
		}
		else {
			this.cmi_menubar1.setState(false);
		}

		// Rebuild menu.
		this.updateMenuBar();

		// Set default color space to match image type.
		ErrLog.postTraceRD(this, "PIXCIImageViewer Set default color space");
		// The AOI sequence group is rebuilt for the listed pixel hints with a fixed ColorSpace and
		// a range from buffer 0 to the last buffer (sez - 1).
		Jpximagedata imagedata = this.imageobj.getImageData();
		if ((imagedata.pixelhint == 18) ||
			(imagedata.pixelhint == 34) ||
			(imagedata.pixelhint == 19) ||
			(imagedata.pixelhint == 20) ||
			(imagedata.pixelhint == 36) ||
			(imagedata.pixelhint == 4))
		{
			// widgetMode is 96 for compiled versions from 20 on and 0 before them.
			this.ipaois = new ImageAOISeqPG(this.imageobj,
				new ColorSpace(67),
				(XXAP.getCompiledVersion() >= 20 ? 96 : 0), // widgetMode
				this.imageobj.getImdim(), 0, this.imageobj.getImdim3().sez - 1);
		}

		// Do widget initialization here.
		ErrLog.postTraceRD(this, "PIXCIImageViewer  Do widgets");

		// The label doubles as the lookup key in the phrase table; both inputs start at 0.0.
		String strminput = "Video Field Rate";
		this.ni_videorate = new MuiNumInput(this, bfrases, strminput, new RefDblVar(0.0),
			new MoiStrDblFreq(102, 1, MuiStyle.intWidth,
			131078, 131072, 131072),
			MuiStyle.intWidth, 43);

		strminput = "Video Capture Field Rate";
		this.ni_capturerate = new MuiNumInput(this, bfrases, strminput, new RefDblVar(0.0),
			new MoiStrDblFreq(102, 1, MuiStyle.intWidth,
			131078, 131072, 131072),
			MuiStyle.intWidth, 43);

		// Set the video controller.
		ErrLog.postTraceRD(this, "PIXCIImageViewer  Init video controller");
		// The default controller must exist before the later calls here, since menu actions and
		// videoControlStateChanged read videoControl.
		this.setDefaultVideoControl(null);

		// Add hook.
		ErrLog.postTraceRD(this, "PIXCIImageViewer  Add hooks");
		// Registration is undone in dispose and again in finalize.
		PIXCITwainSourceryDialog.addSourceryListener(this);

		// Start.
		this.startRunnable();

		// Configure an I2C-controlled camera.
		ErrLog.postTraceRD(this, "PIXCIImageViewer  Init I2C camera");
		// The camera state is read with 31232 plus the define state; only a control mode of 2
		// pushes the configuration to the camera, and any library error leaves the viewer built
		// without it.
		try {
			Kpxvidstate videostate = new Kpxvidstate();
			this.pxlib.getState(0, 31232 +
				this.imageobj.getDefineState(), videostate);
			if (videostate.camcntl.cntlmode == 2) {
				this.pxlib.setCameraConfig(
					this.imageobj.getVideoControlMap(), 0, 0, videostate);
			}
		} catch (JpxerrnoException e) {}

		// Init shortcuts and adjustments.
		ErrLog.postTraceRD(this, "PIXCIImageViewer  Init Shortcuts & Adjust");
		// Packed and placed before any panel is added. setInitialSize(SIZE_CASCADE) resizes again after
		// each panel.
		this.pack();
		// Placed right after pack so the shortcuts and adjustments sizing below starts from the
		// default spot.
		this.setDefaultInitLocation();
		// Shortcuts show only when vParameters contains "ShowShortcuts" and the autoshow property
		// is "1".
		if ((vParameters.indexOf("ShowShortcuts") >= 0) &&
			XXAP.getPropS("videoviewer.shortcuts.autoshow", "1").equals("1"))
		{
			// Both toggles are set only when a panel was really added; visibility and sizing are
			// applied either way.
			if (this.addShortcuts(0)) {
				cmi_shortcuts1.setState(true);
				cmi_shortcuts2.setState(true);
			}
			this.setShortcutsVisible(true);
			this.setInitialSize(ImageViewer1Parms.SIZE_CASCADE);
		}
		ErrLog.postTraceRD(this, "PIXCIImageViewer  Move Shortcuts & Adjust");
		// Adjustments also hinge on the "ShowShortcuts" token, not a separate one.
		if (vParameters.indexOf("ShowShortcuts") >= 0) {
			if (XXAP.getPropS("videoviewer.adjustments.autoshow", "1").equals("1")) {
			try {
				// Success checks both toggles and re-runs configureResolution with the panel in
				// place.
				if (this.addAdjustments("")) {
					cmi_adjustments1.setState(true);
					cmi_adjustments2.setState(true);
					// Adjustments dialog/panel may obscure image.
					this.configureResolution(0);
				}
				this.setAdjustmentsVisible(true);
				this.setInitialSize(ImageViewer1Parms.SIZE_CASCADE);
			}
			catch (Exception e) {
				// Any failure while adding adjustments is printed, and construction continues
				// without them.
				e.printStackTrace();
			}
			}
		}

		ErrLog.postTraceRD(this, "PIXCIImageViewer  Notfy Video Controller");
		// First sync of menu and shortcut state with the controller installed above.
		this.videoControlStateChanged();

		return;
	}

	/**
	 * Show the viewer; on first show, run the deferred adjustments show and tell.
	 */
	public void show() {
		// Do parent.
		boolean firstshow = this.firstshow;
		// The flag is read before the parent's show, so the deferred show-and-tell runs only on
		// the first showing.
		super.show();
		if (firstshow) {
		// On later shows the flag is already false, so show-and-tell does not run again.
		if (this.adjustmentsDelayShowAndTell) {
			this.adjustmentsShowAndTell();
		}
		}

		// Set flag, so next time allowed to pop up.
		this.adjustmentsDelayShowAndTell = false;
	}

	/**
	 * While true, adjustment panels and dialogs are built with the hooks bit (64) and
	 * show-and-tell is deferred to the first show.
	 */
	private boolean adjustmentsDelayShowAndTell = true;

	/**
	 * Starts the parent's worker thread only with a library handle and only when no thread exists
	 * yet, so repeated calls do not start a second rate loop.
	 */
	protected void startRunnable() {

		// Start worker thread only when a library is available.
		if ((this.pxlib != null) && (this.thrd == null)) {
			super.startRunnable(); // start worker thread
		}
		return;
	}
	
	/**
	 * The panel and the dialog are checked separately, so both run show-and-tell when both exist.
	 */
	public void adjustmentsShowAndTell() {
		if (this.pan_adjustments instanceof XCAPCaptureAdjustPanel) {
			((XCAPCaptureAdjustPanel) this.pan_adjustments).showAndTellAndHooks();
		}
		if (this.dlg_adjustments instanceof XCAPCaptureAdjust2Dialog) {
			((XCAPCaptureAdjust2Dialog) this.dlg_adjustments).showAndTellAndHooks();
		}
		return;
	}

	/**
	 * Size and place the viewer according to its unit index.
	 */
	protected void setInitialSize(int mode) {

		// Optionally resize and reposition main window.
		if ((this.imageobj != null) &&
			((XXAP.isXXAPStyle() && this.parms.windowSizing == ImageViewer1Parms.SIZE_DEFAULT) ||
			(XXAP.isWatchGuardStyle() && this.parms.windowSizing == ImageViewer1Parms.SIZE_DEFAULT) ||
			XXAP.isPuttFitStyle()))
		{
			// vPP combines a base code with a slot code picked from this unit's index and the
			// number of units; it then goes to the two-argument setInitialSize.
			int vPP = 0;
			int vPPbase = 70;
			if (XXAP.isWatchGuardStyle()) {
				// The WatchGuard style uses base 102 in place of 70.
				vPPbase = 102;
			}

			// Set location instances.
			int ix = XCAPFrame.indexLibClientUnit(
				this.pxlib, this.imageobj.getUnitID());
			// One unit uses the bare base; with more units each index gets its own code, and from
			// 3 units up the 0x20000000 bit is added too.
			if (XCAPFrame.nLibClientsUnits() <= 1) {
				vPP = vPPbase;
			}
			else if (XCAPFrame.nLibClientsUnits() <= 2) {
				// Two units: index 1 gives 70 | 0xA00 = 2630; an index without a case leaves vPP
				// at 0.
				switch (ix) {
				case 0:
					vPP = vPPbase | 0x00800;
					break;
				case 1:
					vPP = vPPbase | 0x00A00;
					break;
				}
			}
			else if (XCAPFrame.nLibClientsUnits() <= 4) {
				// Three or four units use 0x800 to 0xB00 for indexes 0 to 3; with three units
				// index 3 never occurs.
				switch (ix) {
				case 0:
					vPP = vPPbase | 0x00800 | 0x20000000;
					break;
				case 1:
					vPP = vPPbase | 0x00900 | 0x20000000;
					break;
				case 2:
					vPP = vPPbase | 0x00A00 | 0x20000000;
					break;
				case 3:
					vPP = vPPbase | 0x00B00 | 0x20000000;
					break;
				}
			}
			else if (XCAPFrame.nLibClientsUnits() <= 5) {
				// Five units keep 0x800 and 0x900 for the first two indexes and switch to 0x4000
				// to 0x6000 for the rest.
				switch (ix) {
				case 0:
					vPP = vPPbase | 0x00800 | 0x20000000;
					break;
				case 1:
					vPP = vPPbase | 0x00900 | 0x20000000;
					break;
				case 2:
					vPP = vPPbase | 0x04000 | 0x20000000;
					break;
				case 3:
					vPP = vPPbase | 0x05000 | 0x20000000;
					break;
				case 4:
					vPP = vPPbase | 0x06000 | 0x20000000;
					break;
				}
			}
			else if (XCAPFrame.nLibClientsUnits() <= 6) {
				// Six units use 0x1000 to 0x6000, one step of 0x1000 per index.
				switch (ix) {
				case 0:
					vPP = vPPbase | 0x01000 | 0x20000000;
					break;
				case 1:
					vPP = vPPbase | 0x02000 | 0x20000000;
					break;
				case 2:
					vPP = vPPbase | 0x03000 | 0x20000000;
					break;
				case 3:
					vPP = vPPbase | 0x04000 | 0x20000000;
					break;
				case 4:
					vPP = vPPbase | 0x05000 | 0x20000000;
					break;
				case 5:
					vPP = vPPbase | 0x06000 | 0x20000000;
					break;
				}
			}
			else if (XCAPFrame.nLibClientsUnits() <= 9) {
				// Seven to nine units use 0x10000 steps, index n giving (n + 1) * 0x10000.
				switch (ix) {
				case 0:
					vPP = vPPbase | 0x10000 | 0x20000000;
					break;
				case 1:
					vPP = vPPbase | 0x20000 | 0x20000000;
					break;
				case 2:
					vPP = vPPbase | 0x30000 | 0x20000000;
					break;
				case 3:
					vPP = vPPbase | 0x40000 | 0x20000000;
					break;
				case 4:
					vPP = vPPbase | 0x50000 | 0x20000000;
					break;
				case 5:
					vPP = vPPbase | 0x60000 | 0x20000000;
					break;
				case 6:
					vPP = vPPbase | 0x70000 | 0x20000000;
					break;
				case 7:
					vPP = vPPbase | 0x80000 | 0x20000000;
					break;
				case 8:
					vPP = vPPbase | 0x90000 | 0x20000000;
					break;
				}
			}
			else if (XCAPFrame.nLibClientsUnits() <= 12) {
				// Ten to twelve units use 0x100000 steps in the same way.
				switch (ix) {
				case 0:
					vPP = vPPbase | 0x100000 | 0x20000000;
					break;
				case 1:
					vPP = vPPbase | 0x200000 | 0x20000000;
					break;
				case 2:
					vPP = vPPbase | 0x300000 | 0x20000000;
					break;
				case 3:
					vPP = vPPbase | 0x400000 | 0x20000000;
					break;
				case 4:
					vPP = vPPbase | 0x500000 | 0x20000000;
					break;
				case 5:
					vPP = vPPbase | 0x600000 | 0x20000000;
					break;
				case 6:
					vPP = vPPbase | 0x700000 | 0x20000000;
					break;
				case 7:
					vPP = vPPbase | 0x800000 | 0x20000000;
					break;
				case 8:
					vPP = vPPbase | 0x900000 | 0x20000000;
					break;
				case 9:
					vPP = vPPbase | 0xA00000 | 0x20000000;
					break;
				case 10:
					vPP = vPPbase | 0xB00000 | 0x20000000;
					break;
				case 11:
					vPP = vPPbase | 0xC00000 | 0x20000000;
					break;
				}
			}
			else if (XCAPFrame.nLibClientsUnits() <= 16) {
				// Thirteen to sixteen units use 0x1000000 steps; index 15 gives 0x10000000. With
				// more than 16 units no branch matches and vPP stays 0.
				switch (ix) {
				case 0:
					vPP = vPPbase | 0x1000000 | 0x20000000;
					break;
				case 1:
					vPP = vPPbase | 0x2000000 | 0x20000000;
					break;
				case 2:
					vPP = vPPbase | 0x3000000 | 0x20000000;
					break;
				case 3:
					vPP = vPPbase | 0x4000000 | 0x20000000;
					break;
				case 4:
					vPP = vPPbase | 0x5000000 | 0x20000000;
					break;
				case 5:
					vPP = vPPbase | 0x6000000 | 0x20000000;
					break;
				case 6:
					vPP = vPPbase | 0x7000000 | 0x20000000;
					break;
				case 7:
					vPP = vPPbase | 0x8000000 | 0x20000000;
					break;
				case 8:
					vPP = vPPbase | 0x9000000 | 0x20000000;
					break;
				case 9:
					vPP = vPPbase | 0xA000000 | 0x20000000;
					break;
				case 10:
					vPP = vPPbase | 0xB000000 | 0x20000000;
					break;
				case 11:
					vPP = vPPbase | 0xC000000 | 0x20000000;
					break;
				case 12:
					vPP = vPPbase | 0xD000000 | 0x20000000;
					break;
				case 13:
					vPP = vPPbase | 0xE000000 | 0x20000000;
					break;
				case 14:
					vPP = vPPbase | 0xF000000 | 0x20000000;
					break;
				case 15:
					vPP = vPPbase | 0x10000000 | 0x20000000;
					break;
				}
			}

			// Adjust.
			this.setInitialSize(mode, vPP);
		}
		else {
			// Do parent.
			super.setInitialSize(mode);
		}
		// Other styles and non-default sizing modes go straight to the parent's sizing.
		return;
	}

	/**
	 * Configure image controls.
	 */
	protected void configureResolution(int mode) {
	
		// Perform default configuration.
		super.configureResolution(mode);

		// Reset AOI sequence group to proper color space.
		Jpximagedata imagedata = this.imageobj.getImageData();
		// The parent has configured first, then the AOI group is replaced for the same pixel hints
		// as in the constructor, so this color space outlives resolution changes.
		if ((imagedata.pixelhint == 18) ||
			(imagedata.pixelhint == 34) ||
			(imagedata.pixelhint == 19) ||
			(imagedata.pixelhint == 20) ||
			(imagedata.pixelhint == 36) ||
			(imagedata.pixelhint == 4))
		{
			this.ipaois = new ImageAOISeqPG(this.imageobj,
				new ColorSpace(67),
				(XXAP.getCompiledVersion() >= 20 ? 96 : 0), // widgetMode
				this.imageobj.getImdim(), 0, this.imageobj.getImdim3().sez - 1);
		}

		return;
	}

	/**
	 * Release local resources.
	 */
	public void dispose() {

		// Remove hook.
		PIXCITwainSourceryDialog.removeSourceryListener(this);

		// Stop video controller.
		if ((this.videoControl != null)) {
			// The controller is stopped before the parent disposes, while the image object is
			// still intact.
			this.videoControl.stopVideoControl();
		}

		// Save parms.
		PIXCIImageViewerParms.setKeeper(this.subparms);

		// Do parent.
		super.dispose();
		// The sourcery listener is removed first, so no connect or disconnect notice reaches a
		// viewer being torn down.
		return;
	}

	/**
	 * Release local resources.
	 */
	protected void finalize() throws Throwable {

		// Remove hook.
		PIXCITwainSourceryDialog.removeSourceryListener(this);

		// Stop video controller.
		if ((this.videoControl != null)) {
			// Same cleanup as dispose, without saving subparms.
			this.videoControl.stopVideoControl();
		}

		// Do parent.
		super.finalize();
		return;
	}

	/**
	 * Handle actions from controls within dialog or panel.
	 */
	protected void IVACMuiAction(Object cqSource, Object ceact) {
	
		// Do parent.
		super.IVACMuiAction(cqSource, ceact);

		// Report the sync mode used by the canvas to the live dialog.
		if ((cqSource.equals(this.canvas)) && (ceact == null)) {
			// Only a canvas action with a null event is reported; it passes the canvas's drawn
			// sync mode to the live dialog if that is open.
			if (this.dlg_live != null) {
				this.dlg_live.setSyncModeUsed(this.canvas.getSyncDrawn());
			}
		}
	}

	/**
	 * Called when a TWAIN or Image-Pro sourcery client connects.
	 */
	public void sourceryConnected(
		PIXCITwainSourceryDialog dlg,
		int mode)
	{
		// Not supported before version 20.
		if (XXAP.getCompiledVersion() < 20) {
			// Before compiled version 20 the viewer ignores sourcery clients entirely.
			return;
		}

		// Menu.
		if (this.m_capt != null) {
		// One mode value selects the TWAIN pair, any other value the second client's pair;
		// inserting at 0 and 1 puts them at the top of the Capture menu.
		if (mode == IntX.CC(116, 119)) {
			this.m_capt.insert(this.mi_twainacq, 0);
			this.m_capt.insert(this.mi_twaincan, 1);
		}
		else {
			this.m_capt.insert(this.mi_imageproacq, 0);
			this.m_capt.insert(this.mi_imageprocan, 1);
		}
		}

		// Shortcuts.
		if (XXAP.sourceryMinimalViewer() &&
			(this.pan_shortcuts != null))
		{
			// Icons are enabled only in the minimal sourcery viewer; an IllegalArgumentException
			// from the panel is ignored so the menu change stands.
			try {
				if (mode == IntX.CC(116, 119)) {
					this.pan_shortcuts.setActive1("icon.twain.acquire", true);
					this.pan_shortcuts.setActive1("icon.twain.cancel", true);
				}
				else {
					this.pan_shortcuts.setActive1("icon.imagepro.snap", true);
					this.pan_shortcuts.setActive1("icon.imagepro.cancel", true);
				}
			}
			catch (IllegalArgumentException ignore) {}
		}

		// Save reference.
		this.dlg_sourcery = dlg;
		// Stored last, so acquire and cancel commands forward to this dialog only once the menu
		// and icons are in place.
		return;
	}

	/**
	 * Called when a sourcery client disconnects.
	 */
	public void sourceryDisconnected(
		PIXCITwainSourceryDialog dlg)
	{
		// Not supported before version 20.
		if (XXAP.getCompiledVersion() < 20) {
			return;
		}

		// Menu.
		MuiMenuBar mmb;
		MuiMenu mm;
		// The Capture menu is found by label from the current menubar rather than through m_capt.
		if ((mmb = super.getMuiMenuBar()) != null &&
			(mm = MuiMenu.getLabeledMuiMenu(mmb,
			"Capture")) != null)
		{
			// All four items are removed because the disconnect does not say which pair was
			// inserted.
			mm.remove(this.mi_twainacq);
			mm.remove(this.mi_twaincan);
			mm.remove(this.mi_imageproacq);
			mm.remove(this.mi_imageprocan);
		}

		// Shortcuts.
		if (XXAP.sourceryMinimalViewer() &&
			(this.pan_shortcuts != null))
		{
			// Each pair is disabled in its own try, so a failure on one pair still lets the other
			// be disabled.
			try {
				this.pan_shortcuts.setActive1("icon.twain.acquire", false);
				this.pan_shortcuts.setActive1("icon.twain.cancel", false);
			}
			catch (IllegalArgumentException ignore) {}
			try {
				this.pan_shortcuts.setActive1("icon.imagepro.snap", false);
				this.pan_shortcuts.setActive1("icon.imagepro.cancel", false);
			}
			catch (IllegalArgumentException ignore) {}
		}

		// Save state.
		this.dlg_sourcery = null;
		// dlg_sourcery is now null, so the acquire and cancel cases in action1 do nothing.
		return;
	}

	/**
	 * Construct menubar with or without our menus.
	 * Reassign constructor's menubar, if any.
	 */
	protected MuiMenuBar makeMenuBar() {
		MuiMenuBar mmb;

		// Optimize when no custom menus.
		if (this.m_capt == null) {
			// Without a capture menu null is returned, signalling that there is no custom menubar.
			return null;
		}

		// Menus are added in a fixed order, with the capture menu last before help.
		mmb = new MuiMenuBar();

		// Add our menus in some preferred order.
		if (this.m_file != null) {
			mmb.add(this.m_file);
		}
		if (this.m_view != null) {
			mmb.add(this.m_view);
		}
		if (this.m_exam != null) {
			mmb.add(this.m_exam);
		}
		if (this.m_modi != null) {
			mmb.add(this.m_modi);
		}
		if (this.m_meas != null) {
			mmb.add(this.m_meas);
		}
		if (this.m_grap != null) {
			mmb.add(this.m_grap);
		}
		if (this.m_aoi != null) {
			mmb.add(this.m_aoi);
		}
		if (this.m_util != null) {
			mmb.add(this.m_util);
		}
		if (this.m_pixci != null) {
			mmb.add(this.m_pixci);
		}
		if (this.m_capt != null) {
			mmb.add(this.m_capt);
		}
		if (this.m_help != null) {
			// Help goes in through setHelpMenu rather than add.
			mmb.setHelpMenu(this.m_help);
		}
		return mmb;
	}

	/**
	 * Construct popup menu.
	 * Reassign constructor's popup menu, if any.
	 */
	protected MuiPopupMenu makePopupMenu(Component me) {
		MuiPopupMenu mpm;
		int ix;

		// Do parent.
		mpm = super.makePopupMenu(me);

		// PuttFit style keeps the parent's popup menu.
		if (XXAP.isPuttFitStyle()) {
			// The PuttFit style keeps the parent's popup menu without the extra menus.
			return mpm;
		}

		// Inject our menus.
		if ((ix = MuiPopupMenu.getLabeledMuiMenuIndex(mpm, "Aoi")) >= 0) {
			// Both menus go in at the index just after "Aoi"; with Aoi at 4, m_util lands at 5 and
			// is then pushed to 6 when m_pixci is inserted at 5.
			if (this.m_util != null) {
				mpm.insert(this.m_util, ix + 1);
			}
			if (this.m_pixci != null) {
				mpm.insert(this.m_pixci, ix + 1);
			}
		}
		return mpm;
	}

	/**
	 * Handle video controller state change notifications.
	 */
	private void videoControlStateChanged() {
		// The field is copied once, so a controller swap on another thread cannot change it
		// between the null test and the queries.
		ImageVorkerVideoControl videoControl = this.videoControl;

		// Disabled.
		if (videoControl == null) {
			return;
		}

		// Update.
		this.videoControlStateChanged(
			videoControl.areSnapButtonsActive(),
			videoControl.areLiveButtonsActive(),
			videoControl.areBufferButtonsActive(),
			videoControl.isCapturing(),
			videoControl.isCaptureQueued(),
			videoControl.isLive(),
			videoControl.areSnapModesSupported(),
			videoControl.areLiveModesSupported());
		return;
	}

	/**
	 * Handle video controller state change notifications.
	 */
	private void videoControlStateChanged(
		boolean snapButtonsActive,
		boolean liveButtonsActive,
		boolean bufferButtonsActive,
		boolean isCapturing,
		boolean isCaptureQueued,
		boolean isLive,
		boolean snapModesSupported,
		boolean liveModesSupported) {
		// Read before the buffer tests below, so all four buffer items are judged against one
		// buffer index.
		int currentBuffer = this.getCurrentBuffer();

		// Every icon update has its own try, so a panel lacking one icon still gets the others.
		if (this.pan_shortcuts != null) {
			try {
				this.pan_shortcuts.setActive1("icon.unlive/live", liveButtonsActive);
				// The combined live icon shows state 1 while live and 0 otherwise.
				this.pan_shortcuts.setState1(
					"icon.unlive/live", isLive ? 1 : 0);
			}
			catch (IllegalArgumentException e) {}
			try {
				this.pan_shortcuts.setActive1("icon.snap", snapButtonsActive);
			}
			catch (IllegalArgumentException e) {}
			try {
				// The flash icon follows the snap enablement.
				this.pan_shortcuts.setActive1("icon.flash", snapButtonsActive);
			}
			catch (IllegalArgumentException e) {}
			try {
				this.pan_shortcuts.setActive1("icon.buffirst", bufferButtonsActive);
			}
			catch (IllegalArgumentException e) {}
			try {
				this.pan_shortcuts.setActive1("icon.bufnext", bufferButtonsActive);
			}
			catch (IllegalArgumentException e) {}
			try {
				this.pan_shortcuts.setActive1("icon.bufprev", bufferButtonsActive);
			}
			catch (IllegalArgumentException e) {}
			try {
				this.pan_shortcuts.setActive1("icon.buflast", bufferButtonsActive);
			}
			catch (IllegalArgumentException e) {}
		}

		// With a single buffer there is nowhere to step, so the buffer menu items are turned off;
		// the shortcut icons above were already set from the controller's value.
		if (this.imdim3.sez == 1) {
			bufferButtonsActive = false;
		}
		if (this.mi_first != null) {
			// With sez 4 and buffer 3, First and Previous are enabled and Next and Last are
			// disabled; at buffer 0 it is the other way round.
			this.mi_first.setEnabled((bufferButtonsActive) &&
				(currentBuffer != 0));
		}
		if (this.mi_next != null) {
			this.mi_next.setEnabled((bufferButtonsActive) &&
				(currentBuffer != this.imdim3.sez - 1));
		}
		if (this.mi_prev != null) {
			this.mi_prev.setEnabled((bufferButtonsActive) &&
				(currentBuffer != 0));
		}
		if (this.mi_last != null) {
			this.mi_last.setEnabled((bufferButtonsActive) &&
				(currentBuffer != this.imdim3.sez - 1));
		}

		if (this.mi_live != null) {
			// Live is offered only while not live and UnLive only while live, both also needing
			// liveButtonsActive.
			this.mi_live.setEnabled((liveButtonsActive) &&
				(!isLive));
		}
		if (this.mi_unlive != null) {
			this.mi_unlive.setEnabled((liveButtonsActive) &&
				(isLive));
		}

		if (this.mi_snap != null) {
			// Snap follows only snapButtonsActive; being live does not disable it.
			this.mi_snap.setEnabled((snapButtonsActive));
		}

		return;
	}

	/**
	 * Dispatch actions from dialogs, menus and controls.
	 */
	public void muiAction(Object source, Object event, Object extra) {

		// Perform dialog-related operations.
		if (source instanceof MuiDialog) {
			// Dialog fields are tested and cleared under the viewer lock, the same lock the
			// command handlers use when they create these dialogs.
			synchronized (this) {
				if (source == this.dlg_attrib) {
					// Any action from the attributes dialog drops the reference, so the next
					// command builds a new dialog.
					this.dlg_attrib = null;
					return;
				}
				else if (source == this.dlg_captinfo) {
					this.dlg_captinfo = null;
					return;
				}
				else if (source == this.dlg_live) {
					this.dlg_live = null;
					// dlg_display is cleared too, so the rate thread stops refreshing the live
					// dialog.
					this.dlg_display = null;
					return;
				}
				else if (source == this.dlg_shortcuts) {
					// Do parent.
					super.muiAction(source, event, null);

					// Resync.
					this.cmi_shortcuts2.setState(this.cmi_shortcuts1.getState());
					// The parent handles the shortcuts dialog; the second toggle then copies
					// whatever state the parent left on the first.
					return;
				}
				else if (source == this.dlg_adjustments) {
					// Do parent.
					super.muiAction(source, event, null);

					// Resync.
					this.cmi_adjustments2.setState(cmi_adjustments1.getState());
					// Same resync for the adjustments dialog.
					return;
				}
			}
		}

		// Redundant toggle controls.
		if (source.equals(this.cmi_shortcuts1)) {
			// Do parent.
			super.muiAction(source, event, null);

			// Resync.
			this.cmi_shortcuts2.setState(cmi_shortcuts1.getState());
			// The parent knows only cmi_shortcuts1; after it acts, the second copy is brought in
			// line.
			return;
		}
		else if (source.equals(this.cmi_shortcuts2)) {
			// Sync.
			this.cmi_shortcuts1.setState(cmi_shortcuts2.getState());

			// Do parent.
			super.muiAction(this.cmi_shortcuts1, event, null);

			// Resync.
			this.cmi_shortcuts2.setState(cmi_shortcuts1.getState());
			// The second copy's click is copied to the first, the parent acts on the first, and
			// the first's state is copied back in case the parent did not accept the change.
			return;
		}
		else if (source.equals(this.cmi_shortcuts3)) {
			// Sync.
			this.cmi_shortcuts1.setState(cmi_shortcuts3.getState());

			// Do parent.
			super.muiAction(this.cmi_shortcuts1, event, null);
			// The third copy pushes its state to the first, and nothing is copied back to it.
			return;
		}
		else if (source.equals(this.cmi_adjustments1)) {
			// Do parent.
			super.muiAction(source, event, null);

			// Resync.
			this.cmi_adjustments2.setState(cmi_adjustments1.getState());
			// The adjustments toggles follow the same pattern as the shortcuts toggles.
			return;
		}
		else if (source.equals(this.cmi_adjustments2)) {
			// Sync.
			this.cmi_adjustments1.setState(cmi_adjustments2.getState());

			// Do parent.
			super.muiAction(this.cmi_adjustments1, event, null);

			// Resync.
			this.cmi_adjustments2.setState(cmi_adjustments1.getState());
			// A click on the second adjustments copy is copied in, handled by the parent, and its
			// result copied back.
			return;
		}

		// Perform our menu actions.
		if (source instanceof ImageViewerAwtCanvas) {
			// Do parent.
			super.muiAction(source, event, null);
		}
		else if (source instanceof MuiMenu || source instanceof MuiPopupMenu ||
			source instanceof MuiMenuItem)
		{
			// b records whether action1 handled the command; otherwise the parent gets the event.
			boolean b = false;
			{
				// A wait cursor is shown only for interactive commands; script threads run without
				// one.
				MuiWaitCursor mwc = null;
				try {
					if (!MuiSystem.currentThreadIsScript()) {
						mwc = new MuiWaitCursor(this, 100);
					}

					b = this.action1(source, event);
				}
				finally {
					if (mwc != null) {
						// Released in finally, so a failing command does not leave the wait cursor
						// up.
						mwc.dispose();
					}
				}
			}
			// A command handled here is not passed on, so the parent never sees these labels.
			if (b) {
				return;
			}

			// Do parent.
			super.muiAction(source, event, null);
		}
		else {
			// Do parent.
			super.muiAction(source, event, null);
		}

		return;
	}

	private boolean action1(Object source, Object event) {
		// Only non-empty string events from menus are handled; the first character picks a small
		// group of labels to compare.
		if ((source instanceof MuiMenu ||
			source instanceof MuiPopupMenu ||
			source instanceof MuiMenuItem) &&
			(event instanceof String) && (((String) event).length() > 0))
		{
			// A case whose labels do not match breaks out to the manual-label checks after the
			// switch.
			switch (((String) event).charAt(0)) {
			case 'A':
				if (((String) event).equals("Attributes")) {
					synchronized (this) {
						// An open attributes dialog is brought forward instead of being created
						// again.
						if (this.dlg_attrib != null) {
							this.dlg_attrib.setVisible(true);
						}
						else {
							this.dlg_attrib = new PIXCIImageAttribDialog(this,
							this, this.pxlib, this, this.imageobj);
						}
					}
					return true;
				}
				else if (((String) event).equals("About")) {
					// About and the License case below both show dialogs owned by this viewer.
					XCAPFrame.showAbout(this);
					return true;
				}
				break;
			case 'B':
				// The lens dialog is created with null as its last argument.
				if (((String) event).equals("Birger EF232")) {
					new PIXCIBirgerEF232Dialog(this, this.pxlib,
						this.imageobj, this, null);
					return true;
				}
				break;
			case 'C':
				// The manual is a PDF under the help path, opened through the main frame.
				if (((String) event).equals("C-View User's Manual")) {
					String url;
					url = XXAP.getHelpPath(
						"CVIEW\\Installation & Operation Manual for 1310 & 1312.PDF");
					JEditorX.browsePDF(this,
						XXAP.theMainFrameApparent, url);
					return true;
				}
				else if (((String) event).equals("Capture Attributes")) {
					// Same reuse rule as the attributes dialog, for the capture info dialog.
					synchronized (this) {
						if (this.dlg_captinfo != null) {
							this.dlg_captinfo.setVisible(true);
						}
						else {
							this.dlg_captinfo = new PIXCICaptureInfoDialog(this,
							this, this.pxlib, this, this.imageobj);
						}
					}
					return true;
				}
				break;
			case 'D':
				// "Display" and "Display Options" open the live dialog with 100 as its last
				// argument, whereas "Live Options" passes 108.
				if (((String) event).equals("Display") ||
					((String) event).equals("Display Options"))
				{
					synchronized (this) {
						if (this.dlg_live != null) {
							this.dlg_live.setVisible(true);
						}
						else {
							this.dlg_live = new PIXCIImageLiveDialog(this,
							this, this.pxlib, this, this.imageobj, 100);
							this.dlg_display = this.dlg_live;
						}
					}
					return true;
				}
				else if (((String) event).equals("Diagnostics")) {
					// Each dialog gets a clone of its stored block or null; a block passed back
					// through setImageContextParms replaces the stored one, and the next dialog is
					// cloned from it.
					new PIXCIDiagnosticDialog(this, this.pxlib,
						this, this.imageobj,
						(this.subparms.thePIXCIDiagnosticParms == null ?
						null : (PIXCIDiagnosticParms)
						this.subparms.thePIXCIDiagnosticParms.clone())
					);
					return true;
				}
				break;
			case 'F':
				if (((String) event).equals("First Buffer")) {
					// The buffer commands go to the controller with true as the first argument,
					// while Live and UnLive pass false.
					this.videoControl.goFirst(true);
					return true;
				}
				else if (((String) event).equals("Frame Average")) {
					// An IllegalStateException from the dialog constructor is swallowed and the
					// command still counts as handled.
					try {
						new PIXCIFrameAveDialog(this,
							this.pxlib, this.imageobj, this, null,
							(this.subparms.thePIXCIImageFrameAveParms == null ?
							null : (PIXCIImageFrameAveParms)
							this.subparms.thePIXCIImageFrameAveParms.clone())
						);
					}
					catch (IllegalStateException e) {}
					return true;
				}
				break;
			case 'G':
				if (((String) event).equals("GIO Event Capture")) {
					// The event capture dialog gets a clone of the trigger block.
					new PIXCIImageTriggerDialog(this,
						this.pxlib, this.imageobj, this,
						(this.subparms.thePIXCIImageTriggerParms == null ?
						null : (PIXCIImageTriggerParms)
						this.subparms.thePIXCIImageTriggerParms.clone())
					);
					return true;
				}
				break;
			case 'H':
				if (((String) event).equals("HTTP Server")) {
					// The server dialog is created without a parameter block.
					new PIXCIHTTPServerDialog(this,
						this.pxlib, this.imageobj, this);
					return true;
				}
				break;
			case 'I':
				// "Image Attributes" shares the attributes dialog with "Attributes".
				if (((String) event).equals("Image Attributes")) {
					synchronized (this) {
						if (this.dlg_attrib != null) {
							this.dlg_attrib.setVisible(true);
						}
						else {
							this.dlg_attrib = new PIXCIImageAttribDialog(this,
							this, this.pxlib, this, this.imageobj);
						}
					}
					return true;
				}
				else if (((String) event).equals("Image-Pro: Snap Image")) {
					// With no sourcery client connected the command is consumed and does nothing.
					if (this.dlg_sourcery != null) {
						this.dlg_sourcery.commandAcquire();
					}
					return true;
				}
				else if (((String) event).equals("Image-Pro: Cancel Preview")) {
					if (this.dlg_sourcery != null) {
						this.dlg_sourcery.commandCancel();
					}
					return true;
				}
				break;
			case 'L':
				if (((String) event).equals("Live Options")) {
					if (this.dlg_live != null) {
						this.dlg_live.setVisible(true);
					}
					else {
						// Unlike the Display case, this reuse test runs outside the viewer lock.
						this.dlg_live = new PIXCIImageLiveDialog(this, this,
						this.pxlib, this, this.imageobj,
						108);
						this.dlg_display = this.dlg_live;
					}
					return true;
				}
				else if (((String) event).equals("Last Buffer")) {
					this.videoControl.goLast(true);
					return true;
				}
				else if (((String) event).equals("Load Frame Buffer Memory")) {
					// Load and Save open the same stream dialog, with 16 for load and 1 for save
					// as the final argument.
					new PIXCIIOStreamDialog(this, this.pxlib, this.imageobj, this,
						(this.subparms.thePIXCIIOStreamParms == null ?
						null : (PIXCIIOStreamParms)
						this.subparms.thePIXCIIOStreamParms.clone()),
						16
					);
					return true;
				}
				else if (((String) event).equals("Live")) {
					// Live and UnLive go to the controller with false.
					this.videoControl.goLive(false);
					return true;
				}
				else if (((String) event).equals("License")) {
					// The title is the software name, a separator from eTcs and "License".
					new XXAPLicenseDialog(this, XXAP.getSoftNTVR() +
						this.eTcs() + "License",
						MuiStyle.largeMesgFont(),
						XXAPFrame.licenseCode());
					return true;
				}
				break;
			case 'M':
				if (((String) event).equals("Maintenance")) {
					// The maintenance dialog is opened for this viewer's unit ID.
					new PIXCIMaintenanceDialog(this, this.pxlib,
						14, false, true,
						this.imageobj.getUnitID());
					return true;
				}
				break;
			case 'N':
				if (((String) event).equals("Next Buffer")) {
					// Next and Previous differ only in the step, 1 or -1.
					this.videoControl.goNextPrev(true, 1);
					return true;
				}
				break;
			case 'P':
				if (((String) event).equals("Previous Buffer")) {
					this.videoControl.goNextPrev(true, -1);
					return true;
				}
				break;
			case 'Q':
				if (((String) event).equals("Quad Pixel Merge")) {
					// Open.
					{
						// Find out what kind of camera is in use.
						int pxmodel, pxsubmodel;
						// Model and submodel come from the configured unit, not from the real
						// board query used for manuals.
						pxmodel = this.pxlib.getConfModel(this.imageobj.getUnitID());
						pxsubmodel = this.pxlib.getConfSubmodel(this.imageobj.getUnitID());

						// Use the Hitachi KP-F100 merge dialog for this camera.
						if (((pxmodel == 5) ||
							(pxmodel == 8) ||
							(pxmodel == 11) ||
							(pxmodel == 15) ||
							(pxmodel == 6)) &&
							(pxsubmodel == 516))
						{
							// Models 5, 6, 8, 11 and 15 with submodel 516 get the special merge
							// dialog; other cameras get it only when okObscureRD allows, otherwise
							// the generic merge dialog.
							try {
								new PIXCIHitKPF100PZMergeDialog(
									this, this.pxlib, this.imageobj,
									this, null,
									(this.subparms.thePIXCIImageQPMMergeParms == null ?
									null : (PIXCIImageQPMMergeParms)
									this.subparms.thePIXCIImageQPMMergeParms.clone())
								);
							}
							catch (IllegalStateException e) {}
						}

						// Normal operation.
						else {
						if (XXAP.okObscureRD()) {
							try {
								new PIXCIHitKPF100PZMergeDialog(
									this, this.pxlib, this.imageobj,
									this, null,
									(this.subparms.thePIXCIImageQPMMergeParms == null ?
									null : (PIXCIImageQPMMergeParms)
									this.subparms.thePIXCIImageQPMMergeParms.clone())
								);
							}
							catch (IllegalStateException e) {}
						}
						else {
							try {
								new PIXCIQPMMergeDialog(this,
									this.pxlib, this.imageobj, this, null,
									(this.subparms.thePIXCIImageQPMMergeParms == null ?
									null : (PIXCIImageQPMMergeParms)
									this.subparms.thePIXCIImageQPMMergeParms.clone())
								);
							}
							catch (IllegalStateException e) {}
						}
						}
					}

					return true;
				}
				break;
			case 'R':
				if (((String) event).equals("R.O.S. FIDS")) {
					// The dialog for this style item is built from the library, the image and this
					// viewer.
					new XCROSDialog(this, this.pxlib,
						this.imageobj, this);
					return true;
				}
				else if (((String) event).equals("RGB Merge")) {
					// Open.
					try {
						// RGB merge follows the same clone-or-null pattern and ignores
						// IllegalStateException.
						new PIXCIRGBMergeDialog(
							this, this.pxlib, this.imageobj, this, null,
							(this.subparms.thePIXCIImageRGBMergeParms == null ?
							null : (PIXCIImageRGBMergeParms)
							this.subparms.thePIXCIImageRGBMergeParms.clone())
						);
					}
					catch (IllegalStateException e) {}

					return true;
				}
				break;
			case 'S':
				if (((String) event).equals("Snap")) {
					// Snap passes true to the controller.
					this.videoControl.goSnap(true);
					return true;
				}
				if (((String) event).equals("Save Frame Buffer Memory")) {
					new PIXCIIOStreamDialog(this, this.pxlib, this.imageobj, this,
						(this.subparms.thePIXCIIOStreamParms == null ?
						null : (PIXCIIOStreamParms)
						this.subparms.thePIXCIIOStreamParms.clone()),
						1
					);
					return true;
				}
				else if (((String) event).equals("Sequence Capture") ||
					((String) event).equals("Sequence Stream"))
				{
					// The event string is passed on, so one buffer dialog serves both capture and
					// stream directions.
					new PIXCISequenceBufferDialog(this, this.pxlib,
						this.imageobj, this, (String) event,
						(this.subparms.thePIXCISeqBufferParms == null ?
						null : (PIXCISeqBufferParms)
						this.subparms.thePIXCISeqBufferParms.clone())
					);
					return true;
				}
				break;
			case 'T':
				// Each test item opens a camera control panel in a non-modal dialog, wired to a
				// serial control for this unit.
				if (((String) event).equals("Test " + "?")) {
					KxclibCamLinkSerialControlParms kcamlinkparms;
					kcamlinkparms = new KxclibCamLinkSerialControlParms();
					RS232SerialControlParms rs232parms;
					rs232parms = new RS232SerialControlParms();
					new SerialControlParmsMux(
						kcamlinkparms, rs232parms, "Serial");

					NewImageTechWiDyControl theControl =
						new NewImageTechWiDyControl(null, new NewImageTechWiDyState(),
						new KxclibCamLinkSerialControlParms(), "", "",
						new KxclibCamLinkSerialControl(this.pxlib, this.imageobj.getUnitID()), "", 0);
					new MuiDialog(this, "Test", false,
					new MuiScrollPanel(theControl));

					return true;
				}
				else if (((String) event).equals("Test " + "??")) {
					E2VEliixaControl theControl =
						new E2VEliixaControl(null, new E2VEliixaState(),
						new KxclibCamLinkSerialControlParms(), "", "",
						new KxclibCamLinkSerialControl(this.pxlib, this.imageobj.getUnitID()), "", 0);
					new MuiDialog(this, "Test", false,
					new MuiScrollPanel(theControl));

					return true;
				}
				else if (((String) event).equals("Test " + "???")) {
					IllunisRmodControl theControl =
						new IllunisRmodControl(null, new IllunisRmodState(),
						new KxclibCamLinkSerialControlParms(), "", "",
						new KxclibCamLinkSerialControl(this.pxlib, this.imageobj.getUnitID()), "", 0);
					new MuiDialog(this, "Test", false,
					new MuiScrollPanel(theControl));

					return true;
				}
				else if (((String) event).equals("Test " + "????")) {
					DalsaLineaControl theControl =
						new DalsaLineaControl(null, new DalsaLineaState(),
						new KxclibCamLinkSerialControlParms(), "", "",
						new KxclibCamLinkSerialControl(this.pxlib, this.imageobj.getUnitID()), 0);
					new MuiDialog(this, "Test", false,
					new MuiScrollPanel(theControl));

					return true;
				}
				else if (((String) event).equals("Test " + "?????")) {
	                // Test values for a rectangle array: three items, four columns, 10-unit
	                // pitches and 20 by 20 rectangles.
	                Jpxyd alongbyscan = new Jpxyd(0.0, 0.0);
	                double pitcha      = 10.0;
	                double pitchb      = 10.0;
	                double offseta     = 0.0;
	                int    format      = 1;
	                int    count       = 3;
	                int    columns     = 4;
	                double width       = 20.0;
	                double height      = 20.0;

	                GraphicRectArray sub = new GraphicRectArray(alongbyscan, pitcha, pitchb, offseta, format, count, columns, width, height);

	           		// The panel is shown with the long constant unchanged as its mask argument.
	           		new MuiDialog(this, "Test", false,
	           			sub.getMuiPanel(
							null, this.imageobj, this,
							null, 1407374883553280L, "", ""));
					return true;
				}
				else if (((String) event).equals("Test " + "??????")) {
					HitachiKPFM500WCLControl theControl =
						new HitachiKPFM500WCLControl(null, new HitachiKPFM500WCLState(),
						new KxclibCamLinkSerialControlParms(), "", "",
						new KxclibCamLinkSerialControl(this.pxlib, this.imageobj.getUnitID()), 0);
					new MuiDialog(this, "Test", false,
					new MuiScrollPanel(theControl));

					return true;
				}
				else if (((String) event).equals("TWAIN App: Acquire Image")) {
					// The TWAIN commands forward to the connected dialog, like the other client's
					// commands.
					if (this.dlg_sourcery != null) {
						this.dlg_sourcery.commandAcquire();
					}
					return true;
				}
				else if (((String) event).equals("TWAIN App: Cancel Acquire")) {
					if (this.dlg_sourcery != null) {
						this.dlg_sourcery.commandCancel();
					}
					return true;
				}
				break;
			case 'U':
				if (((String) event).equals("UnLive")) {
					this.videoControl.goUnLive(false);
					return true;
				}
				break;
			case 'V':
				// To and from frame buffers share the buffer sequence dialog and pass the label
				// through.
				if (((String) event).equals("Video to Frame Buffers") ||
					((String) event).equals("Video from Frame Buffers"))
				{
					new PIXCISequenceBufferDialog(this, this.pxlib,
						this.imageobj, this, (String) event,
						(this.subparms.thePIXCISeqBufferParms == null ?
						null : (PIXCISeqBufferParms)
						this.subparms.thePIXCISeqBufferParms.clone())
					);
					return true;
				}
				else if (((String) event).equals("Video to Memory Buffers") ||
					((String) event).equals("Video to Virtual Memory"))
				{
					// Open.
					try {
						// Both memory labels reach this dialog, covering the two labels the
						// constructor may give the menu item.
						new PIXCISeqMemDialog(
							this, this.pxlib, this.imageobj, this, null,
							(this.subparms.thePIXCISeqMemParms == null ?
							null : (PIXCISeqMemParms)
							this.subparms.thePIXCISeqMemParms.clone())
						);
					}
					catch (IllegalStateException e) {}

					return true;
				}
				else if (((String) event).equals("Video to Disk File")) {
					try {
						// "Video to Disk File" and "Video to Disk" open the same disk dialog.
						new PIXCISeqDiskDialog(
							this, this.pxlib, this.imageobj, this, null,
							(this.subparms.thePIXCISeqDiskParms == null ?
							null : (PIXCISeqDiskParms)
							this.subparms.thePIXCISeqDiskParms.clone())
						);
					}
					catch (IllegalStateException e) {}
					return true;
				}
				else if (((String) event).equals("Video to Disk")) {
					try {
						new PIXCISeqDiskDialog(
							this, this.pxlib, this.imageobj, this, null,
							(this.subparms.thePIXCISeqDiskParms == null ?
							null : (PIXCISeqDiskParms)
							this.subparms.thePIXCISeqDiskParms.clone())
						);
					}
					catch (IllegalStateException e) {}
					return true;
				}
				else if (((String) event).equals("Video to Image Files")) {
					try {
						// Image file sequences use the file dialog and its stored block.
						new PIXCISeqFileDialog(this, this.pxlib,
							this.imageobj, this, null,
							(this.subparms.thePIXCISeqFileParms == null ?
							null : (PIXCISeqFileParms)
							this.subparms.thePIXCISeqFileParms.clone())
						);
					}
					catch (IllegalStateException e) {}
					return true;
				}
				else if (((String) event).equals("Video to StreamStor")) {
					try {
						// Builds the recording image object with the current buffer count and asks
						// it for its workers; a library error is posted instead of thrown.
						new XCSeqXLRImageObj(
							(this.subparms.thePIXCIConduantXLRParms == null ?
							null : (PIXCIConduantXLRParms)
							this.subparms.thePIXCIConduantXLRParms.clone()),
							"Video to StreamStor", "Video to StreamStor",
							this.pxlib, this.imageobj, this,
							this.imdim3.sez, true, true
						).makeVorkers(this,
							(ImageViewer1Parms) this.getParms(), "");
					}
					catch (JpxerrnoException e) {
						ErrLog.post(this, e);
					}
					return true;
				}
				else if (((String) event).equals("Vis-a-Vis")) {
					// The message is formatted with the board name and wrapped to half the screen
					// work width before display.
					MoiFrases bfrases = new MoiFrases(this.getClass());
					String mesg =
						"This window provides a view into the {0} frame buffer(s). The features in the Examine, Modify, and Measure dialogs all reflect or modify the "+
						"contents of these frame buffer(s); for image copy and other image processing operations utilizing a distinct source and destination, these " +
						"image buffer(s) are always the (modified) destination, and may also be the (unmodified) source. A second view into these frame buffer(s) can " +
						"be launched with View, Launch 2nd Viewer.\n\nVideo imagery are directly " +
						"captured into these frame buffer(s). The dimensions of these buffer(s) " +
						"can be changed by adjusting the video resolution, although doing so will " +
						"scramble the current contents of the buffer(s)."
						;
					Frase[] eoff;
					int wid = (MuiAWT.getScreenWorkWidth() / 2);
					eoff = Frase.roff(MuiStyle.largeLabelFont(), wid,
						Frase.format(bfrases.ftext(mesg),
						new Frase(this.pxlib.getBoardNameAndNoun()))
					);
					new MuiMesgDialog(this, true, 524288,
						new Frase(this.imageobj.getName() +
						this.xTcs() +
						MuiDialog.xMesgVisAVis),
						this.imageobj.getName() +
						this.eTcs() +
						MuiDialog.eMesgVisAVis,
						eoff, MuiStyle.largeLabelFont());
					return true;
				}
				break;
            case 'W':
				if (((String) event).equals("Waterfall Display")) {
					// The waterfall dialog gets a clone of its stored block.
					new PIXCIImageWaterfallDialog(this,
						this.pxlib, this.imageobj, this,
						(this.subparms.thePIXCIImageWaterfallParms == null ?
						null : (PIXCIImageWaterfallParms)
						this.subparms.thePIXCIImageWaterfallParms.clone())
					);
					return true;
				}
			}
			// Manual labels depend on the board, so they cannot be switch cases; each is rebuilt
			// as in the constructor and matched in full.
			if (this.pxlib != null) {
				if (((String) event).equals(PIXCI.modelName(
					this.pxlib.getRealModel(0), true) +
					" User's Manual (via Web)"))
				{
					String url;
					url = PIXCI.manualURL(
						this.pxlib.getRealModel(0), 0, 105);
					// A null URL leaves the command unhandled, so action1 returns false and the
					// parent gets the event.
					if (url != null) {
						JEditorX.browseURL(this,
							XXAP.theMainFrameApparent,
							url);
						return true;
					}
				}
				if (((String) event).equals(PIXCI.submodelName(
					this.pxlib.getRealModel(0), this.pxlib.getRealSubmodel(0),
					false, false, true) +
					" User's Manual (via Web)"))
				{
					String url;
					url = PIXCI.manualSVURL(
						this.pxlib.getRealModel(0), this.pxlib.getRealSubmodel(0));
					if (url != null) {
						JEditorX.browseURL(this,
							XXAP.theMainFrameApparent,
							url);
						return true;
					}
				}
			}
		}
		// Anything not matched goes back to muiAction, which passes it to the parent.
		return false;
	}

	//************************ ImageVorkerVideo *************************

	/**
	 * Get the current video control.
	 */
	public ImageVorkerVideoControl getVideoControl() {
		// May be a default or custom controller; callers here use it without a null check.
		return this.videoControl;
	}

	/**
	 * Set or reset the default video control for the image's multiple mode.
	 * @param setting Not used.
	 */
	public synchronized void setDefaultVideoControl(Object setting) {
	
		// Stop current controller.
		if (this.videoControl != null) {
			// The old controller is stopped before being replaced, so two never run together.
			this.videoControl.stopVideoControl();
		}

		// Mode.
		switch (this.imageobj.getMultipleMode()) {
		// Multiple modes 1, 2, 3 and 5 use the DS2 controller; any other mode leaves the field
		// unchanged, so the controller just stopped is started again.
		case 1:
		case 2:
		case 3:
		case 5:
			this.videoControl = new PXLIBDS2VideoControl(
				this.pxlib, this.imageobj, this, false);
			break;
		case 4:
			// Mode 4 uses the plain library controller.
			this.videoControl = new PXLIBVideoControl(
				this.pxlib, this.imageobj, this, false);
			break;
		}

		// Start controller.
		this.videoControl.startVideoControl(this.xcparms);

		// Flag usage.
		this.isDefaultVideoControl = true;

		// Menus and icons are resynced with the new controller.
		this.videoControlStateChanged();
		return;
	}

	/**
	 * Set a custom video control.
	 * @return null when a custom control is already installed.
	 */
	public synchronized Object setCustomVideoControl(
		ImageVorkerVideoControl videoControl) {

		// Ignore request when already created a custom control.
		if (!this.isDefaultVideoControl) {
			// A second custom request is refused with null and the current custom controller
			// stays.
			return null;
		}

		// Stop current controller.
		if (this.videoControl != null) {
			this.videoControl.stopVideoControl();
		}

		// Install.
		this.videoControl = videoControl;

		// Start controller.
		this.videoControl.startVideoControl(this.xcparms);

		// Flag usage.
		this.isDefaultVideoControl = false;

		this.videoControlStateChanged();
		// A non-null Integer only marks success; its value carries nothing.
		return new Integer(0);
	}

	//************************ eventFromImageObj *************************

	/**
	 * Recieve event from image object.
	 */
	private void imageUpdated(
		ImageObj source,
		boolean eFlipped,
		ImageObjEvent msgEvent)
	{
		return;
	}

	/**
	 * Recieve event from image object.
	 */
	public void eventFromImageObj(
		ImageObj source,
		ImageObjEvent msgEvent,
		int msgIdent)
	{
		// Close self.
		if ((msgEvent.flags & (0x100 | 0x800)) != 0) {
			// Either of the two flag bits disposes the viewer and returns before the parent sees
			// the event.
			this.dispose();
			return;
		}
		if ((msgEvent.flags & 0x40) != 0) {
			// Bit 0x40 asks the rate thread to restart its averages at the next sample.
			this.resetRecursiveAve = true;
		}

		// Do parent.
		super.eventFromImageObj(source, msgEvent, msgIdent);

		// Handle capture-related toggle controls.
		if ((msgEvent.flags & 1) != 0) {
			// Bit 1 makes the viewer query the controller again for button state.
			this.videoControlStateChanged();
		}
	}

	/**
	 * Recieve event from ImageViewer.
	 */
	public void eventFromImageViewer(
		ImageObj source,
		ImageVorker who,
		ImageObjEvent msgEvent,
		int msgIdent)
	{
		// Video control state changed.
		if ((msgEvent.flags & 0x400) != 0) {
			// Bits 1, 2 and 4 give snap, live and buffer activity, 0x100, 0x200 and 0x400
			// capturing, queued and live, and 0x10 and 0x20 snap and live mode support; 0x402
			// enables UnLive and disables Live.
			this.videoControlStateChanged(
				((msgEvent.controlstate & 1) != 0),
				((msgEvent.controlstate & 2) != 0),
				((msgEvent.controlstate & 4) != 0),
				((msgEvent.controlstate & 0x100) != 0),
				((msgEvent.controlstate & 0x200) != 0),
				((msgEvent.controlstate & 0x400) != 0),
				((msgEvent.controlstate & 0x10) != 0),
				((msgEvent.controlstate & 0x20) != 0)
			);
			// Report the live mode used to the live dialog.
			if (this.dlg_live != null) {
				// The live mode the controller used goes to the live dialog if open.
				this.dlg_live.setLiveModeUsed(msgEvent.livemodeused);
			}
		}

		// Do parent.
		super.eventFromImageViewer(source, who, msgEvent, msgIdent);
		return;
	}

	/**
	 * Let the video control change buffers; otherwise do parent.
	 */
	public void setCurrentBuffer(int dpbuf) {

		// The controller may take over the buffer change; only when it returns false does the
		// parent change buffers.
		if (!this.videoControl.setCurrentBuffer(dpbuf)) {
			super.setCurrentBuffer(dpbuf);
		}
	}

	public void superSetCurrentBuffer(int dpbuf) {
		
		// Changes the buffer without asking videoControl, so a caller can reach the parent's
		// behavior directly.
		super.setCurrentBuffer(dpbuf);
	}

	//**************************** setImageContextParms ****************************

	/**
	 * Handle updated image context parameter block.
	 */
	public void setImageContextParms(
		MuiParms parms) {
		// A null block is ignored and not passed to the parent.
		if (parms == null) {
			return;
		}

		// Determine class type.
		String ccname = parms.getClass().getName();

		// Save class into appropriate instance.
		if (ccname.startsWith("PIXCI") && ccname.length() >= 6) {
			// The sixth character of the class name narrows the group and instanceof confirms the
			// type; PIXCISeqMemParms reaches 'S' and matches the third test.
			switch (ccname.charAt(5)) {
			case 'C': // [PIXCI]ConduantXLR
				if (parms instanceof PIXCIConduantXLRParms) {
					this.subparms.thePIXCIConduantXLRParms =
						(PIXCIConduantXLRParms) parms;
					return;
				}
				break;
			case 'D': // [PIXCI]Diagnostic
				if (parms instanceof PIXCIDiagnosticParms) {
					this.subparms.thePIXCIDiagnosticParms =
						(PIXCIDiagnosticParms) parms;
					return;
				}
				break;
			case 'I': // [PIXCI]Image[] [PIXCI]IOStream
				if (parms instanceof PIXCIIOStreamParms) {
					this.subparms.thePIXCIIOStreamParms =
						(PIXCIIOStreamParms) parms;
					return;
				}
				else if (parms instanceof PIXCIImageWaterfallParms) {
					this.subparms.thePIXCIImageWaterfallParms =
						(PIXCIImageWaterfallParms) parms;
					return;
				}
				else if (parms instanceof PIXCIImageRGBMergeParms) {
					this.subparms.thePIXCIImageRGBMergeParms =
						(PIXCIImageRGBMergeParms) parms;
					return;
				}
				else if (parms instanceof PIXCIImageQPMMergeParms) {
					this.subparms.thePIXCIImageQPMMergeParms =
						(PIXCIImageQPMMergeParms) parms;
					return;
				}
				else if (parms instanceof PIXCIImageFrameAveParms) {
					this.subparms.thePIXCIImageFrameAveParms =
						(PIXCIImageFrameAveParms) parms;
					return;
				}
				else if (parms instanceof PIXCIImageTriggerParms) {
					this.subparms.thePIXCIImageTriggerParms =
						(PIXCIImageTriggerParms) parms;
					return;
				}
				break;
			case 'S': // [PIXCI]SeqDisk [PIXCI]SeqBuffer [PIXCI]SeqMem [PIXCI]SeqFile
				if (parms instanceof PIXCISeqDiskParms) {
					this.subparms.thePIXCISeqDiskParms =
						(PIXCISeqDiskParms) parms;
					return;
				}
				else if (parms instanceof PIXCISeqBufferParms) {
					this.subparms.thePIXCISeqBufferParms =
						(PIXCISeqBufferParms) parms;
					return;
				}
				else if (parms instanceof PIXCISeqMemParms) {
					this.subparms.thePIXCISeqMemParms =
						(PIXCISeqMemParms) parms;
					return;
				}
				else if (parms instanceof PIXCISeqFileParms) {
					this.subparms.thePIXCISeqFileParms =
						(PIXCISeqFileParms) parms;
					return;
				}
				// Types under a known letter but not matched fall out of the switch to the parent.
				break;
			}
		}

		// Do parent.
		super.setImageContextParms(parms);
	}

	//**************************** makeShortcutsPanel ****************************

	/**
	 * Create shortcuts panel or dialog.
	 */
	protected MuiIconPanel makeShortcutsPanel() {
		MuiIconPanel pan;
		MoiFile moifile;
		String ememo;
		MoiFrases bfrases;

		// Do camera-specific shortcuts.
		ememo = XXAP.getPropS(
			"videoviewer." +
			this.pxlib.iniCode() +
			".shortcuts.ini", "");
		// The property key is "videoviewer." plus the library's ini code plus ".shortcuts.ini"; a
		// non-empty value names a layout file for the panel.
		if (ememo.length() > 0) {
			try {
				moifile = new MoiFile(ememo);
				pan = new PIXCIShortcutPanel(this, this.imageobj, this, moifile);
				return pan;
			}
			catch (IllegalArgumentException e) {
				bfrases = new MoiFrases(this.getClass());
				// A bad layout, missing file or read error is posted, and the default panel is
				// built instead.
				ErrLog.postError(this, new Frase(ememo + bfrases.error(": Invaid contents")));
			}
			catch (FileNotFoundException e) {
				ErrLog.postFileOpen(this, e, ememo);
			}
			catch (IOException e) {
				ErrLog.postFile(this, e, ememo);
			}
		}

		// Create instance.
		pan = new PIXCIShortcutPanel(this, this.imageobj, this);
		return pan;
	}

	/**
	 * Create status panel or dialog.
	 */
	protected MuiCanvas makeStatusbarPanel() {
		MuiCanvas pan;

		// Without an image object the parent's status bar is used; otherwise the PIXCI canvas,
		// which the rate thread updates.
		if (this.imageobj == null) {
			pan = super.makeStatusbarPanel();
		}
		else {
			// Create instance.
			pan = new PIXCIStatusCanvas(this.pxlib, this.imageobj, this);
		}
		return pan;
	}

	public Container getVideoAdjustments() {
		// The dialog is preferred over the panel when both exist.
		if (this.dlg_adjustments != null) {
			return this.dlg_adjustments;
		}
		if (this.pan_adjustments != null) {
			return this.pan_adjustments;
		}
		return null;
	}

	protected void showAndTellAdjustments () {

		// Show and Tell.
		MuiDialog dlg = this.dlg_adjustments;
		MuiPanel  pan = this.pan_adjustments;
		// Both types are tested, so a panel and a dialog can both get show-and-tell.
		if (((dlg != null) && (dlg instanceof XCAPCaptureAdjust2Dialog))) {
			((XCAPCaptureAdjust2Dialog) dlg).showAndTellAndHooks();
		}
		if (((pan != null) && (pan instanceof XCAPCaptureAdjustPanel))) {
			((XCAPCaptureAdjustPanel) pan).showAndTellAndHooks();
		}
	}

	/**
	 * Create adjustments panel instance.
	 */
	protected MuiPanel makeAdjustmentsPanel() {
		// With hooks while show and tell is still deferred.
		return this.makeAdjustmentsPanel(this.adjustmentsDelayShowAndTell);
	}

	protected String adjustmentsDialogTitle() {
		// Grabbers and generators get their titles; any other unit gets an empty title.
		if (this.imageobj.isVideoGrabber()) {
			return "Capture & Adjust";
		}
		if (this.imageobj.isVideoGenerator()) {
			return "Stream & Adjust";
		}
		return "";
	}

	/**
	 * Create adjustments panel instance.
	 */
	protected MuiPanel makeAdjustmentsPanel(
		boolean doHooks) {
		// The mode word sets bit 1 for default settings and bit 64 for hooks, so the first panel
		// with both gives 65.
		MuiPanel pan = null;

		try {
			pan = XCAPCaptureAdjust2Dialog.makeCameraAdjustPanel(
				this.pxlib,
				this.imageobj,
				this,
				this.pxlib.getConfModel(this.imageobj.getUnitID()),
				this.pxlib.getConfSubmodel(this.imageobj.getUnitID()),
				this.pxlib.getConfSubformat(this.imageobj.getUnitID()),
				true,
				false,
				(this.openWithDefaultSettings ? 1 : 0) |
				(!doHooks ? 0 : 64),
				null,
				null,
				null);
			// Cleared only after a successful build, so a failed attempt leaves the
			// default-settings request for the next one.
			this.openWithDefaultSettings = false;
		}
		catch (IllegalArgumentException e) {}
		// An IllegalArgumentException from the build leaves pan null, so the caller gets no panel.
		return pan;
	}

	/**
	 * Create adjustments dialog instance.
	 */
	protected MuiDialog makeAdjustmentsDialog() {
		// With hooks while show and tell is still deferred.
		return this.makeAdjustmentsDialog(this.adjustmentsDelayShowAndTell);
	}

	/**
	 * Create adjustments dialog instance and position it.
	 */
	protected MuiDialog makeAdjustmentsDialog(
		boolean doHooks) {
		// The mode word is built the same way as for the panel.
		MuiDialog dlg = null;

		try {
		dlg = XCAPCaptureAdjust2Dialog.makeCameraAdjustDialog(
			this,
			this,
			this.pxlib,
			this.imageobj,
			this,
			this.pxlib.getConfModel(this.imageobj.getUnitID()),
			this.pxlib.getConfSubmodel(this.imageobj.getUnitID()),
			this.pxlib.getConfSubformat(this.imageobj.getUnitID()),
			true,
			false,
			(this.openWithDefaultSettings ? 1 : 0) |
			(!doHooks ? 0 : 64),
			null);
		this.openWithDefaultSettings = false;
		// Null from the factory means no adjustments dialog for this camera.
		if (dlg == null) {
			return null;
		}
		// A dialog finished after the viewer was disposed is disposed at once and not returned.
		if (this.isDisposed()) {
			dlg.dispose();
			dlg = null;
			return null;
		}

        // Position the new dialog relative to the viewer.

		{
		// rdialog holds the viewer's bounds, not the dialog's; the placement below sets the dialog
		// relative to the viewer.
		Rectangle rscreen  = MuiAWT.getScreenWorkArea();
		Rectangle rdialog  = this.getBounds();

		// Center based upon available units.
		if (((XXAP.isXXAPStyle() && this.parms.windowSizing == ImageViewer1Parms.SIZE_DEFAULT) ||
			(XXAP.isWatchGuardStyle() && this.parms.windowSizing == ImageViewer1Parms.SIZE_DEFAULT) ||
			XXAP.isPuttFitStyle()))
		{
		 // Unit-based placement applies only for 3 to 16 units; with one or two units it falls
		 // through to the general placement at the end.
		 int nthUnit = XCAPFrame.indexLibClientUnit(
			this.pxlib, this.imageobj.getUnitID());
		 if (XCAPFrame.nLibClientsUnits() <= 1) {
		 }
		 else if (XCAPFrame.nLibClientsUnits() <= 2) {
		 }
		 else if (XCAPFrame.nLibClientsUnits() <= 16) {
		  // In a combined main viewer the dialogs are spread along the bottom: work width 1920,
		  // dialog 400 and 4 units put unit 2 at x = 1520 * 2 / 3 = 1013.
		  if (XXAP.combinedMainViewer()) {
			// Center across work area.
			dlg.setLocation(
				Math.max(rscreen.x, ((rscreen.width - dlg.getSize().width) *
					nthUnit / (XCAPFrame.nLibClientsUnits() - 1))),
				Math.max(rscreen.y,
					rscreen.height - 2 * WinPeer.captionHeight));
			return dlg;
		  }
		  else {
			// Get location of anchor, to force multi-monitor coordinates.
			Point    esrcpoint = new Point();
	 		// Otherwise the dialogs are placed against the main frame's first component so
	 		// multi-monitor coordinates come from that frame.
	 		Point    etrgpoint = new Point();
			try {
			{
				Component component0 =
					XXAP.theMainFrame.getComponent(0);
				Point frameOffset = AwtX.getLocationOnWindow(
					XXAP.theMainFrame.gethWnd(),
					component0);
				Point frameLocation =
					XXAP.theMainFrame.getLocationOnScreen();
				int mmx = 0;
				int frameTopOffset = frameOffset.y;

				// Windows - offset from top=0,0, not changed by maximized.
				int onscreenMoniTop = 0;
				// On Windows the row sits below the main frame's first component, measured from
				// the frame's screen position.
				if (WinPeer.isWindows()) {
					onscreenMoniTop =
						frameOffset.y +
						frameLocation.y + Math.max(0,
 						(component0.getBounds().height -
						frameTopOffset));
				}
				// Linux - bottom of screen workarea.
				if (WinPeer.isLinux()) {
					// On Linux the row sits at the work area height minus the frame's top offset,
					// never below 0.
					onscreenMoniTop = Math.max(0,
 						(rscreen.height - frameTopOffset));
				}

				// Place side by side when the main window is wide enough,
				// otherwise spread across it.
				if (component0.getBounds().width >=
					dlg.getSize().width * XCAPFrame.nLibClientsUnits())
				{
					// When the component is wide enough, dialogs sit edge to edge: with 400-pixel
					// dialogs, unit 3 starts 1200 pixels in.
					etrgpoint.x = frameOffset.x + frameLocation.x +
						dlg.getSize().width * nthUnit;
				}
				else {
					// Otherwise the spread formula from the combined case is used, kept at or
					// right of the component's left edge.
					etrgpoint.x = frameOffset.x + frameLocation.x +
						Math.max(0, ((component0.getBounds().width - dlg.getSize().width) *
						nthUnit / (XCAPFrame.nLibClientsUnits() - 1)));
				}

				// Reset.
				etrgpoint.y = onscreenMoniTop;
				dlg.setLocation(etrgpoint.x, etrgpoint.y);
			}
			// Returned here when placed; any of the caught exceptions falls through to the general
			// placement.
			return dlg;
			}
		 	catch (WinPeerException ignore) {
			}
		 	catch (IllegalComponentStateException ignore) {
			}
			catch (ArrayIndexOutOfBoundsException ignore) {
			}
		  }
		 }
		}

		// This style centers the dialog on the viewer's middle and puts it below the viewer,
		// keeping its bottom on screen.
		if (XXAP.isCViewStyle()) {
			// Span middle of viewer.
			dlg.setLocation(
                Math.max(0, (rdialog.x + rdialog.width / 2 - dlg.getSize().width / 2)),
				Math.min((rdialog.y + rdialog.height),
					rscreen.height - dlg.getSize().height)
				);
		}
		else if (rdialog.width < 3 * rscreen.width / 4) {
			// Span to right of viewer.
			dlg.setLocation(
                Math.min((rdialog.x + rdialog.width),
					rscreen.width - dlg.getSize().width),
				rdialog.y
				);
		}
		else {
			// Cannot span, place below top of viewer.
			dlg.setLocation(
				Math.max(rscreen.x,
					(rdialog.x + rdialog.width - dlg.getSize().width)),
				Math.max(rscreen.y,
					Math.min((rdialog.y + rdialog.height),
					(rscreen.height - dlg.getSize().height))
					)
				);
		}
		}
		}
		catch (IllegalArgumentException e) {} // ignore
		// An IllegalArgumentException anywhere in the build or placement still returns whatever
		// dialog was made.
		return dlg;
	}

	/**
	 * Indicates whether a video adjustments dialog, panel, or other such
	 * control exists.
	 */
	protected boolean hasAdjustments() {
		// Reports adjustments as always present for this viewer.
		return true;
	}

	/**
	 * Set the image resolution, then restore the video control and live state.
	 */
	public void setImageResolution(
		int defaultLoadVideoParms)
	{
		int updatedAdjustments = 0;
		int updatedShortcuts = 0;

		// Live state is recorded before the resolution change so live video can be restarted
		// afterwards.
		boolean updateVideo = this.getVideoControl().isLive();
		if (updatedAdjustments != 0) {
			this.removeAdjustments();
			this.cmi_adjustments1.setState(false);
			this.cmi_adjustments2.setState(false);
		}
		if (updatedShortcuts != 0) {
			this.removeShortcuts();
			this.cmi_shortcuts1.setState(false);
			this.cmi_shortcuts2.setState(false);
		}

		// Set new resolution.
		super.setImageResolution(defaultLoadVideoParms);

		// A custom controller is kept across the change; only the default one is rebuilt.
		if (this.isDefaultVideoControl) {
			this.setDefaultVideoControl(null);
		}
		if (updateVideo) {
			this.getVideoControl().goLive(false);
		}

		if (updatedAdjustments != 0 && this.addAdjustments("")) {
			this.cmi_adjustments1.setState(true);
			this.cmi_adjustments2.setState(true);
			this.setAdjustmentsVisible(true);
		}
		if (updatedShortcuts != 0 && this.addShortcuts(0)) {
			this.cmi_shortcuts1.setState(true);
			this.cmi_shortcuts2.setState(true);
			this.setShortcutsVisible(true);
		}

		// Resync after the resolution and controller changes.
		this.videoControlStateChanged();
		return;
	}

	/**
	 * Reinstall the default video control, keeping live mode.
	 */
	public void resetDefaultVideoControl() {
		boolean updateVideo;
		// Same live-restoring pattern as setImageResolution, without the resolution change.
		updateVideo = this.getVideoControl().isLive();
		if (this.isDefaultVideoControl) {
			this.setDefaultVideoControl(null);
		}
		if (updateVideo) {
			this.getVideoControl().goLive(false);
		}
		this.videoControlStateChanged();
		return;
	}

	//***************************** Runnable ****************************

	/**
	 * Measure video, capture and display rates.
	 * <P>
	 * Called from thread.
	 */
	public void run() {
		// The status block is reused on every sample.
		Kpxvidstatus dpstatus = new Kpxvidstatus();
		int vcnt = 0;
		int vcntp = 0;
		int cnteoc = 0;
		int cnteocp = 0;
		int displaycnt = 0, displaycntp = 0;
		long currentTimeMillisNow = 0, currentTimeMillisBefore = 0;
		long timeMillisNow = 0, timeMillisBefore = 0;
		boolean nticks = false;
		boolean usetimes = true;
		// Single-element arrays hold the running averages, which DoubleX.recursiveAverage updates
		// in place.
		double[] displayRateAve = { 0 };
		double[] videoRateAve = { 0 };
		double[] captureRateAve = { 0 };
		double videoMillisBefore = 0, videoMillisNow = 0;
		double captureMillisBefore = 0, captureMillisNow = 0;
		long[] displaytimes = { 0, 0 };
		// Starts at -1 so the first sample always counts as a changed setting and restarts the
		// averages.
		int aveCountLoc = -1;

		// Decide whether driver video time stamps can be used.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		// Driver time stamps are used on Linux when the tick units read 1/1 or 1/1000, and on NT
		// when they are not 1/10.
		if (WinPeer.isLinux() || WinPeer.isWinNT()) {
			try {
				this.pxlib.getVidStatus(this.imageobj.getUnitBit(),
					0, dpstatus, 32768);
				if ((WinPeer.isLinux()) && (dpstatus.time.ticku[0] == 1) &&
					(dpstatus.time.ticku[1] == 1))
				{
					nticks = true;
				}
				if ((WinPeer.isLinux()) && (dpstatus.time.ticku[0] == 1) &&
					(dpstatus.time.ticku[1] == 1000))
				{
					nticks = true;
				}
				if ((WinPeer.isWinNT()) &&
					((dpstatus.time.ticku[0] != 1) ||
					(dpstatus.time.ticku[1] != 10)))
				{
					nticks = true;
				}
			}
			catch (JpxerrnoException e) {
			}
		}
		// The listed Windows versions always turn time stamps on, whatever the probe above found.
		if (WinPeer.isWin2K() || WinPeer.isWinXP() || WinPeer.isWinVS() ||
			WinPeer.isWin7() || WinPeer.isWin810() || WinPeer.isWinS03() ||
			WinPeer.isWinVSx64() || WinPeer.isWinXPx64() || WinPeer.isWin7x64() ||
			WinPeer.isWin81011x64())
		{
			nticks = true;
		}
		// For Kxclib, no interrupt use or a ti setting of 0 turns time stamps off; these checks
		// come last and so override the lines above.
		if (this.pxlib instanceof Kxclib) {
			if (((Kxclib) this.pxlib).getKxcdevparms().useirq == 0) {
				nticks = false;
			}
			XCLIBOpenDriverParms odparms = new XCLIBOpenDriverParms(true);
			odparms.readDriverParms();
			if ((odparms.tiset) && (odparms.ti == 0)) {
				nticks = false;
			}
		}

		// Sample rates until the worker thread is told to stop.
		while (!(this.thrdflag)) {

			// User selected mode overrides time stamp usage.
			boolean useticks = nticks;
			// Mode 99 forces the system clock and mode 100 forces driver and display time stamps;
			// other modes keep the detected choice.
			if (this.parms.statsratemode == 99) {
				useticks = false;
			}
			if (this.parms.statsratemode == 100) {
				useticks = true;
			}

			boolean usedisplaytimes = usetimes;
			if (this.parms.statsratemode == 99) {
				usedisplaytimes = false;
			}
			if (this.parms.statsratemode == 100) {
				usedisplaytimes = true;
			}

			// Priority is raised only while display and clock readings are taken, then dropped
			// again before the library calls.
			Thread.currentThread().setPriority(9);
			this.getDisplayUpdateDope(displaytimes);
			currentTimeMillisNow = XXAP.currentTimeMillis();

			// Reset rates when user changes number of samples to smooth.
			if (aveCountLoc != this.parms.statsrecursiveave) {
				// A changed smoothing setting restarts all averages at this sample.
				aveCountLoc = this.parms.statsrecursiveave;
				this.resetRecursiveAve = true;
			}

			// Simplify.
			if (aveCountLoc == 0) {
			}
			// Adapt to sample interval.
			else if (this.parms.statstimebase <= 1000.0) {
				// Non-zero settings become a count from the sample interval: up to 1000 ms gives
				// 3, up to 2000 ms gives 2, longer gives 1; zero stays zero.
				aveCountLoc = 3;
			}
			else if (this.parms.statstimebase <= 2000.0) {
				aveCountLoc = 2;
			}
			else {
				aveCountLoc = 1;
			}
 
			// Update video and capture counts.
			if (useticks) {
				Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
				try {
					this.pxlib.getVidStatus(this.imageobj.getUnitBit(),
						0, dpstatus, 8192);
					// The same field count as last time, or a zero tick divisor, keeps the old
					// time, so the interval is zero and the video rates read 0 this sample.
					vcnt = dpstatus.time.vcnt;
					if ((vcnt == vcntp) ||
						(dpstatus.time.ticku[1] == 0))
					{
						videoMillisNow = videoMillisBefore;
					}
					else {
						// The two 32-bit tick halves make one 64-bit count, scaled by ticku[0] /
						// ticku[1] and divided by 1000; 5,000,000 ticks with units {1, 1000} give
						// 5.0.
						videoMillisNow = (double)
							(((long) dpstatus.time.ticks[1] << 32) |
							(dpstatus.time.ticks[0] & 0xffffffffL)) *
							((double) (dpstatus.time.ticku[0] & 0xffffffffL) /
							(double) (dpstatus.time.ticku[1] & 0xffffffffL)) /
							1000.0;
					}
				}
				catch (JpxerrnoException e) {
				}
				// Capture uses the same status read and time as the video count.
				cnteoc = dpstatus.v.cnteoc;
				captureMillisNow = videoMillisNow;
			}
			else {
				// Without time stamps the counts come from the library and both times from the
				// system clock.
				vcnt = this.pxlib.getVidStatusTimeVcnt(
					this.imageobj.getUnitBit(), 8192);
				cnteoc = this.pxlib.getVidStatusVCntEoc(
					this.imageobj.getUnitBit(), 8192);

				videoMillisNow = currentTimeMillisNow;
				captureMillisNow = currentTimeMillisNow;
				Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			}

			// Update display counts.
			if (usedisplaytimes) {
				// The count always comes from the display dope; only the time source depends on
				// the mode.
				displaycnt = (int) displaytimes[0];
				timeMillisNow = displaytimes[1];
			}
			else {
				displaycnt = (int) displaytimes[0];
				timeMillisNow = currentTimeMillisNow;
			}

			if (videoMillisNow - videoMillisBefore != 0) {
				// Rate in counts per second: 30 fields in 500 ms give 60.0.
				double r = 1000.0 * (vcnt - vcntp) /
					(videoMillisNow - videoMillisBefore);
				double r2;
				r2 = DoubleX.recursiveAverage(r,
					videoRateAve, aveCountLoc, this.resetRecursiveAve);
				// A sample within 10% of the average or within 0.5 keeps the average; a larger
				// jump restarts it, so average 60 and sample 30 show 30 at once.
				if (Math.abs(r2 - r) < 0.1 * r2) {
				}
				else if (Math.abs(r2 - r) <= 0.5) {
				}
				else {
					// Reset average.
					r2 = DoubleX.recursiveAverage(r,
						videoRateAve, aveCountLoc, true);
				}
				this.currentVideoFieldRate = r2;
				ImageVorkerVideoControl ctrl;
				if ((ctrl = this.getVideoControl()) != null &&
					ctrl.getFieldsPerFrame() != 0)
				{
					// Field rate is divided down to frames: 60 fields per second with 2 fields per
					// frame give 30.
					r2 /= ctrl.getFieldsPerFrame();
				}
				if (ctrl != null &&
					ctrl.getPhyldsPerFrame() != 0)
				{
					r2 /= ctrl.getPhyldsPerFrame();
				}
				this.currentVideoFrameRate = r2;

				// Public notifications.
				this.imageobj.setFrameRate(this.currentVideoFrameRate);
			}
			else {
				// Zero elapsed time reports zero rates rather than dividing by zero.
				this.currentVideoFieldRate = 0;
				this.currentVideoFrameRate = 0;

				// Public notifications.
				this.imageobj.setFrameRate(this.currentVideoFrameRate);
			}

			// Capture rate uses the same formula, smoothing and per-frame division as the video
			// rate.
			if (captureMillisNow - captureMillisBefore != 0) {
				double r = 1000.0 * (cnteoc - cnteocp) /
					(captureMillisNow - captureMillisBefore);
				double r2;
				r2 = DoubleX.recursiveAverage(r,
					captureRateAve, aveCountLoc, this.resetRecursiveAve);
				if (Math.abs(r2 - r) < 0.1 * r2) {
				}
				else if (Math.abs(r2 - r) <= 0.5) {
				}
				else {
					// Reset average.
					r2 = DoubleX.recursiveAverage(r,
						captureRateAve, aveCountLoc, true);
				}
				this.currentCaptureFieldRate = r2;
				ImageVorkerVideoControl ctrl;
				if ((ctrl = this.getVideoControl()) != null &&
					ctrl.getFieldsPerFrame() != 0)
				{
					r2 /= ctrl.getFieldsPerFrame();
				}
				if (ctrl != null &&
					ctrl.getPhyldsPerFrame() != 0)
				{
					r2 /= ctrl.getPhyldsPerFrame();
				}
				this.currentCaptureFrameRate = r2;
			}
			else {
				this.currentCaptureFieldRate = 0;
				this.currentCaptureFrameRate = 0;
			}

			// Display rate uses the same formula and smoothing, with no per-frame division.
			if (timeMillisNow - timeMillisBefore != 0) {
				double r = 1000.0 * (displaycnt - displaycntp) /
					(timeMillisNow - timeMillisBefore);
				double r2;
				r2 = DoubleX.recursiveAverage(r,
					displayRateAve, aveCountLoc, this.resetRecursiveAve);
				if (Math.abs(r2 - r) < 0.1 * r2) {
				}
				else if (Math.abs(r2 - r) <= 0.5) {
				}
				else {
					// Reset average.
					r2 = DoubleX.recursiveAverage(r,
						displayRateAve, aveCountLoc, true);
				}
				this.currentDisplayRate = r2;
			}
			else {
				this.currentDisplayRate = 0;
			}

			// Save for next loop.
			currentTimeMillisBefore = currentTimeMillisNow;
			// These become the baselines for the next sample's differences.
			videoMillisBefore = videoMillisNow;
			vcntp = vcnt;
			cnteocp = cnteoc;
			captureMillisBefore = captureMillisNow;
			timeMillisBefore = timeMillisNow;
			displaycntp = displaycnt;
			// Cleared only after all three averages have seen the reset request.
			this.resetRecursiveAve = false;

			// Update monitor.
			if (this.dlg_display != null) {
				// Both displays get fresh rates each sample, the status bar with the latest
				// counts.
				this.dlg_display.updateStatus();
			}
			// Update status bar.
			if (this.pan_statusbar != null &&
				this.pan_statusbar instanceof PIXCIStatusCanvas)
			{
				((PIXCIStatusCanvas) this.pan_statusbar).updateRates(
					this.currentDisplayRate, this.currentVideoFrameRate, vcntp,
					this.currentCaptureFrameRate, cnteocp);
			}

			// Wait for the rest of the sample interval.
			while (!(this.thrdflag)) {
				// The wait is measured from the sample start: interval 1000, start 10,000 and now
				// 10,300 leave 700 ms.
				long waitdelta = currentTimeMillisBefore +
					(long) this.parms.statstimebase - XXAP.currentTimeMillis();
				// A sample that took the whole interval or longer starts the next one at once.
				if (waitdelta <= 0) {
					break;
				}
				try {
					// The sleep never exceeds one interval; after it the loop samples again, while
					// an interrupt recomputes the wait.
					Thread.sleep(Math.min(waitdelta,
						(long) this.parms.statstimebase));
					break;
				}
				catch (java.lang.InterruptedException e) {
				}
			}

		}
	}
}
