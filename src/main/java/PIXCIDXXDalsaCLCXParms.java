class PIXCIDXXDalsaCLCXParms
			extends		MuiParms
			implements 	Cloneable
{

		PIXCIDXXDalsaCLCXState[] adjstate = new PIXCIDXXDalsaCLCXState[16];

		public static PIXCIDXXDalsaCLCXParms keeper = new PIXCIDXXDalsaCLCXParms();

		static{
					MuiParms.parmsListAndLoad(keeper);
			// Keeps one state per unit ID in 16 slots. A loaded set with fewer slots is replaced
			// by defaults.
			if(keeper.adjstate.length < 16)
				keeper = new PIXCIDXXDalsaCLCXParms();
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
		{keeper = (PIXCIDXXDalsaCLCXParms)parms;}


} // PIXCIDXXDalsaCLCXParms
