import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.awt.image.MemoryImageSource;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

class AnalyzeMapZIDialog extends MuiDialog implements MuiInputee, ImageVatcher {
	ImageObj			imageobj;
	ImageVorker			imagevorker;
	MuiTextInput		txt_units;
	MuiTextInput		txt_userexp;
	/**
	 * Per-row controls for the six calibration points: row k edits parms.z[k] and parms.i[k], and
	 * only the first parms.npoints rows are enabled.
	 */
	MuiNumInput[]		ni_z = new MuiNumInput [6];
	MuiNumInput[]		ni_i = new MuiNumInput [6];
	MuiButton[]			btn_set = new MuiButton [6];
	MuiDoxInput			dox_mode;
	MuiNumInput			ni_points;
	MuiStdBtn			btn_std;	
	AnalyzeMapZIParms	parms;//current settings
	int					peerhWnd;
	/**
	 * Rebuilt by setMap after every change and read by the canvas when it paints; it stays null
	 * when mapping is off or the map could not be built.
	 */
	ImageMapZI			map;//current map, can be null
	MapZICanvas			can_plot;
	/**
	 * File dialogs are created on first use and reused while they are open, then cleared when they
	 * report closing, so repeated Load or Save presses never stack windows.
	 */
	MuiDialog			dlg_save;
	MuiDialog			dlg_load;

	public AnalyzeMapZIDialog(MuiFrame x_parent, ImageObj imageobj, 
		ImageVorker imagevorker, AnalyzeMapZIParms parms, 
		String xlttitle) {
		super(x_parent, imageobj.getName() + eTcs() + xlttitle, false, 100);
		MoiFrases xlt = new MoiFrases (this.getClass());
		setNameTitleTcs(imageobj.getName(), xlt, xlttitle);
		//construct
		this.imageobj = imageobj;
		this.imagevorker = imagevorker;
		//establish this.parms
		if (parms != null) this.parms = parms;
		else this.parms = AnalyzeMapZIParms.getKeeperCopy();
		//supply default parms.maptype before using stored current map
		this.parms.maptype = 0;//off
		// A map already linked to the worker replaces the defaults with a clone of the settings it
		// was built from, so edits here leave that map's own parameters alone; a linked map of
		// another kind leaves maptype at off.
		if (this.imagevorker.getMapZI() != null) {
			//use a current linked pxip map's settings
			if (this.imagevorker.getMapZI() instanceof ImageMapZIPxip 
				&&
				((ImageMapZIPxip)this.imagevorker.getMapZI()).getGenParms() 
				instanceof AnalyzeMapZIParms) {
				this.parms = (AnalyzeMapZIParms)
				((ImageMapZIPxip)this.imagevorker.getMapZI()).getGenParms();
				this.parms = (AnalyzeMapZIParms)this.parms.clone();
			}
			//use a current linked exp map's settings
			if (this.imagevorker.getMapZI() instanceof ImageMapZIExp 
				&&
				((ImageMapZIExp)this.imagevorker.getMapZI()).getGenParms() 
				instanceof AnalyzeMapZIParms) {
				this.parms = (AnalyzeMapZIParms)
				((ImageMapZIExp)this.imagevorker.getMapZI()).getGenParms();
				this.parms = (AnalyzeMapZIParms)this.parms.clone();
			}
		}
		//muicontrols
		dox_mode = new MuiDoxInput (this, 
			new RefIntVar(this.parms.maptype), -1, true, 0
			);
		// The item values are the maptype codes tested elsewhere: 115 for cubic spline, 108 for
		// piecewise linear, 102 for expression, 0 for off.
		dox_mode.addItem(xlt, "Z => I Mapping: Cubic Spline", 
			115, true/*active*/);
		dox_mode.addItem(xlt, "Z => I Mapping: Piecewise Linear", 
			108, true/*active*/);
		dox_mode.addItem(xlt, "Z => I Mapping: Expression f(Z)", 
			102, true/*active*/);
		dox_mode.addItem(xlt, "Z => I Mapping: Off", 
			0, true/*active*/);
		dox_mode.fixVar();
		// The point count is limited to 2..6, matching the six row arrays.
		ni_points = new MuiNumInput (this, xlt, 
			"Calibration Points", //parent prompt
			null,//child prompt (none)
			new RefIntVar(this.parms.npoints),//ref var
			new MoiConstraintLong (2L, 6L),//constraint 
			new MoiStrLong(10),//fmt
			new MoiIncDecLong(1L),//embedded ops
			MuiStyle.intWidth,//width pixels
			4259840);//vbench
		txt_units = new MuiTextInput (this, xlt,"Units Named", 
			new RefStringVar(this.parms.units), MuiStyle.intWidth, 
			true/*history*/, 8);
		txt_userexp = new MuiTextInput (this, xlt,"Mapping f(Z)", 
			new RefStringVar(this.parms.mapexp), MuiStyle.strWidth, 
			true/*history*/, 8);
		//calibration point input controls
		Jpximagedata imagedata = this.imageobj.getImageData();
		for (int i=0; i<6; i++) {
			int point = i+1;
			ni_z[i] = new MuiNumInput (this, xlt, 
				"Z Value", //parent prompt
				"Point "+point+": Z Value",//child prompt 
				new RefIntVar(this.parms.z[i]),//ref var
				new MoiConstraintLong (0L, IntX.mask(imagedata.i_bitsused)),//constraint 
				new MoiStrLong(10),//fmt
				new MoiIncDecLong(1L),//embedded ops
				MuiStyle.intWidth,//width pixels
				4259840);//vbench
			ni_i[i] = new MuiNumInput (this, xlt, 
				"I Value", //parent prompt
				"Point "+point+": I Value",//child prompt 
				new RefDblVar(this.parms.i[i]),//ref var
				new MoiConstraintDbl(-Double.MAX_VALUE, Double.MAX_VALUE),//constraint
				new MoiStrDbl(102, 2, MuiStyle.intWidth),//fmt
				new MoiIncDecDbl(1.0),//embedded ops
				MuiStyle.intWidth,//width pixels
				4259840);//vbench
			btn_set[i] = new MuiButton(this, xlt, "at Cursor","Set "+point+" to Cursor");
		}
		//std button
		btn_std = new MuiStdBtn (this, 8390666);
		//plot canvas
		can_plot = new MapZICanvas (this);
		//init
		setDisable();
		// The map is built before layout and display, so the first paint of can_plot already sees
		// it.
		setMap();
		//layout
		MuiPanel points_panel = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(points_panel,
					0, 0,//(x,y)
					99, 1,//(width in cells, height in cells)
					GridBagConstraints.WEST,//anchor
					ni_points, new Insets(0,0,6,0));
		for (int i=0; i<6; i++) {
			int point = i+1;
			AwtX.gridBagAdd(points_panel,
						0, point,
						1, 1,
						GridBagConstraints.EAST,
						new MuiLabel(xlt, "Point "+point));
			AwtX.gridBagAdd(points_panel,
						1, point,
						1, 1,
						GridBagConstraints.EAST,
						ni_z[i]);
			AwtX.gridBagAdd(points_panel,
						2, point,
						1, 1,
						GridBagConstraints.EAST,
						-1,
						btn_set[i], new Insets(0,4,0,0));
			AwtX.gridBagAdd(points_panel,
						3, point,
						1, 1,
						GridBagConstraints.EAST,
						ni_i[i]);
		}
		MuiBox1 points_box = new MuiBox1(xlt, "Calibration Points",
			new MuiScrollPanel(points_panel));
		MuiBoxN map_box = new MuiBoxN("", new GridBagLayout());
		AwtX.gridBagAdd(map_box,
					0, -1,
					1, 1,
					GridBagConstraints.WEST,
					dox_mode);
		AwtX.gridBagAdd(map_box,
					1, -1,
					1, 1,
					GridBagConstraints.EAST,
					new Label("  "));
		AwtX.gridBagAdd(map_box,
						2, -1,
						1, 1,
						GridBagConstraints.EAST,
						txt_units);
		MuiBoxN userexp_box = new MuiBoxN(xlt, "Mapping f(Z)", new GridBagLayout());
		AwtX.gridBagAdd(userexp_box,
						1, -1,
						1, 1,
						GridBagConstraints.EAST,
						txt_userexp);
		// The plot sits on the left, the mapping and calibration settings in the center and the
		// standard buttons along the bottom.
		swingSetLayout(new BorderLayout());
		swingAdd("West", new MuiBox1("", can_plot));
		swingAdd("Center", new MuiBorderPanel(map_box, null, 
			points_box, null, 
			userexp_box));
		swingAdd("South", btn_std);
		setSize(630, 300);
		//locate
		setDefaultLocation();
		//display open
		setVisible(true);
		//listen to imageobj events
		imageobj.addVatcher(this);
	}
	/**
	 * Unregisters from the image, then gives the current parms to the worker and makes them the
	 * default for new dialogs. This runs on every close path, including Cancel and image events,
	 * so unapplied edits still become the defaults.
	 */
	public void dispose() {
		//vatchee
		if (imageobj != null) imageobj.removeVatcher(this);
		//store for creator
		imagevorker.setImageContextParms(parms);
		//update default for new images
		AnalyzeMapZIParms.setKeeper(parms);
		//closing
		super.dispose();
	}
	public void doLayout() {
		super.doLayout();
	}
	/**
	 * Enables a row only for the interpolating types and only within npoints: maptype 108 with
	 * npoints 3 enables rows 0..2 and disables rows 3..5. Units are shown on the active rows only.
	 */
	private void setDisable() {
		for (int i=0; i<6; i++) {
			boolean enable = true;
			if ((parms.maptype != 108 &&
				parms.maptype != 115) ||
				i >= parms.npoints) enable = false;
			ni_z[i].setActive(enable, 0);
			ni_i[i].setActive(enable, 0);
			btn_set[i].setEnabled(enable);	
			//units update
			ni_i[i].setUnits(null, i<parms.npoints ? parms.units : "");	
		}
		// The point count is editable only for the interpolating types, and the expression field
		// only for type 102.
		ni_points.setActive((parms.maptype == 108 ||
			parms.maptype == 115), 0);
		txt_userexp.setActive(parms.maptype == 102, 0);
	}
	/**
	 * Pushes parms into the controls by giving each one fresh reference variables. It is needed
	 * after parms changes outside the controls, as in a cursor pick or a file load.
	 */
	private void setMuiInput() {
		//transfer to ctls
		for (int i=0; i<6; i++) {
			ni_z[i].setVar(new RefIntVar(parms.z[i]));
			ni_i[i].setVar(new RefDblVar(parms.i[i]));
		}
		dox_mode.setVar(new RefIntVar(parms.maptype));
		txt_userexp.setVar(new RefStringVar(parms.mapexp));
		ni_points.setVar(new RefIntVar(parms.npoints));
		txt_units.setVar(new RefStringVar(parms.units));
	}
	/**
	 * Reverse of setMuiInput: pulls every control's value into parms, so any single input event
	 * rereads all fields.
	 */
	private void getMuiInput() {
		//fetch from ctls
		parms.maptype = dox_mode.getTheVar().get();
		parms.npoints = ((RefInt)ni_points.getTheVar()).get();
		parms.mapexp = ((RefString)txt_userexp.getTheVar()).get();
		parms.units = ((RefString)txt_units.getTheVar()).get();
		for (int i=0; i<6; i++) {
			parms.z[i] = ((RefInt)ni_z[i].getTheVar()).get();
			parms.i[i] = ((RefDbl)ni_i[i].getTheVar()).get();
		}
	}
	/**
	 * Clears map first, so a failed build leaves it null and the plot falls back to the identity
	 * line. Type 102 builds an expression map and 115 or 108 an interpolating map, each holding
	 * its own clone of parms so later edits leave it unchanged. A JpxerrnoException from either
	 * constructor is reported and leaves map null.
	 */
	private void setMap() {
		map = null;
		try {
			if (parms.maptype != 0) {
				if (parms.maptype == 102) {
					ImageMapZIExp expmap = new ImageMapZIExp(parms.units, 
						parms.mapexp, imageobj.getRawPximage(0, 0));
					expmap.setGenParms(parms.clone());
					map = expmap;
					//update typed history 
					txt_units.addHistory(parms.units);
					txt_userexp.addHistory(parms.mapexp);
				}
				else {//CSPLN, PIECEWISE
					ImageMapZIPxip pxipmap = new ImageMapZIPxip(parms.units, 
						parms.maptype, //CSPLN, PIECEWISE
						parms.z, parms.i, parms.npoints);//list arrays
					pxipmap.setGenParms(parms.clone());
					map = pxipmap;
					//update typed history 
					txt_units.addHistory(parms.units);
				}
			}
		}
		catch (JpxerrnoException e) {
			ErrLog.post(this, e);
		}
	}
	/**
	 * Dispatches by source: cursor buttons, any input control, closing file dialogs, file save and
	 * load results, then the standard buttons. The first groups run under the dialog's monitor,
	 * while standard-button handling takes it only around map and the file dialogs.
	 */
	public void muiAction(Object immedSrc, Object eventObj, Object mapRef) {
		synchronized (this) {
			//button
			if (immedSrc instanceof MuiButton) {
				for (int i=0; i<6; i++) {
					if (immedSrc.equals(btn_set[i])) {
						Jpxy xyc = imagevorker.getImageCursor();
						PixelValue pvc = ImageObj.getPixel(xyc.x, xyc.y, 
							imagevorker.getCurrentBuffer(), imageobj);
						//change colorspace
						pvc.colorspace = new ColorSpace(1);
						//integer
						parms.z[i] = pvc.getIntValue(false)[0];
						// The controls must be reloaded after the direct write to parms.z, or the
						// next input event's getMuiInput would restore the old Z from the control.
						setMuiInput();
						//update map
						setMap();
						//update plot
						can_plot.repaint();
					}
				}
			}
			//inputs
			if (immedSrc instanceof MuiInput) {
				// Any input change rereads all controls, then refreshes row enabling, the map and
				// the plot in that order, since the map depends on maptype and npoints.
				getMuiInput();
				setDisable();
				//update map
				setMap();
				//update plot
				can_plot.repaint();
			}
			//file save/load err win closing
			if (immedSrc instanceof MuiDialog &&
				(eventObj == null || eventObj instanceof WindowEvent)) {
				// A file dialog that reports closing is forgotten, so the next press creates a new
				// one.
				if (immedSrc == dlg_save) dlg_save = null;
				if (immedSrc == dlg_load) dlg_load = null;
			}
			///file save
			if (immedSrc instanceof MuiFileInputDialog &&
				eventObj instanceof Object[] &&
				((Object[])eventObj)[0].equals("Save")) {
				// eventObj carries {action, filename}, and saving writes parms as one serialized
				// object. Restricted modes return before any file is opened.
				String filename = (String)((Object[])eventObj)[1];
				//demo mode
				if (XxapIpr.isDemoMode(true, 1) ||
					XxapIpr.isLiteMode(true, 1) || 
					XxapIpr.isLtdMode(true, 1)
					) return;
				// The stream is closed in finally even when the write fails, and errors from close
				// are ignored.
				FileOutputStream w = null;
				try {
					w = new FileOutputStream(filename);
					new ObjectOutputStream(w).writeObject(parms);
				}
				catch (FileNotFoundException e) {
					ErrLog.postFileCreate(this, e, filename);
				}
				catch (IOException e) {
					ErrLog.postFile(this, e, filename);
				}
				finally {
					try {
						if (w != null) w.close();
					}
					catch (IOException e) {
					}
				}
			}
			///file load
			if (immedSrc instanceof MuiFileInputDialog &&
				eventObj instanceof Object[] &&
				((Object[])eventObj)[0].equals("Load")) {
				String filename = (String)((Object[])eventObj)[1];
				//demo mode
				if (XxapIpr.isDemoMode(true, 1) || 
					XxapIpr.isLiteMode(true, 1) || 
					XxapIpr.isLtdMode(true, 1)
					) return;
				FileInputStream f = null;
				try {
					f = new FileInputStream(filename);
					//read recover prefs
					ObjectInputStream s = new ObjectInputStream(f);
					// A class missing during readObject leaves prefs_txn null, which is reported
					// as a corrupt stream. Any other object type is reported as the wrong class.
					// In both cases parms is left untouched.
					Object prefs_txn = null;
					try {
						prefs_txn = s.readObject();
					}
					catch (NoClassDefFoundError e) {
					}
					catch (ClassNotFoundException e) {
					}
					if (prefs_txn == null) {
						ErrLog.postFile(this, new StreamCorruptedException(filename), filename);
						return;
					}
					else if (!(prefs_txn instanceof AnalyzeMapZIParms)) {
						ErrLog.postFile(this, new InvalidClassException(filename), filename);
						return;
					}
					//unflatten
					//BY_JAVA_REFLECTION 
					JavaX.classPublicFieldCopy((AnalyzeMapZIParms)prefs_txn, parms);
					//update ctls
					setMuiInput();
					// Public fields were copied into the existing parms object, so the controls
					// are reloaded from it, then enabling, map and plot are refreshed as after an
					// edit.
					setDisable();
					//update map
					setMap();
					//update plot
					can_plot.repaint();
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
						if (f != null) f.close();
					}
					catch (IOException e) {
					}
				}
			}
		}
		//buttons
		if (immedSrc.equals(btn_std) && eventObj instanceof Integer) {
			// Codes from the standard button bar: 8 applies the map and closes, 2 closes without
			// applying, 8388608 opens the load dialog and 2048 the save dialog; other codes are
			// ignored.
			switch((Integer)eventObj) {
				case 8 : {
					//demo mode
					if (XxapIpr.isDemoMode(true) ||
						XxapIpr.isLiteMode(true) || 
						XxapIpr.isLtdMode(true) 
						) return;
					synchronized (this) {
						// map may be null here, so a null map is passed to the worker when mapping
						// is off.
						imagevorker.setMapZI(map);
					}
					//close this dialog
					dispose();
					break;
				}
				case 2 : {
					//close this dialog
					dispose();
					break;
				}
				case 8388608 : {
					synchronized (this) {
						if (dlg_load != null) {
							dlg_load.setVisible(true);
						}
						else {
							// Filters on the .set extension and starts in the system default
							// directory; the chosen file comes back through the Load branch above.
							dlg_load = new MuiFileInputDialog(
								this, this, 
								new Frase(this.getTitle()+
									xTcs()+
									MuiFileInputDialog.xltMesgLoad),
								this.getScriptTitle()+
									eTcs()+
									MuiFileInputDialog.engMesgLoad,
								MuiFileInputDialog.xltMesgFileName,	
								MuiFileInputDialog.engMesgFileName,
								0,
								"Load", ".set", null, MuiSystem.theDefaultDirectory,
								65536);
						}
					}
					break;
				}
				case 2048 : {
					synchronized (this) {
						if (dlg_save != null) {
							dlg_save.setVisible(true);
						}
						else {
							dlg_save = new MuiFileInputDialog(
								this, this, 
								new Frase(this.getTitle()+
									xTcs()+
									MuiFileInputDialog.xltMesgSave),
								this.getScriptTitle()+
									eTcs()+
									MuiFileInputDialog.engMesgSave,
								MuiFileInputDialog.xltMesgFileName,	
								MuiFileInputDialog.engMesgFileName,
								1,
								"Save", ".set", null, MuiSystem.theDefaultDirectory, 
								65536);
						}
					}
					break;
				}
				default: {
					break;
				}
			}
		}
	}
	
	/**
	 * Renders the Z-to-I curve of dialog.map into a 160x120 plot on each paint, sampling every Z
	 * value. The pixels are then drawn through an AWT image, or straight into a Windows device
	 * context.
	 */
	class MapZICanvas extends MuiCanvas  {
		AnalyzeMapZIDialog dialog;
		Jpximage plotimage = new Jpximage();
		Jpxip8plot2d plot = new Jpxip8plot2d();

		public MapZICanvas(AnalyzeMapZIDialog dialog) {
			this.dialog = dialog;
			this.setSize(160, 120);
		}
		/**
		 * Paints without clearing first, and does nothing while the display is frozen.
		 */
		public void update(Graphics g) {
			if (MuiAWT.isDisplayFrozen()) return;
			paint(g);
		}
		public void paint(Graphics g) {
			if (MuiAWT.isDisplayFrozen()) return;
			JpixelMem impixels = null;
			JpixelMem plotpixels = null;
			Jpximage xim = null;
			Jpximage plotxim = null;
			WinHDC hdc = null;
			try {
				//array to plot
				xim = dialog.imageobj.getRawPximage(0, 0);
				// One sample per possible Z value: with a mask of 255 there are 256 samples for Z
				// = 0..255. With no map each sample is Z itself, which gives the identity line.
				Jpxy panoff = new Jpxy(
					IntX.mask(xim.d.i_bitsused) + 1, 1);//number of samples
				float[] ival = new float [panoff.x];
				for (int i=0; i<panoff.x; i++) {
					if (dialog.map == null) ival[i] = i;
					else {
						ival[i] = (float)dialog.map.mapZtoI(i);
					}
				}
				//array to destination 
				plotxim = new Jpximage();
				// The curve goes into a one-row image of panoff.x samples, so the plot routines
				// treat it as a single series.
				plotpixels = new JpixelMem(16,
					panoff.x);
				plotxim.pximage_memory3(plotpixels.getAdrs(), plotpixels.getSize(), 
					panoff, 0, 16, 0,
					1, 1,
					0, 0F, 0F, 0);
				plotxim.ioset(0, 16, 1);
				plotxim.iorite_float(0, ival, panoff.x, 0, 0);
				// Ordinate range: with no map it is 0..samples-1, for example 0..255, matching the
				// identity values; otherwise the map reports its own range over the image.
				double[] mapminmax = null;
				if (dialog.map == null) {
					mapminmax = new double [2];
					mapminmax[0] = 0;
					mapminmax[1] = panoff.x - 1;
				}
				else {
					mapminmax = dialog.map.mapZtoIMinMax(xim);
				}
				//pixel memory to plot
				Jpxy plotpanoff = new Jpxy(this.size().width, this.size().height);
				impixels = new JpixelMem(1,
					plotpanoff.x * plotpanoff.y * 3);//size
				plotimage.pximage_memory3(impixels.getAdrs(), impixels.getSize(), 
					plotpanoff, 0, 1, 
					8,
					3, 3,
					0, 0F, 0F, 0);
				//display config
				plot.ordscale =  0;
				plot.ordmax = new RefFlintVar(mapminmax[1]); 
				plot.ordmin = new RefFlintVar(mapminmax[0]); 
				plot.ordaxtickmodulus = new RefFlintVar(0L); 
				plot.ordaxtickmodauto = 1; 
				plot.ordaxnameinline = 1; 
				plot.ordaxlabel = 3; 
				plot.ordaxname = dialog.map == null || dialog.map.getUnits().length() == 0 ? 
					"I" : dialog.map.getUnits();
				plot.abscompress = 0; 
				plot.absaxtickmodulus = new RefFlintVar(0L); 
				plot.absaxtickmodauto = 1; 
				plot.absaxnameinline = 1; 
				plot.absaxlabel = 3; 
				plot.absaxname = "Z";
				plot.plotgraphtype = 0;
				plot.axreticle = 5; 
				// Frame colors follow the canvas background, and the plot area is black with a
				// white curve.
				plot.atrbback = AwtX.toBGR(this.getBackground(), 8);  
				plot.atrbaxis = AwtX.toBGR(this.getBackground().darker(), 8);  
				plot.atrblabel = AwtX.toBGR(this.getBackground().darker(), 8);  
				plot.atrbplotback = AwtX.toBGR(Color.black, 8);
				plot.atrbreticle = AwtX.toBGR(Color.darkGray, 8);
				plot.atrbplot = AwtX.toBGR(Color.white, 8); 
				//draw frame, reticle
				Jpxipl2.pxip8_plot2d0(null/*prog*/, plotxim, plotimage, plot); 
				//draw plot content
				Jpxipl2.pxip8_plot2d2(null/*prog*/, plotxim, plotimage, plot); 
				plotimage.xwind(null/*prog*/, 115);
				// Stops before drawing once the application is shutting down; finally still frees
				// the buffers.
				if (XXAP.isShutDown()) return; 
				//target display setup: offscreen?
				if (XXAP.getAPIVector()[0] == 'a' ||
					!WinPeer.isWindows()) {
					//display offscreen image
					MemoryImageSource src = 
						JpximageAwtGlue.createMemoryImageSource(plotimage);
					g.drawImage(this.createImage(src), 0, 0, null);
				}
				else {
					//target display setup: windows
					long panelHWnd = dialog.gethWnd();
					// Nothing is drawn while the dialog window is minimized or hidden.
					if (WinPeer.IsIconic(panelHWnd) || 
						!WinPeer.IsVisible(panelHWnd)) {
						//don't draw
					}
					else {
						// Draws into the canvas's own window. If that handle fails, it draws into
						// the dialog's window, shifted by the canvas offset: a canvas at (10,20)
						// gets the window (10,20)-(170,140).
						try {
							//try canvas hwnd
							hdc = new WinHDC(gethWnd(), 1, true);
							Jpxipl.pxio8_GDIDisplay(null,//prog
								plotimage, null,
								0,//mapflag
								49, 
								0, 0,//origin (x,y)
								hdc.getHDC(), 
								new Jpxywindow(0, 0, plotpanoff.x, plotpanoff.y),
								null, null);
						}
						catch (WinPeerException e_wpe) {
							//fall back to the dialog's hwnd
							hdc = new WinHDC(dialog.gethWnd(), 2, true);
							//draw b/w origin, extent coords						
							Point canvashift = AwtX.getLocationOnWindow(dialog.gethWnd(), this);
							Jpxipl.pxio8_GDIDisplay(null,//prog
								plotimage, null,
								0,//mapflag
								49, 
								0, 0,//origin (x,y)
								hdc.getHDC(), 
								new Jpxywindow(canvashift.x, 
									canvashift.y, 
									plotpanoff.x + canvashift.x, 
									plotpanoff.y + canvashift.y),
								null, null);
						}
					}
				}
			}
			catch (WinPeerException e) {
				ErrLog.post(dialog, e);
			}
			catch (JpxerrnoException e) {
				ErrLog.post(dialog, e);
			}
			catch (IllegalComponentStateException e) {
				//ignore
			}
			catch (OutOfMemoryError e) {
				ErrLog.post(this, e);
			}
			finally {
				// Native buffers, the device context and both images are released on every path,
				// including the early return.
				if (impixels != null) impixels.free();
				if (plotpixels != null) plotpixels.free();
				if (hdc != null) hdc.free();
				if (xim != null) xim.destruct();
				if (plotxim != null) plotxim.destruct();
			}
		}
	};
	
	//========================
	// Methods: ImageVatcher
	//========================
	public void eventFromImageObj(ImageObj sourceimage, 
		ImageObjEvent event, int bufferid) {
		// Any of these event flag bits closes the dialog, which also stores parms through dispose.
		if ((event.flags & (0x100 | 
							0x800 | 
							0x40) ) != 0) {
			//close this dialog
			dispose();
		}
	}
	/**
	 * Viewer events are ignored.
	 */
	public void eventFromImageViewer(ImageObj sourceimage, 
		ImageVorker imagevorker, 
		ImageObjEvent event, int bufferid) {
	}
}
