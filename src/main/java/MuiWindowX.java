import java.awt.Component;

class MuiWindowX {

  // Walks up the container chain to the nearest enclosing MuiWindow, or null.
  public static MuiWindow  parentMuiWindowOf(Component c) {
    // The argument itself is tested first, so a MuiWindow is returned as is; null gives null.
    for (; c != null; c = c.getParent()) {
      if (c instanceof MuiWindow)
	return (MuiWindow) c;
    }
    return null;
  }
}
