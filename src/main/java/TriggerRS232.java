/**
 * Fires when the awaited byte arrives on a serial port, then stays fired until arm() or disarm().
 */
class TriggerRS232 implements Trigger {
    protected boolean hit = false;				// true once the awaited byte
							// has been read, until the
							// next call to arm/disarm
    protected long fd =				// file descriptor opened
    	UtilPeer.rs232InvalidFd();
    protected boolean opened = false; 		// true if fd must be closed
    protected int waitfor; 			// byte value to wait for,
					// -1 for any character

    public TriggerRS232(int waitfor, SerialControlParms parms) {
	// The port name is passed without its first character.
	fd = UtilPeer.rs232init2(		// open the serial port
		parms.port.substring(1),
		parms.baud,
		parms.bits,
		parms.parity,
		parms.stopbits,
		parms.flow
	);
	if (fd == UtilPeer.rs232InvalidFd()) {
	    String s = "";
	    if (parms instanceof RS232SerialControlParms)
		s = ((RS232SerialControlParms)parms).portName();
	    ErrLog.postError(null,		// couldn't open!
		       new Frase(
			StringX.format(
			    SerialControlException.mesgNoPort,
			    s
			)
		       )
	    );
	    // Thrown after the error is posted, so no trigger is ever built around an invalid
	    // descriptor.
	    throw new IllegalArgumentException();
	}
	this.waitfor = waitfor;
	opened = true;
    }

    /**
     * Wraps a descriptor opened elsewhere; opened stays false, so destruct() never closes it.
     */
    public TriggerRS232(int waitfor, int fileDescriptor) {
	fd = fileDescriptor;
	this.waitfor = waitfor;
    }

    public void arm() {
	hit = false;
    }

    public void disarm() {
	hit = false;
    }

    public boolean fired() {
	if (hit)			// we've already hit
	    return hit;			// return the same result
	if (UtilPeer.rs232readready(fd) == 0)
	    return false;		// not ready for input
	byte a[] = new byte[1];
	// Only one byte is read per call; a byte that does not match is consumed and lost.
	if (UtilPeer.rs232read(fd, a, 1) != 1)
	    return false;		// no input available
	// a[0] is signed, so it is also compared as an unsigned value from 0 to 255.
	if (a[0] == waitfor || (a[0] & 0xFF) == waitfor || waitfor == -1)
		hit = true;
	return hit;
    }

    /**
     * Resetting fd and opened makes a repeated call, such as from finalize(), a no-op.
     */
    public synchronized void destruct() {
	if (opened) {
	    UtilPeer.rs232close(fd);
	    fd = UtilPeer.rs232InvalidFd();
	    opened = false;
	}
    }

    protected void finalize()			//(internal)
    throws Throwable {
	destruct();
	super.finalize();
    }
}
