// Stand-in for the applet host (a browser's plug-in or appletviewer), which Java 17 does not have.
// It plays the host and no more: it hands FTPApplet its "dest" parameter (the first argument),
// shows the applet's status line, calls init() and start(), and stop() and destroy() on closing.

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import org.melveria.cnda.utils.FTP.FTPApplet;

@SuppressWarnings("removal")
public class AppletHost implements AppletStub, AppletContext {

  private final String dest;
  private final Label status = new Label();

  AppletHost(String dest) {
    this.dest = dest;
  }

  public static void main(String[] args) {
    final FTPApplet applet = new FTPApplet();
    AppletHost host = new AppletHost(args[0]);
    applet.setStub(host);
    applet.init();
    applet.start();
    Frame frame = new Frame("FTPApplet");
    frame.add(applet, BorderLayout.CENTER);
    frame.add(host.status, BorderLayout.SOUTH);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        applet.stop();
        applet.destroy();
        System.exit(0);
      }
    });
    frame.pack();
    frame.setVisible(true);
  }

  public String getParameter(String name) { return "dest".equals(name) ? dest : null; }
  public AppletContext getAppletContext() { return this; }
  public void showStatus(String text) { status.setText(text); }

  public boolean isActive() { return true; }
  public URL getDocumentBase() { return null; }
  public URL getCodeBase() { return null; }
  public void appletResize(int width, int height) { }
  public AudioClip getAudioClip(URL url) { return null; }
  public Image getImage(URL url) { return null; }
  public Applet getApplet(String name) { return null; }
  public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
  public void showDocument(URL url) { }
  public void showDocument(URL url, String target) { }
  public void setStream(String key, InputStream stream) { }
  public InputStream getStream(String key) { return null; }
  public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
