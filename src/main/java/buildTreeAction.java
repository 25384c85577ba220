import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
    // place the command (and relative options) in an argument list
    List<String> command = new ArrayList<String>();
    command.add("dTcmd");
         // These names must match the files that updateTree and the save actions read.
         Collections.addAll(command, "-tb", "gui.tree", "-t", "gui.txt", "-x", "gui.xml");
         command.add("-lstd");
         Collections.addAll(command, "-fm", optFrame.metadata.getText());
         Collections.addAll(command, "-fd", optFrame.trainingdata.getText());
         Collections.addAll(command, "-m", optFrame.minimumCases.getText());
    double dd;    
         // Converts the slider percent to a fraction: 25 becomes 0.25.
         dd       = Double.parseDouble(optFrame.sliderConfidence.getText()) / 100;
         Collections.addAll(command, "-c", "" + dd);
    String k      = optFrame.testdata.getText();
    if(!k.equals("")) Collections.addAll(command, "-ft", k);
         // The holdout is given as the training share: a test slider of 20 gives -h 80.0, and at 0
         // the option is left out.
         k        = (100.0-Double.parseDouble(optFrame.sliderTest.getText())) + "";
    if(!k.equals("100.0")) Collections.addAll(command, "-h", k);
    // try to generate this command
    optFrame.texta.append("Starting command\n" + String.join(" ", command) + "\n");
    try {
      // each option and file name is one argument, spaces and all
      Process p = Runtime.getRuntime().exec(command.toArray(new String[0]));
      InputStream is = p.getInputStream();
      try (BufferedReader in = new BufferedReader(new InputStreamReader(is))) {
        String s;
        // Reading all output before waitFor keeps a full pipe from stalling the process.
        while ((s = in.readLine()) != null) {
            optFrame.texta.append(s + "\n");
        }
      }
      // A failed build may leave old or no output files, so nothing is reloaded.
      if (p.waitFor() != 0) {
        optFrame.texta.append("Command failed with exit value " + p.exitValue() + "\n");
        return;
      }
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
