/**
** Hardware properties of PIXCI models.
**
*/

class PIXCI_DOPE
{

/**
 * Bus codes combine a lane width (PCIE1X=16, PCIE4X=32, PCIE8X=64) with a generation bit
 * (PCIEG1=4, PCIEG2=8). For example, PCIE4XG2 = 32|8 = 40. PCI32 and PCI64 use the low bits 1 and
 * 2.
 */
static final int PCI32				= 1;
static final int PCI64				= 2;
static final int PCIE1X				= 4*4;
static final int PCIE4X				= 4*8;
static final int PCIE8X				= 4*16;
static final int PCIEG1				= 4;		// G1 bit
static final int PCIEG2				= 8;		// G2 bit
static final int PCIE1XG1			= PCIE1X | PCIEG1;
static final int PCIE4XG1			= PCIE4X | PCIEG1;
static final int PCIE8XG1			= PCIE8X | PCIEG1;
static final int PCIE1XG2			= PCIE1X | PCIEG2;
static final int PCIE4XG2			= PCIE4X | PCIEG2;

/**
 * Bits tested against video[modelno] by the IS_ tests below, one bit per video property.
 */
static final int ANALOG				= 1;
static final int DIGITAL			= 2;
static final int YLACE				= 4;
static final int SV23				= 8;
static final int SV45				= 16;
static final int SV6				= 32;
static final int SV7				= 64;
static final int SV8				= 128;
static final int SI					= 256;
static final int CAMLINK			= 512;
static final int AX10				= 1024;
static final int GRABBER			= 2048;
static final int GENERATOR			= 4096;
static final int LVDS				= 8192;

/**
 * SIBS1 = 15 masks the low four bits of an fpga entry as a number, read by IS_SIBS1 and IS_SIBDS.
 * PRINCEXSYNC and FIELDSTAMP sit just above it at 16 and 32, and the FPGA bits start at 1<<6, so
 * none of them overlap.
 */
static final int SIBS1				= 15;

static final int PRINCEXSYNC		= 16;
static final int FIELDSTAMP			= 32;
// FPGA bits
static final int D2X_ORIGFPGA		= 1<<6;
static final int D2X_CL3SDFPGA		= 1<<7;
static final int D2X_CL2E1FPGA		= 1<<8;

static final int _64BITDMA=1<<9;
static final int DXX_FPGA=1<<10;
static final int D2X_AA=1<<11;

/**
 * Bits tested against cameralink[modelno]. The width bits take 1 to 16, and the two POCL bits sit
 * above them at 1<<5 and 1<<6.
 */
static final int CAMLINK_BASE		= 1;
static final int CAMLINK_MEDI		= 2;
static final int CAMLINK_FULL		= 4;
static final int CAMLINK_DECA		= 8;
static final int CAMLINK_LITE		= 16;
// POCL bits
static final int CAMLINK_POCL1=1<<5;
static final int CAMLINK_POCL0=1<<6;

// Following are for the kxclib subclass.
static final int SUBCLASS_D			= 1;
/**
 * Bits tested against eeprom[modelno] by the IS_SUBCLASS tests and by SUBMODEL_CLASS.
 */
static final int SUBCLASS_D2X		= 1<<1;
static final int SUBCLASS_E1		= 1<<2;
static final int SUBCLASS_A310		= 1<<3;

// table of supported frame grabbers, indexed directly by our modelno
// [0]=number of boards beyond 0, table indexed directly
static short bus[] = {0 };		// SEE BELOW
// table of supported video options, indexed directly by our modelno
static short video[] = {0};	// SEE BELOW
// table of supported CameraLink configurations, indexed directly by our modelno
static short cameralink[] = {0};	// SEE BELOW
// table of supported FPGA configurations, indexed directly by our modelno
static short fpga[] = {0};		// SEE BELOW
// table of supported eeprom configurations, indexed directly by our modelno
static short eeprom[] = {0};		// SEE BELOW

// read model property tables from the driver;
// a table stays {0} if it can't be read
static
{
	// Each table is read in two calls: the first, with a null array, returns the length needed,
	// and the second fills an array of that size. Only a successful read replaces the {0} default.
	// After a failed read, the error is logged and every test on that table returns false or 0,
	// because entry 0 limits the valid model numbers.
	try
	{
		short[] table = new short[
			KxclibPeer.getPropertyTable(
				0,
				IntX.CCC('b','u','s'),
				null)];
		KxclibPeer.getPropertyTable(
			0,
			IntX.CCC('b','u','s'),
			table);
		bus = table;
	}
	catch (JpxerrnoException e)
	{
		ErrLog.post(null,e);
	}

	try
	{
		short[] table = new short[
			KxclibPeer.getPropertyTable(
				0,
				IntX.CCCC('v','i','d','e'),
				null)];
		KxclibPeer.getPropertyTable(
			0,
			IntX.CCCC('v','i','d','e'),
			table);
		video = table;
	}
	catch (JpxerrnoException e)
	{
		ErrLog.post(null,e);
	}

	try
	{
		short[] table = new short[
			KxclibPeer.getPropertyTable(
				0,
				IntX.CC('C','L'),
				null)];
		KxclibPeer.getPropertyTable(
			0,
			IntX.CC('C','L'),
			table);
		cameralink = table;
	}
	catch (JpxerrnoException e)
	{
		ErrLog.post(null,e);
	}

	try
	{
		short[] table = new short[
			KxclibPeer.getPropertyTable(
				0,
				IntX.CCCC('f','p','g','a'),
				null)];
		KxclibPeer.getPropertyTable(
			0,
			IntX.CCCC('f','p','g','a'),
			table);
		fpga = table;
	}
	catch (JpxerrnoException e)
	{
		ErrLog.post(null,e);
	}

	try
	{
		short[] table = new short[
			KxclibPeer.getPropertyTable(
				0,
				IntX.CCCC('p','r','o','m'),
				null)];
		KxclibPeer.getPropertyTable(
			0,
			IntX.CCCC('p','r','o','m'),
			table);
		eeprom = table;
	}
	catch (JpxerrnoException e)
	{
		ErrLog.post(null,e);
	}
}

// ----------------------------------------------------------------------

public static boolean IS_CAMLINK_BASE(int modelno)
	{ return modelno > 0 && modelno <= cameralink[0] ? (cameralink[modelno] & CAMLINK_BASE) != 0 : false; }
/**
 * Each test accepts modelno only from 1 through the table's entry 0 and returns false otherwise.
 * Model 0, negative numbers and numbers above that count give false without reading an entry.
 */
public static boolean IS_CAMLINK_MEDI(int modelno)
	{ return modelno > 0 && modelno <= cameralink[0] ? (cameralink[modelno] & CAMLINK_MEDI) != 0 : false; }
public static boolean IS_CAMLINK_FULL(int modelno)
	{ return modelno > 0 && modelno <= cameralink[0] ? (cameralink[modelno] & CAMLINK_FULL) != 0 : false; }
public static boolean IS_CAMLINK_DECA(int modelno)
	{ return modelno > 0 && modelno <= cameralink[0] ? (cameralink[modelno] & CAMLINK_DECA) != 0 : false; }

public static boolean IS_CAMLINK_POCL1(int modelno)
	{ return modelno > 0 && modelno <= cameralink[0] ? (cameralink[modelno] & CAMLINK_POCL1) != 0 : false; }
public static boolean IS_CAMLINK_POCL0(int modelno)
	{ return modelno > 0 && modelno <= cameralink[0] ? (cameralink[modelno] & CAMLINK_POCL0) != 0 : false; }

public static boolean IS_SV23(int modelno)
	{ return modelno > 0 && modelno <= video[0] ? (video[modelno] & SV23) != 0 : false; }
public static boolean IS_SV45(int modelno)
	{ return modelno > 0 && modelno <= video[0] ? (video[modelno] & SV45) != 0 : false; }
public static boolean IS_SV6(int modelno)
	{ return modelno > 0 && modelno <= video[0] ? (video[modelno] & SV6) != 0 : false; }
public static boolean IS_SV7(int modelno)
	{ return modelno > 0 && modelno <= video[0] ? (video[modelno] & SV7) != 0 : false; }
public static boolean IS_SV23456(int modelno)
	{ return modelno > 0 && modelno <= video[0] ? (video[modelno] & (SV23 | SV45 | SV6)) != 0 : false; }
public static boolean IS_SV234567(int modelno)
	{ return modelno > 0 && modelno <= video[0] ? (video[modelno] & (SV23 | SV45 | SV6 | SV7)) != 0 : false; }
public static boolean IS_SV2345678(int modelno)
	{ return modelno > 0 && modelno <= video[0] ? (video[modelno] & (SV23 | SV45 | SV6 | SV7 | SV8)) != 0 : false; }

public static boolean IS_DIGITAL(int modelno)
	{ return modelno > 0 && modelno <= video[0] ? (video[modelno] & DIGITAL) != 0 : false; }
public static boolean IS_ANALOG(int modelno)
	{ return modelno > 0 && modelno <= video[0] ? (video[modelno] & ANALOG) != 0 : false; }

public static boolean IS_CAMLINK(int modelno)
	{ return modelno > 0 && modelno <= video[0] ? (video[modelno] & CAMLINK) != 0 : false; }
public static boolean IS_SI(int modelno)
	{ return modelno > 0 && modelno <= video[0] ? (video[modelno] & SI) != 0 : false; }
public static boolean IS_YLACE(int modelno)
	{ return modelno > 0 && modelno <= video[0] ? (video[modelno] & YLACE) != 0 : false; }
public static boolean IS_AX10(int modelno )
	{ return modelno > 0 && modelno <= video[0] ? (video[modelno] & AX10) != 0 : false; }
/**
 * Unlike the other video tests, these two are bounded by the array length instead of video[0], so
 * they read any entry the array holds.
 */
public static boolean IS_GRABBER(int modelno)
	{ return modelno > 0 && modelno < video.length ? (video[modelno] & GRABBER) != 0 : false; }
public static boolean IS_GENERATOR(int modelno)
	{ return modelno > 0 && modelno < video.length ? (video[modelno] & GENERATOR) != 0 : false; }
public static boolean IS_LVDS(int modelno)
	{ return modelno > 0 && modelno <= video[0] ? (video[modelno] & LVDS) != 0 : false; }

public static boolean IS_FIELDSTAMP(int modelno)
	{ return modelno > 0 && modelno <= fpga[0] ? (fpga[modelno] & FIELDSTAMP) != 0 : false; }
public static boolean IS_PRINCEXSYNC(int modelno)
	{ return modelno > 0 && modelno <= fpga[0] ? (fpga[modelno] & PRINCEXSYNC) != 0 : false; }
public static boolean IS_DXX_FPGA(int modelno)
	{ return modelno > 0 && modelno <= fpga[0] ? (fpga[modelno] & DXX_FPGA) != 0 : false; }
/**
 * True when any one of the three D2X FPGA bits is set.
 */
public static boolean IS_D2X_FPGA(int modelno)
	{ return modelno > 0 && modelno <= fpga[0] ? (fpga[modelno] & (D2X_ORIGFPGA | D2X_CL3SDFPGA | D2X_CL2E1FPGA)) != 0 : false; }
public static boolean IS_D2X_ORIGFPGA(int modelno)
	{ return modelno > 0 && modelno <= fpga[0] ? (fpga[modelno] & D2X_ORIGFPGA) != 0 : false; }
public static boolean IS_D2X_CL3SDFPGA(int modelno)
	{ return modelno > 0 && modelno <= fpga[0] ? (fpga[modelno] & D2X_CL3SDFPGA) != 0 : false; }
public static boolean IS_D2X_CL2E1FPGA(int modelno)
	{ return modelno > 0 && modelno <= fpga[0] ? (fpga[modelno] & D2X_CL2E1FPGA) != 0 : false; }
public static boolean IS_64BITDMA(int modelno)
	{ return modelno > 0 && modelno <= fpga[0] ? (fpga[modelno] & _64BITDMA) != 0 : false; }
/**
 * Returns a number, not a flag: the low four bits of the fpga entry. For example, an entry of 0x2A
 * gives 0x2A & 15 = 10, and an out-of-range model gives 0.
 */
public static int IS_SIBS1(int modelno)
	{ return modelno > 0 && modelno <= fpga[0] ? fpga[modelno] & SIBS1 : 0; }
/**
 * Same as IS_SIBS1, except that a low-bits value of exactly 1 becomes 0. For example, low bits 1
 * give 0 and low bits 3 give 3.
 */
public static int IS_SIBDS(int modelno)
	{ return (modelno > 0 && modelno <= fpga[0]) ? ((fpga[modelno] & SIBS1) == 1) ? 0 : fpga[modelno] & SIBS1 : 0; }
public static boolean IS_D2X_AA(int modelno)
	{ return modelno > 0 && modelno <= fpga[0] ? (fpga[modelno] & D2X_AA) != 0 : false; }

/**
 * PCIe tests require both the lane bits and the generation bit. An entry of 40 (PCIE4XG2)
 * satisfies IS_4XPCI2 but not IS_4XPCI1, since 40 & 36 = 32, not 36.
 */
public static boolean IS_8XPCI1(int modelno)
	{ return modelno > 0 && modelno <= bus[0] ? (bus[modelno] & (PCIE8X | PCIEG1)) == (PCIE8X | PCIEG1) : false; }
public static boolean IS_4XPCI2(int modelno)
	{ return modelno > 0 && modelno <= bus[0] ? (bus[modelno] & (PCIE4X | PCIEG2)) == (PCIE4X | PCIEG2) : false; }
public static boolean IS_4XPCI1(int modelno)
	{ return modelno > 0 && modelno <= bus[0] ? (bus[modelno] & (PCIE4X | PCIEG1)) == (PCIE4X | PCIEG1) : false; }
public static boolean IS_1XPCI1(int modelno)
	{ return modelno > 0 && modelno <= bus[0] ? (bus[modelno] & (PCIE1X | PCIEG1)) == (PCIE1X | PCIEG1) : false; }
public static boolean IS_1XPCI2(int modelno)
	{ return modelno > 0 && modelno <= bus[0] ? (bus[modelno] & (PCIE1X | PCIEG2)) == (PCIE1X | PCIEG2) : false; }

public static boolean IS_PCI32(int modelno )
	{ return modelno > 0 && modelno <= bus[0] ? (bus[modelno] & PCI32) == PCI32 : false; }
public static boolean IS_PCI64(int modelno)
	{ return modelno > 0 && modelno <= bus[0] ? (bus[modelno] & PCI64) == PCI64 : false; }

/**
 * The subclass tests are bounded by eeprom's array length, not by eeprom[0].
 */
public static boolean IS_SUBCLASS_D(int modelno)
	{ return modelno > 0 && modelno < eeprom.length ? (eeprom[modelno] & SUBCLASS_D) != 0 : false; }
public static boolean IS_SUBCLASS_D2X(int modelno)
	{ return modelno > 0 && modelno < eeprom.length ? (eeprom[modelno] & SUBCLASS_D2X) != 0 : false; }
public static boolean IS_SUBCLASS_E1(int modelno)
	{ return modelno > 0 && modelno < eeprom.length ? (eeprom[modelno] & SUBCLASS_E1) != 0 : false; }
public static boolean IS_SUBCLASS_A310(int modelno)
	{ return modelno > 0 && modelno < eeprom.length ? (eeprom[modelno] & SUBCLASS_A310) != 0 : false; }

// frame grabber max data rate
public static int BUS_BANDWIDTH(int modelno)
{
	// Tests run in order and the first match wins, so an entry with both PCI32 and PCI64 bits
	// reports 110. A model with no recognized bus bits, or one out of range, gives 0.
	return IS_PCI32(modelno) ? 110
		: IS_PCI64(modelno) ? 480
		: IS_1XPCI1(modelno) ? 190
		: IS_4XPCI1(modelno) ? 777
		: IS_8XPCI1(modelno) ? 1600
		: IS_4XPCI2(modelno) ? 1390
		: IS_1XPCI2(modelno) ? 413
		: 0;
}

// convert model and submode to our bit dope
public static int CAMLINK_SIBDOPE(int modelno, int submode)
{
	// Models in the first group report their own CameraLink bits, including any POCL bit, for
	// submodes 0 and 1. Other listed models return fixed widths per submode; for example, model 57
	// gives all four widths for submode 0 and CAMLINK_BASE for submodes 1 and 2. Unlisted models
	// answer only submode 0. Any other combination breaks out and returns 0.
	switch (modelno)
	{
		// The following return the model's own bits for submodes 0 and 1
		case 21:
		case 25:
		case 27:
		case 29:
		case 33:
		case 42:
		case 49:
		case 69:
		case 72:
		case 77:
			if (submode >= 0 && submode <= 1)
				return CAMLINK_DOPE(modelno);
			break;
		case 54:
		case 61:
		case 73:
			if (submode >= 0 && submode <= 1)
				return CAMLINK_DECA | CAMLINK_FULL
				| CAMLINK_MEDI | CAMLINK_BASE;
			break;
		case 56:
		case 62:
		case 74:
			if (submode >= 0 && submode <= 3)
				return CAMLINK_BASE;
			break;
		case 57:
			if (submode == 0)
				return CAMLINK_DECA | CAMLINK_FULL
				| CAMLINK_MEDI | CAMLINK_BASE;
			if (submode >= 1 && submode <= 2)
				return CAMLINK_BASE;
			break;
		case 58:
			if (submode >= 0 && submode <= 1)
				return CAMLINK_BASE;
			if (submode == 2)
				return CAMLINK_DECA | CAMLINK_FULL
				| CAMLINK_MEDI | CAMLINK_BASE;
			break;
		case 63:
		case 75:
			if (submode >= 0 && submode <= 1)
				return CAMLINK_BASE;
			if (submode == 2)
				return CAMLINK_DECA | CAMLINK_FULL
				| CAMLINK_MEDI | CAMLINK_BASE;
			break;
		default:
			// The following return requested bit for specified mode.
			if (submode == 0)
				return CAMLINK_DOPE(modelno);
			break;
	}
	return 0;	// mode unknown
}
public static int CAMLINK_DOPE(int modelno)
{
	// Collects the four width bits from the table. Either POCL bit in the table is reported as
	// CAMLINK_POCL1; for example, an entry with BASE and POCL0 (1|64) gives 1|32 = 33.
	return
		(IS_CAMLINK_BASE(modelno) ? CAMLINK_BASE : 0) |
		(IS_CAMLINK_MEDI(modelno) ? CAMLINK_MEDI : 0) |
		(IS_CAMLINK_FULL(modelno) ? CAMLINK_FULL : 0) |
		(IS_CAMLINK_DECA(modelno) ? CAMLINK_DECA : 0) |
		(IS_CAMLINK_POCL0(modelno) | IS_CAMLINK_POCL1(modelno) ? CAMLINK_POCL1 : 0);
}

// Return whether model has field stamping.
public static boolean HAS_FIELDSTAMPING(int modelno)
{
	return IS_FIELDSTAMP(modelno);
}

// Subclasses
public static int SUBMODEL_CLASS(int modelno)
{
	// Subclass bits are checked in the order D, D2X, E1, A310, and the first bit set decides the
	// result. An entry with both D and E1 therefore gives 5. Model 44 with the A310 bit returns 0
	// rather than 47.
	if (IS_SUBCLASS_D(modelno))
	{
		return 5;
	}
	if (IS_SUBCLASS_D2X(modelno))
	{
		return 11;
	}
	if (IS_SUBCLASS_E1(modelno))
	{
		return 20;
	}
	if (IS_SUBCLASS_A310(modelno))
	{
		if (modelno == 44)
		{
			return 0;
		}
		return 47;
	}
	return 0;	// model has no subclass or no non-0 subclass class
}

}

// eof
