/**
 * Keeps one static keeper holding 16-slot arrays of adjust state, camera settings and
 * white-balance parameters. The static block loads it, and getParmsSaveee and setParmsSaveee
 * expose it.
 */
class PIXCIDXXHitachiKPF100Parms 
	extends MuiParms
	implements Cloneable
{
	PIXCIDXXHitachiKPF100State	adjstate[] = new PIXCIDXXHitachiKPF100State[16];
	HitachiKPF100Settings		camstate[] = new HitachiKPF100Settings[16];
	PIXCIDXXWhiteBalanceParms	wbparm[] = new PIXCIDXXWhiteBalanceParms[16];


//--------------------------------------------------------------
	public static PIXCIDXXHitachiKPF100Parms keeper = new PIXCIDXXHitachiKPF100Parms();
	static
	{
		parmsListAndLoad(keeper);
		// If any of the three arrays has fewer than 16 entries, the whole keeper is replaced with
		// defaults.
		if (keeper.adjstate.length < 16	||
			keeper.camstate.length < 16	||
			keeper.wbparm.length < 16)
			keeper = new PIXCIDXXHitachiKPF100Parms();

	}

	public Object getParmsSaveee() {return (keeper);}

	public void setParmsSaveee (Object obj)
	{keeper =  (PIXCIDXXHitachiKPF100Parms)obj;}
//--------------------------------------------------------------
}
