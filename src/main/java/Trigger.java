/**
 * Polled trigger: arm, poll fired until true, disarm, then destruct.
 */
interface Trigger {
	// Arm trigger but don't start or stop capture
	public void arm();
	// Disarm trigger
	public void disarm();
	// See if the trigger has been fired
	public boolean fired();
	public void destruct();
}
