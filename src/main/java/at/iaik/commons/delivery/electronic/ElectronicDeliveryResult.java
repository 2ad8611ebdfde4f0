/*
 * Holds the outcome of one electronic delivery: a DeliveryStatus plus an optional DOM element
 * carrying notification data, both set through the two-argument constructor or the setters.
 * serializeNotificationData turns that element into bytes through XMLUtil for storage or transfer.
 */
package at.iaik.commons.delivery.electronic;

import at.iaik.commons.delivery.DeliveryStatus;
import at.iaik.commons.util.XMLUtil;

import org.w3c.dom.Element;

/**
 * Represents a deliver status for an electronic delivery.
 */
public class ElectronicDeliveryResult {

    // FIELDS ------------------------------------------------------------------
    private DeliveryStatus deliveryStatus = null;
    /**
     * Stays null until a caller supplies notification data, and serialization checks for that
     * case.
     */
    private Element notificationData = null;

    public DeliveryStatus getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(DeliveryStatus deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public Element getNotificationData() {
        return notificationData;
    }

    public void setNotificationData(Element notificationData) {
        this.notificationData = notificationData;
    }

    /**
     * Either argument may be null; the values are stored as given.
     */
    public ElectronicDeliveryResult(DeliveryStatus deliveryStatus, Element notificationData) {
        this();

        this.deliveryStatus = deliveryStatus;
        this.notificationData = notificationData;
    }

    public ElectronicDeliveryResult() {
    }

    /**
     * Serializes the Notification data XML document.
     * 
     * @return Serialized Notification data XML document or <code>null</code> if
     *         this.notificationData is <code>null</code>.
     */
    public byte[] serializeNotificationData() {
        byte[] result = null;
        // With no element set, result keeps its initial null, so callers get null rather than an
        // empty array and must check for it.
        if (this.notificationData != null) {
            result = XMLUtil.toByteArray(this.notificationData);
        }

        return (result);
    }
}
