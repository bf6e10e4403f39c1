/*
 * Checks that DynamicTree loads a store base from the shared test server into its Swing tree and
 * writes node renames back. Each test first fills a base through a write process over a
 * Connection, then opens a tree on that base and reads its model.
 */
package bg.alpha.tree;

import static org.junit.Assert.assertEquals;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

import bg.zzz.zcp.server.BGZzzMainTest;
import bg.alpha.zcp.client.Connection;

public class DynamicTreeTest {

	@Test
	public void showsTheChildrenOfTheRoot() throws Exception {
		// startServer returns at once when a port is already set, so the server is started once
		// for all test classes.
		BGZzzMainTest.startServer();
		new Connection("localhost", BGZzzMainTest.port).Execute(
				"#(getZCConnection,treebase)#(ds,w,#(BeginWriteProcess,treebase,1000))"
				+ "#(addElement,treebase,##(cl,w),pear)#(addElement,treebase,##(cl,w),apple)"
				+ "#(EndProcess,treebase,##(cl,w))#(returnZCConnection,treebase)");
		DynamicTree tree = new DynamicTree("localhost", BGZzzMainTest.port, "treebase");
		assertEquals(2, tree.rootNode.getChildCount());
		// Children come out in sorted order: apple, added after pear, is still first.
		assertEquals("apple", tree.rootNode.getChildAt(0).toString());
		assertEquals("pear", tree.rootNode.getChildAt(1).toString());
	}

	// Edits as the tree's cell editor ends them: the node is selected, then its label changes.
	@Test
	public void renamesANodeTwiceAndTheRoot() throws Exception {
		BGZzzMainTest.startServer();
		Connection con = new Connection("localhost", BGZzzMainTest.port);
		con.Execute("#(getZCConnection,renbase)#(ds,w,#(BeginWriteProcess,renbase,1000))"
				+ "#(addElement,renbase,##(cl,w),pear)#(EndProcess,renbase,##(cl,w))#(returnZCConnection,renbase)");
		DynamicTree tree = new DynamicTree("localhost", BGZzzMainTest.port, "renbase");
		TreePath pear = new TreePath(((DefaultMutableTreeNode) tree.rootNode.getChildAt(0)).getPath());
		tree.tree.setSelectionPath(pear);
		// The same TreePath is used again after the first rename, so the node must still be found
		// once its label has changed.
		tree.treeModel.valueForPathChanged(pear, "plum");
		tree.treeModel.valueForPathChanged(pear, "fig");
		TreePath root = new TreePath(tree.rootNode);
		tree.tree.setSelectionPath(root);
		tree.treeModel.valueForPathChanged(root, "ZZZ");
		// Each item comes back after a \1 byte; the root rename leaves the stored root as ZZZ, so
		// the query path 00000003ZZZ still finds fig.
		assertEquals("\1fig", con.Execute("#(outs,#(cl,getItemsByPath,(renbase),(00000003ZZZ)))"));
	}
}
