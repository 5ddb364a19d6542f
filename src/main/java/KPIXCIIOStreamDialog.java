/*
 * Builds a dialog that saves a range of frame buffers to a file or loads them from one, using a
 * PIXCIIOStreamParms record as its shared state. The constructor fills that record from the mode
 * and image size, builds the operation choice, range, offset and file name inputs, and shows the
 * window. muiAction copies widget values back into the record and switches inputs on or off. run1
 * then reads the record and calls the library's stream load or save. dispose hands the record to
 * the image worker and the keeper.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.io.File;

/* ************************************************************
 * A dialog for streaming frame buffers to and from a file.
 * ************************************************************ */
class KPIXCIIOStreamDialog extends ImageFileDialog implements MuiInputee, Runnable {
    Kpxlib pxlib;                       // Link to library.
    VideoImageObj imageobj;
    ImageVorkerVideo imagevorker;

    MuiNumInput ni_start;
    MuiNumInput ni_end;
    MuiNumInput ni_off;
    MuiDoxInput dox_allbuf, dox_op;
    PIXCIIOStreamParms parms;

    public KPIXCIIOStreamDialog(MuiFrame parentframeobj,
                                Kpxlib pxlib,
                                VideoImageObj imageobj,
                                ImageVorkerVideo imagevorker,
                                PIXCIIOStreamParms parms,
                                int mode) {
        // When no parms are passed, the superclass receives the keeper copy, and the next line
        // takes the record back from the superclass, so the dialog and its superclass work on the
        // same object.
        super(parentframeobj, imageobj, null, imagevorker, mode,
                "Frame Buffer Streaming",
                (parms != null) ? parms : PIXCIIOStreamParms.getKeeperCopy()
        );
        this.pxlib = pxlib;
        this.imageobj = imageobj;
        this.imagevorker = imagevorker;
        this.parms = (PIXCIIOStreamParms) super.parms;

        MoiFrases frases = new MoiFrases(this.getClass());
        Jpxyzwindow imdim3 = this.imageobj.getImdim3();

        // With all buffers chosen the range is forced to the whole z extent: an image with sez 8
        // gives startbuf 0 and endbuf 7.
        if (this.parms.allbuf == 'a') {
            this.parms.startbuf = 0;
            this.parms.endbuf = imdim3.sez - 1;
        }

        /* ****************************************************
* The op panel is just a list in a box.
** **************************************************** */
        this.parms.op = mode == SAVEFILE ? 's' : 'l';
        // The operation is set from the mode just above, so the choice starts on save for SAVEFILE
        // and on load otherwise.
        dox_op = new MuiDoxInput(this, new RefIntVar(this.parms.op), -1, true, 0);
        dox_op.add(frases, "Save Frame Buffer Stream", 's', mode == SAVEFILE);
        dox_op.add(frases, "Load Frame Buffer Stream", 'l', mode == LOADFILE);

        /* ****************************************************
* The other parameters.
** **************************************************** */
        dox_allbuf = new MuiDoxInput(this, new RefIntVar(this.parms.allbuf), -1, true, 0);
        dox_allbuf.add(frases, "All Buffers", 'a', true);
        dox_allbuf.add(frases, "Selected Buffers", 's', true);

        // The start and end inputs are both limited to 0 through sez - 1, the same range that all
        // buffers uses.
        ni_start = new MuiNumInput(this, frases, "First Frame Buffer", null,
                new RefIntVar(this.parms.startbuf),
                new MoiConstraintLong(0, imdim3.sez - 1),
                new MoiStrLong(10),
                new MoiIncDecLong(1),
                MuiStyle1.intWidth,
                4259840);
        ni_end = new MuiNumInput(this, frases, "Last Frame Buffer", null,
                new RefIntVar(this.parms.endbuf),
                new MoiConstraintLong(0, imdim3.sez - 1),
                new MoiStrLong(10),
                new MoiIncDecLong(1),
                MuiStyle1.intWidth,
                4259840);
        // The offset accepts 0 up to the largest int and is counted in buffers; setDisable makes
        // it active only for a load of selected buffers.
        ni_off = new MuiNumInput(this, frases, "File Offset", null,
                new RefIntVar(this.parms.skipbuf),
                new MoiConstraintLong(0, 2147483647),
                new MoiStrLong(10),
                new MoiIncDecLong(1),
                MuiStyle1.intWidth,
                4259840);
        ni_off.setUnits(frases, "buffers");


        fi_pathname = new MuiFileInput(this, this,
                new RefStringVar(""),
                frases,
                (MuiStyle.allowFileBrowselessEntry() ? "File Name" : ""),
                "File Name",
                frases,
                (mode == SAVEFILE ? "Video Frame Save" : "Video Frame Load"),
                MuiStyle.allowFileBrowselessEntry(),
                MuiStyle1.strWidth,
                0,
                mode == SAVEFILE ? 1 : 0,
                MuiStyle.allowFileBrowselessEntry() ? 0 : 65536,
                ".vif",
                MuiSystem.theDefaultDirectory);
        if (MuiStyle.allowFileBrowselessEntry())
            btn_std = new MuiStdBtn(this, 11);
        else
            btn_std = new MuiStdBtn(this, 10);
        // This must follow the creation of ni_off, ni_start and ni_end, because setDisable calls
        // methods on all three.
        setDisable();

        // Create the op panel
        Container opboxobj = new MuiBoxN(frases, "Operations", new BorderLayout());
        dox_op.setLayout(new GridLayout(0, 1));
        opboxobj.add("Center", dox_op);

        // Create the panel for everything else.
        dox_allbuf.setLayout(new GridLayout(0, 1));

        Container prmsboxobj = new MuiBoxN(frases,
                "Parameters",
                new GridBagLayout());
        AwtX.gridBagAdd(prmsboxobj, 0, -1, 1, 2, GridBagConstraints.WEST, dox_allbuf);

        AwtX.gridBagAdd(prmsboxobj, 1, -1, 1, 1, GridBagConstraints.EAST, ni_start);
        AwtX.gridBagAdd(prmsboxobj, 1, -1, 1, 1, GridBagConstraints.EAST, ni_end);
        AwtX.gridBagAdd(prmsboxobj, 1, -1, 1, 1, GridBagConstraints.EAST, ni_off);

        // When saving without browseless entry the name field is left out, so the name stays empty
        // and run1 asks for one through a file dialog.
        if (mode != SAVEFILE || MuiStyle.allowFileBrowselessEntry()) {
            AwtX.gridBagAdd(prmsboxobj, 0, -1, 3, 1, GridBagConstraints.WEST, fi_pathname,
                    MuiStyle.getScaledVerticalInsets(100));
        }

        setLayout(new BorderLayout());
        this.add("West", opboxobj);
        this.add("Center", prmsboxobj);
        this.add("South", new MuiFlowPanel(btn_std,
                abort == null ? null : abort.getComponent()));
        this.pack();
        this.show();

        /* ****************************************************
* Immediately browse for a file when loading without browseless entry.
** **************************************************** */
        if (mode != SAVEFILE && !MuiStyle.allowFileBrowselessEntry())
            fi_pathname.doBrowse();					// Run the browse button.
        return;
    }

    /* ***********************************************************
* Close this dialog.
** *********************************************************** */
    public void dispose() {
        // Storing the record in the image context and in the keeper before closing lets the next
        // dialog opened without parms start from these values.
        imagevorker.setImageContextParms(parms);
        PIXCIIOStreamParms.setKeeper(parms);
        super.dispose();
    }

    /**
     * Reads every input into parms. When start is greater than end, the two are swapped and
     * written back to the inputs so the display matches: start 5 and end 2 become 2 and 5.
     */
    private void getMuiInput_2() {
        parms.op = dox_op.getTheVar().get();
        parms.allbuf = dox_allbuf.getTheVar().get();
        parms.startbuf = ((RefInt) ni_start.getTheVar()).get();
        parms.endbuf = ((RefInt) ni_end.getTheVar()).get();
        parms.skipbuf = ((RefInt) ni_off.getTheVar()).get();
        if (parms.startbuf > parms.endbuf) {
            int ti = parms.startbuf;
            parms.startbuf = parms.endbuf;
            parms.endbuf = ti;
            ni_start.setVar(new RefIntVar(parms.startbuf));
            ni_end.setVar(new RefIntVar(parms.endbuf));
        }
        return;
    }

    private void setDisable() {
        // Start and end are active only for selected buffers; the offset also requires a load,
        // because a save or an all-buffers load leaves it inactive.
        ni_off.setActive(parms.op == 'l' && parms.allbuf == 's', 0);
        ni_start.setActive(parms.allbuf == 's', (parms.allbuf == 's') ? 0 : 3);
        ni_end.setActive(parms.allbuf == 's', (parms.allbuf == 's') ? 0 : 3);
        return;
    }

    public void muiAction(Object source, Object info, Object extra) {
        synchronized (this) {
            // For a change of the buffer choice, parms is refreshed and the inputs are switched;
            // if all buffers is now chosen, the range is reset to 0 through sez - 1 in both parms
            // and the two inputs.
            if (source.equals(dox_allbuf)) {
                getMuiInput_2();
                setDisable();
                if (parms.allbuf == 'a') {
                    ni_start.setVar(new RefIntVar(parms.startbuf = 0));
                    ni_end.setVar(new RefIntVar(
                            parms.endbuf = imageobj.getImdim3().sez - 1));
                }
                return;
            }
        }

        /* ****************************************************
			* Treat "return" in the filename as a close button.
			** **************************************************** */
        if (source == fi_pathname
                && mode != SAVEFILE
                && !MuiStyle.allowFileBrowselessEntry()
                && fi_pathname.getTheVar().get().length() == 0) {
            // For a load without browseless entry, an action from the name field with an empty
            // name closes the dialog instead of going on to the superclass.
            dispose();
            return;
        }

        synchronized (this) {
            // Any other input only refreshes parms and the active states; just non-input sources,
            // such as the buttons, reach the superclass handler.
            if (source instanceof MuiInput) {
                getMuiInput_2();
                setDisable();
                return;
            }
        }

        super.muiAction(source, info, extra);
        return;
    }

    /**
     * Runs the chosen operation on the named file. An empty name triggers a file dialog (0 for
     * load, 1 for save); if the name is still empty, an error is posted and nothing is loaded or
     * saved.
     */
    void run1() {
        try {

            String ifpathname = fi_pathname.getTheVar().get();
            if (ifpathname.length() == 0) {
                ifpathname = MuiFileDialog.askFileName(getFrame(),
                        fi_pathname.getBrowseTitle(),
                        MuiSystem.theDefaultDirectory,
                        (parms.op == 'l') ? 0 : 1,
                        ".bin"
                );
            }
            if (ifpathname.length() == 0) {
                ErrLog.postNoFileName(this);
                return;
            }

            // The library calls receive the dialog's zero-based buffer numbers plus one, so a
            // range of 0 to 7 is passed as 1 to 8.
            final int startbuf = parms.startbuf + 1;
            final int endbuf = parms.endbuf + 1;
            final int skipbuf = parms.skipbuf;

            switch (parms.op) {
                case 'l':
                    pxlib.bufferLoadStream
                            (
                                    abort,
                                    0,
                                    imageobj.getUnitBit(),
                                    imageobj.getDefineState()
                                            + 31232,
                                    startbuf,
                                    endbuf,
                                    ifpathname,
                                    0,
                                    skipbuf,
                                    0);
                    break;
                case 's':
                    // An existing file is deleted first, so the save writes into a new file; the
                    // result of delete is not checked.
                    File f1 = new File(ifpathname);
                    if (f1.exists()) f1.delete();
                    pxlib.bufferSaveStream
                            (
                                    abort,
                                    0,
                                    imageobj.getUnitBit(),
                                    imageobj.getDefineState()
                                            + 31232,
                                    startbuf,
                                    endbuf,
                                    ifpathname,
                                    0,
                                    skipbuf,
                                    0);
                    break;
            }
        } catch (JpxerrnoException e) {
            // A JpxerrnoException from either library call is posted to the error log and not
            // rethrown; other exceptions pass on to the caller.
            ErrLog.post(e);
        }
    }
}
