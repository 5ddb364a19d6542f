/**
 * A directory path input. doBrowse seeds the dialog with the typed path, or with defaultdir when
 * the field is empty. When its own field changes, muiAction makes the entry absolute and checks it
 * by mode: DIROLD needs an existing directory, DIRNEW flags any existing path, and DIROLDNEW
 * creates a missing one with mkdirs. Depending on quiet and allowDirSelectPopup, a problem is
 * logged or asked about in an InvalidDialog, and a rejected or uncreatable name clears the field.
 * checkAndNormalizeName always returns true, so the path is then recorded, whole or as its name
 * only, and passed to the notifee.
 */
class MuiDirInput extends MuiPathInput implements MuiScriptListener, MuiScriptSnap {
  private static final String codeMuiDirinput = "MuiDirInput";
  protected String defaultdir;

  public MuiDirInput(MuiInputee notifee, MuiWindow win, RefString fullnameIn,
             MoiFrase phrases, String prompt, String title, String filetypes,
             boolean autoCheckName, int dialogfontsize,
             int options, int strX, int strY, String defaultdir) {
      super(notifee, win, fullnameIn, phrases, prompt, title, filetypes,
             autoCheckName, options, dialogfontsize, strX, strY, ".dir", codeMuiDirinput);
      this.defaultdir = defaultdir;
  }


  public RefString getTheVar() { return pathvar; }

  public void doBrowse(boolean modal) {
      String name = ((RefString) txt_name.getTheVar() ).get();
      String types = fd.getFileTypes();
      if ( name.length() != 0) fd.setLastPath(name, types);
      else if ( defaultdir != null ) fd.setLastPath(defaultdir, types);
      fd.ask(modal);
  }

  // puts the absolute path into the input field without any checks
  protected void noCheckName() {
    if (pathvar.get().length() > 0) {
        MoiFile file = new MoiFile(pathvar.get());

        txt_name.updateVar(file.getAbsolutePath());
    }
  }

  protected boolean checkAndNormalizeName(Object newval, boolean quiet, int buttons) {
  if (pathvar.get().length() > 0) {
    MoiFile file = new MoiFile(pathvar.get());

    txt_name.updateVar(file.getAbsolutePath());

  // ***** validity checking and auto-create
    String errmsg = null;
    int invalidKind = 1;

    if (mode == DIROLD) {
        if (!file.exists()) errmsg = mesgDirNotExist;
        else if (file.exists() && !file.isDirectory()) errmsg = mesgDirExistsFile;
    }
    if (mode == DIRNEW) {
        if (file.exists() && !file.isDirectory()) errmsg = mesgDirExistsFile;
        else if (file.exists() ) { errmsg = mesgDirExistsReuse;
          invalidKind = 6; }
    }
    if (mode == DIROLDNEW) {
        if (!file.exists()) { errmsg = mesgDirNotExistMake;
          invalidKind = 12; }
        else if (file.exists() && !file.isDirectory()) errmsg = mesgDirExistsFile;
    }

    if (errmsg != null) {
        boolean ok = false;
        boolean iCreated = false;
        if (quiet) ;
        else if ((errmsg == mesgDirExistsFile)
           && (! MuiStyle.allowDirSelectPopup() )) {
                MuiSystem.theErrorLog.postWarning(this,Frase.format(
                            new Frase(errmsg), new Frase(file.getAbsolutePath())));
        }
        else if ( (mode == DIROLD) && (! MuiStyle.allowDirSelectPopup() )) {
                MuiSystem.theErrorLog.postWarning(this,Frase.format(
                            new Frase(errmsg), new Frase(file.getAbsolutePath())));
        }
        else if ( (mode == DIRNEW) && (! MuiStyle.allowDirSelectPopup() )) {
                 MuiSystem.theErrorLog.postError(this, Frase.format(
                            new Frase(errmsg), new Frase(file.getAbsolutePath())));
                ok = true;
        }
        else if ( mode != DIRLIST)  {
                if ( (mode == DIROLDNEW) && (! MuiStyle.allowDirSelectPopup()) ) {
                  ok = true;
                  iCreated = true;
                }
                else if (new InvalidDialog(MuiDialog.parentMuiFrameOf(this), this,
                            new Frase(xMesgDir.toString() + MuiDialog.xTcs() + pathvar.get() ),
                           eMesgDir + MuiDialog.eTcs() + pathvar.get(),
                           errmsg, pathvar.get(),
                            invalidKind
                            ).ask() != 0) {
                  ok = true;
                  if (mode == DIROLDNEW) iCreated = true;
                }
        }

        if (ok && iCreated && (!file.mkdirs()) ) {
          if (!MuiStyle.allowDirSelectPopup)
                MuiSystem.theErrorLog.postError(this, Frase.format(
                    new Frase(mesgDirCantMake), new Frase(file.getAbsolutePath())));
          else new InvalidDialog(MuiDialog.parentMuiFrameOf(this), this,
                new Frase(xMesgDir.toString() + MuiDialog.xTcs() + pathvar.get() ),
                 eMesgDir + MuiDialog.eTcs() + pathvar.get(),
                 mesgDirCantMake, file.getAbsolutePath(),
                  1).ask();
          ok = false;
        }

        if (!ok) txt_name.updateVar("");
    }  /* error */
  } /* nonempty name */
    return true;
  }


    public void muiAction(Object source, Object newval, Object newval_type){
      if (source.equals(txt_name)) {
        if (! checkAndNormalizeName(null, false, 0) ) return;

        MuiScriptRecorder scriptRecorder = MuiSystem.theScriptRecorder;
        if (scriptRecorder != null) scriptRecorder.post(
                this, codeMuiXXXInput, StringX.sub0string(scriptLabel),
                !scriptRecorder.isFileEntryNameOnly() ? pathvar.get()
                 : new MoiFile(pathvar.get()).getName() );

        if (notifee != null) notifee.muiAction(this, pathvar, null);
      } else super.muiAction(source, newval, null);
  }

    public void setFileTypes(String filetypes) { /* ignored for a directory option */ }
    public void doTimeStamp(String fullname) {}

}
