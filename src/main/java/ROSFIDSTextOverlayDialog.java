/*
 * Modeless dialog that edits the overlay on flag and label. Its two inputs start from copies of
 * ROSFIDSParms.keeper's values, and each input action copies both values back into the current
 * keeper before passing the action on to notifee.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

//-----------------------------------------------------------------------------------
class ROSFIDSTextOverlayDialog extends MuiDialog implements MuiInputee {
//-----------------------------------------------------------------------------------

	MuiInputee notifee;
	MuiOnInput on_overlayon;
	MuiTextInput txt_text;

	public ROSFIDSTextOverlayDialog (MuiInputee notifee, MuiFrame parent, int showmode) {
		super (parent, "Text Overlay", false, showmode); // modeless
		this.notifee = notifee;

		on_overlayon = new MuiOnInput (this, new RefIntVar (ROSFIDSParms.keeper.textoverlayon), -1, 1, null, "Auto Text Overlay", true, true, 48);
		txt_text = new MuiTextInput (this, null, "Text Label", new RefStringVar (ROSFIDSParms.keeper.textoverlay), MuiStyle.intWidth, true, 0);

		swingSetLayout (new GridBagLayout ());
		AwtX.gridBagAdd (this, 0, 0, 1, 1, GridBagConstraints.EAST, on_overlayon);
		AwtX.gridBagAdd (this, 0, 1, 1, 1, GridBagConstraints.EAST, txt_text);
		pack ();
		// Only showmode 100 positions and shows the dialog at once; other modes leave it packed
		// but hidden.
		if (showmode == 100) {
			setDefaultLocation ();
			setVisible (true);
			}
		}

	@Override
	public void dispose () {super.dispose ();}

	// transfer GUI values to local model
	void getMuiInput () {
		// Writes to whichever object keeper refers to at this moment, so a keeper replaced through
		// setKeeper receives the edits.
		ROSFIDSParms.keeper.textoverlay		 = ((RefString) txt_text.getTheVar ()).get ();
		ROSFIDSParms.keeper.textoverlayon	 = on_overlayon.getTheVar ().get ();
		}

	@Override
	public void muiAction (Object source, Object data1, Object data2) {
		getMuiInput ();
		if (notifee != null) notifee.muiAction (this, null, null);
		}
	}
