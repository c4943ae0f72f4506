/*
 * A sorted set of events; the unseeded add stamps each event with a random seed to break time and
 * priority ties, and the draws repeat when the constructor is given a seed.
 */
package jeeb.lib.util.scheduler.eventlist;

import java.util.Random;
import java.util.TreeSet;

import jeeb.lib.util.scheduler.Event;

public class EventList extends TreeSet<Event> {
	
	private Random rand;
	
	public boolean add(Event e, int seed) {
		// The seed is set before insertion because the comparator reads it while placing the
		// event; a matching time, priority and seed makes add return false.
		e.setSeed(seed);
		return super.add(e);
	}
	
	/* a random seed orders events that share time and priority */
	@Override
	public boolean add(Event e) {
		int seed = rand.nextInt();
		return this.add(e, seed);
	}
	
	public EventList(EventComparator ec) {
		super(ec);
		rand = new Random();
	}
	
	public EventList(EventComparator ec, int seed) {
		super(ec);
		rand = new Random(seed);
	}
}
