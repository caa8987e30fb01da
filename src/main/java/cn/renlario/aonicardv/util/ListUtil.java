package cn.renlario.aonicardv.util;

import java.util.ArrayList;
import java.util.List;

/**
 * List的工具类
 *
 */
public class ListUtil {

    /**
     * 截取List的一部分，可能返回null
     *
     * @param url  原List
     * @param from 开始
     * @param to    结束
     * @return 截取lit
     */
    public static List<String> copyRange(List<String> url, int from, int to) {

        // to is inclusive: from 1 and to 3 copy indices 1, 2 and 3. Out-of-range bounds, or a to
        // of 0, give null. from greater than to gives an empty list.
        if (from < 0 || to <= 0 || from > url.size() - 1 || to > url.size() - 1) {
            return null;
        }

        List<String> copyUrls = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            copyUrls.add(url.get(i));
        }

        return copyUrls;
    }

}
