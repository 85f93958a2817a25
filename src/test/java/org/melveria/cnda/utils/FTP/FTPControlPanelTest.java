/*
 * Tests the FTP upload panel end to end against an embedded Apache FtpServer that is started once
 * for the class and whose root is a class-wide temporary folder, while each test builds its local
 * files in a fresh per-test folder. Tests call the panel's handlers or uploadFiles directly, then
 * check the bytes that reached the server root and the text in the panel's TextArea log and
 * Labels. A panel call that opens a modal dialog runs on its own thread through answer(), and the
 * test thread clicks the dialog. The server address is passed in the ftp.server system property,
 * which one test changes and then restores.
 */
package org.melveria.cnda.utils.FTP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FTPControlPanelTest {

  /**
   * Shared by every test, so remote folders such as test, full and broken persist until the class
   * ends.
   */
  @ClassRule public static TemporaryFolder root = new TemporaryFolder();
  @Rule public TemporaryFolder local = new TemporaryFolder();
  private static FtpServer server;

  // A real FTP server on 127.0.0.1 port 21, with the user the panel logs in as (from the settings); its root holds home/ftpuser/.
  @BeforeClass public static void startServer() throws Exception {
    new File(root.getRoot(), "home/ftpuser").mkdirs();
    BaseUser user = new BaseUser();
    user.setName("ftpuser");
    user.setPassword("test-password");
    // The home directory is the temporary root itself, so the remote path /home/ftpuser/x/ maps to
    // root/home/ftpuser/x on disk.
    user.setHomeDirectory(root.getRoot().getPath());
    // Without write permission the server would refuse every store and directory creation.
    user.setAuthorities(Collections.singletonList(new WritePermission()));
    FtpServerFactory factory = new FtpServerFactory();
    factory.getUserManager().save(user);
    ListenerFactory listener = new ListenerFactory();
    listener.setServerAddress("127.0.0.1");
    factory.addListener("default", listener.createListener());
    server = factory.createServer();
    server.start();
    System.setProperty("ftp.server", "localhost");
    System.setProperty("ftp.user", "ftpuser");
    System.setProperty("ftp.password", "test-password");
  }

  @AfterClass public static void stopServer() {
    server.stop();
  }

  @Test public void findAndUploadSendsFolderWithSubfolders() throws Exception {
    File folder = local.newFolder("pics");
    Files.write(new File(folder, "a.txt").toPath(), "first".getBytes());
    new File(folder, "sub").mkdir();
    // The bytes 255, 13 and 10 fail the comparison below if the transfer alters bytes or converts
    // CR LF line endings, as an ASCII-mode transfer would.
    Files.write(new File(folder, "sub/b.bin").toPath(), new byte[] {0, 1, 2, (byte) 255, 13, 10});
    FTPControlPanel panel = (FTPControlPanel) new FTPApp().f.getComponent(0);

    // The chooser selects the local folder and approves it, which closes the dialog and lets the
    // handler return.
    answer(() -> panel.findButtonMouseClicked(null), JFileChooser.class, chooser -> {
      chooser.setSelectedFile(folder);
      chooser.approveSelection();
    });
    panel.uploadButtonMouseClicked(null);

    // Both checks expect the sub folder to be recreated on the server, with each file's bytes
    // unchanged.
    File remote = new File(root.getRoot(), "home/ftpuser/test");
    assertArrayEquals("first".getBytes(), Files.readAllBytes(new File(remote, "a.txt").toPath()));
    assertArrayEquals(new byte[] {0, 1, 2, (byte) 255, 13, 10}, Files.readAllBytes(new File(remote, "sub/b.bin").toPath()));
    String log = find(panel, TextArea.class).get(0).getText();
    assertTrue(log, log.contains("Sending a.txt") && log.contains("Sending b.bin"));
  }

  // Cancel, or closing the prompt without an answer.
  @Test public void cancelAtOverwritePromptSendsNothing() throws Exception {
    // The three files already on the server are what lead the panel to ask before overwriting.
    File remote = new File(root.getRoot(), "home/ftpuser/full");
    remote.mkdir();
    for (String name : new String[] {"1", "2", "3"})
      new File(remote, name).createNewFile();
    File folder = local.newFolder();
    new File(folder, "new.txt").createNewFile();
    // Setting a value on a JOptionPane hides the dialog it sits in, and the dialog then returns
    // "Cancel".
    Consumer<JOptionPane> cancel = pane -> pane.setValue("Cancel");
    Consumer<JOptionPane> close = pane -> {
      // A window-closing event makes the dialog return with no chosen option.
      Window dialog = SwingUtilities.getWindowAncestor(pane);
      dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
    };
    for (Consumer<JOptionPane> answer : Arrays.asList(cancel, close)) {
      // Each answer gets a new panel, so each assertion reads only that run's log.
      FTPControlPanel panel = new FTPControlPanel(null, "/home/ftpuser/full/");
      panel.folder = folder;

      answer(() -> panel.uploadFiles(folder, "/home/ftpuser/full/"), JOptionPane.class, answer);

      assertTrue(find(panel, TextArea.class).get(0).getText().contains("Stopping File Upload."));
      assertFalse(new File(remote, "new.txt").exists());
    }
  }

  // An unreadable file, and one the server refuses to store: both counted, and the program goes on.
  @Test public void failedFilesAreCountedAndLogged() throws Exception {
    File folder = local.newFolder();
    // The link shows up in the folder listing but cannot be opened because its target does not
    // exist, and creating it needs a platform that allows symbolic links.
    Files.createSymbolicLink(new File(folder, "gone.txt").toPath(), new File(folder, "missing").toPath());
    new File(folder, "taken.txt").createNewFile();
    // A directory named taken.txt on the server makes storing a file of that name fail, so this
    // file and gone.txt give the count of 2.
    new File(root.getRoot(), "home/ftpuser/broken/taken.txt").mkdirs();
    FTPControlPanel panel = new FTPControlPanel(null, "/home/ftpuser/broken/");
    panel.folder = folder;

    panel.uploadFiles(folder, "/home/ftpuser/broken/");

    assertTrue(labelTexts(panel).contains("2 Files Failed to Upload. REVIEW DETAILS."));
    String log = find(panel, TextArea.class).get(0).getText();
    // The missing "refused connection" text shows the failures were logged per file and not as a
    // lost connection.
    assertTrue(log, log.contains("ERROR:  UNABLE TO UPLOAD FILE(taken.txt)") && !log.contains("refused connection"));
  }

  // Nothing listens on 127.0.0.2: the server is bound to 127.0.0.1 alone.
  @Test public void unreachableServerIsLogged() throws Exception {
    FTPControlPanel panel = new FTPControlPanel(null, "/home/ftpuser/test/");
    panel.folder = local.newFolder();
    // The property is changed after the panel is built, so the test relies on uploadFiles reading
    // it when it connects.
    System.setProperty("ftp.server", "127.0.0.2");
    try {
      panel.uploadFiles(panel.folder, "/home/ftpuser/test/");
    } finally {
      // The address is restored even if the upload throws, so later tests still reach the server.
      System.setProperty("ftp.server", "localhost");
    }

    assertTrue(find(panel, TextArea.class).get(0).getText().contains("Could not connect to server."));
  }

  @Test public void appletShowsDestAndSendsStatusToItsHost() throws Exception {
    List<String> status = new ArrayList<>();
    // Every context call is recorded by its first argument as a String, which fits showStatus.
    AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {AppletContext.class}, (proxy, method, args) -> status.add((String) args[0]));
    AppletStub stub = (AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AppletStub.class},
        (proxy, method, args) -> method.getName().equals("getParameter") ? "/home/ftpuser/site/" : context);
    FTPApplet applet = new FTPApplet();
    applet.setStub(stub);

    applet.init();

    assertTrue(labelTexts(applet).contains("/home/ftpuser/site/"));
    // init must call showStatus exactly once, with empty text.
    assertEquals(Collections.singletonList(""), status);
  }

  @Test public void setMessageShowsInStatusLabel() {
    FTPControlPanel panel = new FTPControlPanel();
    panel.setMessage("Ready to upload");
    assertTrue(labelTexts(panel).contains("Ready to upload"));
  }

  /**
   * Depth-first in component order, so get(0) is the first matching component in the tree.
   */
  private static <T> List<T> find(Container container, Class<T> type) {
    List<T> found = new ArrayList<>();
    for (Component c : container.getComponents()) {
      if (type.isInstance(c))
        found.add(type.cast(c));
      if (c instanceof Container)
        found.addAll(find((Container) c, type));
    }
    return found;
  }

  private static List<String> labelTexts(Container container) {
    List<String> texts = new ArrayList<>();
    for (Label label : find(container, Label.class))
      texts.add(label.getText());
    return texts;
  }

  // Runs the job on its own thread and answers the dialog it opens, through the dialog's component of the given type,
  // once the job waits in the dialog's modal loop: a modal dialog hidden before that never lets its caller go on.
  private static <T> void answer(Runnable job, Class<T> type, Consumer<T> answer) throws Exception {
    Thread thread = new Thread(job);
    thread.start();
    List<T> found = new ArrayList<>();
    // The loop polls every 50 ms, up to 200 times (10 seconds), until a showing window holds the
    // component and the job thread is parked inside java.awt.WaitDispatchSupport.
    for (int i = 0; i < 200 && (found.isEmpty() || thread.getState() != Thread.State.WAITING || Arrays.stream(thread.getStackTrace())
        .noneMatch(frame -> frame.getClassName().equals("java.awt.WaitDispatchSupport"))); i++) {
      Thread.sleep(50);
      found.clear();
      for (Window window : Window.getWindows())
        if (window.isShowing())
          found.addAll(find(window, type));
    }
    assertFalse("no dialog opened", found.isEmpty());
    // The answer runs on the event dispatch thread, where AWT and Swing components are meant to be
    // used.
    EventQueue.invokeAndWait(() -> answer.accept(found.get(0)));
    // The job gets up to 30 seconds to finish after the dialog closes, and the test fails if the
    // thread is still alive.
    thread.join(30000);
    assertFalse(thread.isAlive());
  }
}
