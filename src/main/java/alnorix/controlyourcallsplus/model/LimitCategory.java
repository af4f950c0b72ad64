package alnorix.controlyourcallsplus.model;

/**
 * The categories calls are counted in, each holding the limits that CallLimitSettings pushes
 * into it.
 */
public enum LimitCategory {
	ALL, LANDLINE, MOBILE, WEEKDAY, WEEKEND, OTHER, VIP;

	private int callsLimit = 0;
	private int minutesLimit = 0;
	private int differentNumbersLimit = 0;

	public int getCallsLimit() {
		return callsLimit;
	}

	public void setCallsLimit(int callsLimit) {
		this.callsLimit = callsLimit;
	}

	public int getMinutesLimit() {
		return minutesLimit;
	}

	public void setMinutesLimit(int minutesLimit) {
		this.minutesLimit = minutesLimit;
	}

	public int getDifferentNumbersLimit() {
		return differentNumbersLimit;
	}

	public void setDifferentNumbersLimit(int differentNumbersLimit) {
		this.differentNumbersLimit = differentNumbersLimit;
	}
}
