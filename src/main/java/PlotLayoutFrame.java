/*
 * Hosts a plot in a dialog window with a menu bar, a display area and a switchable options panel
 * on its right, and offers saving, printing and data export of that plot. The PlotGenerator
 * supplies the canvas, redrawn images and raw PlotData. The three nested dialogs read it and share
 * the frame's PlotLayoutParms, writing their choices back through PlotLayoutParms.setKeeper. Menu
 * selections arrive in muiAction and are matched by label in muiAction1, which either opens or
 * re-shows one dialog per kind, or flips the options area to a registered panel name. Closing a
 * dialog clears its field so the next request builds a fresh one, and disposing the frame disposes
 * every dialog still referenced.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.MenuShortcut;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
* Graphical user interface definition for output of a PlotGenerator to a window.
* An owner is specified for the PlotLayoutFrame.
* Depending on configuration, the window may include display panel and one or
* more options panels.
* An image can be saved to disk, or printed.
*/
class PlotLayoutFrame extends MuiDialog implements MuiInputee
{
	/**
	 * The three vectors are parallel: entries are appended together only for Controls and Stats
	 * panels, so index i of each describes the same panel.
	 */
	Vector optionPanelList = new Vector();		/* components */
	Vector optionPanelNames = new Vector();		/* their names */
	Vector optionPanelCorners = new Vector();	/* their corners */
	MuiMenu mi_controls;
	MuiMenu mi_stats;

	MuiMenu2Item mi_close;
	Component pan_option;
	Component pan_disp;
	/**
	 * Shared by every nested dialog, which reads its defaults here and writes its choices back.
	 */
	PlotLayoutParms parms;				/* saved settings */
	PlotGenerator plotgen;				/* plot producer */
	String xltMesgSaveData;
	String engMesgSaveData = "Save Data";

	/**
	 * Each dialog field holds at most one live dialog of its kind; null means the next menu
	 * request creates a new one.
	 */
	MuiDialog dlg_saveb;			/* blackboard save dialog box */
	MuiDialog dlg_savec;			/* clipboard save dialog box */
	MuiDialog dlg_savef;			/* disk save dialog box */
	MuiDialog dlg_print;			/* print dialog box */
	MuiDialog dlg_save;				/* image save dialog box */
	MuiFlip flp_option = null;				/* options panel placement */
	// menu bars

	final boolean useMenu2 = true;
	/**
	 * Menu bar placed by hand in doLayout across the top of the window.
	 */
	MuiMenu2Bar pan_m2bar = null;
	MuiMenu2 m2i_controls;
	MuiMenu2 m2i_stats;
	MuiMenu2 m2i_file;

	final boolean useSelfLayout = true;
	final boolean useDoorMenubar = false;

	/** Constructs a PlotLayoutFrame with owner and title. */
	public PlotLayoutFrame(MuiFrame owner, String title)
	{
		super(owner, title, false, 100);

		MoiFrases frases = new MoiFrases(getClass());

		// Starts from the kept copy of the settings, so formats, orientations and print windows
		// carry over between frames.
		parms = PlotLayoutParms.getKeeperCopy();

		xltMesgSaveData = frases.title(engMesgSaveData);

		pan_m2bar = new MuiMenu2Bar();

		m2i_file = new MuiMenu2(this, this, frases, "File");
		pan_m2bar.add(m2i_file);

		// The save, copy and print items exist only under these styles; otherwise the File menu
		// holds only Close and muiAction1 never receives those labels.
		if (XXAP.isXXAPStyle() || XXAP.isICASStyle() || XXAP.isWatchGuardStyle())
		{
			m2i_file.add(new MuiMenuItem(frases, "Save Graphics"));
			m2i_file.add(new MuiMenuItem(frases, "Save Data"));
			m2i_file.addSeparator();
			m2i_file.add(new MuiMenuItem(frases, "Copy Data to Clipboard"));
			m2i_file.add(new MuiMenuItem(frases, "Copy Data to Black Board"));

			m2i_file.addSeparator();
			m2i_file.add(new MuiMenuItem(frases, "Print Graphics", new MenuShortcut(KeyEvent.VK_P)));
			m2i_file.addSeparator();
		}

		m2i_file.add(new MuiMenuItem(frases, "Close"));


		m2i_controls = new MuiMenu2(this, this, frases, "Controls");
		pan_m2bar.add(m2i_controls);
		// Selecting None flips the options area back to the empty panel registered under the same
		// name below.
		m2i_controls.add(new MuiMenuItem(frases, "None"));
		m2i_controls.addSeparator();

		if (XXAP.guiExplicitCloseButton())
		{
			// mi_close stays null unless this button is added; addOptionPanel relies on that null
			// to skip its remove and re-add.
			pan_m2bar.add(mi_close = new MuiMenu2Item(this, this, frases, "Close"));
		}

		flp_option = new MuiFlip(true);
		// The None flip exists before any option panel, so setOptionPanel with "None" always finds
		// a target.
		flp_option.addFlip("None", new MuiPanel(null, Integer.MIN_VALUE, Integer.MIN_VALUE));
		swingAdd(flp_option);
	}

	/** Adds a PlotGenerator to the PlotLayoutFrame. */
	public void setPlotGenerator(PlotGenerator plotgen)
	{
		// Required before layout unless addDisplayPanel was called, since doLayout falls back to
		// this generator's canvas; the menu actions also check it for null.
		this.plotgen = plotgen;
	}

	/** Adds a display panel. */
	public void addDisplayPanel(Component pan)
	{
		// Once set, doLayout uses this boxed panel instead of the generator's canvas.
		pan_disp = new MuiBox1("", pan);
		swingAdd(pan_disp);
	}

	/** Adds an option panel, listed under the Controls or Stats menu. */
	public void addOptionPanel(Component pan, String nam, String corner)
	{
		// Keeps the text after the first slash, e.g. "Controls/Histogram" becomes "Histogram";
		// with no slash, indexOf gives -1 and the whole name is kept.
		String optionName = nam.substring(nam.indexOf("/") + 1);

		// Every panel gets a scrollable flip keyed by its short name, even when the prefix is
		// neither Controls nor Stats.
		flp_option.addFlip(optionName, new MuiBox1("", new MuiScrollPanel(pan)));

		MoiFrases frases = new MoiFrases(getClass());


		// Taking the Close button off and re-adding it after the new menu keeps it the last item
		// on the bar.
		if (mi_close != null) pan_m2bar.remove(mi_close);

		if (nam.startsWith("Controls"))
		{
			m2i_controls.add(new MuiMenuItem(frases, optionName));
			optionPanelNames.addElement(optionName);
		}
		else if (nam.startsWith("Stats"))
		{
			// The Stats menu is created by the first Stats panel, with its own None entry.
			if (m2i_stats == null)
			{
				m2i_stats = new MuiMenu2(this, this, frases, "Stats");
				m2i_stats.add(new MuiMenuItem(frases, "None"));
				pan_m2bar.add(m2i_stats);
			}
			m2i_stats.add(new MuiMenuItem(frases, optionName));

			optionPanelNames.addElement(optionName);
		}
		else
		{
			// Other prefixes get a flip but no menu item and no list entry, so no menu can select
			// them.
			if (mi_close != null) pan_m2bar.add(mi_close);
			return;
		}
		optionPanelList.addElement(pan);
		optionPanelCorners.addElement(corner);

		if (mi_close != null) pan_m2bar.add(mi_close);
	}

	/**
	 * Window width saved before it was widened for the options panel; 0 means no widening is in
	 * effect.
	 */
	private int widthPriorToOptionPanel = 0;

	/**
	 * Protected hook: a subclass returning false gives the menu bar zero height and zero bounds in
	 * doLayout.
	 */
	protected boolean dispMenubar()
	{
		return true;
	}

	/** Performs component layout on the PlotLayoutFrame. */
	@Override
	public void doLayout()
	{
		Dimension szme = getSize();
		Dimension szm2me = new Dimension(0, 0);
		Dimension szopme = new Dimension(0, 0);
		// flp_option is set in the constructor, so pan_option is only a fallback.
		Component pan_op = (flp_option != null) ? (Component) flp_option : pan_option;

		Component pan_display = (pan_disp != null) ? pan_disp : (Component) plotgen.getCanvas();

		if (useMenu2 && pan_m2bar != null && dispMenubar()) szm2me = pan_m2bar.getMinimumSize();

		if (pan_op != null) szopme = pan_op.getMinimumSize();

		// szme becomes the space left for the display: window minus insets, minus the options
		// width and the menu bar height.
		Insets ins = getInsets();
		szme.width -= ins.left + ins.right + szopme.width;
		szme.height -= ins.top + ins.bottom + szm2me.height;

		// Widens the window once when the options panel would squeeze the display, e.g. a 300 wide
		// window with insets 4+4 and a 200 wide panel leaves 92 < 200, so 300 is saved and the
		// width becomes the smaller of the screen work area and 2*200 + scroll corner + 8.
		if (szopme.width > 0 && szme.width < szopme.width)
		{
			if (widthPriorToOptionPanel == 0)
			{
				widthPriorToOptionPanel = getSize().width;
				setSize(Math.min(MuiAWT.getScreenWorkArea().width,
					2 * szopme.width + WinPeer.scrollCornerDim.width + ins.left + ins.right), getSize().height);
			}
		}
		else if (szopme.width == 0 && widthPriorToOptionPanel > 0)
		{
			// When the options panel reports zero width, the saved width is restored and the
			// marker cleared so a later panel can widen again.
			setSize(widthPriorToOptionPanel, getSize().height);
			widthPriorToOptionPanel = 0;
		}


		// Recomputed from getSize because the setSize calls above may have changed the window.
		Dimension szme2 = getSize();
		szme2.width -= ins.left + ins.right + szopme.width;
		szme2.height -= ins.top + ins.bottom + szm2me.height;

		pan_display.setBounds(ins.left, ins.top + szm2me.height, szme2.width, szme2.height);
		pan_display.doLayout();

		if (useMenu2 && pan_m2bar != null)
		{
			if (dispMenubar())
			{
				// The bar spans both the display and the options column.
				pan_m2bar.setBounds(ins.left, ins.top, szme2.width + szopme.width, szm2me.height);
				pan_m2bar.doLayout();
			}
			else
			{
				pan_m2bar.setBounds(0, 0, 0, 0);
			}
		}

		// Anchored to the right inner edge below the menu bar, with the same height as the
		// display.
		if (pan_op != null) pan_op.setBounds(getSize().width - ins.right - szopme.width, ins.top + szm2me.height, szopme.width, szme2.height);


		pan_display.repaint();
	}

	/**
	 * The visible flag is not used; the call only forces a fresh layout.
	 */
	void setMenubarPanel(boolean visible)
	{
		invalidate();
		doLayout();
	}

	/**
	 * Only the name is used: the flip shows the panel added under that name, and the container and
	 * corner arguments are ignored.
	 */
	void setOptionPanel(Container tt, String corner, String nam)
	{
		flp_option.setFlip(nam);
	}

	/** Callback routine. */
	@Override
	public void muiAction(Object id, Object idval1, Object idval2)
	{
		MuiWaitCursor cursor = null;

		synchronized (this)
		{
			// A dialog's close notice (null or a WindowEvent) clears whichever field holds it, so
			// the next menu choice builds a new dialog instead of re-showing a disposed one.
			if (id instanceof MuiDialog && (idval1 == null || idval1 instanceof WindowEvent))
			{
				if (id == dlg_save) dlg_save = null;

				if (id == dlg_savef) dlg_savef = null;

				if (id == dlg_savec) dlg_savec = null;

				if (id == dlg_saveb) dlg_saveb = null;

				if (id == dlg_print) dlg_print = null;

				return;
			}
		}


		try
		{
			// Script threads get no wait cursor; the finally block disposes it even if the action
			// throws.
			if (!MuiSystem.currentThreadIsScript()) cursor = new MuiWaitCursor(this, 100);

			muiAction1(id, idval1);
		}
		finally
		{
			if (cursor != null) cursor.dispose();
		}
	}

	public void muiAction1(Object id, Object a)
	{
		if ((id instanceof MuiMenu || id instanceof MuiMenuItem) && a instanceof String)
		{
			String item = (String) a;

			// Close is handled before taking the lock; dispose also disposes any open child
			// dialogs.
			if (item.equals("Close"))
			{
				dispose();
				return;
			}

			synchronized (this)
			{
				// The five dialog items share one rule: without a generator nothing happens, an
				// existing dialog is re-shown, otherwise a new one is built, which shows itself in
				// its constructor.
				if (item.equals("Save Graphics"))
				{
					if (plotgen == null) return;
					if (dlg_save != null)
					{
						dlg_save.setVisible(true);
						return;
					}
					dlg_save = new SaveDialog(this, plotgen);
				}
				else if (item.equals("Print Graphics"))
				{
					if (plotgen == null) return;
					if (dlg_print != null)
					{
						dlg_print.setVisible(true);
						return;
					}
					dlg_print = new PrintDialog(this, plotgen);
				}
				else if (item.equals("Save Data"))
				{
					if (plotgen == null) return;
					if (dlg_savef != null)
					{
						dlg_savef.setVisible(true);
						return;
					}
					dlg_savef = new SaveDataDialog(this, plotgen, item, 'f');
				}
				else if (item.equals("Copy Data to Black Board"))
				{
					if (plotgen == null) return;
					if (dlg_saveb != null)
					{
						dlg_saveb.setVisible(true);
						return;
					}
					dlg_saveb = new SaveDataDialog(this, plotgen, item, 'b');
				}
				else if (item.equals("Copy Data to Clipboard"))
				{
					if (plotgen == null) return;
					if (dlg_savec != null)
					{
						dlg_savec.setVisible(true);
						return;
					}
					dlg_savec = new SaveDataDialog(this, plotgen, item, 'c');
				}
				else if (item.equals("None"))
				{
					setOptionPanel((MuiPanel) null, null, "None");
				}
				else
				{
					// Any other label is looked up among the Controls and Stats names; the first
					// match wins and an unknown label does nothing.
					for (int i = 0; i < optionPanelNames.size(); i++)
					{
						if (((String) optionPanelNames.elementAt(i)).equals(item))
						{
							setOptionPanel((Container) optionPanelList.elementAt(i), (String) optionPanelCorners.elementAt(i), item);
							break;
						}
					}
				}
			}
			return;
		}

		synchronized (this)
		{
		}
	}

	/** Disposes of the PlotLayoutFrame. */
	@Override
	public void dispose()
	{
		// Every dialog still referenced is disposed before the frame itself.
		if (dlg_savec != null) dlg_savec.dispose();
		if (dlg_saveb != null) dlg_saveb.dispose();
		if (dlg_savef != null) dlg_savef.dispose();
		if (dlg_print != null) dlg_print.dispose();
		if (dlg_save != null) dlg_save.dispose();
		super.dispose();
	}

	/**
	 * Redraws the plot at a chosen size and writes it as an image file in the format held in
	 * parms.savemode, doing the work on a separate thread.
	 */
	class SaveDialog extends MuiDialog
			implements MuiInputee, Runnable
	{

		/**
		 * Non-null while a save runs, which blocks starting a second one.
		 */
		private Thread thrd = null;
		private PlotGenerator plotgen;
		private MuiStdBtn btn_std;
		private MuiFileInput fi_filename;
		private MuiDoxInput dox_op;
		private MuiNumInput ni_width;
		private MuiNumInput ni_height;
		private int savewidth, saveheight;

		/**
		 * May be null; then Cancel just closes the dialog and no abort control is shown.
		 */
		private Jpxabort abort = null;

		/**
		 * Set by button code 8 so the worker thread closes the dialog when it finishes.
		 */
		private boolean disposeAfterRun = false;

		public SaveDialog(PlotLayoutFrame owner, PlotGenerator plotgen)
		{
			super(owner, owner, owner.getTitle() + MuiDialog.eTcs() + "File Save", false, 100);

			MoiFrases frases = new MoiFrases(getClass());

			setSubTitle(owner, frases, "File Save");

			this.plotgen = plotgen;
			// The default redraw size is the canvas size when the dialog opens.
			savewidth = plotgen.getCanvas().getSize().width;
			saveheight = plotgen.getCanvas().getSize().height;

			abort = XxapIpr.aJpxabort(this);

			fi_filename = new MuiFileInput(this, this, new RefStringVar(""), frases, "File Name", null, frases, "Plot Save", true, MuiStyle.strWidth, 0, 1, 0, getMuiFileType(), MuiSystem.theDefaultDirectory);

			// Formats are stored as character codes, which getMuiFileType, setFromSuffix and run
			// all switch on.
			dox_op = new MuiDoxInput(this, new RefIntVar(parms.savemode), -1,
				true, 0);
			dox_op.addItem(frases, "BMP", (int) 'B', true);
			dox_op.addItem(frases, "JPEG/JFIF", (int) 'J', true);
			if (XXAP.okCustomized("ShowPCXSupport"))
			{
				dox_op.addItem(frases, "PCX", (int) 'P', true);
			}
			if (XXAP.okCustomized("ShowTGASupport"))
			{
				dox_op.addItem(frases, "Targa (TGA)", (int) 'G', true);
			}
			dox_op.addItem(frases, "TIFF", (int) 'T', true);


			// Width and height are limited to 1 through Integer.MAX_VALUE.
			ni_width = new MuiNumInput(this, frases, "Redraw to Width", null, new RefIntVar(savewidth),
				new MoiConstraintLong((long) 1, (long) Integer.MAX_VALUE), new MoiStrLong(10), new MoiIncDecLong(1L),
				MuiStyle.intWidth, 4259840);

			ni_height = new MuiNumInput(this, frases, "Redraw to Height", null, new RefIntVar(saveheight),
				new MoiConstraintLong((long) 1, (long) Integer.MAX_VALUE), new MoiStrLong(10), new MoiIncDecLong(1L),
				MuiStyle.intWidth, 4259840);

			// The style decides whether a name can be typed; if not, the field is left out of the
			// layout and run asks through a file dialog.
			if (MuiStyle.allowFileBrowselessEntry())
			{
				btn_std = new MuiStdBtn(this, 11);
			}
			else
			{
				btn_std = new MuiStdBtn(this, 10);
			}

			MuiBoxN pan_opt = new MuiBoxN(frases, "Options", new GridBagLayout());
			AwtX.gridBagAdd(pan_opt, 0, -1, 1, 1, GridBagConstraints.EAST, ni_width);
			AwtX.gridBagAdd(pan_opt, 0, -1, 1, 1, GridBagConstraints.EAST, ni_height);

			dox_op.setLayout(new GridLayout(0, 2));

			swingSetLayout(new BorderLayout());
			swingAdd("West", new MuiBox1(frases, "Format", dox_op));
			swingAdd("Center", pan_opt);

			if (MuiStyle.allowFileBrowselessEntry())
			{
				swingAdd("South", new MuiBorderPanel(fi_filename, null, null, null, new MuiFlowPanel(btn_std, (abort == null) ? null : abort.getComponent())));
			}
			else
			{
				swingAdd("South", new MuiBorderPanel(null, null, null, null, new MuiFlowPanel(btn_std, (abort == null) ? null : abort.getComponent())));
			}

			pack();
			setDefaultLocation();
			setVisible(true);
		}

		/** Disposes of the SaveDialog. */
		@Override
		public void dispose()
		{
			if (abort != null) abort.abortAndDestruct();

			super.dispose();
		}

		/**
		 * Builds the filter list with the current format's extension moved to the front, e.g.
		 * savemode 'J' gives ".jpg,.tif,.bmp,.pcx,.tga,*.*". For 'T' the extension is already at
		 * index 0, and an unknown mode leaves ext1 empty, so both return the list unchanged.
		 */
		private String getMuiFileType()
		{
			String types = ".tif,.bmp,.jpg,.pcx,.tga,*.*";
			String ext1 = "";

			switch (parms.savemode)
			{
				case 'B':
					ext1 = ".bmp,";
					break;

				case 'J':
					ext1 = ".jpg,";
					break;

				case 'P':
					ext1 = ".pcx,";
					break;

				case 'G':
					ext1 = ".tga,";
					break;

				case 'T':
					ext1 = ".tif,";
					break;
			}

			int i = types.indexOf(ext1);
			if (i > 0)
				types = ext1 + types.substring(0, i) + types.substring(i + ext1.length());

			return types;
		}

		/**
		 * Switches the format to match a typed suffix, ignoring case: "Plot.BMP" while the mode is
		 * 'J' gives 'B'. A suffix matching the current mode, or an unknown one, leaves newmode at
		 * 0 and changes nothing.
		 */
		private void setFromSuffix(String filename)
		{
			int newmode = 0;

			filename = filename.toLowerCase();

			if (filename.endsWith(".tif") && parms.savemode != 'T') newmode = 'T';

			if (filename.endsWith(".bmp") && parms.savemode != 'B') newmode = 'B';

			if (filename.endsWith(".pcx") && parms.savemode != 'P') newmode = 'P';

			if (filename.endsWith(".tga") && parms.savemode != 'G') newmode = 'G';

			if (filename.endsWith(".jpg") && parms.savemode != 'J') newmode = 'J';


			if (newmode != 0)
			{
				dox_op.setVar(new RefIntVar(newmode));
				// Re-dispatched as if the format box had changed, so the file-type filter follows.
				muiAction(dox_op, null, null);
			}
		}

		/** Retrieves the input from the SaveDialog GUI. */
		private void getMuiInput()
		{
			// Copies format and size out of the inputs and persists the settings.
			parms.savemode = dox_op.getTheVar().get();
			savewidth = ((RefInt) ni_width.getTheVar()).get();
			saveheight = ((RefInt) ni_height.getTheVar()).get();

			PlotLayoutParms.setKeeper(parms);
		}

		/** Callback routine. */
		@Override
		public void muiAction(Object id, Object a, Object b)
		{
			// Several branches can run for one event; input is gathered first so later branches
			// see current values.
			if (id instanceof MuiInput)
			{
				getMuiInput();
			}

			if (id.equals(fi_filename))
			{
				setFromSuffix(fi_filename.getTheVar().get());
			}

			if (id.equals(dox_op))
			{
				fi_filename.setFileTypes(getMuiFileType());
			}

			if (id.equals(btn_std) && a instanceof Integer)
			{
				switch (((Integer) a).intValue())
				{
					// Start runs the save on a worker thread in the process group, unless one is
					// already running.
					case 1:
						if (thrd != null) break;
						thrd = new Thread(MuiSystem.theProcessThreadGroup(), this);
						thrd.start();
						break;

					case 2:
						// Cancel closes the dialog when idle or when there is no abort handle;
						// during a save it only signals abort and run finishes the cleanup.
						if (thrd == null || abort == null)
							dispose();
						else
							abort.setAbort();
						break;

					case 8:
						if (thrd != null) break;
						disposeAfterRun = true;
						thrd = new Thread(MuiSystem.theProcessThreadGroup(), this);
						thrd.start();
						break;
				}
			}
		}

		/** Callback routine. */
		public void run()
		{
			String outfn = null;

			Jpximage image = null;
			try
			{
				// In demo or lite mode nothing is written, but the finally block still runs.
				if (XxapIpr.isDemoMode(true, 1) || XxapIpr.isLiteMode(true, 1)) return;

				outfn = fi_filename.getTheVar().get();

				// An empty field falls back to a file dialog; a name that is still empty is
				// reported as missing.
				if (outfn.length() == 0)
					outfn = MuiFileDialog.askFileName(getFrame(),
						fi_filename.getBrowseTitle(), MuiSystem.theDefaultDirectory, 1,
						getMuiFileType());

				if (outfn.length() == 0)
				{
					ErrLog.postNoFileName(this);
					return;
				}

				// All buttons but Cancel are disabled for the save, and Cancel stays usable only
				// when aborting is possible; finally re-activates them.
				btn_std.setEnabled(-3, false);
				btn_std.setEnabled(2, abort != null);

				if (abort != null) abort.startProcessing(getTitle());

				// The image is redrawn at the requested size rather than copied from the screen.
				image = plotgen.getPlotImage(savewidth, saveheight);

				switch (parms.savemode)
				{
					case 'B':
						Jpxipl.pxio8_bmpwrite(abort, image, null, outfn,
							8, null);
						break;

					case 'G':
						Jpxipl.pxio8_tgawrite(abort, image, null, outfn, 0,
							0);
						break;

					case 'P':
						Jpxipl.pxio8_pcxwrite(abort, image, null, outfn, 8,
							0);
						break;

					case 'T':
						Jpximfileinfo info2 = new Jpximfileinfo();
						info2.tiff_software = "Examplesoft(R) " + XXAP.getSoftNTV();
						Jpxipl.pxio8_tifwrite(abort, image, null, outfn, 8,
							0,
							0, info2);
						break;

					case 'J':
						Jpximfileinfo info1 = new Jpximfileinfo();
						info1.jpeg_quality = 1000;
						Jpxipl.pxio8_jpegwrite(abort, image, null, outfn, 8,
							info1);
						break;
				}
			}
			catch (JpxerrnoException e)
			{
				// Write errors are reported with the file name; the finally block still cleans up.
				ErrLog.postFile(this, e, outfn);
				return;
			}
			finally
			{
				// Cleanup order: end abort tracking, free the image, re-enable buttons, clear thrd
				// so a new save can start, then close if requested.
				if (abort != null) abort.endProcessing();

				if (image != null) image.destruct();

				btn_std.setActive(true, 0);

				thrd = null;

				if (disposeAfterRun) dispose();
			}
		}
	}


	/**
	 * Prints the plot into a page window chosen by the user, through a Windows device context when
	 * WinPeer reports Windows and through an AWT PrintJob otherwise; each path leaves the other's
	 * field unset.
	 */
	class PrintDialog extends MuiDialog
			implements MuiInputee
	{
		private PlotGenerator plotgen;
		/**
		 * Filled by WinPeer.PrintCaps; all four entries are used to turn print window units into
		 * device units.
		 */
		private int[] hDC_res = new int[]{0, 0, 0, 0};
		/**
		 * 0 means no Windows printer is selected.
		 */
		private long hDC = 0;
		private PickAoiDimPanel pck_printaoi;
		private MuiButton btn_setup;
		private MuiStdBtn btn_std;
		private boolean disposeAfterRun = false;

		private boolean winPrint = WinPeer.isWindows();
		private PrintJob printjob = null;
		private java.awt.Dimension printdim = null;
		/**
		 * Pixels per inch reported by the AWT print job.
		 */
		private int printres = 0;

		public PrintDialog(PlotLayoutFrame owner, PlotGenerator plotgen)
		{
			super(owner, owner, owner.getTitle() + MuiDialog.eTcs() + "Printing", false, 100);

			MoiFrases frases = new MoiFrases(getClass());

			setSubTitle(owner, frases, "Printing");

			this.plotgen = plotgen;

			pck_printaoi = new PickAoiDimPanel(this, new Jpxydwindow(0.0, 0.0, (double) Integer.MAX_VALUE, (double) Integer.MAX_VALUE),
				parms.printwind, null,
				new MoiStrDblLength(102, 2, MuiStyle.intWidth, 196630, 16, 16), new MoiIncDecDbl(.1), 0.0,
				parms.printoptions);

			java.awt.Dimension cgsz = plotgen.getCanvas().getSize();
			// Locks the page window to the canvas aspect; a zero-width canvas skips this to avoid
			// dividing by zero.
			if (cgsz.width != 0) pck_printaoi.setAspectRatio((double) cgsz.height / (double) cgsz.width);

			btn_setup = new MuiButton(this, frases, "Printer Setup");

			btn_std = new MuiStdBtn(this, 11);

			swingSetLayout(new BorderLayout());
			swingAdd("Center", new MuiBox1(frases, "Page", pck_printaoi));
			swingAdd("South", new MuiFlowPanel(btn_setup, btn_std));

			pack();
			setDefaultLocation();
			setVisible(true);

			// A printer dialog opens right after the window is shown; a failure is reported and
			// leaves hDC at 0.
			if (winPrint)
			{
				try
				{
					hDC = WinPeer.PrintDlg2Start(gethWnd(), 6);
				}
				catch (WinPeerException e)
				{
					ErrLog.post(this, e);
				}
			}
			else
			{

				// getPrintJob returns null when the user cancels, which leaves printing disabled.
				printjob = Toolkit.getDefaultToolkit().getPrintJob(getFrame(), "", null);
			}
			updatePrinterRes();
			setMuiDisable();
		}

		/**
		 * Synchronized and zeroes hDC, so calls from dispose, finalize and setup release the
		 * context once.
		 */
		private synchronized void hDCfree()
		{
			if (hDC != 0)
			{
				WinPeer.PrintDlg2Done(hDC);
				hDC = 0;
			}
		}

		@Override
		protected void finalize()
				throws Throwable
		{
			// Releases the printer if the dialog is collected without dispose.
			if (printjob != null)
			{
				printjob.end();
			}
			hDCfree();
			super.finalize();
		}

		/** Disposes the PrintDialog. */
		@Override
		public void dispose()
		{
			if (printjob != null)
			{
				printjob.end();
				printjob = null;
			}
			hDCfree();
			super.dispose();
		}

		private void updatePrinterRes()
		{
			// The AWT page size divided by resolution gives the page extent in inches, e.g. 612 by
			// 792 at 72 gives 8.5 by 11.
			if (printjob != null)
			{
				printdim = printjob.getPageDimension();
				printres = printjob.getPageResolution();
				pck_printaoi.setImdim(new Jpxydwindow(0., 0., printdim.width / (double) printres, printdim.height / (double) printres));
				getMuiInput();
			}

			if (hDC != 0)
			{
				// The page extent comes from the first two capability entries, each divided by
				// 25.4.
				WinPeer.PrintCaps(hDC, hDC_res);
				pck_printaoi.setImdim(new Jpxydwindow(0., 0., hDC_res[0] / 25.4, hDC_res[1] / 25.4));
				getMuiInput();
			}
		}

		private void setMuiDisable()
		{
			// Print and the page picker are active only while a printer is selected.
			btn_std.setEnabled(9, isPrinterSelected());

			pck_printaoi.setActive(isPrinterSelected(), 0);
		}

		private boolean isPrinterSelected()
		{
			return printjob != null || hDC != 0;
		}

		private void getMuiInput()
		{
			parms.printwind = pck_printaoi.getWindow();
			parms.printoptions = pck_printaoi.getOptions();

			PlotLayoutParms.setKeeper(parms);
		}

		/**
		 * Runs on the calling thread; builds one plot image sized for the page window and sends it
		 * to whichever printer is selected.
		 */
		private void apply()
		{
			Jpximage image = null;

			try
			{
				btn_std.setActive(false, 0);

				if (hDC != 0)
				{
					double mm_mar = 2.;

					double mm_h = mm_mar * hDC_res[3] / hDC_res[1];
					double mm_w = mm_mar * hDC_res[2] / hDC_res[0];

					double h = parms.printwind.ydim() * hDC_res[3] / (hDC_res[1] / 25.4);
					double w = parms.printwind.xdim() * hDC_res[2] / (hDC_res[0] / 25.4);

					int h_res = IntX.round((w * 8. / mm_w));
					int w_res = IntX.round((h * 8. / mm_h));

					image = plotgen.getPlotImage(h_res, w_res);

					printwin(image);
				}

				if (printjob != null)
				{
					double mm_mar = 2.;

					// mm_h and mm_w are the device pixels in 2 mm (printres per inch over 25.4 mm
					// per inch). E.g. at 72 dpi a 4 inch wide window is 288 pixels and 2 mm is
					// about 5.67, so the first size passed to getPlotImage is about 406.
					double mm_h = mm_mar * printres / 25.4;
					double mm_w = mm_mar * printres / 25.4;

					double h = parms.printwind.ydim() * printres;
					double w = parms.printwind.xdim() * printres;

					int h_res = IntX.round((w * 8. / mm_w));
					int w_res = IntX.round((h * 8. / mm_h));

					image = plotgen.getPlotImage(h_res, w_res);

					printawt(image);
				}
			}
			catch (JpxerrnoException e)
			{
				ErrLog.post(this, e);
				return;
			}
			finally
			{
				// The image is freed and Print re-enabled whether printing worked or failed.
				if (image != null)
				{
					image.destruct();
				}

				btn_std.setActive(true, 0);

				if (disposeAfterRun) dispose();
			}
		}

		/**
		 * Draws the image stretched over the print window, converting window units to device units
		 * with the capability entries, inside a StartEndDoc pair.
		 */
		private void printwin(Jpximage image)
				throws JpxerrnoException
		{
			long[] hImage = new long[1];
			try
			{
				if (XxapIpr.isDemoMode(true)) return;

				WinPeer.StartEndDoc(hDC, true);

				Jpxipl.pxio8_DIBCreate(image, null, 0, hImage);

				WinPeer.StretchDIBits(hDC,
					IntX.round(parms.printwind.nwx * hDC_res[2] / (hDC_res[0] / 25.4)),
					IntX.round(parms.printwind.nwy * hDC_res[3] / (hDC_res[1] / 25.4)),
					IntX.round(parms.printwind.xdim() * hDC_res[2] / (hDC_res[0] / 25.4)),
					IntX.round(parms.printwind.ydim() * hDC_res[3] / (hDC_res[1] / 25.4)), 0, 0,
					image.imdim.xdim(), image.imdim.ydim(), hImage[0]);
			}
			finally
			{
				// Ends the document and frees the DIB in every case; a failure freeing the DIB is
				// ignored.
				WinPeer.StartEndDoc(hDC, false);

				try
				{
					Jpxipl.pxio8_DIBCreateDone(hImage[0]);
				}
				catch (JpxerrnoException e2)
				{
				}
			}
		}

		/**
		 * Scales the print window by printres into page pixels and draws the image there;
		 * disposing the Graphics in finally completes the AWT page.
		 */
		private void printawt(Jpximage image)
				throws JpxerrnoException
		{
			Graphics g = null;

			try
			{
				if (XxapIpr.isDemoMode(true)) return;

				g = printjob.getGraphics();

				Jpxydwindow pw = parms.printwind;
				try
				{
					g.drawImage(createImage(JpximageAwtGlue.createMemoryImageSource(image)),
						IntX.round(pw.nwx * printres),
						IntX.round(pw.nwy * printres),
						IntX.round(pw.xdim() * printres),
						IntX.round(pw.ydim() * printres), null);
				}
				catch (OutOfMemoryError e)
				{
					// On running out of memory, one retry after asking the collector to run; a
					// second failure propagates.
					Runtime.getRuntime().gc();
					g.drawImage(createImage(JpximageAwtGlue.createMemoryImageSource(image)),
						IntX.round(pw.nwx * printres),
						IntX.round(pw.nwy * printres),
						IntX.round(pw.xdim() * printres),
						IntX.round(pw.ydim() * printres), null);
				}
			}
			finally
			{
				if (g != null) g.dispose();
			}
		}

		/**
		 * Replaces the current printer: frees the old context or ends the old job before asking
		 * again.
		 */
		protected void printerSetupBtn()
		{
			if (winPrint)
			{

				try
				{
					hDCfree();
					// If this throws, hDC is still 0 from hDCfree, so setMuiDisable then turns
					// printing off.
					hDC = WinPeer.PrintDlg2Start(gethWnd(), 7);
					updatePrinterRes();
				}
				catch (WinPeerException e)
				{
				}
			}
			else
			{

				if (printjob != null)
				{
					printjob.end();
					printjob = null;
				}

				printjob = Toolkit.getDefaultToolkit().getPrintJob(getFrame(), "", null);
				updatePrinterRes();
			}
		}

		/** Callback routine. */
		public void muiAction(Object id, Object a, Object b)
		{
			// Page window edits are stored and the enabled state refreshed.
			if (id instanceof MuiInput || id.equals(pck_printaoi))
			{
				getMuiInput();
				setMuiDisable();
			}

			if (id.equals(btn_setup))
			{
				printerSetupBtn();
				setMuiDisable();
				return;
			}

			if (id.equals(btn_std) && a instanceof Integer)
			{
				switch (((Integer) a).intValue())
				{
					case 1:
						// Code 1 prints, code 8 prints and then closes; in demo mode neither does
						// anything.
						if (XxapIpr.isDemoMode(true)) break;
						apply();
						break;
					case 2:
						dispose();
						break;
					case 8:
						if (XxapIpr.isDemoMode(true)) break;
						disposeAfterRun = true;
						apply();
						break;
				}
			}
		}
	}

	/** Saves plot data to a file, the clipboard or the black board. */
	class SaveDataDialog extends MuiDialog
			implements MuiInputee, Runnable
	{
		private PlotGenerator plotgen;
		private MuiDoxInput dox_orient;
		private MuiDoxInput dox_pack;
		private MuiFileInput fi_filename;
		private MuiStdBtn btn_std;
		private MuiNumInput ni_bbcell;

		private int mode;		/* 'f' file, 'b' black board, 'c' clipboard */

		private PlotLayoutFrame owner;

		private Jpxabort abort = null;
		private boolean disposeAfterRun;
		/**
		 * Non-null while an export runs, which blocks starting a second one.
		 */
		private Thread thrd = null;

		public SaveDataDialog(PlotLayoutFrame owner, PlotGenerator plotgen, String name, int mode)
		{
			super(owner, owner, owner.getTitle() + MuiDialog.eTcs() + name, false, 100);

			MoiFrases frases = new MoiFrases(getClass());

			setSubTitle(owner, frases, name);

			this.owner = owner;
			this.plotgen = plotgen;
			this.mode = mode;

			abort = XxapIpr.aJpxabort(this);

			// Start cell for Black Board export; defaults to the cell id for indices 0, 0, 0, 0.
			ni_bbcell = new MuiNumInput(this, frases, "Black Board Cell", null,
				new RefIntVar(BlackBoard.getCellId(0, 0, 0, 0)), new BlackBoardMoiConstraint(false),
				new BlackBoardMoiStr(), null,
				MuiStyle.intWidth, 20971520);

			fi_filename = new MuiFileInput(this, this, new RefStringVar(""), frases, "File Name", null, frases, "Plot Save", true, MuiStyle.strWidth, 0, 1, 0, ".txt,.dat,.asc", MuiSystem.theDefaultDirectory);

			dox_orient = new MuiDoxInput(this, new RefIntVar(parms.reportOrient), -1,
				true, 0);
			dox_orient.addItem(frases, "Orient Horizontally", (int) 'r', true);
			dox_orient.addItem(frases, "Orient Vertically", (int) 'c', true);

			dox_pack = new MuiDoxInput(this, new RefIntVar(parms.reportPack), -1,
				true, 0);
			dox_pack.addItem(frases, "Packed Order", (int) 'a', true);
			dox_pack.addItem(frases, "Planar Order", (int) 'l', true);

			// A typed-name style and every non-file mode get the same button set.
			if (MuiStyle.allowFileBrowselessEntry() || mode != 'f')
				btn_std = new MuiStdBtn(this, 11);
			else
				btn_std = new MuiStdBtn(this, 10);

			MuiBoxN pan_opt = new MuiBoxN(frases, "", new GridBagLayout());
			AwtX.gridBagAdd(pan_opt, 0, -1, 1, 2, GridBagConstraints.WEST, dox_orient);
			AwtX.gridBagAdd(pan_opt, 1, -1, 1, 2, GridBagConstraints.WEST, dox_pack);

			swingSetLayout(new BorderLayout());
			swingAdd("North", pan_opt);
			MuiFlowPanel footerrow = new MuiFlowPanel(btn_std, (abort == null) ? null : abort.getComponent());
			// The footer differs by mode: the file name field (if allowed), the cell picker, or
			// the buttons alone.
			if (mode == 'f')
			{
				if (MuiStyle.allowFileBrowselessEntry())
				{
					swingAdd("South", new MuiBox1("", new MuiBorderPanel(fi_filename, null, null, null, footerrow)));
				}
				else
				{
					swingAdd("South", new MuiBox1("", new MuiBorderPanel(null, null, null, null, footerrow)));
				}
			}
			else if (mode == 'b')
			{
				swingAdd("South", new MuiBox1("", new MuiBorderPanel(new MuiFlowPanel(ni_bbcell), null, null, null, footerrow)));
			}
			else if (mode == 'c')
			{
				swingAdd("South", new MuiBox1("", footerrow));
			}

			// Orientation and packing go into parms at once, so they hold even if the user changes
			// nothing.
			getMuiInput();
			setDisable();

			pack();
			setDefaultLocation();
			setVisible(true);
		}

		/** Disposes of the SaveDataDialog. */
		@Override
		public void dispose()
		{
			// Settings are persisted here rather than on each change.
			PlotLayoutParms.setKeeper(parms);

			if (abort != null) abort.abortAndDestruct();
			super.dispose();
		}

		private void setDisable()
		{
			// Packing stays active in every mode.
			dox_pack.setActive(true, 0);
		}

		private void getMuiInput()
		{
			parms.reportOrient = dox_orient.getTheVar().get();
			parms.reportPack = dox_pack.getTheVar().get();
		}

		public void muiAction(Object id, Object a, Object b)
		{
			if (id instanceof MuiInput)
			{
				getMuiInput();
			}

			if (id.equals(btn_std) && a instanceof Integer)
			{
				switch (((Integer) a).intValue())
				{
					case 1:
						if (XxapIpr.isDemoMode(true, 1)) break;
						if (XxapIpr.isLiteMode(true, 1)) break;
						if (thrd != null) break;
						thrd = new Thread(MuiSystem.theProcessThreadGroup(), this);
						thrd.start();
						break;

					case 2:
						if (thrd == null || abort == null)
							dispose();
						else
							abort.setAbort();
						break;

					case 8:
						if (XxapIpr.isDemoMode(true, 1)) break;
						if (XxapIpr.isLiteMode(true, 1)) break;
						if (thrd != null) break;
						disposeAfterRun = true;
						thrd = new Thread(MuiSystem.theProcessThreadGroup(), this);
						thrd.start();
						break;
				}
			}
		}

		/**
		 * Export on a worker thread: fetch PlotData, convert a clone of its image into a fresh
		 * Jpximage, then write it in the dialog's mode.
		 */
		@Override
		public void run()
		{
			MuiWaitCursor cursor = null;
			PlotData data = null;
			Jpximage image = null;

			try
			{
				btn_std.setEnabled(-3, false);
				btn_std.setEnabled(2, abort != null);

				if (abort != null) abort.startProcessing(getTitle());

				data = plotgen.getPlotData();

				image = new Jpximage();
				// All reading goes through this copy; data is released with decuse and the copy
				// with destruct in finally.
				image.pximage_converter((Jpximage) data.image.clone(),
					null, 0, 0, 0);

				if (mode == 'f')
					runfile(data, image, abort);
				else if (mode == 'b')
					runbb(data, image, abort);
				else if (mode == 'c') runclip(data, image, abort);
			}
			catch (JpxerrnoException e)
			{
				ErrLog.post(this, e);
				return;
			}
			finally
			{
				btn_std.setActive(true, 0);

				if (abort != null) abort.endProcessing();

				if (cursor != null) cursor.dispose();

				if (data != null) data.decuse();

				if (image != null) image.destruct();


				if (disposeAfterRun) dispose();

				thrd = null;
			}
		}

		private void runfile(PlotData data, Jpximage image, Jpxabort abort)
				throws JpxerrnoException
		{
			String fname = fi_filename.getTheVar().get();

			if (fname.length() == 0)
				fname = MuiFileDialog.askFileName(getFrame(),
					fi_filename.getBrowseTitle(), MuiSystem.theDefaultDirectory, 1,
					".txt,.dat,.asc");

			if (fname.length() == 0)
			{
				ErrLog.postNoFileName(this);
				return;
			}

			FileOutputStream out = null;

			try
			{
				// The line ending follows the platform, with \n if the property is missing.
				String eol = System.getProperties().getProperty("line.separator");
				if (eol == null) eol = "\n";

				out = new FileOutputStream(fname);

				// 'r' writes lines per image row; any other orientation reads and writes one
				// column at a time.
				if (parms.reportOrient == 'r')
				{
					// One row with components interleaved, so component c of pixel x is at
					// x*pixies + c.
					float[] buffer = new float[image.d.pixies * image.wind.xdim()];

					image.ioset(0, 16, IntX.mask(image.d.pixies));
					for (int iy = 0; iy < image.wind.ydim(); iy++)
					{
						// Abort is polled once per row with progress; stopping leaves the lines
						// already written in the file.
						if (abort != null && abort.abortfunc(iy, image.wind.ydim()) != 0) break;

						image.ioread_float(0, buffer, image.wind.xdim(), 0, iy);

						// Packing sets the line shape: packed ('a') gives one line per row with
						// every component of each pixel, planar ('l') one line per component. E.g.
						// a 2-pixel row with 3 components gives one line of 6 values or three
						// lines of 2; any other code writes component 0 only.
						for (int ip = 0; ip < image.d.pixies; ip++)
						{
							boolean didweorient =
								(ip != 0 && parms.reportPack != 'l');
							if (didweorient) continue;

							String line = "";
							for (int ix = 0; ix < image.wind.xdim(); ix++)
							{
								for (int ic = 0; ic < image.d.pixies; ic++)
								{
									boolean doweunpack =
										(ic != 0 && parms.reportPack != 'a');
									if (doweunpack) continue;

									// Real-valued pixels print as floats, others truncated to int.
									if (image.f.pixiereal)
										line += Float.toString(buffer[ix * image.d.pixies + ip + ic]) + " ";
									else
										line += Integer.toString((int) buffer[ix * image.d.pixies + ip + ic]) + " ";
								}
							}
							// Drops the trailing separator space.
							if (line.endsWith(" ")) line = line.substring(0, line.length() - 1);
							out.write(line.getBytes());
							out.write(eol.getBytes());
						}
					}
				}
				else
				{
					float[] buffer = new float[image.d.pixies * image.wind.ydim()];
					image.ioset(2, 16, IntX.mask(image.d.pixies));

					for (int ix = 0; ix < image.wind.xdim(); ix++)
					{
						if (abort != null && abort.abortfunc(ix, image.wind.xdim()) != 0) break;

						image.ioread_float(0, buffer, image.wind.ydim(), ix, 0);

						for (int ip = 0; ip < image.d.pixies; ip++)
						{
							if (ip != 0 && parms.reportPack != 'l') continue;

							String line = "";
							for (int iy = 0; iy < image.wind.ydim(); iy++)
							{
								for (int ic = 0; ic < image.d.pixies; ic++)
								{
									if (ic != 0 && parms.reportPack != 'a') continue;

									if (image.f.pixiereal)
										line += Float.toString(buffer[iy * image.d.pixies + ip + ic]) + " ";
									else
										line += Integer.toString((int) buffer[iy * image.d.pixies + ip + ic]) + " ";
								}
							}
							if (line.endsWith(" ")) line = line.substring(0, line.length() - 1);
							out.write(line.getBytes());
							out.write(eol.getBytes());
						}
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// Creation and write failures are reported with the file name; the stream is
				// closed in finally and close errors are ignored.
				ErrLog.postFileCreate(this, e, fname);
				return;
			}
			catch (IOException e)
			{
				ErrLog.postFile(this, e, fname);
				return;
			}
			finally
			{
				try
				{
					if (out != null) out.close();
				}
				catch (IOException e1)
				{
				}
			}
		}

		/**
		 * Same layout as runfile, collected into one string with CRLF line endings and put on the
		 * system clipboard, which also happens after an abort with whatever was gathered.
		 */
		private void runclip(PlotData data, Jpximage image, Jpxabort abort)
				throws JpxerrnoException
		{
			String clip = "";

			String eol = "\r\n";

			if (parms.reportOrient == 'r')
			{
				float[] buffer = new float[image.d.pixies * image.wind.xdim()];

				image.ioset(0, 16, IntX.mask(image.d.pixies));
				for (int iy = 0; iy < image.wind.ydim(); iy++)
				{
					if (abort != null && abort.abortfunc(iy, image.wind.ydim()) != 0) break;

					image.ioread_float(0, buffer, image.wind.xdim(), 0, iy);

					for (int ip = 0; ip < image.d.pixies; ip++)
					{
						if (ip != 0 && parms.reportPack != 'l') continue;

						String line = "";
						for (int ix = 0; ix < image.wind.xdim(); ix++)
						{
							for (int ic = 0; ic < image.d.pixies; ic++)
							{
								if (ic != 0 && parms.reportPack != 'a') continue;

								if (image.f.pixiereal)
									line += Float.toString(buffer[ix * image.d.pixies + ip + ic]) + " ";
								else
									line += Integer.toString((int) buffer[ix * image.d.pixies + ip + ic]) + " ";
							}
						}
						if (line.endsWith(" ")) line = line.substring(0, line.length() - 1);
						clip += line + eol;
					}
				}
			}
			else
			{
				float[] buffer = new float[image.d.pixies * image.wind.ydim()];
				image.ioset(2, 16, IntX.mask(image.d.pixies));

				for (int ix = 0; ix < image.wind.xdim(); ix++)
				{
					if (abort != null && abort.abortfunc(ix, image.wind.xdim()) != 0) break;

					image.ioread_float(0, buffer, image.wind.ydim(), ix, 0);

					for (int ip = 0; ip < image.d.pixies; ip++)
					{
						if (ip != 0 && parms.reportPack != 'l') continue;

						String line = "";
						for (int iy = 0; iy < image.wind.ydim(); iy++)
						{
							for (int ic = 0; ic < image.d.pixies; ic++)
							{
								if (ic != 0 && parms.reportPack != 'a') continue;

								if (image.f.pixiereal)
									line += Float.toString(buffer[iy * image.d.pixies + ip + ic]) + " ";
								else
									line += Integer.toString((int) buffer[iy * image.d.pixies + ip + ic]) + " ";
							}
						}
						if (line.endsWith(" ")) line = line.substring(0, line.length() - 1);
						clip += line + eol;
					}
				}
			}

			StringSelection contents = new StringSelection(clip);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, contents);
		}

		/**
		 * Writes each output line into Black Board cells starting at the chosen cell; orientation
		 * picks which index advances per value.
		 */
		private void runbb(PlotData data, Jpximage image, Jpxabort abort)
				throws JpxerrnoException
		{
			BlackBoard bb = (BlackBoard) XXAP.theBlackBoard;
			if (bb == null)
			{
				ErrLog.postNoBlackBoard(this);
				return;
			}

			// Four indices of the chosen start cell; the last two are offset by xi and yi.
			int[] gi = BlackBoard.getCellIndices(((RefInt) ni_bbcell.getTheVar()).get());

			float[] buffer = new float[image.d.pixies * image.wind.xdim()];

			// Both orientations read by rows; only the cell placement differs.
			image.ioset(0, 16, IntX.mask(image.d.pixies));

			if (parms.reportOrient == 'r')
			{
				int yi = 0;

				for (int iy = 0; iy < image.wind.ydim(); iy++)
				{
					if (abort != null && abort.abortfunc(iy, image.wind.ydim()) != 0) break;

					image.ioread_float(0, buffer, image.wind.xdim(), 0, iy);

					for (int ip = 0; ip < image.d.pixies; ip++)
					{
						if (ip != 0 && parms.reportPack != 'l') continue;

						int xi = 0;
						for (int ix = 0; ix < image.wind.xdim(); ix++)
						{
							for (int ic = 0; ic < image.d.pixies; ic++)
							{
								if (ic != 0 && parms.reportPack != 'a') continue;

								// Real pixels become double cells, others int cells; each cell
								// gets the owner frame, the value and its text form.
								if (image.f.pixiereal)
									bb.setCell(BlackBoard.getCellId(gi[0], gi[1], gi[2] + xi, gi[3] + yi), owner, "", new RefDblVar(buffer[ix * image.d.pixies + ip + ic]), Float.toString(buffer[ix * image.d.pixies + ip + ic]));
								else
									bb.setCell(BlackBoard.getCellId(gi[0], gi[1], gi[2] + xi, gi[3] + yi), owner, "", new RefIntVar((int) buffer[ix * image.d.pixies + ip + ic]), Integer.toString((int) buffer[ix * image.d.pixies + ip + ic]));
								xi++;
							}
						}
						yi++;
					}
				}
			}
			else
			{
				// Vertical placement: lines advance the third index and values the fourth.
				int yi = 0;

				for (int iy = 0; iy < image.wind.ydim(); iy++)
				{
					if (abort != null && abort.abortfunc(iy, image.wind.ydim()) != 0) break;

					image.ioread_float(0, buffer, image.wind.xdim(), 0, iy);

					for (int ip = 0; ip < image.d.pixies; ip++)
					{
						if (ip != 0 && parms.reportPack != 'l') continue;

						int xi = 0;
						for (int ix = 0; ix < image.wind.xdim(); ix++)
						{
							for (int ic = 0; ic < image.d.pixies; ic++)
							{
								if (ic != 0 && parms.reportPack != 'a') continue;

								if (image.f.pixiereal)
									bb.setCell(BlackBoard.getCellId(gi[0], gi[1], gi[2] + yi, gi[3] + xi), owner, "", new RefDblVar(buffer[ix * image.d.pixies + ip + ic]), Float.toString(buffer[ix * image.d.pixies + ip + ic]));
								else
									bb.setCell(BlackBoard.getCellId(gi[0], gi[1], gi[2] + yi, gi[3] + xi), owner, "", new RefIntVar((int) buffer[ix * image.d.pixies + ip + ic]), Integer.toString((int) buffer[ix * image.d.pixies + ip + ic]));
								xi++;
							}
						}
						yi++;
					}
				}
			}
		}
	}
}
