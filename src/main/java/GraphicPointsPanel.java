/*
 * Builds the editing panel for a GraphicPoints overlay, a variable-length array of points shown on
 * an image. The constructor creates inputs bound to the graphic's fields and lays them out
 * according to option bits, in one of two styles: an inline MuiTable listing every point plus a
 * selected-point editor, or three fixed vertex input pairs. setMuiInput copies graphic state into
 * the inputs, setDisable toggles them, and muiAction writes edits back, replacing graphic.points
 * whenever points are added or removed. Mouse events in idClick append, drag or shift points, and
 * idDraw/idRemove draw a stored clone in XOR mode so a second render erases it.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;

      class GraphicPointsPanel extends GraphicObjPanel implements MuiTableData {

         /**
          * These option bits sit far above the raw literal bits tested in the constructor, so they
          * can be combined with them; when NOTICKSIZE is set, the tick size input is left out of
          * the layout.
          */
         public static final long NOTICKSIZE = 0x1000000000000L;
         /**
          * Setting NOPOINTN or NOPOINT3 turns newstyle off; NOPOINTN also leaves out the
          * selected-point inputs in that layout.
          */
         public static final long NOPOINTN = 0x2000000000000L;
         /**
          * In the fixed-vertex layout, NOPOINT3 skips the third x/y pair (index 2).
          */
         public static final long NOPOINT3 = 0x4000000000000L;

         /**
          * graphic.points is replaced by a new array on every add, delete or resize, so code must
          * re-read graphic.points rather than keep an earlier array reference.
          */
         GraphicPoints graphic;
         /**
          * N sets the number of fixed vertex input pairs; point i uses ni_vertex[2*i] for x and
          * ni_vertex[2*i+1] for y.
          */
         final int N = 3;   // # of vertices
         MuiNumInput[]
            ni_vertex = new MuiNumInput[2 * N];
         //3 points -- x1,y1, x2,y2, x3,y3
         MuiNumInput
            ni_vertN, ni_vertNx, ni_vertNy, ni_vertNn;
         /**
          * Both toggles mirror boolean graphic flags as 1 or 0.
          */
         MuiOnInput
            on_labels, on_labelcoord;
         MuiButton
            btn_delete, btn_delete1;
         MuiNumInput
            ni_thickness, ni_ticksize;
         MuiDoxInput
            dox_sizemode;
         // Inline table.
         MuiTable
            pan_cord;
             /**
              * newstyle is decided once, in the constructor, and chooses between the table layout
              * and the fixed-vertex layout in every later method.
              */
             boolean newstyle = true;
          

         /**
          * The order matters: super must run first because it supplies dox_op, on_interact,
          * btn_mark and similar inputs. setMuiInput and setDisable need every input created, and
          * hook runs last, after layout.
          */
         public GraphicPointsPanel(GraphicPoints graphic, MuiInputee on, ImageObj imageobj, ImageVorker vorker, ImageMapHV mapHV, long options, String help, String w) {
            super(graphic, on, imageobj, vorker, mapHV, options, help, w);
            this.graphic = graphic;

             // For example, options containing NOPOINT3 but not NOPOINTN still gives newstyle
             // false.
             if((options & (NOPOINTN | NOPOINT3)) != 0L) {
                 newstyle  = false;
             }


            MoiFrases
               phraser = new MoiFrases(getClass());

            // The item codes 'a' and 'd' are the op values idClick checks; op is set to 'a' to
            // match the initial selection.
            dox_op.addItem(phraser, "Click & Add", w + "Click & Add", 'a', true);
            dox_op.addItem(phraser, "Click & Drag", w + "Click & Drag", 'd', true);
            op = 'a';
            dox_op.setVar(new RefIntVar('a'));

            on_labels = new MuiOnInput(this, new RefIntVar(this.graphic.showlabel? 1: 0), -1, 1, phraser, "Label ID", w + "Labels", true, true, 0);
            on_labelcoord = new MuiOnInput(this, new RefIntVar(this.graphic.showcoord? 1: 0), -1, 1, phraser, "Label Coord.", w + "Label Coord.", true, true, 0);
            dox_sizemode = new MuiDoxInput(this, new RefIntVar(this.graphic.sizetodisplay? 1: 0), -1, true, 0);
            dox_sizemode.addItem(phraser, "Size to Image", 0, true);
            dox_sizemode.addItem(phraser, "Size to Display", 1, true);
            // ni_vertN starts at the current point count; changing it resizes graphic.points in
            // muiAction.
            ni_vertN = new MuiNumInput(this, phraser, "Points", w + "Points", new RefIntVar(this.graphic.points.length), new MoiConstraintLong(0, Integer.MAX_VALUE), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,  0x40410000 | muiNumInputOptions);

             // These vertex inputs start at 0 and are loaded from the graphic by the setMuiInput
             // call further down.
             if(!newstyle) {
                 for(int i = 0; i < N; i++) {
                     ni_vertex[i * 2 + 0] = new MuiNumInput(this, phraser, "Point " + i + ", " + X(), w + "Point " + i + ", X/H", new RefDblVar(0), new MoiConstraintDbl(-Float.MAX_VALUE, Float.MAX_VALUE), new MoiStrDbl('f',
                                                                                                                                                                                                                                                                                              2, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth,  0x420000 | muiNumInputOptions);
                     ni_vertex[i * 2 + 1] = new MuiNumInput(this, phraser, "Point " + i + ", " + Y(), w + "Point " + i + ", Y/V", new RefDblVar(0), new MoiConstraintDbl(-Float.MAX_VALUE, Float.MAX_VALUE), new MoiStrDbl('f',
                                                                                                                                                                                                                                                                                              2, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth,  0x440000 | muiNumInputOptions);
                 }

                 ni_vertNx = new MuiNumInput(this, phraser, "Point ?, " + X(), w + "Point ?, X/H", new RefDblVar(0), new MoiConstraintDbl(-Float.MAX_VALUE, Float.
                                                                                                                                     MAX_VALUE), new MoiStrDbl('f', 2, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth,  0x420000 |
                                             muiNumInputOptions);
                 ni_vertNy = new MuiNumInput(this, phraser, "Point ?, " + Y(), w + "Point ?, Y/V", new RefDblVar(0), new MoiConstraintDbl(-Float.MAX_VALUE, Float.
                                                                                                                                     MAX_VALUE), new MoiStrDbl('f', 2, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth, 0x440000 |
                                             muiNumInputOptions);
                 ni_vertNn = new MuiNumInput(this, phraser, "Point ?", w + "Point ?", new RefIntVar(0), new MoiConstraintLong(0, Integer.MAX_VALUE), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,  0x40410000 | muiNumInputOptions);
             }
             if(newstyle) {
                 // The table has 2 columns and one row per point; this panel is both its listener
                 // and its MuiTableData source.
                 pan_cord = new MuiTable(this, w + "Points", this, 2, this.graphic.points.length, MuiStyle.tableFont());
                 ni_vertNx = new MuiNumInput(this, phraser, "Point " + X(), w + "Point X/H", new RefDblVar(0), new MoiConstraintDbl(-Float.MAX_VALUE, Float.MAX_VALUE), new MoiStrDbl('f',
                                                                                                                                                                                                  2, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth,  0x420000 | muiNumInputOptions);
                 ni_vertNy = new MuiNumInput(this, phraser, "Point " + Y(), w + "Point Y/V", new RefDblVar(0), new MoiConstraintDbl(-Float.MAX_VALUE, Float.MAX_VALUE), new MoiStrDbl('f',
                                                                                                                                                                                                  2, MuiStyle.intWidth), new MoiIncDecDbl(1), MuiStyle.intWidth,  0x440000 | muiNumInputOptions);
                 // ni_vertNn selects which point ni_vertNx and ni_vertNy show; setMuiInput bounds
                 // it to the current point range.
                 ni_vertNn = new MuiNumInput(this, phraser, "Point #", w + "Point #", new RefIntVar(0), new MoiConstraintLong(0, Integer.MAX_VALUE), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,  0x40410000 | muiNumInputOptions);
             }

            // Thickness steps by 2 within 1 to 1001.
            ni_thickness = new MuiNumInput(this, phraser, "Thickness", w + "Thickness", new RefIntVar(this.graphic.thickness), new MoiConstraintLongOdd(1, 1001, true), new MoiStrLong(10), new MoiIncDecLong(2), MuiStyle.intWidth,  0x40410000 |
              muiNumInputOptions);
            // Tick size steps by 2 within 0 to 1000.
            ni_ticksize = new MuiNumInput(this, phraser, "Tick Size", w + "Tick Size", new RefIntVar(this.graphic.ticksize), new MoiConstraintLongOdd(0, 1000, true, true), new MoiStrLong(10), new MoiIncDecLong(2), MuiStyle.intWidth,  0x40410000 | muiNumInputOptions);


            btn_delete = new MuiButton(this, phraser, "Delete All", w + "Delete All", 0, 64);
            btn_delete1 = new MuiButton(this, phraser, "Delete One", w + "Delete One", 0, 64);
            // Loads current graphic values and activity states before the inputs are placed in
            // panels.
            setMuiInput();
            setDisable();


            MuiPanel
               panel;

            // This left-hand panel holds the toggles, mode choosers and buttons in column 0; each
            // option bit tested below hides its control when set.
            panel = new MuiPanel(new GridBagLayout());

            if((options & 0x40000L) == 0L) {
               AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, on_interact, MuiStyle.getScaledVerticalInsets(0, 50));
            }
            if((options & 0x800000L) == 0L) {
               AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.WEST, on_visible);
            }

            AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.WEST, on_labels);
            AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.WEST, on_labelcoord);
            if ((options & 0x200000L) == 0L)
               AwtX.gridBagAdd(panel, 0, -1, 1, 2, GridBagConstraints.WEST, dox_op);

            AwtX.gridBagAdd(panel, 0, -1, 1, 1, GridBagConstraints.WEST, dox_sizemode, MuiStyle.getScaledVerticalInsets(50));
            // When bit 0x80000 is set, the mark buttons are hidden and btn_delete takes the top
            // inset instead.
            if ((options & 0x80000L) == 0L) {
               AwtX.gridBagAdd(panel, 0, -1, 1, 1,  GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_mark,
                               MuiStyle.getScaledVerticalInsets(50));
               AwtX.gridBagAdd(panel, 0, -1, 1, 1,  GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_markseq);
               AwtX.gridBagAdd(panel, 0, -1, 1, 1,  GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_delete);
               AwtX.gridBagAdd(panel, 0, -1, 1, 1,  GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_delete1);
            }
            else {
               AwtX.gridBagAdd(panel, 0, -1, 1, 1,  GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_delete,
                               MuiStyle.getScaledVerticalInsets(50));
               AwtX.gridBagAdd(panel, 0, -1, 1, 1,  GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, btn_delete1);
            }


            MuiPanel
               panel1;

            // This right-hand panel holds the type, units, origin, count, colour, size and
            // point-coordinate inputs in column 1.
            panel1 = new MuiPanel(new GridBagLayout());

            if (txt_type != null) {
               AwtX.gridBagAdd(panel1, 1, -1, 1, 1, GridBagConstraints.EAST, txt_type);
            }
            if ((options & 0x4000000L) == 0L) {
               if (txt_units != null) {
                  AwtX.gridBagAdd(panel1, 1, -1, 1, 1, GridBagConstraints.EAST, txt_units);
               }
               if (lst_units != null) {
                  AwtX.gridBagAdd(panel1, 1, -1, 1, 1, GridBagConstraints.EAST, lst_units);
               }
            }
            if ((options & 0x400000L) == 0L) {
               AwtX.gridBagAdd(panel1, 1, -1, 1, 1, GridBagConstraints.EAST, ni_origx);
               AwtX.gridBagAdd(panel1, 1, -1, 1, 1, GridBagConstraints.EAST, ni_origy);
            }

            AwtX.gridBagAdd(panel1, 1, -1, 1, 1, GridBagConstraints.EAST, ni_vertN);
            if ((options & 0x10000L) == 0L) {
               AwtX.gridBagAdd(panel1, 1, -1, 1, 1, GridBagConstraints.EAST, pck_color);
            }
            // Unlike the surrounding tests, thickness is shown only when bit 0x1000000 is set.
            if ((options & 0x1000000L) != 0L) {
               AwtX.gridBagAdd(panel1, 1, -1, 1, 1, GridBagConstraints.EAST, ni_thickness);
            }
            if ((options & NOTICKSIZE) == 0L) {
               AwtX.gridBagAdd(panel1, 1, -1, 1, 1, GridBagConstraints.EAST, ni_ticksize);
            }

             if(!newstyle) {
                 for(int i = 0; i < N; i++) {
                     // With NOPOINT3, only the first two vertex pairs are added.
                     if(i == 2 && (options & NOPOINT3) != 0L) {
                         continue;
                     }
                     AwtX.gridBagAdd(panel1, 1, -1, 1, 1, GridBagConstraints.EAST, ni_vertex[i * 2 + 0]);
                     AwtX.gridBagAdd(panel1, 1, -1, 1, 1, GridBagConstraints.EAST, ni_vertex[i * 2 + 1]);
                 }

                 if ((options & NOPOINTN) == 0L) {
                     AwtX.gridBagAdd(panel1, 1, -1, 1, 1, GridBagConstraints.EAST, ni_vertNn);
                     AwtX.gridBagAdd(panel1, 1, -1, 1, 1, GridBagConstraints.EAST, ni_vertNx);
                     AwtX.gridBagAdd(panel1, 1, -1, 1, 1, GridBagConstraints.EAST, ni_vertNy);
                 }
             }
             if(newstyle) {
                 AwtX.gridBagAdd(panel1, 1, -1, 1, 1, GridBagConstraints.EAST, ni_vertNn, MuiStyle.getScaledVerticalInsets(100));
                 AwtX.gridBagAdd(panel1, 1, -1, 1, 1, GridBagConstraints.EAST, ni_vertNx);
                 AwtX.gridBagAdd(panel1, 1, -1, 1, 1, GridBagConstraints.EAST, ni_vertNy, MuiStyle.getScaledVerticalInsets(0, 50));
             }

            swingSetLayout(new BorderLayout());

             // In both layouts, bit 0x2000000 places the right-hand panel below the left-hand
             // panel instead of beside it.
             if(!newstyle) {
                 if ((options & 0x2000000L) != 0L) {
                     swingAdd(BorderLayout.CENTER, panel);
                     swingAdd(BorderLayout.SOUTH, panel1);
                 }
                 else {
                     swingAdd(BorderLayout.CENTER, panel);
                     swingAdd(BorderLayout.EAST, panel1);
                 }
             }
             // In the table layout, both control panels go in a MuiBorderPanel at the top, and the
             // table fills the centre.
             if(newstyle) {
                 if ((options & 0x2000000L) != 0L) {
                     swingAdd(BorderLayout.NORTH, new MuiBorderPanel(null, null, panel, null, panel1));
                     swingAdd(BorderLayout.CENTER, new MuiBox1("", pan_cord));
                 }
                 else {
                     swingAdd(BorderLayout.NORTH, new MuiBorderPanel(null, null, panel, panel1, null));
                     swingAdd(BorderLayout.CENTER, new MuiBox1("", pan_cord));
                 }
             }

            hook();
         }

         @Override
         void setDisable() {
            // The point count can be edited only when interact is 0, and the selected-point inputs
            // only while at least one point exists.
            ni_vertN.setActive(interact == 0, 4);
             ni_vertNn.setActive(graphic.points.length > 0, 0);
             ni_vertNx.setActive(graphic.points.length > 0, 0);
             ni_vertNy.setActive(graphic.points.length > 0, 0);

            ni_thickness.setActive(interact == 0, 0);

            // Marking needs image-relative sizing and a writable image.
            btn_mark.setEnabled(!graphic.sizetodisplay && imageobj != null && imageobj.isReadWrite());
            btn_markseq.setEnabled(!graphic.sizetodisplay && imageobj != null && imageobj.isReadWrite());

            // The superclass's own enable rules run after this class's rules.
            super.setDisable();
         }

         @Override
         void setMuiInput() {
            // Every input gets a new variable built from the graphic, so values edited elsewhere
            // (mouse, table, script) show up here.
            ni_ticksize.setVar(new RefIntVar(graphic.ticksize));
            ni_thickness.setVar(new RefIntVar(graphic.thickness));

            ni_vertN.setVar(new RefIntVar(graphic.points.length));
             if(!newstyle) {
                 for(int i = 0; i < N; i++) {
                     // Vertex pairs past the end of the array are zeroed and disabled; with 2
                     // points, the third pair shows 0,0 and is inactive.
                     if(i < graphic.points.length) {
                         ni_vertex[i * 2 + 0].setVar(new RefDblVar(graphic.points[i].xd));
                         ni_vertex[i * 2 + 1].setVar(new RefDblVar(graphic.points[i].yd));
                         ni_vertex[i * 2 + 0].setActive(true, 0);
                         ni_vertex[i * 2 + 1].setActive(true, 0);
                     }
                     else {
                         ni_vertex[i * 2 + 0].setVar(new RefDblVar(0));
                         ni_vertex[i * 2 + 1].setVar(new RefDblVar(0));
                         ni_vertex[i * 2 + 0].setActive(false, 0);
                         ni_vertex[i * 2 + 1].setActive(false, 0);
                     }
                 }
             }

             if(newstyle) {
                 // The table is resized only when its row count differs from the point count;
                 // updateCells then refetches the text through coordToValue.
                 if(pan_cord.getDimensions().y != graphic.points.length)
                     pan_cord.setDimensions(2, graphic.points.length);

                 pan_cord.updateCells();
             }


            // The upper bound is floored at 0, so an empty list still has the range 0..0. The n <
            // length test below then shows zeros instead of indexing an empty array.
            ni_vertNn.setConstraintsAndFix(new MoiConstraintLong(0, Math.max(0, graphic.points.length - 1)));
            int
               n = ((RefInt) ni_vertNn.getTheVar()).get();
            if (n < graphic.points.length) {
               ni_vertNx.setVar(new RefDblVar(graphic.points[n].xd));
               ni_vertNy.setVar(new RefDblVar(graphic.points[n].yd));
            }
            else {
               ni_vertNx.setVar(new RefDblVar(0));
               ni_vertNy.setVar(new RefDblVar(0));
            }

            on_labels.setVar(new RefIntVar(graphic.showlabel? 1: 0));
            on_labelcoord.setVar(new RefIntVar(graphic.showcoord? 1: 0));

            // The superclass refreshes its own inputs after this class's inputs are loaded.
            super.setMuiInput();
         }

         @Override
         public void muiAction(Object w, Object var, Object arg) {
             // For a table event, the second element of the int[] or long[] becomes the selected
             // point index. The method returns early, so super.muiAction is not called.
             if(w.equals(pan_cord) && var instanceof int[]) {
                 int[] i = (int[]) var;
                 ni_vertNn.setVarAndScript(new RefIntVar(i[1]));
                 setMuiInput();
                 return;
             }

             if(w.equals(pan_cord) && var instanceof long[]) {
                 long[] i = (long[]) var;
                 ni_vertNn.setVarAndScript(new RefIntVar((int) i[1]));
                 setMuiInput();
                 return;
             }

            // setDisable is needed because the mark buttons depend on sizetodisplay; the notifee
            // is told that the graphic changed.
            if (w.equals(dox_sizemode)) {
               graphic.sizetodisplay = dox_sizemode.getTheVar().get() != 0;
               setDisable();
               redraw();
               if (notifee != null) {
                  notifee.muiAction(this, graphic, null);
               }
               return;
            }
            else if (w.equals(on_labels)) {
               // Label toggles only change rendering, so they redraw and return without calling
               // the superclass.
               graphic.showlabel = on_labels.getTheVar().get() != 0;

               redraw();

               return;
            }
            else if (w.equals(on_labelcoord)) {
               graphic.showcoord = on_labelcoord.getTheVar().get() != 0;

               redraw();

               return;
            }
            else if (w.equals(btn_delete1)) {
               //Out of bounds check before delete selected point
               synchronized (this) {
                  // Copies every point except index n by skipping j past n. With points [A,B,C]
                  // and n=1: i=0 takes A, then i=1 hits n, so j jumps to 2 and takes C, giving
                  // [A,C]. When n is the last index, the loop simply stops before it. This branch
                  // does not return, so control continues to the later checks and to
                  // super.muiAction.
                  if (graphic.points.length > 0) {
                     int
                        j = 0;
                      int n = ((RefInt) ni_vertNn.getTheVar()).get();
                     Jpxyd[]
                        vertex = new Jpxyd[graphic.points.length - 1];

                     for (int i = 0; i < vertex.length; i++) {
                        if (i == n) {
                           j++;
                        }
                        vertex[i] = graphic.points[j++];
                     }
                     graphic.points = vertex;
                     setMuiInput();
                     setDisable();
                  }
                  redraw();
               }
            }
            if (w.equals(btn_delete)) {
               // Uses an empty array rather than null, so every points.length check still works.
               graphic.points = new Jpxyd[0];

               setMuiInput();
               setDisable();

               redraw();
            }
            // Picking a different point index reloads its coordinates into ni_vertNx and
            // ni_vertNy.
            if (w.equals(ni_vertNn)) {
               setMuiInput();
               return;
            }
            else if (w.equals(ni_vertN)) {
               synchronized (this) {
                  // Keeps the first points, pads new slots with (0,0) and truncates when the count
                  // shrinks; going from 2 to 4 adds two points at the origin. The last point is
                  // then selected.
                  Jpxyd[]vertex = new Jpxyd[((RefInt) ni_vertN.getTheVar()).get()];
                  for (int i = 0; i < vertex.length; i++) {
                     if (i < graphic.points.length) {
                        vertex[i] = graphic.points[i];
                     }
                     else {
                        vertex[i] = new Jpxyd(0, 0);
                     }
                  }
                  graphic.points= vertex;

                  ni_vertNn.setConstraints(new MoiConstraintLong(0, vertex.length - 1));
                  ni_vertNn.setVar(new RefIntVar(vertex.length - 1));

                  setMuiInput();
                  setDisable();
               }
            }
            else if (w.equals(ni_vertNx) || w.equals(ni_vertNy)) {
               // Copy the edited coordinates into the selected point
               int
                  n = ((RefInt) ni_vertNn.getTheVar()).get();

               // Both coordinates are written from both inputs, whichever one changed, so the
               // selected point always matches the two fields.
               graphic.points[n].xd = ((RefDbl) ni_vertNx.getTheVar()).get();
               graphic.points[n].yd = ((RefDbl) ni_vertNy.getTheVar()).get();
            }
            // Parameter was changed
            else if (w.equals(ni_ticksize) || w.equals(ni_thickness)) {
               // Both values are read back together, as with the coordinates above.
               graphic.ticksize = ((RefInt) ni_ticksize.getTheVar()).get();
               graphic.thickness = ((RefInt) ni_thickness.getTheVar()).get();

            }
            // A vertex field was edited
            else if (w instanceof MuiNumInput && !newstyle) {
               // This catch-all for the fixed-vertex layout runs only for number inputs not
               // matched by the earlier branches. It copies every enabled pair into the existing
               // points and ignores pairs beyond the array's length.
               synchronized (this) {
                  for (int i = 0; i < N; i++) {
                     if (i < graphic.points.length) {
                        graphic.points[i].xd = ((RefDbl) ni_vertex[i * 2 + 0].getTheVar()).get();
                        graphic.points[i].yd = ((RefDbl) ni_vertex[i * 2 + 1].getTheVar()).get();
                     }
                  }
               }
            }

            // Every path that did not return early ends here, passing a null arg to the
            // superclass.
            super.muiAction(w, var, null);
         }


         /**
          * clickpt is the index of the point grabbed in 'd' mode, or -1 for none; it is reset on
          * every press.
          */
         private int
            clickpt = -1;
         /**
          * p1 is the last pointer position in image/HV coordinates, used to turn drags into origin
          * deltas.
          */
         private Jpxyd
            p1 = new Jpxyd();

         @Override
         public void idClick(Jpximage jpximage, ImageMapVGA mapVGA, Point vgapt, int id) {
            // Clicks are ignored while the panel is hidden or interaction is off.
            if (!isShowing()) {
               return;
            }

            if (interact == 0) {
               return;
            }

            Jpxy
               imageoffset = new Jpxy(vgapt.x, vgapt.y),
               imageoffset0 = mapVGA.mapVGAtoI(imageoffset, false);

            // A null result from the display-to-image mapping makes the method ignore the click.
            if (imageoffset0 == null) {
               return;
            }

            // Find clicked position
            Jpxyd
               jpxyd;

            // Clicked positions are stored in HV coordinates when mapHV exists, otherwise in raw
            // image coordinates, matching how points are stored.
            if (mapHV != null) {
               jpxyd = mapHV.mapXYtoHV(imageoffset0);
            }
            else {
               jpxyd = new Jpxyd(imageoffset0.x, imageoffset0.y);
            }

            switch (id) {
               case MouseEvent.MOUSE_PRESSED: {
                  if (op == 'a') {
                     // Append a vertex at the clicked position.
                     clickpt = -1;

                     // Appends a copy of the clicked position, notifies the notifee, selects the
                     // new last point and redraws the overlay.
                     Jpxyd[]vertex = new Jpxyd[graphic.points.length + 1];
                     for (int i = 0; i < graphic.points.length; i++) {
                        vertex[i] = graphic.points[i];
                     }

                     vertex[vertex.length - 1] = new Jpxyd(jpxyd.xd, jpxyd.yd);
                     graphic.points = vertex;
                     if(notifee != null)
                        notifee.muiAction(this, graphic, null);
                     ni_vertNn.setConstraints(new MoiConstraintLong(0,
                                                                    vertex.length - 1));
                     ni_vertNn.setVar(new RefIntVar(vertex.length - 1));
                     setMuiInput();
                     setDisable();

                     idDraw(jpximage, mapVGA);
                  }
                  else if (op == 'd') {
                     // Round off way to see if a vertex was clicked
                     clickpt = -1;
                     for (int i = 0; i < graphic.points.length; i++) {
                        Jpxy
                           offs;

                        if (mapHV == null) {
                           offs = mapVGA.mapItoVGA(graphic.points[i], true);
                        }
                        else {
                           offs = mapVGA.mapItoVGA(mapHV.mapHVtoXY(graphic.points[i]), true);
                        }

                        // The hit test is within 4 display pixels on each axis, and the lowest
                        // index wins. With a click at (100,100), a point at (104,97) is hit, but
                        // one at (105,100) is not.
                        if (Math.abs(vgapt.x - offs.x) < 5 && Math.abs(vgapt.y - offs.y) < 5) {
                           clickpt = i;

                           ni_vertNn.setVar(new RefIntVar(i));
                           setMuiInput();

                           //Select current point to display in muiNumInputs for editing
                           break;
                        }
                     }
                  }
                  else {
                     // Any other op records the press position as the starting point for 'm'
                     // drags.
                     p1 = jpxyd;
                  }
                  break;
               }
               case MouseEvent.MOUSE_DRAGGED: {
                  // The bounds test keeps a drag from writing to an index that no longer exists if
                  // points shrank after the press.
                  if (op == 'd' && clickpt >= 0 && clickpt < graphic.points.length) {
                     graphic.points[clickpt] = new Jpxyd(jpxyd.xd, jpxyd.yd);
                     if(notifee != null)
                        notifee.muiAction(this, graphic, null);
                     setMuiInput();
                     idDraw(jpximage, mapVGA);
                  }
                  else if (op == 'm') {
                     // Shifts the origin by the movement since the last event, then resets p1 so
                     // movements do not accumulate. With p1 at (10,10) and the pointer at (13,8),
                     // the origin moves by (3,-2).
                     graphic.setOrigin(graphic.origin.xd + jpxyd.xd - p1.xd, graphic.origin.yd + jpxyd.yd - p1.yd);
                     p1 = jpxyd;
                     if(notifee != null)
                        notifee.muiAction(this, graphic, null);
                     setMuiInput();
                     idDraw(jpximage, mapVGA);
                  }
               }
            }
         }

         /**
          * overlay is the object currently XOR-drawn on the display, kept so it can be redrawn to
          * erase it; null means nothing is drawn.
          */
         private GraphicPoints
            overlay = null;

         @Override
         public void idDraw(Jpximage jpximage, ImageMapVGA mapVGA) {
            // The previous overlay is erased first, because drawing in XOR mode twice restores the
            // pixels. The clone is stored, so later erasure draws that stored object rather than
            // the live graphic.
            idRemove(jpximage, mapVGA);
            overlay = (GraphicPoints) graphic.clone();
            if (jpximage != null) {
               overlay.renderOnVGA(jpximage, mapVGA, mapHV, 120, XORpixel);
            }
         }

         @Override
         public void idRemove(Jpximage jpximage, ImageMapVGA mapVGA) {
            // Rendering the same stored object again in XOR mode undoes the earlier draw.
            if (overlay != null) {
               if (jpximage != null) {
                  overlay.renderOnVGA(jpximage, mapVGA, mapHV, 120, XORpixel);
               }
               overlay = null;
            }
         }

         @Override
         public void idReset(Object w, ImageMapVGA mapVGA) {
            // Drops the overlay without rendering, so the next idDraw will not XOR over it a
            // second time.
            overlay = null;
         }

         @Override
         public void ipPaint(Jpximage jpximage, ImageMapVGA mapVGA) {
            // Draws the live graphic with the three-argument overload, not the XOR form used for
            // the overlay.
            graphic.renderOnVGA(jpximage, mapVGA, mapHV);
         }

          @Override
          public boolean isBeingEdited() {
              // Always reports false.
              return false;
          }


          //Implement the MuiTableData interface to support the inline table
          @Override
          public String coordToValue(MuiTable muiTable, int col, int row) {
              // Column 0 gives x and column 1 gives y, formatted by the matching edit field's
              // formatter so the table text matches the inputs. Rows past the end of the array and
              // other columns give "".
              switch(col) {
                  case 0:
                  {
                      Jpxyd[] d = graphic.points;
                      if(row < d.length) {
                          return ni_vertNx.getStr().valueStr(new RefDblVar(d[row].xd));
                      }
                  }
                  break;
                  case 1:
                  {
                      Jpxyd[] d = graphic.points;
                      if(row < d.length) {
                          return ni_vertNy.getStr().valueStr(new RefDblVar(d[row].yd));
                      }
                  }
                  break;
              }
              return "";
          }

          @Override
          public String coordToScriptHeading(MuiTable muiTable, int col, int row) {
              // Script headings are the same as the displayed headings.
              return coordToHeading(muiTable, col, row);
          }


          @Override
          public String coordToHeading(MuiTable muiTable, int col, int row) {
              // The corner cell (-1,-1) is "#", row -1 holds the column headings, and column -1
              // holds the row number, so row 3 is labelled "3".
              if(row == -1 && col == -1)
                  return "#";

              if(row == -1) {
                  if(col == 0)
                      return X();
                  else
                  if(col == 1)
                      return Y();
              }

              //Label a row by the row number.
              if(col == -1)
                  return Integer.toString(row);

              return "";
          }

          @Override
          public Color coordToColor(MuiTable muiTable, int col, int row, String s) {
              // Every cell uses the same foreground colour, whatever its text.
              return MuiStyle.foreColor;
          }

          @Override
          public int coordToWidth(MuiTable muiTable, int col, int row, int singlewidth) {
              //Make the heading column narrow to save space.
              if(col == -1)
                  return MuiStyle.intWidth/3;

              // Data columns are two thirds of intWidth; the heading column above is one third.
              return MuiStyle.intWidth * 2/3;
          }

      }
