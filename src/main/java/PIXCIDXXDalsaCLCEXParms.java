class PIXCIDXXDalsaCLCEXParms
			extends		MuiParms
			implements 	Cloneable
{

		PIXCIDXXDalsaCLCEXState[] adjstate = new PIXCIDXXDalsaCLCEXState[16];

		public static PIXCIDXXDalsaCLCEXParms keeper = new PIXCIDXXDalsaCLCEXParms();

		static{
					MuiParms.parmsListAndLoad(keeper);
			// Keeps one state per unit ID in 16 slots. A loaded set with fewer slots is replaced
			// by defaults.
			if(keeper.adjstate.length < 16)
				keeper = new PIXCIDXXDalsaCLCEXParms();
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
		{keeper = (PIXCIDXXDalsaCLCEXParms)parms;}


} // PIXCIDXXDalsaCLCEXParms
