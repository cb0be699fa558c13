/*
 * Opens an ABSDecryptSwingApp window before each test, finds its text fields, buttons and log area
 * by walking the component tree, and disposes the window afterwards. Decryption tests fill the
 * key, source and save-as fields and click Start Decryption. They then check the output file, the
 * end of the log and whether the button is enabled. Browse tests press a Browse... button and
 * approve a file in the chooser from a helper thread, then check how the fields are filled.
 */
package calleNix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ABSDecryptSwingAppTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private ABSDecryptSwingApp app;
  /**
   * Assigned from the first three text fields in depth-first order, so a change in the window's
   * layout order would swap them.
   */
  private JTextField key, source, saveAs;
  private JTextArea log;
  /**
   * JUnit creates a new test instance for each test, so this list only holds buttons from the
   * current window.
   */
  private final List<JButton> buttons = new ArrayList<JButton>();

  @Before
  public void openWindow() {
    app = new ABSDecryptSwingApp();
    app.setTitle("ABS Decryption Service");
    app.setVisible(true);
    List<JTextField> fields = new ArrayList<JTextField>();
    collect(app.getContentPane(), fields);
    key = fields.get(0);
    source = fields.get(1);
    saveAs = fields.get(2);
  }

  @After
  public void closeWindow() {
    app.dispose();
  }

  /**
   * Walks depth-first and keeps components in the order they appear; if there are several text
   * areas, the last one found becomes log.
   */
  private void collect(Container container, List<JTextField> fields) {
    for (Component c : container.getComponents()) {
      if (c instanceof JTextField) fields.add((JTextField) c);
      if (c instanceof JButton) buttons.add((JButton) c);
      if (c instanceof JTextArea) log = (JTextArea) c;
      if (c instanceof Container) collect((Container) c, fields);
    }
  }

  /** The buttons with this text, in the order they were added. */
  private List<JButton> buttons(String text) {
    List<JButton> found = new ArrayList<JButton>();
    for (JButton b : buttons) if (b.getText().equals(text)) found.add(b);
    return found;
  }

  /** Presses a Browse... button and, from a second thread, approves {@code file} in the modal chooser it opens. */
  private void browse(JButton button, final File file) {
    new Thread() {
      public void run() {
        while (true) {
          for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser) {
              final JFileChooser chooser = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
              SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  chooser.setSelectedFile(file);
                  chooser.approveSelection();
                }
              });
              return;
            }
          }
          // An interrupt ends the polling thread without choosing anything.
          try { Thread.sleep(50); } catch (InterruptedException e) { return; }
        }
      }
    }.start();
    button.doClick();
  }

  private void decrypt(String hexKey) throws Exception {
    // The named temporary file can be created only once per test, so decrypt is called at most
    // once in each test.
    File encrypted = ABSDecryptFileTest.writeEncrypted(tmp.newFile("secret.ABSEncrypted"), ABSDecryptFileTest.KEY, ABSDecryptFileTest.PLAIN);
    key.setText(hexKey);
    source.setText(encrypted.getPath());
    saveAs.setText(new File(tmp.getRoot(), "secret").getPath());
    buttons("Start Decryption").get(0).doClick();
  }

  @Test
  public void startDecryptionWritesThePlaintext() throws Exception {
    decrypt(ABSDecryptFileTest.KEY);
    assertArrayEquals(ABSDecryptFileTest.PLAIN, Files.readAllBytes(new File(saveAs.getText()).toPath()));
    assertTrue(log.getText(), log.getText().endsWith("\nDecryption complete."));
    // After a run, the button is expected to be enabled again.
    assertTrue(buttons("Start Decryption").get(0).isEnabled());
  }

  @Test
  public void startDecryptionLogsWhyItStopped() throws Exception {
    decrypt("ffffffffffffffffffffffffffffffff");
    assertTrue(log.getText(), log.getText().endsWith("\nInput file could not be decrypted with the given key.\nDecryption stopped."));
    assertTrue(buttons("Start Decryption").get(0).isEnabled());
  }

  @Test(timeout = 30000)
  public void browseSourceSuggestsSaveAs() throws Exception {
    JButton browseSource = buttons("Browse...").get(0);
    File encrypted = tmp.newFile("report.ABSEncrypted");
    browse(browseSource, encrypted);
    assertEquals(encrypted.getPath(), source.getText());
    // The suggestion drops the .ABSEncrypted suffix and keeps the folder: report.ABSEncrypted
    // becomes report.
    assertEquals(new File(tmp.getRoot(), "report").getPath(), saveAs.getText());

    // The field is cleared so the next browse can fill in a new suggestion; report.bin has no
    // .ABSEncrypted suffix, so the name is prefixed instead.
    saveAs.setText("");
    File other = tmp.newFile("report.bin");
    browse(browseSource, other);
    assertEquals(new File(tmp.getRoot(), "Decrypted Copy of report.bin").getPath(), saveAs.getText());

    // Now that save-as is filled, choosing the encrypted file again changes only the source field.
    browse(browseSource, encrypted);
    assertEquals(encrypted.getPath(), source.getText());
    assertEquals(new File(tmp.getRoot(), "Decrypted Copy of report.bin").getPath(), saveAs.getText());
  }

  @Test(timeout = 30000)
  public void browseSaveAsSetsThePath() throws Exception {
    File target = tmp.newFile("plain.txt");
    // The second Browse... button belongs to the save-as field.
    browse(buttons("Browse...").get(1), target);
    assertEquals(target.getPath(), saveAs.getText());
  }

  @Test
  public void closeDisposesTheWindow() {
    buttons("Close").get(0).doClick();
    // After dispose the window is no longer displayable.
    assertFalse(app.isDisplayable());
  }

}
