/*
 * Turns a transfer of people between two planets into an event.
 */
package privovo.publicapi;

public interface IPlanetOperations {
    IEvent transferPeople(IPlanet source, IPlanet destination, long shipLoad);
}
