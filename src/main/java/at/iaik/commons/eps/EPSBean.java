/*
 * Holds an EPS handler URL, a payment token and an HMAC hex string, each set and read through
 * plain accessors with no checks on the values.
 */
package at.iaik.commons.eps;

public class EPSBean {
    private String paymenttoken;
    private String hmacHex;
    private String eps2HandlerUrl;

    public String getEps2HandlerUrl() {
        return eps2HandlerUrl;
    }

    public void setEps2HandlerUrl(String eps2HandlerUrl) {
        this.eps2HandlerUrl = eps2HandlerUrl;
    }

    /**
     * Returns the same value as getHmacHex, under the hmac_hex spelling that the confirmation
     * servlet also uses as a field name.
     */
    public String getHmac_hex() {
        return getHmacHex();
    }

    public String getHmacHex() {
        return hmacHex;
    }

    public void setHmacHex(String hmacHex) {
        this.hmacHex = hmacHex;
    }

    public String getPaymenttoken() {
        return paymenttoken;
    }

    public void setPaymenttoken(String paymenttoken) {
        this.paymenttoken = paymenttoken;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("eps2HandlerUrl=").append(eps2HandlerUrl);
        buffer.append("hmac_hex=").append(hmacHex);
        buffer.append("paymenttoken=").append(paymenttoken);
        return buffer.toString();
    }
}
