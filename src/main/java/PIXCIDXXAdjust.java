import java.awt.BorderLayout;

// ====================================================================


/**
	PIXCI(R) DX2/SV2+/DX4 capture controls and adjustments panel.
	<P>
	Create object as follows:
	<PRE>
		PIXCIDXXAdjust adjpanel = new PIXCIDXXAdjust(frame, pxd, vdo, vw, 0);
	</PRE>
*/
class PIXCIDXXAdjust extends XCAPCaptureAdjustPanel {
// ---------------------------------------------------------------------
/**
	Create PIXCIDXXAdjust panel.
*/
	public PIXCIDXXAdjust(
		MuiFrame frame,
		Kpxlib pxd,
		VideoImageObj vdo,
		ImageVorkerVideo vw,
		int options)
	{
		/**/	super(frame, pxd, vdo, vw, true, 0);
		/**/	swingSetLayout(new BorderLayout());
		/**/	swingAdd("North", new MuiBox1("", pan_ctrl));

		// Size the window to its contents, then place and show it before any hooks are installed.
		pack();
		setDefaultLocation();
		setVisible(true);

		// With option bit 0x40 set, hooks are not installed here and stay uninstalled until
		// setHooks is called later.
		if ((options & 0x40) == 0)
		super.setHooks();
	}

	/**
	Create PIXCIDXXAdjust panel.

		@param	islinescan true to also present the line scan Y dimension control.
	*/
	/**/public PIXCIDXXAdjust(
	/**/	MuiFrame frame,
	/**/	Kpxlib pxd,
	/**/	VideoImageObj vdo,
	/**/	ImageVorkerVideo vw,
	/**/	int options,
	/**/	boolean islinescan)
	/**/{
	/**/	super(frame, pxd, vdo, vw, true, 0);
	/**/	captadjparms = new XCAPCaptureAdjustState();
	/**/	MoiFrases frases = new MoiFrases(getClass());

	/**/	if (islinescan) {
	/**/		addLineScanYdimWidget(frases);
	/**/	}

	/**/	swingSetLayout(new BorderLayout());
	/**/	swingAdd("North", new MuiBox1("", pan_ctrl));
	/**/	if (islinescan) {
	/**/		swingAdd("South", new MuiBox1("", ni_linescanydim));
	/**/	}

	/**/	pack();
	/**/	setDefaultLocation();
	/**/	setVisible(true);

	/**/	if ((options & 0x40) == 0)
	/**/	super.setHooks();
	/**/}

// ---------------------------------------------------------------------
/**
	Set dialogs, buttons and other objects associated with actions provided
	by this class.
*/
	protected void setHooks() {
		// Kept as an override point; it adds nothing to the base class hooks.
		super.setHooks();
	}

/**
	Remove dialogs, buttons and other objects associated with actions provided
	by this class.
*/
	public void dispose()
	{
		super.dispose();
	}

// ---------------------------------------------------------------------
/**
	Get adjustment panel type for this board's current adjustment panel.
	Overrides XCAPCaptureAdjustPanel.
*/
public static int getAdjustPanelType() {
	// Type 1 marks this generic panel; the Allied Vision Technologies C-4000 panel returns 8.
	return TYPEDEFAULT;
}

// overrides:

void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate){
    /**/	super.setMuiConstraints(camstate, vidstate);
}

/**
 * These overrides only delegate, so the base class handles constraints, disabling and format
 * conversion unchanged.
 */
void setMuiDisable(CameraState camstate, Kpxvidstate vidstate){
    /**/	super.setMuiDisable(camstate, vidstate);
}

void widgetsToCameraAndFormat(
    CameraState camstate, Kpxvidstate vidstate,
    Object src){
        /**/	super.widgetsToCameraAndFormat(camstate, vidstate, src);
}


void cameraToFormatAndWidgets(CameraState camstate,
Kpxvidstate vidstate){
   /**/	super.cameraToFormatAndWidgets(camstate, vidstate);
}


void formatToCameraAndWidgets(
CameraState camstate, Kpxvidstate vidstate){
/**/	super.formatToCameraAndWidgets(camstate, vidstate);
}
}
