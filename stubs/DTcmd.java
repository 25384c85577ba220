/* Stand-in for the external tree builder dTcmd, which can't be had here. The launcher stubs/dTcmd
 * runs this file; it hands the tree building to Weka's J48 (C4.5) and writes the files the GUI
 * reads: the tree as PMML XML (-x), the confusion matrices and tree as text (-t), and the tree in
 * binary form (-tb), which -bt reads back.
 */

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import weka.classifiers.Evaluation;
import weka.classifiers.trees.J48;
import weka.classifiers.trees.j48.C45Split;
import weka.classifiers.trees.j48.ClassifierTree;
import weka.classifiers.trees.j48.Distribution;
import weka.core.Attribute;
import weka.core.DenseInstance;
import weka.core.Instances;
import weka.core.Utils;

public class DTcmd {

  static final Set<String> VALUED = Set.of("-tb", "-t", "-x", "-fm", "-fd", "-ft", "-m", "-c", "-h", "-bt");
  static boolean verbose = false;

  public static void main(String[] args) {
    try {
      run(args);
    } catch (Exception e) {
      // an error is one line on standard output and a non-zero exit
      String msg = e.getMessage() != null ? e.getMessage() : e.toString();
      System.out.println("dTcmd error: " + msg.replace('\n', ' '));
      System.exit(1);
    }
  }

  static void run(String[] args) throws Exception {
    Map<String, String> opt = new HashMap<>();
    for (int i = 0; i < args.length; i++) {
      if (args[i].equals("-lstd")) verbose = true;
      else if (!VALUED.contains(args[i])) throw new Exception("unknown option " + args[i]);
      else if (i + 1 == args.length || args[i + 1].startsWith("-"))
        throw new Exception("option " + args[i] + " needs a value");
      else opt.put(args[i], args[++i]);
    }
    J48 tree;
    Instances train, test;
    if (opt.containsKey("-bt")) {
      say("Reading tree " + opt.get("-bt"));
      try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(opt.get("-bt")))) {
        tree = (J48) in.readObject();
        train = (Instances) in.readObject();
        test = (Instances) in.readObject();
      } catch (ClassCastException | java.io.StreamCorruptedException e) {
        throw new Exception(opt.get("-bt") + " is not a tree written by -tb");
      }
    } else {
      if (!opt.containsKey("-fm") || !opt.containsKey("-fd"))
        throw new Exception("a build needs -fm and -fd, or -bt to read a tree");
      List<String[]> meta = rows(opt.get("-fm"));
      List<String[]> trainRows = rows(opt.get("-fd"));
      List<String[]> testRows = opt.containsKey("-ft") ? rows(opt.get("-ft")) : new ArrayList<>();
      List<String[]> all = new ArrayList<>(trainRows);
      all.addAll(testRows);
      Instances header = header(meta, all);
      if (opt.containsKey("-h")) {
        // holdout: the first P percent of the shuffled cases train, the rest join the test cases
        double p = number("-h", opt.get("-h"));
        Collections.shuffle(trainRows, new Random(1));
        int cut = (int) Math.round(trainRows.size() * p / 100);
        testRows.addAll(0, trainRows.subList(cut, trainRows.size()));
        trainRows = trainRows.subList(0, cut);
      }
      train = cases(header, trainRows);
      test = cases(header, testRows);
      say("Read " + meta.size() + " attributes, " + train.numInstances() + " training cases, "
          + test.numInstances() + " test cases");
      tree = new J48();
      tree.setMinNumObj((int) number("-m", opt.getOrDefault("-m", "2")));
      tree.setConfidenceFactor((float) number("-c", opt.getOrDefault("-c", "0.25")));
      say("Building the tree: minimum cases " + tree.getMinNumObj() + ", confidence " + tree.getConfidenceFactor());
      tree.buildClassifier(train);
    }
    say("Tree: " + (int) tree.measureTreeSize() + " nodes, " + (int) tree.measureNumLeaves() + " leaves");
    if (opt.containsKey("-tb")) {
      try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(opt.get("-tb")))) {
        out.writeObject(tree);
        out.writeObject(train);
        out.writeObject(test);
      }
      say("Wrote " + opt.get("-tb"));
    }
    if (opt.containsKey("-t")) {
      try (PrintWriter out = new PrintWriter(opt.get("-t"))) {
        out.print(matrix(tree, train, "training"));
        if (test.numInstances() > 0) out.print(matrix(tree, test, "test"));
        out.println("Decision Tree");
        out.print(tree);
      }
      say("Wrote " + opt.get("-t"));
    }
    if (opt.containsKey("-x")) {
      pmml(tree, train, opt.get("-x"));
      say("Wrote " + opt.get("-x"));
    }
  }

  static void say(String s) {
    if (verbose) System.out.println(s);
  }

  static double number(String key, String v) throws Exception {
    try {
      return Double.parseDouble(v);
    } catch (NumberFormatException e) {
      throw new Exception("option " + key + " takes a number, not " + v);
    }
  }

  // the file's non-blank lines, split on commas
  static List<String[]> rows(String file) throws Exception {
    Path p = Path.of(file);
    if (!Files.isReadable(p)) throw new Exception("cannot read " + file);
    List<String[]> rows = new ArrayList<>();
    for (String line : Files.readAllLines(p))
      if (!line.isBlank()) {
        String[] r = line.split(",");
        for (int i = 0; i < r.length; i++) r[i] = r[i].trim();
        rows.add(r);
      }
    return rows;
  }

  // metadata lines name,type,role: discrete columns take their values as they occur in the data
  static Instances header(List<String[]> meta, List<String[]> data) throws Exception {
    ArrayList<Attribute> atts = new ArrayList<>();
    int classIndex = -1;
    for (int c = 0; c < meta.size(); c++) {
      String[] m = meta.get(c);
      if (m.length != 3) throw new Exception("metadata line " + (c + 1) + " is not name,type,role");
      if (m[1].equals("continuous")) atts.add(new Attribute(m[0]));
      else if (m[1].equals("discrete")) {
        Set<String> values = new LinkedHashSet<>();
        for (String[] r : data)
          if (c < r.length && !r[c].equals("?")) values.add(r[c]);
        atts.add(new Attribute(m[0], new ArrayList<>(values)));
      } else throw new Exception("unknown type " + m[1] + " of " + m[0]);
      if (m[2].equals("class")) classIndex = c;
    }
    if (classIndex < 0) throw new Exception("the metadata names no class column");
    if (!atts.get(classIndex).isNominal()) throw new Exception("the class column must be discrete");
    Instances h = new Instances("data", atts, 0);
    h.setClassIndex(classIndex);
    return h;
  }

  static Instances cases(Instances header, List<String[]> rows) throws Exception {
    Instances data = new Instances(header, rows.size());
    for (String[] r : rows) {
      if (r.length != header.numAttributes())
        throw new Exception("a case has " + r.length + " values, the metadata " + header.numAttributes());
      double[] v = new double[r.length];
      for (int c = 0; c < r.length; c++) {
        Attribute a = header.attribute(c);
        if (r[c].equals("?")) v[c] = Utils.missingValue();
        else if (a.isNominal()) v[c] = a.indexOfValue(r[c]);
        else try {
          v[c] = Double.parseDouble(r[c]);
        } catch (NumberFormatException e) {
          throw new Exception(a.name() + " is continuous, not " + r[c]);
        }
      }
      data.add(new DenseInstance(1, v));
    }
    return data;
  }

  static String matrix(J48 tree, Instances data, String which) throws Exception {
    Evaluation ev = new Evaluation(data);
    ev.evaluateModel(tree, data);
    return ev.toMatrixString("Confusion matrix on the " + which + " cases")
        + String.format("Errors: %.0f of %.0f (%.2f%%), accuracy %.2f%%%n%n",
                        ev.incorrect(), ev.numInstances(), ev.pctIncorrect(), ev.pctCorrect());
  }

  // PMML TreeModel: each Node holds its predicate, its class counts, then its child Nodes
  static void pmml(J48 tree, Instances h, String file) throws Exception {
    Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element root = add(d, "PMML", "version", "3.2");
    Element dict = add(root, "DataDictionary", "numberOfFields", "" + h.numAttributes());
    Element model = add(root, "TreeModel", "modelName", "J48", "functionName", "classification");
    Element schema = add(model, "MiningSchema");
    for (int c = 0; c < h.numAttributes(); c++) {
      Attribute a = h.attribute(c);
      Element f = add(dict, "DataField", "name", a.name(), "optype", a.isNominal() ? "categorical" : "continuous",
                      "dataType", a.isNominal() ? "string" : "double");
      for (int v = 0; v < a.numValues(); v++) add(f, "Value", "value", a.value(v));
      add(schema, "MiningField", "name", a.name(), "usageType", c == h.classIndex() ? "predicted" : "active");
    }
    Field rootField = J48.class.getDeclaredField("m_root");
    rootField.setAccessible(true);
    node(model, (ClassifierTree) rootField.get(tree), h, null);
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    t.transform(new DOMSource(d), new StreamResult(new File(file)));
  }

  // predicate is field, operator, value, or null for the root's True
  static void node(Element parent, ClassifierTree t, Instances h, String[] predicate) {
    Distribution dist = t.getLocalModel().distribution();
    Element n = add(parent, "Node", "score", h.classAttribute().value(dist.maxClass()),
                    "recordCount", Utils.doubleToString(dist.total(), 3));
    if (predicate == null) add(n, "True");
    else add(n, "SimplePredicate", "field", predicate[0], "operator", predicate[1], "value", predicate[2]);
    for (int c = 0; c < h.numClasses(); c++)
      add(n, "ScoreDistribution", "value", h.classAttribute().value(c),
          "recordCount", Utils.doubleToString(dist.perClass(c), 3));
    if (t.isLeaf()) return;
    C45Split split = (C45Split) t.getLocalModel();
    Attribute a = h.attribute(split.attIndex());
    ClassifierTree[] sons = t.getSons();
    for (int i = 0; i < sons.length; i++)
      node(n, sons[i], h, a.isNominal() ? new String[] {a.name(), "equal", a.value(i)}
          : new String[] {a.name(), i == 0 ? "lessOrEqual" : "greaterThan", Utils.doubleToString(split.splitPoint(), 6)});
  }

  static Element add(Node parent, String name, String... attributes) {
    Document d = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
    Element e = d.createElement(name);
    for (int i = 0; i < attributes.length; i += 2) e.setAttribute(attributes[i], attributes[i + 1]);
    parent.appendChild(e);
    return e;
  }
}
