/*
 * Splits on commas and trims each part: "120, 3600" gives {120, 3600}, and a non-numeric part
 * throws NumberFormatException.
 */
package cn.renlario.aonicardv.util.parser;

/**
 * 解析以逗号分隔的整数，如记录仪上报的 "已录时长,总时长"
 */
public class IntArrayParser {

    public static int[] parse(String text) {
        String[] parts = text.split(",");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Integer.parseInt(parts[i].trim());
        }
        return result;
    }
}
