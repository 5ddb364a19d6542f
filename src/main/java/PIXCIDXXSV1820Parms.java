/**
 * Groups sixteen-slot arrays of state, camera, white-balance, AGC and Camera Link serial objects
 * into one saved parameter set, all slots starting null. The static keeper passes through
 * MuiParms.parmsListAndLoad at class load. If any of its five arrays is then shorter than 16, a
 * fresh instance replaces it.
 */
class PIXCIDXXSV1820Parms extends MuiParms			
  implements Cloneable
{
  PIXCIDXXSV1820State adjstate[] = new PIXCIDXXSV1820State[16];
  SiliconVideo1820State camstate[] = new SiliconVideo1820State[16];
  PIXCIDXXWhiteBalanceParms wb9pparm[] = new PIXCIDXXWhiteBalanceParms[16];
  PIXCIDXXSV1820AGCParms  agcparm[] = new PIXCIDXXSV1820AGCParms[16];
  KxclibCamLinkSerialControlParms camlinkparm[] = new KxclibCamLinkSerialControlParms[16];
  
  // Keeper parameters.
  public static PIXCIDXXSV1820Parms keeper = new PIXCIDXXSV1820Parms();
  static { 
    MuiParms.parmsListAndLoad(keeper);
    // Check for sufficient array length.
    if (keeper.adjstate.length < 16		||
      keeper.camstate.length < 16			||
	  keeper.agcparm.length < 16			||
	  keeper.wb9pparm.length < 16			||
	  keeper.camlinkparm.length < 16			)
	 keeper = new PIXCIDXXSV1820Parms();
  }

  public Object getParmsSaveee() 
  { return keeper; }

  public void setParmsSaveee(Object parms) 
  { keeper = (PIXCIDXXSV1820Parms) parms; }
  
}
