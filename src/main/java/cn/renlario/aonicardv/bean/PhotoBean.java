/*
 * Describes one photo file and lets it cross Android component boundaries as a Parcelable. It also
 * compares photos by their date string. The inherited fields path, fileCreateTime and
 * downloadStatus are written and read together with this class's own fields. The parcel
 * constructor must read in exactly the order writeToParcel writes. compareTo parses
 * "year-month-day" dates and orders later dates first.
 */
package cn.renlario.aonicardv.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Calendar;

//相册实体类
public class PhotoBean extends FileBean implements Parcelable, Comparable {
    private String date;
    private String name; // 图片名称
    private String resolution;  // 分辨率
    /**
     * Check flag, kept in the parcel as one byte so it survives transfer.
     */
    private boolean isCheck;

    private int itemPosition; // Item所在位置

    public PhotoBean() {
    }

    /**
     * Reads the same eight values in the same order as writeToParcel. Any reordering or added
     * field must change both methods together, or the values shift into the wrong fields.
     */
    protected PhotoBean(Parcel in) {
        date = in.readString();
        name = in.readString();
        resolution = in.readString();
        isCheck = in.readByte() != 0;
        itemPosition = in.readInt();
        path = in.readString();
        fileCreateTime = in.readString();
        downloadStatus = in.readInt();
    }
    /**
     * Leaves resolution and fileCreateTime null.
     */
    public PhotoBean(String date, String path, String name) {
        this(date, path, name, null, null);
    }
    public PhotoBean(String date, String path, String name, String resolution, String fileCreateTime) {
        this.date = date;
        this.path = path;
        this.name = name;
        this.resolution = resolution;
        this.fileCreateTime = fileCreateTime;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays from a parcel.
     */
    public static final Creator<PhotoBean> CREATOR = new Creator<PhotoBean>() {
        @Override
        public PhotoBean createFromParcel(Parcel in) {
            return new PhotoBean(in);
        }

        @Override
        public PhotoBean[] newArray(int size) {
            return new PhotoBean[size];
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
        dest.writeByte((byte) (isCheck ? 1 : 0));
        dest.writeInt(itemPosition);
        dest.writeString(path);
        dest.writeString(fileCreateTime);
        dest.writeInt(downloadStatus);
    }
    public String getDate() {
        return date;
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
        // Unlike VideoBean, the output leaves out the inherited path, fileCreateTime and
        // downloadStatus.
        return "PhotoBean{" +
                "date='" + date + '\'' +
                ", name='" + name + '\'' +
                ", resolution='" + resolution + '\'' +
                ", isCheck=" + isCheck +
                ", itemPosition=" + itemPosition +
                '}';
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Throws ClassCastException if o is not a PhotoBean. Both dates must be non-null with at
        // least three numeric parts separated by dashes, or parsing throws.
        PhotoBean photoBean = (PhotoBean) o;

        String[] otherParts = photoBean.date.split("-");
        String[] ownParts = this.date.split("-");

        Calendar otherCalendar = Calendar.getInstance();
        otherCalendar.clear();
        // The parsed month goes into Calendar's zero-based month field as is; both dates get the
        // same shift, and only their order is used.
        otherCalendar.set(Integer.valueOf(otherParts[0]), Integer.valueOf(otherParts[1]), Integer.valueOf(otherParts[2]));
        Calendar ownCalendar = Calendar.getInstance();
        ownCalendar.clear();
        ownCalendar.set(Integer.valueOf(ownParts[0]), Integer.valueOf(ownParts[1]), Integer.valueOf(ownParts[2]));

        // Returns 1 when the other date is later, so sorting puts newer photos first. For example,
        // this "2020-01-05" against other "2020-01-07" gives 1, so this photo sorts after the
        // other.
        if (otherCalendar.getTime().getTime() > ownCalendar.getTime().getTime()) {
            return 1;
        } else if (otherCalendar.getTime().getTime() < ownCalendar.getTime().getTime()) {
            return -1;
        }
        return 0;
    }
}
