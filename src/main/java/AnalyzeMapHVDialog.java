/*
 * A modal-free dialog that lets the user choose how image X,Y pixel coordinates are mapped to
 * calibrated H,V units, and enter the calibration data for that choice. Each mode has three parts:
 * a mode selector, a matching numeric form on a flip panel, and a drawing panel for marking a
 * line, box or points on the image. Widget edits are copied into the shared parms object by
 * getMuiInput, and setMuiInput pushes parms back into the widgets after a load. On apply, the
 * chosen mode is turned into an ImageMapHVPxip and installed on the image worker. Parms always go
 * back to the worker and the keeper when the dialog is disposed.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * Listens to its own widgets through MuiInputee and to the image through ImageVatcher; all
 * parameter state lives in parms, which widgets and drawing panels both read and update.
 */
class AnalyzeMapHVDialog extends MuiDialog implements MuiInputee, ImageVatcher {
  // Internal variables.
  ImageObj imageobj;
  MuiTextInput txt_units1;
  MuiTextInput txt_units2;
  MuiTextInput txt_units3;
  MuiNumInput ni_hv1len;
  MuiNumInput[] ni_hv1orig = new MuiNumInput[2];
  MuiNumInput[] ni_hv2orig = new MuiNumInput[2];
  MuiNumInput[] ni_hv2len = new MuiNumInput[2];
  /**
   * Holds the H and V inputs of each calibration point in pairs: point ii uses index ii*2 for H
   * and ii*2+1 for V, so point 1 uses entries 2 and 3.
   */
  MuiNumInput[] ni_hv3 = new MuiNumInput[6];
  MuiDoxInput dox_order;
  MuiStdBtn btn_std;
  AnalyzeMapHVParms parms;
  ImageVorker imagevorker;
  MuiFlip flp_optspec;
  MuiPanel pan_center;
  /**
   * The boxed drawing panel currently shown east of the form; it is kept so it can be removed when
   * the mode changes.
   */
  MuiBox1 pan_optdraw;
  /**
   * Drawing panel for the current mode, or null in mapping-off mode; it is disposed and replaced
   * on every mode change.
   */
  GraphicObjPanel pan_graphic = null;
  String mesgBox1;
  String mesgBox2;
  String mesgBox3;
  Frase mesgErr3;
  Frase mesgZeroBox;
  Frase mesgColin;
  Frase mesgZeroLine;
  /**
   * Load and save file dialogs are created on first use, reused while open, and reset to null when
   * they close.
   */
  MuiDialog dlg_load;
  MuiDialog dlg_save;

  public AnalyzeMapHVDialog(MuiFrame parent, ImageObj imageobj, ImageVorker imagevorker, AnalyzeMapHVParms parms,
      String titleXT) {
    super(parent, imageobj.getName() + eTcs() + titleXT, false, 100);
    MoiFrases trn = new MoiFrases(this.getClass());
    setNameTitleTcs(imageobj.getName(), trn, titleXT);
    this.imageobj = imageobj;
    this.imagevorker = imagevorker;
    if (parms != null) {
      this.parms = parms;
    } else {
      this.parms = AnalyzeMapHVParms.getKeeperCopy();
    }
    // Sets the mapping-off mode by default; the next step may replace the whole parms object,
    // order included.
    this.parms.order = 48; // Always start with the default mapping
    // Get last or existing parameters if any
    if ((this.imagevorker.getMapHV() != null) && (this.imagevorker.getMapHV() instanceof ImageMapHVPxip)
        && (((ImageMapHVPxip) this.imagevorker.getMapHV()).getGenParms() instanceof AnalyzeMapHVParms)) {
      this.parms = (AnalyzeMapHVParms) ((ImageMapHVPxip) this.imagevorker.getMapHV()).getGenParms();
      // Works on a clone so edits here don't change the parameters stored inside the installed map
      // until it is applied again.
      this.parms = (AnalyzeMapHVParms) this.parms.clone();
    }
    // Proceed with construction of the dialog
    mesgBox1 = trn.xyz("Draw Line over Calibration Length", "box");
    mesgBox2 = trn.xyz("Draw Box over Calibration Block", "box");
    mesgBox3 = trn.xyz("Draw Marks over Calibration Points", "box");
    mesgErr3 = trn.ferror("Three X,Y points must be present");
    mesgZeroLine = trn.ferror("A line of zero length can't be used for calibration");
    mesgColin = trn.ferror("One or more calibration points are collinear or otherwise insufficient");
    mesgZeroBox = trn.ferror("A box of zero height or width can't be used for calibration");
    this.imageobj.getImdim();
    // Adjust form components
    dox_order = new MuiDoxInput(this, new RefIntVar(this.parms.order), -1, true, 0);
    dox_order.addItem(trn, "XY=>HV Mapping: Off", 48, true);
    dox_order.addItem(trn, "XY=>HV Mapping: Scaled X & Y, from Known Length and Aspect Ratio", 49, true);
    dox_order.addItem(trn, "XY=>HV Mapping: Scaled X & Y, from Known Width and Height", 50, true);
    dox_order.addItem(trn, "XY=>HV Mapping: Scaled & Rotated, from Known 3 Points", 51, true);
    dox_order.fixVar();
    // Text & number variable input controls
    txt_units1 = new MuiTextInput(this, trn, "HV Units are Named", "HV Units are Named1", new RefStringVar(
        this.parms.units1), MuiStyle.intWidth, true, 8);
    txt_units2 = new MuiTextInput(this, trn, "HV Units are Named", "HV Units are Named2", new RefStringVar(
        this.parms.units2), MuiStyle.intWidth, true, 8);
    txt_units3 = new MuiTextInput(this, trn, "HV Units are Named", "HV Units are Named3", new RefStringVar(
        this.parms.units3), MuiStyle.intWidth, true, 8);
    ni_hv1len = new MuiNumInput(this, trn, "HV Length", null,
        new RefDblVar(this.parms.hv1len), new MoiConstraintDbl(-Double.MAX_VALUE, Double.MAX_VALUE), new MoiStrDbl(102,
            2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth,
        4259840);
    ni_hv1orig[0] = new MuiNumInput(this, trn, "H Origin", "Scaled X,Y H Origin", new RefDblVar(this.parms.hv1orig.xd),
        new MoiConstraintDbl(-Double.MAX_VALUE, Double.MAX_VALUE), new MoiStrDbl(102, 2,
            MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 4325376);
    ni_hv1orig[1] = new MuiNumInput(this, trn, "V Origin", "Scaled X,Y V Origin", new RefDblVar(this.parms.hv1orig.yd),
        new MoiConstraintDbl(-Double.MAX_VALUE, Double.MAX_VALUE), new MoiStrDbl(102, 2,
            MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 4456448);
    ni_hv2len[0] = new MuiNumInput(this, trn, "H Width", null, new RefDblVar(this.parms.hv2len.xd),
        new MoiConstraintDbl(-Double.MAX_VALUE, Double.MAX_VALUE), new MoiStrDbl(102, 2,
            MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 4259840);
    ni_hv2len[1] = new MuiNumInput(this, trn, "V Height", null, new RefDblVar(this.parms.hv2len.yd),
        new MoiConstraintDbl(-Double.MAX_VALUE, Double.MAX_VALUE), new MoiStrDbl(102, 2,
            MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 4259840);
    ni_hv2orig[0] = new MuiNumInput(this, trn, "H Origin", "Scaled X, Scaled Y H Origin", new RefDblVar(
        this.parms.hv2orig.xd), new MoiConstraintDbl(-Double.MAX_VALUE, Double.MAX_VALUE), new MoiStrDbl(
        102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 4325376);
    ni_hv2orig[1] = new MuiNumInput(this, trn, "V Origin", "Scaled X, Scaled Y V Origin", new RefDblVar(
        this.parms.hv2orig.yd), new MoiConstraintDbl(-Double.MAX_VALUE, Double.MAX_VALUE), new MoiStrDbl(
        102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth, 4456448);
    // Builds two inputs for each point in hv3pt, filling ni_hv3 two entries at a time.
    for (int ii = 0; ii < this.parms.hv3pt.length; ii++) {
      ni_hv3[ii * 2 + 0] = new MuiNumInput(this, trn, "Point " + ii + ": H Coord.", null, new RefDblVar(
          this.parms.hv3pt[ii].xd), new MoiConstraintDbl(-Double.MAX_VALUE, Double.MAX_VALUE), new MoiStrDbl(
          102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth,
          4325376);
      ni_hv3[ii * 2 + 1] = new MuiNumInput(this, trn, "Point " + ii + ": V Coord.", null, new RefDblVar(
          this.parms.hv3pt[ii].yd), new MoiConstraintDbl(-Double.MAX_VALUE, Double.MAX_VALUE), new MoiStrDbl(
          102, 2, MuiStyle.intWidth), new MoiIncDecDbl(1.0), MuiStyle.intWidth,
          4456448);
    }
    btn_std = new MuiStdBtn(this, 8390666);
    // Enable or disable widgets based on current settings
    getMuiInput((Object) null);
    setDisable();
    MuiPanel form1 = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(form1, 0, -1, 1, 1, GridBagConstraints.EAST, ni_hv1orig[0]);
    AwtX.gridBagAdd(form1, 0, -1, 1, 1, GridBagConstraints.EAST, ni_hv1orig[1]);
    AwtX.gridBagAdd(form1, 0, -1, 1, 1, GridBagConstraints.EAST, ni_hv1len);
    AwtX.gridBagAdd(form1, 0, -1, 1, 1, GridBagConstraints.EAST, txt_units1);
    MuiPanel form2 = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(form2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_hv2orig[0]);
    AwtX.gridBagAdd(form2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_hv2orig[1]);
    AwtX.gridBagAdd(form2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_hv2len[0]);
    AwtX.gridBagAdd(form2, 0, -1, 1, 1, GridBagConstraints.EAST, ni_hv2len[1]);
    AwtX.gridBagAdd(form2, 0, -1, 1, 1, GridBagConstraints.EAST, txt_units2);
    MuiPanel form3 = new MuiPanel(new GridBagLayout());
    for (int ii = 0; ii < this.parms.hv3pt.length * 2; ii++) {
      AwtX.gridBagAdd(form3, 0, -1, 1, 1, GridBagConstraints.EAST, ni_hv3[ii]);
    }
    AwtX.gridBagAdd(form3, 0, -1, 1, 1, GridBagConstraints.EAST, txt_units3);
    MuiPanel mode = new MuiPanel(new GridBagLayout());
    AwtX.gridBagAdd(mode, 0, -1, 1, 4, GridBagConstraints.EAST, dox_order);
    flp_optspec = new MuiFlip();
    // Each flip key matches a mode value, so setFlip(parms.order) shows the form for that mode;
    // mapping-off shows an empty panel.
    flp_optspec.addFlip(48, new MuiPanel());
    flp_optspec.addFlip(49, form1);
    flp_optspec.addFlip(50, form2);
    flp_optspec.addFlip(51, form3);
    pan_center = new MuiPanel(new BorderLayout());
    pan_center.add(BorderLayout.WEST, new MuiBox1(trn, "XY=>HV", flp_optspec));
    this.swingSetLayout(new BorderLayout());
    this.swingAdd(BorderLayout.NORTH, new MuiBox1(trn, "Mode", mode));
    this.swingAdd(BorderLayout.CENTER, pan_center);
    this.swingAdd(BorderLayout.SOUTH, btn_std);
    pack();
    // Enable - disable controls based on initial state
    this.muiAction(dox_order, null, null);
    // Make dialog visible
    this.setVisible(true);
    // The dialog starts watching the image only after it is fully built, so image events never
    // reach a half-built dialog.
    this.imageobj.addVatcher(this);
  }

  @Override
  public void dispose() {
    if (imageobj != null) {
      this.imageobj.removeVatcher(this);
    }
    imagevorker.setImageContextParms(parms);
    // Always save parameters to keeper for next time
    AnalyzeMapHVParms.setKeeper(parms);
    super.dispose();
    return;
  }

  /**
   * Pushes every parms field into its widget; it must run before anything calls getMuiInput, or
   * the old widget values would overwrite newly loaded parms.
   */
  private void setMuiInput() {
    dox_order.setVar(new RefIntVar(parms.order));
    txt_units1.setVar(new RefStringVar(parms.units1));
    txt_units2.setVar(new RefStringVar(parms.units2));
    txt_units3.setVar(new RefStringVar(parms.units3));
    ni_hv1len.setVar(new RefDblVar(parms.hv1len));
    ni_hv1orig[0].setVar(new RefDblVar(parms.hv1orig.xd));
    ni_hv1orig[1].setVar(new RefDblVar(parms.hv1orig.yd));
    ni_hv2orig[0].setVar(new RefDblVar(parms.hv2orig.xd));
    ni_hv2orig[1].setVar(new RefDblVar(parms.hv2orig.yd));
    ni_hv2len[0].setVar(new RefDblVar(parms.hv2len.xd));
    ni_hv2len[1].setVar(new RefDblVar(parms.hv2len.yd));
    for (int ii = 0; ii < parms.hv3pt.length; ii++) {
      ni_hv3[ii * 2 + 0].setVar(new RefDblVar(parms.hv3pt[ii].xd));
      ni_hv3[ii * 2 + 1].setVar(new RefDblVar(parms.hv3pt[ii].yd));
    }
    return;
  }

  /**
   * Reads every widget back into parms, so parms matches the form only after this runs; each
   * widget change calls it.
   */
  private void getMuiInput(Object caller) {
    parms.order = dox_order.getTheVar().get();
    parms.units1 = ((RefString) txt_units1.getTheVar()).get();
    parms.units2 = ((RefString) txt_units2.getTheVar()).get();
    parms.units3 = ((RefString) txt_units3.getTheVar()).get();
    parms.hv1len = ((RefDbl) ni_hv1len.getTheVar()).get();
    parms.hv1orig.xd = ((RefDbl) ni_hv1orig[0].getTheVar()).get();
    parms.hv1orig.yd = ((RefDbl) ni_hv1orig[1].getTheVar()).get();
    parms.hv2len.xd = ((RefDbl) ni_hv2len[0].getTheVar()).get();
    parms.hv2len.yd = ((RefDbl) ni_hv2len[1].getTheVar()).get();
    parms.hv2orig.xd = ((RefDbl) ni_hv2orig[0].getTheVar()).get();
    parms.hv2orig.yd = ((RefDbl) ni_hv2orig[1].getTheVar()).get();
    for (int ii = 0; ii < parms.hv3pt.length; ii++) {
      parms.hv3pt[ii].xd = ((RefDbl) ni_hv3[ii * 2 + 0].getTheVar()).get();
      parms.hv3pt[ii].yd = ((RefDbl) ni_hv3[ii * 2 + 1].getTheVar()).get();
    }
    return;
  }

  private void setDisable() {
  }

  @Override
  public void muiAction(Object caller, Object mesg1, Object mesg2) {
    synchronized (this) {
      if (caller.equals(dox_order)) {
        getMuiInput(caller);
        // The flip shows the form for the new mode; the drawing panel for the old mode is removed
        // and disposed before a new one is made.
        flp_optspec.setFlip(parms.order);
        if (pan_graphic != null) {
          if (pan_optdraw != null) {
            pan_center.remove(pan_optdraw);
          }
          pan_graphic.dispose();
          pan_graphic = null;
        }
        if (parms.order == 49) {
          // Each drawing mode gets a panel from its own parms shape (line, window or point set),
          // placed east of the form so the user can mark the image.
          pan_graphic = parms.xy1line.getMuiPanel(this, this.imageobj, imagevorker, null, 5629499534737408L, "", "");
          pan_center.add(BorderLayout.EAST, pan_optdraw = new MuiBox1(mesgBox1, pan_graphic));
        }
        if (parms.order == 50) {
          pan_graphic = parms.xy2wind.getMuiPanel(this, this.imageobj, imagevorker, null, 281474978414592L, "", "");
          pan_center.add(BorderLayout.EAST, pan_optdraw = new MuiBox1(mesgBox2, pan_graphic));
        }
        if (parms.order == 51) {
          pan_graphic = parms.xy3pts.getMuiPanel(this, this.imageobj, imagevorker, null, 1688849860788224L, "", "");
          pan_center.add(BorderLayout.EAST, pan_optdraw = new MuiBox1(mesgBox3, pan_graphic));
        }
        // Packs again because the east panel may have been added or removed, which changes the
        // dialog size.
        pack();
        return;
      }
      // The drawing panel reports when the user changes a mark, so parms is read again from the
      // form.
      if (caller.equals(pan_graphic)) {
        getMuiInput(caller);
        return;
      }
      if ((caller instanceof MuiNumInput) || (caller instanceof MuiTextInput)) {
        getMuiInput(caller);
        return;
      }
    }
    if (caller.equals(btn_std) && mesg1 instanceof Integer) {
      switch (((Integer) mesg1).intValue()) {
      // Cancel closes the dialog; dispose still stores parms but leaves the worker's map as it
      // was.
      case 2:
        this.dispose();
        return;
      // Apply: in demo, lite or limited mode it returns without any change.
      case 8:
        if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true) || XxapIpr.isLtdMode(true)) {
          return;
        }
        synchronized (this) {
          // The old map is cleared first, so mapping-off mode ends with no map and a failed
          // calibration leaves the worker with none.
          imagevorker.setMapHV(null);
          try {
            // Line mode builds the map straight from the drawn line's origin, length and angle
            // plus the worker's aspect ratio, and does not use the point arrays below.
            if (parms.order == 49) {
              ImageMapHVPxip pxip = new ImageMapHVPxip(((RefString) txt_units1.getTheVar()).get(),
                  parms.xy1line.getOrigin(), parms.xy1line.getLength(), parms.xy1line.getAngle(),
                  imagevorker.getAspectRatio(), parms.hv1orig, parms.hv1len);
              // Any aspect ratio other than 1.0 gets a warning posted on the new map.
              if (imagevorker.getAspectRatio() != 1.0) {
                pxip.postAspectWarning(imagevorker.getAspectRatio());
              }
              // The map stores a clone of parms so the dialog can reopen with these settings
              // later.
              pxip.setGenParms(parms.clone());
              imagevorker.setMapHV(pxip);
            }
            // Image X,Y calibration points and their H,V counterparts
            Jpxyd[] xypts = new Jpxyd[3];
            Jpxyd[] hvpts = new Jpxyd[3];
            String units = "";
            int npts = 0;
            // Builds matching XY and HV point pairs: two for box mode, three for point mode.
            switch (parms.order) {
            case 50: {
              Jpxydwindow wind = parms.xy2wind.getWindow();
              // A box with zero width or height can't be calibrated, so an error is posted and
              // npts stays 0.
              if (wind.xdim() != 0.0 && wind.ydim() != 0.0) {
                xypts[0] = new Jpxyd(wind.nwx, wind.nwy);
                xypts[1] = new Jpxyd(wind.sex, wind.sey);
                hvpts[0] = new Jpxyd(parms.hv2orig.xd, parms.hv2orig.yd);
                // The box's far corner maps to origin plus size; with corners (10,20) and
                // (110,70), an origin of (0,0) and a size of (5,2.5), the HV points are (0,0) and
                // (5,2.5).
                hvpts[1] = new Jpxyd(hvpts[0].xd + parms.hv2len.xd, hvpts[0].yd + parms.hv2len.yd);
                npts = 2;
                units = parms.units2;
                break;
              }
              ErrLog.postError(this, mesgZeroBox);
              break;
            }
            case 51: {
              Jpxyd[] marks = parms.xy3pts.getThePoints();
              // Fewer than three marks can't be used, so an error is posted and npts stays 0.
              if (marks.length < 3) {
                ErrLog.postError(this, mesgErr3);
                break;
              }
              xypts[0] = marks[0];
              xypts[1] = marks[1];
              xypts[2] = marks[2];
              hvpts[0] = new Jpxyd(parms.hv3pt[0].xd, parms.hv3pt[0].yd);
              hvpts[1] = new Jpxyd(parms.hv3pt[1].xd, parms.hv3pt[1].yd);
              hvpts[2] = new Jpxyd(parms.hv3pt[2].xd, parms.hv3pt[2].yd);
              npts = 3;
              units = parms.units3;
              break;
            }
            default:
              break;
            }
            // npts stays 0 in mapping-off mode, in line mode and after a box or mark error, so no
            // map is built here and the dialog closes with whatever map was installed above.
            if (npts != 0) {
              // Trial calibration, to verify the points are usable
              long[] handle = { 0L };
              // A trial calibration checks that the points are usable; its handle is released at
              // once, and a zero result keeps the dialog open after posting the collinear error.
              int calibrated = Jpxipl.pxip_calibxyhv(0, npts, xypts, hvpts, handle);
              Jpxipl.pxip_calibxyhvdone(handle);
              if (calibrated == 0) {
                ErrLog.postError(this, mesgColin);
                return;
              }
              // Only after the trial succeeds is the real map built from the same units and point
              // arrays.
              ImageMapHVPxip pxip = new ImageMapHVPxip(units, 0, npts, xypts, hvpts);
              pxip.setGenParms(parms.clone());
              imagevorker.setMapHV(pxip);
            }
          } catch (JpxerrnoException e) {
            ErrLog.post(this, e);
            return;
          }
        }
        this.dispose();
        return;
      // The Load button brings back an open load dialog or makes a new one; its result comes back
      // later through the file-dialog branch below.
      case 8388608:
        synchronized (this) {
          if (dlg_load != null) {
            dlg_load.setVisible(true);
          } else {
            dlg_load = new MuiFileInputDialog(this, this, new Frase(getTitle() + xTcs()
                + MuiFileInputDialog.xltMesgLoad), getScriptTitle() + eTcs()
                + MuiFileInputDialog.engMesgLoad, MuiFileInputDialog.xltMesgFileName,
                MuiFileInputDialog.engMesgFileName, 0, "Load", ".set",
                null, MuiSystem.theDefaultDirectory, 65536);
          }
          return;
        }
      // The Save button works the same way as Load, with a save dialog.
      case 2048:
        synchronized (this) {
          if (dlg_save != null) {
            dlg_save.setVisible(true);
          } else {
            dlg_save = new MuiFileInputDialog(this, this, new Frase(getTitle() + xTcs()
                + MuiFileInputDialog.xltMesgSave), getScriptTitle() + eTcs() + MuiFileInputDialog.engMesgSave,
                MuiFileInputDialog.xltMesgFileName, MuiFileInputDialog.engMesgFileName, 1,
                "Save", ".set", null, MuiSystem.theDefaultDirectory, 65536);
          }
          return;
        }
      }
      return;
    }
    synchronized (this) {
      // A child dialog closing with a window event or a null message clears its field, so the next
      // click builds a new dialog.
      if ((caller instanceof MuiDialog) && ((mesg1 instanceof java.awt.event.WindowEvent) || (mesg1 == null))) {
        if (caller == dlg_save) {
          dlg_save = null;
        }
        if (caller == dlg_load) {
          dlg_load = null;
        }
        return;
      }
      // The file dialog returns its action name and file name as the first two entries of an
      // Object array.
      if ((caller instanceof MuiFileInputDialog) && (mesg1 instanceof Object[])) {
        String action = (String) ((Object[]) mesg1)[0];
        String filename = (String) ((Object[]) mesg1)[1];
        if (action.equals("Save")) {
          if (XxapIpr.isDemoMode(true, 1) || XxapIpr.isLiteMode(true, 1) || XxapIpr.isLtdMode(true, 1)) {
            return;
          }
          FileOutputStream filestream = null;
          try {
            filestream = new FileOutputStream(filename);
            ObjectOutputStream objstream = new ObjectOutputStream(filestream);
            // The whole parms object is written with Java serialization, in the same form that
            // Load reads back.
            objstream.writeObject(parms);
          } catch (FileNotFoundException e) {
            ErrLog.postFileCreate(this, e, filename);
          } catch (IOException e) {
            ErrLog.postFile(this, e, filename);
          } finally {
            // The stream is closed in every case; an error on close is ignored.
            try {
              if (filestream != null) {
                filestream.close();
              }
            } catch (IOException e) {
            }
          }
        }
        if (action.equals("Load")) {
          if (XxapIpr.isDemoMode(true, 1) || XxapIpr.isLiteMode(true, 1) || XxapIpr.isLtdMode(true, 1)) {
            return;
          }
          FileInputStream filestream = null;
          Object obj = null;
          try {
            filestream = new FileInputStream(filename);
            ObjectInputStream objstream = new ObjectInputStream(filestream);
            try {
              // A missing class leaves obj null, so the case below reports it as a corrupted file.
              obj = objstream.readObject();
            } catch (NoClassDefFoundError e) {

            } catch (ClassNotFoundException e) {

            }
            if (obj == null) {
              ErrLog.postFile(this, new StreamCorruptedException(filename), filename);
              return;
            } else if (obj instanceof AnalyzeMapHVParms) {
              // Public fields are copied into the existing parms rather than replacing it, so
              // references to parms held elsewhere still point to the loaded values.
              JavaX.classPublicFieldCopy((AnalyzeMapHVParms) obj, parms);
              // Widgets get the new values first; muiAction then rebuilds the flip and drawing
              // panels for the loaded mode, and its getMuiInput reads back these same values.
              this.setMuiInput();
              this.setDisable();
              this.muiAction(dox_order, null, null);
            } else {
              ErrLog.postFile(this, new InvalidClassException(filename), filename);
              return;
            }
          } catch (InvalidClassException e) {
            ErrLog.postFile(this, e, filename);
          } catch (FileNotFoundException e) {
            ErrLog.postFileOpen(this, e, filename);
          } catch (IOException e) {
            ErrLog.postFile(this, e, filename);
          } finally {
            try {
              if (filestream != null) {
                filestream.close();
              }
            } catch (IOException e) {
            }
          }
        }
        return;
      }
    }
    return;
  }

  @Override
  public void eventFromImageObj(ImageObj image, ImageObjEvent event, int state) {
    // Any of these three event flag bits closes the dialog, which also saves its parms through
    // dispose.
    if ((event.flags & (0x100 | 0x800 | 0x40)) != 0x0) {
      // Display image lost
      this.dispose();
      return;
    }
  }

  @Override
  public void eventFromImageViewer(ImageObj image, ImageVorker imagevorker, ImageObjEvent event, int state) {
  }
}
