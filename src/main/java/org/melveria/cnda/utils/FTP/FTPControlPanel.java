/*
 * Lets a user pick a local folder with FIND, then copies its contents to a remote directory with
 * UPLOAD, using Apache Commons Net FTP. FIND records the chosen folder and enables UPLOAD. UPLOAD
 * connects in uploadFiles, asks before overwriting a non-empty remote directory, and hands each
 * entry to storeFile, which recurses into subfolders. Progress lines are appended to the text
 * area, and failures are counted in uploadFailed. The static message method and the static labels
 * are shared by every instance, so the most recent construction decides where status text goes.
 */
package org.melveria.cnda.utils.FTP;

import java.applet.Applet;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Panel for choosing a local folder and uploading it and its subfolders over FTP.
 */

public class FTPControlPanel extends Panel {

  static StringBuffer messageBuffer;
  CheckboxGroup scaleGroup;
  static boolean isApplet;
  static Applet parentApplet;

	FTPClient ftp = null;

	/**
	 * The folder path on the upload side comes from folderPath, which FIND sets.
	 */
	String directory = "";
    /**
     * Remote paths are built by plain string concatenation with this value. It should therefore
     * end in "/": "/home/ftpuser/test/" plus "a.txt" gives "/home/ftpuser/test/a.txt".
     */
    String dest = "";
	File[] files = null;
	/**
	 * This is the directory chosen by FIND. uploadFiles lists it to find the top-level entries to
	 * send.
	 */
	File folder = null;
	/**
	 * Counts files that could not be sent in the current run. uploadFiles resets it to zero, and
	 * storeFile increments it.
	 */
	int uploadFailed = 0;

  public FTPControlPanel() {
	initComponents();
	messageBuffer = new StringBuffer();
	isApplet = false;
  }
  
  public FTPControlPanel(Applet parent, String d) {
	// dest must be assigned before initComponents, because that method copies dest into the remote
	// label.
	dest = d;
	initComponents();
	messageBuffer = new StringBuffer();
	if(parent != null) {
		isApplet = true;
		parentApplet = parent;
	}
 	 // This runs after isApplet is set, so the empty message clears the applet status bar or the
 	 // stand-alone status label.
 	 FTPControlPanel.message("");
  }

  public void setMessage(String s) {
	message(s);
  }

  /**
   * Builds two stacked sub-panels. The options grid has four rows: folder label and path, remote
   * label and destination, FIND in column 0 with UPLOAD in column 2, and the log text area
   * spanning three columns. A status panel holding the shared statusLabel sits below it.
   */
  private void initComponents() {//GEN-BEGIN:initComponents
    statusPanel = new Panel();
    optionsPanel = new Panel();
    java.awt.Label folderLabel = new java.awt.Label();
    localDir = new java.awt.Label();
    remoteLabel = new java.awt.Label();
    remoteDir = new java.awt.Label();
    findButton = new java.awt.Button();
    uploadButton = new java.awt.Button();
    text = new java.awt.TextArea();
    statusLabel = new java.awt.Label();

    setLayout(new GridBagLayout());

    this.setBackground(Color.white);
    optionsPanel.setLayout(new GridBagLayout());

    optionsPanel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    optionsPanel.setBackground(Color.white);
    optionsPanel.setForeground(Color.black);
    folderLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    folderLabel.setBackground(Color.white);
    folderLabel.setForeground(Color.black);
    folderLabel.setText("Folder:");
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0, 0, 0, 0);
    gbc.weightx = 0.9;
    gbc.weighty = 0.9;
    optionsPanel.add(folderLabel, gbc);

    localDir.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    localDir.setBackground(Color.white);
    localDir.setForeground(Color.black);
    localDir.setText("");
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 1;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    gridBagConstraints1.insets = new Insets(0, 0, 0, 0);
    gridBagConstraints1.weightx = 0.9;
    gridBagConstraints1.weighty = 0.9;
    // ipadx widens the label by 250 pixels beyond its preferred size, so long paths have room even
    // though the text starts out empty.
    gridBagConstraints1.ipadx = 250;
    gridBagConstraints1.gridwidth = 2;
    optionsPanel.add(localDir, gridBagConstraints1);

    remoteLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    remoteLabel.setBackground(Color.white);
    remoteLabel.setForeground(Color.black);
    remoteLabel.setText("Remote:");
    GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
    gridBagConstraints5.gridx = 0;
    gridBagConstraints5.gridy = 1;
    gridBagConstraints5.anchor = GridBagConstraints.WEST;
    gridBagConstraints5.insets = new Insets(0, 0, 0, 0);
    gridBagConstraints5.weightx = 0.9;
    gridBagConstraints5.weighty = 0.9;
    optionsPanel.add(remoteLabel, gridBagConstraints5);

    remoteDir.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    remoteDir.setBackground(Color.white);
    remoteDir.setForeground(Color.black);
    remoteDir.setText(dest);
    GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
    gridBagConstraints6.gridx = 1;
    gridBagConstraints6.gridy = 1;
    gridBagConstraints6.anchor = GridBagConstraints.WEST;
    gridBagConstraints6.insets = new Insets(0, 0, 0, 0);
    gridBagConstraints6.weightx = 0.9;
    gridBagConstraints6.weighty = 0.9;
    gridBagConstraints6.ipadx = 250;
    gridBagConstraints6.gridwidth = 2;
    optionsPanel.add(remoteDir, gridBagConstraints6);


    findButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    findButton.setLabel("     FIND     ");
    findButton.setForeground(Color.black);
    findButton.addMouseListener(new MouseAdapter() {
	  public void mouseClicked(MouseEvent evt) {
	    findButtonMouseClicked(evt);
	  }
	});
	gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.insets = new Insets(3, 0, 0, 0);
    gbc.weightx = 0.9;
    gbc.weighty = 0.9;
    gbc.fill = gbc.NONE;
    optionsPanel.add(findButton, gbc);

    uploadButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    uploadButton.setLabel("    UPLOAD    ");
    uploadButton.setForeground(Color.black);
    // UPLOAD stays disabled until FIND approves a folder. This ensures folder and folderPath are
    // set before an upload starts.
    uploadButton.setEnabled(false);
    uploadButton.addMouseListener(new MouseAdapter() {
	  public void mouseClicked(MouseEvent evt) {
	    uploadButtonMouseClicked(evt);
	  }
	});
	GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.gridx = 2;
    gridBagConstraints3.gridy = 2;
    gridBagConstraints3.anchor = GridBagConstraints.WEST;
    gridBagConstraints3.insets = new Insets(3, 0, 0, 0);
    gridBagConstraints3.weightx = 0.9;
    gridBagConstraints3.weighty = 0.9;
    gridBagConstraints3.fill = gbc.NONE;
    optionsPanel.add(uploadButton, gridBagConstraints3);
	
	text.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    text.setBackground(Color.white);
    text.setForeground(Color.black);
	text.setText("");
	GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
    gridBagConstraints4.gridx = 0;
    gridBagConstraints4.gridy = 3;
    gridBagConstraints4.anchor = GridBagConstraints.WEST;
    gridBagConstraints4.insets = new Insets(0, 0, 0, 0);
    gridBagConstraints4.weightx = 0.9;
    gridBagConstraints4.weighty = 0.9;
    gridBagConstraints4.ipadx = 200;
    gridBagConstraints4.gridwidth = 3;
    optionsPanel.add(text, gridBagConstraints4);

    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.insets = new Insets(3, 0, 0, 0);
    add(optionsPanel, gridBagConstraints1);

    statusPanel.setLayout(new GridBagLayout());

    statusPanel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    statusPanel.setBackground(Color.white);
    statusPanel.setForeground(Color.black);
    statusLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
    statusLabel.setBackground(Color.white);
    statusLabel.setForeground(Color.black);
    statusLabel.setText("");
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.insets = new Insets(0, 0, 0, 0);
    gbc.weightx = 0.9;
    gbc.weighty = 0.9;
    statusPanel.add(statusLabel, gbc);

    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 1;
    gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints1.insets = new Insets(0, 0, 0, 0);
    gridBagConstraints1.weightx = 0.9;
    gridBagConstraints1.weighty = 0.9;
    add(statusPanel, gridBagConstraints1);

  }

  private void showAbout(ActionEvent evt) {
	
  }

  private void showHelp(ActionEvent evt) {

  }

  private void imagejVisibilityToggleStateChanged(ItemEvent evt) {

  }

  /**
   * Opens a directory-only chooser. Cancelling leaves the current selection and the button state
   * unchanged.
   */
  final void findButtonMouseClicked(MouseEvent evt) {
    JFileChooser chooser = new JFileChooser();
	chooser.setFileSelectionMode(chooser.DIRECTORIES_ONLY);
	int returnVal = chooser.showOpenDialog(this);
	if(returnVal == JFileChooser.APPROVE_OPTION) {
	
		folderPath = chooser.getSelectedFile().getPath();
		localDir.setText(folderPath);
		folder = chooser.getSelectedFile();
		uploadButton.setEnabled(true);
	}
  }
  
  /**
   * Wraps uploadFiles so that any exception escaping it is printed to stderr instead of reaching
   * the AWT event thread.
   */
  final void uploadButtonMouseClicked(MouseEvent evt) {
	addUpdate("Starting");
	try {
		File dir = new File(folderPath);
		addUpdate("Files Loaded");
		uploadFiles(dir,dest);
	} 
	catch(Exception e) {
		e.printStackTrace();
	}
  }

  public static void wait(boolean w) {
	//nothing here
  }

   /**
    * Each entry is prefixed with "\n\r", so the log begins with a blank line and every message
    * starts on its own line.
    */
   public void addUpdate(String s) {
  	text.setText(text.getText()+"\n\r"+s);
  }

  private void infoButtonMouseClicked(MouseEvent evt) {
  }

  /**
   * Stand-alone runs end the whole JVM here. Inside an applet the panel is only hidden, leaving
   * the browser in control.
   */
  void exitForm(java.awt.event.WindowEvent evt) {
  	setVisible(false);
  	if(!isApplet)
	  	System.exit(0);
  }


  /**
   * Static, so it works on the shared statusLabel and parentApplet. In stand-alone mode it prints
   * to stdout and returns early if no panel has built a label yet. Otherwise it resizes the label
   * and its parent to their preferred sizes and repaints them immediately, so the new text shows
   * even while the event thread is busy.
   */
  public static void message(String str) {
  	if(!isApplet)
	  {
	  	System.out.println(str);
	  	if(statusLabel==null)
			return;
		statusLabel.setText(str);
		statusLabel.resize(statusLabel.getPreferredSize());
		statusLabel.getParent().resize(statusLabel.getParent().getPreferredSize());
		statusLabel.update(statusLabel.getGraphics());
		statusLabel.getParent().update(statusLabel.getParent().getGraphics());
		statusLabel.repaint();
		statusLabel.getParent().repaint();
		statusLabel.invalidate();
		statusLabel.getParent().getParent().invalidate();
			  	  
  	} else {  		
	  	parentApplet.showStatus(str);
  	}
  }

  /**
   * Uses the no-argument constructor, so dest is empty. Remote names are then bare file names,
   * resolved against the server's working directory after login.
   */
  public static void main(String args[]) {
    java.awt.Frame frame = new java.awt.Frame();
    FTPControlPanel p = new FTPControlPanel();
    frame.addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        p.exitForm(evt);
      }
    });
    frame.add(p);
    frame.pack();
    frame.show();
  }
  
	//upload folder and all the subfolders
	public void uploadFiles(File dir, String remote) {
		// A new client is created for every upload, so state from an earlier run does not carry
		// over.
		addUpdate("Attempting Connection...");
		ftp = new FTPClient();
		try {
			uploadFailed = 0;
			// Connection settings come from system properties ftp.server, ftp.user and
			// ftp.password. Only the server has a built-in default.
			String server = System.getProperty("ftp.server", "ftp.uploads.example");
			String user = System.getProperty("ftp.user");
			String pass = System.getProperty("ftp.password");
			ftp.connect(server);
			// The reply code is captured right after connecting but is only tested after the
			// transfer loop and disconnect.
			int reply = ftp.getReplyCode();
			addUpdate( "Connected to " + server + ".");
      		ftp.login(user, pass);
			addUpdate(ftp.getReplyString());
			
			// The server reply is logged whether the directory was created or already existed.
			ftp.makeDirectory(remote);
			addUpdate(ftp.getReplyString());

			// Check files in remote directory and see if they exist
			FTPFile[] remoteFiles = ftp.listFiles(remote);
			// The overwrite prompt appears only when the remote listing returns three or more
			// entries. Smaller listings go straight to upload.
			if(remoteFiles.length > 2)
			{
				// There are files in the remote directory
				// ask if they want to overwrite
				
				Object[] options = {"Overwrite", "Cancel"};
				
				int option = JOptionPane.showOptionDialog( null, "Files already exist.  Do you want to overwrite them?", "Warning", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
				
								
				// Index 0 is "Overwrite". "Cancel" (1) and closing the dialog (CLOSED_OPTION, -1)
				// both stop the upload before any file is sent.
				if(option!=0)
				{
					addUpdate("Stopping File Upload.");
        			ftp.disconnect();
					addUpdate("Connection closed.");
					return;  // Don't upload anything
				}
				
			}
			// This lists the folder chosen by FIND, not the dir argument. Each top-level entry
			// goes to storeFile with the same remote prefix.
			File[] files = folder.listFiles();
			for(int i=0; i < files.length;i++) {
				storeFile(remote, files[i]);
			}
			
			if(uploadFailed>0)
			{
				// The remote label is replaced with the failure count, for example "3 Files Failed
				// to Upload. REVIEW DETAILS.", and turned red. It stays that way for later runs.
				remoteDir.setText(uploadFailed + " Files Failed to Upload. REVIEW DETAILS.");
				remoteDir.setForeground(Color.red);
			}
			
        	ftp.disconnect();
			addUpdate("Connection closed.");
        	if (!FTPReply.isPositiveCompletion(reply)) {
          		ftp.disconnect();
          		addUpdate("FTP server refused connection.");
        	}
		} catch(IOException e) {
			// Covers I/O failures from connect, login, directory, listing and disconnect calls. A
			// still-open connection is closed quietly.
			addUpdate("Could not connect to server.");
			if (ftp.isConnected()) {
        		try {
          			ftp.disconnect();
		        } catch (IOException f) {
          			// do nothing
        		}
      		}
      		e.printStackTrace();
		} catch(Exception e) {
			// Other runtime failures, such as a null listing, are written into the log as the
			// exception text.
			addUpdate(e.toString());
			
			if (ftp.isConnected()) {
        		try {
          			ftp.disconnect();
		        } catch (IOException f) {
          			// do nothing
        		}
      		}
      		e.printStackTrace();
			
		}
	}

	//store the file on the server
	public void storeFile(String path, File file) {
		// Directories are recreated remotely and walked depth-first. For path "/r/" and folder
		// "img" holding "x.png", the code makes "/r/img" and then stores "/r/img/x.png".
		if(file.isDirectory()) {
			try {
				File[] files = file.listFiles();
				ftp.makeDirectory(path + file.getName());
				for(int i=0;i < files.length;i++)
					storeFile(path+file.getName()+"/", files[i]);
			}
			catch(IOException e) {
				// A failed directory step is only printed. It does not add to uploadFailed, and
				// the rest of that folder is skipped.
				e.printStackTrace();
			}
		} else {
			FileInputStream fis = null;
			try {

				fis = new FileInputStream(file);
				addUpdate("Sending " + file.getName());
				// Binary mode sends the bytes unchanged, so non-text files are not altered by
				// line-ending conversion.
				ftp.setFileType(ftp.BINARY_FILE_TYPE);
				ftp.storeFile(path + file.getName(),fis);

				// Error with upload
				if(ftp.getReplyCode()!=FTPReply.CLOSING_DATA_CONNECTION)
				{
					// Retry the upload from the start of the file
					addUpdate("Send Failed... Retrying...");
					fis.close();
					fis = new FileInputStream(file);
					ftp.storeFile(path + file.getName(),fis);
					addUpdate(ftp.getReplyString());
					
					// A second non-226 reply marks the file as failed and moves on to the next
					// entry.
					if(ftp.getReplyCode()!=FTPReply.CLOSING_DATA_CONNECTION)
					{
						addUpdate("ERROR:  UNABLE TO UPLOAD FILE(" + file.getName() + ")" );
						uploadFailed+=1;
					}
				} else {
					addUpdate(ftp.getReplyString());
				}
				fis.close();
			} catch(Exception e) {
				e.printStackTrace();
				addUpdate("ERROR:  UNABLE TO UPLOAD FILE(" + file.getName() + ")" );
				uploadFailed+=1;
				try {
					if(fis != null) fis.close();
				} catch(IOException f) {
				}
			}
		}
	}
	
  private String folderPath = "";
  private java.awt.Panel optionsPanel, statusPanel;
  private java.awt.Button findButton, uploadButton;
  /**
   * Static and shared across instances, so it is reachable from the static message method. Each
   * initComponents call replaces it with the newest panel's label.
   */
  private static java.awt.Label statusLabel;
  private static java.awt.Label localDir;
  private java.awt.Label remoteLabel, remoteDir;
  private java.awt.TextArea text;
  //GEN-END:variables
  
}
