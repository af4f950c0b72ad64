/*
 * Data categories, with ALL as the only value defined.
 */
package alnorix.controlyourcallsplus.model;

public enum DataCategory {
	ALL
}
