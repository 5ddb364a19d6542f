import java.awt.Checkbox;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class CheckboxX extends Checkbox implements KeyListener
{
   public CheckboxX(String label, boolean state)
   {
      super(label, state);
      addKeyListener(this);
   }

   
   /* The Enter key toggles the checkbox and fires an item event.
    */
   public void keyPressed(KeyEvent e)
   {
      // Only Enter on this box while it holds focus toggles it; other keys do nothing here.
      if (e.getKeyCode() == KeyEvent.VK_ENTER)
      {
         if (e.getSource().equals(this))
         {
            // If we have the focus, change the setting.
            if (hasFocus() == true)
            {
               boolean state = getState();
               setState(!state);
               // setState alone sends no item event to listeners, so one is dispatched by hand
               // carrying the new state.
               dispatchEvent(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
                  getLabel(), getState() == true ? ItemEvent.SELECTED
                     : ItemEvent.DESELECTED));
            }
         }
      }
   }

   // Methods we have to define.
   public void keyTyped(KeyEvent e)
   {
   }

   public void keyReleased(KeyEvent e)
   {
   }
}
