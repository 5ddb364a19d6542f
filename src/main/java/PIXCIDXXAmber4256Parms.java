/**
 ** <code>PIXCIDXXAmber4256Parms</code> saves the camera state, capture adjust
 ** state and RS-232 control parameters for an Amber 4256 camera.
 **
 ** @see PIXCIDXXAmber4256State
 ** @see CameraState
 ** @see RS232SerialControlParms
 **/
class PIXCIDXXAmber4256Parms extends MuiParms implements Cloneable{
  /**
   * One slot per unit ID 0 to 15, filled by the adjust panels when empty and written back on
   * dispose.
   */
  PIXCIDXXAmber4256State[] adjstate = new PIXCIDXXAmber4256State[16];
  Amber4256State[] camstate = new Amber4256State[16];
  RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];

  public static PIXCIDXXAmber4256Parms keeper =
	new PIXCIDXXAmber4256Parms();

  static {
    parmsListAndLoad(keeper);
    // A loaded copy with any array shorter than 16 is replaced by defaults.
    if (keeper.adjstate.length < 16 || keeper.camstate.length < 16 || 
    	keeper.rs232parm.length < 16) {
      keeper = new PIXCIDXXAmber4256Parms();
    }
  }

  public Object getParmsSaveee() { return keeper; }
  public void setParmsSaveee(Object parms) {
    keeper = (PIXCIDXXAmber4256Parms) parms;
  }
}
