/*
 * Renders decision-tree cells. It hands the node's description to the default renderer as the
 * label and, when the node has extra text, sets that text as the tooltip.
 */
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/* the class that implements the renderer of the decision tree */ 

class MyRenderer extends DefaultTreeCellRenderer {

  public Component getTreeCellRendererComponent(JTree tree,
                                                Object value,
                                                boolean sel,
                                                boolean expanded,
                                                boolean leaf,
                                                int row,
                                                boolean hasFocus) {
    // Every node shown with this renderer must be a DtTreeNode; any other value fails the cast.
    DtTreeNode n = (DtTreeNode)value;
    super.getTreeCellRendererComponent(tree, n.getDescription(), sel,
                                       expanded,leaf,row,hasFocus);
    String extra = n.getExtraInfo();
    if(extra != null) this.setToolTipText(extra);
    return this;
  }
}
