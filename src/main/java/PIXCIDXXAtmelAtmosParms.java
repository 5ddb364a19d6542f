/**
 ** <code>PIXCIDXXAtmelAtmosParms</code> saves the 
 ** camera state, capture adjust state and camera link
 ** control parameters for an 
 ** Atmel Atmos camera.
 **
 ** @see PIXCIDXXAtmelAtmos1M60State
 ** @see AtmelAtmos1M60State
 ** @see KxclibCamLinkSerialControlParms
 **/
class PIXCIDXXAtmelAtmosParms extends MuiParms implements Cloneable{
  /**
   * One slot per unit ID 0 to 15; all five arrays are indexed by the same unit ID.
   */
  PIXCIDXXAtmelAtmos1M60State[] adjstate = new PIXCIDXXAtmelAtmos1M60State[16];
  AtmelAtmos1M60State[] camstate = new AtmelAtmos1M60State[16];
  KxclibCamLinkSerialControlParms[] camlinkparm = new KxclibCamLinkSerialControlParms[16];
  RS232SerialControlParms rs232parm[] = new RS232SerialControlParms[16];
  CamLinkCOMSerialControlParms clserparm[] = new CamLinkCOMSerialControlParms[16];

  public static PIXCIDXXAtmelAtmosParms keeper =
	new PIXCIDXXAtmelAtmosParms();

  static {
    parmsListAndLoad(keeper);
    // A loaded copy with any array shorter than 16 is replaced by defaults, so unit IDs up to 15
    // stay in range.
    if (keeper.adjstate.length < 16 || keeper.camstate.length < 16 || 
    	keeper.camlinkparm.length < 16 || keeper.rs232parm.length < 16 ||
    	keeper.clserparm.length < 16) {
      keeper = new PIXCIDXXAtmelAtmosParms();
    }
  }

  public Object getParmsSaveee() { return keeper; }
  public void setParmsSaveee(Object parms) {
    keeper = (PIXCIDXXAtmelAtmosParms) parms;
  }
}
