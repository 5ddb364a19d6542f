/*
 * Holds one set of extraction, threshold and contrast settings in a private static keeper loaded
 * at class initialization; callers read a clone through getKeeperCopy and publish changes with
 * setKeeper.
 */
import java.io.Serializable;

class PIXCIDXXGainOffsetParms  extends MuiParms implements Cloneable, Serializable   {
	public int 		extractGainMode		= 97;
	public int 		extractBufferMode	= 99;
	public double 	dpcThreshold		= 8;
	public int 		extractBufferN		= 4;
	public int 		autoClear			= 1;
	public int 		extractHotTarget 	= 0x5f77;
	public int 		dpcThreshold2		= 5;
	public int		dpcNeighborhood		= 9;

	public double 	contrastOffset		= 0;
	public double 	contrastGain		= 1;


	
	/**
	 * Copies seven fields from src into targ and ignores this; extractHotTarget, contrastOffset
	 * and contrastGain in targ are left unchanged.
	 */
	public void copy(PIXCIDXXGainOffsetParms src, PIXCIDXXGainOffsetParms targ) {
		targ.extractGainMode	= src.extractGainMode;
		targ.extractBufferMode	= src.extractBufferMode;
		targ.dpcThreshold	= src.dpcThreshold;
		targ.dpcThreshold2	= src.dpcThreshold2;
		targ.dpcNeighborhood= src.dpcNeighborhood;
		targ.extractBufferN	= src.extractBufferN;
		targ.autoClear		= src.autoClear;
	}

	public Object clone() {return  (PIXCIDXXGainOffsetParms) super.clone();}

	private static PIXCIDXXGainOffsetParms keeper = new PIXCIDXXGainOffsetParms();
	static  {
		MuiParms.parmsListAndLoad(keeper);
	}


	public Object getParmsSaveee() {
		return keeper;
	}

	public void   setParmsSaveee(Object x) {
		keeper = (PIXCIDXXGainOffsetParms) x;
	}

	public static void setKeeper(PIXCIDXXGainOffsetParms keeper) {
		// Stores the given object itself, not a copy.
		PIXCIDXXGainOffsetParms.keeper = keeper;
	}

	public static PIXCIDXXGainOffsetParms getKeeperCopy() {
		// Returns a clone, so a caller's edits stay out of the keeper until they are passed to
		// setKeeper.
		return (PIXCIDXXGainOffsetParms) keeper.clone();
	}	
}
