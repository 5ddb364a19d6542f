// PIXCI D2X1 PCI board bracket
class PIXCID2X1Bracket extends EcapPCBracket {
	protected EcapVHDCI ecap_vhdci;
	protected EcapDB2NB ecap_db;

	static final int inset = 0;

	public PIXCID2X1Bracket() {
		super(null, 2., inset);
		ecap_vhdci = new EcapVHDCI(null, 68, 2.);
		ecap_db = new EcapDB2NB(null, 9, 2.);

		// With no layout manager the two connectors keep the positions set below; inset is 0, so
		// each offset is just the mmrnd result.
		swingSetLayout(null);
		swingAdd(ecap_vhdci);
		swingAdd(ecap_db);

		ecap_vhdci.setLocation(mmrnd(9.) + inset, mmrnd(50.) + inset);
		ecap_db.setLocation(mmrnd(8.) + inset, mmrnd(8.) + inset);
	}

}
