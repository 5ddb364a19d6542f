import java.awt.BorderLayout;
import java.awt.Rectangle;

class XCAPPutterDialog extends MuiDialog {

	/*
	 *     Construct a non-modal dialog owned by the frame f,
	 *     sized to the height of the screen work area.
	 */

	public XCAPPutterDialog(MuiFrame f, Kpxlib klib) {
		super(f, "Pro 1", false, 105); // false=non-modal
		swingSetLayout(new BorderLayout());
		swingAdd("Center", new XCAPPutterPanel(klib));
		pack();
		Rectangle workArea = MuiAWT.getScreenWorkArea();
		setSize(getSize().width, workArea.height);
		AwtX.moveMe(this, 12);
		setVisible(true);
		// The size and position are applied again after setVisible, so the height still matches
		// the screen work area once the dialog is shown.
		setSize(getSize().width, workArea.height);
		AwtX.moveMe(this, 12);
	}

	@Override
	public void show() {
		super.show();
		try {
			WinPeer.SetTopMost(gethWnd());
		} catch (WinPeerException e) {
			return;
		}
	}

}
