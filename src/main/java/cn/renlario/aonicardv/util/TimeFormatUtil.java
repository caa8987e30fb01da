package cn.renlario.aonicardv.util;

public class TimeFormatUtil {
    /**
     * duration is in milliseconds, and hours appear only when the duration is at least one hour.
     * For example, 3725000 gives "01:02:05" and 65000 gives "01:05". A null duration throws on
     * unboxing.
     */
    public static String formatDuration(Long duration){

        // 获取时
        Long hour= duration /3600000;
        // 获取分
        Long minute=(duration -hour *3600000)/60000;
        // 获取秒
        Long second=(duration -hour *3600000-minute*60000)/1000;

        StringBuffer durationBuffer = new StringBuffer();

        if(hour > 0){
            durationBuffer
                    .append((hour < 10 ? "0" : "") + hour)
                    .append(":");
        }

        durationBuffer
                .append((minute < 10 ? "0" : "") + minute)
                .append(":");

        if(second < 10){
            durationBuffer.append("0"+second);
        }else{
            durationBuffer.append(second);
        }

        return durationBuffer.toString();
    }
}
