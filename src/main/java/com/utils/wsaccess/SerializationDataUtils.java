package com.utils.wsaccess;

import android.os.Environment;

import com.selvevia.User;
import com.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

/**
 * Stores one Data per name as a Java-serialized file named after it, in
 * DorvaDor/data on the external storage.
 */
public class SerializationDataUtils {

    private static final String TAG = "SerializationDataUtils";

    private static File getFile(String name) {
        return new File(Environment.getExternalStorageDirectory() + "/DorvaDor/data", name);
    }

    /**
     * Writes data under name, replacing what was stored. A failure is only logged.
     */
    public static void seralization(Data data, String name) {
        File file = getFile(name);
        ObjectOutputStream out = null;
        try {
            file.getParentFile().mkdirs();
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(data);
        } catch (Exception e) {
            Log.e(TAG, "cannot write " + file + ": " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Reads the data stored under name, or null when nothing is stored or the
     * file cannot be read back as Data. The folder is shared with other apps, so
     * the file may hold only the classes that stored Data is made of.
     */
    public static Data deserialiser(String name) {
        File file = getFile(name);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(file);
            in = new ObjectInputStream(fileIn) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    Class<?> c = super.resolveClass(desc);
                    if (Data.class.isAssignableFrom(c) || c == User.class || c == ArrayList.class) {
                        return c;
                    }
                    throw new InvalidClassException(desc.getName(), "not a class of stored data");
                }
            };
            return (Data) in.readObject();
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + file + ": " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (Exception e) {
                }
            }
        }
    }

}
