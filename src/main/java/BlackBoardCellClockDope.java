/*---------------------------------------------------------------------------*\
|*  BlackBoardCellClockDope -- per-cell clock data
|*===========================================================================*/
class BlackBoardCellClockDope {
	/**
	 * Both defaults are always overwritten by the only constructor, which takes the caller's
	 * current time and update period unchanged.
	 */
	int updateperiod  = 1000;
	long timelast  = 0;

	public BlackBoardCellClockDope(long timenow, int updateperiod1) {
		updateperiod = updateperiod1;
		timelast = timenow;
	}
}
