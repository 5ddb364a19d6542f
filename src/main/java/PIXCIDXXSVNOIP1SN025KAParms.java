/**
 * This class holds arrays of settings and structs for 16 channels.
 */
class PIXCIDXXSVNOIP1SN025KAParms extends MuiParms implements Cloneable
{
  /**
   * This array's element structs hold userValues for
   * 16 argsCommon (aka Adjust X menu)
   */
  PIXCIDXXSVNOIP1SN025KAState [] adjstate = new PIXCIDXXSVNOIP1SN025KAState [16];

  /**
   * This array's element structs hold userValues for
   * 16 Settings ("Camera Control" menu/dialog).
   */
  SiliconVideoNOIP1SN025KAState [] camstate = new SiliconVideoNOIP1SN025KAState [16];

  /**
   * This array's element structs hold userValues for
   * 16 Settings ("Adjust->White Balance" menu/dialog)
   */
  PIXCIDXXWhiteBalanceParms [] wbparm = new PIXCIDXXWhiteBalanceParms [16];

  /**
   * This array's element structs hold userValues for
   * 16 Settings ("Camera Link Serial Control" menu/dialog)
   */
  KxclibCamLinkSerialControlParms [] camlinkparm = new KxclibCamLinkSerialControlParms [16];

  /**
   * This array's element structs hold userValues for
   * 16 Settings ("Adjust->Automatic Gain Control")
   */
  PIXCIDXXSVNOIP1SN025KAAGCParms [] agcparm = new PIXCIDXXSVNOIP1SN025KAAGCParms [16];

  /**
   * This array's element structs hold userValues for
   * 16 Settings ("Adjust->Gain and Offset")
   */
  PIXCIDXXSVNOIP1SN025KAGOCParms [] gocparm = new PIXCIDXXSVNOIP1SN025KAGOCParms [16];

    // To read/write properties: "result = MuiParms.parmsListAndSave (keeper)"
    public static PIXCIDXXSVNOIP1SN025KAParms keeper = new PIXCIDXXSVNOIP1SN025KAParms ();

    static {
        // Read in any saved parms.
        MuiParms.parmsListAndLoad(keeper);
        // This check runs after loading. If any saved array has fewer than 16 slots, the whole
        // loaded object is dropped for a fresh one, so channel indexes 0 to 15 stay in bounds. The
        // fresh object is not loaded again, so one short array discards every saved value. Its
        // arrays hold 16 null slots.
        if (keeper.adjstate.length<16 || keeper.camstate.length<16 || keeper.camlinkparm.length<16 ||
            keeper.wbparm.length<16 || keeper.agcparm.length<16 || keeper.gocparm.length<16) {
			// The loaded parms file contains shorter arrays: replace them
            keeper = new PIXCIDXXSVNOIP1SN025KAParms();
        }// if
    } // static

    /**
     * Instance accessors over the static keeper, which every instance shares.
     */
    public Object getParmsSaveee () { return keeper; }
    /**
     * An object of another type fails here with ClassCastException.
     */
    public void   setParmsSaveee (Object x) {keeper = (PIXCIDXXSVNOIP1SN025KAParms) x;}

} // PIXCIDXXSVNOIP1SN025KAParms
