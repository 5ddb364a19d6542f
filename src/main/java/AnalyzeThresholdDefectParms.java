/**
 * Holds the persistent list-mode setting. A single static keeper is loaded at class
 * initialization; callers work on clones from getKeeperCopy and hand edits back through setKeeper.
 */
class AnalyzeThresholdDefectParms
	extends MuiParms
	implements Cloneable
{

        /**
         * 99 is the character code of 'c', so Clear and Analyze is the default mode.
         */
        public int listmode = 99 ;


	public Object clone()
	{
		return (AnalyzeThresholdDefectParms) super.clone() ;
	}


/*------------------------------------------------------------------------
 *
 *	ONE KEEPER COPY IS MAINTAINED,
 *	WHICH IS NEVER GIVEN AWAY, ONLY CLONED & OVERWRITTEN.
 */
	static private AnalyzeThresholdDefectParms keeper = new AnalyzeThresholdDefectParms() ;
        static {
                parmsListAndLoad(keeper) ;
        }



	public Object getParmsSaveee()
	{
		return keeper ;
	}


	public void setParmsSaveee(Object moi)
	{
		keeper = (AnalyzeThresholdDefectParms) moi ;
	}


	static public void setKeeper(AnalyzeThresholdDefectParms parms)
	{
		keeper = parms ;
	}


	static public AnalyzeThresholdDefectParms getKeeperCopy()
	{
		return (AnalyzeThresholdDefectParms) keeper.clone() ;
	}


}
