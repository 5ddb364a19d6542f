/*
 * Picks and builds a camera adjustment panel from the library's family value, a board code, a
 * camera submodel and a subformat, and can wrap that panel in a dialog titled from the image or
 * board name. makeCameraAdjustDialog calls makeCameraAdjustPanel with a three-slot string array,
 * which the factory fills with a series name, a submodel name and a program label. The dialog
 * constructor then joins those parts into its title, puts the panel at the top of its layout,
 * sizes the dialog, places it and shows it. In probe mode the factory records only a panel type
 * through the subtype array and builds no panel for recognized codes. In strict mode an
 * unrecognized board code or submodel within a handled family throws IllegalArgumentException;
 * with not_strict set, a generic panel is built instead. When a video state is given, the new
 * panel is updated from it before being returned, and any exception from that update is dropped.
 */
import java.awt.BorderLayout;

class XCAPCaptureAdjust2Dialog
	extends MuiDialog
{
	static final int USEVIDEODEFAULTS = 0x1;

	static final int NOPROTOWARNING = 0x2;

	static final int NODEMOWARNING = 0x8;

	/**
	 * Tested against kpxflags at the end of makeCameraAdjustPanel. When the bit is set, the series
	 * name is blanked before it reaches fmtstr[0]; the submodel name is left as it is. For
	 * example, with kpxflags 0x81, 0x81 & 0x80 gives 0x80, which is non-zero, so the series name
	 * becomes empty.
	 */
	static final int NOSUBMODELINTITLE = 0x80;

	/**
	 * The panel shown in this dialog, kept so that showAndTellAndHooks can forward to it. It is
	 * set once in the constructor and is null only if the constructor was handed null.
	 */
	private XCAPCaptureAdjustPanel ca = null;

	/**
	 * Inserts the suffix right after the board name within the name,
	 * or returns the name unchanged if it doesn't contain the board name.
	 */
	private static String nameWithSuffix			(
		String name,
		String suffix,
		Kpxlib kpxlib
	)
	{
		// Worked example: with name "Brd #0", board name "Brd" and suffix "X", the index is 0 and
		// the cut falls after position 3, giving "Brd X #0". Because indexOf is used, the suffix
		// goes after the first occurrence of the board name only.
		String fltrName = kpxlib.getBoardName();
		int fltrIndex = name.indexOf(fltrName);
		// A name that does not contain the board name, such as an image with its own name, passes
		// through unchanged, and the suffix is dropped.
		if (fltrIndex < 0)
			return name;
		// The joining space is added even when suffix is empty. An empty series name therefore
		// turns "Brd #0" into "Brd  #0", with two spaces.
		return name.substring(0, fltrIndex + fltrName.length())
			+ " " + suffix
			+ name.substring(fltrIndex + fltrName.length());
	}

	/**
	 * Constructor.
	 */

	public XCAPCaptureAdjust2Dialog						(
		MuiFrame parent,
		MuiInputee inpu,
		XCAPCaptureAdjustPanel ca,
		Kpxlib kpxlib,
		ImageObj imo,
		String seriesName,
		String submodelName,
		String programName
	)
	{
		// The title has to be computed inline in the super call, before the object exists. It
		// starts with the image name when an image is given, otherwise the board name. The series
		// name is inserted after the board name, followed by the submodel name and programName,
		// joined by strings from eTcs(). The first eTcs() string is added only when the submodel
		// name is longer than one character. A one-character submodel name is still appended, but
		// directly after the series part.
		super
		(
			parent,
			inpu,
			nameWithSuffix(imo != null ? imo.getName() : kpxlib.getBoardName(),
						   seriesName, kpxlib) +
				(submodelName.length() > 1 ? eTcs() : "")
				+ submodelName
				+ eTcs()
				+ programName,
			false, 100
		);
		// Stored before the dialog is laid out and shown, so that a later call to
		// showAndTellAndHooks finds the panel.
		this.ca = ca;

		// A phrase lookup keyed to this class. It is passed to both title setters below.
		final MoiFrases fr = new MoiFrases(this.getClass());

		// In this style the title is set again with programName handed over as a separate
		// argument. The name part built here therefore leaves out the trailing programName that
		// the super call had appended.
		if (XXAP.isXXAPStyle())
			setNameTitleTcs						(
				nameWithSuffix							(
					imo != null ? imo.getName() : kpxlib.getBoardName(),
					seriesName, kpxlib) +
					(submodelName.length() > 1 ? eTcs() : "")
					+ submodelName,
				fr,
				programName
			)
		;

		// Under any of these three styles, the title is replaced with just the image or board name
		// and a fixed program label, with no series or submodel parts, and the dialog size is
		// locked. This runs after the block above, so it takes precedence if both style checks
		// hold.
		if (XXAP.isCViewStyle() || XXAP.isICASStyle()
			|| XXAP.isWatchGuardStyle())
		{
			setNameTitleTcs						(
				(imo != null ? imo.getName() : kpxlib.getBoardName()),
				fr,
				"Camera Control"
			);
			setResizable(false);
		}

		// The panel goes into the north slot of a BorderLayout. Nothing else is added, so the
		// panel alone decides the packed size.
		swingSetLayout							(new BorderLayout ());
		swingAdd							("North", ca);

		// pack sizes the dialog to the panel before setDefaultLocation places it and before it is
		// shown. The dialog therefore first appears at its final size and position.
		pack								();

		setDefaultLocation					();

		// The constructor shows the dialog itself, so callers receive it already visible.
		setVisible							(true);
	}


	/**
	 * Forwards to the panel. The null check covers a dialog that was constructed without one.
	 */
	public void showAndTellAndHooks			()
	{
		if (ca != null)
			ca.showAndTellAndHooks				();
	}

	/**
	 * Returns a new dialog holding the camera adjustment panel, or null
	 * if no panel is made.
	 */

	static MuiDialog makeCameraAdjustDialog				(
		MuiFrame parent,
		MuiInputee inpu,
		Kpxlib kpxlib,
		VideoImageObj imo,
		ImageVorkerVideo ivorkerVideo,
		int clsscode, int csubm, int csubf,
		boolean not_strict,
		boolean probe,
		int kpxflags,
		Kpxvidstate kpxvidstate
	)
		throws IllegalArgumentException
	{

		// Three slots for the series name, the submodel name and the program label.
		// makeCameraAdjustPanel writes all three whenever it returns normally, so the empty
		// defaults only survive an exception.
		String[] fmtstr = new String[] {"", "", ""};
		// subtype is null because only the panel is wanted here. probe is still forwarded, so
		// probing a recognized camera yields no panel, and this method then returns null.
		XCAPCaptureAdjustPanel ca = makeCameraAdjustPanel
		(
			kpxlib, imo, ivorkerVideo, 
			clsscode, csubm, csubf, not_strict,
			probe, kpxflags, fmtstr, null, kpxvidstate
		);
		// Null also comes back in strict mode when the family matches neither block, or when a
		// customization check fails. No dialog is created in those cases.
		if (ca == null)
			return null;
		// fmtstr[0] becomes the suffix inserted after the board name, fmtstr[1] the submodel part
		// and fmtstr[2] the program label of the title.
		return new XCAPCaptureAdjust2Dialog
		(
			parent, inpu, ca,
			kpxlib, imo, fmtstr[0], fmtstr[1], fmtstr[2]
		);
	}

	/**
	 * Returns a new panel for camera adjustment.
	 * When probe is set, no panel is made for the known cameras; only the
	 * panel type is reported through subtype.
	 * The fmtstr array, if given, receives the series name, the submodel
	 * name and the program name.
	 */

	static XCAPCaptureAdjustPanel makeCameraAdjustPanel
	(
		Kpxlib kpxlib,
		VideoImageObj imo,
		ImageVorkerVideo ivorkerVideo,
		int ccode, int kpxsubmodel, int kpxsubformat,
		boolean not_strict,
		boolean probe,
		int kpxflags,
		String[] fmtstr,
		int[] subtype,
		Kpxvidstate kpxvidstate
	)
		throws IllegalArgumentException
	{
		// Stays null for probes of recognized cameras. Otherwise it receives the panel from
		// whichever case matches, or from the fallback near the end.
		XCAPCaptureAdjustPanel proto = null;
		// Zero marks that no panel type has been recorded. The fallback below tests this value
		// together with proto.
		int localType = 0;
		// Starts empty because each label in the long fall-through chain assigns a name only while
		// it is still empty.
		String fltrName = "";
		String submodelName = "";
		// Kept as is for the second family and for grabber codes in the first family. It is
		// returned through fmtstr[2].
		String programName = "Capture & Adjust";
		// Every panel built below receives this null parent frame. The dialog that hosts the panel
		// is created afterwards, by makeCameraAdjustDialog.
		MuiFrame parent = null;

		// Only this family value reaches the board-code switch. For any other family, fltrName
		// stays empty and programName keeps its default.
		if (kpxlib.getFamily() == 30819)
		{
			// Set before the switch, so non-grabber codes get the other program label in probe
			// mode as well as when a panel is built.
			if (!PIXCI_DOPE.IS_GRABBER(ccode))
				programName = "Stream & Adjust";
			// This helper's result is the default submodel name. Most panels receive it, and it is
			// returned in fmtstr[1], but several cases below overwrite or clear it.
			submodelName = PIXCI.submodelName(ccode, kpxsubmodel, false,
				false, true);

			// Each case picks a series name and, for most codes, a panel class. In each case's
			// probe branch, break leaves the current switch right after the type is recorded, so
			// no panel is built.
			switch (ccode)
			{
			// These five board codes share one series name and choose their panel by subformat
			// rather than by submodel.
			case 1:
			case 2:
			case 4:
			case 10:
			case 19:
			{
				fltrName = "SV";
				switch (kpxsubformat)
				{
					// Each listed subformat uses the subformat-aware panel, which receives ccode,
					// the submodel, the subformat and a subformat name. Every other subformat goes
					// to the default branch.
					case 513:
					case 514:
					case 515:
					case 769:
					case 1025:
					case 1281:
					case 1537:
					{
						// This break leaves only the subformat switch; the break after that switch
						// then ends the outer case. submodelName keeps the helper's value because
						// the rename below is skipped.
						if (probe)
						{
							localType = PIXCISV4Dage300Adjust.
								getAdjustPanelType();
							break;
						}
						// The subformat name replaces the submodel name before construction, so
						// both the panel and the title show the subformat.
						submodelName = PIXCI.subformatName(ccode,
							kpxsubmodel, kpxsubformat);
						proto = new PIXCISV4Dage300Adjust
						(
							parent, kpxlib, imo,
							ivorkerVideo, kpxflags,
							ccode, kpxsubmodel, kpxsubformat, submodelName
						);
						break;
					}
					// Any subformat not listed above falls back to a panel that receives only
					// ccode and the submodel.
					default:
					{
						if (probe)
						{
							localType = PIXCISV234Adjust.
								getAdjustPanelType();
							break;
						}
						proto = new PIXCISV234Adjust
						(
							parent, kpxlib, imo, ivorkerVideo,
							kpxflags, ccode, kpxsubmodel
						);
						// Cleared after construction so the title has no submodel part. A probe
						// breaks out first, so it returns the helper's name instead.
						submodelName = "";
						break;
					}
				}
				break;
			}

			// Uses the same series name as the group above, but builds one panel whatever the
			// subformat or submodel.
			case 44:
			{
				fltrName = "SV";
				if (probe)
				{
					localType = PIXCISV7Adjust.getAdjustPanelType();
					break;
				}
				proto = new PIXCISV7Adjust
				(
					parent, kpxlib, imo,
					ivorkerVideo, kpxflags, ccode, kpxsubmodel
				);
				// Cleared only after the panel is built. A probe of this code therefore still
				// reports the helper's submodel name in fmtstr[1].
				submodelName = "";
				break;
			}

			// A single panel for this code. Its probe branch and the clearing of the submodel name
			// follow the same pattern as case 44.
			case 47:
			{
				fltrName = "A310";
				if (probe)
				{
					localType = PIXCIA310Adjust.getAdjustPanelType();
					break;
				}
				proto = new PIXCIA310Adjust
				(
					parent, kpxlib, imo,
					ivorkerVideo, kpxflags, ccode, kpxsubmodel
				);
				// As in the cases above, the cleared name applies only when a panel is actually
				// built.
				submodelName = "";
				break;
			}

			// A single panel for this code, with its own series name and the same probe and
			// clearing pattern as the neighbouring cases.
			case 53:
			{
				fltrName = "SV8";
				if (probe)
				{
					localType = PIXCISV8Adjust.getAdjustPanelType();
					break;
				}
				proto = new PIXCISV8Adjust
				(
					parent, kpxlib, imo,
					ivorkerVideo, kpxflags, ccode, kpxsubmodel
				);
				submodelName = "";
				break;
			}

			// Code 70 sets its own name and then falls into case 59. The length test there sees a
			// non-empty name and keeps it, while code 59 enters directly and receives the second
			// name.
			case 70:
				if (fltrName.length() == 0)
					fltrName = "A110/7I1O";
			case 59:
				if (fltrName.length() == 0)
					fltrName = "A110";
			{
				// Both codes reuse the panel class that case 47 builds, so the three codes differ
				// only in the series name they report.
				if (probe)
				{
					localType = PIXCIA310Adjust.getAdjustPanelType();
					break;
				}
				proto = new PIXCIA310Adjust
				(
					parent, kpxlib, imo,
					ivorkerVideo, kpxflags, ccode, kpxsubmodel
				);
				// The cleared submodel name again applies only to the non-probe path.
				submodelName = "";
				break;
			}

			// The cases fall through, so the first series name set stays.
			case 255:
				// Worked trace: code 14 jumps to its label and sets that label's name. It then
				// skips every later assignment because the name is no longer empty, and it reaches
				// the final case, whose inner switch picks a panel by submodel. Every code in this
				// chain therefore shares one submodel-to-panel table.
				if (fltrName.length() == 0)
					fltrName = "??";
			// Codes 13 and 16 share one label, so both get the same name. The other paired labels
			// further down the chain work the same way.
			case 13:
			case 16:
				if (fltrName.length() == 0)
					fltrName = "CL3SD";
			case 14:
				if (fltrName.length() == 0)
					fltrName = "CL1";
			case 22:
				if (fltrName.length() == 0)
					fltrName = "CL1/AA";
			case 24:
				if (fltrName.length() == 0)
					fltrName = "E1/AA";
			case 31:
				if (fltrName.length() == 0)
					fltrName = "EL1/AA";
			case 32:
				if (fltrName.length() == 0)
					fltrName = "EL1/IR";
			case 33:
				if (fltrName.length() == 0)
					fltrName = "EL1DB/IR";
			case 25:
				if (fltrName.length() == 0)
					fltrName = "E1DB/AA";
			case 17:
				if (fltrName.length() == 0)
					fltrName = "CL2";
			case 20:
				if (fltrName.length() == 0)
					fltrName = "E1";
			// Code 71 sits beside 26, so these two codes end up with the same name even though
			// their values are far apart.
			case 26:
			case 71:
				if (fltrName.length() == 0)
					fltrName = "EL1";
			case 28:
				if (fltrName.length() == 0)
					fltrName = "EC1";
			case 51:
				if (fltrName.length() == 0)
					fltrName = "EC1/UIS";
			case 37:
				if (fltrName.length() == 0)
					fltrName = "ECB1";
			case 42:
				if (fltrName.length() == 0)
					fltrName = "ECB2";
			case 41:
				if (fltrName.length() == 0)
					fltrName = "ECB1-34";
			case 38:
				if (fltrName.length() == 0)
					fltrName = "EB1";
			case 79:
				if (fltrName.length() == 0)
					fltrName = "EB1G2";
			case 80:
				if (fltrName.length() == 0)
					fltrName = "EB1G2-PoCL";
			case 66:
				if (fltrName.length() == 0)
					fltrName = "EB1tg";
			case 81:
				if (fltrName.length() == 0)
					fltrName = "EB1miniTg";
			case 39:
				if (fltrName.length() == 0)
					fltrName = "EB1-PoCL";
			case 60:
				if (fltrName.length() == 0)
					fltrName = "EB1mini";
			case 65:
				if (fltrName.length() == 0)
					fltrName = "EB1mini/NG";
			case 77:
				if (fltrName.length() == 0)
					fltrName = "miniH2B";
			case 78:
				if (fltrName.length() == 0)
					fltrName = "miniH2F";
			case 82:
				if (fltrName.length() == 0)
					fltrName = "miniH2x4F";
			case 83:
				if (fltrName.length() == 0)
					fltrName = "mf2280";
			case 21:
				if (fltrName.length() == 0)
					fltrName = "E1DB";
			case 29:
			case 72:
				if (fltrName.length() == 0)
					fltrName = "EL1DB";
			case 49:
				if (fltrName.length() == 0)
					fltrName = "E8DB";
			case 54:
				if (fltrName.length() == 0)
					fltrName = "e104x4-2f";
			case 56:
				if (fltrName.length() == 0)
					fltrName = "e104x4-4b";
			// Codes 57 and 58 share a label. The pairs 63/64 and 75/76 below share names in the
			// same way.
			case 57:
			case 58:
				if (fltrName.length() == 0)
					fltrName = "e104x4-f2b";
			case 61:
				if (fltrName.length() == 0)
					fltrName = "E4G2-2F";
			case 62:
				if (fltrName.length() == 0)
					fltrName = "E4G2-4B";
			case 63:
			case 64:
				if (fltrName.length() == 0)
					fltrName = "E4G2-F2B";
			case 73:
				if (fltrName.length() == 0)
					fltrName = "E4TX2-2F";
			case 74:
				if (fltrName.length() == 0)
					fltrName = "E4TX2-4B";
			case 75:
			case 76:
				if (fltrName.length() == 0)
					fltrName = "E4TX2-F2B";
			// Codes 27 and 69 share this name, and 23 with 68 share the next one. Non-adjacent
			// values are grouped only by their position in the chain.
			case 27:
			case 69:
				if (fltrName.length() == 0)
					fltrName = "E4DB";
			case 23:
			case 68:
				if (fltrName.length() == 0)
					fltrName = "E4";
			case 48:
				if (fltrName.length() == 0)
					fltrName = "E8";
			case 15:
				if (fltrName.length() == 0)
					fltrName = "D3X";
			case 52:
				if (fltrName.length() == 0)
					fltrName = "D3XE";
			case 55:
				if (fltrName.length() == 0)
					fltrName = "TNTX1";
			// Codes 11 and 12 share this name, and 5, 6 and 8 share the name set three labels
			// below.
			case 11:
			case 12:
				if (fltrName.length() == 0)
					fltrName = "D2X";
			case 30:
				if (fltrName.length() == 0)
					fltrName = "D2X/AA";
			case 5:
			case 6:
			case 8:
				if (fltrName.length() == 0)
					fltrName = "D";
			case 18:
				if (fltrName.length() == 0)
					fltrName = "SI";
			case 35:
				if (fltrName.length() == 0)
					fltrName = "SI/IU";
			case 40:
				if (fltrName.length() == 0)
					fltrName = "SI1";
			case 43:
				if (fltrName.length() == 0)
					fltrName = "SI2";
			case 45:
				if (fltrName.length() == 0)
					fltrName = "SI2/IU";
			case 34:
				if (fltrName.length() == 0)
					fltrName = "SI4a";
			case 67:
				if (fltrName.length() == 0)
					fltrName = "SI4b";
			case 36:
				if (fltrName.length() == 0)
					fltrName = "SI4/IU";
			case 46:
				if (fltrName.length() == 0)
					fltrName = "ELS2";
			case 50:
			{
				// The last label in the chain. Only code 50 itself is named here, because every
				// earlier entry arrives with a name already set.
				if (fltrName.length() == 0)
					fltrName = "E8CAM";

				// Choose the adjustment panel by camera.
				switch (kpxsubmodel)
				{
				// Pattern used by almost every case below: in probe mode the class's static
				// getAdjustPanelType() result is recorded, and break leaves this inner switch
				// before any construction. proto then stays null, and the caller learns the type
				// only through subtype. Otherwise the panel is built with the default submodel
				// name and no ccode.
				case 257:
				{
					if (probe)
					{
						localType = PIXCIDXXDalsaCAD7Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXDalsaCAD7Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// Two non-adjacent submodels share one panel class. The constructor receives the
				// submodel value, so it can still tell the two apart.
				case 258:
				case 320:
				{
					if (probe)
					{
						localType = PIXCIDXXDalsaCAD4Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXDalsaCAD4Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// Four consecutive submodels map to a single panel class without ccode.
				case 263:
				case 264:
				case 265:
				case 266:
				{
					if (probe)
					{
						localType = PIXCIDXXDalsaCAD1Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXDalsaCAD1Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// A large range that is split in two. 297 to 307 go to a different class in the
				// next group, and 308 to 319, 335, 336 and 354 to 357 rejoin this one. An edit to
				// either list must keep the two groups disjoint, because Java rejects duplicate
				// case labels.
				case 267:
				case 268:
				case 269:
				case 270:
				case 271:
				case 272:
				case 273:
				case 274:
				case 275:
				case 276:
				case 277:
				case 278:
				case 279:
				case 280:
				case 281:
				case 282:
				case 283:
				case 284:
				case 285:
				case 286:
				case 287:
				case 288:
				case 289:
				case 290:
				case 291:
				case 292:
				case 293:
				case 294:
				case 295:
				case 296:
				case 308:
				case 309:
				case 310:
				case 311:
				case 312:
				case 313:
				case 314:
				case 315:
				case 316:
				case 317:
				case 318:
				case 319:
				case 335:
				case 336:
				case 354:
				case 355:
				case 356:
				case 357:
				{
					if (probe)
					{
						localType = PIXCIDXXDalsaCLCXAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXDalsaCLCXAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// Fills the gap left by the group above. This panel class likewise receives only
				// the submodel and its name.
				case 297:
				case 298:
				case 299:
				case 300:
				case 301:
				case 302:
				case 303:
				case 304:
				case 305:
				case 306:
				case 307:
				{
					if (probe)
					{
						localType = PIXCIDXXDalsaCLCEXAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXDalsaCLCEXAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// One of the constructors that also receives ccode, placed before the submodel.
				// Some panels need the board code as well as the camera submodel.
				case 321:
				case 322:
				{
					if (probe)
					{
						localType = PIXCIDXXDalsaCAD6Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXDalsaCAD6Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Scattered values, including 334, 337, 338 and 353, share this panel. The missing
				// neighbours are claimed by other groups.
				case 323:
				case 324:
				case 325:
				case 326:
				case 327:
				case 334:
				case 337:
				case 338:
				case 353:
				{
					if (probe)
					{
						localType = PIXCIDXXDalsaCTP1Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXDalsaCTP1Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// The list ends with 8449 to 8454, far from the rest, so this one class also
				// serves submodels in a much higher range.
				case 328:
				case 329:
				case 330:
				case 331:
				case 332:
				case 333:
				case 342:
				case 343:
				case 344:
				case 345:
				case 346:
				case 347:
				case 352:
				case 8449:
				case 8450:
				case 8451:
				case 8452:
				case 8453:
				case 8454:
				{
					if (probe)
					{
						localType = PIXCIDXXDalsaSPAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXDalsaSPAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// Three consecutive submodels map to a single panel class without ccode.
				case 339:
				case 340:
				case 341:
				{
					if (probe)
					{
						localType = PIXCIDXXDalsaECAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXDalsaECAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// Two runs, 348 to 351 and 365 to 370, share one class. The values in between
				// belong to neighbouring groups.
				case 348:
				case 349:
				case 350:
				case 351:
				case 365:
				case 366:
				case 367:
				case 368:
				case 369:
				case 370:
				{
					if (probe)
					{
						localType = PIXCIDXXDalsaTRAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXDalsaTRAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// Fourteen scattered submodels share a panel that receives ccode. 374, 377, 378
				// and 381 are interleaved here but handled by their own groups.
				case 358:
				case 359:
				case 360:
				case 361:
				case 362:
				case 371:
				case 372:
				case 373:
				case 375:
				case 376:
				case 379:
				case 380:
				case 382:
				case 383:
				{
					if (probe)
					{
						localType = PIXCIDXXDalsaPiranha2Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXDalsaPiranha2Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 381 joins the run 363 and 364 on this ccode-taking panel.
				case 363:
				case 364:
				case 381:
				{
					if (probe)
					{
						localType = PIXCIDXXPhotonfocus1M28Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXPhotonfocus1M28Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// A single submodel with its own class, built with ccode.
				case 374:
				{
					if (probe)
					{
						localType = PIXCIDXXDalsaSA4M15Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXDalsaSA4M15Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Two adjacent submodels sharing a ccode-taking class.
				case 377:
				case 378:
				{
					if (probe)
					{
						localType = PIXCIDXXDalsaSA1M30Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXDalsaSA1M30Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// A single submodel with its own ccode-taking class.
				case 384:
				{
					if (probe)
					{
						localType = PIXCIDXXDalsaFalconAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXDalsaFalconAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Four consecutive submodels share one ccode-taking panel.
				case 385:
				case 386:
				case 387:
				case 388:
				{
					if (probe)
					{
						localType = PIXCIDXXDalsaPC30Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXDalsaPC30Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// The generic panel class used again at 550, 1564, 4359, 8206, 12801, 13057,
				// 13313, 14337 and 65290. Each of those cases builds it the same way, so its type
				// and title behave alike.
				case 389:
				case 394:
				{
					if (probe)
					{
						localType = PIXCIDXXGenericCameraLinkAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXGenericCameraLinkAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Two pairs, 390/391 and 395/396, share one class. The values between them, 392 to
				// 394, are handled elsewhere or only by default.
				case 390:
				case 391:
				case 395:
				case 396:
				{
					if (probe)
					{
						localType = PIXCIDXXDalsa4M60Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXDalsa4M60Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Two adjacent submodels sharing a ccode-taking class.
				case 397:
				case 398:
				{
					if (probe)
					{
						localType = PIXCIDXXDalsaPiranha4Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXDalsaPiranha4Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Two adjacent submodels sharing a ccode-taking class.
				case 399:
				case 400:
				{
					if (probe)
					{
						localType = PIXCIDXXDalsaLineaAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXDalsaLineaAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 514 is skipped in this list and gets its own class below, even though it sits
				// inside the run.
				case 513:
				case 515:
				case 516:
				{
					if (probe)
					{
						localType = PIXCIDXXHitachiKPF100Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXHitachiKPF100Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// The submodel excluded from the group above.
				case 514:
				{
					if (probe)
					{
						localType = PIXCIDXXHitachiKPF110Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXHitachiKPF110Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// A single submodel built without ccode.
				case 517:
				{
					if (probe)
					{
						localType = PIXCIDXXHitachiKPF102Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXHitachiKPF102Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 518 is grouped with 5634 to 5636. The same class is built again for 5666, so
				// these five values share one panel type.
				case 518:
				case 5634:
				case 5635:
				case 5636:
				{
					if (probe)
					{
						localType = PIXCIDXXDuncanTech3100Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXDuncanTech3100Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Three scattered submodels, with interleaved values going to the next group.
				case 519:
				case 521:
				case 526:
				{
					if (probe)
					{
						localType = PIXCIDXXHitachiKPF120Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXHitachiKPF120Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Interleaved with the group above: 520 and 522 to 525 go here, 519, 521 and 526
				// go there.
				case 520:
				case 522:
				case 523:
				case 524:
				case 525:
				{
					if (probe)
					{
						localType = PIXCIDXXHitachiKPF100AAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXHitachiKPF100AAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 544 joins 527 and 529 to 531. 528 is excluded and has its own class just below.
				case 527:
				case 529:
				case 530:
				case 531:
				case 544:
				{
					if (probe)
					{
						localType = PIXCIDXXHitachiHVF22Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXHitachiHVF22Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// A single submodel built without ccode.
				case 528:
				{
					if (probe)
					{
						localType = PIXCIDXXHitachiKPFD30Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXHitachiKPFD30Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 532 to 548 except 544, which the earlier group claims. Adding 544 here would
				// collide with that label.
				case 532:
				case 533:
				case 534:
				case 535:
				case 536:
				case 537:
				case 538:
				case 539:
				case 540:
				case 541:
				case 542:
				case 543:
				case 545:
				case 546:
				case 547:
				case 548:
				{
					if (probe)
					{
						localType = PIXCIDXXHitachiKPF200SCLAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXHitachiKPF200SCLAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// A single submodel with its own ccode-taking class.
				case 549:
				{
					if (probe)
					{
						localType = PIXCIDXXHitachiKPF520WCLAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXHitachiKPF520WCLAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Another entry point to the generic panel class.
				case 550:
				{
					if (probe)
					{
						localType = PIXCIDXXGenericCameraLinkAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXGenericCameraLinkAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Four consecutive submodels share one ccode-taking class.
				case 551:
				case 552:
				case 553:
				case 554:
				{
					if (probe)
					{
						localType = PIXCIDXXHitachiKPFM500WCLAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXHitachiKPFM500WCLAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Two runs, 769 to 772 and 792 to 799, with the values in between spread over the
				// groups that follow.
				case 769:
				case 770:
				case 771:
				case 772:
				case 792:
				case 793:
				case 794:
				case 795:
				case 796:
				case 797:
				case 798:
				case 799:
				{
					if (probe)
					{
						localType = PIXCIDXXKodakES10Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXKodakES10Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 773 and 782 share this class without ccode.
				case 773:
				case 782:
				{
					if (probe)
					{
						localType = PIXCIDXXKodak168IAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXKodak168IAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// Two adjacent submodels built without ccode.
				case 774:
				case 775:
				{
					if (probe)
					{
						localType = PIXCIDXXKodak63IAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXKodak63IAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 778 is excluded and belongs to the next group.
				case 776:
				case 777:
				case 779:
				{
					if (probe)
					{
						localType = PIXCIDXXKodak42IAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXKodak42IAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 778 and 781 share this class.
				case 778:
				case 781:
				{
					if (probe)
					{
						localType = PIXCIDXXKodak16IAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXKodak16IAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 780 and 807 share this class, far apart in value.
				case 780:
				case 807:
				{
					if (probe)
					{
						localType = PIXCIDXXKodakES310Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXKodakES310Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 2054 joins this group even though its neighbours 2049 to 2060 are handled by
				// other classes below.
				case 783:
				case 784:
				case 785:
				case 2054:
				{
					if (probe)
					{
						localType = PIXCIDXXSmd1M60Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSmd1M60Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// Four runs share this class: 786 to 791, 803 to 806, 809 to 820, and 825 with
				// 826.
				case 786:
				case 787:
				case 788:
				case 789:
				case 790:
				case 791:
				case 803:
				case 804:
				case 805:
				case 806:
				case 809:
				case 810:
				case 811:
				case 812:
				case 813:
				case 814:
				case 815:
				case 816:
				case 817:
				case 818:
				case 819:
				case 820:
				case 825:
				case 826:
				{
					if (probe)
					{
						localType = PIXCIDXXKodakES40Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXKodakES40Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 808 sits between two runs of the group above but has its own class.
				case 808:
				{
					if (probe)
					{
						localType = PIXCIDXXKodak14Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXKodak14Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 821 and 822 are grouped with 9473 to 9476. 9477 and above are handled by other
				// classes later on.
				case 821:
				case 822:
				case 9473:
				case 9474:
				case 9475:
				case 9476:
				{
					if (probe)
					{
						localType = PIXCIDXXIllunisMMVAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXIllunisMMVAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 1025 and 1039 share this class. The values between them go to the next four
				// groups.
				case 1025:
				case 1039:
				{
					if (probe)
					{
						localType = PIXCIDXXCohu6600Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXCohu6600Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// Two adjacent submodels built without ccode.
				case 1027:
				case 1028:
				{
					if (probe)
					{
						localType = PIXCIDXXCohu7500Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXCohu7500Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 1029 and 1032 share this class. 1030 and 1031 go to the next group.
				case 1029:
				case 1032:
				{
					if (probe)
					{
						localType = PIXCIDXXCohu7700Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXCohu7700Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// Two runs, 1030/1031 and 1035 to 1038, share this ccode-taking class.
				case 1030:
				case 1031:
				case 1035:
				case 1036:
				case 1037:
				case 1038:
				{
					if (probe)
					{
						localType = PIXCIDXXCohu7800Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXCohu7800Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Two adjacent submodels with a ccode-taking class.
				case 1033:
				case 1034:
				{
					if (probe)
					{
						localType = PIXCIDXXCohu7900Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXCohu7900Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 1288 is excluded here and handled just below.
				case 1283:
				case 1284:
				case 1287:
				{
					if (probe)
					{
						localType = PIXCIDXXThomsonTH78CA13Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXThomsonTH78CA13Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// A single submodel built without ccode.
				case 1288:
				{
					if (probe)
					{
						localType = PIXCIDXXThomsonTH9559Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXThomsonTH9559Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// From here each of the next several submodels has its own class. Most receive
				// ccode; 1541 does not.
				case 1538:
				{
					if (probe)
					{
						localType = PIXCIDXXPulnixTM1040Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXPulnixTM1040Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				case 1539:
				{
					if (probe)
					{
						localType = PIXCIDXXPulnixTM1000Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXPulnixTM1000Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				case 1540:
				{
					if (probe)
					{
						localType = PIXCIDXXPulnixTM9701Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXPulnixTM9701Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Unlike its neighbours, this constructor receives no ccode.
				case 1541:
				{
					if (probe)
					{
						localType = PIXCIDXXPulnixTM1300Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXPulnixTM1300Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				case 1542:
				{
					if (probe)
					{
						localType = PIXCIDXXPulnixTMC9700Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXPulnixTMC9700Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 1557 joins 1543 on this class.
				case 1543:
				case 1557:
				{
					if (probe)
					{
						localType = PIXCIDXXPulnixTM6710Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXPulnixTM6710Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Scattered values share this class: 1544 to 1548, 1553 to 1555, 1558 and 1565.
				case 1544:
				case 1545:
				case 1546:
				case 1547:
				case 1548:
				case 1553:
				case 1554:
				case 1555:
				case 1558:
				case 1565:
				{
					if (probe)
					{
						localType = PIXCIDXXPulnixTM1020Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXPulnixTM1020Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 1556 joins 1549 and 1550 on this class.
				case 1549:
				case 1550:
				case 1556:
				{
					if (probe)
					{
						localType = PIXCIDXXPulnixTMC1000Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXPulnixTMC1000Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Two pairs, 1551/1552 and 1566/1567, share this class.
				case 1551:
				case 1552:
				case 1566:
				case 1567:
				{
					if (probe)
					{
						localType = PIXCIDXXPulnixTM1400Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXPulnixTM1400Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Two adjacent submodels with a ccode-taking class.
				case 1559:
				case 1560:
				{
					if (probe)
					{
						localType = PIXCIDXXPulnixTM6760Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXPulnixTM6760Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Three consecutive submodels with a ccode-taking class.
				case 1561:
				case 1562:
				case 1563:
				{
					if (probe)
					{
						localType = PIXCIDXXPulnixTM4100Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXPulnixTM4100Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 1564 plus four far higher values all land on the generic panel class.
				case 1564:
				case 14081:
				case 15873:
				case 65288:
				case 65294:
				{
					if (probe)
					{
						localType = PIXCIDXXGenericCameraLinkAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXGenericCameraLinkAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Fourteen consecutive submodels share a class that receives no ccode.
				case 1793:
				case 1794:
				case 1795:
				case 1796:
				case 1797:
				case 1798:
				case 1799:
				case 1800:
				case 1801:
				case 1802:
				case 1803:
				case 1804:
				case 1805:
				case 1806:
				{
					if (probe)
					{
						localType = PIXCIDXXReticonLD2040Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXReticonLD2040Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 1807 appears in neither list, so in strict mode it reaches the inner default and
				// throws.
				case 1808:
				case 1809:
				case 1810:
				case 1811:
				{
					if (probe)
					{
						localType = PIXCIDXXReticonYD5000Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXReticonYD5000Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 2049 to 2060 spread over six classes, all built without ccode; 2054 went to an
				// earlier group.
				case 2049:
				{
					if (probe)
					{
						localType = PIXCIDXXSmd1M15Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSmd1M15Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 2055 joins 2050 on this class.
				case 2050:
				case 2055:
				{
					if (probe)
					{
						localType = PIXCIDXXSmd4M4Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSmd4M4Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 2058 joins 2051 and 2052 on this class.
				case 2051:
				case 2052:
				case 2058:
				{
					if (probe)
					{
						localType = PIXCIDXXSmd1M30Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSmd1M30Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// Two adjacent submodels built without ccode.
				case 2056:
				case 2057:
				{
					if (probe)
					{
						localType = PIXCIDXXSmd6M3Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSmd6M3Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// A single submodel built without ccode.
				case 2059:
				{
					if (probe)
					{
						localType = PIXCIDXXSMDBt25Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSMDBt25Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// A single submodel built without ccode.
				case 2060:
				{
					if (probe)
					{
						localType = PIXCIDXXSMD64K1MAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSMD64K1MAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 2321 and 2323 are left out of this list for the next group. The rest of 2305 to
				// 2332 comes here, except 2313 to 2316, which appear in no list.
				case 2305:
				case 2306:
				case 2307:
				case 2308:
				case 2309:
				case 2310:
				case 2311:
				case 2312:
				case 2317:
				case 2318:
				case 2319:
				case 2320:
				case 2322:
				case 2324:
				case 2325:
				case 2326:
				case 2327:
				case 2328:
				case 2329:
				case 2330:
				case 2331:
				case 2332:
				{
					if (probe)
					{
						localType = PIXCIDXXBaslerL1x0Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXBaslerL1x0Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 2334 and 2336 join the two values excluded above.
				case 2321:
				case 2323:
				case 2334:
				case 2336:
				{
					if (probe)
					{
						localType = PIXCIDXXBaslerA113Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXBaslerA113Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// A single submodel built without ccode.
				case 2333:
				{
					if (probe)
					{
						localType = PIXCIDXXBaslerL320CAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXBaslerL320CAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 2335, 2337, 2338 and 2340 share this class. 2339 goes to the next group.
				case 2335:
				case 2337:
				case 2338:
				case 2340:
				{
					if (probe)
					{
						localType = PIXCIDXXBaslerA210CAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXBaslerA210CAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// The only case with a third path. In probe mode it records the type. Under one
				// style it calls the constructor with the board name in place of the submodel
				// name. Otherwise it uses the class's static factory method. Both builds receive
				// ccode.
				case 2339:
				case 2341:
				case 2361:
				case 2362:
				{
					if (probe)
					{
						localType = PIXCIDXXBaslerA504kAdjust.getAdjustPanelType();
						break;
					}
					// The board name passed here becomes the panel's name argument, replacing the
					// submodel name computed above.
					if (XXAP.isICASStyle())
					{
						proto = new PIXCIDXXBaslerA504kAdjust
						(
							parent, kpxlib, imo,
							ivorkerVideo, kpxflags, ccode, kpxsubmodel,
							kpxlib.getBoardName()
						);
						break;
					}
					// Outside that style the class's own factory builds the panel. The result is
					// assigned to proto as usual.
					proto = PIXCIDXXBaslerA504kAdjust.makeCaptureAdjustPanel
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Six consecutive submodels share one class without ccode.
				case 2342:
				case 2343:
				case 2344:
				case 2345:
				case 2346:
				case 2347:
				{
					if (probe)
					{
						localType = PIXCIDXXBaslerL100kAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXBaslerL100kAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 2348 and 2372 share a ccode-taking class.
				case 2348:
				case 2372:
				{
					if (probe)
					{
						localType = PIXCIDXXBaslerA202kAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXBaslerA202kAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Ten consecutive submodels share one class without ccode.
				case 2349:
				case 2350:
				case 2351:
				case 2352:
				case 2353:
				case 2354:
				case 2355:
				case 2356:
				case 2357:
				case 2358:
				{
					if (probe)
					{
						localType = PIXCIDXXBaslerA300Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXBaslerA300Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 2359 and 2379 share a ccode-taking class.
				case 2359:
				case 2379:
				{
					if (probe)
					{
						localType = PIXCIDXXBaslerL301CAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXBaslerL301CAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// A single submodel built without ccode.
				case 2360:
				{
					if (probe)
					{
						localType = PIXCIDXXBaslerA102KAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXBaslerA102KAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// Same class as the 2339 group, but always built through its constructor with
				// ccode, with no style check.
				case 2363:
				case 2364:
				{
					if (probe)
					{
						localType = PIXCIDXXBaslerA504kAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXBaslerA504kAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Two adjacent submodels built without ccode.
				case 2365:
				case 2366:
				{
					if (probe)
					{
						localType = PIXCIDXXBaslerL50Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXBaslerL50Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// Two adjacent submodels with a ccode-taking class.
				case 2367:
				case 2368:
				{
					if (probe)
					{
						localType = PIXCIDXXBaslerL401KAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXBaslerL401KAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 2377, 2387 and 2388 join 2369 to 2373 (except 2372, which went earlier) on this
				// class.
				case 2369:
				case 2370:
				case 2371:
				case 2373:
				case 2377:
				case 2387:
				case 2388:
				{
					if (probe)
					{
						localType = PIXCIDXXBaslerA400kAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXBaslerA400kAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Three consecutive submodels built without ccode.
				case 2374:
				case 2375:
				case 2376:
				{
					if (probe)
					{
						localType = PIXCIDXXBaslerL801KAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXBaslerL801KAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// A single submodel with a ccode-taking class.
				case 2378:
				{
					if (probe)
					{
						localType = PIXCIDXXBaslerL304KCAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXBaslerL304KCAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 2380 to 2386 plus 2397 and 2419 to 2421 share this class.
				case 2380:
				case 2381:
				case 2382:
				case 2383:
				case 2384:
				case 2385:
				case 2386:
				case 2397:
				case 2419:
				case 2420:
				case 2421:
				{
					if (probe)
					{
						localType = PIXCIDXXBaslerSprintAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXBaslerSprintAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 2389 to 2413 except 2397, plus 2422 to 2425, share this class. 2414 to 2418
				// appear in no list.
				case 2389:
				case 2390:
				case 2391:
				case 2392:
				case 2393:
				case 2394:
				case 2395:
				case 2396:
				case 2398:
				case 2399:
				case 2400:
				case 2401:
				case 2402:
				case 2403:
				case 2404:
				case 2405:
				case 2406:
				case 2407:
				case 2408:
				case 2409:
				case 2410:
				case 2411:
				case 2412:
				case 2413:
				case 2422:
				case 2423:
				case 2424:
				case 2425:
				{
					if (probe)
					{
						localType = PIXCIDXXBaslerAviatorAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXBaslerAviatorAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Three consecutive submodels built without ccode.
				case 2561:
				case 2562:
				case 2563:
				{
					if (probe)
					{
						localType = PIXCIDXXTakenakaFC1300Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXTakenakaFC1300Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// A single submodel built without ccode.
				case 2564:
				{
					if (probe)
					{
						localType = PIXCIDXXTakenakaFC1500Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXTakenakaFC1500Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 2565 to 2567 share this class with 11013 to 11015.
				case 2565:
				case 2566:
				case 2567:
				case 11013:
				case 11014:
				case 11015:
				{
					if (probe)
					{
						localType = PIXCIDXXTakenakaTL7450Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXTakenakaTL7450Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// The choice between two panel classes depends on a style check or a customization
				// check. Java binds && tighter than ||, so the style check alone is enough;
				// otherwise the demo and lite checks must both fail and the customization check
				// must pass. Each branch probes separately, so the recorded type follows the same
				// choice.
				case 2817:
				case 2818:
				case 2821:
				case 2822:
				case 2825:
				case 2826:
				case 2830:
				case 2831:
				case 2834:
				case 2835:
				case 2836:
				case 2837:
				case 2840:
				case 2841:
				case 2842:
				case 2843:
				case 2844:
				case 2845:
				case 2846:
				case 2847:
				case 2848:
				case 2849:
				case 2850:
				case 2851:
				case 2852:
				case 2853:
				case 2854:
				case 2855:
				case 2856:
				case 2857:
				case 2858:
				case 2859:
				case 2860:
				case 2861:
				case 2862:
				case 2863:
				{
					// Read this condition as: style, OR (not demo AND not lite AND customized).
					if (XXAP.isCViewStyle()
						|| !XxapIpr.isDemoMode(false)
						&& !XxapIpr.isLiteMode(false)
						&& XXAP.okCustomized("CView@dvcco.com"))
					{
						if (probe)
						{
							localType = PIXCIDXXDVCcViewAdjust3.getAdjustPanelType();
							break;
						}
						proto = new PIXCIDXXDVCcViewAdjust3
						(
							parent, kpxlib, imo,
							ivorkerVideo, kpxflags, kpxsubmodel, submodelName
						);
					}
					else
					{
						if (probe)
						{
							localType = PIXCIDXXDVC1300Adjust3.getAdjustPanelType();
							break;
						}
						proto = new PIXCIDXXDVC1300Adjust3
						(
							parent, kpxlib, imo,
							ivorkerVideo, kpxflags, kpxsubmodel, submodelName
						);
					}
					// Both branches fall to this single break. A probe break inside either branch
					// also leaves the inner switch.
					break;
				}

				// These submodels always get the second class from the group above, with no
				// checks. 2819, 2820, 2823, 2824 and 2827 appear in neither list.
				case 2828:
				case 2829:
				case 2832:
				case 2833:
				case 2838:
				case 2839:
				{
					if (probe)
					{
						localType = PIXCIDXXDVC1300Adjust3.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXDVC1300Adjust3
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 3332 is excluded from this group and has its own class below.
				case 3329:
				case 3330:
				case 3331:
				case 3333:
				{
					if (probe)
					{
						localType = PIXCIDXXSU320Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSU320Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// A single submodel built without ccode.
				case 3332:
				{
					if (probe)
					{
						localType = PIXCIDXXSensorsUnlimited640SDVAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSensorsUnlimited640SDVAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// Two adjacent submodels built without ccode.
				case 3334:
				case 3335:
				{
					if (probe)
					{
						localType = PIXCIDXXSensorsUnlimited640iSDVAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSensorsUnlimited640iSDVAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// Three consecutive submodels built without ccode.
				case 3841:
				case 3842:
				case 3843:
				{
					if (probe)
					{
						localType = PIXCIDXXHamamatsuC4742Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXHamamatsuC4742Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// A single submodel built without ccode.
				case 3844:
				{
					if (probe)
					{
						localType = PIXCIDXXHamamatsuC7942Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXHamamatsuC7942Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 4097 and 4098 each have their own class without ccode.
				case 4097:
				{
					if (probe)
					{
						localType = PIXCIDXXChrontel5001Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXChrontel5001Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				case 4098:
				{
					if (probe)
					{
						localType = PIXCIDXXChrontel5002Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXChrontel5002Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// Four consecutive submodels share a class without ccode.
				case 4353:
				case 4354:
				case 4355:
				case 4356:
				{
					if (probe)
					{
						localType = PIXCIDXXTeliCS3910Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXTeliCS3910Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// This constructor receives the submodel before ccode, the reverse of most calls
				// here. Keep the order when editing.
				case 4357:
				{
					if (probe)
					{
						localType = PIXCIDXXTeliCSB4000Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXTeliCSB4000Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, ccode,
						submodelName
					);
					break;
				}

				// Same reversed order of submodel and ccode as the case above.
				case 4358:
				{
					if (probe)
					{
						localType = PIXCIDXXTeliCS6910Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXTeliCS6910Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, ccode,
						submodelName
					);
					break;
				}

				// Another entry point to the generic panel class.
				case 4359:
				case 4360:
				{
					if (probe)
					{
						localType = PIXCIDXXGenericCameraLinkAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXGenericCameraLinkAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Two adjacent submodels with a ccode-taking class.
				case 4361:
				case 4362:
				{
					if (probe)
					{
						localType = PIXCIDXXTeliCS15BC23Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXTeliCS15BC23Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Three consecutive submodels with a ccode-taking class.
				case 4363:
				case 4364:
				case 4365:
				{
					if (probe)
					{
						localType = PIXCIDXXTeliCSC12M25BMP19Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXTeliCSC12M25BMP19Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// A single submodel built without ccode.
				case 4610:
				{
					if (probe)
					{
						localType = PIXCIDXXAmber4256Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXAmber4256Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// Twenty consecutive submodels share one class without ccode.
				case 4865:
				case 4866:
				case 4867:
				case 4868:
				case 4869:
				case 4870:
				case 4871:
				case 4872:
				case 4873:
				case 4874:
				case 4875:
				case 4876:
				case 4877:
				case 4878:
				case 4879:
				case 4880:
				case 4881:
				case 4882:
				case 4883:
				case 4884:
				{
					if (probe)
					{
						localType = PIXCIDXXUniqUP600Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXUniqUP600Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// This list interleaves with the next three groups and with case 4915. Its values
				// are 4885 to 4897, 4902, 4903, 4908 to 4914, 4916, 4917, 4921 and 4922.
				case 4885:
				case 4886:
				case 4887:
				case 4888:
				case 4889:
				case 4890:
				case 4891:
				case 4892:
				case 4893:
				case 4894:
				case 4895:
				case 4896:
				case 4897:
				case 4902:
				case 4903:
				case 4908:
				case 4909:
				case 4910:
				case 4911:
				case 4912:
				case 4913:
				case 4914:
				case 4916:
				case 4917:
				case 4921:
				case 4922:
				{
					if (probe)
					{
						localType = PIXCIDXXUniq600CLAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXUniq600CLAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 4898, 4901 and 4904 to 4907 share a class without ccode.
				case 4898:
				case 4901:
				case 4904:
				case 4905:
				case 4906:
				case 4907:
				{
					if (probe)
					{
						localType = PIXCIDXXUniq1800Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXUniq1800Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// Two adjacent submodels built without ccode.
				case 4899:
				case 4900:
				{
					if (probe)
					{
						localType = PIXCIDXXUniq1000CLAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXUniq1000CLAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// Strict mode throws. Otherwise nothing is built and no type is recorded, so the
				// fallback after the switches builds the generic panel even when probing.
				case 4915:
				{
					if (!not_strict)
						throw new IllegalArgumentException();
					break;
				}

				// Two adjacent submodels with a ccode-taking class.
				case 4918:
				case 4919:
				{
					if (probe)
					{
						localType = PIXCIDXXUniqAS5000CLAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXUniqAS5000CLAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// A single submodel with a ccode-taking class.
				case 4920:
				{
					if (probe)
					{
						localType = PIXCIDXXUniqAS620Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXUniqAS620Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// A single submodel built without ccode.
				case 5121:
				{
					if (probe)
					{
						localType = PIXCIDXXBiophQ650Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXBiophQ650Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// Two adjacent submodels with a ccode-taking class.
				case 5377:
				case 5378:
				{
					if (probe)
					{
						localType = PIXCIDXXToshibaIKTU51Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXToshibaIKTU51Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Two adjacent submodels with a ccode-taking class.
				case 5379:
				case 5380:
				{
					if (probe)
					{
						localType = PIXCIDXXToshibaIKSX1Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXToshibaIKSX1Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 5633 gets its own class, while 5634 to 5636 went to the earlier group with 518.
				case 5633:
				{
					if (probe)
					{
						localType = PIXCIDXXDuncanTechDT1100Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXDuncanTechDT1100Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 5637 to 5667 except 5666, which goes to the same class as 518.
				case 5637:
				case 5638:
				case 5639:
				case 5640:
				case 5641:
				case 5642:
				case 5643:
				case 5644:
				case 5645:
				case 5646:
				case 5647:
				case 5648:
				case 5649:
				case 5650:
				case 5651:
				case 5652:
				case 5653:
				case 5654:
				case 5655:
				case 5656:
				case 5657:
				case 5658:
				case 5659:
				case 5660:
				case 5661:
				case 5662:
				case 5663:
				case 5664:
				case 5665:
				case 5667:
				{
					if (probe)
					{
						localType = PIXCIDXXRedlakeES11000Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXRedlakeES11000Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// The same class as the 518 group, so it reports the same panel type.
				case 5666:
				{
					if (probe)
					{
						localType = PIXCIDXXDuncanTech3100Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXDuncanTech3100Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 5889 to 5896 are grouped with 32769 to 32772. Many values from 32769 upward are
				// paired this way with lower submodels in later groups.
				case 5889:
				case 5890:
				case 5891:
				case 5892:
				case 5893:
				case 5894:
				case 5895:
				case 5896:
				case 32769:
				case 32770:
				case 32771:
				case 32772:
				{
					if (probe)
					{
						localType = PIXCIDXXSV2112Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSV2112Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 6148 is excluded and has its own class below.
				case 6145:
				case 6146:
				case 6147:
				case 6149:
				{
					if (probe)
					{
						localType = PIXCIDXXVarian2520Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXVarian2520Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// A single submodel built without ccode.
				case 6148:
				{
					if (probe)
					{
						localType = PIXCIDXXVarian4030RAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXVarian4030RAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// Thirteen scattered submodels between 6657 and 6686 share one ccode-taking class.
				// The gaps belong to the next three groups.
				case 6657:
				case 6660:
				case 6661:
				case 6662:
				case 6663:
				case 6666:
				case 6675:
				case 6681:
				case 6682:
				case 6683:
				case 6684:
				case 6685:
				case 6686:
				{
					if (probe)
					{
						localType = PIXCIDXXAdimec1000MAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXAdimec1000MAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Two adjacent submodels built without ccode.
				case 6658:
				case 6659:
				{
					if (probe)
					{
						localType = PIXCIDXXAdimecMX12PAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXAdimecMX12PAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 6664 to 6674 except 6666, which joined the first group of this range.
				case 6664:
				case 6665:
				case 6667:
				case 6668:
				case 6669:
				case 6670:
				case 6671:
				case 6672:
				case 6673:
				case 6674:
				{
					if (probe)
					{
						localType = PIXCIDXXAdimecOpal1000Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXAdimecOpal1000Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Five consecutive submodels with a ccode-taking class.
				case 6676:
				case 6677:
				case 6678:
				case 6679:
				case 6680:
				{
					if (probe)
					{
						localType = PIXCIDXXAdimecTMX6DHDAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXAdimecTMX6DHDAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// A single submodel built without ccode.
				case 6913:
				{
					if (probe)
					{
						localType = PIXCIDXXIndigoAlphaAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXIndigoAlphaAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 7169 to 7188 are split over nine ccode-taking classes by small runs.
				case 7169:
				case 7170:
				case 7171:
				case 7172:
				{
					if (probe)
					{
						localType = PIXCIDXXSiliconImaging3170Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSiliconImaging3170Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				case 7173:
				case 7174:
				{
					if (probe)
					{
						localType = PIXCIDXXSiliconImaging1280Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSiliconImaging1280Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				case 7175:
				case 7176:
				{
					if (probe)
					{
						localType = PIXCIDXXSiliconImaging6600Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSiliconImaging6600Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				case 7177:
				case 7178:
				case 7179:
				{
					if (probe)
					{
						localType = PIXCIDXXSiliconImaging1300Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSiliconImaging1300Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				case 7180:
				case 7181:
				{
					if (probe)
					{
						localType = PIXCIDXXSiliconImaging640Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSiliconImaging640Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				case 7182:
				case 7183:
				{
					if (probe)
					{
						localType = PIXCIDXXSiliconImaging1920Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSiliconImaging1920Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// A single submodel with a ccode-taking class.
				case 7184:
				{
					if (probe)
					{
						localType = PIXCIDXXSiliconImaging4000Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSiliconImaging4000Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				case 7185:
				case 7186:
				{
					if (probe)
					{
						localType = PIXCIDXXSiliconImaging14000Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSiliconImaging14000Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				case 7187:
				case 7188:
				{
					if (probe)
					{
						localType = PIXCIDXXSiliconImagingGamayAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSiliconImagingGamayAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// A single submodel built without ccode.
				case 7425:
				{
					if (probe)
					{
						localType = PIXCIDXXDageIFG300Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXDageIFG300Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 7681 and 7682 are paired with 32777 and 32778.
				case 7681:
				case 7682:
				case 32777:
				case 32778:
				{
					if (probe)
					{
						localType = PIXCIDXXSV1281Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSV1281Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 7937 and 7938 are paired with 32773 and 32774.
				case 7937:
				case 7938:
				case 32773:
				case 32774:
				{
					if (probe)
					{
						localType = PIXCIDXXSV1310Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSV1310Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 7939 and 7940 are paired with 32775 and 32776.
				case 7939:
				case 7940:
				case 32775:
				case 32776:
				{
					if (probe)
					{
						localType = PIXCIDXXSV0310Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSV0310Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 8194 to 8207 spread over six classes, with and without ccode.
				case 8194:
				case 8195:
				case 8196:
				{
					if (probe)
					{
						localType = PIXCIDXXJaiCVM4Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXJaiCVM4Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 8197 and 8199 share a ccode-taking class. 8198 goes to the next group.
				case 8197:
				case 8199:
				{
					if (probe)
					{
						localType = PIXCIDXXJaiCVM2Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXJaiCVM2Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// A single submodel built without ccode.
				case 8198:
				{
					if (probe)
					{
						localType = PIXCIDXXJaiCVL107Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXJaiCVL107Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 8200, 8201, 8204 and 8205 share a ccode-taking class.
				case 8200:
				case 8201:
				case 8204:
				case 8205:
				{
					if (probe)
					{
						localType = PIXCIDXXJaiCB200Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXJaiCB200Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Two adjacent submodels with a ccode-taking class.
				case 8202:
				case 8203:
				{
					if (probe)
					{
						localType = PIXCIDXXJaiAM1600CLAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXJaiAM1600CLAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Another entry point to the generic panel class.
				case 8206:
				{
					if (probe)
					{
						localType = PIXCIDXXGenericCameraLinkAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXGenericCameraLinkAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// A single submodel with a ccode-taking class.
				case 8207:
				{
					if (probe)
					{
						localType = PIXCIDXXJaiAM200Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXJaiAM200Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Four consecutive submodels with a ccode-taking class.
				case 8461:
				case 8462:
				case 8463:
				case 8464:
				{
					if (probe)
					{
						localType = PIXCIDXXPerkinElmerSB2480Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXPerkinElmerSB2480Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 8705, 8706 and 8711 to 8714 share a class without ccode.
				case 8705:
				case 8706:
				case 8711:
				case 8712:
				case 8713:
				case 8714:
				{
					if (probe)
					{
						localType = PIXCIDXXAtmelGrenobleCameliaAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXAtmelGrenobleCameliaAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 8707 to 8710 and 8715 to 8724 share a ccode-taking class.
				case 8707:
				case 8708:
				case 8709:
				case 8710:
				case 8715:
				case 8716:
				case 8717:
				case 8718:
				case 8719:
				case 8720:
				case 8721:
				case 8722:
				case 8723:
				case 8724:
				{
					if (probe)
					{
						localType = PIXCIDXXAtmelAviivaAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXAtmelAviivaAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Three consecutive submodels built without ccode.
				case 8725:
				case 8726:
				case 8727:
				{
					if (probe)
					{
						localType = PIXCIDXXAtmelAviivaM4Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXAtmelAviivaM4Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// Four consecutive submodels built without ccode.
				case 8728:
				case 8729:
				case 8730:
				case 8731:
				{
					if (probe)
					{
						localType = PIXCIDXXAtmelAtmosAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXAtmelAtmosAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 8961 and 8962 with 9089 and 9090 share a class without ccode.
				case 8961:
				case 8962:
				case 9089:
				case 9090:
				{
					if (probe)
					{
						localType = PIXCIDXXSVS205Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSVS205Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 8963 to 8969 with 9091 to 9097 share a class without ccode.
				case 8963:
				case 8964:
				case 8965:
				case 8966:
				case 8967:
				case 8968:
				case 8969:
				case 9091:
				case 9092:
				case 9093:
				case 9094:
				case 9095:
				case 9096:
				case 9097:
				{
					if (probe)
					{
						localType = PIXCIDXXSVS285Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSVS285Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// A single submodel with a ccode-taking class.
				case 9217:
				{
					if (probe)
					{
						localType = PIXCIDXXIkegami141Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXIkegami141Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 9477 to 9482 are split over three classes. 9473 to 9476 went to the group with
				// 821.
				case 9477:
				{
					if (probe)
					{
						localType = PIXCIDXXIllunisXMVAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXIllunisXMVAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				case 9478:
				{
					if (probe)
					{
						localType = PIXCIDXXIllunisRmodAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXIllunisRmodAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				case 9479:
				case 9480:
				case 9481:
				case 9482:
				{
					if (probe)
					{
						localType = PIXCIDXXIllunisCmvAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXIllunisCmvAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 9730 and 9732 share a class. 9731 has its own class just below.
				case 9730:
				case 9732:
				{
					if (probe)
					{
						localType = PIXCIDXXHanVisionHVDUO3Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXHanVisionHVDUO3Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// A single submodel built without ccode.
				case 9731:
				{
					if (probe)
					{
						localType = PIXCIDXXHanVisionHVDUO5MAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXHanVisionHVDUO5MAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// Five consecutive submodels built without ccode.
				case 9985:
				case 9986:
				case 9987:
				case 9988:
				case 9989:
				{
					if (probe)
					{
						localType = PIXCIDXXMitsubishiMKS7450Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXMitsubishiMKS7450Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// 10241 to 10244 with 10251 and 10252 share a ccode-taking class.
				case 10241:
				case 10242:
				case 10243:
				case 10244:
				case 10251:
				case 10252:
				{
					if (probe)
					{
						localType = PIXCIDXXImperxMDCAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXImperxMDCAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 10245 to 10262 except 10251 and 10252.
				case 10245:
				case 10246:
				case 10247:
				case 10248:
				case 10249:
				case 10250:
				case 10253:
				case 10254:
				case 10255:
				case 10256:
				case 10257:
				case 10258:
				case 10259:
				case 10260:
				case 10261:
				case 10262:
				{
					if (probe)
					{
						localType = PIXCIDXXImperxLynxAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXImperxLynxAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 10266 to 10271 appear in no list, so in strict mode they reach the inner default
				// and throw.
				case 10263:
				case 10264:
				case 10265:
				case 10272:
				case 10273:
				case 10274:
				case 10275:
				case 10276:
				case 10277:
				case 10278:
				case 10279:
				case 10280:
				case 10281:
				case 10282:
				case 10283:
				case 10284:
				case 10285:
				case 10286:
				case 10287:
				case 10288:
				case 10289:
				case 10290:
				case 10291:
				case 10292:
				case 10293:
				case 10294:
				case 10295:
				case 10296:
				case 10297:
				case 10298:
				case 10299:
				case 10300:
				case 10301:
				case 10302:
				case 10303:
				case 10304:
				case 10305:
				case 10306:
				case 10307:
				case 10308:
				case 10309:
				case 10310:
				case 10311:
				case 10312:
				case 10313:
				case 10314:
				case 10315:
				case 10316:
				case 10317:
				case 10318:
				case 10319:
				case 10320:
				case 10321:
				case 10322:
				case 10323:
				case 10324:
				case 10325:
				case 10326:
				case 10327:
				case 10328:
				case 10329:
				case 10330:
				{
					if (probe)
					{
						localType = PIXCIDXXImperxBobcatAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXImperxBobcatAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// This class is built here and again for the group at 10503. The two lists
				// together give one panel type.
				case 10497:
				case 10498:
				case 10499:
				case 10500:
				case 32779:
				case 32780:
				case 32781:
				case 32782:
				case 32787:
				case 32788:
				{
					if (probe)
					{
						localType = PIXCIDXXSV9001Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSV9001Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 10501 and 10502 are paired with 32783 and 32784.
				case 10501:
				case 10502:
				case 32783:
				case 32784:
				{
					if (probe)
					{
						localType = PIXCIDXXSVV403Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSVV403Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// The second group using the class from the 10497 group, with the same
				// construction.
				case 10503:
				case 10504:
				case 10505:
				case 10506:
				case 10509:
				case 10510:
				case 10515:
				case 10516:
				case 32785:
				case 32786:
				case 32789:
				case 32790:
				case 32793:
				case 32810:
				case 32811:
				case 32812:
				case 32823:
				case 32824:
				{
					if (probe)
					{
						localType = PIXCIDXXSV9001Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSV9001Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 10507, 10508, 10511 and 10512 are paired with 32813 and 32814.
				case 10507:
				case 10508:
				case 10511:
				case 10512:
				case 32813:
				case 32814:
				{
					if (probe)
					{
						localType = PIXCIDXXSVV032Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSVV032Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 10513 and 10514 are paired with 32821 and 32822.
				case 10513:
				case 10514:
				case 32821:
				case 32822:
				{
					if (probe)
					{
						localType = PIXCIDXXSV9M031Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSV9M031Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 10517 and 10518 are paired with 32827 and 32828.
				case 10517:
				case 10518:
				case 32827:
				case 32828:
				{
					if (probe)
					{
						localType = PIXCIDXXSV1820Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSV1820Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 10519 and 10520 are paired with 32829 and 32830.
				case 10519:
				case 10520:
				case 32829:
				case 32830:
				{
					if (probe)
					{
						localType = PIXCIDXXSVNOIP1SN025KAAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSVNOIP1SN025KAAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// A single submodel built without ccode. 11013 to 11015 went to the group with
				// 2565.
				case 11016:
				{
					if (probe)
					{
						localType = PIXCIDXXSentechSTL7400Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSentechSTL7400Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// A single submodel with a ccode-taking class. 11018 appears in no list.
				case 11017:
				{
					if (probe)
					{
						localType = PIXCIDXXSentechSTC1500Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSentechSTC1500Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Six consecutive submodels with a ccode-taking class.
				case 11019:
				case 11020:
				case 11021:
				case 11022:
				case 11023:
				case 11024:
				{
					if (probe)
					{
						localType = PIXCIDXXSentechSTCCL33Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSentechSTCCL33Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Two adjacent submodels with a ccode-taking class.
				case 11025:
				case 11026:
				{
					if (probe)
					{
						localType = PIXCIDXXSentechSTCCL232Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSentechSTCCL232Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Two adjacent submodels with a ccode-taking class.
				case 11027:
				case 11028:
				{
					if (probe)
					{
						localType = PIXCIDXXSentechSTCCL500Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSentechSTCCL500Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 11029 to 11036 and 11043 to 11050 share this class.
				case 11029:
				case 11030:
				case 11031:
				case 11032:
				case 11033:
				case 11034:
				case 11035:
				case 11036:
				case 11043:
				case 11044:
				case 11045:
				case 11046:
				case 11047:
				case 11048:
				case 11049:
				case 11050:
				{
					if (probe)
					{
						localType = PIXCIDXXSentechSTCCMC4MCLAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSentechSTCCMC4MCLAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Fills the gap 11037 to 11042 left by the group above.
				case 11037:
				case 11038:
				case 11039:
				case 11040:
				case 11041:
				case 11042:
				{
					if (probe)
					{
						localType = PIXCIDXXSentechFSC8KU7DCLAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSentechFSC8KU7DCLAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Four consecutive submodels with a ccode-taking class.
				case 11265:
				case 11266:
				case 11267:
				case 11268:
				{
					if (probe)
					{
						localType = PIXCIDXXNacMV02Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXNacMV02Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 11521 and 11523 share a class, and 11522 and 11524 share the next one.
				case 11521:
				case 11523:
				{
					if (probe)
					{
						localType = PIXCIDXXSonyXCLU1000Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSonyXCLU1000Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				case 11522:
				case 11524:
				{
					if (probe)
					{
						localType = PIXCIDXXSonyXCLX700Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSonyXCLX700Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Three consecutive submodels with a ccode-taking class.
				case 11525:
				case 11526:
				case 11527:
				{
					if (probe)
					{
						localType = PIXCIDXXSonyXCL5000Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSonyXCL5000Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Four consecutive submodels with a ccode-taking class.
				case 11528:
				case 11529:
				case 11530:
				case 11531:
				{
					if (probe)
					{
						localType = PIXCIDXXSonyXCLCG510Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSonyXCLCG510Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// A single submodel built without ccode.
				case 11777:
				{
					if (probe)
					{
						localType = PIXCIDXXLumitronECS320Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXLumitronECS320Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// A single submodel with a ccode-taking class.
				case 12033:
				{
					if (probe)
					{
						localType = PIXCIDXXSV5610Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSV5610Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 12034 is paired with 32815.
				case 12034:
				case 32815:
				{
					if (probe)
					{
						localType = PIXCIDXXSV5642Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSV5642Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Another entry point to the generic panel class.
				case 12801:
				case 12802:
				case 12803:
				case 12804:
				case 12805:
				case 12806:
				{
					if (probe)
					{
						localType = PIXCIDXXGenericCameraLinkAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXGenericCameraLinkAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Another entry point to the generic panel class. 13059 and above go to a
				// different class.
				case 13057:
				case 13058:
				{
					if (probe)
					{
						localType = PIXCIDXXGenericCameraLinkAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXGenericCameraLinkAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 15617 joins 13059 to 13062 on this class.
				case 13059:
				case 13060:
				case 13061:
				case 13062:
				case 15617:
				{
					if (probe)
					{
						localType = PIXCIDXXMikrotronMC1360Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXMikrotronMC1360Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Another entry point to the generic panel class, including 65298 and 65299.
				case 13313:
				case 13314:
				case 13315:
				case 13316:
				case 13317:
				case 13318:
				case 65298:
				case 65299:
				{
					if (probe)
					{
						localType = PIXCIDXXGenericCameraLinkAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXGenericCameraLinkAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 13823 joins 13569 to 13573.
				case 13569:
				case 13570:
				case 13571:
				case 13572:
				case 13573:
				case 13823:
				{
					if (probe)
					{
						localType = PIXCIDXXSalvadorImagingVGA60Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSalvadorImagingVGA60Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Three consecutive submodels with a ccode-taking class.
				case 13825:
				case 13826:
				case 13827:
				{
					if (probe)
					{
						localType = PIXCIDXXE2VEliixaAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXE2VEliixaAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Four consecutive submodels with a ccode-taking class.
				case 13828:
				case 13829:
				case 13830:
				case 13831:
				{
					if (probe)
					{
						localType = PIXCIDXXE2VLince5MAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXE2VLince5MAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Another entry point to the generic panel class.
				case 14337:
				case 14338:
				case 14339:
				case 14340:
				{
					if (probe)
					{
						localType = PIXCIDXXGenericCameraLinkAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXGenericCameraLinkAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Four consecutive submodels with a ccode-taking class.
				case 14593:
				case 14594:
				case 14595:
				case 14596:
				{
					if (probe)
					{
						localType = PIXCIDXXCMOSIcisAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXCMOSIcisAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// A single submodel with a ccode-taking class.
				case 14849:
				{
					if (probe)
					{
						localType = PIXCIDXXCISVCCG22V31Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXCISVCCG22V31Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Three consecutive submodels with a ccode-taking class.
				case 14850:
				case 14851:
				case 14852:
				{
					if (probe)
					{
						localType = PIXCIDXXCISVCCF32S29Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXCISVCCF32S29Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 15105 and 15106 are paired with 32791 and 32792.
				case 15105:
				case 15106:
				case 32791:
				case 32792:
				{
					if (probe)
					{
						localType = PIXCIDXXSVLupa300Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSVLupa300Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 15107 is paired with 32818.
				case 15107:
				case 32818:
				{
					if (probe)
					{
						localType = PIXCIDXXSVHAS21Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSVHAS21Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 15361 to 15397 are split between this class and the next. 15370, 15371, 15382,
				// 15383 and 15397 go to the next group.
				case 15361:
				case 15362:
				case 15363:
				case 15364:
				case 15365:
				case 15366:
				case 15367:
				case 15368:
				case 15369:
				case 15372:
				case 15373:
				case 15374:
				case 15375:
				case 15376:
				case 15377:
				case 15378:
				case 15379:
				case 15380:
				case 15381:
				case 15384:
				case 15385:
				case 15386:
				case 15387:
				case 15388:
				case 15389:
				case 15390:
				case 15391:
				case 15392:
				case 15393:
				case 15394:
				case 15395:
				case 15396:
				{
					if (probe)
					{
						localType = PIXCIDXXVieworksVHAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXVieworksVHAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// The five values excluded from the group above.
				case 15370:
				case 15371:
				case 15382:
				case 15383:
				case 15397:
				{
					if (probe)
					{
						localType = PIXCIDXXVieworksVCAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXVieworksVCAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 15618 to 15635 split over two classes. 15617 went to the group with 13059.
				case 15618:
				case 15619:
				case 15620:
				case 15621:
				case 15622:
				case 15625:
				case 15626:
				case 15627:
				case 15628:
				case 15629:
				{
					if (probe)
					{
						localType = PIXCIDXXBaumerSXC10Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXBaumerSXC10Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 15623, 15624 and 15630 to 15635.
				case 15623:
				case 15624:
				case 15630:
				case 15631:
				case 15632:
				case 15633:
				case 15634:
				case 15635:
				{
					if (probe)
					{
						localType = PIXCIDXXBaumerHXC40Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXBaumerHXC40Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 16129 and 16130 with 16257 and 16258.
				case 16129:
				case 16130:
				case 16257:
				case 16258:
				{
					if (probe)
					{
						localType = PIXCIDXXRaptorFalconAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXRaptorFalconAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Seven scattered submodels spread over both the 161xx and 162xx runs.
				case 16131:
				case 16133:
				case 16138:
				case 16145:
				case 16260:
				case 16267:
				case 16268:
				{
					if (probe)
					{
						localType = PIXCIDXXRaptorHawkAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXRaptorHawkAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 16132 and 16264 share this class.
				case 16132:
				case 16264:
				{
					if (probe)
					{
						localType = PIXCIDXXRaptorOwlAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXRaptorOwlAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Eighteen scattered submodels in both runs share this class.
				case 16134:
				case 16135:
				case 16136:
				case 16137:
				case 16139:
				case 16140:
				case 16141:
				case 16142:
				case 16143:
				case 16144:
				case 16146:
				case 16259:
				case 16261:
				case 16262:
				case 16263:
				case 16272:
				case 16285:
				case 16289:
				{
					if (probe)
					{
						localType = PIXCIDXXRaptorOspreyAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXRaptorOspreyAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Eighteen values in the 162xx run share this class.
				case 16265:
				case 16266:
				case 16269:
				case 16273:
				case 16274:
				case 16275:
				case 16276:
				case 16277:
				case 16278:
				case 16279:
				case 16280:
				case 16281:
				case 16282:
				case 16283:
				case 16284:
				case 16286:
				case 16287:
				case 16288:
				{
					if (probe)
					{
						localType = PIXCIDXXRaptorClass0Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXRaptorClass0Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// A single submodel with a ccode-taking class.
				case 16385:
				{
					if (probe)
					{
						localType = PIXCIDXXPCOEdgeAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXPCOEdgeAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// A single submodel with a ccode-taking class.
				case 16641:
				{
					if (probe)
					{
						localType = PIXCIDXXIntevacMicrovistaAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXIntevacMicrovistaAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Four consecutive submodels with a ccode-taking class.
				case 16897:
				case 16898:
				case 16899:
				case 16900:
				{
					if (probe)
					{
						localType = PIXCIDXXPointGreyGazelleAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXPointGreyGazelleAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Four consecutive submodels with a ccode-taking class.
				case 17153:
				case 17154:
				case 17155:
				case 17156:
				{
					if (probe)
					{
						localType = PIXCIDXXAlliedCMC4000Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXAlliedCMC4000Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 17409 to 17412 are paired with 32819 and 32820.
				case 17409:
				case 17410:
				case 17411:
				case 17412:
				case 32819:
				case 32820:
				{
					if (probe)
					{
						localType = PIXCIDXXSVCMV2000Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSVCMV2000Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 17665 to 17676 split over three ccode-taking classes.
				case 17665:
				case 17666:
				case 17667:
				case 17668:
				case 17669:
				case 17670:
				case 17671:
				case 17672:
				{
					if (probe)
					{
						localType = PIXCIDXXIsviIC15HFMAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXIsviIC15HFMAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				case 17673:
				case 17674:
				{
					if (probe)
					{
						localType = PIXCIDXXIsviICC05HCMAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXIsviICC05HCMAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				case 17675:
				case 17676:
				{
					if (probe)
					{
						localType = PIXCIDXXIsviICX29Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXIsviICX29Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Two adjacent submodels built without ccode.
				case 17921:
				case 17922:
				{
					if (probe)
					{
						localType = PIXCIDXXPhotoResearch920Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXPhotoResearch920Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// Seven consecutive submodels with a ccode-taking class.
				case 18177:
				case 18178:
				case 18179:
				case 18180:
				case 18181:
				case 18182:
				case 18183:
				{
					if (probe)
					{
						localType = PIXCIDXXNedXCM4040SAT4Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXNedXCM4040SAT4Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// A single submodel with a ccode-taking class.
				case 18433:
				{
					if (probe)
					{
						localType = PIXCIDXXPhotonisNocturnAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXPhotonisNocturnAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Two adjacent submodels with a ccode-taking class.
				case 18689:
				case 18690:
				{
					if (probe)
					{
						localType = PIXCIDXXCriticalLink2521Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXCriticalLink2521Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// 32825 and 32826 have their own class, apart from the lower submodels paired with
				// other 327xx and 328xx values.
				case 32825:
				case 32826:
				{
					if (probe)
					{
						localType = PIXCIDXXSVCMV20000Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXSVCMV20000Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Three consecutive submodels built without ccode.
				case 64769:
				case 64770:
				case 64771:
				{
					if (probe)
					{
						localType = PIXCIDXXGigaphotonAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXGigaphotonAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// Two adjacent submodels built without ccode.
				case 65025:
				case 65026:
				{
					if (probe)
					{
						localType = PIXCIDXXBallSSTVAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXBallSSTVAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// A single submodel built without ccode.
				case 65281:
				{
					if (probe)
					{
						localType = PIXCIDXXCtec1300Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXCtec1300Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// The probe records the type unconditionally. The panel is built only when one of
				// the two checks passes; otherwise proto stays null and localType 0, and the
				// fallback builds the generic panel if not_strict is set.
				case 65282:
				{
					if (probe)
					{
						localType = PIXCIDXXDongbuCMOSAdjust.getAdjustPanelType();
						break;
					}
					if (XXAP.okObscureRD() || XXAP.okCustomized
						("82-2-3484-2478"))
					{
						proto = new PIXCIDXXDongbuCMOSAdjust
						(
							parent, kpxlib, imo,
							ivorkerVideo, kpxflags, ccode, kpxsubmodel,
							submodelName
						);
					}
					break;
				}

				// A single submodel built without ccode.
				case 65283:
				{
					if (probe)
					{
						localType = PIXCIDXXRadicon1024Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXRadicon1024Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, kpxsubmodel, submodelName
					);
					break;
				}

				// A single submodel with a ccode-taking class.
				case 65284:
				{
					if (probe)
					{
						localType = PIXCIDXXFoveonF13Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXFoveonF13Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Strict mode throws. Otherwise this case has no probe test, so the generic panel
				// is built even in probe mode, without kpxflags and with an extra true argument,
				// and no type is recorded.
				case 65286:
				{
					if (!not_strict)
						throw new IllegalArgumentException();
					proto = new PIXCIDXXAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, 0, true
					);
					break;
				}

				// Another entry point to the generic panel class.
				case 65290:
				{
					if (probe)
					{
						localType = PIXCIDXXGenericCameraLinkAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXGenericCameraLinkAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// A single submodel with a ccode-taking class.
				case 65293:
				{
					if (probe)
					{
						localType = PIXCIDXXDrsZafiroAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXDrsZafiroAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Two adjacent submodels with a ccode-taking class.
				case 65295:
				case 65296:
				{
					if (probe)
					{
						localType = PIXCIDXXDrsDualBandAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXDrsDualBandAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// A single submodel with a ccode-taking class.
				case 65297:
				{
					if (probe)
					{
						localType = PIXCIDXXQuantumImagingHD10Adjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXQuantumImagingHD10Adjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// A single submodel with a ccode-taking class.
				case 65300:
				{
					if (probe)
					{
						localType = PIXCIDXXNewImageTechWiDyAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXNewImageTechWiDyAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// Two adjacent submodels with a ccode-taking class.
				case 65301:
				case 65302:
				{
					if (probe)
					{
						localType = PIXCIDXXCenteyeHexAdjust.getAdjustPanelType();
						break;
					}
					proto = new PIXCIDXXCenteyeHexAdjust
					(
						parent, kpxlib, imo,
						ivorkerVideo, kpxflags, ccode, kpxsubmodel,
						submodelName
					);
					break;
				}

				// An unlisted submodel throws in strict mode. With not_strict it builds nothing
				// here and is handled by the fallback after the switches.
				default:
				{
					if (!not_strict)
						throw new IllegalArgumentException();
					break;
				}
				}
				// Ends case 50 and, through the fall-through chain, every code that entered it.
				break;
			}

			// Unlisted board codes in this family throw in strict mode. With not_strict they reach
			// the fallback with an empty series name.
			default:
			{
				if (!not_strict)
					throw new IllegalArgumentException();
				break;
			}
			}
		}

		// Written as a separate if rather than else-if. The family value can equal only one of the
		// two constants, so at most one block runs.
		if (kpxlib.getFamily() == 26231)
		{
			// This family uses its own naming helper, and its program label stays at the default.
			submodelName = FWLIB.submodelName(ccode, kpxsubmodel, false);

			switch (ccode)
			{
			// Only board code 1 is handled in this family, and only the two submodels below.
			case 1:
			{
				switch (kpxsubmodel)
				{
				case 3058:
				case 3059:
				{
					// Same shape as the check for the matching submodels in the first family: the
					// style check alone suffices; otherwise not demo, not lite and customized must
					// all hold.
					if (XXAP.isCViewStyle()
						|| !XxapIpr.isDemoMode(false)
						&& !XxapIpr.isLiteMode(false)
						&& XXAP.okCustomized("CView@dvcco.com"))
					{
						if (probe)
						{
							localType = 
							FWLIBDVCcViewAdjust3.getAdjustPanelType();
							break;
						}
						proto = new FWLIBDVCcViewAdjust3
						(
							parent, kpxlib, imo, ivorkerVideo,
							kpxflags, kpxsubmodel, submodelName
						);
					}
					else
					{
						if (probe)
						{
							localType = 
							FWLIBDVC1300Adjust3.getAdjustPanelType();
							break;
						}
						proto = new FWLIBDVC1300Adjust3
						(
							parent, kpxlib, imo, ivorkerVideo,
							kpxflags, kpxsubmodel, submodelName
						);
					}
					// A probe break inside either branch also leaves this inner switch, so this
					// break ends the non-probe path.
					break;
				}

				default:
					// Unlisted submodels of code 1 throw in strict mode, or fall to the generic
					// panel.
					if (!not_strict)
						throw new IllegalArgumentException();
					break;
				}
				break;
			}

			default:
				// Other board codes in this family throw in strict mode, or fall to the generic
				// panel.
				if (!not_strict)
					throw new IllegalArgumentException();
				break;
			}
		}

		// This fallback runs whenever no panel was built, no probe branch recorded a type and
		// not_strict is set, for any family or code, so a not_strict probe of a known camera keeps
		// the type its case recorded and gets no panel. The submodel name is recomputed here and
		// replaces the one chosen above.
		if (proto == null && localType == 0 && not_strict)
		{
			// The naming helper is called again with different flag values, so the fallback
			// reports its own submodel name, not the one chosen in either family block.
			submodelName = PIXCI.submodelName(ccode, kpxsubmodel, true, 
				false, true);
			// The type is recorded here too, so subtype is non-zero on this path.
			localType = PIXCIDXXAdjust.getAdjustPanelType();
			// kpxflags is not forwarded. The generic panel is constructed with 0 instead.
			proto = new PIXCIDXXAdjust(parent, kpxlib, imo, ivorkerVideo, 0);
		}

		// Runs after every branch, so the flag overrides whatever series name a case chose, in
		// probe mode too.
		if ((kpxflags & NOSUBMODELINTITLE) != 0)
			fltrName = "";
		// The array needs at least three slots when given, or the writes below fail with an index
		// error after the panel has been built.
		if (fmtstr != null)
		{
			fmtstr[0] = fltrName;
			fmtstr[1] = submodelName;
			fmtstr[2] = programName;
		}
		// Receives 0 when no probe branch recorded a type and the fallback did not run, for
		// example for a strict non-probe build of a recognized camera.
		if (subtype != null)
		{
			subtype[0] = localType;
		}
		// A failure in the video state update is caught and dropped, and the panel is still
		// returned in whatever state the update left it.
		try
		{
			if (proto != null && kpxvidstate != null)
				proto.updateFromVidstate(kpxvidstate);
		}
		catch (final Exception e)
		{
		}

		// Null when probing a known camera, and in strict mode when the customization check of
		// 65282 fails or when the family matches neither block.
		return proto;
	}
}
