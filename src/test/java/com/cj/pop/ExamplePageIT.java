/*
 * Runs the example JSP page end to end against a live GreenMail POP3 server, posting the
 * connection form over HTTP. Each test starts fresh servers on free ports, delivers the same two
 * letters and stops both servers afterwards. The page's answers are checked against the letters
 * sent: the subject and sender text, the letter count, each saved attachment's bytes, and the
 * errors for bad input. The page writes its per-request mailbox folders into Jetty's temp
 * directory, which the tests inspect.
 */
package com.cj.pop;

import static org.junit.Assert.*;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import java.io.File;
import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * example/index.jsp in Jetty with JSP, the packaged jar on the webapp's class path, against a POP3
 * server on free ports holding a text letter and a letter with two attachments.
 */
public class ExamplePageIT {
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private GreenMail mail;
  private Server server;
  private File temp;
  private String url;
  /**
   * The cookie manager sends back whatever cookies the server set, so successive posts in one test
   * share a server session.
   */
  private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
  /**
   * Sizes 1000 and 301 are both one more than a multiple of three, so each base64 body ends in
   * "==". The 1000 bytes become 1336 characters, which the MIME encoder splits into 18 lines of at
   * most 76.
   */
  private final byte[][] originals = {new byte[1000], new byte[301]};

  @Before public void start() throws Exception {
    // Dynamic ports avoid clashes with other tests; SMTP is needed for sendTextEmail and POP3 is
    // what the page reads.
    mail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_POP3));
    mail.start();
    GreenMailUser guest = mail.setUser("guest@localhost", "guest", "guest");
    // The angle brackets and ampersand in the subject let the test check HTML escaping in the
    // page's table.
    GreenMailUtil.sendTextEmail("guest@localhost", "Ann <ann@example.org>", "Hi <you> & co",
        "Hello there", mail.getSmtp().getServerSetup());
    // As common mailers write it: a blank line before each boundary, the closing one last.
    StringBuilder letter = new StringBuilder("From: bob@example.org\r\nSubject: Files\r\n"
        + "Content-Type: multipart/mixed; boundary=\"b1\"\r\n\r\n--b1\r\nContent-Type: text/plain\r\n\r\nSee attached\r\n\r\n");
    // Fixed seeds make the attachment bytes the same on every run, so failures repeat.
    new Random(7).nextBytes(originals[0]);
    new Random(8).nextBytes(originals[1]);
    for (int i = 0; i < originals.length; i++)
      letter.append("--b1\r\nContent-Type: application/octet-stream\r\nContent-Transfer-Encoding: base64\r\n"
          + "Content-Disposition: attachment; filename=\"f" + i + ".bin\"\r\n\r\n"
          + Base64.getMimeEncoder().encodeToString(originals[i]) + "\r\n\r\n");
    // The closing boundary goes last, after the blank line that ends the final attachment.
    guest.deliver(GreenMailUtil.newMimeMessage(letter.append("--b1--\r\n").toString()));

    // Port 0 lets the system choose a free port, which is read back from the connector below.
    server = new Server(new InetSocketAddress("127.0.0.1", 0));
    // Annotation scanning must run before the jetty-web configuration so the JSP support's
    // container initializers are found.
    Configuration.ClassList.setServerDefault(server).addBefore(
        "org.eclipse.jetty.webapp.JettyWebXmlConfiguration", "org.eclipse.jetty.annotations.AnnotationConfiguration");
    WebAppContext app = new WebAppContext("example", "/");
    // Adds the jar or class folder holding POPreader, so the page can load the library's classes.
    app.setExtraClasspath(POPreader.class.getProtectionDomain().getCodeSource().getLocation().getPath());
    // The temp directory is kept so the tests can look for the mailbox folders the page creates
    // there.
    app.setTempDirectory(temp = folder.newFolder());
    server.setHandler(app);
    server.start();
    url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
  }

  @After public void stop() throws Exception {
    server.stop();
    mail.stop();
  }

  /**
   * Every post carries the POP3 host, port and login; each test adds only the read, field and
   * delete fields.
   */
  private HttpResponse<String> post(String form) throws Exception {
    return client.send(HttpRequest.newBuilder(URI.create(url))
        .header("Content-Type", "application/x-www-form-urlencoded")
        .POST(HttpRequest.BodyPublishers.ofString("host=localhost&port=" + mail.getPop3().getPort()
            + "&user=guest&password=guest&" + form)).build(), HttpResponse.BodyHandlers.ofString());
  }

  private File[] mailboxFolders() {
    // Only entries named entirely by digits count as mailbox folders, which skips the rest of
    // Jetty's temp content.
    return temp.listFiles((dir, name) -> name.matches("\\d+"));
  }

  @Test public void listsReadsAndDeletesLetters() throws Exception {
    String page = post("read=1&field=BODY&delete=").body();
    assertTrue(page, page.contains("Letters: 2"));
    assertTrue(page, page.contains("<td>Hi &lt;you&gt; &amp; co</td>"));
    assertTrue(page, page.contains("<td>ann@example.org</td>"));
    assertTrue(page, page.contains("Hello there"));
    File[] first = mailboxFolders();
    assertEquals(1, first.length);

    // Letter 1 is deleted in this request, yet the count is still 2, since the deletion takes
    // effect only when the session closes.
    assertTrue(post("read=&field=BODY&delete=1").body().contains("Letters: 2"));
    assertFalse("Holder removes the first request's folder", first[0].exists());
    // A new request opens a new session, which now sees only the multipart letter.
    page = post("read=&field=BODY&delete=").body();
    assertTrue(page, page.contains("Letters: 1"));
    assertTrue(page, page.contains("<td>Files</td>"));
  }

  @Test public void savesEachAttachment() throws Exception {
    // Captures the reported file name, byte count and saved path for each attachment listed.
    Matcher m = Pattern.compile("Attachment (\\S+), (\\d+) bytes, saved as (\\S+)</li>")
        .matcher(post("read=2&field=SUBJECT&delete=").body());
    for (int i = 0; i < originals.length; i++) {
      assertTrue("attachment " + i, m.find());
      assertEquals("f" + i + ".bin", m.group(1));
      assertEquals(originals[i].length, Integer.parseInt(m.group(2)));
      // Comparing the saved file with the original bytes proves the base64 decoding and writing
      // end to end.
      assertArrayEquals(originals[i], Files.readAllBytes(Paths.get(m.group(3))));
    }
    // Only the two attachments are reported; the text part of the letter is not listed.
    assertFalse(m.find());
  }

  @Test public void unknownFieldAndLetterPastTheCountFail() throws Exception {
    HttpResponse<String> r = post("read=1&field=CC&delete=");
    assertEquals(500, r.statusCode());
    assertTrue(r.body(), r.body().contains("JspException: Invalid field: CC"));
    // Letter 3 is past the two held, so the page must fail rather than show an empty letter.
    r = post("read=3&field=BODY&delete=");
    assertEquals(500, r.statusCode());
    assertTrue(r.body(), r.body().contains("JspException: Invalid number for letter: 3"));
    // GreenMail serves each POP3 connection in a thread named after its server, until QUIT.
    String session = mail.getPop3().getName() + "<-";
    BooleanSupplier open = () -> Thread.getAllStackTraces().keySet().stream()
        .anyMatch(t -> t.getName().startsWith(session));
    // Waits up to 50 times 100 ms, five seconds in all, for the server's session threads to end.
    for (int i = 0; i < 50 && open.getAsBoolean(); i++)
      Thread.sleep(100);
    assertFalse("the failed pages closed their POP3 sessions", open.getAsBoolean());
  }
}
