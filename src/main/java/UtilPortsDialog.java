/*
 * Builds a non-modal dialog that reads or writes a 1, 2 or 4 byte I/O port once, or reads it again
 * and again on a background thread. It works on a copy of the kept UtilPortsParms. Each input
 * change reaches muiAction, which copies widget values into parms with getMuiInput and refreshes
 * limits and button states with setDisable. Button code 1 runs apply once, 16 starts run on a
 * daemon thread, and 32 and 2 end it through stopp. dispose stops the thread and hands parms back
 * as the keeper. apply and the parms updates in muiAction both lock the dialog, so a port access
 * never sees a half-updated parms.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.GridBagConstraints;

/**
*  I/O Ports dialog.
*/

class UtilPortsDialog extends MuiDialog implements MuiInputee, Runnable {
	/**
	 * Holds the operation as a char code, 'r', 'w' or 'R', which apply and setDisable compare
	 * against.
	 */
	protected MuiDoxInput dox_op;
	protected MuiDoxInput dox_bytes;
	protected MuiNumInput ni_port;
	protected MuiNumInput ni_val;
	/**
	 * Sleep time between repeated reads, passed straight to Thread.sleep, so it is in
	 * milliseconds.
	 */
	protected MuiNumInput ni_period;
	/**
	 * Working copy of the kept parameters; the keeper only sees it again when dispose calls
	 * setKeeper.
	 */
	protected UtilPortsParms parms;
	protected MuiStdBtn btn_std;

	/**
	 * Both fields are volatile because the GUI thread writes them while run reads thrdflag on each
	 * pass.
	 */
	protected volatile Thread thrd;
	protected volatile boolean thrdflag;	// thread "volatile" flag

	public UtilPortsDialog(MuiFrame frame) {
		super(frame, "I/O Ports", false, 100);

		MoiFrases moifr = new MoiFrases(getClass());
		setTitle(moifr, "I/O Ports");

// Parameters

		parms = UtilPortsParms.getKeeperCopy();

// Operations radiobox

		dox_op = new MuiDoxInput(this, new RefIntVar(parms.op),
			-1, true, 0);
		// The char given as each item's value is what lands in parms.op.
		dox_op.addItem(moifr, "I/O Port Read", 'r', true);
		dox_op.addItem(moifr, "I/O Port Write", 'w', true);
		dox_op.addItem(moifr, "I/O Port Read, Repeat", 'R', true);

// Bytes box

		dox_bytes = new MuiDoxInput(this, new RefIntVar(parms.bytes),
			-1, true, 0);
		// These widths are the cases in apply's switches; any other width makes apply do nothing.
		dox_bytes.addItem(moifr, "1 Byte Mode", 1, true);
		dox_bytes.addItem(moifr, "2 Byte Mode", 2, true);
		dox_bytes.addItem(moifr, "4 Byte Mode", 4, true);

// Numeric regions

		ni_period = new MuiNumInput(this, moifr, "Repeat Period", null,
			new RefDblVar(parms.period),
			new MoiConstraintDblTime(1., (double) Integer.MAX_VALUE),
			new MoiStrDblTime(102, 3, MuiStyle.intWidth,
			1., 6, 4, 2),
			new MoiIncDecDbl(.01), MuiStyle.intWidth, 4259840);

		// Port numbers are held in an int, so the range stops at Integer.MAX_VALUE.
		ni_port = new MuiNumInput(this, moifr, "Port Address", null,
			new RefIntVar(parms.port),
			new MoiConstraintLong(0, (long) Integer.MAX_VALUE),
			new MoiStrLong(16), new MoiIncDecLong(1L),
			MuiStyle.intWidth, 4259840);

		// The upper limit comes from the byte width at build time; setDisable rebuilds it whenever
		// the width changes.
		ni_val = new MuiNumInput(this, moifr, "Port Value", null,
			new RefLongVar(parms.val),
			new MoiConstraintLong(0L, LongX.mask(parms.bytes * 8)),
			new MoiStrLong(16), new MoiIncDecLong(1L),
			MuiStyle.intWidth, 4259840);

// Dialog buttons

		btn_std = new MuiStdBtn(this, 51);

// Initialize panels

		getMuiInput();
		// Must come after btn_std and ni_val exist, since setDisable touches both; it sets the
		// period field and buttons to match the kept operation.
		setDisable();

// Parameters panel

		MuiPanel parmspnl = new MuiPanel(new GridBagLayout());

		AwtX.gridBagAdd(parmspnl, 0, -1, 1, 3, GridBagConstraints.EAST, dox_bytes);
		AwtX.gridBagAdd(parmspnl, 0, -1, 1, 1, GridBagConstraints.EAST, ni_port,
						MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(parmspnl, 0, -1, 1, 1, GridBagConstraints.EAST, ni_val);
		AwtX.gridBagAdd(parmspnl, 0, -1, 1, 1, GridBagConstraints.EAST, ni_period);

		// A blank label makes an empty row between the numeric fields and the warning text.
		AwtX.gridBagAdd(parmspnl, 0, -1, 1, 1, GridBagConstraints.EAST, new Label(""));

		// Each Frase returned becomes its own label row under the inputs.
		Frase[] fs = Frase.roff(MuiStyle.labelFont(),
				MuiStyle.getFieldSize(MuiStyle.intWidth*3/2,
					MuiListInput.getDefaultFont()).width,
				moifr.ftext(
				"Warning: Misuse of these features may cause loss of data, or abruptly stop the computer!  Be careful!"));
		for (int ii = 0; ii < fs.length; ii++)
			AwtX.gridBagAdd(parmspnl, 0, -1, 1, 1, GridBagConstraints.EAST,
				new MuiLabel(fs[ii], MuiStyle.labelFont()));

// This dialog

		swingSetLayout(new BorderLayout());

		swingAdd("West", new MuiBox1(moifr, "Operations", dox_op));
		swingAdd("Center", new MuiBox1(moifr, "Parameters", parmspnl));
		swingAdd("South", btn_std);

		// pack runs first so the dialog has its final size before setDefaultLocation places it.
		pack();
		setDefaultLocation();
		setVisible(true);
	}

	public void dispose() {

		// The repeat thread is told to stop before parms becomes the keeper and the window goes
		// away.
		stopp();

		// The keeper becomes this very object, not a copy; the next dialog gets a fresh clone from
		// getKeeperCopy.
		UtilPortsParms.setKeeper(parms);
		super.dispose();
	}

	protected void finalize() throws Throwable {
		// Calling stopp again is harmless: it only clears the flag and interrupts a thread if one
		// was ever made.
		stopp();
		super.finalize();
	}

	protected void stopp() {
		// A local copy makes the null check and the interrupt act on the same thread object. The
		// flag is cleared first so the loop ends even if the interrupt comes while apply runs
		// rather than during sleep.
		Thread thrd = this.thrd;
		thrdflag = false;
		if (thrd != null)
			thrd.interrupt();
	}

	protected void setDisable() {

		// Keeps the value limit in step with the current width.
		ni_val.setConstraints(
			new MoiConstraintLong(0L, LongX.mask(parms.bytes * 8)));

		// Repeat mode enables the period field and button 16 and disables button 1; button 32
		// stays off until run turns it on.
		boolean repeat = parms.op == 'R';
		ni_period.setActive(repeat, 0);

		btn_std.setEnabled(1, !repeat);
		btn_std.setEnabled(16, repeat);
		btn_std.setEnabled(32, false);
	}

	protected void getMuiInput() {
		parms.op = dox_op.getTheVar().get();
		parms.bytes = dox_bytes.getTheVar().get();
		// The double period is cut to an int, so 250.7 becomes 250 ms.
		parms.period = (int) ((RefDbl) ni_period.getTheVar()).get();
		parms.port = ((RefInt) ni_port.getTheVar()).get();
		parms.val = ((RefLong) ni_val.getTheVar()).get();
	}

/**
*  Possibly Apply port IO.
*/
	private synchronized void apply() {

		// 'r' and 'R' read; any other op writes.
		if (parms.op == 'r' || parms.op == 'R')
			switch (parms.bytes) {
				case 1:
					parms.val = UtilPeer.in1p(parms.port);
					break;
				case 2:
					parms.val = UtilPeer.in2p(parms.port);
					break;
				case 4:
					// Keeps only the low 32 bits, so an int result of -1 is stored as 4294967295
					// rather than as a negative long.
					parms.val = UtilPeer.in4p(parms.port) & 0xFFFFFFFFL;
					break;
			}
		else
			switch (parms.bytes) {
				case 1:
					// The value is held within the width's limit by ni_val's constraint before it
					// is narrowed to int.
					UtilPeer.out1p(parms.port, (int) parms.val);
					break;
				case 2:
					UtilPeer.out2p(parms.port, (int) parms.val);
					break;
				case 4:
					UtilPeer.out4p(parms.port, (int) parms.val);
					break;
			}

		// After a read, the fetched value goes back into the Port Value field so it shows on
		// screen.
		if (parms.op == 'r' || parms.op == 'R')
			ni_val.setVar(new RefLongVar(parms.val));
	}

/**
*  Interfaces.
*/
	public void muiAction(Object source, Object arg1, Object arg2) {

		synchronized (this) {
			// A period change only updates parms; it does not change what is enabled. The field
			// stays editable while repeating, and run's next sleep uses the new value.
			if (source.equals(ni_period)) {
				getMuiInput();
				return;
			}

			// Any other input change can alter op or width, so the limits and button states are
			// rebuilt as well.
			if (source instanceof MuiInput) {
				getMuiInput();
				setDisable();
			}
		}

		// Button codes are handled outside the first lock; each branch takes the lock itself where
		// it needs it.
		if (source.equals(btn_std) && arg1 instanceof Integer)
			switch (((Integer) arg1).intValue()) {
				case 2:
					synchronized (this) {
						stopp();
					}
					dispose();
					break;

				case 1:

					// On each platform named here, the port call is skipped and ErrLog.postNoOS
					// reports it.
					if (WinPeer.isWinNT() || WinPeer.isWinXP() ||
						WinPeer.isWinVS() || WinPeer.isWin7() ||
						WinPeer.isWin810() || WinPeer.isWinXPx64() ||
					    WinPeer.isWinVSx64() || WinPeer.isWin7x64() ||
					    WinPeer.isWin81011x64() || WinPeer.isWinS03() ||
						WinPeer.isWin2K() || WinPeer.isLinux())	{

						ErrLog.postNoOS(this);
						break;
					}
					apply();
					break;

				// The daemon flag keeps this thread from holding the JVM open. Each press makes a
				// new thread, and thrd points to the newest one.
				case 16:
					synchronized (this) {
						thrdflag = true;
						thrd = new Thread(MuiSystem.theDaemonThreadGroup,
							this, MuiSystem.theThreadNamePrefix+"-I/OPort");
						thrd.setDaemon(true);
						thrd.start();
					}
					break;

				case 32:
					synchronized (this) {
						stopp();
					}
					break;
			}
	}

/**
*  The repeat thread.
*/
	public void run() {

		// Same platform test as a single apply; returning here leaves every input and button
		// untouched.
		if (WinPeer.isWinNT() || WinPeer.isWinXP() || WinPeer.isWinVS() ||
			WinPeer.isWin7() || WinPeer.isWin810() || WinPeer.isWinXPx64() ||
			WinPeer.isWinVSx64() || WinPeer.isWin7x64() || WinPeer.isWin81011x64() ||
			WinPeer.isWinS03() || WinPeer.isWin2K() || WinPeer.isLinux()) {

			ErrLog.postNoOS(this);
			return;
		}

		// Locks op, width, port and value for the length of the run, leaving only the period
		// editable, and makes button 32 the way to stop.
		dox_op.setActive(false, 3);
		dox_bytes.setActive(false, 3);
		ni_port.setActive(false, 3);
		ni_val.setActive(false, 3);
		btn_std.setEnabled(17, false);
		btn_std.setEnabled(32, true);

		// The loop ends when stopp clears thrdflag or interrupts the sleep. The finally block
		// turns the inputs back on even if apply throws.
		try { while (thrdflag) {
			apply();
			try { Thread.sleep(parms.period); }
			catch (InterruptedException ee) { break; }
		} } finally {
			dox_op.setActive(true, 0);
			dox_bytes.setActive(true, 0);
			ni_port.setActive(true, 0);
			ni_val.setActive(true, 0);
		}
	
		// Puts the buttons back into the state that the current op calls for.
		setDisable();
	}
}
