package bg.alpha.tree;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

// Shows store base on a ZZZ server as a tree: DynamicTreeMain [host [port [base]]]
public class DynamicTreeMain {
    /**
     * Numbers the labels of new nodes across all Add clicks; only the event thread reads and
     * changes it.
     */
    static int newNodeSuffix = 1;

    static void addButton(JPanel buttons, String name, ActionListener al) {
        JButton button = new JButton(name);
        button.addActionListener(al);
        buttons.add(button);
    }

    public static void main(final String[] args) {
        EventQueue.invokeLater(() -> {
            // Integer.parseInt throws on a non-numeric port, and then no window is shown.
            final DynamicTree tree = new DynamicTree(
                    args.length > 0 ? args[0] : "127.0.0.1",
                    args.length > 1 ? Integer.parseInt(args[1]) : 4444,
                    args.length > 2 ? args[2] : "zzzbase");
            JPanel buttons = new JPanel();
            addButton(buttons, "Add", e -> tree.addObject("New node " + newNodeSuffix++));
            addButton(buttons, "Remove", e -> tree.removeCurrentNode());
            addButton(buttons, "Clear", e -> tree.clear());
            addButton(buttons, "Execute", e -> tree.executeProgram());
            addButton(buttons, "Read", e -> tree.readProgram());
            addButton(buttons, "Save", e -> tree.saveProgram());
            JFrame frame = new JFrame("ZZZ");
            // Closing the window ends the JVM.
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(tree, BorderLayout.CENTER);
            frame.add(buttons, BorderLayout.SOUTH);
            frame.pack();
            frame.setVisible(true);
        });
    }
}
