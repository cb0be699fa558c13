/*
 * Checked exception whose message is shown to the user when decryption fails.
 */
package calleNix;

public class ABSDecryptFileException extends Exception {

	private static final long serialVersionUID = -3810791599667752867L;

	public ABSDecryptFileException (String s) {
		super (s);
	}
	
}
