/*
 * Base class for drawable graphics: holds an origin, a colour (white by default) and a name, and
 * gives default behaviour that subclasses override. The default render methods draw nothing, the
 * pixel-array methods report no data, and getMuiPanel and setFromJpximregion throw. clone copies
 * the origin so clones can move independently. The two groups of int constants are separate
 * bit-flag sets whose values overlap.
 */
import java.awt.Color;
import java.io.Serializable;

class GraphicObj implements Serializable, Cloneable
{
   Jpxyd origin = new Jpxyd(0.,0.);
   Color color = Color.white;
   String name;
   public GraphicObj(){}
   public GraphicObj(Jpxyd x)
   { origin = x;
   }
   public void setName(String s)
   { name = s;
   }
   public String getName()
   { return name;
   }
   public String getTypeName()
   { return "";
   }
   /**
    * Stores the given object itself, so later changes to it move this graphic.
    */
   public void setOrigin(Jpxyd x)
   { origin = x;
   }
   public void setOrigin(double xd,double yd)
   { origin.xd = xd;
     origin.yd = yd;
   }
   public void setOrigin(Jpxy jpxy)
   { origin.xd = jpxy.x;
     origin.yd = jpxy.y;
   }
   /**
    * Returns a copy, so changing the result does not move the graphic.
    */
   public Jpxyd getOrigin()
   { return (Jpxyd)origin.clone();
   }
   public void setColor(Color c)
   { color = c;
   }
   public Color getColor()
   { return color;
   }
   public void renderOnImage(Jpximage image,ImageMapHV mapHV){}
   /**
    * Ignores imageobj and iobject and renders with the shorter form.
    */
   public void renderOnImage(Jpximage image,ImageMapHV mapHV,ImageObj imageobj,int iobject){ renderOnImage(image,mapHV);}
   public void renderOnVGA(Jpximage image,ImageVorker imagevorker,ImageMapHV mapHV){}
   public int[] getPixelCoord(int thisline,Jpximage jpximage,ImageMapHV mapHV) throws JpxerrnoException
   { return null;
   }
   public float[] getPixelData(int thisline,Jpximage jpximage,ImageMapHV mapHV) throws JpxerrnoException
   { return null;
   }
   public int getNumberOfPixelArrays()
   { return 0;
   }
   public GraphicObjPanel getMuiPanel
    (MuiInputee inputee,ImageObj selectedImageobj,ImageVorker imagevorker,ImageMapHV imagemaphv,long iobject,String s,String s1)
    { throw new IllegalArgumentException();
    }
   /**
    * The base class moves only the origin; with both maps given, mapHV is applied before mapXY.
    */
   public void setNewMapHV(ImageMapHV mapHV,ImageMapHV mapXY)
   { if(mapHV==null && mapXY==null) return;
     if(mapHV!=null) origin = mapHV.mapHVtoXY(origin);
     if(mapXY!=null) origin = mapXY.mapXYtoHV(origin);
   }
   public Jpximregion getJpximregion(Jpximage image,ImageMapHV mapHV)
   { return null;
   }
   public void setFromJpximregion(Jpximregion region,ImageMapHV mapHV)
   { throw new IllegalArgumentException();
   }
   public Object clone()
   { try
     { GraphicObj graphicobj = (GraphicObj)super.clone();
       graphicobj.origin = (Jpxyd)origin.clone();
       return graphicobj;
     }
     catch(CloneNotSupportedException clonenotsupportedexception)
     { throw new InternalError();
     }
   }
   public String toString()
   { return "(" + origin.xd + "," + origin.yd + ")";
   }
   public int getDope()
   { return POINTS;
   }
   /**
    * Flags from 0x001 to 0x010; they share values with the kind flags below, so the two sets must
    * not be mixed.
    */
   public static final int INITMAPHV           = 0x001;
   public static final int VATCHMAPHV          = 0x002;
   public static final int VATCHRESOLUTION     = 0x004;
   public static final int VATCHDOPE           = 0x008;
   public static final int OPTIONMAPHV         = 0x010;
   /**
    * Graphic-kind flags returned by getDope; ANY sets every bit from 0x001 to 0x8000.
    */
   public static final int PXIPLREGION         = 0x001;
   public static final int REGION              = 0x002;
   public static final int TEXT                = 0x004;
   public static final int CURVE               = 0x008;
   public static final int CURVES              = 0x080;
   public static final int POINTS              = 0x010;
   public static final int WIND                = 0x020;
   public static final int COMPLEX             = 0x040;
   public static final int ELIPREGION          = 0x100;
   public static final int ANY                 = 0xffff;
}
