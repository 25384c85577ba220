/*
 * Drives the YaDTgui program through its Swing menus and checks the windows, trees and files that
 * result. Each test starts its own YaDTgui on the event thread and clicks its menu items. The
 * helpers find components by walking the container tree and answer any file chooser from a polling
 * loop on the test thread. The build helper writes a metadata file and a training file, then fills
 * in the build window. The build writes gui.tree, gui.txt and gui.xml in the working directory,
 * and the save test reads and then deletes them. Tests share the JVM's window list, which is
 * cleared after each test.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/* The program's jobs, run as the README's start runs them: in target/, with stubs/ first on PATH. */
class YaDTguiTest {

  // a split on each operator, fractional weights at the root
  static final String PMML = "<PMML version=\"3.2\"><TreeModel>"
      + "<Node score=\"yes\" recordCount=\"7\"><True/>"
      + "<ScoreDistribution value=\"no\" recordCount=\"3\"/><ScoreDistribution value=\"yes\" recordCount=\"3.5\"/>"
      + "<Node score=\"no\" recordCount=\"3\"><SimplePredicate field=\"outlook\" operator=\"equal\" value=\"rain\"/></Node>"
      + "<Node score=\"yes\" recordCount=\"4\"><SimplePredicate field=\"outlook\" operator=\"equal\" value=\"sunny\"/>"
      + "<Node score=\"yes\" recordCount=\"3\"><SimplePredicate field=\"temp\" operator=\"lessOrEqual\" value=\"70\"/></Node>"
      + "<Node score=\"no\" recordCount=\"1\"><SimplePredicate field=\"temp\" operator=\"greaterThan\" value=\"70\"/></Node>"
      + "</Node></Node></TreeModel></PMML>";

  /**
   * A fresh folder for each test; the build helper puts its data files in a subfolder of it.
   */
  @TempDir Path dir;

  /**
   * frame() and choose() search every window in the JVM, so a window left open by one test would
   * match in the next.
   */
  @AfterEach void closeWindows() {
    for (Window w : Window.getWindows()) w.dispose();
  }

  @Test void startShowsTheMainWindow() throws Exception {
    YaDTgui g = started();
    assertTrue(g.mainFrame.isShowing());
    assertEquals("YaDT version 1.2.1", g.mainFrame.getTitle());
    // The Tree items are compared in order, so a reordered menu fails.
    assertEquals(List.of("Load", "Load as XML", "Build", "Save", "Save as XML", "Exit"),
                 menu(g.mainFrame, "Tree").stream().map(JMenuItem::getText).toList());
    assertEquals(List.of("Help guide"), menu(g.mainFrame, "Help").stream().map(JMenuItem::getText).toList());
    assertEquals("Decision tree", ((TitledBorder) g.treePanel.getBorder()).getTitle());
    assertEquals("Confidence matrix", ((TitledBorder) g.cmPanel.getBorder()).getTitle());
  }

  @Test void buildRunsTheTreeBuilderAndShowsTreeAndMatrix() throws Exception {
    YaDTgui g = started();
    String log = build(g, "2");
    // The command line is checked only up to -fm, because the metadata path follows it and differs
    // on each run.
    assertTrue(log.startsWith("Starting command\ndTcmd -tb gui.tree -t gui.txt -x gui.xml -lstd -fm "), log);
    assertTrue(log.contains("minimum cases 2, confidence 0.25"), log);
    assertTrue(log.endsWith("Wrote gui.xml\nCommand terminated. \n"), log);
    List<String> tree = nodes(g.jtree);
    // 33 cases come from build(): 11 temperatures (60 to 90 in steps of 3) times 3 outlooks.
    assertTrue(tree.get(0).startsWith(" All (33.0 cases"), tree.toString());
    assertTrue(tree.contains(" outlook = rain PREDICTION: no"), tree.toString());
    // Sunny rows say yes up to 75 and no from 78, so the expected split point is 75.
    assertTrue(tree.contains(" temp <= 75 PREDICTION: yes"), tree.toString());
    assertTrue(tree.contains(" temp > 75 PREDICTION: no"), tree.toString());
    String matrix = matrix(g);
    assertTrue(matrix.startsWith("Confusion matrix on the training cases"), matrix);
    assertFalse(matrix.contains("Decision Tree"), matrix);
    // a build that fails leaves the shown tree
    JTree shown = g.jtree;
    // "x" is no number, so the builder fails. The shown JTree must stay the same object, not be
    // replaced by an empty one.
    log = build(g, "x");
    assertTrue(log.endsWith("option -m takes a number, not x\nCommand failed with exit value 1\n"), log);
    assertSame(shown, g.jtree);
  }

  @Test void saveWritesTheTreeThatLoadShowsAgain() throws Exception {
    YaDTgui g = started();
    build(g, "2");
    File tree = dir.resolve("saved.tree").toFile(), xml = dir.resolve("saved.xml").toFile();
    choose(item(g.mainFrame, "Tree", "Save"), tree);
    choose(item(g.mainFrame, "Tree", "Save as XML"), xml);
    // Save and Save as XML must copy the build's files byte for byte.
    assertArrayEquals(Files.readAllBytes(Path.of("gui.tree")), Files.readAllBytes(tree.toPath()));
    assertArrayEquals(Files.readAllBytes(Path.of("gui.xml")), Files.readAllBytes(xml.toPath()));
    List<String> built = nodes(g.jtree);
    String matrix = matrix(g);
    // With the build outputs deleted, the load below can only use the saved copy.
    for (String f : new String[] {"gui.tree", "gui.xml", "gui.txt"}) Files.delete(Path.of(f));
    YaDTgui loaded = started();
    choose(item(loaded.mainFrame, "Tree", "Load"), tree);
    assertEquals(built, nodes(loaded.jtree));
    assertEquals(matrix, matrix(loaded));
    // a file that is no saved tree leaves the shown tree
    JTree shown = loaded.jtree;
    // The PMML file fed to the plain Load must be rejected, and the tree object stays the same.
    choose(item(loaded.mainFrame, "Tree", "Load"), xml);
    assertSame(shown, loaded.jtree);
  }

  @Test void loadAsXmlShowsTheTreeOnly() throws Exception {
    Path pmml = Files.writeString(dir.resolve("t.xml"), PMML);
    YaDTgui g = started();
    choose(item(g.mainFrame, "Tree", "Load as XML"), pmml.toFile());
    // 7.0 is the root's recordCount; 6.5 is the sum of its ScoreDistribution counts, 3 + 3.5.
    assertEquals(" All (7.0 cases, 6.5 weighted cases) ", nodes(g.jtree).get(0));
    // A PMML load gives no matrix text.
    assertEquals("", matrix(g));
    File saved = dir.resolve("saved").toFile(), savedXml = dir.resolve("saved.xml").toFile();
    choose(item(g.mainFrame, "Tree", "Save"), saved);
    // After an XML load, Save is expected to write no file.
    assertFalse(saved.exists());
    choose(item(g.mainFrame, "Tree", "Save as XML"), savedXml);
    // Save as XML must give back the loaded text exactly.
    assertEquals(PMML, Files.readString(savedXml.toPath()));
    // a file that can't be read leaves the shown tree
    JTree shown = g.jtree;
    choose(item(g.mainFrame, "Tree", "Load as XML"), dir.resolve("missing.xml").toFile());
    assertSame(shown, g.jtree);
  }

  @Test void treeShowsEachPredicateAndTheShares() throws Exception {
    Path pmml = Files.writeString(dir.resolve("t.xml"), PMML);
    // Builds the tree straight from a file path, with no window involved.
    JTree t = TreeFrame.createJTree(pmml.toString());
    assertEquals(List.of(" All (7.0 cases, 6.5 weighted cases) ", " outlook = rain PREDICTION: no", " outlook = sunny",
                         " temp <= 70 PREDICTION: yes", " temp > 70 PREDICTION: no"), nodes(t));
    // Shares are of the 6.5 weighted cases and are cut, not rounded: 3/6.5 = 46.1538 shows as
    // 46.153, and 3.5/6.5 = 53.8461 shows as 53.846.
    assertEquals("[7.0,6.5] no = 46.153% yes = 53.846%", ((DtTreeNode) t.getModel().getRoot()).getExtraInfo());
  }

  @Test void helpGuideShowsThePageInABrowser() throws Exception {
    YaDTgui g = started();
    SwingUtilities.invokeAndWait(() -> item(g.mainFrame, "Help", "Help guide").doClick());
    ProcessHandle browser = null;
    String page = null;
    // Polls up to 100 times at 100 ms, about 10 seconds, for a child process of this JVM with a
    // file: URI among its arguments. The last match wins.
    for (int i = 0; page == null && i < 100; i++) {
      Thread.sleep(100);
      for (ProcessHandle p : ProcessHandle.current().children().toList())
        for (String a : p.info().arguments().orElse(new String[0]))
          if (a.startsWith("file:")) { browser = p; page = a; }
    }
    assertNotNull(page, "no browser started");
    try {
      assertTrue(Files.readString(Path.of(URI.create(page))).contains("<title>YaDT help guide</title>"));
    } finally {
      // The browser is stopped and awaited for up to 30 seconds even if the check fails, so it
      // does not outlive the test.
      browser.destroy();
      browser.onExit().get(30, TimeUnit.SECONDS);
    }
  }

  @Test void exitEndsTheProgram() throws Exception {
    // Runs this class's main in a new JVM with the same class path. main exits with 1 after 30
    // seconds, so exit value 0 within 60 seconds means Exit ended the program.
    Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "YaDTguiTest").start();
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    assertEquals(0, p.exitValue());
  }

  // the program's start, then Tree > Exit; exits with 1 if Exit does nothing
  public static void main(String[] args) throws Exception {
    YaDTgui.main(args);
    SwingUtilities.invokeLater(() -> item(frame("YaDT version 1.2.1"), "Tree", "Exit").doClick());
    // Reaching System.exit(1) means the Exit click left the JVM running.
    Thread.sleep(30000);
    System.exit(1);
  }

  static YaDTgui started() throws Exception {
    YaDTgui g = new YaDTgui();
    // invokeAndWait returns only after start has run, so mainFrame and the panels are set when the
    // test reads them.
    SwingUtilities.invokeAndWait(g::start);
    return g;
  }

  // Tree > Build with a metadata and a training file in a folder with a space: returns the window's log
  String build(YaDTgui g, String minimumCases) throws Exception {
    // The space in "my data" checks that file paths reach the builder intact.
    Path data = Files.createDirectories(dir.resolve("my data"));
    // Lines are name,type,role; play is the class column.
    Path meta = Files.writeString(data.resolve("meta"), "outlook,discrete,active\ntemp,continuous,active\nplay,discrete,class\n");
    StringBuilder cases = new StringBuilder();
    for (int t = 60; t <= 90; t += 3)
      for (String o : new String[] {"sunny", "overcast", "rain"})
        cases.append(o + "," + t + "," + (o.equals("overcast") || o.equals("sunny") && t <= 75 ? "yes" : "no") + "\n");
    Path train = Files.writeString(data.resolve("train"), cases);
    SwingUtilities.invokeAndWait(() -> item(g.mainFrame, "Tree", "Build").doClick());
    JFrame f = frame("YaDT decision Tree building");
    choose(button(f, "meta data"), meta.toFile());
    choose(button(f, "training data"), train.toFile());
    for (JLabel l : find(f, JLabel.class))
      if (l.getText().startsWith("Minimum cases")) ((JTextField) l.getParent().getComponent(1)).setText(minimumCases);
    SwingUtilities.invokeAndWait(() -> button(f, "Build Tree").doClick());
    // Disposing closes the window, but its components keep their text for the log read below.
    f.dispose();
    return find(f, JTextArea.class).get(0).getText();
  }

  // clicks b on the event thread and chooses file in the file dialog that it opens, if any
  static void choose(AbstractButton b, File file) throws Exception {
    // Counted down when doClick returns, that is, after the action and any modal dialog it opened
    // have ended.
    CountDownLatch done = new CountDownLatch(1);
    // invokeLater, not invokeAndWait: a modal chooser blocks inside doClick on the event thread,
    // so the test thread must stay free to answer it.
    SwingUtilities.invokeLater(() -> { b.doClick(); done.countDown(); });
    boolean chosen = false;
    // Polls every 100 ms and fails after 600 rounds, about 60 seconds. If no dialog opens, the
    // loop ends as soon as the action returns.
    for (int i = 0; !done.await(100, TimeUnit.MILLISECONDS); i++) {
      assertTrue(i < 600, "the action did not end");
      for (Window w : Window.getWindows())
        for (JFileChooser fc : w.isShowing() && w instanceof JDialog ? find(w, JFileChooser.class) : List.<JFileChooser>of())
          if (!chosen) {
            // The selection and approval run on the event thread, which closes the dialog as if
            // the user pressed its approve button.
            SwingUtilities.invokeLater(() -> { fc.setSelectedFile(file); fc.approveSelection(); });
            chosen = true;
          }
    }
  }

  /**
   * A depth-first walk: each match comes before the matches nested inside it, so get(0) is the
   * first one found in that order.
   */
  static <T> List<T> find(Container c, Class<T> type) {
    List<T> found = new ArrayList<>();
    for (Component k : c.getComponents()) {
      if (type.isInstance(k)) found.add(type.cast(k));
      if (k instanceof Container) found.addAll(find((Container) k, type));
    }
    return found;
  }

  /**
   * Only showing frames count; the result is null when none has the title.
   */
  static JFrame frame(String title) {
    for (Frame w : Frame.getFrames()) if (w.isShowing() && w.getTitle().equals(title)) return (JFrame) w;
    return null;
  }

  static JButton button(Container c, String text) {
    for (JButton b : find(c, JButton.class)) if (text.equals(b.getText())) return b;
    return null;
  }

  static List<JMenuItem> menu(Container c, String name) {
    List<JMenuItem> items = new ArrayList<>();
    for (JMenu m : find(c, JMenu.class))
      if (m.getText().equals(name))
        for (Component k : m.getMenuComponents()) if (k instanceof JMenuItem) items.add((JMenuItem) k);
    return items;
  }

  static JMenuItem item(Container c, String menu, String text) {
    for (JMenuItem i : menu(c, menu)) if (i.getText().equals(text)) return i;
    return null;
  }

  static List<String> nodes(JTree t) {
    List<String> texts = new ArrayList<>();
    // Preorder puts the root first, then each child's subtree in order, matching the order
    // expected in treeShowsEachPredicateAndTheShares.
    for (TreeNode n : Collections.list(((DtTreeNode) t.getModel().getRoot()).preorderEnumeration()))
      texts.add(((DtTreeNode) n).getDescription());
    return texts;
  }

  static String matrix(YaDTgui g) {
    // The matrix text area is the view inside the cmPanel scroll pane.
    return ((JTextArea) g.cmPanel.getViewport().getView()).getText();
  }
}
