/**
 * Holds per-unit saved state in four 16-entry arrays inside one static keeper shared by every
 * adjust panel. The static block loads the saved parameters and replaces the keeper with a fresh
 * one if any loaded array is shorter than 16, and getParmsSaveee/setParmsSaveee expose or replace
 * the keeper.
 */
class PIXCIDXXSV5642Parms extends MuiParms implements Cloneable {

  PIXCIDXXSV5642State adjstate[] =
    new PIXCIDXXSV5642State[16];
  SiliconVideo5642State camstate[] =
    new SiliconVideo5642State[16];
  SerialControlParms i2cparm[] =
    new SerialControlParms[16];
  PIXCIDXXWhiteBalanceParms wbparm[] =
    new PIXCIDXXWhiteBalanceParms[16];

  public static PIXCIDXXSV5642Parms keeper = new PIXCIDXXSV5642Parms();
  static {
    MuiParms.parmsListAndLoad(keeper);
    if (keeper.adjstate.length < 16 ||
	keeper.camstate.length < 16 ||
	keeper.wbparm.length < 16 ||
	keeper.i2cparm.length < 16)
      keeper = new PIXCIDXXSV5642Parms();
  }

  public Object getParmsSaveee() {
    return keeper;
  }
  public void setParmsSaveee(Object s) {
    keeper = (PIXCIDXXSV5642Parms) s;
  }

}
