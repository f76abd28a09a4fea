package stopwatch.eventbus;

/**
 * Published on the EventBus after a license file has been imported.
 */
public class LicenseEvent {
	public LicenseEvent() {
	}
}
