/*
 * Drives Mbox against a live GreenMail server holding two letters, checking login, letter count,
 * header reading and deletion.
 */
package com.cj.pop;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Mbox and Letter as a caller uses them, against a real POP3 server on free ports. */
public class MboxTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private GreenMail mail;

  @Before public void start() {
    mail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_POP3));
    mail.start();
    mail.setUser("guest@localhost", "guest", "guest");
    ServerSetup smtp = mail.getSmtp().getServerSetup();
    GreenMailUtil.sendTextEmail("guest@localhost", "Ann Smith <ann@example.org>", "First", "one", smtp);
    GreenMailUtil.sendTextEmail("guest@localhost", "bob@example.org", "Second", "two", smtp);
  }

  @After public void stop() {
    mail.stop();
  }

  /**
   * Only host, port, password and the temporary folder are set before open, and each test uses
   * them as they stand.
   */
  private Mbox mbox(String password) {
    Mbox m = new Mbox();
    m.setHost("127.0.0.1");
    m.setPort(mail.getPop3().getPort());
    m.setPass(password);
    m.setDir(folder.getRoot().getPath());
    return m;
  }

  @Test public void openChecksThePassword() {
    // A wrong password makes open return false rather than throw.
    assertFalse(mbox("wrong").open());
    Mbox m = mbox("guest");
    assertTrue(m.open());
    m.close();
  }

  @Test public void readsSizeAndLetters() {
    Mbox m = mbox("guest");
    assertTrue(m.open());
    assertEquals(2, m.size());
    Letter l = m.getLetter(1);
    assertEquals("ann@example.org", l.getFrom());
    assertEquals("First", l.getSubject());
    // The date is the letter's Date header text, in the form "Mon, 1 Jun 2026 ...".
    assertTrue(l.getDate(), l.getDate().matches("\\w{3}, \\d+ \\w{3} \\d{4} .*"));
    assertEquals("Second", m.getLetter(2).getSubject());
    m.close();
  }

  @Test public void deleteTakesEffectOnClose() {
    Mbox m = mbox("guest");
    m.open();
    // The deletion shows only after close and a fresh open: the count falls to 1 and the former
    // letter 2 is now numbered 1.
    m.delete(1);
    m.close();
    m.open();
    assertEquals(1, m.size());
    assertEquals("Second", m.getLetter(1).getSubject());
    m.close();
  }
}
