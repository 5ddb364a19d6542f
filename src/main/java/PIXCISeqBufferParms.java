/*
 * Adds six-entry strobe value and mask arrays to the sequence capture settings and keeps its own
 * keeper, separate from the base class's. The constructor overrides some base defaults for
 * application styles reported by XXAP. clone deep-copies the strobe arrays.
 */
import java.io.Serializable;

class PIXCISeqBufferParms extends PIXCISeqCaptureParms implements Cloneable, Serializable {

	public PIXCISeqBufferParms() {

		if (XXAP.isICASStyle() || XXAP.isWatchGuardStyle()) {
			captmode    = SINGSEQ;
			captop      = CONTSEQTRIGSTOP;
			captop0     = ISCONTSEQ;
			captop1     = ISTRIGSTOP;
			captcircremap = 1;

			captfastest = 1;
		}


		// This is tested after the first block, so when both styles report true, these values win.
		if (XXAP.isPuttFitStyle()) {
			captmode    = SINGSEQ;
			captop      = ISSINGSEQ;
			captop0     = ISSINGSEQ;
			captop1     = ISFREE;
			captfastest = 1;
			captbufall  = 1;
			captcircremap = 1;
			playseqperiod = 100.0;
			playslowmode = 114;
		}

	}

	public int	strobevalue[]	= new int[6];
	public int	strobemask[]	= new int[6];

	// singleton pattern
	private static PIXCISeqBufferParms keeper = new PIXCISeqBufferParms();
	static {
		MuiParms.parmsListAndLoad (keeper);
		// Loaded settings with shorter arrays are dropped in favour of fresh defaults.
		if (keeper.strobevalue.length < 6 || keeper.strobemask.length < 6) {
			keeper = new PIXCISeqBufferParms ();
		}
	}

	public Object clone () {
		PIXCISeqBufferParms o = (PIXCISeqBufferParms) super.clone();
		o.strobevalue = strobevalue.clone();
		o.strobemask  = strobemask.clone();
		return o;
	}


	public Object getParmsSaveee() {
		return keeper;
	}

	public void setParmsSaveee (Object obj) {
		keeper = (PIXCISeqBufferParms) obj;
	}

	public static void				setKeeper(PIXCISeqBufferParms obj)	  {keeper = obj;}
	/**
	 * Declared as the base type, but the result is a buffer-parms clone with its own strobe
	 * arrays.
	 */
	public static PIXCISeqCaptureParms	getKeeperCopy() {return (PIXCISeqBufferParms) keeper.clone();}

}
