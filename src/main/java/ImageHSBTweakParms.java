/** Parameter class for ImageHSBTweak
 */
@SuppressWarnings("serial")
class ImageHSBTweakParms extends ImageModifyParms implements Cloneable
{

	static final public int MAXHUEBANDS = 36;
	static final public int MAXSATBANDS = 8;
	static final public int MAXBRTBANDS = 8;
	/**
	 * 36 × 8 × 8 = 2304 entries in each per-band array, one for every possible hue, saturation and
	 * brightness band combination.
	 */
	static final public int MAXBANDS = MAXHUEBANDS*MAXSATBANDS*MAXBRTBANDS;
	
	/**
	 * Stores the character code of 'h' (104) as an int.
	 */
	public int op = 'h';
	public int huebands = 3;
	public int satbands = 2;
	public int brtbands = 1;
	public int hueband = 0;
	public int satband = 0;
	public int brtband = 0;
	public float satkill = 0.1f;
	public int showmode = 0;
	public int interpolate = 7;
	public int hbs = 0;

	public float[] hueoffset = new float[MAXBANDS];
	public float[] satoffset = new float[MAXBANDS];
	public float[] brtoffset = new float[MAXBANDS];
	public float[] satscale = new float[MAXBANDS];
	public float[] brtscale = new float[MAXBANDS];
	
	{
		// Runs for every new instance, so all scales start at 1 while the offset arrays keep
		// Java's default of 0.
		for (int i = 0; i < satscale.length; i++)
			satscale[i] = brtscale[i] = 1;
	}

	/**
	 * The five arrays are replaced with copies so that editing the clone's band tables leaves the
	 * original's unchanged.
	 */
	public Object clone()  
	{ 

		ImageHSBTweakParms p = (ImageHSBTweakParms)super.clone(); 
		p.hueoffset = hueoffset.clone(); 
		p.satoffset = satoffset.clone(); 
		p.brtoffset = brtoffset.clone(); 
		p.satscale = satscale.clone(); 
		p.brtscale = brtscale.clone(); 
		return p; 
	}
	
	/**
	 * Created before the static block runs, so it is non-null when parmsListAndLoad receives it.
	 */
	static private ImageHSBTweakParms keeper = new ImageHSBTweakParms();
	static { parmsListAndLoad(keeper); }
	
	public Object getParmsSaveee () { return keeper; }
	public void setParmsSaveee (Object o) { keeper = (ImageHSBTweakParms)o; } ;
	static public void setKeeper (ImageHSBTweakParms h) { keeper = h; }
	/**
	 * Callers get their own clone with separate arrays, so changes to it do not alter keeper.
	 */
	static public ImageHSBTweakParms getKeeperCopy () { return (ImageHSBTweakParms) keeper.clone(); }

}
