import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.util.Observable;
import java.util.Observer;

/** Box housing a tabbed panel containing a {@link KpxvidstatusPanel} (Video Status Struct) and a {@link KfwdevinfoPanel} (Unit Info Struct). Update individually, listen to changes made to <code>Kfwlib</code> and spawn thread for periodic updates. */
class FWLIBStateDialog extends MuiDialog implements Runnable,  MuiInputee,  Observer {

	/** Update thread. */
	volatile Thread thrd = null;

	/**
	 * Set true only by stopp(). It is volatile so the daemon loop in run() sees it and exits.
	 */
	volatile boolean thrdflag = false;

	/** Video Status Struct panel. */
	KpxvidstatusPanel pan_pxstat;

	/** Unit Info Struct panel. */
	KfwdevinfoPanel pan_fwdevinfo;

	/** Register Struct panel. */
	KfwfyrregsPanel pan_fwfyrregs;

	/** Video Physical Struct panel. */
	KpxvidphysPanel pan_vidphys;

	/** Timebase NumInput. */
	MuiNumInput ni_timebase;

	/** GetStatusMode Dox. */
	MuiDoxInput dox_statusmode;

	/** State parameters. */
	PIXCIStateParms parms;

	/** Video source object. */
	VideoImageObj imageobj;

	/** Firewire library instance. */
	Kfwlib fwlib;

	/** Update Button. */
	MuiButton btn_update;

	/** Live mode Onput. */
	MuiOnInput on_live;

	/**
	 * Constructor connects the {@link FWLIBStateDialog} to the parent Frame, title and flags, builds its panels,
	 * shows itself and starts its background update daemon.
	 */
	public FWLIBStateDialog(MuiFrame base,  MuiInputee muia,  Kfwlib xclib, VideoImageObj imgobj) {
		super (base, muia, imgobj.getName() + " " + "Status", false, 100);
		MoiFrases moi = new MoiFrases(getClass());
		setNameTitleSpc(imgobj.getName(), moi, "Status");

		parms = PIXCIStateParms.getKeeperCopy();
		imageobj = imgobj;
		fwlib = xclib;

		pan_pxstat = new KpxvidstatusPanel(new Kpxvidstatus(), false);
		pan_fwdevinfo = new KfwdevinfoPanel(new Kfwdevinfo());

		// The Regs and VidPhys panels exist only when okObscureEPIX() holds. Every later use
		// checks them for null.
		if (XXAP.okObscureEPIX()) {
			pan_vidphys = new KpxvidphysPanel(new Kpxvidphys());
			pan_fwfyrregs = new KfwfyrregsPanel(new Kfwfyrregs());
		}

		// The period is held to 5 to 6000. run() sleeps (int)timebase milliseconds, so a period of
		// 5.7 sleeps 5 ms.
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

		dox_statusmode = new MuiDoxInput(this, new RefIntVar(parms.getStatusMode), -1, true, 0);
		// The chosen value goes unchanged as the last argument of getVidStatus.
		dox_statusmode.addItem(moi, "Last V-Sync", 8192, true);
		dox_statusmode.addItem(moi, "Last Event", 16384, true);
		dox_statusmode.addItem(moi, "Current", 32768, true);

		// Read the inputs first so the period's enable state matches the initial live mode.
		getMuiInput();

		setMuiDisable();

		MuiCard tab = new MuiCard();
		dox_statusmode.setLayout(new GridLayout(1,0));
		tab.addCard(moi, "Video Status", new MuiBox1(moi, "Video Status", new MuiScrollPanel(
			new MuiBorderPanel(pan_pxstat, null, null, null, dox_statusmode)
		)));
		tab.addCard(moi, "Device Info",  new MuiBox1(moi, "Device Info", new MuiScrollPanel(pan_fwdevinfo)));
		if (pan_fwfyrregs != null)
			tab.addCard(moi, "Regs",  new MuiBox1(moi, "Regs", new MuiScrollPanel(pan_fwfyrregs)));
		if (pan_vidphys != null)
			tab.addCard(moi, "VidPhys",  new MuiBox1(moi, "VidPhys", new MuiScrollPanel(pan_vidphys)));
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
		fwlib.addObserver(this);
		thrd = new Thread(MuiSystem.theDaemonThreadGroup, this,  MuiSystem.theThreadNamePrefix + "-XCState");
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
		// Toggling live re-reads all inputs and updates the period's enable state.
		if (src.equals(on_live)) {
			getMuiInput();
			setMuiDisable();
			return ;
		}
		else if (src.equals(btn_update)) {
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
				t.join();
			}
			catch (InterruptedException ee) {
			}
			// thrd is cleared even if join was interrupted, so a second stopp() does nothing.
			thrd = null;
		}
	}

	/** Kill the update thread and ourself. */
	public void dispose() {
		stopp();
		fwlib.deleteObserver(this);
		// The keeper is saved, so the next status dialog opens with these settings.
		PIXCIStateParms.setKeeper(parms);
		super.dispose();
	}

	/** Destroy the update thread and ourself. */
	protected void finalize() throws Throwable {
		stopp();
		fwlib.deleteObserver(this);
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
				// It sleeps even when not live, so the flag is still checked once per period.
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
			fwlib.getVidStatus((1 << imageobj.getUnitID()), 0, pan_pxstat.getTheKpxvidstatus(), parms.getStatusMode);
			pan_pxstat.setKpxvidstatus(pan_pxstat.getTheKpxvidstatus(), 0);
			fwlib.getFWDevInfo((1 << imageobj.getUnitID()), 0, pan_fwdevinfo.getTheKfwdevinfo());
			pan_fwdevinfo.setKfwdevinfo(pan_fwdevinfo.getTheKfwdevinfo());
			if (pan_vidphys != null) {
				fwlib.getDopeVidPhys((1 << imageobj.getUnitID()), 0, pan_vidphys.getTheKpxvidphys());
				pan_vidphys.setKpxvidphys(pan_vidphys.getTheKpxvidphys());
			}
			if (pan_fwfyrregs != null) {
				// A fresh register struct is used for every read. Only its fyrregs part is shown.
				Kxcregs regs = new Kxcregs();
				fwlib.getDopeRegisters((1 << imageobj.getUnitID()), 0, regs);
				pan_fwfyrregs.setKfwfyrregs(regs.fyrregs);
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
		if (what == fwlib) {
			// A "close" notice disposes this dialog. Any other notice from fwlib refreshes the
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
