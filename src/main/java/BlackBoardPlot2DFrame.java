/*
 * Builds a window that plots one row of values taken from a blackboard, either read from a
 * rectangular block of cells (mode 99) or computed by evaluating a user expression once for each x
 * from 0 to expN-1 (mode 101). The input widgets write into a parms copy, which getMuiInput stores
 * back as the shared keeper on every input change. Each plot run happens on a new process thread
 * whose run calls applyPlot, which fills a float array, finds its value range, writes it into a
 * pixel image and hands that to the Plot2D2 generator. When the trigger is "Update on Cell", the
 * frame registers as a notifee of the chosen cell and starts a plot run whenever that cell
 * notifies it.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class BlackBoardPlot2DFrame extends PlotLayoutFrame implements MuiInputee, Runnable
    {
    BlackBoard bb;
    BlackBoardPlot2DParms parms;
    MuiNumInput ni_ulcell, ni_lrcell, ni_expN;
    MuiNumInput ni_trigcell;
    MuiDoxInput dox_mode;
    MuiDoxInput dox_trigger;
    MuiTextInput txt_exp;
    MuiButton btn_plot;
    Plot2D2 plot2d2;

    /**
     * Only settrigcell sets or clears this, and it always removes the old registration first, so
     * the frame is registered with at most one cell.
     */
    BlackBoardCell trigcell; // null if not triggered by cell

    public BlackBoardPlot2DFrame(MuiFrame parent, BlackBoard bb)
	{
	super(parent,parent.getTitle()+MuiDialog.eTcs()+"2-D Graph");
	MoiFrases frase=new MoiFrases(getClass());
	setSubTitle(parent,frase,"2-D Graph");
	this.bb=bb;
	// A clone of the keeper, so editing the widgets does not touch the keeper until getMuiInput
	// passes parms to setKeeper.
	parms=BlackBoardPlot2DParms.getKeeperCopy();
	// mode: 99 = cell coordinates, 101 = user-defined expression
	dox_mode= new MuiDoxInput(this,new RefIntVar(parms.mode),
		-1,true,0);
	dox_mode.addItem(frase, "Cell Coordinates",
		99,true);
	dox_mode.addItem(frase,"User-Defined f(X)",
		101,true);
	// trigger: 0 = update on button, 99 = update on cell
        dox_trigger= new MuiDoxInput(this,new RefIntVar(parms.trigger),
		-1,true,0);
	dox_trigger.addItem(frase,"Update on Button",0,true);
	dox_trigger.addItem(frase,"Update on Cell",99,true);
	ni_expN=new MuiNumInput(this,frase,"Exp., Max X",null,
		new RefIntVar(parms.expN),
		new MoiConstraintLong(1,Integer.MAX_VALUE),
		new MoiStrLong(10),null,MuiStyle.intWidth,4194336);
	txt_exp= new MuiTextInput(this,frase,"Expression",
		new RefStringVar(parms.exp),MuiStyle.intWidth,
		true,32);
	ni_trigcell =  new MuiNumInput(this,frase, "Update Cell", null,
		new RefIntVar(parms.trigcell),
		new BlackBoardMoiConstraint(false),
		new BlackBoardMoiStr(), null,
		MuiStyle.intWidth,20971552);
	ni_ulcell=  new MuiNumInput(this,frase,"Upper Left Corner",null,
		new RefIntVar(parms.ulcell),
		new BlackBoardMoiConstraint(false),
		new BlackBoardMoiStr(),null,
		MuiStyle.intWidth,20971552);
	ni_lrcell=  new MuiNumInput(this,frase,"Lower Right Corner",null,
		new RefIntVar(parms.lrcell),
		new BlackBoardMoiConstraint(false), 
		new BlackBoardMoiStr(),null,
		MuiStyle.intWidth,20971552);
	btn_plot=new MuiButton(this,frase,"Replot",MuiStyle.intWidth,
		64);
	// Greys out the inputs that do not belong to the current mode and trigger; it reads every
	// input field, so it must come after they are all built.
	setDisable();

	// panels

	MuiPanel pan_defxy=new MuiPanel(new GridBagLayout());
	MuiPanel pan_when=new MuiPanel(new GridBagLayout());

	// pan_defxy
	AwtX.gridBagAdd(pan_defxy,0,-1,1,1,
		GridBagConstraints.EAST,dox_mode);
	AwtX.gridBagAdd(pan_defxy,0,-1,1,1,
		GridBagConstraints.EAST,ni_ulcell);
	AwtX.gridBagAdd(pan_defxy,0,-1,1,1,
		GridBagConstraints.EAST,ni_lrcell);
	AwtX.gridBagAdd(pan_defxy,0,-1,1,1,
		GridBagConstraints.EAST,ni_expN);
	AwtX.gridBagAdd(pan_defxy,0,-1,1,1,
		GridBagConstraints.EAST,txt_exp);
	pan_defxy.layout();
	// pan_when
	AwtX.gridBagAdd(pan_when,0,-1,1,1,
		GridBagConstraints.EAST,btn_plot);
	AwtX.gridBagAdd(pan_when,0,-1,1,1,
		GridBagConstraints.EAST,dox_trigger,MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(pan_when,0,-1,1,1,
		GridBagConstraints.EAST,ni_trigcell);
	pan_when.layout();

	plot2d2= new Plot2D2(this,false);
	super.addOptionPanel(pan_defxy,"Controls/What","East");
	super.addOptionPanel(pan_when,"Controls/When","East");
	super.setPlotGenerator(plot2d2);
	// The loop has no upper bound; it ends at the first index for which the plot generator returns
	// a null panel.
	for (int i=0;;++i) // add any extra panels of the plot generator
	    {
	    Container cont= plot2d2.getPanel(i);
	    String title= plot2d2.getPanelLabel(i);
	    if (cont==null) break;
	    super.addOptionPanel(cont,title,"East");
	    }
	swingSetLayout(null);
	super.addDisplayPanel(plot2d2.getCanvas());
        if (pan_m2bar!=null) swingAdd(pan_m2bar);
	setSize(320,240); setDefaultLocation();
	setVisible(true);

	// The first plot is drawn on its own process thread, and only after that is the trigger cell
	// registered if the trigger setting is 99.
	new Thread(MuiSystem.theProcessThreadGroup(),this).start();
	settrigcell(parms.trigger==99 ?
		parms.trigcell : -1);
	}

    /**
     * Drops any current cell registration first; for any argument other than -1 it looks up and
     * registers the cell numbered parms.trigcell, and if that lookup throws
     * IllegalArgumentException, trigcell stays null and no cell triggers plots.
     */
    synchronized private void settrigcell(int newtrigcell)
	{
	if (trigcell!=null)
	    {
	    trigcell.removeNotifee(this);
	    trigcell=null;
	    }
	try
	    {
	    if (newtrigcell!=-1)
		{
		trigcell=bb.getCell(parms.trigcell,false,false);
		trigcell.addNotifee(this);
		}
	    }
	catch (IllegalArgumentException ex) {}
	}


    void setOptionPanel(Container pan, String which, String orientation)
	{
	super.setOptionPanel(pan,which,orientation);
	// Passes the panel just set on to the plot generator's muiAction, with null event and object.
	plot2d2.muiAction(pan,null,null);				
	}

    private void getMuiInput()
	{
	// Copies every widget value into parms and then makes parms itself the keeper, so a frame
	// opened later starts from these settings.
	parms.mode=dox_mode.getTheVar().get();
	parms.trigger=dox_trigger.getTheVar().get();
	parms.exp=((RefString)txt_exp.getTheVar()).get();
	parms.expN=((RefInt)ni_expN.getTheVar()).get();
	parms.trigcell=((RefInt)ni_trigcell.getTheVar()).get();
	parms.ulcell=((RefInt)ni_ulcell.getTheVar()).get();
	parms.lrcell=((RefInt)ni_lrcell.getTheVar()).get();
	BlackBoardPlot2DParms.setKeeper(parms);
	}

    private void setDisable()
	{
	// Mode 101 enables the expression fields and mode 99 the corner cells; only trigger 99 enables
	// the trigger cell field.
	txt_exp.setActive(parms.mode==101,0);
	ni_expN.setActive(parms.mode==101,0);
	ni_ulcell.setActive(parms.mode==99,0);
	ni_lrcell.setActive(parms.mode==99,0);
	ni_trigcell.setActive(parms.trigger==99,0);
	}
    
    public void muiAction(Object source, Object event, Object obj)
	{
	// Any input change refreshes parms before the branches below, so settrigcell sees the new
	// trigger and cell number; a button press, a cell notification and other input changes each
	// start a separate plot thread.
	synchronized(this) {
	if (source instanceof MuiInput)
	    {
	    getMuiInput();
	    }
	if (source.equals(dox_trigger)||source.equals(ni_trigcell))
	    {
	    settrigcell(parms.trigger==99 ?
		parms.trigcell : -1);
	    getMuiInput();
	    setDisable();
	    }
	else if (source.equals(btn_plot))
	    {
	    new Thread(MuiSystem.theProcessThreadGroup(),this).start();
	    }
	else if (source instanceof BlackBoardCell)
	    {
	    // trigger cell notified: refresh display
	    new Thread(MuiSystem.theProcessThreadGroup(),this).start();
	    }
	else if (source instanceof MuiInput)
	    {
	    new Thread(MuiSystem.theProcessThreadGroup(),this).start();
	    getMuiInput();
	    setDisable();
	    }
	} // sync
	// Runs outside the synchronized block, so the base frame handles the event without holding
	// this frame's lock.
	super.muiAction(source,event,null);
	}
 
    public void dispose()
	{
	if (plot2d2!=null) plot2d2.destruct();
	// Unregisters from the trigger cell so the disposed frame gets no further notifications.
	settrigcell(-1);
	super.dispose();
	}

    // runs on a process thread
    public void run()
	{
	applyPlot(false);
	}


    synchronized private void applyPlot(boolean replot)
	{
	// A snapshot of parms, kept unchanged for the whole run.
	BlackBoardPlot2DParms parms= (BlackBoardPlot2DParms)this.parms.clone();
	Plot2D2Data draw=new Plot2D2Data();
	try
	    {
	    draw.datacolors= new Color[1];
	    draw.datacolors[0]=Color.white;
	    float dato[];
	    int size;
	    if (parms.mode!=99)
		{
		// Expression mode makes one value for each x from 0 to expN-1; the input constraint keeps
		// expN at least 1.
		size=parms.expN;
		int nDato=size;
		dato=new float[nDato];

		// Allocates room for nDato values and wraps it as a size-by-1 image that the data is later
		// written into.
		draw.mem = new JpixelMem(
			16,nDato);
		draw.image= new Jpximage();
		draw.image.pximage_memory3(draw.mem.getAdrs(),draw.mem.getSize(), 
		    new Jpxy(size,1),0,16,0,1,0,0,0.0F,0.0F,0);

		RefFlintsVar lidensity=new RefFlintsVar(0);
		String ann[]={"cell","x",null};
		// For each index the result holder is reset to 0 and the expression is evaluated with
		// ValueFunc bound to i; an evaluation error is posted and stops the loop, so the remaining
		// entries stay 0.
		for (int i=0;i<size;++i)
		    {
		    try
			{
			lidensity.set(0);
			Jpxipl2.algexpeval2(parms.exp,lidensity,ann,
			    new ValueFunc(bb,i),false,true);
			dato[i]=(float)lidensity.getDbl();
			}
		    catch (JpxerrnoException ex) {ErrLog.post(this,ex); break;}
		    }
		}
	    else
		{
		BlackBoard bb=this.bb;
		// cor[0] holds the lower and cor[1] the upper corner; size is the product of the four
		// extents, e.g. corners (0,0,0,0) and (0,0,9,9) give 1*1*10*10 = 100 values.
		int cor[][]= BlackBoard.getCellCornerIndices(parms.ulcell,parms.lrcell);
		size=1;
		for (int i=0;i<cor[0].length;++i)
		    size*=cor[1][i]-cor[0][i]+1;
		int nDato=size;
		dato= new float[nDato];
		//[0] lower, [1] upper, 
		//[][0] pagex, [][1] pagey, [][2] cellx, [][3] celly
		draw.mem = new JpixelMem(
			16,nDato);
		draw.image= new Jpximage();
		draw.image.pximage_memory3(draw.mem.getAdrs(),draw.mem.getSize(), 
		    new Jpxy(size,1),0,16,0,1,0,0,0.0F,0.0F,0);

		// Ncell advances on every cellx step, even when the page is missing or the cell lookup
		// throws, so each entry keeps its grid position and missing cells read as 0.
		int Ncell=0; // array index for dato
		int pagex,pagey,celly,cellx;
		BlackBoardPage bbp;
		BlackBoardCell bbc;
		// Order is page x, page y, cell y, then cell x, so cell x varies fastest in the array.
		for (pagex=cor[0][0];pagex<=cor[1][0];++pagex)
		    {
		    for (pagey=cor[0][1];pagey<=cor[1][1];++pagey)
			{
			bbp=bb.getPage(pagex,pagey,false);
			for (celly=cor[0][3];celly<=cor[1][3];++celly)
			for (cellx=cor[0][2];cellx<=cor[1][2];++cellx,++Ncell)
			    {
			    if (bbp!=null)
				{
				try
				    {
				    bbc=bbp.getCell(cellx,celly,false);
				    BlackBoardCellState state=bbc.state;
				    if (state.N!=null)
					dato[Ncell]=(float)state.N.getDbl();
				    }
				catch (IllegalArgumentException ex) { }
				}
			    }
			}
		    }
		}
	    // If every value is equal, for example all 0, max becomes min+1 so the plot range is never
	    // zero.
	    double max=-Double.MAX_VALUE, min=Double.MAX_VALUE;
	    for (int i=0;i<dato.length;++i)
		{
		if (dato[i]>max) max=dato[i];
		if (dato[i]<min) min=dato[i];
		}
	    if (min==max) max=min+1.0;
	    draw.ordMin.set(min);
	    draw.ordMax.set(max);
	    draw.image.ioset(0,16,1);
	    draw.image.iorite_float(0,dato,size,0,0);
	    plot2d2.setData(false,draw);
	    // Nulled after the hand-off to plot2d2 so the error path below never destructs data the
	    // plot now holds.
	    draw=null;
	    }
	catch (JpxerrnoException ex) {ErrLog.post(this,ex); if (draw!=null) draw.destruct(); draw=null;} 
	finally
	    {
	    }
	}

    /**
     * Supplies values to the expression evaluator for point N: code 1 yields x as N; code 0 with
     * four arguments (page x, page y, cell x, cell y) or two (cell x, cell y on page 0,0) yields
     * that cell's numeric value; any other code or argument count returns -16.
     */
    class ValueFunc implements JalgexpextVarvaluefunc
	{
	BlackBoard bb;
	int N;
	public ValueFunc(BlackBoard bb, int i) { this.bb=bb; N=i; }
	public int valueFunc(int code, RefFlintsVar val,int n,
                double px, double py, double cx,      double cy)
            {
	    // code 1: variable x
	    if (code==1)
		{
		val.set(N);
		return 0;
		}
	    int px1=0,py1=0,cx1=0,cy1=0;
	    // code 0: cell function with 4 or 2 arguments
            if (code!=0 
		|| (n!=4&&n!=2)) 
		return -16;
	    else if (n==4)
		{
		px1=(int)px;
		py1=(int)py;
		cx1=(int)cx;
		cy1=(int)cy;
		}
	    else
		{
		cx1=(int)px;
		cy1=(int)py;
		}
	    try
		{
		BlackBoardPage bbp=bb.getPage(px1,py1,false);
		// A missing page, a cell with no numeric value, or a lookup that throws
		// IllegalArgumentException all read as 0 with result code 0.
		if (bbp==null) { val.set(0); return 0; }
		BlackBoardCell bbc=bbp.getCell(cx1,cy1,false);
		BlackBoardCellState state=bbc.state;
		if (state.N!=null)
		    val.set((float)state.N.getDbl());
		else
		    val.set(0);
		} 
	    catch (IllegalArgumentException ex) {val.set(0); return 0;}
	    return 0;
            }
	}
    }
