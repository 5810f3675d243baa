/*
 * Checks Letter's parsing rules without a server: sender reduction, joining of folded headers,
 * base64 line decoding and the split into MIME parts.
 */
package com.cj.pop;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules Letter rests on: From normalisation, header folding, base64 lines and MIME parts. */
public class LetterTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  private Letter parse(String text) throws Exception {
    File f = folder.newFile();
    // Tests write bare newlines, which are turned into CRLF here to match POP3 line endings.
    Files.write(f.toPath(), text.replace("\n", "\r\n").getBytes("US-ASCII"));
    Letter l = new Letter();
    l.setFile(f.getPath());
    l.parseFile();
    return l;
  }

  /**
   * Sets and reads back the sender alone, so address reduction is tested without parsing a file.
   */
  private String from(String header) {
    Letter l = new Letter();
    l.setFrom(header);
    return l.getFrom();
  }

  @Test public void fromIsReducedToTheAddress() {
    assertEquals("ann@example.org", from("\"Smith, Ann\" <ann@example.org>"));
    assertEquals("bob@example.org", from("bob@example.org (Bob)"));
    assertEquals("undisclosed-recipients", from("undisclosed-recipients"));
    // Text with no angle brackets or parenthesised comment is kept unchanged, even with nothing
    // before the at sign.
    assertEquals("@example.org", from("@example.org"));
  }

  @Test public void foldedHeadersAreJoined() throws Exception {
    // A continuation line starts with a space or tab; the line break is dropped and the leading
    // whitespace kept, so the subject becomes "Hello", a tab, "world".
    Letter l = parse("From: Ann Smith\n <ann@example.org>\nSubject: Hello\n\tworld\nDate: Mon, 1 Jun 2026\n\nbody\n");
    assertEquals("ann@example.org", l.getFrom());
    assertEquals("Hello\tworld", l.getSubject());
    assertEquals("Mon, 1 Jun 2026", l.getDate());
  }

  @Test public void base64LinesDecodeWithAndWithoutPadding() throws Exception {
    Letter l = new Letter();
    // Bytes come back as ints from 0 to 255, so 0xFF reads as 255 rather than -1; "==" padding
    // leaves 4 bytes from 8 characters.
    assertArrayEquals(new int[] {65, 66, 67, 255}, l.readMime("QUJD/w=="));
    assertArrayEquals(new int[] {65, 66}, l.readMime("QUI="));
    assertArrayEquals(new int[] {65, 66, 67}, l.readMime("QUJD"));
    // An empty line yields null rather than an empty array.
    assertNull(l.readMime(""));
  }

  @Test public void multipartLetterEndingAtItsClosingBoundaryKeepsItsParts() throws Exception {
    // The boundary sits on a folded line; the attachment names come once from Content-Type name=
    // and once from an unquoted Content-Disposition filename=; the last part has no blank line
    // before the closing boundary.
    Letter l = parse("Subject: Files\nContent-Type: multipart/mixed;\n boundary=\"b1\"\n\n"
        + "--b1\nContent-Type: text/plain\n\nSee attached\n\n"
        + "--b1\nContent-Type: application/octet-stream; name=\"a.bin\"\n\nQUJD\n\n"
        + "--b1\nContent-Type: application/pdf\nContent-Disposition: attachment; filename=b.pdf\n\nQUI=\n"
        + "--b1--\n");
    Vector parts = l.getParts();
    assertEquals(3, parts.size());
    MessagePart text = (MessagePart) parts.get(0);
    MessagePart a = (MessagePart) parts.get(1);
    MessagePart b = (MessagePart) parts.get(2);
    assertEquals(0L, text.getType());
    assertEquals(1L, a.getType());
    assertEquals("a.bin", a.getFileName());
    assertEquals(1L, b.getType());
    assertEquals("b.pdf", b.getFileName());
  }
}
