/**
 * Holds saved settings for up to 16 units, indexed by unit ID: adjustment state, camera state and
 * serial parameters. The static keeper is created and loaded at class initialization and replaced
 * by a fresh instance if any loaded array is shorter than 16. getParmsSaveee and setParmsSaveee
 * expose it for saving and loading.
 */
class PIXCIDXXTakenakaFC1500Parms
					extends MuiParms
					implements Cloneable {

	PIXCIDXXTakenakaFC1500State[] adjstate =
		new PIXCIDXXTakenakaFC1500State [16];
	TakenakaFC1500State[] camstate =
		new TakenakaFC1500State [16];

	RS232SerialControlParms[] rs232parm =
		new RS232SerialControlParms [16];

public static	PIXCIDXXTakenakaFC1500Parms keeper;

static {
	keeper = new PIXCIDXXTakenakaFC1500Parms();
	MuiParms.parmsListAndLoad (keeper);

	// Discard loaded parameters that are too small
	if (keeper.adjstate.length < 16
			|| keeper.camstate.length < 16
			|| keeper.rs232parm.length < 16)
		keeper = new PIXCIDXXTakenakaFC1500Parms();
}

@Override
public
 Object
	getParmsSaveee()
{
	return keeper;
}

@Override
public
 void
	setParmsSaveee (Object s)
{
	keeper = (PIXCIDXXTakenakaFC1500Parms) s;
}
} // end PIXCIDXXTakenakaFC1500Parms
