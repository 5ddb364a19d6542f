// PIXCI D32 PCI board bracket
class PIXCID32Bracket extends EcapPCBracket {
	protected EcapAIA100 ecap_aia100;

	static final int inset = 0;

	public PIXCID32Bracket() {
		super(null, 2., inset);
		ecap_aia100 = new EcapAIA100(null, 2.);

		// Null layout keeps the connector at the location set below, an offset of mmrnd values
		// plus an inset of 0.
		swingSetLayout(null);
		swingAdd(ecap_aia100);

		ecap_aia100.setLocation(mmrnd(9.) + inset, mmrnd(15.) + inset);
	}

}
