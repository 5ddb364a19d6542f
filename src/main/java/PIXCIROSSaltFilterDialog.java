import java.awt.BorderLayout;
import java.util.Vector;

/**
 * The Dialog window for the PIXCI® ROS Salt Filter Context.
 * It creates an ImageObj which will perform
 * and display the composite results, and also
 * creates the PIXCIROSSaltFilterAdjustPanel control panel
 * and puts it within this Dialog window.
 */

class PIXCIROSSaltFilterDialog
		extends MuiDialog
		implements MuiInputee, ImageVatcher
{

/** The parent Frame.
 */
protected MuiFrame frame;

/** The PIXCI® VideoImageObj on which this context is established.
 */
protected VideoImageObj xcio;

/** The PIXCI® ImageVorkerVideo on which this context is established.
 */
protected ImageVorkerVideo xciv;

/** The ImageObj capturing and displaying the ROS Salt Filter result.
 */
protected PIXCIROSSaltFilterImageObj fltio;

/** The context parameter block.
 */
protected PIXCIImageROSSaltFilterParms parms;

/** The current valid PIXCI® library handle.
 */
protected Kpxlib pxlib;

/** Error message describing processed imagery is under another
 *  features's control.
 */
protected Frase mesgObjUse;

/** Token representing kept ImageObj ownership of xcio.
 */
protected Object objtoken;

/** The adjustments mode panel.
 */
protected PIXCIROSSaltFilterAdjustPanel pan_ave;

/** Error message describing feature.
 */
static protected String mesgROSSaltFilter =
	new MoiFrases(PIXCIROSSaltFilterDialog.class.getName()).
						error("ROS Salt Filter");

/** Construct ROS Salt Filter Dialog.
 * The ROS Salt Filter result is displayed.
 *
 * @param frame the parent Frame;
 * @param pxlib the current valid PIXCI® library handle;
 * @param xcio the PIXCI® VideoImageObj on which this context is established;
 * @param xciv the PIXCI® ImageVorkerVideo on which this context is established;
 * @param fltio the ImageObj capturing and displaying the ROS Salt Filter
 *								result, or null for new ImageObj;
 * @param parms the context parameter block,
 *							or null for default and previous parameters.
 */

public PIXCIROSSaltFilterDialog(MuiFrame frame,
			Kpxlib pxlib, VideoImageObj xcio, ImageVorkerVideo xciv,
			PIXCIROSSaltFilterImageObj fltio,
			PIXCIImageROSSaltFilterParms parms)
	{
	// The dialog is built non-modal so the source video window stays usable while it is open.
	super(frame,
		xcio.getName() +
			eTcs() +
			"Frame Average",
		false,			// not modal
		100);
	MoiFrases muinfo = new MoiFrases(getClass());			// resource

	setNameTitleTcs(
		xcio.getName(),
		muinfo,
		"Frame Average");

	// These fields are set before anything can fail, because dispose() on the failure path below
	// reads xcio, xciv and parms.
	this.frame = frame;
	this.pxlib = pxlib;
	this.xcio = xcio;
	this.xciv = xciv;
	mesgObjUse = muinfo.ferror(
				"Processed imagery is under another feature's control.");

	Jpxyzwindow imdim3 = xcio.getImdim3();		// imagery dimension
	Jpximagedata imageData = xcio.getImageData();	// imagery description

/* Retrieve previous or default parameters
 */
	if (parms != null)				// if parameters provided
		this.parms = parms;
	else
		{
		// Parameters come from the block that dispose() stores with setKeeper, so a reopened
		// dialog resumes its previous settings.
		this.parms = PIXCIImageROSSaltFilterParms.getKeeperCopy();
		}

/* CONFIGURATION-DEPENDENT LOGIC: check the maintenance level.
 */
	if (!XxapIpr.isDemoMode(true, 8, mesgROSSaltFilter)
	 && !XxapIpr.isLiteMode(true, 8, mesgROSSaltFilter)
	 && XxapIpr.isLtdMode(true, 8, mesgROSSaltFilter))
		{
		}

/* Create the ImageObj capturing the ROS Salt Filter result.
 */
	try
		{
		// A caller-supplied ImageObj is reused as is. Otherwise a new one is sized from the source
		// imagery's dimensions, pixel type, channels and bits.
		this.fltio = fltio;
		if (fltio == null)
			{
			this.fltio =
				new PIXCIROSSaltFilterImageObj(frame, this.parms,
					pxlib, this,
					xcio,					// our VideoImageObj
					xciv,					// our ImageVorkerVideo
					xcio.getName() + eTcs() + "Frame Average",
					xcio.getDescription() + eTcs() +
					 "Frame Average",
					imageData.pixietype,		// pixel type
					new Jpxy(imdim3.sex,imdim3.sey),
					imageData.pixelhint,		// pixelhint
					imageData.pixies,
					imageData.i_bitsused,
					xciv.getDefaultAspectRatio());
			this.fltio.setAsPublic();
			}
	} catch (JpxerrnoException e)
		{

/* Internal resource failure.
 */

		ErrLog.post(this,e);
		// If the ImageObj constructor threw, this.fltio is still null. dispose() then only unvats
		// xcio, disconnects and stores parms. The exception means no half-built dialog reaches the
		// caller.
		dispose();			// free any partial allocation
		throw new IllegalStateException();
		}

	setLayout(new BorderLayout());

/* Vat this dialog to ImageObj events.
 */
	xcio.addVatcher(this);
	// Vatching both objects means a release of either one reaches eventFromImageObj, which
	// disposes this dialog.
	this.fltio.addVatcher(this);

/* Realize adjusted with new parameters.
 */
	if (this.parms.on == 0)
		this.parms.windowStyle = 49;		// force fixed window style
							// if off

	setNewStyle(this.parms.windowStyle);
	}

/** Destroys the ROS Salt Filter Dialog.
 * All resources, etc. associated/allocated with it
 * are freed and made invalid.
 */

	public void
dispose( )
	{

	// Unvat before destroying fltio so its teardown events do not come back here. disconnect()
	// hands xcio back its own image before fltio is destroyed, and parameters are stored last.
	if (xcio != null)
		xcio.removeVatcher(this);

	disconnect();

	if (fltio != null)
		{
		fltio.removeVatcher(this);
		fltio.destruct();
		}

	if (xciv != null)
		xciv.setImageContextParms(parms);
	PIXCIImageROSSaltFilterParms.setKeeper(parms);	// save parameters

/* Destroy the window.
 */
	super.dispose();
	}

/** Reconnect the ROS Salt Filter result as the new PIXCI® standard video
 * display.
 */

	void
reconnect( )
	{

/* Restore previous state.
 */
	disconnect();

/* Local reference to the adjustments panel.
 */
	PIXCIROSSaltFilterAdjustPanel pan_ave = this.pan_ave;
// Checking and setting objtoken under the same lock that disconnect() uses keeps a token from
// being obtained twice or cancelled while it is being set.
synchronized(this)
	{

/* Replace ImageObj holding PIXCI® standard video.
 */
	if (objtoken == null)
		objtoken = xcio.setAlternateImage(fltio);
	}

/* Adjust Dialog accordingly.
 */
	if (objtoken == null)
		{

/* ImageObj used by another feature.
 */
		ErrLog.postError(this, mesgObjUse);
		// A null token means xcio refused the substitution. Clearing parms.on keeps a later
		// setNewStyle(49) from trying reconnect() again.
		disconnect();
		parms.on = 0;
		if (pan_ave != null)
			pan_ave.setMuiInput();
		if (pan_ave != null)
		pan_ave.setDisable();
		return;
		}

	// xcio is reconfigured only on success. disconnect() reconfigures it again when it cancels the
	// token.
	xcio.reconfigure();

	if (pan_ave != null)
		pan_ave.setDisable();
	}

/** Remove the ROS Salt Filter result as the current display in this context.
 */

	void
disconnect( )
	{

/* Local reference to the adjustments panel.
 */
	PIXCIROSSaltFilterAdjustPanel pan_ave = this.pan_ave;

	// The unlocked test skips locking when nothing is connected. It is repeated under the lock
	// because reconnect() may change objtoken in the meantime.
	if (xcio != null && objtoken != null)
		{
synchronized(this)
	{
		if (objtoken != null)
			{
			xcio.cancelAlternateImage(objtoken);
			objtoken = null;
			}
	}
		xcio.reconfigure();
		}

	if (this.pan_ave != null)
	this.pan_ave.setDisable();
	}

/** Callback for MuiInputee actions; ignored.
 *
 * @param source event source;
 * @param command event command;
 * @param arg event argument.
 */

	public void
muiAction( Object source, Object command, Object arg)
	{
	}  // muiAction

/** Makes this dialog visible, reverting to the dialog style if needed.
 */

	public void
show( )
	{
	if (parms.windowStyle != 49)
		setNewStyle(49);

	super.show();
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

	// dispose() already destroys fltio. The second destruct() call returns at once because of
	// fltio's destroying flag.
	if ((imageobjevent.flags & 0x100) != 0)
		{

/* An observed ImageObj is being released.
 */
		dispose();
		if (fltio != null)
			fltio.destruct();	// destroy our ImageObj
		return;
		}

/* Track runtime PIXCI® parameter changes.
 */
	if ((imageobjevent.flags & (2 | 1 | 4)) != 0)
		{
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

/** Adjust dialog for requested display style.
 *
 * @param newstyle the new window style (corresponding to parms.windowStyle) to
 * switch to.
 */

	void
setNewStyle( int newstyle)
	{

	// Style 50 withdraws the result from xcio, hides this dialog and shows the result in a viewer.
	// The cast requires xciv.getParms() to be an ImageViewer1Parms.
	if (newstyle == 50)
		{

/* Recycle the ImageObj as vorker style.
 */
		disconnect();
		setVisible(false);
		parms.windowStyle = 50;

		ImageViewer1Parms vpm =				// vorker parms
			(ImageViewer1Parms) xciv.getParms();

		fltio.makeVorker(frame, vpm, "InheritParentAspect");

		PIXCIROSSaltFilterAdjustPanel pan_ave = this.pan_ave;
		if (pan_ave != null)
			{

			// The panel field is cleared so a later switch to style 49 builds a new panel.
			this.removeAll();
			pan_ave.dispose();
			this.pan_ave = null;
			}
		}

	if (newstyle == 49)
		{

/* Revert existing Viewers to this Dialog.
 */
		Vector vl = (Vector) fltio.vorkerlist.clone();
		// A clone is walked so that viewers leaving vorkerlist while they are disposed cannot
		// shift the indices still to be visited.
		for	(int vi=0; vi < vl.size(); ++vi)
			{
			ImageVorker imagevorker = (ImageVorker) vl.elementAt(vi);
			// Only our own viewers are closed, and they keep the ImageObj because this dialog goes
			// on using fltio.
			if (!(imagevorker instanceof PIXCIROSSaltFilterViewer))
				continue;

			((PIXCIROSSaltFilterViewer) imagevorker).
							disposeAndKeepImageObj();
			}
		// 2048 is 0x800, the flag PIXCIROSSaltFilterViewer answers by disposing itself. Viewers
		// already closed above have unvatted and do not receive it.
		fltio.notifyImageObjUpdate(
			new ImageObjEvent(2048,
					0, 0),
			1);	// destroy Viewers

		parms.windowStyle = 49;

		// The panel is built only once per dialog style, then packed into the North slot.
		if (this.pan_ave == null)
			{
			this.pan_ave = new PIXCIROSSaltFilterAdjustPanel(
					this,
					fltio,
					null,
					xcio,
					xciv,
					parms,
					true);
			add("North", this.pan_ave);
			pack();
			}

		// The filter is reconnected to xcio only while it is switched on.
		if (parms.on != 0)
			reconnect();
		super.show();
		}
	}

}

/* end PIXCIROSSaltFilterDialog
*/
