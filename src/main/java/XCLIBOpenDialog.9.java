import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.util.Observer;

class XCLIBOpenDialog extends XXLIBOpenDialog
	implements MuiInputee, Observer
	{

	/**
	 * Dialog for the advanced open options. It reads the current device parameters through a
	 * configure-mode open and the driver parameters, binds each to an input, and groups the inputs
	 * on cards.
	 */
	static class AdvancedDialog
		extends MuiDialog
		implements MuiInputee
		{

		MuiOnInput on_useirq;
		MuiOnInput on_shareirq;
		MuiOnInput on_sharemem;
		MuiOnInput on_shareunit;
		MuiOnInput on_memextra;
		MuiGOnInput gon_memmap;
		MuiGOnInput gon_bufstat;
		MuiGOnInput gon_timer;
		MuiGOnInput gon_oswinnt;
		MuiGOnInput gon_linux;
		MuiGOnInput gon_sv5;
		MuiGOnInput gon_sv6;

		MuiNumInput ni_pollperiod;
		MuiNumInput ni_memsize;
		MuiNumInput ni_memblksize;
		MuiNumInput ni_memholesize;
		MuiNumInput ni_biosholesize;
		MuiNumInput ni_memadrs;
		MuiNumInput ni_vectpassup;
		MuiNumInput ni_physunitmap;

		MuiNumInput ni_i2cfreq;

		MuiStdBtn btn_std;
		/**
		 * Stays null unless running on Windows outside the local administrators group. It is
		 * passed to the south panel as is.
		 */
		MuiLabel label_popadmin = null;

		Kxcdevparms devparms;
		XCLIBOpenDriverParms drvparms;
		boolean devparmsok = false;

		Frase tipReboot;
		MuiCard card;

		String dagger;
		String options;

		public
		AdvancedDialog(
			XCLIBOpenDialog	outer,
			MuiFrame		parent,
			MuiInputee		inputee,
			XCLIBOpenDialog	super_dialog,
			String			options
			)
			{
			// The dialog is modal only when options contains "Modal".
			super (
				parent,
				inputee,
				Kxclib.xclibsOffline.getBoardName() + " " + "Open Advanced",
				(options.indexOf("Modal") >= 0),
				100
				);

			MoiFrases frases = new MoiFrases (getClass() );
			setNameTitleSpc(
				Kxclib.xclibsOffline.getBoardName(),
				frases,
				"Open Advanced"
				);

			this.options = options;
			// Appended to labels of settings that need a reboot on Windows or a driver reload on
			// Linux, as explained by tipReboot.
			dagger = "*";

			// On platforms that are neither Windows nor Linux, the hint text is empty.
			if ( WinPeer.isWindows() )
				tipReboot = frases.ftext( dagger  + "  Reboot required" );

			else
			if ( WinPeer.isLinux() )
				tipReboot = frases.ftext( dagger  + "  Reload Driver required" );

			else
				tipReboot = frases.ftext( "" );

			devparms = new Kxcdevparms();

			// Read the device parameters, opening the driver in configure mode.
			for ( int count = 0; true; count++ )
				{
				try
					{
					// A one-element array serves as the out parameter that peer1 fills with the
					// device handle used by the calls below.
					long[] pdev = new long[]{ 0 };
					KxclibPeer.peer1 (pdev);

					KxclibPeer.open3 (
						pdev [0],
						"-configure",
						outer.epixDriverParms(),
						null,
						null
						);

					KxclibPeer.getDevParms (
						pdev [0],
						0,
						0,
						devparms
						);

					KxclibPeer.close3 (pdev [0]);
					KxclibPeer.peer0 (pdev);
					// Set only after open, read and close all succeed.
					devparmsok = true;
					break;
					}

				catch (JpxerrnoException ee)
					{
					// Linux, auto-load the driver once if not running.
					if ( count == 0 && WinPeer.isLinux() )
						{
						XCLIBOpenDriverServices xs = new XCLIBOpenDriverServices();
						// A result of 1 means the driver was loaded. The retry then runs with
						// count 1, so a second failure is posted rather than loading the driver
						// again.
						if ( xs.autoPixciDriverLoadLinux(this, true) == 1 )
							continue;
						}

					ErrLog.post ( this, ee );
					break;
					}
				}

			// Driver parameters are read whether or not the device read succeeded.
			drvparms = new XCLIBOpenDriverParms (true);
			drvparms.readDriverParms();

			// IRQ Section.
			on_shareirq = new MuiOnInput (this, new RefIntVar (devparms.shareirq
				), 1, 1, frases, "Allow Shared IRQ (-QS)", true, true, 2048);
			on_useirq = new MuiOnInput (this, new RefIntVar (devparms.useirq
				),  1, 1, frases, "Use IRQ (-QU)", true, true, 2048);

			on_sharemem = new MuiOnInput (this, new RefIntVar (devparms.sharemem
				),  1, 1, frases,
				"Reserve & Share Memory (-XM)" + dagger,
				 "Reserve & Share Memory (-XM)", true, true, 2048);
			on_shareunit = new MuiOnInput (this, new RefIntVar (devparms.shareunit
				),  1, 1, frases, "Allow Shared Units (-XU)", true, true, 2048);

			// MEM section.
			gon_memmap = new MuiGOnInput( this, new RefIntVar (devparms.memmap
				), true, 2048);
			// Each item gives a value and a mask, so one int holds several independent choices.
			// Bits 1 and 2 are set by their items. The clear item uses value 0 under mask 4.
			gon_memmap.addItem( frases, "Map Frame Buffer Direct into App (-MU)",
				1, 1, true );
			gon_memmap.addItem( frases, "Map Frame Buffer on Demand in Sys (-MU)",
				2, 2, true );
			gon_memmap.addItem( frases, "Init Clear of Frame Buffers (-MU)" + dagger,
				"Init Clear of Frame Buffers (-MU)",
				0, 4, true );

			// This item and the next form a pair on bit 8, with value 0 or 8. The two items at 189
			// and 201 do the same for bit 32. The last argument is true only on the NT-family
			// Windows versions listed.
			gon_memmap.addItem( frases, "Per-Frame Buffer Status: Use Frame Buffer Memory (-MU)",
				 0, 8,
				(WinPeer.isWinNT()
				| WinPeer.isWin2K()
				| WinPeer.isWinXP()
				| WinPeer.isWinXPx64()
				| WinPeer.isWinS03()
				| WinPeer.isWinVS()
				| WinPeer.isWinVSx64()
				| WinPeer.isWin7()
				| WinPeer.isWin7x64()
				) );
			gon_memmap.addItem( frases, "Per-Frame Buffer Status: Use System Memory (-MU)",
				 8, 8,
				(WinPeer.isWinNT()
				| WinPeer.isWin2K()
				| WinPeer.isWinXP()
				| WinPeer.isWinXPx64()
				| WinPeer.isWinS03()
				| WinPeer.isWinVS()
				| WinPeer.isWinVSx64()
				| WinPeer.isWin7()
				| WinPeer.isWin7x64()
				) );

			gon_memmap.addItem( frases, "Serial Data Buffer: Use Frame Buffer Memory (-MU)",
				 0, 32,
				(WinPeer.isWinNT()
				| WinPeer.isWin2K()
				| WinPeer.isWinXP()
				| WinPeer.isWinXPx64()
				| WinPeer.isWinS03()
				| WinPeer.isWinVS()
				| WinPeer.isWinVSx64()
				| WinPeer.isWin7()
				| WinPeer.isWin7x64()
				) );
			gon_memmap.addItem( frases, "Serial Data Buffer: Use System Memory (-MU)",
				 32, 32,
				(WinPeer.isWinNT()
				| WinPeer.isWin2K()
				| WinPeer.isWinXP()
				| WinPeer.isWinXPx64()
				| WinPeer.isWinS03()
				| WinPeer.isWinVS()
				| WinPeer.isWinVSx64()
				| WinPeer.isWin7()
				| WinPeer.isWin7x64()
				) );

			gon_bufstat = new MuiGOnInput( this, new RefIntVar (devparms.bufstat
				), true,  2048);
			gon_bufstat.addItem( frases,
				"Stamp Per-Frame Buffer Status (-BS)" + dagger, 1, 1, true );

			gon_oswinnt = new MuiGOnInput( this, new RefIntVar (drvparms.wt
				), true,  2048);
			gon_oswinnt.addItem( frases,
				"Additional Non-Forceful Memory Partitions (-WT)" + dagger,
				"Additional Non-Forceful Memory Partitions (-WT)",
				64, 64,
				(WinPeer.isWinNT()
					| WinPeer.isWin2K()
					| WinPeer.isWinXP()
					| WinPeer.isWinXPx64()
					| WinPeer.isWinS03()
					| WinPeer.isWinVS()
					| WinPeer.isWinVSx64()
					| WinPeer.isWin7()
					| WinPeer.isWin7x64()
					) )
				;
			// Offered only on 64-bit Windows versions. The Linux counterpart at 267 is offered
			// only on 64-bit Linux.
			gon_oswinnt.addItem( frases,
				"Restrict Non-Forceful Memory to be below 4 GByte (-WT)" + dagger,
				"Restrict Non-Forceful Memory to be below 4 GByte (-WT)",
				128, 128,
				(WinPeer.isWinXPx64()
					| WinPeer.isWinVSx64()
					| WinPeer.isWin7x64()
					)  )
				;
			on_memextra = new MuiOnInput (this, new RefIntVar (drvparms.wt
				), 64, 64,
				frases,
				"Extra Non-Forceful Memory Partitions (-WT)" + dagger,
				"Extra Non-Forceful Memory Partitions (-WT)",
				true, false,
				(WinPeer.isWinNT()
					| WinPeer.isWin2K()
					| WinPeer.isWinXP()
					| WinPeer.isWinXPx64()
					| WinPeer.isWinS03()
					| WinPeer.isWinVS()
					| WinPeer.isWinVSx64()
					| WinPeer.isWin7()
					| WinPeer.isWin7x64()
					) ?
					 3
					: 0
				)
				;
			gon_linux = new MuiGOnInput( this, new RefIntVar (drvparms.lx
				), true,  2048);
			gon_linux.addItem( frases,
				"Restrict Non-Forceful Memory to be below 4 GByte (-LX)" + dagger,
				128, 128,
				WinPeer.isLinux64() );

			// Timer.
			int ti = drvparms.ti;
			// Without an explicit timer setting, the default comes from bit 0x20 of the platform's
			// driver word. For example, wt = 0x24 has 0x20 set, so ti = 2. wt = 0x04 gives ti = 1.
			// On a platform that is neither Windows nor Linux, drvparms.ti is kept.
			if ( ! drvparms.tiset )
				{
				// Setup default.
				if ( WinPeer.isWindows() )
					ti = ( (drvparms.wt & 0x20) != 0 ) ? 2 : 1;
				if ( WinPeer.isLinux() )
					ti = ( (drvparms.lx & 0x20) != 0 ) ? 2 : 1;
				}

			// Bound to the local ti, so the derived default is shown without being written back
			// into drvparms here.
			gon_timer = new MuiGOnInput( this, new RefIntVar (ti
				), true,  133120);

			// Mask 255 makes the timer items a choice over the whole low byte. The same value
			// names a different timer per platform: 1 is system time on Windows but jiffies on
			// Linux, and 2 is the performance counter on Windows but time of day on Linux.
			gon_timer.addItem( frases,
				"Time Stamping Disabled (-TI)" + dagger,
				"Time Stamping Disabled (-TI)",
					0, 255, true );

			if ( WinPeer.isWin95()
				|| WinPeer.isWin98()
				|| WinPeer.isWinME() )
				{
				gon_timer.addItem( frases,
					"Time Stamping w. System Time (-TI)" + dagger,
					"Time Stamping w. System Time (-TI)",
						1, 255, true );
				gon_timer.setTip( frases,
					"See Windows Get_Last_Updated_System_Time documentation.",
				1, 255 );
				}

			if ( WinPeer.isWinNT() )
				{
				gon_timer.addItem( frases,
					"Time Stamping w. System Time (-TI)" + dagger,
					"Time Stamping w. System Time (-TI)",
						1, 255, true );
				gon_timer.setTip( frases,
					"See Windows KeQuerySystemTime documentation.",
				1, 255 );
				}

			if ( WinPeer.isWin2K()
				| WinPeer.isWinXP()
				| WinPeer.isWinXPx64()
				| WinPeer.isWinS03()
				| WinPeer.isWinVS()
				| WinPeer.isWinVSx64()
				| WinPeer.isWin7()
				| WinPeer.isWin7x64()
				)
				{
				gon_timer.addItem( frases,
					"Time Stamping w. System Time (-TI)" + dagger,
					"Time Stamping w. System Time (-TI)",
						1, 255, true );
				gon_timer.addItem( frases,
					"Time Stamping w. Tick Count (-TI)" + dagger,
					"Time Stamping w. Tick Count (-TI)",
						4, 255, true );
				gon_timer.addItem( frases,
					"Time Stamping w. Interrupt Time (-TI)" + dagger,
					"Time Stamping w. Interrupt Time (-TI)",
						3, 255, true );
				gon_timer.addItem( frases,
					"Time Stamping w. Performance Counter (-TI)" + dagger,
					"Time Stamping w. Performance Counter (-TI)",
						2, 255, true );

				gon_timer.setTip( frases,
					"See Windows KeQuerySystemTime documentation.",
				1, 255 );
				gon_timer.setTip( frases,
					"See Windows KeQueryTickCount documentation.",
				4, 255 );
				gon_timer.setTip( frases,
					"See Windows KeQueryInterruptTime documentation.",
				3, 255 );
				gon_timer.setTip( frases,
					"See Windows KeQueryPerformanceCounter documentation.",
				2, 255 );
				}

			if ( WinPeer.isLinux()
				|| WinPeer.isLinux64() )
				{
				gon_timer.addItem( frases,
					"Time Stamping w. Jiffies (-TI)" + dagger,
					"Time Stamping w. Jiffies (-TI)",
						1, 255, true );
				gon_timer.addItem( frases,
					"Time Stamping w. Time of Day (-TI)" + dagger,
					"Time Stamping w. Time of Day (-TI)",
						2, 255, true );

				gon_timer.setTip( frases,
					"See Linux HZ & jiffies() documentation.",
				1, 255 );
				gon_timer.setTip( frases,
					"See Linux do_gettimeofday() documentation.",
				2, 255 );
				}

			// Misc section.
			gon_sv5 = new MuiGOnInput( this, new RefIntVar (drvparms.sv5
				), true, 2048);
			gon_sv5.addItem( frases, "VIA/SIS PCI Controller Compatibility (-SV5)" + dagger,
				"VIA/SIS PCI Controller Compatibility (-SV5)",
				4, 4, true);
			gon_sv5.addItem( frases, "430FX PCI Controller Compatibility (-SV5)" + dagger,
				"430FX PCI Controller Compatibility (-SV5)",
				2, 2, true);

			gon_sv6 = new MuiGOnInput( this, new RefIntVar (drvparms.sv6
				), true, 2048);
			gon_sv6.addItem( frases, "VIA/SIS PCI Controller Compatibility (-SV6)" + dagger,
				"VIA/SIS PCI Controller Compatibility (-SV6)",
				8, 8, true);

			// Advanced
			ni_pollperiod = new MuiNumInput (this, frases,
				"Poll Period (-PO)", null,
				new RefDblVar( devparms.pollperiod),
				new MoiConstraintDblTime( 0.0, 5.0e6),
				new MoiStrDblTime( 102,
					3, MuiStyle1.intWidth,
					1.0, 7, 2, 1),
				new MoiIncDecDbl (1.0),
				MuiStyle1.intWidth,
				  4259840
				  );

			// Only the low 16 bits of physunitmap are shown, matching the 0 to mask(16)
			// constraint.
			ni_physunitmap = new MuiNumInput (this, frases,
				"Unit Selection  (-DM)", null,
				new RefIntVar( devparms.physunitmap & 0xffff),
				new MoiConstraintLong( 0L, IntX.mask(16)),
				new MoiStrLong( 2),
				new MoiIncDecLong (1L),
				MuiStyle1.intWidth,  false,
				  4194315
				  );

			// The upper bound follows pointer size. With 4-byte pointers it is 0xffffffff;
			// otherwise it is the largest long. The same rule applies to the other size and
			// address inputs.
			ni_memsize = new MuiNumInput (this, frases,
				"Allocated/Assumed Size (-IM)", null,
				new RefLongVar( devparms.memsize),
				new MoiConstraintLong(
					0x00,
					(Jpximage.pixelptrsize() == 4) ? 0xffffffffL : 0x7fffffffffffffffL ),
				new MoiStrLongBytes( 2,
					990,
					2, 1),
				new MoiIncDecLong (4L),
				MuiStyle1.intWidth,  false,
				  4194315
				  );

			ni_memblksize = new MuiNumInput (this, frases,
				"Memory  Partition Size (-MB)", null,
				new RefLongVar( devparms.memblksize),
				new MoiConstraintLong(
					0x00,
					(Jpximage.pixelptrsize() == 4) ? 0xffffffffL : 0x7fffffffffffffffL ),
				new MoiStrLongBytes( 2,
					990,
					2, 1),
				new MoiIncDecLong (4L),
				MuiStyle1.intWidth,  false,
				  4194315
				  );

			ni_memholesize = new MuiNumInput (this, frases,
				"Allocated Hole Size (-MH)", null,
				new RefLongVar( devparms.memholesize),
				new MoiConstraintLong(
					0x00,
					(Jpximage.pixelptrsize() == 4) ? 0xffffffffL : 0x7fffffffffffffffL ),
				new MoiStrLongBytes( 2,
					990,
					2, 1),
				new MoiIncDecLong (4L),
				MuiStyle1.intWidth,  false,
				  4194315
				  );

			ni_biosholesize = new MuiNumInput (this, frases,
				"BIOS Hole Size (-BH)", null,
				new RefLongVar( devparms.biosholesize),
				new MoiConstraintLong(
					0x00,
					(Jpximage.pixelptrsize() == 4) ? 0xffffffffL : 0x7fffffffffffffffL ),
				new MoiStrLongBytes( 2,
					990,
					2, 1),
				new MoiIncDecLong (4L),
				MuiStyle1.intWidth,  false,
				  4194315
				  );

			ni_memadrs = new MuiNumInput (this, frases,
				"Assumed Physical Address (-IA)", null,
				new RefLongVar( devparms.memadrs),
				new MoiConstraintLong(
					0x00,
					(Jpximage.pixelptrsize() == 4) ? 0xffffffffL : 0x7fffffffffffffffL ),
				new MoiStrLong( 16),
				new MoiIncDecLong (1024L),
				MuiStyle1.intWidth,  false,
				  4194315
				  );

			// Limited to the non-negative int range, 0 to 0x7fffffff.
			ni_vectpassup = new MuiNumInput (this, frases,
				"Pass Up Vector (-QP)", null,
				new RefIntVar( devparms.vectpassup),
				new MoiConstraintLong( 0L, 0x7fffffffL),
				new MoiStrLong( 10),
				new MoiIncDecLong (1L),
				MuiStyle1.intWidth,  false,
				  4194315
				  );

			// i2c section.
			ni_i2cfreq = new MuiNumInput (this, frases,
				"I\u00b2C Speed", null,
				new RefDblVar( devparms.i2cfreq),
				new MoiConstraintDblFreq( 0.0, 10000.0),
				new MoiStrDblFreq( 102,
					0, MuiStyle1.intWidth,
					1572864,
					524288,
					524288
					),
				new MoiIncDecDbl (1.0),
				3 * MuiStyle1.intWidth / 2,
				  -1069481984
				  );
			// A value of 0 leaves the I²C speed at its default.
			ni_i2cfreq.setUnits (frases, "0=default");

			// Warn when running without administrator privileges.
			if ( WinPeer.isWindows()
				&& ! WinPeer.IsMemberAdminLocalGroup() )
				label_popadmin = new MuiLabel(
					frases.ftext( "Running without Administrator privileges!" ),
					MuiStyle1.labelFont,
					MuiStyle1.notehighlightColor
					);
			MuiLabel label = new MuiLabel( tipReboot,
				MuiStyle1.hintFont, MuiStyle1.foreColor );
			btn_std  = new MuiStdBtn (this, 10);


			// Runs after every input exists, so the disable state covers all of them.
			setMuiDisable ();

			MuiBoxN boxMem = new MuiBoxN (frases,
				"Frame Buffer Memory", new GridBagLayout() ) ;

			MuiBoxN boxWall = new MuiBoxN (frases,
				"Interrupts", new GridBagLayout() ) ;

			MuiBoxN boxUnits = new MuiBoxN (frases,
				"Units", new GridBagLayout() ) ;

			MuiBoxN boxSP = new MuiBoxN (frases,
				"Other", new GridBagLayout() ) ;

			MuiBoxN boxWin = new MuiBoxN (frases,
				"Win NT/2000/XP/Vista/7 Memory", new GridBagLayout() ) ;

			MuiBoxN boxLinux = new MuiBoxN (frases,
				"Linux Memory", new GridBagLayout() ) ;

			MuiBoxN boxi2c = new MuiBoxN (frases, "", new GridBagLayout(),
				131072
				) ;

			// Later matches replace earlier ones. On a platform matching none of these, the timer
			// box has no title.
			MuiBoxN boxTimer = new MuiBoxN (frases, "", new GridBagLayout() ) ;
			if ( WinPeer.isLinux()
				|| WinPeer.isLinux64() )
				 boxTimer = new MuiBoxN (frases, "Linux Timer", new GridBagLayout() ) ;
			if ( WinPeer.isWin2K()
				| WinPeer.isWinXP()
				| WinPeer.isWinXPx64()
				| WinPeer.isWinS03()
				| WinPeer.isWinVS()
				| WinPeer.isWinVSx64()
				| WinPeer.isWin7()
				| WinPeer.isWin7x64()
				)
				 boxTimer = new MuiBoxN (frases, "Win 2000/XP/Vista/7 Timer", new GridBagLayout() ) ;
			if ( WinPeer.isWinNT() )
				 boxTimer = new MuiBoxN (frases, "Win NT Timer", new GridBagLayout() ) ;
			if ( WinPeer.isWin95()
				|| WinPeer.isWin98()
				|| WinPeer.isWinME() )
				 boxTimer = new MuiBoxN (frases, "Win 95/98/ME Timer", new GridBagLayout() ) ;

			MuiBoxN boxsv5 = new MuiBoxN (frases, "PIXCI\u00ae SV5", new GridBagLayout() ) ;
			MuiBoxN boxsv6 = new MuiBoxN (frases, "PIXCI\u00ae SV6", new GridBagLayout() ) ;

			// Mem String
			AwtX.gridBagAdd (boxMem,   0, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.WEST,
				on_sharemem);
			AwtX.gridBagAdd (boxMem,   0, -1,  1, 7, 1.0, 1.0,  GridBagConstraints.WEST,
				gon_memmap);
			AwtX.gridBagAdd (boxMem,   2, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.EAST,
				ni_memadrs);
			AwtX.gridBagAdd (boxMem,   2, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.EAST,
				ni_memsize);
			AwtX.gridBagAdd (boxMem,   2, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.EAST,
				ni_memblksize);
			AwtX.gridBagAdd (boxMem,   2, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.EAST,
				ni_memholesize);
			AwtX.gridBagAdd (boxMem,   2, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.EAST,
				ni_biosholesize);

			// Wall
			AwtX.gridBagAdd (boxWall,   0, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.WEST,
				on_useirq);
			AwtX.gridBagAdd (boxWall,   0, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.WEST,
				on_shareirq);
			AwtX.gridBagAdd (boxWall,   2, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.EAST,
				ni_pollperiod);
			AwtX.gridBagAdd (boxWall,   2, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.EAST,
				ni_vectpassup);

			// Units
			AwtX.gridBagAdd (boxUnits,   0, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.WEST,
				on_shareunit);
			AwtX.gridBagAdd (boxUnits,   2, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.EAST,
				ni_physunitmap);

			// SP
			AwtX.gridBagAdd (boxSP,  0, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.WEST,
				gon_bufstat);

			// Win
			AwtX.gridBagAdd (boxWin,   0, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.WEST,
				gon_oswinnt);

			// Linux
			AwtX.gridBagAdd (boxLinux,   0, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.WEST,
				gon_linux);

			// i2c
			AwtX.gridBagAdd (boxi2c,   0, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.EAST,
				ni_i2cfreq);

			// Timer
			AwtX.gridBagAdd (boxTimer,  0, -1,  1, 1, 1.0, 1.0,  GridBagConstraints.EAST,
				gon_timer);


			AwtX.gridBagAdd (boxsv5,   0, -1,  1, 1,  GridBagConstraints.WEST,
				gon_sv5);
			AwtX.gridBagAdd (boxsv6,   0, -1,  1, 1,  GridBagConstraints.WEST,
				gon_sv6);

			// Interrupts and units again, with spacer columns; these boxes go on the cards.
			MuiBoxN boxIrq = new MuiBoxN (frases,
				"Interrupts", new GridBagLayout() ) ;
			AwtX.gridBagAdd (boxIrq,   0, -1,  1, 1,  GridBagConstraints.WEST,
				on_useirq);
			AwtX.gridBagAdd (boxIrq,   0, -1,  1, 1,  GridBagConstraints.WEST,
				on_shareirq);
			AwtX.gridBagAdd (boxIrq,   1, -1,  1, 1,  GridBagConstraints.EAST,
				new Label("   "));
			AwtX.gridBagAdd (boxIrq,   2, -1,  1, 1,  GridBagConstraints.EAST,
				ni_pollperiod);
			AwtX.gridBagAdd (boxIrq,   2, -1,  1, 1,  GridBagConstraints.EAST,
				ni_vectpassup);

			MuiBoxN boxUnitSel = new MuiBoxN (frases,
				"Units", new GridBagLayout() ) ;
			AwtX.gridBagAdd (boxUnitSel,   0, -1,  1, 1,  GridBagConstraints.WEST,
				on_shareunit);
			AwtX.gridBagAdd (boxUnitSel,   1, -1,  1, 1,  GridBagConstraints.EAST,
				new Label("   "));
			AwtX.gridBagAdd (boxUnitSel,   2, -1,  1, 1,  GridBagConstraints.EAST,
				ni_physunitmap);

			AwtX.gridBagAdd (boxTimer,  0, -1,  1, 1,  GridBagConstraints.CENTER,
				gon_timer);
			AwtX.gridBagAdd (boxSP,  0, -1,  1, 1,  GridBagConstraints.CENTER,
				gon_bufstat);
			AwtX.gridBagAdd (boxi2c,  0, -1,  1, 1,  GridBagConstraints.WEST,
				ni_i2cfreq);

			card = new MuiCard( 1310720 );
			// A Memory card exists only on Windows or Linux. The Windows card holds the Windows
			// memory box, and the Linux card holds the Linux one.
			if ( WinPeer.isWindows() )
				card.addCard( 
					frases,
					"Memory",
					new MuiBorderPanel (boxMem, null, null, null, boxWin) );
			if ( WinPeer.isLinux() )
				card.addCard( 
					frases,
					"Memory",
					new MuiBorderPanel (boxMem, null, null, null, boxLinux) );

			card.addCard(
				frases,
				"Interrupts",
				new MuiBorderPanel (boxIrq, null, null, null, boxSP) );
			card.addCard(
				frases,
				"Timer",
				boxTimer );
			card.addCard(
				frases,
				"Units",
				boxUnitSel );
			card.addCard(
				frases,
				"Misc",
				new MuiGridPanel( 3, 1,
					boxi2c,
					boxsv5,
					boxsv6
					)
				);

			// With "4GBOnly", the dialog opens on the Memory card, where the below-4-GByte
			// restrictions are.
			if ( options.indexOf ("4GBOnly" ) >= 0 )
				card.setCard ("Memory");

			// Layout.
			swingSetLayout (new BorderLayout() );

			swingAdd ("Center",
				card );

			swingAdd ("South",
				new MuiBorderPanel (null,
					label_popadmin,
					btn_std,
					label,
					null )
					);

			// pack() must run before moveMe so the move uses the final size.
			pack();

			AwtX.moveMe( this, 10 );
			setVisible (true);
			AwtX.moveMe( this, 10 );
			}

		}

	}
