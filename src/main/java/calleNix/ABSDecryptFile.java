/*
 * Decrypts a file of hex-text lines into binary plaintext with AES in CBC mode and padding. The
 * constructor opens both files and hex-decodes the key; process, called once afterwards, checks a
 * fixed header line, feeds every following line through one cipher, finishes the padding and
 * closes both streams, reporting any failure as ABSDecryptFileException.
 */
package calleNix;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.DecoderException;
import org.bouncycastle.util.encoders.Hex;

public class ABSDecryptFile {

	private PaddedBufferedBlockCipher cipher = null;
	
	private BufferedInputStream in = null;
	private BufferedOutputStream out = null;
	
	/**
	 * 32 hex characters give 16 key bytes (AES-128), and 64 give 32 key bytes (AES-256).
	 */
	private byte [] key = null;
	
	public ABSDecryptFile (String infile, String outfile, String strKey) throws ABSDecryptFileException {
		
		try {
			this.in = new BufferedInputStream (new FileInputStream (infile));
		}
		catch ( FileNotFoundException fnfe ) {
			throw new ABSDecryptFileException ("Input file '"+infile+"' not found.");
		}
		
		try {
			this.out = new BufferedOutputStream (new FileOutputStream (outfile));
		}
		catch ( IOException ioe ) {
			try { this.in.close (); } catch ( IOException e ) { }
			throw new ABSDecryptFileException ("Output file not created '"+outfile+"'.");
		}
		
		// TODO: Foutenafhandeling
		try {
			this.key = Hex.decode(strKey.getBytes());
		}
		catch ( DecoderException e ) {
			try { this.in.close (); this.out.close (); } catch ( IOException ioe ) { }
			throw new ABSDecryptFileException ("Invalid Key. ");
		}
		
	}
  
	public final void process () throws ABSDecryptFileException {
		
		this.cipher = new PaddedBufferedBlockCipher (new CBCBlockCipher (new AESEngine ()));
		try {
			// Any key length other than 16, 24 or 32 bytes makes init throw, for example 15 bytes
			// from a 30-character key.
			this.cipher.init (false, new KeyParameter (this.key));
		}
		catch ( IllegalArgumentException e ) {
			try { this.in.close (); this.out.close (); } catch ( IOException ioe ) { }
			throw new ABSDecryptFileException(e.getMessage());
		}
		
		// Create a data stream for our data items
		BufferedReader br = new BufferedReader(new InputStreamReader(this.in));
		
		String failure = null;
		
		try {
			
			byte [] inblock  = null;
			byte [] outblock = null;
			
			String rv = null;
			
			// TODO: Controle op het bestandsformaat
			rv = br.readLine(); // 32 bytes!
			// This exception leaves process directly, and the finally block still closes both
			// streams.
			if ( rv == null || ! rv.equals ("0979ea7ccaf76758fd6b5ca61bbe296d") ) {
				throw new ABSDecryptFileException ("Input file is not an ABS Encrypted File.");
			}
			
			while ( ( rv = br.readLine () ) != null ) {
				
				try {
					inblock = Hex.decode(rv);
				}
				catch ( DecoderException e ) {
					throw new ABSDecryptFileException ("Input file does not have expected format.");
				}
				outblock = new byte[this.cipher.getOutputSize (inblock.length)];
				int outL = this.cipher.processBytes (inblock, 0, inblock.length, outblock, 0);
				// The cipher keeps state across lines, so blocks may span lines. When decrypting
				// it holds back the last block until doFinal, so outL can be smaller than the
				// input or zero.
				if ( outL > 0 ) this.out.write (outblock, 0, outL);
				
			}
			
			try {
				// Decrypts the held-back block and strips its padding. Bad padding from a wrong
				// key or damaged data raises CryptoException, and input that is not a multiple of
				// 16 bytes raises DataLengthException.
				int outL = this.cipher.doFinal (outblock, 0);
				if ( outL > 0 ) this.out.write (outblock, 0, outL);
			}
			catch ( CryptoException e ) {
				failure = "Input file could not be decrypted with the given key.";
			}
			catch ( DataLengthException e ) {
				failure = "Input file does not have expected format.";
			}
			
		}
		catch ( IOException ioe ) {
			failure = "Input file could not be read or output file could not be written.";
		}
		finally {
			try {
				this.in.close();
				this.out.flush(); this.out.close ();
			} 
			catch ( IOException e ) {
				// An earlier failure message wins over a close error.
				if ( failure == null ) failure = "Input file could not be read or output file could not be written.";
				try { this.out.close (); } catch ( IOException ioe ) { }
			}
		}
		
		// Failures are only recorded inside the try, so the streams are closed before the
		// exception is thrown.
		if ( failure != null ) {
			throw new ABSDecryptFileException (failure);
		}
		
	}
  
}
