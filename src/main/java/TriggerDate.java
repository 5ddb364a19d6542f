import java.util.Date;

class TriggerDate implements Trigger {
	Date date;
	public TriggerDate(Date date) {this.date = date;}
	// Arm trigger but don't start or stop capture
	public void arm() {};
	// Disarm trigger
	public void disarm(){};
	// See if the trigger has been fired
	public boolean fired() {
		// True once the current system time is strictly after date, and stays true.
		return new Date(WinPeer.sysTimeMillis()).after(date);
	}
	public void destruct(){};
}
