import java.io.Serializable;

/** Configuration settings for a Uniq UP600.
*/
class UniqUP600Settings extends CameraState implements Serializable
{ public int shutter=0;		// one of the 16 codes
  public boolean doubleSpeed=false;
  public boolean readoutInhibit=false;
  public boolean preSweep=false;
  public boolean asyncMode=false;
  
  /** No argument constructor.
   */
  public UniqUP600Settings()
  {}

  /** Equality comparison operator.
   * @return true if all local variables are identical.
   */
  public boolean equals(CameraState arg)
  { if (arg instanceof UniqUP600Settings) return equals((UniqUP600Settings)arg);
    return false;
  }
  /** Equality comparison operator.
   * @return true if all local variables are identical.
   */
  public boolean equals(UniqUP600Settings arg)
  { if(shutter != arg.shutter) return false;
    if(doubleSpeed != arg.doubleSpeed) return false;
    if(readoutInhibit != arg.readoutInhibit) return false;
    if(preSweep != arg.preSweep) return false;
    if(asyncMode != arg.asyncMode) return false;
    return super.equals(arg);
  }
  
  /** Assignment operator.
   * Use to copy instance contents from one reference to another.
   * @param source The instance to be copied.
   * @param destination The instance to be modified, and compatible with source.  Must not be null.
   * @throws IllegalArgumentException If source or destination are not instances of UniqUP600Settings or its descendents.
  */
  public void copy(CameraState source, CameraState destination)
  { if(!(source instanceof UniqUP600Settings) || !(destination instanceof UniqUP600Settings)) throw new IllegalArgumentException();
    copy( (UniqUP600Settings)source, (UniqUP600Settings)destination );
  }

  /** Assignment operator.
   * Use to copy instance contents from one instance to another.
   * @param source The instance to be copied.
   * @param destination The instance to be modified.  Must not be null.
   */
  public void copy(UniqUP600Settings source, UniqUP600Settings destination)
  { destination.shutter = source.shutter;
    destination.doubleSpeed = source.doubleSpeed;
    destination.readoutInhibit = source.readoutInhibit;
    destination.preSweep = source.preSweep;
    destination.asyncMode = source.asyncMode;
    super.copy(source, destination);
  }

} // UniqUP600Settings
