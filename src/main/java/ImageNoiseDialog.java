/*
 * Builds a dialog that chooses one of five noise types, its variance or probability, and a seed
 * mode, then adds that noise to an image region through Jpxipl.pxip8_noiseadd. The constructor
 * picks the region kind from mode_muiobj: a single AOI for 49, an AOI sequence for 115, or a
 * source/target pair for 50. It then builds inputs tied to the parms fields and lays them out.
 * getMuiInput copies input values into parms, and setMuiDisable enables only the input the chosen
 * operation reads. run1 and isSubstitute both call op with the shared parms, and dispose stores
 * parms as the keeper so the next dialog starts from these values.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Dialog to control image modification by PxIpl noise additions.
 */

class ImageNoiseDialog extends ImageModifyDialog
	implements
		MuiInputee,
		Runnable
{
    ImageNoiseParms parms;

    MuiDoxInput dox_seedmode;

    MuiNumInput ni_variance;
    MuiNumInput ni_probability;


    /**
     * Primary constructor.
     */
    public
    ImageNoiseDialog(
	MuiFrame muiParent,
	ImageObj imageobj,
	ImageVorker imageVorker,
	ImageNoiseParms initParms,		// retain ownership
	int mode_muiobj,
	String displayName
    ) {
	// With no initParms, a clone of the static keeper is used, so edits made here reach the keeper
	// only when dispose calls setKeeper.
	super(
	    muiParent,
	    imageobj,
	    imageVorker,
	    mode_muiobj,
	    displayName,
	    initParms != null ? (ImageModifyParms) initParms
	    : (ImageModifyParms) ImageNoiseParms.getKeeperCopy()
	);
	// Typed view of the superclass parms, read and written by every method below.
	parms = (ImageNoiseParms) super.parms;

	/*
	 * Live mode only for mode 50.
	 */
	if ( mode_muiobj != 50 )
	{
	    // on_live is nulled so that null is what reaches the south button panel.
	    parms.livemode = 0;
	    on_live = null;
	}

	/*
	 * Preview only for mode 49.
	 */
	if ( mode_muiobj != 49 )
	{
	    parms.previewmode = 0;
	    on_preview = null;
	}

	MoiFrases frases = new MoiFrases(this.getClass());

	/*
	 * Identify active area.
	 */
	if ( mode_muiobj == 115 )
	{
	    // Which of ipaoi1, ipaois or ipxoi2 is set here decides the branch run1 takes.
	    ipaois = imageVorker.getDefaultAOISeq();
	    box_aoi = new AOIDescriptionBox(ipaois, "");
	}
	else if ( mode_muiobj == 49 )
	{
	    ipaoi1 = imageVorker.getDefaultAOI();
	    box_aoi = new AOIDescriptionBox(ipaoi1, "");
	}
	else if ( mode_muiobj == 50 )
	{
	    // Both halves of the pair start from the same default AOI.
	    ipxoi2 = new ImageXOIPair(imageVorker.getDefaultAOI(), imageVorker.getDefaultAOI(), 2);
	    box_aoi = new AOIDescriptionBox(ipxoi2, "");
	}

	/*
	 * Make input components.
	 */
	this.imageobj.getImageData();
	dox_op = new MuiDoxInput(
	    this,
	    new RefIntVar(parms.op),
	    -1, true, 0
	);
	// Item values are the operation codes that op passes unchanged to pxip8_noiseadd; code 3 reads
	// probability, and the other four read variance.
	dox_op.addItem(frases, "Add Uniform Noise", 117, true);
	dox_op.addItem(frases, "Add Gaussian Noise", 103, true);
	dox_op.addItem(frases, "Add Rayleigh Noise", 114, true);
	dox_op.addItem(frases, "Add Negative Exponential Noise", 11, true);
	dox_op.addItem(frases, "Set Salt & Pepper Noise", 3, true);
	dox_op.fixVarActive();

	dox_seedmode = new MuiDoxInput(
	    this,
	    new RefIntVar(parms.seedmode),
	    -1, true, 0
	);
	dox_seedmode.addItem(
	    frases, "Consistent Pseudo-Random",
	    0, true
	);
	// Seed mode 0 makes op use seed 0, so repeated runs give the same noise; 115 seeds from the
	// clock plus the slice number.
	dox_seedmode.addItem(
	    frases, "Pseudo-Unique Pseudo-Random",
	    115, true
	);
	dox_seedmode.fixVar();

	// Variance is held to 0 through 10000, shown with two decimals, and steps by 1.
	ni_variance = new MuiNumInput(
	    this,
	    frases,
	    "Noise Variance",
	    null,
	    new RefDblVar(parms.noisevariance),
	    new MoiConstraintDbl(0., 10000.),
	    new MoiStrDbl('f', 2, MuiStyle.intWidth),
	    new MoiIncDecDbl(1.),
	    MuiStyle.intWidth,
	    4259840
	);
	// Probability is held to 0 through 1 and steps by 0.1.
	ni_probability = new MuiNumInput(
	    this,
	    frases,
	    "Noise Probability",
	    null,
	    new RefDblVar(parms.noiseprobability),
	    new MoiConstraintDbl(0. , 1.),
	    new MoiStrDbl('f', 2, MuiStyle.intWidth),
	    new MoiIncDecDbl(.1),
	    MuiStyle.intWidth,
	    4259840
	);
	// Reads the initial input values into parms before setMuiDisable, which tests parms.op.
	getMuiInput();
	setMuiDisable();

	/*
	 * Set content for complex components.
	 */
	MuiPanel pan1 = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(
	    pan1, 0,-1,1,1, GridBagConstraints.EAST, ni_variance
	);
	AwtX.gridBagAdd(
	    pan1, 0,-1,1,1, GridBagConstraints.EAST, ni_probability
	);
	AwtX.gridBagAdd(
	    pan1, 0,-1,1,1, GridBagConstraints.EAST, dox_seedmode
	);

	/*
	 * Dialog layout.
	 */
	swingSetLayout(new BorderLayout());
	swingAdd(
	    BorderLayout.WEST,
	    new MuiBox1(frases, "Operations", dox_op)
	);
	swingAdd(
	    BorderLayout.CENTER,
	    new MuiBorderPanel(
		null, null,
		new MuiBox1(frases, "Parameters", pan1), null, box_aoi
	    )
	);
	swingAdd(
	    BorderLayout.SOUTH,
	    new MuiFlowPanel(
		on_live, on_preview, btn_std,
		abort == null ? null : abort.getComponent()
	    )
	);

	/*
	 * Final dialog setup.
	 */
	pack();
	setDefaultLocation();
	setVisible(true);

	// Only the pair mode of 50 sets ipxoi2, so only that mode gets the watcher on the first AOI's
	// image.
	if ( ipxoi2 != null )
	    super.setVatcher1(ipxoi2.aoi1.io);
    }


    /**
     * Internal cleanup.
     */
    public void
    dispose() {
	// Stores the final parms both as the image context parms and as the keeper that later dialogs
	// clone.
	imagevorker.setImageContextParms(parms);
	ImageNoiseParms.setKeeper(parms);
	super.dispose();
    }


    /**
     * Get dialog values.
     */
    void
    getMuiInput() {
	parms.op = dox_op.getTheVar().get();
	parms.seedmode = dox_seedmode.getTheVar().get();
	parms.noisevariance = ((RefDbl)ni_variance.getTheVar()).get();
	parms.noiseprobability = ((RefDbl)ni_probability.getTheVar()).get();
	super.getMuiInput();
    }


    /**
     * Set relevant dialog components active.
     */
    void
    setMuiDisable() {
	// Variance is active for every operation except 3, and probability only for 3, matching which
	// value op passes.
	ni_variance.setActive(
	    (parms.op != 3), 0
	);
	ni_probability.setActive(
	    (parms.op == 3), 0
	);
	super.setMuiDisable();
    }


    /**
     * Override ancestor to constraing commands.
     */
    public void
    muiAction(Object obj, Object var, Object extra) {
	// In demo, lite or limited mode, standard-button values 1 and 8 are dropped; all other actions
	// reach the superclass with extra replaced by null.
	if ( obj.equals(btn_std) && var instanceof Integer )
	    switch ( ((Integer)var).intValue() )
	    {
	    case 1:
	    case 8:
		if (
		    XxapIpr.isDemoMode(true) ||
		    XxapIpr.isLiteMode(true) ||
		    XxapIpr.isLtdMode(true)
		) return;
	    }
	super.muiAction(obj, var, null);
    }


    /**
     * Apply the noise operation.
     */
    protected void
    run1() {
	// No noise is applied in demo, lite or limited mode.
	if (
	    XxapIpr.isDemoMode(true) ||
	    XxapIpr.isLiteMode(true) ||
	    XxapIpr.isLtdMode(true)
	) return;

	Jpximage src = null;
	Jpximage dst = null;
	Jpximage3 dia = null;
	int slicemax;

	try
	{
	    /*
	     * Build full-dimensioned source and target images.
	     */
	    if ( ipaoi1 != null )
	    {
		// A single AOI is changed in place, so src and dst are the same image.
		slicemax = 1;
		src = ipaoi1.build();
		dst = src;
	    }
	    else if ( ipaois != null )
	    {
		// For a sequence, src starts empty and is redefined on each pass as a 2-D view of one
		// slice; a depth of 10 gives ten op calls for slices 0 to 9.
		dia = ipaois.build3();
		slicemax = dia.wind.zdim();
		src = new Jpximage();
		dst = src;
	    }
	    else
	    {
		slicemax = 1;
		// The pair reads from the first AOI and writes noise into the second.
		src = ipxoi2.build1();
		dst = ipxoi2.build2();
	    }

	    for (int slice = 0; slice < slicemax; ++slice)
	    {
		if ( dia != null )
		{
		    src.pximage_def2from3(dia, 0, 2, slice, 0);
		    // Reports progress as the slice count out of slicemax, passed negated.
		    if ( abort != null ) abort.abortfunc(slice+1, -slicemax);
		}

		op(abort, src, dst, parms, slice);
	    }
	}
	catch (JpxerrnoException e)
	{
	    ErrLog.post(this, e);
	    return;
	}
	finally
	{
	    // Releases the built images on every exit path, including after an error has been posted.
	    if ( dst != null ) dst.destruct();
	    if ( src != null ) src.destruct();
	    if ( dia != null ) dia.destruct();
	}
    }


    private void
    op(
	Jpxabort abort,
	Jpximage src,
	Jpximage dst,
	ImageNoiseParms op_parms,
	int slicenum
    ) throws JpxerrnoException {
	// An empty window in either image posts mesgAOISmall and skips the operation.
	if (
	    dst.wind.xdim() == 0 || dst.wind.ydim() == 0 ||
	    src.wind.xdim() == 0 || src.wind.ydim() == 0
	) {
	    ErrLog.postError(this, mesgAOISmall);
	    return;
	}

	// The cast keeps the low 32 bits of the clock; at time T, slice 2 gets seed (int)T + 2, so
	// each slice gets different noise.
	int seed =
	    op_parms.seedmode == 0 ? 0
		: (int)System.currentTimeMillis() + slicenum;

	// An op code outside these five cases leaves the image unchanged.
	switch (op_parms.op)
	{
	case 117:
	    Jpxipl.pxip8_noiseadd(
		abort, src, dst, 117, seed,
		0, op_parms.noisevariance, 0, 0
	    );
	    break;

	case 103:
	    Jpxipl.pxip8_noiseadd(
		abort, src, dst, 103, seed,
		0, op_parms.noisevariance, 0, 0
	    );
	    break;

	case 114:
	    Jpxipl.pxip8_noiseadd(
		abort, src, dst, 114, seed,
		0, op_parms.noisevariance, 0, 0
	    );
	    break;

	case 11:
	    Jpxipl.pxip8_noiseadd(
		abort, src, dst, 11, seed,
		0, op_parms.noisevariance, 0, 0
	    );
	    break;

	case 3:
	    Jpxipl.pxip8_noiseadd(
		abort, src, dst, 3, seed,
		0, 0, op_parms.noiseprobability, 0
	    );
	    break;
	}
    }


    /**
     * Build a preview substitute image.
     */
    public Object[]
    isSubstitute(Jpximage inputImage) {
	// Returns null, meaning no substitute, when preview is off, in a restricted mode, or when
	// there is no single AOI.
	if ( parms.previewmode == 0 ) return null;
	if (
	    XxapIpr.isDemoMode(true) ||
	    XxapIpr.isLiteMode(true) ||
	    XxapIpr.isLtdMode(true)
	) return null;


	Jpximage aoiImage = null;
	Jpximage dstImage = null;
	Jpximage op_src = null;
	JpixelMem adrsList = null;

	try
	{
	    if ( on_preview != null )
		on_preview.flashLabel(MuiStyle.warnhighlightColor);

	    if ( ipaoi1 == null ) return null;

            // Works on a clone with a fresh ColorSpace from the same hint, so building the preview
            // leaves the dialog's ipaoi1 unchanged.
            ImageAOI1 imageaoi1 = (ImageAOI1) ipaoi1.clone();
            imageaoi1.cs = new ColorSpace(imageaoi1.cs.getHint());

	    Jpximage imageindirect = aoiImage = imageaoi1.build();

            /*
             * Create target image with its own memory.
             */
	    dstImage = new Jpximage();
	    // Allocates xdim * ydim * pixies elements; a 640x480 image with 3 pixies needs 921600.
	    adrsList = new JpixelMem(
		imageindirect.d.pixietype,
		imageindirect.imdim.xdim() * imageindirect.imdim.ydim()
		    * imageindirect.d.pixies
	    );
	    dstImage.pximage_memory3(
		adrsList.getAdrs(), adrsList.getSize(),
		new Jpxy(imageindirect.imdim.xdim(),
		imageindirect.imdim.ydim()),
		0, imageindirect.d.pixietype,
		imageindirect.d.i_bitsused, imageindirect.d.pixies,
		imageindirect.d.pixelhint, 0, 0.f, 0.f, 0
	    );


            /*
             * Set windows.
             *
             * Need to make sure that the source image has the default window 
             * before copying so that the destination image will also have the 
             * default window.
             *
             * Then we can set the proper window for the destination image.
             */
            Jpxywindow savewind = (Jpxywindow) imageindirect.wind.clone();
            // The source window is reset to the default before the copy, so the target gets the
            // default window and is then given the saved window.
            imageindirect.xwind(null, 115);
            Jpxipl.pxip8_copy(null, imageindirect, dstImage);

            dstImage.xwind(savewind, 115);

	    Jpximage op_image = dstImage;
	    if ( !ipaoi1.cs.isAllSlices() )
            {
		op_src = new Jpximage();

		// When only one color slice is chosen, the noise goes to a view of that slice selected by
		// mask 1 << index; index 2 gives mask 4.
		op_src.pximage_colorslice(
		    (Jpximage)dstImage.clone(),
		    0, 1 << ipaoi1.cs.getSliceIndex(),
		    0
		);
		op_image = op_src;
            }

	    // Adds noise in place to the private copy, with no abort handler.
	    op(null, op_image, op_image, parms, 0);


	    /*
	     * Modify real window.
	     */
	    dstImage.xwind((Jpxywindow)inputImage.wind.clone(), 115);

	    // On success the caller receives the image and its backing memory and must release both.
	    Object [] setlist = new Object[2];
	    setlist[0] = dstImage;
	    setlist[1] = adrsList;
	    return setlist;
	}
	catch (JpxerrnoException e)
	{
	    ErrLog.post(this, e);
	    // On error the target and its memory are freed here, since they are not returned.
	    if ( dstImage != null )
		dstImage.destruct();
	    if ( adrsList != null )
		adrsList.free();
	    return null;
	}
	finally
	{
	    // The AOI image and the slice view are freed, and the preview flash is cleared, whether
	    // the method succeeds or fails.
	    if ( aoiImage != null )
		aoiImage.destruct();
	    if ( op_src != null )
		op_src.destruct();
	    if ( on_preview != null )
		on_preview.flashLabel(null);
	}
    }

} // ImageNoiseDialog
