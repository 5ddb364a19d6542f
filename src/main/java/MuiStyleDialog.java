/*
 * Builds and shows a dialog whose controls edit the shared static colour, font, window-position
 * and date/time format values held in MuiStyle. The constructor seeds each control from the
 * current MuiStyle value, lays the controls out on cards (Color, Tiling, Date&Time, and a nested
 * Fonts card with one page per font), then packs and shows the dialog itself. Each control reports
 * to muiAction, which calls getMuiInput to copy the value of every control back into MuiStyle, so
 * edits reach MuiStyle as soon as they are made. The close button, when it exists, disposes the
 * dialog.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.text.DateFormat;

/**
 * Passes itself as the first argument to every control it builds, and muiAction receives the
 * events those controls raise.
 */
class MuiStyleDialog extends MuiDialog implements MuiInputee
{
	// Graphical Objects ...

	private	PickColor		pck_backColor;
	/**
	 * Each colour picker pairs with the MuiStyle colour field of the same stem name: it is seeded
	 * from that field in the constructor and copied back to it in getMuiInput.
	 */
	private	PickColor		pck_modalBackColor;
	private	PickColor		pck_foreColor;
	private	PickColor		pck_warnhighlightColor;
	private	PickColor		pck_cautionhighlightColor;
	private	PickColor		pck_notehighlightColor;
	private	PickColor		pck_noteBackColor;
	private	PickColor		pck_activityhighlightColor;
	private	PickColor		pck_hyperlinkColor;
	private	PickColor		pck_scrollBackColor;
	private	PickColor		pck_scrollpadColor;
	private	PickColor		pck_inactiveForeColor;
	private	PickColor		pck_inuseForeColor;
	private	PickColor		pck_viewonlyForeColor;
	private	PickColor		pck_inactiveBackColor;
	private	PickColor		pck_activeBackColor;
	private	PickColor		pck_viewonlyBackColor;
	private	PickColor		pck_focusBackColor;
	private	PickColor		pck_redDataColor;
	private	PickColor		pck_greenDataColor;
	private	PickColor		pck_blueDataColor;
	private	PickColor		pck_cyanDataColor;
	private	PickColor		pck_magentaDataColor;
	private	PickColor		pck_yellowDataColor;
	private	PickColor		pck_toolTipForeColor;
	private	PickColor		pck_toolTipBackColor;

	/**
	 * Font pickers follow the same pairing with the MuiStyle font fields that carry a leading
	 * underscore, for example pck_inputFont with MuiStyle._inputFont.
	 */
	private	PickFont		pck_inputFont;
	private	PickFont		pck_tableFont;
	private	PickFont		pck_smallLabelFont;
	private	PickFont		pck_labelFont;
	private	PickFont		pck_largeLabelFont;
	private	PickFont		pck_largeInputFont;
	private	PickFont		pck_dividerFont;
	private	PickFont		pck_hintFont;
	private	PickFont		pck_fixedFont;
	private	PickFont		pck_largeFixedFont;
	private	PickFont		pck_menuFont;
	private	PickFont		pck_tabFont;
	private	PickFont		pck_smallTabFont;
	private	PickFont		pck_smallestTabFont;
	private	PickFont		pck_mesgFont;
	private	PickFont		pck_largeMesgFont;
	private	PickFont		pck_toolTipFont;
	private	PickFont		pck_btnFont;
	private	PickFont		pck_smallBtnFont;
	private	PickFont		pck_tinyBtnFont;

	/**
	 * Window-position choice; getMuiInput reads its bound int var back into
	 * MuiStyle.windowPosition.
	 */
	private	MuiDoxInput		dox_tiling;

	/**
	 * Date/time and time-only format lists, each filled by addDates.
	 */
	private	MuiLostInput	lst_date;
	private	MuiLostInput	lst_time;
	private	MuiLostInput	lst_file;

	/**
	 * Stays null when XXAP.guiExplicitCloseButton() returns false.
	 */
	private	MuiStdBtn		btn_std;

	/**
	 * Order matters here: every control must exist before the layout code adds it, and pack must
	 * run after all components are added so the dialog sizes to them.
	 */
	public MuiStyleDialog(MuiFrame frame, MuiInputee notifee)
	{
		super(frame,
			notifee,
			"Window Style",
			false,
			100);

		// access current and default options ...

		MoiFrases			frases		= new MoiFrases(getClass());

		// window title ...

		setTitle(frases, "Window Style");

		// Each picker starts from the live MuiStyle value, so the dialog opens showing the style
		// currently in use rather than a default.
		pck_backColor	= new PickColor(this, frases, "Window Background",				null, MuiStyle.backColor, true, 0);
		pck_modalBackColor	= new PickColor(this, frases, "Window Modal Background",	null, MuiStyle.modalBackColor, true, 0);
		pck_foreColor = new PickColor(this, frases, "Normal Text & Graphics",			null, MuiStyle.foreColor, true, 0);
		pck_inactiveForeColor = new PickColor(this, frases, "Inactive Text & Graphics",	null, MuiStyle.inactiveForeColor, true, 0);
		pck_inuseForeColor = new PickColor(this, frases, "Inuse Text & Graphics",		null, MuiStyle.inuseForeColor, true, 0);
		pck_viewonlyForeColor = new PickColor(this, frases, "Display Text & Graphics",	null, MuiStyle.viewonlyForeColor, true, 0);
		pck_warnhighlightColor = new PickColor(this, frases, "Warning Highlighted Text & Graphics",	null, MuiStyle.warnhighlightColor, true, 0);
		pck_cautionhighlightColor = new PickColor(this, frases, "Caution Highlighted Text & Graphics", null, MuiStyle.cautionhighlightColor, true, 0);
		pck_notehighlightColor = new PickColor(this, frases, "Advisory Highlighted Text & Graphics", null, MuiStyle.notehighlightColor, true, 0);
		pck_noteBackColor	= new PickColor(this, frases, "Advisory Background",		null, MuiStyle.noteBackColor, true, 0);
		pck_activityhighlightColor = new PickColor(this, frases, "Activity Highlighted Text & Graphics", null, MuiStyle.activityhighlightColor, true, 0);
		pck_hyperlinkColor = new PickColor(this, frases, "Hyperlink Text & Graphics",	null, MuiStyle.hyperlinkColor, true, 0);


		pck_focusBackColor = new PickColor(this, frases, "In-Focus Field Background",	null, MuiStyle.focusBackColor, true, 0);
		pck_inactiveBackColor = new PickColor(this, frases, "Inactive Field Background",null, MuiStyle.inactiveBackColor, true, 0);
		pck_activeBackColor = new PickColor(this, frases, "Active Field Background",	null, MuiStyle.activeBackColor, true, 0);
		pck_viewonlyBackColor = new PickColor(this, frases, "Display Field Background",null, MuiStyle.viewonlyBackColor, true, 0);

		pck_scrollBackColor = new PickColor(this, frases, "Scrollbar Background",		null, MuiStyle.scrollBackColor, true, 0);
		pck_scrollpadColor = new PickColor(this, frases, "Scrollpad Graphics",			null, MuiStyle.scrollpadColor, true, 0);

		// These six data colours form the separate block placed under the spacer label in the
		// Color box.
		pck_redDataColor = new PickColor(this, frases, "Red Data",
				null, MuiStyle.redDataColor, true, 0);
		pck_greenDataColor = new PickColor(this, frases, "Green Data",
				null, MuiStyle.greenDataColor, true, 0);
		pck_blueDataColor = new PickColor(this, frases, "Blue Data",
				null, MuiStyle.blueDataColor, true, 0);
		pck_cyanDataColor = new PickColor(this, frases, "Cyan Data",
				null, MuiStyle.cyanDataColor, true, 0);
		pck_magentaDataColor = new PickColor(this, frases, "Magenta Data",
				null, MuiStyle.magentaDataColor, true, 0);
		pck_yellowDataColor = new PickColor(this, frases, "Yellow Data",
				null, MuiStyle.yellowDataColor, true, 0);

		pck_toolTipForeColor = new PickColor(this, frases, "Tool Tip Foreground",	null, MuiStyle.toolTipForeColor, true, 0);
		pck_toolTipBackColor = new PickColor(this, frases, "Tool Tip Background",	null, MuiStyle.toolTipBackColor, true, 0);

		// Unlike the colour pickers, the font pickers take no boolean flag; each starts from its
		// current MuiStyle font.
		pck_inputFont = new PickFont(this, frases, "Input", null, MuiStyle._inputFont, 0);
		pck_tableFont = new PickFont(this, frases, "Table", null, MuiStyle._tableFont, 0);

		pck_smallLabelFont = new PickFont(this, frases, "Small Label", null, MuiStyle._smallLabelFont, 0);
		pck_labelFont = new PickFont(this, frases, "Label", null, MuiStyle._labelFont, 0);
		pck_largeLabelFont = new PickFont(this, frases, "Large Label", null, MuiStyle._largeLabelFont, 0);

		pck_largeInputFont = new PickFont(this, frases, "Large Input", null, MuiStyle._largeInputFont, 0);

		pck_dividerFont = new PickFont(this, frases, "Divider", null, MuiStyle._dividerFont, 0);

		pck_hintFont = new PickFont(this, frases, "Hint", null, MuiStyle._hintFont, 0);

		pck_fixedFont = new PickFont(this, frases, "Fixed", null, MuiStyle._fixedFont, 0);
		pck_largeFixedFont = new PickFont(this, frases, "Large Fixed", null, MuiStyle._largeFixedFont, 0);

		pck_menuFont = new PickFont(this, frases, "Menu", null, MuiStyle._menuFont, 0);

		pck_tabFont = new PickFont(this, frases, "Tab", null, MuiStyle._tabFont, 0);
		pck_smallTabFont = new PickFont(this, frases, "Small Tab", null, MuiStyle._smallTabFont, 0);
		pck_smallestTabFont = new PickFont(this, frases, "Smallest Tab", null, MuiStyle._smallestTabFont, 0);

		pck_mesgFont = new PickFont(this, frases, "Message", null, MuiStyle._mesgFont, 0);
		pck_largeMesgFont = new PickFont(this, frases, "Large Message", null, MuiStyle._largeMesgFont, 0);

		pck_toolTipFont = new PickFont(this, frases, "Tool Tip", null, MuiStyle._toolTipFont, 0);

		pck_btnFont = new PickFont(this, frases, "Button", null, MuiStyle._btnFont, 0);
		pck_smallBtnFont = new PickFont(this, frases, "Small Button", null, MuiStyle._smallBtnFont, 0);
		pck_tinyBtnFont = new PickFont(this, frases, "Tiny Button", null, MuiStyle._tinyBtnFont, 0);

		// RefIntVar receives a copy of the int in MuiStyle.windowPosition, so the static field
		// itself changes only when getMuiInput reads the var back.
		dox_tiling = new MuiDoxInput(this, new RefIntVar(MuiStyle.windowPosition), -1, true, 0);
		dox_tiling.addItem(frases, "Windows Tiled", 116, true);
		dox_tiling.addItem(frases, "Windows Upper Left", 25, true);
		dox_tiling.addItem(frases, "Windows Extreme Bottom", 7, true);
		dox_tiling.addItem(frases, "Windows Extreme Right", 23, true);

		// The width is computed left to right as (strWidth * 5) / 3 in integer arithmetic; with
		// strWidth 100 that gives 500 / 3 = 166, whereas dividing 5 / 3 first would truncate to 1
		// and yield 100.
		lst_date = new MuiLostInput(this, new RefObjectVar(MuiStyle.dateFormat), frases, "Date & Time Format",
				null,
				MuiStyle.strWidth * 5/3, true,
				32);
		// Apart from the bound var and current format, only the type character differs from the
		// time list below: '\0' here, 't' there.
		addDates(lst_date, MuiStyle.dateFormat, '\0');

		lst_time = new MuiLostInput(this, new RefObjectVar(MuiStyle.timeFormat), frases, "Time Format",
				null,
				MuiStyle.strWidth * 5/3, true,
				32);
		addDates(lst_time, MuiStyle.timeFormat, 't');

		// push-buttons ...

		if(XXAP.guiExplicitCloseButton())
			btn_std			= new MuiStdBtn(this, 256, 64);

		setMuiDisable();

		// layout ...

		MuiBoxN			boxColor = new MuiBoxN(frases, "Color", new GridBagLayout());

		// The ten calls passing 0 group the background colours together and the ten passing 1
		// group the text and graphics colours, each added in the order shown here.
		AwtX.gridBagAdd(boxColor, 0,-1, 1,1, GridBagConstraints.EAST, pck_backColor);
		AwtX.gridBagAdd(boxColor, 0,-1, 1,1, GridBagConstraints.EAST, pck_modalBackColor);
		AwtX.gridBagAdd(boxColor, 0,-1, 1,1, GridBagConstraints.EAST, pck_activeBackColor);
		AwtX.gridBagAdd(boxColor, 0,-1, 1,1, GridBagConstraints.EAST, pck_inactiveBackColor);
		AwtX.gridBagAdd(boxColor, 0,-1, 1,1, GridBagConstraints.EAST, pck_focusBackColor);
		AwtX.gridBagAdd(boxColor, 0,-1, 1,1, GridBagConstraints.EAST, pck_viewonlyBackColor);
		AwtX.gridBagAdd(boxColor, 0,-1, 1,1, GridBagConstraints.EAST, pck_scrollBackColor);
		AwtX.gridBagAdd(boxColor, 0,-1, 1,1, GridBagConstraints.EAST, pck_toolTipForeColor);
		AwtX.gridBagAdd(boxColor, 0,-1, 1,1, GridBagConstraints.EAST, pck_toolTipBackColor);
		AwtX.gridBagAdd(boxColor, 0,-1, 1,1, GridBagConstraints.EAST, pck_noteBackColor);
		AwtX.gridBagAdd(boxColor, 1,-1, 1,1, GridBagConstraints.EAST, pck_foreColor);
		AwtX.gridBagAdd(boxColor, 1,-1, 1,1, GridBagConstraints.EAST, pck_inactiveForeColor);
		AwtX.gridBagAdd(boxColor, 1,-1, 1,1, GridBagConstraints.EAST, pck_inuseForeColor);
		AwtX.gridBagAdd(boxColor, 1,-1, 1,1, GridBagConstraints.EAST, pck_viewonlyForeColor);
		AwtX.gridBagAdd(boxColor, 1,-1, 1,1, GridBagConstraints.EAST, pck_warnhighlightColor);
		AwtX.gridBagAdd(boxColor, 1,-1, 1,1, GridBagConstraints.EAST, pck_cautionhighlightColor);
		AwtX.gridBagAdd(boxColor, 1,-1, 1,1, GridBagConstraints.EAST, pck_notehighlightColor);
		AwtX.gridBagAdd(boxColor, 1,-1, 1,1, GridBagConstraints.EAST, pck_activityhighlightColor);
		AwtX.gridBagAdd(boxColor, 1,-1, 1,1, GridBagConstraints.EAST, pck_hyperlinkColor);
		AwtX.gridBagAdd(boxColor, 1,-1, 1,1, GridBagConstraints.EAST, pck_scrollpadColor);
		// The empty label, two cells wide, separates the data colours below from the colour pairs
		// above.
		AwtX.gridBagAdd(boxColor, 0,-1, 2,1, GridBagConstraints.EAST, new Label(""));
		AwtX.gridBagAdd(boxColor, 0,-1, 1,1, GridBagConstraints.EAST, pck_redDataColor);
		AwtX.gridBagAdd(boxColor, 0,-1, 1,1, GridBagConstraints.EAST, pck_greenDataColor);
		AwtX.gridBagAdd(boxColor, 0,-1, 1,1, GridBagConstraints.EAST, pck_blueDataColor);
		AwtX.gridBagAdd(boxColor, 1,-1, 1,1, GridBagConstraints.EAST, pck_cyanDataColor);
		AwtX.gridBagAdd(boxColor, 1,-1, 1,1, GridBagConstraints.EAST, pck_magentaDataColor);
		AwtX.gridBagAdd(boxColor, 1,-1, 1,1, GridBagConstraints.EAST, pck_yellowDataColor);

		MuiBoxN			boxDate		= new MuiBoxN(frases, "Date & Time", new GridBagLayout());

		AwtX.gridBagAdd(boxDate, 1,-1, 1,1, GridBagConstraints.EAST, lst_date);
		// Only the time list gets extra vertical insets, scaled from 150, spacing it from the date
		// list.
		AwtX.gridBagAdd(boxDate, 1,-1, 1,1, GridBagConstraints.EAST, lst_time,
				MuiStyle.getScaledVerticalInsets(150));

		// GridLayout(0, 2) fixes two columns and grows the rows as needed; if each of the four
		// tiling items adds one component, that gives two rows of two.
		dox_tiling.setLayout(new GridLayout(0, 2));

		{
			// card holds the top-level pages; fontCard is itself added as the Fonts page, so each
			// font picker gets a page of its own inside it.
			MuiCard			card = new MuiCard();
			MuiCard			fontCard = new MuiCard(131072);

			card.addCard(frases, "Color", boxColor);
			card.addCard(frases, "Tiling", new MuiBox1(frases, "Window Tiling", dox_tiling));
			card.addCard(frases, "Date&Time", "Date/Time", boxDate);
			card.addCard(frases, "Fonts", fontCard);

			fontCard.addCard(frases, "Input", new MuiBox1(frases, "Input Font", pck_inputFont));
			fontCard.addCard(frases, "Large Input", new MuiBox1(frases, "Large Input Font", pck_largeInputFont));
			fontCard.addCard(frases, "Table", new MuiBox1(frases, "Table Font", pck_tableFont));
			fontCard.addCard(frases, "Small Label", new MuiBox1(frases, "Small Label Font", pck_smallLabelFont));
			fontCard.addCard(frases, "Label", new MuiBox1(frases, "Label Font", pck_labelFont));
			fontCard.addCard(frases, "Large Label", new MuiBox1(frases, "Large Label Font", pck_largeLabelFont));
			fontCard.addCard(frases, "Divider", new MuiBox1(frases, "Divider Font", pck_dividerFont));
			fontCard.addCard(frases, "Hint", new MuiBox1(frases, "Hint Font", pck_hintFont));
			fontCard.addCard(frases, "Fixed", new MuiBox1(frases, "Fixed Font", pck_fixedFont));
			fontCard.addCard(frases, "Large Fixed", new MuiBox1(frases, "Large Fixed Font", pck_largeFixedFont));
			fontCard.addCard(frases, "Menu", new MuiBox1(frases, "Menu Font", pck_menuFont));
			fontCard.addCard(frases, "Tab", new MuiBox1(frases, "Tab Font", pck_tabFont));
			fontCard.addCard(frases, "Small Tab", new MuiBox1(frases, "Small Tab Font", pck_smallTabFont));
			fontCard.addCard(frases, "Smallest Tab", new MuiBox1(frases, "Smallest Tab Font", pck_smallestTabFont));
			fontCard.addCard(frases, "Mesg", new MuiBox1(frases, "Message Font", pck_mesgFont));
			fontCard.addCard(frases, "Large Mesg", new MuiBox1(frases, "Large Message Font", pck_largeMesgFont));
			fontCard.addCard(frases, "Tool Tip", new MuiBox1(frases, "Tool Tip Font", pck_toolTipFont));
			fontCard.addCard(frases, "Button", new MuiBox1(frases, "Button Font", pck_btnFont));
			fontCard.addCard(frases, "Small Button", new MuiBox1(frases, "Small Button Font", pck_smallBtnFont));
			fontCard.addCard(frases, "Tiny Button", new MuiBox1(frases, "Tiny Button Font", pck_tinyBtnFont));

			swingSetLayout(new BorderLayout());
			swingAdd("Center", card);

			// push-buttons ...

			swingAdd("South", new MuiFlowPanel(btn_std));
		}

		// pack sizes the dialog to its content before it is placed and made visible, so the
		// constructor returns with the dialog already on screen.
		pack();
		setDefaultLocation();
		setVisible(true);

	}

	/**
	 * Fills a format list from the option lists MoiStrDateX builds for the given format and type
	 * character. The shown labels are the concatenation of lists 4, 1, 3, 0, 4 and the menu labels
	 * that of lists 9, 6, 8, 5, 9, so when each pair of lists has equal length, position i in one
	 * array lines up with the matching entry in the list five higher. Each item displays the shown
	 * label and carries the DateFormat that matchMenuLabel returns for the paired menu label.
	 */
	private void addDates(MuiLostInput lost, DateFormat format, char type)
	{
		MoiStrDateX			dateX = new MoiStrDateX(format, type);
		String[][]			lists = dateX.buildMenuOptionLists();

		// labels shown in the list, paired by index with the menu labels matched below
		String[]			shownLabels = StringX.concat(lists[4], StringX.concat(lists[1], StringX.concat(lists[3], StringX.concat(lists[0], lists[4]))));
		String[]			menuLabels = StringX.concat(lists[9], StringX.concat(lists[6], StringX.concat(lists[8], StringX.concat(lists[5], lists[9]))));

		// The loop stops at the shorter array, so if the lengths differ the trailing entries of
		// the longer one are dropped rather than read past its end.
		for(int ii = 0; ii < menuLabels.length && ii < shownLabels.length; ++ii)
		{
			// A null in either array skips that position without shifting the pairing of later
			// positions.
			if(menuLabels[ii] != null && shownLabels[ii] != null)
			{
				DateFormat			test = dateX.matchMenuLabel(menuLabels[ii]);

				// A menu label that matchMenuLabel does not turn into a format adds no item.
				if(test != null)
					lost.addItem(null, shownLabels[ii], test);
			}
		}
	}

	/**
	 * Copies the value of every control into the MuiStyle statics, not only the one that changed,
	 * so after each handled event MuiStyle matches the whole dialog. It only updates the shared
	 * values; nothing here redraws any window.
	 */
	private void getMuiInput()
	{
		MuiStyle.backColor = pck_backColor.getColor();
		MuiStyle.modalBackColor = pck_modalBackColor.getColor();
		MuiStyle.foreColor = pck_foreColor.getColor();
		MuiStyle.warnhighlightColor = pck_warnhighlightColor.getColor();
		MuiStyle.cautionhighlightColor = pck_cautionhighlightColor.getColor();
		MuiStyle.notehighlightColor = pck_notehighlightColor.getColor();
		MuiStyle.noteBackColor = pck_noteBackColor.getColor();
		MuiStyle.activityhighlightColor = pck_activityhighlightColor.getColor();
		MuiStyle.hyperlinkColor = pck_hyperlinkColor.getColor();
		MuiStyle.scrollBackColor = pck_scrollBackColor.getColor();
		MuiStyle.scrollpadColor = pck_scrollpadColor.getColor();

		MuiStyle.inactiveForeColor = pck_inactiveForeColor.getColor();
		MuiStyle.inuseForeColor = pck_inuseForeColor.getColor();
		MuiStyle.viewonlyForeColor = pck_viewonlyForeColor.getColor();
		MuiStyle.inactiveBackColor = pck_inactiveBackColor.getColor();
		MuiStyle.activeBackColor = pck_activeBackColor.getColor();
		MuiStyle.viewonlyBackColor = pck_viewonlyBackColor.getColor();
		MuiStyle.focusBackColor = pck_focusBackColor.getColor();

		MuiStyle.redDataColor = pck_redDataColor.getColor();
		MuiStyle.greenDataColor = pck_greenDataColor.getColor();
		MuiStyle.blueDataColor = pck_blueDataColor.getColor();
		MuiStyle.cyanDataColor = pck_cyanDataColor.getColor();
		MuiStyle.magentaDataColor = pck_magentaDataColor.getColor();
		MuiStyle.yellowDataColor = pck_yellowDataColor.getColor();
		MuiStyle.toolTipBackColor = pck_toolTipBackColor.getColor();
		MuiStyle.toolTipForeColor = pck_toolTipForeColor.getColor();

		MuiStyle._inputFont = pck_inputFont.getTheFont();
		MuiStyle._tableFont = pck_tableFont.getTheFont();
		MuiStyle._smallLabelFont = pck_smallLabelFont.getTheFont();
		MuiStyle._labelFont = pck_labelFont.getTheFont();
		MuiStyle._largeLabelFont = pck_largeLabelFont.getTheFont();
		MuiStyle._largeInputFont = pck_largeInputFont.getTheFont();
		MuiStyle._dividerFont= pck_dividerFont.getTheFont();
		MuiStyle._hintFont = pck_hintFont.getTheFont();
		MuiStyle._fixedFont = pck_fixedFont.getTheFont();
		MuiStyle._largeFixedFont = pck_largeFixedFont.getTheFont();
		MuiStyle._menuFont = pck_menuFont.getTheFont();
		MuiStyle._tabFont = pck_tabFont.getTheFont();
		MuiStyle._smallTabFont = pck_smallTabFont.getTheFont();
		MuiStyle._smallestTabFont = pck_smallestTabFont.getTheFont();
		MuiStyle._mesgFont = pck_mesgFont.getTheFont();
		MuiStyle._largeMesgFont = pck_largeMesgFont.getTheFont();
		MuiStyle._toolTipFont = pck_toolTipFont.getTheFont();
		MuiStyle._btnFont = pck_btnFont.getTheFont();
		MuiStyle._smallBtnFont = pck_smallBtnFont.getTheFont();
		MuiStyle._tinyBtnFont = pck_tinyBtnFont.getTheFont();

		// The var started from the windowPosition value passed in the constructor and now holds
		// whatever the tiling control last stored.
		MuiStyle.windowPosition = dox_tiling.getTheVar().get();

		// If the var holds something other than a DateFormat the cast throws and the previous
		// MuiStyle.dateFormat is kept; a null value casts without error and is stored.
		try
		{
			MuiStyle.dateFormat = (DateFormat) lst_date.getTheVar().get();
		}
		catch(ClassCastException exc)
		{ }

		// The same rule applies to the time format: a non-DateFormat value leaves
		// MuiStyle.timeFormat unchanged.
		try
		{
			MuiStyle.timeFormat = (DateFormat) lst_time.getTheVar().get();
		}
		catch(ClassCastException exc)
		{ }

	}

	private void setMuiDisable()
	{
	}

	/******************
	 * MuiInputee     *
	 ******************/

	@Override
	public void muiAction(Object input, Object event, Object extra)
	{
		// Any colour, font or MuiInput event triggers the full copy in getMuiInput.
		if(input instanceof PickColor
		|| input instanceof PickFont
		|| input instanceof MuiInput)
		{
			getMuiInput();
			setMuiDisable();
		}
		// This is a separate test rather than an else, so it is checked independently of the style
		// copy above.
		if(input.equals(btn_std)
		&& event instanceof Integer)
		{
			// Only the CLOSE code is acted on; any other code from the button falls through the
			// switch and is ignored.
			switch(((Integer)event).intValue())
			{
				// CLOSE is the same code passed to the MuiStdBtn constructor.
				case MuiStdBtn.CLOSE:
				{
					dispose();
					break;
				}
			}
		}
	}
}
