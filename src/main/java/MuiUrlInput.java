/*
 * A URL entry field built on MuiUrlPathInput. It checks and normalises what is typed, records it
 * for script playback and passes it to the notifee. muiAction handles edits in txt_name and
 * answers from InvalidUrlDialog. checkAndNormalizeName opens that dialog when a URL is malformed
 * or, in URLLOAD mode, fails checkUrlExist.
 */
import java.net.MalformedURLException;
import java.net.URL;

/**
 * MuiUrlInput
 */
class MuiUrlInput extends MuiUrlPathInput
    implements
    MuiScriptListener,
    MuiScriptSnap
{
   /**
    * Code given to the superclass and used when posting to the script recorder.
    */
   private static final String codeMuiUrlinput = "MuiUrlInput";

   /** Constructor */
   public MuiUrlInput(
       MuiInputee notifee,
       MuiFrame parent,
       RefString pathvar,
       MoiFrase title, String tip, 
       String scriptLabel,
       int mode,
       boolean active,
       int width,
       int maxlen,
       int leftRightSpace)
   {
      super(notifee, null, pathvar, title, tip, scriptLabel, "",
          active, width, mode, leftRightSpace, maxlen, null,
          codeMuiUrlinput);
   }

   public RefString getTheVar()
   {
      return pathvar;
   }

   /** Browse, empty function for this class. */
   public void doBrowse(boolean recordOk)
   {
   }

   /** muiAction from MuiInputs text inputs */
   public void muiAction(Object source, Object obj, Object obj2)
   {
      // User dialog for invalid URL
      if (source instanceof InvalidUrlDialog)
      {
         // A String answer replaces the value and a RefInt of 0 clears it. The field is refreshed
         // and handling falls through as an edit of txt_name, so the new value is checked again.
         if (obj instanceof String)
         {
            pathvar.set((String) obj);
         }
         if (obj instanceof RefInt && ((RefInt) obj).get() == 0)
         {
            pathvar.set("");
         }
         txt_name.updateVar(); // Update
         source = txt_name;    // and set source
      }

      // Update from text input
      if (source.equals(txt_name))
      {
         // A value that fails the check reaches neither the recorder nor the notifee.
         if (!checkAndNormalizeName(null, false, false))
            return;
            
         MuiScriptRecorder recorder = MuiSystem.theScriptRecorder;
         if (recorder != null)
         {
            recorder.post(this, codeMuiUrlinput,
                StringX.sub0string(scriptLabel), pathvar.get());
         }

         if (notifee != null)
            notifee.muiAction(this, pathvar.clone(), null);
      }
   }

   /** Check for validity */
   protected boolean checkAndNormalizeName(Object obj,
       boolean errOk, boolean doio)
   {
      // An empty value counts as valid and is left as it is.
      if (pathvar.get().length() == 0)
         return true;

      String errMessage = null;
      try
      {
         URL url;
         if (WinPeer.isWindows())
            url = new URL(pathvar.get().replace('\\', '/'));
         else
            url = new URL(pathvar.get());

         pathvar.set(url.toString());
         txt_name.updateVar(); // Update
         
         if (mode == URLLOAD)
            errMessage = checkUrlExist(url);
      }
      catch (MalformedURLException e)
      {
         // The message for a malformed URL depends on the mode: one text for save, another for
         // load.
         if (mode == URLSAVE)
            errMessage = mesgUrlBadFormatS;
         else
            errMessage = mesgUrlBadFormatL;
      }

      if (errMessage != null)
      {
         // With errOk false the user gets InvalidUrlDialog, whose answer returns through
         // muiAction, and false is returned. With errOk true the value is cleared and the check
         // passes.
         if (!errOk)
         {
            new InvalidUrlDialog(MuiDialog.parentMuiFrameOf(this), this, 
                new Frase(xMesgURL+MuiDialog.xTcs()+pathvar.get()),
                eMesgURL+MuiDialog.eTcs()+pathvar.get(),
                pathvar.get(), active, !active? appear0 : appear1, 
                errMessage);
            return false;
         }
         else
         {
            pathvar.set("");
            txt_name.updateVar(); // Update
         }
      }

      return true;
   }

}
