/*
 * Builds a fixed-layout Swing window for decrypting one file: a key field, source and destination
 * paths with browse buttons, a start button, a close button, a progress bar and a log. Clicking
 * start passes the three text values to ABSDecryptFile, runs it inside the click handler and
 * appends the outcome or error message to the log. Choosing a source file also proposes a
 * destination name when that field is still empty.
 */
package calleNix;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class ABSDecryptSwingApp extends JFrame {
  
	private static final long serialVersionUID = -1353401490417488726L;

  private JButton jButtonDecrypt;
  private JTextField jTextFieldSaveAs;
  private JLabel jLabelSaveAs;
  private JLabel jLabelSource;
  private JLabel jLabelKey;
  private JTextField jTextFieldSource;
  private JTextField jTextFieldKey;
  private JPanel jPanelMain;
  private JButton jButtonClose;
  private JLabel jLabelLog;
  private JButton jButtonSelectSaveAs;
  private JButton jButtonSelectSource;
  private JScrollPane jScrollPaneLog;
  private JTextArea jTextAreaLog;
  private JProgressBar jProgressBar;

  /**
  * Displays this JFrame
  */
  public static void main(String[] args) {
    // Constructing the frame builds every component, and the title is set afterwards and the
    // window shown last.
    ABSDecryptSwingApp inst = new ABSDecryptSwingApp();
    inst.setTitle("ABS Decryption Service");
    inst.setVisible(true);
  }
  
  public ABSDecryptSwingApp() {
    super();
    //Set Look & Feel
    try {
      // If the Windows look and feel cannot be loaded, the error is printed and the default look
      // and feel stays, so the window still opens.
      UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
    } catch(Exception e) {
      e.printStackTrace();
    }
    initGUI();
  }
  
  private void initGUI() {
    try {
      {
        jPanelMain = new JPanel();
        getContentPane().add(jPanelMain, BorderLayout.CENTER);
        // With no layout manager, each component is placed by setBounds(x, y, width, height).
        // Labels sit at x 7, 112 wide and right-aligned, and fields start at x 126, on rows 28
        // pixels apart at y 7, 35 and 63.
        jPanelMain.setLayout(null);
        jPanelMain.setPreferredSize(new Dimension(455, 287));
        {
          jTextFieldKey = new JTextField();
          jPanelMain.add(jTextFieldKey);
          jTextFieldKey.setBounds(126, 7, 350, 21);
        }
        {
          jTextFieldSource = new JTextField();
          jPanelMain.add(jTextFieldSource);
          jTextFieldSource.setBounds(126, 35, 259, 21);
        }
        {
          jLabelKey = new JLabel();
          jPanelMain.add(jLabelKey);
          jLabelKey.setText("Key:");
          jLabelKey.setBounds(7, 7, 112, 21);
          jLabelKey.setHorizontalAlignment(SwingConstants.RIGHT);
        }
        {
          jLabelSource = new JLabel();
          jPanelMain.add(jLabelSource);
          jLabelSource.setText("Encrypted Source File:");
          jLabelSource.setBounds(7, 35, 112, 21);
          jLabelSource.setHorizontalAlignment(SwingConstants.RIGHT);
        }
        {
          jLabelSaveAs = new JLabel();
          jPanelMain.add(jLabelSaveAs);
          jLabelSaveAs.setText("Save As:");
          jLabelSaveAs.setBounds(7, 63, 112, 21);
          jLabelSaveAs.setHorizontalAlignment(SwingConstants.RIGHT);
        }
        {
          jTextFieldSaveAs = new JTextField();
          jPanelMain.add(jTextFieldSaveAs);
          jTextFieldSaveAs.setBounds(126, 63, 259, 21);
        }
        {
          jButtonDecrypt = new JButton();
          jPanelMain.add(jButtonDecrypt);
          jButtonDecrypt.setText("Start Decryption");
          jButtonDecrypt.setBounds(140, 98, 119, 28);
          // Disables the button and shows an indeterminate bar, then runs construction and process
          // in order. Either can throw ABSDecryptFileException, whose message is logged followed
          // by a stop note, and the bar and button are restored on both paths.
          jButtonDecrypt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              jButtonDecrypt.disable ();
              jProgressBar.setVisible (true);
              jProgressBar.setIndeterminate (true);
              // The log is extended by resetting its whole text with a newline in front, so each
              // entry sits on its own line.
              jTextAreaLog.setText (jTextAreaLog.getText ()+"\n"+"Starting decryption . . .");
              // TODO: run in new thread?
              try {
                // Field texts are passed unchanged, and the key text must be hex for
                // ABSDecryptFile to accept it.
                ABSDecryptFile de = new ABSDecryptFile (jTextFieldSource.getText(), jTextFieldSaveAs.getText(), jTextFieldKey.getText());
            	de.process ();
            	jTextAreaLog.setText (jTextAreaLog.getText ()+"\n"+"Decryption complete.");
              }
              catch ( ABSDecryptFileException exception ) {
            	jTextAreaLog.setText (jTextAreaLog.getText ()+"\n"+exception.getMessage ());
            	jTextAreaLog.setText (jTextAreaLog.getText ()+"\n"+"Decryption stopped.");
              }
              jProgressBar.setIndeterminate (false);
              jProgressBar.setVisible (false);
              jButtonDecrypt.enable ();
            }
          });
        }
        {
          jButtonClose = new JButton();
          jPanelMain.add(jButtonClose);
          jButtonClose.setText("Close");
          jButtonClose.setBounds(273, 98, 63, 28);
          jButtonClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // Releases the window without running any decryption.
              dispose();
            }
          });
        }
        {
          jProgressBar = new JProgressBar();
          jPanelMain.add(jProgressBar);
          jProgressBar.setBounds(63, 133, 357, 14);
          // Hidden until a decryption starts.
          jProgressBar.setVisible (false);
        }
        {
          jScrollPaneLog = new JScrollPane();
          jPanelMain.add(jScrollPaneLog);
          jScrollPaneLog.setBounds(7, 154, 469, 105);
          {
            jTextAreaLog = new JTextArea();
            jScrollPaneLog.setViewportView(jTextAreaLog);
          }
        }
        {
          jButtonSelectSource = new JButton();
          jPanelMain.add(jButtonSelectSource);
          jButtonSelectSource.setText("Browse...");
          jButtonSelectSource.setBounds(392, 35, 84, 21);
          jButtonSelectSource.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // The dialog opens at the path currently in the source field.
              JFileChooser sourceChooser = new JFileChooser(jTextFieldSource.getText());
              int returnVal = sourceChooser.showOpenDialog(jButtonSelectSource);
              if(returnVal == JFileChooser.APPROVE_OPTION) {
                jTextFieldSource.setText(sourceChooser.getSelectedFile().getPath());
                // A destination is proposed only when none has been entered, so a name the user
                // chose is not overwritten.
                if ( jTextFieldSaveAs.getText().equals ("") ) {
                  if ( sourceChooser.getSelectedFile().getName().endsWith(".ABSEncrypted") ) {
                    // Drops the extension and keeps the same folder, so report.pdf.ABSEncrypted
                    // becomes report.pdf.
                    jTextFieldSaveAs.setText(sourceChooser.getSelectedFile().getParent()+File.separator+sourceChooser.getSelectedFile().getName().replaceAll(".ABSEncrypted", ""));
                  }
                  else {
                    // Other names get a prefix in the same folder, so notes.bin becomes Decrypted
                    // Copy of notes.bin.
                    jTextFieldSaveAs.setText(sourceChooser.getSelectedFile().getParent()+File.separator+"Decrypted Copy of " + sourceChooser.getSelectedFile().getName());
                  }
                }
              }
            }
          });
        }
        {
          jButtonSelectSaveAs = new JButton();
          jPanelMain.add(jButtonSelectSaveAs);
          jButtonSelectSaveAs.setText("Browse...");
          jButtonSelectSaveAs.setBounds(392, 63, 84, 21);
          jButtonSelectSaveAs.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              JFileChooser saveAsChooser = new JFileChooser(jTextFieldSaveAs.getText());
              // An open dialog is used to pick the destination, and whatever path is approved
              // replaces the field text.
              int returnVal = saveAsChooser.showOpenDialog(jButtonSelectSaveAs);
              if(returnVal == JFileChooser.APPROVE_OPTION) {
                jTextFieldSaveAs.setText(saveAsChooser.getSelectedFile().getPath());
              }
            }
          });
        }
        {
          jLabelLog = new JLabel();
          jPanelMain.add(jLabelLog);
          jLabelLog.setText("Log:");
          // Labels the log area placed below it at y 154.
          jLabelLog.setBounds(14, 133, 63, 21);
        }
      }
      // Sets the frame size directly instead of packing to the panel's preferred size.
      this.setSize(491, 302);
    } catch (Exception e) {
        e.printStackTrace();
    }
  }

}
