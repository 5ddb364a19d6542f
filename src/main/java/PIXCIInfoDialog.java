/*
 * Shows a dialog of connection drawings for PIXCI® boards, with one card per board model pairing
 * bracket drawings with a description panel. The constructor asks the static makePIXCIInfoPanel
 * for a MuiCard deck, places it above an optional close button, then packs and shows the window.
 * makePIXCIInfoPanel walks a fixed sequence of model blocks. Each block tests ctype (and, for the
 * SV5 family, cvar); a wanted model is handed to pixci or board, which wrap it in insets, a scroll
 * panel and a titled box and add it as a card. muiAction disposes the dialog when the close button
 * reports code 256.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Label;




/**
 * Passes itself as the MuiInputee of its own close button, so that button's actions come back
 * through muiAction.
 */
class PIXCIInfoDialog extends MuiDialog implements MuiInputee
{
	/**
	 * Stays null unless XXAP.guiExplicitCloseButton() returned true during construction; muiAction
	 * compares each event source against it.
	 */
	protected MuiStdBtn btn_std;


	/**
	 * Delegates with selonly false, so the deck holds every board card and the card matching ctype
	 * and cvar is made current.
	 */
	public PIXCIInfoDialog(MuiFrame fm, MuiInputee ui, int ctype, int cvar)
		{ this(fm, ui, ctype, cvar, false); }

	/**
	 * Builds the dialog and shows it immediately, because setVisible(true) runs at the end of the
	 * constructor. With selonly true, only the boards matching ctype are added (every board if
	 * ctype is 0), and no card is explicitly made current.
	 */
	public PIXCIInfoDialog(MuiFrame fm, MuiInputee ui, int ctype, int cvar,
			boolean selonly)
	{	super(fm, ui, "PIXCI\u00AE Connections", false, 100);
		// Built from this class and passed both to the dialog title and to every card title that
		// makePIXCIInfoPanel creates.
		MoiFrases frases = new MoiFrases(getClass());
		setNameTitleSpc("PIXCI\u00AE", frases, "Connections");

		// The whole deck exists before anything is added to the dialog, so pack below can measure
		// it in full.
		MuiCard crd = makePIXCIInfoPanel(frases, ctype, cvar, selonly);

		// When this check is false, btn_std stays null and the MuiFlowPanel on the South side is
		// still constructed, receiving null.
		if (XXAP.guiExplicitCloseButton())
			btn_std = new MuiStdBtn(this, 256, 64);

		swingSetLayout(new BorderLayout());
		// BorderLayout gives the Center region all leftover space, so the card deck grows with the
		// window and the button row keeps its preferred height in South.
		swingAdd("Center", crd);
		swingAdd("South", new MuiFlowPanel(btn_std));
		// pack sizes the window from the preferred sizes of the deck and the button row. It has to
		// follow the adds and come before setVisible, or the window would open before it has been
		// sized from its contents.
		pack();
		setDefaultLocation();
		setVisible(true);
	}


	/**
	 * Acts only when the source equals btn_std and the code is an Integer. src must be non-null
	 * because equals is called on it. When btn_std is null, a well-behaved equals returns false,
	 * so the handler does nothing.
	 */
	@Override
	public void muiAction(Object src, Object code, Object data)
	{	if (src.equals(btn_std) && code instanceof Integer)
			switch ((Integer)code)
		{
// dispose releases the dialog window. Every other code, including any other value the button
// reports, falls through to default and is ignored.
case 256:		dispose(); break;


		default: break;
		}
	}


	/**
	 * Builds the card deck from a fixed order of model blocks. Each block adds its card when
	 * selonly is false, when ctype is 0, or when ctype names that model, and it records the card's
	 * add result in crdsel when ctype matches. When several blocks match, the last one wins.
	 * Example: ctype 5 with selonly false adds every card, and D, D24 and D32 each overwrite
	 * crdsel, so D32 becomes current. With selonly true, only those three cards are added and no
	 * card is set.
	 */
	public static MuiCard makePIXCIInfoPanel(MoiFrases frases, int	ctype,
							int cvar, boolean selonly)
	{

		MuiCard crd;
		// The 0x2000000 bit (33554432) is OR-ed in only when selonly is false, which is the same
		// case in which setCard is called at the end.
		crd = new MuiCard(0x1800000 |
						(selonly ? 0 : 33554432));
		// Stays 0 when ctype matches no block. This includes ctype 0, because no block assigns
		// crdsel for 0.
		int	crdsel = 0;
		// With any true, every block's test passes regardless of ctype, so only the ctype 255
		// block near the end can be skipped.
		boolean	any = !selonly;

		// Each card is added when all boards are wanted or it matches ctype;
		// only the matching card becomes the selected one.

		if (any || ctype == 0 || ctype == 59)
		{	int sel = pixci(frases, crd, "A110", new MuiBorderPanel(
						null,
						new PIXCIA110Bracket(),
						new PIXCIA110Description(false),
						null,
						null));
			// ctype 59 makes this A110 card current. The A110/7I1O card below has its own ctype,
			// 70, and differs only in the true flag passed to its description.
			if (ctype == 59)
				crdsel = sel;
		}


		if (any || ctype == 0 || ctype == 70)
		{	int sel = pixci(frases, crd, "A110/7I1O", new MuiBorderPanel(
						null,
						new PIXCIA110Bracket(),
						new PIXCIA110Description(true),
						null,
						null));
			if (ctype == 70)
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 47)
		{	int sel = pixci(frases, crd, "A310", new MuiBorderPanel(
						null,
						new PIXCIA310Bracket(),
						new PIXCIA310Description(),
						null,
						null));
			if (ctype == 47)
				crdsel = sel;
		}



		// Both CL1 and the following CL1 Rev. 2 block match ctype 14. Because the later assignment
		// wins, a ctype of 14 makes CL1 Rev. 2 current, not CL1.
		if (any || ctype == 0 || ctype == 14)
		{	int sel = pixci(frases, crd, "CL1", PIXCI.manualURL(14, 0), new MuiBorderPanel(
						null,
						new PIXCICL1Bracket(),
						new PIXCICL1Description(),
						null,
						null));
			if (ctype == 14)
				crdsel = sel;
		}



		if (any || ctype == 0 || ctype == 14)
		{	int sel = pixci(frases, crd, "CL1 Rev. 2", PIXCI.manualURL(14, 0), new MuiBorderPanel(
						null,
						new PIXCICL1R2Bracket(),
						new PIXCICL1R2Description(),
						null,
						null));
			if (ctype == 14)
				crdsel = sel;
		}



		// CL1/AA reuses the CL1 Rev. 2 bracket drawing, paired with its own description.
		if (any || ctype == 0 || ctype == 22)
		{	int sel = pixci(frases, crd, "CL1/AA", PIXCI.manualURL(22, 0), new MuiBorderPanel(
						null,
						new PIXCICL1R2Bracket(),
						new PIXCICL1R2AADescription(),
						null,
						null));
			if (ctype == 22)
				crdsel = sel;
		}



		if (any || ctype == 0 || ctype == 17)
		{	int sel = pixci(frases, crd, "CL2", PIXCI.manualURL(17, 0), new MuiBorderPanel(
						null,
						new PIXCICL2Bracket(),
						new PIXCICL2Description(),
						null,
						null));
			if (ctype == 17)
				crdsel = sel;
		}



		if (any || ctype == 0 || ctype == 16)
		{	int sel = pixci(frases, crd, "CL3SD", PIXCI.manualURL(16, 0), new MuiBorderPanel(
						null,
						new PIXCICL3SDBracket(),
						new PIXCICL3SDDescription(),
						null,
						null));
			if (ctype == 16)
				crdsel = sel;
		}


		// Calls board directly instead of pixci, so the title lacks the PIXCI® prefix. It reuses
		// the CL3SD bracket and description under its own ctype, 13.
		if (any || ctype == 0 || ctype == 13)
		{	int sel = board(frases, crd, "Hi-Dcam\u00AEII CL3SD", new MuiBorderPanel(
						null,
						new PIXCICL3SDBracket(),
						new PIXCICL3SDDescription(),
						null,
						null));
			if (ctype == 13)
				crdsel = sel;
		}


		// ctype 5 also passes the D24 and D32 tests below. All three cards are therefore added for
		// ctype 5, and D32, assigned last, is the one made current.
		if (any || ctype == 0 || ctype == 5)
		{	int sel = pixci(frases, crd, "D", PIXCI.manualURL(5, 0), new MuiBorderPanel(
						null,
						new PIXCIDXXBracket(),
						new PIXCIDXXDescription(),
						null,
						null));
			if (ctype == 5)
				crdsel = sel;
		}

		// Selected for ctype 5 or 8. For ctype 5 this selection is later overwritten by D32, so
		// D24 ends up current only for ctype 8.
		if (any || ctype == 0 || ctype == 5 || ctype == 8)
		{	int sel = pixci(frases, crd, "D24", PIXCI.manualURL(8, 0), new MuiBorderPanel(
						null,
						new PIXCIDXXBracket(),
						new PIXCID24Description(),
						null,
						null));
			if (ctype == 5 || ctype == 8)
				crdsel = sel;
		}

		// Selected for ctype 5 or 6. It is the last block testing either value, so it is current
		// for both.
		if (any || ctype == 0 || ctype == 5 || ctype == 6)
		{	int sel = pixci(frases, crd, "D32", PIXCI.manualURL(6, 0), new MuiBorderPanel(
						null,
						new PIXCID32Bracket(),
						new PIXCID32Description(),
						null,
						null));
			if (ctype == 5 || ctype == 6)
				crdsel = sel;
		}


		if (any || ctype == 0 || ctype == 11)
		{	int sel = pixci(frases, crd, "D2X", PIXCI.manualURL(11, 0), new MuiBorderPanel(
						null,
						new PIXCIDXXBracket(),
						new PIXCID2XDescription(),
						null,
						null));
			if (ctype == 11)
				crdsel = sel;
		}

		// D2X and D2X1 both match ctype 11, so ctype 11 ends on D2X1.
		if (any || ctype == 0 || ctype == 11)
		{	int sel = pixci(frases, crd, "D2X1", PIXCI.manualURL(11, 0), new MuiBorderPanel(
						null,
						new PIXCID2X1Bracket(),
						new PIXCID2X1Description(),
						null,
						null));
			if (ctype == 11)
				crdsel = sel;
		}

		// Uses board directly, so this title also carries no PIXCI® prefix.
		if (any || ctype == 0 || ctype == 12)
		{	int sel = board(frases, crd, "pixeLYNX(tm) D2X", new MuiBorderPanel(
						null,
						new PIXCIpixeLYNXBracket(),
						new PIXCIpixeLYNXDescription(),
						null,
						null));
			if (ctype == 12)
				crdsel = sel;
		}


		// D3X pairs the D32 bracket with the D2X description.
		if (any || ctype == 0 || ctype == 15)
		{	int sel = pixci(frases, crd, "D3X", PIXCI.manualURL(15, 0), new MuiBorderPanel(
						null,
						new PIXCID32Bracket(),
						new PIXCID2XDescription(),
						null,
						null));
			if (ctype == 15)
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 52)
		{	int sel = pixci(frases, crd, "D3XE", PIXCI.manualURL(52, 0), new MuiBorderPanel(
						null,
						new PIXCID32Bracket(),
						new PIXCID3XEDescription(),
						null,
						null));
			if (ctype == 52)
				crdsel = sel;
		}



		if (any || ctype == 0 || ctype == 20)
		{	int sel = pixci(frases, crd, "E1", PIXCI.manualURL(20, 0), new MuiBorderPanel(
						null,
						new PIXCICL2Bracket(),
						new PIXCIE1Description(),
						null,
						null));
			if (ctype == 20)
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 24)
		{	int sel = pixci(frases, crd, "E1/AA", PIXCI.manualURL(24, 0), new MuiBorderPanel(
						null,
						new PIXCICL2Bracket(),
						new PIXCIE1AADescription(),
						null,
						null));
			if (ctype == 24)
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 21)
		{	int sel = pixci(frases, crd, "E1DB", PIXCI.manualURL(21, 0), new MuiBorderPanel(
						null,
						new PIXCIE1DBBracket(),
						new PIXCIE1DBDescription(),
						null,
						null));
			if (ctype == 21)
				crdsel = sel;
		}
		// E1DB/AA shows the same bracket and description as E1DB, under its own ctype, 25.
		if (any || ctype == 0 || ctype == 25)
		{	int sel = pixci(frases, crd, "E1DB/AA", PIXCI.manualURL(25, 0), new MuiBorderPanel(
						null,
						new PIXCIE1DBBracket(),
						new PIXCIE1DBDescription(),
						null,
						null));
			if (ctype == 25)
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 23)
		{	int sel = pixci(frases, crd, "E4", PIXCI.manualURL(23, 0), new MuiBorderPanel(
						null,
						new PIXCICL2Bracket(),
						new PIXCIE4Description(),
						null,
						null));
			if (ctype == 23)
				crdsel = sel;
		}

		// Selected for ctype 27, but the two E4/E4DB revision blocks below also match 27 and
		// overwrite it.
		if (any || ctype == 0 || ctype == 27)
		{	int sel = pixci(frases, crd, "E4DB", PIXCI.manualURL(27, 0), new MuiBorderPanel(
						null,
						new PIXCIE1DBBracket(false),
						new PIXCIE4DBDescription(),
						null,
						null));
			if (ctype == 27)
				crdsel = sel;
		}

		// ctype 23 matches E4, this Rev. 4 card and the Rev. 5 card; ctype 27 matches E4DB and the
		// same two revisions. Either way Rev. 5 comes last and is made current.
		if (any || ctype == 0 || ctype == 23 || ctype == 27)
		{	int sel = pixci(frases, crd, "E4/E4DB Rev. 4", PIXCI.manualURL(23, 0), new MuiBorderPanel(
						null,
						new MuiBorderPanel(
							null,
							new PIXCICL2Bracket(false, "E4  "),
							null,
							new PIXCIE1DBBracket(false, "E4DB"),
							null),
						new PIXCIE4R4Description(),
						null,
						null));
			if (ctype == 23 || ctype == 27)
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 23 || ctype == 27)
		{	int sel = pixci(frases, crd, "E4/E4DB Rev. 5", PIXCI.manualURL(23, 0), new MuiBorderPanel(
						null,
						new MuiBorderPanel(
							null,
							new PIXCICL2Bracket(false, "E4  "),
							null,
							new PIXCIE1DBBracket(false, "E4DB"),
							null),
						new PIXCIE4R5Description(),
						null,
						null));
			if (ctype == 23 || ctype == 27)
				crdsel = sel;
		}

		// Rev. 7 answers to ctype 68 or 69 rather than 23 or 27, and reuses the Rev. 5 description
		// and the manual URL for 23.
		if (any || ctype == 0 || ctype == 68 || ctype == 69)
		{	int sel = pixci(frases, crd, "E4/E4DB Rev. 7", PIXCI.manualURL(23, 0), new MuiBorderPanel(
						null,
						new MuiBorderPanel(
							null,
							new PIXCICL2Bracket(false, "E4  "),
							null,
							new PIXCIE1DBBracket(false, "E4DB"),
							null),
						new PIXCIE4R5Description(),
						null,
						null));
			if (ctype == 68 || ctype == 69)
				crdsel = sel;
		}


		if (any || ctype == 0 || ctype == 61)
		{	int sel = pixci(frases, crd, "E4G2-2F", PIXCI.manualURL(54, 0), new MuiBorderPanel(
						null,
						new PIXCICL2Bracket(false, ""),
						new PIXCIE4G22FDescription(),
						null,
						null));
			if (ctype == 61)
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 62)
		{	int sel = pixci(frases, crd, "E4G2-4B", PIXCI.manualURL(61, 0), new MuiBorderPanel(
						null,
						new PIXCIE1DBBracket(false),
						new PIXCIE4G24BDescription(),
						null,
						null));
			if (ctype == 62)
				crdsel = sel;
		}


		if (any || ctype == 0 || ctype == 64)
		{	int sel = pixci(frases, crd, "E4G2-F2B", PIXCI.manualURL(61, 0), new MuiBorderPanel(
						null,
						new PIXCICL2Bracket(false, ""),
						new PIXCIE4G2F2BDescription(),
						null,
						null));
			if (ctype == 64)
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 48 || ctype == 49)
		{	int sel = pixci(frases, crd, "E8/E8DB", PIXCI.manualURL(48, 0), new MuiBorderPanel(
						null,
						new MuiBorderPanel(
							null,
							new PIXCICL2Bracket(false, "E8  "),
							null,
							new PIXCIE1DBBracket(false, "E8DB"),
							null),
						new PIXCIE8Description(),
						null,
						null));
			if (ctype == 48 || ctype == 49)
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 50)
		{	int sel = pixci(frases, crd, "E8CAM", PIXCI.manualURL(50, 0), new MuiBorderPanel(
						null,
						null,
						new PIXCIE8CAMDescription(),
						null,
						null));
			if (ctype == 50)
				crdsel = sel;
		}

		// Two PIXCIE4TX2Body instances, numbered 0 and 1, sit in the grid with an empty Label
		// between them and the description ahead of them.
		if (any || ctype == 0 || ctype == 73)
		{	int sel = pixci(frases, crd, "E4TX2-2F", PIXCI.manualURL(73, 0), new MuiGridBagPanel(
						18,
						0,
						new PIXCIE4TX22FDescription(),
						new PIXCIE4TX2Body(0, 2.0),
						new Label(""),
						new PIXCIE4TX2Body(1, 2.0)));
			if (ctype == 73)
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 74)
		{	int sel = pixci(frases, crd, "E4TX2-4B", PIXCI.manualURL(74, 0), new MuiGridBagPanel(
						18,
						0,
						new PIXCIE4TX24BDescription(),
						new PIXCIE4TX2Body(0, 2.0),
						new Label(""),
						new PIXCIE4TX2Body(1, 2.0)));
			if (ctype == 74)
				crdsel = sel;
		}

		// Selected for ctype 75 or 76. The description slot is null, so this grid holds only the
		// two bodies and the empty Label.
		if (any || ctype == 0 || ctype == 76 || ctype == 75)
		{	int sel = pixci(frases, crd, "E4TX2-F2B", PIXCI.manualURL(76, 0), new MuiGridBagPanel(
						18,
						0,
						null,
						new PIXCIE4TX2Body(0, 2.0),
						new Label(""),
						new PIXCIE4TX2Body(1, 2.0)));
			if (ctype == 76 || ctype == 75)
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 54)
		{	int sel = pixci(frases, crd, "e104x4-2f", PIXCI.manualURL(54, 0), new MuiBorderPanel(
						null,
						null,
						new PIXCIE104X42FDescription(),
						null,
						null));
			if (ctype == 54)
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 56)
		{	int sel = pixci(frases, crd, "e104x4-4b", PIXCI.manualURL(56, 0), new MuiBorderPanel(
						null,
						null,
						new PIXCIE104X44BDescription(),
						null,
						null));
			if (ctype == 56)
				crdsel = sel;
		}

		// Selected for either ctype 57 or 58.
		if (any || ctype == 0 || ctype == 57 || ctype == 58)
		{	int sel = pixci(frases, crd, "e104x4-f2b", PIXCI.manualURL(57, 0), new MuiBorderPanel(
						null,
						null,
						new PIXCIE104X4F2BDescription(),
						null,
						null));
			if (ctype == 57 || ctype == 58)
				crdsel = sel;
		}

		// Full-height and low-profile brackets are rebuilt for each EB1 card rather than shared,
		// because a component can belong to only one parent container at a time.
		if (any || ctype == 0 || ctype == 38)
		{	MuiBorderPanel sb = new MuiBorderPanel(
					null,
					new PIXCIEB1Bracket(true, false, "Full\nHeight"),
					null,
					new PIXCIEB1Bracket(false, true, "Low\nProfile"),
					null);

			int sel = pixci(frases, crd, "EB1", PIXCI.manualURL(38, 0), new MuiBorderPanel(
						null,
						sb,
						new PIXCIEB1Description(false),
						null,
						null));
			if (ctype == 38)
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 79)
		{	MuiBorderPanel sb = new MuiBorderPanel(
					null,
					new PIXCIEB1Bracket(true, false, "Full\nHeight"),
					null,
					new PIXCIEB1Bracket(false, true, "Low\nProfile"),
					null);

			// EB1G2 and EB1G2-PoCL differ only in title, manual URL and ctype; both pass true to
			// PIXCIEB1Description where EB1 passes false.
			int sel = pixci(frases, crd, "EB1G2", PIXCI.manualURL(79, 0), new MuiBorderPanel(
						null,
						sb,
						new PIXCIEB1Description(true),
						null,
						null));
			if (ctype == 79)
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 80)
		{	MuiBorderPanel sb = new MuiBorderPanel(
					null,
					new PIXCIEB1Bracket(true, false, "Full\nHeight"),
					null,
					new PIXCIEB1Bracket(false, true, "Low\nProfile"),
					null);

			int sel = pixci(frases, crd, "EB1G2-PoCL", PIXCI.manualURL(80, 0), new MuiBorderPanel(
						null,
						sb,
						new PIXCIEB1Description(true),
						null,
						null));
			if (ctype == 80)
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 66)
		{	int sel = pixci(frases, crd, "EB1tg", PIXCI.manualURL(66, 0), new MuiBorderPanel(
						null,
						new PIXCIEB1Bracket(false),
						new PIXCIEB1TGDescription(false),
						null,
						null));
			if (ctype == 66)
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 39)
		{	int sel = pixci(frases, crd, "EB1-PoCL", PIXCI.manualURL(39, 0), new MuiBorderPanel(
						null,
						new PIXCIEB1Bracket(true),
						new PIXCIEB1Description(false),
						null,
						null));
			if (ctype == 39)
				crdsel = sel;
		}

		// Adds six EB1mini variant cards, but only this first one can become current for ctype 60.
		// The other five use the same manual URL and differ in the body label and, for GC and GM,
		// the description argument.
		if (any || ctype == 0 || ctype == 60)
		{	int sel = pixci(frases, crd, "EB1mini", PIXCI.manualURL(38, 0), new MuiBorderPanel(
						new Label(""),
						null,
						new PIXCIEB1MiniBody("mini", 3.0),
						null,
						new PIXCIEB1MiniDescription()));
			if (ctype == 60)
				crdsel = sel;

			pixci(frases, crd, "EB1miniF", PIXCI.manualURL(38, 0), new MuiBorderPanel(
						new Label(""),
						null,
						new PIXCIEB1MiniBody("miniF+", 3.0),
						null,
						new PIXCIEB1MiniDescription()));
			pixci(frases, crd, "EB1miniG", PIXCI.manualURL(38, 0), new MuiBorderPanel(
						new Label(""),
						null,
						new PIXCIEB1MiniBody("miniG+", 3.0),
						null,
						new PIXCIEB1MiniDescription()));
			pixci(frases, crd, "EB1miniH", PIXCI.manualURL(38, 0), new MuiBorderPanel(
						new Label(""),
						null,
						new PIXCIEB1MiniBody("miniH+", 3.0),
						null,
						new PIXCIEB1MiniDescription()));

			pixci(frases, crd, "EB1miniGC", PIXCI.manualURL(38, 0), new MuiBorderPanel(
						new Label(""),
						null,
						new PIXCIEB1MiniBody("miniGC+", 3.0),
						null,
						new PIXCIEB1MiniDescription("GC")));
			pixci(frases, crd, "EB1miniGM", PIXCI.manualURL(38, 0), new MuiBorderPanel(
						new Label(""),
						null,
						new PIXCIEB1MiniBody("miniGM+", 3.0),
						null,
						new PIXCIEB1MiniDescription("GM")));

		}

		if (any || ctype == 0 || ctype == 81)
		{	int sel = pixci(frases, crd, "EB1miniTg", PIXCI.manualURL(81, 0), new MuiBorderPanel(
						new Label(""),
						null,
						new PIXCIEB1MiniBody("mini", 3.0),
						null,
						new PIXCIEB1TGDescription(true)));
			if (ctype == 81)
				crdsel = sel;
		}

		// Every slot is null, so this card carries no bracket, body or description panel of its
		// own.
		if (any || ctype == 0 || ctype == 65)
		{	int sel = pixci(frases, crd, "EB1mini/NG", PIXCI.manualURL(65, 0), new MuiBorderPanel(
						null,
						null,
						null,
						null,
						null));
			if (ctype == 65)
				crdsel = sel;
		}

		// EC1 and EC1/UIS build identical panels and differ only in title, manual URL and ctype.
		if (any || ctype == 0 || ctype == 28)
		{	int sel = pixci(frases, crd, "EC1", PIXCI.manualURL(28, 0), new MuiBorderPanel(
						new PIXCIEC1Bracket(),
						null,
						new PIXCIEC1Description(),
						null,
						new PIXCIEC1Body()));
			if (ctype == 28)
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 51)
		{	int sel = pixci(frases, crd, "EC1/UIS", PIXCI.manualURL(51, 0), new MuiBorderPanel(
						new PIXCIEC1Bracket(),
						null,
						new PIXCIEC1Description(),
						null,
						new PIXCIEC1Body()));
			if (ctype == 51)
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 37)
		{	int sel = pixci(frases, crd, "ECB1", PIXCI.manualURL(37, 0), new MuiBorderPanel(
						new PIXCIECB1Bracket(),
						null,
						new PIXCIECB1Description(),
						null,
						null));
			if (ctype == 37)
				crdsel = sel;
		}

		// ECB1-34 nests a second border panel so that its description and body are grouped
		// together beside the bracket.
		if (any || ctype == 0 || ctype == 41)
		{	int sel = pixci(frases, crd, "ECB1-34", PIXCI.manualURL(41, 0), new MuiBorderPanel(
						new PIXCIECB134Bracket(),
						null,
						new MuiBorderPanel(
							new PIXCIECB134Description(),
							null,
							new PIXCIECB134Body(),
							null,
							null),
						null,
						null));
			if (ctype == 41)
				crdsel = sel;
		}

		// ECB2 reuses the EC1 body with its own bracket and description.
		if (any || ctype == 0 || ctype == 42)
		{	int sel = pixci(frases, crd, "ECB2", PIXCI.manualURL(42, 0), new MuiBorderPanel(
						new PIXCIECB2Bracket(),
						null,
						new PIXCIECB2Description(),
						null,
						new PIXCIEC1Body()));
			if (ctype == 42)
				crdsel = sel;
		}


		if (any || ctype == 0 || ctype == 26)
		{	int sel = pixci(frases, crd, "EL1", PIXCI.manualURL(26, 0), new MuiBorderPanel(
						null,
						new PIXCICL2Bracket(),
						new PIXCIEL1Description(),
						null,
						null));
			if (ctype == 26)
				crdsel = sel;
		}


		// EL1 and EL1 Rev. 4 both match ctype 26, so Rev. 4 is current for 26. This card passes a
		// null label to PIXCICL2Bracket.
		if (any || ctype == 0 || ctype == 26)
		{	int sel = pixci(frases, crd, "EL1 Rev. 4", PIXCI.manualURL(26, 0), new MuiBorderPanel(
						null,
						new PIXCICL2Bracket(false, null),
						new PIXCIEL1R4Description(),
						null,
						null));
			if (ctype == 26)
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 31)
		{	int sel = pixci(frases, crd, "EL1/AA", PIXCI.manualURL(31, 0), new MuiBorderPanel(
						null,
						new PIXCICL2Bracket(),
						new PIXCIE1AADescription(),
						null,
						null));
			if (ctype == 31)
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 32)
		{	int sel = pixci(frases, crd, "EL1/IR", PIXCI.manualURL(32, 0), new MuiBorderPanel(
						null,
						new PIXCICL2Bracket(),
						new PIXCIE1Description(),
						null,
						null));
			if (ctype == 32)
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 29)
		{	int sel = pixci(frases, crd, "EL1DB", PIXCI.manualURL(29, 0), new MuiBorderPanel(
						null,
						new PIXCIE1DBBracket(),
						new PIXCIEL1DBDescription(),
						null,
						null));
			if (ctype == 29)
				crdsel = sel;
		}

		// Overrides the EL1DB selection, so ctype 29 ends on EL1DB Rev. 4.
		if (any || ctype == 0 || ctype == 29)
		{	int sel = pixci(frases, crd, "EL1DB Rev. 4", PIXCI.manualURL(29, 0), new MuiBorderPanel(
						null,
						new PIXCIE1DBBracket(false),
						new PIXCIEL1DBR4Description(),
						null,
						null));
			if (ctype == 29)
				crdsel = sel;
		}

		// Answers to ctype 71 or 72, and borrows the EL1 manual URL for 26.
		if (any || ctype == 0 || ctype == 71 || ctype == 72)
		{	int sel = pixci(frases, crd, "EL1/EL1DB Rev. 7", PIXCI.manualURL(26, 0), new MuiBorderPanel(
						null,
						new PIXCIE1DBBracket(false),
						new PIXCIEL1R7Description(),
						null,
						null));
			if (ctype == 71 || ctype == 72)
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 33)
		{	int sel = pixci(frases, crd, "EL1DB/IR", PIXCI.manualURL(33, 0), new MuiBorderPanel(
						null,
						new PIXCIE1DBBracket(),
						new PIXCIE1DBDescription(),
						null,
						null));
			if (ctype == 33)
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 46)
		{	int sel = pixci(frases, crd, "ELS2", PIXCI.manualURL(46, 0), new MuiBorderPanel(
						null,
						new PIXCISI2Bracket(),
						new PIXCIELS2Description(),
						null,
						null));
			if (ctype == 46)
				crdsel = sel;
		}


		// Adds four miniH2B cards. Only the second, "miniH2B rev 1", records crdsel, so ctype 77
		// makes that card current rather than the first.
		if (any || ctype == 0 || ctype == 77)
		{	pixci(frases, crd, "miniH2B", PIXCI.manualURL(77, 0), new MuiBorderPanel(
						new Label(""),
						null,
						new PIXCIMiniH2Body("miniH2b-M+", 3.0),
						null,
						new PIXCIMiniH2Description(IntX.CC('m', 'b'))));
			// The extra argument 1, given to both the body and the description, separates this
			// card from the one just above.
			int sel = pixci(frases, crd, "miniH2B rev 1", PIXCI.manualURL(77, 0), new MuiBorderPanel(
						new Label(""),
						null,
						new PIXCIMiniH2Body("miniH2b-M+", 1, 3.0),
						null,
						new PIXCIMiniH2Description(IntX.CC('m', 'b'), 1)));
			if (ctype == 77)
				crdsel = sel;

			pixci(frases, crd, "miniH2BL", PIXCI.manualURL(77, 0), new MuiBorderPanel(
						new Label(""),
						null,
						new PIXCIMiniH2Body("miniH2b-L+", 3.0),
						null,
						new PIXCIMiniH2Description(IntX.CC('l', 'b'))));
			pixci(frases, crd, "miniH2BL rev 1", PIXCI.manualURL(77, 0), new MuiBorderPanel(
						new Label(""),
						null,
						new PIXCIMiniH2Body("miniH2b-L+", 1, 3.0),
						null,
						new PIXCIMiniH2Description(IntX.CC('l', 'b'), 1)));
		}

		// Same pattern as the miniH2B block: four cards, with the second ("miniH2F rev 1") the one
		// made current for ctype 78.
		if (any || ctype == 0 || ctype == 78)
		{	pixci(frases, crd, "miniH2F", PIXCI.manualURL(78, 0), new MuiBorderPanel(
						new Label(""),
						null,
						new PIXCIMiniH2Body("miniH2-M+", 3.0),
						null,
						new PIXCIMiniH2Description(IntX.CC('m', 'f'))));
			int sel = pixci(frases, crd, "miniH2F rev 1", PIXCI.manualURL(78, 0), new MuiBorderPanel(
						new Label(""),
						null,
						new PIXCIMiniH2Body("miniH2-M+", 1, 3.0),
						null,
						new PIXCIMiniH2Description(IntX.CC('m', 'f'), 1)));
			if (ctype == 78)
				crdsel = sel;

			pixci(frases, crd, "miniH2FL", PIXCI.manualURL(78, 0), new MuiBorderPanel(
						new Label(""),
						null,
						new PIXCIMiniH2Body("miniH2-L+", 3.0),
						null,
						new PIXCIMiniH2Description(IntX.CC('l', 'f'))));
			pixci(frases, crd, "miniH2FL rev 1", PIXCI.manualURL(78, 0), new MuiBorderPanel(
						new Label(""),
						null,
						new PIXCIMiniH2Body("miniH2-L+", 1, 3.0),
						null,
						new PIXCIMiniH2Description(IntX.CC('l', 'f'), 1)));
		}


		if (any || ctype == 0 || ctype == 82)
		{	int sel = pixci(frases, crd, "miniH2x4F", PIXCI.manualURL(82, 0), new MuiBorderPanel(
						new Label(""),
						null,
						new PIXCIMiniH2Body("miniH2x4F-M+", 0, 3.0),
						null,
						new PIXCIMiniH2Description(IntX.CCC('4', 'm', 'f'))));
			if (ctype == 82)
				crdsel = sel;
		}

		// ctype 83 also matches mf2280+ and mf2280-C below. mf2280-C is assigned last and becomes
		// current.
		if (any || ctype == 0 || ctype == 83)
		{	int sel = pixci(frases, crd, "mf2280", PIXCI.manualURL(83, 0), new MuiBorderPanel(
						new Label(""),
						null,
						new PIXCIMiniMFBody("mf2280", 0, 3.0),
						null,
						new PIXCIMiniH2Description(IntX.CCCC('m', 'f', '2', '2'))));
			if (ctype == 83)
				crdsel = sel;
		}
		if (any || ctype == 0 || ctype == 83)
		{	int sel = pixci(frases, crd, "mf2280+", PIXCI.manualURL(83, 0), new MuiBorderPanel(
						new Label(""),
						null,
						new PIXCIMiniMFBody("mf2280p", 0, 3.0),
						null,
						new PIXCIMiniH2Description(IntX.CCCC('m', 'f', '2', ']'))));
			if (ctype == 83)
				crdsel = sel;
		}


		// The grid layout mirrors the E4TX2 cards: a description followed by bodies 0 and 1 with
		// an empty Label between them.
		if (any || ctype == 0 || ctype == 83)
		{	int sel = pixci(frases, crd, "mf2280-C", PIXCI.manualURL(83, 0), new MuiGridBagPanel(
						18,
						0,
						new PIXCImf2280CDescription(),
						new PIXCImf2280CBody(0, 3.0),
						new Label(""),
						new PIXCImf2280CBody(1, 3.0)));
			if (ctype == 83)
				crdsel = sel;
		}



		if (any || ctype == 0 || ctype == 18)
		{	int sel = pixci(frases, crd, "SI", PIXCI.manualURL(18, 0), new MuiBorderPanel(
						null,
						new PIXCISIBracket(),
						new PIXCISIDescription(),
						null,
						null));
			if (ctype == 18)
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 35)
		{	int sel = pixci(frases, crd, "SI/IU", PIXCI.manualURL(35, 0), new MuiBorderPanel(
						null,
						new PIXCISIBracket(),
						new PIXCISIDescription(),
						null,
						null));
			if (ctype == 35)
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 40)
		{	int sel = pixci(frases, crd, "SI1", PIXCI.manualURL(40, 0), new MuiBorderPanel(
						null,
						new PIXCISI1Bracket(),
						new PIXCISI1Description(),
						null,
						null));
			if (ctype == 40)
				crdsel = sel;
		}

		// SI1 and SI1 Rev. 6 both match ctype 40, so Rev. 6 is current for 40.
		if (any || ctype == 0 || ctype == 40)
		{	int sel = pixci(frases, crd, "SI1 Rev. 6", PIXCI.manualURL(40, 0), new MuiBorderPanel(
						null,
						new PIXCISI1Bracket(),
						new PIXCISI1R6Description(),
						null,
						null));
			if (ctype == 40)
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 43)
		{	int sel = pixci(frases, crd, "SI2", PIXCI.manualURL(43, 0), new MuiBorderPanel(
						null,
						new PIXCISI2Bracket(),
						new PIXCISI2Description(),
						null,
						null));
			if (ctype == 43)
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 45)
		{	int sel = pixci(frases, crd, "SI2/IU", PIXCI.manualURL(45, 0), new MuiBorderPanel(
						null,
						new PIXCISI2Bracket(),
						new PIXCISI2Description(),
						null,
						null));
			if (ctype == 45)
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 34)
		{	int sel = pixci(frases, crd, "SI4a", PIXCI.manualURL(34, 0), new MuiBorderPanel(
						null,
						new PIXCISI4Bracket(),
						new PIXCISI4Description(),
						null,
						null));
			if (ctype == 34)
				crdsel = sel;
		}

		// Overrides the SI4a selection, so ctype 34 ends on SI4a Rev. 5.
		if (any || ctype == 0 || ctype == 34)
		{	int sel = pixci(frases, crd, "SI4a Rev. 5", PIXCI.manualURL(34, 0), new MuiBorderPanel(
						null,
						new PIXCISI4Bracket(),
						new PIXCISI4R5Description(),
						null,
						null));
			if (ctype == 34)
				crdsel = sel;
		}

		// SI4b shows the SI4a Rev. 5 description under its own ctype, 67.
		if (any || ctype == 0 || ctype == 67)
		{	int sel = pixci(frases, crd, "SI4b", PIXCI.manualURL(67, 0), new MuiBorderPanel(
						null,
						new PIXCISI4Bracket(),
						new PIXCISI4R5Description(),
						null,
						null));
			if (ctype == 67)
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 36)
		{	int sel = pixci(frases, crd, "SI4/IU", PIXCI.manualURL(36, 0), new MuiBorderPanel(
						null,
						new PIXCISI4Bracket(),
						new PIXCISI4Description(),
						null,
						null));
			if (ctype == 36)
				crdsel = sel;
		}


		// Each SV bracket gets its own RefIntVar(0), so no two cards share that variable. The same
		// board number is passed to both the bracket and the description.
		if (any || ctype == 0 || ctype == 1)
		{	int sel = pixci(frases, crd, "SV2", PIXCI.manualURL(1, 0), new MuiBorderPanel(
						null,
						new PIXCISV234Bracket(null, new RefIntVar(0), false,  1, 0),
						new PIXCISV234Description( 1, 0),
						null,
						null));
			if (ctype == 1)
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 2)
		{	int sel = pixci(frases, crd, "SV3", PIXCI.manualURL(2, 0), new MuiBorderPanel(
						null,
						new PIXCISV234Bracket(null, new RefIntVar(0), false,  2, 0),
						new PIXCISV234Description( 2, 0),
						null,
						null));
			if (ctype == 2)
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 4)
		{	int sel = pixci(frases, crd, "SV4", PIXCI.manualURL(4, 0), new MuiBorderPanel(
						null,
						new PIXCISV234Bracket(null, new RefIntVar(0), false,  4, 0),
						new PIXCISV234Description( 4, 0),
						null,
						null));
			if (ctype == 4)
				crdsel = sel;
		}

		// && binds tighter than ||, so the test reads any || ctype==0 || (ctype==10 && cvar==0).
		// With ctype 10 and selonly true, only the SV5 card whose variant equals cvar is added.
		if (any || ctype == 0 || ctype == 10 && cvar == 0)
		{	int sel = pixci(frases, crd, "SV5", PIXCI.manualURL(10, 0), new MuiBorderPanel(
						null,
						new PIXCISV234Bracket(null, new RefIntVar(0), false,  10, 0),
						new PIXCISV234Description( 10, 0),
						null,
						null));
			if (ctype == 10 && cvar == 0)
				crdsel = sel;
		}

		// cvar is compared with char literals, so callers pass the character's code; for example
		// 'A' is 65.
		if (any || ctype == 0 || ctype == 10 && cvar == 'A')
		{	int sel = pixci(frases, crd, "SV5A", PIXCI.manualURL(10, 0), new MuiBorderPanel(
						null,
						new PIXCISV234Bracket(null, new RefIntVar(0), false,  10, 'A'),
						new PIXCISV234Description( 10, 'A'),
						null,
						null));
			if (ctype == 10 && cvar == 'A')
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 10 && cvar == 'B')
		{	int sel = pixci(frases, crd, "SV5B", PIXCI.manualURL(10, 0), new MuiBorderPanel(
						null,
						new PIXCISV234Bracket(null, new RefIntVar(0), false,  10, 'B'),
						new PIXCISV234Description( 10, 'B'),
						null,
						null));
			if (ctype == 10 && cvar == 'B')
				crdsel = sel;
		}

		if (any || ctype == 0 || ctype == 10 && cvar == 'L')
		{	int sel = pixci(frases, crd, "SV5L", PIXCI.manualURL(10, 0), new MuiBorderPanel(
						null,
						new PIXCISV234Bracket(null, new RefIntVar(0), false,  10, 'L'),
						new PIXCISV234Description( 10, 'L'),
						null,
						null));
			if (ctype == 10 && cvar == 'L')
				crdsel = sel;
		}

		// SV5S is added along with SV5 when cvar is 0, but it never assigns crdsel, so ctype 10
		// with cvar 0 keeps SV5 current.
		if (any || ctype == 0 || ctype == 10 && cvar == 0)
			pixci(frases, crd, "SV5S", PIXCI.manualURL(10, 0), new MuiBorderPanel(
						null,
						new PIXCISV234Bracket(null, new RefIntVar(0), false,  10, 0),
						new PIXCISV234Description( 10, 0, "isSV5S"),
						null,
						null));


		if (any || ctype == 0 || ctype == 19)
		{	int sel = pixci(frases, crd, "SV6", PIXCI.manualURL(19, 0), new MuiBorderPanel(
						null,
						new PIXCISV234Bracket(null, new RefIntVar(0), false,  19, 0),
						new PIXCISV234Description( 19, 0),
						null,
						null));
			if (ctype == 19)
				crdsel = sel;
		}




		if (any || ctype == 0 || ctype == 44)
		{	int sel = pixci(frases, crd, "SV7", PIXCI.manualURL(44, 0), new MuiBorderPanel(
						null,
						new PIXCISV7Bracket( 44, 0),
						new PIXCISV7Description( 44, 0),
						null,
						null));
			if (ctype == 44)
				crdsel = sel;
		}



		if (any || ctype == 0 || ctype == 53)
		{	int sel = pixci(frases, crd, "SV8", PIXCI.manualURL(53, 0), new MuiBorderPanel(
						null,
						new PIXCISV8Bracket(),
						new PIXCISV8Description(),
						null,
						null));
			if (ctype == 53)
				crdsel = sel;
		}

		// Uses the pixci overload that takes no manual URL.
		if (any || ctype == 0 || ctype == 55)
		{	int sel = pixci(frases, crd, "TNTX1", new MuiBorderPanel(
						null,
						new PIXCITNTX1Bracket(),
						new PIXCITNTX1Description(),
						null,
						null));
			if (ctype == 55)
				crdsel = sel;
		}



		// Added only when ctype is exactly 255, not when all boards are wanted or ctype is 0. With
		// selonly true and ctype 255, this blank card is the only card in the deck. Its empty
		// title yields an empty box caption.
		if (ctype == 255)
			board(frases, crd, "", new MuiBorderPanel(
						null,
						null,
						null,
						null,
						null));


		// Runs only when selonly is false. With selonly true, crdsel is computed but never
		// applied, and this method chooses no card.
		if (any)
			crd.setCard(crdsel);


		return crd;

	}

	/**
	 * Adds the brand and a space in front of type; "CL1" becomes the title "PIXCI® CL1" and the
	 * box caption "PIXCI® CL1 Connections".
	 */
	protected static int pixci(MoiFrases frases, MuiCard crd, String type, String url, Component panel)
		{ return board(frases, crd, "PIXCI\u00AE " + type, panel); }

	protected static int pixci(MoiFrases frases, MuiCard crd, String type, Component panel)
		{ return board(frases, crd, "PIXCI\u00AE " + type, panel); }
	/**
	 * Returns the value from addCard, which makePIXCIInfoPanel keeps in crdsel for setCard. The
	 * panel gets an 8-pixel inset on each side and is wrapped in a scroll panel inside a MuiBox1
	 * captioned with the title plus " Connections". An empty type gets an empty caption with no
	 * suffix.
	 */
	protected static int board(MoiFrases frases, MuiCard crd, String type, Component panel)
	{	return crd.addCard(frases, type, new MuiBox1(frases, type + (type.length() > 0 ? " Connections" : ""),
					new MuiScrollPanel(new MuiInsetPanel(panel, new Insets(8, 8, 8, 8)))));
	}

}
