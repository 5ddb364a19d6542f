/**
* Saved parms for the SensorsUnlimited640iSDV camera on a PIXCI DXX,
* kept in keeper and loaded/stored through MuiParms.
*
*/

class PIXCIDXXSensorsUnlimited640iSDVParms
	extends MuiParms implements Cloneable
{

/* each array holds 16 entries */ 
       PIXCIDXXSensorsUnlimited640iSDVState[] adjstate  = new PIXCIDXXSensorsUnlimited640iSDVState[16];
       SensorsUnlimited640iSDVState[]         camstate  = new SensorsUnlimited640iSDVState[16];
       KxclibCamLinkSerialControlParms[]      camlinkparm  = new KxclibCamLinkSerialControlParms[16];

public	static	PIXCIDXXSensorsUnlimited640iSDVParms
	keeper = new PIXCIDXXSensorsUnlimited640iSDVParms();

	// load stored parms or use constructed ones
static	{
        // Replaces keeper with the stored parms when they can be loaded; otherwise the constructed
        // defaults stay.
        MuiParms.parmsListAndLoad(
                        PIXCIDXXSensorsUnlimited640iSDVParms.keeper
                );

        /* needed if keeper array changed size */
        if (PIXCIDXXSensorsUnlimited640iSDVParms.keeper.adjstate.length
                < 16
                || PIXCIDXXSensorsUnlimited640iSDVParms.keeper.camstate.length
                < 16
                || PIXCIDXXSensorsUnlimited640iSDVParms.keeper.camlinkparm.length
                < 16
        ) {
            // Keeps every array at 16 or more entries. One short array discards all loaded values,
            // not just that array.
            PIXCIDXXSensorsUnlimited640iSDVParms.keeper =
                new PIXCIDXXSensorsUnlimited640iSDVParms();
        }
        }

public	Object	getParmsSaveee ()
{
        return (PIXCIDXXSensorsUnlimited640iSDVParms.keeper);
}

public	void	setParmsSaveee (
        Object parms
)
{
        // Replaces the shared static keeper, not this instance. Any object of another type throws
        // ClassCastException.
        PIXCIDXXSensorsUnlimited640iSDVParms.keeper =
                (PIXCIDXXSensorsUnlimited640iSDVParms)
                                parms;

}

}
