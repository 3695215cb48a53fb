package com.dordetia.jsoa.filetransation;

/**
 * 文件传输接口，所有的此类，都需要通过本接口的方法进行屏蔽
 *
 */
public interface IFileTransaction {

    /**
     * 文件传输的回调接口
     *
     */
    public interface IFileTranscationListener {
        /**
         * 传输状态的回调函数
         */
        void onTransState(String fileName, int state, String userRefer, int transState, String comments);

        /**
         * 执行中的回调函数
         */
        void onTransProgressUpdate(String fileName, int state, String userRefer, int transState);
    }

    /**
     * Called on every 4096-byte read with the whole buffer. Only as many bytes as were read are
     * written from the result, so the returned array must keep the data at the same positions and
     * be at least that long.
     */
    public interface IFileTransPreProcess {
        /**
         * 预处理
         * @param bytes 传输之前的数据
         * @return 预处理之后的数据
         */
        byte[] preProcess(byte[] bytes);
    }

    /**
     * Values of the type argument, echoed in the listener's second argument, named state there.
     * Thread lists treat any value but DOWNLOAD as an upload.
     */
    public static final int UPLOAD = 0;
    public static final int DOWNLOAD = 1;

    /**
     * 文件上传下载的接口，所有文件的上传下载就都到这里来了，不所及要上传的文件路径、保存的远程路径、文件名字、上传下载的回调接口
     *
     * @param localDir  本地文件路径
     * @param remoteDir 远程文件路径
     * @param fileName  文件名字
     * @param type      类型 0：上传 1：下载
     * @param userRefer 指定上传下载的引用者的名字
     * @param listener  回调接口
     * @return 操作结果，0成功，-3 表示相同的文件已经在队列中
     */
    int transFile(String localDir, String remoteDir, String fileName, int type, String userRefer, IFileTranscationListener listener);

    /**
     * 终止某个文件的上传下载
     *
     * @param fileName  文件名代表用户要终止的文件
     * @param type      类型 0：上传 1：下载
     * @param userRefer 引用者代表是某个引用类
     * @return 操作结果， 0 设置成功
     */
    int stopTransFile(String fileName, int type, String userRefer);

    /**
     * 退出文件传输，并且清空列表
     *
     * @return 返回结果，0成功
     */
    int abortAll();

    /**
     * 根据文件名字，和类型来取得当前状态
     *
     * @param fileName 文件名字
     * @param type     类型 0：上传 1：下载
     * @return 队列中文件的状态，不在队列中返回0
     */
    int getFileTransStatus(String fileName, int type);
}
