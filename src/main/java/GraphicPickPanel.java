/*
 * Shows an editing panel for one graphic object and lets the user swap that object for another.
 * The constructor asks the graphic for its own panel through getMuiPanel, passing this panel as
 * the inputee, and setPanel frames that panel with an optional "Other" button. Pressing the button
 * replaces the view with the inner Other panel, where the user picks a listed object from
 * GraphicObjList or a type to create. On OK, Other rebuilds graphobj and pan_graphobj, restores
 * the editor through setPanel and tells the notifee about the object. The getters and the new and
 * clone replacements lock the same GraphicPickPanel instance, so the getters do not read the two
 * fields while either replacement is under way.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class GraphicPickPanel extends MuiPanel implements MuiInputee {

  /**
   * Receives each GraphicObj that the editing panel reports, and the chosen object after an Other
   * OK; it may be null, and each use checks for that.
   */
  MuiInputee notifee;
  /**
   * Supplies both the image object and itself to every getMuiPanel call made here and in Other.
   */
  ImageVorker imagevorker;

  /**
   * Stays null when options has bit 0x8000000 set; setPanel then builds no south row, and the
   * equals test in muiAction does not match it.
   */
  MuiButton btn_other;
  MuiButton btn_showimage;

  GraphicObj graphobj;
  GraphicObjPanel pan_graphobj;
  /**
   * Bit mask that decides which kinds Other offers and lists; the exact values 32 and 1 also pick
   * default titles, and 32 restricts Other to GraphicWindow objects.
   */
  int allowDope;
  boolean allowMapHV;
  boolean selectableMapHV;

  String format;
  long options;
  long lineoptions;

  /**
   * Starts as the keeper copy; Other reads and writes otherOp and otherType here and passes it
   * back through setKeeper after each input change.
   */
  GraphicObjPickParms parms;

  String dopetitle;
  String dopescripttitle;

  /**
   * Passed unchanged, together with format, to every getMuiPanel call.
   */
  String scriptprefix;

  public GraphicPickPanel(
    MuiInputee notifee,
    ImageVorker imagevorker,
    GraphicObj graphobj,
    boolean allowMapHV,
    int allowDope,
    long options,
    String format,
    String scriptprefix
  ) {
    // Same as the full constructor with lineoptions set to 0.
    this(
      notifee,
      imagevorker,
      graphobj,
      allowMapHV,
      allowDope,
      options,
      (long) 0,
      format,
      scriptprefix
    );
  }

  public GraphicPickPanel(
    MuiInputee notifee,
    ImageVorker imagevorker,
    GraphicObj graphobj,
    boolean allowMapHV,
    int allowDope,
    long options,
    long lineoptions,
    String format,
    String scriptprefix
  ) {
    // Same as the full constructor with selectableMapHV false and both titles null, so the titles
    // come from allowDope.
    this(
      notifee,
      imagevorker,
      graphobj,
      allowMapHV,
      false,
      allowDope,
      options,
      lineoptions,
      format,
      scriptprefix,
      null,
      null
    );
  }

  public GraphicPickPanel(
    MuiInputee notifee,
    ImageVorker imagevorker,
    GraphicObj graphobj,
    boolean allowMapHV,
    boolean selectableMapHV,
    int allowDope,
    long options,
    long lineoptions,
    String format,
    String scriptprefix,
    String dopetitle,
    String dopescripttitle
  ) {
    this.notifee = notifee;
    this.imagevorker = imagevorker;
    this.graphobj = graphobj;
    this.allowMapHV = allowMapHV;
    this.selectableMapHV = selectableMapHV;
    this.parms = GraphicObjPickParms.getKeeperCopy();
    this.format = format;
    this.options = options;
    this.lineoptions = lineoptions;
    this.scriptprefix = scriptprefix;
    this.allowDope = allowDope;
    // An explicit title wins; otherwise only exact matches count, so allowDope 32 gives "AOI", 1
    // gives "ROI", and a combined mask such as 3 gives "Graphic".
    if (dopetitle != null) {
      this.dopetitle = dopetitle; 
    } else if (this.allowDope == 32) {
      this.dopetitle = "AOI";
    } else if (this.allowDope == 1) {
      this.dopetitle = "ROI";
    } else {
      this.dopetitle = "Graphic";
    }
    // The script title falls back to the display title, so a single dopetitle argument sets both.
    if (dopescripttitle != null) {
      this.dopescripttitle = dopescripttitle; 
    } else {
      this.dopescripttitle = this.dopetitle; 
    }

    MoiFrases frases = new MoiFrases(this.getClass()); 

    // The flags are ORed from the arguments; for example options 0, allowMapHV true,
    // selectableMapHV false and a GraphicCircle give 1 | 8192 = 8193, and lineoptions only counts
    // for a GraphicLine. This same expression is repeated in Other for each rebuilt panel.
    pan_graphobj = graphobj.getMuiPanel(
      this, // inputee
      imagevorker.getImageObj(),
      imagevorker,
      null,
      options | 
        (allowMapHV ? 1 : 0) |
        (selectableMapHV ? 18 : 0) |
        ((graphobj instanceof GraphicLine) ? lineoptions : 0L) |
        ((graphobj instanceof GraphicWindow) ? 4096L : 8192L),
      format,
      scriptprefix
    );

    // With bit 0x8000000 set in options no button is made, so the user cannot open Other.
    if ((options & 0x8000000L) == 0) {
      btn_other = new MuiButton(
        this,
        frases,
        "Other " + this.dopetitle,
        "Other " + this.dopescripttitle
      );
    }

    swingSetLayout(new BorderLayout());
    // The constructor shows the editor with the Other button.
    setPanel(pan_graphobj, false);
  }

  @Override
  public void dispose() {
    // Only the editing panel is disposed here; an Other panel disposes itself when it closes.
    if (pan_graphobj != null) {
      pan_graphobj.dispose();
    }
  }

  public GraphicObj getGraphicObj() {
    synchronized (this) {
      return graphobj;
    }
  }

  /**
   * Delegates to whichever editing panel is current, so the result changes after an Other OK.
   */
  public ImageMapHV getGraphicMapHV() {
    synchronized (this) {
      return pan_graphobj.getGraphicMapHV();
    }
  }

  public GraphicObjPanel getGraphicObjPanel() {
    synchronized (this) {
      return pan_graphobj;
    }
  }

  /**
   * Clears and rebuilds the whole content; hideOther is true while Other is showing, so the button
   * is not offered a second time.
   */
  private void setPanel(MuiPanel panel, boolean hideOther) {
    removeAll();
    add(
      new MuiBorderPanel(
        new MuiBox1("", panel),
        null, // north
        (!hideOther && btn_other != null) ? (new MuiFlowPanel(btn_other)) : null, // south
        null, // east
        null // west
      )
    );
    invalidate();
    // Repacks the enclosing window, if there is one, so it resizes to fit the swapped content.
    MuiWindow w = MuiWindowX.parentMuiWindowOf(this);
    if (w != null) {
      w.invalidate();
      w.pack();
    }
  }

  @Override
  public void muiAction(
    Object source,
    Object item,
    Object extra
  ) {
    // Checked independently of the forwarding below, so a single call can do both.
    if (source.equals(btn_other)) {
      setPanel(new Other(this, allowDope, dopetitle, dopescripttitle), true);
    }
    // The editing panel was built with this panel as its inputee, so its GraphicObj items arrive
    // here and are passed on with this panel as the source.
    if (item instanceof GraphicObj && notifee != null) {
      notifee.muiAction(this, item, null);
    }
  }

  public boolean isBeingEdited() {
    synchronized (this) {
      return pan_graphobj.isBeingEdited();
    }
  }

  /**
   * Chooser shown in place of the editor; every OK or Cancel returns to the editor through
   * setPanel and then disposes this panel.
   */
  class Other extends MuiPanel implements MuiInputee {

    MuiListInput lst_new;
    MuiLostInput lst_dir;
    MuiButton btn_ok;
    MuiButton btn_cancel;
    MuiDoxInput dox_op;
    /**
     * The GraphicPickPanel that created this chooser; it is the lock for the swaps and the inputee
     * of each rebuilt editing panel.
     */
    MuiInputee outer;

    public Other(
      MuiInputee inputee,
      int allowDope,
      String dopetitle,
      String dopescripttitle
    ) {
      MoiFrases frases = new MoiFrases(this.getClass()); 

      outer = inputee;
      // Windows can only be taken from the list, so the "from List" operation is forced for
      // allowDope 32.
      if (allowDope == 32) {
        parms.otherOp = 100;
      }
      // Seeded with the stored operation; 100 is "from List" and 110 is "New".
      dox_op = new MuiDoxInput(
        this, new RefIntVar(parms.otherOp), -1, true, 0);
      dox_op.addItem(frases,
        "Other, from List",
        100, true);
      dox_op.addItem(frases,
        "Other, New",
        110, true);

      lst_new = new MuiListInput(
        this,
        new RefIntVar(parms.otherType),
        frases,
        "New " + dopetitle,
        "New " + dopescripttitle,
        MuiStyle.intWidth, false, 0
      );
      // Each test admits a kind when any of its mask bits is in allowDope; for allowDope 1 this
      // yields Window, Circle, Ellipse, Diamond, Path Enclosed, Polygon, Rectangle, the four
      // annulus kinds and Rectangular Frame. Each value matches a case of the switch in muiAction.
      if ((allowDope & 0x2b) != 0) {
        lst_new.addItem(frases, "Window", 119);
      }
      if ((allowDope & 0x10b) != 0) {
        lst_new.addItem(frases, "Circle", 99);
        lst_new.addItem(frases, "Ellipse", 101);
      }
      if ((allowDope & 0xb) != 0) {
        lst_new.addItem(frases, "Diamond", 100);
        lst_new.addItem(frases, "Path Enclosed", 104);
        lst_new.addItem(frases, "Polygon", 112);
        lst_new.addItem(frases, "Rectangle", 114);
      }
      if ((allowDope & 0x103) != 0) {
        lst_new.addItem(frases, "Annulus", 65);
        lst_new.addItem(frases, "Annulus Arc", 110);
        lst_new.addItem(frases, "Elliptical Annulus", 79);
        lst_new.addItem(frases, "Elliptical Annulus Arc", 78);
      }
      if ((allowDope & 3) != 0) {
        lst_new.addItem(frases, "Rectangular Frame", 102);
      }
      if ((allowDope & 2) != 0) {
        lst_new.addItem(frases, "Bezier Region", 66);
      }
      if ((allowDope & 4) != 0) {
        lst_new.addItem(frases, "Text", 116);
      }
      if ((allowDope & 8) != 0) {
        lst_new.addItem(frases, "Arrow", 97);
        lst_new.addItem(frases, "Bezier Curve", 98);
        lst_new.addItem(frases, "Circle Arc", 67);
        lst_new.addItem(frases, "Ellipse Arc", 69);
        lst_new.addItem(frases, "Line", 108);
        lst_new.addItem(frases, "Path Curve", 72);
        lst_new.addItem(frases, "Polyline", 80);
      }
      if ((allowDope & 0x80) != 0) {
        lst_new.addItem(frases, "Parallel Lines", 76);
      }
      if ((allowDope & 0x10) != 0) {
        lst_new.addItem(frases, "Point", 88);
        lst_new.addItem(frases, "Points", 120);
      }
      if ((allowDope & 0x40) != 0) {
        lst_new.addItem(frases, "Ruler", 231);
        lst_new.addItem(frases, "Protractor", 226);
        lst_new.addItem(frases, "Cartesian Reticle", 213);
        lst_new.addItem(frases, "Polar Reticle", 194);
      }
      // Sorted after all conditional additions, so the order shown does not depend on the order of
      // the tests.
      lst_new.sortItems();

      lst_dir = new MuiLostInput(
        this,
        new RefObjectVar(null),
        frases,
        "Listed " + dopetitle,
        "Listed " + dopescripttitle,
        MuiStyle.intWidth, true, 0);
      // Its null value makes OK leave graphobj unchanged, though it still swaps back and notifies.
      lst_dir.addItem(null, "Current", null);
      btn_ok = new MuiButton(this, frases, "Other OK");
      btn_cancel = new MuiButton(this, frases, "Other Cancel");
      try {
        // allowDope 32 lists only GraphicWindow entries; any other mask lists objects whose
        // getDope shares at least one bit with it.
        for (int i = 0; i < GraphicObjList.graphicobjlist.graphicobjs.size(); i++) {
          GraphicObj graphicobj = (GraphicObj)
            GraphicObjList.graphicobjlist.graphicobjs.elementAt(i);
          if (allowDope == 32) {
            if (graphicobj instanceof GraphicWindow) {
              lst_dir.addItem(
                null, graphicobj.getName()
                  + ": " + graphicobj.toString(), graphicobj);
            }
          } else if ((graphicobj.getDope() & allowDope) != 0) {
            lst_dir.addItem(
              null, graphicobj.getName()
                + ": " + graphicobj.getTypeName()
                + ": " + graphicobj.toString(), graphicobj);
          }
        }
      } catch (ArrayIndexOutOfBoundsException _ae) {}

      // Applied once here so the enabled list matches the starting operation before any input
      // event.
      setDisable();

      swingSetLayout(new BorderLayout());
      // allowDope 32 shows only the listed windows; option bit 0x2000000 stacks the operation
      // choice above the two lists, and the default places it in the same grid as the lists.
      if (allowDope == 32) {
        swingAdd("North", new MuiBox1("", lst_dir));
      } else if ((options & 0x2000000L) != 0) {
        MuiPanel pan_row =
          new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_row, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_dir);
        AwtX.gridBagAdd(pan_row, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_new);

        MuiPanel pan_col = // vertical list
          new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_col, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, dox_op);
        AwtX.gridBagAdd(pan_col, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, pan_row);

        swingAdd(
          "North",
          new MuiBox1(
            "",
            pan_col
          )
        );
      } else {
        MuiPanel pan_row =
          new MuiPanel(new GridBagLayout());
        AwtX.gridBagAdd(pan_row, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_dir);
        AwtX.gridBagAdd(pan_row, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, lst_new);
        AwtX.gridBagAdd(pan_row, 1, GridBagConstraints.RELATIVE, 1, 2, GridBagConstraints.EAST, dox_op);
  
        swingAdd(
          "North",
          new MuiBox1(
            "",
            pan_row
          )
        );
      }
      swingAdd(
        "South",
        new MuiFlowPanel(btn_ok, btn_cancel)
      );
    }

    /**
     * Only the list that matches the chosen operation is active: lst_new for "New" and lst_dir for
     * "from List".
     */
    private void setDisable() {
      lst_new.setActive(
        parms.otherOp == 110, 0);
      lst_dir.setActive(
        parms.otherOp == 100, 0);
    }

    /**
     * lst_dir is not copied into parms; OK reads it directly.
     */
    private void getMuiInput() {
      parms.otherOp = dox_op.getTheVar().get();
      parms.otherType = lst_new.getTheVar().get();
    }

    @Override
    public void muiAction(
      Object source,
      Object item,
      Object extra
    ) {
      // Any input change is written back at once, so the choices are kept even if the user then
      // cancels.
      if (source instanceof MuiInput) {
        getMuiInput();
        GraphicObjPickParms.setKeeper(parms);
      }
      if (source.equals(dox_op)) {
        setDisable();
      }
      if (source.equals(btn_cancel)) {
        // The previous editor is still intact, so it is simply shown again.
        GraphicPickPanel.this.setPanel(pan_graphobj, false);
        dispose();
      }
      if (source.equals(btn_ok)) {
        // Anything other than 100 is treated as "New".
        if (parms.otherOp != 100) {
          // Holds the same lock as the getters while the old panel is disposed and both fields are
          // replaced.
          synchronized (outer) {
            pan_graphobj.dispose();
            // Each case builds its kind with fixed starting geometry; angles such as
            // 3.141592653589793 are pi, so the arcs default to a half turn.
            switch (parms.otherType) {
              case 65:
                graphobj = new GraphicAnnulus(new Jpxyd(10.0, 10.0), 10.0, 20.0, 1.0);
                break;
              case 110:
                graphobj = new GraphicAnnulusArc(new Jpxyd(10.0, 10.0), 10.0, 20.0, 1.0, 0.0, 3.141592653589793);
                break;
              case 97:
                graphobj = new GraphicArrow(new Jpxyd(10.0, 10.0), new Jpxyd(50.0, 50.0), 10.0, 0.7853981633974483, 10.0, 3.9269908169872414);
                break;
              case 98:
                Jpxyd[] bc_jpxyd = new Jpxyd[3];
                bc_jpxyd[0] = new Jpxyd(100.0, 100.0);
                bc_jpxyd[1] = new Jpxyd(200.0, 100.0);
                bc_jpxyd[2] = new Jpxyd(200.0, 200.0);
                graphobj = new GraphicBezierCurve(bc_jpxyd);
                break;
              case 66:
                Jpxyd[] br_jpxyd = new Jpxyd[3];
                br_jpxyd[0] = new Jpxyd(100.0, 100.0);
                br_jpxyd[1] = new Jpxyd(200.0, 100.0);
                br_jpxyd[2] = new Jpxyd(200.0, 200.0);
                graphobj = new GraphicBezierRegion(br_jpxyd);
                break;
              case 99:
                graphobj = new GraphicCircle(new Jpxyd(10.0, 10.0), 20.0);
                break;
              case 67:
                graphobj = new GraphicCircleArc(new Jpxyd(10.0, 10.0), 20.0, 0.0, 3.141592653589793);
                break;
              case 100:
                graphobj = new GraphicDiamond(new Jpxyd(10.0, 10.0), 20.0);
                break;
              case 101:
                graphobj = new GraphicEllipse(new Jpxyd(10.0, 10.0), 20.0, 20.0, 0.0);
                break;
              case 79:
                graphobj = new GraphicEllipseAnnulus(new Jpxyd(10.0, 10.0), 10.0, 10.0, 20.0, 20.0, 0.0);
                break;
              case 78:
                graphobj = new GraphicEllipseAnnulusArc(new Jpxyd(10.0, 10.0), 10.0, 10.0, 20.0, 20.0, 0.0, 0.0, 3.141592653589793);
                break;
              case 69:
                graphobj = new GraphicEllipseArc(new Jpxyd(10.0, 10.0), 20.0, 20.0, 0.0, 0.0, 3.141592653589793);
                break;
              case 102:
                graphobj = new GraphicFrame(new Jpxyd(10.0, 10.0), 10.0, 20.0, 1.0);
                break;
              case 213:
                graphobj = new GraphicGrid(new Jpxyd(10.0, 10.0), 10.0, 10.0, 0.0, 5.0, 5.0, 0.0, 0);
                break;
              case 108:
                graphobj = new GraphicLine(new Jpxyd(10.0, 10.0), new Jpxyd(30.0, 30.0));
                break;
              case 76:
                graphobj = new GraphicLines(new Jpxyd(10.0, 10.0),  20.0, 20.0, 0.0);
                break;
              case 104:
                Jpxyd[] pc_jpxyd = new Jpxyd[1];
                pc_jpxyd[0] = new Jpxyd(100.0, 100.0);
                graphobj = new GraphicPathClosed(pc_jpxyd);
                break;
              case 72:
                Jpxyd[] pl_jpxyd = new Jpxyd[1];
                pl_jpxyd[0] = new Jpxyd(100.0, 100.0);
                graphobj = new GraphicPathLine(pl_jpxyd);
                break;
              case 88:
                graphobj = new GraphicPoint(new Jpxyd(0.0, 0.0));
                break;
              case 120:
                Jpxyd[] p_jpxyd = new Jpxyd[1];
                p_jpxyd[0] = new Jpxyd(100.0, 100.0);
                graphobj = new GraphicPoints(new Jpxyd(0.0, 0.0), p_jpxyd, "", true);
                break;
              case 194:
                graphobj = new GraphicPolar(new Jpxyd(10.0, 10.0), 20.0, 20.0, 0.0, 50.0, 0.0, 0, 0);
                break;
              case 112:
                Jpxyd[] pg_jpxyd = new Jpxyd[3];
                pg_jpxyd[0] = new Jpxyd(100.0, 100.0);
                pg_jpxyd[1] = new Jpxyd(200.0, 100.0);
                pg_jpxyd[2] = new Jpxyd(200.0, 200.0);
                graphobj = new GraphicPolygon(pg_jpxyd);
                break;
              case 80:
                Jpxyd[] pl_j_jpxyd = new Jpxyd[3];
                pl_j_jpxyd[0] = new Jpxyd(100.0, 100.0);
                pl_j_jpxyd[1] = new Jpxyd(200.0, 100.0);
                pl_j_jpxyd[2] = new Jpxyd(200.0, 200.0);
                graphobj = new GraphicPolyline(pl_j_jpxyd);
                break;
              case 226:
                graphobj = new GraphicProtractor(new Jpxyd(10.0, 10.0), 20.0, 0.0, 2.0, 5.0, 0.0, 0);
                break;
              case 114:
                graphobj = new GraphicRectangle(new Jpxyd(10.0, 10.0), 20.0, 20.0, 0.0);
                break;
              case 231:
                graphobj = new GraphicRuler(new Jpxyd(10.0, 10.0), new Jpxyd(40.0, 40.0), 10.0, 5.0, 0);
                break;
              case 116:
                graphobj = new GraphicText(new Jpxyd(0.0, 16.0), "", 16, 16, 1, 0, 0.0, true);
                break;
              case 119:
                graphobj = new GraphicWindow(new Jpxyd(10.0, 10.0), 20.0, 20.0);
                break;
              default:
                // An unmatched type returns here, before the swap back and the notification below.
                return;
            }
            // The new panel reports to outer, so its edits keep flowing through
            // GraphicPickPanel.muiAction to the notifee.
            pan_graphobj = graphobj.getMuiPanel(
              outer, // inputee
              imagevorker.getImageObj(),
              imagevorker,
              null,
              options |
                (allowMapHV ? 1 : 0) |
                (selectableMapHV ? 18 : 0) |
                ((graphobj instanceof GraphicLine) ? lineoptions : 0L) |
                ((graphobj instanceof GraphicWindow) ? 4096L : 8192L),
              format,
              scriptprefix
            );
          }
        } else {
          // For windows the current object is kept and only its origin and size are copied from
          // the listed window, which needs graphobj to be a GraphicWindow.
          if (allowDope == 32) {
            GraphicWindow graphicwindow =
              (GraphicWindow) lst_dir.getTheVar().get();
            if (graphicwindow != null) {
              ((GraphicWindow) graphobj).setOrigin(graphicwindow.getOrigin());
              ((GraphicWindow) graphobj).setWidthHeight(
                graphicwindow.getWidth(),
                graphicwindow.getHeight()
              );
              // Refreshes the existing panel from the changed object instead of building a new
              // one.
              pan_graphobj.syncToGraphicObj();
            }
          } else {
            GraphicObj graphicobj = (GraphicObj) lst_dir.getTheVar().get();
            if (graphicobj != null) {
              synchronized (outer) {
                pan_graphobj.dispose();
                // graphobj becomes the object returned by clone(), not the listed instance, and
                // gets a new editing panel.
                graphobj = (GraphicObj) graphicobj.clone();

                pan_graphobj = graphobj.getMuiPanel(
                  outer, // inputee
                  imagevorker.getImageObj(),
                  imagevorker,
                  null,
                  options |
                    (allowMapHV ? 1 : 0) |
                    (selectableMapHV ? 18 : 0) |
                    ((graphobj instanceof GraphicLine) ? lineoptions : 0L) |
                    ((graphobj instanceof GraphicWindow) ? 4096L : 8192L),
                  format,
                  scriptprefix
                );
              }
            }
          }
        }
        // Every path that reaches here shows the editor again with the Other button, then reports
        // graphobj with outer as the source.
        GraphicPickPanel.this.setPanel(pan_graphobj, false);
        if (notifee != null) {
          notifee.muiAction(outer, graphobj, null);
        }
        dispose();
      }
    }
  }

}
