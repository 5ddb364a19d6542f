/*
 * Drives a camera over RS-232 through the CameraControlRS232 base class. The constructor forces
 * fixed port settings, builds ten command buttons and a card view, and then may call showAndTell
 * to open the port. A button action reaches camCommand, which maps the action index to one command
 * character and hands it to send. send either writes to a supplied stream or transmits on the live
 * port. setState copies into the held ReticonLD2040State, and getState returns a clone of it.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.io.OutputStream;

class ReticonLD2040Control extends CameraControlRS232 {

	/**
	 * Holds the tabbed view. showAndTell reads its current card name, and harvestCameraSettings
	 * walks it by index, so card 0 must stay the Port card.
	 */
	MuiCard card;

	public ReticonLD2040Control(final MuiInputee owner,
			ReticonLD2040State cs, SerialControlParms rs232parms, String commLogTitle, String shortDescription,
			int controlStyle) {
		super(owner, cs, commLogTitle, rs232parms, 14527, "");

		// Fixed serial settings for the camera; these override the user's defaults.
		rs232parms.baud	= 9600;
		rs232parms.bits	= 8;
		rs232parms.parity = 110;
		rs232parms.stopbits = 10;
		rs232parms.flow	= 0;
		// Pushed into the port picker after the fields are set, so the view shows the forced
		// values rather than the caller's.
		pck_rs232parm.setParms(rs232parms);

		// Install the tool tips that hang off of the custom buttons.

		MoiFrases frases = new MoiFrases(getClass());
		String idTip = "Identification, as reported by the camera.";
		String statusTip = "Status, as reported by the camera.";
		String preTip = "Adjustment of the camera's operating mode.";
		String postTip = "See the Reticon camera's manual for more information.";
		// Button labels follow the same order as the cases in camCommand: index 0 is White Balance
		// and index 9 is Even Chan. Offset Down. Reorder both together.
		btn_camCommand[0] = new CameraControlPanel.CamCommandButton(0, this, frases, "White Balance On/Off", 0, 64);
		btn_camCommand[1] = new CameraControlPanel.CamCommandButton(1, this, frases, "Balance Gain Up", 0, 64);
		btn_camCommand[2] = new CameraControlPanel.CamCommandButton(2, this, frases, "Balance Gain Down", 0, 64);
		btn_camCommand[3] = new CameraControlPanel.CamCommandButton(3, this, frases, "2x Gain On/Off", 0, 64);
		btn_camCommand[4] = new CameraControlPanel.CamCommandButton(4, this, frases, "Global Offset Up", 0, 64);
		btn_camCommand[5] = new CameraControlPanel.CamCommandButton(5, this, frases, "Global Offset Down", 0, 64);
		btn_camCommand[6] = new CameraControlPanel.CamCommandButton(6, this, frases, "Odd Chan. Offset Up", 0, 64);
		btn_camCommand[7] = new CameraControlPanel.CamCommandButton(7, this, frases, "Odd Chan. Offset Down", 0, 64);
		btn_camCommand[8] = new CameraControlPanel.CamCommandButton(8, this, frases, "Even Chan. Offset Up", 0, 64);
		btn_camCommand[9] = new CameraControlPanel.CamCommandButton(9, this, frases, "Even Chan. Offset Down", 0, 64);
		// Every button gets the same tip, with the two sentences joined by two spaces.
		btn_camCommand[0].setTip(frases, preTip + "  " + postTip);
		btn_camCommand[1].setTip(frases, preTip + "  " + postTip);
		btn_camCommand[2].setTip(frases, preTip + "  " + postTip);
		btn_camCommand[3].setTip(frases, preTip + "  " + postTip);
		btn_camCommand[4].setTip(frases, preTip + "  " + postTip);
		btn_camCommand[5].setTip(frases, preTip + "  " + postTip);
		btn_camCommand[6].setTip(frases, preTip + "  " + postTip);
		btn_camCommand[7].setTip(frases, preTip + "  " + postTip);
		btn_camCommand[8].setTip(frases, preTip + "  " + postTip);
		btn_camCommand[9].setTip(frases, preTip + "  " + postTip);

		// Reads initial control values from the passed state before the view is built. cs must be
		// a ReticonLD2040State, or the cast in getMuiInput fails.
		getMuiInput(cs, null);

		//----------------------------------------------------------------------
		//---------------------------- Build View ------------------------------
		//----------------------------------------------------------------------

		MuiPanel right = new MuiPanel(new GridBagLayout());
		AwtX.gridBagAdd(right, 0, -1, 1,1, GridBagConstraints.EAST, pck_rs232parm);
		AwtX.gridBagAdd(right, 0, -1, 1,1, GridBagConstraints.EAST, lst_ctrlmode);
		AwtX.gridBagAdd(right, 0, -1, 1,1, GridBagConstraints.EAST, lst_logging, MuiStyle.getScaledVerticalInsets());
		AwtX.gridBagAdd(right, 0, -1, 1,1, GridBagConstraints.EAST, btn_exportCommands, MuiStyle.getScaledVerticalInsets(25));

		MuiPanel controls = new MuiPanel(new GridBagLayout());
		// Stacks all ten command buttons in one column, stretched horizontally to a common width.
		for (int i = 0; i < 10; ++i) {
			AwtX.gridBagAdd(controls, 0, -1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_camCommand[i]);
		}
		
		MuiPanel stat = new MuiPanel(new GridBagLayout());
		if (btn_save != null) {
			AwtX.gridBagAdd(stat, 0, -1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_save);
		}
		if (btn_load != null) {
			AwtX.gridBagAdd(stat, 0, -1, 1,1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, btn_load);
		}
		
		// Port is added first, so it sits at index 0, which harvestCameraSettings skips. The Stat
		// card is added only when a save or load button exists.
		card = new MuiCard(589824);
		card.addCard(frases, "Port", "CamPort", right, "Communication");
		card.addCard(frases, "Gain & Offset", "CamGain", controls, "Gain & Offset");
		if (btn_save != null || btn_load != null) {
			card.addCard(frases, "Stat", "CamStat", stat, "Status");
		}

		swingSetLayout(new BorderLayout());
		swingAdd(BorderLayout.CENTER, card);
		swingAdd(BorderLayout.SOUTH, new MuiBox1(pan_status, 3407872));

		// A caller passing NOSHOWANDTELL must call showAndTell itself before the port is opened.
		if ((controlStyle & NOSHOWANDTELL) == 0) {
			showAndTell();
		}
	}

	/**
	 * Refreshes which controls are enabled and opens the port. Once the channel is open or
	 * offline, it moves the view off the Port card to Gain & Offset. An IllegalArgumentException
	 * from the card lookup is ignored.
	 */
	public void showAndTell() {
		setMuiDisable(state);
		rs232open(true);		

		try {
			if (isChannelOpenOrOffline() && card.getCurrentCardName().equals("Port")) {
				card.setCard("Gain & Offset");
			}
		} catch (IllegalArgumentException e) { }
	}

	/* CameraControlRS232
	 *****************************/

	protected void harvestCameraSettings(RefString rs,
		Object[] params)
	{
		// Walks the cards after the port card until the index runs out.
		int n = 1;
		// With only Port and Gain & Offset present, n=1 snaps the gain card and n=2 ends the loop.
		// The loop relies on getCardComponent throwing IllegalArgumentException past the last
		// card.
		try {
			for (;;n++) {
				snapSettings(rs, params, card.getCardComponent(n));
			}
		} catch (IllegalArgumentException ex) { }
	}

	protected void setStateConstraints(Object source, CameraState cs) {
		super.setStateConstraints(source, (ReticonLD2040State)cs);
	}

	protected void setMuiConstraints(Object source, CameraState cs) {
		super.setMuiConstraints(source, (ReticonLD2040State)cs);
	}

	protected void setMuiDisable(CameraState cs) {
		ReticonLD2040State ns = (ReticonLD2040State)cs;
		boolean open = isChannelOpenOrOffline();
		isChannelOpen();

		// Each command button is enabled only while the channel is open or offline; the base class
		// then applies its own enabling.
		btn_camCommand[0].setActive(open, 0); //White Balance On/Off
		btn_camCommand[1].setActive(open, 0); //Balance Gain Up
		btn_camCommand[2].setActive(open, 0); //Balance Gain Down
		btn_camCommand[3].setActive(open, 0); //2x Gain On/Off
		btn_camCommand[4].setActive(open, 0); //Global Offset Up
		btn_camCommand[5].setActive(open, 0); //Global Offset Down
		btn_camCommand[6].setActive(open, 0); //Odd Chan. Offset Up
		btn_camCommand[7].setActive(open, 0); //Odd Chan. Offset Down
		btn_camCommand[8].setActive(open, 0); //Even Chan. Offset Up
		btn_camCommand[9].setActive(open, 0); //Even Chan. Offset Down
		super.setMuiDisable(ns);
	}

	protected void getMuiInput(CameraState ics, Object source) {
		// The cast makes a state of any other type fail with ClassCastException before the base
		// class reads the inputs.
		ReticonLD2040State ns = (ReticonLD2040State)ics;

		super.getMuiInput(ics, source);
	}

	protected void setMuiInput(CameraState cs) {
		ReticonLD2040State ns = (ReticonLD2040State)cs;

		super.setMuiInput(cs);
	}

	protected int camCommand(OutputStream os,
			CameraState ics, int action) throws SerialControlException
	{
		ReticonLD2040State ns = (ReticonLD2040State)ics;

		// Sends one character per action index and returns 100 in every case. An index outside 0
		// to 9 sends nothing but still returns 100.
		switch (action) {
			case 0: send(os, "9"); break; //White Balance
			case 1: send(os, "="); break; //Balance Gain Up
			case 2: send(os, "<"); break; //Balance Gain Down
			case 3: send(os, "?"); break; //2x Gain Toggle
			case 4: send(os, "5"); break; //Global Offset Up
			case 5: send(os, "6"); break; //Global Offset Down
			case 6: send(os, "1"); break; //Odd Offset Up
			case 7: send(os, "2"); break; //Odd Offset Down
			case 8: send(os, "3"); break; //Even Offset Up
			case 9: send(os, "4"); break; //Even Offset Down
		}
		return 100;
	}

	protected void camReset(boolean hard) throws SerialControlException {
		super.camReset(hard);
	}

	protected int camUploadState(OutputStream os,
		CameraState newState, CameraState oldState)
		throws SerialControlException
	{
		return super.camUploadState(os, (ReticonLD2040State)newState,
				(ReticonLD2040State)oldState);
	}

	/* ReticonLD2040
	 *****************************/

	private void send(OutputStream img, String s) throws SerialControlException {
		// With a stream, the low bytes of s go to it, and an IOException becomes a
		// SerialControlException. Without a stream, pending input is polled and discarded first,
		// then the text is sent on the port and logged.
		if (img != null) {
			try {
				img.write(StringX.getLowBytes(s));
			} catch (IOException ex) {
				throw new SerialControlException(
						-22,
						errorMessage(SerialControlException.mesgIO, ex.getMessage()));
			}
		}
		else {
			rs232.rcvPollAndQueue();
			rs232.rcvQueueRemoveAllElements();
			rs232.xmt(s.getBytes());
			logXmt(s);
		}
	}

	public void muiAction(Object source, Object event, Object extra) {
		// An input widget first has its value read into the state, then the base class handles the
		// event; extra is not used.
		if (source instanceof MuiInput) {
			getMuiInput(source);
		}
		super.muiAction1(source, event);
	}

	public void setState(ReticonLD2040State ns) {
		// Returns early when ns equals the held state, skipping setCameraState. Otherwise it
		// copies ns into the held state object and passes that object, not ns, to the base class.
		if (state.equals(ns)) {
			return;
		}
		ns.copy(ns, state);
		super.setCameraState(state);
	}
	
	public ReticonLD2040State getState() {
		// Returns a clone instead of the held state object.
		return (ReticonLD2040State)state.clone();
	}
}
