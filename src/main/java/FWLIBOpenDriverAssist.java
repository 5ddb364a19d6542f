/**
 * Builds an XXLIBOpenDriverAssistDialog that uses a new FWLIBOpenDriverServices instance for its
 * driver services. muiAction forwards each callback to the superclass with o2 replaced by null,
 * and a private helper passes fixed service and file names to the removal routine.
 */
class FWLIBOpenDriverAssist
	extends XXLIBOpenDriverAssistDialog
	implements MuiInputee, Runnable {

	FWLIBOpenDriverServices driver;

	// Constructor.
	public FWLIBOpenDriverAssist(MuiFrame     parmframe,
								 MuiInputee   parmcb,
								 Kpxlib       parmpxlib,
								 int          parmasstmode,
		      		             boolean      parmmodal) {
		// Run the super constructor.
		super(parmframe, parmcb, parmpxlib, parmasstmode, parmmodal, 
			  new FWLIBOpenDriverServices()
			  );
  	}

    // Handle callbacks.
    public void muiAction(Object source, Object o1, Object o2) {
		// Mimic action.
		super.muiAction(source, o1, null);
	}

	private void removeDriverWinNT2K(boolean doremove) {
		removeDriverWinNT2K(doremove,
			new String[] {"EPIXFWW2", "EPIXFWW2"},
			new String[] {"EPIXFWW2.SYS", "EPIXFWW2.SYS"});
		return;
	}

}
