/*
 * Extends the httpclient FilePart so that a body part carries a Content-Id header in place of the
 * Content-Disposition header. send writes the part's headers in a fixed order and then its data.
 * length runs the same header writers into a memory buffer, skips the data and adds the data
 * length. The content id is held in a field, and it must be set before either method runs.
 */
package at.iaik.commons.moa.sp.multipart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.PartSource;
import org.apache.commons.httpclient.util.EncodingUtil;

public class ExtendedFilePart extends FilePart {
    protected static final String CONTENT_ID = "Content-Id: ";
    protected static final byte[] CONTENT_ID_BYTES = EncodingUtil
            .getAsciiBytes(CONTENT_ID);
    /**
     * Written exactly as given after "Content-Id: ", so the caller supplies any angle brackets, as
     * MOAMultipartClient does with "<fileupload>".
     */
    private String contentId;

    public ExtendedFilePart(String fieldName, File file, String contentType,
            String charset) throws FileNotFoundException {
        super(fieldName, file, contentType, charset);
    }

    public ExtendedFilePart(String fieldName, File file)
            throws FileNotFoundException {
        super(fieldName, file);
    }

    public ExtendedFilePart(String fieldName, PartSource partSource,
            String contentType, String charset) {
        super(fieldName, partSource, contentType, charset);
    }

    public ExtendedFilePart(String name, PartSource partSource) {
        super(name, partSource);
    }

    public ExtendedFilePart(String fieldName, String fileName, File file,
            String contentType, String charset) throws FileNotFoundException {
        super(fieldName, fileName, file, contentType, charset);
    }

    public ExtendedFilePart(String fieldName, String fileName, File file)
            throws FileNotFoundException {
        super(fieldName, fileName, file);
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    /**
     * Writes no line break of its own, so the header line is closed by whatever the next writer in
     * the sequence emits.
     */
    protected void sendContentIDHeader(OutputStream out) throws IOException {
        out.write(CONTENT_ID_BYTES);
        out.write(EncodingUtil.getAsciiBytes(getContentId()));
    }

    // Writes the part with a Content-Id header in place of the disposition header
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
     * Must call the same header writers in the same order as send, or the reported size will not
     * match the bytes actually written. It returns -1 when the data length is unknown. Otherwise a
     * 120-byte overhead and 1000 bytes of data give 1120.
     */
    public long length() throws IOException {
        if (lengthOfData() < 0)
            return -1L;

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
