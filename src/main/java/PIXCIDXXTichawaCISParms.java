/**
 *
 * PIXCIDXXTichawaCISParms are saved/restored.
 * 
 */


class PIXCIDXXTichawaCISParms extends MuiParms
   implements Cloneable
   {
	/**
	 * Each array holds one slot per unit, and the adjust panels index them with getUnitID().
	 */
	RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
	CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];

   PIXCIDXXTichawaCISState  adjstate[] =
   	new PIXCIDXXTichawaCISState[16];
   TichawaCISState  camstate[] =
   	new TichawaCISState[16];
   /**
	 * Camera Link serial port parms.
    */
   KxclibCamLinkSerialControlParms camlinkparm[] =
   	new KxclibCamLinkSerialControlParms[16];

   /**
    * The adjust panels read and write this shared instance, and setParmsSaveee can replace it.
    */
   public static PIXCIDXXTichawaCISParms keeper =
      new PIXCIDXXTichawaCISParms();
   static {
      MuiParms.parmsListAndLoad(keeper);
	   // If any array came back shorter than 16 slots, keeper is replaced by a fresh instance and
	   // the loaded values are dropped, so that indexing by unit ID keeps the 16-slot size the
	   // panels assume.
	   if (keeper.adjstate.length < 16 ||
		   keeper.camstate.length < 16 ||
			keeper.camlinkparm.length < 16 ||
			keeper.rs232parm.length < 16 ||
			keeper.clserparm.length < 16
           )
		   keeper = new PIXCIDXXTichawaCISParms();
      }

	/**
	 * Return object that holds save/restore parms.
	 */
	@Override
	public Object getParmsSaveee()
	   { return keeper; }

	/**
	 * Set object that holds save/restore parms.
	 */
	@Override
	public void setParmsSaveee(Object saveme)
	   { keeper = (PIXCIDXXTichawaCISParms) saveme; }

   }
