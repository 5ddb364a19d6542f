/*
 * Serial parameters for the CamLink-or-COM control: 8 data bits, stopbits value 10 and flow 0 are
 * fixed, and the constructors chain down so the no-argument form gives a closed port with parity
 * 110 and baud 9600. An open request sets portopen, and under use3 the open flag, to 255 with port
 * "\377CamLink", the value the control's open tests for. The gui methods offer single-choice lists
 * except for baud and port.
 */
import java.io.Serializable;

class KxclibCamLinkCOMSerialControlParms extends KxclibCamLinkSerialControlParms
	implements Cloneable, Serializable
{
	public KxclibCamLinkCOMSerialControlParms (boolean open, int parity, int baud) {
		this.portopen = (open? 255 : 0);
		this.baud = baud;
		this.bits = 8;
		this.parity = parity;
		this.stopbits = 10;
		this.flow = 0;
		if (SerialControlParms.use3) {
			this.open = (open? 255 : 0);
			this.port = "\377CamLink";
		}
	}
	public KxclibCamLinkCOMSerialControlParms (boolean open, int parity) {
		this (open, parity, 9600);
	}
	public KxclibCamLinkCOMSerialControlParms (boolean open) {
		this (open, 110);
	}
	public KxclibCamLinkCOMSerialControlParms () {
		this (false);
	}

// Setup sensible radio button lists for the GUI

	public int[] guiBaud (int maxBaud) {
		// Linux adds 230400 to the Windows list, and any other platform gets no baud choices.
		if (WinPeer.isLinux ()) {
			return new int[] {9600, 19200, 38400, 57600, 115200,
					230400};
		}
		if (WinPeer.isWindows()) {
			return new int[] {9600, 19200, 38400, 57600, 115200};
		}
		return new int[] {};
	}

	public String[] guiOpenPorts(boolean open) {
		// The open argument is ignored; the RS-232 ports are those that RS232SerialControlParms lists.
		String[] portstrings = guiOpenPortsList;
		String[] thestrings = new String[portstrings.length+1];

		int i = 0;
		// A first entry starting with char 0 stays first and CamLink goes second; otherwise
		// CamLink leads. With ports [A, B], where A starts with char 0, the result is [A, CamLink,
		// B]; otherwise it is [CamLink, A, B].
		if (portstrings.length>0 && portstrings[0].length()>0 &&
			portstrings[0].charAt(0)==0)
		{
			thestrings[0] = portstrings[0];
			i++;
		}

		thestrings[i] = "\377CamLink";

		System.arraycopy(
			portstrings, i, thestrings, i+1, portstrings.length - i
		);
		return thestrings;
	}

	// The port list is the one above, as SerialControlParms gives it.
	public String[] guiPorts (boolean open) { return guiOpenPorts (open); }

	public String[] guiSearchPort () { return new String[] {}; }
	public int[] guiBits (int maxBits) { return new int[] {8}; }
	public int[] guiParity (int maxParity) { return new int[] {parity}; }
			// no selection, so use current parity
	public int[] guiStopbits (int maxStopbits) { return new int[] {10}; }
	public int[] guiFlow (int maxFlow) { return new int[] {0}; }

	public String guiLabel () {return "Serial";}

	// Simple clone

	public Object clone () {
		return super.clone ();
	}

	/**
	 * Shows portopen, not the port string used under use3.
	 */
	public String toString () {
		return
			"(port="+this.portopen+","+ "baud="+this.baud+"," +
			 "bits="+this.bits+"," + "parity="+this.parity+"," +
			 "stopbits="+this.stopbits+"," + "flow="+this.flow+")";
	}
}
