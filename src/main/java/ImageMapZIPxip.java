/**
 *
 * ImageMapZIPxip implements interface ImageMapZI.
 *    <p>
 *    A pix map relationship between 'z' values as they occur in the image
 *    and 'i' values, built by pxip_calibzi from pairs of calibration
 *    points.
 *
 */
  class ImageMapZIPxip implements ImageMapZI
  {
    private long[] maphandle = { 0 };
    private String units;

    private Object genParms;
    // arbitrary Object parameters attached by the caller


/**
 * @param units      name of units of measure for resulting 'i' values
 * @param pizi       calibration option passed on to pxip_calibzi
 * @param pewi       pixel values of the calibration points
 * @param hv         'i' values of the calibration points
 * @param picnt      number of calibration points
 */
    public ImageMapZIPxip(String units, int pizi, int pewi[], double hv[],
                          int picnt)
      throws JpxerrnoException
    {
      this.units = units;

      // pxip_calibzi takes double values, so the pixel values are widened. pewi must hold at least
      // picnt entries, or an ArrayIndexOutOfBoundsException is thrown. A negative picnt throws
      // NegativeArraySizeException before any native call.
      double drealpw[] = new double[picnt];
      for (int i = 0; i < picnt; i++)
      {
        drealpw[i] = pewi[i];
      }
      // maphandle receives the native map; if this throws, no object is handed back.
      Jpxipl.pxip_calibzi(pizi, picnt, drealpw, hv, maphandle);
    }




/**
 * From a z pixel, find an i based on this map transformation.
 * @param dataz      data image z value to be mapped
 */
    @Override
    public double mapZtoI(int dataz)
    {
      return Jpxipl.pxip_calibzimap(maphandle, null, dataz);
    }




/**
 * From a z value expressed as a double, find an i based on this map
 * transformation.
 * @param imlocation image z value expressed as a double
 */
    @Override
    public double mapZtoI(double imlocation)
    {
      return Jpxipl.pxip_calibzimap(maphandle, null, imlocation);
    }




/**
 * find minimum and maximum mapped values in the range of pixel values used
 * in transform
 * @param jpxi image whose pixel values are used
 */
    @Override
    public double[] mapZtoIMinMax(Jpximage jpxi)
    {
      return mapZtoIMinMax(jpxi.d);
    }




/**
 * find minimum and maximum mapped values in the range of pixel values
 * available
 * @param imageData image data whose pixel values are used
 */
    @Override
    public double[] mapZtoIMinMax(Jpximagedata imageData)
    {
      int i;
      double mapped;
      double[] ret = new double[2];
      // Sentinels that the first mapped value replaces. If every result is NaN, both stay in
      // place, because NaN compares false.
      ret[0] = Double.MAX_VALUE;
      ret[1] = -Double.MAX_VALUE;
      for (i = IntX.mask(imageData.i_bitsused); i >= 0; i--)
      {
        mapped = mapZtoI(i);
        if (mapped > ret[1])
          ret[1] = mapped;
        if (mapped < ret[0])
          ret[0] = mapped;
      }
      return ret;
    }




/**
 * Find units of measurement for 'i' values resulting from this map.
 * @return       name of units of measure (e.g., feet, acres) for resulting
 *               'i' values
 */
    @Override
    public String getUnits()
    {
      return units;
    }



/**
 * Frees the native map when this Object is collected.
 */
    @Override
    protected void finalize() throws Throwable
    {
      // Releases the native map; the zero handle then makes getPeerState report 0.
      Jpxipl.pxip_calibzidone(maphandle);
      maphandle[0] = 0;
      super.finalize();
    }



/**
 * Frees the native map now.
 */
    public synchronized void _ImageMapZIPxip()
    {
      // Explicit release; getPeerState returns 0 afterwards.
      Jpxipl.pxip_calibzidone(maphandle);
      maphandle[0] = 0;
    }



/**
 * Attaches an Object parameter to this.
 * @param parms An Object of any user-defined type
 */
    public void setGenParms(Object parms)
    {
      this.genParms = parms;
    }



/**
 * Retrieve a parameter Object which has been attached to this.
 * @return   An Object of any user-defined type
 */
    public Object getGenParms()
    {
      return this.genParms;
    }



    @Override
    public int getPeer()
    {
      // ImageMapHVPxip.getPeer returns the same value.
      return 112;
    }



    @Override
    public long getPeerState()
    {
      // Reports 0 when no map has been stored or after release.
      long[] isrstate = maphandle;
      return isrstate[0];
    }
  }
