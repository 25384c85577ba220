/*
 * Turns output files into Swing components. createCM copies a text file's lines into a read-only
 * text area. createJTree parses an XML tree description and converts it, through buildTree and
 * parseNode, into DtTreeNode objects shown in a JTree with tooltips. Errors are not thrown to the
 * caller; they become an error node, or an error line in the text area.
 */
import java.io.BufferedReader;
import java.io.FileReader;

import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/* this is the false main class, really it only holds the static methods for
 * building the two major gui components
 */ 

public class TreeFrame {

  // pre: valid cm file name
  // post: returns a JTextArea with the content of the confidence matrix
  public static JTextArea createCM(String fileName) {
    JTextArea ta = new JTextArea();
    ta.setEditable(false);
    try (FileReader   f = new FileReader(fileName);
         BufferedReader in = new BufferedReader(f)) {
      String s;
      while ((s = in.readLine()) != null) {
        // Only lines before the one reading exactly "Decision Tree" are shown; that line and
        // everything after it are skipped.
        if(s.equals("Decision Tree")) break;
        ta.append(s + "\n");
      }
    } catch (Exception e) {
          // On a read error, the lines already appended stay and the exception text is added.
          ta.append("Exception: " + e.toString() + "\n");
    }
    return ta;
    
  }

  // pre: valid XML file name
  // post: returns a decision tree JTree object representation of the decision tree
  public static JTree createJTree(String fileName) {
    Document     document = null;
    JTree        tree     = null;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // keep the parser from resolving external entities and DTDs
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder b = factory.newDocumentBuilder();
      document = b.parse(fileName);
    } catch (Exception e) {
      // Any parser or file error yields a one-node tree instead of an exception.
      return new JTree(new DefaultMutableTreeNode("Error!"));
    }         

    // Placeholder root that collects top-level Node elements; only its first child becomes the
    // visible root, which requires at least one Node element in the document.
    DtTreeNode n = new DtTreeNode("Empty tree.");
    buildTree(document.getDocumentElement(), n);  
    tree = new JTree(n.getChildAt(0));
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    ToolTipManager.sharedInstance().registerComponent(tree);
    tree.setCellRenderer(new MyRenderer());
    return tree;
  }

  /**
   * Recursive walk: a Node element becomes a child of t and receives its own descendants. Any
   * other node, including text, passes its children straight to t, so wrapper elements between
   * Nodes are flattened away.
   */
  public static void buildTree(Node n, DtTreeNode t) {
    NodeList   list       = n.getChildNodes();
    String     name       = n.getNodeName();
    DtTreeNode mynode     = null;
    if(name.equals("Node")) {         
      mynode = parseNode(n);
      t.add(mynode);
    } else mynode = t;
    for(int c = 0; c < list.getLength(); c++) 
      buildTree(list.item(c), mynode);
  }
           
  public static DtTreeNode parseNode(Node n) {
    NodeList list       = n.getChildNodes();
    boolean leaf        = true;
    String predicate    = "";
    // The recordCount attributes on the Node and on each ScoreDistribution must parse as numbers.
    double recordCount  = Double.parseDouble(((Element)n).getAttribute("recordCount"));
    double scoreCountS  = 0;
    String scoreDistr   = "";
    // retrieve the total weighted number fo all the docs in available scorecounts
    for(int i = 0; i < list.getLength(); i++) 
      if(list.item(i).getNodeName().equals("ScoreDistribution"))
        scoreCountS += Double.parseDouble(((Element)list.item(i)).getAttribute("recordCount"));
    // Tooltip text starts with the node's record count and the summed class weights, e.g.
    // [10.0,8.0].
    scoreDistr += "["+recordCount+","+scoreCountS+"]";
    for(int i = 0; i < list.getLength(); i++) {
      String nodeName = list.item(i).getNodeName();
      if(nodeName.equals("Node")) leaf = false;
      else if(nodeName.equals("SimplePredicate")) {
        Element e = (Element)list.item(i);
        predicate +=   " " + e.getAttribute("field");
        String operator = e.getAttribute("operator");
        if(operator.equals("lessOrEqual")) predicate += " <= ";
        if(operator.equals("equal")) predicate += " = ";
        if(operator.equals("greaterThan")) predicate += " > ";
        predicate += e.getAttribute("value");
      }
      if(nodeName.equals("ScoreDistribution")) {
        Element e = (Element)list.item(i);
        scoreDistr += " " + e.getAttribute("value") + " = ";
        double dd = Double.parseDouble(e.getAttribute("recordCount")) / scoreCountS;
             // Truncates the percentage to three decimals: a share of 2/3 gives 66666.66, cut to
             // 66666, then 66.666.
             dd = (int)(1000 * 100 * dd); dd /= 1000;
        scoreDistr += dd + "%";
      } else if(nodeName.equals("True")) {
        predicate += " All ";
        predicate += "(" + recordCount + " cases, ";      
        predicate += scoreCountS + " weighted cases) ";    
      }         
    }
    // A Node with no Node children is a leaf and shows its score attribute as the prediction.
    if(leaf) predicate += " PREDICTION: " + ((Element)n).getAttribute("score");
    return new DtTreeNode(predicate,scoreDistr);
  }
}
