/*
 * Modal Swing dialog that shows a read-only program code and an editable key field. The
 * constructor builds the layout, then postInit wires the listeners and shows the dialog. Because
 * it is modal, the constructor does not return until the dialog is hidden. OK or Enter stores the
 * typed key and sets id to true; Cancel or Escape sets id to false. The caller then reads id and
 * getPK.
 */
package bg.alpha.base;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public
class
GetRegKeyDialog
extends
JDialog{
/**
 * True only after OnEnter; OnEscape sets it false, and closing the window runs neither handler, so
 * it stays false.
 */
boolean
id= false;
/**
 * Alias of this used by OnEnter and OnEscape to hide the dialog.
 */
private
JDialog
d= this;
private
String
sPC;
/**
 * Starts empty so postInit shows an empty key field; only OnEnter overwrites it.
 */
private
String
sPK= "";
//--------------------------------------------------------------------------
private
JLabel
jLabel1;
private
JButton
jbtnCancel;
private
JButton
jbtnOK;
private
JLabel
jlPC;
private
JLabel
jlPK;
private
JTextField
jtfPC;
private
JTextField
jtfPK;
//--------------------------------------------------------------------------
public
GetRegKeyDialog(
 String
 sPC
 ,Frame
 parent
 ,boolean
 modal
){
// The modal flag passed here is overridden, because postInit always calls setModal(true).
super(
 parent
 ,modal
);
this.sPC= sPC;
// initComponents must run first, since postInit sets text on and adds listeners to the components
// it creates.
initComponents();
postInit();
}
private
void
initComponents(){
//--------------------------------------------------------------------------
jlPC= new JLabel();
jlPK= new JLabel();
jtfPC= new JTextField();
jtfPK= new JTextField();
jbtnOK= new JButton();
jbtnCancel= new JButton();
jLabel1= new JLabel();
//--------------------------------------------------------------------------
setDefaultCloseOperation(DISPOSE_ON_CLOSE);
jlPC.setText("Program Code:");
jlPK.setText("Program Key:");
jtfPC.setEditable(false);
jbtnOK.setText("OK");
jbtnCancel.setText("Cancel");
jLabel1.setText("E-mail: support@vendor.example");
//--------------------------------------------------------------------------
GroupLayout layout = new GroupLayout(getContentPane());
getContentPane().setLayout(layout);
layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
.addGroup(layout.createSequentialGroup()
 .addContainerGap()
 .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
  .addComponent(jtfPC,GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
  .addComponent(jlPC)
  .addComponent(jlPK)
  .addComponent(jtfPK,GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
  .addGroup(layout.createSequentialGroup()
   .addComponent(jbtnOK)
   .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
   .addComponent(jbtnCancel)
   .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 89, Short.MAX_VALUE)
   .addComponent(jLabel1)
  )
 )
 .addContainerGap()
)
);
layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
.addGroup(layout.createSequentialGroup()
 .addContainerGap()
 .addComponent(jlPC)
 .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
 .addComponent(jtfPC,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
 .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
 .addComponent(jlPK)
 .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
 .addComponent(jtfPK,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
 .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
 .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
  .addComponent(jbtnOK)
  .addComponent(jbtnCancel)
  .addComponent(jLabel1)
 )
 .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
)
);
// Sizes the dialog from the preferred sizes, including the 380-pixel preferred width of both text
// fields.
pack();
//--------------------------------------------------------------------------
}//initComponents
//--------------------------------------------------------------------------
private
void
OnEnter(){
// The key is read before hiding, so getPK returns the typed text once the constructor's blocking
// setVisible call returns.
sPK= jtfPK.getText();
id= true;
d.setVisible(false);
}//OnEnter
private
void
OnEscape(){
id= false;
d.setVisible(false);
}//OnEscape
class
alBtn
implements
ActionListener{
public
void
actionPerformed( ActionEvent evt ){
// One listener serves both buttons; the event source picks the handler.
if( evt.getSource() == jbtnOK )
OnEnter();
else if( evt.getSource() == jbtnCancel )
OnEscape();
}
}
class
klGetRegKeyDialog
implements
KeyListener{
public void keyTyped(KeyEvent e) {
// For key-typed events getKeyCode is VK_UNDEFINED, so this prints 0.
System.out.println("keyTyped:"+e.getKeyCode());
}
public void keyPressed(KeyEvent e) { //Escape cancels, Enter accepts
System.out.println("keyPressed:"+e.getKeyCode());
int KeyCode= e.getKeyCode();
if( KeyCode == KeyEvent.VK_ESCAPE )
OnEscape();
else if( KeyCode == KeyEvent.VK_ENTER )
OnEnter();
}
public void keyReleased(KeyEvent e) {
 int KeyCode= e.getKeyCode();
 KeyEvent.getKeyText(KeyCode);
}
}//klGetRegKeyDialog
//--------------------------------------------------------------------------
private
void
postInit(){
setTitle("Program not registered!!!");
jtfPC.setText(sPC);
jtfPK.setText(sPK);
//Button actionLister
alBtn al= new alBtn();
jbtnOK.addActionListener(al);
jbtnCancel.addActionListener(al);
//--------------------------------------------------------------------------
//Dialog at a third of the screen size from the top left corner
Dimension d= getToolkit().getScreenSize();
setLocation(d.width/3,d.height/3);
//--------------------------------------------------------------------------
//Key Listener for these modal dialonbox
klGetRegKeyDialog kl= new klGetRegKeyDialog();
// Key events reach only the focused component, so the listener is added to the dialog, the key
// field and both buttons; with focus on jtfPC, Enter and Escape do nothing.
addKeyListener(kl);
jtfPK.addKeyListener(kl);
jbtnOK.addKeyListener(kl);
jbtnCancel.addKeyListener(kl);
requestFocus();
// setModal comes before setVisible so that the call below blocks until OnEnter or OnEscape hides
// the dialog.
setModal(true);
setVisible(true);
}//postInit
/**
 * Returns the text typed before OK or Enter, otherwise the empty starting value.
 */
public
String
getPK(){
return sPK;
}
/**
 * Standalone run with an empty code and a throwaway frame. The constructor returns only after the
 * first hide. The window listener then covers the second showing below, where closing the window
 * exits the JVM.
 */
public
static
void
main(
 String
 args
[]){
EventQueue.invokeLater(
 new
 Runnable(){
 public
 void
 run(){
  GetRegKeyDialog
  dialog= new GetRegKeyDialog("",new JFrame(),true);
  dialog.addWindowListener(new WindowAdapter(){
     @Override
     public
     void
     windowClosing( WindowEvent
     e ){
     System.exit(0);
  }
  });
  dialog.setVisible(true);
 }
}
);
}
}//GetRegKeyDialog
