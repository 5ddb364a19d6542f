/*
 * Collects correlation settings (operation, X and Y subsample steps, normalization mode) in a
 * private copy of the saved parameters, lets the user pick mask, subject and optional destination
 * AOIs, and runs the correlation. The constructor's options value picks the AOI form: 115 pairs a
 * mask with a sequence of subject images, 50 pairs a mask with a subject that also receives the
 * result, and 51 adds a separate destination. run1 builds images from whichever AOI holder is set
 * and calls op for each subject image, while isSubstitute correlates into a fresh copy of the
 * subject for preview. dispose writes the edited parameters back as the shared keeper.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.WindowEvent;
import java.awt.GridBagConstraints;

/** Dialog for correlation ops. */
class ImageCorrelationMapDialog extends ImageModifyDialog implements MuiInputee,Runnable {
/**
 * Normalization selector bound to parms.normmode, offering the values 110 and 0.
 */
MuiDoxInput dox_norm;
MuiNumInput ni_xsub;			// Number input X axis sub-sample step.
MuiNumInput ni_ysub;			// Number input Y axis sub sample step.
Frase mesgSameSize;				// Mask too large for subject message.
ImageCorrelationMapParms parms;	// Parameter database.
/**
 * Mask plus subject-sequence AOIs, created only for options 115 or when the pick dialog returns
 * that form.
 */
ImageAOI1SeqPair ipaois2;
String masklabel = "Mask:    ", subjlabel = "Subject: ",
	destlabel = "Dst:     ";			// AOI labels.

/** Show dialog. */
public ImageCorrelationMapDialog (MuiFrame frame, ImageObj imageobj,
ImageVorker vorker, ImageCorrelationMapParms p, int options,
String title) {
	// Falls back to a clone of the keeper, so the dialog's edits reach the shared keeper only
	// through dispose.
	super(frame,imageobj,vorker,options,title, p != null ? p : ImageCorrelationMapParms.getKeeperCopy());
MoiFrases frases = new MoiFrases(getClass());
	this.mesgSameSize = frases.fxyz("Mask must be smaller than correlation subject.");
	this.masklabel = frases.xyz(this.masklabel);
	this.subjlabel = frases.xyz(this.subjlabel);
	this.destlabel = frases.xyz(this.destlabel);
	// The same object as super.parms, cast so the correlation fields can be reached.
	this.parms = (ImageCorrelationMapParms) super.parms;
	// Live mode survives only for options 51, the triplet form; any other options value clears it
	// and drops the live button.
	if (options != 51) {
		this.parms.livemode = 0;
		on_live = null;
	}
	// Preview survives only for options 50, the pair form, which is also the only form
	// isSubstitute will process.
	if (options != 50) {
		this.parms.previewmode = 0;
		on_preview = null;
	}
	// Exactly one AOI holder is created per options value (115, 50 or 51); for any other value
	// none of these branches runs.
	if (options == 115) {
		this.ipaois2 = new ImageAOI1SeqPair(
			vorker.getDefaultAOI(7486,true),
			vorker.getDefaultAOISeq(7486,true),
			2,this.masklabel, this.subjlabel);
		this.box_aoi = new AOIDescriptionBox(ipaois2,"");
	}
	else if (options == 50) {
		this.ipaoi2 = new ImageAOIPair(
			vorker.getDefaultAOI(7486,true),
			vorker.getDefaultAOI(7486,true),
			2,this.masklabel, this.subjlabel);
		this.box_aoi = new AOIDescriptionBox(ipaoi2,"");
	}
	else if (options == 51) {
		this.ipaoi3 = new ImageAOITriplet(
			vorker.getDefaultAOI(7486,true),
			vorker.getDefaultAOI(7486,true),
			vorker.getDefaultAOI(),
			2,this.masklabel, this.subjlabel, this.destlabel);
		this.box_aoi = new AOIDescriptionBox(ipaoi3,"");
	}
	// The only operation offered is Correlate (0), the one case that op acts on.
	this.dox_op = new MuiDoxInput(this,new RefIntVar(this.parms.op),-1,true,0);
	this.dox_op.addItem(frases, "Correlate", 0, true);
	this.dox_op.fixVarActive();
	// The lower bound of 1 keeps each subsample step from reaching zero.
	this.ni_xsub  = new MuiNumInput(this, frases, "X SubSample", null,
		new RefIntVar(this.parms.xsubsam), new MoiConstraintLong(1L, 2147483647L),
		new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth,
		4259840);
	this.ni_ysub  = new MuiNumInput(this, frases, "Y SubSample", null,
		new RefIntVar(this.parms.ysubsam), new MoiConstraintLong(1L, 2147483647L),
		new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth,
		4259840);
	this.dox_norm = new MuiDoxInput(this,new RefIntVar(this.parms.normmode),-1,true,0);
	this.dox_norm.addItem(frases, "Normalized: Add, Mult", 110, true);
	this.dox_norm.addItem(frases, "Unnormalized", 0, true);
	this.dox_norm.fixVar();
	// Get mui input.
	this.getMuiInput();
	// Set mui disable.
	this.setMuiDisable();
MuiBoxN sbox = new MuiBoxN(frases, "Parameters", new GridBagLayout());
	AwtX.gridBagAdd(sbox, 0,-1, 1,1, GridBagConstraints.EAST, ni_xsub);
	AwtX.gridBagAdd(sbox, 0,-1, 1,1, GridBagConstraints.EAST, ni_ysub);
	AwtX.gridBagAdd(sbox, 0,-1, 1,1, GridBagConstraints.EAST, dox_norm);
	this.swingSetLayout(new BorderLayout());
	this.swingAdd(BorderLayout.WEST, new MuiBox1(frases,"Operations",this.dox_op));
	this.swingAdd(BorderLayout.CENTER, new MuiBorderPanel(null,null,sbox,null,
		this.box_aoi));
	this.swingAdd(BorderLayout.SOUTH,new MuiFlowPanel(this.on_live,this.on_preview,this.btn_std,
		this.abort == null ? null : abort.getComponent()));
	// Packing first gives the dialog its size before setDefaultLocation places it.
	this.pack();
	this.setDefaultLocation();
	this.setVisible(true);
	// Watchers are attached to the mask and subject images only in the triplet form; the pair
	// forms clear them when AOIs are picked.
	if (this.ipaoi3 != null)
		super.setVatcher1(this.ipaoi3.aoi1.io);
	if (this.ipaoi3 != null)
		super.setVatcher2(this.ipaoi3.aoi2.io);
}

/** Dispose dialog. */
public void dispose () {
	// Stores the parameters in the vorker's context and as the keeper, so the next getKeeperCopy
	// starts from these values.
	this.imagevorker.setImageContextParms(this.parms);
	ImageCorrelationMapParms.setKeeper(this.parms);
	super.dispose();
}

/** Load parameters. */
void getMuiInput () {
	// Pulls the current widget values into parms before the superclass loads its own fields.
	this.parms.op = this.dox_op.getTheVar().get();
	this.parms.normmode = this.dox_norm.getTheVar().get();
	this.parms.xsubsam = ((RefInt)this.ni_xsub.getTheVar()).get();
	this.parms.ysubsam = ((RefInt)this.ni_ysub.getTheVar()).get();
	super.getMuiInput();
}

/** Enable/disable mui components. Call after getMuiInput() */
void setMuiDisable () {
	super.setMuiDisable();
}

/** Process mui component event. */
public void muiAction (Object source, Object arg1, Object arg2) {
	// A WindowEvent from the pick dialog means it closed, so its reference is dropped and the next
	// pick request builds a new one. Each other result is rebuilt with this dialog's labels,
	// keeping the returned AOIs and rules.
	synchronized (this) {
		if (source instanceof ImageAOIPickDialog) {
			if (arg1 instanceof WindowEvent) {
				this.dlg_aoi = null;
				return;
			}
			if (arg1 instanceof ImageAOI1SeqPair) {
				ImageAOI1SeqPair db = (ImageAOI1SeqPair) arg1;
				this.ipaois2 = new ImageAOI1SeqPair(db.aoi1, db.aoi2, db.aoirules,
					this.masklabel, this.subjlabel);
				this.box_aoi.setNewAOI(this.ipaois2);
				super.setVatcher1(null);
				super.setVatcher2(null);
				nudgePreviewMode();
				return;
			}
			if (arg1 instanceof ImageAOITriplet) {
				ImageAOITriplet db = (ImageAOITriplet) arg1;
				this.ipaoi3 = new ImageAOITriplet(db.aoi1, db.aoi2, db.aoi3,
					db.aoirules,
					this.masklabel, this.subjlabel, this.destlabel);
				this.box_aoi.setNewAOI(this.ipaoi3);
				super.setVatcher1(this.ipaoi3.aoi1.io);
				super.setVatcher2(this.ipaoi3.aoi2.io);
				nudgePreviewMode();
				return;
			}
			if (arg1 instanceof ImageAOIPair) {
				ImageAOIPair db = (ImageAOIPair) arg1;
				this.ipaoi2 = new ImageAOIPair(db.aoi1, db.aoi2, db.aoirules,
					this.masklabel, this.subjlabel);
				this.box_aoi.setNewAOI(this.ipaoi2);
				super.setVatcher1(null);
				super.setVatcher2(null);
				nudgePreviewMode();
				return;
			}
		}
	}
	// Standard buttons.
	if (source.equals(this.btn_std)  &&  (arg1 instanceof Integer)) {
		switch (((Integer)arg1).intValue()) {
		case 1:
		case 8:
			if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true))
				return;
			break;
		case 4:		// Pick the AOIs.
			synchronized(this) {
				if (this.dlg_aoi != null) {
					this.dlg_aoi.setVisible(true);
					return;
				}
				// The picker is built for whichever holder is set, checked in the order pair,
				// sequence pair, triplet.
				if (this.ipaoi2 != null)
					this.dlg_aoi = new ImageAOIPickDialog(this,	this,
						this.imagevorker, this.ipaoi2,
						"Mask", "Subject",
						150995072);
				else if (this.ipaois2 != null)
					this.dlg_aoi = new ImageAOIPickDialog(this,	this,
						this.imagevorker, this.ipaois2,
						150995072);
				else
					this.dlg_aoi = new ImageAOIPickDialog(this,	this,
						this.imagevorker, this.ipaoi3,
						"Mask", "Subject", "Destination",
						150995072);
				// Returning here keeps code 4 from also reaching the superclass handler.
				return;
			}
		default:
			break;
		}
	}
	// Every event not consumed above is forwarded, with arg2 replaced by null.
	super.muiAction(source, arg1, null);
}

@Override
protected void run1 (){
	// In demo, lite or limited mode nothing is built and no correlation runs.
	if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true))
		return;
Jpximage dst = null, mask = null, subject = null;
Jpximage3 subject3 = null;
	try {
	int numtimes = 1;	// Assume single subject image.
		if (this.ipaoi2 != null) {
			// dst and subject are one image, so the result overwrites the subject AOI.
			dst = subject = ipaoi2.build2();
			mask = ipaoi2.build1();
			numtimes = 1;
		}
		else if (this.ipaois2 != null) {
			mask = ipaois2.build1();
			subject3 = ipaois2.build2();
			// subject starts empty and is redefined from one slice of subject3 on each pass of the
			// loop.
			dst = subject = new Jpximage();
			// For example, a zdim of 5 gives five correlations, with progress reported as 1 of 5
			// through 5 of 5.
			numtimes = subject3.wind.zdim(); // Many subject images.
		}
		else {
			mask = ipaoi3.build1of3();
			subject = ipaoi3.build2of3();
			dst = ipaoi3.build3of3();
		}
		for (int i = 0; i < numtimes; i++) {
			if (subject3 != null) {
				subject.pximage_def2from3(subject3, 0, 2, i, 0);
				if (this.abort != null)
					abort.abortfunc(i + 1,	-numtimes);
			}
			op(this.abort, mask, dst, subject, this.parms);
		}
	} catch (JpxerrnoException excep) {
		ErrLog.post(this, excep);
	} finally {
		// The dst != subject test avoids destructing the shared image twice in the pair and
		// sequence forms.
		if (mask != null)
			mask.destruct();
		if (subject3 != null)
			subject3.destruct();
		if (subject != null)
			subject.destruct();
		if (dst != null && dst != subject)
			dst.destruct();
	}
}

/** Correlate image pixels operation. */
private void op (Jpxabort abort, Jpximage mask, Jpximage dst,
Jpximage subject, ImageCorrelationMapParms parms) throws JpxerrnoException{
	// A zero width or height in the destination or the subject posts the AOI-too-small message and
	// skips the operation.
	if ((dst.wind.xdim() == 0) || (dst.wind.ydim() == 0) ||
			(subject.wind.xdim() == 0) || (subject.wind.ydim() == 0)) {
		ErrLog.postError(this,this.mesgAOISmall);
		return;
	}
	switch (parms.op) {
	case 0:
		// The mask must fit in both axes: a 64x32 mask on a 100x20 subject is rejected because 32
		// exceeds 20.
		if  (mask.wind.xdim() > subject.wind.xdim() ||
				mask.wind.ydim() > subject.wind.ydim()) {
			ErrLog.postError(this,this.mesgSameSize);
			break;
		}
		Jpxipl.pxip8_correlateprof(abort, mask, dst, subject,
			parms.xsubsam, parms.ysubsam, parms.normmode);
		break;
	default:
		break;
	}
}// op()

public Object[] isSubstitute (Jpximage mycurrent) {
	// Returns null when preview is off, in restricted modes, or when the pair form is not in use.
	if (parms.previewmode == 0)
		return null;
	if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true))
		return null;
Jpximage mask = null, subject = null, dst = null, subjectslice = null, maskslice = null;
JpixelMem mem = null;
	try {
		if (on_preview != null)
			on_preview.flashLabel(MuiStyle.warnhighlightColor);
		if (this.ipaoi2 == null)
			return null;
		// Builds from a clone whose color spaces are recreated from their hints, while the slice
		// tests below still read ipaoi2's own color spaces.
		ImageAOIPair imageaoipair = (ImageAOIPair) this.ipaoi2.clone();
		imageaoipair.aoi1.cs = new ColorSpace(imageaoipair.aoi1.cs.getHint());
		imageaoipair.aoi2.cs = new ColorSpace(imageaoipair.aoi2.cs.getHint());
		subject = imageaoipair.build2();
		mask = imageaoipair.build1();
		// Copy the subject into its own memory, which holds the result.
		dst = new Jpximage();
		// Sized for the whole subject image: 640x480 with 3 pixies gives 921600 elements of the
		// pixel type.
		mem = new JpixelMem(subject.d.pixietype,
			subject.imdim.xdim() * subject.imdim.ydim() * subject.d.pixies);
		dst.pximage_memory3(mem.getAdrs(), mem.getSize(),
			new Jpxy(subject.imdim.xdim(), subject.imdim.ydim()), 0, subject.d.pixietype,
			subject.d.i_bitsused, subject.d.pixies, subject.d.pixelhint, 0, 0.0F, 0.0F, 0);
		// The subject's window is saved and widened to the full image, the full image is copied
		// into dst, and the saved window is reapplied to dst, so only the AOI changes while
		// surrounding pixels stay original.
		Jpxywindow subjectwind = (Jpxywindow) subject.wind.clone();
		subject.xwind(null, 115);
		Jpxipl.pxip8_copy(null, subject, dst);
		dst.xwind(subjectwind, 115);
		Jpximage subjectuse = dst;
		Jpximage maskuse = mask;
		// When an AOI names a single color slice, only that slice is used; slice index 2 gives the
		// mask bit 1<<2 = 4.
		if (!this.ipaoi2.aoi2.cs.isAllSlices()) {
			subjectslice = new Jpximage();
			subjectslice.pximage_colorslice((Jpximage) dst.clone(),
				0, (1<<this.ipaoi2.aoi2.cs.getSliceIndex()),	0);
			subjectuse = subjectslice;
		}
		if (!this.ipaoi2.aoi1.cs.isAllSlices()) {
			maskslice = new Jpximage();
			maskslice.pximage_colorslice((Jpximage) mask.clone(), 0,
				(1<<this.ipaoi2.aoi1.cs.getSliceIndex()),	0);
			maskuse = maskslice;
		}
		// Passing subjectuse as both destination and subject correlates in place inside dst.
		op(null, maskuse, subjectuse, subjectuse, this.parms);
		// dst is given the caller's current window before it is returned.
		dst.xwind((Jpxywindow) mycurrent.wind.clone(), 115);
		// dst and mem go to the caller, which then owns both; only the exception path frees them
		// here.
		return new Object[]{dst, mem};
	} catch (JpxerrnoException excep) {
		ErrLog.post (this,excep);
		if (dst != null)
			dst.destruct();
		if (mem != null)
			mem.free();
		return null;
	} finally {
		// The temporary images are always destructed, but dst and mem are left alone on success.
		if (subject != null)
			subject.destruct();
		if (mask != null)
			mask.destruct();
		if (subjectslice != null)
			subjectslice.destruct();
		if (maskslice != null)
			maskslice.destruct();
		if (on_preview != null)
			on_preview.flashLabel(null);
	}
}// isSubstitute()

}// class ImageCorrelationMapDialog
