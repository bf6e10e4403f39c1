package bg.alpha.tree;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import bg.zzz.zcp.server.BGZzzMainTest;
import bg.alpha.zcp.client.Connection;

public class DynamicTreeTest {

	@Test
	public void showsTheChildrenOfTheRoot() throws Exception {
		BGZzzMainTest.startServer();
		new Connection("localhost", BGZzzMainTest.port).Execute(
				"#(getZCConnection,treebase)#(ds,w,#(BeginWriteProcess,treebase,1000))"
				+ "#(addElement,treebase,##(cl,w),pear)#(addElement,treebase,##(cl,w),apple)"
				+ "#(EndProcess,treebase,##(cl,w))#(returnZCConnection,treebase)");
		DynamicTree tree = new DynamicTree("localhost", BGZzzMainTest.port, "treebase");
		assertEquals(2, tree.rootNode.getChildCount());
		assertEquals("apple", tree.rootNode.getChildAt(0).toString());
		assertEquals("pear", tree.rootNode.getChildAt(1).toString());
	}
}
