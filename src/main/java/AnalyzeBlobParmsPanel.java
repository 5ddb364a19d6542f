/*
 * Builds a form of input widgets for the blob size limits, option switches, mode choices and
 * experiment ID, each seeded from a value in an AnalyzeBlobParms. The widgets keep their own
 * variables, so getMuiInput copies every value back into the parms object. It does this once at
 * the end of construction and again on each widget event in muiAction, which then passes the
 * updated parms to the notifee. The options string only decides which widgets are laid out. Hidden
 * widgets are still built and still read back, so their fields keep the values they were seeded
 * with.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class AnalyzeBlobParmsPanel extends MuiPanel implements MuiInputee {

    /**
     * Receives the updated parms after each widget change; when null, changes only update parms.
     */
    private MuiInputee notifee;

    private MuiNumInput		ni_minwidthx;
    private MuiNumInput		ni_maxwidthx;
    private MuiNumInput		ni_minheighty;
    private MuiNumInput		ni_maxheighty;
    private MuiOnInput		on_fullstats;
    private MuiOnInput		on_ignoreedge;
    private MuiOnInput		on_includeholes;
    private MuiOnInput		on_convexsolid;
    private MuiDoxInput		dox_listmode;
    private MuiDoxInput		dox_findmode;

    private MuiDoxInput		dox_keepmode;

    private MuiTextInput	txt_id;

    /**
     * Not copied: the panel writes straight into the object the caller passed, so the caller's
     * object always holds the latest widget values.
     */
    private AnalyzeBlobParms	parms;

    public AnalyzeBlobParmsPanel(MuiInputee notifee, AnalyzeBlobParms parms, String options) {

        MoiFrases frases = new MoiFrases(getClass());
        this.notifee = notifee;
        this.parms = parms;

        // RefIntVar receives the int value, not the field, so the widget works on its own variable
        // until getMuiInput writes it back. Each size limit is given the bounds 1 and
        // Integer.MAX_VALUE and a step of 1.
        ni_minwidthx = new MuiNumInput(this, frases, "Min Blob Width, X", null,
                                       new RefIntVar(parms.minwidthx), new MoiConstraintLong(1, Integer.MAX_VALUE),
                                       new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
                                       4259840);
        ni_maxwidthx = new MuiNumInput(this, frases, "Max Blob Width, X", null,
                                       new RefIntVar(parms.maxwidthx), new MoiConstraintLong(1, Integer.MAX_VALUE),
                                       new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
                                       4259840);
        ni_minheighty = new MuiNumInput(this, frases, "Min Blob Height, Y", null,
                                        new RefIntVar(parms.minheighty), new MoiConstraintLong(1, Integer.MAX_VALUE),
                                        new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
                                        4259840);
        ni_maxheighty = new MuiNumInput(this, frases, "Max Blob Height, Y", null,
                                        new RefIntVar(parms.maxheighty), new MoiConstraintLong(1, Integer.MAX_VALUE),
                                        new MoiStrLong(10), new MoiIncDecLong(1), MuiStyle.intWidth,
                                        4259840);
        on_fullstats = new MuiOnInput(this, new RefIntVar(parms.fullstats), -1,
                                      1, frases, "Compute Full Statistics", true, true, 0);
        on_ignoreedge = new MuiOnInput(this, new RefIntVar(parms.ignoreedge), -1,
                                       1, frases, "Ignore Blobs on Image Edge", true, true, 0);
        on_includeholes = new MuiOnInput(this, new RefIntVar(parms.includeholes), -1,
                                         1, frases, "Include Holes Within Blob", true, true, 0);
        on_convexsolid = new MuiOnInput(this, new RefIntVar(parms.convexsolid), -1,
                                        1, frases, "Assume Convex & Solid Blobs", true, true, 0);

        // The character passed with each item is the code read back into parms; here 'r' and 's'
        // match the codes behind the parms default of 's'.
        dox_keepmode = new MuiDoxInput(this, new RefIntVar(parms.keepmode), -1, true, 0);
        dox_keepmode.addItem(frases, "Retain Region for Analysis", 'r', true);
        dox_keepmode.addItem(frases, "Retain Statistics Only", 's', true);
        dox_keepmode.fixVar();

        dox_listmode = new MuiDoxInput(this, new RefIntVar(parms.listmode), -1, true, 0);
        dox_listmode.addItem(frases, "Analyze and Add", 'a', true);
        dox_listmode.addItem(frases, "Clear and Analyze", 'c', true);
        dox_listmode.fixVar();

        dox_findmode = new MuiDoxInput(this, new RefIntVar(parms.findmode), -1, true, 0);
        dox_findmode.addItem(frases, "Find All Blobs", 'a', true);
        dox_findmode.addItem(frases, "Find Blob at Cursor", '1', true);
        dox_findmode.fixVar();

        txt_id = new MuiTextInput(this, frases, "ID as", new RefStringVar(parms.experimentid),
                                  MuiStyle.intWidth, true, 8);

        // Pulls the widgets' values into parms right away, so parms matches the widgets before the
        // first event arrives.
        getMuiInput();

        swingSetLayout(new GridBagLayout());
        // The options string is searched for substrings, so any text containing "NoFullStat" hides
        // this switch, and an empty string shows every widget; options must not be null.
        if (options.indexOf("NoFullStat") < 0) {
            AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, on_fullstats);
        }
        AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, on_ignoreedge);
        AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, on_includeholes);
        AwtX.gridBagAdd(this, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.WEST, on_convexsolid);
        AwtX.gridBagAdd(this, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,     ni_minwidthx);
        AwtX.gridBagAdd(this, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,     ni_maxwidthx);
        AwtX.gridBagAdd(this, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,     ni_minheighty);
        AwtX.gridBagAdd(this, 1, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST,     ni_maxheighty);
        if (options.indexOf("NoExpId") < 0) {
            AwtX.gridBagAdd(this, 2, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.EAST, txt_id);
        }
        if (options.indexOf("NoFindMode") < 0) {
            // The three choice boxes pass the fixed position 10 and a span of 2 instead of
            // RELATIVE, and they are shown or hidden together under the single "NoFindMode" check.
            AwtX.gridBagAdd(this, 0, 10, 1, 2, GridBagConstraints.WEST, dox_listmode);
            AwtX.gridBagAdd(this, 1, 10, 1, 2, GridBagConstraints.WEST, dox_findmode);
            AwtX.gridBagAdd(this, 2, 10, 1, 2, GridBagConstraints.WEST, dox_keepmode);
        }
    }   //AnalyzeBlobParmsPanel()

    /**
     * Reads every widget back into parms, shown or not. The numeric and text inputs return a
     * general variable that is cast to RefInt or RefString, while the switch and choice inputs'
     * getTheVar results are read directly.
     */
    private void getMuiInput() {
        parms.minwidthx    = ((RefInt   ) ni_minwidthx.getTheVar   ()).get();
        parms.maxwidthx    = ((RefInt   ) ni_maxwidthx.getTheVar   ()).get();
        parms.minheighty   = ((RefInt   ) ni_minheighty.getTheVar  ()).get();
        parms.maxheighty   = ((RefInt   ) ni_maxheighty.getTheVar  ()).get();
        parms.fullstats    =  on_fullstats.getTheVar()	      .get();
        parms.ignoreedge   =  on_ignoreedge.getTheVar()	      .get();
        parms.includeholes =  on_includeholes.getTheVar()	      .get();
        parms.convexsolid  =  on_convexsolid.getTheVar()	      .get();
        parms.listmode     =  dox_listmode.getTheVar()		      .get();
        parms.findmode     =  dox_findmode.getTheVar()		      .get();
        parms.keepmode     =  dox_keepmode.getTheVar()		      .get();
        parms.experimentid = ((RefString) txt_id.getTheVar      ()).get();
    }   //getMuiInput()

    /**
     * Only events whose source is a MuiInput trigger the refresh; any other source is ignored. The
     * panel passes itself as the source and parms as the first data argument, so a listener
     * receives the full current settings rather than only the changed value.
     */
    public void muiAction(Object source, Object data1, Object data2) {
        if (source instanceof MuiInput) {
            getMuiInput();
            if (notifee != null) {
                notifee.muiAction(this, parms, null);
            }
        }
    }
}   //class AnalyzeBlobParmsPanel extends MuiPanel implements MuiInputee
