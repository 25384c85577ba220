/*
 * Builds a panel with a button and a text field. The button's label is the string given to the
 * constructor, and pressing it opens an open-file dialog that writes the chosen path into the
 * field, where getText reads it back. One static path is shared by every instance, so each dialog
 * starts where the last choice in any chooser left off.
 */
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/* the file chooser component
 */ 

class FileChooser {
  
  public JTextField fileField = new JTextField("",6);
  public String     fileName  = "";

  /**
   * Shared by all instances; starts at the parent directory and afterwards holds the last selected
   * file path.
   */
  public static String lastAccessed = "..";

  public FileChooser(String f) {
    super();
    this.fileName = f;
  }
  
  public JPanel getPanel() {
    JPanel panel = new JPanel(new GridLayout(2,2,60,5));
    this.fileField.setHorizontalAlignment(JTextField.RIGHT);
    panel.add(new JButton(new FileChooserAction(this, fileName, fileField)));
    panel.add(fileField);
    return panel;
  }

  public String getText() {
    return fileField.getText();
  }

  static class FileChooserAction extends AbstractAction {

    private final FileChooser fileChooser;
    private  JTextField o;
 

    public FileChooserAction(FileChooser f, String s, JTextField o) {
      super(s);
      this.fileChooser = f;
      this.o = o;
    }

    public void actionPerformed(ActionEvent e) {
      JFileChooser fc = new JFileChooser(lastAccessed);
      if(fc.showOpenDialog(this.o) == JFileChooser.APPROVE_OPTION) {
	lastAccessed = fc.getSelectedFile().getPath();
	o.setText(lastAccessed);
      }
    }
  }

}
