/*
 * Holds the settings for sequence capture and playback: mode and operation codes, buffer range,
 * limits, timing, FIFO stamping, playback range and rate, four trigger or pause parameter sets and
 * sixteen text styles. A private static keeper is loaded from saved settings when the class
 * initializes. getKeeperCopy hands out deep copies that callers can edit without touching the
 * keeper, and setKeeper installs a replacement.
 */
import java.io.Serializable;

class PIXCISeqCaptureParms extends MuiParms implements Cloneable, Serializable {

	public static final int		LIVELIB		= 1;
	public static final int		LIVEAPP		= 2;
	public static final int		SNAPTIMED	= 4;
	public static final int		SNAPFIELD	= 8;

	/**
	 * Each mode code combines 1 (single) or 2 (continuous) with the IS flag bits below; for
	 * example, CONTSEQTRIGSTOP 0x42 is ISCONTSEQ 0x2 | ISTRIGSTOP 0x40.
	 */
	public static final int		SINGSEQ		= 1;
	public static final int		SINGSEQTRIGSTART=  0x11;
	public static final int		SINGSEQTRIGSTARTSTOP = 0x51;
	public static final int		SINGSEQSHUTTER	= 0x21;
	public static final int		SINGSEQBURST	= 0x81;
	public static final int		CONTSEQ		= 2;
	public static final int		CONTSEQTRIGSTOP	= 0x42;
	public static final int		CONTSEQTRIGSTARTSTOP = 0x52;
	public static final int		CONTSEQSHUTTER	= 0x22;
	public static final int		CONTSEQBURST	= 0x82;


	/**
	 * ISTRIGSTARTSTOP and ISTRIGGER share 0x50, the union of the start and stop bits, so testing
	 * either name gives the same result.
	 */
	public static final int		ISSINGSEQ	= 0x1;
	public static final int		ISCONTSEQ	= 0x2;
	public static final int		ISTRIGSTART	= 0x10;
	public static final int		ISTRIGSTOP	= 0x40;
	public static final int		ISTRIGSTARTSTOP	= 0x50;
	public static final int		ISTRIGGER	= 0x50;
	public static final int		ISSHUTTER	= 0x20;
	public static final int		ISBURST	        = 0x80;
	public static final int		ISFREE		= 0;


	/**
	 * These are distinct codes from 1 to 6, not bit flags, so they cannot be combined.
	 */
	public static final int		STROBEAFTERLIVE		= 4;
	public static final int		STROBEAFTERRUN		= 1;
	public static final int		STROBEAFTERDONE		= 2;
	public static final int		STROBEAFTERTRIGGERARM	= 3;
	public static final int		STROBEAFTERTRIGGERED	= 5;
	public static final int		STROBEAFTERN		= 6;

	public static final int		FIFOMODEGUARD2		= 0;
	public static final int		FIFOMODEONE		= 1;
	public static final int		FIFOMODECAPTSTAMP	= 2;
	public static final int		FIFOMODEDMASTAMP	= 3;
	public static final int		FIFOMODENONFIFO		= 4;


	public int	captmode	= LIVELIB;
	/**
	 * In the buffer subclass's style settings, captop equals captop0 | captop1, as in 0x2 | 0x40 =
	 * 0x42. These defaults keep that too: 0x1 | 0 = 0x1.
	 */
	public int	captop		= ISSINGSEQ;
	public int	captop0		= ISSINGSEQ;
	public int	captop1		= ISFREE;
	public int	captbufstart	= 0;
	public int	captbufend	= Integer.MAX_VALUE;
	public int	captbufall	= 1;
	public int	captmaximages	  = 10;
	public double	captmaxtime	  = 10000.0;
	public int	captmaxmode	  = 110;
	public int	captfieldint	= 1;
	public double	capttimeint	  = 100.0;
	public int	captfastest	  = 0;
	public int	captcircremap	  = 1;
	public int	captsetaoi	  = 1;
	public int	captimagesmax	  = 1;
	public int	captpriority	  = 7;
	public int	captsleep	  = 1;
	public int	capttout	  = 50;
	public int	captwait	  = 115;
	public int	captfifomode	  = FIFOMODECAPTSTAMP;
	public int	captautoname	  = 0;
	public int	captnoautoplay	  = 0;
	public int	autoprotect	  = 0;
	public int	skipreadbuffer	  = 0;
	public int	skipwritebuffer	  = 0;
	public int	skipplayguiupdates = 0;
	public int	skipperformancestats = 0;
	public int	captStartWithOldest = 0;
	public int	captverifyfieldstamp = 0;
	public int	playratefromcaptrate= 1;
	public int	playseqstart	  = 0;
	public int	playseqend	  = Integer.MAX_VALUE;
	public double	playseqperiod	  = 1000.0;
	public int	playseqrepeat	  = 0;
	public int	playseqreverse	  = 0;
	public int	playslowmode	  = 114;
	public int	playskip	  = 0;
	public int	playctrlstyle	  = 0;
	public int	playaoilink	  = 0;

	/**
	 * Each trigger and pause set is its own object, so clone must copy each one separately, as it
	 * does.
	 */
	PIXCISeqTrigParms trigparms0 = new PIXCISeqTrigParms();
	PIXCISeqTrigParms trigparms1 = new PIXCISeqTrigParms();

	PIXCISeqTrigParms pauseparms0 = new PIXCISeqTrigParms();
	PIXCISeqTrigParms pauseparms1 = new PIXCISeqTrigParms();

	// text
	public GraphicText[]       textstyle            = new GraphicText[16];

	public int		overlaydate	= 0;
	public int		overlaybufn	= 0;
	public int		stampdate	= 0;
	public int		stampbufn	= 0;

	public PIXCISeqCaptureParms() {
		// Every slot gets its own GraphicText, starting at (50.0, 50.0) with empty text, so no
		// entry is null when clone copies them.
		for (int t = 0; t < textstyle.length; t++)
			textstyle[t] = new GraphicText (new Jpxyd (50.0, 50.0), "", 24, 24, 1, 2, 0.0);
	}

	public Object clone() {
		// The arrays and nested parameter objects are replaced below, so the copy shares none of
		// them with this object.
		PIXCISeqCaptureParms o = (PIXCISeqCaptureParms) super.clone();
		// Cloning the array copies only references. The loop below then swaps in a clone of each
		// entry; without it, both objects would edit the same styles.
		o.textstyle = textstyle.clone();
		o.trigparms0 = (PIXCISeqTrigParms) trigparms0.clone();
		o.trigparms1 = (PIXCISeqTrigParms) trigparms1.clone();
		o.pauseparms0 = (PIXCISeqTrigParms) pauseparms0.clone();
		o.pauseparms1 = (PIXCISeqTrigParms) pauseparms1.clone();
		for (int t = 0; t < textstyle.length; t++)
			o.textstyle[t] = (GraphicText) textstyle[t].clone();
		return o;
	}

	/**
	 * The keeper is built from the defaults first, and then the static block loads the saved
	 * values into it once, when the class initializes.
	 */
	private static PIXCISeqCaptureParms keeper = new PIXCISeqCaptureParms();
	static {
		MuiParms.parmsListAndLoad (keeper);
	}

	/**
	 * Returns the keeper itself, so changes made through it show up in every later getKeeperCopy.
	 */
	public Object getParmsSaveee() {
		return keeper;
	}

	public void setParmsSaveee (Object obj) {
		keeper = (PIXCISeqCaptureParms) obj;
	}

	/**
	 * Installs the given object without copying it, so the caller's later edits to it change the
	 * shared settings.
	 */
	public static void				setKeeper(PIXCISeqCaptureParms obj)	  {keeper = obj;}
	public static PIXCISeqCaptureParms		getKeeperCopy() {return (PIXCISeqCaptureParms) keeper.clone();}

}
