/*
 * Provides a camera white-balance settings panel: the user picks a disabled, predefined or custom
 * balance, edits it in a standard or advanced view, and can measure dark and bright references
 * from a picked region of live video. Every selection or edit is copied into the working set
 * parms.wbc.toucan, packed into the video state by setXclib and pushed to the board, after which
 * image viewers are told to refresh. Custom entries live in parms.custlist; mode 0 means disabled,
 * 1..custlist.size() picks custom entry mode-1, and PREDEF+i picks predefined entry i. Reference
 * extraction runs on its own thread through run(), guarded by startAccess/endAccess on the image
 * object.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowEvent;

class PIXCIDXXToucanWBPanel extends MuiPanel implements MuiInputee,Runnable,ImageVatcher {
	Kpxlib pxlib;
	VideoImageObj imageobj;
	ImageVorkerVideo imagevorker;

	// GUI
	MuiListInput lst_mode;

	MuiButton btn_applydark;
	MuiButton btn_applylight;

	MuiButton btn_aoi;
	ImageAOIPickDialog dlg_aoi;
	ImageAOI1 ipaoi1;

	Frase mesgErr1;
	Frase mesgErr2;
	Frase mesgErr3;
	Frase mesgErr4;
	Frase mesgErr5;
	String mesgErr2Custom;
	Frase mesgNoVideo;

	MuiButton btn_advanced;
	MuiButton btn_normal;
	MuiFlip flp_options;

	MuiButton btn_newcustom;
	MuiButton btn_delcustom;
	KodakToucanPanel pan_toucan;
	PIXCIDXXToucanWBParms parms;
	MuiTextInput txt_rename;
	MuiNumInput ni_gamma;

	/**
	 * Subclass that supplies fixed balance presets to PIXCIDXXWhiteBalance3Panel by overriding
	 * enumModeParms; the owner reference is kept but not read in the shown code.
	 */
	static class WhiteBalance2Panel extends PIXCIDXXWhiteBalance3Panel {
		private final PIXCIDXXToucanWBPanel owner;
		public WhiteBalance2Panel(PIXCIDXXToucanWBPanel owner,CameraControlPanel controlpanel,Kpxlib pxlib,
			VideoImageObj imageobj,ImageVorkerVideo imagevorker,PIXCIDXXWhiteBalanceParms parms,int mode) {
			super(controlpanel,pxlib,imageobj,imagevorker,parms,mode);
			this.owner = owner;
		}
		/**
		 * Fills wbc for one mode and returns false when indexToTriplet yields -1. The triplet
		 * packs pixelhint in bits 16-23, colorspace in bits 8-15 and bayer phase in bits 0-7, so
		 * 0x010203 gives pixelhint 1, colorspace 2 and phase 3.
		 */
		protected boolean enumModeParms(int mode, PIXCIDXXWhiteBalanceParms.WBC wbc) {
			if (indexToTriplet(mode) == -1) return false;
			int pixelhint = (indexToTriplet(mode) >> 16) & 0xFF;
			int colorspace = (indexToTriplet(mode) >> 8) & 0xFF;
			int bayerphase = (indexToTriplet(mode) >> 0) & 0xFF;
			wbc.vidimage = new Kpxvidimage();
			// There is no default case, so a phase above 4 leaves bp.arg[0] as the new Kpxvidimage
			// set it.
			switch (bayerphase) {
				case 0: wbc.vidimage.bp.arg[0] = 0x1B; break;
				case 1:	wbc.vidimage.bp.arg[0] = 0x33; break;
				case 2:	wbc.vidimage.bp.arg[0] = 0x0F; break;
				case 3:	wbc.vidimage.bp.arg[0] = 0x12; break;
				case 4:	wbc.vidimage.bp.arg[0] = 0x00; break;
			}
			// In cases 3, 5 and 7 cs.mode is set to 1 and a colour matrix is loaded into ccintorgb
			// rows and columns 1..3. Cases 2, 4 and 6 set cs.mode 0. Any other value falls to the
			// default, which turns white balance off with a gamma of 1000.
			switch (pixelhint*_ncqmodes()+colorspace) {
				case 2:
					wbc.vidimage.wb.brightreference[0][0] = 4595;
					wbc.vidimage.wb.brightreference[0][1] = 4040;
					wbc.vidimage.wb.brightreference[0][2] = 3056;
					wbc.vidimage.wb.brighttarget[0][0] = 4078;
					wbc.vidimage.wb.brighttarget[0][1] = 4110;
					wbc.vidimage.wb.brighttarget[0][2] = 4046;
					wbc.vidimage.wb.darkreference[0][0] = 0;
					wbc.vidimage.wb.gamma[0][0] = 1000;
					wbc.saturation = 100;
					wbc.vidimage.cs.mode = 0;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					break;
				case 3:
					{
						wbc.vidimage.wb.brightreference[0][0] = 4577;
						wbc.vidimage.wb.brightreference[0][1] = 4109;
						wbc.vidimage.wb.brightreference[0][2] = 2628;
						wbc.vidimage.wb.brighttarget[0][0] = 4106;
						wbc.vidimage.wb.brighttarget[0][1] = 4074;
						wbc.vidimage.wb.brighttarget[0][2] = 4010;
						wbc.vidimage.wb.darkreference[0][0] = 0;
						wbc.vidimage.wb.gamma[0][0] = 1000;
						wbc.ccintorgb[1][1] = 1.2769374307084655;
						wbc.ccintorgb[1][2] = -0.5224721088816072;
						wbc.ccintorgb[1][3] = 0.190153619845893;
						wbc.ccintorgb[1][4] = 0;
						wbc.ccintorgb[2][1] = -0.11042065129359621;
						wbc.ccintorgb[2][2] = 1.4316786760942832;
						wbc.ccintorgb[2][3] = -0.2510349730271577;
						wbc.ccintorgb[2][4] = 0;
						wbc.ccintorgb[3][1] = -0.2440878582926205;
						wbc.ccintorgb[3][2] = -0.4360933638242635;
						wbc.ccintorgb[3][3] = 1.463848213063515;
						wbc.ccintorgb[3][4] = 0;
						wbc.saturation = 100;
						wbc.vidimage.cs.mode = 1;
						wbc.vidimage.cs.order = 1;
						wbc.vidimage.wb.mode = 3;
					} break;
				case 4:
					wbc.vidimage.wb.brightreference[0][0] = 4426;
					wbc.vidimage.wb.brightreference[0][1] = 4199;
					wbc.vidimage.wb.brightreference[0][2] = 2815;
					wbc.vidimage.wb.brighttarget[0][0] = 4126;
					wbc.vidimage.wb.brighttarget[0][1] = 4094;
					wbc.vidimage.wb.brighttarget[0][2] = 4158;
					wbc.vidimage.wb.gamma[0][0] = 1000;
					wbc.saturation = 100;
					wbc.vidimage.cs.mode = 0;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					break;
				case 5:
					{
						wbc.vidimage.wb.brightreference[0][0] = 4361;
						wbc.vidimage.wb.brightreference[0][1] = 4337;
						wbc.vidimage.wb.brightreference[0][2] = 2419;
						wbc.vidimage.wb.brighttarget[0][0] = 4108;
						wbc.vidimage.wb.brighttarget[0][1] = 4140;
						wbc.vidimage.wb.brighttarget[0][2] = 4076;
						wbc.vidimage.wb.gamma[0][0] = 1000;
						wbc.ccintorgb[1][1] = 1.2769374307084655;
						wbc.ccintorgb[1][2] = -0.5224721088816072;
						wbc.ccintorgb[1][3] = 0.190153619845893;
						wbc.ccintorgb[1][4] = 0;
						wbc.ccintorgb[2][1] = -0.11042065129359621;
						wbc.ccintorgb[2][2] = 1.4316786760942832;
						wbc.ccintorgb[2][3] = -0.2510349730271577;
						wbc.ccintorgb[2][4] = 0;
						wbc.ccintorgb[3][1] = -0.2440878582926205;
						wbc.ccintorgb[3][2] = -0.4360933638242635;
						wbc.ccintorgb[3][3] = 1.463848213063515;
						wbc.ccintorgb[3][4] = 0;
						wbc.saturation = 100;
						wbc.vidimage.cs.mode = 1;
						wbc.vidimage.cs.order = 1;
						wbc.vidimage.wb.mode = 3;
					} break;
				case 6:
					wbc.vidimage.wb.brightreference[0][0] = 5374;
					wbc.vidimage.wb.brightreference[0][1] = 3696;
					wbc.vidimage.wb.brightreference[0][2] = 2856;
					wbc.vidimage.wb.brighttarget[0][0] = 4088;
					wbc.vidimage.wb.brighttarget[0][1] = 4120;
					wbc.vidimage.wb.brighttarget[0][2] = 4056;
					wbc.vidimage.wb.darkreference[0][0] = 0;
					wbc.vidimage.wb.gamma[0][0] = 1000;
					wbc.saturation = 100;
					wbc.vidimage.cs.mode = 0;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 3;
					break;
				case 7:
					{
						wbc.vidimage.wb.brightreference[0][0] = 5339;
						wbc.vidimage.wb.brightreference[0][1] = 3813;
						wbc.vidimage.wb.brightreference[0][2] = 2511;
						wbc.vidimage.wb.brighttarget[0][0] = 4106;
						wbc.vidimage.wb.brighttarget[0][1] = 4138;
						wbc.vidimage.wb.brighttarget[0][2] = 4074;
						wbc.vidimage.wb.darkreference[0][0] = 0;
						wbc.vidimage.wb.gamma[0][0] = 1000;
						wbc.ccintorgb[1][1] = 1.2769374307084655;
						wbc.ccintorgb[1][2] = -0.5224721088816072;
						wbc.ccintorgb[1][3] = 0.190153619845893;
						wbc.ccintorgb[1][4] = 0;
						wbc.ccintorgb[2][1] = -0.11042065129359621;
						wbc.ccintorgb[2][2] = 1.4316786760942832;
						wbc.ccintorgb[2][3] = -0.2510349730271577;
						wbc.ccintorgb[2][4] = 0;
						wbc.ccintorgb[3][1] = -0.2440878582926205;
						wbc.ccintorgb[3][2] = -0.4360933638242635;
						wbc.ccintorgb[3][3] = 1.463848213063515;
						wbc.ccintorgb[3][4] = 0;
						wbc.saturation = 100;
						wbc.vidimage.cs.mode = 1;
						wbc.vidimage.cs.order = 1;
						wbc.vidimage.wb.mode = 3;
					} break;
				default: // None
					wbc.vidimage.cs.mode = 0;
					wbc.vidimage.cs.order = 1;
					wbc.vidimage.wb.mode = 0;
					wbc.vidimage.wb.gamma[0][0] = 1000;
					wbc.saturation = 100;
					break;
			}
			// Every case sets saturation to 100, so the identity fallback is taken exactly when
			// cs.mode is 0, and cs.mode 1 reaches the LinearAlgebra.copy between ccintorgb and
			// csintorgb.
			if (wbc.vidimage.cs.mode == 0) PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
			else if (wbc.saturation != 100) PIXCIDXXWhiteBalance2Panel.setIdentity(wbc.ccintorgb);
			else LinearAlgebra.copy(wbc.ccintorgb,wbc.csintorgb);

			// Only entry [0][0] of gamma and darkreference and row 0 of the bright arrays were set
			// above. This loop spreads them to all three channels of rows 0 and 1 so both rows
			// carry identical values.
			for (int i=0; i < 2; i++) {
				wbc.vidimage.wb.gamma[i][0] = wbc.vidimage.wb.gamma[i][1] = wbc.vidimage.wb.gamma[i][2] = wbc.vidimage.wb.gamma[0][0];
				wbc.vidimage.wb.darkreference[i][0] = wbc.vidimage.wb.darkreference[i][1] = wbc.vidimage.wb.darkreference[i][2] = wbc.vidimage.wb.darkreference[0][0];
				wbc.vidimage.wb.brighttarget[i][0] = wbc.vidimage.wb.brighttarget[0][0];
				wbc.vidimage.wb.brighttarget[i][1] = wbc.vidimage.wb.brighttarget[0][1];
				wbc.vidimage.wb.brighttarget[i][2] = wbc.vidimage.wb.brighttarget[0][2];
				wbc.vidimage.wb.brightreference[i][0] = wbc.vidimage.wb.brightreference[0][0];
				wbc.vidimage.wb.brightreference[i][1] = wbc.vidimage.wb.brightreference[0][1];
				wbc.vidimage.wb.brightreference[i][2] = wbc.vidimage.wb.brightreference[0][2];
			}
			return true;
		}
	};

	/**
	 * The image object may be null; in that case no AOI is built, no watcher is registered and
	 * setXclib does nothing. The gamma input exists only when gammactrl is true, which is why
	 * later code checks ni_gamma for null.
	 */
	public PIXCIDXXToucanWBPanel(Kpxlib pxlib, VideoImageObj imageobj, ImageVorkerVideo imagevorker, PIXCIDXXToucanWBParms parms, boolean gammactrl) {
		this.pxlib = pxlib;
		this.imageobj = imageobj;
		this.imagevorker = imagevorker;
		this.parms = parms;

		MoiFrases rb = new MoiFrases(this.getClass());
		mesgErr1 = rb.ferror("Reference extraction requires RGB color space.");
		mesgErr2 = rb.ferror("Bright reference extraction values are 0.");
		mesgNoVideo = rb.ferror("Capture of new video frame failed, white balance could not be extracted.");
		mesgErr3 = rb.ferror("Bright reference extraction values are saturated.");
		mesgErr4 = rb.ferror("Bright reference extraction values are close to (within 10% of) saturation.");
		mesgErr5 = rb.ferror("Dark reference extraction values are too large.");
		mesgErr2Custom = rb.error("More than one customized white balance");

		// The default AOI is bounded by one third and two thirds of each image dimension. For a
		// 640x480 image the window values are 213,160,426,320.
		if (this.imageobj != null) {
			Jpxywindow viewrect = this.imageobj.getImdim();
			ipaoi1 = new ImageAOI1(this.imageobj,8196,new ColorSpace(67),
				new Jpxywindow(
					1*viewrect.xdim()/3,
					1*viewrect.ydim()/3,
					2*viewrect.xdim()/3,
					2*viewrect.ydim()/3
				)
			);
		}

		if (gammactrl) {
			ni_gamma = new MuiNumInput(this,rb,"Software Gamma",null,new RefIntVar(this.parms.wbc.toucan.softGamma),new MoiConstraintLong(1L,10000L),new MoiStrLongScale(3),new MoiIncDecLong(10L),MuiStyle.intWidth,4259872);
		}
		btn_advanced = new MuiButton(this,rb,"Advanced >>");
		btn_normal = new MuiButton(this,rb,"<< Standard");
		txt_rename = new MuiTextInput(this,rb,"Rename to",new RefStringVar(""),MuiStyle.intWidth,true,32);
		// The list is bound to a copy of parms.mode; getMuiInput reads it back on each action.
		lst_mode = new MuiListInput(this,new RefIntVar(this.parms.mode),rb,"Balance Selection",MuiStyle.intWidth,true,32);
		buildModeList();

		btn_applydark = new MuiButton(this,rb,"Extract Dark Ref.");
		btn_applylight = new MuiButton(this,rb,"Extract Bright Ref.");
		btn_newcustom = new MuiButton(this,rb,"New Custom");
		btn_delcustom = new MuiButton(this,rb,"Delete Custom");
		btn_aoi = new MuiButton(this,null,MuiStdBtn.stdLabels[2],MuiStdBtn.stdScriptLabels[2]);
		pan_toucan = new KodakToucanPanel(this,this.parms.wbc.toucan,XXAP.okCustomized("engineer@vendor.example"));
		// Before layout, editing controls are enabled only for custom modes.
		setDisable();

		// Every control goes in column 0 with a RELATIVE row, so they stack top to bottom in the
		// order added.
		MuiPanel panel = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(panel,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,lst_mode);
		AwtX.gridBagAdd(panel,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_newcustom);
		AwtX.gridBagAdd(panel,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_delcustom);
		AwtX.gridBagAdd(panel,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_applydark);
		AwtX.gridBagAdd(panel,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_applylight);
		AwtX.gridBagAdd(panel,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,btn_aoi);
		if (ni_gamma != null) AwtX.gridBagAdd(panel,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,ni_gamma);
		AwtX.gridBagAdd(panel,0,GridBagConstraints.RELATIVE,1,1,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,txt_rename);

		// Flip "n" holds the standard controls and flip "a" the advanced panel. Each flip carries
		// the button that switches to the other.
		flp_options = new MuiFlip();
		flp_options.addFlip("n",new MuiBorderPanel(panel,null,null,null,btn_advanced));
		flp_options.addFlip("a",new MuiBorderPanel(pan_toucan,null,null,null,btn_normal));
		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.NORTH,flp_options);

		// Pushes the advanced panel's current values to the board at start-up, so the hardware
		// matches what the panel shows.
		setXclib((KodakToucanXParms)pan_toucan.getTheParms());
		setMuiInput();
		if (this.imageobj != null) this.imageobj.addVatcher(this);
	}

	/**
	 * Unregisters from the image object and stores parms through setKeeper before the base class
	 * disposes.
	 */
	public void dispose() {
		if (imageobj != null) imageobj.removeVatcher(this);
		PIXCIDXXToucanWBParms.setKeeper(parms);
		super.dispose();
	}

	/**
	 * Both return null, so buildModeList adds no predefined entries and loadSelection copies
	 * nothing for a predefined mode.
	 */
	String enumPredefModeName(int mode) {
		return null;
	}
	KodakToucanXParms enumPredefModeParms(int mode) {
		return null;
	}

	/**
	 * Rebuilds the list from scratch. Custom entries get values 1..size in custlist order and
	 * their current labels. The rename field shows the label of the selected custom entry, or ""
	 * for any other mode.
	 */
	private void buildModeList() {
		lst_mode.removeAll();
		lst_mode.addItem(null,"Disabled",0);
		txt_rename.setVar(new RefStringVar(""));
		for (int i=0; enumPredefModeName(i) != null; i++) {
			lst_mode.addItem(null,enumPredefModeName(i),PIXCIDXXToucanWBParms.PREDEF+i);
		}
		for (int i=1; i <= parms.custlist.size(); i++) {
			PIXCIDXXToucanWBParms.WBC wbc = (PIXCIDXXToucanWBParms.WBC)parms.custlist.elementAt(i-1);
			lst_mode.addItem(null,wbc.label,i);
			if (parms.mode == i ) txt_rename.setVar(new RefStringVar(wbc.label));
		}
	}
	private void setConstraints() {
	}
	/**
	 * Delete, both extract buttons, rename, the advanced panel and gamma are active only for a
	 * custom mode, meaning not 0 and below PREDEF. New Custom is always active.
	 */
	private void setDisable() {
		btn_newcustom.setActive(true,0);
		btn_delcustom.setActive(parms.mode != 0 && parms.mode < PIXCIDXXToucanWBParms.PREDEF,0);

		btn_applydark.setActive(parms.mode != 0 && parms.mode < PIXCIDXXToucanWBParms.PREDEF,0);
		btn_applylight.setActive(parms.mode != 0 && parms.mode < PIXCIDXXToucanWBParms.PREDEF,0);
		txt_rename.setActive(parms.mode != 0 && parms.mode < PIXCIDXXToucanWBParms.PREDEF,0);
		pan_toucan.setEnabled(parms.mode != 0 && parms.mode < PIXCIDXXToucanWBParms.PREDEF);
		if (ni_gamma != null) ni_gamma.setActive(parms.mode != 0 && parms.mode < PIXCIDXXToucanWBParms.PREDEF,0);
	}
	/**
	 * Copies the list value into parms.mode and, when present, the gamma input into the working
	 * softGamma.
	 */
	private void getMuiInput(Object source) {
		parms.mode = lst_mode.getTheVar().get();
		if (ni_gamma != null) parms.wbc.toucan.softGamma = ((RefInt)ni_gamma.getTheVar()).get();
	}
	private void setMuiInput() {
		lst_mode.setVar(new RefIntVar(parms.mode));
		if (ni_gamma != null) ni_gamma.setVar(new RefIntVar(parms.wbc.toucan.softGamma));
	}
	/**
	 * Loads the chosen balance into the working set. Mode 0 copies a freshly built default
	 * parameter object with an empty label, and a custom mode copies entry mode-1 with its label.
	 * A null source, as for predefined modes here, leaves the working set and the rename field
	 * unchanged.
	 */
	private void loadSelection(int mode) {
		KodakToucanXParms src = null;
		String label = "";
		if (mode == 0) { /* none */
			src = new KodakToucanXParms();
		} else if (mode > 0 && mode <= parms.custlist.size()) { /* custom */
			PIXCIDXXToucanWBParms.WBC wbc = (PIXCIDXXToucanWBParms.WBC)parms.custlist.elementAt(mode-1);
			src = wbc.toucan;
			label = wbc.label;
		} else { /* predefined */
			src = enumPredefModeParms(mode-PIXCIDXXToucanWBParms.PREDEF);
		}
		if (src != null) {
			KodakToucanXParms dst = parms.wbc.toucan;
			// Copies field values into parms.wbc.toucan, so later edits to the working set do not
			// touch the custom entry until saveSelection runs.
			KodakToucanXParms.copy(/*src*/src,/*dst*/parms.wbc.toucan);
			txt_rename.setVar(new RefStringVar(label));
			if (ni_gamma != null) ni_gamma.setVar(new RefIntVar(parms.wbc.toucan.softGamma));
		}
	}
	/**
	 * Writes the working set back into the selected custom entry. It does nothing for mode 0 or
	 * predefined modes.
	 */
	private void saveSelection(int mode) {
		if (mode > 0 && mode <= parms.custlist.size()) { /* custom */
			PIXCIDXXToucanWBParms.WBC wbc = (PIXCIDXXToucanWBParms.WBC)parms.custlist.elementAt(mode-1);
			KodakToucanXParms dst = wbc.toucan;
			KodakToucanXParms.copy(/*src*/parms.wbc.toucan,/*dst*/wbc.toucan);
		}
	}
	public void muiAction(Object source,Object detail,Object what) {
		// Synchronized on the panel, so UI actions do not interleave. getMuiInput runs first, so
		// the branches below already see the newly selected mode.
		synchronized (this) {
			if (source instanceof MuiInput) getMuiInput(source);
			if (source.equals(txt_rename)) {
				for (int i=1; i <= parms.custlist.size(); i++) {
					PIXCIDXXToucanWBParms.WBC wbc = (PIXCIDXXToucanWBParms.WBC)parms.custlist.elementAt(i-1);
					if (parms.mode == i ) wbc.label = ((RefString)txt_rename.getTheVar()).get();
				}
				buildModeList();
			} else if (source.equals(btn_advanced)) {
				flp_options.setFlip("a");
			} else if (source.equals(btn_normal)) {
				flp_options.setFlip("n");
			} else if (source instanceof ImageAOIPickDialog && detail instanceof WindowEvent) {
				dlg_aoi = null;
			} else if (source instanceof ImageAOIPickDialog && detail instanceof ImageAOI1) {
				ipaoi1 = (ImageAOI1)detail;
			} else if (source.equals(btn_applydark)) {
				// The op code tells run() which reference to measure: 100 for dark, 108 for
				// bright. run() reads parms.op on the worker thread, and no thread starts without
				// an image object.
				parms.op = 100;
				if (imageobj != null) {
					new Thread(MuiSystem.theProcessThreadGroup(),this).start();
				}
			} else if (source.equals(btn_applylight)) {
				parms.op = 108;
				if (imageobj != null) {
					new Thread(MuiSystem.theProcessThreadGroup(),this).start();
				}
			} else if (source.equals(btn_aoi)) {
				if (imagevorker != null) {
					if (dlg_aoi != null) dlg_aoi.setVisible(true);
					else if (MuiWindowX.parentMuiWindowOf(this) instanceof MuiDialog) {
						dlg_aoi = new ImageAOIPickDialog(this,(MuiDialog)MuiWindowX.parentMuiWindowOf(this),imagevorker,ipaoi1,132);
					} else {
						dlg_aoi = new ImageAOIPickDialog(this,(MuiFrame)MuiWindowX.parentMuiWindowOf(this),imagevorker,ipaoi1,132);
					}

				}
			} else if (source.equals(btn_newcustom)) {
				// A second custom entry is blocked with mesgErr2Custom when XxapIpr reports demo
				// or lite mode. The first entry is always allowed.
				if (parms.custlist.size() >= 1) {
					if (XxapIpr.isDemoMode(true,mesgErr2Custom)) return;
					else if (XxapIpr.isLiteMode(true,mesgErr2Custom)) return;
				}
				// The new entry is a clone of the working set, so it starts from the current
				// values and is selected at once. With two entries already present it becomes mode
				// 3, labelled "Custom 3".
				PIXCIDXXToucanWBParms.WBC wbc = (PIXCIDXXToucanWBParms.WBC)parms.wbc.clone();
				parms.custlist.addElement(wbc);
				parms.mode = parms.custlist.size();
				wbc.label = "Custom " + parms.mode;
				lst_mode.addItem(null,wbc.label,parms.mode);
				lst_mode.updateVar();
				txt_rename.setVar(new RefStringVar(wbc.label));
				setDisable();
				setConstraints();
			} else if (source.equals(btn_delcustom)) {
				// Only a custom entry can be deleted. Entries after it shift down one position and
				// so get a new list value, while their labels keep any old number.
				if ((parms.mode == 0) || (parms.mode > parms.custlist.size())) return;
				parms.custlist.removeElementAt(parms.mode-1);
				buildModeList();
				// After deletion the selection falls back to disabled, and the defaults are pushed
				// to the panel, the board and every frame of the image.
				parms.mode = 0;
				loadSelection(/*mode*/parms.mode);
				pan_toucan.setParms(parms.wbc.toucan);
				if (ni_gamma != null) ni_gamma.setVar(new RefIntVar(parms.wbc.toucan.softGamma));
				setXclib(parms.wbc.toucan);
				setMuiInput();

				setDisable();
				setConstraints();
				if (imageobj != null) {
					// The event covers frames 0 through sez-1, so every frame of the image is
					// redrawn with the new settings.
					imageobj.notifyImageObjUpdate(new ImageObjEvent(2,0,imageobj.getImdim3().sez-1));
				}
			} else if (source.equals(lst_mode)) {
				loadSelection(/*mode*/parms.mode);
				pan_toucan.setParms(parms.wbc.toucan);
				if (ni_gamma != null) ni_gamma.setVar(new RefIntVar(parms.wbc.toucan.softGamma));
				setXclib(parms.wbc.toucan);
				setMuiInput();

				setDisable();
				setConstraints();
				if (imageobj != null) {
					imageobj.notifyImageObjUpdate(new ImageObjEvent(2,0,imageobj.getImdim3().sez-1));
				}
			} else if (source.equals(pan_toucan)) {
				saveSelection(/*mode*/parms.mode);
				setXclib((KodakToucanXParms)pan_toucan.getTheParms());
			} else if (source.equals(ni_gamma)) {
				((KodakToucanXParms)pan_toucan.getTheParms()).softGamma = ((RefInt)ni_gamma.getTheVar()).get();
				parms.wbc.toucan.softGamma = ((RefInt)ni_gamma.getTheVar()).get();
				saveSelection(parms.mode);
				setXclib((KodakToucanXParms)pan_toucan.getTheParms());
				if (imageobj != null) {
					imageobj.notifyImageObjUpdate(new ImageObjEvent(2,0,imageobj.getImdim3().sez-1));
				}
			}
		}
	}
	/**
	 * Reads the current video state, overwrites the toucan fields and white-balance gamma, then
	 * defines the state and applies video adjustments. A null toucan clears every toucan field and
	 * turns white balance off. The method does nothing without an image object, and board errors
	 * are posted to ErrLog, not thrown.
	 */
	private void setXclib(KodakToucanXParms toucan) {
		if (imageobj == null) return;
		try {
			Kpxvidstate vidstate = new Kpxvidstate();

			pxlib.getState(0,31232+imageobj.getDefineState(),vidstate);

			if (toucan != null) {
				// Packs the options word: blacksetup in bits 0-6, coefbluegain[0] in bits 7-8,
				// sharpgain in bits 9-10, edgeonly in bit 11, detailonly in bit 12, clipon2 in bit
				// 13, bit 15 always set, and bayerphase in bits 16-17. For example, blacksetup 20
				// and bayerphase 1 with the rest 0 gives 20+32768+65536 = 98324.
				vidstate.xcdxxformat.ToucanOpt = (toucan.blacksetup & 0x07F) << 0 | (toucan.coefbluegain[0] & 0x03) << 7 | (toucan.sharpgain & 0x03) << 9 | (toucan.edgeonly & 0x01) << 11 | (toucan.detailonly & 0x01) << 12 | (toucan.clipon2 & 0x01) << 13 | (toucan.bayerphase & 0x03) << 16 | (1<<15);
				vidstate.xcdxxformat.ToucanCoef1 = toucan.coefficients[0];
				vidstate.xcdxxformat.ToucanCoef2 = toucan.coefficients[1];
				vidstate.xcdxxformat.ToucanCoef3 = toucan.coefficients[2];
				// A softGamma of exactly 1000 turns white-balance processing off. Any other value
				// enables it and writes that gamma to all four entries of both gamma rows.
				if (toucan.softGamma == 1000) {
					vidstate.vidimage.wb.mode = 0;
				} else {
					vidstate.vidimage.wb.mode = 1;
					for (int i=0; i < 4; i++) {
						vidstate.vidimage.wb.gamma[0][i] = toucan.softGamma;
						vidstate.vidimage.wb.gamma[1][i] = toucan.softGamma;
					}
				}
			} else {
				vidstate.xcdxxformat.ToucanOpt = 0;
				vidstate.xcdxxformat.ToucanCoef1 = 0;
				vidstate.xcdxxformat.ToucanCoef2 = 0;
				vidstate.xcdxxformat.ToucanCoef3 = 0;
				vidstate.vidimage.wb.mode = 0;
			}

			pxlib.defineState(0,31232+imageobj.getDefineState(),vidstate);
			pxlib.setVideoAdjust(imageobj.getVideoControlMap(),0,31232+imageobj.getDefineState(),null);

			setMuiInput();
		} catch (JpxerrnoException ex) {
			ErrLog.post(this,ex);
		}
	}
	/**
	 * Worker-thread measurement of the dark or bright reference inside the AOI. The AOI button is
	 * disabled and image access is held for the whole run, and both are restored in the outer
	 * finally even on error or early return.
	 */
	public void run() { Object info = null;
		Jpximage image = null,image1 = null;
		MuiWaitCursor cur = null;
		try {
			btn_aoi.setEnabled(false);

			info = imageobj.startAccess();
			if (!MuiSystem.currentThreadIsScript()) cur = new MuiWaitCursor(this,100);

			Jpximagedata format = imageobj.getImageData();
			// The AOI image is rebuilt from the video buffer current at this moment. The snaps
			// below refresh that buffer before the planes are measured.
			ipaoi1.buffer = imagevorker.getCurrentBuffer();
			image = ipaoi1.build();
			// Measurement continues only for a pixelhint of 67 with 3 pixies; any other image gets
			// mesgErr1.
			if (image.d.pixelhint == 67 && image.d.pixies == 3) {
				// Measurement runs under a temporary parameter set that keeps only the bayer phase
				// and colour matrix, plus blacksetup for a bright extraction. The other
				// adjustments are left at the defaults of a fresh parameter object, so the
				// measured frame is not altered by them.
				KodakToucanXParms tempxparms = new KodakToucanXParms();
				tempxparms.bayerphase = parms.wbc.toucan.bayerphase;
				for (int i=0; i < tempxparms.colormatrix.length; i++) {
					for (int j=0; j < tempxparms.colormatrix[0].length; j++) tempxparms.colormatrix[i][j] = parms.wbc.toucan.colormatrix[i][j];
				}
				if (parms.op == 108) {
					tempxparms.blacksetup = parms.wbc.toucan.blacksetup;
				}
				setXclib(tempxparms);
				try {
					// Two frames are captured so the frame measured was taken with the temporary
					// settings. If either capture times out, mesgNoVideo is posted and the finally
					// block restores the settings.
					for (int i = 0; i < 2; i++) {
						if (!snap(imagevorker)) {
							ErrLog.postError(this,mesgNoVideo);
							return;
						}
					}
					image1 = new Jpximage();

					// mean value of each color plane within the AOI
					double [] y = {0.,0.,0.};
					for (int i = 0; i < 3; i++) {
						double [] mass = {0.};
						double [] mx = {0.};
						double [] my = {0.};

						// Mask 1<<i keeps only plane i. The mass from pxip8_masscenter, divided by
						// the slice area, gives that plane's mean.
						image1.pximage_colorslice(image,0,1<<i,0);
						Jpxipl.pxip8_masscenter(null,image1,mass,mx,my);
						y[i] = mass[0]/(image1.wind.xdim()*image1.wind.ydim());
					}
					// A bright reference is rejected if any mean is 0, if the largest is above the
					// full-scale mask, or if it is at least 90% of it. With 10 bits used the mask
					// is 1023, so a mean of 920 or more is refused.
					if (parms.op == 108) {
						double min = Math.min(y[0],Math.min(y[1],y[2]));
						double max = Math.max(y[0],Math.max(y[1],y[2]));
						if (min == 0) {
							ErrLog.postError(this,mesgErr2);
							return;
						}
						if ((int)max > IntX.mask(format.i_bitsused)) {
							ErrLog.postError(this,mesgErr3);
							return;
						}
						if ((int)max >= IntX.mask(format.i_bitsused)*9/10) {
							ErrLog.postError(this,mesgErr4);
							return;
						}
						// Each ratio is the plane mean over the smallest mean. Means of 400, 500
						// and 250 give ratios 1.6, 2.0 and 1.0.
						parms.wbc.toucan.wbratio[0] = y[0]/min;
						parms.wbc.toucan.wbratio[1] = y[1]/min;
						parms.wbc.toucan.wbratio[2] = y[2]/min;
					} else {
						// Only the green plane is used. Its mean is scaled by the integer
						// 1024/(1<<bits), which is 4 for 8 bits and 1 for 10 bits. An 8-bit mean
						// of 20.5 becomes 82 and is stored as blacksetup, and anything above 127
						// is rejected.
						y[1] *= (1024/(1<<format.i_bitsused));
						if (y[1] > 127) {
							ErrLog.postError(this,mesgErr5);
							return;
						}
						parms.wbc.toucan.blacksetup = Math.min(127,(int)y[1]);
					}
					pan_toucan.setParms(parms.wbc.toucan);
					if (ni_gamma != null) ni_gamma.setVar(new RefIntVar(parms.wbc.toucan.softGamma));
				} finally {
					setXclib((KodakToucanXParms)pan_toucan.getTheParms());
					setMuiInput();
					saveSelection(parms.mode);
				}
				// Two more frames let the display show video taken with the restored settings
				// before viewers are notified.
				for (int i = 0; i < 2; i++) snap(imagevorker);
				imageobj.notifyImageObjUpdate(new ImageObjEvent(2,0,imageobj.getImdim3().sez-1));
			} else {
				ErrLog.postError(this,mesgErr1);
				return;
			}
		} catch (JpxerrnoException ex) { 
			ErrLog.post(this,ex);
		} finally {
			if (image != null) image.destruct();
			if (image1 != null) image1.destruct();
			imageobj.endAccess(info);

			btn_aoi.setEnabled(true);
			if (cur != null) cur.dispose();
		}
	}
	/**
	 * Waits for one new frame and returns false if none arrives within 1000 ms. When video is not
	 * live, it starts a single snap and polls every 5 ms until nothing is capturing or queued.
	 * When video is live, it waits until the vertical-blank count advances by fields per frame
	 * times phylds per frame.
	 */
	private boolean snap(ImageVorkerVideo vorkervideo) {
		ImageVorkerVideoControl videocontrol = vorkervideo.getVideoControl();
		long l = WinPeer.sysTimeMillis();
		if (!videocontrol.isLive()) {
			videocontrol.goSnap(false);
			while (videocontrol.isCapturing() || videocontrol.isCaptureQueued()) {
				if (l+1000 < WinPeer.sysTimeMillis()) {
					return false;
				}
				videocontrol.sleep(5);
			}
		} else {
			int x = videocontrol.getVBTime();
			while (videocontrol.getVBTime() < x+videocontrol.getFieldsPerFrame()*videocontrol.getPhyldsPerFrame()) {
				if (l+1000 < WinPeer.sysTimeMillis()) {
					return false;
				}
				videocontrol.sleep(5);
			}
		}
		return true;
	}

	private void imageUpdated(ImageObj imageobj,boolean subsampling,ImageObjEvent ev) {}
	private void imageCursorUpdated(int id,int frame) {}
	private void imageMappingUpdated() {}
	private void imageResolutionUpdated(Jpxyzwindow imdim,Jpximagedata format) {}
	/**
	 * Flag bits 0x100 or 0x800 dispose the panel. Bit 0x40 rebuilds the default AOI at one third
	 * to two thirds of the image's new dimensions, replacing any region picked before.
	 */
	public void eventFromImageObj(ImageObj imageobj,ImageObjEvent ev,int e) {
		if ((ev.flags & (0x100 | 0x800)) != 0) {
			dispose();
		} else if ((ev.flags & 0x40) != 0) {
			if (this.imageobj != null) {
				Jpxyzwindow imdim = imageobj.getImdim3();
				ipaoi1 = new ImageAOI1(this.imageobj,8196,new ColorSpace(67),
					new Jpxywindow(
						1*imdim.xdim()/3,
						1*imdim.ydim()/3,
						2*imdim.xdim()/3,
						2*imdim.ydim()/3
					)
				);
			}
		}
	}
	public void eventFromImageViewer(ImageObj imageobj,ImageVorker imagevorker,ImageObjEvent ev,int e) {}
}
