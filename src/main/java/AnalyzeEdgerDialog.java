/*
 * Measures subpixel edge or line positions along a user-picked graphic shape in an image, shows
 * them in result fields, and draws ticks and a best-fit line over the displayed image. The
 * constructor builds controls bound to a shared AnalyzeEdgerParms, registers the dialog as image
 * watcher and painter, and starts one analysis. User edits go to muiAction, which copies controls
 * into parms, clamps them, updates enabled state and writes values back, then repaints or reruns.
 * Analysis runs on a worker thread (run, run1) that fills edge[], linehv and linexy for ipPaint
 * and the fields; thrd and rerun fold overlapping requests into one extra pass.
 */
import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

//----------------------------------------------------------------------------
class AnalyzeEdgerDialog
	extends MuiDialog 
	implements ImagePainter, MuiInputee, ImageVatcher, Runnable
	{
	/**
	 * Image being analyzed; dispose removes this dialog from its watcher list, and run1 reads
	 * filtered pixels and dimensions from it.
	 */
	protected ImageObj imageobj;
	/**
	 * Viewer-side object: supplies the current buffer and HV mapping, receives paint requests, and
	 * gets parms back on dispose.
	 */
	protected ImageVorker imagevorker;
	/**
	 * Settings shared by the controls, the worker thread and ipPaint; controls write into it
	 * through getMuiInput, and it is handed to the keeper on dispose.
	 */
	protected AnalyzeEdgerParms parms;
	protected MuiOnInput on_edgesdthresholding;
	protected MuiOnInput on_live;
	protected MuiOnInput on_hiresmode;
	protected MuiOnInput on_showticks;
	protected MuiOnInput on_showline;	
	protected PickColor pck_atrbtick;
	protected PickColor pck_atrbline;
	protected MuiNumInput ni_nedge;
	protected MuiNumInput ni_ticklen;
	protected MuiNumInput ni_tickinc;
	protected MuiNumInput ni_tickthick;
	protected MuiNumInput ni_linethick;
	protected MuiNumInput ni_edgewindow;
	protected MuiNumInput ni_edgesdthreshold;	
	protected MuiNumInput ni_edgematch;	
	protected MuiNumInput ni_maxlinewidth;
	protected MuiNumInput ni_minlinewidth;
	protected MuiOnInput on_uselinewidth;
	protected MuiTextInput txt_units;
	protected PickColorSpace pck_colorspace;
	protected MuiListInput lst_edgeprio;
	protected MuiListInput lst_edgetype;	
	protected MuiListInput lst_linetype;	
	protected MuiListInput lst_multilines;
	protected MuiDoxInput dox_edgeline;
	protected MuiDoxInput dox_multilines;
	protected GraphicPickPanel pck_shape;
	protected MuiStdBtn btn_std;
	/**
	 * Worker thread now running run(), or null when idle; doRun sets it and run clears it, both
	 * under the dialog's lock.
	 */
	protected volatile Thread thrd = null;
	/**
	 * Set by doRun when a request arrives while a worker is busy, so run makes one more pass
	 * instead of starting a second thread.
	 */
	protected boolean rerun = false;
	protected MuiNumInput ni_buffer;
	protected MuiNumInput ni_edges;
	protected MuiNumInput ni_date;
	protected MuiOnInput on_edgewindowuse;
	//-------------------------------------------------------------
	final boolean allowSplitMapHV = true; 
	/**
	 * Capacity of edge[] and of the Results All rows, and the upper bound of the nedge input, so
	 * any nedge the input allows indexes these arrays safely.
	 */
	final int NEDGE = 100;
	/**
	 * Number of edges with their own result card; also the size of the ni_1 arrays, which loops
	 * guard with i < NEDGE1.
	 */
	final int NEDGE1 = 4;
	/**
	 * Fixed fields for the first NEDGE1 edges, created in the constructor and never null.
	 */
	protected MuiNumInput[] ni_1hpos = new MuiNumInput[NEDGE1];
	protected MuiNumInput[] ni_1vpos = new MuiNumInput[NEDGE1];
	protected MuiNumInput[] ni_1stdv = new MuiNumInput[NEDGE1];
	protected MuiNumInput[] ni_1angl = new MuiNumInput[NEDGE1];
	/**
	 * Rows of the Results All table; entries are created lazily by buildN, so each use checks for
	 * null.
	 */
	protected MuiNumInput[] ni_2hpos = new MuiNumInput[NEDGE];
	protected MuiNumInput[] ni_2vpos = new MuiNumInput[NEDGE];
	protected MuiNumInput[] ni_2stdv = new MuiNumInput[NEDGE];	
	protected MuiNumInput[] ni_2angl = new MuiNumInput[NEDGE];
	//-------------------------------------------------------------
	protected MuiNumInput ni_dist12;
	/**
	 * Distances and angles between found edges, computed in HV coordinates; each pair is zeroed
	 * when either edge is missing.
	 */
	protected MuiNumInput ni_angle12;
	protected MuiNumInput ni_dist13;
	protected MuiNumInput ni_angle13;
	protected MuiNumInput ni_dist1234;
	protected MuiNumInput ni_angle1234;
	//-------------------------------------------------------------
	protected MuiNumInput ni_lineA;
	/**
	 * Best-fit line of the HV edge positions in three forms: general, slope-intercept and normal.
	 */
	protected MuiNumInput ni_lineB;
	protected MuiNumInput ni_lineC;
	protected MuiNumInput ni_lineN;
	protected MuiNumInput ni_lineb;
	protected MuiNumInput ni_linem;
	protected MuiNumInput ni_linerho;
	protected MuiNumInput ni_linetheta;
	/**
	 * Grid holding the Results All rows; buildN appends rows to it.
	 */
	protected MuiPanel boxall;
	/**
	 * Scroll panel around boxall; assigned only after buildN's first call from the constructor,
	 * hence the null check there.
	 */
	protected MuiScrollPanel boxallscroll; 
	//-------------------------------------------------------------
	//-------------------------------------------------------------
	class Edge
		{
		/**
		 * Image-pixel position, interpolated between samples of the shape's pixel coordinates; NaN
		 * when no edge was found.
		 */
		Jpxyd xypos = new Jpxyd();
		/**
		 * Direction of the shape at the edge in radians; ipPaint draws the tick at right angles to
		 * it.
		 */
		double xytangent;
		/**
		 * Position after mapping through the image HV mapping; shown in the fields and used for
		 * distances and the HV fit.
		 */
		Jpxyd hvpos = new Jpxyd();
		/**
		 * Edge strength after rescaling; 0.0 means no edge in this slot, and ipPaint, the fits and
		 * the distance results all skip such slots.
		 */
		double sd;
		/**
		 * In averaging mode, distance between the first points of the first and last pixel arrays,
		 * added to the tick length so the tick spans the merged curves.
		 */
		int extraticklen = 0;
		}
	/**
	 * Filled with NEDGE objects in the constructor; run1 replaces entries whole, so ipPaint never
	 * meets null.
	 */
	protected Edge[] edge = new Edge[NEDGE];
	//-------------------------------------------------------------

	class Line {
		/**
		 * Coefficients of one fitted line: A x + B y + C = 0, y = m x + b, and x cos(theta) + y
		 * sin(theta) = rho; LN is how many edges were fitted. All stay zero when no edge was
		 * found.
		 */
		double LA=0.0,LB=0.0,LC=0.0,Lm=0.0,Lb=0.0,Lrho=0.0,Ltheta=0.0;
		int LN=0;
	}
	/**
	 * linehv is fitted in HV units and shown in the fields; linexy is fitted in image pixels and
	 * drawn by ipPaint.
	 */
	protected Line linehv=new Line(), linexy=new Line();

	//-------------------------------------------------------------
	public AnalyzeEdgerDialog(MuiFrame frame_, ImageObj imageobj_,
			ImageVorker imagevorker_, AnalyzeEdgerParms parms_) {
		// The constructor builds every control bound to parms, syncs them, lays out left
		// (settings) and right (results) card panels, registers for image events and painting, and
		// starts one analysis.
		super(frame_, imageobj_.getName() + eTcs() + "SubPixel Edger",
				false, 100);
		MoiFrases frases = new MoiFrases(getClass());
		setNameTitleTcs(imageobj_.getName(), frases, "SubPixel Edger");
		//-------------------------------------------------------------
		imageobj = imageobj_;
		imagevorker = imagevorker_;
		// Without caller parms, settings come from the keeper copy; dispose stores parms back into
		// the keeper, so a new dialog starts from the last settings.
		if (parms_ != null)
			parms = parms_;
		else
			parms = AnalyzeEdgerParms.getKeeperCopy();
		//---------------------------------------
		//--------------------------------------------------------------
		dox_multilines = new MuiDoxInput(this, new RefIntVar(parms.multilines),
				-1, true, 16384);
		dox_multilines.addHead(frases, "Multiple Curves:", null,
				"Multiple Curves: ", 0, true);
		dox_multilines.addItem(frases, "Average Pixels of Curves", 'a', true);
		dox_multilines.addItem(frases, "Median of Curve's Edges", 'm', true);
		dox_multilines.addItem(frases, "One Edge per Curve", '1', true);
		dox_multilines.fixVar();
		lst_multilines = new MuiListInput(this, new RefIntVar(parms.multilines),
				frases, "Multiple Shapes", "Multiple Curves & Lines", MuiStyle.intWidth,
				true, 0);
		lst_multilines.addItem(frases, "Average Pixels of Shapes",
				"Average Pixels of Curves & Lines", 'a');
		lst_multilines.addItem(frases, "Median of Shape's Edges",
				"Median of Curve's & Line's Edges", 'm');
		lst_multilines.addItem(frases, "One Edge/Line per Shape",
				"One Edge per Curve & Line", '1');
		lst_multilines.fixVar();
		//-------------------------------------------------------------
		lst_edgetype = new MuiListInput(this, new RefIntVar(parms.edgetype),
				frases, "Find Edges of Type", MuiStyle.intWidth, true, 0);
		lst_edgetype.addItem(frases, "Rising & Falling", 0);
		lst_edgetype.addItem(frases, "Rising", 'p');
		lst_edgetype.addItem(frases, "Falling", 'n');
		lst_edgetype.fixVar();
		//-------------------------------------------------------------
		lst_linetype = new MuiListInput(this, new RefIntVar(parms.linetype), frases,
				"Find Lines of Type", MuiStyle.intWidth, true, 0);
		lst_linetype.addItem(frases,"Light & Dark",0);
		lst_linetype.addItem(frases,"Light over Dark",'p');
		lst_linetype.addItem(frases,"Dark over Light",'n');
		lst_linetype.fixVar();
		//-------------------------------------------------------------
		ni_edgematch = new MuiNumInput(this,
				frases, "Match Boundary Strength", null, 
				new RefIntVar(parms.edgematch),
				new MoiConstraintLong(0, 100),
				new MoiStrLong(10), new MoiIncDecLong(1),
				MuiStyle.intWidth,
				4259840);
		ni_edgematch.setUnits(frases,"%");
		//-------------------------------------------------------------
		dox_edgeline = new MuiDoxInput(this, new RefIntVar(parms.edgeline),
				-1, true, 0);
		dox_edgeline.addItem(frases, "Find Edges (One Boundary)", 'e', true);
		dox_edgeline.addItem(frases, "Find Lines (Two Boundary)", 'l', true);
		dox_edgeline.fixVar();
		//-------------------------------------------------------------
		lst_edgeprio = new MuiListInput(this,
				new RefIntVar(parms.edgeprio), frases,
				"Sort Edges/Lines of Equal Strength", "Sort Edges of Equal Strength",
				MuiStyle.intWidth, true, 32);
		lst_edgeprio.addItem(frases, "From Start to End", 'l');
		lst_edgeprio.addItem(frases, "From End to Start", 'h');
		lst_edgeprio.addItem(frases, "Middle to Ends", 'm');
		lst_edgeprio.addItem(frases, "Ends to Middle", 'e');
		lst_edgeprio.fixVar();
		//-------------------------------------------------------------
		on_edgesdthresholding = new MuiOnInput(this,
				new RefIntVar(parms.edgesdthresholding), -1, 1, frases, "Use",
				"Edge Strength Thresholding",
				true, true, 48);
		//-------------------------------------------------------------
		on_live = new MuiOnInput(this,
				new RefIntVar(parms.livemode), -1, 1,
				frases, "Live",
				true, true, 0
				);
		//-------------------------------------------------------------
		on_showticks = new MuiOnInput(this,
				new RefIntVar(parms.showticks), -1, 1,
				frases, "Show Ticks",
				true, true, 48
				);
		//-------------------------------------------------------------
		on_showline = new MuiOnInput(this,
				new RefIntVar(parms.showline), -1, 1,
				frases, "Show Fit Line", "Show Line",
				true, true, 48
				);
		//-------------------------------------------------------------
		pck_atrbtick = new PickColor(this, frases, "Tick Color", null, parms.atrbtick,
				true, 0);
		pck_atrbline = new PickColor(this, frases, "Fit Line Color", null, parms.atrbline,
				true, 0);
		//-------------------------------------------------------------
		ni_ticklen = new MuiNumInput(this,
				frases, "Tick Length", null, 
				new RefIntVar(parms.ticklen),
				new MoiConstraintLong(0, Integer.MAX_VALUE),
				new MoiStrLong(10), new MoiIncDecLong(1),
				MuiStyle.intWidth,
				4259840);
		//-------------------------------------------------------------
		ni_tickinc = new MuiNumInput(this,
				frases, "Tick Increment", null, 
				new RefIntVar(parms.tickinc),
				new MoiConstraintLong(0, Integer.MAX_VALUE),
				new MoiStrLong(10), new MoiIncDecLong(1),
				MuiStyle.intWidth,
				4259840);
		//-------------------------------------------------------------
		ni_tickthick = new MuiNumInput(this,
				frases, "Tick Thickness", null, 
				new RefIntVar(parms.tickthick),
				new MoiConstraintLongOdd(1, 1001, true),
				new MoiStrLong(10), new MoiIncDecLong(2),
				MuiStyle.intWidth,
				4259840);
		//-------------------------------------------------------------
		ni_linethick = new MuiNumInput(this,
				frases, "Fit Line Thickness", null, 
				new RefIntVar(parms.linethick),
				new MoiConstraintLongOdd(1, 1001, true),
				new MoiStrLong(10), new MoiIncDecLong(2),
				MuiStyle.intWidth,
				4259840);
		//-------------------------------------------------------------
		ni_nedge = new MuiNumInput(this,
				frases, "Maximum Edges/Lines Reported",
				"Maximum Edges Reported", 
				new RefIntVar(parms.nedge),
				new MoiConstraintLong(1, NEDGE),
				new MoiStrLong(10),
				new MoiIncDecLong(1), MuiStyle.intWidth,
				4259872);
		//-------------------------------------------------------------
		ni_edgesdthreshold = new MuiNumInput(this,
				frases, "Edge/Line Strength Threshold",
				"Edge Strength Threshold", new RefIntVar(parms.edgesdthreshold),
				new MoiConstraintLong(1, 99), new MoiStrLong(10),
				new MoiIncDecLong(1), MuiStyle.intWidth,
				4259872);
		//-------------------------------------------------------------
		ni_edgewindow = new MuiNumInput(this,
				frases, "Analysis Neighborhood along Shape",
				"Analysis Neighborhood along Curve or Line", 
				new RefIntVar(parms.edgewindow),
				new MoiConstraintLongOdd(3, 999, true),
				new MoiStrLong(10),
				new MoiIncDecLong(2), MuiStyle.intWidth,
				4259872);
		// Units appear after the value in the input.
		ni_edgewindow.setUnits(frases, "pixels");
		//-------------------------------------------------------------
		txt_units = new MuiTextInput(this,
				frases, "HV Units", new RefStringVar(""),
				MuiStyle.intWidth, false, 
				3);
		//-------------------------------------------------------------
		for (int i = 0; i < NEDGE; i++)
			edge[i] = new Edge();
		//-------------------------------------------------------------
		for (int i = 0; i < NEDGE1; i++) {
			// Labels are 1-based while indices start at 0.
			int ii1 = i + 1;
			ni_1hpos[i] = new MuiNumInput(this,
					frases, "Edge " + ii1 + ", H Coord.", new RefDblVar(0.0),
					new MoiStrDbl(102, 2, MuiStyle.intWidth), MuiStyle.intWidth,
					3);
			ni_1vpos[i] = new MuiNumInput(this,
					frases, "Edge " + ii1 + ", V Coord.", new RefDblVar(0.0),
					new MoiStrDbl(102, 2, MuiStyle.intWidth), MuiStyle.intWidth,
					3);
			ni_1stdv[i] = new MuiNumInput(this,
					frases, "Edge " + ii1 + ", Strength", new RefDblVar(0.0),
					new MoiStrDbl(102, 2, MuiStyle.intWidth), MuiStyle.intWidth,
					3);
			ni_1angl[i] = new MuiNumInput(this,
					frases, "Edge " + ii1 + ", Angle", new RefDblVar(0.0),
					new MoiStrDblAngle(2, MuiStyle.intWidth, true, true),
					MuiStyle.intWidth,
					3);
		}
		//-------------------------------------------------------------
		ni_dist12 = new MuiNumInput(this,
				frases, "Edge 1=>2, Distance", new RefDblVar(0.0),
				new MoiStrDbl(102, 2, MuiStyle.intWidth), MuiStyle.intWidth,
				3);
		//-------------------------------------------------------------
		ni_angle12 = new MuiNumInput(this,
				frases, "Edge 1=>2, Angle", new RefDblVar(0.0),
				new MoiStrDblAngle(2, MuiStyle.intWidth, true, true), MuiStyle.intWidth,
				3);
		//-------------------------------------------------------------
		ni_dist13 = new MuiNumInput(this,
				frases, "Edge 1=>3, Distance", new RefDblVar(0.0),
				new MoiStrDbl(102, 2, MuiStyle.intWidth), MuiStyle.intWidth,
				3);
		//-------------------------------------------------------------
		ni_angle13 = new MuiNumInput(this,
				frases, "Edge 1=>3, Angle", new RefDblVar(0.0),
				new MoiStrDblAngle(2, MuiStyle.intWidth, true, true), MuiStyle.intWidth,
				3);
		//-------------------------------------------------------------
		ni_dist1234 = new MuiNumInput(this, frases,
				"Edge Mid(1,2)=>Mid(3,4), Distance", new RefDblVar(0.0),
				new MoiStrDbl(102, 2, MuiStyle.intWidth), MuiStyle.intWidth,
				35);
		//-------------------------------------------------------------
		ni_angle1234 = new MuiNumInput(this, frases, "Edge Mid(1,2)=>Mid(3,4), Angle",
				new RefDblVar(0.0), new MoiStrDblAngle(2,
						MuiStyle.intWidth, true, true), MuiStyle.intWidth, 35);
		//-------------------------------------------------------------
		ni_lineA = new MuiNumInput(this,
				frases, "Best Fit Line: A", new RefDblVar(0.0),
				new MoiStrDbl(102, 2, MuiStyle.intWidth), MuiStyle.intWidth, 3);
		//-------------------------------------------------------------
		ni_lineB = new MuiNumInput(this,
				frases, "Best Fit Line: B", new RefDblVar(0.0),
				new MoiStrDbl(102, 2, MuiStyle.intWidth), MuiStyle.intWidth, 3);
		//-------------------------------------------------------------
		ni_lineC = new MuiNumInput(this,
				frases, "Best Fit Line: C", new RefDblVar(0.0),
				new MoiStrDbl(102, 2, MuiStyle.intWidth), MuiStyle.intWidth, 3);
		//-------------------------------------------------------------
		ni_lineN = new MuiNumInput(this,
				frases, "Best Fit Line: N", new RefIntVar(0),
				new MoiStrLong(10), MuiStyle.intWidth, 3);
		//-------------------------------------------------------------
		ni_lineb = new MuiNumInput(this,
				frases, "Best Fit Line: b", new RefDblVar(0.0),
				new MoiStrDbl(102, 2, MuiStyle.intWidth), MuiStyle.intWidth, 3);
		//-------------------------------------------------------------
		ni_linem = new MuiNumInput(this,
				frases, "Best Fit Line: m", new RefDblVar(0.0),
				new MoiStrDbl(102, 2, MuiStyle.intWidth), MuiStyle.intWidth, 3);
		//-------------------------------------------------------------
		ni_linerho = new MuiNumInput(this,
				frases, "Best Fit Line: Rho", new RefDblVar(0.0),
				new MoiStrDbl(102, 2, MuiStyle.intWidth), MuiStyle.intWidth, 3);
		//-------------------------------------------------------------
		ni_linetheta = new MuiNumInput(this,
				frases, "Best Fit Line: Theta", new RefDblVar(0.0),
				new MoiStrDblAngle(2, MuiStyle.intWidth, true, true), MuiStyle.intWidth, 3);
		//-------------------------------------------------------------
		on_hiresmode = new MuiOnInput(this,
				new RefIntVar(0), 1, 0, frases, "High Precision",
				true, false, 51
				);
		//-------------------------------------------------------------
		ni_buffer = new MuiNumInput(this,
				frases, "Image Buffer Stamp", new RefIntVar(0),
				new MoiStrLongOffset(XXAP.guiImageZIndex(), 10), MuiStyle.intWidth,
				3);
		//-------------------------------------------------------------
		ni_edges = new MuiNumInput(this,
				frases, "Edges Found", new RefIntVar(0),
				new MoiStrLong(10), MuiStyle.intWidth, 3);
		//-------------------------------------------------------------
		ni_date = new MuiNumInput(this,
				frases, "Date&Time Stamp", "Date/Time Stamp", new RefLongVar(0), null,
				new MoiStrDateX(MuiStyle.dateFormat), null, MuiStyle.intWidth, false, 3);
		//-------------------------------------------------------------
		//-------------------------------------------------------------
		int cs4i = imageobj.getImageData().pixelhint;
		if (cs4i == 36)
			cs4i = 67;
		if (cs4i == 4)
			cs4i = 3;
		if (parms.cs4iwtcs != cs4i) {
			parms.colorspace = new ColorSpace(1);
			parms.cs4iwtcs = cs4i;
		}
		//-------------------------------------------------------------
		//--------------------------------------------------------------
		pck_colorspace = new PickColorSpace(this, parms.colorspace,
				7486, frases, "Use Color Space", null, true,
				32);
		//--------------------------------------------------------------
		pck_shape = new GraphicPickPanel(this, imagevorker, parms.graphobj, true,
				true, 136, 1703936L, 5629499534213120L, "", "",
				"Shape", "Graphic");
		//-------------------------------------------------------------
		//-------------------------------------------------------------
		ni_maxlinewidth = new MuiNumInput(this, frases, "Max Line Width", null,
				new RefDblVar(parms.maxlinewidth), new MoiConstraintDbl(0.0, 999.0),
				new MoiStrDbl(102, 1, MuiStyle.intWidth),
				new MoiIncDecDbl(1.0), MuiStyle.intWidth,
				4259840);
		ni_minlinewidth = new MuiNumInput(this, frases, "Min Line Width", null,
				new RefDblVar(parms.minlinewidth), new MoiConstraintDbl(0.0, 999.0),
				new MoiStrDbl(102, 1, MuiStyle.intWidth),
				new MoiIncDecDbl(1.0), MuiStyle.intWidth,
				4259840);
		// The Auto switch for line width gates the min and max width inputs in setMuiDisable and
		// in both line-acceptance paths of run1.
		on_uselinewidth = new MuiOnInput(this,
				new RefIntVar(parms.uselinewidth), -1, 1, frases, "Auto",
				"Edge Line Width", false, true, 48
				);
		on_edgewindowuse = new MuiOnInput(this,
				new RefIntVar(parms.edgewindowuse), -1, 1, frases, "Auto",
				false, true, 0);
		//-------------------------------------------------------------
		btn_std = new MuiStdBtn(this, 3);
		//-------------------------------------------------------------
		getMuiInput();
		setMuiConstraints();;
		setMuiDisable();
		setMuiInput();
		//-------------------------------------------------------------
		//-------------------------------------------------------------
		MuiBoxN imagebox = new MuiBoxN(frases, "Image", new GridBagLayout());
		// Column 0 with row -1 adds each control below the previous one; column 1 places a control
		// beside another.
		AwtX.gridBagAdd(imagebox, 0, -1, 1, 1, GridBagConstraints.EAST, pck_colorspace);
		//-------------------------------------------------------------
		MuiBoxN searchbox = new MuiBoxN(frases, "Search", new GridBagLayout());
		AwtX.gridBagAdd(searchbox, 0, -1, 1, 1, GridBagConstraints.EAST, dox_edgeline);
		AwtX.gridBagAdd(searchbox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_edgewindow, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(searchbox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_nedge);
		AwtX.gridBagAdd(searchbox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_edgetype);
		AwtX.gridBagAdd(searchbox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_linetype);
		AwtX.gridBagAdd(searchbox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_edgematch);
		AwtX.gridBagAdd(searchbox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_minlinewidth);
		AwtX.gridBagAdd(searchbox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_maxlinewidth);
		// Explicit rows 7 and 1 put each Auto switch next to the input it controls.
		AwtX.gridBagAdd(searchbox, 1, 7, 1, 1, GridBagConstraints.EAST, on_uselinewidth);
		AwtX.gridBagAdd(searchbox, 1, 1, 1, 1, GridBagConstraints.EAST, on_edgewindowuse, MuiStyle.getScaledVerticalInsets(50));
		//-------------------------------------------------------------
		MuiBoxN resultsbox = new MuiBoxN(frases, "Post Process",
				new GridBagLayout());
		AwtX.gridBagAdd(resultsbox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_edgesdthreshold);
		AwtX.gridBagAdd(resultsbox, 1, -1, 1, 1, GridBagConstraints.EAST, on_edgesdthresholding);
		AwtX.gridBagAdd(resultsbox, 0, -1, 1, 1, GridBagConstraints.EAST, lst_edgeprio);
		//-------------------------------------------------------------
		MuiBoxN resultsbox1 = new MuiBoxN(frases, "Results 1", new GridBagLayout());
		AwtX.gridBagAdd(resultsbox1, 1, -1, 1, 1, GridBagConstraints.EAST, ni_1hpos[0]);
		AwtX.gridBagAdd(resultsbox1, 1, -1, 1, 1, GridBagConstraints.EAST, ni_1vpos[0]);
		AwtX.gridBagAdd(resultsbox1, 1, -1, 1, 1, GridBagConstraints.EAST, ni_1stdv[0]);
		AwtX.gridBagAdd(resultsbox1, 1, -1, 1, 1, GridBagConstraints.EAST, ni_1angl[0]);
		//-------------------------------------------------------------
		MuiBoxN resultsbox2 = new MuiBoxN(frases, "Results 2", new GridBagLayout());
		AwtX.gridBagAdd(resultsbox2, 1, -1, 1, 1, GridBagConstraints.EAST, ni_1hpos[1]);
		AwtX.gridBagAdd(resultsbox2, 1, -1, 1, 1, GridBagConstraints.EAST, ni_1vpos[1]);
		AwtX.gridBagAdd(resultsbox2, 1, -1, 1, 1, GridBagConstraints.EAST, ni_1stdv[1]);
		AwtX.gridBagAdd(resultsbox2, 1, -1, 1, 1, GridBagConstraints.EAST, ni_1angl[1]);
		//-------------------------------------------------------------
		MuiBoxN resultsbox3 = new MuiBoxN(frases, "Results 3", new GridBagLayout());
		AwtX.gridBagAdd(resultsbox3, 1, -1, 1, 1, GridBagConstraints.EAST, ni_1hpos[2]);
		AwtX.gridBagAdd(resultsbox3, 1, -1, 1, 1, GridBagConstraints.EAST, ni_1vpos[2]);
		AwtX.gridBagAdd(resultsbox3, 1, -1, 1, 1, GridBagConstraints.EAST, ni_1stdv[2]);
		AwtX.gridBagAdd(resultsbox3, 1, -1, 1, 1, GridBagConstraints.EAST, ni_1angl[2]);
		//-------------------------------------------------------------	
		MuiBoxN resultsbox4 = new MuiBoxN(frases, "Results 4", new GridBagLayout());
		AwtX.gridBagAdd(resultsbox4, 1, -1, 1, 1, GridBagConstraints.EAST, ni_1hpos[3]);
		AwtX.gridBagAdd(resultsbox4, 1, -1, 1, 1, GridBagConstraints.EAST, ni_1vpos[3]);
		AwtX.gridBagAdd(resultsbox4, 1, -1, 1, 1, GridBagConstraints.EAST, ni_1stdv[3]);
		AwtX.gridBagAdd(resultsbox4, 1, -1, 1, 1, GridBagConstraints.EAST, ni_1angl[3]);
		//-------------------------------------------------------------
		MuiBoxN distbox = new MuiBoxN(frases, "Results 1=>2,3", new GridBagLayout());
		AwtX.gridBagAdd(distbox, 1, -1, 1, 1, GridBagConstraints.EAST, ni_dist12);
		AwtX.gridBagAdd(distbox, 1, -1, 1, 1, GridBagConstraints.EAST, ni_angle12);
		AwtX.gridBagAdd(distbox, 1, -1, 1, 1, GridBagConstraints.EAST, ni_dist13);
		AwtX.gridBagAdd(distbox, 1, -1, 1, 1, GridBagConstraints.EAST, ni_angle13);
		//-------------------------------------------------------------
		MuiBoxN contourbox = new MuiBoxN(frases,
				"Results Mid(1,2)=>Mid(3,4)", new GridBagLayout());
		AwtX.gridBagAdd(contourbox, 1, -1, 1, 1, GridBagConstraints.EAST, ni_dist1234);
		AwtX.gridBagAdd(contourbox, 1, -1, 1, 1, GridBagConstraints.EAST, ni_angle1234);
		//-------------------------------------------------------------
		MuiBoxN linebox = new MuiBoxN(frases,
				"Best Fit Line: Ax + By + C = 0", new GridBagLayout());
		AwtX.gridBagAdd(linebox, 1, -1, 1, 1, GridBagConstraints.EAST, ni_lineA);
		AwtX.gridBagAdd(linebox, 1, -1, 1, 1, GridBagConstraints.EAST, ni_lineB);
		AwtX.gridBagAdd(linebox, 1, -1, 1, 1, GridBagConstraints.EAST, ni_lineC);
		AwtX.gridBagAdd(linebox, 1, -1, 1, 1, GridBagConstraints.EAST, ni_lineN);
		//-------------------------------------------------------------
		MuiBoxN linebox1 = new MuiBoxN(frases,
				"Best Fit Line: y = mx + b", new GridBagLayout());
		AwtX.gridBagAdd(linebox1, 1, -1, 1, 1, GridBagConstraints.EAST, ni_linem);
		AwtX.gridBagAdd(linebox1, 1, -1, 1, 1, GridBagConstraints.EAST, ni_lineb);
		//-------------------------------------------------------------
		MuiBoxN lineboxrho = new MuiBoxN(frases,
				"Best Fit Normal: x cos \u03b8 + y sin \u03b8 = \u03c1", new GridBagLayout());
		AwtX.gridBagAdd(lineboxrho, 1, -1, 1, 1, GridBagConstraints.EAST, ni_linerho);
		AwtX.gridBagAdd(lineboxrho, 1, -1, 1, 1, GridBagConstraints.EAST, ni_linetheta);

		//-------------------------------------------------------------	
		boxall = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(boxall, 0, -1, 1, 1, GridBagConstraints.EAST,
				new MuiLabel(frases, "H Coord."));
		AwtX.gridBagAdd(boxall, 1, -1, 1, 1, GridBagConstraints.EAST,
				new MuiLabel(frases, "V Coord."));
		AwtX.gridBagAdd(boxall, 2, -1, 1, 1, GridBagConstraints.EAST,
				new MuiLabel(frases, "Strength"));
		AwtX.gridBagAdd(boxall, 3, -1, 1, 1, GridBagConstraints.EAST,
				new MuiLabel(frases, "Angle"));
		// At least NEDGE1 rows are built even when fewer edges are requested.
		buildN(Math.max(NEDGE1, parms.nedge));
		// Called again because buildN has just created rows whose active state must match nedge.
		setMuiDisable();
		//-------------------------------------------------------------
		//-------------------------------------------------------------
		MuiBoxN displaybox = new MuiBoxN(frases, "Display", new GridBagLayout());
		AwtX.gridBagAdd(displaybox, 0, -1, 1, 1, GridBagConstraints.EAST, on_showticks);
		AwtX.gridBagAdd(displaybox, 0, -1, 1, 1, GridBagConstraints.EAST, pck_atrbtick);
		AwtX.gridBagAdd(displaybox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ticklen);
		AwtX.gridBagAdd(displaybox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_tickinc);
		AwtX.gridBagAdd(displaybox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_tickthick);
		AwtX.gridBagAdd(displaybox, 0, -1, 1, 1, GridBagConstraints.EAST, on_showline);
		AwtX.gridBagAdd(displaybox, 0, -1, 1, 1, GridBagConstraints.EAST, pck_atrbline);
		AwtX.gridBagAdd(displaybox, 0, -1, 1, 1, GridBagConstraints.EAST, ni_linethick);
		//-------------------------------------------------------------
		MuiBoxN statusbox = new MuiBoxN(frases, "Status", new GridBagLayout());
		AwtX.gridBagAdd(statusbox, 1, -1, 1, 1, GridBagConstraints.EAST, ni_buffer);
		AwtX.gridBagAdd(statusbox, 1, -1, 1, 1, GridBagConstraints.EAST, ni_date);
		AwtX.gridBagAdd(statusbox, 1, -1, 1, 1, GridBagConstraints.EAST, ni_edges);
		AwtX.gridBagAdd(statusbox, 1, -1, 1, 1, GridBagConstraints.EAST, txt_units);
		AwtX.gridBagAdd(statusbox, 1, -1, 1, 1, GridBagConstraints.EAST, on_hiresmode);
		//-------------------------------------------------------------
		//-------------------------------------------------------------
		//-------------------------------------------------------------
		MuiCard leftcard = new MuiCard();
		// Left cards hold the settings and right cards the results; the status box and the Live
		// and standard buttons sit below the right cards.
		leftcard.addCard(frases, "Shape",
				new MuiBox1(frases, "Shape", new MuiBorderPanel(pck_shape, null, null, null, lst_multilines)));
		leftcard.addCard(frases, "Search", searchbox);
		leftcard.addCard(frases, "Image", imagebox);
		leftcard.addCard(frases, "Post Process", resultsbox);
		leftcard.addCard(frases, "Display", displaybox);
		MuiCard rightcard = new MuiCard();
		rightcard.addCard(frases, "Rslt. 1", resultsbox1);
		rightcard.addCard(frases, "Rslt. 2", resultsbox2);
		rightcard.addCard(frases, "Rslt. 3", resultsbox3);
		rightcard.addCard(frases, "Rslt. 4", resultsbox4);
		rightcard.addCard(frases, "Rslt. 1=>2,3", distbox);
		rightcard.addCard(frases, "Rslt. 12=>34", contourbox);
		rightcard.addCard(frases, "Rslt. Fit Line",
				new MuiScrollPanel(
						new MuiBorderPanel(linebox, null, lineboxrho, null, linebox1), 0, 3));
		// boxallscroll is assigned here, so later buildN calls revalidate it as well.
		rightcard.addCard(frases, "Rslt. All",
				new MuiBox1(frases, "Results All", boxallscroll = new MuiScrollPanel(boxall, 0, 3)));
		//-------------------------------------------------------------
		//-------------------------------------------------------------
		//-------------------------------------------------------------
		//-------------------------------------------------------------
		swingSetLayout(new BorderLayout());
		swingAdd("West", leftcard);
		swingAdd("East", new MuiBorderPanel(null, null, rightcard, null,
				new MuiBorderPanel(statusbox, null, null, null,
						new MuiFlowPanel(on_live, btn_std))));
		//-------------------------------------------------------------
		//-------------------------------------------------------------
		imageMappingUpdated();
		setMuiDisable();
		pack();
		setDefaultLocation();
		setVisible(true);
		// Registration follows setVisible; dispose undoes both registrations.
		imageobj.addVatcher(this);
		imagevorker.addPainter(this);
		doRun(false);
	}
	//-------------------------------------------------------------
	//-------------------------------------------------------------
	// Dispose
	//-------------------------------------------------------------
	@Override
	public void dispose() {
		// Lock shared with muiAction's synchronized block, so settings are not changed while being
		// saved; super.dispose runs outside the lock.
		synchronized (this) {
			if (imageobj != null)
				imageobj.removeVatcher(this);
			if (pck_shape != null)
				pck_shape.dispose();
			imagevorker.removePainter(this);
			// The final settings go both to the image context and to the keeper for the next
			// dialog.
			imagevorker.setImageContextParms(parms);
			AnalyzeEdgerParms.setKeeper(parms);
			//---------------------------------------------------------
		} // synchronized
		//-------------------------------------------------------------
		super.dispose();
	}
	//-------------------------------------------------------------
	//-------------------------------------------------------------
	private void buildN(int n_) {
		// Creates result rows 0..n_-1 (capped at NEDGE) that do not exist yet and appends them to
		// boxall; rows are never removed. Raising nedge from 4 to 6 adds rows 4 and 5, labelled
		// Edge 5 and Edge 6.
		boolean doItAgain = false;
		MoiFrases frases = new MoiFrases(getClass());
		for (int i = 0; i < n_ && i < NEDGE; i++) {
			if (ni_2hpos[i] == null) {
				doItAgain = true;
				int ii1 = i + 1;
				// Only the H column carries the row label; the others pass null and keep a longer
				// text as their second string.
				ni_2hpos[i] = new MuiNumInput(this, frases, "Edge " + ii1,
						"H Coord. Edge " + ii1, new RefDblVar(0.0), null,
						new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
						MuiStyle.intWidth*6/8,
						false, 3);
				ni_2vpos[i] = new MuiNumInput(this, frases, null,
						"V Coord. Edge " + ii1, new RefDblVar(0.0), null,
						new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
						MuiStyle.intWidth*6/8,
						false, 3);
				ni_2stdv[i] = new MuiNumInput(this, frases, null,
						"Strength Edge " + ii1, new RefDblVar(0.0), null,
						new MoiStrDbl(102, 2, MuiStyle.intWidth), null,
						MuiStyle.intWidth*6/8,
						false, 3);
				ni_2angl[i] = new MuiNumInput(this,
						frases, null, "Angle Edge " + ii1, new RefDblVar(0.0),
						null, new MoiStrDblAngle(2, MuiStyle.intWidth, true, true),
						null, MuiStyle.intWidth*6/8,
						false, 3);
				AwtX.gridBagAdd(boxall, 0, -1, 1, 1, GridBagConstraints.EAST, ni_2hpos[i]);
				AwtX.gridBagAdd(boxall, 1, -1, 1, 1, GridBagConstraints.EAST, ni_2vpos[i]);
				AwtX.gridBagAdd(boxall, 2, -1, 1, 1, GridBagConstraints.EAST, ni_2stdv[i]);
				AwtX.gridBagAdd(boxall, 3, -1, 1, 1, GridBagConstraints.EAST, ni_2angl[i]);
			}
		}
		// Layout is redone only when rows were added.
		if (doItAgain) {
			boxall.invalidate();
			boxall.validate();
			if (boxallscroll != null) {
				boxallscroll.invalidate();
				boxallscroll.validate();
			}
		}
	}
	//-------------------------------------------------------------
	private void setMuiConstraints() {
		// Clamps parms so the number of edges fits the multi-curve mode. With median mode, edges
		// mode allows 1 or 2 edges and forces edgetype 0 when 2 are asked for; lines mode allows
		// only 1. One-per-curve mode sets nedge to the number of pixel arrays, so 3 curves give
		// nedge 3.
		int numberOfPixelArrays = parms.graphobj.getNumberOfPixelArrays();
		boolean isMulti = (numberOfPixelArrays > 1);
		boolean isMedian = isMulti && (parms.multilines == 'm');
		boolean isOne = isMulti && (parms.multilines == '1');
		if (isMedian) {
			if (parms.edgeline == 'e') {
				parms.nedge = Math.max(1, Math.min(2, parms.nedge));
				if (parms.nedge == 2) {
					parms.edgetype = 0;
				}
			}
			if (parms.edgeline == 'l') {
				parms.nedge = Math.max(1, Math.min(1, parms.nedge));
			}
		}
		if (isOne) {
			parms.nedge = numberOfPixelArrays;
		}
	}
	//-------------------------------------------------------------
	private void setMuiDisable() {
		// Computes the same effective edge count as setMuiConstraints without writing parms, then
		// uses it to set the active state of result fields and settings. Result fields are never
		// editable; their second argument is 3 below the effective count and 0 from it on.
		int numberOfPixelArrays = parms.graphobj.getNumberOfPixelArrays();
		boolean isMulti = (numberOfPixelArrays > 1);
		boolean isMedian = isMulti && (parms.multilines == 'm');
		boolean isOne = isMulti && (parms.multilines == '1');
		int nedge = parms.nedge;
		if (isMedian) {
			if (parms.edgeline == 'e') {
				nedge = Math.max(1, Math.min(2, parms.nedge));
			}
			if (parms.edgeline == 'l') {
				nedge = Math.max(1, Math.min(1, parms.nedge));
			}
		}
		if (isOne) {
			nedge = numberOfPixelArrays;
		}
		// The threshold value is editable only while thresholding is on.
		ni_edgesdthreshold.setActive(parms.edgesdthresholding != 0,
				0);
		for (int i = 0; i < NEDGE1; i++) {
			ni_1hpos[i].setActive(false, ((i < nedge) ? 3 : 0));
			ni_1vpos[i].setActive(false, ((i < nedge) ? 3 : 0));
			ni_1stdv[i].setActive(false, ((i < nedge) ? 3 : 0));
			ni_1angl[i].setActive(false, ((i < nedge) ? 3 : 0));
		}
		for (int i = 0; i < NEDGE; i++) {
			if (ni_2hpos[i] != null)
				ni_2hpos[i].setActive(false,
						((i < nedge) ? 3 : 0));
			if (ni_2vpos[i] != null)
				ni_2vpos[i].setActive(false,
						((i < nedge) ? 3 : 0));
			if (ni_2stdv[i] != null)
				ni_2stdv[i].setActive(false,
						((i < nedge) ? 3 : 0));
			if (ni_2angl[i] != null)
				ni_2angl[i].setActive(
						false, ((i < nedge) ? 3 : 0));
		}
		ni_dist12.setActive(false, ((nedge >= 2) ? 3 : 0));
		ni_angle12.setActive(false, ((nedge >= 2) ? 3 : 0));
		ni_dist13.setActive(false, ((nedge >= 3) ? 3 : 0));
		ni_angle13.setActive(false, ((nedge >= 3) ? 3 : 0));
		ni_dist1234.setActive(false, ((nedge >= 4) ? 3 : 0));
		ni_angle1234.setActive(false, ((nedge >= 4) ? 3 : 0));
		// Multi-curve choices matter only when the shape has more than one pixel array.
		lst_multilines.setActive(numberOfPixelArrays > 1, 0);
		dox_multilines.setActive(numberOfPixelArrays > 1, 0);
		// In one-per-curve mode nedge is derived from the curve count, so its input is shown but
		// not editable.
		ni_nedge.setActive(!isOne, isOne ? 3 : 0);
		// When median mode forces edgetype to 0 the list gets a different second argument.
		lst_edgetype.setActive(parms.edgeline == 'e', (isMedian && parms.nedge == 2) ? 5 : 0);
		lst_linetype.setActive(parms.edgeline == 'l', 0);
		ni_edgematch.setActive(parms.edgeline == 'l', 0);
		// Width limits apply only to line search with the width switch on.
		ni_minlinewidth.setActive(parms.edgeline == 'l' && parms.uselinewidth != 0, 0);
		ni_maxlinewidth.setActive(parms.edgeline == 'l' && parms.uselinewidth != 0, 0);
		on_uselinewidth.setActive(parms.edgeline == 'l', 0);
		ni_edgewindow.setActive(parms.edgewindowuse != 0, 0);
	}
	//-------------------------------------------------------------
	private void setMuiInput() {
		// Writes parms back into the controls; mirrors getMuiInput for the values that controls
		// hold, while colors, color space and shape are copied separately in muiAction.
		lst_multilines.updateVar(parms.multilines);
		lst_edgetype.updateVar(parms.edgetype);
		dox_edgeline.updateVar(parms.edgeline);
		lst_linetype.updateVar(parms.linetype);
		lst_edgeprio.updateVar(parms.edgeprio);
		on_live.updateVar(parms.livemode);
		on_showticks.updateVar(parms.showticks);
		on_showline.updateVar(parms.showline);
		on_uselinewidth.updateVar(parms.uselinewidth);
		on_edgesdthresholding.updateVar(parms.edgesdthresholding);
		ni_edgematch.updateVar(parms.edgematch);
		ni_ticklen.updateVar(parms.ticklen);
		ni_tickinc.updateVar(parms.tickinc);
		ni_tickthick.updateVar(parms.tickthick);
		ni_linethick.updateVar(parms.linethick);
		ni_nedge.updateVar(parms.nedge);
		ni_edgesdthreshold.updateVar(parms.edgesdthreshold);
		ni_edgewindow.updateVar(parms.edgewindow);
		ni_maxlinewidth.updateVar(parms.maxlinewidth);
		ni_minlinewidth.updateVar(parms.minlinewidth);
	}
	//-------------------------------------------------------------
	private void getMuiInput() {
		// Copies every control's variable into parms. The casts to RefInt and RefDbl must match
		// the RefIntVar and RefDblVar each input was built with in the constructor.
		parms.multilines = lst_multilines.getTheVar().get();
		parms.edgetype = lst_edgetype.getTheVar().get();
		parms.edgeline = dox_edgeline.getTheVar().get();
		parms.linetype = lst_linetype.getTheVar().get();
		parms.edgeprio = lst_edgeprio.getTheVar().get();
		parms.livemode = on_live.getTheVar().get();
		parms.showticks = on_showticks.getTheVar().get();
		parms.showline = on_showline.getTheVar().get();
		parms.uselinewidth = on_uselinewidth.getTheVar().get();
		parms.edgewindowuse = on_edgewindowuse.getTheVar().get();
		parms.edgesdthresholding = on_edgesdthresholding.getTheVar().get();
		parms.edgematch = ((RefInt) ni_edgematch.getTheVar()).get();
		parms.ticklen = ((RefInt) ni_ticklen.getTheVar()).get();
		parms.tickinc = ((RefInt) ni_tickinc.getTheVar()).get();
		parms.tickthick = ((RefInt) ni_tickthick.getTheVar()).get();
		parms.linethick = ((RefInt) ni_linethick.getTheVar()).get();
		parms.nedge = ((RefInt) ni_nedge.getTheVar()).get();
		parms.edgesdthreshold = ((RefInt) ni_edgesdthreshold.getTheVar()).get();
		parms.edgewindow = ((RefInt) ni_edgewindow.getTheVar()).get();
		parms.maxlinewidth = ((RefDbl) ni_maxlinewidth.getTheVar()).get();
		parms.minlinewidth = ((RefDbl) ni_minlinewidth.getTheVar()).get();
	}
	//-------------------------------------------------------------
	//-------------------------------------------------------------
	@Override
	public void muiAction(Object source_, Object why_, Object what_) {
		// Standard button action 1 reruns the analysis unless demo, lite or limited mode is
		// active; action 2 closes the dialog.
		if (source_.equals(btn_std) && why_ instanceof Integer) {
			int std_action = ((Integer) why_).intValue();
			switch (std_action) {
			case 1: {
				if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)
						|| XxapIpr.isLtdMode(true))
					return;
				doRun(false);
			}
				break;
			case 2: {
				dispose();
			}
				break;
			default: {
			}
				break;
			}
		}
		//-------------------------------------------------------------
		synchronized (this) {
			if (source_ instanceof MuiInput) {
				getMuiInput();
				setMuiConstraints();;
			}
			//-------------------------------------------------------------
			if (source_.equals(ni_nedge))
				buildN(parms.nedge);
			//-------------------------------------------------------------
			if (source_.equals(ni_nedge)
					|| source_.equals(lst_multilines)
					|| source_.equals(dox_multilines)) {
				for (int i = parms.nedge; i < NEDGE; i++) {
					if (i < NEDGE1) {
						ni_1hpos[i].setVar(new RefDblVar(0.0));
						ni_1vpos[i].setVar(new RefDblVar(0.0));
						ni_1stdv[i].setVar(new RefDblVar(0.0));
						ni_1angl[i].setVar(new RefDblVar(0.0));
					}
					if (ni_2hpos[i] != null)
						ni_2hpos[i].setVar(new RefDblVar(0.0));
					if (ni_2vpos[i] != null)
						ni_2vpos[i].setVar(new RefDblVar(0.0));
					if (ni_2stdv[i] != null)
						ni_2stdv[i].setVar(new RefDblVar(0.0));
					if (ni_2angl[i] != null)
						ni_2angl[i].setVar(new RefDblVar(0.0));
					// Zero strength is what keeps ipPaint from drawing a tick for a dropped slot.
					edge[i].sd = 0.0;
					if (parms.nedge < 2) {
						ni_dist12.setVar(new RefDblVar(0.0));
						ni_angle12.setVar(new RefDblVar(0.0));
					}
					if (parms.nedge < 3) {
						ni_dist13.setVar(new RefDblVar(0.0));
						ni_angle13.setVar(new RefDblVar(0.0));
					}
					if (parms.nedge < 4) {
						ni_dist1234.setVar(new RefDblVar(0.0));
						ni_angle1234.setVar(new RefDblVar(0.0));
					}
				}
			} // if
			//-------------------------------------------------------------
		} // synchronized
		//-------------------------------------------------------------
		//-------------------------------------------------------------
		if (source_ instanceof PickColor || source_.equals(ni_ticklen)
				|| source_.equals(ni_tickinc) || source_.equals(ni_tickthick)
				|| source_.equals(ni_linethick)
				|| source_.equals(on_showline) || source_.equals(on_showticks)) {
			parms.atrbtick = pck_atrbtick.getColor();
			parms.atrbline = pck_atrbline.getColor();
			getMuiInput();
			setMuiConstraints();;
			setMuiDisable();
			setMuiInput();
			imagevorker.requestPaint();
		} else if (source_ instanceof MuiInput) {
			getMuiInput();
			setMuiConstraints();;
			setMuiDisable();
			setMuiInput();
			doIfLive(false);
		} else if (source_.equals(pck_colorspace)) {
			parms.colorspace = pck_colorspace.getSelectedColor();
			getMuiInput();
			setMuiConstraints();;
			setMuiDisable();
			setMuiInput();
			doIfLive(false);
		} else if (source_.equals(pck_shape)) {
			parms.graphobj = pck_shape.getGraphicObj();
			getMuiInput();
			setMuiConstraints();;
			setMuiDisable();
			setMuiInput();
			// A new shape invalidates all old positions and fits, so every edge and both lines are
			// reset before any rerun.
			for (int i = 0; i < edge.length; i++) {
				edge[i] = new Edge();
				linehv = new Line();
				linexy = new Line();
			}
			doIfLive(false);
		}
	}
	//-------------------------------------------------------------
	//-------------------------------------------------------------
	//-------------------------------------------------------------
	private void imageUpdated(ImageObj imageobj_, boolean imagedataClip_,
			ImageObjEvent imageobjevent_) {
		// Reruns on a bit-1 event, or on a bit-2 event whose buffer range covers the current
		// buffer: with sbuf 0 and ebuf 3, current buffer 2 reruns and buffer 5 does not.
		if ((imageobjevent_.flags & 1) != 0
				|| ((imageobjevent_.flags
						& 2) != 0
						&& imageobjevent_.sbuf <= imagevorker.getCurrentBuffer()
						&& imageobjevent_.ebuf >= imagevorker.getCurrentBuffer()))
			doIfLive(imagedataClip_);
	}
	//-------------------------------------------------------------
	private void imageMappingUpdated() {
		// Rerun in live mode after a change of image mapping.
		doIfLive(false);
	}
	//-------------------------------------------------------------
	@Override
	public void eventFromImageObj(ImageObj imageobj_,
			ImageObjEvent imageobjevent_, int when_) {
		// Any of the bits 0x100, 0x800 or 0x40 closes the dialog; otherwise bits 1, 2 or 4 go to
		// imageUpdated with when_ == 1 passed as the clip flag. An event with only bit 4 set
		// passes neither of imageUpdated's tests.
		if ((imageobjevent_.flags
				& (0x100 | 0x800 | 0x40)) != 0)
			dispose();
		else if ((imageobjevent_.flags & (2 | 1 | 4)) != 0)
			imageUpdated(imageobj_, (when_ == 1),
					imageobjevent_);
	}
	//-------------------------------------------------------------
	@Override
	public void eventFromImageViewer(ImageObj imageobj_,
			ImageVorker imagevorker_, ImageObjEvent imageobjevent_,
			int when_) {
		// Compares the whole flags value, not a bit, so only an event whose flags equal 8 reruns
		// the analysis.
		switch (imageobjevent_.flags) {
		case 8:
			doIfLive(false);
			break;
		} // switch
	}
	//-------------------------------------------------------------
	//-------------------------------------------------------------
	//-------------------------------------------------------------
	@Override
	public int ipPaintMode() {
		return 0;
	}
	//-------------------------------------------------------------
	//-------------------------------------------------------------
	@Override
	public void ipPaint(Jpximage image_, ImageMapVGA imagemapvga_,
			ImageObj imageObj_, int buffer_) {
		// The image object and buffer are ignored; drawing uses only the dialog's own results.
		ipPaint(image_, imagemapvga_);
	}
	//-------------------------------------------------------------
	@Override
	public void ipPaint(Jpximage image_, ImageMapVGA imagemapvga_) {
		// Draws ticks for found edges from worker results. Tick half-length is ticklen + tickinc *
		// max(0, found - i - 1) plus extraticklen mapped to display size: with ticklen 10, tickinc
		// 5 and 3 found edges in slots 0-2, half-lengths are 20, 15 and 10.
		if (parms.showticks != 0) {
			int atrbtick[] = AwtX.toBGR(parms.atrbtick, image_.d.i_bitsused);
			// Counts found edges so earlier slots get longer ticks.
			int nedge1 = 0;
			for (int i = 0; i < NEDGE; i++)
				if (edge[i].sd != 0.0)
					nedge1++;
			for (int i = 0; i < NEDGE; i++) {
				Edge edgei = edge[i];
				if (edgei.sd != 0.0) {
					try {
						int extratick = parms.ticklen
								+ parms.tickinc * Math.max(0, nedge1 - i - 1) +
								imagemapvga_.mapItoG(new Jpxywindow(0, 0, edgei.extraticklen, edgei.extraticklen)).width;
						// The tick runs from extratick pixels at +90 degrees to the tangent to
						// extratick at -90 degrees, through the edge; each end is mapped to
						// display coordinates.
						Jpxipl.pxip8_drawline(null, image_,
								imagemapvga_.mapItoVGA(
										edgei.xypos.xd + extratick *
										Math.cos(edgei.xytangent +
												MathX.toRadians(90.0)), edgei.xypos.yd + extratick *
										Math.sin(edgei.xytangent +
												MathX.toRadians(
														90.0)), true), imagemapvga_
										.mapItoVGA(edgei.xypos.xd + extratick *
												Math.cos(edgei.xytangent +
														MathX.toRadians(
																-90.0)), edgei.xypos.yd + extratick *
										Math.sin(edgei.xytangent +
												MathX.toRadians(-90.0)),
												true),
										1, parms.tickthick, 115,
										atrbtick, null, null);
					} catch (JpxerrnoException eX) {
					} // a tick is expendable
				}
			}
		}
		// Draws linexy across the image; with B zero it is vertical at x = -C/A, with A zero it is
		// horizontal at y = -C/B, and otherwise it runs from row 0 to row sey-1. An unfitted line
		// has A and B zero, so nothing is drawn.
		if (parms.showline != 0) {
			int atrbline[] = AwtX.toBGR(parms.atrbline,
					image_.d.i_bitsused);
			Line linelocal = linexy;
			Jpxywindow imdim = imageobj.getImdim();
			Jpxy jpxy1d = null, jpxy2d = null;
			if (linelocal.LB == 0.0) {
				if (linelocal.LA != 0.0) {
					jpxy1d = new Jpxy(IntX.round(-linelocal.LC / linelocal.LA), 0);
					jpxy2d = new Jpxy(IntX.round(-linelocal.LC / linelocal.LA), imdim.sey);
				}
			} else if (-linelocal.LA / linelocal.LB == 0.0) {
				if (linelocal.LB != 0.0) {
					jpxy1d = new Jpxy(0, IntX.round(-linelocal.LC / linelocal.LB));
					jpxy2d = new Jpxy(imdim.sex, IntX.round(-linelocal.LC / linelocal.LB));
				}
			} else {
				// Solves A x + B y + C = 0 for x at y = 0 and y = sey-1; the ends may fall outside
				// the image, and drawing errors are ignored.
				if (linelocal.LA != 0.0) {
					jpxy1d = new Jpxy(IntX.round(-linelocal.LC / linelocal.LA), 0);
					jpxy2d = new Jpxy(IntX.round(
							(-linelocal.LB * (imdim.sey - 1) -
									linelocal.LC) / linelocal.LA), (imdim.sey - 1));
				}
			}
			try {
				if (jpxy1d != null)
					Jpxipl.pxip8_drawline(null, image_, imagemapvga_.mapItoVGA(jpxy1d, true),
							imagemapvga_.mapItoVGA(jpxy2d, true), 1, parms.linethick,
							115, atrbline, null, null);
			} catch (JpxerrnoException eX) {
			} // a line is expendable
		}
	}
	//-------------------------------------------------------------
	//-------------------------------------------------------------
	//-------------------------------------------------------------
	//-------------------------------------------------------------
	//-------------------------------------------------------------
	@Override
	public void run() {
		// Runs analysis passes until no request came in during the last one; rerun is checked and
		// thrd cleared together under the lock, so a doRun in between either sets rerun in time or
		// sees thrd null and starts a new thread.
		boolean again;
		do {
			rerun = false;
			run1();
			synchronized (this) {
				again = rerun;
				if (!again) thrd = null;
			}
		} while (again);
	}
	//-------------------------------------------------------------
	//-------------------------------------------------------------
	public void run1() {
		// Runs one analysis pass on the worker thread: samples the shape, finds edges, fills
		// edge[] and both fits, and updates the fields. Early returns still reach the finally
		// block, which clears unset fields and stamps the status, but skip the repaint at the end.
		if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)
				|| XxapIpr.isLtdMode(true))
			return;
		Jpximage image1 = null;
		float buffer[][] = (float[][]) null;
		int jpxhv[][] = (int[][]) null;
		int n1 = 0;
		int n_ = parms.nedge;
		int n_shown = 0; // results set so far; the rest are cleared at the end
		int i_buffer = -1;
		int n_edges = 0;
		// Without an image HV mapping, ImageMapHVNop is used, so later mapping calls and getUnits
		// need no null checks.
		ImageMapHV imagemaphv = imagevorker.getMapHV();
		if (imagemaphv == null)
			imagemaphv = new ImageMapHVNop();
		try {
			//-------------------------------------------------------------
			//-------------------------------------------------------------
			on_hiresmode.setVar(new RefIntVar(1));
			//-------------------------------------------------------------
			GraphicObj graphicobj = (GraphicObj) parms.graphobj.clone();
			ImageMapHV graphicmaphv = pck_shape.getGraphicMapHV();
			if (graphicmaphv == null)
				graphicmaphv = new ImageMapHVNop();
			//-------------------------------------------------------------
			//-------------------------------------------------------------
			i_buffer = imagevorker.getCurrentBuffer();
			// Image in the chosen color space for the current buffer; it is destructed in finally.
			image1 = imageobj.getFilteredPximage(parms.colorspace.getHint(),
					parms.colorspace.getSliceMap(),
					i_buffer);
			int extraticklen = 0, nbuffer = 0;
			boolean bmerging = false;
			nbuffer = graphicobj.getNumberOfPixelArrays();
			jpxhv = new int[nbuffer][];
			buffer = new float[nbuffer][];
			// Coordinates are interleaved x,y pairs, so each coordinate array must be exactly
			// twice its sample array; any missing, empty or mismatched array ends the run without
			// results.
			for (int b = 0; b < nbuffer; b++) {
				jpxhv[b] = graphicobj.getPixelCoord(b, // buffer
						image1, // image
						graphicmaphv);
				buffer[b] = graphicobj.getPixelData(b, // buffer
						image1, // image
						graphicmaphv);
				if (jpxhv[b] == null
						|| buffer[b] == null
						|| jpxhv[b].length == 0
						|| jpxhv[b].length != buffer[b].length * 2)
					return;
			} // for b
				//-------------------------------------------------------------
			extraticklen = 0;
			// Averaging mode merges all curves into one: each output sample i takes sample
			// (len-1)*i/(n1-1) of each curve, in integer division, and averages values and
			// coordinates. With lengths 5 and 3, n1 is 5; for i = 3 the short curve uses 2*3/4 =
			// 1.
			if (nbuffer > 1 && parms.multilines == 'a') {
				// Distance between the first points of the first and last curves, later stored in
				// each edge to widen its tick.
				extraticklen = IntX.round(
						MathX.hypot(jpxhv[0][0] - jpxhv[nbuffer - 1][0],
								jpxhv[0][1] - jpxhv[nbuffer - 1][1]));
				bmerging = false;
				n1 = 0;
				for (int b = 0; b < nbuffer; b++)
					if (buffer[b].length > n1) {
						n1 = buffer[b].length;
					}
				// Marks curves of unequal length; the hires check at the end is skipped in that
				// case.
				for (int b = 0; b < nbuffer; b++)
					if (buffer[b].length != n1) {
						bmerging = true;
						break;
					}
				//-------------------------------------------------------------
				float buffer1[] = new float[n1];
				int jpxhv1[] = new int[n1 * 2];
				for (int i = 0; i < n1; i++) {
					float buffer2 = 0;
					int jpxhv2 = 0, jpxhv3 = 0;
					for (int b = 0; b < nbuffer; b++) {
						int i3 = IntX.round((buffer[b].length - 1) * i / (n1 - 1));
						buffer2 = buffer2 + buffer[b][i3];
						jpxhv2 = jpxhv2 + jpxhv[b][i3 * 2 + 0];
						jpxhv3 = jpxhv3 + jpxhv[b][i3 * 2 + 1];
					}
					buffer1[i] = (buffer2 / nbuffer);
					jpxhv1[i * 2 + 0] = IntX.round((float) jpxhv2 / nbuffer);
					jpxhv1[i * 2 + 1] = IntX.round((float) jpxhv3 / nbuffer);
				}
				buffer[0] = buffer1;
				jpxhv[0] = jpxhv1;
				// After merging there is one curve, so isMulti below is false in averaging mode.
				nbuffer = 1;
			}
			boolean isMulti = (nbuffer > 1);
			boolean isMedian = isMulti && (parms.multilines == 'm');
			boolean isOne = isMulti && (parms.multilines == '1');
			//-------------------------------------------------------------
			//-------------------------------------------------------------
			int nedgei = isMedian && parms.edgeline == 'l' ? 2 : n_;
			double edgex[][] = new double[nbuffer][nedgei];
			double edges[][] = new double[nbuffer][nedgei];
			// Only the first curve is analyzed normally; median mode analyzes every curve, and
			// one-per-curve mode at most n_ curves.
			int nbuffer3 = 1;
			if (isMedian)
				nbuffer3 = nbuffer;
			if (isOne)
				nbuffer3 = Math.min(nbuffer, n_);
			if (isMedian)
				nbuffer3 = nbuffer;
			for (int b = 0; b < nbuffer3; b++) {
				if (parms.edgewindowuse != 0
						&& buffer[b].length < parms.edgewindow) {
					return;
				}
				// The Jpxipl routines take doubles, so the samples are copied over.
				double buffer3[] = new double[buffer[b].length];
				for (int k = buffer3.length, i = k; --i >= 0;)
					buffer3[i] = buffer[b][i];
				// With thresholding off, 0 is passed as the threshold.
				int thresh1 = 0; 
				if (parms.edgesdthresholding != 0)
					thresh1 = IntX.round(parms.edgesdthreshold
							* IntX.mask(image1.d.i_bitsused) / 255.);
				// The line routine is used only for line search outside median mode; median line
				// mode uses the edge routine with type 0 and pairs the boundaries afterwards.
				if (parms.edgeline != 'e' && !isMedian)
					Jpxipl.pxip_fractlines(buffer3, buffer3.length,
							parms.edgewindowuse != 0 ? parms.edgewindow : 0,
							parms.edgematch, parms.uselinewidth != 0 ? parms.minlinewidth : 0,
							parms.uselinewidth != 0 ? parms.maxlinewidth : 0, thresh1,
							parms.edgeprio |
									parms.linetype << 8, nedgei, edgex[b], edges[b], null);
				else
					Jpxipl.pxip_fractedges(buffer3, buffer3.length, parms.edgewindowuse != 0 ? parms.edgewindow : 0, thresh1,
							parms.edgeprio | (parms.edgeline == 'l' ? 0 : parms.edgetype) << 8, nedgei,
							edgex[b], edges[b]);
				// Strengths are multiplied by 255 over the same mask used to scale the threshold.
				for (int i = 0; i < nedgei; i++)
					edges[b][i] *= 255.0 / IntX.mask(image1.d.i_bitsused);
				// Positions are rounded to hundredths: 12.3456 becomes Math.round(1234.56) / 100.0
				// = 12.35.
				for (int i = 0; i < nedgei; i++)
					edgex[b][i] = Math.round(edgex[b][i] * 100) / 100.0;
			} // for b
			// For each slot i, every curve's position is a candidate unless its strength is 0 or,
			// with two edges, slot 0 is negative or slot 1 positive; rejected ones sort last as
			// MAX_VALUE. The candidate at sorted position n5/2 wins: valid 7.1, 7.4 and 9.0 give
			// 7.4.
			if (isMedian) {
				for (int i = 0; i < nedgei; i++) {
					double sort1[] = new double[edgex.length];
					int n5 = 0;
					for (int b = 0; b < edgex.length; b++)
						if (edges[b][i] == 0.0 || (n_ == 2 && i == 0 &&
								edges[b][i] < 0.0) || (n_ == 2 && i == 1 &&
									edges[b][i] > 0.0))
							sort1[b] = Double.MAX_VALUE;
						else {
							sort1[b] = edgex[b][i];
							n5++;
						}
					int sort1x[] = new int[edgex.length];
					IntX.index(sort1x);
					DoubleX.sort(sort1, sort1x);
					// Result i is stored in slot 0 of row i; slot 0 of the rows was read only when
					// i was 0, so nothing unread is overwritten.
					edgex[i][0] = edgex[sort1x[n5/2]][i];
					edges[i][0] = edges[sort1x[n5/2]][i];
					// Row i takes the middle curve's coordinates and samples, so median positions
					// are interpolated along that curve.
					jpxhv[i] = jpxhv[nbuffer/2];
					buffer[i] = buffer[nbuffer/2];
				}
				// From here each row carries one result in slot 0.
				nbuffer = n_;
				// Pairs the two median boundaries into a line. The signs must be opposite and
				// allowed by linetype, the width between the min and max limits (or 0 and
				// edgewindow when Auto is off), and the weaker strength at least edgematch percent
				// of the stronger. Strengths -40 and 30 at 10.2 and 14.6 with edgematch 50 give
				// center 12.4 and strength 35.
				if (parms.edgeline == 'l') {
					double routx = Math.abs(edgex[0][0] - edgex[1][0]);
					if (!(nedgei == 2
						&& (edges[0][0] < 0.0 && edges[1][0] > 0.0 && parms.linetype != 'p'
								|| edges[0][0] > 0.0 && edges[1][0] < 0.0 && parms.linetype != 'n')
						&& routx >= (parms.uselinewidth != 0 ? parms.minlinewidth : 0.0)
						&& routx <= (parms.uselinewidth != 0 ? parms.maxlinewidth : parms.edgewindow)
						&& Math.min(Math.abs(edges[1][0]), Math.abs(edges[0][0])) >=
								parms.edgematch/100.0*Math.max(Math.abs(edges[1][0]), Math.abs(edges[0][0])))) {
						// A rejected pair reports no line.
						edges[0][0] = edges[1][0] = 0.0;
					} else {
						edgex[0][0] = Math.min(edgex[1][0], edgex[0][0]) + routx/2;
						edges[0][0] = (Math.abs(edges[0][0]) + Math.abs(edges[1][0]))/2;
					}
					nbuffer = nedgei = 1; // [0] is good, others ignored by code below
					n_ = 1;
				}
			} // isMedian

			// With one row, slots 0..n_-1 of row 0 fill edge[i]; with several rows, slot 0 of row
			// b fills edge[b].
			for (int b = 0; b < nbuffer && b < n_; b++) {
				for (int i = 0; i < (nbuffer == 1 ? n_ : 1); i++) {
					Edge e = new Edge();
					// Positions must be below length-1 because interpolation also reads sample
					// k+1; out-of-range or zero-strength results become empty slots.
					if (edgex[b][i] < 0 || edgex[b][i] >= buffer[b].length - 1 || edges[b][i] == 0.0) {
						e.xypos.xd = Double.NaN;
						e.xypos.yd = Double.NaN;
						e.hvpos.xd = 0.0;
						e.hvpos.yd = 0.0;
						e.sd = 0.0;
						edge[nbuffer == 1 ? i : b] = e;
						continue;
					}
					n_edges++;
					// Linear interpolation: position 12.25 gives k = 12, d = 0.25, so x is x[12] +
					// 0.25 * (x[13] - x[12]).
					int k = (int) Math.floor(edgex[b][i]);
					double d = edgex[b][i] - k;
					e.sd = edges[b][i];
					e.xypos.xd = jpxhv[b][k * 2] + d * (jpxhv[b][k * 2 + 2] - jpxhv[b][k * 2]);
					e.xypos.yd = jpxhv[b][k * 2 + 1] + d * (jpxhv[b][(k * 2 + 1) + 2] - jpxhv[b][k * 2 + 1]);
					e.hvpos = imagemaphv.mapXYtoHV(e.xypos);
					// A straight line shape uses its own angle; other shapes use the direction
					// from sample k-2 (clamped to 0) to sample k.
					if (graphicobj instanceof GraphicLine)
						e.xytangent = ((GraphicLine) graphicobj).getAngle();
					else {
						int i6 = Math.max(0, k - 2);
						e.xytangent = MathX.atan20(
							jpxhv[b][k * 2 + 1] -
									jpxhv[b][i6 * 2 + 1], jpxhv[b][k * 2 + 0] - jpxhv[b][i6 * 2 + 0]);
					}
					e.extraticklen = extraticklen;
					edge[nbuffer == 1 ? i : b] = e;
				}
			}
			// Two least-squares fits of y on x over found edges: pass 0 in HV, pass 1 in image
			// pixels. sxx and sy sum x and y, sxy sums x*y, sxt sums x*x.
			for (int lh = 0; lh < 2; lh++) {
				Line linei = new Line();
				double sxx = 0.0, sy = 0.0, sxy = 0.0, sxt = 0.0;
				for (int i = 0; i < n_; i++)
					if (edge[i].sd != 0.0) {
						Jpxyd xyd = (lh == 0) ? edge[i].hvpos : edge[i].xypos;
						sxx = sxx + xyd.xd;
						sy = sy + xyd.yd;
						sxy = sxy + xyd.xd * xyd.yd;
						sxt = sxt + xyd.xd * xyd.xd;
						linei.LN++;
					}
				if (linei.LN > 0)
				{ double xm, ym;
				  double sxyxy, sxtxt;
				  xm = sxx / linei.LN;
				  ym = sy / linei.LN;
				  // Centered sums: with points (0,1), (1,3), (2,5), N is 3, xm 1, ym 3, sxyxy = 13
				  // - 9 = 4 and sxtxt = 5 - 3 = 2, giving m = 2 and b = 1.
				  sxyxy = sxy - linei.LN * xm * ym;
				  sxtxt = sxt - linei.LN * xm * xm;
				  // All x equal makes the line vertical: slope becomes infinite with the sign of
				  // sxyxy. With a single edge sxtxt is exactly zero, so the fit is the vertical
				  // line through that edge.
				  if (sxtxt == 0)
				  { linei.Lm = sxyxy >= 0 ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
				    linei.Lb = 0;
				  }
				  else
				  { linei.Lm = sxyxy / sxtxt;
			    	  linei.Lb = -linei.Lm * xm + ym;
				  }
				  if (sxtxt != 0)
				  { linei.LA = -sxyxy;
				    linei.LB = sxtxt;
				    linei.LC = -sxtxt * ym + sxyxy * xm;
				    
				  }
				  else
				  { linei.LA = 1.0;
				    linei.LB = 0.0;
				    linei.LC = -xm;
				  }
				  // The norm takes the sign of -C (or of B when C is zero), so rho comes out
				  // non-negative. For the example, LM = sqrt(20) = 4.472 and rho = 2 / 4.472 =
				  // 0.447.
				  double LM = Math.sqrt(linei.LA*linei.LA + linei.LB*linei.LB);
				  if (linei.LC != 0.0)
				  { LM *= Math.abs(linei.LC)/-linei.LC;
				  }
				  else if (linei.LB != 0.0)
				  { LM *= Math.abs(linei.LB)/linei.LB;
				  }
				  linei.Lrho = -linei.LC/LM;
				  // acos gives 0..pi; when the sine part B/LM is negative, theta is reflected to
				  // 2*pi - theta. The example gives acos(-0.894) = 2.678 rad, and B is positive so
				  // it is kept.
				  linei.Ltheta = Math.acos(linei.LA/LM);
				  if (linei.LB/LM < 0.0)
				  { linei.Ltheta = 2*Math.PI - linei.Ltheta;
				  }
				 }
				if (lh == 0) linehv = linei; else linexy = linei;
			}
			// Fields for every requested slot are rewritten, empty slots included, so old values
			// do not linger.
			for (int i = 0; i < NEDGE && i < n_; i++) {
				if (i < NEDGE1) {
					ni_1hpos[i].setVar(new RefDblVar(edge[i].hvpos.xd));
					ni_1vpos[i].setVar(new RefDblVar(edge[i].hvpos.yd));
					ni_1stdv[i].setVar(new RefDblVar(edge[i].sd));
					// The angle from the shape origin to the edge is shown only when the image and
					// shape mappings are both ImageMapHVNop or both not; otherwise it is shown as
					// 0.
					if ((imagemaphv instanceof ImageMapHVNop) ==
							(graphicmaphv instanceof ImageMapHVNop)) {
						ni_1angl[i].setVar(new RefDblVar(MathX.angle02PI(
								MathX.atan20(edge[i].hvpos.yd - graphicobj.origin.yd, edge[i].hvpos.xd - graphicobj.origin.xd))));
					} else
						ni_1angl[i].setVar(new RefDblVar(0.0));
				}
				if (ni_2hpos[i] != null)
					ni_2hpos[i].setVar(new RefDblVar(edge[i].hvpos.xd));
				if (ni_2vpos[i] != null)
					ni_2vpos[i].setVar(new RefDblVar(edge[i].hvpos.yd));
				if (ni_2stdv[i] != null)
					ni_2stdv[i].setVar(new RefDblVar(edge[i].sd));
				if ((imagemaphv instanceof ImageMapHVNop) == (graphicmaphv instanceof ImageMapHVNop)) {
					if (ni_2angl[i] != null)
						ni_2angl[i].setVar(new RefDblVar(MathX.angle02PI(MathX.atan20(
							edge[i].hvpos.yd - graphicobj.origin.yd, edge[i].hvpos.xd - graphicobj.origin.xd))));
				} else if (ni_2angl[i] != null)
					ni_2angl[i].setVar(new RefDblVar(0.0));
				txt_units.setVar(new RefStringVar(imagemaphv.getUnits()));
			}
			// Pair results need both edges found; otherwise they are zeroed.
			if (n_ >= 2) {
				if (edge[0].sd != 0.0 && edge[1].sd != 0.0) {
					ni_dist12.setVar(new RefDblVar(
							MathX.hypot(edge[0].hvpos.xd - edge[1].hvpos.xd, edge[0].hvpos.yd - edge[1].hvpos.yd)));
					ni_angle12.setVar(new RefDblVar(MathX.angle02PI(MathX.atan20(
							edge[1].hvpos.yd - edge[0].hvpos.yd, edge[1].hvpos.xd - edge[0].hvpos.xd))));
				} else {
					ni_dist12.setVar(new RefDblVar(0.0));
					ni_angle12.setVar(new RefDblVar(0.0));
				}
			}
			if (n_ >= 3) {
				if (edge[0].sd != 0.0 && edge[2].sd != 0.0) {
					ni_dist13.setVar(new RefDblVar(
							MathX.hypot(edge[0].hvpos.xd - edge[2].hvpos.xd, edge[0].hvpos.yd - edge[2].hvpos.yd)));
					ni_angle13.setVar(new RefDblVar(MathX.angle02PI(MathX.atan20(
							edge[2].hvpos.yd - edge[0].hvpos.yd, edge[2].hvpos.xd - edge[0].hvpos.xd))));
				} else {
					ni_dist13.setVar(new RefDblVar(0.0));
					ni_angle13.setVar(new RefDblVar(0.0));
				}
			}
			if (n_ >= 4) {
				if (edge[0].sd != 0 && edge[1].sd != 0 && edge[2].sd != 0 && edge[3].sd != 0) {
					// Midpoint of edges 1 and 2 and midpoint of edges 3 and 4, then the distance
					// and angle from the first midpoint to the second.
					double x12 = (edge[0].hvpos.xd + edge[1].hvpos.xd) / 2;
					double y12 = (edge[0].hvpos.yd + edge[1].hvpos.yd) / 2;
					double x22 = (edge[2].hvpos.xd + edge[3].hvpos.xd) / 2;
					double y22 = (edge[2].hvpos.yd + edge[3].hvpos.yd) / 2;
					ni_dist1234.setVar(new RefDblVar(MathX.hypot(x12 - x22, y12 - y22)));
					ni_angle1234.setVar(new RefDblVar(MathX.angle02PI(MathX.atan20(y22 - y12, x22 - x12))));
				} else {
					ni_dist1234.setVar(new RefDblVar(0));
					ni_angle1234.setVar(new RefDblVar(0));
				}
			}
			//---------------------------------------------------------
			//-------------------------------------------------------------
			ni_lineA.setVar(new RefDblVar(linehv.LA));
			ni_lineB.setVar(new RefDblVar(linehv.LB));
			ni_lineC.setVar(new RefDblVar(linehv.LC));
			ni_lineN.setVar(new RefIntVar(linehv.LN));
			//---------------------------------------------------------
			ni_lineb.setVar(new RefDblVar(linehv.Lb));
			ni_linem.setVar(new RefDblVar(linehv.Lm));
			//---------------------------------------------------------
			ni_linerho.setVar(new RefDblVar(linehv.Lrho));
			ni_linetheta.setVar(new RefDblVar(linehv.Ltheta));
			n_shown = n_;
			//-------------------------------------------------------------
			x: {
				if (graphicobj instanceof GraphicLine) {
					int dxj = jpxhv[0][jpxhv[0].length - 2] - jpxhv[0][0];
					int dyj = jpxhv[0][jpxhv[0].length - 2 + 1] - jpxhv[0][1];
					on_hiresmode.setVar(new RefIntVar((dxj != dyj && dxj != 0 && dyj != 0) ? 1 : 0));
					break x;
				}
				if (graphicobj instanceof GraphicLines) {
					int dxj = jpxhv[0][jpxhv[0].length - 2] - jpxhv[0][0];
					int dyj = jpxhv[0][jpxhv[0].length - 2 + 1] - jpxhv[0][1];
					if (!bmerging) {
						on_hiresmode.setVar(new RefIntVar((dxj != 0 && dyj != 0) ? 1 : 0));
					}
					break x;
				}
			} // x          
			//-------------------------------------------------------------
		} catch (JpxerrnoException eX) {
			ErrLog.post(this, eX);
		} finally {
			//-------------------------------------------------------------
			if (image1 != null)
				image1.destruct();
			// Clears slots from n_shown to n_; after an early return or error n_shown is 0, so
			// every requested slot is cleared.
			for (int i = n_shown; i < NEDGE && i < n_; i++) {
				if (i < NEDGE1) {
					ni_1hpos[i].setVar(new RefDblVar(0.0));
					ni_1vpos[i].setVar(new RefDblVar(0.0));
					ni_1stdv[i].setVar(new RefDblVar(0.0));
					ni_1angl[i].setVar(new RefDblVar(0.0));
				}
				if (ni_2hpos[i] != null)
					ni_2hpos[i].setVar(new RefDblVar(0.0));
				if (ni_2vpos[i] != null)
					ni_2vpos[i].setVar(new RefDblVar(0.0));
				if (ni_2stdv[i] != null)
					ni_2stdv[i].setVar(new RefDblVar(0.0));
				if (ni_2angl[i] != null)
					ni_2angl[i].setVar(new RefDblVar(0.0));
				txt_units.setVar(new RefStringVar(imagemaphv.getUnits()));
			}
			// Status fields always record the buffer used, the count of found edges and the time,
			// even when the run ended early.
			ni_buffer.setVar(new RefIntVar(i_buffer));
			ni_edges.setVar(new RefIntVar(n_edges));
			ni_date.setVar(new RefLongVar(WinPeer.sysTimeMillis()));
		}
		// Reached only after a completed pass or a logged Jpxipl error; early returns skip the
		// repaint.
		if (parms.showticks != 0 || parms.showline != 0)
			imagevorker.requestPaint();
	}
	//-------------------------------------------------------------
	private void doIfLive(boolean dataClip_) {
		// Event-driven reruns happen only while Live is on; the button and the constructor call
		// doRun directly.
		if (parms.livemode != 0)
			doRun(dataClip_);
	}
	//-------------------------------------------------------------
	private synchronized void doRun(boolean dataClip_) {
		// Synchronized with run's final check: a request during a pass only sets rerun, and a new
		// thread in the process thread group starts only when no worker is recorded.
		if (thrd != null) {
			rerun = true;
			return;
		}
		(thrd = new Thread(MuiSystem.theProcessThreadGroup(), this)).start();
	}
}
//----------------------------------------------------------------------------
