/*
 * Extends the common format panel with an SDRAM clock frequency and a test pattern switch, added
 * after the inherited controls. Each override handles its own two fields and then calls the
 * superclass version, so the inherited fields load and store as before.
 */
import java.awt.GridBagConstraints;
class Kxccl3sdformatPanel extends KxcdxxformatPanel implements MuiInputee {
  MuiNumInput ni_sdclkfreq;
  MuiListInput lst_testpattern;

  public Kxccl3sdformatPanel(MuiInputee notifee, Kxcdxxformat vidformat, int units) {
    super(notifee, vidformat, units);

    MoiFrases frases= new MoiFrases(getClass());

    ni_sdclkfreq= new MuiNumInput (this, frases,
        "SDRAM Clock Frequency", null, new RefDblVar(0.0),
        new MoiConstraintDblFreq(0.0, 1000.0), new MoiStrDblFreq(
          102
          , 3, MuiStyle.strWidth
          , 0x100001, 0x100000, 0x100000
          ),
      null, MuiStyle.strWidth,
      -1069547512);

    lst_testpattern= new MuiListInput (this, new RefIntVar(0), frases,
        "Test Pattern", MuiStyle.strWidth, true, 0);
    lst_testpattern.addItem(frases, "Off", 0);
    lst_testpattern.addItem(frases, "On", 0x20000);

    AwtX.gridBagAdd(this, 0,-1, 1,1, GridBagConstraints.EAST, ni_sdclkfreq);
    AwtX.gridBagAdd(this, 0,-1, 1,1, GridBagConstraints.EAST, lst_testpattern);

    setMuiDisable();
    setMuiInput();
  }

  void setMuiDisable() {
	super.setMuiDisable();
  }

  void getMuiInput(Object src) {
    // Stored as the two-element ratio that setMuiInput divides back into a frequency.
    vidformat.sdclkfreq= IntX.doubleToRatio(
          ((RefDbl)ni_sdclkfreq.getTheVar()).get(), (1<<25), 0);
    // This sets only the test pattern bit of the SDIET word from the list, keeping the other bits.
    vidformat.SDIET= (vidformat.SDIET & ~0x20000) | lst_testpattern.getTheVar().get();
	super.getMuiInput(src);
  }

  void setMuiInput() {
    // Called from the superclass constructor before the fields exist
    if (ni_sdclkfreq != null) {
      // A zero denominator shows 0.0 instead of dividing by zero.
      ni_sdclkfreq.setVar(new RefDblVar(
            vidformat.sdclkfreq[1] != 0
            ?(1.0*vidformat.sdclkfreq[0])/vidformat.sdclkfreq[1]
            : 0.0));
      // Items are 0 and 0x20000, so masking SDIET with that bit selects Off or On.
      lst_testpattern.setVar(new RefIntVar(vidformat.SDIET&0x20000));
    }
	super.setMuiInput();
  }

  public Kxcdxxformat getTheVar() {return vidformat;}

  public void setVar(Kxcdxxformat theVar) {
    vidformat= theVar;
    setMuiInput();
    setMuiDisable();
  }
}
