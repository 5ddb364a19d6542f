/**
 * Presents one SerialControl whose calls go to either a CamLink serial control or an RS-232
 * control, both created and owned by this object. open picks the backend from the stored
 * parameters and points serial at it, and most other methods simply forward to serial. serial
 * starts as the RS-232 control, and close and destruct always act on both backends.
 */
class KxclibCamLinkCOMSerialControl extends SerialControl
{
	private	KxclibCamLinkSerialControl	camlink = null;
	private	RS232SerialControl  rs232 = null;
	private	SerialControl		serial = null;
	private	Kpxlib	pxlib;
	private	int	unit;
	private SerialControlParms rs232parm;
	private MuiInputee notifee;

	public KxclibCamLinkCOMSerialControl (Kpxlib pxlib, int unit) {
		// The default parameters are closed, so construction opens no port and open returns true.
		this (pxlib, unit, new KxclibCamLinkCOMSerialControlParms());
	}

	public KxclibCamLinkCOMSerialControl (
		Kpxlib pxlib, int unit, MuiInputee notifee)
	{
		this (pxlib, unit, new KxclibCamLinkCOMSerialControlParms());
		this.notifee = notifee;
	}

	public KxclibCamLinkCOMSerialControl (
		Kpxlib pxlib, int unit, SerialControlParms rs232parm)
	{
		this.pxlib = pxlib;
		this.unit = unit;
		this.rs232parm = rs232parm;
		camlink = new KxclibCamLinkSerialControl (pxlib, unit);
		serial = rs232 = new RS232SerialControl ();
		// Opening happens at construction, using the given parameters.
		open();
	}

	public synchronized boolean open() {
		close();  // close current open ports
		// use3 decides which fields are read: portopen alone, or the open flag plus the port
		// string. Asking for a closed port counts as success.
		if ((!SerialControlParms.use3 && rs232parm.portopen==0) ||
		    (SerialControlParms.use3 && rs232parm.open==0))
		{
			return true;
		}
		// A port value of 255 selects CamLink; this matches the leading \377 of the "\377CamLink"
		// port name. An empty port throws StringIndexOutOfBoundsException.
		if ((!SerialControlParms.use3 && rs232parm.portopen==255) ||
		    (SerialControlParms.use3 && rs232parm.port.charAt(0)==255))
		{
			serial = camlink;
			return camlink.open (rs232parm);
		}
		// serial is switched before opening, so isOpen and portName report on the chosen backend
		// even if the open fails.
		serial = rs232;
		return rs232.open (rs232parm);
	}
	/**
	 * Replaces the stored parameters, which later argument-free open calls reuse.
	 */
	public synchronized boolean open(SerialControlParms rs232parm) {
		this.rs232parm = rs232parm;
		return open();
	}
	public synchronized void close() {
		camlink.close();
		rs232.close();
	}
	public synchronized void destruct() {
		camlink.destruct();
		rs232.destruct();
	}

	public boolean isOpen () { return serial.isOpen(); }
	public String portName () { return serial.portName(); }

	public void xmt (byte[] encodedValue) {
		serial.xmt (encodedValue);
	}
	public boolean xmtReady () {
		return serial.xmtReady();
	}

	/**
	 * Not forwarded, so the chosen backend's listener is never called through this method.
	 */
	public void rcvDataListener () {}
	public boolean rcvHasDataUnread () {
		return serial.rcvHasDataUnread ();
	}

	public boolean rcvPollAndQueue () { return serial.rcvPollAndQueue(); }

	public int xmtCount () { return serial.xmtCount(); }
	public int rcvCount () { return serial.rcvCount(); }

	public boolean xmtDataQueued () { return serial.xmtDataQueued(); }

	public int rcvQueueSize () { return serial.rcvQueueSize(); }

	public void rcvMergeElements () { serial.rcvMergeElements(); }
	public int rcvNextByte () { return serial.rcvNextByte(); }

	public byte[] rcvQueueElementAt (int n) {
		return serial.rcvQueueElementAt (n);
	}

	public void rcvQueueRemoveElementAt (int n) {
		serial.rcvQueueRemoveElementAt (n);
	}

	public void rcvQueueRemoveAllElements () {
		serial.rcvQueueRemoveAllElements ();
	}

}
