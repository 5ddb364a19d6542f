/*
 * Redraws every registered window after style values change. refreshDisplay() walks
 * MuiAWT.windowList, first bringing each MuiWindow's visibility in line with
 * isShowingExceptFrozen, then recursing through each container from its last child to its first.
 * MuiInput components are restyled by toggling their active state and have their var refreshed;
 * canvases, MuiBoxX boxes and tagged components toggle their enabled state and repaint.
 */
import java.awt.Canvas;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

class MuiStyleDisplay
{
	/** redraw windows (frames, dialogs, panels ...) */

	public static void refreshDisplay()
	{
		try
		{
			for(int ii = 0; ii < MuiAWT.windowList.size(); ++ii)
			{
				Window				window = (Window) MuiAWT.windowList.elementAt(ii);

				if(window instanceof MuiWindow)
				{
					// hidden windows (ie. frozen modals) ...

					MuiWindow			muiWindow = (MuiWindow) window;

					// A window that is hidden but counts as showing apart from freezing is shown
					// again, and one that is showing but does not count is hidden; either case
					// skips the redraw.
					if(!muiWindow.isShowing() && muiWindow.isShowingExceptFrozen())
					{
						muiWindow.show();

						continue;
					}
					else if(muiWindow.isShowing())
					{
						if(!muiWindow.isShowingExceptFrozen())
						{
							muiWindow.hide();

							continue;
						}
					}
				}

				refreshDisplay(window);
			}
		}
		catch(ArrayIndexOutOfBoundsException exc)
		{ }
	}

	/** redraw a container (frames, dialogs, panels ...) */

	public static void refreshDisplay(Container window)
	{
		int					ii		= window.getComponentCount();

		while(--ii >= 0)
		{
			try
			{
				Component			component = window.getComponent(ii);

				if(component instanceof Container)
				{
					refreshDisplay((Container) component);
				}

				if(component instanceof MuiInput)
				{
					// Flipping the active state and back with the same appearance forces a restyle
					// without changing the final state.
					boolean				taggedActive	= ((MuiInput) component).getActive();
					int					taggedAppear	= ((MuiInput) component).getAppear();

					((MuiInput) component).setActive(!taggedActive, taggedAppear);
					((MuiInput) component).setActive(taggedActive, taggedAppear);

					// refresh data too ...

					((MuiInput) component).updateVar();
				}
				else if(component instanceof Canvas
				|| component instanceof MuiBoxX
				|| component instanceof MuiStyleRefreshDisplayTag
				|| component instanceof MuiInput)
				{
					// toggle the enabled state to force a redraw ...

					boolean				enabled	= component.isEnabled();
					component.setEnabled(!enabled);
					component.setEnabled(enabled);
					component.repaint();
				}
			}
			catch(ArrayIndexOutOfBoundsException exc)
			{ }
		}
	}
}
