/************************************************************************/
/*									*/
/*	   	PIXCIDXXGenericCameraLinkAdjust				*/
/*									*/
/************************************************************************/

class PIXCIDXXGenericCameraLinkAdjust extends XCAPCaptureAdjustPanel 
				      implements MuiInputee {

    final PIXCIDXXGenericCameraLinkParms keeper = PIXCIDXXGenericCameraLinkParms.keeper;


    MuiListInput    lst_clconfig;

    MuiListInput    lst_cconfigs;

    MuiListInput    lst_cconfigx;

    MuiListInput    lst_aconfig;

    MuiListInput    lst_bconfigs;

    MuiListInput    lst_bconfigx;

    MuiListInput    lst_mconfigs;

    MuiListInput    lst_mconfigx;

    MuiListInput    lst_fconfigs;

    MuiListInput    lst_fconfigx;

    MuiListInput    lst_econfig;

    MuiListInput    lst_scanclass;

    MuiListInput    lst_videomode;

    MuiListInput    lst_bayerPhase;

    MuiListInput    lst_triginput;

    MuiListInput    lst_vertinput;

    MuiListInput    lst_horzinput;

    MuiListInput    lst_tapcorrect;

    MuiListInput    lst_testpattern;

    MuiDoxInput	    dox_areamode;

    MuiDoxInput	    dox_linemode;

    MuiListInput    lst_bitpack;

    MuiListInput    lst_dvaluse;

    MuiListInput    lst_expPolarity;

    MuiListInput    lst_trigin;

    MuiListInput    lst_trigpol;

    MuiNumInput	    ni_hres;

    MuiNumInput	    ni_vres;

    MuiNumInput	    ni_lineydim;

    MuiNumInput	    ni_lval;

    MuiNumInput	    ni_fval;

    MuiNumInput	    ni_hoffset;

    MuiNumInput	    ni_voffset;

    MuiNumInput	    ni_camclock;

    MuiNumInput	    ni_exposure;

    MuiNumInput	    ni_framerate;

    MuiNumInput	    ni_trigframerate;

    MuiOnInput	    on_xconfig;

    MuiNumInput	    ni_linerate;

    MuiNumInput	    ni_triglinerate;

    PIXCIDXXGenericCameraLinkState  adjstate;



    int			    submodel;
    int			    model;

    MuiBoxN		    box_trig;

    @Override
    protected void setHooks( )
    {
	// Only runs when there is no image object but a library is present. It seeds camstate and the
	// widgets from the library's "default" state for this model and submodel. A JpxerrnoException
	// is swallowed, which leaves the existing values in place.
	if( imageobj == null && pxlib != null ){
	    try {
		Kpxvidstate kpxvidstate;
		Kpxdevinfo kpxdevinfo;

		kpxvidstate = new Kpxvidstate( );
		kpxdevinfo = new Kpxdevinfo( );

		kpxdevinfo.model = model;
		kpxdevinfo.submodel = submodel;

		pxlib.initStateCopy( 0, 0, kpxvidstate, kpxdevinfo, "default",
							31232 );


		formatToCameraAndWidgets( camstate, kpxvidstate );
	    }
	    catch( JpxerrnoException e ) { }
	}

	super.setHooks( );
    }

    boolean newGCLStyle = true;

    protected void lst_fconfigaddFullConfigurationItems( MoiFrases frases )
    {
	if( lst_fconfigs != null ){
	    // With newGCLStyle each label gains " tap", e.g. "8 bit × 8 tap". In that style only the 8
	    // × 8 item is offered.
	    String str = newGCLStyle ? " tap" : "";

	    lst_fconfigs.addItem( frases, "8 bit " + "\u00d7 8" + str,  67592 );

	    // The 14 and 16 bit × 4 items are listed here only in the older style. lst_fconfigx always
	    // lists all three.
	    if( !newGCLStyle ){
		lst_fconfigs.addItem( frases, "14 bit " + "\u00d7 4" + str,
						69124  );
		lst_fconfigs.addItem( frases, "16 bit " + "\u00d7 4" + str,
						69636  );
	    }
	} 
    }

    protected void lst_fconfigxaddFullConfigurationItems( MoiFrases frases )
    {
	if( lst_fconfigx != null ){
	    String str = newGCLStyle ? " tap" : "";

	    lst_fconfigx.addItem( frases, "8 bit " + "\u00d7 8" + str,  67592 );
	    lst_fconfigx.addItem( frases, "14 bit " + "\u00d7 4" + str, 69124 );
	    lst_fconfigx.addItem( frases, "16 bit " + "\u00d7 4" + str, 69636 );
	} 
    }


    @Override
    public void dispose( )
    {
	// Saves a clone per unit ID into the shared keeper, so later edits to adjstate do not alter
	// the saved copy. This is done before super.dispose().
	keeper.adjstate[ getUnitID( ) ] = (PIXCIDXXGenericCameraLinkState)
						    adjstate.clone( );

	if( pan_whitebalance2 != null )
	    keeper.wbparm[ getUnitID( ) ] = pan_whitebalance2.getParmsCopy( );

	if( pan_ace != null )
	    keeper.aceparm[ getUnitID( ) ] = pan_ace.getParmsCopy( );

	super.dispose( );
    }

    public static int getAdjustPanelType( ) { return 4; }

    @Override
    protected void snapExsyncParameters( RefString istr, Object[] errargs )
    {
	// Exsync snapping uses the parameters held in the trigger box.
	snapParameters( istr, errargs, box_trig );
    }

    @Override
    void getMuiInput( Object obj )
    {
	// Optional widgets are null-checked. The unchecked ones below must exist whenever this runs.
	if( lst_clconfig != null )
	    adjstate.clconfig = lst_clconfig.getTheVar( ).get( );

	if( lst_aconfig != null )
	    adjstate.aconfig = lst_aconfig.getTheVar( ).get( );

	if( lst_econfig != null )
	    adjstate.econfig = lst_econfig.getTheVar( ).get( );

	if( lst_dvaluse != null )
	    adjstate.dvaluse = lst_dvaluse.getTheVar( ).get( );

	if( on_xconfig != null )
	    adjstate.xconfig = on_xconfig.getTheVar( ).get( );

	adjstate.bayerPhase = lst_bayerPhase.getTheVar( ).get( );

	adjstate.scanclass = lst_scanclass.getTheVar( ).get( );

	adjstate.videomode = lst_videomode.getTheVar( ).get( );

	adjstate.tapcorrect = lst_tapcorrect.getTheVar( ).get( );

	adjstate.testpattern = lst_testpattern.getTheVar( ).get( );

	adjstate.vertinput = lst_vertinput.getTheVar( ).get( );

	adjstate.bitpack = lst_bitpack.getTheVar( ).get( );

	adjstate.expPolarity = lst_expPolarity.getTheVar( ).get( );

	adjstate.areamode = dox_areamode.getTheVar( ).get( );

	adjstate.linemode = dox_linemode.getTheVar( ).get( );

	adjstate.trigin = lst_trigin.getTheVar( ).get( );

	adjstate.trigpol = lst_trigpol.getTheVar( ).get( );

	adjstate.hres = ((RefInt) ni_hres.getTheVar( )).get( );

	adjstate.vres = ((RefInt) ni_vres.getTheVar( )).get( );

	adjstate.ydim = ((RefInt) ni_lineydim.getTheVar( )).get( );

	adjstate.hoffset = ((RefInt) ni_hoffset.getTheVar( )).get( );

	adjstate.voffset = ((RefInt) ni_voffset.getTheVar( )).get( );

	adjstate.camclock = ((RefDbl) ni_camclock.getTheVar( )).get( );

	adjstate.exposure = ((RefDbl) ni_exposure.getTheVar( )).get( );

	adjstate.lval = ((RefInt) ni_lval.getTheVar( )).get( );

	adjstate.fval = ((RefInt) ni_fval.getTheVar( )).get( );

	// Each rate, config and trigger field has two widgets. A null obj reads every widget, so the
	// second of each pair wins, while a named obj reads only that widget and its value is not
	// overwritten by its twin.
	if( obj == null || obj == ni_framerate ){
	    adjstate.framerate = ((RefDbl) ni_framerate.getTheVar( )).get( );
	}

	// Shares adjstate.framerate with ni_framerate. On a full read (obj null) this value overrides
	// the one read from ni_framerate just above.
	if( obj == null || obj == ni_trigframerate ){
	    adjstate.framerate = ((RefDbl) ni_trigframerate.getTheVar( ))
								.get( );
	}

	if( obj == null || obj == ni_linerate ){
	    adjstate.linerate = ((RefDbl) ni_linerate.getTheVar( )).get( );
	}

	if( obj == null || obj == ni_triglinerate ){
	    adjstate.linerate = ((RefDbl) ni_triglinerate.getTheVar( ))
								.get( );
	}

	if( obj == null || obj == lst_cconfigs ){
	    adjstate.cconfig = lst_cconfigs.getTheVar( ).get( );
	}

	if( obj == null || obj == lst_cconfigx ){
	    adjstate.cconfig = lst_cconfigx.getTheVar( ).get( );
	}

	// These s/x lists may be absent, so they are null-checked. The cconfig pair above is not
	// checked and must always exist.
	if( lst_fconfigs != null && (obj == null || obj == lst_fconfigs) ){
	    adjstate.fconfig = lst_fconfigs.getTheVar( ).get( );
	}

	if( lst_fconfigx != null && (obj == null || obj == lst_fconfigx) ){
	    adjstate.fconfig = lst_fconfigx.getTheVar( ).get( );
	}

	if( lst_mconfigs != null && (obj == null || obj == lst_mconfigs) ){
	    adjstate.mconfig = lst_mconfigs.getTheVar( ).get( );
	}

	if( lst_mconfigx != null && (obj == null || obj == lst_mconfigx) ){
	    adjstate.mconfig = lst_mconfigx.getTheVar( ).get( );
	}

	if( lst_bconfigs != null && (obj == null || obj == lst_bconfigs) ){
	    adjstate.bconfig = lst_bconfigs.getTheVar( ).get( );
	}

	if( lst_bconfigx != null && (obj == null || obj == lst_bconfigx) ){
	    adjstate.bconfig = lst_bconfigx.getTheVar( ).get( );
	}

	if( obj == null || obj == lst_triginput ){
	    adjstate.triginput = lst_triginput.getTheVar( ).get( );
	}

	// Horizontal input and trigger input store into the same adjstate.triginput field. setMuiInput
	// copies that one value back to both lists.
	if( obj == null || obj == lst_horzinput ){
	    adjstate.triginput = lst_horzinput.getTheVar( ).get( );
	}

	// Reads the base panel's inputs after this panel's fields are filled.
	super.getMuiInput( obj );
    }

    @Override
    void setMuiInput( )
    {
	lst_bayerPhase.updateVar( adjstate.bayerPhase );

	lst_videomode.updateVar( adjstate.videomode );

	lst_tapcorrect.updateVar( adjstate.tapcorrect );

	lst_testpattern.updateVar( adjstate.testpattern );

	lst_triginput.updateVar( adjstate.triginput );

	// Both twins get the same field so the two views of one setting never disagree after a
	// refresh.
	lst_horzinput.updateVar( adjstate.triginput );

	lst_vertinput.updateVar( adjstate.vertinput );

	dox_areamode.updateVar( adjstate.areamode );

	dox_linemode.updateVar( adjstate.linemode );

	lst_bitpack.updateVar( adjstate.bitpack );

	lst_expPolarity.updateVar( adjstate.expPolarity );

	lst_scanclass.updateVar( adjstate.scanclass );

	if( lst_dvaluse != null )
	    lst_dvaluse.updateVar( adjstate.dvaluse );

	if( lst_clconfig != null )
	    lst_clconfig.updateVar( adjstate.clconfig );

	if( lst_aconfig != null )
	    lst_aconfig.updateVar( adjstate.aconfig );

	if( lst_mconfigs != null )
	    lst_mconfigs.updateVar( adjstate.mconfig );

	if( lst_mconfigx != null )
	    lst_mconfigx.updateVar( adjstate.mconfig );

	if( lst_bconfigs != null )
	    lst_bconfigs.updateVar( adjstate.bconfig );

	if( lst_bconfigx != null )
	    lst_bconfigx.updateVar( adjstate.bconfig );

	if( lst_fconfigs != null )
	    lst_fconfigs.updateVar( adjstate.fconfig );

	if( lst_fconfigx != null )
	    lst_fconfigx.updateVar( adjstate.fconfig );

	if( lst_econfig != null )
	    lst_econfig.updateVar( adjstate.econfig );

	if( on_xconfig != null )
	    on_xconfig.updateVar( adjstate.xconfig );

	lst_cconfigs.updateVar( adjstate.cconfig );

	lst_cconfigx.updateVar( adjstate.cconfig );

	ni_hres.updateVar( adjstate.hres );

	ni_vres.updateVar( adjstate.vres );

	ni_lineydim.updateVar( adjstate.ydim );

	ni_hoffset.updateVar( adjstate.hoffset );

	ni_voffset.updateVar( adjstate.voffset );

	ni_framerate.updateVar( adjstate.framerate );

	ni_trigframerate.updateVar( adjstate.framerate );

	ni_linerate.updateVar( adjstate.linerate );

	ni_triglinerate.updateVar( adjstate.linerate );

	ni_camclock.updateVar( adjstate.camclock );

	lst_trigin.updateVar( adjstate.trigin );

	lst_trigpol.updateVar( adjstate.trigpol );

	ni_exposure.updateVar( adjstate.exposure );

	ni_lval.updateVar( adjstate.lval );

	ni_fval.updateVar( adjstate.fval );

	super.setMuiInput( );
    }
}
