class PIXCIDXXDalsaCTP1Parms
			extends		MuiParms
			implements 	Cloneable
{

		PIXCIDXXDalsaCTP1State[] adjstate = new PIXCIDXXDalsaCTP1State[16];

		public static PIXCIDXXDalsaCTP1Parms keeper = new PIXCIDXXDalsaCTP1Parms();

		static{
					MuiParms.parmsListAndLoad(keeper);
			// Keeps one state per unit ID in 16 slots. A loaded set with fewer slots is replaced
			// by defaults.
			if(keeper.adjstate.length < 16)
				keeper = new PIXCIDXXDalsaCTP1Parms();
		} // static

		/**
		This method gets data for saving.
		*/

		@Override
		public Object getParmsSaveee()
		{return keeper;}

		/**
		This method sets data after loading saved data.
		*/

		@Override
		public void setParmsSaveee(Object parms)
		{keeper = (PIXCIDXXDalsaCTP1Parms)parms;}


} // PIXCIDXXDalsaCTP1Parms
