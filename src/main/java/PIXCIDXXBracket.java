/**
 * Draws a bracket with absolute positioning, holding one EcapAIA68 placed at mmrnd(9.0),
 * mmrnd(27.0) from the zero inset.
 */
class PIXCIDXXBracket extends EcapPCBracket {
	// board on right
	protected EcapAIA68 ecap_aia68 = new EcapAIA68(null, 2.0);

	// dimension
	final static int inset = 0;

	public PIXCIDXXBracket() {
		super(null, 2.0, inset);

		this.swingSetLayout(null);

		swingAdd(ecap_aia68);

		ecap_aia68.setLocation(inset+mmrnd(9.0),
				 inset+mmrnd(27.0));
	}
}
