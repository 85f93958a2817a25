/*
 * Opens the upload panel in a stand-alone window, fixed to one remote directory. Closing the
 * window hides the panel and ends the JVM.
 */
package org.melveria.cnda.utils.FTP;

import java.awt.Frame;

public class FTPApp {

  private FTPControlPanel viewer;
  Frame f;

  public FTPApp() {
	  // A null parent puts the panel in stand-alone mode, so status text goes to the console and
	  // the panel's status label.
	  viewer = new FTPControlPanel(null,"/home/ftpuser/test/");
    f = new Frame();
    f.addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        viewer.exitForm(evt);
      }
    });
    f.add(viewer);
    f.pack();
  }

  /**
   * The frame is already packed in the constructor, so calling this only makes it visible.
   */
  public void go() {
    f.show();
  }

  public static void main(String[] args) {
	FTPApp app = new FTPApp();
    app.go();
  }

}
