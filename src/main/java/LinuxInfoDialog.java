/*
 * Shows Linux system details in a dialog with five cards: sysinfo() memory and load figures, X11
 * display details, a comparison of two clocks, the environment variables, and uname and
 * lsb_release output. The constructor builds every widget, fills the X11, environment and
 * command-output cards once, calls updateSysInfo for the first SysInfo values and then starts a
 * daemon thread running run(). That thread ticks about once a second, updating the timer fields
 * and calling updateSysInfo again. dispose and finalize both go through stopp, which raises
 * thrdflag, interrupts the thread and joins it; the reset button only sets timerinit, which run
 * reads on its next tick.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Toolkit;
import java.io.IOException;

/**
 * Acts as its own MuiInputee, receiving button events in muiAction, and as the Runnable for the
 * timer thread it starts at the end of its constructor.
 */
class LinuxInfoDialog
extends MuiDialog
implements MuiInputee, Runnable
{
	protected MuiNumInput ni_si_uptime;
	protected MuiNumInput ni_si_load1;
	protected MuiNumInput ni_si_load5;
	protected MuiNumInput ni_si_load15;
	protected MuiNumInput ni_si_totalram;
	protected MuiNumInput ni_si_freeram;
	protected MuiNumInput ni_si_sharedram;
	protected MuiNumInput ni_si_bufferram;
	protected MuiNumInput ni_si_totalswap;
	protected MuiNumInput ni_si_freeswap;
	protected MuiNumInput ni_si_procs;
	protected MuiNumInput ni_si_totalhigh;
	protected MuiNumInput ni_si_freehigh;
	protected MuiNumInput ni_procs;
	protected MuiNumInput ni_procsconf;
	protected MuiNumInput ni_physpages;
	protected MuiNumInput ni_avphyspages;
	protected MuiNumInput ni_daytimer;
	protected MuiNumInput ni_javatimer;
	protected MuiNumInput ni_dayVsJava;
	protected MuiTextInput txt_ia32;
	protected MuiTextInput txt_su;
	protected MuiButton btn_resettimer;
	/**
	 * Starts true so that the first tick of run takes both clocks' current readings as the zero
	 * point; muiAction sets it true again to restart the timer display from zero.
	 */
	protected boolean timerinit = true;
	/**
	 * Stop request read by run at the top of each loop and again after each sleep; set only by
	 * stopp.
	 */
	protected volatile boolean thrdflag = false;
	/**
	 * Holds the running timer thread until stopp clears it, so a second stopp call (dispose
	 * followed by finalize) finds null and skips the interrupt and join.
	 */
	protected volatile Thread thrd = null;
	protected MuiStdBtn btn_std;
	/**
	 * Supplies isLinux64 and linux_targetarch, which gate the IA32 row in three places: its last
	 * constructor argument, whether it is laid out, and whether updateSysInfo runs the test
	 * program.
	 */
	protected XXAPDriverServices driver;

public LinuxInfoDialog(MuiFrame parent, MuiInputee inputee)
{
	super(parent, inputee, "Linux Info", false, 100);

	MoiFrases frases = new MoiFrases(this.getClass());
	setTitle(frases, "Linux Info");

	driver = new XXAPDriverServices();

	ni_si_uptime = new MuiNumInput(this, frases, "Uptime", new RefDblVar(0), new MoiStrDblTime(102, 3, MuiStyle.intWidth, 28, 4, 4), MuiStyle.intWidth, 3);
	ni_si_load1 = new MuiNumInput(this, frases, "1 Min. Load Ave", new RefDblVar(0), new MoiStrDbl(102, 0, MuiStyle.intWidth), MuiStyle.intWidth, 3);
	ni_si_load5 = new MuiNumInput(this, frases, "5 Min. Load Ave", new RefDblVar(0), new MoiStrDbl(102, 0, MuiStyle.intWidth), MuiStyle.intWidth, 3);
	ni_si_load15 = new MuiNumInput(this, frases, "15 Min. Load Ave", new RefDblVar(0), new MoiStrDbl(102, 0, MuiStyle.intWidth), MuiStyle.intWidth, 3);
	ni_si_totalram = new MuiNumInput(this, frases, "Total RAM", new RefLongVar(0), new MoiStrLongBytes(2, 990, 4, 1), MuiStyle.intWidth, 3);
	ni_si_freeram = new MuiNumInput(this, frases, "Free RAM", new RefLongVar(0), new MoiStrLongBytes(2, 990, 4, 1), MuiStyle.intWidth, 3);
	ni_si_sharedram = new MuiNumInput(this, frases, "Shared RAM", new RefLongVar(0), new MoiStrLongBytes(2, 990, 4, 1), MuiStyle.intWidth, 3);
	ni_si_bufferram = new MuiNumInput(this, frases, "Buffer RAM", new RefLongVar(0), new MoiStrLongBytes(2, 990, 4, 1), MuiStyle.intWidth, 3);
	ni_si_totalswap = new MuiNumInput(this, frases, "Total Swap Space", new RefLongVar(0), new MoiStrLongBytes(2, 990, 4, 1), MuiStyle.intWidth, 3);
	ni_si_freeswap = new MuiNumInput(this, frases, "Free Swap Space", new RefLongVar(0), new MoiStrLongBytes(2, 990, 4, 1), MuiStyle.intWidth, 3);
	ni_si_procs = new MuiNumInput(this, frases, "Processes", new RefLongVar(0), new MoiStrLong(10), MuiStyle.intWidth, 3);
	ni_si_totalhigh = new MuiNumInput(this, frases, "Total High Memory", new RefLongVar(0), new MoiStrLongBytes(2, 990, 4, 1), MuiStyle.intWidth, 3);
	ni_si_freehigh = new MuiNumInput(this, frases, "Free High Memory", new RefLongVar(0), new MoiStrLongBytes(2, 990, 4, 1), MuiStyle.intWidth, 3);
	ni_si_uptime.setTip(null, "sysinfo()");
	ni_si_load1.setTip(null, "sysinfo()");
	ni_si_load5.setTip(null, "sysinfo()");
	ni_si_load15.setTip(null, "sysinfo()");
	ni_si_totalram.setTip(null, "sysinfo()");
	ni_si_freeram.setTip(null, "sysinfo()");
	ni_si_sharedram.setTip(null, "sysinfo()");
	ni_si_bufferram.setTip(null, "sysinfo()");
	ni_si_totalswap.setTip(null, "sysinfo()");
	ni_si_freeswap.setTip(null, "sysinfo()");
	ni_si_procs.setTip(null, "sysinfo()");
	ni_si_totalhigh.setTip(null, "sysinfo()");
	ni_si_freehigh.setTip(null, "sysinfo()");

	ni_procs = new MuiNumInput(this, frases, "Available Processors", new RefIntVar(0), new MoiStrLong(10), MuiStyle.intWidth, 3);
	ni_procs.setTip(null, "get_nprocs()");
	ni_procsconf = new MuiNumInput(this, frases, "Configured Processors", new RefIntVar(0), new MoiStrLong(10), MuiStyle.intWidth, 3);
	ni_procsconf.setTip(null, "get_nprocs_conf()");
	ni_physpages = new MuiNumInput(this, frases, "Physical Pages", new RefIntVar(0), new MoiStrLong(10), MuiStyle.intWidth, 3);
	ni_physpages.setTip(null, "get_phys_pages()");
	ni_avphyspages = new MuiNumInput(this, frases, "Available Physical Pages", new RefIntVar(0), new MoiStrLong(10), MuiStyle.intWidth, 3);
	ni_avphyspages.setTip(null, "get_avphys_pages()");
	// The last argument is 3 on a 64-bit x86_64 Linux target and 0 otherwise, using the same
	// condition that decides below whether this field is added to the panel at all.
	txt_ia32 = new MuiTextInput(this, frases, "IA32 Compatibility Libraries", new RefStringVar(""), MuiStyle.intWidth, false, (driver.isLinux64 && driver.linux_targetarch.equals("x86_64")) ? 3 : 0);
	txt_su = new MuiTextInput(this, frases, "Super-User", new RefStringVar(""), MuiStyle.intWidth, false, 3);
	txt_su.setTip(null, "geteuid()");

	// Fills the SysInfo fields once before layout, so the dialog shows real values before the
	// thread's first refresh about a second after it starts.
	updateSysInfo();

	MuiPanel panel1 = new MuiPanel(new GridBagLayout());
	// Column 0 holds load and process counts, column 1 RAM and swap, column 2 high memory, pages,
	// IA32 and super-user; RELATIVE stacks each field below the previous one in its column.
	AwtX.gridBagAdd(panel1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_si_uptime);
	AwtX.gridBagAdd(panel1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_si_load1);
	AwtX.gridBagAdd(panel1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_si_load5);
	AwtX.gridBagAdd(panel1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_si_load15);
	AwtX.gridBagAdd(panel1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_si_procs);
	AwtX.gridBagAdd(panel1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_procs);
	AwtX.gridBagAdd(panel1, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_procsconf);
	AwtX.gridBagAdd(panel1, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_si_totalram);
	AwtX.gridBagAdd(panel1, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_si_freeram);
	AwtX.gridBagAdd(panel1, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_si_sharedram);
	AwtX.gridBagAdd(panel1, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_si_bufferram);
	AwtX.gridBagAdd(panel1, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_si_totalswap);
	AwtX.gridBagAdd(panel1, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_si_freeswap);
	AwtX.gridBagAdd(panel1, 2, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_si_totalhigh);
	AwtX.gridBagAdd(panel1, 2, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_si_freehigh);
	AwtX.gridBagAdd(panel1, 2, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_physpages);
	AwtX.gridBagAdd(panel1, 2, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_avphyspages);
	if (driver.isLinux64 && driver.linux_targetarch.equals("x86_64"))
		AwtX.gridBagAdd(panel1, 2, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_ia32);
	AwtX.gridBagAdd(panel1, 2, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_su);

	Toolkit.getDefaultToolkit();

	MuiPanel panel2a = new MuiPanel(new GridBagLayout());
	MuiPanel panel2b = new MuiPanel(new GridBagLayout());
	{
		WinX11Display winx11 = null;
		try
		{
			if (WinPeer.isLinux() == true)
			{
				winx11 = new WinX11Display(parent.getX11DisplayString());
				// GetX11Dope fills this array as alternating name/value entries, so 500 slots hold
				// at most 250 pairs; a pair is shown only when both halves are non-null, and the
				// step of 2 relies on the length being even.
				String[] dope = new String[500];
				if (WinPeer.GetX11Dope(winx11.gethDisplay(), dope) == true)
					for (int i = 0; i != dope.length; i += 2)
						if (dope[i+0] != null && dope[i+1] != null)
						{
							AwtX.gridBagAdd(panel2a, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, new Label(dope[i+0]));
							AwtX.gridBagAdd(panel2b, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, new Label(dope[i+1]));
						}
			}
		}
		catch (WinPeerException moin)
		{
			// A failure is logged and the X11 card keeps whatever rows were added before it,
			// possibly none.
			ErrLog.post(this, moin);
		}
		finally
		{
			// The display opened above is released whether the listing succeeded, threw or was
			// skipped.
			if (winx11 != null)
				winx11.free();
		}
	}

	MuiPanel panel3a = new MuiPanel(new GridBagLayout());
	MuiPanel panel3b = new MuiPanel(new GridBagLayout());
	// Runs uname with each option from -b to -z (i = 1..25 gives 'b'..'z'); i == 0, which would be
	// -a, is skipped. A row is added only when the command prints something.
	for (int i = 0; i != 26; ++i)
		if (i != 0)
		{
			String[] cmdarray = new String[] { "uname", "-" + StringX.fromChar((char) ('a' + i)) };
			String value = "";
			try
			{
				// An IOException, for example when the command cannot be started, just leaves that
				// option out of the Misc card.
				String stdout = RuntimeX.execStdin(this, cmdarray, false, false);
				if (stdout.length() > 0)
				{
					AwtX.gridBagAdd(panel3a, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, new Label(cmdarray[0] + ' ' + cmdarray[1]));
					AwtX.gridBagAdd(panel3b, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, new Label(stdout));
				}
			}
			catch (IOException opc) {} // Not installed.
			catch (InterruptedException opc) {}
		}

	{
		String[] cmdarray = new String[] { "lsb_release", "-d", "-s" }; // Show description.
		try
		{
			String stdout = RuntimeX.execStdin(this, cmdarray, false, false);
			if (stdout.length() > 0)
			{
				AwtX.gridBagAdd(panel3a, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, new Label(cmdarray[0] + ' ' + cmdarray[1] + ' ' + cmdarray[2]));
				AwtX.gridBagAdd(panel3b, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, new Label(stdout));
			}
		}
		catch (IOException opc) {} // Not installed.
		catch (InterruptedException opc) {}
	}

	ni_daytimer = new MuiNumInput(this, frases, "Linux Time-of-Day Timer", null, new RefDblVar(0), null, new MoiStrDblTime(102, 3, MuiStyle.intWidth, 15, 4, 4), null, MuiStyle.intWidth, false, 3);
	ni_daytimer.setTip(null, "gettimeofday()");
	ni_javatimer = new MuiNumInput(this, frases, "Java Timer", null, new RefDblVar(0), null, new MoiStrDblTime(102, 3, MuiStyle.intWidth, 1.0, 15, 4, 4), null, MuiStyle.intWidth, false, 3);
	ni_javatimer.setTip(null, "System.currentTimeMillis()");
	ni_dayVsJava = new MuiNumInput(this, frases, "Time-of-Day vs Java Timer", null, new RefDblVar(0), null, new MoiStrDbl(102, 3, MuiStyle.intWidth), null, MuiStyle.intWidth, false, 35);
	ni_dayVsJava.setUnits(frases, "%");
	btn_resettimer = new MuiButton(this, frases, "Reset Timer Display", 0, 64);
	MuiPanel panel3c = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(panel3c, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_daytimer);
	AwtX.gridBagAdd(panel3c, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_javatimer);
	// Blank label spanning two rows in column 1, spacing the two clock fields in column 0 from the
	// ratio and button in column 2.
	AwtX.gridBagAdd(panel3c, 1, GridBagConstraints.RELATIVE, 1, 2, GridBagConstraints.EAST, new Label(" "));
	AwtX.gridBagAdd(panel3c, 2, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, ni_dayVsJava);
	AwtX.gridBagAdd(panel3c, 2, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, new Label(""));
	AwtX.gridBagAdd(panel3c, 2, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, btn_resettimer);

	MuiPanel panel4a = new MuiPanel(new GridBagLayout());
	MuiPanel panel4b = new MuiPanel(new GridBagLayout());
	// Enumerates by increasing index until WinPeer returns null, so the Environment card gets one
	// row per entry in enumeration order.
	for (int i = 0; ; ++i)
	{
		String item = WinPeer.enumEnvironmentVariables(i);
		if (item == null)
			break;
		String value = "";
		// Splits at the first '=': "A=b=c" gives name "A" and value "b=c", while an entry without
		// '=' shows its whole text as the name with an empty value.
		if (item.indexOf('=') >= 0)
		{
			value = item.substring(item.indexOf('=')+1);
			item = item.substring(0, item.indexOf('='));
		}
		AwtX.gridBagAdd(panel4a, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, new Label(item));
		AwtX.gridBagAdd(panel4b, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, new Label(value));
	}

	// btn_std stays null without an explicit close button. muiAction calls
	// source.equals(btn_std), so a null btn_std simply never matches.
	if (XXAP.guiExplicitCloseButton() == true)
		btn_std = new MuiStdBtn(this, 256, 64);

	MuiCard topcard = new MuiCard();
	topcard.addCard(frases, "SysInfo", new MuiBox1(frases, "SysInfo", new MuiScrollPanel(panel1)));
	topcard.addCard(frases, "X11", new MuiBox1(frases, "X11", new MuiScrollPanel(new MuiBorderPanel(null, panel2a, panel2b, null, null), 0, 1)));
	topcard.addCard(frases, "Timers", new MuiBox1(frases, "Timers", new MuiScrollPanel(panel3c)));
	topcard.addCard(frases, "Environment", new MuiBox1(frases, "Environment", new MuiScrollPanel(new MuiBorderPanel(null, panel4a, null, panel4b, null), 0, 3)));
	topcard.addCard(frases, "Misc", new MuiBox1(frases, "Miscellaneous", new MuiScrollPanel(new MuiBorderPanel(null, panel3a, panel3b, null, null), 0, 1)));
	swingSetLayout(new BorderLayout());
	swingAdd("North", topcard);
	swingAdd("South", new MuiFlowPanel(btn_std));
	pack();
	setDefaultLocation();

	setVisible(true);

	// Started only after every widget run() touches exists and the dialog is shown; as a daemon
	// thread it does not keep the JVM alive.
	thrd = new Thread(MuiSystem.theDaemonThreadGroup, this, MuiSystem.theThreadNamePrefix + '-' + "LinuxInfo");
	thrd.setDaemon(true);
	thrd.start();
}

public void dispose()
{
	// Stops and joins the timer thread before the dialog itself is disposed, so no tick runs
	// against a disposed dialog.
	stopp();
	super.dispose();
}

protected void finalize() throws Throwable
{
	// Covers a dialog that was never disposed; after a prior dispose, thrd is already null and
	// this call does nothing.
	stopp();
	super.finalize();
}

private void stopp()
{
	Thread t = thrd;
	// Skips the join when stopp runs on the timer thread itself, since a thread joining itself
	// would never return.
	if (t != null && t != Thread.currentThread())
	{
		try
		{
			thrdflag = true;
			t.interrupt(); // niettegenstaande volatile kan in andere VM's de thread toch op sleep blijven
			t.join();
		}
		catch (InterruptedException opc) {}
	}
	synchronized (this)
	{
		// Cleared even when no join happened, so later calls see no thread to stop.
		thrd = null;
	}
}

public void run()
{
	double day0 = 0;
	double day;
	long java0 = 0;
	long java;
	int[] tv = new int[2];
	// The thread runs at minimum priority except for the brief window around the two clock reads
	// below.
	Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
	while (thrdflag == false)
	{
		// Read both clocks as close together as possible.
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		WinPeer.gettimeofday(tv);
		java = System.currentTimeMillis();
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		// Turns the seconds and microseconds from gettimeofday into one double, masking each int
		// as unsigned 32 bits; tv = {100, 250000} gives 100.25 seconds.
		day = (double)(tv[0]&0xffffffffl)+(double)(tv[1]&0xffffffffl)/1000000;
		if (timerinit == true)
		{
			java0 = java;
			day0 = day;
			timerinit = false;
		}
		// Both displays show seconds elapsed since the last baseline; the Java clock is in
		// milliseconds, hence the division by 1000.
		ni_javatimer.setVar(new RefDblVar((double)(java-java0)/1000));
		ni_daytimer.setVar(new RefDblVar(day-day0));
		// On the baseline tick both differences are zero, so this guard shows 0% instead of
		// dividing by zero.
		if (java-java0 != 0)
			ni_dayVsJava.setVar(new RefDblVar(100.0*(day-day0)/((double)(java-java0)/1000)));
		else
			ni_dayVsJava.setVar(new RefDblVar(0.0));
		// An interrupt from stopp ends the sleep early; it is swallowed here, and the flag check
		// just below then leaves the loop.
		try { Thread.sleep(1000); } catch (InterruptedException opc) {}
		if (thrdflag == true)
			break;
		// Refreshes the SysInfo card once per tick, after the timer fields, using the same thread.
		updateSysInfo();
	}
}

private void updateSysInfo()
{
	// WinPeer.sysinfo fills the 14 slots read below: uptime, three load averages, six RAM and swap
	// counts, process count, two high-memory counts, and the unit size in info[13].
	long[] info = new long[14];
	WinPeer.sysinfo(info);
	// Each memory count is multiplied by this unit to get bytes: 2097152 units of 4096 give
	// 8589934592 bytes. The process count and load values are not scaled.
	long suu = info[13];
	ni_si_uptime.setVar(new RefDblVar((double)info[0]));
	ni_si_load1.setVar(new RefDblVar((double)info[1]));
	ni_si_load5.setVar(new RefDblVar((double)info[2]));
	ni_si_load15.setVar(new RefDblVar((double)info[3]));
	ni_si_totalram.setVar(new RefLongVar(info[4]*suu));
	ni_si_freeram.setVar(new RefLongVar(info[5]*suu));
	ni_si_sharedram.setVar(new RefLongVar(info[6]*suu));
	ni_si_bufferram.setVar(new RefLongVar(info[7]*suu));
	ni_si_totalswap.setVar(new RefLongVar(info[8]*suu));
	ni_si_freeswap.setVar(new RefLongVar(info[9]*suu));
	ni_si_procs.setVar(new RefLongVar(info[10]));
	ni_si_totalhigh.setVar(new RefLongVar(info[11]*suu));
	ni_si_freehigh.setVar(new RefLongVar(info[12]*suu));
	// These four counts come from separate WinPeer calls, one per function named in the field
	// tips.
	ni_procs.setVar(new RefIntVar(WinPeer.get_nprocs()));
	ni_procsconf.setVar(new RefIntVar(WinPeer.get_nprocs_conf()));
	ni_physpages.setVar(new RefIntVar(WinPeer.get_phys_pages()));
	ni_avphyspages.setVar(new RefIntVar(WinPeer.get_avphys_pages()));
	if (driver.isLinux64 && driver.linux_targetarch.equals("x86_64"))
	{
		// Resolves the test program relative to the home path; a missing file yields "?" without
		// running anything.
		String testia32 = XXAP.getHomePath("../program/testia32");
		if (new MoiFile(testia32).exists() == false)
			txt_ia32.setVar(new RefStringVar("?")); // Test file is missing.
		else
		{
			String[] cmdarray = new String[] { testia32 };
			try
			{
				// Blocks the timer thread until the program exits; exit status 0x20 (32) shows
				// "Yes", any other status "?".
				if (Runtime.getRuntime().exec(cmdarray).waitFor() == 0x20)
					txt_ia32.setVar(new RefStringVar("Yes"));
				else
					txt_ia32.setVar(new RefStringVar("?"));
			}
			catch (IOException opc)
			{
				// An IOException, for example when the program cannot be started, shows "No"; any
				// other failure, including an interrupted wait, shows "?".
				txt_ia32.setVar(new RefStringVar("No"));
			}
			catch (Exception opc)
			{
				txt_ia32.setVar(new RefStringVar("?"));
			}
		}
	}
	// Reports "Yes" only when the effective user id is 0.
	txt_su.setVar(new RefStringVar((WinPeer.geteuid() == 0) ? "Yes" : "No"));
}

public void muiAction(Object source, Object param1, Object param2)
{
	// Only action code 256 from the standard button closes the dialog; other codes from it are
	// ignored.
	if (source.equals(btn_std))
		if (param1 instanceof Integer)
			switch (((Integer) param1).intValue())
			{
			case 256:
				dispose();
				break;
			}
	// Identity comparison; the reset takes effect on the timer thread's next tick, when it takes
	// fresh baselines.
	if (source == btn_resettimer)
		timerinit = true;
}
}
