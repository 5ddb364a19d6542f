import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;

class XXLIBOpenDriverAssistDialog extends XXAPDriverAssistDialog
{
	XXLIBOpenDriverServices			driver ;
	
	protected Kpxlib				pxlib ;
	
	/**
	 * A value of 0 selects layouts without the frame-buffer count inputs. WinMemory reads it only
	 * while it is being built.
	 */
	protected int					memBufferSize    = 0 ;
	
	/**
	 * Base for the memory feature pages.
	 */
	class Memory extends XXAPDriverAssistDialog.Feature
	{
		public Memory(MuiWindow w, XXLIBOpenDriverAssistDialog d)
		{
			super() ;
		}
	}
	
	/**
	 * Windows memory page. It creates inputs for 95/98, ME, NT/2K and XP-and-later, and lays out
	 * those matching the driver flags.
	 */
	class WinMemory extends Memory implements MuiInputee
	{
		protected MuiNumInput		ni_mem95pixci ;
		protected MuiNumInput		ni_mem95hole ;
		protected MuiNumInput		ni_mem95os ;
		protected MuiNumInput		ni_mem95buffers ;
		protected MuiNumInput		ni_memMEpixci ;
		protected MuiNumInput		ni_memMEseg ;
		protected MuiNumInput		ni_memMEos ;
		protected MuiNumInput		ni_memMEbuffers ;
		protected MuiNumInput		ni_memNTpixci ;
		protected MuiNumInput		ni_memNThole ;
		protected MuiNumInput		ni_memNTseg ;
		protected MuiNumInput		ni_memNTos ;
		protected MuiNumInput		ni_memNTsys ;
		protected MuiNumInput		ni_memNTbuffers ;
		protected MuiNumInput		ni_memXPpixci ;
		protected MuiNumInput		ni_memXPhole ;
		protected MuiNumInput		ni_memXPseg ;
		protected MuiNumInput		ni_memXPos ;
		protected MuiNumInput		ni_memXPsys ;
		protected MuiNumInput		ni_memXPbuffers ;
		protected MuiDoxInput		dox_mem95mode ;
		protected MuiDoxInput		dox_memMEmode ;
		protected MuiDoxInput		dox_memNTmode ;
		protected MuiDoxInput		dox_memXPmode ;
		protected MuiOnInput		on_memNTseg ;
		protected MuiOnInput		on_memXPseg ;
		protected MuiFlip			flp_memNTsysos ;
		protected MuiFlip			flp_memXPsysos ;
		protected MuiBoxN			box_memorysize ;
		protected XXLIBOpenDriverAssistDialog	s ;
		
		/**
		 * Reads driver, pxlib and memBufferSize from the enclosing dialog instance, not from d, so
		 * those fields must be set before this constructor runs; driver and pxlib are dereferenced
		 * here. Inputs for every Windows family are created, but only those for the flagged family
		 * are placed in box_memorysize.
		 */
		public WinMemory(MuiWindow w, XXLIBOpenDriverAssistDialog d)
		{
			super(w, d) ;
			this.s = d ;

			MoiFrases frases = new MoiFrases(getClass()) ;
					
			// The initial value 105 equals the value given to the first item below.
			dox_mem95mode = new MuiDoxInput(this, new RefIntVar(105), -1, true, 2048) ;
			dox_mem95mode.addItem(frases, "Use", "Win95: Request as Memory for Frame Buffers", 105, true) ;
			dox_mem95mode.addItem(frases, "Use", "Win95: Request as Memory for Windows", 119, true) ;
			
			ni_mem95pixci    = new MuiNumInput(this, frases, "Memory Requested for Frame Buffers", "Win95: Memory Requested for Frame Buffers", new RefLongVar(0L), 
								  new MoiConstraintLong(0L, Integer.MAX_VALUE), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			// Buffer-count inputs have a lower bound of 1, unlike the memory-size inputs, which
			// start at 0.
			ni_mem95buffers  = new MuiNumInput(this, frases, "Frame Buffers Requested within Memory", "Win95: Frame Buffers Requested within Memory", new RefLongVar(0L), 
								  new MoiConstraintLong(1L, Integer.MAX_VALUE), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
								  ni_mem95buffers.setUnits(frases, "buffers") ;
			// The minimum is the value of driver.winMinMemoryOS when this line runs; a long is
			// passed, so later changes to that field do not move this bound.
			ni_mem95os       = new MuiNumInput(this, frases, "Memory Reserved for Windows", "Win95: Memory Reserved for Windows", new RefLongVar(0L), 
								  new MoiConstraintLong(driver.winMinMemoryOS, Integer.MAX_VALUE), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			// The Win95 hole range is 0x400 to 0x10000 (1,024 to 65,536). The NT and XP hole
			// inputs allow 0 to 0x180000 (0 to 1,572,864).
			ni_mem95hole     = new MuiNumInput(this, frases, "Memory Reserved for VGA/NIC", "Win95: Memory Reserved for VGA/NIC", new RefLongVar(0L), 
								  new MoiConstraintLong(0x0000400L, 0x0010000L), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			ni_memNTpixci    = new MuiNumInput(this, frases, "Memory Requested for Frame Buffers", "WinNT: Memory Requested for Frame Buffers", new RefLongVar(0L), 
								  new MoiConstraintLong(0x00000000L, 0x00400000L), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			ni_memNThole     = new MuiNumInput(this, frases, "BIOS Reserved Memory Hole Size", "WinNT: BIOS Reserved Memory Hole Size", new RefLongVar(0L), 
								  new MoiConstraintLong(0x00000000L, 0x00180000L), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			ni_memNTbuffers  = new MuiNumInput(this, frases, "Frame Buffers Requested within Memory", "WinNT: Frame Buffers Requested within Memory", new RefLongVar(0L), 
								  new MoiConstraintLong(1L, Integer.MAX_VALUE), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
								  ni_memNTbuffers.setUnits(frases, "buffers") ;
			ni_memNTseg      = new MuiNumInput(this, frases, "Frame Buffer Memory Partition Size", "WinNT: Frame Buffer Memory Partition Size", new RefLongVar(0L),
								  new MoiConstraintLong(0x00000000L, 0x00400000L), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			ni_memNTos       = new MuiNumInput(this, frases, "Memory Remaining for Windows", "WinNT: Memory Remaining for Windows", new RefLongVar(0L), 
								  new MoiConstraintLong(driver.winMinMemoryOS, Integer.MAX_VALUE), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			ni_memNTsys      = new MuiNumInput(this, frases, "Total Computer System Memory", "WinNT: Total System Memory", new RefLongVar(0L), 
								  new MoiConstraintLong(0x00000000L, Integer.MAX_VALUE), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			// The initial value 109 equals the value of the first item, the normal allocation.
			dox_memNTmode    = new MuiDoxInput(this, new RefIntVar(109), -1, true, 0) ;
			dox_memNTmode.addItem(frases, "Request Normal Frame Buffer Allocation", "WinNT: Request Normal Frame Buffer Allocation", 109, true) ;
			dox_memNTmode.addItem(frases, "Request Forceful Frame Buffer Allocation", "WinNT: Request Forceful Frame Buffer Allocation", 108, true) ;
			on_memNTseg = new MuiOnInput(this, new RefIntVar(1), -1, 1, frases, "Use Default", "WinNT: Use Default Frame Buffer Memory Partition Size", true, true, 48) ;
			
			ni_memXPpixci    = new MuiNumInput(this, frases, "Memory Requested for Frame Buffers", "WinXP: Memory Requested for Frame Buffers", new RefLongVar(0L), 
								  new MoiConstraintLong(0x00000000L, Jpximage.pixelptrsize() == 4 ? 0x00400000L : Integer.MAX_VALUE), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			ni_memXPbuffers  = new MuiNumInput(this, frases, "Frame Buffers Requested within Memory", "WinXP: Frame Buffers Requested within Memory", new RefLongVar(0L), 
								  new MoiConstraintLong(1L, Integer.MAX_VALUE), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
								  ni_memXPbuffers.setUnits(frases, "buffers") ;
			ni_memXPseg      = new MuiNumInput(this, frases, "Frame Buffer Memory Partition Size", "WinXP: Frame Buffer Memory Partition Size", new RefLongVar(0L), 
								  new MoiConstraintLong(0x00000000L, Jpximage.pixelptrsize() == 4 ? 0x00400000L : Integer.MAX_VALUE), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			ni_memXPhole     = new MuiNumInput(this, frases, "BIOS Reserved Memory Hole Size", "WinXP: BIOS Reserved Memory Hole Size", new RefLongVar(0L), 
								  new MoiConstraintLong(0x00000000L, 0x00180000L), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			ni_memXPos       = new MuiNumInput(this, frases, "Memory Remaining for Windows", "WinXP: Memory Remaining for Windows", new RefLongVar(0L), 
								  new MoiConstraintLong(driver.winMinMemoryOS, Integer.MAX_VALUE), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			ni_memXPsys      = new MuiNumInput(this, frases, "Total Computer System Memory", "WinXP: Total System Memory", new RefLongVar(0L), 
								  new MoiConstraintLong(0x00000000L, Integer.MAX_VALUE), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			dox_memXPmode    = new MuiDoxInput(this, new RefIntVar(109), -1, true, 0) ;
			dox_memXPmode.addItem(frases, "Request Normal Frame Buffer Allocation", "WinXP: Request Normal Frame Buffer Allocation", 109, true) ;
			dox_memXPmode.addItem(frases, "Request Forceful Frame Buffer Allocation", "WinXP: Request Forceful Frame Buffer Allocation", 108, true) ;
			on_memXPseg = new MuiOnInput(this, new RefIntVar(1), -1, 1, frases, "Use Default", "WinXP: Use Default Frame Buffer Memory Partition Size", true, true, 48) ;
	
			ni_memMEpixci    = new MuiNumInput(this, frases, "Memory Requested for Frame Buffers", "WinME: Memory Requested for Frame Buffers", new RefLongVar(0L), 
								  new MoiConstraintLong(0x00000000L, Integer.MAX_VALUE), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			ni_memMEbuffers  = new MuiNumInput(this, frases, "Frame Buffers Requested within Memory", "WinME: Frame Buffers Requested within Memory", new RefLongVar(0L), 
								  new MoiConstraintLong(1L, Integer.MAX_VALUE), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
								  ni_memMEbuffers.setUnits(frases, "buffers") ;
			ni_memMEseg      = new MuiNumInput(this, frases, "Frame Buffer Memory Partition Size", "WinME: Frame Buffer Memory Partition Size", new RefLongVar(0L), 
								  new MoiConstraintLong(0x00000000L, Integer.MAX_VALUE), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			ni_memMEos       = new MuiNumInput(this, frases, "Memory Remaining for Windows", "WinME: Memory Remaining for Windows", new RefLongVar(0L), 
								  new MoiConstraintLong(driver.winMinMemoryOS, Integer.MAX_VALUE), new MoiStrLongBytes(2, 990, 4, 2), new MoiIncDecLong(1L), MuiStyle.intWidth, 1078001664) ;
			dox_memMEmode    = new MuiDoxInput(this, new RefIntVar(109), -1, true, 0) ;
			dox_memMEmode.addItem(frases, "Request Normal Frame Buffer Allocation", "WinME: Request Normal Frame Buffer Allocation", 109, true) ;
			dox_memMEmode.addItem(frases, "Request Forceful Frame Buffer Allocation", "WinME: Request Forceful Frame Buffer Allocation", 108, true) ;

			// Called only after every input above exists and before any of them is laid out.
			setMuiDisable() ;
			
			// The box title is built from pxlib.getBoardName(), so pxlib must be available at this
			// point.
			box_memorysize   = new MuiBoxN(frases, "Set "+pxlib.getBoardName()+" Frame Buffer Memory Size", new GridBagLayout()) ;
			
			int y ;
			
			// Every branch lays out from row 0 of box_memorysize, and addText returns the number
			// of rows its text used.
			if(driver.isWin95 || driver.isWin98)
			{
				y = 0 ;
				
				// A memBufferSize of 0 leaves out the buffer-count input and uses wording about
				// memory size only. Any other value adds the buffer-count row.
				if(memBufferSize == 0)
				{
					y += addText(box_memorysize, frases.fxyz(
						"Use this option to specify the requested size of memory for use as frame buffers with"+
						" the remainder used for Windows, or the amount of memory reserved for Windows with"+
						" the remainder used as frame buffers.")) ;
					AwtX.gridBagAdd(box_memorysize, 0, y++, 2, 1, GridBagConstraints.WEST, new Label("")) ;
				}
				else
				{
					y += addText(box_memorysize, frases.fxyz(
						"Use this option to specify the requested number of frame buffers or size of frame buffer"+
						" memory with the remainder used for Windows, or the amount of memory reserved for Windows"+
						" with the remainder used as frame buffers.")) ;
					AwtX.gridBagAdd(box_memorysize, 0, y++, 2, 1, GridBagConstraints.WEST, new Label("")) ;
					AwtX.gridBagAdd(box_memorysize, 0, y++, 1, 1, GridBagConstraints.EAST, ni_mem95buffers) ;
				}
				// Added at y+0 with a height of 2, the mode choice sits in column 1 beside the
				// next two rows. For example, at y=3 it covers rows 3 and 4, pixci takes row 3, OS
				// takes row 4 and the hole input lands on row 5.
				AwtX.gridBagAdd(box_memorysize, 1, y+0, 1, 2, GridBagConstraints.WEST, dox_mem95mode) ;
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1, 1, GridBagConstraints.EAST, ni_mem95pixci) ;
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1, 1, GridBagConstraints.EAST, ni_mem95os) ;
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1, 1, GridBagConstraints.EAST, ni_mem95hole) ;
			}
	
			if(driver.isWinME)
			{
				y = 0 ;
	
				if(memBufferSize == 0)
				{
					y += addText(box_memorysize, frases.fxyz(
						"Use this option to specify the requested size of memory for use as frame buffers."+
						"  Read 'Help' before using the 'Forceful' mode!")) ;
				}
				else
				{
					y += addText(box_memorysize, frases.fxyz(
						"Use this option to specify the requested number of frame buffers or size of frame"+
						" buffer memory.  Read 'Help' before using the 'Forceful' mode!")) ;
				}
				
				AwtX.gridBagAdd(box_memorysize, 0, y++, 2,   1, GridBagConstraints.WEST, new Label("")) ;
				// The mode choice spans two rows from y, but y++ advances only one, so the bare
				// y++ below skips its second row. With y=2 the choice takes rows 2 and 3, and the
				// first input goes on row 4.
				AwtX.gridBagAdd(box_memorysize, 0, y++, 2,   2, GridBagConstraints.CENTER, dox_memMEmode) ;
				
				y++ ;
				
				if(memBufferSize != 0)
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1,   1, GridBagConstraints.EAST,	ni_memMEbuffers, MuiStyle.getScaledVerticalInsets()) ;
				
				// The vertical insets go on whichever input row comes first. That is pixci when
				// memBufferSize is 0; otherwise it is the buffer-count row above, and pixci gets
				// zero insets.
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1,   1, GridBagConstraints.EAST,	ni_memMEpixci,   memBufferSize==0 ? MuiStyle.getScaledVerticalInsets() : new Insets(0, 0, 0, 0)) ;
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1,   1, GridBagConstraints.EAST,	ni_memMEos) ;
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1,   1, GridBagConstraints.EAST,	ni_memMEseg) ;
			}
			
			if(driver.isWinNT || driver.isWin2K)
			{
				y = 0 ;
				
				if(memBufferSize == 0)
				{
					y += addText(box_memorysize, frases.fxyz(
						"Use this option to specify the requested size of memory for use as frame buffers."+
						"  Read 'Help' before using the 'Forceful' mode!")) ;
				}
				else
				{
					y += addText(box_memorysize, frases.fxyz(
					"Use this option to specify the requested number of frame buffers or size of frame"+
					" buffer memory.  Read 'Help' before using the 'Forceful' mode!")) ;
				}

				// The admin note is added for NT only, not for 2K, and its rows count toward y
				// like the text above.
				if(driver.isWinNT)
				{
					y += addText(box_memorysize, mesgFormat0123(mesgWinNTAdminNote)) ;
				}
				
				AwtX.gridBagAdd(box_memorysize, 0, y++, 2,   1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new MuiBox1(frases, pxlib.getBoardName()+" Configuration", 0, 1.0)) ;
				AwtX.gridBagAdd(box_memorysize, 0, y++, 2,   2, GridBagConstraints.CENTER, dox_memNTmode) ;
				
				y++ ;
				
				if(memBufferSize != 0)
 				AwtX.gridBagAdd(box_memorysize, 0, y++, 1,   1, GridBagConstraints.EAST, ni_memNTbuffers, MuiStyle.getScaledVerticalInsets()) ;
				
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1,   1, GridBagConstraints.EAST, ni_memNTpixci, memBufferSize==0 ? MuiStyle.getScaledVerticalInsets() : new Insets(0, 0, 0, 0)) ;
				// The default toggle shares the partition-size row: it goes in column 1 at y+0,
				// then the size input takes column 0 of that row before y advances.
				AwtX.gridBagAdd(box_memorysize, 1, y+0, 1,   1, GridBagConstraints.WEST, on_memNTseg) ;
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1,   1, GridBagConstraints.EAST, ni_memNTseg) ;
				
				AwtX.gridBagAdd(box_memorysize, 0, y++, 2,   1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new MuiBox1(frases, "Computer Configuration", 0, 1.0)) ;
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1,   1, GridBagConstraints.EAST, ni_memNTsys) ;
				
				MuiPanel p = new MuiPanel(new GridBagLayout()) ;
			
				// A gridy of -1 is the value of GridBagConstraints.RELATIVE. The hole input is
				// added before the OS input.
				AwtX.gridBagAdd(p,              0,-1,1,1, 1.0, 0.0, GridBagConstraints.EAST, ni_memNThole) ;
				AwtX.gridBagAdd(p,              0,-1,1,1, 1.0, 0.0, GridBagConstraints.EAST, ni_memNTos) ;
				
				// The hole and OS inputs live only in the panel keyed true; the false entry is an
				// empty panel. flp_memNTsysos is assigned only in this branch and stays null for
				// other Windows families.
				flp_memNTsysos = new MuiFlip() ;
				flp_memNTsysos.addFlip(false, new MuiPanel()) ;
				flp_memNTsysos.addFlip(true , p) ;
				
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1,   2, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, flp_memNTsysos) ;
			}				
			
			// The text is composed as one Frase first so that the optional UAC note can be added
			// to it before the layout starts.
			if(driver.isWinXP || driver.isWinXPx64 || driver.isWinS03 || driver.isWinVS || driver.isWinVSx64
							  || driver.isWin7 || driver.isWin7x64 || driver.isWin81011 || driver.isWin81011x64)
			{
				Frase f ;
				
				if(memBufferSize == 0)
				{
					f = frases.fxyz("Use this option to specify the requested size of memory for use as frame buffers."+
						"  Read 'Help' before using the 'Forceful' mode!") ;
				}
				else
				{
					f = frases.fxyz("Use this option to specify the requested number of frame buffers or size of frame"+
						" buffer memory.  Read 'Help' before using the 'Forceful' mode!") ;
				}

				// The UAC note is joined to the same Frase through Frase.ss(), so the whole text
				// goes in with one addText call.
				if(driver.hasWinUAC)
				{
					f = f.cat(Frase.ss(), mesgFormat0123(mesgWinVSAdminNote)) ;
				}
				
				y = 0 ;
				
				y += addText(box_memorysize, f) ;

				AwtX.gridBagAdd(box_memorysize, 0, y++, 2,   1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new MuiBox1(frases, pxlib.getBoardName()+" Configuration", 0, 1.0)) ;
				AwtX.gridBagAdd(box_memorysize, 0, y++, 2,   2, GridBagConstraints.CENTER, dox_memXPmode) ;
				
				y++ ;
				
				if(memBufferSize != 0)
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1,   1, GridBagConstraints.EAST, ni_memXPbuffers, MuiStyle.getScaledVerticalInsets()) ;
				
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1,   1, GridBagConstraints.EAST, ni_memXPpixci, memBufferSize==0 ? MuiStyle.getScaledVerticalInsets() : new Insets(0, 0, 0, 0)) ;
				AwtX.gridBagAdd(box_memorysize, 1, y+0, 1,   1, GridBagConstraints.WEST, on_memXPseg) ;
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1,   1, GridBagConstraints.EAST, ni_memXPseg) ;
				
				AwtX.gridBagAdd(box_memorysize, 0, y++, 2,   1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new MuiBox1(frases, "Computer Configuration", 0, 1.0)) ;
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1,   1, GridBagConstraints.EAST, ni_memXPsys) ;
				
				MuiPanel p = new MuiPanel(new GridBagLayout()) ;

				AwtX.gridBagAdd(p,              0,-1,1,1, 1.0, 0.0, GridBagConstraints.EAST, ni_memXPhole) ;
				AwtX.gridBagAdd(p,              0,-1,1,1, 1.0, 0.0, GridBagConstraints.EAST, ni_memXPos) ;
				
				// As with NT, the hole and OS inputs exist only under the true key. flp_memXPsysos
				// is assigned only here.
				flp_memXPsysos = new MuiFlip() ;
				flp_memXPsysos.addFlip(false, new MuiPanel()) ;
				flp_memXPsysos.addFlip(true , p) ;
				
				AwtX.gridBagAdd(box_memorysize, 0, y++, 1,   2, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, flp_memXPsysos) ;
			}				
		}
	}
}
