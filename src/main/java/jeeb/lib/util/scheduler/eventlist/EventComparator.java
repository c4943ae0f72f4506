/*
 * Orders events earliest time first, then lower priority value, then lower seed; it returns 0 only
 * when all three match, which a sorted set treats as a duplicate.
 */
package jeeb.lib.util.scheduler.eventlist;

import java.util.Comparator;

import jeeb.lib.util.scheduler.Event;

public class EventComparator implements Comparator<Event> {
	
	@Override
	public int compare(Event e1, Event e2) {
		double t1 = e1.time();
		double t2 = e2.time();
		
		if ( t1 > t2 ) {
			return 1;
		} else if ( t1 < t2 ) {
			return -1;
		} else {
			if ( e1.priority() > e2.priority() ) {
				return 1;
			} else if ( e1.priority() < e2.priority() ) {
				return -1;
			} else if ( e1.seed() < e2.seed() ) {
				return -1;
			} else if ( e1.seed() > e2.seed() ) {
				return 1;
			} else {
				return 0;
			}
		}
	}
}
