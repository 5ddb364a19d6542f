/**
 * Holds the application-wide saved settings for this camera in one static keeper: sixteen slots
 * each for adjust state, camera state, serial settings, white balance and AGC parameters. The
 * keeper is loaded when the class initialises and is replaced with defaults if any loaded array is
 * too short.
 */
class PIXCIDXXSV2112Parms extends MuiParms implements Cloneable
{

  /**
   * Each array has 16 entries, all null until assigned.
   */
  PIXCIDXXSV2112State adjstate[] = new PIXCIDXXSV2112State[16];
  SiliconVideo2112State camstate[] = new SiliconVideo2112State[16];
  SerialControlParms i2cparm[] = new SerialControlParms[16];
  PIXCIDXXWhiteBalanceParms wbparm[] = new PIXCIDXXWhiteBalanceParms[16];
  PIXCIDXXSV2112AGCParms agcparm[] = new PIXCIDXXSV2112AGCParms[16];

  // ******************************
  // * Per-Application Static Parameters

  public static PIXCIDXXSV2112Parms keeper = new PIXCIDXXSV2112Parms();
  static
  {
    MuiParms.parmsListAndLoad(keeper);

    // A loaded keeper whose arrays hold fewer than 16 entries would fail on higher indexes, so it
    // is replaced with a new instance.
    if ((keeper.adjstate.length) < 16
        || (keeper.camstate.length) < 16
        || (keeper.i2cparm.length) < 16
        || (keeper.agcparm.length) < 16
        || (keeper.wbparm.length) < 16)
    {
      // loaded arrays too short; start with fresh defaults
      keeper = new PIXCIDXXSV2112Parms();
    }
  }

  public Object getParmsSaveee()
  {
    return keeper;
  }

  public void setParmsSaveee(Object parmsSaveee)
  {
    keeper = (PIXCIDXXSV2112Parms) parmsSaveee;
  }

}
