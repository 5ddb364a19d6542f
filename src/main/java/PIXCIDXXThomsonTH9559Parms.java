/**
 * Holds saved adjust and camera states for units 0 to 15 in the static keeper. The keeper is
 * loaded when the class initialises and replaced by a fresh instance if a loaded copy has arrays
 * shorter than 16.
 */
class PIXCIDXXThomsonTH9559Parms extends MuiParms implements Cloneable {
   PIXCIDXXThomsonTH9559State adjstate[] = new PIXCIDXXThomsonTH9559State[16];
   Thompson9559Settings camstate[] = new Thompson9559Settings[16];

   public Object getParmsSaveee() { return keeper; }
   public void setParmsSaveee(Object ob) { keeper = (PIXCIDXXThomsonTH9559Parms) ob; }
   static public PIXCIDXXThomsonTH9559Parms keeper = new PIXCIDXXThomsonTH9559Parms();
   static {
      parmsListAndLoad(keeper);
      if (keeper.adjstate.length < 16 || keeper.camstate.length < 16)
         keeper = new PIXCIDXXThomsonTH9559Parms();      // in case old file
   }
}
