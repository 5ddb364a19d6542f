class PIXCIDXXHitachiHVF22Parms 
	extends MuiParms
	implements Cloneable
{
	PIXCIDXXHitachiHVF22State		adjstate[]	= new PIXCIDXXHitachiHVF22State[16];
	HitachiHVF22State				camstate[]	= new HitachiHVF22State[16];
	KxclibCamLinkSerialControlParms	camlinkparm[]	= new KxclibCamLinkSerialControlParms[16];
	RS232SerialControlParms rs232parm[] = new RS232SerialControlParms[16];
	CamLinkCOMSerialControlParms clserparm[] = new CamLinkCOMSerialControlParms[16];

	public static PIXCIDXXHitachiHVF22Parms keeper = new PIXCIDXXHitachiHVF22Parms();
	static
	{
		parmsListAndLoad(keeper);
		// All five arrays need at least 16 slots; if any one is shorter, the whole keeper is
		// replaced by defaults, not just that array.
		if (keeper.adjstate.length < 16		||
			keeper.camstate.length < 16		||
			keeper.camlinkparm.length < 16	||
			keeper.rs232parm.length < 16	||
			keeper.clserparm.length < 16)	
			keeper = new PIXCIDXXHitachiHVF22Parms();
	}

	public Object getParmsSaveee() {return (keeper);}

	public void setParmsSaveee (Object obj)
	{keeper =  (PIXCIDXXHitachiHVF22Parms)obj;}
}
