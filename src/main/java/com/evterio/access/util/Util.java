package com.evterio.access.util;

import com.evterio.network.manager.AsyImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Util {

    /** Deletes a file, or a folder with all that it holds. */
    public static void deletefile(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deletefile(child.getAbsolutePath());
            }
        }
        file.delete();
    }

    /** Unpacks every entry of the zip under folderPath; false when the zip can't be read. */
    public static boolean upZipFile(File zip, String folderPath) {
        try {
            ZipFile zipFile = new ZipFile(zip);
            File root = new File(folderPath).getCanonicalFile();
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(root, entry.getName()).getCanonicalFile();
                if (!target.getPath().startsWith(root.getPath())) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                boolean written = AsyImageLoader.addFileToSDCardCache(in, target);
                in.close();
                if (!written) {
                    zipFile.close();
                    return false;
                }
            }
            zipFile.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
