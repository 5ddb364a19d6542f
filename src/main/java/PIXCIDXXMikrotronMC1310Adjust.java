/**
 * Generic Camera Link adjust panel with two extra full configuration choices, 67592 and 67594.
 * When clconfig is 102 and fconfig is 67594, widgetsToCameraAndFormat sets pixmems[0] to 1 and
 * pixelsperclock to 10. formatToCameraAndWidgets maps any 8-bit format at 10 pixels per clock back
 * to that pair.
 */
class PIXCIDXXMikrotronMC1310Adjust
    extends PIXCIDXXGenericCameraLinkAdjust
    implements MuiInputee {
  
    public PIXCIDXXMikrotronMC1310Adjust(MuiFrame prentfrm,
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
	lst_fconfigs.addItem(mrp, "8 bit \u00d7 8", 67592);
	lst_fconfigs.addItem(mrp, "8 bit \u00d7 10", 67594);
    }

    void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate kpxvidstate, Object src) {
	// The base class runs first so these two values override it.
	super.widgetsToCameraAndFormat(camstate, kpxvidstate, src);
	if (adjstate.clconfig == 102
	    && adjstate.fconfig == 67594) {
	    kpxvidstate.vidformat.dat.pixmems[0] = 1;
	    kpxvidstate.vidformat.is.pixelsperclock = 10;
	}
    }

    void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate kpxvidstate) {
	super.formatToCameraAndWidgets(camstate, kpxvidstate);
	if (kpxvidstate.vidformat.dat.pixbits[0][0][1] == 8
	    && kpxvidstate.vidformat.is.pixelsperclock == 10) {
	    adjstate.fconfig = 67594;
	    adjstate.clconfig = 102;
	}
    }
}
