/*
 * Builds and runs a dialog that applies binary morphology (erode, dilate, open, close, boundary,
 * hit-miss and two thinning modes) to an image area, a sequence of planes, or a source/destination
 * pair. The constructor binds each input widget to a field of an ImageMorphologyParms copy, then
 * lays out operation, parameter, AOI and result panels. getMuiInput pulls widget values into parms
 * and setMuiDisable enables only the inputs that the chosen operation and element use. run1 builds
 * pixel images for the chosen area and calls op once per plane. isSubstitute runs the same op on a
 * private copy to produce a preview.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class ImageMorphologyDialog extends ImageModifyDialog  implements MuiInputee, Runnable  {

	MuiDoxInput dox_rotate;
	MuiDoxInput dox_element;
	MuiNumInput ni_circlediam;
	MuiNumInput ni_boxwidth;
	MuiNumInput ni_boxheight;
	MuiNumInput ni_rsltpixels;
	MuiTextInput txt_rsltchanged;
	MuiOnInput on_rsltrprt;
	MuiOnInput on_repeat;
	/**
	 * Stores a rotation index from 0 to 7 in parms.rotation, not a degree value.
	 */
	MuiListInput lst_rotate;
	/**
	 * Localized labels shown in the "Result Changed?" field when results are reported.
	 */
	String mesgYes;
	String mesgNo;

	/**
	 * The same object as super.parms, cast once so the morphology fields can be reached without
	 * repeated casts.
	 */
	ImageMorphologyParms parms;

	public ImageMorphologyDialog(MuiFrame parent, ImageObj imgctx, ImageVorker imgvrc,
		ImageMorphologyParms parms, int operation, String caption)  {
		super(parent, imgctx, imgvrc, operation, caption,
		(parms != null) ? parms : ImageMorphologyParms.getKeeperCopy());
		MoiFrases frmsg = new MoiFrases(getClass());
		this.mesgYes = frmsg.xyz("Yes");
		this.mesgNo = frmsg.xyz("No");
		this.parms = (ImageMorphologyParms) super.parms;
		// Live mode is kept only for operation 50 and preview only for operation 49; otherwise the
		// mode is zeroed and its toggle nulled so the bottom panel leaves it out.
		if (operation != 50)  {
			this.parms.livemode = 0;
			this.on_live = null;
			}
		if (operation != 49)  {
			this.parms.previewmode = 0;
			this.on_preview = null;
			}
		// Exactly one of ipaois, ipaoi1 or ipxoi2 is set here, and run1 picks its data path by
		// which one is non-null.
		if (operation == 115)  {
			this.ipaois = imgvrc.getDefaultAOISeq();
			this.box_aoi = new AOIDescriptionBox(this.ipaois, "");
			}
		else if (operation == 49)  {
			this.ipaoi1 = imgvrc.getDefaultAOI();
			this.box_aoi = new AOIDescriptionBox(this.ipaoi1, "");
			}
		else if (operation == 50)  {
			this.ipxoi2 = new ImageXOIPair(imgvrc.getDefaultAOI(),
				imgvrc.getDefaultAOI(), 2);
			this.box_aoi = new AOIDescriptionBox(this.ipxoi2, "");
			}
		dox_op = new MuiDoxInput(this, new RefIntVar(this.parms.op),
			-1, true, 0);
		dox_op.addItem(frmsg, "Erode", 101, true);
		dox_op.addItem(frmsg, "Dilate", 100, true);
		dox_op.addItem(frmsg, "Open", 111, true);
		dox_op.addItem(frmsg, "Close", 99, true);
		dox_op.addItem(frmsg, "Boundary", 98, true);
		dox_op.addItem(frmsg, "Hit-Miss", 104, true);
		dox_op.addItem(frmsg, "Medial Axis Thin", 116, true);
		dox_op.addItem(frmsg, "Skeleton Thin", 115, true);
		// Each item's number is the value written to parms.op, and setMuiDisable and op switch on
		// those same numbers.
		dox_op.fixVarActive();
		ni_circlediam = new MuiNumInput(this, frmsg, "Circle Diameter", null,
			new RefIntVar(this.parms.circlediam), new MoiConstraintLong(3, 99),
			new MoiStrLong(10), new MoiIncDecLong(1) , MuiStyle.intWidth,
			4259840);
		ni_boxwidth = new MuiNumInput(this, frmsg, "Box Width", null,
			new RefIntVar(this.parms.boxwidth), new MoiConstraintLong(1, 99),
			new MoiStrLong(10), new MoiIncDecLong(1) , MuiStyle.intWidth,
			4259840);
		ni_boxheight = new MuiNumInput(this, frmsg, "Box Height", null,
			new RefIntVar(this.parms.boxheight), new MoiConstraintLong(1, 99),
			new MoiStrLong(10), new MoiIncDecLong(1) , MuiStyle.intWidth,
			4259840);
		// Result widgets are output-only and are filled in by op after each run.
		ni_rsltpixels = new MuiNumInput(this, frmsg, "Pixels Set",
			new RefIntVar(0), new MoiStrLong(10), MuiStyle.intWidth,
			3);
		txt_rsltchanged = new MuiTextInput(this, frmsg, "Result Changed?",
			new RefStringVar(""), MuiStyle.intWidth, false,
			3);
		dox_element = new MuiDoxInput(this, new RefIntVar(this.parms.element),
			-1, true, 0);
		dox_element.addItem(frmsg, "Box Element", 98, true);
		dox_element.addItem(frmsg, "Circle Element", 114, true);
		dox_element.addItem(frmsg, "H Element", 72, true);
		dox_element.addItem(frmsg, "T Element", 84, true);
		dox_element.addItem(frmsg, "I Element", 73, true);
		dox_element.addItem(frmsg, "Inner Corner Element", 99, true);
		dox_element.addItem(frmsg, "Outer Corner Element", 67, true);
		dox_element.addItem(frmsg, "Crosshair Element", 43, true);
		dox_element.fixVar();
		// Items map to indexes 0 to 7, which op passes straight through as the rotation argument.
		this.lst_rotate = new MuiListInput(this, new RefIntVar(this.parms.rotation),
			frmsg, "Element Rotation", MuiStyle.intWidth,
			true, 0);
		this.lst_rotate.addItem(frmsg, "0 Degrees", 0);
		this.lst_rotate.addItem(frmsg, "45 Degrees", 1);
		this.lst_rotate.addItem(frmsg, "90 Degrees", 2);
		this.lst_rotate.addItem(frmsg, "135 Degrees", 3);
		this.lst_rotate.addItem(frmsg, "180 Degrees", 4);
		this.lst_rotate.addItem(frmsg, "215 Degrees", 5);
		this.lst_rotate.addItem(frmsg, "260 Degrees", 6);
		this.lst_rotate.addItem(frmsg, "315 Degrees", 7);
		this.lst_rotate.fixVar();
		this.on_rsltrprt = new MuiOnInput(this,
			new RefIntVar(this.parms.reportresults), -1, 1, frmsg,
			"Report Results", true, true, 48);
		this.on_repeat = new MuiOnInput(this, new RefIntVar(this.parms.repeat),
			-1, 1, frmsg, "Repeat till Done",
			true, true, 48);

		// Syncing parms from the widgets and then setting enablement before layout makes the first
		// display show only the inputs that match the restored settings.
		this.getMuiInput();
		this.setMuiDisable();
		MuiBoxN box_op = new MuiBoxN(frmsg, "Operations", new BorderLayout());
		box_op.add("Center", dox_op);
		MuiBoxN box_params = new MuiBoxN(frmsg, "Parameters", new GridBagLayout());
		// A row of -1 places each parameter widget on the next row; the element chooser spans
		// seven rows at column 0 beside the numeric inputs in column 1.
		AwtX.gridBagAdd(box_params, 0, -1, 1, 7,
			GridBagConstraints.WEST, dox_element);
		AwtX.gridBagAdd(box_params, 1, -1, 1, 1,
			GridBagConstraints.EAST, ni_circlediam);
		AwtX.gridBagAdd(box_params, 1, -1, 1, 1,
			GridBagConstraints.EAST, ni_boxwidth);
		AwtX.gridBagAdd(box_params, 1, -1, 1, 1,
			GridBagConstraints.EAST, ni_boxheight);
		AwtX.gridBagAdd(box_params, 1, -1, 1, 1,
			GridBagConstraints.WEST, lst_rotate, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_params, 1, -1, 1, 1,
			GridBagConstraints.EAST, on_rsltrprt, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(box_params, 1, -1, 1, 1,
			GridBagConstraints.EAST, on_repeat);
		MuiBoxN box_results = new MuiBoxN(frmsg, "Results", new GridBagLayout());
		AwtX.gridBagAdd(box_results, -1, 0, 1, 1,
			GridBagConstraints.WEST, ni_rsltpixels);
		AwtX.gridBagAdd(box_results, -1, 0, 1, 1,
			GridBagConstraints.WEST, txt_rsltchanged);

		this.swingSetLayout(new BorderLayout());
		this.swingAdd("West", box_op);
		this.swingAdd(BorderLayout.CENTER, new MuiBorderPanel(box_params, null,
			this.box_aoi, null, box_results));
		this.swingAdd(BorderLayout.SOUTH, new MuiFlowPanel(on_live, on_preview,
			btn_std, (abort == null) ? null : abort.getComponent()));
		this.pack();
		this.setDefaultLocation();
		this.setVisible(true);
		// Only the source/destination pair mode registers a watcher, on the first AOI's image.
		if (this.ipxoi2 != null)  {
			super.setVatcher1(this.ipxoi2.aoi1.io);
			}
		}

	/**
	 * Pushes the edited parms to the image context and makes them the shared keeper before
	 * closing, so a later dialog opened with null parms starts from them.
	 */
	public void dispose()  {
		this.imagevorker.setImageContextParms(this.parms);
		ImageMorphologyParms.setKeeper(this.parms);
		super.dispose();
		}

	/**
	 * Copies every widget value into parms before the base class reads its own inputs; op and
	 * setMuiDisable read only parms, never the widgets.
	 */
	void getMuiInput()  {
		this.parms.circlediam = ((RefInt) this.ni_circlediam.getTheVar()).get();
		this.parms.boxwidth = ((RefInt) this.ni_boxwidth.getTheVar()).get();
		this.parms.boxheight = ((RefInt) this.ni_boxheight.getTheVar()).get();
		this.parms.element = this.dox_element.getTheVar().get();
		this.parms.rotation = this.lst_rotate.getTheVar().get();
		this.parms.op = this.dox_op.getTheVar().get();
		this.parms.reportresults = this.on_rsltrprt.getTheVar().get();
		this.parms.repeat = this.on_repeat.getTheVar().get();
		super.getMuiInput();
		}

	void setMuiDisable()  {
		// Ops 101, 100, 111, 99, 98 and 104 use a structuring element and rotation; 116 and 115
		// are the thinning modes, which ignore them.
		boolean standard = (this.parms.op == 101
			|| this.parms.op == 100
			|| this.parms.op == 111
			|| this.parms.op == 99
			|| this.parms.op == 98
			|| this.parms.op == 104);
		boolean iterative = (this.parms.op == 116
			|| this.parms.op == 115);
		this.lst_rotate.setActive(standard, 0);
		this.dox_element.setActive(standard, 0);
		// Circle diameter is active only for element 114, the circle item.
		this.ni_circlediam.setActive((standard
			&& this.parms.element == 114),
			0);
		// Box width and height are active for element 98 (box) and 43 (crosshair), the two
		// elements whose size op builds from these values.
		this.ni_boxwidth.setActive((standard
			&& (this.parms.element == 98
			|| this.parms.element == 43)),
			0);
		this.ni_boxheight.setActive((standard
			&& (this.parms.element == 98
			|| this.parms.element == 43)),
			0);
		// Repeat matters only for the thinning modes, whose loops in op check it.
		this.on_repeat.setActive(iterative, 0);
		super.setMuiDisable();
		}

	public void muiAction(Object source, Object event, Object obj)  {
		// Standard-button events 1 and 8 are dropped in demo, lite or limited mode, and every
		// other event goes to the base class.
		if (source.equals(this.btn_std) && event instanceof Integer)  {
			switch (((Integer) event).intValue())  {
				case 1:
				case 8:
				if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)
					|| XxapIpr.isLtdMode(true))
					return;
				break;
				}
			}
		super.muiAction(source, event, null);
		}

	// Fixed 3x3 structuring elements
	private static final byte[] mseH = {-128,-128,-128,0,-96,0,64,64,64};
	private static final byte[] mseT = {-128,-128,-128,0,96,0,0,0,0};
	private static final byte[] mseI = {64,64,64,64,-96,64,0,0,0};
	private static final byte[] mseOC = {0,-128,64,-128,-96,64,64,64,64};
	private static final byte[] mseIC = {0,64,-128,64,96,-128,-128,-128,-128};
	
	
	/**
	 * Returns without touching any image in demo, lite or limited mode.
	 */
	protected void run1()  {
		if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)
			|| XxapIpr.isLtdMode(true))  {
			return;
			}
		Jpximage pixiesrc = null;
		Jpximage pixiedst = null;
		Jpximage3 pixieseq = null;
		try  {
			// cnt stays 1 for a single AOI or a pair and becomes the plane count for a sequence.
			int cnt = 1;
			if (this.ipaoi1 != null)  {
				pixiesrc = this.ipaoi1.build();
				pixiedst = this.ipaoi1.build();
				}
			else if (this.ipaois != null)  {
				pixieseq = this.ipaois.build3();
				pixiesrc = new Jpximage();
				pixiedst = new Jpximage();
				cnt = pixieseq.wind.zdim();
				}
			else  {
				pixiesrc = this.ipxoi2.build1();
				pixiedst = this.ipxoi2.build2();
				}
			for (int zplane = 0; zplane < cnt; zplane++)  {
				if (pixieseq != null)  {
					// Source and destination are defined from the same plane with identical
					// arguments, so each plane is processed onto itself.
					pixiesrc.pximage_def2from3(pixieseq, 0, 2, zplane, 0);
					pixiedst.pximage_def2from3(pixieseq, 0, 2, zplane, 0);
					if (this.abort != null)  {
						// Reports progress as the current plane number against a negated total.
						abort.abortfunc(zplane+1, -cnt);
						}
					}
				this.op(this.abort, pixiesrc, pixiedst, this.parms);
				}
			}
		catch (JpxerrnoException jpxerror)  {
			ErrLog.post(this, jpxerror);
			return;
			}
		finally  {
			if (pixiedst != null)  {
				pixiedst.destruct();
				}
			if (pixiesrc != null)  {
				pixiesrc.destruct();
				}
			if (pixieseq != null)  {
				pixieseq.destruct();
				}
			}
		}

	private void op(Jpxabort abort, Jpximage pixiesrc, Jpximage pixiedst,
		ImageMorphologyParms parms) throws JpxerrnoException  {
		// An empty source or destination posts the small-AOI message and leaves both result fields
		// unchanged.
		if (pixiesrc.wind.xdim() == 0 || pixiesrc.wind.ydim() == 0
			|| pixiedst.wind.xdim() == 0 || pixiedst.wind.ydim() == 0)  {
			ErrLog.postError(this, mesgAOISmall);
			return;
			}
		// 3x3 box erode/dilate without result reporting has a dedicated path
		if (parms.element == 98 && !IntX.isOdd(parms.rotation)
			&& parms.boxheight == 3 && parms.boxwidth == 3
			&& parms.reportresults == 0
			&& (parms.op == 101
			|| parms.op == 100))  {
			try  {
				switch (parms.op)  {
					case 101:
					Jpxipl.pxip8_morperode3x3(abort, pixiesrc, pixiedst, 0);
					break;
					case 100:
					Jpxipl.pxip8_morpdilate3x3(abort, pixiesrc, pixiedst, 0);
					break;
					}
				}
			finally  {
				// Result fields are cleared in a finally block so they never show numbers from an
				// earlier run, even if the call throws.
				this.ni_rsltpixels.setVar(new RefIntVar(0));
				this.txt_rsltchanged.setVar(new RefStringVar(""));
				}
			return;
			}
		int result = 0;
		// Size 3 and a zeroed 9-byte array remain for elements that set neither.
		int size = 3;
		byte[] seg = new byte[9];
		switch (parms.element)  {
			case 98:
			// For a 5 wide by 3 high box: size is 5, voff is 2-1=1 and hoff is 2-2=0, so rows 1 to
			// 3 of the 5x5 grid are filled and index 2+2*5=12 gets the center flag.
			size = Math.max(parms.boxheight, parms.boxwidth);
			seg = new byte[size * size];
			int voff = (size >> 1) - (parms.boxheight >> 1);
			int hoff = (size >> 1) - (parms.boxwidth >> 1);
			for (int y = parms.boxheight; y-- != 0; )  {
				for (int x = parms.boxwidth; x-- != 0; )  {
					seg[(y + voff) * size + hoff + x] = -128;
					}
				}
			// flag the center cell
			int mid = size >> 1;
			seg[mid + mid * size] |= 0x20;
			break;
			case 43:
			size = Math.max(parms.boxheight, parms.boxwidth);
			seg = new byte[size * size];
			voff = (size >> 1) - (parms.boxheight >> 1);
			hoff = (size >> 1) - (parms.boxwidth >> 1);
			for (int y = 0; y < parms.boxheight; y++)  {
				for (int x = 0; x < parms.boxwidth; x++)  {
					// Cells on the middle row or middle column get -128 and all other cells in the
					// box get 64.
					if (y != parms.boxheight/2 && x != parms.boxwidth/2)  {
						seg[(y + voff) * size + hoff + x] = 64;
						}
					else  {
						seg[(y + voff) * size + hoff + x] = -128;
						}
					}
				}
			mid = size >> 1;
			seg[mid + mid * size] |= 0x20;
			break;
			case 114:
			size = parms.circlediam;
			seg = new byte[parms.circlediam * parms.circlediam];
			// Holds the squared radius: for diameter 3 it is 2.5*2.5/4=1.5625 with center 1, so
			// the four edge neighbours (distance squared 1) are set and the corners (2) are not,
			// giving a plus shape.
			double radius = ((double) parms.circlediam - 0.5) *
				((double) parms.circlediam - 0.5) / 4.0;
			double center = ((double) parms.circlediam - 1.0) / 2.0;
			for (int y = parms.circlediam; y-- != 0; )  {
				for (int x = parms.circlediam; x-- != 0; )  {
					if ((y - center) * (y - center)
						+ (x - center) * (x - center) < radius)  {
						seg[y * parms.circlediam + x] = -128;
						}
					else  {
						seg[y * parms.circlediam + x] = 0;
						}
					}
				}
			mid = size >> 1;
			seg[mid + mid * size] |= 0x20;
			break;
			// Fixed elements keep size at 3, matching their nine entries.
			case 72:
			seg = ImageMorphologyDialog.mseH;
			break;
			case 84:
			seg = ImageMorphologyDialog.mseT;
			break;
			case 73:
			seg = ImageMorphologyDialog.mseI;
			break;
			case 99:
			seg = ImageMorphologyDialog.mseIC;
			break;
			case 67:
			seg = ImageMorphologyDialog.mseOC;
			break;
			}
		// One-element array that the library call fills with a pixel count, read later by the
		// finally block.
		int[] rsltPixels = new int[1];
		try  {
			switch (parms.op)  {
				case 101:
				result = Jpxipl.pxip8_morperode(abort, pixiesrc, pixiedst, seg, size, parms.rotation, 10, rsltPixels);
				break;
				case 100:
				result = Jpxipl.pxip8_morpdilate(abort, pixiesrc, pixiedst, seg, size, parms.rotation, 10, rsltPixels);
				break;
				case 111:
				result = Jpxipl.pxip8_morpopen(abort, pixiesrc, pixiedst, seg, size, parms.rotation, 10, rsltPixels);
				break;
				case 99:
				result = Jpxipl.pxip8_morpclose(abort, pixiesrc, pixiedst, seg, size, parms.rotation, 10, rsltPixels);
				break;
				case 98:
				// Boundary reuses the erode call with a final argument of 4 instead of 10.
				result = Jpxipl.pxip8_morperode(abort, pixiesrc, pixiedst, seg, size, parms.rotation, 4, rsltPixels);
				break;
				case 104:
				result = Jpxipl.pxip8_morphitmiss(abort, pixiesrc, pixiedst,
					seg, size, parms.rotation, 10, rsltPixels);
				break;
				case 115:
				int res1 = 0;
				boolean keepgoing = true;
				boolean changed = false;
				// first pass reads the source, later passes thin the destination in place
				boolean first = true;
				do  {
					res1 = 0;
					// Each pass applies the H element in all eight rotations; a negative result
					// stops the rotation loop and a result of 1 marks the pass as changed.
					for (int rot = 0; rot < 8 && res1 >= 0; rot++)  {
						result = Jpxipl.pxip8_morphitmiss(abort,
							(first) ? pixiesrc : pixiedst, pixiedst,
							ImageMorphologyDialog.mseH, 3, rot, 4, rsltPixels);
						if (result < 0)  {
							res1 = result;
							}
						else if (result == 1)  {
							res1 = 1;
							}
						first = false;
						}
					if (res1 == 1)  {
						keepgoing = true;
						changed = true;
						}
					else  {
						keepgoing = false;
						}
					} while (parms.repeat != 0 && keepgoing);
				// The reported result only tells whether any pass changed pixels; a negative code
				// from the last pass is replaced here.
				result = (changed) ? 1 : 0;
				break;
				case 116:
				first = true;
				changed = false;
				do  {
					// Each repeated call thins the destination in place after the first call reads
					// the source.
					result = Jpxipl.pxip8_binmaxisthin(abort,
						(first) ? pixiesrc : pixiedst, pixiedst, null, 0, 0,
						4, rsltPixels);
					if (result == 1)  {
						keepgoing = true;
						changed = true;
						}
					else  {
						keepgoing = false;
						}
					first = false;
					} while (parms.repeat != 0
					&& keepgoing);
				result = (changed) ? 1 : 0;
				break;
				}
			}
		finally  {
			// Reporting is done in finally so the fields update even when the library call throws.
			if (parms.reportresults != 0)  {
				this.ni_rsltpixels.setVar(new RefIntVar(rsltPixels[0]));
				this.txt_rsltchanged.setVar(new RefStringVar((result > 0) ?
					this.mesgYes : this.mesgNo));
				}
			else  {
				this.ni_rsltpixels.setVar(new RefIntVar(0));
				this.txt_rsltchanged.setVar(new RefStringVar(""));
				}
			}
		}

	/**
	 * Returns a two-element array of the preview image and the pixel memory backing it, which the
	 * caller then owns; returns null when preview is off, in a restricted mode, for anything other
	 * than a single AOI, or on error.
	 */
	public Object[] isSubstitute(Jpximage pixiedst)  {
		if (this.parms.previewmode == 0)  {
			return null;
			}
		if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)
			|| XxapIpr.isLtdMode(true))  {
			return null;
			}
		Jpximage pixiesrc = null;
		Jpximage pixieres = null;
		Jpximage pixietmp = null;
		JpixelMem pixiemem = null;
		try  {
			if (this.on_preview != null)  {
				this.on_preview.flashLabel(MuiStyle.warnhighlightColor);
				}
			if (this.ipaoi1 != null)  {
				// Works on a clone whose color space is rebuilt from its hint, so the dialog's AOI
				// definition is left unchanged.
				ImageAOI1 defn = (ImageAOI1) this.ipaoi1.clone();
				defn.cs = new ColorSpace(defn.cs.getHint());
				pixiesrc = defn.build();
				pixieres = new Jpximage();
				// Buffer size is width times height times pixies, enough for the full source image
				// in its pixel type.
				pixiemem = new JpixelMem(pixiesrc.d.pixietype,
					pixiesrc.imdim.xdim() * pixiesrc.imdim.ydim()
					* pixiesrc.d.pixies);
				pixieres.pximage_memory3(pixiemem.getAdrs(), pixiemem.getSize(),
					new Jpxy(pixiesrc.imdim.xdim(),
					pixiesrc.imdim.ydim()), 0, pixiesrc.d.pixietype,
					pixiesrc.d.i_bitsused, pixiesrc.d.pixies,
					pixiesrc.d.pixelhint, 0, 0.0f, 0.0f, 0);
				// The window is cleared before the copy and the saved window is put back on the
				// result afterward, so op works on the same area the AOI selects.
				Jpxywindow savewind = (Jpxywindow) pixiesrc.wind.clone();
				pixiesrc.xwind(null, 115);
				Jpxipl.pxip8_copy(null, pixiesrc, pixieres);
				pixieres.xwind(savewind, 115);
				Jpximage pixiedstc = pixieres;
				// When only one color slice is selected, the operation runs in place on a view of
				// that slice of the result.
				if (this.ipaoi1.cs.isAllSlices() == false)  {
					pixietmp = new Jpximage();
					pixietmp.pximage_colorslice((Jpximage) pixieres.clone(), 0,
						1 << this.ipaoi1.cs.getSliceIndex(), 0);
					pixiedstc = pixietmp;
					}
				this.op(null, pixiedstc, pixiedstc, this.parms);
				// The result takes the destination's window so the caller can place it directly
				// over pixiedst.
				pixieres.xwind((Jpxywindow) pixiedst.wind.clone(), 115);
				Object[] resObjects = new Object[2];
				resObjects[0] = pixieres;
				resObjects[1] = pixiemem;
				return resObjects;
				}
			return null;
			}
		catch (JpxerrnoException err)  {
			ErrLog.post(this, err);
			// On error the preview buffers are released here, because ownership passes to the
			// caller only on success.
			if (pixieres != null)  {
				pixieres.destruct();
				}
			if (pixiemem != null)  {
				pixiemem.free();
				}
			return null;
			}
		finally   {
			if (pixiesrc != null)  {
				pixiesrc.destruct();
				}
			if (pixietmp != null)  {
				pixietmp.destruct();
				}
			if (this.on_preview != null)  {
				this.on_preview.flashLabel(null);
				}
			}
		}
	}
