package com.gauravk.bubblebarsample.model;

/**
 * One answer to a campaign question from a push message, kept in the session as JSON (Gson).
 */
public class NotificationAnswer {
    private int campId;
    private int questId;
    private String answer;

    public int getCampId() {
        return campId;
    }

    public void setCampId(int campId) {
        this.campId = campId;
    }

    public int getQuestId() {
        return questId;
    }

    public void setQuestId(int questId) {
        this.questId = questId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    @Override
    public String toString() {
        return "NotificationAnswer{" +
                "campId=" + campId + ", " +
                "questId=" + questId + ", " +
                "answer=" + answer + '}';
    }
}
