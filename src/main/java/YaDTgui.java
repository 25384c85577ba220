/*
 * Main window: a Tree menu above a split pane that holds a tree view and a matrix text view. Load
 * runs the external dTcmd command to regenerate gui.xml, gui.txt and gui.tree in the working
 * directory. Build opens an options window whose action does the same, and Load as XML copies a
 * chosen file to gui.xml. All of these then call updateTree, which rereads those fixed file names.
 * Save and Save as XML copy gui.tree or gui.xml out, guarded by the two flags that record what has
 * been loaded.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.UIManager;

/* main class. the "menu" components and the holder for the two major components
 */ 

public class YaDTgui {

  /**
   * Shared by every dialog in this class, so each opens at the last path chosen for a load or a
   * save.
   */
  public static String loadLastAccessed = "../";
  
  /**
   * True after a full load or build that produced gui.tree and the matrix; gates Save.
   */
  public boolean     isThereTree   = false; // used to enable/disable some components
  /**
   * Set by any successful load or build; gates Save as XML.
   */
  public boolean     isThereTreeXML = false;          
  
  public JFrame      mainFrame = new JFrame("YaDT version 1.2.1");
  public JTree       jtree     = null;
  public JScrollPane treePanel = new JScrollPane();
  public JScrollPane cmPanel   = new JScrollPane();

  private JMenuBar   menuBar   = new JMenuBar();
  private JMenu      treeMenu  = new JMenu("Tree");
  private JMenu      helpMenu  = new JMenu("Help");

  public void start() {
    // this is the menu
    JMenuItem m = treeMenu.add(new JMenuItem("Load"));
    m.addActionListener(new LoadAction(this));
    m = treeMenu.add(new JMenuItem("Load as XML"));
    m.addActionListener(new LoadXMLAction(this));
    m = treeMenu.add(new JMenuItem("Build"));
    m.addActionListener(new BuildAction(this));
    m = treeMenu.add(new JMenuItem("Save"));
    m.addActionListener(new SaveAction(this));
    m = treeMenu.add(new JMenuItem("Save as XML"));
    m.addActionListener(new SaveXMLAction(this));
    treeMenu.addSeparator();
    m = treeMenu.add(new JMenuItem("Exit"));
    m.addActionListener(new ExitAction(this));
    menuBar.add(treeMenu);
    m = helpMenu.add(new JMenuItem("Help guide"));
    m.addActionListener(new HelpAction(this));
    menuBar.add(helpMenu);
    // this is the actual layout of the program
    treePanel.setPreferredSize(new Dimension(600,400));
    treePanel.setBorder(BorderFactory.createTitledBorder("Decision tree"));
    cmPanel.setPreferredSize(new Dimension(600,130));
    cmPanel.setBorder(BorderFactory.createTitledBorder("Confidence matrix"));
    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, treePanel, cmPanel);
    split.setDividerSize(2);
    split.setOneTouchExpandable(true);
    JPanel menuAndTree = new JPanel();
    menuAndTree.setLayout(new BorderLayout());
    menuAndTree.add(menuBar, BorderLayout.NORTH);
    menuAndTree.add(split, BorderLayout.CENTER);
    // put the generated panel in the frame and go
    mainFrame.getContentPane().add(menuAndTree);   
    mainFrame.pack();
    Dimension sSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Centers the packed window on the screen.
    mainFrame.setLocation(sSize.width/2-mainFrame.getSize().width/2, sSize.height/2-mainFrame.getSize().height/2);
    mainFrame.show();
  }

  public static void main(String[] args) {
    // A look and feel that cannot be set is ignored, and the default stays.
    try {UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
    } catch (Exception e) {}
    YaDTgui me = new YaDTgui();
    me.start();
  }

  static class ExitAction extends AbstractAction {
    private final YaDTgui main;

    ExitAction(YaDTgui main) {
      this.main = main;
    }

    public void actionPerformed(ActionEvent e) {
      System.exit(0);
    }
  }

  static class HelpAction extends AbstractAction {
    private final YaDTgui main;

    HelpAction(YaDTgui main) {
      this.main = main;
    }

    public void actionPerformed(ActionEvent e) {
      // Tries one help viewer command and, if starting it throws, a second one; a failure of both
      // is ignored.
      String browser = "explorer ..\\doc\\index.html";
      try {
    	Runtime.getRuntime().exec(browser);
      } catch (Exception e1) { 
	      browser = "netscape ../doc/index.html";
	      try {
		    Runtime.getRuntime().exec(browser);
	      } catch (Exception e2) { }
        }

    }
  }

  static class LoadAction extends AbstractAction {
    private YaDTgui       gui;

    public LoadAction(YaDTgui g) { 
      this.gui  = g;
    }
    public void actionPerformed(ActionEvent e) {
      // Given a file path rather than a directory, the chooser opens in that file's parent
      // directory.
      JFileChooser fcT = new JFileChooser(loadLastAccessed);
      if(fcT.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
        String treeName = fcT.getSelectedFile().getPath();
        loadLastAccessed = treeName;
        // Passes the chosen file and names the three output files that updateTree and SaveAction
        // read afterwards.
        String[] ex = {"dTcmd", "-x", "gui.xml", "-t", "gui.txt", "-tb", "gui.tree", "-bt", treeName};
        Process p;
        try {
          p = Runtime.getRuntime().exec(ex);
          // Waiting lets the process finish writing its files before updateTree reads them. A
          // failed start, a non-zero exit or an interrupt returns and leaves the display unchanged.
          if(p.waitFor() != 0) return;
        } catch (Exception e2) {
          return;
        }
        gui.updateTree(true);
      }
    }    
  }

  static class LoadXMLAction extends AbstractAction {
    private YaDTgui gui;

    public LoadXMLAction(YaDTgui g) { 
      this.gui = g;
    }
    public void actionPerformed(ActionEvent e) {
      JFileChooser fc = new JFileChooser(loadLastAccessed);
      if(fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
        String fileName = fc.getSelectedFile().getPath();
        loadLastAccessed = fileName;          
        String errorString = "";
        // If the copy fails, the display is left unchanged.
        if(!Util.copyFile(fileName, "gui.xml", errorString)) 
          return;
        gui.updateTree(false);
        // Must follow updateTree, which sets the flag to true; this load gives no matrix and no
        // gui.tree, so Save stays disabled.
        gui.isThereTree = false; // if we load only the XML we lose the confidence matrix 
      }
    }    
  }

  /**
   * The all flag chooses whether the matrix area shows gui.txt up to its tree section or an empty
   * text area; the tree is rebuilt from gui.xml either way.
   */
  public void updateTree(boolean all) {
    jtree = TreeFrame.createJTree("gui.xml");     
    // Adding at index 0 of a viewport replaces its current view, so the old tree is dropped.
    treePanel.getViewport().add(jtree,0); 
    if(all) {
      JTextArea cm = TreeFrame.createCM("gui.txt");  
      cmPanel.getViewport().add(cm,0); 
    } else { 
      // An empty area clears any matrix left from an earlier full load.
      cmPanel.getViewport().add(new JTextArea(), 0); 
    } 
    isThereTree     = true;
    isThereTreeXML  = true; 
  }

  static class SaveAction extends AbstractAction {
    private YaDTgui gui;

    public SaveAction(YaDTgui g) { 
      this.gui = g;
    }
    public void actionPerformed(ActionEvent e) {
      // Nothing is saved until a full load or build has produced gui.tree.
      if(gui.isThereTree == false) return;
      JFileChooser fc = new JFileChooser(loadLastAccessed);
      if(fc.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
        String saveName = fc.getSelectedFile().getPath(); 
        loadLastAccessed = saveName;   
        String error = "";
        Util.copyFile("gui.tree", saveName, error);
      }
    }
  }

  static class SaveXMLAction extends AbstractAction {
    private YaDTgui gui;

    public SaveXMLAction(YaDTgui g) { 
      this.gui = g;
    }
    public void actionPerformed(ActionEvent e) {
      if(gui.isThereTreeXML == false) return;
      JFileChooser fc = new JFileChooser(loadLastAccessed);
      if(fc.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
        String saveName = fc.getSelectedFile().getPath();  
        loadLastAccessed = saveName;        
        String error = "";
        Util.copyFile("gui.xml", saveName, error);
      }
    }
  }

  static class BuildAction extends AbstractAction {
    private YaDTgui gui;

    public BuildAction(YaDTgui g) { 
      this.gui = g;
    }
    public void actionPerformed(ActionEvent e) {
      // Each click opens a new, independent options window, linked back to this GUI so it can
      // reload the tree after a build.
      OptFrame f = new OptFrame( "YaDT decision Tree building", 
                                 gui.mainFrame,
                                 gui );
      f.start();
    }    
  }
}
