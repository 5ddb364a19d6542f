/**
 * Builds its own getText() by passing el1dbtext, an empty string and PIXCIE1DBDescription's
 * getText() result to StringX.concat, in that order.
 */
class PIXCIEL1DBDescription extends PIXCIE1DBDescription {

   int dx, dy; // String size.
   int xpad = 10, ypad = 10; // String padding.

   public PIXCIEL1DBDescription() {
   }

   protected String[] getText() {
      return StringX.concat(el1dbtext, "", super.getText());
   }

   protected String[] el1dbtext = // PIXCIEL1DB text.
   {
   "",
   "Applies to Rev. 0, 1, 2, and 3 boards:"
   };
}
