/*
 * Period kinds, with MONTH as the only value defined.
 */
package alnorix.controlyourcallsplus.types;

public enum PeriodType {
	MONTH
}
