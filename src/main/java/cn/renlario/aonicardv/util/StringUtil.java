/*
 * Holds string checks and an app log kept in preferences; appendAppLog stores entries under the
 * "app_log" key through PrefsUtil, newest first.
 */
package cn.renlario.aonicardv.util;

/**
 * 字符串的工具类
 *
 */
public class StringUtil {

    /**
     * 定制判断是数字和字母
     * <p>
     * 字符范围为 'A' 到 'z'（包括大写字母A-Z，小写字母a-z及两者之间的符号），数字0-9，或者是这几个的组合。
     * </p>
     *
     * @param str 字符串
     * @return true - 是数字和字母组合
     */
    public static boolean isAlphanumeric(String str) {
        boolean result = true;
        // An empty string skips the loop and returns true; a null str throws at length().
        for (int i = 0; i < str.length(); i++) {
            int charValue = str.charAt(i);
            // 65 to 122 covers 'A' to 'z' including the six symbols between them, so "a_b" is
            // accepted while "a-b" (45) is rejected.
            if ((charValue < 65 || charValue > 122) && (charValue < 48 || charValue > 57)) {
                // not('A'-'z', 0-9)
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * 判断字符串是否为空
     *
     * @param string
     * @return 1.string==null return true
     * 2.string==“” return true
     */
    public static boolean isEmpty(String string) {
        return "".equals(string) || string == null ? true : false;
    }

    /** 将app日志追加保存到本地配置中，最新的在最前面 */
    public static void appendAppLog(String title,String content){
        StringBuffer contentBf=new StringBuffer();
        String data =PrefsUtil.getString("app_log","");
        String date = DateUtil.nowString();
        if(isEmpty(data)){
            contentBf.append("\n- "+date+":"+title+" :"+content);
        }else{
            // The new entry goes before the stored text, so after each call the latest entry comes
            // first.
            contentBf.append("\n- "+date+":"+title+" :"+content);
            contentBf.append(data);
        }

        PrefsUtil.putString("app_log",contentBf.toString());
    }
}
