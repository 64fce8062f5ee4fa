// Stand-in for the DataDroid library: a request type with typed values by key, passed to the RequestService.
package com.foxykeep.datadroid.requestmanager;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Set;
import java.util.TreeSet;

/**
 * This stub stores only String, int and boolean values. The library's Request also takes other
 * types such as long, double and Parcelable, and has a memory-cache flag.
 */
public final class Request implements Parcelable {

    private final int mRequestType;
    private final Bundle mParams;

    public Request(int requestType) {
        this(requestType, new Bundle());
    }

    private Request(int requestType, Bundle params) {
        mRequestType = requestType;
        mParams = params;
    }

    public int getRequestType() {
        return mRequestType;
    }

    public Request put(String key, String value) {
        mParams.putString(key, value);
        return this;
    }

    public Request put(String key, int value) {
        mParams.putInt(key, value);
        return this;
    }

    public Request put(String key, boolean value) {
        mParams.putBoolean(key, value);
        return this;
    }

    public String getString(String key) {
        return mParams.getString(key);
    }

    public int getInt(String key) {
        return mParams.getInt(key);
    }

    public boolean getBoolean(String key) {
        return mParams.getBoolean(key);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Request)) {
            return false;
        }
        Request other = (Request) o;
        if (other.mRequestType != mRequestType || !other.mParams.keySet().equals(mParams.keySet())) {
            return false;
        }
        for (String key : mParams.keySet()) {
            Object a = mParams.get(key), b = other.mParams.get(key);
            if (a == null ? b != null : !a.equals(b)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = mRequestType;
        for (String key : mParams.keySet()) {
            Object value = mParams.get(key);
            hash += key.hashCode() ^ (value == null ? 0 : value.hashCode());
        }
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Request{type=").append(mRequestType);
        Set<String> keys = new TreeSet<String>(mParams.keySet());
        for (String key : keys) {
            sb.append(", ").append(key).append('=').append(mParams.get(key));
        }
        return sb.append('}').toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRequestType);
        dest.writeBundle(mParams);
    }

    public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
        public Request createFromParcel(Parcel in) {
            int type = in.readInt();
            return new Request(type, in.readBundle(Request.class.getClassLoader()));
        }

        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
