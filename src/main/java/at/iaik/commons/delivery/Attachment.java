package at.iaik.commons.delivery;

import at.iaik.commons.data.DataPackage;
import at.iaik.commons.data.InvalidDataException;
import at.iaik.commons.util.MiscUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * Data with a filename.
 */
public class Attachment extends DataPackage implements Cloneable {
    // FIELDS ------------------------------------------------------------------

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The filename of the data.
     */
    private String fileName;
    
    
    /**
     * Get the filename of the data.
     * 
     * @return The filename of the data.
     */
    public String getFileName() {
        return this.fileName;
    }

    /**
     * Set the filename of the data.
     * 
     * @param fileName The new filename for the data.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Data validation.
     * 
     * @throws InvalidDataException If the data is invalid.
     * 
     */
    public void validateData() throws InvalidDataException
    {
        // Base checks run first, so their error wins over a missing file name.
        super.validateData();

        // Validate file name.
        if (MiscUtil.isEmpty(this.fileName))
        {
            throw (new InvalidDataException("File name has to be set."));
        }
    }

    /**
     * Create a new Attachment.
     * 
     * @param fileName
     *            The filename of the data part.
     * @param dataPackage
     *            The DataPackage for the Attachment
     */
    public Attachment(String fileName, DataPackage dataPackage) {
        // The file name is set only after the data-package constructor has copied mime type and
        // data.
        this(dataPackage);
        this.fileName = fileName;
    }
    
    /**
     * Create a new Attachment.
     * 
     * @param dataPackage
     *            The DataPackage for the Attachment.
     */
    public Attachment(DataPackage dataPackage) {
        // dataPackage must not be null, because its getters are called here. Mime type and data
        // are taken by reference, not copied.
        super(dataPackage.getMimeType(), dataPackage.getData());
    }

    /**
     * Create a new Attachment.
     * 
     * @param fileName
     *            The filename of the data part.
     * @param mimeType
     *            The mime type of the data part.
     * @param data
     *            The data.
     */
    public Attachment(String fileName, String mimeType, byte[] data) {
        super(mimeType, data);
        this.fileName = fileName;
    }

    /**
     * Create a new empty Attachment.
     */
    public Attachment() {
        // Mime type and data keep whatever the DataPackage no-arg constructor sets. clone relies
        // on this constructor.
        this.fileName = null;
    }

    /**
     * Send the data to the browser as download.
     * 
     * @param response
     *            The response to which to send the data.
     * @throws IOException
     *             If there is a problem writing the response.
     */
    public void sendToBrowserAsDownload(HttpServletResponse response) throws IOException {
        // Without a file name no Content-Disposition header is sent. Headers must be set before
        // the body is written, so this comes first.
        if(MiscUtil.isNotEmpty(this.getFileName())){
            response.setHeader("Content-Disposition", "attachment; filename=\"" + this.fileName + "\"");
        }
        super.sendAsResponse(response);
    }

    /**
     * Stringification for debugging and logging.
     * 
     * @return A stringified representation of this.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer(super.toString());
        buffer.append(", fileName=").append(this.fileName);
        return buffer.toString();
    }

    /**
     * Cloning.
     * 
     * @return Deep clone of this object.
     */
    public synchronized Object clone() {
        // Builds a fresh instance instead of calling super.clone. This way the data array is
        // copied and changes to the clone never reach this object. Null fields stay null.
        Attachment att = new Attachment();
        if (super.getData() != null) {
            byte[] clonedData = new byte[super.getData().length];
            System.arraycopy(super.getData(), 0, clonedData, 0, super.getData().length);
            att.setData(clonedData);
        }
        if (super.getMimeType() != null) {
            att.setMimeType(new String(super.getMimeType()));
        }
        if (this.fileName != null) {
            att.setFileName(new String(this.fileName));
        }
        return (att);
    }

    /**
     * Check if Attachment is empty.
     * 
     * @return <code>true</code> if this is empty, <code>false</code> else.
     */
    public boolean isEmpty() {
        // An attachment with data but no file name still counts as empty.
        return super.isEmpty() || MiscUtil.isEmpty(this.fileName);
    }
}
