/*
 * Builds a dialog that applies one of four per-slice operations (contrast match, subtractive or
 * ratio background correction, spot mask correction) to a target image using source images chosen
 * through AOIs. The constructor picks a pair, triplet or sequence-pair AOI holder from the
 * operation code, and muiAction replaces that holder when the AOI pick dialog returns a new one.
 * run1 builds images from whichever holder is set and hands them to op, which works one color
 * slice at a time; isSubstitute runs op on a copy of the source for preview. Settings start from,
 * and are stored back into, the ImageNormPairParms keeper.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.WindowEvent;

class ImageNormPairDialog extends ImageModifyDialog implements MuiInputee, Runnable {
	MuiNumInput ni_specklekey;

	/**
	 * Typed view of the superclass parms; instance initializers run after super(...) returns, so
	 * this sees the object passed to the super constructor.
	 */
	ImageNormPairParms parms = (ImageNormPairParms) super.parms;

	public ImageNormPairDialog(MuiFrame parent, ImageObj imageobj, ImageVorker imagevorker
		, ImageNormPairParms parms0, int operation, String title) {
		// With no parms supplied, a copy of the keeper is used, so edits here leave the kept
		// settings alone until dispose stores them.
		super(parent, imageobj, imagevorker, operation, title, (parms0 != null ? parms0 : ImageNormPairParms.getKeeperCopy()));
		
		// Only operation 51 keeps live mode and only operation 50 keeps preview mode; otherwise
		// the mode is zeroed and the button dropped, so the bottom panel receives null in its
		// place.
		if (operation != 51) {
			parms.livemode = 0;
			on_live = null;
		}
		if (operation != 50) {
			parms.previewmode = 0;
			on_preview = null;
		}

		MoiFrases fs = new MoiFrases(this.getClass());

		// Create itself.

		if (operation == 115) {
			// This constructor builds at most one of ipaoi1s, ipaoi2 and ipaoi3, and that choice
			// decides which branch run1, isSubstitute and the AOI button take.
			ipaoi1s = new ImageAOI1SeqPair(imagevorker.getDefaultAOI(), imagevorker.getDefaultAOISeq(), 3);
			box_aoi = new AOIDescriptionBox(ipaoi1s, "");
		}
		else if (operation == 50) {	
			ipaoi2 = new ImageAOIPair(imagevorker.getDefaultAOI(), imagevorker.getDefaultAOI(), 3);
			box_aoi = new AOIDescriptionBox(ipaoi2, "");
		}
		else if (operation == 51) {	
			ipaoi3 = new ImageAOITriplet(imagevorker.getDefaultAOI(), imagevorker.getDefaultAOI(), imagevorker.getDefaultAOI(), 3);
			box_aoi = new AOIDescriptionBox(ipaoi3, "");
		}

		this.imageobj.getImageData();

		// Each item's number is the code that op switches on; the selector starts from parms.op.
		dox_op = new MuiDoxInput(this, new RefIntVar(parms.op), -1, true, 0);
		dox_op.addItem(fs, "Contrast Modify & Match", 99, true);
		dox_op.addItem(fs, "Background Correction, Subtractive", 115, true);
		dox_op.addItem(fs, "Background Correction, Ratio", 114, true);
		dox_op.addItem(fs, "Spot Mask Correction", 97, true);
		dox_op.fixVarActive();

		// Input is pulled first so parms.op holds the selector value before the disable state is
		// applied.
		getMuiInput();
		setMuiDisable();

		MuiBoxN box_operations = new MuiBoxN(fs, "Operations", new BorderLayout());
		box_operations.add("Center", dox_op);

		MuiBoxN box_parameters = new MuiBoxN(fs, "Parameters", new GridBagLayout());

		// complete the panel
		swingSetLayout(new BorderLayout());
		swingAdd("West", box_operations);
		swingAdd("Center", new MuiBorderPanel(null, null, box_parameters, null, box_aoi));
		// abort may be null, in which case no component is added for it.
		swingAdd("South", new MuiFlowPanel(on_live, on_preview, btn_std, (abort == null ? null : abort.getComponent())));
		pack();
		setDefaultLocation();
		setVisible(true);

		// Triplet AOIs pass their first and second images to the watchers, sequence pairs only
		// their first; a plain pair sets neither.
		if (ipaoi3 != null) {
			super.setVatcher1(ipaoi3.aoi1.io);
			super.setVatcher2(ipaoi3.aoi2.io);
		}
		if (ipaoi1s != null) {
			super.setVatcher1(ipaoi1s.aoi1.io);
		}
	}

	@Override
	public void dispose() {
		// Saving to the keeper as well means the next dialog opened without parms starts from
		// these settings.
		imagevorker.setImageContextParms(parms);
		ImageNormPairParms.setKeeper(parms);
		super.dispose();
	}

	@Override
	void getMuiInput() {
		parms.op = dox_op.getTheVar().get();
		super.getMuiInput();
	}

	@Override
	void setMuiDisable() {
		super.setMuiDisable();
	}

	@Override
	public void muiAction(Object source, Object event, Object obj) {
		// A WindowEvent from the pick dialog means it closed, so it is forgotten and the next AOI
		// request makes a new one; a new AOI holder replaces the current one, updates the
		// description box, resets the watchers and nudges preview.
		synchronized (this) {
			if (source instanceof ImageAOIPickDialog) {
				if (event instanceof WindowEvent) {
					dlg_aoi = null;
					return;
				} else if (event instanceof ImageAOIPair) {
					ipaoi2 = (ImageAOIPair) event;
					box_aoi.setNewAOI(ipaoi2);
					// A pair clears both watchers, unlike the triplet, which watches its first two
					// images.
					super.setVatcher1(null);
					super.setVatcher2(null);
					nudgePreviewMode();
					return;
				}
				else if (event instanceof ImageAOITriplet) {
					ipaoi3 = (ImageAOITriplet) event;
					box_aoi.setNewAOI(ipaoi3);
					super.setVatcher1(ipaoi3.aoi1.io);
					super.setVatcher2(ipaoi3.aoi2.io);
					nudgePreviewMode();
					return;
				}
				else if (event instanceof ImageAOI1SeqPair && ipaoi1s != null) {
					ipaoi1s = (ImageAOI1SeqPair) event;
					box_aoi.setNewAOI(ipaoi1s);
					super.setVatcher1(ipaoi1s.aoi1.io);
					nudgePreviewMode();
					return;
				}
			}
		}
		// Buttons 1 and 8 stop here in demo, lite or limited mode and otherwise go on to the
		// superclass; button 4 reopens the existing pick dialog or makes one for the current
		// holder and always returns without reaching the superclass.
		if (source.equals(btn_std) && event instanceof Integer) {
			int choice = ((Integer) event).intValue();
			switch (choice) {
				case 1: 
				case 8:
					// Restricted editions do not run these actions.
					if(XxapIpr.isDemoMode(true))return;
					if(XxapIpr.isLiteMode(true))return;
					if(XxapIpr.isLtdMode(true))return;
					break;
				case 4:
					synchronized (this) {
						if (dlg_aoi != null) dlg_aoi.setVisible(true);
						else if (ipaoi2 != null) dlg_aoi = new ImageAOIPickDialog(this, this, imagevorker, ipaoi2, 150995072);
						else if (ipaoi3 != null) dlg_aoi = new ImageAOIPickDialog(this, this, imagevorker, ipaoi3, 150995072);
						else if (ipaoi1s != null) dlg_aoi = new ImageAOIPickDialog(this, this, imagevorker, ipaoi1s, 150995072);
						return;
					}
			}
		}
		super.muiAction(source, event, null);
	}
	
	@Override
	protected void run1() {
		// Restricted modes skip the compute entirely.
		if(XxapIpr.isDemoMode(true))return;
		if(XxapIpr.isLiteMode(true))return;
		if(XxapIpr.isLtdMode(true))return;
		Jpximage target = null;
		Jpximage source = null;
		Jpximage source2 = null;
		Jpximage3 outstanding3 = null;
		Jpximage outstanding2 = null;
		JpixelMem mem = null;
		try {
			// With a pair, source and source2 are the same image, so op uses one source in both
			// roles.
			if (ipaoi2 != null) {
				target = ipaoi2.build1();
				source = source2 = ipaoi2.build2();
				op(abort, target, source, source2, parms);
			} else if (ipaoi3 != null) {
				target = ipaoi3.build1of3();
				source = ipaoi3.build2of3();
				source2 = ipaoi3.build3of3();
				op(abort, target, source, source2, parms);
			} else if (ipaoi1s != null) {
				// Build the target image.
				target = ipaoi1s.build1();  // must destruct
				// Create a correct working target.
				int targetsize = target.imdim.sex * target.imdim.sey * target.d.pixies;
				// Room for the whole target, e.g. 640 x 480 with 3 pixies needs 921600 elements.
				mem = new JpixelMem(target.d.pixietype, targetsize);
				// worktarget is also held in source, so the finally block releases it.
				Jpximage worktarget = source = new Jpximage();
				worktarget.pximage_memory3(mem.getAdrs(), mem.getSize(),
				   new Jpxy(target.imdim.xdim(), target.imdim.ydim()),
				   0, target.d.pixietype, target.d.i_bitsused, target.d.pixies, 0, 0, 0.0f, 0.0f, 0);
				// copy target to worktarget
				Jpxipl.pxip8_copy(abort, target, worktarget);
				// Build the compare images.
				outstanding3 = ipaoi1s.build2();
				outstanding2 = new Jpximage();
				// Perform the compute.
				for (int i = 0; i < outstanding3.wind.sez - outstanding3.wind.nwz; ++i) {
					// Each pass views plane i of the sequence and feeds it as both sources to op
					// on worktarget, so every plane acts on the result of the previous ones; a z
					// window from 0 to 5 gives five passes.
					outstanding2.pximage_def2from3(outstanding3, 0, 2, i, 0);
					op(abort, worktarget, outstanding2, outstanding2, parms);
				}
			}
		}
		catch (JpxerrnoException e) {
				// The error is logged, and the finally block still releases every image and the
				// memory built so far.
				ErrLog.post(this, e);
		} finally {
			if (target != null)
				target.destruct();
			if (source != null)
				source.destruct();
			if (source2 != null)
				source2.destruct();
			if (outstanding3 != null)
				outstanding3.destruct();
			if (outstanding2 != null)
				outstanding2.destruct();
			if (mem != null)
				mem.free();
		}
	}

	/** Applies the selected operation to each color slice of the images. */
	private void op(Jpxabort abort1, Jpximage target, Jpximage source, Jpximage source2, ImageNormPairParms parms) throws JpxerrnoException {

		// A zero width or height in any of the three windows posts mesgAOISmall and leaves the
		// images untouched.
		if      (target.wind.xdim() == 0 
			|| target.wind.ydim() == 0
			|| source.wind.xdim() == 0
			|| source.wind.ydim() == 0
			|| source2.wind.xdim() == 0
			|| source2.wind.ydim() == 0)
			{
			ErrLog.postError(this, mesgAOISmall);
			return;
		}

		/* foreach slice op slice
		 */
		for (int n_slice = 0; n_slice < target.d.pixies; ++n_slice) {
			Jpximage target_slice = null;
			Jpximage source_slice = null;
			Jpximage source2_slice = null;
			try {
				target_slice = new Jpximage();
				source_slice = new Jpximage();  
				source2_slice = new Jpximage();  
				// Mask 1 << n_slice picks a single color, e.g. slice 2 gives mask 4; views are
				// built on clones and destructed after each pass.
				target_slice.pximage_colorslice((Jpximage) target.clone(), 0, 1 << n_slice, 0);
				source_slice.pximage_colorslice((Jpximage) source.clone(), 0, 1 << n_slice, 0);
				source2_slice.pximage_colorslice((Jpximage) source2.clone(), 0, 1 << n_slice, 0);
				// Codes 114 and 115 share one call that receives the code itself; any other code
				// leaves the slices unchanged.
				switch (parms.op) {
					case 99:
						Jpxipl.pxip8_contrastmatch(abort1, target_slice, source_slice, source2_slice);
						break;
					case 114: case 115:
						Jpxipl.pxip8_normalizebackground(abort1, target_slice, source_slice, source2_slice, parms.op);
						break;					
					case 97: 
						Jpxipl.pxip8_normalizespecklemask2(abort1, target_slice, source_slice, source2_slice, 0, 0);
						break;
				}
			} finally {
				if (target_slice != null) target_slice.destruct();
				if (source_slice != null) source_slice.destruct(); 
				if (source2_slice != null) source2_slice.destruct(); 
			}
		}
	}

	@Override
	public Object[] isSubstitute(Jpximage imageorg) { 
		// Returns null, meaning no substitute, when preview is off, in restricted modes, without a
		// pair AOI or when the images cannot be built.
		if(parms.previewmode == 0) return null;

		if(XxapIpr.isDemoMode(true))return null;
		if(XxapIpr.isLiteMode(true))return null;
		if(XxapIpr.isLtdMode(true))return null;

		Jpximage target = null;
		Jpximage source = null;
		Jpximage worksource = null;
		Jpximage sourceslice = null;
		Jpximage targetslice = null;
		JpixelMem mem = null;
		try {
			if (on_preview != null) on_preview.flashLabel(MuiStyle.warnhighlightColor);

			if (ipaoi2 == null) return null;
			// The clone gets fresh ColorSpace objects made from the same hints before the images
			// are built from it.
			ImageAOIPair aoiPair = (ImageAOIPair) ipaoi2.clone();
			aoiPair.aoi1.cs = new ColorSpace(aoiPair.aoi1.cs.getHint());
			aoiPair.aoi2.cs = new ColorSpace(aoiPair.aoi2.cs.getHint());
			try {
				target = aoiPair.build1();
				source = aoiPair.build2();
			} catch (IllegalArgumentException e) {
				return null;
			}

			// Create a correct working copy of the source.
			worksource = new Jpximage();
			// Sized from the full image dimensions, not the window, so the copy below fits.
			int worksize = source.imdim.xdim() * source.imdim.ydim() * source.d.pixies;
			mem = new JpixelMem(source.d.pixietype, worksize);
			worksource.pximage_memory3(mem.getAdrs(), mem.getSize(),
			   new Jpxy(source.imdim.xdim(), source.imdim.ydim()),
			   0, source.d.pixietype, source.d.i_bitsused, source.d.pixies, source.d.pixelhint, 0, 0.0f, 0.0f, 0);

			// The source window is saved and source is rewindowed with null for the copy, then the
			// saved window is set on worksource so op sees the AOI region.
			Jpxywindow wind2 = (Jpxywindow) source.wind.clone();
			source.xwind(null, 115);
			Jpxipl.pxip8_copy(null, source, worksource);
			worksource.xwind(wind2, 115);

			Jpximage source_operand = worksource;
			Jpximage target_operand = target;
			/* Operate on no more than the selected slice, the other slices will remain unmodified. */
			if (ipaoi2.aoi2.cs.isAllSlices() == false) {
				sourceslice = new Jpximage();
				sourceslice.pximage_colorslice((Jpximage) worksource.clone(), 0, 1 << ipaoi2.aoi2.cs.getSliceIndex(), 0);
				source_operand = sourceslice;
			}
			if (ipaoi2.aoi1.cs.isAllSlices() == false) {
				targetslice = new Jpximage();
				targetslice.pximage_colorslice((Jpximage) target.clone(), 0, 1 << ipaoi2.aoi1.cs.getSliceIndex(), 0);
				target_operand = targetslice;
			}
			op(null, target_operand, source_operand, source_operand, parms);
			// The result takes the window of imageorg, and worksource and mem go to the caller, so
			// they are released here only on error.
			worksource.xwind((Jpxywindow) imageorg.wind.clone(), 115);
			return new Object[]{worksource, mem};
		} catch (JpxerrnoException e) {
			 ErrLog.post(this, e);
			 if (worksource != null) worksource.destruct();
			 if (mem != null) mem.free();
			 return null;
		} finally {
			if (target != null) target.destruct();
			if (source != null) source.destruct();
			if (sourceslice != null) sourceslice.destruct();
			if (targetslice != null) targetslice.destruct();
			// Clears the warning flash started on entry, whichever way the method leaves.
			if (on_preview != null) on_preview.flashLabel(null);
		}
	}
}
