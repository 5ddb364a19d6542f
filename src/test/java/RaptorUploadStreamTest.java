/*
 * Builds the Osprey, OWL-CL-640 and FALCON-III controls on a Port that records every byte passed
 * to xmt as hex, feeds each control the same STREAM through camUploadDataStream, and compares what
 * was sent with SENT. disableSerialReceive is set so that no answer is waited for. Each control
 * must also end with chksum set in its state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * Raptor camera controls sending a recorded setup stream to the camera: a record that turns the
 * checksum mode on goes out as that mode command, wherever it stands in the stream.
 */
public class RaptorUploadStreamTest
{
	/* A register write, then 'O',0x52,'P', which turns the checksum mode on. */
	static final byte[] STREAM = { 6, 'S', (byte) 0xE0, 2, (byte) 0xD4, 6, 'P', 3, 'O', 0x52, 'P' };
	/* The mode command goes out with its checksum, 0x4F^0x52^0x50. */
	static final String SENT = "53 e0 02 d4 06 50 4f 52 50 4d ";

	/* Notes what is sent to the camera. */
	static class Port extends CamLinkCOMSerialControl
	{
		/**
		 * Each byte becomes two lowercase hex digits and a space, so SENT ends with a space.
		 */
		StringBuilder sent = new StringBuilder();

		Port()
		{
			super("EPX", 8);
		}

		/**
		 * Overrides xmt so that nothing reaches a port. %02x prints a negative byte as its
		 * unsigned value, so (byte) 0xE0 appears as e0.
		 */
		public void xmt(byte[] buffer)
		{
			for (byte b : buffer)
				sent.append(String.format("%02x ", b));
		}
	}

	@BeforeClass
	public static void loadLibraries()
	{
		xcaplnx.loadLibrarys(true, true);
		MuiSystem.theDaemonThreadGroup = new ThreadGroup("daemons");
	}

	@Test
	public void ospreySendsTheModeRecordAfterAWrite() throws Exception
	{
		Port port = new Port();
		RaptorOspreyControl control = new RaptorOspreyControl(null, new RaptorOspreyState("OSPREY"),
			new CamLinkCOMSerialControlParms("EPX", 8), "Test", "OSPREY", port, "", 0x2000);
		control.disableSerialReceive = true;
		// STREAM holds length-prefixed records: 6, then S E0 02 D4 06 P; then 3, then O 52 P. The
		// first record goes out as it is, before checksum mode is on. The second gains 0x4D: 0x4F
		// ^ 0x52 = 0x1D, and 0x1D ^ 0x50 = 0x4D.
		control.camUploadDataStream(STREAM);
		assertEquals(SENT, port.sent.toString());
		// The record must also set chksum in the control's state, not only be sent.
		assertTrue(((RaptorOspreyState) control.state).chksum);
	}

	@Test
	public void owlCL640SendsTheModeRecordAfterAWrite() throws Exception
	{
		Port port = new Port();
		RaptorHawkControl control = new RaptorHawkControl(null, new RaptorHawkState("OWL-CL-640"),
			new CamLinkCOMSerialControlParms("EPX", 8), "Test", "OWL-CL-640", port, 0x2000);
		control.disableSerialReceive = true;
		control.camUploadDataStream(STREAM);
		assertEquals(SENT, port.sent.toString());
		assertTrue(((RaptorHawkState) control.state).chksum);
	}

	@Test
	public void falconIIISendsTheModeRecordAfterAWrite() throws Exception
	{
		Port port = new Port();
		RaptorFalconIIIControl control = new RaptorFalconIIIControl(null, new RaptorFalconIIIState("FALCON-III"),
			new CamLinkCOMSerialControlParms("EPX", 8), "Test", "FALCON-III", port, "", 0x2000);
		control.disableSerialReceive = true;
		control.camUploadDataStream(STREAM);
		assertEquals(SENT, port.sent.toString());
		// The FALCON-III state is read as RaptorClass0State to reach its chksum field.
		assertTrue(((RaptorClass0State) control.state).chksum);
	}
}
