/*
 * Shows the contents of a Kpxvidstatus record as labelled number and text widgets. The constructor
 * builds every widget, groups them into up to four GridBagLayout boxes stacked in one column, and
 * then calls setMuiInput to copy the record's values into them. setKpxvidstatus swaps in another
 * record and repeats that copy, so the panel reflects whichever record the vidstatus field holds
 * at the last call. The widgets and that field are the only state; setMuiInput depends on every
 * widget already existing, which is why it runs last in the constructor.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class KpxvidstatusPanel
    extends MuiPanel
    implements MuiInputee
{
    /**
     * Stamped H and V counts of the record's time; both are filled from vidstatus.time in
     * setMuiInput.
     */
    MuiNumInput ni_timehcnt;
    MuiNumInput ni_timevcnt;

    /**
     * ni_time holds the stamped time scaled by the tick ratio, and ni_timeticks holds that ratio
     * itself; setMuiInput computes both from the raw tick words.
     */
    MuiNumInput ni_time;
    MuiNumInput ni_timeticks;
    MuiNumInput ni_timefield;

    /**
     * Buffer, state and tracker values; ni_tracker is always created and updated, even when it is
     * not placed in the layout.
     */
    MuiNumInput ni_buffer;
    MuiNumInput ni_stateid;
    MuiNumInput ni_tracker;

    /**
     * One widget per tally counter in the record, each copied straight across by setMuiInput.
     */
    MuiNumInput ni_lostvsync;
    MuiNumInput ni_losthsync;
    MuiNumInput ni_lostfield;
    MuiNumInput ni_lostdata;
    MuiNumInput ni_lostxfer;
    MuiNumInput ni_lostcmnd;
    MuiNumInput ni_lostlink;
    MuiNumInput ni_latexfer;

    /**
     * Horizontal per-event counts taken from vidstatus.h; the eight fields mirror the eight
     * vertical ones below, name for name.
     */
    MuiNumInput ni_hcntsoa;
    MuiNumInput ni_hcnteoa;
    MuiNumInput ni_hcnteoc;
    MuiNumInput ni_hcntsoc;
    MuiNumInput ni_hcntsvb;
    MuiNumInput ni_hcntevb;
    MuiNumInput ni_hcntsvd;
    MuiNumInput ni_hcntevd;


    /**
     * Vertical counterparts of the horizontal counts, taken from vidstatus.v.
     */
    MuiNumInput ni_vcntsoa;
    MuiNumInput ni_vcnteoa;
    MuiNumInput ni_vcnteoc;
    MuiNumInput ni_vcntsoc;
    MuiNumInput ni_vcntsvb;
    MuiNumInput ni_vcntevb;
    MuiNumInput ni_vcntsvd;
    MuiNumInput ni_vcntevd;

    /**
     * Text renderings of the last H and V events, produced through PXVID.toString.
     */
    MuiTextInput txt_hlastevent;
    MuiTextInput txt_vlastevent;

    /**
     * Text renderings of vidstatus.vcntevent and hcntevent, also produced through PXVID.toString.
     */
    MuiTextInput txt_vcntevent;
    MuiTextInput txt_hcntevent;

    /**
     * Tally and value widgets for the 16 general-purpose inputs; the index in each array matches
     * the index in vidstatus.cntgpin and valgpin.
     */
    MuiNumInput[] ni_cntgpin;
    MuiNumInput[] ni_valgpin;

    /**
     * The record currently displayed; it is replaced only by setKpxvidstatus.
     */
    Kpxvidstatus vidstatus;

    //=======================================================================

    public
    KpxvidstatusPanel(Kpxvidstatus vidstatus, boolean debug_flag)
    {
        // Assigned first because setMuiInput at the end of the constructor reads it, so a null
        // record fails there.
        this.vidstatus = vidstatus;

        // Both arrays are sized 16, which is the bound the loops here and in setMuiInput rely on;
        // the record's arrays must hold at least 16 entries.
        ni_cntgpin = new MuiNumInput[16];
        ni_valgpin = new MuiNumInput[16];

        // One phrase source, keyed by this class, is shared by every widget and box label below.
        MoiFrases frases = new MoiFrases(this.getClass());


        // Every integer widget follows the same pattern: a label, a RefIntVar starting at 0, a
        // base-10 long formatter, and the shared width and size arguments.
        ni_timehcnt =
            new MuiNumInput(this, frases, "Stamped: H Count",
                            new RefIntVar(0),
                            new MoiStrLong(10),
                            MuiStyle.intWidth, 11);

        ni_timevcnt =
            new MuiNumInput(this, frases, "Stamped: V Count",
                            new RefIntVar(0),
                            new MoiStrLong(10),
                            MuiStyle.intWidth, 11);

        ni_timefield =
            new MuiNumInput(this, frases, "Stamped: Field",
                            new RefIntVar(0),
                            new MoiStrLong(10),
                            MuiStyle.intWidth, 11);

        // The two time widgets hold doubles, so they take a RefDblVar and an MoiStrDblTime
        // formatter instead of an integer formatter. Apart from the fifth formatter argument (4
        // here, 2 for ni_timeticks), their formatter arguments are identical.
        ni_time =
            new MuiNumInput(this, frases, "Stamped: Time",
                            new RefDblVar(0.0),
                            new MoiStrDblTime(
                                102,
                                3, MuiStyle.intWidth, 15, 4, 4),
                            MuiStyle.intWidth, 11);

        // Shown in the same style as ni_time; setMuiInput feeds it the ratio ticku[0]/ticku[1]
        // divided by 1e6.
        ni_timeticks =
            new MuiNumInput(this, frases, "Time Granularity",
                            new RefDblVar(0.0),
                            new MoiStrDblTime(
                                102,
                                3, MuiStyle.intWidth, 15, 2, 4),
                            MuiStyle.intWidth, 11);

        // The buffer number goes through MoiStrLongOffset, which takes XXAP.guiImageZIndex()
        // alongside the base 10, rather than the plain MoiStrLong used by the other counters.
        ni_buffer =
            new MuiNumInput(this, frases, "Current Buffer",
                            new RefIntVar(0),
                            new MoiStrLongOffset(
                                XXAP.guiImageZIndex(),
                                10),
                            MuiStyle.intWidth, 11);

        ni_stateid =
            new MuiNumInput(this, frases, "Current State ID",
                            new RefIntVar(0),
                            new MoiStrLong(10),
                            MuiStyle.intWidth, 11);

        ni_tracker =
            new MuiNumInput(this, frases, "Current Track ID",
                            new RefIntVar(0),
                            new MoiStrLong(10),
                            MuiStyle.intWidth, 11);

        // Each tally widget is built the same way; in the layout, the vsync, hsync, field and
        // delayed-transfer tallies form one group and the data, transfer, command and link tallies
        // form the other.
        ni_lostvsync =
            new MuiNumInput(this, frases, "No VSYNC Tally",
                            new RefIntVar(0),
                            new MoiStrLong(10),
                            MuiStyle.intWidth, 11);

        ni_losthsync =
            new MuiNumInput(this, frases, "No HSYNC Tally",
                            new RefIntVar(0),
                            new MoiStrLong(10),
                            MuiStyle.intWidth, 11);

        ni_lostfield =
            new MuiNumInput(this, frases, "No Field Tally",
                            new RefIntVar(0),
                            new MoiStrLong(10),
                            MuiStyle.intWidth, 11);

        ni_lostdata =
            new MuiNumInput(this, frases, "Lost Data Tally",
                            new RefIntVar(0),
                            new MoiStrLong(10),
                            MuiStyle.intWidth, 11);

        ni_lostxfer =
            new MuiNumInput(this, frases, "Abort Xfer Tally",
                            new RefIntVar(0),
                            new MoiStrLong(10),
                            MuiStyle.intWidth, 11);

        ni_latexfer =
            new MuiNumInput(this, frases, "Delayed Xfer Tally",
                            new RefIntVar(0),
                            new MoiStrLong(10),
                            MuiStyle.intWidth, 11);

        ni_lostcmnd =
            new MuiNumInput(this, frases, "Lost Cmnd Tally",
                            new RefIntVar(0),
                            new MoiStrLong(10),
                            MuiStyle.intWidth, 11);

        ni_lostlink =
            new MuiNumInput(this, frases, "Lost Link Tally",
                            new RefIntVar(0),
                            new MoiStrLong(10),
                            MuiStyle.intWidth, 11);

        ni_hcntsoa =
            new MuiNumInput(this, frases, "Start H-Active's",
                            new RefIntVar(0),
                            new MoiStrLong(10),
                            MuiStyle.intWidth, 11);

        ni_hcnteoa =
            new MuiNumInput(this, frases, "End H-Active's",
                            new RefIntVar(0),
                            new MoiStrLong(10),
                            MuiStyle.intWidth, 11);

        ni_hcnteoc =
            new MuiNumInput(this, frases, "End H-Capture's",
                            new RefIntVar(0),
                            new MoiStrLong(10),
                            MuiStyle.intWidth, 11);

        ni_hcntsoc =
            new MuiNumInput(this, frases, "Start H-Capture's",
                            new RefIntVar(0),
                            new MoiStrLong(10),
                            MuiStyle.intWidth, 11);

        ni_hcntsvb =
            new MuiNumInput(this, frases, "Start H-Blanking's",
                            new RefIntVar(0),
                            new MoiStrLong(10),
                            MuiStyle.intWidth, 11);

        ni_hcntevb =
            new MuiNumInput(this, frases, "End H-Blanking's",
                            new RefIntVar(0),
                            new MoiStrLong(10),
                            MuiStyle.intWidth, 11);

        ni_hcntsvd =
            new MuiNumInput(this, frases, "Start H-Drive's",
                            new RefIntVar(0),
                            new MoiStrLong(10),
                            MuiStyle.intWidth, 11);

        ni_hcntevd =
            new MuiNumInput(this, frases, "End H-Drive's",
                            new RefIntVar(0),
                            new MoiStrLong(10),
                            MuiStyle.intWidth, 11);

        // The text widgets start from an empty RefStringVar and pass false where the number
        // widgets pass no flag; setMuiInput overwrites the text immediately.
        txt_hlastevent =
            new MuiTextInput(this, frases, "Last H Event",
                             new RefStringVar(""),
                             MuiStyle.intWidth, false, 11);


        ni_vcntsoa =
            new MuiNumInput(this, frases, "Start V-Active's",
                            new RefIntVar(0),
                            new MoiStrLong(10),
                            MuiStyle.intWidth, 11);

        ni_vcnteoa =
            new MuiNumInput(this, frases, "End V-Active's",
                            new RefIntVar(0),
                            new MoiStrLong(10),
                            MuiStyle.intWidth, 11);

        ni_vcnteoc =
            new MuiNumInput(this, frases, "End V-Capture's",
                            new RefIntVar(0),
                            new MoiStrLong(10),
                            MuiStyle.intWidth, 11);

        ni_vcntsoc =
            new MuiNumInput(this, frases, "Start V-Capture's",
                            new RefIntVar(0),
                            new MoiStrLong(10),
                            MuiStyle.intWidth, 11);

        ni_vcntsvb =
            new MuiNumInput(this, frases, "Start V-Blanking's",
                            new RefIntVar(0),
                            new MoiStrLong(10),
                            MuiStyle.intWidth, 11);

        ni_vcntevb =
            new MuiNumInput(this, frases, "End V-Blanking's",
                            new RefIntVar(0),
                            new MoiStrLong(10),
                            MuiStyle.intWidth, 11);

        ni_vcntsvd =
            new MuiNumInput(this, frases, "Start V-Drive's",
                            new RefIntVar(0),
                            new MoiStrLong(10),
                            MuiStyle.intWidth, 11);

        ni_vcntevd =
            new MuiNumInput(this, frases, "End V-Drive's",
                            new RefIntVar(0),
                            new MoiStrLong(10),
                            MuiStyle.intWidth, 11);

        txt_vlastevent =
            new MuiTextInput(this, frases, "Last V Event",
                             new RefStringVar(""),
                             MuiStyle.intWidth, false, 11);


        // These two labels name which event the stamped V and H counts come from; both widgets are
        // placed in boxTime beside the counts.
        txt_vcntevent =
            new MuiTextInput(this, frases, "V Count Derived From",
                             new RefStringVar(""),
                             MuiStyle.intWidth, false, 11);

        txt_hcntevent =
            new MuiTextInput(this, frases, "H Count Derived From",
                             new RefStringVar(""),
                             MuiStyle.intWidth, false, 11);


        // Creates both input widgets for each of the 16 indices in one pass, using the longer
        // constructor form that takes a short label and a longer description, for example "G.P.
        // Input 3" and "G.P. Input 3 Tally".
        for (int i=0; i<16; i++) {
            ni_cntgpin[i] =
                new MuiNumInput(this, frases,
                                "G.P. Input "+i,
                                "G.P. Input "+i+" Tally",
                                new RefIntVar(0), null,
                                new MoiStrLong(10), null,
                                MuiStyle.intWidth, false, 11);

            // The value widget's short label is all spaces, so only the tally column carries the
            // input number, while the description still names the input.
            ni_valgpin[i] =
                new MuiNumInput(this, frases,
                                "            ",
                                "G.P. Input "+i+" Value",
                                new RefIntVar(0), null,
                                new MoiStrLong(10), null,
                                MuiStyle.intWidth, false, 11);
        }

        // The general-purpose box gets column headings first, then one row per input with its
        // tally and value side by side.
        MuiBoxN boxGPIN = new MuiBoxN(frases, 
                                      "G.P. Input/Trigger",
                                      new GridBagLayout());

        AwtX.gridBagAdd(boxGPIN, 0, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER,
                        new MuiLabel(frases, "Tally") );

        AwtX.gridBagAdd(boxGPIN, 1, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER,
                        new MuiLabel(frases, "Value") );

        // Adds the inputs in index order 0 to 15, placing each tally in the position-0 group and
        // each value in the position-1 group.
        for (int i=0; i<16; i++) {
            AwtX.gridBagAdd(boxGPIN, 0, -1, 1, 1, 1.0, 0.0,
                            GridBagConstraints.EAST, ni_cntgpin[i]);

            AwtX.gridBagAdd(boxGPIN, 1, -1, 1, 1, 1.0, 0.0,
                            GridBagConstraints.EAST, ni_valgpin[i] );
        }

        // Time box: every add passes -1 as the third argument, and the second argument splits the
        // widgets into a 0 group (counts, field, time, granularity) and a 1 group (derivation
        // texts, buffer, state ID).
        MuiBoxN boxTime = new MuiBoxN(frases, "", new GridBagLayout());

        AwtX.gridBagAdd(boxTime, 0, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_timehcnt);

        AwtX.gridBagAdd(boxTime, 0, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_timevcnt);

        AwtX.gridBagAdd(boxTime, 1, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, txt_vcntevent);

        AwtX.gridBagAdd(boxTime, 1, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, txt_hcntevent);

        AwtX.gridBagAdd(boxTime, 0, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_timefield);

        AwtX.gridBagAdd(boxTime, 0, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_time);

        AwtX.gridBagAdd(boxTime, 1, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_buffer);

        AwtX.gridBagAdd(boxTime, 1, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_stateid);

        AwtX.gridBagAdd(boxTime, 0, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_timeticks);

        // The tracker widget is placed only when XXAP.okObscureRD() is true; otherwise it still
        // exists and is updated but is not displayed.
        if (XXAP.okObscureRD())
        AwtX.gridBagAdd(boxTime, 1, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_tracker);

        

        // Error-tally box, built in the same pattern as the time box.
        MuiBoxN boxVerr = new MuiBoxN(frases, "", new GridBagLayout());

        AwtX.gridBagAdd(boxVerr, 0, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_lostvsync);

        AwtX.gridBagAdd(boxVerr, 0, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_losthsync);

        AwtX.gridBagAdd(boxVerr, 0, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_lostfield);

        AwtX.gridBagAdd(boxVerr, 1, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_lostdata);

        AwtX.gridBagAdd(boxVerr, 1, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_lostxfer);

        AwtX.gridBagAdd(boxVerr, 1, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_lostcmnd);

        AwtX.gridBagAdd(boxVerr, 1, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_lostlink);

        AwtX.gridBagAdd(boxVerr, 0, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_latexfer);


        // Count box: all eight horizontal counts go in the 0 group and the eight vertical counts
        // in the 1 group, in the same order, so each H row lines up with its V counterpart.
        MuiBoxN boxTime2 = new MuiBoxN(frases, "", new GridBagLayout());

        AwtX.gridBagAdd(boxTime2, 0, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_hcntsoa);

        AwtX.gridBagAdd(boxTime2, 0, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_hcnteoa);

        AwtX.gridBagAdd(boxTime2, 0, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_hcnteoc);

        AwtX.gridBagAdd(boxTime2, 0, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_hcntsoc);

        AwtX.gridBagAdd(boxTime2, 0, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_hcntsvb);

        AwtX.gridBagAdd(boxTime2, 0, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_hcntevb);

        AwtX.gridBagAdd(boxTime2, 0, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_hcntsvd);

        AwtX.gridBagAdd(boxTime2, 0, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_hcntevd);


        AwtX.gridBagAdd(boxTime2, 1, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_vcntsoa);

        AwtX.gridBagAdd(boxTime2, 1, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_vcnteoa);

        AwtX.gridBagAdd(boxTime2, 1, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_vcnteoc);

        AwtX.gridBagAdd(boxTime2, 1, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_vcntsoc);

        AwtX.gridBagAdd(boxTime2, 1, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_vcntsvb);

        AwtX.gridBagAdd(boxTime2, 1, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_vcntevb);

        AwtX.gridBagAdd(boxTime2, 1, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_vcntsvd);

        AwtX.gridBagAdd(boxTime2, 1, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, ni_vcntevd);


        //----------------------------------------------------

        AwtX.gridBagAdd(boxTime2, 0, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, txt_hlastevent);

        // The last-event texts close the count box, H in the 0 group and V in the 1 group, under
        // their respective counts.
        AwtX.gridBagAdd(boxTime2, 1, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, txt_vlastevent);

        // The panel itself switches to GridBagLayout before the boxes are added, because the adds
        // below rely on grid-bag constraints.
        this.swingSetLayout(new GridBagLayout());

        // The boxes stack in one column, each filling horizontally, in the order time, errors,
        // counts, then general-purpose inputs.
        AwtX.gridBagAdd(this, 0, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                        boxTime );

        AwtX.gridBagAdd(this, 0, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                        boxVerr );

        AwtX.gridBagAdd(this, 0, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                        boxTime2 );

        // The general-purpose box is added only when debug_flag is true; its 32 widgets are
        // created and updated either way.
        if (debug_flag)
        AwtX.gridBagAdd(this, 0, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                        boxGPIN );

        // Runs after all widgets exist, since it updates every one of them, including those never
        // added to the layout.
        setMuiInput();
    }

    //=======================================================================

    private void
    setMuiInput()
    {

        // Guards against dividing by zero: with a zero denominator, both time widgets are set to 0
        // instead of being computed.
        if (vidstatus.time.ticku[1] != 0)
        {
            long time;

            // Builds a 64-bit count from two ints: the low word is masked so a negative int counts
            // as unsigned, and the high word is shifted up by 32. Example: ticks[0] = -1 and
            // ticks[1] = 1 give 4294967295 + 4294967296 = 8589934591.
            time = ( ((long)vidstatus.time.ticks[0]) & 0x0ffffffffl) +
                ( ((long)vidstatus.time.ticks[1]) << 32);

            // Both words are read as unsigned before dividing, so the ratio is never negative.
            // Example: ticku[0] = 1000 and ticku[1] = 1 give 1000.0.
            double ticks =
                ((double) (vidstatus.time.ticku[0] & 0x0ffffffffl)) /
                ((double) (vidstatus.time.ticku[1] & 0x0ffffffffl));

            // Time equals count times ratio over 1e6. Example: a count of 5000 with a ratio of
            // 1000.0 gives 5000 × 1000 / 1e6 = 5.0. The granularity widget receives the ratio over
            // 1e6, which is 0.001 here.
            ni_time.updateVar(((double)time)*ticks/1e6);
            ni_timeticks.updateVar(new RefDblVar(ticks/1e6));
        }
        else
        {
            // Without a valid denominator, both time widgets are set to the long 0 rather than to
            // a computed double.
            ni_time.updateVar(0l);
            ni_timeticks.updateVar(0l);
        }

        // The remaining fields are copied one to one from the record; these lines read fields of
        // vidstatus.time, vidstatus.h and vidstatus.v, so those members must be non-null.
        ni_timehcnt.updateVar(vidstatus.time.hcnt);
        ni_timevcnt.updateVar(vidstatus.time.vcnt);
        ni_timefield.updateVar(vidstatus.time.field);
        ni_buffer.updateVar(vidstatus.buffer);
        ni_stateid.updateVar(vidstatus.stateid);
        ni_tracker.updateVar(vidstatus.tracker);

        ni_lostvsync.updateVar(vidstatus.tallylostvsync);
        ni_losthsync.updateVar(vidstatus.tallylosthsync);
        ni_lostfield.updateVar(vidstatus.tallylostfield);
        ni_lostdata.updateVar(vidstatus.tallylostdata);
        ni_lostxfer.updateVar(vidstatus.tallylostxfer);
        ni_latexfer.updateVar(vidstatus.tallylatexfer);
        ni_lostcmnd.updateVar(vidstatus.tallylostcmnd);
        ni_lostlink.updateVar(vidstatus.tallylostlink);

        ni_hcntsoa.updateVar(vidstatus.h.cntsoa);
        ni_hcnteoa.updateVar(vidstatus.h.cnteoa);
        ni_hcnteoc.updateVar(vidstatus.h.cnteoc);
        ni_hcntsoc.updateVar(vidstatus.h.cntsoc);

        ni_hcntsvb.updateVar(vidstatus.h.cntsvb);
        ni_hcntevb.updateVar(vidstatus.h.cntevb);

        ni_hcntsvd.updateVar(vidstatus.h.cntsvd);
        ni_hcntevd.updateVar(vidstatus.h.cntevd);
        
        ni_vcntsoa.updateVar(vidstatus.v.cntsoa);
        ni_vcnteoa.updateVar(vidstatus.v.cnteoa);
        ni_vcnteoc.updateVar(vidstatus.v.cnteoc);
        ni_vcntsoc.updateVar(vidstatus.v.cntsoc);

        ni_vcntsvb.updateVar(vidstatus.v.cntsvb);
        ni_vcntevb.updateVar(vidstatus.v.cntevb);

        ni_vcntsvd.updateVar(vidstatus.v.cntsvd);
        ni_vcntevd.updateVar(vidstatus.v.cntevd);

        // Copies entries 0 to 15 of the record's general-purpose arrays; shorter arrays throw
        // ArrayIndexOutOfBoundsException here.
        for (int i=0; i<16; i++) {
            ni_cntgpin[i].updateVar(vidstatus.cntgpin[i]);
            ni_valgpin[i].updateVar(vidstatus.valgpin[i]);
        }

        // Event codes become text through PXVID.toString before they reach the text widgets.
        txt_hlastevent.updateVar(PXVID.toString(vidstatus.h.lastevent));
        txt_vlastevent.updateVar(PXVID.toString(vidstatus.v.lastevent));

        txt_vcntevent.updateVar(PXVID.toString(vidstatus.vcntevent));
        txt_hcntevent.updateVar(PXVID.toString(vidstatus.hcntevent));
    }

    //=======================================================================

    @Override
    public void
    muiAction(Object source, Object dest, Object value)
    {
    }

    //=======================================================================

    public void
    setKpxvidstatus(Kpxvidstatus vidstatus, int ignore)
    {
        // Replaces the displayed record and refreshes every widget from it at once; the int
        // argument is not read.
        this.vidstatus = vidstatus;

        setMuiInput();
    }

    //=======================================================================

    public Kpxvidstatus
    getTheKpxvidstatus()
    {
        // Returns whichever record was passed most recently, to the constructor or to
        // setKpxvidstatus.
        return vidstatus;
    }

    //=======================================================================

}

//=======================================================================
