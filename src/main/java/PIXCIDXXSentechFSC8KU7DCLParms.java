/**
* Saved parms for the Sentech FSC8KU7(DCL) camera on a PIXCI DXX,
* kept in keeper and loaded/stored through MuiParms.
*
*/

class PIXCIDXXSentechFSC8KU7DCLParms
	extends MuiParms implements Cloneable
{

/* each array holds 16 entries */ 
       PIXCIDXXSentechFSC8KU7DCLState[]          adjstate  = new PIXCIDXXSentechFSC8KU7DCLState[16];
       SentechFSC8KU7DCLState[]                  camstate  = new SentechFSC8KU7DCLState[16];
       KxclibCamLinkSerialControlParms[]         camlinkparm  = new KxclibCamLinkSerialControlParms[16];
       PIXCIDXXWhiteBalanceParms[]               wbparm  = new PIXCIDXXWhiteBalanceParms[16];

public	static	PIXCIDXXSentechFSC8KU7DCLParms
	keeper = new PIXCIDXXSentechFSC8KU7DCLParms();

	// load stored parms or use constructed ones
static	{
	MuiParms.parmsListAndLoad(
				PIXCIDXXSentechFSC8KU7DCLParms.keeper
			);

		/* needed if keeper array changed size */
	if (PIXCIDXXSentechFSC8KU7DCLParms.keeper.adjstate.length 
		< 16
		|| PIXCIDXXSentechFSC8KU7DCLParms.keeper.camstate.length
		< 16
		|| PIXCIDXXSentechFSC8KU7DCLParms.keeper.wbparm.length 
		< 16
		|| PIXCIDXXSentechFSC8KU7DCLParms.keeper.camlinkparm.length
		< 16
	) {
		// Falls back to all defaults if any of the four loaded arrays, including wbparm, has fewer
		// than 16 entries.
		PIXCIDXXSentechFSC8KU7DCLParms.keeper =
			new PIXCIDXXSentechFSC8KU7DCLParms();
	}
	}

public	Object	getParmsSaveee ()
{
	return (PIXCIDXXSentechFSC8KU7DCLParms.keeper);
}

public	void	setParmsSaveee (
	Object	parms
)
{
	// Swaps the shared static keeper. A non-matching type throws ClassCastException.
	PIXCIDXXSentechFSC8KU7DCLParms.keeper =
		(PIXCIDXXSentechFSC8KU7DCLParms)
				parms;

}

}
