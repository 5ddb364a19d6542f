/*****************************************************************************

PIXCIDXXAdimec1000MParms.java - Saved parameters for Adimec 1000M panel

*****************************************************************************/
class PIXCIDXXAdimec1000MParms extends MuiParms implements Cloneable
{
  /**
   * Per-unit slots, indexed by unit ID; each array holds 16 entries, so unit IDs 0 through 15 are
   * addressable.
   */
  PIXCIDXXAdimec1000MState adjstate[] = new PIXCIDXXAdimec1000MState[16];
  Adimec1000MState camstate[] = new Adimec1000MState[16];
  KxclibCamLinkSerialControlParms camlinkparm[] = new KxclibCamLinkSerialControlParms[16];
  RS232SerialControlParms rs232parm[] = new RS232SerialControlParms[16];
  CamLinkCOMSerialControlParms clserparm[] = new CamLinkCOMSerialControlParms[16];
  PIXCIDXXWhiteBalanceParms wbparm[] = new PIXCIDXXWhiteBalanceParms[16];

  public static PIXCIDXXAdimec1000MParms keeper;
  static
  {
 keeper = new PIXCIDXXAdimec1000MParms();
    parmsListAndLoad(keeper);

    // parmsListAndLoad may replace keeper with saved arrays that are shorter than expected. Any
    // array under 16 entries throws the whole loaded block away, so indexing by unit ID cannot go
    // out of bounds.
    if (keeper.adjstate.length < 16
     || keeper.camstate.length < 16
     || keeper.wbparm.length < 16
     || keeper.camlinkparm.length < 16
     || keeper.rs232parm.length < 16
     || keeper.clserparm.length < 16)
    {
      keeper = new PIXCIDXXAdimec1000MParms();
    }
  }

  /**
   * These let the MuiParms save and load machinery read and replace the static keeper as a plain
   * Object.
   */
  public Object getParmsSaveee() { return keeper; }
  public void setParmsSaveee(Object pobjs) { keeper = (PIXCIDXXAdimec1000MParms) pobjs; }
  
}
