/**
 * Keeps one static keeper holding 16-slot arrays of adjust and camera state, which getParmsSaveee
 * returns and setParmsSaveee replaces.
 */
class PIXCIDXXHitachKPF110Parms
	extends MuiParms
	implements Cloneable
{
	PIXCIDXXHitachKPF110State adjstate[] = new PIXCIDXXHitachKPF110State[16];
	HitachiKPF100Settings camstate[] = new HitachiKPF100Settings[16];

	public static PIXCIDXXHitachKPF110Parms keeper = new PIXCIDXXHitachKPF110Parms();
	static
	{
		parmsListAndLoad(keeper);
		// If either loaded array is shorter than 16, the whole keeper is discarded for defaults.
		if (keeper.adjstate.length < 16 ||
			keeper.camstate.length < 16)
			keeper = new PIXCIDXXHitachKPF110Parms();
	}

	public Object getParmsSaveee() {return (keeper);}

	public void setParmsSaveee (Object obj)
	{keeper =  (PIXCIDXXHitachKPF110Parms)obj;}

}
