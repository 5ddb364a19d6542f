/*
 * Edits the DAC-02 I/O port setting. The number input starts from the copied port value, muiAction
 * copies each entered value into that copy, and dispose publishes the copy through setLastChanged
 * as the new keeper.
 */
import java.awt.BorderLayout;

//
// class KeithleyDAC02Dialog - sets the I/O port address of the
//         Keithley DAC-02 board, through which the device dialogs
//         (such as VideoScopeICCD4000DFDialog) write DAC voltages
//

class KeithleyDAC02Dialog extends MuiDialog implements MuiInputee {
         MuiNumInput          ni_ioport;

KeithleyDAC02Settings parms;

//
// constructor
//

public KeithleyDAC02Dialog(MuiFrame ha) {
   super (ha, "Keithley DAC-02", false, 100);
   MoiFrases fr=new MoiFrases(getClass());
   setTitle(fr, "Keithley DAC-02");

   // Edits go to a private clone, handed back by dispose.
   parms = KeithleyDAC02Settings.getKeeperCopy();

   // The input holds its own int variable, seeded from parms.ioport and bounded by the 0 and
   // 0xffff constraint; muiAction copies it back into parms.
   ni_ioport = new MuiNumInput(this, fr, "Port Address", null,
      new RefIntVar(parms.ioport),
      new MoiConstraintLong(0, 0xffff),
      new MoiStrLong(16), new MoiIncDecLong(1L),
      MuiStyle.intWidth, 4259840);

//
// layout and realize
//

   swingSetLayout(new BorderLayout());
   swingAdd("North",  ni_ioport);

   pack();
   setDefaultLocation();
   setVisible(true);
}

//
// close handler
//

@Override
public void dispose() {

   // Runs on every close, whether or not anything was edited, so the keeper always becomes this
   // dialog's object.
   KeithleyDAC02Settings.setLastChanged(parms);

   super.dispose();
}

//
// MuiInputee implementation
//

@Override
public void muiAction(Object source, Object event, Object obj) {

   parms.ioport = ((RefInt)ni_ioport.getTheVar()).get();

}

 } // end class
