/*
 * Lets the user set how many camera lines make up one captured image and hosts a serial camera
 * control panel beside the capture settings. The constructor takes per-unit state from the static
 * keeper in PIXCIDXXReticonLD2040Parms. Bit 1 or bit 4 of capflags resets that state. The
 * constructor then works on clones and builds the widgets, and dispose writes the edited state
 * back into the keeper. getMuiInput and setMuiInput move ydim between the widget and adjstate. The
 * configuration hooks cast the camera state to ReticonLD2040State and then defer to the
 * superclass.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXReticonLD2040Adjust2 extends XCAPCaptureAdjustPanel implements MuiInputee {
   /**
    * Shared with the superclass as captadjparms, so both read and write the same object; a clone
    * of it is saved to the keeper on dispose.
    */
   PIXCIDXXReticonLD2040State adjstate = null;
   MuiCard card;
   MuiCard card0;
   CameraControlRS232 pan_camctrl;
   int submodel;
   MuiNumInput ni_ydim;
	
   public PIXCIDXXReticonLD2040Adjust2(MuiFrame mf, Kpxlib kpxlib, VideoImageObj imageobj, ImageVorkerVideo imagevorker, int capflags, int submodel, String title) {
      super(mf, kpxlib, imageobj, imagevorker, true, capflags);

      this.submodel = submodel;

      // initialize keeper state
      if ((capflags & 1) != 0 || PIXCIDXXReticonLD2040Parms.keeper.camstate[getUnitID()] == null)
         PIXCIDXXReticonLD2040Parms.keeper.camstate[getUnitID()] = new ReticonLD2040State();
      // Adjustment state is fresh when bit 1 is set or nothing is stored; otherwise it is a clone,
      // so the keeper only changes when dispose stores it.
      if ((capflags & 1) != 0 || PIXCIDXXReticonLD2040Parms.keeper.adjstate[getUnitID()] == null)
         captadjparms = adjstate = new PIXCIDXXReticonLD2040State();
      else 
         captadjparms = adjstate = (PIXCIDXXReticonLD2040State)PIXCIDXXReticonLD2040Parms.keeper.adjstate[getUnitID()].clone();

      // Unlike the two states, the serial parameters are passed to the control below as the
      // keeper's own object, not a clone.
      if ((capflags & 4) != 0 || PIXCIDXXReticonLD2040Parms.keeper.rs232parm[getUnitID()] == null)
         PIXCIDXXReticonLD2040Parms.keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();

      // get initial state from camera/frame grabber
      camstate = (ReticonLD2040State)(PIXCIDXXReticonLD2040Parms.keeper.camstate[getUnitID()].clone());

      // camctrl and pan_camctrl name the same control; capflags bit 0x40 passes NOSHOWANDTELL as
      // its option.
      camctrl = pan_camctrl = new ReticonLD2040Control(this, (ReticonLD2040State)camstate, PIXCIDXXReticonLD2040Parms.keeper.rs232parm[getUnitID()], title, "", (capflags & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);

	  MoiFrases frases = new MoiFrases(getClass());

      // Accepts 1 to Integer.MAX_VALUE in steps of 1, seeded from adjstate.ydim.
      ni_ydim = new MuiNumInput(this, frases, "Lines per Image", null, new RefIntVar(adjstate.ydim), new MoiConstraintLong(1, Integer.MAX_VALUE), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle1.intWidth, 4259872);
      ni_ydim.setTip(frases, "The number of consecutive camera lines that are collected and thus the height of the image.");

	  // Called once the widget exists so adjstate.ydim matches the widget before the superclass
	  // input handling runs.
	  getMuiInput(null);

      setMuiDisable(camstate);

      new MuiBoxN(frases, "Timing & Trigger", new GridBagLayout(),
                  3407872);

      MuiBoxN box_res =
         new MuiBoxN(frases, "Resolution", new GridBagLayout(),
                     3407872);

      AwtX.gridBagAdd(box_res, 0, GridBagConstraints.RELATIVE, 1,1, GridBagConstraints.EAST,
                      ni_ydim
                      );

      // box_bufs and box_live come from the superclass; this panel only adds the resolution page.
      card0 =
         new MuiCard(393216);
      card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
      card0.addCard(frases, "Res", "Capt Res", box_res);

      card =
         new MuiCard(1310720);
      card.addCard(frases, "Capt", new MuiBox1(frases, "Capture", new MuiBorderPanel(null, null, card0, null, box_live)));
      card.addCard(frases, "Preset", pan_saved);

      swingSetLayout(new BorderLayout());
      swingAdd("Center", new MuiBox1(title, pan_camctrl));
      // The title is the board name when there is no image object, else the model name of the
      // unit's configured model.
      swingAdd("West", new MuiBox1(imageobj==null ? kpxlib.getBoardName() : kpxlib.modelName(kpxlib.getConfModel(imageobj.getUnitID()), true), card));

      pack();
      setVisible(true);

      // Hooks are set only after the window is packed and shown.
      super.setHooks();
   }

   public void dispose() {
      // store keeper state
      if (pan_camctrl!=null) {
         try {
            // A control that reports a different state type leaves the keeper's previous camera
            // state in place.
            PIXCIDXXReticonLD2040Parms.keeper.camstate[getUnitID()] = (ReticonLD2040State)pan_camctrl.getCameraState();
         }
         catch (ClassCastException e) {
         }

         // The keeper slot is replaced only when the control's serial parameters have the same
         // class, so the cast below cannot fail.
         if (pan_camctrl.getRS232Parms().getClass().getName().equals(PIXCIDXXReticonLD2040Parms.keeper.rs232parm[getUnitID()].getClass().getName())) {
         	PIXCIDXXReticonLD2040Parms.keeper.rs232parm[getUnitID()] = (RS232SerialControlParms)pan_camctrl.getRS232Parms();
         }

         PIXCIDXXReticonLD2040Parms.keeper.adjstate[getUnitID()] = (PIXCIDXXReticonLD2040State)adjstate.clone();
      }

      // The control is disposed after its state and parameters have been read back.
      if (pan_camctrl != null)
         pan_camctrl.dispose();

      super.dispose();
   }

	public static int getAdjustPanelType() { return TYPECAMERACUSTOM; }

   /**
    * Copies the widget value into adjstate before the superclass reads the rest of the inputs.
    */
   void getMuiInput(Object arg) {
		adjstate.ydim = ((RefInt)ni_ydim.getTheVar()).get();
		super.getMuiInput(arg);
   }

	/**
	 * Reverse of getMuiInput: pushes adjstate.ydim into the widget, then the superclass widgets
	 * are updated.
	 */
	void setMuiInput() {
		ni_ydim.updateVar(adjstate.ydim);
		super.setMuiInput();
   }

   /////////////////////////////////////////////////////////////////////////
   // MUI Tools
   /////////////////////////////////////////////////////////////////////////

   void setMuiDisable(CameraState camerastate, Kpxvidstate kpxvidstate) {
      // Any camera state that is not a ReticonLD2040State throws ClassCastException here, before
      // the superclass runs; the next three hooks follow the same pattern.
      ReticonLD2040State camstate;

      camstate = (ReticonLD2040State)camerastate;

      super.setMuiDisable(camerastate, kpxvidstate);
   }

   /////////////////////////////////////////////////////////////////////////
   // MUI Constraints
   /////////////////////////////////////////////////////////////////////////
   void setConstraints(CameraState camstate, Jxcformat triplet, Jpxcamcard model, Jpxvidmode mode) {
   }

   /////////////////////////////////////////////////////////////////////////
   // Configurations
   /////////////////////////////////////////////////////////////////////////
   void formatToCameraAndWidgets(CameraState camerastate, Kpxvidstate kpxvidstate) {
      ReticonLD2040State camstate;

      camstate = (ReticonLD2040State)camerastate;

      super.formatToCameraAndWidgets(camerastate, kpxvidstate);
   }

   void cameraToFormatAndWidgets(CameraState camerastate, Kpxvidstate kpxvidstate) {
      ReticonLD2040State camstate;

      camstate = (ReticonLD2040State)camerastate;
		
      super.cameraToFormatAndWidgets(camerastate, kpxvidstate);
   }

   void widgetsToCameraAndFormat(CameraState camerastate, Kpxvidstate kpxvidstate, Object arg) {
      ReticonLD2040State camstate;

      camstate = (ReticonLD2040State)camerastate;
	
      super.widgetsToCameraAndFormat(camerastate, kpxvidstate, arg);
   }

   /////////////////////////////////////////////////////////////////////////
   // GUI Listener
   /////////////////////////////////////////////////////////////////////////
   public void muiAction(Object source, Object arg, Object extra) {
      // Any input widget event refreshes adjstate first, so muiAction1 sees current values.
      if (source instanceof MuiInput)
	     getMuiInput(source);
		
	  super.muiAction1(source, arg);
   }
}
