import java.util.Date;

/**
 * Fires when the clock reaches the time of day in date, either by exact millisecond match or when
 * the distance to it shrinks and then grows.
 */
class TriggerTime implements Trigger {
    Date date;
    long lastdelta = 0;
    boolean hit = false;		// true if once satisfied requrement
    boolean negslope = false;	// true once the delta has begun to shrink

    boolean ignoreHour = false;
    boolean ignoreMin = false;
    boolean ignoreSec = false;

    public TriggerTime(Date date) {
	this.date = date;
    }
    public TriggerTime(Date date, boolean ignoreHour, boolean ignoreMin, boolean ignoreSec) {
	this.date = date;
	this.ignoreHour = ignoreHour;
	this.ignoreMin = ignoreMin;
	this.ignoreSec = ignoreSec;
    }
    public void arm() {
	lastdelta = 0;
	hit = false;
	negslope = false;
    }
    /**
     * Leaves all state alone, so a hit persists until arm().
     */
    public void disarm() {
    }

    public boolean fired() {
	if (hit)			// we've hit, keep saying so
	    return true;
	Date now = new Date(WinPeer.sysTimeMillis());
	// compare only the time of day, and only the fields not ignored
	now.setYear(date.getYear());
	now.setMonth(date.getMonth());
	now.setDate(date.getDate());
	if (ignoreHour)
	    now.setHours(date.getHours());
	if (ignoreMin)
	    now.setMinutes(date.getMinutes());
	if (ignoreSec)
	    now.setSeconds(date.getSeconds());
	long d = date.getTime();
	long n = now.getTime();
	if (d == n) {
	    hit = true;
	    return true;			// bingo, good enough for me
	}
	long delta = Math.abs(d - n);
	// Zero marks the first sample, and arm() resets it.
	if (lastdelta == 0) {		// first time, can't compare
	    lastdelta = delta;
	    hit = false;
	    return false;
	}
	if (! negslope) {
	    if (delta < lastdelta)
		negslope = true;	// start curving down
	    lastdelta = delta;
	    hit = false;
	    return false;
	}
	// tricky case, found the bend
	if (delta > lastdelta)
	    hit = true;			// delta grew again: the target time
				// has been passed
	lastdelta = delta;
	return hit;
    }

    public void destruct() {
    }
}
