/*
 * File and preference helpers: canonical paths under the sdRootDir held in EglsBase, copy,
 * recursive create and delete, exporting a drawable to a PNG, byte reads from files and assets,
 * writes with optional GzipUtil processing, a key=value props format, and string storage in one
 * private SharedPreferences file. savePropData writes "key=value\r\n" lines in UTF-8, and
 * loadPropData splits them on line breaks and the first '='. Writes create missing parent
 * directories through createFileDir first. setSPString rewrites the whole preferences file on each
 * call, while getSPString reads it through getAll.
 */
package com.norlavex.support.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norlavex.support.components.EglsBase;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FileUtil {

    /**
     * Scratch map that each preference call refills from getAll. setSPString sets it back to null,
     * so nothing in it carries over between calls.
     */
    private static Map<String, String> spParams = null;

    /**
     * Egls数据存储配置文件名
     */
    private static final String NAME_PREFERENCES_EGLS = "egls";

    /**
     * 获取规范路径
     */
    public static String absolute(String path) {
        try {
            // A path that already contains the root anywhere is only canonicalised, and any other
            // path is joined under the root. For example, "a/../b.txt" becomes "<root>/b.txt". On
            // any exception, including a null path, the argument is returned as given.
            if (path.contains(EglsBase.sdRootDir)) {
                path = new File(path).getCanonicalPath();
            } else {
                path = new File(EglsBase.sdRootDir + File.separator + path).getCanonicalPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * 文件拷贝到目的路径
     *
     * @param sourceFile 被拷贝文件路径
     * @param destFile   拷贝后路径
     * @return 文件拷贝到目的路径 (-1=拷贝失败,0=拷贝成功)
     */
    private static int copyFile(String sourceFile, String destFile) {
        // Returns 0 on success and -1 if any exception stops the copy.
        int result = 0;
        try {
            InputStream in = new FileInputStream(sourceFile);
            OutputStream out = new FileOutputStream(destFile);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    /**
     * 创建文件所在的父目录
     */
    public static void createFileDir(File file) {
        // Only the parent directories are made, never the file itself, and nothing happens when
        // the file already exists.
        if (file != null && !file.exists() && file.getParentFile() != null) {
            // 父目录不存在时,将父目录也创建
            if (!file.getParentFile().exists() || !file.getParentFile().isDirectory()) {
                // The recursion creates ancestors from the top down. For a/b/c.txt where only a
                // exists, the call on b finds a present, and then b is made by mkdir.
                FileUtil.createFileDir(file.getParentFile());
                file.getParentFile().mkdir();
            }
        }
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(File file) {
        boolean result = false;
        // A missing path returns false. The result reflects only the deletion of the path itself,
        // not of its children.
        if (file.exists()) {
            if (file.isFile()) {
                result = file.delete();
            } else {
                // Children are removed depth-first because File.delete fails on a directory that
                // is not empty.
                for (File f : file.listFiles()) {
                    FileUtil.deleteFile(f);
                }
                result = file.delete();
            }
        }
        return result;
    }

    /**
     * 删除文件夹下所有文件
     */
    public static void deleteFileInDir(String filePath) {
        File f = new File(filePath);
        if (f.exists() && f.isDirectory()) {
            File[] delFile = f.listFiles();
            for (int i = 0; i < delFile.length; i++) {
                // Only plain files directly inside the folder are deleted. Subdirectories and
                // their contents are kept.
                if (!delFile[i].isDirectory()) {
                    delFile[i].delete();
                }
            }
        }
    }

    /**
     * 通过图片名获取图片的路径并保存本地沙盒目录
     */
    public static String getDrawableFilePath(Activity context, String iconName) {
        String filePath = null;
        File cacheFile;
        try {
            // The PNG is always written to <externalFileDir>/<iconName>.png, and any earlier copy
            // is replaced.
            cacheFile = new File(EglsBase.externalFileDir + File.separator + iconName + ".png");
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            //保存drawable图片到本地
            cacheFile.getParentFile().mkdirs();
            cacheFile.createNewFile();
            BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(cacheFile));
            Bitmap btp = BitmapFactory.decodeResource(context.getResources(), ResUtil.getDrawableId(context, iconName));
            // An unknown or undecodable drawable gives no bitmap, and so no path.
            if (btp == null) {
                fos.close();
                return null;
            }
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            btp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            filePath = cacheFile.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // null is returned on any I/O failure.
        return filePath;
    }

    /**
     * 获取文件大小
     */
    public static long getFileSize(String path) {
        File file = new File(path);
        // A missing path reports 0.
        if (file != null && file.exists()) {
            return file.length();
        } else {
            return 0;
        }
    }

    /**
     * 获取目录下的所有文件的File
     */
    public static void getFilesInDir(ArrayList<File> fileList, String path) {
        File dir = new File(path);
        // listFiles returns null when the path is not a readable directory, and then nothing is
        // added. Files are appended to the caller's list depth-first.
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isFile()) {
                    fileList.add(file);
                } else if (file.isDirectory()) {
                    getFilesInDir(fileList, file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * SharedPreferences获取内容
     */
    public static String getSPString(Context activity, String key, String defValue) {
        SharedPreferences sp = activity.getSharedPreferences(NAME_PREFERENCES_EGLS, Context.MODE_PRIVATE);
        spParams = (Map<String, String>) sp.getAll();
        // A missing key returns defValue. A stored value is returned through toString().
        return spParams.get(key) != null ? spParams.get(key).toString() : defValue;
    }

    /**
     * 加载Props数据(数据), 以 HashMap 的形式返回
     */
    public static void loadPropData(byte[] data, HashMap<String, String> hashMap) {
        if (data != null) {
            int i;
            ArrayList<StringBuilder> dataList = new ArrayList<StringBuilder>();
            StringBuilder data2 = new StringBuilder();
            char ch;
            // Read as the UTF-8 text savePropData writes, so a character of several bytes stays
            // whole.
            String text = new String(data, StandardCharsets.UTF_8);
            for (i = 0; i < text.length(); i++) {
                ch = text.charAt(i);
                // '\r' ends a line and also skips the next character, which is the '\n' of the
                // CRLF pair savePropData writes.
                if (ch == '\r') {
                    i++;
                    dataList.add(data2);
                    data2 = new StringBuilder();
                } else if (ch == '\n') {
                    dataList.add(data2);
                    data2 = new StringBuilder();
                } else {
                    data2.append(ch);
                }
            }
            // A last line with no line break is still kept.
            if (data2.length() != 0) {
                dataList.add(data2);
            }
            int size = dataList.size();
            for (i = 0; i < size; i++) {
                data2 = dataList.get(i);
                String propName = "";
                String propValue = "";
                int count = data2.toString().length();
                boolean isName = true;
                // The name ends at the first '=', and any later '=' belongs to the value, so
                // "a=b=c" gives name "a" and value "b=c". A line without '=' gives an empty value,
                // and a blank line gives the entry "" → "".
                for (int j = 0; j < count; j++) {
                    char charValue = data2.toString().charAt(j);
                    if (isName) {
                        if (charValue == '=') {
                            isName = false;
                        } else {
                            propName += charValue;
                        }
                    } else {
                        propValue += charValue;
                    }
                }
                // A later duplicate name overwrites an earlier one. Entries already in the
                // caller's map stay unless a name in the data replaces them.
                hashMap.put(propName, propValue);
            }
        }
    }

    /**
     * 从文件中读取Props数据, 以 HashMap 的形式返回
     */
    public static void loadPropFile(File propFile, HashMap<String, String> hashMap) {
        // Only an existing regular file is read, and an unreadable one leaves the map unchanged.
        if (propFile != null && propFile.exists() && propFile.isFile()) {
            byte[] data = FileUtil.readByteArray(propFile.getAbsolutePath());
            if (data != null) {
                FileUtil.loadPropData(data, hashMap);
            }
        }
    }

    /**
     * 读取文件字节数组
     */
    private static byte[] readByteArray(String filePath) {
        byte data[];
        try {
            FileInputStream is = new FileInputStream(filePath);
            // The buffer is sized from available(), and the loop keeps reading until every slot is
            // filled.
            data = new byte[is.available()];
            for (int rd = 0; data.length - rd != 0; ) {
                rd += is.read(data, rd, data.length - rd);
            }
            is.close();
        } catch (IOException e) {
            data = null;
        }
        return data;
    }

    /**
     * 从Assets资源中获取数据
     */
    public static byte[] readByteFromAssets(Context context, String name) {
        byte[] data = null;
        try {
            InputStream inputStream = context.getAssets().open(name);
            // Same fill loop as readByteArray, but over an asset stream. null is returned on any
            // IOException, including a missing asset.
            data = new byte[inputStream.available()];
            for (int rd = 0; data.length - rd != 0; ) {
                rd += inputStream.read(data, rd, data.length - rd);
            }
            inputStream.close();
        } catch (IOException e) {
            data = null;
        }
        return data;
    }

    /**
     * 读取文件字节数组
     */
    public static byte[] readByteFromFile(String filePath) {
        byte[] data = null;
        try {
            FileInputStream inputStream = new FileInputStream(filePath);
            // The buffer is sized from available() and filled like readByteArray. The difference
            // here is that failures are also printed.
            data = new byte[inputStream.available()];
            for (int rd = 0; data.length - rd != 0; ) {
                rd += inputStream.read(data, rd, data.length - rd);
            }
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            data = null;
        } catch (IOException e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    /**
     * 流数据写入文件
     *
     * @param append  是否追加写入
     * @param canGzip 是否经GzipUtil处理数据
     */
    public static void saveInputStreamToFile(InputStream inputStream, String toFilePath, boolean append, boolean canGzip) throws IOException {
        if (inputStream == null) {
            // A null stream still writes empty data, which creates the file, or empties it when
            // append is false.
            FileUtil.writeDataToFile(toFilePath, null, append, canGzip);
        } else {
            // Read to the end of the stream: available() counts only what can be read at once.
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) > 0) {
                data.write(buf, 0, len);
            }
            // The caller's stream is closed here. Read errors propagate to the caller, while write
            // errors are caught inside writeDataToFile.
            inputStream.close();
            FileUtil.writeDataToFile(toFilePath, data.toByteArray(), append, canGzip);
        }
    }

    /**
     * 保存Props数据到指定文件
     */
    public static void savePropData(String propPath, HashMap<String, String> hashMap) {
        Set<Map.Entry<String, String>> entries = hashMap.entrySet();
        StringBuilder dataBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : entries) {
            // Entries with an empty name are skipped, so the "" entries that loadPropData makes
            // from blank lines are not written back. HashMap iteration order decides the line
            // order.
            if (entry.getKey().length() != 0) {
                dataBuilder.append(entry.getKey());
                dataBuilder.append('=');
                dataBuilder.append(entry.getValue());
                dataBuilder.append("\r\n");
            }
        }
        // The whole file is replaced, not appended to.
        FileUtil.writeByteIntoFile(propPath, dataBuilder.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 保存Props数据到指定文件
     */
    public static void savePropFile(File propFile, HashMap<String, String> hashMap) {
        // Nothing is saved unless the file already exists as a regular file.
        if (propFile != null && propFile.exists() && propFile.isFile()) {
            savePropData(propFile.getAbsolutePath(), hashMap);
        }
    }

    /**
     * SharedPreferences设置内容
     */
    public static void setSPString(Context activity, String key, String value) {
        SharedPreferences sp = activity.getSharedPreferences(NAME_PREFERENCES_EGLS, Context.MODE_PRIVATE);
        // The value must be non-null, because every stored entry is rewritten through toString().
        // Any non-string value already stored is turned into a string the same way.
        spParams = (Map<String, String>) sp.getAll();
        if (spParams == null) {
            spParams = new HashMap<String, String>();
        }
        spParams.put(key, value);
        SharedPreferences.Editor editor = sp.edit();
        // The editor is cleared and then every entry is put back. The first commit applies the
        // clear together with the first put, and each later commit adds one more entry
        // synchronously.
        editor.clear();
        for (String name : spParams.keySet()) {
            editor.putString(name, spParams.get(name).toString());
            editor.commit();
        }
        spParams = null;
    }

    /**
     * 将 Byte 数据写入文件
     */
    private static void writeByteIntoFile(String strFileName, byte[] data) {
        // null data writes an empty file.
        if (data == null) {
            data = new byte[0];
        }
        try {
            File file = new File(strFileName);
            FileUtil.createFileDir(file);
            if (!file.exists()) {
                file.createNewFile();
            }
            // The stream opens without append, so existing content is overwritten.
            FileOutputStream fileOutputStream = new FileOutputStream(file.getAbsolutePath());
            fileOutputStream.write(data);
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 数据写入文件
     */
    public static void writeByteToFile(String filePath, byte data[]) {
        // Plain overwrite with no GzipUtil step.
        FileUtil.writeDataToFile(filePath, data, false, false);
    }

    /**
     * 数据写入文件
     *
     * @param append  是否追加写入
     * @param canGzip 是否经GzipUtil处理数据(apk文件除外)
     */
    public static void writeDataToFile(String filePath, byte data[], boolean append, boolean canGzip) {
        if (data == null) {
            data = new byte[0];
        }
        try {
            File file = new File(filePath);
            FileUtil.createFileDir(file);
            if (!file.exists()) {
                file.createNewFile();
            }
            // The GzipUtil step is skipped for any path ending in "apk". The check has no dot, so
            // a name like "fooapk" is also skipped.
            boolean isGzip = canGzip && !filePath.endsWith("apk");
            // When append is true, data goes after the existing content. Otherwise the file is
            // truncated first.
            FileOutputStream fileOutputStream = new FileOutputStream(filePath, append);
            fileOutputStream.write(isGzip ? GzipUtil.fromGzipData(data) : data);
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
