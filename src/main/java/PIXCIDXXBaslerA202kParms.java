class PIXCIDXXBaslerA202kParms extends MuiParms implements Cloneable
{
PIXCIDXXBaslerA202kState[] adjstate = new PIXCIDXXBaslerA202kState[16];
BaslerA202kState[] camstate = new BaslerA202kState[16];
KxclibCamLinkSerialControlParms[] camlinkparm = new KxclibCamLinkSerialControlParms[16];
RS232SerialControlParms rs232parm[] = new RS232SerialControlParms[16];
CamLinkCOMSerialControlParms clserparm[] = new CamLinkCOMSerialControlParms[16];
PIXCIDXXWhiteBalanceParms[] wbparm = new PIXCIDXXWhiteBalanceParms[16];
public static PIXCIDXXBaslerA202kParms keeper;
static
{ keeper = new PIXCIDXXBaslerA202kParms();
  MuiParms.parmsListAndLoad(keeper);
  // If any of the six arrays has fewer than 16 unit slots, the loaded object is dropped wholesale
  // and defaults are used.
  if(keeper.adjstate.length < 16  || keeper.camstate.length < 16 || keeper.wbparm.length < 16 || keeper.camlinkparm.length < 16
     || keeper.rs232parm.length < 16 || keeper.clserparm.length < 16)
    keeper = new PIXCIDXXBaslerA202kParms();
}
public Object getParmsSaveee() { return keeper; }
public void
  setParmsSaveee(Object obj)
  { keeper = (PIXCIDXXBaslerA202kParms)obj; }
}
