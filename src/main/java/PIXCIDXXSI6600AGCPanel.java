/*
 * Provides the automatic gain control panel for one camera of this type. It lays out mode,
 * statistic, target and tuning widgets, switches between a standard and an advanced card, and
 * nudges gain or exposure toward the target on each run1 call. The constructor hands the
 * superclass a clone of the saved AGC parameters and keeps a typed reference to that clone in
 * parms; the gain/exposure choice reaches parms through gon_control and getMuiInput. Turning AGC
 * on first checks that the camera channel is open or offline, and dispose writes the working copy
 * back as the saved parameters.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/** -------------------------------------------------------------------------
 *	PIXCIDXXSI6600AGCPanel
 *  -------------------------------------------------------------------------  */

class PIXCIDXXSI6600AGCPanel extends PIXCIDXXAGCPanel {


//  Initialization
//  --------------

	protected  PIXCIDXXSiliconImaging6600Adjust2	adjust ;
	protected  SiliconImaging6600State				cam_state ;
	protected  SiliconImaging6600Control			cam_ctrl ;
	protected  PIXCIDXXSI6600AGCParms 				parms ;
	protected  SerialControlParms 					rs232parms ;
	protected  MuiFlip 								flp_parms ,
													flp_btn ;
	protected  MuiButton							btn_advanced ,
													btn_standard ;
	protected  MuiGOnInput							gon_control ;
	

	public PIXCIDXXSI6600AGCPanel (
		PIXCIDXXSiliconImaging6600Adjust2	adjust ,
		SiliconImaging6600State				cam_state ,
		SiliconImaging6600Control			cam_ctrl ,
		PIXCIDXXSI6600AGCParms 				parms ,
		SerialControlParms 					rs232parms )
	{
		// The superclass receives a clone, not the saved keeper itself, so edits made in this
		// panel stay private until dispose stores them back.
		super ( 
			adjust.pxlib ,
			adjust.imageobj ,
			adjust.imagevorker ,
			cam_ctrl ,
			(PIXCIDXXSI6600AGCParms) PIXCIDXXSI6600AGCParms.getKeeperCopy ( )
		) ;

		this.adjust			= adjust ;
		this.cam_state		= cam_state ;
		this.cam_ctrl		= cam_ctrl ;
		this.rs232parms		= rs232parms ;	
		// super.parms is that same clone; the cast gives typed access to the control bits without
		// making a second copy.
		this.parms			= (PIXCIDXXSI6600AGCParms) super.parms ;
		
		MoiFrases frases = new MoiFrases (getClass ( )) ;
		
	//	gon_control

		gon_control = new MuiGOnInput (
			this ,	//	MuiAction
			new RefIntVar (this.parms.control) ,
			true ,
			131120
		) ;
		// Each item is paired with one bit of parms.control, GAIN or EXPOSURE.
		gon_control.addItem (
			frases ,
			"AGC Adjusts Gain" ,	//	normal
			"AGC Adjusts Gain" ,	//	hilite
			PIXCIDXXSI6600AGCParms.GAIN ,
			PIXCIDXXSI6600AGCParms.GAIN ,
			true
		) ;
		gon_control.addItem (
			frases ,
			"AGC Adjusts Exp." ,	//	normal
			"AGC Adjusts Exposure" ,	//	hilite
			PIXCIDXXSI6600AGCParms.EXPOSURE ,
			PIXCIDXXSI6600AGCParms.EXPOSURE ,
			true
		) ;
		gon_control.setTip (
			frases ,
			"AGC will operate by adjusting the camera's gain." ,
			PIXCIDXXSI6600AGCParms.GAIN ,
			PIXCIDXXSI6600AGCParms.GAIN
		) ;
		gon_control.setTip (
			frases ,
			"AGC will operate by adjusting the camera's exposure." ,
			PIXCIDXXSI6600AGCParms.EXPOSURE ,
			PIXCIDXXSI6600AGCParms.EXPOSURE
		) ;
	
	//	btn_advanced
	
		btn_advanced = new MuiButton (
			this ,	//	MuiAction
			frases ,
			"Advanced >>" ,
			"AGC Advanced" ,
			MuiStyle1.intWidth ,
			64
		) ;
	
	//	btn_standard
	
		btn_standard = new MuiButton (
			this ,	//	MuiAction
			frases ,
			"<< Standard" ,
			"AGC Standard" ,
			MuiStyle1.intWidth ,
			64
		) ;
	
	//	panel_advanced
	
		MuiPanel panel_advanced = new MuiPanel (
			new GridBagLayout ( )
		) ;
	
		AwtX.gridBagAdd ( 
			panel_advanced ,
			0, -1 ,
			1, 1 ,
			GridBagConstraints.CENTER ,	//	anchor
			lst_statistic
		) ;
		AwtX.gridBagAdd ( 
			panel_advanced ,		//	container
			0, -1 ,				//	gxstart, gystart
			1, 1 ,				//	gxwidth, gyheight
			GridBagConstraints.CENTER ,	//	anchor
			ni_target
		) ;
		AwtX.gridBagAdd ( 
			panel_advanced ,
			0, -1 ,
			1, 1 ,
			GridBagConstraints.CENTER ,	//	anchor
			lst_hysteresis
		) ;
		AwtX.gridBagAdd ( 
			panel_advanced ,
			0, -1 ,
			1, 1 ,
			GridBagConstraints.CENTER ,	//	anchor
			lst_aoisample
		) ;
		AwtX.gridBagAdd ( 
			panel_advanced ,
			0, -1 ,
			1, 1 ,
			GridBagConstraints.CENTER ,	//	anchor
			ni_accelerator
		) ;
		AwtX.gridBagAdd ( 
			panel_advanced ,			//	container
			0, -1 ,						//	gxstart, gystart
			1, 1 ,						//	gxwidth, gyheight
			GridBagConstraints.CENTER ,	//	anchor
			ni_updatetime
		) ;
		AwtX.gridBagAdd ( 
			panel_advanced ,
			0, -1 ,
			1, 1 ,
			GridBagConstraints.CENTER ,	//	anchor
			ni_updatefield
		) ;
	
	//	panel_north
	
		MuiBoxN panel_north = new MuiBoxN (
			frases , "" , new GridBagLayout ( ) , 3473408
		) ;
	
		Insets top75ins = MuiStyle.getScaledVerticalInsets (
			0 , 75
		) ;
		AwtX.gridBagAdd ( 
			panel_north ,
			0, -1 ,
			1, 1 ,
			GridBagConstraints.CENTER ,	//	anchor
			on_mode ,
			top75ins					//	iInsets
		) ;
	
	//	panel_standard

		MuiBoxN panel_standard = new MuiBoxN (
			frases , "" , new GridBagLayout ( ) , 3473408
		) ;

		AwtX.gridBagAdd ( 
			panel_standard ,
			0, -1 ,
			1, 1 ,
			GridBagConstraints.CENTER ,	//	anchor
			GridBagConstraints.NONE ,							//	ipady
			lst_statistic2
		) ;
		AwtX.gridBagAdd ( 
			panel_standard ,			//	container
			0, -1 ,						//	gxstart, gystart
			1, 1 ,						//	gxwidth, gyheight
			GridBagConstraints.CENTER ,	//	anchor
			GridBagConstraints.NONE ,							//	ipady
			ni_target2
		) ;
		Insets top50ins = MuiStyle.getScaledVerticalInsets (
			50
		) ;
		AwtX.gridBagAdd ( 
			panel_standard ,
			0, -1 ,
			1, 1 ,
			GridBagConstraints.CENTER ,	//	anchor
			gon_control ,
			top50ins					//	iInsets
		) ;
	
	//	flp_btn
	
		flp_btn = new MuiFlip ( ) ;
		flp_btn.add ( "a", btn_advanced ) ;
		flp_btn.add ( "s", btn_standard ) ;
	
	//	flp_parms
	
		flp_parms = new MuiFlip ( ) ;
		flp_parms.add ( "s", panel_standard ) ;
		flp_parms.add ( 
			"a", 
			new MuiScrollPanel (
				panel_advanced ,
				0 ,
				3
			)
		) ;
	
	//	this

		swingSetLayout ( new BorderLayout ( ) ) ;
		swingAdd ( BorderLayout.NORTH , panel_north ) ;
		swingAdd ( BorderLayout.CENTER , flp_parms ) ;
		swingAdd ( BorderLayout.SOUTH , new MuiBorderPanel (
			btn_aoi ,
			null ,
			null ,
			null ,
			flp_btn
		)) ;

		
	
	//	final tidbits
	
		setMuiDisable ( ) ;
	}




//  Termination
//  -----------
	
	public void dispose ( ) {

		// Saves this panel's working copy as the stored parameters before the superclass tears
		// down, so the chosen control bits and other settings outlive the panel.
		PIXCIDXXSI6600AGCParms.setKeeper (parms) ;
	
		super.dispose ( ) ;
	}
	
	protected void finalize ( ) throws Throwable {

		super.finalize ( ) ;
	}
	

//  Broadcast
//  ---------
	
	public void setMuiDisable ( ) {

		// gon_control is null until the constructor creates it, so this guard lets the method run
		// before then without dereferencing null.
		if (gon_control != null) {
			gon_control.setActive (active , 0) ;
		}
		super.setMuiDisable ( ) ;
	}

	protected void getMuiInput (Object  input) {
	
		// Copies the gain/exposure choice from the widget's variable into parms before the
		// superclass reads its own inputs.
		parms.control = gon_control.getTheVar ( ).get ( ) ;
		super.getMuiInput (input) ;	
	}




//  Action
//  ------
	
	public void muiAction (Object src , Object arg , Object extra) {
		
		// The two flips are kept opposite: showing the advanced parameters shows the Standard
		// button, and the reverse.
		if (src.equals (btn_advanced)) {

			flp_parms.setFlip ("a") ;
			flp_btn.setFlip ("s") ;

		} else if (src.equals (btn_standard)) {

			flp_parms.setFlip ("s") ;
			flp_btn.setFlip ("a") ;

		} else if (src.equals (on_mode)) {
			
			// AGC needs the camera channel; without it an error naming the serial settings is
			// posted and the mode widget is reset to 0, so AGC stays off.
			if (! cam_ctrl.isChannelOpenOrOffline ( )) {
				ErrLog.postError ((Component) this ,
					new Frase (StringX.format(mesgNeeds232.string(), rs232parms.guiName()))
				) ;
				on_mode.updateVar (0) ;
		
			} else if (XxapIpr.isLiteMode (true , mesgNameAGC)) {
			
				// In lite mode the switch is also forced back to 0.
				on_mode.updateVar (0) ;
			
			} else {
			
				// Only a mode value of exactly 1 turns AGC on; setMuiDisable then refreshes which
				// widgets are active.
				setOnOff (on_mode.getTheVar ( ).get ( ) == 1 , true) ;
				setMuiDisable ( ) ;
			}
		} else {
			
			super.muiAction (src , arg , extra) ;	
		}
	}




//  Run1
//  ----
	
	public void run1 (
		double	avalue ,
		double	target ,
		double	hysteresis ,
		double	accelerator
	) {
	//	init.
	
		double	val ;
	
	//	ok to proceed?

		if (!(Math.abs (avalue - target) > hysteresis)) {
			
			// Returns when the measured value is within hysteresis of the target; a NaN difference
			// also returns, because the test is a negated greater-than rather than less-or-equal.
			return ;
		}

	//	init. 
	
		SiliconImaging6600State	mincaminfo = cam_ctrl.getMinState (cam_state) ;
		SiliconImaging6600State	maxcaminfo = cam_ctrl.getMaxState (cam_state) ;
		SiliconImaging6600State	atmcaminfo = cam_ctrl.getAtomState (cam_state) ;
		double	GAIN = cam_state.gain ;
		double	EXPOSURE = cam_state.exposure ;
	
	//	init. 

		double dir = (target < avalue) ? -1. : 1. ;
		// dir starts at ±1 and is multiplied by max(1, 2*accelerator) once for each of the 1/16,
		// 1/8 and 1/4 thresholds the error exceeds. Example: avalue 0.2, target 0.5, accelerator
		// 1.5 gives error 0.3, so a factor of 3 is applied three times and dir = 27. With
		// accelerator at or below 0.5, dir stays ±1.
		if (Math.abs(avalue - target) > (1./16)) {
			dir *= Math.max (1.0, accelerator*2.) ;
		}
		if (Math.abs(avalue - target) > (1./8.)) {
			dir *= Math.max (1.0, accelerator*2.) ;
		}
		if (Math.abs(avalue - target) > (1./4.)) {
			dir *= Math.max (1.0, accelerator*2.) ;
		}
		
		// When lowering, gain is stepped down first, and exposure is touched only if gain did not
		// move, for example because it is already at its minimum or gain control is off.
		if (dir < 0) {
	
			if ((parms.control & PIXCIDXXSI6600AGCParms.GAIN) != 0) {
		//		chg.
		
				SiliconImaging6600State	decinfo = 
					cam_ctrl.getDecState (cam_state , 1) ;
				GAIN = Math.max (
					mincaminfo.gain , 
					Math.min (
						maxcaminfo.gain , 
						decinfo.gain
					)
				) ;
			}
		
			if (GAIN != cam_state.gain) {
		//		skip exposure?
			
			} else if ((parms.control & PIXCIDXXSI6600AGCParms.EXPOSURE) != 0) {
		//		chg.
		
				if (cam_state.expMult != 0) {
		
					// With a nonzero expMult, exposure moves by exactly one atomic step, whatever
					// the magnitude of dir.
					val = EXPOSURE - atmcaminfo.exposure ;
		
				} else {
		
					// Otherwise the step is the larger of one atom and 2.5% of the current
					// exposure, times |dir|, since -dir is positive here. Example: exposure 40,
					// atom 0.5, dir -3 gives a step of 1.0, so val is 37.
					val = EXPOSURE - Math.max (
						atmcaminfo.exposure ,
						EXPOSURE * 0.025
					) * -dir ;
				}
				EXPOSURE = Math.max (
					mincaminfo.exposure , Math.min (maxcaminfo.exposure , val)
				) ;
			}

		} else {
	
			// When raising, exposure is tried first, the reverse of the lowering order.
			if ((parms.control & PIXCIDXXSI6600AGCParms.EXPOSURE) != 0) {
		//		chg.
		
				if (cam_state.expMult != 0) {
		
					val = EXPOSURE + atmcaminfo.exposure ;
		
				} else {
		
					val = EXPOSURE + Math.max (
						atmcaminfo.exposure ,
						EXPOSURE * 0.025
					) * dir ;
				}
				EXPOSURE = Math.max (
					mincaminfo.exposure , Math.min (maxcaminfo.exposure , val)
				) ;
			}
		
			// Gain is raised only when exposure moved by less than one atom, such as when exposure
			// is at its maximum or exposure control is off.
			if (Math.abs (EXPOSURE - cam_state.exposure) >= atmcaminfo.exposure) {
		//		skip gain?
		
			} else if ((parms.control & PIXCIDXXSI6600AGCParms.GAIN) != 0) {
		//		chg.
		
				SiliconImaging6600State	incinfo = 
					cam_ctrl.getIncState (cam_state , 1) ;
				GAIN = Math.max (
					mincaminfo.gain, 
					Math.min (
						maxcaminfo.gain, 
						incinfo.gain
					)
				) ;
	
		}	}

	//	camstate changed?
	
		if (
			(Math.abs (GAIN - cam_state.gain) > 0.) ||
			(Math.abs (EXPOSURE - cam_state.exposure) >= atmcaminfo.exposure) ||
			((cam_state.expMult != 0) && (EXPOSURE != cam_state.exposure))
		) {
	//		chg.
	
			cam_state.gain		= GAIN ;
			// The state is written and sent only if gain changed, exposure changed by at least one
			// atom, or, with expMult nonzero, exposure changed at all. Smaller moves are dropped
			// and cam_state stays as it was.
			cam_state.exposure	= EXPOSURE ;
	
	//		update camera and ui
	
			cam_ctrl.setCameraState (
				cam_state , 
				102
			) ;
		}
	}

}
