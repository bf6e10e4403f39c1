/*
 * Shows a tree of server-held items, loaded lazily, beside a program editor and a result editor.
 * Each node gets a placeholder child so it can be expanded; expanding it selects the node and
 * swaps its children for the items the server lists for its path. Paths are sent as every
 * element's name prefixed by its length in eight upper-case hex digits. Tree renames, removals,
 * program saves and free-form programs go to the server over pooled connections. The selected
 * node's name is held in a static field, so a later rename can name the item it replaces.
 */
package bg.alpha.tree;

import bg.alpha.zcp.client.Connection;
import bg.alpha.zcp.client.Pool;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class DynamicTree extends JPanel implements TreeSelectionListener,
                                            TreeExpansionListener,
                                            TreeWillExpandListener
{
  /**
   * One shared pool for all instances; each server call borrows a connection and gives it back in
   * a finally block.
   */
  static Pool pool = Pool.getInstance();
  String host = "127.0.0.1";
  Integer port = 4444;
  String base = "zzzbase";
  final static String div = "/";
  private static String oldNodeValue = "";
  /**
   * Nesting depth of node-adding work: addObject and readItems raise it while they run, and
   * treeWillExpand loads children only while it is zero.
   */
  long lReadItems = 0;
  /**
   * Placeholder child that gives an unloaded node an expand handle; readItems removes it when the
   * server returns anything.
   */
  String tempChild = ".";

  /**
   * Records the selected node's name before any edit, so treeNodesChanged can send it as the old
   * name. Because the field is static, it is shared by every DynamicTree.
   */
  public void valueChanged(TreeSelectionEvent e)
  {
     DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                          tree.getLastSelectedPathComponent();

     if (node == null) return;

     final Object nodeInfo =  node.getUserObject();
     oldNodeValue = nodeInfo.toString();
  }

    protected DefaultMutableTreeNode rootNode;
    protected DefaultTreeModel treeModel;
    protected JTree tree;
    private Toolkit toolkit = Toolkit.getDefaultToolkit();
    protected JEditorPane editProg;
    protected JEditorPane editResult;
    /**
     * Name of the root node, and the first element of every path sent to the server.
     */
    protected final static String rootElement = "ZZZ";

    /**
     * The three arguments replace the default host, port and base, and they must be set before
     * readItems runs below.
     */
    public DynamicTree(String host, int port, String base) {
        super(new GridLayout(1,0));
        this.host = host;
        this.port = port;
        this.base = base;
        rootNode = new DefaultMutableTreeNode(rootElement);
        treeModel = new DefaultTreeModel(rootNode);
        treeModel.addTreeModelListener(new MyTreeModelListener());

        tree = new JTree(treeModel);
        tree.setEditable(true);
        tree.getSelectionModel().setSelectionMode
                (TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setShowsRootHandles(true);

        // valueChanged listener registration 
        tree.addTreeSelectionListener(this);
        // Expand listener registration 
        tree.addTreeExpansionListener(this);
        // WillExpand listener registration 
        tree.addTreeWillExpandListener(this);

        // The placeholder goes in before the load. With no selection yet, readItems uses the root
        // as the parent and removes the placeholder only if the server replies.
        addObject(rootNode, tempChild, false);
        // Encodes the root alone: "ZZZ" has length 3, so the path is "00000003ZZZ".
        String path = String.format("%08X", rootElement.length())+rootElement;
        readItems(path);

        JScrollPane scrollPane = new JScrollPane(tree);

        editProg = new JEditorPane();
        editProg.setEditable(true);
        JScrollPane scrollEditProgPane = new JScrollPane(editProg);
		

        editResult = new JEditorPane();
        editResult.setEditable(true);
        JScrollPane scrollEditResultPane = new JScrollPane(editResult);
		
        JPanel editResultPane = new JPanel();

        JSplitPane splitVPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitVPane.setTopComponent(scrollEditProgPane);
        splitVPane.setBottomComponent(scrollEditResultPane);
		
		Dimension minimumVSize = new Dimension(200, 100);
		editProg.setMinimumSize(minimumVSize);
		editResult.setMinimumSize(minimumVSize);
		splitVPane.setDividerLocation(200);
		
		splitVPane.setPreferredSize(new Dimension(500, 300));

        editResultPane.add(splitVPane);

        JSplitPane splitHPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitHPane.setLeftComponent(scrollPane);
		splitHPane.setRightComponent(splitVPane);

		Dimension minimumSize = new Dimension(200, 100);
		splitVPane.setMinimumSize(minimumSize);
		scrollPane.setMinimumSize(minimumSize);
		splitHPane.setDividerLocation(200);
		splitHPane.setPreferredSize(new Dimension(500, 300));


        //Add the split pane to this panel.
		add(splitHPane);

    }

    /**
     * Drops every loaded item locally and tells the server nothing.
     */
    public void clear() {
        rootNode.removeAllChildren();
        treeModel.reload();
    }

    /**
     * The server is told to remove the item before the local node goes. With no selection, or with
     * the root selected, nothing is sent and the toolkit beeps.
     */
    public void removeCurrentNode() {
        TreePath currentSelection = tree.getSelectionPath();
        if (currentSelection != null) {
            DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)
                         (currentSelection.getLastPathComponent());
            MutableTreeNode parent = (MutableTreeNode)(currentNode.getParent());
            if (parent != null) {
                removeCurrentNode(treePath2String(currentSelection));
                treeModel.removeNodeFromParent(currentNode);
                return;
            }
        }

        // Either there was no selection, or the root was selected.
        toolkit.beep();
		
    }

    /**
     * The treePath must be in the encoding of treePath2String, ending with the node being removed.
     * An IOException is printed and not passed on, so the local node is removed even if the server
     * call failed.
     */
    private void removeCurrentNode(String treePath) {
        try {
            Connection con = null;
            try{
                con = pool.getConnection(host, port);
                // Send data
                String sProg = "#(ps,#(cl,removeItemByPath,(" + base + "),(" + treePath + ")))";
                // Turns real line breaks into the two characters backslash-n and backslash-r, so
                // the command carries no raw line breaks.
                sProg = sProg.replace("\n","\\n");
                sProg = sProg.replace("\r","\\r");
                con.Execute(sProg);
            } finally {
                pool.returnConnection(con);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Add child to the currently selected node. */
    public DefaultMutableTreeNode addObject(Object child) {
        DefaultMutableTreeNode parentNode = null;
        TreePath parentPath = tree.getSelectionPath();

        if (parentPath == null) {
            parentNode = rootNode;
        } else {
            parentNode = (DefaultMutableTreeNode)
                         (parentPath.getLastPathComponent());
        }

        return addObject(parentNode, child, true);
    }

    /**
     * Adds at the end of parent's children without scrolling to the new node.
     */
    public DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent,
                                            Object child) {
        return addObject(parent, child, false);
    }

    /**
     * A null parent means the root. The counter is raised around the insert, and the finally block
     * lowers it again even if the insert throws, so expansion events fired meanwhile do not start
     * another load.
     */
    public DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent,
                                            Object child,
                                            boolean shouldBeVisible) {
        DefaultMutableTreeNode childNode = null;
        lReadItems++;
        try{
            childNode = new DefaultMutableTreeNode(child);

            if (parent == null) {
                parent = rootNode;
            }
            treeModel.insertNodeInto(childNode, parent, 
                                     parent.getChildCount());

            //Make sure the user can see the lovely new node.
            if (shouldBeVisible) {
                TreePath treePath = new TreePath(childNode.getPath());
                tree.makeVisible(treePath);
                tree.scrollPathToVisible(treePath);
                tree.treeDidChange();
            }
        } finally {
            lReadItems--;
        }
        return childNode;
    }

    /**
     * Builds the path the server expects, from the root down to the selected node inclusive.
     * Example: root "ZZZ" with child "abc" gives "00000003ZZZ00000003abc". A null path gives "".
     */
    String treePath2String(TreePath treePath) {
        String result = "";
        if (treePath != null) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                                 (treePath.getLastPathComponent());

            TreeNode[] path = node.getPath();                     
            StringBuilder Path = new StringBuilder();
            // Every element except the last is written from its toString. The last one is written
            // from its user object below.
            for(int i = 0, l = path.length - 1; i < l; i++) {
                final String pathI = path[i].toString();
                final String sPELen = String.format("%08X", pathI.length());
                Path.append(sPELen);
                Path.append(pathI);
            }
            final String pathI = node.getUserObject().toString();
            final String sPELen = String.format("%08X", pathI.length());
            Path.append(sPELen);
            Path.append(pathI);
            result = Path.toString();
        }
        return result;
    }

    /**
     * Sends a rename. path encodes only the parent elements, not the item itself, and oldItem and
     * newItem are placed in the command as given, without encoding.
     */
    private void changeItem(String path, String oldItem, String newItem) {
        try {
            Connection con = null;
            try {
                con = pool.getConnection(host, port);
                // Send data
                String sProg = "#(ps,#(cl,changeItemByPath,(" + base + "),(" + path + "),(" + oldItem + "),(" + newItem + ")))";
                sProg = sProg.replace("\n", "\\n");
                sProg = sProg.replace("\r", "\\r");
                con.Execute(sProg);
            } finally {
                pool.returnConnection(con);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only treeNodesChanged does anything. It fires when the user finishes an in-place edit of a
     * node and sends that edit to the server as a rename.
     */
    class MyTreeModelListener implements TreeModelListener {
        public void treeNodesChanged(TreeModelEvent e) {
            DefaultMutableTreeNode node;
            node = (DefaultMutableTreeNode)(e.getTreePath().getLastPathComponent());

            /* Dal ova more index. Ne proveruvam dali vnatre vo ramki toa e */
            System.out.println("Old value: " + oldNodeValue);

            // Only the first changed child is used; an event with no child indices is for the
            // root itself, which is then the changed node.
            int[] index = e.getChildIndices();
            if (index != null)
                node = (DefaultMutableTreeNode)(node.getChildAt(index[0]));

            System.out.println("The user has finished editing the node.");
            System.out.println("New value: " + node.getUserObject());

            // The parent path is built without the edited node, since the server takes the item by
            // its old name.
            TreeNode[] path = node.getPath();
            StringBuilder Path = new StringBuilder();
            for(int i = 0, l = path.length - 1; i < l; i++) {
                final String pathI = path[i].toString();
                final String sPELen = String.format("%08X", pathI.length());
                Path.append(sPELen);
                Path.append(pathI);
            }
            changeItem(Path.toString(), oldNodeValue, (String)node.getUserObject());
            // a later edit of the same selection starts from the new name
            oldNodeValue = (String)node.getUserObject();
        }
        public void treeNodesInserted(TreeModelEvent e) {
        }
        public void treeNodesRemoved(TreeModelEvent e) {
        }
        public void treeStructureChanged(TreeModelEvent e) {
        }
    }

    // Required by TreeWillExpandListener interface.
    public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {
        // Loads only when no add is in progress. Otherwise, nodes inserted by readItems would fire
        // further expansions that reload and wipe the children being filled.
        if(lReadItems == 0) {
            // Selection must move to the expanding node first, because readItems and
            // addObject(Object) attach new items under the current selection.
            tree.setSelectionPath(e.getPath());
            readItems(treePath2String(e.getPath()));
        }

    }

    //Required by TreeWillExpandListener interface.
    public void treeWillCollapse(TreeExpansionEvent e) {
    }

    //Required by TreeExpansionListener interface.
    public void treeExpanded(TreeExpansionEvent e) {
    }

    //Required by TreeExpansionListener interface.
    public void treeCollapsed(TreeExpansionEvent e) {
    }

    /**
     * Asks the server for the children at treePath and rebuilds the selected node (or the root)
     * from the reply. Any exception is printed and not passed on.
     */
    private String readItems(String treePath) {
        String result = "";
        try {
            Connection con = null;
            try {
                con = pool.getConnection(host, port);
                // Send data
                String sProg = "#(outs,#(cl,getItemsByPath,(" + base + "),(" + treePath + ")))";
                sProg = sProg.replace("\n","\\n");
                sProg = sProg.replace("\r","\\r");
                String sFromServer = con.Execute(sProg);
                sFromServer = sFromServer.replace("\\n", "\n");
                sFromServer = sFromServer.replace("\\r", "\r");

                // Items are separated by the \01 control character, and empty pieces are skipped
                // below.
                String[] items = sFromServer.split("\01");
                lReadItems ++;
                DefaultMutableTreeNode parentNode = null;
                TreePath parentPath = tree.getSelectionPath();
        
        		if (parentPath == null) {
                    parentNode = rootNode;
                } else {
                    parentNode = (DefaultMutableTreeNode)
                         (parentPath.getLastPathComponent());
                }

                // Ako bilo sto nasol pronajdelo odovde dolu.
                if(!"".equals(sFromServer)) {
                    // An empty reply keeps the existing children, including the placeholder, so
                    // the node stays expandable.
                    parentNode.removeAllChildren();
                }
        		
                DefaultMutableTreeNode node = null;
        		
        		for (String item : items) {
                    if(!"".equals(item)) {
                        // Each item goes under the current selection and gets its own placeholder,
                        // so it can be loaded on its own expansion.
                        node = addObject(item);
                        addObject(node, tempChild, false);
                    }
                }

                // Refreshes the view of the rebuilt subtree. The selection is restored next, in
                // case the reload cleared it.
                treeModel.reload(parentNode);

                tree.setSelectionPath(parentPath);
                
                lReadItems --;
            } finally {
                pool.returnConnection(con);
            }
        } catch (Exception e ) { e.printStackTrace(); }
        return result;
    }

    /**
     * Placeholders are filled in this order: <<path>> with the encoded selection path, <<program>>
     * with the raw editor text, <<result>> with the current result text. Text put in by an earlier
     * step can itself be changed by a later one. For example, an editor text of "x <<result>>"
     * with result "7" becomes "x 7" wherever <<program>> appeared. The server reply replaces the
     * result pane.
     */
    public void executeProgram() {
        String program = editProg.getText();
        TreePath currentSelection = tree.getSelectionPath();
        program = program.replace("<<path>>", treePath2String(currentSelection));
        program = program.replace("<<program>>", editProg.getText());
        program = program.replace("<<result>>", editResult.getText());
        editResult.setText(executeProgram(program));
    }

    /**
     * Returns "" if the call fails. Escaped line breaks in the reply become real ones again.
     */
    private String executeProgram(String program) {
        String result = "";
        try {
            Connection con = null;
            try{
                con = pool.getConnection(host, port);
                program = program.replace("\n","\\n");
                program = program.replace("\r","\\r");
                result = con.Execute(program);
                result = result.replace("\\n","\n");
                result = result.replace("\\r","\r");
            } finally {
                pool.returnConnection(con);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies the selected node's name into the program editor. Each node's name is its program
     * text.
     */
    public void readProgram() {
        TreePath currentSelection = tree.getSelectionPath();
        if (currentSelection != null) {
            DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)
                         (currentSelection.getLastPathComponent());
            editProg.setText(currentNode.getUserObject().toString());
        }
    }

    /**
     * Stores the editor text as the selected node's new name, on the server and then locally.
     */
    public void saveProgram() {
        TreePath currentSelection = tree.getSelectionPath();
        if (currentSelection != null) {
            DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)
                         (currentSelection.getLastPathComponent());

            TreeNode[] path = currentNode.getPath();
            StringBuilder Path = new StringBuilder();
            for(int i = 0, l = path.length - 1; i < l; i++) {
                final String pathI = path[i].toString();
                final String sPELen = String.format("%08X", pathI.length());
                Path.append(sPELen);
                Path.append(pathI);
            }
            final String program = editProg.getText();
            // The old name comes from the node itself, not from oldNodeValue.
            changeItem(Path.toString(), (String)currentNode.getUserObject(), program);

			// reload fires a structure-changed event, which the listener ignores, so this local
			// update sends no second rename.
			currentNode.setUserObject(program);
            treeModel.reload(currentNode);
        }
    }
    	
}
