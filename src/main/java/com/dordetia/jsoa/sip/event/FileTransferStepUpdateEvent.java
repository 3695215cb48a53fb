package com.dordetia.jsoa.sip.event;

/**
 * 文件传输进度/结果事件：type 0 上传、1 下载；reason 进度时为 null，结束时为结果说明
 */
public class FileTransferStepUpdateEvent {
    private final String fileName;
    private final int type;
    private final String userRefer;
    private final int state;
    private final String reason;

    public FileTransferStepUpdateEvent(String fileName, int type, String userRefer, int state, String reason) {
        this.fileName = fileName;
        this.type = type;
        this.userRefer = userRefer;
        this.state = state;
        this.reason = reason;
    }

    public String getFileName() {
        return fileName;
    }

    public int getType() {
        return type;
    }

    public String getUserRefer() {
        return userRefer;
    }

    public int getState() {
        return state;
    }

    public String getReason() {
        return reason;
    }
}
