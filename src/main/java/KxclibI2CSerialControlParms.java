/*
 * Describes the single I²C port to the GUI and the SerialControl code.
 * KxclibI2CSerialControl.open() reads the open field to decide whether the port is active. The gui
 * methods offer one port and no serial line settings.
 */
import java.io.Serializable;

class KxclibI2CSerialControlParms extends SerialControlParms implements Cloneable, Serializable {

    String guiLabel = "I\u00b2C";

    public KxclibI2CSerialControlParms(boolean enabled) {
	// A disabled set keeps port unset. The enabled port string matches the one entry that
	// guiOpenPorts(true) returns.
	open = enabled ? 1 : 0;
	if (enabled)
	    port = "\u0fffI\u00b2C";
    }

    public KxclibI2CSerialControlParms(boolean enabled, String label) {
	this(enabled);
	guiLabel = label;
    }

    /**
     * Used by the KxclibI2CSerialControl constructors that take no parameters, so those instances
     * start closed.
     */
    public KxclibI2CSerialControlParms() {
	open = 0;
    }

    @Override
    public String guiDefaultPort() {
	return "\u0fffI2C";
    }

    @Override
    public String guiDisabledOpenPort() {
	return "\0Disabled";
    }

    @Override
    public String guiNonePort() {
	return null;
    }

    @Override
    public String[] guiOpenPorts(boolean st) {
	if (!st)
	    return null;
	return new String[] { "\u0fffI\u00b2C" };
    }

    @Override
    public String[] guiSearchPort() {
	return new String[] {};
    }

    @Override
    public int[] guiBits(int port) {
	// Empty arrays here and in parity, stop bits and flow mean no line settings can be chosen.
	return new int[] {};
    }

    @Override
    public int[] guiParity(int port) {
	return new int[] {};
    }

    @Override
    public int[] guiStopbits(int port) {
	return new int[] {};
    }

    @Override
    public int[] guiFlow(int port) {
	return new int[] {};
    }

    @Override
    public String guiLabel() {
	return guiLabel;
    }

    @Override
    public String guiScriptLabel() {
	return "Channel";
    }
}
