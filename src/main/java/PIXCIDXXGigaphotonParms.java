/**
 * Keeps one saved adjust state per unit in a 16-slot array on the static keeper; at class load,
 * keeper is loaded and then replaced by a fresh instance if its array is shorter than 16.
 */
class PIXCIDXXGigaphotonParms extends MuiParms implements Cloneable
{
	PIXCIDXXGigaphotonState[] adjstate= new PIXCIDXXGigaphotonState[16];
	
	public Object getParmsSaveee()
	{
		return (keeper);
	}

	public void setParmsSaveee(Object saved)
	{
		keeper= (PIXCIDXXGigaphotonParms)saved;
	}

	public static PIXCIDXXGigaphotonParms keeper;
	static
	{
		keeper= new PIXCIDXXGigaphotonParms();
		parmsListAndLoad(keeper);
		if(keeper.adjstate.length<16)
		{
			keeper= new PIXCIDXXGigaphotonParms();
		}
	}
}
