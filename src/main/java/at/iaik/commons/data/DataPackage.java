package at.iaik.commons.data;

import at.iaik.commons.util.MiscUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * This class is used to contain an arbitrary data package.
 */
public class DataPackage implements Serializable, ValidData, Cloneable, Empty
{
    /** Default serial version UID */
    private static final long serialVersionUID = 1L;
    
    /** Mime type of the contained data */
    private String mimeType = null;
    
    /** Binary data */
    private byte[] data = null;

    /**
     * Returns the data package as byte array (i.e., the contained binary data)
     * 
     * @return the data package as byte array if available, {@code null} otherwise.
     */
    public byte[] getData()
    {
        return data;
    }

    /**
     * Sets the data of the data package as byte array. This is to be considered as writing the contained binary data.
     * 
     * @param data
     *          the data package as byte array
     */
    public void setData(byte[] data)
    {
        // The array is stored by reference, not copied, so later changes by the caller show
        // through. clone() is the way to get an independent copy.
        this.data = data;
    }

    /**
     * Returns the mime type of the contained data.
     * 
     * @return the mime type of the contained data if available, {@code null} otherwise.
     */
    public String getMimeType()
    {
        return mimeType;
    }

    /**
     * Sets the mime type of the contained data.
     * 
     * @param mimeType
     *          the mime type of the contained data
     */
    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }
    
    /**
     * Creates a data package containing the given mime type and data.
     * 
     * @param mimeType
     *          valid mime type
     * @param fileData
     *          binary data to transfer
     */
    public DataPackage(String mimeType, byte[] fileData)
    {
        // Fields are assigned without checks, so either may be null. sendAsResponse() turns that
        // into an error status, and validateData() rejects it.
        this();
        this.mimeType = mimeType;
        data = fileData;
    }
    
    /**
     * Creates an empty data package.
     */
    public DataPackage()
    {
        super();
    }
    
    /**
     * Sends the data of this data package to the given HttpServletResponse.
     * 
     * @param response
     *          HttpServletResponse
     * 
     * @throws IOException
     *          if an I/O error occurs during sending
     */
    public void sendToBrowser(HttpServletResponse response) throws IOException
    {
        // Same behaviour as sendAsResponse(): an error status or the full body.
        sendAsResponse(response);
    }
    
    /**
     * Sends the data of this data package as response to the given HttpServletResponse.
     * 
     * @param response
     *          HttpServletResponse
     * 
     * @throws IOException
     *          if an I/O error occurs during send
     */
    public void sendAsResponse(HttpServletResponse response) throws IOException
    {
        // A missing mime type yields status 500, and a missing or zero-length array yields 404.
        // The mime check runs first, so a package with neither gets 500.
        if (MiscUtil.isEmpty(getMimeType()))
        {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } else {
            if (getData() == null || getData().length == 0)
            {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            } else {
                // Headers are set before any body bytes, since they cannot change once the output
                // is committed.
                response.setContentType(getMimeType());
                response.setContentLength(getData().length);
                response.setHeader("Cache-Control", "max-age=0");
                // One millisecond after the epoch, so the content counts as already expired.
                response.setDateHeader("Expires", 1L);
                response.setHeader("Pragma", "");
                InputStream is = new ByteArrayInputStream(getData());
                // Copies in 1024-byte chunks. For example, 2500 bytes are written as 1024, 1024
                // and 452.
                final int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];
                int len = -1;
                while ((len = is.read(buffer)) != -1)
                {
                    response.getOutputStream().write(buffer, 0, len);
                }        
                response.getOutputStream().flush();
            }            
        }
    }

    @Override
    public void validateData() throws InvalidDataException
    {
        if (MiscUtil.isEmpty(mimeType))
        {
            throw new InvalidDataException("Mime type has to be set.");
        }
        if (MiscUtil.isEmpty(data))
        {
            throw new InvalidDataException("Data has to be set.");
        }
    }
    
    @Override
    public String toString()
    {
        ToStringBuilder tos = new ToStringBuilder(this);
        tos.append("data", (data != null) ? "<present> (" + data.length + " bytes)" : "<not present>");
        if (mimeType != null)
        {
            tos.append("mimeType", mimeType);
        }
        return tos.toString();
    }

    @Override
    public synchronized Object clone()
    {
        // Builds a fresh DataPackage rather than calling super.clone(), so the copy is always a
        // plain DataPackage. The byte array is copied, so neither side sees the other's writes.
        DataPackage dp = new DataPackage();
        if (data != null)
        {
            byte[] clonedData = new byte[data.length];
            System.arraycopy(data, 0, clonedData, 0, data.length);
            dp.setData(clonedData);
        }
        if (mimeType != null)
        {
            dp.setMimeType(new String(mimeType));
        }
        return dp;
    }

    @Override
    public boolean isEmpty()
    {
        // Only the data decides. A package with a mime type but no bytes still counts as empty.
        return MiscUtil.isEmpty(data);
    }   
}
