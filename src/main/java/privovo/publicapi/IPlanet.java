/*
 * A planet known only by its id and its edges.
 */
package privovo.publicapi;

import java.util.Set;

public interface IPlanet {
    int getId();
    Set<IEdge> getEdges();
}
