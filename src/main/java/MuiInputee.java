/**
 * Callback for actions from Mui controls. source is the control that raised the action.
 */
interface MuiInputee {
    public void muiAction(Object source, Object event, Object obj);
}
