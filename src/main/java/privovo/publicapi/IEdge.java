/*
 * A connection between two planets: source id, destination id and length.
 */
package privovo.publicapi;

public interface IEdge {
    int getSourcePlanetId();
    int getDestinationPlanetId();
    int getLength();
}
