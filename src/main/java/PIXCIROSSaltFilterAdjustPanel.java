/*
 * Builds an adjustment panel for the salt filter: a threshold input, an optional on/off button and
 * two window-style buttons on separate cards. User input is copied into the shared parms object.
 * It is then routed either to the filter object's dialog to disconnect, reconnect or change style,
 * or to the filter object to reconfigure with the new threshold. The panel watches the video
 * object and destroys the filter object when the video source is disposed.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIROSSaltFilterAdjustPanel extends MuiPanel
 implements MuiInputee, ImageVatcherVideo
{
	protected PIXCIROSSaltFilterViewer fltiv;
	protected PIXCIROSSaltFilterImageObj fltio;
	protected VideoImageObj xcio;
	protected ImageVorkerVideo xciv;
	protected PIXCIImageROSSaltFilterParms parms;
	protected MuiNumInput ni_threshold;
	protected MuiButton btn_style1, btn_style2;
	protected MuiOnBtnInput on_on;

	public PIXCIROSSaltFilterAdjustPanel (MuiInputee parentinputee,
		PIXCIROSSaltFilterImageObj fltio,
		PIXCIROSSaltFilterViewer fltiv,
		VideoImageObj xcio, ImageVorkerVideo xciv,
		PIXCIImageROSSaltFilterParms parms,
		boolean enableOn)
	{
		this.xcio = xcio;
		this.xciv = xciv;
		this.fltiv = fltiv;
		this.fltio = fltio;
		this.parms = parms;

		MoiFrases t = new MoiFrases (this.getClass());

		// The threshold starts from parms and is limited to 0 through 256.
		ni_threshold = new MuiNumInput (this, t, "Filter Threshold",
			null, new RefIntVar (parms.threshold),
			new MoiConstraintLong (0, 256), new MoiStrLong (10),
			new MoiIncDecLong (1),
			MuiStyle.intWidth,
			4259872);

		btn_style1 = new MuiButton (this, t, "Single Image Viewer Style");
		btn_style2 = new MuiButton (this, t, "Dual Image Viewer Style");
		btn_style2.setTip (t, "Use two windows: live video in one window and averaged images in a second window.");
		btn_style1.setTip (t, "Use one window, either live video or averaged images depending on whether averaging is enabled.");

		if (enableOn)
		{
			// The on/off button exists only when enableOn is set; the code below treats a null
			// on_on as always on.
			on_on = new MuiOnBtnInput	(this, new RefIntVar (parms.on),
			-1, 1, t, "Averaging On",
			null, true, true, 0);
			on_on.setTip (t, "Enable or Disable filtering.");
		}

		// Reading the inputs back into parms before setDisable makes the first enabled state match
		// the widgets.
		getMuiInput();
		setDisable();

		MuiBoxN detbox = new MuiBoxN (t, "Adjust", new GridBagLayout());
		if (enableOn)
		{
			AwtX.gridBagAdd (detbox, 0, -1, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, on_on);
		}
		AwtX.gridBagAdd (detbox, 0, -1, 1, 1, GridBagConstraints.EAST,
			ni_threshold);
		MuiBoxN styleBox = new MuiBoxN (t, "Style", new GridBagLayout());
		AwtX.gridBagAdd (styleBox, 0, -1, 1, 1, GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL, btn_style1);
		AwtX.gridBagAdd (styleBox, 0, -1, 1, 1, GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL, btn_style2);
		MuiCard card = new MuiCard ();
		card.addCard (t, "Adjust", detbox);
		card.addCard (t, "Style", styleBox);
		this.setLayout (new BorderLayout());
		this.add ("Center", card);
		xcio.addVatcher (this);
	}

	public void dispose()
	{
		if (xcio != null)
		xcio.removeVatcher (this);
		super.dispose();
	}

	void setDisable()
	{
		// The threshold is inactive only while the on/off button exists and is off. Only the
		// button for the other window style is active, so the current style cannot be reselected.
		ni_threshold.setActive (
			on_on == null || parms.on != 0, 0);
		btn_style1.setActive (parms.windowStyle == 0x32, 0);
		btn_style2.setActive (parms.windowStyle == 0x31, 0);
	}

	void getMuiInput()
	{
		parms.threshold = ((RefInt) ni_threshold.getTheVar()).get();
		if (on_on != null)
			parms.on = on_on.getTheVar().get();
	}

	void setMuiInput()
	{
		if (on_on != null)
			on_on.setVar (new RefIntVar (parms.on));
	}

	/**
	MuiInputee interface invoked by components of GUI from user action
	(e.g., Button press, MenuItem picked, NumInput Change, etc).
	**/
	public void muiAction (
		Object source, Object data1, Object data2)
	{
		if (source instanceof MuiInput)
			getMuiInput();

		// The parms are already updated, and the on/off button is tested before the generic input
		// branch, so toggling it reconnects or disconnects without reconfiguring the threshold.
		if (source.equals (on_on))
		{
			if (parms.on == 0)
			fltio.fltdlg.disconnect();
			else
			fltio.fltdlg.reconnect();
			setDisable();
			return;
		}

		if (source.equals (btn_style1))
		{
			fltio.fltdlg.setNewStyle (0x31);
			setDisable();
			return;
		}

		if (source.equals (btn_style2))
		{
			fltio.fltdlg.setNewStyle (0x32);
			setDisable();
			return;
		}

		// Any other input change, such as the threshold, rebuilds the filter configuration from
		// the new value.
		if (source instanceof MuiInput)
		{
			fltio.configureFromParms (parms.threshold);
			setDisable();
			return;
		}
		return;
	}

	/**
	EventFromImageObj interface invoked by a referenced ImageObj subclass
	object when something goes on that the image user should know
	about.
	**/
	public void eventFromImageObj (ImageObj source,
		ImageObjEvent eventParms, int callData)
	{
	/*
	 * Respond to "disposed" event sent by image source (VideoImageObj).
	 */
		if ((eventParms.flags & 0x100) != 0)
		{
			if (fltio != null)
				fltio.destruct();
			return;
		}
	}

	public void eventFromImageViewer (
		ImageObj source, ImageVorker vorker, ImageObjEvent ev, int flags)
	{
	}
}
