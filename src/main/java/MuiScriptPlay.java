/*
 * Shows a dialog for choosing a script file, setting play options and running the script through a
 * MuiScriptApply. Each widget is bound to a variable seeded from a MuiScriptPlayOptions. muiAction
 * copies widget values back into those options with getMuiInput, then refreshes enable states with
 * setMuiDisable. start creates the apply object, stopp destroys it, and reset restores the button
 * colours and reactivates the path field; a non-null apply blocks a second PLAY. When the apply
 * object calls muiAction, the dialog stops, resets, and may dispose itself.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * MuiScriptPlay is a dialog for reading script inputs from a file
 * and applying them through a {@link MuiScriptApply}.
 */

class MuiScriptPlay extends MuiDialog
implements MuiInputee
{
protected MuiStdBtn			btn_std;
protected MuiFileInput			fi_pathname;
protected MuiNumInput			ni_repeater;
protected MuiNumInput			ni_repeated;
protected MuiNumInput			ni_delayA;
protected MuiNumInput			ni_delayR;
protected MuiNumInput			ni_slowop;
protected MuiOnInput			on_fudgematching;
protected MuiOnInput			on_runasync;
protected MuiOnInput			on_renamedialog;
protected MuiOnInput			on_autoplay;
protected MuiOnInput			on_endwaitasync;
protected MuiOnInput			on_logtrace;
protected MuiOnInput			on_ignoremove;
protected MuiOnInput			on_ignoreinactive;
protected MuiOnInput			on_ignoreresize;
protected MuiOnInput			on_ignorevisible;
protected MuiOnInput			on_closewhendone;
protected MuiTextAreaInput		txt_xlateFrom;
protected MuiTextAreaInput		txt_xlateTo;
protected String			dfltFilename;
protected MuiScriptApply		apply;
protected MuiScriptPlayOptions          options;

/************************************************************************
 * Construct from a parent {@link MuiFrame} and an optional fileName
 * parameter for a file containing the script actions to play,
 * and a deferShow boolean that determines whether showing the
 * dialog is skipped here.
 */

public MuiScriptPlay(MuiFrame frame, String arg_dfltFilename, boolean deferShow)
{
// The frases lookup below is keyed by this class, so the title and every label and tip are
// resolved against it.
super(frame,"Script Player",false,100);

MoiFrases		frases;

frases = new MoiFrases(getClass());

	setTitle(frases,"Script Player");
	dfltFilename = arg_dfltFilename;
	options = new MuiScriptPlayOptions();

	// A null default file name becomes an empty string here, so later calls to get().length() on
	// this variable need no null check.
	fi_pathname = new MuiFileInput
		(this,this,
			new RefStringVar(arg_dfltFilename != null ? arg_dfltFilename
								  : ""),
			frases,"Play from File",null,null,null,true,
			MuiStyle.strWidth,4,0,0,
			".scr",
			MuiSystem.theDefaultScriptDirectory
		);

	// The variable is seeded from the options default; edits only reach options.repeatScriptCount
	// when getMuiInput runs.
	ni_repeater = new MuiNumInput
		(this,frases,"Repeat Script Count",null,
			new RefIntVar(options.repeatScriptCount),
			new MoiConstraintLong( 1L, 2147483647L),
			new MoiStrLong(10),
			new MoiIncDecLong(1L),
			MuiStyle.intWidth,4259840);
	// Starts at 0 and has no constraint or increment helper; start hands this widget to
	// MuiScriptApply rather than reading it here.
	ni_repeated = new MuiNumInput
		(this,frases,"Repeated Script Count",null,
			new RefIntVar(0),
			null,
			new MoiStrLong(10),
			null,
			MuiStyle.intWidth,false,11);

	// The options hold whole numbers, but these widgets hold doubles, so the value is widened here
	// and truncated back in getMuiInput.
	ni_delayA = new MuiNumInput
		(this,frases,"Delay each Action",null,
			new RefDblVar((double)options.delayEachAction),
			new MoiConstraintDbl(0.0,10000.0),
			new MoiStrDblTime(102,3,MuiStyle.intWidth,1.0,
					  6,4,2
					 ),
			new MoiIncDecDbl(1.0),
			MuiStyle.intWidth,4259840);
	ni_delayR = new MuiNumInput
		(this,frases,"Delay each Repeat",null,
			new RefDblVar((double)options.delayEachRepeat),
			new MoiConstraintDbl(0.0,10000.0),
			new MoiStrDblTime(102,3,MuiStyle.intWidth,1.0,
					  6,4,2
					 ),
			new MoiIncDecDbl(1.0),
			MuiStyle.intWidth,4259840);
	ni_slowop = new MuiNumInput
		(this,frases,"Slow Processing Warning",null,
			new RefDblVar((double)options.slowOperation),
			new MoiConstraintDbl(0.0,3.1536e11),
			new MoiStrDblTime(102,3,MuiStyle.intWidth,1.0,
					  6,4,2
					 ),
			new MoiIncDecDbl(1.0),
			MuiStyle.intWidth,4259840);

	on_fudgematching = new MuiOnInput
		(	this,new RefIntBoolVar(options.fudgeMatching),
			-1,+1,frases,"Fudge Label Matching",
			true,true,2048
		);
	on_logtrace = new MuiOnInput
		(	this,new RefIntBoolVar(options.logTrace),
			-1,+1,frases,"Log Trace",
			true,true,2048
		);
		on_logtrace.setTip(frases,
			"Select whether each executable line of the script is posted to the Message Log."
		);
	on_ignoremove = new MuiOnInput
		(	this,new RefIntBoolVar(options.ignoreMove),
			-1,+1,frases,"Ignore Window Move",
			true,true,2048
		);
		on_ignoremove.setTip(frases,
			"Select whether window movements, recorded into the script, are ignored."
		);
	on_ignoreresize = new MuiOnInput
		(	this,new RefIntBoolVar(options.ignoreResize),
			-1,+1,frases,"Ignore Window Resize",
			true,true,2048
		);
		on_ignoreresize.setTip(frases,
		        "Select whether window resizing, recorded into the script, is ignored."
		);
	on_ignorevisible = new MuiOnInput
		(	this,new RefIntBoolVar(options.ignoreVisible),
			-1,+1,frases,"Ignore Window Show/Hide",
			true,true,2048
		);
	on_closewhendone = new MuiOnInput
		(	this,new RefIntBoolVar(options.closeWhenDone),
			-1,+1,frases,"Close on Completion",
			true,true,2048
		);
		on_closewhendone.setTip(frases,
			"Select whether the Script Player dialog is to be closed at the end of the script's execution."
		);
	on_runasync = new MuiOnInput
		(	this,new RefIntBoolVar(options.runAsync),
			-1,+1,frases,"Wait for Processing",
			false,true,2048
		);
		on_runasync.setTip(frases,
			"Select whether the script will wait for each processing operation to complete before continuing execution."
		);
	on_endwaitasync = new MuiOnInput
		(	this,new RefIntBoolVar(options.endWaitAsync),
			-1,+1,frases,"End Wait for Processing",
			true,true,2048
		);
		on_endwaitasync.setTip(frases,
			"Select whether at the end of the script to wait for all processing operations to complete."
		);
	on_renamedialog = new MuiOnInput
		(	this,new RefIntBoolVar(options.renameDialog),
			-1,+1,frases,"Rename Dialog w. File Name",
			true,true,2048
		);
		on_renamedialog.setTip(frases,
		    "Select whether the Script Player dialog's title should reflect the script's file name; this may be helpful when using one script which, in turn, starts other scripts."
		);
	on_autoplay = new MuiOnInput
		(	this,new RefIntBoolVar(options.autoPlay),
			-1,+1,frases,"Auto Play on entering File Name",
			true,true,2048
		);
		on_autoplay.setTip(frases,
		    "Select whether on entering File Name, the script should be immediately played, without explicitly clicking the Play button."
		);

	on_ignoreinactive = new MuiOnInput
		(	this,new RefIntBoolVar(options.ignoreInactive),
			-1,+1,frases,"Ignore 'Inactive Item' Error",
			true,true,2048
		);
		on_ignoreinactive.setTip(frases,
		    "Select whether applying a script to an inactive item causes an error and halts the script."
		);

	String from = "";
	String to = "";
	// Rebuilds two newline-separated texts from the alternating from/to vector, stepping by pairs;
	// with an odd size the last element is not shown. For example, ["A","B","C","D"] gives from
	// "\nA\nC" and to "\nB\nD"; the leading newline yields no token when muiAction splits the text
	// again.
	for (int i = 0; i < options.xlateFromTo.size() - 1; i += 2) {
	    from += "\n" + (String)options.xlateFromTo.elementAt(i + 0);
	    to   += "\n" + (String)options.xlateFromTo.elementAt(i + 1);
	}
	txt_xlateFrom = new MuiTextAreaInput
		(this,frases,"Window Title References: Translate From",
			new RefStringVar(from),2,MuiStyle.strWidth,true,32
		);
	txt_xlateTo = new MuiTextAreaInput
		(this,frases,"Window Title References: Translate To",
			new RefStringVar(to),2,MuiStyle.strWidth,true,32
		);

	// STOP starts highlighted, matching the idle look that reset later sets.
	btn_std = new MuiStdBtn(this,33554466);
	btn_std.setForeground1(MuiStdBtn.STOP,MuiStyle.activityhighlightColor);

{
MuiBoxN			mb1,mb2,mb3;

	mb1 = new MuiBoxN("",new GridBagLayout());

		AwtX.gridBagAdd(mb1,0,GridBagConstraints.RELATIVE,
				3,1,
				GridBagConstraints.WEST,fi_pathname
				);

	mb2 = new MuiBoxN("",new GridBagLayout());

		AwtX.gridBagAdd(mb2,2,GridBagConstraints.RELATIVE,
				1,1,
				GridBagConstraints.EAST,ni_delayA
				);
		AwtX.gridBagAdd(mb2,2,GridBagConstraints.RELATIVE,
				1,1,
				GridBagConstraints.EAST,ni_repeater
				);
		AwtX.gridBagAdd(mb2,2,GridBagConstraints.RELATIVE,
				1,1,
				GridBagConstraints.EAST,ni_repeated
				);
		AwtX.gridBagAdd(mb2,2,GridBagConstraints.RELATIVE,
				1,1,
				GridBagConstraints.EAST,ni_delayR
				);
		AwtX.gridBagAdd(mb2,2,GridBagConstraints.RELATIVE,
				1,1,
				GridBagConstraints.EAST,ni_slowop
				);
		AwtX.gridBagAdd(mb2,0,GridBagConstraints.RELATIVE,
				1,1,
				GridBagConstraints.WEST,on_ignoremove
				);
		AwtX.gridBagAdd(mb2,0,GridBagConstraints.RELATIVE,
				1,1,
				GridBagConstraints.WEST,on_ignoreresize
				);
		AwtX.gridBagAdd(mb2,0,GridBagConstraints.RELATIVE,
				1,1,
				GridBagConstraints.WEST,on_closewhendone
				);
		AwtX.gridBagAdd(mb2,0,GridBagConstraints.RELATIVE,
				1,1,
				GridBagConstraints.WEST,on_runasync
				);
		AwtX.gridBagAdd(mb2,0,GridBagConstraints.RELATIVE,
				1,1,
				GridBagConstraints.WEST,on_endwaitasync
				);
		AwtX.gridBagAdd(mb2,0,GridBagConstraints.RELATIVE,
				1,1,
				GridBagConstraints.WEST,on_ignoreinactive
				);
		AwtX.gridBagAdd(mb2,0,GridBagConstraints.RELATIVE,
				1,1,
				GridBagConstraints.WEST,on_renamedialog
				);
		AwtX.gridBagAdd(mb2,0,GridBagConstraints.RELATIVE,
				1,1,
				GridBagConstraints.WEST,on_autoplay
				);
		AwtX.gridBagAdd(mb2,0,GridBagConstraints.RELATIVE,
				1,1,
				GridBagConstraints.WEST,on_logtrace
				);

	mb3 = new MuiBoxN("",new GridBagLayout());

		AwtX.gridBagAdd(mb3,0,GridBagConstraints.RELATIVE,
				3,1,
				GridBagConstraints.WEST,txt_xlateFrom
				);
		AwtX.gridBagAdd(mb3,0,GridBagConstraints.RELATIVE,
				3,1,
				GridBagConstraints.WEST,txt_xlateTo
				);

	// Only the Misc and Filter boxes go into the tabbed card; the file input sits above it and the
	// button bar below it.
	MuiCard card = new MuiCard(262144);
	card.addCard(frases,"Misc",mb2);
	card.addCard(frases,"Filter",mb3);

	swingSetLayout(new BorderLayout());

	swingAdd("North",mb1);
	swingAdd("Center",new MuiBox1(frases,"Options",card));
	swingAdd("South",new MuiBox1("",btn_std));
}
	// Runs before pack so the slow-processing field opens with the enable state implied by the
	// default options.
	setMuiDisable();
	pack();

	// When deferShow is true, the caller must position and show the dialog itself.
	if (!deferShow) {
		setDefaultLocation();
		setVisible(true);
	}

	reset();

	// A non-empty default file name starts playing right away; start also passes a different count
	// argument in that case.
	if (dfltFilename != null && dfltFilename.length() > 0) {
	    start();
	}
}

/**
 * Method to start up the player
 */

protected synchronized void start()
{
String			fileName;

	// An empty path posts an error and returns before any button colours change, so the dialog
	// stays in its idle look.
	if ((fileName = fi_pathname.getTheVar().get()).length() == 0) {
		MuiSystem.theErrorLog.postError
			(this,new Frase(MuiFileInputDialog.xltMesgNoFileName));
		return;
	}

	// Swaps the highlight from STOP to PLAY and locks the path field; reset undoes exactly these
	// three changes.
	btn_std.setForeground1(MuiStdBtn.PLAY,MuiStyle.activityhighlightColor);
	btn_std.setForeground1(MuiStdBtn.STOP,MuiStyle.foreColor);
	fi_pathname.setActive(false,4);

	try {
	    // Passes a count of 1 when the dialog was opened with a default file, and -1 otherwise.
	    if (dfltFilename != null && dfltFilename.length() > 0) {
		apply = new MuiScriptApply
			(this,getFrame(),fileName, 1, ni_repeated, options);
	    } else {
		apply = new MuiScriptApply
			(this,getFrame(),fileName,-1, ni_repeated, options);
	    }
	} catch (FileNotFoundException ffnf) {
		MuiSystem.theErrorLog.postFileOpen(this,ffnf,fileName);
		// If the file cannot be opened or read, the idle look is restored so PLAY can be pressed
		// again.
		reset();
	} catch (IOException fio) {
		MuiSystem.theErrorLog.postFile(this,fio,fileName);
		reset();
	}
}

/**
 * Method to reset the player
 */

protected synchronized void reset()
{
	btn_std.setForeground1(MuiStdBtn.STOP,MuiStyle.activityhighlightColor);
	btn_std.setForeground1(MuiStdBtn.PLAY,MuiStyle.foreColor);
	fi_pathname.setActive(true,4);
}

/**
 * Method to stop the player
 */

public synchronized void stopp()
{
	// Clearing apply after destruct makes repeated calls harmless; CANCEL, for instance, calls
	// stopp and then dispose, which calls it again.
	if (apply != null) {
		apply.destruct();
		apply = null;
	}
}

/**
 * Destructor, but make sure to first stop
 * the player.
 *
 */

@Override
public void dispose() {
    stopp();
    super.dispose();
}

/**
 * Finalizer, but make sure to first stop
 * the player.
 *
 * @exception java.lang.Throwable if something goes wrong
 */

@Override
protected void finalize() throws Throwable {
    stopp();
    super.finalize();
}

/**
 * Set disabled fields.
 */

protected void setMuiDisable()
{
	// The field is active unless runAsync is true and endWaitAsync is false. With the defaults
	// (false, true) it is active.
	ni_slowop.setActive(!options.runAsync || options.endWaitAsync,
		0
		);
}

protected void getMuiInput()
{
	// Casting to int truncates the double, so 2.7 becomes 2.
	options.delayEachAction = (int)((RefDbl)ni_delayA.getTheVar()).get();
	options.delayEachRepeat = (int)((RefDbl)ni_delayR.getTheVar()).get();
	options.slowOperation = (int)((RefDbl)ni_slowop.getTheVar()).get();
	options.repeatScriptCount = ((RefInt)ni_repeater.getTheVar()).get();
	options.runAsync = on_runasync.getTheVar().get() != 0;
	options.renameDialog = on_renamedialog.getTheVar().get() != 0;
	options.autoPlay = on_autoplay.getTheVar().get() != 0;
	options.endWaitAsync = on_endwaitasync.getTheVar().get() != 0;
	options.fudgeMatching = on_fudgematching.getTheVar().get() != 0;
	options.logTrace = on_logtrace.getTheVar().get() != 0;
	options.ignoreMove = on_ignoremove.getTheVar().get() != 0;
	options.ignoreResize = on_ignoreresize.getTheVar().get() != 0;
	options.ignoreVisible = on_ignorevisible.getTheVar().get() != 0;
	options.closeWhenDone = on_closewhendone.getTheVar().get() != 0;
	options.ignoreInactive = on_ignoreinactive.getTheVar().get() != 0;
}

/**
 * Method to respond to user actions.
 *
 * @param o the Object that caused the action
 * @param o1 an object which is action dependent
 * @param o2 another object which is action dependent
 */

@Override
public void muiAction(Object o, Object o1, Object o2)
{

	// The translation areas rebuild the whole from/to vector and return early, so the other
	// options are not refreshed on these events.
	if (o.equals(txt_xlateTo) || o.equals(txt_xlateFrom)) {
		Vector    xlate = new Vector();
		StringTokenizer t1 = new StringTokenizer(((RefString)txt_xlateFrom.getTheVar()).get(), "\n", false);
		StringTokenizer t2 = new StringTokenizer(((RefString)txt_xlateTo.getTheVar()).get(), "\n", false);
		// The shorter list is padded with empty strings. For example, from "a\nb" and to "x" give
		// [a, x, b, ""]. StringTokenizer skips empty lines, so blank lines produce no pair.
		while (t1.hasMoreTokens() || t2.hasMoreTokens()) {
		    String s1 = t1.hasMoreTokens() ? t1.nextToken() : "";
		    String s2 = t2.hasMoreTokens() ? t2.nextToken() : "";
		    xlate.addElement(s1);
		    xlate.addElement(s2);
		}
		options.xlateFromTo = xlate;
		return;
	}

	if (o == fi_pathname || o == on_renamedialog) {
		getMuiInput();
		setMuiDisable();
		// This block also runs when renaming is switched off, so the plain title comes back on
		// that change.
		if (options.renameDialog || o == on_renamedialog) {
			String         fileName;
			MoiFile	       file;
			MoiFrases      frases;
			if ((fileName = fi_pathname.getTheVar().get()).length() == 0 || !options.renameDialog) {
				frases = new MoiFrases(getClass());
				setTitle(frases,"Script Player");
			} else {
				frases = new MoiFrases(getClass());
				file = new MoiFile(fi_pathname.getTheVar().get());
				// The title becomes the base title, the separator from MuiFrame.eTcs(), and the
				// file's name from MoiFile.
				setTitle(frases,"Script Player" + MuiFrame.eTcs() + file.getName());
			}
		}
		// Auto play: treat entering a file name like pressing the play button
		if (o == fi_pathname && fi_pathname.getTheVar().get().length() != 0 && options.autoPlay) {
			// With o now pointing at btn_std, the MuiInput branch below is skipped and control
			// reaches the button switch with this code.
			o = btn_std; o1 = new Integer(33554432);
		}
	}

	// Any other input widget, including the path field when autoplay does not fire, just refreshes
	// the options and enable states.
	if (o instanceof MuiInput) {
		getMuiInput();
		setMuiDisable();
		return;
	}

	// A call from the apply object ends the run. super.dispose skips the overriding dispose, whose
	// stopp has already run here.
	if (o instanceof MuiScriptApply) {
		synchronized (this) {
			stopp();
			reset();
		}

		if (dfltFilename != null && dfltFilename.length() > 0) {
		    super.dispose();
		} else if (options.closeWhenDone) {
		    super.dispose();
		}

		return;
	}

	// Events from anything other than the button bar, or without an Integer code, are ignored.
	if (!o.equals(btn_std) || !(o1 instanceof Integer))
		return;

	switch (((Integer)o1).intValue())
	{
	case MuiStdBtn.CANCEL:
		synchronized (this) {
			stopp();
			reset();
		}

		dispose();
		break;
	case MuiStdBtn.RUN:
	case MuiStdBtn.PLAY:
		synchronized (this) {
			// While a script is running, apply is non-null, so a second PLAY or RUN press is
			// ignored. Otherwise stopp does nothing and reset restores the idle look before start.
			if (apply == null) {
				stopp();
				reset();
				start();
			}
		}
		break;
	case MuiStdBtn.STOP:
		synchronized (this) {
			stopp();
			reset();
		}
		break;
	}
}

}
