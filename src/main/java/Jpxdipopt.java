/*
 * Holds a versioned option record: one int state, four byte settings and a 4-byte reserved array.
 * clone copies that array so a copy never shares it with the original.
 */
import java.io.Serializable;

class Jpxdipopt implements Cloneable, Serializable
   {
   public static final int VERSION=1;
   int version;
   
   int imopstate;
   byte combuf;
   byte minload;
   byte imopmode;
   byte panwraprnd;
   byte rsvd[]=new byte[4];
   

public Object clone()
   {
   try {
      Jpxdipopt jpxdipopt=(Jpxdipopt)super.clone();
      jpxdipopt.rsvd=rsvd.clone();
      return(jpxdipopt);
      }
   catch (java.lang.CloneNotSupportedException ex) { throw new InternalError(); }
   }
   

   }
