/*
 * Holds a versioned card record: a card type plus two 16-entry int arrays. clone deep-copies it,
 * and equals compares it field by field.
 */
import java.io.Serializable;

class Jpxcamcard implements Cloneable, Serializable
   {
   public static final int VERSION=1;

   public int version;
      //the Jpxcamcard structure version
   public int cardtype;
   public int initialargs[]=new int[16];
   public int rsvdargs[]=new int[16];

public Object clone()
   {
   try {
      Jpxcamcard jpxcamcard=(Jpxcamcard)super.clone();
      // The arrays are cloned because super.clone copies only the array references, so without
      // this the copy and the original would share and mutate the same arrays.
      jpxcamcard.initialargs=initialargs.clone();
      jpxcamcard.rsvdargs=rsvdargs.clone();
      return(jpxcamcard);
      }
   catch (java.lang.CloneNotSupportedException ex) { throw new InternalError(); }
   }

   
/**
 * Takes a Jpxcamcard parameter, so only calls whose argument's static type is Jpxcamcard resolve
 * here. The loops run to this object's array lengths.
 */
public boolean equals(Jpxcamcard o)
   {
   if (version!=o.version || cardtype!=o.cardtype)
      return(false);
   for (int i=0; i<initialargs.length; i++)
      if (initialargs[i]!=o.initialargs[i]) return(false);
   for (int i=0; i<rsvdargs.length; i++)
      if (rsvdargs[i]!=o.rsvdargs[i]) return(false);
   return(true);
   }


   }
