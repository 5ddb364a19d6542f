/**
 * A viewer displaying the ROS Salt Filter result.
 */

class PIXCIROSSaltFilterViewer
		extends ImageViewer1
		implements ImageVatcher
{

/** Source ImageObj.
 */
protected PIXCIROSSaltFilterImageObj fltio;

/** Source PIXCI® ImageObj.
 */
protected VideoImageObj xcio;

/** Source PIXCI® vorker.
 */
protected ImageVorkerVideo xciv;

/** Set if we handle Viewer1 Capture menu.
 */
protected boolean viewer1;

/** Constructs the window.
 * Vats the xcio and fltio.
 *
 * @param frame		Parent frame.
 * @param fltio		Source image.
 * @param xcio		PIXCI® image.
 * @param xciv		PIXCI® vorker.
 * @param filename	The initial image name.
 * @param parms		Parameter block. May be null.
 * @param options	Options controlling logic of Viewer.
 * @param viewer1	Set if we handle Viewer1 Capture menu.
 */

public
PIXCIROSSaltFilterViewer(
	MuiFrame frame,
	PIXCIROSSaltFilterImageObj fltio,
	VideoImageObj xcio,
	ImageVorkerVideo xciv,
	String filename,
	MuiParms parms,
	String options,
	boolean viewer1)
	{
	// With viewer1 set, ",AddMenu=Capture" is appended to options; for example, "X" becomes
	// "X,AddMenu=Capture".
	super(frame, fltio, new Frase(filename), filename, parms,
		viewer1 ? options + ",AddMenu=Capture" : options);

	this.fltio = fltio;
	this.xcio = xcio;
	this.xciv = xciv;
	this.viewer1 = viewer1;
	MoiFrases muinfo = new MoiFrases(getClass());	// message information

/* Make our own Capture menu.
 */
	if (viewer1)
		{
		boolean multiMode = xcio.getMultipleMode() == 5
			|| xcio.getMultipleMode() == 4;
		m_capt = new MuiMenu(this, this, muinfo, "Capture");
		if (m_capt != null)
			{
			m_capt.add(cmi_adjustments1 =
				new MuiCheckboxMenuItem(this, this,
					muinfo, "Adjustments", null, false));
			}
		} //  viewer1

/* Swap out some of base.
 */
	if (m_file != null)
		{
		MuiMenuItem mmi = MuiMenu.getLabeledMuiMenuItem(
								m_file,
								"Close & Dispose of Image");
		if (mmi != null)
			m_file.remove(mmi);
		}

	updateMenuBar();

/* Vat the xcio and fltio to keep current at all times.
 */
	xcio.addVatcher(this);
	fltio.addVatcher(this);
	// This brings the menu state into line with xciv right away instead of waiting for the first
	// control event.
	videoControlStateChanged();
	} // PIXCIROSSaltFilterViewer

/** Dipose of the window.
 * Also destroys the associated ImageObj if we handle the Viewer1 menu.
 */

	public void
dispose( )
	{

	// The reference is taken before disposeAndKeepImageObj clears the field. Only the viewer1
	// viewer destroys the ImageObj.
	PIXCIROSSaltFilterImageObj fltio = this.fltio;
	disposeAndKeepImageObj();

	if (fltio != null && viewer1)
		fltio.destruct();			// destroy ImageObj
	}

/** Dispose of the window, but keep the ImageObj
 */

	void
disposeAndKeepImageObj( )
	{
	PIXCIROSSaltFilterImageObj fltio = this.fltio;
	// The field is cleared first, so a repeated disposal skips the unvat and makeAdjustmentsPanel
	// returns null.
	this.fltio = null;
	if (xcio != null)
		xcio.removeVatcher(this);

	if (fltio != null)
		fltio.removeVatcher(this);		// unvat the ImageObj
	super.dispose();
	}

/** Handle MuiFrase events from our MenuBar.
 *
 * @param source the MuiFrase originating the action.
 * @param command event-specific value, here the command.
 * @param arg event-specific value, here the argument associated with command.
 */

	public void
muiAction( Object source, Object command, Object arg)
	{
	int ci;

		// "Vis-a-Vis" stops here. Every other command reaches the base class with arg replaced by
		// null.
		if (((source instanceof MuiMenu)
				|| (source instanceof MuiMenuItem))
			&& (command instanceof String))
			{
			String cmd = (String) command;

			/*-------
			| Vis-a-Vis: consumed here.
			*/
			if (cmd.equals("Vis-a-Vis"))
				return;

		ci = (cmd.length() <= 0) ? 0 : cmd.charAt(0);
		}

	super.muiAction(source, command, null);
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
	PIXCIROSSaltFilterImageObj fltio = null;			// our ImageObj (ref)

	// 0x800 is sent as 2048 by the dialog when it switches to style 49.
	if ((imageobjevent.flags & 0x800) != 0)
		{

/* Request to dispose of this viewer.
 */
		dispose();
		return;
		}

	// On release the ImageObj is destroyed whatever viewer1 is. The second destruct() inside
	// dispose() returns at once.
	if ((imageobjevent.flags & 0x100) != 0)
		{

/* Observed ImageObj is being released.
 */
		fltio = this.fltio;
		if (fltio != null)
			fltio.destruct();			// destroy our ImageObj

		dispose();
		return;
		}

	// On a format change from xcio this viewer closes. The ImageObj makes its own check on the
	// same flag.
	if (imageobj == xcio &&
		(imageobjevent.flags & 0x40) != 0)
		{
		dispose();			// facet invalid
		return;
		}

	if (imageobj == xcio)
		return;		// xcio sends these to us as well as fltio
				// and we do not care

	super.eventFromImageObj(imageobj, imageobjevent, index);
	}

/** Callback to notify us of PIXCI® imagevorker events.
 * Tracks video control state changes; events from xcio are
 * otherwise ignored, others are forwarded to the base class.
 *
 * @param imageobj ImageObj experiencing event;
 * @param imagevorker PIXCI® ImageVorker experiencing event;
 * @param imageobjevent contains information about event;
 * @param index extra information about event.
 */

	public void
eventFromImageViewer(
		ImageObj imageobj,
		ImageVorker imagevorker,
		ImageObjEvent imageobjevent,
		int index)
	{

	if ((imageobjevent.flags & 0x400) != 0)
		{
		// The bits map in order: 1 snap active, 2 live active, 4 buffer buttons, 0x100 capturing,
		// 0x200 queued, 0x400 live, 0x10 snap modes, 0x20 live modes.
		videoControlStateChanged(
			(imageobjevent.controlstate & 1) != 0,
			(imageobjevent.controlstate & 2) != 0,
			(imageobjevent.controlstate & 4) != 0,
			(imageobjevent.controlstate & 0x100) != 0,
			(imageobjevent.controlstate & 0x200) != 0,
			(imageobjevent.controlstate & 0x400) != 0,
			(imageobjevent.controlstate & 0x10) != 0,
			(imageobjevent.controlstate & 0x20) != 0);
		}

	if (imageobj == xcio)
		return;		// xcio sends us info as well as fltio

	super.eventFromImageViewer(imageobj, imagevorker,
						imageobjevent, index);
	}

/** Update for xciv status.
 */

	private void
videoControlStateChanged( )
	{
	// Only the viewer1 viewer follows xciv. Without a control interface the state is left as it
	// is.
	if (!viewer1)
		return;

	ImageVorkerVideoControl vorkerVideoControl =
		xciv.getVideoControl();		// Vorker control interface
	if (vorkerVideoControl == null)
		return;

	videoControlStateChanged(
					vorkerVideoControl.areSnapButtonsActive(),
					vorkerVideoControl.areLiveButtonsActive(),
					vorkerVideoControl.areBufferButtonsActive(),
					vorkerVideoControl.isCapturing(),
					vorkerVideoControl.isCaptureQueued(),
					vorkerVideoControl.isLive(),
					vorkerVideoControl.areSnapModesSupported(),
					vorkerVideoControl.areLiveModesSupported());
	}

/** Update menu item status; nothing is done here.
 *
 * @param snapAreActive whether snap buttons are active.
 * @param liveAreActive whether live buttons are active.
 * @param areBufferButtonsActive whether buffer buttons are active.
 * @param capturing whether capturing.
 * @param queued whether a capture is queued.
 * @param live whether live.
 * @param snapModesSupported whether snap modes are supported.
 * @param liveModesSupported whether live modes are supported.
 */

	private void
videoControlStateChanged(
	boolean snapAreActive,
	boolean liveAreActive,
	boolean areBufferButtonsActive,
	boolean capturing,
	boolean queued,
	boolean live,
	boolean snapModesSupported,
	boolean liveModesSupported)
	{
	if (!viewer1)
		return;
	}			// videoControlStateChanged

/** Construct adjustments panel.
 * Constructs a new adjustments Panel associated with this Viewer.
 *
 * @return Panel to add to parent window, or null if no ImageObj.
 */

	protected MuiPanel
makeAdjustmentsPanel( )
	{
	// A local copy is used because disposal may clear the field at any time.
	PIXCIROSSaltFilterImageObj fltio = this.fltio;
	if (fltio == null)
		return(null);

	// The panel edits the ImageObj's own parameter block, the same object its configureFromParms
	// callers read.
	return(new PIXCIROSSaltFilterAdjustPanel(
		this,
		fltio,
		this,
		xcio,
		xciv,
		fltio.parms,
		false));
	}

/** Construct updated adjustments dialog, if needed.
 * Constructs a new adjustments dialog associated with this Viewer.
 *
 * @return Hosting Dialog.
 */

	protected MuiDialog
makeAdjustmentsDialog( )
	{
	MuiDialog dialog = super.makeAdjustmentsDialog();
	return(dialog);
	}


/** Test if Adjustments menu allowed for this window.
 * Always true here.
 */

	protected boolean
hasAdjustments( )
	{
	return(true);
	}

}

/* end PIXCIROSSaltFilterViewer.java
*/
