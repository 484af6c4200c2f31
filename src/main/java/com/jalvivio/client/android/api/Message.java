/*
 * Serializable holder for one message: a numeric code, its text, a timestamp, a context type and
 * code, and an image link, plus three boolean flags.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;
import java.util.Date;

/**
 * An inbox message, as MessageJSON reads it; the read, expand and select flags are the screens' own.
 */
public class Message implements Serializable {

    private static final long serialVersionUID = 274947657642106631L;

    /**
     * A long, the same type as the messageCode parameter of JalvivioAPI.deleteMessage.
     */
    private long code;
    private String message;
    /**
     * Stored by reference: setDate keeps the caller's Date and getDate hands back that same
     * object, so mutating either changes this message.
     */
    private Date date;
    private String contextType;
    private String contextCode;
    private String pullImageLink;
    /**
     * messageRead, expand and select are primitive booleans, so each reads false on a new Message
     * until set.
     */
    private boolean messageRead;
    private boolean expand;
    private boolean select;

    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getContextType() {
        return contextType;
    }

    public void setContextType(String contextType) {
        this.contextType = contextType;
    }

    public String getContextCode() {
        return contextCode;
    }

    public void setContextCode(String contextCode) {
        this.contextCode = contextCode;
    }

    public String getPullImageLink() {
        return pullImageLink;
    }

    public void setPullImageLink(String pullImageLink) {
        this.pullImageLink = pullImageLink;
    }

    public boolean isMessageRead() {
        return messageRead;
    }

    public void setMessageRead(boolean messageRead) {
        this.messageRead = messageRead;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
