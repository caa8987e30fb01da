/*
 * Describes one video file and lets it cross Android component boundaries as a Parcelable. It also
 * compares videos by their date string. Duration is a nullable Long, so the parcel carries a
 * presence byte before it. The parcel constructor must read in exactly the order writeToParcel
 * writes, including the inherited path, fileCreateTime and downloadStatus. compareTo parses
 * "year-month-day" dates and puts later dates first.
 */
package cn.renlario.aonicardv.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Calendar;

//Camera展示的实体类
public class VideoBean extends FileBean implements Parcelable, Comparable{
    private String date;
    private String name;            // 视频名
    private String resolution;      // 分辨率
    /**
     * Boxed so that "no duration" can be null. This nullability is kept across parcelling by the
     * marker byte.
     */
    private Long duration;          // 持续时间
    private boolean isCheck;
    private int itemPosition;       // Item所在位置

    public VideoBean() {
    }

    /**
     * Read order mirrors writeToParcel field by field. Changing one method without the other
     * shifts every later value.
     */
    protected VideoBean(Parcel in) {
        date = in.readString();
        name = in.readString();
        resolution = in.readString();
        // A 0 marker means duration was null and no long follows. Reading a long anyway would
        // consume the isCheck byte and the following fields.
        if (in.readByte() == 0) {
            duration = null;
        } else {
            duration = in.readLong();
        }
        isCheck = in.readByte() != 0;
        itemPosition = in.readInt();
        path = in.readString();
        fileCreateTime = in.readString();
        downloadStatus = in.readInt();
    }
    /**
     * Leaves name, resolution and fileCreateTime null.
     */
    public VideoBean(String date, String path, Long duration) {
        this(date, path, null, null, null, duration);
    }

    public VideoBean(String date, String path, String name, String resolution, String fileCreateTime, Long duration) {
        this.date = date;
        this.resolution = resolution;
        this.fileCreateTime = fileCreateTime;
        this.path = path;
        this.name = name;
        this.duration = duration;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays from a parcel.
     */
    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel in) {
            return new VideoBean(in);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(name);
        dest.writeString(resolution);
        // Writes a presence byte first, because writeLong cannot encode null. Unboxing a null
        // duration here would throw.
        if (duration == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(duration);
        }
        // Writes the boolean as one byte, 1 or 0, which the reader turns back with != 0.
        dest.writeByte((byte) (isCheck ? 1 : 0));
        dest.writeInt(itemPosition);
        dest.writeString(path);
        dest.writeString(fileCreateTime);
        dest.writeInt(downloadStatus);
    }
    public String getDate() {
        return date;
    }

    public Long getDuration() {
        return duration;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public String getName() {
        return name;
    }

    public String getResolution() {
        return resolution;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    @NonNull
    @Override
    public String toString() {
        // Unlike PhotoBean, the output includes the inherited path, downloadStatus and
        // fileCreateTime.
        return "VideoBean{" +
                "date='" + date + '\'' +
                ", name='" + name + '\'' +
                ", resolution='" + resolution + '\'' +
                ", duration=" + duration +
                ", isCheck=" + isCheck +
                ", itemPosition=" + itemPosition +
                ", path='" + path + '\'' +
                ", downloadStatus=" + downloadStatus +
                ", fileCreateTime='" + fileCreateTime + '\'' +
                '}';
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Throws ClassCastException if o is not a VideoBean. Both dates must be non-null with at
        // least three numeric dash-separated parts, or parsing throws.
        String[] otherParts = ((VideoBean)o).date.split("-");
        String[] ownParts = this.date.split("-");

        Calendar otherCalendar = Calendar.getInstance();
        otherCalendar.clear();
        // The parsed month goes into Calendar's zero-based month field unchanged; both dates get
        // the same shift, so their order is kept.
        otherCalendar.set(Integer.valueOf(otherParts[0]), Integer.valueOf(otherParts[1]), Integer.valueOf(otherParts[2]));
        Calendar ownCalendar = Calendar.getInstance();
        ownCalendar.clear();
        ownCalendar.set(Integer.valueOf(ownParts[0]), Integer.valueOf(ownParts[1]), Integer.valueOf(ownParts[2]));

        // Returns 1 when the other video is dated later, giving newest-first sorting. For example,
        // this "2021-03-02" against other "2021-03-01" gives -1, so this video sorts first. Equal
        // days give 0.
        if (otherCalendar.getTime().getTime() > ownCalendar.getTime().getTime()) {
            return 1;
        } else if (otherCalendar.getTime().getTime() < ownCalendar.getTime().getTime()) {
            return -1;
        }

        return 0;
    }
}
