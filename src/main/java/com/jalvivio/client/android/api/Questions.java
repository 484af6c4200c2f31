/*
 * Describes one question: a numeric code, a title, a question type string, two yes-or-no options
 * and its list of choice items.
 */
package com.jalvivio.client.android.api;

import java.io.Serializable;
import java.util.List;

public class Questions implements Serializable {

    private static final long serialVersionUID = 3025376324966823323L;

    private long code;
    private String title;
    private String questionType;
    /**
     * required and notApplicableAllowed are primitive booleans, so both read false on a question
     * whose setters were never called.
     */
    private boolean required;
    private boolean notApplicableAllowed;
    /**
     * Stored by reference without a copy, so later edits to the list passed to setItems show
     * through getItems.
     */
    private List<ChoiceItems> items;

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

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isNotApplicableAllowed() {
        return notApplicableAllowed;
    }

    public void setNotApplicableAllowed(boolean notApplicableAllowed) {
        this.notApplicableAllowed = notApplicableAllowed;
    }

    public List<ChoiceItems> getItems() {
        return items;
    }

    public void setItems(List<ChoiceItems> items) {
        this.items = items;
    }
}
