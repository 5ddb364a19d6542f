/*
 * Builds a container with a BorderLayout and places up to five given components in its North,
 * West, Center, East and South regions.
 */
import java.awt.BorderLayout;
import java.awt.Component;

/**
 *  Container that places up to five components in a BorderLayout.
 */
class MuiBorderPanel
  extends MuiContainer
{
  /*--------Constructors------------------------------------------------------*/

  public MuiBorderPanel(Component north, Component west,
                        Component item, Component east,
                        Component south)
  {
    super() ;
    setLayout(new BorderLayout()) ;
    // A null argument is skipped, leaving that region empty.
    if (north != null) add("North", north) ;
    if (west  != null) add("West",  west) ;
    if (item  != null) add("Center", item) ;
    if (east  != null) add("East",  east) ;
    if (south != null) add("South", south) ;
  }
}
