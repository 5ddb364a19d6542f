/*
 * Holds automatic gain control settings for this camera: which gain is controlled, the order in
 * which gains are adjusted and the allowed range of each. A shared default instance, keeper, is
 * loaded through MuiParms when the class is initialised, and getKeeperCopy hands it out as a
 * clone.
 */
import java.io.Serializable;

class PIXCIDXXSalvadorImagingVGA60AGCParms
extends	PIXCIDXXAGCParms
implements	Cloneable, Serializable
{
	public int control = VIDEOGAIN;
	/**
	 * Packs EMCCDGAIN (2) above bit 8 and VIDEOGAIN (1) in the low byte: 0x201, which is 513.
	 */
	public int priority = ((EMCCDGAIN<<8) | (VIDEOGAIN<<0));
	/**
	 * Both ranges start fully open, from 0 to Float.MAX_VALUE, stored as doubles.
	 */
	public double minvideogain = 0, maxvideogain = Float.MAX_VALUE;
	public double minemccdgain = 0, maxemccdgain = Float.MAX_VALUE;

	public static final int VIDEOGAIN = 1;
	public static final int EMCCDGAIN = 2;


	public PIXCIDXXSalvadorImagingVGA60AGCParms() {
		statistic = 109;
		target = 50;
	}

	public void copy(PIXCIDXXSalvadorImagingVGA60AGCParms a,
					PIXCIDXXSalvadorImagingVGA60AGCParms b)
	{
		super.copy(a, b);
	}

	public Object clone() {
		return (PIXCIDXXSalvadorImagingVGA60AGCParms) super.clone();
	}

	private static PIXCIDXXSalvadorImagingVGA60AGCParms keeper =
		new PIXCIDXXSalvadorImagingVGA60AGCParms();

	static {
		MuiParms.parmsListAndLoad(keeper);
	}

	public Object getParmsSaveee() {
		return PIXCIDXXSalvadorImagingVGA60AGCParms.keeper;
	}

	public void setParmsSaveee(Object keeper) {
		PIXCIDXXSalvadorImagingVGA60AGCParms.keeper =
			(PIXCIDXXSalvadorImagingVGA60AGCParms) keeper;
	}

	public static void
	setKeeper(PIXCIDXXSalvadorImagingVGA60AGCParms keeper) {
		PIXCIDXXSalvadorImagingVGA60AGCParms.keeper = keeper;
	}
	/**
	 * Returns a clone, so changing its fields leaves the shared keeper untouched.
	 */
	public static PIXCIDXXAGCParms getKeeperCopy() {
		return (PIXCIDXXAGCParms) PIXCIDXXSalvadorImagingVGA60AGCParms.keeper.clone();
	}
}
