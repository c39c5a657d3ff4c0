/*
 * Builds a complete multipart/form-data request body in memory when the entity is constructed, and
 * hands the same bytes to every write. The body has two parts: the file's bytes under the form
 * field "attachment", then a field "f" whose value is the text json. One boundary, made of a fixed
 * dash prefix plus the construction time in milliseconds, is shared by the body and the
 * Content-Type header. Because the bytes are cached, the entity reports itself as repeatable, not
 * chunked and not streaming.
 */
package com.esri.core.internal.io.handler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

public class MultipartFileEntity implements HttpEntity {

  File file;
  String contentType;
  final static byte[] boundaryPrefix = "---------------------------".getBytes();
  final byte[] boundary;
  final byte[] body;

  public MultipartFileEntity(File file, String contentType) throws IOException {
    this.file = file;
    this.contentType = contentType;
    // The boundary is fixed here, before buildBody runs, because both buildBody and getContentType
    // read it and must agree.
    this.boundary = Long.toString(System.currentTimeMillis()).getBytes();
    this.body = buildBody();
  }

  /**
   * Each delimiter is "--" + prefix + boundary. The file part comes first with its headers, a
   * blank line, the raw bytes and a CRLF. The "f" part follows, and the closing delimiter ends
   * with "--".
   */
  byte[] buildBody() throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    bos.write('-');
    bos.write('-');
    bos.write(boundaryPrefix);
    bos.write(boundary);

    bos.write('\r');
    bos.write('\n');
    bos.write("Content-Disposition: form-data; name=\"attachment\"; filename=\"".getBytes());
    bos.write(file.getName().getBytes());
    bos.write("\"\r\n".getBytes());
    bos.write("Content-Type: ".getBytes());
    // A null content type falls back to application/octet-stream for the file part.
    bos.write(contentType == null ? "application/octet-stream".getBytes() : contentType.getBytes());
    bos.write('\r');
    bos.write('\n');

    // This second CRLF leaves an empty line, which ends the part's headers. The file bytes begin
    // right after it.
    bos.write('\r');
    bos.write('\n');

    byte[] fileBytes = readFileBytes(file);
    bos.write(fileBytes);

    bos.write('\r');
    bos.write('\n');

    bos.write('-');
    bos.write('-');
    bos.write(boundaryPrefix);
    bos.write(boundary);

    bos.write('\r');
    bos.write('\n');
    bos.write("Content-Disposition: form-data; name=\"f\"\r\n".getBytes());
    bos.write("\r\njson\r\n".getBytes());

    bos.write('-');
    bos.write('-');
    bos.write(boundaryPrefix);
    bos.write(boundary);
    // close final entity
    bos.write('-');
    bos.write('-');

    bos.flush();
    bos.close();

    return bos.toByteArray();
  }

  /**
   * Reads the whole file in 1024-byte chunks. The finally block closes the input stream even when
   * a read throws.
   */
  private static final byte[] readFileBytes(File file) throws IOException {
    FileInputStream fs = null;

    try {
      fs = new FileInputStream(file);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int readCount;
      while ((readCount = fs.read(buffer)) != -1) {
        baos.write(buffer, 0, readCount);
      }
      baos.close();
      return baos.toByteArray();
    } finally {
      if (fs != null) {
        fs.close();
      }
    }
  }

  public boolean isRepeatable() {
    return true;
  }

  public boolean isChunked() {
    return !isRepeatable();
  }

  public long getContentLength() {
    if (body == null) {
      return 0;
    } else {
      return body.length;
    }
  }

  /**
   * The boundary value leaves out the leading "--", which the body writes before every delimiter.
   */
  public Header getContentType() {
    return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + new String(
        boundaryPrefix) + new String(boundary));
  }

  public Header getContentEncoding() {
    return null;
  }

  public InputStream getContent() throws IllegalStateException {
    throw new UnsupportedOperationException("Multipart form entity does not implement #getContent()");
  }

  /**
   * The whole cached body is written in one call. The given stream is then flushed and closed, so
   * the caller cannot write more to it.
   */
  public void writeTo(OutputStream outstream) throws IOException {

    outstream.write(body);
    outstream.flush();
    outstream.close();
  }

  public boolean isStreaming() {
    return !isRepeatable();
  }

  /**
   * isRepeatable always returns true, so isStreaming is false and this method does nothing.
   */
  public void consumeContent() {
    if (isStreaming()) {
      throw new UnsupportedOperationException("Streaming entity does not implement #consumeContent()");
    }
  }
}
