//*************************************************************************
// SPI port control, by ioctl through the frame grabber library.
//*************************************************************************
class KxclibSPISerialControl extends SerialControl {

    //=====================================================================
    // Object variables.
    //=====================================================================

    private int xmtcount = 0;			// Xmt total character count.
    private int rcvcount = 0;			// Rcv total received count.

    private boolean opened = false;		// Port is open.

    //=====================================================================
    // Object inputs.
    //=====================================================================

    private Kpxlib pxlib;
    private int unitmap;		    // Map of unit to apply operation.
    private SerialControlParms rs232parm;	// Configuration.
    private MuiInputee notifee;

    private String title;		    // Title, appended to the port name.
    private int flags;			    // IOCTL spi flags.

    //=====================================================================
    // Object constructors.
    //=====================================================================
    //*********************************************************************
    // Constructing a default serial port controller.
    //*********************************************************************

    public KxclibSPISerialControl(Kpxlib pxlib, int unitmap, String title, int flagsLo, int flagsHi, boolean flagCache, MuiInputee ee) {
	// The port is opened inside the delegated constructor, before notifee is assigned here.
	this(pxlib, unitmap, title, new KxclibSPISerialControlParms(), flagsLo, flagsHi, flagCache, "");
	notifee = ee;
    }

    public KxclibSPISerialControl(Kpxlib pxlib, int unitmap, String title, int flagsLo, int flagsHi, boolean flagCache, String modelName) {
	this(pxlib, unitmap, title, new KxclibSPISerialControlParms(), flagsLo, flagsHi, flagCache, modelName);
    }

    public KxclibSPISerialControl(Kpxlib pxlib, int unitmap, String title, int flagsLo, int flagsHi, boolean flagCache) {
	this(pxlib, unitmap, title, new KxclibSPISerialControlParms(), flagsLo, flagsHi, flagCache, "");
    }

    //*********************************************************************
    // Constructing a serial port controller.
    //	Construct a controller given the configuration settings and
    //	the SPI flags, then open it.
    //*********************************************************************
    public KxclibSPISerialControl(Kpxlib pxlib, int unitmap, String title, SerialControlParms rs232parm, int flagsLo, int flagsHi, boolean flagCache, String modelName) {

	this.pxlib = pxlib;
	this.unitmap = unitmap;
	this.rs232parm = rs232parm;	    // Record configuration.
	this.title = title;
	// Packs the SPI flags with flagsLo in bits 0-7, flagsHi in bits 8-15 and the cache flag in bit
	// 16. Each flag argument must fit in 8 bits or it overlaps the next field. For example,
	// flagsLo 0x03, flagsHi 0x02 and cache true give 0x010203.
	int flags = flagsLo | (flagsHi << 8) | ((flagCache ? 1 : 0) << 16);
	if (modelName.equals("Lupa-300")) flags |= 0;
	// This model name sets bit 24, above the packed fields. modelName must be non-null or equals
	// throws.
	if (modelName.equals("CMV2000")) flags |= 0x1000000;
	this.flags = flags;

	// Opening happens here, so the port is ready when construction returns unless the
	// configuration disables it.
	open(rs232parm);
    }

    @Override
    public String portName() {
	// With several units the name includes a number derived from unitmap, so each unit's port is
	// named distinctly.
	if (pxlib.nUnits() > 1) {
	    return pxlib.getBoardName() + pxlib.getBoardUnitNoun() + " " + MathX.ilog2a(unitmap) + " " + title;
	} else {
	    return pxlib.getBoardName() + " " + title;
	}
    }

    @Override
    public synchronized void destruct() {
	close();
    }

    @Override
    public boolean isOpen() {
	return opened;
    }

    //*********************************************************************
    // Close the port, if open, and reset the counts.
    //*********************************************************************
    @Override
    public synchronized void close() {
	if (opened) {
	    opened = false;
	}
	// The counts are reset even when the port was not open.
	xmtcount = 0;
	rcvcount = 0;
    }

    //*********************************************************************
    // Open the port. 
    // After which, xmt and rcv operations are possible.
    // The current configuration is used.
    //*********************************************************************
    @Override
    public synchronized boolean open() {
	// Closing first clears the open state, so a disabled configuration leaves the port closed.
	close();			// Close if already opened.

	// A disabled configuration still reports success, but isOpen stays false.
	if (rs232parm.open == 0) {
	    return true;		// Port disabled.
	}


	opened = true;

	return true;
    }

    //*********************************************************************
    // Open the port. 
    // After which, xmt and rcv operations are possible.
    // If the device is already opened, it is closed and then reopened.
    // For configuration, the parms arg are used.
    //*********************************************************************
    @Override
    public synchronized boolean open(SerialControlParms parm) {

	// The given object replaces the current configuration before reopening; it is kept, not
	// copied.
	rs232parm = parm;		// Remember configuration.

	return open();
    }

    //=====================================================================
    // Accessors.
    //=====================================================================

    // Access the internal configuraton information.

    public SerialControlParms getTheParms() {
	// Returns the live configuration, which the next open() uses.
	return rs232parm;
    }

    // Return a copy of the current parameters.

    public SerialControlParms getParms() {
	// Callers get a clone, so their changes do not reach this port.
	return (SerialControlParms) rs232parm.clone();
    }

    @Override
    public void xmt(byte[] msg) {
    }

    //*********************************************************************
    // Write or read an SPI register.
    //
    //	Throws:
    //	    SerialControlException  No unit, or the ioctl failed.
    //
    //	Returns: 
    //		0	Passed.
    //*********************************************************************
    @Override
    public int ioctlwrite(int adrs, byte[] reply) throws SerialControlException {
	try {
	    // A zero unit map has no unit to address and ends in the exception below.
	    if (unitmap != 0) {
		// The count argument is 1, so only the first element of reply is involved. The last
		// argument is 1 in the write variants and 0 in the read variants.
		pxlib.ioctl_byte(0, unitmap, adrs, IntX.CCC(83, 80, 73), flags, reply, 1, 1);
		return 0;	    // Any reply.
	    }
	} catch (JpxerrnoException e) {
	}
	// Library errors are swallowed and reported here with code -22 and the address in two hex
	// digits.
	throw new SerialControlException(-22, " SPI Write Error: Adrs=" + IntX.toUpperCaseHex(adrs, 2));
    }

    @Override
    public int ioctlread(int adrs, byte[] reply) throws SerialControlException {
	try {
	    if (unitmap != 0) {
		// Same call as the byte write, but with 0 in the last argument.
		pxlib.ioctl_byte(0, unitmap, adrs, IntX.CCC(83, 80, 73), flags, reply, 1, 0);
		return 0;	    // Any reply.
	    }
	} catch (JpxerrnoException e) {
	}
	throw new SerialControlException(-22, " SPI Read Error: Adrs=" + IntX.toUpperCaseHex(adrs, 2));
    }

    @Override
    public int ioctlwrite(int adrs, short[] reply) throws SerialControlException {
	try {
	    if (unitmap != 0) {
		// Short variant with the same count, direction argument and error handling as the byte
		// variant.
		pxlib.ioctl_short(0, unitmap, adrs, IntX.CCC(83, 80, 73), flags, reply, 1, 1);
		return 0;	    // Any reply.
	    }
	} catch (JpxerrnoException e) {
	}
	throw new SerialControlException(-22, " SPI Write Error: Adrs=" + IntX.toUpperCaseHex(adrs, 2));
    }

    @Override
    public int ioctlread(int adrs, short[] reply) throws SerialControlException {
	try {
	    if (unitmap != 0) {
		pxlib.ioctl_short(0, unitmap, adrs, IntX.CCC(83, 80, 73), flags, reply, 1, 0);
		return 0;	    // Any reply.
	    }
	} catch (JpxerrnoException e) {
	}
	throw new SerialControlException(-22, " SPI Read Error: Adrs=" + IntX.toUpperCaseHex(adrs, 2));
    }

    @Override
    public int ioctlwrite(int adrs, int[] reply) throws SerialControlException { return 0; }

    @Override
    public int ioctlread(int adrs, int[] reply) throws SerialControlException { return 0; }

    //*********************************************************************
    // Check if a xmt is possible.
    //
    //	Returns:
    //		false	Port is closed.
    //		true	Port is open.
    //*********************************************************************
    @Override
    public boolean xmtReady() {

	// Readiness depends only on the open state.
	if (!isOpen()) return false;

	return true;
    }

    //*********************************************************************
    // Poll for received data and queue it.
    //	Nothing is received over SPI this way.
    //
    //	Returns:
    //		false	Always.
    //*********************************************************************
    @Override
    public boolean rcvPollAndQueue() {

	return false;
    }

    //*********************************************************************
    // Action to perform on (or after) received data present.
    //	Does nothing.
    //*********************************************************************
    @Override
    public void rcvDataListener() {
    }

    //*********************************************************************
    // Check if there is received data to be read.
    //
    //	Returns:
    //		false	No received data is available.
    //*********************************************************************
    @Override
    public boolean rcvHasDataUnread() {

	// Nothing is ever queued over SPI, so this is false whether the port is open or not.
	if (!isOpen()) return false;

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

    // No received queue; always 0.
    @Override
    public int rcvNextByte() {
	return 0;
    }

    @Override
    public void rcvMergeElements() {
    }

    // No received queue; always null.
    @Override
    public byte[] rcvQueueElementAt(int index) {
	return null;
    }

    @Override
    public void rcvQueueRemoveElementAt(int index) {
    }

    @Override
    public void rcvQueueRemoveAllElements() {
    }

    @Override
    public int rcvQueueSize() {
	return 0;
    }

}
