/**
 * Callback for actions from Mui controls. source is the control that raised the action.
 * The two-argument form is the same action without obj; an implementor gives either form.
 */
interface MuiInputee {
    public default void muiAction(Object source, Object event, Object obj) { muiAction(source, event); }
    public default void muiAction(Object source, Object event) { muiAction(source, event, null); }
}
