package privovo.publicapi;

import java.util.List;
import java.util.Queue;

public interface IStrategy {
    /*
     * Called once per turn. Commands for this turn are given by adding
     * events to the eventsToExecute queue.
     */
    void takeTurn(List<IPlanet> planets, IPlanetOperations planetOperations, Queue<IEvent> eventsToExecute);

    String getName();

    /**
     * AI1, AI2 and AI3 all return false here.
     */
    boolean compete();
}
