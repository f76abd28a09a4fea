package stopwatch.eventbus;

import stopwatch.domain.Period;

/**
 * Published on the EventBus when a period has changed.
 */
public class PeriodEvent {
	private Period period;

	public PeriodEvent(Period period) {
		this.period = period;
	}

	public Period getPeriod() {
		return period;
	}
}
