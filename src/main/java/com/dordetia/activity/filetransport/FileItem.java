package com.dordetia.activity.filetransport;

/**
 * 文件列表中的一个条目（文件或文件夹）
 */
public class FileItem {
    //绝对路径
    private String path;
    //文件或文件夹名称
    private String name;
    //是否为文件夹
    private boolean isFolder;
    //文件夹下的子文件夹数目
    private int folderCount;
    //文件夹下的文件数目
    private int fileCount;
    //文件的最近修改日期，文件夹为空
    private String lastModified;

    public FileItem(String path, String name, boolean isFolder,
                    int folderCount, int fileCount, String lastModified) {
        this.path = path;
        this.name = name;
        this.isFolder = isFolder;
        this.folderCount = folderCount;
        this.fileCount = fileCount;
        this.lastModified = lastModified;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public boolean isFolder() {
        return isFolder;
    }

    public int getFolderCount() {
        return folderCount;
    }

    public int getFileCount() {
        return fileCount;
    }

    public String getLastModified() {
        return lastModified;
    }
}
