/*
 * Checks that ABSDecryptFile restores an AES-encrypted file byte for byte, and that each kind of
 * bad input ends in an ABSDecryptFileException with its own message. writeEncrypted builds the
 * inputs with Bouncy Castle, and the failure helpers run a decryption that must throw and hand
 * back its message. writeEncrypted, KEY and PLAIN are shared with the Swing test.
 */
package calleNix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ABSDecryptFileTest {

	static final String KEY = "000102030405060708090a0b0c0d0e0f";
	/**
	 * PLAIN is 63 bytes, so it spans several 16-byte blocks and needs padding to reach 64.
	 */
	static final byte [] PLAIN = "A few lines of plain text,\nlong enough for several AES blocks.\n".getBytes(StandardCharsets.UTF_8);

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Writes an ABS Encrypted file: the header line, then the ciphertext as hex lines of 16 bytes. */
	static File writeEncrypted (File file, String hexKey, byte [] plain) throws Exception {
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher (new CBCBlockCipher (new AESEngine ()));
		cipher.init (true, new KeyParameter (Hex.decode (hexKey)));
		// getOutputSize reserves room for the padding block; the real ciphertext size is the sum
		// of processBytes and doFinal, which for the 63-byte PLAIN is 64, written as four hex
		// lines of 32 digits.
		byte [] encrypted = new byte[cipher.getOutputSize (plain.length)];
		int length = cipher.processBytes (plain, 0, plain.length, encrypted, 0);
		length += cipher.doFinal (encrypted, length);
		StringBuilder text = new StringBuilder ("0979ea7ccaf76758fd6b5ca61bbe296d\n");
		for ( int i = 0; i < length; i += 16 ) {
			// Math.min keeps the last chunk inside the ciphertext if its length is not a multiple
			// of 16.
			text.append (Hex.toHexString (encrypted, i, Math.min (16, length - i))).append ('\n');
		}
		Files.write (file.toPath (), text.toString ().getBytes (StandardCharsets.US_ASCII));
		return file;
	}

	private String failure (File source, String hexKey) throws Exception {
		// Output goes to "out" in the temporary folder, so each call that gets far enough may
		// write over the same file.
		return failure (source, new File (tmp.getRoot (), "out").getPath (), hexKey);
	}

	/**
	 * fail throws, so the return after it only ends the method; a message is returned only when
	 * process() throws.
	 */
	private String failure (File source, String saveAs, String hexKey) throws Exception {
		try {
			new ABSDecryptFile (source.getPath (), saveAs, hexKey).process ();
		}
		catch ( ABSDecryptFileException e ) {
			return e.getMessage ();
		}
		fail ("no ABSDecryptFileException");
		return null;
	}

	private File textFile (String text) throws Exception {
		File file = tmp.newFile ();
		Files.write (file.toPath (), text.getBytes (StandardCharsets.US_ASCII));
		return file;
	}

	@Test
	public void decryptsEveryLineIntoSaveAs () throws Exception {
		File source = writeEncrypted (new File (tmp.getRoot (), "secret.ABSEncrypted"), KEY, PLAIN);
		File saveAs = new File (tmp.getRoot (), "secret");

		new ABSDecryptFile (source.getPath (), saveAs.getPath (), KEY).process ();

		assertArrayEquals (PLAIN, Files.readAllBytes (saveAs.toPath ()));
	}

	@Test
	public void reportsWhyAFileCannotBeDecrypted () throws Exception {
		File source = writeEncrypted (tmp.newFile (), KEY, PLAIN);
		File missing = new File (tmp.getRoot (), "missing");

		assertEquals ("Input file '" + missing.getPath () + "' not found.", failure (missing, KEY));
		// "abc" has an odd number of hex digits and cannot be decoded.
		assertEquals ("Invalid Key. ", failure (source, "abc"));
		// Eight hex digits decode to 4 bytes, which is 32 bits.
		assertEquals ("Key length not 128/192/256 bits.", failure (source, "00112233"));
		// The first line is not the expected header line.
		assertEquals ("Input file is not an ABS Encrypted File.", failure (textFile ("not the header\n00\n"), KEY));
		// "zz" is not hex, so the ciphertext line cannot be decoded.
		assertEquals ("Input file does not have expected format.", failure (textFile ("0979ea7ccaf76758fd6b5ca61bbe296d\nzz\n"), KEY));
		// This is a well-formed 128-bit key, but not the one used to encrypt.
		assertEquals ("Input file could not be decrypted with the given key.", failure (source, "ffffffffffffffffffffffffffffffff"));
		// a full disk: more than the output buffer, so a write fails while decrypting
		assertEquals ("Input file could not be read or output file could not be written.", failure (writeEncrypted (tmp.newFile (), KEY, new byte[20000]), "/dev/full", KEY));
	}

}
