/*
 * A read-only view of a shuttle as one player sees it.
 */
package privovo.publicapi;

public interface IShuttle {
    Owner getOwner();
    long getNumberPeople();
    int getTurnsToArrival();
}
