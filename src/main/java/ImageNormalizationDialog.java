/*
 * Lets the user pick one of three normalization operations and apply it to an image area through
 * Jpxipl. The constructor chooses the form of the area from kind, builds the widgets, and copies
 * their values into parms with getMuiInput. run1 builds the source and destination images and
 * calls op once per frame. isSubstitute runs the same op on a private copy to make a preview.
 * dispose stores parms back as the shared default.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class ImageNormalizationDialog
        extends ImageModifyDialog
        implements MuiInputee, Runnable
{

    MuiNumInput ni_rownorm, ni_colnorm;
    /**
     * Field initializers run after the super constructor returns, so this cast sees the parms
     * object handed to super, which is either p or a keeper copy.
     */
    ImageNormalizationParms parms = (ImageNormalizationParms) super.parms;

    public ImageNormalizationDialog (MuiFrame parent, ImageObj io, ImageVorker iv,
            ImageNormalizationParms p, int kind, String f)
    {
        // When p is null the dialog edits a clone of the stored defaults, so its edits reach the
        // keeper only when dispose stores them.
        super(parent, io, iv, kind, f, (p != null) ? p :  ImageNormalizationParms.getKeeperCopy());

        // Live mode stays available only for kind 50 and preview only for kind 49; nulling the
        // button fields also keeps them out of the button row built below.
        if (kind != 50)
        {
            parms.livemode = 0;
            on_live = null;
        }
        if (kind != 49)
        {
            parms.previewmode = 0;
            on_preview = null;
        }

        // build layout
        MoiFrases frases = new MoiFrases(getClass());

        // Exactly one of ipaois, ipaoi1 or ipxoi2 is set here, for kinds 115, 49 and 50; run1
        // tells the cases apart by which one is non-null.
        if (kind == 115)
        {
            ipaois = iv.getDefaultAOISeq();
            box_aoi = new AOIDescriptionBox(ipaois, "");
        }
        else if (kind == 49)
        {
            ipaoi1 = iv.getDefaultAOI();
            box_aoi = new AOIDescriptionBox(ipaoi1, "");
        }
        else if (kind == 50)
        {
            ipxoi2 = new ImageXOIPair(iv.getDefaultAOI(),
                    iv.getDefaultAOI(), 2);
            box_aoi = new AOIDescriptionBox(ipxoi2, "");
        }

        // The item values 105, 108 and 99 are the op codes that op and setMuiDisable match on.
        dox_op = new MuiDoxInput(this, new RefIntVar(parms.op), -1, true, 0);

        dox_op.addItem(frases, "Normalize Intensity, Blobs & Background", 105, true);

        dox_op.addItem(frases, "Normalize Row Mean", 108, true);
        dox_op.addItem(frases, "Normalize Column Mean", 99, true);

        dox_op.fixVarActive();
        // Both factors are held as ints limited to 0 through Integer.MAX_VALUE, and the default
        // taken from parms is 1000.
        ni_rownorm = new MuiNumInput(this, frases, "Row Scaling Factor", null, new RefIntVar(parms.rownorm),
                new MoiConstraintLong(0L, 2147483647L),
                new MoiStrLongScale(2), new MoiIncDecLong(1L),
                MuiStyle.intWidth, 4259840);
        ni_colnorm = new MuiNumInput(this, frases, "Column Scaling Factor", null, new RefIntVar(parms.colnorm),
                new MoiConstraintLong(0L, 2147483647L),
                new MoiStrLongScale(2), new MoiIncDecLong(1L),
                MuiStyle.intWidth, 4259840);
        // Reading the widgets first sets parms.op, which setMuiDisable needs in order to enable
        // the matching factor field.
        getMuiInput();
        setMuiDisable();

        MuiBoxN box_operations = new MuiBoxN(frases, "Operations", new BorderLayout());
        box_operations.add("Center", dox_op);

        MuiBoxN box_parameters = new MuiBoxN(frases, "Parameters", new GridBagLayout());
        AwtX.gridBagAdd(box_parameters, 0, -1, 1, 1, GridBagConstraints.EAST, ni_rownorm);
        AwtX.gridBagAdd(box_parameters, 0, -1, 1, 1, GridBagConstraints.EAST, ni_colnorm);

        swingSetLayout(new BorderLayout());
        swingAdd("West", box_operations);
        swingAdd("Center", new MuiBorderPanel(null, null, box_parameters, null, box_aoi));
        swingAdd("South", new MuiFlowPanel(
                    on_live, on_preview, btn_std, ((abort == null) ? null : abort.getComponent())
                ));

        pack();

        setDefaultLocation();
        setVisible(true);

        // connect to filevatchers
        if (ipxoi2 != null)
            super.setVatcher1(ipxoi2.aoi1.io);
    }

    /**
     * Storing parms in the image worker context and as the keeper makes the next dialog's
     * getKeeperCopy start from these settings.
     */
    public void dispose ()
    {
        imagevorker.setImageContextParms(parms);
        ImageNormalizationParms.setKeeper(parms);
        super.dispose();
    }

    /**
     * Copies both factor fields and the selected op into parms before the superclass reads its own
     * inputs.
     */
    void getMuiInput ()
    {
        parms.rownorm = ((RefInt)ni_rownorm.getTheVar()).get();
        parms.colnorm = ((RefInt)ni_colnorm.getTheVar()).get();
        parms.op = dox_op.getTheVar().get();
        super.getMuiInput();
    }

    /**
     * Only the factor that the chosen op uses is editable; for op 105 both fields are inactive.
     */
    void setMuiDisable ()
    {
        ni_rownorm.setActive(parms.op == 108, 0);
        ni_colnorm.setActive(parms.op == 99, 0);
        super.setMuiDisable();
    }

    /**
     * Standard-button events 1 and 8 are dropped when any of the three restricted modes reports
     * true; every other event goes to the superclass with a null third argument.
     */
    public void muiAction (Object source, Object event, Object obj)
    {
        if (source.equals(btn_std) && event instanceof Integer)
        {
            switch (((Integer)event).intValue())
            {
            case 1:
            case 8:
                if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)
                        || XxapIpr.isLtdMode(true))
                    return;
            }
        }
        super.muiAction(source, event, null);
    }

    /**
     * Does nothing in the restricted modes. For a single area, source and dest are one image, so
     * the op works in place; for a pair they are two images; for a sequence each frame is
     * processed in turn.
     */
    protected void run1 ()
    {
        if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)
                || XxapIpr.isLtdMode(true))
            return;

        Jpximage source = null, dest = null;
        Jpximage3 sourcer = null;
        // The single and pair cases keep cnt at 1, so the loop runs op exactly once.
        int cnt = 1;       // initializing is necessary

        try
        {
            if (ipaoi1 != null)
            {       // case (49)
                source = dest = ipaoi1.build();
            }
            else
            {
                if (ipaois != null)   // case (115)
                {
                    sourcer = ipaois.build3();
                    source = dest = new Jpximage();
                    // cnt becomes the frame count; for example, a 3D image with zdim 10 gives ten
                    // passes.
                    cnt = sourcer.wind.zdim();
                }
                else  // case (50)
                {
                    source = ipxoi2.build1();
                    dest = ipxoi2.build2();
                }
            }

            // eval phase
            for (int i = 0; i < cnt; i++)
            {
                if (sourcer != null)
                {
                    // Redefines the 2D source as frame i of the 3D image, so the same object steps
                    // through every frame.
                    source.pximage_def2from3(sourcer, 0, 2, i, 0);

                    // Progress is reported as i + 1 of cnt, with cnt passed negated.
                    if (abort != null)
                        abort.abortfunc(i + 1, -cnt);
                }

                op(abort, source, dest, parms);
            }
        }
        catch (JpxerrnoException ex)
        {
            // The error is logged and run1 returns, and the finally block still releases the
            // images.
            ErrLog.post(this, ex);
            return;
        }
        finally
        {
            if (dest != null)
                dest.destruct();
            if (source != null)
                source.destruct();
            if (sourcer != null)
                sourcer.destruct();
        }
    }

    /**
     * Rejects an empty area with a message, then dispatches on parms.op; abort may be null, as it
     * is when isSubstitute calls this.
     */
    private void op (Jpxabort abort, Jpximage source, Jpximage dest, ImageNormalizationParms parms)
        throws JpxerrnoException
        {
        if (source.wind.xdim() == 0 || source.wind.ydim() == 0
                || dest.wind.xdim() == 0 || dest.wind.ydim() == 0)
        {
            ErrLog.postError(this, mesgAOISmall);
            return;
        }

        // An op other than 105, 108 or 99 leaves dest unchanged; the row and column calls pass
        // their factor together with a fixed 100.
        switch (parms.op)
                    {
                case 105:
                    Jpxipl.pxip8_normalizeintensity(abort, source, dest, 0, 0, 0);
                    break;

                case 108:
                    Jpxipl.pxip8_normalizemeanline(abort, source, dest, parms.rownorm, 100, 0);
                    break;

                case 99:
                    Jpxipl.pxip8_normalizemeancolumn (abort, source, dest, parms.colnorm, 100, 0);
                    break;
                    }
        }

    /**
     * Returns null when preview is off, in the restricted modes, without a single area, or on
     * error. Otherwise it returns the processed image and its pixel memory, which the caller then
     * owns.
     */
    public Object [] isSubstitute (Jpximage orig)
    {
        // create overview
        if (parms.previewmode == 0)
            return null;

        if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)
                || XxapIpr.isLtdMode(true))
            return null;

        Jpximage aoiimage = null,          // input
                iptr = null;      // output
        Jpximage slice = null;
        JpixelMem pxlmem = null; // output
        ImageAOI1 aoi;

        try
                    {
            if (on_preview != null)
                on_preview.flashLabel(MuiStyle.warnhighlightColor);

            if (ipaoi1 == null)
                return null;

            // Works on a clone of the area, with a fresh colour space built from its hint, so
            // ipaoi1 itself is not changed.
            aoi = (ImageAOI1)ipaoi1.clone();

            aoi.cs = new ColorSpace(aoi.cs.getHint());
            aoiimage = aoi.build();

            iptr = new Jpximage();
            // The pixel memory holds width times height times pixies elements; for example, a 640
            // by 480 area with 3 pixies needs 921600.
            pxlmem = new JpixelMem(
                        aoiimage.d.pixietype,
                        aoiimage.imdim.xdim() * aoiimage.imdim.ydim() * aoiimage.d.pixies);

            iptr.pximage_memory3(
                        pxlmem.getAdrs(),
                        pxlmem.getSize(),
                    new Jpxy(aoiimage.imdim.xdim(),aoiimage.imdim.ydim()),
                        0,
                        aoiimage.d.pixietype,
                        aoiimage.d.i_bitsused, aoiimage.d.pixies, aoiimage.d.pixelhint,
                        0,
                        0.0F,
                        0.0F, 0);

                    // The window is saved before aoiimage's window is changed, then reapplied to
                    // the copy so that the copy frames the same region.
                    Jpxywindow offset = (Jpxywindow) aoiimage.wind.clone();

            aoiimage.xwind(null, 115);

                Jpxipl.pxip8_copy(null, aoiimage, iptr);

            iptr.xwind(offset, 115);

            Jpximage op_target = iptr;

            // When the area names one colour slice, the op runs on a view of just that slice,
            // selected by the mask 1 << index; for example, index 2 gives mask 4.
            if (!ipaoi1.cs.isAllSlices())
            {
                slice = new Jpximage();
                slice.pximage_colorslice(
                        (Jpximage) iptr.clone(),             // source
                        0,                                                                                     // firstpx;  first of source
                        1 << ipaoi1.cs.getSliceIndex(),                      // espandtable; list to expand
                        0);                                                                                     // difcolor
                op_target = slice;
                    }

            // Source and destination are the same image, so the result overwrites the copy in
            // place.
            op(null, op_target, op_target, parms);

            // substitute
            //  xwind in view's format == orig.wind
            iptr.xwind((Jpxywindow) orig.wind.clone(), 115);

            // On success iptr, now set to orig's window, and pxlmem are handed out rather than
            // freed.
            Object[] objs = new Object[2];
            objs[0] = iptr;
            objs[1] = pxlmem;

            return objs;
                        }
        catch (JpxerrnoException ex)
                            {
            // On failure nothing is returned, so the output image and its memory are released
            // here.
            ErrLog.post(this, ex);

            if (iptr != null)
                iptr.destruct();
                
            if (pxlmem != null)
                pxlmem.free();

            return null;
                            }
        finally
                            {
            // aoiimage and the slice view are temporary on every path, and the preview label
            // highlight is cleared even after an early return.
            if (aoiimage != null)
                aoiimage.destruct();
                    
            if (slice != null)
                slice.destruct();
                                
            if (on_preview != null)
                on_preview.flashLabel(null);
        }
    }
}
