/*
 * Pairs a slider with a text field that echoes the slider's value, and getText reads that field.
 * Each getPanel call wraps the same slider and field in a new panel and adds another listener to
 * the slider.
 */
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/* the slider component
 */ 

class ValueChooser {
  
  private JSlider slider;
  private JTextField text;
  private String msg;

  public ValueChooser(String msg, int min, int max, int initial) {
    super();
    this.slider = new JSlider(min,max,initial);
    // The field starts at the initial value, so getText is right before the slider ever moves.
    this.text   = new JTextField("" + initial,3);
    this.msg    = msg;
  }
  
  public JPanel getPanel() {
    return this.getPanel(null);
  }

  /**
   * When p is given, the listener shows p only while the slider sits at zero and hides it
   * otherwise.
   */
  public JPanel getPanel(JPanel p) {
    JPanel panel = new JPanel();
    panel.add(new JLabel(msg));
    panel.add(text);
    slider.setPaintTicks(true);
    slider.setMajorTickSpacing(20);
    slider.setPaintLabels(true);
    slider.addChangeListener(new SliderListener(text,p));
    panel.add(slider);
    return panel;
  }

  public String getText() {
    return text.getText();
  }

  class SliderListener implements ChangeListener {
    private JTextField tf;
    private JPanel linked;

    public SliderListener(JTextField t, JPanel l) {
      tf = t; linked = l;
    }

    public void stateChanged(ChangeEvent e) {
      JSlider source = (JSlider)e.getSource();
      int value = source.getValue();
      tf.setText(value + "");
      if(linked != null) {
        linked.setVisible(value == 0);
        linked.repaint();
      }
    }
  }  
}
