import java.awt.GridBagLayout;
import java.awt.event.WindowEvent;

class PIXCIDXXSV9001Adjust extends XCAPCaptureAdjustPanel implements MuiInputee {
	
	PIXCIDXXSV9001State adjstate;
	
	MuiCard card;
	
	class GainOffsetPanel extends PIXCIDXXGainOffsetPanel {
		
		
		PIXCIDXXSV9001Adjust s;
		
		Frase mesgErr2, mesgErr3, mesgErr4, mesgErr5;
		
		MuiNumInput ni_balance0, ni_balance1, ni_balance2, ni_balance3;
		MuiButton btn_applybal;
		
		ImageAOIPickDialog dlg_tapaoi;
		MuiButton btn_tapaoi;
		
		public GainOffsetPanel(PIXCIDXXSV9001Adjust s, Kpxlib pxlib, VideoImageObj imageobj, ImageVorkerVideo imagevorker, int pixies) {
			
			super(true, pxlib, imageobj, imagevorker, pixies);
			
			this.s = s;
			
			final MoiFrases tips = new MoiFrases(getClass());
			
			this.mesgErr2 = tips.ferror("Balance reference extraction values are 0.");
			this.mesgErr3 = tips.ferror("Balance reference extraction values are saturated.");
			this.mesgErr4 = tips.ferror("Balance reference extraction values are close to (within 10% of) saturation.");
			this.mesgErr5 = tips.ferror("Balance reference extraction values are close to (within 50% of) 0.");
			
			if (imageobj != null) {
				Jpxywindow imdim = imageobj.getImdim();
				// When the image dimensions change, the AOI is reset to cover the full image.
				if (!adjstate.balanceref.equals(imdim)) {
					adjstate.balanceref = imdim;
					adjstate.balanceaoi = new GraphicWindow(imdim);
				}
			}
			
			// 1000 is unity gain, so the allowed 500..2000 spans half to double.
			this.ni_balance0 = new MuiNumInput(this, tips, "Balance Tap 0", null, new RefIntVar(adjstate.balance[0]), new MoiConstraintLong(500,2000), new MoiStrLongScale(1), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481952);
			this.ni_balance1 = new MuiNumInput(this, tips, "Balance Tap 1", null, new RefIntVar(adjstate.balance[1]), new MoiConstraintLong(500,2000), new MoiStrLongScale(1), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481952);
			this.ni_balance2 = new MuiNumInput(this, tips, "Balance Tap 2", null, new RefIntVar(adjstate.balance[2]), new MoiConstraintLong(500,2000), new MoiStrLongScale(1), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481952);
			this.ni_balance3 = new MuiNumInput(this, tips, "Balance Tap 3", null, new RefIntVar(adjstate.balance[3]), new MoiConstraintLong(500,2000), new MoiStrLongScale(1), new MoiIncDecLong(1), MuiStyle.intWidth, -1069481952);
			this.ni_balance0.setUnits(tips, "%");
			this.ni_balance1.setUnits(tips, "%");
			this.ni_balance2.setUnits(tips, "%");
			this.ni_balance3.setUnits(tips, "%");
			this.ni_balance0.setTip(tips, "The relative correction for pixels in the upper left of each 2x2 square.");
			this.ni_balance1.setTip(tips, "The relative correction for pixels in the upper right of each 2x2 square.");
			this.ni_balance2.setTip(tips, "The relative correction for pixels in the lower left of each 2x2 square.");
			this.ni_balance3.setTip(tips, "The relative correction for pixels in the lower right of each 2x2 square.");
			
			this.btn_applybal = new MuiButton(this, tips, "Extract Balance Ref.", 0, 64);
			this.btn_applybal.setTip(tips, "Analyze an image and extract balance corrections relative to the ideal flat field image.  The image should be of a uniform bright, but not saturated, white or grey surface.");
			
			this.btn_tapaoi = new MuiButton(this, null, "Set Tap AOI", MuiStyle.intWidth, 131072);
			this.btn_tapaoi.setTip(tips, "Select a portion of the image which is uniform for use by tap balance extraction.");
			
			this.getMuiInput();
			
			MuiBoxN box_balance = new MuiBoxN(tips, "Tap Balance", new java.awt.GridBagLayout(), 3407872);
			
			AwtX.gridBagAdd(box_balance, 0,-1, 1,2, 13, this.ni_balance0);
			AwtX.gridBagAdd(box_balance, 0,-1, 1,2, 13, this.ni_balance1);
			AwtX.gridBagAdd(box_balance, 0,-1, 1,2, 13, this.ni_balance2);
			AwtX.gridBagAdd(box_balance, 0,-1, 1,2, 13, this.ni_balance3);
			
			final MuiPanel p_applybal = new MuiPanel(new java.awt.GridBagLayout());
			
			AwtX.gridBagAdd(p_applybal, 0,-1, 1,2, 13, 2, this.btn_applybal);
			AwtX.gridBagAdd(p_applybal, 0,-1, 1,2, 13, this.btn_tapaoi, MuiStyle.getScaledVerticalInsets(50));
			
			this.flp_extract.addFlip(98, p_applybal);
			
			this.card.addCard(tips, "Tap Balance", "G&O Tap Balance", box_balance);
			
			this.showAndTell();
			
		}
		
		protected void makeModeWidget(MoiFrases tips, String tip) {
			super.makeModeWidget(tips, tip);
			this.lst_gocmode.addItem(tips, "Tap Balance", 11368);
		}
		
		protected String makeModeWidgetTip() {
			String tip = super.makeModeWidgetTip();
			tip += "Tap Balance: Gain correction (multiplicative) of even versus odd pixels per row, versus even versus odd pixels per column.\n";
			return tip;
		}
		
		protected void setMuiDisable() {
			super.setMuiDisable();
			// The widgets are null until the constructor assigns them, so this guards calls that
			// arrive before then.
			if (this.ni_balance0 != null) {
				this.ni_balance0.setActive((gocmode == 11368), 0);
				this.ni_balance1.setActive((gocmode == 11368), 0);
				this.ni_balance2.setActive((gocmode == 11368), 0);
				this.ni_balance3.setActive((gocmode == 11368), 0);
				this.btn_applybal.setActive((gocmode == 11368), 0);
				this.btn_tapaoi.setActive((gocmode == 11368), 0);
			}
			// Flip 98 shows the balance extract buttons in tap balance mode, and flip 97 is shown
			// otherwise.
			this.flp_extract.setFlip((gocmode == 11368) ? 98 : 97);
		}
		
		protected void updateFromXXLIB(Kpxvidstate vidstate) {
			// white balance mode 34 is tap balance on; with the high bit set it is tap balance off
			if ((vidstate.vidimage.wb.mode == 34) || (vidstate.vidimage.wb.mode == -2147483614)) {
				this.gocmode = 11368;
				this.goconoff = (vidstate.vidimage.wb.mode == 34) ? 1 : 0;
				for (int i = 0; i < 4; i++) {
					if (vidstate.vidimage.wb.brightreference[0][i] != 0) {
						// A reference of 0 falls back to 1000, meaning no correction. Otherwise
						// the target/reference ratio is scaled by 1000, so a target of 1250 over
						// 1000 gives 1250.
						adjstate.balance[i] = IntX.round(1000.0 * (double)vidstate.vidimage.wb.brighttarget[0][i] / (double)vidstate.vidimage.wb.brightreference[0][i]);
					} else {
						adjstate.balance[i] = 1000;
					}
				}
			} else {
				super.updateFromXXLIB(vidstate);
			}
		}
		
		protected void setXXLIB(Kpxvidstate vidstate) {
			if (gocmode == 11368) {
				// The balance is written only when cameraAndPixelFormat is 1; otherwise vidstate
				// is left unchanged.
				if (adjstate.cameraAndPixelFormat == 1) {
					vidstate.vidimage.wb.mode = (goconoff == 1) ? 34 : -2147483614;
					for (int i = 0; i < 4; i++) {
						// The reference is fixed at 1000, so the target alone carries each tap's
						// gain, which is read back as target/reference.
						vidstate.vidimage.wb.brightreference[0][i] = 1000;
						vidstate.vidimage.wb.brighttarget[0][i] = adjstate.balance[i];
						vidstate.vidimage.wb.gamma[0][i] = 1000;
					}
				}
			} else {
				// Leaving tap balance mode resets a tap-balance wb mode to 0 before the superclass
				// writes its own mode.
				if ((vidstate.vidimage.wb.mode == 34) || (vidstate.vidimage.wb.mode == -2147483614)) {
					vidstate.vidimage.wb.mode = 0;
				}
				super.setXXLIB(vidstate);
			}
		}
		
		protected void getMuiInput() {
			if (this.ni_balance0 != null) {
				adjstate.balance[0] = ((RefInt)this.ni_balance0.getTheVar()).get();
				adjstate.balance[1] = ((RefInt)this.ni_balance1.getTheVar()).get();
				adjstate.balance[2] = ((RefInt)this.ni_balance2.getTheVar()).get();
				adjstate.balance[3] = ((RefInt)this.ni_balance3.getTheVar()).get();
			}
			super.getMuiInput();
		}
		
		protected void setMuiInput() {
			if (this.ni_balance0 != null) {
				this.ni_balance0.updateVar(adjstate.balance[0]);
				this.ni_balance1.updateVar(adjstate.balance[1]);
				this.ni_balance2.updateVar(adjstate.balance[2]);
				this.ni_balance3.updateVar(adjstate.balance[3]);
			}
			super.setMuiInput();
		}
		
		public void muiAction(Object trigger, Object actionArg, Object monitor) {
			
			if ((trigger instanceof ImageAOIPickDialog) && (actionArg instanceof java.awt.event.WindowEvent)) {
				
				// Closing the window drops the reference, so the next press builds a new dialog.
				this.dlg_tapaoi = null;
				
			} else if ((trigger instanceof ImageAOIPickDialog) && (actionArg instanceof ImageAOI1)) {
				
				synchronized (this) {
					// keep the AOI aligned to the 2x2 tap pattern
					Jpxywindow wind = ((ImageAOI1)actionArg).wind;
					// Clearing the low bit makes the origin even, so the AOI starts on a 2x2
					// square boundary (7 becomes 6). Width and height of at least 2 keep one full
					// square.
					adjstate.balanceaoi.origin.xd = wind.nwx &~1;
					adjstate.balanceaoi.origin.yd = wind.nwy &~1;
					adjstate.balanceaoi.width   = Math.max(2, wind.xdim());
					adjstate.balanceaoi.height  = Math.max(2, wind.ydim());
					if (this.imageobj != null) { adjstate.balanceref = this.imageobj.getImdim(); }
				}
				
			} else if (trigger.equals(this.btn_tapaoi)) {
				
				if (this.imagevorker != null) {
					synchronized (this) {
						// An open dialog is reused rather than creating a second one.
						if (this.dlg_tapaoi != null) {
							dlg_tapaoi.setVisible(true);
						} else {
							// The dialog constructor is chosen by whether the parent window is a
							// dialog or a frame.
							if (MuiWindowX.parentMuiWindowOf(this) instanceof MuiDialog) {
								dlg_tapaoi = new ImageAOIPickDialog(this, (MuiDialog)MuiWindowX.parentMuiWindowOf(this), this.btn_tapaoi.getScriptLabel0() + MuiFrame.eTcs(), this.imagevorker, new ImageAOI1(this.imageobj, 0x2004, new ColorSpace(67), adjstate.balanceaoi.getWindowWithin(this.imageobj.getImdim())), 131302, 0L);
							} else {
								dlg_tapaoi = new ImageAOIPickDialog(this, (MuiFrame)MuiWindowX.parentMuiWindowOf(this), this.btn_tapaoi.getScriptLabel0() + MuiFrame.eTcs(), this.imagevorker, new ImageAOI1(this.imageobj, 0x2004, new ColorSpace(67), adjstate.balanceaoi.getWindowWithin(this.imageobj.getImdim())), 131302, 0L);
							}
						}
					}
				}
				
			} else if ((trigger == this.ni_balance0) || (trigger == this.ni_balance1) || (trigger == this.ni_balance2) || (trigger == this.ni_balance3)) {
				
				// The order matters: widget values go into adjstate first, then to the library,
				// then enable states are refreshed.
				this.getMuiInput();
				this.setXXLIB();
				this.setMuiDisable();
				
			} else {
				
				synchronized (this) {
					
					if (trigger == this.btn_applybal) {
						
						// Only one extraction thread runs at a time. The thread clears thrd in its
						// finally block.
						if ((this.imageobj != null) && (this.thrd == null)) {
							this.thrdflag = false;
							this.thrd = new Balance(s, this.btn_applybal);
							this.thrd.start();
						}
						return;
						
					}
					
				}
				super.muiAction(trigger, actionArg, null);
				
			}
			
		}
		
		class Balance extends Thread {
			PIXCIDXXSV9001Adjust s;
			MuiButton btn;
			public Balance(PIXCIDXXSV9001Adjust s, MuiButton btn) {
				super(MuiSystem.theProcessThreadGroup(), null, MuiSystem.theThreadNamePrefix + "-PIXCIDXXSV9001Adjust");
				this.s = s;
				this.btn = btn;
			}
			public void run() {
				
				Jpximage image = null, rowpix = null, colpix = null, imageAccum = null, quad = null;
				Object monitor = null;
				JpixelMem memoryImage = null, memoryAccum = null;
				Jpxabort abort = null;
				GraphicObjPanel p_aoi = null;
				
				try {
					
					this.btn.setActive(false, 0);
					monitor = imageobj.startModify(false);
					Kpxvidstate vidstate = new Kpxvidstate(), vidstate0 = new Kpxvidstate();
					// Two copies are read, one to modify for snapping and one to restore with the
					// results.
					pxlib.getState(0, 31232 + imageobj.getDefineState(), vidstate); pxlib.getState(0, 31232 + imageobj.getDefineState(), vidstate0);
					// Correction is switched off before snapping so the measured image is
					// uncorrected. vidstate0 keeps the prior state and carries the new targets at
					// the end.
					vidstate.vidimage.wb.mode = 0;
					pxlib.defineState(0, 31232 + imageobj.getDefineState(), vidstate);
					image = imageobj.getRawPximage(0, imagevorker.getCurrentBuffer());
					memoryImage = new JpixelMem(image.d.pixietype, image.imdim.sex * image.imdim.sey * image.d.pixies);
					rowpix = new Jpximage();
					rowpix.pximage_memory3(memoryImage.getAdrs(), memoryImage.getSize(), new Jpxy(image.imdim.xdim(), image.imdim.ydim()), 0, image.d.pixietype, image.d.i_bitsused, image.d.pixies, 0, 0, 0.0f, 0.0f, 0);
					if (parms.extractBufferMode == 29) {
						// average several snapped frames
						if (this.btn != null) { abort = new JpxabortPopup(MuiWindowX.parentMuiWindowOf(this.s), 500); }
						if (abort != null) { abort.startProcessing(this.btn.getLabel()); }
						// The accumulator uses 32 bits per pixel, so the running sum of
						// extractBufferN frames has room beyond the source's bits.
						memoryAccum = new JpixelMem(8, image.imdim.sex * image.imdim.sey * image.d.pixies);
						imageAccum = new Jpximage();
						imageAccum.pximage_memory3(memoryAccum.getAdrs(), memoryAccum.getSize(), new Jpxy(image.imdim.xdim(), image.imdim.ydim()), 0, 8, 32, image.d.pixies, 0, 0, 0.0f, 0.0f, 0);
						Jpxipl.pxip8_pixset(null, imageAccum, 0);
						for (int i = 0; (i < parms.extractBufferN) && !thrdflag; i++) {
							if (abort != null) {
								abort.abortfunc(i + 1, -parms.extractBufferN);
							}
							if (!snap(abort, imagevorker, true, vidstate)) {
								// Returning here still runs the finally block, which frees
								// buffers, clears thrd and re-enables the button.
								return;
							}
							Jpxipl.pxip8_pairadd(null, image, imageAccum, imageAccum, 1);
						}
						// Dividing the sum by extractBufferN turns it into the per-pixel average.
						Jpxipl.pxip8_pixscale(null, imageAccum, imageAccum, 1, parms.extractBufferN);
						Jpxipl.pxip8_copyconvert(null, imageAccum, rowpix, 108, 0, 0, 0);
					} else if (parms.extractBufferMode == 83) {
						if (!snap(abort, imagevorker, true, vidstate)) {
							return;
						}
						Jpxipl.pxip8_copy(null, image, rowpix);
					} else {
						Jpxipl.pxip8_copy(null, image, rowpix);
					}
					colpix = new Jpximage();
					quad = new Jpximage();
					Jpxywindow wind = adjstate.balanceaoi.getWindowWithin(rowpix);
					// If the image dimensions changed since the AOI was picked, the whole image is
					// used instead.
					if (!adjstate.balanceref.equals(rowpix.imdim)) { wind = rowpix.imdim; }
					p_aoi = adjstate.balanceaoi.getMuiPanel(null, imageobj, imagevorker, null, 0L, "", "");
					rowpix.xwind(wind, 115);
					// mean value of each of the four pixel positions of the 2x2 square
					double quadmass[] = {0, 0, 0, 0};
					for (int i = 0; (i < 4) && !thrdflag; i++) {
						double QUADSUM[] = {0.0};
						double QUADROWS[] = {0.0};
						double QUADCOLS[] = {0.0};
						// Decimating by 2 with offsets (i&1, i>>1) gives (0,0), (1,0), (0,1) and
						// (1,1) for i = 0..3, the same order as the Balance Tap 0..3 tips.
						quad.pximage_decimate(rowpix, 0, 2, 2, i & 1, i >> 1);
						Jpxipl.pxip8_masscenter(null, quad, QUADSUM, QUADROWS, QUADCOLS);
						// Dividing the pixel sum by the decimated window's pixel count gives that
						// position's mean value.
						quadmass[i] = QUADSUM[0] / (double)(quad.wind.xdim() * quad.wind.ydim());
					}
					double maxmass = MathX.max(quadmass[0], quadmass[1], quadmass[2], quadmass[3]);
					double minmass = MathX.min(quadmass[0], quadmass[1], quadmass[2], quadmass[3]);
					// Only the first matching warning is posted, and saturation is checked before
					// zero. With 8 bits used the mask is 255, the 90% limit is 229 and the 50%
					// limit is 127 in integer arithmetic. The warnings do not stop the new values
					// from being written.
					if (maxmass >= IntX.mask(image.d.i_bitsused)) {
						ErrLog.postWarning(this.s, mesgErr3);
					} else if (maxmass >= IntX.mask(image.d.i_bitsused) * 9 / 10) {
						ErrLog.postWarning(this.s, mesgErr4);
					} else if (minmass == 0.0) {
						ErrLog.postWarning(this.s, mesgErr2);
					} else if (minmass <= IntX.mask(image.d.i_bitsused) * 5 / 10) {
						ErrLog.postWarning(this.s, mesgErr5);
					}
					for (int i = 0; i < 4; i++) {
						vidstate0.vidimage.wb.brightreference[0][i] = 1000;
						// Each tap's gain is the brightest position's mean over its own, scaled by
						// 1000. For example, means of 800 and 640 give 1000 and 1250, so the
						// brightest tap stays at unity and the others are raised to match it.
						vidstate0.vidimage.wb.brighttarget[0][i] = adjstate.balance[i] = IntX.round(maxmass * 1000.0 / quadmass[i]);
					}
					pxlib.defineState(0, 31232 + imageobj.getDefineState(), vidstate0);
				} catch(JpxerrnoException e) {
					ErrLog.post(this.s, e);
				} finally {
					if (abort != null) { abort.abortAndDestruct(); }
					if (memoryImage != null) { memoryImage.free(); }
					if (memoryAccum != null) { memoryAccum.free(); }
					if (image != null) { image.destruct(); }
					if (colpix != null) { colpix.destruct(); }
					if (rowpix != null) { rowpix.destruct(); }
					if (imageAccum != null) { imageAccum.destruct(); }
					if (quad != null) { quad.destruct(); }
					if (p_aoi != null) { p_aoi.dispose(); }
					imageobj.endModifyAndNotify(monitor);
					thrd = null;
					this.btn.setActive(true, 0);
					setMuiInput();
				}
			}
		}
		
		public void eventFromImageObj(ImageObj imageobj, ImageObjEvent event, int pixies) {
			// On this event an open AOI dialog is disposed and the AOI is reset if the dimensions
			// differ.
			if ((event.flags & 0x40) != 0) {
				if (this.dlg_tapaoi != null) { this.dlg_tapaoi.dispose(); }
				Jpxywindow imdim = imageobj.getImdim();
				if (!adjstate.balanceref.equals(imdim)) {
					adjstate.balanceref = imdim;
					adjstate.balanceaoi = new GraphicWindow(imdim);
				}
			}
			super.eventFromImageObj(imageobj, event, pixies);
		}
		
	}
	
}
