/*
 * Checks how EventList with an EventComparator orders and keeps events: by time, then lower
 * priority value, then seed, with a fixed seed repeating its order and full ties collapsing to one
 * entry.
 */
package jeeb.lib.util.scheduler.eventlist;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import jeeb.lib.util.scheduler.Event;

class EventListTest {

	/**
	 * The name is passed as the argument that args later reads back, so the lists compare event
	 * order.
	 */
	private static Event event(double time, double priority, String name) {
		return new Event(time, priority, null, name) {
		};
	}

	private static List<Object> args(EventList list) {
		List<Object> args = new ArrayList<Object>();
		for (Event e : list)
			args.add(e.arg());
		return args;
	}

	@Test
	void eventsComeOutByTimeThenPriorityThenSeed() {
		EventList list = new EventList(new EventComparator());
		list.add(event(2, 1, "late"));
		list.add(event(1, 2, "low"));
		list.add(event(1, 1, "high"));
		// Time and priority tie, so seeds 5 and 6 decide, smaller first.
		list.add(event(0.5, 1, "first"), 5);
		list.add(event(0.5, 1, "second"), 6);
		assertEquals(List.of("first", "second", "high", "low", "late"), args(list));
		assertTrue(list.first().compareTo(list.last()) < 0);
	}

	@Test
	void aFixedSeedOrdersEqualEventsAlikeEveryRun() {
		List<List<Object>> runs = new ArrayList<List<Object>>();
		for (int run = 0; run < 2; run++) {
			// Both runs use seed 42, so their eight ties should sort identically.
			EventList list = new EventList(new EventComparator(), 42);
			for (int i = 0; i < 8; i++)
				list.add(event(1, 1, "e" + i));
			assertEquals(8, list.size());
			runs.add(args(list));
		}
		assertEquals(runs.get(0), runs.get(1));
	}

	@Test
	void twoEqualEventsWithTheSameSeedKeepOne() {
		EventList list = new EventList(new EventComparator());
		list.add(event(1, 1, "a"), 7);
		// Time, priority and seed all match "a", so only "a" stays.
		list.add(event(1, 1, "b"), 7);
		assertEquals(List.of("a"), args(list));
	}
}
