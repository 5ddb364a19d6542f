/*
 * Edits a URL together with a start and end index held in a MoiURLs, shown as a text field, two
 * number inputs and a read-only replacement-character field. User edits reach muiAction, which
 * copies the widget values into vars, sets which controls are enabled, validates the URL and then
 * tells the recorder and the notifee. In URLLOAD mode, validation also checks that the URL can be
 * reached. Script text cells use the form "name,start,end": txtSetCell writes it and
 * txtCellEvaluated parses it. applyToComponent replays recorded commands through the same
 * muiAction path. Answers from InvalidUrlDialog also come back through muiAction.
 */
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

class MuiUrlsInput extends MuiUrlPathInput
				     implements MuiScriptListener, MuiScriptSnap {
  /**
   * Option bits: NOSTARTEND leaves the index and replace controls out of the layout, and
   * VIEWONLYINDICES shows the index inputs read-only.
   */
  public static final int NOSTARTEND       = 0x00100000;
  public static final int VIEWONLYINDICES  = 0x00400000;

  private static final String  codeMuiUrlsInput = "MuiUrlsInput";
  /**
   * Initial text of the replace field; setDisable later replaces it with the character from vars.
   */
  public static final char  RC = '?';

  protected MuiTextInput   txt_rc;
  protected MuiNumInput    ni_bgnseq;
  protected MuiNumInput    ni_endseq;

  protected MoiURLs  vars;
  protected MuiPanel  pan_options;

  public MuiUrlsInput(MuiInputee parent, MuiWindow  parentWindow, 
		      MoiURLs vars, MoiFrase   frase, 
		      String label, String baseLabel, int countCols, 
		      boolean  isActive, int  appear0, int spacing,
		      String  tip) {
    // Same as the full constructor with no option bits set.
    this(parent, parentWindow, vars, frase, label, baseLabel, countCols, 
	 isActive, appear0, spacing, 0x0, tip);
  }

  public MuiUrlsInput(MuiInputee parent, MuiWindow  parentWindow, 
		      MoiURLs vars, MoiFrase   frase, String label, String baseLabel, 
		      int countCols, boolean  isActive, int appear0, int spacing,
		      int  options, String tip) {
    // The base class edits a separate RefStringVar holding a copy of the name, so vars must be
    // kept in step with txt_name by hand.
    super(parent,parentWindow, 
			 new RefStringVar(vars.getName()), frase, label, baseLabel, 
	  	     "", isActive,appear0,countCols,spacing,options,tip);
    this.vars       = vars;
    txt_rc      = new MuiTextInput(null, null, 
				      MuiFilesInput.mesgReplace, 
				      new RefStringVar(String.valueOf(RC)),
				      2, false, 1027);

    // Both index inputs accept 0 through Integer.MAX_VALUE and start from the values in vars.
    ni_bgnseq   = new MuiNumInput(this, null, MuiFilesInput.mesgIndex, 
		          StringX.sub0plussuffixorsuffix(baseLabel, "Index Start"),
		          new RefIntVar(vars.getStart()), 
			  new MoiConstraintLong(0, Integer.MAX_VALUE), 
			  new MoiStrLong(10),null,
			  4, 4196096);
    ni_endseq   = new MuiNumInput(this, null, MuiFilesInput.mesgThru, 
		          StringX.sub0plussuffixorsuffix(baseLabel, "Index End"),
		          new RefIntVar(vars.getEnd()),
			  new MoiConstraintLong(0, Integer.MAX_VALUE), 
			  new MoiStrLong(10),null,
			  4, 4196096);

    // Must come after the three inputs are created, because setDisable, which it calls, uses all
    // of them.
    setActiveMode(isActive, appear0, appear0);
    MuiStyle.setStyle(this);

    swingSetLayout(new GridBagLayout());
    java.awt.FontMetrics  fm = getFontMetrics(getFont());
    // Row 0: the name field spans three columns and the browse button takes the fourth; bit
    // 0x10000 leaves the button out.
    AwtX.gridBagAdd(this, 0,0,3,1, GridBagConstraints.WEST/*anchor*/, txt_name);
    if ((options & 0x10000) == 0)
      AwtX.gridBagAdd(this, 3,0,1,1, GridBagConstraints.WEST/*anchor*/, btn_browse, 
		      new Insets(0,fm.charWidth(' '),0,0));
    pan_options = new MuiPanel(new FlowLayout());
    if ((options & NOSTARTEND) == 0) {
      pan_options.swingAdd(ni_bgnseq);
      pan_options.swingAdd(ni_endseq);
      pan_options.swingAdd(txt_rc);
    }
    // The options row is indented by the pixel width of the label, so it lines up under the field.
    AwtX.gridBagAdd(this, 0,1,4,1, GridBagConstraints.WEST/*anchor*/, GridBagConstraints.NONE/*fill*/, 
		    pan_options,
		    new Insets(0,fm.stringWidth(label),0,0));
  }

  /**
   * Appends an extra control to the options row, after the index inputs.
   */
  public void addOption(Component c) {
    pan_options.add(c);
  }

  /**
   * Outside URLLOAD with an RC count of 0 or less, all three controls are turned off. Otherwise
   * the indices follow active, or are view-only. The replace field shows the RC character repeated
   * max(1, count) times: with '?' and a count of 3 it shows "???", and with a count of 0 in
   * URLLOAD it shows "?".
   */
  private void setDisable() {
    if (MuiAWT.isDisplayFrozen())
      return;
    if (mode != URLLOAD && vars.getRCCount() <= 0) {
      ni_bgnseq.setActive(false, 0);
      ni_endseq.setActive(false, 0);
      txt_rc.setActive(false, 0);
    } else {
      if ((options & VIEWONLYINDICES) == 0) {
	ni_endseq.setActive(active, 0);//RW or RO
	ni_bgnseq.setActive(active, 0);//RW or RO
      } else {
	ni_endseq.setActive(false, 3);
	ni_bgnseq.setActive(false, 3);
      }
      txt_rc.updateVar(StringX.repeatedChars(vars.getRC(), 
					     Math.max(1, vars.getRCCount())));
      txt_rc.setActive(false, 3);
    }
  }


  /**
   * An empty name always passes. Both the full name and getName(0) must parse as URLs, with
   * backslashes turned into slashes on Windows. In URLLOAD only the getName(0) form is checked for
   * reachability. On error, a dialog is shown and false is returned, or, when hideDialog is set,
   * the name is cleared and true is returned.
   */
  protected boolean  checkAndNormalizeName(Object  source, boolean  hideDialog, boolean  okCancel) {
    if (vars.getName().length() == 0)
      return true;
    String  refError = null;
    try {
      java.net.URL  u, uTemplate;
      if (WinPeer.isWindows()) {
	uTemplate = new java.net.URL(vars.getName(0).replace('\\', '/'));
	u = new java.net.URL(vars.getName().replace('\\', '/'));
      } else {
	uTemplate = new java.net.URL(vars.getName(0));
	u = new java.net.URL(vars.getName());
      }
      // Stores the parsed URL's string form so the field shows the normalized address.
      vars.setName(u.toString());
      txt_name.updateVar(vars.getName());

      if (mode == URLLOAD) {
	refError = checkUrlExist(uTemplate);
      }
	
    } catch (java.net.MalformedURLException  e) {
      // The save-mode message only gives the ftp form; the other modes also give the http form.
      if (mode == URLSAVE)
	refError = mesgUrlBadFormatS;
      else
	refError = mesgUrlBadFormatL;
    }
    if (refError != null) {
      if (!hideDialog) {
	new MuiUrlPathInput.InvalidUrlDialog(MuiDialog.parentMuiFrameOf(this), this, 
	                new Frase(xMesgURL + MuiDialog.xTcs() + pathvar.get()), //title
			eMesgURL + MuiDialog.eTcs() + pathvar.get(), 
			vars.getName(0), //text
			active, 
			active?appear1:appear0,
			refError);
	// The dialog's answer comes back later through muiAction.
	return false;
      } else {
	vars.setName("");
	txt_name.updateVar("");
      }
    }
    return true;
  }

  protected boolean txtCellEvaluated(int cel, RefObj  ref, String  v, boolean  reloc) {
    int ix;
    if ( (ix=v.indexOf(","))>=0 ) {
      String  file = "";
      String  bgn  = "0";
      String  end  = "0";

      file = v.substring(0, ix);
      v = v.substring(ix+1, v.length());
      if ( (ix=v.indexOf(","))>=0 ) {
	bgn = v.substring(0,ix);
	v = v.substring(ix+1, v.length());
	if ( (ix=v.indexOf(","))>=0 )
	  v = v.substring(ix, v.length());
	end = v;
      }
      vars.setName(file);
      try {
	vars.setStart(Integer.parseInt(bgn));
      } catch (NumberFormatException e) {
      }
      try {
	vars.setEnd(Integer.parseInt(end));
      } catch (NumberFormatException e) {
      }
    } else {
      txt_name.updateVar(v);
      vars.setName(((RefString) txt_name.getTheVar()).get());
      vars.setStartEndToDefault();
    }
    ni_bgnseq.updateVar(vars.getStart());
    ni_endseq.updateVar(vars.getEnd());
    txt_name.updateVar(vars.getName());
    // The invalid-URL dialog is suppressed unless reloc is set; the notifee is only told when
    // validation passes.
    if (checkAndNormalizeName(null, !reloc, false) && notifee != null)
      notifee.muiAction(this, pathvar, null);
    return true;//OK
  }

  /**
   * Writes the same "name,start,end" text that txtCellEvaluated parses; nothing is written when
   * cel is the blackboard's no-cell value.
   */
  protected void txtSetCell(int cel, RefObj  ref, String  v) {
     if (cel != MuiSystem.theBlackBoard.notACell())
      MuiSystem.theBlackBoard
	.setCell(cel, txt_name.parentWindowOf(), 
		 StringX.sub0string(scriptLabel),
		 null, //omit
		 //construct the value for the text editor
		 vars.getName() + "," + vars.getStart() + "," + vars.getEnd());
  }
	    

  protected void buildPopupMenu(MuiPopupMenu  menu) {
    super.buildPopupMenu(menu);
  }


  /**
   * A dialog answer is turned into a name edit: a String replaces the name and RefInt 0 clears it.
   * Events from any source other than the three inputs are ignored. A name edit resets start and
   * end to their defaults and refreshes the widgets if that changed anything. Then all widget
   * values are copied into vars, the controls are set, the URL is validated with the dialog
   * allowed, and the result is recorded and sent to the notifee.
   */
  public void  muiAction(Object source, Object un1, Object un2) {
    if (source instanceof MuiUrlPathInput.InvalidUrlDialog) {
      if (un1 instanceof String)
	vars.setName((String) un1);
      if (un1 instanceof RefInt && ((RefInt) un1).get() == 0)
	vars.setName("");
      txt_name.updateVar(vars.getName());
      // From here on, the dialog answer takes the same path as a typed name.
      source = txt_name;
    }
    if (!source.equals(txt_name) && !source.equals(ni_bgnseq) && !source.equals(ni_endseq))
      return;
    if (source.equals(txt_name)) {
      vars.setName(((RefString) txt_name.getTheVar()).get());
      boolean  changed = false;
      MuiWaitCursor  cursor = null;
      try {
	if (!MuiSystem.currentThreadIsScript())
	  cursor = new MuiWaitCursor(this, 100);
	if (mode == URLLOAD || mode == URLSAVE || mode == URLLOADSAVE) {
	}
	if (!changed)
	  changed = vars.setStartEndToDefault();
      } finally {
	if (cursor != null)
	  cursor.dispose();
      }
      if (changed) {
	ni_bgnseq.updateVar(vars.getStart());
	ni_endseq.updateVar(vars.getEnd());
	txt_name.updateVar(vars.getName());
      }
    }
    // Widgets are the source of truth at this point, so every path copies all three values into
    // vars.
    vars.setName(((RefString) txt_name.getTheVar()).get());
    vars.setStart(((RefInt) ni_bgnseq.getTheVar()).get());
    vars.setEnd(((RefInt) ni_endseq.getTheVar()).get());
    setDisable();
    checkAndNormalizeName(null, false, true);
    MuiScriptRecorder  theRec  = MuiSystem.theScriptRecorder;
    if (theRec != null)
      theRec.post(this, codeMuiUrlsInput, StringX.sub0string(scriptLabel), vars.getName(),
		  new RefIntVar(vars.getStart()),
		  new RefIntVar(vars.getEnd()));
    if (notifee != null)
      notifee.muiAction(this, vars, null);
  }


  /**
   * When the recorder is in interactive browse mode, a "Browse" command with an empty placeholder
   * name is recorded before the browse is started.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource().equals(btn_browse)) {
      MuiScriptRecorder  theRec  = MuiSystem.theScriptRecorder;
      if (theRec != null && theRec.isFileBrowseInteractive())
	theRec.post(this, codeMuiUrlsInput, StringX.sub0string(scriptLabel), "", "Browse");//DUMMY param0
      doBrowse(false);
    }
  }

  // Browsing is not provided for URLs; both variants do nothing.
  public void doBrowse() {
  }

  public void doBrowse(boolean  recordit) {
  }

  /**
   * Pushes the values in vars into the three widgets and then re-evaluates which controls are
   * enabled.
   */
  public void updateVar() {
    txt_name.updateVar(vars.getName());
    ni_bgnseq.updateVar(vars.getStart());
    ni_endseq.updateVar(vars.getEnd());
    setDisable();
  }

  /**
   * Throws IllegalArgumentException for anything but a MoiURLs. Each widget gets a new reference
   * seeded from the new model.
   */
  public void setVar(Object var) {
    if (!(var instanceof MoiURLs))
      throw new IllegalArgumentException();
    synchronized(this) {
      vars = (MoiURLs) var;
      vars.setName(vars.getName());
      txt_name.setVar(new RefStringVar(vars.getName()));
      ni_bgnseq.setVar(new RefIntVar(vars.getStart()));
      ni_endseq.setVar(new RefIntVar(vars.getEnd()));
    }
  }

  /**
   * Returns early when name, start and end all match, so an unchanged value does not refresh the
   * widgets.
   */
  public void updateVar(Object  refVar) {
    if (!(refVar instanceof MoiURLs))
      throw new IllegalArgumentException();
    synchronized(this) {
      if (vars.getName().equals(((MoiURLs) refVar).getName()) &&
	  vars.getStart() == ((MoiURLs) refVar).getStart() &&
	  vars.getEnd() == ((MoiURLs) refVar).getEnd())
	return;//unchanged

      vars.setName(((MoiURLs) refVar).getName());
      vars.setStart(((MoiURLs) refVar).getStart());
      vars.setEnd(((MoiURLs) refVar).getEnd());
      updateVar();
    }
  }

  /**
   * Same as updateVar(Object), but takes the three values directly.
   */
  public void updateVar(String fname, int bgn, int end) {
    synchronized(this) {
      if (vars.getName().equals(fname) &&
	  vars.getStart() == bgn &&
	  vars.getEnd() == end)
	return;//unchanged

      vars.setName(fname);
      vars.setStart(bgn);
      vars.setEnd(end);
      updateVar();
    }
  }

  public MoiURLs getTheVar() {
    return vars;
  }

  /**
   * Widget changes are skipped while the display is frozen, but setDisable is still called and
   * makes its own frozen check.
   */
  protected void setActiveMode(boolean  active, int  appear0, int  appear1) {
    this.active   = active;
    this.appear0  = appear0;
    this.appear1  = appear1;
    if (!MuiAWT.isDisplayFrozen()) {
      txt_name.setActive(active, this.appear0, this.appear1);
      btn_browse.setEnabled(active);
    }
    setDisable();
  }

  public boolean isInfocus() {
    return (txt_name.isInfocus() || ni_bgnseq.isInfocus() || txt_rc.isInfocus() ||
      ni_endseq.isInfocus());
  }

  /**
   * Flag 116 records the text-cell form "name,start,end" under the name field's label; any other
   * flag records the structured command that applyToComponent accepts.
   */
  public void  scriptSnap(MuiScriptRecorder  rec, int  flag) {
    if (flag == 116)
      rec.post(this, //Scriptee
               txt_name.getLabel(),//scriptCode
               StringX.sub0string(scriptLabel), 
	      vars.getName(),
      	      vars.getName() + "," + vars.getStart() + "," + vars.getEnd());
    else
      rec.post(this, //Scriptee
               codeMuiUrlsInput,//scriptCode
               StringX.sub0string(scriptLabel), 
	      vars.getName(),//param0
	      new RefIntVar(vars.getStart()),
	      new RefIntVar(vars.getEnd()));
  }

  /**
   * Moves start m steps toward end, and clears everything once it passes end. Ascending, start 2,
   * end 5: m = 2 gives start 4, which is kept, while m = 4 gives start 6 > 5 and clears.
   * Descending, start 9, end 3: m = 2 gives start 7, while m = 7 gives start 2 < 3 and clears.
   */
  public void incUsed(int m) {
    if (vars.getEnd() >= vars.getStart()) {
      vars.setStart(vars.getStart() + m);
      if (vars.getEnd() < vars.getStart()) {
	vars.setName("");
	vars.setStart(0);
	vars.setEnd(0);
      }
    } else {
      vars.setStart(vars.getStart() - m);
      if (vars.getEnd() > vars.getStart()) {
	vars.setName("");
	vars.setStart(0);
	vars.setEnd(0);
      }
    }
    updateVar();
  }


  // Applies a recorded script command (name, start, end) to this input.
  public int  applyToComponent(String  scriptCode, String  scriptCmd, int  cmdIndex, 
				Object[] vals, int ValsUsed) {
    // MUST be guarded ONLY by scriptCode of this builtin!!
    if (!scriptCode.equals(codeMuiUrlsInput))
      return MuiScriptListener.NOTME;
    // The command must match this input's script label, allowing for cmdIndex.
    if (!StringX.sub0fudgeEquals(scriptCmd, scriptLabel, cmdIndex))
      return MuiScriptListener.NOTME;

    if (!active)
      return MuiScriptListener.INACTIVE;

    //GUARD ON ALL VALS
    if (ValsUsed < 3 || 
	!(vals[0] instanceof RefString) || 
	!(vals[1] instanceof RefFlint) || 
	!(vals[2] instanceof RefFlint))
      return MuiScriptListener.BADOBJ;

    //SKIP WHEN INVISIBLE
    if ((active?appear1:appear0) == 5)
      return MuiScriptListener.APPLIED;
    
    // Writes only to the widgets; vars is updated by the muiAction call that follows.
    synchronized (this) {
      txt_name.updateVar(((RefString) vals[0]).get());
      ni_bgnseq.updateVar(((RefFlint) vals[1]).getLong());
      ni_endseq.updateVar(((RefFlint) vals[2]).getLong());
    } 
    // Passing ni_bgnseq as the source copies all three widget values into vars without the
    // name-edit path, which would reset the replayed start and end to their defaults.
    muiAction(ni_bgnseq, txt_name.getTheVar(), null);
    return MuiScriptListener.APPLIED;
  }
}
