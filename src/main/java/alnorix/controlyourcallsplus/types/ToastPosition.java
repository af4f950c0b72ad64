/*
 * Toast positions, with CENTER as the only value defined.
 */
package alnorix.controlyourcallsplus.types;

public enum ToastPosition {
	CENTER
}
