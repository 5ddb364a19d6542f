class Jpximage3Mem extends Jpximage3 implements Cloneable {

  // point to underlying JpixelMem
  JpixelMem mem;

  /**
   * The implicit Jpximage3() call still allocates one native peer structure in addition to mem.
   */
  public Jpximage3Mem(JpixelMem mem) {
    this.mem = mem;
  }

  @Override
  public synchronized void destruct() {
    // mem is freed before the peer. destruct also runs from finalize, so mem.free can be called
    // more than once.
    mem.free();
    super.destruct();
  }

  /** finalize the Jpximage3Mem
    * Free any memory allocated by this image
    * NOTE: Never call this routine directly - it is called
    * by the Garbage Collector when the Jpximage3Mem object
    * is deallocated.
    */
  @Override
  protected void finalize() throws Throwable {
    destruct();
    super.finalize();
  }

  /** Clone method to clone Jpximage3Mem object.
    */
  @Override
  public Object clone() {
    Jpximage3Mem img = (Jpximage3Mem)super.clone();
    // The clone holds mem.clone() instead of this.mem, because each image's destruct frees its own
    // mem.
    img.mem = (JpixelMem)this.mem.clone();
    return img;
  }
}
