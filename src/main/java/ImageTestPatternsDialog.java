/*
 * Fills an image area of interest, or each plane of an AOI sequence, with a chosen synthetic
 * pattern: ramps, cosine and Gaussian patterns, fiducials, bars, steps, color charts, HSB slices,
 * random patterns, a life step or a user expression. The constructor binds one input to each field
 * of the shared ImageTestPatternsParms. getMuiInput and setMuiInput copy values between those
 * inputs and parms, and setMuiDisable enables only the inputs the selected op reads. run1 builds
 * the image or images and calls op once per plane, while isSubstitute runs op on a private memory
 * copy to make a preview. On dispose the parms become the keeper that seeds the next dialog opened
 * without parms.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Random;

/**
 * Dialog implementing the Image Test Patterns function.
**/
class ImageTestPatternsDialog extends ImageModifyDialog
  implements MuiInputee, Runnable
{
MuiNumInput ni_xfreq;
MuiNumInput ni_yfreq;
MuiNumInput ni_x2width;
MuiNumInput ni_y2width;
MuiNumInput ni_ampl;
MuiNumInput ni_steps;
MuiOnInput on_xinvert;
MuiOnInput on_yinvert;
MuiOnInput on_yhalf;
MuiOnInput on_xhalf;
MuiOnInput on_xstepmax;
MuiOnInput on_ystepmax;
MuiOnInput on_xstepmin;
MuiOnInput on_ystepmin;
MuiDoxInput dox_orient;
MuiTextInput txt_userexp;
/**
 * Field initializers run after the super constructor returns, so this casts the parms object that
 * super stored, and the constructor body's this.parms sees it.
 */
ImageTestPatternsParms parms = (ImageTestPatternsParms) super.parms;


/**
 * Constructor function
**/
public ImageTestPatternsDialog (
		MuiFrame		frame,
		ImageObj		imageobj,
		ImageVorker		imagevorker,
		ImageTestPatternsParms	parms,
		int			mode,
		String			title
	)
{
// A null parms argument falls back to ImageTestPatternsParms.getKeeperCopy, which reads the keeper
// that dispose stores with setKeeper, so settings carry over between openings.
super (frame, imageobj, imagevorker, mode, title,
    parms!=null ? parms : ImageTestPatternsParms.getKeeperCopy ());

// The live toggle is kept only in mode 50 and the preview toggle only in mode 49; elsewhere the
// mode flag is zeroed and the toggle nulled, which the flow panel and isSubstitute's null checks
// tolerate.
if (mode!=50)
  { this.parms.livemode    = 0;
    on_live = null; }
if (mode!=49)
  { this.parms.previewmode = 0;
    on_preview = null; }

// step max and step min exclude each other
if ((this.parms.p.xinvert & 2)!=0 || (this.parms.p.yinvert & 2)!=0)
 if ((this.parms.p.xinvert & 4)!=0 || (this.parms.p.yinvert & 4)!=0)
  { this.parms.p.xinvert &= ~4;
    // Together with the line above, bit 4 (step min) is cleared on both axes whenever any step-max
    // bit 2 is set, so max wins; xinvert 6 with yinvert 4 becomes 2 and 0.
    this.parms.p.yinvert &= ~4; }

MoiFrases frases = new MoiFrases (getClass ());

// Construct The Description Box

if (mode==115)
  { ipaois = imagevorker.getDefaultAOISeq ();
    // Mode 115 sets the sequence ipaois and mode 49 the single ipaoi1; run1 takes the single path
    // when ipaoi1 is set and the sequence path otherwise.
    box_aoi = new AOIDescriptionBox (ipaois, ""); }

else if (mode==49)
  { ipaoi1 = imagevorker.getDefaultAOI ();
    box_aoi = new AOIDescriptionBox (ipaoi1, ""); }

// Options

Jpximagedata imdata = imageobj.getImageData ();

// Each item is keyed by a character that is stored in parms.op; setMuiDisable and op switch on
// those same characters.
dox_op = new MuiDoxInput (this,
    new RefIntVar (this.parms.op), -1, true, 0);
dox_op.addItem (frases, "Linear Ramp",	'r',  true);
dox_op.addItem (frases, "Log Ramp",		'l', true);
dox_op.addItem (frases, "(Cos(x)+1)\u00D7(Cos(y)+1)",
			"(Cos(x)+1)*(Cos(y)+1)",
			'c', true);
dox_op.addItem (frases, "Cos(x+y)+1",		'C',  true);
dox_op.addItem (frases, "Gaussian",		'G', true);
dox_op.addItem (frases, "Fiducial",		'f', true);
dox_op.addItem (frases, "Gaussian Grid",	'g', true);
dox_op.addItem (frases, "Spatial Alignment",	'a', true);
dox_op.addItem (frases, "Color Bars",		'b', true);
dox_op.addItem (frases, "Monochrome Steps",	's', true);
dox_op.addItem (frases, "Color Steps",	'S', true);
dox_op.addItem (frases, "ColorChecker",	'_', true);
dox_op.addItem (frases, "ColorChecker (Line)",	'3', true);
dox_op.addItem (frases, "ColorChecker DC",	'M', true);
// These extra items are added only when XXAP.okObscureRD returns true.
if (XXAP.okObscureRD ())
  { dox_op.addItem (frases, "IT 8.7",		'8', true); }
if (XXAP.okObscureRD ())
  { dox_op.addItem (frases, "Color Chromaticity", 'i', true); }
dox_op.addItem (frases, "HSB Slice",		'H', true);
dox_op.addItem (frases, "HSB Slices",		'h', true);
dox_op.addItem (frases, "User-Defined f(X,Y)",	'u', true);
// Pseudo Random, and Life when present, are enabled only when the image data is unsigned integer,
// as isUint reports.
dox_op.addItem (frases, "Pseudo Random",	'R', imdata.isUint ());
if (XXAP.okObscureRD ())
  { dox_op.addItem (frases, "Conway's Life",	'L', imdata.isUint ()); }
dox_op.fixVarActive ();

// Parms: Frequency Values

ni_xfreq = new MuiNumInput (this, frases,
   "Horizontal Frequency", null,
   new RefIntVar (this.parms.p.xfreq),
   new MoiConstraintLong (0L, (long) Integer.MAX_VALUE),
   new MoiStrLong (10), new MoiIncDecLong (1L),
   MuiStyle.intWidth, 4259840);

// Frequencies range from 0 to Integer.MAX_VALUE; for op 'h' they are the tile counts across and
// down, where op treats 0 as 1.
ni_yfreq = new MuiNumInput (this, frases,
   "Vertical Frequency", null,
     new RefIntVar (this.parms.p.yfreq),
     new MoiConstraintLong (0L, (long) Integer.MAX_VALUE),
     new MoiStrLong (10), new MoiIncDecLong (1L),
     MuiStyle.intWidth, 4259840);

// Parms: Booleans MuiOnInputs

on_xhalf = new MuiOnInput (this,
     new RefIntVar (this.parms.p.xhalf),
     -1, 1, frases, "Half Cycle, Horizontal", true, true, 0);

on_yhalf = new MuiOnInput (this,
     new RefIntVar (this.parms.p.yhalf),
     -1, 1, frases, "Half Cycle, Vertical", true, true, 0);

// Invert, step max and step min share one int per axis as bits 1, 2 and 4; each checkbox is seeded
// with its masked bit and given that same bit value, and getMuiInput ORs the three back together.
on_xinvert = new MuiOnInput (this,
     new RefIntVar (this.parms.p.xinvert & 1),
     -1, 1, frases, "Invert, Horizontal", true, true, 0);

on_yinvert = new MuiOnInput (this,
     new RefIntVar (this.parms.p.yinvert & 1),
     -1, 1, frases, "Invert, Vertical", true, true, 0);

on_xstepmax = new MuiOnInput (this,
     new RefIntVar (this.parms.p.xinvert & 2),
     -1, 2, frases, "Step Max Values, Horizontal", true, true, 0);

on_ystepmax = new MuiOnInput (this,
     new RefIntVar (this.parms.p.yinvert & 2),
     -1, 2, frases, "Step Max Values, Vertical", true, true, 0);

on_xstepmin = new MuiOnInput (this,
     new RefIntVar (this.parms.p.xinvert & 4),
     -1, 4, frases, "Step Min Values, Horizontal", true, true, 0);

on_ystepmin = new MuiOnInput (this,
     new RefIntVar (this.parms.p.yinvert & 4),
     -1, 4, frases, "Step Min Values, Vertical", true, true, 0);

// Parms: Width/Height Values

ni_x2width = new MuiNumInput (this, frases,
   "Width @ 50% Amplitude", null,
      new RefDblVar (this.parms.p.x2width),
      new MoiConstraintDbl (0.0, (double) Integer.MAX_VALUE),
      new MoiStrDbl ('f', 2, MuiStyle.intWidth),
      new MoiIncDecDbl (1.0), MuiStyle.intWidth, 4259840);

// Widths range from 0 to Integer.MAX_VALUE, show two decimals and step by 1.0; only the Gaussian
// ops enable them.
ni_y2width = new MuiNumInput (this, frases,
   "Height @ 50% Amplitude", null,
      new RefDblVar (this.parms.p.y2width),
      new MoiConstraintDbl (0.0, (double) Integer.MAX_VALUE),
      new MoiStrDbl ('f', 2, MuiStyle.intWidth),
      new MoiIncDecDbl (1.0), MuiStyle.intWidth, 4259840);

// Parms: Amplitude

ni_ampl = new MuiNumInput (this, frases,
    "Amplitude/Brightness", "Amplitude",
       new RefIntVar (this.parms.amplitude),
       new MoiConstraintLong (0L, 100L),
       new MoiStrLong (10), new MoiIncDecLong (5L),
       MuiStyle.intWidth, 4259840);
// Amplitude is a percentage from 0 to 100 that steps by 5; the steps input below starts at 2 and
// also steps by 2.
ni_ampl.setUnits (frases, "%");

// Parms: Steps

ni_steps = new MuiNumInput (this, frases,
    "Steps", null,
       new RefIntVar (this.parms.steps),
       new MoiConstraintLong (2L, (long) Integer.MAX_VALUE),
       new MoiStrLong (10), new MoiIncDecLong (2L),
       MuiStyle.intWidth, 4259840);

// Parms: User Expression

txt_userexp = new MuiTextInput (this, frases, "Pattern f(X,Y)",
    new RefStringVar (this.parms.userexp), MuiStyle.strWidth, true, 8);

// Parms: Orientation Options

dox_orient = new MuiDoxInput (this, new RefIntVar (this.parms.orient), -1,
  true, 0);
// op compares parms.orient with these 'h' and 'v' keys for bars and step patterns.
dox_orient.addItem (frases, "Horizontal", 'h', true);
dox_orient.addItem (frases, "Vertical", 'v', true);
dox_orient.fixVar ();

// Compute initial enablement

getMuiInput ();
// getMuiInput above first syncs parms from the new inputs, because this enablement pass reads
// parms.op and the invert bits rather than the widgets.
setMuiDisable ();

// Construct Parms Box

MuiPanel panel2 = new MuiPanel (new GridBagLayout ());
AwtX.gridBagAdd (panel2, 0, -1, 1, 1,
  GridBagConstraints.WEST, on_xhalf);
AwtX.gridBagAdd (panel2, 0, -1, 1, 1,
  GridBagConstraints.WEST, on_yhalf);
AwtX.gridBagAdd (panel2, 0, -1, 1, 1,
  GridBagConstraints.WEST, on_xinvert);
AwtX.gridBagAdd (panel2, 0, -1, 1, 1,
  GridBagConstraints.WEST, on_yinvert);
AwtX.gridBagAdd (panel2, 0, -1, 1, 1,
  GridBagConstraints.WEST, on_xstepmax);
AwtX.gridBagAdd (panel2, 0, -1, 1, 1,
  GridBagConstraints.WEST, on_ystepmax);
AwtX.gridBagAdd (panel2, 0, -1, 1, 1,
  GridBagConstraints.WEST, on_xstepmin);
AwtX.gridBagAdd (panel2, 0, -1, 1, 1,
  GridBagConstraints.WEST, on_ystepmin);
AwtX.gridBagAdd (panel2, 0, -1, 1, 2,
  GridBagConstraints.WEST, dox_orient);

AwtX.gridBagAdd (panel2, 1, -1, 1, 1,
  GridBagConstraints.EAST, ni_xfreq);
AwtX.gridBagAdd (panel2, 1, -1, 1, 1,
  GridBagConstraints.EAST, ni_yfreq);
AwtX.gridBagAdd (panel2, 1, -1, 1, 1,
  GridBagConstraints.EAST, ni_x2width);
AwtX.gridBagAdd (panel2, 1, -1, 1, 1,
  GridBagConstraints.EAST, ni_y2width);
AwtX.gridBagAdd (panel2, 1, -1, 1, 1,
  GridBagConstraints.EAST, ni_ampl);
AwtX.gridBagAdd (panel2, 1, -1, 1, 1,
  GridBagConstraints.EAST, ni_steps);
AwtX.gridBagAdd (panel2, 0, -1, 2, 1,
  GridBagConstraints.EAST, txt_userexp, MuiStyle.getScaledVerticalInsets ());

MuiBox1 box_parms = new MuiBox1 (frases, "Parameters", panel2);

// Assemble the pieces

swingSetLayout (new BorderLayout ());
// Operations go west; parameters and the AOI box go in the center; live, preview, the standard
// buttons and, if abort is set, its component go south.
swingAdd (BorderLayout.WEST, new MuiBox1 (frases, "Operations", dox_op));
swingAdd (BorderLayout.CENTER,
  new MuiBorderPanel (null, null, box_parms, null, box_aoi));
swingAdd (BorderLayout.SOUTH, new MuiFlowPanel
  (on_live, on_preview, btn_std, abort==null ? null : abort.getComponent ()));

// pack sizes the window to its contents before it is placed and shown, which ends construction.
pack ();
setDefaultLocation ();
setVisible (true);
}


/**
 * Reset the dialog parameters for defaults
**/
protected void setDefaultParameters (
		boolean		resetParms,	// true to reset the param object
		boolean		resetAoi	// true to reset the aoi object
	)
{
if (resetParms)
  { parms.setDefaultParameters (); }

// resetAoi replaces the AOI with the worker's default using the same mode split as the constructor
// and pushes it to box_aoi; other modes leave the AOI unchanged.
if (resetAoi)
  {
  if (mode==115)
    { ipaois = imagevorker.getDefaultAOISeq ();
      box_aoi.setNewAOI (ipaois); }

  else if (mode==49)
    { ipaoi1 = imagevorker.getDefaultAOI ();
      box_aoi.setNewAOI (ipaoi1); }
  }
}


/**
 * This method notifies the participant that it is being destroyed.
**/
@Override
public void dispose ()
{
// Before the superclass disposes, the final parms go to the worker's image context and become the
// keeper read by getKeeperCopy.
imagevorker.setImageContextParms (parms);
ImageTestPatternsParms.setKeeper (parms);	// permanent sticky memory
super.dispose ();
}


/**
 * Enable or disable the inputs according to the selected operation.
**/
@Override
void setMuiDisable ()
{
// Each input is enabled only for the op characters that read it; for example op 'G' enables both
// frequencies, both widths and step max and min, and nothing else here.
int op = parms.op;

ni_xfreq.setActive (
  op=='f'
  || op=='G'
  || op=='C'
  || op=='c'
  || op=='r'
  || op=='l'
  || op=='h'
  || op=='g'
  ,0);

ni_yfreq.setActive (
  op=='f'
  || op=='G'
  || op=='C'
  || op=='c'
  || op=='r'
  || op=='l'
  || op=='h'
  || op=='g'
  ,0);

on_xhalf.setActive (
  op=='r'
  || op=='g'
  || op=='l'
  || op=='c'
  ,0);

on_yhalf.setActive (
  op=='r'
  || op=='g'
  || op=='l'
  || op=='c'
  ,0);

on_xinvert.setActive (
  op=='r'
  || op=='l'
  || op=='c'
  ,0);

on_yinvert.setActive (
  op=='r'
  || op=='l'
  || op=='c'
  ,0);

ni_x2width.setActive (
  op=='G'
  || op=='g'
  ,0);

ni_y2width.setActive (
  op=='G'
  || op=='g'
  ,0);

// Step max is enabled only while neither axis has step-min bit 4 set, and step min only while
// neither has step-max bit 2, so checking one pair greys out the other; xinvert 5 disables both
// step-max boxes.
on_xstepmax.setActive (
  (op=='r'
    || op=='l'
    || op=='c'
    || op=='G'
    || op=='f')
  && (parms.p.yinvert & 4)==0	// not min
  && (parms.p.xinvert & 4)==0	// not min
  ,0);

on_ystepmax.setActive (
  (op=='r'
    || op=='l'
    || op=='c'
    || op=='G'
    || op=='f')
  && (parms.p.yinvert & 4)==0	// not min
  && (parms.p.xinvert & 4)==0	// not min
  ,0);

on_xstepmin.setActive (
  (op=='r'
    || op=='l'
    || op=='c'
    || op=='G'
    || op=='f')
  && (parms.p.yinvert & 2)==0	// not max
  && (parms.p.xinvert & 2)==0	// not max
  ,0);

on_ystepmin.setActive (
  (op=='r'
    || op=='l'
    || op=='c'
    || op=='G'
    || op=='f')
  && (parms.p.yinvert & 2)==0	// not max
  && (parms.p.xinvert & 2)==0	// not max
  ,0);

// Amplitude is enabled for bars, the HSB slice and the numeric codes 55 and 183, which op maps to
// library codes 82 and 210.
ni_ampl.setActive (
  op=='b'
  || op=='H'
  || op==55
  || op==183
  ,0);

// Steps feed only the monochrome and color step patterns.
ni_steps.setActive (
  op=='s'
  || op=='S'
  ,0);

txt_userexp.setActive (
  op=='u'
  ,0);

// Orientation matters only for bars and the two step patterns.
dox_orient.setActive (
  op=='b'
  || op=='s'
  || op=='S'
  ,0);

// Superclass enablement runs last, after this dialog's own inputs.
super.setMuiDisable ();
}


/**
 * Copy the parameters into the inputs.
**/
@Override
void setMuiInput ()
{
// This mirrors getMuiInput: each invert or step checkbox receives only its own masked bit of the
// shared int.
dox_orient.updateVar (parms.orient);
dox_op.updateVar (parms.op);

on_xhalf.updateVar (parms.p.xhalf);
on_yhalf.updateVar (parms.p.yhalf);
on_xinvert.updateVar (parms.p.xinvert & 1);
on_xstepmax.updateVar (parms.p.xinvert & 2);
on_xstepmin.updateVar (parms.p.xinvert & 4);
on_yinvert.updateVar (parms.p.yinvert & 1);
on_ystepmax.updateVar (parms.p.yinvert & 2);
on_ystepmin.updateVar (parms.p.yinvert & 4);

ni_xfreq.updateVar (parms.p.xfreq);
ni_yfreq.updateVar (parms.p.yfreq);
ni_x2width.updateVar (parms.p.x2width);
ni_y2width.updateVar (parms.p.y2width);
ni_ampl.updateVar (parms.amplitude);
ni_steps.updateVar (parms.steps);
txt_userexp.updateVar (parms.userexp);

// Superclass inputs are refreshed after this dialog's own.
super.setMuiInput ();
}


/**
 * Copy the inputs into the parameters.
**/
@Override
void getMuiInput ()
{
parms.orient = dox_orient.getTheVar ().get ();
parms.op = dox_op.getTheVar ().get ();

parms.p.xhalf = on_xhalf.getTheVar ().get ();
parms.p.yhalf = on_yhalf.getTheVar ().get ();

// invert and step flags share one value
parms.p.xinvert = on_xinvert.getTheVar ().get ()
		      | on_xstepmax.getTheVar ().get ()
		      | on_xstepmin.getTheVar ().get ();
// For example invert on (1), step max on (2) and step min off (0) give yinvert 3.
parms.p.yinvert = on_yinvert.getTheVar ().get ()
		      | on_ystepmax.getTheVar ().get ()
		      | on_ystepmin.getTheVar ().get ();
// The numeric and text inputs return general references, so each is cast to the matching RefInt,
// RefDbl or RefString before reading.
parms.p.xfreq = ((RefInt) ni_xfreq.getTheVar ()).get ();
parms.p.yfreq = ((RefInt) ni_yfreq.getTheVar ()).get ();
parms.p.x2width = ((RefDbl) ni_x2width.getTheVar ()).get ();
parms.p.y2width = ((RefDbl) ni_y2width.getTheVar ()).get ();

parms.amplitude = ((RefInt) ni_ampl.getTheVar ()).get ();
parms.steps = ((RefInt) ni_steps.getTheVar ()).get ();
parms.userexp = ((RefString) txt_userexp.getTheVar ()).get ();

// Superclass fields are copied after this dialog's own.
super.getMuiInput ();
}


/**
 * This method notifies the participant of an action when it occurs
 *   in the gui.
**/
@Override
public void muiAction (Object source, Object event, Object obj)
{
// A standard-button event with value 268435456 resets parms to defaults, then refreshes the
// inputs, enablement and preview, and returns; any other action goes to the superclass with obj
// replaced by null.
if (source.equals (btn_std))
 if (event instanceof Integer)
  switch (((Integer) event).intValue ())
   {
   case 268435456:
     parms.setDefaultParameters ();
     setMuiInput ();
     setMuiDisable ();
     nudgePreviewMode ();
     return;
   }
super.muiAction (source, event, null);
}


/**
 * Apply the operation to the AOI, or to each image of the AOI sequence.
**/
@Override
protected void run1 ()
{
// The single AOI gives one pass. Otherwise the 3-D sequence is built and jpximg1 is re-pointed at
// plane index_i on each pass, with progress reported as i+1 of zdim using a negated total; zdim 5
// reports 1,-5 through 5,-5.
Jpximage jpximg1 = null;
Jpximage3 jpximg_s = null;
int index_e;

try
  {
  if (ipaoi1!=null)
    { jpximg1 = ipaoi1.build (); index_e = 1; }
  else
    { jpximg_s = ipaois.build3 ();
      jpximg1 = new Jpximage ();
      index_e = jpximg_s.wind.zdim (); }

  for (int index_i=0; index_i<index_e; ++index_i)
    {
    if (jpximg_s!=null)
      { jpximg1.pximage_def2from3 (jpximg_s, 0, 2, index_i, 0);
        if (abort!=null) abort.abortfunc (index_i + 1, -index_e); }
    // The plane index becomes op's offset, which only 'R' reads to shift its random stream.
    op (abort, jpximg1, parms, index_i);
    }
  }

catch (JpxerrnoException jpxexception)
  { ErrLog.post (this, jpxexception); }

finally
  {
  // Both images are destroyed even after an exception; errors are logged through ErrLog and not
  // rethrown.
  if (jpximg1!=null) jpximg1.destruct ();
  if (jpximg_s!=null) jpximg_s.destruct ();
  }
}


/**
 * Apply the parameters to the image/aoi.
**/
private void op (
		Jpxabort		jpxabort,
		Jpximage		jpximage,
		ImageTestPatternsParms	parms,
		int			offset
	)
  throws JpxerrnoException
{
// A zero width or height posts mesgAOISmall and returns before any temporary image is made.
if (jpximage.wind.xdim ()==0 || jpximage.wind.ydim ()==0)
  { ErrLog.postError (this, mesgAOISmall); return; }

// local variables

Jpximage jpximg_xc = null;
// The two helper images are created only by the branches that need them and are destroyed in the
// finally below.
Jpximage jpximg_sl = null;

try
  {
  switch (parms.op)
    {

    case '3':
    case '8':
    case 'M':
    case 93:
    case '_':
    case 'i':
    case 109:
      // Unless the image already has pixel hint 67, these patterns are drawn through jpximg_xc,
      // which pximage_colorconverter builds over a clone of jpximage with hint 67.
      if (jpximage.d.pixelhint!=67)
        { if (jpximg_xc==null) jpximg_xc = new Jpximage ();
          jpximg_xc.pximage_colorconverter
		((Jpximage) jpximage.clone (), 67, 0);
          Jpxipl.pxip8_testpattern (jpxabort, jpximg_xc,
            parms.op=='i' ? 'c' : parms.op, 0);
          break; }
      else
        { Jpxipl.pxip8_testpattern (jpxabort, jpximage,
            parms.op=='i' ? 'c' : parms.op, 0);
          break; }

    // Codes 55 and 183 become library codes 82 and 210 and carry the amplitude, with the same
    // hint-67 conversion.
    case 55:
    case 183:
      if (jpximage.d.pixelhint!=67)
        { if (jpximg_xc==null) jpximg_xc = new Jpximage ();
          jpximg_xc.pximage_colorconverter
		((Jpximage) jpximage.clone (), 67, 0);
          Jpxipl.pxip8_testpattern (jpxabort, jpximg_xc,
            parms.op==55 ? 82 : 210,
            parms.amplitude);
          break; }
      else
        { Jpxipl.pxip8_testpattern (jpxabort, jpximage,
            parms.op==55 ? 82 : 210,
            parms.amplitude);
          break; }

    case 'C':
      Jpxipl.pxip8_patterncos (jpxabort, jpximage, parms.p);
      break;

    case 'G':
      Jpxipl.pxip8_patterngaussian (jpxabort, jpximage, parms.p);
      break;

    case 'H':
      if (jpximage.d.pixelhint!=67)
        { if (jpximg_xc==null) jpximg_xc = new Jpximage ();
          jpximg_xc.pximage_colorconverter
		((Jpximage) jpximage.clone (), 67, 0);
          Jpxipl.pxip8_testpattern (jpxabort, jpximg_xc,
            'h', parms.amplitude);
	  break; }
      else
        { Jpxipl.pxip8_testpattern (jpxabort, jpximage,
            'h', parms.amplitude);
	  break; }

    case 'L':
      // Life uses the same image as source and destination.
      Jpxipl.pxip8_3x3life (jpxabort, jpximage, jpximage, 0);
      break;

    case 'R':
      { JpxiplPxip8pat pattern = new JpxiplPxip8pat ();
        Random rndmint_o = new Random ();

        // scramble to get unique pattern
	for (int fudge=offset; fudge>0; --fudge)
	  rndmint_o.nextInt ();

        // The shift keeps the upper 20 bits, so % 20 gives -19 to 19; after abs and +1 the
        // frequency is 1 to 20. For example -45 % 20 is -5, which gives 6.
        pattern.xfreq = 1 + Math.abs ((rndmint_o.nextInt () >> 12) % 20);
        pattern.yfreq = 1 + Math.abs ((rndmint_o.nextInt () >> 12) % 20);

        // Bits of fc choose the signs of incfc and mulfc and the two inverts; xhalf and yhalf
        // receive the masked bits themselves, 0 or 0x10 and 0 or 0x20.
        int fc = rndmint_o.nextInt () >> 12;
        if ((fc & 1)!=0) pattern.incfc *= -1;
        if ((fc & 2)!=0) pattern.mulfc *= -1;
        pattern.xinvert = (fc & 4)!=0 ? 1 : 0;
        pattern.yinvert = (fc & 8)!=0 ? 1 : 0;
	pattern.xhalf =   fc & 0x10;
	pattern.yhalf =   fc & 0x20;

	int op_os;
	// abs then & 3 gives 0 to 3: 0 chooses the linear ramp, 2 the cosine pattern, and both 1 and 3
	// the log ramp.
	switch (Math.abs (rndmint_o.nextInt () >> 12) & 3)
	  {
	  case 0: op_os='r'; break;
	  case 2: op_os='c'; break;
	  default:
		  op_os='l';
	  }

        // A single-pixie image gets one pattern, with incfc and mulfc each drawn from 1 to 40.
        if (jpximage.d.pixies==1)
          { pattern.incfc = 1 + Math.abs ((rndmint_o.nextInt () >> 12) % 40);
            pattern.mulfc = 1 + Math.abs ((rndmint_o.nextInt () >> 12) % 40);
            Jpxipl.pxip8_patterns (jpxabort, jpximage, pattern, op_os);
            break; }

	// pattern for each pixie for color images

        if (jpximg_sl==null) jpximg_sl = new Jpximage ();
        // Each color slice, masked by 1 << color (1, 2 and 4 for three pixies), gets its own incfc
        // and mulfc but shares the frequencies, flags and op_os.
        for (int color=0; color<jpximage.d.pixies; ++color)
          { jpximg_sl.pximage_colorslice
		((Jpximage) jpximage.clone (), 0, 1 << color, 0);
            pattern.incfc = 1 + Math.abs ((rndmint_o.nextInt () >> 12) % 40);
            pattern.mulfc = 1 + Math.abs ((rndmint_o.nextInt () >> 12) % 40);
            Jpxipl.pxip8_patterns (jpxabort, jpximg_sl, pattern, op_os); }
        break; }

    case 'S':
    case 's':
      if (jpximage.d.pixelhint!=67)
        { if (jpximg_xc==null) jpximg_xc = new Jpximage ();
          jpximg_xc.pximage_colorconverter
		((Jpximage) jpximage.clone (), 67, 0);
          Jpxipl.pxip8_testpattern (jpxabort, jpximg_xc,
            parms.op ^ (parms.orient=='h' ? 0 : 'v'),
            parms.steps);
          break; }
      else
        { Jpxipl.pxip8_testpattern (jpxabort, jpximage,
            parms.op ^ (parms.orient=='h' ? 0 : 'v'),
            parms.steps);
          break; }

    case 'a':
      Jpxipl.pxip8_patternalign (jpxabort, jpximage, parms.amplitude);
      break;

    case 'b':
      if (jpximage.d.pixelhint!=67)
        { if (jpximg_xc==null) jpximg_xc = new Jpximage ();
          jpximg_xc.pximage_colorconverter
		((Jpximage) jpximage.clone (), 67, 0);
          Jpxipl.pxip8_testpattern (jpxabort, jpximg_xc,
            parms.orient=='v' ? 0 : 1,
            parms.amplitude);
          break; }
      else
        { Jpxipl.pxip8_testpattern (jpxabort, jpximage,
            parms.orient=='v' ? 0 : 1,
            parms.amplitude);
          break; }

    case 'c':
    case 'g':
    case 'l':
    case 'r':
      // These four op characters go straight to pxip8_patterns with the shared parms.p.
      Jpxipl.pxip8_patterns (jpxabort, jpximage,
	parms.p, parms.op);
      break;

    case 'f':
      Jpxipl.pxip8_patternfiducial (jpxabort, jpximage, parms.p,
        null, null, 0);
      break;

    case 'h':
      { // tile the window, each tile an HSB slice of stepped brightness
      Jpxywindow viewrect_0 = (Jpxywindow) jpximage.wind.clone ();
      Jpxywindow viewrect_i = (Jpxywindow) jpximage.wind.clone ();

      // The counts are clamped to at least 1, so a frequency of 0 still yields one tile.
      int xdim_s = Math.max (1, parms.p.xfreq);
      int ydim_s = Math.max (1, parms.p.yfreq);

      for (int yslice=0; yslice<ydim_s; ++yslice)
       for (int xslice=0; xslice<xdim_s; ++xslice)
        {
        // Tile edges are rounded to the nearest pixel: a width of 100 in 3 tiles gives edges
        // (0+1)/3=0, (100+1)/3=33, (200+1)/3=67 and (300+1)/3=100.
        viewrect_i.nwx = viewrect_0.nwx + (viewrect_0.xdim () * (xslice + 0) + (xdim_s>>1)) / xdim_s;
        viewrect_i.sex = viewrect_0.nwx + (viewrect_0.xdim () * (xslice + 1) + (xdim_s>>1)) / xdim_s;
        viewrect_i.nwy = viewrect_0.nwy + (viewrect_0.ydim () * (yslice + 0) + (ydim_s>>1)) / ydim_s;
        viewrect_i.sey = viewrect_0.nwy + (viewrect_0.ydim () * (yslice + 1) + (ydim_s>>1)) / ydim_s;
        // The image window is narrowed to the current tile, and the original window is restored
        // after the loop.
        jpximage.xwind (viewrect_i, 115);

        if (jpxabort!=null) jpxabort.abortfunc
          (1 + xslice + xdim_s * yslice, -xdim_s * ydim_s);

        // Brightness rises from 0 to 100 across tiles in row-major order; a 2x2 grid gives 0, 33,
        // 67 and 100, and a single tile gives 100.
        int index_d = 100;
        if (xdim_s*ydim_s!=1)
          index_d = IntX.round ((100. * ((double) xslice + (double) xdim_s
            * yslice)) / (xdim_s*ydim_s - 1));

        if (jpximage.d.pixelhint!=67)
          { if (jpximg_xc==null) jpximg_xc = new Jpximage ();
            jpximg_xc.pximage_colorconverter
		((Jpximage) jpximage.clone (), 67, 0);
            Jpxipl.pxip8_testpattern (jpxabort, jpximg_xc,
              'h', index_d);
            continue; }
        else
          Jpxipl.pxip8_testpattern (jpxabort, jpximage,
            'h', index_d);
        }

      jpximage.xwind (viewrect_0, 115);
      }
      break;

    case 'u':
      // The expression is evaluated over the image and then saved to the text input's history.
      Jpxipl2.pxip8_patexp (jpxabort, jpximage, parms.userexp);
      txt_userexp.addHistory (parms.userexp);
      break;

    // Unrecognized codes leave the image unchanged.
    default:
      break;
      }
    }
    finally { if (jpximg_xc!=null) jpximg_xc.destruct (); 
	      if (jpximg_sl!=null) jpximg_sl.destruct (); }
}


/**
 * Answer the given image with the substitute image with the operation applied
 *   if preview is on.
**/
@Override
public Object[] isSubstitute (
		Jpximage	jpximage
	)
{
// A preview is produced only in preview mode and only when a single AOI exists; the sequence mode
// returns null.
if (parms.previewmode==0)
  return (null);

Jpximage jpximage_p = null;
Jpximage jpximage_m = null;
Jpximage jpximage_s = null;
JpixelMem jpxi_storage = null;

try
  {
  // The preview label is highlighted while the preview is computed and cleared in the finally.
  if (on_preview!=null) on_preview.flashLabel (MuiStyle.warnhighlightColor);

  if (ipaoi1==null) return (null);

  ImageAOI1 imageaoi_working = (ImageAOI1) ipaoi1.clone ();
  // The working AOI gets a fresh ColorSpace from the hint alone; the original ipaoi1.cs still
  // decides the slice below.
  imageaoi_working.cs = new ColorSpace (imageaoi_working.cs.getHint ());

  jpximage_p = imageaoi_working.build ();

  jpximage_m = new Jpximage ();
  // The buffer holds xdim*ydim*pixies elements of the pixie type; 640x480 with 3 pixies gives
  // 921600.
  jpxi_storage = new JpixelMem
	(jpximage_p.d.pixietype,
         jpximage_p.imdim.xdim () * jpximage_p.imdim.ydim ()
		* jpximage_p.d.pixies);

  jpximage_m.pximage_memory3 (jpxi_storage.getAdrs (), jpxi_storage.getSize (),
    new Jpxy (jpximage_p.imdim.xdim (), jpximage_p.imdim.ydim ()),
    0, jpximage_p.d.pixietype, jpximage_p.d.i_bitsused,
    jpximage_p.d.pixies, jpximage_p.d.pixelhint, 0, (float) 0, (float) 0, 0);

  Jpxywindow viewrect = (Jpxywindow) jpximage_p.wind.clone ();
  // The whole image is copied with its window cleared, then the copy gets the AOI window back so
  // op draws only inside the AOI.
  jpximage_p.xwind (null, 115);
  Jpxipl.pxip8_copy (null, jpximage_p, jpximage_m);
  jpximage_m.xwind (viewrect, 115);
  Jpximage jpximg_op = jpximage_m;

  // When only one color slice is selected, op works on a pximage_colorslice of the copy for that
  // slice.
  if (!ipaoi1.cs.isAllSlices ())
    { jpximage_s = new Jpximage ();
      jpximage_s.pximage_colorslice ((Jpximage) jpximage_m.clone (),
	0, 1 << ipaoi1.cs.getSliceIndex (), 0);
      jpximg_op = jpximage_s; }

  op (null, jpximg_op, parms, 0);

  // The copy takes the caller image's window, and on success the copy and its storage are returned
  // together.
  jpximage_m.xwind ((Jpxywindow) jpximage.wind.clone (), 115);
  return (new Object [] { jpximage_m, jpxi_storage });
  }

catch (JpxerrnoException jpxexception)
  { ErrLog.post (this, jpxexception);
    // On failure the copy and its storage are released here because nothing is returned to take
    // them.
    if (jpximage_m!=null) jpximage_m.destruct ();
    if (jpxi_storage!=null) jpxi_storage.free ();
    return (null); }

finally
  { if (jpximage_p!=null) jpximage_p.destruct ();
    if (jpximage_s!=null) jpximage_s.destruct ();
    if (on_preview!=null) on_preview.flashLabel (null); }
}
}
