/*
 * Pairs a display name with a File for the folder list. Sorting puts folders before files, then
 * orders by the File's own lower-cased name, ignoring the display name: a folder "beta" precedes
 * "A.mp3", and "a.mp3" precedes "B.mp3".
 */
package jp.telnelio.main;

import java.io.File;

public final class FileEntry implements Comparable {
    private String name;
    private File file;
    
    public FileEntry(String name, File file){
        this.name = name;
        this.file = file;
    }
    
    public final String getName() {
        return name;
    }
    
    public final File getFile() {
        return file;
    }
    
    // ファイル一覧のソート
    @Override
    public final int compareTo(Object object) {
        FileEntry entry = (FileEntry)object;
        return file.isDirectory() && !entry.file.isDirectory() ? -1 :
            !file.isDirectory() && entry.file.isDirectory() ? 1 :
                file.getName().toLowerCase().compareTo(entry.file.getName().toLowerCase());
    }
}
