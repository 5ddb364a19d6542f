/*
 * Builds and runs a dialog that applies gain-and-offset normalization to image areas of interest:
 * two reference AOIs (SrcA, SrcB) and a third image mapped by target*(C-A)/(B-A), where the target
 * is the mean, max or min of SrcB. The live argument decides which AOI set the constructor builds:
 * a triplet written back into its third AOI, a quadruple with a separate fourth destination, or
 * two AOIs plus a sequence whose planes are each normalized in place. run1 and the preview path
 * isSubstitute both build Jpximage objects from that set and hand them to normalizeSlices, which
 * loops over color components and asks getGainTarget for the level. Parms come from, and on
 * dispose go back to, the shared keeper in ImageNormTripletParms.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.WindowEvent;

//
//
// CLASS ImageNormTripletDialog
//
//
class ImageNormTripletDialog extends ImageModifyDialog implements MuiInputee, Runnable {

    /**
     * This field initializer runs after the super constructor returns, so it picks up whatever
     * parms object the base class stored, either the caller's or a fresh keeper copy.
     */
    ImageNormTripletParms parms = (ImageNormTripletParms)super.parms;

    ///////////////
    //  FIELDS
    ///////////////

    MuiDoxInput dox_target;
	
//
//	 Constructor
//
	
	 public ImageNormTripletDialog(MuiFrame par,
								   ImageObj imgobj,
								   ImageVorker imgvw,
								   ImageNormTripletParms parms, int live, String title)
	{
		// A null parms argument is replaced by a clone of the keeper, so the dialog never edits
		// the keeper object itself.
		super(par, imgobj, imgvw, live, title, parms != null ? parms : ImageNormTripletParms.getKeeperCopy());

		// Live mode is kept only for live == 51 and preview only for live == 50; otherwise the
		// mode is zeroed and the button removed, which also makes isSubstitute return null at
		// once.
		if (live != 51) {
			this.parms.livemode = 0;
			on_live = null;
		}
        if (live != 50) {
            this.parms.previewmode = 0;
            on_preview = null;
        }

        MoiFrases mui = new MoiFrases(getClass());

        // Exactly one of ipaoi4, ipaoi2s or ipaoi3 is set here, and run1, muiAction and
        // isSubstitute branch on which one is non-null; each starts from the viewer's default AOI.
        if (live == 51) {
            ipaoi4 = new ImageAOIQuadruple(imgvw.getDefaultAOI(), imgvw.getDefaultAOI(), imgvw.getDefaultAOI(), imgvw.getDefaultAOI(), 3);
            box_aoi = new AOIDescriptionBox(ipaoi4, "");
		}
		else if (live == 115) {
			ipaoi2s = new ImageAOI1SeqTriplet(imgvw.getDefaultAOI(), imgvw.getDefaultAOI(), imgvw.getDefaultAOISeq(), 3);
			box_aoi = new AOIDescriptionBox(ipaoi2s, "");
		}
		else if (live == 50) {
			 ipaoi3 = new ImageAOITriplet(imgvw.getDefaultAOI(), imgvw.getDefaultAOI(), imgvw.getDefaultAOI(), 3);
			 box_aoi = new AOIDescriptionBox(ipaoi3, "");
		}

        imageobj.getImageData();

//
// Modes
//

        dox_op = new MuiDoxInput(this, new RefIntVar(this.parms.op), -1, true, 0);

        // the high byte of each operation code selects the normalization target
        if (live == 51) {
			// The value stored for each item is the operation code; with 24942 >>> 8 = 97 = 'a',
			// 28014 >>> 8 = 'm' and 19822 >>> 8 = 'M', the shift in normalizeSlices recovers the
			// target letter.
			dox_op.addItem(mui, "Gain & Offset Normalization: MeanSrcB*(SrcC-SrcA)/(SrcB-SrcA)", 24942, true);
			dox_op.addItem(mui, "Gain & Offset Normalization: MaxSrcB*(SrcC-SrcA)/(SrcB-SrcA)", 28014, true);
			dox_op.addItem(mui, "Gain & Offset Normalization: MinSrcB*(SrcC-SrcA)/(SrcB-SrcA)", 19822, true);
		}
		else{
			dox_op.addItem(mui, "Gain & Offset Normalization: MeanSrcB*(Dst-SrcA)/(SrcB-SrcA)", 24942, true);
			dox_op.addItem(mui, "Gain & Offset Normalization: MaxSrcB*(Dst-SrcA)/(SrcB-SrcA)", 28014, true);
			dox_op.addItem(mui, "Gain & Offset Normalization: MinSrcB*(Dst-SrcA)/(SrcB-SrcA)", 19822, true);
		}

		// Initial selection comes from the parms op passed into the RefIntVar, so a restored
		// keeper reopens on the last chosen formula.
		dox_op.fixVarActive();
///
//  Target
///
		dox_target = new MuiDoxInput(this, new RefIntVar(this.parms.target), -1, true, 16384);

		dox_target.addHead(mui, "Normalization Target:", null, "Normalization Target: ", 0, true);

		// These item values are the same letters getGainTarget tests for: 'a' mean, 'm' max, 'M'
		// min.
		dox_target.addItem(mui, "Mean Value of SrcB", 'a', true);
		dox_target.addItem(mui, "Max Value of SrcB", 'm', true);
		dox_target.addItem(mui, "Min Value of SrcB", 'M', true);


        dox_target.fixVar();
		
		// Pulls the control values into parms once before the dialog is shown, so parms.op matches
		// the selection even if the user changes nothing.
		getMuiInput();
		setMuiDisable();

//
//   Place the objects in the dialog
// 

		// Operations
		MuiBoxN boxop = new MuiBoxN(mui, "Operations", new BorderLayout());
		boxop.add(BorderLayout.CENTER, dox_op);

		// specific parameters
		MuiBoxN boxparameters = new MuiBoxN(mui, "Parameters", new GridBagLayout());


		swingSetLayout(new BorderLayout());

		swingAdd(BorderLayout.WEST, boxop);
		swingAdd(BorderLayout.CENTER, new MuiBorderPanel(null, null, boxparameters, null, box_aoi));

		// The flow panel receives on_live and on_preview, which may have been set to null above
		// when the mode does not apply.
		swingAdd(BorderLayout.SOUTH, new MuiFlowPanel(on_live, on_preview, btn_std, abort==null ? null : abort.getComponent()));

		pack();
		setDefaultLocation();
		setVisible(true);

        // Watchers are attached only after the dialog is visible; the quadruple watches its three
        // source AOIs but not the fourth destination, and the sequence set watches its two
        // reference AOIs.
        if (ipaoi4!=null) {

			super.setVatcher1(ipaoi4.aoi1.io);
			super.setVatcher2(ipaoi4.aoi2.io);
			super.setVatcher3(ipaoi4.aoi3.io);
		}

		if (ipaoi2s!=null) {

			super.setVatcher1(ipaoi2s.aoi1.io);
			super.setVatcher2(ipaoi2s.aoi2.io);
		}
	}



///////////////////////
//  dispose Override
///////////////////////

	@Override
	public void dispose() {

		// Saving into both the viewer context and the keeper lets the next dialog opened with null
		// parms start from these settings.
		imagevorker.setImageContextParms(parms);
        ImageNormTripletParms.setKeeper(parms);

        super.dispose();
    }


//////////////
//  input
//////////////

	@Override
	void getMuiInput() {

		// Only op is read back here; the target used at run time is taken from op's high byte, not
		// from parms.target.
		parms.op = dox_op.getTheVar().get();
		super.getMuiInput();
	}


	@Override
	void setMuiDisable() {

        // Adds nothing to the base behaviour.
        super.setMuiDisable();
    }


	///////////////////////////////
	//       muiAction
	///////////////////////////////

	@Override
	public void muiAction(Object source, Object obj, Object info) {


		// AOI pick dialog events are handled under the same lock as the button code that creates
		// dlg_aoi, so the dialog reference is not replaced while being tested.
		synchronized (this) {
			if (source instanceof ImageAOIPickDialog) {

				if (obj instanceof WindowEvent) {

					// Clearing the reference after a window event makes the next AOI button press
					// build a new pick dialog instead of showing this one.
					dlg_aoi = null;

					return;
				}
				else if (obj instanceof ImageAOITriplet) {

					ipaoi3 = (ImageAOITriplet) obj;
					box_aoi.setNewAOI(ipaoi3);

					// A plain triplet has no watchers, so all three are cleared.
					super.setVatcher1(null);
					super.setVatcher2(null);
					super.setVatcher3(null);

					nudgePreviewMode();

					return;
				}
                else if (obj instanceof ImageAOIQuadruple) {

                    ipaoi4 = (ImageAOIQuadruple) obj;
					box_aoi.setNewAOI(ipaoi4);


                    super.setVatcher1(ipaoi4.aoi1.io);
                    super.setVatcher2(ipaoi4.aoi2.io);
                    super.setVatcher3(ipaoi4.aoi3.io);

                    nudgePreviewMode();

                    return;
				}
				else if (obj instanceof ImageAOI1SeqTriplet) {

					// A sequence triplet is accepted only when the dialog was opened for one;
					// otherwise control falls past this block to super.muiAction.
					if (ipaoi2s!=null) {


                        ipaoi2s = (ImageAOI1SeqTriplet) obj;
						box_aoi.setNewAOI(ipaoi2s);


							super.setVatcher1(ipaoi2s.aoi1.io);
							super.setVatcher2(ipaoi2s.aoi2.io);

						nudgePreviewMode();

						return;
					}
				}
			}
		}


		if (source.equals(btn_std) && obj instanceof Integer) {

			switch ( ((Integer)obj).intValue() ) {

				case 4:
                    synchronized (this) {

                        if (dlg_aoi != null) {

                            dlg_aoi.setVisible(true);

                        } else {

							// The pick dialog is built for whichever AOI set is non-null, checked
							// in the order triplet, quadruple, sequence.
							if (ipaoi3 != null)
                        		dlg_aoi = new ImageAOIPickDialog(this, this, imagevorker, ipaoi3, 150995072);
                        	else if (ipaoi4 != null)
								dlg_aoi = new ImageAOIPickDialog(this, this, imagevorker, ipaoi4, 150995072);
							else if (ipaoi2s != null)
						 		dlg_aoi = new ImageAOIPickDialog(this, this, imagevorker, ipaoi2s, 150995072);

						}


                    }

					return;

                case 1:
                case 8:

					// Codes 1 and 8 are swallowed in demo, lite or limited modes; in every other
					// mode they, like any other code, reach the base handler.
					if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true)) return;
            }
        }

        super.muiAction(source, obj, null);
    }
    
	
//
// run1
//
	 @Override
	 protected void run1() {

		// The same mode check as for buttons 1 and 8 stops processing here too.
		if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true)) return;


        Jpximage aoi1 = null;
        Jpximage aoi2 = null;
        Jpximage aoi3 = null;
        Jpximage aoi4 = null;

        Jpximage dst = null;

		Jpximage3 aoi3_3 = null;
        Jpximage slice_aoi3 = null;

        JpixelMem mz = null;
        JpixelMem mz2 = null;


		try {

			if (ipaoi3 != null) {

				aoi1 = ipaoi3.build1of3();
				aoi2 = ipaoi3.build2of3();
				aoi3 = ipaoi3.build3of3();

				// Destination and third AOI are the same object, so the result overwrites SrcC;
				// the finally block tests dst != aoi3 so that object is destructed only once.
				dst = aoi3;

                normalizeSlices(abort, aoi1, aoi2, aoi3, dst, parms);
            }
            else
            if (ipaoi4 != null) {

                aoi1 = ipaoi4.build1of4();
                aoi2 = ipaoi4.build2of4();
                aoi3 = ipaoi4.build3of4();

                dst = ipaoi4.build4of4();

                normalizeSlices(abort, aoi1, aoi2, aoi3, dst, parms);
			}
			else
			if (ipaoi2s != null) {

				// the first two AOIs are copied into private buffers,
				// then each plane of the sequence is normalized in place
				aoi1 = ipaoi2s.build1();

				// Buffer length is sex*sey*pixies elements of the AOI's pixel type, e.g. 640*480*3
				// = 921600 for three components.
				mz = new JpixelMem(aoi1.d.pixietype, aoi1.imdim.sex*aoi1.imdim.sey*aoi1.d.pixies);

				aoi2 = new Jpximage();
				aoi2.pximage_memory3(mz.getAdrs(), mz.getSize(), new Jpxy(aoi1.imdim.xdim(), aoi1.imdim.ydim()), 0, aoi1.d.pixietype, aoi1.d.i_bitsused, aoi1.d.pixies, 0, 0, 0.0F, 0.0F, 0);

                Jpxipl.pxip8_copy(abort, aoi1, aoi2);

                aoi3 = ipaoi2s.build2();

				mz2 = new JpixelMem(aoi3.d.pixietype, aoi3.imdim.sex*aoi3.imdim.sey*aoi3.d.pixies);

				aoi4 = new Jpximage();
				aoi4.pximage_memory3(mz2.getAdrs(), mz2.getSize(), new Jpxy(aoi3.imdim.xdim(), aoi3.imdim.ydim()), 0, aoi3.d.pixietype, aoi3.d.i_bitsused, aoi3.d.pixies, 0, 0, 0.0F, 0.0F, 0);

                Jpxipl.pxip8_copy(abort, aoi3, aoi4);

                aoi3_3 = ipaoi2s.build3();

                slice_aoi3 = new Jpximage();

                // Runs sez - nwz times, e.g. 10 planes for sez 10 and nwz 0; slice_aoi3 is
                // redefined to plane i each pass and passed as both source and destination.
                for (int i = 0; i < aoi3_3.wind.sez-aoi3_3.wind.nwz; i++) {

                    slice_aoi3.pximage_def2from3(aoi3_3, 0, 2, i, 0);

                    // The two private copies act as SrcA and SrcB for every plane.
                    normalizeSlices(abort, aoi2, aoi4, slice_aoi3, slice_aoi3, parms);
                }

            }
        }
        catch (JpxerrnoException jpxTabErr) {
            // Errors are posted and the method returns; the finally block still releases every
            // image and buffer that was created.
            ErrLog.post(this, jpxTabErr);
            return;
        }
        finally {

            if (aoi1 != null) aoi1.destruct();
            if (aoi2 != null) aoi2.destruct();
            if (aoi3 != null) aoi3.destruct();

            if (aoi4 != null) aoi4.destruct();

            if (dst != null && dst != aoi3) dst.destruct();

            if (aoi3_3 != null) aoi3_3.destruct();

            if (slice_aoi3 != null) slice_aoi3.destruct();

            if (mz != null) mz.free();
            if (mz2 != null) mz2.free();
        }
	}


//
// normalize Slices
//
	 // each color slice is normalized separately
	 private void normalizeSlices(Jpxabort abort,
						  Jpximage aoi1,
						  Jpximage aoi2,
						  Jpximage aoi3,
						  Jpximage dst,
						  ImageNormTripletParms parms)
								throws JpxerrnoException {

		// Any empty window among the four images posts the AOI-too-small message and nothing is
		// processed.
		if (aoi1.wind.xdim()==0 || aoi1.wind.ydim()==0 ||
			aoi2.wind.xdim()==0 || aoi2.wind.ydim()==0 ||
			aoi3.wind.xdim()==0 || aoi3.wind.ydim()==0 ||
			dst.wind.xdim()==0  || dst.wind.ydim()==0) {

			ErrLog.postError(this, mesgAOISmall);

			return;
		}

        // Component count comes from aoi1 only; for three components the slice masks are 1, 2 and
        // 4.
        for (int i = 0; i < aoi1.d.pixies; i++) {

            Jpximage slice_aoi1 = null;
            Jpximage slice_aoi2 = null;
            Jpximage slice_aoi3 = null;
            Jpximage slice_dst = null;

            try {

                slice_aoi1 = new Jpximage();
                slice_aoi2 = new Jpximage();
                slice_aoi3 = new Jpximage();
                slice_dst  = new Jpximage();

                // Each slice is taken from a clone, so the four images passed in are not
                // reconfigured and are released separately by the caller.
                slice_aoi1.pximage_colorslice((Jpximage) aoi1.clone(), 0, 1 << i, 0);
                slice_aoi2.pximage_colorslice((Jpximage) aoi2.clone(), 0, 1 << i, 0);
                slice_aoi3.pximage_colorslice((Jpximage) aoi3.clone(), 0, 1 << i, 0);
                slice_dst.pximage_colorslice((Jpximage) dst.clone(), 0, 1 << i, 0);

                // Only the three known codes do work; any other op leaves the slice unchanged.
                switch(parms.op) {

                    case 19822:
                    case 24942:
                    case 28014:
                        // The target is measured on the SrcB slice of the current component, so
                        // each color gets its own level.
                        Jpxipl.pxip8_tripletnormalize(abort, slice_aoi1, slice_aoi2, slice_aoi3, slice_dst, getGainTarget(slice_aoi2, parms.op >>> 8), 0);
                        break;
                }
			}
			finally {

			// Slices are destructed every pass, including when the normalize call throws.
			if (slice_aoi1 != null) slice_aoi1.destruct();
			if (slice_aoi2 != null) slice_aoi2.destruct();
			if (slice_aoi3 != null) slice_aoi3.destruct();
			if (slice_dst != null) slice_dst.destruct();
			}
        }
    }


///////////////
//getGainTarget
///////////////

    // gainTarget: 'a' mean, 'm' max, 'M' min pixel value of aoi2
    private int getGainTarget(Jpximage aoi2, int gainTarget) throws JpxerrnoException {

        int gain = 0;

        // Mean is sum[0] divided by the window area and rounded; e.g. a sum of 51200 over a 16x16
        // window gives 200.
        if (gainTarget == 'a') {

            double[] sum = { 0 };
            double[] sx = { 0 };
            double[] sy = { 0 };

            Jpxipl.pxip8_masscenter(null, aoi2, sum, sx, sy);
            gain = IntX.round(sum[0] / (aoi2.wind.xdim() * aoi2.wind.ydim()));
        }


        if (gainTarget == 'm' || gainTarget == 'M') {

            // One bin per possible value, e.g. 256 bins for 8 bits used.
            int bins = (1 << aoi2.d.i_bitsused);
            int[] histo = new int[bins];
            int index = 0;

            Jpxipl.pxip8_histab2(null, aoi2, histo, bins);

            // For 'M' the loop stops at the first occupied bin, giving the minimum; for 'm' it
            // keeps going and ends on the last occupied bin, giving the maximum. Pixels only in
            // 10..200 give 10 and 200.
            for (; index < bins; index++) {

                int n = histo[index];

                if (n!=0) {
                    gain = index;
                    if (gainTarget == 'M') break;
                }
            }
        }

        // Zero is returned when the histogram is empty or the letter matches none of 'a', 'm',
        // 'M'.
        return gain;
    }



//
//
//	 public Object[] isSubstitute(Jpximage imi)
//
	/* Object array -
		[0] - Jpximage preview output
		[1] - JpixelMem preview pixels
	*/
 	@Override
 	public Object[] isSubstitute(Jpximage imi) {

		// Preview needs previewmode set, which the constructor keeps only for live == 50, and a
		// triplet AOI set (checked below).
		if (parms.previewmode == 0) return null; 
				
		if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true)) return null;

		
		Jpximage aoi1 = null;
		Jpximage aoi2 = null;
		Jpximage aoi3 = null;

		Jpximage dst = null;

        Jpximage slice_aoi1 = null;
        Jpximage slice_aoi2 = null;
        Jpximage slice_aoi3 = null;

		JpixelMem mz = null;


		try {
			
			// The preview label is highlighted during the computation and reset in finally on
			// every path.
			if (on_preview != null)
				on_preview.flashLabel(MuiStyle.warnhighlightColor);
			
			if (ipaoi3 == null) return null;

			// The clone gets each of its three color spaces rebuilt from just its hint; the
			// original's slice choice is applied separately below through isAllSlices and
			// getSliceIndex on ipaoi3.
			ImageAOITriplet aoiTripletClone = (ImageAOITriplet) ipaoi3.clone();

			aoiTripletClone.aoi1.cs = new ColorSpace( aoiTripletClone.aoi1.cs.getHint());
			aoiTripletClone.aoi2.cs = new ColorSpace( aoiTripletClone.aoi2.cs.getHint());
			aoiTripletClone.aoi3.cs = new ColorSpace( aoiTripletClone.aoi3.cs.getHint());

			try{
                aoi1 = aoiTripletClone.build1of3();
                aoi2 = aoiTripletClone.build2of3();
                aoi3 = aoiTripletClone.build3of3();
			}
			catch(java.lang.IllegalArgumentException e){
				// An AOI that cannot be built yields no preview rather than an error.
				return null;
			}
			


            dst = new Jpximage();

            mz = new JpixelMem(aoi3.d.pixietype, aoi3.imdim.xdim()*aoi3.imdim.ydim()*aoi3.d.pixies);

			dst.pximage_memory3(mz.getAdrs(), mz.getSize(), new Jpxy(aoi3.imdim.xdim(), aoi3.imdim.ydim()), 0, aoi3.d.pixietype, aoi3.d.i_bitsused, aoi3.d.pixies, aoi3.d.pixelhint, 0, 0.0F, 0.0F, 0);

			// The window must be saved first because aoi3's window is replaced before the copy;
			// dst then receives that saved window.
			Jpxywindow wind_orig = (Jpxywindow) aoi3.wind.clone(); 

        	aoi3.xwind(null, 115);

            Jpxipl.pxip8_copy(null, aoi3, dst);
			
            dst.xwind(wind_orig, 115);

            Jpximage opDst = dst;
            Jpximage opSrc1 = aoi1;
            Jpximage opSrc2 = aoi2;

            // When the AOI names a single slice, only that component is normalized, e.g. slice
            // index 2 gives mask 4.
            if (!ipaoi3.aoi3.cs.isAllSlices()) {

                slice_aoi3 = new Jpximage();
                slice_aoi3.pximage_colorslice((Jpximage) dst.clone(), 0, 1 << ipaoi3.aoi3.cs.getSliceIndex(), 0);
				opDst = slice_aoi3;
            }

            if (!ipaoi3.aoi2.cs.isAllSlices()) {

                slice_aoi2 = new Jpximage();
                slice_aoi2.pximage_colorslice((Jpximage) aoi2.clone(), 0, 1 << ipaoi3.aoi2.cs.getSliceIndex(), 0);
				opSrc2 = slice_aoi2;
            }

            if (!ipaoi3.aoi1.cs.isAllSlices()) {

                slice_aoi1 = new Jpximage();
                slice_aoi1.pximage_colorslice((Jpximage) aoi1.clone(), 0, 1 << ipaoi3.aoi1.cs.getSliceIndex(), 0);
				opSrc1 = slice_aoi1;
            }

			// opDst is dst or a slice of a clone of dst, so the normalized pixels land in mz
			// either way.
			normalizeSlices(null, opSrc1, opSrc2, opDst, opDst, parms);
			
			dst.xwind((Jpxywindow) imi.wind.clone(), 115);

			
			// dst and mz are left alive on success; the caller takes ownership of both.
			return new Object[] { dst, mz };
		}
		catch(JpxerrnoException jpxtabErr) {

            ErrLog.post(this, jpxtabErr);

            // On error the output image and its pixels are released here, since the finally block
            // does not touch them.
            if (dst != null) dst.destruct();
            if (mz != null) mz.free();
			
			return null;
        }
        finally {

            if (aoi1 != null) aoi1.destruct();
            if (aoi2 != null) aoi2.destruct();
            if (aoi3 != null) aoi3.destruct();

            if (slice_aoi1 != null) slice_aoi1.destruct();

            if (slice_aoi2 != null) slice_aoi2.destruct();

            if (slice_aoi3 != null) slice_aoi3.destruct();

            if (on_preview != null)
                on_preview.flashLabel(null);
		}
	}

}
