/*
 * Builds the controls of a 3D plot window and keeps a Plot3D2Parms object in step with them. Each
 * control starts from a field of parms. On every control action, getMuiInput copies all control
 * values back into parms and stores them with the keeper. The canvas is then repainted and
 * setDisable re-applies the rules for which controls are enabled. The displayed data is a
 * use-counted Plot3D2Data that setData swaps in, and every handout through getPlotData or
 * getPlotsData raises its count. As a PlotGenerator, the class exposes three panels by index, plot
 * images at a requested size, the canvas, and keyboard shortcuts that step the angle, height and
 * density or fill inputs.
 */
import java.awt.Canvas;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;

// Plot3D2 is the Java class MuiInputee for the Plot3DImage UI.
class Plot3D2 implements MuiInputee, PlotGenerator
{
	/**
	 * Window that owns the canvas; Plot3D2Canvas uses it to find the native window handle when
	 * painting.
	 */
	MuiWindow 		parent;

// Controls:
	MuiNumInput 	ni_yangle, ni_xangle;
	MuiNumInput		ni_linedens, ni_linefill;
    MuiNumInput		ni_zheight;
	MuiOnInput		on_onx, on_ony;
    MuiOnInput      on_colorize, on_axisframe;
	MuiDoxInput		dox_linemode, dox_graphtype;

	MuiOnInput		on_xautotick, on_yautotick, on_zautotick;
	MuiNumInput		ni_xtick, ni_ytick, ni_ztick;

	MuiTextInput[] 	txt_colorexp = new MuiTextInput[3];
	MuiTextInput[] 	txt_axislabel = new MuiTextInput[3];

    MuiOnInput		on_axlabeldefault;

    PickColor		pck_axis, pck_title, pck_axislabel,
    				pck_background, pck_data;

	MuiStdBtn		btn_std;
    MuiButton       btn_defaultcolor;


	Plot3D2Canvas	can_plot;

    MuiPanel			pan_mode, pan_color, pan_label;

	/**
	 * The one parameter set that every control starts from and that getMuiInput overwrites.
	 * Plot3D2Canvas reads this field directly on each paint, so a repaint picks up whatever
	 * getMuiInput last stored.
	 */
	Plot3D2Parms	parms;

	/**
	 * Starts as an empty Plot3D2Data with no image, so the canvas paints nothing until setData
	 * supplies real data.
	 */
	Plot3D2Data		plotdata = new Plot3D2Data();

	/**
	 * params must be non-null, since its indexOf is called before anything else. The order of
	 * steps matters: controls read parms, setDisable needs every control it toggles, and the
	 * panels add the control fields, so building them earlier would add nulls.
	 */
	public Plot3D2 (MuiWindow parent, String params)
	{	this.parent = parent;

		parms = Plot3D2Parms.getKeeperCopy();

        // A "Density1" option presets density 1 and density mode before any control is built, so
        // the controls open showing those values.
        if	(params.indexOf("Density1") >= 0)
        {
        	parms.linedensity = 1;
        	parms.linemode    = 100;
        }

		MoiFrases frases = new MoiFrases(getClass());

		// Rotation is limited to -360..360 degrees, shown with one decimal and stepped by 1 per
		// increment; ni_xangle below uses the same settings.
		ni_yangle = new MuiNumInput (
				this, frases,
				"Rotation, About Y", null,
				new RefDblVar(parms.yangle),
				new MoiConstraintDbl(-360., 360.),
				new MoiStrDbl(102 /* 'f' */, 1, MuiStyle.intWidth),
				new MoiIncDecDbl(1.),
				MuiStyle.intWidth, 4259872);
		ni_yangle.setUnits (frases, "deg.");

		ni_xangle = new MuiNumInput (
				this, frases,
				"Rotation, About X", null,
				new RefDblVar(parms.xangle),
				new MoiConstraintDbl(-360., 360.),
				new MoiStrDbl(102 /* 'f' */, 1, MuiStyle.intWidth),
				new MoiIncDecDbl(1.),
				MuiStyle.intWidth, 4259872);
		ni_xangle.setUnits (frases, "deg.");

		ni_linedens = new MuiNumInput (
				this, frases,
				"Image Density", "Plot Density",
				new RefIntVar(parms.linedensity),
				new MoiConstraintLong(1L, Integer.MAX_VALUE),
				new MoiStrLong(10),
				new MoiIncDecLong(1L),
				MuiStyle.intWidth, 4259872);

		// The stored fill value is limited to 1..1000 and is shown with the "%" unit.
		ni_linefill = new MuiNumInput (
				this, frases,
				"Plot Fill", null,
				new RefIntVar(parms.linefill),
				new MoiConstraintLong(1L, 1000L),
				new MoiStrLongScale(1, 10.),
				new MoiIncDecLong(10L),
				MuiStyle.intWidth, 4259872);
		ni_linefill.setUnits (frases, "%");

		ni_zheight = new MuiNumInput (
				this, frases,
				"Plot Z Height", null,
				new RefIntVar(parms.zplotheight),
				new MoiConstraintLong(1L, 10000L),
				new MoiStrLong(10),
				new MoiIncDecLong(1L),
				MuiStyle.intWidth, 4259872);

		// Each item value is written into linemode: 102 selects Plot Fill and 100 selects Image
		// Density. setDisable and keyPressed branch on exactly these two values.
		dox_linemode = new MuiDoxInput (
				this, new RefIntVar(parms.linemode),
				-1,
				true, 0);
		dox_linemode.addItem (
				frases, "Use",	"Use Plot Fill", 102 /*(int)'f'*/, true);
		dox_linemode.addItem (
				frases, "Use",	"Use Image Density", 100, true);

		on_onx = new MuiOnInput (
				this, new RefIntVar(parms.onx),
				-1,
				1,
				frases, "Curves along X", true, true,
				48);

		on_ony = new MuiOnInput (
				this, new RefIntVar(parms.ony),
				-1,
				1,
				frases, "Curves along Y", true, true,
				48);

		on_colorize = new MuiOnInput (
				this, new RefIntVar(parms.colorize),
				-1,
				1,
				frases, "Colorize Z", true, true,
				48);

		on_axisframe = new MuiOnInput (
				this, new RefIntVar(parms.axisframe),
				-1,
				1,
				frases, "Show Axis", true, true,
				48);

		on_axlabeldefault = new MuiOnInput (
				this, new RefIntVar(parms.axlabeldefault),
				-1,
				1,
				frases, "Legends: Default", true, true,
				48);

		txt_axislabel[0] = new MuiTextInput (
				this, frases,
				"X Axis Legend",
				new RefStringVar(parms.axislabelexplicit[0]),
				MuiStyle.intWidth, true, 40);

		txt_axislabel[1] = new MuiTextInput (
				this, frases,
				"Y Axis Legend",
				new RefStringVar(parms.axislabelexplicit[1]),
				MuiStyle.intWidth, true, 40);

		txt_axislabel[2] = new MuiTextInput (
				this, frases,
				"Z Axis Legend",
				new RefStringVar(parms.axislabelexplicit[2]),
				MuiStyle.intWidth, true, 40);

		txt_colorexp[0] = new MuiTextInput (
				this, frases,
				"Z Colorization, Red",
				new RefStringVar(parms.colorexp[0]),
				MuiStyle.intWidth, true, 32);

		txt_colorexp[1] = new MuiTextInput (
				this, frases,
				"Z Colorization, Grn",
				new RefStringVar(parms.colorexp[1]),
				MuiStyle.intWidth, true, 32);

		txt_colorexp[2] = new MuiTextInput (
				this, frases,
				"Z Colorization, Blu",
				new RefStringVar(parms.colorexp[2]),
				MuiStyle.intWidth, true, 32);

		pck_axis = new PickColor (
				this, frases, "Axis Color", null,
				parms.axiscolor, true, 32);

		pck_axislabel = new PickColor (
				this, frases, "Label Color", null,
				parms.axislabelcolor, true, 32);

		pck_background = new PickColor (
				this, frases, "Background Color", null,
				parms.backgroundcolor, true, 32);


		pck_data = new PickColor (
				this, frases, "Data Color", null,
				parms.datacolor, true, 32);

		pck_title = new PickColor (
				this, frases, "Title Color", null,
				parms.titlecolor, true, 32);

		// The tick variable is cloned, so the control starts on its own object rather than the one
		// in parms. getMuiInput later assigns the control's variable back into parms.xticks. Both
		// limits are 0..Integer.MAX_VALUE; the integer form shows as a plain number and the real
		// form with two decimals.
		ni_xtick = new MuiNumInput (
				this, frases,
				"X Tick Interval", null,
				(RefFlintVar)parms.xticks.clone(),
				new MoiConstraintFlint (
						new MoiConstraintLong(0L, Integer.MAX_VALUE),
						new MoiConstraintDbl(0., (double)Integer.MAX_VALUE)),
				new MoiStrFlint (
						new MoiStrLong (10),
						new MoiStrDbl (102 /*(int)'f'*/, 2, MuiStyle.intWidth)),
				new MoiIncDecFlint (
						new MoiIncDecLong (1L),
						new MoiIncDecDbl (1.)),
				MuiStyle.intWidth, 4259872);

		ni_ytick = new MuiNumInput (
				this, frases,
				"Y Tick Interval", null,
				(RefFlintVar)parms.yticks.clone(),
				new MoiConstraintFlint (
						new MoiConstraintLong(0L, Integer.MAX_VALUE),
						new MoiConstraintDbl(0., (double)Integer.MAX_VALUE)),
				new MoiStrFlint (
						new MoiStrLong (10),
						new MoiStrDbl (102 /*(int)'f'*/, 2, MuiStyle.intWidth)),
				new MoiIncDecFlint (
						new MoiIncDecLong (1L),
						new MoiIncDecDbl (1.)),
				MuiStyle.intWidth, 4259872);

		ni_ztick = new MuiNumInput (
				this, frases,
				"Z Tick Interval", null,
				(RefFlintVar)parms.zticks.clone(),
				new MoiConstraintFlint (
						new MoiConstraintLong(0L, Integer.MAX_VALUE),
						new MoiConstraintDbl(0., (double)Integer.MAX_VALUE)),
				new MoiStrFlint (
						new MoiStrLong (10),
						new MoiStrDbl (102 /*(int)'f'*/, 2, MuiStyle.intWidth)),
				new MoiIncDecFlint (
						new MoiIncDecLong (1L),
						new MoiIncDecDbl (1.)),
				MuiStyle.intWidth, 4259872);


		on_xautotick = new MuiOnInput (
				this, new RefIntVar(parms.xautoticks),
				-1,
				1,
				frases, "X AutoTick", true, true,
				48);

		on_yautotick = new MuiOnInput (
				this, new RefIntVar(parms.yautoticks),
				-1,
				1,
				frases, "Y AutoTick", true, true,
				48);

		on_zautotick = new MuiOnInput (
				this, new RefIntVar(parms.zautoticks),
				-1,
				1,
				frases, "Z AutoTick", true, true,
				48);

        // Handled in muiAction, where it resets only the three colorization expressions.
        btn_defaultcolor = new MuiButton (this, frases,
                "Default", "Default Colorization", 0, 131072);

		// Writes 0 into graphtype for a line plot and 115 for a scatter plot.
		dox_graphtype = new MuiDoxInput (
				this, new RefIntVar(parms.graphtype),
				-1,
				true, 48);
		dox_graphtype.addItem (
				frases, "Line Plot",	0, true);
		dox_graphtype.addItem (
				frases, "Scatter Plot",	115, true);


		// Sets the initial enabled state from the starting parms, so, for example, the axis legend
		// fields start disabled when default legends are on.
		setDisable();

		// The same object is passed both as the Plot3D2 whose parms and data are painted and as
		// the notifee.
		can_plot = new Plot3D2Canvas (this, this, parent);	// Setup GDI version of plot image.

		// The panels must be built after every control, because their constructors add those
		// controls as children.
		pan_mode  = new ModePanel();
		pan_color = new ColorPanel();
		pan_label = new LabelPanel();
	}

	/**
	 * Disposes the canvas and calls destruct on the data currently held; a null check guards each
	 * step.
	 */
	public void destruct()
	{	if	(can_plot != null)
		{	can_plot.dispose();
		}
		if	(plotdata != null)
			plotdata.destruct();
	}

//------------------------------------------------------------------------------
// Update the Plot3D2 Parameters from the MUI inputs.
//------------------------------------------------------------------------------
	private void setConstraints(Jpximage image)
	{	getMuiInput();
		// Currently don't need to manually set anything.
	}

//------------------------------------------------------------------------------
// Set the Plot3D2 Parameters from MUI Inputs and save them to the keeper.
//------------------------------------------------------------------------------
	private void getMuiInput()
	{
		// The tick settings are copied as variable objects, while every other setting below is
		// read out as a plain value.
		parms.xticks = (RefFlintVar)ni_xtick.getTheVar();
		parms.yticks = (RefFlintVar)ni_ytick.getTheVar();
		parms.zticks = (RefFlintVar)ni_ztick.getTheVar();

		parms.colorexp[0] = ((RefString)txt_colorexp[0].getTheVar()).get();
		parms.colorexp[1] = ((RefString)txt_colorexp[1].getTheVar()).get();
		parms.colorexp[2] = ((RefString)txt_colorexp[2].getTheVar()).get();

		parms.axislabelexplicit[0] = ((RefString)txt_axislabel[0].getTheVar()).get();
		parms.axislabelexplicit[1] = ((RefString)txt_axislabel[1].getTheVar()).get();
		parms.axislabelexplicit[2] = ((RefString)txt_axislabel[2].getTheVar()).get();

		parms.axiscolor = pck_axis.getColor();
		parms.titlecolor = pck_title.getColor();
		parms.axislabelcolor = pck_axislabel.getColor();
		parms.backgroundcolor = pck_background.getColor();
		parms.datacolor = pck_data.getColor();

		parms.yangle            = ((RefDbl)ni_yangle.getTheVar()).get();
		parms.xangle            = ((RefDbl)ni_xangle.getTheVar()).get();
		parms.linedensity       = ((RefInt)ni_linedens.getTheVar()).get();
		parms.linefill       = ((RefInt)ni_linefill.getTheVar()).get();
		parms.zplotheight       = ((RefInt)ni_zheight.getTheVar()).get();

		parms.onx = on_onx.getTheVar().get();
		parms.ony = on_ony.getTheVar().get();
		parms.colorize    = on_colorize.getTheVar().get();
		parms.axisframe   = on_axisframe.getTheVar().get();
		parms.axlabeldefault = on_axlabeldefault.getTheVar().get();

		parms.xautoticks = on_xautotick.getTheVar().get();
		parms.yautoticks = on_yautotick.getTheVar().get();
		parms.zautoticks = on_zautotick.getTheVar().get();

		parms.linemode    = dox_linemode.getTheVar().get();
		parms.graphtype   = dox_graphtype.getTheVar().get();

		// Runs on every control action, so each change is saved at once rather than when the
		// window closes.
		Plot3D2Parms.setKeeper(parms);
	}

	/**
	 * Only reads parms, so it must run after getMuiInput when it should reflect fresh control
	 * values.
	 */
	private void setDisable()
	{
		// Disable Axis Labels if default is selected.
		txt_axislabel[0].setActive(
				parms.axlabeldefault == 0,
				0 );
		txt_axislabel[1].setActive(
				parms.axlabeldefault == 0,
				0 );
		txt_axislabel[2].setActive(
				parms.axlabeldefault == 0,
				0 );

		// Disable Tick Intervals if automatic ticks are selected.
		ni_xtick.setActive(
				parms.xautoticks == 0,
				0 );
		ni_ytick.setActive(
				parms.yautoticks == 0,
				0 );
		ni_ztick.setActive(
				parms.zautoticks == 0,
				0 );

		// Disable Colorization expressions if Colorize option is not checked.
		txt_colorexp[0].setActive(
				parms.colorize == 1,
				0 );
		txt_colorexp[1].setActive(
				parms.colorize == 1,
				0 );
		txt_colorexp[2].setActive(
				parms.colorize == 1,
				0 );


		// Only the input that matches the chosen mode is editable. A linemode of 102 enables fill
		// and 100 enables density; any other value disables both.
		ni_linefill.setActive(
				parms.linemode == (int)'f',
				0 );
		ni_linedens.setActive(
				parms.linemode == 100,
				0 );

		// Disable Data Color if Colorize option is checked.
		pck_data.setActive(
				parms.colorize != 1,
				0 );
}

	@Override
	public void muiAction (Object source, Object arg1, Object arg2)
	{
        // The local parms holds defaults and shadows the field, so this.parms is named explicitly.
        // The defaults go into both the parameters and the text inputs. Source is then rewritten
        // to a text input so the MuiInput branch below reads them back, saves, repaints and
        // updates enabled states.
        if	(source == btn_defaultcolor)
        {	Plot3D2Parms parms = new Plot3D2Parms();
        	this.parms.colorexp[0] = parms.colorexp[0];
        	this.parms.colorexp[1] = parms.colorexp[1];
        	this.parms.colorexp[2] = parms.colorexp[2];
        	txt_colorexp[0].updateVar(this.parms.colorexp[0]);
        	txt_colorexp[1].updateVar(this.parms.colorexp[1]);
        	txt_colorexp[2].updateVar(this.parms.colorexp[2]);
        	source = txt_colorexp[0];
        }
		// Any input may change a toggle or mode that setDisable depends on, so it is re-run here.
		// Color pickers only change colors, so that branch skips it.
		if	(source instanceof MuiInput)
		{	getMuiInput();
			can_plot.repaint();
			setDisable();
		}
		else if	(source instanceof PickColor)
		{	getMuiInput();
			can_plot.repaint();
		}
	}

	/**
	 * The new data is counted up before the old data is counted down. If the same object is passed
	 * again, its count goes up then down and never drops to zero in between. With sync true, the
	 * canvas paints at once on the calling thread; otherwise a repaint is queued.
	 */
	public void setData(boolean sync, Plot3D2Data plotdata)
	{	plotdata.incuse();
   		Plot3D2Data plotdata2 	= this.plotdata;
		this.plotdata 			= plotdata;
		plotdata2.decuse();

    	if	(sync)
    		can_plot.syncPaint();
    	else
    		can_plot.repaint();
	}

	/**
	 * The Controls/Format tab, returned by getPanel(0).
	 */
	class ModePanel extends MuiPanel
	{
		public ModePanel()
		{	super(new GridBagLayout());

			AwtX.gridBagAdd(this, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					ni_yangle);
			AwtX.gridBagAdd(this, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					ni_xangle);
			AwtX.gridBagAdd(this, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					ni_zheight);
			AwtX.gridBagAdd(this, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					ni_linedens);
			AwtX.gridBagAdd(this, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					ni_linefill);
			// Puts the "Use Image Density" choice (item 100) in column 1, row 3, and the "Use Plot
			// Fill" choice (item 102) in row 4. The order of the earlier adds decides which inputs
			// share these rows.
			AwtX.gridBagAdd(this, 1, 3, 1, 1,
					GridBagConstraints.EAST,
					dox_linemode.getComponent1(100, -1));
			AwtX.gridBagAdd(this, 1, 4, 1, 1,
					GridBagConstraints.EAST,
					dox_linemode.getComponent1(102, -1));
			AwtX.gridBagAdd(this, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					on_onx);
			AwtX.gridBagAdd(this, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					on_ony);
			AwtX.gridBagAdd(this, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					dox_graphtype);

			setSize(100, 100);
		}
	}

	/**
	 * The Controls/Color tab, returned by getPanel(1), holding the color pickers, the colorize
	 * toggle with its three expressions, and the reset button.
	 */
	class ColorPanel extends MuiPanel
	{
		public ColorPanel()
		{	super(new GridBagLayout());

			AwtX.gridBagAdd(this, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					pck_axis);
			AwtX.gridBagAdd(this, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					pck_axislabel);
			AwtX.gridBagAdd(this, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					pck_background);

			AwtX.gridBagAdd(this, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					pck_data);
			AwtX.gridBagAdd(this, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					on_colorize, MuiStyle.getScaledVerticalInsets());
			AwtX.gridBagAdd(this, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					txt_colorexp[0]);
			AwtX.gridBagAdd(this, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					txt_colorexp[1]);
			AwtX.gridBagAdd(this, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					txt_colorexp[2]);
			AwtX.gridBagAdd(this, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					btn_defaultcolor, MuiStyle.getScaledVerticalInsets(25));
		}
	}

	/**
	 * The Controls/Label tab, returned by getPanel(2), holding axis frame, legend and tick
	 * interval controls.
	 */
	class LabelPanel extends MuiPanel
	{
		public LabelPanel()
		{	super(new GridBagLayout());

			AwtX.gridBagAdd(this, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					on_axisframe);
			AwtX.gridBagAdd(this, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					on_axlabeldefault);
			AwtX.gridBagAdd(this, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					txt_axislabel[0]);
			AwtX.gridBagAdd(this, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					txt_axislabel[1]);
			AwtX.gridBagAdd(this, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					txt_axislabel[2]);

			AwtX.gridBagAdd(this, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					ni_xtick);
			AwtX.gridBagAdd(this, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					ni_ytick);
			AwtX.gridBagAdd(this, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					ni_ztick);

			AwtX.gridBagAdd(this, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					on_xautotick);
			AwtX.gridBagAdd(this, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					on_yautotick);
			AwtX.gridBagAdd(this, 0, -1, 1, 1,
					GridBagConstraints.EAST,
					on_zautotick);

		}
	}

	//--------------------------------------------------------------------------
	//  PlotGenerator Interface
	//--------------------------------------------------------------------------
		public Container getPanel(int ii)
		{	switch	(ii)
			{	case 0  :	return pan_mode;
				// Indexes 0..2 match the labels returned by getPanelLabel; any other index gives
				// null.
				case 1  :	return pan_color;
				case 2  :	return pan_label;

				default :	return 	null;
			}
		}

		public String getPanelLabel(int ii)
		{	switch	(ii)
			{	case 0  :	return "Controls/Format";
				case 1  :	return "Controls/Color";
				case 2  :	return "Controls/Label";

				default :	return 	null;
			}
		}

		@Override
		public Jpximage getPlotImage (int dim0, int dim1)
				throws JpxerrnoException
		{
			// Builds an image at the requested size from the current parms and data, with no abort
			// handle. Plot3D2Canvas does the same at its own size.
			return new Plot3D2Image(
					null, parms, plotdata, new Jpxy(dim0, dim1));
		}

		@Override
		public PlotData getPlotData()
			{	plotdata.incuse();
				return plotdata;
			} // This increases the user count.

		@Override
		public PlotData[] getPlotsData()
			{	plotdata.incuse();
				PlotData[] array = new PlotData[1];
				array[0] = plotdata;
				return array;
			} // This increases the user count.

		@Override
		public Canvas getCanvas()
			{	return can_plot;
			}

		public void keyPressed(KeyEvent event)
		{	switch (event.getKeyCode())
			{
				// Page Up and Page Down step the Z height by passing right and left to its inc/dec
				// handler, so holding a modifier has the same effect as it would on that input.
				case KeyEvent.VK_PAGE_UP	:
					ni_zheight.applyIncDecKey(
							KeyEvent.VK_RIGHT, event.getModifiers());
					break;
				case KeyEvent.VK_PAGE_DOWN	:
					ni_zheight.applyIncDecKey(
							KeyEvent.VK_LEFT, event.getModifiers());
					break;

				// Horizontal arrows rotate about X and vertical arrows rotate about Y, with the
				// key code passed through unchanged.
				case KeyEvent.VK_LEFT  :
				case KeyEvent.VK_RIGHT :
				case KeyEvent.VK_KP_LEFT :
				case KeyEvent.VK_KP_RIGHT:
					ni_xangle.applyIncDecKey(
							event.getKeyCode(), event.getModifiers());
					break;

				case KeyEvent.VK_UP    :
				case KeyEvent.VK_DOWN  :
				case KeyEvent.VK_KP_UP   :
				case KeyEvent.VK_KP_DOWN :
					ni_yangle.applyIncDecKey(
							event.getKeyCode(), event.getModifiers());
					break;

				case KeyEvent.VK_SUBTRACT:
				case KeyEvent.VK_MINUS   :
						// Minus lowers density when linemode is 100 and lowers fill for any other
						// mode, so the key acts on whichever input setDisable left enabled when
						// the mode is 102.
						if	(parms.linemode == 100)
							ni_linedens.applyIncDecKey(
									KeyEvent.VK_LEFT, event.getModifiers());
						else
							ni_linefill.applyIncDecKey(
									KeyEvent.VK_LEFT, event.getModifiers());
						break;

				case KeyEvent.VK_ADD     :
				case KeyEvent.VK_PLUS    :
						// Plus mirrors the minus case, raising density or fill by passing right to
						// the same handler.
						if	(parms.linemode == 100)
							ni_linedens.applyIncDecKey(
									KeyEvent.VK_RIGHT, event.getModifiers());
						else
							ni_linefill.applyIncDecKey(
									KeyEvent.VK_RIGHT, event.getModifiers());
						break;
			}
		}
}
