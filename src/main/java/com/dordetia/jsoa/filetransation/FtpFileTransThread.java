/*
 * Worker thread that drains the FtpFileTransImpl queue. It repeatedly claims an unclaimed item and
 * connects with the impl's account if not yet connected. It then runs transFtpFile to stream the
 * upload or download with resume, overwrite or rename handling, reports the outcome to the item's
 * listener, and removes the item or hands it back for another attempt. setFtpFileTransImpl must be
 * called before start, because run dereferences the impl at once; the current item, both streams
 * and the cancel flag are fields shared by run, transFtpFile, cleanUpTrans and
 * callBackTransResult.
 */
package com.dordetia.jsoa.filetransation;

import com.dordetia.utils.FileRwUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * 文件传输的线程类
 */
public class FtpFileTransThread extends Thread {
    private final String TAG = "FtpFileTransThread";

    private FtpFileTransImpl.FileTransBean ftb = null;
    private FTPClient ftpClient = null;
    private FtpFileTransImpl ftpFileTransImpl = null;

    private int maxIdleTime = 60000; // 60秒空闲时间
    /**
     * Pause after a failed connect before the loop goes on; an interrupt during this pause ends
     * the thread.
     */
    private int sleepInterval = 1000; // 每次休息1秒钟
    private int curIdleTime = 0;

    private InputStream input = null;
    private OutputStream output = null;
    /**
     * Volatile because stopTransFile and abortAllTrans, which the impl calls from the caller's
     * thread, set it while run reads it.
     */
    private volatile boolean isCanceled = false;
    /**
     * Throttle state for callBackTransResult; only progress reports update it, and the initial
     * -500 can never equal a computed progress value, which is at least 0.
     */
    private long lastReportStateTime = 0; // 最后一次报告状态的时间
    private long minReportInterval = 500; // 最短为500毫秒报告一次状态
    private int lastReportState = -500; // 最后一次报告的状态

    /**
     * Used as connect, data and default socket timeout in milliseconds.
     */
    private int ftpTimeOut = 60000; // 60秒超时
    /**
     * Codes shared by transFtpFile's results and the transState passed to listeners:
     * transferRename, transferFailed, inexistence, userCancel and transException are the ones used
     * below.
     */
    private int transferRename = 3;
    private int transferFailed = -1;
    private int inexistence = -2;
    private int userCancel = -3;
    private int ftpLoginFail = -4;
    private int noSpaceLeft = -5;
    private int networkException = -6;
    private int downloadException = -7;
    private int sendException = -8;
    private int transException = -10;

    public FtpFileTransImpl getFtpFileTransImpl() {
        return ftpFileTransImpl;
    }

    public void setFtpFileTransImpl(FtpFileTransImpl ftpFileTransImpl) {
        this.ftpFileTransImpl = ftpFileTransImpl;
    }

    public FtpFileTransImpl.FileTransBean getFtb() {
        return ftb;
    }

    public void setFtb(FtpFileTransImpl.FileTransBean ftb) {
        this.ftb = ftb;
    }

    /**
     * 连接文件传输服务器
     *
     * @return 是否连接上
     * @throws IOException
     */
    public boolean connect(String ftpServer, String user, String password) throws IOException {

        // The port comes from FileTransManager, not from the server string.
        ftpClient.connect(ftpServer, FileTransManager.getFtpPort());
        ftpClient.login(user, password);
        ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE); // 设置上传文件的类型为二进制类型

        // The reply checked is that of setFileType, the last command sent; on a negative reply the
        // client disconnects but true is still returned, so run decides by isConnected instead.
        if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
            ftpClient.disconnect();
        }
        ftpClient.enterLocalPassiveMode(); // 服务器在被动模式下返回端口号，自己发起去连接到端口号

        FileTransLog.d(TAG, "文件传输服务器连接成功");
        return true;
    }

    @Override
    public void run() {
        // One client per thread, kept connected across items so later items skip the login.
        ftpClient = new FTPClient();
        ftpClient.setConnectTimeout(ftpTimeOut);
        ftpClient.setDataTimeout(ftpTimeOut);
        ftpClient.setDefaultTimeout(ftpTimeOut);
        while (true) {
            // Unlocked look first; the claim is repeated below under the impl's lock, the same
            // lock transFile holds, so two workers cannot take the same item.
            ftb = ftpFileTransImpl.getToWorkFile();
            if (ftb != null) {
                curIdleTime = 0; // 重置空闲时间
                synchronized (ftpFileTransImpl) {
                    // 双重检查，防止重复
                    ftb = ftpFileTransImpl.getToWorkFile();
                    if (ftb == null) {
                        // Another worker took the item first; the next pass finds another item or
                        // exits.
                        continue;
                    }
                    // 把本线程放入传输列表中
                    ftb.thread = this;
                    // Registers under the item's type, which transFile counts against
                    // maxRunningThread.
                    ftpFileTransImpl.addThreadToList(ftb.type, this);
                }

                // 正常执行
                try {
                    // 重新连接
                    reconnect();

                } catch (Exception e) {
                    // A connect or login exception is logged and followed by a one-second pause
                    // before the isConnected check below.
                    FileTransLog.e(TAG, e.toString(), e);
                    try {
                        sleep(sleepInterval);
                    } catch (InterruptedException e1) {
                        // Interrupted during the pause: the current item is dropped, both of the
                        // impl's thread lists are emptied and the thread ends without
                        // disconnecting.
                        FileTransLog.e(TAG, "InterruptedException :" + e1.getMessage(), e);

                        // 被中断时移除当前文件并退出线程
                        if (ftb != null) {
                            ftpFileTransImpl.removeFtbFromList(ftb);
                            ftb = null;
                        }
                        synchronized (this) {
                            ftpFileTransImpl.clearThreadFromList(); // 被中断的话，需要清空所有的线程
                        }
                        return;
                    }
                }

                // A canceled item is reported as userCancel and dropped; any other item is handed
                // back so the next pass claims it and tries to connect again, and the pause only
                // happens when connecting threw, so with no account set the item is reclaimed on
                // each pass.
                if (!ftpClient.isConnected()) {
                    FileTransLog.d(TAG, "ftp没有连接成功，continue");
                    if (isCanceled) {
                        FileTransLog.d(TAG, "File transfer isCanceled");

                        cleanUpTrans(input, output, false);
                        if (ftb.listener != null) {
                            ftb.listener.onTransState(ftb.fileName, ftb.type, ftb.userRefer, userCancel, "userCancel");
                        }
                        isCanceled = false;

                        ftpFileTransImpl.removeFtbFromList(ftb);
                        ftpFileTransImpl.removeThreadFromList(ftb.type, this);
                        ftb = null;
                    } else {
                        ftb.thread = null; // 如果没有连接上服务器的话，恢复重试
                    }
                    continue;
                }

                // 开始传输
                try {
                    FileTransLog.d(TAG, "开始传输文件");
                    // Returns 0 once streaming ended or the server refused after a cancel, 1 when
                    // a download is already complete, 3 after renaming, -2 for a missing source
                    // and -1 for a refused transfer.
                    int res = transFtpFile();
                    FileTransLog.d(TAG, "文件传输结束 res ：" + res);

                    // 为负数的直接报错
                    if (res < 0) {
                        // 找不到文件不予传输
                        if (res == inexistence) {
                            // No stream is opened for a missing source, so nothing is closed and
                            // the connection stays up; the item is dropped rather than retried.
                            if (ftb.listener != null) {
                                ftb.listener.onTransState(ftb.fileName, ftb.type, ftb.userRefer, inexistence, "inexistence");
                            }
                            ftpFileTransImpl.removeFtbFromList(ftb);
                            ftpFileTransImpl.removeThreadFromList(ftb.type, this);
                            ftb = null;
                            continue;
                        }

                        // Other failures close the streams and disconnect, then hand the item
                        // back, so the next pass reconnects and retries it.
                        cleanUpTrans(input, output, true);
                        if (ftb.listener != null) {
                            ftb.listener.onTransState(ftb.fileName, ftb.type, ftb.userRefer, transferFailed, "transferFailed");
                        }

                        ftb.thread = null; // 传输失败，恢复空闲
                        continue;
                    }

                    // 为正数，要比较一下，看是需要做到的事情，然后进行相应的处理
                    if (res == 1) {
                        // A download whose local copy is already at least the remote size counts
                        // as success without transferring; the listener gets 100 directly.
                        if (ftb.listener != null) {
                            ftb.listener.onTransState(ftb.fileName, ftb.type,
                                    ftb.userRefer, 100, "success");
                        }
                        // 从传输列表中移除
                        ftpFileTransImpl.removeFtbFromList(ftb);
                        ftpFileTransImpl.removeThreadFromList(ftb.type, this);
                        ftb = null; // 继续下一个
                        continue;
                    }

                    if (res == transferRename) {
                        // The item now names the renamed local copy, so the next pass uploads
                        // under that name; example: local a.txt of 100 bytes against a remote
                        // a.txt of 100 bytes with overwrite off is copied to a new name, and that
                        // name's remote size is compared next time.
                        ftb.thread = null; // 已重命名，恢复空闲后重新传输
                        continue;
                    }
                    // On the streaming path transFtpFile already closed and nulled both streams,
                    // so this only closes something when it returned 0 without streaming.
                    cleanUpTrans(input, output, false);
                    // 如果是终止的话，不暴露 传输失败的状态。
                    if (isCanceled) {
                        FileTransLog.d(TAG, "File transfer isCanceled");

                        cleanUpTrans(input, output, true);
                        if (ftb.listener != null) {
                            ftb.listener.onTransState(ftb.fileName, ftb.type,
                                    ftb.userRefer, userCancel, "userCancel");
                        }
                        isCanceled = false;
                    } else if (!ftpClient.completePendingCommand()) {
                        cleanUpTrans(input, output, true);
                        FileTransLog.d(TAG, "File transfer failed.");
                        if (ftb.listener != null) {
                            ftb.listener.onTransState(ftb.fileName, ftb.type, ftb.userRefer, transferFailed, "transferFailed");
                        }
                        ftb.thread = null; // 传输失败，恢复空闲
                        continue;
                    } else {
                        FileTransLog.d(TAG, "File transfer success.");
                        cleanUpTrans(input, output, false);
                        if (ftb.listener != null) {
                            FileTransLog.d(TAG, "File transfer success.");
                            ftb.listener.onTransState(ftb.fileName, ftb.type, ftb.userRefer, 100, "success");
                        }
                    }

                    // 从传输列表中移除
                    ftpFileTransImpl.removeFtbFromList(ftb);
                    // Canceled and successful transfers both leave the queue and drop this
                    // thread's registration here.
                    ftpFileTransImpl.removeThreadFromList(ftb.type, this);
                    ftb = null; // 继续下一个

                } catch (Exception e) {
                    // callBackTransResult drops a canceled item or classifies the message and
                    // hands the item back; the streams are then closed and the connection dropped,
                    // so the next pass reconnects.
                    callBackTransResult(transException, e.getMessage());
                    FileTransLog.e(TAG, e.toString(), e);
                    cleanUpTrans(input, output, true);
                }
            } else {
                // Exits once no unclaimed item exists; items added later need transFile to start a
                // new worker.
                disconnect(); // 如果所有的文件的传输都完成了的话，则退出，并且断开连接。
                break;
            }
        }
        // 从传输列表中移除
        synchronized (this) {
            // Empties both of the impl's thread lists, not only this thread's entry, so transFile
            // then sees zero running threads.
            ftpFileTransImpl.clearThreadFromList();
        }
    }

    private String getLocalFileName(FtpFileTransImpl.FileTransBean ftb) {
        // Joins with the platform separator; localDir is used as given.
        return ftb.localDir + File.separatorChar + ftb.fileName;
    }

    private String getRemoteFileName(FtpFileTransImpl.FileTransBean ftb) throws IOException {
        String localFileName = ftb.fileName;
        // A null or empty remoteDir leaves the file in the current remote directory; otherwise the
        // directory is created first, and makeDirectory's result is ignored, so a directory that
        // already exists does not stop the transfer.
        if (!"".equals(ftb.remoteDir) && ftb.remoteDir != null) {
            ftpClient.makeDirectory(ftb.remoteDir);
            localFileName = ftb.remoteDir + File.separatorChar + ftb.fileName;
        }
        // Re-encodes the path as GBK bytes held one per char, so a control connection using
        // ISO-8859-1, the Commons Net default, sends those GBK bytes unchanged.
        localFileName = new String(localFileName.getBytes("GBK"), "iso-8859-1");
        return localFileName;
    }

    private boolean deleteRemoteFileName(String localFileName) throws IOException {
        return ftpClient.deleteFile(localFileName);
    }

    private int transFtpFile() throws IOException {
        // 0 表示传输流已处理完，1 表示无需传输，3 表示已重命名，负数表示失败
        long localFileSize = 0; // 本地文件的大小
        long remoteFileSize = 0; // 远程文件的大小
        long lastResume = 0; // 断点续传断开前传到的位置

        // Reset so cleanUpTrans never sees streams from a previous item if this call fails before
        // opening new ones.
        input = null;
        output = null;
        String localFileName = getLocalFileName(ftb); // 本地文件的路径
        String remoteFileName = getRemoteFileName(ftb); // 远程文件的路径
        // A missing and an empty remote file both give 0, as do a missing and an empty local file
        // through File.length.
        remoteFileSize = getRemoteFileSize(remoteFileName);
        localFileSize = getLocalFileSize(localFileName);
        FileTransLog.d(TAG, "下载文件 " + remoteFileName + " ，文件大小 " + remoteFileSize + "，上传文件 " + localFileName + "， 文件大小 " + localFileSize);

        if (ftb.type == FtpFileTransImpl.UPLOAD) {// 上传
            // 文件要存在
            if (localFileSize <= 0) {
                return inexistence;
            }
            // 远程文件小于本地文件时断点续传
            if (remoteFileSize < localFileSize) {
                // Example: local 1000 bytes against remote 400, so the upload skips the first 400
                // local bytes and appends the other 600.
                lastResume = remoteFileSize;
            } else if (!ftpFileTransImpl.isOverlayMode()) {
                // Remote at least as large and overwrite off: the local file is copied to a new
                // name and the item is pointed at the copy instead of uploading.
                FileTransLog.d(TAG, "size: " + localFileSize + " vs " + remoteFileSize);
                if (remoteFileName.indexOf(".") > 0) {
                    FileRwUtils.getRenameFileName(remoteFileName);
                }

                File f = new File(localFileName);
                if (f.exists()) {
                    String afterRenameFileName = FileRwUtils.getRenameFileName(localFileName);
                    if (FileRwUtils.CopySdcardFile(localFileName, afterRenameFileName)) {
                        // 录像目录下的文件复制后删除原文件
                        if (ftb.localDir.toLowerCase().contains("movies")) {
                            f.delete();
                        }
                    }
                    // These fields change the queued item itself, so later duplicate checks and
                    // status lookups see the new name.
                    ftb.fileName = FileRwUtils.getFileNameFromPath(afterRenameFileName);
                    ftb.localDir = FileRwUtils.getPathFromFilePath(afterRenameFileName);
                }
                return transferRename;
            }

            // 覆盖模式下先删除远程文件，删除失败则从远程文件末尾续传
            if (remoteFileSize >= localFileSize) {
                // Example: local 1000, remote 1000 and the delete refused gives lastResume 1000,
                // so the whole local file is skipped and nothing is streamed.
                if (!deleteRemoteFileName(remoteFileName)) {
                    lastResume = remoteFileSize;
                }
            }

            FileTransLog.d(TAG, "开始上传文件");
            input = new FileInputStream(localFileName);
            // 续传要用 input的  skip 方法跳到指定的位置。
            input.skip(lastResume);
            // The offset is sent as REST before the append command that opens the data stream.
            ftpClient.setRestartOffset(lastResume);
            output = ftpClient.appendFileStream(remoteFileName);
        } else {// 下载
            File file = new File(ftb.localDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            FileTransLog.d(TAG, "开始下载文件" + remoteFileName);

            // A missing remote file is reported as inexistence after the local directory has
            // already been created.
            if (remoteFileSize <= 0) {
                return inexistence;
            }

            if (localFileSize >= remoteFileSize) {
                FileTransLog.d(TAG, "size: " + localFileSize + " vs " + remoteFileSize);
                if (ftpFileTransImpl.isOverlayMode()) {
                    lastResume = 0;// 文件覆盖，重新下载
                } else {
                    // Local copy already complete and overwrite off: nothing to transfer.
                    return 1;
                }
            } else {
                // Example: remote 2000 and local 500 resumes at 500 and appends the remaining 1500
                // bytes.
                lastResume = localFileSize; // 继续传输
            }
            // 续传时追加到本地文件，覆盖时重写本地文件
            output = new FileOutputStream(getLocalFileName(ftb), lastResume > 0);
            ftpClient.setRestartOffset(lastResume);
            // getRemoteFileName runs again here, repeating makeDirectory for the remote directory.
            input = ftpClient.retrieveFileStream(getRemoteFileName(ftb));
            // From here localFileSize is the total size used for the progress percentage in both
            // directions.
            localFileSize = remoteFileSize;
        }

        // A 1xx reply means the server opened the data transfer; otherwise the stream from the
        // call above is not read.
        if (FTPReply.isPositivePreliminary(ftpClient.getReplyCode())) {
            byte[] bytes = new byte[4096];
            int c;
            while ((c = input.read(bytes)) != -1) {
                if (ftpFileTransImpl.iFileTransPreProcess != null) {
                    // output.write uses the returned array with the read count c, so a
                    // preprocessor must return at least c bytes.
                    bytes = ftpFileTransImpl.iFileTransPreProcess.preProcess(bytes);
                }
                output.write(bytes, 0, c);
                lastResume += c;// 完成的工作
                // Example: a 2000-byte download resumed at 500 that reads the last 1500 bytes at
                // once gives 2000*100/2000 = 100, which callBackTransResult does not forward.
                int state = (int) (lastResume * 100 / localFileSize);// 进度
                callBackTransResult(state, "");// 传回进度信息

                // Checked after each written chunk; breaking still closes both streams and returns
                // 0, and run then reports the cancel.
                if (isCanceled) {
                    break;
                }
            }
            if (input != null) {
                input.close();
                input = null;
            }
            if (output != null) {
                output.flush();
                output.close();
                output = null;
            }
            return 0;
        } else {
            FileTransLog.d(TAG, "File transfer failed.");
            // Streams opened above stay open here; run closes them in its failure or cancel
            // handling.
            return isCanceled ? 0 : transferFailed;
        }
    }

    /**
     * Closes the given streams and, when forceClose is set and the client is still connected,
     * disconnects; the stream fields are not nulled, and an IOException is only logged.
     */
    private void cleanUpTrans(InputStream input, OutputStream output, boolean forceClose) {
        try {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.flush();
                output.close();
            }
            if (forceClose && ftpClient.isAvailable() && ftpClient.isConnected()) {
                disconnect();
            }
        } catch (IOException e) {
            FileTransLog.e(TAG, e.toString(), e);
        }
    }

    private void callBackTransResult(int state, String errInfo) {
        synchronized (this) {
            // 距上次报告不足500毫秒时，跳过重复的状态和中间进度
            if (System.currentTimeMillis() - lastReportStateTime < minReportInterval) {
                if (state == lastReportState) {
                    // 不再报告
                    return;
                } else if (state > 0 && state != 100) {
                    // 不再报告
                    return;
                }
            }

            // 100 is not forwarded as progress, since completion reaches the listener through
            // onTransState in run; transException is handled even without a listener.
            if (state != 100 && (ftb.listener != null || state == transException)) { // 状态为100时不回调
                if (state == transException) {// 事件出现错误了
                    // An exception after a cancel is reported as userCancel and the item dropped;
                    // run's cleanUpTrans disconnects after this returns.
                    if (isCanceled) {
                        FileTransLog.d(TAG, "File transfer isCanceled");

                        cleanUpTrans(input, output, false);
                        if (ftb.listener != null) {
                            ftb.listener.onTransState(ftb.fileName, ftb.type,
                                    ftb.userRefer, userCancel, "userCancel");
                        }
                        isCanceled = false;

                        ftpFileTransImpl.removeFtbFromList(ftb);
                        ftpFileTransImpl.removeThreadFromList(ftb.type, this);
                        ftb = null;
                    } else {
                        // 只能通过返回的信息，来区分是网络引起的，还是没有多余空间引起的
                        if (ftb.listener == null) {
                            // Without a listener the item is just handed back for another attempt.
                            ftb.thread = null;
                        } else if (errInfo != null && !"".equals(errInfo)
                                && (errInfo.contains("Connection timed out") || errInfo.contains("Network is unreachable"))) {
                            ftb.listener.onTransState(ftb.fileName, ftb.type,
                                    ftb.userRefer, state, "networkException");
                        } else if (errInfo != null && !"".equals(errInfo)
                                && errInfo.contains("No space left on device")) {
                            ftb.listener.onTransState(ftb.fileName, ftb.type,
                                    ftb.userRefer, state, "noSpaceLeft");
                        } else if (ftb.type == FtpFileTransImpl.DOWNLOAD) {
                            ftb.listener.onTransState(ftb.fileName, ftb.type,
                                    ftb.userRefer, state, "downloadException");
                        } else if (ftb.type == FtpFileTransImpl.UPLOAD) {
                            ftb.listener.onTransState(ftb.fileName, ftb.type, ftb.userRefer, state, "sendException");
                        }
                        // Handing the item back makes run's next pass claim and retry it.
                        ftb.thread = null;
                    }
                } else {

                    FileTransLog.d(TAG, "callBackTransResult onTransProgressUpdate state :" + state);
                    ftb.listener.onTransProgressUpdate(ftb.fileName, ftb.type, ftb.userRefer, state);
                    // Only progress reports start a new throttle window.
                    saveLastCallInfo(state);
                }
            }
        }
    }

    /**
     * Only sets the flag; the transfer stops at its next check in run or in the read loop.
     */
    public void stopTransFile() {
        FileTransLog.d(TAG, "stopTransFile");
        isCanceled = true;
    }

    /**
     * Uses the first entry of the listing for the path; an empty listing counts as size 0.
     */
    public long getRemoteFileSize(String remoteFileName) throws IOException {
        FTPFile[] ftpFiles = ftpClient.listFiles(remoteFileName);
        if (ftpFiles.length == 0) {
            return 0;
        } else {
            return ftpFiles[0].getSize();
        }
    }

    /**
     * File.length gives 0 for a missing file, so a missing and an empty local file look the same
     * to transFtpFile.
     */
    public long getLocalFileSize(String localFileName) {
        // 本地文件的大小
        return new File(localFileName).length();
    }

    private void saveLastCallInfo(int state) {
        lastReportStateTime = System.currentTimeMillis();
        this.lastReportState = state;
    }

    public void disconnect() {
        FileTransLog.d(TAG, "disconnect");
        FileTransManager.disconnect(ftpClient);
    }

    public void reconnect() throws IOException {
        FileTransLog.d(TAG, "reconnect");
        FtpAccountInfo ftpAccountInfo = ftpFileTransImpl.getAccount();

        // Does nothing when already connected, when no client exists or when no account is set;
        // run then decides by isConnected.
        if (ftpClient != null && !ftpClient.isConnected() && ftpAccountInfo != null) {
            connect(ftpAccountInfo.server, ftpAccountInfo.user, ftpAccountInfo.password);
        }
    }

    /**
     * The interrupt ends the thread through run's pause after a failed connect, while the flag
     * stops a running transfer at its next check.
     */
    public void abortAllTrans() {
        FileTransLog.d(TAG, "中止所有的传输, abortAllTrans");
        stopTransFile();
        interrupt();
    }
}
