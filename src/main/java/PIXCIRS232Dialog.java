import java.util.Observable;
import java.util.Observer;

/**
 * A Dialog permitting serial data to be sent, etc.
 */

class PIXCIRS232Dialog
		extends UtilRS232Dialog
		implements MuiInputee, Runnable, Observer
{

/* PIXCI® library handle observed for closing.
 */
Kpxlib pxlib;

/** Construct dialog.
 *
 * @param frame	Parent of dialog box.
 * @param id	Identifier of window (for identifying corresponding
 * 		window parameter block).
 * @param fontName A fontName for the dialog.
 * @param serialControl	Serial port interface to send characters to.
 * @param ch	Parameters for serial port interface.
 * @param pxlib	A PIXCI® library handle; dialog is disposed when it closes.
 */

	public
PIXCIRS232Dialog(
	MuiFrame frame,
	String id,
	String fontName,
	SerialControl serialControl,
	KxclibCamLinkSerialControlParms ch,
	Kpxlib pxlib)
	{
	super(
		frame,
		id,
		fontName,
		serialControl,
		ch);
	this.pxlib = pxlib;
	// Every constructor registers with pxlib, and dispose() is the only place that removes it.
	// Until then pxlib keeps a reference to this dialog.
	pxlib.addObserver(this);
	}

/** Construct dialog.
 *
 * @param frame	Parent of dialog box.
 * @param id	Identifier of window (for identifying corresponding
 * 		window parameter block).
 * @param fontName A fontName for the dialog.
 * @param serialControl	Serial port interface to send characters to.
 * @param ch	Parameters for serial port interface.
 * @param pxlib	A PIXCI® library handle; dialog is disposed when it closes.
 * @param cameraModel Camera model Frase, if known.
 */

	public
PIXCIRS232Dialog(
	MuiFrame frame,
	String id,
	String fontName,
	SerialControl serialControl,
	KxclibCamLinkSerialControlParms ch,
	Kpxlib pxlib,
	String cameraModel)
	{
	super(
		frame,
		id,
		fontName,
		serialControl,
		ch,
		cameraModel);
	this.pxlib = pxlib;
	pxlib.addObserver(this);
	}

/** Construct external Dialog.
 *
 * @param frame	Parent of dialog box.
 * @param id	Identifier of window (for identifying corresponding
 * 		window parameter block).
 * @param serialControl	Serial port interface to send characters to.
 * @param ch	Parameters for serial port interface.
 * @param pxlib A PIXCI® library handle; dialog is disposed when it closes.
 */

	public
PIXCIRS232Dialog(
	MuiFrame frame,
	String id,
	SerialControl serialControl,
	KxclibCamLinkSerialControlParms ch,
	Kpxlib pxlib)
	{
	super(
		frame,
		id,
		serialControl,
		ch,
		0);
	this.pxlib = pxlib;
	pxlib.addObserver(this);
	}

/** Construct external Dialog.
 *
 * @param frame	Parent of dialog box.
 * @param id	Identifier of window (for identifying corresponding
 * 		window parameter block).
 * @param serialControl	Serial port interface to send characters to.
 * @param ch	Parameters for serial port interface.
 * @param pxlib	A PIXCI® library handle; dialog is disposed when it closes.
 * @param initialMessage A string Frase, describing message to display, if
 *		known.
 */

	public
PIXCIRS232Dialog(
	MuiFrame frame,
	String id,
	SerialControl serialControl,
	KxclibCamLinkSerialControlParms ch,
	Kpxlib pxlib,
	String initialMessage)
	{
	super(
		frame,
		id,
		serialControl,
		ch,
		0,
		initialMessage);
	this.pxlib = pxlib;
	pxlib.addObserver(this);
	}

/** Clean up the dialog.
 * Stops observing the library handle.
 */

	public void
dispose( )
	{
	// The observer is removed before the base teardown so a "close" cannot arrive mid-dispose.
	// Observable ignores an observer that is not registered, so this step is harmless if repeated.
	pxlib.deleteObserver(this);	// detach from library handle
	super.dispose();
	}

/** Respond to changes in the library handle.
 * If it reports "close", dispose dialog.
 *
 * @param o the Observable source;
 * @param what the notification argument.
 */

	public void
update(
	Observable o,
	Object what)
	{
	// Only the string "close" from this same pxlib disposes the dialog. A null argument fails the
	// instanceof test, and the call runs on the notifying thread.
	if (o == pxlib && what instanceof String &&
		((String) what).equals("close"))
		{
		dispose();
		}
	}
}

/* end PIXCIRS232Dialog.java
*/
