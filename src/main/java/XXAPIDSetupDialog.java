/*
 * Runs a setup dialog that decides which edition the program runs as: from a typed activation ID
 * code, from an attached USB authorization key, from a remote key-upgrade file, or by reducing a
 * Std or Plus setup to a lesser one. Two pages, ID and Key, are shown by three MuiFlip panels that
 * are always switched together using VK_I or VK_K. muiAction receives every button and text event
 * and routes it by source; each successful check fills idid, activationDate and keyValue and shows
 * the resulting setup name. Standard button code 8 stores these values, encoded by code(), as
 * properties and requests a restart. The static getSoftwareConfigSetup and getSoftwareKeySetup
 * read the properties back by re-encoding each configured value and comparing.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.Vector;

//--------------------------------------------------------------------------------
// Modal dialog to query for a new ID code or authorization key
//
//--------------------------------------------------------------------------------
class XXAPIDSetupDialog
		extends MuiDialog
		implements MuiInputee
{
/**
 * Option bits for the constructor's extOptions; each is tested with a mask, so they combine, e.g.
 * SETUP_ALLOWCANCEL | SETUP_RESTARTNOTICE gives 0x3.
 */
public static final int
	SETUP_ALLOWCANCEL		= 0x1,
	SETUP_RESTARTNOTICE		= 0x2,
	SETUP_AUTORUNGETKEYID	= 0x4,
	SETUP_ALLOWUPGRADEKEY	= 0x8,
	SETUP_UPGRADEKEYONLY	= 0x10;
static final int
	DEMO_SOFTID = 0;				// demo software ID

private MuiTextInput txt_idcode;	// ID Code for ID Code page
/**
 * Setup name shown on the ID page after a check; every check writes the same text into this field
 * and into txt_pgmsetupK.
 */
private MuiTextInput txt_pgmsetupI;
private MuiTextInput txt_pgmsetupK;
/**
 * Each flip shows an empty panel (false) or the result panel (true); both are set true once any
 * check finishes.
 */
private MuiFlip flp_pgmsetupI;
private MuiFlip flp_pgmsetupK;
/**
 * Standard buttons of the ID page; muiAction treats value 8 as save and restart and value 2 as
 * cancel.
 */
private MuiStdBtn btn_stdI;
/**
 * Outside upgrade-only mode this is a single button whose value Integer.MIN_VALUE makes muiAction
 * return to the ID page.
 */
private MuiStdBtn btn_stdK;
private MuiButton btn_idsubmit;		// submit ID button
private MuiButton btn_keysubmit;
private MuiButton btn_keyupgrade;
/**
 * The reduce buttons are created only for some versions, so they can stay null; muiAction compares
 * them with source.equals, so a null field never matches.
 */
private MuiButton btn_toLite;
private MuiButton btn_toFull;
private MuiButton btn_toLtd;
private MuiButton btn_upgradeExport, btn_upgradeApply;
private MuiFlip flp_pan1IK;			// top panels, ID or Key page
private MuiFlip flp_pan2IK;
private MuiFlip flp_sbtnIK;
/**
 * Zero means no ID was found (demo setup); after a valid ID it is replaced by the first IDID of
 * the matching config, which also serves as the key for encrypting the saved date.
 */
private int idid = 0;				// found IDID
/**
 * Six date fields filled by the ID decoder; only the first three (year, month, day) are compared
 * for one-day IDs, and all six are saved.
 */
private int[] activationDate = new int[6];	// found activation date
/**
 * When the upper 16 bits equal 0x6b the Green Key label is used, otherwise the Blue Key label.
 */
private int keyValue = 0;			// found key KVE
/**
 * Each failed submission adds one second to the delay before the next ID check.
 */
private int badIDcount = 0;			// bad IDs entered
private Frase mesgBadDB;		// message in case of data base corrupted
private Frase mesgCheckID;		// message when checking ID code
private Frase mesgBadID;		// message when ID code is invalid
private Frase mesgDateID;		// message when one-day ID has wrong date
private Frase mesgWrongID;		// message when ID is for another product
private Frase mesgRestart;		// message to restart app for new ID code
private String mesgUsing;		// message when using Key
private String mesgHLKey;		// message for key type
private String mesgKLKey;		// message for key type
private Frase mesgNoKey;		// message when keys not found
private Frase mesgWrongKey;		// message when bad or wrong keys were found
private Frase mesgRemoteUpgrade;// message for remote upgrade error
/**
 * These four flags are copied from extOptions once, in the constructor.
 */
private boolean optAllowCancel;	// allow cancel
private boolean optRestartNotice;	// notify restart after saving
private boolean optUpgradeKeyOnly;	// show only the key upgrade page
private boolean optAllowUpgradeKey;	// show the upgrade key button
/**
 * Progress and abort control placed in the button row; it is started and ended around the key and
 * ID checks.
 */
private JpxabortPopon abort = null;		// user-abort manager
//--------------------------------------------------------------------------------


//********************************************************************************
//********************************************************************************
//********************************************************************************
public XXAPIDSetupDialog(MuiFrame pmf, int extOptions)
	{
	// Modal by default; the auto-run option below turns modality off before showing the dialog.
	super(pmf, XXAP.getSoftN() + " " + "Setup", true, 100);
	MoiFrases fc = new MoiFrases(getClass());
	setNameTitleSpc(XXAP.getSoftN(), fc, "Setup");
	// Decode the option bits; SETUP_AUTORUNGETKEYID is tested only at the end of the constructor.
	optRestartNotice = (extOptions & SETUP_RESTARTNOTICE) != 0;
	optAllowCancel = (extOptions & SETUP_ALLOWCANCEL) != 0;
	optUpgradeKeyOnly = (extOptions & SETUP_UPGRADEKEYONLY) != 0;
	optAllowUpgradeKey = (extOptions & SETUP_ALLOWUPGRADEKEY) != 0;

	// Message texts; {0} and {1} placeholders are filled later with Frase.format, e.g. mesgNoKey
	// gets the list of error codes and the Lite setup name.
	mesgBadDB = fc.ferror("Software Config data base is corrupted!");
	mesgCheckID = fc.ferror("Checking software activation ID code ...");
	mesgBadID = fc.ferror("Software Activation ID Code is invalid!");
	mesgWrongID = fc.ferror("Software Activation ID Code is for a different product!");
	mesgDateID = fc.ferror("Software Activation ID Code is no longer valid!");
	mesgRestart = fc.fxyz("Restart {0} for modified setup to take effect.");
	mesgUsing = fc.xyz("  using {0}");
	mesgHLKey = fc.xyz("Blue Key");
	mesgKLKey = fc.xyz("Green Key");
	mesgNoKey = fc.ferror("No authorization key, or an invalid key, was found on the USB port (error {0}).\n\nInstalling {1}?  An authorization key is not used; instead, enter the Software Activation ID Code in the field provided.\n\nOtherwise, attach the authorization key to the USB port and try again.");
	mesgWrongKey = fc.ferror("Authorization key is for a different program, or different version of this program.  A different authorization key must be used, or a Software Update ID Code must be submitted.");
	mesgRemoteUpgrade = fc.ferror("Remote authorization key upgrade error: {0}");

	// page 1 components -----------------------------
	this.txt_idcode = new MuiTextInput(this, fc, null, "Software ID",
		new RefStringVar(optAllowCancel ? "" : "- none -"),
		MuiStyle.strWidth, true, 2883616);
	// Both setup fields start at the demo setup name, which stays in place until a check succeeds.
	this.txt_pgmsetupI = new MuiTextInput(this, fc, null, "ID Allows Setup as",
		new RefStringVar(XXAP.getSoftN() + XXAP.CONFIG_DEMO),
		MuiStyle.strWidth, false, 35);
	this.txt_pgmsetupK = new MuiTextInput(this, fc, null, "Key Allows Setup as",
		new RefStringVar(XXAP.getSoftN() + XXAP.CONFIG_DEMO),
		MuiStyle.strWidth, false, 35);

	this.btn_keysubmit = new MuiButton(this, fc, "Submit ID from Authorization Key",
		MuiStyle.strWidth, 0);
	this.btn_idsubmit = new MuiButton(this, fc, "Submit",
		"Submit Software ID", 0, 64);
	// Submit starts inactive; muiAction reactivates it only while the ID text is non-blank.
	this.btn_idsubmit.setActive(false, 0);
	this.btn_keyupgrade = new MuiButton(this, fc, "Upgrade Key", 64);
	this.btn_upgradeExport = new MuiButton(this, fc, "Export old Key Data", MuiStyle.strWidth, 64);
	this.btn_upgradeApply = new MuiButton(this, fc, "Import new Key Data & Submit", MuiStyle.strWidth, 64);

	// Created before the layout because its component is placed in the bottom button row.
	this.abort = new JpxabortPopon(0, 118, true);
		// special setups ------------------------------
	if (XXAP.okObscureEPIX())
		{
		// Reduce-to-Lite and Reduce-to-Ltd are offered from Std or Plus, and Reduce-to-Std only
		// from Plus.
		if (XXAP.isFullVersion() || XXAP.isPlusVersion())
			{
			this.btn_toLite = new MuiButton(this,
				fc, "Reduce to " + XXAP.getSoftN() + "-Lite");
			this.btn_toLtd = new MuiButton(this,
				fc, "Reduce to " + XXAP.getSoftN() + "-Ltd");
			}
		if (XXAP.isPlusVersion())
			this.btn_toFull = new MuiButton(this,
				fc, "Reduce to " + XXAP.getSoftN() + "-Std");
		}

	// At first, cancel (2) is enabled only when it is allowed and save (8) only when it is not;
	// setDisable(true) later re-enables 8 after every action.
	this.btn_stdI = new MuiStdBtn(this, 10);
	this.btn_stdI.setEnabled(2, optAllowCancel);
	this.btn_stdI.setEnabled(8, !optAllowCancel);
	// In upgrade-only mode the Key page is the only page, so it needs its own save and cancel
	// buttons.
	if (optUpgradeKeyOnly)
		{
		this.btn_stdK = new MuiStdBtn(this, 10);
		this.btn_stdK.setEnabled(2, optAllowCancel);
		this.btn_stdK.setEnabled(8, !optAllowCancel);
		}
	else
		this.btn_stdK = new MuiStdBtn(this, Integer.MIN_VALUE);

		// common info panel for switcher
	String nameTV = XXAP.getSoftNTV();
	// nameTV keeps only the part of the versioned name that follows the plain name, for use in the
	// upgrade text; this requires getSoftNTV to be at least as long as getSoftNT.
	String nameT = XXAP.getSoftNT();
	nameTV = nameTV.substring(nameT.length());
	// One paragraph per setup, nested through Frase.build with 1 between entries; each paragraph
	// becomes one label in mps below.
	Frase[] infoA = Frase.build(
			Frase.roff(MuiStyle.largeMesgFont(), 
				MuiAWT.getScreenWorkWidth() / 2,
				fc.ftext("This dialog allows configuring this program as either:\n"
					+ "\t" + XXAP.getSoftN() + XXAP.CONFIG_DEMO + "\n"
					+ "\t" + XXAP.getSoftN() + "-Lite" + "\n" 
					+ "\t" + XXAP.getSoftN() + "-Ltd" + "\n" 
					+ "\t" + XXAP.getSoftN() + "-Std" + "\n" 
					+ "or\t" + XXAP.getSoftN() + "-Plus" + "\n" 
					+ "depending on the Software Activation ID Code entered or "
					+ "the Authorization Key attached.  "
					+ "Don't have a Software Activation ID Code needed for software activation? "
					+ "Contact Northwind Optics Co., or your distributor of Northwind Optics(R) "
					+ "imaging products, to purchase " + XXAP.getSoftN() + ".")
			), 1, Frase.build(
			Frase.roff(MuiStyle.largeMesgFont(), 
				MuiAWT.getScreenWorkWidth() / 2,
				fc.ftext("The Viewer version of " + XXAP.getSoftN()
					+ " allows "
					+ "loading and viewing of images and image sequences from files, "
					+ "but does not allow operating the " + XXAP.getBoardNames() + " frame grabber(s).  "
					+ XXAP.getSoftN() + "-Viewer also allows browsing the hundreds"
					+ " of processing, measurement, "
					+ "analysis, load/save, and graphics features that are allowed "
					+ "with other versions of " + XXAP.getSoftN() + ".  "
					+ "Lacking a valid Software Activation ID Code or an Authorization Key defaults to the Viewer version."
					)
			), 1, Frase.build(
			Frase.roff(MuiStyle.largeMesgFont(), 
				MuiAWT.getScreenWorkWidth() / 2,
				fc.ftext("The Lite version of " + XXAP.getSoftN()
					+ " allows access to "
					+ "the " + XXAP.getBoardNames() + " frame grabber(s), "
					+ "capturing and viewing images and image sequences, as well as loading and saving images and image sequences.  "
					+ XXAP.getSoftN() + "-Lite allows loading and viewing of images and image sequences from files,  "
					+ "even if a " + XXAP.getBoardNames() + " frame grabber isn't present.  "
					+ "The Software Activation ID Code, from your distribution media or activation card, "
					+ "must be submitted, below.  (The Lite version does not use an Authorization Key.)")
			), 1, Frase.build(
			Frase.roff(MuiStyle.largeMesgFont(), 
				MuiAWT.getScreenWorkWidth() / 2,
				fc.ftext("The Ltd version of " + XXAP.getSoftN()
					+ " provides access to "
					+ XXAP.getBoardNames() + " frame grabber(s) "
					+ "and includes all features of the Lite version, "
					+ "adding graphics, loading and saving of image sequences in a variety of file formats, and more image viewer and convenience features "
					+ "- if the proper authorization key is installed.  "
					+ XXAP.getSoftN() + "-Ltd can load, view, and save images and image sequences even if a "
					+ XXAP.getBoardNames() + " frame grabber isn't present.  "
					+ "Attach Authorization Key and click 'Submit ID from from Authorization Key' to activate.")
			), 1, Frase.build(
			Frase.roff(MuiStyle.largeMesgFont(), 
				MuiAWT.getScreenWorkWidth() / 2,
				fc.ftext("The Std version of " + XXAP.getSoftN()
					+ " provides access to "
					+ XXAP.getBoardNames() + " frame grabber(s) "
					+ "and includes all features of the Ltd version, "
					+ "adding use of all image processing, measurement, graphics, load/save, image viewer, and analysis features, "
					+ "- if the proper authorization key is installed.  "
					+ XXAP.getSoftN() + "-Std can load, process, analyze, and save images and image sequences even if a "
					+ XXAP.getBoardNames() + " frame grabber(s) isn't present.  "
					+ "Attach Authorization Key and click 'Submit ID from from Authorization Key' to activate.")
			), 1, 
			Frase.roff(MuiStyle.largeMesgFont(), 
				MuiAWT.getScreenWorkWidth() / 2,
				fc.ftext("The Plus version of " + XXAP.getSoftN()
					+ " provides "
					+ "access to " + XXAP.getBoardNames() + " frame grabber(s) "
					+ "and includes all features of the Std version, "
					+ "adding features to support specialized applications and devices, "
					+ "- if the proper authorization key is installed.  "
					+ "Attach Authorization Key and click 'Submit ID from from Authorization Key' to activate.")
			))))));
		// upgrade key info panel for switcher
	Frase[] infoA2 = Frase.build(
			Frase.roff(MuiStyle.largeMesgFont(), 
				MuiAWT.getScreenWorkWidth() / 2,
				fc.ftext("An appropriate Authorization Key for this program's setup and version as:\n"
					+ "\t" + XXAP.getSoftN() + "-Ltd" + " " + nameTV + "\n" 
					+ "\t" + XXAP.getSoftN() + "-Std" + " " + nameTV + "\n" 
					+ "or\t" + XXAP.getSoftN() + "-Plus" + " " + nameTV + "\n" 
					+ "is required.")
			), 1, 
			Frase.roff(MuiStyle.largeMesgFont(), 
				MuiAWT.getScreenWorkWidth() / 2,
				fc.ftext("This dialog allows remote upgrading of Green Authorization Keys -"
					+ " by exporting, emailing, and importing signature files.  "
					+ "Between exporting and importing, this dialog and/or program may be closed and later reopened without affecting the remote upgrade process.")
				)
			);

	MuiPanel p1a, p1b;
	// Result panel for the ID page, shown through flp_pgmsetupI.
	p1a = new MuiPanel(new GridBagLayout());	// for ID
	AwtX.gridBagAdd(p1a, 0, -1, 2, 1, GridBagConstraints.WEST, 
		new MuiLabel(fc,
			"The ID or Key submitted, above, allows software to be setup as",
			MuiStyle.labelFont()), MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(p1a, 0, -1, 2, 1, GridBagConstraints.EAST, this.txt_pgmsetupI);
	AwtX.gridBagAdd(p1a, 0, -1, 2, 1, GridBagConstraints.WEST, 
		new MuiLabel(fc,
			"and will take effect after software is restarted",
			MuiStyle.labelFont()));
	// Result panel for the Key page, shown through flp_pgmsetupK.
	p1b = new MuiPanel(new GridBagLayout());	// for Key
	AwtX.gridBagAdd(p1b, 0, -1, 2, 1, GridBagConstraints.WEST, 
		new MuiLabel(fc,
			"The Key submitted allows software to be setup as",
			MuiStyle.labelFont()), MuiStyle.getScaledVerticalInsets(50));
	AwtX.gridBagAdd(p1b, 0, -1, 2, 1, GridBagConstraints.WEST, this.txt_pgmsetupK);
	AwtX.gridBagAdd(p1b, 0, -1, 2, 1, GridBagConstraints.WEST,
		new MuiLabel(fc,
			"and will take effect after software is restarted",
			MuiStyle.labelFont()));

	this.flp_pgmsetupI = new MuiFlip();
	this.flp_pgmsetupI.addFlip(false, new MuiPanel());
	this.flp_pgmsetupI.addFlip(true, p1a);
	// When cancel is not allowed the result is visible from the start, so the user sees the demo
	// setup that saving would apply.
	this.flp_pgmsetupI.setFlip(!optAllowCancel);
	this.flp_pgmsetupK = new MuiFlip();
	this.flp_pgmsetupK.addFlip(false, new MuiPanel());
	this.flp_pgmsetupK.addFlip(true, p1b);
	this.flp_pgmsetupK.setFlip(!optAllowCancel);


	// Lower part of the ID page: ID entry, Submit, key submission and, optionally, the Upgrade Key
	// button.
	MuiBoxN p2box = new MuiBoxN("", new GridBagLayout());
	AwtX.gridBagAdd(p2box, 0, -1, 4, 1, GridBagConstraints.WEST,
		new MuiLabel(fc, "Enter Software Activation ID Code:",
			MuiStyle.labelFont()));
	AwtX.gridBagAdd(p2box, 0, -1, 2, 1, GridBagConstraints.EAST, this.txt_idcode);
	AwtX.gridBagAdd(p2box, 2, -1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, this.btn_idsubmit);
	AwtX.gridBagAdd(p2box, 0, -1, 4, 1, GridBagConstraints.WEST,
		new MuiBorderPanel(null,
			new MuiLabel(fc, "and click 'Submit' ", MuiStyle.labelFont()), null,
			new MuiLabel(fc, "   (format is: X X X X / X X X X / X X X X )",
				MuiStyle.smallLabelFont()),
			null));
	AwtX.gridBagAdd(p2box, 0, -1, 4, 1, GridBagConstraints.WEST,
		new MuiLabel(fc,
			"Alternately, for software using an authorization key, attach and click:",
			MuiStyle.labelFont()), MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(p2box, 0, -1, 2, 1, GridBagConstraints.EAST,
		this.btn_keysubmit, MuiStyle.getScaledVerticalInsets(20));
	AwtX.gridBagAdd(p2box, 2, -1, 1, 1, GridBagConstraints.EAST,
		new Label(" "), MuiStyle.getScaledVerticalInsets(20));
	// Upgrade Key is placed only when its option bit is set, though it is always created and
	// enabled by setDisable.
	if (optAllowUpgradeKey)
		AwtX.gridBagAdd(p2box, 3, -1, 1, 1, GridBagConstraints.EAST, this.btn_keyupgrade,
			MuiStyle.getScaledVerticalInsets(20));
	AwtX.gridBagAdd(p2box, 0, -1, 1, 3, GridBagConstraints.EAST, flp_pgmsetupI,
		MuiStyle.getScaledVerticalInsets(50));
	// Info texts are stacked one label per row in a single-column grid.
	MuiPanel mps = new MuiInsetPanel(new Insets(8, 8, 8, 8));
	mps.swingSetLayout(new GridLayout(0, 1));
	mps.setFont(MuiStyle.largeMesgFont());
	for (int i = 0; i < infoA.length; i++)
		mps.swingAdd(new MuiLabel(infoA[i].string(), MuiStyle.labelFont(),
			0));

	MuiPanel mps3 = new MuiInsetPanel(new Insets(8, 8, 8, 8));
	mps3.swingSetLayout(new GridLayout(0, 1));
	mps3.setFont(MuiStyle.largeMesgFont());
	for (int i = 0; i < infoA2.length; i++)
		mps3.swingAdd(new MuiLabel(infoA2[i].string(), MuiStyle.labelFont(),
			0));

	// Pads the Key info page with empty labels up to the ID page's paragraph count, so both pages
	// of flp_pan1IK have the same number of rows.
	for (int i = infoA2.length; i < infoA.length; i++)
		mps3.swingAdd(new MuiLabel("", MuiStyle.labelFont(), 0));

	// Lower part of the Key page: export and import buttons for remote key upgrade.
	MuiBoxN p2box2 = new MuiBoxN("", new GridBagLayout());

	AwtX.gridBagAdd(p2box2, 0, -1, 1, 1, GridBagConstraints.WEST,
		new MuiLabel(fc, "For remote upgrade of Green authorization keys,",
			MuiStyle.labelFont()));
	AwtX.gridBagAdd(p2box2, 0, -1, 1, 1, GridBagConstraints.WEST,
		new MuiLabel(fc, "export current key's signature:",
			MuiStyle.labelFont()));
	AwtX.gridBagAdd(p2box2, 0, -1, 1, 1, GridBagConstraints.WEST,
		this.btn_upgradeExport, MuiStyle.getScaledVerticalInsets(25));
	AwtX.gridBagAdd(p2box2, 0, -1, 1, 1, GridBagConstraints.WEST,
		new MuiLabel(fc, "and email to Northwind Optics Co. or to your distributor.",
			MuiStyle.labelFont()), MuiStyle.getScaledVerticalInsets(25));
	AwtX.gridBagAdd(p2box2, 0, -1, 1, 1, GridBagConstraints.WEST,
		new MuiLabel(fc, "After receiving updated signature file:",
			MuiStyle.labelFont()), MuiStyle.getScaledVerticalInsets());
	AwtX.gridBagAdd(p2box2, 0, -1, 1, 1, GridBagConstraints.WEST,
		this.btn_upgradeApply, MuiStyle.getScaledVerticalInsets(25));
	// The weighty of 1.0 on this empty label takes the extra vertical space, keeping the rows
	// above packed at the top.
	AwtX.gridBagAdd(p2box2, 0, -1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST,
		new Label(""));
	// The result panel appears on the Key page only in upgrade-only mode, where the ID page is
	// never shown.
	if (optUpgradeKeyOnly)
		AwtX.gridBagAdd(p2box2, 0, -1, 1, 3, GridBagConstraints.EAST, flp_pgmsetupK,
			MuiStyle.getScaledVerticalInsets(50));

	// Info, entry and button areas are separate flips; every page change sets all three to the
	// same key so they stay matched.
	this.flp_pan1IK = new MuiFlip();
	this.flp_pan1IK.addFlip(KeyEvent.VK_I, mps);
	this.flp_pan1IK.addFlip(KeyEvent.VK_K, mps3);

	this.flp_pan2IK = new MuiFlip();
	this.flp_pan2IK.addFlip(KeyEvent.VK_I, p2box);
	this.flp_pan2IK.addFlip(KeyEvent.VK_K, p2box2);

	this.flp_sbtnIK = new MuiFlip();			// lower buttons for Id/Key
	this.flp_sbtnIK.addFlip(KeyEvent.VK_I, new MuiFlowPanel(
		this.btn_toLtd, this.btn_toLite, this.btn_toFull, this.btn_stdI));
	this.flp_sbtnIK.addFlip(KeyEvent.VK_K, new MuiFlowPanel(this.btn_stdK));

	// Upgrade-only mode opens on the Key page; otherwise the dialog opens on the ID page.
	this.flp_pan1IK.setFlip(optUpgradeKeyOnly ? KeyEvent.VK_K : KeyEvent.VK_I);
	this.flp_pan2IK.setFlip(optUpgradeKeyOnly ? KeyEvent.VK_K : KeyEvent.VK_I);
	this.flp_sbtnIK.setFlip(optUpgradeKeyOnly ? KeyEvent.VK_K : KeyEvent.VK_I);

	// dialog layout ---------------------------------

	swingSetLayout(new BorderLayout());
	// The scroll area height comes from the scaled inset for 1500 with the label font.
	swingAdd(BorderLayout.CENTER, new MuiScrollPanel(this.flp_pan1IK, 0,
 		new Dimension(-1, MuiStyle.getScaledVerticalInsets(MuiStyle.labelFont(), 1500).top)));
	swingAdd(BorderLayout.SOUTH, new MuiBorderPanel(
		null, null, this.flp_pan2IK, null,
		new MuiFlowPanel(this.flp_sbtnIK, abort.getComponent())));

	// Packing must come before the move and before showing, so the size is known.
	pack();
	AwtX.moveMe(this, 10);
	// Auto-run turns modality off so setVisible returns, then runs the key check and immediately
	// saves (code 8) whatever the check left in idid, activationDate and keyValue, which is the
	// demo setup on failure.
	if ((extOptions & SETUP_AUTORUNGETKEYID) != 0)
		{
		setModal(false);
		setVisible(true);
		muiAction(btn_keysubmit, null, null);		// auto-catch key
		muiAction(btn_stdI, new Integer(8), null);
		}
	else
		setVisible(true);
	}


//--------------------------------------------------------------------------------
// enable or disable the controls while working;
//	button 2 is only touched if cancel is allowed
//--------------------------------------------------------------------------------
private void setDisable(boolean tf)
	{
	// Cancel (2) is only ever touched when it is allowed, so it stays disabled otherwise.
	if (this.optAllowCancel)
		{
		this.btn_stdI.setEnabled(2, tf);
		this.btn_stdK.setEnabled(2, tf);
		}
	this.btn_stdI.setEnabled(8, tf);
	this.btn_stdK.setEnabled(8, tf);
	this.btn_keysubmit.setEnabled(tf);
	this.txt_idcode.setEnabled(tf);
	this.btn_keyupgrade.setEnabled(tf);
	// Even when re-enabling, Submit becomes active only if the ID text is non-blank, matching the
	// rule used for text events.
	String s = ((RefString)txt_idcode.getTheVar()).get().trim();
	this.btn_idsubmit.setActive(tf && s.length() != 0, 0);
	}


//--------------------------------------------------------------------------------
// MuiInputee
//--------------------------------------------------------------------------------
@Override
public void muiAction(Object source, Object value1, Object value2)
	{
	// Opens the Key page; in upgrade-only mode the Key page is already the only one shown.
	if (source.equals(this.btn_keyupgrade))
		{
		if (!optUpgradeKeyOnly)
			{
			flp_pan1IK.setFlip(KeyEvent.VK_K);
			flp_pan2IK.setFlip(KeyEvent.VK_K);
			flp_sbtnIK.setFlip(KeyEvent.VK_K);
			}
		return;
		}
	else
	if (source.equals(this.btn_stdK) && value1 instanceof Integer)
		{
		// Only Integer.MIN_VALUE is handled here; values 8 and 2 from btn_stdK fall through to the
		// config check and then to the go/exit section.
		switch (((Integer)(value1)).intValue())
			{
		case Integer.MIN_VALUE:
			if (!optUpgradeKeyOnly)
				{
				flp_pan1IK.setFlip(KeyEvent.VK_I);
				flp_pan2IK.setFlip(KeyEvent.VK_I);
				flp_sbtnIK.setFlip(KeyEvent.VK_I);
				}
			return;
			}
		}
	else
	if (source.equals(this.btn_upgradeExport) || source.equals(this.btn_upgradeApply))
		{
        // Mode 1 asks for a file to write (export), mode 0 for one to read (import), both with the
        // .key extension; an empty name means the user cancelled.
        String fname = MuiFileDialog.askFileName(getFrame(),
        	(source.equals(this.btn_upgradeExport)) ? this.btn_upgradeExport.getLabel() : this.btn_upgradeApply.getLabel(),
        	MuiSystem.theDefaultDirectory, (source.equals(this.btn_upgradeExport)) ? 1 : 0, ".key");
        if (fname.length() == 0)
			return;

        // On Linux the key library is pointed at its function path before the upgrade call; a
        // failure is logged and the call still goes ahead.
        if (WinPeer.isLinux())
        	{
        	new XXAPDriverServices();
        	try {
	            HLPeer.keylockll(XXAPDriverServices.pathKeyLokKfuncLinux);
	            }
	        	catch (Exception ex) { ErrLog.post(null, ex); }
            }
        MuiWaitCursor wc = null;;
		try {
			setDisable(false);
			if (!MuiSystem.currentThreadIsScript())
				wc = new MuiWaitCursor(this, 100);
            // Operation 101 exports and 105 imports, both with the 'RKU' tag; a negative result is
            // a failure whose code is shown to the user.
            int rv = Jpxipl3.pxip8_pixdope2(null, fname, 0L, (source.equals(this.btn_upgradeExport)) ? 101L : 105L, IntX.CCC('R', 'K', 'U'), null);
           	Frase f = null;
	        if (rv < 0)
	        	{
	        	// For -10 the message depends on the device count: zero gives the no-key message,
	        	// one or more gives the missing-driver message naming the platform's driver or
	        	// rules file.
	        	if (rv == -10)
	        		{
					XXAPDriverServices dService = new XXAPDriverServices();
					int nImax = dService.isUSBKeylokInstalled(getFrame());
					if (nImax == 0)
		            	f = Frase.format(XXAPFrame.mesgKeyNoneA_01, new Frase(mesgKLKey), new Frase(Integer.toString(rv)));
		            if (nImax >= 1)
		            	{
		            	// Stays "???" when the platform is neither Windows nor Linux.
		            	Frase fxFile = new Frase("???");
		            	if (dService.isWindows)
		        		    fxFile = new Frase(XXAPDriverServices.fileKeylokDriverWin);
		        		               
		        		if (dService.isLinux)
			    			fxFile = new Frase(XXAPDriverServices.fileKeyLokRulesLinux);         
		        		    
		            	f = Frase.format(XXAPFrame.mesgKeyNoDrvA_012, new Frase(mesgKLKey), fxFile);
		            	}
	        		}
	        		
	        	// Any other failure, or -10 when no message was chosen, uses the generic upgrade
	        	// error with the code.
	        	if (f == null)
	        		f = Frase.format(mesgRemoteUpgrade, new Frase(Integer.toString(rv)));
	        	new MuiMesgDialog(getFrame(), true, 
	        		new Frase(getTitle() + xTcs() + MuiDialog.xMesgErrorExcla), 
	        		getScriptTitle() + eTcs() + MuiDialog.eMesgErrorExcla, 
	        		Frase.roff(MuiStyle.largeMesgFont(), 
	        			MuiAWT.getScreenWorkWidth() / 2, f),
	        		MuiStyle.largeMesgFont());
	        	return;
	        	}
        	}
		finally {
			// The finally block also runs on the early error return, so controls are always
			// re-enabled and the wait cursor removed.
			if (wc != null)
				wc.dispose();
			setDisable(true);
			}

       	// Export ends here; import goes back to the ID page and continues as a key submission, so
       	// the upgraded key is checked and its result shown.
       	if (source.equals(this.btn_upgradeExport))
       		return;
       	if (!optUpgradeKeyOnly)
			{
			flp_pan1IK.setFlip(KeyEvent.VK_I);
			flp_pan2IK.setFlip(KeyEvent.VK_I);
			flp_sbtnIK.setFlip(KeyEvent.VK_I);
			}
       	source = this.btn_keysubmit;	// continue with import switch
		}
	// Every action that reaches this point first checks that no two configured ID codes encode the
	// same way; otherwise it only reports the corrupted database.
	if (!checkConfigID())
		{
		new MuiMesgDialog(getFrame(), true, 
			new Frase(getTitle() + xTcs() + MuiDialog.xMesgErrorExcla), 
			getScriptTitle() + eTcs() + MuiDialog.eMesgErrorExcla, 
			Frase.roff(MuiStyle.largeMesgFont(), 
				MuiAWT.getScreenWorkWidth() / 2, mesgBadDB),
			MuiStyle.largeMesgFont());
		return;
		}

	// options - reduced setups via primary -------------------------------------

	if (source.equals(this.btn_toLite))
		{
		// Reducing requires a successful key test (result above zero) first; otherwise the finally
		// block re-enables the controls and nothing changes.
		String key = "-Lite";
		if (XXAP.isFullVersion() || XXAP.isPlusVersion())		// reduce to another setup
			{
			try {
				setDisable(false);
				if (XXAPFrame.testKeyAndPost(getFrame(), false, false, false, 0, "", false, true) <= 0)
					return;

				XXAP.ConfigData cd = null;
				// All configs are scanned without stopping, so when several match the fields hold
				// the last match.
				for (int k = 0; (cd = XXAP.getConfigData(k)) != null; k++)			// try every config
					{
					if (cd.type.equals(key) && cd.IDID.length > 0)
						{
						this.idid = cd.IDID[0];
						this.activationDate = new int[6];					// empty date
						this.keyValue = (cd.KVE.length > 0) ? cd.KVE[0] : 0;			// any key
						this.txt_pgmsetupI.updateVar(XXAP.getSoftN() + cd.type);
						this.txt_pgmsetupK.updateVar(XXAP.getSoftN() + cd.type);
						this.flp_pgmsetupI.setFlip(true);
						this.flp_pgmsetupK.setFlip(true);
						// A non-empty result is shown followed by " Key"; an empty one leaves the
						// ID field blank.
						String idd = Jpxipl3.pxip8_pixdope(null, "", this.hashCode() & ~0x8000, (this.hashCode() & ~0x8000) + this.keyValue); 	// fake softid
						this.txt_idcode.updateVar((idd.length() == 0) ? "" : idd + " Key");		// key or not
						this.btn_idsubmit.setActive(false, 0);
						}
					}
				}
			finally {
				setDisable(true);
				}
			}
		return;
		}
	else if (source.equals(this.btn_toFull) || source.equals(this.btn_toLtd))
		{
		// Std and Ltd reductions also require setupViaKey, which Lite does not.
		String key = (source.equals(this.btn_toFull)) ? "-Std" : "-Ltd";
		if (XXAP.isFullVersion() || XXAP.isPlusVersion())		// reduce to another setup
			{
			try {
				setDisable(false);
				if (XXAPFrame.testKeyAndPost(getFrame(), false, false, false, 0, "", false, true) <= 0)
					return;

				XXAP.ConfigData cd = null;
				for (int k = 0; (cd = XXAP.getConfigData(k)) != null; k++)			// try every config
					{
					if (cd.type.equals(key) && cd.IDID.length > 0 && cd.setupViaKey)
						{
						this.idid = cd.IDID[0];
						this.activationDate = new int[6];					// empty date
						this.keyValue = (cd.KVE.length > 0) ? cd.KVE[0] : 0;			// any key
						this.txt_pgmsetupI.updateVar(XXAP.getSoftN() + cd.type);
						this.txt_pgmsetupK.updateVar(XXAP.getSoftN() + cd.type);
						this.flp_pgmsetupI.setFlip(true);
						this.flp_pgmsetupK.setFlip(true);
						String idd = Jpxipl3.pxip8_pixdope(null, "", this.hashCode() & ~0x8000, (this.hashCode() & ~0x8000) + this.keyValue); 	// fake softid
						this.txt_idcode.updateVar((idd.length() == 0) ? "" : idd + " Key");		// key or not
						this.btn_idsubmit.setActive(false, 0);
						}
					}
				}
			finally {
				setDisable(true);
				}
			}
		return;
		}


	// check key ----------------------------------------------------------------

	if (source.equals(this.btn_keysubmit))
		{
		MuiWaitCursor wc = null;;
		try {
			setDisable(false);

			if (!MuiSystem.currentThreadIsScript())
				wc = new MuiWaitCursor(this, 100);
			// Starts the abort control; each abortfunc call below reports progress as checked out
			// of total.
			this.abort.startProcessing();

			Toolkit.getDefaultToolkit().beep();
			Jpxipl3.pxip8_pixset0(null, null, 1L, this.hashCode(), IntX.CCC('K', 'E', 'N'));

			int errcode2 = 0;		// wrong keys found
			int numdone = 0;
			int numchecked = 0;
			int numtotal = 0;
			int rv;
			boolean checkKeylok = false;
			String firstfail = "";
			String failerrs = "";
			XXAPDriverServices dService = new XXAPDriverServices();
			int nImax = dService.isUSBKeylokInstalled(getFrame());
			int nKmax = dService.isUSBHardlockInstalled(getFrame());

			// A second pass over all keys is made only when at least one key driver kind reports
			// installed devices.
			if (nImax > 0 || nKmax > 0)
				checkKeylok = true;

			XXAP.ConfigData cd = null;
			// numtotal is the KVE count over all configs times the pass count; e.g. configs with
			// 2, 1 and 0 keys and two passes give 6.
			for (int nKi = 0; nKi < (checkKeylok ? 2 : 1); nKi++)
			  {
			  for (int k = 0; (cd = XXAP.getConfigData(k)) != null; k++)			// try every config
				{
				for (int i = 0; i < cd.KVE.length; i++)
					numtotal++;				// "Number of Keys to be checked"
				}
			  }

			for (int nKi = 0; nKi < (checkKeylok ? 2 : 1); nKi++)
			  {
			  for (int k = 0; (cd = XXAP.getConfigData(k)) != null; k++)			// try every config setup
				{
				for (int i = 0; i < cd.KVE.length; i++)
					{
					// numchecked is counted before any skip, so skipped keys still advance the
					// progress.
					this.abort.abortfunc(++numchecked, numtotal);
					Jpxipl3.pxip8_pixset0(null, XXAP.theImage, this.hashCode(), this.hashCode() + cd.KVE[i], IntX.CCC('K', 'V', 'E'));		// assign KVE

				 	// In the first pass, the upper 16 bits of the 'KVX' result pick the key family
				 	// (0x6b or 0x68), and keys of a family with no installed devices are skipped.
				 	if (checkKeylok && nKi == 0)
				 		{
				 		rv = Jpxipl3.pxip8_pixset0(null, XXAP.theImage, System.currentTimeMillis(), XXAP.getID(), IntX.CCC('K', 'V', 'X'));

				 		boolean krunhw = (rv >> 16) == 0x6b;
				 		boolean hrunhw = (rv >> 16) == 0x68;

						// first pass skips key families whose driver isn't installed
						if ((krunhw && nImax <= 0) || (hrunhw && nKmax <= 0))
						  	   continue;
						}
					// numdone++ == 0 is true only for the first key actually tested.
					rv = XXAPFrame.testKeyAndPost(getFrame(), false, false, numdone++ == 0, 0, "Short", true, true);

					if (rv > 0)
						{
						// A key matching a config not set up by key counts as a wrong key; its
						// code is kept and the search goes on.
						if (!cd.setupViaKey)		// KEY bad
							errcode2 = rv;
						else if (cd.IDID.length > 0 && (cd.type.equals("-Std") || cd.type.equals("-Ltd") || cd.type.equals("-Plus")))			// has ID - activate
							{
							this.idid = cd.IDID[0];
							this.activationDate = new int[6];		// empty date
							this.keyValue = cd.KVE[i];
							String idd = Jpxipl3.pxip8_pixdope(null, "", this.hashCode() & ~0x8000, (this.hashCode() & ~0x8000) + this.keyValue);
			         		String keyprt = ((this.keyValue >> 16) == 0x6b) ? this.mesgKLKey : this.mesgHLKey;
							this.txt_pgmsetupI.updateVar(XXAP.getSoftN() + cd.type + "  -  " + ((idd.length() == 0) ? "" : idd + " " + keyprt));			// key or not
							this.txt_pgmsetupK.updateVar(XXAP.getSoftN() + cd.type + "  -  " + ((idd.length() == 0) ? "" : idd + " " + keyprt));
							this.flp_pgmsetupI.setFlip(true);
							this.flp_pgmsetupK.setFlip(true);
							this.txt_idcode.updateVar("");
							this.btn_idsubmit.setActive(false, 0);
							// Restores the 'KVE' assignment to the saved key setup, as is also
							// done after a failed search.
							Jpxipl3.pxip8_pixset0(null, XXAP.theImage, this.hashCode(), this.hashCode() + getSoftwareKeySetup(), IntX.CCC('K', 'V', 'E'));
							return;
				   		    }
						}
					else
						{
						// firstfail holds only the latest failure code, while failerrs collects
						// all of them.
						firstfail = Integer.toString(rv) + ", ";
						failerrs += firstfail;
						}
					}
				}
			  }

			Jpxipl3.pxip8_pixset0(null, XXAP.theImage, this.hashCode(), this.hashCode() + getSoftwareKeySetup(), IntX.CCC('K', 'V', 'E'));
			// A wrong-key result takes priority over the no-key message.
			if (errcode2 > 0)
				new MuiMesgDialog(getFrame(), true, 
	        		new Frase(getTitle() + xTcs() + MuiDialog.xMesgErrorExcla), 
	        		getScriptTitle() + eTcs() + MuiDialog.eMesgErrorExcla, 
	        		Frase.roff(MuiStyle.largeMesgFont(), 
	        		MuiAWT.getScreenWorkWidth() / 2, mesgWrongKey),
	        		MuiStyle.largeMesgFont());
			else
				{
				// Drops leading repeats of the last code; e.g. "-3, -3, -3, " with "-3, " reduces
				// to "", so the list becomes "-3". "-5, -3, " keeps both codes and shows "-5, -3".
				String rest = failerrs;
				while (firstfail.length() > 0 && rest.startsWith(firstfail))
					rest = rest.substring(firstfail.length());	// drop repeats of the last error
				if (rest.length() == 0)
					failerrs = firstfail;

				if (failerrs.endsWith(", "))
					failerrs = failerrs.substring(0, failerrs.length() - 2);

				new MuiMesgDialog(getFrame(), true, 
        			new Frase(getTitle() + xTcs() + MuiDialog.xMesgErrorExcla), 
        			getScriptTitle() + eTcs() + MuiDialog.eMesgErrorExcla, 
        			Frase.roff(MuiStyle.largeMesgFont(), 
        				MuiAWT.getScreenWorkWidth() / 2, Frase.format(mesgNoKey, new Frase(failerrs), new Frase(XXAP.getSoftN() + "-Lite"))),
        			MuiStyle.largeMesgFont());
				}

			// Any failure leaves the demo setup selected and shows it.
			this.idid = 0;					// fail or no key
			this.activationDate = new int[6];		// empty date
			this.keyValue = 0;
			this.txt_pgmsetupI.updateVar(XXAP.getSoftN() + XXAP.CONFIG_DEMO);
			this.txt_pgmsetupK.updateVar(XXAP.getSoftN() + XXAP.CONFIG_DEMO);
			this.flp_pgmsetupI.setFlip(true);
			this.flp_pgmsetupK.setFlip(true);
			this.txt_idcode.updateVar("");
			this.btn_idsubmit.setActive(false, 0);
			Toolkit.getDefaultToolkit().beep();
			}
		finally {
			if (wc != null)
				wc.dispose();
			this.abort.endProcessing();
			setDisable(true);
			}
		return;
		}


	// check id -----------------------------------------------------------------

	if (source.equals(this.txt_idcode))
		{
		// Each text change only toggles Submit; the check itself runs on Submit.
		String s = ((RefString)txt_idcode.getTheVar()).get().trim();
		this.btn_idsubmit.setActive(s.length() != 0, 0);
		return;
		}
	if (source.equals(this.btn_idsubmit))
		{
		MuiDialog dlg = null;
		MuiWaitCursor wc = null;;
		String id0 = ((RefString)txt_idcode.getTheVar()).get().trim();
		boolean bad = false;
		try {
			setDisable(false);

			if (!MuiSystem.currentThreadIsScript())
				wc = new MuiWaitCursor(this, 100);
			this.abort.startProcessing();

			// Six steps of (3 + badIDcount) * 1000 / 6 ms each, about 3 + badIDcount seconds in
			// all; e.g. badIDcount 2 gives 833 ms steps. It beeps on steps 0, 2 and 4.
			for (int i = 0; i < 6; i++)
				{
				this.abort.abortfunc(i, 6);
				if ((i & 1) == 0)
					Toolkit.getDefaultToolkit().beep();
				try {Thread.sleep(((3 + this.badIDcount) * 1000) / 6);}
				catch (InterruptedException ex) {}
				}

			// Normalizes the code: upper case, no spaces, backslash turned to slash, so "abcd \
			// efgh" becomes "ABCD/EFGH".
			id0 = StringX.toNoSpace(id0.toUpperCase()).replace('\\', '/');
			// Two specific codes, compared after decryption, are replaced by "bad" so the decoder
			// rejects them.
			if (id0.toUpperCase().equals(MuiPeer.decrypt("c896aac5a7deb06cbe20a340dc673208", 173))
				  || id0.toUpperCase().equals(MuiPeer.decrypt("c882accbc2e5c82dff6c2f32e54f37b2", 173)))
		  	   id0 = "bad";			// treat these codes as invalid
		  	this.activationDate = new int[6];		// no date

			// With the 'DT' tag the decoder returns the IDID, zero if invalid, and fills
			// activationDate.
			this.idid = Jpxipl3.pxip8_pixdope2(null, id0, 0L, 0L, IntX.CC('D', 'T'), this.activationDate);
			if (this.idid != 0)			// search, set up interpretation, disable
				{
				XXAP.ConfigData cd = null;
				for (int k = 0; (cd = XXAP.getConfigData(k)) != null; k++)
					for (int i = 0; i < cd.IDID.length; i++)
						if (cd.IDID[i] == this.idid)
							{
		    				// Date.getYear is 1900-based and getMonth zero-based, hence the +1900
		    				// and +1; a date mismatch sets bad and keeps searching.
		    				if (cd.oneday)
				   	    	    {														// a one-day ID is only valid on its activation date
			   	            	Date d = new Date();
					        	if (this.activationDate.length == 6 &&
							        	this.activationDate[0] == d.getYear() + 1900 &&
							       		this.activationDate[1] == d.getMonth() + 1 &&
							      	      	this.activationDate[2] == d.getDate())
					       	        	;				// okay
							    else
							    	{						// bad
							    	bad = true;
							    	continue;
							    	}
					       	    }

						   	// Stores the config's first IDID, so saving and getSoftwareConfigSetup
						   	// always use that canonical value.
						   	this.idid = cd.IDID[0];
						    this.keyValue = (cd.KVE.length > 0) ? cd.KVE[0] : 0;
							// With several keys, one whose upper 16 bits are 0x6b is preferred
							// when those devices are installed; otherwise the first key is used.
							if (cd.KVE.length > 1)
								{
								XXAPDriverServices dService = new XXAPDriverServices();
								int nImax = dService.isUSBKeylokInstalled(this);

				   		        if (nImax > 0)
				   		        	for (int kv = 0; kv < cd.KVE.length; kv++)
				   		        		if ((cd.KVE[kv] >> 16) == 0x6b)
			   	            		   		{
			   	            		        this.keyValue = cd.KVE[kv];					// prefer the KeyLok key
			   	            		        break;
			   	            		        }
								}

							String idd = Jpxipl3.pxip8_pixdope(null, "", this.hashCode() & ~0x8000, (this.hashCode() & ~0x8000) + this.keyValue);			// fake softid
							String keyprt = ((this.keyValue >> 16) == 0x6b) ? this.mesgKLKey : this.mesgHLKey;
							this.txt_pgmsetupI.updateVar(XXAP.getSoftN() + cd.type + ((idd.length() == 0) ? "" : StringX.format(this.mesgUsing, keyprt)));
							this.txt_pgmsetupK.updateVar(XXAP.getSoftN() + cd.type + ((idd.length() == 0) ? "" : StringX.format(this.mesgUsing, keyprt)));
							this.flp_pgmsetupI.setFlip(true);
							this.flp_pgmsetupK.setFlip(true);
							// Success returns before the error message; the finally block still
							// restores the controls.
							return;
							}
				}
			// No usable match: the demo setup is shown, but a nonzero idid stays in place and
			// selects the error message below.
			this.txt_pgmsetupI.updateVar(XXAP.getSoftN() + XXAP.CONFIG_DEMO);
			this.txt_pgmsetupK.updateVar(XXAP.getSoftN() + XXAP.CONFIG_DEMO);
			this.flp_pgmsetupI.setFlip(true);
			this.flp_pgmsetupK.setFlip(true);
			}
		finally {
			if (dlg != null)
				dlg.dispose();
			if (wc != null)
				wc.dispose();
			this.abort.endProcessing();
			setDisable(true);
			}

		// process ----------------------------------------------------------------

		if (id0.length() > 0)
			{
			// Reached only on failure, since success returns inside the try block.
			this.badIDcount++;						// lengthens the delay of the next try
			Frase message = null;
			// A zero idid means the code did not decode; bad means a one-day code was used on
			// another date; otherwise the code decoded but matched no config.
			if (this.idid == 0)
				message = this.mesgBadID;
			else if (bad)
				message = this.mesgDateID;
			else
				message = this.mesgWrongID;
			new MuiMesgDialog(getFrame(), true, 
        		new Frase(getTitle() + xTcs() + MuiDialog.xMesgErrorExcla), 
        		getScriptTitle() + eTcs() + MuiDialog.eMesgErrorExcla, 
        		Frase.roff(MuiStyle.largeMesgFont(), 
        			MuiAWT.getScreenWorkWidth() / 2, message),
        		MuiStyle.largeMesgFont());
			}
		return;
	      	}


	// go/exit ------------------------------------------------------------------

	if ( (source.equals(this.btn_stdI) && value1 instanceof Integer) || (source.equals(this.btn_stdK) && value1 instanceof Integer) )
		{
		switch (((Integer)(value1)).intValue())
			{
		case 8:			// load values, restart
			// The saved ID, key, hash and time are encoded so that getSoftwareConfigSetup and
			// getSoftwareKeySetup can match them later.
			XXAP.putPropS("save.id.software", code(this.idid));
			// The six date fields are dot-joined and encrypted with idid as the key, e.g.
			// "0.0.0.0.0.0" for key or demo setups; the reader decrypts with the config's first
			// IDID, which equals idid.
			XXAP.putPropS("save.id.softdate",
				MuiPeer.encrypt(Integer.toString(this.activationDate[0]) + "." +
					Integer.toString(this.activationDate[1]) + "." +
					Integer.toString(this.activationDate[2]) + "." +
					Integer.toString(this.activationDate[3]) + "." +
					Integer.toString(this.activationDate[4]) + "." +
					Integer.toString(this.activationDate[5]),
					this.idid));
			XXAP.putPropS("save.id.key", code(this.keyValue));
			XXAP.putPropS("save.id.key0", MuiPeer.encrypt(Integer.toString(this.hashCode()),
				297));
			XXAP.putPropS("save.id.key1", MuiPeer.encrypt(Long.toString(System.currentTimeMillis()),
				297));
			// Saved and announced before dispose, so the restart notice appears only after the new
			// setup is stored.
			XXAP.saveProps(false);
			XXAP.notifyProps();
			XXAP.restartRequested = true;
			dispose();								// before notice of pending restart
			if (optRestartNotice)
				new MuiMesgDialog(XXAP.theMainFrame, true,
					66560, getFraseTitle(), getScriptTitle(),
					Frase.format(mesgRestart, new Frase(XXAP.getSoftN())));
			break;
		// Cancel closes without saving anything.
		case 2:
			dispose();
			break;
			}
		}
	return;
	}


//--------------------------------------------------------------------------------
// setup named by the saved software ID, or null
//--------------------------------------------------------------------------------
static String getSoftwareConfigSetup()
	{
	// Matching works by re-encoding each config's first IDID with code(); since code() includes
	// build and environment values, a change to either leaves no match and the method returns
	// null.
	String soft = XXAP.getPropS("save.id.software", "");
	String date = XXAP.getPropS("save.id.softdate", "");
	XXAP.ConfigData cd = null;
	for (int k = 0; (cd = XXAP.getConfigData(k)) != null; k++)
		{
		if (cd.IDID.length <= 0)
		   	 continue;
		if (soft.equals(code(cd.IDID[0])))
			{
			if (cd.oneday)
		 	    {																// a one-day ID is only valid on its activation date
			       	Date d = new Date();
					// The date was encrypted with idid, so it is decrypted with IDID[0];
					// unparsable text or fewer or more than six numbers returns null.
					String da = MuiPeer.decrypt(date, cd.IDID[0]);
					try {
						int[] it = IntX.parseInts(da);
						if (it.length == 6 &&
							it[0] == d.getYear() + 1900 &&
							it[1] == d.getMonth() + 1 &&
							it[2] == d.getDate())
							;				// okay
						else
							return null;
						}
					catch (Exception ex) { return null; }		// bad date
				}
			return XXAP.getSoftN() + cd.type;					// which setup
		   }
		}
	return null;		// not configed
	}


/**
 * Returns the configured KVE whose encoding equals the saved key property, or 0 when none matches;
 * the key check uses it to restore the 'KVE' assignment.
 */
static int getSoftwareKeySetup()
	{
	String key = XXAP.getPropS("save.id.key", "");
	XXAP.ConfigData cd = null;
	for (int k = 0; (cd = XXAP.getConfigData(k)) != null; k++)
		for (int i = 0; i < cd.KVE.length; i++)
			if (key.equals(code(cd.KVE[i])))
				return cd.KVE[i];							// which KVE is setup
	return 0;		// not configed
	}


//--------------------------------------------------------------------------------
// signature of a value combined with build and Java environment,
//	stored in the setup properties
//--------------------------------------------------------------------------------
private static String code(int value)
	{
	// An empty separator; the result is a concatenation of per-field signatures covering the first
	// two characters of the compiled date, the version, the value, and Java, user and OS
	// properties.
	String s = "";
	String c = "" + code(XXAP.getCompiledYMD().substring(0, 2)) + s +
					code(Integer.toString(XXAP.getCompiledVersion())) + s +
					code(Integer.toString(value)) + s +
					code(System.getProperty("java.version")) + s +
					code(System.getProperty("java.vendor")) + s +
					codepath(System.getProperty("java.home")) + s +
					codepath(System.getProperty("java.class.path")) + s +
					code(System.getProperty("java.class.version")) + s +
					code(System.getProperty("awt.toolkit")) + s +
					code(System.getProperty("os.name")) + s +
					code(System.getProperty("os.arch")) + s +
					code(System.getProperty("user.region")) + s +
					code(System.getProperty("user.timezone")) + s +
					code(System.getProperty("file.encoding"));

	String osver = System.getProperty("os.version");
	// On Linux only the os.version part before the first '-' is used, e.g. "5.15.0-91" gives
	// "5.15.0", so later parts of the version string do not change the code.
	if (WinPeer.isLinux())
		{
		int dash = osver.indexOf('-');		// only the part before the first '-'
		c = c + s + code(osver.substring(0, dash >= 0 ? dash : osver.length()));
		}
	else
		c = c + s + code(osver);

	// Builds with a compiled version below 20 also fold in the user name.
	if (XXAP.getCompiledVersion() < 20)
		c += code(System.getProperty("user.name"));
	return c;
	}


/**
 * Encodes the absolute form of a path; null gives an empty string.
 */
static private String codepath(String path)
			{
			if (path == null)
				return "";
			return code(new MoiFile(path).getAbsolutePath());
			}


/**
 * Upper-cases before signing, so the encoding ignores case; null gives an empty string.
 */
static private String code(String str)
			{
			if (str == null)
				return "";
			return Jpxipl3.pxio8_signature(null, str.toUpperCase(), 0L, 0L, 3L);
			}


/**
 * Returns false when any two IDIDs across all configs encode to the same string; with zero or one
 * ID it returns true.
 */
static private boolean checkConfigID()
	{
	Vector v = new Vector();
	XXAP.ConfigData cd = null;
	for (int k = 0; (cd = XXAP.getConfigData(k)) != null; k++)
		for (int i = 0; i < cd.IDID.length; i++)
			v.addElement(code(cd.IDID[i]));

	// Pairwise comparison of every element with each later one.
	for (int k = 0; k < v.size() - 1; k++)
		for (int i = k + 1; i < v.size(); i++)
			{
			String s = (String)v.elementAt(k);
			if (((String)v.elementAt(i)).equals(s))
				return false;				// bad config data-base
			}
	return true;
	}
}
