import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class BlackBoardCellField extends MuiTextField
	implements FocusListener, MouseListener, MuiInputee {

	BlackBoardCell cell;
	BlackBoard bb;
	MuiInputee notifee;

	public BlackBoardCellField(MuiInputee notifee, BlackBoard bb,
		BlackBoardCell cell, int length) {
		super(notifee, "", length);
		this.bb = bb;
		this.cell = cell;
		this.notifee = notifee;
		// Undone by destruct, or by setCell when the cell is swapped.
		cell.addNotifee(this);
		this.addFocusListener(this);
		setPrefix(cell.getCellName(false) + "=");
	}

	//
	// destruct to avoid an obsolete output
	public synchronized void destruct() {
		if (cell != null) cell.removeNotifee(this);
	}

	//////
	//FOCUS
	//////

	// on focus, edit the raw input of the cell instead of its result
	@Override
	public void focusGained(FocusEvent evt) {
		super.focusGained(evt);
		// For these content codes the focused field shows the raw input, without the result
		// suffix.
		if (cell.state.getContent() == 4
				|| cell.state.getContent() == 5
				|| cell.state.getContent() == 3) {
			mysetText(cell.state.inputString);
			setSuffix("");
		}
	}

	@Override
	public void focusLost(FocusEvent evt) {
		super.focusLost(evt);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent evt) {
		// pop up the context menu if appropriate
		if (  evt.isPopupTrigger() || (WinPeer.isLinux() && evt.isMetaDown()) ) {
			// On Linux a meta-down release also counts as a popup trigger.
			if (notifee != null) notifee.muiAction(this, evt, null); // extended info is the event
			evt.consume();
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	synchronized public void muiAction(Object source, Object data, Object sourceSpecific) {

		// if we are in focus don't do anything unless was a "User" or "Script" notification
		if (source instanceof BlackBoardCell) {
			// While focused, only "User" or "Script" updates refresh the field, so typing is not
			// overwritten; unfocused, every cell update refreshes it.
			if (super.isInfocus() == true && !(data instanceof String)) {
				return;
			}
			if (super.isInfocus() == true && !((String)data).equals("User") && !((String)data).equals("Script")) {
				return;
			}
			// must use variables stored in cell to get the results
			BlackBoardCellState bState = cell.state;
			setSuffix(bState.suffix);
			mysetText(bState.text);
			return;
		}
	}

	// replace the cell
	public void setCell(BlackBoardCell newcell) {
		// Unregister from the old cell first so its updates stop; the display is refreshed here
		// because a swap sends no update.
		cell.removeNotifee(this);
		cell = newcell;
		cell.addNotifee(this);
		BlackBoardCellState bState = cell.state;
		setSuffix(bState.suffix);
		mysetText(bState.text);
		setPrefix(cell.getCellName(false) + "=");
	}

	// get the cell
	public BlackBoardCell getCell() {
		return cell;
	}

}
