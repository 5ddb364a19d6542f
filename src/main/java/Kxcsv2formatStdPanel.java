/*
 * Offers a fixed list of standard video formats as reset buttons, plus a text field naming the
 * format that the current Kpxvidstate matches. Each format comes from the pxlib library by index
 * through enumerate. The constructor and matchCurrentFormat both walk enumerate from index 0 until
 * it returns false, so the buttons and the matching share one ordering. A button click replaces
 * vidstate with that format's fresh state. After any input, muiAction rematches, updates the text
 * and passes vidstate to the notifee, and setVar runs the same rematch and display steps for a
 * state pushed in by the owner.
 */
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.GridBagConstraints;

@SuppressWarnings({"deprecation", "synthetic-access"})
class Kxcsv2formatStdPanel extends MuiPanel implements MuiInputee {

    MuiInputee    notifee;
    Kpxvidstate   vidstate;
    MuiDoxInput   dox_format;
    // Index of the matched standard format, or 9999 when matchCurrentFormat finds none.
    int           formatindex;
    String        formatname = "";
    int           model;
    Kpxlib        pxlib;
    MuiTextInput  txt_format;
    // Starts empty and gains one slot per available format in the constructor, so button i always
    // corresponds to enumerate index i.
    MuiButton     btn_format[] = new MuiButton[0];
    final boolean newStyle     = true;

    public Kxcsv2formatStdPanel(MuiInputee i_notifee, Kpxvidstate o,  Kpxlib i_pxlib, int i_model) {
        super();
        notifee = i_notifee;
        vidstate = o;
        model = i_model;
        pxlib = i_pxlib;

        MoiFrases frases = new MoiFrases(getClass());
        // Stops at the first index enumerate rejects, either past its last case or on a library
        // error; e.g. if index 3 throws, only three buttons exist and later formats are never
        // offered. The Kpxvidstate passed here is thrown away; only the name is used, for the
        // label.
        for (int i = 0; ; i++) {
            RefString rs = new RefStringVar();
            if (!enumerate(i, new Kpxvidstate(), rs)) {
                break;
            }
            // Copy-and-grow by one element per format keeps the array exactly as long as the
            // number of formats found.
            MuiButton newbtns[] = new MuiButton[btn_format.length + 1];
            System.arraycopy(btn_format, 0, newbtns, 0, btn_format.length);
            btn_format = newbtns;
            btn_format[btn_format.length - 1] =
                    new MuiButton(this, null, "Reset to default format: " + rs.get(), 0, 64);
        }

        txt_format = new MuiTextInput(this, frases, "Current Format", null,
                new RefStringVar(""), MuiStyle.strWidth / 2, false, 3);

        // Must come after txt_format is created, since setMuiInput writes the matched name into
        // it.
        matchCurrentFormat();
        setMuiInput();

        MuiPanel formatbtns = new MuiPanel(new GridBagLayout());
        {
            for (int i = 0; i < btn_format.length; i++) {
                // Even indices go to column 0 and odd ones to column 2, each followed by a spacer
                // label in the next column; e.g. button 3 lands in column 2 with its spacer in
                // column 3.
                AwtX.gridBagAdd(formatbtns, (i & 1) * 2, -1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, btn_format[i], MuiStyle.getScaledVerticalInsets(50));
                AwtX.gridBagAdd(formatbtns, (i & 1) * 2 + 1, -1, 1, 1, GridBagConstraints.CENTER, new Label(" "));
            }
        }

        swingSetLayout(new GridBagLayout());
        AwtX.gridBagAdd(this,        0, -1, 1, 1, 1.0, 1.0,     GridBagConstraints.CENTER, txt_format);
        AwtX.gridBagAdd(this,        0, -1, 1, 1, 1.0, 1.0,     GridBagConstraints.CENTER, formatbtns);
    }

    // Returns the first enumerate index whose default state equals the current vidstate, once that
    // state's user-adjustable fields are overwritten from vidstate so they can never block a
    // match. Returns 9999 with the name "Customized" if no format matches. The inner loop indexes
    // vidstate's arrays with the fresh state's array length, so vidstate's pixdopes and pixmems
    // arrays must be at least as long.
    private int matchCurrentFormat() {
        for (int i = 0; ; i++) {
            RefString rs = new RefStringVar();
            Kpxvidstate state = new Kpxvidstate();
            if (!enumerate(i, state, rs)) {
                break;
            }
            // Ignore the things we allow for user adjustment:
            state.vidformat.fgsubmodel = vidstate.vidformat.fgsubmodel;
            for (int j = 0; j < state.vidformat.img.pixdopes.length; j++) {
                state.vidformat.img.pixdopes[j]= vidstate.vidformat.img.pixdopes[j];
                state.vidformat.dat.pixdopes[j] = vidstate.vidformat.dat.pixdopes[j];
                state.vidformat.vid.pixdopes[j] = vidstate.vidformat.vid.pixdopes[j];
                state.vidformat.vid.pixmems[j] = vidstate.vidformat.vid.pixmems[j];
                state.vidformat.img.pixmems[j] = vidstate.vidformat.img.pixmems[j];
            }
            state.vidres.img.pixdope = vidstate.vidres.img.pixdope;
            state.vidres.dat.pixdope = vidstate.vidres.dat.pixdope;
            state.vidres.vid.pixdope = vidstate.vidres.vid.pixdope;
            if (vidstate.vidformat.equals(state.vidformat)
            && vidstate.xcsv2format.equals(state.xcsv2format)
            && (vidstate.vidres.dat.pixhint == state.vidres.dat.pixhint)
            && (vidstate.vidres.x.setmaxdatsamples != 0 ? vidstate.vidformat.xdatdim[1] : vidstate.vidres.x.datsamples)
                    ==  (state.vidres.x.setmaxdatsamples != 0 ? state.vidformat.xdatdim[1] : state.vidres.x.datsamples)
            && vidstate.vidimage.rz.equals(state.vidimage.rz)) {
                formatname = rs.get();
                formatindex = i;
                return i;
            }
        }
        formatindex = 9999;
        formatname = "Customized";
        return formatindex;
    }

    private void setMuiInput() {
        txt_format.updateVar(formatname);
    }
    // Only a button sender changes state: its position in btn_format is its enumerate index.
    // vidstate is replaced by a new object, so the adjustable fields go back to that format's
    // defaults rather than being kept. Any other sender leaves vidstate as it is.
    private void getMuiInput(Object i_sender) {
        if (i_sender instanceof MuiButton) {
            for (int i = 0; i < btn_format.length; i++) {
                if (btn_format[i] == i_sender) {
                    RefStringVar rsv = new RefStringVar();
                    Kpxvidstate state = new Kpxvidstate();
                    enumerate(i, state, rsv);
                    vidstate = state;
                    return;
                }
            }
        }
    }

    public void setVar(Kpxvidstate i_vidstate) {
        vidstate = i_vidstate;
        matchCurrentFormat();
        setMuiInput();
    }
    public Kpxvidstate getTheVar() {
        return vidstate;
    }

    @Override
    public synchronized void muiAction(Object i_sender, Object i_old, Object i_new) {
        if ((i_sender instanceof MuiInput) || (i_sender instanceof MuiButton)) {
            getMuiInput(i_sender);
            matchCurrentFormat();
            setMuiInput();
            if (notifee != null) {
                notifee.muiAction(this, vidstate, null);
            }
        }
    }

    // Fills i_state from the library for format index i_no (0 to 19), using a devinfo built from
    // this panel's model and submodel 0, and sets o_name to that format's display label. For
    // example, index 2 loads "NTSC/YC" and is labelled "NTSC S/Video". Returns false for any other
    // index, or when the library throws JpxerrnoException, and callers treat that as the end of
    // the list.
    private boolean enumerate(int i_no, Kpxvidstate i_state, RefString o_name) {
        final int sizeopts = 31232;
        String pref = "";
        try {
            Kpxdevinfo devinfo = new Kpxdevinfo();
            devinfo.model = model;
            devinfo.submodel = 0;
            switch (i_no) {
            case  0: pxlib.initStateCopy(0, 0, i_state, devinfo, "RS-170",      sizeopts); o_name.set(pref + "RS-170");                  break;
            case  1: pxlib.initStateCopy(0, 0, i_state, devinfo, "NTSC",        sizeopts); o_name.set(pref + "NTSC");                    break;
            case  2: pxlib.initStateCopy(0, 0, i_state, devinfo, "NTSC/YC",     sizeopts); o_name.set(pref + "NTSC S/Video");            break;
            case  3: pxlib.initStateCopy(0, 0, i_state, devinfo, "CCIR",        sizeopts); o_name.set(pref + "CCIR");                    break;
            case  4: pxlib.initStateCopy(0, 0, i_state, devinfo, "PAL",         sizeopts); o_name.set(pref + "PAL");                     break;
            case  5: pxlib.initStateCopy(0, 0, i_state, devinfo, "PAL/YC",      sizeopts); o_name.set(pref + "PAL S/Video");             break;
            case  6: pxlib.initStateCopy(0, 0, i_state, devinfo, "RS-170(SQR)", sizeopts); o_name.set(pref + "RS-170 (Sqr)");             break;
            case  7: pxlib.initStateCopy(0, 0, i_state, devinfo, "NTSC(SQR)",   sizeopts); o_name.set(pref + "NTSC (Sqr)");               break;
            case  8: pxlib.initStateCopy(0, 0, i_state, devinfo, "NTSC/YC(SQR)",sizeopts); o_name.set(pref + "NTSC S/Video (Sqr)");    break;
            case  9: pxlib.initStateCopy(0, 0, i_state, devinfo, "CCIR(SQR)",   sizeopts); o_name.set(pref + "CCIR (Sqr)");               break;
            case 10: pxlib.initStateCopy(0, 0, i_state, devinfo, "PAL(SQR)",    sizeopts); o_name.set(pref + "PAL (Sqr)");                break;
            case 11: pxlib.initStateCopy(0, 0, i_state, devinfo, "PAL/YC(SQR)", sizeopts); o_name.set(pref + "PAL S/Video (Sqr)");       break;
            case 12: pxlib.initStateCopy(0, 0, i_state, devinfo, "PAL(M)",      sizeopts); o_name.set(pref + "PAL (M)");                  break;
            case 13: pxlib.initStateCopy(0, 0, i_state, devinfo, "PAL(M)/YC",   sizeopts); o_name.set(pref + "PAL (M) S/Video");          break;
            case 14: pxlib.initStateCopy(0, 0, i_state, devinfo, "PAL(N)",      sizeopts); o_name.set(pref + "PAL (N)");                  break;
            case 15: pxlib.initStateCopy(0, 0, i_state, devinfo, "PAL(N)/YC",   sizeopts); o_name.set(pref + "PAL (N) S/Video");          break;
            case 16: pxlib.initStateCopy(0, 0, i_state, devinfo, "SECAM",       sizeopts); o_name.set(pref + "SECAM");                    break;
            case 17: pxlib.initStateCopy(0, 0, i_state, devinfo, "SECAM/YC",    sizeopts); o_name.set(pref + "SECAM S/Video");            break;
            case 18: pxlib.initStateCopy(0, 0, i_state, devinfo, "PAL(N-COMBO)",  sizeopts); o_name.set(pref + "PAL (N-Combo)");          break;
            case 19: pxlib.initStateCopy(0, 0, i_state, devinfo, "PAL(N-COMBO)/YC", sizeopts); o_name.set(pref + "PAL (N-Combo) S/Video");          break;
            default: return false;
            }
        } catch (JpxerrnoException x) {
            return false;
        }
        return true;
    }
}
