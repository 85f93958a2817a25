/*
 * Hosts the upload panel as an applet. The remote target directory comes from the "dest" applet
 * parameter. The applet passes itself as the panel's parent, so status messages appear in the
 * browser status bar. The lifecycle methods only log and defer to Applet.
 */
package org.melveria.cnda.utils.FTP;

import java.applet.Applet;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * Java Applet Container for FTPControlPanel 
 */
public class FTPApplet extends Applet {

	private static boolean instanceOf = false;
	private static FTPControlPanel viewerPanel;

  /** Initializes the applet FTPApplet */
  public void init() {
    setBackground(Color.white);
    setLayout(new GridBagLayout());
    instanceOf = true;
    initComponents();
    String dest = getParameter("dest");
    System.out.println("dest:"+dest);
	// The applet is passed as parent so that message() routes text to showStatus. Each init
	// replaces the shared static panel reference.
	viewerPanel = new FTPControlPanel(this,dest);

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(0, 0, 0, 0);
    // The nonzero weights let the panel's cell take extra space, and the anchor pins the panel to
    // the top-left.
    gridBagConstraints.weightx = 0.9;
    gridBagConstraints.weighty = 0.9;
    add(viewerPanel, gridBagConstraints);
  }
  
  public void start()
  {
  		System.out.println("Starting the applet");
      super.start();
  }
  
  public void stop()
  {
  		System.out.println("Stopping the applet");
      super.stop();
  }
  
  public void destroy()
  {
  		System.out.println("Destroying the applet");
      super.destroy();
  }

  private void initComponents() {

  }



}
