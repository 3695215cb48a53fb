package com.dordetia.jsoa.sip.event;

/**
 * 文件传输完成后给号码发送文件链接消息的事件
 */
public class FileTransferMsgEvent {
    /** 接收方号码 */
    private final String num;
    /** 消息内容 */
    private final String megBody;
    /** 消息ID */
    private final long id;

    public FileTransferMsgEvent(String num, String megBody, long id) {
        this.num = num;
        this.megBody = megBody;
        this.id = id;
    }

    public String getNum() {
        return num;
    }

    public String getMegBody() {
        return megBody;
    }

    public long getId() {
        return id;
    }
}
