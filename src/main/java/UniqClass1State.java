import java.io.Serializable;

/** Camera state variables specific to the Class 1 Uniq camera,
 * including shutter speeds for normal and double speed.
*/
class UniqClass1State extends UniqClass0State implements Serializable
{ public int speed = 1;			// speed, 1 for NS, 2 for DS
  /**
   * The default 30 is in both NM tables but not in the AM tables.
   */
  public int NMNSshutter = 30;		// NM NS shutter
  public int AMNSshutter = 30;		// AM NS shutter
  public int NMDSshutter = 30;		// NM DS shutter
  public int AMDSshutter = 30;		// AM DS shutter
  
  /** No argument constructor.
   */
  public UniqClass1State()
  { retries = 2; }

  /** Equality comparison operator.
   * @return true if all local variables are identical.
   */
  public boolean equals(CameraState arg)
  { if (arg instanceof UniqClass1State) return equals((UniqClass1State)arg);
    return false;
  }
  /** Equality comparison operator.
   * @return true if all local variables are identical.
   */
  public boolean equals(UniqClass1State arg)
  { if(speed != arg.speed) return false;
    if(NMNSshutter != arg.NMNSshutter) return false;
    if(AMNSshutter != arg.AMNSshutter) return false;
    if(NMDSshutter != arg.NMDSshutter) return false;
    if(AMDSshutter != arg.AMDSshutter) return false;
    return super.equals(arg);
  }

  /** Clone operator.
   * Use for concrete instance creation from an abstract reference.
   * @return a clone of this instance.
   */
  public Object clone()
  { return (UniqClass1State)super.clone();
  }
  /** Assignment operator.
   * Use to copy instance contents from one reference to another.
   * @param source The instance to be copied.
   * @param destination The instance to be modified, and compatible with source.  Must not be null.
   * @throws IllegalArgumentException If source or destination are not instances of UniqClass1State or its descendents.
  */
  public void copy(CameraState source, CameraState destination)
  { if(!(source instanceof UniqClass1State) || !(destination instanceof UniqClass1State)) throw new IllegalArgumentException();
    copy( (UniqClass1State)source, (UniqClass1State) destination );
  }

  /** Assignment operator.
   * Use to copy instance contents from one instance to another.
   * @param source The instance to be copied.
   * @param destination The instance to be modified.  Must not be null.
   */
  public void copy(UniqClass1State source, UniqClass1State destination)
  { destination.speed = source.speed;
    destination.NMNSshutter = source.NMNSshutter;
    destination.AMNSshutter = source.AMNSshutter;
    destination.NMDSshutter = source.NMDSshutter;
    destination.AMDSshutter = source.AMDSshutter;
    super.copy(source, destination);
  }

} // UniqClass1State
