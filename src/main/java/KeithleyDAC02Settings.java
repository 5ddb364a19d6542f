//
// class KeithleyDAC02Settings - the I/O port address of the Keithley
//         DAC-02 output board, kept with the program's settings
//

class KeithleyDAC02Settings extends MuiParms implements Cloneable {

public int ioport;//primary data

// clone 
@Override
public Object clone() {
   return super.clone();
}

// master save parms keeper; the DAC users read its port
static KeithleyDAC02Settings keeper = new KeithleyDAC02Settings();

KeithleyDAC02Settings() {
   // Every new instance starts at port 0x300, including the keeper.
   ioport = 0x300;

}


//
// implement MuiParms interface
//

@Override
public Object getParmsSaveee() {return keeper;}

@Override
public void setParmsSaveee(Object ha) {
   // The cast throws ClassCastException for an object of any other type.
   keeper = (KeithleyDAC02Settings)ha;
}

//
// access methods
//

public static void setLastChanged(KeithleyDAC02Settings parms) {
   // Stores the given object itself, so any later edit made to it reaches the keeper directly.
   keeper = parms;
}

public static KeithleyDAC02Settings getKeeperCopy() {
   // Each call returns a separate clone, so a dialog's edits leave the keeper unchanged until
   // setLastChanged.
   return (KeithleyDAC02Settings)keeper.clone();
}

  // static initializer
  static {
    // Must follow keeper's initializer, or a null would be registered.
    parmsListAndLoad(keeper);
  }

} // end class KeithleyDAC02Settings
