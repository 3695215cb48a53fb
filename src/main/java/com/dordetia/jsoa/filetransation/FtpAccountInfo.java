package com.dordetia.jsoa.filetransation;

/**
 * Ftp 服务器的连接字符串、账号和密码
 */
public class FtpAccountInfo {
    public final String server;
    public final String user;
    public final String password;

    public FtpAccountInfo(String server, String user, String password) {
        this.server = server;
        this.user = user;
        this.password = password;
    }
}
