package privovo.publicapi;

/*
 * This is a marker interface.
 */
public interface IEvent {

}
