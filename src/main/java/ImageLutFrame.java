/*
 * Runs a non-modal palette dialog for one ImageObj: a menu chooses one modify panel, shown in the
 * bottom box, and one display card, shown in the centre. Panels are built on first use and cached
 * in fields. setModifyPanel and setDispPanel record each choice in the shared ImageLutParms4,
 * which is saved, loaded in place, and handed back to the keeper and the ImageVorker on dispose.
 * muiAction routes input changes, file dialog results and menu commands. Events from the ImageObj
 * repaint the displays or close the dialog, and setLutFromParms writes a parms object into an
 * image's LUT inside an undo bracket.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.MenuShortcut;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

class ImageLutFrame extends MuiDialog implements ImageVatcher, MuiInputee {
  /*: VARIABLES. @    */
  ImageObj imageobj;
  /**
   * Supplies the current buffer index used to fetch the LUT for export and import, and receives
   * the final parms on dispose.
   */
  ImageVorker imagevorker;
  /**
   * The paradigm and display fields select the panels. The same instance is serialized on Save,
   * filled in place on Load and stored as the keeper on dispose.
   */
  ImageLutParms4 parms;

  Button btn_reset;
  /**
   * Each modify panel is null until setModifyPanel first selects it, then reused. All of them are
   * nulled on Load so they are rebuilt from the loaded settings.
   */
  ImageLutNumericPanel pan_numeric;
  ImageLutBlackGainPanel pan_blackgain;
  ImageLutBandingPanel pan_banding;
  ImageLutBitSlicePanel pan_bitslice;
  ImageLutWhiteBalancePanel pan_balance;
  ImageLutBitTransposePanel pan_bittransposition;
  /**
   * Display cards live in box_disp under the keys "N", "P" and "n".
   */
  ImageLutNDP pan_numdisp;
  ImageLutGDC pan_plotdisp;
  MuiPanel pan_nonedisp;
  /**
   * Uses a CardLayout so only the card named by setFlip is visible; cards are added the first time
   * they are selected.
   */
  MuiBoxN box_disp;
  MuiBoxN box_modify;

  /**
   * Replaced in the constructor with clones of LUT 0's data and window, but only when getLut
   * returns an image.
   */
  Jpximagedata lutdata = new Jpximagedata();
  Jpxywindow lutimdim = new Jpxywindow();

  /**
   * The translated text titles the Export and Import dialogs, while the English text builds their
   * script titles.
   */
  String xltMesgExport; String engMesgExport = "Export";
  String xltMesgImport; String engMesgImport = "Import";


  // Variables for File Menu: using the MuiFileInputDialog
  MuiDialog dlg_import, dlg_export, dlg_load, dlg_save;


  /*: MAIN CODE. @    */
  public ImageLutFrame(MuiFrame parent, ImageObj imgobj, ImageVorker vorker, ImageLutParms4 lutparms, String options) {
    // Delegates with no callback owner.
    this(parent, null, imgobj, vorker, lutparms, options);
  }

  public ImageLutFrame(MuiFrame parent, MuiInputee cb_owner, ImageObj imgobj, ImageVorker vorker, ImageLutParms4 lutparms, String options) {
    super(parent, cb_owner,
        imgobj.getName()+eTcs()+"Palette", false, 100);
    MoiFrases cntnr = new MoiFrases(getClass());
    setNameTitleTcs(imgobj.getName(), cntnr, "Palette");

    // Replaces the caller's options entirely, so any "NoShow" is dropped and the dialog is always
    // shown in this style.
    if (XXAP.isROSFidsStyle())
      options = "NoNumerically,NoBitSlice,NoWhiteBalance,NoBitTransposition";

    imageobj = imgobj;
    imagevorker = vorker;
    // A null argument falls back to the keeper copy, which dispose updates, so a new dialog starts
    // from the last closed one's settings.
    if (lutparms != null)
      parms = lutparms;
    else
      parms = ImageLutParms4.getKeeperCopy();

    xltMesgExport = cntnr.title(engMesgExport);
    xltMesgImport = cntnr.title(engMesgImport);

    // Add a copy of the displayed LUT so it can be restored
    Jpximage pgm_lut = null;
    // There is no catch, so an exception from getLut leaves the constructor. The finally block
    // copies only when an image came back, and destructs that temporary image after cloning.
    try {
      pgm_lut = imageobj.getLut(0);
    }
    finally {
      if (pgm_lut != null) {
        lutdata = (Jpximagedata)pgm_lut.d.clone();
        lutimdim = (Jpxywindow)pgm_lut.imdim.clone();
        pgm_lut.destruct();
      }
    }

    // Menus
    if (useMenu2) {
      pan_m2bar = new MuiMenu2Bar();
      MuiMenu2 mns = new MuiMenu2(this, this, cntnr, "File");
      pan_m2bar.add(mns);
      // File items for Save, Load, Export and Import appear only in XXAP style, so only then can
      // muiAction receive those commands.
      if (XXAP.isXXAPStyle()) {
        mns.add(new MuiMenuItem(cntnr, "Save"));
        mns.add(new MuiMenuItem(cntnr, "Load"));
        mns.addSeparator();
        mns.add(new MuiMenuItem(cntnr, "Export"));
        mns.add(new MuiMenuItem(cntnr, "Import"));
        mns.addSeparator();
      }
      mns.add(new MuiMenuItem(cntnr, "Close"));
      mns = new MuiMenu2(this, this, cntnr, "View");
      pan_m2bar.add(mns);
        mns.add(new MuiMenuItem(cntnr, "Single Graph", new MenuShortcut(KeyEvent.VK_1)));
        mns.add(new MuiMenuItem(cntnr, "Three Graph", new MenuShortcut(KeyEvent.VK_3)));
        mns.add(new MuiMenuItem(cntnr, "Numeric Red", new MenuShortcut(KeyEvent.VK_R)));
        mns.add(new MuiMenuItem(cntnr, "Numeric Green", new MenuShortcut(KeyEvent.VK_G)));
        mns.add(new MuiMenuItem(cntnr, "Numeric Blue", new MenuShortcut(KeyEvent.VK_B)));
        mns.add(new MuiMenuItem(cntnr, "None"));
      mns = new MuiMenu2(this, this, cntnr, "Modify");
      pan_m2bar.add(mns);
        mns.add(new MuiMenuItem(cntnr, "Black & Gain"));
        // Options are matched as substrings of one string, so "NoNumerically" anywhere in it hides
        // the item.
        if (options.indexOf("NoNumerically") < 0)
          mns.add(new MuiMenuItem(cntnr, "Numerical & Mouse"));
        mns.add(new MuiMenuItem(cntnr, "Band Coloring"));
        if (XXAP.isXXAPStyle()) {
          if (options.indexOf("NoBitSlice") < 0)
            mns.add(new MuiMenuItem(cntnr, "Bit Slice"));
          if (options.indexOf("NoBitTransposition") < 0)
            mns.add(new MuiMenuItem(cntnr, "Bit Transposition"));
          if (options.indexOf("NoWhiteBalance") < 0)
            mns.add(new MuiMenuItem(cntnr, "White Balance"));
        }
      if (XXAP.guiExplicitCloseButton())
        pan_m2bar.add(new MuiMenu2Item(this, this, cntnr, "Close"));
    }

    /*: Content panes and screen. @    */
    box_modify = new MuiBoxN(cntnr, "", new BorderLayout());
    // box_disp gets its cards later from setDispPanel.
    box_disp = new MuiBoxN(cntnr, "Lut View", new CardLayout());
    swingSetLayout(new BorderLayout());
    if (useMenu2)
      swingAdd("North", pan_m2bar);

      // In this style box_disp is never added to the window, so display cards are created but not
      // placed on screen.
      if (XXAP.isPuttFitStyle()) {
        swingAdd("South", box_modify);
      }
      else {
        swingAdd("South", box_modify);
        swingAdd("Center", box_disp);
      }

    // Both panels are chosen before pack so the first size takes them into account.
    setModifyPanel(parms.paradigm);
    setDispPanel(parms.display);
    pack();

    // With "NoShow" the dialog is laid out but neither positioned nor shown.
    if (options.indexOf("NoShow") < 0) {
      setDefaultLocation();
      setVisible(true);
    }
    // setModifyPanel has already called setModifyEvent with false, so at construction the chosen
    // panel's implement runs twice.
    setDispEnable(parms.paradigm);
    setModifyEvent(parms.paradigm, false);

    /*: Events. @    */
    imageobj.addVatcher(this);
  }

  /*: METHODS. @    */
  private void setDispEnable(int modparadigm) {
    // The graph card exists only after a graph view was selected once.
    if (pan_plotdisp == null)
      return;

    // The graph is enabled only for paradigm 110, the value the "Numerical & Mouse" command
    // selects.
    if (modparadigm == 110)
      pan_plotdisp.setEnabled(true);
    else
      pan_plotdisp.setEnabled(false);
  }

  /**
   * Precondition: setModifyPanel must already have run for the same value, because the panel
   * fields are null until then. An unknown value does nothing.
   */
  private void setModifyEvent(int modparadigm, boolean reset) {
    switch (modparadigm) {

      case 110:
        pan_numeric.implement(reset);
        break;

      case 103:
        pan_blackgain.implement(reset);
        break;

      case 98:
        pan_banding.implement(reset);
        break;

      case 115:
        pan_bitslice.implement(reset);
        break;

      case 116:
        pan_bittransposition.implement(reset);
        break;

      case 119:
        pan_balance.implement(reset);
        break;

    }
  }

  private void setModifyPanel(int modparadigm) {
    // The box is emptied first so only one modify panel shows. An unknown value leaves it empty,
    // yet parms.paradigm is still set below.
    box_modify.removeAll();
    switch (modparadigm) {

      case 110:
        if (pan_numeric == null)
          pan_numeric = new ImageLutNumericPanel(this);
        box_modify.add("North", pan_numeric);
        break;

      case 103:
        if (pan_blackgain == null)
          pan_blackgain = new ImageLutBlackGainPanel(this);
        box_modify.add("North", pan_blackgain);
        break;

      case 98:
        if (pan_banding == null)
          pan_banding = new ImageLutBandingPanel(this);
        box_modify.add("North", pan_banding);
        break;

      case 115:
        if (pan_bitslice == null)
          pan_bitslice = new ImageLutBitSlicePanel(this);
        box_modify.add("North", pan_bitslice);
        break;

        case 119:
        if (pan_balance == null)
          pan_balance = new ImageLutWhiteBalancePanel(this);
        box_modify.add("North", pan_balance);
        break;

        case 116:
        if (pan_bittransposition == null)
          pan_bittransposition = new ImageLutBitTransposePanel(this);
        box_modify.add("North", pan_bittransposition);
        break;

    }
    // pack resizes the window to the new panel's preferred size, and validate lays it out again.
    pack();
    validate();
    setModifyEvent(modparadigm, false);
    parms.paradigm = modparadigm;
  }

  /**
   * The display value is stored in parms.display even when no case matches, in which case the card
   * shown does not change.
   */
  private void setDispPanel(int disppanel) {
    switch (disppanel) {

      // Values 0, 1 and 2 from the Numeric Red, Green and Blue commands share one numeric card.
      // For example, "Numeric Green" passes 1, flips to "N" and stores 1.
      case 0: case 1: case 2:
        if (pan_numdisp == null) {
          pan_numdisp = new ImageLutNDP(this);
          box_disp.add("N", pan_numdisp);
        }
        box_disp.setFlip("N");
        pan_numdisp.canvas.repaint();
        break;

      // Values 49 and 51, from Single and Three Graph, share the plot card. Only parms.display
      // tells them apart.
      case 49: case 51:
        if (pan_plotdisp == null) {
          pan_plotdisp = new ImageLutGDC(this);
          box_disp.add("P", pan_plotdisp);
        }
        box_disp.setFlip("P");
        pan_plotdisp.repaint();
        break;

      // Shows an empty panel so that no LUT view is drawn.
      case 110:
        if (pan_nonedisp == null) {
          pan_nonedisp = new MuiPanel();
          box_disp.add("n", pan_nonedisp);
        }
        box_disp.setFlip("n");
        break;

    }
    parms.display = disppanel;
  }

  /*: MuiInputee implementation. @    */
  public void muiAction(Object srcobj, Object tag, Object value) {
  // This block covers input and file-dialog callbacks. Menu commands are handled after it, partly
  // in their own block.
  synchronized (this) {
    // A change from any input control only repaints the existing displays.
    if (srcobj instanceof MuiInput) {
      if (pan_numdisp != null)
        pan_numdisp.canvas.repaint();
      if (pan_plotdisp != null)
        pan_plotdisp.repaint();
      return;
    }

    // A file dialog reports closing with a null tag or a WindowEvent. Clearing the matching field
    // makes the next menu command build a new dialog instead of reshowing a disposed one.
    if ((srcobj instanceof MuiFileInputDialog) &&
        (((tag == null) || (tag instanceof WindowEvent)))) {
      if (srcobj == dlg_import)
        dlg_import = null;
      if (srcobj == dlg_export)
        dlg_export = null;
      if (srcobj == dlg_save)
        dlg_save = null;
      if (srcobj == dlg_load)
        dlg_load = null;
      return;
    }

    // A completed file dialog passes an Object array whose element 0 is the command and element 1
    // is the chosen file name.
    if ((srcobj instanceof MuiFileInputDialog) && (tag instanceof Object[])) {
      String cmd = (String)((Object[])tag)[0];
      String filename = (String)((Object[])tag)[1];

      // Save file
      if (cmd.equals("Save")) {
        // Skipped when XxapIpr reports demo or lite mode, as are Load, Export and Import.
        if (XxapIpr.isDemoMode(true, 1) || XxapIpr.isLiteMode(true, 1))
          return;

        FileOutputStream fos = null;
        try {
          // The whole parms object is written with Java serialization, so Load needs compatible
          // class versions.
          fos = new FileOutputStream(filename);
          ObjectOutputStream out = new ObjectOutputStream(fos);
          out.writeObject(parms);
        }
        catch (FileNotFoundException e) {
          // FileNotFoundException is a subclass of IOException, so its catch must come first to
          // report a create failure.
          ErrLog.postFileCreate(this, e, filename);
        }
        catch (IOException e) {
          ErrLog.postFile(this, e, filename);
        }
        finally {
          // Only the file stream is closed, and a failure while closing is ignored.
          try {
            if (fos != null)
              fos.close();
          }
          catch (IOException e) { }
        }
      }

      // Load file
      if (cmd.equals("Load")) {
        if (XxapIpr.isDemoMode(true, 1) || XxapIpr.isLiteMode(true, 1))
          return;

        FileInputStream fis = null;
        Object inpobj = null;
        try {
          fis = new FileInputStream(filename);
          ObjectInputStream in = new ObjectInputStream(fis);
          // A missing class, whether an Error or a checked exception, is caught here and treated
          // as a corrupt file.
          try {
            inpobj = in.readObject();
          }
          catch (NoClassDefFoundError e) {   // leaves inpobj null, reported below
          }
          catch (ClassNotFoundException e) {   // leaves inpobj null, reported below
          }
          // A file whose stored object is null is reported in the same way. Otherwise older parms
          // versions are upgraded one step at a time; for example, ImageLutParms passes through
          // the 2, 3 and 4 converters. Public fields are then copied into the existing parms so
          // this dialog keeps the same instance.
          if (inpobj == null) {
            ErrLog.postFile(this, new StreamCorruptedException(filename), filename);
            return;
          }

          // Interpret saved data
          if (inpobj instanceof ImageLutParms4)
            JavaX.classPublicFieldCopy(
                (ImageLutParms4)inpobj, parms);
          else if (inpobj instanceof ImageLutParms3)
            JavaX.classPublicFieldCopy(
                ImageLutParms4.convert(
                    (ImageLutParms3)inpobj), parms);
          else if (inpobj instanceof ImageLutParms2)
            JavaX.classPublicFieldCopy(
                ImageLutParms4.convert(ImageLutParms3.convert(
                    (ImageLutParms2)inpobj)), parms);
          else if (inpobj instanceof ImageLutParms)
            JavaX.classPublicFieldCopy(
                ImageLutParms4.convert(ImageLutParms3.convert(ImageLutParms2.convert(
                    (ImageLutParms)inpobj))), parms);
          else {
              // An object of any other class is reported as an invalid class and leaves parms
              // unchanged.
              ErrLog.postFile(this, new InvalidClassException(filename), filename);
            return;
          }

          // Put back into environment
          pan_numeric = null;
          // All cached panels are dropped and both boxes emptied so every panel is rebuilt from
          // the loaded values.
          pan_blackgain = null;
          pan_banding = null;
          pan_bitslice = null;
          pan_balance = null;
          pan_bittransposition = null;
          pan_numdisp = null;
          pan_plotdisp = null;
          pan_nonedisp = null;
          box_disp.removeAll();
          box_modify.removeAll();
          // The display is set first, then the modify panel. The extra setModifyEvent passes true
          // for reset, unlike the false call inside setModifyPanel.
          setDispPanel(parms.display);
          setModifyPanel(parms.paradigm);
          setModifyEvent(parms.paradigm, true);
          setDispEnable(parms.paradigm);
        }
        catch (InvalidClassException e) {
          ErrLog.postFile(this, e, filename);
        }
        catch (FileNotFoundException e) {
          ErrLog.postFileOpen(this, e, filename);
        }
        catch (IOException e) {
          ErrLog.postFile(this, e, filename);
        }
        finally {
          try {
            if (fis != null)
              fis.close();
          }
          catch (IOException e)
          {}
        }

      }  // end LOAD

      // Export to file
      if (cmd.equals("Export")) {
        // Writes the current buffer's LUT as a TIFF, using its data's bits-used as the bit depth.
        if (XxapIpr.isDemoMode(true, 1) || XxapIpr.isLiteMode(true, 1))
          return;

        Jpximage pgm = null;
        Jpximfileinfo pfinfo = new Jpximfileinfo();
        // Records the program's version string in the TIFF software field.
        pfinfo.tiff_software = "Examplecorp(R) "+XXAP.getSoftNTV();
        try {
          pgm = imageobj.getLut(
              imagevorker.getCurrentBuffer());
          Jpxipl.pxio8_tifwrite(
              null, pgm, null, filename, pgm.d.i_bitsused, 0, 0, pfinfo);
        }
        catch (JpxerrnoException err) {
          ErrLog.postFile(this, err, filename);
        }
        finally {
          // The LUT image is destructed even when the write fails.
          if (pgm != null)
            pgm.destruct();
        }
      }

      // Import from file
      if (cmd.equals("Import")) {
        if (XxapIpr.isDemoMode(true, 1) || XxapIpr.isLiteMode(true, 1))
          return;

        Jpximage orgimg = null;
        Jpximage conimg = null;
        Jpximage oplimg = null;
        Object undoTag = null;
        try {

          // Get orig info
          Jpximfileinfo pfinfo = new Jpximfileinfo();
          // Reads the file's info before the undo bracket opens. If this throws, undoTag stays
          // null and the finally block passes null to endLutModifyAndNotify.
          Jpxipl.pxio8_fileinfo(filename, pfinfo, 0, 0);

          // handle Undo
          undoTag = imageobj.startLutModify();
          // Works on a clone of the current buffer's LUT. conimg is built from it with the file's
          // data description, and oplimg from conimg with the file's sex field; the TIFF is read
          // into oplimg, then parms take their LUT data from orgimg.
          orgimg = (Jpximage)imageobj.getLut(imagevorker.getCurrentBuffer()).clone();
          conimg = new Jpximage();
          oplimg = new Jpximage();

          conimg.pximage_converter(
              orgimg, pfinfo.d, 0, 0, pfinfo.d.i_bitsused);
          oplimg.pximage_lutconvert(
              conimg, pfinfo.imdim.sex, 1);
          Jpxipl.pxio8_tifread(null,
              oplimg, null, filename, 0, null, 110);
          parms.setLutDataFromPximage(orgimg);
        }
        catch (JpxerrnoException err) {
          ErrLog.postFile(this, err, filename);
        }
        finally {
          // Whether or not reading failed, all three images are destructed, the numeric panel is
          // selected and the undo bracket is closed.
          if (orgimg != null)
            orgimg.destruct();
          if (conimg != null)
            conimg.destruct();
          if (oplimg != null)
            oplimg.destruct();
          setModifyPanel(110);
          setDispEnable(110);
          imageobj.endLutModifyAndNotify(undoTag);
        }

      }

      // Every file-dialog result ends here, so it never reaches the menu handling below.
      return;
    }
  } // end sync

    // Menus and menu items pass the command name as a String tag.
    if (((srcobj instanceof MuiMenu) || (srcobj instanceof MuiMenuItem)) && (tag instanceof String)) {
      String command = (String)tag;

      // Close is handled outside the lock and disposes at once.
      if (command.equals("Close")) {
        dispose();
        return;
      }

      // Each file command reshows its cached dialog if one is open, and builds it only when none
      // exists.
      synchronized (this) {
        if (command.equals("Export")) {
          if (dlg_export != null) {
            dlg_export.setVisible(true);
            return;
          }
          // Export and Save pass 1 where Import and Load pass 0. Export and Import filter on
          // ".tif", Save and Load on ".set".
          dlg_export
            = new MuiFileInputDialog(this, this,
                new Frase(getTitle() + xTcs() + xltMesgExport),
                getScriptTitle() + eTcs() + engMesgExport,
                MuiFileInputDialog.xltMesgFileName, MuiFileInputDialog.engMesgFileName,
                1, command, ".tif", null, MuiSystem.theDefaultDirectory, 65536);
          return;
        }

        if (command.equals("Import")) {
          if (dlg_import != null) {
            dlg_import.setVisible(true);
            return;
          }
          dlg_import = new MuiFileInputDialog(this, this,
              new Frase(getTitle() + xTcs() + xltMesgImport),
              getScriptTitle() + eTcs() + engMesgImport,
              MuiFileInputDialog.xltMesgFileName, MuiFileInputDialog.engMesgFileName,
              0, command, ".tif", null, MuiSystem.theDefaultDirectory, 65536);
          return;
        }

        if (command.equals("Load")) {
          if (dlg_load != null) {
            dlg_load.setVisible(true);
            return;
          }
          dlg_load = (MuiDialog)
              new MuiFileInputDialog(this, this,
              new Frase(getTitle() + xTcs() + MuiFileInputDialog.xltMesgLoad),
              getScriptTitle() + eTcs() + MuiFileInputDialog.engMesgLoad,
              MuiFileInputDialog.xltMesgFileName, MuiFileInputDialog.engMesgFileName,
              0, command, ".set", null, MuiSystem.theDefaultDirectory, 65536);
          return;
        }

        if (command.equals("Save")) {
          if (dlg_save != null) {
            dlg_save.setVisible(true);
            return;
          }
          dlg_save
              = (MuiDialog)
              new MuiFileInputDialog(this, this,
              new Frase(getTitle() + xTcs() + MuiFileInputDialog.xltMesgSave),
              getScriptTitle() + eTcs() + MuiFileInputDialog.engMesgSave,
              MuiFileInputDialog.xltMesgFileName, MuiFileInputDialog.engMesgFileName,
              1, command, ".set", null, MuiSystem.theDefaultDirectory, 65536);
          return;
        }

        // Display commands change only the card. setDispEnable is called again so the graph's
        // enabled state follows the current paradigm.
        if (command.equals("Single Graph")) {
          setDispPanel(49);
          setDispEnable(parms.paradigm);
        } else if (command.equals("Three Graph")) {
          setDispPanel(51);
          setDispEnable(parms.paradigm);
        } else if (command.equals("None")) {
          setDispPanel(110);
          setDispEnable(parms.paradigm);
        } else if (command.equals("Numeric Red")) {
          setDispPanel(0);
          setDispEnable(parms.paradigm);
        } else if (command.equals("Numeric Green")) {
          setDispPanel(1);
          setDispEnable(parms.paradigm);
        } else if (command.equals("Numeric Blue")) {
          setDispPanel(2);
          setDispEnable(parms.paradigm);
        } else
          if (command.equals("Numerical & Mouse")) {
            // Modify commands switch the panel and recompute the graph's enabled state from the
            // new paradigm.
            setModifyPanel(110);
            setDispEnable(110);
          } else if (command.equals("Black & Gain")) {
            setModifyPanel(103);
            setDispEnable(103);
          } else if (command.equals("Band Coloring")) {
            setModifyPanel(98);
            setDispEnable(98);
          } else if (command.equals("Bit Slice")) {
            setModifyPanel(115);
            setDispEnable(115);
          } else if (command.equals("Bit Transposition")) {
              setModifyPanel(116);
              setDispEnable(116);
          } else if (command.equals("White Balance")) {
            setModifyPanel(119);
            setDispEnable(119);
          }
      } // end sync dialog
    } // end menu/item
  }

  /**
   * Stores parms as the keeper so a later dialog built with null lutparms resumes from these
   * settings. It is reached from Close and from image events.
   */
  public void dispose() {
    ImageLutParms4.setKeeper(parms);
    imagevorker.setImageContextParms(parms);
    if (imageobj != null)
      imageobj.removeVatcher(this);
    super.dispose();
  }

  /*: Stuff for vatchers. @    */
  private void imageUpdated(ImageObj imgobj, boolean more, ImageObjEvent event) {
    // While more updates follow, the displays are painted at once with syncPaint. On the last
    // update they only request a repaint.
    if (more) {
      if (pan_numdisp != null)
        pan_numdisp.canvas.syncPaint();
      if (pan_plotdisp != null)
        pan_plotdisp.syncPaint();
    } else {
      if (pan_numdisp != null)
        pan_numdisp.canvas.repaint();
      if (pan_plotdisp != null)
        pan_plotdisp.repaint();
    }
  }

  /*: ImageVatcher implementation. @    */
  public void eventFromImageObj(ImageObj obj, ImageObjEvent event, int more) {
    // Any of bits 0x100, 0x800 or 0x40 closes the dialog through dispose, which also stops
    // listening to the image.
    if ((event.flags & (0x100 | 0x800)) != 0) {
      dispose();
      return;
    }
    if ((event.flags & 0x40) != 0) {
      dispose();
      return;
    }
    // Any of the low three bits refreshes the displays, and more equal to 1 selects the
    // synchronous paint path.
    if ((event.flags & 0x07) != 0) {
      imageUpdated(obj, (more == 1), event);
    }
  }
  /**
   * Viewer events are ignored.
   */
  public void eventFromImageViewer(ImageObj obj, ImageVorker imv, ImageObjEvent event, int more) {
  }

  /*: Converts an ImageLutParms4 object into a LUT on an ImageObj. @    */
  static public void setLutFromParms(ImageObj obj, ImageVorker imv, ImageLutParms4 parms) {
    // An early return inside try still runs finally, so endLutModifyAndNotify then receives a null
    // tag. Otherwise the parms are written into the current buffer's LUT between start and end of
    // the undo bracket.
    Jpximage pgm = null;
    Object undoTag = null;
    try {
      pgm = obj.getLut(imv.getCurrentBuffer());
      if (pgm == null)
        return;
      undoTag = obj.startLutModify();
      parms.getLutDataIntoPximage(pgm);
    }
    finally {
      if (pgm != null)
        pgm.destruct();
      obj.endLutModifyAndNotify(undoTag);
    }
  }

  /*: VARIABLES. @    */
  private final boolean useMenu2 = true;

  /**
   * Created in the constructor only when useMenu2 is true. It is the menu bar placed at the top of
   * the dialog.
   */
  private MuiMenu2Bar pan_m2bar = null;
}
