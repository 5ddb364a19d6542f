/**
 * Polled check during sequence capture. It returns -4 while the flag is non-zero. Without a delay
 * trigger, it returns -30 once the trigger fires. With one, the first firing arms the delay and
 * -30 follows when the delay fires. Otherwise it returns 0.
 */
class PIXCISeqAbort implements Jpxabortfunc {
	protected RefInt flag;
	protected Trigger trig, trigdelay;
	protected boolean trigged = false;

	public PIXCISeqAbort(RefInt flag, Trigger trig, Trigger trigdelay) {
		this.flag	   = flag;
		this.trig	   = trig;
		this.trigdelay = trigdelay;
	}

	public int abortfunc(int fn, int us_since_last) {
		if (flag.get() != 0)
			return -4;    // stop requested through flag
		if (trig != null && !trigged) {
			if (!trig.fired())
				return 0;
			trigged = true;
			if (trigdelay == null)
				return -30;
			else
				trigdelay.arm();
			return 0;
		} else if (trigged) {
			if (trigdelay != null && trigdelay.fired())
				return -30;
		}
		return 0;
	}

	public void	destruct()  {
	}
}
