/*
 * Holds five independent on/off data flags between a preferences load and a write. The constructor
 * reads each flag from its own "dataOption" key. The setters change only the in-memory fields, and
 * nothing reaches storage until save() puts the flags into an editor. Each getter and setter pair
 * touches one field, so no option affects another.
 */
package alnorix.controlyourcallsplus.settings;

import android.content.SharedPreferences;

/**
 * The five on/off data options A to E, read from the preferences (off when absent) and written
 * back by save().
 */
public class DataOptions {
	private boolean optionAEnabled;
	private boolean optionBEnabled;
	private boolean optionCEnabled;
	private boolean optionDEnabled;
	private boolean optionEEnabled;

	public DataOptions(SharedPreferences preferences) {
		optionAEnabled = preferences.getBoolean("dataOptionA", false);
		optionBEnabled = preferences.getBoolean("dataOptionB", false);
		optionCEnabled = preferences.getBoolean("dataOptionC", false);
		optionDEnabled = preferences.getBoolean("dataOptionD", false);
		optionEEnabled = preferences.getBoolean("dataOptionE", false);
	}

	/**
	 * Only puts the values into the editor, so the caller must still commit or apply it. The key
	 * names match the constructor's, which keeps a save and load round trip exact.
	 */
	public void save(SharedPreferences.Editor spe) {
		spe.putBoolean("dataOptionA", optionAEnabled);
		spe.putBoolean("dataOptionB", optionBEnabled);
		spe.putBoolean("dataOptionC", optionCEnabled);
		spe.putBoolean("dataOptionD", optionDEnabled);
		spe.putBoolean("dataOptionE", optionEEnabled);
	}

	public boolean isOptionAEnabled() {
		return optionAEnabled;
	}

	public void setOptionAEnabled(boolean enabled) {
		optionAEnabled = enabled;
	}

	public boolean isOptionBEnabled() {
		return optionBEnabled;
	}

	public void setOptionBEnabled(boolean enabled) {
		optionBEnabled = enabled;
	}

	public boolean isOptionCEnabled() {
		return optionCEnabled;
	}

	public void setOptionCEnabled(boolean enabled) {
		optionCEnabled = enabled;
	}

	public boolean isOptionDEnabled() {
		return optionDEnabled;
	}

	public void setOptionDEnabled(boolean enabled) {
		optionDEnabled = enabled;
	}

	public boolean isOptionEEnabled() {
		return optionEEnabled;
	}

	public void setOptionEEnabled(boolean enabled) {
		optionEEnabled = enabled;
	}
}
