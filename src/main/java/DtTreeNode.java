/*
 * Tree node that carries a display description and optional extra text; the renderer shows the
 * description as the label and the extra text as the tooltip.
 */
import javax.swing.tree.DefaultMutableTreeNode;

/* this is the node subclass for implementing tooltips */ 

class DtTreeNode extends DefaultMutableTreeNode {
  
  private String desc;
  private String extra;

  public DtTreeNode(String description, String extraInfo) {
    super();
    this.desc = description;
    this.extra = extraInfo;
  }

  public DtTreeNode(String description) {
    this(description, null);
  }

  public String getExtraInfo() {
    return this.extra;
  }

  public String getDescription() {
    return this.desc;
  }

}
