/*
 * Builds a frame of shortcut icons from a properties file and runs the script behind an icon when
 * that icon is chosen. The constructor reads the grid size, the icon size and the settings for
 * each cell into a MuiIconPanel, then shows the frame. Any bad value or read error posts a message
 * and disposes the frame before it is shown. The panel reports a chosen icon to muiAction with a
 * RefString holding the script path, resolved against the file's directory by fullPathRelativeTo.
 */
import java.awt.event.KeyEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * MuiToolbarScriptFrame
 */
class MuiToolbarScriptFrame extends MuiFrame implements MuiInputee
{
   /**
    * Created only once the sizes pass their checks.
    */
   MuiIconPanel pan_icon;

   /** Error dialog */
   String mesgBadSize;
   String mesgBadIconSize;
   String mesgNumber;
   String mesgNoScript;
   String mesgBadNumber;

   /** Constructor */
   public MuiToolbarScriptFrame(MuiFrame frameParent, String script)
   {
      super(frameParent, "", 100);

      MoiFrases frases = new MoiFrases(this.getClass());

      mesgBadSize = frases.error(": Invalid width or height.");
      mesgBadIconSize = frases.error(": Invalid icon width or height.");
      mesgBadNumber = frases.error(": Invalid numeral.");
      mesgNoScript = frases.error(": Can't execute script.");

      Properties prop = new Properties();
      FileInputStream fileinputstream = null;
      try
      {
         MoiFile oiFile = new MoiFile(script);
         fileinputstream = new FileInputStream(oiFile.getAbsolutePath());
         prop.load(fileinputstream);
         // Width and height default to 0, so both must be given; icon sizes default to 32. Any
         // non-numeral raises NumberFormatException, which is handled below.
         setTitle(prop.getProperty("shortcut.title", "").trim());
         int w = Integer.parseInt(prop.getProperty("shortcut.width", "0").trim());
         int h = Integer.parseInt(prop.getProperty("shortcut.height", "0").trim());
         int iw = Integer.parseInt(prop.getProperty("shortcut.iconwidth","32").trim());
         int ih = Integer.parseInt(prop.getProperty("shortcut.iconheight","32").trim());
         if (w <= 0 || h <= 0)
         {
            ErrLog.postError(this, new Frase(script+mesgBadSize));
            this.dispose();
            return;
         }
         if (iw <= 0 || ih <= 0)
         {
            ErrLog.postError(this, new Frase(script+mesgBadIconSize));
            this.dispose();
            return;
         }
         pan_icon = new MuiIconPanel(this, w, h, iw, ih,
             131072);
         // Rows j are outer and columns i inner. Each cell reads shortcut.<i>.<j>.icon, .hint,
         // .script and .key, so shortcut.2.0.icon is column 2 of the top row. Missing keys become
         // empty strings.
         for (int j = 0; j < h; j++)
         for (int i = 0; i < w; i++)
         {
            String ics = Integer.toString(i);
            String jc = Integer.toString(j);
            String icon = prop.getProperty("shortcut."+ics+"."+jc+".icon", "").trim();
            String hint = prop.getProperty("shortcut."+ics+"."+jc+".hint", "").trim();
            String comm = prop.getProperty("shortcut."+ics+"."+jc+".script", "").trim();
            String keyn = prop.getProperty("shortcut."+ics+"."+jc+".key", "").trim();
            // The icon and script paths are resolved against the properties file's directory; the
            // last argument is the script's bare file name.
            pan_icon.addIcon(
                fullPathRelativeTo(icon, oiFile), icon, hint,
                new RefStringVar(fullPathRelativeTo(comm, oiFile)), 
                keynameDecoding(keyn),
                new MoiFile(comm).getName());
         }
      }
      catch (NumberFormatException e)
      {
         ErrLog.postError(this, new Frase(script+mesgBadNumber));
         this.dispose(); return;
      }
      catch (FileNotFoundException e)
      {
         ErrLog.postFileOpen(this, e, script);
         this.dispose(); return;
      }
      catch (IOException e)
      {
         ErrLog.postFile(this, e, script);
         this.dispose(); return;
      }
      finally
      {
         // Runs on every exit, including the early returns.
         if (fileinputstream != null)
         {
            try { fileinputstream.close(); }
            catch(IOException ex) { }
         }
      }

      add(pan_icon);
      this.pack();
      this.setDefaultLocation();
      this.setVisible(true);
      try
      {
         // Native window calls; a WinPeerException is ignored and the frame stays as shown.
         WinPeer.SetShowWindow(gethWnd(), 6);
         WinPeer.SetExWindowStyle(gethWnd(), WinPeer.GetExWindowStyle(gethWnd()) |
             0x80);
         WinPeer.SetShowWindow(gethWnd(), 9);
      }
      catch (WinPeerException e) { }
   }
   
   /** muiAction from iconPanel */
   public void muiAction(Object src, Object obj, Object ooo)
   {
      // Payloads that are not a RefString are ignored.
      if (obj instanceof RefString)
      {
         RefString ref = (RefString) obj;
         ref.get();
         MoiFile file = new MoiFile(ref.get());
         // The script runs only if it exists and is a regular file; otherwise the no-script
         // message is posted with its absolute path.
         if (file.exists() && file.isFile())
         {
            try
            {
               new MuiScriptApply(null, this.getFrame(), file.getAbsolutePath(),
                   1, new MuiScriptPlayOptions(0));
            }
            catch (FileNotFoundException ee)
            {
               ErrLog.postFileOpen(this, ee, file.getAbsolutePath());
            }
            catch (IOException ee)
            {
               ErrLog.postFile(this, ee, file.getAbsolutePath());
            }
         }
         else
         {
            ErrLog.postError(this, new Frase(file.getAbsolutePath() + mesgNoScript));
         }
      }
   }


   /** Resolves a file name against the parent directory of the given file, unless it is absolute. */
   public static String fullPathRelativeTo(String fileName, MoiFile oiFile)
   {
      // A name whose second character is a colon and that is longer than two characters is
      // returned unchanged, as is a name of two or more characters starting with a slash or
      // backslash. Any other name is joined to the parent directory, with a separator added unless
      // the parent already ends with one: /home/u/tb plus run.txt gives /home/u/tb/run.txt.
      if ( fileName.length() > 2 && fileName.charAt(1) == ':' )
         return fileName;
      if ( fileName.length() > 1 &&
          (fileName.charAt(0) == '/' || fileName.charAt(0) == '\\') )
         return fileName;
      if (oiFile.getParent().endsWith(MoiFile.separator))
         return oiFile.getParent()+fileName;
      return oiFile.getParent()+MoiFile.separator+fileName;
   }

   /** Maps a single character or a key name to its key code, 0 if none. */
   public static int keynameDecoding(String keyName)
   {
      int keyCode = 0;
      if (keyName.length() > 0)
      {
         // A single character returns its own code, so "a" gives 97.
         if (keyName.length() == 1)
            return (int) keyName.charAt(0);
         // Longer names are upper-cased and compared, with StringX.equalsIgnoreSpace, to
         // KeyEvent.getKeyText for codes 1 to 255; the first match wins. With English key texts,
         // "f1" gives KeyEvent.VK_F1. An empty or unmatched name gives 0.
         for (int kk = 1; kk < 256; kk++)
         {
            if (StringX.equalsIgnoreSpace(
                keyName.toUpperCase(), KeyEvent.getKeyText(kk).toUpperCase()))
               return kk;
         }
      }
      return keyCode;
   }

}
