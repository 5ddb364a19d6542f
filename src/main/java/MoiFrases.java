import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;


/**
 *
 *      Read and write properties files.
 */

class MoiFrases implements MoiFrase {
    private    String className = "";
    private    boolean noAsk = false;

    public MoiFrases(Class c) {
        className = c.getName();
    }

    public MoiFrases(String c) {
        className = c;
    }

    public MoiFrases() {
        className = "";
    }

    /**
     *      Translate an English string to a native string according to its description.
     */

    public String title     (String e) { return xyz(e, "window title");  }
    public String menu      (String e) { return xyz(e, "menu");           }
    public String error     (String e) { return xyz(e, "error/warning");  }
    public String btn       (String e) { return xyz(e, "button label");   }
    public String hint      (String e) { return xyz(e, "hint");           }
    public String units     (String e) { return xyz(e, "numerical units");}
    public String tip       (String e) { return xyz(e, "popup tip");      }
    public String text      (String e) { return xyz(e, "text");           }
    public String query     (String e) { return xyz(e, "query");          }
    public String xyz       (String e)  { return xyz(e, "");              }

    /**
     *      Translate an English string to a native string according to its description.
     */

    public String xyz (String e, String USAGE)  {

        if (e == null || ! labelsXlate)
            return e;

        if (labelsTestMode) {
            char[] s = e.toCharArray();
            for (int i = 0; i < s.length; ++i)
                if (Character.isLetter(s[i]))
                    if (Character.isLowerCase(s[i]))
                        s[i] = Character.toUpperCase(s[i]);
                    else
                        s[i] = Character.toLowerCase(s[i]);
            return new String(s);
        }

        else {
            ClassDope classDope = getClassDope(className);
            LabelDope labelDope = (LabelDope) classDope.index.get(e);

            if (labelDope != null)      // entry already exists
                return labelDope.xlated;

            if (labelsAsk && ! noAsk) {         // ask for translation
                AskF dialog1 = new AskF();
                new AskD(dialog1, className, classDope, e, USAGE);
                labelDope    = (LabelDope) classDope.index.get(e);
                if (labelDope != null)              // got a translation
                    return labelDope.xlated;
            }

            classDope.add(new LabelDope(e, e, USAGE));          // no translation
            return e;
        }
    }

    /**
     *      Translate an English string to a native string according to its description.
     */

    public Frase ftitle     (String e) { return new Frase(xyz(e, "window title"));  }
    public Frase fmenu      (String e) { return new Frase(xyz(e, "menu"));           }
    public Frase ferror     (String e) { return new Frase(xyz(e, "error/warning"));  }
    public Frase fbtn       (String e) { return new Frase(xyz(e, "button label"));   }
    public Frase fhint      (String e) { return new Frase(xyz(e, "hint"));           }
    public Frase funits     (String e) { return new Frase(xyz(e, "numerical units"));}
    public Frase ftip       (String e) { return new Frase(xyz(e, "popup tip"));      }
    public Frase ftext      (String e) { return new Frase(xyz(e, "text"));           }
    public Frase fquery     (String e) { return new Frase(xyz(e, "query"));          }
    public Frase fxyz       (String e) { return new Frase(xyz(e, ""));               }
    public Frase fxyz       (String e, String v) { return new Frase(xyz(e, v));     }

    /**
     *      Ask for a translation.
     */

    class AskF extends Frame {
        public AskF()   { super("");    }
    }

    class AskD extends Dialog implements ActionListener, WindowListener {
        TextField txt1;         // English
        TextField txt2;         // translation
        TextField txt0;         // usage
        ClassDope classDope;
        String key;
        String type;
        Button  ack, can, nak;
        Frame   frame;

        public AskD(Frame frame, String classname, ClassDope classDope, String key, String type) {
            super(frame, "Internationalize: " + classname, true);
            this.frame = frame;
            this.classDope  = classDope;
            this.key        = key;
            this.type       = type;

            ack     = new Button("OK");
            can     = new Button("Skip");
            nak     = new Button("Skip All");

            setLayout(new GridBagLayout());
            txt0    = new TextField(type, MuiStyle.strWidth * 2);
            txt1    = new TextField("«" + MoiFrases.insertEscapes(key) + "»", MuiStyle.strWidth * 2);
            txt2    = new TextField(MoiFrases.insertEscapes(key), MuiStyle.strWidth * 2);
            txt0.setEnabled(false);
            txt1.setEnabled(false);
            MuiStyle.setStyle(txt0);
            MuiStyle.setStyle(txt1);
            MuiStyle.setStyle(txt2);

            AwtX.gridBagAdd(this, 0, 0, 2,  1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Label("English", Label.RIGHT));
            AwtX.gridBagAdd(this, 2, 0, 3,  1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, txt1);
            AwtX.gridBagAdd(this, 0, 1, 2,  1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Label("Usage", Label.RIGHT));
            AwtX.gridBagAdd(this, 2, 1, 3,  1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, txt0);
            AwtX.gridBagAdd(this, 0, 2, 2,  1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Label("Translation", Label.RIGHT));
            AwtX.gridBagAdd(this, 2, 2, 3,  1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, txt2);

            AwtX.gridBagAdd(this, 2, 4, 3,  1, GridBagConstraints.WEST, new MuiFlowPanel(ack, can, nak));
            AwtX.gridBagAdd(this, 0, 3, 3,  1, GridBagConstraints.WEST, new Label(""));

            MuiStyle.setStyle(this);
            MuiStyle.setStyle(ack);
            MuiStyle.setStyle(can);
            MuiStyle.setStyle(nak);
            ack.addActionListener(this);
            can.addActionListener(this);
            nak.addActionListener(this);
            this.addWindowListener(this);

            pack();
            setSize(MuiAWT.getScreenWorkArea().width, this.getSize().height);
            AwtX.moveMe(this, 10);
            setVisible(true);
        }

        public void dispose()  {
            super.dispose();
            if (frame != null)
                frame.dispose();
        }

        public void actionPerformed(ActionEvent e) {

        if (e.getSource() == ack) {
            classDope.add(new LabelDope(key, MoiFrases.parseEscapes(txt2.getText()), txt0.getText()));
        }
        if (e.getSource() == can) {
        }
        if (e.getSource() == nak) {
            noAsk = true;
        }
        dispose();
        }

        public void windowOpened(WindowEvent e)         {                           }
        public void windowActivated(WindowEvent e)      {                           }
        public void windowDeactivated(WindowEvent e)    {                           }
        public void windowIconified(WindowEvent e)      {                           }
        public void windowDeiconified(WindowEvent e)    {                           }
        public void windowClosed(WindowEvent e)         {                           }
        public void windowClosing(WindowEvent e)        {

            dispose();
        }
    }

    /**
     *      Internationalization.
     */

    static class ClassDope {
        String classname;
        Vector labels = new Vector();
        Hashtable index = new Hashtable();

        public ClassDope(String classname)  {
            this.classname = classname;
        }

        public synchronized void add(LabelDope labelDope)  {
            labels.addElement(labelDope);
            index.put(labelDope.key, labelDope);
        }

        public synchronized void clear()  {
            index.clear();
            labels.removeAllElements();
        }
    }

    static class LabelDope {
        String key;
        String xlated;
        String type;

        public LabelDope(String key, String xlated, String type)  {
            this.key    = key;
            this.xlated = xlated;
            this.type   = type;
        }
    }

    private static Hashtable    labelsDope      = new Hashtable();
    private static String       labelsDir       = "";
    private static boolean      labelsXlate     = false;
    private static boolean      labelsAsk       = false;
    private static boolean      labelsTestMode  = false;

    /**
     *      Set xlate globals.
     */

    public static void setAsk(boolean b)             { labelsAsk         = b;    }
    public static void setDir(String dirname)        { labelsDir         = dirname;      }
    public static void setXlate(boolean b)           { labelsXlate       = b;    }
    public static void setTestMode(boolean b)        { labelsTestMode    = b;    }

   /**
    *   Build a class dope element.
    */

    static ClassDope getClassDope(String classname) {

        synchronized(labelsDope) {
            ClassDope classDope = (ClassDope) labelsDope.get(classname);

            if (classDope == null) {        // build fresh
                classDope = new ClassDope(classname);
                labelsDope.put(classname, classDope);
                if (labelsDir.length() != 0)
                    loadLabels(labelsDir, classDope);
            }
            return classDope;
        }
    }

    /**
     *      Remove all LabelDopes.
     */

    public static void clearLabels()  {
        labelsDope.clear();
    }

    /**
     *      Save all LabelDopes.
     */

    public static void saveLabels(String dir)  {
        if (dir.length() == 0)  return;
        new MoiFile(dir).mkdir();
        try  {
            Enumeration labelDopes = labelsDope.keys();
            while (labelDopes.hasMoreElements()) {
                ClassDope classDope = (ClassDope) labelsDope.get(labelDopes.nextElement());
                if (classDope == null)
                    continue;
                saveLabels1(dir + MoiFile.separator + classDope.classname + ".lab", classDope);
            }
        } catch (NoSuchElementException ignore_NoMoreElements) {
        }
    }

    /**
     *      Save one ClassDope.
     */

    public static void saveLabels1(String path, ClassDope classDope)  {
        MoiScriptWriter scriptWriter = null;

        try  {
            scriptWriter = new MoiScriptWriter(path, false);
            for (int i = 0; i < classDope.labels.size(); ++i) {
                LabelDope labelDope = (LabelDope) classDope.labels.elementAt(i);
                scriptWriter.writeString(labelDope.key, false);
                scriptWriter.writeChars(" ");
                scriptWriter.writeString(labelDope.type, false);
                scriptWriter.writeChars(" = ");
                scriptWriter.writeString(labelDope.xlated, false);
                scriptWriter.writeChars(scriptWriter.lineseparator);
            }
        } catch (IOException ignore) {
        } catch (ArrayIndexOutOfBoundsException ignore) {
        } finally {
            if (scriptWriter != null)  
                scriptWriter.destruct();
        }
    }

    /**
     *      Load one ClassDope.
     */

    public static void loadLabels(String dir, ClassDope classDope)  {

        FileInputStream fileInputStream = null;

        try {
            fileInputStream = new FileInputStream(dir + File.separator + classDope.classname + ".lab");
            InputStreamReader         in    = new InputStreamReader(fileInputStream);
            StreamTokenizer16         st    = new StreamTokenizer16(new BufferedReader(in));
            st.eolIsSignificant(true);

            String    key     = null;
            String    xlated  = null;
            String    type    = null;
            int       ntok    = 0;
            int tag;
            while ((tag = st.nextToken()) != StreamTokenizer.TT_EOF)  {
                switch (tag)  {
                case '"':  
                case StreamTokenizer.TT_WORD:
                    if (key == null)
                        key = st.sval;
                    else if (type == null)
                        type = st.sval;
                    else if (xlated == null)
                        xlated = st.sval;
                    break;

                case StreamTokenizer.TT_EOL: 
                    if (key != null && xlated != null && type != null && ntok == 1)
                        classDope.add(new LabelDope(key, xlated, type));
                    key     = null;
                    xlated  = null;
                    type    = null;
                    ntok    = 0;
                    break;

                default:
                    ++ntok;
                    break;
                }
            }

        } catch (IOException ignore) {
        } catch (NoSuchElementException ignore_NoMoreElements) {
        } finally {
            try {
                if (fileInputStream != null)
                    fileInputStream.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     *      Add escapes for string.
     */

    public static final String insertEscapes(String s)  {
        StringBuffer stringBuffer = new StringBuffer(s.length());
        char c;

        for (int i = 0; i < s.length(); ++i) {
            switch (c = s.charAt(i)) {
                case '\f':
                    stringBuffer.append('\\');
                    stringBuffer.append('f');
                    break;
                case '\n':
                    stringBuffer.append('\\');
                    stringBuffer.append('n');
                    break;
                case '\r':
                    stringBuffer.append('\\');
                    stringBuffer.append('r');
                    break;
                case '\t':
                    stringBuffer.append('\\');
                    stringBuffer.append('t');
                    break;
                case '\b':
                    stringBuffer.append('\\');
                    stringBuffer.append('b');
                    break;
                case '\\':
                    stringBuffer.append('\\');
                    stringBuffer.append('\\');
                    break;
                case 0x07:
                    stringBuffer.append('\\');
                    stringBuffer.append('a');
                    break;
                default:
                    stringBuffer.append(c);
            }
        }
        return new String(stringBuffer);
    }    

    /**
     *      Parse escapes in string with standard Java escapes.
     */

    public static final String parseEscapes(String s)  {
        StringBuffer stringBuffer = new StringBuffer(s.length());
        char c;

        for (int i = 0; i < s.length(); ++i) {
            switch (c = s.charAt(i)) {
                case '\\':
                    if (i + 1 >= s.length())
                        break;

                    switch (s.charAt(i + 1)) {
                        case 'f' :  stringBuffer.append('\f');  ++i;    break;
                        case 'n' :  stringBuffer.append('\n');  ++i;    break;
                        case 'r' :  stringBuffer.append('\r');  ++i;    break;
                        case 't' :  stringBuffer.append('\t');  ++i;    break;
                        case 'b' :  stringBuffer.append('\b');  ++i;    break;
                        case 'a' :  stringBuffer.append('\u0007');  ++i;    break;
                        case '\\':  stringBuffer.append('\\');  ++i;    break;
                        default  :  stringBuffer.append(s.charAt(i + 1));   ++i;    break;
                    }
                    break;
                default:
                    stringBuffer.append(c);
                    break;
            }
        }
        return new String(stringBuffer);
    }    
}
