/**
 * A Jpximage backed by a JpixelMem block.
 */
class JpximageMem extends Jpximage implements Cloneable {

  // point to underlying JpixelMem
  JpixelMem mem;

  public JpximageMem(JpixelMem mem) {
    this.mem = mem;
  }

  @Override
  public synchronized void destruct() {
    mem.free();
    super.destruct();
  }

  /** finalize the JpximageMem
    * Free any memory allocated by this image
    * NOTE: Never call this routine directly - it is called
    * by the Garbage Collector when the JpximageMem object
    * is deallocated.
    */
  @Override
  protected void finalize() throws Throwable {
    destruct();
    super.finalize();
  }

  /** Clone method to clone JpximageMem object.
    */
  @Override
  public Object clone() {
    JpximageMem img = (JpximageMem)super.clone();
    img.mem = (JpixelMem)this.mem.clone();
    return img;
  }
}
