/**
 * Keeps one static keeper with five 16-slot arrays: adjust state, camera state and three kinds of
 * serial control parameters. The static block hands keeper to parmsListAndLoad and then checks
 * array lengths. Because getParmsSaveee and setParmsSaveee share that field, setParmsSaveee swaps
 * the instance that every later reader sees.
 */
class PIXCIDXXHitachiKPF100AParms 
	extends MuiParms
	implements Cloneable
{
	PIXCIDXXHitachiKPF100AState	adjstate[] = new PIXCIDXXHitachiKPF100AState[16];
	HitachiKPF100AState			camstate[] = new HitachiKPF100AState[16];
	RS232SerialControlParms		rs232parm[] = new RS232SerialControlParms[16];
	KxclibCamLinkSerialControlParms						camlinkparm[] = new KxclibCamLinkSerialControlParms[16];
	CamLinkCOMSerialControlParms clserparm[] = new CamLinkCOMSerialControlParms[16];

	public static PIXCIDXXHitachiKPF100AParms keeper = new PIXCIDXXHitachiKPF100AParms();
	static
	{
		parmsListAndLoad(keeper);
		// All five arrays need 16 slots each; a single short array discards the whole keeper for
		// fresh defaults.
		if (keeper.adjstate.length < 16	||
			keeper.camstate.length < 16	||
			keeper.rs232parm.length < 16||
			keeper.camlinkparm.length < 16||
			keeper.clserparm.length < 16)
			keeper = new PIXCIDXXHitachiKPF100AParms();
	}

	public Object getParmsSaveee() {return (keeper);}

	/**
	 * The cast throws ClassCastException if obj is any other type.
	 */
	public void setParmsSaveee (Object obj)
	{keeper =  (PIXCIDXXHitachiKPF100AParms)obj;}
}
