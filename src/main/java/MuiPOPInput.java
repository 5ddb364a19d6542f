/*
 * Groups up to three text fields, server, account (or user ID) and password, that edit the strings
 * of one MoiPOP, chosen by bits in the include mask and stacked in a single grid column. Each
 * field reports edits through muiAction, which copies every present field's value into the shared
 * MoiPOP and passes a clone on to the outer notifee. setVar swaps in a different MoiPOP, while
 * updateVar(Object) copies another MoiPOP's strings into the current one; both then push the
 * values back into the fields. setActive forwards its state to each present field unless the
 * display is frozen.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class MuiPOPInput extends MuiPanel implements MuiInput, MuiInputee {
	public final static int SERVER = 0x10000;
	public final static int ACCOUNT = 0x20000;
	public final static int PASSWORD = 0x40000;
	/**
	 * ALL is 0x70000, the three field bits; USERID and ASFTP are separate bits and are not part of
	 * it.
	 */
	public final static int ALL = SERVER | ACCOUNT | PASSWORD;
	public final static int USERID = 0x80000;
	public final static int ASFTP = 0x100000;
	private MuiTextInput txt_password;
	private MuiOnInput on_passwordShow;
	private MuiTextInput txt_account;
	private MuiTextInput txt_server;
	private MoiPOP theVar;
	private MuiInputee notifee;
	private boolean active;
	private int inactiveAppear;
	private int activeAppear;

	public MuiPOPInput(MuiInputee notifee, MoiPOP theVar, MoiFrase frase, String label, String description,
			boolean active, int inactiveAppear, int include) {
		super(new GridBagLayout());
		MuiStyle.setStyle(this);
		this.theVar = theVar;
		this.notifee = notifee;
		this.active = active;
		this.inactiveAppear = inactiveAppear;
		// Both appearances start from the single inactiveAppear argument and only differ after a
		// three-argument setActive.
		this.activeAppear = inactiveAppear;
		String txt = "E-Mail";
		// ASFTP changes only the label wording, from E-Mail to FTP.
		if ((include & ASFTP) != 0) {
			txt = "FTP";
		}
		if ((include & PASSWORD) != 0) {
			txt_password = new MuiTextInput(this, frase, label + txt + " Password", description + txt + " Password",
					new RefStringVar(theVar.password), MuiStyle.strWidth, active, inactiveAppear | 0x80000);
		}
		on_passwordShow = new MuiOnInput(this, new RefIntVar(0), -1, 1, frase, "Show",
				description + txt + "Show Password", true, true, 16);
		// The password is masked with '*' unless accessible password display is switched on.
		if (txt_password != null && MuiStyle.accessibleShowPasswords == false) {
			txt_password.setEchoChar('*');
		}
		if ((include & ACCOUNT) != 0) {
			txt_account = new MuiTextInput(this, frase, label + txt + " Account", description + txt + " Account",
					new RefStringVar(theVar.account), MuiStyle.strWidth, active, inactiveAppear | 0x80000);
		}
		// USERID builds the same field as ACCOUNT, bound to the same account string, so when both
		// bits are set this field replaces the Account one.
		if ((include & USERID) != 0) {
			txt_account = new MuiTextInput(this, frase, label + txt + " User ID", description + txt + " User ID",
					new RefStringVar(theVar.account), MuiStyle.strWidth, active, inactiveAppear | 0x80000);
		}
		if ((include & SERVER) != 0) {
			txt_server = new MuiTextInput(this, frase, label + txt + " Server", description + txt + " Server",
					new RefStringVar(theVar.server), MuiStyle.strWidth, active, inactiveAppear | 0x80000);
		}
		// Rows follow server, account, password order with no gaps; for include = ACCOUNT |
		// PASSWORD, account lands in row 0 and password in row 1.
		int row = 0;
		if (txt_server != null) {
			AwtX.gridBagAdd(this, 0, row++, 1, 1, GridBagConstraints.EAST, txt_server);
		}
		if (txt_account != null) {
			AwtX.gridBagAdd(this, 0, row++, 1, 1, GridBagConstraints.EAST, txt_account);
		}
		if (txt_password != null) {
			AwtX.gridBagAdd(this, 0, row, 1, 1, GridBagConstraints.EAST, txt_password);
		}

	}

	public void muiAction(Object source, Object object, Object extra) {
		if (txt_password != null) {
			// Every present field is read back, not only the one that changed, so the clone sent
			// on holds the full current set.
			theVar.password = ((RefString) txt_password.getTheVar()).get();
		}
		if (txt_account != null) {
			theVar.account = ((RefString) txt_account.getTheVar()).get();
		}
		if (txt_server != null) {
			theVar.server = ((RefString) txt_server.getTheVar()).get();
		}
		if (notifee != null) {
			notifee.muiAction(this, theVar.clone(), null);
		}
	}

	public void updateVar() {
		if (txt_password != null) {
			txt_password.updateVar(theVar.password);
		}
		if (txt_account != null) {
			txt_account.updateVar(theVar.account);
		}
		if (txt_server != null) {
			txt_server.updateVar(theVar.server);
		}
	}

	public void setVar(Object var) {
		if ((var instanceof MoiPOP) == false) {
			throw new IllegalArgumentException();
		}
		theVar = (MoiPOP) var;
		updateVar();
	}

	public void updateVar(Object var) {
		if ((var instanceof MoiPOP) == false) {
			throw new IllegalArgumentException();
		}
		// The three strings of theVar must be non-null here, since equals is called on each; when
		// all three already match, nothing is copied or redrawn.
		if (((this.theVar.password.equals(((MoiPOP) var).password)) == true)
				&& (this.theVar.account.equals(((MoiPOP) var).account)) == true
				&& (this.theVar.server.equals(((MoiPOP) var).server)) == true) {
			return;
		}
		this.theVar.password = ((MoiPOP) var).password;
		this.theVar.account = ((MoiPOP) var).account;
		this.theVar.server = ((MoiPOP) var).server;
		updateVar();
	}

	public MoiPOP getTheVar() {
		return theVar;
	}

	// implements MuiInput
	public void setActive(boolean active, int appear) {
		setActive(active, appear, appear);
	}

	public void setActive(boolean active, int inactiveAppear, int activeAppear) {
		if (this.active == active && this.inactiveAppear == inactiveAppear && this.activeAppear == activeAppear) {
			return;
		}
		this.active = active;
		this.inactiveAppear = inactiveAppear;
		this.activeAppear = activeAppear;
		// The new state is stored first, so while the display is frozen the fields keep their old
		// state, and a later call with the same values returns early without reaching them.
		if (MuiAWT.isDisplayFrozen() == true) {
			return;
		}
		if (txt_password != null) {
			txt_password.setActive(active, this.inactiveAppear, this.activeAppear);
		}
		if (txt_account != null) {
			txt_account.setActive(active, this.inactiveAppear, this.activeAppear);
		}
		if (txt_server != null) {
			txt_server.setActive(active, this.inactiveAppear, this.activeAppear);
		}
	}

	public boolean getActive() {
		return active;
	}

	public int getAppear() {
		return active ? activeAppear : inactiveAppear;
	}

	public int getInactiveAppear() {
		return inactiveAppear;
	}

	public int getActiveAppear() {
		return activeAppear;
	}

	public boolean isInfocus() {
		if (txt_password != null && txt_password.isInfocus()) {
			return true;
		}
		if (txt_account != null && txt_account.isInfocus()) {
			return true;
		}
		if (txt_server != null && (txt_server.isInfocus())) {
			return true;
		}
		return false;
	}

}
