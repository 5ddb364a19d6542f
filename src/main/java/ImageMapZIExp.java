/**
 * A map relationship between 'z' values as they occur in the image
 * and 'i' values, given by an expression evaluated by pxip_calibexpzi.
 */
  class ImageMapZIExp implements ImageMapZI
  {
    /**
     * Slot 0 holds the native expression map; 0 means none is held.
     */
    private long[] maphandle = {0};
    private String units;

    /**
     * The result the evaluator gives for a failed evaluation; any pixel value that maps to it
     * makes the expression unusable.
     */
    private double invalidvalue;


    private Object genParms;
    // arbitrary Object parameters attached by the caller


/**
 * The given expression is checked against every pixel value the image can
 * hold; if any of them maps to the invalid result, the expression is refused.
 * @param units name of human units of measure (e.g., years) for resulting
 *               'i' values
 * @param expr  expression mapping z to i
 * @param jpxi  image whose pixel values are checked
 */
    public ImageMapZIExp(String units, String expr, Jpximage jpxi)
      throws JpxerrnoException
    {
      int i;

      this.units = units;

      // find the value the map gives for an invalid result: 1/z at z = 0
      Jpxipl2.pxip_calibexpzi("1/z", maphandle);
      invalidvalue = Jpxipl2.pxip_calibexpzimap(maphandle, null, 0.0);
      // The probe map is freed before maphandle is reused for expr, so only one native map is held
      // at a time.
      Jpxipl2.pxip_calibexpzidone(maphandle);

      Jpxipl2.pxip_calibexpzi(expr, maphandle);
      // check to see that it runs and generates valid i values
      for (i = IntX.mask(jpxi.d.i_bitsused); i >= 0; i--)
      {
        // Every pixel value from IntX.mask(i_bitsused) down to 0 is tried, so a single failing
        // value rejects the whole expression.
        if (mapZtoI(i) == invalidvalue)
        {
          throw new JpxerrnoException(-16, "pxip_calibexpzimap");
        }
      }
    }




/**
 * From a z pixel, find an i based on this map transformation.
 * @param dataz      data image z value to be mapped
 */
    @Override
    public double mapZtoI(int dataz)
    {
      // dataz is widened to double before evaluation.
      return Jpxipl2.pxip_calibexpzimap(maphandle, null, dataz);
    }




/**
 * From a z value expressed as a double, find an i based on this map
 * transformation.
 * @param imlocation image z value expressed as a double
 */
    @Override
    public double mapZtoI(double imlocation)
    {
      return Jpxipl2.pxip_calibexpzimap(maphandle, null, imlocation);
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
        {
          ret[1] = mapped;
        }
        if (mapped < ret[0])
        {
          ret[0] = mapped;
        }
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
      // Releases the expression map; the zero handle then makes getPeerState report 0.
      Jpxipl2.pxip_calibexpzidone(maphandle);
      maphandle[0] = 0;
      super.finalize();
    }




/**
 * Frees the native map now.
 */
    public synchronized void _ImageMapZIPxip()
    {
      // Explicit release; getPeerState returns 0 afterwards.
      Jpxipl2.pxip_calibexpzidone(maphandle);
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
      // Differs from the value used by ImageMapZIPxip and ImageMapHVPxip.
      return 101;
    }



    @Override
    public long getPeerState()
    {
      long[] isrstate = maphandle;
      return isrstate[0];
    }
  }
