package bg.alpha.base;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal yes/no question; the caller reads isOk once the constructor returns
 * (true when the user answered yes).
 */
public class MsgBox extends JDialog {
	boolean isOk = false;
	private JButton jbtnYes = new JButton("Yes");
	private JButton jbtnNo = new JButton("No");

	public MsgBox(Frame parent, String sMessage, boolean modal) {
		super(parent, modal);
		// Closing the dialog by its window button leaves isOk false.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JPanel buttons = new JPanel();
		buttons.add(jbtnYes);
		buttons.add(jbtnNo);
		getContentPane().add(new JLabel(sMessage), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// One listener serves both buttons; the event source decides the answer.
				isOk = evt.getSource() == jbtnYes;
				// Hiding the dialog ends the modal wait, so the constructor returns.
				setVisible(false);
			}
		};
		jbtnYes.addActionListener(al);
		jbtnNo.addActionListener(al);
		//Dialog at a third of the screen size from the top left corner
		Dimension d = getToolkit().getScreenSize();
		// A 1920 x 1080 screen puts the corner at 640, 360.
		setLocation(d.width / 3, d.height / 3);
		// Blocks until Yes or No hides the dialog.
		setVisible(true);
	}
}
