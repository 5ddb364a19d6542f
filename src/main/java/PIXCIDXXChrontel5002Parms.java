/**
* Saved per-unit settings of the Chrontel 5002 adjust panel.
*/
class PIXCIDXXChrontel5002Parms extends MuiParms implements Cloneable
{
   /**
    * One slot per unit ID, null until a state is stored or loaded for that unit.
    */
   PIXCIDXXChrontel5002State[] adjstate
   =
   new PIXCIDXXChrontel5002State[16]
   ;

   public static PIXCIDXXChrontel5002Parms keeper
   =
   new PIXCIDXXChrontel5002Parms
      ( 
      );

   // Load the saved parms; fall back to defaults if the loaded array is
   // too short.
   static
   {
      MuiParms.parmsListAndLoad
         ( keeper
         );

      // Checked after the load because setParmsSaveee replaces keeper. A short array falls back to
      // all-empty slots.
      if ( keeper.adjstate.length < 16 )
         keeper
         =
         new PIXCIDXXChrontel5002Parms
            ( 
            );
   }

   /**
   * Gets object to be saved and loaded.
   *
   * @return The object.
   */
   public Object getParmsSaveee
      ( 
      )
   { 
      return keeper; 
   }

   /**
   * Sets object as loaded.
   *
   * @param resaver The result of getParmsSaveee() from this class.
   */
   public void setParmsSaveee
      ( Object resaver
      )
   {
      keeper = (PIXCIDXXChrontel5002Parms) resaver;
   }

}
