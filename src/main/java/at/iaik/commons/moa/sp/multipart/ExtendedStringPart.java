/*
 * Writes a string part in the same header sequence as the parent class, but it emits a Content-Id
 * header where the parent would put Content-Disposition.
 */
package at.iaik.commons.moa.sp.multipart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.util.EncodingUtil;

/**
 * A string part of a multipart/related request, identified by a <code>Content-Id</code> header
 * instead of a <code>Content-Disposition</code> (the string twin of {@link ExtendedFilePart}).
 */
public class ExtendedStringPart extends StringPart {
    private String contentId;

    public ExtendedStringPart(String name, String value, String charset) {
        super(name, value, charset);
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    /**
     * The Content-Id value is written in ASCII right after the header name from ExtendedFilePart,
     * so the content id must be set before send or length is called.
     */
    protected void sendContentIDHeader(OutputStream out) throws IOException {
        out.write(ExtendedFilePart.CONTENT_ID_BYTES);
        out.write(EncodingUtil.getAsciiBytes(getContentId()));
    }

    public void send(OutputStream out) throws IOException {
        sendStart(out);
        sendContentIDHeader(out);
        sendContentTypeHeader(out);
        sendTransferEncodingHeader(out);
        sendEndOfHeader(out);
        sendData(out);
        sendEnd(out);
    }

    /**
     * Repeats every header step of send, but into a buffer, and then adds the data length, so a
     * header added to or removed from send must be changed here too, or the reported length no
     * longer matches the bytes sent.
     */
    public long length() throws IOException {
        ByteArrayOutputStream overhead = new ByteArrayOutputStream();
        sendStart(overhead);
        sendContentIDHeader(overhead);
        sendContentTypeHeader(overhead);
        sendTransferEncodingHeader(overhead);
        sendEndOfHeader(overhead);
        sendEnd(overhead);
        return overhead.size() + lengthOfData();
    }
}
