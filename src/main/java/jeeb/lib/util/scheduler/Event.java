package jeeb.lib.util.scheduler;

/**
 * Events sort by time, then priority, then seed. Changing any of these while an event sits in a
 * sorted set leaves it misplaced.
 */
public abstract class Event implements Comparable<Event> {
	/* event time */
	protected double eventTime;
	/* priority (default =  1) */
	protected double priority;
	/* object to be processed */
	protected Processable ev;
	/* optional argument */
	protected Object arg;
	/* seed, used to order events with equal time and priority */
	protected int seed;
	
	public Event() {
		// Time -10 and priority 1 stand until set. The seed starts at 0.
		this.eventTime = -10;
		this.priority =  1;
	}
	
	/**
	 * Seed stays 0 here; EventList.add assigns one.
	 */
	public Event(double t, double p, Processable e, Object a) {
		this.eventTime = t;
		this.priority  = p;
		this.ev        = e;
		this.arg       = a;
	}
	
	/*
	 * Event time manipulation 
	 */
	
	public final double time() {
		return this.eventTime;
	}
	
	public final void setTime(double time) {
		this.eventTime = time;
	}
	
	/*
	 * priority manipulation
	 */
	
	public final double priority() {
		return this.priority;
	}
	
	public final void setPriority(double priority) {
		this.priority = priority;
	}
	
	/*
	 * Seed manipulation
	 */
	
	public final int seed() {
		return this.seed;
	}
	
	public final void setSeed(int seed) {
		this.seed = seed;
	}
	
	/*
	 * Set Process object (Processable)
	 */
	
	public final void setProcess(Processable e) {
		this.ev = e;
	}
	
	/*
	 * Get Process object (Processable)
	 */
	
	public final Processable processor() {
		return this.ev;
	}
	
	/*
	 * Set arg
	 */
	
	public final void setArg(Object a) {
		this.arg = a;
	}
	
	/*
	 * Get arg
	 */
	
	public final Object arg() {
		return this.arg;
	}
	
	/*
	 * Compare events: by time, then priority, then seed
	 */
	
	@Override
	public int compareTo(Event e) {
		// The smaller time, then the smaller priority value, then the smaller seed comes first.
		// The result is 0 only when all three match.
		if (this.eventTime < e.time())
			return -1;
		else if (this.eventTime > e.time())
			return  1;
		else {
			if (this.priority < e.priority())
				return -1;
			else if (this.priority > e.priority())
				return  1;
			else {
				if (this.seed > e.seed())
					return  1;
				else if (this.seed < e.seed())
					return -1;
				else
					return  0;
			}
		}
	}
}
