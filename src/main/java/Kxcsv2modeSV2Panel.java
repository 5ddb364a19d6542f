/*
 * Edits a Kxcsv2mode through five numeric fields. The constructor keeps the caller's object.
 * muiAction reads every field back into that same object before notifying the notifee, so the
 * caller sees changes in place and through getTheVar. setVar swaps in another object and refreshes
 * the fields from it.
 */
import java.awt.GridBagLayout;
import java.awt.GridBagConstraints;

class Kxcsv2modeSV2Panel extends MuiPanel implements MuiInputee {

    MuiInputee notifee;
    Kxcsv2mode vidmode;

    MuiNumInput    ni_brightness;
    MuiNumInput    ni_hue;
    MuiNumInput    ni_lumagain;
    MuiNumInput    ni_chromaUgain;
    MuiNumInput    ni_chromaVgain;

    public Kxcsv2modeSV2Panel(MuiInputee i_notifee, Kxcsv2mode o) {
        super();
        notifee = i_notifee;
        vidmode = o;

        MoiFrases frases = new MoiFrases(getClass());

        // Ranges match the target field types: brightness and hue fit a byte at -128 to 127, while
        // the gains reach 511 and so need a short.
        ni_brightness = new MuiNumInput(this, frases, "Brightness", null, new RefIntVar(0), new MoiConstraintLong(-128L, 127L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
        ni_hue = new MuiNumInput(this, frases, "Hue", null, new RefIntVar(0), new MoiConstraintLong(-128L, 127L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
        ni_lumagain = new MuiNumInput(this, frases, "Luma Gain / Contrast", null, new RefIntVar(0), new MoiConstraintLong(0L, 511L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
        ni_chromaUgain = new MuiNumInput(this, frases, "Chroma U Gain", null, new RefIntVar(0), new MoiConstraintLong(0L, 511L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);
        ni_chromaVgain = new MuiNumInput(this, frases, "Chroma V Gain", null, new RefIntVar(0), new MoiConstraintLong(0L, 511L), new MoiStrLong(10), new MoiIncDecLong(1L), MuiStyle.intWidth, -1069481984);

        swingSetLayout(new GridBagLayout());
        AwtX.gridBagAdd(this,        0, -1, 1, 1,     GridBagConstraints.EAST,     ni_brightness);
        AwtX.gridBagAdd(this,        0, -1, 1, 1,     GridBagConstraints.EAST,     ni_hue);
        AwtX.gridBagAdd(this,        0, -1, 1, 1,     GridBagConstraints.EAST,     ni_lumagain);
        AwtX.gridBagAdd(this,        0, -1, 1, 1,     GridBagConstraints.EAST,     ni_chromaUgain);
        AwtX.gridBagAdd(this,        0, -1, 1, 1,     GridBagConstraints.EAST,     ni_chromaVgain);

        setMuiDisable();
        setMuiInput();
    }

    private void setMuiDisable() {
    }

    private void getMuiInput() {
        // The narrowing casts are lossless within the constraint ranges; a value outside them
        // would wrap, e.g. 200 cast to byte becomes -56.
        vidmode.brightness = (byte) ((RefInt) ni_brightness.getTheVar()).get();
        vidmode.hue = (byte) ((RefInt) ni_hue.getTheVar()).get();
        vidmode.lumagain = (short) ((RefInt) ni_lumagain.getTheVar()).get();
        vidmode.chromaUgain = (short) ((RefInt) ni_chromaUgain.getTheVar()).get();
        vidmode.chromaVgain = (short) ((RefInt) ni_chromaVgain.getTheVar()).get();
    }

    private void setMuiInput() {
        // Byte and short fields widen to int with their sign kept, so a stored hue of -5 shows as
        // -5.
        ni_brightness.setVar(new RefIntVar(vidmode.brightness));
        ni_hue.setVar(new RefIntVar(vidmode.hue));
        ni_lumagain.setVar(new RefIntVar(vidmode.lumagain));
        ni_chromaUgain.setVar(new RefIntVar(vidmode.chromaUgain));
        ni_chromaVgain.setVar(new RefIntVar(vidmode.chromaVgain));
    }

    public Kxcsv2mode getTheVar() {
        return vidmode;
    }
    public void setVar(Kxcsv2mode i_vidmode) {
        vidmode = i_vidmode;
        setMuiInput();
        setMuiDisable();
    }

    @Override
    public synchronized void muiAction(Object i_sender, Object i_old, Object i_new) {
        // All five fields are read, whichever input sent the action, so after any action vidmode
        // holds every current input value.
        getMuiInput();
        setMuiDisable();

        if (notifee != null) {
            notifee.muiAction(this, vidmode, null);
        }
    }
}
