/*
 * Models a grid of equally sized rotated rectangles, xdim by ydim cells, spaced xcenters and
 * ycenters apart along axes turned by the array angle, with each cell turned further by angle1.
 * The static render walks the grid. For each cell it clones this object, shifts the clone's origin
 * by the rotated offset and hands it to GraphicRectangle.render. The two instance render methods
 * only pick a colour, a paint method and default maps. getVertices and getJpximregion repeat the
 * same offset arithmetic for one cell chosen by index.
 */
import java.io.Serializable;

class GraphicRectArray
extends GraphicRectangle
implements Cloneable,Serializable
{
  /**
   * Number of cells along the array's own x and y axes; a value of zero or less leaves the render
   * loop empty.
   */
  int xdim=1;
  int ydim=1;
  /**
   * Distance between neighbouring cell centres along the rotated axes, so cell (i,j) sits
   * i*xcenters and j*ycenters from the origin.
   */
  double xcenters=1.0;
  double ycenters=1.0;
  double angle1=0.0; // additional rotation of each region, angle is global

  public GraphicRectArray(Jpxyd orig,double width,
			  double height,double angle,int thickness,
			  int xdim,int ydim,double xcenters,double ycenters)
    {
      super(orig,width,height,angle);
      // The superclass constructor takes no thickness, so it is set here.
      this.thickness=thickness;
      this.xdim=xdim;
      this.ydim=ydim;
      this.xcenters=xcenters;
      this.ycenters=ycenters;
    }

      /** Clone is not deep. */
      public Object clone()
	{
	  try {
	    // Never runs: keeps the catch legal, since the superclass clone declares no exception.
	    if (false) throw (CloneNotSupportedException) null;
	    GraphicRectArray rval = (GraphicRectArray)super.clone();

	    return rval;
	  }
	  catch (CloneNotSupportedException e) {
	    throw new InternalError();
	  }
	}

      public void setXdimYdim(int xdim,int ydim)
	{
	  this.xdim=xdim;
	  this.ydim=ydim;
	}

      public int getXdim()
	{
	  return xdim;
	}
      
      public int getYdim()
	{
	  return ydim;
	}
      
      public void setCenters(double xcenters,double ycenters)
	{
	  this.xcenters=xcenters;
	  this.ycenters=ycenters;
	}
      
      public void setAngle1(double angle1)
	{
	  this.angle1=angle1;
	}
      

    public void renderOnImage(Jpximage jpx,ImageMapHV mapHV)
	{
	try {
	    // Colour becomes a pixel value rescaled to jpx's data; errors from render are logged
	    // through ErrLog instead of propagating.
	    PixelValue pixval=new PixelValue(color);
	    GraphicRectArray.render(this,jpx,ImageMapVGANop.mapVGA,
			 (mapHV!=null)?mapHV:ImageMapHVNop.mapHV,
			 's',
			 pixval.getRescaledIntValue(jpx.d,false),
			 null,null);
	} catch (JpxerrnoException e) {ErrLog.post(null,e); }
	}

      /** Render the object on a VGA map */
    public void renderOnVGA(Jpximage jpx,ImageMapVGA mapVGA,
			    ImageMapHV mapHV)
    {
	// Colour is converted to a BGR array for the image's bit depth and painted with method 's'.
	renderOnVGA(jpx,mapVGA,mapHV,'s',AwtX.toBGR(color,jpx.d.i_bitsused));
    }
    
    void renderOnVGA(Jpximage subimg,ImageMapVGA mapVGA,
		     ImageMapHV mapHV,
		     int PAINT_METHOD,int[] pixval)
    {
	try {
	    GraphicRectArray.render(this,subimg,mapVGA,
				    (mapHV!=null)?mapHV:ImageMapHVNop.mapHV,
				    PAINT_METHOD,pixval,null,null);
	} catch (JpxerrnoException e) {ErrLog.post(null,e); }
	}
    
    static void render(GraphicRectArray grectarray,Jpximage jpximage,
		       ImageMapVGA mapVGA,
		       ImageMapHV mapHV,
		       int PAINT_METHOD,int[] pixel_value,
		       Jpximage mask,int mask_array[])
	throws JpxerrnoException
	{
	    // In demo or lite mode nothing is drawn.
	    if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)) {
		return;
	    }
	    	
          double sin=Math.sin(grectarray.angle);
          double cos=Math.cos(grectarray.angle);
	    
          for (int i=0;i<grectarray.xdim;i++)
              for (int j=0;j<grectarray.ydim;j++){
                  // Each cell is drawn from its own clone, so the shift and angle set below are
                  // not written onto the array's fields.
                  GraphicRectangle grect=(GraphicRectangle)
		      grectarray.clone();
                  
                  double dx=i*grectarray.xcenters;
                  double dy=j*grectarray.ycenters;
                  
                  // Offset rotated by the array angle: with angle π/2, cell (2,1), xcenters 10 and
                  // ycenters 5, dx=20 and dy=5 give a shift of (-5, 20).
                  grect.origin.xd+=dx*cos-dy*sin;
                  grect.origin.yd+=dx*sin+dy*cos;
                  
                  grect.angle=grectarray.angle+grectarray.angle1;
                  // Copied per cell so the XOR below starts from the caller's value each time
                  // instead of accumulating; needs at least three entries when PAINT_METHOD is
                  // 'x'.
                  int[] color=pixel_value.clone();
                  if (PAINT_METHOD=='x'){
                      // Method 'x' tints each cell differently: for i=1, j=2 the three channels
                      // are XORed with 17, 27 and 83.
                      color[0]^=j*3+i*11;
                      color[1]^=i*13+j*7;
                      color[2]^=j*33+i*17;
                  }
		  
		  GraphicRectangle.render(grect,jpximage,
					  mapVGA,mapHV,
					  PAINT_METHOD,color,
					  mask,mask_array);
		  
              }
	    
      }
            
    public Jpxyd[] getVertices(int indexX,int indexY)
    {
	if (indexX<0 ||indexX>=xdim ||indexY<0 ||indexY>=ydim)
	  throw new IllegalArgumentException();
        double sin=Math.sin(angle);
        double cos=Math.cos(angle);
        
        double dx=indexX*xcenters;
        double dy=indexY*ycenters;
        
	// rotate center:
        Jpxyd origin2 = new Jpxyd(origin.xd+dx*cos-dy*sin,
				  origin.yd+dx*sin+dy*cos);
	// rotate region
	double alpha=angle+angle1;
	
	Jpxyd[] vertices = new Jpxyd[4];
	
	// Corners are built as in GraphicRectangle.getVertices, around the shifted centre with the
	// combined angle.
	double ca1 = Math.cos(-alpha);
	double sa1 = Math.sin(-alpha);
	double wc = width*ca1/2.;
	double ws = width*sa1/2.;
	double hc = height*ca1/2.;
	double hs = height*sa1/2.;
	
	vertices[0] = new Jpxyd(origin2.xd-(wc+hs),origin2.yd-(hc-ws));
	vertices[1] = new Jpxyd(origin2.xd+(wc-hs),origin2.yd-(hc+ws));
	vertices[2] = new Jpxyd(origin2.xd+(wc+hs),origin2.yd+(hc-ws));
	vertices[3] = new Jpxyd(origin2.xd-(wc-hs),origin2.yd+(hc+ws));
	
	return vertices;
    }
    
public int getNumberOfPixelArrays() { return 0; }
public int[] getPixelCoord(int index,Jpximage img,ImageMapHV hv)
throws JpxerrnoException
{ return null; }

public float[] getPixelData(int index,Jpximage img,ImageMapHV hv)
throws JpxerrnoException
{ return null; }
    
    public GraphicObjPanel getMuiPanel
	(MuiInputee inputee,ImageObj imgobj,ImageVorker vorker,ImageMapHV hv,
	 long noflags,String titleprfx,String labelprfx)
      {
	return new GraphicRectArrayPanel(this,inputee,imgobj,vorker,hv,noflags,
				  titleprfx,labelprfx);
      }


public void setFromJpximregion(Jpximregion jpximregion,ImageMapHV hv)
{
  throw new IllegalArgumentException();
}

    public Jpximregion getJpximregion(Jpximage jpx,ImageMapHV hv)
      {
	// Returns null; regions for single cells come from the indexed overload below.
	return null;
      }

    public Jpximregion getJpximregion(int indexX,int indexY,Jpximage jpx,ImageMapHV hv)
      {
	  if (indexX<0 ||indexX>=xdim ||indexY<0 ||indexY>=ydim)
	      throw new IllegalArgumentException();
	  GraphicRectArray grect0 = this;
	  if (hv!=null) {
	    // Works on a clone, mapped through hv when one is given, before the cell offset is
	    // applied.
	    grect0 = (GraphicRectArray)this.clone();
	    grect0.setNewMapHV(hv,null);
	  } else {
	    grect0 = (GraphicRectArray)this.clone();
	  }
	  GraphicRectArray grect = (GraphicRectArray)grect0.clone();
	  
	  double sin=Math.sin(grect.angle);
	  double cos=Math.cos(grect.angle);
	  
	  double dx=indexX*grect.xcenters;
	  double dy=indexY*grect.ycenters;
          
	  grect.origin = new Jpxyd(grect.origin.xd+dx*cos-dy*sin,
				   grect.origin.yd+dx*sin+dy*cos);

	  grect.angle=grect.angle + grect.angle1;
	  
	  Jpximregionrectangle rval 
	      = new Jpximregionrectangle (jpx);

	  // When the mask flag is set, bit 0x100 is added to the region type.
	  if (grect.mask)
	    rval.regiontype |= 0x100;

	  // Size and origin are rounded to whole pixels and the angle is stored negated as a float.
	  rval.width = IntX.round(grect.width);
	  rval.height = IntX.round(grect.height);
	  rval.angle = -(float)grect.angle;
	  rval.origin = new Jpxy(IntX.round(grect.origin.xd),
				      IntX.round(grect.origin.yd));
	  return rval;
      }
    
    public int getDope() 
      {
        return 138;
      }
    
      public String getTypeName()
	{
	    return "Array of Rectangular Regions";
	}
}
