/*
 * Saves and loads single objects with Java serialization in the app's private file storage. After
 * a write has been synced, its filename is registered with LocalPersistenceFileManager so that
 * later bulk deletes can find it. Reads give null when the file is missing or cannot be
 * deserialized, and write failures are only printed.
 */
package at.selvarex.tuwien.libs;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LocalPersistence {
    private static final String TAG = "LocalPersistence";

    public static void writeObjectToFile(Context context, Object object, String filename) {
        Log.i(TAG, "Saving to " + filename);
        ObjectOutputStream objectOut = null;
        try {
            FileOutputStream fileOut = context.openFileOutput(filename, Context.MODE_PRIVATE);
            objectOut = new ObjectOutputStream(fileOut);
            objectOut.writeObject(object);
            objectOut.flush();
            // Syncing the descriptor forces the written bytes to the storage device before the
            // filename is registered.
            fileOut.getFD().sync();

            // The registry file itself is skipped, because add writes the registry through this
            // method and registering it would recurse without end.
            if(!LocalPersistenceFileManager.FILE_MANAGER_LINK.equals(filename)) {
                LocalPersistenceFileManager.add(context, filename);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the object stream also closes the file stream beneath it.
            if (objectOut != null)
                try {
                    objectOut.close();
                } catch (IOException ignored) { }
        }
    }

    public static Object readObjectFromFile(Context context, String filename){
        Log.i(TAG, "Reading from " + filename);
        ObjectInputStream objectIn = null;
        FileInputStream fileIn = null;
        // Stays null unless readObject succeeds, so a missing file, an I/O error and an unknown
        // class all return null.
        Object object = null;
        try {
            fileIn = context.getApplicationContext().openFileInput(filename);
            objectIn = new ObjectInputStream(fileIn);
            object = objectIn.readObject();
        } catch (FileNotFoundException ignored) {
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Closing objectIn closes fileIn too, so fileIn is closed directly only when the
            // object stream was never created.
            if (objectIn != null)
                try {
                    objectIn.close();
                } catch (IOException ignored) { }
            else if (fileIn != null)
                try {
                    fileIn.close();
                } catch (IOException ignored) { }
        }
        return object;
    }

}
