/*
 * Reads and writes whole text files in a fixed sdcard directory, in the app's assets, in
 * app-private storage or at any path, and adds helpers for splitting paths and renaming duplicate
 * file names. readSdcardFile and readAssetsFile open a stream and pass it to readFile, which loads
 * every byte into memory and decodes it once with the platform default charset. Read failures are
 * printed and give "" instead of throwing. The save methods encode with getBytes() and let
 * IOException reach the caller. The singleton holds no state, so its methods and the static ones
 * can be called in any order.
 */
package com.dordetia.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.dordetia.domian.JsoaConst;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileRwUtils {
    /**
     * volatile makes a thread that sees a non-null instance also see it fully constructed, which
     * the double-checked locking in getInstance depends on.
     */
    private static volatile FileRwUtils instance = null;

    private FileRwUtils() {

    }

    /**
     * The first null check skips the lock once the instance exists; the second check, inside the
     * lock, stops two threads that both passed the first check from each creating an instance.
     */
    public static FileRwUtils getInstance() {
        if (instance == null) {
            synchronized (FileRwUtils.class) {
                if (instance == null) {
                    instance = new FileRwUtils();
                }
            }
        }
        return instance;
    }

    /**
     * fileName is resolved against JsoaConst.DEFAULT_SDCARD. The result is "" when the path is
     * missing, is a directory, or cannot be read.
     */
    public String readSdcardFile(String fileName) {
        String res = "";
        File file = new File(JsoaConst.DEFAULT_SDCARD, fileName);
        if (file.isFile()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);

                res = readFile(fis);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        // readFile already closes the stream on success; this close also covers
                        // the case where readFile threw before reaching its own close.
                        fis.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return res;
    }

    // use relative path
    public String readAssetsFile(Context context, String fileName) {
        // fileName is relative to the assets root. A missing asset makes open throw
        // FileNotFoundException, which is printed, and "" is returned.
        String fileContent = "";
        InputStream is = null ;
        try {
            AssetManager assetManager = context.getResources().getAssets();
            is = assetManager.open(fileName);
            fileContent = readFile(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileContent;
    }

    /**
     * Copies the stream into memory in 1024-byte chunks until read returns -1, so an empty stream
     * gives "". It closes the caller's stream itself, so the stream cannot be reused afterwards.
     * IOException from read propagates.
     */
    public String readFile(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int temp = 0;
        while ((temp = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, temp);
        }

        byte[] data = outputStream.toByteArray();
        outputStream.close();
        inputStream.close();
        // Decoding once over the whole array keeps a multibyte character that straddles two
        // 1024-byte chunks intact.
        return new String(data);
    }

    /**
     * The parameter named context holds the text to write. FileOutputStream truncates an existing
     * file, so the text replaces the old content. The DEFAULT_SDCARD directory must already exist,
     * or FileNotFoundException is thrown.
     */
    public void saveToSDCard(String fileName, String context)
            throws IOException {
        File file = new File(JsoaConst.DEFAULT_SDCARD, fileName);
        FileOutputStream outStream = new FileOutputStream(file);
        try {
            outStream.write(context.getBytes());
        } finally {
            outStream.close();
        }
    }

    /**
     * MODE_PRIVATE replaces any existing file of that name in app-private storage. context2 is the
     * text written.
     */
    public void save(Context context, String fileName, String context2)
            throws IOException {
        FileOutputStream outStream = context.openFileOutput(fileName,
                Context.MODE_PRIVATE);
        outStream.write(context2.getBytes());
        outStream.close();
    }

    /**
     * MODE_APPEND adds the text after the existing content, creating the file when it is absent.
     */
    public void saveAppend(Context context, String fileName, String context2)
            throws IOException {
        FileOutputStream outStream = context.openFileOutput(fileName,
                Context.MODE_APPEND);
        outStream.write(context2.getBytes());
        outStream.close();
    }

    /**
     * The mode and body are the same as in save, so the file is private and overwritten.
     */
    public void saveReadable(Context context, String fileName, String context2)
            throws IOException {
        FileOutputStream outStream = context.openFileOutput(fileName,
                Context.MODE_PRIVATE);
        outStream.write(context2.getBytes());
        outStream.close();
    }

    /**
     * createNewFile only creates a missing file and does not create parent directories. The stream
     * then truncates the file, so content replaces whatever was there.
     */
    public static void saveFileContent(String filePath, String content)
            throws IOException {
        File file = new File(filePath);
        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream outStream = new FileOutputStream(file);
        outStream.write(content.getBytes());
        outStream.close();
    }

    public void saveRW(Context context, String fileName, String context2)
            throws IOException {
        FileOutputStream outStream = context.openFileOutput(fileName,
                Context.MODE_PRIVATE);
        outStream.write(context2.getBytes());
        outStream.close();
    }

    /**
     * Writes comString to the mic_switch sysfs node only when that node exists. On devices without
     * it the call does nothing, and write errors are printed rather than thrown.
     */
    public static void runCommand(String comString) {
        FileOutputStream outStream;
        try {
            if (new File("/sys/class/gpio_switch/mic_switch").exists()) {
                outStream = new FileOutputStream(
                        "/sys/class/gpio_switch/mic_switch");
                outStream.write(comString.getBytes());
                outStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Lines are joined without separators, so "a\nb" becomes "ab". A missing file gives "", and an
     * error part-way through returns the text read up to that point.
     */
    public static String getFileContent(String filePath) {
        StringBuilder builder = new StringBuilder();
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return "";
            }
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                String str = null;
                while ((str = reader.readLine()) != null) {
                    builder.append(str);
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * 文件复制方法
     *
     * @param fromFile
     *摘要：复制路径地址
     * @param toFile
     *摘要：目的地址地址
     * @return 是否复制成功
     */
    public static boolean CopySdcardFile(String fromFile, String toFile) {

        // The nested finally blocks close the output before the input, and still close the input
        // when the output cannot be opened. Any exception returns false, and a target that was
        // partly written stays on disk.
        try {
            InputStream fosfrom = new FileInputStream(fromFile);
            try {
                OutputStream fosto = new FileOutputStream(toFile);
                try {
                    byte bt[] = new byte[1024];
                    int c;
                    while ((c = fosfrom.read(bt)) > 0) {
                        fosto.write(bt, 0, c); //将内容写到新文件当中
                    }
                } finally {
                    fosto.close();
                }
            } finally {
                fosfrom.close();
            }
            DordetiaLog.d("message", "copy finish!");
            return true;
        } catch (Exception ex) {
            DordetiaLog.e("message", "copy failed!", ex);
            return false;
        }
    }

    /**
     * 获取文件所在路径
     *
     * @param filePath
     *摘要：文件绝对路径
     * @return 路径名（不包含文件名）
     */
    public static String getPathFromFilePath(String filePath) {
        String pathName = "";
        // Example: "/a/b/c.txt" gives "/a/b". "c.txt" has no slash and gives "". "/c.txt" gives ""
        // because the slash is at index 0.
        int position = filePath.lastIndexOf('/');
        if (position != -1) {
            pathName = filePath.substring(0, position);
        } else {
            pathName = "";
        }
        return pathName;
    }

    /**
     * 获取文件名
     *
     * @param filePath
     *摘要：文件绝对路径
     * @return 文件名（包含文件后缀名）
     */
    public static String getFileNameFromPath(String filePath) {
        String fileName = "";
        // Example: "/a/b/c.txt" gives "c.txt". A path ending in "/" gives "". A name with no slash
        // also gives "", not the name itself.
        int position = filePath.lastIndexOf('/');
        if (position != -1) {
            fileName = filePath.substring(position + 1, filePath.length());
        } else {
            fileName = "";
        }
        return fileName;
    }

    /**
     * 获取重名修改后的文件名
     *
     * @param originFileName
     *摘要：原始文件名
     * @return 修改后文件名
     */
    public static String getRenameFileName(String originFileName) {


        String realFileName = "";
        //文件名和文件关键字分开
        try {
            // The suffix keeps its dot and is lowercased. A name without a dot makes lastIndexOf
            // return -1, so substring throws and the catch returns "".
            String STRSUFFIX = originFileName.substring(originFileName.lastIndexOf("."), originFileName.length()).toLowerCase();
            String STRHEAD = originFileName.substring(0, originFileName.lastIndexOf("."));
            //如果是重名文件，添加（）并把后面的数据增加
            int headlBnum = STRHEAD.lastIndexOf("(");
            int headRBnum = STRHEAD.lastIndexOf(")");
            // Example: "report(2).TXT" splits into head "report(2)" and suffix ".txt"; 2 becomes
            // 3, giving "report(3).txt". "report.txt" becomes "report(1).txt". Non-digits between
            // the brackets, or a missing ")", throw and give "". replace swaps every equal "(n)"
            // in the head, so "a(2)b(2)" becomes "a(3)b(3)".
            if (headlBnum != -1) {
                String headNumberStr = STRHEAD.substring(headlBnum + 1, headRBnum);
                int addNumber = Integer.parseInt(headNumberStr);
                int add  = addNumber+1;
                STRHEAD = STRHEAD.replace(STRHEAD.substring(headlBnum,headRBnum+1), "(" + add + ")");
                realFileName = STRHEAD + STRSUFFIX;
            } else {
                STRHEAD = STRHEAD + "(1)";
                realFileName = STRHEAD + STRSUFFIX;
            }
        } catch (Exception e){
            DordetiaLog.e("getRenameFileName", "Exception:" + e.toString(), e);
            realFileName = "";
        }



        return realFileName;
    }

}
