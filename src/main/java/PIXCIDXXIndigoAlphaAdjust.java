/*
 * Builds the adjust window for one capture unit. The adjust state, camera state and RS232 parms
 * come from the static PIXCIDXXIndigoAlphaParms keeper, or are made fresh depending on the option
 * bits. Both states are edited as clones through an IndigoAlphaControl, and dispose stores them
 * back. The widget and format overrides check the state type and defer to the base panel.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXIndigoAlphaAdjust extends XCAPCaptureAdjustPanel implements MuiInputee
{
   /**
    * This is read once when the panel is built, so a keeper later swapped by setParmsSaveee is not
    * seen here. Every slot access is indexed by getUnitID(), so unit IDs must stay within 0 to 15.
    */
   final PIXCIDXXIndigoAlphaParms keeper = PIXCIDXXIndigoAlphaParms.keeper;
   /**
    * Same object as the base class's captadjparms, so edits made by the base panel land here too.
    */
   PIXCIDXXIndigoAlphaState adjstate;
   CameraControlRS232 pan_camctrl;

   int submodel;

   MuiCard card, card0;

   /**
    * Kept as a field because snapExsyncParameters reads it after construction.
    */
   MuiBoxN box_trig;

   public PIXCIDXXIndigoAlphaAdjust(MuiFrame frame, Kpxlib kpxlib, VideoImageObj obj, ImageVorkerVideo capt, int options, int submodel, String label) {
      super(frame, kpxlib, obj, capt, true, options);
      this.submodel = submodel;

      // Saved state is used only when option bit 1 is clear and the slot is filled. For example,
      // options 5 ignores the saved adjust and camera state and also resets the RS232 parms
      // through bit 4.
      if ((options&1)==0 && keeper.adjstate[getUnitID()] != null) captadjparms = adjstate = (PIXCIDXXIndigoAlphaState) keeper.adjstate[getUnitID()].clone();
      else adjstate = (PIXCIDXXIndigoAlphaState) (captadjparms = new PIXCIDXXIndigoAlphaState());
      if ((options&1)!=0 || keeper.camstate[getUnitID()] == null) keeper.camstate[getUnitID()] = new IndigoAlphaState();
      if ((options&4)!=0 || keeper.rs232parm[getUnitID()] == null)
         keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
      // Edits go to this clone; the keeper's camera state changes only in dispose.
      camstate = (IndigoAlphaState) keeper.camstate[getUnitID()].clone();

      MoiFrases frases = new MoiFrases(getClass());

      // Unlike the states, the keeper's RS232 parms object is passed here without cloning.
      camctrl = pan_camctrl = new IndigoAlphaControl(this, (IndigoAlphaState) camstate, keeper.rs232parm[getUnitID()], label, "Alpha", (options&0x40)!=0 ? CameraControlPanel.NOSHOWANDTELL : 0);

      getMuiInput(null); 
      setMuiDisable(camstate);

      box_trig = new MuiBoxN(frases, "Trigger", new GridBagLayout(), 3407872);

      MuiBoxN box_res = new MuiBoxN(frases, "Resolution", new GridBagLayout(), 3407872);
      AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());
      AwtX.gridBagAdd(box_res, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

      card0 = new MuiCard(393216);
      card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
      card0.addCard(frases, "Res", "Capt Res", box_res);

      card = new MuiCard(1310720);
      card.addCard(frases, "Capt", new MuiBox1(frases,  "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
      card.addCard(frases, "Preset", pan_saved);

      swingSetLayout(new BorderLayout());
      swingAdd("Center", new MuiBox1(label, pan_camctrl));
      // The title is the board name when no image object is given, otherwise the name of the
      // unit's configured model.
      swingAdd("West", new MuiBox1(obj == null ? kpxlib.getBoardName() : kpxlib.modelName(kpxlib.getConfModel(obj.getUnitID()), true), card));
      pack(); 
      setDefaultLocation(); 
      setVisible(true);
      // with option 0x40 the hooks are set later via setHooks()
      if ((options&0x40)==0) super.setHooks();
   }

   /**
    * With option 0x40, this runs the control's showAndTell, which construction passed
    * NOSHOWANDTELL for, and then installs the base hooks.
    */
   protected void setHooks() {
      if ((_options&0x40)!=0 && pan_camctrl instanceof IndigoAlphaControl) ((IndigoAlphaControl) pan_camctrl).showAndTell();
      super.setHooks();
   }

   /**
    * Saves the camera state, the RS232 parms and a clone of the adjust state into the unit's slots
    * while the control is still alive. It then disposes the control and finally the base panel.
    */
   public void dispose() {
      if (pan_camctrl != null) {
         // If the control returns another state type, the keeper keeps its previous camera state.
         try { keeper.camstate[getUnitID()] = (IndigoAlphaState) pan_camctrl.getCameraState(); } 
            catch (ClassCastException ignore) {}
         keeper.rs232parm[getUnitID()] = (RS232SerialControlParms) pan_camctrl.getRS232Parms();
         // Cloned so the stored state does not alias the panel's working object.
         keeper.adjstate[getUnitID()] = (PIXCIDXXIndigoAlphaState) adjstate.clone();
      }
      if (pan_camctrl != null) pan_camctrl.dispose();
      super.dispose();
   }

   public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }
	
   protected void snapExsyncParameters(RefString ret, Object[] args) { snapParameters(ret, args, box_trig); }

   void getMuiInput(Object target) { 
      super.getMuiInput(target);
   }

   void setMuiInput() { 
      super.setMuiInput();
   }

   void setMuiDisable(CameraState camstate, Kpxvidstate selfstate) {
      // The cast throws ClassCastException for a state of another type before the base call runs.
      IndigoAlphaState cs = (IndigoAlphaState) camstate;
      super.setMuiDisable(camstate, selfstate);
   }

   void setMuiConstraints(CameraState camstate, Kpxvidstate selfstate) {
      IndigoAlphaState cs = (IndigoAlphaState) camstate;
      super.setMuiConstraints(camstate, selfstate);
   }

   void formatToCameraAndWidgets(CameraState camstate, Kpxvidstate selfstate) {
      IndigoAlphaState cs = (IndigoAlphaState) camstate;
      super.formatToCameraAndWidgets(camstate, selfstate);
   }

   void cameraToFormatAndWidgets(CameraState camstate, Kpxvidstate selfstate) {
      IndigoAlphaState cs = (IndigoAlphaState) camstate;
      super.cameraToFormatAndWidgets(camstate, selfstate);
   }

   void widgetsToCameraAndFormat(CameraState camstate, Kpxvidstate selfstate, Object target) {
      IndigoAlphaState cs = (IndigoAlphaState) camstate;
      super.widgetsToCameraAndFormat(camstate, selfstate, target);
   }

   public void muiAction(Object target, Object actionid, Object moreparms) {
      // Input widgets are read into state before the base handler acts; moreparms is not passed
      // on.
      if (target instanceof MuiInput) getMuiInput(target); 
      super.muiAction1(target, actionid);
   }

}
