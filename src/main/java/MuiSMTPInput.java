/*
 * Edits the recipient, sender, sender name, subject and server of a MoiSMTP through one text input
 * per field, created only for the fields whose bit is set in the smtps flags. Each input is bound
 * to a RefStringVar seeded from the current field, and the inputs are stacked in one grid column.
 * When any child reports an action, muiAction copies every present input back into the held
 * MoiSMTP and passes a clone of it to the notifee. setVar and updateVar(Object) load new data and
 * push it into the inputs. setActive passes the active flag and appearances on to every child.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * MUI SMTP (email) input component.
 */
class MuiSMTPInput extends MuiPanel implements MuiInput, MuiInputee {
	/**
	* SMTP inputs to show
	*/
	public static final int TO = 65536;
	/**
	 * The field flags are separate single bits, so they can be OR-ed together; e.g. TO | SUBJECT
	 * is 327680 and creates just those two inputs.
	 */
	public static final int FROM = 131072;
	public static final int SUBJECT = 262144;
	public static final int SERVER = 524288;
	public final static int FROMNAME = 1048576;

	// Components
	private MuiTextInput txt_to, txt_from, txt_fromname, txt_subject, txt_server;

	// Variables
	private MoiSMTP smtp;

	/**
	 * May be null, in which case edits only update the held MoiSMTP.
	 */
	private MuiInputee notifee;

	private boolean active;
	/**
	 * appear0 is the appearance when inactive and appear1 the one when active, as getAppear shows.
	 */
	private int appear0;
	private int appear1;

	// Constructors

	public MuiSMTPInput(MuiInputee notifee, MoiSMTP smtp, MoiFrase msg, String fieldstart, String customizedescription, boolean active, int appearances, int smtps) {
		super(new GridBagLayout());
		MuiStyle.setStyle(this);

		this.smtp = smtp;
		this.notifee = notifee;

		this.active = active;
		appear0 = appearances;
		appear1 = appearances;

		// Each input's label and description are the given prefixes followed by the field name.
		if ((smtps & TO) != 0) txt_to = new MuiTextInput(this, msg, fieldstart + "E-Mail Recipient", customizedescription + "E-Mail Recipient", new RefStringVar(smtp.to), MuiStyle.strWidth, active, appearances | 0x80000);
		if ((smtps & FROM) != 0) txt_from = new MuiTextInput(this, msg, fieldstart + "E-Mail Sender", customizedescription + "E-Mail Sender", new RefStringVar(smtp.from), MuiStyle.strWidth, active, appearances | 0x80000);
		if ((smtps & FROMNAME) != 0) txt_fromname = new MuiTextInput(this, msg, fieldstart + "E-Mail Name", customizedescription + "E-Mail Name", new RefStringVar(smtp.fromname), MuiStyle.strWidth, active, appearances | 0x80000);
		if ((smtps & SUBJECT) != 0) txt_subject = new MuiTextInput(this, msg, fieldstart + "E-Mail Subject", customizedescription + "E-Mail Subject", new RefStringVar(smtp.subject), MuiStyle.strWidth, active, appearances | 0x80000);
		if ((smtps & SERVER) != 0) txt_server = new MuiTextInput(this, msg, fieldstart + "E-Mail Server", customizedescription + "E-Mail Server", new RefStringVar(smtp.server), MuiStyle.strWidth, active, appearances | 0x80000);

		// Rows are added in the order server, recipient, sender, name, subject, which differs from
		// the flag order.
		if (txt_server != null)
			AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_server);
		if (txt_to != null)
			AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_to);
		if (txt_from != null)
			AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_from);
		if (txt_fromname != null)
			AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_fromname);
		if (txt_subject != null)
			AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_subject);
    }

	// Methods

	/**
	 * Get event from a child text input, pass on to user.
	 */
	public void muiAction(Object source, Object op, Object extra) {
		// Every present input is read back, not just the one that fired, and fields without an
		// input keep their earlier values.
		if (txt_to != null) {
			smtp.to = ((RefString)txt_to.getTheVar()).get();
		}
		if (txt_from != null) {
			smtp.from = ((RefString)txt_from.getTheVar()).get();
		}
		if (txt_fromname != null) {
			smtp.fromname = ((RefString)txt_fromname.getTheVar()).get();
		}
		if (txt_subject != null) {
			smtp.subject = ((RefString)txt_subject.getTheVar()).get();
		}
		if (txt_server != null) {
			smtp.server = ((RefString)txt_server.getTheVar()).get();		
		}

		if (notifee != null) {
			// The notifee receives smtp.clone() as the event, not the held object itself.
			notifee.muiAction(this, smtp.clone(), null);
		}
    }

	/**
	 * Update fields for new SMTP info.
	 */
	public void updateVar() {
		if (txt_to != null) txt_to.updateVar(smtp.to);
		if (txt_from != null) txt_from.updateVar(smtp.from);
		if (txt_fromname != null) txt_fromname.updateVar(smtp.fromname);
		if (txt_subject != null) txt_subject.updateVar(smtp.subject);
		if (txt_server != null) txt_server.updateVar(smtp.server);
	}

	/**
	 * Rejects anything but a MoiSMTP with IllegalArgumentException, then keeps the given object
	 * itself, so later edits write into it.
	 */
	public void setVar(Object smtp) {
		if (smtp instanceof MoiSMTP == false) throw new IllegalArgumentException();
		this.smtp = (MoiSMTP) smtp;
		updateVar();
	}

	public void updateVar(Object other) {
		if (other instanceof MoiSMTP == false) throw new IllegalArgumentException();

		// Nothing is redrawn when all five fields already match.
		if (smtp.to.equals(((MoiSMTP)other).to)
			&& smtp.from.equals(((MoiSMTP)other).from)
			&& smtp.fromname.equals(((MoiSMTP)other).fromname)
			&& smtp.subject.equals(((MoiSMTP)other).subject)
			&& smtp.server.equals(((MoiSMTP)other).server))
			 return;

		// Copies field by field into the held object instead of replacing the reference, so any
		// other holder of that object sees the new values.
		smtp.to = ((MoiSMTP)other).to;
		smtp.from = ((MoiSMTP)other).from;
		smtp.fromname = ((MoiSMTP)other).fromname;
		smtp.subject = ((MoiSMTP)other).subject;
		smtp.server = ((MoiSMTP)other).server;

		updateVar();
    }

	/**
     * Get SMTP variable.
     */
	public MoiSMTP getTheVar() {
		return smtp;
	}

    public void setActive(boolean active, int appearances) {
  		setActive(active, appearances, appearances);
    }
    public void setActive(boolean active, int appearances0, int appearances1) {
		// Returns early when the flag and both appearances are unchanged.
		if (this.active == active && this.appear0 == appearances0 && this.appear1 == appearances1) return;
		this.active = active;
		this.appear0 = appearances0;
		this.appear1 = appearances1;

		// While the display is frozen, only the stored state changes and the children are left
		// untouched.
		if (!MuiAWT.isDisplayFrozen()) {
			if (txt_to != null) txt_to.setActive(active, appear0, appear1);
			if (txt_from != null) txt_from.setActive(active, appear0, appear1);
			if (txt_fromname != null) txt_fromname.setActive(active, appear0, appear1);
			if (txt_subject != null) txt_subject.setActive(active, appear0, appear1);
			if (txt_server != null) txt_server.setActive(active, appear0, appear1);
  		}
    }

    public boolean getActive() {
		return active;
   }

   public int getAppear() {
		// Chooses the active appearance when active and the inactive one otherwise.
		return active ? appear1 : appear0;
   }

	public int getInactiveAppear() {
		return appear0;
	}

	public int getActiveAppear() {
		return appear1;
	}

	/**
	 * True as soon as any present input has focus; false when none exist.
	 */
	public boolean isInfocus() {
			if (txt_to != null) if (txt_to.isInfocus()) return true;
			if (txt_from != null) if (txt_from.isInfocus()) return true;
			if (txt_fromname != null) if (txt_fromname.isInfocus()) return true;
			if (txt_subject != null) if (txt_subject.isInfocus()) return true;
			if (txt_server != null) if (txt_server.isInfocus()) return true;
		
		return false;
	}
}
