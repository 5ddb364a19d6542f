/**
 * Asks for a file name on a separate thread, so the caller is not held while
 * MuiFileDialog.askFileName runs; constructing the object starts that thread at once. The shorter
 * constructors chain down with an empty OK text and deffilemode 0. When run gets a non-empty name,
 * it sends the notifee an array of key, name and context; an empty answer sends nothing.
 */
class MuiFileNoInputDialog implements Runnable {
    public MuiFileNoInputDialog(MuiInputee n,
        MuiWindow win, String title, int mode, String filetypes,
        String fkey, Object context, String defaultfile) {
        this(n, win, title, mode, filetypes,
             fkey, context, defaultfile, "");
    }

    public MuiFileNoInputDialog(MuiInputee n,
        MuiWindow win, String title, int mode, String filetypes,
        String fkey, Object context, String defaultfile,
        String oktext) {
        this(n, win, title, mode, filetypes,
             fkey, context, defaultfile, oktext, 0);
    }

    public MuiFileNoInputDialog(MuiInputee n,
        MuiWindow win, String title, int mode, String filetypes,
        String fkey, Object context, String defaultfile,
        String oktext, int deffilemode) {
        super();
        this.key = fkey;
        this.context = context;
        owner = win;
        notifee = n;
        this.title = title;
        this.mode = mode;
        this.filetypes = filetypes;
        OKtext = oktext;
        this.defaultfile = defaultfile;
        this.deffilemode = deffilemode;

        // Started last, after every field is assigned, because run reads them on the new thread.
        new Thread(MuiSystem.theDefaultThreadGroup, this).start();
    }

    public void run() {
        String str = MuiFileDialog.askFileName(owner, title,
            defaultfile, mode, filetypes, OKtext, deffilemode);

        if (str.length() > 0 && notifee != null)
            notifee.muiAction(this, new Object[]{key, str, context},null);
    }

    private MuiInputee notifee;
    private MuiWindow owner;
    private String key, filetypes, defaultfile, OKtext;
    private Object context;
    private String title;
    private int mode, deffilemode;
}
