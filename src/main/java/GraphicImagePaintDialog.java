/*
 * Shows a non-modal dialog where the user picks a brush shape, foreground and background pixel
 * values and a draw pattern, and paints the shape's region into the image while painting is
 * switched on. Each widget change goes through muiAction, and getMuiInput copies the widget values
 * into parms. setType or setDisable then updates the layout, and apply clones the current shape
 * into drawlist. apply starts a worker thread if none is running. run() empties drawlist one shape
 * at a time, painting each region between imageobj.startModify and endModifyAndNotify. The dialog
 * watches imageobj and disposes itself when certain event flags arrive.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.util.Vector;

class GraphicImagePaintDialog extends MuiDialog
    implements MuiInputee, Runnable, ImageVatcher
{

// paint brush parameters
GraphicImagePaintParms parms;

// gui components which are allocated
MuiListInput lst_type;
PickDrawPattern pck_pattern;
PixelValue2Panel pik_pvfore, pik_pvback;
MuiStdBtn btn_std;

// pages
MuiPanel pan_shape = null;
/**
 * Box that holds the current shape's editor panel in the centre of pan_shape; setType replaces it,
 * and it is null when no shape is chosen.
 */
Container pan_opt = null;
MuiCard pan_card2;
String mesgRegion;

// downstream ends
ImageObj imageobj;
ImageVorker imagevorker;
/**
 * Editor panel for the selected shape; the dialog disposes it when the type changes and when the
 * dialog closes.
 */
GraphicObjPanel pan_graph;

// controls for background painting
boolean painton = false;
/**
 * Queue of cloned shapes still to be painted, filled by apply and emptied oldest-first by run().
 */
Vector drawlist = new Vector();
/**
 * Worker thread that runs run(); it is null when none is running, and run() sets it back to null
 * under the dialog's lock once the queue is empty.
 */
Thread thrd;


public GraphicImagePaintDialog(MuiFrame frame, ImageObj iobj,
    ImageVorker ivorker) {

  super(frame, iobj.getName() + eTcs() + "Image Paint Brush",
      false, 100);
  MoiFrases frases = new MoiFrases(this.getClass());
  Frase mesgFgnd;
  Frase mesgBkgd;
  setNameTitleTcs(iobj.getName(), frases, "Image Paint Brush");
  mesgRegion = frases.hint("Region");

  // instantiate components
  this.imageobj = iobj;
  this.imagevorker = ivorker;
  // Starts from a clone of the shared keeper, but the first getMuiInput call makes this object the
  // keeper itself.
  parms = GraphicImagePaintParms.getKeeperCopy();

  Jpximagedata idata = imageobj.getImageData();
  if (idata.isUint()) {
    parms.pvfore.resetPixieBits(idata.i_bitsused);
    parms.pvback.resetPixieBits(idata.i_bitsused);
  } else {
    // non-integer pixels: fall back to 8 bits
    parms.pvfore.resetPixieBits(8);
    parms.pvback.resetPixieBits(8);
  }
  // run() sets these colour spaces again from the raw image before each paint.
  parms.pvfore.colorspace = new ColorSpace(idata.pixelhint);
  parms.pvback.colorspace = new ColorSpace(idata.pixelhint);

  // instantiate Mui objects
  lst_type = new MuiListInput(this, new RefIntVar(parms.type), frases,
    "Brush Shape", MuiStyle.intWidth, true, 0);
  lst_type.addItem(frases, "None", 0);
  lst_type.addItem(frases, "Diamond", 100);
  lst_type.addItem(frases, "Ellipse", 101);
  lst_type.addItem(frases, "Rectangle", 114);
  lst_type.addItem(frases, "Polygon", 112);
  lst_type.addItem(frases, "Path Enclosed", 104);
  pck_pattern = new PickDrawPattern(this, parms.pattern);
  mesgFgnd = frases.ftitle("Foreground");
  // The "NoInt" option is passed only when the image pixels aren't unsigned integers.
  pik_pvfore = new PixelValue2Panel(this, parms.pvfore, 0, mesgFgnd,
                                "Foreground", (idata.isUint()) ? "" : "NoInt");
  mesgBkgd = frases.ftitle("Background");
  pik_pvback = new PixelValue2Panel(this, parms.pvback, 0, mesgBkgd,
                                "Background", (idata.isUint()) ? "" : "NoInt");

  // muiAction handles action codes 2 (close), 131072 (start painting) and 262144 (stop painting)
  // from this button bar.
  btn_std = new MuiStdBtn(this, 393218);
  btn_std.setForeground1(131072, MuiStyle.activityhighlightColor);
  setDisable();

  // assemble the panels
  pan_shape = new MuiPanel(new BorderLayout());
  pan_shape.add(BorderLayout.NORTH, new MuiFlowPanel(lst_type));
  pan_card2 = new MuiCard();

  pan_card2.addCard(frases, "Shape", new MuiBox1(frases, "Shape", pan_shape));
  pan_card2.addCard(frases, "Foreground",
                                      new MuiBox1(frases, "Foreground", pik_pvfore));
  pan_card2.addCard(frases, "Background", 
                                      new MuiBox1(frases, "Background", pik_pvback));
  pan_card2.addCard(frases, "Pattern", 
                                      new MuiBox1(frases, "Pattern", pck_pattern));

  swingSetLayout(new BorderLayout());
  swingAdd(BorderLayout.NORTH, pan_card2);
  swingAdd(BorderLayout.SOUTH, btn_std);

  // finalize the dialog
  pack();
  setDefaultLocation();
  setVisible(true);
  imageobj.addVatcher((ImageVatcher) this);
  setType();
}

public void dispose()
{
  if (imageobj != null) {
    imageobj.removeVatcher((ImageVatcher) this);
  }
  if (pan_graph != null) {
    pan_graph.dispose();
    pan_graph = null;
  }
  super.dispose();
}

/////////////////////////////////////////////////
// Mui browse elements
/////////////////////////////////////////////////

// add the new type

 private synchronized void setType()
{
  // Drops the old option box and disposes the old shape panel first, so at most one shape panel is
  // alive at a time.
  if (pan_opt != null) {
    pan_shape.remove(pan_opt);
    pan_opt = null;
  }
  if (pan_graph != null) {
    pan_graph.dispose();
    pan_graph = null;
  }
  switch (parms.type) {
    case 100:
      // Each case builds the panel on the matching shape object inside parms, so edits in the
      // panel change that object, which apply later clones.
      pan_graph = parms.gradiamond.getMuiPanel(this, imageobj, imagevorker,
                    null, 1785856L, "", "");
      break;
    case 101:
      pan_graph = parms.graellipse.getMuiPanel(this, imageobj, imagevorker,
                    null, 1785856L, "", "");
      break;
    case 104:
      pan_graph = parms.grapath.getMuiPanel(this, imageobj, imagevorker,
                    null, 1785856L, "", "");
      break;
    case 112:
      pan_graph = parms.grapoly.getMuiPanel(this, imageobj, imagevorker,
                    null, 1785856L, "", "");
      break;
    case 114:
      pan_graph = parms.grarect.getMuiPanel(this, imageobj, imagevorker,
                    null, 1785856L, "", "");
      break;
    default:
      break;
  }
  if (pan_graph != null) {
    pan_opt = new MuiFlowPanel((Container) new MuiBox1("", pan_graph));
    pan_shape.add(BorderLayout.CENTER, pan_opt);
  }
  // Packs again because the shape panel's size depends on the chosen type.
  pack();
  pan_shape.invalidate();
  validate();
}

private void getMuiInput()
{
  parms.pvfore = pik_pvfore.getThePixelValue();
  parms.pvback = pik_pvback.getThePixelValue();
  parms.pattern = pck_pattern.get();
  parms.type = lst_type.getTheVar().get();
  // Publishes parms as the keeper, so the next dialog opens with these settings.
  GraphicImagePaintParms.setKeeper(parms);
}

private void setDisable()
{
  // Background values only take effect when the pattern is back-opaque, matching the argument
  // passed to the region paint in run().
  pik_pvback.setActive(parms.pattern.backopaque != 0, 0);

  // While painting is off the start control (131072) is highlighted; while it is on the stop
  // control (262144) is highlighted.
  btn_std.setForeground1(262144,
                         painton ? MuiStyle.foreColor
                                 : MuiStyle.activityhighlightColor);
  btn_std.setForeground1(131072,
                        !painton ? MuiStyle.foreColor
                                 : MuiStyle.activityhighlightColor);
}

//////////////////////////////////////////////////////////////////////////
// MuiInputee Interface Methods
//////////////////////////////////////////////////////////////////////////

//  Mui Object requesting callback. The sub-dialog may not
//  be currently displayed.

public void muiAction(Object whichmui, Object what, Object data)
{
  // A shape-list change rebuilds the shape panel, other inputs refresh the enabled states, and a
  // graphic panel change only repaints. Every branch ends in apply, which does nothing unless
  // painting is on.
  synchronized (this) {
    if (whichmui == lst_type) {
      getMuiInput();
      setType();
      apply();
    } else if (whichmui instanceof MuiInput || whichmui.equals(pck_pattern)) {
      getMuiInput();
      setDisable();
      apply();
    } else if (whichmui instanceof GraphicObjPanel) {
      apply();
    }
  }

  if (whichmui.equals(btn_std) && what instanceof Integer) {
    switch (((Integer) what).intValue()) {

      case 2:
        dispose();
        break;

      case 131072:
        synchronized (this) {
          // Painting can only be switched on when neither the demo-mode check nor the lite-mode
          // check returns true.
          if (!XxapIpr.isDemoMode(true) && !XxapIpr.isLiteMode(true)) {
            if (pan_graph != null) {
              // snap the graphic
              pan_graph.setVisibleInteract(pan_graph.getVisible(), true);
            }
            // go to the shape card
            pan_card2.setCard("Shape");
            painton = true;
            setDisable();
            apply();
          }
        }
        break;

      case 262144:
        synchronized (this) {
          if (pan_graph != null) {
            // release the graphic
            pan_graph.setVisibleInteract(pan_graph.getVisible(), false);
          }
          painton = false;
          setDisable();
        }
        break;

      default:
    }
  }
}

private void apply()
{
  // Returns early when painting is off, no shape is chosen, there is no shape panel, or the panel
  // is still being edited, so only settled shapes are queued.
  if (!painton) {
    return;
  }
  if (parms.type == 0) {
    return;
  }

  // wait until the panel is in a stable state
  if ((pan_graph == null) || pan_graph.isBeingEdited()) {
    return;
  }

  // A clone is queued, so later edits in the panel don't change a shape already waiting to be
  // painted.
  GraphicObj gro = null;
  switch (parms.type) {
    case 100:
      gro = (GraphicObj) parms.gradiamond.clone();
      break;
    case 101:
      gro = (GraphicObj) parms.graellipse.clone();
      break;
    case 104:
      gro = (GraphicObj) parms.grapath.clone();
      break;
    case 112:
      gro = (GraphicObj) parms.grapoly.clone();
      break;
    case 114:
      gro = (GraphicObj) parms.grarect.clone();
      break;
    default:
      break;
  }
  if (gro == null) {
    return;
  }
  drawlist.addElement(gro);

  synchronized (this) {
    // Starts a worker only if none is running; since run() clears thrd under the same lock, a
    // later apply starts a fresh one.
    if (thrd == null) {
      thrd = new Thread(MuiSystem.theProcessThreadGroup(), this);
      thrd.start();
    }
  }
}

public void run()
{
  while (true) {
    GraphicObj gro;
    Jpximage jpxitmp = null;
    Object modifyToken = null;
    Jpximregion jpxmrgn = null;
    synchronized (this) {
      // stop when the list is empty
      if (drawlist.size() == 0) {
        thrd = null;
        return;
      }
    }
    try {
      // get something to work on
      modifyToken = imageobj.startModify();
      jpxitmp = imageobj.getRawPximage(0, 0);
      // set the appropriate color spaces
      parms.pvback.colorspace = new ColorSpace(jpxitmp.d.pixelhint);
      parms.pvfore.colorspace = new ColorSpace(jpxitmp.d.pixelhint);

      // pull first element off the list
      gro = (GraphicObj) drawlist.elementAt(0);
      drawlist.removeElementAt(0);
      // create the pixel region
      jpxmrgn = gro.getJpximregion(jpxitmp, null);

      // Paints the shape's region with the pattern's mode and parm. The fifth argument is 0 for a
      // back-opaque pattern and -1 otherwise, and the fore and back values are rescaled to the
      // image's pixel data.
      Jpxipl.pxirp8_paintregion(null, jpxmrgn,
          parms.pattern.mode,
          parms.pattern.parm,
          (parms.pattern.backopaque != 0) ? 0
                                          : -1,
          parms.pvback.getRescaledIntValue(jpxitmp.d, false),
          parms.pvfore.getRescaledIntValue(jpxitmp.d, false),
          0);
    } catch (JpxerrnoException e) {
      ErrLog.post(this, e);
    } finally {
      if (jpxitmp != null) {
        jpxitmp.destruct();
      }
      if (jpxmrgn != null) {
        jpxmrgn.destruct();
      }
      imageobj.endModifyAndNotify(modifyToken);
    }
  }
}

//  Mui Vatcher called when ImageObj state changes

public void eventFromImageObj(ImageObj imageobj,
                              ImageObjEvent ev, int itmp)
{
  // Closes the dialog when any of these three flag bits is set.
  if ((ev.flags & (0x100 |
                   0x800 |
                   0x40)) != 0) {
    dispose();
  }
}

public void eventFromImageViewer(ImageObj imageobj,
    ImageVorker vorker, ImageObjEvent ev, int flags)
{
  // no events
}

}
