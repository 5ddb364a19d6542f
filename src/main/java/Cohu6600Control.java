/*
 * Builds a panel with two lists, one for camera mode and one for shutter speed, and keeps a shared
 * settings object in step with them. Each list starts from the current settings value. On any list
 * action the lists are read back into settings, and the notifee then receives this panel and that
 * same settings object.
 */
import java.awt.BorderLayout;

class Cohu6600Control extends MuiPanel implements MuiInputee
{
   MuiInputee notifee;
   Cohu6600Settings settings;
   MuiListInput lst_cameramode, lst_shutterspeed;

   public Cohu6600Control(MuiInputee notifee, Cohu6600Settings settings)
   {
      this.notifee = notifee;
      this.settings = settings;
      MoiFrases frases = new MoiFrases(this.getClass());
      // The int is passed by value, so the list works on its own variable and settings changes
      // only when getMuiInput copies it back.
      lst_cameramode = new MuiListInput(this,
         new RefIntVar(settings.mode),
         frases, "Camera Mode", MuiStyle.intWidth, true, 32);
      // The number in each label is the value stored in settings.mode when that item is chosen.
      lst_cameramode.addItem(frases, "No Shutter, Two Chan. (1)", 1);

      lst_cameramode.addItem(frases, "Donpisha, Two Chan. (7)", 7);
      lst_cameramode.addItem(frases, "No Shutter, One Chan. (8)", 8);
      lst_cameramode.addItem(frases, "Donpisha, One Chan. (14)", 14);
      lst_cameramode.addItem(frases, "Direct Reset, Two Chan. (20)", 20);
      lst_cameramode.addItem(frases, "Direct Reset, One Chan. (22)", 22);

      lst_cameramode.fixVar();

      lst_shutterspeed =
         new MuiListInput(
            this,
            new RefIntVar(settings.shutterspeed),
            frases, "Camera Shutter Speed", MuiStyle.intWidth, true, 32);

      lst_shutterspeed.addItem(frases, "1/10000 sec.", 10000);
      lst_shutterspeed.addItem(frases, "1/4000 sec.", 4000);
      lst_shutterspeed.addItem(frases, "1/2000 sec.", 2000);
      lst_shutterspeed.addItem(frases, "1/1000 sec.", 1000);
      lst_shutterspeed.addItem(frases, "1/500 sec.", 500);
      lst_shutterspeed.addItem(frases, "1/250 sec.", 250);
      lst_shutterspeed.addItem(frases, "1/125 sec.", 125);
      lst_shutterspeed.addItem(frases, "1/60 sec.", 60);
      lst_shutterspeed.fixVar();

      // Copies both lists' current values into settings once both lists are filled.
      getMuiInput(null);
      swingSetLayout(new BorderLayout());
      swingAdd("North", lst_cameramode);
      swingAdd("South", lst_shutterspeed);
   }

   /* Get all of the settings in the gui. */
   private void getMuiInput(Object obj)
   {
      settings.mode = lst_cameramode.getTheVar().get();
      settings.shutterspeed = lst_shutterspeed.getTheVar().get();
   }

   /* Notify that something has been hit. */
   public void muiAction(Object source, Object event2, Object event3)
   {
      if (source instanceof MuiInput)
         getMuiInput(source);
      if (settings == null)
         // Don't do any work for null settings.
         return;
      // The notifee gets the live settings object, not a copy; getCurrentSettings gives a separate
      // clone.
      if (notifee != null)
         notifee.muiAction(this, settings, null);
   }

   /* Return a copy of the current camera settings. */
   public Cohu6600Settings getCurrentSettings()
   {
      if (settings == null)
         return null;
      return (Cohu6600Settings) settings.clone();
   }

   /* Copy the given settings into the current ones. */
   public void setCurrentSettings(Cohu6600Settings settings)
   {
      if (settings == null)
         return;
      // The parameter hides the field, so this copies the given object's fields into
      // this.settings, field by field through the typed copy overload.
      settings.copy(settings, this.settings);
   }
}
