package alnorix.controlyourcallsplus.model;

/**
 * A named number of one of the settings lists. A number holding anything but digits and a
 * leading '+', such as "600.*", is a pattern and is matched as a regular expression.
 */
public class NumberEntry {
	private String name;
	private String number;

	public NumberEntry(String name, String number) {
		this.name = name;
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public boolean isPattern() {
		return !number.matches("\\+?\\d*");
	}

	/**
	 * Two entries are the same when their numbers are equal, whatever their names.
	 */
	public boolean equals(Object object) {
		return object instanceof NumberEntry && number.equals(((NumberEntry) object).number);
	}

	public int hashCode() {
		return number.hashCode();
	}
}
