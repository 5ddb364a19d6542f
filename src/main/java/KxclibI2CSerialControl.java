/**
 * Gives register access to an I2C device on a board unit through the SerialControl interface, so
 * code written for serial ports can read and write device registers. Three constructors delegate
 * to the six-argument one, which stores every setting and then calls open(parms). open() sets the
 * opened flag only when parms.open is nonzero. The byte and short ioctlread and ioctlwrite pairs
 * call pxlib.ioctl_byte or ioctl_short and turn any library failure into a SerialControlException.
 * The receive and transmit queue methods return false, 0 or null, or do nothing.
 */
class KxclibI2CSerialControl extends SerialControl {

    private Kpxlib pxlib;
    /**
     * Bit map of the board units addressed. When it is 0, the byte and short ioctl methods skip
     * the library and throw the error at their end.
     */
    private int unitmap;
    /**
     * When negative, the byte and short ioctl methods take the device address from the upper 16
     * bits of devregnum instead of from this field.
     */
    private int deviceadrs;
    /**
     * Chooses between two command codes passed to the library. In the short variants it also
     * raises the register's hex width in error messages from 2 to 4.
     */
    private boolean regadrs16;
    private String title;
    /**
     * Read by isOpen, xmtReady and rcvHasDataUnread, but not by any ioctl method.
     */
    private boolean opened;

    private SerialControlParms rs232parm;

    private MuiInputee notifee;
    private int xmtcount = 0, rcvcount = 0;

    public KxclibI2CSerialControl(Kpxlib pxlib, int unitMap, String title, int deviceAdrs, MuiInputee notifee) {
	// The default parameters have open 0, so the instance is built closed. notifee is assigned
	// only after the delegated constructor has already run open().
	this(pxlib, unitMap, title, deviceAdrs, new KxclibI2CSerialControlParms(), false);
	this.notifee = notifee;
    }

    public KxclibI2CSerialControl(Kpxlib pxlib, int unitMap, String title, int deviceAdrs) {
	this(pxlib, unitMap, title, deviceAdrs, new KxclibI2CSerialControlParms(), false);
    }

    public KxclibI2CSerialControl(Kpxlib pxlib, int unitMap, String title, int deviceAdrs, boolean regadrs16) {
	this(pxlib, unitMap, title, deviceAdrs, new KxclibI2CSerialControlParms(), regadrs16);
    }

    public KxclibI2CSerialControl(Kpxlib pxlib, int unitMap, String title, int deviceAdrs, SerialControlParms rs232Parms,
	    boolean regadrs16) {
	opened = false;
	this.pxlib = pxlib;
	this.unitmap = unitMap;
	rs232parm = rs232Parms;
	this.title = title;
	this.deviceadrs = deviceAdrs;
	this.regadrs16 = regadrs16;
	// Must come after the fields are set, because open() reads rs232parm.
	open(rs232parm);
    }

    @Override
    public String portName() {
	// With more than one unit, MathX.ilog2a(unitmap) is inserted so that ports on different units
	// carry their unit number.
	if (pxlib.nUnits() > 1)
	    return pxlib.getBoardName() + pxlib.getBoardUnitNoun() + " " + MathX.ilog2a(unitmap) + " " + title;
	else
	    return pxlib.getBoardName() + " " + title;
    }

    @Override
    public synchronized void destruct() {
	close();
    }

    @Override
    public boolean isOpen() {
	return opened;
    }

    /**
     * The I2C device address that reads and writes go to.
     */
    public int getAdrs() {
	return deviceadrs;
    }

    /**
     * Takes effect on the next ioctl call, because each call reads deviceadrs again.
     */
    public void setAdrs(int deviceAdrs) {
	this.deviceadrs = deviceAdrs;
    }

    @Override
    public synchronized void close() {
	if (opened) {
	    opened = false;
	}
	xmtcount = rcvcount = 0;
    }

    @Override
    public synchronized boolean open() {
	// Closing first clears the flag and the counters, so reopening with open 0 leaves the port
	// closed. Success is still reported, so callers must check isOpen.
	close();

	if (rs232parm.open == 0)
	    return true;

	opened = true;
	return true;
    }

    @Override
    public synchronized boolean open(SerialControlParms rs232Parms) {
	rs232parm = rs232Parms;
	return open();
    }

    public SerialControlParms getTheParms() {
	return rs232parm;
    }

    public SerialControlParms getParms() {
	// Unlike getTheParms, which hands out the held object itself, this returns rs232parm.clone().
	return (SerialControlParms) rs232parm.clone();
    }

    @Override
    public boolean xmtReady() {
	if (!isOpen())
	    return false;
	return true;
    }

    @Override
    public void xmt(byte[] xmtbytes) {
    }

    // write
    // a negative deviceadrs means the device address is in the upper 16 bits of devregnum
    @Override
    public int ioctlwrite(int devregnum, byte[] data) throws SerialControlException {
	try {
	    // With unitmap 0, no library call is made and control falls through to the throw below.
	    if (unitmap == 0) {
	    } else {
		// Packed form: devregnum 0x00500012 passes register 0x0012 and device address 0x50. The
		// final argument, 1 here and 0 in the reads, is the only difference from ioctlread.
		if (deviceadrs < 0) {
		    pxlib.ioctl_byte(0, unitmap, devregnum & 0x0000FFFF, regadrs16 ? IntX.CCC(73, 50, 68) : IntX.CCC(73, 50, 67),
			    devregnum >> 16, data, 1, 1);
		} else {
		    pxlib.ioctl_byte(0, unitmap, devregnum, regadrs16 ? IntX.CCC(73, 50, 68) : IntX.CCC(73, 50, 67), deviceadrs, data,
			    1, 1);
		}
		return 0;
	    }
	} catch (JpxerrnoException ce) {
	    // reported by the exception below
	}

	// Reached on a library failure or when unitmap is 0. It always uses code -22, drops the
	// JpxerrnoException's detail, and prints the device and the register in uppercase hex joined
	// by a colon.
	if (deviceadrs < 0) {
	    throw new SerialControlException(-22, " " + "I2C Write Error: " + "Adrs="
		    + IntX.toUpperCaseHex(devregnum >> 16, 2) + ":"
		    + IntX.toUpperCaseHex(devregnum & 0x0000FFFF, 2));
	} else {
	    throw new SerialControlException(-22, " " + "I2C Write Error: " + "Adrs="
		    + IntX.toUpperCaseHex(deviceadrs, 2) + ":" + IntX.toUpperCaseHex(devregnum, 2));
	}
    }

    // read
    @Override
    public int ioctlread(int devregnum, byte[] data) throws SerialControlException {
	// Mirrors ioctlwrite(int, byte[]), except that it passes 0 as the final argument.
	try {
	    if (unitmap == 0) {
	    } else {
		if (deviceadrs < 0) {
		    pxlib.ioctl_byte(0, unitmap, devregnum & 0x0000FFFF, regadrs16 ? IntX.CCC(73, 50, 68) : IntX.CCC(73, 50, 67),
			    devregnum >> 16, data, 1, 0);
		} else {
		    pxlib.ioctl_byte(0, unitmap, devregnum, regadrs16 ? IntX.CCC(73, 50, 68) : IntX.CCC(73, 50, 67), deviceadrs, data,
			    1, 0);
		}
		return 0;
	    }
	} catch (JpxerrnoException ce) {
	    // reported by the exception below
	}

	if (deviceadrs < 0) {
	    throw new SerialControlException(-22, " I2C Read Error:" + " Adrs="
		    + IntX.toUpperCaseHex(devregnum >> 16, 2) + ":"
		    + IntX.toUpperCaseHex(devregnum & 0x0000FFFF, 2));
	} else {
	    throw new SerialControlException(-22, " I2C Read Error:" + " Adrs="
		    + IntX.toUpperCaseHex(deviceadrs, 2) + ":" + IntX.toUpperCaseHex(devregnum, 2));
	}
    }

    // write
    @Override
    public int ioctlwrite(int devregnum, short[] data) throws SerialControlException {
	// Same flow as the byte write, but through ioctl_short with the other pair of command codes.
	try {
	    if (unitmap == 0) {
	    } else {
		if (deviceadrs < 0) {
		    pxlib.ioctl_short(0, unitmap, devregnum & 0x0000FFFF, regadrs16 ? IntX.CCC(73, 52, 68) : IntX.CCC(73, 52, 67),
			    devregnum >> 16, data, 1, 1);
		} else {
		    pxlib.ioctl_short(0, unitmap, devregnum, regadrs16 ? IntX.CCC(73, 52, 68) : IntX.CCC(73, 52, 67), deviceadrs, data,
			    1, 1);
		}
		return 0;
	    }
	} catch (JpxerrnoException ce) {
	    // reported by the exception below
	}

	// Unlike the byte variants, which always pass width 2, the register's hex width grows to 4
	// when regadrs16 is set.
	if (deviceadrs < 0) {
	    throw new SerialControlException(-22, " " + "I2C Write Error: " + "Adrs="
		    + IntX.toUpperCaseHex(devregnum >> 16, 2) + ":"
		    + IntX.toUpperCaseHex(devregnum & 0x0000FFFF, regadrs16 ? 4 : 2));
	} else {
	    throw new SerialControlException(-22, " " + "I2C Write Error: " + "Adrs="
		    + IntX.toUpperCaseHex(deviceadrs, 2) + ":"
		    + IntX.toUpperCaseHex(devregnum, regadrs16 ? 4 : 2));
	}
    }

    // read
    @Override
    public int ioctlread(int devregnum, short[] data) throws SerialControlException {
	try {
	    if (unitmap == 0) {
	    } else {
		if (deviceadrs < 0) {
		    pxlib.ioctl_short(0, unitmap, devregnum & 0x0000FFFF, regadrs16 ? IntX.CCC(73, 52, 68) : IntX.CCC(73, 52, 67),
			    devregnum >> 16, data, 1, 0);
		} else {
		    pxlib.ioctl_short(0, unitmap, devregnum, regadrs16 ? IntX.CCC(73, 52, 68) : IntX.CCC(73, 52, 67), deviceadrs, data,
			    1, 0);
		}
		return 0;
	    }
	} catch (JpxerrnoException ce) {
	    // reported by the exception below
	}

	if (deviceadrs < 0) {
	    throw new SerialControlException(-22, " I2C Read Error:" + " Adrs="
		    + IntX.toUpperCaseHex(devregnum >> 16, 2) + ":"
		    + IntX.toUpperCaseHex(devregnum & 0x0000FFFF, regadrs16 ? 4 : 2));
	} else {
	    throw new SerialControlException(-22, " I2C Read Error:" + " Adrs="
		    + IntX.toUpperCaseHex(deviceadrs, 2) + ":"
		    + IntX.toUpperCaseHex(devregnum, regadrs16 ? 4 : 2));
	}
    }

    // write
    @Override
    public int ioctlwrite(int devregnum, int[] data) throws SerialControlException {
	return 0;
    }

    // read
    @Override
    public int ioctlread(int devregnum, int[] data) throws SerialControlException {
	return 0;
    }

    // I2C access has no receive or transmit queue; the methods below are stubs
    @Override
    public boolean rcvPollAndQueue() {
	return false;
    }

    @Override
    public void rcvDataListener() {
    }

    @Override
    public boolean rcvHasDataUnread() {
	if (!isOpen())
	    return false;
	return false;
    }

    @Override
    public boolean xmtDataQueued() {
	return false;
    }

    @Override
    public int xmtCount() {
	return 0;
    }

    @Override
    public int rcvCount() {
	return 0;
    }

    @Override
    public int rcvNextByte() {
	return 0;
    }

    @Override
    public void rcvMergeElements() {
    }

    @Override
    public byte[] rcvQueueElementAt(int element) {
	return null;
    }

    @Override
    public void rcvQueueRemoveElementAt(int element) {
    }

    @Override
    public void rcvQueueRemoveAllElements() {
    }

    @Override
    public int rcvQueueSize() {
	return 0;
    }
}
