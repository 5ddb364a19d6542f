/**
* PIXCI specifies the frame grabber models, their submodels (cameras), subformats and video
* formats, and how to name them.
* <p>
* Model codes and names are those listed by XCLIBOpenDialog and PIXCIInfoDialog, and the buses
* those that XCLIBSubmodelInfoDialog filters on. A code, name, order code, FPGA code or manual
* that the program does not show is not known here: names, codes and URLs then come back
* empty, a manual URL as null, and an enumeration ends at once.
*/
class PIXCI
{

/**
 * The high byte of a camera (submodel) code is the manufacturer and the low byte the model. For
 * example, 0x0603 has manufacturer 0x0600 and model 0x0003; a bare manufacturer code such as
 * 0x0600 names no camera model.
 */
private static final int			CAMERA_MANUFACTURER_BITS = 0xFF00;

/**
 * With CAMERA_MANUFACTURER_BITS it covers only the low 16 bits, so both getters drop higher bits:
 * 0x10603 gives model 0x03 and manufacturer 0x0600.
 */
private static final int			CAMERA_MODEL_BITS = 0x00FF;

/**
 * Models by code, in the order enumModel gives them. Codes 6 and 8 belong to the D family with
 * code 5, and 68, 69, 71 and 72 are later revisions of 23, 27, 26 and 29.
 */
private static final int[]			models = new int[]
									{
										1, 2, 4, 5, 6, 7, 8, 10, 11, 12,
										13, 14, 15, 16, 17, 18, 19, 20, 21, 22,
										23, 24, 25, 26, 27, 28, 29, 30, 31, 32,
										33, 34, 35, 36, 37, 38, 39, 40, 41, 42,
										43, 44, 45, 46, 47, 48, 49, 50, 51, 52,
										53, 54, 55, 56, 57, 58, 59, 60, 61, 62,
										63, 64, 65, 66, 67, 68, 69, 70, 71, 72,
										73, 74, 75, 76, 77, 78, 79, 80, 81, 82,
										83
									};

/**
 * Models whose video setup dialog offers the camera panels of the submodels below.
 */
private static final int[]			cameraModels = new int[]
									{
										5, 6, 8, 11, 12, 14, 15, 17, 18, 20,
										21, 22, 23, 24, 25, 26, 27, 28, 29, 30,
										31, 32, 33, 34, 35, 36, 37, 38, 39, 40,
										41, 42, 43, 45, 46, 48, 49, 50, 51, 52,
										54, 55, 56, 57, 58, 60, 61, 62, 63, 64,
										65, 66, 67, 68, 69, 71, 72, 73, 74, 75,
										76, 77, 78, 79, 80, 81, 82, 83
									};

/**
 * The cameras that the video setup dialog names, for cameraModels. Entry 0 comes first and
 * has no name.
 */
private static final int[]			cameraSubmodels = new int[]
									{
										0,
										0x0201,
										0x0203,
										0x0603
									};

/**
 * The XCLIB video format names of the SV2 to SV6, after "default", which every model has.
 */
private static final String[]		svFormatNames = new String[]
									{
										"RS-170", "NTSC", "NTSC/YC", "CCIR", "PAL", "PAL/YC",
										"RS-170(SQR)", "NTSC(SQR)", "NTSC/YC(SQR)", "CCIR(SQR)",
										"PAL(SQR)", "PAL/YC(SQR)", "PAL(M)", "PAL(M)/YC",
										"PAL(N)", "PAL(N)/YC", "SECAM", "SECAM/YC",
										"PAL(N-COMBO)", "PAL(N-COMBO)/YC"
									};

/**
* Converts a model into a human-friendly model name.
* Calls modelName(model, 0).
*
* @param model specs the first of four numeric attribute fields
* @return the name, or "" for an unknown model
* @see #modelName(int, int)
*/
	public static String	modelName(int model)
	{
		// Flags 0 leaves forceD off, so codes 6 and 8 keep their own names, D32 and D24.
		return (modelName(model, 0));
	}

/**
* Converts a model into a human-friendly model name.
*
* @param model specs the first of four numeric attribute fields
* @param shortname else return a long name; there is one name per model, so it is the same
* @see #modelName(int, int)
*/
	public static String	modelName(
		int						model,
		boolean					shortname
		)
	{
		// shortname is not passed on; the call is identical to modelName(model, 0).
		return (modelName(model, 0));
	}

/**
* Converts a model into a human-friendly model name.
*
* @param model specs the first of four numeric attribute fields
* @param flags bit 1 (forceD) names the D24 and D32 by their family, the D; no other bit
* changes the name
* @return the name, or "" for an unknown model
*/
	public static String	modelName(
		int						model,
		int						flags
		)
	{
		// Only the flag with value 1 is tested, and the remap happens before the switch. So
		// modelName(6, 1) and modelName(8, 1) both return the D name of code 5, while modelName(6,
		// 0) returns the D32 name. Every other code is unchanged, whatever flags holds.
		if ((flags&1) != 0 && (model == 6 || model == 8))
			model = 5;

		// Codes with no case below, such as 3, 9, 0 or 84, keep this "" and return it.
		String					modelname = "";
		switch (model)
		{
		case 1:		modelname = "PIXCI\u00AE SV2";				break;
		case 2:		modelname = "PIXCI\u00AE SV3";				break;
		case 4:		modelname = "PIXCI\u00AE SV4";				break;
		case 5:		modelname = "PIXCI\u00AE D";				break;
		case 6:		modelname = "PIXCI\u00AE D32";				break;
		case 7:		modelname = "PIXCI\u00AE A";				break;
		case 8:		modelname = "PIXCI\u00AE D24";				break;
		case 10:	modelname = "PIXCI\u00AE SV5";				break;
		case 11:	modelname = "PIXCI\u00AE D2X";				break;
		case 12:	modelname = "pixeLYNX(tm) D2X";				break;
		case 13:	modelname = "Hi-Dcam\u00AEII CL3SD";		break;
		case 14:	modelname = "PIXCI\u00AE CL1";				break;
		case 15:	modelname = "PIXCI\u00AE D3X";				break;
		case 16:	modelname = "PIXCI\u00AE CL3SD";			break;
		case 17:	modelname = "PIXCI\u00AE CL2";				break;
		case 18:	modelname = "PIXCI\u00AE SI";				break;
		case 19:	modelname = "PIXCI\u00AE SV6";				break;
		case 20:	modelname = "PIXCI\u00AE E1";				break;
		case 21:	modelname = "PIXCI\u00AE E1DB";				break;
		case 22:	modelname = "PIXCI\u00AE CL1/AA";			break;
		// Fall-through gives 23 and 68 the same name. The pairs 27/69, 26/71 and 29/72 work the
		// same way, so a name alone cannot tell these revisions apart, though getBusName does.
		case 23:
		case 68:	modelname = "PIXCI\u00AE E4";				break;
		case 24:	modelname = "PIXCI\u00AE E1/AA";			break;
		case 25:	modelname = "PIXCI\u00AE E1DB/AA";			break;
		case 26:
		case 71:	modelname = "PIXCI\u00AE EL1";				break;
		case 27:
		case 69:	modelname = "PIXCI\u00AE E4DB";				break;
		case 28:	modelname = "PIXCI\u00AE EC1";				break;
		case 29:
		case 72:	modelname = "PIXCI\u00AE EL1DB";			break;
		case 30:	modelname = "pixeLYNX(tm) D2X/AA";			break;
		case 31:	modelname = "PIXCI\u00AE EL1/AA";			break;
		case 32:	modelname = "PIXCI\u00AE EL1/IR";			break;
		case 33:	modelname = "PIXCI\u00AE EL1DB/IR";			break;
		case 34:	modelname = "PIXCI\u00AE SI4a";				break;
		case 35:	modelname = "PIXCI\u00AE SI/IU";			break;
		case 36:	modelname = "PIXCI\u00AE SI4/IU";			break;
		case 37:	modelname = "PIXCI\u00AE ECB1";				break;
		case 38:	modelname = "PIXCI\u00AE EB1";				break;
		case 39:	modelname = "PIXCI\u00AE EB1-PoCL";			break;
		case 40:	modelname = "PIXCI\u00AE SI1";				break;
		case 41:	modelname = "PIXCI\u00AE ECB1-34";			break;
		case 42:	modelname = "PIXCI\u00AE ECB2";				break;
		case 43:	modelname = "PIXCI\u00AE SI2";				break;
		case 44:	modelname = "PIXCI\u00AE SV7";				break;
		case 45:	modelname = "PIXCI\u00AE SI2/IU";			break;
		case 46:	modelname = "PIXCI\u00AE ELS2";				break;
		case 47:	modelname = "PIXCI\u00AE A310";				break;
		case 48:	modelname = "PIXCI\u00AE E8";				break;
		case 49:	modelname = "PIXCI\u00AE E8DB";				break;
		case 50:	modelname = "PIXCI\u00AE E8CAM";			break;
		case 51:	modelname = "PIXCI\u00AE EC1/UIS";			break;
		case 52:	modelname = "PIXCI\u00AE D3XE";				break;
		case 53:	modelname = "PIXCI\u00AE SV8";				break;
		case 54:	modelname = "PIXCI\u00AE e104x4-2f";		break;
		case 55:	modelname = "PIXCI\u00AE TNTX1";			break;
		case 56:	modelname = "PIXCI\u00AE e104x4-4b";		break;
		case 57:	modelname = "PIXCI\u00AE e104x4-f2b(f)";	break;
		case 58:	modelname = "PIXCI\u00AE e104x4-f2b(b)";	break;
		case 59:	modelname = "PIXCI\u00AE A110";				break;
		case 60:	modelname = "PIXCI\u00AE EB1mini";			break;
		case 61:	modelname = "PIXCI\u00AE E4G2-2F";			break;
		case 62:	modelname = "PIXCI\u00AE E4G2-4B";			break;
		case 63:	modelname = "PIXCI\u00AE E4G2-F2B(b)";		break;
		case 64:	modelname = "PIXCI\u00AE E4G2-F2B(f)";		break;
		case 65:	modelname = "PIXCI\u00AE EB1mini/NG";		break;
		case 66:	modelname = "PIXCI\u00AE EB1tg";			break;
		case 67:	modelname = "PIXCI\u00AE SI4b";				break;
		case 70:	modelname = "PIXCI\u00AE A110/7I1O";		break;
		case 73:	modelname = "PIXCI\u00AE E4TX2-2F";			break;
		case 74:	modelname = "PIXCI\u00AE E4TX2-4B";			break;
		case 75:	modelname = "PIXCI\u00AE E4TX2-F2B(b)";		break;
		case 76:	modelname = "PIXCI\u00AE E4TX2-F2B(f)";		break;
		case 77:	modelname = "PIXCI\u00AE miniH2B";			break;
		case 78:	modelname = "PIXCI\u00AE miniH2F";			break;
		case 79:	modelname = "PIXCI\u00AE EB1G2";			break;
		case 80:	modelname = "PIXCI\u00AE EB1G2-PoCL";		break;
		case 81:	modelname = "PIXCI\u00AE EB1miniTg";		break;
		case 82:	modelname = "PIXCI\u00AE miniH2x4F";		break;
		case 83:	modelname = "PIXCI\u00AE mf2280";			break;
		}
		return (modelname);
	}

/**
* The model name in its display form; the names already carry their marks.
*
* @param model specs the first of four numeric attribute fields
* @see #modelName(int)
*/
	public static String	modelNameDecorated(int model)
	{
		// Returns modelName(model) as is, with flags 0.
		return (modelName(model));
	}

/**
* Converts a submodel into a human-friendly submodel name.
* Calls submodelName(model, submodel, false, false).
*
* @param model specs the first of four numeric attribute fields
* @param submodel specs the second of four numeric attribute fields
* @see #submodelName(int,int,boolean,boolean,boolean)
*/
	public static String	submodelName(
		int						model,
		int						submodel
		)
	{
		// All three options are false. The five-argument form ignores them anyway, so the result
		// depends only on model and submodel.
		return (submodelName(model, submodel, false, false, false));
	}

/**
* Converts a submodel into a human-friendly submodel name.
* Calls submodelName(model, submodel, shortname, option2, false).
*
* @see #submodelName(int,int,boolean,boolean,boolean)
*/
	public static String	submodelName(
		int						model,
		int						submodel,
		boolean					shortname,
		boolean					option2
		)
	{
		// option3 is fixed at false.
		return (submodelName(model, submodel, shortname, option2, false));
	}

/**
* Converts a submodel into a human-friendly submodel name.
* A camera has one name here, so shortname and the options, which pick among forms of a
* name, do not change it.
*
* @param model specs the first of four numeric attribute fields
* @param submodel specs the second of four numeric attribute fields
* @return the name, or "" for an unknown model or submodel
* @see #modelName(int)
*/
	public static String	submodelName(
		int						model,
		int						submodel,
		boolean					shortname,
		boolean					option2,
		boolean					option3
		)
	{
		String					subname = "";

		// Camera names are given only for models in cameraModels; for model 7, submodel 0x0201
		// still yields "".
		if (isCameraModel(model))
		{
			// The names that XCLIBVideoSetupDialog gives the camera panels of these codes.
			switch (submodel)
			{
			// 0x0201 and 0x0203 share manufacturer bits 0x0200 and differ only in model bits, 0x01
			// and 0x03.
			case 0x0201:
				subname = "KP-F100";
				break;
			case 0x0203:
				subname = "KP-F100C";
				break;
			case 0x0603:
				subname = "TM1000";
				break;
			}
		}
		// Submodel 0 and any unmatched code reach here with "".
		return (subname);
	}

/**
* The submodel name in its display form.
*
* @see #submodelName(int,int,boolean,boolean)
*/
	public static String	submodelNameDecorated(
		int						model,
		int						submodel,
		boolean					shortname,
		boolean					option2
		)
	{
		// Adds nothing to submodelName; the decorated and plain forms are equal.
		return (submodelName(model, submodel, shortname, option2));
	}

/**
* Converts a subformat into a human-friendly name.
*
* @param model specs the first of four numeric attribute fields
* @param submodel specs the second of four numeric attribute fields
* @param subformat specs the third of four numeric attribute fields
* @return the name, or "" where none is known
*/
	public static String	subformatName(
		int						model,
		int						submodel,
		int						subformat
		)
	{
		// No subformat is named.
		return ("");
	}

/**
* The subformat name in its display form.
*
* @see #subformatName(int,int,int)
*/
	public static String	subformatNameDecorated(
		int						model,
		int						submodel,
		int						subformat
		)
	{
		// Equal to subformatName, so "" for every input.
		return (subformatName(model, submodel, subformat));
	}

/**
* Enumerates the models that are recognized.
*
* @param k [0, n-1]
* @return model (-1 means bad k)
* @see #enumSubmodel
*/
	public static int		enumModel(int k)
	{
		// models has 81 entries, so k runs from 0 to 80. enumModel(0) is 1, enumModel(3) is 5,
		// enumModel(80) is 83 and enumModel(81) is -1. Codes 3 and 9 never appear.
		if (k < 0 || k >= models.length)
			return (-1);
		return (models[k]);
	}

/**
* Enumerates the SILICON VIDEO cameras of the PIXCI SI (model 18) that have a manual of their
* own; see manualSVURL.
*
* @param k [0, n-1]
* @return a submodel (-1 means bad k)
*/
	public static int		enumSVModel(int k)
	{
		// No such manual is known, so there is none to enumerate.
		return (-1);
	}

/**
* Using listSubmodel(model)
* enumerates the submodels that are recognized.
*
* @param k [0, n-1]
* @return a submodel (-1 means bad k)
*/
	public static int		enumSubmodel(int model, int k)
	{
		// The list is rebuilt on every call. For a camera model, k = 3 gives 0x0603 and k = 4
		// gives -1; for any other model, only k = 0 gives a submodel, 0.
		int[]					submodels = listSubmodel(model);
		if (k < 0 || k >= submodels.length)
			return (-1);
		return (submodels[k]);
	}

/**
* Lists the submodels that are recognized.
*
* @param model specs the first of the four numeric attribute fields
* @return numeric submodels, entry 0 first
*/
	public static int[]		listSubmodel(int model)
	{
		// Returning a clone means a caller who edits the array cannot change the shared table that
		// later calls read.
		if (isCameraModel(model))
			return cameraSubmodels.clone();
		// Models outside cameraModels, unknown codes included, get the single submodel 0.
		return (new int[] { 0 });
	}

/**
* Lists the submodels that are recognized.
* There is one list per model, so all does not change it.
*
* @param model specs the first of the four numeric attribute fields
* @return numeric submodels, entry 0 first
*/
	public static int[]		listSubmodel(
		int						model,
		boolean					all
		)
	{
		// all is ignored, so both overloads return equal lists.
		return (listSubmodel(model));
	}

/**
* Enumerates the subformats of a submodel. Every model and submodel has subformat 0.
*
* @param k [0, n-1]
* @return a subformat (-1 means bad k)
*/
	public static int		enumSubformat(
		int						model,
		int						submodel,
		int						k
		)
	{
		// Only k = 0 succeeds, for any model or submodel.
		return (k == 0 ? 0 : -1);
	}

/**
* Enumerates the XCLIB video format names that a model accepts. "default" comes first; the
* SV2 to SV6 also accept the video standards of Kxcsv2formatStdPanel.
*
* @param model specs the first of the four numeric attribute fields, or -1 for none
* @param k [0, n-1]
* @return a format name (null means bad k)
*/
	public static String	enumXclibFormatNames(
		int						model,
		int						k
		)
	{
		// This is checked before the model, so k = 0 gives "default" even for model -1 or an
		// unknown code.
		if (k == 0)
			return ("default");
		switch (model)
		{
		// These are the codes that modelName names SV2, SV3, SV4, SV5 and SV6.
		case 1:
		case 2:
		case 4:
		case 10:
		case 19:
			// svFormatNames has 20 names, so k = 1 gives "RS-170", k = 20 gives "PAL(N-COMBO)/YC"
			// and k = 21 falls through to null. The k > 0 test turns a negative k into null too.
			if (k > 0 && k <= svFormatNames.length)
				return (svFormatNames[k-1]);
			break;
		}
		// Every other model ends its list after "default", at k = 1.
		return (null);
	}

/**
* @param model specs the first of the four numeric attribute fields
* @param submodel specs the second of the four numeric attribute fields
* @param subformat specs the third of the four numeric attribute fields
* @return the XCLIB video format name, or "" for the library's default
*/
	public static String	videoFormatName(
		int						model,
		int						submodel,
		int						subformat
		)
	{
		// The result is "" for every combination of codes.
		return ("");
	}

/**
* @param model specs the first of the four numeric attribute fields
* @param submodel specs the second of the four numeric attribute fields
* @return the FPGA code the submodel needs, or "" where none is known
*/
	public static String	fpgaCode(
		int						model,
		int						submodel
		)
	{
		return ("");
	}

/**
* @param model specs the first of the four numeric attribute fields
* @param cameraCode specs the second of the four numeric attribute fields
* @return cameraCode without the manufacturer bits
*/
	public static int		getCameraModel(
		int						model,
		int						cameraCode
		)
	{
		// model is ignored; 0x0603 gives 0x03 and 0x0600 gives 0.
		return (cameraCode&CAMERA_MODEL_BITS);
	}

/**
* @param model specs the first of the four numeric attribute fields
* @param cameraCode specs the second of the four numeric attribute fields
* @return the manufacturer bits of cameraCode
*/
	public static int		getCameraManufacturer(
		int						model,
		int						cameraCode
		)
	{
		// model is ignored; 0x0603 gives 0x0600 and 0x0003 gives 0.
		return (cameraCode&CAMERA_MANUFACTURER_BITS);
	}

/**
* @return whether cameraCode names a manufacturer
*/
	public static boolean	isCameraManufacturerSpecified(
		int						model,
		int						cameraCode
		)
	{
		// So 0x0003 answers false and 0x0600 answers true, for any model.
		return (getCameraManufacturer(model, cameraCode) != 0);
	}

/**
* @return whether cameraCode names a camera model, not just a manufacturer or nothing
*/
	public static boolean	isCameraModelSpecified(
		int						model,
		int						cameraCode
		)
	{
		// 0x0600 and 0 answer false; 0x0603 answers true.
		return (getCameraModel(model, cameraCode) != 0);
	}

/**
* @param model specs the first of the four numeric attribute fields
* @return the bus or interface the model is built for, or "" for an unknown model
*/
	public static String	getBusName(int model)
	{
		// Every code in models has a case below, so "" comes back only for codes that enumModel
		// never gives, such as 3 and 9.
		String					bus = "";
		switch (model)
		{
		case 1: case 2: case 4: case 5: case 6: case 7: case 8: case 10: case 11: case 12:
		case 13: case 14: case 15: case 16: case 18: case 19: case 22: case 30: case 35:
			bus = "PCI 32 Bit";
			break;
		case 17:
			bus = "PCI 64 Bit";
			break;
		case 20: case 21: case 24: case 25: case 26: case 29: case 31: case 32: case 33:
		case 38: case 39: case 40: case 43: case 44: case 45: case 46: case 52: case 53:
		case 55: case 59: case 66: case 70: case 81:
			bus = "PCI Express x1";
			break;
		case 23: case 27: case 34: case 36: case 47: case 67:
			bus = "PCI Express x4";
			break;
		case 28: case 37: case 41: case 42: case 51:
			bus = "Express Card (PCI Express x1)";
			break;
		case 48: case 49: case 50:
			bus = "PCI Express x8";
			break;
		case 54: case 56: case 57: case 58:
			bus = "PCIe/104 x4";
			break;
		case 60: case 65:
			bus = "PCI Express Mini x1";
			break;
		// 68 and 69 are x4 Gen 2 where 23 and 27 are plain x4, and 71 and 72 are x1 Gen 2 where 26
		// and 29 are x1. So the bus separates revisions that modelName names alike.
		case 61: case 62: case 63: case 64: case 68: case 69: case 73: case 74: case 75:
		case 76:
			bus = "PCI Express x4 Gen 2";
			break;
		case 71: case 72: case 79: case 80:
			bus = "PCI Express x1 Gen 2";
			break;
		case 77: case 78:
			// The alternatives come back as one comma-separated string, not as separate values.
			bus = "PCI Express Mini x1 Gen 2, M.2 E-key PCIe x1 or M.2 M-key PCIe x4";
			break;
		case 82: case 83:
			bus = "M.2 M-key PCIe x4";
			break;
		}
		return (bus);
	}

/**
* @param model specs the first of the four numeric attribute fields
* @param submodel specs the second of the four numeric attribute fields
* @return the board's order code, or "" where none is known
*/
	public static String	submodelOrderCode(
		int						model,
		int						submodel
		)
	{
		// "" for every model and submodel.
		return ("");
	}

/**
* @param model specs the first of the four numeric attribute fields
* @param submodel specs the second of the four numeric attribute fields
* @return the order code of the submodel's camera, or "" where none is known
*/
	public static String	submodelsCameraOrderCode(
		int						model,
		int						submodel
		)
	{
		return ("");
	}

/**
* An order code ending in this flag is not to be linked to a price list.
*/
	public static String	orderCodeFlagND()
	{
		// The three flag methods differ only in the letters returned; each returns a fixed
		// two-letter suffix and checks no order code.
		return ("ND");
	}

/**
* An order code ending in this flag is not to be linked to a price list.
*/
	public static String	orderCodeFlagNC()
	{
		return ("NC");
	}

/**
* An order code ending in this flag is not to be linked to a price list.
*/
	public static String	orderCodeFlagNY()
	{
		return ("NY");
	}

/**
* @return the web page of the model, or "" where none is known
*/
	public static String	modelURL(
		int						model,
		int						submodel
		)
	{
		// Always "", whatever the model and submodel.
		return ("");
	}

/**
* @return the web page of the submodel's camera, or "" where none is known
*/
	public static String	submodelURL(
		int						model,
		int						submodel,
		int						subformat
		)
	{
		return ("");
	}

/**
* Calls manualURL(model, submodel, 0).
*
* @see #manualURL(int,int,int)
*/
	public static String	manualURL(
		int						model,
		int						submodel
		)
	{
		// Passes use 0, not a letter code; the result is the same because the three-argument form
		// ignores use.
		return (manualURL(model, submodel, 0));
	}

/**
* @param model specs the first of the four numeric attribute fields
* @param submodel specs the second of the four numeric attribute fields
* @param use the caller's code (such as 'a' or 'i'); there is one manual per model
* @return the web address (host and path) of the model's manual, or null where none is known
*/
	public static String	manualURL(
		int						model,
		int						submodel,
		int						use
		)
	{
		// Returns null, not the "" that the URL methods above give, so a caller must test for null
		// before using the result as text.
		return (null);
	}

/**
* @param model specs the first of the four numeric attribute fields
* @param submodel specs the SILICON VIDEO camera
* @return the web address (host and path) of the camera's manual, or null where none is known
* @see #enumSVModel
*/
	public static String	manualSVURL(
		int						model,
		int						submodel
		)
	{
		// Also null for every input. enumSVModel returns -1 even at k = 0, so no camera is ever
		// listed to ask about.
		return (null);
	}

/**
* @return whether model offers the cameras of cameraSubmodels
*/
	private static boolean	isCameraModel(int model)
	{
		// A linear scan of the 68 codes that returns at the first match: 5 is found, while 7, 44
		// and 53 are not.
		for (int i = 0; i < cameraModels.length; i++)
			if (cameraModels[i] == model)
				return (true);
		return (false);
	}

}

/* EOF */
