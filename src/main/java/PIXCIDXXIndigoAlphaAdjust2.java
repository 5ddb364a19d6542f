/*
 * Builds the same per-unit adjust window as PIXCIDXXIndigoAlphaAdjust. The states and RS232 parms
 * come from the static PIXCIDXXIndigoAlphaParms keeper or are made fresh depending on the option
 * bits, the states are edited as clones through an IndigoAlphaControl, and dispose stores them
 * back. It reads PIXCIDXXIndigoAlphaParms.keeper at each use and keeps the trigger box local. It
 * also skips setDefaultLocation and installs hooks at the end of the constructor whatever the
 * options.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class PIXCIDXXIndigoAlphaAdjust2 extends XCAPCaptureAdjustPanel implements MuiInputee
{
   /**
    * Shared with the base class as captadjparms, so base-panel edits and the copy saved in dispose
    * come from one object.
    */
   PIXCIDXXIndigoAlphaState adjstate;
   CameraControlRS232 pan_camctrl;

   int submodel;

   MuiCard card, card0;

   public PIXCIDXXIndigoAlphaAdjust2(MuiFrame frame, Kpxlib kpxlib, VideoImageObj obj, ImageVorkerVideo capt, int options, int submodel, String label) {
      super(frame, kpxlib, obj, capt, true, options);
      this.submodel = submodel;

      // Saved state is used only when option bit 1 is clear and the unit's slot is filled. For
      // example, options 1 or an empty slot gives a new default state.
      if ((options&1)==0 && PIXCIDXXIndigoAlphaParms.keeper.adjstate[getUnitID()] != null) captadjparms = adjstate = 
            (PIXCIDXXIndigoAlphaState) (PIXCIDXXIndigoAlphaParms.keeper.adjstate[getUnitID()].clone());
      else adjstate = (PIXCIDXXIndigoAlphaState) (captadjparms = new PIXCIDXXIndigoAlphaState());
      // Bit 1 also replaces the stored camera state, so the control starts from defaults.
      if ((options&1)!=0 || PIXCIDXXIndigoAlphaParms.keeper.camstate[getUnitID()] == null)
         PIXCIDXXIndigoAlphaParms.keeper.camstate[getUnitID()] = new IndigoAlphaState();
      // Bit 4 alone resets only the RS232 parms; saved states are still used.
      if ((options&4)!=0 || PIXCIDXXIndigoAlphaParms.keeper.rs232parm[getUnitID()] == null)
         PIXCIDXXIndigoAlphaParms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
      // The panel edits this clone; the keeper slot changes only when dispose writes back.
      camstate = (IndigoAlphaState) PIXCIDXXIndigoAlphaParms.keeper.camstate[getUnitID()].clone();

      MoiFrases frases = new MoiFrases(getClass());

      // The keeper's RS232 parms object is passed without cloning.
      camctrl = pan_camctrl = new IndigoAlphaControl(this, (IndigoAlphaState) camstate, PIXCIDXXIndigoAlphaParms.keeper.rs232parm[getUnitID()], label, "Alpha", (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

      getMuiInput(null); 
      setMuiDisable(camstate);

      MuiBoxN box_trig = new MuiBoxN(frases, "Trigger", new GridBagLayout(), 3407872);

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
      // The board name titles the box when there is no image object; otherwise the unit's
      // configured model name is used.
      swingAdd("West", new MuiBox1(obj == null ? kpxlib.getBoardName() : kpxlib.modelName(kpxlib.getConfModel(obj.getUnitID()), true), card));
      pack(); 
      setVisible(true);
      super.setHooks();
   }

   /**
    * Writes the camera state, the RS232 parms and an adjust-state clone to the unit's slots before
    * disposing the control, then disposes the base panel.
    */
   public void dispose() {
      if (pan_camctrl != null) {
         // A state of another type leaves the previously stored camera state in place.
         try { PIXCIDXXIndigoAlphaParms.keeper.camstate[getUnitID()] = (IndigoAlphaState) pan_camctrl.getCameraState(); } 
            catch (ClassCastException ignore) {}
          PIXCIDXXIndigoAlphaParms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms) pan_camctrl.getRS232Parms();
          PIXCIDXXIndigoAlphaParms.keeper.adjstate[getUnitID()] = (PIXCIDXXIndigoAlphaState) adjstate.clone();
      }
      if (pan_camctrl != null) pan_camctrl.dispose();
      super.dispose();
   }

   public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }
	
   void getMuiInput(Object target) { 
      super.getMuiInput(target);
   }

   void setMuiInput() { 
      super.setMuiInput();
   }

   void setMuiDisable(CameraState camstate, Kpxvidstate selfstate) {
      // Each of these overrides casts to IndigoAlphaState, which throws ClassCastException for any
      // other state, then defers to the base method.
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

   public void muiAction(Object target, Object actionid, Object extra) {
      // Reads input widgets into state before the base handler runs; extra is not forwarded.
      if (target instanceof MuiInput) getMuiInput(target); 
      super.muiAction1(target, actionid);
   }

}
