/**
 * Holds a rectangle as centre, width, height and angle, and converts it to and from four corner
 * points and an axis-aligned window. It can also map it between coordinate systems. getVertices
 * and setVertices are inverse views used by setAngleFromCorner and setNewMapHV, which work on the
 * corners and rebuild the centre form from them.
 */
class GraphicRectangle
extends GraphicRE
{
  public GraphicRectangle(Jpxyd orig,double width,
			double height,double angle)
  {
    super(orig,width,height,angle,true);
  }

  public GraphicRectangle(Jpxyd orig,double width,
			double height)
  {
    super(orig,width,height,true,true);
  }

  public GraphicRectangle(Jpxydwindow win)
  {
      // Centre is the window's north-west corner plus half its extent; sizes are taken as absolute
      // values.
      this(new Jpxyd(win.nwx+win.xdim()/2.,
		     win.nwy+win.ydim()/2.),
	   Math.abs(win.xdim()),Math.abs(win.ydim()));
  }

    public String getTypeName()
      {
	return "Rectangular Region";
      }

  public String toString()
    {
      return "("+origin.xd+","+origin.yd+","+width+","+height+","+angle+")";
    }

public void setAngleFromCorner(double angle, int corner)
{
   if (angle0)
	return;
   
   // Corner 109 turns about the centre by adding to the angle.
   if (corner==109)
	{
		this.angle+=angle;
		return;
	}
	  
   Jpxyd vertices[] = getVertices();
   Jpxyd rot_vertices[] = new Jpxyd[4];

   double ac = Math.cos(angle);
   double as = Math.sin(angle);

   // corner about which the rectangle is rotated
   int reference_corner;
   // Codes 49, 50 and 51 choose corners 1, 0 and 3; any other code uses corner 2, which stays
   // fixed.
   switch (corner){
	case 49: reference_corner=1;
	break;
	case 50: reference_corner=0;
	break;
	case 51: reference_corner=3;
	break;
	default: reference_corner=2;
	break;
	}
	
   for (int i=0;i<4;i++)
   if (i!=reference_corner){
   	// Each other corner is moved relative to the fixed one, rotated, then moved back; the array
   	// entries are changed in place.
   	vertices[i].xd-=vertices[reference_corner].xd;
	vertices[i].yd-=vertices[reference_corner].yd;
	rot_vertices[i] = new Jpxyd(vertices[i].xd*ac-vertices[i].yd*as + vertices[reference_corner].xd,
				    vertices[i].yd*ac+vertices[i].xd*as + vertices[reference_corner].yd);
	}

   rot_vertices[reference_corner] = vertices[reference_corner];
   
   // The centre turns about the same corner, and the new angle comes from edge 0 to 1.
   double xdif = origin.xd - vertices[reference_corner].xd;
   double ydif = origin.yd - vertices[reference_corner].yd;
   origin.xd = xdif*ac-ydif*as + vertices[reference_corner].xd;
   origin.yd = ydif*ac + xdif*as + vertices[reference_corner].yd;
   
   this.angle = MathX.atan20(rot_vertices[1].yd-rot_vertices[0].yd,
			     rot_vertices[1].xd-rot_vertices[0].xd);
}

public Jpxyd[] getVertices()
{
	Jpxyd[] vertices = new Jpxyd[4];
	  
	// For angle 0 the corners run (-w/2,-h/2), (+w/2,-h/2), (+w/2,+h/2), (-w/2,+h/2) around the
	// centre.
	double ca1 = Math.cos(-angle);
	double sa1 = Math.sin(-angle);
	double wc = width*ca1/2.;
	double ws = width*sa1/2.;
	double hc = height*ca1/2.;
	double hs = height*sa1/2.;
	
	vertices[0] = new Jpxyd(origin.xd-(wc+hs),origin.yd-(hc-ws));
	vertices[1] = new Jpxyd(origin.xd+(wc-hs),origin.yd-(hc+ws));
	vertices[2] = new Jpxyd(origin.xd+(wc+hs),origin.yd+(hc-ws));
	vertices[3] = new Jpxyd(origin.xd-(wc-hs),origin.yd+(hc+ws));
	
	return vertices;
}

public void setVertices(Jpxyd[] vertices)
{
	if (vertices.length!=4)
		throw new IllegalArgumentException();	
	// Centre is the mean of the corners, width the length of edge 0 to 1, height that of edge 0 to
	// 3, and the angle the direction of edge 0 to 1.
	this.origin.xd = (vertices[0].xd+vertices[1].xd+vertices[2].xd+vertices[3].xd)/4;
	this.origin.yd = (vertices[0].yd+vertices[1].yd+vertices[2].yd+vertices[3].yd)/4;	
	this.width = MathX.hypot(vertices[1].xd-vertices[0].xd,
				 vertices[1].yd-vertices[0].yd);// distance
	this.height= MathX.hypot(vertices[3].xd-vertices[0].xd,
				 vertices[3].yd-vertices[0].yd);// distance
	this.angle = MathX.atan20(vertices[1].yd-vertices[0].yd,
				  vertices[1].xd-vertices[0].xd);
}
  
public Jpxydwindow getWindow()
{
	// The window ignores the angle: it bounds the unrotated rectangle.
	Jpxydwindow win=new Jpxydwindow(
	origin.xd-width/2.,
	origin.yd-height/2.,
	origin.xd+width/2.,
	origin.yd+height/2.);
	
	return win;
}
  
public void setWindow(Jpxydwindow win)
{
	// The angle is left unchanged.
	width = Math.abs(win.xdim());
	height = Math.abs(win.ydim());
	origin.xd = win.nwx+win.xdim()/2.;
	origin.yd = win.nwy+win.ydim()/2.;
}
  
public void setNewMapHV(ImageMapHV mapHV,ImageMapHV mapVH)
{
	if (mapHV==null && mapVH==null)
		return;
		
	if (mapHV!=null) {
	  // Corners are mapped one by one and the rectangle rebuilt from them; when both maps are
	  // given the HV map is applied first.
	  Jpxyd[] vertices = getVertices();
	  for (int i=0;i<vertices.length;i++)
		vertices[i] = mapHV.mapHVtoXY(vertices[i]);
	  setVertices(vertices);
	}
	  
	if (mapVH!=null) {
	  Jpxyd[] vertices = getVertices();
	  for(int i=0;i<vertices.length;i++)
		vertices[i] = mapVH.mapXYtoHV(vertices[i]);
	  setVertices(vertices);
	}
}
}
