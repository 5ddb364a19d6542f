/**
 * Carries no state; each subclass supplies showAndTell.
 */
abstract class ImageVideoAdjustPanel extends MuiPanel
{
	public abstract void showAndTell();
}

/* end of file */
