/*
 * Who holds a planet, seen from the player reading it.
 */
package privovo.publicapi;

public enum Owner {
    SELF,
    OPPONENT,
    NEUTRAL
}
