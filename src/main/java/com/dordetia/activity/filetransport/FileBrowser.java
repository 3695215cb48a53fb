/*
 * Drives a file picker rooted at the SD card directory constant. It fills a FileListAdapter with
 * the visible children of the current folder, sorted folders first and then by Chinese-locale
 * collation of names, and it descends into a folder when its row is tapped. Tapping a file row
 * returns the file's name and absolute path to the caller as a RESULT_OK intent and finishes the
 * hosting FileViewActivity. goUp walks back one level each time Back is pressed and finishes the
 * activity once the root is reached. currentPath and currentRelativePath are static, so all
 * instances share them, and loadDirectory rewrites currentPath on every load. The messenger
 * callbacks inherited from the base class are left empty.
 */
package com.dordetia.activity.filetransport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordetia.activity.R;
import com.dordetia.domian.JsoaConst;
import com.dordetia.jsoa.framework.MessengerClientBase;

import java.io.File;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 文件传输功能界面
 */
public class FileBrowser extends MessengerClientBase {

    //文件列表对象
    private ListView fileListView;
    //当前路径组件
    private TextView pathLabel;
    //当前路径
    public static String currentPath;
    //当前的相对路径
    public static String currentRelativePath;
    //当前文件列表适配器
    private FileListAdapter adapter;
    //当前文件名
    private String fileName = "";
    //当前界面activity
    private FileViewActivity activity;

    /**
     * The context must be a FileViewActivity whose content view is already set, because the cast
     * below and the findViewById calls in initView both depend on it.
     */
    public FileBrowser(Context context) {
        super(context);
        //当前试图acitivity
        activity = (FileViewActivity) context;
        initView();
    }

    private void initView() {
        //当前文件列表组件
        fileListView = (ListView) activity.findViewById(R.id.file_viewer);
        //当前文件不路径组件
        pathLabel = (TextView) activity.findViewById(R.id.current_path);

        // Every new browser starts at the root with an empty relative path, overwriting whatever
        // the shared static fields held before.
        currentPath = JsoaConst.SDCARD;
        currentRelativePath = "";
        pathLabel.setText(currentRelativePath);
        adapter = new FileListAdapter(activity);
        fileListView.setAdapter(adapter);
        //加载当前文件列表
        loadDirectory(JsoaConst.SDCARD, adapter);

        // position indexes the adapter's own items list directly, which matches the rows on screen
        // because loadDirectory sorts that same list before notifying the adapter.
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //便利出当前fileSystem 中的fileItem
                FileItem item = adapter.getItems().get(position);
                //如果fileItem 表示一个文件夹
                if (item.isFolder()) {
                    currentPath = item.getPath();
                    // The relative path drops the root plus one separator: with root
                    // /storage/sdcard0 and item path /storage/sdcard0/aaa/bbb it becomes aaa/bbb.
                    // This needs the item to lie under the root, which holds because navigation
                    // starts at the root and only descends from there.
                    currentRelativePath = item.getPath().substring(JsoaConst.SDCARD.length() + 1);
                    //设置当前文件夹的路径
                    pathLabel.setText(":  " + currentRelativePath);
                    //然后加载第二级文件夹
                    loadDirectory(currentPath, adapter);
                } else {
                    // Any row that is not a folder ends the picker at once.
                    finishWithFile(item.getPath());
                }
            }
        });
    }

    /**
     * The name is everything after the last '/', so /storage/sdcard0/a/b.txt gives b.txt; with no
     * slash at all, lastIndexOf returns -1 and the whole string is used. The name and full path go
     * back under the extras fileName and filepath before the activity finishes.
     */
    public void finishWithFile(String fileToSend) {
        // 返回文件路径
        this.fileName = fileToSend.substring(fileToSend.lastIndexOf("/") + 1, fileToSend.length());
        Intent i = new Intent();
        i.putExtra("fileName", this.fileName);
        i.putExtra("filepath", fileToSend);
        activity.setResult(Activity.RESULT_OK, i);
        activity.finish();
    }

    /**
     * 获得当前文件夹下的文件和文件夹
     */
    private File[] listFiles(final String dirPath) {
        // Returns null for a missing path and, as File.listFiles does, for a path that is not a
        // readable directory; callers treat null as an empty folder.
        File f = new File(dirPath);
        if (!f.exists())
            return null;
        return f.listFiles();
    }

    /**
     * 加载当前文件路径的子节点，包括文件和文件夹
     */
    private void loadDirectory(String dir, FileListAdapter adapter) {
        // Recording the path here keeps goUp correct for every load, including the first one made
        // from initView.
        currentPath = dir;

        // Rows are written straight into the adapter's own list, so the view sees them only after
        // notifyDataSetChanged at the end. Clearing first keeps the previous folder's rows from
        // mixing in.
        List<FileItem> dirs = adapter.getItems();
        if (!dirs.isEmpty()) {
            dirs.clear();
        }

        // 获得当前路径的所有文件和文件夹
        File[] files = listFiles(dir);

        // An unlistable folder still notifies, so the now-empty list is shown instead of stale
        // rows.
        if (files == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        //便利文件和文件夹
        for (int i = 0; i < files.length; i++) {
            //判断当前文件或者文件夹是否隐藏
            if (!files[i].isHidden()) {
                //获得当前文件或文件夹的绝对路径
                String filePath = files[i].getAbsolutePath();
                //获得当前文件或者文件夹的名字
                String fileName = files[i].getName();
                //判断该节点是否为文件夹
                boolean isFolder = files[i].isDirectory();
                //设置该文件夹下文件的初始值为0
                int fileCount = 0;
                //设置文件下文件夹的初始值为0
                int dirCount = 0;
                //最近修改日期
                String lastModified = "";
                // 初始化日期格式
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Folders get one extra level of listing to count their visible subfolders and
                // files, with hidden children skipped. Files instead get their modification time
                // in the yyyy-MM-dd HH:mm:ss pattern. Each item therefore carries either counts or
                // a date, never both.
                if (isFolder) {
                    //获得该文件夹的子节点，无法读取时为null
                    File[] subFiles = listFiles(filePath);
                    //便利出该文件下的所有文件和文件夹
                    for (int j = 0; subFiles != null && j < subFiles.length; j++) {
                        //如果该文件不隐藏
                        if (!subFiles[j].isHidden()) {
                            //如果该文件为文件夹
                            if (subFiles[j].isDirectory()) {
                                //文件夹数目加一
                                dirCount++;
                            } else {
                                //文件数目加一
                                fileCount++;
                            }
                        }
                    }
                } else {
                    //如果是文件，那么获取文件的最近一次修改日期
                    lastModified = sdf.format(new Date(files[i].lastModified()));
                }
                //如果是文件夹，那么显示文件数目，否则显示文件的最近修改日期
                FileItem item = new FileItem(filePath, fileName, isFolder,
                        dirCount, fileCount, lastModified);
                //将当前节点保存到适配器中的items中
                dirs.add(item);
            }
        }

        //根据字母排序
        Collections.sort(dirs, new Comparator() {
            // A single collator serves every comparison in this sort call.
            Collator collator = Collator.getInstance(Locale.CHINESE);

            @Override
            public int compare(Object object1, Object object2) {
                return compareItems((FileItem) object1, (FileItem) object2);
            }

            // Folders always sort before files; two items of the same kind compare by name through
            // the collator. For example, a folder named z comes before a file named a.
            public int compareItems(FileItem first, FileItem second) {
                // 第一顺序为文件夹，第二顺序为名字

                //如果两个节点同样是是否为文件夹
                if (first.isFolder() == second.isFolder()) {
                    //按照汉语拼音排序
                    return collator.compare(first.getName(), second.getName());
                } else {
                    //这表示文件夹在前，文件在后
                    return first.isFolder() ? -1 : 1;
                }
            }
        });

        //通知数据集合已经发生改变
        adapter.notifyDataSetChanged();

    }

    /**
     * 返回到上级文件列表
     */
    public void goUp() {
        // 如果当前文件路径不为根路径，那么返回上级目录
        if (!currentPath.equals(JsoaConst.SDCARD)) {
            //直接在当前路径的上级路径加载文件列表
            //得到当前文件的父节点路径
            String parentPath = new File(currentPath).getParent();
            //判断上级路径是否为根文件路径
            if (parentPath.equals(JsoaConst.SDCARD)) {
                // Returning to the root blanks the label, matching its initial state in initView.
                currentRelativePath = "";
                pathLabel.setText(currentRelativePath);
            } else {
                //这里获得parentPath字符串截去根路径的一部分的子串
                //例如，parentPath=/storage/sdcard0/aaa/bbb/ccc/dddd
                //这里currentRelativePath=aaa/bbb/ccc/dddd
                currentRelativePath = parentPath.substring(JsoaConst.SDCARD.length() + 1);
                // Deeper levels show the relative path with the same prefix that folder clicks
                // use.
                pathLabel.setText(":  " + currentRelativePath);
            }
            //加载parentPath路径下的文件列表
            loadDirectory(parentPath, adapter);
        } else {
            //如果当前文件夹为跟文件夹
            //那么销毁当前activity
            activity.finish();
        }
    }

    /**
     * Messages and registration events from the messenger base class are ignored; the browser
     * works only on the local file system.
     */
    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onRegistered() {
    }
}
