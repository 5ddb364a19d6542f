import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.DateFormat;
import java.util.Date;

/**
 *  This provides a dialogue to get a date from the user.  The
 *  current date is also displayed.
 */
class PickDatePanel extends MuiPanel implements MuiInputee, Runnable {
	private MuiInputee notifee;
	private Date date;
	private DateFormat dateFormat;
	private MuiNumInput ni_date;
	private MuiNumInput ni_curdate;
	private volatile Thread thrd = null;
	private volatile boolean thrdflag = false;

	/**
	 *  Creates a <code>PickDatePanel</code>.
	 *@param notifee the notifee
	 *@param frase the frase for <code>PickDatePanel</code>
	 *@param label the label
	 *@param scriptLabel the label the script uses
	 *@param curlabel the label for the current date
	 *@param curscriptlabel the script label for the current date
	 *@param date the date
	 *@param dateFormat the format for the date
	 *@param wide the number of characters wide
	 */
	public PickDatePanel(MuiInputee notifee, MoiFrase frase, String label,
		String scriptLabel, String curlabel, String curscriptlabel, Date date,
		DateFormat dateFormat, int wide, int flags) {
		// '\0' is passed when no restrict character is given.
		this(notifee, frase, label, scriptLabel, curlabel, curscriptlabel,
			date, dateFormat, wide, flags, '\0');
	}

	/**
	 *  Creates a <code>PickDatePanel</code>.
	 *@param notifee the notifee
	 *@param frase the frase for <code>PickDatePanel</code>
	 *@param label the label
	 *@param scriptLabel the label the script uses
	 *@param curlabel the label for the current date
	 *@param curscriptlabel the script label for the current date
	 *@param date the date
	 *@param dateFormat the format for the date
	 *@param wide the number of characters wide
	 */
	public PickDatePanel(MuiInputee notifee, MoiFrase frase, String label,
		String scriptLabel, String curlabel, String curscriptlabel, Date date,
		DateFormat dateFormat, int wide, int flags, char restrictChar) {
		// date must not be null. This same object is kept and later changed in place.
		this.notifee = notifee;
		this.date = date;
		this.dateFormat = dateFormat;
		// A zero width falls back to MuiStyle.strWidth.
		ni_date = new MuiNumInput(this, frase, label, scriptLabel, new RefLongVar(
			date.getTime()), new MoiConstraintDate(dateFormat, restrictChar),
			new MoiStrDates(dateFormat, restrictChar), null, wide != 0 ? wide
			: MuiStyle.strWidth, flags | 0x8000000);
		// This read-only field shows the system time, refreshed every second by run().
		ni_curdate = new MuiNumInput(this, frase, curlabel, curscriptlabel,
			new RefLongVar(new Date(WinPeer.sysTimeMillis()).getTime()),
			null, new MoiStrDates(dateFormat, restrictChar), null,
			wide != 0 ? wide : MuiStyle.strWidth, false, flags |
			0x8000403);

		swingSetLayout(new GridBagLayout());
		AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST,
			ni_date);
		AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST,
			ni_curdate);

		thrd = new Thread(MuiSystem.theDaemonThreadGroup, this,
			MuiSystem.theThreadNamePrefix+"-PickDate");
		thrd.setDaemon(true);
		// The flag is set before start so that run() does not exit at once.
		thrdflag = true;
		thrd.start();
	}

	public void muiAction(Object who, Object what, Object howmuch) {
		if (who.equals(ni_date)) {
			// The held Date, possibly the caller's own, is updated in place. The notifee gets a
			// clone, so it cannot alter the panel's date.
			date.setTime(((RefLong)ni_date.getTheVar()).get());
			if (notifee != null)
				notifee.muiAction(this, date.clone(), null);
		}
	}

	public void setDate(Date date) {
		this.date = date;
		ni_date.setVar(new RefLongVar(date.getTime()));
	}

	public Date getTheDate() {
		return date;
	}

	/**
	 *  Enable or disable component.
	 *@param canAct enable if true else disable
	 *@param what parts of the component we care about
	 */
	public void setActive(boolean canAct, int what) {
		ni_date.setActive(canAct, what);
		// The current-date field stays inactive whatever canAct is.
		ni_curdate.setActive(false, 3);
	}

		/**
		 *  Call <code>stoprun()</code>.
		 */
		protected void finalize() throws Throwable {
			this.stoprun();
			super.finalize();
		}

		/**
		 *  Call <code>stoprun()</code>.
		 */
		public void dispose() {
			this.stoprun();
			super.dispose();
		}

		/**
		 *  Halts the thread.
	 */	
	private void stoprun() {
		// Clearing the flag first ends the loop even if the interrupt lands outside sleep. The
		// interrupt wakes a sleeping worker, and join waits for it to end. The worker never joins
		// itself, which would block forever.
		thrdflag = false;
		Thread t = thrd;
		if (t != null && t != Thread.currentThread()) {
			try {
				t.interrupt();
				t.join();
			}
			catch (InterruptedException ie) {
			}
			thrd = null;
		}
	}

	public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		while (thrdflag) {
			try {
				Thread.sleep(1000L);
			}
			catch (InterruptedException ie) {
				// An interrupt ends the loop at once instead of waiting for the flag check.
				break;
			}
			ni_curdate.setVar(new RefLongVar(WinPeer.sysTimeMillis()));
		}
	}
}
