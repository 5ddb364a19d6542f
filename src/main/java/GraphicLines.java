/*
 * Draws a rotated rectangle's area as a set of evenly spaced parallel lines and reads back the
 * pixel positions or values along any one of them. The rectangle is held as origin (its centre),
 * width, height and angle; getVertices turns these into four corners and getLine picks line
 * segments between the corner pairs. The static render method draws those segments into an image
 * and is shared by renderOnImage and renderOnVGA. getPixelCoord and getPixelData each draw one
 * line twice: once to count its pixels and once to capture them into a buffer of that size.
 */
import java.awt.Dimension;
import java.io.Serializable;

class GraphicLines extends GraphicRE implements Cloneable, Serializable
{
  /**
   * Number of parallel lines, counting both outer edges; the first and last lines lie on the
   * rectangle's two width edges.
   */
  int lines = 2;
  public GraphicLines(Jpxyd origin,double width,double height,double angle)
  { super(origin,width,height,angle,true);
    fill = false;
  }
  public GraphicLines(Jpxyd origin,double width,double height,boolean fill,int thickness)
  { super(origin,width,height,true,thickness);
    this.fill = false;
  }
  /**
   * Converts the colour to the image's own pixel type and draws in image coordinates (no-op VGA
   * map) with edop 115, so every line is drawn. A JpxerrnoException is posted to ErrLog, not
   * thrown.
   */
  public void renderOnImage(Jpximage jpximage,ImageMapHV mapHV)
  { try
    { PixelValue pixelvalue = new PixelValue(color);
      pixelvalue.resetPixelType(jpximage.d);
      render(this,jpximage,ImageMapVGANop.mapVGA,mapHV!=null?mapHV:ImageMapHVNop.mapHV,
             115,
             pixelvalue.getRescaledIntValue(jpximage.d,false),
             null,null);
    }
    catch(JpxerrnoException jpxerrnoexception)
    { ErrLog.post(null,jpxerrnoexception);
    }
  }
  /**
   * Uses the colour as BGR sized to the image's used bits, and edop 115.
   */
  public void renderOnVGA(Jpximage jpximage,ImageMapVGA mapVGA,ImageMapHV mapHV)
  { renderOnVGA(jpximage,mapVGA,mapHV,115,
                AwtX.toBGR(color,jpximage.d.i_bitsused));
  }
  void renderOnVGA(Jpximage jpximage,ImageMapVGA mapVGA,ImageMapHV mapHV,int edop,int[] fillPixel)
  { try
    { render(this,jpximage,mapVGA,mapHV!=null?mapHV:ImageMapHVNop.mapHV,
             edop,fillPixel,
             null,null);
    }
    catch(JpxerrnoException jpxerrnoexception)
    { ErrLog.post(null,jpxerrnoexception);
    }
  }
  /**
   * Corners of a width by height rectangle centred on origin and turned by angle. Worked example:
   * origin (0,0), width 4, height 2, angle 0 gives dwx=2, dhx=1, dwy=dhy=0, so corners (-2,-1),
   * (2,-1), (2,1), (-2,1). Corners 0→1 and 3→2 are the two width edges.
   */
  private Jpxyd[] getVertices()
  { Jpxyd vertices[] = new Jpxyd[4];
    double cosa = Math.cos(-angle);
    double sina = Math.sin(-angle);
    double dwx  = width *cosa/2.;
    double dwy  = width *sina/2.;
    double dhx  = height*cosa/2.;
    double dhy  = height*sina/2.;
    vertices[0] = new Jpxyd(origin.xd-(dwx+dhy),origin.yd-(dhx-dwy));
    vertices[1] = new Jpxyd(origin.xd+(dwx-dhy),origin.yd-(dhx+dwy));
    vertices[2] = new Jpxyd(origin.xd+(dwx+dhy),origin.yd+(dhx-dwy));
    vertices[3] = new Jpxyd(origin.xd-(dwx-dhy),origin.yd+(dhx+dwy));
    return vertices;
  }
  /**
   * Inverse of getVertices: origin becomes the mean of the four corners, width the length of edge
   * 0→1, height the length of edge 0→3, and angle follows edge 0→1. With the corners from the
   * getVertices example this gives back origin (0,0), width 4 and height 2.
   */
  public void setVertices(Jpxyd vertices[])
  { if(vertices.length!=4)
      throw new IllegalArgumentException();
    origin.xd = (vertices[0].xd+vertices[1].xd+vertices[2].xd+vertices[3].xd)/4.;
    origin.yd = (vertices[0].yd+vertices[1].yd+vertices[2].yd+vertices[3].yd)/4.;
    width  = MathX.hypot(vertices[1].xd-vertices[0].xd,vertices[1].yd-vertices[0].yd);
    height = MathX.hypot(vertices[3].xd-vertices[0].xd,vertices[3].yd-vertices[0].yd);
    angle  = MathX.atan20(vertices[1].yd-vertices[0].yd,vertices[1].xd-vertices[0].xd);
  }
  private static Jpxyd[] getLine(Jpxyd[] vertices,int thisline,int lines)
  { Jpxyd[] line = new Jpxyd[2];
    if(lines==1)
    { line[0] = new Jpxyd((vertices[0].xd+vertices[2].xd)/2.,(vertices[0].yd+vertices[2].yd)/2.);
      line[1] = new Jpxyd((vertices[1].xd+vertices[3].xd)/2.,(vertices[1].yd+vertices[3].yd)/2.);
      return line;
    }
    if(thisline==0)
    { line[0] = vertices[0];
      line[1] = vertices[1];
      return line;
    }
    if(thisline==lines-1)
    { line[0] = vertices[3];
      line[1] = vertices[2];
      return line;
    }
    // Inner lines are placed by linear interpolation along edges 0→3 and 1→2; the multiply happens
    // on doubles first, so there is no integer truncation. Example: lines=5, thisline=2 puts the
    // line halfway, so with the corners above it runs from (-2,0) to (2,0).
    line[0] = new Jpxyd(vertices[0].xd+(vertices[3].xd-vertices[0].xd)*thisline/(lines-1),
                        vertices[0].yd+(vertices[3].yd-vertices[0].yd)*thisline/(lines-1));
    line[1] = new Jpxyd(vertices[1].xd+(vertices[2].xd-vertices[1].xd)*thisline/(lines-1),
                        vertices[1].yd+(vertices[2].yd-vertices[1].yd)*thisline/(lines-1));
    return line;
  }
  static void render(GraphicLines graphic,
                     Jpximage jpximage,ImageMapVGA mapVGA,ImageMapHV mapHV,
                     int edop,int[] fillPixel,
                     Jpximage imagePixelstops,int[] dataPixelstops)
      throws JpxerrnoException
  { if(XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)) return;
    // With a real HV map, a clone's corners are converted via setNewMapHV, so the coordinates of
    // the passed graphic are left as they were.
    if(mapHV!=ImageMapHVNop.mapHV)
    { graphic = (GraphicLines)graphic.clone();
      graphic.setNewMapHV(mapHV,null);
    }
    // With edop 115 every line is drawn at the mapped thickness; any other edop draws at most the
    // two outer edges, one pixel wide.
    int lines = edop==115 ? graphic.lines : Math.min(graphic.lines,2);
    Jpxyd[] vertices = graphic.getVertices();
    // Maps a thickness by thickness window to display size; only its width is used, as the line
    // width for edop 115.
    Dimension dimg = mapVGA.mapItoG(new Jpxywindow(0,0,graphic.thickness,graphic.thickness));
    for(int thisline=0;thisline<lines;thisline++)
    { Jpxyd[] line = getLine(vertices,thisline,lines);
      Jpxipl.pxip8_drawline(null,jpximage,mapVGA.mapItoVGA(line[0],true),mapVGA.mapItoVGA(line[1],true),
                            1,edop==115?dimg.width:1,edop,
                            fillPixel,
                            imagePixelstops,dataPixelstops);
    }
    // For a non-115 edop with more than two lines, the inner lines are replaced by the two
    // diagonals: corner 0 to corner 2 and corner 1 to corner 3, because line1[i^1] takes the
    // opposite end of the far edge.
    if(edop!=115 && graphic.lines>2)
    { Jpxyd[] line0 = getLine(vertices,0,2),line1 = getLine(vertices,1,2);
      for(int i=0;i<2;i++)
        Jpxipl.pxip8_drawline(null,jpximage,mapVGA.mapItoVGA(line0[i],true),mapVGA.mapItoVGA(line1[i^1],true),
                              3,edop==115?dimg.width:1,edop,
                              fillPixel,
                              imagePixelstops,dataPixelstops);
    }
  }
  /**
   * Returns two ints per pixel along the chosen line, or an empty array if the line covers no
   * pixels. The line's endpoints go through the HV map and then straight into image coordinates.
   */
  public int[] getPixelCoord(int thisline,Jpximage jpximage,ImageMapHV mapHV) throws JpxerrnoException
  { if(thisline<0 || thisline>=lines)
      throw new IllegalArgumentException();
    Jpxyd[] vertices = getVertices();
    Jpxyd[] line = getLine(vertices,thisline,lines);
    int[] pixelstops = new int[]{0};
    if(mapHV==null) mapHV = ImageMapHVNop.mapHV;
    // First pass only counts: pixelstops[0] receives the pixel count, which sizes the capture
    // buffer below.
    Jpxipl.pxip8_drawline(null,jpximage,ImageMapVGANop.mapVGA.mapItoVGA(mapHV.mapHVtoXY(line[0]),true),ImageMapVGANop.mapVGA.mapItoVGA(mapHV.mapHVtoXY(line[1]),true),
                          1,1,
                          0,
                          null,
                          null,pixelstops);
    if(pixelstops[0]==0) return new int[0];
    // collect the coordinates of the pixels along the line
    Jpximage imagePixels = null; JpixelMem mem = null;
    try
    { imagePixels = new Jpximage();
      mem = new JpixelMem(4,pixelstops[0]*2);
      // Wraps the buffer as a pixelstops[0] by 1 image with two values per pixel, so the second
      // drawing pass can write each pixel's coordinates into it.
      imagePixels.pximage_memory3(mem.getAdrs(),mem.getSize(),
                                  new Jpxy(pixelstops[0],1),0,
                                  4,
                                  0,2,0,
                                  0,
                                  0.f,0.f,
                                  0);
      Jpxipl.pxip8_drawline(null,jpximage,ImageMapVGANop.mapVGA.mapItoVGA(mapHV.mapHVtoXY(line[0]),true),ImageMapVGANop.mapVGA.mapItoVGA(mapHV.mapHVtoXY(line[1]),true),
                            1,1,
                            99,
                            null,
                            imagePixels,null);
      int[] built = new int[pixelstops[0]*2];
      imagePixels.ioset(0,516,3);
      imagePixels.ioread_int(0,built,pixelstops[0],0,0);
      return built;
    }
    finally
    { if(imagePixels!=null) imagePixels.destruct();
      if(mem!=null) mem.free();
    }
  }
  public int getNumberOfPixelArrays()
  { return lines;
  }
  /**
   * Returns jpximage.d.pixies floats for each pixel along the chosen line, in line order, or an
   * empty array if the line covers no pixels.
   */
  public float[] getPixelData(int thisline,Jpximage jpximage,ImageMapHV mapHV) throws JpxerrnoException
  { if(thisline<0 || thisline>=lines)
      throw new IllegalArgumentException();
    Jpxyd[] vertices = getVertices();
    Jpxyd[] line = getLine(vertices,thisline,lines);
    int[] pixelstops = new int[]{0};
    if(mapHV==null) mapHV = ImageMapHVNop.mapHV;
    Jpxipl.pxip8_drawline(null,jpximage,ImageMapVGANop.mapVGA.mapItoVGA(mapHV.mapHVtoXY(line[0]),true),ImageMapVGANop.mapVGA.mapItoVGA(mapHV.mapHVtoXY(line[1]),true),
                          1,1,
                          0,
                          null,
                          null,pixelstops);
    if(pixelstops[0]==0) return new float[0];
    // collect the pixel values along the line
    Jpximage imagePixels = null,imageRawPixels = null; JpixelMem mem = null;
    try
    { imagePixels    = new Jpximage();
      imageRawPixels = new Jpximage();
      mem = new JpixelMem(16,pixelstops[0]*jpximage.d.pixies);
      imagePixels.pximage_memory3(mem.getAdrs(),mem.getSize(),
                                  new Jpxy(pixelstops[0],1),0,
                                  16,
                                  0,jpximage.d.pixies,0,
                                  0,
                                  0.f,0.f,
                                  0);
      // imageRawPixels views the float buffer in the source image's pixel format, so the drawing
      // pass can store raw source values that are then read back as floats.
      imageRawPixels.pximage_converter(imagePixels,jpximage.d,
                                       0,
                                       0,
                                       0);
      Jpxipl.pxip8_drawline(null,jpximage,ImageMapVGANop.mapVGA.mapItoVGA(mapHV.mapHVtoXY(line[0]),true),ImageMapVGANop.mapVGA.mapItoVGA(mapHV.mapHVtoXY(line[1]),true),
                            1,1,
                            82,
                            null,
                            imageRawPixels,pixelstops);
      float[] pixels_data = new float[pixelstops[0]*jpximage.d.pixies];
      // Reads every pixie of each captured pixel, so the result length is the pixel count times
      // pixies.
      imagePixels.ioset(0,16,IntX.mask(jpximage.d.pixies));
      imagePixels.ioread_float(0,pixels_data,pixelstops[0],0,0);
      return pixels_data;
    }
    finally
    { if(imagePixels!=null) imagePixels.destruct();
      if(imageRawPixels!=null) imageRawPixels.destruct();
      if(mem!=null) mem.free();
    }
  }
  public GraphicObjPanel getMuiPanel
      (MuiInputee inputee,ImageObj selectedImageobj,ImageVorker imagevorker,ImageMapHV imagemaphv,long iobject,String s,String s1)
  { return new GraphicLinesPanel(this,inputee,selectedImageobj,imagevorker,imagemaphv,iobject,s,s1);
  }
  /**
   * No region form exists for this graphic.
   */
  public Jpximregion getJpximregion(Jpximage image,ImageMapHV mapHV)
  { return null;
  }
  public int getDope()
  { return GraphicObj.CURVES;
  }
  public String getTypeName()
  { return "Parallel Lines";
  }
  /**
   * Unlike the base class, which moves only the origin, this maps all four corners and rebuilds
   * origin, size and angle, so the rectangle's rotation and scale follow the map. When both maps
   * are given, mapHV is applied first and mapXY then acts on its result.
   */
  public void setNewMapHV(ImageMapHV mapHV,ImageMapHV mapXY)
  { if(mapHV==null && mapXY==null) return;
    Jpxyd[] vertices;
    if(mapHV!=null)
    { vertices = getVertices();
      for(int i=0;i<vertices.length;i++) vertices[i] = mapHV.mapHVtoXY(vertices[i]);
      setVertices(vertices);
    }
    if(mapXY!=null)
    { vertices = getVertices();
      for(int i=0;i<vertices.length;i++) vertices[i] = mapXY.mapXYtoHV(vertices[i]);
      setVertices(vertices);
    }
  }
}
