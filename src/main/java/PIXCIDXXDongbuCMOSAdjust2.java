/*
 * Builds a camera adjustment window for a Dongbu CMOS camera on one frame-grabber unit, reading
 * and writing the static PIXCIDXXDongbuCMOSParms.keeper slots indexed by getUnitID() on each
 * access. The constructor clones saved state, wraps an I2C serial control in a DongbuCMOSControl,
 * lays out capture and preset cards beside it, shows the window and installs the hooks. dispose
 * saves the adjust state back to the keeper. cameraToFormatAndWidgets pushes camera resolution,
 * clock and depth into the format before the parent runs. muiAction handles the ini-file dialog
 * and a "Camera Reset" sequence.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.IOException;

class PIXCIDXXDongbuCMOSAdjust2 extends XCAPCaptureAdjustPanel implements MuiInputee {

  PIXCIDXXDongbuCMOSState		adjstate;
  DongbuCMOSControl			pan_camctrl;
  MuiCard				card, card0;
  MuiButton				btn_inifile;
  MuiDialog				dlg_inifile;

  public PIXCIDXXDongbuCMOSAdjust2 (MuiFrame frame, Kpxlib kpxlib, VideoImageObj imageobj, ImageVorkerVideo iv, int options, int unitID, String title) {
    super(frame, kpxlib, imageobj, iv, true, options);

    // Option bit 1 discards the saved adjust and camera state; otherwise the saved adjust state is
    // cloned and stays separate from the keeper until dispose. Option bit 4, or an empty slot,
    // replaces the serial parameters.
    if ((options & 1) == 0 && PIXCIDXXDongbuCMOSParms.keeper.adjstate[getUnitID ()] != null)	captadjparms = adjstate = (PIXCIDXXDongbuCMOSState)PIXCIDXXDongbuCMOSParms.keeper.adjstate[getUnitID ()].clone ();
    else 										captadjparms = adjstate = new PIXCIDXXDongbuCMOSState ();
    if ((options & 1) != 0 || PIXCIDXXDongbuCMOSParms.keeper.camstate[getUnitID ()] == null)	PIXCIDXXDongbuCMOSParms.keeper.camstate[getUnitID ()] = new DongbuCMOSState ();
    if ((options & 4) != 0 || PIXCIDXXDongbuCMOSParms.keeper.rs232parm[getUnitID ()] == null)
    PIXCIDXXDongbuCMOSParms.keeper.rs232parm[getUnitID ()] = new KxclibI2CSerialControlParms (imageobj != null);
    // The camera state is always a clone, and dispose does not write it back.
    camstate = (DongbuCMOSState)PIXCIDXXDongbuCMOSParms.keeper.camstate[getUnitID ()].clone ();

    MoiFrases		frases	= new MoiFrases (getClass ());
    try {
      // The first attempt uses the keeper's ini file, and option 0x40 passes NOSHOWANDTELL. File
      // and number errors are posted with the ini name and leave pan_camctrl null.
      camctrl = pan_camctrl = new DongbuCMOSControl (
	this, (DongbuCMOSState)camstate, PIXCIDXXDongbuCMOSParms.keeper.rs232parm[getUnitID ()], title, "", imageobj == null ? new KxclibI2CSerialControl (kpxlib, 0, "Dongbu CMOS", -1) : new KxclibI2CSerialControl (kpxlib, imageobj.getUnitBit (), "Dungbu CMOS", -1), PIXCIDXXDongbuCMOSParms.keeper.inifile, (options & 0x40) != 0 ? CameraControlPanel.NOSHOWANDTELL : 0
      );
    } catch(FileNotFoundException e) {
      ErrLog.postFileOpen(this, e, PIXCIDXXDongbuCMOSParms.keeper.inifile);
    } catch(IOException e) {
      ErrLog.postFile(this, e, PIXCIDXXDongbuCMOSParms.keeper.inifile);
    } catch(NumberFormatException e) {
      ErrLog.post(this, e);
    }
    try {
      // Fallback after a failed first attempt: an empty ini file name and no flags, with
      // exceptions ignored, so pan_camctrl may still be null.
      if (pan_camctrl == null)
        camctrl = pan_camctrl = new DongbuCMOSControl (this, (DongbuCMOSState)camstate, PIXCIDXXDongbuCMOSParms.keeper.rs232parm[getUnitID ()], title, "", imageobj == null ? new KxclibI2CSerialControl (kpxlib, 0, "Dongbu CMOS", -1) : new KxclibI2CSerialControl (kpxlib, imageobj.getUnitBit (), "Dungbu CMOS", -1), "", 0);
    } catch(FileNotFoundException e) { 
    } catch(IOException |
              NumberFormatException e) { 
    }

    btn_inifile = new MuiButton (this, frases, "Load Camera Spec.");

    getMuiInput (null);
    setMuiDisable (camstate);

    MuiBoxN res = new MuiBoxN (frases, "Resolution", new GridBagLayout (), 3407872);
    AwtX.gridBagAdd (res   , 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoiall, MuiStyle.getScaledVerticalInsets ());
    AwtX.gridBagAdd (res   , 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_aoisub);

    card0 = new MuiCard (393216);
    card0.addCard (frases, "Buf", "Capt Buf", box_bufs);
    card0.addCard (frases, "Res", "Capt Res", res);

    card = new MuiCard (1310720);
    card.addCard (frases, "Capt", new MuiBox1 (frases, "Capture", new MuiBorderPanel (null, null, card0, null, box_live)));
    card.addCard (frases, "Preset", pan_saved);

    swingSetLayout (new BorderLayout());
    // kpxlib must be non-null for either branch of the title.
    swingAdd (BorderLayout.WEST, new MuiBox1 ((imageobj == null) ? kpxlib.getBoardName () : kpxlib.modelName (kpxlib.getConfModel (imageobj.getUnitID ()), true), card));
    swingAdd (BorderLayout.CENTER, new MuiBorderPanel (new MuiBox1 (title, pan_camctrl), null, null, null, btn_inifile));

    pack();
    setVisible(true);

    // Hooks are installed here whatever option bits were given.
    super.setHooks();
  }
  public void dispose () {
    // The next panel for this unit, unless opened with option bit 1, starts from this saved clone.
    if (adjstate != null)		PIXCIDXXDongbuCMOSParms.keeper.adjstate[getUnitID ()] = (PIXCIDXXDongbuCMOSState)adjstate.clone ();
    if (dlg_inifile != null)		dlg_inifile.dispose();
    super.dispose();
  }

  /*			Global Class Method							*/

  public static int getAdjustPanelType () {
    return TYPECAMERACUSTOM;
  }

  /*			Muiparametric Value Input/Ouput						*/

  void getMuiInput (Object src) {
    super.getMuiInput (src);
  }
  void setMuiInput () {
    super.setMuiInput ();
  }
  void setMuiDisable (CameraState camparms, Kpxvidstate formstate) {
    super.setMuiDisable (camparms, formstate);
  }
  void setMuiConstraints (CameraState camparms, Kpxvidstate formstate) {
    super.setMuiConstraints (camparms, formstate);
  }

  void widgetsToCameraAndFormat (CameraState camparms, Kpxvidstate formstate, Object src) {
    super.widgetsToCameraAndFormat (camparms, formstate, src);
  }
  void cameraToFormatAndWidgets (CameraState camparms, Kpxvidstate formstate) {
    DongbuCMOSState camstate = (DongbuCMOSState)camparms;

    // Resolution fills index 1 of the data and video dimension arrays. The pixel clock becomes a
    // ratio over 1000, and the int cast truncates: pixelClkFreq 12.3456 gives 12345/1000. Both
    // pixbits entries get resolutionBits before the parent runs.
    formstate.vidformat.ydatdim[1] = formstate.vidformat.yviddim[1] = camstate.resolutionY;
    formstate.vidformat.xdatdim[1] = formstate.vidformat.xviddim[1] = camstate.resolutionX;
    formstate.vidformat.is.pixelclkfreq[0] = (int)(camstate.pixelClkFreq * 1000);
    formstate.vidformat.is.pixelclkfreq[1] = 1000;
    formstate.vidformat.as.pixelclkfreq[0] = (int)(camstate.pixelClkFreq * 1000);
    formstate.vidformat.as.pixelclkfreq[1] = 1000;
    formstate.vidformat.dat.pixbits[0][0][0] = formstate.vidformat.dat.pixbits[0][0][1] = camstate.resolutionBits;

    super.cameraToFormatAndWidgets (camparms, formstate);
  }
  void formatToCameraAndWidgets (CameraState camparms, Kpxvidstate formstate) {
    super.formatToCameraAndWidgets (camparms, formstate);
  }

  public void muiAction (Object target, Object intent, Object extra) {
    synchronized(this) {
      if (target instanceof MuiDialog && (intent == null || intent instanceof WindowEvent) && target == dlg_inifile) {
        dlg_inifile = null;		// find if the dialog is dimissed and if it is, flag it so
        return;
      }
      // Reuses an open dialog or builds one filtered to .ini files, keyed by the button's script
      // label, which the result branch below matches.
      if (target == btn_inifile) {
        if (dlg_inifile != null)
	  dlg_inifile.setVisible (true);
        else {
          dlg_inifile = MuiFileInputDialog.makeMuiFileInputDialog (
	    this, MuiDialog.parentMuiWindowOf(this), new Frase (MuiDialog.parentMuiWindowOf(this).getTitle () + MuiDialog.xTcs () + ((MuiButton)target).getLabel ()), 
	    MuiDialog.parentMuiWindowOf(this).getScriptTitle () + MuiDialog.eTcs () + ((MuiButton)target).getScriptLabel (), 
	    MuiFileInputDialog.xltMesgFileName, MuiFileInputDialog.engMesgFileName, 0, ((MuiButton)target).getScriptLabel (), ".ini", null, MuiSystem.theDefaultDirectory
	  );
        }
      }
    }
    // A dialog result is an array of script label, then file name. On a match the file becomes the
    // keeper's ini file. With an ImageViewer1, the viewer's adjustments are removed, this panel is
    // disposed (saving its state), and the adjustments are added again.
    if (target instanceof MuiFileInputDialog && intent instanceof Object[]) {
      String oscf = (String)((Object[])intent)[0];
      String filename = (String)((Object[])intent)[1];
      if (oscf.equals(btn_inifile.getScriptLabel ())) {
	PIXCIDXXDongbuCMOSParms.keeper.inifile = filename;
	if (super.imagevorker instanceof ImageViewer1) {
	  ((ImageViewer1)super.imagevorker).removeAdjustments ();
          dispose ();
	  ((ImageViewer1)super.imagevorker).addAdjustments ("");
	}
	return;
      }
    }

    // Only with an image object: sets PRINC bit 2, turns EXSYNC bit 4 on and then off, and then
    // restores the saved PRINC. Each change goes to defineState and then setVideoAdjust before the
    // next change. An exception skips the remaining steps and is posted.
    if (intent instanceof String && ((String)intent).equals ("Camera Reset")) {
      if (imageobj != null)
        try {
          Kpxvidstate	formatstate = new Kpxvidstate ();
          
          pxlib.getState (0, 31232 + imageobj.getDefineState (), formatstate);

          short OPMOD	= formatstate.xcdxxformat.PRINC;
          formatstate.xcdxxformat.PRINC	|= 2;
          formatstate.xcdxxformat.EXSYNC	|= 4;
          pxlib.defineState (0, 31232 + imageobj.getDefineState (), formatstate);
          pxlib.setVideoAdjust (imageobj.getVideoControlMap (), 0, 31232 + imageobj.getDefineState (), null);
          formatstate.xcdxxformat.EXSYNC	&= ~4;
          pxlib.defineState (0, 31232 + imageobj.getDefineState (), formatstate);
          pxlib.setVideoAdjust (imageobj.getVideoControlMap (), 0, 31232 + imageobj.getDefineState (), null);
          formatstate.xcdxxformat.PRINC	= OPMOD;
          pxlib.defineState (0, 31232 + imageobj.getDefineState (), formatstate);
          pxlib.setVideoAdjust (imageobj.getVideoControlMap (), 0, 31232 + imageobj.getDefineState (), null);
        } catch (JpxerrnoException e) {
	  ErrLog.post (this, e);
	}

      return;
    }

    // Other events read the input widgets first, then go to the parent.
    if (target instanceof MuiInput)		getMuiInput (target);
    super.muiAction1 (target, intent);
  }
}
