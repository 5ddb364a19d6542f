/**
 * Groups sixteen-slot arrays of state, camera, serial, white-balance and AGC objects into one
 * saved parameter set, with all slots null until filled. The static keeper is passed to
 * MuiParms.parmsListAndLoad at class load. If any of its five arrays is then shorter than 16, it
 * is replaced by a fresh instance.
 */
class PIXCIDXXSV1281Parms extends MuiParms			
  implements Cloneable
{
  PIXCIDXXSV1281State adjstate[] = new PIXCIDXXSV1281State[16];
  SiliconVideo1281State camstate[] = new SiliconVideo1281State[16];
  SerialControlParms	i2cparm[] = new SerialControlParms[16];
  PIXCIDXXWhiteBalanceParms wbparm[] = new PIXCIDXXWhiteBalanceParms[16];
  PIXCIDXXSV1281AGCParms  agcparm[] = new PIXCIDXXSV1281AGCParms[16];
  
  // Keeper parameters.
  public static PIXCIDXXSV1281Parms keeper = new PIXCIDXXSV1281Parms();
  static { 
    MuiParms.parmsListAndLoad(keeper);
    // Check for sufficient array length.
    if (keeper.adjstate.length < 16		||
      keeper.camstate.length < 16			||
      keeper.i2cparm.length < 16			||
	  keeper.agcparm.length < 16			||
	  keeper.wbparm.length < 16			)
	 keeper = new PIXCIDXXSV1281Parms();
  }

  public Object getParmsSaveee() 
  { return keeper; }

  public void setParmsSaveee(Object parms) 
  { keeper = (PIXCIDXXSV1281Parms) parms; }
  
}
