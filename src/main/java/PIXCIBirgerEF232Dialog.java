import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowEvent;

/** PIXCIBirgerEF232Dialog: manages auto aperture and auto focus for a Birger EF232 lens.
 * @see AGCPanel
 * @see Focus
 */
class PIXCIBirgerEF232Dialog extends MuiDialog
                         implements MuiInputee, ImageVatcher
{
/** Kpx parms.
 */
protected PIXCIBirgerEF232Parms parms;
/** Kpx interface.
 */
protected Kpxlib pxlib;
/** Image object.
 */
protected VideoImageObj imageobj;
/** Image vorker.
 */
protected ImageVorkerVideo imagevorker;

// panels and dialogs
/// auto aperture control (filter) panel
protected PIXCIDXXAGCPanel  pan_agc;
/// Birger EF232 control panel
protected BirgerEF232Control      pan_camctrl;

/// autofocus apply button 
protected MuiButton         btn_applyfocus;
/// autofocus cancel button 
protected MuiButton         btn_cancelfocus;
/// autofocus test metric button 
protected MuiButton         btn_focusmetric;
/// AFC AOI definition button
protected MuiButton         btn_aoifocus;
/// AFC AOI definition dialog
protected ImageAOIPickDialog dlg_aoifocus;
/// AFC AOI definition
protected ImageAOI1       ipaoi1;

// thread and autofocus working variables
protected volatile boolean thrdflag=false;
protected volatile Thread  thrd;

/** Construct.
 */
public PIXCIBirgerEF232Dialog
		(	MuiFrame parent,				// Parent
			Kpxlib   pxlib, 				// Kpx access
			VideoImageObj imageobj,			// Image object
			ImageVorkerVideo imagevorker,	// Image vorker
			PIXCIBirgerEF232Parms parms 	// Kpx parms
		)
{
super(	parent, imageobj.getName()+eTcs()+"Birger EF232", false, 100);
// The title

MoiFrases fr = new MoiFrases(getClass());

setNameTitleTcs
(	imageobj.getName(), fr, "Birger EF232");

// The image obj
this.imageobj=imageobj;
this.imagevorker=imagevorker;
this.pxlib=pxlib;

// The parms
if (parms!=null) this.parms=parms;
else this.parms=PIXCIBirgerEF232Parms.getKeeperCopy();

// Call eventFromImageObj() once
if (this.imageobj!=null)
	eventFromImageObj(this.imageobj, new ImageObjEvent(64, 0, 0), 0);

// Camera panel
pan_camctrl = new BirgerEF232Control
	(	this, this.parms.camstate, this.parms.rs232parm, "", "", 0
	);

// AAC panel
pan_agc = new AGCPanel(pxlib, imageobj, imagevorker, pan_camctrl, this.parms);
btn_applyfocus = new MuiButton(this, fr, "Auto Focus", 0, 64);
btn_cancelfocus = new MuiButton(this, fr, "Cancel Auto Focus", 0, 64);
btn_focusmetric = new MuiButton(this, fr, "Test Focus Metric", 0, 64);
btn_aoifocus = new MuiButton(this, fr, "Set AFC AOI", 0, 64);
btn_aoifocus.setTip(fr, "Select the image AOI which the auto focus is to analyze.");
setMuiDisable();

MuiBoxN pan_afc = new MuiBoxN(fr, "Auto Focus Control", new GridBagLayout(), 3407872);
AwtX.gridBagAdd(pan_afc, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_applyfocus);
AwtX.gridBagAdd(pan_afc, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_cancelfocus);
if (XXAP.okObscureRD()) {
AwtX.gridBagAdd(pan_afc, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_focusmetric);
}
AwtX.gridBagAdd(pan_afc, 0, -1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, btn_aoifocus, MuiStyle.getScaledVerticalInsets());

MuiCard chrome_panel = new MuiCard(1310720);
chrome_panel.addCard(fr, "AAC", new MuiBox1 (fr, "Auto Aperture Control", pan_agc));
chrome_panel.addCard(fr, "AFC", pan_afc);

	// Overall frame
swingSetLayout(new BorderLayout());
swingAdd("Center", new MuiBox1 ("", pan_camctrl));
swingAdd("East", new MuiBox1(imageobj==null ? pxlib.getBoardName() : pxlib.modelName(pxlib.getConfModel(imageobj.getUnitID()), true), chrome_panel));

pack();
setDefaultLocation();
setVisible(true);

// Attach vatcher for ImageObj events
if (this.imageobj!=null)
	this.imageobj.addVatcher(this);
}// MuiDialog constructor

/** Dispose.
 */
@Override public void dispose()
{
// Detach first so no image events arrive during teardown.
if (imageobj!=null) 
	imageobj.removeVatcher(this);

// Save parms
try { PIXCIBirgerEF232Parms.keeper.camstate = (BirgerEF232State)pan_camctrl.getCameraState(); } catch (ClassCastException e) {}
PIXCIBirgerEF232Parms.keeper.rs232parm = (RS232SerialControlParms)pan_camctrl.getRS232Parms();

// Stop thread
stoprun();

// Release camera and com connection
if (pan_camctrl!=null)
	pan_camctrl.dispose();
super.dispose();
}// dispose

/** Stop thread.
 */
private void stoprun()
{
// Reads the field once so a concurrent clear cannot null it between the test and the join. Joining
// is skipped when called on the focus thread itself, since a thread cannot join itself.
Thread thrd=this.thrd;
if (thrd != null && thrd!=Thread.currentThread())
	{try{
		// Sets the flag before the interrupt so the focus loops see the stop request as soon as
		// they wake.
		thrdflag=true;
		thrd.interrupt();
		thrd.join();
	} catch (InterruptedException e) {}
	this.thrd = null;
	}
}// stoprun

/** Finalize.
 * @see #dispose
 */
@Override protected void finalize() throws Throwable
{
stoprun();
super.finalize();
}// finalize

//-----------------------------------------------------------------------------
// MuiInputee Methods
// Set MUI enables
void setMuiDisable()
{
// Focus
btn_cancelfocus.setActive(false,0);
// Auto focus and auto aperture are usable only while the channel is open or offline.
btn_applyfocus.setActive(pan_camctrl.isChannelOpenOrOffline(),0);
pan_agc.setActive(pan_camctrl.isChannelOpenOrOffline());
}// setMuiDisable

/** MUI action.
 */
@Override
public void muiAction(Object source, // Source of action
	Object arg1, // Action data 1 (or null)
	Object arg2 // Action data 2 (or null)
	)
{
// Ensure thread safety for synchronous external events
synchronized(this) {

	if (source==pan_camctrl)
	{
	setMuiDisable();
	}

	//---------------------------------------------------------------------
	// Focus buttons
	else
	if (source==btn_cancelfocus)
	{
	// Cancel only raises the flag; the thread stops at its next check, between samples or after a
	// snap.
	thrdflag=true;
	}
	else
	if (source==btn_focusmetric)
	{
	// The thrd==null test inside the synchronized block lets at most one focus thread start from
	// these buttons.
	if (imageobj!=null && thrd==null)
		{
		thrdflag=false;
		thrd=new Focus(this,true);
		thrd.start();
		}
	}
	else
	if (source==btn_applyfocus)
	{
	// In these modes the button does nothing; run() repeats the same check.
	if (XxapIpr.isDemoMode(true, "AFC") ||
		XxapIpr.isLiteMode(true, "AFC") ||
		XxapIpr.isLtdMode(true, "AFC")
	   ) {}
	else
	if (imageobj!=null && thrd==null)
		{
		thrdflag=false;
		thrd=new Focus(this,false);
		thrd.start();
		}
	}

	//-----------------------------------------------------------------------
	else
	if (source instanceof ImageAOIPickDialog && arg1 instanceof WindowEvent)
	{
	// release definition dialog
	dlg_aoifocus=null;
	}
	else
	if (source instanceof ImageAOIPickDialog && arg1 instanceof ImageAOI1)
	{
	// get new definition
	ipaoi1=(ImageAOI1)arg1;
	}
	else
	if (source.equals(btn_aoifocus))
	{
	// AOI Definition
	if (imagevorker!=null)
		if (dlg_aoifocus!=null)
			{
			// Reuses the open pick dialog instead of creating a second one.
			dlg_aoifocus.setVisible(true);
			}
		else
			{
			// The constructor overload depends on whether the parent window is a dialog or a
			// frame.
			if (MuiWindowX.parentMuiWindowOf(this) instanceof MuiDialog)
				dlg_aoifocus = new ImageAOIPickDialog
					(	this, (MuiDialog)MuiWindowX.parentMuiWindowOf(this), "Select AFC AOI:"
					,	imagevorker, ipaoi1, 132
					);
			else
				dlg_aoifocus = new ImageAOIPickDialog
					(	this, (MuiFrame)MuiWindowX.parentMuiWindowOf(this), "Select AFC AOI:"
					,	imagevorker, ipaoi1, 132
					);
			}
	}
	//---------------------------------------------------------------------

} // synchronized
}// muiAction

//-----------------------------------------------------------------------------
// ImageVatcher methods 

/** Process event from ImageObj.
 * Method called within ImageObj thread, do not modify ImageObj state.
 */
@Override
public void eventFromImageObj (ImageObj imageobj, ImageObjEvent event, int serial)
{
// Close if imageobj killed
if ((event.flags&(0x100|0x800))!=0)
	dispose();
else
// New define
if ((event.flags&0x40)!=0)
	{
	// Set default AOI
	Jpxyzwindow imdim3=imageobj.getImdim3();
	// Default AOI is the whole image. The constructor's event with flags 64 (0x40) reaches this
	// branch.
	ipaoi1 = new ImageAOI1
		(	this.imageobj, 4102
		,	new ColorSpace(1), // Colors
			new Jpxywindow(0, 0, imdim3.xdim(), imdim3.ydim())
		);
	}
}// eventFromImageObj

/** Process event from ImageViewer.
 * Method called within ImageObj thread, do not modify ImageObj state.
 */
@Override
public void eventFromImageViewer (ImageObj imageobj, ImageVorker imagevorker, ImageObjEvent event, int serial)
{
}// eventFromImageViewer

/** Focus processing thread.
 */
class Focus extends Thread
{
PIXCIBirgerEF232Dialog dialog;

Jpximage   ip1=null;
Jpximage   ip3=null;
JpixelMem mem3=null;
double[] metricHistory;
Kpxvidstate vidstate1=new Kpxvidstate();
int[] histcount;

boolean testMetricOnly;

public Focus(PIXCIBirgerEF232Dialog dialog, boolean testMetricOnly)
{
super(MuiSystem.theProcessThreadGroup(), null, MuiSystem.theThreadNamePrefix+"-PIXCIBirgerEF232Dialog");
this.dialog=dialog;
this.testMetricOnly=testMetricOnly;
}// Focus

@Override public void run()
{
if (XxapIpr.isDemoMode(true, "AFC") ||
	XxapIpr.isLiteMode(true, "AFC") ||
	XxapIpr.isLtdMode(true, "AFC")
   ) return;

// Auto aperture writes the same camstate object as this thread, so it is turned off while metrics
// are compared and restored in the finally block.
boolean onOff = pan_agc.getOnOff();
Jpxabort abt=null;
try {
	pan_agc.setOnOff(false);
	btn_applyfocus.setActive(false,0);
	btn_cancelfocus.setActive(true,0);
	abt=new JpxabortPopup(MuiWindowX.parentMuiWindowOf(dialog), 500);
	if (abt!=null) abt.startProcessing("AFC");

	// Image of the AOI in the current buffer
	ipaoi1.buffer = imagevorker.getCurrentBuffer();
	ip1 = ipaoi1.build();
	// Work image for the focus metric
	mem3 = new JpixelMem(ip1.d.pixietype, ip1.imdim.sex*ip1.imdim.sey*ip1.d.pixies);
	ip3 = new Jpximage();
	ip3.pximage_memory3(mem3.getAdrs(), mem3.getSize(),
		new Jpxy(ip1.wind.xdim(), ip1.wind.ydim()), 0, 
		ip1.d.pixietype, ip1.d.i_bitsused, ip1.d.pixies, 0, 0, 
		0.0f, 0.0f, 0);
	// Video state for snap timing
	pxlib.getState(0, 31232+imageobj.getDefineState(), vidstate1);
	// One metric slot per focus index, 0 to max
	metricHistory = new double[parms.camstate.focusMaxIndex+1];
	// One bin per pixel value; e.g. 8 bits used gives 256 bins.
	histcount = new int[1<<ip1.d.i_bitsused];

	if (testMetricOnly)
		{
		ErrLog.postLog(dialog, "Focus Metric = "+focusmetric());
		// Returning here still runs the finally block, which frees the images and restores the
		// buttons and AGC.
		return;
		}

	int focuslocation=parms.camstate.focus; // Current location
	int focusstepsize=3;					// StepSize is 3
	// This loop runs its body more than once only through the continue below, while the coarse
	// step is still growing; every other path reaches the final break after one refinement pass.
	while (pan_camctrl.isChannelOpenOrOffline() && !thrdflag)
	{
	// samples = 5 -> (-2,-1,0,1,2)*stepsize+current
	double[] lums = samples(abt, 5, focuslocation, focusstepsize, false);
	if (lums==null) break;
	// Peak tests: max > 20% or average > 10% above the outer samples
	double maxposs=MathX.max(lums[1], lums[2], lums[3]);
	double maxavg =(lums[1]+lums[2]+lums[3])/3;
	double mindmin=MathX.max(lums[0], lums[1], lums[2]);
	double mingavg=(lums[0]+lums[1]+lums[2])/3;
	double maxdmin=MathX.max(lums[2], lums[3], lums[4]);
	double maxgavg=(lums[2]+lums[3]+lums[4])/3;
	// E.g. lums {10,15,20,14,9}: the center max 20 is at least 1.2 times both outer samples (12
	// and 10.8), so the peak is taken as bracketed.
	if (maxposs >= lums[0]*1.2 && maxposs >= lums[4]*1.2 ||
		maxavg  >= lums[0]*1.1	&& maxavg >= lums[4]*1.1)
		{
		// Peak lies within the center samples
		}
	else
	if (focuslocation==0+focusstepsize*2 && 
		(mindmin>=lums[3]*1.2 && mindmin>=lums[4]*1.2 ||
		 mingavg >=lums[3]*1.1 &&  mingavg>=lums[4]*1.1))
		{
		// Peak toward the low edge
		focuslocation-=focusstepsize;
		}
	else
	if (focuslocation==parms.camstate.focusMaxIndex-focusstepsize*2 && 
		(maxdmin>=lums[0]*1.2 && maxdmin>=lums[1]*1.2 ||
		 maxgavg>=lums[0]*1.1 && maxgavg>=lums[1]*1.1))
		{
		// Peak toward the high edge
		focuslocation+=focusstepsize;
		}
	else
	// No peak found
	{
	// Take bigger step
	focusstepsize*=3;
	// The step grows 3, 9, 27, 81, ... With focusMaxIndex 1000 the local search continues through
	// step 243 (972 < 1000), and step 729 switches to the full sweep.
	if (focusstepsize*4 < parms.camstate.focusMaxIndex)
		{
		// Keep the samples within range
		focuslocation=Math.min(parms.camstate.focusMaxIndex-focusstepsize*2, Math.max(focusstepsize*2, focuslocation));
		continue;
		}
	else
		{
		// Step too large: sweep the whole range about its midpoint
		focuslocation=parms.camstate.focusMaxIndex/2;
		int minSamples=10, maxSamples=20;
		// Runs with 10 and then 20 samples, i.e. 11 and then 21 points; with focusMaxIndex 1000
		// the steps are 90 and then 47.
		for (int samples=minSamples; samples<=maxSamples; samples+=10)
			{
			focusstepsize=parms.camstate.focusMaxIndex/(samples+1);
			// On stop the lens is left at the range midpoint.
			if (samples(abt, samples+1, focuslocation, focusstepsize, true)==null)
				{
				parms.camstate.focus=focuslocation;
				pan_camctrl.setCameraState(parms.camstate,102);
				return;
				}
			double[] range = stats(metricHistory);
			// Stop once the max stands well above the mean
			if (range[1]>=range[2]+range[3]*1.5)
				break;
			}
		// Continue from the best sample with half the step
		focuslocation = IntX.round(stats(metricHistory)[4]);
		focusstepsize /= 2;
		}
	}

	// Refine about the current location, reducing the step once the peak is bracketed
	int maxpasses=MathX.ilog2b(parms.camstate.focusMaxIndex)*2;
	while (maxpasses-- > 0 && pan_camctrl.isChannelOpenOrOffline() && !thrdflag)
	{
	lums=samples(abt, 5, focuslocation, focusstepsize, false);
	if (lums==null) break;

	// Look for the best sample, relaxing the required margin from 25% down to 0%
	for (int margin=25; ; margin-=5)
		{
		double factor=1.0+margin/100.0;
		if (lums[0]>lums[1]*factor && lums[0]>lums[2]*factor)
			{
			focuslocation-=focusstepsize*2;
			// Overshooting an end of the range also shrinks the step by 3.
			if (focuslocation<=0) focusstepsize/=3;
			break;
			}
		if (lums[4]>lums[3]*factor && lums[4]>lums[2]*factor)
			{
			focuslocation+=focusstepsize*2;
			if (focuslocation>=parms.camstate.focusMaxIndex) focusstepsize/=3;
			break;
			}
		if (lums[1]>lums[0]*factor && lums[1]>lums[2]*factor)
			{
			focuslocation-=focusstepsize;
			focusstepsize/=3;
			break;
			}
		if (lums[3]>lums[2]*factor && lums[3]>lums[4]*factor)
			{
			focuslocation+=focusstepsize;
			focusstepsize/=3;
			break;
			}
		if (lums[2]>lums[1]*factor && lums[2]>lums[3]*factor)
			{
			focusstepsize/=3;
			break;
			}
		if (margin<5)
			{
			// No clear peak: go to the best sample so far
			focuslocation=IntX.round(stats(metricHistory)[4]);
			break;
			}
		}
	// Integer division by 3 brings a step of 1 or 2 down to 0, which ends refinement.
	if (focusstepsize==0) break;
	// Clamps so that the +/-2 step samples stay inside 0..focusMaxIndex.
	focuslocation=Math.max(focusstepsize*2, Math.min(parms.camstate.focusMaxIndex-focusstepsize*2, focuslocation));
	}
	break;
	}

	// Conversion to new parms
	parms.camstate.focus=focuslocation;
	pan_camctrl.setCameraState(parms.camstate,102);
	return;
	}
catch (JpxerrnoException exc) {ErrLog.post(null, exc);}
finally
	{
	if (ip1!=null) ip1.destruct();
	if (ip3!=null) ip3.destruct();
	if (mem3!=null) mem3.free();

	pan_agc.setOnOff(onOff);

	if (abt!=null) abt.endProcessing();
	// Clearing thrd lets the buttons start a new run; setMuiDisable then resets the button states.
	thrd=null;
	setMuiDisable();
	}
}// run

/** Calculate focus metric on ip1 to ip3
 */
protected double focusmetric()
	throws JpxerrnoException
{
// Roberts edge detect
Jpxipl.pxip8_copy(null,             ip1,ip3);
Jpxipl.pxip8_ilacepairave(null,     ip3,ip3);
Jpxipl.pxip8_2x2roberts(null,       ip3,ip3, 3);
// Histogram
Jpxipl.pxip8_histab2(null, ip3, histcount, histcount.length);
// Accumulate histogram
long pixels = ip3.wind.xdim()*ip3.wind.ydim();
long sum=0;
// E.g. 100x100 pixels: skip the 500 highest edge values and average the next 2000.
int bins=IntX.round(pixels*0.05), pixs=IntX.round(pixels*0.20);
for (int bit=histcount.length-1; bit >= 0; bit--) 
	{
	if (pixs<=0) 
		break;
	// Skip top 5%
	if (bins!=0)
		{
		int dec = Math.min(histcount[bit], bins);
		bins -= dec;
		histcount[bit] -= dec;
		}	
	// Take next 20%
	if (bins==0)
		{
		int dec = Math.min(histcount[bit], pixs);
		pixs -= dec;
		histcount[bit] -= dec;
		sum += bit*dec;
		}
	}
// Divides by the full 20% count even if the histogram ran out first.
return (double)sum/IntX.round(pixels*0.20);
}// metric

/** Move the lens to a location, snap and return the focus metric (-1 if stopped).
 */
protected double sample(Jpxabort abt, int location, int samplewidth)
	throws JpxerrnoException
{
// If already sampled, return metric
if (metricHistory[location]!=0)
	return metricHistory[location];
// else
// Reuse a nearby sample
for (int vicinity=1; vicinity < samplewidth/50; ++vicinity)
	{
	if (location+vicinity < metricHistory.length && metricHistory[location+vicinity]!=0)
		return metricHistory[location+vicinity];
	else
	if (location-vicinity >= 0 && metricHistory[location-vicinity]!=0)
		return metricHistory[location-vicinity];
	}
parms.camstate.focus=location;
pan_camctrl.setCameraState(parms.camstate,102);
boolean ok=PIXCIBirgerEF232Dialog.this.snap(abt, dialog.imagevorker, true, vidstate1);

if (ok==false) return -1.0;
// A cancel during the snap discards this metric instead of caching it.
if (thrdflag) return -1.0;
double metric=focusmetric();
metricHistory[location]=metric;
return metric;
}// sample

/** Run focus samples.
 *
 * @param  abt			Full abort interface or null for none
 * @param  samplesplus  Number of samples across and with center
 * @param  centerlocation	Index location of center
 * @param  stepsize		Metric distance between samples (1=min)
 * @param  startatedge	Not used
 * @return 				metrics ordered low to high location, or null if stopped
 * @exception  JpxerrnoException
 */
protected double[] samples(Jpxabort abt, int samplesplus, int centerlocation, int stepsize, boolean startatedge)
	throws JpxerrnoException
{
double[] re_record = new double[samplesplus];
// Low to high or high to low
int center=samplesplus/2, direction=+1;
int edge1=Math.max(0, Math.min(parms.camstate.focusMaxIndex, centerlocation+center*stepsize));
int edge0=Math.max(0, Math.min(parms.camstate.focusMaxIndex, centerlocation-center*stepsize));
// Sampling starts at whichever edge is nearer the lens's current position, so the first move is
// the shorter one.
if (Math.abs(edge0-parms.camstate.focus) > Math.abs(edge1-parms.camstate.focus)) direction=-1;
// Start at the edge nearest the lens and work toward the other
for (int vicinity=0; vicinity<samplesplus; ++vicinity)
	{
	if (thrdflag) return null;
	int location=Math.max(0,Math.min(parms.camstate.focusMaxIndex,
		(direction>0 ? vicinity-center:center-vicinity)*stepsize+centerlocation));

	double lum = sample(abt, location, stepsize);
	if (lum==-1.0) return null;	// stopped
	// Results are stored low to high location whatever the travel direction. Clamped edge
	// locations may repeat and then read the same cached metric.
	re_record[direction>0 ? vicinity:samplesplus-1-vicinity]=lum;
	}
return re_record;
}// samples

/** Statistics on sample set.
 * (min, max, average, stddeviation and index of max)
 */
protected double[] stats(double[] totaled)
{
double[] stat = new double[STATS];
double min=0, max=0, sumX=0, sumX2=0; int maxi=-1, total=0;
for (int element=0; element<totaled.length; ++element)
	{
	// Zeros are treated as unsampled. If every entry is zero, min and max are 0 and the max index
	// is -1.
	if (totaled[element]!=0)
		{
		if (maxi<0) { min=totaled[element]; max=totaled[element]; maxi=element; }
		min=Math.min(totaled[element], min);
		if (totaled[element]>max) { max=totaled[element]; maxi=element;	}

		sumX = sumX+totaled[element];
		sumX2 = sumX2+totaled[element]*totaled[element];
		total++;
		}
	}
stat[STATMIN] = min;
stat[STATMAX] = max;
if (total==0) { stat[STATAVE] = 0; stat[STATSTDDEV] = 0; }
else { stat[STATAVE] = sumX/total; stat[STATSTDDEV] = Math.sqrt(sumX2/total-(sumX/total)*(sumX/total)); }
stat[STATMAXI] = maxi;
return stat;
}// stats

static final int STATS = 5;
static final int STATMIN = 0;
static final int STATMAX = 1;
static final int STATAVE = 2;
static final int STATSTDDEV = 3;
static final int STATMAXI = 4;

}// Focus

// --------------------------------------------------------- 
/** Autoaperture control (sub) panel.
 */ 
class AGCPanel extends PIXCIDXXAGCPanel
{
/// parms for min (clear) and max (dark) aperture
protected	PIXCIBirgerEF232Parms sparms;
/// Birger EF232 state
protected	BirgerEF232State	cam_state;
/// Birger EF232 control
protected	BirgerEF232Control		cam_ctrl;

/// parms panel flipper
protected	MuiFlip				flp_parms;
/// advanced/standard button flipper
protected	MuiFlip				flp_btn;
/// advanced aperture settings button
protected	MuiButton			btn_advanced;
/// standard aperture settings button
protected	MuiButton			btn_standard;

/// dark aperture setting
protected	MuiNumInput			ni_minaper;
/// clear aperture setting
protected	MuiNumInput			ni_maxaper;

/** Construct.
 */
public AGCPanel(
	Kpxlib			kpx,			// Kpx interface
	VideoImageObj imageobj,			// Image object
	ImageVorkerVideo imagevorker,	// Image vorker
	BirgerEF232Control 	camctrl,		// Camera interface
	PIXCIBirgerEF232Parms	sparms			// Startup and run parameters
)
{
super(kpx, imageobj, imagevorker, camctrl, sparms.agc, 0,
	"AAC", "Automatic Aperture Control");

this.sparms = sparms;
cam_state = sparms.camstate;
cam_ctrl = camctrl;

MoiFrases fr = new MoiFrases(getClass());

ni_minaper = new MuiNumInput(
	this,fr,"Min Aperture", "AAC Min Aperture",
		new RefDblVar(sparms.minaper),
		new MoiConstraintDbl(0.,Float.MAX_VALUE),
		new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth*6/8,
		1078001696
	);
ni_maxaper = new MuiNumInput(
	this,fr,"Max Aperture", "AAC Max Aperture",
		new RefDblVar(sparms.maxaper),
		new MoiConstraintDbl(0.,Float.MAX_VALUE),
		new MoiStrDbl(102, 1, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth*6/8,
		1078001696
	);
btn_advanced = new MuiButton(this,fr,"Advanced >>", "AAC Advanced", MuiStyle.intWidth, 64);
btn_standard = new MuiButton(this,fr,"<< Standard", "AAC Standard", MuiStyle.intWidth, 64);

// Build filter panel
MuiPanel pan_filter = new MuiPanel(new GridBagLayout());
	AwtX.gridBagAdd(pan_filter, 0, -1, 2, 1
		, GridBagConstraints.CENTER, lst_statistic);
	AwtX.gridBagAdd(pan_filter, 0, -1, 2, 1
		, GridBagConstraints.CENTER, ni_target);
	AwtX.gridBagAdd(pan_filter, 0, -1, 2, 1
		, GridBagConstraints.CENTER, lst_hysteresis);
	AwtX.gridBagAdd(pan_filter, 0, -1, 2, 1
		, GridBagConstraints.CENTER, lst_aoisample);
	AwtX.gridBagAdd(pan_filter, 0, -1, 2, 1
		, GridBagConstraints.CENTER, ni_accelerator);
	AwtX.gridBagAdd(pan_filter, 0, -1, 2, 1
		, GridBagConstraints.CENTER, ni_updatetime);
	AwtX.gridBagAdd(pan_filter, 0, -1, 2, 1
		, GridBagConstraints.CENTER, ni_updatefield);
	AwtX.gridBagAdd(pan_filter, 0, -1, 2, 1
		, GridBagConstraints.CENTER, ni_minaper);
	AwtX.gridBagAdd(pan_filter, 0, -1, 2, 1
		, GridBagConstraints.CENTER, ni_maxaper);
	AwtX.gridBagAdd(pan_filter, 0, -1, 2, 1
		, GridBagConstraints.CENTER, lst_ignorewhite);
	AwtX.gridBagAdd(pan_filter, 0, -1, 2, 1
		, GridBagConstraints.CENTER, ni_whitetint);
	AwtX.gridBagAdd(pan_filter, 1, -1, 1, 1
		, GridBagConstraints.CENTER, on_showlaststat);
	AwtX.gridBagAdd(pan_filter, 0, -1, 1, 1
		, GridBagConstraints.CENTER, ni_laststat);

MuiBoxN pan_north = new MuiBoxN(fr, "", new GridBagLayout(), 3473408);
AwtX.gridBagAdd(pan_north, 0, -1, 1, 1
	, GridBagConstraints.CENTER, on_mode, MuiStyle.getScaledVerticalInsets(0,75));

MuiBoxN pan_advanced = new MuiBoxN(fr, "", new GridBagLayout(), 3473408);
	AwtX.gridBagAdd(pan_advanced, 0, -1, 1, 1
		, GridBagConstraints.CENTER, GridBagConstraints.NONE, lst_statistic2);
	AwtX.gridBagAdd(pan_advanced, 0, -1, 1, 1
		, GridBagConstraints.CENTER, GridBagConstraints.NONE, ni_target2);


flp_btn = new MuiFlip();
flp_btn.add("a",btn_advanced);
flp_btn.add("s",btn_standard);

flp_parms = new MuiFlip();
flp_parms.add("s",pan_advanced);
flp_parms.add("a", new MuiScrollPanel(pan_filter, 0, 3));

// Layout: mode on top, flipped parms in center, AOI and advanced/standard buttons below
swingSetLayout(new BorderLayout());
swingAdd("North", pan_north);
swingAdd("Center", flp_parms);
swingAdd("South", new MuiBorderPanel (btn_aoi,null,null,null,flp_btn));
setMuiDisable();
// Hooks are installed here through super because this class overrides setHooks() with a no-op;
// showAndTell() installs them again.
super.setHooks();
}// AGCPanel

/** Set hooks again
 */
public void showAndTell()
{
super.setHooks();
}// showAndTell

// Don't set again
@Override protected void setHooks() {}

/** Dispose.
 */
public @Override void dispose ()
{
super.dispose();
}// dispose

/** Finalize.
 * @see #dispose
 */
@Override
protected void finalize() throws Throwable
{
super.finalize();
}// finalize

//-----------------------------------------------------------------------------
// Control functions

/** Set MUI disables 
 */
@Override
public void setMuiDisable()
{
// These fields are null until the constructor assigns them, so calls made before then are skipped.
if (ni_minaper!=null) ni_minaper.setActive(active,0);
if (ni_maxaper!=null) ni_maxaper.setActive(active,0);
super.setMuiDisable();
}// setMuiDisable

/** Get MUI inputs
 */
@Override protected void getMuiInput	(Object source)
{
// Get current state
if (sparms!=null)
	{
	// The inputs work on copies made from sparms at construction, so values are copied back here.
	sparms.minaper = ((RefDbl)ni_minaper.getTheVar()).get();
	sparms.maxaper = ((RefDbl)ni_maxaper.getTheVar()).get();

	}
super.getMuiInput(source);
}// getMuiInput

/** Mui inputs 
 */
@Override
public void muiAction	(Object source, Object arg1, Object arg2)
{
// Sub-level buttons
if (source.equals(btn_advanced))
	{ 
	flp_parms.setFlip("a");
	flp_btn.setFlip("s");
	}
else
if (source.equals(btn_standard))
	{ 
	flp_parms.setFlip("s");
	flp_btn.setFlip("a");
	}
else
if (source.equals(on_mode))
	{
	if (on_mode.getTheVar().get()==1)
		{
		// Turning auto aperture on requires an open or offline channel; otherwise an error is
		// shown and the mode is reset to off.
		if (!PIXCIBirgerEF232Dialog.this.pan_camctrl.isChannelOpenOrOffline())
			{
			ErrLog.postError(this,
				Frase.format(mesgNeeds232, new Frase(sparms.rs232parm.guiLabel()))
				);
			on_mode.updateVar(0);
			return;
			}
		else
		if (XxapIpr.isDemoMode(true, mesgNameAGC) ||
			XxapIpr.isLiteMode(true, mesgNameAGC) ||
			XxapIpr.isLtdMode(true, mesgNameAGC)
		   )
			{
			on_mode.updateVar(0);
			return;
			}
		}
	setOnOff(on_mode.getTheVar().get()==1,true);
	setMuiDisable();
	}
else
super.muiAction(source, arg1, null);
}// muiAction

//-----------------------------------------------------------------------------
// Active Methods

/** Move up or down depending on short-term average compared to range.
 */ 	
@Override
public void run1(	double target, double incoming, double maxDeviation, 
	double abate)
{
if (Math.abs(incoming-target) > maxDeviation) 
	{	
	BirgerEF232State cam_min = cam_ctrl.getMinState(cam_state);
	BirgerEF232State cam_max = cam_ctrl.getMaxState(cam_state);
	BirgerEF232State cam_byte = cam_ctrl.getAtomState(cam_state);
	double newAperture = cam_state.aperture;
	double awayFromRef = incoming<target ? -1 : 1;
	// Reference location
	double stop = (target>0? (incoming/target) : 0);
	// Number of stops, (+) = go down
	double delta = -1*(Math.log(stop)/Math.log(2));
	// Decelerate (fractional stops)
	double step = delta*(abate/2);

	// Moving far but step too small: take at least one index
	if (Math.abs(delta)>=cam_byte.fstopindex && Math.abs(step)<cam_byte.fstopindex)
		{
		step = cam_byte.fstopindex*(delta<0? -1:+1);
		}

	// Round away from zero by half an index
	if (step>0)
		step+=cam_byte.fstopindex/2;
	else
		step-=cam_byte.fstopindex/2;	

	// Translate registers into stops
	newAperture = 
		Math.exp((Math.log(newAperture)/Math.log(Math.sqrt(2))+step)*Math.log(Math.sqrt(2)));
	// Limit to register ranges
	newAperture = Math.max(cam_min.aperture,
		Math.min(cam_max.aperture, newAperture));
	// User min and max
	newAperture = Math.max(sparms.minaper, 
		Math.min(sparms.maxaper, newAperture));
	// Move only if at least one register step away
	if (newAperture > cam_state.aperture 
		&& newAperture >= cam_ctrl.getIncState(cam_state,1).aperture*0.9999 ||
		newAperture < cam_state.aperture 
		&& newAperture <= cam_ctrl.getDecState(cam_state,1).aperture*1.000100010001
	    )
		// Convert to camera state
		{
		cam_state.aperture=newAperture;
		cam_ctrl.setCameraState(cam_state,102);
		}
	}// within range of target
}// run1

}// class AGCPanel

/** Snap, with timeout derived from the video state's frame rate.
 */
protected boolean snap(Jpxabort abt, ImageVorkerVideo video, boolean reportErrors, Kpxvidstate vidstate)
	throws JpxerrnoException
{
return snap(abt, video, vidstate.vidformat.is.framerate[0], vidstate.vidformat.is.framerate[1], reportErrors,
	vidstate.vidformat.is.fieldperiodicity==1);
}// snap

/** Snap an image, or wait for fresh fields if live.
 * Returns false if aborted or timed out; with reportErrors an abort throws
 * and a timeout is reported.
 */
protected boolean snap(Jpxabort abt, ImageVorkerVideo video, double rateNumerator, double rateDenominator,
	boolean reportErrors, boolean checkTimeout)
	throws JpxerrnoException
{
ImageVorkerVideoControl videoControl = video.getVideoControl();
long startTime = WinPeer.sysTimeMillis();
long timeout = 1000L;
if (rateDenominator!=0.0 && rateNumerator!=0.0)
	timeout = Math.max(timeout, (int)(2500.0*rateDenominator/rateNumerator));

if (!videoControl.isLive())
	{
	videoControl.goSnap(false);
	while (videoControl.isCapturing() || videoControl.isCaptureQueued())
		{
		// An abort throws only when reportErrors is set; otherwise it returns false, which
		// sample() turns into -1.
		if (abt!=null && abt.abortfunc(0, 0)!=0)
			{
			if (reportErrors)
				throw new JpxerrnoException(-4, "");
			return false;
			}
		if (checkTimeout && startTime+timeout < WinPeer.sysTimeMillis())
			{
			if (reportErrors)
				ErrLog.postErrorECS(XXAP.isWatchGuardStyle() ? 1 : 0, this,
					PIXCIDXXWhiteBalance2Panel.mesgSnapVideo);
			return false;
			}
		videoControl.sleep(5);
		}
	return true;
	}

// Live: wait for two frames
int vbTime = videoControl.getVBTime();
// Waits for two frames' worth of the vertical-blank count; e.g. 2 fields per frame and 1 phyld per
// field gives 4.
while (videoControl.getVBTime()
	< vbTime+2*(videoControl.getFieldsPerFrame()*videoControl.getPhyldsPerFrame()))
	{
	if (abt!=null && abt.abortfunc(0, 0)!=0)
		{
		if (reportErrors)
			throw new JpxerrnoException(-4, "");
		return false;
		}
	if (checkTimeout && startTime+timeout < WinPeer.sysTimeMillis())
		{
		if (reportErrors)
			ErrLog.postErrorECS(XXAP.isWatchGuardStyle() ? 1 : 0, this,
				PIXCIDXXWhiteBalance2Panel.mesgSnapVideo);
		return false;
		}
	videoControl.sleep(5);
	}
return true;
}// snap
    
}// end class PIXCIBirgerEF232Dialog
