/*
 * Shows a dialog of six icons whose clicks drive the FIDS image viewer. Each icon carries an
 * Integer character code, and muiAction switches on that code to start or stop FIDS, save an
 * image, start or stop video to disk, or record audio. setActive1 passes its arguments straight to
 * the icon panel.
 */
import java.awt.BorderLayout;

class ROSFIDSIconDialog extends MuiDialog implements MuiInputee {
	ROSFIDSPIXCIImageViewer imagevorker;
	MuiIconPanel pan_icons;

	public ROSFIDSIconDialog(MuiFrame frame, ROSFIDSPIXCIImageViewer imagevorker) {
		super(frame, "Video/Audio", false,
			104);
		this.imagevorker = imagevorker;
		pan_icons = new MuiIconPanel(this, 6, 1);
		pan_icons.addIcon(XXAP.propToHomePath("icon.live"),
			"run", "Run FIDS", new Integer((int)'l'), 0);
		pan_icons.addIcon(XXAP.propToHomePath("icon.unlive"),
			"stop", "Stop FIDS", new Integer((int)'d'), 0);
		pan_icons.addIcon(XXAP.propToHomePath("icon.imagetodisk"),
			"imagetodisk", "Save Image", new Integer((int)'i'), 0);
		pan_icons.addIcon(XXAP.propToHomePath("icon.videotodisk1"),
			"videotodisk1", "Video=>Disk", new Integer((int)'v'), 0);
		pan_icons.addIcon(XXAP.propToHomePath("icon.videotodisk0"),
			"videotodisk0", "Stop Video=>Disk", new Integer((int)'V'), 0);
		pan_icons.addIcon(XXAP.propToHomePath("icon.audiorecord"),
			"audiorecord", "Record Audio", new Integer((int)'r'), 0);
		swingSetLayout(new BorderLayout());
		swingAdd("Center", pan_icons);
        pack();
	}
public void muiAction(Object source, Object object, Object extra) {
	// Events whose object is not an Integer are ignored, and codes with no matching case do
	// nothing.
	if (object instanceof Integer) {
		switch (((Integer) object).intValue()) {
		case 'l':
			imagevorker.startFIDS ();
			break;
		case 'd':
			imagevorker.stopFIDS ();
			break;
		case 'i':
			imagevorker.save1 ();
			break;
		case 'v':
			imagevorker.startVideoToDisk ();
			break;
		// The codes are case-sensitive: 'v' starts video to disk and 'V' stops it.
		case 'V':
			imagevorker.stopVideoToDisk ();
			break;
		case 'r':
			imagevorker.recordAudio ();
			break;
		}
		return;
	}
}
public void setActive1(String label, boolean active) {
        pan_icons.setActive1(label, active);
}
}
