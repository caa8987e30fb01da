/*
 * Lays out photos in a grid grouped by date, where each DateItem marks a group by its start
 * position and item count. getPhotoItemType gives an item's column index, 0 to 2, within its
 * group. getPhotoSpanFlag gives how many span units an item takes, widening only the last item of
 * a group whose size is not a multiple of 3.
 */
package cn.renlario.aonicardv.util;

import cn.renlario.aonicardv.widget.DateHeaderDecoration;

import java.util.List;

public class PhotoGridHelper {

    public static int getPhotoItemType(List<DateHeaderDecoration.DateItem> dateItems, int position) {
        // A null list gives -1.
        if (dateItems == null) return -1;

        for (int i = 0; i < dateItems.size(); i++) {
            if(position >= dateItems.get(i).position &&
                    position < dateItems.get(i).position + dateItems.get(i).itemCount) {
                // The column is the offset from the group start, mod 3: a group starting at 10
                // puts position 14 in column 1, since (14 - 10) % 3 = 1.
                int remainder = (position - dateItems.get(i).position) % 3;
                if(remainder == 0){
                    return 0;
                }else if(remainder == 1){
                    return 1;
                }else{
                    return 2;
                }
            }
        }
        // A position outside every group is returned unchanged.
        return position;
    }

    public static int getPhotoSpanFlag(List<DateHeaderDecoration.DateItem> dateList, int position) {
        if (dateList.size() == 0) return 1;

        int count = -1;
        // The first group is matched only by comparing position with its item count, which counts
        // from position 0.
        if (position < dateList.get(0).itemCount) {
            count = 0;
        } else {
            int i = 1;
            for (; i < dateList.size(); i++) {
                if (position >= dateList.get(i - 1).position + dateList.get(i - 1).itemCount &&
                        position < dateList.get(i).position + dateList.get(i).itemCount) {
                    // 找到position所在的item
                    count = i;
                    break;
                }
            }
        }

        // 未找到、未添加过日期头，正常显示、
        if(count < 0) return 1;

        // 如果是某一个分组的总数可以被3整除，那么所有的Item占据1个格子
        if (dateList.get(count).itemCount % 3 == 0) {
            return 1;
        }

        // 如果是分组内的Item且是组内最后一个，占据2个格子或者3个格子
        if ((position == dateList.get(count).position + dateList.get(count).itemCount - 1)) {
            int remainder = (dateList.get(count).itemCount) % 3;
            if (remainder == 1) return 3;
            else return 2;
        }

        return 1;
    }
}
