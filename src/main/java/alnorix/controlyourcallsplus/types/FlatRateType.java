/*
 * How calls are split into limit categories: not at all, by phone type, or by weekday.
 */
package alnorix.controlyourcallsplus.types;

public enum FlatRateType {
	NORMAL, BY_PHONE_TYPE, BY_WEEKDAY
}
