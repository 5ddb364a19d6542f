/*
 * Dialog that runs one of four script tools picked from an option list: run a program, delete a
 * file, create a directory path, or list a directory's entries into Black Board cells. The
 * constructor builds one parameter panel per operation and stacks them in a card panel keyed by
 * the same characters the option list stores, so setDisable can show the panel for the current
 * choice. muiAction reacts to input edits and to the standard buttons; their apply commands call
 * apply, which switches on that stored character. Program execution runs on its own thread through
 * run, and the directory listing filters names with the recursive matchWildcard.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

/**
 * Serves as the listener for its own inputs and as the Runnable that the execute operation hands
 * to a new thread.
 */
class ScriptToolsDialog extends MuiDialog implements MuiInputee, Runnable {

    // operation
    MuiDoxInput dox_op;

    // execute program
    MuiFileInput fi_execfilename;
    MuiTextInput txt_execparms;
    MuiOnInput on_execwait;

    // delete file
    MuiTextInput txt_delfilename;
    /**
     * When its value is nonzero, apply asks for confirmation before deleting; otherwise it deletes
     * without asking.
     */
    MuiOnInput on_deltwice;

    // make directory
    MuiTextInput txt_dirname;

    // list directory
    MuiTextInput txt_dirnamebb;
    MuiTextInput txt_dirwild;
    /**
     * Directory chooser whose value is the path that the list operation enumerates.
     */
    MuiDirInput fi_dirnamebb;
    MuiOnInput on_dircount;
    MuiOnInput on_dirpath;
    MuiOnInput on_dirfiles;
    MuiOnInput on_dirdirs;
    /**
     * Controls both whether the wildcard text field is active (see setDisable) and whether apply
     * filters names with it.
     */
    MuiOnInput on_dirwild;
    MuiNumInput ni_dirbbcell;

    /**
     * Card panel whose cards are named "e", "d", "D" and "l", matching the option characters, so
     * flipping by the current option shows its parameters.
     */
    MuiBoxN pan_card;
    /**
     * Query template with a {0} slot that apply fills with the file name before asking.
     */
    String mesgDel;
    /**
     * Used both as the key for the localized title and as the plain title passed to the query
     * dialog.
     */
    String eMesgDelQ = "Delete File";
    Frase xMesgDelQ;

    Frase mesgMkdir;
    Frase mesgExec;

    /**
     * Standard buttons; muiAction maps their integer commands 1, 2 and 8 to apply, close, and
     * apply then close.
     */
    MuiStdBtn btn_std;

//-----------------------------------------------------------------------------------------------

    public ScriptToolsDialog(MuiFrame owner) {

        super(owner, "Script Tools", false, 104);
        MoiFrases frases = new MoiFrases(this.getClass());
        setTitle(frases, "Script Tools");
        mesgDel = frases.query("Delete '{0}' ?");
        xMesgDelQ = frases.ftitle(eMesgDelQ);
        mesgMkdir = frases.ferror("Can't create directory path {0}.");
        mesgExec = frases.ferror("Can't execute {0}.");

        // create the inputs
        // operation
        dox_op = new MuiDoxInput(this, new RefIntVar(101), -1, true, 0);
        // The option variable starts at 101, the character code of 'e', so the dialog opens on
        // Execute Program. Each item's character is the value that apply and setDisable switch on.
        dox_op.addItem(frases, "Execute Program", 'e', true);
        dox_op.addItem(frases, "Delete File", 'd', true);
        dox_op.addItem(frases, "Create Directory", 'D', true);
        dox_op.addItem(frases, "List Directory to Black Board", 'l', true);

        // execute program
        on_execwait = new MuiOnInput(this, new RefIntVar(1), -1, 1,
            frases, "Exec: Wait till Done",
            true, true, 48);
        txt_execparms = new MuiTextInput(this,
            frases, "Exec: Program Parameters",
            new RefStringVar(""), MuiStyle.strWidth,
            true, 0);
        // Suggests ".exe" on Windows, ".bin" on Linux and no extension elsewhere, and browses from
        // the scripts directory.
        fi_execfilename = new MuiFileInput(this, this, new RefStringVar(""),
            frases, "Exec: Program File Name", null, 
            frases, "Exec: Program File Name", 
            true, MuiStyle.strWidth, 0, 0, 0,
            (WinPeer.isWindows())? ".exe": WinPeer.isLinux()? ".bin": "", 
            XXAP.getScriptsDir());

        // list directory
        txt_dirwild = new MuiTextInput(this, frases,
            "List Wildcard Filter",
            "Directory Listing: Wildcard Filter",
            new RefStringVar(""), 
            MuiStyle.strWidth, true, 8);
        txt_dirwild.setTip(frases, 
            "A filter specifying which files to list; '?' matches any one character, '*' matches any zero or more characters.");
        fi_dirnamebb = new MuiDirInput(this, this, new RefStringVar(""),
            frases, 
            "Directory List: Path Name",
            "Directory Listing: Path Name",
            null, true, MuiStyle.strWidth, 
            524288, 
            18,
            327680, null);
        fi_dirnamebb.setTip(frases, "The directory to be listed to the Black Board.");
        // Starts at the cell id built from indices (0, 0, 0, 0). The listing writes from this cell
        // onward.
        ni_dirbbcell = new MuiNumInput(this, frases, 
            "List to Black Board Cell", 
            "Directory Listing: Black Board Cell",
            new RefIntVar(BlackBoard.getCellId(0, 0, 0, 0)),
            new BlackBoardMoiConstraint(false),
            new BlackBoardMoiStr(), null, 
            MuiStyle.strWidth,
            20971528);
        ni_dirbbcell.setTip(frases, 
            "List to the Black Board starting at this cell, in column format.");
        on_dirpath = new MuiOnInput(this, new RefIntVar(0), -1, 1,
            frases, "List Full Path Names",
            "Directory Listing: Full Path Names",
            true, true, 48);
        on_dirpath.setTip(frases, "Select listing the fully qualified path name rather than only the file's or subdirectory's name.");
        on_dircount = new MuiOnInput(this, new RefIntVar(0), -1, 1, frases,
            "List Count", "Directory Listing: Count",
            true, true, 48);
        on_dircount.setTip(frases, 
            "Prefix the list with the number of files or subdirectories listed.");
        on_dirfiles = new MuiOnInput(this, new RefIntVar(1), -1, 1,
            frases, "List Files", "Directory Listing: Files",
            true, true, 48);
        on_dirfiles.setTip(frases, "Enable listing of non-subdirectory entries.");
        on_dirdirs = new MuiOnInput(this, new RefIntVar(0), -1, 1,
            frases, "List Subdirectories",
            "Directory Listing: Subdirectories",
            true, true, 48);
        on_dirdirs.setTip(frases, "Enable listing of subdirectory entries.");
        on_dirwild = new MuiOnInput(this, new RefIntVar(0), -1, 1,
            frases, "List per Wildcard",
            "Directory Listing: per Wildcard",
            true, true, 48);
        on_dirwild.setTip(frases, "Enable use of the Wildcard Filter, to specify which files are to be listed.");

        // delete file
        txt_delfilename = new MuiTextInput(this,
            frases, "Delete: File Name",
            new RefStringVar(""), MuiStyle.strWidth,
            true, 8);
        on_deltwice = new MuiOnInput(this, new RefIntVar(1), -1, 1,
            frases, "Delete: Say Twice",
            true, true, 48);

        // create directory
        txt_dirname = new MuiTextInput(this,
            frases, "Directory: Path Name",
            new RefStringVar(""), MuiStyle.strWidth,
            true, 8);

        // std buttons
        btn_std = new MuiStdBtn(this, 11);

        // connect the components
        // execute program
        MuiPanel pan_exec = new MuiPanel(new GridBagLayout());
        // Execute panel: the file name spans the first three grid columns with its browse button
        // in the fourth, and the parameter and wait rows below it.
        AwtX.gridBagAdd(pan_exec, 0, 0, 3, 1,
            GridBagConstraints.EAST, fi_execfilename);
        AwtX.gridBagAdd(pan_exec, 3, 0, 1, 1,
            GridBagConstraints.EAST,
            fi_execfilename.getBrowseButton());
        AwtX.gridBagAdd(pan_exec, 0, 1, 3, 1,
            GridBagConstraints.EAST, txt_execparms);
        AwtX.gridBagAdd(pan_exec, 0, 2, 3, 1,
            GridBagConstraints.CENTER, on_execwait);

        // delete file
        MuiPanel pan_del = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_del, 0, GridBagConstraints.RELATIVE, 1, 1,
            GridBagConstraints.WEST, txt_delfilename);
        AwtX.gridBagAdd(pan_del, 0, GridBagConstraints.RELATIVE, 1, 1,
            GridBagConstraints.CENTER, on_deltwice);

        // create directory
        MuiPanel pan_del2 = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_del2, 0, GridBagConstraints.RELATIVE, 1, 1,
            GridBagConstraints.WEST, txt_dirname);

        // list directory
        MuiPanel pan_list = new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_list, 0, GridBagConstraints.RELATIVE, 4, 1,
            GridBagConstraints.EAST, fi_dirnamebb);
        AwtX.gridBagAdd(pan_list, 0, GridBagConstraints.RELATIVE, 4, 1,
            GridBagConstraints.EAST, txt_dirwild);
        AwtX.gridBagAdd(pan_list, 0, GridBagConstraints.RELATIVE, 4, 1,
            GridBagConstraints.EAST, ni_dirbbcell);

        AwtX.gridBagAdd(pan_list, 0, GridBagConstraints.RELATIVE, 4, 1,
            GridBagConstraints.CENTER,
            new MuiFlowPanel(on_dircount, on_dirpath),
            MuiStyle.getScaledVerticalInsets());

        AwtX.gridBagAdd(pan_list, 0, GridBagConstraints.RELATIVE, 4, 1,
            GridBagConstraints.CENTER, new MuiFlowPanel(on_dirfiles, on_dirdirs, on_dirwild));

        // cards
        pan_card = new MuiBoxN(frases, "Parameters",
            new CardLayout());
        // Card names must stay equal to the option characters added above, or setDisable would
        // flip to no card.
        pan_card.add("e", pan_exec);
        pan_card.add("d", pan_del);
        pan_card.add("D", pan_del2);
        pan_card.add("l", pan_list);
        // Called before packing so the first card shown and the wildcard field's active state
        // already match the default values.
        setDisable();

        // connect the panels
        swingSetLayout(new BorderLayout());
        swingAdd("West", new MuiBox1(frases, "Operations", dox_op));
        swingAdd("Center", pan_card);
        swingAdd("South", btn_std);
        pack();
        setDefaultLocation();
        setVisible(true);
    }

//--  disable appropriate inputs

    private void setDisable() {

        // The option variable holds a character code; turning it back into a one-character string
        // gives the card name to show.
        pan_card.setFlip(StringX.fromChar((char)dox_op.getTheVar().get()));
        // The wildcard text is editable only while "List per Wildcard" is on.
        txt_dirwild.setActive(on_dirwild.getTheVar().get() != 0, 
            0);
    }

    private void getMuiInput() {

    }

//--  listen to the frame's controls

    @Override
    public void muiAction(Object source, Object cmd, Object object) {

        // A new operation choice only needs the visible card refreshed.
        if (source.equals(dox_op)) {
            getMuiInput();
            setDisable();
        } else if (source.equals(txt_delfilename)) {
            // An edited delete or mkdir name is replaced by its absolute path so the user sees
            // exactly what apply will act on. Empty names are left alone so apply can report them.
            String fname = ((RefString)txt_delfilename.getTheVar()).get();
            if (fname.length() > 0) {
                MoiFile file = new MoiFile(fname);
                txt_delfilename.setVar(new RefStringVar(file.getAbsolutePath()));
            }
        } else if (source.equals(txt_dirname)) {
            String fname = ((RefString)txt_dirname.getTheVar()).get();
            if (fname.length() > 0) {
                MoiFile file = new MoiFile(fname);
                txt_dirname.setVar(new RefStringVar(file.getAbsolutePath()));
            }
        } else if (source instanceof MuiInput) {
            // Any other input change, such as the wildcard toggle, refreshes the card and the
            // wildcard field's state.
            getMuiInput();
            setDisable();
        }

        // Checked separately from the chain above, so button commands are handled whatever that
        // chain did.
        if (source.equals(btn_std)) {
            if (cmd instanceof Integer) {
                switch(((Integer)cmd).intValue()) {

                    case 1:
                        apply();
                        break;

                    case 2:
                        this.dispose();
                        break;

                    case 8:
                        apply();
                        dispose();
                        break;
                }
            }
        }
    }

//--  do the requested script tool operation

    private void apply() {
        BlackBoard theBlackBoard;
        String fname;
        int count, i;

        // Switches on the character stored by the option list. A value matching no case does
        // nothing.
        switch (dox_op.getTheVar().get()) {

//  execute a program
        case 'e':
            // Without waiting, the program runs on a daemon thread. With waiting, it runs on a
            // non-daemon thread in the process thread group. Both threads call run.
            if (on_execwait.getTheVar().get() == 0) {
                Thread thrd = new Thread(MuiSystem.theDaemonThreadGroup, this, 
                    MuiSystem.theThreadNamePrefix + "-ScriptTools");
                thrd.setDaemon(true);
                thrd.start();
            } else {
                new Thread(MuiSystem.theProcessThreadGroup(), this).start();
            }
            break;

//  list directory
        case 'l':
            // An empty directory name is reported and nothing is written to the Black Board.
            fname = fi_dirnamebb.getTheVar().get();
            if (fname.length() == 0) {
                ErrLog.postNoFileName(this);
                return;
            }
            // The entry names are read before the Black Board check; a null result is handled
            // further down.
            String[] sa = new MoiFile(fname).list();
            theBlackBoard = (BlackBoard) XXAP.theBlackBoard;
            if (theBlackBoard == null) {
                ErrLog.postNoBlackBoard(this);
                return;
            }
            // The toggles are read as integers: nonzero enables, and the count option also shifts
            // the entries by its value.
            int nenumerate = on_dircount.getTheVar().get();
            int nfullpath = on_dirpath.getTheVar().get();
            int nfiles = on_dirfiles.getTheVar().get();
            int ndirs = on_dirdirs.getTheVar().get();
            int nwild = on_dirwild.getTheVar().get();
            String wild = "";
            // When filtering is off, wild stays empty and every name passes the filter test below.
            if (nwild != 0)
                wild = ((RefString)txt_dirwild.getTheVar()).get();
            // The starting cell id is split into four indices; only the fourth is advanced as
            // entries are written.
            int[] ia = BlackBoard.getCellIndices(((RefInt)ni_dirbbcell.getTheVar()).get());
            // When counting is on, the start cell is first reset to 0, so an empty or unreadable
            // directory still shows a count.
            if (nenumerate == 1)
                theBlackBoard.setCell(BlackBoard.getCellId(ia[0], ia[1], ia[2], ia[3]),
                    this, "", 
                    new RefIntVar(0), "0", 
                    1);
            // A null list ends the operation after the count reset.
            if (sa == null)
                return;

//  get the cell indices as specified by the user

            int[] bia = BlackBoard.getCellIndices(((RefInt)ni_dirbbcell.getTheVar()).get());

//  post the lines to the black board
            int jcol = 0;
            // Example with counting on and entries a.txt, b.txt and sub, a directory, with
            // subdirectories off. sub is skipped, a.txt goes to fourth index +1 and b.txt to +2,
            // and the count cell ends at 2.
            for (i = 0; i < sa.length; ++i) {
                String dirname = fname + File.separator + sa[i];
                // The entry's full path is used for the directory and file tests, because the bare
                // names from the listing are relative to fname.
                if ((ndirs == 0) && new MoiFile(dirname).isDirectory())
                    continue;
                if ((nfiles == 0) && new MoiFile(dirname).isFile())
                    continue;
                // Only the bare name, not the full path, is matched against the wildcard.
                if ((wild.length() <= 0) || matchWildcard(wild, sa[i])) {
                    // jcol counts only the entries actually written, so skipped entries leave no
                    // gaps. The full path is written only when that option is on.
                    theBlackBoard.setCell(BlackBoard.getCellId(bia[0], bia[1], bia[2], bia[3] + jcol + nenumerate), 
                        this, "", null, nfullpath == 0? sa[i]: dirname, 6);
                    ++jcol;
                    // The count cell is rewritten after each written entry, so it always equals
                    // the number listed so far.
                    if (nenumerate == 1)
                        theBlackBoard.setCell(BlackBoard.getCellId(ia[0], ia[1], ia[2], ia[3]),
                            this, "", 
                            new RefIntVar(jcol), Integer.toString(jcol), 
                            1);
                }
            }
            break;

//  delete a file
        case 'd':
            // An empty name is reported before any confirmation is asked.
            fname = ((RefString)txt_delfilename.getTheVar()).get();
            if (fname.length() == 0) {
                ErrLog.postNoFileName(this);
                return;
            }
            count = 1;

//  should we ask twice?
            if (on_deltwice.getTheVar().get() != 0) {
                // The user is asked only when "Say Twice" is on. A result of 8 keeps the delete;
                // any other result cancels it.
                int result = new MuiQueryDialog(this,
                    xMesgDelQ, eMesgDelQ, new Frase(StringX.format(mesgDel, fname)), 
                    MuiStyle.largeMesgFont(),
                    10
                    ).ask();
                if (result == 8)
                    count = 1;
                else
                    count = 0;
            }

//  ...and at least once...
            if (count != 0) {
                // A missing file is reported as an error instead of silently doing nothing.
                MoiFile file = new MoiFile(fname);
                if (!file.exists())
                    ErrLog.postError(this, Frase.format(new Frase(MuiFileInput.mesgFileNotExist), new Frase(fname)));
                else {
                    file.delete();
                }
            }
            break;

//  create a directory
        case 'D':
            // Directory creation makes all missing parent directories as well.
            fname = ((RefString)txt_dirname.getTheVar()).get();
            if (fname.length() == 0) {
                ErrLog.postNoFileName(this);
                return;
            }
            MoiFile file = new MoiFile(fname);
            // Success is judged afterwards by whether the path is a directory, so an existing
            // directory counts as success, and any failure gets the same message.
            file.mkdirs();
            if (!file.isDirectory())
                ErrLog.postError(this, Frase.format(mesgMkdir, new Frase(fname)));
            break;
        }
    }

//--  thread execution

    @Override
    public void run() {

        // Runs on the thread started by apply; an empty program name is reported from this thread.
        String fname = fi_execfilename.getTheVar().get();
        if (fname.length() == 0) {
            ErrLog.postNoFileName(this);
            return;
        }
        try {
            // The program name is kept as one argument, and the parameters are split at
            // whitespace into separate arguments.
            StringTokenizer st = new StringTokenizer(
                ((RefString)txt_execparms.getTheVar()).get());
            // Example: parameters "-a  b" give the command {fname, "-a", "b"}. Whitespace runs
            // collapse, and an empty parameter string gives just {fname}.
            String[] cmd = new String[st.countTokens() + 1];
            cmd[0] = fname;
            for (int k = 1; k < cmd.length; ++k)
                cmd[k] = st.nextToken();
            ProcessBuilder pb = new ProcessBuilder(cmd);
            pb.redirectErrorStream(true);
            // Standard error is merged into standard output, so the single read loop below drains
            // both streams.
            Process prx = pb.start();
            InputStream in = prx.getInputStream();
            byte[] buf = new byte[4096];
            // The output is read and discarded until end of stream, which keeps the child from
            // blocking on a full output pipe before waitFor.
            while (in.read(buf) >= 0) {
            }
            in.close();
            // An interrupt while waiting ends the thread with no error message; a failure to start
            // or read reports "Can't execute".
            prx.waitFor();

            MuiStyle.notifyMovement(16);
        } catch (InterruptedException mx) {
        } catch (IOException iox) {
            ErrLog.postError(this, Frase.format(mesgExec, new Frase(fname)));
        }
    }
//-- wildcard recursive matcher

    private boolean matchWildcard(String pattern, String str) {
        // Compares one leading character at a time. '?' consumes exactly one character, and '*'
        // either matches nothing or consumes one more character. Example: "*.txt" against "a.txt"
        // fails to match ".txt" at 'a', so the '*' consumes 'a', and ".txt" then matches ".txt".
        if (pattern.length() == 0)
            return str.length() == 0;
        else if (str.length() == 0)
            return pattern.charAt(0) == '*' && matchWildcard(
                pattern.substring(1), str);
        else if (pattern.charAt(0) == '?')
            return matchWildcard(pattern.substring(1), str.substring(1));
        else if (pattern.charAt(0) == str.charAt(0))
            return matchWildcard(pattern.substring(1), str.substring(1));
        else if (pattern.charAt(0) == '*')
            // '*' matches nothing, or consumes one more character
            return matchWildcard(pattern.substring(1), str)
                || matchWildcard(pattern, str.substring(1));
        else
            return false;
    }
}
