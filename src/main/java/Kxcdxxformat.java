import java.io.Serializable;

	/**Video format information. */
	class Kxcdxxformat 
	implements Cloneable, Serializable
	{
		short PRINC; 
		short EXSYNC; 
		short exsync;
		short prin;
		short	MWETS;
		short LCD;
		short	PLLMX;
		/** PLL clamp reference. */
		short	clampreference;
		/** PLL reference pixel clock. */
		short	pixelclkreference;
		/** Clock frequencies. */
		int[]	sdclkfreq = new int[2]; 
		int SDIET;
		short PCWD; 
		short	CLCCSE;
		short TEST;
		short	CLCCSEhi;
		short MSSMUB;
		short MSSMUBhi;
		int ToucanOpt;
		int ToucanCoef1,
				ToucanCoef2,
				ToucanCoef3;
		int[]	exsyncinfo = new int[4];
		int[]	prininfo = new int[4];
		short XXX;
		short CLCCGP;

		//*------------------------------------------------
		/**Clone object
		@return Clone.
		@see java.lang.Object#clone
		*/
		@Override
		public Object clone ()
		{
			try
			{
				// sdclkfreq, exsyncinfo and prininfo are cloned so that writes to the copy's arrays
				// leave the original unchanged.
				final Kxcdxxformat clone =  (Kxcdxxformat)super.clone ();
				clone.sdclkfreq = this.sdclkfreq.clone ();
				clone.exsyncinfo = this.exsyncinfo.clone ();
				clone.prininfo = this.prininfo.clone ();
				return clone;
			}
			catch (final CloneNotSupportedException e)
			{
				throw new InternalError ();	// Should support clone.
			}
		}

		//*------------------------------------------------
		/**Tests if equal.
		@param compare Object to compare to.
		@return true if equal, else false.
		*/
		public boolean equals
			(
				final Kxcdxxformat compare
			)
		{
			// This overloads rather than overrides Object.equals. A call through an Object
			// reference, as collections make, still compares identity. A null compare throws
			// NullPointerException.
			if (compare.PRINC == this.PRINC
			 && compare.EXSYNC == this.EXSYNC
			 && compare.exsync == this.exsync
			 && compare.prin == this.prin
			 && compare.MWETS == this.MWETS
			 && compare.LCD == this.LCD
			 && compare.PLLMX == this.PLLMX
			 && compare.clampreference == this.clampreference
			 && compare.pixelclkreference == this.pixelclkreference
			 && compare.sdclkfreq[0] == this.sdclkfreq[0]
			 && compare.sdclkfreq[1] == this.sdclkfreq[1]
			 && compare.SDIET == this.SDIET
			 && compare.PCWD == this.PCWD
			 && compare.CLCCSE == this.CLCCSE
			 && compare.TEST == this.TEST
			 && compare.CLCCSEhi == this.CLCCSEhi
			 && compare.MSSMUB == this.MSSMUB
			 && compare.MSSMUBhi == this.MSSMUBhi
			 && compare.XXX == this.XXX
			 && compare.CLCCGP == this.CLCCGP
			)
			{
				if (compare.ToucanOpt == this.ToucanOpt
				 && compare.ToucanCoef1 == this.ToucanCoef1
				 && compare.ToucanCoef2 == this.ToucanCoef2
				 && compare.ToucanCoef3 == this.ToucanCoef3
				 )
				{
				// The loops use this object's array lengths, so compare's arrays must be at least
				// as long. Both start at 4.
				for (int i = 0;  i < this.exsyncinfo.length;  i++)
					if (compare.exsyncinfo[i] != this.exsyncinfo[i]) return false;
				for (int i = 0;  i < this.prininfo.length;  i++)
					if (compare.prininfo[i] != this.prininfo[i]) return false;
				return true;
				}
			}
			return false;
		}		

	}
