import java.awt.Color;

/**
   Parameters for correlation finder dialog algorithm.
 **/
class AnalyzeCorrelationParms extends MuiParms implements Cloneable
{
	/**
	 * Defaults; normmode 110 matches the "Normalized" choice in the dialog.
	 */
	double correlationmin = 0;
	int coarseSubsampling = 8;
	int fineSubsampling = 1;
	int livemode = 0;
	int curbufmode = 1;
	int showbox = 1;
	int nmatch = 1;
	int normmode = 110;
	Color atrbbox = Color.red.darker();
	
	public Object clone()
	{
		AnalyzeCorrelationParms a = (AnalyzeCorrelationParms) super.clone();
		a.atrbbox = new Color(atrbbox.getRGB());
		return ((AnalyzeCorrelationParms) super.clone());
	}

	// Global instance.
	private static AnalyzeCorrelationParms keeper;
	/**
	 * Created and loaded once, when the class loads.
	 */
	static
	{
		keeper = new AnalyzeCorrelationParms();
		parmsListAndLoad(keeper);
	} // static

	// Following methods are for MuiParms
	public Object getParmsSaveee()
	{
		return (keeper);
	} // getParmsSaveee

	public void setParmsSaveee (Object source)
	{
		keeper = (AnalyzeCorrelationParms) source;
	} // setParmsSaveee

	/**
    Gets keeper copy.
	**/
	public static AnalyzeCorrelationParms getKeeperCopy()
	{
		// Callers get a clone, so their edits don't change the keeper until setKeeper.
		return ((AnalyzeCorrelationParms) keeper.clone());
	} // getKeeperCopy
	

	/**
    Sets keeper.
	**/
	public static void setKeeper(AnalyzeCorrelationParms parms)
	{
		// Stores the reference itself, so later changes through parms also change the keeper.
		keeper = parms;
	} // setKeeper
}
