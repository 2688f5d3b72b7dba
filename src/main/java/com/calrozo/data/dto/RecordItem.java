/*
 * Holds a recording file's name, path, length and modification date, all as strings.
 */
package com.calrozo.data.dto;

public class RecordItem {
    public String fileLength;
    public String fileModificationDate;
    public String fileName;
    public String filePath;

    public RecordItem() {
    }

}
