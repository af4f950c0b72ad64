package alnorix.controlyourcallsplus.util;

public class PasswordKeys {
	/** Salt of the key the password is obfuscated with. */
	public static final byte[] SALT = new byte[] { 32, 18, -115, 8, -124, -66, 0, -100, -125, -2, 98, -60, -13, -33, -58, -103, -49, 49, 85, -111 };
}
