/*
 * Keeps a shared queue of pending FTP uploads and downloads and starts worker threads to drain it.
 * transFile adds an item while holding this object's lock. It starts a new FtpFileTransThread
 * while fewer than maxRunningThread threads are registered for that item's type. Each worker
 * claims unclaimed items through getToWorkFile, registers itself with addThreadToList, and removes
 * finished items and its registration again. The account, overwrite mode and optional byte
 * preprocessor set here are read by the workers during each transfer, and stopTransFile and
 * abortAll reach running transfers through the worker stored in each item.
 */
package com.dordetia.jsoa.filetransation;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 上传下载文件的实现类
 */
public class FtpFileTransImpl implements IFileTransaction {
    private static final String TAG = "FtpFileTransImpl";
    /**
     * Checked in transFile against the number of threads already registered for the item's type; a
     * worker registers when it claims an item, not when it is started.
     */
    private int maxRunningThread = 1; // 最大线程数
    /**
     * Defaults to false, so transfers resume from the existing size unless setOverlayMode(true) is
     * called.
     */
    private boolean mode; // 是否覆盖的模式 true 覆盖  false 续传

    /**
     * One queued transfer: thread stays null until a worker claims the item, and a worker sets it
     * back to null to hand the item back for another attempt.
     */
    public class FileTransBean {
        FtpFileTransThread thread = null;
        String localDir; // 指的是本地的路径  上传的时候是要上传的源路径、下载的时候，应该 是要保存到本地的路径
        String remoteDir; // 指的是远程的路径    远程的路径   上传的是，远程路径是需要保存到的路径
        String fileName; // 文件名 文件有可能属于不同的文件夹
        int type; // 0 上传  1 下载
        IFileTranscationListener listener;
        String userRefer; // 方便管理，添加一个标识
        int state; // 0 未开始
    }

    /**
     * Null until setAccount is called; workers do not try to connect while it is null.
     */
    private FtpAccountInfo fai = null;
    /**
     * Copy-on-write, so workers and callers can iterate it while others add or remove items; each
     * iteration sees a snapshot.
     */
    public CopyOnWriteArrayList<FileTransBean> ftbList = new CopyOnWriteArrayList<FileTransBean>(); // 待上传的文件队列
    /**
     * Workers currently registered per direction, filled by addThreadToList; their sizes drive the
     * thread limit in transFile.
     */
    public CopyOnWriteArrayList<Thread> downloadThreads = new CopyOnWriteArrayList<Thread>();
    public CopyOnWriteArrayList<Thread> uploadThreads = new CopyOnWriteArrayList<Thread>();

    /**
     * 获取当前的正在运行的线程
     */
    private int getWorkingNumber(int type) {
        // Any type other than DOWNLOAD counts against the upload list.
        return type ==DOWNLOAD ? downloadThreads.size() : uploadThreads.size();
    }

    /**
     * 从文件列表移除文件项
     */
    public void removeFtbFromList(FileTransBean ftb) {
        ftbList.remove(ftb);
    }

    /**
     * Duplicate check for transFile: all five values must match an existing item, claimed or not,
     * so the same file with another userRefer is queued separately.
     */
    public boolean isInFtbList(String localDir, String remoteDir, String fileName, int type, String userRefer) {
        for (FileTransBean ftb : ftbList) {
            if (type == ftb.type
                    && ftb.fileName.equals(fileName)
                    && ftb.localDir.equals(localDir)
                    && ftb.remoteDir.equals(remoteDir)
                    && ftb.userRefer.equals(userRefer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 从队列中得到要做的工作
     */
    FileTransBean getToWorkFile() {
        // Returns the first unclaimed item in queue order, or null when the queue is empty or
        // every item is claimed; it takes no lock, so the worker repeats it while holding this
        // object's lock.
        FileTransBean ftb = null;
        for (FileTransBean bean : ftbList) {
            if (bean.thread == null) {
                ftb = bean;
                break;
            }
        }
        return ftb;
    }

    @Override
    public int transFile(String localDir, String remoteDir, String fileName, int type, String userRefer,
                         IFileTranscationListener listener) {
        // Workers hold the same lock while claiming, so adding an item and counting running
        // threads cannot interleave with a claim.
        synchronized (this) {
            if (isInFtbList(localDir, remoteDir, fileName, type, userRefer)) {
                FileTransLog.d(TAG, fileName + " 已经在队列中了");
                return -3;// 已在队列中
            } else {
                FileTransBean ftb = new FileTransBean();
                ftb.localDir = localDir;
                ftb.remoteDir = remoteDir;
                ftb.fileName = fileName;
                ftb.type = type;
                ftb.listener = listener;
                ftb.userRefer = userRefer;
                ftb.state = 0; // 未开始

                ftb.thread = null;

                ftbList.add(ftb);
                FileTransLog.d(TAG, fileName + " 加入队列中了");
                // Example: with maxRunningThread 1 and one registered download worker, a second
                // download is only queued and is picked up when that worker loops.
                int runningThreadsCount = getWorkingNumber(type);
                FileTransLog.d(TAG, "runningThreads :" + runningThreadsCount + " maxRunningThread :" + this.getMaxRunningThread());
                if (runningThreadsCount < this.getMaxRunningThread()) {
                    FileTransLog.d(TAG, "创建一个线程，开始上传或者下载");
                    // The worker is not bound to this item; it takes whichever unclaimed item
                    // comes first, of either type.
                    FtpFileTransThread thread = new FtpFileTransThread();
                    thread.setFtpFileTransImpl(FtpFileTransImpl.this);
                    thread.start();
                }
            }
        }
        return 0;
    }

    @Override
    public int stopTransFile(String fileName, int type, String userRefer) {
        // 如果是正在进行的，则进行如下操作
        for (FileTransBean ftb : ftbList) {
            // Matches by name, type and userRefer. Only the first match is handled: a claimed item
            // is flagged to stop, an unclaimed item is removed from the queue.
            if (ftb.fileName.equals(fileName) && ftb.type == type && ftb.userRefer.equals(userRefer)) {
                // The worker sees the flag only between chunks, after a transfer or after a failed
                // connection, and removes the item itself then.
                if (ftb.thread != null) {
                    ftb.thread.stopTransFile();
                } else {
                    // Removing inside the loop works because the for-each runs over a snapshot of
                    // the copy-on-write list.
                    ftbList.remove(ftb);
                }
                break;
            }
        }
        FileTransLog.d(TAG, "中止传输完成, stopTransFile");
        return 0; // 设置成功
    }

    /**
     * 设置上传下载的账号和密码
     *
     * @param ftpServer Ftp 服务器的连接字符串
     * @param user      账号
     * @param password  密码
     */
    public void setAccount(String ftpServer, String user, String password) {
        fai = new FtpAccountInfo(ftpServer, user, password);
    }

    public FtpAccountInfo getAccount() {
        return fai;
    }

    /**
     * 设置处理文件的模式
     * true 覆盖  false 续传
     */
    public void setOverlayMode(boolean flag) {
        mode = flag;
    }

    public boolean isOverlayMode() {
        return mode;
    }

    public int getMaxRunningThread() {
        return maxRunningThread;
    }

    public void setMaxRunningThread(int maxRunningThread) {
        this.maxRunningThread = maxRunningThread;
    }

    @Override
    public int abortAll() {
        // 中止所有的传输线程，清除线程列表和文件列表。
        for (FileTransBean ftb : ftbList) {
            if (ftb.thread != null) {
                // abortAllTrans sets the worker's cancel flag and interrupts it.
                ftb.thread.abortAllTrans();
            }
        }
        // Both thread lists and the queue are emptied right away, without waiting for the workers
        // to stop.
        clearThreadFromList();
        ftbList.clear();
        return 0;
    }

    /**
     * 获取文件上传下载的状态
     */
    @Override
    public int getFileTransStatus(String fileName, int type) {
        // Matches only name and type, ignoring userRefer, and returns the first match's state; a
        // file that is not queued also yields 0.
        for (FileTransBean ftb : ftbList) {
            if (ftb.fileName.equals(fileName) && ftb.type == type) {
                return ftb.state;
            }
        }
        return 0;
    }

    /**
     * 添加线程到列表中
     */
    public void addThreadToList(int type, Thread thread) {
        if (type == DOWNLOAD) { // 下载
            // The contains check keeps a worker from being listed twice when it claims several
            // items of the same type.
            if (!downloadThreads.contains(thread)) {
                downloadThreads.add(thread);
                FileTransLog.d(TAG, "添加一个下载线程到队列,thread:" + thread);
            }
        } else {
            if (!uploadThreads.contains(thread)) {
                uploadThreads.add(thread);
                FileTransLog.d(TAG, "添加一个上传线程到队列,thread:" + thread);
            }
        }
    }

    /**
     * 从列表中删除单个线程
     */
    public void removeThreadFromList(int type, Thread thread) {
        FileTransLog.d(TAG, "清除单个线程,type:" + type + ",thread:" + thread);
        if (type == DOWNLOAD) {
            downloadThreads.remove(thread);
        } else {
            uploadThreads.remove(thread);
        }
    }

    /**
     * 从列表中清除所有的线程
     */
    public void clearThreadFromList() {
        // Empties both lists, including the entries of workers that are still running.
        downloadThreads.clear();
        uploadThreads.clear();
        FileTransLog.d(TAG, "清除线程");
    }

    /**
     * When set, workers pass every read buffer through it before writing it out.
     */
    public IFileTransPreProcess iFileTransPreProcess = null;

    public void setIFileTransPreProcess(IFileTransPreProcess iFileTransPreProcess) {
        this.iFileTransPreProcess = iFileTransPreProcess;
    }
}
