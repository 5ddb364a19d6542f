/** The SI-1 side bracket.
 */

class PIXCISI1Bracket
	extends EcapPCBracket
{
/** RJ45 connector for SI-1.
 */

protected EcapRJ45 ecap_rj45a = new EcapRJ45(null, 2.0, 270);

/** SMB connector for SI-1.
 */
protected EcapSMB ecap_smba = new EcapSMB(null, 5.0);

/** SMB connector for SI-1.
 */
protected EcapSMB ecap_smbb = new EcapSMB(null, 5.0);

/* inset of items from frame.
 */
static final int inset = 0;		// inset of items

/** Construct PIXCI(R) SI-1 side bracket.
 */

public
PIXCISI1Bracket( )
	{
	super(null, 2.0, 0, true);

	swingSetLayout(null);

/* Place and add the individual elements of the bracket.
*/
	swingAdd(ecap_rj45a);
	swingAdd(ecap_smba);
	swingAdd(ecap_smbb);
	// Positions are given in millimetres through mmrnd with an inset of 0. The SMB connectors sit
	// at 9 and 55 mm, with the RJ45 between them at 35 mm.
	ecap_smba.setLocation
		(inset + mmrnd(5.0), inset + mmrnd(9.0));
	ecap_smbb.setLocation
		(inset + mmrnd(5.0), inset + mmrnd(55.0));
	ecap_rj45a.setLocation
		(inset + mmrnd(3.0), inset + mmrnd(35.0));
	}
}

/* end PIXCISI1Bracket.java
*/
