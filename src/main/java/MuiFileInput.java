/*
 * Lets the user choose a file to load or save: it resolves the typed name against an optional
 * default directory and checks it for the current mode. Text entry, date-time stamps and history
 * picks each write the name, may post a script record, and then call the notifee with pathvar.
 * Text entry and date stamps first pass through checkAndNormalizeName, while history picks are
 * taken as given. A rejected name is cleared by writing an empty string through txt_name rather
 * than by a false return. doBrowse seeds the shared file dialog fd with the current text or the
 * default directory before asking.
 */
import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * The mode field, LOAD or SAVE, decides the check applied to a name: a file to load must be
 * readable, and a file to save over must be confirmed.
 */
class MuiFileInput extends MuiPathInput
implements MuiScriptListener, MuiScriptSnap {
    /**
     * Chains to the full constructor with s set to 0 and no default directory.
     */
    public MuiFileInput(MuiInputee n,
                    MuiWindow p, RefString v, MoiFrase m, String t,
                    String tt, MoiFrase ttt, String ll,
                    boolean wl, int wld, int iw, int msg,
                    String filetypes) {
        this(n, p, v, m, t, tt, ttt, ll, wl, wld, iw, msg, 0, filetypes);
    }

    public MuiFileInput(MuiInputee n,
                    MuiWindow p, RefString v, MoiFrase m, String t,
                    String tt, MoiFrase ttt, String ll,
                    boolean wl, int wld, int iw, int msg, int s,
                    String filtertypes) {
        this(n, p, v, m, t, tt, ttt, ll, wl, wld, iw, msg, s, filtertypes, null);
    }

    /**
     * The superclass receives iw before wld, the reverse of this constructor's own order. A null
     * defdir means names are resolved with no default directory.
     */
    public MuiFileInput(MuiInputee n,
                    MuiWindow p, RefString v, MoiFrase m, String t,
                    String tt, MoiFrase ttt, String ll,
                    boolean wl, int wld, int iw, int msg, int s,
                    String filtertypes, String defdir) {
        super(n, p, v, m, t, tt, ll, wl, iw, wld, msg, s, filtertypes, codeMuiFileInput);
        defaultdir = defdir;
    }

    /**
     * Uses MuiStyle.strWidth for wld and an empty file-type filter.
     */
    public MuiFileInput(MuiInputee n,
                    MuiWindow p, RefString v, MoiFrase m, String t,
                    String tt, MoiFrase ttt, String ll,
                    boolean wl, int iw, int msg) {
        this(n, p, v, m, t, tt, ttt, ll, wl, MuiStyle.strWidth, iw, msg, "");
    }

    public RefString getTheVar() { return pathvar; }

    /**
     * The current text takes precedence. The default directory is used only when the text is empty
     * and fd has no remembered path for these file types. For example, with empty text, defaultdir
     * "/data" and no remembered path, fd starts at "/data" plus File.separator.
     */
    public void doBrowse(boolean getmultiple) {
        String curpath = ((RefString) txt_name.getTheVar()).get();
        String types = fd.getFileTypes();
        if (curpath.length() != 0)
            fd.setLastPath(curpath, types);
        else if (defaultdir != null && fd.getLastPath(types) == null)
            fd.setLastPath(defaultdir + File.separator, types);

        fd.ask(getmultiple);
    }

    /**
     * Resolves the name against defaultdir and writes the absolute path back to the field. It
     * returns true only in LOAD mode for a readable file, so in SAVE mode it is always false.
     */
    protected boolean recheckName(String name) {
        final MoiFile f = new MoiFile(defaultdir, name, true);
        txt_name.updateVar(f.getAbsolutePath());
        return (mode == LOAD && f.canRead());
    }

    /**
     * Returns true on every path. A rejected name shows up as an empty field rather than as a
     * false result. An empty pathvar is left untouched.
     */
    protected boolean checkAndNormalizeName(Object sender,
                                            boolean recheck,
                                            int opt) {
        if (pathvar.get().length() > 0) {
            final MoiFile f = new
                MoiFile(defaultdir, pathvar.get(), true);
            txt_name.updateVar(f.getAbsolutePath());
            // A missing parent directory is handled only when saving, only on a first check (not a
            // recheck), and only when the path has a parent.
            if (mode == SAVE && !recheck
            &&  f.getParent() != null) {
                final MoiFile dir = new MoiFile(f.getParent());
                if (! dir.exists()) {
                    // ans stays 0 when save popups are disallowed, so no directory is made,
                    // dirmade stays false and the name is cleared below.
                    int ans = 0;
                    boolean dirmade = false;
                    //
                    //  Get permission to create the directory:
                    //
                    if (MuiStyle.allowFileSavePopup()) {
                        ans = (new InvalidDialog(
                            MuiDialog.parentMuiFrameOf(this),
                            this,
                            new Frase(xMesgFile.toString()
                                + MuiDialog.xTcs()
                                + pathvar.get()),
                            eMesgFile
                                + MuiDialog.eTcs()
                                + pathvar.get(),
                            mesgDirNotExistMake,
                            dir.getAbsolutePath(),
                            12)).ask();
                    }
                    //
                    //  Create the directory and report a failure:
                    //
                    if (ans != 0 && !(dirmade = dir.mkdirs())) {
                        // mkdirs runs only when the user agreed (ans nonzero), because the &&
                        // short-circuits; dirmade keeps its result. On failure, the message goes
                        // to the error log unless directory-select popups are allowed, in which
                        // case a dialog shows it.
                        if (! MuiStyle.allowDirSelectPopup)
                            MuiSystem.theErrorLog.postError(this,
                                Frase.format(
                                    new Frase(mesgDirCantMake),
                                    new Frase(dir.getAbsolutePath())));
                        else
                            (new InvalidDialog(
                                MuiDialog.parentMuiFrameOf(this),
                                this,
                                new Frase(xMesgDir.toString()
                                    + MuiDialog.xTcs()
                                    + pathvar.get()),
                                eMesgDir
                                    + MuiDialog.eTcs()
                                    + pathvar.get(),
                                mesgDirCantMake,
                                dir.getAbsolutePath(),
                                1)).ask();
                    }
                    //
                    //  Give up if there is no directory:
                    //
                    if (!dirmade) {
                        // Without the directory the name cannot be saved, so it is blanked, and
                        // the method still returns true.
                        txt_name.updateVar("");
                        return true;
                    }
                }
            }
            //
            //  If the file is not valid, get a yes/no answer
            //  from the user where popups are allowed
            //
            if ((mode == LOAD && !f.canRead())
            ||  (mode == SAVE && f.exists())) {
                // Reached for a missing or unreadable file when loading, or an existing file when
                // saving.
                boolean accept = false;
                // A recheck never accepts an invalid file and never asks the user.
                if (recheck) {
                    accept = false;
                } else if (mode == SAVE && !MuiStyle.allowFileSavePopup()) {
                    // Without a save popup, overwriting an existing file is allowed, with only a
                    // warning.
                    MuiSystem.theErrorLog.postWarning(this,
                        Frase.format(
                            new Frase(mesgFileExists),
                            new Frase(f.getAbsolutePath())));
                    accept = true;
                } else if (mode == LOAD && !MuiStyle.allowFileLoadPopup()) {
                    // Without a load popup, a missing file is logged as an error and the name is
                    // cleared.
                    MuiSystem.theErrorLog.postError(this,
                        Frase.format(
                            new Frase(mesgFileNotExist),
                            new Frase(f.getAbsolutePath())));
                    accept = false;
                } else if ((new InvalidDialog(
                        MuiDialog.parentMuiFrameOf(this),
                        this,
                        new Frase(xMesgFile.toString()
                            + MuiDialog.xTcs()
                            + pathvar.get()),
                        eMesgFile
                            + MuiDialog.eTcs()
                            + pathvar.get(),
                        (mode == LOAD
                        ? mesgFileNotExist : mesgFileExistsReuse),
                        pathvar.get(),
                        (mode == LOAD ? 273 : 6))).ask() != 0) {
                    // Any nonzero answer from the dialog accepts the name. For example, saving
                    // over an existing file and answering 0 leaves accept false, so the field is
                    // blanked.
                    accept = true;
                }
                if (!accept)
                    txt_name.updateVar("");
            }
        }
        return true;
    }

    /**
     * Only events from txt_name are validated here. Every other sender goes to the superclass, and
     * the extra argument is replaced with null.
     */
    public void muiAction(final Object sender,
                          final Object data, final Object extra) {
        if (sender.equals(txt_name)) {
            //
            //  Do this checking and normalization of file name:
            //
            if (!checkAndNormalizeName(null, false, 0))
                return;
            //
            //  If here we survived, forward to notifee:
            //
            MuiScriptRecorder rec = MuiSystem.theScriptRecorder;
            // The recorder gets either the full path or just the last name component, depending on
            // isFileEntryNameOnly.
            if (rec != null)
                rec.post(this, codeMuiFileInput,
                         StringX.sub0string(scriptLabel),
                         ! rec.isFileEntryNameOnly() ?
                           pathvar.get() :
                           (new MoiFile(pathvar.get())).getName());

            if (notifee != null)
                notifee.muiAction(this, pathvar, null);
        } else
            super.muiAction(sender, data, null);
    }


    /**
     * Adds nothing of its own; the menu is the superclass one.
     */
    protected void buildPopupMenu(final MuiPopupMenu pm) {
        super.buildPopupMenu(pm);
    }

    /**
     * Both addHistory overloads do nothing, so this input keeps no history entries of its own.
     */
    public void addHistory() { }

    public void addHistory(String s) { }

    /**
     * A history entry is applied without checkAndNormalizeName. It is recorded only when the
     * recorder is not in interactive file-browse mode.
     */
    protected void applyHistory(String s) {
        txt_name.updateVar(s);
        MuiScriptRecorder rec = MuiSystem.theScriptRecorder;
        if (rec != null && !rec.isFileBrowseInteractive())
            rec.post(this, codeMuiFileInput,
                     StringX.sub0string(scriptLabel),
                     ! rec.isFileEntryNameOnly() ?
                       pathvar.get() :
                       (new MoiFile(pathvar.get())).getName());
        if (notifee != null)
            notifee.muiAction(this, pathvar, null);

    }

    /**
     * The name becomes the stamp text followed by suffix; for example, suffix ".log" gives the
     * stamp with ".log" appended. The shared fileStampFormat is cloned because DateFormat
     * instances keep mutable state.
     */
    protected void applyDateTimeStamp(String suffix) {
        final DateFormat BEGSTAMP
            = (DateFormat) MuiStyle.fileStampFormat.clone();
        String part = BEGSTAMP.format(new Date());
        part += suffix;
        pathvar.set(part);
        if (!checkAndNormalizeName(null, false, 0))
            return;
        MuiScriptRecorder rec = MuiSystem.theScriptRecorder;
        // The script record carries the suffix and a "TimeStamp" tag, not the generated name.
        if (rec != null)
            rec.post(this, codeMuiFileInput,
                          StringX.sub0string(scriptLabel),
                         suffix, "TimeStamp");
        if (notifee != null)
            notifee.muiAction(this, pathvar, null);

    }

    /**
     * A null date means the current time. Unlike applyDateTimeStamp, this posts no script record
     * and does not call the notifee.
     */
    public void dateTimeStamp(Date date, String suffix) {
        if (date == null) date = new Date();
        final DateFormat BEGSTAMP
            = (DateFormat) MuiStyle.fileStampFormat.clone();
        String part = BEGSTAMP.format(date);
        part += suffix;
        pathvar.set(part);
        if (!checkAndNormalizeName(null, false, 0))
            return;
    }

    static final private String codeMuiFileInput = "MuiFileInput";
    /**
     * Directory that relative names are resolved against; null when no default was given.
     */
    protected String defaultdir;
}
