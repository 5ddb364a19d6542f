class PIXCIDXXDalsaECParms
			extends		MuiParms
			implements 	Cloneable
{

		PIXCIDXXDalsaECState[] adjstate = new PIXCIDXXDalsaECState[16];
		DalsaEC11State[] camstate = new DalsaEC11State[16];


    RS232SerialControlParms[] rs232parm
      = new RS232SerialControlParms[16];
    KxclibCamLinkSerialControlParms[] camlinkparm
      = new KxclibCamLinkSerialControlParms[16];
    CamLinkCOMSerialControlParms clserparm[] = new CamLinkCOMSerialControlParms[16];

		public static PIXCIDXXDalsaECParms keeper = new PIXCIDXXDalsaECParms();

		static{
					MuiParms.parmsListAndLoad(keeper);
			// Five parallel 16-slot arrays are indexed by unit. If any loaded array is shorter,
			// the whole saved set is discarded and defaults are used.
			if((keeper.adjstate.length < 16)||(keeper.camstate.length < 16)
        ||(keeper.rs232parm.length < 16)||(keeper.camlinkparm.length < 16)
        ||(keeper.clserparm.length < 16)
        )
				keeper = new PIXCIDXXDalsaECParms();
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
		{keeper = (PIXCIDXXDalsaECParms)parms;}


} // PIXCIDXXDalsaECParms
