/*
 * Shows a dialog that edits the recipient and subject of an SMTP setting, with standard buttons
 * beneath. The input works on smtp.clone() rather than the caller's object, and OK starts
 * disabled, becoming enabled only while an edit leaves the recipient non-empty. CANCEL just
 * disposes the dialog; OK disposes it and sends the notifee an array of the key, the edited
 * MoiSMTP and the context. The constructor shows the dialog itself.
 */
import java.awt.BorderLayout;

/**
 * MUI SMTP Input Popup Dialog
 */
class MuiSMTPInputDialog extends MuiDialog implements MuiInputee {
	private MuiInputee notifee;

	private MuiFrame frame;
	private MuiSMTPInput fi_smtp;
	private MuiStdBtn btn_std;
	private String key;
	private Object context;

	// Mui Languages

	public static String xltMesgEmail;
	public static String engMesgEmail = "E-Mail";

	static {
		xltMesgEmail = new MoiFrases("MuiSMTPInputDialog").title(engMesgEmail);
	}

	// Constructors

	public MuiSMTPInputDialog(MuiInputee notifee, MuiFrame frame, Frase frTitle, String title, MoiSMTP smtp, String key, Object context) {
		super(frame, frTitle, title, false, 100);
		this.notifee = notifee;
		this.key = key;
		this.context = context;

		MoiFrases msg = new MoiFrases(getClass());

		fi_smtp = new MuiSMTPInput(this, (MoiSMTP)smtp.clone(), msg, "", "", true, 0, MuiSMTPInput.TO | MuiSMTPInput.SUBJECT);

 		btn_std = new MuiStdBtn(this, 10);
		// OK stays disabled until the first edit, even if the recipient starts out non-empty.
		btn_std.setEnabled(MuiStdBtn.OK, false);

		swingSetLayout(new BorderLayout());
 		swingAdd("Center", new MuiBox1("", fi_smtp));
 		swingAdd("South", btn_std);

		pack();
		setVisible(true);
 	 }

	// Event Handling

	public void muiAction(Object sender, Object event, Object extra) {
		if (sender.equals(fi_smtp)) {
			// Re-evaluated on every edit, so clearing the recipient disables OK again.
			btn_std.setEnabled(MuiStdBtn.OK, fi_smtp.getTheVar().to.length() != 0);
		} else if (sender.equals(btn_std) && event instanceof Integer) {
			switch(((Integer)event).intValue()) {
				case MuiStdBtn.CANCEL:
					dispose();
					break;

				// Disposes first, then sends {key, edited smtp, context} to the notifee. CANCEL
				// only closes the dialog.
				case MuiStdBtn.OK:
					dispose();
					if (notifee != null) {
						Object[] l = new Object[]{key, fi_smtp.getTheVar(), this.context};
						notifee.muiAction(this, l, null);
					}
					break;
			}
		}
	}
}
