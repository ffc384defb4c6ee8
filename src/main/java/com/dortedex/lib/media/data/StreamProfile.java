/*
 * Value object describing one stream profile: its id, name, frame rate, codec, and resolution both
 * as text and as width and height. It can travel between Android components as a Parcelable and
 * can be Java-serialized. equals and hashCode use all seven fields, so two profiles are equal only
 * when every field matches.
 */
package com.dortedex.lib.media.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class StreamProfile implements Serializable, Parcelable {

    /**
     * Fixed so that serialized forms stay readable while the field layout stays compatible.
     */
    private static final long serialVersionUID = -5017229944332750827L;

    private int    id;
    private String name;
    private String resolutionString;
    private int framerate;
    private String videoCodec;
    private int resolutionWidth;
    private int resolutionHeight;

    /**
     * Copies width and height out of the Resolution, which must not be null; the Resolution object
     * itself is not kept.
     */
    public StreamProfile(int id, String name, String resolutionString, int framerate, String videoCodec, Resolution resolution) {
        this.id               = id;
        this.name             = name;
        this.framerate        = framerate;
        this.videoCodec       = videoCodec;
        this.resolutionString = resolutionString;
        this.resolutionWidth  = resolution.getWidth();
        this.resolutionHeight = resolution.getHeight();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    /**
     * videoCodec takes part in equals and hashCode, so changing it on a profile used as a key in a
     * hash-based set or map breaks lookups of that entry.
     */
    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public String getResolutionString() {
        return resolutionString;
    }

    public int getResolutionWidth() {
        return resolutionWidth;
    }

    public int getResolutionHeight() {
        return resolutionHeight;
    }

    public int getFramerate() {
        return framerate;
    }

    // region Parcelable

    @Override
    public int describeContents() {
        // 0 means the flattened form holds no file descriptors.
        return 0;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them: id, name, videoCodec, width,
     * height, framerate, resolutionString. The two methods must change together.
     */
    public StreamProfile(final Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.videoCodec = in.readString();
        this.resolutionWidth = in.readInt();
        this.resolutionHeight = in.readInt();
        this.framerate = in.readInt();
        this.resolutionString = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // This order is the wire format the Parcel constructor above relies on.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(videoCodec);
        dest.writeInt(resolutionWidth);
        dest.writeInt(resolutionHeight);
        dest.writeInt(framerate);
        dest.writeString(resolutionString);
    }

    /**
     * Android looks up this public static field to rebuild instances from a Parcel; newArray
     * supplies typed arrays of them.
     */
    public static final Creator<StreamProfile> CREATOR = new Creator<StreamProfile>() {
        @Override
        public StreamProfile createFromParcel(Parcel source) {
            return new StreamProfile(source);
        }

        @Override
        public StreamProfile[] newArray(int size) {
            return new StreamProfile[size];
        }
    };

    // endregion Parcelable


    @Override
    public String toString() {
        return "StreamProfile{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", resolutionString='" + resolutionString + '\'' +
                ", framerate=" + framerate +
                ", videoCodec='" + videoCodec + '\'' +
                ", resolutionWidth=" + resolutionWidth +
                ", resolutionHeight=" + resolutionHeight +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a StreamProfile.
        if (o == null || getClass() != o.getClass()) return false;

        StreamProfile that = (StreamProfile) o;

        if (id != that.id) return false;
        if (framerate != that.framerate) return false;
        if (resolutionWidth != that.resolutionWidth) return false;
        if (resolutionHeight != that.resolutionHeight) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (resolutionString != null ? !resolutionString.equals(that.resolutionString) : that.resolutionString != null)
            return false;
        return videoCodec != null ? videoCodec.equals(that.videoCodec) : that.videoCodec == null;

    }

    @Override
    public int hashCode() {
        // Mixes the same fields that equals compares, multiplying by 31 at each step, so equal
        // profiles hash equally; null strings contribute 0.
        int result = id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (resolutionString != null ? resolutionString.hashCode() : 0);
        result = 31 * result + framerate;
        result = 31 * result + (videoCodec != null ? videoCodec.hashCode() : 0);
        result = 31 * result + resolutionWidth;
        result = 31 * result + resolutionHeight;
        return result;
    }
}
