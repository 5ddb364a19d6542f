import java.awt.image.MemoryImageSource;

/**
 * Glue code for Jpximage<->AWT classes
 */
class JpximageAwtGlue {
  
  /**
   * Create AWT image
   * @param image Jpximage
   * @return a RGB <code>MemoryImageSource</code>, converted from the Jpximage
   */
  static MemoryImageSource createMemoryImageSource(Jpximage image) 
    throws JpxerrnoException {
    // Offset 0 and scan size xdim mean the pixels are packed row by row with no padding.
    return new MemoryImageSource(image.wind.xdim(), image.wind.ydim(),
                                 createMemoryImage(image), 0, image.wind.xdim());
  }

  /**
   * Create AWT image
   * @param image Jpximage
   * @return an array of packed RGB values converted from the Jpximage
   */
  static int[] createMemoryImage(Jpximage image)
    throws JpxerrnoException {
    Jpximage result = null, colored = null, cloned = null;
    try {
      int xdim = image.wind.xdim();
      int ydim = image.wind.ydim();
      int[] mem = new int[xdim*ydim];
      // Each row needs four bytes per pixel; a 640-pixel row needs 2560 bytes.
      byte[] buf = new byte[xdim*4];
      
      // convert image to pixel hint 4 if necessary
      Jpximage src = cloned = (Jpximage) image.clone();
      // The conversions work on a clone, so the caller's image is never modified.
      if (src.d.pixelhint != 4) {
        colored = new Jpximage();
        colored.pximage_colorconverter(src , 4, 0);
        src = colored;
      }
      // convert to 8 bit pixies and fill memory buffer row by row
      Jpximagedata fill = (Jpximagedata)src.d.clone();
      fill.pixietype = 1;
      fill.i_bitsused = 8;
      // Here 3*256 = 768, the same value Jpximagedata uses for an unsigned type with all bits in
      // use.
      fill.i_bitsxsb = 3*256;
      fill.i_endian = 0;
      result = new Jpximage();
      result.pximage_converter(src, fill, 0, 0, 0);
      result.ioset(0, 257, 15);
      for (int pos=0; pos<ydim; pos++) {
        result.ioread_byte(0, buf, xdim, 0, pos);
        Jpximage.RGBXToAwt(buf, mem, pos*xdim, xdim);
      }
      return mem;

    } finally {
      // The temporary images are destructed even when a conversion throws.
      if (result != null)
        result.destruct();
      if (colored != null)
        colored.destruct();
      if (cloned != null)
        cloned.destruct();
    }
  }

}
