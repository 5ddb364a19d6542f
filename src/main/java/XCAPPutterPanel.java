/*
 * Builds a control panel for three groups of four image sequences: group A sits in the frame
 * grabber library's video buffers, and groups B and C sit in file-backed memory images held in
 * iomem and jomem. Button presses arrive in muiAction, which steps current buffers, opens file
 * dialogs whose results come back through the same method, and dispatches to the load, save and
 * print routines. The South area holds either a frame-grabber sequence panel or a memory playback
 * panel. connect and disconnect swap that panel as the library opens or closes (update) or as
 * watched image objects report changes (eventFromImageObj). Video control events set the live
 * button's label, which muiAction reads to choose the next live toggle, and setMuiDisable
 * recomputes button states after each change.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/*******************************************************************************
	Panel to load, save, step through and print groups of image sequences.
*******************************************************************************/
class XCAPPutterPanel extends MuiPanel implements MuiInputee,
													ImageVatcherVideo,
													Observer {

	/**
	 * Current frame grabber library; connect replaces it with Kxclib.xcliblist[0], and most users
	 * copy it to a local and treat null, or isopen() equal to 0, as no library.
	 */
	Kpxlib pxlib;
	/**
	 * Per-image step buttons indexed group*4+number: 0-3 step A units, 4-7 step iomem slots and
	 * 8-11 step jomem slots; the constructor fills only 0-7, so setMuiDisable checks the C entries
	 * for null.
	 */
	MuiButton[] btn_incdec1 = new MuiButton[12];
	/**
	 * Group step buttons: 0 steps frame grabber units, 1 all iomem slots, 2 all jomem slots; only
	 * 0 and 1 are created.
	 */
	MuiButton[] btn_incdec4 = new MuiButton[3];
	/**
	 * Single button that steps the frame grabber units and both memory groups together.
	 */
	MuiButton[] btn_incdec8 = new MuiButton[1];
	MuiButton btn_loada4,btn_savea4;
	MuiButton btn_loadb4;
	MuiButton[] btn_loadb1 = new MuiButton[4];
	MuiButton btn_loadc4;
	MuiButton[] btn_loadc1 = new MuiButton[4];
	MuiButton[] btn_loada1 = new MuiButton[4];

	/**
	 * 'B' group images loaded by loadb, one per slot; slot 0 also feeds the memory playback panel
	 * when no library is open.
	 */
	ImageObj[] iomem = new ImageObj[4];
	/**
	 * 'C' group images loaded by loadc; they are stepped, synchronised and printed like iomem but
	 * never shown in the South panel.
	 */
	ImageObj[] jomem = new ImageObj[4];

	MuiButton btn_live;
	MuiButton btn_printa;
	MuiButton btn_printb;
	MuiButton btn_printc;

	/**
	 * Frame-grabber sequence panel, built by connect only while the library is open.
	 */
	PIXCISequenceBufferPanel pan_seq0;
	/**
	 * Memory playback panel over iomem[0], built by connect only while the library is closed;
	 * memconnect and memdisconnect test whether it exists.
	 */
	ImageSequencePlayPanel pan_seq1;
	/**
	 * Container placed in the South area, holding one sequence panel or the inactive placeholder
	 * built by disconnect; it is removed before a new one is added.
	 */
	MuiBorderPanel pan_seq2;
	final boolean doC = false;

	public XCAPPutterPanel(Kpxlib pxlib) {
		this.pxlib = pxlib;

		MoiFrases frases = new MoiFrases(this.getClass());

		String[] groups = {"A","B","C"};
		String[] numbers = {"1","2","3","4"};

		for (int j=0;j<2;j++) {	// groups A and B
			for (int i=0;i<4;i++) {	// number 1,2,3,4
				// Index j*4+i puts A1..A4 at 0..3 and B1..B4 at 4..7; for example B3 is 1*4+2 = 6.
				btn_incdec1[j*4+i] =
					new MuiButton(this,frases,groups[j] + numbers[i],
						128);
			}
		}

		for (int j=0;j<2;j++) {
			btn_incdec4[j] =
					new MuiButton(this,frases,groups[j] + " Up/Dn",
						128);
		}

		btn_incdec8[0] =
			new MuiButton(this,frases,"A and B Up/Dn",
				128);

		btn_loada4 = new MuiButton(this,frases,"A Load");
		btn_loadb4 = new MuiButton(this,frases,"B Load");
		btn_loadc4 = new MuiButton(this,frases,"C Load");

		btn_savea4 = new MuiButton(this,frases,"A Save");
		btn_savea4.setBackground(Color.red.darker());

		btn_loadb1[0] = new MuiButton(this,frases,"B1 Load");
		btn_loadb1[1] = new MuiButton(this,frases,"B2 Load");
		btn_loadb1[2] = new MuiButton(this,frases,"B3 Load");
		btn_loadb1[3] = new MuiButton(this,frases,"B4 Load");

		btn_loadc1[0] = new MuiButton(this,frases,"C1 Load");
		btn_loadc1[1] = new MuiButton(this,frases,"C2 Load");
		btn_loadc1[2] = new MuiButton(this,frases,"C3 Load");
		btn_loadc1[3] = new MuiButton(this,frases,"C4 Load");

		btn_loada1[0] = new MuiButton(this,frases,"A1 Load");
		btn_loada1[1] = new MuiButton(this,frases,"A2 Load");
		btn_loada1[2] = new MuiButton(this,frases,"A3 Load");
		btn_loada1[3] = new MuiButton(this,frases,"A4 Load");

		btn_live = new MuiButton(this,frases,"Xxxxxxx");

		btn_printa = new MuiButton(this,frases,"A Print");
		btn_printb = new MuiButton(this,frases,"B Print");
		btn_printc = new MuiButton(this,frases,"C Print");

		// Sets a first enabled state before any library or image is known; connect at the end of
		// the constructor repeats this with the real state.
		setMuiDisable();

		btn_loada4.setTip(frases,null,"Load group of 'A' image sequences from file");
		btn_loadb4.setTip(frases,null,"Load group of 'B' image sequences from file");
		btn_loadc4.setTip(frases,null,"Load group of 'C' image sequences from file");

		btn_savea4.setTip(frases,null,"Save group of 'A' image sequences to file");

		btn_loadb1[0].setTip(frases,null,"Load 'B1' image sequence from file");
		btn_loadb1[1].setTip(frases,null,"Load 'B2' image sequence from file");
		btn_loadb1[2].setTip(frases,null,"Load 'B3' image sequence from file");
		btn_loadb1[3].setTip(frases,null,"Load 'B4' image sequence from file");

		btn_loadc1[0].setTip(frases,null,"Load 'C1' image sequence from file");
		btn_loadc1[1].setTip(frases,null,"Load 'C2' image sequence from file");
		btn_loadc1[2].setTip(frases,null,"Load 'C3' image sequence from file");
		btn_loadc1[3].setTip(frases,null,"Load 'C4' image sequence from file");

		btn_loada1[0].setTip(frases,null,"Load 'A1' image sequence from file");
		btn_loada1[1].setTip(frases,null,"Load 'A2' image sequence from file");
		btn_loada1[2].setTip(frases,null,"Load 'A3' image sequence from file");
		btn_loada1[3].setTip(frases,null,"Load 'A4' image sequence from file");

		btn_live.setTip(frases,null,
			"Toggle between live preview and freeze image modes");

		btn_printa.setTip(frases,null,"Print currently displayed 'A' image group");
		btn_printb.setTip(frases,null,"Print currently displayed 'B' image group");
		btn_printc.setTip(frases,null,"Print currently displayed 'C' image group");

		for (int j=0;j<2;j++) {	// groups A and B
			for (int i=0;i<4;i++) {	// number 1,2,3,4
				btn_incdec1[j*4+i].setTip(frases,null,
					"Left/right click to show next/previous '" +
						groups[j] + numbers[i] + "' image");
			}
		}

		for (int j=0;j<2;j++) {
			btn_incdec4[j].setTip(frases,null,
					"Left/right click to show next/previous image in '" +
						groups[j] + "' group");
		}

		btn_incdec8[0].setTip(frases,null,
			"Left/right click to show next/previous image in 'A' and 'B' groups");

		// Four-column grid: A per-image buttons in columns 0-1 and B buttons in columns 2-3 (rows
		// 0-1), group buttons spanning two columns on row 2, and the combined button across all
		// four columns on row 3.
		MuiBoxN incdecBox = new MuiBoxN("",new GridBagLayout());
		AwtX.gridBagAdd(incdecBox,0,0,1,1,GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,btn_incdec1[0]);
		AwtX.gridBagAdd(incdecBox,1,0,1,1,GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,btn_incdec1[1]);
		AwtX.gridBagAdd(incdecBox,0,1,1,1,GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,btn_incdec1[2]);
		AwtX.gridBagAdd(incdecBox,1,1,1,1,GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,btn_incdec1[3]);
		AwtX.gridBagAdd(incdecBox,2,0,1,1,GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,btn_incdec1[4]);
		AwtX.gridBagAdd(incdecBox,3,0,1,1,GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,btn_incdec1[5]);
		AwtX.gridBagAdd(incdecBox,2,1,1,1,GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,btn_incdec1[6]);
		AwtX.gridBagAdd(incdecBox,3,1,1,1,GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,btn_incdec1[7]);
		AwtX.gridBagAdd(incdecBox,0,2,2,1,GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,btn_incdec4[0]);
		AwtX.gridBagAdd(incdecBox,2,2,2,1,GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,btn_incdec4[1]);
		AwtX.gridBagAdd(incdecBox,0,3,4,1,GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,btn_incdec8[0]);

		// Save sits alone on row 0; A and then B load buttons follow from row 2, with extra
		// vertical insets on the first A row to set them apart from Save.
		MuiBoxN loadBox = new MuiBoxN("",new GridBagLayout());
		AwtX.gridBagAdd(loadBox,0,0,2,1,GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,btn_savea4);
		AwtX.gridBagAdd(loadBox,0,2,1,1,GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,
			btn_loada1[0],MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(loadBox,1,2,1,1,GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,
			btn_loada1[1],MuiStyle.getScaledVerticalInsets(50));
		AwtX.gridBagAdd(loadBox,0,3,1,1,GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,btn_loada1[2]);
		AwtX.gridBagAdd(loadBox,1,3,1,1,GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,btn_loada1[3]);
		AwtX.gridBagAdd(loadBox,0,4,2,1,GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,btn_loada4);
		AwtX.gridBagAdd(loadBox,0,5,1,1,GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,btn_loadb1[0]);
		AwtX.gridBagAdd(loadBox,1,5,1,1,GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,btn_loadb1[1]);
		AwtX.gridBagAdd(loadBox,0,6,1,1,GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,btn_loadb1[2]);
		AwtX.gridBagAdd(loadBox,1,6,1,1,GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,btn_loadb1[3]);
		AwtX.gridBagAdd(loadBox,0,7,2,1,GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,btn_loadb4);

		MuiBoxN printBox = new MuiBoxN("",new GridBagLayout());
		AwtX.gridBagAdd(printBox,0,0,1,1,GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,btn_printa);
		AwtX.gridBagAdd(printBox,1,0,1,1,GridBagConstraints.EAST,
			GridBagConstraints.HORIZONTAL,btn_printb);

		swingSetLayout(new BorderLayout());
		// Load box on top, print box below it, step grid below that; connect then adds the
		// sequence panel in the South.
		swingAdd("North",new MuiBorderPanel(loadBox,null,null,null,
			new MuiBorderPanel(printBox,null,null,null,incdecBox)));

		// connect has to come after every button exists, because it ends in setMuiDisable, which
		// touches them.
		connect();
		// Registers for the library open and close notices handled in update; dispose deregisters.
		Kxclib.xclibsObserver.addObserver(this);
	}

	/**
	 * Releases whatever South panel is showing, disposes both sequence panels and installs a
	 * placeholder with an inactive button, so the area always has content. It also drops this
	 * panel as a vatcher of frame grabber unit 0 and refreshes the button states. connect calls it
	 * first, so connect always starts from an empty South area.
	 */
	private void disconnect() {
		// The container is removed before the panels it holds are disposed.
		if (pan_seq2 != null) {
			remove(pan_seq2);
			pan_seq2 = null;
		}
		if (pan_seq0 != null) {
			pan_seq0.dispose();
			pan_seq0 = null;
		}
		if (pan_seq1 != null) {
			pan_seq1.dispose();
			pan_seq1 = null;
		}
		MuiStdBtn btn = new MuiStdBtn(this,0x02008020);
		btn.setActive(false,0);
		pan_seq2 = new MuiBorderPanel(new MuiBox1("",btn),null,null,null,null);
		add("South",pan_seq2);
		// invalidate followed by validate makes the layout be recomputed with the new South
		// component.
		invalidate();
		validate();
		Kpxlib p = pxlib;
		// Undoes the addVatcher on unit 0 that connect made in the frame-grabber case.
		if (p != null) {
			VideoImageObj imageobj = p == null ? null : (p.getImageObj(0));
			if (imageobj != null) {
				imageobj.removeVatcher(this);
			}
		}
		p = null;
		setMuiDisable();
	}

	// disconnect memory panel
	private void memdisconnect() {
		// The empty statement makes the open-library case do nothing; only in memory mode is the
		// playback panel torn down, and only when it exists.
		if (pxlib != null && pxlib.isopen() != 0) ;
		else {
			if (pan_seq1 != null) disconnect();
		}
	}

	// destroy the 'C' memory images
	private void memremove() {
		// Calls destruct on each loaded 'C' image; the live toggle in muiAction runs this before
		// changing the video state.
		for (int i=0;i<4;i++) {
			if (jomem[i] != null) {
				jomem[i].destruct();
			}
		}
	}

	// connect memory panel
	private void memconnect() {
		// In memory mode it builds the playback panel only if none exists, so a B or C load shows
		// the panel once iomem[0] is loaded.
		if (pxlib != null && pxlib.isopen() != 0) ;
		else {
			if (pan_seq1 == null) connect();
		}
	}

	// connect Frame grabber or memory panel
	private void connect() {
		// After clearing, it picks the first listed library. If that library is open and unit 0
		// has a vorker, it shows the buffer panel with the live button beside it. Otherwise, if
		// iomem[0] is loaded and has a vorker, it shows a playback panel over that image. In both
		// cases this panel becomes a vatcher of the shown image, so eventFromImageObj receives its
		// changes.
		disconnect();
		pxlib = Kxclib.xcliblist[0];
		if (pxlib != null && pxlib.isopen() != 0) {
			VideoImageObj imageobj = (pxlib.getImageObj(0));
			if (imageobj != null) {
				ImageVorkerVideo videovorker = (ImageVorkerVideo)(imageobj.findAVorker(null,false));
				if (videovorker != null) {
					pan_seq0 = new PIXCISequenceBufferPanel(pxlib,imageobj,videovorker,null);
					pan_seq2 = new MuiBorderPanel(new MuiBox1("",pan_seq0),null,null,null,
						new MuiBox1("",btn_live));
					add("South",pan_seq2);
					invalidate();
					validate();
					imageobj.addVatcher(this);
				}
			}
		} else {
			ImageObj imageobj = iomem[0];
			if (imageobj != null) {
				ImageVorker vorker = imageobj.findAVorker(null,false);
				if (vorker != null) {
					pan_seq1 = new ImageSequencePlayPanel(null,imageobj,vorker,null,"");
					pan_seq2 = new MuiBorderPanel(new MuiBox1("",pan_seq1),null,null,null,null);
					add("South",pan_seq2);
					invalidate();
					validate();
					imageobj.addVatcher(this);
				}
			}
		}
		setMuiDisable();
	}

	@Override
	public void update(Observable o,Object arg) {
		// frame grabber library opened or closed
		if (o == Kxclib.xclibsObserver) {
			// An "open" notice builds the frame-grabber panel.
			if (arg instanceof String && ((String)arg).equals("open")) {
				connect();
			}
			// On "close" or "closed" the old panel is dropped, and connect falls back to the
			// playback panel if iomem[0] is loaded, otherwise to the placeholder.
			if (arg instanceof String && (
					((String)arg).equals("close") ||
					((String)arg).equals("closed")
			)) {
				disconnect();
				connect();
			}
		}
	}

	@Override
	public void dispose() {
		// Library notices are stopped first, so update is no longer reached during teardown.
		Kxclib.xclibsObserver.deleteObserver(this);
		Kpxlib p = pxlib;
		if (pxlib != null) {
			VideoImageObj imageobj = p == null ? null : (p.getImageObj(0));
			if (imageobj != null) {
				imageobj.removeVatcher(this);
			}
		}
		// Each B entry is cleared before its destruct, so the array never refers to a destroyed
		// object.
		for (int i=0;i<4;i++) {
			if (iomem[i] != null) {
				ImageObj imageobj = iomem[i];
				iomem[i] = null;
				imageobj.destruct();
			}
		}
		super.dispose();
	}

	void setMuiDisable() {
		Kpxlib p = pxlib;
		if (p != null && p.isopen() == 0) p = null; // treat a closed library as absent
		btn_loada4.setEnabled(p != null);
		btn_savea4.setEnabled(p != null);
		for (int i=0;i<4;i++) {
			// A buttons follow the unit count: with nUnits() equal to 2, the A1 and A2 step and
			// load buttons are enabled and A3 and A4 are disabled.
			btn_incdec1[i].setEnabled(p != null && p.nUnits() > i);
			btn_loada1[i].setEnabled(p != null && p.nUnits() > i);
		}
		for (int i=0;i<4;i++) {
			// B and C step buttons depend only on whether that slot holds an image, not on the
			// library.
			btn_incdec1[i+4].setEnabled(iomem[i] != null);
			if (btn_incdec1[i+8] != null) {
				btn_incdec1[i+8].setEnabled(jomem[i] != null);
			}
		}
		btn_incdec4[0].setEnabled(p != null && p.nUnits() > 0);
		btn_incdec4[1].setEnabled(iomem[0] != null);
		if (btn_incdec4[2] != null) {
			btn_incdec4[2].setEnabled(jomem[0] != null);
		}
		// The combined step is enabled when the library has at least one unit or B slot 0 is
		// loaded.
		btn_incdec8[0].setEnabled((p != null && p.nUnits() > 0) ||
			(iomem[0] != null));
		btn_printb.setEnabled(iomem[0] != null || iomem[1] != null ||
			iomem[2] != null || iomem[3] != null);
		btn_printc.setEnabled(jomem[0] != null || jomem[1] != null ||
			jomem[2] != null || jomem[3] != null);
		btn_printa.setEnabled(p != null);
	}

	/**
	 * Handles every button press and the result of the file dialogs it opens. Load and save
	 * buttons open a dialog tagged with the pressed button. When the dialog finishes it calls back
	 * here with itself as o and an Object[] of {action, path, tag} as code, which routes the work
	 * to savea, loada, loadb or loadc.
	 */
	@Override
	public void muiAction(Object o,Object code,Object ee) {

		// no panel actions in demo, lite or limited mode
		if (XxapIpr.isDemoMode(true)) return;
		if (XxapIpr.isLiteMode(true)) return;
		if (XxapIpr.isLtdMode(true)) return;

		if (o == btn_printa) {
			print('a');
			return;
		}
		if (o == btn_printb) {
			print('b');
			return;
		}
		if (o == btn_printc) {
			print('c');
			return;
		}
		if (o == btn_live) {
			// The C images are destroyed before the live state is changed.
			memremove();
			Kpxlib p = pxlib;
			if (p != null) {
				VideoImageObj imageobj = p == null ? null : (p.getImageObj(0));
				if (imageobj != null) {
					ImageVorker vor = imageobj.findAVorker(null,false);
					if (vor != null && vor instanceof ImageVorkerVideo) {
						// videoControlStateChanged sets this label: "Live" means the trigger is
						// on, so a press turns it off, and any other label turns it on.
						if (!btn_live.getLabel().equals("Live")) {
							((ImageVorkerVideo)vor).getVideoControl().goLive(false);
						} else {
							((ImageVorkerVideo)vor).getVideoControl().goUnLive(false);
						}
					}
				}
			}
			return;
		}
		// Per-image steps: i 0-3 map to frame grabber units 0-3, 4-7 to iomem[0..3] and 8-11 to
		// jomem[0..3]; for example B2 is index 5 and steps iomem[1].
		for (int i=0;i<12;i++) {
			if (o == btn_incdec1[i]) {
				Kpxlib p = pxlib;
				if (i<4 && p != null) {
					VideoImageObj imageobj = p == null ? null : (p.getImageObj(i));
					if (imageobj != null) {
						ImageVorker vorker = imageobj.findAVorker(null,false);
						if (vorker != null) {
							// An action carrying a MouseEvent steps back and a plain press steps
							// forward, so buffer 7 becomes 6 or 8; frame grabber units use
							// superSetCurrentBuffer while memory images use setCurrentBuffer.
							vorker.superSetCurrentBuffer(vorker.getCurrentBuffer() +
								(code instanceof MouseEvent ? -1 : 1));
						}
					}
				}
				if (i>=4 && i<=7) {
					ImageObj imageobj = iomem[i-4];
					if (imageobj != null) {
						ImageVorker vorker = imageobj.findAVorker(null,false);
						if (vorker != null) {
							vorker.setCurrentBuffer(vorker.getCurrentBuffer() +
								(code instanceof MouseEvent ? -1 : 1));
						}
					}
				}
				if (i>=8 && i<=11) {
					ImageObj imageobj = jomem[i-8];
					if (imageobj != null) {
						ImageVorker vorker = imageobj.findAVorker(null,false);
						if (vorker != null) {
							vorker.setCurrentBuffer(vorker.getCurrentBuffer() +
								(code instanceof MouseEvent ? -1 : 1));
						}
					}
				}
			}
		}
		for (int i=0;i<3;i++) {
			if (o == btn_incdec4[i]) {
				if (i == 0) {
					// The A group button walks six unit indexes, more than the four A buttons
					// cover; indexes for which getImageObj returns null are skipped.
					for (int j=0;j<6;j++) {
						Kpxlib p = pxlib;
						if (p != null) {
							VideoImageObj imageobj = p == null ? null : (p.getImageObj(j));
							if (imageobj != null) {
								ImageVorker vorker = imageobj.findAVorker(null,false);
								if (vorker != null) {
									vorker.superSetCurrentBuffer(vorker.getCurrentBuffer() +
										(code instanceof MouseEvent ? -1 : 1));
								}
							}
						}
					}
				}
				if (i == 1) {
					for (int j=0;j<4;j++) {
						ImageObj imageobj = iomem[j];
						if (imageobj != null) {
							ImageVorker vorker = imageobj.findAVorker(null,false);
							if (vorker != null) {
								vorker.setCurrentBuffer(vorker.getCurrentBuffer() +
									(code instanceof MouseEvent ? -1 : 1));
							}
						}
					}
				}
				if (i == 2) {
					for (int j=0;j<4;j++) {
						ImageObj imageobj = jomem[j];
						if (imageobj != null) {
							ImageVorker vorker = imageobj.findAVorker(null,false);
							if (vorker != null) {
								vorker.setCurrentBuffer(vorker.getCurrentBuffer() +
									(code instanceof MouseEvent ? -1 : 1));
							}
						}
					}
				}
			}
		}
		if (o == btn_incdec8[0]) {
			for (int i=0;i<6;i++) {
				Kpxlib p = pxlib;
				if (p != null) {
					VideoImageObj imageobj = p == null ? null : (p.getImageObj(i));
					if (imageobj != null) {
						ImageVorker vorker = imageobj.findAVorker(null,false);
						if (vorker != null) {
							vorker.superSetCurrentBuffer(vorker.getCurrentBuffer() +
								(code instanceof MouseEvent ? -1 : 1));
						}
					}
				}
			}
			for (int i=0;i<4;i++) {
				ImageObj imageobj = iomem[i];
				if (imageobj != null) {
					ImageVorker vorker = imageobj.findAVorker(null,false);
					if (vorker != null) {
						vorker.setCurrentBuffer(vorker.getCurrentBuffer() +
							(code instanceof MouseEvent ? -1 : 1));
					}
				}
			}
			for (int i=0;i<4;i++) {
				ImageObj imageobj = jomem[i];
				if (imageobj != null) {
					ImageVorker vorker = imageobj.findAVorker(null,false);
					if (vorker != null) {
						vorker.setCurrentBuffer(vorker.getCurrentBuffer() +
							(code instanceof MouseEvent ? -1 : 1));
					}
				}
			}
		}
		if (o == btn_savea4) {
			String name = "CustomerName";
			// The last .tif path kept by the file dialog proposes the name: its file name is cut
			// at the first underscore unless that underscore is the first character, so
			// Run_<datetime>_Cam2.tif proposes Run.
			String path = MuiFileDialog.getKeptLastPath(".tif");
			if (path != null) {
				name = new MoiFile(path).getName();
				if (name.indexOf('_') > 0) {
					name = name.substring(0,name.indexOf('_'));
				}
			}
			// The button is passed as the dialog's tag and comes back as muifileoutput[2] to
			// select the save routine.
			new MuiFileNoInputDialog(this,MuiDialog.parentMuiFrameOf(this),
				"Save Sequence",1,
				".tif","Save",o,
				MuiSystem.theDefaultDirectory + File.separator + name,"",
				MuiFileDialog.DEFAULT_NAME
			);
		}
		if (o == btn_loada4 || o == btn_loadb4 || o == btn_loadc4 ||
			o == btn_loadc1[0] || o == btn_loadc1[1] ||
			o == btn_loadc1[2] || o == btn_loadc1[3] ||
			o == btn_loadb1[0] || o == btn_loadb1[1] ||
			o == btn_loadb1[2] || o == btn_loadb1[3] ||
			o == btn_loada1[0] || o == btn_loada1[1] ||
			o == btn_loada1[2] || o == btn_loada1[3] ) {	// load
			// Every load button opens the same dialog; the returned tag tells which group is meant
			// and whether one slot is loaded from one file or the whole group from a Cam-numbered
			// set (n = -1).
			new MuiFileNoInputDialog(this,MuiDialog.parentMuiFrameOf(this),
				"Load Sequence",0,
				".tif","Load",o,
				MuiSystem.theDefaultDirectory);
		}

		// On dialog completion, code is {action string, chosen path, tag}; any other code is
		// ignored.
		if (o instanceof MuiFileInputDialog ||
				o instanceof MuiFileNoInputDialog) {
			if (code instanceof Object[]) {
				Object[] muifileoutput = (Object[])code;
				MuiWaitCursor mmwaitcursor = null;
				try {
					// A wait cursor covers the file work and is disposed in finally even if a load
					// throws.
					mmwaitcursor = new MuiWaitCursor(this,100);
					if (((String)(muifileoutput[0])).equals("Save") && // Save
							muifileoutput[2] == btn_savea4) {
						savea((String)(muifileoutput[1]));
					}
					if (((String)(muifileoutput[0])).equals("Load")) { // Load
						if (muifileoutput[2] == btn_loadb4) {
							loadb((String)(muifileoutput[1]),-1);
							// After a B or C load, memory mode may now have an iomem[0] to show.
							memconnect();
						} else if (muifileoutput[2] == btn_loadc4) {
							loadc((String)(muifileoutput[1]),-1);
							memconnect();
						} else if (muifileoutput[2] == btn_loada4) {
							// A loads go into the frame grabber buffers, so the South panel is not
							// touched.
							loada((String)(muifileoutput[1]),-1);
						} else {
							for (int i=0;i<4;i++) {
								if (muifileoutput[2] == btn_loadc1[i]) {
									loadc((String)(muifileoutput[1]),i);
									memconnect();
								}
								if (muifileoutput[2] == btn_loadb1[i]) {
									loadb((String)(muifileoutput[1]),i);
									memconnect();
								}
								if (muifileoutput[2] == btn_loada1[i]) {
									loada((String)(muifileoutput[1]),i);
								}
							}
						}
					}
				} finally {
					if (mmwaitcursor != null) mmwaitcursor.dispose();
				}
				// Loads change which slots are filled, so the button states are recomputed.
				setMuiDisable();
			}
		}
	}
	/**
	 * Maps a group path to slot i's file. If the base name ends in Cam plus one digit (any case),
	 * that digit is replaced by i+1, so Run_Cam1.tif with i = 2 gives Run_Cam3.tif. A name without
	 * that ending is used only for slot 0; the other slots get null, which callers treat as no
	 * file.
	 */
	String loadPathname(String pathname,int i) {

		// split into file name and extension
		String base = pathname;
		String suffix = "";
		int hidot1 = pathname.lastIndexOf('.');
		int hidot2 = pathname.lastIndexOf('/');
		int hidot3 = pathname.lastIndexOf('\\');
		// A dot in a directory name, as in dir.v2\Run, is not taken as an extension because it
		// lies before the last separator.
		if (hidot1 >= 0 && hidot1 > hidot2 && hidot1 > hidot3) {
			base = pathname.substring(0,hidot1);
			suffix = pathname.substring(hidot1);
		}
		// replace the camera number at the end of the name
		String filename = pathname;
		if (base.length() >= 4 && Character.isDigit(base.charAt(base.length()-1)) &&
				base.substring(base.length()-4,base.length()-1).equalsIgnoreCase("Cam")) {
			filename = base.substring(0,base.length()-1) + (i+1) + suffix;	// name
		} else {
			filename = i == 0 ? pathname : null;
		}
		return filename;
	}
	/**
	 * With n < 0 it loads all four B slots from a Cam-numbered set through loadPathname, and with
	 * n in 0..3 it loads exactly the given file into slot n. The selected slots are destroyed in a
	 * first pass, so a slot whose file fails to open stays empty. Failures are logged per file and
	 * the remaining slots still load.
	 */
	void loadb(String pathname, int n) {
		for (int i=0;i<4;i++) {
			if (n<0 || n==i) {
				if (iomem[i] != null) {
					ImageObj imageobj = iomem[i];
					iomem[i] = null;
					imageobj.destruct();
				}
			}
		}
		for (int i=0;i<4;i++) {
			if (n<0 || n==i) {
				String filename = pathname;

				if (n == -1) {
					filename = loadPathname(pathname,i);
				}
				if (filename != null) {
					try {
						String shortpath = new MoiFile(filename).getName();
						// The display name is the file name with underscores shown as spaces.
						iomem[i] = new FileImageObj(
							shortpath.replace('_',' '),	// name
							"",										// description
							new MoiFiles(filename,'?',0,0),	// fileset=filepath
							99					// orientyx
						);
						ImageViewer1Parms parms = new ImageViewer1Parms();
						// Each slot uses its own window sizing value for its viewer.
						switch (i) {
						case 0 : parms.windowSizing=2118; break;
						case 1 : parms.windowSizing=2374; break;
						case 2 : parms.windowSizing=2630; break;
						case 3 : parms.windowSizing=2886; break;
						}
						// Builds the slot's viewer with the option string shown; the returned
						// vorker is needed only for placing the window below.
						ImageVorker vorker = iomem[i].makeVorker(
							XXAP.theMainFrameApparent,parms,
								"DestroyImageObjOnClose,NoDefaultLut"
						); // construct and check window parameters
						iomem[i].setAsPublic();
						Rectangle screen = MuiAWT.getScreenWorkArea();
						// With the library open, the viewers are tiled 2x2 starting one work-area
						// width to the right; for a 1920x1080 work area, slot 1 goes to (2880,0)
						// at 960x540 and slot 2 to (1920,540).
						if (pxlib != null && pxlib.isopen() != 0 && // true if frame grabber library open
							vorker instanceof ImageViewer1) {
							switch (i) {
							case 0 :
								((ImageViewer1)vorker).setBounds(screen.width  ,0,
									screen.width /2,screen.height/2);
								break;
							case 1 :
								((ImageViewer1)vorker).setBounds(
									screen.width + screen.width /2,0,
									screen.width /2,screen.height/2);
								break;
							case 2 :
								((ImageViewer1)vorker).setBounds(
									screen.width ,screen.height/2,
									screen.width /2,screen.height/2);
								break;
							case 3 :
								((ImageViewer1)vorker).setBounds(
									screen.width + screen.width /2,
									screen.height/2,
									screen.width /2,screen.height/2);
								break;
							}
						}
					} catch (JpxerrnoException E) {
						ErrLog.postFile(this,E,filename);
					}
				}
			}
		}
	}
	/**
	 * Same two-pass load as loadb, but into jomem and without placing the viewer windows.
	 */
	void loadc(String pathname, int n) {
		for (int i=0;i<4;i++) {
			if (n<0 || n==i) {
				if (jomem[i] != null) {
					ImageObj imageobj = jomem[i];
					jomem[i] = null;
					imageobj.destruct();
				}
			}
		}
		for (int i=0;i<4;i++) {
			if (n<0 || n==i) {
				String filename = pathname;

				if (n == -1) {
					filename = loadPathname(pathname,i);
				}
				if (filename != null) {
					try {
						String shortpath = new MoiFile(filename).getName();
						jomem[i] = new FileImageObj(
							shortpath.replace('_',' '),	// name
							"",										// description
							new MoiFiles(filename,'?',0,0),	// fileset=filepath
							99					// orientyx
						);
						ImageViewer1Parms parms = new ImageViewer1Parms();
						switch (i) {
						case 0 : parms.windowSizing=2118; break;
						case 1 : parms.windowSizing=2374; break;
						case 2 : parms.windowSizing=2630; break;
						case 3 : parms.windowSizing=2886; break;
						}
						jomem[i].makeVorker(
							XXAP.theMainFrameApparent,parms,
								"DestroyImageObjOnClose,NoDefaultLut"
						); // construct and check window parameters
						jomem[i].setAsPublic();
					} catch (JpxerrnoException E) {
						ErrLog.postFile(this,E,filename);
					}
				}
			}
		}
	}
	/**
	 * Loads TIFF sequences into the frame grabber buffers of up to six units: n < 0 derives each
	 * unit's file from the Cam-numbered path, and n >= 0 loads the given file into unit n. Each
	 * unit is first cleared to 0 and then filled from its file, all inside one
	 * startModify/endModifyAndNotify pair.
	 */
	void loada(String pathname, int n) {
		Kpxlib p = pxlib;
		if (p == null) {
			return;
		}
		for (int i=0;i<6;i++) {
			if (n<0 || n==i) {
				VideoImageObj imageobj = (p.getImageObj(i));
				if (imageobj != null) {
					Object hilock = imageobj.startModify();
					Jpxyzwindow wind = imageobj.getImdim3();
					// Every frame (z) is cleared, so frames beyond those in the file do not keep
					// earlier data.
					for (int z=0;z<wind.sez;z++) {
						Jpximage pximage = null;
						try {
							pximage = imageobj.getRawPximage(0,z);
							Jpxipl.pxip8_pixset(null,pximage,0);
						} catch (JpxerrnoException E) {
						} finally {
							if (pximage != null) {
								pximage.destruct();
							}
						}
					}
					Jpximage3 pximage3 = null;
					String filename = pathname;

					if (n == -1) {
						filename = loadPathname(pathname,i);
					}
					// When a unit has no file, the whole load ends and later units are left
					// cleared; the modify pair is still closed first.
					if (filename == null) {
						imageobj.endModifyAndNotify(hilock);
						return;
					}
					try {
						pximage3 = imageobj.getRawPximage3(0);
						Jpximfileinfo info = new Jpximfileinfo();
						Jpxipl.pxio8_fileinfo(filename,info,0,0);
						// Reads no more frames than the buffer holds or the file has; 100 buffers
						// and a 40-page file read 40 frames.
						pximage3.wind.sez = Math.min(pximage3.wind.sez,info.tiff_subfiles);
						pximage3.xwind(pximage3.wind,115);
						Jpxipl.pxio8_tifreadseq(null,pximage3,null, filename,0,null,366);
					} catch (JpxerrnoException E) {
						ErrLog.postFile(this,E,filename);
					} finally {
						if (pximage3 != null) {
							pximage3.destruct();
						}
						// endModifyAndNotify runs whether or not the read failed, matching the
						// startModify above.
						imageobj.endModifyAndNotify(hilock);
					}
				}
			}
		}
	}
	void saveb(String pathname) {
	}
	/**
	 * Writes each existing frame grabber unit, up to six, to its own multi-page TIFF named
	 * base_datetime_CamN with the chosen extension, which loadPathname can later map back to
	 * units. The saved image is filtered through the viewer's current palette when the viewer has
	 * one, and is raw otherwise.
	 */
	void savea(String pathname) {
		Kpxlib p = pxlib;
		if (p == null) {
			return;
		}
		String datetime = MuiStyle.dateFormat.format(new Date(WinPeer.sysTimeMillis()));
		// Spaces and colons in the formatted date and time become dots so the stamp fits in a file
		// name.
		datetime = datetime.replace(' ','.'); // separate date and time
		datetime = datetime.replace(':','.'); // replace colons
		datetime = datetime.replace('.','.');
		// split into file name and extension
		String base = pathname;
		String suffix = "";
		int hidot1 = pathname.lastIndexOf('.');
		int hidot2 = pathname.lastIndexOf('/');
		int hidot3 = pathname.lastIndexOf('\\');
		if (hidot1 >= 0 && hidot1 > hidot2 && hidot1 > hidot3) {
			base = pathname.substring(0,hidot1);
			suffix = pathname.substring(hidot1);
		}
		// modify name and suffix
		for (int i=0;i<6;i++) {
			VideoImageObj imageobj = (p.getImageObj(i));
			if (imageobj != null) {
				// Base D:\x\Run with suffix .tif gives D:\x\Run_<datetime>_Cam2.tif for unit index
				// 1.
				String filename =
					base +
					"_" + datetime +
					"_" + "Cam" + (i+1) + // camera number at end of name
					suffix;	// name
				Jpximage3 pximage3 = null;
				Jpximage pximage = null;
				try {
					double aspectratio = 1.0;
					ImageVorker vorker = imageobj.findAVorker(null,false);
					if (vorker != null) {
						aspectratio = vorker.getAspectRatio();
						pximage = vorker.getCurrentPalette();
					}
					Jpximagedata info = imageobj.getImageData();
					// Without a palette the raw buffers are saved; with one, the filtered view is
					// built from the image's pixel hint and a mask made from its pixies value.
					if (pximage == null) {
						pximage3 = imageobj.getRawPximage3(0);
					} else {
						pximage3 = imageobj.getFilteredPximage3(pximage,
							info.pixelhint,IntX.mask(info.pixies));
					}
					Jpximfileinfo fileinfo = new Jpximfileinfo();
					fileinfo.tiff_software = "Acme(R) " + XXAP.getSoftNTV();
					// In TIFF, resolution unit 1 means no absolute unit, so the x and y values
					// record only the pixel aspect ratio: x from the viewer and y fixed at 1.
					fileinfo.tiff_resolutionunit = 1;
					fileinfo.tiff_xresolution = IntX.doubleToRatio(aspectratio,
						1073741824,0);
					fileinfo.tiff_yresolution = IntX.doubleToRatio(1.0,
						1073741824,0);

					Jpxipl.pxio8_tifwriteseq(null,pximage3,null,
						filename,info.i_bitsused,0,0,fileinfo);
				} catch (JpxerrnoException E) {
					ErrLog.postFile(this,E,filename);
				} finally {
					if (pximage3 != null) {
						pximage3.destruct();
					}
					if (pximage != null) {
						pximage.destruct();
					}
				}
			}
		}
	}

	/**
	 * Prints up to four images of one group on a single page, one per quarter: 'a' uses frame
	 * grabber units 0-3, 'b' uses iomem and 'c' uses jomem. For each image with a vorker, the
	 * buffer shown now is copied into a one-frame memory image, turned into a DIB and stretched
	 * onto the printer device context. The print buttons are disabled for the duration, and
	 * setMuiDisable restores them in finally.
	 */
	void print(int n) {		// 'a','b','c'
		Kpxlib p = pxlib;
		// Group A needs a library object, while B and C come from memory images and print without
		// one.
		if (n == 'a' && p == null) {
			return;
		}
		long hDC = 0;
		int[] caps = {0,0,0,0};
		try {
			btn_printa.setEnabled(false);
			btn_printb.setEnabled(false);
			btn_printc.setEnabled(false);
			hDC = WinPeer.PrintDlg2Start(MuiDialog.parentMuiFrameOf(this).gethWnd(),
				6);
			// The code uses caps entries 2 and 3 below as the page width and height for the
			// quarter layout.
			WinPeer.PrintCaps(hDC,caps);
			// Starts the document; the matching end is in finally and runs only if a device
			// context was obtained.
			WinPeer.StartEndDoc(hDC,true);
			for (int i=0;i<4;i++) {
				ImageObj imageobj;
				if (n == 'a') imageobj = p.getImageObj(i);
				else if (n == 'b') imageobj = iomem[i];
				else imageobj = jomem[i];
				if (imageobj == null) ;
				else {
					double aspectratio = 1.0;
					ImageVorker vorker = imageobj.findAVorker(null,false);
					if (vorker != null) {
						aspectratio = vorker.getAspectRatio();
						Jpximage pximage_ = null;
						long[] dibHandle = new long[1];
						MemImageObj imageobj_ = null;
						try {
							// copy the displayed image into a memory image
							Jpxywindow imdim = imageobj.getImdim();
							Jpximagedata imageData = imageobj.getImageData();
							Jpxyz imdim_ = new Jpxyz(imdim.sex,imdim.sey,1);
							// The copy is a single frame (z = 1) with the source's width, height
							// and bit depth, so only the current buffer is printed.
							imageobj_ = new MemImageObj("","",0,imdim_, imageData.i_bitsused,
								67,
								3,
								vorker.getDefaultAspectRatio());
							pximage_ = imageobj_.getRawPximage(0,0);
							vorker.copyDisplayedImage(pximage_,vorker.getCurrentBuffer(),true,true,null);
							// convert to a Windows(TM) DIB
							Jpxipl.pxio8_DIBCreate(pximage_,null,0,dibHandle);
							// Each image gets at most a quarter of the printable area from caps[2]
							// and caps[3], keeping the aspect ratio. For caps 4000x6000 and aspect
							// 1.5: w=2000, h=min(3000,3000)=3000, then w=min(2000,2000)=2000.
							int w = caps[2]/2;
							int h = Math.min(caps[3]/2, IntX.round(w * aspectratio));
							w = Math.min(caps[2]/2, IntX.round(h / aspectratio));
							// draw into one quarter of the page
							WinPeer.StretchDIBits(hDC,
								i == 0 || i == 2 ? 0 : caps[2]/2,
								i == 0 || i == 1 ? 0 : caps[3]/2,
								w,h,0,0,pximage_.imdim.xdim(),pximage_.imdim.ydim(),dibHandle[0]);
						} catch (JpxerrnoException E) {
							ErrLog.post(this,E);
						} finally {
							try {
								// The DIB is released in every case, and an error here is ignored
								// so the image objects below are still destroyed.
								Jpxipl.pxio8_DIBCreateDone(dibHandle[0]);
							} catch (JpxerrnoException E) { // ignore
							}
							if (pximage_ != null) {
								pximage_.destruct();
							}
							if (imageobj_ != null) {
								imageobj_.destruct();
							}
						}
					}
				}
			}
		} catch (WinPeerException E) {
			ErrLog.post(this,E);
		} finally {
			// The document is ended before the device context is released.
			if (hDC != 0) {
				WinPeer.StartEndDoc(hDC,false);
			}
			if (hDC != 0) {
				WinPeer.PrintDlg2Done(hDC);
			}
			p = null;
			setMuiDisable();
		}
	}

										// called when event from imageviewer
	@Override
	public void eventFromImageViewer(ImageObj imageobj,
			ImageVorker vorker,ImageObjEvent info,int vorkerAlias) {
		// When flag bit 0x400 is set, each listed controlstate bit becomes one boolean argument,
		// in the parameter order of videoControlStateChanged; other events are ignored.
		if ((info.flags & 0x400) != 0) {
			videoControlStateChanged(
				(info.controlstate & 0x1) != 0,
				(info.controlstate & 0x2) != 0,
				(info.controlstate & 0x4) != 0,
				(info.controlstate & 0x100) != 0,
				(info.controlstate & 0x200) != 0,
				(info.controlstate & 0x400) != 0,
				(info.controlstate & 0x10) != 0,
				(info.controlstate & 0x20) != 0
			);
		}
	}
										// called when event from imageobj
	@Override
	public void eventFromImageObj(ImageObj imageobj,
			ImageObjEvent info,int vatcherAlias) {
		// The flag bits are checked in order: 0x100 or 0x800 drop the panel or slot tied to the
		// object, 0x40 rebuilds the panel, and 1 synchronises buffers while a sequence panel
		// reports state 112.
		if ((info.flags & (0x100 | 0x800)) != 0) {
			// An event from a video object tears down the frame-grabber panel.
			if (imageobj instanceof VideoImageObj) {
				disconnect();
			}
			if (imageobj == iomem[0]) {
				memdisconnect();		// disconnect if iomem[0] deleted
			}
			// Any slot holding this object is cleared, so later steps and prints skip it.
			for (int i=0;i<4;i++) {
				if (imageobj == iomem[i]) {
					iomem[i] = null;
				}
				if (imageobj == jomem[i]) {
					jomem[i] = null;
				}
			}
			setMuiDisable();
		} else if ((info.flags & 0x40) != 0) {
			// disconnect and reconnect panel
			disconnect();
			// Rebuilds the panel against the current library and iomem[0].
			connect();
		} else if ((info.flags & 1) != 0) {
			if (pan_seq0 != null && pan_seq0.seqstate == 112) {
				ImageVorker vorker = imageobj.findAVorker(null,false);
				if (vorker != null) {
					if (vorker != null && vorker instanceof ImageVorkerVideo) {
						// Copies the frame grabber's current buffer index to every loaded B and C
						// viewer; index 15 sets each of them to buffer 15.
						int i = vorker.getCurrentBuffer();
						for (int j=0;j<4;j++) {	// iomem
							ImageObj imageobj1 = iomem[j];
							if (imageobj1 != null) {
								ImageVorker vorker1 = imageobj1.findAVorker(null,false);
								if (vorker1 != null) {
									vorker1.setCurrentBuffer(i);
								}
							}
						}
						for (int j=0;j<4;j++) {	// jomem
							ImageObj imageobj1 = jomem[j];
							if (imageobj1 != null) {
								ImageVorker vorker1 = imageobj1.findAVorker(null,false);
								if (vorker1 != null) {
									vorker1.setCurrentBuffer(i);
								}
							}
						}
					}
				}
			}
			if (pan_seq1 != null && pan_seq1.getState() == 112) {
				ImageVorker vorker = imageobj.findAVorker(null,false);
				if (vorker != null) {
					if (vorker != null && vorker instanceof ImageVorker) {
						int i = vorker.getCurrentBuffer();
						// Starts at slot 1 because in memory mode the watched object is iomem[0],
						// whose index is copied to the other B slots.
						for (int j=1;j<4;j++) {	// iomem
							ImageObj imageobj1 = iomem[j];
							if (imageobj1 != null) {
								ImageVorker vorker1 = imageobj1.findAVorker(null,false);
								if (vorker1 != null) {
									vorker1.setCurrentBuffer(i);
								}
							}
						}
					}
				}
			}
		}
	}
										// called when the video control state changes
	private void videoControlStateChanged(boolean liveness,boolean state,boolean stateisbusy,
			boolean trigger, boolean ntrigger,boolean ftrigger,
			boolean continuous,boolean oneshot) {
		// The button is updated only when unit 0 has a video vorker: active follows state, and the
		// label becomes Live with a brighter green background when ftrigger is set, otherwise
		// Preview with the style's background. muiAction reads this label to choose between going
		// live and leaving live.
		Kpxlib p = pxlib;
		if (p != null) {
			VideoImageObj imageobj = p == null ? null : (p.getImageObj(0));
			if (imageobj != null) {
				ImageVorker vor = imageobj.findAVorker(null,false);
				if (vor != null && vor instanceof ImageVorkerVideo) {
					btn_live.setActive(state,0);
					String str = (ftrigger ? "Live" : "Preview");
					// Label and colour are set only when the text changes.
					if (!btn_live.getLabel().equals(str)) {
						btn_live.setLabel(str);
						btn_live.setBackground(ftrigger ?
							Color.green.brighter() : MuiStyle1.backColor);
					}
				}
			}
		}
	}

}
