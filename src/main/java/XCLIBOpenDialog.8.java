import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.io.File;
import java.util.Observer;

class XCLIBOpenDialog extends XXLIBOpenDialog
		implements MuiInputee, Observer {
    class CameraUnit extends MuiPanel implements MuiInputee {
	private MuiLabel makefmtstatus (MoiFrases fr, int imod) {
		if (unitparms.models[imod].hasSavedSetup != 0)
			return (new MuiLabel (fr, "Last-used Video Setup available",
				MuiStyle.labelFont(), MuiStyle.notehighlightColor, 0));
		else
			return (new MuiLabel (fr, "Last-used Video Setup not found",
				MuiStyle.labelFont(), MuiStyle.notehighlightColor, 0));
	}
	/**
	 * Item values: 1 is last used, 0 is default and 2 is selected. A RefIntField is used only when
	 * doxUsesField is set, and only it can throw NoSuchFieldException.
	 */
	private MuiDoxInput makesetupdox (MoiFrases fr, int imod, String prefix, boolean addexplain)
			throws NoSuchFieldException {
		MuiDoxInput dox = new MuiDoxInput (this, doxUsesField?
				new RefIntField (unitparms.models[imod], "useSavedSetup"):
				new RefIntVar (unitparms.models[imod].useSavedSetup),
				-1, true, 0);
		dox.addItem (fr, "Open w. Last used Video Setup", prefix +
			": Open w. last used Video Setup", 1, true);
		dox.addItem (fr, "Open w. Default Video Setup", prefix +
			": Open w. default Video Setup", 0, true);
		if (newGuiDox3)
			dox.addItem (fr, "Open w. Selected Video Setup", prefix +
				": Open w. selected Video Setup", 2, true);
		if (!addexplain && newGuiDox3)
			dox.setActive1 (false, 0);
		// With no saved setup, the last-used choice must not stay selectable.
		if (unitparms.models[imod].hasSavedSetup == 0) {
			if (newGuiDox3)
				dox.setActive1 (false, 1);
			else
			if (newLastUsedGui)
				dox.setActive (false, 0);
			else {
				// Both branches store 0, the default setup. A RefIntVar holds its own copy of the
				// int, so the value-bound control must be given 0 directly.
				if (doxUsesField) {
					unitparms.models[imod].useSavedSetup = 0;
					dox.updateVar ();
				} else {
					unitparms.models[imod].useSavedSetup = 0;
					dox.updateVar (0);
				}
				dox.setActive1 (false, 1);
			}
		}
		return (dox);
	}
	private void setLastUsedVideoSetupFound (int imod) {
		File fmt = new File (XXAP.getSettingsPath
			(XXAP.getPropS ("videosetup.xc", "")));
		ErrLog.postTraceRD (this,
			"XCLIBOpenDialog::CameraUnit::setLastUsedVideoSetupFound fmt.isFile=" + fmt.isFile());
		ErrLog.postTraceRD (this,
			"XCLIBOpenDialog::CameraUnit::setLastUsedVideoSetupFound unitparms.savedSetupWasForModel=" + unitparms.savedSetupWasForModel);
		ErrLog.postTraceRD (this,
			"XCLIBOpenDialog::CameraUnit::setLastUsedVideoSetupFound forModel=" + imod);
		// hasSavedSetup is 1 only when the settings file exists and the saved setup belongs to
		// this model index. Otherwise it is 0.
		if (fmt.isFile() && unitparms.savedSetupWasForModel == imod)
			unitparms.models[imod].hasSavedSetup = 1;
		else
			unitparms.models[imod].hasSavedSetup = 0;
	}
	private MuiTextInput makerealsubmodel (int id, MoiFrases fr, Kpxdevinfo pxdevinfo,
			String prefix) {
		// Only modes 1 and 3 build a field, and they differ only in its label. Any other mode
		// returns null.
		switch (id) {
		case 1:
			return (new MuiTextInput (this, fr, "Frame Grabber Submodel",
				prefix + "Imaging Board Submodel",
				new RefStringVar (PIXCI.submodelName
					(pxdevinfo.model, pxdevinfo.submodel,
					false, false)),
				MuiStyle.strWidth, false, 43));
		case 3:
			return (new MuiTextInput (this, fr, "Frame Grabber Preset Camera & Format",
				prefix + "Imaging Board Submodel",
				new RefStringVar (PIXCI.submodelName
					(pxdevinfo.model, pxdevinfo.submodel,
					false, false)),
				MuiStyle.strWidth, false, 43));
		}
		return (null);
	}
	private MuiNumInput makerealsubmodel (MoiFrases fr, Kpxdevinfo pxdevinfo,
			String prefix) {
		return (new MuiNumInput (this, fr, "Frame Grabber Submodel #",
			prefix + "Imaging Board Submodel #",
			new RefIntVar (pxdevinfo.submodel),
			new MoiStrLong (16, 0xFFFFL, true, 0, 0), MuiStyle.strWidth,
			43));
	}
	/**
	 * An override only applies to the submodel it was made for. If the board's submodel has
	 * changed, the override is reset to 0.
	 */
	private void fixSubmodelOverride (int imod) {
		if (unitparms.models[imod].submodelLastSubmodelOverrode !=
				pxdevinfo.submodel)
			unitparms.models[imod].submodelOverride = 0;
		if (unitparms.models[imod].subformatLastSubmodelOverrode !=
				pxdevinfo.submodel)
			unitparms.models[imod].subformatOverride = 0;
	}
	private int configuredAsModel () {
		// A nonzero modelOverride takes precedence over the detected model.
		return ((unitparms.modelOverride != 0)? unitparms.modelOverride:
			pxdevinfo.model);
	}

	private MuiListInput makesubmodellist1 (MoiFrases fr, int imod, int mux,
			String inp_var, String inp_name, int submodel0, int submodel,
			String fpga_code, boolean ignsel) {

// For now, assume recently fixSubmodelOverride() will been called
		if (unitparms.models[imod].subformatOverride != 0)
			submodel = unitparms.models[imod].subformatOverride;
		MuiListInput il = (MuiListInput) new MuiListInput (this,
			new RefIntVar (submodel), fr, inp_var, inp_name,
			MuiStyle.strWidth, true,
			0x23 |
			((mux == 117)?
			131072:
			196608));
		int istart = 0;
		// Enumeration starts at index 0 and stops at the first negative result. Submodel 0 is
		// never listed.
		for (int isub = PIXCI.enumSubformat (imod, 0, istart++);
			isub >= 0;
			isub = PIXCI.enumSubformat (imod, 0, istart++)) {
			if (isub == 0)
				continue;
			// The subformat name is always looked up with asub 0.
			int asub = 0;
			String name = PIXCI.subformatName (imod, asub, isub);
			il.addItem (null, name, isub);
		}
		return (il);
	}
	private MuiListInput makesubmodellist2 (MoiFrases fr, int imod, int mux,
			String inp_var, String inp_name, int submodel0, int submodel,
			String fpga_code, boolean ignsel) {

// For now, assume recently fixSubmodelOverride() will been called
		if (unitparms.models[imod].submodelOverride != 0)
			submodel = unitparms.models[imod].submodelOverride;
		MuiListInput il = (MuiListInput) new MuiListInput (this,
			new RefIntVar (submodel), fr, inp_var, inp_name,
			MuiStyle.strWidth, true,
			0x23 |
			((mux == 117)?
			131072:
			196608) |
			0x40000000);
		int istart = 0;
		for (int isub = PIXCI.enumSubmodel (imod, istart++);
			isub >= 0;
			isub = PIXCI.enumSubmodel (imod, istart++)) {
			if (isub == 0)
				continue;
			// A submodel is listed if any rule below adds it. The CView-style filter runs last, so
			// it can remove entries even when ignsel is set, but never the selected submodel.
			boolean add = false;
			// Selected submodels always enumerated.
			if (isub == submodel)
				add = true;
			// Submodel of the same camera manufacturer enumerated.
			if (submodel0 != 0 &&
				PIXCI.getCameraManufacturer (imod, isub) ==
				PIXCI.getCameraManufacturer (imod, submodel0))
				add = true;
			// Submodel that's same FPGA firmware enumerated.
			if (fpga_code != null && fpga_code.length() > 0 &&
					fpga_code.equals (PIXCI.fpgaCode (imod, isub)))
				add = true;
			// In special case, all submodels are enumerated.
			if (ignsel)
				add = true;
			// In CView style, some models only list matching submodels.
			if (XXAP.isCViewStyle()) {
				if (imod == 12 &&
					PIXCI.submodelName (imod, isub, true, false).indexOf ("pixeLYNX") < 0 &&
					isub != submodel)
					add = false;
				if (imod == 14 &&
					PIXCI.submodelName (imod, isub, true, false).indexOf ("-CL") < 0 &&
					isub != submodel)
					add = false;
			}
			if (!add)
				continue;
			String name = PIXCI.submodelName (imod, isub, true, true);
			il.addItem (null, name, isub);
		}
		return (il);
	}
	/**
	 * The style wrappers differ only in descr, mode, messages and FPGA matching. StyleD is the
	 * only one whose description can differ from its name.
	 */
	private MuiBoxN makemodelboxStyleD2X (MoiFrases fr, int imod, boolean fixonexpress,
			String name, String inp_var, String inp_name, int mux, String prefix) {
		return (makemodelboxStyle3 (fr, imod, fixonexpress,
			name, name, inp_var, inp_name, mux, prefix, 1, mesgSlctMan2, mesgSlctAuto1c,
			false));
	}
	private MuiBoxN makemodelboxStyleD (MoiFrases fr, int imod, boolean fixonexpress,
			String name, String descr, String inp_var, String inp_name, int mux, String prefix) {
		return (makemodelboxStyle3 (fr, imod, fixonexpress,
			name, descr, inp_var, inp_name, mux, prefix, 1, mesgSlctMan2, mesgSlctAuto1c,
			false));
	}
	private MuiBoxN makemodelboxStyleCL1 (MoiFrases fr, int imod, boolean fixonexpress,
			String name, String inp_var, String inp_name, int mux, String prefix) {
		return (makemodelboxStyle3 (fr, imod, fixonexpress,
			name, name, inp_var, inp_name, mux, prefix, 1, mesgSlctMan2, mesgSlctAuto2c,
			true));
	}
	private MuiBoxN makemodelboxStyleE1 (MoiFrases fr, int imod, boolean fixonexpress,
			String name, String inp_var, String inp_name, int mux, String prefix) {
		return (makemodelboxStyle3 (fr, imod, fixonexpress,
			name, name, inp_var, inp_name, mux, prefix, 3, mesgSlctMan3, mesgSlctAuto3c,
			true));
	}
	private MuiBoxN makemodelboxStyleA310 (MoiFrases fr, int imod, boolean fixonexpress,
			String name, String inp_var, String inp_name, int mux, String prefix) {
		return (makemodelboxStyle3 (fr, imod, fixonexpress,
			name, name, inp_var, inp_name, mux, prefix, 3, mesgSlctMan3, mesgSlctAuto2cv,
			true));
	}
	private MuiBoxN makemodelboxStyleD3XE (MoiFrases fr, int imod, boolean fixonexpress,
			String name, String inp_var, String inp_name, int mux, String prefix) {
		return (makemodelboxStyle3 (fr, imod, fixonexpress,
			name, name, inp_var, inp_name, mux, prefix, 3, mesgSlctMan3, mesgSlctAuto3d,
			true));
	}
	/**
	 * Builds the group box for one model. The order matters: overrides made for another submodel
	 * are cleared first, and hasSavedSetup is set before makesetupdox and makefmtstatus read it.
	 */
	private MuiBoxN makemodelboxStyle3 (MoiFrases fr, int imod, boolean fixonexpress,
			String name, String descr, String inp_var, String inp_name, int mux,
			String prefix, int mode, Frase notice1, Frase notice2,
			boolean fpga_equal) {
		fixSubmodelOverride (imod);
		setLastUsedVideoSetupFound (imod);
		boolean manualsel = false;
		// Manual selection is used only when fixonexpress is set and the board does not specify
		// both a camera manufacturer and a camera model.
		if (fixonexpress &&
				(!PIXCI.isCameraManufacturerSpecified
					(pxdevinfo.model, pxdevinfo.submodel) ||
				!PIXCI.isCameraModelSpecified
					(pxdevinfo.model, pxdevinfo.submodel)))
			manualsel = true;
		// This must run before makesetupdox, which reads newGuiDox3. Nothing here resets it to
		// false, so once set it also applies to later boxes.
		if (!manualsel &&
				XXAP.okObscureEPIX())
			newGuiDox3 = true;
		try {
			dox_videosetup[imod] = makesetupdox (fr, imod, prefix + name + " ", true);
			if (newLastUsedGui)
				lab_fmtstatus[imod] = makefmtstatus (fr, imod);
			txt_realsubmodel[imod] = makerealsubmodel
					(mode, fr, pxdevinfo, prefix + name + " ");
			ni_realsubmodel[imod] = makerealsubmodel
					(fr, pxdevinfo, prefix + name + " ");
			btn_explain[imod] = new MuiButton (this, fr, "Explain",
				prefix + name + " Explain");
			btn_explain[imod].setFont (MuiStyle.hintFont());
		} catch (NoSuchFieldException e) {
			ErrLog.post (this, e);
		}
		MuiBoxN box = new MuiBoxN (fr, name, new GridBagLayout());
		Frase[] mlst;
		if (manualsel) {
			// The full list is shown with okObscureReps, or when the board's submodel is 0.
			lst_submodel[imod] = makesubmodellist2 (fr, imod, mux,
					inp_var, prefix + name + " " + inp_name,
					pxdevinfo.submodel, pxdevinfo.submodel, null,
					XXAP.okObscureReps() |
					(pxdevinfo.submodel == 0));
			lst_submodel[imod].setActive (true, 0);
			Frase mesg = Frase.format (notice1, new Frase (descr));
			mlst = Frase.roff (MuiStyle.labelFont(), MuiStyle.getFieldSize
				(MuiStyle.strWidth, MuiListInput.getDefaultFont()).width, mesg);
			for (int i = 0; i < mlst.length; i++)
				AwtX.gridBagAdd (box, 0, -1, 1, 1, GridBagConstraints.CENTER,
					new MuiLabel (mlst[i], MuiStyle.labelFont()));
			AwtX.gridBagAdd (box, 0, -1, 1, 1, GridBagConstraints.EAST,
				new Label (""));
			AwtX.gridBagAdd (box, 4, -1, 1, 1, GridBagConstraints.EAST,
				btn_explain[imod]);
		} else {
			// Manufacturer matching is used only with okObscureAny, since a submodel0 of 0 turns
			// it off. FPGA matching is used only for styles that pass fpga_equal.
			lst_submodel[imod] = makesubmodellist2 (fr, imod, mux,
				inp_var, prefix + name + " " + inp_name,
				(XXAP.okObscureAny()? pxdevinfo.submodel: 0),
				pxdevinfo.submodel,
				(fpga_equal?
				PIXCI.fpgaCode (imod, pxdevinfo.submodel): null),
				XXAP.okObscureReps());
			lst_submodel[imod].setActive (true, 0);
			Frase mesg = Frase.format (notice2, new Frase (descr));
			mlst = Frase.roff (MuiStyle.labelFont(), MuiStyle.getFieldSize
				(MuiStyle.strWidth, MuiListInput.getDefaultFont()).width, mesg);
			for (int i = 0; i < mlst.length; i++)
				AwtX.gridBagAdd (box, 0, -1, 1, 1, GridBagConstraints.CENTER,
					new MuiLabel (mlst[i], MuiStyle.labelFont()));
			AwtX.gridBagAdd (box, 0, -1, 1, 1, GridBagConstraints.EAST,
				new Label (""));
		}
		AwtX.gridBagAdd (box, 0, -1, 1, 1, GridBagConstraints.EAST,
			txt_realsubmodel[imod]);
		// The numeric submodel field is shown only with okObscureReps.
		if (XXAP.okObscureReps())
			AwtX.gridBagAdd (box, 0, -1, 1, 1, GridBagConstraints.EAST,
				ni_realsubmodel[imod]);
		// The list is set active again when an override for a different submodel is in effect.
		if (unitparms.models[imod].submodelOverride != 0 &&
				unitparms.models[imod].submodelOverride !=
				pxdevinfo.submodel)
			lst_submodel[imod].setActive (true, 0);
		AwtX.gridBagAdd (box, 0, -1, 1, 1, GridBagConstraints.EAST,
			lst_submodel[imod]);
		if (lst_submodel[imod].getBrowseButton() != null)
			AwtX.gridBagAdd (box, 0, -1, 1, 1, GridBagConstraints.EAST,
				lst_submodel[imod].getBrowseButton());
		if (newLastUsedGui)
			AwtX.gridBagAdd (box, 0, -1, 1, 1, GridBagConstraints.WEST,
				lab_fmtstatus[imod], MuiStyle.getScaledVerticalInsets (50));
		AwtX.gridBagAdd (box, 0, -1, 1, 1, GridBagConstraints.CENTER,
			dox_videosetup[imod]);
		return (box);
	}
	/**
	 * Simpler box holding only the subformat list and the setup choice. All subformats are listed,
	 * since ignsel is true.
	 */
	private MuiBoxN makemodelboxStyle1 (MoiFrases fr, int imod, String name, String inp_var,
			String inp_name, int mux, String prefix) {
		fixSubmodelOverride (imod);
		setLastUsedVideoSetupFound (imod);
		try {
			lst_subformat[imod] = makesubmodellist1 (fr, imod, mux,
				inp_var, prefix + name + " " + inp_name, 0, 0, null, true);
			lst_subformat[imod].setActive (true, 0);
			dox_videosetup[imod] = makesetupdox (fr, imod, prefix + name + " ", true);
			if (newLastUsedGui)
				lab_fmtstatus[imod] = makefmtstatus (fr, imod);
		} catch (NoSuchFieldException e) {
			ErrLog.post (this, e);
		}
		MuiBoxN box = new MuiBoxN (fr, name, new GridBagLayout());
		AwtX.gridBagAdd (box, 0, -1, 1, 1, GridBagConstraints.WEST,
			lst_subformat[imod]);
		if (newLastUsedGui)
			AwtX.gridBagAdd (box, 0, -1, 1, 1, GridBagConstraints.WEST,
				lab_fmtstatus[imod], MuiStyle.getScaledVerticalInsets (50));
		AwtX.gridBagAdd (box, 0, -1, 1, 1, GridBagConstraints.CENTER,
			dox_videosetup[imod]);
		return (box);
	}

	// Per-model input controls, indexed by model.
	MuiDoxInput[]		dox_videosetup = new MuiDoxInput[256];
	MuiLabel[]		lab_fmtstatus = new MuiLabel[256];
	MuiListInput[]		lst_submodel = new MuiListInput[256];
	MuiListInput[]		lst_subformat = new MuiListInput[256];
	MuiTextInput[]		txt_realsubmodel = new MuiTextInput[256];
	MuiButton[]		btn_explain = new MuiButton[256];
	MuiNumInput[]		ni_realsubmodel = new MuiNumInput[256];
	
	Kpxdevinfo		pxdevinfo;
    	XXLIBOpenParms.UnitParms unitparms;
	Frase			mesgSlctMan2;
	Frase			mesgSlctMan3;
	Frase			mesgSlctAuto1c;
	Frase			mesgSlctAuto2c;
	Frase			mesgSlctAuto3c;
	Frase			mesgSlctAuto3d;
	Frase			mesgSlctAuto2cv;
	boolean			newLastUsedGui = false;
	boolean			newGuiDox3 = false;
	boolean			doxUsesField = false;
    }

    static class AdvancedDialog extends MuiDialog implements MuiInputee {
	MuiOnInput		on_useirq;
	MuiOnInput		on_shareirq;
	MuiOnInput		on_sharemem;
	MuiOnInput		on_shareunit;
	MuiOnInput		on_memextra;
	MuiGOnInput		gon_memmap;
	MuiGOnInput		gon_bufstat;
	MuiGOnInput		gon_timer;
	MuiGOnInput		gon_oswinnt;
	MuiGOnInput		gon_linux;
	MuiGOnInput		gon_sv5;
	MuiGOnInput		gon_sv6;
	MuiStdBtn		btn_std;
	MuiNumInput		ni_pollperiod;
	MuiNumInput		ni_memsize;
	MuiNumInput		ni_memblksize;
	MuiNumInput		ni_memholesize;
	MuiNumInput		ni_biosholesize;
	MuiNumInput		ni_memadrs;
	MuiNumInput		ni_vectpassup;
	MuiNumInput		ni_physunitmap;
	MuiNumInput		ni_i2cfreq;
	MuiLabel		label_popadmin;
	Kxcdevparms		devparms;
	XCLIBOpenDriverParms	drvparms;
	boolean			devparmsok;
	Frase			tipReboot;
	MuiCard			card;
	String			dagger;
	String			options;
    }
}
