/*
 * Buffers bytes written to the stream and logs them as one message on flush or close, at a fixed
 * level through a named Logger.
 */
package com.fensalor.org.apache.log4j;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LogOutputStream extends OutputStream {
  private Logger logger;
  private Level level;
  private ByteArrayOutputStream bout;
  private String encoding;

  public LogOutputStream(String name,Level level) {
  	this(name,level,null);
  } 
  public LogOutputStream(String name,Level level, String enc) {
    logger=Logger.getLogger(name);
    this.level=level;
    bout=new ByteArrayOutputStream();
    encoding=enc;
  }
  /**
   * Bytes are kept only while the level is enabled for the logger's effective level; otherwise
   * they are dropped.
   */
  public void write(int b) throws IOException {
    if(level.isGreaterOrEqual(logger.getEffectiveLevel()))
      bout.write(b);
  }
  public void write(byte[] b) throws IOException {
    if(level.isGreaterOrEqual(logger.getEffectiveLevel()))
      bout.write(b,0,b.length);
  }
  public void write(byte[] b,int off,int len) throws IOException {
    if(level.isGreaterOrEqual(logger.getEffectiveLevel()))
      bout.write(b,off,len);
  }
  public void flush() throws IOException {
    if(!level.isGreaterOrEqual(logger.getEffectiveLevel()))
      return;
    byte[] b=bout.toByteArray();
    // Reset before logging, so each flush emits only bytes written since the last one.
    bout.reset();
    int len=b.length;
    // Trailing line endings are trimmed: "ok\r\n\n" shrinks to "ok", and a buffer of only newlines
    // logs nothing.
    while(len>0&&(b[len-1]=='\n')) {
      len--;
      if(len>0&&(b[len-1]=='\r'))
	len--;
    }
    if(len>0)
      if(encoding==null)
        logger.log(level,new String(b,0,len));
      else
        logger.log(level,new String(b,0,len,encoding));
  }
  public void close() throws IOException {
    flush();
  }
}
