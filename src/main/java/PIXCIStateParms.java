/**
	* ... global PIXCI state parms.
	*/
	class PIXCIStateParms extends MuiParms
	implements Cloneable
{
   public int getStatusMode, livemode;
   public double timebase;

		public Object clone()
		{ return (PIXCIStateParms) super.clone();}

	// ...Keeper stuff.
		private static PIXCIStateParms keeper = new PIXCIStateParms();

		static { MuiParms.parmsListAndLoad(keeper);}

		/**
		 * getParmsSaveee, setParmsSaveee and setKeeper all read or replace the one static keeper,
		 * so every instance shares it; getKeeperCopy returns keeper.clone() instead.
		 */
		public Object getParmsSaveee()
		{ return keeper;}

		public void setParmsSaveee(Object savee)
		{ keeper = (PIXCIStateParms) savee;}

		public static void setKeeper(PIXCIStateParms parms)
		{ keeper = parms;}

		public static PIXCIStateParms getKeeperCopy()
		{ return (PIXCIStateParms) keeper.clone();}

	// ...Constructor initializes some parms.
		public PIXCIStateParms()
		{
			// These defaults apply to every new instance, the keeper included.
			getStatusMode =
				16384;
			timebase = 100.;
			livemode = 1;
		}


	 }
