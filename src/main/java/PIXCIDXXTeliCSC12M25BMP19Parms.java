/**
 * Keeps one static parameter set with 16 per-unit slots each for adjust, camera, Camera Link and
 * white-balance state. The static block loads saved values and swaps in a fresh instance if any
 * loaded array is shorter than 16. The saveee accessors get and set that keeper.
 */
class PIXCIDXXTeliCSC12M25BMP19Parms extends MuiParms implements Cloneable {
    PIXCIDXXTeliCSC12M25BMP19State adjstate[] = 
	new PIXCIDXXTeliCSC12M25BMP19State[16];
    TeliCSC12M25BMP19State camstate[] = new TeliCSC12M25BMP19State[16];
    KxclibCamLinkSerialControlParms camlinkparm[] = new KxclibCamLinkSerialControlParms[16];
    PIXCIDXXWhiteBalanceParms wbparm[] =
	new PIXCIDXXWhiteBalanceParms[16];
    
    public static PIXCIDXXTeliCSC12M25BMP19Parms keeper = 
	new PIXCIDXXTeliCSC12M25BMP19Parms();
    
    static {
	MuiParms.parmsListAndLoad(keeper);
	if (keeper.adjstate.length < 16 ||
	    keeper.camstate.length < 16 ||
	    keeper.wbparm.length < 16 ||
	    keeper.camlinkparm.length < 16)
	    keeper = new PIXCIDXXTeliCSC12M25BMP19Parms();
    }
    
    public Object getParmsSaveee() {
	return keeper;
    }
    public void setParmsSaveee(Object x) {
	keeper = (PIXCIDXXTeliCSC12M25BMP19Parms) x;
    }
}
