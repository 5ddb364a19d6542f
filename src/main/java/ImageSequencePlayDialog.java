/*
 * Window that hosts an ImageSequencePlayPanel built from the given image, worker, parms and name,
 * and that closes itself when the panel reports a "Dispose" action.
 */
import java.awt.BorderLayout;

class ImageSequencePlayDialog extends MuiDialog implements MuiInputee {

	MuiPanel pan_seq;

	public ImageSequencePlayDialog(MuiFrame frame, ImageObj ip,
			ImageVorker iv, ImageSequencePlayParms parms, String name) {
		super(frame, ip.getName()+eTcs()+"Sequence Play", false, 100);
		
		MoiFrases frases = new MoiFrases(getClass());

		super.setNameTitleTcs(ip.getName(), frases, "Sequence Play");

		swingSetLayout(new BorderLayout());

		pan_seq = new ImageSequencePlayPanel(this, ip, iv, parms, name);
		swingAdd("Center", pan_seq);

		pack();
		setDefaultLocation();
		setVisible(true);
	}

	/**
	 * Only the string "Dispose" coming from the play panel is handled; any other source or value
	 * is ignored.
	 */
	public void muiAction(Object source, Object value, Object extra) {
		if (source.equals(pan_seq)) {
			if (value instanceof String && ((String)value).equals("Dispose"))
				this.dispose();
		}
	}	
}
