/*
 * Implements a modeless dialog that reads and writes one pixel of an image at an X, Y and buffer
 * coordinate. The coordinate can be linked to the image viewer's cursor and current buffer. User
 * actions arrive through muiAction, which first copies the widgets into the shared parms object
 * and then moves the cursor, refreshes the shown pixel value, or edits pixels through pixelDo and
 * pixelUnDo. Edits go through setPixel, which writes into the viewer's current buffer, while
 * pixelDo records the previous value on an undo list capped at 100 entries. Image and viewer
 * events come back through the two watcher callbacks, and dispose stores the parms as the
 * remembered defaults.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.util.Vector;

class ImagePixelPeekPokeDialog extends MuiDialog
        implements ImageVatcher, MuiInputee {

    ImageObj imageobj;
    ImageVorker imagevorker;
    /**
     * Live settings, mutated in place by getMuiInput and the event handlers; handed to the worker
     * and the keeper on dispose.
     */
    ImagePixelPeekPokeParms parms;
    MuiStdBtn btn_std;
    MuiNumInput ni_posx;
    MuiNumInput ni_posy;
    MuiNumInput ni_posb;
    MuiOnInput on_cursorlink;
    MuiOnInput on_bufferlink;
    MuiOnInput on_autopaste;
    PixelValue1Panel pck_pixvalue;
    /**
     * Token from imagevorker.startCursor while the cursor link is on, null otherwise; replaced
     * only under the dialog's lock in setCursor.
     */
    Object cursortoken;
    MuiBox1 box_pixvalue;
    MuiButton btn_copy;
    MuiButton btn_paste;
    MuiButton btn_undo;
    PickPixelValueSwatch pck_copy;
    /**
     * Value captured by Copy Pixel; null until the first copy, which keeps Paste disabled and
     * makes pixelDo return without doing anything.
     */
    PixelValue copypixel = null;
    /**
     * Undo history, newest first; each element is an Object[2] holding a cloned Jpxyz coordinate
     * and the pixel value that was there before the edit.
     */
    Vector pasteList = new Vector();

    public ImagePixelPeekPokeDialog(MuiFrame parent, ImageObj imageobj, ImageVorker imagevorker, ImagePixelPeekPokeParms parms) {
        super(parent, imageobj.getName() + eTcs() + "Pixel Peek & Poke", false, 100);
        MoiFrases tcs = new MoiFrases(this.getClass());
        setNameTitleTcs(imageobj.getName(), tcs, "Pixel Peek & Poke");
        Jpxyzwindow viewdim;
        Jpximagedata imagedata;
        this.imageobj = imageobj;
        this.imagevorker = imagevorker;
        // A supplied parms object is used and mutated directly; otherwise a clone of the keeper is
        // taken, so the shared defaults change only when dispose calls setKeeper.
        if (parms != null) {
            this.parms = parms;
        } else {
            this.parms = ImagePixelPeekPokeParms.getKeeperCopy();
        }
        viewdim = imageobj.getImdim3();
        imagedata = imageobj.getImageData();
        // Clamp the stored position into the current image before the inputs are built with
        // matching constraints; with sex of 256, a saved x of 300 becomes 255 and -4 becomes 0.
        this.parms.coordpos.x = Math.max(0, Math.min(viewdim.sex - 1, this.parms.coordpos.x));
        this.parms.coordpos.y = Math.max(0, Math.min(viewdim.sey - 1, this.parms.coordpos.y));
        this.parms.coordpos.z = Math.max(0, Math.min(viewdim.sez - 1, this.parms.coordpos.z));
        ni_posx = new MuiNumInput(this, tcs, "X Coordinate", null,
                new RefIntVar(this.parms.coordpos.x),
                new MoiConstraintLong(0, viewdim.sex - 1),
                new MoiStrLong(10), new MoiIncDecLong(1),
                MuiStyle.intWidth, 1078067200);
        ni_posx.setTip(tcs, "Select the horizontal position of the image to be examined.");
        ni_posy = new MuiNumInput(this, tcs, "Y Coordinate", null,
                new RefIntVar(this.parms.coordpos.y),
                new MoiConstraintLong(0, viewdim.sey - 1),
                new MoiStrLong(10), new MoiIncDecLong(1),
                MuiStyle.intWidth, 1078198272);
        ni_posy.setTip(tcs, "Select the vertical position of the image to be examined.");
        ni_posb = new MuiNumInput(this, tcs, "Buffer Coord.", null,
                new RefIntVar(this.parms.coordpos.z),
                new MoiConstraintLong(0, viewdim.sez - 1),
                new MoiStrLongOffset(XXAP.guiImageZIndex(), 10), new MoiIncDecLong(1),
                MuiStyle.intWidth, 1078001696);
        ni_posb.setTip(tcs, "Select the buffer coordinate of the image to be examined.");
        on_cursorlink = new MuiOnInput(this, new RefIntVar(this.parms.cursorlink),
                -1, 1, tcs, "Coord <=> Cursor", true, true,
                0);
        on_cursorlink.setTip(tcs, "If selected, the 'X Coord.' and 'Y Coord.' are synonymous with the image viewer's cursor, allowing simultaneous adjustment of both.");
        on_bufferlink = new MuiOnInput(this, new RefIntVar(this.parms.bufferlink),
                -1, 1, tcs, "B Coord<=>Viewer", true, true,
                48);
        on_bufferlink.setTip(tcs, "If selected, the 'Buffer Coord.' is synonymous with the image viewer's current buffer, allowing simultaneous adjustment of both.");
        btn_copy = new MuiButton(this, tcs, "Copy Pixel", null, 64);
        btn_paste = new MuiButton(this, tcs, "Paste Pixel", null, 64);
        btn_undo = new MuiButton(this, tcs, "Undo Pixel", null, 64);
        pck_copy = new PickPixelValueSwatch(this);
        on_autopaste = new MuiOnInput(this, new RefIntVar(this.parms.autopaste),
                -1, 1, tcs, "Auto Paste", "Auto Paste @ Coord", true, true,
                0);
        on_autopaste.setTip(tcs, "Automatically paste paste pixel as coordinates are changed or image cursor moved.");
        pck_pixvalue = new PixelValue1Panel(this, getPixel(), new Frase(""), "",
                12350,
                IntX.mask(imagedata.i_bitsused),
                imagedata.isReal() ? "NoInt" : "");
        btn_std = new MuiStdBtn(this, 256);
        // Reads the widgets back into parms, then sets the buttons: Undo is off because the list
        // is empty and Paste is off because nothing is copied yet.
        getMuiInput();
        setMuiDisable();
        // Starts a linked cursor at the stored position only if the link was saved as on.
        setCursor((this.parms.cursorlink != 0),
                this.parms.coordpos.x, this.parms.coordpos.y);
        // - - - - 'Coord' Box - - - -
        MuiBoxN b1 = new MuiBoxN(tcs, "Coordinates", new GridBagLayout());
        AwtX.gridBagAdd(b1, 0, -1, 1, 1, GridBagConstraints.EAST, ni_posx);
        AwtX.gridBagAdd(b1, 0, -1, 1, 1, GridBagConstraints.EAST, ni_posy);
        AwtX.gridBagAdd(b1, 1, -1, 1, 1, GridBagConstraints.EAST, new java.awt.Label(""));
        AwtX.gridBagAdd(b1, 2, -1, 1, 1, GridBagConstraints.EAST, on_cursorlink);
        // - - - - 'Edit' Box - - - -
        MuiBoxN b2 = new MuiBoxN(tcs, "Edit", new GridBagLayout());
        // col 0
        AwtX.gridBagAdd(b2, 0, -1, 1, 1, GridBagConstraints.EAST, btn_copy);
        AwtX.gridBagAdd(b2, 0, -1, 1, 1, GridBagConstraints.EAST, btn_paste);
        // col 1
        AwtX.gridBagAdd(b2, 1, -1, 1, 1, GridBagConstraints.EAST, new java.awt.Label(""));
        // col 2
        AwtX.gridBagAdd(b2, 2, -1, 1, 1, GridBagConstraints.WEST, pck_copy);
        // col 3
        AwtX.gridBagAdd(b2, 3, -1, 1, 1, GridBagConstraints.EAST, new java.awt.Label(""));
        // col 4
        AwtX.gridBagAdd(b2, 4, -1, 1, 1, GridBagConstraints.WEST, btn_undo);
        // col 2-4
        AwtX.gridBagAdd(b2, 2, -1, 3, 1, GridBagConstraints.WEST, on_autopaste);
        swingSetLayout(new BorderLayout());
        swingAdd("North", new MuiBorderPanel(null, null, b1, b2, null));
        swingAdd("Center", box_pixvalue = new MuiBox1(tcs, "Pixel Value", pck_pixvalue));
        swingAdd("South", btn_std);
        pack();
        setDefaultLocation();
        setVisible(true);
        // Registered as a watcher only after every widget exists, so the callbacks can use them.
        this.imageobj.addVatcher(this);
    }

    // ---- ---- DESTRUCT OVERRIDES

    @Override
    public void dispose() {
        // Unregisters, ends any linked cursor, then publishes the final parms to the worker and as
        // the keeper for the next dialog opened without parms.
        if (imageobj != null) {
            imageobj.removeVatcher(this);
        }
        setCursor(false, 0, 0);
        imagevorker.setImageContextParms(parms);
        ImagePixelPeekPokeParms.setKeeper(parms);

        super.dispose();
    }

    private void imageResolutionUpdated() {
        Jpxywindow imagedim;

        imagedim = imageobj.getImdim();
        imageobj.getImageData();
        // Only X and Y are reclamped; shrinking the width from 640 to 320 moves x from 500 to 319.
        // The buffer coordinate and its constraint are left unchanged.
        parms.coordpos.x = Math.max(0, Math.min(imagedim.sex - 1, parms.coordpos.x));
        parms.coordpos.y = Math.max(0, Math.min(imagedim.sey - 1, parms.coordpos.y));
        ni_posx.setConstraints(new MoiConstraintLong(0, imagedim.sex - 1));
        ni_posy.setConstraints(new MoiConstraintLong(0, imagedim.sey - 1));
        ni_posx.updateVar(parms.coordpos.x);
        ni_posy.updateVar(parms.coordpos.y);
        pck_pixvalue.setPixelValue(getPixel());
        // Undo entries hold coordinates from the old size, so the history is dropped.
        pasteList = new Vector();
    }

    /**
     * Ends the previous token and starts a new one under the dialog's lock, so repeated toggles
     * hold at most one token. The position is set outside the lock, and dispose passes false to
     * release the cursor.
     */
    private void setCursor(boolean iscursor, int x, int y) {
        synchronized (this) {
            imagevorker.endCursor(cursortoken);
            cursortoken = null;
            if (iscursor) {
                cursortoken = imagevorker.startCursor();
            }
        }
        if (iscursor) {
            imagevorker.setNewCursor(x, y);
        }
        return;
    }

    private void setBuffer(boolean isbuffer, int buffer) {

        // With the link off this does nothing; the buffer is then used only through getPixel and
        // setPixel, which follow the viewer's current buffer.
        if (isbuffer) {
            imagevorker.setCurrentBuffer(buffer);
        }
        return;
    }

    /**
     * Stores the position under the lock, then pushes it into the two inputs so the fields show
     * the new coordinates.
     */
    private void setCursorPos(int x, int y) {
        synchronized (this) {
            parms.coordpos.x = x;
            parms.coordpos.y = y;
        }
        ni_posx.updateVar(parms.coordpos.x);
        ni_posy.updateVar(parms.coordpos.y);
        return;
    }

    /**
     * Writes pixelvalue at the current coordinate after recording the old value for undo; a null
     * value, as when nothing has been copied, leaves both image and history untouched.
     */
    private void pixelDo(PixelValue pixelvalue) {

        if (pixelvalue == null) {
            return;
        }
        { // - - - PUSH pre-image on to paste list - - -
            Vector paste = pasteList;
            boolean doit;
            PixelValue prev;

            prev = null;
            // do we push it or not
            doit = true;
            if (paste.size() > 0) {
                Object[] dat;

                if (prev == null) {
                    prev = getPixel();
                }
                dat = (Object[]) paste.elementAt(0);
                // Skip the push when the newest entry is for this coordinate and the image already
                // holds the value being written; pasting one value twice at one spot records only
                // the first original value.
                if (parms.coordpos.equals((Jpxyz) dat[0])
                        && pixelvalue.isequal(prev)) {
                    doit = false;
                }
            }
            if (doit) {
                Object[] dat;

                // Trim the oldest entries from the end, so that after the insert the list holds at
                // most 100.
                while (paste.size() >= 100) { // ---- auto-cleanup ----
                    paste.removeElementAt(paste.size() - 1);
                }
                if (prev == null) {
                    prev = getPixel();
                }
                dat = new Object[2];
                // Cloned because parms.coordpos is mutated in place as the position changes.
                dat[0] = (Jpxyz) parms.coordpos.clone();
                dat[1] = prev;
                paste.insertElementAt(dat, 0);
            }
        }
        setPixel(pixelvalue);
        return;
    }

    /**
     * Pops the newest entry, moves the coordinates and the linked cursor to it, then restores its
     * value. Assumes a non-empty list, which Undo being active only when pasteList has entries
     * provides. The restore calls setPixel directly, so an undo is not itself recorded.
     */
    private void pixelUnDo() {
        Vector paste;
        Object[] dat;

        paste = pasteList;
        dat = (Object[]) paste.elementAt(0);
        paste.removeElementAt(0);
        setCursorPos(((Jpxyz) dat[0]).x, ((Jpxyz) dat[0]).y);
        if (parms.cursorlink != 0) {
            imagevorker.setNewCursor(parms.coordpos.x, parms.coordpos.y);
        }
        setPixel((PixelValue) dat[1]);
        return;
    }

    /**
     * Writes one pixel into the viewer's current buffer, not parms.coordpos.z, inside a
     * startModify and endModifyAndNotify pair.
     */
    private void setPixel(PixelValue pixelvalue) {
        Jpximage thepximage, pximage;
        Object notetoken;

        thepximage = null;
        notetoken = null;
        pximage = null;
        try {
            notetoken = imageobj.startModify(1);
            thepximage = imageobj.getRawPximage(0, imagevorker.getCurrentBuffer());
            // Tags the value with the target image's colour space before its int or double form is
            // taken.
            pixelvalue.colorspace = new ColorSpace(thepximage.d.pixelhint);
            pximage = new Jpximage();
            pximage.pximage_converter(thepximage, null, 0, 0, 0);
            // Integer images take the int value and real-valued images the double value, each
            // written at (x, y) with a count of 1.
            if (!thepximage.d.isReal()) {
                pximage.ioset(0, 516,
                        IntX.mask(thepximage.d.pixies));
                pximage.iorite_int(0, pixelvalue.getIntValue(), 1, parms.coordpos.x, parms.coordpos.y);
            } else {
                pximage.ioset(0, 32,
                        IntX.mask(thepximage.d.pixies));
                pximage.iorite_double(0, pixelvalue.getDblValue(), 1, parms.coordpos.x, parms.coordpos.y);
            }
        } catch (JpxerrnoException jpxexc) {
            // On failure the error is logged and the method returns; the finally block still runs.
            ErrLog.post(this, jpxexc);
            return;
        } finally {
            // Runs on success and failure alike, so the modify begun above is closed and each
            // image created here is destructed.
            imageobj.endModifyAndNotify(notetoken);
            if (pximage != null) {
                pximage.destruct();
            }
            if (thepximage != null) {
                thepximage.destruct();
            }
        }
        return;
    }

    private PixelValue getPixel() {
        // Reads from the viewer's current buffer, so with the buffer link off the shown value need
        // not come from parms.coordpos.z.
        return ImageObj.getPixel(parms.coordpos.x, parms.coordpos.y,
                imagevorker.getCurrentBuffer(), imageobj);
    }

    private void getMuiInput() {
        // Each input branch of muiAction calls this first, so parms holds the value of the widget
        // that fired.
        parms.coordpos.x = ((RefInt) ni_posx.getTheVar()).get();
        parms.coordpos.y = ((RefInt) ni_posy.getTheVar()).get();
        parms.coordpos.z = ((RefInt) ni_posb.getTheVar()).get();
        parms.cursorlink = on_cursorlink.getTheVar().get();
        parms.autopaste = on_autopaste.getTheVar().get();
        parms.bufferlink = on_bufferlink.getTheVar().get();

    }

    private void setMuiDisable() {
        Vector paste;

        paste = pasteList;
        // Undo is active only with history and Paste only after a copy; re-run after every action
        // and after a resolution change.
        btn_undo.setActive(paste.size() > 0, 0);
        btn_paste.setActive(copypixel != null, 0);
    }

    // ---- ---- MuiInputee IMPLEMENTATIONS

    @Override
    public void muiAction(Object source, Object arg1, Object arg2) {
        // on_bufferlink - - - - - - - - - - - - -
        if (source.equals(on_bufferlink)) {
            getMuiInput();
            setBuffer((parms.bufferlink != 0), parms.coordpos.z);
        }// on_cursorlink - - - - - - - - - - - - -
        else if (source.equals(on_cursorlink)) {
            getMuiInput();
            setCursor((parms.cursorlink != 0), parms.coordpos.x, parms.coordpos.y);
        }// on_autopaste- - - - - - - - - - - - -
        else if (source.equals(on_autopaste)) {
            getMuiInput();
            // Switching auto-paste on pastes the copied pixel at once at the current coordinate.
            if (parms.autopaste != 0) {
                pixelDo(copypixel);
                pck_pixvalue.setPixelValue(getPixel());
            }
        }// ni_posx  or ni_posy - - - - - - - - - - - - -
        else if (source.equals(ni_posx) || source.equals(ni_posy)) {
            getMuiInput();
            // With the cursor link on, this branch only moves the viewer cursor; it neither pastes
            // nor refreshes the shown value.
            if (parms.cursorlink != 0) {
                imagevorker.setNewCursor(parms.coordpos.x, parms.coordpos.y);
            } else {
                if (parms.autopaste != 0) {
                    pixelDo(copypixel);
                }
                pck_pixvalue.setPixelValue(getPixel());
            }
        }// ni_posb - - - - - - - - - - - - -
        else if (source.equals(ni_posb)) {
            getMuiInput();
            // With the buffer link on, this branch only changes the viewer's buffer; otherwise it
            // reloads the shown value.
            if (parms.bufferlink != 0) {
                imagevorker.setCurrentBuffer(parms.coordpos.z);
            } else {
                pck_pixvalue.setPixelValue(getPixel());
            }
            // pck_pixvalue - - - - - - - - - - - - -
        } else if (source.equals(pck_pixvalue)) {
            // An edit in the value panel is written like a paste, then the panel is reloaded from
            // the image.
            pixelDo(pck_pixvalue.getThePixelValue());
            pck_pixvalue.setPixelValue(getPixel());
            // btn_copy - - - - - - - - - - - - -
        } else if (source.equals(btn_copy)) {
            // Captures the value shown in the panel, not a fresh read from the image, and paints
            // its colour into the swatch.
            copypixel = pck_pixvalue.getThePixelValue();
            pck_copy.setBackground(copypixel.RGBtoColor());
            // btn_paste - - - - - - - - - - - - -
        } else if (source.equals(btn_paste)) {
            pixelDo(copypixel);
            pck_pixvalue.setPixelValue(getPixel());
            // btn_undo - - - - - - - - - - - - -
        } else if (source.equals(btn_undo)) {
            { // ---- auto-paste is turned off for undos
                // Auto-paste is cleared in parms and in the checkbox, so later coordinate or
                // cursor changes do not paste the copied pixel over the restored one.
                parms.autopaste = 0;
                on_autopaste.updateVar(0);
            }
            pixelUnDo();
            pck_pixvalue.setPixelValue(getPixel());
        }
        // Checked outside the else-if chain; only codes 2 and 256 from the standard buttons close
        // the dialog.
        if (source.equals(btn_std)
                && (arg1 instanceof Integer)) {
            switch ((Integer) arg1) {
                case 2:
                case 256:
                    dispose();
                    break;
            }
        }
        // Runs after every action, including one that has just called dispose.
        setMuiDisable();
    }

    private void imageUpdated(ImageObj imageobj, final boolean newimageusize, ImageObjEvent event) {
        pck_pixvalue.setPixelValue(getPixel());
    }

    // ---- ---- ImageVatcher IMPLEMENTATIONS

    @Override
    public void eventFromImageObj(ImageObj imageobj, ImageObjEvent event, final int fromwhat) {

        // Flags 0x100 or 0x800 close the dialog, and no other bit of that event is handled.
        if ((event.flags & (0x100 | 0x800)) != 0) {
            dispose();
            return;
        }
        // Bit 0x40 takes precedence over the buffer and refresh bits below.
        if ((event.flags & 0x40) != 0) {
            imageResolutionUpdated();
            setMuiDisable();
            return;
        }
        boolean newimageusize;

        newimageusize = (fromwhat == 1);
        // Follows a buffer change only when the link is on, copying event.sbuf into parms and
        // replacing the buffer input's variable.
        if (((event.flags & 1) != 0)
                && parms.bufferlink != 0) {
            parms.coordpos.z = event.sbuf;
            ni_posb.setVar(new RefIntVar(parms.coordpos.z));
            imageUpdated(imageobj, newimageusize, event);
        }
        // Bits 2 or 4 reload the shown value.
        if ((event.flags & (2 | 4)) != 0) {
            imageUpdated(imageobj, newimageusize, event);
        }

    }

    // ---- ---- ImageVatcher IMPLEMENTATIONS

    @Override
    public void eventFromImageViewer(ImageObj imageobj, ImageVorker imagevorker,
            ImageObjEvent event, final int fromwhat) {

        // The switch compares the whole flags value, so only flags equal to exactly 16 are
        // handled. With the cursor link on, the dialog adopts the event position, auto-pastes if
        // enabled and reloads the shown value.
        switch (event.flags) {
            case 16:
                if (parms.cursorlink != 0) {
                    setCursorPos(event.x, event.y);
                    if (parms.autopaste != 0) {
                        pixelDo(copypixel);
                    }
                    pck_pixvalue.setPixelValue(getPixel());
                }
                break;
        }
    }
}
