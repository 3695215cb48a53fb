package com.dordetia.jsoa.filetransation;

import android.content.SharedPreferences;

import com.dordetia.domian.BackResult;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.event.FileTransferStepUpdateEvent;
import com.dordetia.sip.lib.CmaSipPhoneHelper;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 文件传输的管理类：每种用途（"apk"、"sms"、"other"、"log"、"report"）一个 FtpFileTransImpl，
 * 账号为登录的服务器（BackResult.serverback）、端口 ftp_port、用户名 username、密码 password
 */
public class FileTransManager {
    private static final String TAG = "FileTransManager";
    private static final int ftpTimeOut = 60000; // 60秒超时

    private static final HashMap<String, FtpFileTransImpl> ftpFileTransImpls = new HashMap<String, FtpFileTransImpl>();

    /**
     * The instance for the type, created on first use for the logged-in server. Null while no
     * server is known.
     */
    public static synchronized FtpFileTransImpl getFtpFileTransImpl(String type) {
        FtpFileTransImpl impl = ftpFileTransImpls.get(type);
        if (impl == null && isValid(BackResult.serverback)) {
            impl = new FtpFileTransImpl();
            impl.setAccount(BackResult.serverback, getUser(), getPassword());
            ftpFileTransImpls.put(type, impl);
        }
        return impl;
    }

    /**
     * The instance for the type, pointed at the given server. An empty server falls back to the
     * logged-in one.
     */
    public static synchronized FtpFileTransImpl getFtpFileTransImpl(String type, String server) {
        if (!isValid(server)) {
            return getFtpFileTransImpl(type);
        }
        FtpFileTransImpl impl = ftpFileTransImpls.get(type);
        if (impl == null) {
            impl = new FtpFileTransImpl();
            ftpFileTransImpls.put(type, impl);
        }
        FtpAccountInfo fai = impl.getAccount();
        if (fai == null || !server.equals(fai.server)) {
            impl.setAccount(server, getUser(), getPassword());
        }
        return impl;
    }

    /**
     * 中止该用途的所有传输并释放，下次获取时重新创建
     */
    public static synchronized void releaseFtpFileTransImpl(String type) {
        FtpFileTransImpl impl = ftpFileTransImpls.remove(type);
        if (impl != null) {
            impl.abortAll();
        }
    }

    public static int getFtpPort() {
        SharedPreferences sp = getPreferences();
        try {
            return Integer.parseInt(sp == null ? "21" : sp.getString("ftp_port", "21").trim());
        } catch (NumberFormatException e) {
            return 21;
        }
    }

    /**
     * 列出登录服务器上远程目录中的文件，失败时抛出异常
     */
    public static FTPFile[] getFiles(String remoteDir) throws IOException {
        if (!isValid(BackResult.serverback)) {
            throw new IOException("no ftp server");
        }
        FTPClient ftpClient = connect(BackResult.serverback, getFtpPort());
        try {
            return ftpClient.listFiles(toServerName(remoteDir));
        } finally {
            disconnect(ftpClient);
        }
    }

    /**
     * 远程目录中以 suffix 结尾的最新文件的名字，没有时返回 null
     */
    public static String getRemoteFileNameByRemotePath(String remoteDir, String server, int port, String suffix)
            throws IOException {
        FTPClient ftpClient = connect(server, port);
        try {
            FTPFile newest = null;
            for (FTPFile file : ftpClient.listFiles(toServerName(remoteDir))) {
                if (file.isFile() && file.getName().endsWith(suffix)
                        && (newest == null || (file.getTimestamp() != null && newest.getTimestamp() != null
                        && file.getTimestamp().after(newest.getTimestamp())))) {
                    newest = file;
                }
            }
            // 服务器上的中文名是 GBK 编码
            return newest == null ? null : new String(newest.getName().getBytes("iso-8859-1"), "GBK");
        } finally {
            disconnect(ftpClient);
        }
    }

    /**
     * 在登录服务器上复制文件：一个连接读取源文件，另一个连接写入目标文件
     */
    public static boolean cpFile(String srcPath, String destPath) {
        if (!isValid(BackResult.serverback)) {
            return false;
        }
        FTPClient from = null;
        FTPClient to = null;
        try {
            from = connect(BackResult.serverback, getFtpPort());
            to = connect(BackResult.serverback, getFtpPort());
            InputStream input = from.retrieveFileStream(toServerName(srcPath));
            if (input == null) {
                FileTransLog.d(TAG, "cpFile, no source " + srcPath + " :" + from.getReplyString());
                return false;
            }
            boolean stored;
            try {
                stored = to.storeFile(toServerName(destPath), input);
            } finally {
                input.close();
            }
            boolean read = from.completePendingCommand();
            return stored && read;
        } catch (IOException e) {
            FileTransLog.e(TAG, e.toString(), e);
            return false;
        } finally {
            disconnect(from);
            disconnect(to);
        }
    }

    /**
     * 传输的进度和结果（进度时 reason 为 null，结束时为结果说明）
     */
    public static class GeneralFtpListenser implements IFileTransaction.IFileTranscationListener {

        @Override
        public void onTransState(String fileName, int state, String userRefer, int transState, String comments) {
            FileTransLog.d(TAG, "onTransState " + fileName + " type :" + state + " userRefer :" + userRefer
                    + " state :" + transState + " reason :" + comments);
            ActionManager.getInstance().fireFileTransStepUpdateChain(
                    new FileTransferStepUpdateEvent(fileName, state, userRefer, transState, comments));
        }

        @Override
        public void onTransProgressUpdate(String fileName, int state, String userRefer, int transState) {
            FileTransLog.d(TAG, "onTransProgressUpdate " + fileName + " type :" + state + " userRefer :" + userRefer
                    + " state :" + transState);
            ActionManager.getInstance().fireFileTransStepUpdateChain(
                    new FileTransferStepUpdateEvent(fileName, state, userRefer, transState, null));
        }
    }

    private static FTPClient connect(String server, int port) throws IOException {
        FTPClient ftpClient = new FTPClient();
        ftpClient.setConnectTimeout(ftpTimeOut);
        ftpClient.setDataTimeout(ftpTimeOut);
        ftpClient.setDefaultTimeout(ftpTimeOut);
        ftpClient.connect(server, port);
        if (!ftpClient.login(getUser(), getPassword())) {
            String reply = ftpClient.getReplyString();
            disconnect(ftpClient);
            throw new IOException("ftp login failed: " + reply);
        }
        ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
        ftpClient.enterLocalPassiveMode();
        return ftpClient;
    }

    /** Logs out and closes the connection; errors are logged. FtpFileTransThread.disconnect uses it too. */
    static void disconnect(FTPClient ftpClient) {
        if (ftpClient != null && ftpClient.isConnected()) {
            try {
                ftpClient.logout();
            } catch (IOException e) {
                FileTransLog.e(TAG, e.toString(), e);
            } finally {
                try {
                    ftpClient.disconnect();
                } catch (IOException e) {
                    FileTransLog.e(TAG, e.toString(), e);
                }
            }
        }
    }

    /**
     * 与 FtpFileTransThread 相同，路径以 GBK 字节发给服务器
     */
    private static String toServerName(String path) throws IOException {
        return new String(path.getBytes("GBK"), "iso-8859-1");
    }

    private static boolean isValid(String server) {
        return server != null && !"".equals(server);
    }

    private static SharedPreferences getPreferences() {
        return CmaSipPhoneHelper.getInstance().getSharedPreferences();
    }

    private static String getUser() {
        SharedPreferences sp = getPreferences();
        return sp == null ? BackResult.phone : sp.getString("username", BackResult.phone);
    }

    private static String getPassword() {
        SharedPreferences sp = getPreferences();
        return sp == null ? BackResult.loginPasswd : sp.getString("password", BackResult.loginPasswd);
    }
}
