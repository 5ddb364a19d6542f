/**
** Drawing of the NTX-1 bracket with its SMB and DB connectors.
**/


/*
<p>
** To instantiate in guis.
</p>
**
** <qt><pre>
**	PIXCITNTX1Bracket widget =
**		new PIXCITNTX1Bracket();
** </pre></qt>
**/


class PIXCITNTX1Bracket
	extends EcapPCBracket
{

// ----------------------------------------------------------------------

/**
** Connectors shown on the bracket.
**/
protected EcapSMB ecap_smb = new EcapSMB(null, 5.0);
protected EcapDB2NB ecap_db = new EcapDB2NB(null, 9, 2.0);

static final int inset = 0;

// ----------------------------------------------------------------------

/**
** Make object.
**/

public PIXCITNTX1Bracket()
{
	super(null, 2.0, 0);

	// With a null layout, the setLocation calls below alone decide where the connectors sit.
	swingSetLayout(null);

	swingAdd(ecap_smb);
	swingAdd(ecap_db);

	// Offsets are in millimetres rounded by mmrnd; both connectors share x 8.0, at y 25.0 and
	// 63.0.
	ecap_smb.setLocation(inset+mmrnd(8.0),
		inset+mmrnd(25.0));
	ecap_db.setLocation(inset+mmrnd(8.0),
		inset+mmrnd(63.0));
}

// ----------------------------------------------------------------------

} // eof
