import java.io.Serializable;

// Conduant XLR sequence capture parameters.
class PIXCIConduantXLRParms extends PIXCISeqCaptureParms implements
		Serializable {
	public int recordmode = 0x72;

	// UI attributes:
	public int playupdateall = 0;
	public int infoupdates = 1; // Enable info updates.
	public int recordstatusupdates = 1; // Enable record status updates.

	// SEQ attributes:
	public int windowStyle = 50; // Default window style
	public int writemode = 100; // Default write mode
	public int xrwsize = 0;

	public PIXCIConduantXLRParms() {
		super();
		// Both buffer bounds start at -1 instead of their inherited values.
		captbufstart = -1;
		captbufend = -1;
	}

	@Override
	public Object clone() {
		try {if(false)throw new CloneNotSupportedException();
			// Every field declared in this class is an int, so those fields in the copy are
			// independent of the original.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	// Keep as static to maintain between invocations.
	private static PIXCIConduantXLRParms keeper = new PIXCIConduantXLRParms();

	// Register our parameter keeper for auto load/save.
	static {
		// The keeper is registered and loaded when the class is initialized, before any instance
		// can be used.
		MuiParms.parmsListAndLoad(keeper);
	}

	// Return our "dirty" saved parameters keeper object.
	@Override
	public Object getParmsSaveee() {
		return keeper;
	}

	// Accept a newly modified parameters keeper object.
	@Override
	public void setParmsSaveee(Object parmsSaveee) {
		// Any object that is not this type throws ClassCastException here.
		PIXCIConduantXLRParms.keeper = (PIXCIConduantXLRParms) parmsSaveee;
	}

	// Interface for loading/saving parameters not via MuiParms.
	public static void setKeeper(PIXCIConduantXLRParms keeper) {
		PIXCIConduantXLRParms.keeper = keeper;
	}

	public static PIXCISeqCaptureParms getKeeperCopy() {
		// A copy is returned so callers can change it without altering the kept parameters.
		return (PIXCIConduantXLRParms) keeper.clone();
	}

}
