/*
 * Shows a Kxcd2xregs register set as labelled hexadecimal number inputs. The constructor builds
 * one input per QL5232 and MAX9526 register plus one each for the single registers, places them in
 * a two-column grid bag, then calls setMuiInput to load values from regs. setKxcd2xregs swaps the
 * source object and reloads. muiAction does nothing, so values only flow from regs into the inputs
 * and nothing typed is written back.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

	/**Panel for Kxcd2xregs. */
	class Kxcd2xregsPanel
		extends MuiPanel
		implements MuiInputee
	{
		/**The regs to display and set. */
		protected Kxcd2xregs regs;

		/**
		 * One input per QL5232 register; input i is labelled with its byte offset i*4 in hex.
		 */
		protected MuiNumInput[] ni_QL5232 = new MuiNumInput[64]; 
		protected MuiNumInput ni_ICD2053;
		protected MuiNumInput ni_LTC1448;
		protected MuiNumInput ni_FieldFlip;
		protected MuiNumInput ni_SDRAMCLK;
		protected MuiNumInput ni_SDCSR;
		protected MuiNumInput ni_CY22150A;
		protected MuiNumInput ni_CY22150B;
		/**
		 * All 16 are built and filled, but only indices 4 to 15 are placed on the panel, and only
		 * for model 44.
		 */
		protected MuiNumInput[] ni_MAX9526 = new MuiNumInput[16];
		
		/**
		 * Indexed by QL5232 register number; with 28 entries, registers 28 to 63 get no name. An
		 * empty entry still adds its trailing space, so that title starts with a space.
		 */
		String QL5232Names[] = { 
					"IES", "IET", "PCWD", "LCD", 
					"PRINC", "EXSYNC", "PLLMX", "ADRSFIFO", 
					"UARTXMT", "PWPO", "REVISION", "", 
					"DMAADRSPC", "DMACNT", "DMAADRSIM", "DMACNTL", 
					"LCD2", "VIDEOTEST", "CLCCSE", "ADRSFIFO2", 
					"AAGPIN", "AAGPOUT", "UART", "MSSMUB", 
					"", "", "", "STRIDE",
				};
		/**
		 * Entries 0 to 3 are empty, matching the MAX9526 inputs that are never placed on the
		 * panel.
		 */
		String MAX9526Names[] = { 
					"", "", "", "", 
					"Select", "Contrast", "Brightness", "Hue", 
					"Saturation", "Input", "Gain", "Color", 
					"Test", "Clock", "PLL", "Misc",
				};
			
		//*------------------------------------------------
		/**
		Construct.
		@param regs to display.
		@param model board model code; model 44 also shows the MAX9526 registers.
		*/
		public Kxcd2xregsPanel (
				final Kxcd2xregs regs,
				final int model
			) 
		{
			this.regs = regs;

			final MoiFrases frases = new MoiFrases (this.getClass());

			// Example: i=5 gives "EXSYNC " plus "QL5232 " plus offset 20, which is hex "14",
			// padded with one '0' to three digits, so the title is "EXSYNC QL5232 014". i=63 has
			// no name and offset 252, hex "FC", so the title is "QL5232 0FC".
			for (int i = 0;  i < ni_QL5232.length;  i++)
			{
				String title = "";
				if (i < QL5232Names.length)
					title = QL5232Names[i] + " ";
				title += "QL5232 ";
				String h = Integer.toString (i*4, 16).toUpperCase ();
				title += StringX.repeatedChars ('0', Math.max (0, 3-h.length ())) + h;
				// Built with radix 16 and the bound 0xFFFFFFFF, which matches the 32-bit masking
				// in setMuiInput.
				ni_QL5232[i] = new MuiNumInput (
						this, 
						frases, 
						title, 
						new RefLongVar (0), 
						new MoiStrLong (16, 0xFFFFFFFFL, true),
						MuiStyle.intWidth, 3);

			}

			ni_ICD2053 = new MuiNumInput (
					this, 
					frases, 
					"ICD2053", 
					new RefLongVar (0), 
					new MoiStrLong (16, 0xFFFFFFFFL, true),
					MuiStyle.intWidth, 3);

			ni_LTC1448 = new MuiNumInput (
					this, 
					frases, 
					"LTC1448", 
					new RefLongVar (0), 
					new MoiStrLong (16, 0xFFFFFFFFL, true),
					MuiStyle.intWidth, 3);

			ni_FieldFlip = new MuiNumInput (
					this, 
					frases, 
					"FieldFlip", 
					new RefLongVar (0), 
					new MoiStrLong (16, 0xFFFFFFFFL, true),
					MuiStyle.intWidth, 3);

			ni_SDRAMCLK = new MuiNumInput (
					this, 
					frases, 
					"SDRAMCLK", 
					new RefLongVar (0), 
					new MoiStrLong (16, 0xFFFFFFFFL, true),
					MuiStyle.intWidth, 3);

			ni_SDCSR = new MuiNumInput (
					this, 
					frases, 
					"SDCSR", 
					new RefLongVar (0), 
					new MoiStrLong (16, 0xFFFFFFFFL, true),
					MuiStyle.intWidth, 3);

			ni_CY22150A = new MuiNumInput (
					this, 
					frases, 
					"CY22150A/CDCE913A", 
					new RefLongVar (0), 
					new MoiStrLong (16, 0xFFFFFFFFL, true),
					MuiStyle.intWidth, 3);

			ni_CY22150B = new MuiNumInput (
					this, 
					frases, 
					"CY22150B/CDCE913B", 
					new RefLongVar (0), 
					new MoiStrLong (16, 0xFFFFFFFFL, true),
					MuiStyle.intWidth, 3);

			for (int i = 0;  i < ni_MAX9526.length;  i++)
			{
				String title = "MAX9526";
				if (i < MAX9526Names.length)
					title = title + " " + MAX9526Names[i];
				// Unlike the other inputs, this one gets no 0xFFFFFFFF bound; its values are
				// masked to 8 bits when loaded.
				ni_MAX9526[i] = new MuiNumInput (
							this, 
							frases, 
							title, 
							new RefLongVar (0), 
							new MoiStrLong (16, true),
							MuiStyle.intWidth, 3);
			}

			swingSetLayout (new GridBagLayout ());
			
			for (int i = 0;  i < ni_QL5232.length;  i++)
			{
				// Inputs 0 to 31 go in column 0 and inputs 32 to 63 in column 1, so the two halves
				// sit side by side.
				AwtX.gridBagAdd (this, i < ni_QL5232.length/2 ? 0 : 1, -1,
						1, 1, GridBagConstraints.EAST, ni_QL5232[i]);
			}
			// The single registers are placed in the listed order, each in the column its first
			// argument gives, so reordering these calls changes the layout.
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ICD2053);
			AwtX.gridBagAdd (this, 1, -1, 1, 1, GridBagConstraints.EAST, ni_LTC1448);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_SDRAMCLK);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_SDCSR);
			AwtX.gridBagAdd (this, 1, -1, 1, 1, GridBagConstraints.EAST, ni_CY22150A);
			AwtX.gridBagAdd (this, 1, -1, 1, 1, GridBagConstraints.EAST, ni_CY22150B);
			AwtX.gridBagAdd (this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_FieldFlip);
			if (model == 44)
			{
				for (int i = 4;  i < ni_MAX9526.length;  i++)
				{
					AwtX.gridBagAdd (this, 0, -1,
						1, 1, GridBagConstraints.EAST, ni_MAX9526[i]);
				}
			}
			
			// Must come after every input is built, because setMuiInput dereferences all of them.
			setMuiInput ();
		}

		private void setMuiInput ()
		{
			// Bounded by both array lengths. If regs.QL5232 is shorter, the remaining inputs keep
			// their initial 0; if it is longer, the extra elements are not shown. The mask keeps
			// the low 32 bits, so -1 shows as FFFFFFFF rather than a negative number.
			for (int i = 0;  i < ni_QL5232.length  &&  i < regs.QL5232.length;  i++)
				ni_QL5232[i].setVar (new RefLongVar (regs.QL5232[i] & 0xFFFFFFFFL));
			ni_ICD2053.setVar (new RefLongVar (regs.ICD2053 & 0xFFFFFFFFL));
			ni_LTC1448.setVar (new RefLongVar (regs.LTC1448 & 0xFFFFFFFFL));
			// SDRAMCLK, SDCSR and the two clock inputs read Spad slots 1, 2, 4 and 5.
			ni_SDRAMCLK.setVar (new RefLongVar (regs.Spad[1] & 0xFFFFFFFFL));
			ni_SDCSR.setVar (new RefLongVar (regs.Spad[2] & 0xFFFFFFFFL));
			ni_CY22150A.setVar (new RefLongVar (regs.Spad[4] & 0xFFFFFFFFL));
			ni_CY22150B.setVar (new RefLongVar (regs.Spad[5] & 0xFFFFFFFFL));
			ni_FieldFlip.setVar (new RefLongVar (regs.FieldFlip & 0xFFFFFFFFL));
			// The 0xFF mask keeps one byte, so a stored -1 shows as FF.
			for (int i = 0;  i < ni_MAX9526.length  && i < regs.MAX9526.length;  i++)
				ni_MAX9526[i].setVar (new RefLongVar (regs.MAX9526[i] & 0xFFL));
		}
		
		/**
		Sets regs to use and display.
		@param regs to display.
		*/
		public void setKxcd2xregs (
				final Kxcd2xregs regs
			) 
		{
			// Each reload binds new RefLongVar holders, so the inputs hold copies of the values,
			// not links to the fields of regs.
			this.regs = regs;
			setMuiInput ();
		}

		/**
		Returns regs being used.
		@return regs used.
		*/
		public Kxcd2xregs getTheKxcd2xregs () {return this.regs;}

		/**
		User input action; ignored.
		@param who Object making notice.
		@param what what happened.
		@param how additional info.
		*/
		@Override
		public void muiAction (
				final Object who,
				final Object what,	
				final Object how
			)
		{ 
		}
		
	}
