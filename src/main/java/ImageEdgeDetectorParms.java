/**
 * Holds the edge dialog's settings: op 108, threshold 8 and mode 'M' by default. One static keeper
 * is registered and loaded when the class initializes, handed out only as clones, and replaced
 * through setKeeper or setParmsSaveee.
 */
class ImageEdgeDetectorParms
    extends ImageModifyParms
    implements Cloneable
	{
        int op = 108;
        double dpcThreshold = 8;
        int dpcMode = 'M';

        public Object clone()
	    { return super.clone();
	    }
 
        private static ImageEdgeDetectorParms keeper = new ImageEdgeDetectorParms();
        static
          { MuiParms.parmsListAndLoad(keeper);
          }
        public Object getParmsSaveee()
          { return keeper;
          }
        
        public void setParmsSaveee(Object obj)
          { keeper = (ImageEdgeDetectorParms)obj;
          }
        
        public static void setKeeper(ImageEdgeDetectorParms p)
          { keeper = p;
          }
        public static ImageEdgeDetectorParms getKeeperCopy()
          { return (ImageEdgeDetectorParms)keeper.clone();
          }
	}
