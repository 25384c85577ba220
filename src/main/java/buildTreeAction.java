import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.AbstractAction;

/* the action for the "build" button.
 */ 

class buildTreeAction extends AbstractAction {
 
  private OptFrame optFrame;

  public buildTreeAction(String s, OptFrame o) {
    super(s);
    this.optFrame = o;
  }

  public void actionPerformed(ActionEvent e) {
    // place all command (and relative options) in a single string
    String       command;
    command  =  "dTcmd ";
         // These names must match the files that updateTree and the save actions read.
         command  += "-tb gui.tree -t gui.txt -x gui.xml ";
         command  += "-lstd ";
         command  += "-fm " + optFrame.metadata.getText() + " ";
         command  += "-fd " + optFrame.trainingdata.getText() + " ";
         command  += "-m " + optFrame.minimumCases.getText();
    double dd;    
         // Converts the slider percent to a fraction: 25 becomes 0.25.
         dd       = ((double)Double.parseDouble(optFrame.sliderConfidence.getText())) / 100;
         command  += " -c " + dd;
    String k      = optFrame.testdata.getText();
    if(!k.equals("")) command += " -ft " + k;
         // The holdout is given as the training share: a test slider of 20 gives -h 80.0, and at 0
         // the option is left out.
         k        = (100.0-Double.parseDouble(optFrame.sliderTest.getText())) + "";
    if(!k.equals("100.0")) command += " -h " + k;
    // try to generate this command
    optFrame.texta.append("Starting command\n" + command + "\n");
    try {
      // exec(String) splits on whitespace, so file names containing spaces end up as separate
      // arguments.
      Process p = Runtime.getRuntime().exec(command);
      InputStream is = p.getInputStream();
      BufferedReader in = new BufferedReader(new InputStreamReader(is));
      String s;
      // Reading all output before waitFor keeps a full pipe from stalling the process.
      while ((s = in.readLine()) != null) {
          optFrame.texta.append(s + "\n");
      }
      p.waitFor();
    } catch (Exception e2) {
      optFrame.texta.append("Exception: " + e2.toString() + "\n");
      return;
    }
    optFrame.texta.append("Command terminated. \n");
    // The reload happens only after the process has ended, so the output files are complete.
    optFrame.fatherGUI.updateTree(true);
    optFrame.fatherFrame.requestFocus();    
  }

}
