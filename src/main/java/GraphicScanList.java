/*
 * Holds an arbitrary region as scan-line runs, each run a start pixel and a length. The
 * constructor stores the runs relative to their smallest x and y, and keeps those minima as the
 * object's origin. getJpximregion rebuilds absolute runs as a Jpximregionscanlist. The static
 * render maps runs to screen coordinates, merges runs that overlap on the same screen row, and
 * paints the result with Jpxipl.pxirp8_paintregion. The rendering methods pass drawing errors to
 * ErrLog instead of throwing them.
 */
import java.io.Serializable;

	class GraphicScanList extends GraphicObj implements Cloneable, Serializable {
		  Jpximregscanlists[] scanlist=new Jpximregscanlists[0]; /* relative origin */
		  public GraphicScanList(Jpximregscanlists[] scanlist) {
			  int min_x=0, min_y=0;
	   	    // The minima start at the first run only when there are two or more runs; one run at
	   	    // (5,3) leaves both minima at 0, so origin is (0,0) and the run keeps (5,3).
	   	    if (scanlist.length>1){
	   	    	min_x=scanlist[0].coord.x;
	   	    	min_y=scanlist[0].coord.y;}
	   	    for (int k=0; k < scanlist.length; k++){
	   	    	min_x= Math.min(scanlist[k].coord.x, min_x);
	   	    	min_y= Math.min(scanlist[k].coord.y, min_y);
	   	    }
	   	    setOrigin(min_x, min_y);
	   	    this.scanlist= new Jpximregscanlists[scanlist.length];
	   	    // Runs at (5,3) and (2,7) give origin (2,3) and stored runs at (3,0) and (0,4); new
	   	    // run objects are built, so the caller's array is not shared.
	   	    for (int k=0; k<this.scanlist.length; k++){
	   	    	this.scanlist[k]= new Jpximregscanlists();
	   	    	this.scanlist[k].len=scanlist[k].len;
	   	    	this.scanlist[k].coord= new Jpxy(scanlist[k].coord.x - min_x, scanlist[k].coord.y - min_y);
	   	    	}
	   	  }  
	  public Object clone() {    
	    try {      
	      // Never runs: keeps the catch legal, since the superclass clone declares no exception.
	      if (false) throw (CloneNotSupportedException) null;
	      GraphicScanList g = (GraphicScanList)super.clone();           
	      // Copies the array and clones each run in it, so the copy shares no runs with this
	      // object.
	      g.scanlist = scanlist.clone();   
	      for (int k=0; k<g.scanlist.length; k++){
	    	  g.scanlist[k]= (Jpximregscanlists) g.scanlist[k].clone();
	    	  }
	      return g;
	    } catch (CloneNotSupportedException e) {
	      throw new InternalError();
	    }
	  }
	  public String getTypeName() {
		    return  "Arbitrary Region";
		  }
		  public int getDope() {
		    return 3;
		  }
		  public void setNewMapHV(ImageMapHV mapHV, ImageMapHV mapXY) {
			  }
		  public void renderOnImage(Jpximage image, ImageMapHV mapHV) {
		    ImageMapHV _mapHV = null;
		    
		    PixelValue p = new PixelValue(color);
		    p.resetPixelType(image.d);
		    try {
		      render(this, image, ImageMapVGANop.mapVGA, ((_mapHV != null) ? _mapHV : ImageMapHVNop.mapHV), 
		        's', p.getRescaledIntValue(image.d, false), null, null);
		    } catch (JpxerrnoException e) {
		      ErrLog.post(null, e);
		    }
		  }
		  
		  public void renderOnVGA(Jpximage image, ImageMapVGA mapVGA, ImageMapHV mapHV) {
		    renderOnVGA(image, mapVGA, mapHV, 's', AwtX.toBGR(color, image.d.i_bitsused));
		  } 
		  void renderOnVGA(Jpximage image, ImageMapVGA mapVGA, 
		                   ImageMapHV mapHV, int mode, int[] pv) {
		    try {
		      render(this, image, mapVGA, (mapHV != null ? mapHV : ImageMapHVNop.mapHV), mode, pv, null, null);
		    } catch (JpxerrnoException e) {
		      ErrLog.post(null, e);
		    }
		  }
		  public Jpximregion getJpximregion(Jpximage image, ImageMapHV mapHV) {
			    GraphicScanList g;
			    g= this;
			    if (mapHV != null) {			      
			      g = (GraphicScanList)g.clone();
			      g.setNewMapHV(mapHV, null);
			    }		    
			    Jpximregionscanlist region;
			    region = new Jpximregionscanlist(image);
			    // The region origin is rounded, while each run adds the truncated origin; they
			    // differ only for fractional origins.
			    region.origin = new Jpxy(IntX.round(g.origin.xd),
			                                  IntX.round(g.origin.yd));
			    region.N = g.scanlist.length;
			    region.scanlist = new Jpximregscanlists[region.N];
			    for (int i=0; i < region.N; i++) {
			      region.scanlist[i] = new Jpximregscanlists();
			      region.scanlist[i].coord = new Jpxy(g.scanlist[i].coord.x+(int)g.origin.xd, 
			                                               scanlist[i].coord.y+(int)g.origin.yd);
			      region.scanlist[i].len = g.scanlist[i].len;        
			    }  
			    return region;		    
			  }
		  static void render(GraphicScanList gor, Jpximage image, ImageMapVGA mapVGA, 
                  ImageMapHV mapHV, int mode, int[] pv, 
                  Jpximage extraImage, int[] extraPV) throws JpxerrnoException {
			  
			  Jpximregionscanlist region;
			  // Paints nothing when XxapIpr reports demo or lite mode.
			  if (XxapIpr.isDemoMode(true) || XxapIpr.isLiteMode(true)) return;
		    if (mapHV!=ImageMapHVNop.mapHV) {
		      gor = (GraphicScanList)gor.clone();
		      gor.setNewMapHV(mapHV, null);
		    }		      
		    
		    region = null;
		    try {
		      region = new Jpximregionscanlist(image);
		      region.origin = mapVGA.mapItoVGA(gor.origin, true);
		      region.N=gor.scanlist.length;
		    	  region.scanlist = new Jpximregscanlists[region.N];
		    	  // map each run to screen, merging runs on the same row that overlap the previous one
		    	  int n=0,k=0;
		    	  // k reads source runs and n writes output runs; each merge steps n back, so the
		    	  // next run overwrites the merged slot, and region.N is lowered so that only the
		    	  // first N entries are painted.
		    	  while (k<region.scanlist.length){
		    		  region.scanlist[n]= new Jpximregscanlists();
		    		  region.scanlist[n].coord=mapVGA.mapItoVGA(gor.scanlist[k].coord.x+(int) gor.origin.xd, gor.scanlist[k].coord.y+ (int) gor.origin.yd,true); 
		    		  int len1=mapVGA.mapItoVGA(gor.scanlist[k].coord.x + gor.scanlist[k].len + (int) gor.origin.xd, gor.scanlist[k].coord.y + (int)gor.origin.yd,true).x;
		    		  // A run whose mapped end falls left of its mapped start gets length 0 rather
		    		  // than a negative one.
		    		  region.scanlist[n].len= Math.max(0, len1-region.scanlist[n].coord.x);
		    		  if (n>0 && region.scanlist[n-1].coord.y == region.scanlist[n].coord.y){
		    			  // Only the previous output run is compared. Previous run (10, len 5) and
		    			  // current run (12, len 6) on one row merge into (10, len 8).
		    			  if ((region.scanlist[n].coord.x >= region.scanlist[n-1].coord.x) && (region.scanlist[n].coord.x < region.scanlist[n-1].coord.x + region.scanlist[n-1].len)){
		    				  region.scanlist[n-1].len= Math.max(region.scanlist[n].coord.x + region.scanlist[n].len, region.scanlist[n-1].coord.x + region.scanlist[n-1].len) - region.scanlist[n-1].coord.x;
		    				  n--;
		    				  region.N--;}
		    		  	else if ((region.scanlist[n-1].coord.x >= region.scanlist[n].coord.x) && (region.scanlist[n-1].coord.x < region.scanlist[n].coord.x + region.scanlist[n].len)){
		    		  				region.scanlist[n-1].len= Math.max(region.scanlist[n].coord.x + region.scanlist[n].len, region.scanlist[n-1].coord.x + region.scanlist[n-1].len) - region.scanlist[n].coord.x;
		    		  				region.scanlist[n-1].coord.x=region.scanlist[n].coord.x;
		    		  				region.scanlist[n-1].coord.y= region.scanlist[n].coord.y;
		    		  				n--; region.N--;}
		    	  }
		    		  k++; n++;
		    	  }
		      // The region is painted with pv as its value; a mode of 's' is passed as 0 and any
		      // other mode is passed unchanged.
		      Jpxipl.pxirp8_paintregion(null, region, 's', 
		        null, 0, pv, pv, 
		                  (mode == 's') ? 0 : mode);
		    } finally {
		      // The region's image reference is cleared before destruct, and this cleanup runs
		      // even when painting throws.
		      if (region != null) {
		        region.image = null;    
		        region.destruct();
		      }    
		    }
		  }
	public GraphicObjPanel getMuiPanel(MuiInputee inputee, ImageObj iobj, ImageVorker imover, 
        ImageMapHV mapHV, long options, String prompt, String dname) {
	return new GraphicScanListPanel(this, inputee, iobj, imover, mapHV, options, prompt, dname);
	}
	public String toString(){
		return "(" + "(" + origin.xd + "," + origin.yd + ")" ;
	}
		  }
