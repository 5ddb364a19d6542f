/**
 * Keeps DT1100 adjustment, camera and serial-port settings for up to 16 units in one static
 * instance, which is loaded at class initialization and replaced by a fresh one when any loaded
 * array is shorter than 16.
 */
class PIXCIDXXDuncanTechDT1100Parms extends MuiParms  implements Cloneable {
 	PIXCIDXXDuncanTechDT1100State  []adjstate = new PIXCIDXXDuncanTechDT1100State[16];
 	DuncanTechDT1100State   []camstate = new DuncanTechDT1100State[16];
	RS232SerialControlParms [] rs232parm = new RS232SerialControlParms[16];

	public  static PIXCIDXXDuncanTechDT1100Parms keeper = new PIXCIDXXDuncanTechDT1100Parms();
	static  {
		MuiParms.parmsListAndLoad(keeper);
		// discard loaded parameters with too short arrays
		if (keeper.adjstate.length 	< 16	|| 
			keeper.camstate.length	< 16	||
			keeper.rs232parm.length	< 16	) keeper = new PIXCIDXXDuncanTechDT1100Parms();
	}


	public Object getParmsSaveee() {
		return keeper;
	}

	public void   setParmsSaveee(Object x) {
		keeper = (PIXCIDXXDuncanTechDT1100Parms) x;
	}
}
