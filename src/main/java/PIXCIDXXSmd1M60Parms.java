/** A place to keep serializable parameters for each unit.
 */
class PIXCIDXXSmd1M60Parms extends MuiParms implements Cloneable
{
/** The adjustment panel state blocks.
 */
PIXCIDXXSmd1M60State[] adjstate = new PIXCIDXXSmd1M60State[16];

/** The camera parameter block. */
SMD1M60State[] camstate = new SMD1M60State[16];

/** The RS232-Serial parameter block, for saving any. */
RS232SerialControlParms rs232parm[] = new RS232SerialControlParms[16];

/**
 * One slot per unit, 16 units; getUnitID() indexes these arrays.
 */
static public PIXCIDXXSmd1M60Parms keeper = new PIXCIDXXSmd1M60Parms();
static
    {
    MuiParms.parmsListAndLoad(keeper);

    // A loaded keeper with shorter arrays is discarded, so indexing by unit id cannot go out of
    // range.
    if (keeper.adjstate.length < 16 || keeper.camstate.length < 16
      || keeper.rs232parm.length < 16)
	keeper = new PIXCIDXXSmd1M60Parms();
    }

public Object getParmsSaveee()
    { return (keeper); }
public void setParmsSaveee(Object argp)
    { keeper = (PIXCIDXXSmd1M60Parms) argp; }
}
