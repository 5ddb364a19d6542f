/*
 * Finds the packaged driver files for the running host and checks them against what is installed:
 * whether the driver is present, current or of the wrong variant, and whether it must be copied,
 * loaded or built. The constructor reads OS flags and version strings inherited from
 * XXLIBOpenDriverServices and fills the per-host file-name and path fields, which start as empty
 * strings. Every other method reads those fields, so an instance must finish construction before
 * any check runs. Windows checks compare files in winSysDir with the packaged copies, while Linux
 * checks read /proc/devices or module timestamps. The compile methods run make in a source folder
 * under ../drivers/<arch> and copy the module into ../drivers/<arch>/<osversion>.
 */
import java.io.IOException;

class XCLIBOpenDriverServices extends XXLIBOpenDriverServices {

	/***********************************************************************
	 * Windows Driver Names.
	 ***********************************************************************/
	static final String fileXCWinMEV1Driver = "EPIXXC32.VXD";
	/**
	 * Every 95/98/ME V1 constant names one .VXD file and every V2 constant another, so comparing a
	 * chosen name against a V1 or V2 constant only tells which of the two variants was picked.
	 */
	static final String fileXCWinMEV2Driver = "EPIXXCW5.VXD";
	static final String fileXCWin98V1Driver = "EPIXXC32.VXD";
	static final String fileXCWin98V2Driver = "EPIXXCW5.VXD";
	static final String fileXCWin95V1Driver = "EPIXXC32.VXD";
	static final String fileXCWin95V2Driver = "EPIXXCW5.VXD";
	static final String fileXCWinMEV1Inf = "EPIXXC32.INF";
	static final String fileXCWinMEV2Inf = "EPIXXCW5.INF";
	static final String fileXCWin98V1Inf = "EPIXXC32.INF";
	static final String fileXCWin98V2Inf = "EPIXXCW5.INF";
	static final String fileXCWin95V1Inf = "EPIXXC32.INF";
	static final String fileXCWin95V2Inf = "EPIXXCW5.INF";
	static final String fileXCWinNTV1Driver = "EPIXXCNT.SYS";
	static final String fileXCWinNTV2Driver = "EPIXXCWT.SYS";

	/**
	 * The 2K and 32-bit XP constants share one .SYS and one .INF name, so those hosts differ only
	 * by the folder the constructor picks.
	 */
	static final String fileXCWin2KV2Driver = "EPIXXCW2.SYS";
	static final String fileXCWin2KV2Inf = "EPIXXCW2.INF";

	static final String fileXCWinXPV2Driver = "EPIXXCW2.SYS";
	/**
	 * All 64-bit host constants from XP64 onward name the same .SYS, and the INF constants below
	 * likewise share one name, so only the folder distinguishes them.
	 */
	static final String fileXCWinXP64Driver = "EPIXXCW6.SYS";
	static final String fileXCWinVS64Driver = "EPIXXCW6.SYS";
	static final String fileXCWin7x64Driver = "EPIXXCW6.SYS";
	static final String fileXCWin8x64Driver = "EPIXXCW6.SYS";
	static final String fileXCWin10x64Driver = "EPIXXCW6.SYS";
	static final String fileXCWin11x64Driver = "EPIXXCW6.SYS";

	static final String fileXCWinXPV2Inf = "EPIXXCW2.INF";
	static final String fileXCWinXP64Inf = "EPIXXCW6.INF";
	static final String fileXCWinVS64Inf = "EPIXXCW6.INF";
	static final String fileXCWin7x64Inf = "EPIXXCW6.INF";
	static final String fileXCWin8x64Inf = "EPIXXCW6.INF";
	static final String fileXCWin10x64Inf = "EPIXXCW6.INF";
	static final String fileXCWin11x64Inf = "EPIXXCW6.INF";

	static final String fileXCWinNTV1Inf = "EPIXXCNT.INF";

	/**
	 * The later 32-bit hosts reuse the 2K/XP driver and INF names.
	 */
	static final String fileXCWinVSDriver = "EPIXXCW2.SYS";
	static final String fileXCWinVSInf = "EPIXXCW2.INF";
	static final String fileXCWin7Driver = "EPIXXCW2.SYS";
	static final String fileXCWin7Inf = "EPIXXCW2.INF";
	static final String fileXCWin8Driver = "EPIXXCW2.SYS";
	static final String fileXCWin8Inf = "EPIXXCW2.INF";
	static final String fileXCWin10Driver = "EPIXXCW2.SYS";
	static final String fileXCWin10Inf = "EPIXXCW2.INF";

	/**
	 * These are the NT-family .SYS names without their extension; the constructor copies the V2
	 * values into the per-host base fields.
	 */
	static final String baseXCWinNTV1Driver = "EPIXXCNT";
	static final String baseXCWinNTV2Driver = "EPIXXCWT";

	static final String baseXCWin2KV2Driver = "EPIXXCW2";

	static final String baseXCWinXPV2Driver = "EPIXXCW2";
	static final String baseXCWinXP64Driver = "EPIXXCW6";
	static final String baseXCWinVS64Driver = "EPIXXCW6";
	static final String baseXCWin7x64Driver = "EPIXXCW6";
	static final String baseXCWin8x64Driver = "EPIXXCW6";

	/***********************************************************************
	 * Per Host Driver Names.
	 ***********************************************************************/
	String fileXCWin95Driver = "";
	String fileXCWin98Driver = "";
	String fileXCWinNTDriver = "";
	String fileXCWin2KDriver = "";
	String fileXCWinXPDriver = "";
	String fileXCWinMEDriver = "";
	/**
	 * Holds the driver file name chosen for the running Windows host at the end of the
	 * constructor. It stays empty when no host flag matched or the host is not Windows.
	 */
	String fileXCWinDriver = "";

	String fileXCWinMEInf = "";
	String fileXCWin98Inf = "";
	String fileXCWin95Inf = "";
	String fileXCWin2KInf = "";
	String fileXCWinXPInf = "";

	/**
	 * Stems exist only for NT, 2K and XP; the later hosts have no per-host stem field here.
	 */
	String baseXCWinNTDriver = "";
	String baseXCWin2KDriver = "";
	String baseXCWinXPDriver = "";

	/**
	 * The path fields stay empty until the constructor fills them, and only the Windows branch
	 * assigns them, so on Linux every path field here remains an empty string.
	 */
	String pathXCWin98Driver = "";
	String pathXCWin95Driver = "";
	String pathXCWinMEDriver = "";
	String pathXCWinMEInf = "";
	String pathXCWin98Inf = "";
	String pathXCWin95Inf = "";
	String pathXCWin98MemDriver = "";
	String pathXCWin95MemDriver = "";
	String pathXCWinNTDriver = "";
	String pathXCWin2KDriver = "";
	String pathXCWin2KInf = "";
	String pathXCWinXPDriver = "";
	String pathXCWinXPInf = "";
	String pathXCWinXP64Driver = "";
	String pathXCWinXP64Inf = "";

	String pathXCWinVSDriver = "";
	String pathXCWinVSInf = "";
	String pathXCWinVS64Driver = "";
	String pathXCWinVS64Inf = "";

	String pathXCWin7Driver = "";
	String pathXCWin7Inf = "";
	String pathXCWin7x64Driver = "";
	String pathXCWin7x64Inf = "";

	String pathXCWin8Driver = "";
	String pathXCWin8Inf = "";
	String pathXCWin8x64Driver = "";
	String pathXCWin8x64Inf = "";
	String pathXCWin10Driver = "";
	String pathXCWin10Inf = "";
	String pathXCWin10x64Driver = "";
	String pathXCWin10x64Inf = "";
	String pathXCWin11x64Driver = "";
	String pathXCWin11x64Inf = "";

	/**
	 * Host-selected INF and driver paths, copied from one of the per-host fields above; the NT
	 * host gets an empty INF path.
	 */
	String pathXCWinInf = "";
	String pathXCWinDrv = "";

	/**
	 * Serial DLL paths, one for each API folder per architecture; in the flat layout they become
	 * suffixed file names such as clserEPX_10API.DLL32 instead of folder paths.
	 */
	String pathXCclser1032Driver = "";
	String pathXCclser1132Driver = "";
	String pathXCclser2032Driver = "";
	String pathXCclser2132Driver = "";

	String pathXCclser1064Driver = "";
	String pathXCclser1164Driver = "";
	String pathXCclser2064Driver = "";
	String pathXCclser2164Driver = "";

	/**
	 * These plugin paths and the three below are set to empty strings in the flat layout, so code
	 * reading them must handle an empty value.
	 */
	String pathTwainSourcery32Driver = "";
	String pathTwainSourcery64Driver = "";
	String pathTwainStandAlone64Driver = "";
	String pathTwainStandAlone32Driver = "";
	String pathTwainStandAlone95Driver = "";

	String pathImageProSourcery32Driver = "";
	String pathImageProStandAlone32Driver = "";
	String pathImageProStandAlone95Driver = "";

	/***********************************************************************
	 * Linux configuration.
	 ***********************************************************************/
	static final String moduleNameLinuxDriver = "pixci";
	/**
	 * Module and device share one name; the tty module has its own module name and a distinct
	 * device name.
	 */
	static final String deviceNameLinuxDriver = "pixci";
	static final String moduleNameLinuxTtyDriver = "pixcitty";
	static final String deviceNameLinuxTtyDriver = "ttySPIXCI";
	/**
	 * isCurrentDriverNameInstalled searches for this value as a substring of /proc/devices.
	 */
	static final String resourceNameLinuxDriver = "PIXCI(R)";

	// id Linux pre-2.6 driver.
	static final String fileXCLinux2432Driver = "pixci_i386.o";
	// id Linux i386 2.6 driver.
	static final String fileXCLinux2632Driver = "pixci_i386.ko";
	// id Linux universal 3.x driver.
	static final String fileXCLinux3x_arch_Driver = "pixci_{0}.ko";
	// id Linux x86_64 2.6 driver.
	static final String fileXCLinux2664Driver = "pixci_x86_64.ko";

	/**
	 * Tty module names follow the same kernel scheme as the main module: .o for 2.4, fixed i386 or
	 * x86_64 names for 2.6, and an arch placeholder otherwise.
	 */
	static final String fileXCLinuxTty2632Driver = "pixcitty_i386.ko";
	/**
	 * StringX.format replaces {0} with linux_targetarch; for example x86_64 gives
	 * pixcitty_x86_64.ko.
	 */
	static final String fileXCLinuxTty3x_arch_Driver = "pixcitty_{0}.ko";
	static final String fileXCLinuxV4l3x_arch_Driver = "pixciv4l_{0}.ko";
	static final String fileXCLinuxTty2664Driver = "pixcitty_x86_64.ko";
	static final String fileXCLinuxTty2432Driver = "pixcitty_i386.o";

	/*
	 * Installable driver file names for this host.
	 */
	String fileXCLinuxDriver = "";
	/**
	 * Chosen by the constructor on Linux only; the V4l name is set for every kernel version, while
	 * the other two depend on it.
	 */
	String fileXCLinuxTtyDriver = "";
	String fileXCLinuxV4lDriver = "";

	/**********************************************************************
	 * PCI ids of supported products, their name suffixes, and the same
	 * ids in vendor:device form.
	 **********************************************************************/
	static String[] fgPciIDList = {"VEN_109E&DEV_0350", "VEN_8086&DEV_1223", "VEN_10E8&DEV_80D6", "VEN_10E8&DEV_817F",
			"VEN_10E8&DEV_82B1", "VEN_165A&DEV_D200", "VEN_165A&DEV_D300", "VEN_165A&DEV_ED30", "VEN_165A&DEV_D201",
			"VEN_165A&DEV_D20A", "VEN_165A&DEV_C000", "VEN_165A&DEV_C001", "VEN_165A&DEV_C011", "VEN_165A&DEV_C002",
			"VEN_165A&DEV_C012", "VEN_165A&DEV_C004", "VEN_165A&DEV_C024", "VEN_165A&DEV_C014", "VEN_165A&DEV_C100",
			"VEN_165A&DEV_C10A", "VEN_165A&DEV_C200", "VEN_165A&DEV_E001", "VEN_165A&DEV_EC01", "VEN_165A&DEV_ECF1",
			"VEN_165A&DEV_ECB1", "VEN_165A&DEV_ECB3", "VEN_165A&DEV_ECB2", "VEN_165A&DEV_EB01", "VEN_165A&DEV_EB13",
			"VEN_165A&DEV_EB14", "VEN_165A&DEV_EB11", "VEN_165A&DEV_EB21", "VEN_165A&DEV_EB31", "VEN_165A&DEV_EB22",
			"VEN_165A&DEV_EB23", "VEN_165A&DEV_EB25", "VEN_165A&DEV_EB26", "VEN_165A&DEV_EB41", "VEN_165A&DEV_EB43",
			"VEN_165A&DEV_F001", "VEN_165A&DEV_E0A1", "VEN_165A&DEV_F0A1", "VEN_165A&DEV_F0F1", "VEN_165A&DEV_F002",
			"VEN_165A&DEV_E004", "VEN_165A&DEV_E008", "VEN_165A&DEV_ED08", "VEN_165A&DEV_E204", "VEN_165A&DEV_E404",
			"VEN_165A&DEV_E304", "VEN_165A&DEV_E504", "VEN_165A&DEV_E704", "VEN_165A&DEV_E604", "VEN_165A&DEV_E512",
			"VEN_165A&DEV_E712", "VEN_165A&DEV_E612", "VEN_165A&DEV_E0C8", "VEN_165A&DEV_FD01", "VEN_165A&DEV_FDF1",
			"VEN_165A&DEV_ED01", "VEN_165A&DEV_ED04", "VEN_165A&DEV_EDA1", "VEN_165A&DEV_C300", "VEN_165A&DEV_C301",
			"VEN_109E&DEV_036F", "VEN_109E&DEV_036E", "VEN_109E&DEV_0879", "VEN_109E&DEV_0878", "VEN_14F1&DEV_8800",
			"VEN_14F1&DEV_8801", "VEN_14F1&DEV_8802", "VEN_14F1&DEV_8803", "VEN_14F1&DEV_8804", "VEN_165A&DEV_EA02",
			"VEN_165A&DEV_EA03", "VEN_165A&DEV_F0B1", "VEN_165A&DEV_A310", "VEN_165A&DEV_A110", "VEN_165A&DEV_A117"};
	/**
	 * fgPciIDList, fgSuffixList and fgPciID2List each hold 79 entries and are matched by index:
	 * index 0 pairs VEN_109E&DEV_0350 with suffix " SV4" and 109E:0350. An insert or removal in
	 * one array must be made in the other two at the same position. Each suffix begins with a
	 * space, and several repeat (D2X three times, SV5 four times), so a suffix does not identify a
	 * single id.
	 */
	static String[] fgSuffixList = {" SV4", " SV2, SV3", " D, D24, D32", " DVO", " A", " D2X", " D3X", " D3XE", " D2X",
			" D2X", " SI", " SI/IU", " SI1", " SI2", " SI2/IU", " SI4", " SI4b", " SI4/IU", " CL1", " CL1/AA", " CL2",
			" E1", " EC1", " EC1/UIS", " ECB1", " ECB1-34", " ECB2", " EB1", " EB1G2", " EB1G2-PoCL", " EB1-PoCL",
			" EB1mini", " EB1mini/NG", " miniH2B", " miniH2F", " miniH2x4F", " mf2280", " EB1tg", " EB1miniTg", " EL1",
			" E1/AA", " EL1/AA", " EL1/IR", " ELS2", " E4", " E8", " E8DB", " e104x4-2f", " e104x4-4b", " e104x4-f2b",
			" E4G2-2F", " E4G2-4B", " E4G2-F2B", " E4TX2-2F", " E4TX2-4B", " E4TX2-F2B", " E8CAM", " EL1DB",
			" EL1DB/IR", " E1DB", " E4DB", " E1DB/AA", " CL3SD", " CL3SD", " SV5", " SV5", " SV5", " SV5", " SV6",
			" SV6", " SV6", " SV6", " SV6", " SV7", " SV8", " TNTX1", " A310", " A110", " A110/7I1O"};
	/**
	 * Holds the same ids as fgPciIDList in vendor:device form; for example, index 10 is
	 * VEN_165A&DEV_C000 there and 165A:C000 here.
	 */
	static String[] fgPciID2List = {"109E:0350", "8086:1223", "10E8:80D6", "10E8:817F", "10E8:82B1", "165A:D200",
			"165A:D300", "165A:ED30", "165A:D201", "165A:D20A", "165A:C000", "165A:C001", "165A:C011", "165A:C002",
			"165A:C012", "165A:C004", "165A:C024", "165A:C014", "165A:C100", "165A:C10A", "165A:C200", "165A:E001",
			"165A:EC01", "165A:ECF1", "165A:ECB1", "165A:ECB3", "165A:ECB2", "165A:EB01", "165A:EB13", "165A:EB14",
			"165A:EB11", "165A:EB21", "165A:EB31", "165A:EB22", "165A:EB23", "165A:EB25", "165A:EB26", "165A:EB41",
			"165A:EB43", "165A:F001", "165A:E0A1", "165A:F0A1", "165A:F0F1", "165A:F002", "165A:E004", "165A:E008",
			"165A:ED08", "165A:E204", "165A:E404", "165A:E304", "165A:E504", "165A:E704", "165A:E604", "165A:E512",
			"165A:E712", "165A:E612", "165A:E0C8", "165A:FD01", "165A:FDF1", "165A:ED01", "165A:ED04", "165A:EDA1",
			"165A:C300", "165A:C301", "109E:036F", "109E:036E", "109E:0879", "109E:0878", "14F1:8800", "14F1:8801",
			"14F1:8802", "14F1:8803", "14F1:8804", "165A:EA02", "165A:EA03", "165A:F0B1", "165A:A310", "165A:A110",
			"165A:A117"};

	/**
	 * Constructor.
	 */
	public XCLIBOpenDriverServices() {
		// Works in two independent blocks keyed on isWindows and isLinux. The Windows block fixes
		// the file names, picks one of three folder layouts to build absolute paths, and then
		// copies the entries for the running host into pathXCWinInf, pathXCWinDrv and
		// fileXCWinDriver. Beyond the layout choice, nothing is probed for existence, so a path
		// may name a file that is absent.
		if (isWindows) {
			// Only V2 names are ever assigned here, so the V1 constants matter only to the
			// wrong-variant checks further down.
			fileXCWinMEDriver = fileXCWinMEV2Driver;
			fileXCWin98Driver = fileXCWin98V2Driver;
			fileXCWin95Driver = fileXCWin95V2Driver;

			fileXCWinMEInf = fileXCWinMEV2Inf;
			fileXCWin98Inf = fileXCWin98V2Inf;
			fileXCWin95Inf = fileXCWin95V2Inf;

			// NT gets no INF name; pathXCWinInf is cleared for it during host selection.
			fileXCWinNTDriver = fileXCWinNTV2Driver;
			baseXCWinNTDriver = baseXCWinNTV2Driver;
			fileXCWin2KDriver = fileXCWin2KV2Driver;
			baseXCWin2KDriver = baseXCWin2KV2Driver;
			fileXCWin2KInf = fileXCWin2KV2Inf;

			fileXCWinXPDriver = fileXCWinXPV2Driver;
			baseXCWinXPDriver = baseXCWinXPV2Driver;
			fileXCWinXPInf = fileXCWinXPV2Inf;

			// Construct pathnames for Windows ME, 98, 95.
			MoiFile f = new MoiFile(XXAP.getHomePath("Drivers"));
			// Layout precedence: a Drivers folder under the home path wins, then ..\Drivers beside
			// it. Only if neither exists are the files expected directly in the home path. Each
			// branch must assign the same set of fields, or a field keeps its empty default for
			// that layout.
			if (f.exists()) {
				// Drivers directory found under the home path; use it.
				pathXCWinMEDriver = XXAP.getHomePath("Drivers\\WinME\\"
						+ fileXCWinMEDriver);
				pathXCWin98Driver = XXAP.getHomePath("Drivers\\Win98\\"
						+ fileXCWin98Driver);
				pathXCWin95Driver = XXAP.getHomePath("Drivers\\Win95\\"
						+ fileXCWin95Driver);

				pathXCWinMEInf = XXAP.getHomePath("Drivers\\WinME\\"
						+ fileXCWinMEInf);
				pathXCWin98Inf = XXAP.getHomePath("Drivers\\Win98\\"
						+ fileXCWin98Inf);
				pathXCWin95Inf = XXAP.getHomePath("Drivers\\Win95\\"
						+ fileXCWin95Inf);

				pathXCWinNTDriver = XXAP.getHomePath("Drivers\\WinNT\\"
						+ fileXCWinNTDriver);

				pathXCWin2KDriver = XXAP.getHomePath("Drivers\\Win2K\\"
						+ fileXCWin2KDriver);
				pathXCWin2KInf = XXAP.getHomePath("Drivers\\Win2K\\"
						+ fileXCWin2KInf);

				pathXCWinXPDriver = XXAP.getHomePath("Drivers\\WinXP\\"
						+ fileXCWinXPDriver);
				pathXCWinXPInf = XXAP.getHomePath("Drivers\\WinXP\\"
						+ fileXCWinXPInf);

				// The Mem paths ignore the chosen variant and always name EPIXXC.SYS inside the 98
				// and 95 folders.
				pathXCWin98MemDriver = XXAP.getHomePath("Drivers\\Win98\\EPIXXC.SYS");
							pathXCWin95MemDriver = XXAP.getHomePath("Drivers\\Win95\\EPIXXC.SYS");


				pathXCWinXP64Driver = XXAP
						.getHomePath("Drivers\\WinXP64\\" + fileXCWinXP64Driver);
				pathXCWinXP64Inf = XXAP.getHomePath("Drivers\\WinXP64\\"
						+ fileXCWinXP64Inf);

				pathXCWinVSDriver = XXAP
						.getHomePath("Drivers\\WinVS\\" + fileXCWinVSDriver);
				pathXCWinVSInf = XXAP.getHomePath("Drivers\\WinVS\\"
						+ fileXCWinVSInf);
				pathXCWinVSDriver = XXAP
						.getHomePath("Drivers\\WinVS\\" + fileXCWinVSDriver);
				pathXCWinVS64Driver = XXAP
						.getHomePath("Drivers\\WinVS64\\" + fileXCWinVS64Driver);
				pathXCWinVS64Inf = XXAP.getHomePath("Drivers\\WinVS64\\"
						+ fileXCWinVS64Inf);

				// For example, on Win7 this yields getHomePath("Drivers\Win7\EPIXXCW2.SYS"); the
				// x64 entries use their own folder with the shared EPIXXCW6 names.
				pathXCWin7Driver = XXAP.getHomePath("Drivers\\Win7\\"
						+ fileXCWin7Driver);
				pathXCWin7Driver = XXAP.getHomePath("Drivers\\Win7\\"
						+ fileXCWin7Driver);
				pathXCWin7Inf = XXAP.getHomePath("Drivers\\Win7\\"
						+ fileXCWin7Inf);
				pathXCWin7x64Driver = XXAP
						.getHomePath("Drivers\\Win7x64\\" + fileXCWin7x64Driver);
				pathXCWin7x64Inf = XXAP.getHomePath("Drivers\\Win7x64\\"
						+ fileXCWin7x64Inf);

				pathXCWin8Driver = XXAP.getHomePath("Drivers\\Win8\\"
						+ fileXCWin8Driver);
				pathXCWin8Inf = XXAP.getHomePath("Drivers\\Win8\\"
						+ fileXCWin8Inf);
				pathXCWin8x64Driver = XXAP
						.getHomePath("Drivers\\Win8x64\\" + fileXCWin8x64Driver);
				pathXCWin8x64Inf = XXAP.getHomePath("Drivers\\Win8x64\\"
						+ fileXCWin8x64Inf);
				pathXCWin10Driver = XXAP.getHomePath("Drivers\\Win10\\"
						+ fileXCWin10Driver);
				pathXCWin10Inf = XXAP.getHomePath("Drivers\\Win10\\"
						+ fileXCWin10Inf);
				pathXCWin10x64Driver = XXAP
						.getHomePath("Drivers\\Win10x64\\" + fileXCWin10x64Driver);
				pathXCWin10x64Inf = XXAP.getHomePath("Drivers\\Win10x64\\"
						+ fileXCWin10x64Inf);
				pathXCWin11x64Driver = XXAP
						.getHomePath("Drivers\\Win11x64\\" + fileXCWin11x64Driver);
				pathXCWin11x64Inf = XXAP.getHomePath("Drivers\\Win11x64\\"
						+ fileXCWin11x64Inf);

				// Serial DLLs keep one file name and differ only by architecture folder (i386 or
				// x86_64) and API folder.
				pathXCclser1032Driver = XXAP
						.getHomePath("Drivers\\cameralink\\serial\\i386\\API10\\clserEPX.DLL");
				pathXCclser1132Driver = XXAP
						.getHomePath("Drivers\\cameralink\\serial\\i386\\API11\\clserEPX.DLL");
				pathXCclser2032Driver = XXAP
						.getHomePath("Drivers\\cameralink\\serial\\i386\\API20\\clserEPX.DLL");
				pathXCclser2132Driver = XXAP
						.getHomePath("Drivers\\cameralink\\serial\\i386\\API21\\clserEPX.DLL");

				pathXCclser1064Driver = XXAP
						.getHomePath("Drivers\\cameralink\\serial\\x86_64\\API10\\clserEPX.DLL");
				pathXCclser1164Driver = XXAP
						.getHomePath("Drivers\\cameralink\\serial\\x86_64\\API11\\clserEPX.DLL");
				pathXCclser2064Driver = XXAP
						.getHomePath("Drivers\\cameralink\\serial\\x86_64\\API20\\clserEPX.DLL");
				pathXCclser2164Driver = XXAP
						.getHomePath("Drivers\\cameralink\\serial\\x86_64\\API21\\clserEPX.DLL");

				// The i386 twain folder supplies three data source files and the x86_64 folder
				// two.
				pathTwainSourcery32Driver = XXAP
						.getHomePath("Drivers\\twain\\i386\\TWPXXCAP.DS");
				pathTwainSourcery64Driver = XXAP
						.getHomePath("Drivers\\twain\\x86_64\\TWPXXCAP.DS");
				pathTwainStandAlone64Driver = XXAP
						.getHomePath("Drivers\\twain\\x86_64\\TWPXXCW6.DS");
				pathTwainStandAlone32Driver = XXAP
						.getHomePath("Drivers\\twain\\i386\\TWPXXCWT.DS");
				pathTwainStandAlone95Driver = XXAP
						.getHomePath("Drivers\\twain\\i386\\TWPXXCW5.DS");

				// 32-bits ImagePro plugin.
				pathImageProSourcery32Driver = XXAP
						.getHomePath("Drivers\\imagepro\\i386\\CAPTXCAP.DLL");
				pathImageProStandAlone32Driver = XXAP
						.getHomePath("Drivers\\imagepro\\i386\\CAPTXCWT.DLL");
				pathImageProStandAlone95Driver = XXAP
						.getHomePath("Drivers\\imagepro\\i386\\CAPTXCW5.DLL");
			} else if (new MoiFile(XXAP.getHomePath("..\\Drivers")).exists() == true) {
				// Drivers directory found beside the home path; use ..\Drivers
				pathXCWinMEDriver = XXAP
						.getHomePath("..\\Drivers\\WinME\\" + fileXCWinMEDriver);
				// Assigns the same field set as the first branch, with every path rooted at
				// ..\Drivers; a change to one branch normally needs the same change here and in
				// the flat branch.
				pathXCWin98Driver = XXAP
						.getHomePath("..\\Drivers\\Win98\\" + fileXCWin98Driver);
				pathXCWin95Driver = XXAP
						.getHomePath("..\\Drivers\\Win95\\" + fileXCWin95Driver);

				pathXCWinMEInf = XXAP.getHomePath("..\\Drivers\\WinME\\"
						+ fileXCWinMEInf);
				pathXCWin98Inf = XXAP.getHomePath("..\\Drivers\\Win98\\"
						+ fileXCWin98Inf);
				pathXCWin95Inf = XXAP.getHomePath("..\\Drivers\\Win95\\"
						+ fileXCWin95Inf);

				pathXCWinNTDriver = XXAP
						.getHomePath("..\\Drivers\\WinNT\\" + fileXCWinNTDriver);

				pathXCWin2KDriver = XXAP
						.getHomePath("..\\Drivers\\Win2K\\" + fileXCWin2KDriver);
				pathXCWin2KInf = XXAP.getHomePath("..\\Drivers\\Win2K\\"
						+ fileXCWin2KInf);

				pathXCWinXPDriver = XXAP
						.getHomePath("..\\Drivers\\WinXP\\" + fileXCWinXPDriver);
				pathXCWinXPInf = XXAP.getHomePath("..\\Drivers\\WinXP\\"
						+ fileXCWinXPInf);

				pathXCWin98MemDriver = XXAP.getHomePath("..\\Drivers\\Win98\\EPIXXC.SYS");
				pathXCWin95MemDriver = XXAP.getHomePath("..\\Drivers\\Win95\\EPIXXC.SYS");


				pathXCWinXP64Driver = XXAP
						.getHomePath("..\\Drivers\\WinXP64\\" + fileXCWinXP64Driver);
				pathXCWinXP64Inf = XXAP.getHomePath("..\\Drivers\\WinXP64\\"
						+ fileXCWinXP64Inf);

				pathXCWinVSDriver = XXAP
						.getHomePath("..\\Drivers\\WinVS\\" + fileXCWinVSDriver);
				pathXCWinVSInf = XXAP.getHomePath("..\\Drivers\\WinVS\\"
						+ fileXCWinVSInf);
				pathXCWinVS64Driver = XXAP
						.getHomePath("..\\Drivers\\WinVS64\\" + fileXCWinVS64Driver);
				pathXCWinVS64Inf = XXAP.getHomePath("..\\Drivers\\WinVS64\\"
						+ fileXCWinVS64Inf);

				pathXCWin7Driver = XXAP.getHomePath("..\\Drivers\\Win7\\"
						+ fileXCWin7Driver);
				pathXCWin7Inf = XXAP.getHomePath("..\\Drivers\\Win7\\"
						+ fileXCWin7Inf);
				pathXCWin7x64Driver = XXAP
						.getHomePath("..\\Drivers\\Win7x64\\" + fileXCWin7x64Driver);
				pathXCWin7x64Inf = XXAP.getHomePath("..\\Drivers\\Win7x64\\"
						+ fileXCWin7x64Inf);

				pathXCWin8Driver = XXAP.getHomePath("..\\Drivers\\Win8\\"
						+ fileXCWin8Driver);
				pathXCWin8Inf = XXAP.getHomePath("..\\Drivers\\Win8\\"
						+ fileXCWin8Inf);
				pathXCWin8x64Driver = XXAP
						.getHomePath("..\\Drivers\\Win8x64\\" + fileXCWin8x64Driver);
				pathXCWin8x64Inf = XXAP.getHomePath("..\\Drivers\\Win8x64\\"
						+ fileXCWin8x64Inf);
				pathXCWin10Driver = XXAP.getHomePath("..\\Drivers\\Win10\\"
						+ fileXCWin10Driver);
				pathXCWin10Inf = XXAP.getHomePath("..\\Drivers\\Win10\\"
						+ fileXCWin10Inf);
				pathXCWin10x64Driver = XXAP
					.getHomePath("..\\Drivers\\Win10x64\\" + fileXCWin10x64Driver);
				pathXCWin10x64Inf = XXAP.getHomePath("..\\Drivers\\Win10x64\\"
						+ fileXCWin10x64Inf);
				pathXCWin11x64Driver = XXAP
					.getHomePath("..\\Drivers\\Win11x64\\" + fileXCWin11x64Driver);
				pathXCWin11x64Inf = XXAP.getHomePath("..\\Drivers\\Win11x64\\"
						+ fileXCWin11x64Inf);

				pathXCclser1032Driver = XXAP
						.getHomePath("..\\Drivers\\cameralink\\serial\\i386\\API10\\clserEPX.DLL");
				pathXCclser1132Driver = XXAP
						.getHomePath("..\\Drivers\\cameralink\\serial\\i386\\API11\\clserEPX.DLL");
				pathXCclser2032Driver = XXAP
						.getHomePath("..\\Drivers\\cameralink\\serial\\i386\\API20\\clserEPX.DLL");
				pathXCclser2132Driver = XXAP
						.getHomePath("..\\Drivers\\cameralink\\serial\\i386\\API21\\clserEPX.DLL");

				pathXCclser1064Driver = XXAP
						.getHomePath("..\\Drivers\\cameralink\\serial\\x86_64\\API10\\clserEPX.DLL");
				pathXCclser1164Driver = XXAP
						.getHomePath("..\\Drivers\\cameralink\\serial\\x86_64\\API11\\clserEPX.DLL");
				pathXCclser2064Driver = XXAP
						.getHomePath("..\\Drivers\\cameralink\\serial\\x86_64\\API20\\clserEPX.DLL");
				pathXCclser2164Driver = XXAP
						.getHomePath("..\\Drivers\\cameralink\\serial\\x86_64\\API21\\clserEPX.DLL");

				pathTwainSourcery32Driver = XXAP
						.getHomePath("..\\Drivers\\twain\\i386\\TWPXXCAP.DS");
				pathTwainSourcery64Driver = XXAP
						.getHomePath("..\\Drivers\\twain\\x86_64\\TWPXXCAP.DS");
				pathTwainStandAlone64Driver = XXAP
						.getHomePath("..\\Drivers\\twain\\x86_64\\TWPXXCW6.DS");
				pathTwainStandAlone32Driver = XXAP
						.getHomePath("..\\Drivers\\twain\\i386\\TWPXXCWT.DS");
				pathTwainStandAlone95Driver = XXAP
						.getHomePath("..\\Drivers\\twain\\i386\\TWPXXCW5.DS");

				// 32-bits ImagePro plugin.
				pathImageProSourcery32Driver = XXAP
						.getHomePath("..\\Drivers\\imagepro\\i386\\CAPTXCAP.DLL");
				pathImageProStandAlone32Driver = XXAP
						.getHomePath("..\\Drivers\\imagepro\\i386\\CAPTXCWT.DLL");
				pathImageProStandAlone95Driver = XXAP
						.getHomePath("..\\Drivers\\imagepro\\i386\\CAPTXCW5.DLL");
			} else {
        // Flat layout: every file is expected directly in the home path. Hosts that share a file
        // name, such as 2K, XP, Win7, Win8 and Win10 with EPIXXCW2.SYS, therefore resolve to the
        // very same path.
        pathXCWinMEDriver = XXAP.getHomePath(fileXCWinMEDriver);
        pathXCWin98Driver = XXAP.getHomePath(fileXCWin98Driver);
        pathXCWin95Driver = XXAP.getHomePath(fileXCWin95Driver);

        pathXCWinMEInf = XXAP.getHomePath(fileXCWinMEInf);
        pathXCWin98Inf = XXAP.getHomePath(fileXCWin98Inf);
        pathXCWin95Inf = XXAP.getHomePath(fileXCWin95Inf);

        pathXCWinNTDriver = XXAP.getHomePath(fileXCWinNTDriver);

        pathXCWin2KDriver = XXAP.getHomePath(fileXCWin2KDriver);
        pathXCWin2KInf = XXAP.getHomePath(fileXCWin2KInf);

        pathXCWinXPDriver = XXAP.getHomePath(fileXCWinXPDriver);
        pathXCWinVSDriver = XXAP.getHomePath(fileXCWinVSDriver);
        pathXCWin7Driver = XXAP.getHomePath(fileXCWin7Driver);
        pathXCWin8Driver = XXAP.getHomePath(fileXCWin8Driver);
        pathXCWinXPInf = XXAP.getHomePath(fileXCWinXPInf);

        pathXCWin98MemDriver = XXAP.getHomePath("EPIXXC.SYS");
        pathXCWin95MemDriver = XXAP.getHomePath("EPIXXC.SYS");

				pathXCWinXP64Driver = XXAP.getHomePath(fileXCWinXP64Driver);
				pathXCWinXP64Inf = XXAP.getHomePath(fileXCWinXP64Inf);

				pathXCWinVSDriver = XXAP.getHomePath(fileXCWinVSDriver);
				pathXCWinVSInf = XXAP.getHomePath(fileXCWinVSInf);
				pathXCWinVS64Driver = XXAP.getHomePath(fileXCWinVS64Driver);
				pathXCWinVS64Inf = XXAP.getHomePath(fileXCWinVS64Inf);

				pathXCWin7Driver = XXAP.getHomePath(fileXCWin7Driver);
				pathXCWin7Inf = XXAP.getHomePath(fileXCWin7Inf);
				pathXCWin7x64Driver = XXAP.getHomePath(fileXCWin7x64Driver);
				pathXCWin7x64Inf = XXAP.getHomePath(fileXCWin7x64Inf);

				pathXCWin8Driver = XXAP.getHomePath(fileXCWin8Driver);
				pathXCWin8Inf = XXAP.getHomePath(fileXCWin8Inf);
				pathXCWin8x64Driver = XXAP.getHomePath(fileXCWin8x64Driver);
				pathXCWin8x64Inf = XXAP.getHomePath(fileXCWin8x64Inf);

				pathXCWin10Driver = XXAP.getHomePath(fileXCWin10Driver);
				pathXCWin10Inf = XXAP.getHomePath(fileXCWin10Inf);
				pathXCWin10x64Driver = XXAP.getHomePath(fileXCWin10x64Driver);
				pathXCWin10x64Inf = XXAP.getHomePath(fileXCWin10x64Inf);
				pathXCWin11x64Driver = XXAP.getHomePath(fileXCWin11x64Driver);
				pathXCWin11x64Inf = XXAP.getHomePath(fileXCWin11x64Inf);

				// In the flat layout the API level and word size are encoded in the file name
				// rather than in folders.
				pathXCclser1032Driver = XXAP.getHomePath("clserEPX_10API.DLL32");
				pathXCclser1132Driver = XXAP.getHomePath("clserEPX_11API.DLL32");
				pathXCclser2132Driver = XXAP.getHomePath("clserEPX_21API.DLL32");
				pathXCclser2032Driver = XXAP.getHomePath("clserEPX_20API.DLL32");

				pathXCclser1064Driver = XXAP.getHomePath("clserEPX_10API.DLL64");
				pathXCclser1164Driver = XXAP.getHomePath("clserEPX_11API.DLL64");
				pathXCclser2064Driver = XXAP.getHomePath("clserEPX_20API.DLL64");
				pathXCclser2164Driver = XXAP.getHomePath("clserEPX_21API.DLL64");

				// These plugin paths have no flat-layout equivalent and are left as empty strings.
				pathTwainSourcery32Driver = "";
				pathTwainSourcery64Driver = "";
				pathTwainStandAlone64Driver = "";
				pathTwainStandAlone32Driver = "";
				pathTwainStandAlone95Driver = "";

				pathImageProSourcery32Driver = "";
				pathImageProStandAlone32Driver = "";
				pathImageProStandAlone95Driver = "";
			}

			// Host selection is a chain of independent ifs, so if more than one flag were set the
			// last matching block would win. If none is set, the three host fields keep their
			// empty defaults.
			if (isWin95) {
				pathXCWinInf = pathXCWin95Inf;
				pathXCWinDrv = pathXCWin95Driver;
				fileXCWinDriver = fileXCWin95Driver;
			}

			if (isWin98) {
				pathXCWinInf = pathXCWin98Inf;
				pathXCWinDrv = pathXCWin98Driver;
				fileXCWinDriver = fileXCWin98Driver;
			}

			if (isWinME) {
				pathXCWinInf = pathXCWinMEInf;
				pathXCWinDrv = pathXCWinMEDriver;
				fileXCWinDriver = fileXCWinMEDriver;
			}

			// NT has no INF, so pathXCWinInf is cleared rather than keeping a value from an
			// earlier match.
			if (isWinNT) {
				pathXCWinInf = "";
				pathXCWinDrv = pathXCWinNTDriver;
				fileXCWinDriver = fileXCWinNTDriver;
			}

			if (isWin2K) {
				pathXCWinInf = pathXCWin2KInf;
				pathXCWinDrv = pathXCWin2KDriver;
				fileXCWinDriver = fileXCWin2KDriver;
			}

			// XP and the S03 flag share the XP driver and INF paths.
			if (isWinXP || isWinS03) {
				pathXCWinInf = pathXCWinXPInf;
				pathXCWinDrv = pathXCWinXPDriver;
				fileXCWinDriver = fileXCWinXPDriver;
			}

			if (isWinXPx64) {
				pathXCWinInf = pathXCWinXP64Inf;
				pathXCWinDrv = pathXCWinXP64Driver;
				fileXCWinDriver = fileXCWinXP64Driver;
			}

			if (isWinVS) {
				pathXCWinInf = pathXCWinVSInf;
				pathXCWinDrv = pathXCWinVSDriver;
				fileXCWinDriver = fileXCWinVSDriver;
			}

			if (isWinVSx64) {
				pathXCWinInf = pathXCWinVS64Inf;
				pathXCWinDrv = pathXCWinVS64Driver;
				fileXCWinDriver = fileXCWinVS64Driver;
			}

			if (isWin7) {
				pathXCWinInf = pathXCWin7Inf;
				pathXCWinDrv = pathXCWin7Driver;
				fileXCWinDriver = fileXCWin7Driver;
			}

			if (isWin7x64) {
				pathXCWinInf = pathXCWin7x64Inf;
				pathXCWinDrv = pathXCWin7x64Driver;
				fileXCWinDriver = fileXCWin7x64Driver;
			}

			if (isWin8) {
				pathXCWinInf = pathXCWin8Inf;
				pathXCWinDrv = pathXCWin8Driver;
				fileXCWinDriver = fileXCWin8Driver;
			}

			if (isWin8x64) {
				pathXCWinInf = pathXCWin8x64Inf;
				pathXCWinDrv = pathXCWin8x64Driver;
				fileXCWinDriver = fileXCWin8x64Driver;
			}

			if (isWin10) {
				pathXCWinInf = pathXCWin10Inf;
				pathXCWinDrv = pathXCWin10Driver;
				fileXCWinDriver = fileXCWin10Driver;
			}

			if (isWin10x64) {
				pathXCWinInf = pathXCWin10x64Inf;
				pathXCWinDrv = pathXCWin10x64Driver;
				fileXCWinDriver = fileXCWin10x64Driver;
			}

			// This block is checked last, so it overrides any earlier match.
			if (isWin11x64) {
				pathXCWinInf = pathXCWin11x64Inf;
				pathXCWinDrv = pathXCWin11x64Driver;
				fileXCWinDriver = fileXCWin11x64Driver;
			}
		}

		// Linux needs only file names here; the load and compile methods build full paths later
		// from ../drivers/<arch>/<version>.
		if(isLinux){
			// The kernel version is matched by string prefix: "2.4.x" selects the .o modules, and
			// "2.6.x" selects i386 or x86_64 by isLinux64. Anything else, such as "5.15.0",
			// formats the arch placeholder with linux_targetarch.
			if(sysprop_osversion.startsWith("2.4.")){
				fileXCLinuxDriver = fileXCLinux2432Driver;
				fileXCLinuxTtyDriver = fileXCLinuxTty2432Driver;
			} else if(sysprop_osversion.startsWith("2.6.")){
				if(isLinux64){
					// Setup for x86_64 driver.
					fileXCLinuxDriver = fileXCLinux2664Driver;
					fileXCLinuxTtyDriver = fileXCLinuxTty2664Driver;
				} else {
					// Use i386 driver.
					fileXCLinuxDriver = fileXCLinux2632Driver;
					fileXCLinuxTtyDriver = fileXCLinuxTty2632Driver;
				}
			} else {
				// Choose architecture-specific driver.
				fileXCLinuxDriver = StringX.format(fileXCLinux3x_arch_Driver, linux_targetarch);
				// With linux_targetarch set to x86_64 this gives pixci_x86_64.ko and
				// pixcitty_x86_64.ko.
				fileXCLinuxTtyDriver = StringX.format(fileXCLinuxTty3x_arch_Driver, linux_targetarch);
			}
			// The V4l module name is always formatted with the arch, even on 2.4 and 2.6 kernels.
			fileXCLinuxV4lDriver = StringX.format(fileXCLinuxV4l3x_arch_Driver, linux_targetarch);
		}
	}

	/**
	 * Function installNewerDriver replaces current driver with the packaged driver.<br>
	 *
	 * @param context - exception handling context.
	 * @return result of the driver file copy, or <code>false</code> if no host OS matched.
	 */
	@Override
	boolean installNewerDriver(MuiErrorContext context) {
		// The first matching flag decides which packaged file is copied. 95, 98 and ME targets go
		// directly into winSysDir, and every later host into winSysDir\Drivers. 95 and 98 share
		// one branch and copy the 95 path, whose file name equals the 98 one. Win8 and Win10 are
		// tested before their x64 flags.
		if(isWin95||isWin98){
			// Overwrite Win98 driver in Windows/System directory.
			return filecopy(context, pathXCWin95Driver, winSysDir + "\\" + fileXCWin95Driver);
		} else if(isWinME){
			// Overwrite Windows ME driver in Windows/System directory.
			return filecopy(context, pathXCWinMEDriver, winSysDir + "\\" + fileXCWinMEDriver);
		} else if(isWinNT){
			// Overwrite Windows NT driver in Windows/System32/Drivers
			return filecopy(context, pathXCWinNTDriver, winSysDir + "\\Drivers\\" + fileXCWinNTDriver);
		} else if(isWin2K){
			// Overwrite Windows 2K driver in Windows/System32/Drivers
			return filecopy(context, pathXCWin2KDriver, winSysDir + "\\Drivers\\" + fileXCWin2KDriver);
		} else if(isWinXP || isWinS03){
			// Overwrite Windows XP driver in Windows/System32/Drivers
			return filecopy(context, pathXCWinXPDriver, winSysDir + "\\Drivers\\" + fileXCWinXPDriver);
		} else if(isWinXPx64){
			// Overwrite Windows XP (64-bit) driver in Windows/System32/Drivers
			return filecopy(context, pathXCWinXP64Driver, winSysDir + "\\Drivers\\" + fileXCWinXP64Driver);
		} else if(isWinVS){
			// Overwrite Windows VS driver in Windows/System32/Drivers
			return filecopy(context, pathXCWinVSDriver, winSysDir + "\\Drivers\\" + fileXCWinVSDriver);
		} else if(isWinVSx64){
			// Overwrite Windows VS (64-bit) driver in Windows/System32/Drivers
			return filecopy(context, pathXCWinVS64Driver, winSysDir + "\\Drivers\\" + fileXCWinVS64Driver);
		} else if(isWin7){
			// Overwrite Windows 7 driver in Windows/System32/Drivers
			return filecopy(context, pathXCWin7Driver, winSysDir + "\\Drivers\\" + fileXCWin7Driver);
		} else if(isWin7x64){
			// Overwrite Windows 7 (64-bit) driver in Windows/System32/Drivers
			return filecopy(context, pathXCWin7x64Driver, winSysDir + "\\Drivers\\" + fileXCWin7x64Driver);
		} else if(isWin8){
			// Overwrite Windows 8 driver in Windows/System32/Drivers
			return filecopy(context, pathXCWin8Driver, winSysDir + "\\Drivers\\" + fileXCWin8Driver);
		} else if(isWin10){
			// Overwrite Windows 10 driver in Windows/System32/Drivers
			return filecopy(context, pathXCWin10Driver, winSysDir + "\\Drivers\\" + fileXCWin10Driver);
		} else if(isWin8x64){
			// Overwrite Windows 8 (64-bit) driver in Windows/System32/Drivers
			return filecopy(context, pathXCWin8x64Driver, winSysDir + "\\Drivers\\" + fileXCWin8x64Driver);
		}else if(isWin10x64){
			// Overwrite Windows 10 (64-bit) driver in Windows/System32/Drivers
			return filecopy(context, pathXCWin10x64Driver, winSysDir + "\\Drivers\\" + fileXCWin10x64Driver);
		}else if(isWin11x64){
			// Overwrite Windows 11 (64-bit) driver in Windows/System32/Drivers
			return filecopy(context, pathXCWin11x64Driver, winSysDir + "\\Drivers\\" + fileXCWin11x64Driver);
		}
		// Reached only when no listed host flag is set, for example on Linux; nothing is copied.
		return false;
	}

	/**
	 * Function isCurrentDriverNameInstalled returns <code>true</code> if the current
	 * driver file is present in the Windows system directory, or, on Linux, if the
	 * driver is listed in /proc/devices.<br>
	 *
	 * @return <code>true</code> if the driver is installed.
	 */
	@Override
	boolean isCurrentDriverNameInstalled(){
		// Each branch needs both its host flag and an existing file. When the flag matches but the
		// file is missing, evaluation falls through to later branches, which fail on their own
		// flags, and the method goes on to the Linux check. 95 and 98 both look for the 95 file
		// name, which equals the 98 one.
		if (isWindows) {
			// Check for driver present in the Windows\System directory.
			if (isWin95 && new MoiFile(winSysDir + "\\" + fileXCWin95Driver).exists()){
				return true;
			} else if (isWin98
					&& new MoiFile(winSysDir + "\\" + fileXCWin95Driver).exists()){
				return true;
			} else if (isWinME
					&& new MoiFile(winSysDir + "\\" + fileXCWinMEDriver).exists()){
				return true;
			} else if (isWinNT
					&& new MoiFile(winSysDir + "\\Drivers\\" + fileXCWinNTDriver).exists()){
				return true;
			} else if (isWin2K
					&& new MoiFile(winSysDir + "\\Drivers\\" + fileXCWin2KDriver).exists()){
				return true;
			} else if (isWinXP
					&& new MoiFile(winSysDir + "\\Drivers\\" + fileXCWinXPDriver).exists()){
				return true;
			}else if(isWinS03
					&& new MoiFile(winSysDir + "\\Drivers\\" + fileXCWinXPDriver).exists()){
				return true;
			} else if(isWinVS
					&& new MoiFile(winSysDir + "\\Drivers\\" + fileXCWinVSDriver).exists()){
				return true;
			} else if(isWin7
					&& new MoiFile(winSysDir + "\\Drivers\\" + fileXCWin7Driver).exists()){
				return true;
			} else if(isWin8
					&& new MoiFile(winSysDir + "\\Drivers\\" + fileXCWin8Driver).exists()){
				return true;
			} else if(isWin10
					&& new MoiFile(winSysDir + "\\Drivers\\" + fileXCWin10Driver).exists()){
				return true;
			} else if(isWinXPx64
					&& new MoiFile(winSysDir + "\\Drivers\\" + fileXCWinXP64Driver).exists()){
				return true;
			} else if(isWinVSx64
					&& new MoiFile(winSysDir + "\\Drivers\\" + fileXCWinVS64Driver).exists()){
				return true;
			} else if(isWin7x64
					&& new MoiFile(winSysDir + "\\Drivers\\" + fileXCWin7x64Driver).exists()){
				return true;
			} else if(isWin8x64
					&& new MoiFile(winSysDir + "\\Drivers\\" + fileXCWin8x64Driver).exists()){
				return true;
			} else if(isWin10x64
					&& new MoiFile(winSysDir + "\\Drivers\\" + fileXCWin10x64Driver).exists()){
				return true;
			} else if(isWin11x64
					&& new MoiFile(winSysDir + "\\Drivers\\" + fileXCWin11x64Driver).exists()){
				return true;
			}
		}
		// On Linux, the driver counts as present when the resource name appears anywhere in the
		// text of /proc/devices.
		if (isLinux) {
			try {
				String s = "";

				// Keeps the InterruptedException handler valid.
				if (false) throw new InterruptedException();

				s = IOX.readDeviceToString("/proc/devices");
				// Tabs and newlines become spaces, so the whole device list is searched as one
				// line.
				s = s.replace('\t', ' ');
				s = s.replace('\n', ' ');
				if(s.indexOf(resourceNameLinuxDriver) >= 0){
					return true;
				}
			} catch(IOException ex){
				// Any failure to read /proc/devices returns true, the same result as finding the
				// name.
				return true;
			} catch(InterruptedException ex){
				return true;
			}
		}
		return false;
	}

	/**
	 * Function isCurrentDriverDateInstalled returns <code>true</code> if the current
	 * driver installed is at least as recent as packaged driver.<br>
	 *
	 * @return <code>true</code> if installed driver at least as recent as packaged driver.
	 */
	@Override
	boolean isCurrentDriverDateInstalled(){
		// Only the blocks whose host flag is set assign the two timestamps, and a later match
		// overwrites an earlier one. If no host flag matches, both stay 0 and the comparison 0 >=
		// 0 returns true.
		if (isWindows) {
			// Get time of installed and packaged driver.
			long tInstalled = 0;
			long tPackaged = 0;
			// 95 and 98 compare against the 95 file name and packaged path.
			if(isWin95 || isWin98){
				tInstalled = new MoiFile(winSysDir + "\\" + fileXCWin95Driver)
						.lastModified();
				tPackaged = new MoiFile(pathXCWin95Driver).lastModified();
			}

			if(isWinME){
				tInstalled = new MoiFile(winSysDir + "\\" + fileXCWinMEDriver)
						.lastModified();
				tPackaged = new MoiFile(pathXCWinMEDriver).lastModified();
			}
			if(isWinNT){
				tInstalled = new MoiFile(winSysDir + "\\Drivers\\"
						+ fileXCWinNTDriver).lastModified();
				tPackaged = new MoiFile(pathXCWinNTDriver).lastModified();
			}
			if(isWin2K){
				tInstalled = new MoiFile(winSysDir + "\\Drivers\\"
						+ fileXCWin2KDriver).lastModified();
				tPackaged = new MoiFile(pathXCWin2KDriver).lastModified();
			}
			if(isWinXP || isWinS03){
				tInstalled = new MoiFile(winSysDir + "\\Drivers\\"
						+ fileXCWinXPDriver).lastModified();
				tPackaged = new MoiFile(pathXCWinXPDriver).lastModified();
			}
			if(isWinVS){
				tInstalled = new MoiFile(winSysDir + "\\Drivers\\"
						+ fileXCWinVSDriver).lastModified();
				tPackaged = new MoiFile(pathXCWinVSDriver).lastModified();
			}
			if(isWin7){
				tInstalled = new MoiFile(winSysDir + "\\Drivers\\"
						+ fileXCWin7Driver).lastModified();
				tPackaged = new MoiFile(pathXCWin7Driver).lastModified();
			}

			if(isWinXPx64){
				tInstalled = new MoiFile(winSysDir + "\\Drivers\\"
						+ fileXCWinXP64Driver).lastModified();
				tPackaged = new MoiFile(pathXCWinXP64Driver).lastModified();
			}
			if(isWinVSx64){
				tInstalled = new MoiFile(winSysDir + "\\Drivers\\"
						+ fileXCWinVS64Driver).lastModified();
				tPackaged = new MoiFile(pathXCWinVS64Driver).lastModified();
			}
			if(isWin7x64){
				tInstalled = new MoiFile(winSysDir + "\\Drivers\\"
						+ fileXCWin7x64Driver).lastModified();
				tPackaged = new MoiFile(pathXCWin7x64Driver).lastModified();
			}
			if(isWin8){
				tInstalled = new MoiFile(winSysDir + "\\Drivers\\"
						+ fileXCWin8Driver).lastModified();
				tPackaged = new MoiFile(pathXCWin8Driver).lastModified();
			}
			if(isWin10){
				tInstalled = new MoiFile(winSysDir + "\\Drivers\\"
						+ fileXCWin10Driver).lastModified();
				tPackaged = new MoiFile(pathXCWin10Driver).lastModified();
			}
			if(isWin8x64){
				tInstalled = new MoiFile(winSysDir + "\\Drivers\\"
						+ fileXCWin8x64Driver).lastModified();
				tPackaged = new MoiFile(pathXCWin8x64Driver).lastModified();
			}
			if(isWin10x64){
				tInstalled = new MoiFile(winSysDir + "\\Drivers\\"
						+ fileXCWin10x64Driver).lastModified();
				tPackaged = new MoiFile(pathXCWin10x64Driver).lastModified();
			}
			if(isWin11x64){
				tInstalled = new MoiFile(winSysDir + "\\Drivers\\"
						+ fileXCWin11x64Driver).lastModified();
				tPackaged = new MoiFile(pathXCWin11x64Driver).lastModified();
			}

			// Equal times count as current: installed 1000 against packaged 1000 returns true,
			// while installed 999 returns false. A Windows mismatch still goes on to the Linux
			// block, which does nothing when isLinux is false.
			if (tInstalled >= tPackaged) {
				return true;
			}
		}
		if (isLinux) {
			long g;

			long tInstalled = 0;
			// Candidate install directories are tried in order, with {0} replaced by
			// linux_version, giving for example /lib/modules/<linux_version>/extra/pixci.ko. Only
			// the main module name is checked, not the tty or V4l modules.
			String[] installLocn = {
				"/lib/modules/{0}/extra",
				"/lib/modules/{0}/kernel/drivers/misc",
				"/usr/sbin"
			};
			for (int i = 0; i < installLocn.length; i++) {
				// Get time of currently installed modules.
				String sPath;
				sPath = StringX.format(installLocn[i], linux_version)
						+ "/"
						+ moduleNameLinuxDriver
						+ ".ko";
				tInstalled = new MoiFile(sPath).lastModified();
				// The first location with a non-zero time wins; if none has one, tInstalled keeps
				// the last value read.
				if (tInstalled > 0) {
					// Found an installed module.
					break;
				}
			}

			// Get most recent time of any packaged driver modules.
			long tPackaged = 0;
			// The packaged time is the newest .ko or .a anywhere under ../drivers, including tty,
			// V4l and modules built for other kernels. A newer file of any of these makes the
			// installed module compare as older.
			String[] asLocalDrivers = MoiFile.listTree(new MoiFile(XXAP.getHomePath("../drivers")));
			for(int j = 0; j < asLocalDrivers.length; j++){
				if(asLocalDrivers[j].endsWith(".ko") || asLocalDrivers[j].endsWith(".a")){
					g = new MoiFile(asLocalDrivers[j]).lastModified();
					tPackaged = Math.max(tPackaged, g);
				}
			}
			// For example, installed 500 against packaged files at 300 and 700 gives tPackaged 700
			// and returns false. With no packaged module found, tPackaged stays 0 and the result
			// is true.
			if (tInstalled >= tPackaged) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Function isWrongDriverInstalledWin9598ME returns if a driver belonging to another
	 * family of PIXCIs is installed.<br>
	 *
	 * @return <code>true</code> if a driver belonging to another family of PIXCIs
	 *           is installed.
	 */
	boolean isWrongDriverInstalledWin9598ME(){
		// Runs without any OS flag check: it compares the chosen 95 name with the variant
		// constants and looks in winSysDir for the other variant's file. Because the constructor
		// assigns the V2 name on Windows, this first test applies there and detects a V1 .VXD. On
		// other hosts the fields are empty, no comparison matches, and the result is false.
		if (fileXCWin95Driver.equals(fileXCWin98V2Driver)) {
			if (new MoiFile(winSysDir + "\\" + fileXCWin98V1Driver).exists()) {
				return true;
			}
		}
		if (fileXCWin95Driver.equals(fileXCWin98V1Driver)) {
			if (new MoiFile(winSysDir + "\\" + fileXCWin98V2Driver).exists()) {
				return true;
			}
		}
		// Repeats the check for the ME names, which equal the 98 names, so on Windows it probes
		// the same V1 file as the first test.
		if (fileXCWinMEDriver.equals(fileXCWinMEV2Driver)) {
			if (new MoiFile(winSysDir + "\\" + fileXCWinMEV1Driver).exists()) {
				return true;
			}
		}
		if (fileXCWinMEDriver.equals(fileXCWinMEV1Driver)) {
			if (new MoiFile(winSysDir + "\\" + fileXCWinMEV2Driver).exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Function isWrongDriverInstalledWinNT2K returns if a driver belonging to another family of PIXCIs
	 * is installed.<br>
	 *
	 * @return <code>true</code> if a driver belonging to another family of PIXCIs
	 *           is installed.
	 */
	boolean isWrongDriverInstalledWinNT2K(){
		// Each test pairs a host flag with the chosen variant and then looks in winSysDir\Drivers
		// for a driver of another variant or host generation. With the V2 NT name chosen, NT
		// reports a wrong driver when the V1 NT file or the 2K/XP V2 file exists.
		if (isWinNT && fileXCWinNTDriver.equals(fileXCWinNTV2Driver)) {
			if (new MoiFile(winSysDir + "\\Drivers\\" + fileXCWinNTV1Driver).exists() ||
					new MoiFile(winSysDir + "\\Drivers\\" + fileXCWin2KV2Driver).exists()) {
				return true;
			}
		}
		if (isWinNT && fileXCWinNTDriver.equals(fileXCWinNTV1Driver)) {
			if (new MoiFile(winSysDir + "\\Drivers\\" + fileXCWinNTV2Driver).exists() ||
					new MoiFile(winSysDir + "\\Drivers\\" + fileXCWin2KV2Driver).exists()) {
				return true;
			}
		}
		// 2K and XP/S03 share one .SYS name, so each only looks for the two NT files.
		if (isWin2K && fileXCWin2KDriver.equals(fileXCWin2KV2Driver)) {
			if (new MoiFile(winSysDir + "\\Drivers\\" + fileXCWinNTV1Driver).exists() ||
					new MoiFile(winSysDir + "\\Drivers\\" + fileXCWinNTV2Driver).exists()) {
				return true;
			}
		}
		if ((isWinXP || isWinS03) && fileXCWinXPDriver.equals(fileXCWinXPV2Driver)) {
			if (new MoiFile(winSysDir + "\\Drivers\\" + fileXCWinNTV1Driver).exists() ||
					new MoiFile(winSysDir + "\\Drivers\\" + fileXCWinNTV2Driver).exists()) {
				return true;
			}
		}
		// Hosts without a test here, such as the 64-bit hosts and those after XP, always get
		// false.
		return false;
	}

	/**
	 * Loads the driver on Linux when a device open finds it not running. The driver built for the
	 * running kernel, in ../drivers/<arch>/<linux_version>, is installed as installDriverLinux2
	 * does; if there is none, nothing is run.
	 *
	 * @param context - exception handling context.
	 * @param verbose - passed on to installDriverLinux2.
	 * @return 1 if the driver was loaded, otherwise 0.
	 */
	public int autoPixciDriverLoadLinux(MuiErrorContext context, boolean verbose) {
		// Non-Linux hosts return 0 without touching the file system.
		if (!isLinux)
			return 0;
		// The prebuilt module must exist as ../drivers/<linux_targetarch>/<linux_version>/ plus
		// the fileXCLinuxDriver name chosen in the constructor; otherwise no command runs and 0 is
		// returned.
		if (!new MoiFile(XXAP.getHomePath("../drivers/" + linux_targetarch + "/"
				+ linux_version + "/" + fileXCLinuxDriver)).exists())
			return 0;
		try {
			// Maps the boolean result of installDriverLinux2 to 1 or 0.
			return installDriverLinux2(context, verbose) ? 1 : 0;
		} catch (IOException e) {
			// Both exception types are logged against the context and end in 0 instead of
			// propagating.
			ErrLog.post(context, e);
		} catch (InterruptedException e) {
			ErrLog.post(context, e);
		}
		return 0;
	}

	/**
	 * Builds the main module with make in a source folder and, when the module file appears,
	 * stores a copy for the running kernel. It returns false only when make or the copy fails, so
	 * a successful make that leaves no module file still returns true. IOException and
	 * InterruptedException from the command runner propagate to the caller.
	 */
	public boolean compileDriverLinux(MuiErrorContext context,
			boolean report, String srcdir) throws IOException,
			InterruptedException {
		// Compile Driver.
		String optPath;
		// A null srcdir selects src_<linux_majversion>; for example, x86_64 and 5 give
		// ../drivers/x86_64/src_5 resolved by getHomePath. Otherwise srcdir is taken relative to
		// ../drivers/<arch>.
		if (srcdir == null)
			optPath = XXAP.getHomePath("../drivers/" + linux_targetarch
					+ "/src_" + linux_majversion);
		else
			optPath = XXAP.getHomePath("../drivers/" + linux_targetarch
					+ "/" + srcdir);
    String[] asCommand = { "/bin/sh", "-c", "make -f Makefile"};
    // The shell command runs through execSudo with optPath as its working directory, so the
    // Makefile must sit in that folder.
    int status = RuntimeX.execSudo(context, asCommand, new MoiFile(optPath), true);
    // asCommand[0] is /bin/sh, so a failed make is logged as "/bin/sh: Failed".
    if (status != 0){
  		ErrLog.postLog(context, asCommand[0] + ": Failed");
      return false;
    }else if (new MoiFile(optPath + "/" + fileXCLinuxDriver).exists()) {
      // Save driver in ../drivers/<arch>/<osversion> directory.
      status = RuntimeX.execSudo(context, new String[] { "mkdir", "-p",
        XXAP.getHomePath("../drivers/" + linux_targetarch + "/"
        + sysprop_osversion) }, null, true);
      // The copy goes into the folder named by sysprop_osversion, which mkdir -p has just created
      // without its status being checked. Only the copy's status decides failure, logged as "cp:
      // Failed".
      asCommand = new String[] { "cp",
        optPath + "/" + fileXCLinuxDriver,
        XXAP.getHomePath("../drivers/" + linux_targetarch + "/"
          + sysprop_osversion) };
      status = RuntimeX.execSudo(context, asCommand, null, true);
      if (status != 0) {
        ErrLog.postLog(context, asCommand[0] + ": Failed");
        return false;
      }
      // Cleanup runs only after a successful copy, and its status is ignored, so a failed clean
      // still returns true.
      status = RuntimeX.execSudo(context, new String[] { "/bin/sh", "-c",
          "make -f Makefile clean" }, new MoiFile(optPath), true);
    }
		// report controls only this success message; failures are logged regardless of it.
		if (report)
			ErrLog.postLog(context, "Driver compiled.");
		return true;
	}

	/**
	 * Follows the same build-and-save flow as compileDriverLinux for the tty module, but every
	 * command runs through RuntimeX.exec without sudo, and the shell itself changes into optPath
	 * before make.
	 */
	public boolean compileDriver2Linux(MuiErrorContext context,
			boolean report, String srcdir) throws IOException,
			InterruptedException {
		// Compile Driver.
		String optPath;
		// A null srcdir selects ttysrc_<linux_majversion> under ../drivers/<arch>.
		if (srcdir == null)
			optPath = XXAP.getHomePath("../drivers/" + linux_targetarch
					+ "/ttysrc_" + linux_majversion);
		else
			optPath = XXAP.getHomePath("../drivers/" + linux_targetarch
					+ "/" + srcdir);
		// cd and make run in one shell invocation, because this exec call takes no working
		// directory and a separate process would not keep the directory change.
		String[] asCommand = { "/bin/sh", "-c",
				"cd " + optPath + "; make -f Makefile" };
		int status = RuntimeX.exec(context, asCommand, true);
		// Only the make status chooses between the branches; a missing tty module after a
		// successful make skips the copy but still reports success.
		if (status == 0) {
			// Built driver.
			if (new MoiFile(optPath + "/" + fileXCLinuxTtyDriver).exists()) {
				// Save driver in ../drivers/<arch>/<osversion> directory.
        status = RuntimeX.exec(context, new String[] { "mkdir", "-p",
          XXAP.getHomePath("../drivers/" + linux_targetarch + "/"
          + sysprop_osversion) }, true);
				asCommand = new String[] {
						"cp",
						optPath + "/" + fileXCLinuxTtyDriver,
						XXAP.getHomePath("../drivers/" + linux_targetarch
								+ "/" + sysprop_osversion) };
				// A failed copy logs "cp: Failed" and returns false; the mkdir and clean statuses
				// are not checked.
				status = RuntimeX.exec(context, asCommand, true);
				if (status != 0) {
					ErrLog.postLog(context, asCommand[0] + ": Failed");
					return false;
				}
				// Clean up build artifacts.
				asCommand = new String[] { "/bin/sh", "-c",
						"cd " + optPath + "; make -f Makefile clean" };
				status = RuntimeX.exec(context, asCommand, true);
			}
			if (report)
				ErrLog.postLog(context, "TTY Driver compiled.");
		} else {
			// asCommand still holds the make command here, so the log reads "/bin/sh: Failed".
			ErrLog.postLog(context, asCommand[0] + ": Failed");
			return false;
		}
		return true;
	}
/**
 * compileDriver3Linux compiles the V4l Linux driver.
 *
 * @param context Error context
 * @param report boolean indicating if normal messages should be posted.
 * @param srcdir Pathname of driver source files.
 * @return true if the driver was built, false if a step failed.
 * @throws IOException
 * @throws InterruptedException
 */
public boolean compileDriver3Linux(MuiErrorContext context, boolean report,
		String srcdir) throws IOException, InterruptedException {
	// Load the dependent modules
	String[] mods = new String[] { "v4l2-common", "videobuf2-dma-contig",
			"videobuf2-v4l2", "videobuf2-core" };
	// Dependent modules are loaded once per call, before the build, and each modprobe status is
	// ignored, so the build continues whatever they return.
	for (int i = 0; i < mods.length; i++)
		RuntimeX.exec(context, new String[] { "modprobe", mods[i] }, true);
	// Compile Driver.
	String optPath;
	// A null srcdir selects v4lsrc_<linux_majversion> under ../drivers/<arch>.
	if (srcdir == null)
		optPath = XXAP.getHomePath("../drivers/" + linux_targetarch
				+ "/v4lsrc_" + linux_majversion);
	else
		optPath = XXAP.getHomePath("../drivers/" + linux_targetarch
				+ "/" + srcdir);
	String[] asCommand = { "/bin/sh", "-c", "make -f Makefile" };
	// make runs through execSudo in optPath as in compileDriverLinux; afterwards the mkdir step
	// uses plain exec, while the copy and clean use execSudo.
	int status = RuntimeX.execSudo(context, asCommand, new MoiFile(optPath), true);
	if (status != 0) {
		ErrLog.postLog(context, asCommand[0] + ": Failed");
		return false;
	} else if (new MoiFile(optPath + "/" + fileXCLinuxV4lDriver).exists()) {
		// Save driver in ../drivers/<arch>/<osversion> directory.
    status = RuntimeX.exec(context, new String[] { "mkdir", "-p",
      XXAP.getHomePath("../drivers/" + linux_targetarch + "/"
      + sysprop_osversion) }, true);
		asCommand = new String[] {
				"cp",
				optPath + "/" + fileXCLinuxV4lDriver,
				XXAP.getHomePath("../drivers/" + linux_targetarch
						+ "/" + sysprop_osversion) };
		// The copy into ../drivers/<arch>/<sysprop_osversion> is the only step after the build
		// whose non-zero status makes the method return false.
		status = RuntimeX.execSudo(context, asCommand, null, true);
		if (status != 0) {
			ErrLog.postLog(context, asCommand[0] + ": Failed");
			return false;
		}
		// Clean up build artifacts.
		status = RuntimeX.execSudo(context,
			new String[] {"/bin/sh", "-c", "make -f Makefile clean" },
			new MoiFile(optPath), true);
	}
	// The success message also appears when make succeeded but no V4l module file was found, since
	// only the copy branch is skipped.
	if (report)
		ErrLog.postLog(context, "V4L2 Driver compiled.");
	return true; // No errors generated.
	}
};
