import java.awt.Point;

/** The protocol by which a ImageVorker cooperates with a
  MuiImageVGAClient in drawing a Jpximage. 
  */
interface ImageDrawer {

/** Draw for the given Jpximage. */
void idDraw (Jpximage image, ImageMapVGA panimage);

/** Remove memory used by service for current Jpximage, before
  Jpximage replaced or destructed. */
void idRemove (Jpximage image, ImageMapVGA panimage);

/** Respond to mouse click on Jpximage at mouseadrs. */
void idClick (Jpximage image, ImageMapVGA panimage, Point mouseadrs, int value);

/** Set any drawing context to be relevant to a new Jpximage. */
void idReset (Object dc, ImageMapVGA panimage);
}// interface ImageDrawer
