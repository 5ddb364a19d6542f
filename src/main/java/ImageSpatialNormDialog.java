/*
 * Shows a dialog for one spatial operation, shifting an image so its center of mass lands at the
 * window center, and runs it over an area of interest picked by actionid. The constructor sets
 * live or preview mode by actionid and fills exactly one of ipaois, ipaoi1 or ipxoi2 from the
 * imagevorker defaults. run1 builds images from whichever field is set and calls op once per
 * slice. isSubstitute runs the same op on a private copy of ipaoi1 for preview. dispose writes
 * parms back as the keeper.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;

class  ImageSpatialNormDialog extends ImageModifyDialog implements MuiInputee,Runnable
	{

	/**
	 * Field initializers run after the super constructor returns, so this cast sees the parms
	 * object that was handed to super.
	 */
	ImageSpatialNormParms	parms=(ImageSpatialNormParms)super.parms;

	public	ImageSpatialNormDialog(MuiFrame frame,ImageObj image,ImageVorker imagevorker,ImageSpatialNormParms parms,int actionid,String caption)
		{
		// With null parms the dialog edits a clone of the keeper, and dispose later makes that
		// clone the keeper.
		super(frame,image,imagevorker,actionid,caption,parms!=null ? parms : ImageSpatialNormParms.getKeeperCopy());
		// Live mode survives only for actionid 50; otherwise on_live is nulled so the button panel
		// below leaves it out.
		if	(actionid != 50)
			{
			this.parms.livemode = 0;
			on_live = null;
			}
		// Preview survives only for actionid 49, so isSubstitute returns null for every other
		// action id.
		if	(actionid != 49)
			{
			this.parms.previewmode = 0;
			on_preview = null;
			}

		MoiFrases	frases = new MoiFrases(getClass());

			{
			// run1 tests ipaoi1, then ipaois, and otherwise uses ipxoi2, so which field is set
			// here decides its path.
			if	(actionid == 115)
				{
				ipaois = imagevorker.getDefaultAOISeq(7486,true);
				box_aoi = new AOIDescriptionBox(ipaois,"");
				}
			else if	(actionid == 49)
				{
				ipaoi1 = imagevorker.getDefaultAOI(7486,true);
				box_aoi = new AOIDescriptionBox(ipaoi1,"");
				}
			else if	(actionid == 50)
				{
				// In the pair, build1 gives the source and build2 the destination used by run1.
				ipxoi2 = new ImageXOIPair(imagevorker.getDefaultAOI(7486,true),imagevorker.getDefaultAOI(7486,true),2);
				box_aoi = new AOIDescriptionBox(ipxoi2,"");
				}
			}
		// The selector edits a RefIntVar seeded from parms.op, and getMuiInput copies it back into
		// parms.
		dox_op = new MuiDoxInput(this,new RefIntVar(this.parms.op),-1,true,0);
			{
	    	dox_op.addItem(frases,"Shift Center of Mass to Center",115,true);
			}
		dox_op.fixVarActive();

	    getMuiInput();
   		setMuiDisable();

	    MuiBoxN	pnlOps = new MuiBoxN(frases,"Operations",new BorderLayout());
		pnlOps.add("Center",dox_op);
	    MuiBoxN	pnlMain = new MuiBoxN(frases,"Parameters",new GridBagLayout());

	    swingSetLayout(new BorderLayout());
		swingAdd("West",pnlOps);
    	swingAdd("Center",new MuiBorderPanel(null,null,pnlMain,null,box_aoi));
		swingAdd("South",new MuiFlowPanel(on_live,on_preview,btn_std,abort==null ? null : abort.getComponent()));

		pack();
		setDefaultLocation();
		setVisible(true);
		// Only the pair case registers its first AOI's io through setVatcher1, after the dialog is
		// shown.
		if	(ipxoi2 != null)
			{
			super.setVatcher1(ipxoi2.aoi1.io);
			}
		}

    public void dispose()
    	{
		// Saving parms here means the next dialog opened with null parms starts from these values.
		imagevorker.setImageContextParms(parms);
		ImageSpatialNormParms.setKeeper(parms);
		super.dispose();
    	}

    void	getMuiInput()
    	{
		this.parms.op = dox_op.getTheVar().get();
    	super.getMuiInput();
    	}
    void	setMuiDisable()
		{
	    super.setMuiDisable();
		}
	public void muiAction(Object source,Object arg1,Object arg2)
		{
		// Standard-button codes 1 and 8 (1 falls through to 8) are dropped when any of the three
		// XxapIpr mode checks is true. Every other event reaches super, with arg2 replaced by
		// null.
		if	(   (source.equals(btn_std))
			 && (arg1 instanceof Integer)
			)
			{
			switch (((Integer)arg1).intValue())
				{
				case	1 :
				case	8 :
					if	(   (XxapIpr.isDemoMode(true))
						 || (XxapIpr.isLiteMode(true))
						 || (XxapIpr.isLtdMode(true))
						)
						{
						return;
						}
				break;
				}
			}
		super.muiAction(source,arg1,null);
		}


    protected void	run1()
		{
		// This is the same mode gate as muiAction, so run1 does nothing in those modes.
		if	(   (XxapIpr.isDemoMode(true))
			 || (XxapIpr.isLiteMode(true))
			 || (XxapIpr.isLtdMode(true))
			)
			{
			return;
			}
		// One pass serves a single AOI or a pair. A sequence with zdim 5 gives 5 passes, each
		// redefining image from slice ii.
		int indexMax=1;
		Jpximage image = null;
		Jpximage imageaxes = null;
		Jpximage3 image3 = null;

        try {
			if	(ipaoi1 != null)
				{
				// Source and destination are one image, so the shift is written in place.
				imageaxes = image = ipaoi1.build();
				}
			else if	(ipaois != null)
				{
				image3 = ipaois.build3();
				indexMax = image3.wind.zdim();
    			imageaxes = image = new Jpximage();
				}
			else
				{
				image = ipxoi2.build1();
				imageaxes = ipxoi2.build2();
				}

			for	(int ii=0 ; ii<indexMax ; ii++)
				{
				if	(image3 != null)
					{
					image.pximage_def2from3(image3,0,2,ii,0);
					// Progress is reported as slice ii+1 against negative indexMax, for example
					// (3, -5) on the third of 5 slices.
					if	(abort != null)	abort.abortfunc(ii+1,-indexMax);
					}

				op(abort,image,imageaxes,parms);
				}

			}
        catch ( JpxerrnoException e)
            {
            // On error the run stops, and the finally block still releases the built images.
            ErrLog.post(this,e);
            return;
            }
        finally
    		{
			if	(imageaxes != null)	imageaxes.destruct();
			if	(image != null)		image.destruct();
			if	(image3 != null)	image3.destruct();
    		}
		}

	private void op(Jpxabort aa,Jpximage image,Jpximage imageaxes,ImageSpatialNormParms parms)
		throws JpxerrnoException
		{
		// A zero width or height in either window posts mesgAOISmall and leaves the image
		// untouched.
		if	(   (image.wind.xdim()==0)
			 || (image.wind.ydim()==0)
			 || (imageaxes.wind.xdim()==0)
			 || (imageaxes.wind.ydim()==0)
			)
			{
			ErrLog.postError(this,mesgAOISmall);
			return;
			}

		// Only op 115 has a case; any other value does nothing.
		switch (parms.op)
			{
			case	115:
					{
					// Single-element arrays serve as out-parameters for pxip8_masscenter.
					double[]	mass = new double[]{0};
					double[]	centeroid_x = new double[]{0};
					double[]	centeroid_y = new double[]{0};

					Jpxipl.pxip8_masscenter(aa,image,mass,centeroid_x,centeroid_y);
					// Integer division finds the center. With xdim 100 and a centroid x of 30.0,
					// xshift = 50 - 30 = 20.
					int	xshift = (image.wind.xdim()/2) - IntX.round(centeroid_x[0]);
					int	yshift = (image.wind.ydim()/2) - IntX.round(centeroid_y[0]);

					Jpxipl.pxip8_copyshift(aa,image,imageaxes,xshift,yshift);
					}
    			break;
			}
		}


    public Object[]	isSubstitute(Jpximage im)
    	{
    	// With preview off the caller gets no substitute.
    	if	(parms.previewmode == 0)
    		{
    		return null;
    		}

		if	(   (XxapIpr.isDemoMode(true))
			 || (XxapIpr.isLiteMode(true))
			 || (XxapIpr.isLtdMode(true))
			)
			{
			return null;
			}
		Jpximage	image = null;
		Jpximage	imagesub = null;
		Jpximage	image1 = null;
		JpixelMem	pixelsub = null;

        try {
			// The preview label flashes the warning color while computing, and the finally block
			// resets it.
			if	(on_preview != null)
      			{
      			on_preview.flashLabel(MuiStyle.warnhighlightColor);
      			}

			// Preview works only for a single AOI.
			if	(ipaoi1 == null)
				{
				return null;
				}
				{
				// Replacing cs on a clone leaves the dialog's own ipaoi1 unchanged.
				ImageAOI1	aoi1 = ((ImageAOI1)ipaoi1.clone());
				aoi1.cs = new ColorSpace(aoi1.cs.getHint());
				image = aoi1.build();

				imagesub = new Jpximage();
				// The buffer covers the full imdim rather than the window: 640x480 with 3 pixies
				// gives 921600 elements of pixietype.
				pixelsub = new JpixelMem(image.d.pixietype,image.imdim.xdim()*image.imdim.ydim()*image.d.pixies);
				// imagesub maps pixelsub's memory, so the two are returned together and must be
				// released together.
				imagesub.pximage_memory3
					(pixelsub.getAdrs(),
					 pixelsub.getSize(),
					 new Jpxy(image.imdim.xdim(),image.imdim.ydim()),
					 0,
					 image.d.pixietype,
					 image.d.i_bitsused,
					 image.d.pixies,
					 image.d.pixelhint,
					 0,
					 0f,0f,
					 0
					 );
				}

			// The window is saved, image's window is replaced through xwind(null, ...) for the
			// copy, and the saved window is then put on imagesub.
			Jpxywindow	window = (Jpxywindow)image.wind.clone();
			image.xwind(null,115);
			Jpxipl.pxip8_copy(null,image,imagesub);
			imagesub.xwind(window,115);

			Jpximage	imagesubaxes = imagesub;
			// For a single color slice, op runs on a view chosen by bit mask 1<<sliceIndex, so
			// slice 2 gives mask 4.
			if	(ipaoi1.cs.isAllSlices() == false)
				{
				image1 = new Jpximage();
				image1.pximage_colorslice
					(
					(Jpximage)imagesub.clone(),
					0,
					1<<ipaoi1.cs.getSliceIndex(),
					0
					);
				imagesubaxes = image1;
				}
			op(null,imagesubaxes,imagesubaxes,parms);

			// The result takes the caller's window before it is handed back.
			imagesub.xwind((Jpxywindow)im.wind.clone(),115);
			// Ownership of both objects passes to the caller, in the [Jpximage, JpixelMem] order
			// that ImageSubstitutor documents.
			return new Object[]{imagesub,(Object)pixelsub};
            }
        catch ( JpxerrnoException e)
            {
            ErrLog.post(this,e);
			// The substitute buffers are released only on error, because on success they belong to
			// the caller.
			if	(imagesub != null) imagesub.destruct();
			if	(pixelsub != null) pixelsub.free();
            }
        finally
    		{
			if	(image != null) image.destruct();
			if	(image1 != null) image1.destruct();
      		if	(on_preview != null)
      			{
      			on_preview.flashLabel(null);
      			}
			}
		return null;
    	}

	}
