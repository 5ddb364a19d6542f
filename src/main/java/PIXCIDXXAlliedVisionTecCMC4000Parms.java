/**
 ** <code>PIXCIDXXAlliedVisionTecCMC4000Parms</code> saves the 
 ** camera state, capture adjust state, RS-232 control and Camera Link
 ** control parameters for an 
 ** Allied Vision Technologies CMC4000 camera.
 **
 ** @see PIXCIDXXAlliedVisionTecCMC4000State
 ** @see AlliedVisionTecCMC4000State
 ** @see RS232SerialControlParms
 ** @see KxclibCamLinkSerialControlParms
 ** @see CamLinkCOMSerialControlParms
 **/
class PIXCIDXXAlliedVisionTecCMC4000Parms extends MuiParms implements Cloneable{
  /**
   * Each array has one slot per unit, indexed by unit ID, so unit IDs 0 to 15 are valid in all
   * five.
   */
  PIXCIDXXAlliedVisionTecCMC4000State[] adjstate = new PIXCIDXXAlliedVisionTecCMC4000State[16];
  AlliedVisionTecCMC4000State[] camstate = new AlliedVisionTecCMC4000State[16];
  RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
  KxclibCamLinkSerialControlParms[] camlinkparm = new KxclibCamLinkSerialControlParms[16];
  CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];

  public static PIXCIDXXAlliedVisionTecCMC4000Parms keeper =
	new PIXCIDXXAlliedVisionTecCMC4000Parms();

  static {
    parmsListAndLoad(keeper);
    // A loaded copy with any array shorter than 16 is replaced by defaults, so indexing by a unit
    // ID up to 15 stays in bounds.
    if (keeper.adjstate.length < 16 || keeper.camstate.length < 16 || 
    	keeper.rs232parm.length < 16 || keeper.camlinkparm.length < 16 || keeper.clserparm.length < 16) {
      keeper = new PIXCIDXXAlliedVisionTecCMC4000Parms();
    }
  }

  public Object getParmsSaveee() { return keeper; }
  /**
   * Any other parms type throws ClassCastException here.
   */
  public void setParmsSaveee(Object parms) {
    keeper = (PIXCIDXXAlliedVisionTecCMC4000Parms) parms;
  }
}
