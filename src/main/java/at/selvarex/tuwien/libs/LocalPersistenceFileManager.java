/*
 * Keeps a serialized list of filenames written through LocalPersistence, stored in a file of its
 * own, and deletes registered files by substring filters. add reads the list, appends the name if
 * it is new and writes the list back. The delete methods rewrite the list so that it holds only
 * the names they kept.
 */
package at.selvarex.tuwien.libs;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class LocalPersistenceFileManager {
    private static final String TAG = "LocalPersistenceFileM";
    /**
     * Filename of the registry itself; LocalPersistence compares against it so the registry never
     * lists itself.
     */
    static final String FILE_MANAGER_LINK = "file_manager";

    public static void add(Context context, String filename) {
        Files files = (Files) LocalPersistence.readObjectFromFile(context, FILE_MANAGER_LINK);
        // A missing or unreadable registry starts a new empty list, so the next write replaces it.
        if(files == null)
            files = new Files();

        if(!files.files.contains(filename)) {
            files.files.add(filename);
        }

        LocalPersistence.writeObjectToFile(context, files, FILE_MANAGER_LINK);
    }

    private static Files getFiles(Context context){
        return (Files) LocalPersistence.readObjectFromFile(context, FILE_MANAGER_LINK);
    }

    public static void deleteAllFiles(Context context){
        deleteAllFilesThatMatches(context, null, null);
    }

    /**
     * A file is deleted only if it contains every string in contain and none in notContain, and a
     * null array sets no condition, so two nulls delete every registered file. Example: contain
     * {"tiss"} with notContain {"cal"} deletes "tiss_room" but keeps "tiss_cal" and "room".
     */
    public static void deleteAllFilesThatMatches(Context context, String[] contain, String[] notContain){
        Files exceptions = new Files();

        if(getFiles(context) != null) {
            // The registry is read from disk again here. If it was absent, the loop is skipped and
            // an empty registry is written below.
            for (String file : getFiles(context).files) {
                if (file == null)
                    continue;

                boolean delete = true;
                if (contain != null) {
                    for (String content : contain) {
                        if (!file.contains(content))
                            delete = false;
                    }
                }
                if (notContain != null) {
                    for (String content : notContain) {
                        if (file.contains(content))
                            delete = false;
                    }
                }

                if (delete) {
                    Log.i(TAG, "Removing " + file + "...");
                    context.deleteFile(file);
                } else {
                    exceptions.files.add(file);
                }
            }
        }

        // The registry is replaced by the kept names alone, and null entries are dropped along the
        // way.
        LocalPersistence.writeObjectToFile(context, exceptions, FILE_MANAGER_LINK);
    }

    @SuppressWarnings("unused")
    public static class Files implements Serializable {
        /**
         * With a fixed serialVersionUID, stored registries keep deserializing as long as the class
         * stays compatible.
         */
        private static final long serialVersionUID = 4823171633077015599L;

        ArrayList<String> files = new ArrayList<>();
    }
}
