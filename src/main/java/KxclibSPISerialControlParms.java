/*
 * Holds the SPI channel's settings as a SerialControlParms and answers the GUI's port queries.
 * Only an enabled or a disabled choice is offered. The serial line settings (bits, parity, stop
 * bits and flow) come back as empty lists. The SPI controller reads the open field to decide
 * whether it marks itself open.
 */
import java.io.Serializable;

//*************************************************************************
// Parms for the SPI serial port control.
//*************************************************************************
class KxclibSPISerialControlParms extends SerialControlParms implements Cloneable, Serializable {

    /**
     * Label returned by guiLabel; it stays "SPI" unless the two-argument constructor replaces it.
     */
    String guiLabel = "SPI";
    
    //=====================================================================
    // Constructors.
    //=====================================================================

    public KxclibSPISerialControlParms(boolean enabled) {
	// open is 1 when enabled and 0 otherwise; with 0, the SPI controller's open() returns true
	// without marking the port open.
	open = enabled ? 1 : 0;
	if (enabled) {
	    // The port name is set only when enabled, and it is the same string that guiDefaultPort
	    // and guiOpenPorts return.
	    port = "\u0fffEnabled";
	}
    }
    public KxclibSPISerialControlParms(boolean enabled, String label) {
	this(enabled);
	this.guiLabel = label;
    }

    /**
     * Leaves open and port at their inherited defaults, and guiLabel at "SPI".
     */
    public KxclibSPISerialControlParms() {
    }

    //=====================================================================
    // GUI public methods.
    //=====================================================================

    //*********************************************************************
    // Return the default port name.
    //*********************************************************************
    @Override
    public String guiDefaultPort() {
	return "\u0fffEnabled";	// Enabled
    }

    //*********************************************************************
    // Return a list of 'open' port names.
    //	Return null if firstPort is false.
    //*********************************************************************
    @Override
    public String [] guiOpenPorts(boolean firstPort) {
	// Offers the single enabled name for the first port; any other port gets null rather than an
	// empty list.
	return firstPort ? new String [] { "\u0fffEnabled" } : null;	// Enabled
    }

    //*********************************************************************
    // Return a name of a disabled connection.
    //*********************************************************************
    @Override
    public String guiDisabledOpenPort() {
	// The disabled name differs from the enabled one, so the two choices stay distinguishable.
	return "\0Disabled";	// Disabled.
    }

    // The following don't apply to SPI:

    @Override
    public String guiNonePort() {
	return null;	// None
    }
    @Override
    public String [] guiSearchPort() {	// Search.
        // These queries return empty arrays rather than null.
        return new String [] { };
    }
    @Override
    public int[] guiBits(int port) {
        return new int [] { };
    }
    @Override
    public int[] guiParity(int port) {
        return new int [] { };
    }
    @Override
    public int[] guiStopbits(int port) {
        return new int [] { };
    }
    @Override
    public int[] guiFlow(int port) {
        return new int [] { };
    }


    //*********************************************************************
    // Return the GUI labels.
    //*********************************************************************
    @Override
    public String guiLabel() {
	return guiLabel;
    }
    @Override
    public String guiScriptLabel() {
	return "Channel";
    }

}
