/*
 * Wraps a MuiFileInput in a dialog with standard buttons, so a caller can obtain one file name
 * through its MuiInputee callback. The constructors differ only in whether the parent is a frame
 * or a dialog. Both funnel into _MuiFileInputDialog, which builds the field, lays it out, and then
 * either shows the dialog or goes straight to browsing, as MuiStyle decides. Once a name is
 * chosen, muiAction disposes the dialog and notify sends the key, the name and, when it differs
 * from the key, the context object.
 */
import java.awt.BorderLayout;

class MuiFileInputDialog extends MuiDialog
implements MuiInputee {
    /**
     * Bit flag for extramode; only when it is set is the notifee also handed to the superclass.
     */
    public static final int NOTIFYCLOSE = 65536;
    /**
     * Bit flag for extramode that makes the superclass constructor receive true for its modal
     * argument.
     */
    public static final int MODAL = 131072;

    /**
     * Passes key itself as the context, so notify later sends a two-element array.
     */
    public MuiFileInputDialog(MuiInputee n,
        MuiFrame father, Frase title, String doc,
        String fl, String tp, int mode, String key, String filetypes) {
        this(n, father, title, doc, fl, tp, mode, key, filetypes,
             key, "");
    }

    public MuiFileInputDialog(MuiInputee n,
        MuiFrame father, Frase title, String doc,
        String fl, String tp, int mode, String key, String filetypes, Object cntx) {
        this(n, father, title, doc, fl, tp, mode, key, filetypes, cntx, "");
    }

    public MuiFileInputDialog(MuiInputee n,
        MuiFrame father, Frase title, String doc,
        String fl, String tp, int mode, String key, String filetypes, Object cntx,
        String defpath) {
        this(n, father, title, doc, fl, tp, mode, key, filetypes, cntx, defpath, 0);
    }

    public MuiFileInputDialog(MuiInputee n,
        MuiFrame father, Frase title, String doc,
        String fl, String tp, int mode, String key, String filetypes, Object cntx,
        String defpath, int extramode) {
        // Decodes the NOTIFYCLOSE and MODAL bits before the shared setup runs.
        super(father, (extramode & NOTIFYCLOSE) != 0 ?
                     n : null,
              title, doc, (extramode & MODAL) != 0, 100);
        _MuiFileInputDialog(n, father, title, doc, fl, tp, mode, key,
              filetypes, cntx, defpath, extramode);
    }

    public MuiFileInputDialog(MuiInputee n,
        MuiDialog father, Frase title, String doc,
        String fl, String tp, int mode, String key, String filetypes) {
        this(n, father, title, doc, fl, tp, mode, key, filetypes,
             key, "");
    }

    public MuiFileInputDialog(MuiInputee n,
        MuiDialog father, Frase title, String doc,
        String fl, String tp, int mode, String key, String filetypes, Object cntx) {
        this(n, father, title, doc, fl, tp, mode, key, filetypes, cntx, "");
    }

    public MuiFileInputDialog(MuiInputee n,
        MuiDialog father, Frase title, String doc,
        String fl, String tp, int mode, String key, String filetypes, Object cntx,
        String defpath) {
        this(n, father, title, doc, fl, tp, mode, key, filetypes, cntx, defpath, 0);
    }

    public MuiFileInputDialog(MuiInputee n,
        MuiDialog father, Frase title, String doc,
        String fl, String tp, int mode, String key, String filetypes, Object cntx,
        String defpath, int extramode) {
        super(father, (extramode & NOTIFYCLOSE) != 0 ?
                     n : null,
              title, doc, (extramode & MODAL) != 0, 100);
        _MuiFileInputDialog(n, father, title, doc, fl, tp, mode, key,
              filetypes, cntx, defpath, extramode);
    }

    /**
     * A defpath naming an existing directory becomes the field's default directory, and the text
     * starts empty. Any other non-null defpath becomes the initial text. For example, "/tmp" gives
     * empty text with defaultdir "/tmp", while "/tmp/a.txt" gives that text with no default
     * directory. A null defpath gives empty text and no default directory.
     */
    private void _MuiFileInputDialog(MuiInputee n,
                                     MuiWindow father, Frase title, String doc,
                                     String fl, String tp, int mode, String fkey,
                                     String filetypes, Object cntx, String defpath, int extramode) {
        this.notifee = n;
        this.key = fkey;
        this.context = cntx;
        this.filetypes = filetypes;
        this.mode = mode;
        this.defaultpath = defpath;
        boolean defpathIsDir = false;
        if (defpath != null)
            defpathIsDir = (new MoiFile(defpath)).isDirectory();
        fi_pathname = new MuiFileInput(this,
            this, new RefStringVar((defpath != null && !defpathIsDir) ? defpath : ""), null,
            fl, tp, null, title.string(), true, MuiStyle.strWidth, 0, mode, 0, filetypes,
            defpathIsDir ? defpath : null);
        btn_std = new MuiStdBtn(this, 10);
        swingSetLayout(new BorderLayout());
        swingAdd(BorderLayout.CENTER, new MuiBox1("", fi_pathname));
        swingAdd("South", btn_std);
        pack();
        // With browseless entry allowed, the dialog is shown for typing; otherwise it is never
        // made visible and the browser opens at once.
        if (MuiStyle.allowFileBrowselessEntry())
            setVisible(true);
        else
            fi_pathname.doBrowse();
    }

    public void muiAction(final Object sender,
                          final Object data, final Object extra) {
        // Field events are acted on only when browseless entry is off, where the dialog closes on
        // the first name the browser yields.
        if (sender.equals(fi_pathname) && !MuiStyle.allowFileBrowselessEntry()) {
            String str = fi_pathname.getTheVar().get();
            dispose();
            // An empty name disposes the dialog without notifying anyone.
            if (str.length() != 0)
                notify(str);
        } else if (sender.equals(btn_std) && data instanceof Integer) {
            switch ( ((Integer) data).intValue() ) {
            case MuiStdBtn.OK: {
                String str = fi_pathname.getTheVar().get();
                // OK with an empty field falls back to asking through MuiFileDialog.askFileName,
                // starting at defaultpath.
                if (str.length() == 0)
                str = MuiFileDialog.askFileName(owner,
                    getTitle(), defaultpath, mode, filetypes);
                dispose();
                if (str.length() != 0)
                notify(str);
                break;
                }
            // Cancel closes the dialog without notifying anyone.
            case MuiStdBtn.CANCEL:
                dispose();
                break;
            default:
                break; // Unknown command from std button
            }
        }
    }

    /**
     * context and key are compared by reference, not with equals. The constructors that pass key
     * as context therefore produce {key, fname}, while any other object, even an equal string,
     * produces {key, fname, context}.
     */
    private void notify(String fname) {
        if (notifee != null) {
            if (context == key) {
                String[] rtn = { key, fname };
                notifee.muiAction(this, rtn, null);
            } else {
                Object[] rtn = { key, fname, context };
                notifee.muiAction(this, rtn, null);
            }
        }
    }

    /**
     * Uses cmd as both the key and the context.
     */
    public static MuiFileInputDialog makeMuiFileInputDialog(MuiInputee n,
            MuiWindow father, Frase title, String msg,
            String expl, String tip, int opt, String cmd, String filetypes) {
        return makeMuiFileInputDialog(n, father, title, msg, expl, tip, opt,
                         cmd, filetypes, cmd, "");
    }

    public static MuiFileInputDialog makeMuiFileInputDialog(MuiInputee n,
            MuiWindow father, Frase title, String msg,
            String expl, String tip, int opt, String cmd, String filetypes, Object cntx) {
        return makeMuiFileInputDialog(n, father, title, msg, expl, tip, opt,
                         cmd, filetypes, cntx, "");
    }

    public static MuiFileInputDialog makeMuiFileInputDialog(MuiInputee n,
         MuiWindow father, Frase title, String msg,
         String expl, String tip, int opt, String cmd, String filetypes, Object cntx,
         String defpath) {
        return makeMuiFileInputDialog(n, father, title, msg, expl, tip, opt,
                         cmd, filetypes, cntx, defpath, 0);
    }

    public static MuiFileInputDialog makeMuiFileInputDialog(MuiInputee n,
        MuiWindow father, Frase title, String msg,
        String expl, String tip, int opt, String cmd, String filetypes, Object cntx,
        String defpath, int extramode) {
        // father must be a MuiFrame or a MuiDialog; any other MuiWindow fails the cast to
        // MuiDialog.
        return (father instanceof MuiFrame ?
                new MuiFileInputDialog(n,
                    (MuiFrame) father, title, msg, expl, tip, opt,
                    cmd, filetypes, cntx, defpath, extramode)
                : (new MuiFileInputDialog(n,
                    (MuiDialog) father, title, msg, expl, tip, opt,
                    cmd, filetypes, cntx, defpath, extramode)));
    }

    /**
     * Each eng field holds the English text, and the matching xlt field receives its translation
     * in the static block below.
     */
    public static String xltMesgImport;
    public static String engMesgImport
        = "Import";
        public static String xltMesgExport;
        public static String engMesgExport
            = "Export";
            public static String xltMesgLoad;
            public static String engMesgLoad
                = "Load";
                public static String xltMesgSave;
                public static String engMesgSave
                    = "Save";
                    public static String xltMesgFileName;
                    public static String engMesgFileName
                        = "File Name";
                        public static String xltMesgNoFileName;
                        public static String engMesgNoFileName
                            = "No file name specified.";
                            static {
                                // All the translations are looked up under the "MuiFileInput"
                                // group.
                                final MoiFrases TEXT
                                    = new MoiFrases("MuiFileInput");
                                xltMesgFileName
                                    = TEXT.xyz(engMesgFileName,
                                    "file control's label");
                                xltMesgLoad
                                    = TEXT.title(engMesgLoad);
                                xltMesgSave
                                    = TEXT.title(engMesgSave);
                                xltMesgImport
                                    = TEXT.title(engMesgImport);
                                xltMesgExport
                                    = TEXT.title(engMesgExport);
                                xltMesgNoFileName
                                    = TEXT.error(engMesgNoFileName);
                            }
    private MuiInputee notifee;
    private MuiFrame owner;
    private MuiFileInput fi_pathname;
    private MuiStdBtn btn_std;
    private String key;
    /**
     * Extra object handed back to the notifee, unless it is the same reference as key.
     */
    private Object context;
    private String filetypes;
    private int mode;
    private String defaultpath;
}
