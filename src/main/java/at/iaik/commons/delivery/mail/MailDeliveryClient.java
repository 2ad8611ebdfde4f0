package at.iaik.commons.delivery.mail;

import at.iaik.commons.data.InvalidDataException;
import at.iaik.commons.data.ValidData;
import at.iaik.commons.delivery.Attachment;
import at.iaik.commons.util.DateTimeUtil;
import at.iaik.commons.util.MiscUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

import org.apache.log4j.Logger;

/**
 * Sends mails using MIME. This client can send both simple and more complex
 * mails. It supports plain text mails as well as html mails. Additionally mails
 * can contain attachments. Multiple recipients can be added by using the
 * appropriate <code>addTORecipient</code>,
 * <code>addCCRecipient</code> and <code>addBCCRecipient</code> method.
 *
 */
public class MailDeliveryClient implements ValidData {

  private String xmailer;

  private String subject;
  private String text;
  private String htmlBody;
  private String htmlBodyCharset;
  private SMTPConfiguration smtpConfiguration;
  private MailAddress sender;
  private MailAddress replyTo;
  private ArrayList<Attachment> attachments;
  private Date sentDate;

  private ArrayList<MailAddress> recipientsTO;
  private ArrayList<MailAddress> recipientsCC;
  private ArrayList<MailAddress> recipientsBCC;
  /**
   * Addresses added through addRecipient keep their own type (TO, CC or BCC) instead of being
   * sorted into the three typed lists.
   */
  private ArrayList<MailAddress> recipients;

  private Logger log = Logger.getLogger(getClass());

  public Date getSentDate() {
    return sentDate;
  }

  public void setSentDate(Date sentDate) {
    this.sentDate = sentDate;
  }

  public String getXmailer() {
    return xmailer;
  }

  /**
   * Sets the X-Mailer header field.
   * 
   * @param xmailer
   *          The X-Mailer header field to set.
   */
  public void setXmailer(String xmailer) {
    this.xmailer = xmailer;
  }

  /**
   * Returns the charset of this client's HTML content.
   * 
   * @return the HTML content's charset.
   */
  public String getHtmlBodyCharset() {
    return htmlBodyCharset;
  }

  /**
   * Sets the charset of the HTML content.
   * 
   * @param htmlBodyCharset
   *          Charset of the HTML content.
   */
  public void setHtmlBodyCharset(String htmlBodyCharset) {
    this.htmlBodyCharset = htmlBodyCharset;
  }

  /**
   * Returns this client's HTML content.
   * 
   * @return the HTML content.
   */
  public String getHtmlBody() {
    return htmlBody;
  }

  /**
   * Sets the given HTML content. This will be in UTF-8 encoding unless an
   * HTML charset has been set. Text and html body must not both be set.
   * 
   * @param htmlBody
   *          HTML content.
   */
  public void setHtmlBody(String htmlBody) {
    this.htmlBody = htmlBody;
  }

  /**
   * Returns this client's sender information.
   * 
   * @return the sender information.
   */
  public MailAddress getSender() {
    return sender;
  }

  /**
   * Set information about the sender.
   * 
   * <p>
   * The following example will add the email address john.doe@example.com with
   * the name John Doe.
   * </p>
   * 
   * <pre>
   * client.setSender(new MailAddress(&quot;John Doe&quot;,
   *     &quot;john.doe@example.com&quot;));
   * </pre>
   * 
   * @param sender
   *          Sender information to set.
   */
  public void setSender(MailAddress sender) {
    this.sender = sender;
    // Changes the type of the given address object to FROM, so a MailAddress shared with a
    // recipient list is changed there too. Passing null throws NullPointerException here.
    this.sender.setMailAddressType(MailAddressType.FROM);
  }

  /**
   * Sets the information about where response should go when this mail is
   * replied to. If this is not set, then it defaults to the from field. Setting
   * this bears no relationship to the stated sender of the mail.
   * 
   * @param replyTo
   *          The 'reply to' address to use.
   */
  public void setReplyTo(MailAddress replyTo) {
    this.replyTo = replyTo;
    // As with the sender, the given object's type is overwritten, and null throws
    // NullPointerException.
    this.replyTo.setMailAddressType(MailAddressType.REPLYTO);
  }

  /**
   * Gets the mail's reply to field.
   * 
   * @return the mail's reply-to address.
   */
  public MailAddress getReplyTo() {
    return replyTo;
  }

  /**
   * Gets the configuration used for SMTP delivery.
   * @return SMTP configuration.
   */
  public SMTPConfiguration getSMTPConfiguration() {
    return smtpConfiguration;
  }
  
  /**
   * Set SMTP configuration to use.
   * @param smtpConfiguration Configuration of SMTP server.
   */
  public void setSMTPConfiguration(SMTPConfiguration smtpConfiguration) {
    this.smtpConfiguration = smtpConfiguration;
  }
  
  /**
   * Gets this client's subject.
   * 
   * @return the subject text.
   */
  public String getSubject() {
    return subject;
  }

  /**
   * Set the subject of the mail.
   * 
   * @param subject
   *          Subject text.
   */
  public void setSubject(String subject) {
    this.subject = subject;
  }

  /**
   * Gets this client's text.
   * 
   * @return the text.
   */
  public String getText() {
    return text;
  }

  /**
   * Set the mail body text. This will be in UTF-8 encoding. Text and html
   * body must not both be set.
   * 
   * @param text
   *          Text to set.
   */
  public void setText(String text) {
    this.text = text;
  }

  /**
   * Instantiates a <code>MailDeliveryClient</code>. No recipients and no
   * attachments are added to this mail.
   * 
   */
  public MailDeliveryClient() {
    // All lists start empty and are never null, so validateData and deliver can loop over them
    // without null checks.
    this.attachments = new ArrayList<Attachment>();
    this.recipients = new ArrayList<MailAddress>();
    this.recipientsTO = new ArrayList<MailAddress>();
    this.recipientsCC = new ArrayList<MailAddress>();
    this.recipientsBCC = new ArrayList<MailAddress>();
  }

  /**
   * Adds addresses to the TO field of the message.
   * 
   * @param recipients
   *          An array of MailAddresses of people receiving the message.
   */
  public void addTORecipient(MailAddress... recipients) {
    recipientsTO.addAll(Arrays.asList(recipients));
  }

  /**
   * Adds addresses to the CC field of the message.
   * 
   * @param recipients
   *          An array of MailAddresses of people being copied in on the
   *          message.
   */
  public void addCCRecipient(MailAddress... recipients) {
    recipientsCC.addAll(Arrays.asList(recipients));
  }

  

  /**
   * Adds addresses to the message, using the recipient type given by each
   * {@link MailAddress}.
   * 
   * @param recipients
   *          An array of MailAddresses of people receiving the message.
   */
  public void addRecipient(MailAddress... recipients) {
    this.recipients.addAll(Arrays.asList(recipients));
  }
  
  
  /**
   * Adds addresses to the BCC field of the message.
   * 
   * @param recipients
   *          An array of MailAddresses of people being copied in on the
   *          message.
   */
  public void addBCCRecipient(MailAddress... recipients) {
    recipientsBCC.addAll(Arrays.asList(recipients));
  }

  /**
   * Adds attachments to the e-mail.
   * 
   * @param attachments
   *          Attachments to be added.
   */
  public void addAttachment(Attachment... attachments) {
    this.attachments.addAll(Arrays.asList(attachments));
  }

  /**
   * Validates the data.
   * 
   * @exception InvalidDataException
   *              Thrown in case of invalid data.
   */
  @Override
  public void validateData() throws InvalidDataException {

    if (this.smtpConfiguration == null) {
      // SMTP configuration is missing:
      throw new InvalidDataException("SMTP configuration missing.") ; 
    } else {
      // SMTP configuration is set:
      this.smtpConfiguration.validateData() ;
    } // else
    
    // Any one of the four lists is enough. The generic list counts even though its entries may be
    // of any type.
    if (recipientsBCC.isEmpty() && recipientsTO.isEmpty() && recipientsCC.isEmpty() && recipients.isEmpty()) {
      throw new InvalidDataException("There has to be at least one recipient.");
    } // if

    for (MailAddress recipient : recipientsBCC) {
      recipient.validateData();
    } // for
    
    for (MailAddress recipient : recipientsCC) {
      recipient.validateData();
    } // for
    
    for (MailAddress recipient : recipientsTO) {
      recipient.validateData();
    } // for
    
    for(MailAddress recipient : recipients) {
      recipient.validateData();
    }

    for (Attachment attachment : attachments) {
      attachment.validateData();
    } // for

    if (MiscUtil.isEmpty(subject)) {
      log.warn("Subject has not been provided.");
    } // if
    
    // Text and HTML body are mutually exclusive. Only one of them becomes the single body part
    // built in deliver.
    if (MiscUtil.areAllNotEmpty(text, htmlBody)) {
      throw new InvalidDataException(
      "Either plain text or html text are allowed to be set. No both of them.");
    }

  } // validateData

  /**
   * Delivers this mail client. The MIME message is built and sent by this
   * method.
   * 
   * @exception MailDeliveryException
   *              Some error occurred while sending the mail.
   */
  public void deliver() throws MailDeliveryException {

    try {
      // Validation runs before the SMTP configuration is read below, so a missing configuration
      // surfaces as MailDeliveryException, not as a NullPointerException.
      this.validateData();
    } // try
    catch (InvalidDataException e) {
      throw new MailDeliveryException(e);
    } // catch

    Properties props = new Properties();
    props.put("mail.smtp.host", this.smtpConfiguration.getHost());
    props.put("mail.smtp.port", String.valueOf(this.smtpConfiguration.getPort()));
    // Enable authentication if password authenticator is defined:
    props.put("mail.smtp.auth", String.valueOf(this.smtpConfiguration.getAuthenticatorInstance() != null));
    
      
    // Set proxy for mail if provided:
    String socksProxy = System.getProperty("mail.socks.proxy", null) ;
    // The SOCKS proxy comes from JVM system properties, not from the SMTP configuration, and is
    // applied only when both host and port are present.
    String socksProxyPort = System.getProperty("mail.socks.proxy.port", null) ;
    if (socksProxy != null && socksProxyPort != null) {
      // Proxy configuration has been found:
      props.setProperty("proxySet", "true");
      props.setProperty("mail.smtp.socks.host", socksProxy);
      props.setProperty("mail.smtp.socks.port", socksProxyPort);
    } // if
      
    // The properties hold no credentials. Username and password live only inside the
    // authenticator.
    log.debug("Session properties = " + props) ;
    // Session.getInstance builds a fresh session for every delivery, so changed SMTP settings take
    // effect on the next call.
    Session session = Session.getInstance(props, this.smtpConfiguration.getAuthenticatorInstance());

    // create a message
    MimeMessage message = new MimeMessage(session);

    try {

      // The sender is not checked by validateData, so it has to be set before deliver is called.
      log.debug("Setting sender: " + sender.toString(true));
      // A display name is encoded as UTF-8. Without one, only the bare address is used.
      if (MiscUtil.isEmpty(sender.getName())) {
        // Just plain email address provided:
        message.setFrom(new InternetAddress(sender.getMailAddress()));
      }
      else {
        // Name also provided:
        InternetAddress address = new InternetAddress(
                                                      sender.getMailAddress(),
                                                      sender.getName(),
                                                      "UTF-8");
        message.setFrom(address);
      } // else

      if (replyTo != null) {
        // Set reply-to value of mail:
        log.debug("Setting reply-to: " + replyTo.toString(true));
        if (MiscUtil.isEmpty(replyTo.getName())) {
          // Just plain email address provided:
          message.setReplyTo(new InternetAddress[] {
            new InternetAddress(replyTo.getMailAddress())});
        }
        else {
          // Name also provided:
          InternetAddress address = new InternetAddress(replyTo.getMailAddress(), replyTo.getName(),
                                                        "UTF-8");
          message.setReplyTo(new InternetAddress[] {address});
        } // else
      } // if
      
      // add given recipients:
      for(MailAddress recipient : recipients) {
        
        log.debug("Adding recipient: " + recipient.toString(true));
        if(MiscUtil.isEmpty(recipient.getName())) {
          // just plain recipient address
          message.addRecipient(recipient.getMailAddressType().getRecipientType(), new InternetAddress(recipient.getMailAddress()));   
        } else {
          // name provided too
          InternetAddress address = new InternetAddress(recipient.getMailAddress(), recipient.getName(), "UTF-8");
          message.addRecipient(recipient.getMailAddressType().getRecipientType(), address);
        }
        
      }

      
      // add all TO recipients
      for (MailAddress recipientTO : recipientsTO) {
        log.debug("Adding recipient as TO: " + recipientTO.toString(true));
        if (MiscUtil.isEmpty(recipientTO.getName())) {
          // Just plain email address provided:
          message.addRecipient(MimeMessage.RecipientType.TO, new InternetAddress(recipientTO.getMailAddress()));
        }
        else {
          // Name also provided:
          InternetAddress address = new InternetAddress(
                                                        recipientTO.getMailAddress(),
                                                        recipientTO.getName(),
                                                        "UTF-8");
          message.addRecipient(MimeMessage.RecipientType.TO, address);
        } // else
      } // for

      // add all CC recipients
      for (MailAddress recipientCC : recipientsCC) {
        log.debug("Adding recipient as CC: " + recipientCC.toString(true));
        if (MiscUtil.isEmpty(recipientCC.getName())) {
          // Just plain email address provided:
          message.addRecipient(MimeMessage.RecipientType.CC, new InternetAddress(recipientCC.getMailAddress()));
        }
        else {
          // Name also provided:
          InternetAddress address = new InternetAddress(recipientCC.getMailAddress(),
                                                        recipientCC.getName(), "UTF-8");
          message.addRecipient(MimeMessage.RecipientType.CC, address);
        } // else
      } // for

      // add all BCC recipients
      for (MailAddress recipientBCC : recipientsBCC) {
        log.debug("Adding recipient as BCC: " + recipientBCC.toString(true));
        if (MiscUtil.isEmpty(recipientBCC.getName())) {
          // Just plain email address provided:
          message.addRecipient(MimeMessage.RecipientType.BCC, new InternetAddress(recipientBCC.getMailAddress()));
        }
        else {
          // Name also provided:
          InternetAddress address = new InternetAddress(
                                                        recipientBCC.getMailAddress(),
                                                        recipientBCC.getName(),
                                                        "UTF-8");
          message.addRecipient(MimeMessage.RecipientType.BCC, address);
        } // else
      } // for

      // set subject
      if (subject != null) {
        log.debug("Setting subject to \"" + subject + "\".");
        message.setSubject(subject, "UTF-8");
      } // if
      if (MiscUtil.isNotEmpty(xmailer)) {
        // encodeText turns non-ASCII characters into an encoded word, keeping the header
        // ASCII-only.
        message.setHeader("X-Mailer", MimeUtility.encodeText(xmailer));
        log.debug("Setting xmailer = \"" + xmailer + "\"");
      } // if
      
      // Without an explicit date, this code writes no Date header.
      if(sentDate != null) {
        message.setSentDate(sentDate);
        log.debug("Setting sent date = " + DateTimeUtil.formatTimeStamp(sentDate));
      }

      
      
      // The message is always multipart, even when it has no attachments.
      MimeMultipart multipart = new MimeMultipart();
      // This part is reused only for the text or HTML body. Attachments each get a new part below.
      MimeBodyPart messageBodyPart = new MimeBodyPart();

      // set mail text
      if (htmlBody != null || text != null) {
        
        if(htmlBody == null) {
          // only text body set
          log.debug("Text body = \"" + text + "\".");
          messageBodyPart.setText((text != null ? text : ""), "UTF-8");
        } else if (MiscUtil.isEmpty(htmlBodyCharset)) {
          // Just encode with UTF-8:
          log.debug("HTML body = \"" + htmlBody + "\", charset=\"UTF-8\".");
          // UTF-8 is the default charset for HTML when no charset has been set.
          messageBodyPart.setContent(htmlBody, "text/html; charset=UTF-8");
        }
        else {
          // Use given charset:
          log.debug("HTML body = \"" + htmlBody + "\", charset=\"" + htmlBodyCharset + "\".");
          // The charset is copied verbatim into the Content-Type header.
          messageBodyPart.setContent(htmlBody, "text/html; charset=" + htmlBodyCharset);
        }
        
        // The body part is added only when text or HTML is set, so a mail with attachments alone
        // has no body part.
        multipart.addBodyPart(messageBodyPart);
      }

      // attach attachments
      for (Attachment attachment : attachments) {
        log.debug("Adding attachment: " + attachment);

        // A new part is required for each attachment. Reusing the previous one would overwrite
        // content that was already added to the multipart.
        messageBodyPart = new MimeBodyPart();
        // The attachment bytes and MIME type go directly into an in-memory data source.
        DataHandler dataHandler = new DataHandler(new ByteArrayDataSource(
                                                                          attachment.getData(),
                                                                          attachment.getMimeType()));
        messageBodyPart.setDataHandler(dataHandler);
        messageBodyPart.setFileName(attachment.getFileName());
        multipart.addBodyPart(messageBodyPart);
      }

      message.setContent(multipart);

      // Transport.send saves the message changes and opens its own connection for this single
      // message.
      Transport.send(message);
      
    } // try
    catch (SendFailedException e) {
      // A failed send can be partial. The log records which addresses were rejected, which were
      // already sent and which were left unsent.
      log.error(e.getMessage() + " (invalid addresses = "
        + Arrays.toString(e.getInvalidAddresses()) + ", valid sent addresses = "
        + Arrays.toString(e.getValidSentAddresses()) + ", valid unsent addresses = "
        + Arrays.toString(e.getValidUnsentAddresses()) + ")");
      // Only the message text reaches the caller. The per-address breakdown appears only in the
      // log.
      throw new MailDeliveryException(e.getMessage());

    }
    catch (UnsupportedEncodingException e) {
       throw new MailDeliveryException(e.getMessage());
    }
    catch (MessagingException e) {
      throw new MailDeliveryException(e.getMessage());
    } // catch

  } // deliver
  
 
} // class MailDeliveryClient
