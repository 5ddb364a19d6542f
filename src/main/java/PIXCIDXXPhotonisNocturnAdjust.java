/*
 * Builds the capture-adjust window for a Photonis Nocturn camera on one frame-grabber unit,
 * pairing a serial camera-control panel with capture widgets for trigger mode, trigger input,
 * frame rate and bit packing. The constructor restores this unit's camera state, adjust state and
 * serial parameters from the static keeper, or makes fresh ones when option bits 0x1 or 0x4 ask
 * for it or nothing is saved, then builds the widgets and layout and shows the window. getMuiInput
 * copies widget values into adjstate, setMuiInput pushes them back, and the three format methods
 * keep the video format's pixel depth, packing and AOI size in step with the camera state. dispose
 * writes the edited state back to the keeper.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class PIXCIDXXPhotonisNocturnAdjust
extends XCAPCaptureAdjustPanel
implements MuiInputee
         {
/**
 * Shared by every panel instance; its arrays are indexed by getUnitID(), so each unit keeps its
 * own settings between openings of the panel.
 */
final PIXCIDXXPhotonisNocturnParms keeper = PIXCIDXXPhotonisNocturnParms.keeper;

MuiListInput lst_videoTrigienable;

MuiNumInput ni_framerate;
MuiNumInput ni_trigerate;
MuiListInput lst_triginput;
MuiDoxInput dox_trigmode;
/**
 * Holds two alternative inputs, keyed 'f' for ni_framerate and 't' for ni_trigerate.
 */
MuiFlip flp_framerate;
MuiListInput lst_bitpack;

/**
 * Also assigned to captadjparms, so the superclass works on this same object rather than on a
 * copy.
 */
PIXCIDXXPhotonisNocturnState adjstate = null;

CameraControlRS232 pan_camctrl;
MuiCard card;
MuiCard card0;
/**
 * Passed to fpgaCL2E1Series to decide whether bit packing is offered and how 10-bit pixels are
 * laid out.
 */
int model;
int submodel;

MuiStdBtn btn_std;
MuiBoxN box_trig;

Kxcdevinfo info;

public
PIXCIDXXPhotonisNocturnAdjust(
   MuiFrame frame, Kpxlib kpxlib, VideoImageObj obj,
   ImageVorkerVideo imgvorkervideo,
   int options,
   int model,
   int submodel,
   String title)
   {
   super(frame, kpxlib, obj, imgvorkervideo, true, options);
   this.model = model;
   this.submodel = submodel;

   // Option bit 0x1 forces fresh camera state; otherwise an existing saved state for this unit is
   // reused.
   if ((options & 1) != 0 || keeper.camstate[getUnitID()] == null) {
      // Bring in, and possibly initialize, non-resettable parameters.
      keeper.camstate[getUnitID()] = new PhotonisNocturnState();
   }

   // The saved adjust state is cloned, so edits stay local until dispose stores them back; a reset
   // or an empty slot gives defaults instead.
   if ((options & 1) == 0 && keeper.adjstate[getUnitID()] != null) {
      captadjparms =
         adjstate = (PIXCIDXXPhotonisNocturnState)keeper.adjstate[getUnitID()].clone();
      }
   else {
      captadjparms =
         adjstate = new PIXCIDXXPhotonisNocturnState();
      }

   // Option bit 0x4 forces new serial parameters; the constructor argument records whether a video
   // object exists.
   if ((options & 4) != 0 || keeper.camlinkparm[getUnitID()] == null) {
      // Bring in, and possibly initialize, non-resettable parameters.
      keeper.camlinkparm[getUnitID()] = new KxclibCamLinkSerialControlParms(obj != null);
      }
   else {
      // Reusing saved serial parameters reopens the channel when a video object exists, except in
      // ctrlmode OFFLINE.
      if (obj != null && keeper.camstate[getUnitID()].ctrlmode != CameraState.OFFLINE)
         keeper.camlinkparm[getUnitID()].open = 1;
      }

   // The control panel edits this clone; the keeper copy changes only when dispose stores it back.
   camstate = (PhotonisNocturnState)keeper.camstate[getUnitID()].clone();
   // Without a video object, null-variant serial parameters and control are passed instead of a
   // real channel; option 0x40 passes NOSHOWANDTELL, and showAndTell then runs from setHooks.
   camctrl =
   pan_camctrl =
      new PhotonisNocturnControl(
         this,
         (PhotonisNocturnState)camstate,
         (obj==null? nullPxlibCameraLinkSerialControlParms(): keeper.camlinkparm[getUnitID()]),
         title, "", (obj==null? nullPxlibCameraLinkSerialControl(): new KxclibCamLinkSerialControl(kpxlib, getUnitID())),
         (options & 0x40) != 0? CameraControlPanel.NOSHOWANDTELL: 0);

   MoiFrases frases = new MoiFrases(getClass());
   // info may be null; the bit-packing check below accepts that case.
   info =  ((Kxclib)kpxlib).getKxcdevinfo(getUnitID());


   // Bound to the camera state's videoTrigienable, not to adjstate; muiAction forwards each change
   // to the control panel's own list.
   lst_videoTrigienable = new MuiListInput(this, new RefIntVar (((PhotonisNocturnState)camstate).videoTrigienable), frases,
      "Camera Trigger Enable", MuiStyle.intWidth, true, 32);
   lst_videoTrigienable.addItem(frases, "Free-Run", 'f');
   lst_videoTrigienable.addItem(frases, "Triggered", 's');
   lst_videoTrigienable.fixVar();
   lst_videoTrigienable.setTip(frases,
      "Camera's operating mode; a duplicate of the Trigger Enable control for convenience."
      + " See the Photonis camera's manual for more information.");

   // The item keys 's' and 'c' are the values stored in adjstate.trigmode.
   dox_trigmode = new MuiDoxInput(this, new RefIntVar (adjstate.trigmode), -1, true, 131072);
   dox_trigmode.addItem(frases, "Single Shot", 's', true);
   dox_trigmode.addItem(frases, "Continuous", 'c', true);
   dox_trigmode.fixVar();
   dox_trigmode.setTip(frases,
      "In camera modes where initiation of each exposure is controlled externally (to the camera),"
      + " whether the frame grabber is to continuously generate periodic exposure pulses.");

   lst_triginput = new MuiListInput(this, new RefIntVar (adjstate.triginput), frases,
      "Trigger Input", MuiStyle.intWidth, true, 32);
   lst_triginput.addItem(frases, "None", 'n');
   lst_triginput.addItem(frases, "Rising Edge", '+');
   lst_triginput.addItem(frases, "Falling Edge", '-');
   lst_triginput.addItem(frases, "Snap Button", "Button", 'b');
   lst_triginput.fixVar();
   lst_triginput.setTip(frases,
      "In camera modes where initiation of each exposure is controlled externally (to the camera),"
      + " how each single exposure is to be triggered:"
      + " None (for use with Continuous), the rising edge of an external trigger, the falling edge of an external trigger, or by clicking Snap.");

   ni_framerate = new MuiNumInput(this, frases, "Controlled Frame Rate", null, new RefDblVar (adjstate.framerate),
      new MoiConstraintDblFreq(0.005, 15.0),
      new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786438, 262144, 262144),
      new MoiIncDecDbl(1., 1., 5, 4),
      MuiStyle.intWidth, -1069481952);
   ni_framerate.setTip(frases,
      "In camera modes where the initiation of each exposure is controlled externally (to the camera)"
      + " and where the frame grabber is generating periodic exposure pulses,"
      + " the period, or rate, of the exposure pulses.");

   ni_trigerate = new MuiNumInput(this, frases, "Min. Retrigger Period", null, new RefDblVar (adjstate.framerate),
      new MoiConstraintDblFreq(0.005, 15.0),
      new MoiStrDblFreq(102, 3, MuiStyle.intWidth, 786528, 32, 262144),
      new MoiIncDecDbl(1., 1., 5, 4),
      MuiStyle.intWidth, -1069481952);

   lst_bitpack = new MuiListInput(this, new RefIntVar (adjstate.bitpack), frases,
      "Bit Packing", MuiStyle.intWidth, true, 32);
   lst_bitpack.addItem(frases, "Off", 0);
   // "On" is offered only when fpgaCL2E1Series(model) holds and the device info is either absent
   // or reports fpgalevel 2 or higher; otherwise Off is the only choice.
   if (fpgaCL2E1Series(model)
   && (this.info == null
      || this.info.fpgalevel >= 2
      ))
      lst_bitpack.addItem(frases, "On", 1);
   lst_bitpack.fixVar();
   lst_bitpack.setTip(frases,
      "With a bit depth of 10 or 12: Select unpacked, Off, for faster display rates and processing; select On for a smaller frame buffer, more frame buffers in a given amount of memory, and smaller and more efficient video to disk files.");

   flp_framerate = new MuiFlip();
   flp_framerate.addFlip('f', ni_framerate);
   flp_framerate.addFlip('t', ni_trigerate);
   // Reads every widget into adjstate once, so adjstate matches the widgets before layout.
   getMuiInput(null);

   setMuiDisable(camstate);


   box_trig = new MuiBoxN(frases, "Trigger", new GridBagLayout(), 3407872);
      AwtX.gridBagAdd(box_trig, 0, -1, 2, 1, GridBagConstraints.EAST, lst_videoTrigienable);

   MuiBoxN resBox = new MuiBoxN(frases, "Resolution", new GridBagLayout(), 3407872);
   // ni_sharpen and lst_bayeralg come from the superclass and are placed only if it created them.
   if (fpgaCL2E1Series(model))
      AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bitpack);
   if (ni_sharpen != null)
      AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_sharpen);
   if (lst_bayeralg != null)
      AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bayeralg);

   AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets());

   AwtX.gridBagAdd(resBox, 0, -1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

   addPreliminaryWarning(new MuiBoxN(frases, "Note", new GridBagLayout(), 3407872));

   card0 = new MuiCard(393216);

      card0.addCard(frases, "Buf", "Capt Buf", box_bufs);
      card0.addCard(frases, "Res", "Capt Res", resBox);
      card0.addCard(frases, "Trig", "Capt Trig", box_trig);

   card = new MuiCard(1310720);
      card.addCard(frases, "Capt", new MuiBox1(frases, "Capture",
         new MuiBorderPanel(null, null, card0, null, box_live)));

      card.addCard(frases, "Preset", pan_saved);

      if (pan_whitebalance2 != null)
         card.addCard(frases, "Color", new MuiBox1(frases, "Color & White Balance", pan_whitebalance2));

   swingSetLayout(new BorderLayout());
   swingAdd(BorderLayout.EAST, new MuiBox1(title, pan_camctrl));
   // The centre box is titled with the board name when there is no video object, otherwise with
   // the model name of the unit's configured model.
   swingAdd(BorderLayout.CENTER, new MuiBox1(obj==null? kpxlib.getBoardName(): kpxlib.modelName(
      kpxlib.getConfModel(obj.getUnitID()), true), card));

   pack();
   setDefaultLocation();
   setVisible(true);

   // With option 0x40 the superclass hooks are not installed here; the setHooks override below
   // runs showAndTell first and then installs them.
   if ((options & 0x40) == 0)
      super.setHooks();
   }


@Override
protected void
setHooks()
   {
   if ((_options & 0x40) != 0
   && pan_camctrl instanceof PhotonisNocturnControl)
      ((PhotonisNocturnControl)pan_camctrl).showAndTell();
   super.setHooks();
   }


@Override
public void
dispose()
   {
   // State is saved to the keeper only when a control panel exists; a ClassCastException leaves
   // the previously saved camera state in place.
   if (pan_camctrl != null) {
      try {
         keeper.camstate[getUnitID()] = (PhotonisNocturnState)pan_camctrl.getCameraState();
         } catch (ClassCastException exc) {
         }
      // Keep only state variables appropriate to the channel device.
      if (pan_camctrl.getRS232Parms().getClass().getName().equals(
         keeper.camlinkparm[getUnitID()].getClass().getName()) == true) {
         keeper.camlinkparm[getUnitID()] = (KxclibCamLinkSerialControlParms)pan_camctrl.getRS232Parms();
         }
      // The clone stores a separate object, so the keeper does not share this panel's adjstate.
      keeper.adjstate[getUnitID()] = (PIXCIDXXPhotonisNocturnState)adjstate.clone();
      }
   // Disposed only after its camera state and serial parameters have been read above.
   if (pan_camctrl != null)
      pan_camctrl.dispose();
   super.dispose();
   }



public static int
getAdjustPanelType() {
   return TYPECAMERACUSTOM;
   }


@Override
protected void
snapExsyncParameters(
RefString ret,
Object[] args)
   {
   // Delegates to the generic snapshot, passing the trigger box and the trigger-enable list.
   super.snapParameters(ret, args, box_trig, lst_videoTrigienable);
   }


@Override
void
getMuiInput(Object arg)
   {
   // The list and dox values are re-read on every call, whichever widget acted.
   adjstate.bitpack = lst_bitpack.getTheVar().get();
   adjstate.trigmode = dox_trigmode.getTheVar().get();
   adjstate.triginput = lst_triginput.getTheVar().get();
   // A number input is read only on a full latch (arg null) or when that input is the one acting,
   // so one widget's action does not re-read the other.
   if (arg == null
   || arg == ni_framerate)
      adjstate.framerate = ((RefDbl)ni_framerate.getTheVar()).get();
   if (arg == null
   || arg == ni_trigerate)
      adjstate.framerate = ((RefDbl)ni_trigerate.getTheVar()).get();
   super.getMuiInput(arg);
   }


@Override
void
setMuiInput()           // update MUI with new internals
   {
   // Both numeric inputs are refreshed from the same adjstate.framerate value.
   lst_bitpack.updateVar(adjstate.bitpack);
   ni_framerate.updateVar(adjstate.framerate);
   ni_trigerate.updateVar(adjstate.framerate);
   lst_triginput.updateVar(adjstate.triginput);
   dox_trigmode.updateVar(adjstate.trigmode);
   // Trigger enable is refreshed from the camera state, matching its binding in the constructor.
   lst_videoTrigienable.updateVar(((PhotonisNocturnState)camstate).videoTrigienable);
   super.setMuiInput();
   }


@Override
void
setMuiConstraints(CameraState camstate, Kpxvidstate vidstate)
   {
   PhotonisNocturnState cps = (PhotonisNocturnState)camstate;
   super.setMuiConstraints(camstate, vidstate);
   }


@Override
void
setMuiDisable(CameraState camstate, Kpxvidstate vidstate)
   {
   PhotonisNocturnState cps = (PhotonisNocturnState)camstate;

   // The trigger-enable list is usable only while the control channel is open or offline.
   lst_videoTrigienable.setActive(pan_camctrl.isChannelOpenOrOffline(),0);

   // For example, videoBpp 8 disables the list, while 10 enables it.
   lst_bitpack.setActive(cps.videoBpp != 8, 0);            // not 8-bit

   super.setMuiDisable(camstate, vidstate);
   }


// Changes to keep Kpxvidstate in synch with CameraState.
@Override
void
formatToCameraAndWidgets(CameraState cstate, Kpxvidstate vstate)
   {
   PhotonisNocturnState photonisnocturnstate = (PhotonisNocturnState)cstate;

   // Packing is derived only above 8 bits, from bit 0x1000 of pixmems; for example, 4101 (0x1005)
   // gives bitpack 1, and 2050 (0x802) gives 0.
   if (vstate.vidformat.dat.pixbits[0][0][0] > 8)
      adjstate.bitpack = (vstate.vidformat.dat.pixmems[0] & 0x1000) != 0? 1: 0;

   // Depth comes from the format's first pixbits entry; AOI height and width come from index 1 of
   // ydatdim and xdatdim.
   photonisnocturnstate.videoBpp = vstate.vidformat.dat.pixbits[0][0][0];
   photonisnocturnstate.aoiHeight = vstate.vidformat.ydatdim[1];
   photonisnocturnstate.aoiWidth = vstate.vidformat.xdatdim[1];

   super.formatToCameraAndWidgets(cstate, vstate);
   }


private void
bitdepthToFormat(PhotonisNocturnState cps, Kpxvidstate vstate)
   {
   // Both pixbits entries are set to the camera depth.
   vstate.vidformat.dat.pixbits[0][0][0] = cps.videoBpp;
   vstate.vidformat.dat.pixbits[0][0][1] = cps.videoBpp;

   // Only depths 8 and 10 are handled; any other depth leaves pixmems and the index 0 and 3
   // dimensions unchanged.
   switch (cps.videoBpp) {
      case  8:
          vstate.vidformat.dat.pixmems[0] = 1;
          vstate.vidformat.xviddim[0] = vstate.vidformat.xviddim[3] = 4;
          vstate.vidformat.xdatdim[0] = vstate.vidformat.xdatdim[3] = 4;
          break;

      case 10:
          vstate.vidformat.dat.pixmems[0] = 2050;
          vstate.vidformat.xviddim[0] = vstate.vidformat.xviddim[3] = 2;
          vstate.vidformat.xdatdim[0] = vstate.vidformat.xdatdim[3] = 2;
          // Packed layout is used only when fpgaCL2E1Series(model) holds and bitpack is 1;
          // otherwise the unpacked values set just above stay.
          if (fpgaCL2E1Series(this.model)
          && adjstate.bitpack == 1
          && cps.videoBpp == 10) {
              // packed pixels
              vstate.vidformat.dat.pixmems[0] = 4101;
              vstate.vidformat.xviddim[0] = vstate.vidformat.xviddim[3] = 4;
              vstate.vidformat.xdatdim[0] = vstate.vidformat.xdatdim[3] = 4;
              }
          break;
      }
   }


// Changes to keep Kpxvidstate in synch with CameraState.
@Override
void
cameraToFormatAndWidgets(CameraState cstate, Kpxvidstate vstate)
   {
   PhotonisNocturnState cps = (PhotonisNocturnState)cstate;

   // Depth and packing are set first, then the AOI size, before the superclass finishes the sync.
   bitdepthToFormat(cps, vstate);

   // Index 1 of each dimension array holds the AOI size, and both the video and data dimensions
   // take it.
   vstate.vidformat.yviddim[1] = cps.aoiHeight;
   vstate.vidformat.ydatdim[1] = cps.aoiHeight;
   vstate.vidformat.xviddim[1] = cps.aoiWidth;
   vstate.vidformat.xdatdim[1] = cps.aoiWidth;

   super.cameraToFormatAndWidgets(cstate, vstate);
   }


@Override
void
widgetsToCameraAndFormat(CameraState cstate, Kpxvidstate vstate, Object src)
   {
   // Only depth and packing are re-derived here; the AOI dimensions are left to the superclass.
   bitdepthToFormat((PhotonisNocturnState)cstate, vstate);

   super.widgetsToCameraAndFormat(cstate, vstate, src);
   }


// MuiInputee

@Override
public void
muiAction(Object obj, Object data, Object ref)
   {
   // The change is copied into the control panel's own trigger-enable list, and that panel's
   // muiAction is called, so the camera update goes through the control panel.
   if (obj == lst_videoTrigienable) {
      if (pan_camctrl instanceof PhotonisNocturnControl) {
         ((PhotonisNocturnControl)pan_camctrl).
            lst_videoTrigienable.updateVar(
            lst_videoTrigienable.getTheVar().get());

         ((PhotonisNocturnControl)pan_camctrl).muiAction(
            ((PhotonisNocturnControl)pan_camctrl).lst_videoTrigienable, null, null);

         }
      }
   else {
      // Other inputs are first copied into adjstate, so the superclass handler sees current
      // values.
      if (obj instanceof MuiInput)
         getMuiInput(obj); // latch copy

      super.muiAction1(obj, data);
      }
   }

}
