/*
 * Builds a single-column Swing form that edits the register fields of one Kxcdxxformat object in
 * place. Each register has a numeric input for its whole value, and many also have lists or option
 * groups that each own one bit mask inside it. Every widget reports to muiAction, which writes the
 * change into the object through getMuiInput, recomputes which selectors are enabled, reloads
 * every widget from the object so whole values and bit widgets agree, and then forwards the object
 * to the notifee. The model passed to the constructor decides whether trigger selectors or per-CC
 * input selectors are laid out.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

/**
 * Each widget is built with this panel as its first argument, and muiAction tells the widgets
 * apart by the source it receives.
 */
class KxcdxxformatPanel extends MuiPanel implements MuiInputee {
  /**
   * May be null. When set, it receives this panel and the edited object after every change.
   */
  MuiInputee notifee;							/* that which to call */
  /**
   * Edited in place, not copied: getTheVar returns this same object, and setVar replaces it.
   */
  Kxcdxxformat vidformat;				/* the variable */
  /**
   * Read only while the constructor lays out rows, so changing it later does not rebuild the form.
   */
  int model;

  MuiNumInput  		ni_PRINC    ;
  MuiNumInput  		ni_EXSYNC   ;
  MuiNumInput  		ni_exsync   ;
  MuiNumInput  		ni_prin     ;
  MuiNumInput  		ni_MWETS    ;
  MuiNumInput  		ni_LCD      ;
  MuiNumInput  		ni_PCWD     ;
  MuiNumInput  		ni_CLCCSE   ;
  MuiNumInput  		ni_CLCCGP   ;
  MuiGOnInput		gon_CLCCGP  ;
  /**
   * One input selector per CC line. Index ncc owns nibble ncc of CLCCSE; for example, index 2 owns
   * bits 8 to 11.
   */
  MuiListInput[]	lst_CLCC = new MuiListInput[4];
  MuiNumInput  		ni_TEST     ;
  MuiNumInput  		ni_MSSMUB   ;

  MuiListInput		lst_CLCCSTRB;
  MuiGOnInput	 	gon_CLCCMISC;
  MuiGOnInput	 	gon_MWETSMISC;
  MuiListInput		lst_CLCCSLAVE;
  MuiListInput		lst_CLTGtrigin;
  MuiListInput		lst_CLTGtrigpol;
  MuiListInput		lst_CLTGgptrigin;
  MuiListInput		lst_CLTGgptrigpol;

  MuiListInput		lst_PRINCVD;
  MuiListInput		lst_PRINCSCAN;
  MuiListInput		lst_PRINCDIV;
  MuiListInput		lst_PRINCSTROBE;
  MuiListInput		lst_PRINCTRIG;
  MuiListInput		lst_PRINCCC;
  MuiListInput		lst_PRINCCONT;
  MuiListInput		lst_PRINCTRIGS;
  MuiGOnInput	 	gon_EXSYNC;
  MuiGOnInput	 	gon_PRINC;

public KxcdxxformatPanel(MuiInputee notifee, Kxcdxxformat vidformat, int model) {
	this.notifee = notifee;
	this.vidformat = vidformat;
	this.model = model;

	MoiFrases frases = new MoiFrases(getClass());  // resources for descrips.

	// The 0 to 0xFFFF limit matches the 16-bit mask that getMuiInput applies before storing into
	// the short field.
	ni_exsync = new MuiNumInput(this, frases, "External Sync Count", null,
		new RefIntVar(0), new MoiConstraintLong(0, 0xFFFF) , new MoiStrLong(10)   , null, MuiStyle.strWidth, 0xC0400008);
	ni_prin = new MuiNumInput(this, frases, "PRIN Duration", null,
		new RefIntVar(0), new MoiConstraintLong(0, 0xFFFF) , new MoiStrLong(10)   , null, MuiStyle.strWidth, 0xC0400008);

	// Shows the whole PRINC register. The lists below edit slices of the same value, and
	// setMuiInput reloads both from vidformat after every edit.
	ni_PRINC = new MuiNumInput(this, frases, "Selected PRINC Bits", null,
		new RefIntVar(0), new MoiConstraintLong(0, 0xFFFFL) , new MoiStrLong(16, 0xFFFFL, true)   , null, MuiStyle.strWidth, 0xC0400008);
	gon_PRINC = new MuiGOnInput(this, new RefIntVar(0), true, 0x20030);


	// List item values are the register bits in place, not shifted. This lets getMuiInput OR them
	// straight in after clearing the mask, which here is 0x8000.
	lst_PRINCVD = new MuiListInput(this, new RefIntVar(0), frases, "Vertical Drive",
	    "PRINC: Vertical Drive", 2*MuiStyle.strWidth/3, true, 0);
	lst_PRINCVD.addItem(frases, "Internal", 0x8000);
	lst_PRINCVD.addItem(frases, "from Camera", 0x0000);

	lst_PRINCSCAN = new MuiListInput(this, new RefIntVar(0), frases, "Area/Line Scan",
	    "PRINC: Area/Line Scan", 2*MuiStyle.strWidth/3, true, 0);
	lst_PRINCSCAN.addItem(frases, "Wait for LEN", 0x1000);
	lst_PRINCSCAN.addItem(frases, "Wait for FEN", 0x0000);

	// The eight values step by 0x0080 through every code of mask 0x0380, from 0x0000 for ÷2 to
	// 0x0380 for ÷256.
	lst_PRINCDIV = new MuiListInput(this, new RefIntVar(0), frases, "FSM Clock",
	    "PRINC: FSM Clock", 2*MuiStyle.strWidth/3, true, 0);
	lst_PRINCDIV.addItem(frases, "\u00F7 256", 0x0380);
	lst_PRINCDIV.addItem(frases, "\u00F7 128", 0x0300);
	lst_PRINCDIV.addItem(frases, "\u00F7 64", 0x0280);
	lst_PRINCDIV.addItem(frases, "\u00F7 32", 0x0200);
	lst_PRINCDIV.addItem(frases, "\u00F7 16", 0x0180);
	lst_PRINCDIV.addItem(frases, "\u00F7 8", 0x0100);
	lst_PRINCDIV.addItem(frases, "\u00F7 4", 0x0080);
	lst_PRINCDIV.addItem(frases, "\u00F7 2", 0x0000);

	lst_PRINCSTROBE = new MuiListInput(this, new RefIntVar(0), frases, "STROBE Polarity",
	    "PRINC: STROBE Polarity", 2*MuiStyle.strWidth/3, true, 0);
	lst_PRINCSTROBE.addItem(frases, "Negative STROBE Output", 0x0020);
	lst_PRINCSTROBE.addItem(frases, "Positive STROBE Output", 0x0000);

	lst_PRINCTRIG = new MuiListInput(this, new RefIntVar(0), frases, "TRIG Polarity",
	    "PRINC: TRIG Polarity", 2*MuiStyle.strWidth/3, true, 0);
	lst_PRINCTRIG.addItem(frases, "1 to 0 TRIG Input", 0x0010);
	lst_PRINCTRIG.addItem(frases, "0 to 1 TRIG Input", 0x0000);

	lst_PRINCCC = new MuiListInput(this, new RefIntVar(0), frases, "Exsync Polarity",
	    "PRINC: Exsync Polarity", 2*MuiStyle.strWidth/3, true, 0);
	lst_PRINCCC.addItem(frases, "Negative Exsync Output", 0x0004);
	lst_PRINCCC.addItem(frases, "Positive Exsync Output", 0x0000);

	lst_PRINCCONT = new MuiListInput(this, new RefIntVar(0), frases, "Exsync FSM",
	    "PRINC: Exsync FSM", 2*MuiStyle.strWidth/3, true, 0);
	lst_PRINCCONT.addItem(frases, "Continous", 0x0002);
	lst_PRINCCONT.addItem(frases, "Single Shot", 0x0000);

	lst_PRINCTRIGS = new MuiListInput(this, new RefIntVar(0), frases, "TRIG Select",
	    "PRINC: TRIG Select", 2*MuiStyle.strWidth/3, true, 0);
	lst_PRINCTRIGS.addItem(frases, "Load PRIN on TRG", 0x0001);
	lst_PRINCTRIGS.addItem(frases, "Load PRIN on FVAL/LVAL", 0x0000);

	ni_EXSYNC = new MuiNumInput(this, frases, "Selected EXSYNC Bits", null,
		new RefIntVar(0), new MoiConstraintLong(0, 0xFFFF) , new MoiStrLong(16, 0xFFFFL, true)   , null, MuiStyle.strWidth, 0xC0400008);
	// Its single item owns bit 0x0040 of EXSYNC, the same mask that getMuiInput clears and
	// setMuiInput reads back.
	gon_EXSYNC = new MuiGOnInput(this, new RefIntVar(0), true, 0x20030);
	gon_EXSYNC.addItem(frases, "Cont. TrigStart",
	    "EXSYNC: Cont. TrigStart", 0x0040, 0x0040, true);


	ni_MWETS = new MuiNumInput(this, frases, "Selected MWETS Bits", null,
		new RefIntVar(0), new MoiConstraintLong(0, 0xFFFF) , new MoiStrLong(16, true)   , null, MuiStyle.strWidth, 0xC0400008);
	// All four items share mask 0x0200. The Async items set that bit and the Sync items clear it,
	// so this group edits only bit 0x0200 of MWETS.
	gon_MWETSMISC = new MuiGOnInput(this, new RefIntVar(0), true, 0x20030);

	gon_MWETSMISC.addItem(frases, "Async @ Counter (Line Scan)",
	    "MWETS: Async @ Counter (Line Scan)"        , 0x0200, 0x0200, true);
	gon_MWETSMISC.addItem(frases, "Sync @ Counter (Line Scan)",
	    "MWETS: Sync @ Counter (Line Scan)"         , 0x0000, 0x0200, true);
	gon_MWETSMISC.addItem(frases, "Async @ SuperFrame (Area Scan)",
	    "MWETS: Async @ SuperFrame (Area Scan)"     , 0x0200, 0x0200, true);
	gon_MWETSMISC.addItem(frases, "Sync @ SuperFrame  (Area Scan)",
	    "MWETS: Sync @ SuperFrame (Area Scan)"      , 0x0000, 0x0200, true);

	ni_LCD = new MuiNumInput(this, frases, "Selected LCD Bits", null,
		new RefIntVar(0), new MoiConstraintLong(0, 0xFFFF) , new MoiStrLong(16, 0xFFFFL, true)   , null, MuiStyle.strWidth, 0xC0400008);

	ni_PCWD = new MuiNumInput(this, frases, "Selected PCWD Bits", null,
		new RefIntVar(0), new MoiConstraintLong(0, 0xFFFF) , new MoiStrLong(16, 0xFFFFL, true)   , null, MuiStyle.strWidth, 0xC0400008);

	// Held as a long because it shows CLCCSE in its low 16 bits and CLCCSEhi in its high 16. For
	// example, 0x6012 and 0x0020 show together as 0x00206012.
	ni_CLCCSE = new MuiNumInput(this, frases, "Selected CLCCSE Bits", null,
		new RefLongVar(0), new MoiConstraintLong(0, 0xFFFFFFFFL) , new MoiStrLong(16, 0xFFFFFFFFL, true)   , null, MuiStyle.strWidth, 0xC0400008);

	// Edits the same CLCCGP value as the checkboxes below. Bit n set marks CC line n+1 as general
	// purpose.
	ni_CLCCGP = new MuiNumInput(this, frases, "Selected CLCCGP Bits", null,
		new RefIntVar(0), new MoiConstraintLong(0, 0xFFFF) , new MoiStrLong(2, 0xFFFF, true)   , null, MuiStyle.strWidth, 0xC0400008);

	// Item bits 0x1, 0x2, 0x4 and 0x8 line up with the 1 << ncc test in setMuiDisable, so ticking
	// CC2 disables lst_CLCC[1].
	gon_CLCCGP = new MuiGOnInput(this, new RefIntVar(0), true, 0x20030);
	gon_CLCCGP.addItem(frases, "CL CC1 G.P."          , null, 0x0001, 0x0001, true);
	gon_CLCCGP.addItem(frases, "CL CC2 G.P."          , null, 0x0002, 0x0002, true);
	gon_CLCCGP.addItem(frases, "CL CC3 G.P."          , null, 0x0004, 0x0004, true);
	gon_CLCCGP.addItem(frases, "CL CC4 G.P."          , null, 0x0008, 0x0008, true);

	ni_TEST = new MuiNumInput(this, frases, "Selected VIDEO TEST Bits", null,
		new RefIntVar(0), new MoiConstraintLong(0, 0xFFFF) , new MoiStrLong(16, 0xFFFFL, true)   , null, MuiStyle.strWidth, 0xC0400008);

	// A long holding MSSMUB in bits 0 to 15 and MSSMUBhi in bits 16 to 31, which getMuiInput
	// splits and setMuiInput joins.
	ni_MSSMUB = new MuiNumInput(this, frases, "Selected MSSMUB Bits", null,
		new RefLongVar(0L), new MoiConstraintLong(0, 0xFFFFFFFFL) , new MoiStrLong(16, true)   , null, MuiStyle.strWidth, 0xC0400008);

	// Item values 0 to 6 fit in one nibble. That is what lets getMuiInput pack the four selections
	// into CLCCSE with shifts of 4.
	for (int ncc = 0; ncc < lst_CLCC.length; ++ncc) {
		lst_CLCC[ncc] = new MuiListInput(this, new RefIntVar(0), frases, "CL CC" +(ncc + 1),
		    MuiStyle.strWidth *2 /3, true, 0);
		lst_CLCC[ncc].addItem(frases, "FEN1 Input"          ,   6);
		lst_CLCC[ncc].addItem(frases, "IO Input"            ,   5);
		lst_CLCC[ncc].addItem(frases, "GPIN2 Input"         ,   4);
		lst_CLCC[ncc].addItem(frases, "GPIN1 Input"         ,   3);
		lst_CLCC[ncc].addItem(frases, "TRG Input/Snap + EXSYNC&PRIN Counters",   2);
		lst_CLCC[ncc].addItem(frases, "Logic High"          ,   1);
		lst_CLCC[ncc].addItem(frases, "Logic Low"           ,   0);
	}

	// The four values fill mask 0x0003 of CLCCSEhi.
	lst_CLCCSTRB = new MuiListInput(this, new RefIntVar(0), frases, "STROBE Output",
	    "CLCC: STROBE Output", 2*MuiStyle.strWidth/3, true, 0);
	lst_CLCCSTRB.addItem(frases, "Copy of CC1", 0x0000);
	lst_CLCCSTRB.addItem(frases, "Camera FEN", 0x0003);
	lst_CLCCSTRB.addItem(frases, "First Camera FEN after TRG Input", 0x0001);
	lst_CLCCSTRB.addItem(frases, "Reserved", 0x0002);

	// Items come in pairs that share one mask, one item with value 0 and one with the bit set, as
	// the two states of that bit. Together the masks make 0x1E3C, the mask that getMuiInput and
	// setMuiInput use for this group.
	gon_CLCCMISC = new MuiGOnInput(this, new RefIntVar(0), true, 0x20030);
	gon_CLCCMISC.addItem(frases, "CL Frame Enable (FEN) Inverted",
	    "CLCC: CL Frame Enable (FEN) Inverted", 0x0004, 0x0004, true);
	gon_CLCCMISC.addItem(frases, "CL Line Enable (LEN) Inverted",
	    "CLCC: CL Line Enable (LEN) Inverted", 0x0008, 0x0008, true);
	gon_CLCCMISC.addItem(frases, "CL Data Valid (DVAL) Ignored",
	    "CLCC: CL Data Valid (DVAL) Ignored", 0x0010, 0x0010, true);

	gon_CLCCMISC.addItem(frases, "Strobe Output Disabled in Unlive Mode",
	    "CLCC: Strobe Output Disabled in Unlive Mode", 0x0800, 0x0800, true);

	gon_CLCCMISC.addItem(frases, "SI Interface Strobe in Data Lines",
	    "CLCC: SI Interface Strobe in Data Lines", 0x0000, 0x0400, true);
	gon_CLCCMISC.addItem(frases, "SI Interface Strobe in R0[14]",
	    "CLCC: SI Interface Strobe in R0[14]", 0x0400, 0x0400, true);

	gon_CLCCMISC.addItem(frases, "PRIN/EXSYNC driven by Camera Clock",
	    "CLCC: PRIN/EXSYNC driven by Camera Clock", 0x0000, 0x0200, true);
	gon_CLCCMISC.addItem(frases, "PRIN/EXSYNC driven by System Clock/2",
	    "CLCC: PRIN/EXSYNC driven by System Clock/2", 0x0200, 0x0200, true);

	gon_CLCCMISC.addItem(frases, "Master Mode: EXSYNC from local counters",
	    "CLCC: Master Mode: EXSYNC from local counters", 0x0000, 0x0020, true);
	gon_CLCCMISC.addItem(frases, "Slave Mode: EXSYNC as per selection",
	    "CLCC: Slave Mode: EXSYNC as per selection", 0x0020, 0x0020, true);

	gon_CLCCMISC.addItem(frases, "Area Scan: Super Frame mode",
	    "CLCC: Area Scan: Super Frame mode", 0x1000, 0x1000, true);

	// Values fill mask 0x01C0 of CLCCSEhi. This list is active only while the Slave Mode bit
	// 0x0020 of CLCCSEhi is set.
	lst_CLCCSLAVE = new MuiListInput(this, new RefIntVar(0), frases, "Slave EXSYNC",
	    "CLCC: Slave EXSYNC", 2*MuiStyle.strWidth/3, true, 0);
	lst_CLCCSLAVE.addItem(frases, "EXSYNC from Unit 0", 0x0000);
	lst_CLCCSLAVE.addItem(frases, "EXSYNC from Unit 1", 0x0040);
	lst_CLCCSLAVE.addItem(frases, "EXSYNC from Unit 2", 0x0080);
	lst_CLCCSLAVE.addItem(frases, "EXSYNC from Unit 3", 0x00C0);
	lst_CLCCSLAVE.addItem(frases, "EXSYNC from GPIN", 0x0100);

	// The trigger lists edit the low half of CLCCSE, the same bits the four CC nibbles use: source
	// in 0x0070, polarity in 0x0080, G.P. source in 0x0700 and G.P. polarity in 0x0800. Only one
	// of the two views is laid out, chosen by model.
	lst_CLTGtrigin = new MuiListInput(this, new RefIntVar(0), frases, "Trigger Source",
	    "CLCC: Trigger Source", 2*MuiStyle.strWidth/3, true, 0);
	lst_CLTGtrigin.addItem(frases, "CC1", 0x0010);
	lst_CLTGtrigin.addItem(frases, "CC2", 0x0020);
	lst_CLTGtrigin.addItem(frases, "CC3", 0x0030);
	lst_CLTGtrigin.addItem(frases, "CC4", 0x0040);
	lst_CLTGtrigin.addItem(frases, "'TRG' Input", 0x0000);

	lst_CLTGtrigpol = new MuiListInput(this, new RefIntVar(0), frases, "Trigger Polarity",
	    "CLCC: Trigger Polarity", 2*MuiStyle.strWidth/3, true, 0);
	lst_CLTGtrigpol.addItem(frases, "Rising Edge", 0x0000);
	lst_CLTGtrigpol.addItem(frases, "Fallng Edge", 0x0080);

	lst_CLTGgptrigin = new MuiListInput(this, new RefIntVar(0), frases, "G.P. Trigger Source",
	    "CLCC: G.P. Trigger Source", 2*MuiStyle.strWidth/3, true, 0);
	lst_CLTGgptrigin.addItem(frases, "CC1", 0x0100);
	lst_CLTGgptrigin.addItem(frases, "CC2", 0x0200);
	lst_CLTGgptrigin.addItem(frases, "CC3", 0x0300);
	lst_CLTGgptrigin.addItem(frases, "CC4", 0x0400);
	lst_CLTGgptrigin.addItem(frases, "'TRG' Input", 0x0000);

	lst_CLTGgptrigpol = new MuiListInput(this, new RefIntVar(0), frases, "G.P. Trigger Polarity",
	    "CLCC: G.P. Trigger Polarity", 2*MuiStyle.strWidth/3, true, 0);
	lst_CLTGgptrigpol.addItem(frases, "Rising Edge", 0x0000);
	lst_CLTGgptrigpol.addItem(frases, "Fallng Edge", 0x0800);

	// Each row is placed at column 0 with GridBagConstraints.RELATIVE as its y, so components
	// stack in the order they are added.
	swingSetLayout(new GridBagLayout());
	// Arranges the four CC checkboxes as two rows of two.
	gon_CLCCGP.setLayout(new GridLayout(2, 2));

	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
	                      GridBagConstraints.EAST, ni_exsync);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
	                      GridBagConstraints.EAST, ni_prin);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
	                      GridBagConstraints.EAST, ni_PRINC);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
	                      GridBagConstraints.EAST, lst_PRINCVD);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
	                      GridBagConstraints.EAST, lst_PRINCSCAN);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
	                      GridBagConstraints.EAST, lst_PRINCDIV);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
	                      GridBagConstraints.EAST, lst_PRINCSTROBE);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
	                      GridBagConstraints.EAST, lst_PRINCTRIG);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
	                      GridBagConstraints.EAST, lst_PRINCCC);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
	                      GridBagConstraints.EAST, lst_PRINCCONT);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
	                      GridBagConstraints.EAST, lst_PRINCTRIGS);

	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
	                      GridBagConstraints.EAST, ni_EXSYNC);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
	                      GridBagConstraints.EAST, gon_EXSYNC);

	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
	                      GridBagConstraints.EAST, ni_MWETS);

	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
	                      GridBagConstraints.EAST, gon_MWETSMISC);

	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
	                      GridBagConstraints.EAST, ni_LCD);

	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
	                      GridBagConstraints.EAST, ni_PCWD);

	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
	                      GridBagConstraints.EAST, ni_CLCCSE);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
	                      GridBagConstraints.EAST, lst_CLCCSTRB);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
	                      GridBagConstraints.EAST, gon_CLCCMISC);
	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
	                      GridBagConstraints.EAST, lst_CLCCSLAVE);

	// Generator models get the trigger selectors; other models get the per-CC input lists and
	// general purpose controls instead. Both sets are still built, so getMuiInput and setMuiInput
	// touch them either way.
	if (PIXCI_DOPE.IS_GENERATOR(model)) {

		AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
	                      GridBagConstraints.EAST, lst_CLTGtrigin);
		AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
	                      GridBagConstraints.EAST, lst_CLTGtrigpol);
		AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
	                      GridBagConstraints.EAST, lst_CLTGgptrigin);
		AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
	                      GridBagConstraints.EAST, lst_CLTGgptrigpol);

	} else {

		for (int ncc = 0; ncc < lst_CLCC.length; ++ncc)
			AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
	                      GridBagConstraints.EAST, lst_CLCC[ncc]);
		AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
	                      GridBagConstraints.EAST, ni_CLCCGP);
		AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
	                      GridBagConstraints.EAST, gon_CLCCGP, MuiStyle.getScaledIncDecPadInsets());

	}

	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
	                      GridBagConstraints.EAST, ni_TEST);

	AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1,
	                      GridBagConstraints.EAST, ni_MSSMUB);

	// setMuiInput loads every widget from vidformat, replacing the zero RefIntVar each one was
	// built with.
	setMuiDisable();
	setMuiInput(); // to illustrate values
}
/**
 * Because << binds tighter than &, the test is CLCCGP & (1 << ncc). For example, CLCCGP 0x5
 * disables the lists for CC1 and CC3 and leaves CC2 and CC4 active.
 */
void setMuiDisable() {
	// a CC line set as general purpose has no input selection
	for (int ncc = 0; ncc < lst_CLCC.length; ++ncc)
		lst_CLCC[ncc].setActive(0 == (vidformat.CLCCGP & 1 << ncc), 0);
	// Bit 5 (0x20) of CLCCSEhi is the Slave Mode choice in gon_CLCCMISC, so the slave source list
	// is active only in slave mode.
	lst_CLCCSLAVE.setActive(0 != (vidformat.CLCCSEhi & 1 << 5), 0);
}
/**
 * Writes the changed widget back into vidformat. For each register, if source is one of its bit
 * widgets, only that widget's mask is cleared and replaced, keeping the other bits already in
 * vidformat; otherwise the whole-value input supplies the full value. This relies on setMuiInput
 * having reloaded every widget after the previous edit, so the whole-value inputs already match
 * vidformat.
 */
void getMuiInput(Object source) {
	// For example, with PRINC at 0x8123 and lst_PRINCDIV set to 0x0180: 0x8123 & ~0x0380 gives
	// 0x8023, and OR 0x0180 gives 0x81A3. The short cast stores 0x81A3 as a negative number, which
	// setMuiInput masks back.
	if (source == gon_PRINC) vidformat.PRINC = (short)
	    ((vidformat.PRINC & ~0x8000) | gon_PRINC.getTheVar().get());
	else if (source == lst_PRINCVD) vidformat.PRINC = (short)
	    ((vidformat.PRINC & ~0x8000) | lst_PRINCVD.getTheVar().get());
	else if (source == lst_PRINCSCAN) vidformat.PRINC = (short)
	    ((vidformat.PRINC & ~0x1000) | lst_PRINCSCAN.getTheVar().get());
	else if (source == lst_PRINCDIV) vidformat.PRINC = (short)
	    ((vidformat.PRINC & ~0x0380) | lst_PRINCDIV.getTheVar().get());
	else if (source == lst_PRINCSTROBE) vidformat.PRINC = (short)
	    ((vidformat.PRINC & ~0x0020) | lst_PRINCSTROBE.getTheVar().get());
	else if (source == lst_PRINCTRIG) vidformat.PRINC = (short)
	    ((vidformat.PRINC & ~0x0010) | lst_PRINCTRIG.getTheVar().get());
	else if (source == lst_PRINCCC) vidformat.PRINC = (short)
	    ((vidformat.PRINC & ~0x0004) | lst_PRINCCC.getTheVar().get());
	else if (source == lst_PRINCCONT) vidformat.PRINC = (short)
	    ((vidformat.PRINC & ~0x0002) | lst_PRINCCONT.getTheVar().get());
	else if (source == lst_PRINCTRIGS) vidformat.PRINC = (short)
	    ((vidformat.PRINC & ~0x0001) | lst_PRINCTRIGS.getTheVar().get());
	else vidformat.PRINC = (short) (((RefInt)(ni_PRINC .getTheVar())).get()&0xFFFF);

	// Same merge pattern as PRINC: a change from the option group replaces only bit 0x0040; any
	// other source takes the whole value from ni_EXSYNC.
	if (source == gon_EXSYNC) vidformat.EXSYNC = (short)
	    ((vidformat.EXSYNC & ~0x0040) | gon_EXSYNC.getTheVar().get());
 	else vidformat.EXSYNC = (short) (((RefInt)(ni_EXSYNC.getTheVar())).get()&0xFFFF);

	// These registers have only a whole-value input, so they are copied from it on every call. The
	// & 0xFFFF and the short cast keep the low 16 bits.
	vidformat.MWETS =  (short) (((RefInt)(ni_MWETS .getTheVar())).get()&0xFFFF);
	vidformat.LCD =  (short) (((RefInt)(ni_LCD .getTheVar())).get()&0xFFFF);
	vidformat.exsync =  (short) (((RefInt)(ni_exsync.getTheVar())).get()&0xFFFF);
	vidformat.prin =  (short) (((RefInt)(ni_prin .getTheVar())).get()&0xFFFF);
	vidformat.PCWD =  (short) (((RefInt)(ni_PCWD .getTheVar())).get()&0xFFFF);
	vidformat.TEST =  (short) (((RefInt)(ni_TEST .getTheVar())).get()&0xFFFF);

	// Splits the 32-bit input: bits 0 to 15 go to MSSMUB and bits 16 to 31 go to MSSMUBhi. >>
	// binds tighter than &, so the shift happens first.
	vidformat.MSSMUB   = (short)(((RefLong)(ni_MSSMUB.getTheVar())).get() >> 0 & 0xFFFFL);
	vidformat.MSSMUBhi = (short)(((RefLong)(ni_MSSMUB.getTheVar())).get() >> 16 & 0xFFFFL);

	// When any CC list changed, the whole low half of CLCCSE is rebuilt from the four nibbles,
	// dropping any other bits in it. For example, CC1=2, CC2=1, CC3=0 and CC4=6 give 0x6012.
	if (ObjectX.hasElement(lst_CLCC, source))
		vidformat.CLCCSE  = (short)
			( lst_CLCC[0].getTheVar().get () << 0
			| lst_CLCC[1].getTheVar().get () << 4
			| lst_CLCC[2].getTheVar().get () << 8
			| lst_CLCC[3].getTheVar().get () << 12
			)
			;

 	else if (source == lst_CLTGtrigin) vidformat.CLCCSE = (short)
	    ((vidformat.CLCCSE & ~0x0070) | lst_CLTGtrigin.getTheVar().get());
 	else if (source == lst_CLTGgptrigin) vidformat.CLCCSE = (short)
	    ((vidformat.CLCCSE & ~0x0700) | lst_CLTGgptrigin.getTheVar().get());
 	else if (source == lst_CLTGtrigpol) vidformat.CLCCSE = (short)
	    ((vidformat.CLCCSE & ~0x0080) | lst_CLTGtrigpol.getTheVar().get());
 	else if (source == lst_CLTGgptrigpol) vidformat.CLCCSE = (short)
	    ((vidformat.CLCCSE & ~0x0800) | lst_CLTGgptrigpol.getTheVar().get());
 	else vidformat.CLCCSE = (short)
	    (((RefLong)(ni_CLCCSE.getTheVar())).get() & 0xFFFF);

	// The high half always comes from ni_CLCCSE first. The three merges below then override it, so
	// they must stay after this line.
	vidformat.CLCCSEhi = (short)
	    (((RefLong)(ni_CLCCSE.getTheVar())).get() >> 16 & 0xFFFF);

	if (source == lst_CLCCSTRB) vidformat.CLCCSEhi = (short)
	    ((vidformat.CLCCSEhi & ~0x0003) | lst_CLCCSTRB.getTheVar().get());

	// 0x1E3C is the union of every mask in gon_CLCCMISC, so all of its bits are replaced together.
	if (source == gon_CLCCMISC) vidformat.CLCCSEhi = (short)
	    ((vidformat.CLCCSEhi & ~0x1E3C) | gon_CLCCMISC.getTheVar().get());
	if (source == lst_CLCCSLAVE) vidformat.CLCCSEhi = (short)
	    ((vidformat.CLCCSEhi & ~0x01C0) | lst_CLCCSLAVE.getTheVar().get());

	// A checkbox change takes the group's bits as the whole CLCCGP value; any other source takes
	// it from ni_CLCCGP.
	if (source == gon_CLCCGP) vidformat.CLCCGP = (short)
	    (gon_CLCCGP.getTheVar().get() &0xFFFF);
 	else vidformat.CLCCGP = (short) (((RefInt)(ni_CLCCGP.getTheVar())).get()&0xFFFF);

	// Placed after the unconditional MWETS copy above so that the option group's bit 0x0200 is not
	// overwritten by the whole value.
	if (source == gon_MWETSMISC) vidformat.MWETS = (short)
	    ((vidformat.MWETS & ~0x0200) | gon_MWETSMISC.getTheVar().get());
}
/**
 * Rebuilds every widget's variable from vidformat. The fields are shorts, so each is masked with
 * 0xFFFF or a bit mask to drop sign extension. For example, PRINC holding 0x8000 reads as -32768,
 * and & 0x8000 gives 32768, which matches the Internal item of lst_PRINCVD.
 */
void setMuiInput() {

	ni_PRINC .setVar(new RefIntVar(vidformat.PRINC & 0xFFFF));
	gon_PRINC.setVar(new RefIntVar(vidformat.PRINC & 0xFFFF));
	lst_PRINCVD.setVar(new RefIntVar(vidformat.PRINC & 0x8000));
	lst_PRINCSCAN.setVar(new RefIntVar(vidformat.PRINC & 0x1000));
	lst_PRINCDIV.  setVar(new RefIntVar(vidformat.PRINC & 0x0380));
	lst_PRINCSTROBE.setVar(new RefIntVar(vidformat.PRINC & 0x0020));
	lst_PRINCTRIG.setVar(new RefIntVar(vidformat.PRINC & 0x0010));
	lst_PRINCCC.   setVar(new RefIntVar(vidformat.PRINC & 0x0004));
	lst_PRINCCONT.   setVar(new RefIntVar(vidformat.PRINC & 0x0002));
	lst_PRINCTRIGS.setVar(new RefIntVar(vidformat.PRINC & 0x0001));

	ni_EXSYNC.setVar(new RefIntVar(vidformat.EXSYNC & 0xFFFF));
	gon_EXSYNC.setVar(new RefIntVar(vidformat.EXSYNC & 0x0040));
	ni_MWETS.setVar(new RefIntVar(vidformat.MWETS & 0xFFFF));
	ni_LCD  .setVar(new RefIntVar(vidformat.LCD   & 0xFFFF));
	ni_exsync .setVar(new RefIntVar(vidformat.exsync  & 0xFFFF));
	ni_prin   .setVar(new RefIntVar(vidformat.prin    & 0xFFFF));
	ni_PCWD .setVar(new RefIntVar(vidformat.PCWD  & 0xFFFF));
	ni_TEST .setVar(new RefIntVar(vidformat.TEST  & 0xFFFF));
	ni_CLCCGP .setVar(new RefIntVar(vidformat.CLCCGP  & 0xFFFF));
	// 0xFFFFL promotes the value to long before << 16, so a CLCCSEhi with bit 15 set becomes a
	// positive bit 31 instead of a sign-extended int.
	ni_CLCCSE .setVar(new RefLongVar(vidformat.CLCCSE  & 0xFFFF |
	    (0xFFFFL & vidformat.CLCCSEhi)<<16));

	ni_MSSMUB .setVar(new RefLongVar(vidformat.MSSMUB  & 0xFFFF | (0xFFFFL &vidformat.MSSMUBhi)<<16 ));

	// each nibble of CLCCSE selects the input of one CC line
	for (int ncc = 0; ncc < lst_CLCC.length; ++ncc)
		lst_CLCC[ncc].setVar(new RefIntVar(0xF & vidformat.CLCCSE >> ncc * 4));
	gon_CLCCGP.setVar(new RefIntVar(vidformat.CLCCGP  & 0xFFFF));

	lst_CLCCSTRB.setVar(new RefIntVar(vidformat.CLCCSEhi & 0x0003));
	gon_CLCCMISC.setVar(new RefIntVar(vidformat.CLCCSEhi & 0x1E3C));
	lst_CLCCSLAVE.setVar(new RefIntVar(vidformat.CLCCSEhi & 0x01C0));
	// These read the same low-half bits of CLCCSE that the CC nibble lists read above.
	lst_CLTGtrigin.setVar(new RefIntVar(vidformat.CLCCSE & 0x0070));
	lst_CLTGgptrigin.setVar(new RefIntVar(vidformat.CLCCSE & 0x0700));
	lst_CLTGtrigpol.setVar(new RefIntVar(vidformat.CLCCSE & 0x0080));
	lst_CLTGgptrigpol.setVar(new RefIntVar(vidformat.CLCCSE & 0x0800));

	gon_MWETSMISC.setVar(new RefIntVar(vidformat.MWETS & 0x0200));

}

/**
 * Returns the live object, so later edits through this panel show up in it.
 */
public Kxcdxxformat getTheVar() {
	return vidformat;
}

/**
 * Keeps a reference to var rather than a copy; from then on the panel shows and edits that
 * object's values.
 */
public void setVar(Kxcdxxformat var) {
	vidformat = var;
	setMuiInput();
	setMuiDisable();
}

@Override
public synchronized void muiAction(Object source, Object event, Object obj) {

	getMuiInput(source);
	setMuiDisable();
	setMuiInput();

	// The notifee receives this panel as the source and the edited object; a null notifee simply
	// skips the forward.
	if (notifee != null) notifee.muiAction(this, vidformat, null);

}
}
