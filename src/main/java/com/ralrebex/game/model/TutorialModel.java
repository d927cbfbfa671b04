/*
 * Holds tutorial data made of a single image string, wrapped in a nested object that is serialized
 * along with the model.
 */
package com.ralrebex.game.model;

import java.io.Serializable;

public class TutorialModel extends BaseModel implements Serializable {

    private TutorialData data;

    public TutorialData getData() {
        return data;
    }

    public void setData(TutorialData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "TutorialModel{" +
                "data=" + data +
                '}';
    }

    /**
     * Implements Serializable itself, because Java serialization of the model also writes this
     * field.
     */
    public static class TutorialData implements Serializable {

       private String img;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        @Override
        public String toString() {
            return "TutorialData{" +
                    "img='" + img + '\'' +
                    '}';
        }
    }
}
