/**
 * Builds the merged image in the buffer order that the camera's piezo ID bits call for. buildImage
 * reads the low two bits of the first byte of buffers 1 to 4 and warns if any two match. It then
 * turns each digit of parms.order into a buffer index through an id-to-buffer table and passes the
 * four indices to the superclass buildImage. makeVorker opens a viewer on the merged object. Only
 * a viewer created while no other merge viewer exists is flagged as the first one.
 */
class PIXCIHitKPF100PZMergeImageObj extends PIXCIQPMMergeImageObj
{
  Frase mesgBits = new MoiFrases (getClass ())
                              .ferror ("Piezo ID bits in first four frame buffers not unique.");

  public PIXCIHitKPF100PZMergeImageObj 
                             (MuiFrame parentframe, PIXCIImageQPMMergeParms parms,
			      Kpxlib pxlib, PIXCIQPMMergeDialog dialog,
                              VideoImageObj xcio, ImageVorkerVideo xciv, 
                              String name, String description, 
                              int ptype, Jpxy offset, int bits, double a)
                              throws JpxerrnoException
  {
    super (parentframe, parms,
          pxlib, dialog, 
          xcio, xciv, 
          name, description, 
          ptype, offset, bits, a);
  }

  protected void buildImage  ()
  {
    // If a read fails, the error is posted and the ids not yet read stay 0, so the duplicate check
    // below then posts its warning.
    int ids[] = new int[4];

    // read the piezo ID bits from the first pixel of each of the first four buffers
    {
      Jpximage pxi = null;
      try
      {
        pxi = new Jpximage (14);
        for (int ii = 0; ii < 4; ++ii)
        {

          pxlib.initPximage
                        (xcio.getUnitBit(), pxi,
                         0,
                         IntX.CC ('t', 's'),
                         31232+xcio.getDefineState (),
                         ii+1,
                         0);

          byte v[] = new byte[4];

          pxi.ioset (0, 1, 1);
          pxi.ioread_byte (0, v, 4, 0, 0);

          // The mask keeps each id in 0 to 3, a valid index into idToBuffer.
          ids[ii] = (v[0] & 0x3);
        }
      }
      catch (JpxerrnoException e)
      {
        ErrLog.post (this, e);
      }
      finally
      {
        if (pxi != null)
          pxi.destruct ();
      }
    }

    // The six tests cover every pair of the four ids. A duplicate only warns, and the image is
    // still built.
    if (ids[0] == ids[1] || ids[0] == ids[2] || ids[0] == ids[3]
     || ids[1] == ids[2] || ids[1] == ids[3] || ids[2] == ids[3])
      ErrLog.postWarning (this, mesgBits);
      
    int positions[] = new int[4];
    // Each of the four low decimal digits of order is a 1-based position made 0-based, so 4213
    // gives 3,1,0,2. Every digit must be 1 to 4, or idToBuffer is indexed out of range.
    positions[0] = -1 + (parms.order / 1000) % 10;
    positions[1] = -1 + (parms.order /  100) % 10;
    positions[2] = -1 + (parms.order /   10) % 10;
    positions[3] = -1 + (parms.order /    1) % 10;

    int idToBuffer[] = new int[4];
    // idToBuffer maps an id to the first buffer holding it, so ids 2,0,3,1 give 1,3,0,2. An id
    // found nowhere maps to buffer 0.
    for (int ii = 0; ii < 4; ++ii)
    {
      for (int jj = 0; jj < 4; ++jj)
      {
        if (ids[jj] == ii)
        {
          idToBuffer[ii] = jj;
          break;
        }
      }
    }

    // With order 4213 and idToBuffer 1,3,0,2, positions are 3,1,0,2, so the call is buildImage(2,
    // 3, 1, 0).
    super.buildImage 
                         (idToBuffer[positions[0]], idToBuffer[positions[1]], 
                          idToBuffer[positions[2]], idToBuffer[positions[3]]);
  }

  public ImageVorker makeVorker 
                         (MuiFrame frame, MuiParms iv1parms, String reserved)
  {
    ImageVorker iv1;
    PIXCIHitKPF100PZMergeImageViewer iv, iv0 = null;

    synchronized (this)
    {
      try
      {
        for (int ii = 0; ii < vorkerlist.size (); ++ii)
        {
          if (vorkerlist.elementAt (ii) instanceof PIXCIHitKPF100PZMergeImageViewer)
          {
            iv0 = (PIXCIHitKPF100PZMergeImageViewer) vorkerlist.elementAt (ii);
            break;
          }
        }
      }
      catch (ArrayIndexOutOfBoundsException e)
      {
      }

      // The title numbers the viewer as getVorkerCount()+1. The last argument is true only when
      // the scan found no merge viewer already watching.
      iv1 = iv = new PIXCIHitKPF100PZMergeImageViewer (parentframe, this, pxlib, 
                                                          xcio, xciv, 
                                            getName () + MuiDialog.eTcs() + eViewN + 
                                             (getVorkerCount () + 1), iv1parms, 
                                             reserved, iv0 == null);
      addViewer (iv);
    }
    iv.showIV ();
    return iv1;
  }
}
