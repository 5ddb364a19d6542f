/*
 * Builds a window that draws a 3-D surface from blackboard data, either read from a rectangular
 * block of cells or computed by evaluating a user expression over an expX by expY grid. The
 * constructor binds its controls to a copy of the shared parameter keeper and lays them into
 * "What" and "When" option panels, plus the panels that plot3d2 supplies. It then plots once and
 * may register itself to be notified by a trigger cell. muiAction copies control values back into
 * parms and the keeper, re-registers the trigger cell when trigger settings change, and starts
 * worker threads whose run calls applyPlot. applyPlot fills a float buffer, wraps it in a pixel
 * image scaled to the buffer's minimum and maximum, and hands it to plot3d2.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class BlackBoardPlot3DFrame extends PlotLayoutFrame 
	implements MuiInputee, Runnable
{
/**
 * Working copy of the keeper's parameters; getMuiInput refreshes it from the controls and writes
 * it back to the keeper.
 */
BlackBoardPlot2DParms parms;

MuiStdBtn btn_std;
Plot3D2 plot3d2;
BlackBoard bb;
MuiNumInput ni_ulcell; // upper left cell
MuiNumInput ni_lrcell; // lower right cell
MuiNumInput ni_expX; // expression cell count, x
MuiNumInput ni_expY; // expression cell count, y
MuiNumInput ni_trigcell; // name of cell to trigger graph update
MuiDoxInput dox_mode; // graph mode
MuiDoxInput dox_trigger; // trigger mode
MuiTextInput txt_exp; // expression text input
MuiButton btn_plot; // run plot button
/**
 * Cell this frame is registered with as a notifee, or null; only settrigcell changes it.
 */
BlackBoardCell trigcell; // trigger cell pointer

public BlackBoardPlot3DFrame(MuiFrame parent, BlackBoard _bb)
{
 super(parent, 
  parent.getTitle() + MuiDialog.eTcs()+ "3-D Graph"
  );
MoiFrases mf = new MoiFrases(this.getClass());
setSubTitle(parent, mf, "3-D Graph");
bb = _bb;

// Each RefIntVar below is built from an int field, so a control keeps its own value and parms
// changes only when getMuiInput copies values back.
parms = BlackBoardPlot2DParms.getKeeperCopy();
dox_mode = new MuiDoxInput(this, new RefIntVar(parms.mode3),
  -1, true, 0);
// The item values 99 and 101 are the mode codes tested by setDisable and applyPlot.
dox_mode.addItem(mf, "Cell Coordinates", 99, true);
dox_mode.addItem(mf, "User-Defined f(X,Y)", 101, true);

dox_trigger = new MuiDoxInput(this, new RefIntVar(parms.trigger3),
  -1, true, 0);
dox_trigger.addItem(mf, "Update on Button", 0, true);
dox_trigger.addItem(mf, "Update on Cell", 99, true);

ni_trigcell = new MuiNumInput(this, mf,
 "Update Cell",
  null, new RefIntVar(parms.trigcell3),
  new BlackBoardMoiConstraint(false), new BlackBoardMoiStr(),
  null, MuiStyle.intWidth, 20971552); 

ni_expX = new MuiNumInput(this, mf,
 "Exp., Max X",
  null, new RefIntVar(parms.expX),
  new MoiConstraintLong(1L, Integer.MAX_VALUE), new MoiStrLong(10),
  null, MuiStyle.intWidth, 4194336); 

ni_expY = new MuiNumInput(this, mf,
 "Exp., Max Y",
  null, new RefIntVar(parms.expY),
  new MoiConstraintLong(1L, Integer.MAX_VALUE), new MoiStrLong(10),
  null, MuiStyle.intWidth, 4194336); 

txt_exp = new MuiTextInput(this, mf, "Expression", new RefStringVar(parms.exp3),
  MuiStyle.intWidth, true, 32); 

ni_ulcell = new MuiNumInput(this, mf,
 "Upper Left Corner",
  null, new RefIntVar(parms.ulcell3),
  new BlackBoardMoiConstraint(false), new BlackBoardMoiStr(),
  null, MuiStyle.intWidth, 20971552); 
ni_lrcell = new MuiNumInput(this, mf,
 "Lower Right Corner",
  null, new RefIntVar(parms.lrcell3),
  new BlackBoardMoiConstraint(false), new BlackBoardMoiStr(),
  null, MuiStyle.intWidth, 20971552); 

btn_plot = new MuiButton(this,
 mf, "Replot", MuiStyle.intWidth, 64
 ); 
// Runs before layout, so only the fields for the saved mode and trigger start out enabled.
setDisable();

MuiPanel pan_what = new MuiPanel(new GridBagLayout());
MuiPanel pan_when = new MuiPanel(new GridBagLayout());
AwtX.gridBagAdd(pan_when,  0,-1,1,1, GridBagConstraints.EAST, btn_plot);
AwtX.gridBagAdd(pan_when,  0,-1,1,1, GridBagConstraints.EAST, dox_trigger,
  MuiStyle.getScaledVerticalInsets()
  );
AwtX.gridBagAdd(pan_when,  0,-1,1,1, GridBagConstraints.EAST, ni_trigcell);
AwtX.gridBagAdd(pan_what,  0,-1,1,1, GridBagConstraints.EAST, dox_mode);
AwtX.gridBagAdd(pan_what,  0,-1,1,1, GridBagConstraints.EAST, ni_ulcell);
AwtX.gridBagAdd(pan_what,  0,-1,1,1, GridBagConstraints.EAST, ni_lrcell);
AwtX.gridBagAdd(pan_what,  0,-1,1,1, GridBagConstraints.EAST, ni_expX);
AwtX.gridBagAdd(pan_what,  0,-1,1,1, GridBagConstraints.EAST, ni_expY);
AwtX.gridBagAdd(pan_what,  0,-1,1,1, GridBagConstraints.EAST, txt_exp);
pan_what.layout();
pan_when.layout();

plot3d2 = new Plot3D2(this, "Density1");
super.addOptionPanel(pan_what, "Controls/What", "East");
super.addOptionPanel(pan_when, "Controls/When", "East");
super.setPlotGenerator(plot3d2);
// Asks plot3d2 for panels by increasing index and adds each one, stopping at the first null.
for(int i=0; ;i++)
 {
 java.awt.Container panel = plot3d2.getPanel(i); // context panel
 String option = plot3d2.getPanelLabel(i); // option name
 if(panel == null) break;
 super.addOptionPanel(panel, option, "East");
 }

swingSetLayout(null);
addDisplayPanel(plot3d2.getCanvas());
if(pan_m2bar != null)
  swingAdd(pan_m2bar);

setSize(320, 240);
setDefaultLocation();
setVisible(true);

// The first plot runs on the constructing thread; later plots run in threads started by muiAction.
applyPlot(false);
// Registers a trigger only in "Update on Cell" mode (99); -1 means no trigger.
settrigcell(
  parms.trigger3 == 99?
   parms.trigcell3 : -1);
} // dialog constructor

/**
 * Always drops the previous registration first, so at most one cell notifies this frame; traddr
 * only chooses whether to register, and the cell looked up is parms.trigcell3; if getCell throws
 * IllegalArgumentException, trigcell stays null.
 */
private synchronized void settrigcell(int traddr)
{
if(trigcell != null)
  {
  trigcell.removeNotifee(this);
  trigcell = null;
  }
try {
  if(traddr != -1)
    {
    trigcell = bb.getCell(parms.trigcell3, false, false);
    trigcell.addNotifee(this);
    }
 } catch(IllegalArgumentException e) { }
} // settrigcell

void setOptionPanel(
  java.awt.Container panel, // panel to add
  String name, // option name
  String compass)
{
super.setOptionPanel(panel, name, compass);
// Passes the panel to plot3d2.muiAction as the event caster, with null action and argument.
plot3d2.muiAction(panel, null, null);
} // setOptionPanel

/**
 * Copies every control value into parms, then stores parms in the keeper so later getKeeperCopy
 * calls see these settings.
 */
private void getMuiInput()
{
// get data settings from controls
 parms.mode3 = dox_mode.getTheVar().get();
 parms.trigger3 = dox_trigger.getTheVar().get();
 parms.trigcell3 = ((RefInt)ni_trigcell.getTheVar()).get();
 parms.expX = ((RefInt)ni_expX.getTheVar()).get();
 parms.expY = ((RefInt)ni_expY.getTheVar()).get();
 parms.ulcell3 = ((RefInt)ni_ulcell.getTheVar()).get();
 parms.lrcell3 = ((RefInt)ni_lrcell.getTheVar()).get();
 parms.exp3 = ((RefString)txt_exp.getTheVar()).get();
BlackBoardPlot2DParms.setKeeper(parms); // update keeper
} // getMuiInput
// enable/disable controls
private void setDisable()
{
// Reads parms rather than the controls, so it must run after getMuiInput to reflect a new
// selection.
txt_exp.setActive(parms.mode3 == 101, 0);
ni_expX.setActive(parms.mode3 == 101, 0);
ni_expY.setActive(parms.mode3 == 101, 0);
ni_ulcell.setActive(parms.mode3 == 99, 0);
ni_lrcell.setActive(parms.mode3 == 99, 0);
ni_trigcell.setActive(parms.trigger3 == 99, 0);
} // setDisable

// standard notification interface:
public void muiAction(Object eventcaster, Object action, Object arg)
  {
// Holds the frame's lock, so updates to parms and trigcell cannot interleave with settrigcell or
// applyPlot.
synchronized(this) {
  // Any input event refreshes parms first, so the branches below test the current settings.
  if(eventcaster instanceof MuiInput) getMuiInput();
  // Trigger changes only re-register the trigger cell; they do not replot.
  if(eventcaster.equals(dox_trigger) || eventcaster.equals(ni_trigcell))
    // trigger settings changed
   {
   settrigcell(
    parms.trigger3 == 99?
      parms.trigcell3 : -1);
   getMuiInput();
   setDisable();
   }
  else
  if(eventcaster.equals(btn_plot)) new Thread(
   MuiSystem.theProcessThreadGroup(), this).start();
  else
  if(eventcaster instanceof BlackBoardCell)
   new Thread(MuiSystem.theProcessThreadGroup(), this).start();
  else
  if(eventcaster instanceof MuiInput)
   {
  // The new thread's applyPlot is synchronized on this frame, so it waits until this block exits,
  // after the getMuiInput and setDisable below.
  new Thread(MuiSystem.theProcessThreadGroup(), this).start();
   getMuiInput();
   setDisable();
   }
  }

 // Every event also reaches the base class, outside the lock, with the argument replaced by null.
 super.muiAction(eventcaster, action, null);
} // muiAction

public void dispose()
{
// The plot is destroyed first, then the trigger cell is unregistered so it stops notifying this
// frame.
if(plot3d2 != null) plot3d2.destruct();
settrigcell(-1); // deallocate trigger cell
super.dispose();
} // dispose

public void run()
{ // for threaded user dialog updates
  applyPlot(false);
} // run()

/**
 * On JpxerrnoException the error is logged and d is destructed; plot3d2 receives d only when every
 * step succeeds.
 */
private synchronized void applyPlot(boolean useKeeper)
{
int ulcell, lrcell;
Plot3D2Data d = new Plot3D2Data();
try {
 int valcnt, compcnt, compwid; // values; components
 float valbuf[]; // values from cells
 // Mode 99 reads cells; any other mode evaluates the expression.
 if (parms.mode3 == 99)
  {
  ulcell = parms.ulcell3;
  lrcell = parms.lrcell3;
  compcnt=1; compwid=1;
  BlackBoard bb_ = bb;
  // Each corner row holds four indices in the order page x, page y, cell x, cell y, which the
  // loops below follow.
  int celladdrs[][] = BlackBoard.getCellCornerIndices(ulcell, lrcell);
   // get inclusive range
   { // get compcnt, compwid
   // The width is the span of the last index (2 down to 0) whose corners differ by more than one,
   // so a span of 1 or 2 never sets the width and it stays 1.
   int i=3;
   for(; i-- > 0;)
     if(celladdrs[1][i] - celladdrs[0][i] > 1)
      { 
      compwid = celladdrs[1][i] - celladdrs[0][i] + 1;
      break;
      }
   compcnt = 1;
   // compcnt becomes the total cell count and is then divided by the width to give rows. For
   // corners (0,0,0,0) and (0,0,4,9): width 5, total 1*1*5*10 = 50, rows 10.
   for(i=0; i<celladdrs[0].length; i++)
    {
     int a = celladdrs[1][i] - celladdrs[0][i] + 1;
     compcnt *= a;
    }
   }
  compcnt /= compwid;
  // valcnt equals the cell total whenever the total divides evenly by the width, as in the 50-cell
  // example.
  valcnt = compcnt * compwid;
  valbuf = new float[valcnt];
  // create array pixel image from float data
  d.mem = new JpixelMem(16,
    valbuf.length);
  d.image = new Jpximage();
  // Describes an image compwid wide and compcnt tall over the memory in d.mem.
  d.image.pximage_memory3(d.mem.getAdrs(), // address
   d.mem.getSize(), // size
   new Jpxy(compwid, compcnt), // width, height
   0,
   16, // data type
   0,
   1,
   0,
   0,
   0.0F, 0.0F,
   0);
  // k advances in loop order: page x, then page y, then cell y, with cell x innermost, so
  // consecutive values run along cell x.
  int k = 0; 
  int x;
  int y;
  for(x=celladdrs[0][0]; x<=celladdrs[1][0]; x++)
   for(y=celladdrs[0][1]; y<=celladdrs[1][1]; y++)
    { // loop through screen grid
    // On a missing page the slots stay 0 but k still advances, keeping later values in place.
    BlackBoardPage page = bb_.getPage(x,y,false);
    int lx, ly;
    for(ly=celladdrs[0][3]; ly<=celladdrs[1][3]; ly++)
     for(lx=celladdrs[0][2]; lx<=celladdrs[1][2]; lx++)
      {
      try {
      if(page != null)
        { // page is present
        BlackBoardCell cell = page.getCell(lx, ly, false);
         { // real data
         BlackBoardCellState state = cell.state; // cell data
         // Cells without a number keep the 0 that a new float array starts with.
         if(state.N != null)
           valbuf[k] = (float)state.N.getDbl(); // get number
         }
        }
       } catch(IllegalArgumentException ex) { }
        k++;
      }
    }
  }
  else
  { // graph from expression
  // Both sizes are constrained to at least 1, so the grid is never empty.
  valcnt = parms.expX * parms.expY;
  valbuf = new float[valcnt];
  d.mem = new JpixelMem(16,
    valbuf.length);
  d.image = new Jpximage();
  d.image.pximage_memory3(d.mem.getAdrs(), // address
   d.mem.getSize(), // size
   new Jpxy(parms.expX, parms.expY), // width, height
   0,
   16, // data type
   0,
   1,
   0,
   0,
   0.0F, 0.0F,
   0);
  // result goes in R
   RefFlintsVar R = new RefFlintsVar(0L);
   String varnames[] =
    {
     "cell",
     "x",
     "y",
     null
    };
   int x;
   for(x=0; x<parms.expX; x++)
    { // for each cell
     int y;
     for(y=0; y<parms.expY; y++)
      {
       // An evaluation error is logged and ends the y loop for this x only; the next x starts
       // again, and values that were skipped stay 0.
       try {
           // R is reset so each grid point starts from 0.
           R.set(0L);
           Jpxipl2.algexpeval2(parms.exp3,
             R, varnames, this.new ValueFunc(bb, x, y),
            false, true);
           // Row-major layout: with expX 10, point x 3, y 2 goes to slot 3 + 2*10 = 23.
           valbuf[x + y*parms.expX]= (float)R.getDbl();
          } catch(JpxerrnoException ex) { ErrLog.post(this, ex); break; }
      }
    }

  }
 // get image scale limits
 double smin = Double.MAX_VALUE, smax = -Double.MAX_VALUE;
 // Includes the zeros left for empty or missing cells.
 for(int i=0; i< valbuf.length; i++)
  {
  if(valbuf[i] > smax) smax = valbuf[i];
  if(valbuf[i] < smin) smin = valbuf[i];
  }
  // A flat surface, such as all values 5, gets the range 5 to 6 so the scale never spans zero.
  if(smin == smax) smax = smin + 1.;
 d.zscalemin = smin;
 d.zscalemax = smax;
 d.image.ioset(64,
   16, 1);
  d.image.iorite_float(0, valbuf, valbuf.length, 0, 0);
 plot3d2.setData(false, d);
 } // try
catch(JpxerrnoException e) { ErrLog.post(this, e); if(d != null) d.destruct(); }
} // applyPlot

// supplies x, y and cell values to the expression evaluator
class ValueFunc implements JalgexpextVarvaluefunc
{
BlackBoard bb;
int x, y; // region cell x, y
public ValueFunc(BlackBoard _bb, int _x, int _y)
 {
 bb = _bb;
 x = _x; y = _y;
 }
/**
 * Class 1 answers x and class 2 answers y; class 0 is a cell lookup, and a return of 0 marks
 * success.
 */
public int valueFunc(
 int clas, RefFlintsVar value, 
 int indexcount, double index0, 
 double index1, double index2, 
 double index3)
 {
 if(clas == 1) { value.set(x); return 0; }
 if(clas == 2) { value.set(y); return 0; }
 int pagex = 0, pagey = 0;
 int cellx=0, celly=0;
 // Any other class, or a cell reference with neither 2 nor 4 indices, returns -16 without setting
 // value.
 if(clas != 0 ||
    (indexcount != 4 && indexcount != 2))
    return -16;
 // Four indices name page x, page y, cell x and cell y; two indices address a cell on page (0,0).
 if(indexcount == 4)
   {
   pagex = (int)index0;
   pagey = (int)index1;
   cellx = (int)index2;
   celly = (int)index3;
   }
  else
   {
   cellx = (int)index0;
   celly = (int)index1;
   }
 try {
 BlackBoardPage bbpage = bb.getPage(pagex,pagey,
   false);
 // A missing page reads as 0 rather than as an error.
 if(bbpage == null) 
  {
  value.set(0L);
  return 0;
  }
 BlackBoardCell cell = bbpage.getCell(cellx , celly,
   false);
 // The number is narrowed to float precision before it is stored.
 if(cell.state.N != null)
   value.set((float)cell.state.N.getDbl());
 else value.set(0L);
 } catch(IllegalArgumentException e) { value.set(0L); }
 return 0;
 }
} // ValueFunc

} // BlackBoardPlot3DFrame class
