import java.util.Vector;

/**
 * The ImageObj capturing and recording the ROS Salt Filter result.
 */

class PIXCIROSSaltFilterImageObj
		extends MemImageObj
		implements ImageVatcher
{

/** Parent Frame.
 */
protected MuiFrame parentframe;

/** Controlling parameter block.
 */
protected PIXCIImageROSSaltFilterParms parms;

/** Source PIXCI® video.
 */
protected VideoImageObj xcio;

/** Source PIXCI® vorker.
 */
protected ImageVorkerVideo xciv;

/** Current implementation library handle.
 */
protected Kpxlib pxlib;

/** Controlling dialog.
 */
protected PIXCIROSSaltFilterDialog fltdlg;

/** Timestamp of last update.
 */

protected long timestamp[] = { 0,0 };

/** Linked list of information for each distinct PIXCI® source image.
 */

class Dope
	implements	JpximageObserver
{
/** Rest of linked list.
 */
Dope cdr = null;

int mode;

/** PIXCI® memory block for primary result image.
 */
JpixelMem mem1 = null;

/** PIXCI® memory block for secondary result image.
 */
JpixelMem mem2 = null;

/** PIXCI® memory block for tertiary result image.
 */
JpixelMem mem3 = null;

/** Primary result image.
 */
Jpximage image1 = null;

/** Secondary result image.
 */
Jpximage image2 = null;

/** Tertiary result image.
 */
Jpximage image3 = null;

/* Threshold value.
 */

int threshold;

/* Observed Jpximage objects.
 */
Vector pximages = new Vector();

/**
 * Duplicates are ignored, so each Jpximage is counted once in pximages.
 */
public void
addJpximage(Object object)
	{
	synchronized(this)
		{
		if (!pximages.contains(object)) pximages.addElement(object); }
	}

public void
deleteJpximage(Object object)
	{
	synchronized(this) {
		pximages.removeElement(object); }
	}

} // Dope

/** Linked list of image results, current first.
 */

protected Dope dope = new Dope();

/** Construct the PIXCIROSSaltFilterImageObj.
 *
 * @param parentframe	Parent Frame.
 * @param parms		Controlling parameter block.
 * @param pxlib		Current implementation library handle.
 * @param fltdlg	Controlling dialog.
 * @param xcio		Source PIXCI® video.
 * @param xciv		Source PIXCI® vorker.
 * @param name		The initial image title.
 * @param description	The initial image description.
 * @param pixeltype	Pixel type.
 * @param offloc	Image dimensions.
 * @param pixelhint	Desired pixel orientation.
 * @param pixies	Number of channels per pixel.
 * @param i_bitsused	Significant bits in image pixel.
 * @param aspectRatio	The display aspect ratio of a pixel.
 *
 * @exception JpxerrnoException
 *			Too few resources.
 */

public
PIXCIROSSaltFilterImageObj(
	MuiFrame parentframe,
	PIXCIImageROSSaltFilterParms parms,
	Kpxlib pxlib,
	PIXCIROSSaltFilterDialog fltdlg,
	VideoImageObj xcio,
	ImageVorkerVideo xciv,
	String name,
	String description,
	int pixeltype,
	Jpxy offloc,
	int pixelhint,
	int pixies,
	int i_bitsused,
	double aspectRatio)
		throws	JpxerrnoException
	{
	// The image has a depth of 1, so the result has a single plane.
	super(		// Construct Image
		name,
		description,
		pixeltype,
		new Jpxyz(offloc.x, offloc.y, 1),
		i_bitsused,
		pixelhint,
		pixies,
		aspectRatio);
	this.pxlib = pxlib;
	this.xcio = xcio;
	this.xciv = xciv;
	this.parms = parms;
	this.fltdlg = fltdlg;
	this.parentframe = parentframe;

/* Initialize the context parameters.
 */
	configureFromParms(parms.threshold,
			false);

/* Vat the xcio to keep current at all times.
 */
	xcio.addVatcher(this);

	buildImage();
	}

/* Release a Dope instance's memory and images.
 *
 * @param dope	The Dope instance that is to be freed. It is the caller's
 *		responsibility to unlink the instance.
 * @return	True if instance freed, false if still in use.
 */

private boolean
freeDope(	Dope dope)
	{
	// An instance with more than one registered Jpximage is in use and nothing is released. On a
	// false return the caller must keep the instance linked.
	if (dope.pximages.size() > 1)
		return(false);			// still used

	if (dope.mem1 != null)
		{
		dope.mem1.free();		//  release memory block
		}

	if (dope.mem2 != null)
		{
		dope.mem2.free();		//  release memory block
		}

	if (dope.mem3 != null)
		{
		dope.mem3.free();		//  release memory block
		}

	if (dope.image1 != null)
		{
		dope.image1.destruct();		// free image
		}

	if (dope.image2 != null)
		{
		dope.image2.destruct();		// free image
		}

	if (dope.image3 != null)
		{
		dope.image3.destruct();		// free image
		}

	return(true);
	}

/* Free the Dope instances except the first (current) one,
 * from the end of the list, stopping at one still in use.
 */

private void
freeOldDope( )
	{

// Each pass walks to the next-to-last node and frees the last. For a list A, B, C: pass 1 frees C,
// pass 2 frees B, pass 3 returns with only A left. If C is still in use, B is kept as well.
for (;;)		// forever
	{
// The lock is held per pass so a prepend in configureFromParms cannot interleave with an unlink.
synchronized(this)
	{
	if (dope == null)
		{
		return;
		}

	Dope dopex = dope;		// start at first
	for	(;;)
		{
		if (dopex.cdr == null)
			break;			// at end

		if (dopex.cdr.cdr == null)
			break;			// at end

		dopex = dopex.cdr;		// advance to next
		}

	// This point is reached only when the list holds just the head.
	if (dopex.cdr == null)
		return;		// exhausted all except first, which is current

	if (freeDope(dopex.cdr))
		dopex.cdr = null;		// unlink from list
	else
		break;
	}
	}

	}

/** Retrieve timestamp of last update.
 *
 * @param a	image plane (unused).
 * @return	Copy of the timestamp, or null if none.
 */

public synchronized long[]
getTimeStamp(
	int a)
	{

	// A copy is returned so callers cannot alter the stored timestamp.
	if (timestamp == null)
		{
		return(null);
		}

	return timestamp.clone();
	}

/** Specify timestamp of update.
 *
 * @param a	image plane (unused).
 * @param timestamp	The timestamp, copied.
 */

public synchronized void
setTimeStamp(
	int a,
	long timestamp[])
	{
	// The array is copied on the way in, and a null argument throws NullPointerException.
	this.timestamp = timestamp.clone();
	}

private boolean destroying = false;

/** Releases and destroys unreferenced ImageObj.
 */

	public void
destruct()
	{
	// The flag makes destruct() re-entrant. The dialog's and viewers' event handlers call it again
	// during teardown and return here at once.
	if (destroying)
		return;
	destroying = true;

	// Unvatting first keeps xcio's events from arriving during teardown.
	if (xcio != null)
		xcio.removeVatcher(this);

/* Free any doped (unreferenced) image data.
 */
while	(dope != null && dope.cdr != null)
	{
	// This loop does not end while any old Dope stays in use, and each retry costs at least 100
	// ms.
	freeOldDope();			// free all but current version

/* Allow time for objects to go out-of-scope and be garbage collected.
 */
	try	{
		Thread.sleep(100);
		} catch (InterruptedException e)
		{
		}

	Runtime rt = Runtime.getRuntime();		// force garbage collect
	rt.gc();
	rt.runFinalization();
	}

while	(dope != null)
	{
	// The head is never unlinked, only freed, and it is retried the same way until freeDope
	// succeeds.
	if (freeDope(dope))
		break;

/* Allow time for objects to go out-of-scope and be garbage collected.
 */
	try	{
		Thread.sleep(100);
		} catch (InterruptedException e)
		{
		}

	Runtime rt = Runtime.getRuntime();		// force garbage collect
	rt.gc();
	rt.runFinalization();
	}

	super.destruct();
	}

/** Returns if image may be modified.
 * Always false here.
 *
 * @return false.
 */

	public boolean
isReadWrite( )
	{
	return(false);
	}

/* Lock serializing creation of viewers.
 */
private Object makeVorkerLock = new Object();

/** Creates and shows a new ImageVorker of this type.
 *
 * @param muiparent - a MuiFrame to be the parent of this Vorker;
 * @param muiparms - a MuiParms used to control default parameters and state;
 * @param options - options controlling logic of Vorker.
 * @return the new Vorker, or null if being destroyed.
 */

	public ImageVorker
makeVorker(
	MuiFrame muiparent,
	MuiParms muiparms,
	String options)
	{

	// Once destruct() has begun this returns null, so callers must accept a null result.
	if (destroying)
		return(null);		// ignore when destructing

	PIXCIROSSaltFilterViewer existingViewer = null;
	PIXCIROSSaltFilterViewer pxv;

// The lock makes the search, the numbered title and addViewer one step. For example, with 2
// viewers the new title ends in 3.
synchronized (makeVorkerLock)
	{

/* Locate one of our viewers if any.
 */
	try
		{
		// vorkerlist may shrink outside makeVorkerLock. An index past the end just ends the
		// search.
		for	(int vi=0; vi < vorkerlist.size(); ++vi)
			{
			if (!(vorkerlist.elementAt(vi)
				instanceof PIXCIROSSaltFilterViewer))
				continue;

			// A new viewer gets viewer1 only when none of ours exists. Only that viewer owns the
			// Capture menu and destroys this ImageObj on dispose.
			existingViewer = (PIXCIROSSaltFilterViewer)
				vorkerlist.elementAt(vi);
			break;
			}
		}

	catch (ArrayIndexOutOfBoundsException e)
		{
		}

/* Create new substing Viewers
 */
	pxv = new PIXCIROSSaltFilterViewer(
		parentframe,
		this,
		xcio,
		xciv,
		getName() + MuiDialog.eTcs() + eViewN +
				(getVorkerCount()+1),	// title repeats
		muiparms,
		options,
		existingViewer == null);	// control of Viewer1
	addViewer(pxv);
	}

	// The viewer is shown outside the lock so showing it does not hold up other callers.
	pxv.showIV();

/* Return substing ImageVorker.
 */
	return(pxv);
	}

/** Build the result image; nothing is done here.
 *
 * @return true.
 */

	private synchronized boolean
buildImage( )
	{
	return(true);
	}

/** Update context parameters.
 */

	public void
configureFromParms(
			int threshold
		)
	{
	// This overload always asks for an update notification, and it logs a JpxerrnoException
	// instead of throwing it.
	try	{
		configureFromParms(
			threshold,
			true);
		} catch (JpxerrnoException e)
		{
		ErrLog.post(this,e);
		}
	}

/** Update context parameters - alternate.
 *
 * @param threshold the threshold value.
 * @param notyet true to issue update notification.
 */

	private void
configureFromParms(
			int threshold,
			boolean notyet)
		throws	JpxerrnoException
	{

/* Release any doped (unreferenced) image data.
 */
	freeOldDope();
	Dope dope;
	dope = this.dope;

/* Reuse the current doped image, if any.
 */
	if (dope != null)
		{
		// When a current Dope exists, only its threshold changes and no buffers are allocated.
		dope.threshold = threshold;
		return;
		}


/* We do not have a doped image.
 * Make one as follows:
 */
	dope = new Dope();
	dope.threshold = threshold;

	// No buffers are allocated once teardown has begun.
	if (destroying)
		{

/* ImageObj is being destroyed.
 */
		return;
		}

/* Allocate image buffers.
 */
	dope.mem1 = new JpixelMem(	// allocate memory block
		image3.d.pixietype,
		image3.imdim.sex * image3.imdim.sey * image3.d.pixies);
	// Each block holds sex*sey*pixies elements; for example, 640 x 480 x 3 gives 921600.
	dope.mem2 = new JpixelMem(	// allocate memory block
		image3.d.pixietype,
		image3.imdim.sex * image3.imdim.sey * image3.d.pixies);
	dope.mem3 = new JpixelMem(	// allocate memory block
		image3.d.pixietype,
		image3.imdim.sex * image3.imdim.sey * image3.d.pixies);

	// Each Jpximage is given the Dope as its JpximageObserver.
	dope.image1 = new Jpximage(dope);		// create image1
	dope.image2 = new Jpximage(dope);		// create image2
	dope.image3 = new Jpximage(dope);		// create image3
	dope.image1.pximage_memory3(				// format image
		dope.mem1.getAdrs(),
		dope.mem1.getSize(),
		new Jpxy(image3.imdim.sex,image3.imdim.sey),
						// dimensions
		0,
		image3.d.pixietype,
		image3.d.i_bitsused,		// number of bits
		image3.d.pixies,			// pixies
		image3.d.pixelhint,
		0,
		0.0F, 0.0F,
		0);
	dope.image2.pximage_memory3(				// format image
		dope.mem1.getAdrs(),
		dope.mem1.getSize(),
		new Jpxy(image3.imdim.sex,image3.imdim.sey),
						// dimensions
		0,
		image3.d.pixietype,
		image3.d.i_bitsused,		// number of bits
		image3.d.pixies,			// pixies
		image3.d.pixelhint,
		0,
		0.0F, 0.0F,
		0);
	dope.image3.pximage_memory3(				// format image
		dope.mem1.getAdrs(),
		dope.mem1.getSize(),
		new Jpxy(image3.imdim.sex,image3.imdim.sey),
						// dimensions
		0,
		image3.d.pixietype,
		image3.d.i_bitsused,		// number of bits
		image3.d.pixies,			// pixies
		image3.d.pixelhint,
		0,
		0.0F, 0.0F,
		0);

/* Prepend the new dope instance to the list.
 */
synchronized(this)
	{
	// The prepend happens under the same lock as freeOldDope, and the new instance becomes the
	// current head.
	dope.cdr = this.dope;
	this.dope = dope;
	}

/* Generate image data.
 */
	buildImage();

/* Notify of the update if requested.
 */
	if (notyet)
		{
		// In style 49 the result is shown through xcio as its alternate image, so xcio's vatchers
		// are notified. In other styles this object's own vatchers are notified.
		if (parms.windowStyle == 49)
			xcio.notifyImageObjUpdate(
				new ImageObjEvent(
					2,
					0,
					0));
		else
			notifyImageObjUpdate(
				new ImageObjEvent(
					2,
					0,
					0));
		}
	}

/** Callback to notify us of ImageObj events.
 *
 * @param imageobj ImageObj experiencing event;
 * @param imageobjevent contains information about event;
 * @param index extra information about event (unused).
 */

	public void
eventFromImageObj(
		ImageObj imageobj,
		ImageObjEvent imageobjevent,
		int index)
	{

	if ((imageobjevent.flags & 0x100) != 0)
		{

/* Observed ImageObj is being released.
 */
		destruct();
		return;
		}

/* Track runtime PIXCI® parameter changes.
 */
	if ((imageobjevent.flags & 0x40) != 0)
		{
		// The temporary Jpximage3 describes xcio's current format and is destroyed in finally on
		// every path.
		Jpximage3 image3 = null;
		try	{
			image3 = new Jpximage3(14);
			pxlib.initPximage3(
				xcio.getUnitBit(),
				image3,
				0, 0,
				31232 + xcio.getDefineState(),
				0, 0);
			Jpxyzwindow imdim3 = super.getImdim3();
			Jpximagedata imageData = super.getImageData();
			// Any difference in channels, size, bits used or pixel type destroys this ImageObj
			// rather than rebuilding it.
			if (	image3.d.pixies != imageData.pixies ||
				image3.imdim.sex != imdim3.sex ||
				image3.imdim.sey != imdim3.sey ||
				image3.d.i_bitsused !=
					imageData.i_bitsused ||
				image3.d.pixietype !=
					imageData.pixietype)
					{

/* Image format changed; destroy this image.
 */
					destruct();
					}
			} catch (JpxerrnoException e)
			{
			ErrLog.post(this,e);
			} finally
			{
			if (image3 != null)
				image3.destruct();
			}
		}

	// The mask is 2|1|4 = 7.
	if ((imageobjevent.flags & (2 | 1 | 4)) != 0)
		{
		if (parms.windowStyle == 50)
			{
			if (buildImage())
				notifyImageObjUpdate(
					new ImageObjEvent(
						2,
						0,
						0));
			}
		else if (imageobjevent.source != this)
			{
			// The forwarded event names this object as its source, so when xcio passes it back the
			// source test above stops the loop.
			if (buildImage())
			xcio.notifyImageObjUpdate(
				new ImageObjEvent(
					this,
					2,
					0,
					0));
			}
		}
	}

/** Callback to notify us of viewer events.
 *
 * @param pximageobj ImageObj experiencing event;
 * @param imagevorker substing ImageViewer1/ImageViewer3 experiencing event;
 * @param imageobjevent contains information about event;
 * @param index extra information about event.
 */

	public void
eventFromImageViewer(
		ImageObj pximageobj,
		ImageVorker imagevorker,
		ImageObjEvent imageobjevent,
		int index)
	{
	}

}

/* end PIXCIROSSaltFilterImageObj.java
*/
