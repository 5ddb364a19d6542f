/*
 * Builds a maintenance dialog that reads and writes a PIXCI board's EEPROM through
 * pxlib.ioctl_byte, one byte or one 16-byte block per call. The constructor adds an operation
 * panel for each mode bit it is given. dox_op's integer value then chooses the visible panel in
 * flp_mode, and muiAction sends Apply/Ok to the matching apply method and selection changes to
 * updateFromXCLIB, which re-reads the board. Submodel codes live as two-byte values at EEPROM
 * addresses 72 (user, U) and 128 (factory, F), accessed through readEeprom and writeEeprom. A
 * script-record path rebuilds and checks a hashed text record before rewriting those codes. The
 * dialog observes pxlib and disposes itself on a close notice, while the nested DumpPanel and
 * DumpCanvas draw data24C16 as a scrollable hex grid.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

/** A dialog box for low-level PIXCI board EEPROM maintenance operations.
*/
class PIXCIMaintenance2Dialog extends MuiDialog implements MuiInputee, Observer
{

/*=============*
* Mode Control.
*==============*/

/** User's Default Submodel EEPROM Mode. */
public static final int	USEREEPROM		= 1;
/** Factory Submodel EEPROM Mode. */
public static final int	EPIXEEPROM		= 2;
/** EEPROM Dump Mode. */
public static final int	EPIXEEPROMDUMP	= 4;

/*==========*
* Data.
*===========*/

/** The core XCLIB object. */
protected Kpxlib	pxlib;

/** Operation combo-box. */
protected MuiDoxInput	dox_op;

/** The button panel. */
protected MuiStdBtn		btn_std;

/** Mode input fields. */
protected MuiFlip		flp_mode;

/** Unit number and unit combo-box. */
protected int	unit		= 0;
/**
 * Stays null unless the constructor is given hasUnits; muiAction tests for null before comparing
 * an event source against it.
 */
protected MuiDoxInput	dox_unit;

/*-----------------------*
* User Eeprom Mode errors
*-----------------------*/
/** The mesg frases. */
protected Frase	mesgEprom0;
/**
 * Shown when reading the codes at 72 or 128 fails, in addUserEepromMode, in the script-button
 * branch and in updateUserEepromMode when senderr is set.
 */
protected Frase	mesgErrorRead;
/**
 * Shown by applyUserEepromMode when writing the user code throws.
 */
protected Frase	mesgErrorWrite;
/**
 * Its {0} is filled with pxlib.getBoardNameAndNoun() when the read-back after a user-code write
 * differs from the value written.
 */
protected Frase	mesgErrorNoWrite;
/**
 * Shown once after any script-record playback that did not end in a successful write, whatever the
 * cause.
 */
protected Frase	mesgErrorEprom;
/**
 * Formatted with four fields: a fixed check identifier, the two values that disagreed, and
 * System.currentTimeMillis() at the time of the error.
 */
protected Frase	mesgErrorScript;

/** Script record inputs. */
protected MuiTextInput	txt_script;
/**
 * Holds an empty panel under key "0" and txt_script under key "1", and is placed at the bottom of
 * the dialog's west column.
 */
protected MuiFlip		flp_script;

/** Script record macro buttons. */
protected MuiButton	btn_script1;
/**
 * Both buttons exist only when XXAP.okObscureRD() is true and a script recorder is installed;
 * btn_script1 being null also chooses the plainer south layout below.
 */
protected MuiButton	btn_script2;

/*------*
* Local Data
*-------*/
protected int	confmodel;

/**************************************************************************/
/** Constructor. */
public PIXCIMaintenance2Dialog(MuiFrame parent, Kpxlib pxlib, int modes, boolean modal, boolean hasUnits, int unit)
{
	// Modality is dropped when the constructing thread is a script thread, so such a caller gets a
	// non-modal dialog.
	super(parent,
			pxlib.getBoardName() + " " + "Maintenance",
			modal && !MuiSystem.currentThreadIsScript(),
			100);

	/*-----------------------------*
	* Internationalized strings.
	*-----------------------------*/
	MoiFrases	frases	= new MoiFrases(getClass());

	setNameTitleSpc(pxlib.getBoardName(), frases, "Maintenance");

	/*----------------*
	* Save parameters.
	*----------------*/
	this.pxlib	= pxlib;
	// A unit of -1 is stored unchanged, but the configuration model just below is then read from
	// unit 0.
	this.unit	= unit;

	/*---------------------------------------------*
	* Obtain automatic configuration of this board.
	*---------------------------------------------*/
	confmodel	= pxlib.getConfModel(this.unit==-1 ? 0 : this.unit);

	/*--------------------------------*
	* Some reusable internationalized strings.
	*---------------------------------*/
	mesgEprom0		= frases.ferror("The F(actory) Code must be camera specific, not a \"0\" or \"00\" code.");
	mesgErrorRead	= frases.ferror("Error reading submodel information.");
	mesgErrorWrite	= frases.ferror("Error saving submodel information.");
	mesgErrorNoWrite = frases.ferror("Unable to change the submodel information on this {0}.");
	mesgErrorEprom	= frases.ferror("Error saving EEPROM information.");
	mesgErrorScript	= frases.ferror("EEPROM Script Error {0}:{1}:{2}:{3}");

	/*-----------------*
	* Start the dialog.
	*-----------------*/
	dox_op	= new MuiDoxInput(this,
			new RefIntVar(48),
			-1, true, 0);
	// Key "0" holds an empty box; each add*Mode method adds a panel keyed by its operation code,
	// and muiAction selects it with setFlip.
	flp_mode	= new MuiFlip();
	flp_mode.addFlip("0", new MuiBoxN(""));

	/*------------*
	* Unit Selector
	*-------------*/
	if (hasUnits)
		{
		// The unit combo starts at the unit passed in, and each entry's value is the unit number
		// that muiAction copies back into unit.
		dox_unit	= new MuiDoxInput(this,
				new RefIntVar(unit),
				-1, true, 0);
		for ( int u = 0; u < pxlib.nUnits(); u++)
			dox_unit.add(frases, "Unit " + u, u, true);
		}

	// modes is a bit set, so for example 5 (USEREEPROM|EPIXEEPROMDUMP) builds the user-default
	// panel and the four dump operations but no factory submodel panel.
	if ((modes & USEREEPROM) != 0)
		{
		/*-------------------------*
		* Script record input and
		* script macro buttons.
		*--------------------------*/
		txt_script	= new MuiTextInput(this,
				frases,
				null,
				"Overwrite EEPROM Submodel",
				new RefStringVar(""),
				MuiStyle1.intWidth, true,
				8);
		// The script record field is only built in user mode, so txt_script stays null otherwise;
		// equals(null) is false, so muiAction's txt_script test then never matches.
		flp_script	= new MuiFlip();
		flp_script.addFlip("0", new MuiPanel());
		flp_script.addFlip("1", txt_script);

		if (XXAP.okObscureRD() && MuiSystem.theScriptRecorder != null)
			{
			btn_script1	= new MuiButton(this,
					frases,
					"Add Script Command to Reprogram Any "
					+ "EEPROM on Same Board Model to Submodel Shown Above",
					0, 1024);
			btn_script2	= new MuiButton(this,
					frases,
					"Add Script Command to Reprogram Any "
					+ "EEPROM on Same Board Model as Shown Above",
					0, 1024);
			}
		}

	/*---------------------*
	* The button row control.
	*---------------------*/
	btn_std	= new MuiStdBtn(this, 11);

	/* Add the various widget panels. */
	if ((modes & USEREEPROM) != 0)
		{
		// The user mode is added first and made the initial selection (101). Without USEREEPROM,
		// dox_op keeps 48, the value under which Apply is disabled.
		addUserEepromMode(frases);	/* Add 101 mode to radio buttons. */
		dox_op.setVar(new RefIntVar(101));
		}
	if ((modes & EPIXEEPROM) != 0)
		addSubmodelMode(frases);
	if ((modes & EPIXEEPROMDUMP) != 0)
		addDumpMode(frases);	/* Add 100 mode to radio buttons. */

	/* Build up and pack the dialog. */
	swingSetLayout(new BorderLayout());
	swingAdd(BorderLayout.WEST,
			new MuiBorderPanel(dox_op, null,
			dox_unit, null,
			flp_script));
	swingAdd(BorderLayout.CENTER, flp_mode);
	// With macro buttons, the south area stacks the standard button row above the two script
	// buttons; otherwise it holds the button row alone.
	if (btn_script1 != null)
		swingAdd(BorderLayout.SOUTH,
				new MuiBorderPanel(
				new MuiFlowPanel(btn_std), null,
				btn_script1, null, btn_script2));
	else
		swingAdd(BorderLayout.SOUTH, new MuiFlowPanel(btn_std));

	// Feeding dox_op through muiAction sets Apply's enablement and the visible panel. That branch
	// also calls updateFromXCLIB, so the board is read here and once more after the observer is
	// registered.
	muiAction(dox_op, null);

	/*--------------------------------------------------*
	* Observe the core XCLIB object so as to close with it.
	*--------------------------------------------------*/
	pxlib.addObserver(this);

	/*--------------------*
	* First data update.
	*--------------------*/
	updateFromXCLIB(true);

	/*------------------------*
	* Finish processing dialog.
	*------------------------*/
	pack();
	AwtX.moveMe(this, 10);

	// The dialog is shown only after the first data update and pack, so it appears with the
	// board's current values already filled in.
	setVisible(true);
}

/**************************************************************************/
/** Disposes the dialog. */
public void dispose()
{
	/*-------*
	* Cleanup.
	*-------*/
	if (pxlib != null)
		pxlib.deleteObserver(this);

	/*----------*
	* Superclass:
	*----------*/
	super.dispose();
}

/**************************************************************************/
/**	Receives notification of changes to the Observed object.<br><p>
* Closes the dialog when the XCLIB object is closed.
*/
public void update(Observable event, Object detail)
{
	// Only notices from this dialog's own pxlib whose detail is a String starting with "close"
	// dispose the dialog; all others are ignored.
	if (event == pxlib
				&& (detail instanceof String
						&& ((String) detail).startsWith("close")))
			{
			dispose();
			return;
			}
}

/**************************************************************************/
/** Handles an action event.
*/
public void muiAction(Object source, Object detail)
{
	/*----------------------------------*
	* Script record played back:
	* check it and write the EEPROM.
	*-----------------------------------*/
	if (source.equals(txt_script))
		{
		try
			{
			// The record must be the same string the macro-button branch below posts: the fields
			// joined by ';', then ';' and the hash.
			String	subcod	= ((RefString) txt_script.getTheVar()).get();
			// Fields are fixed width, six 16-digit hex numbers with ';' at indexes 16, 33, 50, 67,
			// 84 and 101. So the model spans 0-15, submodel 17-32, user code 34-49, factory code
			// 51-66, mode 68-83, time 85-100, and the hash starts at 102. A short string or a
			// non-hex field throws, and the catches below lead to the mesgErrorEprom dialog.
			long	model		= Long.parseLong(subcod.substring(0, 16), 16);
			long	submodel	= Long.parseLong(subcod.substring(17, 33), 16);
			long	eepromUser	= Long.parseLong(subcod.substring(34, 50), 16);
			long	eepromFaq	= Long.parseLong(subcod.substring(51, 67), 16);
			long	mode		= Long.parseLong(subcod.substring(68, 84), 16);
			long	tod			= Long.parseLong(subcod.substring(85, 101), 16);
			String	hash		= subcod.substring(102);
			// The hash is recomputed over the first 101 characters with key 837, exactly the text
			// the macro branch encrypts, so an unaltered record yields an equal string.
			String	crypt		= MuiPeer.encrypt(subcod.substring(0, 101), 837);

			/*--------------------*
			* Basic encryption test.
			*--------------------*/
			if (!hash.equals(crypt))
				{
				// On a hash mismatch nothing is written; the error carries both hashes and the
				// current time.
				ErrLog.postError((Component) this,
						Frase.format(mesgErrorScript,
						new Frase("18465731"),
						new Frase(hash),
						new Frase(crypt),
						new Frase(Long.toString(System.currentTimeMillis()))));
				}
			/*--------------------*
			* Basic board model test.
			*--------------------*/
			else if (model != pxlib.getRealModel(unit))
				{
				// A record made on a different board model is refused; the error shows the
				// recorded and the actual model in hex.
				ErrLog.postError((Component) this,
						Frase.format(mesgErrorScript,
						new Frase("98746102"),
						new Frase(Long.toString(model, 16)),
						new Frase(Long.toString(pxlib.getRealModel(unit), 16)),
						new Frase(Long.toString(System.currentTimeMillis()))));
				}
			/*------------*
			* Try the write.
			*------------*/
			else
				{
				try
					{
					// mode holds the character code the macro buttons stored. 'S' rewrites only
					// the user code at 72, while 'A' also rewrites the factory code at 128 and the
					// four fixed bytes at 64-67, the same set applySubmodelMode writes. Any other
					// value writes nothing but still pauses and closes.
					if (mode == 'S')	/* "S"ubmodel. */
						writeEeprom(unit, 72, 2, (int) eepromUser);
					if (mode == 'A')	/* "A"ll. */
						{
						// The long fields are cast to int, and writeEeprom with length 2 stores
						// only their low 16 bits.
						writeEeprom(unit, 72, 2, (int) eepromUser);
						writeEeprom(unit, 128, 2, (int) eepromFaq);
						writeEeprom(unit, 64, 1, 0xe8);				// 0x40
						writeEeprom(unit, 65, 1, 0x10);
						writeEeprom(unit, 66, 1, 0xd6);
						writeEeprom(unit, 67, 1, 0x80);
						}

					/*-----------------------*
					* Pause before closing.
					*-----------------------*/
					try
						{ Thread.sleep(10000); }
						catch (InterruptedException done)
						{  }

					// Success, after the ten-second sleep on the calling thread, ends here. A
					// JpxerrnoException from any write skips the sleep and falls through to the
					// error dialog, and bytes written before the failing one stay written.
					dispose();
					return;
					}
				catch (JpxerrnoException e)
					{  }
				}
			}

		catch (StringIndexOutOfBoundsException unused)
			{  }
		catch (NumberFormatException unused)
			{  }

		// Reached by every failed playback (bad hash, wrong model, parse error or write error).
		// The first two have already posted a detailed error.
		new MuiMesgDialog(getFrame(),
				true,
				getFraseTitle(),
				getScriptTitle(),
				mesgErrorEprom);

		return;
		}

	/*----------------------------------*
	* User selected a EEPROM script macro:
	* post a script record and close.
	*-----------------------------------*/
	if (source.equals(btn_script1) || source.equals(btn_script2))
		{
		// If either read fails, an error dialog is shown and the record is still built with the
		// codes left at these zero defaults.
		int eepromUser	= 0x0000;
		int eepromFaq	= 0x0000;
		try
			{
			eepromUser	= readEeprom(unit, 72, 2);
			eepromFaq	= readEeprom(unit, 128, 2);
			}
			catch (JpxerrnoException e)
			{
			new MuiMesgDialog(getFrame(),
					true,
					getFraseTitle(),
					getScriptTitle(),
					mesgErrorRead);
			}

		/*-------------------------
		* Record fields: model; submodel;
		* user code; factory code;
		* write mode; time; hash.
		*--------------------------*/
		int	wrtmode	= source.equals(btn_script1) ? 'S' : 'A';
		// Each field goes through LongX.toLowerCaseHex with width 16, matching the 16-character
		// slices the playback branch parses. wrtmode is 'S' for btn_script1 and 'A' for
		// btn_script2.
		String	subcod	= LongX.toLowerCaseHex(pxlib.getRealModel(unit), 16) + ";"
					+ LongX.toLowerCaseHex(pxlib.getRealSubmodel(unit), 16) + ";"
					+ LongX.toLowerCaseHex(eepromUser, 16) + ";"
					+ LongX.toLowerCaseHex(eepromFaq, 16) + ";"
					+ LongX.toLowerCaseHex(wrtmode, 16) + ";"
					+ LongX.toLowerCaseHex(System.currentTimeMillis(), 16);
		// The hash covers subcod before the final ';' is appended, which is the 101-character
		// prefix the playback branch re-encrypts.
		String	crypt	= MuiPeer.encrypt(subcod, 837);
		txt_script.setVar(new RefStringVar(subcod + ";" + crypt));

		// Modality is cleared only for the scriptPost call and then restored to its previous
		// value.
		boolean	modal	= isModal();
		setModal(false);
		// scriptPost records txt_script's value, which was just set to the record plus its hash.
		txt_script.scriptPost();
		setModal(modal);

		/*----------------------*
		* Done with dialog.
		*----------------------*/
		dispose();

		return;
		}

	/*-----------------------*
	* Change in operation mode.
	* Apply is disabled while no operation is selected.
	*-----------------------*/
	if (source.equals(dox_op))
		{
		// Button 9 is enabled only when an operation other than 48 is chosen; 48 is dox_op's
		// starting value when no user mode is added.
		btn_std.setEnabled(9,
				dox_op.getTheVar().get() != 48);

		// The operation code doubles as the flp_mode key, so for example 102 shows the submodel
		// panel built in addSubmodelMode.
		flp_mode.setFlip(dox_op.getTheVar().get());
		}

	/*-------------------*
	* Change in board number.
	*-------------------*/
	if (dox_unit != null && source.equals(dox_unit))
		{
		// All later reads and writes address the board through the mask 1<<unit, so changing unit
		// redirects every EEPROM access, and confmodel is refreshed for the submodel name and FPGA
		// lookups.
		unit		= dox_unit.getTheVar().get();
		confmodel	= pxlib.getConfModel(unit);
		}
	// An operation change and a unit change both re-read the board for the panel now shown, then
	// return without reaching the button handling.
	if ( (dox_unit != null && source.equals(dox_unit))
			|| source.equals(dox_op))
		{
		// A wait cursor is shown only outside script threads, and the finally disposes it even if
		// the update throws.
		MuiWaitCursor waitcursor	= null;
		try
			{
			// no wait cursor when run from a script
			if (!MuiSystem.currentThreadIsScript())
				waitcursor	= new MuiWaitCursor(this, 100);
			updateFromXCLIB(true);
			}
		finally
			{
			if (waitcursor != null)
				waitcursor.dispose();
			}
		return;
		}

	/*--------------------*
	* If ok or cancel or apply, cleanup and maybe exit.
	*--------------------*/
	if (!source.equals(btn_std)
				|| !(detail instanceof Integer))
		{  }

	/* Synchronously process apply. */
	else
		switch (((Integer) detail).intValue())
			{
			// Details 1 and 8 both run the selected operation synchronously, and 8 then also
			// closes; 2 closes without applying. Any other detail, or a source other than btn_std,
			// falls through to the mode-specific handlers.
			case 1:
			case 8:
				try
					{
					// The button row is inactive while an operation runs, and the finally
					// re-activates it even if the operation throws.
					btn_std.setActive(false, 0);

					// Dispatch by operation: 101 user default, 102 factory and user codes, 100
					// dump, 140 fill, 118 pattern fill and 119 pattern test. Operation 48, or any
					// other value, runs nothing.
					switch (dox_op.getTheVar().get())
						{
						case 101:
							applyUserEepromMode(source);
							break;
						case 102:
							applySubmodelMode(source);
							break;
						case 100:
							applyDumpMode(source);
							break;
						case 140:
							// With pattern 65535 both bytes of every 16-bit pair are 0xFF, so all
							// 2048 bytes become 0xFF.
							applyClearMode(65535);
							break;
						case 119:
							// Compares each byte with 0xFF at even addresses and 0x00 at odd ones,
							// the pattern applyClearMode(255) writes.
							applyTestMode(255);
							break;
						case 96:
						case 118:
							// With 255 the low byte 0xFF goes to even addresses and the high byte
							// 0x00 to odd ones.
							applyClearMode(255);
							break;
						}

					switch (dox_op.getTheVar().get())
						{
						default:
							break;
						}
					}
				finally
					{
					btn_std.setActive(true, 0);
					}

				/* Ok requires a synchronous close. */
				if (((Integer) detail).intValue() == 8)
					dispose();

				return;

			case 2:
			dispose();
			return;
			}

	/*-----------------*
	* Mode specific activity.
	*-----------------*/
	switch (dox_op.getTheVar().get())
		{
		// Non-button events reach the handler for the current operation. Only the submodel handler
		// has a body; it keeps the new code, name and FPGA fields in step.
		case 101:
			muiActionUserEepromMode(source);
			break;
		case 100:
			muiActionDumpMode(source);
			break;
		case 102:
			muiActionSubmodelMode(source);
			break;
		}
}

/****************************************************************************/
/*********************/
/** EEPROM Dump Mode. */
/********************/

/****************************************************************************/
/** EEPROM size in bytes. */
final int EEPROMSIZE	= 2048;
/** EEPROM contents as two hex digits per byte. */
protected char[]	data24C16		= new char[EEPROMSIZE*2];

/****************************************************************************/
/** Adds EEPROM Dump Mode.
*/
private void addDumpMode(MoiFrases frases)
{
	/*-----------------------------------*
	* Add the EEPROM Dump Mode radio buttons.
	*-----------------------------------*/
	dox_op.add(frases,
			"24C16 Dump",
			100,
			true);
	// Three more operations share this mode: fill with 0xFF (140), write the 0xFF/0x00 pattern
	// (118) and test for that pattern (119). None of them needs input, so their panels below are
	// empty.
	dox_op.add(frases,
			"24C16 Clear to FF",
			140,
			true);
	dox_op.add(frases,
			"24C16 Set to 00 FF",
			118,
			true);
	dox_op.add(frases,
			"24C16 Test for 00 FF",
			119,
			true);
	/* Add mode input panel. */
	flp_mode.addFlip(100,
			new MuiBox1(new DumpPanel(this, this)));
	/* Empty panels for the clear, set and test modes. */
	flp_mode.addFlip(96,
			new MuiBox1(new Panel()));
	// Key 96 gets a panel even though no operation button with that code is added here; muiAction
	// still dispatches 96 to applyClearMode(255).
	flp_mode.addFlip(140,
			new MuiBox1(new Panel()));
	flp_mode.addFlip(118,
			new MuiBox1(new Panel()));
	flp_mode.addFlip(119,
			new MuiBox1(new Panel()));
}

/****************************************************************************/
/** Updates EEPROM Dump Mode. */
private void updateDumpMode(boolean senderr)
{
	int		ibuf;
	int		nbuf;
	try
		{
		// Reads 16 bytes per ioctl_byte call, so a full 2048-byte dump takes 128 calls, at offsets
		// 0x000 through 0x7F0.
		nbuf		= 16;
		byte[]	buf			= new byte[nbuf];
		for ( int offset = 0; offset < EEPROMSIZE; offset += buf.length)
			{
			ibuf		= offset;
			// Every ioctl_byte call in this file passes the same trio: the current time in
			// milliseconds truncated to int with its low 8 bits cleared, the start address, and
			// the constant built from the characters '2','4','1','6' XORed with their sum.
			int	timeofday	= ((int) System.currentTimeMillis()) & ~0xFF;
			int	byte_1st	= ibuf;
			int	byte_xor	= IntX.CCCC('2', '4', '1', '6') ^ (timeofday+byte_1st);

			// The first argument 0 and the mask 1<<unit pick the board. The final argument is 0
			// for every read in this file and 1 for every write.
			pxlib.ioctl_byte(0, 1<<unit,
					byte_1st, timeofday, byte_xor,
					buf, Math.min(buf.length, data24C16.length-offset), 0);

			// Each byte becomes two uppercase hex characters, high nibble first; for example 0xA5
			// at address 3 sets data24C16[6]='A' and data24C16[7]='5'.
			for (int c = 0; c < Math.min(buf.length, EEPROMSIZE-offset); c++)
				{
				data24C16[(offset*2) + (c*2) + 1]	= Character.toUpperCase(Character.forDigit((buf[c]>>0*4)&0xF, 16));
				data24C16[(offset*2) + (c*2) + 0]	= Character.toUpperCase(Character.forDigit((buf[c]>>1*4)&0xF, 16));
				}
			}
		}
		catch (JpxerrnoException pxerrno)
		{
		// With senderr the failure is shown in a modal message box; otherwise it goes to
		// ErrLog.post.
		if (senderr)
			new MuiMesgDialog(getFrame(),
					true,
					getFraseTitle(),
					getScriptTitle(),
					new Frase(pxerrno.getMessage() + ErrLog.getColon()	 + pxerrno.funcName + ErrLog.getPeriod()));
		else
			ErrLog.post((Component) this, (Exception) pxerrno);
		}

}

/****************************************************************************/
/** Fills the EEPROM with a 16 bit pattern. */
private void applyClearMode(int pat)
{
	MuiWaitCursor	waitcursor	= null;
	byte[]	buf		= new byte[16];
	int		offset		= 0;
	try
		{
		if (!MuiSystem.currentThreadIsScript())
			waitcursor	= new MuiWaitCursor(this, 100);

		for ( int b = 0; b < buf.length; b += 2)
			{
			// Bytes alternate low then high half of pat: 255 gives FF 00 FF 00 and so on, 65535
			// gives all FF.
			buf[b+0]	= (byte) (pat>>0*8);
			buf[b+1]	= (byte) (pat>>1*8);
			}

		// offset is declared outside the loop so the error message can report the block that
		// failed. For example, a failure on the last block reports Adrs/Len=7f0/10, both in hex.
		for ( offset = 0; offset < EEPROMSIZE; offset += buf.length)
			{
			int	ibuf		= offset;
			int	timeofday	= ((int) System.currentTimeMillis()) & ~0xFF;
			int	byte_1st	= ibuf;
			int	byte_xor	= IntX.CCCC('2', '4', '1', '6') ^ (timeofday+byte_1st);

			// EEPROMSIZE is a multiple of 16, so the length argument is 16 on every pass; the
			// final argument 1 makes this a write.
			pxlib.ioctl_byte(0, 1<<unit,
					byte_1st, timeofday, byte_xor,
					buf, Math.min(buf.length, (data24C16.length/2)-offset), 1);
			}
		}
		catch (JpxerrnoException pxerrno)
		{
		new MuiMesgDialog(getFrame(),
				true,
				getFraseTitle(),
				getScriptTitle(),
				Frase.format(new Frase(
						pxerrno.getMessage() + ErrLog.getColon()
						+ pxerrno.funcName + ErrLog.getColon()
						+ " Adrs/Len={0}"
						+ ErrLog.getPeriod()),
				new Frase(Integer.toString(offset, 16)
						+ "/" + Integer.toString(buf.length, 16))));
		}
	finally
		{
		// Runs on success and on failure, so the wait cursor never outlives the fill.
		if (waitcursor != null)
			waitcursor.dispose();
		}

}

/****************************************************************************/
/** Applies EEPROM Dump Mode. */
private void applyDumpMode(Object source)
{
	/*-----------*
	* Dump EEPROM.
	*-----------*/
	updateDumpMode(true);
}

/****************************************************************************/
/** EEPROM Dump Mode activity. */
private void muiActionDumpMode(Object source)
{

}

/****************************************************************************/
/** Tests the EEPROM against a 16 bit pattern. */
private void applyTestMode(int pat)
{
	MuiWaitCursor	waitcursor	= null;
	byte[]	bufw		= new byte[16];
	byte[]	bufr		= new byte[16];
	int		offset		= 0;
	try
		{
		if (!MuiSystem.currentThreadIsScript())
			waitcursor	= new MuiWaitCursor(this, 100);

		for ( int b = 0; b < bufw.length; b += 2)
			{
			bufw[b+0]	= (byte) (pat>>0*8);
			bufw[b+1]	= (byte) (pat>>1*8);
			}

		for ( offset = 0; offset < EEPROMSIZE; offset += bufw.length)
			{
			int	ibuf		= offset;
			int	timeofday	= ((int) System.currentTimeMillis()) & ~0xFF;
			int	byte_1st	= ibuf;
			int	byte_xor	= IntX.CCCC('2', '4', '1', '6') ^ (timeofday+byte_1st);
			// Reads each 16-byte block into bufr, while bufw holds the expected pattern built the
			// same way as in applyClearMode.
			pxlib.ioctl_byte(0, 1<<unit,
					byte_1st, timeofday, byte_xor,
					bufr, Math.min(bufw.length, (data24C16.length/2)-offset), 0);
			// Each differing byte posts its own error. For example, with pat 255, reading 0x00 at
			// address 0x0010 reports Adrs=0010 Was=FF Is=00, where Was is the expected value.
			for (int i = 0; i < bufw.length; i++)
				if (bufw[i] != bufr[i])
					ErrLog.postError((Component) this,
							new Frase("24C16 Test: Adrs="
							+ LongX.toUpperCaseHex(offset + i, 4)
							+ " Was=" + IntX.toUpperCaseHex(bufw[i] & 0xFF, 2)
							+ " Is=" + IntX.toUpperCaseHex(bufr[i] & 0xFF, 2)));
			}
		}
		catch (JpxerrnoException pxerrno)
		{
		// An ioctl failure stops the test at that block and is always posted through ErrLog, never
		// a modal box.
		ErrLog.post((Component) this, (Exception) pxerrno);
		}
	finally
		{
		if (waitcursor != null)
			waitcursor.dispose();
		}
}

/****************************************************************************/
/*****************************/
/** Submodel EEPROM Mode. */
/****************************/

/****************************************************************************/
/** Submodel mode inputs. */
protected MuiNumInput	ni_submodelset0;
/**
 * Suffix 0 is the factory (F) code stored at EEPROM 128 and suffix 1 the user (U) code at 72. The
 * *set* fields show what was read, and the *new* fields hold what Apply writes.
 */
protected MuiNumInput	ni_submodelset1;

protected MuiNumInput	ni_submodelnew0;
protected MuiNumInput	ni_submodelnew1;

protected MuiListInput	lst_submodelset0;
protected MuiListInput	lst_submodelset1;

protected MuiListInput	lst_submodelnew0;
protected MuiListInput	lst_submodelnew1;

protected MuiTextInput	txt_submodelset0;
protected MuiTextInput	txt_submodelset1;

protected MuiTextInput	txt_fpgaset0;
protected MuiTextInput	txt_fpgaset1;
protected MuiTextInput	txt_fpganew0;
protected MuiTextInput	txt_fpganew1;

/** User Eeprom Mode inputs. */
protected MuiListInput	lst_usersubmodelnew;
/**
 * set1 shows the current user code's name and set0 the factory code's name, filled from
 * readEeprom(72) and readEeprom(128).
 */
protected MuiTextInput	txt_usersubmodelset0;
protected MuiTextInput	txt_usersubmodelset1;

/****************************************************************************/
/** Adds Submodel EEPROM Mode.
*/
private void addSubmodelMode(MoiFrases frases)
{
	dox_op.add(frases,
			"24C16 Sub Model",
			102,
			true);

	// Add the numeric entry controls
	ni_submodelset0		= new MuiNumInput(this,
			frases,
			"Code F", "Current Code F",
			new RefIntVar(0),
			null,
			new MoiStrLong(16, 65535, true, 0, 0), null,
			MuiStyle1.intWidth*3, false,
			11);
	ni_submodelset1		= new MuiNumInput(this,
			frases,
			"Code U", "Current Code U",
			new RefIntVar(0),
			null,
			new MoiStrLong(16, 65535, true, 0, 0), null,
			MuiStyle1.intWidth*3, false,
			11);
	// Unlike the two read-only current-code fields, the new-code fields take input with a step of
	// 1, and muiActionSubmodelMode copies their value into the matching name list.
	ni_submodelnew0		= new MuiNumInput(this,
			frases,
			"", "New Code F",
			new RefIntVar(0),
			null,
			new MoiStrLong(16, 65535, true, 0, 0),
			new MoiIncDecLong(1),
			(MuiStyle1.intWidth*7)/2, 65536);
	ni_submodelnew1		= new MuiNumInput(this,
			frases,
			"", "New Code U",
			new RefIntVar(0),
			null,
			new MoiStrLong(16, 65535, true, 0, 0),
			new MoiIncDecLong(1),
			(MuiStyle1.intWidth*7)/2, 65536);

	// Add the listed input controls
	lst_submodelset0	= new MuiListInput(this,
			new RefIntVar(0),
			frases,
			"Name F", "Current Name F",
			(MuiStyle1.intWidth*7)/2,
			false, 3);
	lst_submodelset1	= new MuiListInput(this,
			new RefIntVar(0),
			frases,
			"Name U", "Current Name U",
			(MuiStyle1.intWidth*7)/2,
			false, 3);
	// Add the text input controls
	txt_submodelset0	= new MuiTextInput(this,
			frases,
			"Name F", "Current Name F",
			new RefStringVar(""),
			MuiStyle1.intWidth*3, false,
			11);
	txt_submodelset1	= new MuiTextInput(this,
			frases,
			"Name U", "Current Name U",
			new RefStringVar(""),
			MuiStyle1.intWidth*3, false,
			11);
	// The new-name lists are the values applySubmodelMode writes; their items come from
	// buildSubmodelList, and each item's value is a submodel code.
	lst_submodelnew0	= new MuiListInput(this,
			new RefIntVar(0),
			frases,
			"", "New Name F",
			(MuiStyle1.intWidth*7)/2,
			true, 0);
	lst_submodelnew1	= new MuiListInput(this,
			new RefIntVar(0),
			frases,
			"", "New Name U",
			(MuiStyle1.intWidth*7)/2,
			true, 0);
	// Fill the new name lists.
	buildSubmodelList(frases, lst_submodelnew0);
	buildSubmodelList(frases, lst_submodelnew1);

	//	FPGA code fields
	txt_fpgaset0	= new MuiTextInput(this,
			frases,
			"FPGA F", "Current FPGA Code F",
			new RefStringVar(""),
			MuiStyle1.intWidth*3, false,
			11);
	txt_fpgaset1	= new MuiTextInput(this,
			frases,
			"FPGA U", "Current FPGA Code U",
			new RefStringVar(""),
			MuiStyle1.intWidth*3, false,
			11);
	txt_fpganew0	= new MuiTextInput(this,
			frases,
			"", "New FPGA Code F",
			new RefStringVar(""),
			(MuiStyle1.intWidth*7)/2, false,
			11);
	txt_fpganew1	= new MuiTextInput(this,
			frases,
			"", "New FPGA Code U",
			new RefStringVar(""),
			(MuiStyle1.intWidth*7)/2, false,
			11);

	// Add the update panel for this mode.
	MuiPanel updatePanel = new MuiBoxN(frases, "24C16 Sub Model", new GridBagLayout());
	// Column 0 holds the current F and U values and column 1 the new ones; each column lists code,
	// name and FPGA text for F, then for U.
	AwtX.gridBagAdd(updatePanel, 0, -1, 1, 1, GridBagConstraints.CENTER,
			new MuiLabel(frases, "Current Sub Model"));
	AwtX.gridBagAdd(updatePanel, 1, -1, 1, 1, GridBagConstraints.CENTER,
			new MuiLabel(frases, "Set To"));
	AwtX.gridBagAdd(updatePanel, 0, -1, 1, 1, GridBagConstraints.EAST,
			ni_submodelset0, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(updatePanel, 0, -1, 1, 1, GridBagConstraints.EAST,
			txt_submodelset0);
	AwtX.gridBagAdd(updatePanel, 0, -1, 1, 1, GridBagConstraints.EAST,
			txt_fpgaset0);
	AwtX.gridBagAdd(updatePanel, 0, -1, 1, 1, GridBagConstraints.EAST,
			ni_submodelset1, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(updatePanel, 0, -1, 1, 1, GridBagConstraints.EAST,
			txt_submodelset1);
	AwtX.gridBagAdd(updatePanel, 0, -1, 1, 1, GridBagConstraints.EAST,
			txt_fpgaset1);
	AwtX.gridBagAdd(updatePanel, 1, -1, 1, 1, GridBagConstraints.EAST,
			ni_submodelnew0, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(updatePanel, 1, -1, 1, 1, GridBagConstraints.EAST,
			lst_submodelnew0);
	AwtX.gridBagAdd(updatePanel, 1, -1, 1, 1, GridBagConstraints.EAST,
			txt_fpganew0);
	AwtX.gridBagAdd(updatePanel, 1, -1, 1, 1, GridBagConstraints.EAST,
			ni_submodelnew1, MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(updatePanel, 1, -1, 1, 1, GridBagConstraints.EAST,
			lst_submodelnew1);
	AwtX.gridBagAdd(updatePanel, 1, -1, 1, 1, GridBagConstraints.EAST,
			txt_fpganew1);
	// For confmodel 44 no explanation text is added, matching applySubmodelMode, which skips the
	// camera-specific check on the factory code for that model.
	AwtX.gridBagAdd(updatePanel, 0, -1, 1, 1, GridBagConstraints.EAST,
			new Label(""));
	// Add special model-dependent text to update panel.
	if (confmodel == 44)
		;
	else
		addText(updatePanel, frases.fxyz(
				"The Code F(actory) can't be changed by users, "
				+ "and is a record of the factory setting. "
				+ "Code U(ser) can be changed, and is "
				+ "used for the default PIXCI configuration. "
				+ "The 'Apply/Ok' sets both. "
				+ "The Code F also serves as an indicator of "
				+ "FPGA compatibility when Code U has "
				+ "been set to a \"0\" or \"00\" code - "
				+ "forcing XCAP to prompt for camera type. The "
				+ "Code F should never be set to \"0\" or \"00\"."),
				(int)(MuiStyle1.intWidth*7.5));

	flp_mode.addFlip(102,
			updatePanel);
}

/****************************************************************************/
/** Updates Submodel EEPROM Mode. */
private void updateSubmodelMode(boolean senderr)
{
	try
		{
		// U is read from 72 and F from 128; each fills a code field, a name via submodelName00 (so
		// code 0 shows "00") and the FPGA text for that code.
		int	submodelset1	= readEeprom(unit, 72, 2);
		int	submodelset0	= readEeprom(unit, 128, 2);

		txt_submodelset1.setVar(new RefStringVar(submodelName00(confmodel, submodelset1)));
		ni_submodelset1.setVar(new RefIntVar(submodelset1));
		txt_fpgaset1.setVar(new RefStringVar(fpgaCode(confmodel, submodelset1)));

		txt_submodelset0.setVar(new RefStringVar(submodelName00(confmodel, submodelset0)));
		ni_submodelset0.setVar(new RefIntVar(submodelset0));
		txt_fpgaset0.setVar(new RefStringVar(fpgaCode(confmodel, submodelset0)));
		}
		catch (JpxerrnoException pxerrno)
		{
		if (senderr)
			new MuiMesgDialog(getFrame(),
					true,
					getFraseTitle(),
					getScriptTitle(),
					new Frase(pxerrno.getMessage() + ErrLog.getColon()	 + pxerrno.funcName + ErrLog.getPeriod()));
		else
			ErrLog.post((Component) this, (Exception) pxerrno);
		}
}

/****************************************************************************/
/** Applies Submodel EEPROM Mode. */
private void applySubmodelMode(Object source)
{
	MuiWaitCursor	waitcursor	= null;
	try
		{
		// Jpxipl3.pxip8_pixset0 must return 'e' before anything is written. Any other result
		// throws JpxerrnoException(-29) into the catch below, which shows its message.
		if (Jpxipl3.pxip8_pixset0(null, XXAP.theImage, System.currentTimeMillis(),
				XXAP.getID(), IntX.CCC('K','T','E')) != 'e')
			throw new JpxerrnoException(-29, "");
		// The codes come from the name lists, which muiActionSubmodelMode keeps equal to the
		// numeric inputs.
		int	submodeluser	= lst_submodelnew1.getTheVar().get();
		int	submodelfaq		= lst_submodelnew0.getTheVar().get();
		// Unless confmodel is 44, the factory code must name a specific camera. On refusal the
		// return skips the final refresh, while the finally still runs with no wait cursor yet
		// created.
		if (confmodel != 44
					&& !PIXCI.isCameraModelSpecified(confmodel, submodelfaq))
			{
			new MuiMesgDialog(getFrame(),
					true,
					getFraseTitle(),
					getScriptTitle(),
					mesgEprom0);
			return;
			}
		if (!MuiSystem.currentThreadIsScript())
			waitcursor	= new MuiWaitCursor(this, 100);
		// Writes U at 72, then F at 128, then the four fixed bytes 0xe8 0x10 0xd6 0x80 at 64-67. A
		// failure stops at that write, and earlier writes remain.
		writeEeprom(unit, 72, 2, submodeluser);
		writeEeprom(unit, 128, 2, submodelfaq);
		/* Fixed values at addresses 64 to 67. */
		writeEeprom(unit, 64, 1, 0xe8);
		writeEeprom(unit, 65, 1, 0x10);
		writeEeprom(unit, 66, 1, 0xd6);
		writeEeprom(unit, 67, 1, 0x80);
		updateFromXCLIB(true);
		}
		catch (JpxerrnoException pxerrno)
		{
		new MuiMesgDialog(getFrame(),
				true,
				getFraseTitle(),
				getScriptTitle(),
				new Frase(pxerrno.getMessage() + ErrLog.getColon()	 + pxerrno.funcName + ErrLog.getPeriod()));
		}
	finally
		{
		if (waitcursor != null)
			waitcursor.dispose();
		}
	// Runs after success and after a caught error, so the panel always ends showing what the board
	// now holds. On success the board is read twice, because updateFromXCLIB above already
	// refreshed this mode.
	updateSubmodelMode(true);
}

/****************************************************************************/
/** Submodel activity that triggers immediate updates. */
private void muiActionSubmodelMode(Object source)
{
	/*-------------------*
	* New Code U input.
	*-------------------*/
	if (source.equals(ni_submodelnew1))
		{
		// Editing the U code moves only the U name list and U FPGA text; an empty FPGA code is
		// shown as "Unknown".
		int	submodel	= ((RefInt) ni_submodelnew1.getTheVar()).get();
		lst_submodelnew1.setVar(new RefIntVar(submodel));
		txt_fpganew1.setVar(new RefStringVar(
				fpgaCode(confmodel, submodel).equals("")
				? "Unknown"
				: fpgaCode(confmodel, submodel)));
		return;
		}

	/*-------------------*
	* New Name U list change.
	*-------------------*/
	if (source.equals(lst_submodelnew1))
		{
		int	submodel	= lst_submodelnew1.getTheVar().get();
		ni_submodelnew1.setVar(new RefIntVar(submodel));
		txt_fpganew1.setVar(new RefStringVar(
				fpgaCode(confmodel, submodel).equals("")
				? "Unknown"
				: fpgaCode(confmodel, submodel)));
		return;
		}

	/*-------------------*
	* New Code F input.
	*-------------------*/
	if (source.equals(ni_submodelnew0))
		{
		// Editing the F code updates the F fields and then copies the same code into all U fields.
		// For example, entering 0x1234 as F makes the new U code 0x1234 as well, while editing U
		// never touches F.
		int	submodel	= ((RefInt) ni_submodelnew0.getTheVar()).get();
		lst_submodelnew0.setVar(new RefIntVar(submodel));
		txt_fpganew0.setVar(new RefStringVar(
				fpgaCode(confmodel, submodel).equals("")
				? "Unknown"
				: fpgaCode(confmodel, submodel)));

		// Sync the U inputs.
		ni_submodelnew1.setVar(new RefIntVar(submodel));
		lst_submodelnew1.setVar(new RefIntVar(submodel));
		txt_fpganew1.setVar(new RefStringVar(
				fpgaCode(confmodel, submodel).equals("")
				? "Unknown"
				: fpgaCode(confmodel, submodel)));
		return;
		}

	/*-------------------*
	* New Name F list change.
	*-------------------*/
	if (source.equals(lst_submodelnew0))
		{
		// A new F name chosen from the list is likewise copied to the F code and to every U field.
		int	submodel	= lst_submodelnew0.getTheVar().get();
		ni_submodelnew0.setVar(new RefIntVar(submodel));
		txt_fpganew0.setVar(new RefStringVar(
				fpgaCode(confmodel, submodel).equals("")
				? "Unknown"
				: fpgaCode(confmodel, submodel)));

		// Sync list.
		lst_submodelnew1.setVar(new RefIntVar(submodel));
		// Sync code.
		ni_submodelnew1.setVar(new RefIntVar(submodel));
		txt_fpganew1.setVar(new RefStringVar(
				fpgaCode(confmodel, submodel).equals("")
				? "Unknown"
				: fpgaCode(confmodel, submodel)));
		return;
		}
}

/****************************************************************************/
/** Adds User Eeprom Mode. */
private void addUserEepromMode(MoiFrases frases)
{
	/*-----------------------------------*
	* Add the EEPROM User Eeprom Mode radio buttons.
	*-----------------------------------*/
	dox_op.add(frases,
			"Change Default Submodel",
			101,
			true);

	/*---------------------------------*
	* Query existing Submodel EEPROM contents.
	*---------------------------------*/
	int	eepromUser	= 0x0000;
	// If either read fails, both codes keep these zero defaults after the error dialog; the list
	// below then stays empty and the current name shows "00".
	int	eepromFaq	= 0x0000;
	try
		{
		eepromUser	= readEeprom(unit, 72, 2);
		eepromFaq	= readEeprom(unit, 128, 2);
		}
		catch (JpxerrnoException e)
		{
		new MuiMesgDialog(getFrame(),
				true,
				getFraseTitle(),
				getScriptTitle(),
				mesgErrorRead);
		}

	// The list's variable starts at the current user code, so the board's present default is the
	// initial selection when it is listed.
	lst_usersubmodelnew	= new MuiListInput(this,
			new RefIntVar(eepromUser),
			frases,
			"Set New Submodel",
			MuiStyle1.intWidth*4,
			true, 0);
	txt_usersubmodelset1 = new MuiTextInput(this,
			frases,
			"Current Submodel",
			new RefStringVar(submodelName00(confmodel, eepromUser)),
			MuiStyle1.intWidth*4, false,
			11);
	// A factory code of 0x0000 or 0xFFFF is shown as a blank name rather than looked up.
	txt_usersubmodelset0 = new MuiTextInput(this,
			frases,
			"Original (Factory) Submodel",
			new RefStringVar(
			eepromFaq == 0x0000 || eepromFaq == 0xFFFF
			? ""
			: submodelName00(confmodel, eepromFaq)),
			MuiStyle1.intWidth*4, false,
			11);

	/*---------------------------------*
	* Add same-FPGA Submodels
	* only.  Selects current item.
	*---------------------------------*/
	if (eepromUser == 0x0000 || PIXCI.getCameraModel(confmodel, eepromUser) == 0x0000)
		{
		// The reference code is the user code unless that is 0 or names no camera model, in which
		// case the factory code is used. If neither is usable, no choices are offered.
		if (eepromFaq == 0x0000 || eepromFaq == 0xFFFF
				|| PIXCI.getCameraModel(confmodel, eepromFaq) == 0x0000)
			// No known submodel: the list stays empty.
			{
			}
		else
			{
			// Offers the reference submodel plus every other nonzero submodel whose non-empty FPGA
			// code equals the reference's. Submodels needing a different FPGA code are never
			// offered.
			int[]	submodels = listSubmodel(confmodel);
			for (int c = 0; c < submodels.length; c++)
				{
				int	submodel = submodels[c];
				if (submodel == 0x0000)
					continue;
				/* The factory submodel, or one sharing its FPGA code. */
				if (submodel == eepromFaq)
					lst_usersubmodelnew.addItem(frases,
							submodelName(confmodel, submodel), submodel);
				else if (fpgaCode(confmodel, eepromFaq).length() > 0
							&& fpgaCode(confmodel, eepromFaq).equals(fpgaCode(confmodel, submodel)))
					lst_usersubmodelnew.addItem(frases,
							submodelName(confmodel, submodel), submodel);
				}
			}
		}
	else
		{
		int[]	submodels = listSubmodel(confmodel);
		for (int c = 0; c < submodels.length; c++)
			{
			int	submodel = submodels[c];
			if (submodel == 0x0000)
				continue;
			/* The current submodel, or one sharing its FPGA code. */
			if (submodel == eepromUser)
				lst_usersubmodelnew.addItem(frases,
						submodelName(confmodel, submodel), submodel);
			else if (fpgaCode(confmodel, eepromUser).length() > 0
						&& fpgaCode(confmodel, eepromUser).equals(fpgaCode(confmodel, submodel)))
				lst_usersubmodelnew.addItem(frases,
						submodelName(confmodel, submodel), submodel);
			}
		}
	lst_usersubmodelnew.fixVar();

	/*--------------------------------------------*
	* Build the Set Submodel panel.
	*--------------------------------------------*/
	MuiBoxN	updatePanel	= new MuiBoxN(frases, "Set Submodel", new GridBagLayout());
	// addText returns the number of text lines it added, and the fields below start at that row,
	// two columns wide.
	int		row			= addText(updatePanel, frases.fxyz(
			"Use this option to reprogram the board's submodel "
			+ "- the default camera which is assumed by software.  "
			+ "The new default will have effect the next time the board is "
			+ "opened.  Unlike software override of the board's default, "
			+ "the new programmed default will be effective even "
			+ "if the board is moved to another computer."),
			MuiStyle1.intWidth*5);
	AwtX.gridBagAdd(updatePanel, 0, row++, 2, 1, GridBagConstraints.WEST,
			new Label(""));
	AwtX.gridBagAdd(updatePanel, 0, row++, 2, 1, GridBagConstraints.EAST,
			txt_usersubmodelset0);
	AwtX.gridBagAdd(updatePanel, 0, row++, 2, 1, GridBagConstraints.EAST,
			txt_usersubmodelset1);
	AwtX.gridBagAdd(updatePanel, 0, row++, 2, 1, GridBagConstraints.EAST,
			lst_usersubmodelnew, MuiStyle.getScaledVerticalInsets());

	flp_mode.addFlip(101,
			updatePanel);
}

/****************************************************************************/
/** Updates User Eeprom Mode. */
private void updateUserEepromMode(boolean senderr)
{
	try
		{
		// Re-reads both codes after a write or a unit change. The choices in lst_usersubmodelnew
		// stay as built in addUserEepromMode.
		int	eepromUser	= readEeprom(unit, 72, 2);
		int	eepromFaq	= readEeprom(unit, 128, 2);
		txt_usersubmodelset1.setVar(
				new RefStringVar(submodelName00(confmodel, eepromUser)));
		txt_usersubmodelset0.setVar(new RefStringVar(
				eepromFaq == 0x0000 || eepromFaq == 0xFFFF
				? ""
				: submodelName00(confmodel, eepromFaq)));
		}
		catch (JpxerrnoException e)
		{
		if (senderr)
			new MuiMesgDialog(getFrame(),
					true,
					getFraseTitle(),
					getScriptTitle(),
					mesgErrorRead);
		else
			ErrLog.post((Component) this, (Exception) e);
		}

}

/****************************************************************************/
/** Applies User Eeprom Mode. */
private void applyUserEepromMode(Object source)
{
	MuiWaitCursor	waitcursor	= null;
	// The code to write is the list's current selection, read before the wait cursor appears.
	int	user		= lst_usersubmodelnew.getTheVar().get();
	try
		{
		if (!MuiSystem.currentThreadIsScript())
			waitcursor	= new MuiWaitCursor(this, 100);
		// Only the user code at 72 is written in this mode; the factory code at 128 is left alone.
		writeEeprom(unit, 72, 2, user);
		try
			/*-----------------------------------------*
			* Verify that the write took effect.
			*-----------------------------------------*/
			{
			// A read-back that differs from the written value reports that the board's submodel
			// cannot be changed. A failure of this read alone is ignored.
			int actual	= readEeprom(unit, 72, 2);
			if (actual != user)
				new MuiMesgDialog(getFrame(),
						true,
						getFraseTitle(),
						getScriptTitle(),
						Frase.format(mesgErrorNoWrite, new Frase(pxlib.getBoardNameAndNoun())));
			}
			catch (JpxerrnoException unused)
				{  }
		}
		catch (JpxerrnoException pxerrno)
		{
		new MuiMesgDialog(getFrame(),
				true,
				getFraseTitle(),
				getScriptTitle(),
				mesgErrorWrite);
		}
	finally
		{
		if (waitcursor != null)
			waitcursor.dispose();
		}
	// Runs after success or failure, so the current-submodel text reflects the board either way.
	updateUserEepromMode(true);
}

/****************************************************************************/
/** User Eeprom Mode activity. */
private void muiActionUserEepromMode(Object source)
{

}

/****************************************************************************/
/** Refreshes the current mode's display from the board.
*/
private void updateFromXCLIB(boolean senderr)
{
	// Only the dump, user and submodel operations have board data to show; fill and test
	// operations, and 48, read nothing here.
	switch (dox_op.getTheVar().get())
		{
		case 101:
			updateUserEepromMode(senderr);
			break;
		case 100:
			updateDumpMode(senderr);
			break;
		case 102:
			updateSubmodelMode(senderr);
			break;
		}
}

/****************************************************************************/
/*****************************/
/** Utility Panels. */
/****************************/

/****************************************************************************/
/** Adds text to panel.
* @return	 the number of lines added.
*/
private int addText(MuiPanel panel, Frase fraze, int w)
{
	/*------------------------*
	* Compute newlines from max width
	*------------------------*/
	Frase[]	lines = Frase.roff(MuiStyle.labelFont(),
			MuiStyle.getFieldSize(w, MuiStyle.labelFont()).width, fraze);

	/*------------------------*
	* Add text to panel
	*------------------------*/
	for (int ln=0; ln < lines.length; ln++)
		{
		// Each wrapped line becomes its own Label spanning both columns, so the text sits above
		// the fields the caller adds next.
		AwtX.gridBagAdd(panel, 0, -1, 2, 1, GridBagConstraints.EAST,
				new Label(lines[ln].string()));
		}

	// Callers use this count as the first free grid row.
	return lines.length;
}

/****************************************************************************/
/** Fills a drop-down list with the submodels.
* @param frases		The frases object.
* @param listcombo	The drop-down list.
*/
private void buildSubmodelList(MoiFrases frases, MuiListInput listcombo)
{
	// Records each manufacturer code already given its generic entry, so every manufacturer's
	// entry appears only once.
	Hashtable	dupmodels	= new Hashtable();

	/*---------------*
	* "W/o qualification"
	*---------------*/
	listcombo.addItem(frases, "\"00\"", 0x0000);

	/*----------------------------*
	* Enumerate all standard models.
	*----------------------------*/
	int	manufacturer;
	for ( int index = 0; ; index++)
		{
		// Enumeration stops at the first negative result, and zero entries are skipped because
		// "00" was already added as the first item.
		int	model	= enumSubmodel(confmodel, index);
		if (model < 0)
			break;
		if (model == 0x0000)
			continue;

		/*----------------------------------------*
		* Insert generic model for unknown variants.
		*----------------------------------------*/
		manufacturer	= PIXCI.getCameraManufacturer(confmodel, model);
		// Before the first submodel of each manufacturer, a generic entry named with - "0" and
		// carrying the manufacturer code is inserted, but only when that code has a non-empty
		// name.
		if (dupmodels.get(new Integer(manufacturer)) == null)
			{
			String	name	= submodelName(confmodel, manufacturer);
			if (name.length() > 0)
				listcombo.addItem(frases, name + "- \"0\"", manufacturer);
			dupmodels.put(new Integer(manufacturer), "");
			}

		listcombo.addItem(frases, submodelName(confmodel, model), model);
		}
}

/****************************************************************************/
/** Returns sub model name that handles the 0x0000 code and generic manufacturer codes.<p>
* @param model		One of the model codes.
* @param code		The submodel code.
*/
private String submodelName00(int model, int code)
{
	// Code 0 is shown as "00", matching the first entry buildSubmodelList adds.
	if (code == 0x0000)
		return "00";

	// Names are looked up with confmodel; a code equal to its own manufacturer code gets the
	// generic - "0" suffix used in the new-name lists.
	int	manufacturer	= PIXCI.getCameraManufacturer(confmodel, code);

	/* Special case a generic name. */
	if (manufacturer == code)
		return submodelName(confmodel, manufacturer) + "- \"0\"";

	return submodelName(confmodel, code);
}

/****************************************************************************/
/** Returns FPGA code. */
private String fpgaCode(int model, int submodel)
{
	// This and the next three helpers forward their arguments to PIXCI unchanged.
	return PIXCI.fpgaCode(model, submodel);
}

/****************************************************************************/
/** Returns the submodel at an enumeration index. */
private int enumSubmodel(int model, int i)
{
	return PIXCI.enumSubmodel(model, i);
}

/****************************************************************************/
/** Returns array of supported submodels. */
private int[] listSubmodel(int model)
{
	return PIXCI.listSubmodel(model);
}

/****************************************************************************/
/** Returns Submodel name associated with submodelcode. */
private String submodelName(int model, int submodelcode)
{
	return PIXCI.submodelName(model, submodelcode, true, false);
}

/****************************************************************************/
/*****************************/
/** Low Level EEPROM R/W. */
/****************************/

private void writeEeprom(int b, int adrs, int len, int data)
throws JpxerrnoException
{
	// Writes len bytes with the high byte at the lowest address. For len 2, adrs 72 and data
	// 0x1234, offset 0 writes 0x34 to 73 and offset 1 writes 0x12 to 72.
	for ( int offset = 0; offset < len; offset++)
		{
		byte[]	buf	= new byte[1];
		buf[0]	= (byte) ((data>>offset*8)&0xFF);
		try
			{
			// byte_1st counts down from the last address as offset counts up through the low-order
			// bytes.
			int	byte_1st	= adrs+(len-1)-offset;
			int	timeofday	= ((int) System.currentTimeMillis()) & ~0xFF;
			int	byte_xor	= IntX.CCCC('2', '4', '1', '6') ^ (timeofday+byte_1st);
			pxlib.ioctl_byte(0, 1<<b,
					byte_1st, timeofday, byte_xor,
					buf, buf.length, 1);
			}
		catch (JpxerrnoException pxerrno)
			{
			// The first failing byte aborts the loop, and bytes already written stay written.
			throw pxerrno;
			}
		}
}

/****************************************************************************/
private int readEeprom(int b, int adrs, int len)
throws JpxerrnoException
{
	// Mirrors writeEeprom's byte order. If address 72 holds 0x12 and 73 holds 0x34, readEeprom(b,
	// 72, 2) returns 0x1234; results lie in 0 to 0xFFFF for len 2.
	int	ret	= 0;
	for ( int offset = 0; offset < len; offset++)
		{
		byte[]	buf	= new byte[1];
		buf[0]	= 0;
		try
			{
			int	byte_1st	= adrs+(len-1)-offset;
			int	timeofday	= ((int) System.currentTimeMillis()) & ~0xFF;
			int	byte_xor	= IntX.CCCC('2', '4', '1', '6') ^ (timeofday+byte_1st);
			pxlib.ioctl_byte(0, 1<<b,
					byte_1st, timeofday, byte_xor,
					buf, buf.length, 0);
			// Masking with 0xFF stops the sign of a byte above 0x7F from filling the upper bits.
			ret	|= (buf[0] & 0xFF)<<offset*8;
			}
		catch (JpxerrnoException pxerrno)
			{
			throw pxerrno;
			}
		}
	return ret;
}

/****************************************************************************/
/****************************************************************************/
/*****************************/
/** DumpPanel.<p>
* Scrollable hex dump of the EEPROM data.
**************************************************************************/

static class DumpPanel extends MuiPanel implements MuiInputee
{
PIXCIMaintenance2Dialog	dialog;
DumpCanvas	canvas;
MuiNumInput	ni_cursy;
int			scrolly;
/**
 * The dialog constructs this panel with itself as both owner and parent, so owner and dialog refer
 * to the same object.
 */
private final PIXCIMaintenance2Dialog owner;

/**************************************************************************/
/** Constructor. */
public DumpPanel(PIXCIMaintenance2Dialog owner, PIXCIMaintenance2Dialog parent)
{
	this.owner	= owner;
	scrolly		= 0;
	dialog		= parent;
	canvas		= new DumpCanvas(this, parent);
	// The scroll range starts as 0..0; DumpCanvas.paint widens it to the real line count on each
	// paint.
	ni_cursy	= new MuiNumInput(this, null,
			"Scroll Position",
			null,
			new RefIntVar(0),
			new MoiConstraintLong(0, 0), new MoiStrLong(10),
			new MoiIncDecLong(1),
			MuiStyle1.intWidth, 2097152);
	swingSetLayout(new BorderLayout());
	swingAdd(BorderLayout.CENTER, canvas);
	// The input's scrollbar is the visible scroll control, and its value is the cursor line the
	// canvas keeps in view.
	swingAdd(BorderLayout.EAST, ni_cursy.getScrollbar());
}

/**************************************************************************/
/** Handles an action event. */
public void muiAction(Object source, Object detail)
{
	/*----------------*
	* Change in cursor data.
	*----------------*/
	if (source.equals(ni_cursy))
		{
		// Any change of the scroll position just repaints; the canvas reads the new value while
		// painting.
		canvas.repaint();
		return;
		}
}

public Dimension getMinimumSize()
{
	return new Dimension(100,50);
}

public Dimension getPreferredSize()
{
	return new Dimension(100,50);
}

public void syncPaint()
{
	// Lets callers force an immediate redraw instead of waiting for a queued repaint.
	canvas.syncPaint();
}

/**************************************************************************/
static class DumpCanvas extends MuiCanvas implements ComponentListener, KeyListener, FocusListener
{
private final DumpPanel	panel;
PIXCIMaintenance2Dialog	dialog;

/**************************************************************************/
/** Constructor. */
public DumpCanvas(DumpPanel panel, PIXCIMaintenance2Dialog parent)
{
	this.panel	= panel;
	dialog		= parent;

	// The canvas is its own listener for resizes, keys and focus, all of which lead to a repaint
	// or a scroll step.
	this.addComponentListener(this);
	this.addKeyListener(this);
	this.addFocusListener(this);
}

/**************************************************************************/
/** Updates the component and display.
* Called in response a repaint request to this component;
* skipped while the display is frozen.
*/
public void update(Graphics gcb)
{
	// update paints directly over the old image, relying on paint to cover the whole area with its
	// offscreen buffer.
	if (MuiAWT.isDisplayFrozen())
		return;
	paint(gcb);
}

/***************************************************************************/
/** Paints the hex dump, double buffered.
*/
public void paint(Graphics gcb)
{
	if (MuiAWT.isDisplayFrozen())
		return;

	Font			itsfont		= MuiStyle.fixedFont();
	Graphics		g			= null;
	try
		{
		Dimension	size		= this.getSize();
		// Everything is drawn into an image the size of the canvas and copied at the end, so the
		// screen shows one complete frame.
		Image		offim		= createImage(size.width, size.height);
		g				= offim.getGraphics();

		/*---------------------*
		* Fill in background.
		*---------------------*/
		g.setColor(getBackground());
		g.fillRect(0, 0, size.width, size.height);

		/*----------------------*
		* Text color and font.
		*----------------------*/
		g.setColor(MuiStyle1.foreColor);
		g.setFont(itsfont);
		FontMetrics	fm			= this.getFontMetrics(itsfont);

		/*---------------------------------*
		* Paint the simulated scrolling canvas.
		*---------------------------------*/
		char[]	lines	= dialog.data24C16;
		if (lines != null)
			{
			// wmax is the width of the largest address, "7ff", wsep one digit, and wword two hex
			// digits plus a one-digit gap. With 8-pixel glyphs these are 24, 8 and 24 pixels.
			int	wmax	= fm.stringWidth(Integer.toString(dialog.EEPROMSIZE-1, 16));		/* width of the largest address */
			int	wsep	= fm.stringWidth("0");
			int	wword	= fm.stringWidth(Integer.toString(255, 16))+fm.stringWidth("0");

			/*-------------------------------*
			* Columns: largest power of two that fits.
			*-------------------------------*/
			int	ncols	= (size.width-wmax-wsep)/wword;
			// With those 8-pixel glyphs, a 400-pixel-wide canvas fits (400-24-8)/24 = 15 columns
			// before the power-of-two step. Below one column, the return skips the copy to screen.
			if (ncols < 1)	/* viewport too small */
				return;
			ncols	= 1<<MathX.ilog2a(ncols);
			// maxy is the line count rounded up; 8 columns give 2048/8 = 256 lines.
			int	maxy	= (dialog.EEPROMSIZE+ncols-1)/ncols;

			// Shows no more lines than the dump has, and returns without drawing if not even one
			// text line fits the height.
			int	ylines	= Math.min(size.height/fm.getHeight(), maxy);
			if (ylines < 1)	/* viewport too small */
				return;

			/*-------------------------*
			* Take the cursor from the mui.
			*-------------------------*/
			panel.ni_cursy.setConstraintsAndFix(new MoiConstraintLong(0, maxy-1));
			// The cursor is clamped to the new line range first, so a column change cannot leave
			// it past the last line.
			int	cursy	= ((RefInt) panel.ni_cursy.getTheVar()).get();
			/* Keep the cursor line in view. */
			if (cursy < panel.scrolly)
				panel.scrolly = cursy;
			// Scrolls just enough to keep the cursor visible. For example, with 10 visible lines,
			// scrolly 0 and cursor 12, scrolly becomes 3.
			if (cursy > panel.scrolly + ylines-1)
				panel.scrolly = cursy-(ylines-1);

			for (int cursline = 0; cursline < ylines && panel.scrolly+cursline < maxy; cursline++)
				{
				/*---------*
				* Base address.
				*---------*/
				String	adrs	= Integer.toString(
						(panel.scrolly+cursline)*ncols, 16);
				// Text baselines sit one font height apart, with the first at one height from the
				// top.
				int		ypixel	= fm.getHeight()*(cursline+1);
				// The address is right-aligned so its colon lines up at wmax for every row.
				g.drawString(adrs+":", (wmax-fm.stringWidth(adrs)), ypixel);

				// The cursor line's address is underlined only while the canvas has focus, which
				// is why focus changes repaint.
				if (this.hasFocus())
					{
					/* Underline the cursor line's address. */
					if (panel.scrolly + cursline == cursy)
						g.drawLine((wmax-fm.stringWidth(adrs)), ypixel+1, wmax, ypixel+1);
					}

				/*----------------------------*
				* Data bytes.
				*----------------------------*/
				for (int col = 0; col < ncols; col++)
					{
					String	data	= new String(lines,
							((panel.scrolly+cursline)*ncols+col)*2, 2);
					// Each byte is right-aligned within its wword cell after the address gutter.
					g.drawString(data,
							wmax+wsep+col*wword+(wword-fm.stringWidth(data)),
							ypixel);
					}

				}
			}

		/*----------------------*
		* Synchronous copy to screen.
		*----------------------*/
		gcb.drawImage(offim, 0, 0, null);
		}
	finally
		{
		// The offscreen graphics are released on every path, including the early returns.
		if (g != null)
			g.dispose();
		}
}

/**************************************************************************/
/** Synchronously updates the component and display. */
public void syncPaint()
{
	if (MuiAWT.isDisplayFrozen())
		return;

	Graphics gfx	= null;
	try
		{
		// getGraphics gives null while the canvas is not displayable, and then nothing is painted.
		gfx	= getGraphics();
		if (gfx != null)
			paint(gfx);
		}
	finally
		{
		if (gfx != null)
			gfx.dispose();
		}
}

/**************************************************************************/
public void componentMoved(ComponentEvent e)
{  }

/**************************************************************************/
public void componentShown(ComponentEvent e)
{  }

/**************************************************************************/
public void componentHidden(ComponentEvent e)
{  }

/**************************************************************************/
/** Repaints on resize. */
public void componentResized(ComponentEvent e)
{
	// A resize changes the column count and visible lines, so the whole grid is laid out again.
	repaint();
}

/**************************************************************************/
/** Passes scroll keys to the scroll position input. */
public void keyPressed(KeyEvent e)
{
	switch (e.getKeyCode())
	{
	case KeyEvent.VK_UP:
	case KeyEvent.VK_DOWN:
	case KeyEvent.VK_PAGE_UP:
	case KeyEvent.VK_PAGE_DOWN:
	case KeyEvent.VK_KP_UP:
	case KeyEvent.VK_KP_DOWN:
		// Arrow and page keys, including the keypad arrows, go to the scroll-position input to
		// step its value. DumpPanel.muiAction repaints when that input reports a change.
		panel.ni_cursy.applyScrollbarKey(e.getKeyCode(), e.getModifiers());
		break;
	}
}

/**************************************************************************/
public void keyTyped(KeyEvent e)
{
	return;
}

/**************************************************************************/
public void keyReleased(KeyEvent e)
{
	return;
}

/**************************************************************************/
public void focusGained(FocusEvent e)
{
	// Redraws so the cursor underline appears; focusLost redraws to remove it.
	repaint();
}

/**************************************************************************/
public void focusLost(FocusEvent e)
{
	repaint();
}

/**************************************************************************/
/** Allows keyboard focus. */
public boolean isFocusTraversable()
{
	// Makes the canvas able to take keyboard focus, which keyPressed needs for scrolling.
	return true;
}
/*-----------------------------------------------
end of class DumpCanvas
-------------------------------------------------*/

}
/*-------------------------------------------
end of class DumpPanel
---------------------------------------------*/

}
}
