/*
 * Fetches a questionnaire with no parameters. It describes that questionnaire as an image with two
 * buttons and a default choice. Each button carries a description, target pages and an action
 * string.
 */
package com.ralrebex.game.model;

import com.google.gson.annotations.SerializedName;
import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.network.NetworkListener;

import java.io.Serializable;

public class QuestionnaireModel extends BaseModel {

    @SerializedName("data")
    public Questionnaire questionnaire;

    /**
     * Uses the URL-only fetchData; the parsed reply goes to the listener, and this instance's
     * questionnaire field is not changed.
     */
    public void getQuestionnaire(NetworkListener<QuestionnaireModel> listener) {
        String baseUrl = NetworkImp.getInstance().getQuestionnaireUrl();
        NetworkImp.getInstance().fetchData(baseUrl, listener);
    }

    public static class Questionnaire implements Serializable {
        @SerializedName("id")
        public String questionnaireId;
        @SerializedName("image_url")
        public String imageUrl;
        @SerializedName("left_button")
        public ButtonData leftButtonData;
        @SerializedName("right_button")
        public ButtonData rightButtonData;
        /**
         * An int, so a missing default_selection reads as 0.
         */
        @SerializedName("default_selection")
        public int defaultSelection;

        @Override
        public String toString() {
            return "Questionnaire{" +
                    "questionnaireId='" + questionnaireId + '\'' +
                    ", imageUrl='" + imageUrl + '\'' +
                    ", leftButtonData=" + leftButtonData +
                    ", rightButtonData=" + rightButtonData +
                    ", defaultSelection=" + defaultSelection +
                    '}';
        }

        /**
         * page and specialPage start as "", so absent keys leave empty strings while desc and
         * action stay null; an explicit JSON null still sets page or specialPage to null.
         */
        public static class ButtonData implements Serializable {
            @SerializedName("desc")
            public String desc;
            @SerializedName("page")
            public String page = "";
            @SerializedName("special_page")
            public String specialPage = "";
            @SerializedName("action")
            public String action;

            @Override
            public String toString() {
                return "ButtonData{" +
                        "desc='" + desc + '\'' +
                        ", page='" + page + '\'' +
                        ", specialPage='" + specialPage + '\'' +
                        ", action='" + action + '\'' +
                        '}';
            }
        }
    }
}
