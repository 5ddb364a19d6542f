// mapping between pixel and horizontal/vertical values
interface ImageMapHV extends JpxiplMapHV {
Jpxyd mapXYtoHV(Jpxy s);
Jpxyd mapXYtoHV(Jpxyd s);
Jpxyd mapXYtoHV(double x,double y);
Jpxyd mapHVtoXY(Jpxyd s);
Jpxyd mapHVtoXY(double x,double y);
/**
 * ImageMapHVNop returns a two-element array holding a lower and an upper bound for the image.
 */
double[] mapHVMinMax(Jpximage img);
String getUnits();
int getPeer();
long getPeerState();
}
