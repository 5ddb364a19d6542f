import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.util.Observer;

/**
 * The open dialog; each CameraUnit inside it builds the model display and configuration boxes for
 * one unit.
 */
class XCLIBOpenDialog extends XXLIBOpenDialog implements MuiInputee, Observer {

	/**
	 * Panel for one physical unit. It shows the detected board model and the software
	 * configuration boxes, either for the configured model only or for every model when hidden
	 * models may be shown.
	 */
	class CameraUnit extends MuiPanel implements MuiInputee {

		MuiTextInput		txt_realmodel;
		/**
		 * Null unless hidden models may be shown.
		 */
		MuiListInput      	lst_model;

		/**
		 * Set once in the constructor from getPXDevInfo(physunit). Its model field is the detected
		 * board model.
		 */
		Kpxdevinfo			pxdevinfo;
		int					physunit;
		/**
		 * Held by reference, so the constructor's change to lastModelOverrode is seen by whoever
		 * passed it in.
		 */
		XXLIBOpenParms.UnitParms unitparms;
		Camera				cam;

		/**
		 * This is evaluated once per panel, after super() and before the constructor body. It is
		 * the same test that decides whether lst_model is created.
		 */
		boolean showAllModels = XXAP.okObscureEPIX();

		Frase mesgSlctMan2;
		Frase mesgSlctMan3;
		Frase mesgSlctAuto1c;
		Frase mesgSlctAuto2c;
		Frase mesgSlctAuto3c;
		Frase mesgSlctAuto3d;
		Frase mesgSlctAuto1cv;
		Frase mesgSlctAuto2cv;


		/**
		 * physunit selects the board whose identification is read, and prefix is prepended to the
		 * names of inputs created here. If reading the board or building a box throws,
		 * construction fails and no panel is returned.
		 */
		public CameraUnit(
					Camera cam,
					MoiFrases frases,
					int physunit,
					int indx,
					XXLIBOpenParms.UnitParms unitparms,
					String prefix)
				throws JpxerrnoException, JpxdevfaultException
		{
			super();

			MuiBoxN pxmodelbox;

			// These are stored before any box is built, because the methods called below run on
			// this object.
			this.physunit = physunit;
			this.unitparms = unitparms;
			this.cam = cam;

			String strFrameGrabberModel = "Frame Grabber Model";

			// {0} marks where an argument is inserted when each text is formatted. The texts are
			// only prepared here.
			mesgSlctMan2 = frases.ftext(
				"Demo version of {0} found!!  A submodel, as per camera used, must be selected!!");

			mesgSlctAuto1cv = frases.ftext(
				"Camera or video selection is preset, as coded into the {0}.");
			mesgSlctAuto2cv = frases.ftext(
				"Camera or video selection is preset, as coded into the {0}. You may choose any alternate camera or video type which is compatible with this {0}.");

			mesgSlctAuto1c = frases.ftext(
				"Camera selection is preset, as coded into the {0}.");
			mesgSlctAuto2c = frases.ftext(
				"Camera selection is preset, as coded into the {0}. You may choose any alternate camera which is compatible with this {0}.");

			mesgSlctAuto3c = frases.ftext(
				"Camera selection is preset, as pre-programmed into the {0}. You may choose an alternate camera, or choose 'Generic Camera Link'.");

			mesgSlctAuto3d = frases.ftext(
				"Camera selection is preset, as pre-programmed into the {0}. You may choose an alternate camera, or choose 'Generic LVDX'.");

			mesgSlctMan3 = frases.ftext(
				"This {0} has not been preset with a default camera selection!  You must choose a camera, or choose 'Generic Camera Link'.");

			// The SV boxes use the camera-and-format pair. The D, D2X and CL1 styles use the
			// submodel pair. The other styles mix the camera-and-format software label with the
			// submodel label.
			String strConfigureAsSubmodel = "Configure as Submodel";
			String strConfigureForCameraFmt = "Configure for Camera & Format";
			String strConfigureSwSubmodel = "Configure Software for Submodel";
			String strConfigureSwCameraFmt = "Configure Software for Camera & Format";


			// Empty until the board model is known.
			RefStringVar varModel = new RefStringVar(
				"");

			// Read board/submodel identification.
			pxdevinfo = getPXDevInfo(physunit);

			// If need to defeat prior forced model for different board.
			if (unitparms.modelOverride != 0
				&& unitparms.lastModelOverrode != pxdevinfo.model)
			{
				// This clears the record of the last forced model only when an override is active
				// and the board just read reports a different model, so the earlier override does
				// not carry over to this board. modelOverride itself is left as it was.
				unitparms.lastModelOverrode = 0;
			}

			// Reflect board/submodel identification.
			txt_realmodel = new MuiTextInput(
				this,
				frases,
				strFrameGrabberModel,
				prefix + "Imaging Board Model",
				varModel,
				MuiStyle.strWidth,
				false,
				43);
			// The input was created with an empty variable. Here a new variable holding the name
			// of the detected model is bound with setVar and replaces the first one.
			varModel = new RefStringVar(
				PIXCI.modelName(pxdevinfo.model));
			txt_realmodel.setVar(varModel);

			// Alternate model choices, when all models may be shown.
			if (XXAP.okObscureEPIX()) {
				// The list starts on the configured model code. It exists only under the same test
				// that sets showAllModels, so whenever it is shown, every model box is built as
				// well.
				lst_model = new MuiListInput(
					this,
					new RefIntVar(configuredAsModel()),
					frases,
					"Configure Software for Model",
					prefix + "Configure as Model",
					MuiStyle.strWidth,
					true,
					32);
				// The loop ends at the first index for which enumModel returns a negative value.
				// Each entry shows the model name and carries its code.
				for (int ii = 0; PIXCI.enumModel(ii) >= 0; ii++)
				{
					lst_model.addItem(
						frases,
						PIXCI.modelName(PIXCI.enumModel(ii)),
						PIXCI.enumModel(ii));
				}
			}

			// Place model selections into box.
			pxmodelbox = new MuiBoxN(frases, "Model", new GridBagLayout());
			AwtX.gridBagAdd(
				pxmodelbox,
				0, -1, 1, 1, GridBagConstraints.WEST, txt_realmodel);
			// lst_model keeps its default null when the list was not created above, so it is left
			// out of the box.
			if (lst_model != null) {
				AwtX.gridBagAdd(
					pxmodelbox,
					0, -1, 1, 1, GridBagConstraints.WEST, lst_model);
			}

			// Model codes, as returned by configuredAsModel():
			// 1		PIXCI(R) SV2
			// 2		PIXCI(R) SV3
			// 4		PIXCI(R) SV4
			// 5, 6, 8	PIXCI(R) D/D24/D32
			// 7		PIXCI(R) A
			// 10		PIXCI(R) SV5
			// 11		PIXCI(R) D2X
			// 12		pixeLYNX(tm) D2X
			// 13		Hi-Dcam(R)II CL3SD
			// 14		PIXCI(R) CL1
			// 15		PIXCI(R) D3X
			// 16		PIXCI(R) CL3SD
			// 17		PIXCI(R) CL2
			// 18		PIXCI(R) SI
			// 19		PIXCI(R) SV6
			// 20		PIXCI(R) E1
			// 21		PIXCI(R) E1DB
			// 22		PIXCI(R) CL1/AA
			// 23, 68	PIXCI(R) E4
			// 24		PIXCI(R) E1/AA
			// 25		PIXCI(R) E1DB/AA
			// 26, 71	PIXCI(R) EL1
			// 27, 69	PIXCI(R) E4DB
			// 28		PIXCI(R) EC1
			// 29, 72	PIXCI(R) EL1DB
			// 30		pixeLYNX(tm) D2X/AA
			// 31		PIXCI(R) EL1/AA
			// 32		PIXCI(R) EL1/IR
			// 33		PIXCI(R) EL1DB/IR
			// 34		PIXCI(R) SI4a
			// 35		PIXCI(R) SI/IU
			// 36		PIXCI(R) SI4/IU
			// 37		PIXCI(R) ECB1
			// 38		PIXCI(R) EB1
			// 39		PIXCI(R) EB1-PoCL
			// 40		PIXCI(R) SI1
			// 41		PIXCI(R) ECB1-34
			// 42		PIXCI(R) ECB2
			// 43		PIXCI(R) SI2
			// 44		PIXCI(R) SV7
			// 45		PIXCI(R) SI2/IU
			// 46		PIXCI(R) ELS2
			// 47		PIXCI(R) A310
			// 48		PIXCI(R) E8
			// 49		PIXCI(R) E8DB
			// 50		PIXCI(R) E8CAM
			// 51		PIXCI(R) EC1/UIS
			// 52		PIXCI(R) D3XE
			// 53		PIXCI(R) SV8
			// 54		PIXCI(R) e104x4-2f
			// 55		PIXCI(R) TNTX1
			// 56		PIXCI(R) e104x4-4b
			// 57		PIXCI(R) e104x4-f2b(f)
			// 58		PIXCI(R) e104x4-f2b(b)
			// 59		PIXCI(R) A110
			// 60		PIXCI(R) EB1mini
			// 61		PIXCI(R) E4G2-2F
			// 62		PIXCI(R) E4G2-4B
			// 63		PIXCI(R) E4G2-F2B(b)
			// 64		PIXCI(R) E4G2-F2B(f)
			// 65		PIXCI(R) EB1mini/NG
			// 66		PIXCI(R) EB1tg
			// 67		PIXCI(R) SI4b
			// 70		PIXCI(R) A110/7I1O
			// 73		PIXCI(R) E4TX2-2F
			// 74		PIXCI(R) E4TX2-4B
			// 75		PIXCI(R) E4TX2-F2B(b)
			// 76		PIXCI(R) E4TX2-F2B(f)
			// 77		PIXCI(R) miniH2B
			// 78		PIXCI(R) miniH2F
			// 79		PIXCI(R) EB1G2
			// 80		PIXCI(R) EB1G2-PoCL
			// 81		PIXCI(R) EB1miniTg
			// 82		PIXCI(R) miniH2x4F
			// 83		PIXCI(R) mf2280

			// Specific unit characteristics alterable in software.
			// Holds the last model box built.
			MuiBoxN sworks1 = null;

			// Configure for PIXCI(R) SV2 series.
			MuiBoxN sv2 = null;
			// Each box is built when all models are shown or when it matches the configured model.
			// configuredAsModel() is called afresh at every test. sworks1 is overwritten by every
			// box built, so it ends up holding the last one.
			if (showAllModels
				|| configuredAsModel() == 1)
			{
				// The SV2 to SV7 boxes use the camera-and-format labels and pass 100, where the
				// other box styles pass 117.
				sv2 = makemodelboxStyle1(
					frases,
					1,
					"PIXCI\u00AE SV2",
					strConfigureSwCameraFmt,
					strConfigureForCameraFmt,
					100,
					prefix);
				sworks1 = sv2;
			}

			// Configure for PIXCI(R) SV3 series.
			MuiBoxN sv3 = null;
			if (showAllModels
				|| configuredAsModel() == 2)
			{
				sv3 = makemodelboxStyle1(
					frases,
					2,
					"PIXCI\u00AE SV3",
					strConfigureSwCameraFmt,
					strConfigureForCameraFmt,
					100,
					prefix);
				sworks1 = sv3;
			}

			// Configure for PIXCI(R) SV4 series.
			MuiBoxN sv4 = null;
			if (showAllModels
				|| configuredAsModel() == 4)
			{
				sv4 = makemodelboxStyle1(
					frases,
					4,
					"PIXCI\u00AE SV4",
					strConfigureSwCameraFmt,
					strConfigureForCameraFmt,
					100,
					prefix);
				sworks1 = sv4;
			}

			// Configure for PIXCI(R) SV5 series.
			MuiBoxN sv5 = null;
			if (showAllModels
				|| configuredAsModel() == 10)
			{
				sv5 = makemodelboxStyle1(
					frases,
					10,
					"PIXCI\u00AE SV5",
					strConfigureSwCameraFmt,
					strConfigureForCameraFmt,
					100,
					prefix);
				sworks1 = sv5;
			}

			// Configure for PIXCI(R) SV6 series.
			MuiBoxN sv6 = null;
			if (showAllModels
				|| configuredAsModel() == 19)
			{
				sv6 = makemodelboxStyle1(
					frases,
					19,
					"PIXCI\u00AE SV6",
					strConfigureSwCameraFmt,
					strConfigureForCameraFmt,
					100,
					prefix);
				sworks1 = sv6;
			}

			// Configure for PIXCI(R) SV7 series.
			MuiBoxN sv7 = null;
			if (showAllModels
				|| configuredAsModel() == 44)
			{
				sv7 = makemodelboxStyle1(
					frases,
					44,
					"PIXCI\u00AE SV7",
					strConfigureSwCameraFmt,
					strConfigureForCameraFmt,
					100,
					prefix);
				sworks1 = sv7;
			}

			// Configure for PIXCI(R) D series as submodel.
			MuiBoxN d = null;
			// Codes 5, 6 and 8 share one D/D24/D32 box, which is built under code 5. The flag
			// passed in is true when the configured model is any of the three.
			if (showAllModels
				|| configuredAsModel() == 5
				|| configuredAsModel() == 8
				|| configuredAsModel() == 6)
			{
				// The model code given here is always 5, even when the configured model is 6 or 8.
				d = makemodelboxStyleD(
					frases,
					5,
					(configuredAsModel() == 5
						|| configuredAsModel() == 8
						|| configuredAsModel() == 6),
					"PIXCI\u00AE D/D24/D32",
					"PIXCI\u00AE D, D24, or D32",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = d;
			}

			// Configure for PIXCI(R) A series as submodel.
			MuiBoxN dA = null;
			if (showAllModels
				|| configuredAsModel() == 7)
			{
				dA = makemodelboxStyleD2X(
					frases,
					7,
					configuredAsModel() == 7,
					"PIXCI\u00AE A",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = dA;
			}

			// Configure for PIXCI(R) D2X series as submodel.
			MuiBoxN d2x = null;
			if (showAllModels
				|| configuredAsModel() == 11)
			{
				d2x = makemodelboxStyleD2X(
					frases,
					11,
					configuredAsModel() == 11,
					"PIXCI\u00AE D2X",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = d2x;
			}

			// Configure for pixeLYNX(tm) D2X series as submodel.
			MuiBoxN l2x = null;
			if (showAllModels
				|| configuredAsModel() == 12)
			{
				l2x = makemodelboxStyleD2X(
					frases,
					12,
					configuredAsModel() == 12,
					"pixeLYNX(tm) D2X",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = l2x;
			}

			// Configure for pixeLYNX(tm) D2X/AA series as submodel.
			MuiBoxN l2xaa = null;
			if (showAllModels
				|| configuredAsModel() == 30)
			{
				l2xaa = makemodelboxStyleD2X(
					frases,
					30,
					configuredAsModel() == 30,
					"pixeLYNX(tm) D2X/AA",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = l2xaa;
			}

			// Configure for PIXCI(R) D3X series as submodel.
			MuiBoxN d3x = null;
			if (showAllModels
				|| configuredAsModel() == 15)
			{
				d3x = makemodelboxStyleD2X(
					frases,
					15,
					configuredAsModel() == 15,
					"PIXCI\u00AE D3X",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = d3x;
			}

			// Configure for PIXCI(R) D3XE series as submodel.
			MuiBoxN d3xe = null;
			if (showAllModels
				|| configuredAsModel() == 52)
			{
				// The D3XE, A310-style and E1-style boxes pair the camera-and-format software
				// label with the submodel label. The D2X-style and CL1-style boxes pass both
				// submodel labels.
				d3xe = makemodelboxStyleD3XE(
					frases,
					52,
					configuredAsModel() == 52,
					"PIXCI\u00AE D3XE",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = d3xe;
			}

			// Configure for PIXCI(R) TNTX1 series as submodel.
			MuiBoxN tx1 = null;
			if (showAllModels
				|| configuredAsModel() == 55)
			{
				tx1 = makemodelboxStyleD2X(
					frases,
					55,
					configuredAsModel() == 55,
					"PIXCI\u00AE TNTX1",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = tx1;
			}

			// Configure for PIXCI(R) CL3SD series as submodel.
			MuiBoxN cl3sd = null;
			if (showAllModels
				|| configuredAsModel() == 16)
			{
				cl3sd = makemodelboxStyleD2X(
					frases,
					16,
					configuredAsModel() == 16,
					"PIXCI\u00AE CL3SD",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = cl3sd;
			}

			// Configure for Hi-Dcam(R)II CL3SD series as submodel.
			MuiBoxN hdcamCL3SD = null;
			if (showAllModels
				|| configuredAsModel() == 13)
			{
				hdcamCL3SD = makemodelboxStyleD2X(
					frases,
					13,
					configuredAsModel() == 13,
					"Hi-Dcam\u00AEII CL3SD",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = hdcamCL3SD;
			}

			// Configure for PIXCI(R) A310 series.
			MuiBoxN a310 = null;
			if (showAllModels
				|| configuredAsModel() == 47)
			{
				a310 = makemodelboxStyleA310(
					frases,
					47,
					configuredAsModel() == 47,
					"PIXCI\u00AE A310",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = a310;
			}
			// Configure for PIXCI(R) A110 series.
			MuiBoxN a110 = null;
			if (showAllModels
				|| configuredAsModel() == 59)
			{
				a110 = makemodelboxStyleA310(
					frases,
					59,
					configuredAsModel() == 59,
					"PIXCI\u00AE A110",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = a110;
			}
			// Configure for PIXCI(R) A110/7I1O series.
			MuiBoxN a1107I1O = null;
			if (showAllModels
				|| configuredAsModel() == 70)
			{
				a1107I1O = makemodelboxStyleA310(
					frases,
					70,
					configuredAsModel() == 70,
					"PIXCI\u00AE A110/7I1O",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = a1107I1O;
			}

			// Configure for PIXCI(R) SV8 series.
			MuiBoxN sv8 = null;
			if (showAllModels
				|| configuredAsModel() == 53)
			{
				// SV8 is built with the A310 style, not the style used for SV2 to SV7.
				sv8 = makemodelboxStyleA310(
					frases,
					53,
					configuredAsModel() == 53,
					"PIXCI\u00AE SV8",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = sv8;
			}

			// Configure for PIXCI(R) CL1 series as submodel.
			MuiBoxN cl1 = null;
			if (showAllModels
				|| configuredAsModel() == 14)
			{
				cl1 = makemodelboxStyleCL1(
					frases,
					14,
					configuredAsModel() == 14,
					"PIXCI\u00AE CL1",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = cl1;
			}

			// Configure for PIXCI(R) CL1/AA series as submodel.
			MuiBoxN cl1aa = null;
			if (showAllModels
				|| configuredAsModel() == 22)
			{
				cl1aa = makemodelboxStyleCL1(
					frases,
					22,
					configuredAsModel() == 22,
					"PIXCI\u00AE CL1/AA",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = cl1aa;
			}

			// Configure for PIXCI(R) SI series as submodel.
			MuiBoxN si = null;
			if (showAllModels
				|| configuredAsModel() == 18)
			{
				si = makemodelboxStyleCL1(
					frases,
					18,
					configuredAsModel() == 18,
					"PIXCI\u00AE SI",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = si;
			}

			// Configure for PIXCI(R) SI/IU series as submodel.
			MuiBoxN siiu = null;
			if (showAllModels
				|| configuredAsModel() == 35)
			{
				siiu = makemodelboxStyleCL1(
					frases,
					35,
					configuredAsModel() == 35,
					"PIXCI\u00AE SI/IU",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = siiu;
			}

			// Configure for PIXCI(R) SI1 series as submodel.
			MuiBoxN si1 = null;
			if (showAllModels
				|| configuredAsModel() == 40)
			{
				si1 = makemodelboxStyleCL1(
					frases,
					40,
					configuredAsModel() == 40,
					"PIXCI\u00AE SI1",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = si1;
			}

			// Configure for PIXCI(R) SI2 series as submodel.
			MuiBoxN si2 = null;
			if (showAllModels
				|| configuredAsModel() == 43)
			{
				si2 = makemodelboxStyleCL1(
					frases,
					43,
					configuredAsModel() == 43,
					"PIXCI\u00AE SI2",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = si2;
			}

			// Configure for PIXCI(R) SI2/IU series as submodel.
			MuiBoxN si2iu = null;
			if (showAllModels
				|| configuredAsModel() == 45)
			{
				si2iu = makemodelboxStyleCL1(
					frases,
					45,
					configuredAsModel() == 45,
					"PIXCI\u00AE SI2/IU",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = si2iu;
			}

			// Configure for PIXCI(R) SI4a series as submodel.
			MuiBoxN si4a = null;
			if (showAllModels
				|| configuredAsModel() == 34)
			{
				si4a = makemodelboxStyleCL1(
					frases,
					34,
					configuredAsModel() == 34,
					"PIXCI\u00AE SI4a",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = si4a;
			}

			// Configure for PIXCI(R) SI4b series as submodel.
			MuiBoxN si4b = null;
			if (showAllModels
				|| configuredAsModel() == 67)
			{
				si4b = makemodelboxStyleCL1(
					frases,
					67,
					configuredAsModel() == 67,
					"PIXCI\u00AE SI4b",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = si4b;
			}

			// Configure for PIXCI(R) SI4/IU series as submodel.
			MuiBoxN si4iu = null;
			if (showAllModels
				|| configuredAsModel() == 36)
			{
				si4iu = makemodelboxStyleCL1(
					frases,
					36,
					configuredAsModel() == 36,
					"PIXCI\u00AE SI4/IU",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = si4iu;
			}

			// Configure for PIXCI(R) ELS2 series as submodel.
			MuiBoxN els2 = null;
			if (showAllModels
				|| configuredAsModel() == 46)
			{
				els2 = makemodelboxStyleCL1(
					frases,
					46,
					configuredAsModel() == 46,
					"PIXCI\u00AE ELS2",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = els2;
			}

			// Configure for PIXCI(R) E8CAM series as submodel.
			MuiBoxN e8cam = null;
			if (showAllModels
				|| configuredAsModel() == 50)
			{
				e8cam = makemodelboxStyleCL1(
					frases,
					50,
					configuredAsModel() == 50,
					"PIXCI\u00AE E8CAM",
					strConfigureSwSubmodel,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = e8cam;
			}

			// Configure for PIXCI(R) CL2 series as submodel.
			MuiBoxN cl2 = null;
			if (showAllModels
				|| configuredAsModel() == 17)
			{
				cl2 = makemodelboxStyleE1(
					frases,
					17,
					configuredAsModel() == 17,
					"PIXCI\u00AE CL2",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = cl2;
			}

			// Configure for PIXCI(R) E1 series as submodel.
			MuiBoxN e1 = null;
			if (showAllModels
				|| configuredAsModel() == 20)
			{
				e1 = makemodelboxStyleE1(
					frases,
					20,
					configuredAsModel() == 20,
					"PIXCI\u00AE E1",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = e1;
			}

			// Configure for PIXCI(R) EL1 series as submodel.
			MuiBoxN el1 = null;
			// Codes 26 and 71 both get the EL1 box, which is built under code 26.
			if (showAllModels
				|| configuredAsModel() == 26
				|| configuredAsModel() == 71)
			{
				el1 = makemodelboxStyleE1(
					frases,
					26,
					configuredAsModel() == 26,
					"PIXCI\u00AE EL1",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = el1;
			}

			// Configure for PIXCI(R) EC1 series as submodel.
			MuiBoxN ec1 = null;
			if (showAllModels
				|| configuredAsModel() == 28)
			{
				ec1 = makemodelboxStyleE1(
					frases,
					28,
					configuredAsModel() == 28,
					"PIXCI\u00AE EC1",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = ec1;
			}

			// Configure for PIXCI(R) EC1/UIS series as submodel.
			MuiBoxN ec1uis = null;
			if (showAllModels
				|| configuredAsModel() == 51)
			{
				ec1uis = makemodelboxStyleE1(
					frases,
					51,
					configuredAsModel() == 51,
					"PIXCI\u00AE EC1/UIS",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = ec1uis;
			}

			// Configure for PIXCI(R) ECB1 series as submodel.
			MuiBoxN ecb1 = null;
			if (showAllModels
				|| configuredAsModel() == 37)
			{
				ecb1 = makemodelboxStyleE1(
					frases,
					37,
					configuredAsModel() == 37,
					"PIXCI\u00AE ECB1",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = ecb1;
			}

			// Configure for PIXCI(R) ECB1-34 series as submodel.
			MuiBoxN ecb134 = null;
			if (showAllModels
				|| configuredAsModel() == 41)
			{
				ecb134 = makemodelboxStyleE1(
					frases,
					41,
					configuredAsModel() == 41,
					"PIXCI\u00AE ECB1-34",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = ecb134;
			}

			// Configure for PIXCI(R) ECB2 series as submodel.
			MuiBoxN ecb2 = null;
			if (showAllModels
				|| configuredAsModel() == 42)
			{
				ecb2 = makemodelboxStyleE1(
					frases,
					42,
					configuredAsModel() == 42,
					"PIXCI\u00AE ECB2",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = ecb2;
			}

			// Configure for PIXCI(R) EB1 series as submodel.
			MuiBoxN eb1 = null;
			if (showAllModels
				|| configuredAsModel() == 38)
			{
				eb1 = makemodelboxStyleE1(
					frases,
					38,
					configuredAsModel() == 38,
					"PIXCI\u00AE EB1",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = eb1;
			}

			// Configure for PIXCI(R) EB1tg series as submodel.
			MuiBoxN eb1tg = null;
			if (showAllModels
				|| configuredAsModel() == 66)
			{
				eb1tg = makemodelboxStyleE1(
					frases,
					66,
					configuredAsModel() == 66,
					"PIXCI\u00AE EB1tg",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = eb1tg;
			}

			// Configure for PIXCI(R) EB1miniTg series as submodel.
			MuiBoxN eb1miniTg = null;
			if (showAllModels
				|| configuredAsModel() == 81)
			{
				eb1miniTg = makemodelboxStyleE1(
					frases,
					81,
					configuredAsModel() == 81,
					"PIXCI\u00AE EB1miniTg",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = eb1miniTg;
			}

			// Configure for PIXCI(R) EB1G2 series as submodel.
			MuiBoxN eb1g2 = null;
			if (showAllModels
				|| configuredAsModel() == 79)
			{
				eb1g2 = makemodelboxStyleE1(
					frases,
					79,
					configuredAsModel() == 79,
					"PIXCI\u00AE EB1G2",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = eb1g2;
			}

			// Configure for PIXCI(R) EB1G2-PoCL series as submodel.
			MuiBoxN eb1g2pocl = null;
			if (showAllModels
				|| configuredAsModel() == 80)
			{
				eb1g2pocl = makemodelboxStyleE1(
					frases,
					80,
					configuredAsModel() == 80,
					"PIXCI\u00AE EB1G2-PoCL",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = eb1g2pocl;
			}

			// Configure for PIXCI(R) EB1-PoCL series as submodel.
			MuiBoxN eb1pocl = null;
			if (showAllModels
				|| configuredAsModel() == 39)
			{
				eb1pocl = makemodelboxStyleE1(
					frases,
					39,
					configuredAsModel() == 39,
					"PIXCI\u00AE EB1-PoCL",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = eb1pocl;
			}

			// Configure for PIXCI(R) EB1mini series as submodel.
			MuiBoxN eb1mini = null;
			if (showAllModels
				|| configuredAsModel() == 60)
			{
				eb1mini = makemodelboxStyleE1(
					frases,
					60,
					configuredAsModel() == 60,
					"PIXCI\u00AE EB1mini",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = eb1mini;
			}

			// Configure for PIXCI(R) EB1mini/NG series as submodel.
			MuiBoxN eb1miniNG = null;
			if (showAllModels
				|| configuredAsModel() == 65)
			{
				eb1miniNG = makemodelboxStyleE1(
					frases,
					65,
					configuredAsModel() == 65,
					"PIXCI\u00AE EB1mini/NG",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = eb1miniNG;
			}

			// Configure for PIXCI(R) miniH2B series as submodel.
			MuiBoxN miniH2B = null;
			if (showAllModels
				|| configuredAsModel() == 77)
			{
				miniH2B = makemodelboxStyleE1(
					frases,
					77,
					configuredAsModel() == 77,
					"PIXCI\u00AE miniH2B",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = miniH2B;
			}

			// Configure for PIXCI(R) miniH2F series as submodel.
			MuiBoxN miniH2F = null;
			if (showAllModels
				|| configuredAsModel() == 78)
			{
				miniH2F = makemodelboxStyleE1(
					frases,
					78,
					configuredAsModel() == 78,
					"PIXCI\u00AE miniH2F",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = miniH2F;
			}

			// Configure for PIXCI(R) miniH2x4F series as submodel.
			MuiBoxN miniH2x4F = null;
			if (showAllModels
				|| configuredAsModel() == 82)
			{
				miniH2x4F = makemodelboxStyleE1(
					frases,
					82,
					configuredAsModel() == 82,
					"PIXCI\u00AE miniH2x4F",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = miniH2x4F;
			}

			// Configure for PIXCI(R) mf2280 series as submodel.
			MuiBoxN mf2280fg = null;
			if (showAllModels
				|| configuredAsModel() == 83)
			{
				mf2280fg = makemodelboxStyleE1(
					frases,
					83,
					configuredAsModel() == 83,
					"PIXCI\u00AE mf2280",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = mf2280fg;
			}

			// Configure for PIXCI(R) E1/AA series as submodel.
			MuiBoxN e1aa = null;
			if (showAllModels
				|| configuredAsModel() == 24)
			{
				e1aa = makemodelboxStyleE1(
					frases,
					24,
					configuredAsModel() == 24,
					"PIXCI\u00AE E1/AA",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = e1aa;
			}

			// Configure for PIXCI(R) EL1/AA series as submodel.
			MuiBoxN el1aa = null;
			if (showAllModels
				|| configuredAsModel() == 31)
			{
				el1aa = makemodelboxStyleE1(
					frases,
					31,
					configuredAsModel() == 31,
					"PIXCI\u00AE EL1/AA",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = el1aa;
			}

			// Configure for PIXCI(R) EL1/IR series as submodel.
			MuiBoxN el1ir = null;
			if (showAllModels
				|| configuredAsModel() == 32)
			{
				el1ir = makemodelboxStyleE1(
					frases,
					32,
					configuredAsModel() == 32,
					"PIXCI\u00AE EL1/IR",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = el1ir;
			}

			// Configure for PIXCI(R) E1DB series as submodel.
			MuiBoxN e1db = null;
			if (showAllModels
				|| configuredAsModel() == 21)
			{
				e1db = makemodelboxStyleE1(
					frases,
					21,
					configuredAsModel() == 21,
					"PIXCI\u00AE E1DB",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = e1db;
			}

			// Configure for PIXCI(R) EL1DB series as submodel.
			MuiBoxN el1db = null;
			// Codes 29 and 72 both get the EL1DB box, which is built under code 29.
			if (showAllModels
				|| configuredAsModel() == 29
				|| configuredAsModel() == 72)
			{
				el1db = makemodelboxStyleE1(
					frases,
					29,
					configuredAsModel() == 29,
					"PIXCI\u00AE EL1DB",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = el1db;
			}

			// Configure for PIXCI(R) EL1DB/IR series as submodel.
			MuiBoxN el1dbir = null;
			if (showAllModels
				|| configuredAsModel() == 33)
			{
				el1dbir = makemodelboxStyleE1(
					frases,
					33,
					configuredAsModel() == 33,
					"PIXCI\u00AE EL1DB/IR",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = el1dbir;
			}

			// Configure for PIXCI(R) E4DB series as submodel.
			MuiBoxN e4db = null;
			// Codes 27 and 69 both get the E4DB box, which is built under code 27.
			if (showAllModels
				|| configuredAsModel() == 27
				|| configuredAsModel() == 69)
			{
				e4db = makemodelboxStyleE1(
					frases,
					27,
					configuredAsModel() == 27,
					"PIXCI\u00AE E4DB",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = e4db;
			}

			// Configure for PIXCI(R) E8DB series as submodel.
			MuiBoxN e8db = null;
			if (showAllModels
				|| configuredAsModel() == 49)
			{
				e8db = makemodelboxStyleE1(
					frases,
					49,
					configuredAsModel() == 49,
					"PIXCI\u00AE E8DB",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = e8db;
			}

			// Configure for PIXCI(R) E104x4-2f series as submodel.
			MuiBoxN e104x42f = null;
			if (showAllModels
				|| configuredAsModel() == 54)
			{
				e104x42f = makemodelboxStyleE1(
					frases,
					54,
					configuredAsModel() == 54,
					"PIXCI\u00AE e104x4-2f",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = e104x42f;
			}

			// Configure for PIXCI(R) E104x4-4b series as submodel.
			MuiBoxN e104x44b = null;
			if (showAllModels
				|| configuredAsModel() == 56)
			{
				e104x44b = makemodelboxStyleE1(
					frases,
					56,
					configuredAsModel() == 56,
					"PIXCI\u00AE e104x4-4b",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = e104x44b;
			}

			// Configure for PIXCI(R) E104x4-f2b(f) series as submodel.
			MuiBoxN e104x4f2bf = null;
			if (showAllModels
				|| configuredAsModel() == 57)
			{
				e104x4f2bf = makemodelboxStyleE1(
					frases,
					57,
					configuredAsModel() == 57,
					"PIXCI\u00AE e104x4-f2b(f)",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = e104x4f2bf;
			}

			// Configure for PIXCI(R) E104x4-f2b(b) series as submodel.
			MuiBoxN e104x4f2bb = null;
			if (showAllModels
				|| configuredAsModel() == 58)
			{
				e104x4f2bb = makemodelboxStyleE1(
					frases,
					58,
					configuredAsModel() == 58,
					"PIXCI\u00AE e104x4-f2b(b)",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = e104x4f2bb;
			}

			// Configure for PIXCI(R) E4G2-2F series as submodel.
			MuiBoxN e4g2x4_2F = null;
			if (showAllModels
				|| configuredAsModel() == 61)
			{
				e4g2x4_2F = makemodelboxStyleE1(
					frases,
					61,
					configuredAsModel() == 61,
					"PIXCI\u00AE E4G2-2F",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = e4g2x4_2F;
			}

			// Configure for PIXCI(R) E4G2-4B series as submodel.
			MuiBoxN e4g2x4_4B = null;
			if (showAllModels
				|| configuredAsModel() == 62)
			{
				e4g2x4_4B = makemodelboxStyleE1(
					frases,
					62,
					configuredAsModel() == 62,
					"PIXCI\u00AE E4G2-4B",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = e4g2x4_4B;
			}

			// Configure for PIXCI(R) E4G2-F2B(f) series as submodel.
			MuiBoxN e4g2x4_f2b_f = null;
			if (showAllModels
				|| configuredAsModel() == 64)
			{
				e4g2x4_f2b_f = makemodelboxStyleE1(
					frases,
					64,
					configuredAsModel() == 64,
					"PIXCI\u00AE E4G2-F2B(f)",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = e4g2x4_f2b_f;
			}

			// Configure for PIXCI(R) E4G2-F2B(b) series as submodel.
			MuiBoxN e4g2x4_f2b_b = null;
			if (showAllModels
				|| configuredAsModel() == 63)
			{
				e4g2x4_f2b_b = makemodelboxStyleE1(
					frases,
					63,
					configuredAsModel() == 63,
					"PIXCI\u00AE E4G2-F2B(b)",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = e4g2x4_f2b_b;
			}

			// Configure for PIXCI(R) E4TX2-2F series as submodel.
			MuiBoxN e4tx2x4_2F = null;
			if (showAllModels
				|| configuredAsModel() == 73)
			{
				e4tx2x4_2F = makemodelboxStyleE1(
					frases,
					73,
					configuredAsModel() == 73,
					"PIXCI\u00AE E4TX2-2F",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = e4tx2x4_2F;
			}

			// Configure for PIXCI(R) E4TX2-4B series as submodel.
			MuiBoxN e4tx2x4_4B = null;
			if (showAllModels
				|| configuredAsModel() == 74)
			{
				e4tx2x4_4B = makemodelboxStyleE1(
					frases,
					74,
					configuredAsModel() == 74,
					"PIXCI\u00AE E4TX2-4B",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = e4tx2x4_4B;
			}

			// Configure for PIXCI(R) E4TX2-F2B(f) series as submodel.
			MuiBoxN e4tx2x4_f2b_f = null;
			if (showAllModels
				|| configuredAsModel() == 76)
			{
				e4tx2x4_f2b_f = makemodelboxStyleE1(
					frases,
					76,
					configuredAsModel() == 76,
					"PIXCI\u00AE E4TX2-F2B(f)",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = e4tx2x4_f2b_f;
			}

			// Configure for PIXCI(R) E4TX2-F2B(b) series as submodel.
			MuiBoxN e4tx2x4_f2b_b = null;
			if (showAllModels
				|| configuredAsModel() == 75)
			{
				e4tx2x4_f2b_b = makemodelboxStyleE1(
					frases,
					75,
					configuredAsModel() == 75,
					"PIXCI\u00AE E4TX2-F2B(b)",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = e4tx2x4_f2b_b;
			}

			// Configure for PIXCI(R) E1DB/AA series as submodel.
			MuiBoxN e1dbaa = null;
			if (showAllModels
				|| configuredAsModel() == 25)
			{
				e1dbaa = makemodelboxStyleE1(
					frases,
					25,
					configuredAsModel() == 25,
					"PIXCI\u00AE E1DB/AA",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = e1dbaa;
			}

			// Configure for PIXCI(R) E4 series as submodel.
			MuiBoxN e4 = null;
			// Codes 23 and 68 both get the E4 box, which is built under code 23.
			if (showAllModels
				|| configuredAsModel() == 23
				|| configuredAsModel() == 68)
			{
				e4 = makemodelboxStyleE1(
					frases,
					23,
					configuredAsModel() == 23,
					"PIXCI\u00AE E4",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = e4;
			}

			// Configure for PIXCI(R) E8 series as submodel.
			MuiBoxN e8 = null;
			if (showAllModels
				|| configuredAsModel() == 48)
			{
				e8 = makemodelboxStyleE1(
					frases,
					48,
					configuredAsModel() == 48,
					"PIXCI\u00AE E8",
					strConfigureSwCameraFmt,
					strConfigureAsSubmodel,
					117,
					prefix);
				sworks1 = e8;
			}

			// Have something to display.
			swingSetLayout(new BorderLayout());
			// The model box sits at the top in both branches below. The model-specific boxes go
			// below it, or into a card list in the centre.
			swingAdd(
				"North",
				new MuiBorderPanel(null, null, pxmodelbox,
					null, new Label("")));

			// If exactly one model box was built, show it directly.
			if ((sv2 != null ? 1 : 0)
				+ (sv3 != null ? 1 : 0)
				+ (sv4 != null ? 1 : 0)
				+ (sv5 != null ? 1 : 0)
				+ (sv7 != null ? 1 : 0)
				+ (sv8 != null ? 1 : 0)
				+ (d != null ? 1 : 0)
				+ (dA != null ? 1 : 0)
				+ (a310 != null ? 1 : 0)
				+ (a110 != null ? 1 : 0)
				+ (a1107I1O != null ? 1 : 0)
				+ (d2x != null ? 1 : 0)
				+ (l2x != null ? 1 : 0)
				+ (cl1 != null ? 1 : 0)
				+ (cl1aa != null ? 1 : 0)
				+ (cl2 != null ? 1 : 0)
				+ (e1 != null ? 1 : 0)
				+ (el1 != null ? 1 : 0)
				+ (els2 != null ? 1 : 0)
				+ (e8cam != null ? 1 : 0)
				+ (ec1 != null ? 1 : 0)
				+ (ec1uis != null ? 1 : 0)
				+ (ecb1 != null ? 1 : 0)
				+ (ecb2 != null ? 1 : 0)
				+ (ecb134 != null ? 1 : 0)
				+ (eb1 != null ? 1 : 0)
				+ (eb1tg != null ? 1 : 0)
				+ (eb1miniTg != null ? 1 : 0)
				+ (eb1g2 != null ? 1 : 0)
				+ (eb1g2pocl != null ? 1 : 0)
				+ (eb1pocl != null ? 1 : 0)
				+ (eb1mini != null ? 1 : 0)
				+ (eb1miniNG != null ? 1 : 0)
				+ (miniH2B != null ? 1 : 0)
				+ (miniH2F != null ? 1 : 0)
				+ (miniH2x4F != null ? 1 : 0)
				+ (mf2280fg != null ? 1 : 0)
				+ (e1aa != null ? 1 : 0)
				+ (el1aa != null ? 1 : 0)
				+ (el1ir != null ? 1 : 0)
				+ (e4 != null ? 1 : 0)
				+ (e8 != null ? 1 : 0)
				+ (e1db != null ? 1 : 0)
				+ (el1db != null ? 1 : 0)
				+ (el1dbir != null ? 1 : 0)
				+ (e4db != null ? 1 : 0)
				+ (e8db != null ? 1 : 0)
				+ (e104x42f != null ? 1 : 0)
				+ (e104x44b != null ? 1 : 0)
				+ (e104x4f2bf != null ? 1 : 0)
				+ (e104x4f2bb != null ? 1 : 0)
				+ (e4g2x4_2F != null ? 1 : 0)
				+ (e4g2x4_4B != null ? 1 : 0)
				+ (e4g2x4_f2b_f != null ? 1 : 0)
				+ (e4g2x4_f2b_b != null ? 1 : 0)
				+ (e4tx2x4_2F != null ? 1 : 0)
				+ (e4tx2x4_4B != null ? 1 : 0)
				+ (e4tx2x4_f2b_f != null ? 1 : 0)
				+ (e4tx2x4_f2b_b != null ? 1 : 0)
				+ (e1dbaa != null ? 1 : 0)
				+ (cl3sd != null ? 1 : 0)
				+ (hdcamCL3SD != null ? 1 : 0)
				+ (si1 != null ? 1 : 0)
				+ (si2 != null ? 1 : 0)
				+ (si2iu != null ? 1 : 0)
				+ (si4a != null ? 1 : 0)
				+ (si4b != null ? 1 : 0)
				+ (si != null ? 1 : 0)
				+ (siiu != null ? 1 : 0)
				+ (si4iu != null ? 1 : 0)
				== 1
				)
				{
				// sworks1 is whatever box was assigned to it last. This branch adds only that box
				// and builds no card list.
				add("South", sworks1);
				}

			// Select among alternate models.
			else
				{
				// One card per model box.
				MuiCard submodellist = new MuiCard();
				// configuredAsModel() is read once here. Each card's flag is true only for the
				// card of the configured model. Several codes share one card: 5, 6 and 8; 23 and
				// 68; 27 and 69; 26 and 71; 29 and 72.
				int curmod = configuredAsModel();
				// Cards are added in their own order, which differs from the order in which the
				// boxes were built. Only boxes that were built get a card.
				if (dA != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE A",
						dA, curmod == 7);
					}
				if (a110 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE A110",
						a110, curmod == 59);
					}
				if (a1107I1O != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE A110/7I1O",
						a1107I1O, curmod == 70);
					}
				if (a310 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE A310",
						a310, curmod == 47);
					}
				if (cl1 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE CL1",
						cl1, curmod == 14);
					}
				if (cl2 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE CL2",
						cl2, curmod == 17);
					}
				if (cl3sd != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE CL3SD",
						cl3sd, curmod == 16);
					}
				if (d != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE D/D24/D32",
						d, curmod == 5
							|| curmod == 8
							|| curmod == 6);
					}
				if (d2x != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE D2X",
						d2x, curmod == 11);
					}
				if (d3x != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE D3X",
						d3x, curmod == 15);
					}
				if (d3xe != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE D3XE",
						d3xe, curmod == 52);
					}
				if (tx1 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE TNTX1",
						tx1, curmod == 55);
					}
				if (e1 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E1",
						e1, curmod == 20);
					}
				if (e1db != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E1DB",
						e1db, curmod == 21);
					}
				if (e4 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E4",
						e4, curmod == 23
							|| curmod == 68);
					}
				if (e4db != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E4DB",
						e4db, curmod == 27
							|| curmod == 69);
					}
				if (e8 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E8",
						e8, curmod == 48);
					}
				if (e8cam != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E8CAM",
						e8cam, curmod == 50);
					}
				if (e8db != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E8DB",
						e8db, curmod == 49);
					}
				if (e104x42f != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE e104x4-2f",
						e104x42f, curmod == 54);
					}
				if (e104x44b != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE e104x4-4b",
						e104x44b, curmod == 56);
					}
				if (e104x4f2bf != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE e104x4-f2b(f)",
						e104x4f2bf, curmod == 57);
					}
				if (e104x4f2bb != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE e104x4-f2b(b)",
						e104x4f2bb, curmod == 58);
					}
				if (e4g2x4_2F != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E4G2-2F",
						e4g2x4_2F, curmod == 61);
					}
				if (e4g2x4_4B != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E4G2-4B",
						e4g2x4_4B, curmod == 62);
					}
				if (e4g2x4_f2b_f != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E4G2-F2B(f)",
						e4g2x4_f2b_f, curmod == 64);
					}
				if (e4g2x4_f2b_b != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E4G2-F2B(b)",
						e4g2x4_f2b_b, curmod == 63);
					}
				if (e4tx2x4_2F != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E4TX2-2F",
						e4tx2x4_2F, curmod == 73);
					}
				if (e4tx2x4_4B != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E4TX2-4B",
						e4tx2x4_4B, curmod == 74);
					}
				if (e4tx2x4_f2b_f != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E4TX2-F2B(f)",
						e4tx2x4_f2b_f, curmod == 76);
					}
				if (e4tx2x4_f2b_b != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E4TX2-F2B(b)",
						e4tx2x4_f2b_b, curmod == 75);
					}
				if (eb1 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE EB1",
						eb1, curmod == 38);
					}
				if (eb1g2 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE EB1G2",
						eb1g2, curmod == 79);
					}
				if (eb1g2pocl != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE EB1G2-PoCL",
						eb1g2pocl, curmod == 80);
					}
				if (eb1tg != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE EB1tg",
						eb1tg, curmod == 66);
					}
				if (eb1miniTg != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE EB1MINITG",
						eb1miniTg, curmod == 81);
					}
				if (eb1pocl != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE EB1-PoCL",
						eb1pocl, curmod == 39);
					}
				if (eb1mini != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE EB1mini",
						eb1mini, curmod == 60);
					}
				if (eb1miniNG != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE EB1mini/NG",
						eb1miniNG, curmod == 65);
					}
				if (miniH2B != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE miniH2B",
						miniH2B, curmod == 77);
					}
				if (miniH2F != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE miniH2F",
						miniH2F, curmod == 78);
					}
				if (miniH2x4F != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE miniH2x4F",
						miniH2x4F, curmod == 82);
					}
				if (mf2280fg != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE mf2280",
						mf2280fg, curmod == 83);
					}
				if (ec1 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE EC1",
						ec1, curmod == 28);
					}
				if (ec1uis != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE EC1/UIS",
						ec1uis, curmod == 51);
					}
				if (ecb1 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE ECB1",
						ecb1, curmod == 37);
					}
				if (ecb134 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE ECB1-34",
						ecb134, curmod == 41);
					}
				if (ecb2 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE ECB2",
						ecb2, curmod == 42);
					}
				if (el1 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE EL1",
						el1, curmod == 26
							|| curmod == 71);
					}
				if (el1db != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE EL1DB",
						el1db, curmod == 29
							|| curmod == 72);
					}
				if (els2 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE ELS2",
						els2, curmod == 46);
					}
				if (si != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE SI",
						si, curmod == 18);
					}
				if (si1 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE SI1",
						si1, curmod == 40);
					}
				if (si2 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE SI2",
						si2, curmod == 43);
					}
				if (si4a != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE SI4a",
						si4a, curmod == 34);
					}
				if (si4b != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE SI4b",
						si4b, curmod == 67);
					}
				if (sv2 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE SV2",
						sv2, curmod == 1);
					}
				if (sv3 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE SV3",
						sv3, curmod == 2);
					}
				if (sv4 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE SV4",
						sv4, curmod == 4);
					}
				if (sv5 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE SV5",
						sv5, curmod == 10);
					}
				if (sv6 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE SV6",
						sv6, curmod == 19);
					}
				if (sv7 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE SV7",
						sv7, curmod == 44);
					}
				if (sv8 != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE SV8",
						sv8, curmod == 53);
					}
				if (cl1aa != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE CL1/AA",
						cl1aa, curmod == 22);
					}
				if (l2xaa != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE D2X/AA",
						l2xaa, curmod == 30);
					}
				if (e1aa != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E1/AA",
						e1aa, curmod == 24);
					}
				if (e1dbaa != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE E1DB/AA",
						e1dbaa, curmod == 25);
					}
				if (el1aa != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE EL1/AA",
						el1aa, curmod == 31);
					}
				if (el1ir != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE EL1/IR",
						el1ir, curmod == 32);
					}
				if (el1dbir != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE EL1DB/IR",
						el1dbir, curmod == 33);
					}
				if (siiu != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE SI/IU",
						siiu, curmod == 35);
					}
				if (si2iu != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE SI2/IU",
						si2iu, curmod == 45);
					}
				if (si4iu != null) {
					submodellist.addCard(
						frases,
						"PIXCI\u00AE SI4/IU",
						si4iu, curmod == 36);
					}
				if (l2x != null) {
					submodellist.addCard(
						frases,
						"pixeLYNX(tm) D2X",
						l2x, curmod == 12);
					}
				if (hdcamCL3SD != null) {
					submodellist.addCard(
						frases,
						"Hi-Dcam\u00AEII CL3SD",
						hdcamCL3SD, curmod == 13);
					}

				// Put a box of configurables.
				add("Center",
					new MuiBox1(
						frases,
						"Configure",
						submodellist));
			}

			// Turn off options not applicable to current configuration.
			setMuiDisable();
		}

	}
}
