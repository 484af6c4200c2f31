/*
 * Answer to one survey question, keyed by questionCode: free text, a list of SelectedItem choices,
 * or a not-applicable flag. Unlike SurveyDetails it is not Serializable, and setSelectedItems
 * keeps the list reference it is given.
 */
package com.jalvivio.client.android.api;

import java.util.List;

public class SurveyAnswers {

    private long questionCode;
    private String text;
    private List<SelectedItem> selectedItems;
    /**
     * Primitive, so an answer is applicable unless setNotApplicable(true) is called.
     */
    private boolean notApplicable;

    public long getQuestionCode() {
        return questionCode;
    }

    public void setQuestionCode(long questionCode) {
        this.questionCode = questionCode;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<SelectedItem> getSelectedItems() {
        return selectedItems;
    }

    public void setSelectedItems(List<SelectedItem> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public boolean isNotApplicable() {
        return notApplicable;
    }

    public void setNotApplicable(boolean notApplicable) {
        this.notApplicable = notApplicable;
    }
}
