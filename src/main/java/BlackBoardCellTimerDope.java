/**
 * Pairs a timer cell's period with its last time value.
 */
class BlackBoardCellTimerDope {

	int timeperiod = 500;
	long timelast = 0;
	public BlackBoardCellTimerDope(long timelast, int timeperiod) {
		this.timeperiod = timeperiod;
		this.timelast = timelast;
	}
}
