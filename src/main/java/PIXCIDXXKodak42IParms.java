/**
 * Keeps the per-unit adjustment, camera and serial settings in 16-slot arrays indexed by unit ID,
 * in a static keeper that is loaded at class initialization and exchanged through the save hooks.
 */
class PIXCIDXXKodak42IParms extends MuiParms implements Cloneable
  {
  PIXCIDXXKodak42IState[] adjstate = new PIXCIDXXKodak42IState[16];
  KodakMegaplusState[] camstate = new KodakMegaplusState[16];
  RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];

  public static PIXCIDXXKodak42IParms keeper = new PIXCIDXXKodak42IParms();
  static
    {
    MuiParms.parmsListAndLoad(keeper);
    // A loaded keeper with shorter arrays is replaced, so that indexing by unit IDs up to 15 stays
    // in range.
    if ( keeper.adjstate.length < 16 || keeper.camstate.length < 16
	|| keeper.rs232parm.length < 16 )
      keeper = new PIXCIDXXKodak42IParms();
    }

  @Override
  public Object getParmsSaveee()	{ return keeper; }
  @Override
  public void setParmsSaveee(Object saveobj)
    { keeper = (PIXCIDXXKodak42IParms)saveobj; }
  }
