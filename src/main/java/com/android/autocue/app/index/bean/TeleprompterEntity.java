package com.android.autocue.app.index.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** 台词 */
public class TeleprompterEntity implements Parcelable {
    private long id;
    private String title;
    private String content;
    private long date;
    /** 1: 教程，不可删除 */
    private int course;

    public TeleprompterEntity() {
    }

    protected TeleprompterEntity(Parcel in) {
        id = in.readLong();
        title = in.readString();
        content = in.readString();
        date = in.readLong();
        course = in.readInt();
    }

    public static final Creator<TeleprompterEntity> CREATOR = new Creator<TeleprompterEntity>() {
        @Override
        public TeleprompterEntity createFromParcel(Parcel in) {
            return new TeleprompterEntity(in);
        }

        @Override
        public TeleprompterEntity[] newArray(int size) {
            return new TeleprompterEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeLong(date);
        dest.writeInt(course);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getCourse() {
        return course;
    }

    public void setCourse(int course) {
        this.course = course;
    }
}
