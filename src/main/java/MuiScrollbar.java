/*
 * Scrollbar that passes its adjustment events to a single listener, either at once or coalesced
 * once setAccumulationTime is set. While events keep arriving, each one replaces the stored event
 * and pushes the deadline forward. A worker thread polls every 10 ms and posts a ScrollEvent to
 * the system event queue once the deadline passes. Its dispatch then hands the latest stored event
 * to whichever listener is registered at that time.
 */
import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

class MuiScrollbar
	extends Scrollbar
	implements AdjustmentListener, Runnable
{
	protected AdjustmentListener listener;
	/**
	 * Accumulation time in milliseconds; 0 delivers each event directly.
	 */
	protected int delayperiod = 0;
	protected AdjustmentEvent delayevent = null;
	protected volatile long lasteventtime = 0;
	protected volatile long poptime = 0;
	protected volatile Thread thrd;
	protected volatile boolean thrdflag = true;


	public MuiScrollbar(int orientation, int value, int visible, int minimum, int maximum) {
		super(orientation, value, visible, minimum, maximum);
		// this instance receives the events and forwards them to the single registered listener
		super.addAdjustmentListener(this);
	}
	
	public void adjustmentValueChanged(AdjustmentEvent e) {
		AdjustmentListener alsn = listener;
		if (alsn == null) return;
		if (delayperiod == 0) {
			alsn.adjustmentValueChanged(e);
			return;
		}
		AdjustmentEvent adev = null;
		AdjustmentEvent adev2 = null;
		long nowtime = System.currentTimeMillis();
		// Each delayed event starts another worker; the first to fire clears delayevent, which
		// makes the others exit.
		synchronized(this) {
			delayevent = e;
			poptime = nowtime + delayperiod;
			if (delayevent != null) {
				thrd = new Thread(MuiSystem.theDefaultThreadGroup, this);
				thrd.start();
			}
		}
		if (adev != null && adev2 != null) {
			alsn.adjustmentValueChanged(e);
		}
	}
	
	public synchronized void addAdjustmentListener(AdjustmentListener l) {
		// only a single listener is kept
		listener = l;
	}

	public synchronized void removeAdjustmentListener(AdjustmentListener l) {
		if (listener == l) {
			listener = null;
		}
	}
	
	public void setAccumulationTime(int millis) {
		delayperiod = millis;
	}
	
	protected void finalize() throws Throwable {
		Thread t = thrd;
		if (t != null && t != Thread.currentThread())
			try {
				// Clearing thrdflag and interrupting ends the worker's loop before join waits for
				// it.
				thrdflag = false;
				t.interrupt();
				t.join();
			}
			catch (InterruptedException e) {}
		thrd = null;
		super.finalize();
	}

	public void run() {
		while (thrdflag) {
			try {
				Thread.sleep(10);
			}
			catch (InterruptedException e) {
				return;
			}
			if (!thrdflag || delayevent == null) {
				break;
			}
			if (poptime < System.currentTimeMillis()) {
				synchronized(this) {
					// Rechecked under the lock because a newer event may have moved the deadline;
					// the post is skipped while an event with the same id is still queued.
					if (poptime < System.currentTimeMillis()) {
						if (Toolkit.getDefaultToolkit().getSystemEventQueue().peekEvent(2003) == null) {
							Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MuiScrollbar.ScrollEvent(this, delayevent));
						}
						delayevent = null;
						thrd = null;
					}
				}
				break; // at most one scroll event is posted per thread
			}
		}
	}
	
	public void setValue(int value) {
		super.setValue(value);
	}

	class ScrollEvent extends AWTEvent implements ActiveEvent {
		
		AdjustmentEvent adjustmentEvent;

		public ScrollEvent(MuiScrollbar source, AdjustmentEvent adevent) {
			super(source, 2003);
			adjustmentEvent = adevent;
		}
	
		/**
		 * Nothing is delivered once thrdflag is cleared or the listener has been removed.
		 */
		public void dispatch() {
			AdjustmentListener alsn;
			if (thrdflag == false
			|| (alsn = listener) == null
			|| adjustmentEvent == null) return;
			alsn.adjustmentValueChanged(adjustmentEvent);
		}
		
	}
	
}
