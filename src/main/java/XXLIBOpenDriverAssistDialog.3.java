import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;

/**
 * Driver assist dialog for the XCLIB open driver; pxlib supplies the board name used in titles.
 */
class XXLIBOpenDriverAssistDialog
	extends XXAPDriverAssistDialog
{
	protected Kpxlib pxlib;

	/**
	 * Main features.
	 */
	class Feature
	{
		/**
		 * Bit flags meant to be ORed; NOTADMIN and NOTROOT use separate bits 4 and 8.
		 */
		static final int LOADONLY = 1;			// allow load only
		static final int INSTALLONLY = 1;		// allow install only
		static final int UPDATEONLY = 2;		// allow update only
		static final int NOTADMIN = 4;			// allow w/o admin
		static final int NOTROOT = 8;			// allow w/o root

		/**
		 * Add this Feature to frases and input.
		 *
		 * @param frases container.
		 * @param input MUI container.
		 * @param flip Flip container.
		 * @param initTags true to initialize tags.
		 */
		public void addTo(
			MoiFrases frases,
			MuiDoxInput input,
			MuiFlip flip,
			boolean initTags)
		{
		}

		/**
		 * Perform the feature.
		 *
		 * @param x unit number.
		 * @param y unit number.
		 * @param cmd command number.
		 * @param errctx error context.
		 * @param parent window.
		 * @param services to use.
		 */
		public void run(
			int x, int y, int cmd, MuiErrorContext errctx,
			Component parent, final XCLIBOpenDriverServices services)
		{
		}

		/**
		 * Determine buttons that should be enabled.
		 *
		 * @param cmd command number.
		 * @return bit set of enabled buttons.
		 */
		public int btnsEnabled(int cmd)
		{
			// The default enables no buttons; subclasses override.
			return 0;
		}

		/**
		 * Determine buttons that should be visible.
		 *
		 * @param cmd command number.
		 * @return bit set of visible buttons.
		 */
		public int btnsVisible(int cmd)
		{
			// The per-command form falls back to the command-independent set, so a subclass may
			// override either.
			return btnsVisible();
		}

		/**
		 * Determine buttons that should be visible.
		 *
		 * @return bit set of visible buttons.
		 */
		public int btnsVisible()
		{
			// The default shows no buttons.
			return 0;
		}

		/**
		 * Determine statuses that should be visible.
		 *
		 * @param cmd command number.
		 * @return bit set of visible statuses.
		 */
		public int statsVisible(int cmd)
		{
			// The default shows no statuses.
			return 0;
		}

		/**
		 * Perform feature help action
		 *
		 * @param errf error flag
		 * @param errctx error context
		 */
		protected void muiActionHelpBtn(int errf, Object errctx)
		{
		}
	}

	/**
	 * Advanced Feature panel.
	 */
	class AdvancedPanel
		extends XXAPDriverAssistDialog.Feature
		implements MuiInputee
	{	// parms
		protected MuiOnInput		on_useirq;
		protected MuiOnInput		on_shareirq;
		protected MuiOnInput		on_sharemem;
		protected MuiOnInput		on_shareunit;
		protected MuiOnInput on_memextra;
		protected MuiGOnInput gon_memmap;
		protected MuiGOnInput gon_bufstat;
		protected MuiGOnInput gon_timer;
		protected MuiGOnInput gon_oswinnt1;
		protected MuiGOnInput gon_oswinnt2;
		protected MuiGOnInput gon_winsymlink;
		protected MuiGOnInput gon_winioctldirect;
		protected MuiGOnInput gon_linux;
		protected MuiGOnInput gon_linux2;
		protected MuiGOnInput gon_sv5;
		protected MuiGOnInput gon_sv6;
		protected MuiNumInput		ni_pollperiod;
		protected MuiNumInput		ni_memsize;
		protected MuiNumInput ni_memblksize;
		protected MuiNumInput ni_memholesize;
		protected MuiNumInput ni_biosholesize;
		protected MuiNumInput ni_memadrs;
		protected MuiNumInput		ni_vectpassup;
		protected MuiNumInput ni_physunitmap;
		protected MuiGOnInput gon_physunitmap;
		protected MuiNumInput ni_i2cfreq;
		protected MuiNumInput ni_serialbufsize;
		protected MuiNumInput ni_qusize;
		protected MuiOnInput on_qubuffer;
		protected MuiGOnInput gon_serialoptions;
		protected MuiGOnInput gon_cameralink;

		// state
		protected Kxcdevparms devparms;
		protected XCLIBOpenDriverParms drvparms;
			// driver parameters as set
		protected XCLIBOpenDriverParms odrvparms;
			// original driver parameters as set
		protected boolean devparmsOk = false;

		// internals
		protected MuiCard card;
		/**
		 * Suffix appended to labels of restart-only items.
		 */
		protected String dagger;
		// marks items that require a restart
		protected String options;
		/**
		 * Updated in the constructor after parameters are read.
		 */
		protected boolean parmsInSync = true;
		protected MuiPanel box_advanced;
		protected boolean nopWoutAdmin;
		/**
		 * True when this panel is not embedded, so no intro Note card is added.
		 */
		protected boolean stdAlone;
		protected Frase mesgIntro;
		protected XXLIBOpenDriverAssistDialog s;

		/**
		 * Builds all advanced widgets, loads current driver and device parameters into them, then
		 * arranges them on cards. The options string is searched for "Advanced:4GBOnly"; stdAlone
		 * suppresses the intro Note card.
		 */
		public AdvancedPanel(
			MuiWindow window,
			XXLIBOpenDriverAssistDialog s,
			XXLIBOpenDriverServices services,
			String options,
			boolean stdAlone,
			boolean nopWoutAdmin)
		{
			// Outer dialog used for text helpers and messages.
			this.s = s;
			this.options = options;
			this.nopWoutAdmin = nopWoutAdmin;
			this.stdAlone = stdAlone;

			// With sudo available on Linux, or runas on Windows, the items gated on nopWoutAdmin
			// below are offered even without admin rights.
			if (services.isLinux && services.useExecSudo)
				this.nopWoutAdmin = true;

			if (services.isWindows && XCLIBOpenDriverParms.useExecRunas)
				this.nopWoutAdmin = true;

			MoiFrases frases = new MoiFrases(getClass());

			// Marks labels of items that need an OS restart. The intro note's dpix "*" must stay
			// in step with this suffix.
			dagger = " *";

		// advanced widgets

		// shared interrupts
		on_shareirq = new MuiOnInput(
			this, new RefIntVar(0),
			1, 1, frases,
			"Allow Shared IRQ (-QS)",
			true, true, 2048);

		// use interrupts
		on_useirq = new MuiOnInput(
			this, new RefIntVar(0),
			1, 1, frases,
			"Use IRQ (-QU)",
			true, true, 2048);

		// shared memory
		on_sharemem = new MuiOnInput(
			this, new RefIntVar(0),
			1, 1, frases,
			"Reserve & Share Frame Buffer Memory (-XM)" + dagger,
			"Reserve & Share Memory (-XM)",
			true, nopWoutAdmin, 2048);

		// shared units
		on_shareunit = new MuiOnInput(
			this, new RefIntVar(0),
			1, 1, frases,
			"Allow Shared Units (-XU)",
			true, true, 2064);

		// memory mapping

		// memory map options
		// (serial data buffer, per frame buffer status,
		// init clear, clear frame buffers on format change
		// map direct vs on-demand)
		gon_memmap = new MuiGOnInput(
			this, new RefIntVar(0), true, 0x800);
		// The two mapping items are separate bits, 1 and 2, each checked on its own mask.
		gon_memmap.addItem(frases, "Map Frame Buffer Direct into App (-MU)",
			1, 1, true);
		gon_memmap.addItem(frases, "Map Frame Buffer on Demand in Sys (-MU)",
			2, 2, true);

		// Value 0 under mask 4 means this item corresponds to bit 0x04 being clear.
		gon_memmap.addItem(frases,
			"Init Clear of Frame Buffers (-MU)" + dagger,
			"Init Clear of Frame Buffers (-MU)",
			0, 4,
			nopWoutAdmin);
		gon_memmap.addItem(frases, "Clear Frame Buffers on Format Change (-MU)",
			"Clear Frame Buffers on Format Change (-MU)",
			0x40, 0x40, true);

		// This and the next item share mask 0x08 with values 0 and 0x08, so they are the two
		// states of one bit. Both are offered only on the NT-family Windows versions.
		gon_memmap.addItem(frases,
			"Per-Frame Buffer Status: Use Frame Buffer Memory (-MU)",
			0, 0x08,
			services.isWinNT|services.isWin2K||services.isWinXP||services.isWinXPx64||services.isWinS03||
			services.isWinVS||services.isWinVSx64||
			services.isWin7||services.isWin7x64||services.isWin81011||services.isWin81011x64);
		gon_memmap.addItem(frases,
			"Per-Frame Buffer Status: Use System Memory (-MU)",
			0x08, 0x08,
			services.isWinNT|services.isWin2K||services.isWinXP||services.isWinXPx64||services.isWinS03||
			services.isWinVS||services.isWinVSx64||
			services.isWin7||services.isWin7x64||services.isWin81011||services.isWin81011x64);

		// Same two-state pattern as the status pair, on bit 0x20.
		gon_memmap.addItem(frases,
			"Serial Data Buffer: Use Frame Buffer Memory (-MU)",
			0, 0x20,
			services.isWinNT|services.isWin2K||services.isWinXP||services.isWinXPx64||services.isWinS03||
			services.isWinVS||services.isWinVSx64||
			services.isWin7||services.isWin7x64||services.isWin81011||services.isWin81011x64);
		gon_memmap.addItem(frases,
			"Serial Data Buffer: Use System Memory (-MU)",
			0x20, 0x20,
			services.isWinNT|services.isWin2K||services.isWinXP||services.isWinXPx64||services.isWinS03||
			services.isWinVS||services.isWinVSx64||
			services.isWin7||services.isWin7x64||services.isWin81011||services.isWin81011x64);

		// per-frame buffer status line
		gon_bufstat = new MuiGOnInput(
			this, new RefIntVar(0), true, 0x800);
		gon_bufstat.addItem(frases,
			"Stamp Per-Frame Buffer Status (-BS)" + dagger,
			1, 1, nopWoutAdmin);

		// Win NT and later memory partitions
		gon_oswinnt1 = new MuiGOnInput(
			this, new RefIntVar(0), true, 0x800);
		// With "Advanced:4GBOnly" in options, only the below-4 GiB restriction is offered in this
		// group, and the dialog opens on the card that shows it.
		if (options.indexOf("Advanced:4GBOnly") < 0)
			gon_oswinnt1.addItem(frases,
				"Additional Non-Forceful Memory Partitions (-WT)" + dagger,
				"Additional Non-Forceful Memory Partitions (-WT)",
				0x40, 0x40,
				nopWoutAdmin&(services.isWinNT|services.isWin2K||services.isWinXP||services.isWinXPx64||services.isWinS03||
				services.isWinVS||services.isWinVSx64||
				services.isWin7||services.isWin7x64||services.isWin81011||services.isWin81011x64));
		// The 4 GiB restriction is offered only on 64-bit Windows variants, and only when
		// nopWoutAdmin allows restart-only items.
		gon_oswinnt1.addItem(frases,
			"Restrict Non-Forceful Memory to be below 4 GiByte (-WT)" + dagger,
			"Restrict Non-Forceful Memory to be below 4 GiByte (-WT)",
			0x80, 0x80,
			nopWoutAdmin&(services.isWinXPx64||services.isWinVSx64||services.isWin7x64||services.isWin81011x64));
		// Windows hibernate compatibility patch
		gon_oswinnt2 = new MuiGOnInput(
			this, new RefIntVar(0), true, 0x800);
		gon_oswinnt2.addItem(frases,
			"Windows' Hibernate Compatibility Patch (-WT)" + dagger,
			"Windows' Hibernate Compatibility Patch (-WT)",
			0x100, 0x100,
			nopWoutAdmin&(services.isWinVS||services.isWinVSx64||
			services.isWin7||services.isWin7x64||services.isWin81011||services.isWin81011x64));
		// symbolic link for V3.8.0 driver compatibility
		gon_winsymlink = new MuiGOnInput(
			this, new RefIntVar(0), true, 0x800);
		gon_winsymlink.addItem(frases,
			"Windows' Symbolic Link for V3.8.0 Driver Compatibility (-WT)"
				+ dagger,
			"Windows' Symbolic Link for V3.8.0 Driver Compatibility (-WT)",
			0x1000, 0x1000,
			nopWoutAdmin&(services.isWin2K||services.isWinXP||services.isWinXPx64||services.isWinS03||
			services.isWinVS||services.isWinVSx64||
			services.isWin7||services.isWin7x64||services.isWin81011||services.isWin81011x64));
		// disable ioctl 'direct' mode
		gon_winioctldirect = new MuiGOnInput(
			this, new RefIntVar(0), true, 0x800);
		gon_winioctldirect.addItem(frases,
			"Windows' Disable use of Ioctl 'Direct' Mode (-WT)" + dagger,
			"Windows' Disable use of Ioctl 'Direct' Mode (-WT)",
			0x200, 0x200, nopWoutAdmin);

		// memory
		on_memextra = new MuiOnInput(
			this, new RefIntVar(0), 0x40, 0x40, frases,
			"Extra Non-Forceful Memory Partitions (-WT)" + dagger,
			"Extra Non-Forceful Memory Partitions (-WT)",
			true,
			nopWoutAdmin & false,
			(services.isWinNT|services.isWin2K||services.isWinXP||services.isWinXPx64||services.isWinS03||
			services.isWinVS||services.isWinVSx64||
			services.isWin7||services.isWin7x64||services.isWin81011||services.isWin81011x64)?
				3:0);

		// Linux restrict memory to 4 GiB
		gon_linux = new MuiGOnInput(
			this, new RefIntVar(0), true, 0x800);
		gon_linux.addItem(frases, "Restrict Non-Forceful Memory to be below 4 GiByte (-LX)" + dagger,
			0x80, 0x80,
			nopWoutAdmin&services.isLinux64);

		// Linux avoid coherent<->user memory copy
		gon_linux2 = new MuiGOnInput(
			this, new RefIntVar(0), true, 0x800);
		gon_linux2.addItem(frases, "Linux' Avoid Coherent<->User Memory Copy (-LX)" + dagger,
			0x200, 0x200, nopWoutAdmin);

		// timer
		gon_timer = new MuiGOnInput(
			this, new RefIntVar(0),
			true, 133120);
		// The timer group uses mask 0xFF, so its items are mutually exclusive codes in the low
		// byte rather than independent bits. Code 0 disables stamping on every OS, but the same
		// code means different sources per OS: 1 is system time on Windows and jiffies on Linux.
		gon_timer.addItem(frases, "Time Stamping Disabled (-TI)" + dagger,
			"Time Stamping Disabled (-TI)",
			0, 0xFF, nopWoutAdmin);
		if (services.isWin95 || services.isWin98 || services.isWinME)
		{
			gon_timer.addItem(frases, "Time Stamping w. System Time (-TI)" + dagger,
				"Time Stamping w. System Time (-TI)",
				1, 0xFF, nopWoutAdmin);
			gon_timer.setTip(frases,
				"See Windows Get_Last_Updated_System_Time documentation.",
				1, 0xFF);
		}
		if (services.isWinNT)
		{
			gon_timer.addItem(frases, "Time Stamping w. System Time (-TI)" + dagger,
				"Time Stamping w. System Time (-TI)",
				1, 0xFF, nopWoutAdmin);
			gon_timer.setTip(frases,
				"See Windows KeQuerySystemTime documentation.",
				1, 0xFF);
		}
		if (services.isWin2K||services.isWinXP||services.isWinXPx64||services.isWinS03||
			services.isWinVS||services.isWinVSx64||
			services.isWin7||services.isWin7x64||services.isWin81011||services.isWin81011x64)
		{
			gon_timer.addItem(frases, "Time Stamping w. System Time (-TI)" + dagger,
				"Time Stamping w. System Time (-TI)",
				1, 0xFF, nopWoutAdmin);
			gon_timer.addItem(frases, "Time Stamping w. Tick Count (-TI)" + dagger,
				"Time Stamping w. Tick Count (-TI)",
				4, 0xFF, nopWoutAdmin);
			gon_timer.addItem(frases, "Time Stamping w. Interrupt Time (-TI)" + dagger,
				"Time Stamping w. Interrupt Time (-TI)",
				3, 0xFF, nopWoutAdmin);
			gon_timer.addItem(frases, "Time Stamping w. Performance Counter (-TI)" + dagger,
				"Time Stamping w. Performance Counter (-TI)",
				2, 0xFF, nopWoutAdmin);
			// Code 5 is offered only on the 8/10/11 family, even though it is added for every OS
			// in this branch.
			gon_timer.addItem(frases, "Time Stamping w. System Time Precise (-TI)" + dagger,
				"Time Stamping w. System Time Precise (-TI)",
				5, 0xFF,
				nopWoutAdmin&(services.isWin81011||services.isWin81011x64));
			// Each tip is keyed by the same value and mask as its item; changing an item's code
			// without changing its tip leaves the tip on the wrong entry.
			gon_timer.setTip(frases,
				"See Windows KeQuerySystemTime documentation.",
				1, 0xFF);
			gon_timer.setTip(frases,
				"See Windows KeQueryTickCount documentation.",
				4, 0xFF);
			gon_timer.setTip(frases,
				"See Windows KeQueryInterruptTime documentation.",
				3, 0xFF);
			gon_timer.setTip(frases,
				"See Windows KeQueryPerformanceCounter documentation.",
				2, 0xFF);
			gon_timer.setTip(frases,
				"See Windows KeQuerySystemTimePrecise documentation. ",
				5, 0xFF);
		}
		if (services.isLinux)
		{
			// allow selection of alternates
			gon_timer.addItem(frases, "Time Stamping w. Jiffies (-TI)" + dagger,
				"Time Stamping w. Jiffies (-TI)",
				1, 0xFF, nopWoutAdmin);
			gon_timer.addItem(frases, "Time Stamping w. Jiffies_64 (-TI)" + dagger,
				"Time Stamping w. Jiffies_64 (-TI)",
				3, 0xFF, nopWoutAdmin);
			gon_timer.addItem(frases, "Time Stamping w. Time of Day (-TI)" + dagger,
				"Time Stamping w. Time of Day (-TI)",
				2, 0xFF, nopWoutAdmin);
			gon_timer.addItem(frases, "Time Stamping w. Raw Monotonic (-TI)" + dagger,
				"Time Stamping w. Raw Monotonic (-TI)",
				4, 0xFF, nopWoutAdmin);

			gon_timer.setTip(frases,
				"See Linux HZ & jiffies() documentation.",
				1, 0xFF);
			gon_timer.setTip(frases,
				"See Linux do_gettimeofday(), getnstimeofday(), or ktime_get_real_ts64()" +
				" documentation.",
				2, 0xFF);
			gon_timer.setTip(frases,
				"See Linux HZ & get_jiffies_64() documentation.",
				3, 0xFF);
			gon_timer.setTip(frases,
				"See Linux getrawmonotonic() or ktime_get_raw_ts64() documentation.",
				4, 0xFF);
		}

		// SV5 PCI Mode Selection
		gon_sv5 = new MuiGOnInput(
			this, new RefIntVar(0),
			true, 0x800);
		gon_sv5.addItem(frases, "VIA/SIS PCI Controller Compatibility (-SV5)"+dagger,
			"VIA/SIS PCI Controller Compatibility (-SV5)",
			0x4, 0x4, nopWoutAdmin);
		gon_sv5.addItem(frases, "430FX PCI Controller Compatibility (-SV5)"+dagger,
			"430FX PCI Controller Compatibility (-SV5)",
			0x2, 0x2, nopWoutAdmin);

		// SV6 PCI Mode Selection
		gon_sv6 = new MuiGOnInput(
			this, new RefIntVar(0),
			true, 0x800);
		gon_sv6.addItem(frases, "VIA/SIS PCI Controller Compatibility (-SV6)"+dagger,
			"VIA/SIS PCI Controller Compatibility (-SV6)",
			0x8, 0x8, nopWoutAdmin);

		// poll period
		ni_pollperiod = new MuiNumInput(this, frases, "Poll Period (-PO)",
			null, new RefDblVar(0.),
			new MoiConstraintDblTime(0., 5000000.),
			new MoiStrDblTime(102, 3,
				MuiStyle.intWidth, 1., 7,
				2,
				1),
			new MoiIncDecDbl(1.),
			MuiStyle.intWidth,
			4259840);

		// units
		ni_physunitmap = new MuiNumInput(this, frases, "Unit Selection (-DM)",
			null, new RefIntVar(0),
			new MoiConstraintLong(0L, IntX.mask(16)),
			new MoiStrLong(2, 65535L, true),
			null,
			MuiStyle.intWidth*2,
			1077936128);
		// Holds one checkbox per unit bit, filled by the loop below.
		gon_physunitmap = new MuiGOnInput(
			this, new RefIntVar(0), true, 0);

		// add unit selection items, 8 per row in descending order
		for (int i = 0; i < 16; i += 8)
		{
			int bit = 8;
			while (--bit >= 0)
			{
				if (i + bit >= 16)
					continue;

				gon_physunitmap.addItem(frases,
					Integer.toString(i+bit),
					"Unit Selection "+(i+bit), (1<<(i+bit)), (1<<(i+bit)),
					true);
			}
		}

		// memory
		ni_memsize = new MuiNumInput(this, frases, "Allocated/Assumed Size (-IM)",
			null, new RefLongVar(0L),
			new MoiConstraintLong(0L,
				Jpximage.pixelptrsize() == 4 ? 4294967295L : Long.MAX_VALUE),
			new MoiStrLongBytes(2, 990, 2, 1),
			new MoiIncDecLong(4L),
			MuiStyle.intWidth, false,
			4194347);

		// memory allocation size
		ni_memblksize = new MuiNumInput(this, frases, "Memory  Partition Size (-MB)",
			null, new RefLongVar(0L),
			new MoiConstraintLong(0L,
				Jpximage.pixelptrsize() == 4 ? 4294967295L : Long.MAX_VALUE),
			new MoiStrLongBytes(2, 990, 2, 1),
			new MoiIncDecLong(4L),
			MuiStyle.intWidth, false,
			4194347);

		// memory hole size
		ni_memholesize = new MuiNumInput(this, frases, "Allocated Hole Size (-MH)",
			null, new RefLongVar(0L),
			new MoiConstraintLong(0L,
				Jpximage.pixelptrsize() == 4 ? 4294967295L : Long.MAX_VALUE),
			new MoiStrLongBytes(2, 990, 2, 1),
			new MoiIncDecLong(4L),
			MuiStyle.intWidth, false,
			4194347);

		// BIOS hole size
		ni_biosholesize = new MuiNumInput(this, frases, "BIOS Hole Size (-BH)",
			null, new RefLongVar(0L),
			new MoiConstraintLong(0L,
				Jpximage.pixelptrsize() == 4 ? 4294967295L : Long.MAX_VALUE),
			new MoiStrLongBytes(2, 990, 2, 1),
			new MoiIncDecLong(4L),
			MuiStyle.intWidth, false,
			4194347);

		// memory address
		ni_memadrs = new MuiNumInput(this, frases, "Assumed Physical Address (-IA)",
			null, new RefLongVar(0L),
			new MoiConstraintLong(0L,
				Jpximage.pixelptrsize() == 4 ? 4294967295L : Long.MAX_VALUE),
			new MoiStrLong(16),
			new MoiIncDecLong(1024L), MuiStyle.intWidth, false,
			4194347);

		// pass up vector
		ni_vectpassup = new MuiNumInput(this, frases, "Pass Up Vector (-QP)",
			null, new RefIntVar(0),
			new MoiConstraintLong(0L, 2147483647L),
			new MoiStrLong(10),
			new MoiIncDecLong(1L), MuiStyle.intWidth, false,
			4194315);

		// I2C speed
		ni_i2cfreq = new MuiNumInput(this, frases, "I²C Speed",
			null, new RefDblVar(0.),
			new MoiConstraintDblFreq(
				0., 10000.0),
			new MoiStrDblFreq(
				102, 0,
				MuiStyle.intWidth,
				1572864,
				524288,
				524288),
			new MoiIncDecDbl(1.0),
			MuiStyle.intWidth*3/2,
			-1069481984);
		// A zero entry means the driver default, as this units text tells the user; the constraint
		// allows 0 to 10000.
		ni_i2cfreq.setUnits(frases, "0=default");

		// serial params
		ni_serialbufsize = new MuiNumInput(this, frases, "Serial Buffer Size (-SB)",
			null, new RefIntVar(0),
			new MoiConstraintLong(0L,
				0x100000L),
			new MoiStrLongBytes(2, 199, 1, 1),
			new MoiIncDecLong(1L),
			MuiStyle.intWidth, false,
			4194347);

		gon_serialoptions = new MuiGOnInput(
			this, new RefIntVar(0), true, 0x800);
		gon_serialoptions.addItem(frases, "Ignore Serial Framing Error (-SX)",
			0x01, 0x01, true);

		gon_cameralink = new MuiGOnInput(
			this, new RefIntVar(0), true, 0x800);
		gon_cameralink.addItem(frases, "Retain Camera Link Power (PoCL) after Close (-CL)",
			0x01, 0x01, true);

		// queue size
		ni_qusize = new MuiNumInput(this, frases, "Queue/Requeue Capture: Queue Size (-CQ)",
			null, new RefIntVar(0),
			new MoiConstraintLong(0L, 1024L),
			new MoiStrLong(10),
			new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481952);

		// queue one per frame buffer
		on_qubuffer = new MuiOnInput(
			this, new RefIntVar(0),
			0x8000, 0x8000,
			frases,
			"Queue/Requeue Capture: Queue - One per Frame Buffer (-CQ)",
			true, true, 0);

		// read current settings; get data
		drvparms = new XCLIBOpenDriverParms(true);
		// Settings are read before they are pushed into the widgets, so the panel opens showing
		// the saved values.
		drvparms.readDriverParms();
		setMuiInput(drvparms);

		// get device settings
		devparms = new Kxcdevparms();
		// Service number 0 is the only one queried here.
		int svcnum = 0;
		try
		{
			// A one-element array lets peer1 hand back the allocated handle; ibrd[0] is the handle
			// used by every later call.
			long ibrd[] = new long []{0};

			// allocate peer
			KxclibPeer.peer1(ibrd);

			// open XCLIB unit in generic mode
			KxclibPeer.open3(ibrd[0], "-configure", "", null, null);

			// get devparms
			KxclibPeer.getDevParms(
				ibrd[0], svcnum, 0, devparms);

			// close device
			KxclibPeer.close3(ibrd[0]);

			// deallocate peer
			KxclibPeer.peer0(ibrd);

			// This is reached only if every peer call returned without throwing; if any of them
			// throws JpxerrnoException, devparmsOk stays false and devparms keeps its freshly
			// constructed contents.
			devparmsOk = true;
		}
		catch (JpxerrnoException e)
		{
		}

		// set/orig as read
		parmsInSync = !parmsInSync(drvparms, devparms);
		// Device parameters are applied after the driver parameters read from settings, so the
		// device values are pushed second.
		setMuiInput(devparms);
		// Disabling runs after both parameter sets are loaded, so it sees the values the user will
		// start from.
		setMuiDisable();
		getMuiInput();
		// The baseline copy is taken only after both parameter sets have been pushed into the
		// widgets and read back, so later comparisons against odrvparms measure changes the user
		// made, not differences between the file and the device.
		odrvparms = (XCLIBOpenDriverParms)drvparms.clone();



		// Memory Mapping Box
		MuiBoxN box_mapping = new MuiBoxN(frases,
			"Frame Buffer Memory", new GridBagLayout());

		MuiPanel box1 = new MuiPanel(
			new GridBagLayout());
		MuiPanel box2 = new MuiPanel(
			new GridBagLayout());

		/* col 0, row 0, */
		AwtX.gridBagAdd(box1, 0, -1, 1, 1,
			1.0, 1.0,
			GridBagConstraints.WEST,
			on_sharemem);
		// A gridy of -1 equals GridBagConstraints.RELATIVE, so each add stacks below the previous
		// one in that column. Here the group spans 7 rows.
		AwtX.gridBagAdd(box1, 0, -1, 1, 7,
			1.0, 1.0,
			GridBagConstraints.WEST,
			gon_memmap);

		AwtX.gridBagAdd(box2, 2, -1, 1, 1,
			1.0, 1.0,
			GridBagConstraints.EAST,
			ni_memadrs);
		AwtX.gridBagAdd(box2, 2, -1, 1, 1,
			1.0, 1.0,
			GridBagConstraints.EAST,
			ni_memsize);
		AwtX.gridBagAdd(box2, 2, -1, 1, 1,
			1.0, 1.0,
			GridBagConstraints.EAST,
			ni_memblksize);
		AwtX.gridBagAdd(box2, 2, -1, 1, 1,
			1.0, 1.0,
			GridBagConstraints.EAST,
			ni_memholesize);
		AwtX.gridBagAdd(box2, 2, -1, 1, 1,
			1.0, 1.0,
			GridBagConstraints.EAST,
			ni_biosholesize);

		/* col 0, row 0, */
		AwtX.gridBagAdd(box_mapping, 0, -1, 1, 1,
			1.0, 1.0,
			GridBagConstraints.WEST,
			box1);
		// Numeric memory fields go in column 1, to the right of the checkbox column.
		AwtX.gridBagAdd(box_mapping, 1, -1, 1, 1,
			1.0, 1.0,
			GridBagConstraints.EAST,
			box2);

		// Interrupt Box
		MuiBoxN box_interrupt = new MuiBoxN(frases,
			"Interrupts", new GridBagLayout());

		/* col 0, row 0, */
		AwtX.gridBagAdd(box_interrupt, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			on_useirq);
		AwtX.gridBagAdd(box_interrupt, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			on_shareirq);
		/* col 1, row 0, */
		AwtX.gridBagAdd(box_interrupt, 1, -1, 1, 1,
			GridBagConstraints.EAST,
			new Label("   "));
		// Column 1 holds a blank spacer label so the numeric inputs in column 2 stand apart from
		// the checkboxes.
		AwtX.gridBagAdd(box_interrupt, 2, -1, 1, 1,
			GridBagConstraints.EAST,
			ni_pollperiod);
		AwtX.gridBagAdd(box_interrupt, 2, -1, 1, 1,
			GridBagConstraints.EAST,
			ni_vectpassup);

		// Units Box
		MuiBoxN box_unit = new MuiBoxN(frases, "Units", new GridBagLayout());
		/* col 0, row 0, */
		AwtX.gridBagAdd(box_unit, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			on_shareunit);
		AwtX.gridBagAdd(box_unit, 0, -1, 1, 1,
			GridBagConstraints.EAST,
			ni_physunitmap, MuiStyle.getScaledVerticalInsets(100));
		// Eight columns with any number of rows; this must match the 8 items per row added in the
		// unit loop, or the descending rows will wrap out of step.
		gon_physunitmap.setLayout(new GridLayout(0, 8));
		AwtX.gridBagAdd(box_unit, 0, -1, 1, 1,
			GridBagConstraints.EAST,
			gon_physunitmap);

		// Frame Buffer Status Box
		MuiBoxN box_bufstat = new MuiBoxN(frases, "Other",
			new GridBagLayout());
		/* col 0, row 0, */
		AwtX.gridBagAdd(box_bufstat, 0, -1, 1, 1,
			GridBagConstraints.CENTER,
			gon_bufstat);

		// Advanced WinNT Box
		MuiBoxN box_oswinnt1 = new MuiBoxN(frases,
			"Win NT/2000/XP/Vista/7/8/10/11 Frame Buffer Memory",
			new GridBagLayout());
		/* col 0, row 0, */
		AwtX.gridBagAdd(box_oswinnt1, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			gon_oswinnt1);

		// Advanced Linux Box
		MuiBoxN box_linux = new MuiBoxN(frases,
			"Linux Frame Buffer Memory", new GridBagLayout());
		/* col 0, row 0, */
		AwtX.gridBagAdd(box_linux, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			gon_linux);

		// I2C Box
		MuiBoxN box_i2c = new MuiBoxN(frases, "", new GridBagLayout(),
			131072);
		/* col 0, row 0, */
		AwtX.gridBagAdd(box_i2c, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			ni_i2cfreq);

		// Advanced WinVS Box
		MuiBoxN box_oswinnt2 = new MuiBoxN(frases, "Win Vista/7/8/10/11",
			new GridBagLayout(), 131072);
		/* col 0, row 0, */
		AwtX.gridBagAdd(box_oswinnt2, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			gon_oswinnt2);
		AwtX.gridBagAdd(box_oswinnt2, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			gon_winsymlink);
		AwtX.gridBagAdd(box_oswinnt2, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			gon_winioctldirect);

		// Advanced Linux2 Box
		MuiBoxN box_linux2 = new MuiBoxN(frases, "Linux",
			new GridBagLayout(), 131072);
		/* col 0, row 0, */
		AwtX.gridBagAdd(box_linux2, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			gon_linux2);

		// Serial Box
		MuiBoxN box_other = new MuiBoxN(frases, "",
			new GridBagLayout(), 131072);
		/* col 0, row 0, */
		AwtX.gridBagAdd(box_other, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			ni_serialbufsize);
		AwtX.gridBagAdd(box_other, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			gon_serialoptions, MuiStyle.getScaledVerticalInsets(100));

		// Advanced Queue Box
		MuiBoxN box_queue = new MuiBoxN(frases, "",
			new GridBagLayout(), 131072);
		/* col 0, row 0, */
		AwtX.gridBagAdd(box_queue, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			ni_qusize);
		AwtX.gridBagAdd(box_queue, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			on_qubuffer, MuiStyle.getScaledVerticalInsets(100));

		// Advanced Timer Box
		MuiBoxN box_timer = new MuiBoxN(frases, "", new GridBagLayout());
		// Each later test replaces box_timer, so the last matching OS decides the title. With no
		// match, the box keeps an empty title.
		if (services.isLinux)
			box_timer= new MuiBoxN(frases, "Linux Timer",
				new GridBagLayout());
		if (services.isWin2K|services.isWinXP||services.isWinXPx64||services.isWinS03||
			services.isWinVS||services.isWinVSx64||
			services.isWin7||services.isWin7x64||services.isWin81011||services.isWin81011x64)
			box_timer= new MuiBoxN(frases, "Win 2000/XP/Vista/7/8/10/11 Timer",
				new GridBagLayout());
		if (services.isWinNT)
			box_timer= new MuiBoxN(frases, "Win NT Timer",
				new GridBagLayout());
		if (services.isWin95 || services.isWin98 || services.isWinME)
			box_timer= new MuiBoxN(frases, "Win 95/98/ME Timer",
				new GridBagLayout());

		/* col 0, row 0, */
		AwtX.gridBagAdd(box_timer, 0, -1, 1, 1,
			GridBagConstraints.CENTER,
			gon_timer);

		// Advanced SV5 Box
		MuiBoxN box_sv5 = new MuiBoxN(frases,
			"PIXCI" + (char) 0x00ae + " SV5", new GridBagLayout());
		/* col 0, row 0, */
		AwtX.gridBagAdd(box_sv5, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			gon_sv5);

		// Advanced SV6 Box
		MuiBoxN box_sv6 = new MuiBoxN(frases,
			"PIXCI" + (char) 0x00ae + " SV6", new GridBagLayout());
		/* col 0, row 0, */
		AwtX.gridBagAdd(box_sv6, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			gon_sv6);

		// Advanced Camera Link Box
		MuiBoxN box_cameralink= new MuiBoxN(frases, "Camera Link",
			new GridBagLayout());

		/* col 0, row 0, */
		AwtX.gridBagAdd(box_cameralink, 0, -1, 1, 1,
			GridBagConstraints.WEST,
			gon_cameralink);

		// introductory note
		mesgIntro = frases.fxyz("Use this option to set the PIXCI" + (char) 0x00ae + " driver's" +
			" advanced configuration options.");
		// The admin notes are appended in order, so an NT system with UAC gets both.
		if (services.isWinNT)
			mesgIntro = mesgIntro.cat(Frase.ss(),
				XXLIBOpenDriverAssistDialog.this.mesgFormat0123(mesgWinNTAdminNote));
		if (services.hasWinUAC)
			mesgIntro = mesgIntro.cat(Frase.ss(),
				XXLIBOpenDriverAssistDialog.this.mesgFormat0123(mesgWinVSAdminNote));

		// Must match the trailing mark in dagger, since the note explains what that mark means.
		String dpix = "*";
		if (services.isWindows)
			mesgIntro = mesgIntro.cat(Frase.ss(),
				frases.ftext("Items marked " + dpix +
				" require Windows restart to take effect."));
		if (services.isLinux)
			mesgIntro = mesgIntro.cat(Frase.ss(),
				frases.ftext("Items marked " + dpix +
				" require Linux restart to take effect."));

		// card over advanced cards
		card = new MuiCard(this, 1310720);
		// When embedded, a Note card with the intro text is added first and shown by default.
		// Stand-alone use opens on the first card added.
		if (!stdAlone)
		{
			MuiPanel prefix_other = new MuiPanel(new GridBagLayout());
			XXLIBOpenDriverAssistDialog.this.addText(prefix_other, mesgIntro);
			card.addCard(frases, "Note", null, null, prefix_other, null);
			// add default card
			card.setCard("Note");
		}
		// The Memory cards exist only on Windows or Linux, and each OS gets its own "Memory 2"
		// content.
		if (services.isWindows)
		{
			card.addCard(frases, "Memory", box_mapping);
			card.addCard(frases, "Memory 2", box_oswinnt1);
		}

		if (services.isLinux)
		{
			card.addCard(frases, "Memory", box_mapping);
			card.addCard(frases, "Memory 2", box_linux);
		}

		card.addCard(frases, "Interrupts", new MuiBorderPanel(
			null, null, box_interrupt, null, box_bufstat));

		card.addCard(frases, "Timer", box_timer);

		card.addCard(frases, "Units", box_unit);

		card.addCard(frases, "Serial", box_other);

		card.addCard(frases, "Queue", box_queue);

		// The last Misc slot holds the OS-specific box, or null when the OS is neither Windows nor
		// Linux.
		card.addCard(frases, "Misc", new MuiScrollPanel(
			new MuiGridPanel(0, 1,
				box_i2c,
				box_sv5,
				box_sv6,
				box_cameralink,
				services.isWindows ? box_oswinnt2 : (services.isLinux ? box_linux2 : null)),
			0, 3));
		// Pairs with the "Advanced:4GBOnly" check on gon_oswinnt1: in that mode the panel opens
		// straight on the card holding the 4 GiB restriction.
		if (options.indexOf("Advanced:4GBOnly") >= 0)
			card.setCard("Memory 2");

		// Reads the outer pxlib, so that field must be set before this panel is constructed or
		// this line throws NullPointerException.
		box_advanced = new MuiBox1(frases, "Set "+pxlib.getBoardName()+" Driver Advanced Options", card);
		}
	}
}
