/**
 * Reports fired on every poll, so nothing is waited for.
 */
class TriggerNop implements Trigger {
	// Arm trigger but don't start or stop capture
	public void arm() {};
	// Disarm trigger
	public void disarm(){};
	// See if the trigger has been fired
	public boolean fired() {
		return true;
	}
	public void destruct(){};
}
