/*
 * Lets the user choose a threshold operation, its limits and its values, and runs it on the
 * viewer's image. The constructor picks the AOI kind from the mode, binds the inputs to parms,
 * reads them back and lays out the dialog; getMuiInput and setMuiDisable extend the superclass
 * versions. run1 builds images from whichever AOI was set and calls applyThreshold once per image
 * or z-slice. isSubstitute returns a thresholded copy of the single AOI for preview. dispose
 * passes parms to the viewer and to the keeper.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Thresholds the pixel values of an AOI: pixels whose value lies within the low and high limits
 * are set to the inside value; with op 1 the other pixels are set to the outside value. Mode 49
 * works in place on one AOI, mode 50 from a source to a destination AOI, and mode 115 on each
 * image of a sequence AOI.
 */
class ImageThresholdDialog extends ImageModifyDialog
implements MuiInputee, Runnable
{
/**
 * This initializer runs after the superclass constructor, so it sees the parms object that was
 * handed to super.
 */
ImageThresholdParms parms = (ImageThresholdParms)super.parms;

/**
 * Inputs for the two limits and for the values written within and outside them.
 */
MuiNumInput ni_lowlimit, ni_highlimit;
MuiNumInput ni_invalue, ni_outvalue;

public ImageThresholdDialog(MuiFrame frame, ImageObj cs, ImageVorker io1,
    ImageThresholdParms parms, int aoiselectmodes, String title
) {
// With null parms the dialog edits a copy of the keeper, and the keeper is only replaced in
// dispose.
super(frame, cs, io1, aoiselectmodes, title,
    (parms!=null? parms: ImageThresholdParms.getKeeperCopy()));
// Live mode is offered only for mode 50, and preview only for mode 49.
if (aoiselectmodes!=50) {
    this.parms.livemode=0;
    on_live=null;
    }
if (aoiselectmodes!=49) {
    this.parms.previewmode=0;
    on_preview=null;
    }
MoiFrases mf=new MoiFrases(getClass());
// Each mode sets one of ipaois, ipaoi1 and ipxoi2, and run1 and isSubstitute test which one is set
// to choose their path.
if (aoiselectmodes==115) {
    ipaois=io1.getDefaultAOISeq(7486, true);
    box_aoi=new AOIDescriptionBox(ipaois,"");
    }
else if (aoiselectmodes==49) {
    ipaoi1=io1.getDefaultAOI(7486, true);
    box_aoi=new AOIDescriptionBox(ipaoi1,"");
    }
else if (aoiselectmodes==50) {
    // Mode 50 starts with a pair made of two default AOIs of the same viewer.
    ipxoi2=new ImageXOIPair(
        io1.getDefaultAOI(7486, true),
        io1.getDefaultAOI(7486, true),
        2);
    box_aoi=new AOIDescriptionBox(ipxoi2,"");
    }
// Limits and values are pixel values, bounded by the bits the image uses.
long maxvalue=IntX.mask(cs.getImageData().i_bitsused);
// The op chooser offers the two operations, and its value is the op number in parms.
dox_op=new MuiDoxInput(
    this, new RefIntVar(this.parms.op), -1, true, 0);
dox_op.addItem(mf, "Set Pixels within Limits", 0, true);
dox_op.addItem(mf, "Set Pixels within and outside Limits", 1, true);
dox_op.fixVarActive();
ni_lowlimit=new MuiNumInput(
    this, mf, "Low Limit", null, new RefIntVar(this.parms.lowlimit),
    new MoiConstraintLong(0L, maxvalue), new MoiStrLong(10), new MoiIncDecLong(1L),
    MuiStyle.intWidth, 4259840);
ni_highlimit=new MuiNumInput(
    this, mf, "High Limit", null, new RefIntVar(this.parms.highlimit),
    new MoiConstraintLong(0L, maxvalue), new MoiStrLong(10), new MoiIncDecLong(1L),
    MuiStyle.intWidth, 4259840);
ni_invalue=new MuiNumInput(
    this, mf, "Value within Limits", null, new RefIntVar(this.parms.invalue),
    new MoiConstraintLong(0L, maxvalue), new MoiStrLong(10), new MoiIncDecLong(1L),
    MuiStyle.intWidth, 4259840);
ni_outvalue=new MuiNumInput(
    this, mf, "Value outside Limits", null, new RefIntVar(this.parms.outvalue),
    new MoiConstraintLong(0L, maxvalue), new MoiStrLong(10), new MoiIncDecLong(1L),
    MuiStyle.intWidth, 4259840);
// Read the inputs first so that setMuiDisable sees the current op.
getMuiInput();
setMuiDisable();
MuiBoxN boxn=new MuiBoxN(mf, "Parameters", new GridBagLayout());
AwtX.gridBagAdd(boxn, 0,-1, 1,1, GridBagConstraints.EAST, ni_lowlimit);
AwtX.gridBagAdd(boxn, 0,-1, 1,1, GridBagConstraints.EAST, ni_highlimit);
AwtX.gridBagAdd(boxn, 0,-1, 1,1, GridBagConstraints.EAST, ni_invalue);
AwtX.gridBagAdd(boxn, 0,-1, 1,1, GridBagConstraints.EAST, ni_outvalue);
swingSetLayout(new BorderLayout());
swingAdd(BorderLayout.WEST,
    new MuiBox1(mf, "Operations", dox_op)
    );
swingAdd(BorderLayout.CENTER,
    new MuiBorderPanel(null, null, boxn, null, box_aoi)
    );

swingAdd(BorderLayout.SOUTH,
    new MuiFlowPanel(on_live, on_preview, btn_std,
        abort==null? null: abort.getComponent()
    ));
pack();
setDefaultLocation();
setVisible(true);
if (ipxoi2!=null) {
    super.setVatcher1(ipxoi2.aoi1.io);
    }
} // ImageThresholdDialog

@Override
public void dispose() {
// The edited parms object itself becomes the keeper, and the next dialog starts from a copy of it.
imagevorker.setImageContextParms(parms);
ImageThresholdParms.setKeeper(parms);
super.dispose();
}

@Override
void getMuiInput() {
// The RefIntVars were built from int values, so edits reach parms only through these reads.
parms.op=dox_op.getTheVar().get();
parms.lowlimit=((RefInt)ni_lowlimit.getTheVar()).get();
parms.highlimit=((RefInt)ni_highlimit.getTheVar()).get();
parms.invalue=((RefInt)ni_invalue.getTheVar()).get();
parms.outvalue=((RefInt)ni_outvalue.getTheVar()).get();
// The superclass reads its own inputs after the threshold fields are stored.
super.getMuiInput();
}

@Override
void setMuiDisable() {
// The outside value is used only by op 1, so its input is active only then.
ni_outvalue.setActive(parms.op==1, 0);
super.setMuiDisable();
}

@Override
public void muiAction(Object source, Object event, Object obj) {
// In demo, lite or limited mode, actions 1 and 8 return early; everything else falls through to
// super.
if (source.equals(btn_std)) {
    if (event instanceof Integer)
        switch ((Integer)event) {
        case 1:
        case 8:
            // these actions are unavailable in demo, lite or limited modes
            if (!XxapIpr.isDemoMode(true) && !XxapIpr.isLiteMode(true)
                &&!XxapIpr.isLtdMode(true)
            ) break;
            return;
            }
    }
// The superclass always receives null as the third argument.
super.muiAction(source, event, null);
}

@Override
protected void run1() {
// In these modes run1 changes nothing.
if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)
    || XxapIpr.isLtdMode(true)) return;
Jpximage image1=null, image2=null;
Jpximage3 image3=null;
// n is the number of passes: 1 for an AOI or a pair, the z extent for a sequence.
int n=0;
try {
if (ipaoi1!=null) {
    image1=ipaoi1.build();
    // A single AOI is thresholded in place, with source and destination the same.
    image2=image1;
    n=1;
    }
else if (ipaois!=null) {
    image3=ipaois.build3();
    // For a sequence, one image is redefined as each z-slice, so the slice is both source and
    // destination.
    image1=image2=new Jpximage();
    n=image3.wind.zdim();
    }
else {
    image1=ipxoi2.build1();
    image2=ipxoi2.build2();
    n=1;
    }
// for a sequence, each 2-D slice is processed in turn
for (int i=0; i<n; i++) {
    if (image3!=null) {
        // The shared image is redefined as slice i before each pass, so each pass thresholds that
        // slice in place.
        image2.pximage_def2from3(image3, 0,2,i,0);
        if (abort!=null) abort.abortfunc(i+1,-n);
        }
    applyThreshold(abort, image1, image2, parms);
    }
} catch (JpxerrnoException exception) {
    ErrLog.post(this, exception);
} finally {
    if (image1!=null) image1.destruct();
    // image2 is destructed only when it is a different object from image1, so the image shared by
    // in-place and sequence runs is destructed once.
    if (image2!=null && image2!=image1) image2.destruct();
    if (image3!=null) image3.destruct();
    }
} // run1

private void applyThreshold(
    Jpxabort abort, Jpximage image, Jpximage image0,
    ImageThresholdParms parms
) throws JpxerrnoException {
// An AOI with an empty window is reported and nothing is processed.
if (image.wind.xdim()==0 || image.wind.ydim()==0
    || image0.wind.xdim()==0 || image0.wind.ydim()==0
) { ErrLog.postError(this, mesgAOISmall); return; }
// Only ops 0 and 1 do anything; any other op leaves the images unchanged.
switch (parms.op) {
case 0:
    Jpxipl.pxip8_pixthreshold(abort, image, image0,
        parms.lowlimit, parms.highlimit, parms.invalue);
    break;
case 1:
    Jpxipl.pxip8_pixthreshold2(abort, image, image0,
        parms.lowlimit, parms.highlimit, parms.invalue, parms.outvalue);
    break;
    }
} // applyThreshold


@Override
public Object[] isSubstitute(Jpximage image) {
// A null result means no substitute; it is returned when preview is off, in the restricted modes,
// or when there is no single AOI.
if (parms.previewmode==0) return null;
if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)
    || XxapIpr.isLtdMode(true)) return null;
Object[] rc=new Object[2];
Jpximage image2=null, r1=null, image3=null;
JpixelMem mem=null;
try {
if (on_preview!=null) on_preview.flashLabel(MuiStyle.warnhighlightColor);
if (ipaoi1==null) return null;
// A clone of the AOI, given a new ColorSpace from the same hint, is built instead of ipaoi1
// itself.
ImageAOI1 paoi=(ImageAOI1)ipaoi1.clone();
paoi.cs=new ColorSpace(paoi.cs.getHint());
// work on a private copy of the image so the preview leaves the original untouched
image2=paoi.build();
r1=new Jpximage();
// The buffer holds xdim times ydim times pixies elements of the image's pixel type; 640 by 480
// with 3 pixies gives 921600.
mem=new JpixelMem(image2.d.pixietype,
    image2.imdim.xdim()*image2.imdim.ydim()*image2.d.pixies);
// r1 is defined over that memory with the dimensions, pixel type, bits, pixies and hint of image2.
r1.pximage_memory3(mem.getAdrs(), mem.getSize(),
    new Jpxy(image2.imdim.xdim(), image2.imdim.ydim()), 0,
    image2.d.pixietype, image2.d.i_bitsused,
    image2.d.pixies, image2.d.pixelhint,
    0, 0.0F, 0.0F,
    0);
Jpxywindow owind=(Jpxywindow)image2.wind.clone();
// Clear the window so the whole image is copied, then restore it on r1.
image2.xwind(null, 115);
Jpxipl.pxip8_copy(null, image2, r1);
r1.xwind(owind, 115);
Jpximage target=r1;
// When one color slice is selected, only that slice of the copy is thresholded.
if (!ipaoi1.cs.isAllSlices()) {
    image3=new Jpximage();
    image3.pximage_colorslice((Jpximage)r1.clone(),
        0, 1<<ipaoi1.cs.getSliceIndex(), 0);
    target=image3;
    }
applyThreshold(null, target, target, parms);
// After thresholding, r1 is given the window of the image passed in, not the AOI's window.
r1.xwind((Jpxywindow)image.wind.clone(), 115);
// The caller receives r1 and mem and must free them; on error they are freed here instead.
rc[0]=r1;
rc[1]=mem;
return rc;
} catch (JpxerrnoException exception) {
    ErrLog.post(this, exception);
    if (r1!=null) r1.destruct();
    if (mem!=null) mem.free();
    return null;
} finally {
    // This runs on every exit, including the early null return, so the temporary images are freed
    // and the label color set at the start is reset.
    if (image2!=null) image2.destruct();
    if (image3!=null) image3.destruct();
    if (on_preview!=null) on_preview.flashLabel(null);
    }
} // isSubstitute

} // ImageThresholdDialog
