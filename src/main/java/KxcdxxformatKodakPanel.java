/*
 * Lets a user set four fields of a Kxcdxxformat object from list and number controls: exsync
 * (EXSYNC width), prin (EXSYNC period), PRINC packed from five single-bit lists and a 3-bit
 * divisor, and bit 11 of MWETS. Values flow into the controls through setMuiInput, at construction
 * and on setVar. A control change calls muiAction, which repacks the fields with getMuiInput and
 * passes the same object to the notifee.
 */
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

//
// class KxcdxxformatKodakPanel
//   KxcdxxformatKodakPanel panel = new KxcdxxformatKodakPanel (notifee, vidformat);
//

class KxcdxxformatKodakPanel extends MuiPanel
implements MuiInputee
{
  MuiNumInput ni_extsynccnt;
  MuiNumInput ni_extsyncperiod;
  MuiListInput lst_trigneg;
  MuiListInput lst_userps;
  MuiListInput lst_exps;
  MuiListInput lst_divide;
  MuiListInput lst_cnts;
  MuiListInput lst_tis;
  MuiListInput lst_lsb;

  Kxcdxxformat vidformat;
  MuiInputee notifee;

public
KxcdxxformatKodakPanel
( MuiInputee note,     // class to notify
  Kxcdxxformat var) // var to display
{
    notifee= note;
    vidformat= var;
    MoiFrases frases= new MoiFrases (getClass());

    // Both counts accept only 0..0xffff, matching the 16 bits kept by the (short) casts. The width
    // lands in exsync and the period in prin.
    ni_extsynccnt= new MuiNumInput
    (
      this, frases,
      "EXSYNC Width", null,
      new RefIntVar (0),
      new MoiConstraintLong (0L, 0x0000ffffL),
      new MoiStrLong (10), null,
      MuiStyle.strWidth /2, -1069547512
    );

    ni_extsyncperiod= new MuiNumInput
    (
      this, frases,
      "EXSYNC Period", null,
      new RefIntVar (0),
      new MoiConstraintLong (0L, 0x0000ffffL),
      new MoiStrLong (10), null,
      MuiStyle.strWidth /2, -1069547512
    );

//  PRINC bit 4: trigger input polarity
    lst_trigneg= new MuiListInput
    (
      this, new RefIntVar (0),
      frases, "Trigger Input Polarity",
      MuiStyle.strWidth /2, true, 0
    );
    lst_trigneg.addItem (frases, "1=>0",      0x00000010);
    lst_trigneg.addItem (frases, "0=>1",      0x00000000);

//  PRINC bit 3: USER output polarity
    lst_userps= new MuiListInput
    (
      this, new RefIntVar (0),
      frases, "USER Polarity",
      MuiStyle.strWidth /2, true, 0
    );
    lst_userps.addItem (frases, "Negative",     0x00000008);
    lst_userps.addItem (frases, "Positive",     0x00000000);

//  PRINC bit 2: EXSYNC output polarity
    lst_exps= new MuiListInput
    (
      this, new RefIntVar (0),
      frases, "EXSYNC Polarity",
      MuiStyle.strWidth /2, true, 0
    );
    lst_exps.addItem (frases, "Negative", 0x00000004);
    lst_exps.addItem (frases, "Positive", 0x00000000);

//  PRINC bit 1: exsync continuous or single
    lst_cnts= new MuiListInput
    (
      this, new RefIntVar (0),
      frases, "EXSYNC Operation",
      MuiStyle.strWidth /2, true, 0
    );
    lst_cnts.addItem (frases, "Continuous", 0x00000002);
    lst_cnts.addItem (frases, "Single Shot", 0x0000000);

//  PRINC bit 0: exsync start
    lst_tis= new MuiListInput
    (
      this, new RefIntVar (0),
      frases, "EXSYNC Start",
      MuiStyle.strWidth /2, true, 0
    );
    lst_tis.addItem (frases, "Delayed by Trigger", 0x00000001);
    lst_tis.addItem (frases, "Ignores Trigger", 0x00000000);

//  PRINC bits 7-9: exposure clock divisor, 000 = 512
    lst_divide= new MuiListInput
    (
      this, new RefIntVar (0),
      frases, "Exposure Clock Divisor",
      MuiStyle.strWidth /2, true, 0
    );
    // The code is the position shifted left 7, and the divisor doubles at each step, so divisor =
    // 512 << position. For example, "8192" is position 4: the code is 4<<7 = 0x200, and 512<<4 =
    // 8192.
    lst_divide.addItem (frases, "512",   0x00000000);
    lst_divide.addItem (frases, "1024",  0x00000080); // 001
    lst_divide.addItem (frases, "2048",  0x00000100); // 010
    lst_divide.addItem (frases, "4096",  0x00000180); // 011
    lst_divide.addItem (frases, "8192",  0x00000200); // 100
    lst_divide.addItem (frases, "16384", 0x00000280); // 101
    lst_divide.addItem (frases, "32768", 0x00000300); // 110
    lst_divide.addItem (frases, "65536", 0x00000380); // 111

//  MWETS bit 11: camera series
    lst_lsb= new MuiListInput
    (
      this, new RefIntVar (0),
      frases, "10 Bit LSB",
      MuiStyle.strWidth /2, true, 0
    );
    // Goes to MWETS, not PRINC. getMuiInput writes this code alone, so every other MWETS bit
    // becomes 0 on each change.
    lst_lsb.addItem (frases, "Series i", 0x00000800);
    lst_lsb.addItem (frases, "Series ES", 0x00000000);

    swingSetLayout (new GridBagLayout ());
    AwtX.gridBagAdd (this,0, -1,1,1, GridBagConstraints.EAST, lst_trigneg);
    AwtX.gridBagAdd (this,0, -1,1,1, GridBagConstraints.EAST, lst_divide);
    AwtX.gridBagAdd (this,0, -1,1,1, GridBagConstraints.EAST, lst_userps);
    AwtX.gridBagAdd (this,0, -1,1,1, GridBagConstraints.EAST, lst_exps);
    AwtX.gridBagAdd (this,1, -1,1,1, GridBagConstraints.EAST, lst_cnts);
    AwtX.gridBagAdd (this,1, -1,1,1, GridBagConstraints.EAST, lst_tis);
    AwtX.gridBagAdd (this,1, -1,1,1, GridBagConstraints.EAST, lst_lsb);
    AwtX.gridBagAdd (this,1, -1,1,1, GridBagConstraints.EAST, ni_extsynccnt);
    AwtX.gridBagAdd (this,1, -1,1,1, GridBagConstraints.EAST, ni_extsyncperiod);

    // setMuiInput needs all controls built, so it runs after them.
    setMuiDisable();
    setMuiInput();
}

void
  setMuiDisable
()
{
}

void
  getMuiInput
()
{
  vidformat.exsync=
  (short) ((RefInt) ni_extsynccnt.getTheVar()).get();

  vidformat.prin=
  (short) ((RefInt) ni_extsyncperiod.getTheVar()).get();

  // Only bits 0-4 and 7-9 (0x39F) can be set; bits 5-6 and any above 9 are cleared on each change.
  vidformat.PRINC=
  (short) (
    lst_trigneg.getTheVar().get() |
    lst_userps.getTheVar().get() |
    lst_exps.getTheVar().get() |
    lst_cnts.getTheVar().get() |
    lst_tis.getTheVar().get() |
    lst_divide.getTheVar().get() |
    0
  );

  vidformat.MWETS=
  (short) lst_lsb.getTheVar().get();
}

void
  setMuiInput
()
{
  // The 0xffff mask maps a count stored as a negative short, such as -1, back to 65535.
  ni_extsynccnt.setVar (new RefIntVar (vidformat.exsync & 0x0000ffff));
  ni_extsyncperiod.setVar (new RefIntVar (vidformat.prin & 0x0000ffff));

  lst_trigneg.setVar (new RefIntVar (vidformat.PRINC & 0x00000010));
  lst_userps.setVar (new RefIntVar (vidformat.PRINC & 0x00000008));
  lst_exps.setVar (new RefIntVar (vidformat.PRINC & 0x00000004));
  lst_cnts.setVar (new RefIntVar (vidformat.PRINC & 0x00000002));
  lst_tis.setVar (new RefIntVar (vidformat.PRINC & 0x00000001));
  // 0x380 picks bits 7-9, so PRINC 0x211 shows divisor 8192 with trigger 1=>0 and Delayed by
  // Trigger.
  lst_divide.setVar (new RefIntVar (vidformat.PRINC & 0x00000380));

  // Any MWETS bits besides bit 11 are ignored when filling the list.
  lst_lsb.setVar (new RefIntVar (vidformat.MWETS & 0x00000800));
}

public Kxcdxxformat
  getTheVar
()
{
  // Returns the edited object itself, not a copy.
  return vidformat;
}

public void
  setVar
(
  Kxcdxxformat vidformat
)
{
  // Later control changes write into this new object; the controls are refreshed from it at once.
  this.vidformat= vidformat;
  setMuiInput();
  setMuiDisable();
}

public synchronized void
  muiAction
(
  Object source, Object value, Object code
)
{
  // Reads all controls regardless of source, then notifies with this panel and the shared object
  // if a notifee was given.
  getMuiInput();
  setMuiDisable();
  if (notifee != null)
  {
    notifee.muiAction
			(this, vidformat, null);
  }
}

}
