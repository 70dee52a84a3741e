/*
 * Holds a group message being composed as email, SMS or voice, checks it, and builds the OkHttp
 * body to send it. mode is private and changed only by setAsEmail, setAsSMS and setAsVoice, and
 * the is and has helpers derive from it. isValid checks in a fixed order and leaves the first
 * failure in validationMessage. toRequestBodyWithAttachment builds a multipart form with the voice
 * recording, while toRequestBody builds a plain form.
 */
package com.norrevex.simplechurch.data;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MassMessage {

    private String mode; // Message type: email, sms or voice.

    public String audioFile; // Full path name to recording of outgoing message.
    public String body; // E-mail or SMS message.
    public long gid; // Gid of Group to send message to.
    public String groupName; // Name of group message is going to (set internally).
    public InteractionType logInteractionType; // If provided, sent as the interaction type to log the message with.
    public OutgoingNumber outgoingNumber; // Number the call or SMS is sent from.
    public String subject; // E-mail subject.
    public String validationMessage; // Used for reporting what's wrong with model.
    /**
     * When true, SMS and voice need no outgoingNumber: isValid skips that check and neither body
     * builder sends it.
     */
    public boolean hgsEnabled;

    public MassMessage() {
        audioFile = "";
        body = "";
        gid = 0;
        groupName = "";
        logInteractionType = null;
        mode = "email";
        outgoingNumber = null;
        subject = "";
        validationMessage = "";
        hgsEnabled = false;
    }

    public boolean hasBody() {
        return !mode.equals("voice");
    }

    public boolean isEmail() {
        return mode.equals("email");
    }

    public boolean isSMS() {
        return mode.equals("sms");
    }

    public boolean isVoiceOrSMS() {
        return !isEmail();
    }

    public boolean isVoice() {
        return mode.equals("voice");
    }

    public boolean isLoggable() {
        return !this.mode.equals("voice");
    }

    public void setAsEmail() {
        mode = "email";
    }

    public void setAsSMS() {
        mode = "sms";
    }

    public void setAsVoice() {
        mode = "voice";
    }

    private boolean isContentRequired() {
        return mode.equals("email") || mode.equals("sms");
    }

    private boolean hasContent() {
        return !body.equals("");
    }

    private boolean hasOutgoingNumber() {
        return outgoingNumber != null;
    }

    /**
     * An empty path gives false without touching the file system; otherwise the file must exist
     * when checked.
     */
    public boolean hasRecording() {
        if (audioFile.equals("")) {return false;}
        return new File(audioFile).exists();
    }

    private boolean hasSubject() {
        return !subject.equals("");
    }

    private boolean isGroupSelected() {
        return gid != 0L;
    }

    public boolean isValid() {
        if (! isGroupSelected()) {
            validationMessage = "No group selected";
            return false;
        }
        if (isContentRequired() && ! hasContent()) {
            validationMessage = "No message provided";
            return false;
        }
        if (isEmail() && ! hasSubject()) {
            validationMessage = "No subject provided";
            return false;
        }
        // isVoiceOrSMS is simply not email, so this covers both voice and sms.
        if (isVoiceOrSMS() && ! hasOutgoingNumber() && ! hgsEnabled) {
            validationMessage = "No number selected";
            return false;
        }
        if (isVoice() && ! hasRecording()) {
            validationMessage = "No message recorded";
            return false;
        }

        validationMessage = "";
        return true;
    }

    public RequestBody toRequestBody() {
        FormBody.Builder b = new FormBody.Builder();

        b.add("type",mode);
        b.add("gid",Long.toString(gid));
        b.add("body",body);
        // SMS sends outgoingNumber unless hgsEnabled; any other mode sends subject instead.
        if (isSMS()) {
            if ( ! hgsEnabled ) {
                b.add("outgoingNumber",outgoingNumber.number);
            }
        } else {
            b.add("subject",subject);
        }
        if (logInteractionType != null) {
            // Sends the chosen type's aid as logInteractionId, only when a type is set.
            b.add("logInteractionId",Long.toString(logInteractionType.aid));
        }

        return b.build();
    }

    public RequestBody toRequestBodyWithAttachment() {
        MediaType wav = MediaType.parse("audio/wav");
        MultipartBody.Builder b = new MultipartBody.Builder();

        b.setType(MultipartBody.FORM);
        b.addFormDataPart("type","voice");
        b.addFormDataPart("gid",Long.toString(gid));
        if (!hgsEnabled) {
            b.addFormDataPart("outgoingNumber",outgoingNumber.number);
        }
        // The recording is attached as audio/wav, with the full path used as the part's file name.
        b.addFormDataPart("voicefile",audioFile,RequestBody.create(wav,new File(audioFile)));

        return b.build();
    }

    /**
     * Clears the message fields but keeps mode and hgsEnabled, so the next message starts in the
     * same mode.
     */
    public void reset() {
        audioFile = "";
        body = "";
        gid = 0L;
        groupName = "";
        logInteractionType = null;
        outgoingNumber = null;
        subject = "";
        validationMessage = "";
    }
}
