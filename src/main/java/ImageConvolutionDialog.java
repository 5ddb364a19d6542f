/*
 * Builds a dialog for editing and applying an NxN convolution to an image region, backed by an
 * ImageConvolutionParms that stores one coefficient array per neighborhood size. Widget events
 * arrive in muiAction. Those events change the selected table cell, the coefficients, the offset,
 * the divisor or N in parms, or they evaluate a user expression into the coefficients. run1
 * applies the convolution to one AOI, to each plane of an AOI sequence, or from one AOI into a
 * second. isSubstitute builds a convolved copy for preview. All three paths share op(). dispose()
 * stores parms back as the kept copy.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Label;

/**
 * Also acts as the MuiTable data source for the coefficient grid, via the coordTo* methods at the
 * end.
 */
class ImageConvolutionDialog extends ImageModifyDialog implements MuiInputee, Runnable, MuiTableData {

    MuiDoxInput dox_int;
    MuiNumInput ni_N;
    MuiTextInput txt_userexp;

    MuiTable pan_coef;
    MuiNumInput ni_offset;
    MuiNumInput ni_div;
    MuiNumInput ni_coef;

    /**
     * The same object as super.parms, typed for this dialog; all widgets write into it.
     */
    ImageConvolutionParms parms;

    /**
     * Selected table cell, as 0-based column and row; coefficient index is curx + cury * N.
     */
    private int curx = 0;
    private int cury = 0;

    public ImageConvolutionDialog(MuiFrame parentfr, ImageObj io, ImageVorker iv,
            ImageConvolutionParms parms, int livepräviewmode, String title) {
        // A null parms falls back to a deep copy of the kept settings, so edits don't touch the
        // keeper until dispose().
        super(parentfr, io, iv, livepräviewmode, title,
                (parms != null ? parms : ImageConvolutionParms.getKeeperCopy()));
        this.parms = (ImageConvolutionParms) super.parms;

        // only the matching mode keeps its live/preview control
        if (livepräviewmode != '2')
            this.parms.livemode = 0;
        if (livepräviewmode != '1')
            this.parms.previewmode = 0;

        if (livepräviewmode != '2')
            on_live = null;
        if (livepräviewmode != '1')
            on_preview = null;

        MoiFrases frases = new MoiFrases(getClass());

        // Exactly one AOI holder is set for the modes 's', '1' and '2' (ipaois, ipaoi1 or ipxoi2),
        // and run1 picks its source and destination by which one is non-null.
        if (livepräviewmode == 's') {
            ipaois = iv.getDefaultAOISeq(7486,
                    true);
            box_aoi = new AOIDescriptionBox(ipaois, "");
        } else if (livepräviewmode == '1') {
            ipaoi1 = iv.getDefaultAOI(7486,
                    true);
            box_aoi = new AOIDescriptionBox(ipaoi1, "");
        } else if (livepräviewmode == '2') {
            ipxoi2 = new ImageXOIPair(iv.getDefaultAOI(
                    7486, true), iv
                    .getDefaultAOI(7486, true),
                    2);
            box_aoi = new AOIDescriptionBox(ipxoi2, "");
        }

        // Bound to a var initialised from parms.userexp; getMuiInput copies the widget value back.
        txt_userexp = new MuiTextInput(this, frases,
                "Coefficients via f(X,Y,V)", new RefStringVar(
                        this.parms.userexp), MuiStyle.intWidth * 2, true, 40);

        // -------
        int opmod = -1;
        dox_op = new MuiDoxInput(this, new RefIntVar(this.parms.op), opmod,
                true, 0);
        dox_op.addItem(frases, "Convolve:  Convolve(PixelValue)", 0, true);
        dox_op.addItem(frases,
                "Convolve:  Abs(Convolve(PixelValue))", 1, true);
        dox_op.addItem(frases,
                "Convolve:  PixelValue-Convolve(PixelValue)", 2, true);
        dox_op.addItem(frases,
                "Convolve:  PixelValue-Abs(Convolve(PixelValue))", 3, true);
        // ------
        dox_op.fixVarActive();

        dox_int = new MuiDoxInput(this,
                new RefIntVar(this.parms.intmode), opmod, true, 0);
        dox_int.addItem(frases, "Integer Arithmetic", 0, true);
        dox_int.addItem(frases, "Floating Point Arithmetic", 9, true);

        dox_int.fixVar();

        // Offset and divisor start with placeholder vars; showCoefsForN rebinds them to the stored
        // values for the current N.
        ni_offset = new MuiNumInput(this, null,
                "Additive Offset",
                null, new RefDblVar(0.0), new MoiConstraintDbl(//
                        (double) -Integer.MAX_VALUE, (double) Integer.MAX_VALUE //
                ),
                new MoiStrDbl(102, 2, (MuiStyle.intWidth
                        * 3 / 4)), new MoiIncDecDbl(1.0), MuiStyle.intWidth * 3 / 4,
                4259872);

        // ---
        ni_div = new MuiNumInput(this, null, "Divisor (0=default)",
                null, new RefDblVar(0.0), new MoiConstraintDbl(//
                        (double) -Integer.MAX_VALUE, (double) Integer.MAX_VALUE //
                ),
                new MoiStrDbl(102, 2, (MuiStyle.intWidth
                        * 3 / 4)), new MoiIncDecDbl(1.0),
                MuiStyle.intWidth * 3 / 4,
                4259872);

        // ---
        ni_N = new MuiNumInput(this, frases, "Neighborhood Size",
                null,
                new RefIntVar(this.parms.N),
                new MoiConstraintLongOdd(3L, ImageConvolutionParms.maxN, true),
                new MoiStrLong(10), new MoiIncDecLong(2L), MuiStyle.intWidth * 3 / 4,
                4259872);

        // The initial label uses -maxN/2 (= -24 for 49); showCoefForNXY replaces it before the
        // dialog is shown.
        ni_coef = new MuiNumInput(
                this,
                null,
                "Coefficient (" + Integer.toString(-ImageConvolutionParms.maxN / 2)
                        + ", " + Integer.toString(-ImageConvolutionParms.maxN / 2)
                        + ")", // label
                null, // help
                new RefDblVar(0.0),
                new MoiConstraintDbl(//
                        (double) -Integer.MAX_VALUE, (double) Integer.MAX_VALUE), //
                new MoiStrDbl(102, 2, (MuiStyle.intWidth
                        * 3 / 4)), new MoiIncDecDbl(1.0), MuiStyle.intWidth,
                4259872);

        // --------------
        pan_coef = new MuiTable(this, "Coefficients", this,
                this.parms.N, this.parms.N, MuiStyle.tableFont());

        // ----------
        getMuiInput();
        setMuiDisable();
        showCoefsForN(this.parms.N);

        // ------------------------
        // ==========================
        MuiBoxN box_ops = new MuiBoxN(frases, "Operations",
                new BorderLayout());

        box_ops.add("West", dox_op);
        box_ops.add("East", dox_int);

        MuiGridBagPanel pan_ndiv = new MuiGridBagPanel(GridBagConstraints.EAST, 0,
                ni_N, ni_offset, ni_div);

        MuiBoxN box_parms = new MuiBoxN(frases, "Parameters",
                new BorderLayout());
        box_parms.add("West", pan_ndiv);

        box_parms.add("Center", new MuiBox1("", pan_coef));
        box_parms.add("South", new MuiFlowPanel(ni_coef, new Label("   "),
                txt_userexp));

        swingSetLayout(new BorderLayout());

        swingAdd("Center", new MuiBorderPanel(box_ops, null, box_parms,
                null, null));
        swingAdd("South", new MuiFlowPanel( // The buttons and the box for
                // selecting pixies
                box_aoi, on_live, on_preview, btn_std, abort == null ? null
                        : abort.getComponent()));

        // -----------------------
        this.pack();

        // ----------------
        setDefaultLocation();

        // --------
        setVisible(true);

        // ---------
        if (ipxoi2 != null)
            super.setVatcher1(ipxoi2.aoi1.io);
    }

    public void dispose() {

        imagevorker.setImageContextParms(parms);
        ImageConvolutionParms.setKeeper(parms);
        super.dispose();
    }

    /**
     * Lazily allocates the array for size n: n*n coefficients followed by offset and divisor. For
     * n=3 it has 11 floats, with offset at 9 and divisor at 10. Arrays persist per size, so
     * returning to an earlier N restores its coefficients.
     */
    private float[] getCoef(int n) {
        if (parms.coefs[n] == null)
            parms.coefs[n] = new float[n * n + 2];
        return parms.coefs[n];
    }

    void getMuiInput() {
        parms.N = ((RefInt) ni_N.getTheVar()).get();
        parms.intmode = dox_int.getTheVar().get();
        parms.op = dox_op.getTheVar().get();

        parms.userexp = ((RefString) txt_userexp.getTheVar()).get();

        super.getMuiInput();
    }

    void setMuiDisable() {
        super.setMuiDisable();
    }

    // ---------
    private void showCoefsForN(int n) {
        // Resizes the table, then rebinds the offset/divisor widgets to the values stored for n;
        // their edits return through muiAction.
        pan_coef.setDimensions(n, n);
        float[] coefsn = getCoef(n);

        ni_offset.setVar(new RefDblVar(coefsn[coefsn.length - 2]));
        ni_div.setVar(new RefDblVar(coefsn[coefsn.length - 1]));

        // Selection resets to the top-left cell, which is always inside the new n x n grid.
        cury = curx = 0;
        showCoefForNXY(n);
    }

    private void showCoefForNXY(int n) {
        float[] coefsn = getCoef(n);

        // The label shows offsets from the centre: with n=3, curx=2, cury=1 it reads (1, 0), and
        // the value comes from index 2 + 1*3 = 5.
        ni_coef.setLabels(
                null,
                "Coefficient ("
                        + Integer.toString(curx - n / 2)
                        + ", "
                        + Integer
                                .toString(cury
                                        - n / 2) + ")", //
                null);
        ni_coef.setVar(new RefDblVar(coefsn[curx + cury * n]));
    }

    @SuppressWarnings("deprecation")
    private boolean setUserExp() {
        Jpximage T = null;
        JpixelMem Tmem = null;
        // Evaluates parms.userexp over an N x N float image holding the current coefficients, then
        // reads the result back into the same array. It returns true on success; on a
        // JpxerrnoException it logs and returns false, leaving the array as it was before the
        // read-back. The finally block releases the image and its memory on both paths.
        float[] thatcoef = getCoef(parms.N);

        try {
            T = new Jpximage();
            Tmem = new JpixelMem(16, parms.N * parms.N);
            T.pximage_memory3(Tmem.getAdrs(), Tmem.getSize(),
                    new Jpxy(parms.N, parms.N), 0, 16,
                    0, 1, 0, 0, 0.0f, 0.0f, 0);

            // ----------------------------------------------------
            T.ioset(64, 16, 1);
            // Loads the existing coefficients first, so the expression can refer to the current
            // values.
            T.iorite_float(0, thatcoef, parms.N * parms.N, 0, 0);

            Jpxipl2.pxip8_convexp(null, T, parms.userexp);

            // ----------------------------------------------------
            T.ioset(64, 16, 1);
            T.ioread_float(0, thatcoef, parms.N * parms.N, 0, 0);

            // ---------------
            return true;
        } catch (JpxerrnoException e) {
            ErrLog.post(this, e);
        }

        finally {
            if (T != null)
                T.destruct();
            if (Tmem != null)
                Tmem.free();
        }
        return false;
    }

    // ---------------------------------------
    public void muiAction(Object sender, Object act, Object info) {
        // All coefficient and selection handlers run under the dialog's monitor; other senders
        // fall through to the checks below.
        synchronized (this) {

            // =========
            if (sender.equals(pan_coef) && act instanceof int[]) {
                // The table reports the selected cell as an int[] or long[] of {x, y}; both are
                // handled alike.
                int[] xy = (int[]) act;
                this.curx = xy[0];
                this.cury = xy[1];

                showCoefForNXY(parms.N);

                return;
            } else if (sender.equals(pan_coef) && act instanceof long[]) {
                long[] xy = (long[]) act;
                this.curx = (int) xy[0];
                this.cury = (int) xy[1];

                showCoefForNXY(parms.N);

                return;
            }

            // --------
            if (sender.equals(ni_coef)) {
                // Writes the edited value at the selected cell and refreshes the table so the grid
                // matches.
                getCoef(parms.N)[curx + cury * parms.N] = (float) ((RefDbl) ni_coef
                        .getTheVar()).get();
                pan_coef.updateCells();

                nudgePreviewMode();

                return;
            }

            // --------
            if (sender.equals(txt_userexp)) {
                // Reads the typed expression into parms first. History is added only when
                // evaluation succeeds, but the grid and the current-cell widget are refreshed
                // either way.
                getMuiInput();
                if (setUserExp())
                    txt_userexp.addHistory(parms.userexp);
                pan_coef.updateCells();
                showCoefForNXY(parms.N);

                nudgePreviewMode();
                return;
            }

            // Both slots are rewritten from both widgets, whichever one sent the event.
            if (sender.equals(ni_offset) || sender.equals(ni_div)) {
                float[] coefsn = getCoef(parms.N);
                coefsn[coefsn.length - 2] = (float) ((RefDbl) ni_offset
                        .getTheVar()).get();
                coefsn[coefsn.length - 1] = (float) ((RefDbl) ni_div
                        .getTheVar()).get();

                nudgePreviewMode();
                return;
            }

            // A new N resizes the grid and switches to that size's own coefficient array,
            // allocating it empty on first use.
            if (sender.equals(ni_N)) {
                getMuiInput();
                showCoefsForN(parms.N);

                nudgePreviewMode();
                return;
            }
        }

        // In demo, lite or limited modes, btn_std actions 1 and 2 are swallowed here and never
        // reach super.muiAction.
        if (sender.equals(btn_std) && act instanceof Integer) {
            switch ((Integer) act) {
            case 1:
            case 2:
            {
                if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)
                        || XxapIpr.isLtdMode(true))
                    return;
            }
            }
        }
        // -----------------
        super.muiAction(sender, act, null);
    }

    // --------------------------------------------
    protected void run1() {
        // Does nothing in demo, lite or limited modes.
        if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)
                || XxapIpr.isLtdMode(true)) {
            return;
        }

        float coefsn[] = getCoef(parms.N);

        Jpximage T = null;
        Jpximage M = null;
        Jpximage3 T3 = null;
        int iplanmax = 1;
        try {

            // Single AOI is convolved in place (M is T). A sequence defines each plane into T in
            // turn, also in place. A pair reads from build1 and writes into build2.
            if (ipaoi1 != null) {
                T = ipaoi1.build();
                iplanmax = 1;

                M = T;
            } else if (ipaois != null) {
                T3 = ipaois.build3();
                iplanmax = T3.wind.zdim();
                // each plane of T3 is defined into T in turn
                T = new Jpximage();

                M = T;
            } else {
                T = ipxoi2.build1();

                M = ipxoi2.build2();
            }

            // Runs once for a single AOI or pair, and once per z plane for a sequence. Progress is
            // passed as (plane+1, -planecount).
            for (int iplan = 0; iplan < iplanmax; ++iplan) {
                if (T3 != null) {
                    T.pximage_def2from3(T3, 0, 2, iplan, 0);
                    if (abort != null)
                        abort.abortfunc(iplan + 1, -iplanmax);
                }
                op(abort, T, M, parms, coefsn);
            }
        }

        catch (JpxerrnoException ipl2Exception) {
            ErrLog.post(this, ipl2Exception);
        }

        finally {
            if (T != null)
                T.destruct();
            // M is destroyed only when it is a separate image, so an in-place T isn't destroyed
            // twice.
            if (M != null && M != T)
                M.destruct();
            if (T3 != null)
                T3.destruct();
        }
    }

    // --------------------------------------------
    private void op(Jpxabort abort, Jpximage T, Jpximage M, ImageConvolutionParms parms, float coefsn[])
            throws JpxerrnoException {
        // An empty window on either side posts the "AOI too small" message instead of convolving.
        if (T.wind.xdim() == 0 || T.wind.ydim() == 0 || M.wind.xdim() == 0
                || M.wind.ydim() == 0) {
            ErrLog.postError(this, mesgAOISmall);
        } else
            switch (parms.intmode) {
            // Integer mode truncates the coefficients toward zero with (int) casts, so 1.7 becomes
            // 1 and -0.5 becomes 0. Offset and divisor are truncated the same way. Modes other
            // than 0 and 9 do nothing.
            case 0: {
                int[] coefsInt = new int[parms.N * parms.N];
                for (int i = 0; i < parms.N * parms.N; ++i) {
                    coefsInt[i] = (int) coefsn[i];
                }
                Jpxipl.pxip8_NxNconvolve(abort, T, M, parms.N//
                        , coefsInt//
                        , (int) coefsn[parms.N * parms.N + 0]
                        /* offset */
                        , (int) coefsn[parms.N * parms.N + 1]
                        /* div */
                        , parms.op);
            }
                break;

            case 9: {

                Jpxipl.pxip8_NxNconvolvef(abort, T, M,
                        parms.N,
                        coefsn, //
                        coefsn[parms.N * parms.N + 0]/* offset */,
                        coefsn[parms.N * parms.N + 1]/* div */,
                        parms.op);

            }
                break;
            }
    }

    // ---------------
    public Object[] isSubstitute(Jpximage img) {
        // Returns null (no substitute) unless preview is on, the mode allows it and a single AOI
        // exists.
        if (parms.previewmode == 0)
            return null;

        if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)
                || XxapIpr.isLtdMode(true))
            return null;
        // --------------------------------------------

        Jpximage T = null;

        Jpximage Tpreview = null;
        Jpximage Tslice = null;

        JpixelMem Tmem = null;

        try {

            // The preview label is highlighted while computing and cleared in finally.
            if (on_preview != null)
                on_preview.flashLabel(MuiStyle.warnhighlightColor);

            if (ipaoi1 == null) {
                return null;
            }
            ImageAOI1 au = (ImageAOI1) ipaoi1.clone();
            // The clone gets a fresh ColorSpace built only from the hint; the slice choice is
            // applied later from ipaoi1.cs.
            au.cs = new ColorSpace(au.cs.getHint());

            T = au.build();

            Tpreview = new Jpximage();
            // The preview buffer covers the whole image at T's pixel type, with one sample per
            // pixie.
            Tmem = new JpixelMem(T.d.pixietype, T.imdim.xdim()
                    * T.imdim.ydim() * T.d.pixies);
            Tpreview.pximage_memory3(Tmem.getAdrs(), Tmem.getSize(),
                    new Jpxy(T.imdim.xdim(), T.imdim.ydim()), 0,
                    T.d.pixietype, T.d.i_bitsused, T.d.pixies,
                    T.d.pixelhint, 0, 0.0f, 0.0f, 0);

            // T's window is widened to the full image for the copy, then Tpreview gets the
            // original window back, so op convolves only the AOI area inside the full copy.
            Jpxywindow kpwind = (Jpxywindow) (T.wind.clone());
            T.xwind(null, 's');
            Jpxipl.pxip8_copy(null, T, Tpreview);
            Tpreview.xwind(kpwind, 's');

            Jpximage TT = Tpreview;
            int sliceflags;
            // If one colour slice is selected, convolve only that slice: slice index 2 gives flags
            // 1<<2 = 4.
            if (!ipaoi1.cs.isAllSlices()) {
                Tslice = new Jpximage();
                sliceflags = 1 << ipaoi1.cs.getSliceIndex();
                Tslice.pximage_colorslice((Jpximage) (Tpreview.clone()), 0,
                        sliceflags, 0);

                TT = Tslice;
            }

            op(null, TT, TT, parms, getCoef(parms.N));
            // The result is windowed like the caller's image and returned as {image, memory}. The
            // caller then owns both, which is why the success path doesn't free them here.
            Tpreview.xwind((Jpxywindow) (img.wind.clone()), 's');
            Object[] resultarr = new Object[2];
            resultarr[0] = Tpreview;
            resultarr[1] = Tmem;
            return resultarr;
        } catch (JpxerrnoException e1) {
            ErrLog.post(this, e1);

            // On failure the preview image and memory are released, because nothing is returned.
            if (Tpreview != null)
                Tpreview.destruct();
            if (Tmem != null)
                Tmem.free();
        }

        finally {
            if (T != null)
                T.destruct();
            if (Tslice != null)
                Tslice.destruct();
            if (on_preview != null)
                on_preview.flashLabel(null);
        }

        return null;
    }

    // ---------------------------------------------------------
    // These are simply to show the convolution coefficients via a
    // MuiTable
    // ---------------------------------------------------------

    public String coordToValue(MuiTable p, int x, int y) {
        // Shows the stored coefficient at x + y*N with two fractional digits.
        return MuiPeer.doubleToFE(getCoef(parms.N)[x + y * parms.N], 2, 10,
                0, false);
    }

    public String coordToScriptHeading(MuiTable tbl, int x, int y) {
        return coordToHeading(tbl, x, y);
    }

    public String coordToHeading(MuiTable p, int x, int y) {
        // (-1,-1) is the corner cell; row -1 and column -1 are headings shown as offsets from the
        // centre, so with N=5 columns read -2 to 2.
        if (y == -1 && x == -1) {
            return "";
        } else if (y == -1) {
            return Integer.toString(x - parms.N / 2);
        } else if (x == -1) {
            return Integer.toString(y - parms.N / 2);
        } else
            return "";
    }

    public Color coordToColor(MuiTable p, int x, int y, String s) {
        return MuiStyle.foreColor;
    }

    public int coordToWidth(MuiTable p, int x, int y, int width) {
        return MuiStyle.intWidth * 2 / 3;
    }

}
