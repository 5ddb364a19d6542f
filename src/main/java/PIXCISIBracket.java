/**
 * Bracket view holding one RJ-45 piece and one EcapDB2NB piece, added to the bracket and placed at
 * absolute offsets in the constructor.
 */
class PIXCISIBracket extends EcapPCBracket {

protected EcapRJ45   ecap_rj45 = new EcapRJ45(null, 2.0, 270);
protected EcapDB2NB  ecap_db = new EcapDB2NB(null, 9, 2.0);

static final int     inset = 0;

public               PIXCISIBracket() {
        super(null, 2.0, 0);

        swingSetLayout(null);
        swingAdd(ecap_rj45);
        swingAdd(ecap_db);

        // The DB piece goes below the RJ-45 piece, at 63 against 45, and both pass through mmrnd
        // with inset (0) added.
        ecap_rj45.setLocation(inset + mmrnd( 6.0), inset + mmrnd(45.0));
        ecap_db.setLocation(inset + mmrnd( 8.0), inset + mmrnd(63.0));
        }

}
