/*
 * Presents a dialog that creates, loads, saves, imports, exports, duplicates, deletes and edits
 * graphic objects kept in the shared GraphicObjList. It works only with objects whose dope bits
 * overlap the mode mask. Menu picks arrive in muiAction, which either opens a reusable
 * MuiFileInputDialog or the inner New dialog. The file dialog later calls muiAction again with the
 * chosen path, and that call routes to the save, load, import or export helper. Every path that
 * yields an object adds it to GraphicObjList and hands it to edit, which swaps the centre panel
 * and enables the items that need a current object. The dialog observes GraphicObjList to rebuild
 * its per-object menu, watches imageobj so it can close itself on some image events, and undoes
 * both registrations in dispose.
 */
import java.awt.BorderLayout;
import java.awt.Component;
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
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Manages regions and other graphic objects: create, load, save, import,
 * export, duplicate, delete and edit them.
 */
class RegionManagerDialog extends MuiDialog implements MuiInputee,
        Observer, ImageVatcher {
    /**
     * Image the edit panels work against; it may be null, and then no image watcher is registered.
     */
    ImageObj imageobj;
    ImageVorker imagevorker;
    /**
     * Working copy of the shared new-object settings; its type field picks the shape in newRegion
     * and is written back to the keeper by getMuiInput.
     */
    RegionNewParms parms;
    MuiMenu menu_regions;
    /**
     * Holds one item per accepted object in GraphicObjList, rebuilt by setRegionObjs; an item's
     * label comes back to muiAction as the menu string that selects that object.
     */
    MuiMenu2 menu2_regions;
    /**
     * Kept so edit can enable or disable them; delete, duplicate, save and export need a current
     * object.
     */
    MuiMenuItem menu_delete, menu_copy, menu_load, menu_import, menu_save,
            menu_export;
    /**
     * Display of the current object's name and type, rebound to fresh variables each time edit
     * shows an object.
     */
    MuiTextInput txt_name, txt_type;
    /**
     * Whatever component currently fills the dialog's centre; edit removes it before adding the
     * next one.
     */
    Component pan_opt;
    /**
     * Property panel of the current object; it is disposed whenever another object is shown, and
     * again in dispose.
     */
    GraphicObjPanel pan_graph = null;
    /**
     * The object being edited, or null; edit sets it last, so it is only non-null once its panel
     * is in place.
     */
    GraphicObj graphobj = null;
    /**
     * Bit mask compared with each object's getDope() by validtype, and used by New to choose which
     * types to offer.
     */
    int mode;
    /**
     * Appended to every menu label, and muiAction compares incoming strings with the same
     * concatenations, so both must use this one value.
     */
    String objtitle = "Region";
    /**
     * Each is non-null only while its file dialog exists; muiAction nulls it when that dialog
     * reports closing, so the next menu pick builds a fresh one.
     */
    MuiDialog dlg_save, dlg_load, dlg_import, dlg_export;
    final boolean useMenu2 = true;
    MuiMenu2Bar pan_m2bar = null;
    MuiMenuBar menuBar = null;

    public RegionManagerDialog(MuiFrame parent, ImageObj imageobj,
            ImageVorker imagevorker, int mode, Frase title1, String title2,
            String objtitle) {
        super(parent, title2, false, 100);
        // Localized text source keyed by this class, shared by all menu items and inputs built
        // here.
        MoiFrases moiFrases = new MoiFrases(this.getClass());
        setTitle(title1, title2);
        this.imageobj = imageobj;
        this.imagevorker = imagevorker;
        this.mode = mode;
        this.objtitle = objtitle;
        // Works on a copy, so changes reach the shared keeper only through getMuiInput.
        this.parms = RegionNewParms.getKeeperCopy();
        pan_m2bar = new MuiMenu2Bar();
        MuiMenu2 menu_file = new MuiMenu2(this, this, moiFrases, "File");
        pan_m2bar.add(menu_file);
        // Labels built here must match the strings muiAction compares against; with objtitle
        // "Region" this item sends "New Region".
        menu_file.add(new MuiMenuItem(moiFrases, "New " + objtitle));
        menu_file.addSeparator();
        menu_file.add(menu_load = new MuiMenuItem(moiFrases, "Load "
                + objtitle));
        menu_file.add(menu_save = new MuiMenuItem(moiFrases, "Save "
                + objtitle));
        menu_file.addSeparator();
        menu_file
                .add(menu_import = new MuiMenuItem(moiFrases, "Import "
                        + objtitle));
        menu_file
                .add(menu_export = new MuiMenuItem(moiFrases, "Export "
                        + objtitle));
        menu_file.addSeparator();
        menu_file.add(menu_copy = new MuiMenuItem(moiFrases, "Duplicate "
                + objtitle));
        menu_file.addSeparator();
        menu_file.add(menu_delete = new MuiMenuItem(moiFrases, "Delete "
                + objtitle));
        menu_file.addSeparator();
        // muiAction treats both "Close" and "Exit" as a request to dispose the dialog.
        menu_file.add(new MuiMenu2Item(moiFrases, "Close", "Close\0Exit"));
        menu2_regions = new MuiMenu2(this, this, moiFrases, objtitle);
        pan_m2bar.add(menu2_regions);
        if (XXAP.guiExplicitCloseButton()) {
            pan_m2bar.add(new MuiMenu2Item(this, this, moiFrases, "Close",
                    "Close\0Exit"));
        }
        // Fills the per-object menu now that menu2_regions exists; later refills come from update.
        setRegionObjs();
        // The text inputs must exist before edit runs, since edit places them in the panel for any
        // non-null object.
        txt_name = new MuiTextInput(this, moiFrases, objtitle + " Name",
                new RefStringVar(""), MuiStyle.strWidth, false, 11);
        txt_type = new MuiTextInput(this, moiFrases, objtitle + " Type",
                new RefStringVar(""), MuiStyle.strWidth, false, 11);
        this.swingSetLayout(new BorderLayout());
        this.swingAdd("North", pan_m2bar);
        // Starts with the empty placeholder, which also disables the items that need an object;
        // that is why every menu item is created above this call.
        edit(null);
        if (this.imageobj != null)
            this.imageobj.addVatcher(this);
        this.pack();
        setDefaultLocation();
        this.setVisible(true);
        // Observing the list last means update only rebuilds menus once every menu field is set.
        GraphicObjList.graphicobjlist.addObserver(this);
    }

    @Override
    public void dispose() {
        if (imageobj != null)
            imageobj.removeVatcher(this);
        GraphicObjList.graphicobjlist.deleteObserver(this);
        if (pan_graph != null) {
            pan_graph.dispose();
        }
        if (dlg_load != null) {
            dlg_load.dispose();
        }
        if (dlg_save != null) {
            dlg_save.dispose();
        }
        if (dlg_export != null) {
            dlg_export.dispose();
        }
        if (dlg_import != null) {
            dlg_import.dispose();
        }
        super.dispose();
    }

    /**
     * Publishes the working copy back to the shared keeper, so a later getKeeperCopy starts from
     * the type chosen here.
     */
    private void getMuiInput() {
        RegionNewParms.setKeeper(parms);
    }

    /**
     * Writes the whole object with Java serialization to the given path, the same format
     * loadRegion reads back. A file that cannot be created is reported as a create error and other
     * I/O errors as general file errors; the stream is always closed, and a failure while closing
     * is ignored.
     */
    private void saveRegion(String file, GraphicObj graphobj) {
        FileOutputStream fs = null;
        try {
            fs = new FileOutputStream(file);
            (new ObjectOutputStream(fs)).writeObject(graphobj);
        } catch (FileNotFoundException e) {
            ErrLog.postFileCreate(this, e, file);
        } catch (IOException e) {
            ErrLog.postFile(this, e, file);
        } finally {
            try {
                if (fs != null) {
                    fs.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Reads a region file through Jpxipl and turns it into a graphic object. Each supported
     * regiontype, paired with a second code that maps to the same shape, picks a prototype built
     * with zero geometry, whose fields setFromJpximregion then fills from the imported region.
     * Unknown types, and types whose dope does not overlap mode, are reported as
     * InvalidClassException and nothing is added. The native region is destructed in finally,
     * which also runs on those early returns.
     */
    private void importRegion(String file) {
        Jpximregion region_io = null;
        GraphicObj obj = null;
        try {
            region_io = Jpxipl.pxirp_regionimport(null, file, null);
            switch (region_io.regiontype) {
            case 1:
            case 257:
                // The zero arguments only give a constructible object; setFromJpximregion
                // overwrites them from region_io.
                obj = new GraphicEllipse(new Jpxyd(0, 0), 0, 0, 0);
                obj.setFromJpximregion(region_io, null);
                break;
            case 2:
            case 258:
                obj = new GraphicRectangle(new Jpxyd(0, 0), 0, 0, 0);
                obj.setFromJpximregion(region_io, null);
                break;
            case 3:
            case 259:
                // A one-point array only gives the polygon a starting shape before the import
                // supplies the real vertices.
                Jpxyd[] pts2 = {
                    new Jpxyd(0, 0)
                };
                obj = new GraphicPolygon(pts2);
                obj.setFromJpximregion(region_io, null);
                break;
            case 8:
                Jpxyd[] pts3 = {
                    new Jpxyd(0, 0)
                };
                obj = new GraphicPolyline(pts3);
                obj.setFromJpximregion(region_io, null);
                break;
            case 9:
            case 265:
                obj = new GraphicEllipseAnnulus(new Jpxyd(0, 0), 0, 0, 0, 0, 0);
                obj.setFromJpximregion(region_io, null);
                break;
            case 10:
            case 266:
                obj = new GraphicEllipseAnnulusArc(new Jpxyd(0, 0), 0, 0, 0, 0,
                        0, 0, 0);
                obj.setFromJpximregion(region_io, null);
                break;
            case 11:
            case 267:
                obj = new GraphicFrame(new Jpxyd(0, 0), 0, 0, 0, 0, 0);
                obj.setFromJpximregion(region_io, null);
                break;
            case 12:
            case 268:
                obj = new GraphicWindow(new Jpxyd(0, 0), 0, 0);
                obj.setFromJpximregion(region_io, null);
                break;
            default:
                ErrLog.postFile(this, new InvalidClassException(file),
                        file);
                return;
            }
            // Checked after building because the dope comes from the object; an object with dope 8
            // under mode 3 gives 8 & 3 = 0 and is refused.
            if (!validtype(obj)) {
                ErrLog.postFile(this, new InvalidClassException(file),
                        file);
                return;
            }
            // The file path becomes the object's name, which setRegionObjs then uses as its menu
            // label.
            obj.name = file;
            GraphicObjList.add(obj);
            edit(obj);
        } catch (JpxerrnoException e) {
            ErrLog.postFile(this, e, file);
        } finally {
            if (region_io != null)
                region_io.destruct();
        }
    }

    /**
     * Converts the object to a native region against a fresh Jpximage, writes it with Jpxipl, and
     * frees the region whatever happens; errors are reported with the file name.
     */
    private void exportRegion(String file, GraphicObj gro) {
        Jpximregion region_io = null;
        try {
            region_io = gro.getJpximregion(new Jpximage(), null);
            Jpxipl.pxirp_regionexport(null, region_io, file, null);
        } catch (JpxerrnoException e) {
            ErrLog.postFile(this, e, file);
        } finally {
            if (region_io != null)
                region_io.destruct();
        }
    }

    /**
     * Deserializes one object from a file written by saveRegion. A missing class leaves obj null,
     * which is reported as a corrupted stream, and an object that is not a GraphicObj is ignored
     * without a message. A GraphicObj is added to the shared list and shown, and the file stream
     * is always closed.
     */
    private void loadRegion(String file) {
        FileInputStream fs = null;
        Object obj = null;
        try {
            fs = new FileInputStream(file);
            ObjectInputStream os = new ObjectInputStream(fs);
            try {
                obj = os.readObject();
            } catch (NoClassDefFoundError e) {
            } catch (ClassNotFoundException e) {
            }
            if (obj == null) {
                ErrLog.postFile(this, new StreamCorruptedException(
                        file), file);
            } else if (obj instanceof GraphicObj) {
                GraphicObj graphobj = (GraphicObj) obj;
                GraphicObjList.add(graphobj);
                edit(graphobj);
            }
        } catch (InvalidClassException e) {
            ErrLog.postFile(this, e, file);
        } catch (FileNotFoundException e) {
            ErrLog.postFileOpen(this, e, file);
        } catch (IOException e) {
            ErrLog.postFile(this, e, file);
        } finally {
            try {
                if (fs != null) {
                    fs.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Clones the source so the copy is a separate object from the original, renames the clone and
     * makes it current; New calls this when it was opened with an object.
     */
    private void copyRegion(GraphicObj graphobj, String name) {
        // Assigning the field here is overwritten by edit, which clears graphobj first and then
        // sets it to its argument.
        this.graphobj = (GraphicObj) graphobj.clone();
        this.graphobj.setName(name);
        GraphicObjList.add(this.graphobj);
        edit(this.graphobj);
    }

    /**
     * Builds a default shape of the kind held in parms.type, names it and makes it current. Each
     * case seeds small fixed coordinates and sizes, and a type not listed returns before anything
     * is named or added to the list.
     */
    private void newRegion(String name) {
        switch (parms.type) {
        default:
            return;
        case 97:
            graphobj = new GraphicArrow(new Jpxyd(10, 10), new Jpxyd(50, 50),
                    10, Math.PI / 4, 10, Math.PI * 1.25);
            break;
        case 65:
            graphobj = new GraphicAnnulus(new Jpxyd(10, 10), 10, 20, 1);
            break;
        case 110:
            graphobj = new GraphicAnnulusArc(new Jpxyd(10, 10), 10, 20, 1, 0,
                    Math.PI);
            break;
        case 98:
            Jpxyd[] pts1 = new Jpxyd[3];
            pts1[0] = new Jpxyd(100, 100);
            pts1[1] = new Jpxyd(200, 100);
            pts1[2] = new Jpxyd(200, 200);
            graphobj = new GraphicBezierCurve(pts1);
            break;
        case 66:
            Jpxyd[] pts2 = new Jpxyd[3];
            pts2[0] = new Jpxyd(100, 100);
            pts2[1] = new Jpxyd(200, 100);
            pts2[2] = new Jpxyd(200, 200);
            graphobj = new GraphicBezierRegion(pts2);
            break;
        case 99:
            graphobj = new GraphicCircle(new Jpxyd(10, 10), 20);
            break;
        case 67:
            graphobj = new GraphicCircleArc(new Jpxyd(10, 10), 20, 0, Math.PI);
            break;
        case 101:
            graphobj = new GraphicEllipse(new Jpxyd(10, 10), 20, 20, 0);
            break;
        case 79:
            graphobj = new GraphicEllipseAnnulus(new Jpxyd(10, 10), 10, 10, 20,
                    20, 0);
            break;
        case 78:
            graphobj = new GraphicEllipseAnnulusArc(new Jpxyd(10, 10), 10, 10,
                    20, 20, 0, 0, Math.PI);
            break;
        case 69:
            graphobj = new GraphicEllipseArc(new Jpxyd(10, 10), 20, 20, 0, 0,
                    Math.PI);
            break;
        case 76:
            graphobj = new GraphicLines(new Jpxyd(10, 10), 20, 20, 0);
            break;
        case 102:
            graphobj = new GraphicFrame(new Jpxyd(10, 10), 10, 20, 1);
            break;
        case 108:
            graphobj = new GraphicLine(new Jpxyd(10, 10), new Jpxyd(30, 30));
            break;
        case 72:
            Jpxyd[] pts3 = new Jpxyd[1];
            pts3[0] = new Jpxyd(100, 100);
            graphobj = new GraphicPathLine(pts3);
            break;
        case 104:
            Jpxyd[] pts4 = new Jpxyd[1];
            pts4[0] = new Jpxyd(100, 100);
            graphobj = new GraphicPathClosed(pts4);
            break;
        case 88:
            graphobj = new GraphicPoint(new Jpxyd(0, 0));
            break;
        case 120:
            Jpxyd[] pts5 = new Jpxyd[1];
            pts5[0] = new Jpxyd(100, 100);
            graphobj = new GraphicPoints(new Jpxyd(0, 0), pts5, "", true);
            break;
        case 194:
            graphobj = new GraphicPolar(new Jpxyd(10, 10), 20, 20, 0, 50, 0, 0,
                    0);
            break;
        case 112:
            Jpxyd[] pts6 = new Jpxyd[3];
            pts6[0] = new Jpxyd(100, 100);
            pts6[1] = new Jpxyd(200, 100);
            pts6[2] = new Jpxyd(200, 200);
            graphobj = new GraphicPolygon(pts6);
            break;
        case 80:
            Jpxyd[] pts7 = new Jpxyd[3];
            pts7[0] = new Jpxyd(100, 100);
            pts7[1] = new Jpxyd(200, 100);
            pts7[2] = new Jpxyd(200, 200);
            graphobj = new GraphicPolyline(pts7);
            break;
        case 226:
            graphobj = new GraphicProtractor(new Jpxyd(10, 10), 20, 0, 2, 5, 0,
                    0);
            break;
        case 114:
            graphobj = new GraphicRectangle(new Jpxyd(10, 10), 20, 20, 0);
            break;
        case 211:
            graphobj = new GraphicRectArray(new Jpxyd(10, 10), 20, 20, 0, 1, 3,
                    2, 40, 40);
            break;
        case 231:
            graphobj = new GraphicRuler(new Jpxyd(10, 10),
                    new Jpxyd(40, 40), 10, 5, 0);
            break;
        case 116:
            graphobj = new GraphicText(new Jpxyd(0, 16), "", 16, 16, 1,
                    0, 0, true);
            break;
        case 119:
            graphobj = new GraphicWindow(new Jpxyd(10, 10), 20, 20);
            break;
        case 213:
            graphobj = new GraphicGrid(new Jpxyd(10, 10), 10, 10, 0, 5, 5, 0, 0);
            break;
        }
        // Reached only after a case has assigned graphobj, since the default branch returns.
        graphobj.setName(name);
        GraphicObjList.add(graphobj);
        edit(graphobj);
    }

    /**
     * Replaces the centre panel with the editor for new_graphobj, or with an empty canvas when it
     * is null. The old panel is disposed and graphobj cleared first, so graphobj stays null until
     * the new panel is in place. Items that act on the current object follow whether one is shown.
     */
    private void edit(GraphicObj new_graphobj) {
        if (pan_graph != null) {
            pan_graph.dispose();
        }
        pan_graph = null;
        graphobj = null;
        if (pan_opt != null)
            this.swingRemove(pan_opt);
        if (new_graphobj == null) {
            // The 200 by 200 placeholder gives the dialog a size when no object is shown.
            this.swingAdd("Center", pan_opt = new MuiBox1("",
                    new MuiCanvas(200, 200)));
            menu_delete.setEnabled(false);
            menu_copy.setEnabled(false);
            menu_save.setEnabled(false);
            menu_export.setEnabled(false);
        } else {
            pan_graph = new_graphobj.getMuiPanel(null,
                    imageobj, imagevorker, null, 16777216L, "", "");
            MuiPanel pan = new MuiPanel();
            pan.swingSetLayout(new BorderLayout());
            MuiBoxN pan_type = new MuiBoxN("", new GridBagLayout());
            AwtX.gridBagAdd(pan_type, 0, -1, 1, 1,
                    GridBagConstraints.EAST, txt_name);
            AwtX.gridBagAdd(pan_type, 0, -1, 1, 1,
                    GridBagConstraints.EAST, txt_type);
            pan.swingAdd("South", new MuiBox1("", new MuiScrollPanel(pan_graph)));
            pan.swingAdd("North", new MuiBorderPanel(pan_m2bar, null, null,
                    null, pan_type));
            // Shows the new object's name and type in the fields placed above its panel.
            txt_name.setVar(new RefStringVar(new_graphobj.getName()));
            txt_type.setVar(new RefStringVar(new_graphobj.getTypeName()));
            pan_opt = pan;
            swingAdd("Center", pan_opt);
            menu_delete.setEnabled(true);
            menu_copy.setEnabled(true);
            menu_save.setEnabled(true);
            Jpximregion gro = null;
            try {
                // The converted region serves only as a test: a null result disables Export, and
                // finally destructs the region straight away.
                gro = new_graphobj.getJpximregion(new Jpximage(), null);
                menu_export.setEnabled(gro != null);
            } finally {
                if (gro != null)
                    gro.destruct();
            }
            graphobj = new_graphobj;
        }
        // Repacking resizes the dialog to fit the new panel.
        invalidate();
        pack();
    }

    /**
     * Handles three kinds of events: a file dialog closing, a menu pick, and a file dialog
     * returning a chosen path. Close and Exit dispose outside the lock, and every other branch
     * holds the lock on this.
     */
    @Override
    public void muiAction(Object from, Object dat1, Object dat2) {
        synchronized (this) {
            // A MuiDialog sending null or a WindowEvent is taken as that dialog closing; only the
            // matching field is cleared, so the next pick builds a new dialog instead of reshowing
            // it.
            if (from instanceof MuiDialog
                    && (dat1 == null || dat1 instanceof WindowEvent)) {
                if (from == dlg_load)
                    dlg_load = null;
                if (from == dlg_import)
                    dlg_import = null;
                if (from == dlg_save)
                    dlg_save = null;
                if (from == dlg_export)
                    dlg_export = null;
                return;
            }
            if (from instanceof MuiInput) {
                // Any change in an input control pushes the working settings to the shared keeper.
                getMuiInput();
            }
        }
        if (((from instanceof MuiMenu) || (from instanceof MuiMenuItem))
                && dat1 instanceof String) {
            String menustr = (String) dat1;
            if (menustr.equals("Exit") || menustr.equals("Close")) {
                dispose();
                return;
            }
            synchronized (this) {
                if (menustr.equals("Load " + objtitle)) {
                    // An open load dialog is shown again instead of building a second one.
                    if (dlg_load != null) {
                        dlg_load.setVisible(true);
                        return;
                    }
                    // The menu string handed to the dialog comes back as element 0 of its result,
                    // so the reply branch below knows which action it answers.
                    dlg_load = new MuiFileInputDialog(this,
                            this,
                            new Frase(getTitle() + xTcs()
                                    + MuiFileInputDialog.xltMesgLoad),
                            getScriptTitle() + eTcs()
                                    + MuiFileInputDialog.engMesgLoad,
                            MuiFileInputDialog.xltMesgFileName,
                            MuiFileInputDialog.engMesgFileName,
                            0, menustr, ".rgn", null,
                            MuiSystem.theDefaultDirectory,
                            65536);
                } else if (menustr.equals("Save " + objtitle)) {
                    // Save, export and import all return silently when any of these XxapIpr checks
                    // holds; load, new, duplicate and delete are not gated.
                    if (XxapIpr.isDemoMode(false, 1)
                            || XxapIpr.isLiteMode(false, 1)
                            || XxapIpr.isLtdMode(false, 1))
                        return;
                    if (dlg_save != null) {
                        dlg_save.setVisible(true);
                        return;
                    }
                    // The current object is handed to the dialog and returns as element 2 of its
                    // result, which saveRegion writes.
                    dlg_save = new MuiFileInputDialog(this,
                            this,
                            new Frase(getTitle() + xTcs()
                                    + MuiFileInputDialog.xltMesgSave),
                            getScriptTitle() + eTcs()
                                    + MuiFileInputDialog.engMesgSave,
                            MuiFileInputDialog.xltMesgFileName,
                            MuiFileInputDialog.engMesgFileName,
                            1, menustr, ".rgn",
                            graphobj, MuiSystem.theDefaultDirectory,
                            65536);
                } else if (menustr.equals("Export " + objtitle)) {
                    if (XxapIpr.isDemoMode(false, 1)
                            || XxapIpr.isLiteMode(false, 1)
                            || XxapIpr.isLtdMode(false, 1))
                        return;
                    if (dlg_export != null) {
                        dlg_export.setVisible(true);
                        return;
                    }
                    dlg_export = new MuiFileInputDialog(this,
                            this,
                            new Frase(getTitle() + xTcs()
                                    + MuiFileInputDialog.xltMesgExport),
                            getScriptTitle() + eTcs()
                                    + MuiFileInputDialog.engMesgExport,
                            MuiFileInputDialog.xltMesgFileName,
                            MuiFileInputDialog.engMesgFileName,
                            1, menustr, ".rgn",
                            graphobj, MuiSystem.theDefaultDirectory,
                            65536);
                } else if (menustr.equals("Import " + objtitle)) {
                    if (XxapIpr.isDemoMode(false, 1)
                            || XxapIpr.isLiteMode(false, 1)
                            || XxapIpr.isLtdMode(false, 1))
                        return;
                    if (dlg_import != null) {
                        dlg_import.setVisible(true);
                        return;
                    }
                    dlg_import = new MuiFileInputDialog(this,
                            this,
                            new Frase(getTitle() + xTcs()
                                    + MuiFileInputDialog.xltMesgImport),
                            getScriptTitle() + eTcs()
                                    + MuiFileInputDialog.engMesgImport,
                            MuiFileInputDialog.xltMesgFileName,
                            MuiFileInputDialog.engMesgFileName,
                            0, menustr, ".rgn", null,
                            MuiSystem.theDefaultDirectory,
                            65536);
                } else if (menustr.equals("Duplicate " + objtitle)) {
                    // edit enables Duplicate only while an object is shown, so graphobj is the
                    // object to copy.
                    new New(this, graphobj, objtitle);
                } else if (menustr.equals("Delete " + objtitle)) {
                    if (graphobj != null) {
                        GraphicObjList.remove(graphobj);
                    }
                    // Shows the placeholder, which also disables the items that need an object.
                    edit(null);
                } else if (menustr.equals("New " + objtitle)) {
                    // A null source makes New offer the type list and create a fresh object.
                    new New(this, null, objtitle);
                } else {
                    try {
                        // Any other string is taken as a per-object menu label. Each matching name
                        // calls edit in turn, so with duplicate names the last match in list order
                        // stays shown; an index past the end ends the scan quietly.
                        for (int i = 0; i < GraphicObjList.graphicobjlist.graphicobjs
                                .size(); i++) {
                            GraphicObj gro = (GraphicObj) GraphicObjList.graphicobjlist.graphicobjs
                                    .elementAt(i);
                            if (menustr.equals(regionName(gro.getName()))) {
                                edit(gro);
                            }
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                    }
                }
            }
            return;
        }
        synchronized (this) {
            if (from instanceof MuiFileInputDialog
                    && dat1 instanceof Object[]) {
                // Element 0 is the menu string the dialog was built with, element 1 the chosen
                // file path, and element 2 the object given at construction.
                Object[] fromto = (Object[]) dat1;
                // Save and export need element 2, and a null there skips the write; import and
                // load need only the path.
                if (((String) fromto[0]).equals("Save " + objtitle)
                        && fromto[2] != null)
                    this.saveRegion((String) fromto[1], (GraphicObj) fromto[2]);
                if (((String) fromto[0]).equals("Export " + objtitle)
                        && fromto[2] != null)
                    this.exportRegion((String) fromto[1], (GraphicObj) fromto[2]);
                if (((String) fromto[0]).equals("Import " + objtitle))
                    this.importRegion((String) fromto[1]);
                if (((String) fromto[0]).equals("Load " + objtitle))
                    this.loadRegion((String) fromto[1]);
                return;
            }
        }
    }

    @Override
    public void update(Observable observed, Object arg) {
        if (observed instanceof GraphicObjList) {
            setRegionObjs();
        }
    }

    /**
     * Empties the menus, then adds one item per object in GraphicObjList that passes validtype.
     * Each label goes through regionName so it matches what muiAction compares, and menu_regions
     * is filled only if it is set.
     */
    private void setRegionObjs() {
        if (menu_regions != null)
            menu_regions.removeAll();
        if (menu2_regions != null)
            menu2_regions.removeAll();
        try {
            for (int i = 0; i < GraphicObjList.graphicobjlist.graphicobjs.size(); i++) {
                GraphicObj obj = (GraphicObj) GraphicObjList.graphicobjlist.graphicobjs
                        .elementAt(i);
                if (validtype(obj)) {
                    if (menu_regions != null)
                        menu_regions.add(new MuiMenuItem(regionName(obj
                                .getName())));
                    if (menu2_regions != null)
                        menu2_regions.add(new MuiMenuItem(regionName(obj
                                .getName())));
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }
    }

    private boolean validtype(GraphicObj obj) {
        // Accepts an object when its dope shares at least one bit with mode; dope 6 with mode 3
        // gives 6 & 3 = 2 and is accepted, while dope 4 gives 0 and is refused.
        return (obj.getDope() & mode) != 0;
    }

    private String regionName(String s) {
        // Identity mapping used both to build menu labels and to match them, so any change here
        // applies to both.
        return s;
    }

    @Override
    public void eventFromImageObj(ImageObj imageobj,
            ImageObjEvent imageobjevent, int updateFlags) {
        // The dialog closes itself when any of these three flag bits is set in the event.
        if ((imageobjevent.flags & (0x100 | 0x800 | 0x40)) != 0)
            dispose();
    }

    @Override
    public void eventFromImageViewer(ImageObj imageobj, ImageVorker imagevorker,
            ImageObjEvent imageobjevent, int updateSketches) {
    }

//
// Sub-dialog for creating a new region or duplicating an existing one.
//
    class New extends MuiDialog implements MuiInputee {
        /**
         * Standard button row; its action codes drive muiAction below.
         */
        MuiStdBtn btn_std;
        /**
         * Type choice, shown only for a new object; each item's value is the low 16 bits of its
         * entry in VI.
         */
        MuiListInput lst_type;
        MuiTextInput txt_name;
        /**
         * Object to duplicate, or null when creating a new one.
         */
        GraphicObj gra_copy;

        /**
         * Builds a dialog titled as New or Duplicate. It gathers type labels in VS and packed
         * codes in VI for each group that mode enables, settles parms.type on an offered type, and
         * sorts the labels into the list. The type list is shown only when nothing is being
         * duplicated.
         */
        public New(MuiDialog parent, GraphicObj gra_copy, String objtitle) {
            super(parent, objtitle + eTcs()
                            + (gra_copy != null ? "Duplicate" : "New"),
                            false,
                            100);
            MoiFrases moiFrases = new MoiFrases(this.getClass());
            setTitle(moiFrases, objtitle + eTcs()
                            + (gra_copy != null ? "Duplicate" : "New"));
            this.gra_copy = gra_copy;
            // Low 16 bits hold the region type; upper bits mark a fallback default.
            Vector VS = new Vector();
            // Parallel to VS; every label is added together with its code, so the same index
            // refers to both.
            Vector VI = new Vector();
            if ((mode & 3) != 0) {
                VS.addElement("Annulus");
                VI.addElement(new Integer(65));
                VS.addElement("Annulus Arc");
                VI.addElement(new Integer(110));
                VS.addElement("Circle");
                VI.addElement(new Integer(99));
                VS.addElement("Ellipse");
                VI.addElement(new Integer(101));
                VS.addElement("Elliptical Annulus");
                VI.addElement(new Integer(79));
                VS.addElement("Elliptical Annulus Arc");
                VI.addElement(new Integer(78));
                VS.addElement("Path Enclosed");
                VI.addElement(new Integer(104));
                VS.addElement("Polygon");
                VI.addElement(new Integer(112));
                VS.addElement("Rectangle");
                // 65650 & 0xffff = 114, the rectangle case in newRegion, and the bits above 16
                // make it a fallback default.
                VI.addElement(new Integer(65650));
                VS.addElement("Rectangular Frame");
                VI.addElement(new Integer(102));
                VS.addElement("Window");
                VI.addElement(new Integer(119));
            }
            if ((mode & 0x23) != 0) {
                VS.addElement("Window");
                // 131191 & 0xffff = 119, the same type as the other Window entry, so the sort
                // below keeps only one item when both groups apply.
                VI.addElement(new Integer(131191));
            }
            if ((mode & 2) != 0) {
                VS.addElement("Bezier Region");
                // 196674 & 0xffff = 66, the Bezier region case in newRegion; its upper bits also
                // flag it as a fallback default.
                VI.addElement(new Integer(196674));
            }
            if ((mode & 4) != 0) {
                VS.addElement("Text");
                VI.addElement(new Integer(262260));
            }
            if ((mode & 0x88) != 0) {
                VS.addElement("Arrow");
                VI.addElement(new Integer(97));
                VS.addElement("Bezier Curve");
                VI.addElement(new Integer(98));
                VS.addElement("Circle Arc");
                VI.addElement(new Integer(67));
                VS.addElement("Ellipse Arc");
                VI.addElement(new Integer(69));
                VS.addElement("Line");
                VI.addElement(new Integer(327788));
                VS.addElement("Path Curve");
                VI.addElement(new Integer(72));
                VS.addElement("Polyline");
                VI.addElement(new Integer(80));
            }
            if ((mode & 0x80) != 0) {
                VS.addElement("Parallel Lines");
                VI.addElement(new Integer(393292));
                VS.addElement("Rectangle Array");
                VI.addElement(new Integer(211));
            }
            if ((mode & 0x10) != 0) {
                VS.addElement("Point");
                VI.addElement(new Integer(88));
                VS.addElement("Points");
                VI.addElement(new Integer(458872));
            }
            if ((mode & 0x40) != 0) {
                VS.addElement("Ruler");
                VI.addElement(new Integer(524519));
                VS.addElement("Protractor");
                VI.addElement(new Integer(226));
                VS.addElement("Cartesian Reticle");
                VI.addElement(new Integer(213));
                VS.addElement("Polar Reticle");
                VI.addElement(new Integer(194));
            }
            // Keep the current type if offered, else use the first fallback default.
            int rtype1 = 0;
            // Walks VI in order. A match on the low 16 bits keeps parms.type; otherwise the first
            // flagged entry seen is used at the end, or 0 if none is flagged. With mode 3 and
            // parms.type 0, the first flagged entry is Rectangle, 65650, so parms.type becomes
            // 114.
            for (int i = 0; ; i++) {
                if (i == VI.size()) {
                    parms.type = rtype1;
                    break;
                }
                int rt = ((Integer) VI.elementAt(i)).intValue()
                        & 0xffff;
                if (parms.type == rt)
                    break;
                if ((((Integer) VI.elementAt(i)).intValue()
                                    & 0xff0000) != 0
                        && rtype1 == 0)
                    rtype1 = rt;
            }
            // Built after parms.type is settled, so the list starts on an offered type.
            lst_type = new MuiListInput(this,
                            new RefIntVar(parms.type),
                            moiFrases,
                            "New " + objtitle + " Type",
                            MuiStyle.strWidth,
                            true, 0);
            String ss = null;
            // Selection sort: each pass finds the alphabetically smallest label left, adds it with
            // its low-16-bit code and removes the pair. Ties keep the earlier index because only a
            // strictly smaller label moves i0. A label equal to the one just added is skipped,
            // which drops the second Window.
            while (VS.size() > 0) {
                int i0 = 0;
                for (int i2 = 0; i2 < VS.size(); i2++) {
                    String s0 = (String) VS.elementAt(i0);
                    String s2 = (String) VS.elementAt(i2);
                    if (s2.compareTo(s0) < 0)
                        i0 = i2;
                }
                String s = (String) VS.elementAt(i0);
                int rtype = ((Integer) VI.elementAt(i0)).intValue()
                                    & 0xffff;
                VS.removeElementAt(i0);
                VI.removeElementAt(i0);
                if (ss != null && ss.equals(s))
                    continue;
                lst_type.addItem(moiFrases, s, rtype);
                ss = s;
            }
            // The default name comes from ImageObj.defImageName.
            txt_name = new MuiTextInput(this,
                            moiFrases,
                            "New " + objtitle + " Name",
                            new RefStringVar(ImageObj.defImageName()),
                            MuiStyle.strWidth,
                            true, 8);
            txt_type = new MuiTextInput(this,
                            moiFrases,
                            objtitle + " Type",
                            new RefStringVar(""),
                            MuiStyle.strWidth,
                            false, 11);
            btn_std = new MuiStdBtn(this, 11);
            MuiPanel pan_info = new MuiPanel(new GridBagLayout());
            // Duplicating keeps the source's type, so the type list is left out.
            if (gra_copy == null) {
                AwtX.gridBagAdd(pan_info, 0, -1, 1, 1,
                        GridBagConstraints.EAST, lst_type);
            }
            AwtX.gridBagAdd(pan_info, 0, -1, 1, 1,
                    GridBagConstraints.EAST, txt_name);
            this.swingSetLayout(new BorderLayout());
            this.swingAdd("North", new MuiBox1("", pan_info));
            this.swingAdd("South", btn_std);
            this.pack();
            setDefaultLocation();
            this.setVisible(true);
        }

        @Override
        public void dispose() {
            super.dispose();
        }

        private void getMuiInput() {
            // Copies the list's selected code into the shared parms, which newRegion reads.
            parms.type = lst_type.getTheVar().get();
        }

        /**
         * Button code 1 creates an object and keeps the dialog open for another, 8 creates one and
         * then closes through the fall-through, and 2 closes without creating; other codes are
         * ignored.
         */
        @Override
        public synchronized void muiAction(Object from, Object dat1, Object dat2) {
            if (from instanceof MuiInput) {
                getMuiInput();
            }
            if (from.equals(btn_std) && dat1 instanceof Integer) {
                switch (((Integer) dat1).intValue()) {
                case 8:
                case 1:
                    // With a source object the name goes to copyRegion; otherwise newRegion builds
                    // the type held in parms.type.
                    if (gra_copy != null)
                        copyRegion(gra_copy, ((RefString) txt_name.getTheVar()).get());
                    else
                        newRegion(((RefString) txt_name.getTheVar()).get());
                    // Resetting the name means a second creation from the same dialog starts from
                    // a new default instead of the previous name.
                    txt_name.setVar(new RefStringVar(ImageObj.defImageName()));
                    if (((Integer) dat1).intValue() == 1)
                        break;
                    // falls through: 8 also closes the dialog
                case 2:
                    this.dispose();
                    break;
                }
            }
        }
    }
}
