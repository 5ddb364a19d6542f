/*
 * Builds the automatic gain control panel for a Redlake ES-11000 camera and runs its control step.
 * The constructor binds widgets to a parameter copy held by the base panel and lays out a standard
 * view and an advanced view. getMuiInput copies widget values back into that copy. run1 takes a
 * measured statistic and its target, steps gain and integration for every camera head within the
 * user and camera limits, then sends the shared camera state to the camera once. dispose stores
 * the parameters as the saved keeper, so the next panel starts from them.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
 * ImageVorkerVideo aec control for Redlake ES-11000 GUI
 * PIXCIDXXRedlakeES11000AGCPanel - GUI side
 */
class PIXCIDXXRedlakeES11000AGCPanel extends PIXCIDXXAGCPanel {
   protected PIXCIDXXRedlakeES11000Adjust2 adjust;
   protected RedlakeES11000State cam_state;
   protected RedlakeES11000Control cam_ctrl;
   protected PIXCIDXXRedlakeES11000AGCParms parms;
   protected SerialControlParms rs232parms;
   
   protected MuiFlip flp_parms, flp_btn;
   protected MuiButton btn_advanced, btn_standard;
   protected MuiNumInput ni_minexp, ni_maxexp, ni_mingain, ni_maxgain;
   protected MuiGOnInput gon_control;
   protected MuiListInput lst_priority;

   @SuppressWarnings("unchecked")
   public PIXCIDXXRedlakeES11000AGCPanel (PIXCIDXXRedlakeES11000Adjust2 adjust,
      RedlakeES11000State cam_state, RedlakeES11000Control cam_ctrl,
      PIXCIDXXRedlakeES11000AGCParms parms, SerialControlParms rs232parms)
   {
      // The base panel is given a clone of the saved keeper, so edits stay private to this panel
      // until dispose stores them back.
      super (adjust.pxlib, adjust.imageobj, adjust.imagevorker, cam_ctrl,
         (PIXCIDXXRedlakeES11000AGCParms)PIXCIDXXRedlakeES11000AGCParms.getKeeperCopy(), 2);
      this.adjust = adjust;
      this.cam_state = cam_state;
      this.cam_ctrl = cam_ctrl;
      this.rs232parms = rs232parms;

      // this.parms is the same object the base class holds, typed to this subclass so its extra
      // fields can be read and written.
      this.parms = (PIXCIDXXRedlakeES11000AGCParms)super.parms;
      MoiFrases frases = new MoiFrases (this.getClass());
      // Low byte: adjusted first for too dark images; high byte: adjusted second
      lst_priority = new MuiListInput (this, new RefIntVar (this.parms.priority), 
         frases, "AGC Adjust Priority", "AGC Adjust Priority", MuiStyle1.intWidth, true,
         32);
      // Each item packs two control codes, one in the low byte and one in the high byte:
      // Gain/Integ. is 1 | 2<<8 = 0x201, and Integ./Gain is 2 | 1<<8 = 0x102, which is the
      // parameter default.
      lst_priority.addItem (frases, "Gain/Integ.", PIXCIDXXRedlakeES11000AGCParms.GAIN | PIXCIDXXRedlakeES11000AGCParms.EXPOSURE << 8);
      lst_priority.addItem (frases, "Integ./Gain", PIXCIDXXRedlakeES11000AGCParms.EXPOSURE | PIXCIDXXRedlakeES11000AGCParms.GAIN << 8);
      lst_priority.fixVar();
      lst_priority.setTip (frases, "For an image which is too dark, whether the gain or the "
         + "integration is adjusted first.  The opposite is done for images which are too bright.");

      // Each bit of control enables one adjustment; with both bits set, AGC may change gain and
      // integration in the same step.
      gon_control = new MuiGOnInput (this, new RefIntVar (
         this.parms.control), true, 131120);
      gon_control.addItem (frases, "AGC Adjusts Gain", "AGC Adjusts Gain", 
         PIXCIDXXRedlakeES11000AGCParms.GAIN, PIXCIDXXRedlakeES11000AGCParms.GAIN, true);
      gon_control.addItem (frases, "AGC Adjusts Integ.", "AGC Adjusts Integration", 
         PIXCIDXXRedlakeES11000AGCParms.EXPOSURE, PIXCIDXXRedlakeES11000AGCParms.EXPOSURE, true);
      gon_control.setTip (frases, "AGC will operate by adjusting the camera's gain.",
         PIXCIDXXRedlakeES11000AGCParms.GAIN, PIXCIDXXRedlakeES11000AGCParms.GAIN);
      gon_control.setTip (frases, "AGC will operate by adjusting the camera's integration.",
         PIXCIDXXRedlakeES11000AGCParms.EXPOSURE, PIXCIDXXRedlakeES11000AGCParms.EXPOSURE);
      
      // Min gain may be negative, while max gain and both integration limits are bounded below by
      // zero.
      ni_mingain = new MuiNumInput (this, frases, "Min Gain",
         "ACG Min Gain", new RefDblVar (this.parms.mingain),
         new MoiConstraintDbl (-Float.MAX_VALUE, Float.MAX_VALUE), 
         new MoiStrDbl (102,1,MuiStyle1.intWidth), new MoiIncDecDbl (1.0F), MuiStyle1.intWidth*6/8,
         1078001696);
      ni_maxgain = new MuiNumInput (this, frases, "Max Gain",
         "ACG Max Gain", new RefDblVar (this.parms.maxgain),
         new MoiConstraintDbl (0.0F, Float.MAX_VALUE), 
         new MoiStrDbl (102,1,MuiStyle1.intWidth), new MoiIncDecDbl (1.0F), MuiStyle1.intWidth*6/8,
         1078001696);
      ni_maxgain.setTip (frases, "Maximum value of gain set by AGC when the current image is too dark.");
      ni_mingain.setTip (frases, "Minimum value of gain set by AGC when the current image is too bright.");
      ni_minexp = new MuiNumInput (this, frases, "Min Integration",
         "ACG Min Integration", new RefDblVar (this.parms.minexp),
         new MoiConstraintDblTime (0.0F, Float.MAX_VALUE), 
         new MoiStrDblTime (102,1,MuiStyle1.intWidth, 7, 2, 2), new MoiIncDecDbl (1.0F), MuiStyle1.intWidth*6/8,
         1078001696);
      ni_maxexp = new MuiNumInput (this, frases, "Max Integration",
         "ACG Max Integration", new RefDblVar (this.parms.maxexp),
         new MoiConstraintDblTime (0.0F, Float.MAX_VALUE), 
         new MoiStrDblTime (102,1,MuiStyle1.intWidth, 7, 2, 2), new MoiIncDecDbl (1.0F), MuiStyle1.intWidth*6/8,
         1078001696);
      ni_maxexp.setTip (frases, "Maximum value of integration set by AGC when the current image is too dark.");
      ni_minexp.setTip (frases, "Minimum value of integration set by AGC when the current image is too bright.");

      btn_advanced = new MuiButton (this, frases, "Advanced >>", "AGC Advanced", MuiStyle1.intWidth,
         64);
      btn_standard = new MuiButton (this, frases, "<< Standard", "AGC Standard", MuiStyle1.intWidth, 
         64);
         
      // Advanced button switches to this panel
      MuiPanel advparms = new MuiPanel (new GridBagLayout());
      // The advanced view stacks the inherited base widgets, then the four limit fields, one per
      // row.
      AwtX.gridBagAdd (advparms, 0,-1,1,1,GridBagConstraints.CENTER, lst_statistic);
      AwtX.gridBagAdd (advparms, 0,-1,1,1,GridBagConstraints.CENTER, ni_target);
      AwtX.gridBagAdd (advparms, 0,-1,1,1,GridBagConstraints.CENTER, lst_hysteresis);
      AwtX.gridBagAdd (advparms, 0,-1,1,1,GridBagConstraints.CENTER, lst_aoisample);
      AwtX.gridBagAdd (advparms, 0,-1,1,1,GridBagConstraints.CENTER, ni_accelerator);
      AwtX.gridBagAdd (advparms, 0,-1,1,1,GridBagConstraints.CENTER, ni_updatetime);
      AwtX.gridBagAdd (advparms, 0,-1,1,1,GridBagConstraints.CENTER, ni_updatefield);
      AwtX.gridBagAdd (advparms, 0,-1,1,1,GridBagConstraints.CENTER, ni_mingain);
      AwtX.gridBagAdd (advparms, 0,-1,1,1,GridBagConstraints.CENTER, ni_maxgain);
      AwtX.gridBagAdd (advparms, 0,-1,1,1,GridBagConstraints.CENTER, ni_minexp);
      AwtX.gridBagAdd (advparms, 0,-1,1,1,GridBagConstraints.CENTER, ni_maxexp);

      MuiBoxN chk1 = new MuiBoxN (frases, "",
         new GridBagLayout(), 3473408);
      AwtX.gridBagAdd (chk1, 0,-1,1,1,GridBagConstraints.CENTER, on_mode, MuiStyle.getScaledVerticalInsets (0,75));

      MuiBoxN chk2 = new MuiBoxN (frases, "",
         new GridBagLayout(), 3473408);
      AwtX.gridBagAdd (chk2, 0,-1,1,1,GridBagConstraints.CENTER,GridBagConstraints.NONE, lst_statistic2);
      AwtX.gridBagAdd (chk2, 0,-1,1,1,GridBagConstraints.CENTER,GridBagConstraints.NONE, ni_target2);
      AwtX.gridBagAdd (chk2, 0,-1,1,1,GridBagConstraints.CENTER,gon_control, MuiStyle.getScaledVerticalInsets (50));
      AwtX.gridBagAdd (chk2, 0,-1,1,1,GridBagConstraints.CENTER,GridBagConstraints.NONE, lst_priority, MuiStyle.getScaledVerticalInsets (50));

      // muiAction keeps the two flips opposite: parameter card a is paired with button card s, and
      // parameter card s with button card a, so the button always offers the view not shown.
      flp_btn = new MuiFlip();
      flp_btn.add ("a", btn_advanced);
      flp_btn.add ("s", btn_standard);
      flp_parms = new MuiFlip();
      flp_parms.add ("s", chk2);
      flp_parms.add ("a", new MuiScrollPanel (advparms, 0, 3));
  
      // Set layout
      swingSetLayout (new BorderLayout());
      swingAdd ("North", chk1);
      swingAdd ("Center", flp_parms);
      swingAdd ("South", new MuiBorderPanel (btn_aoi, null, null, null, flp_btn));

      // Sets the initial enabled states from the loaded control bits.
      setMuiDisable();
   }

   public void dispose () {
      // The keeper is replaced before base disposal, so the next panel, which clones the keeper,
      // starts from these values.
      PIXCIDXXRedlakeES11000AGCParms.setKeeper (parms);
      super.dispose();
   }

    protected void finalize() 
        throws Throwable 
    {
        super.finalize();
    }
   
   public void setMuiDisable () {
      // The subclass widgets are skipped while they are still null, since they are created only in
      // this constructor.
      if (ni_mingain != null) {
         lst_priority.setActive (active, 0);
         gon_control.setActive (active, 0);
         // Limit fields are editable only when the panel is active and their control bit is set;
         // for example, control = 2 (integration only) greys out both gain limits.
         ni_mingain.setActive (active &&
            (parms.control & PIXCIDXXRedlakeES11000AGCParms.GAIN)!=0, 0);
         ni_maxgain.setActive (active && 
            (parms.control & PIXCIDXXRedlakeES11000AGCParms.GAIN)!=0, 0);
         ni_minexp.setActive (active && 
            (parms.control & PIXCIDXXRedlakeES11000AGCParms.EXPOSURE)!=0, 0);
         ni_maxexp.setActive (active && 
            (parms.control & PIXCIDXXRedlakeES11000AGCParms.EXPOSURE)!=0, 0);
      }
      super.setMuiDisable();
   }

   protected void getMuiInput (Object source) {
      // Copies every widget value into parms before the base class reads its own inputs.
      parms.mingain = ((RefDbl)ni_mingain.getTheVar()).get();
      parms.maxgain = ((RefDbl)ni_maxgain.getTheVar()).get();
      parms.minexp = ((RefDbl)ni_minexp.getTheVar()).get();
      parms.maxexp = ((RefDbl)ni_maxexp.getTheVar()).get();
      parms.control = gon_control.getTheVar().get();
      parms.priority = lst_priority.getTheVar().get();
      super.getMuiInput (source);
   }

   public void muiAction (Object source, Object data, Object extra) {
      // Advanced shows the scrolled advanced card and swaps the button to Standard; Standard does
      // the reverse.
      if (source.equals (btn_advanced)) {
         flp_parms.setFlip ("a");
         flp_btn.setFlip ("s");
      } else if (source.equals (btn_standard)) {
         flp_parms.setFlip ("s");
         flp_btn.setFlip ("a");
      } else if (source.equals (on_mode)) {
         // Turning AGC on needs an open or offline camera channel; otherwise an error naming the
         // serial settings' GUI name is posted and the switch is forced back to 0.
         if (! cam_ctrl.isChannelOpenOrOffline()) {
            ErrLog.postError ((Component)this, Frase.format (mesgNeeds232, new Frase (rs232parms.guiName())));
            on_mode.updateVar (0);
         } else if (XxapIpr.isLiteMode (true, mesgNameAGC)) {
            on_mode.updateVar (0);
         } else {
            // A value of 1 means on; enablement is refreshed after the on/off state changes.
            setOnOff(on_mode.getTheVar().get() == 1, true);
            setMuiDisable();
         }
      } else {
         super.muiAction (source, data, extra);
      }
   }

   /**
    * Makes one AGC correction when the statistic lies further than tolerance from the target, and
    * otherwise does nothing. autoHyst scales each proportional step, and a zero autoHyst forces
    * single-atom steps.
    */
   public void run1 (double targetVal,
                     double statVal,
                     double tolerance,
                     double autoHyst) 
   {

      if (Math.abs (statVal - targetVal) > tolerance) {
         // The camera-wide min and max states bound each head's new values, and the atom state's
         // values serve as the minimum step.
         RedlakeES11000State cam_state_min = cam_ctrl.getMinState();
         RedlakeES11000State cam_state_max = cam_ctrl.getMaxState();
         RedlakeES11000State cam_state_atom = cam_ctrl.getAtomState();

         boolean newSetState = false;
      
         // Each head below infoHeads starts from its current gain and exposure in the shared
         // cam_state.
         for(int channel = 0; channel < this.cam_state.infoHeads; channel++){
            double newExposure  = cam_state.headExposure[channel];
            double newGain =cam_state.headGain[channel];

            // factors used for gain and exposure
            double curvarDir = statVal < targetVal ? -1.0 : 1.0;
            double relTarget = targetVal > 0.0 ? statVal / targetVal : 0.0;
            // The dark signal is head 0's headBright divided by IntX.mask of the bit depth.
            double dark_signal = cam_state.headBright[0]/IntX.mask(cam_state.bitDepth);
            // relcurval measures the statistic against the target after removing the dark signal;
            // for example, target 0.5, dark 0.1 and statistic 0.3 give 0.2/0.4 = 0.5. It is 0 when
            // the target does not exceed the dark signal.
            double relcurval = targetVal - dark_signal > 0.0 ? (statVal - dark_signal)/(targetVal - dark_signal) : 0;

            checkPriority:{
               // Each of the two phases reads one priority byte: below the target the high byte is
               // read first, otherwise the low byte. With 0x102 and a statistic above the target,
               // phase 0 gives 2 (integration) and phase 1 gives 1 (gain). Each case changes only
               // its own variable.
               for (int execPhase = 0; execPhase < 2; execPhase++) {
                  int priority_val = (curvarDir > 0.0 ? 
                     parms.priority >> execPhase*8 :
                     parms.priority >> (1-execPhase)*8) & 0xFF;
                  // A byte matching neither code ends both phases at once, so a zero high byte
                  // read first skips the other adjustment too.
                  switch (priority_val) {
                  case PIXCIDXXRedlakeES11000AGCParms.GAIN: 
                     if ((parms.control & PIXCIDXXRedlakeES11000AGCParms.GAIN) != 0) {
                        // gain_adj is 6 times log2 of relcurval; for example, relcurval 0.5 gives
                        // -6, and with autoHyst 0.5 the step is -6 × 0.25 = -1.5.
                        double gain_adj = 6.0*Math.log(relcurval)/Math.log(2.0);
                        double gain_step = gain_adj * (autoHyst / 2.0);
                        // A zero relcurval (whose log is negative infinity), a zero autoHyst or a
                        // zero gain falls back to one atom in the curvarDir direction.
                        if((relcurval != 0) && (autoHyst != 0) && (newGain != 0)){
                           // One atom in curvarDir's direction replaces gain_step when gain_adj
                           // differs from the current gain by at least an atom but gain_step
                           // differs by less.
                           if((Math.abs(gain_adj - newGain) >= cam_state_atom.headGain[channel]) &&
                              (Math.abs(gain_step - newGain) < cam_state_atom.headGain[channel])){
                              newGain =   newGain+(cam_state_atom.headGain[channel]*curvarDir);
                           }else{
                              newGain =   newGain+gain_step;
                           }

                        }else {
                           newGain =   newGain+(cam_state_atom.headGain[channel]*curvarDir);
                        } 
                        // The user limits apply first and the camera limits last, so the camera
                        // range wins when the two disagree.
                        newGain =   Math.max(parms.mingain, Math.min(parms.maxgain, newGain));
                        newGain =   Math.max(cam_state_min.headGain[channel], 
                                             Math.min(cam_state_max.headGain[channel], newGain));
                        if (Math.abs (newGain - cam_state.headGain[channel]) >= 0.9999*cam_state_atom.headGain[channel]) {
                        }
                     }
                     break;
                  case PIXCIDXXRedlakeES11000AGCParms.EXPOSURE:  
                     if ((parms.control & PIXCIDXXRedlakeES11000AGCParms.EXPOSURE) != 0) {
                        // integ_adj scales the current exposure by the relative error; for
                        // example, exposure 10 with relcurval 0.8 gives 10 × 0.2 = 2. With
                        // autoHyst 0.5 the step is 0.5, applied with curvarDir -1, giving 9.5.
                        double integ_adj = newExposure * (curvarDir > 0.0 ? relcurval - 1.0 : 1.0 - relcurval);
                        double integ_step = integ_adj * (autoHyst / 2.0);
                        // Exposures below 1.0, and a zero relcurval or autoHyst, use a single-atom
                        // step.
                        if((relcurval != 0) && (autoHyst != 0) && 
                           !(newExposure < 1.0)){
                           if((Math.abs(integ_adj - newExposure) >= cam_state_atom.headExposure[channel]) &&
                              (Math.abs(integ_step - newExposure) < cam_state_atom.headExposure[channel])){
                              newExposure =   newExposure + curvarDir*(cam_state_atom.headExposure[channel]);
                           }else{
                              newExposure    = (newExposure +  (integ_step*curvarDir));
                           }

                        }else {
                           newExposure    = (newExposure +  (cam_state_atom.headExposure[channel]*curvarDir));
                        } 
                        // As with gain, the user range is applied before the camera range.
                        newExposure   =  Math.max(parms.minexp, Math.min(parms.maxexp, newExposure));
                        newExposure   = Math.max(cam_state_min.headExposure[channel],
                                                 Math.min(cam_state_max.headExposure[channel], newExposure));
                        if (Math.abs (newExposure - cam_state.headExposure[channel]) >= 0.9999*cam_state_atom.headExposure[channel]) {
                        }
                     }
                     break;
                  default:
                     break checkPriority;
                  }
               } 
            }
      
            // A head is committed only if its gain or exposure moved by about one atom or more;
            // the 0.9999 factor lets an exact one-atom step pass despite floating-point rounding.
            // Both new values are written together.
            if((Math.abs (newGain - cam_state.headGain[channel]) >= 0.9999*cam_state_atom.headGain[channel])||
               (Math.abs (newExposure-cam_state.headExposure[channel]) >= 0.9999*cam_state_atom.headExposure[channel])){
               cam_state.headGain[channel] = newGain;
               cam_state.headExposure[channel] = newExposure;
               newSetState = true;
            }
         }

         // The camera is sent the state once, after all heads are done, and only if some head
         // changed; 102 is passed as given.
         if(newSetState ==  true){
            cam_ctrl.setCameraState (cam_state, 102);
         }
      }
   }
}
