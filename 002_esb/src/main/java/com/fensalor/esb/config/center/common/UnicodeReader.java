/*
 * Wraps the byte stream in a pushback stream that holds four bytes. On the first read, init reads
 * up to four bytes, picks the encoding from the byte order mark and pushes back the bytes past the
 * mark. Every read after that goes through the single InputStreamReader built on the pushback
 * stream.
 */
package com.fensalor.esb.config.center.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
 * 按字节顺序标记（BOM）识别编码的 Reader：流开头有 UTF-8、UTF-16 或 UTF-32 的 BOM 时按其编码读取并跳过 BOM，
 * 没有时按 defaultEncoding 读取（为 null 时用平台默认编码）。
 */
public class UnicodeReader extends Reader {

  private static final int BOM_SIZE = 4;

  private final PushbackInputStream internalIn;

  private final String defaultEncoding;

  private InputStreamReader internalIn2 = null;

  public UnicodeReader(InputStream in, String defaultEncoding) {
    this.internalIn = new PushbackInputStream(in, BOM_SIZE);
    this.defaultEncoding = defaultEncoding;
  }

  /**
   * 第一次读取时读入开头的字节判断编码，未用作 BOM 的字节退回流中。
   */
  protected void init() throws IOException {
    if (internalIn2 != null) {
      return;
    }
    String encoding;
    byte[] bom = new byte[BOM_SIZE];
    int n = 0;
    int r;
    // A single read may return fewer bytes than asked for, so the loop repeats until it has four
    // bytes or reaches end of stream; n ends between 0 and 4.
    while (n < BOM_SIZE && (r = internalIn.read(bom, n, BOM_SIZE - n)) != -1) {
      n += r;
    }
    int unread;
    // The four-byte UTF-32 marks are tested before the two-byte UTF-16 marks because the UTF-32LE
    // mark starts with the same FF FE as UTF-16LE. In the other order, UTF-32LE input would be
    // read as UTF-16LE.
    if (n >= 4 && (bom[0] == (byte) 0x00) && (bom[1] == (byte) 0x00) && (bom[2] == (byte) 0xFE)
        && (bom[3] == (byte) 0xFF)) {
      encoding = "UTF-32BE";
      unread = n - 4;
    } else if (n >= 4 && (bom[0] == (byte) 0xFF) && (bom[1] == (byte) 0xFE) && (bom[2] == (byte) 0x00)
        && (bom[3] == (byte) 0x00)) {
      encoding = "UTF-32LE";
      unread = n - 4;
    } else if (n >= 3 && (bom[0] == (byte) 0xEF) && (bom[1] == (byte) 0xBB) && (bom[2] == (byte) 0xBF)) {
      encoding = "UTF-8";
      unread = n - 3;
    } else if (n >= 2 && (bom[0] == (byte) 0xFE) && (bom[1] == (byte) 0xFF)) {
      encoding = "UTF-16BE";
      unread = n - 2;
    } else if (n >= 2 && (bom[0] == (byte) 0xFF) && (bom[1] == (byte) 0xFE)) {
      encoding = "UTF-16LE";
      unread = n - 2;
    } else {
      encoding = defaultEncoding;
      unread = n;
    }
    if (unread > 0) {
      // Example: a UTF-8 mark followed by 'A' gives n = 4 and unread = 1, so only the byte at
      // index 3 is pushed back and reading starts at 'A'.
      internalIn.unread(bom, n - unread, unread);
    }
    if (encoding == null) {
      internalIn2 = new InputStreamReader(internalIn);
    } else {
      internalIn2 = new InputStreamReader(internalIn, encoding);
    }
  }

  @Override
  public int read(char[] cbuf, int off, int len) throws IOException {
    init();
    return internalIn2.read(cbuf, off, len);
  }

  @Override
  public void close() throws IOException {
    // Before the first read no InputStreamReader exists yet, so the pushback stream is closed
    // directly.
    if (internalIn2 != null) {
      internalIn2.close();
    } else {
      internalIn.close();
    }
  }
}
