/*
 * Sends mail from the signed-in account to itself over SMTP, authenticating with an OAuth2 token
 * from AccountManager instead of a password. The account name and last token come from
 * AppPreferences at construction. authenticate must succeed before sendMail, because only it
 * creates the session and the connected transport that sendMail uses. disconnect closes that
 * transport, after which sendMail fails until authenticate runs again.
 */
package com.priveria.allbackup.restore;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sun.mail.smtp.SMTPTransport;
import com.sun.mail.util.BASE64EncoderStream;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public final class GmailSender {
    private String email;
    private Context context;
    private AppPreferences prefs;
    private AccountManager accountManager;
    private String authToken;

    private Session session;
    /**
     * Null until authenticate connects it, and again after disconnect.
     */
    private SMTPTransport transport;

    public GmailSender(Context context) {
        this.context = context;
        accountManager = AccountManager.get(this.context);
        prefs = AppPreferences.getInstance(this.context);
        email = prefs.getAccountName();
        authToken = prefs.getAccountAuthToken();
    }

    public final  void disconnect() {
        if (transport != null) {
            try {
                transport.close();
            } catch (MessagingException e) {
                e.printStackTrace();
            }
            transport = null;
        }
    }
    /**
     * Builds an HTML body part plus, when filePath names an existing file, an attachment named
     * after that file, and sends the message to the account's own address. Any exception,
     * including a missing transport, is caught and reported only as false.
     */
    public final synchronized boolean sendMail(String subject, String body, String filePath) {
        boolean result = false;
        try{
            MimeMessage message = new MimeMessage(session);
            message.setSender(new InternetAddress(email));
            message.setSubject(subject);
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(email));
            // create the Multipart and add its parts to it
            Multipart mp = new MimeMultipart();
            MimeBodyPart textPart = new MimeBodyPart();
            textPart.setContent(body, "text/html;charset=\"utf-8\"");
            mp.addBodyPart(textPart);
            File file = new File(filePath);
            if (file.exists()) {
                // create the second message part
                MimeBodyPart mbp = new MimeBodyPart();
                // attach the file to the message
                FileDataSource fds = new FileDataSource(filePath);
                mbp.setDataHandler(new DataHandler(fds));
                mbp.setFileName(fds.getName());
                mp.addBodyPart(mbp);
            }
            // add the Multipart to the message
            message.setContent(mp);
            transport.sendMessage(message, message.getAllRecipients());
            result = true;
        }catch (Exception e){
            result = false;
        }
        return result;
    }

    /**
     * Discards the cached token in AccountManager and preferences, then requests a new one for the
     * mail scope; getResult blocks the calling thread until the token arrives or fails. With a
     * token it connects on port 587 with STARTTLS required and SASL off, then sends the XOAUTH2
     * command itself. Returns false for an empty account name, a missing token or a rejected
     * login.
     */
    public final synchronized boolean authenticate() {
        boolean result = false;
        if (!TextUtils.isEmpty(email)) {
            Bundle options = new Bundle();
            // set up account and OAuth2 token
            accountManager.invalidateAuthToken("com.google", authToken);
            prefs.setAccountAuthToken("");
            authToken = "";
            Account account = new Account(email, "com.google");
            AccountManagerFuture<Bundle> accFut = accountManager.getAuthToken(account, "oauth2:https://mail.google.com", true, null, null);
            if (accFut != null) {
                try {
                    Bundle authTokenBundle = accFut.getResult();
                    authToken = authTokenBundle.getString(AccountManager.KEY_AUTHTOKEN);
                    prefs.setAccountAuthToken(authToken);
                } catch (OperationCanceledException e) {
                    e.printStackTrace();
                } catch (AuthenticatorException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }

            }

            if (!TextUtils.isEmpty(authToken)) {
                // set up SMTP session
                Properties props = new Properties();
                props.put("mail.smtp.starttls.enable","true");
                props.put("mail.smtp.starttls.required","true");
                props.put("mail.smtp.sasl.enable","false");

                session = Session.getInstance(props);

                transport = new SMTPTransport(session, null);
                try {
                    transport.connect("", 587, email, null);
                    // The XOAUTH2 response is user=<email>, a 0x01 byte, auth=Bearer <token> and
                    // two 0x01 bytes, Base64-encoded; issueCommand throws MessagingException
                    // unless the server replies 235.
                    byte[] authBytes = BASE64EncoderStream.encode(String.format("user=%s\001auth=Bearer %s\001\001", email, authToken).getBytes());
                    transport.issueCommand("AUTH XOAUTH2 " + new String(authBytes), 235);
                    result = true;
                } catch (MessagingException e) {
                    // not authenticated, problem authenticating with Google
                    e.printStackTrace();
                    result = false;
                }
            }
        }
        return result;

    }
}
