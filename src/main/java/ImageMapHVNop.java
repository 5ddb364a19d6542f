// identity mapping
class ImageMapHVNop implements ImageMapHV {
public Jpxyd mapXYtoHV(Jpxy s) {return new Jpxyd(s.x,s.y);}
public Jpxyd mapXYtoHV(Jpxyd s) {return new Jpxyd(s.xd,s.yd);}
public Jpxyd mapXYtoHV(double x,double y) {return new Jpxyd(x,y);}
public Jpxyd mapHVtoXY(Jpxyd s) {return new Jpxyd(s.xd,s.yd);}
public Jpxyd mapHVtoXY(double x,double y) {return new Jpxyd(x,y);}
public double[] mapHVMinMax(Jpximage img){
	double d[]=new double[2];
	d[0]=0;
	// The upper bound is the larger of the image's sex and sey dimensions, and the lower bound is
	// always 0.
	d[1]=Math.max(img.imdim.sex,img.imdim.sey);
	return d;
	}
public String getUnits() {return "";}
public int getPeer(){return 0;}
public long getPeerState(){return 0; }
/**
 * The class has no instance fields, so this one shared instance can serve every caller.
 */
public static ImageMapHVNop mapHV=new ImageMapHVNop();
}
