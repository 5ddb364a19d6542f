/**
 * Generic Camera Link adjust panel, second variant, adding two full configuration choices, 67592
 * and 67594. With clconfig 102 and fconfig 67594, widgetsToCameraAndFormat sets pixmems[0] to 1
 * and pixelsperclock to 10 after the base class. formatToCameraAndWidgets selects that pair for
 * any 8-bit format at 10 pixels per clock.
 */
class PIXCIDXXMikrotronMC1310Adjust2
    extends PIXCIDXXGenericCameraLinkAdjust2
    implements MuiInputee {
  
    public PIXCIDXXMikrotronMC1310Adjust2(MuiFrame prentfrm,
					 Kpxlib kpxlib,
					 VideoImageObj camimg,
					 ImageVorkerVideo imagevorker,
					 int options,
					 int model,
					 int submodel,
					 String title) {
	super(prentfrm, kpxlib, camimg, imagevorker, options, model, submodel, title);
    }
    
    protected void lst_fconfigaddFullConfigurationItems(MoiFrases mrp) {
	lst_fconfig.addItem(mrp, "8 bit x 8", 67592);
	lst_fconfig.addItem(mrp, "8 bit x 10", 67594);
    }

    void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate kpxvidstate, Object src) {
	super.widgetsToCameraAndFormat(camstate, kpxvidstate, src);
	if (adjstate.clconfig == 102
	    && adjstate.fconfig == 67594)
	    kpxvidstate.vidformat.dat.pixmems[0] = 1;
	if (adjstate.clconfig == 102
	    && adjstate.fconfig == 67594)
	    kpxvidstate.vidformat.is.pixelsperclock = 10;
    }

    void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate kpxvidstate) {
	super.formatToCameraAndWidgets(camstate, kpxvidstate);
	// The pair is chosen here whatever the base class set, so it matches the widgets-to-format
	// mapping.
	if (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 8
	    && kpxvidstate.vidformat.is.pixelsperclock == 10) {
	    adjstate.fconfig = 67594;
	    adjstate.clconfig = 102;
	}
    }
}
