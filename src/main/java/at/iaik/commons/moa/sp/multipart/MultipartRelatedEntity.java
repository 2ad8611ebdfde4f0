/*
 * Keeps the base multipart body but reports a multipart/related Content-Type that names the root
 * part's media type, the start part's Content-Id and the boundary. setContentType and setStartID
 * must both be called before getContentType, because it dereferences both fields.
 */
package at.iaik.commons.moa.sp.multipart;

import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.util.EncodingUtil;

public class MultipartRelatedEntity extends MultipartRequestEntity {
    private static final String MULTIPART_RELATED_CONTENT_TYPE = "multipart/related";
    private String startID;
    /**
     * Media type of the root part, not the header value, which getContentType builds.
     */
    private String contentType;

    public MultipartRelatedEntity(Part[] parts, HttpMethodParams params) {
        super(parts, params);
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getStartID() {
        return startID;
    }

    public void setStartID(String startID) {
        this.startID = startID;
    }

    /**
     * With "text/xml" and "<xmlrequest>", this yields multipart/related; type="text/xml";
     * start="<xmlrequest>"; boundary="<boundary>".
     */
    public String getContentType() {
        StringBuffer buffer = new StringBuffer(MULTIPART_RELATED_CONTENT_TYPE);
        buffer.append("; type=\"");
        buffer.append(EncodingUtil.getAsciiString(this.contentType.getBytes()));
        buffer.append("\"; start=\"");
        buffer.append(EncodingUtil.getAsciiString(getStartID().getBytes()));
        buffer.append("\"; boundary=\"");
        buffer.append(EncodingUtil.getAsciiString(getMultipartBoundary()));
        buffer.append("\"");
        return buffer.toString();
    }
}
