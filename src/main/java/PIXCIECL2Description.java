/**
 * Empty description; occupies no space.
 */
class PIXCIECL2Description extends MuiCanvas {

   int dx, dy; // String size.
   int xpad = 10, ypad = 10; // String padding.

   public PIXCIECL2Description() {
      // Zero size, so it takes no room in a layout.
      setSize(0,0);
   }
}
