/*
 * Builds a form of list and number controls that edits five fields of a shared Kxcdxxformat
 * object: two 16-bit counts (exsync, prin) and three bit-packed words (PRINC, EXSYNC, LCD). Each
 * list item carries the exact bit code it contributes, so a word is packed by OR-ing the chosen
 * codes and unpacked by masking. setMuiInput copies the object into the controls. Any control
 * change reaches muiAction, which runs getMuiInput to write every control back and then hands the
 * same object to the notifee.
 */
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

//
// class KxcdxxformatDalsaPanel
//   KxcdxxformatDalsaPanel panel = new KxcdxxformatDalsaPanel (notifee, vidformat);
//

class KxcdxxformatDalsaPanel extends MuiPanel
implements
  MuiInputee
{
  MuiNumInput ni_extsyncnt;	// external sync
  MuiNumInput ni_prin;
  MuiListInput lst_cnts;	// continuous/single
  MuiListInput lst_bin;
  MuiListInput lst_prin;
  MuiListInput lst_exsync;
  MuiListInput lst_trigneg;
  MuiListInput lst_trigger;
  MuiListInput lst_strs;
  MuiListInput lst_divide;
  MuiListInput lst_mck;
  MuiListInput lst_linescan;
  MuiListInput lst_vdrive;
  MuiListInput lst_abort;

  MuiListInput lst_gain;
  MuiListInput lst_speed;
  MuiListInput lst_shutter;
  MuiListInput lst_invert;

  /**
   * The record being edited; controls write straight into this object, and getTheVar hands back
   * this same reference, so the caller sees changes without copying.
   */
  Kxcdxxformat vidformat;
  /**
   * May be null, in which case muiAction still updates vidformat but tells no one.
   */
  MuiInputee notifee;
  public KxcdxxformatDalsaPanel
    (MuiInputee note, Kxcdxxformat vf)
  {
    notifee= note;
    vidformat= vf;
    MoiFrases frases= new MoiFrases (getClass());


    // Both number inputs start at 0 and accept only 0..0xffff, so any accepted value fits the 16
    // bits kept by the (short) casts in getMuiInput. The real start value comes from setMuiInput
    // at the end of the constructor.
    ni_extsyncnt= new MuiNumInput
    (
      this, frases,
      "External Sync Count", null,
      new RefIntVar (0),
      new MoiConstraintLong (0L, 0x0000ffffL),
      new MoiStrLong (10), null,
      MuiStyle.strWidth /2, -1069547512
    );

    ni_prin= new MuiNumInput
    (
      this, frases,
      "PRIN Duration", null,
      new RefIntVar (0),
      new MoiConstraintLong (0L, 0x0000ffffL),
      new MoiStrLong (10), null,
      MuiStyle.strWidth /2, -1069547512
    );

    // Each list pairs a label with the bit code it contributes. The second item of each two-way
    // list is 0, so choosing it leaves that bit clear when the word is OR-ed together.
    lst_vdrive= new MuiListInput
    (
      this, new RefIntVar (0),
      frases, "Vertical Drive",
      MuiStyle.strWidth /2, true, 0
    );
    lst_vdrive.addItem (frases, "Mastered",      0x00008000);
    lst_vdrive.addItem (frases, "Slaved",        0x00000000);

    lst_linescan= new MuiListInput
    (
      this, new RefIntVar (0),
      frases, "Scan Mode",
      MuiStyle.strWidth /2, true, 0
    );
    lst_linescan.addItem (frases, "Line HDIN=1", 0x00001000);
    lst_linescan.addItem (frases, "Area VDIN=1", 0x00000000);

    lst_mck= new MuiListInput
    (
      this, new RefIntVar (0),
      frases, "Clock to Camera",
      MuiStyle.strWidth /2, true, 0
    );
    lst_mck.addItem (frases, "ICD2053B",        0x00000800);
    lst_mck.addItem (frases, "Internal",        0x00000000);

    lst_bin= new MuiListInput
    (
      this, new RefIntVar (0),
      frases, "Pixel Binning",
      MuiStyle.strWidth /2, true, 0
    );
    lst_bin.addItem (frases, "On",             0x00000400);
    lst_bin.addItem (frases, "Off",            0x00000000);

    // Three-bit field in bits 7-9 of PRINC. The code is the item's position shifted left 7; for
    // example "32" is position 3, and 3<<7 = 0x180. setMuiInput recovers it with mask 0x380.
    lst_divide= new MuiListInput
    (
      this, new RefIntVar (0),
      frases, "Camera Clock Divisor",
      MuiStyle.strWidth /2, true, 0
    );
    lst_divide.addItem (frases, "4",          0x00000000);
    lst_divide.addItem (frases, "8",          0x00000080); // 001
    lst_divide.addItem (frases, "16",         0x00000100); // 010
    lst_divide.addItem (frases, "32",         0x00000180); // 011
    lst_divide.addItem (frases, "64",         0x00000200); // 100
    lst_divide.addItem (frases, "128",        0x00000280); // 101
    lst_divide.addItem (frases, "256",        0x00000300); // 110
    lst_divide.addItem (frases, "512",        0x00000380); // 111

    lst_strs= new MuiListInput
    (
      this, new RefIntVar (0),
      frases, "STRB Output",
      MuiStyle.strWidth /2, true, 0
    );
    lst_strs.addItem (frases, "Negative",     0x00000020);
    lst_strs.addItem (frases, "Positive",     0x00000000);

    lst_trigneg= new MuiListInput
    (
      this, new RefIntVar (0),
      frases, "Trigger Input Polarity",
      MuiStyle.strWidth /2, true, 0
    );
    lst_trigneg.addItem (frases, "1=>0",      0x00000010);
    lst_trigneg.addItem (frases, "0=>1",      0x00000000);

    lst_prin= new MuiListInput
    (
      this, new RefIntVar (0),
      frases, "PRIN",
      MuiStyle.strWidth /2, true, 0
    );
    lst_prin.addItem (frases, "Driven by PRINC", 0x00000008);
    lst_prin.addItem (frases, "Always 1",        0x00000000);

    // bit 2
    lst_exsync= new MuiListInput
    (
      this, new RefIntVar (0),
      frases, "EXSYN",
      MuiStyle.strWidth /2, true, 0
    );
    lst_exsync.addItem (frases, "Driven by EXSYNC", 0x00000004);
    lst_exsync.addItem (frases, "Always 0 (not used)", 0x00000000);

    // continuous/single
    lst_cnts= new MuiListInput
    (
      this, new RefIntVar (0),
      frases, "EXSYN Operation",
      MuiStyle.strWidth /2, true, 0
    );
    lst_cnts.addItem (frases, "Continuous",  0x00000002);
    lst_cnts.addItem (frases, "Single Shot", 0x00000000);

    lst_trigger= new MuiListInput
    (
      this, new RefIntVar (0),
      frases, "PRIN Loaded",
      MuiStyle.strWidth /2, true, 0
    );
    lst_trigger.addItem (frases, "Trigger Leading Edge",  0x00000001);
    lst_trigger.addItem (frases, "FVAL/LVAL",             0x00000000);

    // Its code 0x8000 equals lst_vdrive's, but it is written to LCD rather than PRINC, so the two
    // do not collide.
    lst_abort= new MuiListInput
    (
      this, new RefIntVar (0),
      frases, "Line Scan Field",
      MuiStyle.strWidth /2, true, 0
    );
    lst_abort.addItem (frases, "Count or V Drive", 0x00008000);
    lst_abort.addItem (frases, "Count Only",       0x00000000);

    // Gain, speed, shutter and invert feed EXSYNC, not PRINC. Gain is a two-bit field (bits 5-6)
    // whose codes run 0, 0x20, 0x40, 0x60, so shutter's 0x08 and lst_prin's 0x08 live in different
    // words.
    lst_gain= new MuiListInput
    (
      this, new RefIntVar (0),
      frases, "Gain",
      MuiStyle.strWidth /2, true, 0
    );
    lst_gain.addItem (frases, "0",                0x00000000);
    lst_gain.addItem (frases, "1",                0x00000020);
    lst_gain.addItem (frases, "2",                0x00000040);
    lst_gain.addItem (frases, "3",                0x00000060);

    lst_speed= new MuiListInput
    (
      this, new RefIntVar (0),
      frases, "Speed",
      MuiStyle.strWidth /2, true, 0
    );
    lst_speed.addItem (frases, "0",                0x00000000);
    lst_speed.addItem (frases, "1",                0x00000010);

    lst_shutter= new MuiListInput
    (
      this, new RefIntVar (0),
      frases, "Shutter",
      MuiStyle.strWidth /2, true, 0
    );
    lst_shutter.addItem (frases, "FEN ends PRIN",     0x00000000);
    lst_shutter.addItem (frases, "PRIN beyond FEN",   0x00000008);

    lst_invert= new MuiListInput
    (
      this, new RefIntVar (0),
      frases, "PRIN Invert",
      MuiStyle.strWidth /2, true, 0
    );
    lst_invert.addItem (frases, "PRIN Normal",         0x00000000);
    lst_invert.addItem (frases, "PRIN Inverted",       0x00000004);

    // ------------------------------------------------------------

    // Mui Layout
    swingSetLayout (new GridBagLayout ());
    AwtX.gridBagAdd (this,  0, -1, 1, 1, GridBagConstraints.EAST, lst_vdrive);
    AwtX.gridBagAdd (this,  0, -1, 1, 1, GridBagConstraints.EAST, lst_linescan);
    AwtX.gridBagAdd (this,  0, -1, 1, 1, GridBagConstraints.EAST, lst_mck);
    AwtX.gridBagAdd (this,  0, -1, 1, 1, GridBagConstraints.EAST, lst_bin);
    AwtX.gridBagAdd (this,  0, -1, 1, 1, GridBagConstraints.EAST, lst_strs);
    AwtX.gridBagAdd (this,  0, -1, 1, 1, GridBagConstraints.EAST, lst_trigneg);
    AwtX.gridBagAdd (this,  0, -1, 1, 1, GridBagConstraints.EAST, lst_prin);
    AwtX.gridBagAdd (this,  0, -1, 1, 1, GridBagConstraints.EAST, lst_abort);
    AwtX.gridBagAdd (this,  0, -1, 1, 1, GridBagConstraints.EAST, lst_exsync);
    AwtX.gridBagAdd (this,  0, -1, 1, 1, GridBagConstraints.EAST, lst_cnts);

    AwtX.gridBagAdd (this,  1, -1, 1, 1, GridBagConstraints.EAST, lst_trigger);
    AwtX.gridBagAdd (this,  1, -1, 1, 1, GridBagConstraints.EAST, lst_divide);

    AwtX.gridBagAdd (this,  1, -1, 1, 1, GridBagConstraints.EAST, lst_gain);
    AwtX.gridBagAdd (this,  1, -1, 1, 1, GridBagConstraints.EAST, lst_speed);
    AwtX.gridBagAdd (this,  1, -1, 1, 1, GridBagConstraints.EAST, lst_shutter);
    AwtX.gridBagAdd (this,  1, -1, 1, 1, GridBagConstraints.EAST, lst_invert);

    AwtX.gridBagAdd (this,  1, -1, 1, 1, GridBagConstraints.EAST, ni_extsyncnt);
    AwtX.gridBagAdd (this,  1, -1, 1, 1, GridBagConstraints.EAST, ni_prin);

    // Runs last because setMuiInput needs every control built; it replaces the 0 placeholders with
    // the values from vidformat.
    setMuiDisable();
    setMuiInput();
  }

  // nothing to enable or disable
private void
  setMuiDisable()
{
}

  // update vidformat with gui selections
private void
  getMuiInput()
{
  // The cast keeps the low 16 bits, so an entry above 32767, such as 40000, is stored as -25536;
  // setMuiInput masks with 0xffff to show 40000 again.
  vidformat.exsync=
  (short) ((RefInt) ni_extsyncnt.getTheVar()).get();

  // Rebuilds the whole word from four lists, so any EXSYNC bit outside 0x7C that was set before is
  // cleared.
  vidformat.EXSYNC=
  (short) (
          lst_gain.getTheVar().get() |
          lst_speed.getTheVar().get() |
          lst_shutter.getTheVar().get() |
          lst_invert.getTheVar().get() | // 0x00000004
          0
         );

  vidformat.prin= 
  (short) ((RefInt) ni_prin.getTheVar()).get();

  // Worked case: Mastered (0x8000), divisor 16 (0x100) and Continuous (0x2), with all other lists
  // at their 0 item, give 0x8102, which the short cast stores as -32510. Bits 13, 14 and 6 are
  // never set here.
  vidformat.PRINC=
  (short) (
          lst_vdrive.getTheVar().get() |
          lst_linescan.getTheVar().get() | // 0x00001000
          lst_mck.getTheVar().get() |      // 0x00000800
          lst_bin.getTheVar().get() |      // 0x00000400
          lst_divide.getTheVar().get() |   // 0x00000380
          lst_strs.getTheVar().get() |     // 0x00000020
          lst_trigneg.getTheVar().get() |  // 0x00000010
          lst_prin.getTheVar().get() |     // 0x00000008
          lst_exsync.getTheVar().get() |   // 0x00000004
          lst_cnts.getTheVar().get() |     // 0x00000002
          lst_trigger.getTheVar().get() |  // 0x00000001
          0
         );

  // Only bit 15 of LCD can be set; its other bits are cleared on every change.
  vidformat.LCD=
  (short) lst_abort.getTheVar().get();

}

  // update gui selections with vidformat values
private void
  setMuiInput()
{
  // Masking undoes the sign extension of a stored negative short, leaving 0..65535 for the number
  // box.
  ni_extsyncnt.setVar (new RefIntVar (vidformat.exsync & 0x0000ffff));
  ni_prin.setVar (new RefIntVar (vidformat.prin & 0x0000ffff));

  // Each mask is the union of that list's item codes, so the result always equals one of its
  // items. For example, EXSYNC 0x6C gives gain 0x60 ("3"), speed 0, shutter 0x08 and invert 0x04.
  lst_gain.setVar (new RefIntVar (vidformat.EXSYNC & 0x00000060));
  lst_speed.setVar (new RefIntVar (vidformat.EXSYNC & 0x00000010));
  lst_shutter.setVar (new RefIntVar (vidformat.EXSYNC & 0x00000008));
  lst_invert.setVar (new RefIntVar (vidformat.EXSYNC & 0x00000004));

  lst_vdrive.setVar (new RefIntVar (vidformat.PRINC & 0x00008000));
  lst_linescan.setVar (new RefIntVar (vidformat.PRINC & 0x00001000));
  lst_mck.setVar (new RefIntVar (vidformat.PRINC & 0x00000800));
  lst_bin.setVar (new RefIntVar (vidformat.PRINC & 0x00000400));
  // Continuing the PRINC example, 0x8102 & 0x380 = 0x100, which selects "16".
  lst_divide.setVar (new RefIntVar (vidformat.PRINC & 0x00000380));
  lst_strs.setVar (new RefIntVar (vidformat.PRINC & 0x00000020));
  lst_trigneg.setVar (new RefIntVar (vidformat.PRINC & 0x00000010));
  lst_prin.setVar (new RefIntVar (vidformat.PRINC & 0x00000008));
  lst_exsync.setVar (new RefIntVar (vidformat.PRINC & 0x00000004));
  lst_cnts.setVar (new RefIntVar (vidformat.PRINC & 0x00000002));
  lst_trigger.setVar (new RefIntVar (vidformat.PRINC & 0x00000001));

  lst_abort.setVar (new RefIntVar (vidformat.LCD & 0x00008000));
}

public Kxcdxxformat
  getTheVar()
{
  // Returns the live object, not a copy, so later edits in the panel keep changing what the caller
  // holds.
  return vidformat;
}

  // stores the given vidformat and refreshes the controls from it
public void
  setVar
(
  Kxcdxxformat vidformat
)
{
  // After the swap, control changes write into the new object and the previous one is no longer
  // touched. The controls are refreshed before setMuiDisable runs.
  this.vidformat= vidformat;
  setMuiInput();
  setMuiDisable();
}

  // called by the controls: store their values and notify notifee
 synchronized public void
  muiAction
(
  Object source, Object value, Object code
)
{
  // Reads every control, not just source, so the whole record is rewritten on each change. value
  // and code are ignored, and the notifee receives this panel and the same vidformat object.
  getMuiInput();
  setMuiDisable();
  if (notifee != null)
  {
    notifee.muiAction (this, vidformat, null);
  }
}

}
