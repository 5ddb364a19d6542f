class PIXCIDXXGenericCameraLinkAdjust
		extends XCAPCaptureAdjustPanel
		implements MuiInputee {

	/**
	 * Holds the one static keeper of PIXCIDXXGenericCameraLinkParms, so every instance of this
	 * panel works on the same parameter object; final fixes only the reference, not that object's
	 * contents.
	 */
	final PIXCIDXXGenericCameraLinkParms keeper = PIXCIDXXGenericCameraLinkParms.keeper;

	MuiListInput lst_clconfig;
	MuiListInput lst_cconfigs;
	MuiListInput lst_cconfigx;
	MuiListInput lst_aconfig;
	MuiListInput lst_bconfigs;
	MuiListInput lst_bconfigx;
	MuiListInput lst_mconfigs;
	MuiListInput lst_mconfigx;
	MuiListInput lst_fconfigs;
	MuiListInput lst_fconfigx;
	MuiListInput lst_econfig;
	MuiListInput lst_scanclass;
	MuiListInput lst_videomode;
	MuiListInput lst_bayerPhase;
	MuiListInput lst_triginput;
	MuiListInput lst_vertinput;
	MuiListInput lst_horzinput;
	MuiListInput lst_tapcorrect;
	MuiListInput lst_testpattern;
	MuiDoxInput  dox_areamode;
	MuiDoxInput  dox_linemode;
    MuiListInput lst_bitpack;
	MuiListInput lst_dvaluse;
	MuiListInput lst_expPolarity;
	MuiListInput lst_trigin;
	MuiListInput lst_trigpol;

	MuiNumInput ni_hres;
	MuiNumInput ni_vres;
	MuiNumInput ni_lineydim;
	MuiNumInput ni_lval;
	MuiNumInput ni_fval;
	MuiNumInput ni_hoffset;
	MuiNumInput ni_voffset;
	MuiNumInput ni_camclock;
	MuiNumInput ni_exposure;
	MuiNumInput ni_framerate;
	MuiNumInput ni_trigframerate;
	MuiOnInput  on_xconfig;
	MuiFlip     flp_framerate;
	MuiFlip     flp_linerate;
	MuiFlip     flp_cconfig;
	MuiFlip     flp_fconfig;
	MuiFlip     flp_mconfig;
	MuiFlip     flp_bconfig;
	MuiFlip     flp_triginput;
	MuiNumInput ni_linerate;
	MuiNumInput ni_triglinerate;
	MuiFlip     flp_framelinerate;
	MuiFlip     flp_arealinemode;
	MuiFlip     flp_warnings;
	MuiFlip     flp_tips;

	MuiStdBtn  btn_std;
	MuiButton  btn_driverassist;
	MuiButton  btn_tapanimate1;
	MuiButton  btn_tapanimate2;
	MuiButton  btn_tapdescribe;


	PIXCIDXXGenericCameraLinkState adjstate;

	CameraControlPanel pan_camctrl;
	MultiTapAnimationPanel cnv_tap;

	MuiCard card;
	MuiCard card0;
	MuiCard camcard;

	/**
	 * Both are zero on a new panel until something assigns them.
	 */
	int submodel;
	int model;

	MuiDialog dlg_tip;
	Frase mesgTipHelp;
	Frase mesgCL1;
	Frase mesgTipMonoBayer;
	Frase mesgTipMonoBayerRGB;
	Frase mesgTipTapN;
	Frase mesgTipTapNN;
	Frase mesgTipGrpN;
	Frase mesgTipBit8;
	Frase mesgTipXdim;
	Frase mesgTipXdimConv;
	Frase mesgBitConv;
	Frase mesg2TapOrYlace;
	Frase mesgNatural;
	Frase mesgReorder_X;
	Frase mesgReorder_Y;
	Frase mesgReorder_X_Y;
	Frase mesgReorder_XY;
	Frase mesgReorder02;
	Frase mesgReorder03;
	Frase mesgReorderConv;
	Frase mesgWarnTap;
	Frase mesgWarnTapCorrect;
	Frase mesgWarnCLMode;
	/**
	 * Every new panel starts at 0x30, not zero.
	 */
	int   warnings = 0x30;

	MuiBoxN box_trig;

	Kxcdevinfo info;

	/**
	 * Every new panel starts with the four device flags false and newGCLStyle true; code reading
	 * them before they are assigned sees these values.
	 */
	boolean isCLGrabber 	  = false;
	boolean isCLPusher      = false;
	boolean isLVDSGrabber   = false;
	boolean isEB1tgOld      = false;
	boolean newGCLStyle     = true;

}

/////////////////////////////////// EOF /////////////////////////////////////////
