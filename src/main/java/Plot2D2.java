/*
 * Builds and runs the control panels for a two-dimensional plot of image data. The constructor
 * creates every color picker, toggle, number, text, choice and file input, binds each to the
 * shared parameter set parms, and groups them into ten panels that getPanel and getPanelLabel hand
 * out by index. User changes arrive in muiAction, which copies widget values into parms through
 * getMuiInput. It then recomputes the probe readout, descriptive statistics, outlier statistics
 * and coordinate texts, and repaints the canvas. New data arrives through setData, which can keep
 * a newest-first history of reference-counted data records for trend display and then runs the
 * same refresh sequence.
 */
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.GridBagConstraints;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Passes itself as the owner of every widget it creates, so all widget events come back to
 * muiAction. As a PlotGenerator it also supplies plot images and reference-counted data to other
 * callers.
 */
class Plot2D2 implements MuiInputee, PlotGenerator {

   /**
    * When true, the labels switch to "Non Zero" and frequency variants, the CRC inputs are left
    * off the stats panel, the CRC computation is skipped, and the library statistics calls get
    * mode 3 (or 1) instead of 0.
    */
   boolean dataistabulated;
   /**
    * Owner window, passed on to the canvas and to the reference file inputs.
    */
   MuiWindow parent;
   /**
    * Canvas that draws the plot. muiAction sets its mouse mode when a panel is the event source,
    * and its click-and-drag results come back to muiAction with the canvas as source.
    */
   Plot2D2Canvas can_plot;
   ModePanel pan_mode;
   ColorPanel pan_color;
   AxisPanel pan_axis;
   LabelPanel pan_label;
   RefPanel pan_ref;
   StatsPanel pan_stats;
   RefStatsPanel pan_refstats;
   ProbePanel pan_probe;
   TrendsPanel pan_trends;
   MinMaxPanel pan_minmax;

   /**
    * Each picker takes its starting color from the matching parms attribute. pck_atrbref holds one
    * picker for each of references A, B and C, in the same order as referencedata and
    * fi_reference.
    */
   PickColor
      pck_atrbtitle,
      pck_atrbback,
      pck_atrbplotback,
      pck_atrbaxis,
      pck_atrblabel,
      pck_atrbreticle,
      pck_atrbprobe,
      pck_atrbstatwind,
      pck_atrbref[] = new PickColor[3];
   /**
    * One picker per data component, four in all. setDisable turns on only as many as the image has
    * components, and only while automatic data color is off.
    */
   PickColor pck_atrbdata[] = new PickColor[4];
   /**
    * The ni_stat and ni_bndstat fields only display results written by setStats and
    * setBoundedStats. ni_probevalue holds a low/high pair for each of up to four components: the
    * even entries hold the low value, the odd entries the high value.
    */
   MuiNumInput
      ni_reticle,
      ni_absticks,
      ni_ordticks,
      ni_statN,
      ni_statMean,
      ni_statRMS,
      ni_statLow,
      ni_statHigh,
      ni_statStdDev,
      ni_statCRC16,
      ni_statCRC32,
      ni_statLowFreq,
      ni_statHighFreq,
      ni_statAbscMaxOrd,
      ni_statNAbscMaxOrd,
      ni_bndstatN,
      ni_bndstatMean,
      ni_bndstatLow,
      ni_bndstatHigh,
      ni_bndstatStdDev,
      ni_statSNR,
      ni_statCTF,
      ni_statSHA256,
      ni_probepos,
      ni_ordMinForced,
      ni_ordMaxForced,
      ni_absMinForcedPos,
      ni_absMaxForcedPos,
      ni_probevalue[] = new MuiNumInput[8];
   /**
    * The three click-and-drag toggles (on_probeCD, on_minmaxCD, on_statwindCD) are created only
    * when the customization check in the constructor passes. Otherwise they stay null, and every
    * reader and panel tests them for null first.
    */
   MuiOnInput
      on_reticle,
      on_absticks,
      on_ordticks,
      on_probe,
      on_statwind,
      on_trendsShow,
      on_colorinvert,
      on_atrbdataauto,
      on_probeCD,
      on_minmaxCD,
      on_statwindCD,
      on_statCRC16,
      on_statCRC32,
      on_statSHA256,
      on_axnameForce;
   /**
    * Text fields that show coordinates or legends. The coordinate fields get their text from
    * setAbsForced, readProbe and setStatsWind rather than from the user.
    */
   MuiTextInput
      txt_probeabs,
      txt_statwindabslo,
      txt_statwindabshi,
      txt_ordaxname,
      txt_absaxname,
      txt_absMinForcedAbs,
      txt_absMaxForcedAbs;
   /**
    * Choice inputs whose values are stored in parms as character codes, with 0 for the default or
    * off choice.
    */
   MuiDoxInput
      dox_graphtype,
      dox_graphtypeN,
      dox_statsmode,
      dox_bndstatsmode2,
      dox_trendsHistSlct,
      dox_scale;
   /**
    * Outlier reference mode. Each item value comes from IntX.CC with two characters, and
    * setBoundedStats reads the first as mode >> 8 and the second as mode & 0xff.
    */
   MuiListInput lst_bndstatsmode;
   /**
    * File inputs for references A, B and C. A successful load fills the matching referencedata
    * entry.
    */
   MuiFileInput fi_reference[] = new MuiFileInput[3];
   /**
    * Shows either dox_graphtype or dox_graphtypeN. setDisable picks "N" when the image window has
    * more than one row.
    */
   MuiFlip flp_graphtype;

   /**
    * Nonzero values let the user set the ordinate or abscissa edges. Otherwise setOrdNotForced and
    * setAbsNotForced keep the edges on the data's own range.
    */
   MuiOnInput
      on_ordMinMaxForce,
      on_absMinMaxForce;
   MuiNumInput
      ni_statwindposlo,
      ni_statwindposhi,
      ni_windweight,
      ni_trendsHistUpd,
      ni_trendsHistSec,
      ni_trendsFadeRate;
   /**
    * Statistics record field of the same type as statsaccum.
    */
   Jpxip8stats0 stats;
   /**
    * Running totals for cumulative stats mode ('a'). setStats replaces it with a fresh record
    * whenever stats run in any other non-off mode, so returning to cumulative starts the totals
    * over.
    */
   Jpxip8stats0 statsaccum = new Jpxip8stats0();



   /**
    * Working parameters. The constructor starts from the keeper copy, and each getMuiInput call
    * stores the updated set back with setKeeper.
    */
   Plot2D2Parms parms;
   /**
    * Current data record, replaced by setData. The refresh methods check plotdata.image for null
    * before using it.
    */
   Plot2D2Data plotdata = new Plot2D2Data();
   /**
    * Loaded reference values for A, B and C. An entry is null when no file is loaded or the load
    * failed. setBoundedStats uses entry 0 as the low threshold and entry 1 as the high threshold.
    */
   float referencedata[][] = {
      null, null, null
   };

   /**
    * Data history, newest at index 0. Each entry holds one use taken with incuse and released with
    * decuse on removal. Code that changes the vector synchronizes on it.
    */
   Vector plot2d2data = new Vector();

   /**
    * Widgets must exist before the refresh calls and the panels, because both read these fields.
    * The canvas is also created before the panels.
    */
   public Plot2D2(MuiWindow parent, boolean dataistabulated) {
      // Phrase source keyed by this class. Every widget takes its label text through it.
      MoiFrases frases = new MoiFrases(this.getClass());
      this.dataistabulated = dataistabulated;
      this.parent = parent;

      // These resets run on every construction, whatever the keeper held: automatic ticks, linear
      // scale, default legends, probe and stats window off, and data-derived min and max.
      parms = Plot2D2Parms.getKeeperCopy();
      parms.ordaxtickModauto = 1;
      parms.absaxtickModauto = 1;
      parms.ordscale = 0;
      parms.axnameForce = 0;
      parms.probeon = 0;
      parms.statwindon = 0;
      parms.ordMinMaxForce = 0;
      parms.absMinMaxForce = 0;


      // getMuiInput reads the pickers back into parms, so a color chosen here reaches the plot
      // only after the next input event.
      pck_atrbtitle = new PickColor(this, frases, "Title", null, parms.atrbtitle, true, 32);
      pck_atrbback = new PickColor(this, frases, "Border", null, parms.atrbback, true, 32);
      pck_atrbplotback = new PickColor(this, frases, "Background", null, parms.atrbplotback, true, 32);
      pck_atrbaxis = new PickColor(this, frases, "Axis", null, parms.atrbaxis, true, 32);
      pck_atrblabel = new PickColor(this, frases, "Label", null, parms.atrblabel, true, 32);
      pck_atrbreticle = new PickColor(this, frases, "Reticle", null, parms.atrbreticle, true, 32);
      pck_atrbprobe = new PickColor(this, frases, "Probe", null, parms.atrbprobe, true, 32);
      pck_atrbstatwind = new PickColor(this, frases, "Stats Window", null, parms.atrbstatwind, true, 32);
      pck_atrbdata[0] = new PickColor(this, frases, "Data 1", null, parms.atrbdata[0], true, 32);
      pck_atrbdata[1] = new PickColor(this, frases, "Data 2", null, parms.atrbdata[1], true, 32);
      pck_atrbdata[2] = new PickColor(this, frases, "Data 3", null, parms.atrbdata[2], true, 32);
      pck_atrbdata[3] = new PickColor(this, frases, "Data 4", null, parms.atrbdata[3], true, 32);
      pck_atrbref[0] = new PickColor(this, frases, "Reference A", null, parms.atrbreference[0], true, 32);
      pck_atrbref[1] = new PickColor(this, frases, "Reference B", null, parms.atrbreference[1], true, 32);
      pck_atrbref[2] = new PickColor(this, frases, "Reference C", null, parms.atrbreference[2], true, 32);
      // When nonzero, setDisable leaves all four data color pickers inactive.
      on_atrbdataauto = new MuiOnInput(this, new RefIntVar(parms.atrbdataauto), -1, 1, frases, "Data Color: Auto", true, true, 48);
      // Items store 0 for Line and the characters 'L', 's', 'f', 'F' for the others, and
      // getMuiInput copies the chosen value into parms.plotgraphtype.
      dox_graphtype = new MuiDoxInput(this, new RefIntVar(parms.plotgraphtype), -1, true, 48);
      dox_graphtype.addItem(frases, "Line", 0, true);
      dox_graphtype.addItem(frases, "Line/Step", 'L', true);
      dox_graphtype.addItem(frases, "Scatter", 's', true);
      dox_graphtype.addItem(frases, "Fill", 'f', true);
      dox_graphtype.addItem(frases, "Fill/Step", 'F', true);
      // Same choices as dox_graphtype, kept separately in parms.plotgraphtypeN for images with
      // more than one row.
      dox_graphtypeN = new MuiDoxInput(this, new RefIntVar(parms.plotgraphtypeN), -1, true, 48);
      dox_graphtypeN.addItem(frases, "Line", 0, true);
      dox_graphtypeN.addItem(frases, "Line/Step", 'L', true);
      dox_graphtypeN.addItem(frases, "Scatter", 's', true);
      dox_graphtypeN.addItem(frases, "Fill", 'f', true);
      dox_graphtypeN.addItem(frases, "Fill/Step", 'F', true);
      // The flip keys "1" and "N" are the names setDisable uses to switch between the two
      // choosers.
      flp_graphtype = new MuiFlip();
      flp_graphtype.addFlip("1", dox_graphtype);
      flp_graphtype.addFlip("N", dox_graphtypeN);


      // When the check fails, the three click-and-drag permissions are forced on in parms and
      // their toggles are not created. The panels then show hint labels in their place.
      if (XXAP.okCustomized("user@customer.example")) {
         on_probeCD = new MuiOnInput(this, new RefIntVar(parms.probeCD), -1, 1, frases, "Allow Click & Drag", "Probe: Allow Click & Drag", true, true, 48);
         on_minmaxCD = new MuiOnInput(this, new RefIntVar(parms.minmaxCD), -1, 1, frases, "Allow Click & Drag", "Min&Max: Allow Click & Drag", true, true, 48);
         on_statwindCD = new MuiOnInput(this, new RefIntVar(parms.statwindCD), -1, 1, frases, "Allow Click & Drag", "Stats Window: Allow Click & Drag", true, true, 48);
      } else {
         parms.probeCD = parms.minmaxCD = parms.statwindCD = 1;
      }

      on_reticle = new MuiOnInput(this, new RefIntVar(parms.axreticleon), -1, 1, frases, "Reticle", true, true, 48);
      on_colorinvert = new MuiOnInput(this, new RefIntVar(parms.colorinvert), -1, 1, frases, "Complement Colors", true, true, 48);
      // The constraint keeps the spacing at 1 or more, so the reticle spacing is never zero.
      ni_reticle = new MuiNumInput(this, frases, "Reticle Dot Spacing", null, new RefIntVar(parms.axreticle), new MoiConstraintLong(1, 0x7fffffff), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 0x410020);

      // The legend text fields are active only while parms.axnameForce is nonzero, as set by
      // on_axnameForce.
      txt_ordaxname = new MuiTextInput(this, frases, "Ordinate Legend", new RefStringVar(parms.ordaxnameForced), MuiStyle.intWidth, true, 32);
      txt_absaxname = new MuiTextInput(this, frases, "Abscissa Legend", new RefStringVar(parms.absaxnameForced), MuiStyle.intWidth, true, 32);
      on_axnameForce = new MuiOnInput(this, new RefIntVar(parms.axnameForce), -1, 1, frases, "Legends: Default", false, true, 48);

      on_ordMinMaxForce = new MuiOnInput(this, new RefIntVar(parms.ordMinMaxForce), -1, 1, frases, "Ord. Min&Max: Default", false, true, 48);
      on_absMinMaxForce = new MuiOnInput(this, new RefIntVar(parms.absMinMaxForce), -1, 1, frases, "Abs. Min&Max: Default", false, true, 48);

      // When a tick toggle is nonzero (automatic), setDisable turns off its spacing field. The
      // ordinate toggle is also turned off under log scale.
      on_absticks = new MuiOnInput(this, new RefIntVar(parms.absaxtickModauto), -1, 1, frases, "Abscissa Ticks: Auto", true, true, 48);
      on_ordticks = new MuiOnInput(this, new RefIntVar(parms.ordaxtickModauto), -1, 1, frases, "Ordinate Ticks: Auto", true, true, 48);
      ni_absticks = new MuiNumInput(this, frases, "Abscissa Tick Spacing", null, new RefIntVar(parms.absaxtickModulus), new MoiConstraintLong(1, 0x7fffffff), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 0x410020);
      ni_ordticks = new MuiNumInput(this, frases, "Ordinate Tick Spacing", null, new RefIntVar(parms.ordaxtickModulus), new MoiConstraintLong(1, 0x7fffffff), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 0x410020);

      // Value 0 means linear and 'l' means log. Any nonzero value disables the ordinate tick
      // controls.
      dox_scale = new MuiDoxInput(this, new RefIntVar(parms.ordscale), -1, true, 48);
      dox_scale.addItem(frases, "Linear Scale", 0, true);
      dox_scale.addItem(frases, "Log Scale", 'l', true);

      // 'c' shows stats for the current data only, 'a' adds each update into statsaccum, and 0
      // makes setStats zero every field.
      dox_statsmode = new MuiDoxInput(this, new RefIntVar(parms.statsmode), -1, true, 48);
      dox_statsmode.addItem(frases, "Current", "Stats Current", 'c', true);
      dox_statsmode.addItem(frases, "Cumulative", "Stats Cumulative", 'a', true);
      dox_statsmode.addItem(frases, "Off", "Stats Off", 0, true);
      // A flint variable holds either a long or a double, so integer data shows without decimals
      // and real data with two.
      ni_statN = new MuiNumInput(this, frases, "Samples, N", new RefFlintVar(0L), new MoiStrFlint(new MoiStrLong(10), new MoiStrDbl('f', 2, MuiStyle.intWidth)), MuiStyle.intWidth, 0x23);
      ni_statN.setTip(frases, "The number of data values.");
      ni_statHigh = new MuiNumInput(this, frases, dataistabulated ? "High Non Zero" : "High Value", new RefFlintVar(0L), new MoiStrFlint(new MoiStrLong(10), new MoiStrDbl('f', 2, MuiStyle.intWidth)), MuiStyle.intWidth, 0x23);
      ni_statHigh.setTip(frases, "The largest data value.");
      ni_statLow = new MuiNumInput(this, frases, dataistabulated ? "Low Non Zero" : "Low Value", new RefFlintVar(0L), new MoiStrFlint(new MoiStrLong(10), new MoiStrDbl('f', 2, MuiStyle.intWidth)), MuiStyle.intWidth, 0x23);
      ni_statLow.setTip(frases, "The smallest data value.");
      ni_statMean = new MuiNumInput(this, frases, "Mean Value", new RefDblVar(0.0), new MoiStrDbl('f', 2, MuiStyle.intWidth), MuiStyle.intWidth, 0x23);
      ni_statMean.setTip(frases, "The average of data.");
      ni_statRMS = new MuiNumInput(this, frases, "R.M.S. Value", new RefDblVar(0.0), new MoiStrDbl('f', 2, MuiStyle.intWidth), MuiStyle.intWidth, 0x23);
      ni_statRMS.setTip(frases, "The root mean square of data.");
      ni_statStdDev = new MuiNumInput(this, frases, "Std. Dev.", new RefDblVar(0.0), new MoiStrDbl('f', 2, MuiStyle.intWidth), MuiStyle.intWidth, 0x23);
      ni_statStdDev.setTip(frases, "The standard deviation of data.");
      ni_statSNR = new MuiNumInput(this, frases, "S.N.R.", new RefDblVar(0.0), new MoiStrDbl('f', 2, MuiStyle.intWidth), MuiStyle.intWidth, 0x23);
      ni_statSNR.setTip(frases, "The signal to noise ratio of data.");
      ni_statCTF = new MuiNumInput(this, frases, "C.T.F.", new RefDblVar(0.0), new MoiStrDbl('f', 2, MuiStyle.intWidth), MuiStyle.intWidth, 0x23);
      ni_statCTF.setTip(frases, "The contrast transfer function of data.");
      // Shown in hexadecimal with the display masked to 16 bits. setStats fills it only for
      // non-tabulated data with useCRC16 on.
      ni_statCRC16 = new MuiNumInput(this, frases, "CRC-16", new RefLongVar(0), new MoiStrLong(16, 0xFFFFL, true), MuiStyle.intWidth, 0x23);
      ni_statCRC16.setTip(frases, "Applying polynomial x^16 + x^15 + x^2 + 1 to data.");
      // Same as CRC-16, but masked to 32 bits and gated by useCRC32.
      ni_statCRC32 = new MuiNumInput(this, frases, "CRC-32", new RefLongVar(0), new MoiStrLong(16, 0xFFFFFFFFL, true), MuiStyle.intWidth, 0x23);
      ni_statCRC32.setTip(frases, "Applying polynomial x^32"
                          + "+x^26+x^23+x^22+x^16+x^12+x^11+x^10+x^8+x^7+x^5+x^4+x^2+x^1+x^0"
                          + " to data.");
      // Displays the string setStats stores through a text-hex formatter.
      ni_statSHA256 = new MuiNumInput(this, frases, "SHA-256", new RefStringVar(""), new MoiStrTextHex(3, 'b'), MuiStyle.intWidth, 0x23);
      ni_statSHA256.setTip(frases, "Applying Secure Hash Function SHA-256 to data.");

      // The three toggles write parms.useCRC16, useCRC32 and useSHA256. setStats reads the CRC
      // flags, and only for non-tabulated data.
      on_statCRC16 = new MuiOnInput(this, new RefIntVar(parms.useCRC16), -1, 1, frases, "", "Use CRC16", true, true, 48);
      on_statCRC32 = new MuiOnInput(this, new RefIntVar(parms.useCRC32), -1, 1, frases, "", "Use CRC32", true, true, 48);
      on_statSHA256 = new MuiOnInput(this, new RefIntVar(parms.useSHA256), -1, 1, frases, "", "Use SHA256", true, true, 48);



      // Filled from stats3.meanAbscMaxOrd. Per the tip, it is the mean of the abscissas where the
      // largest value occurs.
      ni_statAbscMaxOrd = new MuiNumInput(this, frases, dataistabulated ? "Abs. @ High Freq" : "Abs. @ High Value", new RefFlintVar(0L),
                                          new MoiStrFlint(new MoiStrLong(10), new MoiStrDbl('f', 2, MuiStyle.intWidth)), MuiStyle.intWidth, 0x23);
      ni_statAbscMaxOrd.setTip(frases, "Abscissa coordinate at which the largest data value occurs,"
                               + " or the mean of the multiple coordinates at which the largest data value occurs.");
      ni_statNAbscMaxOrd = new MuiNumInput(this, frases, dataistabulated ? "N Abs. @ High Freq" : "N Abs. @ High Value", new RefFlintVar(0L),
                                           new MoiStrFlint(new MoiStrLong(10), new MoiStrDbl('f', 2, MuiStyle.intWidth)), MuiStyle.intWidth, 0x23);
      ni_statNAbscMaxOrd.setTip(frases, "Number of abscissa coordinates at which largest data value occurs.");
      // Only the tabulated stats panel shows the frequency fields.
      ni_statHighFreq = new MuiNumInput(this, frases, "High Frequency", new RefFlintVar(0L),
                                        new MoiStrFlint(new MoiStrLong(10), new MoiStrDbl('f', 2, MuiStyle.intWidth)), MuiStyle.intWidth, 0x23);
      ni_statHighFreq.setTip(frases, "The ordinate corresponding to High Non Zero.");
      ni_statLowFreq = new MuiNumInput(this, frases, "Low Frequency", new RefFlintVar(0L),
                                       new MoiStrFlint(new MoiStrLong(10), new MoiStrDbl('f', 2, MuiStyle.intWidth)), MuiStyle.intWidth, 0x23);
      ni_statLowFreq.setTip(frases, "The ordinate corresponding to Low Non Zero.");



      // Percentage of the whole plot's absolute sum that falls inside the stats window. It reads
      // 100 when the window is off.
      ni_windweight = new MuiNumInput(this, frases, "Window Weight", new RefDblVar(0.0), new MoiStrDbl('f', 2, MuiStyle.intWidth), MuiStyle.intWidth, 0x23);
      ni_windweight.setUnits(frases, "%");


      // Outlier result fields. setBoundedStats replaces their variables after each computation.
      ni_bndstatN = new MuiNumInput(this, frases, "Samples, N", "Outlier Stats: Samples, N", new RefFlintVar(0L), null, new MoiStrFlint(new MoiStrLong(10), new MoiStrDbl('f', 2, MuiStyle.intWidth)), null, MuiStyle.intWidth, false, 0x2b);

      ni_bndstatHigh = new MuiNumInput(this, frases, dataistabulated ? "High Non Zero" : "High Value", dataistabulated ? "Outlier Stats: High Non Zero" : "Outlier Stats: High Value", new RefFlintVar(0L), null, new MoiStrFlint(new MoiStrLong(10), new MoiStrDbl('f', 2, MuiStyle.intWidth)), null, MuiStyle.intWidth, false, 0x2b);

      ni_bndstatLow = new MuiNumInput(this, frases, dataistabulated ? "Low Non Zero" : "Low Value", dataistabulated ? "Outlier Stats: Low Non Zero" : "Outlier Stats: Low Value", new RefFlintVar(0L), null, new MoiStrFlint(new MoiStrLong(10), new MoiStrDbl('f', 2, MuiStyle.intWidth)), null, MuiStyle.intWidth, false, 0x2b);

      ni_bndstatMean = new MuiNumInput(this, frases, "Mean Value", "Outlier Stats: Mean Value", new RefDblVar(0.0), null, new MoiStrDbl('f', 2, MuiStyle.intWidth), null, MuiStyle.intWidth, false, 0x2b);

      ni_bndstatStdDev = new MuiNumInput(this, frases, "Std. Dev.", "Outlier Stats: Std. Dev.", new RefDblVar(0.0), null, new MoiStrDbl('f', 2, MuiStyle.intWidth), null, MuiStyle.intWidth, false, 0x2b);

      // The six items cover low-only, high-only and two-sided modes, each strict ('<', '>') or
      // inclusive ('=').
      lst_bndstatsmode = new MuiListInput(this, new RefIntVar(parms.refStatsMode), frases, "Outlier Reference", MuiStyle.intWidth, true, 32);
      lst_bndstatsmode.addItem(frases, "< RefA", IntX.CC('<', 0));
      lst_bndstatsmode.addItem(frases, "<=RefA", IntX.CC('=', 0));
      lst_bndstatsmode.addItem(frases, "> RefB", IntX.CC(0, '>'));
      lst_bndstatsmode.addItem(frases, ">=RefB", IntX.CC(0, '='));
      lst_bndstatsmode.addItem(frases, "< RefA > RefB", IntX.CC('<', '>'));
      lst_bndstatsmode.addItem(frases, "<=RefA >=RefB", IntX.CC('=', '='));
      // 'a' gives absolute stats, 'r' gives relative stats, and 0 turns outlier stats off. In
      // relative mode setBoundedStats XORs 'r' into the library operation code.
      dox_bndstatsmode2 = new MuiDoxInput(this, new RefIntVar(parms.refStatsMode2), -1, true, 48);
      dox_bndstatsmode2.addItem(frases, "Absolute Stats", "Outlier Stats: Absolute Stats", 'a', true);
      dox_bndstatsmode2.addItem(frases, "Relative Stats", "Outlier Stats: Relative Stats", 'r', true);
      dox_bndstatsmode2.addItem(frases, "Off", "Outlier Stats: Off", 0, true);

      on_probe = new MuiOnInput(this, new RefIntVar(parms.probeon), -1, 1, frases, "Data Probe", true, true, 48);
      // The starting range is 0..0x7fffffff. setConstraints narrows it to the image width once an
      // image exists.
      ni_probepos = new MuiNumInput(this, frases, "Probe Index", null, new RefFlintVar(parms.probepos),
                                    new MoiConstraintFlint(new MoiConstraintLong(0, 0x7fffffff),
                                          new MoiConstraintDbl(0, 2147483647)),
                                    new MoiStrFlint(new MoiStrLong(10), new MoiStrDbl('f', 2, MuiStyle.intWidth)),
                                    new MoiIncDecFlint(new MoiIncDecLong(1), new MoiIncDecDbl(1.0)), MuiStyle.intWidth * 3 / 4, 0x420020);
      // Coordinate text for the probe index, written by readProbe.
      txt_probeabs = new MuiTextInput(this, frases, "Probe Coord.", new RefStringVar(""), MuiStyle.intWidth * 3 / 4, false, 0x2b);

      // Left and right abscissa edges as column indexes. setAbsWind puts them back in order when
      // they are reversed.
      ni_absMinForcedPos = new MuiNumInput(this, frases, "Left Edge Index", null, new RefIntVar(parms.absMinForced), new MoiConstraintLong(0, 0x7fffffff), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 0x410020);

      ni_absMaxForcedPos = new MuiNumInput(this, frases, "Right Edge Index", null, new RefIntVar(parms.absMaxForced), new MoiConstraintLong(0, 0x7fffffff), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 0x410020);
      txt_absMinForcedAbs = new MuiTextInput(this, frases, "Left Edge Coord.", new RefStringVar(""), MuiStyle.intWidth, false, 0x2b);
      txt_absMaxForcedAbs = new MuiTextInput(this, frases, "Right Edge Coord.", new RefStringVar(""), MuiStyle.intWidth, false, 0x2b);

      // getMuiInput stores this widget's variable object in parms.ordMinForced, so later changes
      // to the parms value are shown by updateVar.
      ni_ordMinForced = new MuiNumInput(this, frases, "Ordinate Min Value", null, new RefFlintVar(0L),
                                        new MoiConstraintFlint(new MoiConstraintLong(-0x7fffffff, 0x7fffffff),
                                              new MoiConstraintDbl(-Double.MAX_VALUE, Double.MAX_VALUE)),
                                        new MoiStrFlint(new MoiStrLong(10), new MoiStrDbl('f', 2, MuiStyle.intWidth)),
                                        new MoiIncDecFlint(new MoiIncDecLong(1), new MoiIncDecDbl(1.0)), MuiStyle.intWidth, 0x410020);


      // Same as the minimum field. parms.ordMaxForced shares this widget's variable after
      // getMuiInput.
      ni_ordMaxForced = new MuiNumInput(this, frases, "Ordinate Max Value", null, new RefFlintVar(0L),
                                        new MoiConstraintFlint(new MoiConstraintLong(-0x7fffffff, 0x7fffffff),
                                              new MoiConstraintDbl(-Double.MAX_VALUE, Double.MAX_VALUE)),
                                        new MoiStrFlint(new MoiStrLong(10), new MoiStrDbl('f', 2, MuiStyle.intWidth)),
                                        new MoiIncDecFlint(new MoiIncDecLong(1), new MoiIncDecDbl(1.0)), MuiStyle.intWidth, 0x410020);


      // Even indexes get "Low Value" and odd indexes "High Value". Example: i = 5 is odd and 5 / 2
      // + 1 = 3, giving "Data 3 High Value".
      for (int i = 0; i < ni_probevalue.length; i++) {
         String label;
         if ((i & 1) == 0) {
            label = "Data " + (i / 2 + 1) + " Low Value";
         } else {
            label = "Data " + (i / 2 + 1) + " High Value";
         }
         ni_probevalue[i] = new MuiNumInput(this, frases, label, new RefFlintVar(0), new MoiStrFlint(new MoiStrLong(10), new MoiStrDbl('f', 2, MuiStyle.intWidth)), MuiStyle.intWidth, 0x23);
      }
      on_statwind = new MuiOnInput(this, new RefIntVar(parms.statwindon), -1, 1, frases, "Statistics Window", true, true, 48);
      // Window ends as column indexes. setStats swaps them when the low end is greater than the
      // high end.
      ni_statwindposlo = new MuiNumInput(this, frases, "Window Index Low", null, new RefIntVar(parms.statwindposlo), new MoiConstraintLong(0, 0x7fffffff), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 0x410020);

      ni_statwindposhi = new MuiNumInput(this, frases, "Window Index High", null, new RefIntVar(parms.statwindposhi), new MoiConstraintLong(0, 0x7fffffff), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth, 0x410020);
      txt_statwindabslo = new MuiTextInput(this, frases, "Window Coord. Low", new RefStringVar(""), MuiStyle.intWidth, false, 0x2b);

      txt_statwindabshi = new MuiTextInput(this, frases, "Window Coord. High", new RefStringVar(""), MuiStyle.intWidth, false, 0x2b);

      // Accepts .txt, .asc and .dat files. muiAction loads the chosen file with loadreference.
      fi_reference[0] = new MuiFileInput(this, parent, new RefStringVar(""), frases, "Reference A File Name", null, frases, "Reference A Load", true, MuiStyle.intWidth, 32, 0, 0, ".txt,.asc,.dat", MuiSystem.theDefaultDirectory);
      fi_reference[1] = new MuiFileInput(this, parent, new RefStringVar(""), frases, "Reference B File Name", null, frases, "Reference B Load", true, MuiStyle.intWidth, 32, 0, 0, ".txt,.asc,.dat", MuiSystem.theDefaultDirectory);
      fi_reference[2] = new MuiFileInput(this, parent, new RefStringVar(""), frases, "Reference C File Name", null, frases, "Reference C Load", true, MuiStyle.intWidth, 32, 0, 0, ".txt,.asc,.dat", MuiSystem.theDefaultDirectory);

      on_trendsShow = new MuiOnInput(this, new RefIntVar(parms.trendsShow), -1, 1, frases, "Show Trends", true, true, 48);
      // Count limit of 0 to 100. truncateDataHistory keeps this many earlier updates plus the
      // newest one.
      ni_trendsHistUpd = new MuiNumInput(this, frases, "Retain History, Count", "Retain Last N Updates", new RefIntVar(parms.trendsHistUpd), new MoiConstraintLong(0, 100), new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth * 3 / 4, 0x410020);
      ni_trendsHistUpd.setUnits(frases, "updates");
      // Time limit of 0 to 1000000, used in 'S' mode by truncateDataHistory.
      ni_trendsHistSec = new MuiNumInput(this, frases, "Retain History, Time", "Retain Last N Seconds", new RefDblVar(parms.trendsHistSec), new MoiConstraintDblTime(0, 1000000), new MoiStrDblTime('f', 1, MuiStyle.intWidth, 14, 4, 2), new MoiIncDecDbl(1), MuiStyle.intWidth * 3 / 4, 0x410020);
      // 'S' limits history by time and 'U' by count. TrendsPanel places the two buttons separately
      // beside their fields.
      dox_trendsHistSlct = new MuiDoxInput(this, new RefIntVar(parms.trendsHistSlct), -1, true, 48);
      dox_trendsHistSlct.addItem(frases, "Use", "History: Use Last N Seconds", 'S', true);
      dox_trendsHistSlct.addItem(frases, "Use", "History: Use Last N Updates", 'U', true);
      // Fade rate between 0 and 1 in steps of 0.05. It is active only while trends are shown.
      ni_trendsFadeRate = new MuiNumInput(this, frases, "Trends Fade Rate", null, new RefDblVar(parms.trendsFadeRate), new MoiConstraintDbl(0, 1), new MoiStrDbl('f', 2, MuiStyle.intWidth), new MoiIncDecDbl(0.05), MuiStyle.intWidth * 3 / 4, 0x410020);

      // Same refresh steps as setData, minus the auto-range updates. Each step checks for a null
      // image, so they are safe to run before any data arrives.
      setDisable(plotdata.image);

      setStats();
      setStatsWind();
      setBoundedStats();
      // Does nothing without an image, so in that case getMuiInput is not run here.
      setConstraints(plotdata.image);
      readProbe(plotdata.image);

      setAbsForced();


      // Passed this twice, as the listener for drag results and as the generator it draws from.
      can_plot = new Plot2D2Canvas(this, this, parent);

      // Panels are built last because their constructors place the widgets created above.
      pan_mode = new ModePanel();
      pan_color = new ColorPanel();
      pan_axis = new AxisPanel();
      pan_label = new LabelPanel();
      pan_ref = new RefPanel();
      pan_stats = new StatsPanel();
      pan_refstats = new RefStatsPanel();
      pan_probe = new ProbePanel();
      pan_minmax = new MinMaxPanel();
      pan_trends = new TrendsPanel();
   }

   /**
    * Releases the canvas, the use held by each history entry and the current data.
    */
   public void destruct() {
      // Disposes the canvas first. Each history entry then gives up the use taken in setData.
      if (can_plot != null)
         can_plot.dispose();
      synchronized (plot2d2data) {
         for (int i = 0; i < plot2d2data.size(); i++)
            ((Plot2D2Data) plot2d2data.elementAt(i)).decuse();
         plot2d2data.removeAllElements();
      }
      if (plotdata != null)
         plotdata.destruct();
   }



   /**
    * Turns dependent inputs on or off from the current parms values and image shape. It does not
    * read the widgets, so callers run getMuiInput first.
    */
   private void setDisable(Jpximage th_image) {
      ni_reticle.setActive(parms.axreticleon != 0, 0);

      ni_absticks.setActive(parms.absaxtickModauto == 0, 0);
      ni_ordticks.setActive((parms.ordaxtickModauto == 0) &&
                            (parms.ordscale == 0), 0);
      on_ordticks.setActive(parms.ordscale == 0, 0);

      // With no image, the limit of 1000 makes all four data pickers eligible. With an image it is
      // the component count. Example: 3 components with auto color off leaves pickers 0 to 2
      // active and picker 3 inactive.
      int loop[] = {
         1000
      };
      if (th_image != null)
         loop[0] = th_image.d.pixies;

      for (int j = 0; j < parms.atrbdata.length; j++)
         pck_atrbdata[j].setActive(
            parms.atrbdataauto == 0 && j < loop[0], 0);



      txt_absaxname.setActive(parms.axnameForce != 0, 0);
      txt_ordaxname.setActive(parms.axnameForce != 0, 0);

      ni_probepos.setActive(parms.probeon != 0, 0);
      // Turning the probe off also clears its coordinate text, so no stale position stays on
      // screen.
      if (parms.probeon == 0)
         txt_probeabs.setVar(new RefStringVar(""));
      ni_statwindposlo.setActive(parms.statwindon != 0, 0);
      ni_statwindposhi.setActive(parms.statwindon != 0, 0);
      if (parms.statwindon == 0) {
         txt_statwindabslo.setVar(new RefStringVar(""));
         txt_statwindabshi.setVar(new RefStringVar(""));
      }
      // A reference picker is active only while its file input holds a non-empty name. A failed
      // load clears the name, which turns the picker off.
      pck_atrbref[0].setActive((fi_reference[0].getTheVar().get().length() > 0), 0);
      pck_atrbref[1].setActive((fi_reference[1].getTheVar().get().length() > 0), 0);
      pck_atrbref[2].setActive((fi_reference[2].getTheVar().get().length() > 0), 0);


      ni_ordMinForced.setActive(parms.ordMinMaxForce != 0, 0);
      ni_ordMaxForced.setActive(parms.ordMinMaxForce != 0, 0);

      ni_absMinForcedPos.setActive(parms.absMinMaxForce != 0, 0);
      ni_absMaxForcedPos.setActive(parms.absMinMaxForce != 0, 0);
      // With abscissa edges back on their defaults, the edge coordinate texts are cleared.
      if (parms.absMinMaxForce == 0) {
         txt_absMinForcedAbs.setVar(new RefStringVar(""));
         txt_absMaxForcedAbs.setVar(new RefStringVar(""));
      }


      // Images with more than one row use the N graph-type chooser.
      if ((th_image != null) &&
            (th_image.wind.ydim() > 1))
         flp_graphtype.setFlip("N");
      else
         flp_graphtype.setFlip("1");

      // Only the limit field that matches the chosen history mode, 'U' or 'S', is editable.
      ni_trendsHistUpd.setActive(parms.trendsHistSlct == 'U', 0);
      ni_trendsHistSec.setActive(parms.trendsHistSlct == 'S', 0);
      ni_trendsFadeRate.setActive(parms.trendsShow != 0, 0);
   }

   /**
    * Copies every widget's current value into parms, then stores parms as the keeper so the next
    * instance starts with these settings. Every path in muiAction that depends on parms calls this
    * first.
    */
   private void getMuiInput() {
      parms.atrbback = pck_atrbback.getColor();
      parms.atrbplotback = pck_atrbplotback.getColor();
      parms.atrbaxis = pck_atrbaxis.getColor();
      parms.atrblabel = pck_atrblabel.getColor();
      parms.atrbreticle = pck_atrbreticle.getColor();
      parms.atrbprobe = pck_atrbprobe.getColor();
      parms.atrbstatwind = pck_atrbstatwind.getColor();

      for (int i = 0; i < parms.atrbdata.length; i++)
         parms.atrbdata[i] = pck_atrbdata[i].getColor();


      parms.atrbreference[0] = pck_atrbref[0].getColor();
      parms.atrbreference[1] = pck_atrbref[1].getColor();
      parms.atrbreference[2] = pck_atrbref[2].getColor();

      // The probe index may hold a double. getLong truncates it to a whole column.
      parms.probepos = (int) ((RefFlint) ni_probepos.getTheVar()).getLong();


      // Stores the widgets' own variable objects rather than copies. setOrdNotForced and the
      // canvas then change values the widgets display directly.
      parms.ordMinForced = (RefFlintVar) ni_ordMinForced.getTheVar();
      parms.ordMaxForced = (RefFlintVar) ni_ordMaxForced.getTheVar();



      // Toggles that were never created are skipped, so the forced value 1 in parms stays.
      if (on_probeCD != null)
         parms.probeCD = on_probeCD.getTheVar().get();
      if (on_minmaxCD != null)
         parms.minmaxCD = on_minmaxCD.getTheVar().get();
      if (on_statwindCD != null)
         parms.statwindCD = on_statwindCD.getTheVar().get();

      parms.atrbdataauto = on_atrbdataauto.getTheVar().get();


      parms.plotgraphtype = dox_graphtype.getTheVar().get();
      parms.plotgraphtypeN = dox_graphtypeN.getTheVar().get();

      parms.axreticleon = on_reticle.getTheVar().get();
      parms.colorinvert = on_colorinvert.getTheVar().get();

      parms.axnameForce = on_axnameForce.getTheVar().get();

      parms.ordMinMaxForce = on_ordMinMaxForce.getTheVar().get();
      parms.absMinMaxForce = on_absMinMaxForce.getTheVar().get();


      parms.absaxtickModauto = on_absticks.getTheVar().get();
      parms.ordaxtickModauto = on_ordticks.getTheVar().get();
      parms.ordscale = dox_scale.getTheVar().get();
      parms.statsmode = dox_statsmode.getTheVar().get();
      parms.refStatsMode = lst_bndstatsmode.getTheVar().get();
      parms.refStatsMode2 = dox_bndstatsmode2.getTheVar().get();

      parms.probeon = on_probe.getTheVar().get();
      parms.statwindon = on_statwind.getTheVar().get();
      parms.useCRC16 = on_statCRC16.getTheVar().get();
      parms.useCRC32 = on_statCRC32.getTheVar().get();
      parms.useSHA256 = on_statSHA256.getTheVar().get();

      parms.axreticle = ((RefInt) ni_reticle.getTheVar()).get();
      parms.absaxtickModulus = ((RefInt) ni_absticks.getTheVar()).get();
      parms.ordaxtickModulus = ((RefInt) ni_ordticks.getTheVar()).get();
      parms.absMinForced = ((RefInt) ni_absMinForcedPos.getTheVar()).get();
      parms.absMaxForced = ((RefInt) ni_absMaxForcedPos.getTheVar()).get();
      parms.statwindposlo = ((RefInt) ni_statwindposlo.getTheVar()).get();
      parms.statwindposhi = ((RefInt) ni_statwindposhi.getTheVar()).get();

      parms.ordaxnameForced = ((RefString) txt_ordaxname.getTheVar()).get();
      parms.absaxnameForced = ((RefString) txt_absaxname.getTheVar()).get();


      parms.trendsShow = on_trendsShow.getTheVar().get();
      // trendsShown is ORed in, so once trends have been on it stays nonzero. That keeps
      // isKeepingDataHistory true and keeps setData copying images.
      parms.trendsShown |= parms.trendsShow;
      parms.trendsHistUpd = ((RefInt) ni_trendsHistUpd.getTheVar()).get();
      parms.trendsHistSec = ((RefDbl) ni_trendsHistSec.getTheVar()).get();
      parms.trendsHistSlct = dox_trendsHistSlct.getTheVar().get();
      parms.trendsFadeRate = ((RefDbl) ni_trendsFadeRate.getTheVar()).get();

      Plot2D2Parms.setKeeper(parms);
   }

   /**
    * Limits every index input to 0..sex-1. Example: sex = 512 allows indexes 0 to 511. It then
    * resyncs parms from the widgets under their new ranges.
    */
   private void setConstraints(Jpximage th_image) {
      if (th_image != null) {
         ni_probepos.setConstraints(new MoiConstraintFlint(new MoiConstraintLong(0, th_image.imdim.sex - 1), new MoiConstraintDbl(0, th_image.imdim.sex - 1)));
         ni_absMinForcedPos.setConstraints(new MoiConstraintLong(0, th_image.imdim.sex - 1));
         ni_absMaxForcedPos.setConstraints(new MoiConstraintLong(0, th_image.imdim.sex - 1));
         ni_statwindposlo.setConstraints(new MoiConstraintLong(0, th_image.imdim.sex - 1));
         ni_statwindposhi.setConstraints(new MoiConstraintLong(0, th_image.imdim.sex - 1));

         getMuiInput();
      }
   }

   /**
    * Sets the probe index, for example from the canvas, and refreshes the readout at once.
    */
   public void setProbePos(int sex) {
      ni_probepos.setVar(new RefFlintVar(sex));
      readProbe(plotdata.image);
   }

   /**
    * For each component, finds the lowest and highest value over all image rows at column
    * parms.probepos and stores them in the even/odd probevalue pair. It also writes the coordinate
    * text for that column. When the probe is off or there is no image, it clears everything.
    */
   private void readProbe(Jpximage image) {
      if ((parms.probeon != 0) && (image != null)) {
         Jpximage image2 = null;
         try {
            // Integer pixels are read through a converted copy into an int buffer, one entry per
            // component. Real pixels take the float path below.
            if (image.f.pixieuint) {
               image2 = new Jpximage();
               int buffer[] = new int[image.d.pixies];
               image2.pximage_converter((Jpximage) image.clone(), null, 0, 0, 0);
               image2.ioset(0, 516, IntX.mask(image.d.pixies));
               // Row 0 seeds both low and high with real values, so the min/max pass below does
               // not start from zero.
               image2.ioread_int(0, buffer, 1, parms.probepos, 0);
               // i steps by 2 and stops at the component count. Example: with 2 components only
               // pairs 0 and 2 are written, and entries 4 to 7 keep their old values.
               for (int i = 0; (i < ni_probevalue.length) && (i / 2) < image.d.pixies; i += 2) {
                  ni_probevalue[i + 0].setVar(new RefFlintVar(buffer[i / 2]));
                  ni_probevalue[i + 1].setVar(new RefFlintVar(buffer[i / 2]));
               }

               // Scans every row again, row 0 included, and tightens each pair. Re-reading row 0
               // leaves the seeded values unchanged.
               for (int j = 0; j < image.wind.ydim(); j++) {
                  image2.ioread_int(0, buffer, 1, parms.probepos, j);
                  for (int i = 0; (i < ni_probevalue.length) && (i / 2) < image.d.pixies; i += 2) {
                     RefFlint var;
                     var = (RefFlint) ni_probevalue[i + 0].getTheVar();
                     var.set(Math.min(var.getLong(), buffer[i / 2]));
                     var = (RefFlint) ni_probevalue[i + 1].getTheVar();
                     var.set(Math.max(var.getLong(), buffer[i / 2]));
                  }
               }
            }
            // Same min/max scan as the integer path, using doubles so fractional values keep their
            // precision.
            if (image.f.pixiereal) {
               image2 = new Jpximage();
               float buffer[] = new float[image.d.pixies];
               image2.pximage_converter((Jpximage) image.clone(), null, 0, 0, 0);
               image2.ioset(0, 16, IntX.mask(image.d.pixies));
               image2.ioread_float(0, buffer, 1, parms.probepos, 0);
               for (int i = 0; (i < ni_probevalue.length) && (i / 2) < image.d.pixies; i += 2) {
                  ni_probevalue[i + 0].setVar(new RefFlintVar(buffer[i / 2]));
                  ni_probevalue[i + 1].setVar(new RefFlintVar(buffer[i / 2]));
               }
               for (int j = 0; j < image.wind.ydim(); j++) {
                  image2.ioread_float(0, buffer, 1, parms.probepos, j);
                  for (int i = 0; (i < ni_probevalue.length) && (i / 2) < image.d.pixies; i += 2) {
                     RefFlint var;
                     var = (RefFlint) ni_probevalue[i + 0].getTheVar();
                     var.set(Math.min(var.getDbl(), buffer[i / 2]));
                     var = (RefFlint) ni_probevalue[i + 1].getTheVar();
                     var.set(Math.max(var.getDbl(), buffer[i / 2]));
                  }
               }
            }
            // Pairs beyond the component count are turned off. The others get display code 3 and
            // updateVar so the new values appear.
            for (int i = 0; i < ni_probevalue.length; i++)
               if (i / 2 >= image.d.pixies) {
                  ni_probevalue[i].setActive(false, 0);
               } else {
                  ni_probevalue[i].setActive(false, 3);
                  ni_probevalue[i].updateVar();
               }
         } catch (JpxerrnoException e) {
            ErrLog.post(null, e);
         } finally {
            if (image2 != null)
               image2.destruct();
         }
         // Coordinate text comes from the string label map if there is one, otherwise from the
         // numeric map (integer or decimal form), otherwise it is the raw index.
         if (plotdata.absAxisLabelStrMap != null) {
            txt_probeabs.setVar(new RefStringVar(plotdata.absAxisLabelStrMap.indexToString(parms.probepos)));
         } else if (plotdata.absAxisLabelMap != null) {
            RefFlint coord = plotdata.absAxisLabelMap.indexToCoord(parms.probepos);
            if (coord.isInt())
               txt_probeabs.setVar(new RefStringVar("" + coord.getLong()));
            else
               txt_probeabs.setVar(new RefStringVar("" + coord.getDbl()));
         } else {
            txt_probeabs.setVar(new RefStringVar("" + parms.probepos));
         }

      } else {
         // Probe off or no image: values are zeroed and turned off so no stale readings remain.
         for (int i = 0; i < ni_probevalue.length; i++) {
            ni_probevalue[i].setVar(new RefFlintVar(0));
            ni_probevalue[i].setActive(false, 0);
         }
         txt_probeabs.setVar(new RefStringVar(""));
      }
   }


   /**
    * Converts the left and right edge indexes into coordinate texts, using the same three label
    * sources as readProbe. Each edge picks integer or decimal form on its own.
    */
   void setAbsForced() {
      if (plotdata.absAxisLabelStrMap != null) {
         txt_absMinForcedAbs.setVar(new RefStringVar(plotdata.absAxisLabelStrMap.indexToString(parms.absMinForced)));
         txt_absMaxForcedAbs.setVar(new RefStringVar(plotdata.absAxisLabelStrMap.indexToString(parms.absMaxForced)));
      } else if (plotdata.absAxisLabelMap != null) {
         RefFlint coord0, coord1;
         coord0 = plotdata.absAxisLabelMap.indexToCoord(parms.absMinForced);
         coord1 = plotdata.absAxisLabelMap.indexToCoord(parms.absMaxForced);
         if (coord0.isInt())
            txt_absMinForcedAbs.setVar(new RefStringVar("" + coord0.getLong()));
         else
            txt_absMinForcedAbs.setVar(new RefStringVar("" + coord0.getDbl()));
         if (coord1.isInt())
            txt_absMaxForcedAbs.setVar(new RefStringVar("" + coord1.getLong()));
         else
            txt_absMaxForcedAbs.setVar(new RefStringVar("" + coord1.getDbl()));
      } else {
         txt_absMinForcedAbs.setVar(new RefStringVar("" + parms.absMinForced));
         txt_absMaxForcedAbs.setVar(new RefStringVar("" + parms.absMaxForced));
      }
   }


   /**
    * Only with data present and the ordinate not forced, copies the data's own minimum and maximum
    * into the forced values so the fields show the automatic range.
    */
   void setOrdNotForced() {
      if (plotdata.image == null) return;
      if (parms.ordMinMaxForce != 0) return;
      parms.ordMinForced.set(plotdata.ordMin);
      parms.ordMaxForced.set(plotdata.ordMax);
      ni_ordMinForced.updateVar();
      ni_ordMaxForced.updateVar();
   }

   /**
    * With abscissa edges not forced, resets them to the full width. Example: sex = 640 gives edges
    * 0 and 639. The assignment inside each call updates parms and the widget together.
    */
   void setAbsNotForced(Jpximage image) {
      if (plotdata.image == null) return;
      if (parms.absMinMaxForce != 0) return;

      ni_absMinForcedPos.updateVar(parms.absMinForced = 0);
      ni_absMaxForcedPos.updateVar(parms.absMaxForced = image.imdim.sex - 1);
   }

   /**
    * Swaps reversed edges. Example: min 300 and max 100 become 100 and 300, and both widgets are
    * refreshed.
    */
   void setAbsWind() {
      if (parms.absMinForced > parms.absMaxForced) {
         int swap = parms.absMinForced;
         parms.absMinForced = parms.absMaxForced;
         parms.absMaxForced = swap;
         ni_absMaxForcedPos.updateVar(parms.absMaxForced);
         ni_absMinForcedPos.updateVar(parms.absMinForced);
      }
   }

   /**
    * Fresh zeroed variables, used whenever outlier stats cannot or should not be computed.
    */
   void setBoundedStats0() {
      ni_bndstatN.setVar(new RefFlintVar(0L));
      ni_bndstatLow.setVar(new RefFlintVar(0L));
      ni_bndstatHigh.setVar(new RefFlintVar(0L));
      ni_bndstatMean.setVar(new RefDblVar(0.0));
      ni_bndstatStdDev.setVar(new RefDblVar(0.0));
   }

   /**
    * Computes statistics of the data lying beyond reference thresholds, with reference A as the
    * low threshold (datathd) and reference B as the high one (dataref). The chained tests zero the
    * fields when there is no image, outlier mode is off, a needed reference is missing, or the
    * mode is not one of the six listed. Example: "< RefA" with A loaded and B missing passes the
    * checks and runs only the low pass.
    */
   void setBoundedStats() {
      float dataref[] = referencedata[1];
      float datathd[] = referencedata[0];
      int mode2 = parms.refStatsMode2;
      int mode = parms.refStatsMode;
      if ((plotdata.image == null) || (mode2 == 0)) {
         setBoundedStats0();
      } else if (((mode == IntX.CC('<', 0)) || (mode == IntX.CC('=', 0))) && (datathd == null)) {
         setBoundedStats0();
      } else if (((mode == IntX.CC(0, '>')) || (mode == IntX.CC(0, '='))) && (dataref == null)) {
         setBoundedStats0();
      } else if (((mode == IntX.CC('=', '=')) || (mode == IntX.CC('<', '>'))) && ((datathd == null) || (dataref == null))) {
         setBoundedStats0();
      } else if ((mode != IntX.CC('<', 0)) && (mode != IntX.CC('=', 0))
                 && (mode != IntX.CC(0, '>')) && (mode != IntX.CC(0, '='))
                 && (mode != IntX.CC('=', '=')) && (mode != IntX.CC('<', '>'))) {
         // unrecognized outlier reference mode
         setBoundedStats0();
      } else {
         // One-sided modes drop the threshold they do not use, so a loaded reference on the other
         // side does not add a second pass.
         if (((mode == IntX.CC('<', 0)) || (mode == IntX.CC('=', 0)))) {
            dataref = null;
         } else if (((mode == IntX.CC(0, '>')) || (mode == IntX.CC(0, '=')))) {
            datathd = null;
         }

         Jpxip8stats0 statsTMP;
         // stats2 receives each single-component pass, and stats3 collects all passes through
         // pxip8_stats1.
         Jpxip8stats0 stats2 = new Jpxip8stats0();
         Jpxip8stats0 stats3 = new Jpxip8stats0();

         Jpximage image = null;
         Jpximage refmap = null;
         Jpximage imcopy = null;
         JpixelMem memcopy = null;

         try {
            image = new Jpximage();
            imcopy = new Jpximage();
            refmap = new Jpximage();
            // Holds one row as wide as the image. The reference values are written into it as a
            // per-column threshold map.
            memcopy = new JpixelMem(16, plotdata.image.imdim.xdim());
            refmap.pximage_memory3(memcopy.getAdrs(), memcopy.getSize(),
                                   new Jpxy(plotdata.image.imdim.xdim(), 1),
                                   0, 16, 0, 1, 0, 0, 0.0f, 0.0f, 0);
            refmap.ioset(0, 16, 1);
            // Converts a clone of the data to the threshold map's pixel format so both can be
            // compared column by column.
            imcopy.pximage_converter((Jpximage) plotdata.image.clone(), refmap.d, 0, 0, 0);

            if (datathd != null) {
               // Writes at most the image width. Example: width 512 with 100 reference values
               // fills only columns 0 to 99, and width 512 with 600 values drops the last 88.
               refmap.iorite_float(0, datathd, Math.min(refmap.imdim.xdim(), datathd.length), 0, 0);
               for (int i = 0; i < imcopy.d.pixies; i++) {
                  // The mask 1 << i selects component i, so each component is measured against the
                  // same threshold row.
                  image.pximage_colorslice(imcopy, 0, 1 << i, 0);
                  statsTMP = stats2;
                  // The operation code depends on whether the first mode character is '<' (strict)
                  // or not, and has 'r' XORed in for relative stats. The abscissa map peer is
                  // passed only when one exists.
                  Jpxipl2.pxip8_stats3(null, image, refmap,
                                       statsTMP,
                                       (dataistabulated) ? 1 : 0, 0.0,
                                       (plotdata.absAxisMapZI == null) ? 0 : plotdata.absAxisMapZI.getPeer(),
                                       (plotdata.absAxisMapZI == null) ? 0 : plotdata.absAxisMapZI.getPeerState(),
                                       (((mode >> 8 == '<') ? 24 : 9) ^ ((mode2 == 'r') ? 'r' : 0)));


                  // Folds this component's result into stats3, so N, low, high, mean and deviation
                  // cover every component and both sides.
                  Jpxipl2.pxip8_stats1(stats2, stats3, 0, 0.0);
               }
            }

            if (dataref != null) {
               refmap.iorite_float(0, dataref, Math.min(refmap.imdim.xdim(), dataref.length), 0, 0);
               for (int i = 0; i < imcopy.d.pixies; i++) {
                  image.pximage_colorslice(imcopy, 0, 1 << i, 0);
                  statsTMP = stats2;
                  // High-side pass. The code depends on whether the second mode character is '>'
                  // (strict), again with 'r' XORed in for relative stats.
                  Jpxipl2.pxip8_stats3(null, image, refmap,
                                       statsTMP,
                                       (dataistabulated) ? 1 : 0, 0.0,
                                       (plotdata.absAxisMapZI == null) ? 0 : plotdata.absAxisMapZI.getPeer(),
                                       (plotdata.absAxisMapZI == null) ? 0 : plotdata.absAxisMapZI.getPeerState(),
                                       (((mode & 0xff) == '>') ? 19 : 2) ^ ((mode2 == 'r') ? 'r' : 0));


                  Jpxipl2.pxip8_stats1(stats2, stats3, 0, 0.0);
               }
            }
            // Clones keep the display fields from sharing variable objects with the temporary
            // stats3.
            ni_bndstatN.setVar((RefFlintVar) stats3.N.clone());
            ni_bndstatLow.setVar((RefFlintVar) stats3.loword.clone());
            ni_bndstatHigh.setVar((RefFlintVar) stats3.highord.clone());
            ni_bndstatMean.setVar(new RefDblVar(stats3.mean));
            ni_bndstatStdDev.setVar(new RefDblVar(stats3.stddev));
         } catch (JpxerrnoException e) {
            // On any library error the error is logged and the outlier fields are zeroed rather
            // than left partly updated.
            ErrLog.post(null, e);
            setBoundedStats0();
         }
         finally {
            // Frees every temporary created in the try block, including when an error occurred
            // partway through.
            if (imcopy != null)
               imcopy.destruct();
            if (memcopy != null)
               memcopy.free();
            if (refmap != null)
               refmap.destruct();
            if (image != null)
               image.destruct();
         }
      }
   }

   /**
    * Zeroes every descriptive stats field, window weight included. Each field gets a new variable
    * of the type its formatter expects.
    */
   void setStats0() {
      ni_statN.setVar(new RefFlintVar(0L));
      ni_statLow.setVar(new RefFlintVar(0L));
      ni_statHigh.setVar(new RefFlintVar(0L));
      ni_statMean.setVar(new RefDblVar(0.0));
      ni_statCRC16.setVar(new RefLongVar(0));
      ni_statCRC32.setVar(new RefLongVar(0));
      ni_statSHA256.setVar(new RefStringVar(""));
      ni_statRMS.setVar(new RefDblVar(0.0));
      ni_statStdDev.setVar(new RefDblVar(0.0));
      ni_statSNR.setVar(new RefDblVar(0.0));
      ni_statCTF.setVar(new RefDblVar(0.0));

      ni_windweight.setVar(new RefDblVar(0.0));
      ni_statAbscMaxOrd.setVar(new RefFlintVar(0L));
      ni_statNAbscMaxOrd.setVar(new RefFlintVar(0L));
      ni_statLowFreq.setVar(new RefFlintVar(0L));
      ni_statHighFreq.setVar(new RefFlintVar(0L));
   }

   /**
    * Computes descriptive statistics for the current data, limited to the stats window when that
    * is on. It fills the CRC values and, in cumulative mode, merges the result into statsaccum.
    * When stats are off or there is no image, it zeroes all fields.
    */
   void setStats() {
      if ((plotdata.image == null) || (parms.statsmode == 0)) {
         setStats0();
         return;
      }

      Jpxip8stats0 stats2 = new Jpxip8stats0();
      Jpxip8stats0 stats3 = new Jpxip8stats0();

      Jpximage image = null;



      long crc16, crc32;
      crc16 = crc32 = 0;
      String strsha256 = StringX.repeatedChars('\0', 32);

      try {
         // Works on a clone so that narrowing the window below leaves plotdata.image untouched.
         image = (Jpximage) plotdata.image.clone();

         // With the window on, the whole-image stats go into stats2 first. Its absolute sum is the
         // 100 percent base for the window weight.
         if (parms.statwindon != 0) {
            Jpxip8stats0 statsTMP = stats2;
            Jpxipl2.pxip8_stats0(null, image, statsTMP, (dataistabulated) ? 3 : 0, 0.0,
                                 (plotdata.absAxisMapZI == null) ? 0 : plotdata.absAxisMapZI.getPeer(),
                                 (plotdata.absAxisMapZI == null) ? 0 : plotdata.absAxisMapZI.getPeerState());
            // The window covers both end columns, in either order. Example: nwx 0, lo 10, hi 20
            // gives sex 21 and nwx 10, which is 11 columns.
            if (parms.statwindposlo <= parms.statwindposhi) {
               image.wind.sex = image.wind.nwx + parms.statwindposhi + 1;
               image.wind.nwx += parms.statwindposlo;
            } else {
               image.wind.sex = image.wind.nwx + parms.statwindposlo + 1;
               image.wind.nwx += parms.statwindposhi;
            }
            image.xwind(image.wind, (dataistabulated) ? 's' : 's');
         }

         Jpxip8stats0 statsTMP;
         statsTMP = stats3;
         // Runs on the windowed clone, or on the whole image when the window is off.
         Jpxipl2.pxip8_stats0(null, image, statsTMP, (dataistabulated) ? 3 : 0, 0.0,
                              (plotdata.absAxisMapZI == null) ? 0 : plotdata.absAxisMapZI.getPeer(),
                              (plotdata.absAxisMapZI == null) ? 0 : plotdata.absAxisMapZI.getPeerState());
         if ((dataistabulated == false) && (parms.useCRC32 != 0)) {
            byte[] crcbuffer = new byte[4];

            Jpxipl.pxip8_signature2(null, image, 32, crcbuffer);
            // Assembles the four CRC bytes low byte first. The & 0xff stops sign extension.
            // Example: bytes 0x78, 0x56, 0x34, 0x12 give 0x12345678.
            crc32 = ((long) (crcbuffer[0] & 0xff) << 0) |
                    ((long) (crcbuffer[1] & 0xff) << 8) |
                    ((long) (crcbuffer[2] & 0xff) << 16) |
                    ((long) (crcbuffer[3] & 0xff) << 24);
         }
         if ((dataistabulated == false) && (parms.useCRC16 != 0)) {
            byte[] crcbuffer = new byte[2];

            Jpxipl.pxip8_signature2(null, image, 16, crcbuffer);
            // Same low-byte-first assembly for the two-byte CRC-16. Example: 0x34, 0x12 give
            // 0x1234.
            crc16 = ((long) (crcbuffer[0] & 0xff) << 0) |
                    ((long) (crcbuffer[1] & 0xff) << 8);



         }
         // In cumulative mode stats3 is folded into statsaccum and the totals are copied back as
         // clones, so the fields show totals without sharing objects with statsaccum.
         if (parms.statsmode == 'a') {

            Jpxipl2.pxip8_stats1(stats3, statsaccum, (dataistabulated) ? 1 : 0, 0.0);
            stats3.highord = (RefFlintVar) statsaccum.highord.clone();
            stats3.loword = (RefFlintVar) statsaccum.loword.clone();
            stats3.N = (RefFlintVar) statsaccum.N.clone();
            stats3.weightsum = (RefFlintVar) statsaccum.weightsum.clone();
            stats3.mean =  statsaccum.mean;
            stats3.stddev =  statsaccum.stddev;
            stats3.rms =  statsaccum.rms;
            stats3.snr =  statsaccum.snr;
            stats3.abssum = statsaccum.abssum;
         } else {
            // Any mode other than cumulative discards the totals.
            statsaccum = new Jpxip8stats0();
         }
      } catch (JpxerrnoException e) {
         ErrLog.post(null, e);
         setStats0();
         return;
      }
      finally {
         if (image != null)
            image.destruct();
      }

      ni_statN.setVar((RefFlintVar) stats3.N.clone());
      ni_statLow.setVar((RefFlintVar) stats3.loword.clone());
      ni_statHigh.setVar((RefFlintVar) stats3.highord.clone());
      ni_statMean.setVar(new RefDblVar(stats3.mean));
      ni_statRMS.setVar(new RefDblVar(stats3.rms));
      ni_statStdDev.setVar(new RefDblVar(stats3.stddev));
      ni_statSNR.setVar(new RefDblVar(stats3.snr));

      ni_statAbscMaxOrd.setVar((RefFlintVar) stats3.meanAbscMaxOrd.clone());
      ni_statNAbscMaxOrd.setVar((RefFlintVar) stats3.nAbscMaxOrd.clone());
      ni_statLowFreq.setVar((RefFlintVar) stats3.lowfreq.clone());
      ni_statHighFreq.setVar((RefFlintVar) stats3.highfreq.clone());

      // Example: whole-image absolute sum 200 and window sum 50 give 25.0 percent. A zero whole
      // sum gives 0 rather than dividing by zero.
      if (parms.statwindon == 0)
         ni_windweight.setVar(new RefDblVar(100.0));
      else if (stats2.abssum == 0.0)
         ni_windweight.setVar(new RefDblVar(0.0));
      else
         ni_windweight.setVar(new RefDblVar(100.0 * stats3.abssum / stats2.abssum));

      // Contrast is (hi - lo) / (hi + lo). Example: hi 200 and lo 50 give 150 / 250 = 0.6. A zero
      // sum gives 0.
      double lo, hi;
      lo = stats3.loword.getDbl();
      hi = stats3.highord.getDbl();
      if (hi + lo == 0) {
         ni_statCTF.setVar(new RefDblVar(0.0));
      } else {
         ni_statCTF.setVar(new RefDblVar((hi - lo) / (hi + lo)));
      }

      // Masks the CRC values to their widths before display.
      ni_statCRC16.setVar(new RefLongVar(crc16 & 0xffffL));
      ni_statCRC32.setVar(new RefLongVar(crc32 & 0xffffffffL));
      ni_statSHA256.setVar(new RefStringVar(strsha256));
   }

   /**
    * Clears both window coordinate texts.
    */
   void setStatsWind0() {
      txt_statwindabslo.setVar(new RefStringVar(""));
      txt_statwindabshi.setVar(new RefStringVar(""));
   }

   /**
    * Writes the coordinate texts for the stats window ends from the same label sources as
    * readProbe. With no image it leaves the texts unchanged.
    */
   void setStatsWind() {
      if (plotdata.image == null) return;
      if (parms.statwindon == 0) {
         txt_statwindabslo.setVar(new RefStringVar(""));
         txt_statwindabshi.setVar(new RefStringVar(""));
      } else if (plotdata.absAxisLabelStrMap != null) {
         txt_statwindabslo.setVar(new RefStringVar(plotdata.absAxisLabelStrMap.indexToString(parms.statwindposlo)));
         txt_statwindabshi.setVar(new RefStringVar(plotdata.absAxisLabelStrMap.indexToString(parms.statwindposhi)));
      } else if (plotdata.absAxisLabelMap != null) {
         RefFlint coord0, coord1;
         coord0 = plotdata.absAxisLabelMap.indexToCoord(parms.statwindposlo);
         coord1 = plotdata.absAxisLabelMap.indexToCoord(parms.statwindposhi);
         // The low end's integer test chooses the format for both ends.
         if (coord0.isInt()) {
            txt_statwindabslo.setVar(new RefStringVar("" + coord0.getLong()));
            txt_statwindabshi.setVar(new RefStringVar("" + coord1.getLong()));

         } else {
            txt_statwindabslo.setVar(new RefStringVar("" + coord0.getDbl()));
            txt_statwindabshi.setVar(new RefStringVar("" + coord1.getDbl()));
         }
      } else {
         txt_statwindabslo.setVar(new RefStringVar("" + parms.statwindposlo));
         txt_statwindabshi.setVar(new RefStringVar("" + parms.statwindposhi));
      }
   }



   /**
    * 'U' mode drops the oldest entries until at most trendsHistUpd + 1 remain. Example: a limit of
    * 3 with 6 entries removes two. 'S' mode drops the oldest entry while the currentTimeMillis
    * difference from its time stamp exceeds trendsHistSec. Both modes keep at least the newest
    * entry, and each removed entry gives up its use.
    */
   private void truncateDataHistory() {
      if ((parms.trendsHistSlct == 'U') && (parms.trendsHistUpd < plot2d2data.size() + 1)) {
         synchronized (plot2d2data) {
            while (plot2d2data.size() > parms.trendsHistUpd + 1) {
               ((Plot2D2Data) plot2d2data.elementAt(plot2d2data.size() - 1)).decuse();
               plot2d2data.removeElementAt(plot2d2data.size() - 1);
            }
         }
      }
      if ((parms.trendsHistSlct == 'S') && (plot2d2data.size() > 1)) {
         synchronized (plot2d2data) {
            while (plot2d2data.size() > 1) {
               Plot2D2Data pdata = (Plot2D2Data) plot2d2data.elementAt(plot2d2data.size() - 1);
               if (System.currentTimeMillis() - pdata.time <= parms.trendsHistSec)
                  break;
               pdata.decuse();
               plot2d2data.removeElementAt(plot2d2data.size() - 1);
            }
         }
      }
   }

   /**
    * Applies the count limit whatever history mode is selected.
    */
   public void purgeDataHistory() {
      synchronized (plot2d2data) {
         while (plot2d2data.size() > parms.trendsHistUpd + 1) {
            ((Plot2D2Data) plot2d2data.elementAt(plot2d2data.size() - 1)).decuse();
            plot2d2data.removeElementAt(plot2d2data.size() - 1);
         }
      }
   }

   /**
    * Central event handler. It syncs parms, enforces demo and lite limits, and trims history when
    * a limit changes. It then handles canvas drags, reference loads or a full refresh, depending
    * on the source.
    */
   @Override
   public void muiAction(Object source, Object detail, Object extra) {
      // Syncs parms first so every branch below sees the user's latest values.
      if (source == null) return;

      if (source instanceof MuiInput)
         getMuiInput();

      // In demo or lite mode any non-off stats mode is forced back to off, and the choice shows
      // that.
      if (source.equals(dox_statsmode)) {
         if ((parms.statsmode != 0) && (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true))) {
            parms.statsmode = 0;
            dox_statsmode.setVar(new RefIntVar(parms.statsmode));
         }
      }

      // Changing a history limit or mode trims the history at once instead of waiting for the next
      // update.
      if ((source.equals(ni_trendsHistUpd)) ||
            (source.equals(ni_trendsHistSec)) ||
            (source.equals(dox_trendsHistSlct))) {
         truncateDataHistory();
      }


      // In demo or lite mode, while stats mode is on, the outlier mode is forced off.
      if (source.equals(dox_bndstatsmode2)) {
         if ((parms.statsmode != 0) && (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true))) {
            parms.refStatsMode2 = 0;
            dox_bndstatsmode2.setVar(new RefIntVar(parms.refStatsMode2));
         }
      }
      // Showing a panel sets the canvas mouse mode: 'a' for probe, 'A' for the stats window, 'b'
      // for min and max.
      if (source.equals(pan_probe)) {
         can_plot.setMouseMode('a');
      } else if (source.equals(pan_stats)) {
         can_plot.setMouseMode('A');
      } else if (source.equals(pan_minmax)) {
         can_plot.setMouseMode('b');
      } else if (source.equals(can_plot)) {
         // A null detail from the canvas means only the shared ordinate values changed, so their
         // fields just redisplay.
         if (detail == null) {
            ni_ordMinForced.updateVar();
            ni_ordMaxForced.updateVar();
         } else if (detail instanceof int[]) {
            int coords[] = (int[]) detail;
            // Drag columns come relative to the left edge on screen and are shifted to absolute
            // indexes while the abscissa is forced. Example: left edge 100 and column 25 give 125.
            if (parms.absMinMaxForce != 0) {
               for (int i = 0; i < coords.length; i++)
                  coords[i] += parms.absMinForced;
            }
            // The probe has priority when its panel is showing and click-and-drag is allowed. The
            // click turns the probe on at that column.
            if (ni_probepos.isShowing() && (parms.probeCD != 0)) {
               parms.probeon = 1;
               parms.probepos = coords[0];
               ni_probepos.setVar(new RefFlintVar(coords[0]));
               on_probe.setVar(new RefIntVar(parms.probeon));
               readProbe(plotdata.image);
               setDisable(plotdata.image);
               can_plot.repaint();
            } else if (ni_statwindposlo.isShowing() && (parms.statwindCD != 0)) {
               // A two-element array puts both window ends on the first column and turns the
               // window on. A longer array moves only the high end to its third element, and
               // setStats orders the ends.
               if (coords.length == 2) {
                  parms.statwindposlo = coords[0];
                  parms.statwindposhi = coords[0];
                  ni_statwindposlo.setVar(new RefIntVar(coords[0]));
                  ni_statwindposhi.setVar(new RefIntVar(coords[0]));
                  parms.statwindon = 1;
                  on_statwind.setVar(new RefIntVar(parms.statwindon));
               } else {
                  parms.statwindposhi = coords[2];
                  ni_statwindposhi.setVar(new RefIntVar(coords[2]));
               }
               setStats();
               setStatsWind();
               setBoundedStats();
               setDisable(plotdata.image);
               can_plot.repaint();
            }
         } else if (detail instanceof double[]) {
            // Rectangle from a min/max drag: elements 0 and 4 are abscissa ends, 2 and 6 are
            // ordinate ends. Without min/max click-and-drag permission it is ignored.
            if (parms.minmaxCD == 0) return;
            double rect[] = (double[]) detail;
            // A zero-size rectangle, from a click and release, zooms out to the full data range.
            if ((rect[0] == rect[4]) && (rect[2] == rect[6])) {
               parms.absMinForced = 0;
               parms.absMaxForced = plotdata.image.imdim.sex - 1;
               parms.ordMinForced.set(plotdata.ordMin);
               parms.ordMaxForced.set(plotdata.ordMax);
            } else {
               // The drag is relative to the current left edge, so the edge is added back first.
               // Example: edge 100 and rectangle columns 10 to 50 become 110 to 150.
               if (parms.absMinMaxForce != 0) {
                  rect[0] += parms.absMinForced;
                  rect[4] += parms.absMinForced;
               }
               parms.absMinForced = (int) rect[0];
               parms.absMaxForced = (int) rect[4];
               parms.ordMinForced.set(rect[2]);
               parms.ordMaxForced.set(rect[6]);
            }
            ni_absMinForcedPos.updateVar(parms.absMinForced);
            ni_absMaxForcedPos.updateVar(parms.absMaxForced);
            ni_ordMinForced.setVar(new RefFlintVar(parms.ordMinForced.getDbl()));
            ni_ordMaxForced.setVar(new RefFlintVar(parms.ordMaxForced.getDbl()));
            // Either way both axes become forced, so later data updates keep this view.
            parms.absMinMaxForce = 1;
            parms.ordMinMaxForce = 1;
            on_absMinMaxForce.updateVar(parms.absMinMaxForce);
            on_ordMinMaxForce.updateVar(parms.ordMinMaxForce);
            // A right-to-left drag gives reversed edges, and setAbsWind orders them before the
            // coordinate texts are written.
            setAbsWind();
            setAbsForced();
            setDisable(plotdata.image);
            can_plot.repaint();
         }
      } else {
         for (int i = 0; i < 3; i++) {
            // Loads the chosen file. A null result clears the name, which also turns off the
            // matching color picker in setDisable. It returns early because only outlier stats and
            // drawing depend on references.
            if (source.equals(fi_reference[i])) {
               referencedata[i] = loadreference(fi_reference[i].getTheVar().get());
               if (referencedata[i] == null)
                  fi_reference[i].setVar(new RefStringVar(""));

               setBoundedStats();
               can_plot.repaint();
               setDisable(plotdata.image);
               return;
            }
         }

         // Full refresh for any other input. setAbsWind runs before setAbsForced so the texts
         // match the ordered edges, and setDisable runs last after all values are settled.
         if (source instanceof MuiInput) {
            setAbsWind();
            readProbe(plotdata.image);
            setStats();
            setStatsWind();
            setBoundedStats();
            setAbsForced();
            can_plot.repaint();
            setDisable(plotdata.image);
         } else if (source instanceof PickColor) {
            getMuiInput();
            can_plot.repaint();
         }
      }
   }

   /**
    * Reads every number token in the file and skips other tokens. It returns them as floats in
    * file order. An empty name, a missing file or a read error gives null, with errors posted to
    * the log. A file with no numbers gives a zero-length array.
    */
   private float[] loadreference(String filename) {
      if (filename.length() == 0)
         return null;

      FileInputStream fin = null;
      InputStreamReader rin = null;
      StreamTokenizer16 sin = null;
      float buffer[] = new float[100];
      float ref[] = null;
      int loop = 0;

      try {
         fin = new FileInputStream(filename);
         rin = new InputStreamReader(fin);
         sin = new StreamTokenizer16(new BufferedReader(rin));

         loop_label:
         while (true) {
            switch (sin.nextToken()) {
               default:
                  continue;
               case -2:        // number token
                  break;
               case -1:        // end of stream
                  break loop_label;
            }
            // The buffer grows by 100 entries when full. Example: 250 numbers grow it to 200 and
            // then 300, and the result holds 250.
            if (loop >= buffer.length) {
               float copy[] = new float[buffer.length + 100];
               System.arraycopy(buffer, 0, copy, 0, buffer.length);
               buffer = copy;
            }
            buffer[loop++] = (float) sin.nval;
         }
         ref = new float[loop];
         System.arraycopy(buffer, 0, ref, 0, loop);
         return ref;
      } catch (FileNotFoundException e) {
         ErrLog.postFileOpen(null, e, filename);
         return null;
      } catch (IOException e) {
         ErrLog.postFile(null, e, filename);
         return null;
      } finally {
         // Closing the underlying file stream is enough to release the file. A failure while
         // closing is ignored, so it cannot replace the result.
         try {
            if (fin != null)
               fin.close();
         } catch (IOException e) {
         }
      }
   }


   public Plot2D2Data getData() {
      return plotdata;
   }

   /**
    * True sends setData and getPlotsData through the history path. False keeps only the single
    * current record.
    */
   boolean useHist = true;

   /**
    * Reports whether the history has been recording for trends. trendsShown stays set once trends
    * have been shown.
    */
   public boolean isKeepingDataHistory() {
      return parms.trendsShown != 0;
   }

   /**
    * Makes data the current record, optionally adds it to the history, refreshes every derived
    * field, and repaints. With history on, the history holds the use taken here. Without history,
    * the use moves from the old record to the new one.
    */
   public void setData(boolean usesync, Plot2D2Data data) {
      if (useHist) {
         // With more than one entry kept, the history is discarded when the new data differs from
         // the newest entry in pixel format, axis names, window size or ordinate range. Trends are
         // only overlaid on comparable data.
         if (plot2d2data.size() > 1) {
            Plot2D2Data last = (Plot2D2Data) plot2d2data.elementAt(0);
            if ((data.image.d.equals(last.image.d) == false) ||
                  (data.absAxisName.equals(last.absAxisName) == false) ||
                  (data.ordAxisName.equals(last.ordAxisName) == false) ||
                  (data.image.wind.xdim() != last.image.wind.xdim()) ||
                  (data.image.wind.ydim() != last.image.wind.ydim()) ||
                  (data.ordMax.getDbl() != last.ordMax.getDbl()) ||
                  (data.ordMin.getDbl() != last.ordMin.getDbl())) {
               synchronized (plot2d2data) {
                  for (int i = 0; i < plot2d2data.size(); i++)
                     ((Plot2D2Data) plot2d2data.elementAt(i)).decuse();
                  plot2d2data.removeAllElements();
               }
            }
         }


         // While trends are recorded, data without its own memory gets a private copy, so the
         // history entry keeps its pixels. The original image stays in image2. Example: 640 x 2
         // with 3 components allocates 3840 pixel values.
         if ((parms.trendsShown != 0) && (data.mem == null)) {
            Jpximage oldImage = null;
            try {
               oldImage = data.image;
               data.image2 = oldImage;
               data.image = new Jpximage();
               data.mem = new JpixelMem(oldImage.d.pixietype,
                                        oldImage.wind.xdim() *
                                        oldImage.wind.ydim() *
                                        oldImage.d.pixies);

               data.image.pximage_memory(data.mem.getAdrs(),
                                         new Jpxy(oldImage.wind.xdim(),
                                                  oldImage.wind.ydim()), 0,
                                         oldImage.d.pixietype,
                                         oldImage.d.i_bitsused,
                                         oldImage.d.pixies,
                                         oldImage.d.pixelhint, 0);
               Jpxipl.pxip8_copy(null, oldImage, data.image);
            } catch (JpxerrnoException e) {
               ErrLog.post(null, e);
            }
         }




         // The use taken here belongs to the history and is released when truncation or a discard
         // removes the entry. The time stamp feeds 'S' mode truncation.
         data.incuse();
         plot2d2data.insertElementAt(data, 0);
         data.time = System.currentTimeMillis();
         plotdata = data;
         truncateDataHistory();
      } else {
         Plot2D2Data old = plotdata;

         // The new record's use is taken before the old one's is released.
         data.incuse();
         plotdata = data;

         old.decuse();
      }

      // Order matters: setConstraints narrows the index ranges to the new width and resyncs parms
      // before readProbe reads at the probe index. The not-forced updates then follow the new data
      // range, and setDisable runs last.
      setStats();
      setStatsWind();
      setBoundedStats();
      setConstraints(plotdata.image);
      readProbe(plotdata.image);
      setAbsForced();
      setOrdNotForced();
      setAbsNotForced(plotdata.image);
      setDisable(plotdata.image);

      // With usesync the canvas paints before returning. Otherwise the repaint is only requested.
      if (usesync)
         can_plot.syncPaint();
      else
         can_plot.repaint();
   }

   /**
    * Graph type chooser and scale choice.
    */
   class ModePanel extends MuiPanel {

      public ModePanel() {
         super(new GridBagLayout());
         Insets vs = MuiStyle.getScaledVerticalInsets();
         AwtX.gridBagAdd(this, 0, -1, 1, 5, GridBagConstraints.WEST, flp_graphtype);
         AwtX.gridBagAdd(this, 0, -1, 1, 2, GridBagConstraints.WEST, dox_scale, vs);
         this.setSize(100, 100);
      }

   }

   /**
    * Color settings in groups: color inversion, the general element colors, the data colors under
    * their auto toggle, and the reference colors, with extra vertical space before each group.
    */
   class ColorPanel extends MuiPanel {

      public ColorPanel() {
         super(new GridBagLayout());
         MoiFrases frases = new MoiFrases(this.getClass());
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, on_colorinvert);
         Insets vs = MuiStyle.getScaledVerticalInsets();
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, pck_atrbback, vs);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, pck_atrbplotback);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, pck_atrbaxis);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, pck_atrblabel);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, pck_atrbreticle);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, pck_atrbprobe);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, pck_atrbstatwind);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, on_atrbdataauto, vs);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, pck_atrbdata[0]);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, pck_atrbdata[1]);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, pck_atrbdata[2]);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, pck_atrbdata[3]);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, pck_atrbref[0], vs);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, pck_atrbref[1]);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, pck_atrbref[2]);
         this.setSize(100, 100);
      }
   }

   /**
    * Reticle switch and spacing, then the two automatic tick toggles and their spacing fields.
    */
   class AxisPanel extends MuiPanel {

      public AxisPanel() {
         super(new GridBagLayout());
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, on_reticle);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_reticle);
         Insets vs = MuiStyle.getScaledVerticalInsets();
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, on_absticks, vs);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, on_ordticks);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_absticks);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ordticks);
         this.setSize(100, 100);
      }

   }

   /**
    * Default-legend toggle and the two legend texts it enables.
    */
   class LabelPanel extends MuiPanel {

      public LabelPanel() {
         super(new GridBagLayout());
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, on_axnameForce);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, txt_absaxname);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, txt_ordaxname);
         this.setSize(100, 100);
      }

   }


   /**
    * The three reference file inputs, in A, B, C order to match referencedata.
    */
   class RefPanel extends MuiPanel {
      public RefPanel() {
         super(new GridBagLayout());
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, fi_reference[0]);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, fi_reference[1]);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, fi_reference[2]);

         this.setSize(100, 100);
      }
   }

   /**
    * Outlier mode controls above the result fields, which span two grid cells.
    */
   class RefStatsPanel extends MuiPanel {
      public RefStatsPanel() {
         super(new GridBagLayout());
         MoiFrases frases = new MoiFrases(this.getClass());

         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, dox_bndstatsmode2);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, lst_bndstatsmode);
         AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, ni_bndstatN);
         AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, ni_bndstatHigh);
         AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, ni_bndstatLow);
         AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, ni_bndstatMean);
         AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, ni_bndstatStdDev);

         this.setSize(100, 100);
      }

   }

   /**
    * Descriptive stats panel. Its contents depend on dataistabulated: CRC fields and toggles only
    * for plain data, frequency fields only for tabulated data. The stats window controls come
    * after the results.
    */
   class StatsPanel extends MuiPanel {

      public StatsPanel() {
         super(new GridBagLayout());

         AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, dox_statsmode);
         AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, ni_statN);
         AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, ni_statMean);
         AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, ni_statLow);
         AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, ni_statHigh);
         AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, ni_statRMS);
         AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, ni_statStdDev);
         AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, ni_statSNR);
         AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, ni_statCTF);
         if (dataistabulated == false) {
            AwtX.gridBagAdd(this, 1, -1, 1, 1, GridBagConstraints.EAST, ni_statCRC16);
            AwtX.gridBagAdd(this, 1, -1, 1, 1, GridBagConstraints.EAST, ni_statCRC32);

            AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, on_statCRC16);
            AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, on_statCRC32);

         }
         if (dataistabulated == true) {
            AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, ni_statLowFreq);
            AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, ni_statHighFreq);
         }
         AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, ni_statAbscMaxOrd);
         AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, ni_statNAbscMaxOrd);


         AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, ni_windweight);
         AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, on_statwind, MuiStyle.getScaledVerticalInsets());
         if (on_statwindCD != null)
            AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, on_statwindCD);
         AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, ni_statwindposlo);
         AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, ni_statwindposhi);
         AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, txt_statwindabslo);
         AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, txt_statwindabshi);
         // With no click-and-drag toggle, dragging is always permitted, so a hint line takes the
         // toggle's place.
         if (on_statwindCD == null) {
            MoiFrases frases = new MoiFrases(this.getClass());
            // Frase.roff returns the hint as an array of Frase lines sized to the given width, and
            // each becomes its own label.
            Frase hint[] = Frase.roff(MuiStyle.hintFont(),
                                      MuiStyle.getFieldSize(MuiStyle.intWidth * 2 / 2, MuiStyle.hintFont()).width,
                                      frases.fhint("Hint: Click & drag sets Stats window"));
            for (int i = 0; i < hint.length; i++) {
               AwtX.gridBagAdd(this, 0, -1, 2, 1, GridBagConstraints.EAST, new
                               MuiLabel(hint[i], MuiStyle.hintFont()));
            }
         }

         this.setSize(100, 100);
      }

   }

   /**
    * Trend controls. The two history-mode buttons are placed separately with explicit grid
    * coordinates (1,2) and (1,4) instead of as one group.
    */
   class TrendsPanel extends MuiPanel {
      public TrendsPanel() {
         super(new GridBagLayout());

         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, on_trendsShow);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_trendsFadeRate);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_trendsHistUpd, MuiStyle.getScaledVerticalInsets(50));
         AwtX.gridBagAdd(this, 0, -1, 1, 2, GridBagConstraints.EAST, ni_trendsHistSec);
         AwtX.gridBagAdd(this, 1, 2, 1, 1, GridBagConstraints.EAST, dox_trendsHistSlct.getComponent1(
                            'U', -1), MuiStyle.getScaledVerticalInsets(50));
         AwtX.gridBagAdd(this, 1, 4, 1, 1, GridBagConstraints.EAST, dox_trendsHistSlct.getComponent1(
                            'S', -1));


         this.setSize(100, 100);
      }
   }

   /**
    * Probe toggle, optional drag toggle, index and coordinate, then the eight low/high readouts.
    * Only the first readout has no extra top inset.
    */
   class ProbePanel extends MuiPanel {

      public ProbePanel() {
         super(new GridBagLayout());

         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, on_probe);
         if (on_probeCD != null)
            AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, on_probeCD);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_probepos);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, txt_probeabs);
         for (int i = 0; i < ni_probevalue.length; i++)
            AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_probevalue[i],
                            (i == 0) ? new Insets(0, 0, 0, 0) : MuiStyle.getScaledVerticalInsets());
         // Shows the drag hint only when the drag toggle was not created.
         if (on_probeCD == null) {
            MoiFrases frases = new MoiFrases(this.getClass());
            Frase hint[] = Frase.roff(MuiStyle.hintFont(),
                                      MuiStyle.getFieldSize(MuiStyle.intWidth * 2 / 2, MuiStyle.hintFont()).width,
                                      frases.fhint("Hint: Click & drag to set Probe"));
            for (int i = 0; i < hint.length; i++) {
               AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, new
                               MuiLabel(hint[i], MuiStyle.hintFont()));
            }
         }

         this.setSize(100, 100);
      }
   }

   /**
    * Ordinate force toggle and values, then abscissa force toggle, edge indexes and edge
    * coordinates. The drag toggle or its hint comes last.
    */
   class MinMaxPanel extends MuiPanel {

      public MinMaxPanel() {
         super(new GridBagLayout());
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, on_ordMinMaxForce);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ordMinForced);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_ordMaxForced);

         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, on_absMinMaxForce, MuiStyle.getScaledVerticalInsets());
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_absMinForcedPos);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, ni_absMaxForcedPos);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, txt_absMinForcedAbs);
         AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, txt_absMaxForcedAbs);
         if (on_minmaxCD != null)
            AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, on_minmaxCD, MuiStyle.getScaledVerticalInsets());


         if (on_minmaxCD == null) {
            MoiFrases frases = new MoiFrases(this.getClass());
            Frase hint[] = Frase.roff(MuiStyle.hintFont(),
                                      MuiStyle.getFieldSize(MuiStyle.intWidth * 2 / 2, MuiStyle.hintFont()).width,
                                      frases.fhint("Hint: Click & drag to zoom in; click & release to zoom out"));

            for (int i = 0; i < hint.length; i++) {
               AwtX.gridBagAdd(this, 0, -1, 1, 1, GridBagConstraints.EAST, new
                               MuiLabel(hint[i], MuiStyle.hintFont()));
            }
         }




         this.setSize(100, 100);
      }

   }

   /**
    * Indexes 0 to 9 map to the panels. Indexes 6 to 8 (reference, stats, outliers) give null under
    * CView style, and any other index gives null. getPanelLabel mirrors this mapping.
    */
   public Container getPanel(int index) {
      switch (index) {
         case 0: {
            return pan_mode;
         }
         case 1: {
            return pan_color;
         }
         case 2: {
            return pan_axis;
         }
         case 3: {
            return pan_label;
         }
         case 4: {
            return pan_probe;
         }
         case 5: {
            return pan_minmax;
         }
         case 6: {
            return (XXAP.isCViewStyle()) ? null : pan_ref;
         }
         case 7: {
            return (XXAP.isCViewStyle()) ? null : pan_stats;
         }
         case 8: {
            return (XXAP.isCViewStyle()) ? null : pan_refstats;
         }
         case 9: {
            return pan_trends;
         }
      }
      return null;
   }

   /**
    * Labels are "group/name" paths. They give null exactly where getPanel gives null.
    */
   public String getPanelLabel(int index) {
      switch (index) {
         case 0: {
            return "Controls/Format";
         }
         case 1: {
            return "Controls/Color";
         }
         case 2: {
            return "Controls/Axis";
         }
         case 3: {
            return "Controls/Label";
         }
         case 4: {
            return "Controls/Probe";
         }
         case 5: {
            return "Controls/MinMax";
         }
         case 6: {
            return (XXAP.isCViewStyle()) ? null : "Controls/Reference";
         }
         case 7: {
            return (XXAP.isCViewStyle()) ? null : "Stats/Descriptive";
         }
         case 8: {
            return (XXAP.isCViewStyle()) ? null : "Stats/Outliers";
         }
         case 9: {
            return "Controls/Trends";
         }
      }
      return null;
   }



   /**
    * Renders only the current record, not the history, at the requested size, together with all
    * loaded references.
    */
   @Override
   public Jpximage getPlotImage(int xdim, int ydim) throws JpxerrnoException {
      Plot2D2Data data[] = {plotdata};
      return new Plot2D2Image(null, parms, data, referencedata,
                              new Jpxy(xdim, ydim));
   }

   /**
    * Takes a use for the caller, who must release it with decuse.
    */
   @Override
   public PlotData getPlotData() {
      plotdata.incuse();
      return plotdata;
   }

   /**
    * With history on, returns every kept entry newest first, each with one use taken for the
    * caller. Otherwise returns only the current record.
    */
   @Override
   public PlotData[] getPlotsData() {
      if (useHist) {
         PlotData[] data = new PlotData[plot2d2data.size()];
         plot2d2data.copyInto(data);
         for (int i = 0; i < data.length; i++)
            data[i].incuse();
         return data;
      }
      plotdata.incuse();
      return new PlotData[] {plotdata};
   }



   @Override
   public java.awt.Canvas getCanvas() {
      return can_plot;
   }

   /**
    * Arrow keys (and the keypad arrow codes 0xe0 to 0xe3) force the matching axis and step its
    * edges. Shift moves both edges the same way, which pans. Without Shift the two edges move in
    * opposite directions: Up and Right narrow the range, Down and Left widen it. Alt with Down or
    * Left returns that axis to its default range and runs muiAction.
    */
   public void keyPressed(java.awt.event.KeyEvent e) {
      switch (e.getKeyCode()) {
         case java.awt.event.KeyEvent.VK_UP:
         case 0xe0:
            on_ordMinMaxForce.updateVar(1);
            if ((e.getModifiers() & java.awt.event.InputEvent.SHIFT_MASK) != 0) {
               ni_ordMaxForced.applyIncDecKey(java.awt.event.KeyEvent.VK_UP, e.getModifiers());
               ni_ordMinForced.applyIncDecKey(java.awt.event.KeyEvent.VK_UP, e.getModifiers());
            } else {
               // Without Shift the maximum steps down and the minimum steps up, so the ordinate
               // range narrows.
               ni_ordMaxForced.applyIncDecKey(java.awt.event.KeyEvent.VK_DOWN, e.getModifiers());
               ni_ordMinForced.applyIncDecKey(java.awt.event.KeyEvent.VK_UP, e.getModifiers());
            }
            break;

         case java.awt.event.KeyEvent.VK_DOWN:
         case 0xe1:
            // Alt clears ordinate forcing and runs the normal refresh, as if the toggle had been
            // clicked.
            if ((e.getModifiers() & java.awt.event.InputEvent.ALT_MASK) != 0) {
               on_ordMinMaxForce.updateVar(0);
               muiAction(on_ordMinMaxForce, null, null);
            } else {
               on_ordMinMaxForce.updateVar(1);
               if ((e.getModifiers() & java.awt.event.InputEvent.SHIFT_MASK) != 0) {
                  ni_ordMaxForced.applyIncDecKey(java.awt.event.KeyEvent.VK_DOWN, e.getModifiers());
                  ni_ordMinForced.applyIncDecKey(java.awt.event.KeyEvent.VK_DOWN, e.getModifiers());
               } else {
                  // Maximum up and minimum down widen the ordinate range.
                  ni_ordMaxForced.applyIncDecKey(java.awt.event.KeyEvent.VK_UP, e.getModifiers());
                  ni_ordMinForced.applyIncDecKey(java.awt.event.KeyEvent.VK_DOWN, e.getModifiers());
               }
            }
            break;

         case java.awt.event.KeyEvent.VK_LEFT:
         case 0xe2:
            // Alt clears abscissa forcing and runs the normal refresh.
            if ((e.getModifiers() & java.awt.event.InputEvent.ALT_MASK) != 0) {
               on_absMinMaxForce.updateVar(0);
               muiAction(on_absMinMaxForce, null, null);
            } else {
               on_absMinMaxForce.updateVar(1);
               if ((e.getModifiers() & java.awt.event.InputEvent.SHIFT_MASK) != 0) {
                  ni_absMaxForcedPos.applyIncDecKey(java.awt.event.KeyEvent.VK_LEFT, e.getModifiers());
                  ni_absMinForcedPos.applyIncDecKey(java.awt.event.KeyEvent.VK_LEFT, e.getModifiers());
               } else {
                  // Right edge up and left edge down widen the abscissa range.
                  ni_absMaxForcedPos.applyIncDecKey(java.awt.event.KeyEvent.VK_RIGHT, e.getModifiers());
                  ni_absMinForcedPos.applyIncDecKey(java.awt.event.KeyEvent.VK_LEFT, e.getModifiers());
               }
            }
            break;

         case java.awt.event.KeyEvent.VK_RIGHT:
         case 0xe3:
            on_absMinMaxForce.updateVar(1);
            if ((e.getModifiers() & java.awt.event.InputEvent.SHIFT_MASK) != 0) {
               ni_absMaxForcedPos.applyIncDecKey(java.awt.event.KeyEvent.VK_RIGHT, e.getModifiers());
               ni_absMinForcedPos.applyIncDecKey(java.awt.event.KeyEvent.VK_RIGHT, e.getModifiers());
            } else {
               // Right edge down and left edge up narrow the abscissa range.
               ni_absMaxForcedPos.applyIncDecKey(java.awt.event.KeyEvent.VK_LEFT, e.getModifiers());
               ni_absMinForcedPos.applyIncDecKey(java.awt.event.KeyEvent.VK_RIGHT, e.getModifiers());
            }
            break;
      }
   }




}
