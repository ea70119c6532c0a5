/*
 * Holds one campaign question with its text, two button captions and an answered marker, all set
 * through the constructor and changeable through setters.
 */
package com.gauravk.bubblebarsample.OfflineFunctions.model;

public class CampaignQuestions {

    /**
     * Fields are package-private, so other classes in this package can read and write them without
     * the accessors.
     */
    int campaignId;
    int questId;
    String quest;
    String btnOne;
    String btnTwo;
    /**
     * The answered state is text, not a boolean, so callers must compare its value as a string.
     */
    String isAnswered;

    public CampaignQuestions(int campaignId, int questId, String quest, String btnOne, String btnTwo, String isAnswered) {
        this.campaignId = campaignId;
        this.questId = questId;
        this.quest = quest;
        this.btnOne = btnOne;
        this.btnTwo = btnTwo;
        this.isAnswered = isAnswered;
    }

    public int getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(int campaignId) {
        this.campaignId = campaignId;
    }

    public int getQuestId() {
        return questId;
    }

    public void setQuestId(int questId) {
        this.questId = questId;
    }

    public String getQuest() {
        return quest;
    }

    public void setQuest(String quest) {
        this.quest = quest;
    }

    public String getBtnOne() {
        return btnOne;
    }

    public void setBtnOne(String btnOne) {
        this.btnOne = btnOne;
    }

    public String getBtnTwo() {
        return btnTwo;
    }

    public void setBtnTwo(String btnTwo) {
        this.btnTwo = btnTwo;
    }

    /**
     * Returns the String itself despite the is prefix; setAnswered is its matching setter.
     */
    public String isAnswered() {
        return isAnswered;
    }

    public void setAnswered(String answered) {
        isAnswered = answered;
    }

    @Override
    public String toString() {
        // Prints campaignId and questId bare and the text fields in single quotes.
        return "CampaignQuestions{" +
                "campaignId=" + campaignId +
                ", questId=" + questId +
                ", quest='" + quest + '\'' +
                ", btnOne='" + btnOne + '\'' +
                ", btnTwo='" + btnTwo + '\'' +
                ", isAnswered='" + isAnswered + '\'' +
                '}';
    }
}
