/*
 * A camera AGC settings panel plus one step of the AGC adjustment itself. The constructor binds
 * the widgets to a working copy of the AGC parameters and lays them out in two views: a standard
 * view and a scrollable advanced view, switched by a pair of flip buttons. getMuiInput copies
 * widget values back into parms, and setMuiDisable enables each limit field only while its control
 * bit is set. run1 picks gain, exposure or pixel clock in priority order, computes a bounded new
 * value and pushes the updated state to the camera. dispose makes the edited parms the stored
 * keeper.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXV403AGCPanel extends PIXCIDXXAGCPanel {
    protected PIXCIDXXSVV403Adjust2 adjust;
    protected SiliconVideoV403State cam_state;
    protected SiliconVideoV403Control cam_ctrl;
    /**
     * Refers to the same object as super.parms, cast to this subclass so the gain, exposure, clock
     * and priority fields can be reached.
     */
    protected PIXCIDXXV403AGCParms parms;

    /**
     * Used only for its guiName in the error posted when on_mode is switched on without an open or
     * offline channel.
     */
    protected SerialControlParms rs232parms;

    /**
     * flp_parms holds the standard view under "s" and the advanced view under "a". flp_btn always
     * shows the button for the view that is not currently shown.
     */
    protected MuiFlip flp_parms,flp_btn;
    protected MuiButton btn_advanced,btn_standard;
    protected MuiNumInput ni_minexp,ni_maxexp,
	   		  ni_mingain,ni_maxgain;
    protected MuiGOnInput gon_control;
    protected MuiNumInput ni_minclk,ni_maxclk;
    protected MuiListInput lst_priority;
   
    public PIXCIDXXV403AGCPanel (
	   PIXCIDXXSVV403Adjust2 adjust,
	   SiliconVideoV403State cam_state,
	   SiliconVideoV403Control cam_ctrl,
	   PIXCIDXXV403AGCParms parms,
	   SerialControlParms rs232parms)
    {
	    // The base class receives a clone from getKeeperCopy, not the keeper itself, so edits stay
	    // out of the keeper until dispose stores them.
	    super(
		 adjust.pxlib,
		 adjust.imageobj,
		 adjust.imagevorker,
		 cam_ctrl,
		 (PIXCIDXXV403AGCParms) PIXCIDXXV403AGCParms.getKeeperCopy(),
		 2);
	    this.adjust = adjust;
	    this.cam_state = cam_state;
	    this.cam_ctrl = cam_ctrl;
	    this.rs232parms = rs232parms;
      // This must follow the super call, because super.parms is set there; every widget below
      // reads this.parms.
      this.parms = (PIXCIDXXV403AGCParms) super.parms;
		
	    MoiFrases fras = new MoiFrases (getClass());

	    lst_priority = new MuiListInput (this,
		 new RefIntVar (this.parms.priority),fras,
	  	 "AGC Adjust Priority","AGC Adjust Priority",MuiStyle1.intWidth,
		 true,32);
	    // Each item value packs three parameter codes, one per byte, earliest first. For
	    // "Gain/Exp" the value is 0x01 | 0x0800 | 0x020000 = 0x020801, with the literal 8 equal to
	    // PIXELCLK.
	    lst_priority.addItem (fras,"Gain/Exp", 
		 PIXCIDXXV403AGCParms.GAIN | 8 << 8 | PIXCIDXXV403AGCParms.EXPOSURE << 16);
	    lst_priority.addItem (fras,"Exp/Gain",
		 PIXCIDXXV403AGCParms.EXPOSURE | 8 << 8 | PIXCIDXXV403AGCParms.GAIN << 16);
	    lst_priority.fixVar();
	    lst_priority.setTip (fras,
	      "For an image which is too dark, whether the gain or the exposure "+
	      "should be adjusted first.  The opposite is done for images which are "+
	      "too bright.");
		
	    // Only GAIN and EXPOSURE items are offered, so this widget never sets or clears the
	    // PIXELCLK bit of control.
	    gon_control = new MuiGOnInput (this,new RefIntVar (this.parms.control),
		 true,131120);
	    gon_control.addItem (fras,"AGC Adjusts Gain","AGC Adjusts Gain",
		 PIXCIDXXV403AGCParms.GAIN,PIXCIDXXV403AGCParms.GAIN,true);
	    gon_control.addItem (fras,"AGC Adjusts Exp.","AGC Adjusts Exposure",
		 PIXCIDXXV403AGCParms.EXPOSURE,PIXCIDXXV403AGCParms.EXPOSURE,true);
	    gon_control.setTip (fras,
		 "AGC will operate by adjusting the camera's gain.",
		 PIXCIDXXV403AGCParms.GAIN,PIXCIDXXV403AGCParms.GAIN);
	    gon_control.setTip (fras,
		 "AGC will operate by adjusting the camera's exposure.",
		 PIXCIDXXV403AGCParms.EXPOSURE,PIXCIDXXV403AGCParms.EXPOSURE);
	    // The minimum gain may be negative, while the maximum gain is bounded below by 0.
	    ni_mingain = new MuiNumInput (this,fras,"Min Gain",
		  	 "ACG Min Gain",
		 new RefDblVar (this.parms.mingain),
		 new MoiConstraintDbl (-Float.MAX_VALUE,Float.MAX_VALUE),
		 new MoiStrDbl (102,1,MuiStyle1.intWidth),
		 new MoiIncDecDbl(1.0),MuiStyle1.intWidth * 6/8,
		 1078001696);
	    ni_maxgain = new MuiNumInput (this,fras,"Max Gain",
		  	 "ACG Max Gain",
		 new RefDblVar (this.parms.maxgain),
		 new MoiConstraintDbl (0,Float.MAX_VALUE),
		 new MoiStrDbl (102,1,MuiStyle1.intWidth),
		 new MoiIncDecDbl(1.0),MuiStyle1.intWidth * 6/8,
		 1078001696);
	    ni_maxgain.setTip (fras,
		 "Maximum value of gain set by AGC when the current image is too dark.");
	    ni_mingain.setTip (fras,
		 "Minimum value of gain set by AGC when the current image is too bright.");
	    ni_minexp = new MuiNumInput (this,fras,"Min Exposure",
		  	 "ACG Min Exposure",
		 new RefDblVar (this.parms.minexp),
		 new MoiConstraintDblTime (
		    0,Float.MAX_VALUE),
		 new MoiStrDblTime (102,1,MuiStyle1.intWidth,
		 7,2,2),
		 new MoiIncDecDbl(1.0),MuiStyle1.intWidth * 6/8,
		 1078001696);
	    ni_maxexp = new MuiNumInput (this,fras,"Max Exposure",
		  	 "ACG Max Exposure",
		 new RefDblVar (this.parms.maxexp),
		 new MoiConstraintDblTime (
		    0,Float.MAX_VALUE),
		 new MoiStrDblTime (102,1,MuiStyle1.intWidth,
		 7,2,2),
		 new MoiIncDecDbl(1.0),MuiStyle1.intWidth * 6/8,
		 1078001696);
	    ni_maxexp.setTip (fras,
		 "Maximum value of exposure set by AGC when the current image is too dark.");
	    ni_minexp.setTip (fras,
		 "Minimum value of exposure set by AGC when the current image is too bright.");
	    // The 25 to 70 bounds match the minclk and maxclk defaults set by the parameter class.
	    ni_minclk = new MuiNumInput (this,fras,"Min Clock",
		  	 "ACG Min Pixedl Clock",
		 new RefDblVar (this.parms.minclk),
		 new MoiConstraintDblFreq (
		    25.0,70.0),
		 new MoiStrDblFreq (102,3,MuiStyle1.intWidth,
		 1572864,1048576,1048576),
		 new MoiIncDecDbl(1.0),MuiStyle1.intWidth * 6/8,
		 1078001696);
	    ni_maxclk = new MuiNumInput (this,fras,"Max Clock",
		  	 "ACG Max Pixel Clock",
		 new RefDblVar (this.parms.maxclk),
		 new MoiConstraintDblFreq (
		    25.0,70.0),
		 new MoiStrDblFreq (102,3,MuiStyle1.intWidth,
		 1572864,1048576,1048576),
		 new MoiIncDecDbl(1.0),MuiStyle1.intWidth * 6/8,
		 1078001696);
	    ni_maxclk.setTip (fras,
		 "Maximum value of pixel clock set by AGC when the current image is too bright.");
	    ni_minclk.setTip (fras,
		 "Minimum value of gain set by AGC when the current image is too dark.");
	    btn_advanced = new MuiButton(this,fras,
		 "Advanced >>","AGC Advanced",
		 MuiStyle1.intWidth,64);
	    btn_standard = new MuiButton(this,fras,
		 "<< Standard","AGC Standard",
		 MuiStyle1.intWidth,64);

	    // Advanced view. GridBagConstraints.RELATIVE in the row position stacks each control below
	    // the previous one in a single column. It holds the base-class controls followed by the
	    // gain and exposure limits.
	    MuiPanel pan_parms = new MuiPanel (new GridBagLayout());
	    AwtX.gridBagAdd (pan_parms,
		 0,GridBagConstraints.RELATIVE,1,1,
		 GridBagConstraints.CENTER,
		 lst_statistic);
	    AwtX.gridBagAdd (pan_parms,
		 0,GridBagConstraints.RELATIVE,1,1,
		 GridBagConstraints.CENTER,
		 ni_target);
	    AwtX.gridBagAdd (pan_parms,
		 0,GridBagConstraints.RELATIVE,1,1,
		 GridBagConstraints.CENTER,
		 lst_hysteresis);
	    AwtX.gridBagAdd (pan_parms,
		 0,GridBagConstraints.RELATIVE,1,1,
		 GridBagConstraints.CENTER,
		 lst_aoisample);
	    AwtX.gridBagAdd (pan_parms,
		 0,GridBagConstraints.RELATIVE,1,1,
		 GridBagConstraints.CENTER,
		 ni_accelerator);
	    AwtX.gridBagAdd (pan_parms,
		 0,GridBagConstraints.RELATIVE,1,1,
		 GridBagConstraints.CENTER,
		 ni_updatetime);
	    AwtX.gridBagAdd (pan_parms,
		 0,GridBagConstraints.RELATIVE,1,1,
		 GridBagConstraints.CENTER,
		 ni_updatefield);
	    AwtX.gridBagAdd (pan_parms,
		 0,GridBagConstraints.RELATIVE,1,1,
		 GridBagConstraints.CENTER,
		 ni_mingain);
	    AwtX.gridBagAdd (pan_parms,
		 0,GridBagConstraints.RELATIVE,1,1,
		 GridBagConstraints.CENTER,
		 ni_maxgain);
      AwtX.gridBagAdd (pan_parms,
     0,GridBagConstraints.RELATIVE,1,1,
     GridBagConstraints.CENTER,
		 ni_minexp);
	    AwtX.gridBagAdd (pan_parms,
		 0,GridBagConstraints.RELATIVE,1,1,
		 GridBagConstraints.CENTER,
		 ni_maxexp);

	    // Holds on_mode from the base class at the top of the panel.
	    MuiBoxN on_aoi = new MuiBoxN (fras,"",new GridBagLayout(),3473408);
	    AwtX.gridBagAdd (on_aoi,
		 0,GridBagConstraints.RELATIVE,1,1,
		 GridBagConstraints.CENTER,
		 on_mode,MuiStyle.getScaledVerticalInsets(0,75));
	    
	    // Standard view: the base-class statistic and target widgets, then the control toggles and
	    // the priority list.
	    MuiBoxN pan_params = new MuiBoxN ( fras,"",new GridBagLayout(),3473408);
	    AwtX.gridBagAdd (pan_params,
		 0,GridBagConstraints.RELATIVE,1,1,
		 GridBagConstraints.CENTER,GridBagConstraints.NONE,
		 lst_statistic2);
	    AwtX.gridBagAdd (pan_params,
		 0,GridBagConstraints.RELATIVE,1,1,
		 GridBagConstraints.CENTER,GridBagConstraints.NONE,
		 ni_target2);
      AwtX.gridBagAdd (pan_params,
     0,GridBagConstraints.RELATIVE,1,1,
     GridBagConstraints.CENTER,
		 gon_control,MuiStyle.getScaledVerticalInsets(25));
	    AwtX.gridBagAdd (pan_params,
		 0,GridBagConstraints.RELATIVE,1,1,
		 GridBagConstraints.CENTER,GridBagConstraints.NONE,
		 lst_priority,MuiStyle.getScaledVerticalInsets(25));

	    // Keys pair up in opposite order: while flp_parms shows "s", flp_btn shows "a" (the
	    // advanced button), and muiAction always flips both together.
	    flp_btn = new MuiFlip ();
	    flp_btn.add("a",btn_advanced);
	    flp_btn.add("s",btn_standard);
	    flp_parms = new MuiFlip ();
	    flp_parms.add ("s",pan_params);
	    flp_parms.add ("a",new MuiScrollPanel (pan_parms,
		 0,3));
			
	    this.swingSetLayout (new BorderLayout());
	    this.swingAdd ("North",on_aoi);
	    this.swingAdd ("Center",flp_parms);
	    this.swingAdd ("South",new MuiBorderPanel (btn_aoi,null,null,null,flp_btn));

	    // Run last so the first enabled state of the limit fields matches the control bits of the
	    // parms copy.
	    setMuiDisable ();
	}

    public void dispose() {
	    // Saves the edited parms as the keeper before base cleanup, so the next panel's
	    // getKeeperCopy starts from these values.
	    PIXCIDXXV403AGCParms.setKeeper (parms);
	    super.dispose();
	}

    protected void finalize() 
	   throws Throwable 
	{
	    super.finalize();
	}

    /**
     * active comes from the base class. Example: with control = GAIN, both gain limits are enabled
     * and both exposure limits are disabled. The null check skips widget updates when these fields
     * have not been created yet.
     */
    public void setMuiDisable () {
	    if (ni_mingain != null) {
	        lst_priority.setActive ( active,0 );
	        gon_control.setActive ( active ,0);
	        ni_mingain.setActive ( 
	    	   active && (parms.control & PIXCIDXXV403AGCParms.GAIN) != 0,0);
	        ni_maxgain.setActive ( 
	    	   active && (parms.control & PIXCIDXXV403AGCParms.GAIN) != 0,0);
	        ni_minexp.setActive ( 
	    	   active && (parms.control & PIXCIDXXV403AGCParms.EXPOSURE) != 0,0);
	        ni_maxexp.setActive ( 
	    	   active && (parms.control & PIXCIDXXV403AGCParms.EXPOSURE) != 0,0);

	        ni_minclk.setActive ( 
	    	   active && (parms.control & PIXCIDXXV403AGCParms.PIXELCLK) != 0,0);
	        ni_maxclk.setActive ( 
	    	   active && (parms.control & PIXCIDXXV403AGCParms.PIXELCLK) != 0,0);
	    }
	    super.setMuiDisable();
	}

    protected void getMuiInput (Object obj) 
	{
	    // Each widget's bound variable is read back into parms before the base class reads its own
	    // widgets.
	    parms.mingain = ((RefDbl) ni_mingain.getTheVar()).get();
	    parms.maxgain = ((RefDbl) ni_maxgain.getTheVar()).get();
	    parms.minexp = ((RefDbl) ni_minexp.getTheVar()).get();
	    parms.maxexp = ((RefDbl) ni_maxexp.getTheVar()).get();
	    parms.minclk = ((RefDbl) ni_minclk.getTheVar()).get();
	    parms.maxclk = ((RefDbl) ni_maxclk.getTheVar()).get();
	    parms.control = gon_control.getTheVar().get();
	    parms.priority = lst_priority.getTheVar().get();
	    super.getMuiInput(obj);
	}

    public void muiAction (Object o,Object arg,Object extra) {
	    if (o.equals (btn_advanced)) {
	        flp_parms.setFlip ("a");
	        flp_btn.setFlip ("s");
	    } else if (o.equals (btn_standard)) {
	        flp_parms.setFlip ("s");
	        flp_btn.setFlip ("a");
	    } else if (o.equals (on_mode) ) {
	        // With no open or offline channel, the error names the serial settings by their GUI
	        // name, and on_mode is reset to 0 so AGC stays off.
	        if (!cam_ctrl.isChannelOpenOrOffline()) {
		        ErrLog.postError ((Component)this,
						    new Frase(StringX.format(mesgNeeds232.string(),rs232parms.guiName())));
		        on_mode.updateVar (0);
	        }
	        else {
	            // A value of 1 means on. setMuiDisable follows so the field states track the new
	            // on/off state.
	            setOnOff (on_mode.getTheVar ().get () == 1, true);
	            setMuiDisable();
	        }
	    } else {
	        super.muiAction(o,arg,extra);
	    }
	}

    /**
     * Performs one AGC step when target and statistic differ by more than hysteresis. Parameters are tried in
     * priority order, and the first one that moves by at least one step ends the search.
     */
    public void run1 (double statistic,double target,double hysteresis,double accelerator) {
	    if ( Math.abs(target - statistic) > hysteresis ) {
			// compute new paremeter and check on limits
	        SiliconVideoV403State mins_state = cam_ctrl.getMinState(cam_state);
	        SiliconVideoV403State maxs_state = cam_ctrl.getMaxState(cam_state);
	        SiliconVideoV403State atom_state = cam_ctrl.getAtomState(cam_state);

	        SiliconVideoV403State state1 = null,state2 = null;
	        // The clock step used below is 0.5, whatever getAtomState returned.
	        atom_state.pixelClkFreq = 0.5;

	        // Each value starts at the current camera value and changes only if its case runs. The
	        // apply test at the end compares each one with cam_state.
	        double new_gain = cam_state.gaingang;
	        double new_freq = cam_state.pixelClkFreq;
	        double new_exp = cam_state.exposure;
	        // scale is -1 when target is below statistic and +1 otherwise. prop is 0 when statistic is not
	        // positive, which forces single-step moves below.
	        double scale = target < statistic ? -1 : 1;
	        // Example: target 50 and statistic 25 give scale = +1 and prop = 2.
	        double prop = statistic > 0 ? target / statistic : 0;
	        // When brightening, priority bytes are read low to high; when darkening, high to low.
	        // With 0x020801 the brightening order is GAIN, PIXELCLK, EXPOSURE and the darkening
	        // order is EXPOSURE, PIXELCLK, GAIN. A byte matching no case ends the search.
	        idle:
	        for (int i = 0; i < 3; i++) {
	    	   int control = (scale > 0 ? parms.priority >> (i * 8) : 
					    parms.priority >> ((2 - i) * 8) ) & 0xff;
	    	   switch (control) {
		    	   case PIXCIDXXV403AGCParms.GAIN:
		       		    if ((parms.control & PIXCIDXXV403AGCParms.GAIN) != 0) {
			       	   // The next camera gain steps up and down. They stay set after the loop and
			       	   // feed the apply test.
			       	   state1 = cam_ctrl.getIncState(cam_state,1);
			       	   state2 = cam_ctrl.getDecState(cam_state,1);
			       	   // The gain change is 6 per doubling of prop. For example, prop = 2 gives
			       	   // dit = 6, and accelerator = 1 gives rdit = 3.
			       	   double dit = 6 * Math.log(prop) /Math.log(2);
			       	   double rdit = dit * (accelerator / 2);
			       	   // When prop, accelerator or the current gain give no usable scale, or the
			       	   // proportional move lands past the next camera step, the gain snaps to that
			       	   // step. Otherwise the gain moves by rdit.
			       	   new_gain = prop == 0 || accelerator == 0 || new_gain <= 1 ||
						       (dit > cam_state.gaingang && new_gain + dit >= state1.gaingang ||
						       dit < cam_state.gaingang && new_gain + dit <= state2.gaingang) &&
						       (rdit > cam_state.gaingang && new_gain + rdit < state1.gaingang ||
						       rdit < cam_state.gaingang && new_gain + rdit > state2.gaingang)
							    ? ( scale > 0 ? state1.gaingang : state2.gaingang )
							    : new_gain + rdit;
			       	   // User limits are applied first and camera limits last, so the camera range
			       	   // wins whenever the two conflict.
			       	   new_gain = Math.max (parms.mingain,Math.min(parms.maxgain,new_gain));
			       	   new_gain = Math.max (mins_state.gaingang,
						       Math.min(maxs_state.gaingang,new_gain));
			       	   // Stops once the gain has reached the next step in the direction of change;
			       	   // the 0.9999 and 1.0001 factors absorb rounding. Otherwise the next
			       	   // parameter in priority order is tried.
			       	   if ( scale > 0 && new_gain >= state1.gaingang * 0.9999 ||
				   		    scale < 0 && new_gain <= state2.gaingang * 1.000100010001 )
				    	break idle;
		        }
		    break;
		    case PIXCIDXXV403AGCParms.EXPOSURE:
			    if ((parms.control & PIXCIDXXV403AGCParms.EXPOSURE) != 0) {
				    // Proportional change. Example: exposure 10, prop 2, scale +1 and accelerator
				    // 2 give dit = 10 and rdit = 10, so new_exp = 20. Darkening with prop 0.5
				    // gives dit = 5 and new_exp = 5.
				    double dit = new_exp * (scale > 0 ? prop - 1 : 1 - prop);
				    double rdit = dit * (accelerator / 2);
				    // Falls back to a single atom step in the direction of scale when prop,
				    // accelerator or the exposure is zero, or when the scaled move is under one
				    // step but the full move is not.
				    new_exp =  prop == 0 || accelerator == 0 || new_exp == 0 ||
		     				     Math.abs (dit - new_exp) >= atom_state.exposure &&
		     				     Math.abs (rdit - new_exp) < atom_state.exposure
			 				? new_exp + scale * atom_state.exposure
			 				: new_exp + scale * rdit;
				    new_exp = Math.max (parms.minexp,Math.min(parms.maxexp,new_exp));
				    new_exp = Math.max (mins_state.exposure,
		   					    Math.min(maxs_state.exposure,new_exp));
				    // Stops the search only if the exposure moved by at least one atom step;
				    // smaller changes let the next parameter try.
				    if (Math.abs (new_exp - cam_state.exposure) >= atom_state.exposure * .9999)
						break idle;
			    }
			    break;
			case PIXCIDXXV403AGCParms.PIXELCLK:
			    if ((parms.control & PIXCIDXXV403AGCParms.PIXELCLK) != 0) {
			        // Works on the clock period 1/new_freq. In the fallback branch the clock drops
			        // by one step when brightening and rises by one step when darkening.
			        double dit = (1 / new_freq) * 
						    (scale > 0 ? prop - 1 : 1 - prop);
			        double rdit = dit * (accelerator / 2);
			        new_freq = prop == 0 || accelerator == 0 ||
			     		   Math.abs ((1 / new_freq) - dit) >= atom_state.pixelClkFreq &&
			     		   Math.abs ((1 / new_freq) - rdit) < atom_state.pixelClkFreq
			 				? new_freq - scale * atom_state.pixelClkFreq
			 				: new_freq +  1.0 / ((1.0 / new_freq) + (1.0 / rdit) * scale);
			            new_freq = Math.max (parms.minclk,Math.min(parms.maxclk,new_freq));
			            new_freq = Math.max (mins_state.pixelClkFreq,
				   		        Math.min(maxs_state.pixelClkFreq,new_freq));
				    	if (Math.abs (new_freq - cam_state.pixelClkFreq) >= atom_state.pixelClkFreq * .9999)
						break idle;
			    }
			    break;
			default:
			    break idle;
	    	}
	        }
			// if the state has been updated then modify the camera parameters
	        if (state1 != null && cam_state.gaingang < maxs_state.gaingang * 0.9999 && new_gain >= state1.gaingang * 0.9999 ||
	    	   state2 != null && cam_state.gaingang > mins_state.gaingang * 1.000100010001 && new_gain <= state2.gaingang * 1.000100010001 ||
	    	   Math.abs (new_freq - cam_state.pixelClkFreq) > atom_state.pixelClkFreq * .9999 ||
	    	   Math.abs (new_exp - cam_state.exposure) >= atom_state.exposure * .9999
	        ) {
				cam_state.gaingang = new_gain;
				cam_state.exposure = new_exp;
				cam_state.pixelClkFreq = new_freq;
				// Constraints are applied to cam_state before setCameraState sends it to the
				// camera.
				cam_ctrl.setStateConstraints (cam_ctrl.ni_gaingang,cam_state);
				cam_ctrl.setCameraState (cam_state,102);
	        }
	    }
	}
}
