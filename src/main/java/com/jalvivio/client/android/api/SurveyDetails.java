/*
 * Serializable description of one survey: a numeric code, title, description, three date-time
 * strings and its list of Questions. The date-times stay as raw strings, so nothing here parses
 * them or checks their format, and setQuestions keeps the list reference it is given.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;
import java.util.List;

public class SurveyDetails implements Serializable {

    private static final long serialVersionUID = 5125238488515572019L;

    private long code;
    private String title;
    private String description;
    private String startDateTime;
    private String expirationDateTime;
    private String optedInDateTime;
    /**
     * Null until setQuestions runs, because the field has no initializer.
     */
    private List<Questions> questions;

    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getExpirationDateTime() {
        return expirationDateTime;
    }

    public void setExpirationDateTime(String expirationDateTime) {
        this.expirationDateTime = expirationDateTime;
    }

    public String getOptedInDateTime() {
        return optedInDateTime;
    }

    public void setOptedInDateTime(String optedInDateTime) {
        this.optedInDateTime = optedInDateTime;
    }

    public List<Questions> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Questions> questions) {
        this.questions = questions;
    }
}
