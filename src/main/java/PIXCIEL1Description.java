/**
 * Builds its own getText() by passing el1text, an empty string and PIXCIE1Description's getText()
 * result to StringX.concat, in that order.
 */
class PIXCIEL1Description extends PIXCIE1Description {

   int dx, dy; // String size.
   int xpad = 10, ypad = 10; // String padding.

   public PIXCIEL1Description() {
   }

   protected String[] getText() {
      return StringX.concat(el1text, "", super.getText());
   }

   protected String[] el1text = // PIXCIEL1 text.
   {
   "",
   "Applies to Rev. 0, 1, 2, and 3 boards:"
   };
}
