/*
 * Stand-in for the TV launcher plugin framework's Parameter (com.ralrebex.smarttv.sdk.resource.net),
 * which cannot be had. Written from its callers: one name/value pair of a jump URL, carried inside
 * the Serializable plugin params.
 */
package com.ralrebex.smarttv.sdk.resource.net;

import java.io.Serializable;

public class Parameter implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String mName;
    private final String mValue;

    public Parameter(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return mName + "=" + mValue;
    }
}
