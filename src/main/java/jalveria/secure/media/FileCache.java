/*
 * Stores Java-serialized objects as files in one folder, one file per key, with the key used
 * directly as the file name. read returns null for any failure so callers can drop the entry and
 * rebuild it, while write reports failures only by printing them.
 */
package jalveria.secure.media;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FileCache<T extends Serializable> {
    private final File directory;

    public FileCache(final File dir) {
        directory = dir;
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public boolean remove(final String baseName) {
        return new File(directory.getAbsolutePath() + "/"+baseName).delete();
    }

    // An empty name (what a missing file gives) is the folder itself, not an entry.
    public boolean contains(final String baseName) {
        return new File(directory.getAbsolutePath() + "/"+baseName).isFile();
    }

    public final T read(final String baseName) {
        try (FileInputStream fis = new FileInputStream(directory.getAbsolutePath() + "/"+baseName);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            // Any failure, from a missing file to a stream of another format or class, ends in the
            // catch below and yields null.
            return (T) ois.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public final void write(T obj, final String baseName) {
        try (FileOutputStream fos = new FileOutputStream(directory.getAbsolutePath() + "/"+baseName);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(obj);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
