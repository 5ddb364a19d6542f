/*
 * Holds the settings for a diagnostic run: the operation code, repeat count, address range, seed,
 * I/O, filter and refresh modes, and a target address. A single keeper instance is passed to
 * parmsListAndLoad at class load, and getKeeperCopy returns a clone of it.
 */
import java.io.Serializable;

class PIXCIDiagnosticParms extends MuiParms 
        implements Cloneable, Serializable {

	static final int OP_RAND1 = 4097;	/* 0x1001 */
	static final int OP_RAND2 = 4098;	/* 0x1002 */
	static final int OP_RAND4 = 4100;	/* 0x1004 */
	static final int OP_DMATARGETABORT = 4164;	/* 0x1044 */
	static final int OP_DMABOUND = 4196;		/* 0x1064 */
	static final int OP_ADRS = 4213;		/* 0x1075 */
	static final int OP_00FF = 4211;		/* 0x1073 */
	static final int OP_ALL = 4193;		/* 0x1061 */
	static final int OP_REGSHIFT1 = 8241;	/* 0x2031 */
	static final int OP_DMABLOCKREAD = 4296;	/* 0x10C8 */
	/* Read image types */
	static final int OP_READLOAD = 0;
	static final int OP_READGREY = 1;
	static final int OP_READRGB = 0x43;
	static final int OP_READBAYER = 0x21;

	static final int OP_EEPROMREAD = 4197;	/* 0x1065 */
    int op = OP_DMABOUND;
    int repeat = 0;
    long adrsstart = 0;
    long adrsend = 0;
    int seedmode = 0;
    int iosetmode = 0x40;
    int filtermode = 0;
    int refresh = 1;
	/**
	 * The L suffix keeps the value as 4294967280; as an int literal it would be -16 and widen to a
	 * negative long.
	 */
	long targetadrs = 0xfffffff0L;
	int stop1 = 0;

	@Override
	public Object clone () {
		PIXCIDiagnosticParms newparms;

		// Every field declared here is a primitive, so no field needs a separate clone.
		newparms = (PIXCIDiagnosticParms) super.clone();
		return (newparms);
	}

	private static PIXCIDiagnosticParms keeper = 
		new PIXCIDiagnosticParms();

	/* Register the keeper with the parms list */
	static {
		parmsListAndLoad(keeper);
	}

	@Override
	public Object getParmsSaveee() {
		return (keeper);
	}

	@Override
	public void setParmsSaveee(Object obj) {
		keeper = (PIXCIDiagnosticParms) obj;
	}

	public static void setKeeper (PIXCIDiagnosticParms obj) {
		keeper = obj;
	}

	public static PIXCIDiagnosticParms getKeeperCopy() {
		return ((PIXCIDiagnosticParms) keeper.clone());
	}

}
