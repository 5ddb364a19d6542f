import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Observer;

//**************

/** <b>MouseInput XCLIBOpenDialog --- MUI Dialog Box for xclib XclibOpen().</b>
<br>derived: {@link XCLIBOpenDialog MouseInput XCLIBOpenDialog}
<- {@link XXLIBOpenDialog MouseInput XXLIBOpenDialog}
<br>implements: {@link MuiInputee},
{@link Observer}
*/
class XCLIBOpenDialog extends XXLIBOpenDialog
implements MuiInputee, Observer
{

	//*General***********************

	/** Definition of default video format.
	@param bl library connect.
	@param unit board selection.
	@param channel channel on board.
	*/
	 protected void defineDefaultVideoFormat (Kxclib bl,
		int unit, int channel)
	{
		// The default format name comes from the unit's configured model, submodel and subformat.
		super.defineDefaultVideoFormat (bl,
		 unit, channel,
		 PIXCI.videoFormatName // formatname xclib default
		 (bl.getConfModel(unit), bl.getConfSubmodel(unit), bl.getConfSubformat(unit))
		);
	}


	/** Return physunitmap. */
	@Override
	 protected int getPhysUnitMap()
	{
		// Falls back to 0 when the device cannot be opened to read the map.
		return getPhysUnitMap (0);
	}


	/** Return physunitmap ...  to use while device is not otherwise open(). */
	@Override
	 protected int getPhysUnitMap (final int default_physunitmap)
	{
		final Kxcdevparms dparm= new Kxcdevparms();
		Kxclib bl= null;
		try
		{
			bl= new Kxclib();
			bl.open("-configure", epixDriverParms(), null,null);
			bl.getDevParms(0,0, dparm);
		}
		catch (JpxerrnoException e)
		{
			ErrLog.post(this, e);
			// The caller's default is returned on any open or read error. The error is still
			// posted, and the finally block still closes whatever was opened.
			return default_physunitmap;
		}
		finally
		{
			// A failure to close is swallowed so it cannot replace the error already posted or the
			// value being returned. The close runs on both the success and the error path.
			try { if (bl != null) bl.close();
				} catch (JpxerrnoException closeexc) {}
			bl= null;
		}
		// The field is stored as a short (see the casts in getMuiInput and setPhysUnitMap).
		// Masking returns it as unsigned 16 bits, so a stored -1 reads as 65535 rather than -1.
		return dparm.physunitmap & 0xFFFF;
	}


/**
Return physunitmap using open Kxclib.
*/
 protected int getPhysUnitMap (final Kxclib bl)
{
	final Kxcdevparms dparm= new Kxcdevparms();
	try{
		bl.getDevParms(0,0, dparm);
		return dparm.physunitmap & 0xFFFF;
	}
	catch (JpxerrnoException e)
		{
		ErrLog.post(this, e);
		// Returns 0 on error. The caller keeps ownership of bl, which is never closed here.
		return 0;
		}
}


	//******************


	/**
	Dialog box for advanced configuration-setup options.
	*/
	static class Advanced
	extends MuiDialog
	implements MuiInputee
	{
		MuiOnInput on_useirq, on_shareirq, on_sharemem,
		on_shareunit, on_memextra;
		MuiGOnInput gon_memmap, gon_winnt, gon_sv5, gon_sv6;
		MuiStdBtn btn_std;
		MuiNumInput ni_pollperiod, ni_memsize, ni_memblksize, ni_memholesize,
		ni_memadrs, ni_vectpassup, ni_physunitmap, ni_i2cfreq;

		Kxcdevparms devparms;   // device setup parameters
		XCLIBOpenDriverParms drvparms;   // driver parameters
		boolean devparmsok;   // obtained devparms
		private final XCLIBOpenDialog owner;


		public Advanced
		//=============
		(		XCLIBOpenDialog owner, MuiFrame mf, MuiInputee via_server,
				XCLIBOpenDialog open_server)
		{
			super(mf, via_server,
			 Kxclib.xclibsOffline.getBoardName()
			 +" "
			 +"Open Advanced",
			 false /*modal*/, 100);
			this.owner= owner;
			devparmsok= false;

			// Define title, initialize buttons

			final MoiFrases fr= new MoiFrases(getClass());
			setNameTitleSpc(Kxclib.xclibsOffline.getBoardName(), fr, "Open Advanced");

			// Read existing device setup parameters

			devparms= new Kxcdevparms();
			try
			{
				// A temporary configure-mode instance reads unit 0's setup and is closed again. If
				// any step throws, devparmsok stays false.
				long[] ppreply_lh= {0};
				KxclibPeer.peer1(ppreply_lh);
				KxclibPeer.open3(ppreply_lh[0], "-configure", owner.epixDriverParms(), null,null);
				KxclibPeer.getDevParms(ppreply_lh[0], 0,0, devparms);
				KxclibPeer.close3(ppreply_lh[0]);
				KxclibPeer.peer0(ppreply_lh);
				devparmsok= true;
			}
			catch (JpxerrnoException exc)
			{
				ErrLog.post((Component) this, (Exception) exc);
			}

			// Read existing driver parameters

			drvparms= new XCLIBOpenDriverParms (true);
			// Reading the current driver parameters lets switches the user never touches keep
			// their existing values.
			drvparms.readDriverParms();

			// Setup boxes

			on_shareirq= new MuiOnInput(this,
				new RefIntVar (devparms.shareirq), 1, 1,
				fr, "Allow Shared IRQ (-QS)", true, true, 0x800);
			on_useirq= new MuiOnInput(this,
				new RefIntVar (devparms.useirq), 1, 1,
				fr, "Use IRQ (-QU)", true, true, 0x800);
			on_sharemem= new MuiOnInput(this,
				new RefIntVar (devparms.sharemem), 1, 1,
				fr, "Reserve & Share Memory (-XM)", true, true, 0x800);
			on_shareunit= new MuiOnInput(this,
				new RefIntVar (devparms.shareunit), 1, 1,
				fr, "Allow Shared Units (-XU)", true, true, 0x800);

			gon_memmap= new MuiGOnInput(this,
			 new RefIntVar (devparms.memmap), true, 0x800);
				// Direct mapping is offered only on the listed Windows versions, while on-demand
				// mapping is always offered.
				gon_memmap.addItem(fr, "Map Frame Buffer Direct into App (-MU)",
				 1, 1,
				 WinPeer.isWin95() | WinPeer.isWin98() | WinPeer.isWinME()
				 | WinPeer.isWinNT() | WinPeer.isWin2K() | WinPeer.isWinXP()
				 | WinPeer.isWinXPx64() | WinPeer.isWinS03()
				);
				gon_memmap.addItem(fr, "Map Frame Buffer on Demand in Sys (-MU)",
				 2, 2,
				 true);
			gon_winnt= new MuiGOnInput(this,
			 new RefIntVar (drvparms.wt), true, 0x800);
				gon_winnt.addItem(fr, "High Resolution Time Stamping (-WT)",
				 0x20, 0x20,
				 WinPeer.isWinNT() | WinPeer.isWin2K() | WinPeer.isWinXP()
				 | WinPeer.isWinXPx64() | WinPeer.isWinS03()
				 );
				gon_winnt.addItem(fr, "Additional Non-Forceful Memory Partitions (-WT)",
				 0x40, 0x40,
				 WinPeer.isWinNT() | WinPeer.isWin2K() | WinPeer.isWinXP()
				 | WinPeer.isWinXPx64()| WinPeer.isWinS03()
				 );
			on_memextra= new MuiOnInput(this,
				new RefIntVar (drvparms.wt),  0x40, 0x40,
				fr, "Extra Non-Forceful Memory Partitions (-WT)",
				true, false,
				(WinPeer.isWinNT() | WinPeer.isWin2K() | WinPeer.isWinXP() | WinPeer.isWinXPx64()
				 | WinPeer.isWinS03()) ? 0x3 : 0);

			gon_sv5 = new MuiGOnInput(this,
			 new RefIntVar (drvparms.sv5), true, 0x800);
				gon_sv5.addItem(fr, "VIA/SIS PCI Controller Compatibility (-SV5)",
				 0x4, 0x4,
				 true);
				gon_sv5.addItem(fr, "430FX PCI Controller Compatibility (-SV5)",
				 0x2, 0x2,
				 true);

			gon_sv6 = new MuiGOnInput(this,
			 new RefIntVar (drvparms.sv6), true, 0x800);
				gon_sv6.addItem(fr, "VIA/SIS PCI Controller Compatibility (-SV6)",
				 0x8, 0x8,
				 true);

			ni_pollperiod= new MuiNumInput(this,
			 fr, "Poll Period (-PO)",
			 null,
			 new RefDblVar (devparms.pollperiod),
			 new MoiConstraintDblTime (0., 5000000.),
			 new MoiStrDblTime(102, 3, MuiStyle1.intWidth, 1., 7, 2, 1),
			 new MoiIncDecDbl (1.),
			 MuiStyle1.intWidth, 0x410000);

			ni_physunitmap= new MuiNumInput(this,
			 fr, "Unit Selection  (-DM)",
			 null,
			 new RefIntVar (devparms.physunitmap),
			 new MoiConstraintLong (0, IntX.mask(16)),
			 new MoiStrLong (2),
			 new MoiIncDecLong (1),
			 MuiStyle1.intWidth, false,
			 0x40000B);

			ni_memsize= new MuiNumInput(this,
			 fr, "Allocated/Assumed Size (-IM)",
			 null,
			 new RefLongVar (devparms.memsize & 0xFFFFFFFFL),
			 new MoiConstraintLong (0, 0xFFFFFFFFL),
			 new MoiStrLongBytes (2, 462, 2, 1),
			 new MoiIncDecLong (4),
			 MuiStyle1.intWidth, false, 0x40000B
			);
			ni_memblksize= new MuiNumInput(this,
			 fr, "Mapped Partition Size (-MB)",
			 null,
			 new RefLongVar (devparms.memblksize & 0xFFFFFFFFL),
			 new MoiConstraintLong (0, 0xFFFFFFFFL),
			 new MoiStrLongBytes (2, 462, 2, 1),
			 new MoiIncDecLong (4),
			 MuiStyle1.intWidth, false, 0x40000B
			);
			ni_memholesize= new MuiNumInput(this,
			 fr, "Allocated Hole Size (-MH)",
			 null,
			 new RefLongVar (devparms.memholesize & 0xFFFFFFFFL),
			 new MoiConstraintLong (0, 0xFFFFFFFFL),
			 new MoiStrLongBytes (2, 462, 2, 1),
			 new MoiIncDecLong (4),
			 MuiStyle1.intWidth, false, 0x40000B
			);
			ni_memadrs= new MuiNumInput(this,
			 fr, "Assumed Physical Address (-IA)",
			 null,
			 new RefLongVar (devparms.memadrs & 0xFFFFFFFFL),
			 new MoiConstraintLong (0, 0xFFFFFFFFL),
			 new MoiStrLong (16),   // HEX
			 new MoiIncDecLong (0x400),
			 MuiStyle1.intWidth, false, 0x40000B
			);

			ni_vectpassup= new MuiNumInput(this,
			 fr, "Pass Up Vector (-QP)",
			 null,
			 new RefIntVar (devparms.vectpassup),
			 new MoiConstraintLong (0, 0x7FFFFFFF),
			 new MoiStrLong (10),
			 new MoiIncDecLong (1),
			 MuiStyle1.intWidth, false, 0x40000B
			);

			ni_i2cfreq= new MuiNumInput(this,
			 fr, "I\u00b2C Speed",
			 null,
			 new RefDblVar (devparms.i2cfreq),
			 new MoiConstraintDblFreq (0., 1e4),
			 new MoiStrDblFreq (102, 3, MuiStyle1.intWidth, 0x180000, 0x80000, 0x80000),
			 new MoiIncDecDbl (1.),
			 2*MuiStyle1.intWidth, 0xC0410000);
			// An entry of 0 selects the default speed.
			ni_i2cfreq.setUnits (fr, "0=default");

			btn_std= new MuiStdBtn(this, 10);
				// Apply (key 8) stays disabled when the device parameters could not be read, so
				// default values are never pushed to the device.
				btn_std.setEnabled(8, devparmsok);

			// Applied once after all fields exist so the shared-IRQ field starts in a state
			// consistent with the initial IRQ setting.
			setMuiDisable();

			// Lay out helper boxes

			MuiBoxN fb= new MuiBoxN(fr, "Frame Buffer Memory", // label/group
			 new GridBagLayout());
			AwtX.gridBagAdd(fb, 0,-1, 1,1, 1.,1.,
			 GridBagConstraints.WEST, on_sharemem);
			AwtX.gridBagAdd(fb, 0,-1, 1,2, 1.,1.,
			 GridBagConstraints.WEST, gon_memmap);
			AwtX.gridBagAdd(fb, 2,-1, 1,1, 1.,1.,
			 GridBagConstraints.EAST, ni_memadrs);
			AwtX.gridBagAdd(fb, 2,-1, 1,1, 1.,1.,
			 GridBagConstraints.EAST, ni_memsize);
			AwtX.gridBagAdd(fb, 2,-1, 1,1, 1.,1.,
			 GridBagConstraints.EAST, ni_memblksize);
			AwtX.gridBagAdd(fb, 2,-1, 1,1, 1.,1.,
			 GridBagConstraints.EAST, ni_memholesize);

			MuiBoxN irq= new MuiBoxN(fr, "Interrupts", // label/group
			 new GridBagLayout());
			AwtX.gridBagAdd(irq, 0,-1, 1,1, 1.,1.,
			 GridBagConstraints.WEST, on_useirq);
			AwtX.gridBagAdd(irq, 0,-1, 1,1, 1.,1.,
			 GridBagConstraints.WEST, on_shareirq);
			AwtX.gridBagAdd(irq, 2,-1, 1,1, 1.,1.,
			 GridBagConstraints.EAST, ni_pollperiod);
			AwtX.gridBagAdd(irq, 2,-1, 1,1, 1.,1.,
			 GridBagConstraints.EAST, ni_vectpassup);

			MuiBoxN other= new MuiBoxN(fr, "Other", // label/group
			 new GridBagLayout());
			AwtX.gridBagAdd(other, 0,-1, 1,1, 1.,1.,
			 GridBagConstraints.WEST, on_shareunit);
			AwtX.gridBagAdd(other, 2,-1, 1,1, 1.,1.,
			 GridBagConstraints.EAST, ni_physunitmap);

			final MuiBoxN wnt= new MuiBoxN(fr, "Win NT/2000/XP", // label/group
			 new GridBagLayout());
			AwtX.gridBagAdd(wnt, 0,-1, 1,1, 1.,1.,
			 GridBagConstraints.WEST, gon_winnt);

			final MuiBoxN epix= new MuiBoxN(fr, "", // label/group
			 new GridBagLayout());
			AwtX.gridBagAdd(epix, 0,-1, 1,1, 1.,1.,
			 GridBagConstraints.EAST, ni_i2cfreq);

			// Set dialogs

			swingSetLayout(new GridBagLayout());
			AwtX.gridBagAdd(this, 0,-1, 4,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, fb);
			AwtX.gridBagAdd(this, 0,-1, 4,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, irq);
			AwtX.gridBagAdd(this, 0,-1, 4,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, other);
			AwtX.gridBagAdd(this, 0,-1, 4,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, wnt);

			// The SV5/SV6 groups are shown only under this condition, but their values are still
			// merged by getMuiInput either way.
			if (XXAP.okObscureEPIX())
			{
				final MuiBoxN sv5= new MuiBoxN(fr, "PIXCI\u00ae SV5", // label/group
				 new GridBagLayout());
				AwtX.gridBagAdd(sv5, 0,-1, 1,1, 1.,1.,
				 GridBagConstraints.WEST, gon_sv5);
				AwtX.gridBagAdd(this, 0,-1, 2,1, GridBagConstraints.EAST, GridBagConstraints.BOTH, sv5);

				final MuiBoxN sv6= new MuiBoxN(fr, "PIXCI\u00ae SV6", // label/group
				 new GridBagLayout());
				AwtX.gridBagAdd(sv6, 0,-1, 1,1, 1.,1.,
				 GridBagConstraints.WEST, gon_sv6);
				AwtX.gridBagAdd(this, 2,-1, 2,1, GridBagConstraints.EAST, GridBagConstraints.BOTH, sv6);
			}
			AwtX.gridBagAdd(this, 0,-1, 4,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, epix);
			AwtX.gridBagAdd(this, 0,-1, 4,1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, btn_std);

			// Size dialog

			pack();
			AwtX.moveMe(this, 10);
			show();
			AwtX.moveMe(this, 10);
		}


		/********************************************/
		/****MUI Event Handler & Support*************/
		/********************************************/

		private void setMuiDisable()    /*constraint manager*/
		//==========================
		{
			// Shared IRQ can be edited only while IRQ use is on.
			on_shareirq.setActive(on_useirq.getTheVar().get() != 0, 0);
		}


		private void getMuiInput()   // update vars from user input fields
		//========================
		{
			devparms.shareirq=			(byte) on_shareirq.getTheVar().get();
			devparms.useirq=				(byte) on_useirq.getTheVar().get();
			devparms.sharemem=			(byte) on_sharemem.getTheVar().get();
			devparms.memmap=				(byte) gon_memmap.getTheVar().get();
			devparms.shareunit=			(byte) on_shareunit.getTheVar().get();
			devparms.pollperiod=			(int) ((RefDbl) ni_pollperiod.getTheVar()).get();
			devparms.memsize=				(int) ((RefLong) ni_memsize.getTheVar()).get();
			devparms.memblksize=			(int) ((RefLong) ni_memblksize.getTheVar()).get();
			devparms.memholesize=		(int) ((RefLong) ni_memholesize.getTheVar()).get();
			devparms.memadrs=				(int) ((RefLong) ni_memadrs.getTheVar()).get();
			devparms.vectpassup=			(short) ((RefInt) ni_vectpassup.getTheVar()).get();
			devparms.physunitmap=		(short) ((RefInt) ni_physunitmap.getTheVar()).get();
			// The constraint limits the value to 0..1e4, so the double converts to int and then
			// fits in a short without wrapping.
			devparms.i2cfreq=				(short)(int)((RefDbl) ni_i2cfreq.getTheVar()).get();

			// Only bits 0x40 and 0x20 are taken from the dialog. All other -WT bits keep the
			// values read from the driver parameters.
			drvparms.wt= (drvparms.wt & ~0x60) | (gon_winnt.getTheVar().get() & 0x60);
			// The driver switches mirror the device settings so that the written driver parameters
			// match what setDevParms applied.
			drvparms.qs= devparms.shareirq;
			drvparms.qu= devparms.useirq;
			drvparms.xm= devparms.sharemem;
			drvparms.mu= devparms.memmap;
			drvparms.xu= devparms.shareunit;
			drvparms.po= devparms.pollperiod;
			// Bits 0x6 are cleared first so that an unchecked item actually turns its bit off; the
			// OR then sets the checked ones.
			drvparms.sv5= (drvparms.sv5 & ~0x6) | gon_sv5.getTheVar().get();
			drvparms.sv6= (drvparms.sv6 & ~0x8) | gon_sv6.getTheVar().get();
			drvparms.i2cfreq= devparms.i2cfreq;
			drvparms.qp= devparms.vectpassup;
			drvparms.dm= devparms.physunitmap;
		}


		/**Handle user events from MUI fields.*/
		@Override
		 public void muiAction(final Object source, final Object data)
		{
			// Each field marks only its own switch as set. gon_winnt and on_memextra share the -WT
			// flag.
			if (source.equals(on_shareirq))	drvparms.qsset= true;   /*command line switch set*/
			if (source.equals(on_useirq))	drvparms.quset= true;
			if (source.equals(on_sharemem))	drvparms.xmset= true;
			if (source.equals(gon_memmap))	drvparms.muset= true;
			if (source.equals(gon_winnt))	drvparms.wtset= true;
			if (source.equals(on_memextra))	drvparms.wtset= true;
			if (source.equals(gon_sv5))		drvparms.sv5set= true;
			if (source.equals(gon_sv6))		drvparms.sv6set= true;
			if (source.equals(on_shareunit))	drvparms.xuset= true;
			if (source.equals(ni_pollperiod))	drvparms.poset= true;
			if (source.equals(ni_memsize))		drvparms.imset= true;
			if (source.equals(ni_memblksize))		drvparms.mbset= true;
			if (source.equals(ni_memholesize))	drvparms.mhset= true;
			if (source.equals(ni_memadrs))		drvparms.iaset= true;
			if (source.equals(ni_vectpassup))	drvparms.qpset= true;
			if (source.equals(ni_physunitmap))	drvparms.dmset= true;
			if (source.equals(ni_i2cfreq))		drvparms.i2cfreqset= true;

			if (source.equals(btn_std) && data instanceof Integer)      // Handle standard button
			{
				final int btnkey= (Integer) data;
				switch (btnkey)
				{
					// Key 2 closes the dialog without saving anything.
					case 2:
						dispose();
						return;

					case 8:
						synchronized (this)
						{
							// Device parameters are written only if they were read successfully,
							// but the driver parameters are written in either case.
							if (devparmsok)
							{
								getMuiInput();

								try
								{
									long[] ppreply_lh= {0};
									KxclibPeer.peer1(ppreply_lh);
									KxclibPeer.open3(ppreply_lh[0], "-configure", owner.epixDriverParms(), null,null);
									KxclibPeer.setDevParms(ppreply_lh[0], 0,0, devparms);
									KxclibPeer.close3(ppreply_lh[0]);
									KxclibPeer.peer0(ppreply_lh);
								}
								catch (JpxerrnoException exc)
								{
									ErrLog.post((Component) this, (Exception) exc);
								}
							}

							drvparms.writeDriverParms();
						}

						dispose();
						return;

					default:
						break;
				}
			}

			// Reapplied after every event so a change to the IRQ checkbox updates the shared-IRQ
			// field immediately.
			setMuiDisable();
		}
	}


	/** Set physunitmap. */
	@Override
	 protected void setPhysUnitMap (final int new_physunitmap)
	{
		final Kxcdevparms dparm= new Kxcdevparms();
		Kxclib bl= null;
		try
		{
			bl= new Kxclib();
			bl.open("-configure", epixDriverParms(), null,null);
			bl.getDevParms(0,0, dparm);
			// Read-modify-write keeps every other device parameter as read. Only the low 16 bits
			// of the new map survive the short cast.
			dparm.physunitmap= (short) new_physunitmap;
			bl.setDevParms(0,0, dparm);
		}
		catch (JpxerrnoException e)
		{
			ErrLog.post(this, e);
		}
		finally
		{
			try { if (bl != null) bl.close();
				} catch (JpxerrnoException closeexc) {}
			bl= null;
		}
	}


	//*Misc*************


	/**
	Obtain Kxcdevparms for this configuration.
	@return null if problem.
	*/
	protected Kxcdevparms getKxcdevparms()
	{
	    final Kxcdevparms dparm= new Kxcdevparms();
		Kxclib bl= null;
		try
		{
			bl= new Kxclib();
			bl.open("-configure", epixDriverParms(), null,null);
			bl.getDevParms(0,0, dparm);
		}
		catch (JpxerrnoException e)
		{
			ErrLog.post(this, e);
			return null;
		}
		finally
		{
			try { if (bl != null) bl.close();
				} catch (JpxerrnoException closeexc) {}
			bl= null;
		}
		return dparm;
	}


	/**
	Obtain Kxcdevparms for a unit.
	@param physUnit unit.
	@return null if problem.
	*/
	protected Kxcdevparms getKxcdevparms (final int physUnit)
	{
	    final Kxcdevparms dparm= new Kxcdevparms();
		Kxclib bl= null;
		try
		{
			bl= new Kxclib();
			// The value is passed through as a unit map, not a bit index, so physUnit 4 gives "-DM
			// 4" followed by the driver parameters.
			bl.open("-configure", "-DM "+Integer.toString(physUnit) + epixDriverParms(), null,null);
			bl.getDevParms(0,0, dparm);
		}
		catch (JpxerrnoException e)
		{
			ErrLog.post(this, e);
			return null;
		}
		finally
		{
			try { if (bl != null) bl.close();
				} catch (JpxerrnoException closeexc) {}
			bl= null;
		}
		return dparm;
	}


	/**
	Perform XCLIB open with tentative physunitmap to confirm unit exists and access device info.
	@param unit board number.
	@param unit_mask mask of units.
	@param unitmax limit passed to the lowest set bit search.
	*/
	 private Kpxdevinfo getPXDevInfo (final int unit, final int unit_mask, final int unitmax)
	 throws JpxdevfaultException, JpxerrnoException
	{
		// Only the lowest set bit of unit_mask is probed. For example, unit_mask 0b0110 selects
		// bit 1 and opens with "-DM 2". The unit argument is not consulted.
		return getPXDevInfo ( IntX.lsbIndex(unit_mask, unitmax));
	}


	/** Obtain Kpxdevinfo for unit bit, which must not be active. */
	 private Kpxdevinfo getPXDevInfo (final int bit)
	 throws JpxdevfaultException, JpxerrnoException
	{
		// Slot 0 must be empty because this method opens its own instance. Calling it while a
		// library is active is treated as an internal error and throws IllegalStateException.
		if (Kxclib.xcliblist[0] != null) throw new IllegalStateException();   // internal error

		final Kpxdevinfo dinfo= new Kpxdevinfo();
		// The current map is saved before opening with a single-unit -DM override, and the finally
		// block restores it even when the open throws. The restore itself reopens the device, so
		// this method must only run while no instance is open, which the preceding check enforces.
		final int ooldphysunitmap= getPhysUnitMap();
		try
		{
			long[] ppreply_lh= {0};
			KxclibPeer.peer1(ppreply_lh);
			try
			{
				// 1 << bit turns the bit index into a one-unit map, e.g. bit 2 gives "-DM 4". The
				// open is retried with "-00" as the first argument only if this attempt fails.
				KxclibPeer.open3(ppreply_lh[0], "", "-DM " +Integer.toString(1 << bit) + epixDriverParms(), "default", null);
			}
			catch (JpxerrnoException ecode)
			{
				try
				{
					KxclibPeer.open3(ppreply_lh[0], "-00", "-DM " +Integer.toString(1 << bit) + epixDriverParms(), "default", null);
				}
				catch (JpxerrnoException ecode2)
				{
					final Kpxdevfault fault= new Kpxdevfault();
					// The fault is read with unit -1 after the second failed open. The thrown
					// exception carries the second error's code and function name, not the first
					// one's.
					KxclibPeer.getFault(ppreply_lh[0], -1,0, fault);
					throw new JpxdevfaultException(ecode2.errcode, ecode2.funcName, fault);
				}
			}
			KxclibPeer.getDevInfo(ppreply_lh[0], 1, 0, dinfo);
			KxclibPeer.close3(ppreply_lh[0]);
			KxclibPeer.peer0(ppreply_lh);
		}
		finally
		{
			setPhysUnitMap(ooldphysunitmap);
		}
		return dinfo;
	}


} // class
//*********
