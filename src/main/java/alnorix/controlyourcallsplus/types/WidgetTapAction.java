/*
 * Widget tap actions, with UPDATE as the only value defined.
 */
package alnorix.controlyourcallsplus.types;

public enum WidgetTapAction {
	UPDATE
}
