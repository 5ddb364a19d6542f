import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

/**
 * Camera adjustment panel for the Reticon LD2040 camera.
 */
class PIXCIDXXReticonLD2040Adjust 
   extends XCAPCaptureAdjustPanel implements MuiInputee
{

// Global variables
/**
 * Pointer to the applicable saved parameters.
 */
   final PIXCIDXXReticonLD2040Parms keeper = PIXCIDXXReticonLD2040Parms.keeper;

	/**
	 * Camera panel
	 */
	CameraControlRS232 pan_camctrl;
	/**
	 * Reticon parameters
	 */
	PIXCIDXXReticonLD2040State adjstate = null;

	MuiNumInput ni_ydim;

	int submodel;

   /**
    * Main card and the capture card inside it.
    */
   MuiCard card, card0;
   MuiBoxN box_trig;
   
/**
 * Constructor.
 *
 * @param  pframe      Frame that controls
 * @param  pxlib      kxclib framegrabber library
 * @param  button      video image object, may be null
 * @param  imgpipe     image pipe if needed
 * @param  _options    frame options
 * @param submodel     subtype for this camera
 * @param title        text for this frame
 */

   @SuppressWarnings("unchecked")
   public PIXCIDXXReticonLD2040Adjust
      (MuiFrame pframe, Kpxlib pxlib, VideoImageObj button, ImageVorkerVideo imgpipe,
      int _options, int submodel, String title)
   {

      super (pframe, pxlib, button, imgpipe, true, _options);
      this.submodel = submodel;

      // Option bit 1 forces a fresh camera state. A missing saved state for this unit also gets a
      // new one.
      if ((_options & 1) != 0
         || keeper.camstate[getUnitID()] == null)
      {
         keeper.camstate[getUnitID()] = new ReticonLD2040State();
      }
      // Bit 1 likewise ignores any saved adjustment state. Otherwise a clone is used, so edits
      // reach the keeper only through dispose.
      if ((_options & 1) == 0
         && keeper.adjstate[getUnitID()] != null)
      {
         captadjparms = adjstate = (PIXCIDXXReticonLD2040State)keeper.adjstate[getUnitID()].clone();
      } else {
         captadjparms = adjstate = new PIXCIDXXReticonLD2040State();
      }
      // Option bit 4 forces fresh RS232 parameters for this unit.
      if ((_options & 4) != 0
       || keeper.rs232parm[getUnitID()] == null)
      {
         keeper.rs232parm[getUnitID()] = new RS232SerialControlParms();
      }
      // The control works on a clone. The keeper entry is replaced only in dispose.
      camstate = (ReticonLD2040State)keeper.camstate[getUnitID()].clone();
      
      // Option bit 0x40 passes flag 8192 to the control. It also keeps the constructor from
      // calling setHooks below.
      camctrl = pan_camctrl = new ReticonLD2040Control(this,
         (ReticonLD2040State)camstate,
         keeper.rs232parm[getUnitID()], title, "",
         (_options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0);
      
      MoiFrases frases = new MoiFrases (this.getClass());
      // Lines per image are limited to 1 through Integer.MAX_VALUE.
      ni_ydim = new MuiNumInput (this, frases, "Lines per Image",
         null, new RefIntVar (adjstate.ydim), new MoiConstraintLong (1L, Integer.MAX_VALUE),
         new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth,
         4259872);
      ni_ydim.setTip (frases, "The number of consecutive camera lines that are collected "
         + "and thus the height of the image.");
      
      // This reads the widgets into adjstate before setMuiDisable runs, so the state and widgets
      // agree from the start.
      getMuiInput (null);
      setMuiDisable(camstate);
      
      // Tab panels
      box_trig = new MuiBoxN (frases,
         "Timing & Trigger", new GridBagLayout(), 3407872);
      MuiBoxN box_resl = new MuiBoxN (frases,
         "Resolution", new GridBagLayout(),  3407872);
      AwtX.gridBagAdd (box_resl, 0,-1,1,1,GridBagConstraints.EAST, ni_ydim);

      card0 = new MuiCard (393216);
      card0.addCard (frases, "Buf", "Capt Buf", box_bufs);
      card0.addCard (frases, "Res", "Capt Res", box_resl);

      card = new MuiCard (1310720);
      card.addCard (frases, "Capt", new MuiBox1 (frases, "Capture",
         new MuiBorderPanel (null,null, card0, null, box_live)));
      card.addCard (frases, "Preset", pan_saved);

      // Camera control and capture cards
      swingSetLayout (new BorderLayout());
      swingAdd ("Center", new MuiBox1 (title, pan_camctrl));
      swingAdd ("West", new MuiBox1 (button == null ? pxlib.getBoardName() : 
         pxlib.modelName(pxlib.getConfModel (button.getUnitID()),true), card));
      pack();
      setDefaultLocation();
      setVisible (true);
      if ((_options & 0x40) == 0) {
         super.setHooks();
      }
   }

   protected void setHooks () {
      // With option bit 0x40, the control's showAndTell runs before the inherited hooks are set.
      if ((_options & 0x40) != 0
         && pan_camctrl instanceof ReticonLD2040Control)
      {
         ((ReticonLD2040Control)pan_camctrl).showAndTell();
      }
      super.setHooks();
   }

   public void dispose () {

      if (pan_camctrl != null) {
         try {
            // If the control returns a state of another type, the exception is ignored and the
            // saved camera state stays as it was.
            keeper.camstate[getUnitID()] = (ReticonLD2040State)pan_camctrl.getCameraState();
         } catch (ClassCastException donot) {
         }
         // The RS232 parameters are saved only when they have the same class as the stored entry,
         // so the cast below holds.
         if (pan_camctrl.getRS232Parms().getClass().getName().equals (
            keeper.rs232parm[getUnitID()].getClass().getName()))
         {
            keeper.rs232parm[getUnitID()] = (RS232SerialControlParms)pan_camctrl.getRS232Parms();
         }

         // A clone is stored, so later changes to adjstate do not alter the saved copy.
         keeper.adjstate[getUnitID()] = (PIXCIDXXReticonLD2040State)adjstate.clone();
      }
      if (pan_camctrl != null) {
         pan_camctrl.dispose();
      }
      super.dispose();
   }

   public static int getAdjustPanelType () {
      return TYPECAMERACUSTOM;
   }

   protected void snapExsyncParameters (RefString ret, Object[] args) {
      snapParameters (ret, args, box_trig);
   }

   /**
    * Transfers relevant information from input GUI elements to class variables.
    *
    * @param source  the input GUI element that changed
    */
   void getMuiInput (Object source) {
      // Resolution
      adjstate.ydim = ((RefInt)ni_ydim.getTheVar()).get();
      super.getMuiInput (source);
   }

/**
 * Indicates the lines per image
 */
   void setMuiInput () {
      ni_ydim.updateVar (adjstate.ydim);
      super.setMuiInput();
   }

/**
 * Enables or disables the input fields as appropriate given the camera settings.
 */
   void setMuiDisable (CameraState camstate, Kpxvidstate videostate) {
      // This cast throws ClassCastException for any camera state that is not a ReticonLD2040State.
      ReticonLD2040State cam = (ReticonLD2040State)camstate;
      super.setMuiDisable (camstate, videostate);
   }

   void setMuiConstraints (CameraState camstate, Kpxvidstate videostate) {
      super.setMuiConstraints (camstate, videostate);
   }

   void formatToCameraAndWidgets (CameraState camstate, Kpxvidstate videostate) {
      ReticonLD2040State cam = (ReticonLD2040State)camstate;
      super.formatToCameraAndWidgets (camstate, videostate);
   }

   void cameraToFormatAndWidgets (CameraState camstate, Kpxvidstate videostate) {
      ReticonLD2040State cam = (ReticonLD2040State)camstate;
      super.cameraToFormatAndWidgets (camstate, videostate);
   }

/**
 * Converts from widgets to format.
 */
   void widgetsToCameraAndFormat (CameraState camstate, Kpxvidstate videostate,
      Object src)
   {
      ReticonLD2040State cam = (ReticonLD2040State)camstate;
      super.widgetsToCameraAndFormat (camstate, videostate, src);
   }

   /**
    * Reads the input widgets when an input changed, then passes the action on.
    */
   public void muiAction (Object source, Object data, Object arg) {
      // Only changes from input widgets update adjstate. Every action is still passed to
      // muiAction1.
      if (source instanceof MuiInput) {
         getMuiInput (source);
      }
      super.muiAction1 (source, data);
   }

}
