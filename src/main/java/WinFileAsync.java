/**
 * Runs one WinFile read or write on a separate thread and lets the caller wait for, or poll, its
 * transferred byte count. Calls must go ioInit, then isIODone or waitTilDone, then
 * waitTilDoneAndReset before the next ioInit, because the inuse flag rejects a second start with
 * IllegalStateException. The worker is a new Thread that wraps this object as its Runnable; this
 * Thread object itself is not started.
 */
class WinFileAsync extends Thread {

    protected volatile boolean inuse = false;
    protected volatile boolean done = false;
    protected volatile int donecnt = 0;
    protected volatile long data;
    protected volatile int cnt;
    protected volatile int offseta;
    protected volatile int offsetb;
    protected volatile int rw;
    protected volatile WinFile winfile;
    protected volatile Thread thrd;
    /**
     * With stats on, stat1, stat2 and stat3 record millisecond stamps for the start request, the
     * start of run and the end of the I/O.
     */
    protected boolean stats = false;
    long stat1 = 0,
            stat2 = 0,
            stat3 = 0;

    public
    WinFileAsync() {
    }

    public
    WinFileAsync(boolean stats) {
        this.stats = stats;
    }

    public
    WinFileAsync(WinFile file,
                 long data,
                 int cnt,
                 int offseta,
                 int offsetb,
                 int rw) {
        ioInit(file, data, cnt, offseta, offsetb, rw);
    }

    public
    void ioInit(WinFile file, long data, int cnt, int offseta, int offsetb, int rw) {
        // Claiming inuse under the lock stops two callers from both starting an operation on this
        // object.
        synchronized (this) {
            if (inuse) {
                throw new IllegalStateException();
            }
            inuse = true;
        }
        stat1 = stat2 = stat3 = 0;    // stats
        done = false;
        donecnt = 0;
        this.data = data;
        this.cnt = cnt;
        this.offseta = offseta;
        this.offsetb = offsetb;
        this.winfile = file;
        this.rw = rw;
        startThread();
    }

    protected
    void startThread() {
        if (stats) {
            stat1 = WinPeer.QueryPerformanceMillis();
        }
        thrd = new Thread(MuiSystem.theDefaultThreadGroup, this);
        thrd.start();
    }

    public
    void run() {
        if (stats) {
            stat2 = WinPeer.QueryPerformanceMillis(); // stats
        }
        // 'r' reads; any other rw value writes.
        if (rw == 'r') {
            donecnt = winfile.readFile(
                    data,
                    cnt,
                    offseta,
                    offsetb);
        } else {
            donecnt = winfile.writeFile(
                    data,
                    cnt,
                    offseta,
                    offsetb);
        }
        if (stats) {
            stat3 = WinPeer.QueryPerformanceMillis(); // stats
        }
        // done is set before notifyAll is called under the monitor, so a waiter that found done
        // false is already inside wait() and gets woken.
        done = true;
        synchronized (this) {
            notifyAll();
        }
    }

    synchronized public
    boolean isInUse() {
        return inuse;
    }

    public
    boolean isIODone() {
        return done;
    }

    public
    int getXferCount() {
        return donecnt;
    }

    public
    void waitTilDone() {
        synchronized (this) {
            if (!inuse) {
                return;
            }
        }
        synchronized (this) {
            // An interrupt ends the wait early, so done may still be false when this returns.
            if (!done) {
                try {
                    wait();
                } catch (InterruptedException z) {
                }
            }
        }
    }

    public
    void waitTilDoneAndReset() {
        Thread t;

        synchronized (this) {
            if (!inuse) {
                return;
            }
        }
        // Joining the worker after the wake-up makes sure run has fully returned before inuse is
        // cleared and the object can be reused.
        waitTilDone();
        try {
            t = thrd;
            if (t != null) {
                t.join();
            }
        } catch (InterruptedException z) {
        }
        thrd = null;
        synchronized (this) {
            inuse = false;
        }
    }
}
