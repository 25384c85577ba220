/*
 * Builds and shows a window where the user picks the meta, training and test files, the test
 * split, the minimum cases and the pruning confidence, then starts a build. The public fields are
 * read by the build action, which appends to the log area and calls back into the parent GUI.
 * start must run before that action fires, because the log area is only created there.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/* the panel for setting construction options
 */ 

public class OptFrame {

  public JFrame frame = null;

  public FileChooser    metadata      = new FileChooser("meta data");
  public FileChooser    trainingdata  = new FileChooser("training data");
  public FileChooser    testdata      = new FileChooser("test data");
  /**
   * Slider value is a percentage; the build action divides it by 100, so the default 25 becomes
   * 0.25.
   */
  public ValueChooser   sliderConfidence       = new ValueChooser("Confidence interval when pruning: ",0, 100, 25);
  /**
   * Percentage of training data held out for testing; the build action passes 100 minus it, so 30
   * gives 70.0, and zero adds no split option at all.
   */
  public ValueChooser   sliderTest             = new ValueChooser("or test as a % of training: ",0, 100, 0);
  public JTextField     minimumCases  = new JTextField("2",6);
  public JTextArea      texta          = null;
  private String        name           = null;

  public JFrame       fatherFrame = null;
  public YaDTgui         fatherGUI = null;
    
  public void start() {
    // four panels: data selection, construction options, build order and result log
    JPanel firstP = new JPanel();
    firstP.setLayout(new BoxLayout(firstP, BoxLayout.Y_AXIS));
    JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER,20,0));
    p1.setBorder(BorderFactory.createTitledBorder("Input files"));
    p1.add(metadata.getPanel());
    p1.add(trainingdata.getPanel());
    p1.add(testdata.getPanel());
    p1.add(sliderTest.getPanel());
    firstP.add(p1);
    JPanel p2 = new JPanel();
    p2.setBorder(BorderFactory.createTitledBorder("Tree construction parameters"));
    p2.setLayout(new BoxLayout(p2,BoxLayout.Y_AXIS));
    JPanel p21 = new JPanel();
    p21.add(new JLabel("Minimum cases to prevent splitting: "));
    p21.add(minimumCases);
    p2.add(p21);
    p2.add(sliderConfidence.getPanel());
    firstP.add(p2);
    JPanel p3 = new JPanel(new BorderLayout());
    // The action reads this frame's fields when clicked, so it uses the values at click time, not
    // the values at construction.
    p3.add(new JButton(new buildTreeAction("Build Tree",this)), BorderLayout.EAST);
    firstP.add(p3);
    texta = new JTextArea();
    texta.setLineWrap(true);
    texta.setEditable(false);
    JScrollPane secondP = new JScrollPane(texta);
    secondP.setBorder(BorderFactory.createTitledBorder("Output log"));
    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, firstP, secondP);
    split.setDividerSize(2);
    // Divider at 250 pixels gives the options area the top half of the 500-pixel-high split.
    split.setDividerLocation(250);
    split.setPreferredSize(new Dimension(800,500));
    // put everything into a new frame and show
    this.frame = new JFrame(name);
    frame.getContentPane().setLayout(new BorderLayout());
    frame.getContentPane().add(split,BorderLayout.CENTER);
    frame.pack();
    Dimension sSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Centers the packed frame on the screen.
    frame.setLocation(sSize.width/2-frame.getSize().width/2, sSize.height/2-frame.getSize().height/2);
    frame.show();
  }
    
  public OptFrame(String name, JFrame ff, YaDTgui fg) {
    this.name = name;
    this.fatherFrame = ff;
    this.fatherGUI   = fg;
  }
}
