package cn.renlario.aoniplayer;

/**
 * JNI接口类，用于调用底层的idr转码功能
 */
public class AVProcess {

    static {
        // Loaded in the static initializer so the native idr2Jpg is bound before any method of
        // this class can run.
        System.loadLibrary("av-process");
    }

    /**
     * 将idr帧转换为jpg，输出尺寸为384x216
     * @param idr_data  idr帧数据
     * @param idr_offset  idr帧数据起始偏移
     * @param idr_size  idr帧数据大小
     * @param raw_path  cardv中原始文件路径
     * @return  底层转码的返回值
     */
    public static int convertFrameToJpg(byte[] idr_data, int idr_offset, int idr_size, String raw_path) {
        // The output size is fixed at 384x216. idr_offset and idr_size pick out the frame inside
        // idr_data.
        return idr2Jpg(idr_data, idr_offset, idr_size, raw_path, 384, 216);
    }

    /**
     * 将idr帧转换为指定尺寸的jpg
     * @param idr_data  idr帧数据
     * @param idr_size  idr帧数据大小
     */
    private static native int idr2Jpg(byte[] idr_data,
                                      int idr_offset,
                                      int idr_size,
                                      String raw_path,
                                      int width,
                                      int height);

}
