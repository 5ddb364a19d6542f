/**
 * Keeps one shared instance with six arrays of 16 per-unit slots each. MuiParms.parmsListAndLoad
 * receives that instance when the class loads. getParmsSaveee and setParmsSaveee hand the instance
 * out and replace it for saving and restoring.
 */
class PIXCIDXXPulnixTM4100Parms extends MuiParms implements Cloneable {

    PIXCIDXXPulnixTM4100State [] adjstate = new PIXCIDXXPulnixTM4100State [16];
    
    PulnixTM4100State [] camstate = new PulnixTM4100State [16];
    
    KxclibCamLinkSerialControlParms[] camlinkparm = new KxclibCamLinkSerialControlParms[16];
    RS232SerialControlParms[] rs232parm = new RS232SerialControlParms[16];
    CamLinkCOMSerialControlParms[] clserparm = new CamLinkCOMSerialControlParms[16];

    PIXCIDXXWhiteBalanceParms[] wbparm = new PIXCIDXXWhiteBalanceParms[16]; 

    public static PIXCIDXXPulnixTM4100Parms keeper = new PIXCIDXXPulnixTM4100Parms();
  
    static {
        MuiParms.parmsListAndLoad (keeper);
        // Replaces the loaded instance with a fresh default one if any array is shorter than 16,
        // so indexes 0 through 15 stay valid.
        if (	keeper.adjstate.length < 16 ||
            	keeper.camstate.length < 16 ||
            	keeper.wbparm.length < 16 ||
            	keeper.camlinkparm.length < 16 ||
            	keeper.rs232parm.length < 16 ||
            	keeper.clserparm.length < 16) {
            keeper = new PIXCIDXXPulnixTM4100Parms();
            }
        }

    public Object getParmsSaveee () {
        return (Object) keeper;
        }

    public void setParmsSaveee (Object parmobj) {
        // The cast throws ClassCastException for an object of any other type.
        keeper = (PIXCIDXXPulnixTM4100Parms) parmobj;
        }
    	
    }
