/*
 * Shows, for one frame grabber unit, tabbed panels of video status, device info and, when
 * okObscureEPIX() holds, register groups, video physical and memory status, all read from Kxclib.
 * Three paths refresh them: the Update button, any notice from the library's Observable, and a low
 * priority daemon thread that polls every period while live mode is on; all three end in the
 * synchronized updateFromXXLIB. The live mode, period and status mode are kept in a
 * PIXCIStateParms copy that getMuiInput fills from the controls. dispose and finalize stop the
 * thread and detach the observer, and a "close" notice disposes the dialog.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.util.Observable;
import java.util.Observer;

/** Box housing a tabbed panel containing a {@link KxcvidstatusPanel} (Video Status Struct) and a {@link KxcdevinfoPanel} (Unit Info Struct). Update individually, listen to changes made to <code>Kxclib</code> and spawn thread for periodic updates. */
class XCLIBStateDialog extends MuiDialog implements Runnable,  MuiInputee,  Observer {

	/** Update thread. */
	volatile Thread thrd = null;

	/**
	 * Set true only by stopp(). It is volatile so the daemon loop in run() sees it and exits.
	 */
	volatile boolean thrdflag = false;

	/** Video Status Struct panel. */
	KxcvidstatusPanel pan_xcstat;

	/** Unit Info Struct panel. */
	KxcdevinfoPanel pan_xcdevinfo;

	/** Register Struct panels, one per register group. */
	KxcdxxregsPanel pan_dxxregs;
	/**
	 * Each register panel is filled from its own group of one Kxcregs read in updateFromXXLIB;
	 * only pan_dxxregs is null-checked there, so all five are built together or all left null.
	 */
	Kxcsv2regsPanel pan_sv2regs;
	Kxcsv4regsPanel pan_sv4regs;
	Kxcsv6regsPanel pan_sv6regs;
	Kxcd2xregsPanel pan_d2xregs;

	/** Video Physical Struct panel. */
	KpxvidphysPanel pan_vidphys;

	/** Memory Status panel. */
	KxcmemStatusPanel pan_memstatus;

	/** Timebase NumInput. */
	MuiNumInput ni_timebase;

	/** GetStatusMode Dox. */
	MuiDoxInput dox_statusmode;

	/** State parameters. */
	PIXCIStateParms parms;

	/** Video source object. */
	VideoImageObj imageobj;

	/** Frame grabber library instance. */
	Kxclib xclib;

	/** Board model of the unit, as the status panel was built for. */
	int model;

	/** Update Button. */
	MuiButton btn_update;

	/** Live mode Onput. */
	MuiOnInput on_live;

	/**
	 * Constructor connects the {@link XCLIBStateDialog} to the parent Frame, title and flags, builds its panels,
	 * shows itself and starts its background update daemon.
	 */
	public XCLIBStateDialog(MuiFrame base,  MuiInputee muia,  Kxclib xclib, VideoImageObj imgobj) {
		super (base, muia, imgobj.getName() + " " + "Status", false, 100);
		MoiFrases moi = new MoiFrases(getClass());
		setNameTitleSpc(imgobj.getName(), moi, "Status");

		// Settings start from a copy of the keeper; the controls change only this copy until
		// dispose stores it back.
		parms = PIXCIStateParms.getKeeperCopy();
		imageobj = imgobj;
		this.xclib = xclib;
		// The model is read once here; every refresh passes this same value to the status and D2X
		// panels.
		model = xclib.getRealModel(imgobj.getUnitID());

		pan_xcstat = new KxcvidstatusPanel(new Kxcvidstatus(), model);
		pan_xcdevinfo = new KxcdevinfoPanel(new Kxcdevinfo());

		// The Regs, VidPhys and Memory panels exist only when okObscureEPIX() holds. Every later
		// use checks them for null.
		if (XXAP.okObscureEPIX()) {
			pan_vidphys = new KpxvidphysPanel(new Kpxvidphys());
			pan_dxxregs = new KxcdxxregsPanel(new Kxcdxxregs());
			pan_sv2regs = new Kxcsv2regsPanel(new Kxcsv2regs());
			pan_sv4regs = new Kxcsv4regsPanel(new Kxcsv4regs());
			pan_sv6regs = new Kxcsv6regsPanel(new Kxcsv6regs());
			pan_d2xregs = new Kxcd2xregsPanel(new Kxcd2xregs(), model);
			pan_memstatus = new KxcmemStatusPanel(xclib, imgobj.getUnitID());
		}

		// The period is held to 5 to 6000. run() sleeps (int)timebase milliseconds.
		ni_timebase = new MuiNumInput(this, moi, "Live Period",
			null,
			new RefDblVar(parms.timebase),
			new MoiConstraintDblTime(5.0, 6000.0),
			new MoiStrDblTime(102, 3, MuiStyle.intWidth, 1.0, 6, 4, 2),
			new MoiIncDecDbl(0.1),
			MuiStyle.intWidth,
			4259840);
		on_live = new MuiOnInput(this, new RefIntVar(parms.livemode),
			-1, 1, moi, "Live", true, true, 0);

		btn_update = new MuiButton(this, moi, "Update");

		// The status mode starts from parms through its RefIntVar, and the chosen item's value
		// replaces parms.getStatusMode only when getMuiInput runs.
		dox_statusmode = new MuiDoxInput(this, new RefIntVar(parms.getStatusMode), -1, true, 0);
		// The chosen value goes unchanged as the last argument of getXCVidStatus.
		dox_statusmode.addItem(moi, "Last V-Sync", 8192, true);
		dox_statusmode.addItem(moi, "Last Event", 16384, true);
		dox_statusmode.addItem(moi, "Current", 32768, true);

		// Read the inputs first so the period's enable state matches the initial live mode.
		getMuiInput();

		setMuiDisable();

		MuiCard tab = new MuiCard();
		dox_statusmode.setLayout(new GridLayout(1,0));
		tab.addCard(moi, "Video Status", new MuiBox1(moi, "Video Status", new MuiScrollPanel(
			new MuiBorderPanel(pan_xcstat, null, null, null, dox_statusmode)
		)));
		tab.addCard(moi, "Device Info",  new MuiBox1(moi, "Device Info", new MuiScrollPanel(pan_xcdevinfo)));
		if (pan_dxxregs != null)
			tab.addCard(moi, "DXX Regs",  new MuiBox1(moi, "DXX Regs", new MuiScrollPanel(pan_dxxregs)));
		if (pan_d2xregs != null)
			tab.addCard(moi, "D2X Regs",  new MuiBox1(moi, "D2X Regs", new MuiScrollPanel(pan_d2xregs)));
		if (pan_sv2regs != null)
			tab.addCard(moi, "SV2 Regs",  new MuiBox1(moi, "SV2 Regs", new MuiScrollPanel(pan_sv2regs)));
		if (pan_sv4regs != null)
			tab.addCard(moi, "SV4 Regs",  new MuiBox1(moi, "SV4 Regs", new MuiScrollPanel(pan_sv4regs)));
		if (pan_sv6regs != null)
			tab.addCard(moi, "SV6 Regs",  new MuiBox1(moi, "SV6 Regs", new MuiScrollPanel(pan_sv6regs)));
		if (pan_vidphys != null)
			tab.addCard(moi, "VidPhys",  new MuiBox1(moi, "VidPhys", new MuiScrollPanel(pan_vidphys)));
		if (pan_memstatus != null)
			tab.addCard(moi, "Memory",  new MuiBox1(moi, "Memory", new MuiScrollPanel(pan_memstatus)));
		setLayout(new BorderLayout());
		add("Center", tab);
		add("South", new MuiFlowPanel(
			btn_update,
			new Label(""),
			on_live,
			ni_timebase
		));

		pack();
		setDefaultLocation();
		setVisible(true);

		// The observer and the thread both call updateFromXXLIB, so they start only after every
		// panel is built.
		xclib.addObserver(this);
		thrd = new Thread(MuiSystem.theDaemonThreadGroup, this,  MuiSystem.theThreadNamePrefix + "-XCState");
		// As a daemon in MuiSystem's daemon group, the poller does not hold the JVM open if the
		// dialog is never disposed.
		thrd.setDaemon(true);
		thrd.start();
	}

	/**
	 * Manages disabling and enabling of Control <code>Mui</code>s.
	 */
	private void setMuiDisable() {
		// The period can be edited only while live mode is on.
		ni_timebase.setActive(parms.livemode != 0, 0);
	}

	/**
	 * Manages inputing of dialog <code>Mui</code>s.
	 */
	private void getMuiInput() {
		parms.timebase = ((RefDbl)ni_timebase.getTheVar()).get();
		parms.livemode = on_live.getTheVar().get();
		parms.getStatusMode = dox_statusmode.getTheVar().get();
	}

	/** MuiInputee interface method. callbacks for user input.  */
	public synchronized void muiAction(Object src,  Object dat,  Object aux) {
		// Live mode is matched before the generic input branch, because a toggle must also change
		// whether the period can be edited; any other input only copies values into parms.
		if (src.equals(on_live)) {
			getMuiInput();
			setMuiDisable();
			return ;
		}
		else if (src.equals(btn_update)) {
			// This method and updateFromXXLIB are both synchronized on the dialog, so a button
			// refresh waits for a running poll and never overlaps it.
			updateFromXXLIB();
			return ;
		}
		else if (src instanceof MuiInput) {
			getMuiInput();
		}
	}

	/** Kill the update thread. */
	private void stopp() {
		Thread t = thrd;
		if (t != null) {
			try {
				// The flag is set before the interrupt, so a sleep woken early ends the loop
				// instead of starting another pass.
				thrdflag = true;
				t.interrupt();
				// join waits until run() leaves its loop, so a refresh already running completes
				// before dispose goes on.
				t.join();
			}
			catch (InterruptedException ee) {
			}
			// thrd is cleared even if the join was interrupted, so a second call from dispose or
			// finalize does nothing.
			thrd = null;
		}
	}

	/** Kill the update thread and ourself. */
	public void dispose() {
		// The poller is stopped first, so no timed refresh starts while the observer is removed
		// and the settings are saved.
		stopp();
		xclib.deleteObserver(this);
		// The keeper is saved, so the next status dialog opens with these settings.
		PIXCIStateParms.setKeeper(parms);
		super.dispose();
	}

	/** Destroy the update thread and ourself. */
	protected void finalize() throws Throwable {
		stopp();
		xclib.deleteObserver(this);
		super.finalize();
	}

	/** Update thread. Calls <code>updateFromXXLIB</code> every timer timeout while live. */
	public void run() {
		// Low priority keeps periodic polling behind UI work.
		Thread.currentThread().setPriority(2);
		for (; thrdflag != true; ) {
			try {
				if (parms.livemode != 0)
					updateFromXXLIB();
				// The period is re-read every pass, so a new value applies at the next sleep; the
				// cast truncates, so 12.7 sleeps 12 ms. The sleep also runs while live mode is
				// off, so turning it on takes effect within one period.
				Thread.sleep((int)parms.timebase);
			}
			catch (InterruptedException ee) {
			}
		}
	}

	/** Update the panels from the library. */
	private synchronized void updateFromXXLIB() {
		try {
			// The unit is passed as a bit mask: unit 2 gives 1 << 2 = 4.
			xclib.getXCVidStatus((1 << imageobj.getUnitID()), 0, pan_xcstat.getTheKxcvidstatus(), parms.getStatusMode);
			// The panel's own struct is handed to the library and then set back on the panel with
			// the model, so no new struct is allocated per refresh.
			pan_xcstat.setKxcvidstatus(pan_xcstat.getTheKxcvidstatus(), model);
			xclib.getXCDevInfo((1 << imageobj.getUnitID()), 0, pan_xcdevinfo.getTheKxcdevinfo());
			pan_xcdevinfo.setKxcdevinfo(pan_xcdevinfo.getTheKxcdevinfo());
			if (pan_vidphys != null) {
				xclib.getDopeVidPhys((1 << imageobj.getUnitID()), 0, pan_vidphys.getTheKpxvidphys());
				pan_vidphys.setKpxvidphys(pan_vidphys.getTheKpxvidphys());
			}
			if (pan_dxxregs != null) {
				// A fresh register struct is used for every read; each panel shows its group.
				Kxcregs regs = new Kxcregs();
				xclib.getDopeRegisters((1 << imageobj.getUnitID()), 0, regs);
				pan_dxxregs.setKxcdxxregs(regs.dxxregs);
				pan_sv2regs.setKxcsv2regs(regs.sv2regs);
				pan_sv4regs.setKxcsv4regs(regs.sv4regs);
				pan_sv6regs.setKxcsv6regs(regs.sv6regs);
				pan_d2xregs.setKxcd2xregs(regs.d2xregs);
			}
		}
		catch (JpxerrnoException ee) {
			// A library error is logged, and the panels after the failing call are not refreshed
			// in that pass.
			ErrLog.post(this, ee);
		}
	}

	/** Observer update hook. */
	public void update(Observable what,  Object why) {
		// Notices from any other Observable are ignored. This runs on the notifier's thread, and
		// the refresh it calls is synchronized with the poller and the button.
		if (what == xclib) {
			// A "close" notice disposes this dialog. Any other notice from xclib refreshes the
			// panels.
			if ((why instanceof String) && ((String)why).equals("close")) {
				dispose();
			}
			else {
				updateFromXXLIB();
			}
		}
	}

}
