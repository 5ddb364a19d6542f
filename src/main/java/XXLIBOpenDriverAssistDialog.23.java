import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.util.Arrays;
import java.util.Vector;

class XXLIBOpenDriverAssistDialog extends XXAPDriverAssistDialog {

    XXLIBOpenDriverServices driver;
    protected Kpxlib pxlib;

    class Feature {
	/**
	 * The bit positions shown in the comments are the ones combined in btnsVisible masks.
	 */
	static final int LOADONLY = 0x01;
	static final int INSTALLONLY = 0x01;	// ...X
	static final int UPDATEONLY = 0x02;	// ..X.
	static final int NOTADMIN = 0x04;	// .X..
	static final int NOTROOT = 0x08;	// X...

	public void addTo(
			MoiFrases frases,
			MuiDoxInput combobox,
			MuiFlip flip,
			boolean first) { }
	public void run(
			int port,
			int btnno,
			int guimode,
			MuiErrorContext muierrctx,
			Component ctx,
			XCLIBOpenDriverServices driver) { }
	/**
	 * Default masks are 0, meaning no buttons and no statistics.
	 */
	public int btnsEnabled(int n) {
	    return 0;
	}
	public int btnsVisible(int n) {
		return btnsVisible();
	}
	public int btnsVisible() {
	    return 0;
	}
	public int statsVisible(int n) {
	    return 0;
	}
	// Button help.
	protected void muiActionHelpBtn(int action, Object valueObject) {
	}
    }

    // frame server

    class FrameServerDriver extends XXAPDriverAssistDialog.Feature
			    implements MuiInputee {

	// state input components
	protected MuiFileInput fi_formatFile;
	protected MuiBoxN box_installframesourcedriver;
	protected MuiDoxInput dox_useFormat;
	protected MuiLostInput lst_formatName;
	protected MuiNumInput ni_serverN;
	protected MuiCard card_serverN;
	protected MuiOnInput on_useAll;
	protected MuiFlip flp_useAll;
	protected MuiFileInput fi_logpath;
	protected MuiOnInput on_useLogpath;
	protected MuiListInput lst_sampleBits;
	protected MuiListInput lst_sampleLsb;
	protected MuiListInput lst_sampleColor;
	protected MuiListInput lst_sampleMode;
	protected MuiOnInput on_useSampleRate;
	protected MuiNumInput ni_sampleRate;
	protected MuiNumInput ni_minWidth;
	protected MuiNumInput ni_maxWidth;
	protected MuiNumInput ni_minHeight;
	protected MuiNumInput ni_maxHeight;
	protected MuiOnInput on_useMinWidth;
	protected MuiOnInput on_useMinHeight;
	protected MuiOnInput on_useMaxWidth;
	protected MuiOnInput on_useMaxHeight;

	/**
	 * lastN is the card whose values are currently in the shared controls. maxN is the device
	 * count, which runs from 1 to 8 once initialised.
	 */
	protected int lastN = 0;
	protected int maxN = 0;

	// per-unit values; index 0 holds the common options

	int[] _useAll = new int[9];	// override?
	/**
	 * Nine slots hold the common options at 0 and units 1..8, matching card keys "0".."8" and
	 * ni_serverN's upper bound of 8.
	 */
	int[] _forceBits = new int[9];
	int[] _forceRGB = new int[9];
	int[] _sampleMode = new int[9];
	int[] _forceMinWidth = new int[9];
	int[] _forceMinHeight = new int[9];
	int[] _forceMaxWidth = new int[9];
	int[] _forceMaxHeight = new int[9];
	int[] _useMinWidth = new int[9];
	int[] _useMinHeight = new int[9];
	int[] _useMaxWidth = new int[9];
	int[] _useMaxHeight = new int[9];
	String[] _formatFile = new String[9];
	int[] _useFormat = new int[9];
	String[] _logFile = new String[9];
	int[] _useLogFile = new int[9];
	double[] _forceSampleRate = new double[9];
	int[] _useSampleRate = new int[9];
	String[] _driverParms = new String[9];

	// constructor

	public FrameServerDriver(MuiWindow mui0) {
	    super();
	    MoiFrases frases =
		new MoiFrases(getClass());
	    boolean is64 = driver.isWindows64;

	    // arrays

	    Arrays.fill(_sampleMode, 2);
	    Arrays.fill(_forceBits, 8);
	    Arrays.fill(_forceRGB, 4);
	    Arrays.fill(_forceSampleRate, 50.0);
	    Arrays.fill(_forceMinWidth, 1024);
	    Arrays.fill(_forceMinHeight, 1024);
	    Arrays.fill(_forceMaxWidth, 720);
	    Arrays.fill(_forceMaxHeight, 480);
	    Arrays.fill(_logFile, "");
	    Arrays.fill(_formatFile, "");
	    Arrays.fill(_driverParms, "");
	    Arrays.fill(_useFormat, 110);

	    // The range 1..8 matches the eight unit cards and the nine-entry arrays.
	    ni_serverN = new MuiNumInput(this, frases,
					"Number of Devices & Servers",
					"Frame Server: Number of Devices & Servers",
					new RefIntVar(1),
					new MoiConstraintLong(
					    (long)1, (long)8),
					new MoiStrLong(10),
					new MoiIncDecLong((long)1),
					MuiStyle.intWidth,
					1078001664);
	    fi_formatFile = new MuiFileInput(this, mui0,
				new RefStringVar(""),
				frases,
				"Video Setup File Name",
				"Frame Server: Video Setup File Name",
				frases,
				"Frame Server Video Setup File Name",
				true,
				MuiStyle.strWidth * 2 / 3,
				0,
				0,
				327680,
				".fmt,*.*",	// NON-NLS
				MuiSystem.theDefaultDirectory);
	    lst_formatName = new MuiLostInput(this,
			new RefObjectVar(null),
			frases,
			"Video Format Name",
			"Frame Server: Video Format Name",
			2 * MuiStyle.strWidth / 3,
			true,	// expand
			0);
	    // The item values 102 (file) and 110 (name) are the ones stored in _useFormat. The
	    // starting value 110 selects the name list.
	    dox_useFormat = new MuiDoxInput(this,
			new RefIntVar(110),
			-1,
			true,
			48);
	    dox_useFormat.addItem(frases,
			"Use",
			"Frame Server: Use Video Setup File",
			102,
			true);
	    dox_useFormat.addItem(frases,
			"Use",
			"Frame Server: Use Video Format Name",
			110,
			true);

	    lst_sampleBits = new MuiListInput(this,
			new RefIntVar(0),
			frases,
			"Sample Data",
			"Frame Server: Sample Data",
			MuiStyle.intWidth,
			true,	// expand
			0);
	    // The value 0 means the video's own bit depth. The others are bits per sample.
	    lst_sampleBits.addItem(frases,
			"Video's Bits",
			"Frame Server: Video's Bits per Sample",
			0);
	    lst_sampleBits.addItem(frases,
			"8 Bits",
			"Frame Server: 8 Bits per Sample",
			8);
	    lst_sampleBits.addItem(frases,
			"10 Bits",
			"Frame Server: 10 Bits per Sample",
			10);
	    lst_sampleBits.addItem(frases,
			"12 Bits",
			"Frame Server: 12 Bits per Sample",
			12);
	    lst_sampleBits.addItem(frases,
			"14 Bits",
			"Frame Server: 14 Bits per Sample",
			14);
	    lst_sampleBits.addItem(frases,
			"16 Bits",
			"Frame Server: 16 Bits per Sample",
			16);
	    lst_sampleLsb = new MuiListInput(this,
			new RefIntVar(0),
			frases,
			"Sample Data",
			"Frame Server: Sample Data LSB/MSB",
			MuiStyle.intWidth,
			true,	// expand
			0);
	    lst_sampleLsb.addItem(frases,
			"Left Justify ",
			"Frame Server: Sample Data MSB Conversion",
			0);
	    lst_sampleLsb.addItem(frases,
			"Right Justify",
			"Frame Server: Sample Data LSB Conversion",
			1);
	    lst_sampleColor = new MuiListInput(this,
			new RefIntVar(0),
			frases,
			"Sample Color",
			"Frame Server: Sample Color",
			MuiStyle.intWidth,
			true,	// expand
			0);
	    lst_sampleColor.addItem(frases,
			"Video's Color",
			"Frame Server: Video's Color",
			0);
	    // The stored values are 0, 3 and 4, not list positions.
	    lst_sampleColor.addItem(frases,
			"Force RGB",
			"Frame Server: Force RGB Color",
			3);
	    lst_sampleColor.addItem(frases,
			"Force RGB+Pad",
			"Frame Server: Force RGB+Pad Color",
			4);
	    on_useLogpath = new MuiOnInput(this,
			new RefIntVar(0),
			-1, 1,
			frases,
			"Use",
			"Frame Server: Use Log Activity",
			null,
			true,	// rowsx
			true,	// signal
			16);
	    fi_logpath = new MuiFileInput(this, mui0,
				new RefStringVar(""),
				frases,
				"Activity Log File Name",
				"Frame Server: Activity Log File Name",
				frases,
				"Frame Server Activity Logging",
				true,
				MuiStyle.strWidth * 2 / 3,
				0,
				1,
				327680,
				".txt,*.*",	// NON-NLS
				MuiSystem.theDefaultDirectory);
	    lst_sampleMode = new MuiListInput(this,
			new RefIntVar(0),
			frases,
			"Sample Mode",
			"Frame Server: Sample Mode",
			MuiStyle.intWidth,
			true,	// expand
			0);
	    // Mode values start at 1, and the array default of 2 selects Live Newest.
	    lst_sampleMode.addItem(frases,
			"Snap Mode",
			"Frame Server: Sample Snap Mode",
			1);
	    lst_sampleMode.addItem(frases,
			"Live Newest Mode",
			"Frame Server: Sample Live Newest Mode",
			2);
	    lst_sampleMode.addItem(frases,
			"Live Oldest Mode",
			"Frame Server: Sample Live Oldest Mode",
			3);
	    on_useSampleRate = new MuiOnInput(this,
			new RefIntVar(0),
			-1, 1,
			frases,
			"Use",
			"Frame Server: Use Sample Rate",
			true,	// rowsx
			true,	// signal
			16);
	    ni_sampleRate = new MuiNumInput(this, frases,
					"Force Sample Rate",
					null,
					new RefDblVar(50.0),
					new MoiConstraintDblFreq(0.01, 1000.),
					new MoiStrDblFreq(
					    102, 2,
					    MuiStyle.intWidth,
					    786432,
					    262144,
					    262144),
					new MoiIncDecDbl(1.),
					MuiStyle.intWidth,
					4259840);
	    ni_sampleRate.setUnits(frases, "fps");
	    ni_minWidth = new MuiNumInput(this, frases,
					"Force Min Width",
					"Frame Server: Force Minimum Width",
					new RefIntVar(1024),
					new MoiConstraintLong(
					    (long)1,
					    (long)Integer.MIN_VALUE),
					new MoiStrLong(10),
					new MoiIncDecLong((long)1),
					MuiStyle.intWidth,
					1078001664);
	    ni_minHeight = new MuiNumInput(this, frases,
					"Force Min Height",
					"Frame Server: Force Minimum Height",
					new RefIntVar(1024),
					new MoiConstraintLong(
					    (long)1,
					    (long)Integer.MIN_VALUE),
					new MoiStrLong(10),
					new MoiIncDecLong((long)1),
					MuiStyle.intWidth,
					1078001664);
	    ni_maxWidth = new MuiNumInput(this, frases,
					"Force Max Width",
					"Frame Server: Force Maximum Width",
					new RefIntVar(1024),
					new MoiConstraintLong(
					    (long)1,
					    (long)Integer.MIN_VALUE),
					new MoiStrLong(10),
					new MoiIncDecLong((long)1),
					MuiStyle.intWidth,
					1078001664);
	    ni_maxHeight = new MuiNumInput(this, frases,
					"Force Max Height",
					"Frame Server: Force Maximum Height",
					new RefIntVar(1024),
					new MoiConstraintLong(
					    (long)1,
					    (long)Integer.MIN_VALUE),
					new MoiStrLong(10),
					new MoiIncDecLong((long)1),
					MuiStyle.intWidth,
					1078001664);
	    on_useMinWidth = new MuiOnInput(this,
			new RefIntVar(0),
			-1, 1,
			frases,
			"Use",
			"Frame Server: Use Minimum Width",
			true,	// rowsx
			true,	// signal
			16);
	    on_useMinHeight = new MuiOnInput(this,
			new RefIntVar(0),
			-1, 1,
			frases,
			"Use",
			"Frame Server: Use Minimum Height",
			true,	// rowsx
			true,	// signal
			16);
	    on_useMaxWidth = new MuiOnInput(this,
			new RefIntVar(0),
			-1, 1,
			frases,
			"Use",
			"Frame Server: Use Maximum Width",
			true,	// rowsx
			true,	// signal
			16);
	    on_useMaxHeight = new MuiOnInput(this,
			new RefIntVar(0),
			-1, 1,
			frases,
			"Use",
			"Frame Server: Use Maximum Height",
			true,	// rowsx
			true,	// signal
			16);

	    // Shown only on the per-unit cards.
	    on_useAll = new MuiOnInput(this,
			new RefIntVar(0),
			-1, 1,
			frases,
			"Use Common Options",
			"Frame Server: Use Common Options",
			false,	// rowsx
			true,	// signal
			16);

	    box_installframesourcedriver = new MuiBoxN(frases,
					    "Install " +		// NON-NLS
					    pxlib.getBoardName() +
					    " Frame Server Driver",		// NON-NLS
					    new GridBagLayout());

	    // All inputs are built on every platform, but the install box is filled, and setMuiDisable
	    // is called, only on Windows.
	    if (driver.isWindows) {

		Frase frase = frases.fxyz(
				"The " +			// NON-NLS
				pxlib.getBoardName() +		// NON-NLS
				" Frame Server driver " +	// NON-NLS
				"allows the " +			// NON-NLS
				pxlib.getBoardName() +		// NON-NLS
				" " +				// NON-NLS
				pxlib.getBoardLongNoun() + 	// NON-NLS
				" " +
				"to be accessed by " +		// NON-NLS
				"third party software as a " +	// NON-NLS
				"Windows 'Camera' device " +	// NON-NLS
				"or DirectShow source.");	// NON-NLS

		if (driver.isWinNT)
		    frase = frase.cat(Frase.ss(),
				mesgFormat0123(mesgWinNTAdminNote));
		if (driver.hasWinUAC)
		    frase = frase.cat(Frase.ss(),
				mesgFormat0123(mesgWinVSAdminNote));

		// Note that the driver isn't needed by this application itself.
		Frase fs2 = frase.cat(Frase.ss(), frases.fxyz(
				"This driver is NOT needed " +	// NON-NLS
				"for use of video " +		// NON-NLS
				"capture, display, save, etc. " +
				"features in " +		// NON-NLS
				XXAP.getSoftN() +
				"."));

		// The text is added only when fs2 is not null.
		if (fs2 != null)
		    addText(box_installframesourcedriver, fs2);

		// Driver
		MuiBoxN driverBox = new MuiBoxN(
				frases,
				"Driver",	// NON-NLS
				new GridBagLayout());

		AwtX.gridBagAdd(driverBox,
			0, -1,
			1, 1,
			13,
			ni_serverN);
		AwtX.gridBagAdd(driverBox,
			1, -1,
			1, 1,
			13,
			new Label(""));

		// Per Video Setup
		MuiPanel perVidPanel = new MuiPanel(new GridBagLayout());

		// Only per-unit cards show the override checkbox. The common card flips to an empty panel,
		// chosen by setFlip(cardN > 0).
		flp_useAll = new MuiFlip();
		flp_useAll.addFlip(false, new Panel());	// empty
		flp_useAll.addFlip(true, on_useAll);
		AwtX.gridBagAdd(perVidPanel,
			0, -1,
			5, 1,
			17,
			flp_useAll);
		AwtX.gridBagAdd(perVidPanel,
			0, -1,
			4, 1,
			13,
			lst_formatName, MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(perVidPanel,
			4, -1,
			1, 1,
			17,
			dox_useFormat.getComponent1(110, -1),
			MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(perVidPanel,
			0, -1,
			4, 1,
			13,
			fi_formatFile);
		AwtX.gridBagAdd(perVidPanel,
			4, -1,
			1, 1,
			17,
			dox_useFormat.getComponent1(102, -1));
		AwtX.gridBagAdd(perVidPanel,
			0, -1,
			4, 1,
			13,
			lst_sampleColor);
		AwtX.gridBagAdd(perVidPanel,
			4, -1,
			1, 1,
			13,
			new Label(""));
		AwtX.gridBagAdd(perVidPanel,
			0, -1,
			4, 1,
			13,
			lst_sampleBits);
		AwtX.gridBagAdd(perVidPanel,
			4, -1,
			1, 1,
			13,
			new Label(""));
		AwtX.gridBagAdd(perVidPanel,
			0, -1,
			4, 1,
			13,
			lst_sampleLsb);
		AwtX.gridBagAdd(perVidPanel,
			4, -1,
			1, 1,
			13,
			new Label(""));
		AwtX.gridBagAdd(perVidPanel,
			0, -1,
			4, 1,
			13,
			lst_sampleMode);
		AwtX.gridBagAdd(perVidPanel,
			4, -1,
			1, 1,
			13,
			new Label(""));
		AwtX.gridBagAdd(perVidPanel,
			0, -1,
			4, 1,
			13,
			ni_sampleRate);
		AwtX.gridBagAdd(perVidPanel,
			4, -1,
			1, 1,
			17,
			on_useSampleRate);
		AwtX.gridBagAdd(perVidPanel,
			0, -1,
			4, 1,
			13,
			ni_minWidth);
		AwtX.gridBagAdd(perVidPanel,
			4, -1,
			1, 1,
			17,
			on_useMinWidth);

		AwtX.gridBagAdd(perVidPanel,
			0, -1,
			4, 1,
			13,
			ni_minHeight);
		AwtX.gridBagAdd(perVidPanel,
			4, -1,
			1, 1,
			17,
			on_useMinHeight);

		AwtX.gridBagAdd(perVidPanel,
			0, -1,
			4, 1,
			13,
			ni_maxWidth);
		AwtX.gridBagAdd(perVidPanel,
			4, -1,
			1, 1,
			17,
			on_useMaxWidth);

		AwtX.gridBagAdd(perVidPanel,
			0, -1,
			4, 1,
			13,
			ni_maxHeight);
		AwtX.gridBagAdd(perVidPanel,
			4, -1,
			1, 1,
			17,
			on_useMaxHeight);

		AwtX.gridBagAdd(perVidPanel,
			0, -1,
			5, 1,
			13,
			2,
			new MuiBox1(frases,
				null,
				0,
				0.5));

		AwtX.gridBagAdd(perVidPanel,
			0, -1,
			4, 1,
			13,
			fi_logpath);
		AwtX.gridBagAdd(perVidPanel,
			4, -1,
			1, 1,
			17,
			on_useLogpath);

		// The one box1 with its controls is placed on all nine cards. Per-card values live only in
		// the arrays and are swapped in and out through getMuiInputN/setMuiInputN.
		MuiBox1 box1 = new MuiBox1(frases,
			null,
			new MuiScrollPanel(
				perVidPanel,
				0,
				new Dimension(-1, 8 * MuiStyle.getFieldSize(
					0, MuiStyle.inputFont()).height)),
			65536);

		card_serverN = new MuiCard(this, 655360);
		card_serverN.addCard(frases,
			"0", "Common",	// NON-NLS
			null,
			box1,
			"Common Options");
		// Key u+1 matches the array index, so the label "Unit 0" is key "1" and slot 1.
		for (int u = 0; u < 8; u++) {
		    String serverNum = Integer.toString(u + 1);
		    card_serverN.addCard(frases,
			serverNum, "Unit " + Integer.toString(u),	// NON-NLS
			null,
			box1,
			"Override Common Options for Unit " + u);
		}
		AwtX.gridBagAdd(box_installframesourcedriver,
			0, -1,
			1, 1,
			13,
			1,
			driverBox);
		AwtX.gridBagAdd(box_installframesourcedriver,
			0, -1,
			1, 1,
			13,
			2,
			card_serverN);

		setMuiDisable();
	    }
	}
	@Override
	public void addTo(MoiFrases frases,
			MuiDoxInput combobox,
			MuiFlip flip,
			boolean first) {
	    combobox.addItem(frases,
			"Install " + pxlib.getBoardName() +
			" Frame Server Driver",		// NON-NLS
			8209,
			true);
	    // The flip key 8209 must equal the combobox item value above, or selecting the item shows
	    // nothing.
	    flip.addFlip(8209, box_installframesourcedriver);

	    // Only the first feature added makes itself the initial selection.
	    if (first)
		combobox.updateVar(8209);
	}

	@Override
	public int btnsEnabled(int n) {
	    // btnsEnabled is the trigger for lazy initialisation, so it must stay ahead of any use of
	    // the arrays or lists.
	    initWhenSelected();
	    return btnsVisible(n);
	}
	@Override
	public int btnsVisible(int n) {
		return btnsVisible();
	}
	@Override
	public int btnsVisible() {
	    // 0x02 | 0x04 | 0x08 = 0x0E.
	    return Feature.UPDATEONLY |
		Feature.NOTADMIN |
		Feature.NOTROOT;
	}
	@Override
	public int statsVisible(int n) {
	    // Unlike the button masks, this returns a plain value and not a Feature bit combination.
	    return 16;
	}

	protected boolean init = false;

	/**
	 * Runs once, on the first btnsEnabled call, so the device search waits until this feature is
	 * shown. The device count is the number of packages found, at least 1.
	 */
	protected void initWhenSelected() {
	    if (init)
		return;
	    init = true;

	    int maxSN = 0;
	    Vector devlist = devconFindPackage(null,
			    (XCLIBOpenDriverServices) driver,
			    "EPIX, Inc.", "EPIX#INC", "Cameras");
	    maxSN = Math.max(1,
			devlist.size()
		    );

	    // one device at least
	    ni_serverN.updateVar(maxN = maxSN);

	    // data

	    loadParms();
	    // Constraints and the common card are set up only after loadParms has filled the arrays.
	    setStateConstraints(maxN);

	    // Set the input controls to values of the common card.
	    lastN = 0;

	    card_serverN.setCard(lastN);
	    loadFormatNames(lastN);
	    setMuiInputN(lastN);
	    setMuiDisable();
	}

	// Set whether active or disabled.
	protected void setMuiDisable() {
	    setMuiDisable(lastN, maxN);
	}
	/**
	 * A card's controls are live only on the common card 0, or on a unit card at or below maxN
	 * whose "Use Common Options" override is on. With one device, card 1 is forced off, so that
	 * device takes the common values. For example, maxN=3 and cardN=2 is inactive while
	 * _useAll[2]==0 and active once it is 1.
	 */
	protected void setMuiDisable(int cardN, int maxN) {
	    boolean enabled = 
			cardN <= maxN &&
			(_useAll[cardN] != 0 ||
			 cardN == 0);
	    if (maxN == 1 &&
			cardN == 1)
		enabled = false;
	    // The file input and the name list are switched by the same 102/110 values given to
	    // dox_useFormat's items, so only the chosen source is editable.
	    fi_formatFile.setActive(enabled &&
					_useFormat[cardN] == 102, 0);
	    lst_formatName.setActive(enabled &&
					_useFormat[cardN] == 110, 0);
	    dox_useFormat.setActive(enabled, 0);
	    lst_sampleBits.setActive(enabled, 0);
	    lst_sampleLsb.setActive(enabled, 0);
	    lst_sampleColor.setActive(enabled, 0);
	    lst_sampleMode.setActive(enabled, 0);
	    on_useSampleRate.setActive(enabled, 0);
	    on_useMinWidth.setActive(enabled, 0);
	    on_useMinHeight.setActive(enabled, 0);
	    on_useMaxWidth.setActive(enabled, 0);
	    on_useMaxHeight.setActive(enabled, 0);

	    ni_sampleRate.setActive(enabled &&
					_useSampleRate[cardN] != 0, 0);
	    ni_minWidth.setActive(enabled &&
					_useMinWidth[cardN] != 0, 0);
	    ni_minHeight.setActive(enabled &&
					_useMinHeight[cardN] != 0, 0);
	    ni_maxWidth.setActive(enabled &&
					_useMaxWidth[cardN] != 0, 0);
	    ni_maxHeight.setActive(enabled &&
					_useMaxHeight[cardN] != 0, 0);

	    // Card keys are "1".."8" for u=0..7. The flag passed is true for the first maxN units,
	    // except unit key "1" when there is only one device. For example, maxN=3 gives true for
	    // "1", "2" and "3".
	    for (int u = 0; u < 8; u++)
		card_serverN.setDisabledAndUnset(
					u < maxN &&
					(maxN != 1 ||
					 u != 0),
					Integer.toString(u + 1));
	    flp_useAll.setFlip(cardN > 0);
	    boolean logenabled = false;
	    // With one device the log is set on the common card. With several, it is set only on unit
	    // cards 1..maxN, never on card 0.
	    if (maxN == 1 &&
		cardN == 0)
		logenabled = true;
	    if (maxN > 1 &&
		cardN > 0 &&
		cardN <= maxN)
		logenabled = true;
	    fi_logpath.setActive(logenabled &&
		    _useLogFile[cardN] != 0, 0);
	    on_useLogpath.setActive(logenabled, 0);
	}

	// Load the video format names supported by the device
	// of the given unit into lst_formatName.
	protected void loadFormatNames(int port) {

	    Kpxdevinfo devinfo = new Kpxdevinfo();

	    // Get the Device Model number for the device.
	    try {
		long[] peer = new long[] { 0 };
		KxclibPeer.peer1(peer);
		// The unit number becomes a one-bit hex mask. Port 0 gives "-DM 0x1", port 3 gives "-DM
		// 0x8", and port 8 gives "-DM 0x100".
		KxclibPeer.open3(peer[0],
					"-00",	// NON-NLS
					"-DM 0x" +	// NON-NLS
					Integer.toString(
						1 << port,
						16),
					null, null);
		KxclibPeer.getDevInfo(peer[0],
					1,
					0,
					devinfo);
		KxclibPeer.close3(peer[0]);
		KxclibPeer.peer0(peer);
	    }
	    catch (JpxerrnoException jpxerrno) {
	    }

	    // Get list of supported video formats.
	    lst_formatName.removeAll();
	    int jj = 0;
	    // Format names are enumerated by index until the first null. An empty enumeration leaves
	    // the list empty.
	    for (;; jj++) {
		String pnme = PIXCI.enumXclibFormatNames(
					devinfo.model,
					jj);
		if (pnme == null)
		    break;
		lst_formatName.addItem(null,
				pnme,
				pnme);
	    }
	}

	// Common options never use the activity log.
	protected void setStateConstraints(int maxN) {

	    // Runs at init and on every device-count change, so the common slot's log flag is cleared
	    // each time and must be turned on again.
	    if (maxN >= 1)
		_useLogFile[0] = 0;
	}

	@Override
	public void muiAction(Object who, Object what, Object how) {

	    if (who.equals(card_serverN)) {
		// Save previous.
		getMuiInputN(lastN);

		// Select the input controls to last valued of chosen driver.
		lastN = card_serverN.getCurrentCard();
		loadFormatNames(lastN);
		setMuiInputN(lastN);
	    }
	    else if (who.equals(ni_serverN)) {
		// Save previous.
		getMuiInputN(lastN);

		// maxN changed?
		maxN = ((RefInt) ni_serverN.getTheVar()).get();

		// Set card 0 for new state.
		lastN = 0;

		// Set the first card.
		card_serverN.setCard(lastN);
		loadFormatNames(lastN);
		setStateConstraints(maxN);
		setMuiInputN(lastN);
		setMuiDisable();
		return;
	    }
	    else if (who instanceof MuiInput) {
		// Save previous.
		getMuiInputN(lastN);
	    }
	    else	// not us
		return;

		// Reached after a card switch or any input change, so that activity follows the override
		// and "use" flags just stored.
		setMuiDisable();
	}
    }

}
