/*
 * Presents a grid of list and number controls for a Kxcdxxformat object and keeps three of its
 * fields in step with them. exsync holds the A=>B trigger count, prin holds the B=>A count, and
 * PRINC is packed from eight lists: one 3-bit divisor plus seven single bits. setMuiInput splits
 * PRINC by mask into the lists. Each control change reaches muiAction, which calls getMuiInput to
 * repack and then hands the same object to the notifee. Fields other than those three are never
 * read or written here.
 */
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

//
// class KxcdxxformatHitachiPanel
//   KxcdxxformatHitachiPanel panel = new KxcdxxformatHitachiPanel (notifee, vidformat);
//

class KxcdxxformatHitachiPanel extends MuiPanel
implements MuiInputee
{
  MuiNumInput ni_trigba;
  MuiNumInput ni_trigab;
  MuiListInput lst_trigneg;
  MuiListInput lst_userps;
  MuiListInput lst_exps;
  MuiListInput lst_cnts;
  MuiListInput lst_tis;
  MuiListInput lst_strsl;
  MuiListInput lst_bit6;
  MuiListInput lst_ehdv;

  Kxcdxxformat vidformat;
  MuiInputee notifee;

  // vidformat cannot be null, must point to
  // a valid variable
public
KxcdxxformatHitachiPanel
(
 MuiInputee note, // class to notify
 Kxcdxxformat vf)
{
    notifee= note;
    vidformat= vf;
    MoiFrases frases= new MoiFrases (getClass());

    // ni_trigba maps to prin and ni_trigab to exsync, in both directions. Both accept only
    // 0..0xffff, so the 16-bit cast loses nothing but the sign.
    ni_trigba= new MuiNumInput
    (
      this, frases,
      "Trig B=>A Count", null,
      new RefIntVar (0),
      new MoiConstraintLong (0L, 0x0000ffffL),
      new MoiStrLong (10), null,
      MuiStyle.strWidth /2, -1069547512
    );

    ni_trigab= new MuiNumInput
    (
      this, frases,
      "Trig A=>B Count", null,
      new RefIntVar (0),
      new MoiConstraintLong (0L, 0x0000ffffL),
      new MoiStrLong (10), null,
      MuiStyle.strWidth /2, -1069547512
    );

//  PRINC bits 7-9: horizontal divider
    lst_ehdv= new MuiListInput
    (
      this, new RefIntVar (0),
      frases, "Exposure Horizontal Divisor",
      MuiStyle.strWidth /2, true, 0
    );
    // Items run from the largest divisor down. The code is the 3-bit value shifted left 7, so "64"
    // is 101 = 5<<7 = 0x280, and code 0 means a divisor of 2.
    lst_ehdv.addItem (frases, "256",     0x0000380);  // 111
    lst_ehdv.addItem (frases, "128",     0x0000300);
    lst_ehdv.addItem (frases, "64",      0x0000280);  // 101
    lst_ehdv.addItem (frases, "32",     0x0000200);  // 100
    lst_ehdv.addItem (frases, "16",     0x0000180);
    lst_ehdv.addItem (frases, "8",       0x0000100);  // 010
    lst_ehdv.addItem (frases, "4",       0x0000080);
    lst_ehdv.addItem (frases, "2",         0x0000000);  // 000

//  PRINC bit 6: clock source
    lst_bit6= new MuiListInput
    (
      this, new RefIntVar (0),
      frases, "Clock From",
      MuiStyle.strWidth /2, true, 0
    );
    lst_bit6.addItem (frases, "Exposure Horizontal Divide", 0x00000040);
    lst_bit6.addItem (frases, "Horizontal Drive",       0x00000000);

//  PRINC bit 5: strobe polarity
    lst_strsl= new MuiListInput
    (
      this, new RefIntVar (0),
      frases, "Strobe Select",
      MuiStyle.strWidth /2, true, 0
    );
    lst_strsl.addItem (frases, "Negative",     0x00000020);
    lst_strsl.addItem (frases, "Positive",     0x00000000);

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

  // Layout Panel
    swingSetLayout (new GridBagLayout ());
    AwtX.gridBagAdd (this,  0, -1, 1, 1, GridBagConstraints.EAST, lst_bit6);
    AwtX.gridBagAdd (this,  0, -1, 1, 1, GridBagConstraints.EAST, lst_strsl);
    AwtX.gridBagAdd (this,  0, -1, 1, 1, GridBagConstraints.EAST, lst_trigneg);
    AwtX.gridBagAdd (this,  0, -1, 1, 1, GridBagConstraints.EAST, lst_userps);
    AwtX.gridBagAdd (this,  0, -1, 1, 1, GridBagConstraints.EAST, lst_exps);
    AwtX.gridBagAdd (this,  0, -1, 1, 1, GridBagConstraints.EAST, lst_cnts);
    AwtX.gridBagAdd (this,  1, -1, 1, 1, GridBagConstraints.EAST, lst_tis);
    AwtX.gridBagAdd (this,  1, -1, 1, 1, GridBagConstraints.EAST, lst_ehdv);
    AwtX.gridBagAdd (this,  1, -1, 1, 1, GridBagConstraints.EAST, ni_trigab);
    AwtX.gridBagAdd (this,  1, -1, 1, 1, GridBagConstraints.EAST, ni_trigba);

    // Controls must exist before setMuiInput fills them from vidformat, so this comes last.
    setMuiDisable();
    setMuiInput();

} // KxcdxxformatHitachiPanel

private void
  setMuiDisable()
{
}

private void
  getMuiInput()
{
  // Writes the A=>B count into exsync. Values above 32767 come out negative after the cast and are
  // restored by the 0xffff mask in setMuiInput.
  vidformat.exsync=
  (short) ((RefInt) ni_trigab.getTheVar()).get();

  vidformat.prin=
  (short) ((RefInt)ni_trigba.getTheVar()).get();

  // Only bits 0-9 (0x3FF) can be set, and any higher PRINC bits held before are cleared. For
  // example, divisor 64 (0x280), Negative strobe (0x20) and Continuous (0x2) pack to 0x2A2.
  vidformat.PRINC=
  (short) (
    lst_ehdv.getTheVar().get() |
    lst_bit6.getTheVar().get() |
    lst_strsl.getTheVar().get() |
    lst_trigneg.getTheVar().get() |
    lst_userps.getTheVar().get() |
    lst_exps.getTheVar().get() |
    lst_cnts.getTheVar().get() |
    lst_tis.getTheVar().get() |
    0
  );

}

private void
  setMuiInput()
{
  // The mask turns a negative stored short back into 0..65535.
  ni_trigab.setVar (new RefIntVar (vidformat.exsync & 0xffff));
  ni_trigba.setVar (new RefIntVar (vidformat.prin & 0xffff));

  // Each mask covers exactly the codes of its list. For example, PRINC 0x2A2 shows divisor 64,
  // clock from Horizontal Drive (bit 6 clear) and Negative strobe.
  lst_ehdv.setVar (new RefIntVar (vidformat.PRINC & 0x00000380));
  lst_bit6.setVar (new RefIntVar (vidformat.PRINC & 0x00000040));
  lst_strsl.setVar (new RefIntVar (vidformat.PRINC & 0x00000020));
  lst_trigneg.setVar (new RefIntVar (vidformat.PRINC & 0x00000010));
  lst_userps.setVar (new RefIntVar (vidformat.PRINC & 0x00000008));
  lst_exps.setVar (new RefIntVar (vidformat.PRINC & 0x00000004));
  lst_cnts.setVar (new RefIntVar (vidformat.PRINC & 0x00000002));
  lst_tis.setVar (new RefIntVar (vidformat.PRINC & 0x00000001));
}

public Kxcdxxformat
  getTheVar()
{
  // Same object the controls write into, not a copy.
  return vidformat;
}

public void
  setVar
(
  Kxcdxxformat vidformat
)
{
  // From here on, edits go to the new object; the old one keeps whatever it last held.
  this.vidformat= vidformat;
  setMuiInput();
  setMuiDisable();
}

 synchronized public void
  muiAction
(
  Object source, Object value, Object code
)
{
  // All controls are reread, so source, value and code do not matter; the notifee gets this panel
  // and the edited object.
  getMuiInput();
  setMuiDisable();
  if (notifee != null)

  {
    notifee.muiAction (this, vidformat, null);
  }
}

}
