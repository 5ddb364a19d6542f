/*
 * Edits a video format's two 16-bit control words, PRINC and PLLMX, plus four counts, with one
 * list or number widget per field. Each list item carries the exact bit pattern of its choice
 * within the word, so getMuiInput ORs the selected values together, and setMuiInput masks the word
 * to pick the matching item. Every widget reports changes to muiAction, which copies all widgets
 * into vidformat, recomputes which multiplexor list is enabled from the new PLLMX, and passes
 * vidformat on to notifee. The panel writes into the Kxcdxxformat object it was given.
 */
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class KxcaxxformatReticonPanel extends MuiPanel implements MuiInputee {
  /**
   * Receives this panel and vidformat after each change; may be null, in which case changes are
   * only stored in vidformat.
   */
  MuiInputee notifee;
  /**
   * The object every control reads from and writes to; set by the constructor and by setVar with a
   * non-null argument.
   */
  Kxcdxxformat vidformat;
  MuiListInput lst_vdrive;
  MuiListInput lst_linescan;
  MuiListInput lst_mck;
  MuiListInput lst_bin;
  MuiListInput lst_divide;
  MuiListInput lst_strs;
  MuiListInput lst_trigneg;
  MuiListInput lst_prin;
  MuiListInput lst_exsync;
  MuiListInput lst_cnts;
  MuiListInput lst_trigger;
  MuiNumInput ni_extsyncnt;
  MuiNumInput ni_prin;
  MuiNumInput ni_clampref;
  MuiNumInput ni_pixelref;
  MuiListInput lst_field;
  MuiListInput lst_vert;
  MuiListInput lst_clamp;
  MuiListInput lst_horz;
  MuiListInput lst_clock;
  MuiListInput lst_mux;
  MuiListInput lst_pixmux;
  MuiListInput lst_vidmux;
  MuiListInput lst_gain;

  public KxcaxxformatReticonPanel(MuiInputee notifee, Kxcdxxformat vidformat) {
    this.notifee= notifee;
    this.vidformat= vidformat;
    // Each control gets half the standard string width; the grid below places them in two groups.
    int halfwidth= MuiStyle.strWidth/2;

    MoiFrases frases= new MoiFrases(getClass());

    // Item values here are PRINC bits that the option sets; values of different lists never share
    // a bit, which is what lets getMuiInput simply OR them.
    lst_vdrive= new MuiListInput (this, new RefIntVar(0), frases,
        "Vertical Sync", halfwidth, true, 0);
    lst_vdrive.addItem(frases, "Mastered", 32768);
    lst_vdrive.addItem(frases, "Slaved", 0);

    lst_linescan= new MuiListInput (this, new RefIntVar(0), frases,
        "Scan Mode", halfwidth, true, 0);
    lst_linescan.addItem(frases, "Line HDIN=1", 4096);
    lst_linescan.addItem(frases, "Area VDIN=1", 0);

    lst_mck= new MuiListInput (this, new RefIntVar(0), frases,
        "Clock to Camera", halfwidth, true, 0);
    lst_mck.addItem(frases, "ICD2053B", 2048);
    lst_mck.addItem(frases, "Internal", 0);

    lst_bin= new MuiListInput (this, new RefIntVar(0), frases,
        "Binning", halfwidth, true, 0);
    lst_bin.addItem(frases, "On", 1024);
    lst_bin.addItem(frases, "Off", 0);

    // Divisor is a 3-bit field under mask 0x380 in steps of 128: choosing 32 stores 384 (0x180),
    // and PRINC&0x380 in setMuiInput yields 384 again to select "32".
    lst_divide= new MuiListInput (this, new RefIntVar(0), frases,
        "Camera Clock Divisor", halfwidth, true, 0);
    lst_divide.addItem(frases, "4", 0);
    lst_divide.addItem(frases, "8", 128);
    lst_divide.addItem(frases, "16", 256);
    lst_divide.addItem(frases, "32", 384);
    lst_divide.addItem(frases, "64", 512);
    lst_divide.addItem(frases, "128", 640);
    lst_divide.addItem(frases, "256", 768);
    lst_divide.addItem(frases, "512", 896);

    lst_strs= new MuiListInput (this, new RefIntVar(0), frases,
        "Strobe Select", halfwidth, true, 0);
    lst_strs.addItem(frases, "Negative", 32);
    lst_strs.addItem(frases, "Positive", 0);

    lst_trigneg= new MuiListInput (this, new RefIntVar(0), frases,
        "Trigger Input Polarity", halfwidth, true, 0);
    lst_trigneg.addItem(frases, "1=>0", 16);
    lst_trigneg.addItem(frases, "0=>1", 0);

    lst_prin= new MuiListInput (this, new RefIntVar(0), frases,
        "PRIN", halfwidth, true, 0);
    lst_prin.addItem(frases, "Driven by PRINC", 8);
    lst_prin.addItem(frases, "Always 1", 0);

    lst_exsync= new MuiListInput (this, new RefIntVar(0), frases,
        "EXSYN", halfwidth, true, 0);
    lst_exsync.addItem(frases, "Driven by EXSYNC", 4);
    lst_exsync.addItem(frases, "Always 0 (not used)", 0);

    lst_cnts= new MuiListInput (this, new RefIntVar(0), frases,
        "EXSYN Operation", halfwidth, true, 0);
    lst_cnts.addItem(frases, "Continuous", 2);
    lst_cnts.addItem(frases, "Single Shot", 0);

    lst_trigger= new MuiListInput (this, new RefIntVar(0), frases,
        "PRIN Loaded", halfwidth, true, 0);
    lst_trigger.addItem(frases, "Trigger Leading Edge", 1);
    lst_trigger.addItem(frases, "FVAL/LVAL", 0);

    // Counts are limited to 0..0xFFFF so they fit the 16-bit short fields they are stored in.
    ni_extsyncnt= new MuiNumInput (this, frases,
        "External Sync Count", null, new RefIntVar(0),
        new MoiConstraintLong(0L, 0x0000FFFFL), new MoiStrLong(10),
      null, halfwidth, -1069547512);

    ni_prin= new MuiNumInput (this, frases,
        "PRIN Duration", null, new RefIntVar(0),
        new MoiConstraintLong(0L, 0x0000FFFFL), new MoiStrLong(10),
      null, halfwidth, -1069547512);

    // From here on, list values are bits of PLLMX rather than PRINC.
    lst_field= new MuiListInput (this, new RefIntVar(0), frases,
        "Field Select", halfwidth, true, 0);
    lst_field.addItem(frases, "Vert Comp Sync", 16384);
    lst_field.addItem(frases, "LM1881", 0);

    lst_vert= new MuiListInput (this, new RefIntVar(0), frases,
        "Vertical Select", halfwidth, true, 0);
    lst_vert.addItem(frases, "DB-37 Vert. Drive", 8192);
    lst_vert.addItem(frases, "LM1881 Vert Drive", 0);

    lst_clamp= new MuiListInput (this, new RefIntVar(0), frases,
        "Clamp Select", halfwidth, true, 0);
    lst_clamp.addItem(frases, "Horizontal Drive", 4096);
    lst_clamp.addItem(frases, "LM1881 Burst", 0);

    lst_horz= new MuiListInput (this, new RefIntVar(0), frases,
        "Horizontal Select", halfwidth, true, 0);
    // Horizontal select is the two-bit field 0xC00; clock select uses 0x300, the multiplexor lists
    // 0x60 and gain 0x18 in the same way.
    lst_horz.addItem(frases, "LM1881 Comp Sync", 3072);
    lst_horz.addItem(frases, "PLL+LM1881 Comp Sync", 2048);
    lst_horz.addItem(frases, "DB-37 TTL Line Enable", 1024);
    lst_horz.addItem(frases, "DB-37 Diff. Line Enable", 0);

    lst_clock= new MuiListInput (this, new RefIntVar(0), frases,
        "Pixel Clock Select", halfwidth, true, 0);
    lst_clock.addItem(frases, "ICD3053", 768);
    lst_clock.addItem(frases, "PLL", 512);
    lst_clock.addItem(frases, "Comparator", 256);
    lst_clock.addItem(frases, "DB-37 Differential", 0);

    lst_mux= new MuiListInput (this, new RefIntVar(0), frases,
        "Multiplexor", halfwidth, true, 0);
    lst_mux.addItem(frases, "Pixel Clocked", 128);
    lst_mux.addItem(frases, "Video Input", 0);

    // Pixel and video multiplexor share bits 0x60 of PLLMX; only the one chosen by lst_mux is read
    // back, and setMuiDisable enables just that one.
    lst_pixmux= new MuiListInput (this, new RefIntVar(0), frases,
        "Pixel Multiplexor", halfwidth, true, 0);
    lst_pixmux.addItem(frases, "Modulo 4", 96);
    lst_pixmux.addItem(frases, "Modulo 3", 64);
    lst_pixmux.addItem(frases, "Modulo 2", 32);
    lst_pixmux.addItem(frases, "Modulo 1", 0);

    lst_vidmux= new MuiListInput (this, new RefIntVar(0), frases,
        "Video Multiplexor", halfwidth, true, 0);
    lst_vidmux.addItem(frases, "Video Input 3", 96);
    lst_vidmux.addItem(frases, "Video Input 2", 64);
    lst_vidmux.addItem(frases, "Video Input 1", 32);
    lst_vidmux.addItem(frases, "Video Input 0", 0);

    lst_gain= new MuiListInput (this, new RefIntVar(0), frases,
        "Video Gain", halfwidth, true, 0);
    lst_gain.addItem(frases, "4.00", 24);
    lst_gain.addItem(frases, "3.90", 16);
    lst_gain.addItem(frases, "3.80", 8);
    lst_gain.addItem(frases, "3.65", 0);

    // References are limited to 0..4095 and formatted with radix argument 16, where the counts use
    // 10.
    ni_clampref= new MuiNumInput (this, frases,
        "Clamp Reference", null, new RefIntVar(0),
      new MoiConstraintLong(0L, 4095L), new MoiStrLong(16, true),
      null, halfwidth, -1069547512);

    ni_pixelref= new MuiNumInput (this, frases,
        "Pixel Clock Reference", null, new RefIntVar(0),
      new MoiConstraintLong(0L, 4095L), new MoiStrLong(16, true),
      null, halfwidth, -1069547512);

    // PRINC controls and the two counts are added with x=0; the divisor, the PLLMX controls and
    // the two references with x=1.
    swingSetLayout(new GridBagLayout());
    AwtX.gridBagAdd(this, 0,-1, 1,1, GridBagConstraints.EAST, lst_vdrive);
    AwtX.gridBagAdd(this, 0,-1, 1,1, GridBagConstraints.EAST, lst_linescan);
    AwtX.gridBagAdd(this, 0,-1, 1,1, GridBagConstraints.EAST, lst_mck);
    AwtX.gridBagAdd(this, 0,-1, 1,1, GridBagConstraints.EAST, lst_bin);
    AwtX.gridBagAdd(this, 0,-1, 1,1, GridBagConstraints.EAST, lst_strs);
    AwtX.gridBagAdd(this, 0,-1, 1,1, GridBagConstraints.EAST, lst_trigneg);
    AwtX.gridBagAdd(this, 0,-1, 1,1, GridBagConstraints.EAST, lst_prin);
    AwtX.gridBagAdd(this, 0,-1, 1,1, GridBagConstraints.EAST, lst_exsync);
    AwtX.gridBagAdd(this, 0,-1, 1,1, GridBagConstraints.EAST, lst_cnts);
    AwtX.gridBagAdd(this, 0,-1, 1,1, GridBagConstraints.EAST, lst_trigger);
    AwtX.gridBagAdd(this, 0,-1, 1,1, GridBagConstraints.EAST, ni_extsyncnt);
    AwtX.gridBagAdd(this, 0,-1, 1,1, GridBagConstraints.EAST, ni_prin);

    AwtX.gridBagAdd(this, 1,-1, 1,1, GridBagConstraints.EAST, lst_divide);
    AwtX.gridBagAdd(this, 1,-1, 1,1, GridBagConstraints.EAST, lst_field);
    AwtX.gridBagAdd(this, 1,-1, 1,1, GridBagConstraints.EAST, lst_vert);
    AwtX.gridBagAdd(this, 1,-1, 1,1, GridBagConstraints.EAST, lst_clamp);
    AwtX.gridBagAdd(this, 1,-1, 1,1, GridBagConstraints.EAST, lst_horz);
    AwtX.gridBagAdd(this, 1,-1, 1,1, GridBagConstraints.EAST, lst_clock);
    AwtX.gridBagAdd(this, 1,-1, 1,1, GridBagConstraints.EAST, lst_mux);
    AwtX.gridBagAdd(this, 1,-1, 1,1, GridBagConstraints.EAST, lst_pixmux);
    AwtX.gridBagAdd(this, 1,-1, 1,1, GridBagConstraints.EAST, lst_vidmux);
    AwtX.gridBagAdd(this, 1,-1, 1,1, GridBagConstraints.EAST, lst_gain);
    AwtX.gridBagAdd(this, 1,-1, 1,1, GridBagConstraints.EAST, ni_clampref);
    AwtX.gridBagAdd(this, 1,-1, 1,1, GridBagConstraints.EAST, ni_pixelref);

    // Enable state is read from vidformat.PLLMX directly, so it does not need the widgets loaded
    // first.
    setMuiDisable();
    setMuiInput();
  }

  /**
   * Uses bit 0x80 of the stored PLLMX, not lst_mux itself, so widget values must be stored before
   * calling this, as muiAction does.
   */
  private void setMuiDisable() {
    // Pixel multiplexor applies when pixel clocked, video multiplexor otherwise
    lst_pixmux.setActive((vidformat.PLLMX&0x80)!=0, 0);
    lst_vidmux.setActive((vidformat.PLLMX&0x80)==0, 0);
  }

  /**
   * Overwrites PRINC and PLLMX whole: bits no list covers (PRINC 0x4000, 0x2000, 0x40; PLLMX
   * 0x8000 and 0x7) come out zero.
   */
  private void getMuiInput() {
    // The short cast keeps the low 16 bits, so a count of 40000 is stored as -25536 and returns as
    // 40000 through the &0xFFFF in setMuiInput.
    vidformat.exsync= (short)(((RefInt)ni_extsyncnt.getTheVar()).get());
    vidformat.prin= (short)(((RefInt)ni_prin.getTheVar()).get());
    // 0x8000 from lst_vdrive lands in the sign bit of the short.
    vidformat.PRINC= (short)(
          lst_vdrive.getTheVar().get()
        | lst_linescan.getTheVar().get()
        | lst_mck.getTheVar().get()
        | lst_bin.getTheVar().get()
        | lst_divide.getTheVar().get()
        | lst_strs.getTheVar().get()
        | lst_trigneg.getTheVar().get()
        | lst_prin.getTheVar().get()
        | lst_exsync.getTheVar().get()
        | lst_cnts.getTheVar().get()
        | lst_trigger.getTheVar().get()
        );  // PRINC
    // Only the multiplexor list matching lst_mux contributes bits 0x60: Pixel Clocked (128) with
    // Modulo 3 (64) adds 0xC0, and the other list's setting is dropped.
    vidformat.PLLMX= (short)(
          lst_field.getTheVar().get()
        | lst_vert.getTheVar().get()
        | lst_clamp.getTheVar().get()
        | lst_horz.getTheVar().get()
        | lst_clock.getTheVar().get()
        | lst_mux.getTheVar().get()
        | (lst_mux.getTheVar().get()!=0?lst_pixmux:lst_vidmux).getTheVar().get()
        | lst_gain.getTheVar().get()
        );  // PLLMX
    vidformat.pixelclkreference= (short)(((RefInt)ni_pixelref.getTheVar()).get());
    vidformat.clampreference= (short)(((RefInt)ni_clampref.getTheVar()).get());
  }

  /**
   * Each mask isolates one field, so the masked value equals one of that list's item values.
   */
  private void setMuiInput() {
    // &0xFFFF undoes the sign extension of the short fields, giving 0..65535.
    ni_extsyncnt.setVar(new RefIntVar(vidformat.exsync&0xFFFF));
    ni_prin.setVar(new RefIntVar(vidformat.prin&0xFFFF));
    ni_pixelref.setVar(new RefIntVar(vidformat.pixelclkreference&0xFFFF));
    ni_clampref.setVar(new RefIntVar(vidformat.clampreference&0xFFFF));

    // On a negative PRINC, &0x8000 still yields 32768, the Mastered item value.
    lst_vdrive.setVar(new RefIntVar(vidformat.PRINC&0x8000));
    lst_linescan.setVar(new RefIntVar(vidformat.PRINC&0x1000));
    lst_mck.setVar(new RefIntVar(vidformat.PRINC&0x800));
    lst_bin.setVar(new RefIntVar(vidformat.PRINC&0x400));
    lst_divide.setVar(new RefIntVar(vidformat.PRINC&0x380));
    lst_strs.setVar(new RefIntVar(vidformat.PRINC&0x20));
    lst_trigneg.setVar(new RefIntVar(vidformat.PRINC&0x10));
    lst_prin.setVar(new RefIntVar(vidformat.PRINC&8));
    lst_exsync.setVar(new RefIntVar(vidformat.PRINC&4));
    lst_cnts.setVar(new RefIntVar(vidformat.PRINC&2));
    lst_trigger.setVar(new RefIntVar(vidformat.PRINC&1));
    lst_field.setVar(new RefIntVar(vidformat.PLLMX&0x4000));
    lst_vert.setVar(new RefIntVar(vidformat.PLLMX&0x2000));
    lst_clamp.setVar(new RefIntVar(vidformat.PLLMX&0x1000));
    lst_horz.setVar(new RefIntVar(vidformat.PLLMX&0xC00));
    lst_clock.setVar(new RefIntVar(vidformat.PLLMX&0x300));
    lst_mux.setVar(new RefIntVar(vidformat.PLLMX&0x80));
    // Both multiplexor lists load the same bits; the mux bit decides which one is read back.
    lst_pixmux.setVar(new RefIntVar(vidformat.PLLMX&0x60));
    lst_vidmux.setVar(new RefIntVar(vidformat.PLLMX&0x60));
    lst_gain.setVar(new RefIntVar(vidformat.PLLMX&0x18));
  }

  public Kxcdxxformat getTheVar() {return vidformat;}

  /**
   * A null argument keeps the current object but still refreshes the widgets from it.
   */
  public void setVar(Kxcdxxformat theVar) {
    if (theVar != null) {
      vidformat= theVar;
    }
    setMuiInput();
    setMuiDisable();
}

  /**
   * Called by any widget on change, ignoring its arguments; all widgets are reread, not just the
   * changed one, and being synchronized keeps concurrent calls from interleaving their writes.
   */
  public synchronized void muiAction(Object src, Object obj, Object val) {
    getMuiInput();
    setMuiDisable();
    if (notifee != null) {
      notifee.muiAction(this, vidformat, null);
    }
  }
}
