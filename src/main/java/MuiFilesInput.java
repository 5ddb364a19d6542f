/*
 * Provides an input control for a numbered run of files. It combines a name field and browse
 * button with index start, index end and replace-character fields, or with wildcard characters in
 * wildcard mode. Typed names, browse results, history picks, blackboard cells and script commands
 * all write into the shared MoiFiles model `vars`. The name is then normalized and optionally
 * checked against the disk, the widgets are refreshed from `vars`, the change is posted to the
 * script recorder, and `notifee` is told. The `newmode` flag routes each step to a New or an Old
 * implementation. The inner InvalidDialog runs the slow existence scans on a background thread
 * behind a dialog and reports back through `buttonhit` and a one-element index array.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * The option bits declared below are single bits from 1<<20 through 1<<26; they are tested against
 * the inherited `options` value alongside whatever lower bits the base control uses.
 */
class MuiFilesInput extends MuiPathInput
	implements MuiScriptListener,MuiScriptSnap
{
/**
 * When set, the start, end and replace fields are left out of the options row.
 */
public static final int NOSTARTEND       = 1048576;
/**
 * When set, the check-existence checkbox is left out of the options row and out of the popup menu.
 */
public static final int NOCHECKEXISTOPTION     = 2097152;
/**
 * When set, setDisable shows both index fields inactive instead of following `active`.
 */
public static final int VIEWONLYINDICES   = 4194304;
public static final int ADDWRITEPROTECT      = 8388608;
/**
 * When clear, a bare name with no indices leads to the prototype-and-scan step ('a' ask flag, or a
 * direct scan in old mode).
 */
public static final int NOSETFROMPROTOTYPE      = 16777216; // default is to set
/**
 * When set, buildPopupMenu adds a checkbox item that toggles setting the indices from a scan of
 * existing files.
 */
public static final int SETBYASSUMPTIONOPTION     = 33554432;
/**
 * Switches the control to name-plus-wildcards: no index fields, no existence check, and script and
 * blackboard traffic carry the name alone.
 */
public static final int WILDCARDMODE              = 67108864;

//+++GLOBAL translatable strings
public static String mesgIndex = "Index";
public static String mesgThru = "thru";
public static String mesgReplace = "replaces";
public static String mesgWild1 = "wild 1";
public static String mesgWildN = "wild 0+";
public static String mesgSetByAssumption = "Set Indices per Existing Files";
/**
 * The e-variant is the script label given to the popup checkbox item and compared in muiAction,
 * while the x-variant is the displayed text; only the x-variant is passed through translation
 * below.
 */
public static String eMesgSetByAssumption = "Set Indices per Existing Files";
public static String xMesgSetByAssumption = "Set Indices per Existing Files";
public static String mesgArmDelete = "Arm Delete";
private static final String codeMuiFilesInput = "MuiFilesInput";
static
{
	// Replaces the English defaults with translated phrases at class load; mesgWild1, mesgWildN
	// and the plain and e-variants of the set-by-assumption text are not passed through and keep
	// their defaults.
	MoiFrases frases = new MoiFrases(codeMuiFilesInput);
	mesgIndex = frases.xyz(mesgIndex,"file control's label");
	mesgThru = frases.xyz(mesgThru,"file control's label");
	mesgReplace = frases.xyz(mesgReplace,"file control's label");
	xMesgSetByAssumption = frases.xyz(xMesgSetByAssumption,"file control's button");
	mesgArmDelete = frases.xyz(mesgArmDelete,"file control's button");
}

/**
 * RC and WILD1 share the same character, so the replace field and the single-wildcard field start
 * out with identical text.
 */
public static final char RC = '?';
public static final char WILD1 = '?';
public static final char WILDN = '*';
/**
 * The three text and number pairs are created in exclusive modes: the wildcard fields exist only
 * with WILDCARDMODE, the rest only without it, so every use of them is guarded by a null check.
 */
protected MuiTextInput txt_rc;
protected MuiTextInput txt_wild1;
protected MuiTextInput txt_wildN;
protected MuiNumInput ni_bgnseq;
protected MuiNumInput ni_endseq;
/**
 * Both checkboxes start switched on (value 1); their int vars are read directly wherever the
 * options are consulted.
 */
protected MuiOnInput on_checkexist;
protected MuiOnInput on_setstartendperscan;

/**
 * The live file-set model; paths write it first and then copy its name, start and end back into
 * the widgets.
 */
protected MoiFiles vars;
/**
 * Base for resolving relative names in every setName(defaultdir, …) and MoiFile call, and the
 * initial folder for the browse dialog; may be null.
 */
protected String defaultdir;
protected MuiPanel pan_options;
/**
 * Selects the New or Old variant of cell evaluation, name checking and action handling; it is not
 * reassigned anywhere in this class.
 */
protected boolean newmode = true;

/**
 * Convenience constructor that passes options 0 and a null default directory.
 */
public MuiFilesInput(MuiInputee inputee0, MuiWindow window, MoiFiles vars, MoiFrase noCaseName0, String prompt0, 
	String mimelabel0, MoiFrase noCaseHint0, 
	String navigator0, boolean active, int appear0, int ncol0, String instrText0)
{ this(inputee0, window, vars, noCaseName0, prompt0, 
	mimelabel0, noCaseHint0, navigator0,active,appear0,ncol0,0,instrText0); }
/**
 * Convenience constructor that passes a null default directory.
 */
public MuiFilesInput(MuiInputee inputee0, MuiWindow window, MoiFiles vars, MoiFrase noCaseName0, String prompt0, 
	String mimelabel0, MoiFrase noCaseHint0, 
	String navigator0, boolean active, int appear0, int ncol0, int options, String instrText0)
{ this(inputee0, window, vars, noCaseName0, prompt0, mimelabel0, noCaseHint0,
	navigator0,active,appear0,ncol0,options,instrText0,null); }
public MuiFilesInput(MuiInputee inputee0, MuiWindow window, MoiFiles vars, MoiFrase noCaseName0, String prompt0, 
	String mimelabel0, MoiFrase noCaseHint0, 
	String navigator0, boolean active, int appear0, int ncol0, int options, String instrText0, String defaultdir)
{
	// The base control gets its own RefStringVar holding a copy of the name, so text edits land
	// there and must be copied into `vars` explicitly; a one-column request is widened to 6.
	super(inputee0, window,
		new RefStringVar(vars.getName()),
		noCaseName0,prompt0,mimelabel0,navigator0,active,appear0, MuiStyle.strWidth, ncol0,
		(ncol0 == 1) ? 6 : ncol0,options,instrText0);
	this.defaultdir = defaultdir;
	this.vars = vars;
	codeMuiXXXInput = "MuiFilesInput";
	// Wildcard mode implies both flags for the layout choices made later in this constructor,
	// which test this parameter rather than the field.
	if ((options&WILDCARDMODE) != 0)
	{	options |= NOSTARTEND|NOCHECKEXISTOPTION;
	}
	if ((options&WILDCARDMODE) != 0)
	{	txt_wild1 =new MuiTextInput(null,null,mesgWild1,
			new RefStringVar(String.valueOf(WILD1)),2,false,1027);
		txt_wildN =new MuiTextInput(null,null,mesgWildN,
			new RefStringVar(String.valueOf(WILDN)),2,false,1027);
	}
	else
	{	txt_rc =new MuiTextInput(null,null,mesgReplace,
			new RefStringVar(String.valueOf(RC)),2,false,1027);
		// Each index field binds a fresh RefIntVar copy of the model's value, limited to 0 through
		// Integer.MAX_VALUE, so edits reach `vars` only when an action handler copies them across.
		ni_bgnseq =new MuiNumInput(this,null,
			mesgIndex, StringX.sub0plussuffixorsuffix(mimelabel0,"Index Start"),new RefIntVar(vars.getStart()),
			new MoiConstraintLong(0L,(long)Integer.MAX_VALUE),new MoiStrLong(10),
				null,4,4196096);
		ni_endseq =new MuiNumInput(this,null,
			mesgThru,StringX.sub0plussuffixorsuffix(mimelabel0,"Index End"),new RefIntVar(vars.getEnd()),
			new MoiConstraintLong(0L,(long)Integer.MAX_VALUE),new MoiStrLong(10),
				null,4,4196096);
		// Both checkboxes report to this control as their listener, which is why muiAction
		// compares its source against them.
		on_checkexist =new MuiOnInput(this, new RefIntVar(1), 1, 1, null, mesgCheckExist, true, true,
			1072);
		on_setstartendperscan =new MuiOnInput(this, new RefIntVar(1), 1, 1, null, xMesgSetByAssumption, true, true,
			1072);
	}
	// Runs after all sub-inputs exist because setActiveMode calls setDisable, which reads them and
	// `vars`.
	setActiveMode(active,appear0,appear0);
	MuiStyle.setStyle(this);

	// Row 0 holds the name across three columns with the browse button in the fourth; row 1 holds
	// the options panel across all four, indented by the prompt's width unless bit 0x20 of appear0
	// is set.
	swingSetLayout(new GridBagLayout());
	FontMetrics fm =getFontMetrics(getFont());
	AwtX.gridBagAdd(this,0,0, 3,1, GridBagConstraints.WEST, txt_name);
	if ((options&0x10000) == 0)
	AwtX.gridBagAdd(this,3,0, 1,1, GridBagConstraints.SOUTHWEST, btn_browse,
				new Insets(0, fm.charWidth(' '), 0, 0));
	pan_options =new MuiPanel(new FlowLayout());
	// Index and replace fields are added together or not at all, so setDisable can treat them as
	// one group.
	if (ni_bgnseq !=null && ni_endseq !=null && txt_rc !=null && (options&NOSTARTEND) == 0)
	{	pan_options.swingAdd(ni_bgnseq);
		pan_options.swingAdd(ni_endseq);
		pan_options.swingAdd(txt_rc);
	}
	if (on_checkexist !=null && (options&NOCHECKEXISTOPTION) == 0)
		pan_options.swingAdd(on_checkexist);
	if (txt_wild1 !=null)
	{	pan_options.swingAdd(txt_wild1);
		pan_options.swingAdd(txt_wildN);
	}
	AwtX.gridBagAdd(this
		,0,1, 4,1, GridBagConstraints.WEST, GridBagConstraints.NONE, pan_options,
		new Insets(0, ((appear0&0x20) == 0) ? fm.stringWidth(prompt0) : 0, 0, 0));
}

/**
 * Lets a caller append extra components to the options row after construction.
 */
public void addOption(Component co)
	{pan_options.add(co);}

/**
 * Keeps the index and replace fields' enabled state in step with mode, replace count and `active`;
 * it is a no-op while the display is frozen.
 */
private void setDisable()
{
	if (MuiAWT.isDisplayFrozen()) { return; }
	if (ni_bgnseq !=null && ni_endseq !=null && txt_rc !=null)
	{
		// The fields go inactive only outside LOAD, with no replace characters and in old mode; in
		// every other case the index fields follow `active` or VIEWONLYINDICES.
		if (mode != LOAD && vars.getRCCount() <= 0 && !newmode)
		{
			ni_bgnseq.setActive(false,0);
			ni_endseq.setActive(false,0);
			txt_rc.setActive(false,0);
		}
		else
		{
			if ((options&VIEWONLYINDICES) == 0)
			{
				ni_endseq.setActive(active,0);
				ni_bgnseq.setActive(active,0);
			}
			else
			{
				ni_endseq.setActive(false,3);
				ni_bgnseq.setActive(false,3);
			}
			// Shows the replace character repeated once per replace position, with at least one:
			// for '?' and a count of 3 the field reads "???", and for a count of 0 it reads "?".
			txt_rc.updateVar(StringX.repeatedChars(vars.getRC(),Math.max(1,vars.getRCCount())));
			txt_rc.setActive(false,3);
		}
	}
}

/**
 * Called when a blackboard cell feeds this control; `quiet` suppresses popups in the check that
 * follows.
 */
protected /*override*/ boolean txtCellEvaluated(int cell, RefObj var, String valstr, boolean quiet)
{
	if (newmode)
		{return txtCellEvaluatedNew(cell, var, valstr, quiet);}
	else
		{return txtCellEvaluatedOld(cell, var, valstr, quiet);}
}

/**
 * Accepts either "name,start,end", the format txtSetCell writes, or a bare name.
 */
protected boolean txtCellEvaluatedNew(int cell, RefObj var, String valstr, boolean quiet)
	{
	int comma;
	int askflags = 0;

	// Worked trace: "/d/img??.png,5,12" gives d="/d/img??.png", s="5", e="12"; "/d/img??.png,5"
	// has no second comma, so s and e stay "0" and both indices become 0.
	if ((comma =valstr.indexOf(",")) >= 0)
	{	String d,s,e;
		d="";
		s="0";
		e="0";
		d =valstr.substring(0,comma);
		valstr =valstr.substring(comma+1,valstr.length());
		if ((comma =valstr.indexOf(",")) >= 0)
		{	s =valstr.substring(0,comma);
			valstr =valstr.substring(comma+1,valstr.length());
			if ((comma =valstr.indexOf(",")) >= 0)
			{	valstr =valstr.substring(comma,valstr.length());
			}
			e =valstr;
		}
		vars.setName(defaultdir,d);
		// A number that fails to parse is swallowed, leaving the model's previous index in place.
		try {vars.setStart(Integer.parseInt(s));} catch (NumberFormatException ne) {}
		try {vars.setEnd(Integer.parseInt(e));} catch (NumberFormatException ne) {}
	}
	else
	{	vars.setName(defaultdir,valstr);
		// A bare name resets the indices, and unless NOSETFROMPROTOTYPE is set the check below is
		// asked to offer the prototype scan.
		vars.setStartEndToDefault();
		if ((options&NOSETFROMPROTOTYPE) == 0)
		{	askflags = 'a';
        }
	}
	// `!quiet` becomes okpopup; in checkAndNormalizeNameNew a true value skips the
	// missing-directory prompt and selects the no-acknowledge scan dialogs.
	checkAndNormalizeName(null,!quiet,askflags);
	// The notifee is told even when the check cleared the name, and the cell is always reported as
	// evaluated.
	if (notifee !=null) notifee.muiAction(this,vars,null);
	return true;
	}

/**
 * Parses the same "name,start,end" form as the New variant, but a bare name goes through the text
 * field's var and runs the prototype scan synchronously, with no dialog and no stop flag.
 */
protected boolean txtCellEvaluatedOld(int cell, RefObj var, String valstr, boolean quiet)
	{
	int comma;
	if ((comma =valstr.indexOf(",")) >= 0)
	{	String d,s,e;
		d="";
		s="0";
		e="0";
		d =valstr.substring(0,comma);
		valstr =valstr.substring(comma+1,valstr.length());
		if ((comma =valstr.indexOf(",")) >= 0)
		{	s =valstr.substring(0,comma);
			valstr =valstr.substring(comma+1,valstr.length());
			if ((comma =valstr.indexOf(",")) >= 0)
			{	valstr =valstr.substring(comma,valstr.length());
			}
			e =valstr;
		}
		vars.setName(defaultdir,d);
		try {vars.setStart(Integer.parseInt(s));} catch (NumberFormatException ne) {}
		try {vars.setEnd(Integer.parseInt(e));} catch (NumberFormatException ne) {}
	}
	else
	{	txt_name.updateVar(valstr);
		vars.setName(defaultdir,((RefString)txt_name.getTheVar()).get());
		vars.setStartEndToDefault();
        if ((options&NOSETFROMPROTOTYPE) == 0)
		{	vars.setFromPrototypeAndDirectoryScan(null);
        }
	}
	// Widgets are refreshed before the check because checkAndNormalizeNameOld reads the name back
	// out of the text field's var.
	if (ni_bgnseq !=null && ni_endseq !=null)
	{	ni_bgnseq.updateVar(vars.getStart());
		ni_endseq.updateVar(vars.getEnd());
	}
	txt_name.updateVar(vars.getName());
	// The notifee is told only when the check returns true; a false return means an InvalidDialog
	// was opened and will report through muiAction instead.
	if (checkAndNormalizeName(null,!quiet,0))
	{
		if (notifee !=null) notifee.muiAction(this,vars,null);
	}
	return true;
	}

/**
 * Publishes the current value to the blackboard in the form txtCellEvaluated parses: the name
 * alone in wildcard mode, otherwise "name,start,end", such as "/d/img??.png,1,20".
 */
protected /*override*/ void txtSetCell(int cell, RefObj var, String valstr)
{
  if ((options&WILDCARDMODE) != 0)
  {	if (cell != MuiSystem.theBlackBoard.notACell())
	MuiSystem.theBlackBoard.setCell(cell,txt_name.parentWindowOf(),StringX.sub0string(scriptLabel),null,
			vars.getName());
  }
  else
  {	if (cell != MuiSystem.theBlackBoard.notACell())
	MuiSystem.theBlackBoard.setCell(cell,txt_name.parentWindowOf(),StringX.sub0string(scriptLabel),null,
			vars.getName()+","+vars.getStart()+","+vars.getEnd());
  }
}

/**
 * Used when existence checking is off: only the name is made absolute, with no disk scan and no
 * popups.
 */
protected void noCheckName()
{
  if (newmode)
	noCheckNameNew();
  else
	noCheckNameOld();
}

/**
 * An empty name is left empty, but the widgets are still refreshed from the model.
 */
protected void noCheckNameNew()
	{
		if (vars.getName().length() != 0)
		{	MoiFile file =new MoiFile(defaultdir, vars.getName(), true);
			vars.setName(defaultdir, file.getAbsolutePath());
		}
		if (ni_bgnseq !=null && ni_endseq !=null)
		{	ni_bgnseq.updateVar(vars.getStart());
			ni_endseq.updateVar(vars.getEnd());
		}
		txt_name.updateVar(vars.getName());
	}

/**
 * Reads the name from the text field's var rather than the model and returns early on an empty
 * model name, leaving the index widgets untouched.
 */
protected void noCheckNameOld()
	{
		if (vars.getName().length() == 0) {return;}
		MoiFile file =new MoiFile(defaultdir, ((RefString)txt_name.getTheVar()).get(), true);
		txt_name.updateVar(file.getAbsolutePath());
		vars.setName(defaultdir, file.getAbsolutePath());
	}

/**
 * Normalizes the name against defaultdir and, per mode, checks the files on disk; a false return
 * means a dialog is still open.
 */
protected /*override*/ boolean checkAndNormalizeName(Object parent, boolean okpopup, int askflags)
{
	if (newmode)
		{return checkAndNormalizeNameNew(parent, okpopup, askflags);}
	else
		{return checkAndNormalizeNameOld(parent, okpopup, askflags);}
}

/**
 * Old checker: scans synchronously under a wait cursor and shows non-threaded popups, gated by the
 * `kluge` count so that no second popup opens while one is up.
 */
protected boolean checkAndNormalizeNameOld(Object parent, boolean okpopup, int askflags)
	{
	int n,dirmode;
	MuiWaitCursor waitcursor =null;
	// An empty name counts as valid and nothing is normalized.
	if (vars.getName().length() == 0) {return true;}
	MoiFile file =new MoiFile(defaultdir, ((RefString)txt_name.getTheVar()).get(), true);
	txt_name.updateVar(file.getAbsolutePath());
	vars.setName(defaultdir, file.getAbsolutePath());
	// In SAVE mode without okpopup, a missing parent directory is offered for creation; if it is
	// declined or cannot be made, the name is cleared and true returned.
	if (mode==SAVE && !okpopup && file.getParent() != null)
	{	file =new MoiFile(file.getParent());
		if (!file.exists())
		{	dirmode =0;
			boolean havedir =false;
			if (MuiStyle.allowFileSavePopup())
			{	InvalidDialog ids =new InvalidDialog(MuiDialog.parentMuiFrameOf(this),
					this,vars,mesgDirNotExistMake,file.getAbsolutePath(),
					InvalidDialog.BTN_YESCREATE|InvalidDialog.BTN_NOCANCEL);
				// The six-argument dialog shows itself modally in ask(); its result is BTN_OK
				// (nonzero) only when the create button was pressed, so 0 means not asked or
				// declined.
				dirmode =ids.ask();
			}
			if (dirmode != 0)
			{	havedir =file.mkdirs();
				if (!havedir)
				{	if (!MuiStyle.allowDirSelectPopup)
					{	MuiSystem.theErrorLog.postError(this,
							Frase.format(new Frase(mesgDirCantMake),new Frase(file.getAbsolutePath())));
					}
					else
					{	InvalidDialog ids =new InvalidDialog(MuiDialog.parentMuiFrameOf(this),
						this,vars,mesgDirCantMake,file.getAbsolutePath(),InvalidDialog.BTN_CANCEL);
						ids.ask();
					}
				}
			}
			if (!havedir)
			{	txt_name.updateVar("");
				vars.setName("");
				return true;
			}
		}
	}
	// A wait cursor appears only on non-script threads, and the finally block removes it even when
	// the scan throws.
	if (mode==LOAD)
	{	try
		{	if (!MuiSystem.currentThreadIsScript())
			{	waitcursor =new MuiWaitCursor(this,100);
			}
			n=vars.findFirstNotExistingFile(null);
		}
		finally
		{	if (waitcursor!=null)
				{waitcursor.dispose();}
		}
		// A non-negative index names the first missing file; with okpopup the name is quietly
		// cleared, otherwise a popup opens or an error is logged and the name cleared.
		if (n >= 0)
		{
			if (okpopup)
			{	txt_name.updateVar("");
				vars.setName("");
			}
			else if (kluge.get() == 0)
			{	if (MuiStyle.allowFileLoadPopup())
				{	new InvalidDialog(MuiDialog.parentMuiFrameOf(this),
					this,vars,n,mode);
					// Returns false so the caller skips notifying; the five-argument dialog has
					// already shown itself and reports via muiAction.
					return false;
				}
				else
				{	MuiSystem.theErrorLog.postError(this, 
						Frase.format(new Frase(MuiFileInput.mesgFileNotExist), new Frase(vars.getName(n))));
					txt_name.updateVar("");
                    vars.setName("");
				}
			}
		}
	}
	if (mode==SAVE)
	{try
		{    if (!MuiSystem.currentThreadIsScript())
  	    {waitcursor =new MuiWaitCursor(this,100);
    	    }
    	    n=vars.findFirstExistingFile(null);
    	}
    	finally
    	{    if (waitcursor!=null) {waitcursor.dispose();}
        }
		// In SAVE mode an existing file only raises a popup or a warning; unlike the load path,
		// the name is kept when no popup is shown.
		if (n >= 0)
		{	if (okpopup)
			{	txt_name.updateVar("");
				vars.setName("");
			}
			else if (kluge.get() == 0)
			{	if (MuiStyle.allowFileSavePopup())
				{	new InvalidDialog(MuiDialog.parentMuiFrameOf(this), this, vars, n, mode);
					return false;
				}
				else
				{	MuiSystem.theErrorLog.postWarning(this,
						Frase.format(new Frase(MuiFileInput.mesgFileExists), new Frase(vars.getName(n))));
				}
			}
		}
	}
	if (mode==LOADSAVE)
	{
	}
	return true;
	}

/**
 * New checker: every scan runs through an InvalidDialog on its thread, and the finally block
 * copies start, end and name back into the widgets on every return, including the early ones.
 */
protected boolean checkAndNormalizeNameNew(Object parent, boolean okpopup, int askflags)
	{int n,dirmode;
	MuiWaitCursor waitcursor =null;
	try {
	if (vars.getName().length() == 0) {return true;}
	MoiFile file =new MoiFile(defaultdir, vars.getName(), true);
	// Resolves the name to an absolute path against defaultdir before any other step, so the
	// directory and scan checks below work on the full path.
	vars.setName(defaultdir, file.getAbsolutePath());
	txt_name.updateVar(vars.getName());
	if (mode==SAVE && !okpopup && file.getParent() != null)
	{	file =new MoiFile(file.getParent());
		if (!file.exists())
		{	dirmode =0;
			boolean havedir =false;
			if (MuiStyle.allowFileSavePopup())
			{	InvalidDialog ids =new InvalidDialog(MuiDialog.parentMuiFrameOf(this),
					this,vars,mesgDirNotExistMake,file.getAbsolutePath(),
					InvalidDialog.BTN_YESCREATE|InvalidDialog.BTN_NOCANCEL);
				dirmode =ids.ask();
			}
			if (dirmode != 0)
			{	havedir =file.mkdirs();
				if (!havedir)
				{	if (!MuiStyle.allowDirSelectPopup)
					{	MuiSystem.theErrorLog.postError(this,
							Frase.format(new Frase(mesgDirCantMake),new Frase(file.getAbsolutePath())));
					}
					else
					{	InvalidDialog ids =new InvalidDialog(MuiDialog.parentMuiFrameOf(this),
						this,vars,mesgDirCantMake,file.getAbsolutePath(),InvalidDialog.BTN_CANCEL);
						ids.ask();
					}
				}
			}
			if (!havedir)
			{	vars.setName("");
				return true;
			}
		}
	}
	// Wildcard names are not checked against the disk beyond the directory step above.
	if ((options&WILDCARDMODE) != 0)
	{	return true;
	}
	int ok;
	ok = -1;
	// The 'a' flag runs the prototype-and-directory scan; in LOAD mode a successful scan is
	// accepted at once without the existence scan below.
	if (askflags == 'a')
	{	InvalidDialog ids =new InvalidDialog(
			MuiDialog.parentMuiFrameOf(this),
			this,vars,0,
			InvalidDialog.SETPERPROTOTYPE,null);
		ok =ids.ask();
		if (mode==LOAD && ok > 0)
			{return true;}
	}
	ok = -1;
	// The 'e' flag runs the start/end-from-scan dialog with the same LOAD shortcut.
	if (askflags == 'e')
	{	InvalidDialog ids =new InvalidDialog(
			MuiDialog.parentMuiFrameOf(this),
			this,vars,0,
			InvalidDialog.SETSTARTENDPERSCAN,null);
		ok =ids.ask();
		if (mode==LOAD && ok > 0)
			{return true;}
	}
	// Clamps both indices to one less than getRCIndices(); for example, with getRCIndices()
	// returning 100, a start of 150 becomes 99 while a start of 20 stays.
	vars.setStart(Math.min(vars.getRCIndices()-1,vars.getStart()));
	vars.setEnd(Math.min(vars.getRCIndices()-1,vars.getEnd()));
	if (mode==LOAD)
	{	int oki =0;
		int[] badi =new int[] {-1};
		// SCANLOAD keeps its dialog open on a missing file until the user cancels; SCANLOADNOACK
		// closes at once with result 0, and both write the first missing index into badi.
		if (!okpopup && MuiStyle.allowFileLoadPopup())
		{	oki =new InvalidDialog(
				MuiDialog.parentMuiFrameOf(this),
				this,vars,0,
				InvalidDialog.SCANLOAD,badi)
				.ask();
		}
		else
		{	oki =new InvalidDialog(
				MuiDialog.parentMuiFrameOf(this),
				this,vars,0,
				InvalidDialog.SCANLOADNOACK,badi)
				.ask();
		}
		// A positive result means the scan found every file; any other outcome clears the name,
		// after logging an error only when neither okpopup nor load popups are allowed.
		if (oki > 0)
		{return true;}
		if (!okpopup && !MuiStyle.allowFileLoadPopup())
		MuiSystem.theErrorLog.postError(this,
				Frase.format(new Frase(MuiFileInput.mesgFileNotExist),
				new Frase(vars.getName(badi[0]))));
		vars.setName("");
		return true;
	}
	if (mode==SAVE)
	{	int oki =0;
		int[] badi =new int[] {-1};
		// SCANSAVE lets the user reuse files one by one, reuse all, or delete all; SCANSAVENOACK
		// closes with 0 on the first existing file found.
		if (!okpopup && MuiStyle.allowFileSavePopup())
		{	oki =new InvalidDialog(
				MuiDialog.parentMuiFrameOf(this),
				this,vars,0,
				InvalidDialog.SCANSAVE,badi)
				.ask();
		}
		else
		{	oki =new InvalidDialog(
				MuiDialog.parentMuiFrameOf(this),
				this,vars,0,
				InvalidDialog.SCANSAVENOACK,badi)
				.ask();
		}
		if (oki > 0)
		{return true;}
		if (!okpopup && !MuiStyle.allowFileSavePopup())
		{MuiSystem.theErrorLog.postWarning(this,
			Frase.format(new Frase(MuiFileInput.mesgFileExists),
			new Frase(vars.getName(badi[0]))));
		}
		// Unlike the old checker, an unresolved clash in SAVE mode clears the name.
		vars.setName("");
		return true;
	}
	if (mode==LOADSAVE)
	{
	}
	return true;
	} finally {
		if (ni_bgnseq !=null && ni_endseq !=null)
		{	ni_bgnseq.updateVar(vars.getStart());
			ni_endseq.updateVar(vars.getEnd());
		}
		txt_name.updateVar(vars.getName());
	}
	}

/**
 * Adds checkbox items mirroring the two option checkboxes, each enabled only while the control is
 * active, before the base menu entries.
 */
protected /*override*/ void buildPopupMenu(MuiPopupMenu menu0)
{
	if ((options&NOCHECKEXISTOPTION) == 0 && on_checkexist != null)
	{	MuiCheckboxMenuItem cbmi =
		new MuiCheckboxMenuItem(this, xMesgCheckExist2, eMesgCheckExist2,
			on_checkexist.getTheVar().get() !=0);
		cbmi.setEnabled(getActive());
		menu0.add(cbmi); }
	if ((options&SETBYASSUMPTIONOPTION) != 0 && on_setstartendperscan != null)
	{	MuiCheckboxMenuItem cbmi =
		new MuiCheckboxMenuItem(this, xMesgSetByAssumption, eMesgSetByAssumption,
			on_setstartendperscan.getTheVar().get() !=0);
		cbmi.setEnabled(getActive());
		menu0.add(cbmi); }
	if ((options&NOCHECKEXISTOPTION) == 0 || (options&SETBYASSUMPTIONOPTION) != 0)
	{	menu0.addSeparator(); }

	super.buildPopupMenu(menu0);
	// any other context menu addendum goes here
}

/**
 * Public entry to run the full check with okpopup false, so the prompting dialogs may appear.
 */
public void checkAndAsk()
	{
		checkAndNormalizeName(null,false,0);
	}

/**
 * Scans for the last existing file of `vars1` behind a cancelable dialog; Integer.MIN_VALUE means
 * cancelled or stopped, otherwise the index the scan returned.
 */
public int askLastExistingFile(MoiFiles vars1)
	{
		int oki =0;
		int[] index =new int[] {-1};
		oki =new InvalidDialog(
			MuiDialog.parentMuiFrameOf(this),
			this,vars1,0,
			InvalidDialog.FINDLASTEXIST,index)
			.ask();
		if (oki == 0)
			{return Integer.MIN_VALUE;}
		return index[0];
	}

/**
 * Same protocol as askLastExistingFile, reporting the first file of `vars1` that does not exist.
 */
public int askFirstNotExistingFile(MoiFiles vars1)
	{
		int oki =0;
		int[] index =new int[] {-1};
		oki =new InvalidDialog(
			MuiDialog.parentMuiFrameOf(this),
			this,vars1,0,
			InvalidDialog.FINDFIRSTNOTEXIST,index)
			.ask();
		if (oki == 0)
			{return Integer.MIN_VALUE;}
		return index[0];
	}

/**
 * Same protocol, returning the value of scanExistingFileSummary for `vars1`.
 */
public int askExistingFileSummary(MoiFiles vars1)
	{
		int oki =0;
		int[] index =new int[] {-1};
		oki =new InvalidDialog(
			MuiDialog.parentMuiFrameOf(this),
			this,vars1,0,
			InvalidDialog.EXISTINGFILESUMMARY,index)
			.ask();
		if (oki == 0)
			{return Integer.MIN_VALUE;}
		return index[0];
	}

/**
 * Receives events from the sub-inputs, the menu items, the file dialog and InvalidDialog; `aux` is
 * ignored.
 */
public /*override*/ void muiAction(Object src, Object value, Object aux)
{
	if (newmode)
		{ muiActionNew(src, value); }
	else
		{ muiActionOld(src, value); }
}

/**
 * Old handler: browse and typed names run synchronous scans directly, and checking goes through
 * checkAndNormalizeNameOld.
 */
public void muiActionOld(Object src, Object value)
	{
	int skip,oki;
	// A menu toggle is copied into the matching checkbox's var and the source is swapped to that
	// checkbox, so the branches below handle it like a direct click.
	if (src instanceof MuiCheckboxMenuItem)
	{	MuiCheckboxMenuItem cbmi =(MuiCheckboxMenuItem)src;
		String lab =cbmi.getScriptLabel0();
		if (lab.equals(eMesgCheckExist2) && on_checkexist !=null)
		{	on_checkexist.setVar(new RefIntVar((cbmi.getState() ? 1 : 0)));
			src =on_checkexist;
		}
		if (lab.equals(eMesgSetByAssumption) && on_setstartendperscan !=null)
		{	on_setstartendperscan.setVar(new RefIntVar((cbmi.getState() ? 1 : 0)));
			src =on_setstartendperscan;
		}
	}
	// Records the checkbox state with the same verb applyToComponent accepts, so a replayed script
	// can set it again.
	if (src.equals(on_checkexist))// recreate script can distinguish checkexist
	{	MuiScriptRecorder recorder =MuiSystem.theScriptRecorder;
		if (recorder != null)
		recorder.post(this,codeMuiFilesInput,StringX.sub0string(scriptLabel),
			on_checkexist.getTheVar(),"CheckExist");
	}
	if (src.equals(on_setstartendperscan))
	{	MuiScriptRecorder recorder =MuiSystem.theScriptRecorder;
		if (recorder != null && on_setstartendperscan != null)
		recorder.post(this,codeMuiFilesInput,StringX.sub0string(scriptLabel),
			on_setstartendperscan.getTheVar(),"SetIndicesAsExistingFiles");
	}
	// Result of the browse dialog: only a non-empty string is applied, and the display state
	// tested against 5 turns the result into a beep.
	if (src instanceof MuiFileDialog)
	{	if ((!active ? appear0 : appear1) == 5)
		{	MuiStyle.allowBeepOnInputReject(); return; }
		if (value instanceof String && ((String)value).length() > 0)
		{	String dirname =fd.getPathname();
			// Strips a trailing ".*.*" of four characters, so "/pics/img.*.*" becomes "/pics/img".
			if (dirname.endsWith(".*.*"))
			{	dirname =dirname.substring(0,dirname.length()-4);
			}
			txt_name.updateVar(dirname);
			vars.setName(defaultdir,((RefString)txt_name.getTheVar()).get());
			if ((options&WILDCARDMODE) == 0)
			{	boolean readback =false;
				MuiWaitCursor wc =null; try {
				if (!MuiSystem.currentThreadIsScript())
				{wc =new MuiWaitCursor(this,100);}
				// Tries the prototype scan first and falls back to default indices; the widgets
				// are rewritten only when one of these reports a change.
				if ((options&NOSETFROMPROTOTYPE) == 0)
				{	readback =vars.setFromPrototypeAndDirectoryScan(null);
				}
				if (!readback)
				{	readback =vars.setStartEndToDefault();
				}
				} finally
				{if (wc!=null) wc.dispose(); wc =null;
				}
				if (readback)
				{	if (ni_bgnseq !=null && ni_endseq !=null)
					{	ni_bgnseq.updateVar(vars.getStart());
						ni_endseq.updateVar(vars.getEnd());
					}
					txt_name.updateVar(vars.getName());
				}
			}
			setDisable();
			MuiScriptRecorder recorder =MuiSystem.theScriptRecorder;
			// When browsing is recorded interactively, the "Browse" step was already posted by
			// actionPerformed, so the chosen name is not posted here.
			if (recorder != null && !recorder.isFileBrowseInteractive() )
			{	if ((options&WILDCARDMODE) != 0)
				{	recorder.post(this,codeMuiFilesInput,StringX.sub0string(scriptLabel),
						!recorder.isFileEntryNameOnly() ? vars.getName() : new MoiFile(vars.getName()).getName());
				}
				else
				{	recorder.post(this,codeMuiFilesInput,StringX.sub0string(scriptLabel),
					!recorder.isFileEntryNameOnly() ? vars.getName() : new MoiFile(vars.getName()).getName(),
					new RefIntVar(vars.getStart()),
					new RefIntVar(vars.getEnd()));
				}
			}
			if (notifee !=null) notifee.muiAction(this,vars,null);
		}
		return;
	}
	// A dialog result of RefInt 0 means cancel and clears the name; a MoiFiles value keeps it.
	if (src instanceof MuiFilesInput.InvalidDialog)
	{	if (value instanceof MoiFiles)
		{	// isok
		}
		if (value instanceof RefInt && ((RefInt)value).get() == 0)
		{	txt_name.updateVar("");
			vars.setName("");
		}
		MuiScriptRecorder recorder =MuiSystem.theScriptRecorder;
		if (recorder != null)
		{
			if ((options&WILDCARDMODE) != 0)
			{	recorder.post(this,codeMuiFilesInput,StringX.sub0string(scriptLabel),
				!recorder.isFileEntryNameOnly() ? vars.getName() : new MoiFile(vars.getName()).getName());
			}
			else
			{	recorder.post(this,codeMuiFilesInput,StringX.sub0string(scriptLabel),
				!recorder.isFileEntryNameOnly() ? vars.getName() : new MoiFile(vars.getName()).getName(),
				new RefIntVar(vars.getStart()),
				new RefIntVar(vars.getEnd()));
			}
		}
		if (notifee !=null) notifee.muiAction(this,vars,null);
		return;
	}
	// Turning existence checking on checks the current name at once, flashing the checkbox label
	// for the duration.
	if (src.equals(on_checkexist) && on_checkexist.getTheVar().get() !=0)
	{	on_checkexist.flashLabel(MuiStyle.warnhighlightColor);
		checkAndNormalizeNameOld(null,false,0);
		on_checkexist.flashLabel(null);
		MuiScriptRecorder recorder =MuiSystem.theScriptRecorder;
		if (recorder != null)
		recorder.post(this,codeMuiFilesInput,StringX.sub0string(scriptLabel),
			!recorder.isFileEntryNameOnly() ? vars.getName() : new MoiFile(vars.getName()).getName(),
			new RefIntVar(vars.getStart()),
			new RefIntVar(vars.getEnd()));
		if (notifee !=null) notifee.muiAction(this,vars,null);
		return;
	}
	skip =0;
	// Only the name field and the two index fields continue past here; other sources, such as the
	// replace field or an unchecked checkbox, stop after the recording above.
	if (!src.equals(txt_name) && !src.equals(ni_bgnseq) && !src.equals(ni_endseq)) skip++;
	if (skip != 0)
		{ return; }
	if (src.equals(txt_name))
		{
		vars.setName(defaultdir,((RefString)txt_name.getTheVar()).get());
		boolean readback =false;
		MuiWaitCursor wc =null; try {
		if (!MuiSystem.currentThreadIsScript())
		{wc =new MuiWaitCursor(this,100);}
		// In LOAD, and in LOADSAVE only when the first file already exists, a switched-on scan
		// option sets the indices from the directory; SAVE never scans here.
		if (mode==LOAD)
		{	if (on_setstartendperscan != null &&
				on_setstartendperscan.getTheVar().get() !=0)
				{	readback =vars.setStartEndFromDirectoryScan(null); }
		}
		else
		if (mode==SAVE)
		{
		}
		else
		if (mode==LOADSAVE)
		{	if (on_setstartendperscan != null &&
				on_setstartendperscan.getTheVar().get() !=0)
			{	String str =vars.getName(0);
				if (str.length() !=0 && new MoiFile(defaultdir,str,true).exists())
			    	{readback =vars.setStartEndFromDirectoryScan(null);}
			}
		}
		if (!readback)
			{readback =vars.setStartEndToDefault();}
		} finally {if (wc!=null) wc.dispose(); wc =null;}
		if (readback)
		{	if (ni_bgnseq !=null && ni_endseq !=null)
			{	ni_bgnseq.updateVar(vars.getStart());
				ni_endseq.updateVar(vars.getEnd());
			}
			txt_name.updateVar(vars.getName());
		}
		}
	// Copies the widgets back into the model after any readback, so the model and the fields agree
	// before checking.
	vars.setName(defaultdir,((RefString)txt_name.getTheVar()).get());
    if (ni_bgnseq !=null && ni_endseq !=null)
	{	vars.setStart(((RefInt)ni_bgnseq.getTheVar()).get());
		vars.setEnd(((RefInt)ni_endseq.getTheVar()).get());
	}
	setDisable();
	if (on_checkexist != null && on_checkexist.getTheVar().get() !=0)
	{	on_checkexist.flashLabel(MuiStyle.warnhighlightColor);
		checkAndNormalizeNameOld(null,false,0);
		on_checkexist.flashLabel(MuiStyle.foreColor);
	}
	else
	{	noCheckName();
	}
	MuiScriptRecorder recorder =MuiSystem.theScriptRecorder;
	if (recorder != null)
	{
		if ((options&WILDCARDMODE) != 0)
		{	recorder.post(this,codeMuiFilesInput,StringX.sub0string(scriptLabel),
			!recorder.isFileEntryNameOnly() ? vars.getName() : new MoiFile(vars.getName()).getName());
		}
		else
		{	recorder.post(this,codeMuiFilesInput,StringX.sub0string(scriptLabel),
			!recorder.isFileEntryNameOnly() ? vars.getName() : new MoiFile(vars.getName()).getName(),
			new RefIntVar(vars.getStart()),
			new RefIntVar(vars.getEnd()));
		}
	}
	if (notifee !=null) notifee.muiAction(this,vars,null);
	}

/**
 * New handler: every scan or check is delegated to checkAndNormalizeNameNew, which runs it through
 * a threaded dialog and refreshes the widgets itself.
 */
public void muiActionNew(Object src, Object value)
	{
	int skip,oki;

	if (src instanceof MuiCheckboxMenuItem)
	{	MuiCheckboxMenuItem cbmi =(MuiCheckboxMenuItem)src;
		String lab =cbmi.getScriptLabel0();
		if (lab.equals(eMesgCheckExist2) && on_checkexist !=null)
		{	on_checkexist.setVar(new RefIntVar((cbmi.getState() ? 1 : 0)));
			src =on_checkexist;
		}
		if (lab.equals(eMesgSetByAssumption) && on_setstartendperscan !=null)
		{	on_setstartendperscan.setVar(new RefIntVar((cbmi.getState() ? 1 : 0)));
			src =on_setstartendperscan;
		}
	}
	if (src.equals(on_checkexist))// recreate script can distinguish checkexist
	{	MuiScriptRecorder recorder =MuiSystem.theScriptRecorder;
		if (recorder != null)
		recorder.post(this,codeMuiFilesInput,StringX.sub0string(scriptLabel),
			on_checkexist.getTheVar(),"CheckExist");
	}
	if (src.equals(on_setstartendperscan))
	{	MuiScriptRecorder recorder =MuiSystem.theScriptRecorder;
		if (recorder != null)
		recorder.post(this,codeMuiFilesInput,StringX.sub0string(scriptLabel),
			on_setstartendperscan.getTheVar(),"SetIndicesAsExistingFiles");
	}
	if (src instanceof MuiFileDialog)
	{	if ((!active ? appear0 : appear1) == 5)
		{	MuiStyle.allowBeepOnInputReject(); return; }
		if (value instanceof String && ((String)value).length() > 0)
		{	String dirname =fd.getPathname();
			if (dirname.endsWith(".*.*"))
			{	dirname =dirname.substring(0,dirname.length()-4);
			}
			vars.setName(defaultdir,dirname);
			// A browsed name asks for the prototype scan unless NOSETFROMPROTOTYPE is set.
			checkAndNormalizeNameNew(null,false,((options&NOSETFROMPROTOTYPE) == 0) ? 'a' : 0);
			setDisable();
			MuiScriptRecorder recorder =MuiSystem.theScriptRecorder;
			if (recorder != null && !recorder.isFileBrowseInteractive() )
			{	if ((options&WILDCARDMODE) != 0)
				{	recorder.post(this,codeMuiFilesInput,StringX.sub0string(scriptLabel),
					!recorder.isFileEntryNameOnly() ? vars.getName() : new MoiFile(vars.getName()).getName());
				}
				else
				{	recorder.post(this,codeMuiFilesInput,StringX.sub0string(scriptLabel),
					!recorder.isFileEntryNameOnly() ? vars.getName() : new MoiFile(vars.getName()).getName(),
					new RefIntVar(vars.getStart()),
					new RefIntVar(vars.getEnd()));
				}
			}
			if (notifee !=null) notifee.muiAction(this,vars,null);
		}
		return;
	}
	if (src.equals(on_checkexist) && on_checkexist.getTheVar().get() !=0)
	{	checkAndNormalizeNameNew(null,false,0);
		MuiScriptRecorder recorder =MuiSystem.theScriptRecorder;
		if (recorder != null)
		recorder.post(this,codeMuiFilesInput,StringX.sub0string(scriptLabel),
			!recorder.isFileEntryNameOnly() ? vars.getName() : new MoiFile(vars.getName()).getName(),
			new RefIntVar(vars.getStart()),
			new RefIntVar(vars.getEnd()));
		if (notifee !=null) notifee.muiAction(this,vars,null);
		return;
	}
	skip =0;
	// As in the old handler, only the name and index fields go on to the check below.
	if (!src.equals(txt_name) && !src.equals(ni_bgnseq) && !src.equals(ni_endseq)) skip++;
	if (skip != 0)
		{ return; }

	int askflags =0;
	// A typed name may request the scan dialog ('e') under the same LOAD and LOADSAVE rules as the
	// old handler's direct scan.
	if (src.equals(txt_name))
	{	vars.setName(defaultdir,((RefString)txt_name.getTheVar()).get());
		if (mode==LOAD)
		{	if (on_setstartendperscan != null && on_setstartendperscan.getTheVar().get() !=0)
			{	askflags = 'e';
			}
		}
		else
		if (mode==SAVE)
		{
		}
		else
		if (mode==LOADSAVE)
		{	if (on_setstartendperscan != null && on_setstartendperscan.getTheVar().get() !=0)
			{	String str =vars.getName(0);
				if (str.length() !=0 && new MoiFile(defaultdir,str,true).exists())
			    	{askflags = 'e';}
			}
		}
	}
	else
	{	vars.setName(defaultdir,((RefString)txt_name.getTheVar()).get());
		if (ni_bgnseq !=null && ni_endseq !=null)
		{	vars.setStart(((RefInt)ni_bgnseq.getTheVar()).get());
			vars.setEnd(((RefInt)ni_endseq.getTheVar()).get());
		}
	}
	// Priority: a requested scan first, then the existence check if enabled, otherwise
	// normalization only.
	if (askflags !=0)
	{	checkAndNormalizeNameNew(null,false,askflags);
	}
	else
	if (on_checkexist != null && on_checkexist.getTheVar().get() !=0)
	{	checkAndNormalizeNameNew(null,false,0);
	}
	else
	{	noCheckNameNew();
	}
	setDisable();
	MuiScriptRecorder recorder =MuiSystem.theScriptRecorder;
	if (recorder != null)
	{
		if ((options&WILDCARDMODE) != 0)
		{	recorder.post(this,codeMuiFilesInput,StringX.sub0string(scriptLabel),
			!recorder.isFileEntryNameOnly() ? vars.getName() : new MoiFile(vars.getName()).getName());
		}
		else
		{	recorder.post(this,codeMuiFilesInput,StringX.sub0string(scriptLabel),
			!recorder.isFileEntryNameOnly() ? vars.getName() : new MoiFile(vars.getName()).getName(),
			new RefIntVar(vars.getStart()),
			new RefIntVar(vars.getEnd()));
		}
	}
	if (notifee !=null) notifee.muiAction(this,vars,null);
	}

/**
 * False when the checkbox does not exist, as in wildcard mode.
 */
public boolean optionCheckExist()
	{
		if (on_checkexist==null) {return false;}
		return on_checkexist.getTheVar().get() !=0;
	}

/**
 * False when the checkbox does not exist; otherwise the scan option's current on/off state.
 */
public boolean optionSetIndicesAsPerScanOfExistingFiles()
	{
		if (on_setstartendperscan==null) {return false;}
		return on_setstartendperscan.getTheVar().get() !=0;
	}

/*override*/ public void doBrowse()
	{
	this.doBrowse(false);
	}

/*override*/ public void doBrowse(boolean isscript)
	{
	// Seeds the dialog's folder from defaultdir only when it has no remembered path for these file
	// types; the result arrives later through muiAction.
	String types =fd.getFileTypes();
	if (defaultdir != null && fd.getLastPath(types) ==null)
	{	fd.setLastPath(defaultdir + File.separator, types); }
	fd.ask(isscript);
	}
/*override*/ public void actionPerformed(ActionEvent evt) 
	{
	// In interactive recording mode the button press itself is recorded, so replay reaches
	// doBrowse through applyToComponent's "Browse" verb.
	if (evt.getSource().equals(btn_browse))
	{	if ((!active ? appear0 : appear1) == 5)
		{	MuiStyle.allowBeepOnInputReject(); return; }
		MuiScriptRecorder recorder =MuiSystem.theScriptRecorder;
		if (recorder != null && recorder.isFileBrowseInteractive() )
		{
			recorder.post(this,codeMuiFilesInput,StringX.sub0string(scriptLabel),
				"" ,"Browse");
		}
		this.doBrowse(false);
	} 
	}

/*override*/ public void updateVar()
	{
	// Pushes the model into the widgets and refreshes the enabled state.
	txt_name.updateVar(vars.getName());
	if (ni_bgnseq !=null && ni_endseq !=null)
	{	ni_bgnseq.updateVar(vars.getStart());
		ni_endseq.updateVar(vars.getEnd());
	}
	setDisable();
	}

/*override*/ public void setVar(Object vars1)
	{
	// Replaces the model object and rebinds the sub-inputs to fresh vars, including `pathvar`;
	// anything else than MoiFiles is rejected.
	if (!((vars1) instanceof MoiFiles)) throw new IllegalArgumentException();
	synchronized(this){
		vars =(MoiFiles)vars1;
		vars.setName(defaultdir,vars.getName());
		txt_name.setVar(pathvar =new RefStringVar(vars.getName()));
		if (ni_bgnseq !=null && ni_endseq !=null)
		{	ni_bgnseq.setVar(new RefIntVar(vars.getStart()));
			ni_endseq.setVar(new RefIntVar(vars.getEnd()));
    	}
    }
    }

/*override*/ public void updateVar(Object vars1)
	{
	// Copies another file set's values into the current model rather than replacing it, and
	// returns early when name, start and end already match, avoiding a redundant refresh.
	if (!((vars1) instanceof MoiFiles)) throw new IllegalArgumentException();
	synchronized(this){
		if (vars.getName().equals((((MoiFiles)vars1)).getName())
         && vars.getStart()==(((MoiFiles)vars1)).getStart()
         && vars.getEnd()==(((MoiFiles)vars1)).getEnd())
       	{return;}
		vars.setName(defaultdir,(((MoiFiles)vars1)).getName());
		vars.setStart((((MoiFiles)vars1)).getStart());
		vars.setEnd((((MoiFiles)vars1)).getEnd());
		updateVar();
	}
	}

/**
 * Same as the MoiFiles overload but with explicit values; the name is resolved against defaultdir.
 */
public void updateVar(String name, int start, int end)
	{
	synchronized(this){
		if (vars.getName().equals(name)
         && vars.getStart()==start
         && vars.getEnd()==end)
       	{return;}
		vars.setName(defaultdir,name);
		vars.setStart(start);
		vars.setEnd(end);
		updateVar();
	}
	}

/**
 * Returns the live model, not a copy, so callers' changes show up after updateVar().
 */
public MoiFiles getTheVar()
	{ return vars; }

/*override*/ protected void setActiveMode(boolean active0, int appear00, int appear10)
{
	// The new state is stored before the frozen-display test so it still applies once the display
	// unfreezes; setDisable makes its own frozen check.
	active =active0;
	appear0 =appear00;
	appear1 =appear10;
	if (!MuiAWT.isDisplayFrozen())
	{	txt_name.setActive(active,appear0,appear1);
		btn_browse.setEnabled(active); }
	setDisable();
}
/*override*/ public boolean isInfocus()
{
	// The wildcard fields are not consulted; only the name, replace and index fields count as
	// focus.
	if (txt_name.isInfocus()
	 || (txt_rc !=null && txt_rc.isInfocus()))
		{return true;}
	if (ni_bgnseq !=null && ni_endseq !=null)
	{	if (ni_bgnseq.isInfocus()
		 || ni_endseq.isInfocus())
			{return true;}
	}
	return false;
}
/**
 * In wildcard mode the base snapshot is used; otherwise mode 116 posts the comma form keyed by the
 * name field's label, and any other mode posts name, start and end separately.
 */
public void scriptSnap(MuiScriptRecorder recorder, int mode)
{
  if ((options&WILDCARDMODE) != 0)
  { super.scriptSnap(recorder,mode);
  }
  else
  {  if (mode == 116)
	recorder.post(this,txt_name.getLabel(),StringX.sub0string(scriptLabel),
		vars, vars.getName()+","+vars.getStart()+","+vars.getEnd());
	else
	recorder.post(this,codeMuiFilesInput,StringX.sub0string(scriptLabel),
		vars.getName(),
		new RefIntVar(vars.getStart()),
		new RefIntVar(vars.getEnd()));
  }
}

// no check names, so as not to trigger file browse popups:
public void incUsed(int used)
	{
	// Advances past `used` consumed files in whichever direction the range runs; running past the
	// end clears the set, so no name check or popup is triggered.
	if (vars.getEnd() >= vars.getStart())
	{ 	vars.setStart(vars.getStart()+used);
		if (vars.getEnd() < vars.getStart())
		{vars.setName(""); vars.setStart(0); vars.setEnd(0);}
	}
	else
	{	vars.setStart(vars.getStart()-used);
		if (vars.getEnd() > vars.getStart())
		{vars.setName(""); vars.setStart(0); vars.setEnd(0);}
	}
	updateVar();
	}

/**
 * Replays a recorded script step; each verb recorded by this class has a branch, and unmatched
 * arguments give BADOBJ.
 */
public /*override*/ int applyToComponent(String codeParticular,
				String codeParticularInstance,
				int id, Object[] args, int nargs)
{
  if ((options&WILDCARDMODE) != 0)
	{ return super.applyToComponent(codeParticular,codeParticularInstance,id,args,nargs); }
  // The step must name this control type and this instance's label before anything is applied; an
  // inactive control refuses with INACTIVE.
  if (!codeParticular.equals(codeMuiFilesInput))
	  return MuiScriptListener.NOTME;
  if (!StringX.sub0fudgeEquals(codeParticularInstance,scriptLabel,id))
	  return MuiScriptListener.NOTME;
  if (!active)
	return MuiScriptListener.INACTIVE; // blocked, inactive
  // Binds the name field to a blackboard cell named by args[0], in the direction given by args[1];
  // this is skipped when both 0x300 bits are set in options, and a failed bind falls through to
  // the other verbs.
  if (nargs >= 2 && args[1] instanceof RefString
	 && MuiSystem.theBlackBoard != null
	 && (options&0x300) != 0x300)
	{	
		this.txt_name.initBB();
		boolean success =false;
		if (((RefString)args[1]).get().equals("BBSrc"))
			success =this.txt_name.setupBB(this.txt_name.bbRcv,((RefString)args[0]).get(),false);
		if (((RefString)args[1]).get().equals("BBRead"))
			success =this.txt_name.setupBB(this.txt_name.bbGet,((RefString)args[0]).get(),false);
		if (((RefString)args[1]).get().equals("BBDst"))
			success =this.txt_name.setupBB(this.txt_name.bbXmt,((RefString)args[0]).get(),false);
		if (((RefString)args[1]).get().equals("BBWrite"))
			success =this.txt_name.setupBB(this.txt_name.bbPut,((RefString)args[0]).get(),false);
	if (success)
		{ return MuiScriptListener.APPLIED; }
	}
  if (nargs==2 && args[0] instanceof RefString
	 && args[1] instanceof RefString
	 && ((RefString)args[1]).get().equals("Browse"))
	{
	this.doBrowse(true);
	 return MuiScriptListener.APPLIED;
	}
  // Sets the checkbox from the recorded number and runs the same path as a click, so checking and
  // recording happen as they did live.
  if (nargs==2 && args[0] instanceof RefNumber
	 && ((RefString)args[1]).get().equals("CheckExist")
	 && on_checkexist != null)
	{
	if ((!active ? appear0 : appear1) == 5)
		{ return MuiScriptListener.APPLIED; }
	on_checkexist.setVar(new RefIntVar((int)((RefNumber)args[0]).getLong()));
	muiAction(on_checkexist, on_checkexist.getTheVar(), null);
	return MuiScriptListener.APPLIED;
	}
  if (nargs==2 && args[0] instanceof RefNumber
	 && ((RefString)args[1]).get().equals("SetIndicesAsExistingFiles")
	 && on_setstartendperscan != null)
	{
	if ((!active ? appear0 : appear1) == 5)
		{ return MuiScriptListener.APPLIED; }
	on_setstartendperscan.setVar(new RefIntVar((int)((RefNumber)args[0]).getLong()));
	muiAction(on_setstartendperscan, on_setstartendperscan.getTheVar(), null);
	return MuiScriptListener.APPLIED;
	}
  if (nargs==2 && args[0] instanceof RefString
	 && args[1] instanceof RefString
	 && ((RefString)args[1]).get().equals("TimeStamp"))
	{
	applyDateTimeStamp(((RefString)args[0]).get());
	return MuiScriptListener.APPLIED;
	}
  // Sets name, start and end into the widgets, then raises the action as if from the start-index
  // field, so the handler copies all three into the model and checks them.
  if (nargs>=3 && args[0] instanceof RefString
	 && args[1] instanceof RefFlint
	 && args[2] instanceof RefFlint)
	{
	if ((!active ? appear0 : appear1) == 5)
		{ return MuiScriptListener.APPLIED; }
	synchronized(this){
		txt_name.updateVar(((RefString)args[0]).get());
		if (ni_bgnseq !=null && ni_endseq !=null)
    	{	ni_bgnseq.updateVar(((RefFlint)args[1]).getLong());
			ni_endseq.updateVar(((RefFlint)args[2]).getLong());
		}
    }
	muiAction(ni_bgnseq, txt_name.getTheVar(), null);
	return MuiScriptListener.APPLIED;
	}
  return MuiScriptListener.BADOBJ;
}

/**
 * Records nothing; entries go into history only through the MoiFiles overload.
 */
public void addHistory()
	{
	}

public void addHistory(MoiFiles vars)
	{
		// Stores the "name,start,end" form that applyHistory parses, for example
		// "/d/img??.png,1,20".
		String histstr =
			vars.getName()
		+ ","+vars.getStart()
		+ ","+vars.getEnd()
		;
		txt_name.addHistory(histstr);
	}

/*override*/ protected void applyHistory(String histslct)
	{
	int comma;
	// Unlike cell evaluation, a history entry is applied only if it has all three parts; "a,5"
	// leaves e empty and is ignored, as is an entry with no comma.
	if ((comma =histslct.indexOf(",")) >= 0)
	{	String d,s,e;
		d="";
		s="";
		e="";
		d =histslct.substring(0,comma);
		histslct =histslct.substring(comma+1,histslct.length());
		if ((comma =histslct.indexOf(",")) >= 0)
		{	s =histslct.substring(0,comma);
			histslct =histslct.substring(comma+1,histslct.length());
			if ((comma =histslct.indexOf(",")) >= 0)
			{	histslct =histslct.substring(comma,histslct.length());
			}
			e =histslct;
		}
		// A history pick skips the disk check but is recorded and notified like an edit.
		if (d.length()>0 && s.length()>0 && e.length()>0)
		{	vars.setName(defaultdir,d);
			try {vars.setStart(Integer.parseInt(s));} catch (NumberFormatException ne) {}
			try {vars.setEnd(Integer.parseInt(e));} catch (NumberFormatException ne) {}

			if (ni_bgnseq !=null && ni_endseq !=null)
			{	ni_bgnseq.updateVar(vars.getStart());
				ni_endseq.updateVar(vars.getEnd());
			}
			txt_name.updateVar(vars.getName());
			MuiScriptRecorder recorder =MuiSystem.theScriptRecorder;
			if (recorder != null)
			{
				if ((options&WILDCARDMODE) != 0)
				{	recorder.post(this,codeMuiFilesInput,StringX.sub0string(scriptLabel),
					!recorder.isFileEntryNameOnly() ? vars.getName() : new MoiFile(vars.getName()).getName());
				}
				else
				{	recorder.post(this,codeMuiFilesInput,StringX.sub0string(scriptLabel),
					!recorder.isFileEntryNameOnly() ? vars.getName() : new MoiFile(vars.getName()).getName(),
					new RefIntVar(vars.getStart()),
					new RefIntVar(vars.getEnd()));
				}
			}
			if (notifee !=null) notifee.muiAction(this,vars,null);
		}
	}
	}

/**
 * Builds a name from the current time, an index placeholder and the script-supplied suffix, then
 * checks it, records it and notifies.
 */
protected /*override*/ void applyDateTimeStamp(String str)
{
		// DateFormat instances are not synchronized, so formatting is done on a clone of the
		// shared format.
		String fnamestamp = ((DateFormat)MuiStyle.fileStampFormat.clone()).format(new Date());
        int ni =vars.getNIndices();
		if (ni > 1)
		{
			// Gives as many digits as the largest index needs: 10 indices give 1+floor(log10 9)=1,
			// 11 give 1+floor(log10 10)=2, and 100 give 2; the stamp then gets "_" and that many
			// replace characters.
			int digits =1+(int) Math.floor(MathX.log10(ni-1));
			fnamestamp = fnamestamp + "_" + StringX.repeatedChars(vars.getRC(),digits);
		}
		fnamestamp = fnamestamp + str;
		if (!newmode)
		{	vars.setName(defaultdir,fnamestamp);
			((RefString)txt_name.getTheVar()).set(fnamestamp);
			// In old mode a false check means a popup is open, so recording and notifying are
			// skipped.
			if (!checkAndNormalizeNameOld(null,false,0))
				{return;}
		}
		else
		{	vars.setName(defaultdir,fnamestamp);
			checkAndNormalizeNameNew(null,false,0);
		}
		MuiScriptRecorder recorder =MuiSystem.theScriptRecorder;
		if (recorder != null)
		{	recorder.post(this,codeMuiFilesInput,StringX.sub0string(scriptLabel),
			str,"TimeStamp");
		}
		if (notifee !=null) notifee.muiAction(this,vars,null);
		setDisable();
}

/**
 * Like applyDateTimeStamp but with a caller-chosen date, a prefix before the index placeholder and
 * a suffix after it; nothing is recorded or notified.
 */
public void dateTimeStamp(Date date, String prefix, String suffix)
{
		if (date == null) {date =new Date();}
		String fnamestamp = ((DateFormat)MuiStyle.fileStampFormat.clone()).format(date);
		fnamestamp = fnamestamp + prefix;
        int ni =vars.getNIndices();
		if (ni > 1)
		{
			int digits =1+(int) Math.floor(MathX.log10(ni-1));
			fnamestamp = fnamestamp + "_" + StringX.repeatedChars(vars.getRC(),digits);
		}
		fnamestamp = fnamestamp + suffix;
		if (!newmode)
		{	vars.setName(defaultdir,fnamestamp);
			((RefString)txt_name.getTheVar()).set(fnamestamp);
			if (!checkAndNormalizeNameOld(null,false,0))
				{return;}
		}
		else
		{	vars.setName(defaultdir,fnamestamp);
			checkAndNormalizeNameNew(null,false,0);
		}
		setDisable();
}

/**
 * Modal helper built in one of three shapes: a message with chosen buttons, a threaded scan that
 * reports through ask(), or a self-showing popup that reports through parent.muiAction.
 */
class InvalidDialog extends MuiDialog
	implements ActionListener, ItemListener, Runnable
{
	/**
	 * Button bits combine in the message form; the scan codes are exact values compared with == in
	 * most places.
	 */
	static final int BTN_YESCREATE =8;
	static final int BTN_CANCEL =1;
	static final int BTN_NOCANCEL =4;
	static final int BTN_OK =16;
	static final int SCANLOAD     =0x20;
	static final int SCANSAVE     =0x40;
	static final int SCANDEL      =0x80;
	static final int SETPERPROTOTYPE      =0x4000;
	static final int SETSTARTENDPERSCAN   =0x100;
	static final int SCANLOADNOACK =0x200;
	static final int SCANSAVENOACK =0x400;
	static final int FINDLASTEXIST    =0x800;
	static final int FINDFIRSTNOTEXIST    =0x1000;
	static final int EXISTINGFILESUMMARY    =0x2000;
	// actions run on the scan thread
	static final int SCANTHRD     =(0xFFE0);
	private MuiFilesInput parent;
	private Button btn_ok =null;
	private Button btn_okall =null;
	private Button btn_cancel =null;
	private Button btn_delall =null;
	private Checkbox on_delarm;
	private Label lbl_filename;
	private MoiFiles filenames;
	private int fileindex;
	private int btns =0;
	private int[] badindex;
	/**
	 * Grace period in milliseconds: a scan that finishes sooner returns its result without the
	 * dialog ever being shown.
	 */
	private int waitBeforeVisible =200;
	/**
	 * Non-null only while a scan thread runs; cancel uses it to decide whether to close at once or
	 * wait for the thread.
	 */
	private volatile Thread thrd =null;
	private volatile RefBool stopflag =new RefBoolVar(false);
	private volatile int thrdarg =0;
	/**
	 * -1 while pending, 0 for cancel or failure, BTN_OK for success; volatile because the scan
	 * thread writes it while ask() polls.
	 */
	private volatile int buttonhit =0;

	public InvalidDialog(MuiFrame frame, MuiFilesInput parent, MoiFiles filenames, String lab0, String str5, int btns)
		{
		super(frame, new Frase(MuiFileInput.xMesgFile+xTcs()+filenames.getName()), MuiFileInput.eMesgFile+eTcs()+filenames.getName(), true, 100);
		MuiStyle.setStyle(this);
		this.parent =parent;
		this.filenames =filenames;
		this.btns =btns;
		// The two cancel flags and the two ok flags fill the same fields with different labels; if
		// both of a pair are set, the later test wins.
		if ((btns&BTN_CANCEL) != 0)
		{	btn_cancel =new ButtonX(MuiPathInput.mesgCancel);
			MuiStyle.setStyle(btn_cancel);
			btn_cancel.addActionListener(this);
		}
		if ((btns&BTN_NOCANCEL) != 0)
		{	btn_cancel =new ButtonX(MuiPathInput.mesgNoCancel);
			MuiStyle.setStyle(btn_cancel);
			btn_cancel.addActionListener(this);
		}
		if ((btns&BTN_YESCREATE) != 0)
		{	btn_ok =new ButtonX(MuiPathInput.mesgYesCreate);
			MuiStyle.setStyle(btn_ok);
			btn_ok.addActionListener(this);
		}
		if ((btns&BTN_OK) != 0)
		{	btn_ok =new ButtonX(MuiPathInput.mesgOk);
			MuiStyle.setStyle(btn_ok);
			btn_ok.addActionListener(this);
		}
		swingSetLayout(new GridLayout(0,1));
		swingAdd(new Label(StringX.format(lab0, str5),Label.CENTER));
		swingAdd(new MuiFlowPanel(btn_cancel,btn_ok));
		pack();
		}

	/**
	 * Scan form: builds the layout for the given code but stays hidden until ask() decides whether
	 * a visible dialog is needed.
	 */
	public InvalidDialog(MuiFrame frame, MuiFilesInput parent, MoiFiles filenames, int fileindex, int btns, int[] badindex)
		{
		super(frame, new Frase(MuiFileInput.xMesgFile+xTcs()+filenames.getName()), MuiFileInput.eMesgFile+eTcs()+filenames.getName(), true, 100);
		MuiStyle.setStyle(this);
		this.parent =parent;
		this.filenames =filenames;
		this.fileindex =fileindex;
		this.btns =btns;
		this.badindex =badindex;
		if (btns==SCANLOAD || btns==SCANLOADNOACK
			|| btns==FINDLASTEXIST
			|| btns==FINDFIRSTNOTEXIST
			|| btns==EXISTINGFILESUMMARY
			)
		{	btn_cancel =new ButtonX(MuiFileInput.mesgCancel);
			MuiStyle.setStyle(btn_cancel);
			swingSetLayout(new GridLayout(0,1));
			lbl_filename =new Label(StringX.format(MuiFileInput.mesgFileNotExist, filenames.getName(fileindex)),Label.CENTER);
			swingAdd(lbl_filename);
			swingAdd(new MuiFlowPanel(btn_cancel));
			btn_cancel.addActionListener(this);
		}
		if (btns==SETPERPROTOTYPE || btns==SETSTARTENDPERSCAN)
		{	btn_cancel =new ButtonX(MuiFileInput.mesgCancel);
			MuiStyle.setStyle(btn_cancel);
			swingSetLayout(new GridLayout(0,1));
			lbl_filename =new Label(StringX.format(MuiFileInput.mesgFileNotExist, filenames.getName(fileindex)),Label.CENTER);
			swingAdd(lbl_filename);
			swingAdd(new MuiFlowPanel(btn_cancel));
			btn_cancel.addActionListener(this);
		}
		if (btns==SCANSAVENOACK)
		{	btn_cancel =new ButtonX(MuiFileInput.mesgCancel);
			MuiStyle.setStyle(btn_cancel);
			swingSetLayout(new GridLayout(0,1));
			lbl_filename =new Label(StringX.format(MuiPathInput.mesgFileExistReDe, filenames.getName(fileindex)),Label.CENTER);
			swingAdd(lbl_filename);
			swingAdd(new MuiFlowPanel(btn_cancel));
			btn_cancel.addActionListener(this);
		}
		// The delete-all button starts disabled and is enabled only while the arm checkbox is
		// ticked, through setButtons.
		if (btns==SCANSAVE)
		{	btn_cancel =new ButtonX(MuiFileInput.mesgNoCancel);
			btn_ok =new ButtonX(MuiFileInput.mesgYesReuse);
			btn_okall =new ButtonX(MuiPathInput.mesgYesReuseAll);
			btn_delall =new ButtonX(MuiPathInput.mesgYesDeleteAll);
			on_delarm =new CheckboxX(MuiFilesInput.mesgArmDelete, false);
			MuiStyle.setStyle(btn_cancel);
			MuiStyle.setStyle(btn_ok);
			MuiStyle.setStyle(btn_okall);
			MuiStyle.setStyle(btn_delall);
			MuiStyle.setStyle(on_delarm);
			btn_delall.setEnabled(false);
			swingSetLayout(new GridLayout(0,1));
			lbl_filename =new Label(StringX.format(MuiPathInput.mesgFileExistReDe, filenames.getName(fileindex)),Label.CENTER);
			swingAdd(lbl_filename);
			swingAdd(new MuiFlowPanel(new MuiBox1("",new MuiFlowPanel(btn_cancel,btn_ok,btn_okall)),
				new MuiBox1("",new MuiFlowPanel(btn_delall,on_delarm))));
			btn_cancel.addActionListener(this);
			btn_ok.addActionListener(this);
			btn_okall.addActionListener(this);
			btn_delall.addActionListener(this);
			on_delarm.addItemListener(this);
		}
		pack();
		AwtX.moveMe(this,10);
		}


	/**
	 * Old-mode popup: raises the parent's `kluge` count so checkAndNormalizeNameOld opens no
	 * second popup, then shows itself; each closing path lowers the count again.
	 */
	public InvalidDialog(MuiFrame frame, MuiFilesInput parent, MoiFiles filenames, int fileindex, int arg5)
		{
		super(frame, new Frase(MuiFileInput.xMesgFile+xTcs()+filenames.getName()), MuiFileInput.eMesgFile+eTcs()+filenames.getName(), true, 100);
		MuiStyle.setStyle(this);
		this.parent =parent;
		this.filenames =filenames;
		this.fileindex =fileindex;
		this.btns =0;

		parent.kluge.set(parent.kluge.get()+1);

		// An arg5 of 0 gives the cancel-only not-found message; any other value gives the reuse
		// and delete choices.
		if (arg5==0)
		{	btn_cancel =new ButtonX(MuiFileInput.mesgCancel);
			MuiStyle.setStyle(btn_cancel);
			swingSetLayout(new GridLayout(0,1));
			swingAdd(new Label(StringX.format(MuiFileInput.mesgFileNotExist, filenames.getName(fileindex)),Label.CENTER));
			swingAdd(new MuiFlowPanel(btn_cancel));
			btn_cancel.addActionListener(this);
		}
		else
		{	btn_cancel =new ButtonX(MuiFileInput.mesgNoCancel);
			btn_ok =new ButtonX(MuiFileInput.mesgYesReuse);
			btn_okall =new ButtonX(MuiPathInput.mesgYesReuseAll);
			btn_delall =new ButtonX(MuiPathInput.mesgYesDeleteAll);
			on_delarm =new CheckboxX(MuiFilesInput.mesgArmDelete, false);
			MuiStyle.setStyle(btn_cancel);
			MuiStyle.setStyle(btn_ok);
			MuiStyle.setStyle(btn_okall);
			MuiStyle.setStyle(btn_delall);
			MuiStyle.setStyle(on_delarm);
			btn_delall.setEnabled(false);
			swingSetLayout(new GridLayout(0,1));
			lbl_filename =new Label(StringX.format(MuiPathInput.mesgFileExistReDe, filenames.getName(fileindex)),Label.CENTER);
			swingAdd(lbl_filename);
			swingAdd(new MuiFlowPanel(new MuiBox1("",new MuiFlowPanel(btn_cancel,btn_ok,btn_okall)),
				new MuiBox1("",new MuiFlowPanel(on_delarm,btn_delall))));
			btn_cancel.addActionListener(this);
			btn_ok.addActionListener(this);
			btn_okall.addActionListener(this);
			btn_delall.addActionListener(this);
			on_delarm.addItemListener(this);
		}
		pack();
		AwtX.moveMe(this,10);
		setVisible(true);
		}

	public /*override*/ void actionPerformed(ActionEvent evt)
	{
		// Dialogs with a btns code report through buttonhit for ask(); the code below it handles
		// the old-mode popup, which reports straight to the parent.
		if (btns !=0)
		{	if (evt.getSource().equals(btn_cancel))
			{	if (btns !=SCANLOAD 
					&& btns !=SCANLOADNOACK 
					&& btns !=FINDLASTEXIST 
					&& btns !=FINDFIRSTNOTEXIST 
					&& btns !=EXISTINGFILESUMMARY 
					&& btns !=SCANSAVE
					&& btns !=SCANSAVENOACK 
					&& btns !=SETPERPROTOTYPE 
					&& btns !=SETSTARTENDPERSCAN 
					)
				{ buttonhit =0; dispose(); }
				else
				{	stopflag.set(true);
					if (thrd ==null)
					{buttonhit =0; dispose();}
				}
			}
			if (evt.getSource().equals(btn_ok))
			{	if (btns ==SCANSAVE)
				{	// "yes reuse"
					fileindex++;
					dothread(btns);
				}
				else
				{	buttonhit =BTN_OK; dispose(); }
			}
			if (evt.getSource().equals(btn_okall))
			{	buttonhit =BTN_OK; dispose(); }
			if (evt.getSource().equals(btn_delall))
			{	dothread(SCANDEL);}
			return;
		}
		if (evt.getSource().equals(btn_ok))
		{	if (fileindex !=filenames.getNIndices())
			{	lbl_filename.setText(StringX.format(MuiPathInput.mesgChecking));
				setButtons(false);
		    	int next =filenames.findNextExistingFile(null, ++fileindex);
		    	if (MuiFilesInput.this.mode==MuiPathInput.SAVE && next >= 0)
				{	fileindex =next;
					lbl_filename.setText(StringX.format(MuiPathInput.mesgFileExistReDe,
					(new MoiFile(filenames.getName(next)).getAbsolutePath())));
					setButtons(true);
					return;
	  			}
  			}
			parent.muiAction(this,filenames,null);
			parent.kluge.set(parent.kluge.get()-1);
			dispose();
		}
		if (evt.getSource().equals(btn_okall))
		{	parent.muiAction(this,filenames,null);
			parent.kluge.set(parent.kluge.get()-1);
			dispose();
		}
		if (evt.getSource().equals(btn_cancel))
		{	parent.muiAction(this,new RefIntVar(0),null);
			parent.kluge.set(parent.kluge.get()-1);
			dispose();
		}
		// Deletes synchronously with no stop flag, then reports success.
		if (evt.getSource().equals(btn_delall))
		{	lbl_filename.setText(StringX.format(MuiPathInput.mesgDeleting));
			setButtons(false);
			filenames.deleteExistingFiles(null);
			setButtons(true);
			parent.muiAction(this,filenames,null);
			parent.kluge.set(parent.kluge.get()-1);
			dispose();
		}
	}

	public /*override*/ void itemStateChanged(ItemEvent itemEvent)
	{
		// Re-applies the button rules so delete-all follows the arm checkbox.
		setButtons(true);
	}

	public /*override*/ void windowClosing(WindowEvent evt)
	{
		// Closing the window counts as cancel and releases the `kluge` count.
		parent.muiAction(this,new RefIntVar(0),null);
		parent.kluge.set(parent.kluge.get()-1);

		super.windowClosing(evt);
	}

	void setButtons(boolean b)
	{
		if (btn_ok !=null) btn_ok.setEnabled(b);
		if (btn_okall !=null) btn_okall.setEnabled(b);
		// Cancel stays enabled while a scan thread runs, so the user can always stop it.
		if (btn_cancel !=null) btn_cancel.setEnabled(b||thrd!=null);
		if (btn_delall !=null) btn_delall.setEnabled(b && on_delarm.getState());
		if (on_delarm !=null) on_delarm.setEnabled(b);
	}

	/**
	 * Resets the stop flag before each start, so an earlier cancel does not end the new scan; each
	 * call starts a new thread in the default group.
	 */
	private void dothread(int thrdarg)
	{	stopflag.set(false); this.thrdarg =thrdarg;
		thrd = new Thread(MuiSystem.theDefaultThreadGroup,this);
		thrd.start();
	}

	/**
	 * Threaded codes poll every 5 ms for up to waitBeforeVisible; for example, a load scan that
	 * finds all files within 30 ms returns BTN_OK (16) with nothing shown.
	 */
	public int ask()
	{
		buttonhit =-1;
		AwtX.moveMe(this,10);
		if ((btns&SCANTHRD)!=0)
		{	dothread(btns);
			long endtime = System.currentTimeMillis();
			while(endtime+waitBeforeVisible >= System.currentTimeMillis() && buttonhit == -1)
			{try {Thread.sleep(5);}
			catch (InterruptedException e) { break; }}
			// An interrupt ends the wait early and the dialog is shown; the value returned is
			// buttonhit as read after setVisible(true) returns.
			if (buttonhit != -1) { return buttonhit; }
			setVisible(true);
		  }
		else
		  { setVisible(true); }
		return buttonhit;
	}

	public /*override*/ void run()
	{
		// Priority 4 is one below Thread.NORM_PRIORITY, keeping the scan behind the UI thread.
		Thread.currentThread().setPriority(4);
		if (thrdarg == SCANDEL)
		{lbl_filename.setText(StringX.format(MuiPathInput.mesgDeleting, filenames.getName()));}
		else
		if (thrdarg == FINDLASTEXIST
		 || thrdarg == FINDFIRSTNOTEXIST
		 || thrdarg == EXISTINGFILESUMMARY)
		{lbl_filename.setText(StringX.format(MuiPathInput.mesgScanning, filenames.getName()));}
		else
		  {lbl_filename.setText(StringX.format(MuiPathInput.mesgChecking, filenames.getName()));}
		setButtons(false);
	  if (thrdarg ==SCANDEL)
	  {
		filenames.deleteExistingFiles(stopflag);
		if (stopflag.get())
		{buttonhit =0;}
		else
		{buttonhit =BTN_OK;}
		dispose();
		}
	  // SCANLOAD stores the first missing index and leaves the dialog open with buttons
	  // re-enabled, so only the user's cancel closes it with 0.
	  if (thrdarg ==SCANLOAD)
	  {
		int first =filenames.findFirstNotExistingFile(stopflag);
		if (stopflag.get())
		{buttonhit =0; dispose(); }
		else
		if (first >= 0)
		{ if (badindex !=null) {badindex[0] =first;}
		  lbl_filename.setText(StringX.format(MuiFileInput.mesgFileNotExist, filenames.getName(first)));
		  setButtons(true);
		  }
		else
		{ buttonhit =BTN_OK; dispose(); }
		}
	  if (thrdarg ==SCANLOADNOACK)
	  {
		int first =filenames.findFirstNotExistingFile(stopflag);
		if (stopflag.get())
		{buttonhit =0;}
		else
		if (first >= 0)
		{ if (badindex !=null) {badindex[0] =first;}
		  buttonhit =0;
		  }
		else
		{ buttonhit =BTN_OK;}
		dispose();
		}
	  if (thrdarg ==FINDLASTEXIST)
	  {
		// The find and summary modes store whatever the scan returned and count any unstopped
		// finish as success.
		int search =filenames.findLastExistingFile(stopflag);
		if (stopflag.get())
		{buttonhit =0;}
		else
		{ if (badindex !=null) {badindex[0] =search;}
		  buttonhit =BTN_OK;
		  }
		dispose();
		}
	  if (thrdarg ==FINDFIRSTNOTEXIST)
	  {
		int search =filenames.findFirstNotExistingFile(stopflag);
		if (stopflag.get())
		{buttonhit =0;}
		else
		{ if (badindex !=null) {badindex[0] =search;}
		  buttonhit =BTN_OK;
		  }
		dispose();
		}
	  if (thrdarg ==EXISTINGFILESUMMARY)
	  {
		int search =filenames.scanExistingFileSummary(stopflag);
		if (stopflag.get())
		{buttonhit =0;}
		else
		{ if (badindex !=null) {badindex[0] =search;}
		  buttonhit =BTN_OK;
		  }
		dispose();
		}
	  if (thrdarg ==SCANSAVE)
	  {
		// Searches onward from fileindex, so after "yes reuse" the file just approved is skipped.
		fileindex =filenames.findNextExistingFile(stopflag,fileindex);
		if (stopflag.get())
		{buttonhit =0; dispose(); }
		else
		if (fileindex >= 0)
		{ if (badindex !=null) {badindex[0] =fileindex;}
		  lbl_filename.setText(StringX.format(MuiFileInput.mesgFileExistReDe, filenames.getName(fileindex)));
		  setButtons(true);
		  }
		else
		{ buttonhit =BTN_OK; dispose(); }
		}
	  if (thrdarg ==SCANSAVENOACK)
	  {
		fileindex =filenames.findNextExistingFile(stopflag,fileindex);
		if (stopflag.get())
		{buttonhit =0;}
		else
		if (fileindex >= 0)
		{ if (badindex !=null) {badindex[0] =fileindex;}
		  buttonhit =0;
		  }
		else
		{ buttonhit =BTN_OK;}
		dispose();
		}
	  if (thrdarg ==SETPERPROTOTYPE)
	  {
		// Scans a clone, so a stopped or failed scan leaves the name alone and only resets the
		// indices; a success copies name, start and end back in one call.
		MoiFiles vars1 =(MoiFiles)filenames.clone();
		boolean ok =vars1.setFromPrototypeAndDirectoryScan(stopflag);
		if (stopflag.get() || !ok)
		{filenames.setStartEndToDefault();buttonhit =0;}
		else
		{ filenames.setNameStartEnd(vars1.getName(), vars1.getStart(), vars1.getEnd());
		  buttonhit =BTN_OK;
		  }
		dispose();
		}
	  if (thrdarg ==SETSTARTENDPERSCAN)
	  {
		MoiFiles vars1 =(MoiFiles)filenames.clone();
		boolean ok =vars1.setStartEndFromDirectoryScan(stopflag);
		if (stopflag.get() || !ok)
		{filenames.setStartEndToDefault();buttonhit =0;}
		else
		{	if (ok)
			{ filenames.setNameStartEnd(vars1.getName(), vars1.getStart(), vars1.getEnd());
			  buttonhit =BTN_OK;
			}
		}
		dispose();
		}
	  // Cleared last, so a later cancel closes the dialog directly and setButtons stops forcing
	  // cancel on.
	  thrd = null;
	}

	}
	// end InvalidDialog

public String[] buildFileList(MoiFiles vars)
{	String newfileloc =vars.getName();
	Vector ret =new Vector();
	if (newfileloc.length() == 0)
		{return new String[0];}
	MoiFile dir =new MoiFile(new MoiFile(vars.getName()).getParent());
	String Criteria =new MoiFile(newfileloc).getName();
	String []files =dir.list();
	if (files==null) {return new String[0];}
	for (int i =0; i<files.length; i++)
	{	if (StringX.wildCardMatch(files[i],Criteria))
		{ret.addElement(dir.getAbsolutePath()+File.separator+files[i]);}
	}
	return (String[])ret.toArray(new String[0]);
}

	// end MuiFilesInput

}
