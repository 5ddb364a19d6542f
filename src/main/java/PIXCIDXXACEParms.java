/*
 * Holds contrast enhancement settings (percentile limits, pixel limits, area and density bit
 * patterns, mode and update timing) plus a static keeper instance that panels clone from and save
 * into. The keeper is created and loaded through MuiParms.parmsListAndLoad when the class
 * initializes, and getParmsSaveee/setParmsSaveee expose it to MuiParms.
 */
import java.io.Serializable;

class PIXCIDXXACEParms extends MuiParms implements Cloneable, Serializable {

	/*
	** mui parameters
	*/
	public final int PXIMAGC_AUTO = 0x0001;

	public final int PXIMAGC_SUB0 = 0x0000;
	public final int PXIMAGC_SUB2 = 0x0010;
	public final int PXIMAGC_SUB5 = 0x0020;
	public final int PXIMAGC_SUB10 = 0x0030;
	/**
	 * PXIMAGC_SUB and PXIMAGC_AOI cover every SUBn and AOIn value, so ANDing a flags word with
	 * them extracts the current choice.
	 */
	public final int PXIMAGC_SUB = 0x0030;

	public final int PXIMAGC_AOI0 = 0x0000;
	public final int PXIMAGC_AOI2 = 0x0100;
	public final int PXIMAGC_AOI4 = 0x0200;
	public final int PXIMAGC_AOI = 0x0300;

	public double loperc = 10.0;
	public double hiperc = 90.0;
	public int aoisize = PXIMAGC_AOI0;
	public double updateperiod = 50.0;
	public int updatefields = 2;

	/* 109 ('m') is manual, 97 ('a') is auto */
	public int automode = 109;
	public int aoisample = PXIMAGC_SUB10;
	PixelValue conlow = new PixelValue(8, 0x20);
	PixelValue conhigh = new PixelValue(8, 0xe0);

	/**
	 * Deep copies both PixelValues so a clone can be edited without changing the source's pixel
	 * limits.
	 */
	public Object clone()
        {
		PIXCIDXXACEParms obj = (PIXCIDXXACEParms)super.clone();
		obj.conlow = (PixelValue)conlow.clone();
		obj.conhigh= (PixelValue)conhigh.clone();
		return obj;
        }

	public void copy(PIXCIDXXACEParms in, PIXCIDXXACEParms out)
	{
		out.loperc = in.loperc;
		out.hiperc = in.hiperc;
		out.aoisize = in.aoisize;
		out.updateperiod = in.updateperiod;
		out.updatefields = in.updatefields;

		out.automode = in.automode;
		out.aoisample = in.aoisample;
		// Copies the PixelValues too, so out shares no pixel limits with in.
		out.conlow = (PixelValue)in.conlow.clone();
		out.conhigh = (PixelValue)in.conhigh.clone();
	}

	private static PIXCIDXXACEParms keeper;
	static
	{
		keeper = new PIXCIDXXACEParms();
		MuiParms.parmsListAndLoad(keeper);
	}

	public Object getParmsSaveee()
	{
		return keeper;
	}

	public void setParmsSaveee(Object obj)
	{
		keeper = (PIXCIDXXACEParms )obj;
	}

	public static void setKeeper(PIXCIDXXACEParms obj)
	{
		keeper = obj;
	}

	/**
	 * Returns a clone so each panel edits its own copy; setKeeper, by contrast, stores the given
	 * object itself.
	 */
	public static PIXCIDXXACEParms getKeeperCopy()
	{
		return (PIXCIDXXACEParms)keeper.clone();
	}

}
