/**
 * Holds four 16-slot arrays, indexed by unit ID, for adjust state, camera state, serial parameters
 * and IP parameters, shared through the static keeper. After parmsListAndLoad, the static block
 * replaces keeper with a fresh instance if any of the four arrays is shorter than 16.
 */
class PIXCIDXXVarian2520Parms extends MuiParms implements Cloneable {

PIXCIDXXVarian2520State[]   adjstate  = new PIXCIDXXVarian2520State   [16];
Varian2520State[]            camstate  = new Varian2520State [16];
RS232SerialControlParms[]   rs232parm = new RS232SerialControlParms  [16];
Varian4030CBIPControlParms[]   ipparm = new Varian4030CBIPControlParms  [16];

public static PIXCIDXXVarian2520Parms keeper = new PIXCIDXXVarian2520Parms();
static {
  parmsListAndLoad (keeper);
  // discard loaded parameters whose arrays are too short
  if (keeper.adjstate .length
 <    16
  || keeper.camstate .length
 <    16
  || keeper.rs232parm.length
 <    16
  || keeper.ipparm.length
 <    16
    )  keeper = new PIXCIDXXVarian2520Parms();
  }

public Object getParmsSaveee()   {return keeper;}
public void   setParmsSaveee(Object w) {keeper=(PIXCIDXXVarian2520Parms)w;}

}
