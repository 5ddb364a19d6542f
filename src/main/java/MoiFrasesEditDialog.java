/*
 * Lets a user edit the stored translations of one class's labels in a form, and write the edits
 * back into the shared translation table. The constructor derives a class name from the file name
 * and loads that class's labels through MoiFrases.getClassDope. It shows three text fields per
 * label, in columns for English, usage and translation. On OK, store() rebuilds the label list
 * from the fields; Cancel closes the dialog without touching the table.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;

class MoiFrasesEditDialog extends MuiDialog implements MuiInputee {
    MuiTextField[]  txt;
    MuiStdBtn       btn_std;
    MoiFile         file;
    String          classname;

/**
 *      Constructor.
 */

    public MoiFrasesEditDialog(MuiFrame owner, String propertyFilename) {

        // The title built here names the full path. It is replaced a few lines down, once the
        // ".lab" suffix has been cut off the file name. For example, "en/Foo.lab" becomes the
        // class name "Foo".
        super(owner, "Internationalize: " + propertyFilename, false, 100);
        file            = new MoiFile(propertyFilename);
        classname       = file.getName();
        if (classname.endsWith(".lab"))
            classname   = classname.substring(0, classname.length() - 4);
        this.setTitle("Internationalize: " + classname);

        /*
         *      Establish Dope.
         */

        MoiFrases.ClassDope classDope = MoiFrases.getClassDope(classname);
        // The array holds three fields per label, side by side: index i*3 is the English key,
        // i*3+1 the usage and i*3+2 the translation. Both the layout loop and store() rely on this
        // order. If the loop stops early, the later slots stay null, and both loops skip those
        // rows.
        txt = new MuiTextField[classDope.labels.size() * 3];
        try {
            for (int i = 0; i < classDope.labels.size(); ++i) {
                MoiFrases.LabelDope labelDope = (MoiFrases.LabelDope) classDope.labels.elementAt(i);
                // Escapes are inserted so that control characters show as text. For example, a key
                // holding a newline displays as <a\nb>. store() strips the angle brackets and
                // parses the escapes, so the key comes back unchanged.
                txt[i * 3 + 0] = new MuiTextField(this, "<" + MoiFrases.insertEscapes(labelDope.key) + ">", MuiStyle.strWidth, false, 3);
                txt[i * 3 + 1] = new MuiTextField(this, labelDope.type, MuiStyle.intWidth, false, 3);
                txt[i * 3 + 2] = new MuiTextField(this, MoiFrases.insertEscapes(labelDope.xlated), MuiStyle.strWidth, true, 0);
            }
        } catch (ArrayIndexOutOfBoundsException ignore) {
        }

        /**
         *      PANELS.
         */

        btn_std = new MuiStdBtn(this, 10, 1024);

        /**
         *      MAIN PANEL.
         */
        
        MuiBoxN boxn0                = new        MuiBoxN("Usage",       new GridBagLayout());
        MuiBoxN boxn1                = new        MuiBoxN("English",     new GridBagLayout());
        MuiBoxN boxn2                = new        MuiBoxN("Translation", new GridBagLayout());
        for (int i = 0; i < classDope.labels.size(); ++i) {
          if (txt[i * 3 + 0] != null) {
            AwtX.gridBagAdd(boxn1, 0, -1, 1, 1, GridBagConstraints.WEST, txt[i * 3 + 0]);
            AwtX.gridBagAdd(boxn0, 0, -1, 1, 1, GridBagConstraints.WEST, txt[i * 3 + 1]);
            AwtX.gridBagAdd(boxn2, 0, -1, 1, 1, GridBagConstraints.WEST, txt[i * 3 + 2]);
          }
        }

        this.swingSetLayout(new BorderLayout());
        swingAdd("Center", new MuiScrollPanel(new MuiBorderPanel(null, boxn1, boxn0, boxn2, null)));
        swingAdd("South", btn_std);

        this.pack();
        this.setDefaultLocation();
        this.setVisible(true);
    }

/**
 *      Store values back into record.
 */

    private void store() {

        MoiFrases.ClassDope classDope = MoiFrases.getClassDope(classname);
        // The table is emptied first and then refilled from the fields in display order. Rows
        // whose key field is null are not re-added, so they drop out of the table.
        classDope.clear();

        for (int i = 0; i * 3 < txt.length; ++i) {
          if (txt[i * 3 + 0] != null) {
            String s = txt[i * 3 + 0].mygetText();
            s = s.substring(1, s.length() - 1);                 // strip the enclosing < >
            classDope.add(new MoiFrases.LabelDope(MoiFrases.parseEscapes(s), MoiFrases.parseEscapes(txt[i * 3 + 2].mygetText()), txt[i * 3 + 1].mygetText()));
          }
        }
    }

/**
 *      The action routine for this dialog.
 */

    public void muiAction(Object source, Object event, Object extra) {
        // Key events from the text fields need no handling, so they return at once.
        if (source instanceof MuiTextField && event instanceof KeyEvent) {
            return;
        }

        if (source.equals(btn_std) && event instanceof Integer) {
            switch(((Integer) event).intValue()) {
                // OK keeps the edits before closing, CANCEL closes without them, and any other code
                // leaves the dialog open.
                case MuiStdBtn.OK:
                    store();
                    dispose();
                    break;
                case MuiStdBtn.CANCEL:
                    dispose();
                    break;
            }
        }
    }
}
