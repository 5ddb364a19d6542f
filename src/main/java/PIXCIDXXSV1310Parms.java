/**
 * Groups sixteen-slot arrays of state, camera, serial, white-balance and AGC objects into one
 * saved parameter set, with every slot starting null. The static keeper goes through
 * MuiParms.parmsListAndLoad at class load. It is discarded for a new instance if any of the five
 * arrays is shorter than 16.
 */
class PIXCIDXXSV1310Parms extends MuiParms			
  implements Cloneable
{
  PIXCIDXXSV1310State adjstate[] = new PIXCIDXXSV1310State[16];
  SiliconVideo1310State camstate[] = new SiliconVideo1310State[16];
  SerialControlParms	i2cparm[] = new SerialControlParms[16];
  PIXCIDXXWhiteBalanceParms wbparm[] = new PIXCIDXXWhiteBalanceParms[16];
  PIXCIDXXSV1310AGCParms  agcparm[] = new PIXCIDXXSV1310AGCParms[16];
  
  // Keeper parameters.
  public static PIXCIDXXSV1310Parms keeper = new PIXCIDXXSV1310Parms();
  static { 
    MuiParms.parmsListAndLoad(keeper);
    // Check for sufficient array length.
    if (keeper.adjstate.length < 16		||
      keeper.camstate.length < 16			||
      keeper.i2cparm.length < 16			||
	  keeper.agcparm.length < 16			||
	  keeper.wbparm.length < 16			)
	 keeper = new PIXCIDXXSV1310Parms();
  }

  public Object getParmsSaveee() 
  { return keeper; }

  public void setParmsSaveee(Object parms) 
  { keeper = (PIXCIDXXSV1310Parms) parms; }
  
}
