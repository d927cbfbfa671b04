/*
 * Holds the settings for the network speed test: a URL and a count, read from the test_url and
 * test_count fields and kept in a nested object.
 */
package com.ralrebex.game.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 测试网速接口请求信息
 */
public class TestNetworkModel extends BaseModel implements Serializable {

    /**
     * Pins the serialization id, so Java serialization does not derive one from the class shape
     * and stored instances stay readable after compatible changes to the class.
     */
    private final static long serialVersionUID = 230840239842L;

    private TestNetworkData data;

    public TestNetworkData getData() {
        return data;
    }

    public void setData(TestNetworkData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "TestNetworkModel{" +
                "data=" + data +
                '}';
    }

    public static class TestNetworkData implements Serializable {

        @SerializedName("test_url")
        private String testUrl;

        @SerializedName("test_count")
        private int testCount;

        public void setTestUrl(String testUrl) {
            this.testUrl = testUrl;
        }

        public void setTestCount(int testCount) {
            this.testCount = testCount;
        }

        public String getTestUrl() {
            return testUrl;
        }

        public int getTestCount() {
            return testCount;
        }

        @Override
        public String toString() {
            return "TestNetworkData{" +
                    "testUrl='" + testUrl + '\'' +
                    ", testCount=" + testCount +
                    '}';
        }
    }

    /**
     * Checks only that the nested object exists; a null URL or a zero count still counts as data.
     */
    @Override
    public boolean hasData() {
        return data != null;
    }
}
