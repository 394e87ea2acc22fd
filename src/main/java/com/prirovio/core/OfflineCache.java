package com.prirovio.core;

import com.prirovio.config.AppConfig;
import com.prirovio.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A text kept in a file of the app under the given name, for starts with no answer.
 */
public class OfflineCache {
    private final File file;

    public OfflineCache(String name) {
        file = new File(AppConfig.appContext.getFilesDir(), name);
    }

    public void write(String text) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public String read() throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            return AppUtils.readAll(in);
        } finally {
            in.close();
        }
    }
}
