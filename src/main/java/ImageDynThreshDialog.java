/*
 * Runs a dynamic-threshold dialog that compares each pixel against the mean of its N-by-N
 * neighborhood, either on a single area of interest, a pair of areas, or each slice of a sequence.
 * The constructor copies the parameters into input widgets and lays them out, getMuiInput copies
 * widget values back into parms, and run1 builds the images and calls applyDynThreshold.
 * isSubstitute renders a preview on a private pixel buffer. dispose saves the parameters as the
 * static keeper, so the next dialog opens with them.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class ImageDynThreshDialog extends ImageModifyDialog
implements MuiInputee, Runnable
{
/**
 * Field initializers run after the superclass constructor, so super.parms is already the object
 * passed below, whether given or copied from the keeper.
 */
ImageDynThreshParms parms = (ImageDynThreshParms)super.parms;

MuiNumInput ni_dtlowlimit, ni_dthighlimit;
MuiNumInput ni_N;

public ImageDynThreshDialog(MuiFrame frame, ImageObj cs, ImageVorker io1,
    ImageDynThreshParms parms, int aoiselectmodes, String title
) {
super(frame, cs, io1, aoiselectmodes, title,
    (parms!=null? parms: ImageDynThreshParms.getKeeperCopy()));
// Live mode is kept only for selection mode 50, and preview only for 49; otherwise the matching
// button is dropped.
if (aoiselectmodes!=50) {
    this.parms.livemode=0;
    on_live=null;
    }
if (aoiselectmodes!=49) {
    this.parms.previewmode=0;
    on_preview=null;
    }
MoiFrases mf=new MoiFrases(getClass());
if (aoiselectmodes==115) {
    ipaois=io1.getDefaultAOISeq(7486, true);
    box_aoi=new AOIDescriptionBox(ipaois,"");
    } 
else if (aoiselectmodes==49) {
    ipaoi1=io1.getDefaultAOI(7486, true);
    box_aoi=new AOIDescriptionBox(ipaoi1,"");
    }
else if (aoiselectmodes==50) {
    ipxoi2=new ImageXOIPair(
        io1.getDefaultAOI(7486, true),
        io1.getDefaultAOI(7486, true),
        2);
    box_aoi=new AOIDescriptionBox(ipxoi2,"");
    }
// Only operation 0 is offered; the widgets below are active only while it is selected.
dox_op=new MuiDoxInput(
    this, new RefIntVar(this.parms.op), -1, true, 0);
dox_op.addItem(mf, "Threshold against Neighborhood Mean", 0, true);
dox_op.fixVarActive();
ni_dtlowlimit=new MuiNumInput(
    this, mf, "Low Limit", null, new RefIntVar(this.parms.dtlowlimit),
    new MoiConstraintLong(0L, 1000L), new MoiStrLong(10), new MoiIncDecLong(1L),
    MuiStyle.intWidth, 4259840);
ni_dthighlimit=new MuiNumInput(
    this, mf, "High Limit", null, new RefIntVar(this.parms.dthighlimit),
    new MoiConstraintLong(0L, 1000L), new MoiStrLong(10), new MoiIncDecLong(1L),
    MuiStyle.intWidth, 4259840);
// The constraint and step of 2 keep N odd, from 3 through 1001, starting from the default 9.
ni_N=new MuiNumInput(
    this, mf, "Neighborhood Size", null, new RefIntVar(this.parms.N),
    new MoiConstraintLongOdd(3L, 1001L, true), new MoiStrLong(10), new MoiIncDecLong(2L),
    MuiStyle.intWidth, 4259840);
ni_dtlowlimit.setUnits(mf, "%");
ni_dthighlimit.setUnits(mf, "%");
// Copies the widget values into parms first, because setMuiDisable reads parms.op.
getMuiInput();
setMuiDisable();
MuiBoxN boxn=new MuiBoxN(mf, "Parameters", new GridBagLayout());
AwtX.gridBagAdd(boxn, 0,-1, 1,1, GridBagConstraints.EAST, ni_dtlowlimit);
AwtX.gridBagAdd(boxn, 0,-1, 1,1, GridBagConstraints.EAST, ni_dthighlimit);
AwtX.gridBagAdd(boxn, 0,-1, 1,1, GridBagConstraints.EAST, ni_N);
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
// Only the pair mode watches an image, the one behind its first area.
if (ipxoi2!=null) {
    super.setVatcher1(ipxoi2.aoi1.io);
    }
} // ImageDynThreshDialog

@Override
public void dispose() {
// Stores the final values in the image context and as the keeper, so getKeeperCopy hands them to
// the next dialog.
imagevorker.setImageContextParms(parms);
ImageDynThreshParms.setKeeper(parms);
super.dispose();
}

@Override
void getMuiInput() {
parms.op=dox_op.getTheVar().get();
parms.dtlowlimit=((RefInt)ni_dtlowlimit.getTheVar()).get();
parms.dthighlimit=((RefInt)ni_dthighlimit.getTheVar()).get();
parms.N=((RefInt)ni_N.getTheVar()).get();
super.getMuiInput();
}

@Override
void setMuiDisable() {
ni_dtlowlimit.setActive(parms.op==0, 0);
ni_dthighlimit.setActive(parms.op==0, 0);
ni_N.setActive(parms.op==0, 0);
super.setMuiDisable();
}

@Override
public void muiAction(Object source, Object event, Object obj) {
if (source.equals(btn_std)) {
    if (event instanceof Integer)
        switch ((Integer)event) {
        // Actions 1 and 8 are swallowed in demo, lite or limited mode; any other event reaches the
        // superclass.
        case 1:
        case 8:
            // these actions are unavailable in demo, lite or limited modes
            if (!XxapIpr.isDemoMode(true) && !XxapIpr.isLiteMode(true)
                &&!XxapIpr.isLtdMode(true)
            ) break;
            return;
            }
    }
super.muiAction(source, event, null);
}

@Override
protected void run1() {
if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)
    || XxapIpr.isLtdMode(true)) return;
Jpximage image1=null, image2=null;
Jpximage3 image3=null;
int n=0;
try {
if (ipaoi1!=null) {
    image1=ipaoi1.build();
    image2=image1;
    n=1;
    } 
else if (ipaois!=null) {
    image3=ipaois.build3();
    // For a sequence both arguments are one empty image, refilled from each slice in the loop, so
    // the threshold works in place.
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
        image2.pximage_def2from3(image3, 0,2,i,0);
        // Reports progress as slice i+1 of n, e.g. 3 of 10.
        if (abort!=null) abort.abortfunc(i+1,-n);
        }
    applyDynThreshold(abort, image1, image2, parms);
    }
} catch (JpxerrnoException exception) {
    ErrLog.post(this, exception);
} finally {
    if (image1!=null) image1.destruct();
    // Skips image2 when it is the same object as image1, so a shared image is destroyed once.
    if (image2!=null && image2!=image1) image2.destruct();
    if (image3!=null) image3.destruct();
    }
} // run1

private void applyDynThreshold(
    Jpxabort abort, Jpximage image, Jpximage image0,
    ImageDynThreshParms parms
) throws JpxerrnoException {
// An empty window on either image is reported as too small and nothing is changed.
if (image.wind.xdim()==0 || image.wind.ydim()==0
    || image0.wind.xdim()==0 || image0.wind.ydim()==0
) { ErrLog.postError(this, mesgAOISmall); return; }
switch (parms.op) {
case 0:
    // The mask comes from the bits used per pixel of the first image.
    Jpxipl.pxip8_NxNdynthreshold(abort, image, image0,
        parms.N, parms.dtlowlimit, parms.dthighlimit,
        IntX.mask(image.d.i_bitsused));
    break;
    }
} // applyDynThreshold


@Override
public Object[] isSubstitute(Jpximage image) {
// A null result means no substitute is shown: preview off, restricted mode, no single area, or a
// failure.
if (parms.previewmode==0) return null;
if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)
    || XxapIpr.isLtdMode(true)) return null;
Object[] rc=new Object[2];
Jpximage image2=null, r1=null, image3=null;
JpixelMem mem=null;
try {
if (on_preview!=null) on_preview.flashLabel(MuiStyle.warnhighlightColor);
if (ipaoi1==null) return null;
ImageAOI1 paoi=(ImageAOI1)ipaoi1.clone();
// The clone gets a color space made from the hint alone; the dialog's slice choice is applied
// below through ipaoi1.cs.
paoi.cs=new ColorSpace(paoi.cs.getHint());
// work on a private copy of the image so the preview leaves the original untouched
image2=paoi.build();
r1=new Jpximage();
// Sized for the whole image, not the window: e.g. 640 by 480 with 3 pixies gives 921600 elements.
mem=new JpixelMem(image2.d.pixietype,
    image2.imdim.xdim()*image2.imdim.ydim()*image2.d.pixies);
r1.pximage_memory3(mem.getAdrs(), mem.getSize(),
    new Jpxy(image2.imdim.xdim(), image2.imdim.ydim()), 0,
    image2.d.pixietype, image2.d.i_bitsused,
    image2.d.pixies, image2.d.pixelhint,
    0, 0.0F, 0.0F,
    0);
Jpxywindow owind=(Jpxywindow)image2.wind.clone();
// The window is cleared so the copy covers the full image, then the old window is put on r1.
image2.xwind(null, 115);
Jpxipl.pxip8_copy(null, image2, r1);
r1.xwind(owind, 115);
Jpximage target=r1;
if (!ipaoi1.cs.isAllSlices()) {
    image3=new Jpximage();
    // Thresholds one color slice through a view selected by bit mask, e.g. slice index 2 gives
    // mask 4.
    image3.pximage_colorslice((Jpximage)r1.clone(),
        0, 1<<ipaoi1.cs.getSliceIndex(), 0); 
    target=image3;
    }
applyDynThreshold(null, target, target, parms);
// The result takes the caller's window; the caller owns r1 and mem, which are freed here only on
// error.
r1.xwind((Jpxywindow)image.wind.clone(), 115);
rc[0]=r1;
rc[1]=mem;
return rc;
} catch (JpxerrnoException exception) {
    ErrLog.post(this, exception);
    if (r1!=null) r1.destruct();
    if (mem!=null) mem.free();
    return null;
} finally {
    if (image2!=null) image2.destruct();
    if (image3!=null) image3.destruct();
    if (on_preview!=null) on_preview.flashLabel(null);
    }
} // isSubstitute

} // ImageDynThreshDialog
