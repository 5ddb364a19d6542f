/*
 * Builds and runs the main window and routes its menu actions for the xclib library and, when FW
 * is set, the fwlib library. The constructor adds the library menus, help and utility entries,
 * startup dialogs and the driver assistant. It then registers the frame as an observer of both
 * libraries. update() passes each open or close notice to resetXCMenus or resetFWMenus. These swap
 * single-unit items for per-unit submenus, based on how many units are open. muiAction first lets
 * muiAction0 drop references to dialogs that have closed, then lets muiAction1 dispatch on the
 * item label, so a closed dialog is rebuilt rather than shown again.
 */
import java.awt.Component;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.PrintStream;
import java.util.Observable;

/*******************************************************************************
*
* The "main" application window.
*
* Fields named with xc are specific to the xclib interface.
*
* Fields named with fw are specific to the fwlib interface.
*
*******************************************************************************/
@SuppressWarnings("serial")
class XCAPFrame extends XXAPFrame
	implements WindowListener, MuiInputee
	{
	/**
	 * Single-unit entries of the xclib menu. resetXCMenus removes and reinserts the format,
	 * import, export, status and serial ones against their per-unit submenus. The sourcery and
	 * remote-control items are created only for some styles and otherwise stay null, which is why
	 * resetXCMenus null-checks them before enabling.
	 */
	private		MuiMenuItem		mi_xcimport1;
	private		MuiMenuItem		mi_xcexport1;
	private		MuiMenuItem		mi_xcremctrl;
	private		MuiMenuItem		mi_xctwain;
	private		MuiMenuItem		mi_xcimagepro;
	private		MuiMenuItem		mi_xcformat1;
	private		MuiMenuItem		mi_xcstatus1;
	private		MuiMenuItem		mi_xccamlink1;
	/**
	 * Set to the library menu found on the bar by its name. It stays null when the bar has no such
	 * menu, and then resetXCMenus skips all of its menu work. The N menus are submenus holding one
	 * item per unit.
	 */
	private		MuiMenu			m_xcmenu;
	private		MuiMenu			m_xcstatusN;
	private		MuiMenu			m_xcformatN;
	private		MuiMenu			m_xccamlinkN;
	private		MuiMenu			m_xcimportN;
	private		MuiMenu			m_xcexportN;
	/**
	 * Each array holds 16 items indexed by unit number, counted across all xclib clients. The
	 * constructor allocates them before the menu is built, because the build loops store into them
	 * by index and the per-unit tests in muiAction1 compare labels against them.
	 */
	private		MuiMenuItem[]	mi_xcstatusN;
	private		MuiMenuItem[]	mi_xcformatN;
	private		MuiMenuItem[]	mi_xccamlinkN;
	private		MuiMenuItem[]	mi_xcimportN;
	private		MuiMenuItem[]	mi_xcexportN;
	/**
	 * Cached dialog references. muiAction1 shows an existing one again instead of creating a
	 * second one, and muiAction0 sets a reference back to null when that dialog reports itself
	 * closed.
	 */
	private		MuiDialog		dlg_xcdriverass;
	/**
	 * Static so the Exit path and windowClosing can close the device while the library is open. It
	 * stays null if the constructor returns early or takes the ErrorStartup path, and every use
	 * checks for that.
	 */
	static		XCLIBOpenDialog	dlg_xcopen;
	private		XCAPSetupDialog	dlg_xcapsetup;
	/**
	 * Per-unit dialog caches indexed by unit number 0 to 15. Unit 0 is reached through the plain
	 * menu labels and the other units through the per-unit labels. muiAction0 scans the whole
	 * array to null a closed entry.
	 */
	private		XCLIBVideoSetupDialog
								dlg_xcvideosetup[] = new XCLIBVideoSetupDialog[16];
	private		XCLIBStateDialog
								dlg_xcvideostate[] = new XCLIBStateDialog[16];
	private		XCLIBSubmodelInfoDialog
								dlg_xcmodelinfo;
	private		PIXCIInfoDialog	dlg_pixciconnections;

	/**
	 * fwlib counterparts of the xclib items. Import and export have no per-unit submenus here, so
	 * resetFWMenus only enables or disables them.
	 */
	private		MuiMenuItem		mi_fwimport;
	private		MuiMenuItem		mi_fwexport;
	private		MuiMenuItem		mi_fwtwain;
	private		MuiMenuItem		mi_fwimagepro;
	private		MuiMenuItem		mi_fwformat1;
	private		MuiMenuItem		mi_fwstatus1;
	private		MuiMenu			m_fwmenu;
	private		MuiMenu			m_fwstatusN;
	private		MuiMenu			m_fwformatN;
	/**
	 * Unlike the xclib arrays, these are allocated when the field is initialized, so they exist
	 * even when FW is false.
	 */
	private		MuiMenuItem[]	mi_fwstatusN = new MuiMenuItem[16];
	private		MuiMenuItem[]	mi_fwformatN = new MuiMenuItem[16];
	private		MuiDialog		dlg_fwdriverass;
	/**
	 * Static for the same reason as dlg_xcopen. It is created only when FW is set.
	 */
	static		FWLIBOpenDialog	dlg_fwopen;
	private		XCAPSetupDialog	dlg_fwapsetup;
	private		FWLIBVideoSetupDialog
								dlg_fwvideosetup[] = new FWLIBVideoSetupDialog[16];
	private		FWLIBStateDialog
								dlg_fwvideostate[] = new FWLIBStateDialog[16];
	private		FWLIBSubmodelInfoDialog
								dlg_fwmodelinfo;

	/**
	 * Padding component placed on the east side for the putter layout. An existing one is removed
	 * before its replacement is added.
	 */
	private		Component		pan_eastAddon = null;
	private		Component		pan_westAddon = null;

	/**
	 * XC is always true. FW follows XXAP.doHostBusVideo and gates every fwlib step, including the
	 * extra AddMenu option passed to the superclass and the observer registration.
	 */
	static final boolean		XC = true;
	static final boolean		FW = XXAP.doHostBusVideo;


	/**
	 * The constructor builds the menus and then runs the startup sequence: welcome messages,
	 * observer registration, the driver assistant, the restart check, the open dialogs, the tool
	 * task and output routing. Most startup steps are skipped when startupOptions contains
	 * ErrorStartup, and the whole sequence after the restart check is skipped when a restart is
	 * requested.
	 */
	@SuppressWarnings("unused")
	public XCAPFrame(String title, String startupScript[], boolean startupScriptShow,
					String startupOptions, boolean dummy)
		{
		// The superclass receives the caller's options followed by one AddMenu entry per library
		// menu name, so the bar contains menus labeled with those names when they are looked up
		// below. For example, options "a" with FW false become "a,AddMenu=" plus the xclib menu
		// name plus ",".
		super(new Frase(title),
						title, startupScript, startupScriptShow,
						startupOptions +
						"," + "AddMenu=" + Kxclib.xclibsOffline.getMenuName() +
												"," +
						(FW? "AddMenu=" + Kfwlib.fwlibsOffline.getMenuName() + ",": "")
					);

		MoiFrases frases = new MoiFrases(getClass());

	  // Per-unit status menu items.

		this.mi_xcstatusN	= new MuiMenuItem[16];

	  // Per-unit video setup and serial menu items.

		this.mi_xcformatN	= new MuiMenuItem[16];
		this.mi_xccamlinkN	= new MuiMenuItem[16];

	  // Per-unit import/export menu items.

		this.mi_xcimportN	= new MuiMenuItem[16];
		this.mi_xcexportN	= new MuiMenuItem[16];

		MuiMenuBar.fix();
		// mmb may be null; each menu block below tests it again on its own rather than returning
		// early.
		MuiMenuBar mmb = super.getMuiMenuBar();
		if (mmb != null)
		  if ((this.m_xcmenu = MuiMenu.getLabeledMuiMenu(mmb,
						Kxclib.xclibsOffline.getMenuName())) != null)
			{
			// Every label starts with the library's menu name, and muiAction1 dispatches on these
			// exact strings. Changing a label here needs the matching comparison there.
			this.m_xcmenu.add(
						new MuiMenuItem(frases,
						Kxclib.xclibsOffline.getMenuName() + " Open/Close"));

			this.m_xcmenu.addSeparator();
			this.m_xcmenu.add(this.mi_xcformat1 =
						new MuiMenuItem(frases,
						Kxclib.xclibsOffline.getMenuName() + " Video Setup"));
			// A compiled version of 30 or later labels the pair Export/Import, and earlier
			// versions label it Save/Load. muiAction1 accepts both spellings, and each pair opens
			// the same dialog with the same flag.
			if (XXAP.getCompiledVersion() >= 30)
			  {
			  this.m_xcmenu.add(this.mi_xcexport1 =
						new MuiMenuItem(frases,
						Kxclib.xclibsOffline.getMenuName() + " Export Video Setup"));
			  this.m_xcmenu.add(this.mi_xcimport1 =
						new MuiMenuItem(frases,
						Kxclib.xclibsOffline.getMenuName() + " Import Video Setup"));
			  }
			else
			  {
			  this.m_xcmenu.add(this.mi_xcexport1 =
						new MuiMenuItem(frases,
						Kxclib.xclibsOffline.getMenuName() + " Save Video Setup"));
			  this.m_xcmenu.add(this.mi_xcimport1 =
						new MuiMenuItem(frases,
						Kxclib.xclibsOffline.getMenuName() + " Load Video Setup"));
			  }

			// Sourcery entries for three of the styles. A fourth style gets the Support wording
			// just below. Both wordings share one handler, and the items exist only when one of
			// these tests passes.
			if (XXAP.isXXAPStyle() || XXAP.isICASStyle() ||
								XXAP.isWatchGuardStyle())
			  {
			  this.m_xcmenu.addSeparator();
			  this.m_xcmenu.add(this.mi_xctwain =
						new MuiMenuItem(frases,
						Kxclib.xclibsOffline.getMenuName() + " TWAIN Sourcery"));
			  this.m_xcmenu.add(this.mi_xcimagepro =
						new MuiMenuItem(frases,
						Kxclib.xclibsOffline.getMenuName() + " Image-Pro Sourcery"));
			  }

			if (XXAP.isCViewStyle())
			  {
			  this.m_xcmenu.addSeparator();
			  this.m_xcmenu.add(this.mi_xctwain =
						new MuiMenuItem(frases,
						Kxclib.xclibsOffline.getMenuName() + " TWAIN Support"));
			  this.m_xcmenu.add(this.mi_xcimagepro =
						new MuiMenuItem(frases,
						Kxclib.xclibsOffline.getMenuName() + " Image-Pro Support"));
			  }

			this.m_xcmenu.addSeparator();
			this.m_xcmenu.add(this.mi_xcstatus1 =
						new MuiMenuItem(frases,
						Kxclib.xclibsOffline.getMenuName() + " Status"));
			// This first status submenu, and the items it stores in mi_xcstatusN, are replaced by
			// the second construction further down. That construction reassigns m_xcstatusN and
			// every array entry.
			this.m_xcstatusN = new MuiMenu(this, this, frases,
						Kxclib.xclibsOffline.getMenuName() + " Status");
			for (int xXX = 0; xXX < 16; xXX++)
				this.m_xcstatusN.add(this.mi_xcstatusN[xXX] =
						new MuiMenuItem(frases,
						Kxclib.xclibsOffline.getMenuName() +
											" Unit " + xXX + " Status"));

			// Serial entries: Serial Terminal for compiled version 30 or later, Serial Peek & Poke
			// otherwise. For other styles m_xccamlinkN stays null, and resetXCMenus uses that null
			// to skip the serial entries altogether.
			if (XXAP.isXXAPStyle() || XXAP.isICASStyle() ||
								XXAP.isWatchGuardStyle())
			  {
			  if (XXAP.getCompiledVersion() >= 30)
			    {
			    this.m_xcmenu.add(this.mi_xccamlink1 =
						new MuiMenuItem(frases,
						Kxclib.xclibsOffline.getMenuName() +
											" Serial Terminal"));
			    this.m_xccamlinkN = new MuiMenu(this, this, frases,
						Kxclib.xclibsOffline.getMenuName() +
											" Serial Terminal");
			    for (int xXX = 0; xXX < 16; xXX++)
				  this.m_xccamlinkN.add(this.mi_xccamlinkN[xXX] =
						new MuiMenuItem(frases,
						Kxclib.xclibsOffline.getMenuName() + " Unit " + xXX +
											" Serial Terminal"));
			    }
			  else
			    {
			    this.m_xcmenu.add(this.mi_xccamlink1 =
						new MuiMenuItem(frases,
						Kxclib.xclibsOffline.getMenuName() +
											" Serial Peek & Poke"));
			    this.m_xccamlinkN = new MuiMenu(this, this, frases,
						Kxclib.xclibsOffline.getMenuName() +
											" Serial Peek & Poke");
			    for (int xXX = 0; xXX < 16; xXX++)
				  this.m_xccamlinkN.add(this.mi_xccamlinkN[xXX] =
						new MuiMenuItem(frases,
						Kxclib.xclibsOffline.getMenuName() + " Unit " + xXX +
											" Serial Peek & Poke"));
			    }
			  }

			this.m_xcmenu.addSeparator();
			if (XXAP.isXXAPStyle())
			  {
			  this.m_xcmenu.add(new MuiMenuItem(frases,
						Kxclib.xclibsOffline.getMenuName() + " Connections"));
			  this.m_xcmenu.add(new MuiMenuItem(frases,
						Kxclib.xclibsOffline.getMenuName() + " Camera Info"));
			  }

			// Remote Control is added only for this style and only when okCustomized accepts the
			// given key. Otherwise mi_xcremctrl stays null.
			if (XXAP.isXXAPStyle() &&
							XXAP.okCustomized("remote.user@customer.example"))
			  {
			  this.m_xcmenu.addSeparator();
			  this.m_xcmenu.add(this.mi_xcremctrl =
						new MuiMenuItem(frases,
						Kxclib.xclibsOffline.getMenuName() +
											" Remote Control"));
			  }

			// The status, video setup, import and export submenus built from here on are not added
			// to the menu. resetXCMenus inserts them in place of the single items when more than
			// one unit is open.
			this.m_xcstatusN = new MuiMenu(this, this, frases,
						Kxclib.xclibsOffline.getMenuName() + " Status");
			for (int xXX = 0; xXX < this.mi_xcstatusN.length; xXX++)
				this.m_xcstatusN.add(this.mi_xcstatusN[xXX] =
						new MuiMenuItem(frases,
						Kxclib.xclibsOffline.getMenuName() +
											" Unit " + xXX + " Status"));

			this.m_xcformatN = new MuiMenu(this, this, frases,
						Kxclib.xclibsOffline.getMenuName() +
											" Video Setup");
			for (int xXX = 0; xXX < this.mi_xcformatN.length; xXX++)
				this.m_xcformatN.add(this.mi_xcformatN[xXX] =
						new MuiMenuItem(frases,
						Kxclib.xclibsOffline.getMenuName() +
											" Unit " + xXX + " Video Setup"));

			this.m_xcimportN = new MuiMenu(this, this, frases,
						Kxclib.xclibsOffline.getMenuName() +
											" Import Video Setup");
			for (int xXX = 0; xXX < this.mi_xcimportN.length; xXX++)
				this.m_xcimportN.add(this.mi_xcimportN[xXX] =
						new MuiMenuItem(frases,
						Kxclib.xclibsOffline.getMenuName() +
											" Unit " + xXX + " Import Video Setup"));

			this.m_xcexportN = new MuiMenu(this, this, frases,
						Kxclib.xclibsOffline.getMenuName() +
											" Export Video Setup");
			for (int xXX = 0; xXX < this.mi_xcexportN.length; xXX++)
				this.m_xcexportN.add(this.mi_xcexportN[xXX] =
						new MuiMenuItem(frases,
						Kxclib.xclibsOffline.getMenuName() +
											" Unit " + xXX + " Export Video Setup"));
			}

		// The fwlib menu mirrors the xclib one but has no serial, remote-control or connections
		// entries, and only status and video setup get per-unit submenus.
		if (FW)
		  if (mmb != null)
			if ((this.m_fwmenu = MuiMenu.getLabeledMuiMenu(mmb,
						Kfwlib.fwlibsOffline.getMenuName())) != null)
			  {
			  this.m_fwmenu.add(
						new MuiMenuItem(frases,
						Kfwlib.fwlibsOffline.getMenuName() + " Open/Close"));

			  this.m_fwmenu.addSeparator();
			  this.m_fwmenu.add(this.mi_fwformat1 =
						new MuiMenuItem(frases,
						Kfwlib.fwlibsOffline.getMenuName() + " Video Setup"));
			  if (XXAP.getCompiledVersion() >= 30)
			    {
				this.m_fwmenu.add(this.mi_fwexport =
						new MuiMenuItem(frases,
						Kfwlib.fwlibsOffline.getMenuName() + " Export Video Setup"));
				this.m_fwmenu.add(this.mi_fwimport =
						new MuiMenuItem(frases,
						Kfwlib.fwlibsOffline.getMenuName() + " Import Video Setup"));
			    }
			  else
			    {
			    this.m_fwmenu.add(this.mi_fwexport =
						new MuiMenuItem(frases,
						Kfwlib.fwlibsOffline.getMenuName() + " Save Video Setup"));
			    this.m_fwmenu.add(this.mi_fwimport =
						new MuiMenuItem(frases,
						Kfwlib.fwlibsOffline.getMenuName() + " Load Video Setup"));
			    }

			  // Unlike the xclib menu, the Sourcery-worded items appear here only for the XXAP
			  // style.
			  if (XXAP.isXXAPStyle())
			    {
			    this.m_fwmenu.addSeparator();
			    this.m_fwmenu.add(this.mi_fwtwain =
						new MuiMenuItem(frases,
						Kfwlib.fwlibsOffline.getMenuName() + " TWAIN Sourcery"));
			    this.m_fwmenu.add(this.mi_fwimagepro =
						new MuiMenuItem(frases,
						Kfwlib.fwlibsOffline.getMenuName() + " Image-Pro Sourcery"));
			    }

			  if (XXAP.isCViewStyle())
			    {
			    this.m_fwmenu.addSeparator();
			    this.m_fwmenu.add(this.mi_fwtwain =
						new MuiMenuItem(frases,
						Kfwlib.fwlibsOffline.getMenuName() + " TWAIN Support"));
			    this.m_fwmenu.add(this.mi_fwimagepro =
						new MuiMenuItem(frases,
						Kfwlib.fwlibsOffline.getMenuName() + " Image-Pro Support"));
			    }

			  this.m_fwmenu.addSeparator();
			  this.m_fwmenu.add(this.mi_fwstatus1 =
						new MuiMenuItem(frases,
						Kfwlib.fwlibsOffline.getMenuName() + " Status"));
			  this.m_fwstatusN = new MuiMenu(this, this, frases,
						Kfwlib.fwlibsOffline.getMenuName() + " Status");
			  for (int xXX = 0; xXX < 16; xXX++)
					this.m_fwstatusN.add(this.mi_fwstatusN[xXX] =
						new MuiMenuItem(frases,
						Kfwlib.fwlibsOffline.getMenuName() +
											" Unit " + xXX + " Status"));

			  this.m_fwmenu.addSeparator();
			  if (XXAP.isXXAPStyle() || XXAP.isICASStyle() ||
								XXAP.isWatchGuardStyle())
			    {
			    this.m_fwmenu.add(new MuiMenuItem(frases,
						Kfwlib.fwlibsOffline.getMenuName() + " Camera Info"));
			    }

			  // As in the xclib block, this second construction replaces the status submenu and
			  // items built just above.
			  this.m_fwstatusN = new MuiMenu(this, this, frases,
						Kfwlib.fwlibsOffline.getMenuName() + " Status");
			  for (int xXX = 0; xXX < this.mi_fwstatusN.length; xXX++)
					this.m_fwstatusN.add(this.mi_fwstatusN[xXX] =
						new MuiMenuItem(frases,
						Kfwlib.fwlibsOffline.getMenuName() +
											" Unit " + xXX + " Status"));

			  this.m_fwformatN = new MuiMenu(this, this, frases,
						Kfwlib.fwlibsOffline.getMenuName() + " Video Setup");
			  for (int xXX = 0; xXX < this.mi_fwformatN.length; xXX++)
					this.m_fwformatN.add(this.mi_fwformatN[xXX] =
						new MuiMenuItem(frases,
						Kfwlib.fwlibsOffline.getMenuName() +
											" Unit " + xXX + " Video Setup"));
			  }

		// The Help menu is looked up by its literal label, so if the superclass names it
		// differently, nothing here is added.
		MuiMenu mm;
		if (mmb != null)
		  if ((mm = MuiMenu.getLabeledMuiMenu(mmb, "Help")) != null)
			{
			if (XXAP.isWatchGuardStyle())
			  {
			  // Each insert at index 0 pushes earlier ones down. The final top order is PCI
			  // Configuration Tips, Reference Manual, Release Notes, then the style manual
			  // inserted first. The manual for the remaining style, inserted later at 0, goes
			  // above them all.
			  mm.insert(new MuiMenuItem(frases,
						"WatchGuard User's Manual"),			0);
			  }
			if (XXAP.isXXAPStyle() || XXAP.isICASStyle() ||
					XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle())
			  {
			  mm.insert(new MuiMenuItem(frases,
						"XCAP Release Notes"),			0);
			  mm.insert(new MuiMenuItem(frases,
						"XCAP Reference Manual"),				0);
			  mm.insert(new MuiMenuItem(frases,
						"PCI Configuration Tips"),				0);
			  mm.addSeparator();

			  MuiMenu m1a;
			  // Submenu of per-model Getting Started entries, filled from the model tables below.
			  // muiAction1 finds the entry again by the "for <name>" suffix of its label.
			  mm.add((m1a = new MuiMenu(this, this, frases,
						"Getting Started with XCAP (via Web) ...")));

			  // enumModel returns a negative value past the last model, which ends the loop. A
			  // model without a manual URL, or with an empty name, gets no entry.
			  int xfali = 0;
			  int modela;
			  while ((modela = PIXCI.enumModel(xfali)) >= 0)
				{
				String submodelName;

				if (PIXCI.manualURL(modela, 0, 97) != null)
					{
					submodelName = PIXCI.modelName(modela, true);
					if (submodelName.length() > 0)
						m1a.add( new MuiMenuItem(frases,
									"Getting Started with XCAP for " + submodelName));
					}
				xfali++;
				}

			  int xfali1 = 0;
			  int smodela;
			  // The same scan over the SV model table, using enumSVModel and the manual and
			  // submodel lookups with a fixed first argument of 18. muiAction1 repeats this scan
			  // with the same arguments when an entry is chosen.
			  while ((smodela = PIXCI.enumSVModel(xfali1)) >= 0)
				{
				String submodelName;

				if (PIXCI.manualSVURL(18, smodela) != null)
					{
					submodelName = PIXCI.submodelName(18, smodela,
										false, false, true);
					if (submodelName.length() > 0)
						m1a.add( new MuiMenuItem(frases,
									"Getting Started with XCAP for " + submodelName));
					}
				xfali1++;
				}
			  }

			if (XXAP.isCViewStyle())
			  {
			  mm.insert(new MuiMenuItem(frases,
						"C-View User's Manual"),					0);
			  }
			}

		if (mmb != null)
		  if ((mm = MuiMenu.getLabeledMuiMenu(mmb, "Utility")) != null)
			{
			// The Devices submenu appears only for the XXAP style when sourceryMinimalViewer is
			// false. Each label here is handled by a case of the first-character switch in
			// muiAction1.
			if (XXAP.isXXAPStyle() )
			  if (!XXAP.sourceryMinimalViewer())
				{
				mm.addSeparator();
				MuiMenu m1a;
			  	mm.add((m1a = new MuiMenu(this, this, frases,
						"Devices ...")));
				// These two device entries appear only when okCustomized accepts the given key.
				if (XXAP.okCustomized("VideoScope"))
				  {
				  m1a.add(new MuiMenuItem(frases,
						"VideoScope ICCD-4000DF"));
				  m1a.add(new MuiMenuItem(frases,
						"Keithley DAC-02"));
				  }
				m1a.add(new MuiMenuItem(frases,
						"EPIX\u00AE SILICON VIDEO\u00AE 10M-CL"));
				m1a.add(new MuiMenuItem(frases,
						"EPIX\u00AE SILICON VIDEO\u00AE 10C-CL"));
				m1a.add(new MuiMenuItem(frases,
						"EPIX\u00AE SILICON VIDEO\u00AE 20M-CL"));
				m1a.add(new MuiMenuItem(frases,
						"EPIX\u00AE SILICON VIDEO\u00AE 20C-CL"));
				m1a.add(new MuiMenuItem(frases,
						"EPIX\u00AE SILICON VIDEO\u00AE 25M-CL"));
				m1a.add(new MuiMenuItem(frases,
						"EPIX\u00AE SILICON VIDEO\u00AE 25C-CL"));
				m1a.add(new MuiMenuItem(frases,
						"EPIX\u00AE SILICON VIDEO\u00AE 1514-CL"));
				m1a.add(new MuiMenuItem(frases,
						"EPIX\u00AE SILICON VIDEO\u00AE 1820-CL"));
				m1a.addSeparator();
				m1a.add(new MuiMenuItem(frases,
						"Birger EF232"));
				m1a.add(new MuiMenuItem(frases,
						"Directed Perception Pan-Tilt Unit"));
				m1a.add(new MuiMenuItem(frases,
						"Fujinon CCTV Lens"));
				m1a.add(new MuiMenuItem(frases,
						"Illumination Technologies 3900"));
				m1a.add(new MuiMenuItem(frases,
						"Sagebrush Pan-Tilt Gimbal"));
				m1a.add(new MuiMenuItem(frases,
						"Volpi intralux dc-1100"));
				}
			}

		// Menus start in the closed state. resetXCMenus(false) puts the single-unit items in
		// place, disabled, before any library has reported an open.
		resetXCMenus(false);

		if (FW)
		  {
		  resetFWMenus(false);
		  }

	  // Show our window.

		if (!XXAP.combinedMainViewer())
	 		setVisible(true);

	  // If PuttFit, show the putter dialog and pad the east side.

		if (XXAP.isPuttFitStyle())
		  {
		  // In the putter style, a putter dialog for client 0 is created. The main frame's first
		  // child is then padded on the east so the frame keeps clear of the dialog.
		  MuiDialog dlg_xcputter = new XCAPPutterDialog(this,
									Kxclib.xcliblist[0]);
		  Rectangle rclP = dlg_xcputter.getBounds();
		  Rectangle rclA = MuiAWT.getScreenWorkArea();

		  Point	pntD = new Point();
		  Point	pntS = new Point();
		  Point	pntX = new Point();

		  // The dialog is stretched from the top of the frame's first child to the bottom of the
		  // screen work area. The padding width is the child width minus (dialog x minus (child x
		  // on the window plus frame x)). For example, width 800, frame x 100, child offset 10 and
		  // dialog x 700 give 800 - (700 - 110) = 210.
		  try {
			  Component wndS = XXAP.theMainFrame.getComponent(0);
			  pntS = AwtX.getLocationOnWindow(XXAP.theMainFrame.gethWnd(),
								wndS);
			  Point pnt  = XXAP.theMainFrame.getLocationOnScreen();
			  dlg_xcputter.setBounds(rclP.x, pnt.y + pntS.y, rclP.width,
								rclA.height - (pnt.y + pntS.y));
			  pntD = dlg_xcputter.getLocationOnScreen();

			  Rectangle rclS = wndS.getBounds();
			  if (this.pan_eastAddon != null)
				swingRemove(this.pan_eastAddon);
			  this.pan_eastAddon = new MuiCanvas( rclS.width - (pntD.x - (pntS.x + pnt.x)),
							rclS.height, wndS.getBackground());
			  swingAdd("East", this.pan_eastAddon);
			  }
		  catch (WinPeerException ex)
			  { }
		  catch (IllegalComponentStateException ex)
			  { }
		  catch (ArrayIndexOutOfBoundsException ex)
			  { }

		  // Revalidate and pack so the new east component changes the frame's size. This runs even
		  // when one of the caught exceptions stopped the layout partway through.
		  invalidate();
		  validate();
		  pack();
		  }

	  // Show the welcome message for limited versions.

		if (startupOptions.indexOf("ErrorStartup") < 0)
		  if (
		  !XXAP.isTWAINSourcery &&
			(XXAP.isXXAPStyle() || XXAP.isICASStyle() ||
					XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle()) )
			if (XXAP.initWarningDialogs())
				{
				// Welcome messages are separate tests, not alternatives, so each of the limited,
				// lite and demo checks that passes shows its own dialog. Text is wrapped to half
				// the screen work width and shown in a dialog half the work height tall.
				if (XXAP.isLtdVersion())
					{
					Frase frase[] = Frase.roff(MuiStyle.largeLabelFont(),
								MuiAWT.getScreenWorkWidth()/2,
					frases.ftext(
							"Welcome to " + XXAP.getSoftNT() + ".\n\n" +
							XXAP.getSoftNT() + " is a " +
								"feature-limited software package for the " +
								Kxclib.xclibsOffline.getBoardNameAndNoun() +
								"s. " +
							XXAP.getSoftNT() + " has the same " +
								"appearance as " +
								XXAP.getSoftN() + "-Plus" + " and " +
								XXAP.getSoftN() + "-Std" + ", " +
								"our full-featured image analysis packages, " +
								"but some Image Processing, Measurement, " +
								"Analysis, and other advanced features " +
								"are inactive.\n\n" +
							"To purchase " +
								XXAP.getSoftN() + "-Plus" + " or " +
								XXAP.getSoftN() + "-Std" + ", " +
								"and realize the full potential suggested " +
								"by " + XXAP.getSoftNT() + ", " +
								"contact Acme Corp., or your distributor of " +
								"Acme" + "\u00AE" + " imaging products.\n\n" +
							"The browsable Reference Manual is available " +
								"under Help. "
							)
						);
					new MuiMesgDialog(this,
						getFraseTitle(), getScriptTitle(),
						frase, MuiStyle.largeLabelFont(), MuiAWT.getScreenWorkHeight()/2);
					}

				if (XXAP.isLiteVersion() && XXAP.allowDemoAsViewer())
					{
					Frase frase[] = Frase.roff(MuiStyle.largeLabelFont(),
								MuiAWT.getScreenWorkWidth()/2,
					frases.ftext(
							"Welcome to " + XXAP.getSoftNT() + 
								".\n\n" +
							XXAP.getSoftNT() + " is a " +
								"feature-limited software package for " +
								"the " +
								Kxclib.xclibsOffline.getBoardNameAndNoun() +
								"s.  " +
							XXAP.getSoftNT() + " has the same " +
								"appearance as " +
								XXAP.getSoftN() + "-Ltd" + " and " +
								XXAP.getSoftN() + "-Std" + ", " +
								"our full-featured image analysis packages, " +
								"but most Image Processing, Measurement, " +
								"Analysis, and other advanced features " +
								"are inactive.\n\n" +
							XXAP.getSoftNT() + " allows loading " +
								"and viewing of images and image sequences " +
								"from files,  even if a " +
								XXAP.getBoardNames() +
								" frame grabber isn't present.  " +
							"To create an image and browse the features " +
								"of " + XXAP.getSoftN() + " with the " +
								Kxclib.xclibsOffline.getBoardNameAndNoun() +
								" closed or not installed, click:\n" +
									"\t" + "Image" + "\n" +
									"\t\f" + "New Image" + "\n\f" +
									"\t" + "OK" + "\n" +
									"\t" + "Modify" + "\n" +
									"\t" + "Patterns" + "\n" +
									"\t" + "OK" + "\n" +
											"Or use:\n" +
									"\t" + "File" + "\n" +
									"\t\f" + "Load New Image" + "\n\f" +
											"or\n" +
									"\t\f" + "Load New Image Sequence" + "\n\f" +
											"to load and view an image or " +
													"image sequence from file(s).\n\n" +
							"To purchase " +
								XXAP.getSoftN() + "-Ltd" + " or " +
								XXAP.getSoftN() + "-Std" + ", " +
								"and realize the full potential suggested " +
								"by " + XXAP.getSoftNT() + ", " +
								"contact Acme Corp., or your distributor of " +
								"Acme" + "\u00AE" + " imaging products.\n\n" +
							"The browsable Reference Manual is available " +
								"under Help. "
							)
						);
					new MuiMesgDialog(this,
						getFraseTitle(), getScriptTitle(),
						frase, MuiStyle.largeLabelFont(), MuiAWT.getScreenWorkHeight()/2);
					}

				if (XXAP.isDemoVersion() && XXAP.allowDemoAsViewer())
					{
					Frase frase[] = Frase.roff(MuiStyle.largeLabelFont(),
								MuiAWT.getScreenWorkWidth()/2,
					frases.ftext(
						"Welcome to " + XXAP.getSoftNT() + 
							".\n\n" +
						"This Viewer version of " + XXAP.getSoftN() +
								" allows " +
							"loading and viewing of images and image sequences " +
							"from files,  but does not allow operating the " +
							XXAP.getBoardNames() + " frame grabber(s).  " +
							"It also allows browsing the hundreds of " +
							"processing, measurement, analysis, load/save, " +
							"and graphics features that are allowed  " +
							"with our other versions of " + XXAP.getSoftN() +
								".\n\n" +
						"If you do have a license for:\n" +
						"\t" + XXAP.getSoftN() + "-Plus" + "\n" +
						"\t" + XXAP.getSoftN() + "-Std" + "\n" +
						"\t" + XXAP.getSoftN() + "-Ltd" + "\n" +
							"or\n" +
						"\t" + XXAP.getSoftN() + "-Lite" + "\n" +
							"use Utilities, Program Setup, Change Setup " +
									"to reconfigure this program " +
							"and activate the licensed features.\n\n" +
						"To create an image and browse " +
							XXAP.getSoftN() + " features in demo mode, " +
								"click:\n" +
									"\t" + "Image" + "\n" +
									"\t\f" + "New Image" + "\n\f" +
									"\t" + "OK" + "\n" +
									"\t" + "Modify" + "\n" +
									"\t" + "Patterns" + "\n" +
									"\t" + "OK" + "\n" +
											"Or use:\n" +
									"\t" + "File" + "\n" +
									"\t\f" + "Load New Image" + "\n\f" +
											"or\n" +
									"\t\f" + "Load New Image Sequence" + "\n\f" +
											"to load and view an image or " +
													"image sequence from file(s).\n\n" +
						"To see the list of generic camera configurations, " +
								"and of camera-specific control panels for " +
							"selected cameras, supported by " +
							XXAP.getSoftN() + " and " +
							"various " +
							Kxclib.xclibsOffline.getBoardNameAndNoun() +
									"s, " +
							"click: " + "" +
								Kxclib.xclibsOffline.getMenuName() + "" +
								", " + "" +
								Kxclib.xclibsOffline.getMenuName() + "" + 
										" Camera Info. " +
							"To view the Capture & Adjust Dialog - " +
									"a camera specific Control " +
									"Panel with integrated control of both " +
									"frame grabber and camera - " +
									"scroll the list to the desired camera, " +
									"and click under the 'Adjust Dialog' "+
										"column.\n\n" +
						"A browsable manual is available under Help."
						)
						);
					new MuiMesgDialog(this,
						getFraseTitle(), getScriptTitle(),
						frase, MuiStyle.largeLabelFont(), MuiAWT.getScreenWorkHeight()/2);
					}
			  }

		// The frame registers as an observer only after all menus exist, because update()
		// immediately rebuilds them through resetXCMenus or resetFWMenus. dispose() removes both
		// registrations.
		Kxclib.xclibsObserver.addObserver(this);
		if (FW)
		  Kfwlib.fwlibsObserver.addObserver(this);

		addWindowListener(this);

	  // Run the driver assistant when the program version changed.

		if (startupOptions.indexOf("ErrorStartup") < 0)
		  {
		  if (XXAP.isXXAPStyle() || XXAP.isICASStyle() ||
					XXAP.isPuttFitStyle() ||
						XXAP.isWatchGuardStyle() || XXAP.isROSFidsStyle())
			{
			// curver is the part of getSoftNTVR after the getSoftNT prefix, trimmed. The stored
			// property defaults to "", so the first run always differs and the assistant opens.
			// The current value is then stored and saved unconditionally, so the assistant runs
			// once per version change.
			String curver = XXAP.getSoftNTVR().substring(
									XXAP.getSoftNT().length()).trim();
			String oldver  = XXAP.getPropS(
									"videosetup.xc.driverassist", "");
			boolean doassist = !oldver.equals(curver);

			if (doassist)
					{
					new XCLIBOpenDriverAssist(
							XXAP.theMainFrame, null,
							Kxclib.xclibsOffline, XXLIBOpenDriverAssistDialog.MODEXCAPSETUP, true);
					}

		//	Note new version.

			XXAP.putPropS(
									"videosetup.xc.driverassist",
									curver);
			XXAP.saveProps(false);
			XXAP.notifyProps();
			}

		  // For this style the assistant opens on every non-error start, and no property is
		  // stored.
		  if (XXAP.isCViewStyle())
			{
			new XCLIBOpenDriverAssist(
					XXAP.theMainFrame, null,
					Kxclib.xclibsOffline, XXLIBOpenDriverAssistDialog.MODEXCAPSETUP, true);
			}
		  }

	  // Warn to restart.

		if (startupOptions.indexOf("ErrorStartup") < 0)
		  if (XXAP.restartRequested)
			{
			// When a restart is requested, the frame shows the message, shuts down and returns.
			// The open dialogs, tool task, splash change and output routing below never run,
			// although the observers and window listener are already registered.
			mesgInstallRestart(this);
			shutDown();
			return;
			}

	  // If auto open is requested, wait a bit.

		if (startupOptions.indexOf("ErrorStartup") < 0)
		  if (XXAP.isTWAINSourcery ||
					XXAP.getPropS(
									"videosetup.xc.autoopen", "0").equals("1") ||
					(FW &&
					XXAP.getPropS(
									"videosetup.fw.autoopen", "0").equals("1")) )
			try { Thread.sleep(100);
				} catch (InterruptedException ex)
					{ }

		if (startupOptions.indexOf("ErrorStartup") < 0)
		  {
		  // Count installed driver services.

		  int n1 = 0;
		  int n2 = 0;

		  if (FW)
			{
			XCLIBOpenDriverServices svcs1 = new XCLIBOpenDriverServices();
			boolean b3 = svcs1.isCurrentDriverDateInstalled();
			if (b3)
				n1++;
			n2++;

			if (FW)
			  {
			  FWLIBOpenDriverServices svcs3 = new FWLIBOpenDriverServices();
			  if (svcs3.isCurrentDriverDateInstalled())
				n1++;
			  n2++;
			  }
			}

		  // Create the device open dialog for each device board library.

		  XCAPFrame.dlg_xcopen = new XCLIBOpenDialog(this, this);
		  // The open dialogs are created last in the normal path, so dlg_xcopen and dlg_fwopen
		  // remain null after an ErrorStartup or restart return.
		  if (FW)
			XCAPFrame.dlg_fwopen = new FWLIBOpenDialog(this, this);

		  // Open the sourcery dialog if requested.

		  PIXCITwainSourceryDialog.clean();
		  // The sourcery dialog auto-opens in sourcery mode or when either autoopen property is
		  // "1". It also needs at least one client whose image object 0 exists. It is stored in
		  // the viewer's static field so later menu actions show it again and muiAction0 can clear
		  // it.
		  if (XXAP.isTWAINSourcery ||
					XXAP.getPropS("videosetup.xc.twainsourcery.autoopen", "0").equals("1") ||
					XXAP.getPropS("videosetup.xc.imageprosourcery.autoopen", "0").equals("1"))
			if (Kxclib.nClients() >= 1)
			  if (Kxclib.xcliblist[0].getImageObj(0) != null)
				PIXCIMainImageViewer.dlg_sourcery = new PIXCITwainSourceryDialog(
								this, this,
								Kxclib.xcliblist[0],
								Kxclib.xcliblist[0].getImageObj(0), true);
		  }

	  // Set initial tasks which aren't dependent upon the data being
	  //	available.

		if (startupOptions.indexOf("ErrorStartup") < 0)
			setToolTask(false);

        // The splash is hidden on every path that reaches this point, ErrorStartup included.
        super.can_splash.showSplashJavaDope(false);

	  // When system.stdout or system.stderr is set to MessageLog, the JVM-wide stream is replaced
	  // by an autoflushing PrintStream over ErrLogOutputStream. This affects every thread from
	  // this point on.
	  if (XXAP.getPropS("system.stdout", "").equals("MessageLog"))
        {
        //Route the console output to the message log
        System.setOut(new PrintStream(new ErrLogOutputStream(null), true));
        }

	  if (XXAP.getPropS("system.stderr", "").equals("MessageLog"))
        {
        //Route the error output to the message log
        System.setErr(new PrintStream(new ErrLogOutputStream(null), true));
        }
		}

	/**************************************************************************
	* Override to cleanup.
	**************************************************************************/
	public void dispose()
		{
		// Removing both observer registrations before the superclass disposes the window stops
		// update() from rebuilding menus on a disposed frame.
		Kxclib.xclibsObserver.deleteObserver(this);
		if (FW)
		  Kfwlib.fwlibsObserver.deleteObserver(this);

		super.dispose();
		}

	/**************************************************************************
	* Resets menu items based on open status of board.
	**************************************************************************/
	private void resetXCMenus(boolean open)
		{
	  // Format, import, export.

		if (this.m_xcmenu != null)
		  {
		  // Sets the xclib menu to match the open state. Plain items are enabled by open. For
		  // status, serial, format, import and export, either the single item or the per-unit
		  // submenu is placed in the menu. Each is removed first and then reinserted, so exactly
		  // one of each pair is present after every call.
		  if (this.mi_xctwain != null)
		  	this.mi_xctwain.setEnabled(open);
		  if (this.mi_xcimagepro != null)
		  	this.mi_xcimagepro.setEnabled(open);
		  if (this.mi_xcimport1 != null)
		  	this.mi_xcimport1.setEnabled(open);
		  if (this.mi_xcexport1 != null)
		  	this.mi_xcexport1.setEnabled(open);
		  if (this.mi_xccamlink1 != null)
		  	this.mi_xccamlink1.setEnabled(open);
		  if (this.mi_xcremctrl != null)
		  	this.mi_xcremctrl.setEnabled(open);

		  int nrc = 0;

	      // nrc is the total unit count over all xclib clients and decides between a single item
	      // and a per-unit submenu.
	      nrc = Kxclib.nClientsUnits();
		  if (this.m_xcmenu != null)
			{
			this.m_xcmenu.remove(this.mi_xcstatus1);
			this.m_xcmenu.remove(this.m_xcstatusN);
			if (this.m_xccamlinkN != null)
				{
				this.m_xcmenu.remove(this.mi_xccamlink1);
				this.m_xcmenu.remove(this.m_xccamlinkN);
				}
			// The submenu is used when the library is open and the unit count is not exactly one,
			// zero included. For example, nrc 3 enables Unit 0 to 2 and disables Unit 3 to 15,
			// while nrc 0 shows the submenu with every entry disabled. When closed, or when nrc is
			// 1, the single item appears, enabled only when open.
			if (open && nrc != 1)
			  {
			  for (int xXX = 0; xXX < 16; xXX++)
				{
				this.mi_xcstatusN[xXX].setEnabled(open && xXX < nrc);
				}
			  // Status and serial go back at fixed indices 9 and 10, with serial placed only when
			  // the serial submenu was built for this style.
			  this.m_xcmenu.insert(this.m_xcstatusN, 9);
			  if (this.m_xccamlinkN != null)
				{
			  	for (int xXX = 0; xXX < 16; xXX++)
					{
					this.mi_xccamlinkN[xXX].setEnabled(open && xXX < nrc);
					}
			    this.m_xcmenu.insert(this.m_xccamlinkN, 10);
				}
			  }
			else
			  {
			  this.mi_xcstatus1.setEnabled(open);
			  this.m_xcmenu.insert(this.mi_xcstatus1, 9);
			  if (this.m_xccamlinkN != null)
				{
			  	this.mi_xccamlink1.setEnabled(open);
			    this.m_xcmenu.insert(this.mi_xccamlink1, 10);
				}
			  }

			this.m_xcmenu.remove(this.mi_xcformat1);
			this.m_xcmenu.remove(this.mi_xcimport1);
			this.m_xcmenu.remove(this.mi_xcexport1);
			this.m_xcmenu.remove(this.m_xcformatN);
			this.m_xcmenu.remove(this.m_xcimportN);
			this.m_xcmenu.remove(this.m_xcexportN);

			// imobj1 is image object 1 of client 1, or null when that client is absent. The
			// per-unit format, import and export submenus replace the single items only when it is
			// null or its define state is non-zero, in addition to the open and count test above.
			VideoImageObj imobj1 = (Kxclib.xcliblist[1] == null?
						null: Kxclib.xcliblist[1].getImageObj(1));
			if (open && nrc != 1 &&
					(imobj1 == null ||
						imobj1.getDefineState() != 0) )
			  {
			  for (int xXX = 0; xXX < 16; xXX++)
				{
				this.mi_xcformatN[xXX].setEnabled(open && xXX < nrc);
				this.mi_xcexportN[xXX].setEnabled(open && xXX < nrc);
				this.mi_xcimportN[xXX].setEnabled(open && xXX < nrc);
				}
			  // Inserted in the order format, export, import at 2, 3 and 4, the same order in
			  // which the constructor added the single items.
			  this.m_xcmenu.insert(this.m_xcformatN, 2);
			  this.m_xcmenu.insert(this.m_xcexportN, 3);
			  this.m_xcmenu.insert(this.m_xcimportN, 4);
			  }
			else
			  {
			  this.mi_xcformat1.setEnabled(open);
			  this.mi_xcexport1.setEnabled(open);
			  this.mi_xcimport1.setEnabled(open);
			  this.m_xcmenu.insert(this.mi_xcformat1, 2);
			  this.m_xcmenu.insert(this.mi_xcexport1, 3);
			  this.m_xcmenu.insert(this.mi_xcimport1, 4);
			  }
			}
		  }

	  // PuttFit: If open, resize the viewers.

		if (XXAP.isPuttFitStyle())
		if (open)
		for (int xiF = 0; xiF < 4; xiF++)
			{
			// In the putter style, after an open, each of client 0's first four image objects
			// whose viewer is a PIXCIImageViewer gets setInitialSize(0). Client 0 is read again on
			// every pass.
			Kpxlib xcl1 = Kxclib.xcliblist[0];
			if (xcl1 != null)
			  {
			  VideoImageObj imobjp = xcl1.getImageObj(xiF);
			  if (imobjp != null)
			     {
		         ImageVorker vorker = imobjp.findAVorker(null, false);
		         if (vorker != null)
		          if (vorker instanceof PIXCIImageViewer)
		          	{
		          	PIXCIImageViewer pxvr = (PIXCIImageViewer) vorker;

		          	pxvr.setInitialSize(0);
		          	}
				 }
			  }
			}
		}

	/**************************************************************************
	* Resets menu items based on open status of board.
	**************************************************************************/
	private void resetFWMenus(boolean open)
		{
	  // Format, import, export.

		if (this.m_fwmenu != null)
		  {
		  // Same scheme as resetXCMenus, applied to the fwlib menu, with only status and video
		  // setup swapped between single item and submenu.
		  if (this.mi_fwtwain != null)
		  	this.mi_fwtwain.setEnabled(open);
		  if (this.mi_fwimagepro != null)
		  	this.mi_fwimagepro.setEnabled(open);
		  if (this.mi_fwimport != null)
		  	this.mi_fwimport.setEnabled(open);
		  if (this.mi_fwexport != null)
		  	this.mi_fwexport.setEnabled(open);

		  int nrc = 0;

	      nrc = Kfwlib.nClientsUnits();
		  if (this.m_fwmenu != null)
			{
			this.m_fwmenu.remove(this.mi_fwstatus1);
			this.m_fwmenu.remove(this.m_fwstatusN);
			if (open && nrc != 1)
			  {
			  for (int xXX = 0; xXX < 16; xXX++)
				{
				this.mi_fwstatusN[xXX].setEnabled(open && xXX < nrc);
				}
			  this.m_fwmenu.insert(this.m_fwstatusN, 9);
			  }
			else
			  {
			  this.mi_fwstatus1.setEnabled(open);
			  this.m_fwmenu.insert(this.mi_fwstatus1, 9);
			  }

			this.m_fwmenu.remove(this.mi_fwformat1);
			this.m_fwmenu.remove(this.m_fwformatN);

			// Mirrors the xclib test, using image object 1 of fwlib client 1 to decide whether the
			// per-unit video setup submenu may replace the single item.
			VideoImageObj fwimobj1 = (Kfwlib.fwliblist[1] == null?
						null: Kfwlib.fwliblist[1].getImageObj(1));
			if (open && nrc != 1 &&
					(fwimobj1 == null ||
						fwimobj1.getDefineState() != 0) )
			  {
			  for (int xXX = 0; xXX < 16; xXX++)
				{
				this.mi_fwformatN[xXX].setEnabled(open && xXX < nrc);
				}
			  this.m_fwmenu.insert(this.m_fwformatN, 2);
			  }
			else
			  {
			  this.mi_fwformat1.setEnabled(open);
			  this.m_fwmenu.insert(this.mi_fwformat1, 2);
			  }
			}
		  }
		}

	/**************************************************************************
	* Override to make the right choices of menu items.
	**************************************************************************/
	void makePopup(MuiPopupMenu mpm)
		{
		// Places Open/Close and Video Setup above the superclass's popup entries. Video Setup is
		// disabled until xclib client 0 exists. The labels equal the menu labels, so muiAction1
		// handles both the same way.
		MoiFrases frases = new MoiFrases(getClass());

		mpm.add(new MuiMenuItem(frases,
						Kxclib.xclibsOffline.getMenuName() + " Open/Close"));
		MuiMenuItem mm1 = new MuiMenuItem(frases,
						Kxclib.xclibsOffline.getMenuName() + " Video Setup");
		mm1.setEnabled(Kxclib.xcliblist[0] != null);
		mpm.add(mm1);
		mpm.addSeparator();
	  	super.makePopup(mpm);
		}

	/**************************************************************************
	* Shows the window; in the demo viewer, also shows a hint.
	**************************************************************************/
	public void showAndTell()
		{
		// After the superclass shows the window, the demo viewer also gets a hint built from a new
		// Kxclib.
		super.showAndTell();

		if (XXAP.isDemoVersion() && XXAP.allowDemoAsViewer())
			new XCAPHint(new Kxclib());
		}

	/**************************************************************************
	* Processes actions from menus and other sources.
	**************************************************************************/
	public		void	muiAction(Object obj, Object arg1, Object arg2)
		{
	  // Certain cases we don't care and are not interested to wait.

		if (muiAction0(obj, arg1) == true)
			return;

		// Closed-dialog notices are handled first, by this class and then by the superclass,
		// before any wait cursor appears, so dialog bookkeeping never shows the hourglass.
		if (super.muiAction0(obj, arg1) == true)
			return;

	  // Show hourglass cursor while running.

		MuiWaitCursor waitc = null;
		try {
		// No wait cursor is shown for actions run from a script thread. The finally block disposes
		// the cursor on every exit, including the early returns.
		if (!MuiSystem.currentThreadIsScript())
			waitc = new MuiWaitCursor(this, 100);

	  // Do the rest.

		  if (muiAction1(obj, arg1) == true)
			return;
		  // Menu labels are handled here before the superclass, so a label matched in muiAction1
		  // never reaches super.muiAction1.
		  if (super.muiAction1(obj, arg1) == false)
			return;
		  }
		finally
		  {
		  if (waitc != null)
			waitc.dispose();
		  }
		}

	/**************************************************************************
	* Clears references to dialogs that have closed.
	**************************************************************************/
	protected	boolean	muiAction0(Object obj, Object arg1)
		{
		// A closing dialog arrives as obj. Matching a cached reference sets it to null, so the
		// next menu request builds a new dialog instead of showing a disposed one. obj is non-null
		// here, so comparing it with an empty field simply fails. The method returns at the first
		// match, and false lets muiAction continue.
		if (obj instanceof MuiDialog)
		  {
		  synchronized(this)
		    {
		    if (obj.equals(this.dlg_xcmodelinfo))
			  {
			  this.dlg_xcmodelinfo = null;
			  return true;
			  }

		    if (obj.equals(this.dlg_xcapsetup))
			  {
			  this.dlg_xcapsetup	= null;
			  return true;
			  }

		    if (obj.equals(this.dlg_xcdriverass))
			  {
			  this.dlg_xcdriverass	= null;
			  return true;
			  }

		    if (obj.equals(this.dlg_pixciconnections))
			  {
			  this.dlg_pixciconnections = null;
			  return true;
			  }

		    // The sourcery dialog is a single static shared by both libraries, so it is cleared
		    // here and again in the FW block, whichever block is reached first.
		    if (obj.equals(PIXCIMainImageViewer.dlg_sourcery))
			  {
			  PIXCIMainImageViewer.dlg_sourcery	= null;
			  return true;
			  }

		    // Each cache is scanned across all 16 units, since per-unit actions may have filled
		    // any index.
		    for (int xXX = 0; xXX < this.dlg_xcvideosetup.length; xXX++)
				if (obj.equals(this.dlg_xcvideosetup[xXX]))
				  {
				  this.dlg_xcvideosetup[xXX] = null;
				  return true;
				  }

		    for (int xXX = 0; xXX < this.dlg_xcvideostate.length; xXX++)
				if (obj.equals(this.dlg_xcvideostate[xXX]))
				  {
				  this.dlg_xcvideostate[xXX] = null;
				  return true;
				  }
			}

		  if (FW)
		  synchronized(this)
		    {
		    if (obj.equals(this.dlg_fwmodelinfo))
			  {
			  this.dlg_fwmodelinfo = null;
			  return true;
			  }

		    if (obj.equals(this.dlg_fwapsetup))
			  {
			  this.dlg_fwapsetup	= null;
			  return true;
			  }

		    if (obj.equals(this.dlg_fwdriverass))
			  {
			  this.dlg_fwdriverass	= null;
			  return true;
			  }

		    if (obj.equals(PIXCIMainImageViewer.dlg_sourcery))
			  {
			  PIXCIMainImageViewer.dlg_sourcery	= null;
			  return true;
			  }

		    for (int xXX = 0; xXX < this.dlg_fwvideosetup.length; xXX++)
				if (obj.equals(this.dlg_fwvideosetup[xXX]))
				  {
				  this.dlg_fwvideosetup[xXX] = null;
				  return true;
				  }

		    for (int xXX = 0; xXX < this.dlg_fwvideostate.length; xXX++)
				if (obj.equals(this.dlg_fwvideostate[xXX]))
				  {
				  this.dlg_fwvideostate[xXX] = null;
				  return true;
				  }
			}
		  }

		return false;
		}

	/**************************************************************************
	* Processes actions from menus and other sources.
	**************************************************************************/
	protected	synchronized boolean		muiAction1(Object obj, Object arg1)
		{
		// Handles only actions from menus, popups or items whose arg1 is a non-empty label, and
		// returns true when handled. Exact labels are tested first and library-prefixed per-unit
		// labels last. The frame lock is the same one muiAction0 takes, so a reference cannot be
		// cleared while it is being reused here.
		if ((obj instanceof MuiMenu ||
				obj instanceof MuiPopupMenu ||
					obj instanceof MuiMenuItem) )
		 if ((arg1 instanceof String) && (((String)arg1).length() > 0))
			{
			String arg1s = (String) arg1;
			// Quick filter: the exact xclib labels are compared only when the label's first
			// character equals the menu name's first. An empty menu name skips the block.
			if (Kxclib.xclibsOffline.getMenuName().length() > 0 &&
				Kxclib.xclibsOffline.getMenuName().charAt(0) == arg1s.charAt(0))
				{
				if (arg1s.equals(Kxclib.xclibsOffline.getMenuName() +
												" Open/Close"))
					{
					// dlg_xcopen is null when the constructor stopped early, so the label is
					// consumed without showing anything.
					if (XCAPFrame.dlg_xcopen != null)
				  		XCAPFrame.dlg_xcopen.setVisible(true);
					return true;
					}

				if (arg1s.equals(Kxclib.xclibsOffline.getMenuName() +
												" Serial Peek & Poke"))
					{
					new PIXCIRS232Dialog(this,
							Kxclib.xclibsOffline.getMenuName() +
												" Serial Peek & Poke",
						new KxclibCamLinkSerialControl(
										Kxclib.xcliblist[0], 0),
						new KxclibCamLinkSerialControlParms(),
							Kxclib.xcliblist[0],
						StringX.format(
						"Vis-a-Vis:\r\n" +
						"This feature allows 'raw' communication with a\r\n" +
						"camera connected to the serial port on selected\r\n" +
						"models of the {1}.\r\n" +
						"{0} also provides camera-specific 'smart'\r\n" +
						"controls, provided when a camera-specific\r\n" +
						"{1} is opened.\r\n",
						XXAP.getSoftN(),
						Kxclib.xclibsOffline.getBoardName() +
										" frame grabber"
						));

					return true;
					}

				if (arg1s.equals(Kxclib.xclibsOffline.getMenuName() +
												" Serial Terminal"))
					{
				  // Compiled versions above 37 title the terminal with the name of client 0's
				  // image object 0. Earlier versions use the menu-prefixed label.
				  if (XXAP.getCompiledVersion() > 37)
					new PIXCIRS232Dialog(this,
							Kxclib.xcliblist[0].getImageObj(0).getName(),
							"Serial Terminal",
						new KxclibCamLinkSerialControl(
										Kxclib.xcliblist[0], 0),
						new KxclibCamLinkSerialControlParms(),
							Kxclib.xcliblist[0],
						StringX.format(
						"Vis-a-Vis:\r\n" +
						"This feature allows 'raw' communication with a\r\n" +
						"camera connected to the serial port on selected\r\n" +
						"models of the {1}.\r\n" +
						"{0} also provides camera-specific, integrated\r\n" +
						"controls, provided when a camera-specific\r\n" +
						"{1} is opened.\r\n",
						XXAP.getSoftN(),
						Kxclib.xclibsOffline.getBoardName() +
										" frame grabber"
						));
					else
					new PIXCIRS232Dialog(this,
							Kxclib.xclibsOffline.getMenuName() +
												" Serial Terminal",
						new KxclibCamLinkSerialControl(
										Kxclib.xcliblist[0], 0),
						new KxclibCamLinkSerialControlParms(),
							Kxclib.xcliblist[0],
						StringX.format(
						"Vis-a-Vis:\r\n" +
						"This feature allows 'raw' communication with a\r\n" +
						"camera connected to the serial port on selected\r\n" +
						"models of the {1}.\r\n" +
						"{0} also provides camera-specific, integrated\r\n" +
						"controls, provided when a camera-specific\r\n" +
						"{1} is opened.\r\n",
						XXAP.getSoftN(),
						Kxclib.xclibsOffline.getBoardName() +
										" frame grabber"
						));

					return true;
					}

				if (arg1s.equals(Kxclib.xclibsOffline.getMenuName() +
												" Video Setup"))
					{
					MuiDialog dlg_xcformat	= null;
					try {
						// Shows the cached unit-0 setup dialog again, or creates it for client 0's
						// image object 0. A JpxerrnoException from the constructor is posted to
						// ErrLog, and the cache stays null, so the next request tries again.
						if (this.dlg_xcvideosetup[0] != null)
				  			this.dlg_xcvideosetup[0].setVisible(true);
						else
				  			this.dlg_xcvideosetup[0] = 
							  		new XCLIBVideoSetupDialog(this, this,
									Kxclib.xcliblist[0],
									Kxclib.xcliblist[0].getImageObj(0));
						}
					catch (JpxerrnoException ex)
						{
						ErrLog.post(this, ex);
						return true;
						}
					finally
						{
						if (dlg_xcformat != null)
							dlg_xcformat.dispose();
						}

					return true;
					}

				// Save and Export pass true, while Load and Import pass false, to
				// KXXVideoImpExpDialog, always for client 0's image object 0.
				if (arg1s.equals(Kxclib.xclibsOffline.getMenuName() +
												" Save Video Setup"))
					{
					new KXXVideoImpExpDialog(this,
						Kxclib.xcliblist[0] ,
						Kxclib.xcliblist[0].getImageObj(0), true);
					return true;
					}

				if (arg1s.equals(Kxclib.xclibsOffline.getMenuName() +
												" Export Video Setup"))
					{
					new KXXVideoImpExpDialog(this,
						Kxclib.xcliblist[0] ,
						Kxclib.xcliblist[0].getImageObj(0), true);
					return true;
					}

				if (arg1s.equals(Kxclib.xclibsOffline.getMenuName() +
												" Load Video Setup"))
					{
					new KXXVideoImpExpDialog(this,
						Kxclib.xcliblist[0] ,
						Kxclib.xcliblist[0].getImageObj(0), false);
					return true;
					}

				if (arg1s.equals(Kxclib.xclibsOffline.getMenuName() +
												" Import Video Setup"))
					{
					new KXXVideoImpExpDialog(this,
						Kxclib.xcliblist[0] ,
						Kxclib.xcliblist[0].getImageObj(0), false);
					return true;
					}

				if (arg1s.equals(Kxclib.xclibsOffline.getMenuName() +
												" Remote Control"))
					{
					new KXXVideoRemCtrlDialog(this,
						Kxclib.xcliblist[0] ,
						Kxclib.xcliblist[0].getImageObj(0));
					return true;
					}

				if (arg1s.equals(Kxclib.xclibsOffline.getMenuName() +
												" Connections"))
					{
					// Without client 0, model and submodel 0 are passed to the connections dialog.
					Kpxlib xcl1d = Kxclib.xcliblist[0];

				  if (dlg_pixciconnections != null)
					 dlg_pixciconnections.setVisible(true);
				  else
			  		dlg_pixciconnections = new PIXCIInfoDialog(this, this,
							(xcl1d == null? 0: xcl1d.getRealModel(0)),
							(xcl1d == null? 0: xcl1d.getRealSubmodel(0)));
					return true;
					}

				if (arg1s.equals(Kxclib.xclibsOffline.getMenuName() +
												" Camera Info"))
					{
				  if (this.dlg_xcmodelinfo != null)
					this.dlg_xcmodelinfo.setVisible(true);
				  else
			  		this.dlg_xcmodelinfo = new XCLIBSubmodelInfoDialog(this, this);
					return true;
					}

				// All four sourcery labels share the one static dialog, whatever wording the style
				// used when building the menu.
				if (arg1s.equals(Kxclib.xclibsOffline.getMenuName() +
												" TWAIN Sourcery") ||
					arg1s.equals(Kxclib.xclibsOffline.getMenuName() +
												" TWAIN Support") ||
					arg1s.equals(Kxclib.xclibsOffline.getMenuName() +
												" Image-Pro Sourcery") ||
					arg1s.equals(Kxclib.xclibsOffline.getMenuName() +
												" Image-Pro Support") )
					{
				  if (PIXCIMainImageViewer.dlg_sourcery != null)
					PIXCIMainImageViewer.dlg_sourcery.setVisible(true);
				  else
					PIXCIMainImageViewer.dlg_sourcery = 
								new PIXCITwainSourceryDialog(
								this, this,
								Kxclib.xcliblist[0],
								Kxclib.xcliblist[0].getImageObj(0), false);
					return true;
					}

				if (arg1s.equals(Kxclib.xclibsOffline.getMenuName() +
												" Status"))
					{
				  // Unit 0's status dialog, created for client 0's image object 0 and cached at
				  // index 0, the same slot that the per-unit Status label for unit 0 uses.
				  if (this.dlg_xcvideostate[0] != null)
				  	this.dlg_xcvideostate[0].setVisible(true);
				  else
					this.dlg_xcvideostate[0] = 
								new XCLIBStateDialog(this, this,
								Kxclib.xcliblist[0],
								Kxclib.xcliblist[0].getImageObj(0));
				  return true; 
					}
				}

			// fwlib counterpart of the block above, with the same first-character filter on the
			// fwlib menu name. Only its single-unit labels are handled, since no per-unit fwlib
			// tests follow.
			if (FW)
			if (Kfwlib.fwlibsOffline.getMenuName().length() > 0 &&
				Kfwlib.fwlibsOffline.getMenuName().charAt(0) == arg1s.charAt(0))
				{
				if (arg1s.equals(Kfwlib.fwlibsOffline.getMenuName() +
									" Open/Close"))
					{
					if (XCAPFrame.dlg_fwopen != null)
				  		XCAPFrame.dlg_fwopen.setVisible(true);
					return true;
					}

				if (arg1s.equals(Kfwlib.fwlibsOffline.getMenuName() +
									" Video Setup"))
					{
					MuiDialog dlg_fwformat = null;
					try {
						if (this.dlg_fwvideosetup[0] != null)
				  			this.dlg_fwvideosetup[0].setVisible(true);
						else
				  			this.dlg_fwvideosetup[0] = 
							  		new FWLIBVideoSetupDialog(this, this,
									Kfwlib.fwliblist[0],
									Kfwlib.fwliblist[0].getImageObj(0));
						}
					catch (JpxerrnoException ex)
						{
						ErrLog.post(this, ex);
						return true;
						}
					finally
						{
						if (dlg_fwformat != null)
							dlg_fwformat.dispose();
						}

					return true;
					}

				if (arg1s.equals(Kfwlib.fwlibsOffline.getMenuName() +
									" Save Video Setup"))
					{
					new KXXVideoImpExpDialog(this,
						Kfwlib.fwliblist[0] ,
						Kfwlib.fwliblist[0].getImageObj(0), true);
					return true;
					}

				if (arg1s.equals(Kfwlib.fwlibsOffline.getMenuName() +
									" Export Video Setup"))
					{
					new KXXVideoImpExpDialog(this,
						Kfwlib.fwliblist[0] ,
						Kfwlib.fwliblist[0].getImageObj(0), true);
					return true;
					}

				if (arg1s.equals(Kfwlib.fwlibsOffline.getMenuName() +
									" Load Video Setup"))
					{
					new KXXVideoImpExpDialog(this,
						Kfwlib.fwliblist[0] ,
						Kfwlib.fwliblist[0].getImageObj(0), false);
					return true;
					}

				if (arg1s.equals(Kfwlib.fwlibsOffline.getMenuName() +
									" Import Video Setup"))
					{
					new KXXVideoImpExpDialog(this,
						Kfwlib.fwliblist[0] ,
						Kfwlib.fwliblist[0].getImageObj(0), false);
					return true;
					}

				if (arg1s.equals(Kfwlib.fwlibsOffline.getMenuName() +
									" Camera Info"))
					{
				  if (this.dlg_fwmodelinfo != null)
					this.dlg_fwmodelinfo.setVisible(true);
				  else
			  		this.dlg_fwmodelinfo =
							new FWLIBSubmodelInfoDialog(this, this);
					return true;
					}

				if (arg1s.equals(Kfwlib.fwlibsOffline.getMenuName() +
									" TWAIN Sourcery") ||
					arg1s.equals(Kfwlib.fwlibsOffline.getMenuName() +
									" TWAIN Support") ||
					arg1s.equals(Kfwlib.fwlibsOffline.getMenuName() +
									" Image-Pro Sourcery") ||
					arg1s.equals(Kfwlib.fwlibsOffline.getMenuName() +
									" Image-Pro Support") )
					{
				  if (PIXCIMainImageViewer.dlg_sourcery != null)
					PIXCIMainImageViewer.dlg_sourcery.setVisible(true);
				  else
					PIXCIMainImageViewer.dlg_sourcery = 
								new PIXCITwainSourceryDialog(
								this, this,
								Kfwlib.fwliblist[0],
								Kfwlib.fwliblist[0].getImageObj(0), false);
					return true;
					}

				if (arg1s.equals(Kfwlib.fwlibsOffline.getMenuName() +
									" Status"))
					{
				  if (this.dlg_fwvideostate[0] != null)
				  	this.dlg_fwvideostate[0].setVisible(true);
				  else
					this.dlg_fwvideostate[0] = 
								new FWLIBStateDialog(this, this,
								Kfwlib.fwliblist[0],
								Kfwlib.fwliblist[0].getImageObj(0));
				  return true; 
					}
				}

			// Fixed labels from the superclass menus, Help and Devices are chosen by their first
			// character. A label with no match breaks out to the per-unit tests below, and 'I' and
			// 'i' share a case.
			switch (arg1s.charAt(0))
				{
				case 'D':
					if (arg1s.equals("Driver Assistant"))
						{
					  // A cached driver assistant, opened from the menu in button mode; the
					  // constructor's startup assistant is not cached.
					  if (this.dlg_xcdriverass != null)
						 this.dlg_xcdriverass.setVisible(true);
					  else
						 this.dlg_xcdriverass =
									new XCLIBOpenDriverAssist(
									getFrame(), this,
									Kxclib.xclibsOffline, XXLIBOpenDriverAssistDialog.MODEDRVASSTBUTTON, false);
					  return true; 
						}
					if (arg1s.equals("Directed Perception Pan-Tilt Unit"))
						{
						new MuiDialog(this,
								new Frase(arg1s), arg1s,
								false, new MuiScrollPanel(
							new DirectedPerceptionPTUControl(
										null,
									new DirectedPerceptionPTUState(), new RS232SerialControlParms(),
									"", "", 0)
							));
						return true; 
						}
					break;

				case 'P':
					if (arg1s.equals("Program Setup"))
						{
						// The lock is reentrant, since this method already holds it. Here it
						// guards the cached setup dialog the same way muiAction0 does.
						synchronized (this)
					  		{
					  		if (this.dlg_xcapsetup != null)
							 	this.dlg_xcapsetup.setVisible(true);
					  		else
							 	this.dlg_xcapsetup =
										new XCAPSetupDialog(this, this);
					  		}
					  	return true; 
						}
					if (arg1s.equals("PCI Configuration Tips"))
						{
						// Opens the HTML tips, or the text version if the HTML one is not used;
						// both paths come from getHelpPath.
						JEditorX.browseHTMLorText(this,
									XXAP.theMainFrameApparent,
									XXAP.getHelpPath("pcitips.htm"),
									XXAP.getHelpPath("pcitips.txt"));

						return true; 
						}
					break;

				case 'K':
					if (arg1s.equals("Keithley DAC-02"))
					  	{
						new KeithleyDAC02Dialog(this);
					  	return true;
					  	}
					break;

				case 'X':
					if (arg1s.equals("XCAP Release Notes"))
						{
						JEditorX.browseText(this,
							XXAP.theMainFrameApparent,
							XXAP.getHelpPath("xcaprls.txt"));

						return true; 
						}
					if (arg1s.equals("XCAP Introduction"))
						{
						JEditorX.browseText(this,
							XXAP.theMainFrameApparent,
							XXAP.getHelpPath("xcapins.txt"));

						return true; 
						}
					if (arg1s.equals("XCAP Reference Manual"))
						{
						JEditorX.browseHTML(this,
							XXAP.theMainFrameApparent,
							XXAP.getHelpPath("xcap.htm"));

						return true; 
						}
					break;

				case 'C':
					if (arg1s.equals("C-View User's Manual"))
						{
						JEditorX.browsePDF(this,
							XXAP.theMainFrameApparent,
							XXAP.getHelpPath("CVIEW\\Installation & Operation Manual for 1310 & 1312.PDF")
							);

						return true; 
						}
					break;

				case 'W':
					if (arg1s.equals("WatchGuard User's Manual"))
						{
						JEditorX.browsePDF(this,
							XXAP.theMainFrameApparent,
							XXAP.getHelpPath("WatchGuard\\DA00061601_WatchGuard Users Manual.pdf")
							);

						return true; 
						}
					break;

				case 'A':
					if (arg1s.equals("About"))
						{
						showAbout(this);
						return true; 
						}
					break;

				case 'E':
					if (arg1s.equals("Exit"))
						{
						// Closes both device libraries before shutdown. Any exception from either
						// doClose is swallowed so shutdown still runs, but an xclib failure also
						// skips the fwlib close.
						try
							{
							if (XCAPFrame.dlg_xcopen != null)
								XCAPFrame.dlg_xcopen.doClose();

							if (FW && dlg_fwopen != null)
								dlg_fwopen.doClose();
							}
						catch (Exception ex)
							{
							}

						shutdown();
						return true; 
						}
					if (arg1s.equals("EPIX\u00AE SILICON VIDEO\u00AE 10M-CL") ||
					  		arg1s.equals("EPIX\u00AE SILICON VIDEO\u00AE 10C-CL"))
						{
					  	// noir is true only for the second of the two labels. It sets the matching
					  	// flag in the state and picks the camera id ending in C instead of M.
					  	boolean noir = arg1s.equals("EPIX\u00AE SILICON VIDEO\u00AE 10C-CL");
						// Each device dialog wraps a control in a scroll panel. On Linux both
						// serial channels are RS-232, the first on the ttySPIXCI device. Elsewhere
						// the second channel uses the Camera Link API serial classes.
						new MuiDialog(this,
								new Frase(arg1s), arg1s,
								false, new MuiScrollPanel(
							new SiliconVideo9001Control(
										null,
									new SiliconVideo9001State(
											false, false, false, false,
											true,
											false, noir, true), 
									(WinPeer.isLinux()?
										new SerialControlParmsMux(
											new RS232SerialControlParms("ttySPIXCI"),
											new RS232SerialControlParms(),
											"Serial"
											):
										new SerialControlParmsMux(
											new RS232SerialControlParms(),
											new CameraLinkAPISerialControlParms(),
											"Serial"
											)),
									arg1s,
									(noir? "SV10CL-C": "SV10CL-M"),
									(WinPeer.isLinux()?
										new SerialControlMux(
												new RS232SerialControl(),
												new RS232SerialControl()
												):
										new SerialControlMux(
												new RS232SerialControl(),
												new CameraLinkAPISerialControl()
												)
											),
									"YesLoad,YesSave,CameraNoVideo",
									0, null)
							));
						return true; 
						}
					if (arg1s.equals("EPIX\u00AE SILICON VIDEO\u00AE 20M-CL") ||
					  		arg1s.equals("EPIX\u00AE SILICON VIDEO\u00AE 20C-CL"))
						{
						// SensorPeekPoke is appended to the option list only when okCustomized
						// accepts the key. Otherwise the list ends with a trailing comma.
						new MuiDialog(this,
								new Frase(arg1s), arg1s,
								false, new MuiScrollPanel(
							new SiliconVideoCMV20000Control(
										null,
									new SiliconVideoCMV20000State(), 
									(WinPeer.isLinux()?
										new SerialControlParmsMux(
											new RS232SerialControlParms("ttySPIXCI"),
											new RS232SerialControlParms(),
											"Serial"
											):
										new SerialControlParmsMux(
											new RS232SerialControlParms(),
											new CameraLinkAPISerialControlParms(),
											"Serial"
											)),
									arg1s, arg1s, 
									(WinPeer.isLinux()?
										new SerialControlMux(
												new RS232SerialControl(),
												new RS232SerialControl()
												):
										new SerialControlMux(
												new RS232SerialControl(),
												new CameraLinkAPISerialControl()
												)
											),
									"YesLoad,YesSave,CameraNoVideo," +
									(XXAP.okCustomized("sensor.user@customer.example")?
										"SensorPeekPoke":
										"")
										,
									0, null)
							));
						return true; 
						}
					if (arg1s.equals("EPIX\u00AE SILICON VIDEO\u00AE 25M-CL") ||
					  		arg1s.equals("EPIX\u00AE SILICON VIDEO\u00AE 25C-CL"))
						{
						new MuiDialog(this,
								new Frase(arg1s), arg1s,
								false, new MuiScrollPanel(
							new SiliconVideoNOIP1SN025KAControl(
										null,
									new SiliconVideoNOIP1SN025KAState(), 
									(WinPeer.isLinux()?
										new SerialControlParmsMux(
											new RS232SerialControlParms("ttySPIXCI"),
											new RS232SerialControlParms(),
											"Serial"
											):
										new SerialControlParmsMux(
											new RS232SerialControlParms(),
											new CameraLinkAPISerialControlParms(),
											"Serial"
											)),
									arg1s, arg1s, 
									(WinPeer.isLinux()?
										new SerialControlMux(
												new RS232SerialControl(),
												new RS232SerialControl()
												):
										new SerialControlMux(
												new RS232SerialControl(),
												new CameraLinkAPISerialControl()
												)
											),
									"YesLoad,YesSave,CameraNoVideo," +
									(XXAP.okCustomized("sensor.user@customer.example")?
										"SensorPeekPoke":
										"")
										,
									0)
							));
						return true; 
						}
					// Both of these labels use the same 1820 control and state classes, told apart
					// only by the id string passed to the state and control.
					if (arg1s.equals("EPIX\u00AE SILICON VIDEO\u00AE 1820-CL"))
						{
						new MuiDialog(this,
								new Frase(arg1s), arg1s,
								false, new MuiScrollPanel(
							new SiliconVideo1820Control(
										null,
									new SiliconVideo1820State("1820CL"), 
									(WinPeer.isLinux()?
										new SerialControlParmsMux(
											new RS232SerialControlParms("ttySPIXCI"),
											new RS232SerialControlParms(),
											"Serial"
											):
										new SerialControlParmsMux(
											new RS232SerialControlParms(),
											new CameraLinkAPISerialControlParms(),
											"Serial"
											)),
									arg1s, "SV1820CL", 
									(WinPeer.isLinux()?
										new SerialControlMux(
												new RS232SerialControl(),
												new RS232SerialControl()
												):
										new SerialControlMux(
												new RS232SerialControl(),
												new CameraLinkAPISerialControl()
												)
											),
									"YesLoad,YesSave,CameraNoVideo",
									0)
							));
						return true; 
						}
					if (arg1s.equals("EPIX\u00AE SILICON VIDEO\u00AE 1514-CL"))
						{
						new MuiDialog(this,
								new Frase(arg1s), arg1s,
								false, new MuiScrollPanel(
							new SiliconVideo1820Control(
										null,
									new SiliconVideo1820State("SV9F002CL"), 
									(WinPeer.isLinux()?
										new SerialControlParmsMux(
											new RS232SerialControlParms("ttySPIXCI"),
											new RS232SerialControlParms(),
											"Serial"
											):
										new SerialControlParmsMux(
											new RS232SerialControlParms(),
											new CameraLinkAPISerialControlParms(),
											"Serial"
											)),
									arg1s, "SV9F002CL", 
									(WinPeer.isLinux()?
										new SerialControlMux(
												new RS232SerialControl(),
												new RS232SerialControl()
												):
										new SerialControlMux(
												new RS232SerialControl(),
												new CameraLinkAPISerialControl()
												)
											),
									"YesLoad,YesSave,CameraNoVideo",
									0)
							));
						return true; 
						}
					break;

				case 'B':
					if (arg1s.equals("Birger EF232"))
						{
						new MuiDialog(this,
								new Frase(arg1s), arg1s,
								false, new MuiScrollPanel(
							new BirgerEF232Control(
										null,
										new BirgerEF232State(), new RS232SerialControlParms(),
										"", "", 0)
							));
						return true; 
						}
					break;

				case 'F':
					if (arg1s.equals("Fujinon CCTV Lens"))
						{
						new MuiDialog(this,
								new Frase(arg1s), arg1s,
								false, new MuiScrollPanel(
							new FujinonCCTVLensC10Control(
										null,
									new FujinonCCTVLensC10State(), new RS232SerialControlParms(),
									"", "", 0)
							));
						return true; 
						}
					break;

				case 'I':
				case 'i':
					if (arg1s.equals("Illumination Technologies 3900"))
						{
						new MuiDialog(this,
								new Frase(arg1s), arg1s,
								false, new MuiScrollPanel(
							new IlluminationTechnologies3900Control(
										null,
									new IlluminationTechnologies3900State(), new RS232SerialControlParms(),
									"", "", 0)
							));
						return true; 
						}
					break;

				case 'S':
					if (arg1s.equals("Sagebrush Pan-Tilt Gimbal"))
						{
						new MuiDialog(this,
								new Frase(arg1s), arg1s,
								false, new MuiScrollPanel(
							new SagebrushGimbalV2Control(
										null,
									new SagebrushGimbalV2State(), new RS232SerialControlParms(),
									"", "", 0)
							));
						return true; 
						}
					break;

				case 'V':
					if (arg1s.equals("Volpi intralux dc-1100"))
						{
						new MuiDialog(this,
								new Frase(arg1s), arg1s,
								false, new MuiScrollPanel(
							new IntraluxDC1100Control(
										null,
									new IntraluxDC1100State(), new RS232SerialControlParms(),
									"", "", 0)
							));
						return true; 
						}
					if (arg1s.equals("VideoScope ICCD-4000DF"))
						{
						new VideoScopeICCD4000DFDialog(this);
					  	return true;
					  	}
					break;

				case 'R':
					if (arg1s.equals("RS-232 Control"))
						{
						// RS-232 Control and RS-232 Terminal open the same utility dialog class,
						// differing only in title and help text.
						new UtilRS232Dialog(this,
							"RS-232 Control", new RS232SerialControl(),
							new RS232SerialControlParms(), 3,
							StringX.format(
							"Vis-a-Vis:\r\n" +
							"This feature allows 'raw' communication with a\r\n" +
							"camera or other device connected to a COM port.\r\n" +
							"{0} also provides camera-specific 'smart'\r\n" +
							"controls, provided when a camera-specific\r\n" +
							"{1} is opened.\r\n",
							XXAP.getSoftN(),
							Kxclib.xclibsOffline.getBoardName() +
										" frame grabber"
							));

						return true; 
						}
					if (arg1s.equals("RS-232 Terminal"))
						{
						new UtilRS232Dialog(this,
							"RS-232 Terminal", new RS232SerialControl(),
							new RS232SerialControlParms(), 3,
							StringX.format("Vis-a-Vis:\r\n" +
							"This feature allows 'raw' communication with a camera\r\n" +
							"or other device connected to the computer's RS-232 port.\r\n" +
							"{0} also provides integrated, camera-specific\r\n" +
							"controls for many cameras; see {1} Open/Close,\r\n" +
							"Camera & Format.\r\n",
							XXAP.getSoftN(),
							Kxclib.xclibsOffline.getBoardName()
							));

						return true; 
						}
					break;

				default:
					break;
				}

			// With a single client, the matched index selects a unit on client 0. Otherwise it
			// selects client xXX with unit 0. A null item or client throws NullPointerException,
			// which is swallowed, and the loop moves to the next index. With no match, control
			// falls through to the later tests.
			if ((arg1s.indexOf(Kxclib.xclibsOffline.getMenuName())) >= 0 &&
												(arg1s.indexOf("Serial Peek & Poke")) >= 0)
				for (int xXX = 0; xXX < 16; xXX++)
					try {
					  if (arg1s.equals(this.mi_xccamlinkN[xXX].getLabel()))
						{
					  	if (Kxclib.nClients() == 1)
							{
							new PIXCIRS232Dialog(this,
								Kxclib.xclibsOffline.getMenuName() +
													" Serial Peek & Poke",
									new KxclibCamLinkSerialControl(
													Kxclib.xcliblist[0], xXX),
									new KxclibCamLinkSerialControlParms(),
										Kxclib.xcliblist[0]);
							}
					  	else
							{
							new PIXCIRS232Dialog(this,
								Kxclib.xclibsOffline.getMenuName() +
													" Serial Peek & Poke",
									new KxclibCamLinkSerialControl(
												Kxclib.xcliblist[xXX], 0),
									new KxclibCamLinkSerialControlParms(),
										Kxclib.xcliblist[xXX]);
						  	}

						return true;
					  	}
					 }
					catch (NullPointerException ex)
					 	{
					 	}

			if ((arg1s.indexOf(Kxclib.xclibsOffline.getMenuName())) >= 0 &&
												(arg1s.indexOf("Serial Terminal")) >= 0)
				{
				// Maps a global unit number to a client and local unit. ustart is the sum of the
				// unit counts of the clients already passed, and the unit belongs to the first
				// client where xXX - ustart + 1 fits within its nunits. A null client or device
				// info ends the search.
				for (int xXX = 0; xXX < 16; xXX++)
				  if (arg1s.equals(this.mi_xccamlinkN[xXX].getLabel()))
					{
					int ustart = 0;
					try {
						for (int xYY = 0; xYY < Kxclib.nClients(); xYY++)
						{
						Kxclib xcl4 = Kxclib.xcliblist[xYY];
						if (xcl4 == null)
							return true; 

						Kxcdevinfo dinfo = xcl4.xcdevinfo[0];
						if (dinfo == null)
							return true; 

						// For example, clients with 2 and 3 units and xXX 3: client 0 fails, since
						// 4 > 2, and ustart becomes 2. Client 1 then passes, since 2 <= 3, giving
						// its local unit 1.
						if (((xXX - ustart) + 1) <= (dinfo.s.nunits))
							{
							new PIXCIRS232Dialog(this,
								Kxclib.xcliblist[xYY].getImageObj(xXX - ustart).getName(),
								"Serial Terminal",
									new KxclibCamLinkSerialControl(
													Kxclib.xcliblist[xYY], (xXX - ustart)),
									new KxclibCamLinkSerialControlParms(),
										Kxclib.xcliblist[xYY]);

							return true;
							}

						ustart += (dinfo.s.nunits);
						}
					  }
					 catch (NullPointerException ex)
					 	{
					 	}
				  }
				// Returns true even when no unit matched, so such labels never reach the
				// superclass.
				return true;
				}

			// Uses the same mapping. Here the per-unit dialog is cached at the global index, and
			// an existing entry is shown again before any mapping is done.
			if ((arg1s.indexOf(Kxclib.xclibsOffline.getMenuName())) >= 0 &&
												(arg1s.indexOf("Status")) >= 0)
				{
				for (int xXX = 0; xXX < 16; xXX++)
				  if (arg1s.equals(this.mi_xcstatusN[xXX].getLabel()))
					{
				  	if (this.dlg_xcvideostate[xXX] != null)
						{
						this.dlg_xcvideostate[xXX].setVisible(true);
						return true; 
						}

					int ustart = 0;
					try {
						for (int xYY = 0; xYY < Kxclib.nClients(); xYY++)
						{
						Kxclib xcl4 = Kxclib.xcliblist[xYY];
						if (xcl4 == null)
							return true; 

						Kxcdevinfo dinfo = xcl4.xcdevinfo[0];
						if (dinfo == null)
							return true; 

						if (((xXX - ustart) + 1) <= (dinfo.s.nunits))
							{
							this.dlg_xcvideostate[xXX] = 
								new XCLIBStateDialog(this, this,
										Kxclib.xcliblist[xYY],
										Kxclib.xcliblist[xYY].getImageObj(xXX - ustart));

							return true; 
							}

						ustart += (dinfo.s.nunits);
						}
					  }
					 catch (NullPointerException ex)
					 	{
					 	}
				  }
				return true;
				}

			// Export and Import are tested before the generic Video Setup test because their
			// labels also contain Video Setup and would otherwise be caught by it.
			if ((arg1s.indexOf(Kxclib.xclibsOffline.getMenuName())) >= 0 &&
												(arg1s.indexOf("Export Video Setup")) >= 0)
				{
				for (int xXX = 0; xXX < 16; xXX++)
				  if (arg1s.equals(this.mi_xcexportN[xXX].getLabel()))
					{
					int ustart = 0;
					// Same global-to-local mapping as above, but with no NullPointerException
					// handler around the loop.
					for (int xYY = 0; xYY < Kxclib.nClients(); xYY++)
						{
						Kxclib xcl4 = Kxclib.xcliblist[xYY];
						if (xcl4 == null)
							return true; 

						Kxcdevinfo dinfo = xcl4.xcdevinfo[0];
						if (dinfo == null)
							return true; 

						if (((xXX - ustart) + 1) <= (dinfo.s.nunits))
							{
							new KXXVideoImpExpDialog(this,
										Kxclib.xcliblist[xYY],
										Kxclib.xcliblist[xYY].getImageObj(xXX - ustart), true);
							return true; 
							}

						ustart += (dinfo.s.nunits);
						}
				  	}
				return true;
				}

			if ((arg1s.indexOf(Kxclib.xclibsOffline.getMenuName())) >= 0 &&
												(arg1s.indexOf("Import Video Setup")) >= 0)
				{
				for (int xXX = 0; xXX < 16; xXX++)
				  if (arg1s.equals(this.mi_xcimportN[xXX].getLabel()))
					{
					int ustart = 0;
					for (int xYY = 0; xYY < Kxclib.nClients(); xYY++)
						{
						Kxclib xcl4 = Kxclib.xcliblist[xYY];
						if (xcl4 == null)
							return true; 

						Kxcdevinfo dinfo = xcl4.xcdevinfo[0];
						if (dinfo == null)
							return true; 

						if (((xXX - ustart) + 1) <= (dinfo.s.nunits))
							{
							new KXXVideoImpExpDialog(this,
										Kxclib.xcliblist[xYY],
										Kxclib.xcliblist[xYY].getImageObj(xXX - ustart), false);
							return true; 
							}

						ustart += (dinfo.s.nunits);
						}
				  	}
				return true;
				}

			// Only labels still unmatched reach this test. The per-unit setup dialog is cached at
			// the global index, and a JpxerrnoException is posted to ErrLog.
			if ((arg1s.indexOf(Kxclib.xclibsOffline.getMenuName())) >= 0 &&
												(arg1s.indexOf("Video Setup")) >= 0)
				{
				for (int xXX = 0; xXX < 16; xXX++)
				  if (arg1s.equals(this.mi_xcformatN[xXX].getLabel()))
					{
				  	if (this.dlg_xcvideosetup[xXX] != null)
						{
						this.dlg_xcvideosetup[xXX].setVisible(true);
						return true; 
						}

					int ustart = 0;
					try {
						for (int xYY = 0; xYY < Kxclib.nClients(); xYY++)
						{
						Kxclib xcl4 = Kxclib.xcliblist[xYY];
						if (xcl4 == null)
							return true; 

						Kxcdevinfo dinfo = xcl4.xcdevinfo[0];
						if (dinfo == null)
							return true; 

						if (((xXX - ustart) + 1) <= (dinfo.s.nunits))
							{
							this.dlg_xcvideosetup[xXX] = 
								new XCLIBVideoSetupDialog(this, this,
													Kxclib.xcliblist[xYY],
													Kxclib.xcliblist[xYY].getImageObj(xXX - ustart));

							return true; 
							}

						ustart += dinfo.s.nunits;
						}
					  }
					 catch (JpxerrnoException ex)
					 	{
						ErrLog.post(this, ex);
					 	}
					 catch (NullPointerException ex)
					 	{
					 	}
				  }
				return true;
				}

			// Repeats the constructor's two model scans and opens the first manual whose name ends
			// the label, at the GettingStartedwithXCAP anchor. The label is consumed even if no
			// model matches.
			if (arg1s.startsWith("Getting Started with XCAP for "))
				{
				int xfali = 0;
				int modela;
				while ((modela = PIXCI.enumModel(xfali)) >= 0)
				  {
				  String submodelName;

				  if (PIXCI.manualURL(modela, 0, 97) != null)
					{
					submodelName = PIXCI.modelName(modela, true);
					if (submodelName.length() > 0)
					if (arg1s.endsWith("for " + submodelName))
						{
						JEditorX.browseURL(this,
							XXAP.theMainFrameApparent,
							PIXCI.manualURL(modela, 0, 97) + "#GettingStartedwithXCAP");
						return true; 
						}
					}
				  xfali++;
				  }

				int smodela;
				xfali = 0;
				while ((smodela = PIXCI.enumSVModel(xfali)) >= 0)
				  {
				  String submodelName;

				  if (PIXCI.manualSVURL(18, smodela) != null)
					{
					submodelName = PIXCI.submodelName(18, smodela,
										false, false, true);
					if (submodelName.length() > 0)
					if (arg1s.endsWith("for " + submodelName))
						{
						JEditorX.browseURL(this,
							XXAP.theMainFrameApparent,
							PIXCI.manualSVURL(18, smodela) + "#GettingStartedwithXCAP");
						return true; 
						}
					}
				  xfali++;
				  }
				return true;
				}

			if (FW)
			  {
			  }
			}

		// False for unrecognized labels and for non-menu sources, so muiAction passes them on to
		// the superclass.
		return false;
		}

	// -------------------------------------------------------------------------

	private		String	getGenericSubtitle()
		{
		// Name of client 0's image object 0, cut at the first occurrence of the board unit noun
		// and trimmed. For example, the name "Board Unit 0" with the noun "Unit" gives "Board". It
		// returns "" when the client or object is missing.
		String ver = "";
		Kxclib xcl1 = Kxclib.xcliblist[0];
		if (xcl1 != null)
		  {
		  ImageObj imobj1 = xcl1.getImageObj(0);
		  if (imobj1 != null)
			{
			ver = imobj1.getName();

		    int ig1 = ver.indexOf(xcl1.getBoardUnitNoun());
		    if (ig1 != -1)
				ver = ver.substring(0, ig1);
			}
		  }
		ver = ver.trim();
		return ver;
		}

	// -------------------------------------------------------------------------

	/**************************************************************************
	* Board library open/close notifications.
	**************************************************************************/
	public	void	update(Observable obj, Object arg)
		{
		// A notice from either library rebuilds that library's menus. An argument string starting
		// with "close" means closed, and any other argument, including null, means open. Other
		// observables go to the superclass.
		if (obj == Kxclib.xclibsObserver)
			resetXCMenus((arg instanceof String &&
						((String)arg).startsWith("close"))? false: true);
		else if (obj == Kfwlib.fwlibsObserver)
			resetFWMenus((arg instanceof String &&
						((String)arg).startsWith("close"))? false: true);
		else
	  		super.update(obj, arg);
		}

	// WindowListener methods. ------------------------------------------------

	    public void windowOpened(WindowEvent e)
			{
			}

		/**
		 * Only windowClosing acts; the other window events need no handling here.
		 */
		public void windowActivated(WindowEvent e)
			{
			}

		public void windowDeactivated(WindowEvent e)
			{
			}

		public void windowIconified(WindowEvent e)
			{
			}

		public void windowDeiconified(WindowEvent e)
			{
			}

		public void windowClosed(WindowEvent e)
			{
			}

	// -------------------------------------------------------------------------

		protected boolean  windowClosing = false;
		/**
		 * On Windows with a tool task, closing only minimizes to the background. With a combined
		 * viewer where the main frame is not the apparent one, it only hides. Otherwise it closes
		 * both libraries, ignoring exceptions, and shuts down.
		 */
		public void windowClosing(WindowEvent e)
			{
			if (WinPeer.isWindows() && XXAP.initToolTask())
				{
				try {
					WinPeer.BackgroundTaskMinimize(XXAP.theMainFrame.gethWnd());
					}
				catch (WinPeerException ex)
					{
					}
				}	
			else if (XXAP.combinedMainViewer() && XXAP.theMainFrame != XXAP.theMainFrameApparent)
			  {
			  setVisible(false);
			  }
			else
			  {
			  // The flag makes a repeated close event during shutdown return at once, so the
			  // libraries are not closed twice. It is never reset.
			  if (this.windowClosing)
				  return;
			  this.windowClosing = true;

			  try {
			  try {
				if (XCAPFrame.dlg_xcopen != null)
					XCAPFrame.dlg_xcopen.doClose();
				}
			  catch (Exception ex)
				{
				}

			  if (FW)
				{
				try {
				  if (dlg_fwopen != null)
					dlg_fwopen.doClose();
				  }
				catch (Exception ex)
					{
				  	}
				}
			  }
			catch (Exception ex)
				{
				}

			shutDown();
			return;
			}
		}

	/**************************************************************************
	* Shows the About dialog.
	**************************************************************************/
	public static void showAbout(MuiFrame frame)
		{
		// lines1 holds the vendor contact block, and lines2 and lines3 hold third-party notices.
		// By default the dialog body is just lines1, and each style that matches below replaces it
		// with a fuller block.
		String lines1[] = {
							"Acme Corp.",
							"100 Example Street",
							"Exampletown, ST  00000  USA",
							"555.555.0100",
							"555.555.0101 (fax)",
							"info@acme.example",
							"http://www.acme.example"};

		String lines2[] = {
							"Java is a registered trademark of Sun Microsystems, Inc.",
							"Portions (C) 1996-1998 Sun Microsystems, Inc.",
							};

		String lines3[] = {
							"Portions (C) Aladdin Knowledge Systems, Inc. (Hardlock)",
							"Portions (C) SafeNet, Inc. (Hardlock)",
							"Portions (C) Microcomputer Applications, Inc. (Key-Lok)"
							};

		Frase linesF[] = Frase.build(lines1);

		if (XXAP.isXXAPStyle())
		  {
		  String lines[] = {
						"XCAP & XCAP-Lite",
						"V??",
						"Copyright (c)  1997-20??  Acme Corp.",
						"All Rights Reserved.",
						"",
						"XCAP is a trademark of Acme Corp.",
						"Acme, SILICON VIDEO, and PIXCI are registered trademarks of Acme Corp." };
		  lines[0] =	"XCAP-Plus  XCAP-Std  XCAP-Ltd  XCAP-Lite";
		  // This second assignment replaces the heading just set. It names the platform, and the
		  // pointer size gives the bitness: a pixelptrsize of 8 shows 64-Bit, and any other value
		  // 32-Bit.
		  lines[0] =	"XCAP" + "  " + "for" +
					" " + (WinPeer.isWindows()? "Windows":
							(WinPeer.isLinux()? "Linux":
							"???")) +
					(Jpximage.pixelptrsize() == 8? "  (64-Bit)": "  (32-Bit)");
		  lines[1] = XXAP.getSoftNTVR().substring(XXAP.getSoftNT().length());
		  lines[2] = lines[2].substring(0, lines[2].indexOf("??")) +
				XXAP.getCompiledYMD().substring(0, 2) +
				lines[2].substring(lines[2].indexOf("??") + 2);
		  while (lines[1].startsWith(" "))
			lines[1] = lines[1].substring(1);

		  // Nested Frase.build calls join the blocks in order: product lines, contact, then both
		  // notice groups. The middle integer is passed between each pair.
		  linesF = Frase.build(
				Frase.build(lines), 1,
				Frase.build(Frase.build(lines1), 1, 
				Frase.build(Frase.build(lines2), 1,
				Frase.build(lines3))
				));
		  }

		// The style tests are separate ifs, so if more than one holds, the last one to assign
		// linesF decides the body.
		if (XXAP.isROSFidsStyle())
		  {
		  String lines[] = {
						"FIDS - Fuel Rod Video Inspection System",
						XXAP.getSoftNTVR().substring(XXAP.getSoftNT().length()).trim(),
						"",
						"Harbor Instruments",
						"200 Example Avenue",
						"Sampleville, ST 00000",
						"555.555.0102",
						"http://www.harbor.example",
						"",
						"FIDS software was created for Harbor Instruments",
						"     by" };
		  String linesA[] = {
						"Acme Corp." };
		  String linesB[] = {
						"Copyright (c) 1997-2005 Acme Corp.",
						"All Rights Reserved.",
						"XCAP is a trademark of Acme Corp.",
						"Acme and PIXCI are registered trademarks of Acme Corp." };

		  linesF = Frase.build(
				Frase.build(lines), 0,
				Frase.build(Frase.build(linesA), 1,
				Frase.build(Frase.build(linesB), 1,
				Frase.build(lines2))
				));
		  }

		if (XXAP.isICASStyle())
		  {
		  String lines[] = {
						"ICAS - Image Capture & Analysis Software",
						XXAP.getSoftNTVR().substring(XXAP.getSoftNT().length()),
						"",
						"Bravo Optics",
						"300 Example Road  Unit 1",
						"Sampleton ST 00000 USA",
						"555.555.0103",
						"555.555.0104 (fax)",
						"http://www.bravo.example",
						"",
						"ICAS is a trademark of Bravo Optics.",
						"Hi-Dcam is a registered trademark of Bravo Optics.",
						"",
						"ICAS software was created for Bravo Optics.",
						"     by" };
		  lines[1] = XXAP.getSoftNTVR().substring(XXAP.getSoftNT().length());
		  while (lines[1].startsWith(" "))
			lines[1] = lines[1].substring(1);
		  String linesA[] = {
						"Copyright (c) 1997-2003 Acme Corp.",
						"All Rights Reserved.",
						"XCAP is a trademark of Acme Corp.",
						"Acme and PIXCI are registered trademarks of Acme Corp." };

		  linesF = Frase.build(
				Frase.build(lines), 0,
				Frase.build(Frase.build(lines1), 1,
				Frase.build(Frase.build(linesA), 1,
				Frase.build(lines2))
				));
		  }

		if (XXAP.isWatchGuardStyle())
		  {
		  String lines[] = {
						"WatchGuard - Image Capture & Analysis Software",
						XXAP.getSoftNTVR().substring(XXAP.getSoftNT().length()),
						"",
						"Delta Cameras",
						"555-555-0105 (Americas)",
						"555-555-0106 (Europe)",
						"555-555-0107 (Asia)",
						"support.usa@delta.example",
						"support.europe@delta.example",
						"support.asia@delta.example",
						"http://www.delta.example",
						"",
						"WatchGuard is a trademark of Delta Cameras",
						"",
						"WatchGuard software was created for Delta Cameras",
						"     by" };
		  lines[1] = XXAP.getSoftNTVR().substring(XXAP.getSoftNT().length());
		  while (lines[1].startsWith(" "))
			lines[1] = lines[1].substring(1);
		  String linesA[] = {
						"Copyright (c) 1997-2003 Acme Corp.",
						"All Rights Reserved.",
						"XCAP is a trademark of Acme Corp.",
						"Acme and PIXCI are registered trademarks of Acme Corp." };

		  linesF = Frase.build(
				Frase.build(lines), 0,
				Frase.build(Frase.build(lines1), 1,
				Frase.build(Frase.build(linesA), 1,
				Frase.build(lines2))
				));
		  }

		if (XXAP.isCViewStyle())
		  {
		  String lines[] = {
						"C-View - Digital Camera Control and Viewer",
						XXAP.getSoftNTVR().substring(XXAP.getSoftNT().length()),
						"",
						"Echo Optix Works",
						"400 Example Lane",
						"Sampleburg ST 00000",
						"555.555.0108",
						"555.555.0109 (fax)",
						"corp@echo.example",
						"http://www.echo.example",
						"",
						"C-View and pixeLYNX are trademarks of Echo Optix Works",
						"",
						"C-View was created for Echo Optix Works",
						"     by" };
		  lines[1] = XXAP.getSoftNTVR().substring(XXAP.getSoftNT().length());
		  while (lines[1].startsWith(" "))
			lines[1] = lines[1].substring(1);
		  String linesA[] = {
						"Copyright (c) 1997-2003 Acme Corp.",
						"All Rights Reserved.",
						"XCAP is a trademark of Acme Corp.",
						"Acme and PIXCI are registered trademarks of Acme Corp." };

		  linesF = Frase.build(
				Frase.build(lines), 0,
				Frase.build(Frase.build(lines1), 1,
				Frase.build(Frase.build(linesA), 1,
				Frase.build(lines2))
				));
		  }

		// The dialog title is the versioned product name joined by eTcs to "About", and the
		// caption joins xTcs and mesgAbout. Both separators and the constant come from the
		// superclass.
		new MuiMesgDialog(frame,
			true, 524288, new Frase(XXAP.getSoftNTV() +
										xTcs() +
										mesgAbout),
										XXAP.getSoftNTV() +
												eTcs() +
												"About",
												linesF, MuiStyle.largeLabelFont());
		}

	/**************************************************************************
	* Returns total number of units of all libraries.
	**************************************************************************/
	static int nLibClientsUnits()
		{
		// Total units open across all clients, xclib first, plus fwlib only when FW is set.
		int nrc = 0;

		nrc += Kxclib.nClientsUnits();
		if (FW)
		  nrc += Kfwlib.nClientsUnits();

		return nrc;
		}

	/**************************************************************************
	* Returns the index of a library's unit among the units of all libraries.
	**************************************************************************/
	static int indexLibClientUnit(Kpxlib xcl, int ui)
		{
		// Returns ui plus the unit counts of all clients listed before xcl, xclib clients first
		// and then fwlib clients. For example, with xclib clients of 2 and 4 units and xcl as the
		// third, the result is 6 + ui. If xcl is not found, the total of all counted units is
		// returned and ui is ignored.
		int nrc = 0;
		for (int xX1 = 0; xX1 < Kxclib.xcliblist.length; xX1++)
			 {
			 Kxclib xcl1 = Kxclib.xcliblist[xX1];
			 if (xcl == xcl1)
				{
				return nrc + ui;
				}
			 Kxcdevinfo xcd = (xcl1 == null? null: xcl1.xcdevinfo[0]);
			 if (xcd != null)
			 	nrc += xcd.s.nunits;
			 }

		// The fwlib list is scanned whatever the FW flag, continuing the count from where the
		// xclib scan ended.
		for (int xX1 = 0; xX1 < Kfwlib.fwliblist.length; xX1++)
			 {
			 Kfwlib fwl1 = Kfwlib.fwliblist[xX1];
			 if (xcl == fwl1)
				{
				return nrc + ui;
				}
			 Kfwdevinfo fwd = (fwl1 == null? null: fwl1.fwdevinfo[0]);
			 if (fwd != null)
			 	nrc += fwd.s.nunits;
			 }

		return nrc;
		}
	}
