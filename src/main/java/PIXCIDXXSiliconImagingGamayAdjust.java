/*
 * Builds and runs a capture-adjustment window for one frame-grabber unit, combining a camera
 * control panel, capture resolution and buffer tabs, presets, flat field correction and, for one
 * submodel, color and Bayer widgets. The constructor starts from clones of the per-unit states
 * held in the shared keeper, builds and lays out the panels, shows the window and then installs
 * hooks. `dispose` writes the camera, serial, adjust and white-balance states back into the keeper
 * under the same unit ID. The format/camera conversion overrides carry the capture area between
 * the video format and the camera state as one packed int.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXSiliconImagingGamayAdjust extends XCAPCaptureAdjustPanel
   implements MuiInputee {

    /**
     * Shared holder whose per-unit arrays, indexed by `getUnitID()`, carry state from one instance
     * of this window to the next.
     */
    final PIXCIDXXSIGamayParms keeper = PIXCIDXXSIGamayParms.keeper;
    PIXCIDXXSIGamayState adjstate;
    SiliconImagingGamayControl pan_camctrl;
    int submodel;
    int model;

    MuiCard card, card0;
    MuiBoxN box_trig;

    /**
     * White-balance panel that offers a single color-correction mode, "Uncorrected", and fills
     * each mode's parameters with neutral settings.
     */
    class WhiteBalancePanel extends PIXCIDXXWhiteBalance3Panel {
	public WhiteBalancePanel(
	    CameraControlPanel panel,
	    Kpxlib kpxlib,
	    VideoImageObj display,
	    ImageVorkerVideo worker,
	    PIXCIDXXWhiteBalanceParms parms,
	    int options) {

	    super(panel,
		kpxlib, display, worker, parms, options | 0x1000); }

	protected String[] _ctmodes() {
	    String[] nametable = { "Uncorrected" };
	    return nametable; }

	protected int _nctmodes() { return 1; }

	protected String nameOfStdFilter() { return null; }

	protected boolean enumModeParms(
	    int modearg, PIXCIDXXWhiteBalanceParms.WBC wbc) {

	    // -1 means the index has no mode, so false tells the caller there are no parameters to
	    // fill.
	    if (indexToTriplet(modearg) == -1) return false;

	    // The triplet packs the Bayer index in bits 16-23, the color-filter mode in bits 8-15 and
	    // the correction mode in bits 0-7. For example, 0x010203 gives nbayer 1, ncfmode 2 and
	    // nctmode 3.
	    int nbayer = indexToTriplet(modearg) >> 16 & 0xff;
	    int ncfmode = indexToTriplet(modearg) >> 8 & 0xff;
	    int nctmode = indexToTriplet(modearg) >> 0 & 0xff;

	    wbc.vidimage = new Kpxvidimage();

	    // The constructor passes options 513 (0x201), which has bit 0x200 set, so for that panel
	    // this switch is skipped.
	    if ((options & 0x200) == 0) {
		switch (nctmode) {
		case 0 :
		    wbc.vidimage.bp.arg[0] = 27;
		    break;
		case 1 :
		    wbc.vidimage.bp.arg[0] = 51;
		    break;
		case 2 :
		    wbc.vidimage.bp.arg[0] = 15;
		    break;
		case 3 :
		    wbc.vidimage.bp.arg[0] = 18;
		    break;
		case 4 : wbc.vidimage.bp.arg[0] = 0;
		    break; } }

	    wbc.vidimage.cs.mode = 0;
	    // The switch has only a default case, so `cs.mode` ends up 0 for every index.
	    switch (nbayer*_ncqmodes() + ncfmode) {
	    default : wbc.vidimage.cs.mode = 0;
	    }

	    wbc.vidimage.cs.order = 1;
	    wbc.vidimage.wb.mode = 0;

	    wbc.vidimage.wb.gamma[0][0] = 1000;

	    wbc.saturation = 100;

	    setIdentity(wbc.ccintorgb);
	    if (wbc.vidimage.wb.mode != 0) {
		LinearAlgebra.copy(wbc.ccintorgb, wbc.csintorgb); }

	    // Copies the row-0 values into rows 0 and 1 for all three channels. Gamma becomes 1000 in
	    // all six entries.
	    for (int j = 0; j < 2; j ++) {
		wbc.vidimage.wb.gamma[j][0] =
		wbc.vidimage.wb.gamma[j][1] =
		wbc.vidimage.wb.gamma[j][2] =
		    wbc.vidimage.wb.gamma[0][0];

		wbc.vidimage.wb.darkreference[j][0] =
		wbc.vidimage.wb.darkreference[j][1] =
		wbc.vidimage.wb.darkreference[j][2] =
		wbc.vidimage.wb.darkreference[0][0];

		wbc.vidimage.wb.brighttarget[j][0] =
		    wbc.vidimage.wb.brighttarget[0][0];
		wbc.vidimage.wb.brighttarget[j][1] =
		    wbc.vidimage.wb.brighttarget[0][1];
		wbc.vidimage.wb.brighttarget[j][2] =
		    wbc.vidimage.wb.brighttarget[0][2];

		wbc.vidimage.wb.brightreference[j][0] =
		    wbc.vidimage.wb.brightreference[0][0];
		wbc.vidimage.wb.brightreference[j][1] =
		    wbc.vidimage.wb.brightreference[0][1];
		wbc.vidimage.wb.brightreference[j][2] =
		    wbc.vidimage.wb.brightreference[0][2]; }

	    return true; } }


    public PIXCIDXXSiliconImagingGamayAdjust(
	MuiFrame frame,
	Kpxlib kpxlib,
	VideoImageObj host,
	ImageVorkerVideo worker,
	int flags,
	int model,
	int submodel,
	String title) {

	super(frame, kpxlib, host, worker, true, flags | 0x100);

	this.submodel = submodel;
	this.model = model;

	// When flags bit 0x1 is clear and the keeper holds a saved adjust state for this unit, a clone
	// of it is used; otherwise a new state is built for the submodel. `captadjparms` and
	// `adjstate` name the same object.
	if ((flags & 1) == 0
	    && keeper.adjstate[getUnitID()] != null) {
	    captadjparms = adjstate = (PIXCIDXXSIGamayState)
		keeper.adjstate[getUnitID()].clone(); }
	else captadjparms = adjstate = new PIXCIDXXSIGamayState(submodel);

	// Flags bit 0x1 also resets the stored camera state, and bit 0x4 resets the serial parameters.
	// The window then edits a clone, and the keeper is only updated in `dispose`.
	if ((flags & 1) != 0
	    || keeper.camstate[getUnitID()] == null) {
	    keeper.camstate[getUnitID()] = new SiliconImagingGamayState(); }

	if ((flags & 4) != 0
	    || keeper.rs232parm[getUnitID()] == null) {
	    keeper.rs232parm[getUnitID()] = new RS232SerialControlParms(); }

	camstate = (SiliconImagingGamayState)
	    keeper.camstate[getUnitID()].clone();

	camctrl = pan_camctrl = new SiliconImagingGamayControl(this,
	    (SiliconImagingGamayState) camstate,
	    keeper.rs232parm[getUnitID()],
	    title, "",
	    null,
	    (flags & 0x40) != 0? CameraControlPanel.NOSHOWANDTELL : 0);

	MoiFrases frases = new MoiFrases(getClass());

	((Kxclib) kpxlib).getKxcdevinfo(getUnitID());

	// Only submodel 7188 gets the white-balance panel and the Bayer widgets. For other submodels
	// the null checks below leave them out of the layout and the tabs.
	if (submodel == 7188) {
	    pan_whitebalance2 =
		new WhiteBalancePanel(
		    pan_camctrl,
		    kpxlib, host, worker, keeper.wbparm[getUnitID()],
		    513);

	    addBayerSharpenWidget(frases);

	    addBayerAlgWidget(frases);

	    addBayerPhaseWidget(frases, false); }

	getMuiInput(null);
	setMuiDisable(camstate);

	box_trig = new MuiBoxN(frases, "Capture - Trigger",
	    new GridBagLayout(), 3407872);

	MuiBoxN box_resolution =
	    new MuiBoxN(frases, "Capture - Resolution",
		new GridBagLayout(), 3407872);

	if (ni_sharpen != null)
	    AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1,
		GridBagConstraints.EAST, ni_sharpen);
	if (lst_bayeralg != null)
	    AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1,
		GridBagConstraints.EAST, lst_bayeralg);
	if (lst_bayerphase != null)
	    AwtX.gridBagAdd(box_resolution, 0, -1, 1, 1,
		GridBagConstraints.EAST, lst_bayerphase);

	card0 = new MuiCard(393216);
	card0.addCard(frases, "Res", "Capt Res", box_resolution);
	card0.addCard(frases, "Buf", "Capt Buf", box_bufs);

	card = new MuiCard(1310720);

	card.addCard(frases, "Capt", new MuiBorderPanel(
	    null, null, new MuiInsetPanel(card0, 4, 0, 0, 0),
	    null, box_live));

	card.addCard(frases, "Preset", pan_saved);

	if (pan_whitebalance2 != null) {
	   card.addCard(frases, "Color", "Color",
	       new MuiBox1(frases, "Color & White Balance", pan_whitebalance2)); }

	card.addCard(frases, "Ffc", "Ffc\0Norm",
	    new MuiBox1(frases, "Flat Field Correction",
		pan_goc = new PIXCIDXXGainOffsetPanel(kpxlib, host, worker,
		    64)));

	swingSetLayout(new BorderLayout());
	swingAdd("East", new MuiBox1(title, pan_camctrl));
	// Without a host the title is the board name; otherwise it is the model name of the host
	// unit's configured model.
	swingAdd("Center", new MuiBox1(
	    host == null? kpxlib.getBoardName(): kpxlib.modelName(kpxlib.getConfModel(host.getUnitID()), true),
                card));

	pack();
	setDefaultLocation();
	setVisible(true);

	// The constructor calls `super.setHooks` directly, which skips this class's override. When bit
	// 0x40 is set, the later call to the override shows the camera panel's show-and-tell first and
	// then installs the hooks.
	if ((flags & 0x40) == 0) {
	    super.setHooks(); } }

    protected void setHooks() {
	if ((_options & 0x40) != 0
	    && pan_camctrl instanceof SiliconImagingGamayControl) {
	    pan_camctrl.showAndTell(); }

	super.setHooks(); }

    public void dispose() {
	if (pan_camctrl != null) {
	    try {
		// The state must be read before the control panel is disposed below. A ClassCastException
		// leaves the stored camera state unchanged.
		keeper.camstate[getUnitID()] = (SiliconImagingGamayState) pan_camctrl.getCameraState();
	    } catch (ClassCastException e) { }

	    // Serial parameters are stored back only when they have the same runtime class as the ones
	    // already in the keeper.
	    if (pan_camctrl.getRS232Parms().getClass().getName().equals(
		keeper.rs232parm[getUnitID()].getClass().getName())) {
		keeper.rs232parm[getUnitID()] =
		    (RS232SerialControlParms) pan_camctrl.getRS232Parms(); }

	    // A clone is stored, so the keeper entry and this window's state are separate objects.
	    keeper.adjstate[getUnitID()] = (PIXCIDXXSIGamayState) adjstate.clone(); }

	if (pan_camctrl != null) {
	    pan_camctrl.dispose(); }

	// Saved only when the color panel was created, that is, for submodel 7188.
	if (pan_whitebalance2 != null) {
	    keeper.wbparm[getUnitID()] =
		pan_whitebalance2.getParmsCopy(); }

	super.dispose(); }


    public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

    /**
     * Trigger parameters are taken from the widgets in the trigger box.
     */
    protected void snapExsyncParameters(RefString ret, Object[] args) {
	snapParameters(ret, args, box_trig); }

    void getMuiInput(Object arg) {
	super.getMuiInput(arg); }

    void setMuiInput() {
	super.setMuiInput(); }

    void setMuiDisable(CameraState camstate, Kpxvidstate vidstate) {
	SiliconImagingGamayState siliconimaginggamaystate = (SiliconImagingGamayState) camstate;

	super.setMuiDisable(camstate, vidstate); }

    void setMuiConstraints(CameraState camstate, Kpxvidstate vidstate) {
	SiliconImagingGamayState siliconimaginggamaystate = (SiliconImagingGamayState) camstate;


	super.setMuiConstraints(camstate, vidstate); }

    void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
	SiliconImagingGamayState siliconimaginggamaystate = (SiliconImagingGamayState) camstate;

	// Packs the width into the upper 16 bits and the height into the lower 16 bits. For example,
	// 640×480 gives (0x280 << 16) | 0x1E0 = 0x028001E0.
	siliconimaginggamaystate.aoi = (vidstate.vidformat.xviddim[1] << 16)
	    | vidstate.vidformat.yviddim[1];

	super.formatToCameraAndWidgets(camstate, vidstate);

	return; }

    void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate vidstate) {
	SiliconImagingGamayState siliconimaginggamaystate = (SiliconImagingGamayState) camstate;

	// Reverses the packing: 0x028001E0 gives height 0x1E0 = 480 and width 0x280 = 640.
	vidstate.vidformat.yviddim[1] = siliconimaginggamaystate.aoi & 0xFFFF;
	vidstate.vidformat.xviddim[1] = siliconimaginggamaystate.aoi >> 16;

	super.cameraToFormatAndWidgets(camstate, vidstate); }

    void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate vidstate, Object arg) {
	SiliconImagingGamayState siliconimaginggamaystate = (SiliconImagingGamayState) camstate;

	super.widgetsToCameraAndFormat(camstate, vidstate, arg); }

    public void muiAction(Object widget, Object arg1, Object arg2) {
	// Input widgets first refresh the values held by the window; then every action goes to
	// `muiAction1`, and arg2 is not passed on.
	if (widget instanceof MuiInput) getMuiInput(widget);
	super.muiAction1(widget, arg1); }

}
