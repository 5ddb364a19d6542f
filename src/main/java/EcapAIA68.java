/**
 * Same sketch as its parent using the 68-pin layout; the one-argument constructor uses the default
 * scale.
 */
class EcapAIA68 extends EcapAIA100 {

	// AIA 68

	public EcapAIA68(MuiInputee notifee, double pixpermm) { super(notifee, pixpermm, 68); }
	
	public EcapAIA68(MuiInputee notifee ) { this(notifee, 0.0); }

}

//////////////////////////////////////////////////////////////////////////////////////////
