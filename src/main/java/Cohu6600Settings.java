/*
 * Holds this camera's shutter speed and mode on top of the base camera state. Equality and copying
 * cover these two fields and then the inherited ones.
 */
import java.io.Serializable;

class Cohu6600Settings extends CameraState implements Serializable
{
   public int shutterspeed, mode;

   public Cohu6600Settings()
   {
   }

   /* Do a single state compare. */
   public boolean equals(CameraState o)
   {
      // A CameraState of any other class never compares equal.
      if (o instanceof Cohu6600Settings)
         return equals((Cohu6600Settings) o);
      else
         return false;
   }

   /* Do a full state compare. */
   public boolean equals(Cohu6600Settings o)
   {
      if (shutterspeed != o.shutterspeed)
         return false;
      if (mode != o.mode)
         return false;
      return super.equals(o);
   }

   /* Copy helper. */
   public void copy(CameraState i, CameraState o)
   {
      // Mixed or other state classes are rejected with IllegalArgumentException, and nothing is
      // copied.
      if ((i instanceof Cohu6600Settings) && (o instanceof Cohu6600Settings))
         copy((Cohu6600Settings) i, (Cohu6600Settings) o);
      else
         throw new IllegalArgumentException();
   }

   /* Copy helper. */
   public void copy(Cohu6600Settings i, Cohu6600Settings o)
   {
      o.shutterspeed = i.shutterspeed;
      o.mode = i.mode;
      super.copy(i, o);
   }
}
